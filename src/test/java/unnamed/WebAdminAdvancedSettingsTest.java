package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 2 of issue 9, the advanced settings screens, on the README's reporter server (unlicensed:
 * the screens behind a licence feature answer "not found"), as an administrator: each screen is
 * shown and a submit is saved where the server reads it.
 */
class WebAdminAdvancedSettingsTest {

    static WebServerTestServer.Browser admin;

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
        admin = WebServerTestServer.Browser.login("admin", "password");
    }

    static String db(String name) throws Exception {
        return WebAdminAdministrationTest.db(name);
    }

    static void refused(String... paths) throws Exception {
        for (String path : paths) {
            admin.get(path);
            assertEquals(404, admin.status, path);
        }
    }

    @Test
    void categorySetupScreensAndTheExcludedUrlsAreSaved() throws Exception {
        String index = admin.get("/advancedsettings/categorysetup/index.html");
        for (String screen : new String[] {"namecustom", "classification", "editurls", "checkurl", "descriptions"}) {
            assertTrue(index.contains("/advancedsettings/categorysetup/" + screen + "/index.html"), screen);
        }
        assertTrue(admin.get("/advancedsettings/categorysetup/classification/index.html").contains("Classification"));
        assertTrue(admin.get("/advancedsettings/categorysetup/checkurl/index.html").contains("Check URL"));
        assertTrue(admin.get("/advancedsettings/categorysetup/editurls/display/index.html").contains("Edit"));

        admin.post("/advancedsettings/categorysetup/excludeurls/index.html", "L1", "advancedsettings",
                "Exclude URLs:", "www.example.com\r\nintranet.example.org", "Submit", "Submit", "Done", "true");
        assertTrue(db("excludewebsites.txt").contains("intranet.example.org"), db("excludewebsites.txt"));
        assertTrue(admin.get("/advancedsettings/categorysetup/excludeurls/hidden/index.html").contains("www.example.com"));
    }

    /** A custom category made on the custom category names screen; its index. */
    static String customCategory(String name) throws Exception {
        String page = admin.post("/advancedsettings/categorysetup/namecustom/index.html", "L1", "advancedsettings",
                "Categories", "-1", "newname", name, "Submit", "Submit", "Done", "true");
        java.util.regex.Matcher option = java.util.regex.Pattern.compile("addOption\\(\"(\\d+)\",\"" + name + "\"").matcher(page);
        assertTrue(option.find(), page);
        return option.group(1);
    }

    @Test
    void aCustomCategoryIsNamedInItsFile() throws Exception {
        String index = customCategory("WebAdminNamed");
        assertTrue(db("custCats/custom" + index + ".cfg").contains("NAME=WebAdminNamed"));
        assertTrue(admin.get("/advancedsettings/categorysetup/editurls/display/index.html").contains("\"WebAdminNamed\""));
    }

    @Test
    void aClassificationIsSavedInTheCategoryFile() throws Exception {
        String index = customCategory("WebAdminClassified");
        // the submit writes the category names anew (a table left by an earlier run is dropped)
        java.sql.Connection sql = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "");
        sql.createStatement().execute("DROP TABLE IF EXISTS categories");
        admin.post("/advancedsettings/categorysetup/classification/index.html", "L1", "advancedsettings",
                index, "2", "Submit", "Submit", "Done", "true");
        // the custom categories plugin reads it from there at the next start
        assertTrue(db("custCats/custom" + index + ".cfg").contains("CLASSIFICATION=2"), db("custCats/custom" + index + ".cfg"));
        // and in the database's categories table, joined to the classifications the list's start writes
        java.sql.PreparedStatement query = sql.prepareStatement("SELECT categories.name, classifications.name FROM categories, classifications"
                + " WHERE categories.id = ? AND classifications.id = categories.classification");
        query.setInt(1, Integer.parseInt(index));
        java.sql.ResultSet row = query.executeQuery();
        assertTrue(row.next());
        assertEquals("WebAdminClassified/Unacceptable", row.getString(1) + "/" + row.getString(2));
        sql.close();
    }

    @Test
    void editedUrlsOfACustomCategoryAreFoundByCheckUrl() throws Exception {
        String index = customCategory("WebAdminUrls");
        admin.post("/advancedsettings/categorysetup/editurls/index.html", "L1", "advancedsettings",
                "Category Index", index, "Custom URLs:", "webadmin-urls.example", "Submit", "Submit", "Done", "true");
        assertTrue(db("custCats/custom" + index + ".cfg").contains("DOMAIN.FULL=webadmin-urls.example"));
        String check = admin.post("/advancedsettings/categorysetup/checkurl/index.html", "L1", "advancedsettings",
                "Url", "http://webadmin-urls.example/page", "Submit", "Submit", "Done", "true");
        assertTrue(check.replaceAll("<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " ").contains("Category: WebAdminUrls"), check);
    }

    @Test
    void descriptionsNameTheListsCategories() throws Exception {
        assertTrue(admin.get("/advancedsettings/categorysetup/descriptions/index.html")
                .replaceAll("<[^>]*>", " ").contains("D_Other Description Coming Soon"));
    }

    @Test
    void filterAndProxySettingsNeedTheLicence() throws Exception {
        refused("/advancedsettings/filtersettings/index.html",
                "/advancedsettings/filtersettings/blockwebcategories/index.html",
                "/advancedsettings/filtersettings/blockextensions/index.html",
                "/advancedsettings/filtersettings/blockwebcontent/index.html",
                "/advancedsettings/filtersettings/blockprotocols/index.html",
                "/advancedsettings/filtersettings/blockinstantmessage/index.html",
                "/advancedsettings/filtersettings/blockingmessage/index.html",
                "/advancedsettings/filtersettings/webfilter/index.html",
                "/advancedsettings/proxysettings/index.html",
                "/advancedsettings/proxysettings/authenticationmanager/index.html",
                "/advancedsettings/proxysettings/loginnamecaching/index.html",
                "/advancedsettings/proxysettings/pacfile/index.html");
        assertTrue(admin.get("/advancedsettings/filtersettings/safesearch/index.html").contains("Safe Search"));
        // safe search is saved where the proxy reads it
        admin.post("/advancedsettings/filtersettings/safesearch/index.html", "L1", "safesearch", "googlesafesearch", "1",
                "Submit", "Submit", "Done", "true");
        assertTrue(db("cfs.cfg").contains("SAFE_SEARCH_ENABLED=true"));
        assertTrue(admin.get("/advancedsettings/filtersettings/editprotocols/display/index.html").contains("Protocol"));
    }

    @Test
    void aProtocolDefinitionIsCreatedAndOfferedForEditing() throws Exception {
        // the name field is the one the hidden frame writes into the form
        admin.post("/advancedsettings/filtersettings/editprotocols/index.html", "L1", "advancedsettings",
                "L2", "filtersettings", "L3", "editprotocols", "Category Index", "-1", "New Category Name:",
                "WebAdminChat", "sectionName", "Miscellaneous", "tcp", "7777", "udp", "", "signatures", "",
                "programs", "", "Submit", "Submit", "Done", "true");
        assertTrue(db("protocols.xml").contains("WebAdminChat"), db("protocols.xml"));
        assertTrue(admin.get("/advancedsettings/filtersettings/editprotocols/display/index.html")
                .contains("addOption(\"WebAdminChat\""));
    }

    @Test
    void groupsAndIdsImportFromActiveDirectoryIsSetUpAndScheduled() throws Exception {
        assertTrue(admin.get("/advancedsettings/groupsandids/index.html")
                .contains("/advancedsettings/groupsandids/import/activedirectory/index.html"));
        assertTrue(admin.get("/advancedsettings/groupsandids/edit/find/index.html").contains("Find"));
        refused("/advancedsettings/groupsandids/import/textfile/index.html");

        admin.post("/advancedsettings/groupsandids/import/setup/index.html", "onlynewids", "adonly",
                "Submit", "Submit", "Done", "true");
        assertTrue(db("ldap.xml").contains("onlyAddNew=\"false\""), db("ldap.xml"));
        // the hour 2 P.M., e-mail always
        admin.post("/advancedsettings/groupsandids/import/activedirectory/schedule/index.html", "Automatic", "Yes",
                "Day of Week:", "2", "Hour:", "P.M.", "emailAddress", "2", "Submit", "Submit", "Done", "true");
        String ldap = db("ldap.xml");
        assertTrue(ldap.contains("schedTime=\"14\"") && ldap.contains("emailConfirmation=\"2\""), ldap);
        // and the screen offers the saved hour again (its hour pulldown is named "Day of Week:")
        String schedule = admin.get("/advancedsettings/groupsandids/import/activedirectory/schedule/index.html");
        String hour = schedule.substring(schedule.indexOf("dropdown(\"Day of Week:\""), schedule.indexOf("dropdown(\"emailAddress\""));
        assertTrue(hour.contains("setDefaultOption(\"2\")") && hour.contains("setDefaultOption(\"P.M.\")"), hour);
    }

    @Test
    void anIdIsFoundWithItsGroup() throws Exception {
        String find = "/advancedsettings/groupsandids/edit/find/index.html";
        assertTrue(admin.post(find, "findid", "nobody", "Submit", "Submit", "Done", "true")
                .contains("ERROR: No matches found for \"nobody\"."));
        admin.get("/common/single/gai/add/index.html?L1=COMMON&L2=GAIMANAGER&L3=add&Submit=Submit&Done=true"
                + "&SelectedGroup=1&Type=ID&Name=webadminfind");
        // the ID is added by a queued job
        String found = "";
        for (int i = 0; i < 100 && !found.contains("Location: Enterprise"); i++) {
            Thread.sleep(100);
            found = admin.post(find, "findid", "webadminfind", "Submit", "Submit", "Done", "true")
                    .replaceAll("<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " ");
        }
        assertTrue(found.contains("ID Name: webadminfind") && found.contains("Location: Enterprise"), found);
    }

    @Test
    void languageIsApplied() throws Exception {
        assertTrue(admin.get("/advancedsettings/languagesettings/language/index.html").contains("Set Language"));
        admin.post("/advancedsettings/languagesettings/language/index.html", "Language:", "English",
                "Submit", "Submit", "Done", "true");
        // the screen shows the applied language as its setting
        assertTrue(admin.get("/advancedsettings/languagesettings/language/index.html")
                .contains("setDefaultOption(\"English\")"));
    }

    @Test
    void reportSettingsAreSavedAndTheLicensedOnesRefused() throws Exception {
        admin.post("/advancedsettings/reportsettings/visitfilter/index.html", "visitFilterStatus", "Enable",
                "value", "5", "Submit", "Submit", "Done", "true");
        admin.post("/advancedsettings/reportsettings/dashboard/index.html", "importingdashboard", "true",
                "importingdashboardusebulk", "false", "importingdashboarduselinking", "false", "Submit", "Submit", "Done", "true");
        admin.post("/advancedsettings/reportsettings/interactivereports/index.html", "externalserver", "",
                "expiration", "30", "Directory", WebServerTestServer.root.resolve("wc/cf/reports/interactive").toString(),
                "Password", "EMPTY", "Submit", "Submit", "Done", "true");
        String cfg = db("cfs.cfg");
        for (String saved : new String[] {"VISIT_FILTER_STATUS=on", "VISIT_FILTER_VALUE=5", "IMPORTING_DASHBOARD=true",
                "INTERACTIVE_REPORT_EXPIRATION_LINKS=30"}) {
            assertTrue(cfg.contains(saved), saved + " in " + cfg);
        }
        assertTrue(admin.get("/advancedsettings/reportsettings/abusethresholds/display/index.html").contains("Abuse"));
        // every link of the report settings index has its description
        assertFalse(admin.get("/advancedsettings/reportsettings/index.html").contains("ERROR:"));
        assertTrue(admin.get("/advancedsettings/reportsettings/displaycategories/display/index.html")
                .contains("Display Categories"));
        refused("/advancedsettings/reportsettings/advancedoptions/index.html",
                "/advancedsettings/reportsettings/customheader/index.html",
                "/advancedsettings/reportsettings/filenameformat/index.html",
                "/advancedsettings/reportsettings/maximumids/index.html");
    }

    @Test
    void interactiveReportOptionsSavedThroughTheInterfaceAreTheOnesTheScreenAndTheReportsRead() throws Exception {
        // the screen reads the external server as the report mails (ReportRequestThread) do
        JobsTestServer server = JobsTestServer.shared();
        server.page("interactivereports", "$r = new Java('wc.jetty.jal.jalReportSettings');\n"
                + "$r->setInteractiveReportOptions(array('externalserver' => 'reports.webadmin.test', 'expiration' => '90'));");
        server.login("admin", "password");
        String screen = server.get("/advancedsettings/reportsettings/interactivereports/index.html");
        assertTrue(screen.contains("reports.webadmin.test") && screen.contains("setDefaultOption(\"90\")"), screen);
    }

    @Test
    void reportStyleIsShownAndSavedForTheReports() throws Exception {
        String path = "/advancedsettings/reportsettings/reportstyle/index.html";
        assertTrue(admin.get(path).contains("addOption(\"default\",\"default\")"));
        String view = admin.post(path, "L1", "advancedsettings", "Style", "default", "Test", "View", "Done", "true");
        assertTrue(view.contains("Report Style: default") && view.contains(".majorSection"), view);
        admin.post(path, "L1", "advancedsettings", "Style", "default", "Submit", "Submit", "Done", "true");
        assertTrue(db("preferences/report.txt").contains("style=default"));
    }

    @Test
    void reportPoliciesAreCreatedAndTheDefaultKept() throws Exception {
        String abuse = "/advancedsettings/reportsettings/abusethresholds/display/index.html";
        assertTrue(admin.post(abuse, "policySelect", "Default", "policyName", "Default", "Delete", "delete",
                "Done", "true").contains("The Default policy cannot be deleted."));
        admin.post(abuse, "policySelect", "Create new policy", "policyName", "WebAdminStrict",
                "Submit", "Submit", "Done", "true");
        admin.post("/advancedsettings/reportsettings/displaycategories/display/index.html", "policySelect",
                "Create new policy", "policyName", "WebAdminLean", "Submit", "Submit", "Done", "true");
        String policies = db("policies.xml");
        assertTrue(policies.contains("uid=\"WebAdminStrict\"") && policies.contains("uid=\"WebAdminLean\""), policies);
        assertTrue(admin.get(abuse).contains("addOption(\"WebAdminStrict\""));
    }

    @Test
    void theDefaultPolicysThresholdsAreSavedUnderItsOwnName() throws Exception {
        // the policy check reads the typed name, not the name field's key
        String abuse = "/advancedsettings/reportsettings/abusethresholds/display/index.html";
        String saved = admin.post(abuse, "policySelect", "Default", "policyName", "Default", "categoryIndex0", "30",
                "Submit", "Submit", "Done", "true");
        assertFalse(saved.contains("cannot be renamed"), saved);
        assertTrue(db("policies.xml").contains("setField=\"0=30\""), db("policies.xml"));
    }
}
