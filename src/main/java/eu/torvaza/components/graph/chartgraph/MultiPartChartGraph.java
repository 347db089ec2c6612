/*
 * Draws a stacked area chart whose series bands stack downward from the top of the plot area, each
 * band as tall as its series' values. The last series is painted first as a rectangle over the
 * whole plot area. Each earlier series then paints from the following series' boundary down to the
 * baseline, so every fill covers the lower part of the one before and leaves a visible band.
 * Screen positions go into each GraphPoint's lowerBoundX and lowerBoundY, and each series'
 * boundary is computed from the next one's. onDraw draws the axis before the areas, because the
 * axis draw sets the margins the areas read.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import eu.torvaza.common.R;
import eu.torvaza.components.graph.chartgraph.models.Graph;
import eu.torvaza.components.graph.chartgraph.models.GraphPoint;
import eu.torvaza.components.graph.chartgraph.models.MultiGraphList;
import eu.torvaza.components.graph.chartgraph.utils.AxisUtility;
import eu.torvaza.components.graph.chartgraph.utils.MarginSet;

import java.text.SimpleDateFormat;

public class MultiPartChartGraph extends View
{
	private class ViewData
	{
		MultiGraphList	graphList;
		AxisUtility.AxisData	axisData;
		MarginSet	margins = new MarginSet();
		
		public ViewData()
		{
		}
	}
	
	private ViewData mViewData = new ViewData();
	
	public MultiPartChartGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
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

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		drawXYAxis(canvas);
		drawChart(canvas);
	}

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

		int lowerBound = (height - bottom_ofs) - mViewData.axisData.margins.graph_vertical_gap;
		int leftBound = left_start + mViewData.axisData.margins.graph_horizontal_gap;

		width -= right_ofs;
		height -= (bottom_ofs + top_ofs);
		height -= mViewData.axisData.margins.graph_vertical_gap;
		// This works out to ruler_top_margin. A 400 px view with bottom 40, top 10 and no gap
		// gives lowerBound 360, height 350 and top_start 10.
		int top_start = lowerBound - height;
	
		int graphs = mViewData.graphList.graphs.size();
		float chartHeight = mViewData.axisData.yAxisMax - mViewData.axisData.yAxisMin;
		float scaleY = (float) height / (chartHeight);		
		float maxX = 0;
		float minX = leftBound;
		
		int startGraph = graphs-1;
		if (startGraph<0)
			return;
		{
		Graph graph = mViewData.graphList.graphs.get(startGraph);
		int pointCount = graph.pointList.size();
		
		float dataWidth = width - leftBound;
		// Points are spread so the first sits at leftBound and the last at the right edge.
		// Math.max keeps a single point from dividing by zero.
		float offset = dataWidth / (float) Math.max(pointCount-1, 1);
		
		int pointSetSize = graph.pointList.size();
		
		for (int i = 0; i < pointSetSize; i++)
		{
			GraphPoint point = graph.pointList.get(i);
			
			// The last series' boundary is measured down from the top, with null readings counting
			// as 0. At scaleY 3.5 a value of 20 puts the boundary at 10 + 70 = 80.
			point.lowerBoundY = ((float)(point.yValue == null ? 0 : point.yValue.intValue()) * scaleY) + top_start;	
			point.lowerBoundX = i * offset + leftBound;			
			// Ends as the x of the last point, which is the right edge of every filled area.
			maxX = point.lowerBoundX;
		}
		
		// Fills the whole plot area. Earlier series paint over its lower part, leaving only the
		// band above this series' boundary visible.
		Path p = new Path();
		p.moveTo(minX, lowerBound);
		p.lineTo(minX, top_start);
		p.lineTo(maxX, top_start);
		p.lineTo(maxX, lowerBound);
		p.lineTo(minX, lowerBound);
		
		graph.paint.setColor(Color.parseColor(graph.RGB));
		canvas.drawPath(p, graph.paint);
		}
		// each lower graph is stacked on top of the bounds of the graph after it
		for (int i=startGraph-1; i > -1; i--)
		{
		Path path = new Path();
		Graph graph = mViewData.graphList.graphs.get(i);		
		Graph nextGraph = mViewData.graphList.graphs.get(i+1);
		
		// Each series starts from the next series' boundary and adds its own height below it. A
		// value of 30 at scaleY 3.5 under a boundary at 80 gives 185.
		float lastGrY = nextGraph.pointList.get(0).lowerBoundY;
		float lastGrX = nextGraph.pointList.get(0).lowerBoundX;
		
		graph.pointList.get(0).lowerBoundY = lastGrY + ((float)(graph.pointList.get(0).yValue == null ? 0 : graph.pointList.get(0).yValue.intValue()) * scaleY);
		graph.pointList.get(0).lowerBoundX = lastGrX;
		
		path.moveTo(lastGrX, lastGrY);
		// Indices run over nextGraph's points, so this series needs at least as many points as the
		// one after it. Its x positions are copied from nextGraph.
		for (int ii=1; ii < nextGraph.pointList.size(); ii++)
		{
			lastGrY = nextGraph.pointList.get(ii).lowerBoundY;
			lastGrX = nextGraph.pointList.get(ii).lowerBoundX;
			
			graph.pointList.get(ii).lowerBoundY = lastGrY + ((float) (graph.pointList.get(ii).yValue == null ? 0 : graph.pointList.get(ii).yValue.intValue()) * scaleY);
			graph.pointList.get(ii).lowerBoundX = lastGrX;
			path.lineTo(lastGrX, lastGrY);
		}
		// Closing along the baseline makes the fill cover everything below the next series'
		// boundary. The following iteration then paints over part of it, from a boundary lower
		// still.
		path.lineTo(maxX, lowerBound);
		path.lineTo(minX, lowerBound);
		path.lineTo(nextGraph.pointList.get(0).lowerBoundX, nextGraph.pointList.get(0).lowerBoundY);
		graph.paint.setColor(Color.parseColor(graph.RGB));
		graph.paint.setAntiAlias(true);
		canvas.drawPath(path, graph.paint);
		}
	}
		
	
	private void drawXYAxis(Canvas canvas)
	{
		// Sets axisData.margins from the view's margins, which drawChart then reads, so this runs
		// first in onDraw.
		if (mViewData.axisData!=null)
		{
			mViewData.axisData.margins = mViewData.margins;
			AxisUtility.drawAxis(canvas, mViewData.axisData, this);
		}
	}

	/**
	 * Labels are appended to xAxisSet without clearing it first, one per point of the first series
	 * and formatted by dateFormat.
	 */
	public void setGraphData(MultiGraphList graph_list, AxisUtility.AxisData axis_data, String dateFormat)
	{
		mViewData.axisData = axis_data;
		mViewData.graphList = graph_list;
		
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		Graph g = null;
		if (mViewData.graphList!=null && mViewData.graphList.graphs!=null && mViewData.graphList.graphs.size()>0)
			g = mViewData.graphList.graphs.get(0);
		if (g ==null)
			return;	
		for (GraphPoint p : g.pointList)
		{
			AxisUtility.AxisData.AxisElement ae = new AxisUtility.AxisData.AxisElement("" + formatter.format(p.date), p.date);
			axis_data.xAxisSet.add(ae);
		}
	}
}
