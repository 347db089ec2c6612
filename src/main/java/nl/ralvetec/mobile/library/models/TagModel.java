/*
 * Gson-mapped tag with an id and a name, which can be turned into a SpinnerModel built from those
 * two values.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;
import eu.torvaza.models.SpinnerModel;

public class TagModel extends BaseModel {

	@SerializedName("id")
	public int
			Id;
	@SerializedName("name")
	public String
			Name;

	private static final long serialVersionUID = 3018873053959346681L;

	/**
	 * Builds a new SpinnerModel on each call from the current Id and Name.
	 */
	public SpinnerModel toSpinnerModel () {
		return new SpinnerModel(this.Id, this.Name);
	}
	
}
