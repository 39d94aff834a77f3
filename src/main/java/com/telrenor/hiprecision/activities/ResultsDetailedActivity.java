/*
 * Shows the cumulative lab records as swipeable pages, building one fragment per record from the
 * static labresults list and opening at the static position. Each page fragment receives its
 * record, its own index and that opening position. Every later page change is posted on the
 * default EventBus as a PageChangeEvent carrying the new index.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.fragments.ResultsDetailedFragment;
import com.telrenor.hiprecision.model.events.PageChangeEvent;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Pages through the lab records, one ResultsDetailedFragment each. The caller sets labresults and
 * the position to open at before starting it.
 */
public class ResultsDetailedActivity extends SecuredMainActivity {
    public static List<Cumulative> labresults;
    public static int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager pager = new ViewPager(this);
        // FragmentStatePagerAdapter adds each page fragment into the pager by its view id, so a
        // pager built in code needs one.
        pager.setId(View.generateViewId());
        setContentView(pager);

        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return ResultsDetailedFragment.newInstance(labresults.get(i), i, position);
            }

            @Override
            public int getCount() {
                return labresults.size();
            }
        });
        pager.setCurrentItem(position);

        // The listener is registered after setCurrentItem, so opening at position posts no event;
        // only later selections do.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                PageChangeEvent event = new PageChangeEvent();
                event.pagePosition = page;
                EventBus.getDefault().post(event);
            }
        });
    }
}
