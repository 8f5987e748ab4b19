package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 7 of issue 5, the access accounts, on the README's reporter server: an account created and
 * then given a new password from the access account screens is saved by the job the account
 * manager queues, and read back by the server started again; deleting needs the licence.
 */
class JobsAccessAccountsTest {

    @Test
    void accountsAreSavedAndReadBackAtTheNextStart() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            assertTrue(server.post("/administration/accessaccounts/create/index.html", "L1", "administration",
                    "Account Name:", "operator1", "adauthentication", "NO AD", "Password", "secret1", "accountType", "0",
                    "Submit", "Submit", "Done", "true").contains("Account created successfully"));
            String saved = server.read("wc/cf/db/accessAccounts.xml");
            assertTrue(server.post("/administration/accessaccounts/modify/index.html", "Login", "operator1",
                    "adauthentication", "NO AD", "Password", "secret2", "accountType", "0", "fullName", "Operator One",
                    "Submit", "Submit", "Done", "true").contains("Account modified successfully"));
            assertTrue(JobsTestServer.soon(() -> !server.read("wc/cf/db/accessAccounts.xml").equals(saved)
                    && server.read("wc/cf/db/accessAccounts.xml").contains("Operator One"), 10000));
            server.get("/administration/accessaccounts/delete/index.html");
            assertEquals(404, server.status);

            server.stop();
            server.start();
            assertFalse(server.login("operator1", "secret1").contains("buildSuccess"));
            assertTrue(server.login("operator1", "secret2").contains("buildSuccess"));
        } finally {
            server.stop();
        }
    }
}
