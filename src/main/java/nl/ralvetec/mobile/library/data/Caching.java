/*
 * Holds process-wide cached data in static fields: preset lists loaded together in one request,
 * app menu sections fetched from the server, and a flat menu item list built from those sections
 * and the authenticated user. Getters load lazily on first use or when forced, and clear resets
 * the lists so the next call fetches again. Menu icons are downloaded on background threads into
 * the common images folder and attached to matching menu items, after which the singleton from
 * getCaching notifies its registered observers. On newer app versions the animal list is kept as
 * one JSON file per calendar day, and files from other days are deleted in the background.
 */
package nl.ralvetec.mobile.library.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.http.DownloadHelper;
import eu.torvaza.io.FileHelper;
import eu.torvaza.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.library.interfaces.CachingDataObserver;
import nl.ralvetec.mobile.library.interfaces.CachingDataSubject;
import nl.ralvetec.mobile.library.menu.AppMenuData;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.menu.AppMenuDataSectionModel;
import nl.ralvetec.mobile.library.menu.AppMenuItemModel;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.PresetModel;
import nl.ralvetec.mobile.library.models.PresetsModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.network.ConnectionHelper;

public class Caching implements CachingDataSubject {
	/**
	 * File name prefix for the daily animal cache files; clearCachedAnimalList deletes files by
	 * this prefix, so no other file in the common folder may start with it.
	 */
	static final String prefix = "cached_animals_";
	/**
	 * Day stamp appended to the prefix, so each calendar day maps to its own cache file name.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Single subject instance that owns the observer list; the static methods notify through
	 * getCaching().
	 */
	static Caching caching = new Caching();
	/**
	 * Null until startSession runs, and null again after clearSession.
	 */
	private static Date mSessionStartTime = null;
	private static String mSystemLanguage = null;
	private static List<PresetModel> mCultures = null;
	private static List<PresetModel> mCountries = null;
	private static List<PresetModel> mHerds = null;
	private static List<PresetModel> mLanguages = null;
	private static List<PresetModel> mRoles = null;
	/**
	 * Both default ids stay 0 until a preset load succeeds, and become 0 when the server omits
	 * them.
	 */
	private static int mDefaultFarmCountryId = 0;
	private static int mDefaultFarmLanguageId = 0;
	private static List<AppMenuDataSectionModel> mAppMenuDataSections = null;
	private static List<AppMenuItemModel> mAppMenuItems = null;
	
	//Observer pattern
	//List to contain the observer classes
	List<CachingDataObserver> observers = new ArrayList<CachingDataObserver>();
	
	/**
	 * Repeated calls keep the first start time, so the start only moves after clearSession.
	 */
	public static void startSession() {
		if (mSessionStartTime == null)
			mSessionStartTime = new Date();
	}
	
	public static void clearSession() {
		mSessionStartTime = null;
	}
	
	public static Date getSessionStartDate() {
		return mSessionStartTime;
	}
	
	public static List<PresetModel> getCultures() {
		// A null list triggers getPresets, which refills all five preset lists at once; if that
		// load fails the list stays null, null is returned, and the next call tries again.
		if (mCultures == null) {
			getPresets();
		}
		return mCultures;
	}
	
	public static List<PresetModel> getCountries() {
		if (mCountries == null) {
			getPresets();
		}
		return mCountries;
	}
	
	public static List<PresetModel> getHerds() {
		if (mHerds == null) {
			getPresets();
		}
		return mHerds;
	}
	
	public static List<PresetModel> getLanguages() {
		if (mLanguages == null) {
			getPresets();
		}
		return mLanguages;
	}
	
	/**
	 * Unlike the list getters, this getter does not trigger a load, so it returns 0 until
	 * getPresets has succeeded.
	 */
	public static int getDefaultFarmCountryId() {
		return mDefaultFarmCountryId;
	}
	
	public static int getDefaultFarmLangaugeId() {
		return mDefaultFarmLanguageId;
	}
	
	public static List<PresetModel> getRoles() {
		if (mRoles == null) {
			getPresets();
		}
		return mRoles;
	}
	
	public static List<AppMenuDataSectionModel> getAppMenuDataSections() {
		return getAppMenuDataSections(false); 
	}
	
	public static void setAppMenuDataSections(List<AppMenuDataSectionModel> list) {
		mAppMenuDataSections = list;
	}
	
	/**
	 * With forceCall true the sections are refetched even when cached; a failed fetch only prints
	 * the stack trace and leaves the previous value, possibly null, in place.
	 */
	public static synchronized List<AppMenuDataSectionModel> getAppMenuDataSections(boolean forceCall) {
		if (mAppMenuDataSections == null || forceCall) {
			try {
				mAppMenuDataSections = (new AppMenuData()).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mAppMenuDataSections;
	}
	
	/**
	 * Asynchronous variant: with nothing cached it requests the device-specific section list
	 * through Volley and hands the result to the listener without storing it here, so callers
	 * store it through setAppMenuDataSections; otherwise the listener is called at once on the
	 * calling thread.
	 */
	public static synchronized void getAppMenuDataSections(Context context, Response.Listener<List<AppMenuDataSectionModel>> listener) {
		if (mAppMenuDataSections == null) {
			String url = String.format("_IPADDRESS_/common.service/appmenu.svc/list/%s", DeviceData.getDeviceId());
			Type type = new TypeToken<ResponseListModel<AppMenuDataSectionModel>>() {}.getType();
			BaseVolleyData data = new BaseVolleyData(context);
			data.getList(url, type, listener);
		} else {
			listener.onResponse(mAppMenuDataSections);
		}
	}
	
	public static List<AppMenuItemModel> getAppMenuItems() {
		return getAppMenuItems(false);
	}
	
	/**
	 * Builds the flat menu from four sections in fixed order: 0 gives the user item, 1 a header, 2
	 * a header plus one item per app, 3 a header plus its items. With fewer than four sections the
	 * build throws inside the try and is only printed, so mAppMenuItems keeps its previous value,
	 * yet updateAppMenuItems still runs.
	 */
	public static synchronized List<AppMenuItemModel> setAppMenuItems(List<AppMenuDataSectionModel> sections) {
		try {
			
			List<AppMenuItemModel> menuItems = new ArrayList<AppMenuItemModel>();
			String displayname = "";
			String authuserimageurl = "";
			Bitmap authuserimage = null;
			
			// Without an authenticated user, the user item gets an empty name and no icon; with a
			// user but no picture file, the placeholder profile bitmap is used instead.
			if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
				displayname = T4CBaseApplication.getInstance().getAuthenticatedUser().Name;
				authuserimageurl = T4CBaseApplication.getInstance().getAuthenticatedUser().PictureFile;
				
				if (!TextUtils.isEmpty(authuserimageurl)) {
					Bitmap bitmap = T4CBaseApplication.getInstance().getImageCache().getUserBitmap(authuserimageurl, true);
					if (bitmap != null) {
						authuserimage = bitmap;
					}
				} else {
					authuserimage = T4CBaseApplication.getInstance().getImageCache().getEmptyProfile();
				}
			}
			
			//Add the 'search menu item
			AppMenuItemModel searchItem = new AppMenuItemModel("Search", "Search");
			searchItem.Action = "search";
			menuItems.add(searchItem);
			//Add the user
			AppMenuDataSectionModel userSection = sections.get(0);
			AppMenuItemModel userItem = new AppMenuItemModel(userSection.Key, displayname);
			userItem.IconUrl = authuserimageurl;
			userItem.Icon = authuserimage;
			menuItems.add(userItem);
			//Add the second section header
			AppMenuDataSectionModel appsSection = sections.get(1);
			AppMenuItemModel sectionItem = new AppMenuItemModel(appsSection.Key, appsSection.Name);
			sectionItem.setAsSectionHeader();
			menuItems.add(sectionItem);
			//Add the 'Lely Applications' header
			AppMenuDataSectionModel lelyApplicationsSection = sections.get(2);
			AppMenuItemModel lelySectionItem = new AppMenuItemModel(lelyApplicationsSection.Key, lelyApplicationsSection.Name);
			lelySectionItem.setAsSectionHeader();
			menuItems.add(lelySectionItem);
			//Add the Lely apps
			String currentApp = T4CBaseApplication.getInstance().getApplicationContext().getPackageName();
			for (AppMenuDataItemModel dataItem : lelyApplicationsSection.Data) {
				AppMenuItemModel lelyAppItem = new AppMenuItemModel(dataItem.Name, dataItem.Name, dataItem.IconUrl, null, null, dataItem.AndroidHandler, null, null, dataItem.AndroidDownloadUrl, false, dataItem.AuthorizedRoles);
				menuItems.add(lelyAppItem);
				//If this is the current application, rename the 'Application' item
				if (dataItem.AndroidHandler.equals(currentApp)) {
					for (AppMenuItemModel menuItem : menuItems) {
						if (menuItem.Key.toLowerCase(Locale.ENGLISH).equals("application")) {
							menuItem.Name = dataItem.Name;
							break;
						}
					}
				}
			}
			//Add the last section
			AppMenuDataSectionModel lastSection = sections.get(3);
			sectionItem = new AppMenuItemModel(lastSection.Key, lastSection.Name);
			sectionItem.setAsSectionHeader();
			menuItems.add(sectionItem);
			//Add the last section items
			for (AppMenuDataItemModel dataItem : lastSection.Data) {
				AppMenuItemModel sectionedItem = new AppMenuItemModel(dataItem.Name, dataItem.Name, dataItem.IconUrl, null, null, null, dataItem.Action, dataItem.LaunchArgs, dataItem.AndroidDownloadUrl, false, dataItem.AuthorizedRoles);
				menuItems.add(sectionedItem);
			}
			
			// Published before the icon downloads start, because the download threads search
			// mAppMenuItems for the items to attach bitmaps to.
			mAppMenuItems = menuItems;
			
			// Search and Profile are skipped; every other item starts three background downloads,
			// for the plain, highlighted and selected variants, and getMenuIcon ignores empty icon
			// URLs.
			for (AppMenuItemModel item : menuItems) {
				if (item.Key != null && !item.Key.equals("Search") && !item.Key.equals("Profile")) {
					Caching.getMenuIcon(item.IconUrl, "");
					Caching.getMenuIcon(item.IconUrl, "highlighted");
					Caching.getMenuIcon(item.IconUrl, "selected");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when the build above failed, with forceCall true, so this app's own items are
		// inserted into whatever list is current.
		updateAppMenuItems(true);
		
		return mAppMenuItems;
	}
	
	/**
	 * Same build as setAppMenuItems, but the sections come from getAppMenuDataSections(forceCall),
	 * so forcing also refetches them. When a cached list is reused, only the user entry is
	 * refreshed.
	 */
	public static synchronized List<AppMenuItemModel> getAppMenuItems(boolean forceCall) {
		if (mAppMenuItems == null || forceCall) {
			try {
				List<AppMenuDataSectionModel> sections = getAppMenuDataSections(forceCall);
				List<AppMenuItemModel> menuItems = new ArrayList<AppMenuItemModel>();
				String displayname = "";
				String authuserimageurl = "";
				Bitmap authuserimage = null;
				if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
					displayname = T4CBaseApplication.getInstance().getAuthenticatedUser().Name;
					authuserimageurl = T4CBaseApplication.getInstance().getAuthenticatedUser().PictureFile;
					if (!TextUtils.isEmpty(authuserimageurl)) {
						Bitmap bitmap = T4CBaseApplication.getInstance().getImageCache().getUserBitmap(authuserimageurl, true);
						if (bitmap != null) {
							authuserimage = bitmap;
						}
					} else {
						authuserimage = T4CBaseApplication.getInstance().getImageCache().getEmptyProfile();
					}
				}
				//Add the 'search menu item
				AppMenuItemModel searchItem = new AppMenuItemModel("Search", "Search");
				searchItem.Action = "search";
				menuItems.add(searchItem);
				//Add the user
				AppMenuDataSectionModel userSection = sections.get(0);
				
				AppMenuItemModel userItem = new AppMenuItemModel(userSection.Key, displayname);
				userItem.IconUrl = authuserimageurl;
				userItem.Icon = authuserimage;
				menuItems.add(userItem);
				//Add the second section header
				AppMenuDataSectionModel appsSection = sections.get(1);
				AppMenuItemModel sectionItem = new AppMenuItemModel(appsSection.Key, appsSection.Name);
				sectionItem.setAsSectionHeader();
				menuItems.add(sectionItem);
				//Add the 'Lely Applications' header
				AppMenuDataSectionModel lelyApplicationsSection = sections.get(2);
				AppMenuItemModel lelySectionItem = new AppMenuItemModel(lelyApplicationsSection.Key, lelyApplicationsSection.Name);
				lelySectionItem.setAsSectionHeader();
				menuItems.add(lelySectionItem);
				//Add the Lely apps
				String currentApp = T4CBaseApplication.getInstance().getApplicationContext().getPackageName();
				for (AppMenuDataItemModel dataItem : lelyApplicationsSection.Data) {
					AppMenuItemModel lelyAppItem = new AppMenuItemModel(dataItem.Name, dataItem.Name, dataItem.IconUrl, null, null, dataItem.AndroidHandler, null, null, dataItem.AndroidDownloadUrl, false, dataItem.AuthorizedRoles);
					menuItems.add(lelyAppItem);
					//If this is the current application, rename the 'Application' item
					if (dataItem.AndroidHandler.equals(currentApp)) {
						for (AppMenuItemModel menuItem : menuItems) {
							if (menuItem.Key.toLowerCase(Locale.ENGLISH).equals("application")) {
								menuItem.Name = dataItem.Name;
								break;
							}
						}
					}
				}
				//Add the last section
				AppMenuDataSectionModel lastSection = sections.get(3);
				sectionItem = new AppMenuItemModel(lastSection.Key, lastSection.Name);
				sectionItem.setAsSectionHeader();
				menuItems.add(sectionItem);
				//Add the last section items
				for (AppMenuDataItemModel dataItem : lastSection.Data) {
					AppMenuItemModel sectionedItem = new AppMenuItemModel(dataItem.Name, dataItem.Name, dataItem.IconUrl, null, null, null, dataItem.Action, dataItem.LaunchArgs, dataItem.AndroidDownloadUrl, false, dataItem.AuthorizedRoles);
					menuItems.add(sectionedItem);
				}
				mAppMenuItems = menuItems;
				for (AppMenuItemModel item : menuItems) {
					// Unlike setAppMenuItems, empty keys are skipped here as well as null ones.
					if (!TextUtils.isEmpty(item.Key) && !item.Key.equals("Search") && !item.Key.equals("Profile")) {
						Caching.getMenuIcon(item.IconUrl, "");
						Caching.getMenuIcon(item.IconUrl, "highlighted");
						Caching.getMenuIcon(item.IconUrl, "selected");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			updateAppMenuUserItem();
		}
		// With forceCall false, items are only added while index 3 still holds the section header,
		// which normally keeps a reused list from gaining the same items twice.
		updateAppMenuItems(forceCall);
		return mAppMenuItems;
	}
	
	/**
	 * Syncs the item at index 1 with the authenticated user's name and picture, and notifies
	 * observers only when something changed. Example: the item shows picture "a.png" and the user
	 * now has none, so the pictures differ, the image cache is asked for the new one, and if it
	 * returns null the placeholder profile bitmap is set.
	 */
	public static void updateAppMenuUserItem() {
		if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null && mAppMenuItems != null && mAppMenuItems.size() > 1) {
			AppMenuItemModel userItem = mAppMenuItems.get(1);
			if (userItem != null) {
				boolean modified = false;
				if (!userItem.Name.equals(T4CBaseApplication.getInstance().getAuthenticatedUser().Name)) {
					userItem.Name = T4CBaseApplication.getInstance().getAuthenticatedUser().Name;
					modified = true;
				}
				// Null URLs become empty strings so the equals comparison below never runs on
				// null.
				String oldPicture = !TextUtils.isEmpty(userItem.IconUrl) ? userItem.IconUrl : "";
				String currentPicture = !TextUtils.isEmpty(T4CBaseApplication.getInstance().getAuthenticatedUser().PictureFile) ? T4CBaseApplication.getInstance().getAuthenticatedUser().PictureFile : "";
				if ((!TextUtils.isEmpty(oldPicture) || !TextUtils.isEmpty(currentPicture)) && !oldPicture.equals(currentPicture)) {
					Bitmap bitmap = T4CBaseApplication.getInstance().getImageCache().getUserBitmap(currentPicture, true);
					if (bitmap != null) {
						userItem.IconUrl = currentPicture;
						userItem.Icon = bitmap;
					} else {
						userItem.Icon = T4CBaseApplication.getInstance().getImageCache().getEmptyProfile();
					}
					modified = true;
				} else if ((TextUtils.isEmpty(oldPicture) && TextUtils.isEmpty(currentPicture)) || userItem.Icon != null) {
					//Picture unchanged
				} else {
					userItem.Icon = T4CBaseApplication.getInstance().getImageCache().getEmptyProfile();
					modified = true;
				}
				if (modified)
					getCaching().notifyObservers();
			}
		}
	}
	
	/**
	 * Takes the first section in the user's AppSections whose AppIdentifier equals this app's
	 * identifier, ignoring case, and inserts its items from index 3 on in server order, between
	 * the second header and the following header. Example: items X and Y land at indexes 3 and 4,
	 * pushing the header from 3 to 5. Each inserted item also starts its three icon downloads.
	 */
	private static void updateAppMenuItems(boolean forceCall) {
		// && binds tighter than ||, so this reads: list present, and (index 3 is the section
		// header or forceCall), and a user is logged in.
		if (mAppMenuItems != null && (mAppMenuItems.get(3).Key != null && mAppMenuItems.get(3).Key.toLowerCase(Locale.ENGLISH).equals("lely applications") || forceCall) && T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
			String packagename = T4CBaseApplication.getInstance().getAppIdentifier().toLowerCase(Locale.ENGLISH);
			for (AppMenuDataSectionModel section : T4CBaseApplication.getInstance().getAuthenticatedUser().AppSections) {
				if (section.AppIdentifier.toLowerCase(Locale.ENGLISH).equals(packagename)) {
					int index = 0;
					for (AppMenuDataItemModel itemModel : section.Data) {
						AppMenuItemModel item = new AppMenuItemModel(itemModel.Name, itemModel.Name, itemModel.IconUrl, null, itemModel.AndroidHandler, null, itemModel.Action, itemModel.LaunchArgs, itemModel.AndroidDownloadUrl, itemModel.Selected.booleanValue(), itemModel.AuthorizedRoles);
						mAppMenuItems.add(index + 2 + 1, item);
						Caching.getMenuIcon(item.IconUrl, "");
						Caching.getMenuIcon(item.IconUrl, "highlighted");
						Caching.getMenuIcon(item.IconUrl, "selected");
						index++;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Loads every preset list in one request; on failure the exception is passed to
	 * BaseData.CheckException and all cached values stay as they were, so null lists are retried
	 * on the next getter call.
	 */
	public static void getPresets() {
		PresetsModel model = null;
		try {
			model = (new PresetsData()).get();
		} catch (Exception e) {
			e.printStackTrace();
			BaseData.CheckException(T4CBaseApplication.getInstance().getApplicationContext(), e);
		}
		if (model != null) {
			mCultures = model.Cultures;
			mCountries = model.Countries;
			mHerds = model.Herds;
			mLanguages = model.Languages;
			mRoles = model.Roles;
			// A null id from the server becomes 0.
			mDefaultFarmCountryId = model.DefaultFarmCountryId != null ? model.DefaultFarmCountryId : 0;
			mDefaultFarmLanguageId = model.DefaultFarmLanguageId != null ? model.DefaultFarmLanguageId : 0;
		}
	}
	
	/**
	 * Drops the preset and menu caches so the next getter refetches; session start, system
	 * language and the default ids are kept.
	 */
	public static void clear() {
		
		mCultures = null;
		mCountries = null;
		mHerds = null;
		mLanguages = null;
		mRoles = null;
		mAppMenuDataSections = null;
		mAppMenuItems = null;
	}
	
	/**
	 * Stores the language code of the current default locale, such as "en", for getSystemLanguage
	 * to return.
	 */
	public static void saveSystemLanguage() {
		mSystemLanguage = Locale.getDefault().getLanguage();
	}
	
	public static String getSystemLanguage() {
		return mSystemLanguage;
	}
	
	
	/**
	 * Scans the common folder on a one-thread executor; shutdown after submit still lets the
	 * queued task run. Only non-directory files with the prefix are touched: with all true every
	 * one is deleted, otherwise all but today's file, so with files for yesterday and today only
	 * yesterday's is removed.
	 */
	public static void clearCachedAnimalList(final boolean all) {
		final String fileName = prefix + dateFormat.format(new Date());
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		executorService.submit(new Runnable() {
			public void run()
			{
				File f = new File(Directories.COMMON_FOLDER);
				for (File file : f.listFiles()) {
					if (file.isDirectory() == false && file.getName().startsWith(prefix, 0)) {
						if (all) {
							file.delete();
						} else if (file.getName().equals(fileName) == false) {
							file.delete();
						}
					}
				}
			}
		});
		executorService.shutdown();
	}
	
	/**
	 * On app version 2.3 or later, today's cache file is read and parsed; when its content is
	 * empty the list is downloaded and written to that file in the background, so the caller gets
	 * the data before the file exists. Older versions always download. Download and parse errors
	 * reach the caller.
	 */
	public static List<AnimalModel> getAnimalList() throws Exception {
		List<AnimalModel> animalModelList = new ArrayList<AnimalModel>();
		try {
			// 2.3 and superior, cache animal list.
			if (AppUtils.isVersionGreaterThanOrEqualTo(T4CBaseApplication.getInstance().getApplicationContext(), "2.3")) {
				// Starts removing other days' files in the background before today's file is read.
				clearCachedAnimalList(false);
				final String fileName = Directories.COMMON_FOLDER + "/" + prefix + dateFormat.format(new Date());
				String json = FileHelper.getFileContent(fileName);
				final Gson gson = new Gson();
				if (TextUtils.isEmpty(json)) {
					animalModelList.addAll((new AnimalData()).getList());
	
					// Final local so the write task can capture it; the task serializes the same
					// list instance that is returned.
					final List<AnimalModel> animals = animalModelList;
					ExecutorService executorService = Executors.newFixedThreadPool(1);
					executorService.submit(new Runnable() {
						public void run()
						{
							FileHelper.setFileContent(fileName, gson.toJson(animals));
						}
					});
					executorService.shutdown();
				} else {
					Type type = new TypeToken<List<AnimalModel>>() {	}.getType();
					animalModelList.addAll(gson.<List<AnimalModel>>fromJson(json, type));
				}
			} else {
				animalModelList.addAll((new AnimalData()).getList());
			}
			
		} catch (Exception e) {
			throw e;
		}
		return animalModelList;
	}
	
	/**
	 * Downloads one icon variant on a new thread: an empty subfolder means the plain icon,
	 * "highlighted" or "selected" the matching subfolder both remotely and locally. Example:
	 * "a.png" with "selected" is saved as COMMON_IMAGES_FOLDER/selected/a.png. An empty icon name
	 * does nothing.
	 */
	public static void getMenuIcon(final String iconName, final String subfolderName) {
		if (!TextUtils.isEmpty(iconName)) {
			new Thread(new Runnable() {
				public void run() {
					String directory = ConnectionHelper.getServerDensityFolder();
					String remotePath = String.format("%s%s/%s/%s", "_IPADDRESS_/common.service/icons", !TextUtils.isEmpty(subfolderName) ? "/" + subfolderName : "", directory, iconName);
					
					String folder = String.format("%s%s", Directories.COMMON_IMAGES_FOLDER, !TextUtils.isEmpty(subfolderName) ? "/" + subfolderName : "");
					String path = String.format("%s/%s", folder, iconName);
					
					// Stops when the icon name resolves outside the target folder after
					// canonicalization, for example through "../" segments.
					if (!isInsideFolder(new File(folder + "/"), new File(path))) {
						return;
					}
					
					// Removing the old file first means decodeFile below only finds a file written
					// by this download.
					if (!TextUtils.isEmpty(path)) {
						File fileOrDirectory = new File(path);
						if (fileOrDirectory.exists()) {
							fileOrDirectory.delete();
						}
					}
					try {
						//Refresh the url before downloading
						String url = new HttpHelper(remotePath).refreshUrl();
						new DownloadHelper().Download(url, path);
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							// Each item with this icon URL gets the bitmap in the slot for its
							// variant; observers are notified only when decoding produced a
							// bitmap.
							for (AppMenuItemModel item : mAppMenuItems) {
								if (item.IconUrl == iconName) {
									if (TextUtils.isEmpty(subfolderName))
										item.Icon = bitmap;
									else if (subfolderName.equals("highlighted"))
										item.HighlightedIcon = bitmap;
									else if (subfolderName.equals("selected"))
										item.SelectedIcon = bitmap;
								}
							}
							Caching.getCaching().notifyObservers();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Compares canonical paths, adding a trailing separator to the folder so a sibling such as
	 * "images2/x" does not count as inside "images"; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static Caching getCaching() {
		return caching;
	}
	
	/**
	 * Deletes a file or a whole tree depth-first, children before their parent. Each entry is
	 * renamed to its path plus the current millisecond time and then deleted under the new name;
	 * rename and delete results are not checked.
	 */
	public static synchronized void clearLelyFolder(File path) {
		if (path.exists()) {
			if (path.isDirectory()) {
				for (File child : path.listFiles()) {
					clearLelyFolder(child);
				}
			}
			//rename before deleting
			File to = new File(path.getAbsolutePath() + System.currentTimeMillis());
			path.renameTo(to);
			to.delete();
		}
	}
	
	@Override
	public void registerObserver(CachingDataObserver observer) {
		// Registering an observer that is already present has no effect.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void removeObserver(CachingDataObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyObservers() {
		// update runs on the calling thread, which for icon downloads is a background thread.
		for (CachingDataObserver observer : observers) {
			observer.update();
		}
	}
}
