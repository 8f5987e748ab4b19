package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With a filter plugin configured, the filter server's configuration connects to it on
 * localhost, asks it for its status (shown as the web filter status) and sends it the reload
 * events. The plugin here is a socket on 127.0.0.1 that answers each event as the plugin would.
 */
class ProxyFilterCommTest {

    static ServerSocket plugin;
    static final List<String> received = new CopyOnWriteArrayList<String>();

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.root();
        plugin = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!plugin.isClosed()) {
                try (Socket s = plugin.accept()) {
                    String event = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                    received.add(event);
                    OutputStream out = s.getOutputStream();
                    out.write(("OK+ISA+" + event + "+3+4+5+6+7+8+9+10+Windows").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        ProxyServer.config.setValue("FILTER_PLUGIN_INSTALLED", "true");
        ProxyServer.config.setValue("FILTER_PLUGIN_PORT", "" + plugin.getLocalPort());
        ProxyServer.config.initialize();
    }

    @AfterAll
    static void stop() throws Exception {
        ProxyServer.config.setValue("FILTER_PLUGIN_INSTALLED", "false");
        plugin.close();
    }

    @Test
    void theWebFilterStatusIsThePluginsAnswer() throws Exception {
        String status = ProxyServer.config.createBuffer().toString();
        assertTrue(received.contains("Filter=status"), received.toString());
        assertEquals("OK+ISA+Filter=status+3+4+5+6+7+8+9+10+Windows", status);
        assertEquals("Windows", ProxyServer.config.getFilterOs());
        assertEquals("ISA", ProxyServer.config.getFilterType());
    }

    @Test
    void settingChangesReachThePluginAsReloadEvents() throws Exception {
        ProxyServer.config.auditHandler.searchTermsChanged();
        ProxyServer.config.auditHandler.writeTable("monitored_ids");
        assertTrue(received.contains("Reload=SearchTerms"), received.toString());
        assertTrue(received.contains("Reload=monitored_ids"), received.toString());
    }

    /** The plugin's connection, asked whether it is secure, answers no and stays open. */
    @Test
    void aConnectionAskedWhetherItIsSecureStaysOpen() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocketClient client = new SocketClient("127.0.0.1", peer.getLocalPort());
            assertTrue(client.open());
            assertFalse(client.isSecure());
            assertFalse(client.clientSocket.isClosed());
            client.clientSocket.close();
        }
    }
}
