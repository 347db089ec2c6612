/*
 * Base screen that the app's activities extend. On create and on every resume it checks that a
 * user is logged in and that the stored server IP and license key still match the recorded ones.
 * It also follows a pending redirect held in the application extras; any failed check starts a
 * login or target screen and finishes this one. Once past these checks, it hosts fragments in one
 * container and switches them with hide and show transactions. It builds navigation bar buttons
 * and an animal search fed by a cached list loaded in the background. The animation an activity
 * was started with is stored in its intent, so finish plays the reverse transition.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import eu.torvaza.adapters.BaseSearchAdapter;
import eu.torvaza.components.navigationbar.NavigationBarComponent;
import eu.torvaza.components.picker.PickerComponent;
import eu.torvaza.components.progressdialog.ProgressDialogComponent;
import eu.torvaza.components.search.SearchButtonComponent;
import eu.torvaza.components.search.SearchComponent;
import eu.torvaza.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.data.BaseVolleyData;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.PerformanceLogData;
import nl.ralvetec.mobile.library.fragment.AppMenuFragment;
import nl.ralvetec.mobile.library.fragment.BaseFragmentV2;
import nl.ralvetec.mobile.library.fragment.BaseSavableFragmentV2;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.menu.AppMenuButtonComponent;
import nl.ralvetec.mobile.library.menu.AppMenuComponent;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

/**
 * Subclasses must call super.onCreate before looking up views, because the shared layout with the
 * navigation bar, search views and fragment container is set there. They should also stop their
 * own setup when isFinishing() is true, since onCreate may already have redirected to login.
 */
public abstract class BaseFragmentActivityV2 extends FragmentActivity {
    /**
     * Intent extra key that holds the Animations id used to open this activity; finish reads it
     * back to choose the closing transition.
     */
    private final String ENTER_ANIMATION_ID = "ENTER_ANIMATION_ID";
    /**
     * Launch extras, plus extras from later onNewIntent calls and from application extras aimed at
     * this class; after onCreate it is never null.
     */
    protected Bundle Extras = null;
    /**
     * Subclasses set this to true to stop dispatchTouchEvent from closing the keyboard when the
     * user taps outside the focused EditText.
     */
    protected boolean DontHideKeyboard = false;
    protected AppMenuButtonComponent mAppMenuButton = null;
    private NavigationBarComponent mNavigationBar = null;
    /**
     * Created on the first showProgress call and reused after that, so only one progress dialog
     * exists per activity.
     */
    private ProgressDialogComponent mProgressDialog;
    /**
     * When set, onBackPressed clicks this button instead of doing the default back action; it is
     * checked before mBackImageButton.
     */
    private Button mBackButton = null;
    private ImageButton mBackImageButton = null;
    /**
     * Created lazily by getDataQueue; finish cancels every request still queued on it.
     */
    private BaseVolleyData mBaseVolleyData;

    /**
     * Created once by addMenuButton; while it is null, closeMenu does nothing.
     */
    private SlidingMenu mMenu;

    private SearchButtonComponent mSearchButtonComponent = null;
    private SearchComponent mSearchComponent = null;
    /**
     * Full animal list from the last successful GetAnimalListTask; the search text filter always
     * narrows from this list, never from earlier results.
     */
    private List<AnimalModel> mSearchAnimals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent carries no extras, so an empty bundle takes its
        // place and later code can read and merge without null checks.
        Extras = getIntent().getExtras();
        if (Extras == null)
            Extras = new Bundle();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Window features must be requested before setContentView, which is why this runs before
        // the login check and the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);

        AppUtils.changeLanguage(this);

        T4CBaseApplication application = T4CBaseApplication.getInstance();
        // Without an authenticated user in the application, and unless the subclass implements
        // DontNeedAuthenticatedUser, the screen is replaced by the login screen.
        if (application.getAuthenticatedUser() == null
                && !(this instanceof DontNeedAuthenticatedUser)) {
            Intent loginIntent = new Intent(this, BaseLoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A user still held by T4CUserManager makes the login screen start with AUTO_LOGIN set
            // to true.
            if (T4CUserManager.getUser() != null) {
                loginIntent.putExtra("AUTO_LOGIN", true);
            }

            startActivity(loginIntent);
            finish();
        }

        // The layout is set only when no redirect finished the activity above.
        if (!isFinishing()) {
            setContentView(R.layout.base_fragment_activity);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keys in the new intent overwrite keys of the same name already in Extras; other keys are
        // kept.
        if (Extras == null)
            Extras = new Bundle();

        if (intent != null && intent.getExtras() != null) {
            Extras.putAll(intent.getExtras());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the animal search screen.
                case 8365:
                    if (!getPackageName().toLowerCase(Locale.ENGLISH).equals("nl.ralvetec.mobile.infocard")) {
                        closeMenu();

                        // The selected animal is read from the result extras under the same key
                        // the search screen uses, then opened as an info card.
                        AnimalModel animal = (AnimalModel) data.getExtras().get(
                                "SEARCH_ACTION_SELECTED_ITEM");

                        openAnimal(animal);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The menu is closed first, so pressing back with the menu open also runs the back action.
        closeMenu();
        if (mBackButton != null) {
            mBackButton.performClick();
        } else if (mBackImageButton != null) {
            mBackImageButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks run in this order: user, server IP, license key, pending redirect. Each one that
        // starts another screen finishes this one, and the isFinishing returns below stop later
        // checks from starting a second screen.
        if (!(this instanceof DontNeedAuthenticatedUser)) {
            AuthenticatedUserModel user = T4CUserManager.getUser();
            // With no stored user, the login list screen is opened instead of the single login
            // screen.
            if (user == null) {
                Intent loginIntent = new Intent(this, BaseLoginListActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(loginIntent);
                finish();
            } else if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null
                    && user.UserId.intValue() != T4CBaseApplication.getInstance().getAuthenticatedUser().UserId.intValue()) {

                // The stored user differs from the one the application is logged in as, so the
                // login screen is reopened with AUTO_LOGIN.
                Intent loginIntent = new Intent(this, BaseLoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.putExtra("AUTO_LOGIN", true);

                startActivity(loginIntent);
                finish();
            }
        }

        if (isFinishing()) {
            return;
        }

        // The first resume after the static field is empty only records the configured IP. On a
        // later resume, if the setting changed from A to B, the application extras are deleted, B
        // is recorded and the login list opens.
        String ip = T4CSettingsManager.getIp();
        if (TextUtils.isEmpty(Urls.CURRENT_SERVER_IP_ADDRESS)) {
            Urls.CURRENT_SERVER_IP_ADDRESS = ip;
        } else if (!Urls.CURRENT_SERVER_IP_ADDRESS.equals(ip)) {
            /* Server changed, delete applicationextras! */
            AppUtils.deleteApplicationExtras();

            Urls.CURRENT_SERVER_IP_ADDRESS = T4CSettingsManager.getIp();
            Intent intent = new Intent(this, BaseLoginListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        if (isFinishing()) {
            return;
        }

        // Same pattern as the server IP: record on first use, and on a change delete application
        // extras, record the new key and return to the login list.
        String licenseKey = T4CSettingsManager.getLicenseKey();
        if (TextUtils.isEmpty(Urls.CURRENT_LICENSE_KEY)) {
            Urls.CURRENT_LICENSE_KEY = licenseKey;
        } else if (!Urls.CURRENT_LICENSE_KEY.equals(licenseKey)) {
            /* License key changed, delete applicationextras! */
            AppUtils.deleteApplicationExtras();

            Urls.CURRENT_LICENSE_KEY = T4CSettingsManager.getLicenseKey();
            Intent intent = new Intent(this, BaseLoginListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        if (isFinishing()) {
            return;
        }

        /* Check if we should navigate to the correct activity. */
        Bundle appExtras = AppUtils.getApplicationExtras();
        // The class name is removed from the bundle before it is forwarded, so the target does not
        // see it in its extras. The comparison with this activity's fully qualified name ignores
        // case.
        if (appExtras != null && appExtras.containsKey("AppExtra_ClassName")) {
            Intent intent = null;
            String className = appExtras.getString("AppExtra_ClassName");
            appExtras.remove("AppExtra_ClassName");

            if (!this.getClass().getName().equalsIgnoreCase(className)) {
                try {
                    // An unknown class name falls back to the application's home activity, still
                    // carrying the remaining extras.
                    intent = new Intent(this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    intent = new Intent(this, T4CBaseApplication.getInstance().getHomeActivityClass());
                }

                intent.putExtras(appExtras);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            } else {
                // The redirect targets this very activity, so the extras are merged here instead
                // of restarting it.
                Extras.putAll(appExtras);
            }
        }

        if (isFinishing()) {
            return;
        }

        // Reached only when no check above redirected, so a caching session starts only for a
        // screen that stays open.
        Caching.startSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground closes any progress dialog and, if a view has focus, the soft
        // keyboard.
        hideProgress();

        if (getWindow() != null && getWindow().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        // Queued network requests are cancelled before the activity closes, so their results are
        // not delivered to a finished screen.
        if (mBaseVolleyData != null) {
            mBaseVolleyData.cancelAll();
        }

        String currentScreen = getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
        String homeScreen = T4CBaseApplication.getInstance().getHomeActivityClass().getSimpleName()
                .toLowerCase(Locale.ENGLISH);

        // The reverse of the stored enter animation is chosen. When no id was stored, the default
        // 0 gives NONE. For example, a screen opened with SLIDE_FROM_RIGHT (id 2) closes with
        // SLIDE_FROM_LEFT, entering slide_left_in and exiting slide_right_out.
        final Animations animation = Animations.getReverseAnimation(Extras.getInt(ENTER_ANIMATION_ID, 0));

        super.finish();

        // overridePendingTransition is called straight after super.finish so that it applies to
        // this closing transition.
        overridePendingTransition(animation.getEnterAnimationId(), animation.getExitAnimationId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // An activity started with DESTROY_ON_CLOSE set to true ends the whole process when it is
        // destroyed.
        if (Extras.getBoolean("DESTROY_ON_CLOSE", false)) {
            System.runFinalizersOnExit(true);

            System.exit(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched to the views first, and its result is returned unchanged; the
        // keyboard check below only adds a side effect.
        boolean ret = super.dispatchTouchEvent(ev);

        if (!DontHideKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // The raw screen coordinates are converted into the focused view's parent coordinates.
            // For example, a view with left 20 that sits at screen x 50, touched at raw x 40,
            // gives x = 40 + 20 - 50 = 10. That is less than 20, so the tap counts as outside the
            // view.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // A touch-down outside the focused EditText's bounds hides the keyboard; a touch
            // inside leaves it open.
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && (x < w.getLeft() || x > w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * The existing dialog is reused and its text replaced, with null from the no-argument
     * overload. Any exception while creating or showing it is swallowed, so callers never see a
     * failure.
     */
    public void showProgress(String text) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialogComponent(this);
            }

            mProgressDialog.setText(text);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call when no dialog was ever created; exceptions while dismissing are swallowed as
     * in showProgress.
     */
    public void hideProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The lookup is cached after the first success. The background is set only then. A null result
     * is not cached, so the next call looks the view up again.
     */
    public NavigationBarComponent getNavigationBar() {
        if (mNavigationBar == null) {
            mNavigationBar = (NavigationBarComponent) findViewById(R.id.navigation_bar_component);

            if (mNavigationBar != null) {
                mNavigationBar.setBackgroundResource(R.drawable.navigation_bar_background);
            }
        }

        return mNavigationBar;
    }

    /**
     * Switches the sliding menu back to the content view only when the menu exists and is open.
     */
    public void closeMenu() {
        if (mMenu != null && mMenu.isMenuShowing()) {
            mMenu.showContent();
        }
    }

    /**
     * Runs its setup once. It attaches the sliding menu to the activity, loads AppMenuFragment
     * into the menu frame and adds a left navigation button that toggles the menu with animation.
     */
    protected void addMenuButton() {
        if (mMenu == null) {
            mMenu = new SlidingMenu(this);
            mMenu.setBackgroundResource(R.drawable.menu_item_background);
            mMenu.setTouchModeAbove(2);
            mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
            mMenu.setBehindScrollScale(0.0f);
            mMenu.setShadowDrawable(R.drawable.shadow);
            mMenu.setShadowWidthRes(R.dimen.shadow_width);
            mMenu.setFadeDegree(0.35f);
            mMenu.attachToActivity(this, 0);
            mMenu.setMenu(R.layout.menu_frame);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, new AppMenuFragment()).commit();

            ImageButton menuButton = getNavigationBar().addImageButtonToLeft();
            menuButton.setBackgroundResource(R.drawable.navigation_bar_menu_button_selector);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.toggle(true);
                }
            });
        }
    }

    /**
     * Returns the button at once, but it is placed and set up only after the menu items load on a
     * worker thread. The setup then runs on the UI thread. pageView's parent must be a
     * RelativeLayout, or the UI-thread step throws. Later calls return the same button without
     * building anything.
     */
    public AppMenuButtonComponent addMenuButtonToNavigationBar(final View pageView) {
        if (mAppMenuButton == null) {
            final AppMenuButtonComponent button = new AppMenuButtonComponent(
                    BaseFragmentActivityV2.this);
            mAppMenuButton = button;
            new Thread(new Runnable() {
                public void run() {
                    // Menu items are read off the UI thread; a null result leaves the menu
                    // component empty.
                    final List appMenuItems = Caching.getAppMenuItems();

                    BaseFragmentActivityV2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View parent = (View) pageView.getParent();

                            if (!(pageView.getParent() instanceof RelativeLayout)) {
                                throw new UnsupportedOperationException(
                                        "Parent view of activity must be RelativeLayout.");
                            }

                            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            button.setBackgroundResource(R.drawable.navigation_bar_menu_button_selector);
                            getNavigationBar().addButtonToLeft(button);

                            // The container is inserted at child index 0 of the page's
                            // RelativeLayout, so it is drawn behind the page view, which the
                            // button's initialize call then receives.
                            LinearLayout slideMenuComponentContainer = new LinearLayout(
                                    BaseFragmentActivityV2.this);
                            slideMenuComponentContainer
                                    .setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT));
                            slideMenuComponentContainer.setOrientation(LinearLayout.HORIZONTAL);
                            slideMenuComponentContainer.setId(R.id.slide_menu_component_container);

                            ((RelativeLayout) parent).addView(slideMenuComponentContainer, 0);

                            AppMenuComponent slideMenuComponent = new AppMenuComponent(
                                    BaseFragmentActivityV2.this);
                            LinearLayout.LayoutParams slideMenuComponentParams = new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.MATCH_PARENT);
                            // Width 0 with weight 1 makes the menu component take the container's
                            // full width.
                            slideMenuComponentParams.weight = 1;
                            slideMenuComponent.setLayoutParams(slideMenuComponentParams);

                            slideMenuComponent.setId(R.id.slide_menu_component);

                            slideMenuComponentContainer.addView(slideMenuComponent, 0);

                            if (appMenuItems != null) {
                                slideMenuComponent.addMenuItems(appMenuItems);
                            }

                            // The 55 dp value is converted to pixels for this device before it is
                            // passed to the button.
                            button.initialize(pageView, slideMenuComponentContainer,
                                    (int) DisplayUtils.dipToPx(BaseFragmentActivityV2.this, 55),
                                    slideMenuComponent, null);
                        }
                    });
                }
            }).start();
        }

        return mAppMenuButton;
    }

    /**
     * The fragment is looked up by tag when the button is clicked, not when it is added, so the
     * fragment may be added after this call.
     */
    protected void addSaveButton(final String savableFragmentTag) {
        addRightButtonToNavigationBar(R.string.Common_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseSavableFragment(savableFragmentTag).save();
            }
        });
    }

    /**
     * Same as the tag overload, but the fragment is found by its container or view id at click
     * time.
     */
    protected void addSaveButton(final int savableFragmentId) {
        addRightButtonToNavigationBar(R.string.Common_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseSavableFragment(savableFragmentId).save();
            }
        });
    }

    /**
     * The click goes through onCancel, so subclasses can override the cancel behaviour without
     * rebuilding the button.
     */
    protected void addCancelButton() {
        addLeftButtonToNavigationBar(R.string.Common_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
    }

    /**
     * By default, cancelling closes the screen with the reverse animation that finish applies.
     */
    protected void onCancel() {
        finish();
    }

    // Button locations: 0 is left, 2 is right.
    protected Button addLeftButtonToNavigationBar(int resId) {
        return addButtonToNavigationBar(resId, 0);
    }

    protected ImageButton addLeftImageButtonToNavigationBar(int resId) {
        return addImageButtonToNavigationBar(resId, 0);
    }

    protected Button addRightButtonToNavigationBar(int resId) {
        return addButtonToNavigationBar(resId, 2);
    }

    protected Button addRightButtonToNavigationBar(String text) {
        return addButtonToNavigationBar(text, 2);
    }

    protected ImageButton addRightImageButtonToNavigationBar(int resId) {
        return addImageButtonToNavigationBar(resId, 2);
    }

    /**
     * A resource id of 0 tells the private overload to use the text instead.
     */
    protected Button addBackButtonToNavigationBar(String text) {
        return addBackButtonToNavigationBar(0, text);
    }

    protected Button addBackButtonToNavigationBar(int resId) {
        return addBackButtonToNavigationBar(resId, null);
    }

    protected ImageButton addBackImageButtonToNavigationBar(int resId) {
        // Stored so that onBackPressed clicks this button.
        mBackImageButton = addImageButtonToNavigationBar(resId, 0);

        return mBackImageButton;
    }

    /**
     * A positive resource id takes precedence over text. The back background is applied, the left
     * padding is grown by 5 dp and the right padding is set to 10 dp.
     */
    private Button addBackButtonToNavigationBar(int resId, String text) {
        if (resId > 0) {
            mBackButton = addButtonToNavigationBar(resId, 0);
        } else if (!TextUtils.isEmpty(text)) {
            mBackButton = addButtonToNavigationBar(text, 0);
        }

        mBackButton.setBackgroundResource(R.drawable.navigation_bar_back_button_selector);
        mBackButton.setPadding(
                mBackButton.getPaddingLeft() + (int) DisplayUtils.dipToPx(this, 5),
                mBackButton.getPaddingTop(),
                (int) DisplayUtils.dipToPx(this, 10), mBackButton.getPaddingBottom());

        return mBackButton;
    }

    /**
     * Resolves the string resource, then uses the text overload, so resource labels are truncated
     * in the same way.
     */
    private Button addButtonToNavigationBar(int resId, int buttonLocation) {
        return addButtonToNavigationBar(getResources().getString(resId), buttonLocation);
    }

    /**
     * Labels longer than 10 characters are cut to their first 10 plus three dots. For example,
     * "Configuration" (13 characters) becomes "Configurat...". Both side paddings are set to 10
     * dp, and the text is bold with the navigation bar colour list.
     */
    private Button addButtonToNavigationBar(String text, int buttonLocation) {
        Button button = null;

        if (buttonLocation == 0) {
            button = getNavigationBar().addTextButtonToLeft();
        } else if (buttonLocation == 2) {
            button = getNavigationBar().addTextButtonToRight();
        }

        button.setBackgroundResource(R.drawable.navigation_bar_button_selector);
        button.setPadding((int) DisplayUtils.dipToPx(this, 10), button.getPaddingTop(),
                (int) DisplayUtils.dipToPx(this, 10), button.getPaddingBottom());

        if (text.length() > 10) {
            text = String.format("%s...", text.substring(0, 10));
        }

        button.setText(text);
        button.setTextColor(getResources().getColorStateList(
                R.color.navigation_bar_button_text_color));
        button.setTypeface(null, Typeface.BOLD);

        return button;
    }

    /**
     * The given drawable becomes the button's background, so the image comes from the background
     * and not from an image source.
     */
    private ImageButton addImageButtonToNavigationBar(int resId, int buttonLocation) {
        ImageButton imageButton = null;

        if (buttonLocation == 0) {
            imageButton = getNavigationBar().addImageButtonToLeft();
        } else if (buttonLocation == 2) {
            imageButton = getNavigationBar().addImageButtonToRight();
        }

        imageButton.setBackgroundResource(resId);

        return imageButton;
    }

    /**
     * Needs the layout to contain both the search button component and the search component. The
     * one-time layout listener makes the button component taller by the navigation bar's measured
     * height, then removes itself, so the height is added only once.
     */
    protected void setupSearch() {
        getSearchButtonComponent().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        getSearchButtonComponent().getLayoutParams().height = getSearchButtonComponent()
                                .getMeasuredHeight() + getNavigationBar().getMeasuredHeight();
                        getSearchButtonComponent().requestLayout();

                        getSearchButtonComponent().getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        // Opening the search starts a fresh load of the animal list, with no filter passed.
        getSearchButtonComponent().setOnSearchOpeningListener(
                new SearchButtonComponent.OnSearchOpeningListener() {
                    @Override
                    public void OnSearchOpening() {
                        new GetAnimalListTask().execute();
                    }
                });
        getSearchButtonComponent().setOnSearchClosedListener(
                new SearchButtonComponent.OnSearchClosedListener() {
                    @Override
                    public void OnSearchClosed() {
                        hideSearchButtonComponent();
                    }
                });
        // Matching is a substring test on the decimal UserNumber. For example, "12" matches 112
        // and 1205 but not 21. Empty text shows the full list itself, not a copy. A list that was
        // never loaded is treated as empty.
        getSearchComponent().setOnSearchTextChangedListener(
                new SearchComponent.OnSearchTextChangedListener() {
                    @Override
                    public void onSearchTextChanged(String text) {
                        if (mSearchAnimals == null) {
                            mSearchAnimals = new ArrayList<AnimalModel>();
                        }

                        List<AnimalModel> results = new ArrayList<AnimalModel>();

                        if (!TextUtils.isEmpty(text)) {
                            for (AnimalModel animal : mSearchAnimals) {
                                if (String.valueOf(animal.UserNumber).contains(text)) {
                                    results.add(animal);
                                }
                            }
                        } else {
                            results = mSearchAnimals;
                        }

                        getSearchComponent().setResults(results);
                    }
                });
        // The cached animal list is cleared before reloading. The current filter is passed along
        // so the task puts it back into the search box.
        getSearchComponent().setOnSearchTryAgainListener(
                new SearchComponent.OnSearchTryAgainListener() {
                    @Override
                    public void onSearchTryAgain(String filter) {
                        Caching.clearCachedAnimalList(true);
                        new GetAnimalListTask().execute(filter);
                    }
                });
        getSearchComponent().setOnItemSelectedListener(new SearchComponent.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Object item) {
                AnimalModel animal = (AnimalModel) item;
                openAnimal(animal);
            }
        });
        // The text must parse as an integer; non-numeric text throws, the exception is swallowed
        // and nothing opens. "0123" parses to 123. The first result with exactly that UserNumber
        // is opened.
        getSearchComponent().setOnDoneClickedListener(new SearchComponent.OnDoneClickedListener() {
            @Override
            public void onDoneClicked(String text) {
                try {
                    int userNumber = Integer.parseInt(text);

                    for (Object result : getSearchComponent().getResults()) {
                        AnimalModel animal = (AnimalModel) result;
                        if (animal.UserNumber == userNumber) {
                            openAnimal(animal);
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Cached after the first successful lookup; it returns null while the layout has no such view.
     */
    public SearchButtonComponent getSearchButtonComponent() {
        if (mSearchButtonComponent == null) {
            View view = findViewById(R.id.search_button_component);

            if (view != null) {
                mSearchButtonComponent = (SearchButtonComponent) view;
            }
        }

        return mSearchButtonComponent;
    }

    public void hideSearchButtonComponent() {
        if (getSearchButtonComponent() != null) {
            getSearchButtonComponent().setVisibility(View.GONE);
        }
    }

    /**
     * The hint is set only on the first successful lookup, together with caching the view.
     */
    public SearchComponent getSearchComponent() {
        if (mSearchComponent == null) {
            View view = findViewById(R.id.search_component);

            if (view != null) {
                mSearchComponent = (SearchComponent) view;
                EditText editText = (EditText) mSearchComponent
                        .findViewById(R.id.search_box_edit_view);
                editText.setHint(R.string.Common_AppMenuController_SearchPlaceholde);
            }
        }

        return mSearchComponent;
    }

    /**
     * Opens the animal's info card with APP_EXTRA_SEARCH set to true and -1 passed as the third
     * argument.
     */
    private void openAnimal(AnimalModel animal) {
        Bundle extras = new Bundle();
        extras.putBoolean("APP_EXTRA_SEARCH", true);
        AppUtils.openInfoCard(this, animal, -1, extras);
    }

    /**
     * The progress dialog is shown on the UI thread, and the list is read from Caching in the
     * background. On success the list is stored and bound to the search component. On failure the
     * exception is kept in a field and passed to BaseData.CheckException.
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
            // The filter is optional: execute() with no arguments leaves it null.
            mFilter = params != null && params.length > 0 ? params[0] : null;

            try {
                return Caching.getAnimalList();
            } catch (Exception e) {
                Exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<AnimalModel> result) {
            hideProgress();

            super.onPostExecute(result);

            if (Exception != null) {
                BaseData.CheckException(BaseFragmentActivityV2.this, Exception);
            } else {
                mSearchAnimals = result;

                getSearchComponent().setAdapter(
                        new AnimalAdapter(BaseFragmentActivityV2.this, mSearchAnimals));
                // The keyboard for the search box is requested 100 ms after the adapter is set,
                // not immediately.
                getSearchComponent().getSearchEditText().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(getSearchComponent().getSearchEditText(), 0);
                    }
                }, 100);

                // A non-empty filter is written back into the search box with a trailing space
                // added.
                if (!TextUtils.isEmpty(mFilter)) {
                    getSearchComponent().getSearchEditText().setText(mFilter + " ");
                }
            }
        }
    }

    /**
     * Reuses row views through a holder stored in each view's tag; each row shows only the
     * animal's UserNumber.
     */
    private class AnimalAdapter extends BaseSearchAdapter<AnimalModel> {
        public AnimalAdapter(Context context, List<AnimalModel> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise the holder from
            // the recycled view's tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_menu_search_list_cow_item, null);
                holder = new ViewHolder();

                holder.CowUserNumber = (TextView) convertView.findViewById(R.id.cow_user_number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AnimalModel animal = getItem(position);

            holder.CowUserNumber.setText(String.valueOf(animal.UserNumber));

            return convertView;
        }

        private class ViewHolder {
            TextView CowUserNumber;
        }
    }

    protected Fragment getFragment(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);
    }

    protected Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The cast throws ClassCastException if the fragment under this tag is not a BaseFragmentV2; a
     * missing tag returns null.
     */
    protected BaseFragmentV2 getBaseFragment(String tag) {
        return (BaseFragmentV2) getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected BaseSavableFragmentV2 getBaseSavableFragment(String tag) {
        return (BaseSavableFragmentV2) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Same lookup as the tag overload, but by container or view id.
     */
    protected BaseSavableFragmentV2 getBaseSavableFragment(int id) {
        return (BaseSavableFragmentV2) getSupportFragmentManager().findFragmentById(id);
    }


    protected void addFragment(Fragment fragment) {
        addFragment(fragment, null, Animations.NONE);
    }

    protected void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, Animations.NONE);
    }

    protected void addFragment(Fragment fragment, Animations animation) {
        addFragment(fragment, null, animation);
    }

    /**
     * An empty tag defaults to the fragment's simple class name. If a fragment with that tag
     * already exists, it is only shown and the new instance is not added. For example, adding two
     * new instances of one class without a tag shows the first and drops the second.
     */
    protected void addFragment(Fragment fragment, String tag, Animations animation) {
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getSimpleName();
        }

        if (!showFragment(tag)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Custom animations are set only for values other than NONE.
            if (animation != Animations.NONE) {
                transaction.setCustomAnimations(animation.getEnterAnimationId(),
                        animation.getExitAnimationId());
            }

            hideFragments(transaction);
            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.commit();
            // Pending transactions run at once, so the fragment can be found by its tag right
            // after this call returns.
            fragmentManager.executePendingTransactions();
        }
    }

    protected void removeFragment(String tag) {
        Fragment fragment = getFragment(tag);

        if (fragment != null) {
            removeFragment(fragment);
        }
    }

    /**
     * The removal is committed without executing pending transactions, so it takes effect
     * asynchronously.
     */
    protected void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    protected boolean showFragment(String tag) {
        Fragment fragment = getFragment(tag);

        if (fragment != null) {
            return showFragment(fragment);
        }

        return false;
    }

    /**
     * Hides every other fragment except the menu fragment, then shows this one in the same
     * transaction; it always returns true.
     */
    protected boolean showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        transaction.show(fragment);
        transaction.commit();

        return true;
    }

    protected void hideFragment(String tag) {
        Fragment fragment = getFragment(tag);

        if (fragment != null) {
            hideFragment(fragment);
        }
    }

    protected void hideFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * AppMenuFragment is skipped so the sliding menu keeps its content while screens switch.
     */
    private void hideFragments(FragmentTransaction transaction) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (!(fragment instanceof AppMenuFragment)) {
                    transaction.hide(fragment);
                }
            }
        }
    }

    /**
     * By default the picker fills main_container and is added as its last child, so it is drawn on
     * top.
     */
    protected PickerComponent addPicker() {
        return addPicker(R.id.main_container);
    }

    /**
     * The parent id must refer to a ViewGroup in the current layout; the picker takes the parent's
     * full size through RelativeLayout parameters.
     */
    protected PickerComponent addPicker(int parentId) {
        PickerComponent picker = new PickerComponent(this);
        picker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup) findViewById(parentId);
        parent.addView(picker);
        return picker;
    }

    /**
     * Created lazily and then reused; finish cancels its requests.
     */
    protected BaseVolleyData getDataQueue() {
        if (mBaseVolleyData == null) {
            mBaseVolleyData = new BaseVolleyData(this);
        }

        return mBaseVolleyData;
    }

    /**
     * Request code -1 means no result is expected, so startActivity is used; the default animation
     * is SLIDE_FROM_RIGHT.
     */
    protected void startAnimatedActivity(Intent intent) {
        startAnimatedActivityForResult(intent, -1, Animations.SLIDE_FROM_RIGHT);
    }

    protected void startAnimatedActivity(Intent intent, Animations animationType) {
        startAnimatedActivityForResult(intent, -1, animationType);
    }

    public void startAnimatedActivityForResult(Intent intent, int requestCode) {
        startAnimatedActivityForResult(intent, requestCode, Animations.SLIDE_FROM_RIGHT);
    }

    /**
     * The animation id is put in the intent so that the started activity, if it extends this
     * class, plays the reverse animation in finish.
     */
    protected void startAnimatedActivityForResult(Intent intent, int requestCode,
                                                  Animations animationType) {
        intent.putExtra(ENTER_ANIMATION_ID, animationType.getId());

        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

        overridePendingTransition(animationType.getEnterAnimationId(),
                animationType.getExitAnimationId());
    }

    /**
     * start and end calls are matched by the same tag.
     */
    protected void startPerformanceLog(String tag) {
        PerformanceLogData.start(tag);
    }

    protected void finishPerformanceLog(String tag) {
        PerformanceLogData.end(tag);
    }

    /**
     * Each value pairs an id, stored in intents, with enter and exit animation resources; fromId
     * and getReverseAnimation return null for ids outside 0 to 6.
     */
    public enum Animations {
        NONE(0, R.anim.slide_none, R.anim.slide_none),
        SLIDE_FROM_LEFT(1, R.anim.slide_left_in, R.anim.slide_right_out),
        SLIDE_FROM_RIGHT(2, R.anim.slide_right_in, R.anim.slide_left_out),
        SLIDE_FROM_TOP(3, R.anim.slide_top_in, R.anim.slide_bottom_out),
        SLIDE_FROM_BOTTOM(4, R.anim.slide_bottom_in, R.anim.slide_top_out),
        SLIDE_FROM_BOTTOM_IOS_STYLE(5, R.anim.slide_bottom_in, R.anim.slide_none),
        SLIDE_TO_BOTTOM_IOS_STYLE(6, R.anim.slide_none, R.anim.slide_bottom_out);

        int mId;
        int mEnterAnimationId;
        int mExitAnimationId;

        Animations(int id, int enterAnimationId, int exitAnimationId) {
            mId = id;
            mEnterAnimationId = enterAnimationId;
            mExitAnimationId = exitAnimationId;
        }

        public static Animations fromId(int id) {
            switch (id) {
                case 0:
                    return NONE;
                case 1:
                    return SLIDE_FROM_LEFT;
                case 2:
                    return SLIDE_FROM_RIGHT;
                case 3:
                    return SLIDE_FROM_TOP;
                case 4:
                    return SLIDE_FROM_BOTTOM;
                case 5:
                    return SLIDE_FROM_BOTTOM_IOS_STYLE;
                case 6:
                    return SLIDE_TO_BOTTOM_IOS_STYLE;
                default:
                    return null;
            }
        }

        /**
         * Each direction maps to its opposite: left and right swap, top and bottom swap, and 5 and
         * 6 swap. For example, id 5 (bottom-in, none-out) reverses to SLIDE_TO_BOTTOM_IOS_STYLE,
         * which plays slide_none on enter and slide_bottom_out on exit.
         */
        public static Animations getReverseAnimation(int id) {
            switch (id) {
                case 0:
                    return NONE;
                case 1:
                    return SLIDE_FROM_RIGHT;
                case 2:
                    return SLIDE_FROM_LEFT;
                case 3:
                    return SLIDE_FROM_BOTTOM;
                case 4:
                    return SLIDE_FROM_TOP;
                case 5:
                    return SLIDE_TO_BOTTOM_IOS_STYLE;
                case 6:
                    return SLIDE_FROM_BOTTOM_IOS_STYLE;
                default:
                    return null;
            }
        }

        public int getId() {
            return mId;
        }

        public int getEnterAnimationId() {
            return mEnterAnimationId;
        }

        public int getExitAnimationId() {
            return mExitAnimationId;
        }
    }
}
