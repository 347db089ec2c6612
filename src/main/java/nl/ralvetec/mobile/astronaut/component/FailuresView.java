/*
 * Info section for failed milkings with two labels. Callers store a FailedMilkingsModel with
 * setFailedMilkings and then call bind to write it to the screen.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.FailedMilkingsModel;

/**
 * Info section showing the failed milkings
 *
 */
public class FailuresView extends BaseInfoSectionView {
    TextView mByNoCows;
    TextView mFailedNo;
    /**
     * Read only by bind; changing it does not update the labels until bind is called again.
     */
    FailedMilkingsModel failedMilkings;

    public FailuresView(Context context) {
        this(context, null);
    }

    public FailuresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.info_fragment_failures, this, true);
        mByNoCows = (TextView) findViewById(R.id.by_no_cows);
        mFailedNo = (TextView) findViewById(R.id.faildno);
    }

    /**
     * Clears both labels first, so a null model or empty values leave them blank rather than
     * showing stale text.
     */
    public void bind() {
        mByNoCows.setText("");
        mFailedNo.setText("");
        if (null != failedMilkings) {
            if (!TextUtils.isEmpty(failedMilkings.milk)) {
                // The milk value is put into the Infotab_Failures_FailedmilkingsByCows format
                // string; the cow value is shown as it is.
                mByNoCows.setText(String.format(getContext().getString(R.string.Infotab_Failures_FailedmilkingsByCows), failedMilkings.milk));
            }

            if (!TextUtils.isEmpty(failedMilkings.cow)) {
                mFailedNo.setText(failedMilkings.cow);
            }
        }
    }


    /**
     * Returns this, so a call like setFailedMilkings(model).bind() works.
     */
    public FailuresView setFailedMilkings(FailedMilkingsModel failedMilkings) {
        this.failedMilkings = failedMilkings;
        return this;
    }
}
