package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The filter server's real-time web monitor, from the README's start behind the
 * licence check: started on its setup screen, it shows a request the proxy relayed to a site on
 * 127.0.0.1 in its viewer.
 */
@Tag("licensed")
class WebLogsWebMonitorBehindTheCheckTest {

    @Test
    void theWebMonitorShowsARelayedRequest() throws Exception {
        // Unlike the shared test server, this server runs past the licence check. The monitor
        // screens answer 404 without that.
        JobsTestServer server = JobsTestServer.behindTheCheck("cyblock");
        // The proxy's port is read from the SAP_PORT line of cbs.cfg. (?s) lets .* cross newlines,
        // and \n keeps the key at a line start. If the line is missing, the text is left whole and
        // parseInt throws.
        int proxyPort = Integer.parseInt(server.read(server.db("cbs.cfg")).replaceAll("(?s).*\nSAP_PORT=(\\d+).*", "$1"));
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] body = "site page".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        try {
            // Tracking must be started before the request is relayed. A request made earlier is
            // not in the monitor's table.
            server.post("/reports/webmonitor/setup/display/index.html", "tracking", "Start", "maxResults", "50",
                    "updateFrequency", "5", "selectedGroups", "Enterprise", "catFilter", "Disable", "Submit", "Submit", "Done", "true");
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/monitored.html";
            HttpURLConnection c = (HttpURLConnection) new URL(url)
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
            // The proxy asks for login names, so the request carries Basic credentials. This gives
            // the monitor a user to show under Enterprise.
            c.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:pw".getBytes(StandardCharsets.UTF_8)));
            assertEquals(200, c.getResponseCode());
            // Reading the whole body lets the relayed exchange finish before the viewer is polled.
            c.getInputStream().readAllBytes();
            // the viewer's hidden frame puts the monitor's table into the display frame
            assertTrue(JobsTestServer.soon(() -> server.get("/reports/webmonitor/viewer/hidden/index.html?update")
                    .contains("<A HREF=\"" + url + "\" TARGET=\"_blank\">" + url + "</A>"), 10000),
                    server.get("/reports/webmonitor/viewer/hidden/index.html?update"));
        } finally {
            // stop(0) closes the site at once; the finally runs even when an assertion fails.
            site.stop(0);
        }
    }
}
