/*
 * Draws one or more line series over a shared axis, where each data point owns a list of segment
 * readings that split its horizontal slot into equal sub-steps. Readings flagged for attention are
 * marked with framed squares. setAxisTextSize and setGraphData store the label size, axis data and
 * series, and setGraphData also builds the x-axis labels from the first series' dates. On each
 * draw the axis is drawn first, which copies the XML-configured margins into the axis data, and
 * only then the series, whose layout reads those copied margins. Series named "conductivitySCC"
 * are scaled against the secondary y range and all others against the primary one.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class MultiLineSegmentedAttentionChartGraph extends View
{
	/**
	 * Holds the state that setGraphData, setAxisTextSize and the XML attributes feed into drawing.
	 */
	private class ViewData
	{
		/**
		 * Reaches the axis text paint only inside setGraphData, so it must be set before the data
		 * is supplied.
		 */
		public int axisTextSize=16;
		MultiGraphList	graphList;
		AxisUtility.AxisData	axisData;
		MarginSet	margins = new MarginSet();
		List<Date> dateList;
		Paint blackPaint;
		public void setAxisTextSize(int axisTextSize)
		{
			this.axisTextSize = axisTextSize;
		}
		
		public ViewData()
		{
			blackPaint = new Paint();
			blackPaint.setColor(Color.BLACK);
		}
	}
	
	ViewData mViewData = new ViewData();

	Bitmap buffer;
	Paint bufferPaint;

	public MultiLineSegmentedAttentionChartGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Margins come from the shared ChartGraph styleable, and any attribute that is absent
		// falls back to the pixel default given here.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ChartGraph);
		try
		{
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
		}
		finally
		{
			a.recycle();
		}

		bufferPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Without both axis data and series there is nothing to lay out, so the view is only
		// cleared to white.
		if (mViewData.axisData==null || mViewData.graphList== null)
		{
			canvas.drawColor(Color.WHITE);
			return;
		}
		
		// Must run before drawChart, because drawChart reads axisData.margins and drawXYAxis is
		// what sets them.
		drawXYAxis(canvas);
		drawChart(canvas);
	}

	/**
	 * Lays out every segment reading in screen space, storing realX and realY on each GraphPoint,
	 * and draws the connecting lines and attention markers in one pass per series.
	 */
	private void drawChart(Canvas canvas)
	{
		if (mViewData.graphList==null || mViewData.axisData==null)
			return;
		
		int width = getWidth();
		int height = getHeight();
		int left_start = mViewData.axisData.margins.ruler_left_margin;
		int bottom_ofs = mViewData.axisData.margins.ruler_bottom_margin;
		int right_ofs = mViewData.axisData.margins.ruler_right_margin;
		int top_ofs = mViewData.axisData.margins.ruler_top_margin;

		// lowerBound is the pixel row for the y minimum and upperBound the row for the maximum,
		// and readings are clamped into this band. A 400 px view with bottom 40, top 10 and no gap
		// gives lowerBound 360 and a drawable height of 350.
		int lowerBound = (height - bottom_ofs) - mViewData.axisData.margins.graph_vertical_gap;
		int upperBound = top_ofs;
		int leftBound = left_start + mViewData.axisData.margins.graph_horizontal_gap;

		width -= right_ofs;
		height -= (bottom_ofs + top_ofs);
		height -= mViewData.axisData.margins.graph_vertical_gap;

		int graphs = mViewData.graphList.graphs.size();
		float chartHeight = mViewData.axisData.yAxisMax - mViewData.axisData.yAxisMin;
		// Pixels per y unit. With yAxisMin 0 and yAxisMax 100 over 350 px this is 3.5, so a
		// reading of 40 lands at 360 - 140 = 220.
		float scaleY = (float) height / chartHeight;
		float scaleY2 = (float) height / (mViewData.axisData.yAxisMaxY2 - mViewData.axisData.yAxisMinY2);
		if (graphs < 1)
			return;

		for (Graph graph : mViewData.graphList.graphs)
		{
			int pointCount = graph.pointList.size();
			float dataWidth = width - leftBound;
			// Each point gets an equal slot of the data width, so 460 px over 4 points gives 115
			// px slots starting at leftBound.
			float offset = dataWidth / (float) pointCount;			
			float realX = 0;

			graph.paint.setColor(Color.parseColor(graph.RGB));
			graph.paint.setAntiAlias(true);
			
			// Kept across points within a series so the line runs from one point's last segment to
			// the next point's first, and reset for each new series.
			GraphPoint previousPoint = null;
			for (int i = 0; i < pointCount; i++)
			{
				GraphPoint point = graph.pointList.get(i);
				float segmentOffset = offset;
				int segs = 0;
				// A point with no segment list keeps segs at 0, so it draws nothing and the line
				// continues from the last segment before it.
				if (point.segments!=null)
				{
					segs = point.segments.size(); 
					// Segments split the slot evenly. With a 115 px slot and 5 segments each
					// sub-step is 23 px, so segment 3 of point 2 sits at 2*115 + 40 + 69 = 339
					// when leftBound is 40.
					segmentOffset = offset / segs;
				}				
				realX = i * offset + leftBound;
				for (int ii=0; ii < segs; ii++)
				{					
					GraphPoint segPoint = point.segments.get(ii);
					if (segPoint!=null)
					{
						if (segPoint.yValue!=null)
						{
							segPoint.realX = realX + (ii*segmentOffset);
							// The reading is truncated with intValue and measured from the minimum
							// of whichever y range the series uses. A reading below that minimum
							// is pinned to the baseline.
							float lineHeight = (float)segPoint.yValue.intValue() - (graph.name.equals("conductivitySCC") ? mViewData.axisData.yAxisMinY2 : mViewData.axisData.yAxisMin);
							if (lineHeight < 0) { lineHeight = 0; }
							if (graph.name.equals("conductivitySCC"))
							{
								segPoint.realY = lowerBound - (lineHeight * scaleY2);
								if (segPoint.realY < upperBound)
									segPoint.realY = upperBound;
								else if (segPoint.realY > lowerBound)
									segPoint.realY = lowerBound;
							}
							else
							{
								segPoint.realY = lowerBound - (lineHeight * scaleY);
								if (segPoint.realY < upperBound)
									segPoint.realY = upperBound;
								else if (segPoint.realY > lowerBound)
									segPoint.realY = lowerBound;
							}
						}
					}
					
					// A line is drawn only between two consecutive readings that both have values,
					// so a null or valueless segment leaves a gap.
					if (previousPoint!=null && previousPoint.yValue!=null && segPoint!=null && segPoint.yValue!=null)
					{
						canvas.drawLine(previousPoint.realX, previousPoint.realY, segPoint.realX, segPoint.realY, graph.paint);						
					}					
					
					// The final segment of the series has no successor whose iteration would draw
					// its marker, so it is handled here.
					if (i==(pointCount-1) && ii==(segs-1))//draw the attention marker of the last element
					{
						if (segPoint!=null && segPoint.yValue!=null)//element has a reading
						{
							if (segPoint.attention)
							{
								// The marker is a square attentionStrokeSize wide centred on the
								// reading. It is drawn over a black square one pixel larger on
								// each side, which forms the frame.
								Rect attentionRect = new Rect((int)segPoint.realX- graph.attentionStrokeSize/2, (int)segPoint.realY- graph.attentionStrokeSize/2, (int)segPoint.realX+ graph.attentionStrokeSize/2, (int)segPoint.realY + graph.attentionStrokeSize/2);
								Rect attentionFrameRect = new Rect((int)segPoint.realX- graph.attentionStrokeSize/2-1, (int)segPoint.realY- graph.attentionStrokeSize/2-1, (int)segPoint.realX+ graph.attentionStrokeSize/2+1, (int)segPoint.realY + graph.attentionStrokeSize/2+1);
								canvas.drawRect(attentionFrameRect, mViewData.blackPaint);
								canvas.drawRect(attentionRect, graph.attentionPaint);
							}
						}
					}
					// The previous reading's marker is drawn after its outgoing line so that it
					// sits on top of that line.
					if (previousPoint!=null && previousPoint.yValue!=null && previousPoint.attention)//draw previous element if it needs attention
					{
						Rect attentionRect = new Rect((int)previousPoint.realX- graph.attentionStrokeSize/2, (int)previousPoint.realY- graph.attentionStrokeSize/2, (int)previousPoint.realX+ graph.attentionStrokeSize/2, (int)previousPoint.realY + graph.attentionStrokeSize/2);
						Rect attentionFrameRect = new Rect((int)previousPoint.realX- graph.attentionStrokeSize/2-1, (int)previousPoint.realY- graph.attentionStrokeSize/2-1, (int)previousPoint.realX+ graph.attentionStrokeSize/2+1, (int)previousPoint.realY + graph.attentionStrokeSize/2+1);
						canvas.drawRect(attentionFrameRect, mViewData.blackPaint);
						canvas.drawRect(attentionRect, graph.attentionPaint);
					}
					
					// This is stored even when null, so the next segment draws no line from it.
					previousPoint = segPoint;
				}				
			}
		}
	}
	
	private void drawXYAxis(Canvas canvas)
	{
		if (mViewData.axisData!=null)
		{
			// Gives the axis data the view's margin set so that AxisUtility and drawChart lay out
			// against the same margins.
			mViewData.axisData.margins = mViewData.margins;
			AxisUtility.drawAxis(canvas, mViewData.axisData, this, true);
		}
	}

	/**
	 * Stores both arguments even when one is null, which makes onDraw show a blank view. With both
	 * present, it rebuilds xAxisSet with one label per point of the first series, formatted by
	 * dateFormat.
	 */
	public void setGraphData(MultiGraphList graph_list, AxisUtility.AxisData axis_data, String dateFormat)
	{
		mViewData.axisData = axis_data;
		mViewData.graphList = graph_list;
		if (graph_list==null || axis_data==null)
			return;
		
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		mViewData.dateList = new ArrayList<Date>();

		Graph g = null;
		if (mViewData.graphList!=null && mViewData.graphList.graphs!=null && mViewData.graphList.graphs.size()>0)
			g = mViewData.graphList.graphs.get(0);
		if (g ==null)
			return;
		// axisTextSize is copied only here, so a later setAxisTextSize call takes effect at the
		// next setGraphData.
		mViewData.axisData.axisTextPaint.setTextSize(mViewData.axisTextSize);
		axis_data.xAxisSet.clear();
		for (GraphPoint p : g.pointList)
		{
			// Labels come only from the first series, and every series is placed by point index,
			// so other series line up with these dates only where they share its point order.
			AxisUtility.AxisData.AxisElement ae = new AxisUtility.AxisData.AxisElement("" + formatter.format(p.date), p.date);
			axis_data.xAxisSet.add(ae);
		}
	}
	
	public void setAxisTextSize(int axisTextSize)
	{
		if (	mViewData!=null)
			mViewData.setAxisTextSize(axisTextSize);		
	}
}
