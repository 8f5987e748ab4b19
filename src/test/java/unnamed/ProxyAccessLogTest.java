package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.utils.logging.logging;

/**
 * With the proxy log started as the server starts it, a proxied request is written to the
 * access log in the proxy log format (the "format=" header line, then one line a request), which
 * is there once the log is stopped (flushed) as the server stops it.
 */
class ProxyAccessLogTest {

    static Path logDir;

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.proxy();
        logDir = Files.createTempDirectory(ProxyTestSupport.root, "proxylog");
        logging.getInstance().startProxy(logDir.toString());
    }

    @Test
    void aProxiedRequestIsWrittenToTheAccessLog() throws Exception {
        URL url = new URL("http://127.0.0.1:" + ProxyTestSupport.sitePort + "/logged.html");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ProxyTestSupport.proxyPort)));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();

        Thread.sleep(1000);
        logging.getInstance().stopProxy();
        StringBuilder all = new StringBuilder();
        for (File f : logDir.toFile().listFiles()) {
            all.append(Files.readString(f.toPath()));
        }
        String log = all.toString();
        assertTrue(log.startsWith("format="), log);
        String line = log.lines().filter(l -> l.contains("/logged.html")).findFirst().orElse("");
        assertTrue(line.matches("127\\.0\\.0\\.1 - - \\[\\d\\d/\\w{3}/\\d{4}:\\d\\d:\\d\\d:\\d\\d \\+000\\] \"GET http://127\\.0\\.0\\.1:"
                + ProxyTestSupport.sitePort + "/logged\\.html HTTP/1\\.1\" 200 22 - \\d+ \"Java/.*\""), line);
    }

    /** A log folder that cannot be written sends the records to the error output, which stays open when the day changes. */
    @Test
    void anUnwritableLogLeavesTheErrorOutputOpenWhenTheDayChanges() {
        PrintStream saved = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            ProxyFileHandler handler = new ProxyFileHandler(logDir.resolve("missing").toString());
            LogRecord first = new LogRecord(Level.INFO, "first");
            LogRecord next = new LogRecord(Level.INFO, "next");
            next.setInstant(first.getInstant().plus(Duration.ofDays(1)));
            handler.publish(first);
            handler.publish(next);
            System.err.print("still open");
            assertFalse(System.err.checkError());
        } finally {
            System.setErr(saved);
        }
    }
}
