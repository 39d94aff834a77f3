/*
 * Both public overloads find a view and pass its window token to the input method manager. A
 * missing view or a detached fragment makes them do nothing.
 */
package com.telrenor.hiprecision.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen or of a fragment's views.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus returns null when no view has focus, and the private overload then does
        // nothing.
        hideKeyboard(activity, activity.getCurrentFocus());
    }

    public static void hideKeyboard(Fragment fragment) {
        if (fragment.getActivity() != null) {
            // Every view in the window carries the same token, so the fragment's root view works
            // even when a child holds focus.
            hideKeyboard(fragment.getActivity(), fragment.getView());
        }
    }

    private static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
