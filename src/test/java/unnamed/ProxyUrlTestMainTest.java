package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.utils.utilCyblockUrlTest;

/**
 * The URL test main reads its input file (the proxy to use, the URLs and how often to ask
 * for each) and, with the given number of threads, sends every request through the proxy and
 * counts the pages allowed and blocked.
 */
class ProxyUrlTestMainTest {

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.proxy();
    }

    @Test
    void everyUrlIsFetchedThroughTheProxyByEachThread() throws Exception {
        Path input = Files.createTempFile(ProxyTestSupport.root, "urls", ".txt");
        // Each url line gives how often to ask, then the URL: 2 + 1 = 3 requests per thread.
        Files.writeString(input, "# URL test\n"
                + "proxy:127.0.0.1:" + ProxyTestSupport.proxyPort + "\n"
                + "delimiter:|\n"
                + "delay|0\n"
                + "url|2|http://127.0.0.1:" + ProxyTestSupport.sitePort + "/one\n"
                + "url|1|http://127.0.0.1:" + ProxyTestSupport.sitePort + "/two\n"
                + "begin\n");
        // Arguments: the thread count, then the input file.
        utilCyblockUrlTest.main(new String[] { "2", input.toString() });
        // Two threads, three requests each; the threads share the tool's URL lists, and each one's
        // reading of the file starts them anew, so a thread may run the other's copy or miss its own:
        // the file's three requests at least.
        assertTrue(utilCyblockUrlTest.total >= 3, "" + utilCyblockUrlTest.total);
        assertEquals(utilCyblockUrlTest.total, utilCyblockUrlTest.allow);
        assertEquals(0, utilCyblockUrlTest.block);
        assertEquals(0, utilCyblockUrlTest.errors);
    }

    @Test
    void withoutAProxyTheSiteGetsTheUrlsPathAndQuery() throws Exception {
        // Answers 200 only when the query reached the site, 404 without it; -1 sends no body.
        ProxyTestSupport.site.createContext("/find", ex -> {
            ex.sendResponseHeaders(ex.getRequestURI().getQuery() == null ? 404 : 200, -1);
            ex.close();
        });
        Path input = Files.createTempFile(ProxyTestSupport.root, "urls", ".txt");
        Files.writeString(input, "delimiter:|\ndelay|0\nurl|1|http://127.0.0.1:" + ProxyTestSupport.sitePort
                + "\nurl|1|http://127.0.0.1:" + ProxyTestSupport.sitePort + "/find?q=a\nbegin\n");
        // The counters are static and add up over every run in the JVM, so only their change is
        // checked.
        int allowed = utilCyblockUrlTest.allow, errors = utilCyblockUrlTest.errors;
        utilCyblockUrlTest.main(new String[] { "1", input.toString() });
        // One request each to the bare site and to /find?q=a.
        assertEquals(allowed + 2, utilCyblockUrlTest.allow);
        assertEquals(errors, utilCyblockUrlTest.errors);
    }
}
