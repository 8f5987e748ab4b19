package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.utils.xml.xmlLogfiles;

/**
 * The data manager screens of the admin web server (the README's start, a
 * logged-in administrator), on an unlicensed server.
 */
class WebLogsDataManagerTest {

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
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
        // saving drops the URL list's tables and queues the list's reload: it is loaded again
        assertTrue(JobsTestServer.soon(() -> admin.get("/administration/urllist/download/manual/index.html")
                .contains("Category Resolution is ready"), 30000));
    }

    /** With the SmartFilter supplemental list the settings step suffixes the edited schema, not the running default's. */
    @Test
    void theSmartFilterSuffixGoesOnTheEditedSchemaOnly() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        String xml = "/help/systeminformation/xml/index.html", type = "<command><object class=\"unnamed.WebApplication\" staticfield=\"config\"/>"
                + "<call method=\"categoryResolutionSupplementalTypeSet\"><params><object class=\"java.lang.String\">%s</object></params></call></command>";
        admin.post(xml, "shellscript", String.format(type, "SmartFilter"));
        try {
            admin.get("/logfiles/datamanager/database/index.html");
            String settings = admin.post("/logfiles/datamanager/database/index.html", "currentPage", "0", "type", "mysql", "Button_Pressed", "Next");
            assertTrue(settings.contains("VALUE=\"wc-SmartFilter\""), settings);
            String running = admin.post(xml, "shellscript", "<command><object instance=\"unnamed.DataSourceRegistry\"/><call method=\"getDefaultConfig\"/></command>");
            assertTrue(running.contains("schema(wc)"), running);
        } finally {
            admin.post(xml, "shellscript", String.format(type, ""));
        }
    }

    /**
     * Behind the check (a JVM of its own): Settings offers the folder that holds the import
     * data and saves as offered; a folder chosen there receives that data (the queued move) and is
     * where the next import writes.
     */
    @Test
    @Tag("licensed")
    void theSettingsLocationIsWhereTheImportDataGoes() throws Exception {
        JobsTestServer server = JobsTestServer.behindTheCheck("cf", "IMPORTING_DATA=true");
        String settings = "/logfiles/datamanager/settings/index.html", db = server.root.resolve(server.db("")).toString();
        server.post("/logfiles/setup/index.html", "Logging", "1", "Directory", Files.createDirectories(server.root.resolve("logs")).toString(),
                "Submit", "Submit", "Done", "true");
        xmlLogfiles logs = cfsCfgMaster.xmgr.getXmlLogfiles().iterator().next();
        Path data = Files.writeString(Path.of(logs.getXmlFile()).resolveSibling("proxy20261210.log.war"), "imported");
        assertTrue(server.get(settings).contains("NAME=\"Directory\" SIZE=\"40\" CLASS=\"form1\" VALUE=\"" + db + "\""));
        assertFalse(server.post(settings, "Directory", db, "importDataStatus", "Enable", "Submit", "Submit", "Done", "true").contains("ERROR"));
        assertTrue(server.read(server.db("cfs.cfg")).contains("IMPORT_DATA_ERROR_REPORT=true"));

        Path chosen = Files.createDirectories(server.root.resolve("importdata"));
        // a file that can't be copied (a folder of its name already stands at the target) stays where it was
        Path kept = Files.writeString(data.resolveSibling("proxy20261211.log.war"), "imported");
        Files.createDirectories(chosen.resolve(Path.of(db).relativize(kept)));
        server.post(settings, "Directory", chosen.toString(), "importDataStatus", "Enable", "Submit", "Submit", "Done", "true");
        Path moved = chosen.resolve(Path.of(db).relativize(data));
        // the move job points the logfile configurations at the new folder once the files stand there
        assertTrue(JobsTestServer.soon(() -> Files.exists(moved) && !Files.exists(data)
                && moved.resolveSibling(xmlLogfiles.XML_FILE_NAME).toString().equals(logs.getXmlFile()), 60000), logs.getXmlFile());
        assertEquals("imported", Files.readString(kept));
    }

    /** Without a key the data manager lists no screens and they answer not found (tried behind the check in WebLogsBehindTheCheckTest). */
    @Test
    void theLicenceStopsTheDataManagerScreens() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        assertFalse(admin.get("/logfiles/datamanager/index.html").contains("/logfiles/datamanager/setup/index.html"));
        // the import data screens send an unlicensed server to the licence screen
        assertTrue(admin.get("/logfiles/datamanager/importdata/index.html").contains("/setup/license/index.html"));
        for (String page : new String[] {"/logfiles/datamanager/setup/index.html", "/logfiles/datamanager/settings/index.html",
                "/logfiles/datamanager/importdata/manual/index.html", "/logfiles/datamanager/importdata/schedule/index.html",
                "/logfiles/datamanager/importdata/viewer/index.html", "/logfiles/datamanager/importdata/delete/index.html",
                "/logfiles/datamanager/importdata/delete/schedule/preview/index.html",
                "/logfiles/datamanager/exportdata/manual/index.html", "/logfiles/datamanager/importdata/manual/display/index.html",
                "/logfiles/datamanager/importdata/manual/hidden/index.html", "/logfiles/datamanager/importdata/delete/schedule/index.html"}) {
            admin.get(page);
            assertEquals(404, admin.status, page);
        }
        assertFalse(admin.get("/logfiles/datamanager/importdata/delete/hidden/index.html").contains("LOGBODY"));
    }
}
