package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/** The help screens, as the administrator sees them on an unlicensed server. */
class WebServerHelpTest {

    static WebServerTestServer.Browser admin;

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
        admin = WebServerTestServer.Browser.login("admin", "password");
    }

    @Test
    void systemInformationScreens() throws Exception {
        String index = admin.get("/help/systeminformation/index.html");
        assertTrue(index.contains("Information about the server.") && !index.contains("ERROR"), index);
        assertTrue(admin.get("/help/systeminformation/logginginfo/index.html").contains("Logging Stats"));

        // SQL, query and JSON run on the testdb database of dbs.cfg (PostgreSQL)
        String sql = admin.post("/help/systeminformation/sql/index.html", "shellscript", "SELECT 6*7 AS answer");
        assertTrue(sql.contains("answer\n42"), sql);
        assertTrue(admin.post("/help/systeminformation/query/index.html", "shellscript", "SELECT 6*7 AS answer")
                .contains("<TD>42</TD>"));
        assertEquals("{\"data\":[\t\t[\"42\"]],\"default\":[]}",
                admin.post("/help/systeminformation/json/index.html", "q", "SELECT 6*7 AS answer"));
        // a text value with quotes stays one JSON string
        assertEquals("{\"data\":[\t\t[\"say \\\"hi\\\"\"]],\"default\":[]}",
                admin.post("/help/systeminformation/json/index.html", "q", "SELECT 'say \"hi\"' AS words"));

        // the chart screen charts the query's label and data columns (the bar template of wc/charts.jar)
        String chart = admin.post("/help/systeminformation/chart/index.html", "shellscript",
                "SELECT 'alice' AS label, 42 AS data, 'users' AS categories, '2233bb' AS color");
        assertTrue(new org.json.JSONObject(chart).getJSONArray("elements").getJSONObject(0).getJSONArray("values").getInt(0) == 42, chart);

        // the XML screen runs a command script on the server's classes
        String xml = admin.post("/help/systeminformation/xml/index.html", "shellscript",
                "<command><call method=\"getLocationType\" staticClass=\"unnamed.JobQueueLocation\"><params>"
                + "<object class=\"java.lang.String\">Import Data</object></params></call></command>");
        assertTrue(xml.contains("Results") && !xml.contains("Exception"), xml);

        File war = new File(WebServerTestServer.root.toFile(), "test.war");
        warFileHandler archive = new warFileHandler(war, true);
        try (OutputStream out = archive.openOutputStream("/news/today.html")) {
            out.write("<p>news</p>".getBytes());
        }
        archive.close();
        String listing = admin.post("/help/systeminformation/war/index.html", "Filename", war.getPath());
        assertTrue(listing.contains("today.html"), listing);

        // the proxy, filter, protocol and client screens need a licence with those features
        for (String screen : new String[] {"proxyinformation", "filterstatus", "protocolstatus", "clientinformation"}) {
            admin.get("/help/systeminformation/" + screen + "/index.html");
            assertEquals(404, admin.status, screen);
        }
    }

    /** The screens that run posted SQL are the administrator's alone: a visitor not logged in and the report viewer are not found. */
    @Test
    void theSqlScreensAreNotFoundForOthers() throws Exception {
        WebServerTestServer.Browser visitor = new WebServerTestServer.Browser();
        visitor.post("/help/systeminformation/json/index.html", "q", "SELECT 6*7 AS answer");
        assertEquals(404, visitor.status);
        WebServerTestServer.Browser viewer = WebServerTestServer.Browser.login("report_viewer", "password");
        viewer.post("/help/systeminformation/json/index.html", "q", "SELECT 6*7 AS answer");
        assertEquals(404, viewer.status);
        viewer.post("/help/systeminformation/chart/index.html", "shellscript", "SELECT 'alice' AS label, 42 AS data");
        assertEquals(404, viewer.status);
    }

    /** A statement posted to the JSON or chart screen runs once. */
    @Test
    void aPostedStatementRunsOnce() throws Exception {
        admin.post("/help/systeminformation/sql/index.html", "shellscript", "CREATE TEMPORARY SEQUENCE posted");
        assertEquals("{\"data\":[\t\t[\"1\"]],\"default\":[]}",
                admin.post("/help/systeminformation/json/index.html", "q", "SELECT nextval('posted') AS answer"));
        String chart = admin.post("/help/systeminformation/chart/index.html", "shellscript",
                "SELECT 'alice' AS label, nextval('posted') AS data, 'users' AS categories, '2233bb' AS color");
        assertEquals(2, new org.json.JSONObject(chart).getJSONArray("elements").getJSONObject(0).getJSONArray("values").getInt(0), chart);
    }

    @Test
    void proxyTestFetchesAUrlThroughTheDownloadProxy() throws Exception {
        // the proxy asks browsers for login names (proxy.cfg): the test needs the download settings' proxy
        admin.post("/setup/downloadsettings/index.html", "L1", "SETUP", "Choice", "Direct", "Submit", "Submit", "Done", "true");
        assertTrue(admin.get("/help/systeminformation/array/index.html").contains("Login names enabled and proxy information not entered."));

        // the download settings' proxy is the local site, which answers a proxy request by its path
        JobsTestServer.siteFiles.put("/news.html", "hello through the proxy".getBytes());
        String site = JobsTestServer.siteUrl();
        admin.post("/setup/downloadsettings/index.html", "L1", "SETUP", "Choice", "Use an HTTP proxy", "proxyhost", "127.0.0.1",
                "proxyport", site.substring(site.lastIndexOf(':') + 1), "domain", "", "username", "", "ppassword", "", "Submit", "Submit", "Done", "true");
        String tested = admin.post("/help/systeminformation/array/index.html", "url", "127.0.0.1:9/news.html");
        assertTrue(tested.contains("hello through the proxy") && tested.contains("127.0.0.1"), tested);
    }

    @Test
    void profilingIsLoadedAndSent() throws Exception {
        assertTrue(admin.post("/help/profiling/index.html", "Profiling", "2").contains("Profiling is currently on."));
        assertTrue(admin.get("/log/sprofile.html").contains("Profiler 2.0 Log"));
        assertTrue(admin.get("/log/eventlog.html").contains("Started"));
        assertTrue(admin.post("/help/profiling/index.html", "Profiling", "0").contains("Profiling is currently off."));

        String sent = admin.post("/help/profilingsend/index.html", "Submit", "Submit");
        assertTrue(sent.contains("Email profiling information to technical support."), sent);
        assertTrue(WebServerTestServer.file("wc/cf/log/profiler.zip").exists());
    }

    @Test
    void profilerPageShowsLoggedMarkupAsText() {
        // the menus are logged as they are built, and show in the profiler page as written
        String line = new ProfilerFormatter().format(new java.util.logging.LogRecord(java.util.logging.Level.INFO, "Dashboard Menu (<li>Home</li>)"));
        assertTrue(line.contains("Dashboard Menu (&lt;li&gt;Home&lt;/li&gt;)"), line);
    }

    @Test
    void documentationAboutAndOnlineResources() throws Exception {
        String documentation = admin.get("/help/documentation/index.html");
        assertTrue(documentation.contains("What is new in this release.") && !documentation.contains("ERROR"), documentation);
        assertTrue(admin.get("/help/about/index.html").contains("About "));
        assertTrue(admin.get("/help/onlineresources/index.html").contains("<! wc.browser.help.onlineresources.browserIndex::build >"));
    }

    /** A help page that the help jar holds under a second folder is read from that folder. */
    @Test
    void aHelpPageUnderASecondFolderOfTheJarIsRead() throws Exception {
        utilProductPaths.reset(WebServerTestServer.root.toString(), "cf");
        java.lang.reflect.Field jarPath = HelpPageLoader.class.getDeclaredField("jarPath");
        jarPath.setAccessible(true);
        Path jar = Paths.get((String) jarPath.get(null));
        byte[] shipped = Files.readAllBytes(jar);
        try {
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
                out.putNextEntry(new ZipEntry("first/help/one.html"));
                out.write("one".getBytes());
                out.putNextEntry(new ZipEntry("second/help/two.html"));
                out.write("two".getBytes());
            }
            HelpPageLoader.getInstance().preload();
            assertEquals("two\r\n", new String(HelpPageLoader.getInstance().getPageBytes("/help/two.html")));
        } finally {
            Files.write(jar, shipped);
        }
    }

    @Test
    void upgradeOptionsNameTheProduct() throws Exception {
        String upgrade = admin.get("/help/upgradeoptions/index.html");
        assertTrue(upgrade.contains("only available locally") && !upgrade.contains("{0}"), upgrade);
    }
}
