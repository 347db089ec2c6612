/*
 * Turns swipe gestures into page flips over a grid built from ViewFlipper widgets: the outer
 * container flips between columns, and each column's first child is an inner ViewFlipper that
 * flips between rows. onTouch stores the down point, then on the up event compares the two offsets
 * and flips the container for a clearly horizontal swipe or mColumn for a clearly vertical one,
 * unless the edge checks report that no page lies in that direction. Before each flip it installs
 * one of the slide animation pairs loaded in the constructor. It also attaches a listener that
 * writes the current column and row into the shared static Position and passes them to whichever
 * optional activating and activated callbacks were given. Horizontal flips also move the optional
 * IndicatorController, whose highlighted dot wraps around at both ends.
 */
package eu.torvaza.viewflipper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import eu.torvaza.common.R;

import java.util.List;

public class ViewFlipperTouchListener implements View.OnTouchListener {
	private Context mContext;
	private ViewFlipper mContainer;
	/**
	 * Flipper that vertical swipes flip; the top and bottom edge checks read the inner flipper of
	 * the container's displayed column rather than this field.
	 */
	private ViewFlipper mColumn;
	/**
	 * Stays null when none is passed, and indicatorNext and indicatorPrevious then do nothing.
	 */
	private IndicatorController mIndicatorController;
	private OnViewActivatingListener mOnViewActivatingListener;
	private OnViewActivatedListener mOnViewActivatedListener;
	/**
	 * Down and up coordinates of the current gesture; the down values are kept until the next
	 * ACTION_DOWN.
	 */
	private ViewData mViewData;
	/**
	 * Animations loaded once in the constructor and reused by every flip.
	 */
	private	ViewAnimation mViewAnimation;

	public ViewFlipperTouchListener(Context context, ViewFlipper container, ViewFlipper column) {
		this(context, container, column, null, null, null);
	}

	public ViewFlipperTouchListener(Context context, ViewFlipper container, ViewFlipper column, OnViewActivatingListener onViewActivatingListener, OnViewActivatedListener onViewActivatedListener) {
		this(context, container, column, null, onViewActivatingListener, onViewActivatedListener);
	}

	public ViewFlipperTouchListener(Context context, ViewFlipper container, ViewFlipper column, IndicatorController indicatorController) {
		this(context, container, column, indicatorController, null, null);
	}

	/**
	 * A null argument leaves its field null, which each call site checks before use; the
	 * animations are loaded here from the given context.
	 */
	public ViewFlipperTouchListener(Context context, ViewFlipper container, ViewFlipper column, IndicatorController indicatorController, OnViewActivatingListener onViewActivatingListener, OnViewActivatedListener onViewActivatedListener) {
		mContext = context;
		mContainer = container;
		mColumn = column;
		if(indicatorController != null)
			mIndicatorController = indicatorController;
		if(onViewActivatingListener != null)
			mOnViewActivatingListener = onViewActivatingListener;
		if(onViewActivatedListener != null)
			mOnViewActivatedListener = onViewActivatedListener;

		initializeViewData();
		initializeViewAnimation();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP are handled, so a swipe is judged solely by its end
		// points and the moves in between are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mViewData.xFirst = event.getX();
			mViewData.yFirst = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mViewData.xLast = event.getX();
			mViewData.yLast = event.getY();

			// Example: down at (100,200) and up at (20,215) give xOffset 80 and yOffset 15, and
			// since 80 > 45 this is a leftward swipe; 80 against 40 passes neither test, so
			// nothing flips.
			float xOffset = Math.abs(mViewData.xLast - mViewData.xFirst);
			float yOffset = Math.abs(mViewData.yLast - mViewData.yFirst);

			// A swipe counts only when one axis dominates the other threefold
			if(xOffset > yOffset*3) {
				// The finger moved left, so the next column is shown unless the last one is
				// already displayed.
				if(mViewData.xFirst > mViewData.xLast) {
					if(!isLastPageOnRight(mContainer)) {
						mContainer.setInAnimation(mViewAnimation.SlideRightIn);
					    mContainer.setOutAnimation(mViewAnimation.SlideLeftOut);
					    // The listener is set on a shared Animation object, so it replaces the one
					    // left there by the previous flip in the same direction.
					    mContainer.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
						    public void onAnimationStart(Animation animation) {
							    if(mOnViewActivatingListener != null) {
									// This callback runs after showNext has changed the displayed
									// child, so it reports the incoming page.
									calculatePosition(mContainer);
								    mOnViewActivatingListener.onViewActivating(Position.ColIndex, Position.RowIndex);
							    }
						    }
						    public void onAnimationEnd(Animation animation) {
							    if(mOnViewActivatedListener != null) {
									calculatePosition(mContainer);
								    mOnViewActivatedListener.onViewActivated(Position.ColIndex, Position.RowIndex);
							    }
						    }
						    public void onAnimationRepeat(Animation animation) {
						    }
					    });
	                    mContainer.showNext();
	                    // Only horizontal flips move the indicator dots.
	                    indicatorNext();
					}
				} else if(mViewData.xFirst < mViewData.xLast) {
					// The finger moved right, so the previous column is shown unless the first one
					// is displayed.
					if(!isLastPageOnLeft(mContainer)) {
						mContainer.setInAnimation(mViewAnimation.SlideLeftIn);
						mContainer.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								if(mOnViewActivatingListener != null) {
									calculatePosition(mContainer);
									mOnViewActivatingListener.onViewActivating(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationEnd(Animation animation) {
								if(mOnViewActivatedListener != null) {
									calculatePosition(mContainer);
									mOnViewActivatedListener.onViewActivated(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationRepeat(Animation animation) {
							}
						});
						mContainer.setOutAnimation(mViewAnimation.SlideRightOut);
						mContainer.showPrevious();
						indicatorPrevious();
					}
				}
			} else if(yOffset > xOffset*3) {
				// A downward swipe shows the previous row and an upward swipe shows the next row.
				if(mViewData.yFirst < mViewData.yLast) {
					// The bounds come from the displayed column's inner flipper found through
					// mContainer, while the flip below acts on mColumn.
					if(!isLastPageOnTop(mContainer)) {
						mColumn.setInAnimation(mViewAnimation.SlideTopIn);
						mColumn.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								if(mOnViewActivatingListener != null) {
									// The position is always read through mContainer, so the
									// reported row is that of the displayed column's inner
									// flipper.
									calculatePosition(mContainer);
									mOnViewActivatingListener.onViewActivating(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationEnd(Animation animation) {
								if(mOnViewActivatedListener != null)  {
									calculatePosition(mContainer);
									mOnViewActivatedListener.onViewActivated(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationRepeat(Animation animation) {
							}
						});
						mColumn.setOutAnimation(mViewAnimation.SlideBottomOut);
						mColumn.showPrevious();
					}
				} else if(mViewData.yFirst > mViewData.yLast) {
					if(!isLastPageOnBottom(mContainer)) {
						mColumn.setInAnimation(mViewAnimation.SlideBottomIn);
						mColumn.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
								if(mOnViewActivatingListener != null)  {
									calculatePosition(mContainer);
									mOnViewActivatingListener.onViewActivating(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationEnd(Animation animation) {
								if(mOnViewActivatedListener != null) {
									calculatePosition(mContainer);
									mOnViewActivatedListener.onViewActivated(Position.ColIndex, Position.RowIndex);
								}
							}
							public void onAnimationRepeat(Animation animation) {
							}
						});
						mColumn.setOutAnimation(mViewAnimation.SlideTopOut);
						mColumn.showNext();
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning true even for ACTION_DOWN is what makes Android deliver the matching ACTION_UP
		// to this listener.
		return true;
	}

	/**
	 * A static holder that calculatePosition writes and the animation callbacks read straight
	 * afterwards; all instances of the listener share it.
	 */
	private static class Position {
		public static int ColIndex;
		public static int RowIndex;
	}

	private void calculatePosition(ViewFlipper vf) {
		int col, row;
		col = vf.getDisplayedChild();
		// Each column must be a ViewGroup whose first child is a ViewFlipper, otherwise the casts
		// throw ClassCastException; for example, column 2 showing its row 1 yields (2,1).
		row = ((ViewFlipper) ((ViewGroup)vf.getChildAt(col)).getChildAt(0)).getDisplayedChild();
		Position.ColIndex = col;
		Position.RowIndex = row;
	}

	private boolean isLastPageOnLeft(ViewFlipper vf) {
		if(vf.getDisplayedChild() == 0)
			return true;
		else
			return false;
	}

	/**
	 * For example, with 3 columns and child 2 displayed, 3 == 2+1, so this returns true.
	 */
	private boolean isLastPageOnRight(ViewFlipper vf) {
		int childId = vf.getDisplayedChild();
	    if((vf.getChildCount()) == (childId + 1))
	        return true;
	    else
	        return false;
	}

	/**
	 * Counts the rows of the displayed column, so each column can hold a different number of rows.
	 */
	private boolean isLastPageOnBottom(ViewFlipper vf) {
		ViewGroup vg = (ViewGroup) vf.getChildAt(vf.getDisplayedChild());
		ViewFlipper children = (ViewFlipper) vg.getChildAt(0);
		int childId = children.getDisplayedChild();
	    if((children.getChildCount()) == (childId + 1))
	        return true;
	    else
	        return false;
	}

	private boolean isLastPageOnTop(ViewFlipper vf) {
		ViewGroup vg = (ViewGroup) vf.getChildAt(vf.getDisplayedChild());
		ViewFlipper children = (ViewFlipper) vg.getChildAt(0);
		if(children.getDisplayedChild() == 0)
			return true;
	    else
	        return false;
	}

	private void indicatorNext() {
		if(mIndicatorController != null)
			mIndicatorController.nextPage();
	}

	private void indicatorPrevious() {
		if(mIndicatorController != null)
			mIndicatorController.previousPage();
	}

	private void initializeViewData() {
		if(mViewData == null)
			mViewData = new ViewData();

	}

	private void initializeViewAnimation() {
		if(mViewAnimation == null)
			mViewAnimation = new ViewAnimation();

		mViewAnimation.SlideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		mViewAnimation.SlideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);

		mViewAnimation.SlideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
		mViewAnimation.SlideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);

		mViewAnimation.SlideTopIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in);
		mViewAnimation.SlideTopOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_out);

		mViewAnimation.SlideBottomIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_in);
		mViewAnimation.SlideBottomOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_out);

	}

	private class ViewData {
		public float xFirst;
		public float xLast;
		public float yFirst;
		public float yLast;
	}

	/**
	 * Horizontal flips pair SlideRightIn with SlideLeftOut and SlideLeftIn with SlideRightOut;
	 * vertical flips pair SlideTopIn with SlideBottomOut and SlideBottomIn with SlideTopOut.
	 */
	private class ViewAnimation {
		public Animation SlideLeftIn;
		public Animation SlideLeftOut;

		public Animation SlideRightIn;
		public Animation SlideRightOut;

		public Animation SlideTopIn;
		public Animation SlideTopOut;

		public Animation SlideBottomIn;
		public Animation SlideBottomOut;

	}

	/**
	 * Marks the current page by giving its dot the white drawable and returning the dot it leaves
	 * to grey; the constructor paints nothing, so dot 0 keeps its own background until the first
	 * move.
	 */
	public static class IndicatorController {
		List<ImageView> mIndicatorList;
		int lastPageIndex;
		int currentPageIndex;
		Drawable whiteDot;
		Drawable greyDot;

		public IndicatorController(List<ImageView> indicatorList, Drawable grey, Drawable white) {
			mIndicatorList = indicatorList;
			// An empty list makes this -1, and each later move then throws
			// IndexOutOfBoundsException at its first get call.
			lastPageIndex = mIndicatorList.size()-1;
			currentPageIndex = 0;
			whiteDot = white;
			greyDot = grey;
		}

		public void gotoFirstPage() {
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(greyDot);
			currentPageIndex = 0;
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(whiteDot);
		}

		/**
		 * The page number is not checked, so a value outside 0..lastPageIndex throws only after
		 * the old dot has already been greyed; otherwise the result is always true.
		 */
		public boolean goToPage(int pageNumber) {
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(greyDot);
			currentPageIndex = pageNumber;
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(whiteDot);

			return true;
		}

		public int nextPage() {
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(greyDot);
			// The index wraps to the start: with 4 dots, index 3 moves to 0.
			if(currentPageIndex == lastPageIndex)
				currentPageIndex = 0;
			else
				currentPageIndex++;

			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(whiteDot);

			return currentPageIndex;
		}

		public int previousPage() {
			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(greyDot);
			// The index wraps to the end: with 4 dots, index 0 moves to 3.
			if(currentPageIndex == 0)
				currentPageIndex = lastPageIndex;
			else
				currentPageIndex--;

			mIndicatorList.get(currentPageIndex).setBackgroundDrawable(whiteDot);

			return currentPageIndex;
		}
	}
}
