/*
 * Handles default-EventBus events for the main screen: it swaps the inherited content fragment for
 * the selected tab, refreshes the name and profile image from Shared.user, closes the secondary
 * menu, goes back, and logs out. A request for the drawer goes through LoginActivity, and the
 * drawer is toggled only when that screen returns RESULT_OK. The sliding menu, views and fragments
 * it uses are inherited.
 */
package com.telrenor.hiprecision.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.model.events.GoToDrawerMainEvent;
import com.telrenor.hiprecision.model.events.HideSideDrawer;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.SetBackButton;
import com.telrenor.hiprecision.model.events.TabPageSelected;
import com.telrenor.hiprecision.model.events.UpdateUser;
import com.telrenor.hiprecision.utils.LogUtil;
import com.koushikdutta.ion.Ion;

public class MainActivity extends BaseMainActivity {
	private final int REQUEST_OPEN_DRAWER = 2;

    private Constants.MenuType _type;
	public static int menuSelected;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags and menuSelected are assigned before super.onCreate runs the inherited
        // setup.
        enableSlideMenu = true;
        mainActivityOnForeground = true;

        // The online-results menu is used when the starting intent carries no menu key.
        menuSelected = getIntent().getIntExtra("homeActivity.menuKey", Constants.MENUTYPE_ONLINE_RESULTS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        hideKeyboard();
        // Refreshing on each resume means a name or image saved by LoginActivity shows as soon as
        // that screen closes.
        initUser();

        super.onResume();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_OPEN_DRAWER:
			if (resultCode == RESULT_OK) {
				// A cancelled login leaves the drawer as it was.
				_profileSlidingMenu.toggle();
			}
			break;
		default:
			break;
		}
	}

	private void initUser() {
		try {
			if (Shared.user != null) {
				_nameText.setText(Shared.user.name);

                String imageUrl;
                String defaultImageUrl = "https://images.lab-portal.example/";
                // A null imageUrl leaves whatever image was already loaded. A relative value such
                // as "u/1.jpg" gets the base prepended, and a value that already contains the base
                // is used as is.
                if (Shared.user.imageUrl != null) {
                    if (!Shared.user.imageUrl.contains(defaultImageUrl)) {
                        imageUrl = defaultImageUrl + Shared.user.imageUrl;
                    } else {
                        imageUrl = Shared.user.imageUrl;
                    }

                    Ion.with(this)
                            .load(imageUrl)
                            .intoImageView(_profileImage);
                }
			}
		} catch (Exception e) {
			// Any failure here is logged and swallowed, so a missing view or a bad URL does not
			// stop the resume.
			Log.e("HP","Error", e);
		}
	}	
	
	/**
	 * EVENT HANDLERS =================================================================================================
	 */
	public void onEventMainThread(HideSideDrawer event) {
		try {
			if (_profileSlidingMenu.isSecondaryMenuShowing()) {
				_profileSlidingMenu.toggle();
			}
		} catch (Exception e) {
			LogUtil.e("Error", e);
		}
	}
	
	public void onEventMainThread(TabPageSelected result) {
		_bottomFragment.menuType = result.menuType;
		// The last selected type is kept for the Logout handler.
		_type = result.menuType;
		
		switch(result.menuType){
		case HISTORY:
			replaceFragment(_historyFragment);
			break;
        case SERVICE:
            replaceFragment(_serviceFragment);
            break;
		case BRANCHES:
			replaceFragment(_branchesFragment);
			break;
        case HEALTHWATCH:
            replaceFragment(_topicsFragment);
            break;
			// Other menu types leave the current content fragment in place.
			default:
				break;
		}
	}
	
	public void onEventMainThread(GoToDrawerMainEvent request) {
		Intent login = new Intent(MainActivity.this, LoginActivity.class);
		startActivityForResult(login, REQUEST_OPEN_DRAWER);
	}

    public void onEventMainThread(SetBackButton result) {
        onBackPressed();
    }

    public void onEventMainThread(UpdateUser result) {
        initUser();
    }
    
    public void onEventMainThread(Logout result) {
    	Shared.logout(MainActivity.this);
        // The screen closes on logout only when history was the last selected tab. Otherwise it
        // stays open after Shared.logout.
        if(_type.equals(Constants.MenuType.HISTORY)) {
			finish();
		}
    }
}
