package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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

    protected T4CServerStub mServer;

    @Before
    public void startFarm() throws Exception {
        mServer = T4CServerStub.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T4CSettingsManager.setIp(mServer.getAddress());
        Urls.CURRENT_SERVER_IP_ADDRESS = "";
        Urls.CURRENT_LICENSE_KEY = "";
    }

    @After
    public void stopFarm() {
        closeDialogs();
        mServer.stop();
    }

    /** The library's Dialogs show one message at a time from a static queue: close what a test leaves open. */
    public static void closeDialogs() {
        List<Dialog> open;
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
