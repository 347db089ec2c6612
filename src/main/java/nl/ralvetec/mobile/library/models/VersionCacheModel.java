/*
 * Serializable record of the latest cached version, held as a float, together with the language it
 * was cached for.
 */
package nl.ralvetec.mobile.library.models;

import java.io.Serializable;

public class VersionCacheModel implements Serializable {
	public float LatestCachedVersionName;
	public String Language;
	
	public VersionCacheModel (float versionName, String language) {
		LatestCachedVersionName = versionName;
		Language = language;
	}
	
}
