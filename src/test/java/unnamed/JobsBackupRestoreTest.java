package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.utilProductPaths;

/**
 * Backup and restore, on the README's reporter server: started in its backup
 * hour, the backup thread makes the day's restore point; an account's password changed afterwards
 * is back once the restore screen restores that point, which first keeps the settings it replaces as the
 * undo point. The restore restarts the service through the service wrapper, which, with no
 * wrapper, ends the server; started again, it runs on the restored settings.
 */
class JobsBackupRestoreTest {

    @Test
    void aRestorePointBringsTheSettingsBack() throws Exception {
        if (LocalTime.now().getMinute() >= 57) {
            Thread.sleep((61 - LocalTime.now().getMinute()) * 60000L);
        }
        JobsTestServer server = new JobsTestServer("BACKUP_HOUR=" + LocalTime.now().getHour());
        // a second administrator (creating one needs the licence), given its password after the backup
        server.write("wc/cf/db/accessAccounts.xml", "<top>\n" + new browserUserAccountData(browserUserAccountData.PRIV_ADMIN,
                "NO AD", "restored1", null, "Restored One", "", "", -1, -1, new browserReportDetailsData(),
                new browserChartDetailsData()).toXml() + "</top>\n");
        server.start();
        try {
            String point = String.format("%02d.zip", java.time.LocalDate.now().getDayOfMonth());
            assertTrue(JobsTestServer.soon(() -> Files.exists(server.root.resolve("wc/cf/db/restore/" + point)), 120000));
            server.login("admin", "password");
            String saved = server.read("wc/cf/db/accessAccounts.xml");
            assertTrue(server.post("/administration/accessaccounts/modify/index.html", "Login", "restored1", "adauthentication", "NO AD",
                    "Password", "secret1", "Submit", "Submit", "Done", "true").contains("Account modified successfully"));
            assertTrue(JobsTestServer.soon(() -> !server.read("wc/cf/db/accessAccounts.xml").equals(saved), 10000));
            String modified = server.read("wc/cf/db/accessAccounts.xml");

            server.post("/administration/restore/index.html", "backupfile", point, "restart", "true", "Submit", "Submit");
            assertTrue(server.ended(150000));
            assertTrue(server.eventLog().contains("Restarting..."));
            assertNotEquals(modified, server.read("wc/cf/db/accessAccounts.xml"));
            assertTrue(Files.exists(server.root.resolve("wc/cf/db/restore/undo.zip")));

            server.start();
            assertFalse(server.login("restored1", "secret1").contains("buildSuccess"));
            assertTrue(server.login("admin", "password").contains("buildSuccess"));
        } finally {
            server.stop();
        }
    }

    @Test
    void aRestorePointOfAnotherRootWritesNothingOutsideThisOne() throws Exception {
        JobsTestServer server = new JobsTestServer();
        utilProductPaths.reset(server.root.toString(), "cf");
        // a restore point copied from a server installed elsewhere names that server's files
        Path other = Files.createTempDirectory("otherroot").resolve("cfs.cfg");
        Path point = server.root.resolve("other.zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(point))) {
            zip.putNextEntry(new ZipEntry(other.toString()));
            zip.write("BROWSER_PORT=8001\n".getBytes());
        }
        ZipArchive archive = new ZipArchive();
        archive.setZipPath(point.toString());
        assertFalse(archive.restore());
        assertFalse(Files.exists(other));
    }
}
