/*
 * Holds the margins and gaps that place a chart's axes, in the units drawAxis subtracts from the
 * view's size. Every field starts at zero.
 */
package nl.ralvetec.mobile.astronaut.component.ruler;

public class MarginSet
{
	public int ruler_left_margin;
	public int ruler_right_margin;
	public int ruler_top_margin;
	public int ruler_bottom_margin;

	public int y_label_right_margin;
	public int y_label_left_margin;

	public int x_label_top_margin;
	public int x_label_bottom_margin;

	public int graph_horizontal_gap;
	public int graph_vertical_gap;

	public MarginSet()
	{
	}
}
