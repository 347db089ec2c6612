/*
 * Shows the logins saved for this device in a list and lets the user pick one or go to a full
 * login screen. onCreateEx loads the list on a background task: a null or empty result sends the
 * user straight to the login activity, and any other result is shown through a LoginListAdapter
 * that also handles item clicks. The right navigation button switches an edit mode whose state
 * lives only in that button's text (Edit or Done), and the swipe callback, the scroll listener and
 * the toggle itself all read it. Outside edit mode, a sideways swipe on a row grows or shrinks
 * that row's delete button with the two scale animations. LoginTask does the actual sign-in and
 * then either notifies a listener or hands the user to T4CUserManager.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import eu.torvaza.components.navigationbar.NavigationBarComponent;

import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.adapters.LoginListAdapter;
import nl.ralvetec.mobile.library.data.LoginData;
import nl.ralvetec.mobile.library.data.Preferences;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.listeners.OnLoginListener;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.LoginListModel;
import nl.ralvetec.mobile.library.models.LoginModel;
import nl.ralvetec.mobile.library.user.T4CUserManager;

public class BaseLoginListActivity extends BaseActivity implements
		DontNeedAuthenticatedUser {
	ListView mListview;

	/**
	 * Optional. When set, a successful LoginTask calls it instead of finishing the sign-in through
	 * T4CUserManager, and this activity stays open.
	 */
	private OnLoginListener mLoginListener;
	protected Button mNavigationBarLeftButton;
	protected Button mNavigationBarRightButton;

	public void setOnLoginListener(OnLoginListener listener) {
		mLoginListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		// The layout must be set before initResources looks up the list view and adds the
		// navigation buttons, and those must exist before the load task's onPostExecute uses
		// mListview.
		setContentView(R.layout.base_login_list_activity);
		initResources();
		new LoadLoginListTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the screen opened by the left button and by the fallbacks of both tasks. The class
	 * is read when each of those runs, so setting it before the list finishes loading is enough.
	 */
	protected void setLoginActivity(Class<?> loginActivityClass) {
		mLoginActivityClass = loginActivityClass;
	}

	private Class<?> mLoginActivityClass = BaseLoginActivity.class;

	private void initResources() {
		mListview = (ListView) findViewById(R.id.list);

		// Swipes here only reveal or hide a row's delete button; no row is removed by this
		// callback.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				mListview, new OnDismissCallback() {
					@Override
					public void onDismiss(ListView listView,
							int reversePosition, final View view,
							boolean swipeToRight) {
						// Done on the right button means edit mode is on, and swipes then do
						// nothing. The inner check also ignores swipes when the text is neither
						// label.
						if (!mNavigationBarRightButton.getText()
								.equals(BaseLoginListActivity.this.getString(R.string.Common_Done))) {
							if (!mNavigationBarRightButton.getText().equals(
									BaseLoginListActivity.this.getString(R.string.Library_Edit)))
								return;

							final Button delete = (Button) view
									.findViewById(R.id.delete);

							// A right swipe hides a visible delete button and a left swipe shows a
							// hidden one; the other two combinations leave the row unchanged.
							if (delete.isShown() && swipeToRight) {

								HideScaleAnim anim = new HideScaleAnim(delete);

								// Clears the animation from the button after its duration, so the
								// filled-after scale stops applying to the view.
								Handler timer = new Handler();
								timer.postDelayed(new Runnable() {
									public void run() {
										delete.clearAnimation();
									}
								}, anim.getDuration());

								delete.setAnimation(anim);
								anim.startNow();
							} else if (!delete.isShown() && !swipeToRight) {

								ShowScaleAnim anim = new ShowScaleAnim(delete);

								Handler timer = new Handler();
								timer.postDelayed(new Runnable() {
									public void run() {
										delete.clearAnimation();
									}
								}, anim.getDuration());

								delete.startAnimation(anim);
							}
						}
					}
				});

		// One listener object serves both touches and scroll-state changes, so scrolling can pause
		// swipe detection through setEnabled.
		mListview.setOnTouchListener(touchListener);

		mListview.setOnScrollListener(touchListener.makeScrollListener());

		mNavigationBarLeftButton = this.addLeftButtonToNavigationBar(R.string.AuthenticationViewController_LoginButton_Title);
		mNavigationBarLeftButton
				.setBackgroundResource(R.drawable.navigation_bar_back_button_selector);

		// Going back to the full login screen replaces this activity rather than stacking on top
		// of it.
		mNavigationBarLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseLoginListActivity.this,
						mLoginActivityClass);
				startActivity(intent);
				finish();
			}

		});
		NavigationBarComponent navigationBar = getNavigationBar();
		navigationBar.getTitle().setText(R.string.Library_LoginList);

		mNavigationBarRightButton = addRightButtonToNavigationBar(R.string.Library_Edit);

		mNavigationBarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This is null before the list has loaded or after a failed load. The label still
				// flips in that case.
				LoginListAdapter adapter = (LoginListAdapter) mListview
						.getAdapter();

				// Only child views currently laid out are visited, so rows scrolled into view
				// later depend on the adapter's own rendering.
				for (int i = 0; i < mListview.getChildCount(); i++) {
					RelativeLayout row = (RelativeLayout) mListview
							.getChildAt(i);

					final ImageView deleteSelector = (ImageView) row
							.findViewById(R.id.delete_selector);

					final Button deleteButton = (Button) row
							.findViewById(R.id.delete);

					final ImageView selectIcon = (ImageView) row
							.findViewById(R.id.select_icon);

					// The text is still the old label here because it is flipped only after the
					// loop. Done means edit mode is being left, and Edit means it is being
					// entered.
					if (mNavigationBarRightButton.getText()
							.equals(BaseLoginListActivity.this.getString(R.string.Common_Done))) {
						deleteSelector.setVisibility(View.GONE);

						selectIcon.setVisibility(View.VISIBLE);

						if (deleteButton.isShown()) {

							HideScaleAnim anim = new HideScaleAnim(deleteButton);

							Handler timer = new Handler();
							timer.postDelayed(new Runnable() {
								public void run() {
									deleteButton.clearAnimation();
								}
							}, anim.getDuration());

							deleteButton.setAnimation(anim);
							anim.startNow();
						}
					} else if (mNavigationBarRightButton.getText().equals(BaseLoginListActivity.this.getString(R.string.Library_Edit))) {
						deleteSelector.setVisibility(View.VISIBLE);

						selectIcon.setVisibility(View.GONE);
					}
				}

				// Leaving edit mode sets adapter.enabled to true and entering it sets false. The
				// adapter is then notified so its rows are rebound.
				if (mNavigationBarRightButton.getText()
						.equals(BaseLoginListActivity.this.getString(R.string.Common_Done))) {
					mNavigationBarRightButton.setText(R.string.Library_Edit);

					if (adapter != null) {
						adapter.enabled = true;
						adapter.notifyDataSetChanged();
					}
				} else {
					mNavigationBarRightButton.setText(R.string.Common_Done);

					if (adapter != null) {
						adapter.enabled = false;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches the saved logins for DeviceData.getDeviceId() off the main thread, then picks
	 * between showing the list and opening the login screen.
	 */
	protected class LoadLoginListTask extends
			BaseAsyncTask<Void, Void, List<LoginListModel>> {
		@Override
		protected void onPreExecute() {
			showProgress();

			super.onPreExecute();
		}

		@Override
		protected List<LoginListModel> doInBackground(Void... params) {
			try {
				return new LoginData().getList(DeviceData.getDeviceId());
			} catch (Exception exception) {
				exception.printStackTrace();
				// The failure is kept in the inherited Exception field. onPostExecute then skips
				// both outcomes, leaving the list without an adapter.
				Exception = exception;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<LoginListModel> list) {
			hideProgress();
			super.onPostExecute(list);

			if (Exception == null) {
				// With no saved logins the user goes to the login activity and this screen is
				// finished, so going back does not return to an empty list.
				if (list == null || list.isEmpty()) {
					Intent intent = new Intent(BaseLoginListActivity.this,
							mLoginActivityClass);
					startActivity(intent);
					finish();
				} else {
					LoginListAdapter adapter = new LoginListAdapter(
							BaseLoginListActivity.this, mListview, list);

					mListview.setAdapter(adapter);
					mListview.setOnItemClickListener(adapter);
				}
			}
		}
	}

	/**
	 * Lets code outside the activity create a LoginTask, which as an inner class needs an
	 * enclosing instance.
	 */
	public LoginTask getNewLoginTask() {
		return new LoginTask();
	}

	/**
	 * Signs in with the first LoginModel passed to execute. At least one must be given, because
	 * doInBackground reads loginModels[0] without a check.
	 */
	public class LoginTask extends
			BaseAsyncTask<LoginModel, Void, AuthenticatedUserModel> {

		private String mUserName;

		Preferences preferences;
		Class<?> homeActivityClass;
		AppMenuDataItemModel helpMenuItem;

		public LoginTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected AuthenticatedUserModel doInBackground(
				LoginModel... loginModels) {
			LoginModel loginModel = loginModels[0];
			// Kept so that a sign-in returning no user can pass the name on to the login screen.
			mUserName = loginModel.UserName;

			AuthenticatedUserModel authenticatedUserModel = null;

			try {
				// beforeGetUser runs before the LoginData request, on the background thread.
				T4CUserManager.beforeGetUser();
				authenticatedUserModel = new LoginData().get(loginModel);
			} catch (Exception exception) {
				exception.printStackTrace();
				this.Exception = exception;
			}
			return authenticatedUserModel;
		}

		@Override
		protected void onPostExecute(
				AuthenticatedUserModel authenticatedUserModel) {
			hideProgress();
			// The base class receives null rather than the user model.
			super.onPostExecute(null);

			// On an exception nothing else happens: the progress indicator is hidden and the user
			// stays on this list.
			if (Exception == null) {
				if (authenticatedUserModel != null) {
					// With a listener set, only onLogin is called. The activity neither finishes
					// nor calls T4CUserManager.afterGetUser.
					if (mLoginListener != null) {
						mLoginListener.onLogin();
					} else {
						// Progress is shown again while afterGetUser takes over with the user and
						// this activity's Extras, and the activity then finishes.
						showProgress();

						T4CUserManager.afterGetUser(BaseLoginListActivity.this,
								authenticatedUserModel, true, false,
								BaseLoginListActivity.this.Extras);

						finish();
					}
				} else {
					// A null user without an exception opens the login activity with the attempted
					// name under USER_NAME.
					Intent intent = new Intent(BaseLoginListActivity.this,
							mLoginActivityClass);
					intent.putExtra("USER_NAME", mUserName);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Receives the swiped row, its position from getPositionForView at ACTION_DOWN, and whether
	 * the drag or fling went right.
	 */
	public interface OnDismissCallback {
		
		public void onDismiss(ListView listView, int reversePosition, View view, boolean swipeToRight);
	}

	public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
		
		/**
		 * Sideways distance in pixels, scaled to screen density, that a finger must travel before
		 * the gesture counts as a swipe.
		 */
		private int mSlop;
		
		/**
		 * Speed bounds in pixels per second within which a short drag still counts as a swipe,
		 * provided it is faster horizontally than vertically.
		 */
		private int mMinFlingVelocity;
		
		private int mMaxFlingVelocity;
		
		private float mDownX;
		
		private boolean mSwiping;
		
		private VelocityTracker mVelocityTracker;
		
		private int mDownPosition;
		
		private View mDownView;
		
		/**
		 * Set by setEnabled(false). While true, ACTION_DOWN and ACTION_MOVE are not tracked.
		 */
		private boolean mPaused;
		
		/**
		 * Starts at 1 so that onTouch reads the list width on the first touch. Any value below 2
		 * counts as not yet measured, because the width is 0 before layout.
		 */
		private int mViewWidth = 1;
		
		private ListView mListView;
		
		private OnDismissCallback mCallback;

		public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
			ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
			mSlop = vc.getScaledTouchSlop();
			mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
			mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
			mListView = listView;
			mCallback = callback;
		}

		public void setEnabled(boolean enabled) {
			mPaused = !enabled;
		}

		/**
		 * Pauses swiping while the list is dragged by touch and resumes it on other scroll states.
		 * In edit mode the paused flag is left as it was.
		 */
		public AbsListView.OnScrollListener makeScrollListener() {
			return new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					if (!mNavigationBarRightButton.getText().equals(BaseLoginListActivity.this.getString(R.string.Common_Done))) {
						setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			};
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (mViewWidth < 2) {
				mViewWidth = mListView.getWidth();
			}

			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: 
				if (mPaused) {
					return false;
				}

				// Find the child view that was touched (perform a hit test)
				Rect rect = new Rect();
				int childCount = mListView.getChildCount();
				int[] listViewCoordinates = new int[2];
				mListView.getLocationOnScreen(listViewCoordinates);
				// Raw screen coordinates are made relative to the list so they can be compared
				// with each child's hit rectangle.
				int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
				int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
				View child;
				for (int i = 0; i < childCount; i++) {
					child = mListView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						mDownView = child;
						break;
					}
				}

				// Tracking starts only when a row was hit. Without a velocity tracker, ACTION_MOVE
				// and ACTION_UP return false without acting.
				if (mDownView != null) {
					mDownX = motionEvent.getRawX();
					mDownPosition = mListView.getPositionForView(mDownView);

					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(motionEvent);
				}

				// The list still receives the down event for its own scrolling and clicks, and
				// returning true claims the gesture for this listener.
				view.onTouchEvent(motionEvent);

				return true;
			case MotionEvent.ACTION_UP: 
				if (mVelocityTracker == null) {
					break;
				}

				float deltaX = motionEvent.getRawX() - mDownX;
				mVelocityTracker.addMovement(motionEvent);
				// 1000 gives velocities in pixels per second, the same unit as the
				// ViewConfiguration fling limits.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = Math.abs(mVelocityTracker.getXVelocity());
				float velocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean swipeToRight = false;
				// A drag over half the list width always counts. For example, with a 720 px list a
				// deltaX of -400 exceeds 360, so the callback gets swipeToRight false. Shorter
				// drags count only as a fling, whose direction comes from the signed velocity.
				if (Math.abs(deltaX) > mViewWidth / 2) {
					dismiss = true;
					swipeToRight = deltaX > 0;
				} else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity && velocityY < velocityX) {
					dismiss = true;
					swipeToRight = mVelocityTracker.getXVelocity() > 0;
				}

				if (dismiss) {
					mCallback.onDismiss(mListView, mDownPosition, mDownView, swipeToRight);
				}

				// Gesture state is cleared after every tracked up event, whether it was a swipe or
				// not.
				mVelocityTracker = null;
				mDownX = 0;
				mDownView = null;
				mDownPosition = -1;
				mSwiping = false;
				break;
			case MotionEvent.ACTION_MOVE: 
				if (mVelocityTracker == null || mPaused) {
					break;
				}

				mVelocityTracker.addMovement(motionEvent);
				// Past the slop the gesture becomes a swipe, and the list's parent may no longer
				// intercept it.
				if (Math.abs(motionEvent.getRawX() - mDownX) > mSlop) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);

					// Cancel ListView's touch (un-highlighting the item)
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(motionEvent.getActionIndex()
									<< MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					mListView.onTouchEvent(cancelEvent);
				}

				// Move events are consumed while swiping, so the list does not scroll during a
				// sideways drag.
				if (mSwiping) {
					return true;
				}

				break;
			}

			return false;
		}

	}
	
	/**
	 * Grows a delete button horizontally from zero to full width over 150 ms, anchored at its
	 * parent's right edge, and makes it VISIBLE at the end.
	 */
	public class ShowScaleAnim extends ScaleAnimation {

		Button delete;
		public ShowScaleAnim(Button button) {
			super(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			delete = button;
			this.setInterpolator(BaseLoginListActivity.this, android.R.anim.accelerate_decelerate_interpolator);
			this.setFillEnabled(true);
			this.setFillAfter(true);
			this.setDuration(150);
			this.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					delete.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Shrinks the button toward the parent's right edge over 150 ms and sets it INVISIBLE at the
	 * end, so it keeps its space in the row layout.
	 */
	public class HideScaleAnim extends ScaleAnimation {

		Button delete;
		public HideScaleAnim(Button button) {
			super(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			delete = button;
			this.setInterpolator(BaseLoginListActivity.this, android.R.anim.accelerate_decelerate_interpolator);
			this.setFillEnabled(true);
			this.setFillAfter(true);
			this.setDuration(150);
			this.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					delete.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

}
