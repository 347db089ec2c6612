/*
 * Shows a robot name in one label that callers can make clickable.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;

public class RobotView extends LinearLayout {
    TextView mRobotView;

    public RobotView(Context context) {
        this(context, null);
    }

    public RobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.robot_view, this, true);
        mRobotView = (TextView) findViewById(R.id.robot);
    }

    public void setText(String robotName) {
        // Clearing first means a null or empty name leaves the label blank.
        mRobotView.setText("");
        if (!TextUtils.isEmpty(robotName)) {
            mRobotView.setText(robotName);
        }
    }

    /**
     * The listener is set on the inner label only, so taps elsewhere on the layout are not passed
     * on.
     */
    public void setValueOnClickListener(View.OnClickListener onClickListener) {
        mRobotView.setOnClickListener(onClickListener);
    }
}
