/*
 * Info section showing per-teat values for the left front, right front, left rear and right rear
 * teats in two rows: dead milk time and milk time. setTeatData picks the two rows from a list by
 * position and bind writes each entry's lf, rf, lr and rr values into eight labels.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.TeatDataModel;

/**
 * Info section showing the dead milk times and milk times per teat
 *
 */
public class TeatDataView extends BaseInfoSectionView {

    TextView mDMTLF;
    TextView mDMTRF;
    TextView mDMTLR;
    TextView mDMTRR;
    TextView mMTLF;
    TextView mMTRF;
    TextView mMTLR;
    TextView mMTRR;
    List<TeatDataModel> mTeatDatalist;
    /**
     * First list entry; bind writes it into the deadmilktime labels.
     */
    TeatDataModel mTeatDataDMT;
    /**
     * Second list entry; bind writes it into the milktime labels.
     */
    TeatDataModel mTeatDataMT;

    public TeatDataView(Context context) {
        this(context, null);
    }

    public TeatDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.info_fragment_teat_data, this, true);
        mDMTLF = (TextView) findViewById(R.id.deadmilktime_lf);
        mDMTRF = (TextView) findViewById(R.id.deadmilktime_rf);
        mDMTLR = (TextView) findViewById(R.id.deadmilktime_lr);
        mDMTRR = (TextView) findViewById(R.id.deadmilktime_rr);
        mMTLF = (TextView) findViewById(R.id.milktime_lf);
        mMTRF = (TextView) findViewById(R.id.milktime_rf);
        mMTLR = (TextView) findViewById(R.id.milktime_lr);
        mMTRR = (TextView) findViewById(R.id.milktime_rr);
    }

    /**
     * All eight labels are blanked before filling, so an empty value shows as blank text.
     */
    public void bind() {
        mDMTLF.setText("");
        mDMTRF.setText("");
        mDMTLR.setText("");
        mDMTRR.setText("");
        mMTLF.setText("");
        mMTRF.setText("");
        mMTLR.setText("");
        mMTRR.setText("");
        // The milk time row is checked inside this block, so it is filled only when a dead milk
        // time entry is also present.
        if (null != mTeatDataDMT) {
            // The lf, rf, lr and rr parts are read directly, so each must be non-null on a stored
            // entry.
            if (!TextUtils.isEmpty(mTeatDataDMT.lf.value)) {
                mDMTLF.setText(mTeatDataDMT.lf.value);
            }
            if (!TextUtils.isEmpty(mTeatDataDMT.rf.value)) {
                mDMTRF.setText(mTeatDataDMT.rf.value);
            }
            if (!TextUtils.isEmpty(mTeatDataDMT.lr.value)) {
                mDMTLR.setText(mTeatDataDMT.lr.value);
            }
            if (!TextUtils.isEmpty(mTeatDataDMT.rr.value)) {
                mDMTRR.setText(mTeatDataDMT.rr.value);
            }
            if (null != mTeatDataMT) {
                if (!TextUtils.isEmpty(mTeatDataMT.lf.value)) {
                    mMTLF.setText(mTeatDataMT.lf.value);
                }
                if (!TextUtils.isEmpty(mTeatDataMT.rf.value)) {
                    mMTRF.setText(mTeatDataMT.rf.value);
                }
                if (!TextUtils.isEmpty(mTeatDataMT.lr.value)) {
                    mMTLR.setText(mTeatDataMT.lr.value);
                }
                if (!TextUtils.isEmpty(mTeatDataMT.rr.value)) {
                    mMTRR.setText(mTeatDataMT.rr.value);
                }
            }
        }
    }

    /**
     * The entry at index 0 feeds the dead milk time row and the entry at index 1 feeds the milk
     * time row. For example, a list of size 2 fills both rows, while a list of size 1 sets only
     * the dead milk time entry.
     */
    public TeatDataView setTeatData(List<TeatDataModel> teatDatalist) {
        if (null != teatDatalist) {
            if (teatDatalist.size() >= 1) {
                mTeatDataDMT = teatDatalist.get(0);
            }
            if (teatDatalist.size() >= 2) {
                mTeatDataMT = teatDatalist.get(1);
            }
        }
        this.mTeatDatalist = teatDatalist;
        // Returns this, so setTeatData(list).bind() can be chained.
        return this;
    }
}
