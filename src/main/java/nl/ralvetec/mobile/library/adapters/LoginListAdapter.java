/*
 * Shows the logins saved on this device as a list with name, role and photo, and lets the user log
 * in with a tap or remove an entry. Tapping a row logs in at once when a password is stored for
 * that login name, and otherwise opens the login screen with the name passed along. Each row has a
 * selector that toggles a delete button with a rotate and a horizontal scale animation. Pressing
 * delete drops the entry locally, asks LoginData to remove it on a background thread and returns
 * to the login screen. The hosting context must be a BaseLoginListActivity, since several handlers
 * cast mContext to it.
 */
package nl.ralvetec.mobile.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.adapters.BaseListViewAdapter;
import eu.torvaza.http.ImageDownloader;

import java.util.HashMap;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseLoginActivity;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.constants.Keys;
import nl.ralvetec.mobile.library.data.CommonPreferences;
import nl.ralvetec.mobile.library.data.ImageCache;
import nl.ralvetec.mobile.library.data.LoginData;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.library.models.LoginListModel;
import nl.ralvetec.mobile.library.models.LoginModel;

public class LoginListAdapter extends BaseListViewAdapter<LoginListModel> implements AdapterView.OnItemClickListener {
	/**
	 * Applied to every row view each time getView runs, so a change shows on rows only as they are
	 * next bound.
	 */
	public boolean enabled = true;
	private ImageDownloader mImageDownloader = new ImageDownloader();
	/**
	 * Profile bitmaps keyed by the refreshed image URL, shared by all rows and handed to the
	 * downloader on a miss.
	 */
	HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();

	public LoginListAdapter(Context context, ListView listView, List<LoginListModel> list) {
		super(context, listView, list);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		View itemView = view;
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.login_list_item, null);

			holder = new ViewHolder();
			holder.UserName = (TextView) itemView.findViewById(R.id.name);
			holder.RoleName = (TextView) itemView.findViewById(R.id.role_name);
			holder.Photo = (ImageView) itemView.findViewById(R.id.photo);
			holder.Item = (RelativeLayout) itemView.findViewById(R.id.item);
			holder.DeleteSelector = (ImageView) itemView.findViewById(R.id.delete_selector);
			holder.Delete = (Button) itemView.findViewById(R.id.delete);
			holder.SelectIcon = (ImageView) itemView.findViewById(R.id.select_icon);

			// Kept under Keys.TAG_HOLDER rather than the plain tag, and read back with the same
			// key when a row view is recycled.
			itemView.setTag(Keys.TAG_HOLDER, holder);
		} else {
			holder = (ViewHolder) itemView.getTag(Keys.TAG_HOLDER);
		}

		itemView.setEnabled(enabled);

		final LoginListModel loginListModel = getItem(position);

		// Listeners are set again on every bind because a recycled row view may now show a
		// different model.
		holder.Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row leaves the local list before the background removal runs; the thread's
				// outcome is not reported back, and a failure is only printed.
				mList.remove(loginListModel);
				notifyDataSetChanged();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							new LoginData().removeUserFromList(DeviceData.getDeviceId(), loginListModel.UserId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// The switch to the login screen happens right after the thread starts and does
				// not wait for it.
				Intent intent = new Intent(mContext, BaseLoginActivity.class);
				((BaseLoginListActivity) mContext).startActivity(intent);
				((BaseLoginListActivity) mContext).finish();
			}
		});

		// Final copy so the anonymous listener below can use the holder.
		final ViewHolder holder_f = holder;
		holder.DeleteSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is false while the button is INVISIBLE, which is the state HideScaleAnim
				// leaves it in, so each tap alternates between hiding and showing.
				if (holder_f.Delete.isShown()) {
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_right);

					holder_f.DeleteSelector.clearAnimation();
					animation.reset();
					animation.setInterpolator(new DecelerateInterpolator());
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					holder_f.DeleteSelector.setAnimation(animation);
					holder_f.DeleteSelector.startAnimation(animation);

					ScaleAnimation scaleAnimation = new HideScaleAnim(holder_f.Delete);
					// The Handler belongs to the thread running onClick, the UI thread, and clears
					// the button's animation once its 150 ms duration has passed.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder_f.Delete.clearAnimation();
						}
					}, scaleAnimation.getDuration());
					holder_f.Delete.setAnimation(scaleAnimation);
					// startNow starts the animation that setAnimation attached to the button,
					// rather than going through startAnimation.
					scaleAnimation.startNow();

				} else {
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_left);
					holder_f.DeleteSelector.clearAnimation();
					animation.reset();
					animation.setInterpolator(new DecelerateInterpolator());
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					holder_f.DeleteSelector.setAnimation(animation);
					holder_f.DeleteSelector.startAnimation(animation);

					ScaleAnimation scaleAnimation = new ShowScaleAnim(holder_f.Delete);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder_f.Delete.clearAnimation();
						}
					}, scaleAnimation.getDuration());
					holder_f.Delete.setAnimation(scaleAnimation);
					scaleAnimation.startNow();
				}
			}
		});

		holder.UserName.setText(loginListModel.UserName);
		holder.RoleName.setText(loginListModel.RoleName);

		String imageUrl = "";
		if (!TextUtils.isEmpty(loginListModel.PictureFile)) {
			try {
				// Same path scheme as the help pages: FileServerURL + "/small/" + PictureFile, run
				// through HttpHelper.refreshUrl; an exception only prints its trace.
				HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/small/" + loginListModel.PictureFile);
				imageUrl = helper.refreshUrl();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (mImageCache.containsKey(imageUrl)) {
				holder.Photo.setImageBitmap(mImageCache.get(imageUrl));
			} else {
				mImageDownloader.download(imageUrl, holder.Photo, mImageCache);
			}
		} else {
			// Rows without a picture file show the empty profile image instead.
			holder.Photo.setImageBitmap((new ImageCache()).getEmptyProfile());
		}

		return itemView;
	}

	static class ViewHolder {
		TextView UserName;
		TextView RoleName;
		ImageView Photo;
		ImageView SelectIcon;
		ImageView DeleteSelector;
		Button Delete;
		RelativeLayout Item;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		LoginListModel selected = (LoginListModel) list.getItemAtPosition(position);
		// LoginName, not UserName, is the key for the stored password and the remember-me flag.
		String userName = selected.LoginName;
		CommonPreferences prefs = new CommonPreferences();
		String password = prefs.getUserPassword(userName);
		if (!TextUtils.isEmpty(password)) {
			boolean rememberMe = prefs.getRememberMe(userName);
			LoginModel loginModel = new LoginModel(userName, password, rememberMe);
			BaseLoginListActivity.LoginTask loginTask = ((BaseLoginListActivity) mContext).getNewLoginTask();
			// executeOnExecutor exists only from Honeycomb; with the thread pool the login runs
			// alongside other AsyncTasks instead of waiting in the default serial queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginModel);
			} else {
				loginTask.execute(loginModel);
			}
		} else {
			// With no stored password the login screen opens with USER_NAME set, and this list
			// activity finishes.
			Intent intent = new Intent(mContext, BaseLoginActivity.class);
			intent.putExtra("USER_NAME", userName);
			((Activity) mContext).startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	/**
	 * Uses only params[0] as the user id, removes that user from the device's saved list and shows
	 * the list LoginData returns; an exception yields null.
	 */
	protected class LoadLoginListTask extends AsyncTask<Integer, Void, List<LoginListModel>> {
		@Override
		protected List<LoginListModel> doInBackground(Integer... params) {
			List<LoginListModel> list = null;
			try {
				list = new LoginData().removeUserFromList(DeviceData.getDeviceId(), Integer.valueOf(params[0].toString()));
			} catch (Exception e) {
				e.printStackTrace();
				return list;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<LoginListModel> result) {
			super.onPostExecute(result);
			// A null or empty result, such as after removing the last saved login, sends the user
			// to the login screen and finishes this activity.
			if (result != null && !result.isEmpty()) {
				mList = result;
				notifyDataSetChanged();
			} else {
				Intent intent = new Intent(mContext, BaseLoginActivity.class);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).finish();
			}
		}
	}

	/**
	 * Scales the delete button's width from 0 to 1 over 150 ms while Y stays at 1, with the pivot
	 * X at 1f of the parent's width. Fill-after keeps the final scale, and the end listener makes
	 * the button VISIBLE.
	 */
	public class ShowScaleAnim extends ScaleAnimation {

		Button delete;

		public ShowScaleAnim(Button delete) {
			super(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_PARENT, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 1f);
			this.delete = delete;
			this.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
			this.setFillEnabled(true);
			this.setFillAfter(true);
			this.setDuration(150);
			this.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ShowScaleAnim.this.delete.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Reverse of ShowScaleAnim: width from 1 to 0 with the same pivot and duration. At the end the
	 * button becomes INVISIBLE, which keeps its layout space and makes isShown false for the next
	 * toggle.
	 */
	public class HideScaleAnim extends ScaleAnimation {

		Button delete;

		public HideScaleAnim(Button delete) {
			super(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_PARENT, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 1f);
			this.delete = delete;
			this.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
			this.setFillEnabled(true);
			this.setFillAfter(true);
			this.setDuration(150);
			this.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					HideScaleAnim.this.delete.setVisibility(View.INVISIBLE);
				}
			});
		}

	}
}
