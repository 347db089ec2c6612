/*
 * Holds one teat reading as a string with its attention flag.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class TeatDetailModel extends BaseModel {
	private static final long serialVersionUID = 7719218506350118904L;
	public String value;
	public boolean attention;

}
