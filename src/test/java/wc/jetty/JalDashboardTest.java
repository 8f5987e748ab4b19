package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The dashboard's charts and the bandwidth monitor's settings. */
class JalDashboardTest {

    @Test
    void memoryUsageIsCharted() throws Exception {
        String page = JalTestServer.page("memory",
                "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n"
                + "echo $d->getMemoryUsageChart();");
        assertTrue(page.contains("Memory Usage") && page.contains("\"y_axis\""), page);
    }

    @Test
    void theBandwidthMonitorWatchesNoLimitWithoutThrottlePolicies() throws Exception {
        assertEquals("false/0", JalTestServer.page("bandwidthcfg",
                "$b = java_class('wc.jetty.jal.jalBandwidthMonitor');\n"
                + "echo json_encode($b->cfgGet('enabled')) . '/' . $b->cfgGet('max_bandwidth');"));
    }
}
