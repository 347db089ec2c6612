/*
 * Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served): a small working
 * replacement with the members BaseFragmentActivityV2 calls. Attached to an activity it holds the window content
 * above the menu; toggle() slides the content aside to show the menu, showContent() slides it back. There is no
 * swiping (BaseFragmentActivityV2 sets touch mode 2, TOUCHMODE_NONE); scroll scale, shadow and fade are not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    private FrameLayout mBehind;
    private View mAbove;
    private int mBehindOffset;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's window content into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mAbove = decor.getChildAt(0);
        decor.removeView(mAbove);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindScrollScale(float scrollScale) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle(boolean animate) {
        if (mMenuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showContent() {
        showContent(true);
    }

    private void showMenu(boolean animate) {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        slideAbove(getWidth() - mBehindOffset, animate);
    }

    private void showContent(boolean animate) {
        mMenuShowing = false;
        slideAbove(0, animate);
        mBehind.setVisibility(View.GONE);
    }

    private void slideAbove(float x, boolean animate) {
        if (mAbove == null)
            return;
        if (animate) {
            mAbove.animate().translationX(x).setDuration(250).start();
        } else {
            mAbove.setTranslationX(x);
        }
    }
}
