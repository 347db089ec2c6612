/*
 * Shows the robots of one barn as a list split into one section per device type, and on
 * pull-to-refresh reloads all barns from the service. The barn comes either from update(Barn) or
 * from the refresh. The refresh keeps the barn with the current barn's id and falls back to the
 * first one. In onAttach the host activity becomes the listener for device taps and for the
 * refreshed barn list, for each matching interface it implements.
 */
package nl.ralvetec.mobile.astronaut.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.listview.CustomListViewComponent;
import eu.torvaza.components.listview.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.adapter.SeparatedListArrayAdapter;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.model.Barn;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.DeviceType;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;
import nl.ralvetec.mobile.library.models.ResponseListModel;

public class RobotListFragment extends BaseFragmentV2 {

    /**
     * Given the whole barn list after each refresh that returned at least one barn.
     */
    public interface OnBarnRefreshListener {
        public abstract void onBarnRefresh(List<Barn> barns);
    }

    /**
     * Receives the robot the user taps; the adapter gets it on each rebuild.
     */
    public interface OnDeviceSelectListener {
        public abstract void onDeviceSelect(Device device);
    }

    Barn mBarn;

    private OnBarnRefreshListener mOnBarnRefreshListener;
    private OnDeviceSelectListener mOnDeviceSelectListener;

    // ui
    CustomListViewComponent mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.robot_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (CustomListViewComponent)view.findViewById(R.id.lv_robots);

        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Date lastUpdateTime) {
                refresh();
            }
        });

        update();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Either listener stays null when the activity lacks its interface, and a null select
        // listener is still handed to the adapter.
        if (activity instanceof OnBarnRefreshListener){
            mOnBarnRefreshListener = (OnBarnRefreshListener)activity;
        }

        if (activity instanceof OnDeviceSelectListener){
            mOnDeviceSelectListener = (OnDeviceSelectListener)activity;
        }
    }

    public void update(Barn barn) {
        mBarn = barn;

        update();
    }

    private void update() {
        // Nothing is built until a barn is set and the view exists; onViewCreated calls this, so a
        // barn set earlier is shown then.
        if (mBarn == null || mListView == null) return;

        // One group per device type, in the barn's order; a barn without device types gives an
        // adapter with no groups.
        List<List<Device>> groups = new ArrayList<List<Device>>();
        if (mBarn.deviceTypes != null) {
            for (DeviceType deviceType : mBarn.deviceTypes) {
                groups.add(deviceType.devices);
            }
        }

        // A new adapter replaces the old one on every update.
        mListView.setAdapter(new SeparatedListArrayAdapter(getActivity(), groups, mOnDeviceSelectListener));
    }

    private void refresh() {
        getDataQueue().getList(Urls.DEVICE_LIST_URL, new TypeToken<ResponseListModel<Barn>>() {
        }.getType(), new Response.Listener<List<Barn>>() {
            @Override
            public void onResponse(List<Barn> list) {
                mListView.refreshComplete(new Date());

                // An empty or null list only completes the refresh; the shown barn stays and no
                // listener is called.
                if (list != null && list.size() > 0) {
                    Barn barn = list.get(0);
                    for (Barn item : list) {
                        // With no current barn, or no id match, the first barn is kept; if ids
                        // repeat, the last match wins.
                        if (mBarn != null && item.id == mBarn.id) {
                            barn = item;
                        }
                    }
                    update(barn);

                    if (mOnBarnRefreshListener != null) {
                        mOnBarnRefreshListener.onBarnRefresh(list);
                    }
                }
            }
        });
    }

}
