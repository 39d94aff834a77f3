/*
 * Pairs an int position with a View; the constructor stores both in public fields.
 */
package com.telrenor.hiprecision.model.events;

import android.view.View;

public class SmoothScrollPosition {
    public int position;
    public View view;

    public SmoothScrollPosition(int position, View view) {
        this.position = position;
        this.view = view;
    }
}
