// Stands in for the network servers the app names (stickers.example, s1.gifsource.example, appfeed.example,
// songs.example, materialhub.example): serves static files from stubs/server/<host>/<path>, chosen by the request's
// Host header, over HTTP (port 80) and HTTPS (port 443, certificate stubs/cert/stub.jks) on 127.0.0.1.
// The JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=stubs/cert/truststore.jks.
// Start: in-process with StubServer.start(), or `java -cp target/classes stubserver.StubServer` from the project folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Path that answers the served folder, so a second start can tell whether a running server serves the same files. */
    private static final String ROOT_PATH = "/__stub_root";
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /** The folder that holds stubs/ (system property stub.base, else the working folder). */
    private static File base() {
        return new File(System.getProperty("stub.base", ".")).getAbsoluteFile();
    }

    static File root() throws IOException {
        return new File(base(), "stubs/server").getCanonicalFile();
    }

    /** Starts the server once per JVM; waits while another process of another folder holds the ports. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            File root = root();
            long deadline = System.currentTimeMillis() + 15 * 60 * 1000L;
            while (true) {
                try {
                    bind(root);
                    return;
                } catch (BindException e) {
                    if (root.getPath().equals(runningRoot())) return;
                    if (System.currentTimeMillis() > deadline) throw e;
                    Thread.sleep(2000);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    private static void bind(File root) throws Exception {
        InetAddress lo = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        HttpServer h = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        } catch (IOException e) {
            h.stop(0);
            throw e;
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(base(), "stubs/cert/stub.jks"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{h, s}) {
            server.createContext("/", ex -> serve(root, ex));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        http = h;
        https = s;
    }

    /** The folder served by whatever listens on 127.0.0.1:80, or null. */
    private static String runningRoot() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + ROOT_PATH).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void serve(File root, HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (ROOT_PATH.equals(path)) {
                send(ex, 200, "text/plain", root.getPath().getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            int colon = host.indexOf(':');
            if (colon >= 0) host = host.substring(0, colon);
            File f = new File(new File(root, host.toLowerCase()), path).getCanonicalFile();
            if (host.isEmpty() || !f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            int from = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            boolean partial = range != null && range.matches("bytes=\\d+-");
            if (partial) {
                from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), data.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            send(ex, partial ? 206 : 200, type(f.getName()), data, from);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data, int from) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        int len = data.length - from;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, len);
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json") || n.endsWith(".php")) return "application/json; charset=utf-8";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server serving " + root() + " on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
