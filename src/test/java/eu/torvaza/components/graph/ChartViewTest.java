package eu.torvaza.components.graph;

import static org.junit.Assert.assertArrayEquals;

import eu.torvaza.components.RecordingCanvas;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode is needed so the lines drawn carry real coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

    @Test
    public void lineChartPlacesItsPointsOnAnAxisThatStartsAboveZero() {
        // Scale: 160 px for 50 units, so 3.2 px a unit. The value 50 maps to 180 and 100 maps to
        // 20.
        RecordingCanvas canvas = draw(lineGraph("Mon", "Tue"));

        // y from 50 to 100 over the 160 px between the margins (20 each) of a 200 px high view;
        // x from the axis start (twice the left margin) to the right margin of the 300 px wide view
        assertArrayEquals(new float[]{40, 180, 279, 20}, canvas.lines.get(canvas.lines.size() - 1), 0.01f);
    }

    @Test
    public void lineChartIsDrawnUnderATickWithoutName() {
        // A null name on the last tick must not stop the chart's line from being drawn, nor move
        // it.
        RecordingCanvas canvas = draw(lineGraph("Mon", null));

        // the axis, then the chart's line
        assertArrayEquals(new float[]{40, 180, 279, 20}, canvas.lines.get(canvas.lines.size() - 1), 0.01f);
    }

    /** A two point line chart, from 50 to 100, on a y axis of 50, 75 and 100. */
    private static ChartView.GraphElement lineGraph(String... xNames) {
        ChartView.GraphElement graph = new ChartView.GraphElement();
        graph.setType(ChartType.MULTI_LINE_SINGLE_YX);
        graph.pointStyle = ChartView.GraphPointStyle.POINT_ONLY_ALERTED;
        graph.setYAxisVariables(axis("50", 50, "75", 75, "100", 100));
        // Two names are needed, for the ticks at 0 and 1.
        graph.setXAxisVariables(axis(xNames[0], 0, xNames[1], 1));
        ChartView.PointSet points = new ChartView.PointSet();
        points.pointValues.add(new ChartView.XYPoint(0, 50));
        points.pointValues.add(new ChartView.XYPoint(1, 100));
        graph.addPointSet(points);
        return graph;
    }

    private static List<ChartView.AxisVariable> axis(Object... namesAndValues) {
        List<ChartView.AxisVariable> axis = new ArrayList<>();
        // Arguments come in pairs of a String or null name and then an Integer value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ChartView.AxisVariable variable = new ChartView.AxisVariable();
            variable.name = (String) namesAndValues[i];
            variable.value = (Integer) namesAndValues[i + 1];
            axis.add(variable);
        }
        return axis;
    }

    private static RecordingCanvas draw(ChartView.GraphElement graph) {
        ChartView chart = new ChartView(RuntimeEnvironment.getApplication());
        // The 20 px margins on each side that the expected coordinates in the tests rely on.
        chart.setChartMagines(20, 20, 20, 20);
        chart.setGraph(graph);
        chart.layout(0, 0, 300, 200);
        RecordingCanvas canvas = new RecordingCanvas(300, 200);
        chart.draw(canvas);
        return canvas;
    }
}
