/*
 * Drives the app's screens against a test HTTP server and a bound billing service, checking how
 * each server error code is handled. Most cases go through showCode: the server fails the login
 * list's next call with a code, the login list is built, and the dialog it shows is returned. The
 * test then taps a button and waits with idleUntil for the screen or request that follows.
 * mServer, login, latestAlertDialog, message and idleUntil are inherited from FarmTestCase. The
 * purchase tests reach InAppBillingActivity through a 1106 code on the home screen's device list.
 */
package nl.ralvetec.mobile.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingActivity;

import java.util.Collections;

import nl.ralvetec.mobile.astronaut.FarmTestCase;
import nl.ralvetec.mobile.astronaut.MainActivity;
import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.BaseStartupActivity;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.stubs.PlayBillingStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Licence expiry → in-app purchase through Google Play (its stand-in answers unpaid), and the server error codes the
 * screens handle: the home screen's Volley calls (BaseVolleyData) and the login list's calls (BaseData).
 */
public class ServerCodesJobsTest extends FarmTestCase {
    /**
     * The product id the billing service is expected to receive buy requests for.
     */
    private static final String PRODUCT = "astronaut_1year";
    /**
     * Paths that failNext targets: the login list's user call and the home screen's device list.
     */
    private static final String LOGIN_USERS = "/common.service/user.svc/loginusers/";
    private static final String DEVICE_LIST = "/devicecard.service/DeviceCard.svc/device/listv2";

    /**
     * The application whose shadow records the activities the tests start and the service binds
     * they make.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PlayBillingStub mPlay;

    @Before
    public void registerPlayBilling() {
        // A new billing service for each test, so paid marks and recorded buy requests do not
        // carry over.
        mPlay = new PlayBillingStub(mApp);
        // Makes a bind with this action and package connect to mPlay, with a component name in the
        // billing package.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingStub.BIND_ACTION).setPackage(PlayBillingStub.PACKAGE),
                new ComponentName(PlayBillingStub.PACKAGE, "com.android.vending.billing.InAppBillingService"), mPlay);
    }

    @Test
    public void expiredLicenceOpensThePurchaseScreenWhereTheUnpaidBuyDoesNotComplete() throws Exception {
        InAppBillingActivity screen = openPurchaseScreen();
        View product = productButton(screen);
        assertEquals("Your licence for Astronaut has expired. Please buy a new licence to continue.",
                ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertEquals("Astronaut - 1 year", ((TextView) product.findViewById(R.id.text)).getText().toString());
        assertEquals(PlayBillingStub.PRICE, ((TextView) product.findViewById(R.id.price)).getText().toString());

        // The product is unpaid, so the service answers code 1 and no BUY_INTENT.
        product.performClick();

        // Exactly one buy request was made, and it was for the expected product.
        assertEquals(Collections.singletonList(PRODUCT), mPlay.getBuyRequests());
        assertEquals("The purchase could not be started.", message(latestAlertDialog()));
        // The purchase screen stays open and no purchase was posted to the server.
        assertFalse(screen.isFinishing());
        assertFalse(mServer.getReceived().toString().contains("user.svc/purchase"));
    }

    @Test
    public void paidPurchaseIsConsumedPostedAndClosesThePurchaseScreen() throws Exception {
        InAppBillingActivity screen = openPurchaseScreen();
        // Marked paid before the click, so getBuyIntent returns a BUY_INTENT whose extras carry
        // the purchase.
        mPlay.markPaid(PRODUCT);

        productButton(screen).performClick();
        // Play's purchase screen, opened by the buy intent, closes paid and hands back its purchase
        Intent playScreen = shadowOf(mApp).getNextStartedActivity();
        // Hands the buy intent's extras back as the result of the screen's own sender request,
        // under its request code so the screen matches it.
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, playScreen);
        // The screen finishes only once the purchase is handled, after which the last request the
        // server received is checked.
        idleUntil(screen::isFinishing);

        String purchase = mServer.getReceived().get(mServer.getReceived().size() - 1).toString();
        // The last request is a POST whose JSON body starts with the product key.
        assertTrue(purchase, purchase.startsWith("POST /common.service/user.svc/purchase {\"key\":\"" + PRODUCT + "\""));
    }

    @Test
    public void updateCodesShowTheStoreMessage() throws Exception {
        // OK opens the store URL and ends the app (System.exit), so only the message is checked here
        AlertDialog forced = showCode(1000, "http://store.example/astronaut", "Please update Astronaut");
        assertEquals("Please update Astronaut", message(forced));
        // A forced update offers no No button, so button finds no visible match and returns null.
        assertNull(button(forced, "No"));
        forced.dismiss();

        AlertDialog optional = showCode(1001, "http://store.example/astronaut", "A new Astronaut is available");
        button(optional, "No").performClick();
        // No closes the optional update dialog, and the test waits until it is no longer showing.
        idleUntil(() -> !optional.isShowing());
    }

    @Test
    public void maintenanceShowsItsEndTime() throws Exception {
        AlertDialog dialog = showCode(1105, null, "1800000000000"); // 15 January 2027
        // Only part of the formatted end time is matched.
        assertTrue(message(dialog), message(dialog).matches("The server is under maintenance until .*27.*"));
    }

    @Test
    public void resetCodesClearTheSettingsAndReturnToTheConfiguration() throws Exception {
        // Code 1003 answered with OK resets the settings.
        button(showCode(1003, null, "Factory reset"), "OK").performClick();
        assertReturnedToConfiguration();

        // Each reset empties the stored IP, so it is set again before the next code can reach the
        // server.
        T4CSettingsManager.setIp(mServer.getAddress());
        button(showCode(1107, null, "Scan the farm again"), "Scan now").performClick();
        assertReturnedToConfiguration();

        T4CSettingsManager.setIp(mServer.getAddress());
        login("jan", "melk123");
        // Unlike openPurchaseScreen's 1106, this one passes errortype "0" and a detail, and it
        // leads to the reset dialog instead of the purchase screen.
        mServer.failNext(DEVICE_LIST, 1106, "0", "Your licence has ended");
        // Building the home screen makes its device list call, which gets the code.
        Robolectric.buildActivity(MainActivity.class).setup();
        button(latestAlertDialog(), "OK").performClick();
        assertReturnedToConfiguration();
    }

    @Test
    public void scanLaterAndPaymentAnswersAreSentToTheServer() throws Exception {
        // Each line pairs a code and a button with the GET path the server must then receive; 1109
        // is answered two ways, giving paymentconfirm 0 and 2.
        answer(1107, "Scan later", "/common.service/analysis.svc/scanlater");
        answer(1108, "Yes", "/common.service/analysis.svc/paymentconfirm/1");
        answer(1109, "OK", "/common.service/analysis.svc/paymentconfirm/0");
        answer(1109, "Remind me later", "/common.service/analysis.svc/paymentconfirm/2");
    }

    @Test
    public void refusingThePaymentLogsOut() throws Exception {
        // Logging in first makes the logout visible through T4CUserManager.getUser.
        login("jan", "melk123");
        answer(1108, "No", "/common.service/analysis.svc/paymentconfirm/0");
        started(BaseLoginListActivity.class);
        assertNull(T4CUserManager.getUser());
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in, has the home screen's device list answer 1106 and opens the purchase screen it starts. */
    private InAppBillingActivity openPurchaseScreen() throws Exception {
        login("jan", "melk123");
        mServer.failNext(DEVICE_LIST, 1106, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the intent the home screen started, skipping earlier activities, and builds the
        // purchase screen from it.
        return Robolectric.buildActivity(InAppBillingActivity.class, started(InAppBillingActivity.class)).setup().get();
    }

    private static View productButton(InAppBillingActivity screen) throws Exception {
        ViewGroup commands = screen.findViewById(R.id.commands);
        // The rows appear only after the product details load, so the helper waits for all three.
        idleUntil(() -> commands.getChildCount() == 3); // separator, the product, separator
        return commands.getChildAt(1);
    }

    /** Has the login list's next call answer the code, opens the login list and gives the dialog it shows. */
    private AlertDialog showCode(int code, String errortype, String errordetail) throws Exception {
        // The login list's next call gets an envelope carrying this code, errortype and
        // errordetail.
        mServer.failNext(LOGIN_USERS, code, errortype, errordetail);
        Robolectric.buildActivity(BaseLoginListActivity.class).setup();
        return latestAlertDialog();
    }

    /** Shows the code on the login list, taps the button and waits for the call it sends. */
    private void answer(int code, String buttonText, String path) throws Exception {
        // Counts the requests already received, so only requests made after the tap are searched.
        int before = mServer.getReceived().size();
        // errortype is null here, and the detail is only text for the dialog.
        button(showCode(code, null, "Payment " + code), buttonText).performClick();
        // Looks for the request's method and path in the printed list of new requests.
        idleUntil(() -> mServer.getReceived().subList(before, mServer.getReceived().size()).toString().contains("GET " + path));
    }

    private static Button button(AlertDialog dialog, String text) {
        // Buttons are tried positive, neutral, then negative, and only a visible one with exactly
        // this text counts.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text)) {
                return button;
            }
        }
        // Null when no visible button has the text, which the forced-update test relies on.
        return null;
    }

    private void assertReturnedToConfiguration() throws Exception {
        started(BaseStartupActivity.class);
        // A reset leaves the stored IP empty.
        assertEquals("", T4CSettingsManager.getIp());
    }

    /** Waits until the activity is started, passing over the ones started before it, and gives its intent. */
    private Intent started(Class<?> activity) throws Exception {
        // The matching intent stays queued so the getNextStartedActivity below returns it.
        idleUntil(() -> {
            Intent next = shadowOf(mApp).peekNextStartedActivity();
            // Any other started activity is taken off the queue so the one behind it is checked on
            // the next round.
            if (next != null && !new ComponentName(mApp, activity).equals(next.getComponent())) {
                shadowOf(mApp).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(mApp).getNextStartedActivity();
    }
}
