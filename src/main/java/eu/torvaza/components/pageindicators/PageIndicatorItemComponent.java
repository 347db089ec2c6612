package eu.torvaza.components.pageindicators;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One page dot of a PageIndicatorsComponent
 */
public class PageIndicatorItemComponent extends RadioButton {

    public PageIndicatorItemComponent(Context context) {
        this(context, null);
    }

    public PageIndicatorItemComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            // the group finds its checked button by id
            setId(generateViewId());
        }
    }
}
