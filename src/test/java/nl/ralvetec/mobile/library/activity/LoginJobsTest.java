/*
 * Robolectric tests of the shared start and login screens: storage permission and configuration at
 * start, the login list, the login form, auto-login, the what's new notice, logout from the menu
 * and hand-off from another app. The @Before clears the stored user and common preferences, so
 * each test starts with no one logged in. Helpers such as loggedInBefore and
 * janRememberedWithPassword then set up the device state a test needs. The helper next takes the
 * last started intent and checks its class; follow also builds that activity so the test can go on
 * in it. closeDialog reads the message of the dialog on screen and closes it.
 */
package nl.ralvetec.mobile.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.io.FileHelper;

import java.io.File;

import nl.ralvetec.mobile.astronaut.FarmTestCase;
import nl.ralvetec.mobile.astronaut.MainActivity;
import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.data.CommonPreferences;
import nl.ralvetec.mobile.library.data.Preferences;
import nl.ralvetec.mobile.library.menu.AppMenuButtonComponent;
import nl.ralvetec.mobile.library.menu.AppMenuComponent;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.VersionCacheModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;
import nl.ralvetec.stubs.LicenseServerStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, configuration, login list, login and auto-login, what's new, logout and language (issue 6). */
public class LoginJobsTest extends FarmTestCase {

    @Before
    public void noUserOnTheDevice() {
        // Both stores are cleared before every test, so users and passwords saved by an earlier
        // test cannot reach the login list or auto-login.
        T4CUserManager.clearUser();
        CommonPreferences.clear();
    }

    @Test
    public void startAsksForStorageAndWithoutLicenceKeyOpensConfiguration() {
        // Denying the permission first makes the start screen request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<BaseStartupActivity> start = Robolectric.buildActivity(BaseStartupActivity.class).setup();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(start.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The user taps Allow
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // calls the result callback itself.
        start.get().onRequestPermissionsResult(BaseStartupActivity.REQUEST_ID_MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming makes the start screen run its resume logic again, now with storage
        // granted and no licence key, so it opens configuration.
        start.pause().resume();

        Intent next = next(start.get(), ConfigurationActivity.class);
        assertTrue(next.getBooleanExtra("FIRST_RUN", false));
    }

    @Test
    public void configurationRefusesEmptyFieldsAndShowsTheLicenceServersRefusal() throws Exception {
        // The licence server is stopped in the finally block, so a failed assertion cannot leave
        // it running for later tests.
        LicenseServerStub licenseServer = LicenseServerStub.start(0);
        try {
            // Configuration sends its licence request to this local server, which refuses it.
            T4CSettingsManager.setLicenseServer(licenseServer.getAddress());
            Activity configuration = Robolectric.buildActivity(ConfigurationActivity.class,
                    new Intent().putExtra("FIRST_RUN", true)).setup().get();

            configuration.findViewById(R.id.configuration_ok_button).performClick();
            // OK with both fields empty must show the empty-fields message and send nothing.
            assertEquals(configuration.getString(R.string.Configuration_EmptyFields), closeDialog());

            type(configuration, R.id.configuration_movex_code, "M123456");
            type(configuration, R.id.configuration_otp, "ABC1231");
            configuration.findViewById(R.id.configuration_ok_button).performClick();
            assertEquals("Licence refused", waitForDialog());

            // After the refusal the licence key stays empty, the IP setting still points at
            // mServer, and no screen is opened.
            assertEquals("", T4CSettingsManager.getLicenseKey());
            assertEquals(mServer.getAddress(), T4CSettingsManager.getIp());
            assertNull(shadowOf(configuration).getNextStartedActivity());
        } finally {
            licenseServer.stop();
        }
    }

    @Test
    public void emptyLoginListOpensTheForm() throws Exception {
        Activity list = Robolectric.buildActivity(BaseLoginListActivity.class).setup().get();
        // With no users saved, the list finishes itself and opens the login form.
        idleUntil(list::isFinishing);

        next(list, BaseLoginActivity.class);
    }

    @Test
    public void loginListLogsInAUserWithSavedPasswordAndFillsInTheFormForOthers() throws Exception {
        loggedInBefore();

        BaseLoginListActivity list = openLoginList();
        assertEquals("Jan Boer", rowText(list, 0, R.id.name));
        assertEquals("Farmer", rowText(list, 0, R.id.role_name));
        assertEquals("Piet Hulp", rowText(list, 1, R.id.name));
        // Piet has no saved password, so choosing him opens the form with his user name filled in.
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
        Activity form = follow(list, BaseLoginActivity.class);
        assertEquals("piet", ((TextView) form.findViewById(R.id.login_app_username)).getText().toString());

        // A fresh list is opened because the first one has already moved on to the form.
        BaseLoginListActivity list2 = openLoginList();
        // Jan's password is saved, so choosing him logs in straight away; this first login goes to
        // HelpActivity.
        shadowOf((ListView) list2.findViewById(R.id.list)).performItemClick(0);
        idleUntil(list2::isFinishing);
        next(list2, HelpActivity.class);
        assertEquals("jan", T4CUserManager.getUser().LoginName);
    }

    @Test
    public void editAndDeleteRemovesAUserFromTheLoginList() throws Exception {
        loggedInBefore();

        BaseLoginListActivity list = openLoginList();
        // Edit mode shows the delete controls on each row; row 1 is piet's.
        find(list.getWindow().getDecorView(), "Edit").performClick();
        View row = ((ListView) list.findViewById(R.id.list)).getChildAt(1);
        row.findViewById(R.id.delete_selector).performClick();
        row.findViewById(R.id.delete).performClick();

        idleUntil(() -> mServer.getReceived().stream().anyMatch(r -> r.path.contains("/user.svc/loginusers/remove/")));
        // The remove request's path must end with this device's id followed by /8.
        assertTrue(mServer.getReceived().stream().anyMatch(r -> r.path.endsWith("/" + T4CSettingsManager.getDeviceId() + "/8")));
        // After the delete the list moves on to the login form, and a fresh list then holds only
        // jan's row.
        next(list, BaseLoginActivity.class);
        BaseLoginListActivity after = openLoginList();
        assertEquals(1, ((ListView) after.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void loginFormRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Activity form = Robolectric.buildActivity(BaseLoginActivity.class).setup().get();

        form.findViewById(R.id.login_app_button).performClick();
        // Empty fields must give the error-titled dialog with the invalid user name or password
        // text, without a login request.
        assertEquals(form.getString(R.string.dialog_error_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(form.getString(R.string.AuthenticationViewController_InvalidUserPass), closeDialog());

        type(form, R.id.login_app_username, "jan");
        // The password includes a non-ASCII character so the check at 603 can show the body
        // carries it unchanged.
        type(form, R.id.login_app_password, "fout€");
        form.findViewById(R.id.login_app_button).performClick();
        assertEquals("Invalid user name or password", waitForDialog());
        // The server gets the password as typed
        assertTrue(mServer.getReceived().stream().anyMatch(r -> r.body.contains("\"fout€\"")));
        // A refused login stores no user and keeps the form open.
        assertNull(T4CUserManager.getUser());
        assertFalse(form.isFinishing());
    }

    @Test
    public void loginStoresTheUserAppliesItsLanguageAndOpensHome() throws Exception {
        Activity form = Robolectric.buildActivity(BaseLoginActivity.class).setup().get();
        type(form, R.id.login_app_username, "jan");
        type(form, R.id.login_app_password, "melk123");
        // Ticking remember me and remember password makes the login save jan's password, which 619
        // reads back.
        form.findViewById(R.id.login_app_remember_me).performClick();
        form.findViewById(R.id.login_app_remember_password).performClick();
        form.findViewById(R.id.login_app_button).performClick();
        idleUntil(form::isFinishing);

        assertEquals("Jan Boer", T4CUserManager.getUser().Name);
        assertEquals("melk123", new CommonPreferences().getUserPassword("jan"));
        // The locale en_GB comes from the logged-in user, so the form's resources must switch to
        // it.
        assertEquals("en_GB", form.getResources().getConfiguration().locale.toString());
        // The first login shows the help, which goes on to the home screen
        Activity help = follow(form, HelpActivity.class);
        // Leaving help with back must start MainActivity.
        help.onBackPressed();
        next(help, MainActivity.class);
    }

    @Test
    public void autoLoginContinuesAtOnceAndChecksAgainInTheBackground() throws Exception {
        janRememberedWithPassword();
        // Requests before this index belong to the setup, so only later ones count as the
        // background check.
        int calls = mServer.getReceived().size();

        // As the start sends it for a persisted user opened from a push message
        Activity login = Robolectric.buildActivity(BaseLoginActivity.class, new Intent()
                .putExtra("AUTO_LOGIN", true).putExtra("mid", "42").putExtra("IsRobotAlarm", true)).setup().get();
        // Home is opened at once, before the server has answered, and the push message id "42" is
        // passed on to it.
        Intent home = next(login, MainActivity.class);
        assertEquals("42", home.getStringExtra("mid"));

        idleUntil(login::isFinishing);
        // The login request must still be sent after home has opened, and the server's user is
        // then set as the authenticated user.
        assertTrue(mServer.getReceived().subList(calls, mServer.getReceived().size()).stream()
                .anyMatch(r -> r.path.equals("/common.service/user.svc/login")));
        assertEquals("jan", T4CBaseApplication.getInstance().getAuthenticatedUser().LoginName);
    }

    @Test
    public void autoLoginOfAUserTheServerNoLongerKnowsReturnsToTheForm() throws Exception {
        janRememberedWithPassword();
        // The next login answer is a 200 with no body, so the server returns no user.
        mServer.failNext("/common.service/user.svc/login", 200, null); // an answer without a user

        Activity login = Robolectric.buildActivity(BaseLoginActivity.class, new Intent().putExtra("AUTO_LOGIN", true)).setup().get();
        // The login screen finishes, forgets jan and his saved password, and opens the form with
        // the invalid user name or password dialog.
        idleUntil(login::isFinishing);
        assertNull(T4CUserManager.getUser());
        assertNull(new CommonPreferences().getUserPassword("jan"));
        Activity form = follow(login, BaseLoginActivity.class);
        assertEquals(form.getString(R.string.AuthenticationViewController_InvalidUserPass), closeDialog());
    }

    @Test
    public void whatsNewShowsAfterAnUpdate() throws Exception {
        // The version cache of the version installed before
        new File(Directories.COMMON_FOLDER).mkdirs();
        FileHelper.setFileContent(Directories.VERSION_CACHE_PATH, "{\"LatestCachedVersionName\":2.7,\"Language\":\"en\"}");
        BaseStartupActivity start = Robolectric.buildActivity(BaseStartupActivity.class).create().get();
        // The cache names 2.7 as the last version, so the first check reports a newer version; the
        // second returns false, so the notice comes only once after an update.
        assertTrue(start.notifyUserOfANewerVersion());
        assertFalse(start.notifyUserOfANewerVersion());

        // The login screen shows the update dialog when SHOW_WHAT_IS_NEW is set, with the version
        // cache model passed alongside it.
        Activity login = Robolectric.buildActivity(BaseLoginActivity.class, new Intent().putExtra("SHOW_WHAT_IS_NEW", true)
                .putExtra("VERSION_CACHE_INFO", new VersionCacheModel(2.8f, "en"))).setup().get();
        assertEquals(login.getString(R.string.Common_NewUpdateInstalled), closeDialog());
    }

    @Test
    public void logoutFromTheMenuClearsTheUserAndRestoresTheSystemLanguage() throws Exception {
        // The start screen runs first, then jan logs in through the form before home opens.
        Robolectric.buildActivity(BaseStartupActivity.class).setup();
        loginWithForm("jan", "melk123");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("en_GB", home.getResources().getConfiguration().locale.toString());

        // The slide menu is looked up until it exists, before the menu button is clicked.
        idleUntil(() -> home.findViewById(R.id.slide_menu_component) != null);
        views(home.getWindow().getDecorView(), AppMenuButtonComponent.class).get(0).performClick();
        AppMenuComponent menu = home.findViewById(R.id.slide_menu_component);
        // The menu's shadow fills in its items, so the Logout entry can be found by text.
        shadowOf(menu).populateItems();
        ((View) find(menu, "Logout").getParent()).performClick();

        // Logout must clear both the stored user and the application's authenticated user.
        assertNull(T4CUserManager.getUser());
        assertNull(T4CBaseApplication.getInstance().getAuthenticatedUser());
        Activity list = follow(home, BaseLoginListActivity.class);
        // The login list that follows is back in the "en" locale and no longer in the user's
        // en_GB.
        assertEquals("en", list.getResources().getConfiguration().locale.toString());
    }

    @Test
    public void handOffFromAnotherT4CAppOpensTheClassItNamesOrElseHome() throws Exception {
        // The user is logged in only to get a real AuthenticatedUserModel, then cleared so only
        // the hand-off extras carry it.
        AuthenticatedUserModel user = login("piet", "koe456");
        T4CUserManager.clearUser();
        Bundle extras = new Bundle();
        extras.putSerializable("AppExtra_AuthUser", user);
        extras.putString("AppExtra_ClassName", MainActivity.class.getName());
        // The user and the class name are saved as application extras in this app's directory,
        // where the login list reads them on start.
        AppUtils.saveApplicationExtras(Directories.getAppDirectoryName(), extras);

        Activity list = Robolectric.buildActivity(BaseLoginListActivity.class).setup().get();

        // The login list skips the login, opens the named MainActivity and takes piet as the
        // authenticated user.
        next(list, MainActivity.class);
        assertEquals("piet", T4CBaseApplication.getInstance().getAuthenticatedUser().LoginName);

        // A class this app does not have: the login list and the home screen go on to home
        extras.putString("AppExtra_ClassName", "nl.ralvetec.mobile.astronaut.PreviewActivity");
        AppUtils.saveApplicationExtras(Directories.getAppDirectoryName(), extras);
        next(Robolectric.buildActivity(BaseLoginListActivity.class).setup().get(), MainActivity.class);
        T4CUserManager.setUser(user);
        AppUtils.saveApplicationExtras(Directories.getAppDirectoryName(), extras);
        // With a user set, MainActivity itself reads the extras and, since the named class does
        // not exist in this app, starts MainActivity again.
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), MainActivity.class);
    }

    /** jan (password saved on the device) and piet logged in on this device before. */
    private void loggedInBefore() throws Exception {
        login("jan", "melk123");
        login("piet", "koe456");
        // Jan's password is saved after both logins, so only jan's row can log in without the
        // form.
        new CommonPreferences().setUserNamePassword("jan", "melk123");
        // Clears the stored user so the login list opens as on a fresh start.
        T4CUserManager.clearUser();
    }

    /** jan logged in before, remembered with his password, and the app starts again (no user in memory). */
    private void janRememberedWithPassword() throws Exception {
        login("jan", "melk123");
        // Marks help as shown, so auto-login goes to home rather than to HelpActivity.
        new Preferences().HelpIsShown();
        new CommonPreferences().setRememberMe("jan");
        new CommonPreferences().setUserNamePassword("jan", "melk123");
        // Dropping the authenticated user from the application simulates an app restart while the
        // saved login stays in preferences.
        T4CBaseApplication.getInstance().setAuthenticatedUser(null);
    }

    private void loginWithForm(String userName, String password) throws Exception {
        Activity form = Robolectric.buildActivity(BaseLoginActivity.class).setup().get();
        type(form, R.id.login_app_username, userName);
        type(form, R.id.login_app_password, password);
        form.findViewById(R.id.login_app_button).performClick();
        idleUntil(form::isFinishing);
    }

    private BaseLoginListActivity openLoginList() throws Exception {
        BaseLoginListActivity list = Robolectric.buildActivity(BaseLoginListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list);
        // The adapter is set only after the users load; idling once more lets the rows lay out, so
        // rowText and getChildAt can find them.
        idleUntil(() -> listView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String rowText(Activity list, int row, int id) {
        // getChildAt counts only the rows the ListView has laid out, so row indexes are valid for
        // the rows on screen.
        return ((TextView) ((ListView) list.findViewById(R.id.list)).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The next screen the activity opened, which must be of the given class. */
    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen the activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Builds the expected activity from that same intent and takes it through setup, so the
        // test continues in the new screen.
        return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
    }

    private static String waitForDialog() throws InterruptedException {
        latestAlertDialog();
        return closeDialog();
    }

    /** The message of the dialog on screen, closed with its button (the app shows one dialog at a time). */
    private static String closeDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing; one that was already dismissed fails here.
        assertTrue(dialog.isShowing());
        String message = message(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the dismissal and any screen change the button posts before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
