// Replacement server for the app's own API, used by the tests and by the README's start command.
// It binds 127.0.0.1 on a free port, keeps its state in memory (loaded from seed.json) and routes
// each request by method and path to a small handler in ConfigRoutes / AccountRoutes /
// CollectRoutes.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A business failure: answered with HTTP 406 and {"msg": ...}. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    /** A non-JSON answer (plain text or HTML). */
    public record Reply(int status, String contentType, String body) {
    }

    public interface Handler {
        /** Returns a Reply, or any object that is sent as JSON with status 200. */
        Object handle(Req req) throws Exception;
    }

    /** One request: method, path, query and form parameters, the session cookie. */
    public static class Req {
        public final String method;
        public final String path;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;
        /** The request body as text (form fields, multipart uploads). */
        final String body;

        Req(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.body = body;
            this.method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getRawPath();
            this.path = p.startsWith("/") ? p.substring(1) : p;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        /** A query or form parameter, or null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be present and non-blank, else a business failure. */
        public String need(String name, String msg) {
            String v = params.get(name);
            if (v == null || v.isBlank()) {
                throw new Fail(msg);
            }
            return v.trim();
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /** The value of the "token" cookie, or null. */
        public String token() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) {
                return null;
            }
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("token")) {
                    return kv[1];
                }
            }
            return null;
        }

        public void setToken(String token) {
            exchange.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/; HttpOnly");
        }

        /** This server's origin as the client reached it. */
        public String origin() {
            return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Store store;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        ConfigRoutes.register(this, store);
        AccountRoutes.register(this, store);
        UserRoutes.register(this, store);
        CollectRoutes.register(this, store);
        MediaRoutes.register(this, store);
        BrowseRoutes.register(this, store);
        SearchRoutes.register(this, store);
        LibRoutes.register(this, store);
        DetailRoutes.register(this, store);
        PlayRoutes.register(this, store);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1 on a free port with a fresh copy of the seed data and starts serving. */
    public static ApiServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ApiServer server = new ApiServer(http, Store.fromSeed());
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The live state (seed data plus changes); tests may read or change it. */
    public JsonObject data() {
        return store.data;
    }

    /** Drops every change: the next request sees a fresh copy of the seed data, with no sessions. */
    public void reset() {
        Store fresh = Store.fromSeed();
        synchronized (store) {
            store.data.entrySet().clear();
            fresh.data.entrySet().forEach(e -> store.data.add(e.getKey(), e.getValue()));
            store.sessions.clear();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a handler for a method and a path without the leading slash, e.g. ("GET", "mobile/config"). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The handler of a method and path, or null; tests may wrap it to see the requests. */
    public Handler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex, body);
            Handler h = routes.get(req.method + " " + req.path);
            if (h == null && req.method.equals("HEAD")) {
                h = routes.get("GET " + req.path);
            }
            Reply reply;
            if (h == null) {
                reply = new Reply(404, "application/json", GSON.toJson(Map.of("msg", "not found: " + req.path)));
            } else {
                try {
                    Object out;
                    synchronized (store) {
                        out = h.handle(req);
                    }
                    reply = out instanceof Reply r ? r : new Reply(200, "application/json", GSON.toJson(out));
                } catch (Fail f) {
                    reply = new Reply(406, "application/json", GSON.toJson(Map.of("msg", f.getMessage())));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, "application/json", GSON.toJson(Map.of("msg", String.valueOf(e))));
                }
            }
            send(ex, reply);
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        // Image and video bodies carry their bytes as ISO-8859-1 text.
        byte[] bytes = reply.body().getBytes(reply.contentType().matches("(image|video)/.*") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType() + "; charset=utf-8");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status(), head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            into.put(key, kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static void main(String[] args) {
        ApiServer server = start();
        System.out.println(server.url());
    }
}
