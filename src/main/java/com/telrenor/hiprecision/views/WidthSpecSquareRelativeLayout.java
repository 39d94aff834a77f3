/*
 * Measures itself and its children with the width spec in both directions.
 */
package com.telrenor.hiprecision.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as tall as it is wide.
 */
public class WidthSpecSquareRelativeLayout extends RelativeLayout {

    public WidthSpecSquareRelativeLayout(Context context) {
        super(context);
    }

    public WidthSpecSquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height gets the width's constraint, so an exact width of 300 px yields a 300 px
        // height, with the children laid out in that square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
