/*
 * Holds a device preset: address, name, spare part, type id and a sopid that may be null.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

public class DevicePresetModel extends BaseModel {
	private static final long serialVersionUID = 8096132326875304767L;
	public int address;
	public String devname;
	public int sparepart;
	public int typeid;
	public Integer sopid;
}
