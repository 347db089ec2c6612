package nl.ralvetec.mobile.library.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import nl.ralvetec.mobile.astronaut.FailedCowsActivity;
import nl.ralvetec.mobile.astronaut.FarmTestCase;
import nl.ralvetec.mobile.astronaut.MainActivity;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.BaseRoleListActivity;
import nl.ralvetec.mobile.library.activity.HelpActivity;
import nl.ralvetec.mobile.library.activity.HelpFullScreenActivity;
import nl.ralvetec.mobile.library.activity.LelyAppStoreActivity;
import nl.ralvetec.mobile.library.activity.PerformanceLogActivity;
import nl.ralvetec.mobile.library.activity.WebActivity;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.PerformanceLogData;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The app menu on the home screen and the screens it opens (help, animal search, web page, app store, log), and the role list. */
@Config(qualifiers = "w400dp-h1600dp")
public class AppMenuJobsTest extends FarmTestCase {

    private ActivityController<MainActivity> mHomeController;
    private MainActivity mHome;
    private AppMenuComponent mMenu;

    /** Logs in, opens the home screen and its app menu. */
    private void openMenu(String user, String password) throws Exception {
        // A fresh login makes the home screen fetch the menu again, so each test starts from the
        // server's menu for this user.
        Caching.clear(); // as the login screen does: no menu of the user before
        login(user, password);
        mHomeController = Robolectric.buildActivity(MainActivity.class).setup();
        mHome = mHomeController.get();
        // The menu component is looked up only once it exists; reading it earlier would leave
        // mMenu null for the whole test.
        idleUntil(() -> mHome.findViewById(R.id.slide_menu_component) != null);
        mMenu = mHome.findViewById(R.id.slide_menu_component);
        // Logout is the last row in the expected menu, so waiting for it waits until all rows are
        // filled.
        idleUntil(() -> row("Logout") != null);
    }

    /** The menu row showing the text. */
    private View row(String text) {
        // Only direct children of the menu are searched, and the first match wins. "Help" and
        // "Astronaut" occur twice, so row("Help") gives the upper one.
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            if (texts(mMenu.getChildAt(i)).contains(text)) {
                return mMenu.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the TextView's own visibility is checked. A text inside a hidden group still
        // counts, and empty texts never do.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, so the list follows the on-screen order of the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checking the target first makes a wrong menu action fail here, instead of building and
        // testing some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void menuShowsTheServersItemsWithTheUserAndIcons() throws Exception {
        openMenu("jan", "melk123");

        // The whole list is compared, so order, duplicates and the user's name in the first row
        // all matter.
        assertEquals(List.of("Jan Boer", "Astronaut", "Robots", "Help", "Lely applications", "Astronaut", "InfoCard", "Herd manager",
                "System", "Help", "Lely website", "App store", "Logout"), texts(mMenu));
        // Icons arrive from the server after the rows are drawn, so the test waits for the
        // drawable.
        idleUntil(() -> ((ImageView) row("Jan Boer").findViewById(R.id.app_menu_icon)).getDrawable() != null);
        assertTrue(mServer.getReceived().toString().contains("GET /common.service/icons/mdpi/infocard.png"));
    }

    @Test
    public void profileAndAppStoreWorkFromTheHomeScreen() throws Exception {
        openMenu("jan", "melk123");

        row("Jan Boer").performClick();
        ShadowActivity.IntentForResult search = shadowOf(mHome).getNextStartedActivityForResult();
        assertEquals(AppMenuSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(8365, search.requestCode);

        row("App store").performClick();
        LelyAppStoreActivity store = start(LelyAppStoreActivity.class, shadowOf(mHome).getNextStartedActivity());
        assertTrue(texts(store.getWindow().getDecorView()).contains("App store"));
        assertNotNull(shadowOf((WebView) store.findViewById(R.id.mainWebView)).getLastLoadedUrl());
    }

    @Test
    public void lelyAppsNeedAnAuthorisedRoleAndOfferTheInstallWhenMissing() throws Exception {
        openMenu("piet", "koe456");
        row("Herd manager").performClick();
        // piet's role is not authorised for Herd manager, so a dialog is shown and nothing is
        // started.
        assertEquals(mHome.getString(R.string.Library_Alert_NoAuth_Message), message(latestAlertDialog()));

        // Dismissed, so the next dialog found is the one for InfoCard.
        latestAlertDialog().dismiss();
        row("InfoCard").performClick();
        AlertDialog install = latestAlertDialog();
        assertTrue(message(install).contains("InfoCard"));
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's action runs through the main looper; without idling, no activity has been
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=nl.ralvetec.mobile.infocard", shadowOf(mHome).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsTheStepsAndAPictureFullScreen() throws Exception {
        openMenu("jan", "melk123");

        row("Help").performClick();
        HelpActivity help = start(HelpActivity.class, shadowOf(mHome).getNextStartedActivity());
        ViewPager pager = help.findViewById(R.id.help_pager);
        // The adapter is set only after the help content has been loaded.
        idleUntil(() -> pager.getAdapter() != null);
        assertTrue(texts(help.getWindow().getDecorView()).containsAll(List.of("Astronaut help", "Device list", "Tap a robot to open its figures.")));
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(help.findViewById(R.id.help_pager_indicator));

        ImageView picture = pager.getChildAt(0).findViewById(R.id.image1);
        // The picture loads asynchronously, so the test waits for a BitmapDrawable before tapping
        // it.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        picture.performClick();
        HelpFullScreenActivity full = start(HelpFullScreenActivity.class, shadowOf(help).getNextStartedActivity());
        ImageView fullPicture = full.findViewById(R.id.FullScreenImageVideoActivityImageView);
        idleUntil(() -> fullPicture.getDrawable() instanceof BitmapDrawable);
        // The full-screen picture is fetched from the "full" path, not reused from the page.
        assertTrue(mServer.getReceived().toString().contains("GET /common.service/file.svc/full/help1.png"));
        fullPicture.performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void helpShowsTheServersErrorWhenItHasNoHelp() throws Exception {
        openMenu("jan", "melk123");
        // The failure has to be queued before HelpActivity starts, because the help request is
        // made when it opens.
        mServer.failNext("/sop.service/sop.svc/sop/help", 1200, "help", "There is no help for this app");

        row("Help").performClick();
        start(HelpActivity.class, shadowOf(mHome).getNextStartedActivity());
        assertEquals("There is no help for this app", message(latestAlertDialog()));
    }

    @Test
    public void menuMadeFromTheSectionsKeepsLaunchArgsAndAFailedForcedLoadGivesNoMenu() throws Exception {
        Caching.clear();
        login("jan", "melk123");
        // Builds the menu directly and stores it in the cache, without opening any screen.
        List<AppMenuItemModel> items = Caching.setAppMenuItems(new AppMenuData().get());
        assertEquals("http://127.0.0.1/lely/", items.stream().filter(item -> "Lely website".equals(item.Name)).findFirst().get().LaunchArgs);

        // Clearing the cache makes the forced load below go to the server.
        Caching.clear();
        mServer.failNext("/common.service/appmenu.svc/list/", 1200, "menu", "The menu is not available");
        // A failed forced load gives null rather than an empty or older menu.
        assertNull(Caching.getAppMenuItems(true));
    }

    @Test
    public void helpRecreatedOnItsSecondPageShowsEachStepOnItsOwnPage() throws Exception {
        login("jan", "melk123");
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        ViewPager pager = help.get().findViewById(R.id.help_pager);
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);

        help.recreate(); // e.g. the device is turned
        ViewPager turned = help.get().findViewById(R.id.help_pager);
        idleUntil(() -> turned.getAdapter() != null);
        // Idling lets the pager restore its saved page after recreation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, turned.getCurrentItem());
        // The second page's texts must be there, plus those of the neighbouring pages the pager
        // keeps.
        assertTrue(texts(turned).containsAll(List.of("Device list", "Tap a robot to open its figures.", "Wear parts")));
    }

    @Test
    public void searchReturnsTheChosenAnimalWhichGoesToInfoCard() throws Exception {
        openMenu("jan", "melk123");

        // The first row is the user's own row, which opens the animal search.
        mMenu.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(mHome).getNextStartedActivityForResult();
        AppMenuSearchActivity search = start(AppMenuSearchActivity.class, started.intent);
        ListView results = search.getSearchComponent().getResultsListView();
        // All three animals are listed before any text is typed.
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3);
        EditText text = search.getSearchComponent().getSearchEditText();
        // A text that matches nothing shows the empty view with the no-results text.
        text.setText("zzz");
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = search.findViewById(android.R.id.empty);
        assertTrue(empty.isShown());
        assertEquals(search.getString(R.string.search_no_results), empty.getText().toString());
        text.setText("cla");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);

        Intent result = shadowOf(search).getResultIntent();
        // The chosen animal comes back whole, as a Serializable extra.
        assertEquals(1235, ((AnimalModel) result.getSerializableExtra("SEARCH_ACTION_SELECTED_ITEM")).UserNumber);
        // Handing the result back to the home screen leads to InfoCard, which is offered for
        // install here.
        shadowOf(mHome).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(message(latestAlertDialog()).contains("InfoCard"));

        // a cow number and the keyboard's action key of the field
        AppMenuSearchActivity byNumber = start(AppMenuSearchActivity.class, started.intent);
        idleUntil(() -> byNumber.getSearchComponent().getResultsListView().getAdapter() != null);
        EditText number = byNumber.getSearchComponent().getSearchEditText();
        number.setText("1235");
        number.requestFocus();
        // The mask keeps only the field's own action id, so this acts like the keyboard's action
        // key. An exact cow number then returns that animal without a tap.
        number.onEditorAction(number.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(1235, ((AnimalModel) shadowOf(byNumber).getResultIntent().getSerializableExtra("SEARCH_ACTION_SELECTED_ITEM")).UserNumber);
    }

    @Test
    public void animalSearchLeavesNoThreadRunning() throws Exception {
        login("jan", "melk123");
        // Snapshot the threads first, so that only threads started by the search are checked
        // afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

        AppMenuSearchActivity search = start(AppMenuSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppMenuSearchActivity.class));
        ListView results = search.getSearchComponent().getResultsListView();
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3);
        // Threads from the default executor factory are named "pool-"; none started by the search
        // may outlive its load.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    @Test
    public void webPageShowsTheItemsAddress() throws Exception {
        openMenu("jan", "melk123");

        row("Lely website").performClick();
        WebActivity web = start(WebActivity.class, shadowOf(mHome).getNextStartedActivity());
        assertEquals("http://127.0.0.1/lely/", shadowOf((WebView) web.findViewById(R.id.mainWebView)).getLastLoadedUrl());
        assertTrue(texts(web.getWindow().getDecorView()).contains("Lely website"));
    }

    @Test
    public void longPressOnSystemOpensThePerformanceLogWhichClears() throws Exception {
        openMenu("jan", "melk123");

        Device robot = new Device();
        robot.id = 101;
        robot.name = "Robot 1";
        // Opening this screen gives the performance log a "Failed cows" entry to find.
        FailedCowsActivity failedCows = Robolectric.buildActivity(FailedCowsActivity.class,
                new Intent(mHome, FailedCowsActivity.class).putExtra("DEVICE", robot)).setup().get();
        idleUntil(() -> failedCows.findViewById(nl.ralvetec.mobile.astronaut.R.id.cow_no) != null);
        // Only a long press opens the log; a plain click on System does something else.
        row("System").performLongClick();
        PerformanceLogActivity log = start(PerformanceLogActivity.class, shadowOf(mHome).getNextStartedActivity());
        View page = (View) find(log.getWindow().getDecorView(), "Failed cows").getParent();
        assertTrue(Long.parseLong(((TextView) page.findViewById(R.id.page_time)).getText().toString()) >= 0); // started and finished
        find(log.getWindow().getDecorView(), log.getString(R.string.Common_Clear)).performClick();
        // Clear empties the shared static list, not only the list on screen.
        assertTrue(PerformanceLogData.PerformanceLogs.isEmpty());
    }

    @Test
    public void aScreenAskingTwiceForTheMenuButtonGetsItAtOnceAndOneMenu() throws Exception {
        Caching.clear();
        login("jan", "melk123");
        // The home screen as a chooser (it adds no menu button itself)
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("IS_DONE_BUTTON", true)).setup().get();
        askTwiceForTheMenuButton(home, home::addMenuButtonToNavigationBar, home.findViewById(R.id.main_activity_container));

        // A screen of the older base class, with its page in a RelativeLayout
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("URL", "http://127.0.0.1/lely/")).setup().get();
        // The older base class places the button relative to a page inside a RelativeLayout, so
        // one is built around a bare view.
        RelativeLayout frame = new RelativeLayout(web);
        View page = new View(web);
        frame.addView(page);
        ((ViewGroup) web.findViewById(android.R.id.content)).addView(frame);
        askTwiceForTheMenuButton(web, web::addMenuButtonToNavigationBar, page);
    }

    private static void askTwiceForTheMenuButton(Activity screen, Function<View, AppMenuButtonComponent> add, View page) throws Exception {
        AppMenuButtonComponent button = add.apply(page);
        assertNotNull(button);
        // A second request returns the same button instead of adding another.
        assertSame(button, add.apply(page));
        idleUntil(() -> screen.findViewById(R.id.slide_menu_component) != null);
        for (int i = 0; i < 10; i++) { // a second menu would come in this time
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one menu, even though the button was requested twice.
        assertEquals(1, views(screen.getWindow().getDecorView(), AppMenuComponent.class).size());
    }

    @Test
    public void aClosedScreensMenuStopsFollowingTheCache() throws Exception {
        openMenu("jan", "melk123");
        // The observer list is private, so it is read by reflection.
        Field list = Caching.class.getDeclaredField("observers");
        list.setAccessible(true);
        List<?> observers = (List<?>) list.get(Caching.getCaching());
        // An open menu follows the cache while its screen lives.
        assertTrue(observers.contains(mMenu));

        // Destroying the screen must remove the menu. Otherwise the cache would keep calling a
        // view of a dead screen.
        mHomeController.pause().stop().destroy();
        assertFalse(observers.contains(mMenu));
    }

    @Test
    public void aScreenOpenedSlidingToTheBottomSlidesBackWhenItCloses() throws Exception {
        login("jan", "melk123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("ENTER_ANIMATION_ID", 6).putExtra("IS_DONE_BUTTON", true)).setup().get();

        find(home.getWindow().getDecorView(), home.getString(R.string.Common_Done)).performClick();
        assertTrue(home.isFinishing());
        // On closing, slide_bottom_in is passed as the enter animation of the pending transition.
        assertEquals(R.anim.slide_bottom_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void logoutGoesToTheLoginList() throws Exception {
        openMenu("jan", "melk123");

        row("Logout").performClick();
        start(BaseLoginListActivity.class, shadowOf(mHome).getNextStartedActivity());
        assertTrue(mHome.isFinishing());
        // Logout clears the authenticated user as well as leaving the screen.
        assertNull(T4CBaseApplication.getInstance().getAuthenticatedUser());
    }

    @Test
    public void roleListKeepsTheDefaultRoleAndReadsItsChoiceBack() throws Exception {
        login("piet", "koe456");

        // Employee (2) is piet's own role, so tapping it keeps it chosen. Tapping Farmer adds 1,
        // and the result follows the list order, giving [1, 2].
        SelectionItemModel[] chosen = chooseRoles(new SelectionItemModel[] { new SelectionItemModel(2, "Employee") }, "Employee", "Farmer");
        assertEquals(List.of(1, 2), ids(chosen));
        // Reopening with [1, 2] and tapping nothing gives the same roles back.
        assertEquals(List.of(1, 2), ids(chooseRoles(chosen)));
        assertEquals(List.of(2), ids(chooseRoles(null))); // none chosen before: the user's own role
    }

    /** Opens the role list with the roles chosen before, taps the roles and returns what Done gives back. */
    private SelectionItemModel[] chooseRoles(SelectionItemModel[] chosen, String... taps) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseRoleListActivity.class).putExtra("ROLE_LIST", (Serializable) chosen);
        BaseRoleListActivity roles = Robolectric.buildActivity(BaseRoleListActivity.class, intent).setup().get();
        ListView list = roles.findViewById(R.id.mainListView);
        // Rows exist only after the list has been filled.
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(List.of("Farmer", "Employee"), texts(list));
        for (String tap : taps) {
            // Every row showing the text is tapped, by its position in the list.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(tap)) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        find(roles.getWindow().getDecorView(), roles.getString(R.string.Common_Done)).performClick();
        return (SelectionItemModel[]) shadowOf(roles).getResultIntent().getSerializableExtra("ROLE_LIST");
    }

    private static List<Integer> ids(SelectionItemModel[] items) {
        List<Integer> ids = new ArrayList<>();
        for (SelectionItemModel item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
