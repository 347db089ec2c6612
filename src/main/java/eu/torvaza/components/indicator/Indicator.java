/*
 * Draws a horizontal row of indicator bitmaps, using the active bitmap at the current index and
 * the normal bitmap everywhere else. Every setter writes into one shared ViewData holder, and
 * onDraw reads from that holder. The setters only store their value and do not request a redraw.
 * The page listeners installed for a ViewPager are the only code here that calls invalidate().
 * resetComponentWidth sizes the view to fit the row, so call it after setting the count, separator
 * and images, and only once layout params exist.
 */
package eu.torvaza.components.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import eu.torvaza.common.R;

public class Indicator extends View{
    /**
     * Holder for all drawing state, created once by the shared constructor path.
     */
    ViewData mViewData;
    Context mContext;
    
    private class ViewData {
        Bitmap indicatorImage, 
               indicatorImageActive;
        
        int indicatorCount = 0,
                currentIndicator = 0,
                seperatorSize = 4,
                angle = 0;
        
        /**
         * Null until setViewPager runs, and setViewPagerOnPageChangeListener dereferences it.
         */
        ViewPager viewPager;
        
        Paint indicatorPaint = new Paint();
        Paint seperatorPaint = new Paint();
    }
    
    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // All three constructors funnel into the same setup, so default images are always loaded
        // whichever constructor the inflater picks.
        initializeHolders(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initializeHolders(context);
    }

    public Indicator(Context context) {
        super(context);
        
        initializeHolders(context);
    }
    
    private void initializeHolders(Context context) {
        mContext = context;
        
        initializeViewData();
    }
    
    private void initializeViewData() {
        mViewData = new ViewData();
        
        // Default bitmaps are decoded from resources on construction, so drawing works before
        // setIndicatorImages is ever called.
        this.setIndicatorImages(BitmapFactory.decodeResource(getResources(), R.drawable.indicator_1), BitmapFactory.decodeResource(getResources(), R.drawable.indicator_2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        drawIndicators(canvas);
    }
    
    private void drawIndicators(Canvas canvas) {
        Bitmap imageToUse;
        float offset = 0f;
        
        imageToUse = mViewData.indicatorImage;
        
        for (int i = 0; i < mViewData.indicatorCount; i++) {
            // If currentIndicator falls outside 0..indicatorCount-1, no bitmap is drawn active.
            if (i == mViewData.currentIndicator) {
                imageToUse = mViewData.indicatorImageActive;
            } else {
                imageToUse = mViewData.indicatorImage;
            }
            
            // The advance uses the width of the bitmap just drawn, so active and inactive bitmaps
            // of different widths shift every following position.
            int imageSize = imageToUse.getWidth();

            // Each bitmap is drawn at y 0, so the row is top-aligned.
            canvas.drawBitmap(imageToUse, offset, 0, mViewData.indicatorPaint);
            
            // Example: with 20px bitmaps, separator 4 and count 3, x is 0, 24 and 48; skipping the
            // advance after the last bitmap has no visible effect.
            if (i != mViewData.indicatorCount - 1) {
                offset += imageSize + mViewData.seperatorSize;
            }
        }
    }
    
    /**
     * Width is sized by the wider of the two bitmaps. Example: widths 20 and 24, count 3,
     * separator 4 give 24*3 + 4*2 = 80px. getLayoutParams() must be non-null, so the view must
     * already have layout params.
     */
    public void resetComponentWidth() {
        int imageSize = mViewData.indicatorImage.getWidth(),
                imageSizeActive = mViewData.indicatorImageActive.getWidth();
        
        imageSize = (imageSize > imageSizeActive) ? imageSize : imageSizeActive;
        
        int imageSizeCalculated = (imageSize * mViewData.indicatorCount) + (mViewData.seperatorSize * (mViewData.indicatorCount - 1));
        
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = imageSizeCalculated;
        this.setLayoutParams(params);
    }
    
    /**
     * Takes effect on the next draw; call invalidate() or resetComponentWidth as needed.
     */
    public void setIndicatorCount(int count) {
        mViewData.indicatorCount = count;
    }
    
    public void setCurrentIndicator(int currentIndicator) {
        mViewData.currentIndicator = currentIndicator;
    }
    
    public void setSeperatorSize(int seperatorSize) {
        mViewData.seperatorSize = seperatorSize;
    }
    
    public void setIndicatorImages(Bitmap indicatorBitmap, Bitmap indicatorActiveBitmap) {
        mViewData.indicatorImage = indicatorBitmap;
        mViewData.indicatorImageActive = indicatorActiveBitmap;
    }
    
    public void setIndicatorAngle(int angle) {
        mViewData.angle = angle;
    }
    
    public void setViewPager(ViewPager viewPager) {
        mViewData.viewPager = viewPager;
        // ViewPager keeps a single listener here, so this replaces any listener set earlier. The
        // index is read from getCurrentItem() rather than the callback argument, and invalidate()
        // redraws the row.
        mViewData.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                mViewData.currentIndicator = mViewData.viewPager.getCurrentItem();
                
                invalidate();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }
    
    /**
     * Call setViewPager first, because viewPager must be non-null. This replaces the listener from
     * setViewPager with one that forwards all three callbacks and still moves the active bitmap.
     * The caller's onPageSelected runs before the index update.
     */
    public void setViewPagerOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        mViewData.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
                
                mViewData.currentIndicator = mViewData.viewPager.getCurrentItem();
                
                invalidate();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
