/*
 * Form shared by the part-replacement screens: the user picks the date and hour a wear part was
 * changed on the robot passed in the arguments, and the change is posted. onCreate seeds today's
 * date at midnight and the current hour and minute. onViewCreated shows these values and wires
 * each row to its own picker, whose selection writes back into mDate or mTime. save merges the two
 * into one timestamp and sends it with the subclass's part type, so these two fields are the state
 * the pickers, the rows and save share.
 */
package nl.ralvetec.mobile.astronaut.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.picker.OnSelectedListener;
import eu.torvaza.components.picker.PickerComponent;
import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.component.DateView;
import nl.ralvetec.mobile.astronaut.component.HourView;
import nl.ralvetec.mobile.astronaut.component.RobotView;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.model.ChangePartSaveModel;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.fragment.BaseSavableFragmentV2;
import nl.ralvetec.mobile.library.models.ResponseModel;

/**
 * Form to register the replacement of a wear part of a robot (the change date and hour)
 */
abstract class BaseActionFragment extends BaseSavableFragmentV2 {

    /**
     * Robot the change is registered for; stays null when the arguments carry no "DEVICE" entry,
     * and save reads its id.
     */
    Device mDevice;

    /**
     * Day of the change; onCreate sets it to today at midnight, and save keeps only its date,
     * overwriting hour, minute and second from mTime.
     */
    Date mDate;
    int mTime;  // seconds since midnight

    // ui
    DateView mDateView;
    HourView mHourView;
    PickerComponent mPicker;
    PickerComponent mTimePicker;  // a picker keeps the mode it was first shown in

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Arguments.containsKey("DEVICE")) {
            mDevice = (Device)Arguments.getSerializable("DEVICE");
        }

        Calendar now = Calendar.getInstance();
        // Current hour and minute as seconds, with the seconds dropped: at 14:37:52 this gives
        // 14*3600 + 37*60 = 52620.
        mTime = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        // Clearing the time fields leaves today at 00:00:00.000, so the day and the time of day
        // are held apart until save joins them.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        mDate = now.getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RobotView robotView = (RobotView)view.findViewById(R.id.robot_row);
        mDateView = (DateView)view.findViewById(R.id.date_row);
        mHourView = (HourView)view.findViewById(R.id.hour_row);

        robotView.setText(mDevice != null ? mDevice.name : null);
        mDateView.setDate(mDate);
        // Shown as H:mm, so 52620 reads "14:37".
        mHourView.setHour(DateTimeUtils.ConvertSecondsToTimeString(mTime, false));

        mPicker = new PickerComponent(getActivity());
        mPicker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)view.findViewById(R.id.action_fragment_container)).addView(mPicker);
        mTimePicker = new PickerComponent(getActivity());
        mTimePicker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)view.findViewById(R.id.action_fragment_container)).addView(mTimePicker);

        mDateView.setValueOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode, start value and listener are set on every click before show, so the picker
                // opens on the value held now.
                mPicker.setAsDatePicker();
                mPicker.setSelectedDate(mDate);
                mPicker.setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelect(int segment, Object... selections) {
                        // The date picker delivers its choice as a Date in the first selection;
                        // the segment argument is not used.
                        mDate = (Date)selections[0];
                        mDateView.setDate(mDate);
                    }
                });
                mPicker.show();
            }
        });

        mHourView.setValueOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicker.setAsTimePicker();
                mTimePicker.setSelectedTime(mTime);
                mTimePicker.setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelect(int segment, Object... selections) {
                        // The time picker delivers seconds since midnight as an Integer, the same
                        // unit as mTime.
                        mTime = (Integer)selections[0];
                        mHourView.setHour(DateTimeUtils.ConvertSecondsToTimeString(mTime, false));
                    }
                });
                mTimePicker.show();
            }
        });

        finishPerformanceLog(getString(R.string.ActionActivity_Title));
    }

    /**
     * The part type sent with the change
     */
    abstract int getPartType();

    /**
     * Builds the change moment from mDate's day and mTime's hour and minute, then posts it with
     * the device id and part type.
     */
    @Override
    public void save() {
        Calendar changeDate = Calendar.getInstance();
        changeDate.setTime(mDate);
        // Integer division splits the seconds back: 52620 / 3600 = 14 hours and (52620 % 3600) /
        // 60 = 37 minutes, giving 14:37:00.
        changeDate.set(Calendar.HOUR_OF_DAY, mTime / 3600);
        changeDate.set(Calendar.MINUTE, (mTime % 3600) / 60);
        changeDate.set(Calendar.SECOND, 0);

        ChangePartSaveModel model = new ChangePartSaveModel();
        model.id = mDevice.id;
        model.type = getPartType();
        model.changedate = nl.ralvetec.mobile.library.utils.DateTimeUtils.getJsonFormatedDateTime(changeDate.getTime());

        showProgress();
        getDataQueue().post(Urls.CHANGEPART_URL, model.toJson(), new TypeToken<ResponseModel<Boolean>>() {
        }.getType(), new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean saveResult) {
                // Progress is hidden before either branch, so it goes away whatever the result.
                hideProgress();
                // Only true counts as saved and notifies the owner; false shows the generic
                // service error, and a null result shows nothing here.
                if (saveResult != null && saveResult) {
                    getOnSavedListener().onSaved();
                } else if (saveResult != null) {
                    Dialogs.ShowError(getActivity(), getString(R.string.Common_Library_UnhandledServiceError));
                }
            }
        });
    }

}
