/*
 * Language preset that adds a code string to the inherited id and name.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class LanguageModel extends PresetModel {
	private static final long serialVersionUID = 2411405178828354336L;

	@SerializedName("code")
	public String Code;
}
