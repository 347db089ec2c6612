/*
 * Holds one graph point as a date string and a value string.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class GraphValueModel extends BaseModel {
	private static final long serialVersionUID = -9149401763026233344L;
	public String date;
	public String value;

}
