/*
 * Shows one full-size picture whose file name arrives in the fileName extra, and closes when the
 * picture is tapped. LoadPicture builds a URL under the authenticated user's file server and lets
 * HttpHelper refresh it. It then either shows a bitmap already held in mPictures or hands the URL,
 * the image view and that map to an ImageDownloader.
 */
package nl.ralvetec.mobile.library.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import eu.torvaza.http.ImageDownloader;

import java.util.HashMap;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.http.HttpHelper;

//Help Full Screen activity
public class HelpFullScreenActivity extends BaseActivity
{
	//ViewHolder
	ViewHolder mViewHolder;
			
	//Image downloader
	ImageDownloader mImageDownloader;
	/**
	 * Bitmaps keyed by the refreshed URL; the same map is passed to the downloader.
	 */
	HashMap<String, Bitmap> mPictures;
	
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
		setContentView(R.layout.help_full_screen_activity);
		    		
		//Initialize
        initializeViewHolder();
        mImageDownloader = new ImageDownloader();
        mPictures = new HashMap<String, Bitmap>();
        
		LoadPicture(Extras.getString("fileName"));
	}
	
	//Load the full size picture from the file server, or from the cache
	private void LoadPicture(String fileName)
	{
		String url = "";
		try
		{
			// For example, a FileServerURL of S and the file name a.jpg give S/full/a.jpg before
			// refreshing.
			HttpHelper httpHelper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/full/" + fileName);
			url = httpHelper.refreshUrl();
		}
		catch (Exception e)
		{
			// Any failure, including a missing authenticated user, only logs the trace; url stays
			// empty and the branch below shows nothing.
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(url))
		{
			if (mPictures.containsKey(url))
			{
				mViewHolder.Picture.setImageBitmap(mPictures.get(url));
			}
			else
			{
				mImageDownloader.download(url, mViewHolder.Picture, mPictures);
			}
		}
	}
	
	//ViewHolder
	private void initializeViewHolder()
	{
		if (mViewHolder == null)
		{
			mViewHolder = new ViewHolder();
		}
		
		mViewHolder.Picture = (ImageView)findViewById(R.id.FullScreenImageVideoActivityImageView); 
		// Tapping anywhere on the picture closes the screen.
		mViewHolder.Picture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	//ViewHolder
	private static class ViewHolder
	{
		ImageView Picture;		
	}
}
