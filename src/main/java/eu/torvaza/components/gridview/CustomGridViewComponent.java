/*
 * Turns a GridView into a pull-to-refresh grid by inserting a header view above it in its
 * LinearLayout parent. Move events at the top of the grid shift the header's top margin and switch
 * between pull and release states. Releasing past the threshold starts a handler loop that slides
 * the header into place and then calls the refresh listener. The caller ends a refresh with
 * refreshComplete, which writes the last-update text and hides the header again. Item clicks come
 * only from per-item click handlers set by setItemListeners, not from GridView's own item click
 * dispatch.
 */
package eu.torvaza.components.gridview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.common.R;
import eu.torvaza.device.DeviceData;
import eu.torvaza.enums.DateTimeFormatEnum;
import eu.torvaza.utils.DateTimeUtils;

import java.util.Date;

public class CustomGridViewComponent extends GridView {
    //region FIELDS

    Context mContext;

    /**
     * Kept here instead of being passed to GridView; only the click handlers from setItemListeners
     * invoke it.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private View mRefreshHeaderView;
    private RelativeLayout mRefreshContainerView;
    private ProgressBar mRefreshProgressBar;
    private ImageView mRefreshImageView;
    private TextView mRefreshTextView;
    private TextView mRefreshLastUpdateTextView;

    /**
     * Gates pulling in the touch listener; it is set by any call to setOnRefreshListener, even
     * with null, and never cleared.
     */
    private boolean mHasOnRefreshListener;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Null until setOnRefreshListener sets PULL_TO_REFRESH; setRefreshState ignores a request for
     * the current state.
     */
    private RefreshStates mRefreshState;
    private String mLastUpdateDateFormat;
    private Date mLastUpdateDate;

    private final int ROTATE_ARROW_ANIMATION_DURATION = 250;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    /**
     * Y of the first move event of a pull; 0 means no pull is in progress, and the touch listener
     * consumes events only while it is above 0.
     */
    private float mRefreshDownPointY = 0;
    private MarginLayoutParams mRefreshContainerMarginLayoutParams;

    /**
     * Milliseconds between steps of closeRefreshHeaderRunnable.
     */
    private int CLOSE_REFRESH_HEADER_ANIMATION_PERIOD = 1;
    private Handler closeRefreshHeaderHandler;
    private Runnable closeRefreshHeaderRunnable;

    //endregion

    //region CONSTRUCTORS & OVERRIDES

    public CustomGridViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        setVerticalFadingEdgeEnabled(false);
        initializeListeners();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //endregion

    //region PUBLIC METHODS

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        if (mRefreshHeaderView == null) {
            if (getParent() instanceof LinearLayout) {
                LinearLayout parent = (LinearLayout) getParent();
                // Vertical orientation with the header at index 0 puts it directly above the grid.
                parent.setOrientation(LinearLayout.VERTICAL);
                mRefreshHeaderView = LayoutInflater.from(mContext).inflate(R.layout.custom_gridview_refresh_header, null);
                parent.addView(mRefreshHeaderView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mRefreshContainerView = (RelativeLayout) mRefreshHeaderView.findViewById(R.id.custom_list_view_component_refresh_container);
                // Zero height keeps the header invisible until the global layout listener gives it
                // a real size and hides it with a negative margin.
                mRefreshContainerView.getLayoutParams().height = 0;
                mRefreshContainerView.requestLayout();

                mRefreshProgressBar = (ProgressBar) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_progress);
                mRefreshImageView = (ImageView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_image);
                mRefreshTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_text);
                mRefreshLastUpdateTextView = (TextView) mRefreshContainerView.findViewById(R.id.custom_list_view_component_refresh_last_update_text);

                initializeAnimations();
                setRefreshState(RefreshStates.PULL_TO_REFRESH);

                mRefreshContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new CustomGridViewOnGlobalLayoutListener());
            } else {
                throw new UnsupportedOperationException("Parent view of activity must be LinearLayout.");
            }
        }
        mOnRefreshListener = onRefreshListener;
        mHasOnRefreshListener = true;
    }

    /**
     * Adapters should call this for each item view; the reported id comes from the adapter's
     * getItemId for that position.
     */
    public void setItemListeners(final int position, final View itemContainer) {
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(CustomGridViewComponent.this, itemContainer, position, getAdapter().getItemId(position));
            }
        });
    }

    public void setDateFormat(String dateFormat) {
        mLastUpdateDateFormat = dateFormat;
    }

    /**
     * Touches the header views, so call it only after setOnRefreshListener; hiding also returns
     * the state to PULL_TO_REFRESH so the next pull can begin.
     */
    public void refreshComplete(Date lastUpdate) {
        mLastUpdateDate = lastUpdate;
        setLastUpdateDate();
        hideRefreshHeader();
    }

    //endregion

    //region OVERRIDES

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mRefreshState == RefreshStates.NONE)
            hideRefreshHeader();
    }

    //endregion

    //region PROPERTIES

    public boolean isRefreshing() {
        return getRefreshState() == RefreshStates.REFRESHING;
    }

    public RefreshStates getRefreshState() {
        return mRefreshState;
    }

    private void setRefreshState(RefreshStates refreshState) {
        if (mRefreshState != refreshState) {
            // set before the listener runs: it may complete the refresh at once
            mRefreshState = refreshState;

            switch (refreshState) {
                case PULL_TO_REFRESH: {
                    mRefreshProgressBar.setVisibility(View.GONE);
                    mRefreshImageView.setVisibility(View.VISIBLE);
                    mRefreshImageView.clearAnimation();

                    // The arrow is reversed only while a pull is in progress, that is, when the
                    // finger drags back from the release state.
                    if (mRefreshDownPointY > 0)
                        mRefreshImageView.startAnimation(reverseFlipAnimation);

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

                // REFRESHING_TEXT shows the loading look while the header slides into place. Only
                // REFRESHING calls the listener, and because repeated states are ignored, it fires
                // once per refresh.
                case REFRESHING:
                case REFRESHING_TEXT: {
                    mRefreshProgressBar.setVisibility(View.VISIBLE);
                    mRefreshImageView.clearAnimation();
                    mRefreshImageView.setVisibility(View.GONE);
                    mRefreshTextView.setText(mContext.getString(R.string.customlistview_loading));

                    if (refreshState == RefreshStates.REFRESHING && mOnRefreshListener != null)
                        mOnRefreshListener.onRefresh(mLastUpdateDate);
                    break;
                }
            }
        }
    }

    //endregion

    //region PRIVATE METHODS

    private void initializeListeners() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // On release, a short pull just hides the header, while a pull past the
                    // threshold starts the slide loop; either way the down point is zeroed, so
                    // later events are no longer consumed.
                    case MotionEvent.ACTION_UP: {
                        if (mRefreshDownPointY > 0)
                            if (mRefreshState == RefreshStates.PULL_TO_REFRESH) {
                                hideRefreshHeader();
                            } else if (mRefreshState == RefreshStates.RELEASE_TO_REFRESH) {
                                mRefreshDownPointY = 0;
                                closeRefreshHeaderHandler.postDelayed(closeRefreshHeaderRunnable, 0);
                            }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // A pull can start only when the first row is visible and no refresh is
                        // running.
                        if (mHasOnRefreshListener && getFirstVisiblePosition() == 0 && mRefreshState != RefreshStates.REFRESHING) {
                            if (mRefreshDownPointY == 0) {
                                mRefreshDownPointY = event.getY();

                            }
                            // The offset is finger travel minus the header height, so it crosses 0
                            // after one header height of travel. With height 200 and a down point
                            // of 50, y 300 gives 50, a margin of 25 and RELEASE_TO_REFRESH; y 100
                            // gives -150 and PULL_TO_REFRESH; y 40 gives -210, which is below
                            // -200, so the header is hidden.
                            int verticalPadding = (int) (event.getY() - mRefreshDownPointY - mRefreshContainerView.getHeight());
                            if (verticalPadding < (mRefreshContainerView.getHeight() * -1)) {
                                hideRefreshHeader();
                            } else {
                                setRefreshHeaderPadding(verticalPadding);

                                if (verticalPadding <= 0) {
                                    setRefreshState(RefreshStates.PULL_TO_REFRESH);
                                } else {
                                    setRefreshState(RefreshStates.RELEASE_TO_REFRESH);
                                }
                            }
                        }
                        break;
                    }
                }

                // Consuming events during a pull keeps the grid from scrolling under the header.
                if (mRefreshDownPointY > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initializeAnimations() {
        // Load all of the animations we need in code rather than through XML
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        reverseFlipAnimation.setFillAfter(true);

        // A Handler built without a Looper binds to the calling thread's looper, so the slide loop
        // runs on the thread that called setOnRefreshListener.
        closeRefreshHeaderHandler = new Handler();
        closeRefreshHeaderRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run lowers the margin by one and then re-applies it through
                // setRefreshHeaderPadding, which halves positive values. From a margin of 25, the
                // margin goes to 12, 5, 2 and 0, and the fifth run finds -1, pins the margin at 0
                // with the header fully shown, and enters REFRESHING.
                int verticalPadding = ((MarginLayoutParams) mRefreshContainerView.getLayoutParams()).topMargin - 1;
                if (verticalPadding < 0) {
                    setRefreshState(RefreshStates.REFRESHING);
                    verticalPadding = 0;
                } else {
                    setRefreshState(RefreshStates.REFRESHING_TEXT);
                    closeRefreshHeaderHandler.postDelayed(this, CLOSE_REFRESH_HEADER_ANIMATION_PERIOD);
                }
                setRefreshHeaderPadding(verticalPadding);
            }
        };
    }

    private void setRefreshHeaderPadding(int verticalPadding) {
        mRefreshContainerMarginLayoutParams = (MarginLayoutParams) mRefreshContainerView.getLayoutParams();
        // Positive offsets are halved, so past the threshold the header moves at half the finger's
        // speed; negative offsets are applied unchanged to hide part or all of the header.
        mRefreshContainerMarginLayoutParams.topMargin = (verticalPadding > 0) ? (verticalPadding / 2) : verticalPadding;
        mRefreshContainerView.setLayoutParams(mRefreshContainerMarginLayoutParams);
    }

    private void setLastUpdateDate() {
        String dateTime;
        // Without a custom format, the text gets the default date plus a separate time; a custom
        // format replaces both with one formatted date.
        if (TextUtils.isEmpty(mLastUpdateDateFormat)) {
            String date = DateTimeUtils.getFormatedDate(mLastUpdateDate, DateTimeFormatEnum.Default);
            String time = DateTimeUtils.getFormatedTime(mLastUpdateDate);
            dateTime = String.format("%s %s %s", mContext.getString(R.string.customlistview_lastupdated), date, time);
        } else {
            String date = DateTimeUtils.getFormatedDate(mLastUpdateDate, mLastUpdateDateFormat);
            dateTime = String.format("%s %s", mContext.getString(R.string.customlistview_lastupdated), date);
        }

        mRefreshLastUpdateTextView.setText(dateTime);
    }

    private void hideRefreshHeader() {
        // Zeroing the down point first ends the pull and keeps setRefreshState from running the
        // reverse arrow animation. A margin of minus the full height moves the header out of view.
        mRefreshDownPointY = 0;
        setRefreshHeaderPadding(mRefreshContainerView.getHeight() * -1);
        setRefreshState(RefreshStates.PULL_TO_REFRESH);
    }

    //endregion

    //region ENUMS

    public enum RefreshStates {
        NONE,
        PULL_TO_REFRESH,
        /**
         * Reached once the pull passes one header height; lifting the finger then starts a
         * refresh.
         */
        RELEASE_TO_REFRESH,
        /**
         * Entering this state calls onRefresh, and while it lasts the touch listener ignores new
         * pulls.
         */
        REFRESHING,
        /**
         * Loading look shown while the header slides into place, without calling the listener.
         */
        REFRESHING_TEXT
    }

    //endregion

    //region SUB CLASSES

    private class CustomGridViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (mRefreshContainerView != null) {
                // The header height is 100 times the screen density; a margin of minus that height
                // hides the header fully.
                int mRefreshContainerViewNormalHeight = (int) (new DeviceData().getScreenDensity() * 100);
                if (mRefreshContainerViewNormalHeight > 0) {
                    mRefreshContainerView.getLayoutParams().height = mRefreshContainerViewNormalHeight;
                    setRefreshHeaderPadding(mRefreshContainerViewNormalHeight * -1);
                    CustomGridViewComponent.this.requestLayout();
                }
            }
            // Remove ourselves so this only gets called once.
            CustomGridViewComponent.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    //endregion
}
