/*
 * Country preset that adds a code, a culture name, and date and date-time format strings to
 * PresetModel's id and name.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class CountryModel extends PresetModel {
private static final long serialVersionUID = -1012432748519279894L;
	
	@SerializedName("code")
	public String Code;
	
	@SerializedName("culturename")
	public String CultureName;
	
	@SerializedName("dateformat")
	public String DateFormat;
	
	@SerializedName("datetimeformat")
	public String DateTimeFormat;
}
