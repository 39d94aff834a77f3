/*
 * Changes only Ion's shared default instance, so requests built from another Ion instance keep
 * their own setting; call it before the requests that rely on it.
 */
package com.telrenor.hiprecision.utils;

import android.content.Context;

import com.koushikdutta.ion.Ion;

/**
 * Ion settings shared by the requests to the public site.
 */
public class NetUtils {

    /**
     * Connects through the platform's own TLS instead of the Play Services security provider.
     */
    public static void setIonDefault(Context context) {
        Ion.getDefault(context).getConscryptMiddleware().enable(false);
    }
}
