/*
 * Base for this app's screens: onCreate redirects to login when the application has no
 * authenticated user, unless the screen implements DontNeedAuthenticatedUser, and otherwise hands
 * off to onCreateEx. onResume re-checks the stored user, the server address and the license key
 * against process-wide values, then forwards pending application extras before starting a cache
 * session. It also provides navigation bar buttons and a slide-in app menu whose items load on a
 * background thread. Search works in steps: opening it loads the animal list through
 * GetAnimalListTask, typing filters that list in memory, and a selection or a numeric done query
 * opens the animal through openAnimal. A connectivity receiver shows or hides the status bar and
 * reports each change to the screen when it implements IConnectionStatusHandler.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.activity.AnimatedActivity;
import eu.torvaza.adapters.BaseSearchAdapter;
import eu.torvaza.components.navigationbar.NavigationBarComponent;
import eu.torvaza.components.search.SearchButtonComponent;
import eu.torvaza.components.search.SearchComponent;
import eu.torvaza.log.LogHelper;
import eu.torvaza.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Keys;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.PerformanceLogData;
import nl.ralvetec.mobile.library.data.SessionData;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.menu.AppMenuButtonComponent;
import nl.ralvetec.mobile.library.menu.AppMenuComponent;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

/**
 * The type Base activity.
 */
public abstract class BaseActivity extends AnimatedActivity implements SearchButtonComponent.OnSearchOpeningListener,
        SearchButtonComponent.OnSearchClosedListener, SearchComponent.OnSearchTextChangedListener, SearchComponent.OnSearchTryAgainListener,
        SearchComponent.OnItemSelectedListener, SearchComponent.OnDoneClickedListener {

    /**
     * Set by addBackButtonToNavigationBar and addBackImageButtonToNavigationBar; onBackPressed
     * clicks whichever is set, checking the text button first.
     */
    private Button mBackButton = null;
    private ImageButton mBackImageButton = null;
    /**
     * Cached by getNavigationBar; it stays null while the layout has no navigation bar, so the
     * lookup is repeated on each call until one is found.
     */
    private NavigationBarComponent mNavigationBar = null;
    /**
     * Search views cached by their getters after the first successful findViewById.
     */
    private SearchButtonComponent mSearchButtonComponent = null;
    private SearchComponent mSearchComponent = null;

    /**
     * Full list from the last successful GetAnimalListTask; onSearchTextChanged filters it and
     * treats null as an empty list.
     */
    private List<AnimalModel> mAnimals;

    protected String ActivityLogName;

    /**
     * Assigned in onCreate only when this activity implements IConnectionStatusHandler;
     * ConnectivityChangeReceiver reports each network change to it.
     */
    IConnectionStatusHandler handler;

    /**
     * This interface must be used on activity to check internet connection
     */
    public interface IConnectionStatusHandler {
        /**
         * Called with whether internet is available or not
         *
         * @param connected Is connected
         */
        void connectionStatus(boolean connected);
    }

    /**
     * The Connectivity change receiver.
     */
    ConnectivityChangeReceiver mConnectivityChangeReceiver;

    /**
     * The App menu button.
     */
    protected AppMenuButtonComponent mAppMenuButton = null;

    /**
     * Instantiates a new Base activity.
     */
    public BaseActivity() {
    }

    /**
     * Checks the authenticated user, sets up the search button and sends the daily session data.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first; the window feature below is requested before onCreateEx
        // builds the screen, because window features have to be requested before content is added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        //This is make implemented IConnectionStatusHandler to handle connection
        if (this instanceof BaseActivity.IConnectionStatusHandler)
            handler = (BaseActivity.IConnectionStatusHandler) this;

        // Runs before either branch below, so the language is applied before onCreateEx is called.
        AppUtils.changeLanguage(this);

        // Without an authenticated user, a screen that does not implement
        // DontNeedAuthenticatedUser is replaced by the login screen and its onCreateEx is never
        // called; a screen that does implement it starts normally.
        if (T4CBaseApplication.getInstance().getAuthenticatedUser() == null) {
            if (!(this instanceof DontNeedAuthenticatedUser)) {
                Intent intent = new Intent(this, BaseLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A user stored by T4CUserManager leads to AUTO_LOGIN being set to true for the
                // login screen.
                if(T4CUserManager.getUser() != null) {
                    intent.putExtra("AUTO_LOGIN", true);
                }
                // Hands this screen's extras on, so the login screen receives them.
                if (Extras != null)
                    intent.putExtras(Extras);
                // CLEAR_TOP with finish removes this screen, so back navigation cannot return to
                // it without a login.
                startActivity(intent);
                finish();
            } else {
                onCreateEx(savedInstanceState);
            }
        } else {
            onCreateEx(savedInstanceState);
        }

        // One-shot layout listener, needed because measured heights are only known after the first
        // layout pass.
        if (getSearchButtonComponent() != null) {
            getSearchButtonComponent().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Grows the search button to its own height plus the navigation bar's, e.g. 48
                    // px + 56 px = 104 px; the listener removes itself below so the height is
                    // added once and not on every layout.
                    getSearchButtonComponent().getLayoutParams().height = (getSearchButtonComponent().getMeasuredHeight() + getNavigationBar()
                            .getMeasuredHeight());
                    getSearchButtonComponent().requestLayout();
                    getSearchButtonComponent().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // Session data is sent at most once per calendar day: the last send day is kept as
        // yyyy-MM-dd under SESSION_DATA_SAVE, and Locale.US fixes the digits and format whatever
        // the device language.
        Date dateToday = new Date();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String dateWhenSaveFile = settings.getString("SESSION_DATA_SAVE", "");
        // Skipped when there is no authenticated user, including the redirect case above.
        if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
            showExpirationMessage();

            // An empty stored value means nothing has been sent yet; any stored day that differs
            // from today's formatted date triggers a new send.
            if (TextUtils.isEmpty(dateWhenSaveFile) || !dateWhenSaveFile.equals(sdfNow.format(dateToday))) {
                new SessionData().send(getPackageName());

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("SESSION_DATA_SAVE", sdfNow.format(dateToday));
                // apply writes the preference asynchronously, so onCreate does not wait for the
                // disk.
                editor.apply();
            }
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Hides the search button each time the screen becomes visible; OnSearchClosed does the
        // same.
        hideSearchButtonComponent();
    }

    /**
     * Hides the soft keyboard.
     */
    protected void onPause() {
        super.onPause();

        //Hide keyboard
        if (getWindow() != null && getWindow().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks the current user and server settings, and forwards pending application extras.
     */
    protected void onResume() {
        super.onResume();

        // Screens that need a user compare the stored user with the one held by the application on
        // every resume.
        if (!(this instanceof DontNeedAuthenticatedUser)) {
            AuthenticatedUserModel appUser = T4CUserManager.getUser();
            // With no stored user, the screen goes to the login list and closes.
            if (appUser == null) {
                Intent intent = new Intent(this, BaseLoginListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
                // Compares the numeric ids rather than boxed objects; a different stored user
                // forces a new login with AUTO_LOGIN.
                if (appUser.UserId.intValue() != T4CBaseApplication.getInstance().getAuthenticatedUser().UserId.intValue()) {
                    Intent intent = new Intent(this, BaseLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("AUTO_LOGIN", true);
                    startActivity(intent);
                    finish();
                }
            }

        }

        // The first resume in the process records the configured server address; a later resume
        // that finds a different address clears the application extras and restarts at the login
        // list.
        String serverIp = T4CSettingsManager.getIp();
        if (TextUtils.isEmpty(Urls.CURRENT_SERVER_IP_ADDRESS)) {
            Urls.CURRENT_SERVER_IP_ADDRESS = serverIp;
        } else if (!Urls.CURRENT_SERVER_IP_ADDRESS.equals(serverIp)) {
            AppUtils.deleteApplicationExtras();
            Urls.CURRENT_SERVER_IP_ADDRESS = T4CSettingsManager.getIp();
            startActivity(new Intent(this, BaseLoginListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }

        // Same rule as the server address, applied to the license key.
        String licenseKey = T4CSettingsManager.getLicenseKey();
        if (TextUtils.isEmpty(Urls.CURRENT_LICENSE_KEY)) {
            Urls.CURRENT_LICENSE_KEY = licenseKey;
        } else if (!Urls.CURRENT_LICENSE_KEY.equals(licenseKey)) {
            AppUtils.deleteApplicationExtras();
            Urls.CURRENT_LICENSE_KEY = T4CSettingsManager.getLicenseKey();
            startActivity(new Intent(this, BaseLoginListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }

        // Any redirect above has already called finish, so pending extras are not forwarded and no
        // cache session is started.
        if (this.isFinishing()) {
            return;
        }

        // Pending extras name a target screen under AppExtra_ClassName; that key is removed from
        // the bundle before its contents are used.
        Bundle appExtras = AppUtils.getApplicationExtras();
        if (appExtras != null && appExtras.containsKey("AppExtra_ClassName")) {
            Intent intent = null;
            String className = appExtras.getString("AppExtra_ClassName");
            appExtras.remove("AppExtra_ClassName");

            // When the target is this class (names compared ignoring case), the extras are merged
            // into Extras and the screen stays; otherwise the target is started, falling back to
            // the application's home activity if the class cannot be loaded.
            if (this.getClass().getName().equalsIgnoreCase(className)) {
                Extras.putAll(appExtras);
            } else {
                try {
                    intent = new Intent(this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    intent = new Intent(this, T4CBaseApplication.getInstance().getHomeActivityClass());
                }
                intent.putExtras(appExtras);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }

        // Starting another target above finished this screen, so the session is not started for
        // it.
        if (this.isFinishing()) {
            return;
        }

        // Reached only by screens that stay open.
        Caching.startSession();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Default logic for onCreate. Override the method to add your own logic on onCreate.
     *
     * @param savedInstanceState The saved instance state.
     */
    protected abstract void onCreateEx(Bundle savedInstanceState);

    /**
     * Routes the system back key through the navigation bar's back button, so its click handler
     * runs; without one, the default back behaviour applies.
     */
    public void onBackPressed() {
        if (mBackButton != null) {
            mBackButton.performClick();
        } else if (mBackImageButton != null) {
            mBackImageButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK are handled.
        if (resultCode == Activity.RESULT_OK) {
            // After the milk separation request succeeds, this screen closes too.
            if (requestCode == Keys.REQUEST_CODE_MILK_SEPERATION) {
                finish();
            } else if (requestCode == 8365 && !getPackageName().toLowerCase(Locale.ENGLISH).equals("nl.ralvetec.mobile.infocard")) {
                mAppMenuButton.closeAppMenu();
                openAnimal((AnimalModel) data.getExtras().get("SEARCH_ACTION_SELECTED_ITEM"));
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Does nothing; the connectivity change receiver stays registered.
     */
    public void unregisterConnectivityChangeReceiver() {
    }

    /**
     * Register connectivity change receiver.
     */
    public void registerConnectivityChangeReceiver() {
        // Listens for CONNECTIVITY_ACTION broadcasts; each one runs
        // ConnectivityChangeReceiver.onReceive.
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mConnectivityChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When the extras carry DESTROY_ON_CLOSE as true, the whole process ends once this screen
        // is destroyed.
        if (Extras.getBoolean("DESTROY_ON_CLOSE", false)) {
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    /**
     * Gets navigation bar.
     *
     * @return the navigation bar
     */
    public NavigationBarComponent getNavigationBar() {
        // Looks the bar up lazily; the background resource is set only on the first successful
        // lookup, so repeated calls do not reset it.
        if (mNavigationBar == null) {
            mNavigationBar = (NavigationBarComponent) findViewById(R.id.navigation_bar_component);
            if (mNavigationBar != null) {
                mNavigationBar.setBackgroundResource(R.drawable.navigation_bar_background);
            }
        }

        return mNavigationBar;
    }

    protected void showExpirationMessage() {
        // ShowExpireBanner is checked for null before it is unboxed; when it is true and a bar
        // exists, the expiry bar shows ExpireDate as its title.
        if (T4CBaseApplication.getInstance().getAuthenticatedUser().ShowExpireBanner != null
                && T4CBaseApplication.getInstance().getAuthenticatedUser().ShowExpireBanner && getNavigationBar() != null) {
            getNavigationBar().showExpirationBar();
            getNavigationBar().getExpirationTitle().setText(T4CBaseApplication.getInstance().getAuthenticatedUser().ExpireDate);
        }
    }

    /**
     * Add left button to navigation bar button.
     *
     * @param titleResId the title res id
     * @return the button
     */
    protected Button addLeftButtonToNavigationBar(int titleResId) {
        // Gravity 0 places the button on the left of the bar, and 2 places it on the right.
        return addButtonToNavigationBar(titleResId, 0);
    }

    /**
     * Add left image button to navigation bar image button.
     *
     * @param drawableResId the drawable res id
     * @return the image button
     */
    protected ImageButton addLeftImageButtonToNavigationBar(int drawableResId) {
        return addImageButtonToNavigationBar(drawableResId, 0);
    }

    /**
     * Add right button to navigation bar button.
     *
     * @param titleResId the title res id
     * @return the button
     */
    protected Button addRightButtonToNavigationBar(int titleResId) {
        return addButtonToNavigationBar(titleResId, 2);
    }

    /**
     * Add right image button to navigation bar image button.
     *
     * @param drawableResId the drawable res id
     * @return the image button
     */
    protected ImageButton addRightImageButtonToNavigationBar(int drawableResId) {
        return addImageButtonToNavigationBar(drawableResId, 2);
    }

    /**
     * Add back button to navigation bar button.
     *
     * @param titleResId the title res id
     * @return the button
     */
    protected Button addBackButtonToNavigationBar(int titleResId) {
        // Builds a left text button, then gives it the back style: a left padding 5 dp larger than
        // before and a right padding of 10 dp.
        mBackButton = addButtonToNavigationBar(titleResId, 0);
        mBackButton.setBackgroundResource(R.drawable.navigation_bar_back_button_selector);
        mBackButton.setPadding(mBackButton.getPaddingLeft() + (int) (DisplayUtils.dipToPx(this, 5)), mBackButton.getPaddingTop(),
                (int) (DisplayUtils.dipToPx(this, 10)), mBackButton.getPaddingBottom());

        return mBackButton;
    }

    /**
     * Add back image button to navigation bar image button.
     *
     * @param drawableResId the drawable res id
     * @return the image button
     */
    protected ImageButton addBackImageButtonToNavigationBar(int drawableResId) {
        // Stored so onBackPressed can click it when no text back button is set.
        mBackImageButton = addImageButtonToNavigationBar(drawableResId, 0);

        return mBackImageButton;
    }

    /**
     * Add button to navigation bar button.
     *
     * @param titleResId the title res id
     * @param gravity    0 for left, 2 for right
     * @return the button
     */
    private Button addButtonToNavigationBar(int titleResId, int gravity) {
        Button button = null;

        // Only 0 and 2 are handled, and the button is used right after, so callers pass one of the
        // two; the navigation bar must exist in the layout.
        if (gravity == 0) {
            button = getNavigationBar().addTextButtonToLeft();
        } else if (gravity == 2) {
            button = getNavigationBar().addTextButtonToRight();
        }

        button.setBackgroundResource(R.drawable.navigation_bar_button_selector);
        // Left and right padding become 10 dp each, converted to pixels for this display; the top
        // and bottom padding are kept.
        button.setPadding((int) (DisplayUtils.dipToPx(this, 10)), button.getPaddingTop(), (int) (DisplayUtils.dipToPx(this, 10)), button.getPaddingBottom());

        String title = getResources().getString(titleResId);
        // Titles longer than 10 characters are cut: a 14-character title keeps its first 10 and
        // gets "...", so 13 characters are shown.
        if (title.length() > 10) {
            button.setText(String.format("%s...", title.substring(0, 10)));
        } else {
            button.setText(title);
        }
        button.setTextColor(getResources().getColorStateList(R.color.navigation_bar_button_text_color));
        button.setTypeface(null, Typeface.BOLD);

        return button;
    }

    /**
     * Add image button to navigation bar image button.
     *
     * @param drawableResId the drawable res id
     * @param gravity       0 for left, 2 for right
     * @return the image button
     */
    private ImageButton addImageButtonToNavigationBar(int drawableResId, int gravity) {
        ImageButton imageButton = null;

        // Same gravity rule as addButtonToNavigationBar; the drawable replaces the background
        // rather than being set as an image.
        if (gravity == 0) {
            imageButton = getNavigationBar().addImageButtonToLeft();
        } else if (gravity == 2) {
            imageButton = getNavigationBar().addImageButtonToRight();
        }

        imageButton.setBackgroundResource(drawableResId);

        return imageButton;
    }

    /**
     * Add menu button to navigation bar app menu button component.
     *
     * @param pageView the page view
     * @return the app menu button component
     */
    public AppMenuButtonComponent addMenuButtonToNavigationBar(final View pageView) {
        // Builds the menu only once and returns the component at once; it is attached to the bar
        // later, after the items load, so later calls get the same instance.
        if (mAppMenuButton == null) {
            final AppMenuButtonComponent appMenuButton = new AppMenuButtonComponent(BaseActivity.this);
            mAppMenuButton = appMenuButton;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Menu items are read off the UI thread; everything that touches views is
                    // posted back with runOnUiThread.
                    final List items = Caching.getAppMenuItems();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final View pageViewContentView = (View) pageView.getParent();
                            // The page view's parent must be a RelativeLayout, because the menu
                            // container is added to it directly.
                            if (!(pageView.getParent() instanceof RelativeLayout)) {
                                throw new UnsupportedOperationException("Parent view of activity must be RelativeLayout.");
                            }

                            appMenuButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            appMenuButton.setBackgroundResource(R.drawable.navigation_bar_menu_button_selector);

                            getNavigationBar().addButtonToLeft(appMenuButton);

                            LinearLayout slideMenuComponentContainer = new LinearLayout(BaseActivity.this);
                            slideMenuComponentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                            slideMenuComponentContainer.setOrientation(LinearLayout.HORIZONTAL);
                            // The container is inserted at index 0 of the parent, so it is drawn
                            // beneath the views that are already there.
                            slideMenuComponentContainer.setId(R.id.slide_menu_component_container);
                            ((RelativeLayout) pageViewContentView).addView(slideMenuComponentContainer, 0);

                            AppMenuComponent appMenu = new AppMenuComponent(BaseActivity.this);
                            // A width of 0 with weight 1 lets the menu fill the horizontal
                            // container.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.weight = 1;
                            appMenu.setLayoutParams(layoutParams);
                            appMenu.setId(R.id.slide_menu_component);
                            slideMenuComponentContainer.addView(appMenu, 0);

                            // A null item list leaves the menu empty instead of failing.
                            if (items != null) {
                                appMenu.addMenuItems(items);
                            }

                            // Connects the button to the page view, the container, a width of 55
                            // dp in pixels and the menu.
                            appMenuButton.initialize(pageView, slideMenuComponentContainer, (int) DisplayUtils.dipToPx(BaseActivity.this, 55), appMenu, null);
                        }
                    });
                }
            }).start();
        }
        return mAppMenuButton;
    }

    /**
     * Enabled navigation bar.
     *
     * @param enabled Is enabled
     */
    protected void enabledNavigationBar(boolean enabled) {
        // Enables or disables every descendant of the bar, not the bar itself.
        enabledChildView(getNavigationBar(), enabled);
    }

    /**
     * Enabled child view.
     *
     * @param view    the view
     * @param enabled the enabled
     */
    private void enabledChildView(View view, boolean enabled) {
        // Goes depth first: each child's descendants are set before the child. The view passed in
        // is changed only when it is not a ViewGroup.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int len = group.getChildCount();
            for (int idx = 0; idx < len; idx++) {
                View v = group.getChildAt(idx);
                enabledChildView(v, enabled);
                v.setEnabled(enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    /**
     * Start performance log.
     *
     * @param name Start log name
     */
    protected void startPerformanceLog(String name) {
        PerformanceLogData.start(name);
    }

    /**
     * Finish performance log.
     *
     * @param name End log name
     */
    protected void finishPerformanceLog(String name) {
        // The end is logged only when AsyncTasks is empty, so the measured time covers any pending
        // tasks.
        if (AsyncTasks.size() == 0) {
            PerformanceLogData.end(name);
        }
    }

    /**
     * Gets search button component.
     *
     * @return the search button component instance
     */
    public SearchButtonComponent getSearchButtonComponent() {
        // The cast happens only once the view exists; otherwise null is returned and the lookup is
        // repeated on the next call.
        if (mSearchButtonComponent == null) {
            View initComponent = findViewById(R.id.search_button_component);
            if (initComponent != null) {
                mSearchButtonComponent = (SearchButtonComponent) initComponent;
            }
        }
        return mSearchButtonComponent;
    }

    public void hideSearchButtonComponent() {
        // Looks the view up directly instead of using the cached field, so it works even before
        // getSearchButtonComponent has been called.
        View initComponent = findViewById(R.id.search_button_component);
        if (initComponent != null) {
            initComponent.setVisibility(View.GONE);
        }
    }

    public SearchComponent getSearchComponent() {
        // The hint is set once, on the first successful lookup; when isVersionGreaterThanOrEqualTo
        // reports below "2.3", the android.R.id.empty child is hidden.
        if (mSearchComponent == null) {
            View initComponent = findViewById(R.id.search_component);
            if (initComponent != null) {
                mSearchComponent = (SearchComponent) initComponent;
                EditText et = (EditText) mSearchComponent.findViewById(R.id.search_box_edit_view);
                et.setHint(R.string.Common_AppMenuController_SearchPlaceholde);

                if (!eu.torvaza.utils.AppUtils.isVersionGreaterThanOrEqualTo(T4CBaseApplication.getInstance().getApplicationContext(), "2.3")) {
                    initComponent.findViewById(android.R.id.empty).setVisibility(View.GONE);
                }
            }
        }
        return mSearchComponent;
    }

    /**
     * Makes sure the startup layout is hidden only on the first search opening.
     */
    private boolean isStartupClosed = false;

    @Override
    public void OnSearchOpening() {
        if (!isStartupClosed) {
            View startupView = findViewById(R.id.startup_layout);
            if (startupView != null) {
                startupView.setVisibility(View.GONE);
            }
            isStartupClosed = true;
        }

        // Each opening reloads the animal list with no filter.
        new GetAnimalListTask().execute(new String[0]);
    }

    @Override
    public void OnSearchClosed() {
        hideSearchButtonComponent();
    }

    @Override
    public void onSearchTextChanged(final String text) {
        // A search before any list has loaded filters an empty list and shows no results.
        if (mAnimals == null) {
            mAnimals = new ArrayList<AnimalModel>();
        }

        List<AnimalModel> list = new ArrayList<AnimalModel>();

        // Names are matched without regard to case only when the animal has a name, the user is
        // authenticated with display cow name on, and the input type is exactly TYPE_CLASS_TEXT.
        // Otherwise the text is matched as a substring of UserNumber: "12" matches 312 and 1205.
        if (!TextUtils.isEmpty(text)) {
            for (AnimalModel model : mAnimals) {
                LogHelper.d("TEST", "BaseAct: " + T4CBaseApplication.getInstance().getAuthenticatedUser());
                if (eu.torvaza.utils.TextUtils.isNotEmpty(model.name) && T4CBaseApplication.getInstance().getAuthenticatedUser() != null && T4CBaseApplication.getInstance().getAuthenticatedUser().getDisplayCowName()) {
                    if (getSearchComponent().getSearchEditText().getInputType() == InputType.TYPE_CLASS_TEXT) {
                        if (String.valueOf(model.name.toLowerCase()).contains(text.toLowerCase())) {
                            list.add(model);
                        }
                    } else if (String.valueOf(model.UserNumber).contains(text)) {
                        list.add(model);
                    }

                } else {
                    if (String.valueOf(model.UserNumber).contains(text)) {
                        list.add(model);
                    }
                }
            }
        } else {
            // Empty text shows the whole list, passing the mAnimals object itself.
            list = mAnimals;
        }
        getSearchComponent().setResults(list);
    }

    @Override
    public void onSearchTryAgain(String text) {
        // Clears the cached list and reloads it; the text is passed as the filter and applied
        // again once loading ends.
        Caching.clearCachedAnimalList(true);
        new GetAnimalListTask().execute(new String[]{text});
    }

    @Override
    public void onItemSelected(Object item) {
        openAnimal((AnimalModel) item);
    }

    @Override
    public void onDoneClicked(String query) {
        // The query must parse as an int, so "0042" finds 42. The first result with an equal
        // UserNumber is opened, and a non-numeric query throws and is ignored.
        try {
            int userNumberQuery = Integer.parseInt(query);
            for (Object result : getSearchComponent().getResults()) {
                AnimalModel cow = (AnimalModel) result;
                if (cow.UserNumber == userNumberQuery) {
                    openAnimal(cow);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private void openAnimal(AnimalModel animal) {
        // Marks the info card as opened from search, with -1 passed as the third argument.
        Bundle bundle = new Bundle();
        bundle.putBoolean("APP_EXTRA_SEARCH", true);
        AppUtils.openInfoCard(this, animal, -1, bundle);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Get animal async

    /**
     * The type Base async task.
     *
     * @param <T> the type parameter
     * @param <S> the type parameter
     * @param <U> the type parameter
     */
    public abstract class BaseAsyncTask<T, S, U> extends eu.torvaza.activity.BaseActivity.BaseAsyncTask<T, S, U> {
        @Override
        protected void onPostExecute(U result) {
            // Removes this task's Key from AsyncTasks, which finishPerformanceLog checks, before
            // its error handling runs.
            AsyncTasks.remove(Key);

            BaseData.CheckException(BaseActivity.this, Exception);
            // A ResponseException that carries data counts as a success: the exception is cleared
            // and onPostExecute runs again with that data, and on that second run Exception is
            // null, so it does not recurse.
            if (Exception != null && Exception instanceof ResponseException) {
                ResponseException responseException = (ResponseException) Exception;
                if (responseException.getData() != null) {
                    Exception = null;
                    if (responseException.getData() != null)
                        onPostExecute((U) responseException.getData());
                    else
                        onPostExecute(null);
                    return;
                }
            }
        }
    }

    /**
     * Loads the animal list off the UI thread and keeps any failure in Exception, because
     * doInBackground cannot touch views.
     */
    private class GetAnimalListTask extends AsyncTask<String, Void, List<AnimalModel>> {
        protected Exception Exception;
        String mFilter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        @Override
        protected List<AnimalModel> doInBackground(String... params) {
            // The first parameter becomes the filter; an empty array gives null, so no filter is
            // applied afterwards.
            mFilter = (params != null && params.length > 0) ? params[0] : null;
            try {
                // Any exception from the cache is stored and null is returned, so onPostExecute
                // decides what to show.
                return Caching.getAnimalList();
            } catch (Exception e) {
                Exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AnimalModel> result) {
            hideProgress();
            super.onPostExecute(result);

            // The error path mirrors BaseAsyncTask: data carried by a ResponseException is handled
            // as a normal result by calling this method again.
            if (Exception != null) {
                BaseData.CheckException(BaseActivity.this, Exception);
                if (Exception != null && Exception instanceof ResponseException) {
                    ResponseException responseException = (ResponseException) Exception;
                    if (responseException.getData() != null) {
                        Exception = null;
                        onPostExecute((List<AnimalModel>) responseException.getData());
                        return;
                    }
                }
            } else {
                // On success the list replaces mAnimals and a new adapter is set; the keyboard is
                // requested 100 ms later on the edit text's message queue.
                mAnimals = result;
                getSearchComponent().setAdapter(new AnimalAdapter(BaseActivity.this, mAnimals));
                getSearchComponent().getSearchEditText().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(getSearchComponent().getSearchEditText(), 0);
                    }
                }, 100);
            }

            // Runs after either a success or a failure, so text from a try-again is applied to the
            // freshly loaded list.
            if (!TextUtils.isEmpty(mFilter)) {
                onSearchTextChanged(mFilter);
            }
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// protected Classes for Animal adapter

    private class AnimalAdapter extends BaseSearchAdapter<AnimalModel> {

        public AnimalAdapter(Context context, List<AnimalModel> objects) {
            super(context, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is none to reuse; a recycled row keeps its ViewHolder
            // in the tag, which avoids a new findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_menu_search_list_cow_item, null);
                holder = new ViewHolder();
                holder.CowUserNumber = (TextView) convertView.findViewById(R.id.cow_user_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AnimalModel animal = getItem(position);
            // Each bound row sets the keyboard buttons on the search component, so the last row
            // bound decides their state. A row shows "number - name", e.g. "312 - Bella", or just
            // the number.
            if (!TextUtils.isEmpty(animal.name) && T4CBaseApplication.getInstance().getAuthenticatedUser().DisplayCowName) {
                mSearchComponent.setButtonsToKeyboard(true);
                holder.CowUserNumber.setText(String.valueOf(animal.UserNumber) + " - " + animal.name);
            } else {
                mSearchComponent.setButtonsToKeyboard(false);
                holder.CowUserNumber.setText(String.valueOf(animal.UserNumber));
            }

            return convertView;
        }

        /**
         * The type View holder.
         */
        private class ViewHolder {
            /**
             * The Cow user number.
             */
            TextView CowUserNumber;
        }

    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Connectivity Change Receiver

    /**
     * The type Connectivity change receiver.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no active network, getActiveNetworkInfo gives null, which counts as
            // disconnected.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            // When connected, the status bar is hidden before the handler is told; when
            // disconnected, the handler is told first and then the status bar is shown.
            if (isConnected) {
                if (getNavigationBar() != null)
                    getNavigationBar().hideStatusBar();

                handler.connectionStatus(true);
            } else {
                handler.connectionStatus(false);

                if (getNavigationBar() != null)
                    getNavigationBar().showStatusBar();
            }
        }
    }
}
