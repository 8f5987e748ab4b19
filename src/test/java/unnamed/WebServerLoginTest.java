package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Log in and out with the default accounts, the session timeout, and the accounts' rights. */
class WebServerLoginTest {

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
    }

    @Test
    void logsInWithTheRightPasswordOnly() throws Exception {
        for (String wrong : new String[] {"wrong", ""}) {
            WebServerTestServer.Browser browser = new WebServerTestServer.Browser();
            browser.get("/");
            String refused = browser.post("/", "L1", "LOGIN", "Login", "admin", "pw", wrong, "Submit", "Login", "Done", "true");
            assertTrue(refused.contains("Sorry, you entered an incorrect password."), refused);
            assertTrue(browser.get("/setup/index.html").contains("Authentication information not found."));
        }
        WebServerTestServer.Browser browser = new WebServerTestServer.Browser();
        browser.get("/");
        String welcome = browser.post("/", "L1", "LOGIN", "Login", "admin", "pw", "password", "Submit", "Login", "Done", "true");
        assertTrue(welcome.contains("You have logged in successfully."), welcome);
        assertTrue(browser.get("/setup/index.html").contains("Setup Links"));
    }

    @Test
    void logsOutAndAGoneSessionHasTimedOut() throws Exception {
        WebServerTestServer.Browser browser = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(browser.get("/logout/index.html").contains("You are logged out."));
        // the session cookie now names no session, as after the session cleaner dropped it
        assertTrue(browser.get("/setup/index.html").contains("This session has timed out."));
    }

    @Test
    void theStatusAfterTheLoginAndAnIdleSessionEndsAfterTheSessionsTimeout() throws Exception {
        // SESSIONS_TIMEOUT is in minutes; the session cleaner looks every 36 seconds
        JobsTestServer server = new JobsTestServer("SESSIONS_TIMEOUT=1").start();
        try {
            server.login("admin", "password");
            // the system status (this server has the shipped settings) names the licence key's state and links to the licence screen
            String status = server.get("/login/results/index.html");
            assertTrue(status.contains("<B>No Activation Key</B>") && status.contains("href=\"/setup/help/index.html\">Configure License</a>"), status);
            assertTrue(server.get("/setup/help/index.html").contains("NAME=\"Serial Number:\""));
            assertTrue(JobsTestServer.soon(() -> server.eventLog().contains("Automatically logging out user \"admin\""), 150000));
            assertTrue(server.get("/setup/index.html").contains("This session has timed out."));
        } finally {
            server.stop();
        }
    }

    @Test
    void anAlternateBrowserPortStartsOneBrowserListener() throws Exception {
        JobsTestServer server = new JobsTestServer("BROWSER_ALT_COMMUNICATION_PORT=" + JobsTestServer.freePort()).start();
        try {
            assertTrue(server.login("admin", "password").contains("You have logged in successfully."));
            assertEquals(1, server.read("server.out").lines().filter("ready"::equals).count(), server.read("server.out"));
        } finally {
            server.stop();
        }
    }

    @Test
    void theReportViewerAccountHasNoAdministratorRights() throws Exception {
        WebServerTestServer.Browser viewer = WebServerTestServer.Browser.login("report_viewer", "password");
        String information = viewer.get("/help/systeminformation/index.html");
        assertTrue(information.contains("/reports/manual/index.html"), information);
        assertFalse(information.contains("/setup/index.html"), information);
        viewer.get("/setup/index.html");
        assertEquals(404, viewer.status);

        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(admin.get("/help/systeminformation/index.html").contains("/setup/index.html"));
    }
}
