/*
 * Info section comparing robot data for today and yesterday across total milk, separated milk,
 * number of milkings and free time. setRobotData picks the two day entries out of a list by
 * position, and bind copies their string fields into eight labels. Both steps are needed, in that
 * order, before new data appears on screen.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.RobotDataModel;

/**
 * Info section showing the robot data of today and yesterday
 *
 */
public class RobotDataView extends BaseInfoSectionView {

    TextView mTotalMilkToday;
    TextView mTotalMilkYesterday;
    TextView mSeperatedMilkToday;
    TextView mSeperatedMilkYesterday;
    TextView mNoMilkingsToday;
    TextView mNoMilkingsYesterday;
    TextView mFreeTimeToday;
    TextView mFreeTimeYesterday;
    /**
     * Kept as passed in; bind reads only the two entries picked from it.
     */
    List<RobotDataModel> mRobotData;
    RobotDataModel mRobotDataToday;
    RobotDataModel mRobotDataYesterday;

    public RobotDataView(Context context) {
        this(context, null);
    }

    public RobotDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.info_fragment_robot_times, this, true);
        mTotalMilkToday = (TextView) findViewById(R.id.robot_info_robot_data_today_total_milk);
        mTotalMilkYesterday = (TextView) findViewById(R.id.robot_info_robot_data_yesterday_total_milk);
        mSeperatedMilkToday = (TextView) findViewById(R.id.robot_info_robot_data_today_seperated);
        mSeperatedMilkYesterday = (TextView) findViewById(R.id.robot_info_robot_data_yesterday_seperated);
        mNoMilkingsToday = (TextView) findViewById(R.id.robot_info_robot_data_today_no_milkings);
        mNoMilkingsYesterday = (TextView) findViewById(R.id.robot_info_robot_data_yesterday_no_milkings);
        mFreeTimeToday = (TextView) findViewById(R.id.robot_info_robot_data_today_free_time);
        mFreeTimeYesterday = (TextView) findViewById(R.id.robot_info_robot_data_yesterday_free_time);
    }

    /**
     * Blanks all eight labels first, so a missing day or an empty field shows nothing rather than
     * the previous value.
     */
    public void bind() {
        mTotalMilkToday.setText("");
        mSeperatedMilkToday.setText("");
        mNoMilkingsToday.setText("");
        mFreeTimeToday.setText("");
        mTotalMilkYesterday.setText("");
        mSeperatedMilkYesterday.setText("");
        mNoMilkingsYesterday.setText("");
        mFreeTimeYesterday.setText("");
        // Today and yesterday are filled on their own, so either column can be shown while the
        // other stays blank.
        if (null != mRobotDataToday) {
            if (!TextUtils.isEmpty(mRobotDataToday.total)) {
                mTotalMilkToday.setText(mRobotDataToday.total);
            }
            if (!TextUtils.isEmpty(mRobotDataToday.separeted)) {
                mSeperatedMilkToday.setText(mRobotDataToday.separeted);
            }
            if (!TextUtils.isEmpty(mRobotDataToday.numberOfMilking)) {
                mNoMilkingsToday.setText(mRobotDataToday.numberOfMilking);
            }
            if (!TextUtils.isEmpty(mRobotDataToday.freeTime)) {
                mFreeTimeToday.setText(mRobotDataToday.freeTime);
            }
        }
        if (null != mRobotDataYesterday) {
            if (!TextUtils.isEmpty(mRobotDataYesterday.total)) {
                mTotalMilkYesterday.setText(mRobotDataYesterday.total);
            }
            if (!TextUtils.isEmpty(mRobotDataYesterday.separeted)) {
                mSeperatedMilkYesterday.setText(mRobotDataYesterday.separeted);
            }
            if (!TextUtils.isEmpty(mRobotDataYesterday.numberOfMilking)) {
                mNoMilkingsYesterday.setText(mRobotDataYesterday.numberOfMilking);
            }
            if (!TextUtils.isEmpty(mRobotDataYesterday.freeTime)) {
                mFreeTimeYesterday.setText(mRobotDataYesterday.freeTime);
            }
        }
    }

    /**
     * Both picks are reset first, so a new list never mixes with entries from the previous call.
     */
    public RobotDataView setRobotData(List<RobotDataModel> robotData) {
        mRobotDataToday = null;
        mRobotDataYesterday = null;
        if (null != robotData) {
            // The entry at index 1 is today and the entry at index 0 is yesterday. With a list of
            // size 1, only yesterday is set and the today column stays empty; with an empty or
            // null list, both stay empty.
            if (robotData.size() >= 2) {
                mRobotDataToday = robotData.get(1);
            }
            if (robotData.size() >= 1) {
                mRobotDataYesterday = robotData.get(0);
            }
        }
        this.mRobotData = robotData;
        // Returns this, so setRobotData(list).bind() can be chained.
        return this;
    }
}
