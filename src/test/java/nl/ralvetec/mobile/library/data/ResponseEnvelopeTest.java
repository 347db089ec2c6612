/*
 * Runs a local HTTP server that serves a fixed JSON envelope and checks that the blocking BaseData
 * call and the callback-based BaseVolleyData call both unwrap it. Before each test the server
 * starts on a free port, and that port goes into T4CSettingsManager; after each test the server
 * stops. A request path ending in /ok gets the code-200 envelope, and any other path gets the
 * refusal. The Volley test keeps polling the main looper until its callbacks have run.
 */
package nl.ralvetec.mobile.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import nl.ralvetec.mobile.astronaut.FarmTestCase;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * BaseData and BaseVolleyData unwrap the T4C envelope {"meta":{...},"data":...}: meta code 200 gives the data,
 * any other code a ResponseException carrying the meta and the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = T4CBaseApplication.class)
public class ResponseEnvelopeTest {
    /**
     * Success envelope with meta code 200 and a user whose id is 7 and login name jan, the values
     * both tests read back.
     */
    private static final String OK = "{\"meta\":{\"code\":200},\"data\":{\"userid\":7,\"loginname\":\"jan\"}}";
    /**
     * The refusal still carries the same user data, so the tests can check that the error exposes
     * the data as well as the code and detail.
     */
    private static final String REFUSED = "{\"meta\":{\"code\":1103,\"errortype\":\"\",\"errordetail\":\"Not allowed\"},"
            + "\"data\":{\"userid\":7,\"loginname\":\"jan\"}}";
    /**
     * Gson type of the whole envelope with a user payload; the anonymous TypeToken subclass keeps
     * the generic argument that erasure would otherwise drop.
     */
    private static final Type TYPE = new TypeToken<ResponseModel<AuthenticatedUserModel>>() {}.getType();

    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not collide; the second 0
        // asks for the default backlog.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/common.service/user.svc/", exchange -> {
            // Any path under the context not ending in /ok, such as /refused, gets the refusal;
            // the HTTP status is 200 either way, so the error can only come from the meta code.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/ok") ? OK : REFUSED).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // The port is known only after binding, so host:port is read back from the bound server.
        T4CSettingsManager.setIp("127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopServer() {
        FarmTestCase.closeDialogs();
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void baseDataGivesTheDataOrThrowsTheMetaError() throws Exception {
        // The envelope is parsed with TYPE, and only its data part comes back.
        AuthenticatedUserModel user = new BaseData().getModel("_IPADDRESS_/common.service/user.svc/ok", "{}", TYPE);
        assertEquals(Integer.valueOf(7), user.UserId);

        try {
            new BaseData().getModel("_IPADDRESS_/common.service/user.svc/refused", "{}", TYPE);
            // Reached only if no ResponseException was thrown.
            fail();
        } catch (ResponseException e) {
            assertEquals(1103, e.getErrorCode());
            assertEquals("Not allowed", e.getErrorDetail());
            // getData returns an Object, so it is cast back to the user type.
            assertEquals(Integer.valueOf(7), ((AuthenticatedUserModel) e.getData()).UserId);
        }
    }

    @Test
    public void baseVolleyDataGivesTheDataAndReportsTheMetaError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arrays give the lambdas writable slots: index 0 for the /ok result, index 1 for whatever
        // the success listener gets from the refused call.
        final AuthenticatedUserModel[] data = new AuthenticatedUserModel[2];
        final ResponseException[] error = new ResponseException[1];
        BaseVolleyData volleyData = new BaseVolleyData(activity);

        volleyData.get("_IPADDRESS_/common.service/user.svc/ok", TYPE, (Response.Listener<AuthenticatedUserModel>) model -> data[0] = model);
        // This overload adds an error listener, and the success listener is still set so the last
        // assertion can check what it receives.
        volleyData.get("_IPADDRESS_/common.service/user.svc/refused", TYPE, (Response.Listener<AuthenticatedUserModel>) model -> data[1] = model,
                exception -> error[0] = exception);

        // Waits at most 100 rounds of 50 ms, about 5 seconds, and stops early once both data[0]
        // and error[0] are set.
        for (int i = 0; i < 100 && (data[0] == null || error[0] == null); i++) {
            Thread.sleep(50);
            // Volley posts its responses to the main looper, which Robolectric holds until idle()
            // runs the posted callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("jan", data[0].LoginName);
        assertEquals(1103, error[0].getErrorCode());
        assertEquals("Not allowed", error[0].getErrorDetail());
        assertEquals(Integer.valueOf(7), ((AuthenticatedUserModel) error[0].getData()).UserId);
        // The refused call also reaches the success listener with its data, in addition to the
        // error listener.
        assertEquals(Integer.valueOf(7), data[1].UserId);
    }
}
