/*
 * Stand-in for the SlidingMenu library, which is not served here: called members only. The menus
 * are inflated into the activity's window, so the activity's findViewById finds their views. The
 * secondary menu is the right-hand drawer: showSecondaryMenu and toggle show and hide it, with
 * the content behind dimmed by the fade degree; the primary menu stays hidden.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;

    private int _behindOffset;
    private float _fadeDegree;
    private View _secondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * An empty body: the library sets which side the menus open on, but this stub never reads the
     * mode.
     */
    public void setMode(int mode) {
    }

    /**
     * Ignored here, so no swipe opens a menu; in the library a swipe on the content can open it.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindOffsetRes(int resId) {
        _behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        _fadeDegree = fadeDegree;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        inflateMenu(layoutId);
    }

    public void setSecondaryMenu(int layoutId) {
        _secondaryMenu = inflateMenu(layoutId);
    }

    private View inflateMenu(int layoutId) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = _behindOffset;
        menu.setClickable(true);
        menu.setVisibility(GONE);
        addView(menu, params);
        return menu;
    }

    public boolean isMenuShowing() {
        return isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return _secondaryMenu != null && _secondaryMenu.getVisibility() == VISIBLE;
    }

    public void showSecondaryMenu() {
        _secondaryMenu.setVisibility(VISIBLE);
        setBackgroundColor(Color.argb((int) (_fadeDegree * 255), 0, 0, 0));
    }

    public void toggle() {
        if (isSecondaryMenuShowing()) {
            _secondaryMenu.setVisibility(GONE);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            showSecondaryMenu();
        }
    }
}
