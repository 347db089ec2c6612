/*
 * Describes one device in a barn: its id, name, status and last visit strings, address, barn id,
 * an optional preset and an int read from the JSON key Badge.
 */
package nl.ralvetec.mobile.astronaut.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class Device extends BaseModel {
	private static final long serialVersionUID = -3895019451157544482L;
	public int id;
	public String name;
	public String robotstatus;
	public int address;
	public String visitresult;
	public String dviendtime;
	public int barnid;
	public DevicePresetModel Preset;
	public String aniusernumber;
	@SerializedName("Badge")
	public int badge;

	/**
	 * Returns an empty string instead of null, so toString and any list that shows the device
	 * never print null.
	 */
	public String getName() {
		if(TextUtils.isEmpty(name))
			return "";
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
