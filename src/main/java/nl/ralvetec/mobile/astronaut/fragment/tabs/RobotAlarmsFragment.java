/*
 * Lists the robot alarms for one device. An AsyncTask loads them from AlertData in the background,
 * keyed by the device's address, and the result replaces the adapter's contents. update() runs
 * when the view is created, on pull-to-refresh, and when update(Device) switches device; each run
 * shows the section progress bar until the task finishes. A text view is shown whenever the
 * adapter ends up empty.
 */
package nl.ralvetec.mobile.astronaut.fragment.tabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.torvaza.components.listview.CustomListViewComponent;
import eu.torvaza.components.listview.OnRefreshListener;
import eu.torvaza.log.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.adapter.RobotAlarmListAdapter;
import nl.ralvetec.mobile.astronaut.component.SectionHeaderView;
import nl.ralvetec.mobile.astronaut.data.AlertData;
import nl.ralvetec.mobile.astronaut.model.AlertModel;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;

public class RobotAlarmsFragment extends BaseFragmentV2{

    public static final String TAG = "TAG_ROBOT_ALARMS_FRAGMENT";

    Device mDevice;

    // ui
    CustomListViewComponent mListView;
    RobotAlarmListAdapter mAlarmListAdapter;

    ProgressBar mRobotAlarmProgress;
    TextView mEmpty;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Arguments.containsKey("DEVICE")) {
            mDevice = (Device)Arguments.getSerializable("DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.robot_alarms_fragment_tab_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SectionHeaderView robotalarms = (SectionHeaderView)view.findViewById(R.id.robotalarms_section_container);
        mRobotAlarmProgress = (ProgressBar) robotalarms.findViewById(R.id.section_progressbar);

        mListView = (CustomListViewComponent)view.findViewById(R.id.lv_robot_alarms);
        mEmpty = (TextView) view.findViewById(R.id.empty);

        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Date lastUpdateTime) {
                update();
            }
        });

        // The adapter starts with an empty list, which onPostExecute later clears and refills in
        // place.
        mAlarmListAdapter = new RobotAlarmListAdapter(getActivity(), mListView, new ArrayList<AlertModel>());
        mListView.setAdapter(mAlarmListAdapter);

        update();
    }

    public void update(Device device) {
        mDevice = device;

        update();
    }

    private void update() {
        if (mDevice == null) return;

        // Each call starts a new task, with the device's address as the task's single argument.
        new LoadMorePostAsyncTask().execute(mDevice.address);
    }

    /**
     * Shows the empty text only when count is zero or less.
     */
    void showEmpty(int count) {
        mEmpty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }
    public class LoadMorePostAsyncTask extends AsyncTask<Integer, Void, List<AlertModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mRobotAlarmProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AlertModel> doInBackground(Integer... addresses) {
            List<AlertModel> modelList = null;

            // Any exception is logged and yields null, which onPostExecute treats as no new data.
            try {
                modelList = new AlertData().getRobotAlertList(addresses[0]);
            }
            catch (Exception e) {
                LogHelper.e("DBG", e.getMessage());
            }

            return modelList;
        }

        @Override
        protected void onPostExecute(List<AlertModel> models) {
            super.onPostExecute(models);
            // Both the load-more and pull-to-refresh indicators are ended on every result,
            // including null.
            mListView.loadMoreComplete();

            mListView.refreshComplete(new Date());
            // A null result leaves the previous list on screen. Load more is offered only for a
            // batch of ten or more: 10 alarms shows it, 9 hides it.
            if (models != null) {
                if (models.size() < 10) {
                    mListView.showLoadMore(false);
                } else {
                    mListView.showLoadMore(true);
                }

                if (models.size() > 0) {
                    mAlarmListAdapter.getList().clear();
                    mAlarmListAdapter.getList().addAll(models);

                        mAlarmListAdapter.notifyDataSetChanged();

                } else {
                    mAlarmListAdapter.getList().clear();
                    mListView.showLoadMore(false);
                        mAlarmListAdapter.notifyDataSetChanged();
              }
              }
            // Posting with zero delay defers the redraw until the current message on this thread's
            // queue has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidate();

                }
            }, 0);

              // This uses the adapter count rather than the result size, so after a null result
              // the empty text reflects the list still shown.
              showEmpty(mAlarmListAdapter.getCount());

            mRobotAlarmProgress.setVisibility(View.GONE);
        }
    }

}
