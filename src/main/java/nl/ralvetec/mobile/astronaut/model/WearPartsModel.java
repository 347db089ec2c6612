/*
 * Groups four wear parts (liner, sleeve, brush and cartridge), each with a change date, count and
 * attention flag.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class WearPartsModel extends BaseModel {
	private static final long serialVersionUID = -4492244857032038110L;
	public PartModel liner;
	public PartModel sleeve;
	public PartModel brush;
	public PartModel cartridge;

}
