package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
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

    @Test
    void aFolderIsListedWithItsFoldersAndItsRoots() throws Exception {
        String list = "$c = java_class('wc.jetty.jal.jalCommon');\necho $c->getDirectoryListing(java_class('wc.utils.utilBase64')->base64EncodeUrl('%s'), '');";
        JSONObject cf = new JSONObject(JalTestServer.page("dircf", String.format(list, JalTestServer.root.resolve("wc/cf"))));
        assertTrue(cf.getJSONArray("files").toList().contains(Map.of("value", "db", "display", "db", "isDirectory", true, "selected", false)), cf.toString());
        // a root of the listing (the folder above) is listed as the interface sends it back
        JSONArray roots = cf.getJSONArray("roots");
        String wc = roots.getJSONObject(roots.length() - 2).getString("value");
        JSONObject listed = new JSONObject(JalTestServer.page("dirwc", String.format(list, wc.replace("\u0002", "' . chr(2) . '"))));
        assertTrue(listed.getJSONArray("files").toList().contains(Map.of("value", "cf", "display", "cf", "isDirectory", true, "selected", false)), listed.toString());
    }
}
