/*
 * Builds one ViewPager page per help step, showing its title, description and, for picture steps,
 * a small image from the file server that opens full screen when tapped. instantiateItem inflates
 * a page the first time a position is requested, fills it from the step, attaches it to the
 * container and keeps it in mPages. Later requests for that position return the kept view and only
 * reload the picture. Bitmaps are shared between pages through mPictures, keyed by the refreshed
 * image URL.
 */
package nl.ralvetec.mobile.library.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eu.torvaza.http.ImageDownloader;

import java.util.HashMap;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.HelpFullScreenActivity;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.library.models.HelpModel;

public class HelpPagerAdapter extends PagerAdapter {
	Context mContext;
	List<HelpModel.StepModel> mSteps;
	/**
	 * Bitmap store keyed by the URL that HttpHelper.refreshUrl returns; it is checked before
	 * downloading and is handed to the downloader on a miss.
	 */
	HashMap<String, Bitmap> mPictures;
	/**
	 * Pages already built, by adapter position; entries are never removed, so each position is
	 * inflated at most once for the adapter's life.
	 */
	HashMap<Integer, View> mPages;

	ImageDownloader mImageDownloader;
	
	public HelpPagerAdapter(Context context, List<HelpModel.StepModel> steps) {
		this.mContext = context;
		this.mSteps = steps;
		mPictures = new HashMap<String, Bitmap>();
		mPages = new HashMap<Integer, View>();
		mImageDownloader = new ImageDownloader();
	}
	
	@Override
	public int getCount() {
		return mSteps.size();
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final HelpModel.StepModel step = mSteps.get(position);
		View page = null;
		
		// A kept page already has its title, description and visibility set, so only the image is
		// reloaded, and the view is returned without being added to the container again.
		if (mPages.containsKey(position)) {
			page = mPages.get(position);
			ViewHolder holder = (ViewHolder) page.getTag();
			String imageUrl = "";
			if (step.MediaType != null) {
				// 1 = picture, 2 = video
				if (step.MediaType.intValue() == 1) {
					if (!TextUtils.isEmpty(step.MediaUrl)) {
						try {
							// The image path is the logged-in user's FileServerURL plus "/small/"
							// plus the step's MediaUrl, e.g. a MediaUrl of "a.png" gives
							// FileServerURL + "/small/a.png"; any exception leaves imageUrl empty,
							// and the picture is then not loaded.
							HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/small/" + step.MediaUrl);
							imageUrl = helper.refreshUrl();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						if (!TextUtils.isEmpty(imageUrl)) {
							// A bitmap already in mPictures is shown at once; otherwise the
							// ImageDownloader is given the URL, the view and the shared map.
							if (mPictures.containsKey(imageUrl)) {
								holder.Picture.setImageBitmap(mPictures.get(imageUrl));
							} else {
								mImageDownloader.download(imageUrl, holder.Picture, mPictures);
							}
						}
					}
				} else if (step.MediaType.intValue() == 2) {
					if (!TextUtils.isEmpty(step.MediaUrl)) {
						
					}
				}
			} else {
				holder.MediaLayout.setVisibility(View.GONE);
			}
		} else {
			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the page is attached to the container by hand
			// below.
			page = inflater.inflate(R.layout.sop_preview_page_layout, null);	
			ViewHolder holder = new ViewHolder();
			
			holder.Title = (TextView) page.findViewById(R.id.TitleText);
			holder.MediaLayout = (LinearLayout) page.findViewById(R.id.linearLayout2);
			holder.Picture = (ImageView) page.findViewById(R.id.image1);
			holder.Video = (VideoView) page.findViewById(R.id.video1);
			holder.VideoControl = (RelativeLayout) page.findViewById(R.id.playerControl);
			holder.PlayPause = (Button) page.findViewById(R.id.playPauseButton);
			holder.FullScreen = (Button) page.findViewById(R.id.fullScreenButton);
			holder.Description = (TextView) page.findViewById(R.id.descriptionText);

			// The holder is kept as the view's tag so the reuse branch above can reach the child
			// views without looking them up again.
			page.setTag(holder);

			holder.Title.setText(step.Title);
			holder.Description.setText(step.Description);

			if (step.MediaType != null) {
				if (step.MediaType.intValue() == 1) {
					holder.Picture.setVisibility(View.VISIBLE);
					holder.Video.setVisibility(View.GONE);
					holder.VideoControl.setVisibility(View.GONE);
					
					String imageUrl = "";
					if (!TextUtils.isEmpty(step.MediaUrl)) {
						try {
							HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/small/" + step.MediaUrl);
							imageUrl = helper.refreshUrl();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						if (!TextUtils.isEmpty(imageUrl)) {
							if (mPictures.containsKey(imageUrl)) {
								holder.Picture.setImageBitmap(mPictures.get(imageUrl));
							} else {
								mImageDownloader.download(imageUrl, holder.Picture, mPictures);
							}
						}
						
						// The listener is set only when MediaUrl is not empty, and it passes the
						// raw MediaUrl, not the refreshed small-image URL, as the "fileName"
						// extra.
						holder.Picture.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(mContext, HelpFullScreenActivity.class);
								intent.putExtra("fileName", step.MediaUrl);
								mContext.startActivity(intent);
							}
						});
					}
				} else if (step.MediaType.intValue() == 2) {
					holder.Picture.setVisibility(View.GONE);
					holder.Video.setVisibility(View.VISIBLE);
					holder.VideoControl.setVisibility(View.VISIBLE);
					
					if (!TextUtils.isEmpty(step.MediaUrl)) {
						
					}
				}
			} else {
				// Steps with no media type hide the whole media area, leaving only title and
				// description.
				holder.MediaLayout.setVisibility(View.GONE);
			}

			((ViewPager) container).addView(page);
			mPages.put(position, page);
		}
		
		
		return page;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * Child views of one page, found once when the page is inflated.
	 */
	private static class ViewHolder {
		TextView Title;
		TextView Description;
		LinearLayout MediaLayout;
		ImageView Picture;
		RelativeLayout VideoControl;
		VideoView Video;
		Button PlayPause;
		Button FullScreen;
	}
}
