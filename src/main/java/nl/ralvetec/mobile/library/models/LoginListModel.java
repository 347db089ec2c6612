/*
 * One user entry in a login list, read by Gson, with a photo kept apart from the JSON fields.
 */
package nl.ralvetec.mobile.library.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class LoginListModel extends BaseModel{

    private static final long serialVersionUID = -7213175441636203451L;

    @SerializedName("name")
	public String UserName;

	@SerializedName("userid")
	public int UserId;

	@SerializedName("loginname")
	public String LoginName;

	@SerializedName("picturefile")
	public String PictureFile;

	@SerializedName("tagid")
	public Integer TagId;

	@SerializedName("remember")
	public Boolean Remember;

	@SerializedName("rolename")
	public String RoleName;

	/**
	 * Transient, so Gson and Java serialization both skip the Bitmap; it is set at runtime and
	 * lost when the object is serialized.
	 */
	public transient Bitmap Photo;
}
