package wc.jetty;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The jal tests' server: the reporter server (cfs) started from the README's start command in a
 * process of its own, on a copy of the runtime root under a temp folder with free ports, once for
 * all jal tests and stopped when the tests' JVM ends. Pages are asked for as a browser does, with
 * the session cookie of the admin login.
 */
final class JalTestServer {

    static Path root;
    static int port;
    private static Process server;
    private static HttpClient browser;

    private JalTestServer() {
    }

    /**
     * The OS picks an unused port for port 0; the socket is closed again before the port is
     * written into cfs.cfg.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the server once and waits until Jetty serves the login page. */
    static synchronized void start() throws Exception {
        // Runs once per JVM: later calls, from any test class, reuse the running server, its port
        // and its root.
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("jaltest");
        try (Stream<Path> files = Files.walk(Paths.get("runtime"))) {
            // Files.walk gives a folder before anything inside it, so each folder exists before
            // its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(Paths.get("runtime").relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        port = freePort();
        // Jetty serves on BROWSER_COMMUNICATION_PORT, the port get() calls; the other two ports
        // only need to be free. Each replace changes only a line that holds exactly the default
        // value shown.
        Path cfg = root.resolve("wc/cf/db/cfs.cfg");
        Files.writeString(cfg, Files.readString(cfg)
                .replace("BROWSER_COMMUNICATION_PORT=8002", "BROWSER_COMMUNICATION_PORT=" + port)
                .replace("BROWSER_PORT=8001", "BROWSER_PORT=" + freePort())
                .replace("SAP_PORT=8080", "SAP_PORT=" + freePort()));
        File log = root.resolve("server.out").toFile();
        // The server gets a JVM of its own on the tests' class path, with its output and errors
        // going to server.out, which the start failure message quotes.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-exports", "java.base/sun.net=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"),
                "wc.cf.server.cfs", "-", root.toString(), "cfs.cfg", "2")
                .redirectErrorStream(true).redirectOutput(log).start();
        // No test stops the server, so the hook stops it and deletes the temp root when the tests'
        // JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(JalTestServer::stop));
        browser = newBrowser();
        // The wait is at most 90 s, polling every 500 ms; it fails early if the server process has
        // died.
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            try {
                // A refused connection comes as an IOException and means keep waiting; a 200 for
                // the login page marks Jetty as up.
                if (get("/login.html").statusCode() == 200) {
                    return;
                }
            } catch (IOException notYet) {
                // Jetty is not listening yet
            }
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("Jetty did not start: " + Files.readString(log.toPath()));
            }
            Thread.sleep(500);
        }
    }

    private static void stop() {
        // The server is ended and waited for before the files are deleted; reverse order deletes
        // each folder's contents before the folder. Any failure leaves the temp folder as it is.
        server.destroy();
        try (Stream<Path> files = Files.walk(root)) {
            server.waitFor();
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (Exception e) {
            // the temp folder stays
        }
    }

    /** A browser of its own: its cookies hold its own session. */
    static HttpClient newBrowser() {
        // Redirects are followed, so a page asked for without a login ends on /login.html, which
        // page() checks in the response's final URI.
        return HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return get(browser, path);
    }

    static HttpResponse<String> get(HttpClient client, String path) throws IOException, InterruptedException {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in through the login form that a page of the interface leads to. */
    static HttpResponse<String> login(HttpClient client, String user, String password)
            throws IOException, InterruptedException {
        get(client, "/example.php");
        // The GET of a page above gives the form login a session to be bound to; the form fields
        // are sent url-encoded.
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                        + "&j_password=" + URLEncoder.encode(password, StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Puts a PHP page into the interface folder and asks for it (logged in as admin); the page
     * finds the session id the jal classes take in $sid.
     */
    static String page(String name, String php) throws Exception {
        // Starts the shared server lazily, so a test need not call start() first.
        start();
        return page(browser, name, php);
    }

    /** Adds a group under the top group through the interface; its uid once the group file holds it. */
    static String groupUid(String name) throws Exception {
        page("group", "$g = new Java('wc.jetty.jal.jalGai');\n$f = new Java('java.util.HashMap');\n$f->put('idname', '" + name
                + "');\n$f->put('Type', 'Group');\n$f->put('session', $sid);\n$p = new Java('java.util.ArrayList');\n$p->add('1');\n$g->add($f, $p);");
        // An array, so the lambda can set the uid it finds in a line of the form name|uid|...
        String[] uid = new String[1];
        // The group file is polled for up to 30 s rather than read once, because the group line
        // may appear only after the page has returned.
        unnamed.JobsTestServer.soon(() -> Files.readAllLines(root.resolve("wc/cf/db/gai/gai0.cfg")).stream()
                .filter(l -> l.startsWith(name + "|")).map(l -> uid[0] = l.split("\\|")[1]).findFirst().isPresent(), 30000);
        return uid[0];
    }

    static String page(HttpClient client, String name, String php) throws Exception {
        // A page of the same name overwrites the earlier one. $sid is the Jetty session id of the
        // browser that asks for the page.
        Files.writeString(root.resolve("wc/jetty/interface/" + name + ".php"),
                "<?php\n$sid = quercus_get_request()->getSession()->getId();\n" + php + "\n?>");
        HttpResponse<String> r = get(client, "/" + name + ".php");
        // Only a browser's first page ends on the login: it then logs in as admin and asks again,
        // and its cookie keeps the session for later pages.
        if (r.uri().getPath().startsWith("/login.html")) {
            login(client, "admin", "password");
            r = get(client, "/" + name + ".php");
        }
        return r.body().trim();
    }
}
