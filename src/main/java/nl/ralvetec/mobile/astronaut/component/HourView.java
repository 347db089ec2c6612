/*
 * Shows an hour string in one label that can be made clickable. setHour and setText both write the
 * same label.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;

public class HourView extends LinearLayout {
    TextView mHourView;

    public HourView(Context context) {
        this(context, null);
    }

    public HourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hour_view, this, true);
        mHourView = (TextView) findViewById(R.id.hour);
    }

    public void setHour(String hour) {
        mHourView.setText(hour);
    }

    public void setText(String hour) {
        mHourView.setText(hour);
    }

    /**
     * The listener goes on the inner label, not on this layout, so taps outside the label are not
     * reported.
     */
    public void setValueOnClickListener(View.OnClickListener onClickListener) {
        mHourView.setOnClickListener(onClickListener);
    }
}
