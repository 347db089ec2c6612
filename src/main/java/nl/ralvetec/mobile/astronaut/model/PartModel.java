/*
 * Holds one wear part's change date, count and attention flag.
 */
package nl.ralvetec.mobile.astronaut.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class PartModel extends BaseModel {
	private static final long serialVersionUID = -7894884895917019230L;
	@SerializedName("changedate")
	public String changeDate;
	public int count;
	public boolean attention;

	/**
	 * Passes the raw change date to DateTimeUtils only when it has text, and returns an empty
	 * string for null or empty, so the formatter never receives a blank date.
	 */
	public String getChangeDate() {
		if (!TextUtils.isEmpty(changeDate))
			return DateTimeUtils.getFormatedDateTime(changeDate);
		else
			return "";
	}

}
