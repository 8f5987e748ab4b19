package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report screens of the admin web server (the README's start, a logged-in
 * administrator), on an unlicensed server; the licensed ones are tried in WebLogsBehindTheCheckTest.
 */
class WebLogsReportsTest {

    /** The report types: their pages' path segment and title. */
    static final String[][] TYPES = {
        {"acceptablevisits", "Acceptable Visits"}, {"allusersummary", "All User Summary"},
        {"categoryauditdetail", "Category Audit Detail"}, {"categoryauditsummary", "Category Audit Summary"},
        {"customcategories", "Custom Categories"}, {"deniedvisits", "Denied Visits"},
        {"legalliability", "Legal Liability"}, {"networkinformation", "Network Information"},
        {"neutralvisits", "Neutral Visits"}, {"siteanalysis", "Site Analysis"},
        {"siteanalysisbandwidth", "Site Analysis Bandwidth"}, {"siteauditdetail", "Site Audit Detail"},
        {"topbandwidthsites", "Top Bandwidth Sites"}, {"topnoncategorizedsites", "Top Noncategorized Sites"},
        {"topusers", "Top Users"}, {"topwebsites", "Top Web Sites"}, {"unacceptablevisits", "Unacceptable Visits"},
        {"userauditdetail", "User Audit Detail"}, {"userauditsummary", "User Audit Summary"}};

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
    }

    /** Without a key the report screens answer as the other licensed screens do (their tests begin behind the check). */
    @Test
    void theReportScreensTheDashboardAndTheRealTimeMonitorsAreStoppedByTheLicenceCheck() throws Exception {
        // A fresh login keeps this check apart from any session state that policyReports leaves
        // behind.
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        // The list covers the manual reports, the viewer, the schedules, the dashboard and both
        // real-time monitors. These are all the screens that need a licence.
        for (String page : new String[] {"/reports/manual/index.html", "/reports/manual/topusers/index.html",
                "/reports/manual/display", "/reports/viewer/request", "/reports/schedule/index.html",
                "/reports/schedule/create/index.html", "/reports/schedule/create/topusers/index.html",
                "/reports/schedule/delete/index.html", "/reports/dashboard/index.html", "/reports/dashboard/top/users/index.html",
                "/reports/webmonitor/setup/index.html", "/reports/webmonitor/viewer/index.html",
                "/reports/protocolmonitor/setup/index.html", "/reports/protocolmonitor/viewer/index.html"}) {
            admin.get(page);
            // On an unlicensed server a hidden screen answers exactly like an unknown page, with
            // 404. The path is passed as the message so a failure names the screen.
            assertEquals(404, admin.status, page);
        }
    }

    @Test
    void policyReports() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        // The policy reports are not behind the licence check, so they must build here.
        String index = admin.get("/reports/policy/index.html");
        assertTrue(index.contains("/reports/policy/groupsandids/index.html") && index.contains("The abuse thresholds of each policy."), index);
        // The query is a bare word, not name=value. With no policy assigned, every user falls back
        // to the default policy.
        assertTrue(admin.get("/reports/policy/type?BLOCK").contains("All users are currently using the default policy."));
        String gai = admin.get("/reports/policy/groupsandids/index.html");
        // A page can answer 200 yet carry an error text, so "ERROR" is checked for as well.
        assertTrue(gai.contains("Groups and IDs for \"admin\"") && !gai.contains("ERROR"), gai);
        String listing = admin.get("/reports/policy/groupsandids/adv.html");
        // The root group is listed as "Enterprise(" followed by its count.
        assertTrue(listing.contains("Groups and IDs Listing") && listing.contains("Enterprise("), listing);
        String classification = admin.get("/reports/policy/classification/index.html");
        assertTrue(classification.contains("Category Classifications") && !classification.contains("ERROR"), classification);
    }
}
