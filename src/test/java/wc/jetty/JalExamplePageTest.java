package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The example page of the runtime root calls the jal classes as the interface's pages do. */
class JalExamplePageTest {

    @Test
    void theExamplePageShowsTheProgramsData() throws Exception {
        // A page call first, so the server is running before the plain request for example.php.
        JalTestServer.page("start", "");
        String page = JalTestServer.get("/example.php").body();
        assertTrue(page.contains("\"user\":\"admin\"") && page.contains("\"jobqueue\"")
                && page.contains("\"Top Users\":17") && page.contains("\"java_version\""), page);
    }
}
