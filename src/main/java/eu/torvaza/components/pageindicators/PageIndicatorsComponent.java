/*
 * A RadioGroup laid out horizontally, so its item buttons form a row of page dots with at most one
 * checked.
 */
package eu.torvaza.components.pageindicators;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A horizontal row of page dots (PageIndicatorItemComponent)
 */
public class PageIndicatorsComponent extends RadioGroup {

    public PageIndicatorsComponent(Context context) {
        this(context, null);
    }

    public PageIndicatorsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
