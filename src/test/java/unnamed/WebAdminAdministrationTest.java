package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The administration screens, on the README's reporter server (started
 * unlicensed: the screens behind a licence feature answer "not found", which is the licence
 * check's result), as an administrator logged in with curl's requests.
 */
class WebAdminAdministrationTest {

    /**
     * One logged-in administrator session is shared by every test of the class.
     */
    static WebServerTestServer.Browser admin;

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
        admin = WebServerTestServer.Browser.login("admin", "password");
    }

    /**
     * Reads a file of the server's database folder afresh on each call, so it sees later writes.
     */
    static String db(String name) throws Exception {
        return Files.readString(WebServerTestServer.root.resolve("wc/cf/db/" + name));
    }

    /** The accounts file is written by a job the account manager queues, so it is waited for. */
    static boolean savedSoon(String name, String text) throws Exception {
        // Polls up to 100 × 100 ms = 10 s; the result is checked once more after the loop, so a
        // write that lands on the last wait still counts.
        for (int i = 0; i < 100 && !db(name).contains(text); i++) {
            Thread.sleep(100);
        }
        return db(name).contains(text);
    }

    @Test
    void accessAccountsAreModifiedListedAndTheirSessionsShown() throws Exception {
        // creating and deleting (and the index that links them) need the licence (created behind the check in WebAdminBehindTheCheckTest)
        for (String screen : new String[] {"index", "create/index", "delete/index"}) {
            admin.get("/administration/accessaccounts/" + screen + ".html");
            // The browser keeps the status of its last request, so the status is read right after
            // each get.
            assertEquals(404, admin.status, screen);
        }
        // unlicensed, the account's properties show its name (the other fields need the licence)
        assertTrue(admin.get("/administration/accessaccounts/modify/index.html?admin").contains("VALUE=\"admin\""));
        // its properties keep the password when none is entered, and the fields the form does not show
        assertTrue(admin.post("/administration/accessaccounts/modify/index.html?admin", "L1", "administration",
                "Login", "admin", "adauthentication", "NO AD", "Submit", "Submit", "Done", "true")
                .contains("Account modified successfully"));
        // The full name was not on the form, so finding it saved shows unposted fields are kept.
        assertTrue(savedSoon("accessAccounts.xml", "fullname=\"Administrator\""));
        // A fresh login with the old password proves it was kept.
        assertTrue(WebServerTestServer.Browser.login("admin", "password")
                .get("/help/systeminformation/index.html").contains("/setup/index.html"));
        String report = admin.get("/administration/accessaccounts/accounts/index.html");
        // Whitespace is collapsed because the report may break the phrase across lines.
        assertTrue(report.replaceAll("\\s+", " ").contains("Access Account - admin"), report);
        assertTrue(admin.get("/administration/accessaccounts/currentsessions/index.html").contains("admin"));
    }

    @Test
    void firewallRulesAndTheClientNeedTheLicence() throws Exception {
        // The empty entry is the firewall index itself.
        for (String screen : new String[] {"", "create/", "modify/", "delete/", "restore/", "natsingle/", "natrange/",
                "natall/", "forwardsingle/", "forwardrange/", "forwardall/"}) {
            admin.get("/administration/firewall/" + screen + "index.html");
            assertEquals(404, admin.status, screen);
        }
        admin.get("/administration/client/index.html");
        assertEquals(404, admin.status);
    }

    @Test
    void jobQueueScreensAndItsConfigurationIsSaved() throws Exception {
        assertTrue(admin.get("/administration/jobqueue/jobqueue/index.html").contains("jobqueue/jobqueue/display/index.html"));
        assertTrue(admin.get("/administration/jobqueue/jobqueue/display/index.html").contains("Job Queue"));
        assertTrue(admin.get("/administration/jobqueue/information/index.html").contains("Job Queue"));
        assertTrue(admin.get("/administration/jobqueue/jobqueueaddition/index.html").contains("View Job Queue"));
        assertTrue(admin.get("/administration/jobqueue/jobqueueerror/index.html").contains("Job Queue"));

        String path = "/administration/jobqueue/cfg/index.html";
        // without the job types the settings are not saved
        admin.post(path, "notification_type", "1", "notification_delay", "7", "Submit", "Submit", "Done", "true");
        assertFalse(db("jobqueue.cfg").contains("notificationDelay=\"7\""));
        admin.post(path, "notification_type", "1", "notification_delay", "7", "applicable_types", "0",
                "Submit", "Submit", "Done", "true");
        assertTrue(db("jobqueue.cfg").contains("notificationDelay=\"7\""), db("jobqueue.cfg"));
    }

    @Test
    void productNewsSetupIsSavedAndTheViewerShown() throws Exception {
        admin.post("/administration/productnews/setup/index.html", "downloadEnable", "0", "Submit", "Submit", "Done", "true");
        // downloadEnable 0 is saved as downloadEnabled="false".
        assertTrue(db("productnews/news.xml").contains("downloadEnabled=\"false\""));
        assertTrue(admin.get("/administration/productnews/index.html").contains("Product News"));
        assertTrue(admin.get("/administration/productnews/viewer/index.html").contains("Product News - Viewer"));
    }

    @Test
    void productUpdateAndItsLiveUpdateFrames() throws Exception {
        assertTrue(admin.get("/administration/productupdate/index.html").contains("productupdate/display/index.html"));
        assertTrue(admin.get("/administration/productupdate/display/index.html").contains("Product Update"));
        assertTrue(admin.get("/administration/productupdate/updatedisplay/index.html").contains("Product update complete."));
    }

    @Test
    void restartAndShutdownRunTheMachinesCommands() throws Exception {
        // this host's halt and reboot commands are harmless ones (systemCommands.xml); the runner of
        // the commands is the runtime's network.xml (the appliance's network files are not here)
        JobsTestServer server = new JobsTestServer();
        Path halted = server.root.resolve("halted");
        Path rebooted = server.root.resolve("rebooted");
        // Each command touches a marker file, so whether it ran can be seen on disk.
        server.write("wc/cf/db/systemCommands.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
                + "<entry key=\"hardware.shutdown\">touch " + halted + "</entry>\n"
                + "<entry key=\"hardware.reboot\">touch " + rebooted + "</entry>\n</properties>\n");
        server.start();
        try {
            String path = "/administration/restartorshutdown/index.html";
            // The screen preselects option 2.
            assertTrue(server.get(path).contains("_d_.setDefaultOption(\"2\")"));
            // without a choice nothing runs
            assertTrue(server.post(path, "L1", "administration", "Submit", "Submit", "Done", "true")
                    .contains("Administration - Restart or Shutdown"));
            // Option 2 is reboot: only the reboot marker may exist before option 1, halt, is
            // chosen.
            server.post(path, "L1", "administration", "shutdown", "2", "Submit", "Submit", "Done", "true");
            assertTrue(Files.exists(rebooted) && !Files.exists(halted));
            server.post(path, "L1", "administration", "shutdown", "1", "Submit", "Submit", "Done", "true");
            assertTrue(Files.exists(halted));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    void restoreListsTheBackupsAndTheXmlIndexNeedsTheLicence() throws Exception {
        assertTrue(admin.get("/administration/restore/index.html").contains("Choose Day To Restore"));
        admin.get("/administration/xml/index.html");
        assertEquals(404, admin.status);
    }

    @Test
    void urlListScheduleIsSavedAndTheListsNeedTheLicence() throws Exception {
        // The field names, colons included, are the ones the form posts.
        admin.post("/administration/urllist/download/schedule/index.html", "Automatic Update:", "Yes", "Hour:", "3",
                "AMPM", "P.M.", "Confirmation Email:", "0", "Submit", "Submit", "Done", "true");
        String cfg = db("cfs.cfg");
        // "Hour: 3" with "P.M." is stored as DL_HOUR=3 and a separate DL_HOUR_AM_PM, not as a
        // 24-hour value.
        assertTrue(cfg.contains("DL_AUTOMATIC_UPDATE=Yes") && cfg.contains("DL_HOUR=3") && cfg.contains("DL_HOUR_AM_PM=P.M."), cfg);
        assertTrue(admin.get("/administration/urllist/index.html").contains("/administration/urllist/download/manual/index.html"));
        String manual = admin.get("/administration/urllist/download/manual/index.html");
        // the lists' status: no list plugin is in trouble
        assertTrue(manual.contains("Download Now") && manual.contains("Category Resolution is ready"), manual);
        // downloading now queues the list job and shows its progress
        assertTrue(admin.post("/administration/urllist/download/manual/index.html", "Submit", "Download Now",
                "Done", "true").contains("var message = \"Download\""));
        assertTrue(admin.get("/administration/urllist/listsreport/index.html").contains("Lists Report"));
        // Each list screen is licensed and must answer 404 unlicensed.
        for (String list : new String[] {"standardlist", "supplementallist"}) {
            admin.get("/administration/urllist/" + list + "/index.html");
            assertEquals(404, admin.status, list);
        }
    }
}
