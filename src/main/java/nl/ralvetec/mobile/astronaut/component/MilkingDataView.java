/*
 * Info section for milking data: milk per milking, average milk speed and average box time.
 * setMilkingData stores the model and bind writes its three string values into the labels.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.MilkingDataModel;

/**
 * Info section showing the milking data
 *
 */
public class MilkingDataView extends BaseInfoSectionView {
    TextView mMilkPerMilking;
    TextView mAverageMilkSpeed;
    TextView mAverageBoxTime;
    /**
     * Read only by bind, so the labels show this model only after bind runs.
     */
    MilkingDataModel milkingData;

    public MilkingDataView(Context context) {
        this(context, null);
    }

    public MilkingDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.info_fragment_milking_data, this, true);
        mMilkPerMilking = (TextView) findViewById(R.id.milk_per_milking_value);
        mAverageMilkSpeed = (TextView) findViewById(R.id.averagemilkspeed_value);
        mAverageBoxTime = (TextView) findViewById(R.id.averageboxtime_value);
    }

    /**
     * All three labels are blanked first, so a null model, or a null or empty value, shows as
     * empty text instead of an earlier value.
     */
    public void bind() {
        mMilkPerMilking.setText("");
        mAverageMilkSpeed.setText("");
        mAverageBoxTime.setText("");
        if (null != milkingData) {
            if (!TextUtils.isEmpty(milkingData.milkYield)) {
                mMilkPerMilking.setText(milkingData.milkYield);
            }
            if (!TextUtils.isEmpty(milkingData.speed)) {
                mAverageMilkSpeed.setText(milkingData.speed);
            }
            if (!TextUtils.isEmpty(milkingData.boxTime)) {
                mAverageBoxTime.setText(milkingData.boxTime);
            }
        }
    }

    /**
     * Returns this so that a call like setMilkingData(model).bind() works.
     */
    public MilkingDataView setMilkingData(MilkingDataModel milkingData) {
        this.milkingData = milkingData;
        return this;
    }
}
