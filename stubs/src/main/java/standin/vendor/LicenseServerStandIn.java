// Stand-in for the vendor's licence server: a local HTTP server that refuses every licence request with an error code.
// It is also the licence part of the vendor's service stand-in (VendorServiceStandIn).
package standin.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 only. Every request under {@code /v1/licenses/} (authenticate, logout,
 * add-on ownership) is answered HTTP 403 with {@code {"error": {"code": N, "message": "..."}}};
 * there is no key it accepts. Any other path is answered 404 without an error code, as an address
 * that serves nothing. Point the plug-in at it with the system property
 * {@code phoenixduels.api-url} set to {@link #getBaseUrl()}.
 */
public final class LicenseServerStandIn implements AutoCloseable {
    /** The code answered by default: the key does not exist (the stand-in holds no keys). */
    public static final int KEY_NOT_FOUND = 2;

    private final HttpServer server;
    private final int errorCode;

    private LicenseServerStandIn(HttpServer server, int errorCode) {
        this.server = server;
        this.errorCode = errorCode;
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port      the port, or 0 for any free one
     * @param errorCode the refusal code it answers (greater than 0)
     */
    public static LicenseServerStandIn start(int port, int errorCode) throws IOException {
        if (errorCode <= 0) throw new IllegalArgumentException("A refusal needs an error code above 0");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LicenseServerStandIn standIn = new LicenseServerStandIn(server, errorCode);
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
        exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestURI().getPath().startsWith("/v1/licenses/")) refuse(exchange, errorCode);
        else answer(exchange, 404, "{\"error\":{\"message\":\"Not found\"}}");
    }

    /** Refuses a licence request (its body already read) with the error code. */
    static void refuse(HttpExchange exchange, int errorCode) throws IOException {
        answer(exchange, 403, "{\"error\":{\"code\":" + errorCode + ",\"message\":\"" + message(errorCode) + "\"}}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String message(int code) {
        switch (code) {
            case 2: return "License not found";
            case 3: return "Maximum number of sessions reached";
            case 4: return "License refused";
            case 5: return "License disabled";
            default: return "License refused";
        }
    }
}
