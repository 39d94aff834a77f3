/*
 * Keeps session data in three private SharedPreferences files: one holds username, password and
 * base URL, one holds a single user string and one a single services string. Every method is
 * static and looks its file up by name on each call, so the class itself holds no state. Saves
 * write through an editor and commit synchronously, returning commit's success flag. Restores read
 * with a null default, so a missing key comes back as null, and clear wipes all three files.
 */
package com.telrenor.hiprecision;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SessionStore {

    /**
     * File name shared by the credentials and the base URL, so clearing it removes all three
     * together.
     */
    private static final String NAME = "HiPrecision-session";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String BASE_URL = "baseUrl";
    /**
     * The user and services strings each live in their own file, named by the matching *_KEY
     * constant, under the key given here.
     */
    private static final String HI_PRECISION_USER = "HiPrecisionUser";
    private static final String HI_PRECISION_SERVICE = "HiPrecisionService";
    private static final String HI_PRECISION_USER_KEY = "HiPrecisionUserKey";
    private static final String HI_PRECISION_SERVICE_KEY = "HiPrecisionServiceKey";

    /**
     * Both keys go through one editor, so a single commit writes them together; commit blocks
     * until the write ends and returns false if it fails.
     */
    public static boolean save(Context context, String username, String password) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);

        Editor editor = sharedPreferences.edit();

        editor.putString(USERNAME, username);
        editor.putString(PASSWORD, password);

        return editor.commit();
    }

    /**
     * Only checks presence: true when both keys hold a value, with an empty string counting as
     * present, and nothing is compared against any input.
     */
    public static boolean restore(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);
        String username = savedSession.getString(USERNAME, null);
        String password = savedSession.getString(PASSWORD, null);

        return (username != null && password != null);
    }

    public static String restorePassword(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);
        return savedSession.getString(PASSWORD, null);
    }
    public static String restoreUsername(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);
        return savedSession.getString(USERNAME, null);
    }

    /**
     * Stored in the credentials file, so it lasts until clear or an overwrite, and restoreBaseUrl
     * returns null before the first save.
     */
    public static boolean saveBaseUrl(Context context, String child) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);

        Editor editor = sharedPreferences.edit();

        editor.putString(BASE_URL, child);

        return editor.commit();
    }

    public static String restoreBaseUrl(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(NAME,
                        Activity.MODE_PRIVATE);


        return savedSession.getString(BASE_URL, null);
    }
    
    public static boolean saveHPUser(Context context, String user) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(HI_PRECISION_USER_KEY,
                        Activity.MODE_PRIVATE);

        Editor editor = sharedPreferences.edit();

        editor.putString(HI_PRECISION_USER, user);

        return editor.commit();
    }

    public static String restoreHPUser(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(HI_PRECISION_USER_KEY,
                        Activity.MODE_PRIVATE);
        
        return savedSession.getString(HI_PRECISION_USER, null);
    }
    
    /**
     * The value passed as user is written under the services key and comes back from
     * restoreHPServices.
     */
    public static boolean saveHPServices(Context context, String user) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(HI_PRECISION_SERVICE_KEY,
                        Activity.MODE_PRIVATE);

        Editor editor = sharedPreferences.edit();

        editor.putString(HI_PRECISION_SERVICE, user);

        return editor.commit();
    }

    public static String restoreHPServices(Context context) {
        SharedPreferences savedSession = context
                .getSharedPreferences(HI_PRECISION_SERVICE_KEY,
                        Activity.MODE_PRIVATE);
        
        return savedSession.getString(HI_PRECISION_SERVICE, null);
    }
    /**
     * Each file gets its own editor and commit, and the three commits don't depend on each other;
     * their boolean results are not returned.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                NAME, Activity.MODE_PRIVATE).edit();
        SharedPreferences.Editor editorUser = context.getSharedPreferences(
                HI_PRECISION_USER_KEY, Activity.MODE_PRIVATE).edit();
        SharedPreferences.Editor service = context.getSharedPreferences(
                HI_PRECISION_SERVICE_KEY, Activity.MODE_PRIVATE).edit();
        
        editor.clear();
        editor.commit();
        
        editorUser.clear();
        editorUser.commit();
        
        service.clear();
        service.commit();
    }
}
