/*
 * Landing screen that shows HomeMenuFragment and turns a menu choice into a launch of
 * MainActivity, with the matching menu type in an extra. The flags inherited from BaseActivity are
 * set before super.onCreate, so the base class's onCreate already sees them. Logout events hand
 * off to Shared.logout.
 */
package com.telrenor.hiprecision.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.fragments.HomeMenuFragment;
import com.telrenor.hiprecision.model.events.HomeMenuSelected;
import com.telrenor.hiprecision.model.events.Logout;

public class HomeActivity extends BaseActivity {
    /**
     * Extra key under which the chosen menu type is passed to MainActivity; the values come from
     * Constants.
     */
    public static final String KEY_EXTRA_MENUTYPE = "homeActivity.menuKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSlideMenu = false;
        mainActivityOnForeground = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupActionBar();
        initializeFragment();
        setupFragments();
    }

    public void setupActionBar() {
        getSupportActionBar().hide();
    }

    public void initializeFragment() {
        _homeMenuFragment = new HomeMenuFragment();
    }

    public void setupFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh HomeMenuFragment is added to layout_content on every onCreate.
        fragmentTransaction.add(R.id.layout_content, _homeMenuFragment);
        fragmentTransaction.commit();
    }

    public void onEventMainThread(HomeMenuSelected result) {
        Intent intent = new Intent(this, MainActivity.class);
        // Each handled type launches MainActivity and finishes this screen, so Back from there
        // does not return here. Any other type leaves the intent unused and the screen open.
        switch (result.menuType) {
            case HISTORY:
                intent.putExtra(HomeActivity.KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_ONLINE_RESULTS);
                startActivity(intent);
                finish();
                break;
            case SERVICE:
                intent.putExtra(HomeActivity.KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_INFO_LAB_TEST);
                startActivity(intent);
                finish();
                break;
            case BRANCHES:
                intent.putExtra(HomeActivity.KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_BRANCHES);
                startActivity(intent);
                finish();
                break;
            case HEALTHWATCH:
                intent.putExtra(HomeActivity.KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_HEALTH_WATCH);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(Logout result) {
        Shared.logout(this);
    }


}
