/*
 * Shows a device's info tab as five sections: robot data for today and yesterday, failed milkings,
 * per-teat times, milking averages and wear parts. Each section is filled from its own request to
 * the data queue. update() shows every section's progress bar but sends only the robot data
 * request. Each response listener then hides its own bar, blanks and refills its fields, and
 * starts the next request, so the sections load one after another in a fixed order. mDevice
 * supplies the id for every request, and the failed-milkings row passes that device to the host
 * activity when tapped.
 */
package nl.ralvetec.mobile.astronaut.fragment.tabs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.utils.ViewUtils;

import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.enums.DeviceType;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.FailedMilkingsModel;
import nl.ralvetec.mobile.astronaut.model.MilkingDataModel;
import nl.ralvetec.mobile.astronaut.model.RobotDataModel;
import nl.ralvetec.mobile.astronaut.model.TeatDataModel;
import nl.ralvetec.mobile.astronaut.model.WearPartsModel;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

/**
 * Values flagged for attention are shown in red; all other values use the default text colour from
 * resources.
 */
public class InfoFragment extends BaseFragmentV2{
    public static final String TAG = "TAG_INFO_FRAGMENT";

    /**
     * Device whose data is shown. It is set from the DEVICE argument or by update(Device); while
     * it is null, update() does nothing.
     */
    Device mDevice;

    /**
     * The host activity as a callback, set in onAttach only when the activity implements the
     * interface. It stays null otherwise, and taps on the failed-milkings row then do nothing.
     */
    private OnFailedCowsClickListener mOnFailedCowsClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DEVICE entry is optional; without it mDevice stays null until update(Device) is
        // called.
        if (Arguments.containsKey("DEVICE")) {
            mDevice = (Device)Arguments.getSerializable("DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_fragment_tab_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts here rather than in onCreate because update() finds its rows and progress
        // bars through getView(), which needs the inflated view.
        update();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A type check guards the cast, so an activity that does not implement the interface
        // simply leaves the callback null.
        if (activity instanceof OnFailedCowsClickListener){
            mOnFailedCowsClickListener = (OnFailedCowsClickListener)activity;
        }
    }

    /**
     * Switches the tab to another device and reloads every section for it. Passing null clears
     * mDevice, so update() returns early and nothing is reloaded.
     */
    public void update(Device device) {
        mDevice = device;

        update();
    }

    /**
     * Adjusts the wear-part rows to the device type, marks every section as loading and starts the
     * request chain with the robot data. The listeners make the later four requests in turn.
     */
    private void update() {
        if (mDevice == null) return;
        int Modelid = mDevice.Preset.typeid;
        // The type id decides which wear-part rows apply: A3 hides both the shut-off sleeve and
        // milk pump cartridge rows, A4 shows both, and A5 shows only the sleeves. Any other id
        // leaves the rows as they were. INVISIBLE keeps each hidden row's space in the layout,
        // unlike GONE.
        if(Modelid == DeviceType.ASTRONAUT_A3.getId()){
            getView().findViewById(R.id.shutoffsleeves_row).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.milkpumpcardridge_row).setVisibility(View.INVISIBLE);
        }else if(Modelid == DeviceType.ASTRONAUT_A4.getId()){
            getView().findViewById(R.id.shutoffsleeves_row).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.milkpumpcardridge_row).setVisibility(View.VISIBLE);
        }else if(Modelid == DeviceType.ASTRONAUT_A5.getId()){
            getView().findViewById(R.id.shutoffsleeves_row).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.milkpumpcardridge_row).setVisibility(View.INVISIBLE);
        }
        // Only the robot data request is sent here; its listener sends the failed-milkings
        // request, and so on down to wear parts.
        getView().findViewById(R.id.robotdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.VISIBLE);
        getDataQueue().getList(
                String.format(Urls.TAB_INFO_ROBOT_DATA_URL, mDevice.id),
                new TypeToken<ResponseListModel<RobotDataModel>>(){}.getType(),
                new RobotDataResponseListListener());

        // These four bars are shown now, before their requests are sent, so each section reads as
        // loading until its turn in the chain comes.
        getView().findViewById(R.id.failures_section_container).findViewById(R.id.section_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.teatdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.milkingdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.wearparts_section_container).findViewById(R.id.section_progressbar).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the today and yesterday robot data columns, then requests the failed milkings.
     */
    class RobotDataResponseListListener implements Response.Listener<List<RobotDataModel>> {
        @Override
        public void onResponse(List<RobotDataModel> response) {
            getView().findViewById(R.id.robotdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.GONE);

            int color = getResources().getColor(R.color.text_view_font_color);

            TextView today_robotdata_total_milk = (TextView)getView().findViewById(R.id.robot_info_robot_data_today_total_milk);
            TextView today_robotdata_separated = (TextView)getView().findViewById(R.id.robot_info_robot_data_today_seperated);
            TextView today_robotdata_no_milkings = (TextView)getView().findViewById(R.id.robot_info_robot_data_today_no_milkings);
            TextView today_robotdata_free_time = (TextView)getView().findViewById(R.id.robot_info_robot_data_today_free_time);

            TextView yesterday_robotdata_total_milk = (TextView)getView().findViewById(R.id.robot_info_robot_data_yesterday_total_milk);
            TextView yesterday_robotdata_separated = (TextView)getView().findViewById(R.id.robot_info_robot_data_yesterday_seperated);
            TextView yesterday_robotdata_no_milkings = (TextView)getView().findViewById(R.id.robot_info_robot_data_yesterday_no_milkings);
            TextView yesterday_robotdata_free_time = (TextView)getView().findViewById(R.id.robot_info_robot_data_yesterday_free_time);

            // Every field is blanked and reset to the default colour first, because the fill code
            // below only ever sets red and never clears it. Without this step, a value flagged on
            // an earlier update would stay red, and a column missing from the new response would
            // keep its old text.
            today_robotdata_total_milk.setText("");
            today_robotdata_total_milk.setTextColor(color);
            today_robotdata_separated.setText("");
            today_robotdata_separated.setTextColor(color);
            today_robotdata_no_milkings.setText("");
            today_robotdata_no_milkings.setTextColor(color);
            today_robotdata_free_time.setText("");
            today_robotdata_free_time.setTextColor(color);

            yesterday_robotdata_total_milk.setText("");
            yesterday_robotdata_total_milk.setTextColor(color);
            yesterday_robotdata_separated.setText("");
            yesterday_robotdata_separated.setTextColor(color);
            yesterday_robotdata_no_milkings.setText("");
            yesterday_robotdata_no_milkings.setTextColor(color);
            yesterday_robotdata_free_time.setText("");
            yesterday_robotdata_free_time.setTextColor(color);

            if (response != null)
            {
                RobotDataModel today = null;
                RobotDataModel yesterday = null;

                // Element 0 is yesterday and element 1 is today. With one element only yesterday
                // is filled and the today column stays blank; with three or more, elements past
                // index 1 are ignored.
                if (response.size() >= 2) today = response.get(1);
                if (response.size() >= 1) yesterday = response.get(0);

                if (today != null) {
                    today_robotdata_total_milk.setText(today.total);
                    // Each of the four values turns red on its own flag, independent of the
                    // others.
                    if (today.totalAttention) today_robotdata_total_milk.setTextColor(Color.RED);
                    today_robotdata_separated.setText(today.separeted);
                    if (today.separetedAttention) today_robotdata_separated.setTextColor(Color.RED);
                    today_robotdata_no_milkings.setText(today.numberOfMilking);
                    if (today.noMilkingAttention) today_robotdata_no_milkings.setTextColor(Color.RED);
                    today_robotdata_free_time.setText(today.freeTime);
                    if (today.freetimeAttention) today_robotdata_free_time.setTextColor(Color.RED);
                }

                if (yesterday != null) {
                    yesterday_robotdata_total_milk.setText(yesterday.total);
                    if (yesterday.totalAttention) yesterday_robotdata_total_milk.setTextColor(Color.RED);
                    yesterday_robotdata_separated.setText(yesterday.separeted);
                    if (yesterday.separetedAttention) yesterday_robotdata_separated.setTextColor(Color.RED);
                    yesterday_robotdata_no_milkings.setText(yesterday.numberOfMilking);
                    if (yesterday.noMilkingAttention) yesterday_robotdata_no_milkings.setTextColor(Color.RED);
                    yesterday_robotdata_free_time.setText(yesterday.freeTime);
                    if (yesterday.freetimeAttention) yesterday_robotdata_free_time.setTextColor(Color.RED);
                }
            }

            // The next section is started only after this one is filled, and it is started whether
            // or not the response was null.
            getDataQueue().get(
                    String.format(Urls.TAB_INFO_FAILED_MILKINGS_URL, mDevice.id),
                    new TypeToken<ResponseModel<FailedMilkingsModel>>(){}.getType(),
                    new FailuresResponseModelListener());
        }
    }

    /**
     * Fills the failed-milkings row, wires its taps to the host callback, then requests the teat
     * data.
     */
    class FailuresResponseModelListener implements Response.Listener<FailedMilkingsModel> {
        @Override
        public void onResponse(FailedMilkingsModel response) {
            getView().findViewById(R.id.failures_section_container).findViewById(R.id.section_progressbar).setVisibility(View.GONE);

            int color = getResources().getColor(R.color.text_view_font_color);

            TextView cowsfailed = (TextView)getView().findViewById(R.id.by_no_cows);
            TextView milkfailed = (TextView)getView().findViewById(R.id.faildno);

            cowsfailed.setText("");
            cowsfailed.setTextColor(color);
            milkfailed.setText("");
            milkfailed.setTextColor(color);

            if (response != null)
            {
                // The cow count is placed into a localised format string. Only the milk field can
                // turn red on attention; the cow text always keeps the default colour.
                cowsfailed.setText(String.format(getString(R.string.Infotab_Failures_FailedmilkingsByCows), response.cow));

                milkfailed.setText(response.milk);

                if (response.attention) milkfailed.setTextColor(Color.RED);
            }

            RelativeLayout item = (RelativeLayout)getView().findViewById(R.id.item);
            LinearLayout menu = (LinearLayout)getView().findViewById(R.id.menu);

            // This runs on every failed-milkings response, so each update passes the same row and
            // menu to setSwipable again.
            new ViewUtils().setSwipable(item, menu);

            Button menuButton1 = (Button)menu.findViewById(R.id.menu_1);
            // The menu button and the row itself both report mDevice as read at tap time, not when
            // the listener is set, so after update(Device) a tap reports the new device.
            // setOnClickListener replaces any earlier listener, so repeated updates do not stack
            // them.
            menuButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFailedCowsClickListener != null)
                    {
                        mOnFailedCowsClickListener.onFailedCowsClick(mDevice);
                    }
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFailedCowsClickListener != null)
                    {
                        mOnFailedCowsClickListener.onFailedCowsClick(mDevice);
                    }
                }
            });

            // The teat data request follows the failures section even when the failures response
            // was null.
            getDataQueue().getList(
                    String.format(Urls.TAB_INFO_TEAT_DATA_URL, mDevice.id),
                    new TypeToken<ResponseListModel<TeatDataModel>>(){}.getType(),
                    new TeatDataResponseListListener());
        }
    }

    /**
     * Fills the dead milk times and milk times for the four teats, then requests milking data.
     */
    class TeatDataResponseListListener implements Response.Listener<List<TeatDataModel>> {
        @Override
        public void onResponse(List<TeatDataModel> response) {
            getView().findViewById(R.id.teatdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.GONE);

            int color = getResources().getColor(R.color.text_view_font_color);

            TextView teatdata_deadmilktime_lf = (TextView)getView().findViewById(R.id.deadmilktime_lf);
            TextView teatdata_deadmilktime_rf = (TextView)getView().findViewById(R.id.deadmilktime_rf);
            TextView teatdata_deadmilktime_lr = (TextView)getView().findViewById(R.id.deadmilktime_lr);
            TextView teatdata_deadmilktime_rr = (TextView)getView().findViewById(R.id.deadmilktime_rr);

            TextView teatdata_milktime_lf = (TextView)getView().findViewById(R.id.milktime_lf);
            TextView teatdata_milktime_rf = (TextView)getView().findViewById(R.id.milktime_rf);
            TextView teatdata_milktime_lr = (TextView)getView().findViewById(R.id.milktime_lr);
            TextView teatdata_milktime_rr = (TextView)getView().findViewById(R.id.milktime_rr);

            teatdata_deadmilktime_lf.setText("");
            teatdata_deadmilktime_lf.setTextColor(color);
            teatdata_deadmilktime_rf.setText("");
            teatdata_deadmilktime_rf.setTextColor(color);
            teatdata_deadmilktime_lr.setText("");
            teatdata_deadmilktime_lr.setTextColor(color);
            teatdata_deadmilktime_rr.setText("");
            teatdata_deadmilktime_rr.setTextColor(color);

            teatdata_milktime_lf.setText("");
            teatdata_milktime_lf.setTextColor(color);
            teatdata_milktime_rf.setText("");
            teatdata_milktime_rf.setTextColor(color);
            teatdata_milktime_lr.setText("");
            teatdata_milktime_lr.setTextColor(color);
            teatdata_milktime_rr.setText("");
            teatdata_milktime_rr.setTextColor(color);

            if (response != null)
            {
                TeatDataModel deadmilk = null;
                TeatDataModel milk = null;

                // Element 0 holds dead milk times and element 1 holds milk times, so a one-element
                // list fills only the dead milk row. Each of lf, rf, lr and rr carries its own
                // value and attention flag.
                if (response.size() >= 1) deadmilk = response.get(0);
                if (response.size() >= 2) milk = response.get(1);

                if (deadmilk != null)
                {
                    teatdata_deadmilktime_lf.setText(deadmilk.lf.value);
                    if (deadmilk.lf.attention) teatdata_deadmilktime_lf.setTextColor(Color.RED);
                    teatdata_deadmilktime_rf.setText(deadmilk.rf.value);
                    if (deadmilk.rf.attention) teatdata_deadmilktime_rf.setTextColor(Color.RED);
                    teatdata_deadmilktime_lr.setText(deadmilk.lr.value);
                    if (deadmilk.lr.attention) teatdata_deadmilktime_lr.setTextColor(Color.RED);
                    teatdata_deadmilktime_rr.setText(deadmilk.rr.value);
                    if (deadmilk.rr.attention) teatdata_deadmilktime_rr.setTextColor(Color.RED);
                }

                if (milk != null)
                {
                    teatdata_milktime_lf.setText(milk.lf.value);
                    if (milk.lf.attention) teatdata_milktime_lf.setTextColor(Color.RED);
                    teatdata_milktime_rf.setText(milk.rf.value);
                    if (milk.rf.attention) teatdata_milktime_rf.setTextColor(Color.RED);
                    teatdata_milktime_lr.setText(milk.lr.value);
                    if (milk.lr.attention) teatdata_milktime_lr.setTextColor(Color.RED);
                    teatdata_milktime_rr.setText(milk.rr.value);
                    if (milk.rr.attention) teatdata_milktime_rr.setTextColor(Color.RED);
                }
            }

            getDataQueue().get(
                    String.format(Urls.TAB_INFO_MILKING_DATA_URL, mDevice.id),
                    new TypeToken<ResponseModel<MilkingDataModel>>(){}.getType(),
                    new MilkingDataResponseModelListener());
        }
    }

    /**
     * Fills the three milking averages, each turning red on its own attention flag, then requests
     * wear parts.
     */
    class MilkingDataResponseModelListener implements Response.Listener<MilkingDataModel> {
        @Override
        public void onResponse(MilkingDataModel response) {
            getView().findViewById(R.id.milkingdata_section_container).findViewById(R.id.section_progressbar).setVisibility(View.GONE);

            int color = getResources().getColor(R.color.text_view_font_color);

            TextView milkingdata_milk_per_milking = (TextView)getView().findViewById(R.id.milk_per_milking_value);
            TextView milkingdata_averagemilkspeed = (TextView)getView().findViewById(R.id.averagemilkspeed_value);
            TextView milkingdata_averageboxtime = (TextView)getView().findViewById(R.id.averageboxtime_value);

            milkingdata_milk_per_milking.setText("");
            milkingdata_milk_per_milking.setTextColor(color);
            milkingdata_averagemilkspeed.setText("");
            milkingdata_averagemilkspeed.setTextColor(color);
            milkingdata_averageboxtime.setText("");
            milkingdata_averageboxtime.setTextColor(color);

            if (response != null)
            {
                milkingdata_milk_per_milking.setText(response.milkYield);
                if (response.milkyieldAttention) milkingdata_milk_per_milking.setTextColor(Color.RED);

                milkingdata_averagemilkspeed.setText(response.speed);
                if (response.speedAttention) milkingdata_averagemilkspeed.setTextColor(Color.RED);

                milkingdata_averageboxtime.setText(response.boxTime);
                if (response.boxTimeAttention) milkingdata_averageboxtime.setTextColor(Color.RED);
            }

            // Wear parts come last in the chain; their listener starts no further request.
            getDataQueue().get(
                    String.format(Urls.TAB_INFO_WEAR_PARTS_URL, mDevice.id),
                    new TypeToken<ResponseModel<WearPartsModel>>(){}.getType(),
                    new WearPartsResponseModelListener());
        }
    }

    /**
     * Fills the count and change date for the liner, brushes, shut-off sleeves and milk pump
     * cartridge. Rows hidden for the device type are still filled, just not visible.
     */
    class WearPartsResponseModelListener implements Response.Listener<WearPartsModel> {
        @Override
        public void onResponse(WearPartsModel response) {
            int color = getResources().getColor(R.color.text_view_font_color);

            getView().findViewById(R.id.wearparts_section_container).findViewById(R.id.section_progressbar).setVisibility(View.GONE);

            TextView wearparts_teat_liner_count = (TextView)getView().findViewById(R.id.robot_info_wear_parts_teat_liner_count);
            wearparts_teat_liner_count.setText("");
            wearparts_teat_liner_count.setTextColor(color);
            TextView wearparts_teat_liner_date = (TextView)getView().findViewById(R.id.robot_info_wear_parts_teat_liner_date);
            wearparts_teat_liner_date.setText("");
            wearparts_teat_liner_date.setTextColor(color);
            TextView wearparts_brushes_count = (TextView)getView().findViewById(R.id.robot_info_wear_parts_brushes_count);
            wearparts_brushes_count.setText("");
            wearparts_brushes_count.setTextColor(color);
            TextView wearparts_brushes_date = (TextView)getView().findViewById(R.id.robot_info_wear_parts_brushes_date);
            wearparts_brushes_date.setText("");
            wearparts_brushes_date.setTextColor(color);
            TextView wearparts_shutoffsleeves_count = (TextView)getView().findViewById(R.id.robot_info_wear_parts_shutoffsleeves_count);
            wearparts_shutoffsleeves_count.setText("");
            wearparts_shutoffsleeves_count.setTextColor(color);
            TextView wearparts_shutoffsleeves_date = (TextView)getView().findViewById(R.id.robot_info_wear_parts_shutoffsleeves_date);
            wearparts_shutoffsleeves_date.setText("");
            wearparts_shutoffsleeves_date.setTextColor(color);
            TextView wearparts_milkpumpcardridge_count = (TextView)getView().findViewById(R.id.robot_info_wear_parts_milkpumpcardridge_count);
            wearparts_milkpumpcardridge_count.setText("");
            wearparts_milkpumpcardridge_count.setTextColor(color);
            TextView wearparts_milkpumpcardridge_date = (TextView)getView().findViewById(R.id.robot_info_wear_parts_milkpumpcardridge_date);
            wearparts_milkpumpcardridge_date.setText("");
            wearparts_milkpumpcardridge_date.setTextColor(color);

            if (response != null)
            {
                // Each part is checked on its own, so a missing part leaves only its two fields
                // blank. The count is placed into the milkings format string, and one attention
                // flag turns both the count and the date red.
                if (response.liner != null)
                {
                    wearparts_teat_liner_count.setText(String.format(getString(R.string.Infotab_Wearparts_Milkings), response.liner.count));
                    wearparts_teat_liner_date.setText(response.liner.getChangeDate());

                    if (response.liner.attention)
                    {
                        wearparts_teat_liner_count.setTextColor(Color.RED);
                        wearparts_teat_liner_date.setTextColor(Color.RED);
                    }
                }

                if (response.brush != null)
                {
                    wearparts_brushes_count.setText(String.format(getString(R.string.Infotab_Wearparts_Milkings), response.brush.count));
                    wearparts_brushes_date.setText(response.brush.getChangeDate());

                    if (response.brush.attention)
                    {
                        wearparts_brushes_count.setTextColor(Color.RED);
                        wearparts_brushes_date.setTextColor(Color.RED);
                    }
                }

                if (response.sleeve != null)
                {
                    wearparts_shutoffsleeves_count.setText(String.format(getString(R.string.Infotab_Wearparts_Milkings), response.sleeve.count));
                    wearparts_shutoffsleeves_date.setText(response.sleeve.getChangeDate());

                    if (response.sleeve.attention)
                    {
                        wearparts_shutoffsleeves_count.setTextColor(Color.RED);
                        wearparts_shutoffsleeves_date.setTextColor(Color.RED);
                    }
                }

                if (response.cartridge != null)
                {
                    wearparts_milkpumpcardridge_count.setText(String.format(getString(R.string.Infotab_Wearparts_Milkings), response.cartridge.count));
                    wearparts_milkpumpcardridge_date.setText(response.cartridge.getChangeDate());

                    if (response.cartridge.attention)
                    {
                        wearparts_milkpumpcardridge_count.setTextColor(Color.RED);
                        wearparts_milkpumpcardridge_date.setTextColor(Color.RED);
                    }
                }
            }
        }
    }

    /**
     * Implemented by a host activity that handles taps on the failed-milkings row for a given
     * device; onAttach picks it up by a type check.
     */
    public interface OnFailedCowsClickListener {
        void onFailedCowsClick(Device device);
    }
}
