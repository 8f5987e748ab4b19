package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import wc.utils.list.standardListPlugin;
import wc.utils.war.warFileHandler;

/**
 * The URL lists on the README's reporter server, which loads them (plugins.xml) at its start:
 * their downloads and the URL list download screens (the list the advanced download
 * settings name is downloaded now from the local site, through the download proxy, and started),
 * the download settings test and the list version switch of the PHP interface.
 */
class JobsUrlListTest {

    /** A server whose download proxy and URL list are the local site (it serves absolute URLs by their path). */
    private static JobsTestServer viaSite() throws Exception {
        return viaSite(new JobsTestServer().start());
    }

    private static JobsTestServer viaSite(JobsTestServer server) throws Exception {
        String port = JobsTestServer.siteUrl().substring(JobsTestServer.siteUrl().lastIndexOf(':') + 1);
        server.post("/setup/downloadsettings/adv.html", "L1", "DOWNLOADSETTINGS", "Choice", "Use an HTTP proxy",
                "proxyhost", "127.0.0.1", "proxyport", port, "HTTP URL:", JobsTestServer.siteUrl() + "/lists/list.war",
                "FTP Directory:", "/lists/", "Submit", "Submit", "Done", "true");
        return server;
    }

    @Test
    void theListIsDownloadedNowFromTheLocalSiteAndStarted() throws Exception {
        String category = "<new class=\"wc.utils.list.internalCategoryData\">\n<set uid=\"%d\"/>\n<set propKeyword=\"%s\"/>\n</new>\n";
        // its master list holds example.com (the MD5 of the host that check URL looks up) in 1, its daily list moves it
        // to 2 and adds example.org in 3
        Path war = Files.createTempFile("list", ".war");
        Files.write(war, JobsTestServer.urlList("<top>\n" + String.format(category, 0, "sitelist") + String.format(category, 2, "moved")
                + String.format(category, 3, "added") + "</top>\n", "sitelist=Site List", "moved=Moved Site", "added=Added Site"));
        warFileHandler list = new warFileHandler(war.toFile(), true);
        for (String[] entries : new String[][] { { "L1", "5ababd603b22780302dd8d83498e5172,1\n" },
                { "L2", "5ababd603b22780302dd8d83498e5172,2\n1bdf72e04d6b50c82a48c7e4dd38cc69,3\n" } }) {
            try (OutputStream out = list.openOutputStream("/Lists/" + entries[0] + "/wavecrest.bin")) {
                out.write(entries[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        list.close();
        JobsTestServer.siteFiles.put("/lists/list.war", Files.readAllBytes(war));
        Files.delete(war);
        // on a new database of its own: the loaded list stays there, not in the other tests' database
        try (Connection wc = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "")) {
            wc.createStatement().execute("DROP DATABASE IF EXISTS wc_downloaded_list");
            wc.createStatement().execute("CREATE DATABASE wc_downloaded_list");
        }
        JobsTestServer server = JobsTestServer.of("cf");
        server.write(server.db("databases.cfg"), server.read(server.db("databases.cfg")).replace("schema=wc", "schema=wc_downloaded_list"));
        viaSite(server.start());
        try {
            // the test server's fresh list is started at the start, its master list loaded into the database
            String status = server.get("/administration/urllist/download/manual/index.html");
            assertTrue(status.contains("Category Resolution is ready"), status);
            assertTrue(server.post("/administration/urllist/download/manual/index.html", "Submit", "Download Now",
                    "Done", "true").contains("var message = \"Download\""));
            assertTrue(JobsTestServer.soon(() -> server.get("/administration/urllist/listsreport/index.html")
                    .contains("0->categoryData:uid(0),propKeyword(sitelist)"), 20000));
            // the list's names (its props, unpacked into the root) name its categories: its other category (0) for a site not in it
            assertTrue(JobsTestServer.soon(() -> check(server, "www.example.net").contains("Category: Site List"), 20000));
            // the daily list is loaded into the database over the master list (PostgreSQL: the update after a duplicate
            // key in the list's transaction), also after a restart
            for (int run = 0; run < 2; run++) {
                if (run == 1) {
                    server.stop();
                    server.start();
                }
                assertTrue(server.get("/administration/urllist/download/manual/index.html").contains("Category Resolution is ready"));
                assertTrue(check(server, "www.example.com").contains("Category: Moved Site"), check(server, "www.example.com"));
                assertTrue(check(server, "www.example.org").contains("Category: Added Site"), check(server, "www.example.org"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void aCustomUrlEntryOfTheVersion5ListCategorizesItsUrls() throws Exception {
        // the list's custom category 2, given a URL entry as the custom category screen adds one
        Path war = Files.createTempFile("list", ".war");
        String category = "<new class=\"wc.utils.list.internalCategoryData\">\n<set uid=\"%d\"/>\n<set propKeyword=\"%s\"/>\n</new>\n";
        Files.write(war, JobsTestServer.urlList("<top>\n" + String.format(category, 0, "other") + String.format(category, 2, "custom") + "</top>\n"));
        standardListPlugin list = new standardListPlugin();
        list.startup(war.toString(), false);
        Files.delete(war);
        Category custom = list.getCategories().stream().filter(c -> c.getUid() == 2).findFirst().get();
        list.addSupplementalUrl(custom, "*example.com/news*", false);
        assertEquals(2, list.getCategory(new ListUrl("http://www.example.com/news/today")).getUid());
        assertEquals(0, list.getCategory(new ListUrl("http://www.example.com/sports/")).getUid());
    }

    @Test
    void theUrlCacheKeepsToItsLimit() {
        CacheMap cache = new CacheMap(0, 4, 2);
        for (String url : new String[] { "a.example", "b.example", "c.example" }) {
            cache.register(url, 1);
        }
        assertEquals(2, cache.size());
    }

    /** Check URL's answer for a site, as text. */
    private static String check(JobsTestServer server, String site) throws Exception {
        return ProxyFilterServerTest.text(server.post("/advancedsettings/categorysetup/checkurl/index.html", "L1", "advancedsettings",
                "Url", "http://" + site + "/", "Submit", "Submit", "Done", "true"));
    }

    @Test
    void theDownloadSettingsTestGetsTheTestFileThroughTheProxy() throws Exception {
        // the maker's test file has a fixed checksum that no file made here has: the test ends on the checksum
        JobsTestServer.siteFiles.put("/release/wavelist/v6/test.war", "test".getBytes(StandardCharsets.UTF_8));
        JobsTestServer server = viaSite();
        try {
            assertTrue(server.get("/setup/downloadsettings/test/hidden/index.html").contains("Testing current Download Settings."));
            assertTrue(JobsTestServer.soon(() -> server.get("/setup/downloadsettings/test/hidden/index.html")
                    .contains("downloaded by HTTP through the proxy server of the download settings, but it is damaged"), 20000));
        } finally {
            server.stop();
        }
    }

    @Test
    void theSwitchToVersion7RestartsAndFallsBackToVersion6WithoutTheNativeLibrary() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            String answer = server.page("listversion", "$l = new Java('wc.jetty.jal.jalList');\necho $l->setListV7(true);");
            assertTrue(answer.contains("Enqueued job"), answer);
            assertTrue(server.ended(30000));
            assertTrue(server.read("wc/cf/db/plugin/plugins.xml").contains("wc.utils.list.nativeListPluginV7"));
            Connection sql = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "");
            sql.createStatement().execute("DROP TABLE IF EXISTS classifications");
            server.start();
            String plugins = server.read("wc/cf/db/plugin/plugins.xml");
            assertTrue(plugins.contains("wc.utils.list.standardListPluginV6") && !plugins.contains("nativeListPluginV7"), plugins);
            // the started list writes the classifications into the database anew
            PreparedStatement query = sql.prepareStatement("SELECT name FROM classifications WHERE id = ?");
            query.setInt(1, 2);
            ResultSet row = query.executeQuery();
            assertTrue(row.next() && row.getString(1).equals("Unacceptable"));
            sql.close();
        } finally {
            server.stop();
        }
    }

    /**
     * The list as shipped (runtime/, made on 12 December 2026 as README says) on a new, empty
     * database of each server: the start loads its master list (born on the 1st) and entry into the
     * database, and until the list ages out, 45 days after it was made, it is ready: check URL names
     * the category of a URL. Once aged the list is expired and only its load is checked.
     */
    @Test
    void theShippedListLoadsIntoANewDatabaseOnEachServer() throws Exception {
        for (String product : new String[] { "cf", "cyblock" }) {
            String database = "wc_shipped_list_" + product;
            try (Connection wc = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "")) {
                wc.createStatement().execute("DROP DATABASE IF EXISTS " + database);
                wc.createStatement().execute("CREATE DATABASE " + database);
            }
            JobsTestServer server = JobsTestServer.of(product);
            Files.copy(Paths.get("runtime", server.db("plugin/wavecrest.war")), server.root.resolve(server.db("plugin/wavecrest.war")),
                    StandardCopyOption.REPLACE_EXISTING);
            server.write(server.db("databases.cfg"), server.read(server.db("databases.cfg")).replace("schema=wc", "schema=" + database));
            server.start();
            try (Connection sql = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "wc", "")) {
                ResultSet master = sql.createStatement().executeQuery("SELECT list FROM controllistloaded");
                assertTrue(master.next() && ListHeader.calendarFor(master.getTimestamp(1).getTime()).get(java.util.Calendar.DAY_OF_MONTH) == 1, product);
                ResultSet entries = sql.createStatement().executeQuery("SELECT COUNT(*) FROM controllist");
                assertTrue(entries.next() && entries.getInt(1) == 1, product);
                if (LocalDate.now(ListHeader.defaultTimeZone().toZoneId()).isBefore(LocalDate.of(2026, 12, 12).plusDays(45))) {
                    String check = server.post("/advancedsettings/categorysetup/checkurl/index.html", "L1", "advancedsettings",
                            "Url", "http://10.1.2.3/x", "Submit", "Submit", "Done", "true");
                    assertTrue(ProxyFilterServerTest.text(check).contains("Category: D_Other"), product + check);
                }
            } finally {
                server.stop();
            }
        }
    }
}
