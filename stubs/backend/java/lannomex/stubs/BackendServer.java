/*
 * Stand-in for the app's backend (portal.homes-app.example and the manager.*.example hosts): a
 * small working server on the JDK's com.sun.net.httpserver, HTTPS on 127.0.0.1:443 for /api/* and
 * HTTP on 127.0.0.1:80 for the building images (both serve every path). Its state lives in memory,
 * seeded from stubs/backend/data.json; every reply is worked out from that state and the posted
 * form fields.
 */
package lannomex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static BackendServer current;

    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File images;
    private final JSONArray counties, towns, houseTypes, buildings, users;
    private final List<JSONObject> houseRequests = new ArrayList<>();
    /** Watch topic -> (push token -> user id). */
    private final Map<String, Map<String, String>> watches = new LinkedHashMap<>();
    /** Building chats: topic, county_id, town, building_name, manager_contacts, members. */
    private final List<JSONObject> chats = new ArrayList<>();
    /** Chat messages by topic. */
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    private HttpsServer https;
    private HttpServer http;

    private BackendServer(File data) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        counties = seed.getJSONArray("counties");
        towns = seed.getJSONArray("towns");
        houseTypes = seed.getJSONArray("house_types");
        buildings = seed.getJSONArray("buildings");
        users = seed.getJSONArray("users");
        images = new File(data.getParentFile(), "images");
    }

    /** Seeds the state and binds HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer(new File(System.getProperty("stubs.data", "stubs/backend/data.json")));
            server.bind();
            current = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    /** Closes both listeners at once, releasing the ports. */
    public void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    /** The decoded form (and query) fields of every request received at path since start. */
    public static List<Map<String, String>> received(String path) {
        BackendServer server = current;
        List<Map<String, String>> list = new ArrayList<>();
        if (server != null) {
            synchronized (server) {
                List<Map<String, String>> got = server.received.get(path);
                if (got != null) list.addAll(got);
            }
        }
        return list;
    }

    private void bind() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", this::handle);
            http.setExecutor(pool);
        } catch (IOException e) {
            stop();
            throw e;
        }
        https.start();
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), params);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Reply reply;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            try {
                reply = route(method, path, params);
            } catch (Exception e) {
                reply = new Reply(500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
            }
        }
        System.out.println("backend " + method + " " + ex.getRequestHeaders().getFirst("Host") + " " + path + " " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Reply route(String method, String path, Map<String, String> p) throws Exception {
        if (method.equals("GET") && path.startsWith("/images/buildings/")) {
            return image(path.substring("/images/buildings/".length()));
        }
        switch (method + " " + path) {
            case "POST /api/buildings.json": return json(200, buildings(p));
            case "POST /api/getTowns": return json(200, townsByName(p));
            case "GET /api/getHouseTypes": return json(200, new JSONObject().put("results", houseTypes()));
            case "POST /api/getTowns.xml": return json(200, townsByCode(p));
            case "POST /api/getHouseTypes.xml": return json(200, new JSONObject().put("status", 1).put("housetypes", houseTypes()));
            case "POST /api/requestHouse.xml": return json(200, requestHouse(p));
            case "POST /api/joinWatch.xml": return joinWatch(p);
            case "POST /api/deleteSubscription.xml": return json(200, deleteSubscription(p));
            case "POST /api/joinBuildingChats.xml": return json(200, joinBuildingChat(p));
            case "POST /api/sendPush.xml": return json(200, sendPush(p));
            case "POST /api/updateprofile.xml": return updateProfile(p);
            case "POST /api/updatepassword.xml": return json(200, updatePassword(p));
            case "POST /api/login.xml": return json(200, login(p));
            case "POST /api/register.xml": return json(200, register(p));
            default: return json(404, fail("No " + method + " " + path + " here"));
        }
    }

    // ---- endpoints ----

    /** Every building, or those in the given county and town with a set of the given type at or under maxprice. */
    private JSONObject buildings(Map<String, String> p) throws JSONException {
        int max;
        try {
            max = blank(p.get("maxprice")) ? Integer.MAX_VALUE : Integer.parseInt(p.get("maxprice").trim());
        } catch (NumberFormatException e) {
            return fail("maxprice must be a whole number");
        }
        JSONArray results = new JSONArray();
        for (JSONObject b : each(buildings)) {
            JSONObject town = byId(towns, b.getInt("town_id"));
            JSONObject county = byId(counties, town.getInt("county_id"));
            if (!blank(p.get("county_id")) && !p.get("county_id").equals(county.getInt("id") + "")) continue;
            if (!blank(p.get("town_id")) && !p.get("town_id").equals(town.getInt("id") + "")) continue;
            boolean fits = false;
            for (JSONObject s : each(b.getJSONArray("sets"))) {
                fits |= (blank(p.get("house_type_id")) || p.get("house_type_id").equals(s.getInt("house_type_id") + "")) && s.getInt("rent") <= max;
            }
            if (!fits) continue;
            JSONObject out = new JSONObject(b.toString());
            out.remove("town_id");
            out.put("town", new JSONObject().put("id", town.getInt("id")).put("title", town.getString("title")));
            out.put("county", new JSONObject().put("id", county.getInt("id")).put("title", county.getString("title")));
            JSONArray sets = new JSONArray();
            for (JSONObject s : each(b.getJSONArray("sets"))) {
                JSONObject type = byId(houseTypes, s.getInt("house_type_id"));
                sets.put(new JSONObject().put("building_id", b.getInt("id")).put("rent", s.getInt("rent"))
                        .put("house_type_id", type.getInt("id"))
                        .put("house_type", new JSONObject().put("id", type.getInt("id")).put("title", type.getString("title"))));
            }
            out.put("sets", sets);
            results.put(out);
        }
        return new JSONObject().put("success", 1).put("results", results);
    }

    private JSONObject townsByName(Map<String, String> p) throws JSONException {
        if (blank(p.get("county"))) return fail("county is required");
        JSONObject county = null;
        for (JSONObject c : each(counties)) {
            if (c.getString("title").equalsIgnoreCase(p.get("county").trim())) county = c;
        }
        if (county == null) return fail("Unknown county " + p.get("county"));
        return new JSONObject().put("results", townsOf(county.getInt("id")));
    }

    private JSONObject townsByCode(Map<String, String> p) throws JSONException {
        if (blank(p.get("county_id"))) return fail("county_id is required");
        JSONObject county = byId(counties, p.get("county_id"));
        if (county == null) return fail("No towns for county " + p.get("county_id"));
        return new JSONObject().put("status", 1).put("towns", townsOf(county.getInt("id")));
    }

    private JSONArray townsOf(int countyId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject t : each(towns)) {
            if (t.getInt("county_id") == countyId) {
                list.put(new JSONObject().put("id", t.getInt("id")).put("county_id", countyId).put("title", t.getString("title")));
            }
        }
        return list;
    }

    private JSONArray houseTypes() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject t : each(houseTypes)) {
            list.put(new JSONObject().put("id", t.getInt("id")).put("title", t.getString("title")));
        }
        return list;
    }

    private JSONObject requestHouse(Map<String, String> p) throws JSONException {
        String missing = missing(p, "user_id", "county_id", "town", "house_type_id", "maxprice");
        if (missing != null) return fail(missing + " is required");
        if (byId(users, p.get("user_id")) == null) return fail("Unknown user, log in again");
        JSONObject county = byId(counties, p.get("county_id"));
        if (county == null) return fail("Unknown county " + p.get("county_id"));
        JSONObject town = town(county, p.get("town"));
        if (town == null) return fail(p.get("town") + " is not a town of " + county.getString("title"));
        JSONObject type = byId(houseTypes, p.get("house_type_id"));
        if (type == null) return fail("Unknown house type");
        int max;
        try {
            max = Integer.parseInt(p.get("maxprice").trim());
        } catch (NumberFormatException e) {
            return fail("maxprice must be a whole number");
        }
        if (max <= 0) return fail("maxprice must be above 0");
        int matches = 0;
        for (JSONObject b : each(buildings)) {
            if (b.getInt("town_id") != town.getInt("id")) continue;
            for (JSONObject s : each(b.getJSONArray("sets"))) {
                if (s.getInt("house_type_id") == type.getInt("id") && s.getInt("rent") <= max) matches++;
            }
        }
        houseRequests.add(new JSONObject().put("id", houseRequests.size() + 1).put("user_id", p.get("user_id"))
                .put("town_id", town.getInt("id")).put("house_type_id", type.getInt("id")).put("maxprice", max));
        return new JSONObject().put("status", 1).put("request_id", houseRequests.size())
                .put("message", "Request received: " + type.getString("title") + " in " + town.getString("title") + ", "
                        + county.getString("title") + " up to KES " + max + ". Listings matching now: " + matches + ".");
    }

    private Reply joinWatch(Map<String, String> p) throws JSONException {
        String missing = missing(p, "token", "user_id", "topic", "town", "county_id");
        if (missing != null) return json(200, fail(missing + " is required"));
        if (byId(users, p.get("user_id")) == null) return json(200, fail("Unknown user, log in again"));
        if (byId(counties, p.get("county_id")) == null) return json(200, fail("Unknown county " + p.get("county_id")));
        watches.computeIfAbsent(p.get("topic"), k -> new LinkedHashMap<>()).put(p.get("token"), p.get("user_id"));
        return new Reply(200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject deleteSubscription(Map<String, String> p) throws JSONException {
        String missing = missing(p, "token", "topic");
        if (missing != null) return fail(missing + " is required");
        Map<String, String> members = watches.get(p.get("topic"));
        if (members == null || members.remove(p.get("token")) == null) return fail("Not subscribed to " + p.get("topic"));
        if (members.isEmpty()) watches.remove(p.get("topic"));
        return new JSONObject().put("status", 1).put("message", "Left " + p.get("topic"));
    }

    private JSONObject joinBuildingChat(Map<String, String> p) throws JSONException {
        String missing = missing(p, "token", "user_id", "town", "county_id", "manager_contacts", "building_name");
        if (missing != null) return fail(missing + " is required");
        if (byId(users, p.get("user_id")) == null) return fail("Unknown user, log in again");
        JSONObject county = byId(counties, p.get("county_id"));
        if (county == null) return fail("Unknown county " + p.get("county_id"));
        if (town(county, p.get("town")) == null) return fail(p.get("town") + " is not a town of " + county.getString("title"));
        JSONObject chat = null;
        for (JSONObject c : chats) {
            if (c.getInt("county_id") == county.getInt("id") && c.getString("town").equalsIgnoreCase(p.get("town").trim())
                    && c.getString("building_name").equalsIgnoreCase(p.get("building_name").trim())) chat = c;
        }
        if (chat == null) {
            chat = new JSONObject().put("topic", "building_" + (chats.size() + 1)).put("county_id", county.getInt("id"))
                    .put("town", p.get("town").trim()).put("building_name", p.get("building_name").trim())
                    .put("manager_contacts", p.get("manager_contacts")).put("members", new JSONObject());
            chats.add(chat);
        }
        chat.getJSONObject("members").put(p.get("token"), p.get("user_id"));
        return new JSONObject().put("status", 1).put("topic", chat.getString("topic"))
                .put("message", "Joined the chat of " + chat.getString("building_name"));
    }

    private JSONObject sendPush(Map<String, String> p) throws JSONException {
        String missing = missing(p, "message", "token", "transId", "user_id", "topic");
        if (missing != null) return fail(missing + " is required");
        if (byId(users, p.get("user_id")) == null) return fail("Unknown user, log in again");
        String trans = p.get("transId").trim();
        if (!trans.equals("1") && !trans.equals("2") && !trans.equals("3")) return fail("Unknown transId " + trans);
        boolean known = watches.containsKey(p.get("topic"));
        for (JSONObject c : chats) known |= c.getString("topic").equals(p.get("topic"));
        if (!known) return fail("Nobody has joined " + p.get("topic"));
        messages.computeIfAbsent(p.get("topic"), k -> new ArrayList<>()).add(new JSONObject()
                .put("user_id", p.get("user_id")).put("transId", trans).put("message", p.get("message"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return new JSONObject().put("status", 1).put("message", "Message sent to " + p.get("topic"));
    }

    private Reply updateProfile(Map<String, String> p) throws JSONException {
        JSONObject errors = new JSONObject();
        for (String field : new String[]{"first_name", "last_name", "email", "phone", "password"}) {
            if (blank(p.get(field))) errors.put(field, new JSONArray().put("The " + field.replace('_', ' ') + " field is required."));
        }
        JSONObject user = blank(p.get("phone")) ? null : byField("phone", p.get("phone"));
        if (!errors.has("email")) {
            JSONObject owner = byField("email", p.get("email"));
            if (!EMAIL.matcher(p.get("email").trim()).matches()) {
                errors.put("email", new JSONArray().put("The email must be a valid email address."));
            } else if (owner != null && owner != user) {
                errors.put("email", new JSONArray().put("The email has already been taken."));
            }
        }
        if (errors.length() > 0) return json(422, errors);
        if (user == null) return json(200, fail("No user with phone " + p.get("phone")));
        if (!user.getString("password").equals(p.get("password"))) return json(200, fail("Wrong password"));
        user.put("first_name", p.get("first_name").trim()).put("last_name", p.get("last_name").trim()).put("email", p.get("email").trim());
        return json(200, new JSONObject().put("status", 1).put("message", "Profile updated").put("user", publicUser(user)));
    }

    private JSONObject updatePassword(Map<String, String> p) throws JSONException {
        String missing = missing(p, "phone", "password", "newpassword");
        if (missing != null) return fail(missing + " is required");
        JSONObject user = byField("phone", p.get("phone"));
        if (user == null) return fail("No user with phone " + p.get("phone"));
        if (!user.getString("password").equals(p.get("password"))) return fail("Wrong password");
        user.put("password", p.get("newpassword"));
        return new JSONObject().put("status", 1).put("message", "Password changed");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String missing = missing(p, "phone", "password");
        if (missing != null) return fail(missing + " is required");
        JSONObject user = byField("phone", p.get("phone"));
        if (user == null) return fail("No user with phone " + p.get("phone"));
        if (!user.getString("password").equals(p.get("password"))) return fail("Wrong password");
        return new JSONObject().put("status", 1).put("message", "Welcome back " + user.getString("first_name")).put("user", publicUser(user));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String missing = missing(p, "first_name", "last_name", "email", "phone", "password");
        if (missing != null) return fail(missing + " is required");
        if (!EMAIL.matcher(p.get("email").trim()).matches()) return fail("The email must be a valid email address");
        if (byField("phone", p.get("phone")) != null) return fail("Phone " + p.get("phone").trim() + " is already registered");
        if (byField("email", p.get("email")) != null) return fail("Email " + p.get("email").trim() + " is already registered");
        int id = 0;
        for (JSONObject u : each(users)) id = Math.max(id, u.getInt("id"));
        JSONObject user = new JSONObject().put("id", id + 1).put("first_name", p.get("first_name").trim())
                .put("last_name", p.get("last_name").trim()).put("email", p.get("email").trim())
                .put("phone", p.get("phone").trim()).put("password", p.get("password"));
        users.put(user);
        return new JSONObject().put("status", 1).put("message", "Welcome " + user.getString("first_name")).put("user", publicUser(user));
    }

    private Reply image(String name) throws IOException, JSONException {
        File file = new File(images, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            return json(404, fail("No image " + name));
        }
        return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    // ---- state look-ups ----

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject byId(JSONArray array, Object id) throws JSONException {
        for (JSONObject o : each(array)) {
            if (String.valueOf(o.getInt("id")).equals(String.valueOf(id).trim())) return o;
        }
        return null;
    }

    private JSONObject byField(String field, String value) throws JSONException {
        for (JSONObject u : each(users)) {
            if (u.getString(field).equalsIgnoreCase(value.trim())) return u;
        }
        return null;
    }

    private JSONObject town(JSONObject county, String title) throws JSONException {
        for (JSONObject t : each(towns)) {
            if (t.getInt("county_id") == county.getInt("id") && t.getString("title").equalsIgnoreCase(title.trim())) return t;
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject u) throws JSONException {
        return new JSONObject().put("id", u.getInt("id")).put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name")).put("email", u.getString("email")).put("phone", u.getString("phone"));
    }

    private static String missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (blank(p.get(key))) return key;
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }

    private static Reply json(int code, JSONObject body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }
}
