/*
 * Lists the cows a robot reported as failed, loading them from the service for the current device.
 * A load runs only once a device has been set through update(Device) and the list view exists. A
 * device set before the view is built is therefore loaded from onViewCreated, and pull-to-refresh
 * reloads the same device. Each response replaces the adapter's rows in place and toggles the
 * empty text.
 */
package nl.ralvetec.mobile.astronaut.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.listview.CustomListViewComponent;
import eu.torvaza.components.listview.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.adapter.CheckFailedCowsListAdapter;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.FailedCowModel;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;
import nl.ralvetec.mobile.library.models.ResponseListModel;

public class FailedCowsFragment extends BaseFragmentV2 {

    Device mDevice;

    // ui
    CustomListViewComponent mListView;
    CheckFailedCowsListAdapter mListAdapter;

    TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.failed_cows_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (CustomListViewComponent)view.findViewById(R.id.lv_failed_cows);
        mEmpty = (TextView) view.findViewById(R.id.empty);

        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Date lastUpdateTime) {
                update();
            }
        });

        // The adapter starts empty and keeps this list; update clears and refills it through
        // getList rather than making a new adapter.
        mListAdapter = new CheckFailedCowsListAdapter(getActivity(), mListView, new ArrayList<FailedCowModel>());
        mListView.setAdapter(mListAdapter);

        update();
    }

    public void update(Device device) {
        mDevice = device;

        update();
    }

    private void update() {
        // Skips the call until both are present; whichever of update(Device) and onViewCreated
        // comes second starts the load.
        if (mDevice == null || mListView == null) return;

        showProgress();
        // The device id is formatted into the url template.
        getDataQueue().getList(
                String.format(Urls.TAB_INFO_FAILED_COWS_URL, mDevice.id),
                new TypeToken<ResponseListModel<FailedCowModel>>(){}.getType(),
                new Response.Listener<List<FailedCowModel>>() {
                    @Override
                    public void onResponse(List<FailedCowModel> response) {
                        hideProgress();
                        mListView.refreshComplete(new Date());

                        // Clearing before adding makes the response replace the rows, and a null
                        // response leaves the list empty.
                        mListAdapter.getList().clear();
                        if (response != null) {
                            mListAdapter.getList().addAll(response);
                        }
                        mListAdapter.notifyDataSetChanged();

                        // The empty text shows whenever the adapter ends up with no rows.
                        mEmpty.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                        finishPerformanceLog(getString(R.string.FailedCowsActivity_Title));
                    }
                });
    }

}
