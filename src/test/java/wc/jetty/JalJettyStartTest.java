package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jetty as the reporter server's start runs it: jetty.xml written from the templates, the
 * interface web application with the Quercus servlet, form login through jettyAuthenticator,
 * jettyListener binding the user to the session, jettyLogger writing the hits.
 */
class JalJettyStartTest {

    @BeforeAll
    static void start() throws Exception {
        // Starts the shared server. jetty.xml is only written by this start.
        JalTestServer.start();
    }

    @Test
    void pagesNeedALoginThatTheAccountsAllow() throws Exception {
        // A new client per test, so no other test's session carries over.
        HttpClient client = JalTestServer.newBrowser();
        assertTrue(Files.exists(JalTestServer.root.resolve("wc/jetty/etc/jetty.xml")));
        // Without a login, the request ends on the login page after its redirects.
        assertTrue(JalTestServer.get(client, "/example.php").uri().getPath().startsWith("/login.html"));
        HttpResponse<String> refused = JalTestServer.login(client, "admin", "wrong");
        // A wrong password leads back to the login page.
        assertTrue(refused.uri().getPath().startsWith("/login.html"));
        HttpResponse<String> page = JalTestServer.login(client, "admin", "password");
        // After a good login the client lands on example.php.
        assertEquals("/example.php", page.uri().getPath());
        assertTrue(page.body().contains("\"user\":\"admin\""), page.body());
        assertTrue(page.body().contains("\"admin\":true"), page.body());
    }

    @Test
    void anAccountThatIsNoAdminIsAnOperator() throws Exception {
        HttpClient client = JalTestServer.newBrowser();
        String page = JalTestServer.login(client, "report_viewer", "password").body();
        assertTrue(page.contains("\"user\":\"report_viewer\""), page);
        assertTrue(page.contains("\"admin\":false"), page);
    }

    @Test
    void theRequestLogHasTheHits() throws Exception {
        JalTestServer.page("logged", "echo 'ok';");
        String hit = "logged.php HTTP/1.1\" 200";
        // The hit is written after the answer, so the log is polled up to 50 times at 100 ms, five
        // seconds in all.
        for (int i = 0; i < 50 && !Files.readString(JalTestServer.root.resolve("wc/cf/log/sprofile.html")).contains(hit); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(JalTestServer.root.resolve("wc/cf/log/sprofile.html")).contains(hit), "no hit logged");
    }
}
