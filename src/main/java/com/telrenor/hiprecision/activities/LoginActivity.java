/*
 * Runs the login screen: it checks that both fields are filled, shows a progress dialog, calls
 * User.login, and finishes with RESULT_OK once a PostLoginResult event arrives without errors. The
 * username and password are captured into fields at submit and carried through saved instance
 * state, so the result handler can pass them to SessionStore even on a screen rebuilt mid-request.
 * A global layout listener hides the header and lifts the form while the soft keyboard covers more
 * than a third of the root view. The screen is registered with the default EventBus from onCreate
 * until onDestroy. Other taps open help, the policy or terms pages, a password-reset email, or
 * close the screen.
 */
package com.telrenor.hiprecision.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.api.model.Url;
import com.telrenor.hiprecision.api.model.User;
import com.telrenor.hiprecision.model.events.PostLoginResult;
import com.telrenor.hiprecision.utils.NetworkUtil;

import de.greenrobot.event.EventBus;

public class LoginActivity extends ActionBarActivity {

	private RelativeLayout _mainLayout, _headerLayout, _loginLayout, _backLayout, _containerLoginLayout;
	private EditText _usernameEdit, _passwordEdit;
	private TextView _forgotText;
	
	private ProgressDialog _loaderDialog;
    /**
     * These hold the values sent with the last submit, not the live field text, so edits made
     * after submitting do not change what the success handler stores.
     */
    private String _username, _password;
    private static final String KEY_USERNAME = "username", KEY_PASSWORD = "password";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A login still out when the screen was made again is saved with the values it sent.
		if (savedInstanceState != null) {
			_username = savedInstanceState.getString(KEY_USERNAME);
			_password = savedInstanceState.getString(KEY_PASSWORD);
		}
		getSupportActionBar().hide();
		setContentView(R.layout.activity_login);
        initializeViews();
        setupListeners();
        // Registration comes after the views and listeners exist, and it lasts until onDestroy, so
        // a result can also reach this screen while it is stopped.
        EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
    	// Unregistering before super.onDestroy keeps events from reaching a screen that is being
    	// torn down.
    	EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_USERNAME, _username);
		outState.putString(KEY_PASSWORD, _password);
	}
	
	private void initializeViews() {
		_mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
		_headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
		_loginLayout = (RelativeLayout) findViewById(R.id.layout_login);
		_usernameEdit = (EditText) findViewById(R.id.edit_username);
		_passwordEdit = (EditText) findViewById(R.id.edit_password);
		_forgotText = (TextView) findViewById(R.id.text_forgot);
		_backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		_containerLoginLayout = (RelativeLayout) findViewById(R.id.layout_login_container);
        // disable keyboard suggestions
        _usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	private void setupListeners() {
		_passwordEdit.setOnEditorActionListener(editorListener);
		_loginLayout.setOnClickListener(onClick);
		_forgotText.setOnClickListener(onClick);
		_backLayout.setOnClickListener(onClick);
		// These three views are looked up only here, so no field keeps a reference to them.
		findViewById(R.id.layout_help).setOnClickListener(onClick);
		findViewById(R.id.text_privacy_policy).setOnClickListener(onClick);
		findViewById(R.id.text_terms_of_service).setOnClickListener(onClick);

		_mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    @Override
		    public void onGlobalLayout()
		    {
		        Rect r = new Rect();
		        _mainLayout.getWindowVisibleDisplayFrame(r);
		        // Example: with a root height of 1920 and a visible frame from 72 to 1000,
		        // keypadHeight is 1920 - 928 = 992, which is above 640, so the keyboard counts as
		        // open. With the frame from 72 to 1920, it is 72, so the keyboard counts as
		        // closed.
		        int screenHeight = _mainLayout.getRootView().getHeight();

		        // r.bottom is the position above soft keypad or device button.
		        // if keypad is shown, the r.bottom is smaller than that before.
		        int keypadHeight = screenHeight - (r.bottom - r.top);

		        // Only a change of keyboard state moves the fields: setting the params requests
		        // another layout, and so another call here.
		        if (keypadHeight > screenHeight/3 && _headerLayout.getVisibility() == View.VISIBLE) {
		            // keyboard is opened    
		        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _containerLoginLayout.getLayoutParams();
		        	// addRule changes the container's existing params, so its other rules stay in
		        	// place. The topMargin of 25 is in pixels, not dp.
		        	params.addRule(RelativeLayout.BELOW, R.id.layout_top);
		        	params.topMargin = 25;
		        	_containerLoginLayout.setLayoutParams(params);
		        	// The header's visibility doubles as the stored keyboard state that both
		        	// branches test.
		        	_headerLayout.setVisibility(View.GONE);
		        }
		        else if (keypadHeight <= screenHeight/3 && _headerLayout.getVisibility() != View.VISIBLE) {
		            // keyboard is closed
		        	_headerLayout.setVisibility(View.VISIBLE);
		        	// Fresh params drop the BELOW rule and the margin that the open branch added,
		        	// so the container returns to the center.
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        	params.addRule(RelativeLayout.CENTER_IN_PARENT);
		        	_containerLoginLayout.setLayoutParams(params);
		        	_containerLoginLayout.invalidate();
		        }
		    }
		});
	}

	private void processLogin(){
		// TextUtils.isEmpty only checks for zero length, so a field holding only spaces counts as
		// filled.
		if(TextUtils.isEmpty(_usernameEdit.getText().toString()) ||
				TextUtils.isEmpty(_passwordEdit.getText().toString())){
			NetworkUtil.showAlert(LoginActivity.this, "ALERT", "Please fill in the blanks");
		} else {
			// The dialog is shown before the request starts. Only the result handler dismisses it.
			_loaderDialog = ProgressDialog.show(this, "Processing", "This may take a while...");
			_username = _usernameEdit.getText().toString();
			_password = _passwordEdit.getText().toString();

			User user = new User();
			// No result is read here. The screen reacts only when a PostLoginResult event arrives.
			user.login(LoginActivity.this, _username, _password);
		}
	}
	
	/**
	 * Dispatches every tap on this screen by view id. Ids without a case do nothing.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_help:
				// HelpActivity is set up through static fields, so they must be assigned before it
				// is started.
				HelpActivity.url = "https://www.clinic.example/about.do";
				HelpActivity.isViewingPdf = false;
				startActivity(new Intent(LoginActivity.this, HelpActivity.class));
				break;
			case R.id.text_privacy_policy:
				// WebActivity takes its page through a static setter that is called before the
				// start, the same way.
				WebActivity.setUrl(Url.UrlType.PRIVACY_POLICY);
				startActivity(new Intent(LoginActivity.this, WebActivity.class));
				break;
			case R.id.text_terms_of_service:
				WebActivity.setUrl(Url.UrlType.TERMS_OF_SERVICE);
				startActivity(new Intent(LoginActivity.this, WebActivity.class));
				break;
			case R.id.layout_back:
				// Finishing without setResult leaves the default RESULT_CANCELED, so the caller
				// can tell a back-out from a login.
				finish();
				break;
			case R.id.layout_login:
				processLogin();
				break;
			case R.id.text_forgot:
				// Builds a plain-text email with a fixed recipient, subject and blank form lines.
				// The chooser lets the user pick the mail app, and its title is left empty.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@clinic.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Request for password reset");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "FULL NAME: \n"
						+ "BIRTHDATE: \n" 
						+ "DATE OF LAST TEST: \n"
						+ "PLACE(BRANCH)  OF LAST TEST: \n"
						+ "PID:(optional)");

				startActivity(Intent.createChooser(emailIntent, ""));
				break;
			}
		}
	};
	
	/**
	 * Submits when the password keyboard sends GO or DONE. For other actions it returns false, so
	 * the default handling still runs.
	 */
	private OnEditorActionListener editorListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
				processLogin();
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * Delivered on the main thread, also to a screen made again after the request went out. On
	 * errors only the first message is shown. On success the first user entry and the credentials
	 * captured at submit are saved.
	 */
	public void onEventMainThread(PostLoginResult result) {
		// A screen made again while the request was out never showed the dialog.
		if (_loaderDialog != null) {
			_loaderDialog.dismiss();
		}
		
		if (!result.data.errors.isEmpty()) {
			new AlertDialog.Builder(this)
							.setCancelable(true)
							.setMessage(result.data.errors.get(0).message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create()
							.show();
		} else {
			// Persist user and session data
			Shared.saveUser(this, result.data.data.get(0));
            // The fields captured at submit, or restored from the bundle, are stored here, not the
            // current EditText contents.
            SessionStore.save(this, _username, _password);

            // return result code
			setResult(Activity.RESULT_OK);
			// MainActivity opens its drawer only when this screen returns RESULT_OK.
			finish();
		}
		
	}
}
