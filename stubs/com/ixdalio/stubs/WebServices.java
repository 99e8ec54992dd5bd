/*
 * Stand-in for the maker's web services, which cannot be had here: the LED repair server, bug
 * reports, ad cascades, popup rules and intervals, more apps, update notifications and the web
 * app. One server on this machine (HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443) answers for all
 * their host names; the JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts it
 * through -Djavax.net.ssl.trustStore (the keystore the build makes), both set in pom.xml.
 * Answers are built from the data files under stubs/data and from the request; what clients send
 * (pushes, reports, logins) is kept under target/stubs-state for later requests.
 */
package com.ixdalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServices implements HttpHandler {

    /** The running servers are kept in the system properties, so every Robolectric sandbox sees them. */
    private static final String RUNNING = "stubs.webservices.running";

    private static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));
    private static final File STATE = new File(System.getProperty("stubs.state", "target/stubs-state"));

    private WebServices() {
    }

    /** Starts the server unless it already runs. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        STATE.mkdirs();
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", new WebServices());
            server.start();
        }
        System.getProperties().put(RUNNING, new HttpServer[] {http, https});
    }

    /** Stops the server; clients then find nobody listening. */
    public static synchronized void stop() {
        HttpServer[] servers = (HttpServer[]) System.getProperties().remove(RUNNING);
        if (servers != null) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // The sandbox's TLS provider (Conscrypt under Robolectric), as the clients use.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parameters(exchange);
            if (path.startsWith("/img/")) {
                File image = new File(DATA, path.substring(1));
                if (image.isFile()) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            String body;
            switch (host + path) {
                case "flashlight.example/flashlight/endpoints/sort.php": body = sortLights(query); break;
                case "flashlight.example/flashlight/endpoints/push.php": body = pushLight(query); break;
                case "bugs.example/add_bugreport.php": body = addBugReport(query); break;
                case "ads-config.example/get_app_cascades": body = cascades(query); break;
                case "popups.example/popups.php": body = popups(query); break;
                case "moreapps.vendor.example/popups.php": body = popupIntervals(query); break;
                case "moreapps.example/moreapps.php": body = moreapps(query); break;
                case "updates.example/adm/srvcmd.php":
                case "notifications.example/adm/srvcmd.php": body = notification(query); break;
                case "localhost/webapp/login.php": body = login(query); break;
                case "localhost/webapp/index.php": body = page(query); break;
                default: body = null;
            }
            if (body == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // --- LED repair server ---

    private static String sortLights(Map<String, String> query) throws Exception {
        List<String> lights = new ArrayList<String>();
        List<String[]> pushes = pushes();
        // The lights this device reported working, the latest first, then the default list.
        for (int i = pushes.size() - 1; i >= 0; i--) {
            String[] push = pushes.get(i);
            if (push[0].equals(query.get("manuf")) && push[1].equals(query.get("model"))
                    && push[3].equals("yes") && !lights.contains(push[2])) {
                lights.add(push[2]);
            }
        }
        JSONArray defaults = data("lights.json").getJSONArray("default");
        for (int i = 0; i < defaults.length(); i++) {
            if (!lights.contains(defaults.getString(i))) {
                lights.add(defaults.getString(i));
            }
        }
        JSONArray answer = new JSONArray();
        for (String light : lights) {
            answer.put(new JSONObject().put("class", light));
        }
        return new JSONObject().put("status", "ok").put("lights", answer).toString();
    }

    private static String pushLight(Map<String, String> query) throws IOException, JSONException {
        String[] fields = {query.get("manuf"), query.get("model"), query.get("method"), query.get("valueLight")};
        for (String field : fields) {
            if (field == null || field.isEmpty()) {
                return new JSONObject().put("status", "error").put("error", "missing parameter").toString();
            }
        }
        append("pushes.tsv", String.join("\t", fields));
        return new JSONObject().put("status", "ok").toString();
    }

    /** Each push the repair server has received: manufacturer, model, method, value. */
    public static List<String[]> pushes() throws IOException {
        List<String[]> pushes = new ArrayList<String[]>();
        for (String line : state("pushes.tsv")) {
            pushes.add(line.split("\t", -1));
        }
        return pushes;
    }

    // --- Bug reports ---

    private static String addBugReport(Map<String, String> query) throws IOException, JSONException {
        if (query.get("bundle") == null) {
            return new JSONObject().put("success", false).put("error", "missing bundle").toString();
        }
        JSONObject report = new JSONObject(query);
        if (query.get("usageInfos") != null) {
            report.put("usageInfos", new String(Base64.getMimeDecoder().decode(query.get("usageInfos")), StandardCharsets.UTF_8));
        }
        append("bugreports.jsonl", report.toString());
        return new JSONObject().put("success", true).put("error", "").toString();
    }

    /** Each bug report received, with its parameters and the usage infos decoded. */
    public static List<JSONObject> bugReports() throws IOException, JSONException {
        List<JSONObject> reports = new ArrayList<JSONObject>();
        for (String line : state("bugreports.jsonl")) {
            reports.add(new JSONObject(line));
        }
        return reports;
    }

    // --- Ads and popups ---

    private static String cascades(Map<String, String> query) throws Exception {
        JSONObject apps = data("cascades.json");
        if (!apps.has(String.valueOf(query.get("package")))) {
            return new JSONObject().put("success", false).toString();
        }
        JSONObject app = apps.getJSONObject(query.get("package"));
        String store = query.get("store");
        JSONArray content = app.getJSONArray(store != null && app.has(store) ? store : "default");
        return new JSONObject().put("success", true).put("content", content).toString();
    }

    private static String popups(Map<String, String> query) throws Exception {
        JSONObject apps = data("popups.json");
        String app = String.valueOf(query.get("app"));
        if (!apps.has(app)) {
            return new JSONObject().put("success", false).put("error", "unknown app " + app).put("content", JSONObject.NULL).toString();
        }
        JSONObject stores = apps.getJSONObject(app);
        JSONObject popups = stores.optJSONObject(String.valueOf(query.get("store")));
        JSONObject content = new JSONObject().put("popups", popups == null ? new JSONObject() : popups);
        return new JSONObject().put("success", true).put("error", JSONObject.NULL).put("content", content).toString();
    }

    private static String popupIntervals(Map<String, String> query) throws Exception {
        JSONObject apps = data("popup_intervals.json");
        String app = String.valueOf(query.get("app"));
        if (!apps.has(app)) {
            return new JSONObject().put("success", false).toString();
        }
        JSONObject content = new JSONObject().put("popups", apps.getJSONObject(app));
        return new JSONObject().put("success", true).put("content", content).toString();
    }

    // --- More apps ---

    private static String moreapps(Map<String, String> query) throws Exception {
        JSONObject languages = data("moreapps.json");
        String language = languages.has(String.valueOf(query.get("lang"))) ? query.get("lang") : "en";
        JSONObject list = languages.getJSONObject(language);
        int version = list.getInt("version");
        JSONObject content = new JSONObject().put("version", version);
        if (!String.valueOf(version).equals(query.get("moreapps"))) {
            // The client lacks this version: send the apps, less the asking app itself.
            JSONArray items = list.getJSONArray("apps");
            JSONObject apps = new JSONObject();
            List<String> order = new ArrayList<String>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String bundle = item.getString("bundle");
                if (bundle.equals(query.get("app"))) {
                    continue;
                }
                order.add(bundle);
                apps.put(bundle, new JSONObject()
                        .put("bundle", bundle)
                        .put("title", item.getString("title"))
                        .put("text", item.getString("text"))
                        .put("buttonTitle", item.getString("buttonTitle"))
                        .put("url", item.optString("url", bundle))
                        .put("logo", "https://moreapps.example/img/" + item.getString("logo"))
                        .put("visual", item.has("visual") ? "https://moreapps.example/img/" + item.getString("visual") : JSONObject.NULL));
            }
            content.put("order", String.join(",", order)).put("apps", apps);
        }
        return new JSONObject().put("success", true).put("error", JSONObject.NULL).put("content", content).toString();
    }

    // --- Update notifications ---

    private static String notification(Map<String, String> query) throws Exception {
        JSONObject answer = new JSONObject();
        JSONArray notifications = data("notifications.json").optJSONArray(String.valueOf(query.get("app")));
        if (!"getappnotif".equals(query.get("cmd")) || notifications == null) {
            return answer.toString();
        }
        JSONObject found = find(notifications, query.get("v"), String.valueOf(query.get("lang")));
        if (found == null) {
            found = find(notifications, query.get("v"), "en");
        }
        if (found != null) {
            for (String name : new String[] {"delay", "time", "title", "text", "expiration"}) {
                if (found.has(name)) {
                    answer.put(name, found.get(name));
                }
            }
        }
        return answer.toString();
    }

    private static JSONObject find(JSONArray notifications, String version, String language) throws JSONException {
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject candidate = notifications.getJSONObject(i);
            if (candidate.getString("version").equals(version) && candidate.getString("lang").equals(language)) {
                return candidate;
            }
        }
        return null;
    }

    // --- Web app ---

    private static String login(Map<String, String> query) throws IOException {
        if (!"1".equals(query.get("LOGANDROID")) || query.get("seed") == null) {
            return null;
        }
        String session = new BigInteger(64, new SecureRandom()).toString(16);
        append("sessions.txt", session + "\t" + query.get("seed"));
        return "PHPSESSID\u00A7" + session;
    }

    private static String page(Map<String, String> query) throws Exception {
        boolean loggedIn = false;
        for (String line : state("sessions.txt")) {
            loggedIn |= line.split("\t")[0].equals(query.get("PHPSESSID"));
        }
        File file = new File(DATA, "webapp/" + query.get("p") + ".html");
        if (!loggedIn || !file.isFile() || query.get("p").contains("/")) {
            return null;
        }
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(html.getBytes(StandardCharsets.UTF_8))));
        return "ok\u00A7" + query.get("p") + "\u00A7" + query.get("PHPSESSID") + "\u00A7" + md5 + "\u00A7" + html;
    }

    // --- Plumbing ---

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            text = text == null ? body : text + "&" + body;
        }
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    private static synchronized void append(String name, String line) throws IOException {
        STATE.mkdirs();
        FileWriter writer = new FileWriter(new File(STATE, name), StandardCharsets.UTF_8, true);
        try {
            writer.write(line.replace('\n', ' ') + "\n");
        } finally {
            writer.close();
        }
    }

    private static synchronized List<String> state(String name) throws IOException {
        File file = new File(STATE, name);
        return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }
}
