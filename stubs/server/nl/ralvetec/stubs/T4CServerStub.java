/*
 * Stand-in for the farm's T4C server (common.service, devicecard.service and sop.service), which the app reaches at
 * T4CSettingsManager's server address ("_IPADDRESS_" becomes "http://127.0.0.1:<port>", so the paths start at "/").
 * Plain HTTP on 127.0.0.1. Its farm is stubs/server/t4c-farm.json; writes change the in-memory copy only.
 * Every answer is the envelope {"meta":{"code","errortype","errordetail"},"data"}. It holds no licence logic.
 */
package nl.ralvetec.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class T4CServerStub {

    public static final String DATA_FILE = "stubs/server/t4c-farm.json";

    private static final String CS = "/common.service";
    private static final String DC = "/devicecard.service/DeviceCard.svc";
    /** The DeviceCard calls "<call>/<device id>" answered from the device's entry of the same name in the data file. */
    private static final List<String> DEVICE_CARD_CALLS = Arrays.asList("preset", "robotdata", "failedmilkings", "teatdata",
            "milkingdata", "wearparts", "robottimegraph", "deadmilktimegraph", "milktimegraph", "failedcows", "linertype");

    /** One request as the stand-in received it (header names in lower case). */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final JsonObject mFarm;
    private final HttpServer mServer;
    private final List<Received> mReceived = new ArrayList<>();
    private final Map<String, JsonObject> mFailures = new LinkedHashMap<>();

    private T4CServerStub(int port) throws IOException {
        mFarm = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = a free port). */
    public static T4CServerStub start(int port) throws IOException {
        return new T4CServerStub(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for T4CSettingsManager's server address. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The next request whose path starts with pathPrefix gets this meta code (1105 comes with HTTP 503) and no data. */
    public synchronized void failNext(String pathPrefix, int code, String errortype, String errordetail) {
        mFailures.put(pathPrefix.replace("_IPADDRESS_", ""), meta(code, errortype, errordetail));
    }

    public void failNext(String pathPrefix, int code, String errortype) {
        failNext(pathPrefix, code, errortype, null);
    }

    /** The farm it answers from (stubs/server/t4c-farm.json as read at start): a test may change it. */
    public JsonObject getFarm() {
        return mFarm;
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Received> getReceived() {
        return new ArrayList<>(mReceived);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        mReceived.add(new Received(exchange.getRequestMethod(), query == null ? path : path + "?" + query, headers, body));

        for (Iterator<Map.Entry<String, JsonObject>> it = mFailures.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonObject> failure = it.next();
            if (path.startsWith(failure.getKey())) {
                it.remove();
                int code = failure.getValue().get("code").getAsInt();
                send(exchange, code == 1105 ? 503 : 200, "application/json; charset=utf-8", envelope(failure.getValue(), JsonNull.INSTANCE));
                return;
            }
        }

        if (path.startsWith(CS + "/icons/") || path.startsWith(CS + "/file.svc/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonElement color = mFarm.getAsJsonObject(path.startsWith(CS + "/icons/") ? "icons" : "pictures").get(name);
            if (color == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "image/png", png(color.getAsString(), path.contains("/full/") ? 128 : 32));
            }
            return;
        }

        JsonElement data = route(path, body);
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (data instanceof JsonObject && ((JsonObject) data).has("_meta")) {
            send(exchange, 200, "application/json; charset=utf-8", envelope(((JsonObject) data).getAsJsonObject("_meta"), JsonNull.INSTANCE));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", envelope(meta(200, null, null), data));
        }
    }

    /** The data for a call, an error ({"_meta": …}) or null for an unknown path. */
    private JsonElement route(String path, String body) {
        String[] p = path.split("/");
        String last = p[p.length - 1];
        if (path.equals(CS + "/user.svc/login")) {
            return login(JsonParser.parseString(body).getAsJsonObject());
        } else if (path.startsWith(CS + "/user.svc/loginusers/remove/") && p.length == 7) {
            JsonArray list = loginUsers(p[5]);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("userid").getAsString().equals(last)) {
                    list.remove(i);
                }
            }
            return list;
        } else if (path.startsWith(CS + "/user.svc/loginusers/") && p.length == 5) {
            return loginUsers(last);
        } else if (path.equals(CS + "/user.svc/roles")) {
            return mFarm.get("roles");
        } else if (path.equals(CS + "/user.svc/animals")) {
            return mFarm.get("animals");
        } else if (path.equals(CS + "/user.svc/presets")) {
            return mFarm.get("presets");
        } else if (path.equals(CS + "/user.svc/product/list")) {
            return mFarm.get("products");
        } else if (path.equals(CS + "/user.svc/purchase")) {
            mFarm.getAsJsonArray("purchases").add(JsonParser.parseString(body));
            return new JsonPrimitive(true);
        } else if (path.startsWith(CS + "/user.svc/pno/robotalarmlist/")) {
            for (Map.Entry<String, JsonElement> device : mFarm.getAsJsonObject("devices").entrySet()) {
                if (device.getValue().getAsJsonObject().getAsJsonObject("preset").get("address").getAsString().equals(last)) {
                    return device.getValue().getAsJsonObject().get("alarms");
                }
            }
            return error(1102, "device", "Unknown device address " + last);
        } else if (path.startsWith(CS + "/analysis.svc/paymentconfirm/") || path.equals(CS + "/analysis.svc/scanlater")) {
            return JsonNull.INSTANCE;
        } else if (path.equals(CS + "/analysis.svc/application/session")) {
            mFarm.getAsJsonArray("sessions").add(JsonParser.parseString(body));
            return JsonNull.INSTANCE;
        } else if (path.startsWith(CS + "/appmenu.svc/list/")) {
            return mFarm.get("appmenu");
        } else if (path.equals("/sop.service/sop.svc/sop/help")) {
            return mFarm.get("help");
        } else if (path.equals(DC + "/device/listv2")) {
            return mFarm.get("barns");
        } else if (path.equals(DC + "/checkbulktankactive")) {
            return mFarm.get("bulktankactive");
        } else if (path.equals(DC + "/bulktank/list")) {
            // Newest first
            mFarm.getAsJsonArray("bulktanks").asList().sort((a, b) -> string(b.getAsJsonObject(), "date").compareTo(string(a.getAsJsonObject(), "date")));
            return mFarm.get("bulktanks");
        } else if (path.equals(DC + "/bulktank/save")) {
            return saveBulkTank(JsonParser.parseString(body).getAsJsonObject());
        } else if (path.equals(DC + "/device/changepart")) {
            return changePart(JsonParser.parseString(body).getAsJsonObject());
        } else if (path.startsWith(DC + "/") && p.length == 5 && DEVICE_CARD_CALLS.contains(p[3])) {
            JsonObject device = mFarm.getAsJsonObject("devices").getAsJsonObject(last);
            if (device == null) {
                return error(1102, "device", "Unknown device " + last);
            }
            return device.get(p[3]);
        }
        return null;
    }

    private JsonElement login(JsonObject model) {
        JsonObject user = null;
        for (JsonElement u : mFarm.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("loginname").getAsString().equals(string(model, "username"))) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null || !user.get("password").getAsString().equals(string(model, "password"))) {
            return error(1103, "login", "Invalid user name or password");
        }
        JsonObject role = null;
        for (JsonElement r : mFarm.getAsJsonArray("roles")) {
            if (r.getAsJsonObject().get("id").equals(user.get("role"))) {
                role = r.getAsJsonObject();
            }
        }
        boolean remember = model.has("remember") && model.get("remember").getAsBoolean();

        JsonObject authenticated = mFarm.getAsJsonObject("farm").deepCopy();
        authenticated.addProperty("active", true);
        authenticated.add("appsections", mFarm.get("appsections"));
        authenticated.add("contactid", user.get("contactid"));
        authenticated.add("loginname", user.get("loginname"));
        authenticated.add("name", user.get("name"));
        authenticated.addProperty("nonce", System.currentTimeMillis() / 1000);
        authenticated.add("picturefile", user.get("picturefile"));
        authenticated.addProperty("remember", remember);
        authenticated.add("role", role);
        authenticated.add("tagid", user.get("tagid"));
        authenticated.addProperty("token", UUID.randomUUID().toString());
        authenticated.add("userid", user.get("userid"));

        // The device's login list shows who logged in on it
        String udid = model.has("metrics") ? string(model.getAsJsonObject("metrics"), "udid") : null;
        if (udid != null) {
            JsonArray list = loginUsers(udid);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("userid").equals(user.get("userid"))) {
                    list.remove(i);
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("name", user.get("name"));
            entry.add("userid", user.get("userid"));
            entry.add("loginname", user.get("loginname"));
            entry.add("picturefile", user.get("picturefile"));
            entry.add("tagid", user.get("tagid"));
            entry.addProperty("remember", remember);
            entry.add("rolename", role == null ? JsonNull.INSTANCE : role.get("name"));
            list.add(entry);
        }
        return authenticated;
    }

    private JsonArray loginUsers(String udid) {
        JsonObject loginUsers = mFarm.getAsJsonObject("loginusers");
        if (!loginUsers.has(udid)) {
            loginUsers.add(udid, new JsonArray());
        }
        return loginUsers.getAsJsonArray(udid);
    }

    /** id 0 fills in the collection (id 0) of that date under a new id; another id replaces that record. */
    private JsonElement saveBulkTank(JsonObject tank) {
        int id = tank.has("id") ? tank.get("id").getAsInt() : 0;
        JsonArray tanks = mFarm.getAsJsonArray("bulktanks");
        int index = -1;
        int maxId = 0;
        for (int i = 0; i < tanks.size(); i++) {
            JsonObject t = tanks.get(i).getAsJsonObject();
            maxId = Math.max(maxId, t.get("id").getAsInt());
            if (t.get("id").getAsInt() == id && (id != 0 || t.get("date").equals(tank.get("date")))) {
                index = i;
            }
        }
        if (id != 0 && index < 0) {
            return new JsonPrimitive(false);
        }
        JsonObject saved = tank.deepCopy();
        saved.remove("bulkid");
        saved.addProperty("id", id != 0 ? id : maxId + 1);
        if (index < 0) {
            tanks.add(saved);
        } else {
            tanks.set(index, saved);
        }
        return new JsonPrimitive(true);
    }

    private JsonElement changePart(JsonObject change) {
        JsonObject device = mFarm.getAsJsonObject("devices").getAsJsonObject(string(change, "id"));
        String part = string(mFarm.getAsJsonObject("parttypes"), string(change, "type"));
        if (device == null || part == null) {
            return new JsonPrimitive(false);
        }
        JsonObject wearPart = new JsonObject();
        wearPart.add("changedate", change.get("changedate"));
        wearPart.addProperty("count", 0);
        wearPart.addProperty("attention", false);
        device.getAsJsonObject("wearparts").add(part, wearPart);
        // Liners are sent with their liner type: it becomes the robot's liner type, the first of its list.
        JsonArray linerTypes = device.getAsJsonArray("linertype");
        for (int i = 0; part.equals("liner") && linerTypes != null && i < linerTypes.size(); i++) {
            if (string(linerTypes.get(i).getAsJsonObject(), "id").equals(string(change, "type"))) {
                linerTypes.set(i, linerTypes.set(0, linerTypes.get(i)));
            }
        }
        return new JsonPrimitive(true);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = name == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject meta(int code, String errortype, String errordetail) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("errortype", errortype);
        meta.addProperty("errordetail", errordetail);
        return meta;
    }

    private static JsonObject error(int code, String errortype, String errordetail) {
        JsonObject error = new JsonObject();
        error.add("_meta", meta(code, errortype, errordetail));
        return error;
    }

    private byte[] envelope(JsonObject meta, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        envelope.add("data", data);
        return mGson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(String color, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
