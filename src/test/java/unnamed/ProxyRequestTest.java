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
 * A request sent through the proxy port reaches the upstream site and brings back its page;
 * a CONNECT tunnel carries bytes both ways and closes when the site closes; with a proxy chain set
 * as the proxy setup screen saves it, requests go through the chained proxy with its login.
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

    @Test
    void aChainedProxyGetsTheRequestWithItsLogin() throws Exception {
        java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer chain = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chain.createContext("/", ex -> {
            seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
            byte[] body = "from the chain".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        chain.start();
        CbsConfig config = ProxyTestSupport.config;
        try {
            config.sapProxyChainSet("true");
            config.sapProxyChainHostSet("127.0.0.1");
            config.sapProxyChainPortSet("" + chain.getAddress().getPort());
            config.sapProxyChainAuthenticationSet("true");
            config.sapProxyChainUsernameSet("up");
            config.sapProxyChainPasswordSet("stream");
            // the proxy takes the chain's login when it starts
            HostInfo.initialize(config);
            String url = "http://127.0.0.1:" + ProxyTestSupport.sitePort + "/chained";
            String reply = ProxyTestSupport.exchange("GET " + url + " HTTP/1.0\r\n\r\n");
            assertTrue(reply.endsWith("from the chain"), reply);
            String login = java.util.Base64.getEncoder().encodeToString("up:stream".getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(java.util.List.of(url + " Basic " + login), seen);
        } finally {
            config.sapProxyChainSet("false");
            config.sapProxyChainAuthenticationSet("false");
            HostInfo.proxyAuthHeader = null;
            chain.stop(0);
        }
    }

    /** A chunk whose data ends one byte after the end of a read is passed on whole, and so is the rest of the body. */
    @Test
    void aChunkEndingOneByteAfterAReadIsPassedWhole() throws Exception {
        int size = HttpTransferUtils.BUFFER_SIZE - 4; // "ffc\r\n" and all of the data but its last byte fill the first read
        String body = Integer.toHexString(size) + "\r\n" + "a".repeat(size) + "\r\n0\r\n\r\n";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        PushbackBuffer in = new PushbackBuffer(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII)));
        long before = System.currentTimeMillis();
        assertEquals(size, HttpTransferUtils.transferChunkedBody(in, out, null));
        assertEquals(body, out.toString(StandardCharsets.US_ASCII));
        assertTrue(in.getByteCount() >= before); // the reads stamp the buffer's last-read time
    }

    /** Bytes appended to a connection's writer and not yet flushed are written when it is closed. */
    @Test
    void closingAWriterWritesWhatItStillHolds() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        BufferingOutputStream writer = new BufferingOutputStream(out);
        writer.writeString("QUIT\r\n");
        writer.close();
        assertEquals("QUIT\r\n", out.toString(StandardCharsets.US_ASCII));
    }

    /** A connection handed to the proxy's pool while all its threads are busy is run once the pool grows. */
    @Test
    void aConnectionComingWhenAllThreadsAreBusyIsStillRun() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = new ProxyThreadPool().setPoolSize(2);
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(3);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        try {
            for (int i = 0; i < 3; i++) {
                pool.execute(() -> {
                    started.countDown();
                    try {
                        done.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            assertTrue(started.await(5, java.util.concurrent.TimeUnit.SECONDS), "started " + (3 - started.getCount()) + " of 3");
        } finally {
            done.countDown();
            pool.shutdown();
        }
    }
}
