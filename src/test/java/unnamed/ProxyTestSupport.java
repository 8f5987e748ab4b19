package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import wc.utils.utilProductPaths;

/**
 * The proxy tests' shared setting: a runtime root under a temp folder with the filter server's
 * configuration, the proxy listener started as the server starts it (behind the licence check),
 * and an upstream site on 127.0.0.1 that answers every path with its own name.
 */
final class ProxyTestSupport {

    static Path root;
    static CbsConfig config;
    static int proxyPort;
    static int sitePort;
    static HttpServer site;

    private ProxyTestSupport() {
    }

    /** Sets up the root and the configuration once (the server's settings are JVM-wide). */
    static synchronized void root() throws IOException {
        if (root != null) {
            // other tests in this JVM may have pointed the server's settings elsewhere
            utilProductPaths.reset(root.toString(), "cyblock");
            // and the database statements read from their root (the filter server's has none)
            DataSourceRegistry.getInstance().reloadConfigs();
            ProxyServer.config = config;
            return;
        }
        root = Files.createTempDirectory("proxytest");
        if (System.getProperty("proxytest.profile") != null) {
            wc.utils.logging.logging.getInstance().addProfiler(System.getProperty("proxytest.profile"));
            java.util.logging.Logger.getLogger("wc.profiler").setLevel(java.util.logging.Level.ALL);
        }
        copyTree(Paths.get("runtime"), root);
        utilProductPaths.reset(root.toString(), "cyblock");
        DataSourceRegistry.getInstance().reloadConfigs();
        proxyPort = freePort();
        // The shipped settings, with logins off (the authentication test turns them on) and the
        // proxy on a free port.
        write("proxy.cfg", read("proxy.cfg").replace("\"username_setting\" value=\"moderate\"", "\"username_setting\" value=\"off\""));
        write("cbs.cfg", read("cbs.cfg").replace("SAP_PORT=8080", "SAP_PORT=" + proxyPort)
                .replace("BROWSER_COMMUNICATION_PORT=8002", "BROWSER_COMMUNICATION_PORT=" + freePort()));
        config = new CbsConfig(root.toString(), "cbs.cfg");
        config.initializeSettings();
        ProxyServer.config = config;
        // The server start hands the array its configuration before it starts any listener.
        wc.utils.array.array.getInstance().init(new ProxyServer());
    }

    /** Starts the upstream site and the proxy listener once. */
    static synchronized void proxy() throws Exception {
        root();
        if (site != null) {
            return;
        }
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().startsWith("/big")
                    ? new byte[256 * 1024]
                    : ("site page " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        sitePort = site.getAddress().getPort();

        ListenerThread listener = new ListenerThread(new ProxyServer());
        listener.setProtocolNio();
        Thread t = new Thread(listener, "proxy-1");
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", proxyPort)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    static String read(String dbFile) throws IOException {
        return Files.readString(Paths.get(utilProductPaths.createDbPath(dbFile)));
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static boolean events;

    /** Starts the event thread once, as the server's start does (cfs.startCommonThreads). */
    static synchronized void events() {
        if (!events) {
            Thread t = new Thread(wc.utils.event.WCEventThread.getInstance(), "WCEventHandler");
            t.setDaemon(true);
            t.start();
            events = true;
        }
    }

    static void write(String dbFile, String text) throws IOException {
        Files.writeString(Paths.get(utilProductPaths.createDbPath(dbFile)), text);
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends a raw request to the proxy and returns all it answers until it closes or times out. */
    static String exchange(String request) throws IOException {
        try (Socket s = new Socket("127.0.0.1", proxyPort)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return readAll(s.getInputStream());
        }
    }

    static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) > 0;) {
                sb.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
            }
        } catch (java.net.SocketTimeoutException e) {
            sb.append("<timeout>");
        }
        return sb.toString();
    }
}
