/*
 * Makes a list item slide left to uncover a menu view beneath it. The touch listener tracks one
 * gesture at a time in the three fields. On press it records the down position and starting
 * offset. Once movement passes the touch slop, the item follows the finger. On release it snaps
 * fully open or closed.
 */
package eu.torvaza.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ViewUtils {

    private float mDownX;
    private float mStartTranslation;
    private boolean mIsSwiping;

    /**
     * Lets the item be swiped to the left to show the menu underneath it; a swipe to the right or a tap closes it again
     *
     * @param item  The view on top
     * @param menu  The menu underneath the right side of the item
     */
    public void setSwipable(final View item, final View menu) {
        final int touchSlop = ViewConfiguration.get(item.getContext()).getScaledTouchSlop();

        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mStartTranslation = item.getTranslationX();
                        mIsSwiping = false;
                        // Returning false leaves clicks and long presses to the item's normal
                        // handling until a swipe starts.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownX;
                        if (!mIsSwiping && Math.abs(dx) > touchSlop) {
                            mIsSwiping = true;
                            item.setPressed(false);
                            item.cancelLongPress();
                            // Stops the scrolling parent from taking over the gesture once it has
                            // become a horizontal swipe.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (mIsSwiping) {
                            // Clamped between fully open and closed: with a 120px menu, a starting
                            // offset of 0 and a drag of -150, the item stops at -120.
                            item.setTranslationX(Math.max(-menu.getWidth(), Math.min(0, mStartTranslation + dx)));
                            return true;
                        }
                        return false;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        boolean isOpen = item.getTranslationX() != 0;
                        if (mIsSwiping) {
                            // Snaps open only when dragged past half the menu's width.
                            boolean open = item.getTranslationX() < -menu.getWidth() / 2f;
                            item.animate().translationX(open ? -menu.getWidth() : 0).setDuration(200);
                            mIsSwiping = false;
                            return true;
                        }
                        // A tap on an open item closes it, and the tap is consumed.
                        if (isOpen) {
                            item.setPressed(false);
                            item.animate().translationX(0).setDuration(200);
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });
    }
}
