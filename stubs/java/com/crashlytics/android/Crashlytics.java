/*
 * Stand-in for the Crashlytics crash-reporting service, which is not served here. It keeps the
 * keys the app sets and writes them to the log; nothing is reported anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
