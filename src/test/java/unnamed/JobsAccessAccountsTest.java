package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;

/**
 * The access accounts, on the README's reporter server: an account given a new
 * password from the access account screens is saved by the job the account manager queues, and
 * read back by the server started again; creating and deleting need the licence. Unlicensed, the
 * form shows only the name and password: a second administrator given a new password there stays
 * an administrator with their full name, e-mail and home folder (not an operator with none).
 */
class JobsAccessAccountsTest {

    @Test
    void accountsAreSavedAndReadBackAtTheNextStart() throws Exception {
        JobsTestServer server = new JobsTestServer();
        browserChartDetailsData chart = new browserChartDetailsData();
        chart.logfileConfigurationSet("proxylogs");
        server.write("wc/cf/db/accessAccounts.xml", "<top>\n" + new browserUserAccountData(browserUserAccountData.PRIV_ADMIN,
                "NO AD", "helpdesk", null, "Help Desk", "helpdesk@example.com", "/home/helpdesk", -1, -1,
                new browserReportDetailsData(), chart).toXml() + "</top>\n");
        server.start();
        try {
            String saved = server.read("wc/cf/db/accessAccounts.xml");
            assertTrue(server.post("/administration/accessaccounts/modify/index.html", "Login", "helpdesk",
                    "adauthentication", "NO AD", "Password", "secret2", "Submit", "Submit", "Done", "true")
                    .contains("Account modified successfully"));
            // the job rewrites the file: wait for the whole new file
            assertTrue(JobsTestServer.soon(() -> !server.read("wc/cf/db/accessAccounts.xml").equals(saved)
                    && server.read("wc/cf/db/accessAccounts.xml").trim().endsWith("</top>"), 10000));
            String account = server.read("wc/cf/db/accessAccounts.xml").split("username=\"helpdesk\"")[1].split("</new>")[0];
            for (String kept : new String[] {"fullname=\"Help Desk\"", "emailAddress=\"helpdesk@example.com\"",
                    "homeDir=\"/home/helpdesk\"", "accountType=\"0\""}) {
                assertTrue(account.contains(kept), account);
            }
            // creating and deleting need the licence (created behind the check in WebAdminBehindTheCheckTest)
            for (String screen : new String[] {"create", "delete"}) {
                server.get("/administration/accessaccounts/" + screen + "/index.html");
                assertEquals(404, server.status, screen);
            }

            server.stop();
            server.start();
            assertTrue(server.login("helpdesk", "secret2").contains("buildSuccess"));
            assertTrue(server.get("/help/systeminformation/index.html").contains("/setup/index.html"));
            // the session made at the login keeps the account's dashboard chart settings
            String sessions = server.get("/administration/accessaccounts/currentsessions/index.html");
            assertTrue(sessions.contains("Logfile Configuration:</TD><TD CLASS=\"body1\">proxylogs"), sessions);
        } finally {
            server.stop();
        }
    }
}
