// Stands in for the app's backend: its REST API, the file upload host, the file and avatar hosts
// and the error-report sink, served from in-memory data over HTTPS (self-signed) and plain HTTP.
package im.wode.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the listeners: the API over HTTPS on 127.0.0.1 (the app's `local_ip`), and on a free
 * loopback address the hosts the app's code names literally (the upload host on 443, the avatar
 * and error-report hosts on 80). A hosts file (for `-Djdk.net.hosts.file`) maps those names to
 * that address. Every listener serves the same routes.
 */
public class WodeServer {

    /** Host names the app's code spells out in full URLs. */
    public static final String[] LITERAL_HOSTS = {
            "v0.api.upyun.com", "user-avatars.example", "debug-api.service.example", DoubanApi.HOST};
    static final String KEY_PASSWORD = "wodeserver";

    private final Path seed;
    private Store store;
    private Api api;
    private final List<HttpServer> listeners = new ArrayList<HttpServer>();
    private int port;
    private String literalAddress;

    private WodeServer(Path seed) throws IOException {
        this.seed = seed;
        reset();
    }

    /** Drops everything stored since the start and loads the seed again. */
    public synchronized void reset() throws IOException {
        store = Store.seeded(seed);
        api = new Api(store);
    }

    /** The data, for tests: lock it while reading. */
    public synchronized Store store() {
        return store;
    }

    /**
     * Starts a server seeded from the seed file. port 0 picks a free one; hostsFile (may be null)
     * receives the mapping of the literal host names.
     */
    public static WodeServer start(int port, Path hostsFile) throws IOException {
        WodeServer s = new WodeServer(Paths.get(System.getProperty("wode.server.seed", "stubs/server/seed.json")));
        try {
            s.listen(port, hostsFile);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** The `local_ip` value that points the app here: "127.0.0.1:PORT". */
    public String localIp() {
        return "127.0.0.1:" + port;
    }

    /** The loopback address the literal host names map to. */
    public String literalAddress() {
        return literalAddress;
    }

    /** The captcha last issued to this phone number (no SMS can be sent), or null. */
    public String captcha(String phone) {
        Store s = store();
        synchronized (s) {
            return s.captchas.get(phone);
        }
    }

    public void stop() {
        for (HttpServer h : listeners) {
            h.stop(0);
        }
        listeners.clear();
    }

    private void listen(int apiPort, Path hostsFile) throws IOException {
        SSLContext tls = tls();
        HttpsServer main = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), apiPort), 0);
        main.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(main);
        port = main.getAddress().getPort();

        // Several runs may share this machine: take the first free 127.x.y.z for ports 443 and 80.
        Random random = new Random();
        for (int tries = 0; literalAddress == null; tries++) {
            InetAddress a = InetAddress.getByAddress(new byte[]{127, (byte) (1 + random.nextInt(254)),
                    (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            HttpsServer https = null;
            try {
                https = HttpsServer.create(new InetSocketAddress(a, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                HttpServer http = HttpServer.create(new InetSocketAddress(a, 80), 0);
                serve(https);
                serve(http);
                literalAddress = a.getHostAddress();
            } catch (BindException e) {
                if (https != null) {
                    https.stop(0);
                }
                if (tries > 50) {
                    throw e;
                }
            }
        }
        if (hostsFile != null) {
            Files.createDirectories(hostsFile.toAbsolutePath().getParent());
            Files.write(hostsFile, ("127.0.0.1 localhost " + localName() + "\n" + literalAddress + " "
                    + String.join(" ", LITERAL_HOSTS) + "\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static String localName() {
        String name = System.getenv("HOSTNAME");
        if (name == null) {
            try {
                name = new String(Files.readAllBytes(Paths.get("/etc/hostname")), StandardCharsets.US_ASCII).trim();
            } catch (IOException e) {
                name = "localhost";
            }
        }
        return name.isEmpty() ? "localhost" : name;
    }

    private SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty(
                "wode.server.keystore", "target/wode-server/server.p12")))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASSWORD.toCharArray());
            // The first TLS provider, as for the clients: under Robolectric that is Conscrypt, and
            // the JDK's own one no longer starts once Conscrypt is installed ahead of it.
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    private void serve(HttpServer h) {
        h.createContext("/", this::handle);
        h.start();
        listeners.add(h);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            Store s;
            Api a;
            synchronized (this) {
                s = store;
                a = api;
            }
            synchronized (s) {
                r = a.handle(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), body,
                        ex.getRemoteAddress().getAddress().getHostAddress());
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Runs the server alone. -Dwode.port (default 8443) is the API port; the hosts file for the
     * literal host names goes to target/wode-server/hosts.run.
     */
    public static void main(String[] args) throws Exception {
        WodeServer s = start(Integer.getInteger("wode.port", 8443), Paths.get("target/wode-server/hosts.run"));
        System.out.println("Backend stand-in for im.wode.wode");
        System.out.println("  API          https://" + s.localIp() + "  (app setting: mode_server=3, local_ip="
                + s.localIp() + ")");
        System.out.println("  literal hosts " + String.join(", ", LITERAL_HOSTS) + " -> " + s.literalAddress()
                + "  (hosts file target/wode-server/hosts.run)");
        System.out.println("  certificate  target/wode-server/server.pem");
        Thread.currentThread().join();
    }
}
