/*
 * Base activity that attaches a SlidingMenu with a left and a right menu layout when
 * enableSlideMenu is set. It stays registered on the default EventBus from onCreate to onDestroy
 * and lets subclasses swap the fragment shown in layout_content. Subclasses fill the protected
 * fields with their fragments and action-bar views.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.fragments.BottomFragment;
import com.telrenor.hiprecision.fragments.BranchesFragment;
import com.telrenor.hiprecision.fragments.HistoryFragments;
import com.telrenor.hiprecision.fragments.HomeMenuFragment;
import com.telrenor.hiprecision.fragments.ServiceFragment;
import com.telrenor.hiprecision.fragments.TopicsFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

public class BaseActivity extends SecuredMainActivity {

	/**
	 * Read once in onCreate, so it must already be true when onCreate runs, for example from a
	 * subclass field initializer; changing it later has no effect.
	 */
	public boolean enableSlideMenu = false;
	public boolean mainActivityOnForeground = false;
	protected SlidingMenu _slidingMenu;
	protected BottomFragment _bottomFragment;
	protected HistoryFragments _historyFragment;
	protected ServiceFragment _serviceFragment;
	protected BranchesFragment _branchesFragment;
	protected TopicsFragment _topicsFragment;
	protected HomeMenuFragment _homeMenuFragment;
	
	protected RelativeLayout _backLayout;
	protected RelativeLayout _profileSideBarLayout;
	protected RelativeLayout _moreSideBarLayout;
	protected RelativeLayout _homeLayout;
	protected RelativeLayout _closeLayout;
	protected RelativeLayout _searchLayout;
	protected EditText _searchEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(enableSlideMenu)
			setupSlideMenu();
		// Paired with unregister in onDestroy, so a destroyed activity no longer receives posted
		// events.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// _slidingMenu is null when the slide menu was never set up. Otherwise back closes an open
		// right-hand menu instead of leaving the activity.
		if (_slidingMenu != null && _slidingMenu.isSecondaryMenuShowing()) {
			_slidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}
	private void setupSlideMenu() {
		_slidingMenu = new SlidingMenu(this);
		_slidingMenu.setMode(SlidingMenu.RIGHT);
		_slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		_slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		_slidingMenu.setFadeDegree(0.35f);
		// SLIDING_WINDOW attaches the menu to the whole window, action bar included.
		_slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		_slidingMenu.setMenu(R.layout.slide_menu_left);
		_slidingMenu.setSecondaryMenu(R.layout.slide_menu_right);
	}
	
	/**
	 * Replaces whatever fragment sits in layout_content. The commit runs asynchronously and throws
	 * IllegalStateException if it is called after the activity's state was saved.
	 */
	protected void replaceFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
        .replace(R.id.layout_content, fragment)
        .commit();
	}
}
