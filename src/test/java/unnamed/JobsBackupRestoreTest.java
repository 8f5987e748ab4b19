package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

/**
 * Job 3 of issue 5, backup and restore, on the README's reporter server: started in its backup
 * hour, the backup thread makes the day's restore point; an account created afterwards is gone
 * once the restore screen restores that point, which first keeps the settings it replaces as the
 * undo point. The restore restarts the service through the service wrapper, which, with no
 * wrapper, ends the server; started again, it runs on the restored settings.
 */
class JobsBackupRestoreTest {

    @Test
    void aRestorePointBringsTheSettingsBack() throws Exception {
        if (LocalTime.now().getMinute() >= 57) {
            Thread.sleep((61 - LocalTime.now().getMinute()) * 60000L);
        }
        JobsTestServer server = new JobsTestServer("BACKUP_HOUR=" + LocalTime.now().getHour()).start();
        try {
            String point = String.format("%02d.zip", java.time.LocalDate.now().getDayOfMonth());
            assertTrue(JobsTestServer.soon(() -> Files.exists(server.root.resolve("wc/cf/db/restore/" + point)), 120000));
            server.login("admin", "password");
            assertTrue(server.post("/administration/accessaccounts/create/index.html", "L1", "administration",
                    "Account Name:", "restored1", "adauthentication", "NO AD", "Password", "secret1", "accountType", "0",
                    "Submit", "Submit", "Done", "true").contains("Account created successfully"));
            assertTrue(JobsTestServer.soon(() -> server.read("wc/cf/db/accessAccounts.xml").contains("restored1"), 10000));

            server.post("/administration/restore/index.html", "backupfile", point, "restart", "true", "Submit", "Submit");
            assertTrue(server.ended(150000));
            assertTrue(server.eventLog().contains("Restarting..."));
            assertFalse(server.read("wc/cf/db/accessAccounts.xml").contains("restored1"));
            assertTrue(Files.exists(server.root.resolve("wc/cf/db/restore/undo.zip")));

            server.start();
            assertFalse(server.login("restored1", "secret1").contains("buildSuccess"));
            assertTrue(server.login("admin", "password").contains("buildSuccess"));
        } finally {
            server.stop();
        }
    }
}
