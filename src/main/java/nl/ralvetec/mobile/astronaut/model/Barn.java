/*
 * Describes one barn by name and numeric id, with the device types in it, each of which lists its
 * own devices.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class Barn extends BaseModel {
	private static final long serialVersionUID = -2098304570210040391L;

	public String name;
	public int id;

	@SerializedName("devicetypes")
	public List<DeviceType> deviceTypes;

}
