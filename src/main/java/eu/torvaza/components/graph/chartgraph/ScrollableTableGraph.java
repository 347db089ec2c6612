/*
 * Shows a table graph as a column of row titles beside a TableGraphCells view, both taken from the
 * inflated table_graph_data_cells layout. setGraphData rebuilds the title column from the data's
 * rows and hands the same data to the cells view. setDemoGraphData fills both with generated
 * sample data. Both constructors run initialize, which sets up the views that these methods use.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import eu.torvaza.common.R;

import java.util.Random;

public class ScrollableTableGraph extends LinearLayout
{
	ViewHolder mViewHolder;
	LayoutInflater mInflater;
	Context mContext;
	
	ViewData mViewData;
	
	private static class ViewData
	{
	}
	
	private static class ViewHolder
	{
		View cellView;
		TableLayout rowTitleTable;
		TableGraphCells mTableGraphCells;
	}
	
	
	/**
	 * Inflates the layout with attachToRoot true, so the returned view is this LinearLayout itself
	 * and the lookups search its new children.
	 */
	private void initialize()
	{
		this.setOrientation(LinearLayout.HORIZONTAL);
		mViewHolder = new ViewHolder();
		mViewData = new ViewData();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewHolder.cellView = mInflater.inflate(R.layout.table_graph_data_cells, this, true);
		mViewHolder.rowTitleTable = (TableLayout) mViewHolder.cellView.findViewById(R.id.rowTitleTable);
		mViewHolder.mTableGraphCells = (TableGraphCells) mViewHolder.cellView.findViewById(R.id.cells);		
	}
	
	public ScrollableTableGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initialize();
	}
	
	public ScrollableTableGraph(Context context)
	{
		super(context);
		mContext = context;
		initialize();
	}
	
	/**
	 * The title takes the given height and wraps its text horizontally, and width is not applied.
	 * limited adds the framed background.
	 */
	private void addRowTitle(String title, int width, int height, boolean limited)
	{
		TextView tv = new TextView(mContext);

		tv.setText(title);
		// setTextSize with a bare float is measured in scaled pixels.
		tv.setTextSize(12);
		if (limited)
			tv.setBackgroundResource(R.drawable.frame_normal);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		tv.setLayoutParams(lp);
		mViewHolder.rowTitleTable.addView(tv);
	}
	
	
	/**
	 * The width argument becomes the line's thickness, applied as its layout height in pixels,
	 * while the line spans the full column.
	 */
	private void addRowDivider(int width, int color)
	{
		View line = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
		line.setLayoutParams(lp);
		line.setBackgroundColor(color);
		mViewHolder.rowTitleTable.addView(line);
	}
	
	public void setGraphData(TableGraphCells.TableGraphData graphData)
	{
		try
		{
			// Removes titles left from any earlier call so that rows are not listed twice.
			mViewHolder.rowTitleTable.removeAllViews();
		}
		catch (Exception ignore)
		{
		}
		
		for (TableGraphCells.TableGraphRow r : graphData.rows)
		{
			if (r.isEmpty)
			{
				// Titles take the data's cell height so that each title matches the height of its
				// row of cells.
				addRowTitle(r.rowTitle , graphData.getCellWidth(), graphData.getCellHeight(), false);
			}
			else
			{
				addRowTitle(r.rowTitle , graphData.getCellWidth(), graphData.getCellHeight(), false);
			}
		}
		
		mViewHolder.mTableGraphCells.setTableGraphData(graphData);
	}
	
	/**
	 * Builds 10 rows of 60 cells. Row 0 is a header of column numbers on light grey, and each
	 * other row holds random values 0 to 3, each mapped to one of four background colours. Row
	 * titles are added without clearing any already present, and every row but the header is
	 * framed.
	 */
	public void setDemoGraphData()
	{
		TableGraphCells.TableGraphData graphData = new TableGraphCells.TableGraphData();
		TableGraphCells.TableGraphRow row = new TableGraphCells.TableGraphRow();		
		
		Random rand = new Random();
		for (int i = 0; i < 10; i++)//rows
		{
			TableGraphCells.TableGraphRow r = new TableGraphCells.TableGraphRow();
			for (int p=0; p<60;p++)
			{
				int cellValue = rand.nextInt(4);
				TableGraphCells.TableGraphCell c = new TableGraphCells.TableGraphCell();
				if (i==0)//first row
				{
					c.cellValue = "" + p;
					c.bgColor=Color.LTGRAY;
				}
				else
				{
					c.cellValue = "" + (cellValue);
					if (cellValue ==0)
						c.bgColor = Color.rgb(51, 255, 255);
					else if (cellValue ==1)
						c.bgColor = Color.YELLOW;
					else if (cellValue ==2)
						c.bgColor = Color.GRAY;
					else if (cellValue ==3)
						c.bgColor = Color.GREEN;
				}
				r.rowElements.add(c);
			}
			graphData.rows.add(r);
			
			if (i==0)
			{
				addRowTitle("Titles  ", 50, 40, false);
			}
			else
			{
				addRowTitle(" Robot " + (i) + " ", 50, 40, true);
			}
		}
		
		mViewHolder.mTableGraphCells.setTableGraphData(graphData);
	}
}
