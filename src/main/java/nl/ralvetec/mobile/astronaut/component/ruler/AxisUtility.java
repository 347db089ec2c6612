/*
 * Draws a chart's x and y axis lines, plus tick marks on the y axis, onto a canvas, placed inside
 * a view by the margins held in an AxisData. AxisData bundles these settings with defaults.
 * drawAxis reads the view's current width and height, so it gives sensible positions only once the
 * view has been laid out.
 */
package nl.ralvetec.mobile.astronaut.component.ruler;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AxisUtility
{
	public static class AxisData
	{
		public int yAxisMin;
		public int yAxisMax;
		public int stepSize;
		public int scalaLineLength;

		public List<AxisElement> xAxisSet;
		public List<AxisElement> yAxisSet;
		public MarginSet margins;

		public Paint axisPaint;

		public static class AxisElement
		{
			public String elementName;
			public float elementValue;

			public AxisElement(String elementName, float elementValue)
			{
				this.elementName = elementName;
				this.elementValue = elementValue;
			}
		}

		public AxisData()
		{
			yAxisMin = 0;
			yAxisMax = 100;
			stepSize = 10;
			scalaLineLength = 5;

			xAxisSet = new ArrayList<AxisData.AxisElement>();
			yAxisSet = new ArrayList<AxisData.AxisElement>();

			margins = new MarginSet();
			axisPaint = new Paint();
			axisPaint.setColor(Color.BLACK);
		}
	}

	public static void drawAxis(Canvas c, AxisData axisData, View view)
	{
		int parentHeight = view.getHeight();
		int parentWidth = view.getWidth();

		int x_offset = axisData.margins.ruler_left_margin;
		int y_offset = parentHeight - axisData.margins.ruler_bottom_margin;
		int y_high_offset = axisData.margins.ruler_top_margin;
		int x_high_offset = parentWidth - axisData.margins.ruler_right_margin;

		// Ticks run from y_bottom, which sits graph_vertical_gap above the x axis, up to the top
		// margin.
		int y_bottom = y_offset - axisData.margins.graph_vertical_gap;

		// The span is split into one fewer step than there are y elements, and only the size of
		// yAxisSet is used. Math.max keeps an empty or one-element set from dividing by zero. The
		// division is integer: height 200, top margin 10, bottom margin 20 and gap 10 give a span
		// of 160, and four elements give a step of 53, not 53.3.
		int yStepSize = Math.round((y_bottom - y_high_offset) / Math.max(axisData.yAxisSet.size() -1, 1));

		int scalaX = x_offset - axisData.scalaLineLength;

		// Draw x axis
		c.drawLine(x_offset, y_offset, x_high_offset, y_offset, axisData.axisPaint);

		//Draw Y axis
		c.drawLine(x_offset, y_offset, x_offset, y_high_offset, axisData.axisPaint);

		//Draw Y axis scala lines; the last one sits at the top of the axis
		for(int i = 0 ; i < axisData.yAxisSet.size(); i++)
		{
			int currentY = y_bottom - (yStepSize * i);

			// Pinning the last tick to y_high_offset absorbs the truncated remainder. In the
			// example above, the fourth tick lands at 10 rather than at 170 - 159 = 11.
			if(axisData.yAxisSet.size()-1 == i )
			{
				c.drawLine(scalaX, y_high_offset, x_offset, y_high_offset, axisData.axisPaint);
			}
			else
			{
				c.drawLine(scalaX, currentY, x_offset, currentY, axisData.axisPaint);
			}
		}
	}

}
