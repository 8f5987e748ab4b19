package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin web server answers, maps each URL to its page, and serves the not-found and error pages. */
class WebServerPageLoaderTest {

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
    }

    @Test
    void mapsUrlsToPagesAndServesTheNotFoundAndErrorPages() throws Exception {
        WebServerTestServer.Browser browser = new WebServerTestServer.Browser();
        // "/" is the login page, the one page a browser without a session may see
        String login = browser.get("/");
        // "/" answers 200 even without a session.
        assertEquals(200, browser.status);
        // Pages carry a marker comment naming the builder that made them; the asserts check these.
        assertTrue(login.contains("wc.browser.login.browserLogin.buildLogin"), login);

        browser = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(browser.get("/setup/index.html").contains("<! wc.browser.setup.browserIndex::build >"));
        assertTrue(browser.get("/help/about/index.html").contains("<! wc.browser.help.about.browserIndex::build >"));

        String notFound = browser.get("/no/such/page.html");
        assertEquals(404, browser.status);
        // The not-found page repeats the path that was asked for.
        assertTrue(notFound.contains("404 Page Not Found") && notFound.contains("/no/such/page.html"), notFound);

        // a page that fails while it is built gets the error page, naming the fault and the path
        String error = browser.get("/setup/memory/results/display/index.html");
        // The error page is built by browserError, not by the failing page's builder.
        assertTrue(error.contains("<! unnamed.browserError::build >"), error);
        assertTrue(error.contains("NullPointerException") && error.contains("Screen Path: /setup/memory/results/display/index.html"), error);
    }
}
