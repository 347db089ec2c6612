/*
 * Shows the help screen. Once the layout and views are set up, GetHelpTask loads a HelpModel off
 * the main thread. On success it puts the model's Name in the title bar and its Steps into a
 * ViewPager paged by a circle indicator. The boolean extra FIRST_RUN changes how the screen is
 * left: with it set, both Done and Back open the application's home activity class before closing.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import eu.torvaza.components.pageindicators.CirclePageIndicator;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.adapters.HelpPagerAdapter;
import nl.ralvetec.mobile.library.data.HelpData;
import nl.ralvetec.mobile.library.models.HelpModel;

//Help activity
public class HelpActivity extends BaseActivity
{
	protected Button mNavigationBarLeftButton;
	
	//ViewHolder
	ViewHolder mViewHolder;
	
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
		setContentView(R.layout.help_activity);
		
		//Initialize
		initializeNavigationBar();
		initializeViewHolder();
		
		//Get the help content
		new GetHelpTask().execute();
	}
	
	//When back button is pressed
	@Override
	public void onBackPressed()
	{
		// FIRST_RUN defaults to false when the extra is absent, so Back behaves as usual unless
		// the caller asked for first-run handling.
		boolean isFirstRunShowHelp = Extras.getBoolean("FIRST_RUN", false);
		if (isFirstRunShowHelp)
		{
			//Go to home
			Intent intent = new Intent(HelpActivity.this, T4CBaseApplication.getInstance().getHomeActivityClass());
			// Home is started first and this screen is closed afterwards, so help does not stay
			// under the home screen.
			startActivity(intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	//Navigation bar
	private void initializeNavigationBar()
	{
		Button doneButton = addLeftButtonToNavigationBar(R.string.Common_Done);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//When done is pressed on the first run help
				if (Extras.getBoolean("FIRST_RUN", false))
				{ 
					// Unlike Back, Done checks the flag inline and always finishes, whether or not
					// home was opened.
					Intent intent = new Intent(HelpActivity.this, T4CBaseApplication.getInstance().getHomeActivityClass());
					startActivity(intent);
				}
				finish();
			}			
		});
	}
	
	//ViewHolder
	private void initializeViewHolder()
	{
		// The holder is created only once; its view references are filled in again each time this
		// runs.
		if (mViewHolder == null)
		{
			mViewHolder = new ViewHolder();
		}
		mViewHolder.HelpPager = (ViewPager)findViewById(R.id.help_pager);
		mViewHolder.HelpPagerIndicator = (CirclePageIndicator)findViewById(R.id.help_pager_indicator);
	}
	
	//----------------- Callback method for the get help details data task ---------------------------------------------------------------
	public class GetHelpTask extends BaseAsyncTask<Void, Void, HelpModel> 
    {
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
	        // Progress is shown here and hidden at the start of onPostExecute, whether the load
	        // succeeded or failed.
	        showProgress();
        }
        
		@Override
		protected HelpModel doInBackground(Void... params)
		{
			HelpData helpData = new HelpData();
			HelpModel result = null;
			try
			{
				result = helpData.get();
			}
			catch (Exception e)
			{
				// The error is kept in the task's Exception field instead of being thrown, so
				// onPostExecute can decide whether to fill the screen; result stays null.
				Exception = e;
			}
			return result;
		}	
		
		@Override
        protected void onPostExecute (HelpModel result)
        {
			hideProgress();
			super.onPostExecute(result);
			
			// On failure nothing is bound, so the title and the pager stay empty.
			if (Exception == null)
        	{
				getNavigationBar().getTitle().setText(result.Name);
				
				HelpPagerAdapter adapter = new HelpPagerAdapter(HelpActivity.this, result.Steps);
				mViewHolder.HelpPager.setAdapter(adapter);
				// The indicator is bound to the pager only after the pager has its adapter.
				mViewHolder.HelpPagerIndicator.setViewPager(mViewHolder.HelpPager);
			}
        }
	}
	
	//ViewHolder
	private static class ViewHolder
	{
		ViewPager HelpPager; 
		CirclePageIndicator HelpPagerIndicator;
	}
}
