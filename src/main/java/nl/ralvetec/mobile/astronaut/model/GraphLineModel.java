/*
 * Describes one graph line by its colour string and name, with its list of date and value points.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class GraphLineModel extends BaseModel {
	private static final long serialVersionUID = -4101365074290987748L;
	public String rgb;
	public String name;
	public List<GraphValueModel> values;

}
