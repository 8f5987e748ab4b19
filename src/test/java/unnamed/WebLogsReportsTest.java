package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 10, job 3: the report screens of the admin web server (the README's start, a logged-in
 * administrator), on an unlicensed server.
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

    /** Each report type's form is listed and shows its options; the request is stopped by the licence. */
    @Test
    void manualReportsOfEachTypeAndTheirRequest() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        String index = admin.get("/reports/manual/index.html");
        for (String[] type : TYPES) {
            assertTrue(index.contains("/reports/manual/" + type[0] + "/index.html"), type[0]);
            String form = admin.get("/reports/manual/" + type[0] + "/index.html");
            assertTrue(form.contains("Reports - Manual - " + type[1]), type[0]);
            assertTrue(form.contains("dropdown(\"reportdelivery\"") && form.contains("dropdown(\"Frequency\""), type[0]);
        }
        // the forms' hidden frame gives the groups and IDs a report is for: the whole enterprise
        assertTrue(admin.get("/reports/hidden/index.html").contains("NAME=\"selectedGroups\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Enterprise</TEXTAREA>"));
        // the report display, its request frames and the report viewer are licensed
        for (String page : new String[] {"/reports/manual/request", "/reports/manual/display", "/reports/viewer/request"}) {
            admin.get(page);
            assertEquals(404, admin.status, page);
        }
    }

    @Test
    void scheduledReportsCreateModifyAndDelete() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        String index = admin.get("/reports/schedule/create/index.html");
        for (String[] type : TYPES) {
            assertTrue(index.contains("/reports/schedule/create/" + type[0] + "/index.html"), type[0]);
        }
        assertTrue(admin.get("/reports/schedule/create/topusers/index.html").contains("Reports - Schedule - Create - Top Users"));
        admin.get("/reports/schedule/create/display");
        assertEquals(404, admin.status);
        admin.get("/reports/schedule/modify/index.html");
        assertEquals(404, admin.status);
        assertTrue(admin.get("/reports/schedule/delete/index.html").contains("There are no scheduled reports to Delete."));

        // a scheduled report (not due now) is listed, a delete of no number is refused, and its delete removes it
        Path sched = Files.createDirectories(WebServerTestServer.root.resolve("wc/cf/db/sched")).resolve("sched1.cfg");
        int hour = (LocalTime.now().getHour() + 12) % 24;
        Files.writeString(sched, "WHEN=Yesterday\nHOUR=" + (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " A.M." : " P.M.")
                + "\nTYPE_OF_REPORT=15\nREPORT_DELIVERY=6\nOTHER_DELIVERY=a@example.test\nIDENTITY=admin\nID=alice\n");
        String listed = admin.get("/reports/schedule/delete/index.html");
        assertTrue(listed.contains("NAME=\"SchedFiles\" VALUE=\"0\"") && listed.contains("User Audit Detail, admin"), listed);
        admin.post("/reports/schedule/delete/index.html", "SchedFiles", "x", "Submit", "Submit", "Done", "true");
        assertTrue(Files.exists(sched));
        String deleted = admin.post("/reports/schedule/delete/index.html", "SchedFiles", "0", "Submit", "Submit", "Done", "true");
        assertTrue(deleted.contains("There are no scheduled reports to Delete."), deleted);
        assertFalse(Files.exists(sched));
    }

    @Test
    void theDashboardAndTheRealTimeMonitorsAreStoppedByTheLicenceCheck() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        for (String page : new String[] {"/reports/dashboard/index.html", "/reports/dashboard/top/users/index.html",
                "/reports/webmonitor/setup/index.html", "/reports/webmonitor/viewer/index.html",
                "/reports/protocolmonitor/setup/index.html", "/reports/protocolmonitor/viewer/index.html"}) {
            admin.get(page);
            assertEquals(404, admin.status, page);
        }
    }

    @Test
    void policyReports() throws Exception {
        WebServerTestServer.Browser admin = WebServerTestServer.Browser.login("admin", "password");
        String index = admin.get("/reports/policy/index.html");
        assertTrue(index.contains("/reports/policy/groupsandids/index.html") && index.contains("The abuse thresholds of each policy."), index);
        assertTrue(admin.get("/reports/policy/type?BLOCK").contains("All users are currently using the default policy."));
        String gai = admin.get("/reports/policy/groupsandids/index.html");
        assertTrue(gai.contains("Groups and IDs for \"admin\"") && !gai.contains("ERROR"), gai);
        String listing = admin.get("/reports/policy/groupsandids/adv.html");
        assertTrue(listing.contains("Groups and IDs Listing") && listing.contains("Enterprise("), listing);
        String classification = admin.get("/reports/policy/classification/index.html");
        assertTrue(classification.contains("Category Classifications") && !classification.contains("ERROR"), classification);
    }
}
