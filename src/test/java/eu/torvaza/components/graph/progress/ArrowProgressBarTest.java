/*
 * Checks that ArrowProgressBar draws nothing before it has arrows, and that each path it draws
 * ends within the view's width. This holds after arrows are set, after progress changes and when
 * the width shrinks. Each run lays the bar out at a given width, draws it into a RecordingCanvas
 * and checks the recorded path bounds.
 */
package eu.torvaza.components.graph.progress;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import eu.torvaza.components.RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrowProgressBarTest {

    @Test
    public void drawsNothingBeforeItsArrowsAreSet() {
        ArrowProgressBar bar = new ArrowProgressBar(RuntimeEnvironment.getApplication());

        // An empty path list shows the bar skips drawing entirely when no arrows are set.
        assertTrue(draw(bar, 300).paths.isEmpty());
    }

    @Test
    public void drawsWithinTheViewPastTheVisibleArrowCountAndAfterAResize() {
        ArrowProgressBar bar = new ArrowProgressBar(RuntimeEnvironment.getApplication());
        bar.setArrowList(12, 3, 5);
        assertWithin(draw(bar, 600), 600);

        bar.setArrowProgress(4, 2);
        // The second draw is at half the first width, so values from the 600 px layout must not
        // carry over.
        assertWithin(draw(bar, 300), 300);
    }

    private static void assertWithin(RecordingCanvas canvas, int width) {
        for (RectF bounds : canvas.paths) {
            // The 0.01 allowance absorbs float rounding at the right edge. The message shows the
            // offending bounds.
            assertTrue(bounds + " past " + width, bounds.right <= width + 0.01f);
        }
    }

    private static RecordingCanvas draw(ArrowProgressBar bar, int width) {
        // The bar is laid out without a measure pass, at a fixed height of 50.
        bar.layout(0, 0, width, 50);
        RecordingCanvas canvas = new RecordingCanvas(width, 50);
        bar.draw(canvas);
        return canvas;
    }
}
