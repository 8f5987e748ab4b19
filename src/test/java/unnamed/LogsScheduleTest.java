package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * At the scheduled hour the data manager's import thread (DataImportThread, which the
 * reporter's start runs) queues the automatic import, which finds the logs of the last days and
 * queues each one's import; at the delete hour it removes the import data older than the delete
 * constraint (its war file and import times).
 */
class LogsScheduleTest {

    /**
     * The shared root comes first: it sets ProxyServer.config, the configuration the server made
     * next is given.
     */
    @BeforeAll
    static void setUp() throws Exception {
        LogsTestSupport.root();
        new ProxyServer();
    }

    @AfterAll
    static void tearDown() {
        // The test leaves IMPORTING_DATA on, so it is turned off for later tests that share this
        // configuration.
        LogsTestSupport.config.setValue("IMPORTING_DATA", "false");
    }

    /**
     * One line in Squid's native format: seconds with ".000", elapsed time, client, result/status,
     * bytes, method, URL, user, hierarchy/peer, type.
     */
    private static String squid(long time, String user) {
        return (time / 1000) + ".000    120 10.0.0.5 TCP_MISS/200 2048 GET http://www.example.com/ " + user
                + " DIRECT/93.184.216.34 text/html\n";
    }

    @Test
    void theScheduledHourImportsTheNewLogsAndDeletesTheExpiredImportData() throws Exception {
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // Three records an hour apart, three days back: inside the 30-day delete constraint and
        // among the last days' logs.
        String recent = squid(now - 3 * day, "a") + squid(now - 3 * day + 3600000, "b") + squid(now - 3 * day + 7200000, "c");
        LogfileData toImport = LogsTestSupport.logfiles("Squid", "access.log", recent).getSortedUtilLogfileDataIterator().get(0);
        // This log has the same records, so only the import time set below marks it as expired.
        LogfileData expired = LogsTestSupport.logfiles("Squid", "old.log", recent).getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        // imported forty days ago: its war file is where the importer writes it
        expired.setImportTimes(0, expired.getFirstRecordedTime(), expired.getLastRecordedTime(), now - 40 * day);
        Path war = Paths.get(expired.getXmlConfigPath());
        Files.createDirectories(war.getParent());
        Files.writeString(war, "war");

        LocalCfgMaster config = LogsTestSupport.config;
        config.setValue("IMPORTING_DATA", "true");
        config.setValue("IMPORT_DATA_ALL", "true");
        config.setValue("IMPORT_DATA_DELETE_CONSTRAINT", "30-D");
        // The thread acts only in the configured hour, so both the import hour and the delete hour
        // are set to the hour now.
        String hour = String.valueOf(DateUtil.nowHourOfDay());
        config.setValue("IMPORT_DATA_TIME", hour);
        config.setValue("IMPORT_DATA_DELETE_TIME", hour);
        Thread thread = new Thread(new DataImportThread());
        // As a daemon, the thread doesn't keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();

        // Polls for up to 100 × 200 ms = 20 s until both effects show; the asserts below then name
        // whichever is missing.
        for (int i = 0; i < 100 && (expired.hasImportData() || !toImport.isInUse()); i++) {
            Thread.sleep(200);
        }
        assertTrue(toImport.isInUse(), "the log's import is queued");
        assertFalse(Files.exists(war));
        assertFalse(expired.hasImportData());
    }
}
