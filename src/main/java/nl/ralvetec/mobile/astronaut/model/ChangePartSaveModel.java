/*
 * Bundles an id, a numeric type and a change date string for saving a part change.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class ChangePartSaveModel extends BaseModel {

	private static final long serialVersionUID = -623650408894426725L;
	public int id;
	public int type;
	public String changedate;
}
