/*
 * Holds four TeatDetailModel entries, under lf, rf, lr and rr, each a value with an attention
 * flag.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class TeatDataModel extends BaseModel {
	private static final long serialVersionUID = 1417109263242836546L;
	public TeatDetailModel lf;
	public TeatDetailModel rf;
	public TeatDetailModel lr;
	public TeatDetailModel rr;

}
