/*
 * Fetches a sectioned app menu from a server, turns it into a flat list of menu items and hands
 * that list to the menu component in this fragment's layout. onViewCreated creates the request
 * helper and then calls getMenu. When the response arrives, the raw sections are cached for other
 * components, initializeMenu rebuilds the static item list, and the component receives that list.
 * The item list is held in a static field, so later instances of the fragment skip the request and
 * reuse the list. Requests still pending are cancelled in onDestroy.
 */
package nl.ralvetec.mobile.library.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.BaseVolleyData;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.menu.AppMenuComponentV2;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.menu.AppMenuDataSectionModel;
import nl.ralvetec.mobile.library.menu.AppMenuItemModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;

public class AppMenuFragment extends Fragment {

	// Menu items
	public static List<AppMenuItemModel> mAppMenuItems;
	
	// Data
	BaseVolleyData mBaseVolleyData;
	
///////////////////////////////////////////////////////////////////////////
// LIFECYCLE
///////////////////////////////////////////////////////////////////////////
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root's layout_ attributes are not
		// resolved against container; the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.app_menu_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getMenu needs both getView() and mBaseVolleyData, so the helper is created here, after
		// the view exists and before the menu is loaded.
		super.onViewCreated(view, savedInstanceState);
		
		// Data
		mBaseVolleyData = new BaseVolleyData(getActivity());
		
		// Load menu
		getMenu();
	}
	
///////////////////////////////////////////////////////////////////////////
// PRIVATE METHODS
///////////////////////////////////////////////////////////////////////////	
	
	private void getMenu()
	{
		// A non-null static list means an earlier instance already built the menu, so no request
		// is made.
		if (mAppMenuItems == null) {
			// Load menu from server
			String url = String.format("_IPADDRESS_/common.service/appmenu.svc/list/%s", DeviceData.getDeviceId());
			// The TypeToken keeps the generic type at runtime, so the response can be parsed as a
			// ResponseListModel of AppMenuDataSectionModel; the listener below is typed to the
			// list of sections.
			Type responseType = new TypeToken<ResponseListModel<AppMenuDataSectionModel>>(){}.getType();
			
			mBaseVolleyData.getList(url, responseType, new Response.Listener<List<AppMenuDataSectionModel>>() {
				@Override
				public void onResponse(List<AppMenuDataSectionModel> appMenuDataSections) {
					// On a null result mAppMenuItems is still null, so calling getMenu again
					// issues a fresh request.
					if (appMenuDataSections != null) {						
						// Set app menu data sections in cache (for other components)
						Caching.setAppMenuDataSections(appMenuDataSections);
						
						// Initialize menu items
						initializeMenu(appMenuDataSections);
						
						// Add items
						AppMenuComponentV2 appMenuComponent = (AppMenuComponentV2)getView().findViewById(R.id.app_menu_component);
						// getView() is read inside the callback, so the fragment's view must still
						// exist when the response is delivered.
						appMenuComponent.addMenuItems(getActivity(), mAppMenuItems);						
					} else {
						// Try again
						getMenu();
					}
				}
			});
		} else {
			// Add items
			AppMenuComponentV2 appMenuComponent = (AppMenuComponentV2)getView().findViewById(R.id.app_menu_component);
			// The list built by an earlier instance is reused as is.
			appMenuComponent.addMenuItems(getActivity(), mAppMenuItems);						
		}
	}
		
	/**
	 * Items are appended in a fixed order: search, user, the application header and its items, the
	 * sites header and its items, then the options header and its items. appMenuSectionData must
	 * hold at least four sections, read by index 0 to 3. Any exception, such as a short list or a
	 * missing user, is caught below and leaves the list with only the items added up to that
	 * point.
	 */
	private void initializeMenu(List<AppMenuDataSectionModel> appMenuSectionData)
	{
		// Initialize menu items
		mAppMenuItems = new ArrayList<AppMenuItemModel>();
		
		try {
						
			// Section: Search
			AppMenuItemModel searchItem = new AppMenuItemModel("Search", "Search");
			searchItem.Action = "search";
			mAppMenuItems.add(searchItem);
			
			// Section: User
			String username = T4CBaseApplication.getInstance().getAuthenticatedUser().Name;
			String userPictureFile = T4CBaseApplication.getInstance().getAuthenticatedUser().PictureFile;
			
			Bitmap userPicture = null;
			
			if (!TextUtils.isEmpty(userPictureFile)) {
				userPicture = T4CBaseApplication.getInstance().getImageCache().getUserBitmap(userPictureFile, true);
			} else {
				userPicture = T4CBaseApplication.getInstance().getImageCache().getEmptyProfile();
			}
			
			// Section 0 supplies only the key; the label shown is the user's name.
			AppMenuDataSectionModel oSectionData = appMenuSectionData.get(0);
			AppMenuItemModel userItem = new AppMenuItemModel(oSectionData.Key, username);
			userItem.IconUrl = userPictureFile;
			userItem.Icon = userPicture;
			userItem.Action = "search";
			mAppMenuItems.add(userItem);
			
			// Section: Application
			oSectionData = appMenuSectionData.get(1);
			AppMenuItemModel oApplicationItem = new AppMenuItemModel(oSectionData.Key, oSectionData.Name);
			oApplicationItem.setAsSectionHeader();
			mAppMenuItems.add(oApplicationItem);
			
			// Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
			// locale, for example the Turkish dotted and dotless i.
			String currentApplicationIdentifier = T4CBaseApplication.getInstance().getAppIdentifier().toLowerCase(Locale.ENGLISH);
			// The application items come from the authenticated user's AppSections, not from the
			// server response, and only the first section whose AppIdentifier matches the current
			// app identifier is used.
			AppMenuDataSectionModel[] oAppMenuDataSectionArray = T4CBaseApplication.getInstance().getAuthenticatedUser().AppSections;
			
			for (AppMenuDataSectionModel oAppMenuDataSection : oAppMenuDataSectionArray)
			{			
				if (oAppMenuDataSection.AppIdentifier.toLowerCase(Locale.ENGLISH).equals(currentApplicationIdentifier))
				{
					for (AppMenuDataItemModel oAppMenuDataItem : oAppMenuDataSection.Data) 
					{
						AppMenuItemModel oAppMenuItem = new AppMenuItemModel(
								oAppMenuDataItem.Name, 
								oAppMenuDataItem.Name, 
								oAppMenuDataItem.IconUrl, 
								null, 
								oAppMenuDataItem.AndroidHandler, 
								null, 
								oAppMenuDataItem.Action, 
								oAppMenuDataItem.LaunchArgs, 
								oAppMenuDataItem.AndroidDownloadUrl, 
								oAppMenuDataItem.Selected, 
								oAppMenuDataItem.AuthorizedRoles
								);
						mAppMenuItems.add(oAppMenuItem);
					}
					
					break;
				}				
			}
			
			// Section: Sites
			oSectionData = appMenuSectionData.get(2);
			oApplicationItem = new AppMenuItemModel(oSectionData.Key, oSectionData.Name);
			oApplicationItem.setAsSectionHeader();
			mAppMenuItems.add(oApplicationItem);
			
			// The package name is compared with each site's AndroidHandler; the matching site is
			// marked selected and its name is copied onto the application header.
			String applicationName = T4CBaseApplication.getInstance().getApplicationContext().getPackageName();
						
			for (AppMenuDataItemModel oAppMenuDataItem : oSectionData.Data) 
			{
				AppMenuItemModel oAppMenuItem = new AppMenuItemModel(
						oAppMenuDataItem.Name, 
						oAppMenuDataItem.Name, 
						oAppMenuDataItem.IconUrl, 
						null, 
						null, 
						oAppMenuDataItem.AndroidHandler, 
						null, 
						null, 
						oAppMenuDataItem.AndroidDownloadUrl, 
						oAppMenuDataItem.AndroidHandler.equals(applicationName), 
						oAppMenuDataItem.AuthorizedRoles
						);
				mAppMenuItems.add(oAppMenuItem);
				
				// Check if current app selected while adding, so it can be updated before end
				if (oAppMenuDataItem.AndroidHandler.equals(applicationName))
				{
					// The search looks for the first item whose key is "application", ignoring
					// case. Example: if section 1 has Key "Application" and the site named
					// "Portal" has the package name as its handler, that header is relabelled
					// "Portal".
					for (AppMenuItemModel oAppMenuItemSearch : mAppMenuItems)
					{
						if (oAppMenuItemSearch.Key.toLowerCase(Locale.ENGLISH).equals("application"))
						{
							oAppMenuItemSearch.Name = oAppMenuDataItem.Name;				
							break;
						}
					}				
				}
			}
			
			// Section: Options
			oSectionData = appMenuSectionData.get(3);
			oApplicationItem = new AppMenuItemModel(oSectionData.Key, oSectionData.Name);
			oApplicationItem.setAsSectionHeader();
			mAppMenuItems.add(oApplicationItem);
			
			// Option items are never marked selected and carry no handler or launch arguments,
			// only an action.
			for (AppMenuDataItemModel oAppMenuDataItem : oSectionData.Data) 
			{
				AppMenuItemModel oAppMenuItem = new AppMenuItemModel(
						oAppMenuDataItem.Name, 
						oAppMenuDataItem.Name, 
						oAppMenuDataItem.IconUrl, 
						null, 
						null, 
						null, 
						oAppMenuDataItem.Action, 
						null, 
						oAppMenuDataItem.AndroidDownloadUrl, 
						false, 
						oAppMenuDataItem.AuthorizedRoles
						);
				mAppMenuItems.add(oAppMenuItem);
			}
		} catch (Exception ex) {
			// The error is printed and not rethrown, so the caller still adds the list it got to
			// the menu component.
			ex.printStackTrace();
		}
	}
	
///////////////////////////////////////////////////////////////////////////
// OVERRIDES
///////////////////////////////////////////////////////////////////////////	

	@Override
	public void onDestroy() {		
		// Cancel all requests
		mBaseVolleyData.cancelAll();
		
		super.onDestroy();
	}
	
}
