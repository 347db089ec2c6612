/*
 * Shows a fixed app catalogue page in a WebView, titled from the TITLE extra, with a Done button
 * that closes the screen; it implements the DontNeedAuthenticatedUser marker. MyWebViewClient
 * handles every link. Market links go to an app that can view them, with the web store page as a
 * fallback. All other links load in the same WebView.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;

//App store activity
public class LelyAppStoreActivity extends BaseActivity implements DontNeedAuthenticatedUser
{
	String mTitle = "";
	
	//------------------------- Initialization --------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onCreateEx(Bundle savedInstanceState)
	{
		//Set layout
		setContentView(R.layout.lely_app_store_activity);
		
		// mTitle is read here, before initialize() puts it in the title bar.
		mTitle = Extras.getString("TITLE");
		
		//Initialize
		initialize();
	}
	
	private void initialize()
	{
		//Title
		getNavigationBar().getTitle().setText(mTitle);
		
		Button doneButton = addRightButtonToNavigationBar(R.string.Common_Done);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}					
		});
		
		//Load web page in a WebView
		WebView webView = (WebView) findViewById(R.id.mainWebView);
	    webView.setWebViewClient(new MyWebViewClient());
	    WebSettings webSettings = webView.getSettings();
	    // Script, script-opened windows and multiple windows are all enabled for the loaded page.
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);
	    webView.loadUrl("https://www.appstore.example/mobileapps/apps.html");
	}
	
	private class MyWebViewClient extends WebViewClient
	{	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Market links open in the store app, or in the web store when no app handles them
			if (Uri.parse(url).getScheme().equals("market")) 
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// The WebView's context is cast to an Activity to start the intent; the view
					// comes from this activity's layout.
					Activity host = (Activity) view.getContext();
					host.startActivity(intent);
					return true;
				}
				catch (ActivityNotFoundException e)
				{
					Uri uri = Uri.parse(url);
					view.loadUrl("https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
					return true;
				}
			}
			// Non-market links load in this same WebView, and returning true tells the WebView the
			// load was handled here.
			view.loadUrl(url);
			return true;
        }
	}
}
