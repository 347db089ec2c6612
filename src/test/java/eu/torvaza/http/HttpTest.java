/*
 * Runs a JDK HttpServer on loopback before each test and stops it after, and points HttpHelper and
 * DownloadHelper at it. The /upload context records the request's Content-Type and answers with a
 * small JSON naming the file. The /icon.png context announces a longer body than it sends.
 * Together the tests check that an upload goes out as a multipart form whose answer is parsed into
 * FileName, and that a download cut short leaves no file behind.
 */
package eu.torvaza.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private HttpServer mServer;
    private String mContentType;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() reads the chosen port back. A
        // backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/upload", exchange -> {
            // This is written on the server's thread and read by the test once upload returns.
            mContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] answer = "{\"name\":\"photo.png\",\"status\":true}".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the JSON's byte count, so the client reads the whole
            // answer.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // The connection drops after 10 of the 100 bytes
        mServer.createContext("/icon.png", exchange -> {
            // Sending 100 as the length fixes the Content-Length, so the 10 bytes written fall
            // short of it when the exchange closes.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Test
    public void uploadSendsTheFileAsAMultipartForm() {
        HttpUploadResponseObject response = new HttpHelper(url("/upload")).upload("photo.png", new byte[]{1, 2, 3});

        // Passing the header as the message shows the actual Content-Type if the check fails.
        assertTrue(mContentType, mContentType.startsWith("multipart/form-data; boundary="));
        assertEquals("photo.png", response.FileName);
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileToServeLater() {
        // The target lies under Robolectric's external storage directory.
        File icon = new File(Environment.getExternalStorageDirectory(), "icons/icon.png");

        new DownloadHelper().Download(url("/icon.png"), icon.getPath());

        // The download hit the short body, so no file may remain at the path.
        assertFalse(icon.exists());
    }
}
