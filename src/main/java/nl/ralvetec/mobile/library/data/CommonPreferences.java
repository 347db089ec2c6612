/*
 * Keeps per-user passwords, remember-me flags, a stored code value and a flag for remembering that
 * code, all in one JSON object that is encrypted and written to a single file in the common
 * folder. Every public method reloads the whole object through getPreferences, reads or changes
 * one key, and writes the whole object back through savePreferences, so nothing is held in memory
 * between calls. Passwords sit under the bare user name and remember-me flags under the user name
 * plus a suffix, so both kinds share one key space with the two fixed code keys.
 */
package nl.ralvetec.mobile.library.data;

import android.text.TextUtils;

import eu.torvaza.io.FileHelper;

import java.io.File;

import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.security.T4CCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonPreferences {
	/**
	 * Appended to a user name to form that user's remember-me key, so user "u1" gets the key
	 * "u1-rememberme".
	 */
	private static final String mRememberMeSuffix = "-rememberme";

	/**
	 * Writes an encrypted empty object, which drops every password, every flag and both code
	 * entries in one write.
	 */
	public static void clear() {
		savePreferences(new JSONObject());
	}

	private static JSONObject getPreferences() {
		JSONObject preferences = new JSONObject();
		
		checkCommonFolder();
		
		String data = FileHelper
				.getFileContent(Directories.COMMON_PREFERENCES_FILE);
		// A missing or empty file skips decryption and yields an empty object; if decryption
		// throws, result stays empty, the JSONObject parse then fails, and that failure is logged
		// too, so a broken file also reads as an empty object.
		String result = "";
		if (!TextUtils.isEmpty(data)) {
			try {
				result = T4CCrypto.getInstance().Decrypt(data);
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
			try {
				preferences = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return preferences;
	}

	private static void savePreferences(JSONObject preferences) {
		checkCommonFolder();
		
		String file = Directories.COMMON_PREFERENCES_FILE;
		String value = "";

		try {
			// If encryption throws, the file is overwritten with an empty string, which the next
			// getPreferences call reads back as no preferences at all.
			value = T4CCrypto.getInstance().Encrypt(preferences.toString());
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		FileHelper.setFileContent(file, value);
	}
	
	/**
	 * Runs before every read and write so the folder exists; mkdirs also creates missing parents,
	 * and its result is not checked.
	 */
	private static void checkCommonFolder() {
		File commonDir = new File(Directories.COMMON_FOLDER);
		if (!commonDir.exists()) {
			commonDir.mkdirs();
		}
	}

	public void setUserNamePassword(String user_name, String password) {
		try {
			JSONObject preferences = getPreferences();
			// An existing entry for the same user name is replaced, so each user keeps at most one
			// password.
			preferences.put(user_name, password);
			savePreferences(preferences);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeUserNamePassword(String user_name) {
		JSONObject preferences = getPreferences();
		if (preferences.has(user_name)) {
			preferences.remove(user_name);
			savePreferences(preferences);
		}
	}

	public String getUserPassword(String user_name) {
		JSONObject preferences = getPreferences();
		if (preferences.has(user_name)) {
			try {
				return preferences.getString(user_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns false both when the flag key is absent and when its value cannot be read as a
	 * boolean.
	 */
	public boolean getRememberMe(String user_name) {
		String remember_me_key = user_name + mRememberMeSuffix;
		JSONObject preferences = getPreferences();
		if (preferences.has(remember_me_key)) {
			try {
				return preferences.getBoolean(remember_me_key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setRememberMe(String user_name) {
		String remember_me_key = user_name + mRememberMeSuffix;
		try {
			JSONObject preferences = getPreferences();
			// Only true is ever stored; turning the flag off is done by removeRememberMe deleting
			// the key.
			preferences.put(remember_me_key, true);
			savePreferences(preferences);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeRememberMe(String user_name) {
		String remember_me_key = user_name + mRememberMeSuffix;
		JSONObject preferences = getPreferences();
		if (preferences.has(remember_me_key)) {
			preferences.remove(remember_me_key);
			savePreferences(preferences);
		}
	}

	/**
	 * Returns null when no code has been stored, and also when the stored value cannot be read as
	 * a string.
	 */
	public String getMovexCode() {
		JSONObject preferences = getPreferences();
		if (preferences.has("MovexCode")) {
			try {
				return preferences.getString("MovexCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setMovexCode(String key) {
		try {
			JSONObject preferences = getPreferences();
			preferences.put("MovexCode", key);
			savePreferences(preferences);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeMovexCode() {
		JSONObject preferences = getPreferences();
		if (preferences.has("MovexCode")) {
			preferences.remove("MovexCode");
			savePreferences(preferences);
		}
	}

	public boolean getRememberMovexCode() {
		JSONObject preferences = getPreferences();
		if (preferences.has("RememberMovexCode")) {
			try {
				return preferences.getBoolean("RememberMovexCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setRememberMovexCode() {
		try {
			JSONObject preferences = getPreferences();
			preferences.put("RememberMovexCode", true);
			savePreferences(preferences);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeRememberMovexCode() {
		JSONObject preferences = getPreferences();
		if (preferences.has("RememberMovexCode")) {
			preferences.remove("RememberMovexCode");
			savePreferences(preferences);
		}
	}
}
