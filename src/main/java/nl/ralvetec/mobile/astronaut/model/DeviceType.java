/*
 * Groups the devices that share one named type.
 */
package nl.ralvetec.mobile.astronaut.model;

import android.text.TextUtils;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class DeviceType extends BaseModel {
	private static final long serialVersionUID = 8453049848656226903L;
	public String name;
	public List<Device> devices;

	/**
	 * Returns only the name, or an empty string when the name is null or empty, instead of a
	 * serialised form of the fields.
	 */
	@Override
	public String toJson() {
		if(TextUtils.isEmpty(name))
			return "";
		return name;
	}
}
