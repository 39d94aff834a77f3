/*
 * Lets the signed-in user edit one account value (username, password, address, email, mobile or
 * telephone number), picked by the "extraChange" intent extra. onCreate builds the custom action
 * bar and views, wires Cancel, Done and the keyboard action, reads the extra, and registers with
 * EventBus; onDestroy unregisters. Done or the keyboard's Go/Done action runs processChange, which
 * validates input, shows a progress dialog and starts a request through ChangeUsernameAndPassword
 * or User with the stored credentials. Two main-thread handlers, for
 * ChangeUsernameAndPasswordResult and PostLoginResult, close that dialog and either show the
 * server's error or store the new values.
 */
package com.telrenor.hiprecision.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.api.model.ChangeUsernameAndPassword;
import com.telrenor.hiprecision.api.model.User;
import com.telrenor.hiprecision.model.events.ChangeUsernameAndPasswordResult;
import com.telrenor.hiprecision.model.events.FinishSettings;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.PostLoginResult;
import com.telrenor.hiprecision.utils.NetworkUtil;

import de.greenrobot.event.EventBus;

public class ChangeActivity extends ActionBarActivity {
	private RelativeLayout _cancelLayout, _doneLayout;
	private TextView _titleText;
	private LinearLayout _passwordLayout;
	private EditText _currentEdit, _newEdit, _commonFieldEdit;
	/**
	 * Set once in getIntentExtra; it decides both the form layout and which request processChange
	 * sends.
	 */
	private Constants.ChangeType _type;
	/**
	 * Credentials read from SessionStore when the screen opens and passed with every request this
	 * screen makes.
	 */
	private String _username, _password;
	/**
	 * Assigned only when a request starts, so it is still null if a result event reaches an
	 * instance that never sent one.
	 */
	private ProgressDialog _loaderDialog;
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_cancel:
				finish();
				break;
			case R.id.layout_done:
				processChange();
				break;
			}
		}
	};

	/**
	 * Attached only to the common field; returning true for Go or Done marks the action as
	 * consumed after processChange runs.
	 */
	private EditText.OnEditorActionListener editorListener = new EditText.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
			if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
				processChange();
				handled = true;
			}
			
			return handled;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setupListeners needs the buttons found in setupActionBar and the fields found in
		// initializeViews, and getIntentExtra writes into those fields, so these calls must keep
		// this order.
		setupActionBar();

		setContentView(R.layout.activity_change);
		
		initializeViews();
		
		setupListeners();
		
		getIntentExtra();
		
		// Registered last, so result events only arrive once the views and _type are ready.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}
	
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.actionbar_change);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View view = getSupportActionBar().getCustomView();
		
		_cancelLayout = (RelativeLayout) view.findViewById(R.id.layout_cancel);
		_doneLayout = (RelativeLayout) view.findViewById(R.id.layout_done);
	}
	
	private void initializeViews() {
		_titleText = (TextView) findViewById(R.id.text_title);
		_passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
		_currentEdit = (EditText) findViewById(R.id.edit_current);
		_newEdit = (EditText) findViewById(R.id.edit_new);
		_commonFieldEdit = (EditText) findViewById(R.id.edit_commom_field);
	}
	
	private void setupListeners() {
		_cancelLayout.setOnClickListener(onClick);
		_doneLayout.setOnClickListener(onClick);
		_commonFieldEdit.setOnEditorActionListener(editorListener);
	}
	
	/**
	 * The extra must equal the toString of one of the six ChangeType values listed here, because
	 * _type is only assigned on a match and the title line dereferences it.
	 */
	private void getIntentExtra() {
		_username = SessionStore.restoreUsername(this);
		_password = SessionStore.restorePassword(this);
		
		String type = getIntent().getStringExtra("extraChange");
		String text = "Change ";
		// The current/new password row is hidden by default and made visible only for PASSWORD.
		_passwordLayout.setVisibility(TextView.GONE);
		
		if (type.equals(Constants.ChangeType.USERNAME.toString())) {
			_type = Constants.ChangeType.USERNAME;
			
			_commonFieldEdit.setText(_username);
		}
		
		else if (type.equals(Constants.ChangeType.PASSWORD.toString())) {
			_type = Constants.ChangeType.PASSWORD;
			// For PASSWORD the title reads "Current ..." and the common field becomes masked and
			// starts empty instead of prefilled.
			text = "Current ";
			_passwordLayout.setVisibility(TextView.VISIBLE);
			_commonFieldEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		else if (type.equals(Constants.ChangeType.ADDRESS.toString())) {
			_type = Constants.ChangeType.ADDRESS;
			
			_commonFieldEdit.setText(Shared.user.address);
		}
		
		else if (type.equals(Constants.ChangeType.EMAIL_ADDRESS.toString())) {
			_type = Constants.ChangeType.EMAIL_ADDRESS;
			
			_commonFieldEdit.setText(Shared.user.email);
		}
		
		else if (type.equals(Constants.ChangeType.MOBILE_NUMBER.toString())) {
			_type = Constants.ChangeType.MOBILE_NUMBER;
			
			_commonFieldEdit.setText(Shared.user.mobileNo);
		}
		
		else if (type.equals(Constants.ChangeType.TEL_NUMBER.toString())) {
			_type = Constants.ChangeType.TEL_NUMBER;
			
			_commonFieldEdit.setText(Shared.user.contactNo);
		}
		
		// For example, extra ADDRESS gives "Change " followed by ADDRESS.toString().
		_titleText.setText(text + _type.toString());
		
		// Places the cursor after any prefilled text; for PASSWORD the field is empty, so it lands
		// at 0.
		_commonFieldEdit.setSelection(_commonFieldEdit.getText().toString().length());
	}
	
	/**
	 * For PASSWORD the checks run in order: all three fields filled, _currentEdit equal to the
	 * password in SessionStore, then _newEdit equal to _commonFieldEdit. The first failing check
	 * shows its alert and nothing is sent.
	 */
	private void processChange() {
		if (_type == Constants.ChangeType.PASSWORD) {
			if (TextUtils.isEmpty(_currentEdit.getText().toString()) ||
					TextUtils.isEmpty(_newEdit.getText().toString()) ||
					TextUtils.isEmpty(_commonFieldEdit.getText().toString())) {
				NetworkUtil.showAlert(this, "ALERT", 
						getString(R.string.change_password_lacking));
			}
			
			else
			
			if (! _currentEdit.getText().toString().equals(SessionStore.restorePassword(this))) {
				NetworkUtil.showAlert(this, "ALERT", 
						getString(R.string.change_password_old_incorrect));
			}
			
			else
			
			if (! _newEdit.getText().toString().equals(_commonFieldEdit.getText().toString())) {
				NetworkUtil.showAlert(this, "ALERT", 
						getString(R.string.change_password_incorrect));
			}
			
			else {
				// The dialog goes up before the request starts, so the result handler has
				// something to dismiss.
				_loaderDialog = ProgressDialog.show(this, "Processing", "This may take a while...");

				ChangeUsernameAndPassword changePassword = new ChangeUsernameAndPassword();
				changePassword.changePassword(this, _username, _password, 
						_newEdit.getText().toString(), _commonFieldEdit.getText().toString());
			}
		}
		
		else {
			// Every other type needs only a non-empty common field.
			if (TextUtils.isEmpty(_commonFieldEdit.getText().toString())) {
				NetworkUtil.showAlert(this, "ALERT", "Text field should not be blank");
			}
			
			else {
				_loaderDialog = ProgressDialog.show(this, "Processing", "This may take a while...");
			
				if (_type == Constants.ChangeType.USERNAME) {
					ChangeUsernameAndPassword changeUsername = new ChangeUsernameAndPassword();
					changeUsername.changeUsername(this, _username, _password, _commonFieldEdit.getText().toString());
				}
				
				else {
					// The profile fields go through User, identified by the cached Shared.user.pid
					// alongside the credentials.
					User user = new User();
					
					switch (_type) {
					case ADDRESS:
						user.changeAddress(this, _username, _password, 
								Shared.user.pid, _commonFieldEdit.getText().toString());
						break;
					case EMAIL_ADDRESS:
						user.changeEmail(this, _username, _password, 
								Shared.user.pid, _commonFieldEdit.getText().toString());
						break;
					case MOBILE_NUMBER:
						user.ChangeMobileNumber(this, _username, _password, 
								Shared.user.pid, _commonFieldEdit.getText().toString());
						break;
					case TEL_NUMBER:
						user.changeTelNumber(this, _username, _password, 
								Shared.user.pid, _commonFieldEdit.getText().toString());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Handles the username or password response. A non-empty errors list shows its first message,
	 * and a user-not-found text is shown as an out-of-sync notice whose OK posts FinishSettings
	 * and Logout and closes the screen. Otherwise the first data message is shown.
	 */
	public void onEventMainThread(ChangeUsernameAndPasswordResult result) {
		// A screen made again while the request was out never showed the dialog.
		if (_loaderDialog != null) {
			_loaderDialog.dismiss();
		}
		
		if (!result.data.errors.isEmpty()) {
			final String text = result.data.errors.get(0).message;
			String displayText = text;
			
			if (text.contains("User not found") || text.contains("No user found!")) {
				displayText = "Data not in sync with server";
			}
			
			new AlertDialog.Builder(this).setCancelable(true).setMessage(displayText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (text.contains("User not found") || text.contains("No user found!")) {
								EventBus.getDefault().post(new FinishSettings());
								EventBus.getDefault().post(new Logout());
								finish();
							}
							dialog.dismiss();
						}
					}).create().show();
		} else {
			new AlertDialog.Builder(this)
			.setCancelable(true)
			.setMessage(result.data.data.get(0).message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On OK the new value is stored before closing: USERNAME writes the edited
					// name into the stored user and the session, and PASSWORD saves the session
					// with the common field, which processChange required to match the
					// new-password field. Other types store nothing here.
					switch (_type) {
					case USERNAME:
						Shared.restoreUser(ChangeActivity.this);
						Shared.user.username = _commonFieldEdit.getText().toString();
						Shared.saveUser(ChangeActivity.this, Shared.user);
						
						SessionStore.save(ChangeActivity.this, _commonFieldEdit.getText().toString(), _password);
						
						break;
					case PASSWORD:
						SessionStore.save(ChangeActivity.this, _username, _commonFieldEdit.getText().toString());
						
						break;
					}
					
					dialog.dismiss();
					finish();
				}
			}).create().show();
		}
	}
	
	/**
	 * Handles the profile-update response. On error, OK logs out and closes only when the message
	 * contains "User not found". On success the first returned user replaces the saved one and the
	 * screen closes at once, with no dialog.
	 */
	public void onEventMainThread(PostLoginResult result) {
		// A screen made again while the request was out never showed the dialog.
		if (_loaderDialog != null) {
			_loaderDialog.dismiss();
		}
		
		if (!result.data.errors.isEmpty()) {
			final String text = result.data.errors.get(0).message;
			
			String displayText = text;
			
			if (text.contains("User not found") || text.contains("No user found!")) {
				displayText = "Data not in sync with server";
			}
			
			new AlertDialog.Builder(this).setCancelable(true).setMessage(displayText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (text.contains("User not found")) {
								EventBus.getDefault().post(new Logout());
								finish();
							}
							dialog.dismiss();
						}
					}).create().show();
		} else {
			Shared.saveUser(this, result.data.data.get(0));
			finish();
		}
	}
}
