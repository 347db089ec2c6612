/*
 * Table row with a label, a separator and a clickable value. By default, tapping the value starts
 * the stored Intent for a result through the hosting BaseActivity, using the stored request code.
 * Callers can replace that behaviour with their own listener, which also hides the selector view
 * when the listener is null. In the layout editor the row is a red placeholder and none of its
 * views exist.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.library.activity.BaseActivity;

/**
 * Row component to display a row for multiple selections
 *
 */
public class SelectionRow extends TableRow implements View.OnClickListener {
    TextView mLabel;
    TextView mValue;
    TextView mSeperartor;
    /**
     * Passed with mIntent when the value is tapped; set it with setRequestCode before the tap.
     */
    int mRequestCode;
    /**
     * When null, tapping the value does nothing.
     */
    Intent mIntent;

    public SelectionRow(Context context) {
        this(context, null);
    }

    public SelectionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (isInEditMode()) {
            setBackgroundColor(Color.RED);
            TextView textView = new TextView(getContext());
            textView.setText(getClass().getSimpleName());
            addView(textView);
            // Returns early, so in the editor mLabel, mValue and mSeperartor stay null.
            return;
        } else {
            view = inflater.inflate(R.layout.component_selection_row, this, true);
        }

        mLabel = (TextView) view.findViewById(R.id.label);
        mValue = (TextView) view.findViewById(R.id.value);
        mSeperartor = (TextView) view.findViewById(R.id.sep);

        if (isInEditMode()) {
            setBackgroundColor(Color.RED);
            return;
        }

        // The row handles value taps itself until setValueOnClickListener replaces the listener.
        mValue.setOnClickListener(this);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectionRow, 0, 0);
            // getText keeps any styling of the rowLabel text; a missing attribute gives null,
            // which shows as empty.
            CharSequence labelText = array.getText(R.styleable.SelectionRow_rowLabel);
            mLabel.setText(labelText);
            array.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        startAnimatedActivityForResult(mIntent, mRequestCode, 8);
    }

    private void startAnimatedActivityForResult(Intent intent, int requestCode, int animType) {
        if (intent != null) {
            // The context must be a BaseActivity, or the cast throws ClassCastException.
            BaseActivity activity = (BaseActivity) getContext();
            activity.startAnimatedActivityForResult(intent, requestCode, animType);
        }
    }

    /**
     * Replaces the row's own handler, so the stored Intent is no longer started; null also hides
     * the selector view.
     */
    public void setValueOnClickListener(View.OnClickListener onClickListener) {
        mValue.setOnClickListener(onClickListener);
        if (onClickListener == null) {
            findViewById(R.id.selector).setVisibility(GONE);
        }
    }

    public TextView getValueLabel() {
        return mValue;
    }

    /**
     * Puts the row's own listener back and shows the selector again, undoing
     * setValueOnClickListener; returns this for chaining.
     */
    public SelectionRow setIntent(Intent intent) {
        mValue.setOnClickListener(this);
        findViewById(R.id.selector).setVisibility(VISIBLE);
        this.mIntent = intent;
        return this;
    }

    public void setRequestCode(int mRequestCode) {
        this.mRequestCode = mRequestCode;
    }

    public void setEmptySeperator() {
        mSeperartor.setText("");
    }

    @Override
    public void setClickable(boolean isClickable) {
        super.setClickable(isClickable);
        mValue.setClickable(isClickable);
    }
}
