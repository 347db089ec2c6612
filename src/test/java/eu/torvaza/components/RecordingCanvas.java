package eu.torvaza.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A canvas over a bitmap that also keeps what was drawn on it: lines, circles and the bounds of paths. */
public class RecordingCanvas extends Canvas {

    /** Each line as {startX, startY, stopX, stopY}. */
    public final List<float[]> lines = new ArrayList<>();
    /** Each circle as {centerX, centerY, radius}. */
    public final List<float[]> circles = new ArrayList<>();
    /** The bounds of each path as it was drawn. */
    public final List<RectF> paths = new ArrayList<>();

    /**
     * Backed by a real ARGB_8888 bitmap, so the super calls really draw.
     */
    public RecordingCanvas(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        // Recorded before drawing, in call order, so tests can pick calls by index.
        lines.add(new float[]{startX, startY, stopX, stopY});
        super.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        circles.add(new float[]{cx, cy, radius});
        super.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        RectF bounds = new RectF();
        // Bounds are taken as the path is drawn. A later change to the path does not alter what
        // was recorded.
        path.computeBounds(bounds, true);
        paths.add(bounds);
        super.drawPath(path, paint);
    }
}
