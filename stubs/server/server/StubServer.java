package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: a plain JDK HTTP server that keeps its data in memory
 * ({@link Db}, seeded from data.json beside it) and computes each answer from the request and what it holds.
 *
 * Sites, told apart by the Host header (the hosts file beside this folder points each at this machine):
 * "M" https://sapi.freight.example (the newer main API and its token service), "J" https://lgsapi.freight.example
 * (the newer joint API), "O" https://v4.courier-app.example/api/ (the older API), "H" http://stub.freight.example
 * (host calls a run makes by hand, standing in for a phone's SMS inbox, a driver's app and so on), "Y"
 * https://api.youtu.qq.com (the OCR service that youtu/YTServerAPI calls); any other host is a site of its own, named
 * by the host (pages the screens open in a WebView: JointApi's rules, PageApi).
 * HTTPS uses the key store that the build makes with keytool (-Dstub.keystore, default target/server/stub.jks).
 *
 * Run: {@code java server.StubServer} (the README's start command starts it in the same JVM as the app).
 */
public final class StubServer {

    /** One request's handler: returns the reply. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    private static StubServer running;
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicLong answered = new java.util.concurrent.atomic.AtomicLong();

    public final Db db;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;

    private StubServer(Db db) {
        this.db = db;
        Api.registerAll(this);
    }

    /** Starts the server once per JVM (tests and runs share it) and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer(Db.load());
            s.listen(Integer.getInteger("stub.https.port", 443), Integer.getInteger("stub.http.port", 80));
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: listening on 443 and 80");
    }

    /**
     * Registers a handler for a site ("M", "J", "O", "H", "Y", or another host by its name) and a path; "folder/*"
     * takes all below the folder.
     * Several areas may answer one path (tags, banners, drivers of their own modules): each handler answers what it
     * owns and returns null for the rest, which goes to the handler registered before it.
     */
    public void route(String site, String path, Route route) {
        Route earlier = routes.get(site + " " + path);
        routes.put(site + " " + path, earlier == null ? route : r -> {
            Reply reply = route.handle(r);
            return reply != null ? reply : earlier.handle(r);
        });
    }

    private void listen(int httpsPort, int httpPort) throws Exception {
        String storePath = System.getProperty("stub.keystore", "target/server/stub.jks");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(storePath)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::dispatch);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Requests being answered now, and answered so far: a test waits for the app's requests to settle. */
    public static int inFlight() {
        return inFlight.get();
    }

    public static long answered() {
        return answered.get();
    }

    private void dispatch(HttpExchange ex) {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            answered.incrementAndGet();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) {
        Reply reply;
        try {
            Req req = Req.read(ex);
            String path = req.path;
            String site = site(req.host);
            if ("O".equals(site) && path.startsWith("/api/")) {
                path = path.substring("/api/".length());
            }
            Route route = routes.get(site + " " + path);
            for (String folder = path; route == null && folder.lastIndexOf('/') > 0; ) {
                folder = folder.substring(0, folder.lastIndexOf('/'));
                route = routes.get(site + " " + folder + "/*");
            }
            if (route == null && req.method.equals("GET")) {
                byte[] file = db.files.get(req.host + req.path);
                reply = file != null ? Reply.bytes(file, "application/octet-stream") : Reply.status(404, "not found");
            } else if (route == null) {
                reply = Reply.status(404, "no such request: " + req.host + req.path);
            } else {
                synchronized (db) {
                    reply = route.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static String site(String host) {
        if (host.startsWith("sapi.")) return "M";
        if (host.startsWith("lgsapi.")) return "J";
        if (host.startsWith("v4.")) return "O";
        if (host.startsWith("stub.")) return "H";
        if (host.startsWith("api.youtu.")) return "Y";
        return host;
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, contentType, body);
        }
    }
}
