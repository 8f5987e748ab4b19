package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Job 8 of issue 5, the array, on two servers of the README's start: the primary adds the other
 * server from its array screen (the request of its array page), which takes the primary as its
 * own and reports its state (unlicensed: "No Activation Key"); the synchronize job the primary
 * queues sends the secondary the primary's settings and has it fetch the primary's files (the
 * access accounts among them), then restarts it through the service wrapper (with no wrapper it
 * ends). Started again, the secondary logs the primary's accounts in.
 */
class JobsArrayTest {

    @Test
    void twoServersSynchroniseTheirSettingsAndFiles() throws Exception {
        JobsTestServer primary = new JobsTestServer("EMAIL_ADDRESS_ADMINISTRATOR_TO=boss@example.com");
        JobsTestServer secondary = new JobsTestServer();
        for (JobsTestServer server : new JobsTestServer[] {primary, secondary}) {
            // the category folders the URL list installs, which the synchronize job sends
            Files.createDirectories(server.root.resolve("wc/cf/db/cats"));
            Files.createDirectories(server.root.resolve("wc/cf/db/custCats"));
            server.start();
        }
        try {
            assertTrue(primary.post("/administration/accessaccounts/create/index.html", "L1", "administration",
                    "Account Name:", "member1", "adauthentication", "NO AD", "Password", "secret1", "accountType", "0",
                    "Submit", "Submit", "Done", "true").contains("Account created successfully"));

            String added = primary.post("/ajax/array.html", "addremove", "add", "currenthost", "127.0.0.1:" + secondary.jettyPort);
            assertTrue(added.contains("\"validHost\":\"true\""), added);
            assertTrue(primary.read("wc/cf/db/arrays.xml").contains("<set port=\"" + secondary.jettyPort + "\" />"));
            assertTrue(secondary.read("wc/cf/db/arrays.xml").contains("<set port=\"" + primary.jettyPort + "\" />"));
            assertTrue(secondary.ended(60000));
            assertTrue(secondary.eventLog().contains("Successful login from array member"));
            assertTrue(secondary.read("wc/cf/db/cfs.cfg").contains("EMAIL_ADDRESS_ADMINISTRATOR_TO=boss@example.com"));
            assertTrue(secondary.read("wc/cf/db/accessAccounts.xml").contains("member1"));

            secondary.start();
            assertTrue(secondary.login("member1", "secret1").contains("buildSuccess"));
        } finally {
            primary.stop();
            secondary.stop();
        }
    }
}
