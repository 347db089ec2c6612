/*
 * Draws a bar chart with a line chart overlaid on it, plus labelled X and Y axes, in a custom
 * view. A caller hands the data and the y-axis range to setGraphData. On each draw, ViewData
 * recomputes the plot geometry from the current view size and from margins read out of XML
 * attributes. The axes and ticks are drawn first, then the bars, then the line. Every draw step
 * reads positions, step sizes, paints and the reused marker path from the one ViewData instance.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import eu.torvaza.common.R;
import eu.torvaza.components.graph.chartgraph.utils.MarginSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SingleBarGraphA extends View {

    private ViewData mViewData = new ViewData();

    public SingleBarGraphA(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Margins come from the ChartGraph styleable in pixels. The defaults reserve 40 px on the
        // left and at the bottom for the axis labels, and 10 px at the top.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChartGraph);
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
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawXYAxis runs calculateValues, so drawChart has to come after it to use geometry that
        // matches the current view size.
        drawXYAxis(canvas);

        drawChart(canvas);

        this.setDrawingCacheEnabled(true);
    }


    private void drawChart(Canvas canvas) {
        if (mViewData.graphData == null) {
            return;
        }
        // Each bar is a thick vertical line centred on its step's x position. Making the stroke 5
        // px narrower than the step leaves a 5 px gap between neighbouring bars; for example, a 30
        // px step gives 25 px bars.
        mViewData.graphData.barPaint.setStrokeWidth(mViewData.xAxisEachStepSize - 5);

        //Draw Bars
        for (int pos = 0; pos < mViewData.graphData.graphPoints.size(); pos++) {

            float startX = mViewData.dataStartX + pos * mViewData.xAxisEachStepSize;
            // The bar height in pixels is the value times the pixels per data unit. With 2.5 px
            // per unit, a barPoint of 40 gives 100 px, so with dataStartY at 260 the bar rises to
            // y 160.
            float endY = mViewData.graphData.graphPoints.get(pos).barPoint * mViewData.yAxisEachStepSize;
            // The bar starts 2 px above dataStartY so its base sits just above the x-axis line.
            // barPoint is unboxed here, so every point needs a non-null bar value.
            canvas.drawLine(startX, mViewData.dataStartY - 2,
                    startX, mViewData.dataStartY - endY, mViewData.graphData.barPaint);

        }


        //Draw lines.
        mViewData.graphData.linePaint.setStrokeWidth(3);
        // The path object is reused across frames, so reset clears the shapes left from the
        // previous draw.
        mViewData.trianglePath.reset();
        // lastX and lastY hold the screen position of the previous line point.
        float lastX = 0, lastY = 0;
        for (int pos = 0; pos < mViewData.graphData.graphPoints.size(); pos++) {

            if (mViewData.graphData.graphPoints.get(pos).linePoint != null) {
                float startX = mViewData.dataStartX + pos * mViewData.xAxisEachStepSize;
                float endY = mViewData.graphData.graphPoints.get(pos).linePoint * mViewData.yAxisEachStepSize;
                // The first point only records its position. From the second point on, a segment
                // is drawn from the previous point, and a triangle is drawn at that previous point
                // with its apex 8 px above it and its 16 px wide base 8 px below.
                if (pos > 0) {
                    canvas.drawLine(lastX, lastY, startX, mViewData.dataStartY - endY, mViewData.graphData.linePaint);

                    mViewData.trianglePath.moveTo(lastX, lastY + 8);
                    mViewData.trianglePath.lineTo(lastX - 8, lastY + 8);
                    mViewData.trianglePath.lineTo(lastX, lastY - 8);
                    mViewData.trianglePath.lineTo(lastX + 8, lastY + 8);
                    mViewData.trianglePath.close();
                    canvas.drawPath(mViewData.trianglePath, mViewData.graphData.linePaint);
                }
                lastX = startX;
                lastY = mViewData.dataStartY - endY;
            } else {
                // The line ends here: mark the last drawn point with a triangle.
                mViewData.trianglePath.moveTo(lastX, lastY + 8);
                mViewData.trianglePath.lineTo(lastX - 8, lastY + 8);
                mViewData.trianglePath.lineTo(lastX, lastY - 8);
                mViewData.trianglePath.lineTo(lastX + 8, lastY + 8);
                mViewData.trianglePath.close();
                canvas.drawPath(mViewData.trianglePath, mViewData.graphData.linePaint);
                // The first null linePoint ends the line: later points are never drawn. If no null
                // appears, the last point gets no triangle.
                break;
            }
        }
    }


    private void drawXYAxis(Canvas canvas) {
        if (mViewData.graphData == null) {
            return;
        }

        // Recomputing here makes the geometry follow the view's current width and height;
        // setGraphData may have run before layout, when both were 0.
        mViewData.calculateValues();
        //Draw main axis
        canvas.drawLine(mViewData.originX, mViewData.originY, mViewData.xAxisEnd, mViewData.originY, mViewData.axisLinePaint); //X-Axis
        canvas.drawLine(mViewData.originX, mViewData.originY, mViewData.originX, mViewData.yAxisEnd, mViewData.axisLinePaint); // Y-Axis

        //Draw Y-Axis
        float startX = mViewData.originX - 1;
        float endX = mViewData.originX - mViewData.yAxisSmallLineWidth;
        // The loop runs visible step count + 1 times, from the origin to the top inclusive. With 5
        // steps of 50 px and dataStartY 260, ticks fall at 260, 210, and so on up to 10.
        for (int yAxis = 0; yAxis < mViewData.yAxisVisibleStepCount + 1; yAxis++) {

            float startY = mViewData.dataStartY - mViewData.yAxisVisibleStepSize * yAxis;
            if (mViewData.showHorizontalGridLines) {
                // With grid lines on, the line runs from the right end of the x axis to the outer
                // end of the tick. Otherwise only the 12 px tick left of the axis is drawn.
                canvas.drawLine(mViewData.xAxisEnd, startY, endX, startY, mViewData.gridLinePaint);
            } else {
                canvas.drawLine(startX, startY, endX, startY, mViewData.axisLinePaint);
            }

            String yAxisValue = mViewData.yAxisStepSize * yAxis + "";
            if (yAxis != 0) {
                // The baseline is shifted so the label sits beside its tick. The label at 0 stays
                // on its line, middle labels move down half a text height, and the top label moves
                // down the text size less 5 px so it does not rise above the top tick.
                startY += (yAxis == mViewData.yAxisVisibleStepCount) ? mViewData.yAxisTextPaint.getTextSize() - 5 : mViewData.yAxisTextPaint.getTextSize() / 2;
            }
            canvas.drawText(yAxisValue, endX - 5, startY, mViewData.yAxisTextPaint);
        }

        //Draw X-Axis
        float startY = mViewData.originY + 1;
        float endY = mViewData.originY + mViewData.yAxisSmallLineWidth;
        // xStepper sets how many points lie between labels. The loop goes one index past the last
        // point, where the label is empty and skipped.
        for (int xAxis = 0; xAxis < mViewData.xAxisTotalStepCount + 1; xAxis += mViewData.xStepper) {
            startX = mViewData.dataStartX + mViewData.xAxisEachStepSize * xAxis;
            String tempXAxisValue = xAxis < mViewData.xAxisTotalStepCount ? mViewData.graphData.graphPoints.get(xAxis).xAxisValue + "" : "";
            // A point with an empty label gets neither a tick nor text.
            if (tempXAxisValue == null || tempXAxisValue.isEmpty()) {
                continue;
            }
            canvas.drawLine(startX, startY, startX, endY, mViewData.axisLinePaint);
            int yGap = 15;
            // The label is centred on the tick by xAxisTextPaint, with its baseline 15 px below
            // the tick's end.
            canvas.drawText(tempXAxisValue, startX, endY + yGap, mViewData.xAxisTextPaint);
        }


    }

    /**
     * The y range and step are in data units. A null dateFormat keeps any earlier formatter. If
     * max equals min, or the step is 0, the float divisions in calculateValues give infinite or
     * NaN sizes instead of throwing.
     */
    public void setGraphData(GraphData graphData, String dateFormat, int yAxisMaxValue, int yAxisMinValue, int yAxisStepValue) {
        mViewData.graphData = graphData;
        mViewData.yAxisMax = yAxisMaxValue;
        mViewData.yAxisMin = yAxisMinValue;
        mViewData.yAxisStepSize = yAxisStepValue;
        if (dateFormat != null) {
            mViewData.formatter = new SimpleDateFormat(dateFormat);
        }
        mViewData.calculateValues();
    }


    /**
     * The flag is only read in the next onDraw; nothing is redrawn here.
     */
    public void showhorizontalGridLines(boolean b) {
        mViewData.showHorizontalGridLines = b;
    }

    /**
     * Holds layout numbers in pixels. Screen y grows downward, so originY is the bottom of the
     * plot and yAxisEnd is its top.
     */
    private class ViewData {

        public View parent;

        public int originX, originY;
        public int xAxisEnd, yAxisEnd;

        public int dataStartX, dataStartY, dataEndX, dataEndY, totalDataHeight, totalDataWidth;
        /**
         * xAxisEachStepSize is the pixels per data point, and yAxisEachStepSize is the pixels per
         * data unit.
         */
        public float xAxisTotalStepCount, xAxisEachStepSize;
        public float yAxisTotalStepCount, yAxisEachStepSize;


        public int width;
        public int height;

        public int yAxisMax;
        public int yAxisMin;
        public int yAxisStepSize;
        /**
         * yAxisVisibleStepSize is the pixel distance between labelled y ticks, which are
         * yAxisStepSize data units apart.
         */
        public float yAxisVisibleStepSize;
        public float yAxisVisibleStepCount;

        public boolean showHorizontalGridLines = true;

        /**
         * The tick length is used on both axes.
         */
        public int yAxisSmallLineWidth = 12;
        public int xStepper = 1;

        MarginSet margins = new MarginSet();
        GraphData graphData;
        SimpleDateFormat formatter;
        Paint axisLinePaint = new Paint();
        Paint yAxisTextPaint = new Paint();
        Paint xAxisTextPaint = new Paint();
        Paint gridLinePaint = new Paint();
        Path trianglePath;

        public ViewData() {
            axisLinePaint.setStrokeWidth(2);
            axisLinePaint.setColor(Color.parseColor("#444444"));
            axisLinePaint.setAntiAlias(true);

            gridLinePaint.setStrokeWidth(1);
            gridLinePaint.setColor(Color.parseColor("#444444"));
            gridLinePaint.setAntiAlias(true);

            yAxisTextPaint.setStrokeWidth(2);
            yAxisTextPaint.setColor(Color.parseColor("#444444"));
            yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
            yAxisTextPaint.setAntiAlias(true);

            xAxisTextPaint.setStrokeWidth(2);
            xAxisTextPaint.setColor(Color.parseColor("#444444"));
            xAxisTextPaint.setTextAlign(Paint.Align.CENTER);
            xAxisTextPaint.setAntiAlias(true);

            trianglePath = new Path();
        }

        /**
         * The view size can be 0 before layout; onDraw calls this again.
         */
        public void calculateValues() {
            //If there is no data
            if (graphData == null) {
                return;
            }

            this.parent = SingleBarGraphA.this;
            width = parent.getWidth();
            height = parent.getHeight();

            originX = margins.ruler_left_margin;
            originY = height - margins.ruler_bottom_margin;
            xAxisEnd = width - margins.ruler_right_margin;
            yAxisEnd = margins.ruler_top_margin;


            dataStartY = originY - margins.graph_vertical_gap;
            dataStartX = originX + margins.graph_horizontal_gap;

            totalDataHeight = dataStartY - yAxisEnd;
            totalDataWidth = xAxisEnd - dataStartX;
            dataEndY = yAxisEnd;
            dataEndX = xAxisEnd;

            if (graphData.graphPoints != null) {
                xAxisTotalStepCount = graphData.graphPoints.size();
                // Example: a width of 400 with a left margin of 40 and no right margin or gap
                // gives 360 px; 12 points then give a 30 px step.
                xAxisEachStepSize = totalDataWidth / xAxisTotalStepCount;
            } else {
                xAxisTotalStepCount = 0;
                xAxisEachStepSize = 0;
            }

            yAxisTotalStepCount = yAxisMax - yAxisMin;
            yAxisVisibleStepCount = yAxisTotalStepCount / yAxisStepSize;
            // Example: a height of 300 with a bottom margin of 40 and a top margin of 10 gives 250
            // px. A range of 0 to 100 with a step of 20 gives 5 visible steps of 50 px each, and
            // 2.5 px per unit.
            yAxisVisibleStepSize = totalDataHeight / yAxisVisibleStepCount;

            yAxisEachStepSize = totalDataHeight / yAxisTotalStepCount;
        }

    }

    /**
     * drawChart overwrites the stroke widths of both paints on every draw: the bar paint gets the
     * step width minus 5, and the line paint gets 3.
     */
    public static class GraphData {
        public Paint linePaint;
        public Paint barPaint;
        public List<GraphPoint> graphPoints;

        public GraphData() {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            linePaint.setColor(Color.GREEN);
            barPaint.setColor(Color.RED);
            graphPoints = new ArrayList<>();
        }

        /**
         * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
         */
        public GraphData(String lineColor, String barColor) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor(lineColor));
            linePaint.setAntiAlias(true);
            barPaint = new Paint();
            barPaint.setColor(Color.parseColor(barColor));
            barPaint.setAntiAlias(true);
            graphPoints = new ArrayList<>();
        }
    }

    /**
     * xAxisValue is the label under the point. A null linePoint ends the line, while barPoint is
     * read for every point.
     */
    public static class GraphPoint {

        public String xAxisValue;
        public Float linePoint;
        public Float barPoint;
        public Float realLinePoint;
        public Float realBarPoint;
    }
}
