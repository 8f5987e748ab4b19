package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import unnamed.TimeframeFilterManager;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilterReport;

/** The reports calls: report types, a report request's values, timeframes and report settings. */
class JalReportsTest {

    @Test
    void reportTypesAreListed() throws Exception {
        String page = JalTestServer.page("reporter",
                "echo json_encode(java_class('wc.jetty.jal.jalReporter')->getReportNames());");
        // Top Users has index 17, the typeOfReportIndex the other report tests send.
        assertTrue(page.contains("\"Top Users\":17"), page);
    }

    @Test
    void theRequestedReportTypeStaysInTheSession() throws Exception {
        // A second jalReports on the same session reads the type set through the first.
        assertEquals("Top Users", JalTestServer.page("reports",
                "$r = new Java('wc.jetty.jal.jalReports', $sid);\n"
                + "$r->cfgSet($sid, array('typeOfReportIndex' => '17'), new Java('java.util.ArrayList'));\n"
                + "$again = new Java('wc.jetty.jal.jalReports', $sid);\n"
                + "echo $again->getReportName();"));
    }

    @Test
    void timeframesComeFromTheirFile() throws Exception {
        String page = JalTestServer.page("timeframes",
                "echo java_class('wc.jetty.jal.jalTimeframeFilter')->getReportTimeframeConfigurations();");
        assertTrue(page.contains("\"name\":\"Default\""), page);
    }

    @Test
    void aReportTimeframeIsSavedForItsOwner() throws Exception {
        String page = JalTestServer.page("timeframeset",
                "$h = new Java('java.util.HashMap');\n"
                + "foreach (array('sessionId' => $sid, 'name' => 'Office hours', 'RENAME' => 'true', 'EDIT' => 'true') as $k => $v) { $h->put($k, $v); }\n"
                + "$week = array(); for ($i = 0; $i < 7; $i++) { $week[] = array(0, 16777215); }\n"
                + "$t = java_class('wc.jetty.jal.jalTimeframeFilter');\n"
                + "echo $t->setReportTimeframeConfiguration($h, $week) . $t->getReportTimeframeConfigurations();");
        assertTrue(page.contains("\"uid\"") && page.contains("\"name\":\"Office hours\""), page);
        // The timeframe must reach timeframeFilters.xml, not only the answer.
        assertTrue(Files.readString(JalTestServer.root.resolve("wc/cf/db/timeframeFilters.xml")).contains("Office hours"));
    }

    @Test
    void aReportOfOneHourOfItsTimeframeCoversThatHourAlone() {
        TimeframeFilter allDay = new TimeframeFilterReport();
        for (int day = 0; day < 7; day++) {
            // Every day is given the same value in both fields.
            allDay.setData(day, 33554430L, 33554430L);
        }
        // The filter cut from allDay keeps hour 9 alone. Minutes 15 and 45 are set on day 2, and
        // hours 8 and 10 are not.
        TimeframeFilter nine = TimeframeFilterManager.createSingleHourFilter(1, 9, allDay);
        assertTrue(nine.isSet(2, 9, 15) && nine.isSet(2, 9, 45));
        assertTrue(!nine.isSet(2, 8, 15) && !nine.isSet(2, 10, 15));
    }

    @Test
    void dashboardSettingsAreSaved() throws Exception {
        String page = JalTestServer.page("reportsettings",
                "$r = new Java('wc.jetty.jal.jalReportSettings');\n"
                + "$r->setDashboardSettings(array('importing_dashboard' => 'true', 'use_bulk' => 'false', 'use_linking' => 'false'));\n"
                + "echo $r->getDashboardSettings();");
        assertTrue(page.contains("\"importing_dashboard\":\"true\""), page);
        // cfs.cfg holds the setting under the upper-case key.
        assertTrue(Files.readString(JalTestServer.root.resolve("wc/cf/db/cfs.cfg")).contains("IMPORTING_DASHBOARD=true"));
    }

    @Test
    void policyGroupsAreTheGroupTree() throws Exception {
        String page = JalTestServer.page("reportspolicy",
                "$r = new Java('wc.jetty.jal.jalReportsPolicy', $sid);\n"
                + "echo $r->getGroupsAndIDs();");
        // The root group Enterprise is listed with its uid, 0.
        assertTrue(page.contains("Enterprise (0)"), page);
    }

    @Test
    void theChosenReportFilenameFormatIsKept() throws Exception {
        String page = JalTestServer.page("filenameformat",
                "$r = new Java('wc.jetty.jal.jalReportSettings');\n$r->setFilenameFormat('2');\necho $r->getFilenameFormat();");
        // Format '2' is accepted without error, and the answer still lists the default format's
        // label.
        assertTrue(page.contains("\"default\":\"ReportType_GroupOrId_Date (eg. Site_Analysis_Enterprise_YYYYMMDD)\"")
                && !page.contains("ERROR"), page);
    }

    @Test
    void aReportLanguageSetIsReadBackAndSaved() throws Exception {
        // English before the change and French after it, read back through the same object.
        assertEquals("English|French", JalTestServer.page("language",
                "$r = new Java('wc.jetty.jal.jalReportSettings');\n$h = new Java('java.util.HashMap');\n"
                + "$before = $r->cfgGet('language');\n$h->put('language', 'French');\n$r->cfgSet($h);\n"
                + "echo $before . '|' . $r->cfgGet('language');"));
        // in cfs.cfg, which the next start reads
        assertTrue(Files.readString(JalTestServer.root.resolve("wc/cf/db/cfs.cfg")).contains("\nREPORT_LANGUAGE=French\n"));
    }

    @Test
    void theVisitFilterIsSwitchedByItsLabels() throws Exception {
        String page = JalTestServer.page("visitfilter",
                "$r = new Java('wc.jetty.jal.jalReportSettings');\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('enable', 'Enable');\n$h->put('visit_filter_value', '5');\n$r->setVisitFilterSettings($h);\n"
                + "echo $r->getVisitFilterSettings() . '|';\n$h->put('enable', 'Disable');\n$r->setVisitFilterSettings($h);\n"
                + "echo $r->getVisitFilterSettings();");
        String[] onOff = page.split("\\|");
        // The labels 'Enable' and 'Disable' become "true" and "false". The value 5 comes back as a
        // string.
        assertTrue(new JSONObject(onOff[0]).similar(new JSONObject("{\"visit_filter_enabled\":\"true\",\"visit_filter_value\":\"5\"}"))
                && new JSONObject(onOff[1]).getString("visit_filter_enabled").equals("false"), page);
    }

    @Test
    void theDefaultMaximumIdsPolicy() throws Exception {
        // The Default policy allows at most 25 IDs.
        assertEquals("25", JalTestServer.page("maxids",
                "$r = new Java('wc.jetty.jal.jalReportsPolicy', $sid);\necho $r->getMaximumIDs('Default');"));
    }

    @Test
    void theSectionsAReportMayHave() throws Exception {
        String page = JalTestServer.page("sections", "echo java_class('wc.jetty.jal.jalReporter')->getAvailableSections();");
        // Each decoded section is a map, so it is matched against Map.of with both keys.
        assertTrue(new JSONArray(page).toList().contains(Map.of("name", "topUsers", "description", "Top users")), page);
    }

    @Test
    void aReportOfAPresetTimeframeIsQueued() throws Exception {
        String id = JalTestServer.page("reportqueue", "$r = new Java('wc.jetty.jal.jalReports', $sid);\n"
                + "$r->cfgSet($sid, array('typeOfReportIndex' => '17', 'timeframe' => 'Yesterday'), new Java('java.util.ArrayList'));\n"
                + "echo $r->startJob();");
        // startJob answers the queued job's id as digits only.
        assertTrue(id.matches("\\d+"), id);
    }

    @Test
    void theBuiltInReportTimeframeKeepsItsName() throws Exception {
        // the system's Default filter may be edited, not renamed
        String page = JalTestServer.page("timeframerename", "$t = java_class('wc.jetty.jal.jalTimeframeFilter');\n$h = new Java('java.util.HashMap');\n"
                + "foreach (json_decode($t->getReportTimeframeConfigurations(), true) as $f) { if ($f['name'] == 'Default') { $h->put('uid', '' . $f['uid']); } }\n"
                + "foreach (array('sessionId' => $sid, 'name' => 'Weekdays', 'renameable' => 'true') as $k => $v) { $h->put($k, $v); }\n"
                + "$week = array(); for ($i = 0; $i < 7; $i++) { $week[] = array(33554430, 33554430); }\n"
                + "echo $t->setReportTimeframeConfiguration($h, $week) . $t->getReportTimeframeConfigurations();");
        // The name stays Default, Weekdays appears nowhere, and the answer holds no error.
        assertTrue(page.contains("\"name\":\"Default\"") && !page.contains("Weekdays") && !page.contains("error"), page);
    }
}
