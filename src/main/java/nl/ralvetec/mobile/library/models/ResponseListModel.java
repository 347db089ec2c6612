/*
 * Response wrapper whose data key holds a list of T next to meta.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseListModel<T> extends ResponseBaseModel
{
	@SerializedName("data")
	public List<T> Data;
}
