package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import unnamed.JobsTestServer;

/** The interface's filter and protocol calls on the filter server begun behind the licence check. */
@Tag("licensed")
class JalFilterServerBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        // The filter server is started once for the class. Tests that change its files must
        // restore them.
        server = JobsTestServer.behindTheCheck("cyblock");
    }

    @Test
    void theProtocolBlockingTreeHoldsTheShippedProtocols() throws Exception {
        String page = server.page("protocols",
                "$p = new Java('wc.jetty.jal.jalProtocol', $sid);\necho $p->getBlockProtocolData('Default');");
        // similar ignores key order. Both shipped remote-access protocols start unblocked.
        assertTrue(new JSONObject(page).getJSONObject("Remote Access").similar(new JSONObject("{\"SSH\":\"FALSE\",\"Telnet\":\"FALSE\"}")), page);
    }

    @Test
    void aFirstStartHasTheBlockPoliciesOfTheFilterServer() throws Exception {
        String page = server.page("blockpolicies", "$r = new Java('wc.jetty.jal.jalReportsPolicy', $sid);\n"
                + "$f = new Java('wc.jetty.jal.jalFilter', $sid);\n"
                + "echo json_encode($r->getPolicies('BLOCK')) . '|' . $f->getBlockCategories('Default') . '|' . $f->getBlockCategories('Block All');");
        // The three answers are joined with '|', so none of them may contain a bar.
        String[] answers = page.split("\\|");
        assertTrue(new JSONArray(answers[0]).toList().containsAll(java.util.List.of("Default", "Allow All", "Block All")), page);
        // Default's categories only need to be a JSON array. The first category of Block All must
        // be blocked (1).
        assertTrue(answers[1].startsWith("[") && new JSONArray(answers[2]).getJSONObject(0).getInt("blocked") == 1, page);
    }

    /**
     * The interface and the server information screen name the root and the configuration file of the start;
     * both give the admin screens' address, and the screen's Category Resolution Status is the list's own, in the
     * error style while the list is in its error state (its file gone); so is the interface's list status.
     */
    @Test
    void theServerInformationNamesTheRootFolderAndTheConfigurationFile() throws Exception {
        String page = server.page("serverinformation", "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->getServerInformation();");
        JSONObject install = new JSONObject(page).getJSONObject("installation_information");
        // The admin address is the loopback address with the port the server took.
        String url = "http://127.0.0.1:" + server.port + "/";
        // install_dir ends with a slash and config_file is the bare name. The screen shows the
        // file's full path under wc/cyblock/db.
        assertTrue(install.getString("install_dir").equals(server.root + "/") && install.getString("config_file").equals("cbs.cfg")
                && install.getString("url").equals(url), page);
        String screen = server.get("/help/systeminformation/serverinformation/index.html");
        // The style class and the two spaces before BORDER are matched exactly, so a change to the
        // screen's markup fails this.
        assertTrue(screen.contains(">" + server.root.resolve("wc/cyblock/db/cbs.cfg") + "<") && screen.contains(">" + url + "<")
                && screen.contains("\"body1ok\"  BORDER=\"1\"><B>Category Resolution is ready<"), screen);
        // The URL list is this plugin file; moving it aside puts the list into its error state.
        Path list = server.root.resolve(server.db("plugin/wavecrest.war"));
        Files.move(list, list.resolveSibling("aside.war"));
        try {
            screen = server.get("/help/systeminformation/serverinformation/index.html");
            assertTrue(screen.contains("\"body1error\"  BORDER=\"1\"><B>URL list was not found.<"), screen);
            // The error answer is taken while the list is aside. The ok answer is the first one,
            // taken before the move.
            JSONObject error = new JSONObject(server.page("serverinformation", "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->getServerInformation();"))
                    .getJSONObject("category_resolution_information");
            JSONObject ok = new JSONObject(page).getJSONObject("category_resolution_information");
            assertTrue(error.getString("list_status").equals("ERROR") && error.getString("list_message").equals("URL list was not found.")
                    && ok.getString("list_status").equals("OK") && ok.getString("list_message").equals("Category Resolution is ready"), error + " " + ok);
        } finally {
            // Restored even on failure, so the other tests on the shared server see a ready list.
            Files.move(list.resolveSibling("aside.war"), list);
        }
    }

    /**
     * The filter server's dashboard screens open (not the error page) and its
     * jalDashboard chart calls answer, here as having no data for the day asked.
     */
    @Test
    void theDashboardScreensOpenAndItsChartCallsAnswer() throws Exception {
        // Every dashboard screen must answer 200 and must not be the browser error page.
        for (String chart : new String[] {"top/users", "top/sites", "top/groups", "top/categories", "top/classifications",
            "trend/users", "trend/groups", "trend/categories", "trend/classifications"}) {
            String page = server.get("/reports/dashboard/" + chart + "/index.html");
            // server.status is read after each get, so it belongs to this chart's screen.
            assertTrue(server.status == 200 && !page.contains("browserError::"), chart + " " + page);
        }
        // The range is two days in 2001, with no logfile data. The top chart says so and the trend
        // answers two zero values.
        String jal = server.page("dashboard", "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n$o = new Java('java.util.HashMap');\n"
                + "$o->put('metric', 'Visits');\n$o->put('timeoption', 'customtimeframe');\n"
                + "$o->put('timestart', '2001-01-01 00:00:00');\n$o->put('timestop', '2001-01-02 23:59:59');\n"
                + "echo $d->getTopUserData($o) . \"\\n\";\n$o->put('dashboarduser', 'nobody');\necho $d->getTrendUserData($o);");
        // The script separates the answers with a newline, so a newline inside a chart answer
        // would break the count of 2.
        String[] answers = jal.split("\n");
        assertTrue(answers.length == 2 && answers[0].contains("\"text\":\"Top Users\"") && answers[1].contains("\"text\":\"Trend - nobody\"")
                && answers[0].contains("No logfile data for this time period.") && answers[1].contains("\"values\":[0,0]"), jal);
    }
}
