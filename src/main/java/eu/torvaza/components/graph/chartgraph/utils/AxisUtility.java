package eu.torvaza.components.graph.chartgraph.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AxisUtility {

	/**
	 * Same as the four-argument version, without the extra trailing x slot.
	 */
	public static void drawAxis(Canvas canvas, AxisData axisDataObject,
			View view) {
		drawAxis(canvas, axisDataObject, view, false);
	}

	/**
	 * Draws both axis lines, tick marks and labels. The first y label sits at the graph bottom;
	 * the last is pinned to the top margin.
	 */
	public static void drawAxis(Canvas canvas, AxisData axisDataObject,
			View view, boolean lastTickForChart) {

		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		int leftMargin = axisDataObject.margins.ruler_left_margin;
		int bottomMargin = axisDataObject.margins.ruler_bottom_margin;
		// Converted from a distance into an absolute y coordinate, e.g. height 500 with margin 40
		// gives 460.
		bottomMargin = viewHeight - bottomMargin;
		int rightMargin = axisDataObject.margins.ruler_right_margin;
		rightMargin = viewWidth - rightMargin;
		int upperMargin = axisDataObject.margins.ruler_top_margin;

		// the graph area is moved away from the rulers by the gaps
		int graphBottom = bottomMargin - axisDataObject.margins.graph_vertical_gap;
		int graphLeft = leftMargin + axisDataObject.margins.graph_horizontal_gap;
		int rulerYlength = graphBottom - upperMargin;
		int rulerXlength = rightMargin - graphLeft;

		int yAxisListLength = axisDataObject.yAxisSet.size();
		int xAxisListLength = axisDataObject.xAxisSet.size();
		// An extra empty slot keeps the last x label off the right edge of the ruler.
		if (lastTickForChart) {
			xAxisListLength = axisDataObject.xAxisSet.size() + 1;
		}

		// Math.max avoids dividing by zero with one or no labels. With a ruler of 300 and 4
		// labels, the step is 100.
		int yStepSize = Math.round(rulerYlength / Math.max(yAxisListLength - 1, 1));
		int xStepSize = Math.round(rulerXlength / Math.max(xAxisListLength - 1, 1));

		// y axis and x axis lines
		canvas.drawLine(leftMargin, bottomMargin, rightMargin, bottomMargin,
				axisDataObject.axisPaint);
		canvas.drawLine(leftMargin, bottomMargin, leftMargin, upperMargin,
				axisDataObject.axisPaint);

		// The second y axis sits 5 px inside the right margin and only appears when y2 labels
		// exist.
		if (axisDataObject.y2AxisSet.size() > 0) {
			int temRightMargin = rightMargin -5;
			canvas.drawLine(temRightMargin, bottomMargin, temRightMargin,
					upperMargin, axisDataObject.axisPaint);
		}

		// Right alignment makes the y labels end just left of the ruler.
		axisDataObject.axisTextPaint.setTextAlign(Paint.Align.RIGHT);

		for (int i = 0; i < axisDataObject.yAxisSet.size(); i++) {

			// Get the current element and separate them to variables to X and Y
			// for better understanding
			AxisData.AxisElement yAxisElement = axisDataObject.yAxisSet.get(i);
			AxisData.AxisElement y2AxisElement = null;
			// A non-empty y2AxisSet needs at least as many entries as yAxisSet, or get(i) throws.
			if (axisDataObject.y2AxisSet.size() > 0) {
				y2AxisElement = axisDataObject.y2AxisSet.get(i);
			}

			float yAxisTextSize = axisDataObject.axisTextPaint.getTextSize();

			// then we will draw axis text and y labels on the y axis. For that
			// we used the text paint one time and later we used it for y axis
			// if we need to change the paint we need to set the text paint to
			// the axis pain
			int startPointV = graphBottom - i * yStepSize;

			// if we are at the end of the list we need to draw the end
			// lines of two axis because they will be a little bit
			// longer...
			if (i == axisDataObject.yAxisSet.size() - 1) {
				canvas.drawLine(leftMargin, upperMargin, leftMargin - 10,
						upperMargin, axisDataObject.axisPaint);
				canvas.drawText(yAxisElement.elementName, leftMargin
						- (yAxisTextSize / 2f + 5), upperMargin,
						axisDataObject.axisTextPaint);

				if (y2AxisElement != null) {
					canvas.drawLine(rightMargin-5, upperMargin, rightMargin + 5,
							upperMargin, axisDataObject.axisPaint);
					canvas.drawText(y2AxisElement.elementName, rightMargin
							+ (yAxisTextSize / 2f + 30), upperMargin,
							axisDataObject.axisTextPaint);
				}
			} else {
				canvas.drawLine(leftMargin, startPointV, leftMargin - 10,
						startPointV, axisDataObject.axisPaint);
				canvas.drawText(yAxisElement.elementName, leftMargin
						- (yAxisTextSize / 2f + 5), startPointV,
						axisDataObject.axisTextPaint);
				if (y2AxisElement != null) {
					canvas.drawLine(rightMargin-5, startPointV, rightMargin + 5,
							startPointV, axisDataObject.axisPaint);
					canvas.drawText(y2AxisElement.elementName,
							rightMargin + (yAxisTextSize / 2f + 30),
							startPointV, axisDataObject.axisTextPaint);

				}
			}

		}

		axisDataObject.axisTextPaint.setTextAlign(Paint.Align.CENTER);

		// steper must be at least 1, or the loop never ends. Skipped labels still keep their slot
		// because positions use i.
		for (int i = 0; i < axisDataObject.xAxisSet.size(); i = i
				+ axisDataObject.steper) {

			// Get the current element and separate them to variables to X and Y
			// for better understanding
			AxisData.AxisElement xAxisElement = axisDataObject.xAxisSet.get(i);

			// then same as the y axis we are creating the x axis by drawing the
			// lines
			// on the x axis
			canvas.drawLine(graphLeft + i * xStepSize, bottomMargin,
					graphLeft + i * xStepSize, bottomMargin + 10,
					axisDataObject.axisPaint);
			// and also we are finding the center of the scala line and put the
			// label info there
			canvas.drawText(xAxisElement.elementName, graphLeft + i * xStepSize,
					bottomMargin + 20
							+ axisDataObject.axisTextPaint.getTextSize() / 2,
					axisDataObject.axisTextPaint);

		}

	}

	public static int dpToPx(Context context, int dp) {
        // Density comes from xdpi, so at 320 xdpi, 10 dp gives 20 px.
        float density = context.getResources().getDisplayMetrics().xdpi/160f;
        return Math.round(dp * density);
    }
	// if you want the use the x axis with the scala date type or int use that
	// object

	public static class AxisData {
		/*
		 * x and y axis min values you need to put this when you created the
		 * object
		 */
		public int steper = 1;
		public int yAxisMin = 0;
		public int yAxisMax = 100;
		public int stepSize = 10;
		public int yAxisMinY2 = 0;
		public int yAxisMaxY2 = 2000;
		public int stepSizeY2 = 200;
		public int scalaLineLength = 5;
		public Paint axisPaint;
		public Paint axisTextPaint;
		public List<AxisElement> xAxisSet = new ArrayList<AxisElement>();
		public List<AxisElement> yAxisSet = new ArrayList<AxisElement>();
		public List<AxisElement> y2AxisSet = new ArrayList<AxisElement>();
		public MarginSet margins = new MarginSet();

		public AxisData() {
			axisPaint = new Paint(Color.BLACK);
			axisPaint.setTextSize(16);

			axisTextPaint = new Paint(Color.BLACK);
			axisTextPaint.setTextSize(16);
		}

		/**
		 * Only one of elementValue or elementDateValue is set; the other keeps its default.
		 */
		public static class AxisElement {
			public String elementName;
			public float elementValue;
			public Date elementDateValue;

			public AxisElement(String elementName, float elementValue) {
				this.elementName = elementName;
				this.elementValue = elementValue;
			}

			public AxisElement(String elementName, Date dateValue) {
				this.elementName = elementName;
				this.elementDateValue = dateValue;
			}
		}
	}
}
