/*
 * Base activity that attaches a right-mode SlidingMenu with both a primary and a secondary layout,
 * and registers the activity with the default EventBus from onCreate to onDestroy. A back press
 * closes the secondary menu first and goes back only when it is not showing. It offers helpers to
 * hide the soft keyboard and to swap the fragment in layout_content. The view and fragment fields
 * are declared for subclasses to fill.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.fragments.BottomFragment;
import com.telrenor.hiprecision.fragments.BranchesFragment;
import com.telrenor.hiprecision.fragments.HistoryFragments;
import com.telrenor.hiprecision.fragments.HomeMenuFragment;
import com.telrenor.hiprecision.fragments.ServiceFragment;
import com.telrenor.hiprecision.fragments.TopicsFragment;
import com.telrenor.hiprecision.utils.LogUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

public class NewBaseActivity extends NewSecuredMainActivity {
	
	protected SlidingMenu _profileSlidingMenu; 
	protected RelativeLayout _closeLayout, _sidebarLayout, _moreSideBarLayout, 
				_profileSideBarLayout, _backLayout, _searchLayout, _homeLayout;
	
	protected EditText _searchEdit;
	
	protected BottomFragment _bottomFragment;
	protected TopicsFragment _topicsFragment;
	protected HomeMenuFragment _homeMenuFragment;
	protected ServiceFragment _serviceFragment;
	protected HistoryFragments _historyFragment;
	protected BranchesFragment _branchesFragment;
    public boolean enableSlideMenu = false;
    public boolean mainActivityOnForeground = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupSlideMenu();


        // Registration comes after the menu exists, so handlers in subclasses can use it.
        EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (_profileSlidingMenu != null && _profileSlidingMenu.isSecondaryMenuShowing()) {
			_profileSlidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}
	
	
	private void setupSlideMenu() {
		_profileSlidingMenu = new SlidingMenu(this);
		_profileSlidingMenu.setMode(SlidingMenu.RIGHT);
		_profileSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// With TOUCHMODE_NONE, swipes on the content do not open the menu, so only code can open
		// or close it.
		_profileSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		_profileSlidingMenu.setFadeDegree(0.35f);
    	// SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides along
    	// with the content.
    	_profileSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    	_profileSlidingMenu.setMenu(R.layout.slide_menu_left);
    	_profileSlidingMenu.setSecondaryMenu(R.layout.new_sliding_menu_right);
	}
	
	
	protected void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null. The resulting exception is
			// caught and logged, and the keyboard is left as it is.
			inputManager.hideSoftInputFromWindow(getCurrentFocus ().getWindowToken(), 0);
		} catch (Exception e) {
            LogUtil.e("Error in hiding keyboard", e);
		}
	}

	protected void replaceFragment(Fragment fragment) {
		// replace removes any fragment already in layout_content. The commit runs asynchronously,
		// and calling it after the state is saved throws IllegalStateException.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.layout_content, fragment)
		.commit();
	}

}
