package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilReportTypes;

/**
 * Job 1: every report type the program offers builds its report page from a run's data, and the
 * top web sites report counts the records of each site.
 */
class ReportsReportTypesTest
{
    @TempDir
    Path root;

    private static String report(cfsCfgMaster config, int type)
    {
        ReportContext run = ReportsTestSupport.run(config, type);
        config.configHolder = new UserAuditSummaryQuery(config);
        config.configHolder.setReportContext(run);
        ReportsTestSupport.visit(run, "alice", "http://www.example.com/a", 1, 2, 4.0);
        ReportsTestSupport.visit(run, "bob", "http://www.example.org/b", 2, 1, 2.0);
        ReportsTestSupport.visit(run, "alice", "http://www.example.com/c", 2, 1, 2.0);
        config.startReport(type, run, ProxyServer.scheduler, true);
        return config.fileStore.supportMessage("-1", CategoryConstants.getAllIdsLabel(), "", null);
    }

    @Test
    void everyReportTypeBuildsItsPage() throws Exception
    {
        cfsCfgMaster config = ReportsTestSupport.configuration(root);
        List<String> failed = new ArrayList<String>();
        for (int type = 0; type < utilReportTypes.reportTypeArray.length; type++)
        {
            String html = report(config, type);
            if (!html.contains("</HTML>"))
                failed.add(utilReportTypes.reportTypeArray[type]);
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    void topWebSitesCountsTheRecordsOfEachSite() throws Exception
    {
        cfsCfgMaster config = ReportsTestSupport.configuration(root);
        String html = report(config, utilReportTypes.RT_TOP_WEB_SITES_INDEX);
        assertEquals(true, html.matches("(?s).*http://www.example.com</TD><TD CLASS=\"Category\">[^<]*</TD><TD CLASS=\"Count\">2<.*"), html);
        assertEquals(true, html.matches("(?s).*http://www.example.org</TD><TD CLASS=\"Category\">[^<]*</TD><TD CLASS=\"Count\">1<.*"), html);
    }
}
