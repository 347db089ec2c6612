/*
 * Base for id-and-name presets; CountryModel, LanguageModel and other subclasses add their own
 * fields.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class PresetModel extends BaseModel {
private static final long serialVersionUID = 3961829017431838680L;

	@SerializedName("id")
	public int Id;
	
	@SerializedName("name")
	public String Name;
}
