/*
 * Draws one circle per ViewPager page, filling the current page and outlining the rest.
 * setViewPager subscribes this view to page changes and reads the starting page. onPageSelected
 * records each new page and invalidates, and onDraw lays the circles out centred horizontally from
 * the adapter's count. Nothing is drawn until a pager with an adapter has been set.
 */
package eu.torvaza.components.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws a circle for every page of a ViewPager, the current page filled
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp converted to pixels, and the outline stroke is a third of it.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setColor(Color.GRAY);
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first so that it stops notifying this view.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the circle's diameter plus vertical padding plus one pixel; width takes the
        // default from the measure spec.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float distance = mRadius * 4;
        // Centres the row, with circle centres 4 radii apart: for a 3px radius, 3 pages and a
        // width of 100, distance is 12 and the first centre sits at (100 - 24) / 2 = 38.
        float left = (getWidth() - distance * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * distance, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
