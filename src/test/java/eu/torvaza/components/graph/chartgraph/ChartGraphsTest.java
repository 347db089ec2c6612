/*
 * Draws four chart views into a RecordingCanvas and checks what they produced. The shared draw
 * helper measures the view at an exact size, lays it out, draws it, and returns the canvas. The
 * tests check recorded path bounds, Y positions that MultiLineSegmentedAttentionChartGraph writes
 * back into the segments of each point, and equal output from a resized bar graph and a new one.
 * The table test only checks that drawing does not throw. The graph and graphs helpers build the
 * model objects, and barData builds three identical bar points.
 */
package eu.torvaza.components.graph.chartgraph;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import eu.torvaza.components.RecordingCanvas;
import eu.torvaza.components.graph.chartgraph.models.Graph;
import eu.torvaza.components.graph.chartgraph.models.GraphPoint;
import eu.torvaza.components.graph.chartgraph.models.MultiGraphList;
import eu.torvaza.components.graph.chartgraph.utils.AxisUtility;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartGraphsTest {

    /**
     * JUnit creates a new test instance for each method, so every test gets this context and its
     * own fresh views.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void stackedChartOfASingleDayIsDrawnAtItsTick() {
        // Both graphs have one point on the same day, so there is a single x position for the
        // stack.
        MultiGraphList graphs = graphs(graph("Milking", new GraphPoint(new Date(), 62)), graph("Free", new GraphPoint(new Date(), 14)));
        AxisUtility.AxisData axis = new AxisUtility.AxisData();
        // The y axis has only one element, 0.
        axis.yAxisSet.add(new AxisUtility.AxisData.AxisElement("0", 0));
        MultiPartChartGraph chart = new MultiPartChartGraph(mContext, null);
        chart.setGraphData(graphs, axis, "dd-MM");

        RecordingCanvas canvas = draw(chart, 300, 200);

        // the graph area runs from the left ruler (40) and from the top (10) down to the bottom ruler (160)
        assertEquals(new RectF(40, 10, 40, 160), canvas.paths.get(0));
    }

    @Test
    public void segmentedChartPlotsConductivityOnItsOwnAxisAndSkipsAMissingSegment() {
        // The first point has two segments, the second of them null. The null stands for the
        // missing segment, which the chart must skip without failing.
        GraphPoint first = new GraphPoint(new Date(), null, Arrays.asList(new GraphPoint(null, 100), null));
        GraphPoint second = new GraphPoint(new Date(), null, Arrays.asList(new GraphPoint(null, 150)));
        Graph conductivity = graph("conductivitySCC", first, second);
        AxisUtility.AxisData axis = new AxisUtility.AxisData();
        // The conductivity graph is mapped onto this secondary range of 50 to 150, not onto the
        // primary y axis.
        axis.yAxisMinY2 = 50;
        axis.yAxisMaxY2 = 150;
        MultiLineSegmentedAttentionChartGraph chart = new MultiLineSegmentedAttentionChartGraph(mContext, null);
        chart.setGraphData(graphs(conductivity), axis, "dd-MM");

        draw(chart, 300, 200);

        // the secondary axis from 50 to 150 spans the 150 px from 160 up to 10
        assertEquals(85f, first.segments.get(0).realY, 0f);
        // The range is 100 units over 150 px. The value 100 gives 160 - 50 * 1.5 = 85, and 150
        // gives 160 - 100 * 1.5 = 10.
        assertEquals(10f, second.segments.get(0).realY, 0f);
    }

    @Test
    public void barGraphRedrawnAtANewSizeDrawsOnlyItsNewTriangles() {
        SingleBarGraphA resized = new SingleBarGraphA(mContext, null);
        // Both graphs get the same data and the same settings, so their output can only differ
        // through what remains from the earlier draw.
        resized.setGraphData(barData(), null, 100, 0, 20);
        draw(resized, 300, 200);
        SingleBarGraphA fresh = new SingleBarGraphA(mContext, null);
        fresh.setGraphData(barData(), null, 100, 0, 20);

        // The same view, drawn again at twice the size after a first draw at 300 by 200.
        RecordingCanvas redrawn = draw(resized, 600, 400);

        // Equal path lists mean no paths were left from the first size and none are missing.
        assertEquals(draw(fresh, 600, 400).paths, redrawn.paths);
    }

    @Test
    public void tableGraphIsDrawnBeforeAndWithEmptyData() {
        // There is no assertion: the test passes as long as neither draw throws, first with no
        // data set and then with empty data.
        ScrollableTableGraph table = new ScrollableTableGraph(mContext);
        draw(table, 300, 200);

        table.setGraphData(new TableGraphCells.TableGraphData());
        draw(table, 300, 200);
    }

    private static SingleBarGraphA.GraphData barData() {
        SingleBarGraphA.GraphData data = new SingleBarGraphA.GraphData();
        // Three points with labels "0", "1" and "2", each with the same bar and line values.
        for (int i = 0; i < 3; i++) {
            SingleBarGraphA.GraphPoint point = new SingleBarGraphA.GraphPoint();
            point.xAxisValue = "" + i;
            point.barPoint = 40f;
            point.linePoint = 50f;
            data.graphPoints.add(point);
        }
        return data;
    }

    private static Graph graph(String name, GraphPoint... points) {
        Graph graph = new Graph();
        graph.name = name;
        // Each graph gets the same colour, so only the name and the points differ between graphs.
        graph.setColor("#3366CC");
        graph.pointList = Arrays.asList(points);
        return graph;
    }

    private static MultiGraphList graphs(Graph... graphs) {
        MultiGraphList list = new MultiGraphList();
        list.graphs.addAll(Arrays.asList(graphs));
        return list;
    }

    private static RecordingCanvas draw(View view, int width, int height) {
        // Exact measure specs force the given size whatever the view would choose. The layout then
        // fixes its bounds before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        RecordingCanvas canvas = new RecordingCanvas(width, height);
        view.draw(canvas);
        return canvas;
    }
}
