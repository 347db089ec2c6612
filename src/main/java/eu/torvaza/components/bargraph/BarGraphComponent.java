/*
 * Draws a horizontal segmented range bar directly on the canvas: each model becomes a segment
 * fading from its color to black, flanked by round end caps in the first and last colors. Values
 * are mapped linearly onto the pixels between an 18-pixel left inset and the width minus 36, with
 * the first bar's Min and the last bar's Max as the ends. Optional markers show the average as a
 * black dot, the bounds and midpoint as labels, and a selected value as a pointer triangle with
 * its number.
 */
package eu.torvaza.components.bargraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import eu.torvaza.models.BarModel;
import eu.torvaza.utils.MathUtils;

import java.util.List;

public class BarGraphComponent extends ProgressBar
{
    /**
     * Only the first Min and the last Max set the scale, and onDraw reads bars.get(0), so a
     * non-null list needs at least one entry.
     */
    List<BarModel> bars;
    private Double SelectedValue;
    private boolean ShowCenter = false;
    private boolean ShowText = false;
    private Double Average;
    public BarGraphComponent(Context context)
    {
        super(context);
    }

    public BarGraphComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BarGraphComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the values; they take effect on the next onDraw.
     */
    public void setProgresValues(List<BarModel> bars, Double selectedValue, Double average, boolean showCenter, boolean showText)
    {
        this.bars = bars;
        this.SelectedValue = selectedValue;
        this.ShowCenter = showCenter;
        this.Average = average;
        this.ShowText = showText;
    }
    /**
     * This overload always turns on both the center markers and the labels.
     */
    public void setProgresValues(List<BarModel> bars, Double selectedValue, Double average)
    {
        this.bars = bars;
        this.SelectedValue = selectedValue;
        this.ShowCenter = true;
        this.Average = average;
        this.ShowText = true;
    }

    protected synchronized void onDraw(Canvas canvas)
    {
        if(bars != null)
        {
            // Both caps use a vertical gradient from y 14 to 36, matching the segment strip, and
            // are centered at y 25 with radius 11.
            int firstBarColor  = Color.rgb(bars.get(0).Red,bars.get(0).Green,bars.get(0).Blue);
            LinearGradient gradient = new LinearGradient(0, 14, 0, 36,firstBarColor, Color.BLACK, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setShader(gradient);
            canvas.drawCircle(18, 25, 11, paint);
			
			int lastBarColor= Color.rgb(bars.get(bars.size() - 1).Red,bars.get(bars.size() - 1).Green,bars.get(bars.size() - 1).Blue);
            paint.setShader(new LinearGradient(0, 14, 0, 36,lastBarColor, Color.BLACK, Shader.TileMode.REPEAT));
            canvas.drawCircle(this.getWidth()-36, 25, 11, paint);

            int[] progresColors = {0, 0};
            double _minMin = bars.get(0).Min;
            double _maxMax = bars.get(bars.size() - 1).Max;
            double _pos = 0;
            double _width = 0;
            double _range = _maxMax - _minMin;
            // Subtracting 54 from the width leaves room for the left inset and the right cap. For
            // example, a width of 254 with Min 0 and Max 100 gives 200 / 100 = 2 pixels per unit.
            // A zero range divides by 0.0 and yields infinity or NaN instead of throwing.
            double _rangeToPx = ((this.getWidth() - 54) / _range);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(18.0f);
            for (int i = 0; i < bars.size(); i++)
            {
                BarModel bar = bars.get(i);
                // With that scale, a bar from 25 to 50 starts at 25 * 2 + 18 = 68.
                _pos  = (((bar.Min - _minMin) * _rangeToPx) + 18);
                // This is the offset of Max from the overall minimum, not the segment's own width,
                // so that bar's right edge becomes 50 * 2 + 18 = 118.
                _width = (_rangeToPx * (bar.Max - _minMin));
                int color = Color.rgb(bar.Red, bar.Green, bar.Blue);
                progresColors[0] = color;
                progresColors[1] = Color.BLACK;

               //  Create a new gradient from top to bottom
               GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, progresColors);
                grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                grad.setGradientRadius(canvas.getHeight());
                grad.setDither(true);
                grad.setGradientCenter(-0.1f, -0.1f);

               //  Set the bound of gradient
               grad.setBounds(new Rect((int)_pos,14,(int)(_width+18),36));

               //  Draw the gradient to canvas.
               grad.draw(canvas);
            }
            // When the first Min and the last Max are both zero, no segment can be scaled, so a
            // red strip spans the whole track and the right cap is painted red over the earlier
            // one.
            if(_minMin == 0 && _range == 0)
            {
                int color = Color.RED;
                progresColors[0] = color;
                progresColors[1] = Color.BLACK;

               //  Create a new gradient from top to bottom
               GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, progresColors);
                grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                grad.setGradientRadius(canvas.getHeight());
                grad.setDither(true);
                grad.setGradientCenter(-0.1f, -0.1f);

               //  Set the bound of gradient
               grad.setBounds(new Rect(18,14,this.getWidth()-36,36));

               //  Draw the gradient to canvas.
               grad.draw(canvas);

                LinearGradient endColorGradient = new LinearGradient(0, 14, 0, 36, progresColors[0], progresColors[1],
                Shader.TileMode.REPEAT);
                paint.setShader(endColorGradient);
                canvas.drawCircle(this.getWidth()-36, 25, 11, paint);
            }
            // Average is unboxed here, so showing the center with a null average throws
            // NullPointerException.
            if(ShowCenter)
            {
                Rect rectangle = new Rect();
                textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
                String formattedValue= String.valueOf(MathUtils.roundTwoDecimals(bars.get(0).Min));
                textPaint.getTextBounds(formattedValue, 0, formattedValue.length(),rectangle);
                // Labels sit on a baseline at y 14, just above the strip, and the minimum label is
                // indented 5 pixels.
                if(ShowText)
                    canvas.drawText(formattedValue, 0 + 5f, 14, textPaint);
                formattedValue= String.valueOf(MathUtils.roundTwoDecimals(bars.get(bars.size() - 1).Max));
                textPaint.getTextBounds(formattedValue, 0, formattedValue.length(),rectangle);
                // Subtracting the measured text width right-aligns the maximum label against the
                // view edge.
                if(ShowText)
                    canvas.drawText(formattedValue, this.getWidth()-rectangle.width(), 14, textPaint);

                Paint averagePaint = new Paint();
                averagePaint.setColor(Color.BLACK);
                double position = (_rangeToPx * (Average - _minMin)) + 18;
                canvas.drawCircle((float)position, 25, 11, averagePaint);
                // The max label is measured again so that its bounds can offset the midpoint
                // label, which shows (first Min + last Max) / 2 near the centre of the width less
                // 18.
                formattedValue= String.valueOf(MathUtils.roundTwoDecimals(bars.get(bars.size() - 1).Max));
                textPaint.getTextBounds(formattedValue, 0, formattedValue.length(), rectangle);//you should pass the string to get the width and height of it
                if(ShowText)
                    canvas.drawText(String.valueOf(MathUtils.roundTwoDecimals((bars.get(bars.size() - 1).Max + bars.get(0).Min) / 2)), ((this.getWidth() - 18) / 2) - rectangle.centerX(), 14, textPaint);
            }
            if (SelectedValue != null)
            {
                // This uses the same linear mapping as the bars, and the result is then kept
                // between 10 and the view width.
                double _position = (_rangeToPx * (SelectedValue - _minMin)) + 18;

                if (_position < 10)
                    _position = 10;
                if (_position > this.getWidth())
                    _position = this.getWidth();
                // NaN fails both comparisons above, so it needs its own check; it falls back to
                // the left clamp of 10.
                if (Double.isNaN(_position)) _position = 10;
                Paint selectedValuePaint = new Paint();
                selectedValuePaint.setColor(Color.BLACK);
                //4. Paint.Style - Если стиль FILL или FILL_OR_STROKE, то геометрия (прямоугольник, окружность, и т.д.) будет заполнена этой краской.
                //Если STROKE, то геометрия будет контурная с применением этой краски.
                selectedValuePaint.setStyle(Paint.Style.FILL);
                Path triangle = new Path();
                triangle.setFillType(Path.FillType.EVEN_ODD);
                // The apex sits at y 36, the strip's bottom edge, and the base is 16 pixels wide
                // at y 60.
                triangle.moveTo((float)_position, 60-24);
                triangle.lineTo((float)_position + 8, 60);
                triangle.lineTo((float)_position- 8, 60);
                triangle.lineTo((float)_position, 60-24);
                triangle.close();
                canvas.drawPath(triangle, selectedValuePaint);
                // The shared text paint grows to 24 for the selected value only after the smaller
                // labels have been drawn.
                textPaint.setTextSize(24.0f);
                // The value label starts at the triangle's right base corner and shares its
                // baseline at y 60.
                if(ShowText)
                    canvas.drawText(String.valueOf(MathUtils.roundTwoDecimals(SelectedValue)), (float)_position+8, 60, textPaint);
            }
        }
    }
}
