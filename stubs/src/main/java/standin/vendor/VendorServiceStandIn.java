// Stand-in for the vendor's service, written from its clients (lib.common.utils.api.*): licences
// (always refused, by LicenseServerStandIn), product releases and add-ons, server links, error
// reports and the web dashboard.
package standin.vendor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Listens on 127.0.0.1 only and prints one line on its console for each request it takes.
 * <ul>
 * <li>{@code /v1/licenses/*}: refused with the licence error code; no key is accepted.</li>
 * <li>{@code GET /v1/products/ID/versions} and {@code .../addons}: the JSON list in the file
 * {@code ID/versions.json} or {@code ID/addons.json} of the folder named by the system property
 * {@value #DATA_PROPERTY}, as {@code {"versions": [...]}} or {@code {"addons": [...]}}; without
 * folder or file, an empty list.</li>
 * <li>{@code POST /v1/server-links/codes}: a new link code for the server, remembered for
 * {@value #CODE_MINUTES} minutes, with the page {@code /link/CODE}; opening that page (GET) links
 * the server. {@code GET /v1/server-links/SERVER} answers whether it is linked, and
 * {@code POST /v1/server-links/SERVER/metrics} is taken from a linked server only.</li>
 * <li>{@code POST /v1/errors}: an error report.</li>
 * <li>{@code POST /dashboard/servers}: a dashboard registration, answered with a token;
 * {@code /dashboard/report} and {@code /dashboard/link} need that token as bearer, and a link
 * code from the dashboard is opened at the same {@code /link/CODE} page.</li>
 * </ul>
 */
public final class VendorServiceStandIn implements AutoCloseable {
    /** The folder of the product files: {@code ID/versions.json} and {@code ID/addons.json}. */
    public static final String DATA_PROPERTY = "standin.vendor.data";
    public static final int CODE_MINUTES = 10;
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final int licenceErrorCode;
    private final Consumer<String> console;
    private final SecureRandom random = new SecureRandom();
    /** Link code to the server (or dashboard instance) it was given to. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, OffsetDateTime> expiries = new ConcurrentHashMap<>();
    private final Set<String> linked = ConcurrentHashMap.newKeySet();
    /** Dashboard token to the instance that registered. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private VendorServiceStandIn(HttpServer server, int licenceErrorCode, Consumer<String> console) {
        this.server = server;
        this.licenceErrorCode = licenceErrorCode;
        this.console = console;
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port             the port, or 0 for any free one
     * @param licenceErrorCode the code every licence request is refused with (greater than 0)
     * @param console          where the line of each request goes
     */
    public static VendorServiceStandIn start(int port, int licenceErrorCode, Consumer<String> console) throws IOException {
        if (licenceErrorCode <= 0) throw new IllegalArgumentException("A refusal needs an error code above 0");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VendorServiceStandIn standIn = new VendorServiceStandIn(server, licenceErrorCode, console);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** The address to use as {@code phoenixduels.api-url}, e.g. http://127.0.0.1:8765. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        token = token != null && token.startsWith("Bearer ") ? token.substring(7) : null;
        JsonObject body;
        try {
            JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            body = new JsonObject();
        }
        String route = method + " " + String.join("/", path);
        try {
            if (String.join("/", path).startsWith("v1/licenses/")) {
                print("licence check (" + path[2] + ") for " + string(body, "product") + ": refused, code " + licenceErrorCode);
                LicenseServerStandIn.refuse(exchange, licenceErrorCode);
            } else if (method.equals("GET") && path.length == 4 && path[0].equals("v1") && path[1].equals("products")
                    && (path[3].equals("versions") || path[3].equals("addons"))) {
                products(exchange, decode(path[2]), path[3]);
            } else if (route.equals("POST v1/server-links/codes")) {
                String code = code(string(body, "server"));
                print("link code " + code + " for server " + string(body, "server") + " (" + string(body, "product")
                        + ", motd \"" + string(body, "motd") + "\")");
                JsonObject answer = new JsonObject();
                answer.addProperty("code", code);
                answer.addProperty("link_url", getBaseUrl() + "/link/" + code);
                answer.addProperty("expires_at", expiries.get(code).toString());
                json(exchange, 200, answer);
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("v1") && path[1].equals("server-links")) {
                String id = decode(path[2]);
                print("link state of server " + id + ": " + (linked.contains(id) ? "linked" : "not linked"));
                JsonObject answer = new JsonObject();
                answer.addProperty("linked", linked.contains(id));
                json(exchange, 200, answer);
            } else if (method.equals("POST") && path.length == 4 && path[0].equals("v1") && path[1].equals("server-links") && path[3].equals("metrics")) {
                metrics(exchange, decode(path[2]), body);
            } else if (route.equals("POST v1/errors")) {
                String message = string(body, "message");
                print("error report from " + string(body, "plugin") + " (" + string(body, "edition") + "): "
                        + string(body, "exception") + (message == null ? "" : ": " + message));
                json(exchange, 200, new JsonObject());
            } else if (route.startsWith("POST dashboard/")) {
                dashboard(exchange, path[1], token, body);
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("link")) {
                openLink(exchange, path[1]);
            } else {
                print(method + " " + exchange.getRequestURI() + ": not served");
                error(exchange, 404, 0, "Not found");
            }
        } catch (RuntimeException ex) {
            print(route + " failed: " + ex);
            error(exchange, 500, 0, String.valueOf(ex));
        }
    }

    /** A product's releases or add-ons, from the data folder. */
    private void products(HttpExchange exchange, String product, String kind) throws IOException {
        String folder = System.getProperty(DATA_PROPERTY);
        File file = folder == null || !product.matches("[A-Za-z0-9._-]+") || product.contains("..")
                ? null : new File(new File(folder, product), kind + ".json");
        JsonArray list = file != null && file.isFile()
                ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
        print(kind + " of " + product + " asked by " + exchange.getRemoteAddress().getAddress().getHostAddress()
                + ": " + list.size() + (file != null && file.isFile() ? " in " + file : " (no file)"));
        JsonObject answer = new JsonObject();
        answer.add(kind, list);
        json(exchange, 200, answer);
    }

    private void metrics(HttpExchange exchange, String id, JsonObject body) throws IOException {
        if (!linked.contains(id)) {
            print("metrics from server " + id + ": refused, not linked");
            error(exchange, 403, 1, "Server not linked");
            return;
        }
        print("metrics from server " + id + ": " + string(body, "plugin") + ", Java " + string(body, "java_version")
                + ", " + string(body, "os_name") + " " + string(body, "os_arch") + ", " + string(body, "cores") + " cores");
        json(exchange, 200, new JsonObject());
    }

    private void dashboard(HttpExchange exchange, String action, String token, JsonObject body) throws IOException {
        if (action.equals("servers")) {
            String instance = string(body, "instance");
            String given = UUID.randomUUID().toString();
            tokens.put(given, instance);
            print("dashboard: server " + instance + " registered (" + string(body, "plugin") + ", "
                    + string(body, "product") + " " + string(body, "edition") + ")");
            JsonObject answer = new JsonObject();
            answer.addProperty("token", given);
            json(exchange, 200, answer);
            return;
        }
        String instance = token == null ? null : tokens.get(token);
        if (instance == null) {
            print("dashboard " + action + " without a known token: refused");
            error(exchange, 401, 1, "Unknown token");
            return;
        }
        if (action.equals("link")) {
            String code = code(instance);
            print("dashboard link code " + code + " for server " + instance);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", getBaseUrl() + "/link/" + code);
            answer.addProperty("code", code);
            answer.addProperty("expires_in_minutes", CODE_MINUTES);
            json(exchange, 200, answer);
        } else if (action.equals("report")) {
            print("dashboard report from " + instance + ": " + report(body));
            json(exchange, 200, new JsonObject());
        } else {
            error(exchange, 404, 0, "Not found");
        }
    }

    /** A report in short: live matches, then each event (a match with its mode, map and players). */
    private static String report(JsonObject body) {
        JsonObject snapshot = body.has("snapshot") && body.get("snapshot").isJsonObject() ? body.getAsJsonObject("snapshot") : new JsonObject();
        List<String> events = new ArrayList<>();
        for (JsonElement element : body.has("events") ? body.getAsJsonArray("events") : new JsonArray()) {
            JsonObject event = element.getAsJsonObject();
            JsonObject data = event.has("data") && event.get("data").isJsonObject() ? event.getAsJsonObject("data") : new JsonObject();
            String text = string(event, "type");
            if (data.has("players") && data.get("players").isJsonArray()) {
                List<String> players = new ArrayList<>();
                for (JsonElement player : data.getAsJsonArray("players")) {
                    players.add(string(player.getAsJsonObject(), "name") + " " + string(player.getAsJsonObject(), "result"));
                }
                text += " (" + string(data, "mode") + " on " + string(data, "map") + ": " + String.join(", ", players) + ")";
            }
            events.add(text);
        }
        return string(snapshot, "live_matches") + " live matches, events: " + (events.isEmpty() ? "none" : String.join("; ", events))
                + ", counters: " + (body.has("counters") ? body.get("counters") : "{}");
    }

    /** The link page as an admin's browser opens it: links the code's server. */
    private void openLink(HttpExchange exchange, String code) throws IOException {
        OffsetDateTime expiry = expiries.get(code);
        String id = codes.get(code);
        String page;
        int status;
        if (id == null || expiry == null || expiry.isBefore(OffsetDateTime.now())) {
            status = 404;
            page = "No link code " + code + " (unknown or expired).";
        } else {
            codes.remove(code);
            expiries.remove(code);
            linked.add(id);
            status = 200;
            page = "Server " + id + " is now linked to your account.";
        }
        print("link page " + code + " opened: " + page);
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A new link code for the server, remembered until it expires. */
    private String code(String id) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        expiries.put(code.toString(), OffsetDateTime.now().plusMinutes(CODE_MINUTES));
        codes.put(code.toString(), String.valueOf(id));
        return code.toString();
    }

    private void print(String line) {
        console.accept("[vendor] " + line);
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        if (code > 0) error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        json(exchange, status, answer);
    }

    private static void json(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static String decode(String part) {
        return URLDecoder.decode(part, StandardCharsets.UTF_8);
    }
}
