package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import eu.torvaza.components.progressdialog.ProgressDialogComponent;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.data.LoginData;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.LoginModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.stubs.T4CServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs a test behind the licence check: the T4C stand-in on loopback, the server address pointing at it, and the
 * storage permission granted as a user tapping Allow would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestCase {

    /**
     * Listens on a free loopback port. Each test gets its own server, so received requests never
     * carry over between tests.
     */
    protected T4CServerStub mServer;

    @Before
    public void startFarm() throws Exception {
        // Port 0 lets the system choose a free port. The address is only known once the server has
        // started, which is why setIp follows this line.
        mServer = T4CServerStub.start(0);
        // Granted before any screen is built, so screens that check the storage permission when
        // they open find it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T4CSettingsManager.setIp(mServer.getAddress());
        // These statics outlive a test in the same JVM. They are reset so that no earlier test's
        // server or licence state carries into this one.
        Urls.CURRENT_SERVER_IP_ADDRESS = "";
        Urls.CURRENT_LICENSE_KEY = "";
    }

    @After
    public void stopFarm() {
        // Run while the server is still up, because idling the looper here can still deliver
        // answers to requests that are pending.
        closeDialogs();
        mServer.stop();
    }

    /** The library's Dialogs show one message at a time from a static queue: close what a test leaves open. */
    public static void closeDialogs() {
        List<Dialog> open;
        // Dismissing one dialog and idling can show the next queued message, so the loop repeats
        // until no shown dialog is still showing.
        while (!(open = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList())).isEmpty()) {
            open.forEach(Dialog::dismiss);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in as the login screen does, and keeps the user as T4CUserManager does after a login. */
    protected AuthenticatedUserModel login(String userName, String password) throws Exception {
        AuthenticatedUserModel user = new LoginData().get(new LoginModel(userName, password, true));
        T4CBaseApplication.getInstance().setAuthenticatedUser(user);
        T4CUserManager.setUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (Volley answers and AsyncTask results arrive on it). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int waits = 0; waits < 750 && !condition.getAsBoolean(); waits++) { // 750 waits of 20 ms: 15 s
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true on the last wait still
        // passes. A timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Whether a screen's progress dialog is up. */
    protected static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialogComponent && d.isShowing());
    }

    /** The text of the view with the id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clears the field and types the text key by key (the input filters see each key). */
    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Cleared first so that text left by an earlier call or by the layout is not kept in front
        // of the new text.
        field.setText("");
        for (char c : text.toCharArray()) {
            // Appending one char at a time sends each key through the field's input filters.
            // Setting the whole string at once would not.
            field.getText().append(c);
        }
    }

    /** The first view showing the label, or null. */
    protected static View find(View view, String label) {
        // contentEquals compares the view's CharSequence directly. The search is depth first, so
        // "first" means the first match in layout order.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition doubles as the type check: for a view that is not a ViewGroup, the
        // loop body never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view and the views within it of the type, in layout order. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Waits until the latest dialog is an alert dialog on screen, and gives it. */
    protected static AlertDialog latestAlertDialog() throws InterruptedException {
        // Only the latest dialog counts. An alert that is already covered by a newer dialog does
        // not satisfy the wait, which gives up after the 15 s of idleUntil.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message the alert dialog shows. */
    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
