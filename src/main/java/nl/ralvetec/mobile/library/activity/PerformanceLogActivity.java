/*
 * Shows recorded timings as a table. Each entry in PerformanceLogData.PerformanceLogs gets one row
 * with the page name and page time. That row holds a nested table with one row per HTTP request,
 * giving request, server processing and deserialize times. The table is rebuilt from scratch in
 * every onResume, and after Clear, which first empties the shared log data.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.data.PerformanceLogData;
import nl.ralvetec.mobile.library.models.HttpRequestPerformanceLogModel;
import nl.ralvetec.mobile.library.models.PerformanceLogModel;

//Performance Log activity
public class PerformanceLogActivity extends BaseActivity
{
	//ViewHolder
	ViewHolder mViewHolder;
	/**
	 * Set in onCreateEx, so getLogRow and getHttpLogRow must not run before it.
	 */
	private LayoutInflater mInflater;
	
	//------------------------- Initialization --------------------------------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onCreateEx(Bundle savedInstanceState)
	{
		//Set layout
		setContentView(R.layout.performance_log_activity);
		
		//Inflater for dynamic views
		mInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				
		//Initialize
		initializeNavigationBar();
		initializeViewHolder();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up entries logged while this screen was in the
		// background.
		loadData();
	}
	
	private void loadData()
	{
		// Emptying the table first keeps rows from piling up across reloads.
		mViewHolder.DataTable.removeAllViews();
		
		// The header is added first so it stays at the top of the table.
		addHeader();
		for (PerformanceLogModel pLog : PerformanceLogData.PerformanceLogs.values())
		{
			TableRow row = getLogRow(mViewHolder.DataTable);
			
			//Page
			TextView txtPage = (TextView)row.findViewById(R.id.page);
			txtPage.setText(pLog.Name);
			
			//Page time
			TextView txtPageTime = (TextView)row.findViewById(R.id.page_time);
			// Each time is end minus start as stored; for example, StartTime 1000 and EndTime 1250
			// show "250".
			txtPageTime.setText(String.valueOf(pLog.EndTime - pLog.StartTime));
			
			TableLayout tableReq = (TableLayout)row.findViewById(R.id.http_requests);
			if (pLog.HttpPerformances.size() > 0)
			{
				for (HttpRequestPerformanceLogModel hLog : pLog.HttpPerformances)
				{
					// Request rows go into this page row's nested table, not into the main table.
					TableRow rowHttp = getHttpLogRow(tableReq);

					//Request time
					TextView txtRequestTime = (TextView)rowHttp.findViewById(R.id.request_time);
					txtRequestTime.setText(String.valueOf(hLog.RequestEndTime - hLog.RequestStartTime));
					
					//Server process
					TextView txtServerProcessTime = (TextView)rowHttp.findViewById(R.id.server_process_time);
					// Same subtraction: a ServerProcessStartTime of 40 and a ServerProcessEndTime
					// of 65 show "25".
					txtServerProcessTime.setText(String.valueOf(hLog.ServerProcessEndTime - hLog.ServerProcessStartTime));
					
					//Data Deserialize
					TextView txtDeserializeTime = (TextView)rowHttp.findViewById(R.id.data_deserialize_time);
					txtDeserializeTime.setText(String.valueOf(hLog.DataDeserializeEndTime - hLog.DataDeserializeStartTime));
					
					tableReq.addView(rowHttp);
				}
			}
			else
			{
				//Default row
				TableRow rowHttp = getHttpLogRow(tableReq);
				
				//Request time
				TextView txtRequestTime = (TextView)rowHttp.findViewById(R.id.request_time);
				// A page with no requests still gets one nested row, filled with single spaces
				// instead of times.
				txtRequestTime.setText(" ");
				
				//Server process
				TextView txtServerProcessTime = (TextView)rowHttp.findViewById(R.id.server_process_time);
				txtServerProcessTime.setText(" ");
				
				//Data Deserialize
				TextView txtDeserializeTime = (TextView)rowHttp.findViewById(R.id.data_deserialize_time);
				txtDeserializeTime.setText(" ");
				
				tableReq.addView(rowHttp);
			}
			// The page row is added to the main table only after its nested rows are filled.
			mViewHolder.DataTable.addView(row);
		}			
	}
	
	//Add header
	private void addHeader()
	{
		//Header row
		mViewHolder.rowHeader = getLogRow(mViewHolder.DataTable);
		
		//Page
		TextView txtPage = (TextView)mViewHolder.rowHeader.findViewById(R.id.page);
		// The header uses the same row layouts as the data, so its labels sit in the same columns
		// as the values below.
		txtPage.setText("Page");
		txtPage.setTypeface(null, Typeface.BOLD);
		
		//Page Time
		TextView txtPageTime = (TextView)mViewHolder.rowHeader.findViewById(R.id.page_time);
		// PT labels the page time column; RT, SPT and DDT below label the request, server
		// processing and deserialize columns.
		txtPageTime.setText("PT");
		txtPageTime.setTypeface(null, Typeface.BOLD);
		
		TableLayout tableReq = (TableLayout)mViewHolder.rowHeader.findViewById(R.id.http_requests);
		TableRow row = getHttpLogRow(tableReq);
		//Request time
		TextView txtRequestTime = (TextView)row.findViewById(R.id.request_time);
		txtRequestTime.setText("RT");
		txtRequestTime.setTypeface(null, Typeface.BOLD);
		
		//Server process
		TextView txtServerProcessTime = (TextView)row.findViewById(R.id.server_process_time);
		txtServerProcessTime.setText("SPT");
		txtServerProcessTime.setTypeface(null, Typeface.BOLD);
		
		//Data Deserialize
		TextView txtDeserializeTime = (TextView)row.findViewById(R.id.data_deserialize_time);
		txtDeserializeTime.setText("DDT");
		txtDeserializeTime.setTypeface(null, Typeface.BOLD);
		
		tableReq.addView(row);
		
		// rowHeader is replaced by this newly inflated row on every reload.
		mViewHolder.DataTable.addView(mViewHolder.rowHeader);
	}
	
	//Log row
	private TableRow getLogRow(TableLayout table)
	{
		// Inflating with the table as parent but without attaching gives the row the table's
		// layout parameters; callers add the row with addView themselves.
		return (TableRow) mInflater.inflate(R.layout.performance_log_row_item, table, false);
	}
	
	//Http Log row
	private TableRow getHttpLogRow(TableLayout table)
	{
		return (TableRow) mInflater.inflate(R.layout.performance_log_http_row_item, table, false);
	}
	
	//Navigation bar
	private void initializeNavigationBar()
	{
		getNavigationBar().getTitle().setText("Performance Log");
		
		//Left button (Close)
		Button closeButton = addLeftButtonToNavigationBar(R.string.Common_Close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		//Right button (Clear)
		Button clearButton = addRightButtonToNavigationBar(R.string.Common_Clear);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The shared log is emptied first, so the reload that follows shows only the
				// header.
				PerformanceLogData.clear();
				loadData();
			}
		});
		
	}
	
	//ViewHolder
	private void initializeViewHolder()
	{
		if (mViewHolder == null)
		{
			mViewHolder = new ViewHolder();
		}
		mViewHolder.DataTable = (TableLayout)findViewById(R.id.data_table); 
		mViewHolder.rowHeader= (TableRow)findViewById(R.id.rowHeader);
	}
	
	//ViewHolder
	private static class ViewHolder
	{
		//Main
		TableLayout DataTable;
		TableRow rowHeader;
	}
}
