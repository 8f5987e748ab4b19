package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import wc.proxy.proxyConfiguration;
import wc.utils.utilCyblockUrlTest;

/**
 * The filter server (cbs) from the README's start behind the licence check, its proxy
 * on SAP_PORT asked as curl -x asks, and a local site on 127.0.0.1. The root holds, before the
 * start, a custom category (casino.test) and a saved policy (policies.xml: the Default policy
 * blocks games.test). The saved policy is checked first: the others change the Default policies.
 */
@Tag("licensed")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProxyFilterServerTest {

    static JobsTestServer server;
    static int proxyPort;
    static String site;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; every page is "site page " plus its URI, sent with its exact
        // length.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            byte[] body = ("site page " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
        site = "http://127.0.0.1:" + local.getAddress().getPort();
        proxyPort = JobsTestServer.freePort();
        server = JobsTestServer.of("cyblock", "SAP_PORT=" + proxyPort);
        // Written before the start, so the categories and the Default policy are loaded at start.
        server.write(server.db("custCats/custom1.cfg"), "INDEX=60\nNAME=Casinos\nDOMAIN.FULL=casino.test\n");
        server.write(server.db("custCats/custom2.cfg"), "INDEX=61\nNAME=Lottery\nDOMAIN.FULL=lottery.test\n");
        server.write(server.db("policies.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TOP>\n"
                + "\t<new class=\"wc.utils.policy.policyDataBlock\">\n\t\t<set uid=\"Default\"/>\n"
                + "\t\t<set blockOrAllow=\"Block\"/>\n\t\t<add urls=\"games.test\"/>\n\t</new>\n</TOP>\n");
        server.startBehindTheCheck();
        // no login names: the URL test main sends none
        proxyConfiguration.getInstance().setParameter("username_setting", "off");
    }

    /** What the proxy answers to a GET of this URL (the whole answer, until it closes). */
    static String viaProxy(String url) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            socket.setSoTimeout(10000);
            // HTTP/1.0 with Connection: close, so the proxy closes after answering, and that ends
            // the read loop.
            socket.getOutputStream().write(("GET " + url + " HTTP/1.0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            StringBuilder answer = new StringBuilder();
            byte[] buffer = new byte[4096];
            // Reads stop at close (-1), or after 10 s of silence, with the answer so far.
            try {
                for (int n; (n = in.read(buffer)) > 0;) {
                    answer.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                }
            } catch (SocketTimeoutException e) {
                // the answer so far
            }
            return answer.toString();
        }
    }

    static boolean blocked(String answer) {
        // A block is a 403 that carries the block page's message.
        return answer.startsWith("HTTP/1.0 403") && answer.contains(utilCyblockUrlTest.BLOCK_MSG);
    }

    static String text(String page) {
        // Tags and &nbsp; become spaces and runs of whitespace one space, so phrases split by
        // markup still match.
        return page.replaceAll("<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " ");
    }

    @Test
    @Order(1)
    void aPolicySavedBeforeTheStartApplies() throws Exception {
        // The message repeats the request, so a failure shows what the proxy answered.
        assertTrue(blocked(viaProxy("http://games.test/")), viaProxy("http://games.test/"));
        assertTrue(viaProxy(site + "/news").contains("site page /news"));
    }

    @Test
    @Order(2)
    void theUrlTestMainCountsTheBlockedUrlAsBlocked() throws Exception {
        Path input = Files.createTempFile(server.root, "urls", ".txt");
        // The URL test's input: the proxy, "|" as delimiter, no delay, then two URLs and "begin";
        // games.test is blocked and /news is allowed, hence 1 and 1.
        Files.writeString(input, "proxy:127.0.0.1:" + proxyPort + "\ndelimiter:|\ndelay|0\n"
                + "url|1|http://games.test/\nurl|1|" + site + "/news\nbegin\n");
        utilCyblockUrlTest.main(new String[] { "1", input.toString() });
        assertEquals(1, utilCyblockUrlTest.block);
        assertEquals(1, utilCyblockUrlTest.allow);
        assertEquals(0, utilCyblockUrlTest.errors);
    }

    @Test
    @Order(3)
    void theWebFilterScreenSwitchesFilteringOffAndOn() throws Exception {
        String screen = "/advancedsettings/filtersettings/webfilter/index.html";
        assertTrue(text(server.post(screen, "Choice", "Disable", "Submit", "Submit")).contains("Network Restarted Successfully"));
        assertFalse(blocked(viaProxy("http://games.test/")));
        // Filtering is switched back on, since the later ordered tests expect blocks.
        server.post(screen, "Choice", "Enable", "Submit", "Submit");
        assertTrue(blocked(viaProxy("http://games.test/")));
    }

    @Test
    @Order(4)
    void aCategoryBlockedOnTheBlockWebCategoriesScreenGetsTheBlockingPage() throws Exception {
        server.post("/advancedsettings/filtersettings/blockwebcategories/display/index.html", "policySelect", "Default",
                "policyName", "Default", "categoryIndex60", "1", "hiddencategoryexception60", "33554430",
                "categoryIndex61", "1", "hiddencategoryexception61", "896_384", "Submit", "Submit"); // 61: 6-9, 6-8:30 by its clock
        String casino = viaProxy("http://casino.test/play");
        assertTrue(blocked(casino) && casino.contains("category <B>Casinos</B>"), casino);
        assertTrue(viaProxy(site + "/news").contains("site page /news"));
        // opened again, the screen's hidden frame shows both blocked, each in its time frame, as the submit reads it back
        String shown = server.get("/advancedsettings/filtersettings/blockwebcategories/hidden/index.html?Default");
        for (String category : new String[] { "60.value=\"33554430\";\n\t\tmyradio[0].checked = true;", "61.value=\"896_384\";\n\t\tmyradio[0].checked = true;" })
            assertTrue(shown.contains("Form1.hiddencategoryexception" + category), shown);
        assertTrue(server.read(server.db("timeframeFilters.xml")).contains("value =\"896\""), "the clock's time frame is saved with the policy");
    }

    @Test
    @Order(5)
    void anExtensionBlockedOnTheBlockExtensionsScreenIsRefused() throws Exception {
        // .exe is in the list and .txt isn't.
        server.post("/advancedsettings/filtersettings/blockextensions/index.html", "downloads", ".zip,.tar,.gz,.exe", "Submit", "Submit");
        assertTrue(blocked(viaProxy(site + "/files/setup.exe")));
        assertTrue(viaProxy(site + "/files/readme.txt").contains("site page /files/readme.txt"));
    }

    /** Sets the proxy's port through the interface; answers the port the interface then shows. */
    static String proxyPortThroughTheInterface(int port) throws Exception {
        // A page script sets the port through jalProxy.setProxySettings and echoes the port the
        // configuration then holds.
        return server.page("proxyport" + port, "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('proxyPort', '" + port + "');\n$p->setProxySettings($h);\necho java_class('wc.jetty.jal.jalProxy')->cfgGet('proxyPort');");
    }

    @Test
    @Order(6)
    void theProxyPortSetThroughTheInterfaceIsTheOneTheProxyListensOnAfterARestart() throws Exception {
        int moved = JobsTestServer.freePort();
        try {
            assertEquals("" + moved, proxyPortThroughTheInterface(moved));
            assertTrue(server.get("/help/systeminformation/proxyinformation/index.html").contains(":" + moved + " - server socket"));
            CbsConfig saved = new CbsConfig(server.root.toString(), "cbs.cfg");
            saved.initializeSettings(); // a restart: the start's listener (ListenerThread) takes this port
            assertEquals(moved, saved.getSapPort());
            String pac = server.read("wc/jetty/interface/pac/proxy.pac"); // the PAC screen's link
            assertTrue(pac.contains(":" + moved + "; DIRECT"), pac);
            assertTrue(server.get("/pac/proxy.pac").contains(":" + moved + "; DIRECT"), "the admin port's PAC file, which the restart loads again");
        } finally {
            // Put back in finally, so the check below and the unordered test use the original
            // port.
            proxyPortThroughTheInterface(proxyPort);
        }
        // a request to the proxy's own address and port is not sent on to itself
        assertTrue(viaProxy("http://127.0.0.1:" + proxyPort + "/").contains("Could not connect to server"));
    }

    @Test
    void theFilterScreensOpenOnTheFilterServer() throws Exception {
        assertTrue(text(server.get("/advancedsettings/filtersettings/webfilter/index.html")).contains("Use Web Filter"));
        assertTrue(text(server.get("/advancedsettings/filtersettings/blockinstantmessage/index.html")).contains("Instant Mesaging"));
        for (String screen : new String[] { "blockwebcategories/display/index.html", "blockwebcategories/display/adv.html",
                "blockextensions/index.html", "blockingmessage/index.html" }) {
            String page = server.get("/advancedsettings/filtersettings/" + screen);
            assertFalse(page.contains("cannot be reached") || page.contains("Application Server Error"), screen);
        }
        assertTrue(text(server.get("/help/systeminformation/filterstatus/index.html")).contains("Type of Proxy: Stand-Alone"));
        String check = server.post("/advancedsettings/categorysetup/checkurl/index.html", "L1", "advancedsettings",
                "Url", "http://10.1.2.3/x", "Submit", "Submit", "Done", "true");
        assertTrue(text(check).contains("Category: D_Other"), check);
    }
}
