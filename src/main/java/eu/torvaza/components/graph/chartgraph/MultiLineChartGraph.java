/*
 * Draws several line graphs over axes drawn by AxisUtility, joining neighbouring points of each
 * graph with a 5 px line in that graph's colour. The constructor reads the margins from ChartGraph
 * layout attributes. setGraphData stores the graphs and axis data, requests a redraw and adds one
 * x-axis label per point of the first graph. onDraw draws the axes first because that step copies
 * the view's margins into the axis data, which the line drawing then reads.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import eu.torvaza.common.R;
import eu.torvaza.components.graph.chartgraph.models.Graph;
import eu.torvaza.components.graph.chartgraph.models.GraphPoint;
import eu.torvaza.components.graph.chartgraph.models.MultiGraphList;
import eu.torvaza.components.graph.chartgraph.utils.AxisUtility;
import eu.torvaza.components.graph.chartgraph.utils.MarginSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiLineChartGraph extends View {
    ViewData mViewData = new ViewData();

    public MultiLineChartGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All margins are in pixels. Without attributes the plot keeps 40 px free at the bottom
        // and left and 10 px at the top, with no gaps.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartGraph);
        try {
            mViewData.margins.graph_vertical_gap = a.getDimensionPixelSize(R.styleable.ChartGraph_graph_vertical_gap, 0);
            mViewData.margins.graph_horizontal_gap = a.getDimensionPixelSize(R.styleable.ChartGraph_graph_horizontal_gap, 0);
            mViewData.margins.ruler_bottom_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_ruler_bottom_margin, 40);
            mViewData.margins.ruler_left_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_ruler_left_margin, 40);
            mViewData.margins.ruler_right_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_ruler_right_margin, 0);
            mViewData.margins.ruler_top_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_ruler_top_margin, 10);
            mViewData.margins.x_label_bottom_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_x_label_bottom_margin, 0);
            mViewData.margins.x_label_top_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_x_label_top_margin, 10);
            mViewData.margins.y_label_left_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_y_label_left_margin, 10);
            mViewData.margins.y_label_right_margin = a.getDimensionPixelSize(R.styleable.ChartGraph_y_label_right_margin, 10);
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawXYAxis(canvas);
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        // Nothing is drawn until setGraphData has supplied both objects.
        if (mViewData.graphList == null || mViewData.axisData == null)
            return;

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        int y_axis_x = mViewData.axisData.margins.ruler_left_margin;
        int y_axis_y = viewHeight - mViewData.axisData.margins.ruler_bottom_margin;
        int x_axis_x = viewWidth - mViewData.axisData.margins.ruler_right_margin;
        int x_axis_y = mViewData.axisData.margins.ruler_top_margin;

        // The origin is the lower-left corner of the plotting area, moved inside the ruler by the
        // two gaps. max_y_value works out to the top margin, the highest pixel a point may reach.
        int axis_origin_x = y_axis_x + mViewData.axisData.margins.graph_horizontal_gap;
        int axis_origin_y = y_axis_y - mViewData.axisData.margins.graph_vertical_gap;
        int axis_width = x_axis_x - axis_origin_x;
        int axis_height = axis_origin_y - x_axis_y;
        int max_y_value = axis_origin_y - axis_height;

        int numGraphs = mViewData.graphList.graphs.size();
        // Pixels per y unit. For example, height 500 with bottom margin 40, gap 0 and top margin
        // 10 leaves 450 px, and a range of 0..90 gives 5 px per unit.
        float y_scale = (float) axis_height / (float) (mViewData.axisData.yAxisMax - mViewData.axisData.yAxisMin);
        if (numGraphs < 1)
            return;
        // for each graph in graphList
        for (Graph graph : mViewData.graphList.graphs) {
            int numPoints = graph.pointList.size();
            // Points are spread evenly from the origin to the right edge, so 400 px and 5 points
            // gives a 100 px step. The divisor is kept at least 1, so a single point stays at the
            // origin.
            float x_scale = (float) axis_width / (float) Math.max(numPoints - 1, 1);

            // draw the points
            // draw lines between two neighbor points
            // for each point in a graph
            graph.paint.setColor(Color.parseColor(graph.RGB));
            graph.paint.setAntiAlias(true);
            graph.paint.setStrokeWidth(5);
            for (int i = 0; i < numPoints; i++) {
                GraphPoint gp = graph.pointList.get(i);
                // previous graph point
                GraphPoint lGp = null;
                if (i > 0)
                    lGp = graph.pointList.get(i - 1);
                // A point with a null yValue keeps its earlier screen position, which is not used,
                // because no line touches it.
                if (gp.yValue != null) {
                    gp.realX = axis_origin_x + x_scale * i;
                    float value_y = gp.yValue - mViewData.axisData.yAxisMin; // minus
                                                                             // the
                                                                             // base
                                                                             // from
                                                                             // Y
                                                                             // value
                    if (value_y < 0)
                        value_y = 0;
                    // Values below yAxisMin sit on the x axis, and the result is clamped between
                    // the top of the plot and the origin. With the numbers above, 30 maps to 460 -
                    // 30*5 = 310.
                    gp.realY = axis_origin_y - value_y * y_scale;
                    if (gp.realY < max_y_value)
                        gp.realY = max_y_value;
                    else if (gp.realY > axis_origin_y)
                        gp.realY = axis_origin_y;
                }
                // A segment is drawn only when both ends have a value, so a null point splits the
                // graph into separate pieces.
                if (lGp != null && lGp.yValue != null && gp.yValue != null)
                    canvas.drawLine(lGp.realX, lGp.realY, gp.realX, gp.realY, graph.paint);

            }
        } // for each graph
    }

    private void drawXYAxis(Canvas canvas) {
        if (mViewData.axisData == null)
            return;
        // The view's margins replace whatever margins the AxisData carried, so the axes and the
        // lines share one layout.
        mViewData.axisData.margins = mViewData.margins;
        AxisUtility.drawAxis(canvas, mViewData.axisData, this);
    }

    public void setGraphData(MultiGraphList graphList, AxisUtility.AxisData axisData, String dateFormat) {
        mViewData.axisData = axisData;
        mViewData.graphList = graphList;
        // When called on the UI thread, invalidate only schedules a redraw, so the labels added
        // below are already in xAxisSet when onDraw runs.
        invalidate();
        // SimpleDateFormat throws IllegalArgumentException for an invalid pattern, even when no
        // graph is given.
        SimpleDateFormat dformat = new SimpleDateFormat(dateFormat);
        mViewData.dateList = new ArrayList<Date>();
        Graph mainGraph = null;
        if (mViewData.graphList != null && mViewData.graphList.graphs != null && mViewData.graphList.graphs.size() > 0) {
            mainGraph = mViewData.graphList.graphs.get(0);
        }
        // TODO: if there is more then 1 graphs, have some code to
        // make sure that their dates match...
        if (mainGraph == null)
            return;
        // One label per point of the first graph is appended to xAxisSet, in point order, without
        // clearing what it already holds. The other graphs' dates are not read.
        for (GraphPoint point : mainGraph.pointList) {
            AxisUtility.AxisData.AxisElement element = new AxisUtility.AxisData.AxisElement("" + dformat.format(point.date),
                    point.date);
            axisData.xAxisSet.add(element);
        }
    }

    private class ViewData {
        MultiGraphList graphList;
        AxisUtility.AxisData axisData;
        List<Date> dateList;
        MarginSet margins = new MarginSet();

        public ViewData() {

        }
    }
}
