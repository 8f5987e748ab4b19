package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import wc.utils.list.listhackInterface;
import wc.utils.policy.policyDataDisplayCategories;

/**
 * The reporter server begun behind the licence check (the in-memory licence usable, no
 * key): every screen the menu or a section's index page links opens for the administrator, and
 * the settings screens that answered "not found" there save what they are given.
 */
@Tag("licensed")
class WebAdminBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = JobsTestServer.behindTheCheck("cf");
    }

    /** The screens the licence opens that no menu or index page links (frames, a section's own pages). */
    static final String[] UNLINKED = {"/administration/xml/index.html", "/reports/dashboard/index.html",
        "/logfiles/setup/display/index.html", "/advancedsettings/reportsettings/displaycategories/adv.html",
        "/advancedsettings/reportsettings/maximumids/hidden/index.html",
        "/logfiles/datamanager/importdata/manual/display/index.html",
        "/logfiles/datamanager/importdata/manual/hidden/index.html",
        "/logfiles/datamanager/importdata/delete/schedule/index.html"};

    /**
     * Follows the menu (the login results page) and each index page it reaches to the screens they
     * link: each opens, neither the not-found page nor the error page; so do the unlinked ones.
     */
    static void everyLinkedScreenOpens(JobsTestServer server) throws Exception {
        // The crawl starts at the login results page, which serves as the menu, and also queues
        // the pages no link reaches.
        Deque<String> next = new ArrayDeque<String>(List.of("/login/results/index.html"));
        next.addAll(List.of(UNLINKED));
        Set<String> seen = new HashSet<String>();
        List<String> failed = new ArrayList<String>();
        Pattern link = Pattern.compile("(/[\\w./()-]+\\.html)");
        while (!next.isEmpty()) {
            String path = next.poll();
            // A path already fetched is skipped, so each screen is requested once and pages that
            // link each other cannot loop forever.
            if (!seen.add(path)) {
                continue;
            }
            String page = server.get(path);
            // An error page can come back with status 200, so its "browserError::" marker is
            // checked as well.
            if (server.status != 200 || page.contains("browserError::")) {
                failed.add(path + " " + server.status);
            }
            // Only index pages are searched for links, so frames and other pages are fetched but
            // not followed. An empty string gives the matcher nothing to find.
            for (Matcher to = link.matcher(path.endsWith("index.html") ? page : ""); to.find();) {
                // Help and include paths are left out. Links naming logout, shutdown, restart or
                // reboot are never requested, so the crawl does not trigger them on the shared
                // server.
                if (!to.group(1).matches("/(help|include)/.*|.*(logout|shutdown|restart|reboot).*")) {
                    next.add(to.group(1));
                }
            }
        }
        // The more-than-100 floor keeps a crawl that reached almost nothing from passing with an
        // empty failure list.
        assertTrue(failed.isEmpty() && seen.size() > 100, failed + " of " + seen);
        // of the help pages left out above, the proxy information screen shows the proxy the start runs
        String proxy = server.get("/help/systeminformation/proxyinformation/index.html");
        // Only "cf" uses cfs.cfg; every other product reads cbs.cfg.
        String cfg = server.read(server.db(server.product.equals("cf") ? "cfs.cfg" : "cbs.cfg"));
        // The (?s) flag lets .* run across lines, so only the digits after a line-leading
        // SAP_PORT= are kept. For example, SAP_PORT=8002 expects ":8002 - server socket". Without
        // such a line the whole file is kept and the check fails.
        assertTrue(proxy.contains(":" + cfg.replaceAll("(?s).*\nSAP_PORT=(\\d+).*", "$1") + " - server socket"), proxy);
    }

    @Test
    void everyScreenTheMenuAndTheIndexPagesLinkOpens() throws Exception {
        everyLinkedScreenOpens(server);
    }

    @Test
    void aClassificationIsSavedInTheCategoryFileAndTheDatabase() throws Exception {
        assertTrue(server.get("/advancedsettings/categorysetup/index.html").contains("/advancedsettings/categorysetup/classification/index.html"));
        // A Categories value of -1 names a new custom category; an existing index renames that one
        // instead.
        String page = server.post("/advancedsettings/categorysetup/namecustom/index.html", "L1", "advancedsettings",
                "Categories", "-1", "newname", "BehindClassified", "Submit", "Submit", "Done", "true");
        // The new category's index is read from the addOption call the response page writes for
        // the name.
        Matcher option = Pattern.compile("addOption\\(\"(\\d+)\",\"BehindClassified\"").matcher(page);
        assertTrue(option.find(), page);
        // the submit writes the category names anew (a table left by an earlier run is dropped)
        try (Connection sql = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "")) {
            // Dropping the table first means any row found afterwards was written by this submit.
            sql.createStatement().execute("DROP TABLE IF EXISTS categories");
            // The category's index is the field name and 2 is the chosen classification.
            server.post("/advancedsettings/categorysetup/classification/index.html", "L1", "advancedsettings",
                    option.group(1), "2", "Submit", "Submit", "Done", "true");
            // the custom categories plugin reads it from there at the next start
            String category = server.read(server.db("custCats/custom" + option.group(1) + ".cfg"));
            assertTrue(category.contains("CLASSIFICATION=2"), category);
            // and in the database's categories table, joined to the classifications the list's start writes
            PreparedStatement query = sql.prepareStatement("SELECT categories.name, classifications.name FROM categories, classifications"
                    + " WHERE categories.id = ? AND classifications.id = categories.classification");
            query.setInt(1, Integer.parseInt(option.group(1)));
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            assertEquals("BehindClassified/Unacceptable", row.getString(1) + "/" + row.getString(2));
        }
    }

    /** A custom category made on the custom category names screen; its index. */
    static String customCategory(String name) throws Exception {
        // The name goes into the pattern as is, so it must contain no regex metacharacters.
        Matcher option = Pattern.compile("addOption\\(\"(\\d+)\",\"" + name + "\"").matcher(server.post(
                "/advancedsettings/categorysetup/namecustom/index.html", "L1", "advancedsettings",
                "Categories", "-1", "newname", name, "Submit", "Submit", "Done", "true"));
        assertTrue(option.find());
        return option.group(1);
    }

    @Test
    void aClassificationSubmitKeepsTheCategoriesWithoutAPulldown() throws Exception {
        String index = customCategory("BehindKept"), path = "/advancedsettings/categorysetup/classification/index.html";
        server.post(path, "L1", "advancedsettings", index, "2", "Submit", "Submit", "Done", "true");
        // a category the screen shows no pulldown for (not auditable) posts nothing
        server.post(path, "L1", "advancedsettings", "Submit", "Submit", "Done", "true");
        assertTrue(server.read(server.db("custCats/custom" + index + ".cfg")).contains("CLASSIFICATION=2"));
    }

    @Test
    void aCustomCategoryIsRenamedAtTheLimit() throws Exception {
        String index = customCategory("BehindAtLimit");
        // Setting the limit to the current count puts the server exactly at its limit, where a
        // rename must still go through.
        WebApplication.config.setValue("CUSTOM_CATEGORY_LIMIT", listhackInterface.getInstance().getCustomCategoryCount());
        try {
            server.post("/advancedsettings/categorysetup/namecustom/index.html", "L1", "advancedsettings",
                    "Categories", index, "newname", "BehindRenamed", "Submit", "Submit", "Done", "true");
        } finally {
            // The limit is restored to 1000 regardless of its earlier value, so later tests on the
            // shared server can still create categories.
            WebApplication.config.setValue("CUSTOM_CATEGORY_LIMIT", 1000);
        }
        assertTrue(server.read(server.db("custCats/custom" + index + ".cfg")).contains("NAME=BehindRenamed"));
    }

    /** Neither proxy screen has the chain authentication field: their submits keep the saved setting. */
    @Test
    void theProxyScreensKeepTheSavedChainAuthentication() throws Exception {
        // The setting is stored only in the running configuration. The check is that each submit
        // writes it unchanged to cfs.cfg.
        WebApplication.config.sapProxyChainAuthenticationSet("true");
        for (String page : new String[] {"/setup/proxy/index.html", "/setup/proxy/adv.html"}) {
            server.post(page, "proxychain", "1", "proxychainServer", "127.0.0.1", "proxychainPort", "3128", "Submit", "Submit", "Done", "true");
            // The newlines around the entry make this match a whole line, not a longer key or
            // value.
            assertTrue(server.read(server.db("cfs.cfg")).contains("\nSAP_PROXY_CHAIN_AUTHENTICATION=true\n"), page);
        }
        // Proxy chaining is switched off again for the tests that follow on the same server.
        server.post("/setup/proxy/adv.html", "proxychain", "0", "Submit", "Submit", "Done", "true");
    }

    @Test
    void languageIsAppliedShownAndSaved() throws Exception {
        String path = "/advancedsettings/languagesettings/language/index.html";
        // the first start preselects the shipped language
        assertTrue(server.get(path).contains("setDefaultOption(\"English\")"));
        server.post(path, "Language:", "English", "Submit", "Submit", "Done", "true");
        assertEquals(200, server.status);
        assertTrue(server.get(path).contains("setDefaultOption(\"English\")"));
        // the start reads it back from cfs.cfg
        assertTrue(server.read(server.db("cfs.cfg")).contains("\nREPORT_LANGUAGE=English\n"));
    }

    /** A display categories screen's On and Off radios of a category (the first one when null), in order: name=value label. */
    static List<String> choices(String page, String category) {
        List<String> radios = new ArrayList<String>();
        // A null category matches any categoryIndexN field; otherwise the given field name is used
        // as a regex.
        Matcher radio = Pattern.compile("NAME=\"(" + (category == null ? "categoryIndex\\d+" : category)
                + ")\" VALUE=\"(\\d)\"[^>]*><SPAN[^>]*>\\s*(On|Off)").matcher(page);
        // The size check comes first, so no radio beyond the second is searched for.
        while (radios.size() < 2 && radio.find()) {
            radios.add(radio.group(1) + "=" + radio.group(2) + " " + radio.group(3));
        }
        return radios;
    }

    @Test
    void aCategorySetOnOnTheAdvancedDisplayCategoriesScreenIsDisplayedAndOffIsNot() throws Exception {
        String display = "/advancedsettings/reportsettings/displaycategories/display/";
        // If the advanced screen has no radio, adv.get(0) throws.
        List<String> adv = choices(server.get(display + "adv.html"), null);
        // the basic screen offers the same values in the same order (the hidden frame they share checks them by place)
        assertEquals(choices(server.get(display + "index.html"), adv.get(0).split("=")[0]), adv);
        for (String choice : adv) {
            // For example, "categoryIndex3=1 On" splits into categoryIndex3, 1 and On.
            String[] radio = choice.split("[= ]");
            // Each choice gets its own policy, named BehindAdvOn or BehindAdvOff.
            server.post(display + "adv.html", "policySelect", "Create new policy", "policyName", "BehindAdv" + radio[2],
                    radio[0], radio[1], "Submit", "Submit", "Done", "true");
            policyDataDisplayCategories policy = (policyDataDisplayCategories) PolicyRegistry.getInstance()
                    .getPolicy("DISPLAY_CATEGORIES", "BehindAdv" + radio[2]);
            // substring(13) drops the 13 letters of "categoryIndex", leaving the index, e.g. 3.
            assertEquals(radio[2].equals("On"), policy.isCategoryDisplayOn(Integer.parseInt(radio[0].substring(13))), choice);
        }
    }

    @Test
    void eachReportSettingIsSavedAndReadBack() throws Exception {
        String settings = "/advancedsettings/reportsettings/";
        // "Enable" is expected to be saved as VISIT_FILTER_STATUS=on.
        server.post(settings + "visitfilter/index.html", "visitFilterStatus", "Enable", "value", "5", "Submit", "Submit", "Done", "true");
        server.post(settings + "dashboard/index.html", "importingdashboard", "true", "importingdashboardusebulk", "false",
                "importingdashboarduselinking", "false", "Submit", "Submit", "Done", "true");
        String cfg = server.read(server.db("cfs.cfg"));
        for (String saved : new String[] {"VISIT_FILTER_STATUS=on", "VISIT_FILTER_VALUE=5", "IMPORTING_DASHBOARD=true"}) {
            assertTrue(cfg.contains(saved), saved + " in " + cfg);
        }
        // The View button returns a preview. The Submit below is what writes report.txt.
        String view = server.post(settings + "reportstyle/index.html", "L1", "advancedsettings", "Style", "default", "Test", "View", "Done", "true");
        assertTrue(view.contains("Report Style: default") && view.contains(".majorSection"), view);
        server.post(settings + "reportstyle/index.html", "L1", "advancedsettings", "Style", "default", "Submit", "Submit", "Done", "true");
        assertTrue(server.read(server.db("preferences/report.txt")).contains("style=default"));

        // the policies of the abuse thresholds, display categories and maximum IDs; the Default policy is
        // kept, and its thresholds are saved under its own name (the check reads the typed name)
        String abuse = settings + "abusethresholds/display/index.html";
        assertTrue(server.post(abuse, "policySelect", "Default", "policyName", "Default", "Delete", "delete",
                "Done", "true").contains("The Default policy cannot be deleted."));
        // Submitting Default under its own typed name must not be treated as a rename.
        assertFalse(server.post(abuse, "policySelect", "Default", "policyName", "Default", "categoryIndex0", "30",
                "Submit", "Submit", "Done", "true").contains("cannot be renamed"));
        server.post(settings + "displaycategories/display/index.html", "policySelect", "Create new policy",
                "policyName", "BehindLean", "Submit", "Submit", "Done", "true");
        server.post(settings + "maximumids/display/index.html", "policySelect", "Create new policy", "policyName", "BehindWide",
                "maximumIds", "40", "Submit", "Submit", "Done", "true");
        // policies.xml is polled until the last policy written shows up instead of being read
        // once. Once it appears, the earlier policies are expected in it too.
        assertTrue(JobsTestServer.soon(() -> server.read(server.db("policies.xml")).contains("uid=\"BehindWide\""), 10000));
        String policies = server.read(server.db("policies.xml"));
        // categoryIndex0=30 on the Default thresholds is expected as setField="0=30".
        assertTrue(policies.contains("setField=\"0=30\"") && policies.contains("uid=\"BehindLean\""), policies);
        assertTrue(server.get(abuse).contains("addOption(\"Default\""));
        // The hidden frame takes the policy name as its query string.
        assertTrue(server.get(settings + "maximumids/hidden/index.html?BehindWide").contains("maximumIds.value=\"40\""));
    }

    @Test
    void anAccessAccountIsCreatedAndLogsIn() throws Exception {
        String path = "/administration/accessaccounts/create/index.html";
        assertTrue(server.post(path, "L1", "administration", "Account Name:", "", "adauthentication", "NO AD", "Password", "secret1",
                "accountType", "0", "Submit", "Submit", "Done", "true").contains("No account name was entered."));
        String created = server.post(path, "L1", "administration",
                "Account Name:", "behind1", "adauthentication", "NO AD", "Password", "secret1", "accountType", "0",
                "Submit", "Submit", "Done", "true");
        assertTrue(created.contains("Account created successfully"), created);
        // The login waits until the account has reached accessAccounts.xml.
        assertTrue(JobsTestServer.soon(() -> server.read(server.db("accessAccounts.xml")).contains("behind1"), 10000));
        try {
            assertFalse(server.login("behind1", "wrong").contains("buildSuccess"));
            assertTrue(server.login("behind1", "secret1").contains("buildSuccess"));
        } finally {
            // The shared server is logged back in as admin even if an assertion failed, so later
            // tests keep administrator access.
            server.login("admin", "password");
        }
    }
}
