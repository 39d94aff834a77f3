/*
 * Animates a view's layout height between zero and its full height by writing LayoutParams.height
 * each frame and requesting layout. The target height is taken once, in the constructor, so
 * content changes during the run are not followed.
 */
package com.telrenor.hiprecision.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands (type 0) a view from no height to its measured height, or collapses it (type 1) to no
 * height. An expanding view is VISIBLE at once; a collapsing one is GONE when the animation ends.
 */
public class ViewAnimationUtil extends Animation {
    /**
     * Any type other than this value collapses.
     */
    private static final int EXPAND = 0;

    private final View _view;
    private final boolean _isExpand;
    private final int _height;

    public ViewAnimationUtil(View view, int type) {
        _view = view;
        _isExpand = type == EXPAND;

        if (_isExpand) {
            int width = ((View) view.getParent()).getWidth();
            // The view is measured at the parent's width so wrapped content gets its real height;
            // if the parent is not laid out yet, its width is 0 and the measure is unconstrained.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            _height = view.getMeasuredHeight();
            // The height is set to 0 before VISIBLE so the first frame does not show the view at
            // full size.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            _height = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = _isExpand ? interpolatedTime : 1 - interpolatedTime;

        // The last frame gives the height back to WRAP_CONTENT so later content changes resize the
        // view; a collapsed view is set GONE, which keeps WRAP_CONTENT from showing it again.
        if (interpolatedTime == 1) {
            _view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!_isExpand) {
                _view.setVisibility(View.GONE);
            }
        } else {
            // For a 200 px view at time 0.25, expanding gives 50 px and collapsing gives 150 px.
            _view.getLayoutParams().height = (int) (_height * shown);
        }
        _view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
