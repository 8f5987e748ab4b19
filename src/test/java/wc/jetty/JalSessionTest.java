package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The session calls of jalCommon and jalBandwidthMonitor, on the session Jetty made for the login. */
class JalSessionTest {

    @Test
    void sessionObjectsBelongToTheLoggedInUser() throws Exception {
        assertEquals("admin/blue/true", JalTestServer.page("common",
                "$c = java_class('wc.jetty.jal.jalCommon');\n"
                + "$c->setSessionObject($sid, 'skin', 'blue');\n"
                + "$d = new Java('wc.jetty.jal.jalCommon');\n"
                + "echo $c->getSessionAuthName($sid) . '/' . $d->getSkinName($sid) . '/' . json_encode($c->isUserAdmin($sid));"));
    }

    @Test
    void theBandwidthTimeframeIsKeptForTheUser() throws Exception {
        String page = JalTestServer.page("bandwidth",
                "$b = new Java('wc.jetty.jal.jalBandwidthMonitor', $sid);\n"
                + "$b->setTimeFrame(15);\n"
                + "echo json_encode($b->getBandwidthMonitoringParams());");
        assertTrue(page.contains("\"timeframe\":15"), page);
        assertTrue(Files.exists(JalTestServer.root.resolve("wc/jetty/sessions/admin.ser")));
        // the next login of the user gets it back
        String next = JalTestServer.page(JalTestServer.newBrowser(), "bandwidthnext",
                "$b = new Java('wc.jetty.jal.jalBandwidthMonitor', $sid);\n"
                + "echo json_encode($b->getBandwidthMonitoringParams());");
        assertTrue(next.contains("\"timeframe\":15"), next);
    }
}
