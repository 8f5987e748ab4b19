package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: a request sent through the proxy port reaches the upstream site and brings back its page;
 * a CONNECT tunnel carries bytes both ways and closes when the site closes.
 */
class ProxyRequestTest {

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.proxy();
    }

    @Test
    void getThroughTheProxyReturnsTheSitesPage() throws Exception {
        URL url = new URL("http://127.0.0.1:" + ProxyTestSupport.sitePort + "/index.html");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ProxyTestSupport.proxyPort)));
        c.setReadTimeout(5000);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals("site page /index.html", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void connectTunnelsToTheSite() throws Exception {
        try (Socket s = new Socket("127.0.0.1", ProxyTestSupport.proxyPort)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(("CONNECT 127.0.0.1:" + ProxyTestSupport.sitePort + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                head.append((char) in.read());
            }
            assertTrue(head.toString().startsWith("HTTP/1.1 200 Connection Established"), head.toString());

            out.write("GET /tunneled HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String reply = ProxyTestSupport.readAll(in);
            assertTrue(reply.startsWith("HTTP/1.1 200 OK"), reply);
            assertTrue(reply.endsWith("site page /tunneled"), reply);
        }
    }
}
