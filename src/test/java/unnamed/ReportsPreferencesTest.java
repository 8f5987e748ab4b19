package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.cf.server.cfsCfgMaster;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.utilReportTypes;

/**
 * The maximum IDs report setting (the default maximum IDs policy) limits the IDs a top
 * users report lists on their own; the others are added up in the "All Other IDs" row.
 */
class ReportsPreferencesTest
{
    @TempDir
    Path root;

    /**
     * Three IDs counting 3, 2 and 1 (6 in all), then the top users page of the All IDs group.
     */
    private String topUsers(cfsCfgMaster config)
    {
        ReportContext run = ReportsTestSupport.run(config, utilReportTypes.RT_TOP_USERS_INDEX);
        ReportsTestSupport.visit(run, "alice", "http://www.example.com/a", 1, 3, 6.0);
        ReportsTestSupport.visit(run, "bob", "http://www.example.org/b", 1, 2, 4.0);
        ReportsTestSupport.visit(run, "carol", "http://www.example.net/c", 1, 1, 2.0);
        config.startReport(utilReportTypes.RT_TOP_USERS_INDEX, run, ProxyServer.scheduler, true);
        return config.fileStore.supportMessage("-1", CategoryConstants.getAllIdsLabel(), "", null);
    }

    @AfterEach
    void defaultMaximum()
    {
        // The policy registry is shared by the JVM, so each test ends with the default maximum.
        PolicyRegistry.getInstance().addPolicy("MAX_IDS", new policyDataMaxIds());
    }

    @Test
    void maximumIdsFoldsTheOtherIdsIntoOneRow() throws Exception
    {
        cfsCfgMaster config = ReportsTestSupport.configuration(root);
        // With the default maximum all three IDs stand on their own.
        assertFalse(topUsers(config).contains("All Other IDs"));

        policyDataMaxIds maximum = new policyDataMaxIds();
        // Maximum 1: alice keeps her row, bob's 2 and carol's 1 fold into All Other IDs(2) with 3.
        maximum.setMaximumIds("1");
        PolicyRegistry.getInstance().addPolicy("MAX_IDS", maximum);
        String html = topUsers(config);
        assertTrue(html.contains("alice</TD><TD CLASS=\"Count\">3<"), html);
        assertTrue(html.contains("All Other IDs(2)</TD><TD CLASS=\"Count\">3<"), html);
        assertTrue(html.contains("Total</TD><TD CLASS=\"Count\">6<"), html);
    }
}
