package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The advanced settings screens, on the README's reporter server (unlicensed:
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
        for (String screen : new String[] {"namecustom", "editurls", "checkurl", "descriptions"}) {
            assertTrue(index.contains("/advancedsettings/categorysetup/" + screen + "/index.html"), screen);
        }
        // the classification screen is licensed (WebAdminBehindTheCheckTest)
        assertFalse(index.contains("/advancedsettings/categorysetup/classification/index.html"));
        refused("/advancedsettings/categorysetup/classification/index.html");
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
    void aCategoryWhoseIdsAreShownInTheTableIsVisible() {
        assertTrue(new wc.utils.list.customCategoryData(300).isVisible());
    }

    @Test
    void aCustomCategoryIsNamedInItsFile() throws Exception {
        String index = customCategory("WebAdminNamed");
        assertTrue(db("custCats/custom" + index + ".cfg").contains("NAME=WebAdminNamed"));
        assertTrue(admin.get("/advancedsettings/categorysetup/editurls/display/index.html").contains("\"WebAdminNamed\""));
    }

    @Test
    void editedUrlsOfACustomCategoryAreFoundByCheckUrl() throws Exception {
        String index = customCategory("WebAdminUrls");
        admin.post("/advancedsettings/categorysetup/editurls/index.html", "L1", "advancedsettings",
                "categoryIndex", index, "Custom URLs:", "webadmin-urls.example", "Submit", "Submit", "Done", "true");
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
                "L2", "filtersettings", "L3", "editprotocols", "categoryIndex", "-1", "New Category Name:",
                "WebAdminChat", "sectionName", "Miscellaneous", "tcp", "7777", "udp", "", "signatures", "",
                "programs", "", "Submit", "Submit", "Done", "true");
        assertTrue(db("protocols.xml").contains("WebAdminChat"), db("protocols.xml"));
        assertTrue(admin.get("/advancedsettings/filtersettings/editprotocols/display/index.html")
                .contains("addOption(\"WebAdminChat\""));
    }

    @Test
    void aProtocolsSequencesAreReadBackFromTheProtocolsFile() throws Exception {
        // two sequences of two packets, the last packet hex, saved on the earlier layout; the newer screen's save reads the file again
        admin.post("/advancedsettings/filtersettings/editprotocols/old.html", "L1", "advancedsettings",
                "L2", "filtersettings", "L3", "editprotocols", "categoryIndex", "-1", "New Category Name:",
                "WebAdminSequences", "sectionName", "Miscellaneous", "rules", "", "ports", "", "signatures", "",
                "sequences", "0,AB|1,CD;2,EF|3,0x1603", "programs", "", "Submit", "Submit", "Done", "true");
        admin.post("/advancedsettings/filtersettings/editprotocols/index.html", "L1", "advancedsettings", "Done", "true");
        assertTrue(admin.get("/advancedsettings/filtersettings/editprotocols/hidden/old.html?WebAdminSequences")
                .contains("VALUE=\\\"0,AB|1,CD;2,EF|3,0x1603\\\""));
    }

    @Test
    void aProtocolsTextSignatureIsKeptAsTypedAndReadBack() throws Exception {
        String hidden = "/advancedsettings/filtersettings/editprotocols/hidden/old.html?WebAdminQandA";
        admin.post("/advancedsettings/filtersettings/editprotocols/index.html", "L1", "advancedsettings",
                "L2", "filtersettings", "L3", "editprotocols", "categoryIndex", "-1", "New Category Name:",
                "WebAdminQandA", "sectionName", "Miscellaneous", "tcp", "7778", "udp", "", "signatures", "0,Q&A",
                "programs", "", "Submit", "Submit", "Done", "true");
        assertTrue(admin.get(hidden).contains("VALUE=\\\"0,Q\\x26A\\\""), admin.get(hidden));
        // the next save reads the protocols file again
        admin.post("/advancedsettings/filtersettings/editprotocols/index.html", "L1", "advancedsettings", "Done", "true");
        assertTrue(admin.get(hidden).contains("VALUE=\\\"0,Q\\x26A\\\""), admin.get(hidden));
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
    void reportSettingsAreSavedAndTheLicensedOnesRefused() throws Exception {
        admin.post("/advancedsettings/reportsettings/interactivereports/index.html", "externalserver", "",
                "expiration", "30", "Directory", WebServerTestServer.root.resolve("wc/cf/reports/interactive").toString(),
                "Password", "EMPTY", "Submit", "Submit", "Done", "true");
        assertTrue(db("cfs.cfg").contains("INTERACTIVE_REPORT_EXPIRATION_LINKS=30"), db("cfs.cfg"));
        // every link of the report settings index has its description
        assertFalse(admin.get("/advancedsettings/reportsettings/index.html").contains("ERROR:"));
        // the licensed ones and the language (saved behind the check in WebAdminBehindTheCheckTest)
        refused("/advancedsettings/reportsettings/advancedoptions/index.html",
                "/advancedsettings/reportsettings/customheader/index.html",
                "/advancedsettings/reportsettings/filenameformat/index.html",
                "/advancedsettings/reportsettings/maximumids/index.html",
                "/advancedsettings/reportsettings/maximumids/hidden/index.html",
                "/advancedsettings/reportsettings/visitfilter/index.html",
                "/advancedsettings/reportsettings/dashboard/index.html",
                "/advancedsettings/reportsettings/reportstyle/index.html",
                "/advancedsettings/reportsettings/abusethresholds/display/index.html",
                "/advancedsettings/reportsettings/displaycategories/display/index.html",
                "/advancedsettings/languagesettings/language/index.html");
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
}
