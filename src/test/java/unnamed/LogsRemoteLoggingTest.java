package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import wc.utils.logging.logging;

/**
 * The reporter started as the appliances' log receiver (README's start) takes the proxy
 * records a logger's remote transmitter sends it, and the firewall (syslog) records sent to its
 * receiver port over UDP on 127.0.0.1, into the proxy and firewall logs of its log folder; also
 * into the folder set through the interface, after a restart.
 */
class LogsRemoteLoggingTest {

    /**
     * Joins every file of the folder in listing order, which is unspecified. Callers therefore
     * only check what the text contains.
     */
    static String logs(Path dir) throws Exception {
        StringBuilder all = new StringBuilder();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                all.append(Files.readString(file));
            }
        }
        return all.toString();
    }

    @Test
    void theReceiverLogsTheTransmittedAndSyslogRecords() throws Exception {
        Path dir = Files.createTempDirectory("logsremote");
        // LOG_PATH sends the receiver's proxy and firewall logs into the temporary folder read
        // below.
        JobsTestServer server = new JobsTestServer("LOGGER_APPLIANCE_RECEIVER=true", "NO_LOGGING=false",
                "LOGGER_LOCAL=true", "LOG_PATH=" + dir).start();
        try (DatagramSocket syslog = new DatagramSocket()) {
            // the logger's transmitter as the remote logger screen starts it, towards this machine
            logging.getInstance().startProxyRemoteTransmitter("127.0.0.1", "127.0.0.1");
            byte[] fw = "fw<134>Dec 12 10:00:00 fw1 src=10.0.0.9 dstname=www.example.com result=200"
                    .getBytes(StandardCharsets.US_ASCII);
            // Each try sends both records again until they appear or 30000 ms pass. A UDP datagram
            // sent before the receiver listens is lost and never resent.
            boolean received = JobsTestServer.soon(() -> {
                LogRecord hit = new LogRecord(Level.INFO, "hit");
                hit.setParameters(new Object[] {"10.0.0.9", "alice", hit.getMillis(), 0, "GET",
                        "http://www.example.com/remote.html", "HTTP/1.1", "200", "2048", "text/html", 1L, false, "Mozilla"});
                logging.getInstance().addProxyLog(hit);
                syslog.send(new DatagramPacket(fw, fw.length, InetAddress.getByName("127.0.0.1"), RemoteLogReceiverThread.PORT));
                String text = logs(dir);
                return text.contains("10.0.0.9 - alice [") && text.contains("\"GET http://www.example.com/remote.html HTTP/1.1\" 200 2048 text/html")
                        && text.contains("src=10.0.0.9 dstname=www.example.com result=200");
            }, 30000);
            // On failure, the message shows the folder's logs and the server's output.
            assertTrue(received, logs(dir) + server.read("server.out"));
        } finally {
            // Stopped even on failure, so the transmitter does not keep sending into later tests
            // of this JVM.
            logging.getInstance().stopProxyRemoteTransmitter();
            server.stop();
        }
    }

    /** Sends proxy records of this URL through this JVM's transmitter until the logs of the folder hold it. */
    static boolean lands(Path dir, String url) throws InterruptedException {
        return JobsTestServer.soon(() -> {
            LogRecord hit = new LogRecord(Level.INFO, "hit");
            hit.setParameters(new Object[] {"10.0.0.9", "alice", hit.getMillis(), 0, "GET", url, "HTTP/1.1", "200", "2048",
                    "text/html", 1L, false, "Mozilla"});
            logging.getInstance().addProxyLog(hit);
            return logs(dir).contains(url);
        }, 30000);
    }

    @Test
    void proxyLoggingSetThroughTheInterfaceLogsAfterARestart() throws Exception {
        Path dir = Files.createTempDirectory("logslocal");
        // No LOG_PATH is given, so the folder must come from the setting saved through the
        // interface.
        JobsTestServer server = new JobsTestServer("LOGGER_APPLIANCE_RECEIVER=true", "NO_LOGGING=false").start();
        try {
            // the interface's proxy logging save, then the README's stop and start
            assertEquals("1", server.page("locallogging", "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n"
                    + "$h = new Java('java.util.HashMap');\n$h->put('session', $sid);\n$h->put('loggingSetting', '1');\n"
                    + "$h->put('loggingLocation', '" + dir + "');\necho $p->setProxyLoggingSettings($h);"));
            // The saved setting is expected to apply only after the stop and start.
            server.get("/shutdown.wcch");
            assertTrue(server.ended(30000));
            server.start();
            // The transmitter is started again after the restart, pointing at the new server.
            logging.getInstance().startProxyRemoteTransmitter("127.0.0.1", "127.0.0.1");
            assertTrue(lands(dir, "http://www.example.com/restarted.html"), logs(dir) + server.read("server.out"));
        } finally {
            logging.getInstance().stopProxyRemoteTransmitter();
            server.stop();
        }
    }
}
