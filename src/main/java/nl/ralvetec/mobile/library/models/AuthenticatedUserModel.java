/*
 * Holds the logged-in user's profile as Gson maps it from JSON keys, including nested country,
 * culture, herd, language and role models and the app menu sections. getHelpMenuItem searches
 * those sections for the help entry of the running application. getDisplayCowName turns a missing
 * flag into false.
 */
package nl.ralvetec.mobile.library.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.menu.AppMenuDataSectionModel;

public class AuthenticatedUserModel extends BaseModel
{
	private static final long serialVersionUID = -147789108702026664L;
	
	@SerializedName("active")
	public Boolean Active;
	
	@SerializedName("active_license")
	public String ActiveLicense;
	
	@SerializedName("appsections")
	public AppMenuDataSectionModel[] AppSections;
	
	@SerializedName("contactid")
	public Short ContactId;
	
	@SerializedName("country")
	public CountryModel Country;
	
	@SerializedName("culture")
	public CultureModel Culture;

	/**
	 * It is a boxed Boolean, so a missing key leaves it null; read it through getDisplayCowName or
	 * check for null first.
	 */
	@SerializedName("displaycowname")
	public Boolean DisplayCowName;

	@SerializedName("ExpireDate")
	public String ExpireDate;
	
	@SerializedName("FileServerURL")
	public String FileServerURL;
	
	@SerializedName("herd")
	public HerdModel Herd;
	
	@SerializedName("language")
	public LanguageModel Language;
	
	@SerializedName("loginname")
	public String LoginName;
	
	@SerializedName("name")
	public String Name;
	
	@SerializedName("nonce")
	public Long Nonce;
	
	@SerializedName("password")
	public String Password;
	
	@SerializedName("picturefile")
	public String PictureFile;
	
	@SerializedName("remember")
	public Boolean Remember;
	
	@SerializedName("robotCowLocator")
	public Boolean RobotCowLocator;

	@SerializedName("robotModAlarm")
	public Boolean RobotModAlarm;

	@SerializedName("role")
	public RoleModel Role;
	
	@SerializedName("ShowExpireBanner")
	public Boolean ShowExpireBanner;
	
	@SerializedName("t4cversion")
	public String T4CVersion;
	
	@SerializedName("tagid")
	public Integer TagId;
	
	@SerializedName("token")
	public String Token;
	
	@SerializedName("userid")
	public Integer UserId;

	/**
	 * Looks for the section whose AppIdentifier equals the application's identifier. It returns
	 * that section's first item with action "help" in any case, such as "HELP", and non-empty
	 * LaunchArgs, or null if none exists. AppSections and each section's AppIdentifier and Data
	 * must be non-null, or the loops throw.
	 */
	public AppMenuDataItemModel getHelpMenuItem()
	{
		AppMenuDataItemModel result = null;

		// Search for my menu item
		for (AppMenuDataSectionModel appSection : AppSections)
		{
			// Find our section
			if (appSection.AppIdentifier.equals(T4CBaseApplication.getInstance().getAppIdentifier()))
			{
				// Search for the help item with launch arguments
				for (AppMenuDataItemModel dataItem : appSection.Data)
				{
					if (dataItem.Action != null && dataItem.Action.toLowerCase().equals("help") && !TextUtils.isEmpty(dataItem.LaunchArgs))
					{
						result = dataItem;
						break;
					}
				}
			}

			// Stops after the first match, so an earlier matching section wins over a later one.
			if (result != null)
				break;
		}

		return result;
	}

	/**
	 * A missing value counts as false.
	 */
	public Boolean getDisplayCowName()
	{
		if(DisplayCowName != null)
			return DisplayCowName;
		else
			return false;
	}
}
