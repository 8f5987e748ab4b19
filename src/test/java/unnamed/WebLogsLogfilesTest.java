package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The logfile screens of the admin web server (the README's start, a logged-in
 * administrator), on an unlicensed server.
 */
class WebLogsLogfilesTest {

    /** A Netscape proxy log, the format of the local "Cyfin Proxy" configuration. */
    static final String LOG = "format=%Ses->client.ip% - %Req->vars.pauth-user% [%SYSDATE%] \"%Req->reqpb.clf-request%\""
            + " %Req->srvhdrs.clf-status% %Req->vars.p2c-cl%\n"
            + "127.0.0.1 - user1 [12/Dec/2026:10:00:00 +0000] \"GET http://example.com/ HTTP/1.0\" 200 1024\n"
            + "127.0.0.1 - user1 [12/Dec/2026:10:05:00 +0000] \"GET http://example.com/a.html HTTP/1.0\" 200 2048\n";

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
    }

    /** Sets the local logging folder through the logfile setup screen. */
    static void configure(WebServerTestServer.Browser admin, String folder) throws Exception {
        admin.post("/logfiles/setup/index.html", "Logging", "1", "Directory", folder, "Submit", "Submit", "Done", "true");
    }

    @Test
    void setupAddsAndMovesTheLocalLogfileConfiguration() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        Path first = Files.createDirectories(WebServerTestServer.root.resolve("setupone"));
        Path second = Files.createDirectories(WebServerTestServer.root.resolve("setuptwo"));
        configure(admin, first.toString());
        assertTrue(Files.readString(WebServerTestServer.root.resolve("wc/cf/db/logfilesManager.xml")).contains("<set path=\"" + first + "\" />"));
        // a log file named instead of its folder: the folder is configured
        configure(admin, Files.writeString(second.resolve("proxy1.log"), LOG).toString());
        String managed = Files.readString(WebServerTestServer.root.resolve("wc/cf/db/logfilesManager.xml"));
        assertTrue(managed.contains("<set path=\"" + second + "\" />"), managed);
        String cfg = Files.readString(WebServerTestServer.root.resolve("wc/cf/db/cfs.cfg"));
        assertTrue(cfg.contains("LOG_PATH=" + second) && cfg.contains("LOGGER_LOCAL=1"), cfg);
        assertTrue(admin.get("/logfiles/setup/index.html").contains("VALUE=\"" + second + "\""));
    }

    /** The viewer, revalidate and delete schedule screens are licensed (their jobs are tried in WebLogsBehindTheCheckTest). */
    @Test
    void theViewerRevalidateAndDeleteScheduleAreStoppedByTheLicenceCheck() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        for (String page : new String[] {"/logfiles/viewer/index.html", "/logfiles/viewer/adv.html",
                "/logfiles/viewer/display/index.html", "/logfiles/viewer/hidden/index.html", "/logfiles/revalidate/index.html",
                "/logfiles/revalidate/display/index.html", "/logfiles/revalidate/hidden/index.html",
                "/logfiles/setup/display/index.html", "/logfiles/delete/schedule/index.html",
                "/logfiles/delete/schedule/preview/index.html"}) {
            admin.get(page);
            assertEquals(404, admin.status, page);
        }
    }
}
