/*
 * A stand-in for the build-distribution web service, for tests and the start command.
 * It serves the sign-in page, session cookies, JWT tokens, the apps page with its embedded
 * JSON, the release list/detail API, package downloads and PNG icons, all from
 * stubs/service/data.json (path relative to the working directory, or -Dstandin.data=...).
 */
package com.galdatra.appcenterclient.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Runs a loopback HTTP server on a port the system picks, serving a sign-in, token and
 * release-download flow built from a JSON data file, for clients under test. A form POST to
 * /sign-in with the account's name and password sets a session cookie. The /apps page and
 * /auth/token need that cookie, and the token that /auth/token returns must come back as a Bearer
 * header on the release list and detail API. Package bytes are built once per release at
 * construction from the release id and size, so the same data file always gives the same
 * downloads. Each request's path, query and headers are logged so tests can check calls with
 * requestCount and lastHeaders, and newRequestQueue points a Volley queue at this server by
 * rewriting the service's https origin in each URL to baseUrl. Call start before use and stop
 * afterwards; sessions and tokens stay in memory, with no expiry, until then.
 */
public final class StandInService {
    private static final String[] USER_FIELDS = {"id", "display_name", "email", "name", "can_change_password",
            "created_at", "origin", "next_nps_survey_date", "feature_flags", "is_microsoft_internal"};
    private static final String[] APP_FIELDS = {"id", "app_secret", "description", "display_name", "name", "os",
            "platform", "origin", "created_at", "updated_at", "release_type", "member_permissions",
            "icon_source", "feature_flags"};
    private static final String[] RELEASE_FIELDS = {"id", "version", "short_version", "size", "min_os",
            "android_min_api_level", "device_family", "uploaded_at", "enabled", "release_notes"};

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> packages = new HashMap<>(); // "app/id" -> bytes, filled at start
    private final List<Object[]> log = Collections.synchronizedList(new ArrayList<>()); // {uri, headers}

    private StandInService(JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement app : data.getAsJsonArray("apps"))
            for (JsonElement r : app.getAsJsonObject().getAsJsonArray("releases"))
                packages.put(str(app, "name") + "/" + str(r, "id"),
                        buildPackage(r.getAsJsonObject().get("id").getAsLong(), r.getAsJsonObject().get("size").getAsInt()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StandInService start() {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("standin.data", "stubs/service/data.json")))) {
            StandInService s = new StandInService(new Gson().fromJson(in, JsonObject.class));
            s.server.start();
            s.initProps(); // fail early if the data cannot be embedded in the page
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in service could not start", e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public JsonObject data() { return data.deepCopy(); }

    public com.android.volley.RequestQueue newRequestQueue(android.content.Context context) {
        return com.android.volley.toolbox.Volley.newRequestQueue(context,
                new com.android.volley.toolbox.HurlStack(url -> url.replace("https://appcenter.ms", baseUrl())));
    }

    /** Number of received requests whose path (with query) starts with the prefix. */
    public int requestCount(String pathPrefix) {
        synchronized (log) {
            int n = 0;
            for (Object[] e : log) if (((String) e[0]).startsWith(pathPrefix)) n++;
            return n;
        }
    }

    /** Request headers of the last request whose path (with query) starts with the prefix, or null. */
    public Headers lastHeaders(String pathPrefix) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--)
                if (((String) log.get(i)[0]).startsWith(pathPrefix)) return (Headers) log.get(i)[1];
            return null;
        }
    }

    /** Plays the browser: posts the form to /sign-in and returns "session=<id>", or null if refused. */
    public String signIn(String user, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/sign-in").openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "user=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
            int code = c.getResponseCode();
            String cookie = c.getHeaderField("Set-Cookie");
            c.disconnect();
            if (code != 302 || cookie == null) return null;
            return cookie.split(";")[0].trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        log.add(new Object[]{query == null ? path : path + "?" + query, ex.getRequestHeaders()});
        try {
            String[] p = path.substring(1).split("/");
            String method = ex.getRequestMethod();
            if (path.equals("/sign-in") && method.equals("POST")) postSignIn(ex);
            else if (path.equals("/sign-in")) send(ex, 200, "text/html; charset=utf-8", signInPage(""));
            else if (path.equals("/auth/token")) token(ex);
            else if (path.equals("/apps") || path.equals("/apps/")) appsPage(ex);
            else if (path.startsWith("/api/v0.1/apps/") && (p.length == 6 || p.length == 7) && p[5].equals("releases")) releases(ex, p);
            else if (p.length == 3 && p[0].equals("download")) download(ex, p[1], p[2].replaceAll("\\.[a-z]+$", ""));
            else if (p.length == 2 && p[0].equals("icons") && findApp(p[1].replace(".png", "")) != null)
                send(ex, 200, "image/png", png(str(findApp(p[1].replace(".png", "")), "icon_color")));
            else if (path.equals("/avatar.png")) send(ex, 200, "image/png", png(str(data.get("account"), "avatar_color")));
            else send(ex, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void postSignIn(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject account = data.getAsJsonObject("account");
        if (str(account, "name").equals(form.get("user")) && str(account, "password").equals(form.get("password"))) {
            String id = randomId();
            sessions.add(id);
            ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
            redirect(ex, baseUrl() + "/apps");
        } else {
            send(ex, 401, "text/html; charset=utf-8", signInPage("<p>Wrong user name or password.</p>"));
        }
    }

    private void token(HttpExchange ex) throws IOException {
        if (!hasSession(ex)) { send(ex, 401, "application/json", "{\"message\":\"not signed in\"}"); return; }
        // The jwtToken handed out here is 32 random hex characters, not a JWT with three
        // dot-separated base64url parts. Clients therefore cannot decode claims or an expiry from
        // it, and releases accepts it only by exact membership in the tokens set.
        String t = randomId();
        tokens.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("jwtToken", t);
        send(ex, 200, "application/json", gson.toJson(o));
    }

    private void appsPage(HttpExchange ex) throws IOException {
        if (!hasSession(ex)) { redirect(ex, baseUrl() + "/sign-in"); return; }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Apps</title><script>window.initProps = "
                + initProps() + ";</script></head><body><div id=\"app\"></div></body></html>");
    }

    private void releases(HttpExchange ex, String[] p) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
            send(ex, 401, "application/json", "{\"message\":\"unauthorized\"}");
            return;
        }
        JsonObject app = findApp(p[4]);
        if (!p[3].equals(str(data.get("account"), "name")) || app == null) { send(ex, 404, "application/json", "{\"message\":\"app not found\"}"); return; }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement r : app.getAsJsonArray("releases")) list.add(release(app, r.getAsJsonObject()));
        if (p.length == 6) { // newest first, without the detail-only fields
            list.sort((a, b) -> str(b, "uploaded_at").compareTo(str(a, "uploaded_at")));
            JsonArray out = new JsonArray();
            for (JsonObject r : list) { r.remove("release_notes"); r.remove("download_url"); out.add(r); }
            send(ex, 200, "application/json", gson.toJson(out));
            return;
        }
        for (JsonObject r : list)
            if (str(r, "id").equals(p[6])) { send(ex, 200, "application/json", gson.toJson(r)); return; }
        send(ex, 404, "application/json", "{\"message\":\"release not found\"}");
    }

    private void download(HttpExchange ex, String app, String id) throws IOException {
        byte[] bytes = packages.get(app + "/" + id);
        if (bytes == null) { send(ex, 404, "text/plain", "not found"); return; }
        String type = "Android".equals(str(findApp(app), "os")) ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    // ---- content ----

    /** The JSON embedded in the apps page: {"user":..., "apps":[every app], "csrfToken":...}. */
    private String initProps() {
        JsonObject account = data.getAsJsonObject("account");
        JsonObject user = pick(account, USER_FIELDS);
        user.addProperty("avatar_url", baseUrl() + "/avatar.png");
        JsonArray apps = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("apps")) {
            JsonObject app = pick(a.getAsJsonObject(), APP_FIELDS);
            app.addProperty("icon_url", baseUrl() + "/icons/" + str(a, "name") + ".png");
            app.add("repositories", new JsonArray());
            apps.add(app);
        }
        JsonObject props = new JsonObject();
        props.add("user", user);
        props.add("apps", apps);
        props.addProperty("csrfToken", randomId());
        String json = gson.toJson(props);
        if (json.contains(";") || json.toLowerCase().contains("</script"))
            throw new IllegalStateException("data.json: user/app fields must not contain ';' or '</script'");
        return json;
    }

    /** A release as the detail endpoint returns it (the list drops release_notes and download_url). */
    private JsonObject release(JsonObject app, JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("app_name", str(app, "name"));
        o.addProperty("app_display_name", str(app, "display_name"));
        o.addProperty("app_os", str(app, "os"));
        o.addProperty("app_icon_url", baseUrl() + "/icons/" + str(app, "name") + ".png");
        o.addProperty("is_external_build", false);
        o.addProperty("origin", str(app, "origin"));
        for (Map.Entry<String, JsonElement> e : pick(r, RELEASE_FIELDS).entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("bundle_identifier", r.has("bundle_identifier") ? str(r, "bundle_identifier") : str(app, "bundle_identifier"));
        o.add("package_hashes", new JsonArray());
        o.addProperty("download_url", downloadUrl(app, str(r, "id")));
        o.addProperty("install_url", downloadUrl(app, str(r, "id")));
        JsonArray destinations = new JsonArray();
        for (JsonElement g : app.getAsJsonArray("distribution_groups")) {
            JsonObject d = g.getAsJsonObject().deepCopy();
            d.addProperty("destination_type", "group");
            destinations.add(d);
        }
        o.add("destinations", destinations);
        o.addProperty("destination_type", "group");
        o.add("distribution_groups", app.getAsJsonArray("distribution_groups").deepCopy());
        return o;
    }

    private String downloadUrl(JsonObject app, String id) {
        return baseUrl() + "/download/" + str(app, "name") + "/" + id + ("Android".equals(str(app, "os")) ? ".apk" : ".ipa");
    }

    /** The package's bytes: {@code size} pseudo-random bytes seeded by the release id. */
    private static byte[] buildPackage(long seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private static byte[] png(String color) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color == null ? "#808080" : color).getRGB();
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ---- helpers ----

    private boolean hasSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
            for (String part : header.split(";")) {
                String c = part.trim();
                if (c.startsWith("session=") && sessions.contains(c.substring(8).trim())) return true;
            }
        return false;
    }

    private JsonObject findApp(String name) {
        for (JsonElement a : data.getAsJsonArray("apps"))
            if (str(a, "name").equals(name)) return a.getAsJsonObject();
        return null;
    }

    private static JsonObject pick(JsonObject from, String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) if (from.has(f)) o.add(f, from.get(f).deepCopy());
        return o;
    }

    private static String str(JsonElement o, String field) {
        JsonElement e = o.getAsJsonObject().get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String randomId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String signInPage(String message) {
        return "<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1>" + message
                + "<form method=\"post\" action=\"/sign-in\"><input name=\"user\" placeholder=\"User name\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }
}
