package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import wc.utils.news.newsData;
import wc.utils.news.newsHeader;
import wc.utils.war.warFileHandler;

/**
 * Downloads from the local site the settings point at, on the README's reporter
 * server: product news (DL_HTTP_SERVER) checked now from the product news screen and shown in its
 * viewer, also after a restart, and the product update screen finding the update that
 * the site's update information (named by version.txt) offers; with no version.txt it says so
 * (not its text's key). The update's own download and install: JobsJobQueueTest.
 */
class JobsDownloadTest {

    @Test
    void productNewsAndTheProductUpdateComeFromTheLocalSite() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            newsAndUpdate(server);
        } finally {
            server.stop();
        }
    }

    private static void newsAndUpdate(JobsTestServer server) throws Exception {
        newsHeader news = new newsHeader();
        news.setAllAccounts();
        news.setAllProducts();
        news.setAllCustomers();
        // id 7 for all accounts, products and customers, so the administrator's viewer lists it
        news.newsIdSet(7);
        newsData body = new newsData();
        body.subjectSet("Version 9 is out");
        body.dateTimeSet("" + System.currentTimeMillis());
        news.bodySet(body);
        File war = server.root.resolve("news.war").toFile();
        warFileHandler file = new warFileHandler(war, true);
        try (OutputStream out = file.openOutputStream("/news.xml")) {
            out.write(("<top>\n" + news.toXml() + "</top>\n").getBytes(StandardCharsets.UTF_8));
        }
        // closed before its bytes are read, so the served war is complete
        file.close();
        // the path under the local site that the news check downloads
        JobsTestServer.siteFiles.put("/release/productnews/news.war", Files.readAllBytes(war.toPath()));

        server.post("/administration/productnews/setup/index.html", "checkNow", "Check Now");
        assertTrue(JobsTestServer.soon(() -> server.get("/administration/productnews/viewer/index.html")
                .contains("Version 9 is out"), 20000));
        // the news job is done once its download is gone
        assertTrue(JobsTestServer.soon(() -> server.read("wc/cf/db/productnews/download.war").isEmpty(), 10000));
        // The news is still shown after the restart, so it was saved and not only held in memory.
        server.stop();
        server.start();
        assertTrue(server.get("/administration/productnews/viewer/index.html").contains("Version 9 is out"));

        String local = server.get("/administration/productupdate/hidden/index.html");
        // with no version.txt the screen shows the message text, not its key
        assertTrue(local.contains("could not be checked for updates") && !local.contains("errorverifylocalstatusdata"), local);
        // 99.0.0 is above the running 1.0.0.x, so an update is offered
        JobsTestServer.siteFiles.put("/update/info.txt", ("VERSION=99.0.0\nBUILD=1\nHTTP=" + JobsTestServer.siteUrl()
                + "/update/setup.sh.gz\nSIZE=100\n").getBytes(StandardCharsets.UTF_8));
        server.write("wc/cf/db/version.txt", "http=" + JobsTestServer.siteUrl() + "/update/info.txt\n");
        String hidden = server.get("/administration/productupdate/hidden/index.html");
        // the download location the screen fills in is the info's HTTP line
        assertTrue(hidden.contains("HTTP_FILE_LOCATION.value=\"" + JobsTestServer.siteUrl() + "/update/setup.sh.gz\""), hidden);
        assertTrue(server.eventLog().matches("(?s).*A product update is available. Current version is 1\\.0\\.0\\.\\d+ and update is version 99\\.0\\.0\\..*"));
    }
}
