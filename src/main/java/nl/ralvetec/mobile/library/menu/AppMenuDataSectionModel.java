package nl.ralvetec.mobile.library.menu;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

/**
 * Server section of the app menu, holding its items in Data. Data is null when the response has no
 * "data" key.
 */
public class AppMenuDataSectionModel extends BaseModel {
	private static final long		serialVersionUID	= 5320478327305783797L;
	/**
	 * This can be used to show the name in the menu
	 */
	@SerializedName("name") public String					Name;
	/**
	 * The key of this section
	 */
	@SerializedName("key") public String					Key;
	/**
	 * The app identifier of this section
	 */
	@SerializedName("appidentifier") public String			AppIdentifier;
	/**
	 * The items of this section
	 */
	@SerializedName("data") public AppMenuDataItemModel[]	Data;

}
