/*
 * Gson-mapped result of an upload, with a status flag and a name; Status is a boxed Boolean, so it
 * stays null when the key is absent.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class UploadResponseModel extends BaseModel {

	private static final long serialVersionUID = 2070809336720037994L;
	
	@SerializedName("status")
	public Boolean Status;
	
	@SerializedName("name")
	public String Name;

}
