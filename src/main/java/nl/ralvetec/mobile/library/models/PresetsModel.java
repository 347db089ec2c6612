/*
 * Gathers the preset lists offered to the user, for countries, cultures, herds, languages and
 * roles, together with the default farm country and language ids.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

import java.util.List;

public class PresetsModel extends BaseModel
{	
	private static final long serialVersionUID = 1934241250128562336L;

	/**
	 * The lists are typed as PresetModel, so Gson builds plain PresetModel objects here and
	 * ignores subclass fields such as a country code.
	 */
	@SerializedName("countrylist")
	public List<PresetModel> Countries;
	
	@SerializedName("culturelist")
	public List<PresetModel> Cultures;
	
	@SerializedName("farmcountryid")
	public Integer DefaultFarmCountryId;
	
	@SerializedName("farmlanguageid")
	public Integer DefaultFarmLanguageId;
	
	@SerializedName("herdlist")
	public List<PresetModel> Herds;
	
	@SerializedName("languages")
	public List<PresetModel> Languages;
	
	@SerializedName("rolelist")
	public List<PresetModel> Roles;
}
