/*
 * Holds one menu row's data, including bitmaps that AppMenuComponentV2's icon requests fill in
 * later, and tells whether the signed-in user's role may use the row.
 */
package nl.ralvetec.mobile.library.menu;

import android.graphics.Bitmap;

import nl.ralvetec.mobile.library.T4CBaseApplication;

public class AppMenuItemModel {
	public String Key;
	public String Name;
	public String IconUrl;
	/**
	 * These bitmaps stay null until the constructor or an asynchronous icon response supplies
	 * them.
	 */
	public Bitmap Icon;
	public Bitmap SelectedIcon;
	public Bitmap HighlightedIcon;
	public String Class;
	public String Handler;   // Package name of the Android App
	public String Action;
	public String LaunchArgs;
	public String DownloadUrl;
	public boolean IsSelected;
	public boolean IsSectionHeader;

	public Integer[] AuthorizedRoles;

	// Cache
	private Boolean mHasAuthorization;

	public AppMenuItemModel(String key, String name) {
		Key = key;
		Name = name;
	}

	public AppMenuItemModel(String key, String name, String iconUrl, Bitmap icon, String cls, String handler, String action, String launchArgs, String downloadUrl, boolean isSelected, Integer[] authorizedRoles) {
		Key = key;
		Name = name;
		IconUrl = iconUrl;
		Icon = icon;
		Class = cls;
		Handler = handler;
		Action = action;
		LaunchArgs = launchArgs;
		DownloadUrl = downloadUrl;
		IsSelected = isSelected;
		AuthorizedRoles = authorizedRoles;
	}

	/**
	 * This menuItem is a section header
	 */
	public void setAsSectionHeader() {
		IsSectionHeader = true;
	}

	/**
	 * Does the user have authorization to access this menu item?
	 */
	public boolean hasAuthorization() {
		// Computed once and cached on this object, so a later change of user or role is not seen.
		// The result is true only when a user is signed in and some AuthorizedRoles id equals that
		// user's Role.Id. Example: roles {3, 5} and user role 5 give true.
		if (mHasAuthorization == null) {

			mHasAuthorization = false;

			if (AuthorizedRoles != null) {
				for (Integer id : AuthorizedRoles) {
					mHasAuthorization = false;

					if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null && id.intValue() == T4CBaseApplication.getInstance().getAuthenticatedUser().Role.Id) {
						mHasAuthorization = true;
						break;
					}
				}
			}
		}

		return mHasAuthorization;
	}
}
