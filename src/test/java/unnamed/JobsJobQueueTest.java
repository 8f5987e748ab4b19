package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The job queue, on the README's reporter server: an administrator adds a job
 * (a product update from the local site) with the product update screen; the job queue's local
 * thread runs it while the job queue screen lists it with its progress; a job that fails shows
 * its error on the update screen and in the event log. The remote thread runs jobs only for the
 * secondaries of an array, which needs the licence (JobsArrayTest).
 */
class JobsJobQueueTest {

    @Test
    void anAddedJobRunsListedWithItsProgressAndAFailedOneShowsItsError() throws Exception {
        JobsTestServer server = JobsTestServer.shared();
        // The installer writes its arguments to updated.txt, so the run can be seen. It is gzipped
        // like the .sh.gz the job downloads.
        byte[] installer = JobsTestServer.gzip("#!/bin/sh\necho \"$@\" > " + server.root.resolve("updated.txt") + "\n");
        JobsTestServer.siteFiles.put("/queue/installer.sh.gz", installer);
        String update = "/administration/productupdate/updatedata/index.html";
        String url = JobsTestServer.siteUrl() + "/queue/installer.sh.gz";

        // the exact compressed size, so the download passes its size check
        server.post(update, "HTTP_FILE_LOCATION", url, "FTP_FILE_LOCATION", "", "FILE_SIZE", "" + installer.length);
        String queue = server.get("/administration/jobqueue/jobqueue/hidden/index.html");
        assertTrue(queue.contains("<TD>Product Update</TD><TD>Updating this product</TD><TD>"), queue);
        // the job runs the installer with arguments holding "iacfg"
        assertTrue(JobsTestServer.soon(() -> Files.readString(server.root.resolve("updated.txt")).contains("iacfg"), 20000));
        assertTrue(JobsTestServer.soon(() -> server.get("/administration/jobqueue/jobqueue/hidden/index.html")
                .contains("The job queue is currently idle."), 20000));

        // a size of 1 differs from the real length, so the download fails its check
        server.post(update, "HTTP_FILE_LOCATION", url, "FTP_FILE_LOCATION", "", "FILE_SIZE", "1");
        assertTrue(JobsTestServer.soon(() -> server.get(update).contains("Download Error: File size discrepancy."), 20000));
        assertTrue(server.eventLog().contains("ERROR:Download Error: File size discrepancy."));
    }

    /** An update the site sends chunked, without its length, is downloaded at the first try. */
    @Test
    void aDownloadSentWithoutItsLengthIsDone() throws Exception {
        ProxyTestSupport.root();
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // a length of 0 makes HttpServer send the body chunked, with no Content-Length
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("update".getBytes());
            exchange.close();
        });
        site.start();
        try {
            HttpDownloadTask task = new HttpDownloadTask();
            task.setUrl("http://127.0.0.1:" + site.getAddress().getPort() + "/chunked.sh.gz");
            task.setLocalPath(ProxyTestSupport.root.resolve("chunked.sh.gz").toString());
            assertTrue(task.download());
            assertEquals("update", Files.readString(ProxyTestSupport.root.resolve("chunked.sh.gz")));
        } finally {
            site.stop(0);
        }
    }
}
