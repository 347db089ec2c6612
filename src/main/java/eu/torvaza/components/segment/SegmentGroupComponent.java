/*
 * RadioGroup that, once inflated from XML, gives each child button the segment selector background
 * and 10 pixels of top and bottom padding.
 */
package eu.torvaza.components.segment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import eu.torvaza.common.R;

public class SegmentGroupComponent extends RadioGroup
{
    public SegmentGroupComponent(Context context)
    {
        super(context, null);
    }

    public SegmentGroupComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Runs after inflation because children declared in XML exist only from this point.
        changeButtonsImages();
    }

    private void changeButtonsImages()
    {
        // Expects at least one child; the first and last are styled outside the loop, and with a
        // single child the same view is styled twice.
        int count = super.getChildCount();

        this.getChildAt(0).setBackgroundResource(R.drawable.picker_segment_button_selector);
        this.getChildAt(0).setPadding(0, 10, 0, 10);

        for (int i = 1; i < count - 1; i++)
        {
            this.getChildAt(i).setBackgroundResource(R.drawable.picker_segment_button_selector);
            this.getChildAt(i).setPadding(0, 10, 0, 10);
        }
        this.getChildAt(count - 1).setBackgroundResource(R.drawable.picker_segment_button_selector);
        this.getChildAt(count - 1).setPadding(0, 10, 0, 10);
    }
}
