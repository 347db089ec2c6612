/*
 * Status block of a server response: a numeric code plus error type and detail strings.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class Meta
{
	@SerializedName("code")
	public int Code;
	
	@SerializedName("errortype")
	public String ErrorType;

	@SerializedName("errordetail")
	public String ErrorDetail;
}
