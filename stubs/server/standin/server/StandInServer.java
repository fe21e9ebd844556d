/*
 * Stand-in for the app's backend (its *.example hosts) and for the outside services it signs in
 * with (identitytoolkit.googleapis.com), answering on https://127.0.0.1:443 for every name. The
 * JVM is pointed at it with -Djdk.net.hosts.file (stubs/server/hosts) and trusts its keytool
 * certificate through -Djavax.net.ssl.trustStore; that same PKCS12 file is its key store. The
 * request's Host picks the service: identitytoolkit.googleapis.com is IdentityToolkit, the
 * *.example hosts are the app host (NativeAuth, Community, …), tile.openstreetmap.org the map
 * tiles (Places). Storage is in memory (Store). A
 * request no route knows answers 404 {"error":…} and is logged, so missing routes show up.
 * ensureStarted() starts it once per JVM (tests, the start program); main runs it alone.
 */
package standin.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final String STORE_PASSWORD = "wetalk-stand-in";
    private static final String RUNNING = "wetalk.server.running";

    private static StandInServer instance;

    private final HttpsServer server;
    final Store store = new Store();
    private final IdentityToolkit identityToolkit = new IdentityToolkit(store);
    private final NativeAuth nativeAuth = new NativeAuth(store);
    private final Calls calls = new Calls(store);
    private final Community community = new Community(store, calls);
    private final Media media = new Media(store);
    private final Notices notices = new Notices(store);
    private final News news = new News(store);
    private final Places places = new Places();

    private StandInServer(String keyStorePath) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD.toCharArray());
        // The first TLS provider: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS cannot use once Conscrypt is installed.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                route(new Call(exchange));
            } catch (Exception e) {
                log("failed " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
                try {
                    exchange.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                    // The reply had already started.
                }
            } finally {
                exchange.close();
            }
        });
    }

    static void log(String line) {
        System.err.println("[stand-in server] " + line);
    }

    private void route(Call call) throws IOException {
        if (call.host.equals("identitytoolkit.googleapis.com")) {
            identityToolkit.handle(call);
            return;
        }
        if (call.host.endsWith(".example")) {
            switch (call.path) {
                case "/api/native-auth":
                    nativeAuth.api(call);
                    return;
                case "/native-auth":
                    nativeAuth.page(call);
                    return;
                case "/api/community":
                    community.handle(call);
                    return;
                case "/api/pages":
                    community.social.handlePages(call);
                    return;
                case "/api/calls":
                    calls.handle(call);
                    return;
                case "/api/notifications":
                    notices.notifications(call);
                    return;
                case "/api/native-push":
                    notices.nativePush(call);
                    return;
                case "/api/admin":
                    community.admin.handleAdmin(call);
                    return;
                case "/api/admin/notifications":
                    community.admin.handleNotifications(call);
                    return;
                case "/api/news":
                    news.handle(call);
                    return;
                case "/api/place-map":
                    places.placeMap(call);
                    return;
                default:
                    break;
            }
            if (Media.serves(call.path)) {
                media.handle(call);
                return;
            }
            if (call.path.startsWith("/api/live/")) {
                community.live.handleLive(call);
                return;
            }
            if (LegalPages.serves(call.path)) {
                LegalPages.page(call);
                return;
            }
        }
        if (Places.servesTile(call)) {
            places.tile(call);
            return;
        }
        log("unmatched " + call.method + " " + call.host + call.path);
        call.fail(404, "Not found: " + call.method + " " + call.path);
    }

    /**
     * Starts the server on 127.0.0.1:443 unless it already runs in this JVM (also when started
     * from another class loader, such as another Robolectric sandbox). The key store is the one
     * the client trusts (-Djavax.net.ssl.trustStore).
     */
    public static synchronized void ensureStarted() throws IOException, GeneralSecurityException {
        if (instance != null || Boolean.getBoolean(RUNNING)) {
            return;
        }
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        if (keyStore == null) {
            throw new IOException("No key store: run with the flags of the pom's standin.flags property");
        }
        StandInServer server = new StandInServer(keyStore);
        server.server.start();
        instance = server;
        System.setProperty(RUNNING, "true");
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        log("listening on https://127.0.0.1:443");
        new CountDownLatch(1).await();
    }
}
