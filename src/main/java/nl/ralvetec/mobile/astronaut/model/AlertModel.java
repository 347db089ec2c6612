/*
 * Carries one alert as it is read from JSON: type, type name, text, link, creation date, duration,
 * message id, read flag and two id strings, plus a list of actions.
 */
package nl.ralvetec.mobile.astronaut.model;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class AlertModel extends BaseModel {
	private static final long serialVersionUID = 7256263336258766161L;

	@SerializedName("type")
	public String Type;

	@SerializedName("typename")
	public String TypeName;

	@SerializedName("text")
	public String Text;

	@SerializedName("url")
	public String Url;

	@SerializedName("createdate")
	public String CreateDate;

	@SerializedName("duration")
	public String Duration;

	@SerializedName("mid")
	public String MessageId;

	@SerializedName("read")
	public boolean Read;

	@SerializedName("indityid")
	public String IndItyId;

	@SerializedName("devtypeid")
	public String DevTypeId;

	/**
	 * Each entry is an AlertActionModel key and value pair; under Gson the list stays null when
	 * the JSON has no action key.
	 */
	@SerializedName("action")
	public List<AlertActionModel> action;
}
