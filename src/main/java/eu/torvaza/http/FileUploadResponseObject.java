/*
 * Gson maps the JSON fields "name" and "status" of an upload reply onto these two fields.
 */
package eu.torvaza.http;

import com.google.gson.annotations.SerializedName;

public class FileUploadResponseObject {
	@SerializedName("name")
	public String FileName;

	@SerializedName("status")
	public Boolean Status;
}
