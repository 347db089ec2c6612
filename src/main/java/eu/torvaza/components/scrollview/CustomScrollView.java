/*
 * Scroll view that takes over a touch only for drags that are mostly vertical, leaving mostly
 * horizontal drags to its children; fading edges are turned off.
 */
package eu.torvaza.components.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * class to scroll vertically/horizontally within a scrollview/horizontalscroll
 * view
 */
public class CustomScrollView extends ScrollView {

	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;

	public CustomScrollView(Context context) {
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of &&, the detector only sees events ScrollView already wants to intercept.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical wins only when strictly larger: dy 10, dx 3 intercepts; dy 5, dx 5 does
			// not.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
