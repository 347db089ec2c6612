/*
 * Records in the default shared preferences whether help has been shown, per app identifier and
 * per authenticated user.
 */
package nl.ralvetec.mobile.library.data;

import android.annotation.SuppressLint;
import android.preference.PreferenceManager;

import nl.ralvetec.mobile.library.T4CBaseApplication;

/**
 * Suppresses the locale warning raised by String.format.
 */
@SuppressLint("DefaultLocale")
public final class Preferences {
	private final String HELP_IS_SHONW_KEY_PREFIX = "help-";
	
	public Preferences() {
	}
	
	public boolean isHelpShown() {
		// The key joins the prefix, app identifier and user id, so identifier "app" and user 7
		// give "help-app7"; an authenticated user must be present.
		String keyHelpShown = String.format("%s%s%s", HELP_IS_SHONW_KEY_PREFIX, T4CBaseApplication.getInstance().getAppIdentifier(), T4CBaseApplication.getInstance().getAuthenticatedUser().UserId);
		return PreferenceManager.getDefaultSharedPreferences(T4CBaseApplication.getInstance().getApplicationContext()).getBoolean(keyHelpShown, false);
	}
	
	public void HelpIsShown() {
		String keyHelpShown = String.format("%s%s%s", HELP_IS_SHONW_KEY_PREFIX, T4CBaseApplication.getInstance().getAppIdentifier(), T4CBaseApplication.getInstance().getAuthenticatedUser().UserId);
		// commit writes synchronously, so a following isHelpShown call sees true.
		PreferenceManager.getDefaultSharedPreferences(T4CBaseApplication.getInstance().getApplicationContext()).edit().putBoolean(keyHelpShown, true).commit();
	}
	
}
