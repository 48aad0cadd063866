// Replacement server for the app's own API, used by the tests and by the README's start command.
// It binds 127.0.0.1 on a free port, where it speaks plain http and TLS (the sites' https links),
// keeps its state in memory (loaded from seed.json) and routes each request by method and path to
// a small handler in ConfigRoutes / AccountRoutes / CollectRoutes.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
        private final int port;

        Req(HttpExchange exchange, String body, int port) {
            this.exchange = exchange;
            this.body = body;
            this.port = port;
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

        /** This server's origin as the client reached it (https when it came over TLS). */
        public String origin() {
            return (exchange instanceof HttpsExchange ? "https" : "http") + "://127.0.0.1:" + port;
        }

        /** Whether a link points at this server, by either scheme. */
        public boolean isOwn(String link) {
            String hostPort = "://127.0.0.1:" + port + "/";
            return link.startsWith("http" + hostPort) || link.startsWith("https" + hostPort);
        }
    }

    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    /** The public port: each connection goes on to the plain or the TLS server by its first byte. */
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final X509Certificate certificate;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Store store;

    private ApiServer(ServerSocket front, HttpServer http, HttpsServer https, X509Certificate certificate, Store store) {
        this.front = front;
        this.http = http;
        this.https = https;
        this.certificate = certificate;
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
        https.createContext("/", this::dispatch);
        https.setExecutor(pool);
    }

    /**
     * Binds 127.0.0.1 on a free port with a fresh copy of the seed data and starts serving, plain
     * http and TLS (a new self-signed certificate for 127.0.0.1 and localhost) on the same port.
     */
    public static ApiServer start() {
        try {
            // Robolectric makes Conscrypt the first security provider. The JDK's TLS (this server's
            // side) then cannot make X25519 keys, so it keeps to the NIST curves, and its classes
            // must be set up before Conscrypt comes first (they fail on its EC parameters).
            if (System.getProperty("jdk.tls.namedGroups") == null) {
                System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
            }
            KeyStore keys = newKeys();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine(); // sets up the JDK's TLS classes now
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            ApiServer server = new ApiServer(front, http, https, (X509Certificate) keys.getCertificate("server"), Store.fromSeed());
            http.start();
            https.start();
            Thread accept = new Thread(server::acceptAll, "api-server-front");
            accept.setDaemon(true);
            accept.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the API server", e);
        }
    }

    /** A new RSA key with its self-signed certificate (alias "server"), made by the JDK's keytool. */
    private static KeyStore newKeys() throws Exception {
        File file = File.createTempFile("api-server", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, KEY_PASSWORD);
        }
        file.delete();
        return keys;
    }

    /** Takes each connection of the public port and splices it to the plain or the TLS server. */
    private void acceptAll() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> splice(client));
            } catch (IOException e) {
                // The port was closed by stop().
            } catch (RuntimeException e) {
                // The pool was shut down by stop().
            }
        }
    }

    /** A first byte 0x16 opens a TLS handshake: the TLS server takes it; anything else is plain http. */
    private void splice(Socket client) {
        try {
            client.setTcpNoDelay(true);
            InputStream in = client.getInputStream();
            int first = in.read();
            if (first < 0) {
                client.close();
                return;
            }
            InetSocketAddress to = first == 0x16 ? https.getAddress() : http.getAddress();
            Socket backend = new Socket(to.getAddress(), to.getPort());
            backend.setTcpNoDelay(true);
            backend.getOutputStream().write(first);
            AtomicInteger ended = new AtomicInteger();
            pool.execute(() -> pump(in, backend, client, ended));
            pump(backend.getInputStream(), client, backend, ended);
        } catch (IOException | RuntimeException e) {
            closeQuietly(client);
        }
    }

    /** Copies one direction; its end is passed on, and the second end (or an error) closes both sockets. */
    private static void pump(InputStream from, Socket to, Socket source, AtomicInteger ended) {
        byte[] buf = new byte[16384];
        try {
            for (int n; (n = from.read(buf)) >= 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
            if (ended.incrementAndGet() < 2) {
                return;
            }
        } catch (IOException e) {
            // One side went away: end both.
        }
        closeQuietly(to);
        closeQuietly(source);
    }

    private static void closeQuietly(Closeable socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** The certificate the TLS side presents; clients that should reach the server over https trust it. */
    public X509Certificate certificate() {
        return certificate;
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
        closeQuietly(front);
        https.stop(0);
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
            Req req = new Req(ex, body, front.getLocalPort());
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
