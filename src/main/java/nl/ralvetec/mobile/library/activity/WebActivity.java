/*
 * Shows the page named by the URL extra in a WebView, titled by the TITLE extra, with a Done
 * button that closes the screen; it implements the DontNeedAuthenticatedUser marker.
 */
package nl.ralvetec.mobile.library.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;

//Web Activity
public class WebActivity extends BaseActivity implements DontNeedAuthenticatedUser
{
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
		setContentView(R.layout.web_activity);
		
		//Initialize
		initialize();
	}
	
	private void initialize()
	{
		String title = "";
		// A missing TITLE or URL extra leaves an empty string rather than null.
		if (Extras.containsKey("TITLE"))
		{
			title = Extras.getString("TITLE");
		}
		String url = "";
		if (Extras.containsKey("URL"))
		{
			url = Extras.getString("URL");
		}
		
		//Title
		getNavigationBar().getTitle().setText(title);
		
		Button doneButton = addLeftButtonToNavigationBar(R.string.Common_Done);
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
	    // Unlike the app store screen, no WebViewClient is set here, so link handling is left to
	    // the WebView's defaults.
	    WebSettings webSettings = webView.getSettings();
	    // Script and script-opened windows are enabled for whatever page the caller passes in.
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);
	    webView.loadUrl(url);
	}
}
