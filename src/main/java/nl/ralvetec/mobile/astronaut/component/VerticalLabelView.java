package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import nl.ralvetec.mobile.astronaut.R;

/**
 * Custom view that draws a vertical label.
 * Rotates text 90 degrees
 */
public class VerticalLabelView extends View {

	/**
	 * Default size for the text
	 */
	static final int DEFAULT_TEXT_SIZE = 15;

	/**
	 * The text to draw 
	 */
	private String mText;

	/**
	 * The font ascent of the text
	 */
	private int mAscent;

	/**
	 * Construct object
	 * @param context - Application context
	 */
	public VerticalLabelView(Context context) {
		// Shares initialization with the two-argument constructor; setText must still be called
		// before the first layout pass.
		super(context);
		initLabelView();
	}

	/**
	 * Construct object
	 * @param context - Application context
	 * @param attrs - Attributes
	 */
	public VerticalLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView();
		// Only the AttributeSet constructor reaches this line.
		context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);
	}

	/**
	 * Initialize the text paint object
	 */
	private final void initLabelView() {
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		// TextPaint takes this size in pixels; it is not scaled for screen density.
		mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
		mTextPaint.setColor(Color.BLACK);
		// Centered alignment lets onDraw place the origin at the middle of the text's length.
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Paint the text
	 */
	private TextPaint mTextPaint;

	/**
	 * The bounding box of the text, with the original
	 * (unrotated) coordinates
	 */
	private Rect text_bounds = new Rect();

	/**
	 * Set the text to draw
	 * @param text
	 */
	public void setText(String text) {
		this.mText = text;
		// Text affects the measured size, so a new layout pass is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Set the text size
	 * @param size
	 */
	public void setTextSize(int size) {
		this.mTextPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * Set the text color
	 * @param color
	 */
	public void setTextColor(int color) {
		this.mTextPaint.setColor(color);
		// Color does not change the size, so a redraw is enough.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Throws if mText is still null. The bounds measured here are reused by measureWidth,
		// measureHeight and onDraw.
		mTextPaint.getTextBounds(mText, 0, mText.length(), text_bounds);
		int width = measureWidth(widthMeasureSpec);
		int height  = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Determines the width of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			// The text is rotated, so its height gives the width. For example, 80x12 bounds with
			// no padding give a width of 12.
			result = text_bounds.height() + getPaddingLeft()  + getPaddingRight();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}

		}
		return result;
	}
	/**
	 * Determines the height of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Ascent is negative; onDraw subtracts it to move the baseline one ascent in from the left
		// edge.
		mAscent = (int) mTextPaint.ascent();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The text length becomes the height of the rotated label.
			result = text_bounds.width() + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is the midpoint of the text's length. With centered alignment, the text spans 0 to
		// bounds.width() along the view's height.
		float y = getPaddingLeft() + text_bounds.width()/2f;
		canvas.translate(getPaddingTop() - mAscent, y);
		// After this rotation the text reads bottom to top, and its glyphs extend to the left of
		// the translated baseline.
		canvas.rotate(-90);
		canvas.drawText(mText, 0, 0, mTextPaint);
	}
}
