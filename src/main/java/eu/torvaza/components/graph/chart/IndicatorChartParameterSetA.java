/*
 * Holds a half-year separator value and the Paint used to draw it.
 */
package eu.torvaza.components.graph.chart;

import android.graphics.Paint;

public class IndicatorChartParameterSetA {
	public float halfYearSeperator;
	public Paint halfYearSeperator_paint;
}
