/*
 * Holds one key and value pair that belongs to an alert, read from the JSON keys Key, Value and
 * un.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class AlertActionModel extends BaseModel {
	private static final long serialVersionUID = 763144349504785443L;

	@SerializedName("Key")
	public String key;

	@SerializedName("Value")
	public String value;

	@SerializedName("un")
	public String un;
}
