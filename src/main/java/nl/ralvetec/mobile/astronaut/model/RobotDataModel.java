/*
 * Holds robot totals as display strings (free time, number of milkings, separated and total), with
 * attention flags read from capitalised JSON keys, including one for no milking.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class RobotDataModel extends BaseModel {
	private static final long serialVersionUID = 4558193515154092851L;
	@SerializedName("freetime")
	public String freeTime;
	@SerializedName("numberofmilking")
	public String numberOfMilking;
	/**
	 * This field has no annotation, so Gson matches it by the field name, and the JSON key must
	 * also be spelled separeted.
	 */
	public String separeted;
	public String total;
	@SerializedName("FreetimeAttention")
	public boolean freetimeAttention;
	@SerializedName("SeparetedAttention")
	public boolean separetedAttention;
	@SerializedName("TotalAttention")
	public boolean totalAttention;
	@SerializedName("NoMilkingAttention")
	public boolean noMilkingAttention;

}
