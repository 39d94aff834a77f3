/*
 * Wraps android.util.Log.e so every error line carries Constants.APP_NAME as its tag, with or
 * without a stack trace.
 */
package com.telrenor.hiprecision.utils;

import android.util.Log;

import com.telrenor.hiprecision.Constants;

/**
 * Error logging under the app's tag.
 */
public class LogUtil {

    public static void e(String message) {
        Log.e(Constants.APP_NAME, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(Constants.APP_NAME, message, throwable);
    }
}
