/*
 * Signs a patient in through a two-step exchange and updates single profile fields, posting each
 * reply as a PostLoginResult event. login asks a fixed gateway which backend to use, saves the
 * returned base url in SessionStore, and only then calls loginUser, which builds its address from
 * getBaseUrl like every profile update. loginUser and the five update methods all hand their reply
 * to setUser. setUser parses UserData, makes the first user's image path absolute and posts the
 * result. The class doubles as the Gson element type of UserData.data.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.model.events.PostLoginResult;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class User extends BaseModel {
    public String name;
    public String pid;
    public String username;
    public String dateRegistered;
    public String address;
    /**
     * Gson leaves this at 0 when the reply has no age.
     */
    public int age;
    public String birthDate;
    public String email;
    public String contactNo;
    public String gender;
    public String fax;
    public String mobileNo;
    public String imageUrl;

    /**
     * This call has three outcomes: a null payload when the gateway call or its parsing fails, a
     * UserData holding one Error when the gateway reports an error, or a second request through
     * loginUser.
     */
    public void login(final Context context, String username, String password) {
        String url = "https://patient-gateway.example/patientlogin.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Stays null on a network error, on a parse exception, or when Gson reads
                        // an empty reply as null.
                        Server server = null;
                        if (e == null) {
                            try {
                                server = gson.fromJson(result, Server.class);
                            } catch (Exception e1) {
                                // The parse exception takes the place of the missing network error
                                // so the alert below has something to show.
                                e = e1;
                            }
                        }
                        // e may still be null here when an empty reply parsed to null without any
                        // exception.
                        if (server == null) {
                            NetworkUtil.showErrorAlert(context, e);
                            // A null payload tells subscribers the network call itself, or its
                            // reply (empty or no JSON), failed.
                            EventBus.getDefault().post(new PostLoginResult(null));
                        } else {
                            // The gateway's error text is wrapped as a single Error in a UserData,
                            // so subscribers handle it the same way as a rejected verification.
                            if (!TextUtils.isEmpty(server.error)) {
                                UserData errorUserData = new UserData();
                                Error error = new Error();
                                error.message = server.error;
                                errorUserData.errors.add(error);
                                EventBus.getDefault().post(new PostLoginResult(errorUserData));
                            } else {
                                // The base url is saved before loginUser runs, because loginUser
                                // builds its address from getBaseUrl.
                                SessionStore.saveBaseUrl(context, server.baseUrl);
                                loginUser(context, username, password);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same credentials to the chosen backend. The reply goes through setUser and ends up
     * as the PostLoginResult of the whole login.
     */
    public void loginUser(final Context context, String username, String password) {
        String url = getBaseUrl(context) + "/mobile-verify.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    public String setImageUrl(Context context, String imageUrl) {
        String correctedPath = imageUrl.replace("\\", "/");
        return getBaseUrl(context) + "/" + correctedPath;
    }

    /**
     * Sends pid and credentials with the new address to the profile endpoint. The reply is parsed
     * and posted by setUser as a PostLoginResult, so subscribers get the refreshed user in the
     * same event type as a login.
     */
    public void changeAddress(final Context context, String username, String password, String pid, String address) {
        String url = getBaseUrl(context) + "/mobile-updateProfile.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("pid", pid)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .setBodyParameter("address", address)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    /**
     * Same request as changeAddress, with the value sent under "email".
     */
    public void changeEmail(final Context context, String username, String password, String pid, String email) {
        String url = getBaseUrl(context) + "/mobile-updateProfile.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("pid", pid)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .setBodyParameter("email", email)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    /**
     * Same request as changeAddress, with the value sent under "mobileNo".
     */
    public void ChangeMobileNumber(final Context context, String username, String password, String pid, String mobileNo) {
        String url = getBaseUrl(context) + "/mobile-updateProfile.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("pid", pid)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .setBodyParameter("mobileNo", mobileNo)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    /**
     * Same request as changeAddress, with the value sent under "telNo".
     */
    public void changeTelNumber(final Context context, String username, String password, String pid, String telNo) {
        String url = getBaseUrl(context) + "/mobile-updateProfile.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("pid", pid)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .setBodyParameter("telNo", telNo)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    /**
     * Same request as changeAddress, with the value sent under "fax".
     */
    public void changeFax(final Context context, String username, String password, String pid, String fax) {
        String url = getBaseUrl(context) + "/mobile-updateProfile.do";

        Ion.with(context)
                .load(url)
                .setTimeout(TIMEOUT)
                .setBodyParameter("pid", pid)
                .setBodyParameter("password", password)
                .setBodyParameter("username", username)
                .setBodyParameter("fax", fax)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        setUser(context, e, result);
                    }
                });
    }

    /**
     * Shared handler for verify and update replies. After a network error, result is null, Gson
     * returns null, and null is posted after the alert. If an exception is thrown after parsing,
     * data keeps the parsed value and is still posted.
     */
    private void setUser(Context context, Exception e, String result) {
        if (e != null) {
            NetworkUtil.showErrorAlert(context, e);
        }

        UserData data = null;

        try {
            data = gson.fromJson(result, UserData.class);
            // Only the first user's image path is made absolute. A reply without users skips this
            // step.
            if (data != null && !data.data.isEmpty() && !TextUtils.isEmpty(data.data.get(0).imageUrl)) {
                data.data.get(0).imageUrl = setImageUrl(context, data.data.get(0).imageUrl);
            }
        } catch (Exception e1) {
            NetworkUtil.showErrorAlert(context, e1);
        }

        // Posted on every path, so subscribers must handle null data and errors.
        EventBus.getDefault().post(new PostLoginResult(data));
    }
}
