package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The groups and IDs, on the README's reporter server: a text file import
 * configured in the root is queued by the text file import thread at the start; an Active
 * Directory configuration saved by the setup wizard is imported from the in-memory LDAP server
 * through the manual import screen; groups moved with their IDs and deleted through the group
 * and ID manager's submits (the add, ID move and properties paths are WebServerCommonTest's).
 * The text file import screen needs the licence (WebAdminAdvancedSettingsTest).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsGaiTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new JobsTestServer();
        String users = server.root.resolve("users.txt").toString();
        server.write("users.txt", "# id|group|full name\ncarol|Marketing|Carol White\ndave|Marketing|Dave Green\n"
                + "erin|Finance|Erin Gray\n"
                + "!Marketing|marketing@example.org\n");
        server.write("wc/cf/db/gai/import.xml", "<TOP>\n\t<new class=\"wc.utils.gai.gaiImportTextfileData\">\n"
                + "\t\t<set importFile=\"" + users + "\"/>\n\t\t<set userTokenIndex=\"1\"/>\n"
                + "\t\t<set parent1TokenIndex=\"2\"/>\n\t\t<set fullnameTokenIndex=\"3\"/>\n"
                + "\t\t<set delimiterDecode=\"%7C\"/>\n\t</new>\n</TOP>\n");
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** The uid of a group once the add dialog lists it with this many IDs (the GAI jobs run in the job queue). */
    static String groupUid(String group, int ids) throws Exception {
        Pattern option = Pattern.compile("<OPTION VALUE=\"(\\d+)\"[^>]*>[^<]*" + group + " \\(" + ids + "\\)");
        String list = "";
        for (int i = 0; i < 150; i++) {
            Matcher m = option.matcher(list = server.post("/common/single/gai/groups/add/index.html", "Done", "true"));
            if (m.find()) {
                return m.group(1);
            }
            Thread.sleep(200);
        }
        throw new AssertionError(group + " with " + ids + " IDs not listed: " + list);
    }

    static String groups() throws Exception {
        return server.read("wc/cf/db/gai/gai0.cfg");
    }

    @Test
    @Order(1)
    void aTextFileIsImportedAtTheStart() throws Exception {
        // the thread waits a minute for the groups loaded at the start before it queues the import
        assertTrue(JobsTestServer.soon(() -> groups().contains("\ncarol|0|Marketing|"), 90000), groups());
        groupUid("Marketing", 2);
        assertTrue(groups().contains("\ncarol|0|Marketing|") && groups().contains("|Carol White|"), groups());
        assertTrue(JobsTestServer.soon(() -> groups().contains("|marketing@example.org|"), 20000), groups());
    }

    /** The group and ID manager's submit, as its popup sends it (a GET with the form in the query). */
    static String submit(String command, String... nameValues) throws Exception {
        StringBuilder query = new StringBuilder("?L1=COMMON&L2=GAIMANAGER&L3=" + command + "&Submit=Submit&Done=true");
        for (int i = 0; i < nameValues.length; i += 2) {
            query.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return server.get("/common/single/gai/" + command + "/index.html" + query);
    }

    @Test
    @Order(2)
    void aGroupIsMovedWithItsIdsAndGroupsAndIdsAreDeleted() throws Exception {
        String marketing = groupUid("Marketing", 2);
        String finance = groupUid("Finance", 1);
        submit("move", "Groups", finance, "Ids", "EMPTY", "destinationGroup", marketing);
        assertTrue(JobsTestServer.soon(() -> groups().contains("\nFinance|" + finance + "|Marketing|" + marketing + "|"), 20000), groups());
        assertTrue(groups().contains("\nerin|0|Marketing - Finance|" + finance + "|"), groups());

        submit("delete", "Ids", "carol");
        groupUid("Marketing", 2);
        // the group goes with its IDs, its subgroup and the subgroup's IDs
        submit("delete", "SelectedGroup", marketing);
        assertTrue(JobsTestServer.soon(() -> !groups().contains("\nMarketing|"), 20000), groups());
        assertTrue(!groups().contains("Finance|") && !groups().contains("erin|") && !groups().contains("dave|"), groups());
    }

    /** A change that the groups and IDs refuse (an ID added to a group that is gone) ends its job as failed, not as reloaded. */
    @Test
    void aRefusedChangeIsNotReportedAsReloaded() {
        GaiRecord id = new GaiRecord();
        id.put("name", "frank");
        id.put("uid", "0");
        id.put("parentName", "Gone");
        id.put("parentUid", "999999");
        GroupsReloadJob job = new GroupsReloadJob(new AddGroupOperation(id));
        job.performJob();
        assertFalse(job.isResultSuccessful(), job.getResults().toString());
    }

    /** One page of the Active Directory setup wizard. */
    static String wizard(JobsTestServer admin, String page, String... fields) throws Exception {
        return admin.post("/setup/activedirectory/index.html", WebServerSetupTest.wizardForm(page, fields));
    }

    @Test
    void activeDirectoryIsImportedFromTheManualImportScreen() throws Exception {
        InMemoryDirectoryServer ldap = WebServerSetupTest.directory();
        for (String user : new String[] {"Bob Brown:bob", "Eve Black:eve"}) {
            ldap.add("dn: cn=" + user.split(":")[0] + ",ou=Sales,dc=example,dc=org", "objectClass: person", "objectClass: user",
                    "cn: " + user.split(":")[0], "sAMAccountName: " + user.split(":")[1]);
        }
        ldap.startListening();
        JobsTestServer admin = new JobsTestServer().start();
        try {
            wizard(admin, "0", "selection", "Create new Active Directory configuration");
            wizard(admin, "1", "Active Directory Server URL", "127.0.0.1", "Login Distinguished Name",
                    "cn=admin,dc=example,dc=org", "Password", "secret", "Port:", "" + ldap.getListenPort());
            wizard(admin, "2");
            wizard(admin, "3", "Authentication Type", "dc=example,dc=org");
            wizard(admin, "4", "Group By", "1");
            wizard(admin, "5", "Groups", "Sales", "ungrouped", "Enable");
            assertTrue(wizard(admin, "6", "alias", "corp").contains("Active Directory configuration saved successfully."));
            // the saved configuration (its password encrypted) is read back at the next start
            admin.stop();
            admin.start();

            // Import Now queues the import; the progress page's hidden frame shows it
            admin.post("/advancedsettings/groupsandids/import/activedirectory/manualactivate/index.html",
                    "Submit", "Import Now", "Done", "true");
            String hidden = "/advancedsettings/groupsandids/import/activedirectory/manual/hidden/index.html";
            assertTrue(JobsTestServer.soon(() -> admin.get(hidden).contains("Users have been imported."), 60000));
            // the tree is saved once the import's message is shown
            assertTrue(JobsTestServer.soon(() -> admin.read("wc/cf/db/gai/gai0.cfg").contains("\nSales|"), 10000));
            String tree = admin.read("wc/cf/db/gai/gai0.cfg");
            assertTrue(tree.contains("\nSales|") && tree.contains("\nbob|0|Sales|") && tree.contains("\neve|0|Sales|"), tree);
        } finally {
            admin.stop();
            ldap.shutDown(true);
        }
    }
}
