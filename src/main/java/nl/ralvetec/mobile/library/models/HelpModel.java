/*
 * Help topic as Gson reads it: code, group, id, name and a list of steps. Each step has a title,
 * description, media type and URL, and an order value.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HelpModel
{
	@SerializedName("code")
	public String Code;
	
	@SerializedName("groupid")
	public Integer groupid;
	
	@SerializedName("id")
	public Integer Id;
	
	@SerializedName("name")
	public String Name;
	
	@SerializedName("steps")
	public List<StepModel> Steps;
	
	public class StepModel
	{
		@SerializedName("description")
		public String Description;
		
		@SerializedName("id")
		public Integer Id;
		
		@SerializedName("itemid")
		public Integer ItemId;
		
		@SerializedName("mediatype")
		public Integer MediaType;
		
		@SerializedName("mediaurl")
		public String MediaUrl;
		
		/**
		 * The step's position as sent; nothing here sorts Steps by it.
		 */
		@SerializedName("order")
		public Integer Order;
		
		@SerializedName("title")
		public String Title;
	}
}
