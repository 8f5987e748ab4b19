package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The dashboard's charts and the bandwidth monitor's settings. */
class JalDashboardTest {

    @Test
    void memoryUsageIsCharted() throws Exception {
        String page = JalTestServer.page("memory",
                "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n"
                + "echo $d->getMemoryUsageChart();");
        // "y_axis" shows that the answer is shaped as chart data, not only a title.
        assertTrue(page.contains("Memory Usage") && page.contains("\"y_axis\""), page);
    }

    /** Without a key the dashboard's calls answer as unlicensed (no trial either): a top chart is not stacked. */
    @Test
    void theDashboardCallsAnswerAsUnlicensedWithoutAKey() throws Exception {
        // The chart is read through the dashboard's mychart field after the call has filled it.
        assertEquals("false", JalTestServer.page("toplicence",
                "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n"
                + "$opts = new Java('java.util.HashMap');\n$opts->put('metric', 'bytes');\n$d->getTopBandwidthData($opts);\n"
                + "echo json_encode($d->mychart->isStacked());"));
    }

    @Test
    void theBandwidthMonitorWatchesNoLimitWithoutThrottlePolicies() throws Exception {
        // "false/0": the monitor is off and its maximum bandwidth is 0 while there are no throttle
        // policies.
        assertEquals("false/0", JalTestServer.page("bandwidthcfg",
                "$b = java_class('wc.jetty.jal.jalBandwidthMonitor');\n"
                + "echo json_encode($b->cfgGet('enabled')) . '/' . $b->cfgGet('max_bandwidth');"));
    }

    @Test
    void aChartIsPrintedFromTheInterfacesTemplate() throws Exception {
        String page = JalTestServer.page("printchart",
                "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n$o = new Java('java.util.HashMap');\n"
                + "$o->put('numcharts', '1');\n$o->put('image0', base64_encode('chart bytes'));\necho $d->printChart($o);");
        // printChart answers the name of the HTML file it wrote in this folder.
        Path charts = JalTestServer.root.resolve("wc/jetty/interface/myfiles/charts");
        String html = Files.readString(charts.resolve(page));
        // The greedy pattern keeps the last IMG SRC. If the HTML has none, the whole HTML is kept
        // and the read below fails.
        String image = html.replaceAll("(?s).*<IMG SRC=\"([^\"]+)\".*", "$1");
        // The image file beside the page must hold the bytes that were sent base64-encoded.
        assertEquals("chart bytes", Files.readString(charts.resolve(image)), html);
    }
}
