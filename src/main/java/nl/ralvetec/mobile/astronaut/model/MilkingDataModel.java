/*
 * Holds milking figures as display strings (box time, milk yield and speed), each paired with an
 * attention flag read from its own capitalised JSON key.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class MilkingDataModel extends BaseModel {
	private static final long serialVersionUID = 5695873159533667041L;
	@SerializedName("boxtime")
	public String boxTime;
	@SerializedName("milkyield")
	public String milkYield;
	public String speed;
	@SerializedName("BoxtimeAttention")
	public boolean boxTimeAttention;
	@SerializedName("MilkyieldAttention")
	public boolean milkyieldAttention;
	@SerializedName("SpeedAttention")
	public boolean speedAttention;
}
