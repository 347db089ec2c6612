/*
 * Base for server response wrappers; it carries the meta status block.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class ResponseBaseModel
{
	@SerializedName("meta")
	public Meta Meta;
}
