/*
 * Adds no behaviour to the platform Switch. It only forwards the code constructor and the
 * layout-inflation constructor, which takes the XML attributes.
 */
package com.telrenor.hiprecision.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the result screens, inflated by its full name from the layouts.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
