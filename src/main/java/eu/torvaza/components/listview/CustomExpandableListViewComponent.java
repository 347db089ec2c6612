/*
 * An ExpandableListView that adds a pull-down refresh header, a load-more footer and horizontal
 * swipe gestures on child rows. While the list is scrolled to the top, its touch listener moves a
 * header by changing its top margin and steps through RefreshStates; a release starts a Handler
 * loop that eases the header down, then calls onRefresh, and the caller ends the cycle with
 * refreshComplete. The scroll listener calls onLoadMore when the last row is visible, then stays
 * quiet until loadMoreComplete. Rows get their swipe and click handling only when the adapter
 * passes each bound row view to setItemListeners, and these listeners share the down point and the
 * flags that onInterceptTouchEvent reads.
 */
package eu.torvaza.components.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.common.R;
import eu.torvaza.device.DeviceData;
import eu.torvaza.enums.DateTimeFormatEnum;
import eu.torvaza.utils.DateTimeUtils;
import eu.torvaza.utils.DisplayUtils;

import java.util.Date;

public class CustomExpandableListViewComponent extends ExpandableListView {
	Context mContext = null;

	/**
	 * Set on the first listener registration and never cleared; gates pull handling and shifts row
	 * positions by one in the scroll checks, for the header row.
	 */
	private boolean mHasOnRefreshListener;
	private boolean mHasOnLoadMoreListener;

	private ExpandableListView.OnChildClickListener mOnChildClickListener;
	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	/**
	 * True from the moment onLoadMore is called until loadMoreComplete, so repeated scroll
	 * callbacks at the bottom do not fire it again; mIsLoadMoreActive is the on/off switch set by
	 * showLoadMore.
	 */
	private boolean mIsLoadMoreInAction;
	private boolean mIsLoadMoreActive;

	private View mRefreshHeaderView;
	private View mLoadMoreFooterView;
	private RelativeLayout mRefreshContainerView;
	private View mLoadMoreFooterContainerView;
	private ProgressBar mRefreshProgressBar;
	private ImageView mRefreshImageView;
	private TextView mRefreshTextView;
	private TextView mRefreshLastUpdateTextView;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private Date mLastUpdateDate;

	private ViewGroup.MarginLayoutParams mRefreshContainerMarginLayoutParams;

	/**
	 * Null until setOnRefreshListener moves it to PULL_TO_REFRESH; setRefreshState only acts when
	 * the value changes.
	 */
	private RefreshStates mRefreshState;

	private final int ROTATE_ARROW_ANIMATION_DURATION = 250;

	/**
	 * Shared by every row's touch listeners: a detected horizontal swipe clears mListCanScroll so
	 * the list stops intercepting, and mIsActionCompleted limits a gesture to one action until
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private boolean mListCanScroll = true;
	private boolean mItemIsSwiped = false;
	private boolean mItemImageIsSwiped = false;
	private boolean mIsActionCompleted = false;

	/**
	 * Zero means no pull is in progress; the first qualifying move records its Y, and
	 * hideRefreshHeader or a release resets it.
	 */
	private float mRefreshDownPointY = 0;
	private Handler closeRefreshHeaderHandler;
	private Runnable closeRefreshHeaderRunnable;
	/**
	 * Delay in milliseconds between the one-pixel steps of the header's closing loop.
	 */
	private int CLOSE_REFRESH_HEADER_ANIMATION_PERIOD = 1;

	/**
	 * Thresholds in raw screen pixels: a swipe needs more than 20 px sideways with under 20 px
	 * vertical drift, and an action needs more than 50 px of horizontal travel.
	 */
	private int mMinXForSwipe = 20;
	private int mMaxYForSwipe = 20;
	private int mMinDistanceForSwipe = 50;

	private Point mActionDownPoint = new Point();

	/**
	 * Group last passed to expandGroup, or -1; the scroll listener adds it to the opened child
	 * position to estimate the row's flat position.
	 */
	private int mOpenedGroupIndex = -1;

	/**
	 * Child position and container of the one row currently slid aside; -1 means none. Only the
	 * position is stored, not its group.
	 */
	private int mOpenedMenuItemIndex = -1;
	private View mOpenedMenuItemContainer = null;

	/**
	 * Same scheme for the one row whose delete button is showing.
	 */
	private int mOpenedDeleteButtonItemIndex = -1;
	private View mOpenedDeleteButtonItemContainer = null;

	private int mMenuAnimationDuration = 200;
	private int mDeleteButtonAnimationDuration = 300;

	/**
	 * Creates a refreshable expandable list view; the delete button and item image are built from resources.
	 */
	public CustomExpandableListViewComponent(final Context context, final AttributeSet attributeSet) {
		// Fading edges are turned off, and the scroll and touch listeners are installed for every
		// instance, whether or not refresh or load-more listeners are registered later.
		super(context, attributeSet);
		mContext = context;

		setVerticalFadingEdgeEnabled(false);

		initializeListeners();
	}

	@Override
	public void setOnChildClickListener(final OnChildClickListener onChildClickListener) {
		mOnChildClickListener = onChildClickListener;
	}

	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		// The header is inflated and added only once; later calls just replace the listener. Its
		// container starts at height 0 so nothing shows until the global layout listener gives it
		// a real height.
		if (mRefreshHeaderView == null) {
			mRefreshHeaderView = LayoutInflater.from(mContext).inflate(R.layout.custom_listview_refresh_header, null);
			addHeaderView(mRefreshHeaderView);

			mRefreshContainerView = (RelativeLayout) mRefreshHeaderView.findViewById(R.id.custom_list_view_component_refresh_container);
			mRefreshContainerView.getLayoutParams().height = 0;
			mRefreshContainerView.requestLayout();

			mRefreshProgressBar = (ProgressBar) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_progress);
			mRefreshImageView = (ImageView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_image);
			mRefreshTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_text);
			mRefreshLastUpdateTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_last_update_text);

			initializeAnimations();

			// Must run before any pull: it fills in the text and arrow, and initializeAnimations
			// has just created the Handler that a release depends on.
			setRefreshState(RefreshStates.PULL_TO_REFRESH);

			mRefreshContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new CustomListViewOnGlobalLayoutListener());
		}

		mOnRefreshListener = onRefreshListener;
		mHasOnRefreshListener = true;
	}

	public void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
		// The footer is added once; every call also re-enables loading more.
		if (mLoadMoreFooterView == null) {
			mLoadMoreFooterView = LayoutInflater.from(mContext).inflate(R.layout.custom_listview_load_more_footer, null);
			addFooterView(mLoadMoreFooterView);

			mLoadMoreFooterContainerView = mLoadMoreFooterView.findViewById(R.id.custom_list_view_component_load_more_container);
		}

		mOnLoadMoreListener = onLoadMoreListener;
		mHasOnLoadMoreListener = true;
		mIsLoadMoreActive = true;
	}

	public void setItemListeners(final int groupPosition, final int position, final ViewGroup itemContainer, final OnClickListener deleteListener) {
		setItemListeners(groupPosition, position, itemContainer, null, deleteListener);
	}

	public void setItemListeners(final int groupPosition, final int position, final ViewGroup itemContainer, final ViewGroup imageContainer) {
		setItemListeners(groupPosition, position, itemContainer, imageContainer, null);
	}

	/**
	 * The image and delete button are created at most once per row container and cached in its
	 * view tags, so recycled row views reuse them instead of stacking duplicates.
	 */
	public void setItemListeners(final int groupPosition, final int position, final ViewGroup itemContainer, final ViewGroup imageContainer,
			final OnClickListener deleteListener) {
		if (imageContainer != null) {
			ImageView itemImage;

			if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
				itemImage = (ImageView) itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);
			} else {
				itemImage = new ImageView(this.getContext());

				itemImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				itemImage.setId(R.id.custom_list_view_component_item_image);

				// Appended as the last child of imageContainer and sized to fill it; openMenu
				// later paints the row's snapshot into it.
				imageContainer.addView(itemImage, imageContainer.getChildCount());

				itemContainer.setTag(R.id.custom_list_view_component_list_item_image_view_tag_key, itemImage);
			}

			itemImage.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mActionDownPoint.set((int) motionEvent.getRawX(), (int) motionEvent.getRawY());

						// Touches on the image only close an open menu: a swipe is recognised with
						// the same thresholds as on the row, and a leftward travel of more than 50
						// px (down X minus current X) calls closeMenu.
						mItemImageIsSwiped = false;

						break;
					case MotionEvent.ACTION_MOVE:
						if (!mIsActionCompleted) {

							if (mListCanScroll && Math.abs(motionEvent.getRawX() - mActionDownPoint.x) > mMinXForSwipe
									&& Math.abs(motionEvent.getRawY() - mActionDownPoint.y) < mMaxYForSwipe) {
								mListCanScroll = false;

								mItemImageIsSwiped = true;
							}

							if (mItemImageIsSwiped && (mActionDownPoint.x - motionEvent.getRawX()) > mMinDistanceForSwipe) {
								closeMenu(itemContainer);

								mIsActionCompleted = false;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mListCanScroll = true;

						mIsActionCompleted = false;
					default:
						break;
					}

					// Once a swipe is recognised the image keeps consuming the gesture's events.
					return mItemImageIsSwiped;
				}
			});

			itemImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					closeMenu(itemContainer);
				}
			});

			itemContainer.setVisibility(View.VISIBLE);
			// Moves the row container to the top of its parent's drawing order.
			itemContainer.bringToFront();
		} else {
			// Without an imageContainer, any image cached on a recycled row is detached and its
			// tag cleared, so the row no longer opens a menu.
			if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
				final ImageView itemImage = (ImageView) itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);
				final ViewGroup currentItemImageParent = (ViewGroup) itemImage.getParent();
				currentItemImageParent.removeView(itemImage);

				itemContainer.setTag(R.id.custom_list_view_component_list_item_image_view_tag_key, null);
			}
		}

		if (deleteListener != null) {
			Button deleteButton;

			if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
				deleteButton = (Button) itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
			} else {
				deleteButton = new Button(this.getContext());

				deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				deleteButton.setId(R.id.custom_list_view_component_delete_button);

				((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
				((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				deleteButton.setBackgroundResource(R.drawable.navigation_bar_button_selector);
				deleteButton.setText(mContext.getResources().getString(R.string.delete_button));
				deleteButton.setSingleLine(true);
				deleteButton.setPadding((int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3),
						(int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3));
				// Created hidden at the right edge, vertically centred; showDeleteButton makes it
				// visible.
				deleteButton.setVisibility(View.INVISIBLE);

				itemContainer.addView(deleteButton, itemContainer.getChildCount());

				itemContainer.setTag(R.id.custom_list_view_component_list_delete_button_tag_key, deleteButton);
			}

			deleteButton.setOnClickListener(deleteListener);
			deleteButton.setTextColor(Color.WHITE);
			// Each rebind hides the button again, so a recycled row never appears with it showing.
			deleteButton.setVisibility(View.INVISIBLE);
		}

		// Rows with neither an image nor a delete button get no swipe listener, only the click
		// listener below.
		if (deleteListener != null || imageContainer != null) {
			itemContainer.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mActionDownPoint.set((int) motionEvent.getRawX(), (int) motionEvent.getRawY());

						mItemIsSwiped = false;

						break;
					case MotionEvent.ACTION_MOVE:
						if (!mIsActionCompleted) {
							if (mListCanScroll && Math.abs(motionEvent.getRawX() - mActionDownPoint.x) > mMinXForSwipe
									&& Math.abs(motionEvent.getRawY() - mActionDownPoint.y) < mMaxYForSwipe) {
								mListCanScroll = false;

								mItemIsSwiped = true;
							}

							// distance is current X minus down X. Example: down at x=100 with
							// little vertical drift; at x=130 the swipe is recognised (30 > 20);
							// at x=160 distance 60 > 50 opens the menu, or hides this row's delete
							// button if it is the one open; at x=30 distance -70 shows the delete
							// button instead.
							if (mItemIsSwiped) {
								final float distance = motionEvent.getRawX() - mActionDownPoint.x;

								if (distance > mMinDistanceForSwipe) {
									if (hasOpenedDeleteButtonItem() && mOpenedDeleteButtonItemIndex == position) {
										hideDeleteButton(mOpenedDeleteButtonItemContainer);

										mIsActionCompleted = true;
									} else {
										openMenu(position, itemContainer);

										mIsActionCompleted = true;
									}
								} else if (Math.abs(distance) > mMinDistanceForSwipe) {
									showDeleteButton(position, itemContainer);

									mIsActionCompleted = true;
								}
							}
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mListCanScroll = true;

						mIsActionCompleted = false;
					default:
						break;
					}

					// Returning true once swiping means this listener consumes the rest of the
					// gesture.
					return mItemIsSwiped;
				}
			});
		}

		// setOnChildClickListener stores the listener without passing it to the base class, so
		// child clicks reach it only through this row click, with -1 as the id.
		itemContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (mOnChildClickListener != null) {
					mOnChildClickListener.onChildClick(CustomExpandableListViewComponent.this, itemContainer, groupPosition, position, -1);
				}
			}
		});
	}

	/**
	 * A null listener removes an existing button and clears its tag; when no button exists, one is
	 * always created, even for a null listener.
	 */
	public void setItemDeleteButtonListener(final ViewGroup itemContainer, final OnClickListener onClickListener) {
		Button deleteButton;

		if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
			deleteButton = (Button) itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);

			deleteButton.setOnClickListener(onClickListener);

			if (onClickListener == null) {
				itemContainer.removeView(deleteButton);

				itemContainer.setTag(R.id.custom_list_view_component_list_delete_button_tag_key, null);
			}
		} else {
			deleteButton = new Button(this.getContext());

			deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			deleteButton.setId(R.id.custom_list_view_component_delete_button);

			((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			deleteButton.setBackgroundResource(R.drawable.navigation_bar_button_selector);
			deleteButton.setText(mContext.getResources().getString(R.string.delete_button));
			deleteButton.setSingleLine(true);
			deleteButton.setPadding((int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3),
					(int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3));
			deleteButton.setVisibility(View.INVISIBLE);

			itemContainer.addView(deleteButton, itemContainer.getChildCount());
			deleteButton.setOnClickListener(onClickListener);

			itemContainer.setTag(R.id.custom_list_view_component_list_delete_button_tag_key, deleteButton);
		}

		deleteButton.setTextColor(Color.WHITE);
		deleteButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * When the adapter is a HeaderViewListAdapter wrapper, returns the wrapped adapter; otherwise
	 * returns the adapter unchanged.
	 */
	public ExpandableListAdapter getListAdapter() {
		final ExpandableListAdapter adapter = this.getExpandableListAdapter();

		if (adapter instanceof HeaderViewListAdapter) {
			return (ExpandableListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		} else {
			return adapter;
		}
	}

	public void resetMenuActions() {
		if (hasOpenedMenuItem()) {
			// Zero duration snaps the open row back at once instead of animating it.
			closeMenu(mOpenedMenuItemContainer, 0);
		}

		if (hasOpenedDeleteButtonItem()) {
			hideDeleteButton(mOpenedDeleteButtonItemContainer);
		}
	}

	/**
	 * The stored date is shown in the header label and passed to the next onRefresh call; hiding
	 * the header also puts the state back to PULL_TO_REFRESH.
	 */
	public void refreshComplete(final Date updateDate) {
		mLastUpdateDate = updateDate;

		setLastUpdateDate();

		hideRefreshHeader();
	}

	/**
	 * Re-arms the scroll listener so the next time the last row is visible onLoadMore fires again.
	 */
	public void loadMoreComplete() {
		mIsLoadMoreInAction = false;
	}

	public void showLoadMore(final boolean show) {
		// False both hides the footer (GONE) and stops load triggers, even if no footer was added
		// yet.
		mIsLoadMoreActive = show;

		if (mLoadMoreFooterContainerView != null) {
			mLoadMoreFooterContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);

		if (mRefreshState == RefreshStates.NONE) {
			hideRefreshHeader();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		// After a row has detected a horizontal swipe, the list does not intercept, so the row
		// keeps receiving the gesture rather than the list taking it as a scroll.
		if (mListCanScroll) {
			return super.onInterceptTouchEvent(motionEvent);
		} else {
			return false;
		}
	}

	@Override
	public boolean expandGroup(final int groupPosition) {
		// Records only the latest expanded group; the scroll checks use it as the opened row's
		// group.
		mOpenedGroupIndex = groupPosition;

		return super.expandGroup(groupPosition);
	}

	@Override
	public boolean collapseGroup(final int groupPosition) {
		// Collapsing some other group keeps the recorded index.
		if (mOpenedGroupIndex == groupPosition) {
			mOpenedGroupIndex = -1;
		}

		return super.collapseGroup(groupPosition);
	}

	private void initializeListeners() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// Flat row estimate: group index + child position + 1, shifted by one for the
				// refresh header. Example: group 2, child 3 gives 6; with the header, the opened
				// state is dropped when 6 is below first visible - 1 or above last visible - 1.
				int offset = mHasOnRefreshListener ? 1 : 0;

				if (hasOpenedMenuItem()
						&& (getOpenedGroupIndex() + getOpenedMenuItemIndex() + 1 < getFirstVisiblePosition() - offset || getOpenedGroupIndex()
								+ getOpenedMenuItemIndex() + 1 > getLastVisiblePosition() - offset)) {
					// Only the bookkeeping is cleared here; the row view itself is not animated
					// back.
					setOpenedMenuItem(-1, null);
				}

				if (hasOpenedDeleteButtonItem()
						&& (getOpenedGroupIndex() + getOpenedDeleteButtonIndex() + 1 < getFirstVisiblePosition() - offset || getOpenedGroupIndex()
								+ getOpenedDeleteButtonIndex() + 1 > getLastVisiblePosition() - offset)) {
					setOpenedDeleteButtonItem(-1, null);
				}

				// Not during REFRESHING; fires when the last visible position equals the last
				// index of getCount.
				if (mHasOnLoadMoreListener && mIsLoadMoreActive && !mIsLoadMoreInAction && mRefreshState != RefreshStates.REFRESHING
						&& getLastVisiblePosition() == getCount() - 1) {

					if (mOnLoadMoreListener != null) {
						// Set before calling the listener so scroll callbacks caused by that call
						// cannot fire it again.
						mIsLoadMoreInAction = true;

						mOnLoadMoreListener.onLoadMore();
					}
				}
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Pull tracking only while the first row is visible, refresh is registered and
					// no refresh is running.
					if (mHasOnRefreshListener && getFirstVisiblePosition() == 0 && mRefreshState != RefreshStates.REFRESHING) {
						if (mRefreshDownPointY == 0) {
							mRefreshDownPointY = motionEvent.getY();
						}

						// Offset relative to a hidden header. Example with a 300 px header:
						// dragging 100 px gives -200 (header partly shown, PULL_TO_REFRESH);
						// dragging 400 px gives 100, which setRefreshHeaderPadding halves to a 50
						// px margin, RELEASE_TO_REFRESH; dragging back above the start point gives
						// less than -300 and hides the header.
						final int padding = (int) (motionEvent.getY() - mRefreshDownPointY - mRefreshContainerView.getHeight());

						if (padding < (mRefreshContainerView.getHeight() * -1)) {
							hideRefreshHeader();
						} else {
							setRefreshHeaderPadding(padding);

							if (padding <= 0) {
								setRefreshState(RefreshStates.PULL_TO_REFRESH);
							} else {
								setRefreshState(RefreshStates.RELEASE_TO_REFRESH);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mRefreshDownPointY > 0) {
						// Releasing before the header is fully out cancels; releasing past it
						// resets the pull and starts the closing loop, which leads to REFRESHING.
						if (mRefreshState == RefreshStates.PULL_TO_REFRESH) {
							hideRefreshHeader();
						} else if (mRefreshState == RefreshStates.RELEASE_TO_REFRESH) {
							mRefreshDownPointY = 0;

							// The Handler exists only after setOnRefreshListener, which is also
							// the only way mRefreshDownPointY becomes non-zero.
							closeRefreshHeaderHandler.postDelayed(closeRefreshHeaderRunnable, 0);
						}
					}
					break;
				}

				// While a pull is tracked the touch is consumed, so the list does not scroll under
				// the finger.
				return mRefreshDownPointY > 0 ? true : false;
			}
		});
	}

	private void initializeAnimations() {
		// Arrow flips half a turn about its centre in 250 ms; fill-after keeps the final angle
		// until the next clearAnimation.
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		reverseFlipAnimation.setFillAfter(true);

		// Handler() binds to the looper of the thread calling setOnRefreshListener.
		closeRefreshHeaderHandler = new Handler();
		closeRefreshHeaderRunnable = new Runnable() {
			@Override
			public void run() {
				int padding = ((ViewGroup.MarginLayoutParams) mRefreshContainerView.getLayoutParams()).topMargin;

				// Each tick lowers the margin by one and setRefreshHeaderPadding halves positive
				// values, so it shrinks quickly: 50 → 24 → 11 → 5 → 2 → 0 → -1; the -1 step
				// switches to REFRESHING, which calls onRefresh, and pins the margin at 0 with the
				// header fully shown.
				--padding;

				if (padding < 0) {
					setRefreshState(RefreshStates.REFRESHING);

					padding = 0;
				} else {
					setRefreshState(RefreshStates.REFRESHING_TEXT);

					closeRefreshHeaderHandler.postDelayed(this, CLOSE_REFRESH_HEADER_ANIMATION_PERIOD);
				}

				setRefreshHeaderPadding(padding);
			}
		};
	}

	private void openMenu(final int position, final View itemContainer) {
		// Re-swiping the open row is a no-op; otherwise any other open menu and delete button are
		// closed first, so at most one of each is open.
		if (getOpenedMenuItemIndex() == position) {
			return;
		}

		if (hasOpenedMenuItem()) {
			closeMenu(mOpenedMenuItemContainer);
		}

		if (hasOpenedDeleteButtonItem()) {
			hideDeleteButton(mOpenedDeleteButtonItemContainer);
		}

		if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
			final ImageView itemImage = (ImageView) itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);
			itemContainer.setDrawingCacheEnabled(true);
			itemContainer.buildDrawingCache(false);

			// Snapshot of the row's left strip, as wide as the image and as tall as the row, taken
			// before the drawing cache is disabled.
			final Bitmap itemDrawingCache = Bitmap.createBitmap(itemContainer.getDrawingCache(), 0, 0, itemImage.getWidth(), itemContainer.getHeight());
			itemContainer.setDrawingCacheEnabled(false);

			// Slides the row from its own left edge by the image's left offset over 200 ms; at the
			// end the image shows the snapshot and the row itself is hidden.
			final TranslateAnimation animation = new TranslateAnimation(itemContainer.getLeft(), itemImage.getLeft(), 0, 0);
			animation.setDuration(mMenuAnimationDuration);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					itemImage.setImageBitmap(itemDrawingCache);

					itemContainer.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationStart(final Animation animation) {
				}
			});

			itemContainer.startAnimation(animation);

			// Recorded as open only when the row has an image; rows without one never open a menu.
			setOpenedMenuItem(position, itemContainer);
		}
	}

	private void closeMenu(final View itemContainer) {
		closeMenu(itemContainer, mMenuAnimationDuration);
	}

	/**
	 * Reverses openMenu: slides the row back from the image's offset and makes it visible at the
	 * end. It does nothing when no menu is recorded as open, and clears the record only if the
	 * given container has an image.
	 */
	private void closeMenu(final View itemContainer, final long duration) {
		if (!hasOpenedMenuItem()) {
			return;
		}

		if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
			final ImageView itemImage = (ImageView) itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);

			final TranslateAnimation animation = new TranslateAnimation(itemImage.getLeft(), itemContainer.getLeft(), 0, 0);
			animation.setDuration(duration);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					itemContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationStart(final Animation animation) {
				}
			});

			itemContainer.startAnimation(animation);

			setOpenedMenuItem(-1, null);
		}
	}

	private void showDeleteButton(final int position, final View itemContainer) {
		// Opening clears any open menu and any other row's delete button first; the row is
		// recorded only if it has a delete button tag.
		if (getOpenedDeleteButtonIndex() == position) {
			return;
		}

		if (hasOpenedMenuItem()) {
			closeMenu(mOpenedMenuItemContainer);
		}

		if (hasOpenedDeleteButtonItem()) {
			hideDeleteButton(mOpenedDeleteButtonItemContainer);
		}

		if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
			final Button deleteButton = (Button) itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
			deleteButton.setVisibility(View.VISIBLE);

			setOpenedDeleteButtonItem(position, itemContainer);
		}
	}

	/**
	 * No-op when no delete button is recorded as open; hiding leaves the button's listener
	 * attached.
	 */
	private void hideDeleteButton(final View itemContainer) {
		if (!hasOpenedDeleteButtonItem()) {
			return;
		}

		if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
			final Button deleteButton = (Button) itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
			deleteButton.setVisibility(View.INVISIBLE);

			setOpenedDeleteButtonItem(-1, null);
		}
	}

	private int getOpenedGroupIndex() {
		return mOpenedGroupIndex;
	}

	private int getOpenedMenuItemIndex() {
		return mOpenedMenuItemIndex;
	}

	private void setOpenedMenuItem(final int position, final View itemContainer) {
		mOpenedMenuItemIndex = position;
		mOpenedMenuItemContainer = itemContainer;
	}

	private int getOpenedDeleteButtonIndex() {
		return mOpenedDeleteButtonItemIndex;
	}

	private boolean hasOpenedMenuItem() {
		return mOpenedMenuItemIndex > -1;
	}

	private void setOpenedDeleteButtonItem(final int position, final View itemContainer) {
		mOpenedDeleteButtonItemIndex = position;
		mOpenedDeleteButtonItemContainer = itemContainer;
	}

	private boolean hasOpenedDeleteButtonItem() {
		return mOpenedDeleteButtonItemIndex > -1;
	}

	private void setRefreshHeaderPadding(final int padding) {
		mRefreshContainerMarginLayoutParams = ((ViewGroup.MarginLayoutParams) mRefreshContainerView.getLayoutParams());
		// Positive margins are halved to give the drag resistance (100 px of pull moves the header
		// 50 px); negative ones pass through so -height hides it completely.
		mRefreshContainerMarginLayoutParams.topMargin = padding > 0 ? padding / 2 : padding;

		mRefreshContainerView.setLayoutParams(mRefreshContainerMarginLayoutParams);
	}

	private void hideRefreshHeader() {
		// Clearing the pull start first means the change to PULL_TO_REFRESH below plays no reverse
		// arrow animation.
		mRefreshDownPointY = 0;

		setRefreshHeaderPadding(mRefreshContainerView.getHeight() * -1);
		setRefreshState(RefreshStates.PULL_TO_REFRESH);
	}

	private void setRefreshState(final RefreshStates refreshState) {
		if (mRefreshState != refreshState) {
			// set before the listener runs: it may complete the refresh at once
			mRefreshState = refreshState;

			switch (refreshState) {
			case PULL_TO_REFRESH: {
				mRefreshProgressBar.setVisibility(View.GONE);
				mRefreshImageView.setVisibility(View.VISIBLE);
				mRefreshImageView.clearAnimation();

				// The arrow flips back only while a pull is still being tracked, not when the
				// header is hidden or first set up.
				if (mRefreshDownPointY > 0) {
					mRefreshImageView.startAnimation(reverseFlipAnimation);
				}

				mRefreshTextView.setText(mContext.getString(R.string.customlistview_pulldowntorefresh));
				mRefreshLastUpdateTextView.setVisibility(View.VISIBLE);
				break;
			}
			case RELEASE_TO_REFRESH: {
				mRefreshProgressBar.setVisibility(View.GONE);
				mRefreshImageView.setVisibility(View.VISIBLE);
				mRefreshImageView.clearAnimation();
				mRefreshImageView.startAnimation(flipAnimation);

				mRefreshTextView.setText(mContext.getString(R.string.customlistview_releasetorefresh));
				mRefreshLastUpdateTextView.setVisibility(View.VISIBLE);
				break;
			}
			case REFRESHING: {
				mRefreshProgressBar.setVisibility(View.VISIBLE);
				mRefreshImageView.clearAnimation();
				mRefreshImageView.setVisibility(View.GONE);

				mRefreshTextView.setText(mContext.getString(R.string.customlistview_loading));

				// Fires only on entering REFRESHING; REFRESHING_TEXT, used during the closing
				// loop, shows the same spinner and text without calling the listener.
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(mLastUpdateDate);
				}
				break;
			}
			case REFRESHING_TEXT: {
				mRefreshProgressBar.setVisibility(View.VISIBLE);
				mRefreshImageView.clearAnimation();
				mRefreshImageView.setVisibility(View.GONE);

				mRefreshTextView.setText(mContext.getString(R.string.customlistview_loading));
				break;
			}
			}
		}
	}

	private void setLastUpdateDate() {
		// Label, then the formatted date, then the formatted time, separated by spaces.
		mRefreshLastUpdateTextView.setText(String.format("%s %s %s", mContext.getString(R.string.customlistview_lastupdated),
				DateTimeUtils.getFormatedDate(mLastUpdateDate, DateTimeFormatEnum.Default), DateTimeUtils.getFormatedTime(mLastUpdateDate)));
	}

	private class CustomListViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (mRefreshContainerView != null) {
				// The header is made 100 density units tall, for example 200 px at density 2, then
				// pushed fully up by an equal negative margin so it starts hidden.
				final int height = (int) (new DeviceData().getScreenDensity() * 100f);

				if (height > 0) {
					mRefreshContainerView.getLayoutParams().height = height;

					setRefreshHeaderPadding((height) * -1);

					requestLayout();
				}
			}

			// Asks the list's view tree observer to drop this listener after its first call.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	private enum RefreshStates {
		NONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, REFRESHING_TEXT
	}
}
