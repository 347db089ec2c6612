/*
 * Shows the app's side menu as a list of rows built from AppMenuItemModel entries and routes each
 * tap to the right target: another activity of this app, a help or web page, another installed
 * app, the app-store screen or logout. Items come in through addMenuItem or addMenuItems, which
 * drop entries whose Handler names another package that cannot be launched, unless showAllApps is
 * true; the inner adapter then builds one view per row. Each row's layout and click and touch
 * listeners are chosen from its Key, Class, Action and Handler. The component registers itself
 * with Caching as an observer, and update() refreshes the rows on the UI thread.
 */
package nl.ralvetec.mobile.library.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.utils.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.HelpActivity;
import nl.ralvetec.mobile.library.activity.LelyAppStoreActivity;
import nl.ralvetec.mobile.library.activity.PerformanceLogActivity;
import nl.ralvetec.mobile.library.activity.WebActivity;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.interfaces.CachingDataObserver;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class AppMenuComponent extends ListView implements CachingDataObserver
{
	protected final String mAndroidAttributeNameSpace = "http://schemas.android.com/apk/res/android";
	/**
	 * Shared with the adapter: addMenuItem and addMenuItems point adapter.mList at this same list
	 * instance, so the rows show whatever this list holds.
	 */
	private List<AppMenuItemModel> mMenuItems = new ArrayList<AppMenuItemModel>();

	public AppMenuComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The adapter must exist before any add call, because both add methods cast getAdapter()
		// to AppMenuComponentAdapter.
		setAdapter(new AppMenuComponentAdapter(getContext()));
		setDivider(null);
		setBackgroundDrawable();
		Caching.getCaching().registerObserver(this);
	}

	public AppMenuComponent(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registers again each time the view is attached, pairing with the removal in
		// onDetachedFromWindow.
		Caching.getCaching().registerObserver(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Caching.getCaching().removeObserver(this);
	}

	public void setSelectedIconManuel(String className)
	{
		// Replaces the local list with the cached menu items, then marks as selected only the item
		// whose Class equals className and clears every other flag. Items with a null Class are
		// always left unselected.
		mMenuItems = Caching.getAppMenuItems();

		for (AppMenuItemModel appMenuItem : mMenuItems)
		{
			appMenuItem.IsSelected = false;
			if (appMenuItem.Class != null && appMenuItem.Class.contentEquals(className))
				appMenuItem.IsSelected = true;
		}

		update();
	}

	/**
	 * Returns true when the installed app version is 2.2 or newer; menu items with a handler
	 * are then shown even if the handling app is not installed.
	 */
	@SuppressWarnings("deprecation")
	private boolean showAllApps()
	{
		// Defaults to false, so a missing package entry (NameNotFoundException) means
		// non-installed apps stay hidden.
		boolean showAllApps = false;
		try
		{
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			Version apkVersion = new Version(pinfo.versionName);
			if (apkVersion.compareTo(new Version("2.2")) >= 0)
			{
				showAllApps = true;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return showAllApps;
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable()
	{
		// setBackground only exists from API 16 (Jelly Bean) on, so older devices fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.menu_item_background));// only for < v4.1
		} else
		{
			setBackground(getContext().getResources().getDrawable(R.drawable.menu_item_background)); // only for >=v4.1
		}
	}

	public void addMenuItem(AppMenuItemModel selectedItem)
	{
		// An item is kept unless all of these hold: it has a Handler, the Handler is not this
		// app's package, showAllApps is false, and the package manager has no launch intent for
		// it. For example, on a 2.1 build, a Handler naming an app that is not installed makes
		// getLaunchIntentForPackage return null, so the item is dropped.
		boolean hasAllow = true;
		if (TextUtils.isEmpty(selectedItem.Handler) == false)
		{
			if (getContext().getPackageName().equals(selectedItem.Handler) == false)
			{	
				if (showAllApps() == false)
				{
					PackageManager pm = getContext().getPackageManager();
					Intent appIntent = pm.getLaunchIntentForPackage(selectedItem.Handler);
					if (appIntent == null)
					{	
						hasAllow = false;
					}
				}
			}
		}
		
		if (hasAllow)
		{
			mMenuItems.add(selectedItem);
			
			AppMenuComponentAdapter adapter = (AppMenuComponentAdapter) getAdapter();
			adapter.mList = mMenuItems;
			adapter.notifyDataSetChanged();
		}
	}

	public void addMenuItems(List<AppMenuItemModel> items)
	{
		List<AppMenuItemModel> realItems = new ArrayList<AppMenuItemModel>();
		
		// The filter runs only below version 2.2; from 2.2 on, every passed item is appended
		// unchanged.
		if (showAllApps() == false)
		{
			for (AppMenuItemModel item : items)
			{
				boolean hasAllow = true;
				if (TextUtils.isEmpty(item.Handler) == false)
				{
					if (getContext().getPackageName().equals(item.Handler) == false)
					{	
						PackageManager pm = getContext().getPackageManager();
						Intent appIntent = pm.getLaunchIntentForPackage(item.Handler);
						if (appIntent == null)
						{	
							hasAllow = false;
						}
					}
				}
				if (hasAllow)
				{
					realItems.add(item);
				}
			}
		}
		else
		{
			realItems = items;
		}
		
		// Appends rather than replaces, so calling this twice with the same list shows each item
		// twice.
		mMenuItems.addAll(realItems);

		AppMenuComponentAdapter adapter = (AppMenuComponentAdapter) getAdapter();
		adapter.mList = mMenuItems;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a fresh row view on every getView call, without reusing convertView. Every click path
	 * casts mContext to Activity, so the component must be created with an Activity context.
	 */
	private class AppMenuComponentAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private List<AppMenuItemModel> mList = new ArrayList<AppMenuItemModel>();

		public AppMenuComponentAdapter(Context context)
		{
			super();
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Returning false makes the ListView ask isEnabled per row, so rows without a target
			// can't be selected.
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// A row is enabled when at least one of Class, Handler or Action is non-empty. Section
			// headers with none of these are disabled.
			final AppMenuItemModel menuItem = mList.get(position);

			if (TextUtils.isEmpty(menuItem.Class) == false || TextUtils.isEmpty(menuItem.Handler) == false
					|| TextUtils.isEmpty(menuItem.Action) == false)
				return true;

			return false;
		}

		@Override
		public AppMenuItemModel getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Items have no stable ids; every row reports -1.
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final AppMenuItemModel menuItem = getItem(position);
			View result = null;

			// Section headers need a non-null Key, since this branch lowercases Key with no null
			// check. Locale.ENGLISH keeps these comparisons independent of the device locale.
			if (menuItem.IsSectionHeader)
			{
				result = LayoutInflater.from(mContext).inflate(R.layout.app_menu_section_item, parent, false);

				if (menuItem.Key.toLowerCase(Locale.ENGLISH).equals("system"))
				{
					result.setOnLongClickListener(new OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View v)
						{
							Intent intent = new Intent(mContext, PerformanceLogActivity.class);
							Activity activity = (Activity) mContext;
							activity.startActivity(intent);
							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
				}
			}
			else
			{
				if ((menuItem.Key != null) && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("search"))
				{
					result = LayoutInflater.from(mContext).inflate(R.layout.app_menu_search_item, parent, false);
				}
				else if ((menuItem.Key != null) && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("profile"))
				{
					result = LayoutInflater.from(mContext).inflate(R.layout.app_menu_user_item, parent, false);
				}
				else
				{
					result = LayoutInflater.from(mContext).inflate(R.layout.app_menu_item, parent, false);
				}
			}

			View iconView = result.findViewById(R.id.app_menu_icon);
			if (iconView != null)
			{
				ImageView icon = (ImageView) iconView;
				// When the selected or plain bitmap is not loaded yet, this calls
				// Caching.getMenuIcon with the icon URL and a variant tag ("selected" or empty)
				// instead of setting an image.
				if (menuItem.IsSelected)
				{
					if (menuItem.SelectedIcon == null)
						Caching.getMenuIcon(menuItem.IconUrl, "selected");
					else
						icon.setImageBitmap(menuItem.SelectedIcon);
				}
				else
				{
					if (menuItem.Icon == null)
						Caching.getMenuIcon(menuItem.IconUrl, "");
					else
						icon.setImageBitmap(menuItem.Icon);
				}
			}

			View nameView = result.findViewById(R.id.app_menu_title);
			if (nameView != null)
			{
				TextView name = (TextView) nameView;
				name.setText(menuItem.Name);
			}

			// Both the whole row and its search box start the search activity with the same
			// request code and without a transition animation.
			if ((menuItem.Key != null) && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("search"))
			{
				OnClickListener searchClickListener = new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						T4CBaseApplication app = T4CBaseApplication.getInstance();
						app.trackEvent("LeftMenu", "searchCow", 0);
						Intent intent = new Intent(mContext, AppMenuSearchActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						((Activity) mContext).startActivityForResult(intent, 8365);
					}
				};

				result.setOnClickListener(searchClickListener);

				TextView searchView = (TextView) result.findViewById(R.id.search_box_edit_view);
				searchView.setHint(R.string.Common_AppMenuController_SearchPlaceholde);
				searchView.setOnClickListener(searchClickListener);
			}

			if ((menuItem.Key != null) && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("profile"))
			{
				OnClickListener profileClickListener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, AppMenuSearchActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						((Activity) mContext).startActivityForResult(intent, 8365);
					}
				};

				result.setOnClickListener(profileClickListener);
			}

			// The blocks below each call setOnClickListener, and a later call replaces an earlier
			// one. When a row matches several (for example both Class and a help Action), the last
			// matching block decides what a tap does.
			if (TextUtils.isEmpty(menuItem.Class) == false)
			{
				// Looked up in the hosting activity, not in the row, and may be null when that
				// activity's layout lacks this view; each click handler checks for null before
				// clicking it.
				final ImageView pageImage = (ImageView) ((Activity) mContext).findViewById(R.id.app_menu_page_image);
				if (menuItem.hasAuthorization())
				{
					result.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							if (pageImage != null)
								pageImage.performClick();
							String currentClass = ((Activity) mContext).getClass().getName();
							
							// Tapping the entry for the activity already shown only clicks the
							// page image and starts nothing.
							if (currentClass.equals(menuItem.Class) == false)
							{
								try
								{
									final Class<?> selectedClass = Class.forName(menuItem.Class);
									Intent intent = new Intent(mContext, selectedClass);
									// CLEAR_TOP plus finish() on the current activity keeps a
									// single menu-level activity in the back stack.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


									intent.putExtra("isMainAct", true);
									mContext.startActivity(intent);
									((Activity) mContext).getIntent().putExtra("SEND_SESSION_DATA", false);
									((Activity) mContext).finish();

									// Selection is updated only on rows that have a Class; rows
									// that only have a Handler or an Action keep their flags.
									for (AppMenuItemModel anItem : mList)
									{
										if (TextUtils.isEmpty(anItem.Class) == false)
										{
											if (anItem.Class.equals(menuItem.Class))
												anItem.IsSelected = true;
											else
												anItem.IsSelected = false;
										}
									}
								}
								catch (ClassNotFoundException e)
								{
									// An unknown class name is only logged; no activity is started
									// and the selection is unchanged.
									e.printStackTrace();
								}
							}
						}
					});
					setSelector(result, menuItem);
				} 
				else
				{
					// Rows without authorization still get a click listener and a touch selector,
					// but a tap only shows an error dialog.
					result.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Dialogs.ShowError(mContext, mContext.getString(R.string.Library_Alert_NoAuth_Message));
						}
					});
				
					setSelector(result, menuItem);
				}
			}

			if (TextUtils.isEmpty(menuItem.Action) == false
							&& menuItem.Action.toLowerCase(Locale.ENGLISH).equals("help"))
			{
				final ImageView pageImage = (ImageView) ((Activity) mContext).findViewById(R.id.app_menu_page_image);
				result.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						T4CBaseApplication.getInstance().trackEvent("LeftMenu", "openHelpScreen", 0);
						if (pageImage != null)
							pageImage.performClick();
						Intent intent = new Intent(mContext, HelpActivity.class);
						intent.putExtra("TITLE", menuItem.Name);
						// LaunchArgs is passed through as is; for the http action below, it is
						// used as the page URL.
						intent.putExtra("MENU_LAUNCH_ARGS", menuItem.LaunchArgs);
						mContext.startActivity(intent);
					}
				});

				setSelector(result, menuItem);
			}
			if (TextUtils.isEmpty(menuItem.Action) == false
							&& menuItem.Action.toLowerCase(Locale.ENGLISH).equals("http"))
			{
				final ImageView pageImage = (ImageView) ((Activity) mContext).findViewById(R.id.app_menu_page_image);
				result.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (pageImage != null)
							pageImage.performClick();
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("TITLE", menuItem.Name);
						intent.putExtra("URL", menuItem.LaunchArgs);
						mContext.startActivity(intent);
					}
				});

				setSelector(result, menuItem);
			}

			if (TextUtils.isEmpty(menuItem.Handler) == false)
			{
				// A Handler equal to this app's package always shows the selected icon variant,
				// and a tap only clicks the page image, because the app is already open.
				if (mContext.getPackageName().equals(menuItem.Handler))
				{
					View handlerIconView = result.findViewById(R.id.app_menu_icon);
					if (handlerIconView != null)
					{
						ImageView icon = (ImageView) handlerIconView;
						if (menuItem.SelectedIcon == null)
							Caching.getMenuIcon(menuItem.IconUrl, "selected");
						else
							icon.setImageBitmap(menuItem.SelectedIcon);

						final ImageView pageImage = (ImageView) ((Activity) mContext).findViewById(R.id.app_menu_page_image);
						result.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								if (pageImage != null)
									pageImage.performClick();
							}
						});
					}
				}
				else
				{
					boolean hasAllow = true;
					
					// Repeats the launchability check from addMenuItem at draw time. When it
					// fails, the row gets no handler-specific click listener here.
					if (showAllApps() == false)
					{	
						PackageManager pm = mContext.getPackageManager();
						Intent appIntent = pm.getLaunchIntentForPackage(menuItem.Handler);
						if (appIntent == null)
						{	
							hasAllow = false;
						}
					}
					if (hasAllow)
					{
						if (menuItem.hasAuthorization())
						{
							final ImageView pageImage = (ImageView) ((Activity) mContext).findViewById(R.id.app_menu_page_image);
							result.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Tracking uses the item name as the event label and is
									// skipped when Name is null.
									if (menuItem.Name != null)
									{
										T4CBaseApplication.getInstance().trackEvent("LeftMenu",
														menuItem.Name, 0);
									}

									// The page image is clicked after AppUtils.openApp is called.
									AppUtils.openApp(mContext, menuItem.Handler, null, null,
											null, true);
									if (pageImage != null)
									{
										pageImage.performClick();
									}
								}
							});
							setSelector(result, menuItem);
						}
						else
						{
							result.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Dialogs.ShowError(mContext, mContext.getString(R.string.Library_Alert_NoAuth_Message));
								}
							});
							setSelector(result, menuItem);
						}
					}
				}
			}

			if (TextUtils.isEmpty(menuItem.Action) == false)
			{
				if (menuItem.Action.toLowerCase(Locale.ENGLISH).equals("appstore"))
				{
					result.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Activity currentActivity = (Activity) mContext;
							Intent intent = new Intent(currentActivity, LelyAppStoreActivity.class);
							intent.putExtra("TITLE", menuItem.Name);
							currentActivity.startActivity(intent);
						}
					});

					setSelector(result, menuItem);
				}
				else if (menuItem.Action.toLowerCase(Locale.ENGLISH).equals("logout"))
				{
					result.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							T4CBaseApplication app = T4CBaseApplication.getInstance();
							app.trackEvent("LeftMenu", "logout", 0);

							app.logout();

							// Logout clears the session on the application before returning to the
							// login list; CLEAR_TOP plus finish() removes the current screen from
							// the back stack.
							Activity currentActivity = (Activity) mContext;
							Intent intent = new Intent(currentActivity, BaseLoginListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							currentActivity.startActivity(intent);
							currentActivity.finish();
						}
					});

					setSelector(result, menuItem);
				}
			}

			return result;
		}
		// set the item menu and menu icon for selected
		private void setSelector(View result, final AppMenuItemModel menuItem)
		{
			// Gives touch feedback only: ACTION_DOWN switches the row to the selected background,
			// highlighted icon and selected font colour; UP, CANCEL or OUTSIDE restores the normal
			// ones. It returns false, so the row's click listener still receives the tap. The row
			// layout must contain app_menu_container and app_menu_title, or these casts and calls
			// fail.
			result.setOnTouchListener(new OnTouchListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_menu_container);
						layout.setBackgroundResource(R.drawable.menu_item_selected_background_color);
						// Without a loaded highlighted bitmap, Caching.getMenuIcon is called with
						// the "highlighted" tag and the icon view is left as it is.
						if (menuItem.HighlightedIcon == null)
							Caching.getMenuIcon(menuItem.IconUrl, "highlighted");
						else
						{
							ImageView image = (ImageView) v.findViewById(R.id.app_menu_icon);
							image.setImageBitmap(menuItem.HighlightedIcon);
						}

						View nameView = (v.findViewById(R.id.app_menu_title));
						TextView name = (TextView) nameView;
						name.setTextColor(getContext().getResources().getColor(R.color.menu_item_selected_font_color));
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL
									|| event.getAction() == MotionEvent.ACTION_OUTSIDE
									|| event.getAction() == MotionEvent.ACTION_UP)
					{
						LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_menu_container);
						layout.setBackgroundResource(R.drawable.menu_item_background);
						if (menuItem.Icon == null)
							Caching.getMenuIcon(menuItem.IconUrl, "");
						else
						{
							ImageView image = (ImageView) v.findViewById(R.id.app_menu_icon);
							image.setImageBitmap(menuItem.Icon);
						}

						View nameView = (v.findViewById(R.id.app_menu_title));
						TextView name = (TextView) nameView;
						name.setTextColor(getContext().getResources().getColor(R.color.menu_item_font_color));
					}
					return false;
				}
			});
		}
	}

	/**
	 * Runs as the Caching observer callback. It posts notifyDataSetChanged to the UI thread so it
	 * can be called from any thread, which requires getContext() to be an Activity.
	 */
	@Override
	public void update()
	{
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				((AppMenuComponentAdapter) getAdapter()).notifyDataSetChanged();
			}
		});
	}
}
