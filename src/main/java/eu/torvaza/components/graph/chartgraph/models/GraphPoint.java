/*
 * Holds one data point: a date, an integer y value, an attention flag and an optional list of
 * sub-points. No constructor sets the four float position and lower-bound fields, so they stay 0
 * until assigned. Every constructor leaves isSegmented false.
 */
package eu.torvaza.components.graph.chartgraph.models;

import java.util.Date;
import java.util.List;

public class GraphPoint {

    public Date date;
    public Integer yValue;
    public boolean attention;
    public boolean isSegmented = false;
    public List<GraphPoint> segments;
    public float realX;
    public float realY;

    public float lowerBoundX;
    public float lowerBoundY;

	public GraphPoint(Date date, Integer yValue)
	{
		this.date =date;
		this.yValue = yValue;
		this.attention = false;
		this.isSegmented =  false;
		this.segments = null;
	}
	public GraphPoint(Date date, Integer yValue,List<GraphPoint> segments)
	{
		this.date  = date;
		this.yValue = yValue;
		this.attention = attention;
		this.isSegmented = false;
		this.segments = segments;
	}
	public GraphPoint(Date date, Integer yValue,boolean attention)
	{
		this.date = date;
		this.yValue = yValue;
		this.attention = attention;
		this.isSegmented = false;
		this.segments = null;
	}
}
