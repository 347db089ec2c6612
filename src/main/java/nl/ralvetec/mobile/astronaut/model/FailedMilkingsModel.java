/*
 * Holds one failed milking row: cow and milk text, plus an attention flag read from the JSON key
 * Attention.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class FailedMilkingsModel extends BaseModel {
	private static final long serialVersionUID = -6954163855000048078L;
	public String cow;
	public String milk;
	@SerializedName("Attention")
	public boolean attention;
}
