/*
 * Caches decoded bitmaps in memory under string keys, and falls back to ImageHelper to load a
 * bitmap when no entry holds one. User images are looked up by hash under the common images
 * folder, with a download URL built from the authenticated user's file server address. Being a
 * WeakHashMap, an entry can be dropped once no other code still references its key string.
 */
package nl.ralvetec.mobile.library.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.torvaza.io.ImageHelper;

import java.util.WeakHashMap;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.library.network.ConnectionHelper;

public class ImageCache extends WeakHashMap<String, Bitmap> {
	/**
	 * A key mapped to a null bitmap counts as not cached, so a failed earlier load is retried on
	 * the next call.
	 */
	private boolean isCached(String key) {
		if (containsKey(key) && get(key) != null) {
			return true;
		}
		return false;
	}
	
	public Bitmap getBitmap(String key, String url) {
		if (isCached(key)) {
			return get(key);
		} else {
			ImageHelper imageHelper = new ImageHelper();
			Bitmap bitmap = imageHelper.getBitmap(key, url);
			// The result is stored even when it is null; isCached then treats that entry as a
			// miss.
			put(key, bitmap);
			
			return bitmap;
		}
	}
	
	/**
	 * For hash "h1" the key is the images folder, then the server density folder, then "h1"; the
	 * URL is the user's FileServerURL plus "/h1", passed through refreshUrl.
	 */
	public Bitmap getUserBitmap(String hash) {
		// combine the folder to check 
		String key = Directories.COMMON_IMAGES_FOLDER + "/" + ConnectionHelper.getServerDensityFolder() + "/" + hash;
		// combine the full url
		String url = "";
		try {
			HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/" + hash);
			url = helper.refreshUrl();	
		} catch (Exception e) {
			// Any failure while building the URL, including a missing authenticated user, returns
			// null without touching the cache.
			return null;
		}

		// get the file
		return getBitmap(key, url);
	}
	
	/**
	 * Uses a "small" subfolder in both the key and the URL, and no density folder.
	 */
	public Bitmap getUserBitmap(String hash, boolean small) {
		// combine the folder to check 
		String key = Directories.COMMON_IMAGES_FOLDER + "/small/" + hash;
		// combine the full url
		String url = "";
		try {
			HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/small/" + hash);
			url = helper.refreshUrl();	
		} catch (Exception e) {
			return null;
		}

		// get the file
		return getBitmap(key, url);
	}

	/**
	 * Decodes the bundled empty profile drawable once and serves it from the cache under the fixed
	 * key "emptyProfile".
	 */
	public Bitmap getEmptyProfile() {
		// get the file
		if (isCached("emptyProfile")) {
			return get("emptyProfile");
		} else {
			Bitmap b = BitmapFactory.decodeResource(T4CBaseApplication.getInstance().getApplicationContext().getResources(), R.drawable.empty_profile);
			put("emptyProfile", b);
			return b;
		}
	}
}
