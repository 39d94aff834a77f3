/*
 * Displays an image through one Matrix shared by three paths. fitImage resets it to cover the view
 * on a new drawable or size, the scale detector multiplies it around the pinch focus, and
 * one-finger moves add translations. User zoom and pan last until the next drawable or size
 * change.
 */
package com.telrenor.hiprecision.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user drags with one finger and pinches to zoom; the picture
 * starts centred and filling the view.
 */
public class TouchImageView extends ImageView {
    private final Matrix _matrix = new Matrix();
    private final ScaleGestureDetector _scaleDetector;
    private float _lastX, _lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with setImageMatrix; other scale types ignore
        // it.
        setScaleType(ScaleType.MATRIX);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                _matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(_matrix);
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image is refitted only when the bounds change, so an ordinary layout pass keeps the
        // user's zoom.
        if (changed) {
            fitImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout the width is 0 and fitImage returns early; the fit then comes
        // from onLayout.
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Taking the larger ratio makes the image cover the view, cropped. A 200 x 200 image in a
        // 400 x 800 view scales by 4 to 800 x 800, then shifts by -200 horizontally and 0
        // vertically.
        float scale = Math.max(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        _matrix.setScale(scale, scale);
        _matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(_matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag happens during a pinch, but the last point still updates so the picture
                // does not jump when the pinch ends.
                if (!_scaleDetector.isInProgress()) {
                    _matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
                    setImageMatrix(_matrix);
                }
                _lastX = event.getX();
                _lastY = event.getY();
                break;
        }
        // Returning true for ACTION_DOWN is what makes the view receive the moves that follow.
        return true;
    }
}
