/*
 * Checks where BarGraphComponent draws its average marker. A canvas records every circle the graph
 * draws, and the test compares the circle centres with the bars' value scale.
 */
package eu.torvaza.components.bargraph;

import static org.junit.Assert.assertEquals;

import eu.torvaza.components.RecordingCanvas;
import eu.torvaza.models.BarModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarGraphComponentTest {

    @Test
    public void averageMarkerSitsOnTheBarsScale() {
        BarGraphComponent graph = new BarGraphComponent(RuntimeEnvironment.getApplication());
        // The bars cover 50 to 70 and 70 to 100, so the scale runs from 50 to 100. The average of
        // 75 is the third value, and the second argument is left null.
        graph.setProgresValues(Arrays.asList(bar(50, 70), bar(70, 100)), null, 75.0);
        // 400 px between the end circles at 18 and 418 for the 50 units from 50 to 100: 8 px a unit
        graph.layout(0, 0, 454, 80);
        RecordingCanvas canvas = new RecordingCanvas(454, 80);
        graph.draw(canvas);

        // the end circles, then the average's
        assertEquals(18f, canvas.circles.get(0)[0], 0f);
        assertEquals(418f, canvas.circles.get(1)[0], 0f);
        // 75 lies 25 units above the scale start: 18 + 8 * 25 = 218.
        assertEquals(18f + 8 * (75 - 50), canvas.circles.get(2)[0], 0f);
    }

    /**
     * Builds a bar from min to max. Red is also set to 200.
     */
    private static BarModel bar(double min, double max) {
        BarModel bar = new BarModel();
        bar.Min = min;
        bar.Max = max;
        bar.Red = 200;
        return bar;
    }
}
