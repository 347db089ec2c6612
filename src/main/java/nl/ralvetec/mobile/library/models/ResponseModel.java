/*
 * Response wrapper whose data key holds a single T next to meta.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class ResponseModel<T> extends ResponseBaseModel
{
	@SerializedName("data")
	public T Data;
}
