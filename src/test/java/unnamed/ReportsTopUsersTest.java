package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilReportTypes;

/**
 * The top users report of a run counts each user's visits from the records its report
 * engine was given, with the total of all users under the table.
 */
class ReportsTopUsersTest
{
    @TempDir
    Path root;

    @Test
    void topUsersReportShowsEachUsersVisitsAndTheTotal() throws Exception
    {
        cfsCfgMaster config = ReportsTestSupport.configuration(root);
        ReportContext run = ReportsTestSupport.run(config, utilReportTypes.RT_TOP_USERS_INDEX);
        // alice has 2 + 1 = 3 visits, bob 1, and the total is 3 + 1 = 4.
        ReportsTestSupport.visit(run, "alice", "http://www.example.com/a", 1, 2, 4.0);
        ReportsTestSupport.visit(run, "bob", "http://www.example.org/b", 2, 1, 2.0);
        ReportsTestSupport.visit(run, "alice", "http://www.example.com/c", 2, 1, 2.0);

        config.startReport(utilReportTypes.RT_TOP_USERS_INDEX, run, ProxyServer.scheduler, true);
        // The report's HTML, as written by the run, is read back from the file store.
        String html = config.fileStore.supportMessage("-1", CategoryConstants.getAllIdsLabel(), "", null);

        assertTrue(html.contains("alice</TD><TD CLASS=\"Count\">3<"), html);
        assertTrue(html.contains("bob</TD><TD CLASS=\"Count\">1<"), html);
        assertTrue(html.contains("Total</TD><TD CLASS=\"Count\">4<"), html);
        // A page ending in </HTML> shows the report was written to the end and not cut short.
        assertTrue(html.trim().endsWith("</HTML>"), html);
    }
}
