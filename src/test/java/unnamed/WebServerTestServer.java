package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The web server tests' reporter server: the README's start command (wc.cf.server.cfs) run in its
 * own process on a copy of the runtime root under a temp folder, with free ports for the admin
 * screens (BROWSER_PORT), the Jetty layer and the proxy. Started once for all web server tests and
 * stopped when the test JVM ends. A Browser is one user agent with its own session cookie, sending
 * requests as curl does.
 */
final class WebServerTestServer {

    static Path root;
    static int port;
    private static Process process;

    private WebServerTestServer() {
    }

    /**
     * Synchronized, and returns at once while a process exists, so every test shares one server. A
     * start that throws before the process exists leaves it null, so the next call copies a fresh
     * root.
     */
    static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        root = Files.createTempDirectory("webservertest");
        ProxyTestSupport.copyTree(Paths.get("runtime"), root);
        JobsTestServer.freshList(root);
        port = freePort();
        Path cfg = root.resolve("wc/cf/db/cfs.cfg");
        // Each replace matches only the exact default text, such as BROWSER_PORT=8001. A cfs.cfg
        // holding any other value keeps that value, and the test then uses a fixed port.
        Files.writeString(cfg, Files.readString(cfg)
                .replace("BROWSER_PORT=8001", "BROWSER_PORT=" + port)
                .replace("BROWSER_COMMUNICATION_PORT=8002", "BROWSER_COMMUNICATION_PORT=" + freePort())
                .replace("SAP_PORT=8080", "SAP_PORT=" + freePort()));
        // Surefire's property holds the test classes and their dependencies. Outside Surefire the
        // JVM's own class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<String>();
        // Uses the test JVM's own java binary, or "java" from the PATH when the handle reports no
        // command.
        command.add(ProcessHandle.current().info().command().orElse("java"));
        // Code on the class path lives in the unnamed module and cannot reach sun.net classes
        // unless they are exported to it.
        command.add("--add-exports");
        command.add("java.base/sun.net=ALL-UNNAMED");
        command.add("-cp");
        command.add(classPath);
        command.add("wc.cf.server.cfs");
        command.add("-");
        command.add(root.toString());
        command.add("cfs.cfg");
        // The trailing argument is the profile, as CoreServerTest's start names it.
        command.add("0");
        // Output and errors go together into server.out, which the start failure message reads
        // back.
        process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true)
                .redirectOutput(root.resolve("server.out").toFile()).start();
        // The server is killed only when the test JVM exits; no test stops it otherwise.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroyForcibly()));
        // Waits up to 120 s for the admin port to accept a connection, polling every 200 ms. A
        // process that has died fails at once with its output.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("server did not start: "
                            + Files.readString(root.resolve("server.out")));
                }
                Thread.sleep(200);
            }
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static File file(String path) {
        return root.resolve(path).toFile();
    }

    /** One browser: its own cookies (the session), requests against the admin port. */
    static final class Browser {
        /**
         * HttpClient's default HTTP/2 would add an upgrade request on plain http; HTTP/1.1 sends
         * requests as curl does. Each Browser has its own CookieManager, so sessions never mix.
         */
        final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                .cookieHandler(new CookieManager()).build();
        /**
         * Holds only the last response's status; every send overwrites it.
         */
        int status;

        /** A new browser logged in with this name and password. */
        static Browser login(String user, String password) throws Exception {
            Browser b = new Browser();
            // only a page other than "/" sets the session's timeout, and the session cleaner ends a
            // session that has none at its next round (36 s): the session starts on such a page, so
            // that a round during the login does not end it
            b.get("/login/results/index.html");
            b.get("/");
            b.post("/", "L1", "LOGIN", "Login", user, "pw", password, "redirect", "", "Submit", "Login", "Done", "true");
            b.get("/login/results/index.html");
            return b;
        }

        String get(String path) throws Exception {
            return send(HttpRequest.newBuilder(uri(path)).GET());
        }

        /** A form post (name, value, name, value, ...), url-encoded as curl -d sends it. */
        String post(String path, String... nameValues) throws Exception {
            StringBuilder form = new StringBuilder();
            // Expects name/value pairs: an odd count throws at nameValues[i + 1]. For example
            // ("a", "b c", "x", "1") gives a=b+c&x=1.
            for (int i = 0; i < nameValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(uri(path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
        }

        private String send(HttpRequest.Builder request) throws Exception {
            // ISO-8859-1 maps every byte to one char whatever charset the page declares. A non-2xx
            // status still returns its body and throws nothing.
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
            status = response.statusCode();
            return response.body();
        }

        private static URI uri(String path) {
            return URI.create("http://127.0.0.1:" + port + path);
        }
    }
}
