/*
 * Posts username and password changes to the server under getBaseUrl, each request limited by the
 * shared TIMEOUT. Both methods send the current username and password with the new values as form
 * parameters, parse the reply into ChangeUsernameAndPasswordData, and post it as
 * ChangeUsernameAndPasswordResult on the default EventBus. The two methods post the same event
 * type built from the same kind of payload.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.ChangeUsernameAndPasswordResult;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class ChangeUsernameAndPassword extends BaseModel {
		
		public ChangeUsernameAndPassword() {
			
		}

		/**
		 * newUsername fills both newUsername and verifyUsername, so callers supply the new name
		 * once.
		 */
		public void changeUsername(final Context context, String username, String password, String newUsername) {
			final String url = getBaseUrl(context) + "/mobile-changeUsername.do";

			Ion.with(context).load(url)
			.setTimeout(TIMEOUT)
			.setBodyParameter("username", username)
			.setBodyParameter("password", password)
			.setBodyParameter("newUsername", newUsername)
			.setBodyParameter("verifyUsername", newUsername)
			.asString()
			.setCallback(new FutureCallback<String>() {
					            @Override
					            public void onCompleted(Exception e, String response) {
					            	// A failed request shows an alert and parsing still runs; Gson
					            	// turns a null response into null data without throwing.
					            	if (e != null) {
										NetworkUtil.showErrorAlert(context, e);
					            	}
	
			                	// data is null when the request failed and no response body
			                	// arrived, or when the body is no JSON.
			                	ChangeUsernameAndPasswordData data = null;
			                	try {
			                		data = gson.fromJson(response, ChangeUsernameAndPasswordData.class);
			                	} catch (Exception e1) {
			                		// A body that is not valid JSON shows an alert from the parse
			                		// error, and data stays null.
			                		NetworkUtil.showErrorAlert(context, e1);
			                	}
				        		EventBus.getDefault().post(new ChangeUsernameAndPasswordResult(data));
					            }
					        });		
		}

		/**
		 * Unlike changeUsername, the verification value comes from the caller instead of repeating
		 * the new value.
		 */
		public void changePassword(final Context context, String username, String password, String newPassword, String verifyPassword) {
			final String url = getBaseUrl(context) + "/mobile-changePassword.do";

			Ion.with(context).load(url)
			.setTimeout(TIMEOUT)
			.setBodyParameter("username", username)
			.setBodyParameter("password", password)
			.setBodyParameter("newPassword", newPassword)
			.setBodyParameter("verifyPassword", verifyPassword)
			.asString()
			.setCallback(new FutureCallback<String>() {
					            @Override
					            public void onCompleted(Exception e, String response) {
					            	if (e != null) {
										NetworkUtil.showErrorAlert(context, e);
					            	}

		                			ChangeUsernameAndPasswordData data = null;
		                			try {
		                				data = gson.fromJson(response, ChangeUsernameAndPasswordData.class);
		                			} catch (Exception e1) {
		                				NetworkUtil.showErrorAlert(context, e1);
		                			}
				        			EventBus.getDefault().post(new ChangeUsernameAndPasswordResult(data));
					            }
					        });		
		}
}
