/*
 * Describes a whole graph: integer min, max and range values, plus the lines drawn on it.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class GraphModel extends BaseModel {
	private static final long serialVersionUID = 891566720990583674L;
	public int min;
	public int max;
	public int range;
	public List<GraphLineModel> items;

}
