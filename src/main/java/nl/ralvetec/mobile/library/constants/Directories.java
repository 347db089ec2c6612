/*
 * Builds the file-system paths the apps use under external storage, all rooted at T4C_FOLDER.
 * Fixed shared paths are static strings concatenated once at class load, while per-app paths are
 * computed on each call from getAppDirectoryName, the last segment of the running application's
 * package name. Each getApplication* method that needs that name checks it first, throws
 * NullPointerException when it is empty and then formats it into a path with String.format.
 * getApplicationExceptionFile builds on getApplicationExceptionFolder, so the same check runs
 * twice there.
 */
package nl.ralvetec.mobile.library.constants;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.enums.TraceTypes;

public class Directories {

	private static final String EXCEPTIONS_FOLDER_NAME = "ex";
	private static final String INAPP_FOLDER_NAME = "inapp";
	private static final String COMMON_FOLDER_NAME = "common";
	private static final String LOG_FOLDER_NAME = "log";
	private static final String VERSION_CACHE_FILE_NAME = "version_cache.dat";
	private static final String CACHE_FOLDER_NAME = "cache";


	/**
	 * Read once when the class loads; every path below is derived from its string form, so all of
	 * them point at the storage directory reported at that moment.
	 */
	public static final File EXTERNAL_STORAGE_FOLDER = Environment.getExternalStorageDirectory();
	
	/**
	 * For example, with external storage at /sdcard this is /sdcard/lely, T4C_FOLDER is
	 * /sdcard/lely/t4c and COMMON_CONFIG_FILE is /sdcard/lely/t4c/common/config.dat.
	 */
	public static final String LELY_FOLDER = EXTERNAL_STORAGE_FOLDER + "/lely";
	public static final String T4C_FOLDER = LELY_FOLDER + "/t4c";
	public static final String COMMON_FOLDER = T4C_FOLDER + "/" + COMMON_FOLDER_NAME;
	public static final String COMMON_CONFIG_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/config.dat";
	public static final String COMMON_SETTINGS_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/settings.dat";
	public static final String INAPP_SETTINGS_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/inapp.dat";
	public static final String COMMON_SETTINGS_2_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/settings2.dat";
	public static final String COMMON_PREFERENCES_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/preferences.dat";
	public static final String COMMON_USER_FILE = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/user.dat";
	public static final String INAPP_FOLDER = T4C_FOLDER + "/" + INAPP_FOLDER_NAME;

	
	/**
	 * The .nomedia segment is part of the folder path itself, so images and videos sit inside a
	 * directory named .nomedia.
	 */
	public static final String COMMON_IMAGES_FOLDER = COMMON_FOLDER + "/images/.nomedia";
	public static final String IMAGE_TEMP_FILE_NAME = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/images/.nomedia/temp.jpg";

	public static final String COMMON_VIDEOS_FOLDER = COMMON_FOLDER + "/videos/.nomedia";
	public static final String VIDEO_TEMP_FILE_NAME = T4C_FOLDER + "/" + COMMON_FOLDER_NAME + "/videos/.nomedia/temp";
	
	public static final String CACHE_FOLDER = T4C_FOLDER + "/" + CACHE_FOLDER_NAME;
	
	public static final String VERSION_CACHE_PATH = COMMON_FOLDER + "/" + VERSION_CACHE_FILE_NAME;
	


	/**
	 * Bare file names, not paths; callers must join them to a folder.
	 */
	public static final String CONFIG_FILE_NAME = "config.dat";
	public static final String SETTINGS_FILE_NAME = "settings.dat";
	public static final String EXTRAS_FILE_NAME = "extras.dat";
	
	public static final String MENU_ICON_SELECTED_FOLDER_NAME = "selected";
	public static final String MENU_ICON_HIGHLIGHTED_FOLDER_NAME = "highlighted";
	

	public static final String LOG_FILE_NAME = "T4C.log";
	/**
	 * Relative pieces that getApplicationSubFolder appends after the app folder.
	 */
	private static final String IMAGES_FOLDER_NAME = "images/.nomedia";
	private static final String VIDEOS_FOLDER_NAME = "videos/.nomedia";
	
	public enum SubFolderType {
		Images,
		Videos,
		Log,
		Cache
	}
	
	
	/**
	 * Same result as getApplicationFolder(getAppDirectoryName()), but it throws when the name is
	 * empty instead of returning T4C_FOLDER followed by a lone slash.
	 */
	public static String getApplicationFolder() {
		
		String applicationFolder = getAppDirectoryName();
		
		if(TextUtils.isEmpty(applicationFolder)){
			throw new NullPointerException("App identifier is not set in configuration. Please set app identifier in configuration.");
		}
		
		return getApplicationFolder(applicationFolder);
	}
	
	
	/**
	 * pFolderName is not checked: a null argument yields T4C_FOLDER followed by /null.
	 */
	public static String getApplicationFolder(String pFolderName) {
		
		return String.format("%s/%s", T4C_FOLDER, pFolderName);
	}
	
	public static String getApplicationSubFolder(SubFolderType pSubFolderType) {
		
		String applicationFolder = getAppDirectoryName();
		
		if(TextUtils.isEmpty(applicationFolder)){
			throw new NullPointerException("App identifier is not set in configuration. Please set app identifier in configuration.");
		}
		
		String subFolderString;
		// For an app whose package ends in sop, Images gives T4C_FOLDER/sop/images/.nomedia and
		// Log gives T4C_FOLDER/sop/log; a null pSubFolderType throws NullPointerException at this
		// switch.
		switch (pSubFolderType) {
		case Images:
			subFolderString = String.format("%s/%s/%s", T4C_FOLDER, applicationFolder, IMAGES_FOLDER_NAME);
			break;
		case Videos:
			subFolderString = String.format("%s/%s/%s", T4C_FOLDER, applicationFolder, VIDEOS_FOLDER_NAME);
			break;
		case Log:
			subFolderString = String.format("%s/%s/%s", T4C_FOLDER, applicationFolder, LOG_FOLDER_NAME);
			break;
		case Cache:
			subFolderString = String.format("%s/%s/%s", T4C_FOLDER, applicationFolder, CACHE_FOLDER_NAME);
			break;
		// Reached only by a SubFolderType constant without a case above, and it returns the bare
		// app folder.
		default:
			subFolderString = String.format("%s/%s", T4C_FOLDER, applicationFolder);
			break;
		}
		
		return subFolderString;
	}
	
	
	public static String getApplicationLogFile() {
		String applicationFolder = getAppDirectoryName();
		
		if(TextUtils.isEmpty(applicationFolder)){
			throw new NullPointerException("App identifier is not set in configuration. Please set app identifier in configuration.");
		}
		
		// The file name repeats the app name, e.g. T4C_FOLDER/sop/log/sop.log.
		return String.format("%s/%s/%s/%s.log", T4C_FOLDER, applicationFolder, LOG_FOLDER_NAME, applicationFolder);
	}
	
	public static String getApplicationExceptionFolder() {
		String applicationFolder = getAppDirectoryName();
		
		if(TextUtils.isEmpty(applicationFolder)){
			throw new NullPointerException("App identifier is not set in configuration. Please set app identifier in configuration.");
		}
		
		return String.format("%s/%s/%s", T4C_FOLDER, applicationFolder, EXCEPTIONS_FOLDER_NAME);
	}
	
	public static String getApplicationExceptionFile(TraceTypes pExceptionType) {
		
		if(TextUtils.isEmpty(getAppDirectoryName())){
			throw new NullPointerException("App identifier is not set in configuration. Please set app identifier in configuration.");
		}
		
		// The millisecond timestamp separates successive files, giving
		// T4C_FOLDER/sop/ex/<id>_<millis>.log; two calls with the same type in the same
		// millisecond produce the same name.
		return String.format("%s/%s_%s.log", getApplicationExceptionFolder(), pExceptionType.getId(), Calendar.getInstance().getTimeInMillis());
	}
	
	
	/**
	 * Splits on a literal dot, so nl.ralvetec.mobile.sop gives sop and a name without dots is
	 * returned whole; the length check covers a name made only of dots, for which split returns an
	 * empty array and the result stays empty.
	 */
	public static String getAppDirectoryName() {
		
		String namespace = T4CBaseApplication.getInstance().getPackageName();
		
		String[] namespaceSeperated = namespace.split("\\.");
		
		String folderName = "";
		if(namespaceSeperated.length > 0){
			folderName = namespaceSeperated[namespaceSeperated.length - 1];
		}
		
		return folderName;
	}
	
}
