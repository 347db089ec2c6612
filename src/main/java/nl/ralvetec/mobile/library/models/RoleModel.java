/*
 * Role with an id and a name, read by Gson. It converts to a SpinnerModel or a SelectionItemModel
 * built from the same id and name, for use in selection controls.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;
import eu.torvaza.models.SpinnerModel;

import nl.ralvetec.mobile.library.interfaces.Selectable;

public class RoleModel extends BaseModel implements Selectable {
	private static final long serialVersionUID = -8668942986165781660L;

	@SerializedName("id")
	public int Id;
	
	@SerializedName("name")
	public String Name;

	public RoleModel(int id, String name) {
		this.Id = id;
		this.Name = name;
	}

	public SpinnerModel toSpinnerModel()
	{
		return new SpinnerModel(this.Id, this.Name);
	}

	@Override
	public SelectionItemModel toSelectionItem() {
		return new SelectionItemModel(this.Id, this.Name);
	}
}
