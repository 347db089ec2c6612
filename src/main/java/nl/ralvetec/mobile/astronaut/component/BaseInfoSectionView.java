/*
 * Base for the info sections: it keeps an inflater for subclasses to fill the section with their
 * own layout. It also gives lazy access to a progress bar with the id section_progressbar. Touch
 * interception is guarded so that an IllegalArgumentException from the parent class does not end
 * event handling.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import nl.ralvetec.mobile.astronaut.R;

/**
 * Base view for the info sections, with an optional progress bar
 *
 */
public class BaseInfoSectionView extends LinearLayout {
     LayoutInflater mInflater;
    ProgressBar mProgress;

    public BaseInfoSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Subclass constructors use this inflater to add their layout to this view, so it must be
        // set before they run.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // If the parent throws, the exception is printed and false is returned, so touches
            // still go on to the child views.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace(); // Ignore the exception and don't intercept
            return false;
        }
    }

    /**
     * Looked up once and cached; the subclass layout must contain section_progressbar, or the
     * result is null.
     */
    protected ProgressBar getProgress() {
        if (null == mProgress) {
            mProgress = (ProgressBar) findViewById(R.id.section_progressbar);
        }
        return mProgress;
    }

    public void setProgressBarVisibility(int visibility) {
        // Throws NullPointerException if the inflated layout has no progress bar.
        getProgress().setVisibility(visibility);
    }
}
