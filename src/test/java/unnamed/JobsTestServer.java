package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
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
import java.nio.file.attribute.PosixFilePermissions;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpServer;

import wc.utils.war.warFileHandler;

/**
 * The jobs tests' reporter server: the README's start command (wc.cf.server.cfs) in a process of
 * its own, on a copy of the runtime root under a temp folder, with free ports and the settings a
 * test gives (cfs.cfg lines, files of the root). The site is the local HTTP server the download
 * settings point at (product news, product update), serving the files a test puts in it. Each
 * server is stopped by its test or when the tests' JVM ends; the site when the JVM ends.
 * behindTheCheck starts the reporter (cf) or the filter server (cyblock) in the test's own
 * process instead, with the in-memory licence kept usable (no key): its test class is tagged
 * "licensed", which surefire runs in a JVM of its own.
 */
public final class JobsTestServer {

    static final Map<String, byte[]> siteFiles = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer site;
    private static JobsTestServer shared;

    public final Path root;
    public final int port;
    public final int jettyPort;
    /** cf (the reporter, cfs.cfg) or cyblock (the filter server, cbs.cfg) */
    public final String product;
    private Process process;
    private final HttpClient browser = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .cookieHandler(new CookieManager()).build();
    public int status;
    private boolean behind;

    /** A copy of the runtime root with free ports, the site as download server, and these KEY=value settings. */
    JobsTestServer(String... settings) throws IOException {
        this("cf", settings);
    }

    private JobsTestServer(String product, String... settings) throws IOException {
        this.product = product;
        root = Files.createTempDirectory("jobstest");
        ProxyTestSupport.copyTree(Paths.get("runtime"), root);
        freshList(root);
        // the interface's port is the admin screens' port + 100, as array members reach each other
        port = freePortPair();
        jettyPort = port + 100;
        // the daily logfile sync (AUTO_LOGFILE_SYNC_TIME, midnight when unset) queues a scheduled job, which
        // holds the job queue a minute: its hour is not the tests' own
        List<String> all = new ArrayList<String>(List.of("BROWSER_PORT=" + port, "BROWSER_COMMUNICATION_PORT=" + jettyPort,
                "DL_HTTP_SERVER=" + siteUrl(),
                "AUTO_LOGFILE_SYNC_TIME=" + (LocalTime.now().getHour() + 12) % 24));
        // the proxy gets a free port too, where the root gives one (SAP_PORT=-1 starts no proxy)
        if (!read(db(product.equals("cf") ? "cfs.cfg" : "cbs.cfg")).contains("\nSAP_PORT=-1")) {
            all.add("SAP_PORT=" + freePort());
        }
        all.addAll(List.of(settings));
        set(all.toArray(new String[0]));
    }

    /** The server most tests share, started once. */
    static synchronized JobsTestServer shared() throws Exception {
        if (shared == null) {
            shared = new JobsTestServer().start();
        }
        return shared;
    }

    /** Sets KEY=value lines in cfs.cfg (cbs.cfg on the filter server; a key not there is added). */
    public void set(String... settings) throws IOException {
        Path cfg = root.resolve(db(product.equals("cf") ? "cfs.cfg" : "cbs.cfg"));
        List<String> lines = new ArrayList<String>(Files.readAllLines(cfg));
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf('=') + 1);
            lines.removeIf(line -> line.startsWith(key));
            lines.add(setting);
        }
        Files.write(cfg, lines);
    }

    JobsTestServer start() throws Exception {
        List<String> command = new ArrayList<String>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "--add-exports", "java.base/sun.net=ALL-UNNAMED", "-cp",
                // as the README's start: surefire's class path ends with an empty entry, the server's folder (its root)
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).replaceAll(":$", ""),
                product.equals("cf") ? "wc.cf.server.cfs" : "wc.cyblock.server.cbs", "-", root.toString(),
                product.equals("cf") ? "cfs.cfg" : "cbs.cfg", "0"));
        process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(root.resolve("server.out").toFile())).start();
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly));
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("server did not start: " + read("server.out"));
                }
                Thread.sleep(200);
            }
        }
        login("admin", "password");
        return this;
    }

    /**
     * The server (cf or cyblock) on a fresh root with these settings, its main started in this
     * JVM as the README starts it, past the licence check: the in-memory licence is marked usable
     * and kept so (each status collection checks the configured key again), then admin logs in.
     */
    public static JobsTestServer behindTheCheck(String product, String... settings) throws Exception {
        return of(product, settings).startBehindTheCheck();
    }

    /** The root of a server (cf or cyblock) not started yet, for a test that writes its own files first. */
    public static JobsTestServer of(String product, String... settings) throws IOException {
        return new JobsTestServer(product, settings);
    }

    /** Starts this server's main in this JVM behind the check (once per JVM). */
    public JobsTestServer startBehindTheCheck() throws Exception {
        String main = product.equals("cf") ? "wc.cf.server.cfs" : "wc.cyblock.server.cbs";
        String[] args = { "-", root.toString(), product.equals("cf") ? "cfs.cfg" : "cbs.cfg", "0" };
        behind = true;
        Thread licence = new Thread(() -> {
            while (true) {
                wc.cf.server.cfsCfgMaster.license.usable = true;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "test-licence");
        licence.setDaemon(true);
        licence.start();
        Thread start = new Thread(() -> {
            try {
                Class.forName(main).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "test-main");
        start.setDaemon(true);
        start.start();
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("server did not start");
                }
                Thread.sleep(200);
            }
        }
        login("admin", "password");
        return this;
    }

    /** Behind the check, marks the licence usable again before a request (a status collection resets it). */
    private void usable() {
        if (behind) {
            wc.cf.server.cfsCfgMaster.license.usable = true;
        }
    }

    /** The root's path of a file of this server's db folder (wc/cf/db/... or wc/cyblock/db/...). */
    public String db(String file) {
        return "wc/" + product + "/db/" + file;
    }

    /** Waits for the server's process to end by itself (a restart outside the service wrapper ends it). */
    boolean ended(long millis) throws InterruptedException {
        return process.waitFor(millis, TimeUnit.MILLISECONDS);
    }

    void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }

    public String login(String user, String password) throws Exception {
        // only a page other than "/" sets the session's timeout, and the session cleaner ends a
        // session that has none at its next round (36 s): the session starts on such a page
        get("/login/results/index.html");
        get("/");
        String answer = post("/", "L1", "LOGIN", "Login", user, "pw", password, "Submit", "Login", "Done", "true");
        get("/login/results/index.html");
        return answer;
    }

    public String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    /** A form post (name, value, name, value, ...), url-encoded as curl -d sends it. */
    public String post(String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
    }

    private String send(HttpRequest.Builder request) throws Exception {
        usable();
        HttpResponse<String> response = browser.send(request.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
        status = response.statusCode();
        return response.body();
    }

    /**
     * A PHP page of the interface (Jetty) with this code, asked for by a browser logged in as
     * admin through the interface's login form; $sid is the session the jal classes take.
     */
    public String page(String name, String php) throws Exception {
        write("wc/jetty/interface/" + name + ".php",
                "<?php\n$sid = quercus_get_request()->getSession()->getId();\n" + php + "\n?>");
        HttpClient jetty = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        usable();
        String base = "http://127.0.0.1:" + jettyPort;
        jetty.send(HttpRequest.newBuilder(URI.create(base + "/" + name + ".php")).build(), HttpResponse.BodyHandlers.ofString());
        jetty.send(HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=password")).build(),
                HttpResponse.BodyHandlers.ofString());
        return jetty.send(HttpRequest.newBuilder(URI.create(base + "/" + name + ".php")).build(),
                HttpResponse.BodyHandlers.ofString()).body().trim();
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    /** A file of the root (wc/cf/db/..., wc/cf/log/...), empty when there is none. */
    public String read(String path) throws IOException {
        Path file = root.resolve(path);
        return Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : "";
    }

    public void write(String path, String text) throws IOException {
        Files.createDirectories(root.resolve(path).getParent());
        Files.writeString(root.resolve(path), text);
    }

    public String eventLog() throws IOException {
        return read("wc/" + product + "/log/eventlog.html");
    }

    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    public interface Check {
        boolean test() throws Exception;
    }

    /** Waits until the check holds (a job runs on the server's own time). */
    public static boolean soon(Check check, long millis) throws InterruptedException {
        return await(() -> {
            try {
                return check.test();
            } catch (Exception e) {
                return false;
            }
        }, millis);
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A free port whose port + 100 is free too. */
    static int freePortPair() throws IOException {
        while (true) {
            int port = freePort();
            try (ServerSocket s = new ServerSocket(port + 100)) {
                return port;
            } catch (IOException taken) {
                // another pair
            }
        }
    }

    /** The site's address (http://127.0.0.1:port), started once. */
    static synchronized String siteUrl() throws IOException {
        if (site == null) {
            site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            site.createContext("/", exchange -> {
                byte[] body = siteFiles.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            site.start();
            HttpServer started = site;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> started.stop(0)));
        }
        return "http://127.0.0.1:" + site.getAddress().getPort();
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Puts a fresh URL list in a root (the shipped one expires): the root is opened to the
     * database server, which reads the master list's file from the root's db folder.
     */
    static void freshList(Path root) throws IOException {
        Files.setPosixFilePermissions(root, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.write(root.resolve("wc/cf/db/plugin/wavecrest.war"), urlList(null));
    }

    /**
     * A URL list as the standard list plugin reads it: the month's master list (born on the 1st,
     * one URL's MD5 and category for the database) and today's list, with these categories and
     * their names (keyword=name lines, the list's props: wc/utils/list/STANDARD/props).
     */
    static byte[] urlList(String categoriesXml, String... names) throws IOException {
        Path war = Files.createTempFile("list", ".war");
        Files.delete(war);
        warFileHandler list = new warFileHandler(war.toFile(), true);
        ZoneId zone = ListHeader.defaultTimeZone().toZoneId(); // the lists' dates are read in the lists' zone
        listHeader(list, "/Lists/L1/", LocalDate.now(zone).withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli(), 0x40);
        try (OutputStream out = list.openOutputStream("/Lists/L1/wavecrest.bin")) {
            out.write("7c1767b30512b6003fd3c2e618a86522,1\n".getBytes(StandardCharsets.UTF_8));
        }
        listHeader(list, "/Lists/L2/", System.currentTimeMillis(), names.length == 0 ? 0x10 : 0x18);
        if (categoriesXml != null) {
            try (OutputStream out = list.openOutputStream("/Lists/L2/Data/categories.xml")) {
                out.write(categoriesXml.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (names.length > 0) {
            try (OutputStream out = list.openOutputStream("/Lists/L2/Data/props/STANDARD/props/propCategoryNamesBrowser.properties")) {
                out.write(String.join("\n", names).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        list.close();
        byte[] bytes = Files.readAllBytes(war);
        Files.delete(war);
        return bytes;
    }

    /** A list's header: born on, version 6, its flags (0x40 master, 0x10 categories, 0x08 props), no type. */
    private static void listHeader(warFileHandler list, String folder, long bornOn, int flags) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeLong(bornOn);
        fields.writeShort(6);
        fields.writeByte(flags);
        fields.writeShort(0);
        fields.writeInt(0);
        try (OutputStream out = list.openOutputStream(folder + "header.bin")) {
            out.write(header.toByteArray());
        }
    }
}
