package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.reports.schedule.create.browserSubmit;
import wc.cf.server.cfsCfgMaster;
import wc.utils.xml.xmlLogfiles;

/**
 * The report, logfile and data manager screens of the reporter server begun behind the
 * licence check (the in-memory licence usable, no key), as an administrator: the screens the
 * licence opens and the jobs they start.
 */
@Tag("licensed")
class WebLogsBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = JobsTestServer.behindTheCheck("cf");
    }

    /** Sets the local logging folder through the logfile setup screen. */
    static void configure(String folder) throws Exception {
        server.post("/logfiles/setup/index.html", "Logging", "1", "Directory", folder, "Submit", "Submit", "Done", "true");
    }

    /** Asks for a hidden frame until it shows the text (the logfile job reads the logs in the background). */
    static String await(String path, String text) throws Exception {
        String page = "";
        for (int i = 0; i < 100 && !page.contains(text); i++) {
            Thread.sleep(300);
            page = server.get(path);
        }
        return page;
    }

    /** Each report type's form is listed and shows its options; the form's submit target takes the request. */
    @Test
    void manualReportFormsAndTheirSubmitTarget() throws Exception {
        String index = server.get("/reports/manual/index.html");
        for (String[] type : WebLogsReportsTest.TYPES) {
            assertTrue(index.contains("/reports/manual/request?" + type[0]), type[0]);
            String form = server.get("/reports/manual/display?" + type[0]);
            assertTrue(form.contains("Reports - Manual - " + type[1]), type[0]);
            assertTrue(form.contains("dropdown(\"reportdelivery\"") && form.contains("dropdown(\"Frequency\""), type[0]);
        }
        // the forms' hidden frame gives the groups and IDs a report is for: the whole enterprise
        assertTrue(server.get("/reports/hidden/index.html").contains("NAME=\"selectedGroups\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Enterprise</TEXTAREA>"));
        // the form's submit target takes the request (its status test checks the configured key again)
        String request = server.post("/reports/manual/display", "L1", "Reports", "L2", "Manual", "L3", "Top Users",
                "reportdelivery", "Wait For Report", "Frequency", "Yesterday", "selectedGroups", "Enterprise", "Submit", "Submit", "Done", "true");
        assertEquals(200, server.status);
        assertTrue(request.contains("wc.browser.reports.manual.browserSubmit::"), request);
    }

    /**
     * The schedule create form's submit (/reports/schedule/create/display, browserSubmit) with these
     * posted fields. The browser's post meets its status test, which checks the configured key and
     * refuses every request without one; past it, in this JVM, the same fields go through what the
     * submit runs after that test as the admin's session: the validator's group selection, the
     * request's parse, the schedule's writing and the result page.
     */
    static String createSchedule(String... fields) throws Exception {
        String refused = server.post("/reports/schedule/create/display", fields);
        assertTrue(refused.contains("wc.browser.reports.schedule.create.browserSubmit::buildError"), refused);
        WebApplication request = pastTheStatusTest(fields);
        browserSubmit submit = new browserSubmit(request);
        Method schedule = browserSubmit.class.getDeclaredMethod("scheduleReport", browserReportDetailsData.class);
        schedule.setAccessible(true);
        schedule.invoke(submit, BrowserRequestValidator.parseRequest(request));
        return submit.buildResult();
    }

    /** The request of a form's posted fields as the admin's session, with its groups and IDs selected, as a page holds it past its status test. */
    static WebApplication pastTheStatusTest(String... fields) throws Exception {
        WebApplication request = new WebApplication();
        for (Iterator<?> sessions = BrowserSessionManager.getInstance().sessionIterator(); sessions.hasNext();) {
            BrowserSession session = (BrowserSession) ((Map.Entry<?, ?>) sessions.next()).getValue();
            if (session.hasCurrentUser() && session.getCurrentUser().usernameGet().equals("admin")) {
                request.threadData.setSession(session);
            }
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        request.cgiParser = new BrowserCgiData();
        request.cgiParser.parseCgiParameters(form.toString());
        request.cgiParser.setSelectedGroupsAndIdsArray(request);
        assertTrue(request.cgiParser.invalidGroups.isEmpty());
        return request;
    }

    /** The create forms; a schedule made from its form is listed, and deleted. */
    @Test
    void aScheduleIsMadeFromItsFormListedAndDeleted() throws Exception {
        assertTrue(server.get("/reports/schedule/index.html").contains("/reports/schedule/create/index.html"));
        String index = server.get("/reports/schedule/create/index.html");
        for (String[] type : WebLogsReportsTest.TYPES) {
            assertTrue(index.contains("/reports/schedule/create/request?" + type[0]), type[0]);
        }
        String form = server.get("/reports/schedule/create/topusers/index.html");
        assertTrue(form.contains("Reports - Schedule - Create - Top Users") && form.contains("NAME=\"L4\" VALUE=\"Top Users\""), form);

        // the Top Users form's fields, as a browser posts them: weekly on Mondays at 3 P.M. (not due now), mailed to another address
        String other = "Enter Other Email to Receive Report(s)";
        assertTrue(form.contains("_d_.addOption(\"" + other + "\""), form);
        String result = createSchedule("L1", "Reports", "L2", "Schedule", "L3", "Create", "L4", "Top Users", "SchedFile", "-1",
                "alias", "nightly", "reportdelivery", other, "otherdelivery", "boss@example.test",
                "reportType", "Read-Only", "idType", "0", "Abuse Thresholding:", "Disable", "Frequency", "Last Week",
                "Hour:", "3", "AMPM", "P.M.", "Day of Week:", "Monday", "Monthly", "01", "selectedGroups", "Enterprise",
                "Submit", "Submit", "Done", "true");
        assertTrue(result.contains("Your scheduled report has been created successfully."), result);
        // listed by its name, for the modify form of its type, which shows what the form saved
        String modify = server.get("/reports/schedule/modify/index.html");
        assertTrue(modify.contains("<A HREF=\"/reports/schedule/modify/request?topusers=0\" CLASS=\"bodylink1\">nightly</A>"), modify);
        String saved = server.get("/reports/schedule/modify/display?topusers=0");
        assertTrue(saved.contains("NAME=\"L4\" VALUE=\"Top Users\"") && saved.contains("VALUE=\"boss@example.test\"")
                && saved.contains("setDefaultOption(\"" + other + "\")") && saved.contains("_d_.setDefaultOption(\"Monday\")")
                && saved.contains("_d_.setDefaultOption(\"P.M.\")"), saved);
        // an operator's Run Now of the admin's schedule runs nothing: it gets its own, empty, list
        server.post("/administration/accessaccounts/create/index.html", "L1", "administration", "Account Name:", "operator1",
                "adauthentication", "NO AD", "Password", "secret1", "accountType", "1", "selectedGroups", "Enterprise", "Submit", "Submit", "Done", "true");
        try {
            assertTrue(server.login("operator1", "secret1").contains("buildSuccess"));
            String runNow = server.get("/reports/schedule/runnow/index.html?0");
            assertTrue(runNow.contains("There are no scheduled reports to run."), runNow);
        } finally {
            server.login("admin", "password");
        }
        String listed = server.get("/reports/schedule/delete/index.html");
        assertTrue(listed.contains("NAME=\"SchedFiles\" VALUE=\"0\"") && listed.contains("nightly"), listed);
        server.post("/reports/schedule/delete/index.html", "SchedFiles", "x", "Submit", "Submit", "Done", "true");
        assertTrue(server.get("/reports/schedule/delete/index.html").contains("NAME=\"SchedFiles\" VALUE=\"0\""));
        String deleted = server.post("/reports/schedule/delete/index.html", "SchedFiles", "0", "Submit", "Submit", "Done", "true");
        assertTrue(deleted.contains("There are no scheduled reports to Delete."), deleted);
        assertTrue(Files.list(server.root.resolve(server.db("sched"))).findAny().isEmpty());
    }

    /** The Unacceptable Visits create form lists the categories, those classed unacceptable selected. */
    @Test
    void theUnacceptableVisitsCreateFormSelectsTheUnacceptableCategories() throws Exception {
        java.util.regex.Matcher option = java.util.regex.Pattern.compile("addOption\\(\"(\\d+)\",\"WebLogsUnacceptable\"").matcher(server.post(
                "/advancedsettings/categorysetup/namecustom/index.html", "L1", "advancedsettings",
                "Categories", "-1", "newname", "WebLogsUnacceptable", "Submit", "Submit", "Done", "true"));
        assertTrue(option.find());
        server.post("/advancedsettings/categorysetup/classification/index.html", "L1", "advancedsettings",
                option.group(1), "2", "Submit", "Submit", "Done", "true");
        String form = server.get("/reports/schedule/create/unacceptablevisits/index.html");
        assertTrue(form.contains("<OPTION VALUE=\"WebLogsUnacceptable\" SELECTED>"), form);
    }

    /** The advanced logfile viewer is the administrator's, as the other viewer screens: the report viewer does not find it. */
    @Test
    void theAdvancedViewerIsNotFoundForTheReportViewer() throws Exception {
        assertTrue(server.get("/logfiles/viewer/adv.html").contains("Administration - Logfile Viewer"));
        try {
            assertTrue(server.login("report_viewer", "password").contains("buildSuccess"));
            server.get("/logfiles/viewer/adv.html");
            assertEquals(404, server.status);
        } finally {
            server.login("admin", "password");
        }
    }

    @Test
    void viewerListsTheLogsOfTheConfiguredFolderAndRevalidateQueuesTheLogfileJob() throws Exception {
        Path folder = Files.createDirectories(server.root.resolve("viewerlogs"));
        Files.writeString(folder.resolve("proxy20261212.log"), WebLogsLogfilesTest.LOG);
        configure(folder.toString());
        assertTrue(server.get("/logfiles/setup/display/index.html").contains("Logfiles - Setup"));
        // the display frame queues the logfile job that finds and reads the folder's logs
        assertTrue(server.get("/logfiles/viewer/display/index.html").contains("LOGBODY"));
        String hidden = await("/logfiles/viewer/hidden/index.html?view=all&time=all&logfileConfiguration=all", ">valid</DIV>");
        assertTrue(hidden.contains("proxy20261212.log") && hidden.contains(folder.toString()), hidden);
        assertTrue(hidden.contains("Dec 12, 2026") && hidden.contains(">valid</DIV>"), hidden);
        // the table goes into the display frame as one JavaScript string: no line break in it
        String table = hidden.substring(hidden.indexOf("innerHTML = \""));
        assertTrue(table.indexOf('\n') > table.indexOf("\";"), table);

        assertTrue(server.get("/logfiles/revalidate/display/index.html").contains("/logfiles/revalidate/hidden/index.html"));
        assertTrue(server.get("/logfiles/revalidate/hidden/index.html").contains("LOGBODY"));
        String queued = server.post("/logfiles/revalidate/index.html", "logfileConfiguration", "all", "Submit", "Submit", "Done", "true");
        assertTrue(queued.contains("Job Queue - Addition"), queued);
    }

    @Test
    void theDataManagerListsItsScreensAndTheManualImportTheConfiguredLogs() throws Exception {
        String index = server.get("/logfiles/datamanager/index.html");
        for (String link : new String[] {"/logfiles/datamanager/setup/index.html", "/logfiles/datamanager/settings/index.html",
                "/logfiles/datamanager/importdata/index.html", "/logfiles/datamanager/exportdata/manual/index.html"}) {
            assertTrue(index.contains(link), link);
        }
        // the display frame queues the logfile job: a valid log of the configured folder is listed
        // with its raw data times and its import checkbox
        Path folder = Files.createDirectories(server.root.resolve("importlogs"));
        Files.writeString(folder.resolve("proxy20261210.log"), WebLogsLogfilesTest.LOG);
        configure(folder.toString());
        assertTrue(server.get("/logfiles/datamanager/importdata/manual/display/index.html").contains("Import - Manual"));
        String hidden = await("/logfiles/datamanager/importdata/manual/hidden/index.html?view=all&time=all", "proxy20261210.log");
        assertTrue(hidden.contains("LOGBODY") && hidden.contains(folder.toString()), hidden);
        assertTrue(hidden.contains("<TD>proxy20261210.log</TD><TD>Dec 12, 2026") && hidden.contains("TYPE=checkbox"), hidden);
    }

    /**
     * A raw-log Top Users report asked on the manual form over a Squid log and a Blue
     * Coat (NoStem) log, set up as the logfile wizard adds them, lists both logs' users (the form's
     * job carries the account's time-frame filter, which the registry format's parse applies).
     */
    @Test
    void aRawLogReportFromTheManualFormListsTheUsersOfASquidAndABlueCoatLog() throws Exception {
        String[][] logs = {{"Squid", "access.log", "1165946400.000     90 10.0.0.7 TCP_MISS/200 1024 GET http://news.example.org/ carol DIRECT/- text/html\n"},
            {ProxyType.blueCoatType(), "bluecoat.log", "#Software: SGOS 4.2.3.1\n#Version: 1.0\n#Fields: date time time-taken c-ip"
                + " cs-username sc-status s-action sc-bytes cs-method cs-uri-scheme cs-host cs-uri-path cs-uri-query\n"
                + "2006-12-12 16:00:00 120 10.0.0.5 alice 200 TCP_MISS 2048 GET http www.example.com /index.html -\n"
                + "2006-12-12 17:00:00 80 10.0.0.6 bob 200 TCP_MISS 512 GET http www.example.com /b.html ?q=1\n"}};
        for (String[] log : logs) {
            Path dir = Files.createDirectories(server.root.resolve("raw" + log[1]));
            Files.writeString(dir.resolve(log[1]), log[2]);
            cfsCfgMaster.xmgr.addTemp("rawlog", log[0], dir.toString(), "", "", "", "", 0);
            xmlLogfiles logfiles = cfsCfgMaster.xmgr.getTemp("rawlog");
            cfsCfgMaster.xmgr.add(logfiles);
            logfiles.updateLogfilesInformation(null);
        }
        assertTrue(new LogfileSearchJob(ProxyServer.config, null, false).performJob());
        Path folder = Files.createDirectories(server.root.resolve("rawreports"));
        server.post("/reports/manual/display", "L1", "Reports", "L2", "Manual", "L3", "Top Users", "L4", "Read-Only", "dtstamp", "1165000000052",
                "reportType", "Read-Only", "idType", "0", "Abuse Thresholding:", "Disable", "Frequency", "customtimeframe",
                "StartDate", "Dec 12, 2006", "StartHour", "12", "StartAmPm", "A.M.", "StopDate", "Dec 12, 2006", "StopHour", "11", "StopAmPm", "P.M.",
                "selectedGroups", ListMatcher.getEnterpriseName(), "reportdelivery", "Select Other Directory to Save Report(s)",
                "Directory", folder.toString(), "Submit", "Submit", "Done", "true");
        assertTrue(JobsTestServer.soon(() -> Files.list(folder).count() > 0, 30000));
        wc.cf.server.cfsJobRequestData job = ProxyServer.scheduler.getJobData();
        assertTrue(JobsTestServer.soon(job::isCompleted, 30000));
        String page = WebLogsReportsBehindTheCheckTest.report(job);
        assertTrue(page.contains("Name\">alice</TD><TD CLASS=\"Count\">1<") && page.contains("Name\">bob</TD><TD CLASS=\"Count\">1<")
                && page.contains("Name\">carol</TD><TD CLASS=\"Count\">1<"), page);
    }

    /** Setup's switch opens and closes Import Data; the Settings radio is the import's error report, not the switch. */
    @Test
    void setupSwitchesImportDataAndSettingsNotifiesOfErrors() throws Exception {
        String setup = "/logfiles/datamanager/setup/index.html", settings = "/logfiles/datamanager/settings/index.html";
        String importData = "/logfiles/datamanager/importdata/index.html", manual = "/logfiles/datamanager/importdata/manual/index.html";
        server.post(setup, "importDataStatus", "Enable", "Submit", "Submit", "Done", "true");
        assertTrue(server.get(importData).contains(manual));
        String folder = Files.createDirectories(server.root.resolve("lowlevel")).toString();
        for (String notify : new String[] {"Enable", "Disable"}) {
            server.post(settings, "Directory", folder, "importDataStatus", notify, "Submit", "Submit", "Done", "true");
            assertTrue(JobsTestServer.soon(() -> !wc.utils.jobqueue.jobQueue.getInstance().isRunning(), 30000)); // the form is disabled while the queued move of the import data runs
            assertTrue(server.get(settings).contains("VALUE=\"" + notify + "\" CLASS=\"form1\" CHECKED"), notify);
            assertTrue(server.get(importData).contains(manual), notify);
        }
        server.post(setup, "importDataStatus", "Disable", "Submit", "Submit", "Done", "true");
        assertFalse(server.get(importData).contains(manual));
        String cfg = server.read(server.db("cfs.cfg"));
        assertTrue(cfg.contains("IMPORTING_DATA=false") && cfg.contains("IMPORT_DATA_ERROR_REPORT=false"), cfg);
    }

    /** Setup's choices and its answer, and Import Data while the data manager is off, show their help pages' texts. */
    @Test
    void setupItsAnswerAndImportDataWhileOffShowTheirTexts() throws Exception {
        String setup = "/logfiles/datamanager/setup/index.html", missing = "unable to be found";
        String choices = server.get(setup);
        assertFalse(choices.contains(missing), choices);
        String enabled = server.post(setup, "importDataStatus", "Enable", "Submit", "Submit", "Done", "true");
        assertTrue(enabled.contains("The Data Manager is enabled.") && !enabled.contains(missing), enabled);
        String disabled = server.post(setup, "importDataStatus", "Disable", "Submit", "Submit", "Done", "true");
        assertTrue(disabled.contains("The Data Manager is disabled.") && !disabled.contains(missing), disabled);
        String off = server.get("/logfiles/datamanager/importdata/index.html");
        assertTrue(off.contains("The Data Manager is disabled") && !off.contains(missing), off);
    }

    @Test
    void theImportDataDeleteScheduleIsSavedAsTheImportDataDeleteSettings() throws Exception {
        String path = "/logfiles/datamanager/importdata/delete/schedule/index.html";
        assertTrue(server.get(path).contains("Schedule Data Removal"));
        // 3 PM, data older than a month
        server.post(path, "importDataAuto", "Enable", "Hour:", "3", "AMPM", "PM", "dtstamp", "1-M", "Submit", "Submit");
        String cfg = server.read(server.db("cfs.cfg"));
        assertTrue(cfg.contains("IMPORT_DATA_DELETE_TIME=15") && cfg.contains("IMPORT_DATA_DELETE_CONSTRAINT=1-M"), cfg);
        assertFalse(cfg.contains("ACTIVATION_KEY=1-M"), cfg);
    }
}
