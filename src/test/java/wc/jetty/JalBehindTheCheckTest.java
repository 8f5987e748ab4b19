package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import unnamed.JobsTestServer;

/** The interface's calls that the licence keeps, on the reporter server begun behind the check. */
@Tag("licensed")
class JalBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        // The reporter server is started once and shared by every test in this class.
        server = JobsTestServer.behindTheCheck("cf");
    }

    @Test
    void aWaitedForReportIsListedForTheBrowserThatStartedIt() throws Exception {
        // The job is polled every half second for at most 120 tries, about a minute, before its
        // results are read.
        String page = server.page("waitreport", "$r = new Java('wc.jetty.jal.jalReports', $sid);\n"
                + "$r->cfgSet($sid, array('manualReport' => 'true', 'typeOfReportIndex' => '17', 'reportDelivery' => 'Wait For Report', "
                + "'timeframe' => 'customtimeframe', 'startDate' => 'Jan 01, 2024', 'startHour' => '12', 'startAmPm' => 'AM', "
                + "'stopDate' => 'Jan 02, 2024', 'stopHour' => '12', 'stopAmPm' => 'AM', 'timeframeFilter' => 'Default', "
                + "'reportType' => 'Static', 'outputFormat' => 'HTML', 'idType' => '0', 'gaiSearchUsers' => ''), new Java('java.util.ArrayList'));\n"
                + "$id = $r->startJob();\n"
                + "for ($i = 0; $i < 120 && strpos($r->monitor($id), '\"completed\":true') === false; $i++) { usleep(500000); }\n"
                + "echo $r->getResults($id);");
        // The link path holds the delivery mode (wait) and the user who started the job (admin).
        // The report file itself must exist under the server's root.
        assertTrue(page.contains("\"link\":\"/myfiles/reports/manual/wait/admin/Top_Users_Enterprise.html\""), page);
        assertTrue(server.read("wc/jetty/interface/myfiles/reports/manual/wait/admin/Top_Users_Enterprise.html").contains("Top Users"));
    }

    @Test
    void theHelpShellRunsAScript() throws Exception {
        // The answer is compared exactly, so it is the script's output with no trailing newline.
        assertEquals("hello from the shell", server.page("shell",
                "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->executeShellScript('echo hello from the shell');"));
    }
}
