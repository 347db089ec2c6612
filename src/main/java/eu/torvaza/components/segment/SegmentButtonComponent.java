/*
 * RadioButton that shows only its text and background, for use as a segment in a RadioGroup; the
 * one-argument constructor delegates so both paths clear the indicator.
 */
package eu.torvaza.components.segment;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentButtonComponent extends RadioButton
{
    public SegmentButtonComponent(Context context)
    {
        this(context, null);
    }

    public SegmentButtonComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // an empty drawable hides the default radio indicator
        this.setButtonDrawable(new StateListDrawable());
    }
}
