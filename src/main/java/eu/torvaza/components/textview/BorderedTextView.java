/*
 * TextView that draws a one-colour rectangular outline around its visible area after its normal
 * content. Border colour and stroke width come from the BorderedTextView styleable attributes in
 * the two-argument constructor only; the other constructors keep black and 1.
 */
package eu.torvaza.components.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.torvaza.common.R;

/**
 * Bordered Text View Component
 */
public class BorderedTextView extends TextView
{
    Rect mRect = new Rect();
    Paint mPaint = new Paint();
    int mColor = Color.BLACK;
    int mStrokeWidth = 1;

    public BorderedTextView(Context context)
    {
        super(context, null);
    }

    public BorderedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.BorderedTextView);
        mColor = a.getInt(R.styleable.BorderedTextView_borderColor, Color.BLACK);
        // Read as a plain integer, so the width is a whole number of pixels.
        mStrokeWidth = a.getInt(R.styleable.BorderedTextView_strokeWidth, mStrokeWidth);
        a.recycle();

        // Gives the layout editor preview some visible text.
        if (isInEditMode())
            this.setText("BT");
    }

    public BorderedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Text is drawn first so the border lies on top of it.
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        this.getLocalVisibleRect(mRect);
        // Rect right and bottom are exclusive, so a 100-pixel-wide view gives right 100; moving it
        // to 99 keeps the stroke's last column inside the view.
        mRect.right--;
        mRect.bottom--;
        canvas.drawRect(mRect, mPaint);
    }
}
