/*
 * Spinning picker that draws adapter items from a vertical LinearLayout that is never attached.
 * The layout is translated so the current item sits in the middle, shifted by mScrollingOffset.
 * Drags call doScroll directly, while flings start a Scroller that mScrollRunnable polls each
 * animation frame. When motion stops, justify animates the remaining offset back to zero. doScroll
 * turns the accumulated offset into whole-item steps through setCurrentItem, which notifies the
 * changing listeners, and startScrolling and finishScrolling bracket each gesture for the scroll
 * listeners. Adapter changes arrive through mDataObserver, which forces a rebuild on the next
 * measure or draw.
 */
package eu.torvaza.components.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A spinning wheel picker: shows the items of an ArrayWheelAdapter around the current item, scrolls by dragging and
 * flinging, and snaps the nearest item into the middle.
 */
public class WheelView extends View {

    /** Default count of visible items */
    private static final int DEF_VISIBLE_ITEMS = 5;

    /** Scrolling duration of the snap */
    private static final int SCROLLING_DURATION = 400;

    /** Minimum delta for scrolling */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private ArrayWheelAdapter<?> mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Row height cached from the first built child. A value of 0 means it is not known yet, and it
     * is reset when the adapter changes.
     */
    private int mItemHeight = 0;
    private boolean mIsCyclic = false;

    // the item views (not attached, drawn by the wheel)
    private LinearLayout mItemsLayout;
    /**
     * Adapter position of the first child in mItemsLayout. It can be negative or past the end, and
     * onDraw uses it to find the current item's row.
     */
    private int mFirstItem;
    /**
     * Forces buildItems to rebuild even when the visible window has not moved.
     */
    private boolean mItemsChanged = true;
    /**
     * Views removed by buildItems wait here to be passed back to the adapter as convertView.
     */
    private List<View> mRecycledViews = new LinkedList<View>();

    // scrolling
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    /**
     * Scroller positions count from 0 in absolute terms, so the runnable works out each step as a
     * difference from this value.
     */
    private int mLastScrollY;
    private boolean mIsScrollingPerformed;
    /**
     * True while the Scroller is running the snap, so that when it ends the runnable calls
     * finishScrolling instead of justifying again.
     */
    private boolean mIsJustifying;
    /**
     * How far, in pixels, the drawn items are shifted from their rest position. A positive value
     * moves toward the previous items.
     */
    private int mScrollingOffset;

    private Paint mCenterPaint;

    // listeners
    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

    /**
     * Both callbacks flag a rebuild, because the old child views may no longer match the adapter's
     * data.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // With long press turned off, a finger that rests before dragging still produces onScroll
        // events.
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(context);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterPaint = new Paint();
        mCenterPaint.setColor(Color.LTGRAY);
        // The line is one device-independent pixel wide, but never thinner than one pixel.
        mCenterPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    //#region Adapter, items and listeners

    public ArrayWheelAdapter<?> getViewAdapter() {
        return mViewAdapter;
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        if (mViewAdapter != null) {
            // Detaches the observer so that the old adapter can no longer invalidate this wheel.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // The old children and recycled views came from the previous adapter, so they are dropped,
        // and the row height is read again.
        mItemsLayout.removeAllViews();
        mRecycledViews.clear();
        mItemHeight = 0;
        invalidateWheel();
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Sets the current item; an index out of range wraps on a cyclic wheel and is ignored otherwise
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getCount() == 0) {
            return;
        }
        int itemCount = mViewAdapter.getCount();
        // Example with 10 items on a cyclic wheel: -3 wraps to 7 and 12 wraps to 2.
        if (index < 0 || index >= itemCount) {
            if (mIsCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // doScroll saves the offset before calling this method and writes its own value back
            // afterward.
            mScrollingOffset = 0;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, mCurrentItem);
            }
            // A plain invalidate is enough here: buildItems sees that the window moved by
            // comparing its new first position with mFirstItem.
            invalidate();
        }
    }

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        // Cyclic mode changes how positions map to items, so the rows are rebuilt.
        invalidateWheel();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private void invalidateWheel() {
        mItemsChanged = true;
        invalidate();
    }

    //#endregion

    //#region Measuring and drawing

    private int getItemHeight() {
        if (mItemHeight == 0 && mItemsLayout.getChildCount() > 0) {
            mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
        }
        // Before any child has been measured, the view height is split evenly, for example 250 / 5
        // = 50. Before layout this returns 0, and doScroll then ignores the scroll.
        if (mItemHeight == 0) {
            return getHeight() / mVisibleItems;
        }
        return mItemHeight;
    }

    /**
     * Builds the item views around the current item
     *
     * @return true when the views were rebuilt
     */
    private boolean buildItems() {
        // Builds visible/2 + 1 rows on each side of the current item, so rows that are partly
        // scrolled in at the edges are still drawn. For example, current 7 with 5 visible covers
        // positions 4 to 10, which is 7 rows.
        int first = mCurrentItem - mVisibleItems / 2 - 1;
        if (!mItemsChanged && first == mFirstItem && mItemsLayout.getChildCount() > 0) {
            return false;
        }
        mItemsChanged = false;
        mFirstItem = first;
        // Every child is moved to the recycle list before the new window is filled.
        while (mItemsLayout.getChildCount() > 0) {
            mRecycledViews.add(mItemsLayout.getChildAt(0));
            mItemsLayout.removeViewAt(0);
        }
        if (mViewAdapter == null || mViewAdapter.getCount() == 0) {
            return true;
        }
        int itemCount = mViewAdapter.getCount();
        for (int i = first; i <= mCurrentItem + mVisibleItems / 2 + 1; i++) {
            int index = i;
            boolean isEmpty = false;
            if (mIsCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else if (index < 0 || index >= itemCount) {
                // an invisible item keeps the others in place
                index = 0;
                // On a non-cyclic wheel, positions out of range still get a view, but it is hidden
                // so that it keeps the other rows in place.
                isEmpty = true;
            }
            View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
            View view = mViewAdapter.getView(index, convertView, mItemsLayout);
            view.setVisibility(isEmpty ? INVISIBLE : VISIBLE);
            mItemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return true;
    }

    private void layoutItems(int width) {
        // Exact width and unbounded height make the layout as tall as all its rows together, since
        // it is drawn rather than attached.
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The rows must exist before the wheel can measure its width and item height.
        buildItems();

        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            // When the width is not fixed, the widest row's natural width is used, capped by the
            // size under AT_MOST.
            mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(mItemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        layoutItems(width);

        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // The natural height is one row per visible item, for example 48 × 5 = 240.
            height = Math.max(getItemHeight() * mVisibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems(right - left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getCount() == 0) {
            return;
        }
        // The layout is measured again only when the rows were rebuilt.
        if (buildItems()) {
            layoutItems(getWidth());
        }
        int itemHeight = getItemHeight();

        // the current item in the middle, moved by the scrolling offset
        canvas.save();
        // Example: current 7, first 4, row height 50, view height 250. Then top = 3*50 +
        // (50-250)/2 = 50, and translating by -50 places item 7 at 100 to 150, the middle band.
        int top = (mCurrentItem - mFirstItem) * itemHeight + (itemHeight - getHeight()) / 2;
        canvas.translate(0, -top + mScrollingOffset);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // the selection lines
        float center = getHeight() / 2f;
        // These two lines bracket the middle row.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mCenterPaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mCenterPaint);
    }

    //#endregion

    //#region Scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while the wheel is disabled or has no adapter.
        if (!isEnabled() || mViewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking over a vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A fling makes the detector return true and snaps through its own runnable. A plain drag
        // returns false on ACTION_UP, so the wheel justifies here.
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling or snap and cancels its pending frame.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous position minus the current one, so negating it makes a
            // downward finger movement positive.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            mLastScrollY = 0;
            mIsJustifying = false;
            // The fling starts at 0 with very wide bounds, and the runnable only uses the change
            // between frames.
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postOnAnimation(mScrollRunnable);
            return true;
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isRunning = mScroller.computeScrollOffset();
            int currY = mScroller.getCurrY();
            // Example: currY 120 after 80 calls doScroll(40).
            int delta = currY - mLastScrollY;
            mLastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // While the Scroller runs, the next frame is posted. A finished fling is then
            // justified, and a finished snap ends the gesture.
            if (isRunning && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mIsJustifying) {
                mIsJustifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * Moves the items by delta pixels (positive = down, towards the previous items)
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight == 0 || mViewAdapter == null) {
            return;
        }
        mScrollingOffset += delta;

        // Integer division truncates toward zero, and the remainder keeps the offset's sign.
        // Example with height 50 and offset 130: count is 2 and fixPos is 30. Since 30 > 25, one
        // more step gives count 3, and the offset becomes 130 - 150 = -20.
        int count = mScrollingOffset / itemHeight;
        int pos = mCurrentItem - count;
        int itemCount = mViewAdapter.getCount();

        int fixPos = mScrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (mIsCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            // fix position by rotating
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            // At the ends, the item is clamped and the surplus stays in the offset. Example:
            // current 1, offset 130, height 50 gives pos 0, count 1 and offset 80, which justify
            // later animates back to 0.
            if (pos < 0) {
                count = mCurrentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = mCurrentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }

        // The offset is saved because setCurrentItem sets mScrollingOffset to zero.
        int offset = mScrollingOffset;
        if (pos != mCurrentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }

        // update offset
        mScrollingOffset = offset - count * itemHeight;
        // Keeps the offset within about two view heights. For example, with height 250, an offset
        // of 600 becomes 600 % 250 + 250 = 350.
        if (getHeight() > 0 && mScrollingOffset > getHeight()) {
            mScrollingOffset = mScrollingOffset % getHeight() + getHeight();
        } else if (getHeight() > 0 && mScrollingOffset < -getHeight()) {
            mScrollingOffset = mScrollingOffset % getHeight() - getHeight();
        }
    }

    /**
     * Scrolls the nearest item into the middle
     */
    private void justify() {
        mLastScrollY = 0;
        int offset = mScrollingOffset;
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            mIsJustifying = true;
            // Scrolling by -offset makes the deltas fed to doScroll add up to bring the offset to
            // zero.
            mScroller.startScroll(0, 0, 0, -offset, SCROLLING_DURATION);
            postOnAnimation(mScrollRunnable);
        } else {
            // An offset of 1 pixel or less is cleared without animation.
            mScrollingOffset = 0;
            invalidate();
            finishScrolling();
        }
    }

    private void startScrolling() {
        // The flag makes the start callbacks fire only once per gesture, until finishScrolling
        // clears it.
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    //#endregion
}
