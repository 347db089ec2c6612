/*
 * Stand-in for the licence (tunnel) server behind Urls.LICENSE_SERVER_FARM_LIST and LICENSE_SERVER_IP_LIST
 * ("/Tunnel.Service/farm.svc/networks" and "/Tunnel.Service/farm.svc/network/<id>" after its address).
 * Plain HTTP on 127.0.0.1. It ALWAYS refuses: every call gets the error envelope, with no data.
 */
package nl.ralvetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStub {

    private static final String REFUSAL = "{\"meta\":{\"code\":1103,\"errortype\":\"license\",\"errordetail\":\"Licence refused\"},\"data\":null}";

    private final HttpServer mServer;

    private LicenseServerStub(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/Tunnel.Service/farm.svc/", LicenseServerStub::refuse);
        mServer.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = a free port). */
    public static LicenseServerStub start(int port) throws IOException {
        return new LicenseServerStub(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value that replaces the licence server address (http://tunnelserver.example). */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = REFUSAL.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
