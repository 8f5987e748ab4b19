package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 10, job 1: the logfile screens of the admin web server (the README's start, a logged-in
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

    /** Asks for a hidden frame until it shows the text (the logfile job reads the logs in the background). */
    static String await(WebServerTestServer.Browser admin, String path, String text) throws Exception {
        String page = "";
        for (int i = 0; i < 100 && !page.contains(text); i++) {
            Thread.sleep(300);
            page = admin.get(path);
        }
        return page;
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

    @Test
    void viewerListsTheLogsOfTheConfiguredFolder() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        Path folder = Files.createDirectories(WebServerTestServer.root.resolve("viewerlogs"));
        Files.writeString(folder.resolve("proxy20261212.log"), LOG);
        configure(admin, folder.toString());
        // the display frame queues the logfile job that finds and reads the folder's logs
        assertTrue(admin.get("/logfiles/viewer/display/index.html").contains("LOGBODY"));
        String hidden = await(admin, "/logfiles/viewer/hidden/index.html?view=all&time=all&logfileConfiguration=all", ">valid</DIV>");
        assertTrue(hidden.contains("proxy20261212.log") && hidden.contains(folder.toString()), hidden);
        assertTrue(hidden.contains("Dec 12, 2026") && hidden.contains(">valid</DIV>"), hidden);
        // the table goes into the display frame as one JavaScript string: no line break in it
        String table = hidden.substring(hidden.indexOf("innerHTML = \""));
        assertTrue(table.indexOf('\n') > table.indexOf("\";"), table);
        // the viewer's frame and the advanced viewer are stopped by the licence check
        admin.get("/logfiles/viewer/index.html");
        assertEquals(404, admin.status);
        admin.get("/logfiles/viewer/adv.html");
        assertEquals(404, admin.status);
    }

    @Test
    void revalidateQueuesTheLogfileJob() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(admin.get("/logfiles/revalidate/display/index.html").contains("/logfiles/revalidate/hidden/index.html"));
        assertTrue(admin.get("/logfiles/revalidate/hidden/index.html").contains("LOGBODY"));
        String queued = admin.post("/logfiles/revalidate/index.html", "logfileConfiguration", "all", "Submit", "Submit", "Done", "true");
        assertTrue(queued.contains("Job Queue - Addition"), queued);
    }

    @Test
    void theDeleteScheduleAndItsPreviewAreStoppedByTheLicenceCheck() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        admin.get("/logfiles/delete/schedule/index.html");
        assertEquals(404, admin.status);
        admin.get("/logfiles/delete/schedule/preview/index.html");
        assertEquals(404, admin.status);
    }
}
