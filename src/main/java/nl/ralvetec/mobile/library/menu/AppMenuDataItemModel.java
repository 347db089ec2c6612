package nl.ralvetec.mobile.library.menu;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

/**
 * Server item for the app menu, mapped by Gson from the JSON keys named in each annotation. All
 * fields use reference types, so keys missing from the response leave null rather than a default
 * value.
 */
public class AppMenuDataItemModel extends BaseModel {
	/**
	 * Keep this value fixed. Changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long		serialVersionUID	= -507455809539147283L;

	/**
	 * The appmenu ID of this item
	 */
	@SerializedName("id") public Integer id;
	/**
	 * This can be used to show the name in the menu
	 */
	@SerializedName("name") public String Name;
	/**
	 * The action of this item
	 */
	@SerializedName("action") public String Action;
	/**
	 * The icon of this item
	 */
	@SerializedName("iconurl") public String IconUrl;
	/**
	 * The handler of this item on Android
	 */
	@SerializedName("androidhandler") public String AndroidHandler;
	/**
	 * The download url of the Android app
	 */
	@SerializedName("androiddownloadurl") public String AndroidDownloadUrl;
	/**
	 * The version code of the app
	 */
	@SerializedName("vcode") public String VersionCode;
	/**
	 * The version number of the app
	 */
	@SerializedName("vnumber") public Integer VersionNumber;
	/**
	 * The handler of this item on iOS
	 */
	@SerializedName("ioshandler") public String IOSHandler;
	/**
	 * The download url of the iOS app
	 */
	@SerializedName("iosdownloadurl") public String IOSDownloadUrl;
	/**
	 * This string contains the parameters that will be send with the android
	 * .app or iphone class on startup
	 */
	@SerializedName("launchargs") public String LaunchArgs;
	/**
	 * The badge of the item
	 */
	@SerializedName("badge") public Integer Badge;
	/**
	 * Determines the order of the item
	 */
	@SerializedName("order") public Integer Order;
	/**
	 * The ids of the user roles that can access this item
	 */
	@SerializedName("authorizedroles") public Integer[] AuthorizedRoles;
	/**
	 * Whether the app is registered
	 */
	@SerializedName("registered") public Boolean Registered;
	/**
	 * Whether the item is selected
	 */
	@SerializedName("selected") public Boolean Selected;
	/**
	 * When this item is created
	 */
	@SerializedName("createdon") public String CreatedOn;

}
