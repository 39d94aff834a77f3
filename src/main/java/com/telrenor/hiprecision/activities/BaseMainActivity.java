/*
 * Main-screen base that inflates activity_main, installs a custom action bar and wires its buttons
 * and search field through one click listener and one key listener. Search submits and clears are
 * broadcast as SearchLabResults events on the default EventBus. The side-bar button either toggles
 * the inherited _profileSlidingMenu or, with no signed-in user, posts a GoToDrawerMainEvent. On
 * first creation it puts an empty placeholder fragment in the content area and the bottom fragment
 * below it.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.fragments.BottomFragment;
import com.telrenor.hiprecision.fragments.BranchesFragment;
import com.telrenor.hiprecision.fragments.HistoryFragments;
import com.telrenor.hiprecision.fragments.ServiceFragment;
import com.telrenor.hiprecision.fragments.TopicsFragment;
import com.telrenor.hiprecision.model.events.GoToDrawerMainEvent;
import com.telrenor.hiprecision.model.events.SearchLabResults;
import com.telrenor.hiprecision.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

public class BaseMainActivity extends NewRightSlidingBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view comes first so that layout_content and layout_bottom exist when
		// setupFragments adds fragments to them.
		setContentView(R.layout.activity_main);
		setupActionBar();
		initializeFragment();
		setupFragments();
	}
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View view = getSupportActionBar().getCustomView();

		
		_profileSideBarLayout = (RelativeLayout) view
				.findViewById(R.id.layout_profile_side_bar);
		_moreSideBarLayout = (RelativeLayout) view
				.findViewById(R.id.layout_more_side_bar);
		_backLayout = (RelativeLayout) view.findViewById(R.id.layout_back);
		_homeLayout = (RelativeLayout) view.findViewById(R.id.layout_back_home);
		_searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
		_searchEdit = (EditText) view.findViewById(R.id.edit_search);
		_closeLayout = (RelativeLayout) view.findViewById(R.id.layout_close);

		_backLayout.setOnClickListener(onActionBarClick);
		_profileSideBarLayout.setOnClickListener(onActionBarClick);
		_moreSideBarLayout.setOnClickListener(onActionBarClick);
		_homeLayout.setOnClickListener(onActionBarClick);
		_closeLayout.setOnClickListener(onActionBarClick);
		_searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		_searchEdit.setOnKeyListener(onKeyListener);
	}
	
	/**
	 * Runs on every onCreate, so after a restore only _bottomFragment is re-pointed to the live
	 * instance; the other fields hold fresh instances that are not attached.
	 */
	private void initializeFragment() {
		_bottomFragment = new BottomFragment();
		_historyFragment = new HistoryFragments();
		_serviceFragment = new ServiceFragment();
		_branchesFragment = new BranchesFragment();
		_topicsFragment = new TopicsFragment();
	}
	private void setupFragments() {
		// After a rotation or a restore the fragment manager has brought the fragments back.
		if (getSupportFragmentManager().findFragmentById(R.id.layout_bottom) != null) {
			_bottomFragment = (BottomFragment) getSupportFragmentManager().findFragmentById(R.id.layout_bottom);
			return;
		}

		// The empty Fragment gives the content area a fragment before any replace. The two
		// transactions commit asynchronously, each on its own.
		getSupportFragmentManager().beginTransaction()
		.add(R.id.layout_content, new Fragment()).commit();
		
		getSupportFragmentManager().beginTransaction()
		.add(R.id.layout_bottom, _bottomFragment).commit();
	}
	
	private View.OnClickListener onActionBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// layout_back_home has a case but does nothing, and the profile button closes this
			// activity.
			switch (view.getId()) {
			case R.id.layout_profile_side_bar:
				finish();
				break;
			case R.id.layout_more_side_bar:
				// The inner if/else is the whole body of this if, so the else below pairs with the
				// user null check.
				if(Shared.user!=null)
					if (_profileSlidingMenu.isMenuShowing()) {
						_profileSlidingMenu.toggle();
					} else {
						_profileSlidingMenu.showSecondaryMenu();
					}
				else
					EventBus.getDefault().post(new GoToDrawerMainEvent());

				break;
			case R.id.layout_back_home:
				break;
			case R.id.layout_back:
				onBackPressed();
				break;
			case R.id.layout_close:
				// A tap on a non-empty field only empties it. A tap on an empty field hides the
				// search bar and keyboard and posts an empty query.
				if (_searchEdit.getText().length() != 0) {
					_searchEdit.setText("");
				} else {
					_searchLayout.setVisibility(View.GONE);
					KeyboardUtils.hideKeyboard(BaseMainActivity.this);
					SearchLabResults result = new SearchLabResults("");
					EventBus.getDefault().post(result);
				}
				break;
			}
		}
	};
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean consumed = false;
			// Only the key-down event is handled. Returning true for it stops the EditText's own
			// handling of Enter, while the matching key-up passes through unconsumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_ENTER:
					// either key submits the search
					KeyboardUtils.hideKeyboard(BaseMainActivity.this);
					SearchLabResults result = new SearchLabResults(
							_searchEdit.getText().toString());
					EventBus.getDefault().post(result);
					consumed = true;
				}
			}
			return consumed;
		}
	};
	
	
}
