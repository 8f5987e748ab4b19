package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 10, job 2: the data manager screens of the admin web server (the README's start, a
 * logged-in administrator), on an unlicensed server.
 */
class WebLogsDataManagerTest {

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
    }

    @Test
    void theIndexLinksTheDataManagerScreens() throws Exception {
        String index = WebServerTestServer.Browser.login("admin", "password").get("/logfiles/datamanager/index.html");
        for (String link : new String[] {"/logfiles/datamanager/setup/index.html", "/logfiles/datamanager/settings/index.html",
                "/logfiles/datamanager/importdata/index.html", "/logfiles/datamanager/exportdata/manual/index.html"}) {
            assertTrue(index.contains(link), link);
        }
    }

    @Test
    void theDatabaseWizardGoesFromTheManufacturerToItsSettings() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(admin.get("/logfiles/datamanager/database/index.html").contains("Select Database Manufacturer"));
        // a manufacturer name that is a path is refused: the wizard stays on its first step
        String refused = admin.post("/logfiles/datamanager/database/index.html", "currentPage", "0", "type", "../x", "Button_Pressed", "Next");
        assertTrue(refused.contains("Select Database Manufacturer"), refused);
        String settings = admin.post("/logfiles/datamanager/database/index.html", "currentPage", "0", "type", "mysql", "Button_Pressed", "Next");
        assertTrue(settings.contains("Enter Database Settings") && settings.contains("Bulk Insert Folder:"), settings);

        // back to the manufacturer, then an embedded Derby database: tested, named and saved
        String folder = Files.createDirectories(WebServerTestServer.root.resolve("derby")).toString();
        admin.post("/logfiles/datamanager/database/index.html", "currentPage", "2", "Button_Pressed", "Back");
        admin.post("/logfiles/datamanager/database/index.html", "currentPage", "0", "type", "derby", "Button_Pressed", "Next");
        String tested = admin.post("/logfiles/datamanager/database/index.html", "currentPage", "2", "schema", "wc",
                "databaseLocation", folder, "bulkfolder", folder, "Button_Pressed", "Next");
        assertTrue(tested.contains("Test Results") && !tested.contains("Unable to connect") && tested.contains("VALUE='Next'"), tested);
        assertTrue(admin.post("/logfiles/datamanager/database/index.html", "currentPage", "3", "Button_Pressed", "Next")
                .contains("Name This Database Configuration"));
        assertTrue(admin.post("/logfiles/datamanager/database/index.html", "currentPage", "4", "alias", "logs", "Button_Pressed", "Finish")
                .contains("Database configuration saved successfully."));
        String databases = Files.readString(WebServerTestServer.root.resolve("wc/cf/db/databases.cfg"));
        assertTrue(databases.contains("logs.type=derby") && databases.contains("logs.location=" + folder), databases);
    }

    @Test
    void theImportDataDeleteScheduleIsSavedAsTheImportDataDeleteSettings() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        assertTrue(admin.get("/logfiles/datamanager/importdata/delete/schedule/index.html").contains("Schedule Data Removal"));
        // 3 PM, data older than a month
        String result = admin.post("/logfiles/datamanager/importdata/delete/schedule/index.html",
                "importDataAuto", "Enable", "Hour:", "3", "AMPM", "PM", "dtstamp", "1-M", "Submit", "Submit");
        // the data manager is off (its setup is licensed), so nothing is deleted automatically
        assertTrue(result.contains("No automatic deletion of import data will occur."), result);
        String cfg = Files.readString(WebServerTestServer.root.resolve("wc/cf/db/cfs.cfg"));
        assertTrue(cfg.contains("IMPORT_DATA_DELETE_TIME=15") && cfg.contains("IMPORT_DATA_DELETE_CONSTRAINT=1-M"), cfg);
        assertFalse(cfg.contains("ACTIVATION_KEY=1-M"), cfg);
    }

    @Test
    void importShowsTheConfiguredLogsAndTheLicenceStopsTheRest() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        // the display frame queues the logfile job: a valid log of the configured folder is listed
        // with its raw data times and its import checkbox
        Path folder = Files.createDirectories(WebServerTestServer.root.resolve("importlogs"));
        Files.writeString(folder.resolve("proxy20261210.log"), WebLogsLogfilesTest.LOG);
        WebLogsLogfilesTest.configure(admin, folder.toString());
        assertTrue(admin.get("/logfiles/datamanager/importdata/manual/display/index.html").contains("Import - Manual"));
        String hidden = WebLogsLogfilesTest.await(admin, "/logfiles/datamanager/importdata/manual/hidden/index.html?view=all&time=all",
                "proxy20261210.log");
        assertTrue(hidden.contains("LOGBODY") && hidden.contains(folder.toString()), hidden);
        assertTrue(hidden.contains("<TD>proxy20261210.log</TD><TD>Dec 12, 2026") && hidden.contains("TYPE=checkbox"), hidden);
        // the import data screens send an unlicensed server to the licence screen
        assertTrue(admin.get("/logfiles/datamanager/importdata/index.html").contains("/setup/license/index.html"));
        for (String page : new String[] {"/logfiles/datamanager/setup/index.html", "/logfiles/datamanager/settings/index.html",
                "/logfiles/datamanager/importdata/manual/index.html", "/logfiles/datamanager/importdata/schedule/index.html",
                "/logfiles/datamanager/importdata/viewer/index.html", "/logfiles/datamanager/importdata/delete/index.html",
                "/logfiles/datamanager/importdata/delete/schedule/preview/index.html",
                "/logfiles/datamanager/exportdata/manual/index.html"}) {
            admin.get(page);
            assertEquals(404, admin.status, page);
        }
        assertFalse(admin.get("/logfiles/datamanager/importdata/delete/hidden/index.html").contains("LOGBODY"));
    }
}
