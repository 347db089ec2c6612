/*
 * Shows one date in a label, formatted by DateTimeUtils, and keeps the Date it was given for
 * getDate. Free text can replace the label. When a click listener is set, the label gets a
 * selector icon at its right edge, and passing null removes the icon again.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class DateView extends LinearLayout {
    TextView dateLabel;
    Date date;

    public DateView(Context context) {
        this(context, null);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_view, this, true);
        dateLabel = (TextView) findViewById(R.id.date);
    }

    public Date getDate() {
        return date;
    }

    /**
     * The only setter that updates both the date field and the label.
     */
    public void setDate(Date date) {
        this.date = date;
        dateLabel.setText(DateTimeUtils.getFormatedDate(date));
    }

    /**
     * Writes the label only; the stored date stays as it was.
     */
    public void setText(String text) {
        dateLabel.setText(text);
    }
    
    public void setValueOnClickListener(View.OnClickListener onClickListener) {
        // A non-null listener shows the selector icon on the right and null clears it, so the icon
        // follows whether the label is clickable.
        dateLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, onClickListener != null ? dateLabel.getContext().getResources().getDrawable(R.drawable.list_item_selector_icon) : null, null);
        dateLabel.setOnClickListener(onClickListener);
    }

}
