/*
 * Holds one named series of GraphPoints with a line paint and a separate attention paint whose
 * stroke width starts at 16. setColor applies one colour string to both paints, and
 * Color.parseColor throws IllegalArgumentException when it cannot parse that string.
 */
package eu.torvaza.components.graph.chartgraph.models;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class Graph {
	public String RGB;
	public String name;
	public Paint paint = new Paint();
	public List<GraphPoint> pointList;
	public int attentionStrokeSize = 16;
	public Paint attentionPaint;
	{
        attentionPaint = new Paint();
		attentionPaint.setStrokeWidth(attentionStrokeSize);
	}

	public void setColor(String rGB) {
		RGB = rGB;
		paint.setColor(Color.parseColor(rGB));
		attentionPaint.setColor(Color.parseColor(rGB));
	}
	
	public void setAttentionPointSize(int pointSize)
	{
        if(attentionPaint!=null)
        {
            attentionStrokeSize = pointSize;
            attentionPaint.setStrokeWidth(pointSize);
        }
		
	}
    public void setLineStroke(float stroke)
    {
        paint.setStrokeWidth(stroke);
    }

}
