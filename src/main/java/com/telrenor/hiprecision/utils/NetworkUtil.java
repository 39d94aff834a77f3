/*
 * Shows user-facing alerts, and falls back to the error log when no activity can host a dialog.
 * showErrorAlert logs the cause, then shows a fixed connection message through showAlert.
 */
package com.telrenor.hiprecision.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts for the screens and for failed requests.
 */
public class NetworkUtil {

    /**
     * A dialog with one OK button; nothing is shown when the context is no live activity.
     */
    public static void showAlert(Context context, String title, String message) {
        // A dialog needs a live activity window, so an application context or a finishing activity
        // gets only the log line.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            LogUtil.e(title + ": " + message);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * The request models call this when a request or the parse of its reply fails.
     */
    public static void showErrorAlert(Context context, Exception exception) {
        // A null exception still shows the alert, just without a logged stack trace.
        if (exception != null) {
            LogUtil.e("Request failed", exception);
        }
        showAlert(context, "ERROR", "Unable to connect to the server. Please check your internet connection and try again.");
    }
}
