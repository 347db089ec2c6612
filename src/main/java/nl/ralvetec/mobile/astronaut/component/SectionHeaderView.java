/*
 * Section header that inflates a single label and fills it from the headerText attribute of the
 * SectionHeaderView styleable. The text cannot be changed after construction because the setter is
 * private.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;

/**
 * Header of a section, with its text taken from the layout attributes
 *
 */
public class SectionHeaderView extends LinearLayout {
    TextView mSectionHeader;

    public SectionHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Must run before setText, because it assigns the label that setText writes to.
        init();
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.SectionHeaderView);
        CharSequence text = array.getString(R.styleable.SectionHeaderView_headerText);
        // With no headerText attribute, the label keeps the text from the inflated layout.
        if (text != null) {
            setText(text.toString());
        }
        array.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_header_view, this, true);
        mSectionHeader = (TextView) findViewById(R.id.section_header);
    }

    private void setText(String text) {
        mSectionHeader.setText(text);
    }
}
