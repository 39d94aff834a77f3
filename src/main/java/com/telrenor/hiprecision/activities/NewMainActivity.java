/*
 * Home screen that sends taps on its tiles to other screens and keeps the signed-in user's name
 * and photo in its header. Each tile either opens MainActivity with a menu type under
 * KEY_EXTRA_MENUTYPE or opens its own screen. Online results and search first need Shared.user;
 * without one, LoginActivity is started for a result, and onActivityResult picks up the
 * interrupted action by its request code. The onEventMainThread handlers react to events by
 * closing the drawer, starting login, going back, refreshing the header or logging out.
 */
package com.telrenor.hiprecision.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.model.events.GoToMainEvent;
import com.telrenor.hiprecision.model.events.HideSideDrawer;
import com.telrenor.hiprecision.model.events.LoginNavigationEvent;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.SetBackButton;
import com.telrenor.hiprecision.model.events.UpdateUser;
import com.telrenor.hiprecision.utils.LogUtil;
import com.koushikdutta.ion.Ion;

public class NewMainActivity extends NewBaseMainActivity {
    /**
     * Intent extra key under which each tile passes a Constants menu type to MainActivity.
     */
    public static final String KEY_EXTRA_MENUTYPE = "homeActivity.menuKey";
    
    /**
     * Request codes for the login round trips handled in onActivityResult; each value picks what
     * happens once LoginActivity returns, so the three must stay distinct.
     */
    private final int REQUEST_LOGIN = 1;
    private final int REQUEST_OPEN_DRAWER = 2;
    private final int REQUEST_OPEN_SEARCH = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener fields are set by field initializers, which run before onCreate, so they
        // are non-null when attached here.
        initClickListeners();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the header picks up a user who signed in, or a new photo, while
        // another screen was in front.
        initUser();

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Reached after the online-results tile or a LoginNavigationEvent started login; a
            // successful login opens online results directly, and a cancelled one does nothing.
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra(KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_ONLINE_RESULTS);
                    startActivity(intent);
                }
                break;

            // Reached through GoToMainEvent; a successful login toggles the profile sliding menu.
            case REQUEST_OPEN_DRAWER:
                if (resultCode == Activity.RESULT_OK) {
                    _profileSlidingMenu.toggle();
                }
                break;

            case REQUEST_OPEN_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    private void initUser() {
        try {
            // With no stored user the header is left as it was, not cleared.
            if (Shared.user != null) {

                _nameText.setText(Shared.user.name);

                // Image paths may be relative: a value that does not contain this prefix gets it
                // prepended, so "img/p.jpg" becomes the prefix followed by "img/p.jpg", while a
                // value already containing it is used unchanged.
                String baseUrl = "https://portal.example/";
                if (Shared.user.imageUrl != null) {
                    String url = "";
                    if (!Shared.user.imageUrl.contains(baseUrl)) {
                        url = baseUrl + Shared.user.imageUrl;
                    } else {
                        url = Shared.user.imageUrl;
                    }
                    // Ion loads the picture asynchronously and puts it into the header image when
                    // done.
                    Ion.with(this).load(url).intoImageView(_profileImage);
                }
            }
        } catch (Exception ex) {
            // Any failure while filling the header is logged and swallowed, so resuming the screen
            // does not fail on it.
            Log.e("HP", "Error", ex);
        }
    }

    private void initClickListeners() {
        _labTestInfoLayout.setOnClickListener(clickListener);
        _onlineResultsLayout.setOnClickListener(clickListener);
        _branchesLayout.setOnClickListener(clickListener);
        _newsLayout.setOnClickListener(clickListener);
        _directorsDirectoryLayout.setOnClickListener(clickListener);
        _searchEdit.setOnClickListener(onGoToSearch);
    }

    /**
     * One handler for the five tiles, dispatching on the tapped view's id; lab tests, branches and
     * news open MainActivity with their menu type, and the directory tile opens DoctorsActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewMainActivity.this, MainActivity.class);
            Intent login;

            switch (v.getId()) {
                case R.id.layout_lab_test_info:
                    intent.putExtra(KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_INFO_LAB_TEST);
                    startActivity(intent);
                    break;

                case R.id.layout_online_results:
                    if (Shared.user != null) {
                        intent.putExtra(KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_ONLINE_RESULTS);
                        startActivity(intent);
                    } else {
                        // Without a user, login runs first, and its REQUEST_LOGIN result opens
                        // online results afterwards.
                        login = new Intent(NewMainActivity.this, LoginActivity.class);
                        startActivityForResult(login, REQUEST_LOGIN);
                    }
                    break;

                case R.id.layout_branches:
                    intent.putExtra(KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_BRANCHES);
                    startActivity(intent);
                    break;

                case R.id.layout_news:
                    intent.putExtra(KEY_EXTRA_MENUTYPE, Constants.MENUTYPE_HEALTH_WATCH);
                    startActivity(intent);
                    break;

                case R.id.layout_directors_directory:
                    startActivity(new Intent(NewMainActivity.this, DoctorsActivity.class));
                    break;
            }
        }
    };

    private View.OnClickListener onGoToSearch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A signed-in user goes straight to search; otherwise login starts under
            // REQUEST_OPEN_SEARCH, whose result then opens SearchActivity.
            if (Shared.user != null) {
                startActivity(new Intent(NewMainActivity.this, SearchActivity.class));
            } else {
                Intent login = new Intent(NewMainActivity.this, LoginActivity.class);
                startActivityForResult(login, REQUEST_OPEN_SEARCH);
            }
        }
    };
    
    public void onEventMainThread(HideSideDrawer event) {
        try {
            // Toggles only while the secondary menu is showing, so this event can close the drawer
            // but never opens it.
            if (_profileSlidingMenu.isSecondaryMenuShowing()) {
                _profileSlidingMenu.toggle();
            }
        } catch (Exception ex) {
            LogUtil.e("Error", ex);
        }
    }
    
    public void onEventMainThread(LoginNavigationEvent request) {
        Intent login = new Intent(this, LoginActivity.class);
        startActivityForResult(login, REQUEST_LOGIN);
    }
    
    /**
     * Starts login under REQUEST_OPEN_DRAWER, so a successful login ends with the profile sliding
     * menu toggled.
     */
    public void onEventMainThread(GoToMainEvent request) {
        Intent login = new Intent(this, LoginActivity.class);
        startActivityForResult(login, REQUEST_OPEN_DRAWER);
    }
    
    public void onEventMainThread(SetBackButton result) {
        onBackPressed();
    }
    
    /**
     * Re-reads Shared.user into the header, for example after NewRightSlidingBaseActivity saves a
     * new profile image URL.
     */
    public void onEventMainThread(UpdateUser result) {
        initUser();
    }
    
    /**
     * Clears the session through Shared.logout, with this activity as context.
     */
    public void onEventMainThread(Logout result) {
        Shared.logout(this);
    }
}
