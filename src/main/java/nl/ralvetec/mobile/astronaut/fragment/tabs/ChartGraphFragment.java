/*
 * Loads three charts for one device and shows them in a single scrolling screen: a multi-part
 * "robot times" chart, then a DMT line chart, then an MT line chart. The requests run in a chain,
 * because each response listener starts the next request only after it has drawn its own chart. A
 * shared base listener turns each GraphModel into axis ticks and a list of dated point series.
 * Each subclass then hands that data to its chart view, fills a small legend and hides its
 * progress bar. The fragment's device, user date format and requested scroll target are read by
 * all the listeners.
 */
package nl.ralvetec.mobile.astronaut.fragment.tabs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;

import eu.torvaza.components.graph.chartgraph.MultiLineChartGraph;
import eu.torvaza.components.graph.chartgraph.MultiPartChartGraph;
import eu.torvaza.components.graph.chartgraph.models.Graph;
import eu.torvaza.components.graph.chartgraph.models.GraphPoint;
import eu.torvaza.components.graph.chartgraph.models.MultiGraphList;
import eu.torvaza.components.graph.chartgraph.utils.AxisUtility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.component.SectionHeaderView;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.enums.GraphType;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.astronaut.model.GraphLineModel;
import nl.ralvetec.mobile.astronaut.model.GraphModel;
import nl.ralvetec.mobile.astronaut.model.GraphValueModel;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;
import nl.ralvetec.mobile.library.models.ResponseModel;

/**
 * Views are bound in onViewCreated and used by update and the listeners, so loading only works
 * once the view exists.
 */
public class ChartGraphFragment extends BaseFragmentV2 {

    /**
     * Debug
     */
    public static final String TAG = "TAG_CHART_GRAPH_FRAGMENT";



    /**
     * Set from the "DEVICE" argument or by update(Device); while it is null, update does nothing
     * and no request is made.
     */
    Device mDevice;

    MultiPartChartGraph mRobotTimesChart;
    MultiLineChartGraph mDMTLineChart;
    MultiLineChartGraph mMTLineChart;
    ProgressBar mRobotTimesProgress;
    ProgressBar mDMTLineProgress;
    ProgressBar mMTLineProgress;
    /**
     * The user's country date format minus its last five characters, passed unchanged to every
     * chart's setGraphData.
     */
    String mUserDateFormat;
    /**
     * Gson type for the response envelope, shared by all three requests; the anonymous TypeToken
     * subclass keeps the generic argument that erasure would otherwise drop.
     */
    Type mType = new TypeToken<ResponseModel<GraphModel>>() {
    }.getType();
    /**
     * -1 means no scroll target; otherwise it is compared with GraphType ids after the DMT and MT
     * charts are filled.
     */
    int mGraphType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an authenticated user this returns early, so mDevice and mUserDateFormat stay
        // null; the date format line below would otherwise dereference a null user.
        if (T4CBaseApplication.getInstance().getAuthenticatedUser() == null) {
            return;
        }

        if (Arguments.containsKey("DEVICE")) {
            mDevice = (Device) Arguments.getSerializable("DEVICE");
        }
        mUserDateFormat = T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateFormat;
        // Drops the last five characters, so a ten-character pattern keeps its first five; a
        // pattern shorter than five characters makes substring throw.
        mUserDateFormat = mUserDateFormat.substring(0, mUserDateFormat.length() - 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chart_graph_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each progress bar has the same id, section_progressbar, so it is looked up inside its
        // own SectionHeaderView container to get the right one.
        mRobotTimesChart = (MultiPartChartGraph) view.findViewById(R.id.chart_robot_times);
        mRobotTimesProgress = (ProgressBar) ((SectionHeaderView) view.findViewById(R.id.robottimes_container)).findViewById(R.id.section_progressbar);
        mDMTLineChart = (MultiLineChartGraph) view.findViewById(R.id.lineChart_dmt);
        mDMTLineProgress = (ProgressBar) ((SectionHeaderView) view.findViewById(R.id.dmt_container)).findViewById(R.id.section_progressbar);
        mMTLineChart = (MultiLineChartGraph) view.findViewById(R.id.lineChart_mt);
        mMTLineProgress = (ProgressBar) ((SectionHeaderView) view.findViewById(R.id.mt_container)).findViewById(R.id.section_progressbar);
        // Called only after all views are bound, because update shows the progress bars and passes
        // the chart views to the listeners.
        update();
    }

    /**
     * Public way to switch to another device and reload all three charts.
     */
    public void update(Device device) {
        mDevice = device;
        update();
    }

    /**
     * Starts only the robot-times request; the DMT and MT requests are chained from the listeners,
     * so loading runs in a fixed order.
     */
    private void update() {
        if (mDevice == null) {
            return;
        }

        mRobotTimesProgress.setVisibility(View.VISIBLE);
        getDataQueue().get(String.format(Urls.TAB_GRAPH_ROBOTTIME_GRAPH_URL, mDevice.id),
                mType,
                new RobotTimesGraphResponseListener(mRobotTimesChart));
        // All three spinners are shown at once, because the later charts are already waiting on
        // the chain; each listener hides only its own spinner.
        mDMTLineProgress.setVisibility(View.VISIBLE);
        mMTLineProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the target; the actual scroll happens in the DMT and MT listeners once their
     * data is drawn, so calling this before loading finishes still takes effect.
     */
    public void scrollTo(int type) {
        mGraphType = type;
    }

    /**
     * First link of the chain: it draws the multi-part chart, fills up to six legend entries and
     * then requests the DMT data.
     */
    class RobotTimesGraphResponseListener extends BaseChartGraphResponseListener {
        RobotTimesGraphResponseListener(View chartGraph) {
            super(chartGraph);
        }

        @Override
        public void onResponse(GraphModel model) {
            // Must run first, since it builds mGraphListContainer and mAxisData, which are used
            // below.
            super.onResponse(model);
            // Hidden even when the model is null, so the spinner never stays on after a response.
            mRobotTimesProgress.setVisibility(View.INVISIBLE);
            if (model != null) {
                MultiPartChartGraph chartGraph = (MultiPartChartGraph) mChartGraph;
                chartGraph.setGraphData(mGraphListContainer, mAxisData, mUserDateFormat);
                chartGraph.invalidate();

                // The legend is laid out as pairs of entries in three rows; a row is made visible
                // only when its first entry (index 0, 2 or 4) exists, and items beyond the sixth
                // get no entry.
                LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.chart_robot_times_helper);
                linearLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < model.items.size(); i++) {
                    if (i == 0) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_robot_times_helper1);
                        linearLayout.setVisibility(View.VISIBLE);
                        // Color.parseColor throws on an rgb string it cannot parse, which would
                        // stop this callback before the next request is made.
                        getView().findViewById(R.id.gColor1).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName1)).setText(model.items.get(i).name);
                    }
                    if (i == 1) {
                        getView().findViewById(R.id.gColor2).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName2)).setText(model.items.get(i).name);
                    }
                    if (i == 2) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_robot_times_helper2);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColor3).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName3)).setText(model.items.get(i).name);
                    }
                    if (i == 3) {
                        getView().findViewById(R.id.gColor4).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName4)).setText(model.items.get(i).name);
                    }
                    if (i == 4) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_robot_times_helper3);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColor5).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName5)).setText(model.items.get(i).name);
                    }
                    if (i == 5) {
                        getView().findViewById(R.id.gColor6).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gName6)).setText(model.items.get(i).name);
                    }
                }
            }
            // Issued whether or not the model was null; because it is only issued here, the DMT
            // chart loads only after the robot-times response has arrived.
            getDataQueue().get(String.format(Urls.TAB_GRAPH_DMT_GRAPH_URL, mDevice.id),
                    mType,
                    new DMTGraphResponseListener(mDMTLineChart));
        }
    }

    /**
     * Shared conversion step: turns a GraphModel into axis data and a list of graphs stored in
     * fields that subclasses read right after calling super.onResponse; for a null model those
     * fields stay null.
     */
    class BaseChartGraphResponseListener implements Response.Listener<GraphModel> {
        MultiGraphList mGraphListContainer;
        AxisUtility.AxisData mAxisData;
        View mChartGraph;

        BaseChartGraphResponseListener(View chartGraph) {
            mChartGraph = chartGraph;
        }

        @Override
        public void onResponse(GraphModel model) {
            if (model != null) {
                // The y axis takes min, max and range from the server, with range used as the
                // distance between ticks.
                mAxisData = new AxisUtility.AxisData();
                mAxisData.yAxisMin = model.min;
                mAxisData.yAxisMax = model.max;
                mAxisData.stepSize = model.range;
                mAxisData.steper = 5;
                int value = mAxisData.yAxisMin;
                int max = mAxisData.yAxisMax;
                int stepSize = mAxisData.stepSize;
                // Adds ticks from min while below max plus one step, so the top tick can pass max:
                // min 0, max 90, step 25 gives 0, 25, 50, 75, 100.
                while (value < (max + stepSize)) {
                    mAxisData.yAxisSet.add(new AxisUtility.AxisData.AxisElement(value + "", value));
                    value = value + stepSize;
                }
                mGraphListContainer = new MultiGraphList();
                // Each server line becomes one Graph with the same colour, name and one point per
                // value, in the order the server sent them.
                for (GraphLineModel graphLine : model.items) {
                    Graph graph = new Graph();
                    graph.setColor(graphLine.rgb);
                    graph.name = graphLine.name;
                    graph.pointList = new ArrayList<>();
                    for (GraphValueModel graphValue : graphLine.values) {
                        String dateString = graphValue.date;
                        // Server dates are read as "yyyy-MM-dd HH:mm:ss"; a new formatter is built
                        // for each value.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // If parsing fails, the exception is printed and the point keeps this
                        // default, the current time.
                        Date convertedDate = new Date();
                        try {
                            convertedDate = dateFormat.parse(dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GraphPoint point = new GraphPoint(convertedDate,
                                graphValue.value == null ? null : Integer.parseInt(graphValue.value));
                        graph.pointList.add(point);
                    }
                    mGraphListContainer.graphs.add(graph);
                }
            }
        }
    }

    /**
     * Second link: draws the DMT line chart, fills up to four legend entries in two rows, scrolls
     * if a target was set, and then requests the MT data.
     */
    class DMTGraphResponseListener extends BaseChartGraphResponseListener {
        DMTGraphResponseListener(View chartGraph) {
            super(chartGraph);
        }

        @Override
        public void onResponse(GraphModel model) {
            // Fills the shared axis and graph fields before they are used below.
            super.onResponse(model);
            mDMTLineProgress.setVisibility(View.INVISIBLE);
            if (model != null) {
                MultiLineChartGraph chartGraph = (MultiLineChartGraph) mChartGraph;
                chartGraph.setGraphData(mGraphListContainer, mAxisData, mUserDateFormat);
                chartGraph.invalidate();
                //Helper information
                LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dmt_helper);
                linearLayout.setVisibility(View.VISIBLE);
                // Rows chart_dmt_helper1 and chart_dmt_helper2 are shown on indices 0 and 2; only
                // the first four items get a legend entry.
                for (int i = 0; i < model.items.size(); i++) {
                    if (i == 0) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dmt_helper1);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColordmt1).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedmt1)).setText(model.items.get(i).name);
                    }
                    if (i == 1) {
                        getView().findViewById(R.id.gColordmt2).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedmt2)).setText(model.items.get(i).name);
                    }
                    if (i == 2) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dmt_helper2);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColordmt3).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedmt3)).setText(model.items.get(i).name);
                    }
                    if (i == 3) {
                        getView().findViewById(R.id.gColordmt4).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedmt4)).setText(model.items.get(i).name);
                    }
                }
                // Scrolls the ScrollView to the matching container's position as reported by
                // ViewHelper; the DMT target uses the DMT container and the NMT target uses the
                // nmt container, and any other value causes no scroll.
                if (mGraphType == GraphType.DMT.getId()) {
                    ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
                    final LinearLayout chartContainer = (LinearLayout) getView().findViewById(R.id.lineChart_dmt_container);
                    scrollView.scrollTo((int) ViewHelper.getX(chartContainer), (int) ViewHelper.getY(chartContainer));
                } else if (mGraphType == GraphType.NMT.getId()) {
                    ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
                    final LinearLayout chartContainer = (LinearLayout) getView().findViewById(R.id.lineChart_nmt_container);
                    scrollView.scrollTo((int) ViewHelper.getX(chartContainer), (int) ViewHelper.getY(chartContainer));
                }
            }

            // The last request in the chain, issued whether or not this model was null.
            getDataQueue().get(String.format(Urls.TAB_GRAPH_MT_GRAPH_URL, mDevice.id),
                    mType,
                    new MTGraphResponseListener(mMTLineChart));
        }
    }

    /**
     * Final link: draws the MT line chart and its four-entry legend, then repeats the scroll and
     * starts no further request.
     */
    class MTGraphResponseListener extends BaseChartGraphResponseListener {
        MTGraphResponseListener(View chartGraph) {
            super(chartGraph);
        }

        @Override
        public void onResponse(GraphModel model) {
            // Fills the shared axis and graph fields before they are used below.
            super.onResponse(model);
            mMTLineProgress.setVisibility(View.INVISIBLE);
            if (model != null) {
                MultiLineChartGraph chartGraph = (MultiLineChartGraph) mChartGraph;
                chartGraph.setGraphData(mGraphListContainer, mAxisData, mUserDateFormat);
                chartGraph.invalidate();
                // Uses the chart_dm_helper row and gColordm/gNamedm ids, which are separate from
                // the DMT legend's ids.
                LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dm_helper);
                linearLayout.setVisibility(View.VISIBLE);
                // Rows chart_dm_helper1 and chart_dm_helper2 are shown on indices 0 and 2; only
                // the first four items get a legend entry.
                for (int i = 0; i < model.items.size(); i++) {
                    if (i == 0) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dm_helper1);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColordm1).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedm1)).setText(model.items.get(i).name);
                    }
                    if (i == 1) {
                        getView().findViewById(R.id.gColordm2).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedm2)).setText(model.items.get(i).name);
                    }
                    if (i == 2) {
                        linearLayout = (LinearLayout) getView().findViewById(R.id.chart_dm_helper2);
                        linearLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.gColordm3).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedm3)).setText(model.items.get(i).name);
                    }
                    if (i == 3) {
                        getView().findViewById(R.id.gColordm4).setBackgroundColor(Color.parseColor(model.items.get(i).rgb));
                        ((TextView) getView().findViewById(R.id.gNamedm4)).setText(model.items.get(i).name);
                    }
                }
                // The same scroll as in the DMT listener runs again here, once the last chart has
                // its data, so the chosen container is scrolled to after this last chart is
                // filled.
                if (mGraphType == GraphType.DMT.getId()) {
                    ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
                    final LinearLayout chartContainer = (LinearLayout) getView().findViewById(R.id.lineChart_dmt_container);
                    scrollView.scrollTo((int) ViewHelper.getX(chartContainer), (int) ViewHelper.getY(chartContainer));
                } else if (mGraphType == GraphType.NMT.getId()) {
                    ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
                    final LinearLayout chartContainer = (LinearLayout) getView().findViewById(R.id.lineChart_nmt_container);
                    scrollView.scrollTo((int) ViewHelper.getX(chartContainer), (int) ViewHelper.getY(chartContainer));
                }
            }
        }
    }
}
