/*
 * Builds a vertical side menu from a list of AppMenuItemModel entries. addMenuItems drops items
 * for apps that are not installed when the running app is below version 2.2. For each remaining
 * item, addMenuView inflates a row, fills its icon and title, and wires click, long-click and
 * touch listeners from the item's Key, Class, Action and Handler. Icons not supplied with the item
 * are fetched asynchronously in three variants and stored back on the item, where the touch
 * selector reads them to swap icons while a row is pressed. Listeners cast the hosting Context to
 * Activity, and closeMenu casts it to BaseFragmentActivityV2.
 */
package nl.ralvetec.mobile.library.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.utils.Version;

import java.util.List;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.HelpActivity;
import nl.ralvetec.mobile.library.activity.LelyAppStoreActivity;
import nl.ralvetec.mobile.library.activity.PerformanceLogActivity;
import nl.ralvetec.mobile.library.activity.WebActivity;
import nl.ralvetec.mobile.library.data.BaseVolleyData;
import nl.ralvetec.mobile.library.network.ConnectionHelper;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class AppMenuComponentV2 extends LinearLayout {

    /**
     * Shared by every addMenuView call; rows are inflated without a parent and attached later by
     * addView.
     */
    LayoutInflater mInflater;
    BaseVolleyData mBaseVolleyData;

    public AppMenuComponentV2(Context context) {
        this(context, null);
    }

    public AppMenuComponentV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.drawable.menu_item_background);
        // One BaseVolleyData instance serves all icon requests made by getIcon.
        mBaseVolleyData = new BaseVolleyData(this.getContext());
        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * Apps that are not installed are shown from version 2.2 of this app on
     */
    private boolean showAllApps() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            Version v = new Version(info.versionName);
            // At or above 2.2, as judged by Version.compareTo, every item is shown; below it,
            // items for uninstalled apps are hidden.
            if (v.compareTo(new Version("2.2")) >= 0){
                return true;
            }else{
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the own package falls back to hiding uninstalled apps.
            return false;
        }
    }

    /**
     * @param activity The parent activity
     * @param menuItems add all menu items to this container
     */
    public void addMenuItems(final Activity activity, List<AppMenuItemModel> menuItems) {
        for (final AppMenuItemModel menuItem : menuItems) {
            boolean addMenuItem = true;
            // An item is skipped only when all four hold: it names a handler package, that package
            // is not this app, the app version is below 2.2, and the platform has no launch intent
            // for the package because it is not installed. Example: Handler names an uninstalled
            // package and the version is 2.1, so the item is dropped; at 2.2 the same item is
            // shown.
            if(!TextUtils.isEmpty(menuItem.Handler)  && !this.getContext().getPackageName().equals(menuItem.Handler) && !showAllApps() && this.getContext().getPackageManager().getLaunchIntentForPackage(menuItem.Handler) == null) { // Do not add the menu item
                addMenuItem = false;
            }

            if(addMenuItem) {
                // Rows are appended in list order, so the list order is the menu order.
                addMenuView(activity, menuItem);
            }
        }
    }

    /**
     * Will create the proper view for the given menuItem
     *
     * @param activity The parent activity
     * @param menuItem The item to create the view for
     */
    private void addMenuView(final Activity activity, final AppMenuItemModel menuItem) {
        View view;

        ImageView icon = null;

        // Layout is chosen by precedence: section header first, then Key 'search', then 'profile',
        // else the default row. Key is lowercased with Locale.ENGLISH so matching does not depend
        // on the device locale.
        if (menuItem.IsSectionHeader) {
            view = mInflater.inflate(R.layout.app_menu_section_item, null);
        } else if (menuItem.Key != null && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("search")) {
            view = mInflater.inflate(R.layout.app_menu_search_item, null);
        } else if(menuItem.Key != null && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("profile")) {
            view = mInflater.inflate(R.layout.app_menu_user_item, null);
        } else {
            view = mInflater.inflate(R.layout.app_menu_item, null);
        }

        // The icon and title lookups are null-checked, so a layout without either view is still
        // accepted.
        View imageView = view.findViewById(R.id.app_menu_icon);

        if (imageView != null) {
            icon = (ImageView) imageView;

            // Without a preloaded bitmap the icon is fetched asynchronously and stays empty until
            // a response arrives.
            if (menuItem.Icon == null) {
                getIcon(menuItem, icon);
            } else {
                icon.setImageBitmap(menuItem.Icon);
            }
        }

        View textView = view.findViewById(R.id.app_menu_title);

        if (textView != null) {
            TextView title = (TextView) textView;
            title.setText(menuItem.Name);
        }

        if (menuItem.Key != null && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("search")) {
            OnClickListener searchClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // track the click
                    T4CBaseApplication.getInstance().trackEvent("LeftMenu", "searchCow", 0);
                    Intent intent = new Intent(getContext(), AppMenuSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ((Activity) getContext()).startActivityForResult(intent, 8365);
                }
            };

            // setOnClick not only on search field, but also on the holder of the search field
            view.setOnClickListener(searchClickListener);
            // The search layout must contain search_box_edit_view; the cast and the calls below
            // assume it exists.
            TextView searchBoxEditView = (TextView) view.findViewById(R.id.search_box_edit_view);
            searchBoxEditView.setHint(R.string.Common_AppMenuController_SearchPlaceholde);
            searchBoxEditView.setOnClickListener(searchClickListener);
        }

        // setOnClickListener replaces any earlier listener, so when an item matches several of the
        // blocks below, the last matching block decides what a click does.
        if (!TextUtils.isEmpty(menuItem.Class)) {
            // Items without authorization stay tappable but only show an error dialog; they still
            // get the press selector.
            if (!menuItem.hasAuthorization()) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogs.ShowError(getContext(), getContext().getString(R.string.Library_Alert_NoAuth_Message));
                    }
                });

                setSelector(view, menuItem);
            } else { // Only add to onclick when the user has auth to access the class
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the current Activity's class name with the item's fully
                        // qualified class name; tapping the item for the screen already shown just
                        // closes the menu.
                        if (!((Activity) getContext()).getClass().getName().equals(menuItem.Class)) { // Don't start the Activity when the menu item is the same
                            try {
                                // The class is resolved by name at click time; an unknown name is
                                // only logged and nothing opens.
                                Intent intent = new Intent(getContext(), Class.forName(menuItem.Class));
                                // CLEAR_TOP reuses an existing instance of the target in the task,
                                // and the current Activity is finished after the start, so menu
                                // navigation does not stack screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(intent);
                                ((Activity) getContext()).getIntent().putExtra("SEND_SESSION_DATA", false);
                                ((Activity) getContext()).finish();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            closeMenu();
                        }

                        ((ImageView) v.findViewById(R.id.app_menu_icon)).setImageBitmap(menuItem.SelectedIcon);
                    }
                });

                // Use setSelector method only if the user has auth
                setSelector(view, menuItem);

                // Marks the row for the Activity currently shown. If SelectedIcon has not arrived
                // yet, getIcon's selected-icon callback draws it later only when IsSelected is
                // true.
                if (menuItem.Class.equals(activity.getClass().getName())) {
                    // selected item
                    if (icon != null) {
                        icon.setImageBitmap(menuItem.SelectedIcon);
                    }
                }
            }
        }

        // Help items open HelpActivity with the item name as title and LaunchArgs passed through
        // as is.
        if (!TextUtils.isEmpty(menuItem.Action) && menuItem.Action.toLowerCase(Locale.ENGLISH).equals("help")) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    T4CBaseApplication.getInstance().trackEvent("LeftMenu", "openHelpScreen", 0);
                    closeMenu();
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    intent.putExtra("TITLE", menuItem.Name);
                    intent.putExtra("MENU_LAUNCH_ARGS", menuItem.LaunchArgs);
                    getContext().startActivity(intent);
                }
            });

            setSelector(view, menuItem);
        }

        // For 'http' actions LaunchArgs holds the address that WebActivity opens.
        if (!TextUtils.isEmpty(menuItem.Action) && menuItem.Action.toLowerCase(Locale.ENGLISH).equals("http")) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("TITLE", menuItem.Name);
                    intent.putExtra("URL", menuItem.LaunchArgs);
                    getContext().startActivity(intent);
                }
            });

            setSelector(view, menuItem);
        }

        if (!TextUtils.isEmpty(menuItem.Handler)) {
            // A handler equal to this app's own package always shows the selected icon and only
            // closes the menu when tapped; this row gets no press selector.
            if (this.getContext().getPackageName().equals(menuItem.Handler)) {
                if (icon != null) {
                    icon.setImageBitmap(menuItem.SelectedIcon);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                    }
                });
            } else {
                boolean addItem = true;

                // Below version 2.2 a row for an uninstalled app gets no handler listener and no
                // selector here.
                if(!showAllApps() && getContext().getPackageManager().getLaunchIntentForPackage(menuItem.Handler) == null) {
                    addItem = false;
                }

                if(addItem) {
                    if (menuItem.hasAuthorization()) {
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (menuItem.Name != null) {
                                    T4CBaseApplication.getInstance().trackEvent("LeftMenu", menuItem.Name, 0);
                                }
                                // Launches the other app by its package name through AppUtils,
                                // then closes the menu.
                                AppUtils.openApp(getContext(), menuItem.Handler, null, null, null, true);
                                closeMenu();
                            }
                        });
                    } else {
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialogs.ShowError(getContext(), getContext().getString(R.string.Library_Alert_NoAuth_Message));
                            }
                        });
                    }

                    setSelector(view, menuItem);
                }
            }
        }

        // Only a 'system' item gets a long-click, which opens the performance log; returning true
        // consumes the long press, so no click follows it.
        if (menuItem.Key != null && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("system")) {
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getContext(), PerformanceLogActivity.class);
                    getContext().startActivity(intent);
                    return true;
                }
            });
        }

        if (!TextUtils.isEmpty(menuItem.Action)) {
            if (menuItem.Action.toLowerCase(Locale.ENGLISH).equals("appstore")) { // Start the activity
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the in-app store screen, titled with the item name.
                        Intent intent = new Intent(getContext(), LelyAppStoreActivity.class);
                        intent.putExtra("TITLE", menuItem.Name);
                        getContext().startActivity(intent);
                    }
                });

                setSelector(view, menuItem);
            } else if (menuItem.Action.toLowerCase(Locale.ENGLISH).equals("logout")) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // track the click
                        T4CBaseApplication.getInstance().trackEvent("LeftMenu", "logout", 0);

                        // logout
                        T4CBaseApplication.getInstance().logout();

                        Intent intent = new Intent(getContext(), BaseLoginListActivity.class);
                        // After logout, CLEAR_TOP returns to an existing login list screen if one
                        // is in the task, and the current Activity is finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).finish();
                    }
                });

                setSelector(view, menuItem);
            }
        }

        addView(view);
    }

    /**
     * Sends three separate image requests for the same IconUrl: normal, highlighted and selected.
     * Example: with density folder D and IconUrl 'a.png' the paths end in 'icons/D/a.png',
     * 'icons/highlighted/D/a.png' and 'icons/selected/D/a.png'. Responses can arrive in any order,
     * so each callback stores its bitmap on the item, and only the variant that matches IsSelected
     * is drawn.
     */
    private void getIcon(final AppMenuItemModel menuItem, final ImageView icon) {
        // With no IconUrl nothing is requested, and the row keeps its layout's default image.
        if (TextUtils.isEmpty(menuItem.IconUrl)) {
            return;
        }

        String serverDensityFolder = ConnectionHelper.getServerDensityFolder();

        String normalIconPath = String.format("%s/%s/%s", "_IPADDRESS_/common.service/icons", serverDensityFolder, menuItem.IconUrl);

        mBaseVolleyData.getImage(normalIconPath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // A profile item without an image gets the empty profile image
                if (menuItem.Key != null && menuItem.Key.toLowerCase(Locale.ENGLISH).equals("profile") && response == null) {
                    // For a profile item a null response is replaced by the bundled empty profile
                    // image; other items store null.
                    response = BitmapFactory.decodeResource(getResources(), R.drawable.empty_profile);
                }

                menuItem.Icon = response;

                // Always check if the menuItem is marked as 'IsSelected', because the normal image can override an already set selected image
                if (!menuItem.IsSelected) {
                    icon.setImageBitmap(response);
                }
            }
        });

        String highlightedIconPath = String.format("%s/%s/%s/%s", "_IPADDRESS_/common.service/icons", "highlighted", serverDensityFolder, menuItem.IconUrl);

        mBaseVolleyData.getImage(highlightedIconPath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                menuItem.HighlightedIcon = response;
            }
        });

        String selectedIconPath = String.format("%s/%s/%s/%s", "_IPADDRESS_/common.service/icons", "selected", serverDensityFolder, menuItem.IconUrl);

        mBaseVolleyData.getImage(selectedIconPath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                menuItem.SelectedIcon = response;

                // Only a selected item shows the selected image
                if (menuItem.IsSelected) {
                    icon.setImageBitmap(response);
                }
            }
        });
    }

    /**
     * Gives pressed feedback. On ACTION_DOWN the row gets the selected background and font colour
     * and shows HighlightedIcon if it has loaded. On UP, CANCEL or OUTSIDE it gets back the normal
     * background, colour and Icon. The row must contain app_menu_container, app_menu_icon and
     * app_menu_title, or the casts fail.
     */
    private void setSelector(View view, final AppMenuItemModel menuItem) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LinearLayout containerLayout = ((LinearLayout) v.findViewById(R.id.app_menu_container));
                    containerLayout.setBackgroundResource(R.drawable.menu_item_selected_background_color);

                    if (menuItem.HighlightedIcon != null) {
                        ((ImageView) v.findViewById(R.id.app_menu_icon)).setImageBitmap(menuItem.HighlightedIcon);
                    }

                    ((TextView) v.findViewById(R.id.app_menu_title)).setTextColor(getContext().getResources().getColor(R.color.menu_item_selected_font_color));
                } else if ((event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
                    LinearLayout containerLayout = ((LinearLayout) v.findViewById(R.id.app_menu_container));
                    containerLayout.setBackgroundResource(R.drawable.menu_item_background);

                    if (menuItem.Icon != null) {
                        ((ImageView) v.findViewById(R.id.app_menu_icon)).setImageBitmap(menuItem.Icon);
                    }

                    ((TextView) v.findViewById(R.id.app_menu_title)).setTextColor(getContext().getResources().getColor(R.color.menu_item_font_color));
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and fires the click listener.
                return false;
            }
        });
    }

    /**
     * Takes care of the closing of the menu
     */
    private void closeMenu() {
        ((BaseFragmentActivityV2) getContext()).closeMenu();
    }
}
