/*
 * A ListView that adds three optional behaviours on top of a normal list. First, a pull-down
 * header collapses in steps and then calls a refresh listener. Second, a footer calls a load-more
 * listener when the last row comes into view. Third, rows bound through setItemListeners react to
 * horizontal swipes: a right swipe slides the row aside over a snapshot image, and a left swipe
 * shows a delete button. Rows share one set of gesture fields and one record of the opened row,
 * and the header moves through the RefreshStates values set by the touch listener, the collapse
 * runnable and refreshComplete.
 */
package eu.torvaza.components.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.common.R;
import eu.torvaza.device.DeviceData;
import eu.torvaza.enums.DateTimeFormatEnum;
import eu.torvaza.utils.DateTimeUtils;
import eu.torvaza.utils.DisplayUtils;

import java.util.Date;

public class CustomListViewComponent extends ListView {

    /**
     * Duration in milliseconds of each half-turn of the refresh arrow.
     */
    private final int ROTATE_ARROW_ANIMATION_DURATION = 250;
    private RefreshStates mRefreshState;
    private View mRefreshHeaderView;
    private View mLoadMoreFooterView;
    private View mLoadMoreFooterContainerView;
    private RelativeLayout mRefreshContainerView;
    private ProgressBar mRefreshProgressBar;
    private ImageView mRefreshImageView;
    private TextView mRefreshTextView;
    private TextView mRefreshLastUpdateTextView;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Date mLastUpdateDate;
    private String mLastUpdateDateFormat;
    /**
     * Cleared once a row swipe is recognised, so onInterceptTouchEvent stops the list from taking
     * the gesture for scrolling; set again on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mListCanScroll = true;
    private boolean mIsLoadMoreActive;
    private boolean mIsLoadMoreInAction;
    private boolean mHasOnRefreshListener;
    private boolean mHasOnLoadMoreListener;
    /**
     * Swipe flags, one for row containers and one for row image views, each returned from its
     * touch listener so a recognised swipe consumes the rest of the gesture.
     */
    private boolean mItemIsSwiped = false;
    private boolean mItemImageIsSwiped = false;
    /**
     * Latches after one swipe action (open menu, close menu, show or hide delete) so a single
     * gesture triggers at most one action; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIsActionCompleted = false;
    /**
     * Y of the first move event of a pull-down; zero means no pull is being tracked, and the list
     * touch listener consumes events while it is above zero.
     */
    private float mRefreshDownPointY = 0;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    /**
     * Delay in milliseconds between collapse steps of the header after release.
     */
    private int CLOSE_REFRESH_HEADER_ANIMATION_PERIOD = 1;
    private Handler closeRefreshHeaderHandler;
    private Runnable closeRefreshHeaderRunnable;
    private ViewGroup.MarginLayoutParams mRefreshContainerMarginLayoutParams;
    /**
     * Swipe thresholds in raw pixels: more than 20 horizontally and less than 20 vertically marks
     * a swipe, and more than 50 horizontally performs its action.
     */
    private int mMinXForSwipe = 20;
    private int mMaxYForSwipe = 20;
    private int mMinDistanceForSwipe = 50;
    /**
     * Down point shared by every row's touch listeners; only one gesture runs at a time, so one
     * instance is reused.
     */
    private Point mActionDownPoint = new Point();

    /**
     * Adapter position and view of the row whose menu is open, or -1 and null when none is open.
     */
    private int mOpenedMenuItemIndex = -1;
    private View mOpenedMenuItemContainer = null;
    /**
     * Adapter position and view of the row showing its delete button, or -1 and null when none is
     * shown.
     */
    private int mOpenedDeleteButtonItemIndex = -1;
    private View mOpenedDeleteButtonItemContainer = null;

    private int mMenuAnimationDuration = 200;
    private int mDeleteButtonAnimationDuration = 300;

    /**
     * Last first-visible position reported to the context, so onFirstItemChanged fires only on
     * change; starting at 0 means the initial top position is not reported.
     */
    private int mFirstVisibleItemPosition = 0;

    Context mContext;

    /**
     * Installs this class's own scroll and touch listeners; calling setOnScrollListener or
     * setOnTouchListener from outside replaces them and disables refresh, load-more and menu
     * cleanup.
     */
    public CustomListViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setVerticalFadingEdgeEnabled(false);

        initializeListeners();
    }

    /**
     * Keeps the listener here instead of passing it to ListView, so it is invoked only by the row
     * click handlers that setItemListeners installs.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Inflates and adds the header only on the first call; later calls just replace the listener.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        if (mRefreshHeaderView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mRefreshHeaderView = inflater.inflate(R.layout.custom_listview_refresh_header, null);

            addHeaderView(mRefreshHeaderView);

            mRefreshContainerView = (RelativeLayout) mRefreshHeaderView.findViewById(R.id.custom_list_view_component_refresh_container);
            // Height starts at zero so the header takes no space until the global layout listener
            // gives it its real height.
            mRefreshContainerView.getLayoutParams().height = 0;
            mRefreshContainerView.requestLayout();

            mRefreshProgressBar = (ProgressBar) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_progress);
            mRefreshImageView = (ImageView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_image);
            mRefreshTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_text);
            mRefreshLastUpdateTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_last_update_text);

            initializeAnimations();

            // The state is still null here, so this call applies the pull text; the down point is
            // zero, so no arrow animation starts.
            setRefreshState(RefreshStates.PULL_TO_REFRESH);

            // Height and the hiding negative margin are set after layout, when the screen density
            // is used to size the header.
            mRefreshContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new CustomListViewOnGlobalLayoutListener());
        }

        mOnRefreshListener = onRefreshListener;
        mHasOnRefreshListener = true;
    }

    /**
     * Inflates and adds the footer only on the first call; each call also re-enables load-more.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        if (mLoadMoreFooterView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mLoadMoreFooterView = inflater.inflate(R.layout.custom_listview_load_more_footer, null);

            addFooterView(mLoadMoreFooterView);

            mLoadMoreFooterContainerView = mLoadMoreFooterView.findViewById(R.id.custom_list_view_component_load_more_container);
        }

        mOnLoadMoreListener = onLoadMoreListener;
        mHasOnLoadMoreListener = true;
        mIsLoadMoreActive = true;
    }

    /**
     * Binds a row with a delete button but no image menu.
     */
    public void setItemListeners(int position, final ViewGroup itemContainer, final View.OnClickListener deleteListener) {
        setItemListeners(position, itemContainer, null, deleteListener);
    }

    /**
     * Binds a row with an image menu but no delete button.
     */
    public void setItemListeners(int position, final ViewGroup itemContainer, final ViewGroup itemImageContainer) {
        setItemListeners(position, itemContainer, itemImageContainer, null);
    }

    /**
     * Called for each row binding, usually from an adapter's getView. The image view and delete
     * button are created once per row view and cached as tags on itemContainer, so a recycled row
     * reuses them, while every listener is installed again to capture the current position. The
     * item click handler is always installed; the swipe handler only when a delete listener or
     * image container is given.
     */
    public void setItemListeners(final int position, final ViewGroup itemContainer,
                                 final ViewGroup itemImageContainer, final View.OnClickListener deleteListener) {
        if (itemImageContainer != null) {
            final ImageView itemImageView;

            // A tag on the container marks a recycled row that already owns its image view.
            if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key)!= null) {
                itemImageView = (ImageView)itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);
            } else {
               itemImageView = new ImageView(getContext());
               itemImageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
               itemImageView.setId(R.id.custom_list_view_component_item_image);
               // Added as the last child so it draws above the container's other children.
               itemImageContainer.addView(itemImageView, itemImageContainer.getChildCount());

               itemContainer.setTag(R.id.custom_list_view_component_list_item_image_view_tag_key, itemImageView);
            }

            // Touches on the snapshot image: a left swipe of more than 50 pixels from the down
            // point closes the open menu.
            itemImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActionDownPoint.set((int) event.getRawX(), (int) event.getRawY());
                            mItemImageIsSwiped = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!mIsActionCompleted) {
                                // Recognises a horizontal swipe only while no other swipe holds
                                // the list, and only while the finger has stayed within 20 pixels
                                // vertically.
                                if (mListCanScroll && Math.abs(event.getRawX() - mActionDownPoint.x) > mMinXForSwipe
                                        && Math.abs(event.getRawY() -  mActionDownPoint.y) < mMaxYForSwipe) {
                                    mListCanScroll = false;
                                    mItemImageIsSwiped = true;
                                }

                                // Down X minus current X is positive for a leftward move, so only
                                // a left swipe closes the menu.
                                if (mItemImageIsSwiped
                                        && mActionDownPoint.x - event.getRawX() > mMinDistanceForSwipe) {
                                    closeMenu(itemContainer);
                                    mIsActionCompleted = true;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mListCanScroll = true;
                            mIsActionCompleted = false;
                            break;
                        default:
                            break;
                    }

                    return mItemImageIsSwiped;
                }
            });

            // Tapping the snapshot also closes the menu.
            itemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        closeMenu(itemContainer);
                }
            });

            // A recycled row may have been hidden by openMenu; making it visible and raising it
            // restores the closed look on rebind.
            itemContainer.setVisibility(View.VISIBLE);
            itemContainer.bringToFront();
        }

        // The delete button is built once per row view, centred vertically at the right edge, with
        // padding converted from dp.
        if (deleteListener != null) {
            final Button deleteButton;

            if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
                deleteButton = (Button)itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
            } else {
                deleteButton = new Button(getContext());
                deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                deleteButton.setId(R.id.custom_list_view_component_delete_button);
                ((RelativeLayout.LayoutParams)deleteButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams)deleteButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteButton.setBackgroundResource(R.drawable.navigation_bar_button_selector);
                deleteButton.setText(mContext.getResources().getString(R.string.delete_button));
                deleteButton.setSingleLine(true);
                deleteButton.setPadding((int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3),
                        (int) DisplayUtils.dipToPx(mContext, 5), (int) DisplayUtils.dipToPx(mContext, 3));

                deleteButton.setVisibility(View.INVISIBLE);

                itemContainer.addView(deleteButton, itemContainer.getChildCount());

                itemContainer.setTag(R.id.custom_list_view_component_list_delete_button_tag_key, deleteButton);
            }

            // Rebinding replaces the click target with this row's listener and hides the button,
            // so a recycled row never shows a leftover button.
            deleteButton.setOnClickListener(deleteListener);
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setVisibility(View.INVISIBLE);
        }

        // Row swipe handling: the same thresholds decide whether a swipe is recognised, and the
        // sign of the horizontal distance picks the action.
        if (deleteListener != null || itemImageContainer != null) {
            itemContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActionDownPoint.set((int) event.getRawX(), (int) event.getRawY());
                            mItemIsSwiped = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!mIsActionCompleted) {
                                if (mListCanScroll && Math.abs(event.getRawX() - mActionDownPoint.x) > mMinXForSwipe
                                        && Math.abs(event.getRawY() -  mActionDownPoint.y) < mMaxYForSwipe) {
                                    mListCanScroll = false;
                                    mItemIsSwiped = true;
                                }

                                if (mItemIsSwiped) {
                                    // Current X minus down X: with the 50 pixel threshold, a value
                                    // of 60 is a right swipe that opens the menu, or closes this
                                    // row's own delete button; a value of -60 shows the delete
                                    // button; a value of 30 does nothing yet.
                                    float distance = event.getRawX() - mActionDownPoint.x;

                                    if (distance > mMinDistanceForSwipe) {
                                        if (hasOpenedDeleteButtonItem()
                                                && mOpenedDeleteButtonItemIndex == position) {
                                            hideDeleteButton(mOpenedDeleteButtonItemContainer);
                                            mIsActionCompleted = true;
                                        } else {
                                            openMenu(position, itemContainer);
                                            mIsActionCompleted = true;
                                        }
                                    } else if (Math.abs(distance) > mMinDistanceForSwipe) {
                                        // Reached only for distances below -50, that is a left
                                        // swipe.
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
                            break;
                        default:
                            break;
                    }

                    // Returning true once a swipe is recognised keeps the container's click from
                    // firing at the end of the swipe.
                    return mItemIsSwiped;
                }
            });
        }

        // Forwards a click with the wrapped adapter's id, so the position counts from the first
        // data row and does not include the refresh header.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(CustomListViewComponent.this, itemContainer, position, getListAdapter().getItemId(position));
                }
            }
        });
    }

    /**
     * ListView wraps the adapter in HeaderViewListAdapter when headers or footers exist, so
     * unwrapping gives back the caller's own adapter.
     */
    public ListAdapter getListAdapter() {
        ListAdapter adapter = getAdapter();

        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }

        return adapter;
    }

    public void setDateFormat(String dateFormat) {
        mLastUpdateDateFormat = dateFormat;
    }

    /**
     * Closes the open menu with a zero-length animation and hides any shown delete button.
     */
    public void resetMenuActions() {
        if (hasOpenedMenuItem()) {
            closeMenu(mOpenedMenuItemContainer, 0);
        }

        if (hasOpenedDeleteButtonItem()) {
            hideDeleteButton(mOpenedDeleteButtonItemContainer);
        }
    }

    /**
     * Shows the new date in the header and collapses it, which returns the state to
     * PULL_TO_REFRESH.
     */
    public void refreshComplete(Date lastUpdateDate) {
        mLastUpdateDate = lastUpdateDate;
        setLastUpdateDate();

        hideRefreshHeader();
    }

    /**
     * Allows onScroll to trigger the next load-more once the caller has finished loading.
     */
    public void loadMoreComplete() {
        mIsLoadMoreInAction = false;
    }

    /**
     * Besides hiding the footer's contents, the flag stops onScroll from calling the load-more
     * listener.
     */
    public void showLoadMore(boolean show) {
        mIsLoadMoreActive = show;

        if (mLoadMoreFooterContainerView != null) {
            mLoadMoreFooterContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Collapses the header after each layout pass, but only while the state is NONE.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mRefreshState == RefreshStates.NONE) {
            hideRefreshHeader();
        }

    }

    /**
     * While a row swipe holds the gesture, the list does not intercept, so the row keeps receiving
     * the move events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mListCanScroll ? super.onInterceptTouchEvent(event) : false;
    }

    //**************************************************************************************************************************************
    //PRIVATE METHODS
    //**************************************************************************************************************************************
    @SuppressWarnings("deprecation")
    private void initializeListeners() {
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hosting Context receives the first visible position when it implements
                // OnFirstItemChangedListener; the position counts header rows.
                if (mFirstVisibleItemPosition != firstVisibleItem && mContext instanceof OnFirstItemChangedListener) {
                    OnFirstItemChangedListener onFirstItemChangedListener = (OnFirstItemChangedListener)mContext;

                    if (onFirstItemChangedListener != null) {
                        onFirstItemChangedListener.onFirstItemChanged(firstVisibleItem);
                        mFirstVisibleItemPosition = firstVisibleItem;
                    }
                }

                // The refresh header shifts list positions by one
                int headerViewsCount = mHasOnRefreshListener ? 1 : 0;

                // A row that has scrolled out of view may be recycled, so the opened-row record is
                // dropped without animation. For example, with the header present and first
                // visible position 3, the first visible data index is 2, so an opened index of 1
                // is cleared.
                if (hasOpenedMenuItem()
                        && (mOpenedMenuItemIndex < getFirstVisiblePosition() - headerViewsCount || mOpenedMenuItemIndex > getLastVisiblePosition() - headerViewsCount)) {
                    setOpenedMenuItem(-1, null);
                }

                if (hasOpenedDeleteButtonItem()
                        && (mOpenedDeleteButtonItemIndex < getFirstVisiblePosition() - headerViewsCount || mOpenedDeleteButtonItemIndex > getLastVisiblePosition() - headerViewsCount)) {
                    setOpenedDeleteButtonItem(-1, null);
                }

                // Load-more fires once the last list row, which counts the footer, is visible, and
                // only when no load-more or refresh is already running.
                if (mHasOnLoadMoreListener && mIsLoadMoreActive) {
                    if (!mIsLoadMoreInAction && mRefreshState != RefreshStates.REFRESHING
                            && getLastVisiblePosition() == getCount() - 1 ) {
                        if (mOnLoadMoreListener != null) {
                            // Set before the call so the scroll events that keep arriving do not
                            // fire the listener again before loadMoreComplete.
                            mIsLoadMoreInAction = true;
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });

        // Drives the pull-to-refresh header from the list's own touches; returning true while a
        // pull is tracked keeps ListView from handling those events itself.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // On release, a header still short of its full height collapses, while a
                        // header pulled past it starts the stepwise collapse that ends in
                        // REFRESHING.
                        if (mRefreshDownPointY > 0) {
                            if (mRefreshState == RefreshStates.PULL_TO_REFRESH) {

                                hideRefreshHeader();

                            } else if (mRefreshState == RefreshStates.RELEASE_TO_REFRESH) {

                                // Zeroed first so the list touch listener stops consuming events
                                // and the next pull starts fresh.
                                mRefreshDownPointY = 0;

                                closeRefreshHeaderHandler.postDelayed(closeRefreshHeaderRunnable, 0);

                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A pull is tracked only with the header installed, with the list at its
                        // top, and with no refresh already running.
                        if (mHasOnRefreshListener
                                && getFirstVisiblePosition() == 0
                                && mRefreshState != RefreshStates.REFRESHING) {
                            if (mRefreshDownPointY == 0) {
                                mRefreshDownPointY = event.getY();
                            }

                            // Pulled distance minus header height. With a 200 pixel header, a 150
                            // pixel drag gives -50, so the header stays partly hidden in the pull
                            // state; a 300 pixel drag gives 100, which becomes a margin of 50 and
                            // the release state.
                            int refreshContainerPaddingTop = (int)(event.getY() - mRefreshDownPointY - mRefreshContainerView.getHeight());

                            // True only when the finger has moved above its starting point, so the
                            // header is hidden again.
                            if (refreshContainerPaddingTop < mRefreshContainerView.getHeight() * -1) {

                                hideRefreshHeader();

                            } else {
                                setRefreshHeaderPadding(refreshContainerPaddingTop);

                                if (refreshContainerPaddingTop <= 0) {
                                    setRefreshState(RefreshStates.PULL_TO_REFRESH);
                                } else {
                                    setRefreshState(RefreshStates.RELEASE_TO_REFRESH);
                                }
                            }

                        }

                        break;

                    default:
                        break;
                }

                // Returning true means the list consumes the event, so the list does not scroll
                // while the header is being pulled.
                return mRefreshDownPointY > 0;
            }
        });
    }

    /**
     * Called once, from setOnRefreshListener, when the header views exist.
     */
    private void initializeAnimations() {
        // Rotates the arrow half a turn about its centre; fill-after keeps it turned until the
        // next animation.
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        reverseFlipAnimation.setFillAfter(true);

        // The handler is bound to the looper of the thread that calls setOnRefreshListener.
        closeRefreshHeaderHandler = new Handler();
        closeRefreshHeaderRunnable = new Runnable() {

            @Override
            public void run() {
                // Each step lowers the margin by one, and setRefreshHeaderPadding then halves it.
                // A margin of 40 goes 39 then 19, then 9, 4, 1 and 0; one more step falls below
                // zero, clamps to 0, stops reposting and enters REFRESHING with the header fully
                // shown.
                int refreshContainerMarginTop = ((MarginLayoutParams)mRefreshContainerView.getLayoutParams()).topMargin;

                refreshContainerMarginTop--;

                if (refreshContainerMarginTop < 0) {
                    refreshContainerMarginTop = 0;

                    setRefreshState(RefreshStates.REFRESHING);
                } else {
                    setRefreshState(RefreshStates.REFRESHING_TEXT);

                    // Posts this same runnable again, so the steps repeat until the margin passes
                    // zero.
                    closeRefreshHeaderHandler.postDelayed(this, CLOSE_REFRESH_HEADER_ANIMATION_PERIOD);
                }

                setRefreshHeaderPadding(refreshContainerMarginTop);
            }
        };
    }

    /**
     * Slides the row aside and, once the animation ends, leaves a bitmap of its left part, as wide
     * as the image view, showing in the image view while the row itself is hidden. Any other open
     * menu or delete button is closed first, so at most one row is open.
     */
    private void openMenu(final int position, final View itemContainer) {

        // Swiping an already opened row again does nothing.
        if (getOpenedMenuItemIndex() == position) return;

        if (hasOpenedMenuItem()) {
            closeMenu(mOpenedMenuItemContainer);
        }

        if (hasOpenedDeleteButtonItem()) {
            hideDeleteButton(mOpenedDeleteButtonItemContainer);
        }

        // Rows bound without an image container have no image tag, so the right swipe does nothing
        // for them.
        if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
            final ImageView itemImage = (ImageView)itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);

            // The drawing cache is built only to take the snapshot and is turned off straight
            // after.
            itemContainer.setDrawingCacheEnabled(true);
            itemContainer.buildDrawingCache(false);

            // The snapshot covers the row's full height but only the image view's width, starting
            // at the row's left edge.
            final Bitmap itemDrawingCache = Bitmap.createBitmap(itemContainer.getDrawingCache(), 0, 0, itemImage.getWidth(), itemContainer.getHeight());

            itemContainer.setDrawingCacheEnabled(false);

            // TranslateAnimation takes offsets from the view's own position, so the row moves by
            // values taken from the left edges of the row and of the image view.
            TranslateAnimation itemTranslation = new TranslateAnimation(itemContainer.getLeft(), itemImage.getLeft(), 0, 0);
            itemTranslation.setDuration(mMenuAnimationDuration);
            itemTranslation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @SuppressWarnings("deprecation")
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row snaps back when the animation ends, since fill-after is not set;
                    // hiding it at that moment leaves only the snapshot image visible.
                    itemImage.setImageBitmap(itemDrawingCache);

                    itemContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            itemContainer.startAnimation(itemTranslation);

            // Recorded at once, before the animation finishes, so a quick second swipe sees the
            // row as open.
            setOpenedMenuItem(position, itemContainer);
        }
    }

    @SuppressWarnings("deprecation")
    private void closeMenu(final View itemContainer) {
        closeMenu(itemContainer, mMenuAnimationDuration);
    }

    /**
     * Runs only while some menu is recorded as open; it slides the given row back and clears the
     * record.
     */
    private void closeMenu(final View itemContainer, long animationDuration) {
        if (!hasOpenedMenuItem()) return;

        if (itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key) != null) {
            final ImageView itemImage = (ImageView)itemContainer.getTag(R.id.custom_list_view_component_list_item_image_view_tag_key);

            // The reverse of the offsets used by openMenu.
            TranslateAnimation itemTranslation = new TranslateAnimation(itemImage.getLeft(), itemContainer.getLeft(), 0, 0);
            itemTranslation.setDuration(animationDuration);
            itemTranslation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row reappears only when the slide back ends, covering the snapshot image
                    // again.
                    itemContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            itemContainer.startAnimation(itemTranslation);

            setOpenedMenuItem(-1, null);
        }
    }

    /**
     * Makes the stored delete button visible and records the row, after closing any open menu or
     * other delete button so at most one row is open.
     */
    private void showDeleteButton(final int position, final View itemContainer) {

        if (getOpenedDeleteButtonIndex() == position) return;

        if (hasOpenedMenuItem()) {
            closeMenu(mOpenedMenuItemContainer);
        }

        if (hasOpenedDeleteButtonItem()) {
            hideDeleteButton(mOpenedDeleteButtonItemContainer);
        }

        // Rows bound without a delete listener have no button tag, so the left swipe does nothing
        // for them.
        if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key) != null) {
            final View deleteButton = (Button)itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
            deleteButton.setVisibility(View.VISIBLE);
            setOpenedDeleteButtonItem(position, itemContainer);
        }
    }

    /**
     * Hides the stored button and clears the record; nothing happens if no button is recorded as
     * shown.
     */
    private void hideDeleteButton(final View itemContainer) {
        if (!hasOpenedDeleteButtonItem()) return;

        if (itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key)!= null) {
            final View deleteButton = (Button)itemContainer.getTag(R.id.custom_list_view_component_list_delete_button_tag_key);
            deleteButton.setVisibility(View.INVISIBLE);
            setOpenedDeleteButtonItem(-1, null);
        }
    }

    private int getOpenedMenuItemIndex() {
        return mOpenedMenuItemIndex;
    }

    private void setOpenedMenuItem(int itemIndex, View itemContainer) {
        mOpenedMenuItemIndex = itemIndex;
        mOpenedMenuItemContainer = itemContainer;
    }

    /**
     * Index -1 is the "none open" value used by every reset in this class.
     */
    private boolean hasOpenedMenuItem() {
        return mOpenedMenuItemIndex > -1;
    }

    private int getOpenedDeleteButtonIndex() {
        return mOpenedDeleteButtonItemIndex;
    }

    private void setOpenedDeleteButtonItem(int itemIndex, View itemContainer) {
        mOpenedDeleteButtonItemIndex = itemIndex;
        mOpenedDeleteButtonItemContainer = itemContainer;
    }

    private boolean hasOpenedDeleteButtonItem() {
        return mOpenedDeleteButtonItemIndex > -1;
    }

    /**
     * Positive values are halved, so the header moves half as far as the finger once it is fully
     * shown: a value of 100 gives a margin of 50. Negative values are kept as they are, so a
     * hidden header slides in at the finger's speed.
     */
    private void setRefreshHeaderPadding(int paddingTop) {

        mRefreshContainerMarginLayoutParams = (MarginLayoutParams)mRefreshContainerView.getLayoutParams();
        mRefreshContainerMarginLayoutParams.topMargin = paddingTop > 0 ? paddingTop / 2 : paddingTop;

        mRefreshContainerView.setLayoutParams(mRefreshContainerMarginLayoutParams);
    }

    /**
     * Moves the header fully above the list using its current height as a negative margin.
     */
    private void hideRefreshHeader() {
        // Zeroed before the state change so that entering PULL_TO_REFRESH does not play the
        // reverse arrow animation.
        mRefreshDownPointY = 0;

        setRefreshHeaderPadding(mRefreshContainerView.getHeight() * -1);

        setRefreshState(RefreshStates.PULL_TO_REFRESH);
    }

    @SuppressWarnings("deprecation")
    private void setRefreshState(RefreshStates state) {

        // Returning early when the state is unchanged stops repeated move events from restarting
        // the arrow animation or calling the listener twice.
        if (mRefreshState == state) return;

        // set before the listener runs: it may complete the refresh at once
        mRefreshState = state;

        switch (state) {
            case PULL_TO_REFRESH:
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshImageView.setVisibility(View.VISIBLE);
                mRefreshImageView.clearAnimation();
                // The arrow turns back only during a live pull, when the finger drags back from
                // the release state.
                if (mRefreshDownPointY > 0) {
                    mRefreshImageView.startAnimation(reverseFlipAnimation);
                }
                mRefreshTextView.setText(mContext.getString(R.string.customlistview_pulldowntorefresh));
                mRefreshLastUpdateTextView.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_REFRESH:
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshImageView.setVisibility(View.VISIBLE);
                mRefreshImageView.clearAnimation();
                mRefreshImageView.startAnimation(flipAnimation);
                mRefreshTextView.setText(mContext.getString(R.string.customlistview_releasetorefresh));
                mRefreshLastUpdateTextView.setVisibility(View.VISIBLE);
                break;
            // Shown during the stepwise collapse after release; the listener is not called until
            // the REFRESHING step.
            case REFRESHING_TEXT:
                mRefreshProgressBar.setVisibility(View.VISIBLE);
                mRefreshImageView.clearAnimation();
                mRefreshImageView.setVisibility(View.GONE);
                mRefreshTextView.setText(mContext.getString(R.string.customlistview_loading));
                break;
            // Entered once, by the collapse runnable, when the header reaches a margin of zero; it
            // stays there until refreshComplete hides it.
            case REFRESHING:
                mRefreshProgressBar.setVisibility(View.VISIBLE);
                mRefreshImageView.clearAnimation();
                mRefreshImageView.setVisibility(View.GONE);
                mRefreshTextView.setText(mContext.getString(R.string.customlistview_loading));

                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(mLastUpdateDate);
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Builds the "last updated" line from the date passed to refreshComplete.
     */
    private void setLastUpdateDate() {
        String text;

        // With no custom format set, the default date format plus the time is used; otherwise only
        // the date formatted with the given pattern is shown.
        if (TextUtils.isEmpty(mLastUpdateDateFormat)) {
            String date = DateTimeUtils.getFormatedDate(mLastUpdateDate, DateTimeFormatEnum.Default);
            String time = DateTimeUtils.getFormatedTime(mLastUpdateDate);

            text = String.format("%s %s %s", mContext.getString(R.string.customlistview_lastupdated), date, time);
        } else {
            String date = DateTimeUtils.getFormatedDate(mLastUpdateDate, mLastUpdateDateFormat);

            text = String.format("%s %s", mContext.getString(R.string.customlistview_lastupdated), date);
        }

        mRefreshLastUpdateTextView.setText(text);
    }
//**************************************************************************************************************************************
//INNER CLASSES
//**************************************************************************************************************************************

    private class CustomListViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Gives the header its working height of 100 times the screen density in pixels, for
         * example 200 pixels at density 2, and hides it with a -200 margin. It removes itself
         * after the first pass so the height is set only once; a density of zero leaves the header
         * at zero height.
         */
        @Override
        public void onGlobalLayout() {
            if (mRefreshContainerView != null) {
                int refreshContainerHeight = (int) (new DeviceData().getScreenDensity() * 100);
                if (refreshContainerHeight > 0) {
                    mRefreshContainerView.getLayoutParams().height = refreshContainerHeight;

                    setRefreshHeaderPadding(refreshContainerHeight * -1);

                    requestLayout();
                }
            }

            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

//**************************************************************************************************************************************
//NESTED ENUMS
//**************************************************************************************************************************************

    private enum RefreshStates {
        /**
         * Header states. NONE is the only value that makes onLayout collapse the header;
         * REFRESHING_TEXT covers the collapse steps and REFRESHING calls the refresh listener.
         */
        NONE,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        REFRESHING_TEXT,
    }

    /**
     * Implemented by the hosting Context to receive the first visible list position, header rows
     * included, each time it changes.
     */
    public interface OnFirstItemChangedListener {
        public abstract void onFirstItemChanged(int position);
    }
}
