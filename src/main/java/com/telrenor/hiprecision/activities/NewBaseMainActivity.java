/*
 * Sets the main screen's layout from an estimate of the screen height in inches, installs a custom
 * action bar with a side-bar button and a search field, and looks up the menu layouts. The
 * side-bar button opens the secondary profile menu for a logged-in user and otherwise posts
 * GoToMainEvent. Pressing enter or search in the field hides the keyboard and posts
 * SearchLabResults with the typed text. It relies on the inherited sliding menu and hideKeyboard.
 */
package com.telrenor.hiprecision.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.model.events.GoToMainEvent;
import com.telrenor.hiprecision.model.events.SearchLabResults;
import com.telrenor.hiprecision.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

public class NewBaseMainActivity extends NewRightSlidingBaseActivity {
	
	protected RelativeLayout _labTestInfoLayout, _onlineResultsLayout;
	protected RelativeLayout _branchesLayout, _newsLayout, _directorsDirectoryLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		// Compute screen size
		display.getSize(size);
		int screenHeight = size.y;
		
		// Compute screen density
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Only the height is used: height in pixels divided by densityDpi. Example: 1920 px at 480
		// dpi gives 4.0 and the phone layout, 1800 at 320 gives 5.625 and the semi-tab layout, and
		// 2560 at 320 gives 8.0 and the tab layout.
		float screenInches = ((float)(screenHeight))/((float)metrics.densityDpi);
		
		if (screenInches <= 4.9) {
			setContentView(R.layout.activity_new_main);
		} else if (screenInches <= 6) {
			setContentView(R.layout.activity_new_main_semi_tab);
		} else if (screenInches > 6) {
			setContentView(R.layout.activity_new_main_tab);
		}

		// The content view must be set before initViews, since its findViewById calls search that
		// layout.
		setupActionBar();
		initViews();
	}
	
	@Override
	protected void onResume() {
		_searchEdit.setFocusable(false);
		super.onResume();
	}
	
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.actionbar_search_home);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View view = getSupportActionBar().getCustomView();
		_sidebarLayout = (RelativeLayout) view.findViewById(R.id.layout_side_bar);
		_sidebarLayout.setOnClickListener(onActionBarClick);
		_searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
		_searchEdit = (EditText) view.findViewById(R.id.edit_search);
		_searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		_searchEdit.setOnKeyListener(onKeyListener);
	}

	private void initViews() {
		_onlineResultsLayout = (RelativeLayout) findViewById(R.id.layout_online_results);
		_labTestInfoLayout = (RelativeLayout) findViewById(R.id.layout_lab_test_info);
		_branchesLayout = (RelativeLayout) findViewById(R.id.layout_branches);
		_newsLayout = (RelativeLayout) findViewById(R.id.layout_news);
		_directorsDirectoryLayout = (RelativeLayout) findViewById(R.id.layout_directors_directory);
	}
	
	private OnClickListener onActionBarClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_side_bar:
				hideKeyboard();
				if (Shared.user != null) {
					// An open menu is closed by toggle. Otherwise the right-hand secondary menu,
					// which holds the profile, is shown.
					if (_profileSlidingMenu.isMenuShowing()) {
						_profileSlidingMenu.toggle();
					} else {
						_profileSlidingMenu.showSecondaryMenu();
					}
				} else {
					// Without a logged-in user, the menu is not opened and an event is posted
					// instead.
					EventBus.getDefault().post(new GoToMainEvent());
				}
				break;
			}
		}
	};
	
	private OnKeyListener onKeyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down is acted on, so each press posts one search. Key-up falls through and
			// returns false.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(NewBaseMainActivity.this);
					EventBus.getDefault().post(new SearchLabResults(_searchEdit.getText().toString()));
					// Returning true consumes the key, so the field does not also handle the enter
					// press.
					return true;
				}
			}
			return false;
		}
	};
	

}
