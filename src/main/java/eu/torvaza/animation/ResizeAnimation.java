/*
 * Animates a view's size by rewriting its layout params on each frame and requesting a new layout.
 */
package eu.torvaza.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the width and height of a view
 */
public class ResizeAnimation extends Animation {

    private View mView;
    private int mFromWidth;
    private int mToWidth;
    private int mFromHeight;
    private int mToHeight;

    public ResizeAnimation(View view, int fromWidth, int toWidth, int fromHeight, int toHeight) {
        mView = view;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // Linear interpolation: from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 * 0.25 =
        // 150, and the cast truncates any fraction.
        lp.width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        lp.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change, because the layout itself
        // is resized.
        return true;
    }
}
