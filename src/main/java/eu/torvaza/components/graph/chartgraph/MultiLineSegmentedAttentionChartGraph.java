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
	private class ViewData
	{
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
		
		if (mViewData.axisData==null || mViewData.graphList== null)
		{
			canvas.drawColor(Color.WHITE);
			return;
		}
		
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
		int upperBound = top_ofs;
		int leftBound = left_start + mViewData.axisData.margins.graph_horizontal_gap;

		width -= right_ofs;
		height -= (bottom_ofs + top_ofs);
		height -= mViewData.axisData.margins.graph_vertical_gap;

		int graphs = mViewData.graphList.graphs.size();
		float chartHeight = mViewData.axisData.yAxisMax - mViewData.axisData.yAxisMin;
		float scaleY = (float) height / chartHeight;
		float scaleY2 = (float) height / (mViewData.axisData.yAxisMaxY2 - mViewData.axisData.yAxisMinY2);
		if (graphs < 1)
			return;

		for (Graph graph : mViewData.graphList.graphs)
		{
			int pointec = graph.pointList.size();
			float fulll = width - leftBound;
			float offset = fulll / (float) pointec;			
			float realX = 0;

			graph.paint.setColor(Color.parseColor(graph.RGB));
			graph.paint.setAntiAlias(true);
			
			GraphPoint p_p = null;
			for (int i = 0; i < pointec; i++)
			{
				GraphPoint point = graph.pointList.get(i);
				float offset2 = offset;
				int segs = 0;
				if (point.segments!=null)
				{
					segs = point.segments.size(); 
					offset2 = offset / segs;
				}				
				realX = i * offset + leftBound;
				for (int ii=0; ii < segs; ii++)
				{					
					GraphPoint segPoint = point.segments.get(ii);
					if (segPoint!=null)
					{
						if (segPoint.yValue!=null)
						{
							segPoint.realX = realX + (ii*offset2);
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
					
					if (p_p!=null && p_p.yValue!=null && segPoint!=null && segPoint.yValue!=null)
					{
						canvas.drawLine(p_p.realX, p_p.realY, segPoint.realX, segPoint.realY, graph.paint);						
					}					
					
					if (i==(pointec-1) && ii==(segs-1))//draw the attention marker of the last element
					{
						if (segPoint!=null && segPoint.yValue!=null)//element has a reading
						{
							if (segPoint.attention)
							{
								Rect a_r = new Rect((int)segPoint.realX- graph.attentionStrokeSize/2, (int)segPoint.realY- graph.attentionStrokeSize/2, (int)segPoint.realX+ graph.attentionStrokeSize/2, (int)segPoint.realY + graph.attentionStrokeSize/2);
								Rect a_r_ = new Rect((int)segPoint.realX- graph.attentionStrokeSize/2-1, (int)segPoint.realY- graph.attentionStrokeSize/2-1, (int)segPoint.realX+ graph.attentionStrokeSize/2+1, (int)segPoint.realY + graph.attentionStrokeSize/2+1);
								canvas.drawRect(a_r_, mViewData.blackPaint);
								canvas.drawRect(a_r, graph.attentionPaint);
							}
						}
					}
					if (p_p!=null && p_p.yValue!=null && p_p.attention)//draw previous element if it needs attention
					{
						Rect a_r = new Rect((int)p_p.realX- graph.attentionStrokeSize/2, (int)p_p.realY- graph.attentionStrokeSize/2, (int)p_p.realX+ graph.attentionStrokeSize/2, (int)p_p.realY + graph.attentionStrokeSize/2);
						Rect a_r_ = new Rect((int)p_p.realX- graph.attentionStrokeSize/2-1, (int)p_p.realY- graph.attentionStrokeSize/2-1, (int)p_p.realX+ graph.attentionStrokeSize/2+1, (int)p_p.realY + graph.attentionStrokeSize/2+1);
						canvas.drawRect(a_r_, mViewData.blackPaint);
						canvas.drawRect(a_r, graph.attentionPaint);
					}
					
					p_p = segPoint;
				}				
			}
		}
	}
	
	private void drawXYAxis(Canvas canvas)
	{
		if (mViewData.axisData!=null)
		{
			mViewData.axisData.margins = mViewData.margins;
			AxisUtility.drawAxis(canvas, mViewData.axisData, this, true);
		}
	}

	public void setGraphData(MultiGraphList graph_list, AxisUtility.AxisData axis_data, String dateFormat)
	{
		mViewData.axisData = axis_data;
		mViewData.graphList = graph_list;
		if (graph_list==null || axis_data==null)
			return;
		
		SimpleDateFormat format1 = new SimpleDateFormat(dateFormat);
		mViewData.dateList = new ArrayList<Date>();

		Graph g = null;
		if (mViewData.graphList!=null && mViewData.graphList.graphs!=null && mViewData.graphList.graphs.size()>0)
			g = mViewData.graphList.graphs.get(0);
		if (g ==null)
			return;
		mViewData.axisData.axisTextPaint.setTextSize(mViewData.axisTextSize);
		axis_data.xAxisSet.clear();
		for (GraphPoint p : g.pointList)
		{
			AxisUtility.AxisData.AxisElement ae = new AxisUtility.AxisData.AxisElement("" + format1.format(p.date), p.date);
			axis_data.xAxisSet.add(ae);
		}
	}
	
	public void setAxisTextSize(int axisTextSize)
	{
		if (	mViewData!=null)
			mViewData.setAxisTextSize(axisTextSize);		
	}
}
