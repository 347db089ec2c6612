package eu.torvaza.components.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.torvaza.animation.ResizeAnimation;
import eu.torvaza.common.R;

/**
 * this class is responsible for SearchButton
 */
public class SearchButtonComponent extends ImageView {

	private boolean mIsOpen;
	private LinearLayout mSearchComponentLayout;
	private RelativeLayout mSearchBoxWrapper;
	private SearchComponent mSearchComponent;
	private int mSearchComponentMaxHeight = 0;
	private RelativeLayout mNavigationBar;

	/** Events interfaces */
	// OnSearchOpening event used to listen if starting open the search
	// component
	OnSearchOpeningListener mOnSearchOpeningListener;

	// OnSearchOpened event used to listen if the search component is completed
	// by open
	OnSearchOpenedListener mOnSearchOpenedListener;

	// OnSearchClosing event used to listen when starting close the search
	// component
	OnSearchClosingListener mOnSearchClosingListener;

	// OnSearchClosed event to listen when search component closed
	OnSearchClosedListener mOnSearchClosedListener;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SearchButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The fixed id lets SearchComponent find this button by searching the whole activity.
		setId(R.id.search_button_component);
		initializeListeners();
	}

	/**
	 * Set listener when attaching to window
	 * 
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		// The context must be an Activity. Any listener interface it implements replaces a
		// listener set earlier through a setter.
		super.onAttachedToWindow();

		// get context
		Activity context = (Activity) getContext();

		// listen to open event
		if (context instanceof OnSearchOpeningListener) {
			mOnSearchOpeningListener = (OnSearchOpeningListener) context;
		}
		if (context instanceof OnSearchOpenedListener) {
			mOnSearchOpenedListener = (OnSearchOpenedListener) context;
		}

		// listen to close event
		if (context instanceof OnSearchClosingListener) {
			mOnSearchClosingListener = (OnSearchClosingListener) context;
		}
		if (context instanceof OnSearchClosedListener) {
			mOnSearchClosedListener = (OnSearchClosedListener) context;
		}
	}

	/**
	 * set on search opening listener
	 * 
	 * @param onSearchOpeningListener
	 */
	public void setOnSearchOpeningListener(OnSearchOpeningListener onSearchOpeningListener) {
		this.mOnSearchOpeningListener = onSearchOpeningListener;
	}

	/**
	 * set on search opened listener
	 * 
	 * @param onSearchOpenedListener
	 */
	public void setOnSearchOpenedListener(OnSearchOpenedListener onSearchOpenedListener) {
		this.mOnSearchOpenedListener = onSearchOpenedListener;
	}

	/**
	 * set on search closing listener
	 * 
	 * @param onSearchClosingListener
	 */
	public void setOnSearchClosingListener(OnSearchClosingListener onSearchClosingListener) {
		this.mOnSearchClosingListener = onSearchClosingListener;
	}

	/**
	 * set on search closed listener
	 * 
	 * @param onSearchClosedListener
	 */
	public void setOnSearchClosedListener(OnSearchClosedListener onSearchClosedListener) {
		this.mOnSearchClosedListener = onSearchClosedListener;
	}

	/**
	 * this method is responsible for opening search component
	 */
	public void open() {
		// Duration 0 makes the layout jump from height 0 to the maximum height.
		this.openClose(0, true, 0);
	}

	/**
	 * this method is responsible for opening search component from the given
	 * hight
	 * 
	 * @param layoutHeight
	 */
	public void open(int layoutHeight) {
		this.openClose(layoutHeight, true);
	}

	/**
	 * this method is responsible for closing the search component from the
	 * given hight
	 * 
	 * @param layoutHeight
	 */
	public void close(int layoutHeight) {
		this.openClose(layoutHeight, false);
	}

	/**
	 * this method is responsible for checking whether the search component open
	 * it will close the search component immediately, if not this method
	 * returns
	 */
	public void closeImmediately() {
		// This does nothing when closed. It runs no animation and calls no opening or closing
		// listeners.
		if (mIsOpen) {
			// The layout is hidden while its height is reset to 0 and laid out again, then shown.
			this.getSearchComponentLayout().setVisibility(View.INVISIBLE);
			this.getSearchComponentLayout().getLayoutParams().height = 0;
			this.getSearchComponentLayout().requestLayout();
			this.getSearchComponentLayout().setVisibility(View.VISIBLE);

			this.getSearchComponent().clear();
			this.setVisibility(View.VISIBLE);
			mIsOpen = false;
		}
	}

	/** protected attributes */
	protected final String mAndroidAttributeNameSpace = "http://schemas.android.com/apk/res/android";

	/** private attributes */
	private int mNewY;
	private int mOldY;
	private boolean mActionSwipeToDown;

	/**
	 * this method is responsible for initialize the listeners
	 */
	private void initializeListeners() {
		// listen to touch
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mNewY = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					mNewY = 0;
					// The drag height is the screen Y minus the navigation bar height. For
					// example, raw Y 500 with a 120 bar gives 380. Touches over the bar leave the
					// height at 0.
					if (event.getRawY() > getNavigationBar().getMeasuredHeight()) {
						mNewY = (int) (event.getRawY() - getNavigationBar().getMeasuredHeight());
						setVisibility(View.INVISIBLE);
					}

					// check maximum height
					if (event.getRawY() > getMeasuredHeight()) {
						// Screen Y is compared against this button's own measured height, not the
						// screen height.
						setVisibility(View.INVISIBLE);
					} else {
						setVisibility(View.VISIBLE);
					}

					// check for the current height and the new height
					getSearchComponentLayout().getLayoutParams().height = mNewY;
					getSearchComponentLayout().requestLayout();
					// The direction comes from the previous move event only, so the last move
					// decides open or close on release.
					mActionSwipeToDown = mNewY > mOldY ? true : false;
					mOldY = mNewY;

					break;

				case MotionEvent.ACTION_UP:
					// check the swipe action to the low
					boolean actionSwipeToOpen = getSearchComponentLayout().getMeasuredHeight() > (getSearchBoxWrapper()
							.getMeasuredHeight() * 2) ? true : false;
					// This opens only when the last move went down and the layout is over twice
					// the box wrapper height. A 50 wrapper needs more than 100. Otherwise the
					// layout animates back to 0 from the drag height.
					if (mActionSwipeToDown & actionSwipeToOpen) {
						open(mNewY);
					} else {
						close(mNewY);
					}
					break;
				}

				// Every event is consumed, so the view's click listeners never fire.
				return true;
			}

		});

	}

	/**
	 * Get navigation bar
	 */
	private RelativeLayout getNavigationBar() {
		if (mNavigationBar == null) {
			// The lookup runs against the activity and is cached once found.
			mNavigationBar = (RelativeLayout) (((Activity) getContext()).findViewById(R.id.navigation_bar_component));
		}
		return mNavigationBar;
	}

	/**
	 * Gets the instance of SearchComponent
	 * 
	 * @return SearchComponent
	 */
	private SearchComponent getSearchComponent() {
		if (mSearchComponent == null) {
			// The view with id search_component must be a SearchComponent. SearchComponent sets
			// that id on itself.
			mSearchComponent = (SearchComponent) getSearchComponentLayout();
		}

		return mSearchComponent;
	}

	/**
	 * this method is responsible for getting the search component layout
	 * 
	 * @return SearchComponentLayout LinearLayout - Layout of the search
	 *         component within the UI
	 */
	private LinearLayout getSearchComponentLayout() {
		if (mSearchComponentLayout == null) {
			mSearchComponentLayout = (LinearLayout) (((Activity) getContext()).findViewById(R.id.search_component));
		}
		return mSearchComponentLayout;
	}

	/**
	 * this method is responsible for getting the search box wrapper
	 * 
	 * @return mSearchBoxWrapper RelativeLayout - Holds the search box wrapper
	 */
	private RelativeLayout getSearchBoxWrapper() {
		if (mSearchBoxWrapper == null) {
			mSearchBoxWrapper = (RelativeLayout) (((Activity) getContext()).findViewById(R.id.search_box_wrapper));
		}
		return mSearchBoxWrapper;
	}

	/**
	 * this method is responsible for getting the maximum height: the content
	 * height minus the navigation bar height
	 * 
	 * @return SearchComponentMaxHeight int - Maximum height of search component
	 */
	public int getSearchComponentMaxHeight() {

		// This is cached only once positive, so it is retried while the content is unmeasured. For
		// example, content 1200 minus bar 120 gives 1080.
		if (mSearchComponentMaxHeight <= 0) {
			mSearchComponentMaxHeight = ((Activity) getContext()).findViewById(android.R.id.content).getMeasuredHeight();
			mSearchComponentMaxHeight -= getNavigationBar().getMeasuredHeight();
		}

		return mSearchComponentMaxHeight;
	}

	/**
	 * this method is responsible for opening or the close the search component
	 * if it is open at the specified height
	 * 
	 * @param layoutHeight
	 * @param open
	 */
	private void openClose(int layoutHeight, final boolean open) {
		// Opening and closing from a given height animate for 100 ms.
		openClose(layoutHeight, open, 100);
	}

	/**
	 * this method is responsible for opening or the close the search component
	 * 
	 * @param layoutHeight
	 * @param open
	 * @param duration
	 */
	private void openClose(int layoutHeight, final boolean open, int duration) {
		// The open state changes when the animation is created, not when it ends.
		mIsOpen = open;

		final int startHeight = layoutHeight;
		final int endHeight = open ? getSearchComponentMaxHeight() : 0;

		// Width stays the same at both ends; only the height animates.
		ResizeAnimation animation = new ResizeAnimation(getSearchComponentLayout(), getSearchComponentLayout()
				.getMeasuredWidth(), getSearchComponentLayout().getMeasuredWidth(), startHeight, endHeight);

		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (open) {
					// The button stays hidden for the whole time the search is open. It reappears
					// only when closing finishes.
					setVisibility(View.INVISIBLE);

					if (mOnSearchOpeningListener != null) {
						mOnSearchOpeningListener.OnSearchOpening();
					}

				} else {
					if (mOnSearchClosingListener != null) {
						mOnSearchClosingListener.OnSearchClosing();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (open) {
					getSearchComponent().getSearchEditText().requestFocus();

					if (mOnSearchOpenedListener != null) {
						mOnSearchOpenedListener.OnSearchOpened();
					}
				} else {
					setVisibility(View.VISIBLE);
					// Closing always ends with the text, results and adapter cleared.
					getSearchComponent().clear();

					if (mOnSearchClosedListener != null) {
						mOnSearchClosedListener.OnSearchClosed();
					}
				}
			}
		});

		getSearchComponentLayout().startAnimation(animation);
	}

	/**
	 * OnSearchOpeningListener interface
	 */
	public interface OnSearchOpeningListener {

		/**
		 * this method is responsible for hiding the view-parent of the search
		 * component
		 */
		public void OnSearchOpening();
	}

	/**
	 * OnSearchOpenedListener interface
	 */
	public interface OnSearchOpenedListener {

		/**
		 * this method is responsible for listen if the search component has
		 * opened
		 */
		public void OnSearchOpened();
	}

	/**
	 * OnSearchClosingListener interface
	 */
	public interface OnSearchClosingListener {

		/**
		 * this method is responsible for showing the view-parent of the search
		 * component
		 */
		public void OnSearchClosing();
	}

	/**
	 * OnSearchClosedListener interface
	 */
	public interface OnSearchClosedListener {

		/**
		 * this method is responsible for listen if the search component closed
		 */
		public void OnSearchClosed();
	}
}
