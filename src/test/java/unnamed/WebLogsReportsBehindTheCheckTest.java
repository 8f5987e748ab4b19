package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.logfiles.dataManager.exportData.browserManualDisplay;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.list.listhackInterface;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * The report jobs on imported data, from the README's start behind the licence check:
 * two days of the reporter's own proxy log (ten records of three users, one denied) set up on the
 * logfile screen and imported (with the dashboard import on) as the import job's licensed branch
 * does; then the manual report requested with its form's fields (and delivered as each of its
 * delivery labels says), the dashboard's charts and the import viewer.
 */
@Tag("licensed")
class WebLogsReportsBehindTheCheckTest {

    static final String HEADER = "format=%Ses->client.ip% - %Req->vars.pauth-user% [%SYSDATE%] \"%Req->reqpb.clf-request%\""
            + " %Req->srvhdrs.clf-status% %Req->vars.p2c-cl%\n";
    static final String DAY1 = HEADER
            + "10.0.0.1 - alice [04/Mar/2025:10:00:00 +0000] \"GET http://www.example.com/ HTTP/1.0\" 200 1024\n"
            + "10.0.0.1 - alice [04/Mar/2025:10:05:00 +0000] \"GET http://www.example.com/a.html HTTP/1.0\" 200 2048\n"
            + "10.0.0.2 - bob [04/Mar/2025:11:00:00 +0000] \"GET http://news.example.org/ HTTP/1.0\" 200 4096\n"
            + "10.0.0.3 - carol [04/Mar/2025:12:00:00 +0000] \"GET http://shop.example.net/ HTTP/1.0\" 200 512\n"
            + "10.0.0.1 - alice [04/Mar/2025:13:00:00 +0000] \"GET http://news.example.org/b.html HTTP/1.0\" 200 1024\n";
    static final String DAY2 = HEADER
            + "10.0.0.2 - bob [05/Mar/2025:09:00:00 +0000] \"GET http://www.example.com/ HTTP/1.0\" 200 1024\n"
            + "10.0.0.2 - bob [05/Mar/2025:09:30:00 +0000] \"GET http://news.example.org/c.html HTTP/1.0\" 200 2048\n"
            + "10.0.0.3 - carol [05/Mar/2025:10:00:00 +0000] \"GET http://shop.example.net/d.html HTTP/1.0\" 200 8192\n"
            + "10.0.0.3 - carol [05/Mar/2025:10:30:00 +0000] \"GET http://casino.example.net/ HTTP/1.0\" 403 256\n"
            + "10.0.0.1 - alice [05/Mar/2025:11:00:00 +0000] \"GET http://www.example.com/e.html HTTP/1.0\" 200 1024\n";

    static JobsTestServer server;
    static GreenMail smtp;
    static LogfileData scheduled;
    static boolean scheduledImported;

    @BeforeAll
    static void start() throws Exception {
        // the shared database keeps the rows of earlier runs: the test's days (and the last week's) start empty
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "")) {
            db.createStatement().execute("DELETE FROM summarytotals WHERE datetime BETWEEN '2025-03-03' AND '2025-03-07' OR datetime >= CURRENT_DATE - 8");
            // and, as on a new database, no category names (the start writes them)
            db.createStatement().execute("DELETE FROM categories");
        } catch (java.sql.SQLException noTableYet) {
            // created by the import
        }
        smtp = new GreenMail(new ServerSetup(JobsTestServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        server = JobsTestServer.of("cf", "IMPORTING_DATA=true", "IMPORTING_DASHBOARD=true",
                "IMPORTING_DASHBOARD_USE_LINKING=true", "EMAIL_SERVER_PORT=" + smtp.getSmtp().getPort(),
                "IMPORT_DATA_TIME=" + DateUtil.nowHourOfDay());
        // a logfile configuration the start reads (logfilesManager.xml): a Squid log of yesterday
        // noon, which the data manager's thread imports at the start's hour
        long noon = (System.currentTimeMillis() / 86400000L - 1) * 86400000L + 12 * 3600000L;
        String squid = ".000    120 10.0.0.9 TCP_MISS/200 2048 GET http://www.example.com/ dave DIRECT/93.184.216.34 text/html\n";
        server.write("scheduled/access.log", noon / 1000 + squid + (noon / 1000 + 600) + squid);
        server.write(server.db("logfilesManager.xml"), "<TOP>\n<new class=\"wc.utils.xml.xmlLogfiles\">\n<set typeOfProxy=\"Squid\" />\n<set path=\""
                + server.root.resolve("scheduled") + "\" />\n<set prefix=\"\" />\n<set alias=\"Squid\" />\n<set uid=\"scheduled\" />\n<set windowsDomainName=\"\" />\n<set logfileDateFormatIndex=\"0\" />\n</new>\n</TOP>\n");
        server.startBehindTheCheck();
        // the import job it queued, past its status test (which refuses it without a key)
        assertTrue(JobsTestServer.soon(() -> ProxyServer.jobRequestData != null && ProxyServer.jobRequestData.isCompleted(), 30000));
        licensedBranch(ProxyServer.jobRequestData, ReportRequestThread.typeImport());
        scheduled = ProxyServer.jobRequestData.requestInfoGet().getSchedule();
        scheduledImported = ProxyServer.config.configHolder.rawLogsToXml2();
        server.write("logs/proxy20250304.log", DAY1);
        server.write("logs/proxy20250305.log", DAY2);
        server.post("/logfiles/setup/index.html", "Logging", "1", "Directory", server.root.resolve("logs").toString(),
                "Submit", "Submit", "Done", "true");
        server.get("/logfiles/viewer/display/index.html");
        assertTrue(JobsTestServer.soon(() -> cfsCfgMaster.xmgr.getLogsToImport(0, 0).stream().filter(l -> l.isOld()).count() == 2, 30000));
        for (LogfileData log : cfsCfgMaster.xmgr.getLogsToImport(0, 0)) {
            // the import job LogImportJob.enqueueImportJob2 queues for the log
            cfsJobRequestData job = new cfsJobRequestData(JobLabels.importDataLabel(), 0, ReportRequestThread.typeImport());
            job.importDataSet();
            job.identitySet("admin");
            job.thresholdingForThisReportSet(CategoryConstants.getDisableLabel());
            job.logfileConfigurationSet(log.getConfiguration());
            job.idTypeSet(2);
            job.utilLogfileDataSet(log);
            job.visitsForThisReportSet(1);
            job.startDateTimeSet(log.getImportingStartTime());
            job.stopDateTimeSet(log.getImportingStopTime());
            licensedBranch(job, ReportRequestThread.typeImport());
            assertTrue(ProxyServer.config.configHolder.rawLogsToXml2());
        }
    }

    /** The data manager's import at its hour, from the start, of a configuration the start read. */
    @Test
    void theDataManagersImportAtTheStartImportsTheLogOfAConfigurationTheStartRead() {
        assertTrue(scheduledImported && scheduled.hasImportData() && Files.exists(Path.of(scheduled.getXmlConfigPath())));
    }

    @AfterAll
    static void stopMail() {
        smtp.stop();
    }

    /**
     * The steps of ReportRequestThread's request of this type past the licence check (its own
     * methods): the report's context and the query (or importer) of the job's type.
     */
    static ReportRequestThread licensedBranch(cfsJobRequestData job, int requestType) throws Exception {
        ReportRequestThread thread = new ReportRequestThread(job, requestType, ProxyServer.config);
        ProxyServer.scheduler.setJobData(job);
        Method prepare = ReportRequestThread.class.getDeclaredMethod("prepareReportContext");
        Method select = ReportRequestThread.class.getDeclaredMethod("selectReportProcessor", int.class);
        prepare.setAccessible(true);
        select.setAccessible(true);
        prepare.invoke(thread);
        select.invoke(thread, job.typeOfReportIndexGet());
        return thread;
    }

    /**
     * A manual report of the type (its title) for one day, delivered as the delivery fields say:
     * the fields its form and the delivery's step (the save folder's, the e-mail address's) post
     * (the form's own first post meets the request's status test, which refuses every report
     * without a key), then the job the screen queued, once the request thread has delivered it.
     */
    static cfsJobRequestData requestReport(String title, String day, String stamp, JobsTestServer.Check delivered, String... delivery)
            throws Exception {
        String[] form = {"L1", "Reports", "L2", "Manual", "L3", title, "L4", "Read-Only", "dtstamp", stamp,
            "reportType", "Read-Only", "idType", "0", "Abuse Thresholding:", "Disable", "Frequency", "customtimeframe",
            "StartDate", day, "StartHour", "12", "StartAmPm", "A.M.", "StopDate", day, "StopHour", "11", "StopAmPm", "P.M.",
            "selectedGroups", ListMatcher.getEnterpriseName(), "Submit", "Submit", "Done", "true"};
        server.post("/reports/manual/display", Stream.concat(Stream.of(form), Stream.of(delivery)).toArray(String[]::new));
        assertTrue(JobsTestServer.soon(delivered, 30000), title + " " + delivery[1]);
        cfsJobRequestData job = ProxyServer.scheduler.getJobData();
        // the request thread clears the report's data (resetQueryData) once it has delivered
        assertTrue(JobsTestServer.soon(job::isCompleted, 30000));
        return job;
    }

    /** A report to be saved in the folder the form's save step names. */
    static cfsJobRequestData requestReport(String title, String day, Path folder, String stamp) throws Exception {
        return requestReport(title, day, stamp, () -> Files.list(folder).count() > 0,
                "reportdelivery", "Select Other Directory to Save Report(s)", "Directory", folder.toString());
    }

    /** What ReportRequestThread.processReportRequest does with a report job past the licence check: the report's page. */
    static String report(cfsJobRequestData job) throws Exception {
        licensedBranch(job, ReportRequestThread.typeReport());
        assertTrue(ProxyServer.config.configHolder.isDataAvailable());
        return ProxyServer.config.fileStore.supportMessage(ListMatcher.getEnterpriseIdText(), CategoryConstants.getAllIdsLabel(), "", null);
    }

    @Test
    void aManualReportIsRequestedWithTheFormsValuesAndBuiltFromTheImportedData() throws Exception {
        Path folder = Files.createDirectories(server.root.resolve("myreports"));
        cfsJobRequestData job = requestReport("Top Users", "Mar 4, 2025", folder, "1741000000001");
        assertEquals(utilReportTypes.RT_TOP_USERS_INDEX, job.typeOfReportIndexGet());
        assertEquals("customtimeframe", job.frequencyGet());
        assertEquals(ReportOptions.typeSaveGroups, job.howToReceiveReportGet());
        // saved where the form said (without a key: the licence notice)
        assertTrue(Files.exists(folder.resolve("Top_Users_Enterprise.html")));
        String page = report(job);
        assertTrue(page.contains("Top Users") && page.contains("Mar 04&#44;2025 12:00:00 A.M. - Tue Mar 04&#44;2025 10:59:59 P.M."), page);
        // the imported users of that day, with their visits (alice's three, the others' one each)
        assertTrue(page.contains("Enterprise / All IDs") && page.contains("Total Visits</TD><TD CLASS=\"Data\">5<"), page);
        assertTrue(page.contains("<TD CLASS=\"Name\">alice</TD><TD CLASS=\"Count\">3</TD><TD CLASS=\"Percent\">60%</TD>"), page);
        assertTrue(page.contains("<TD CLASS=\"Name\">bob</TD><TD CLASS=\"Count\">1</TD>") && page.contains(">carol</TD>"), page);
        // their bytes read in kilobytes, as Top Bandwidth Sites and the raw-log reports count them (carol's 512 bytes)
        assertTrue(page.contains("<TD CLASS=\"Name\">carol</TD><TD CLASS=\"Count\">0.5</TD>"), page);
        // the imported hours: the day's visits in the hours they were made
        page = report(requestReport("Network Information", "Mar 4, 2025", Files.createDirectories(server.root.resolve("netreports")), "1741000000003"));
        assertTrue(page.contains("Name\">10:00</TD><TD CLASS=\"Count\">2<") && page.contains("Name\">11:00</TD><TD CLASS=\"Count\">1<")
                && page.contains("Name\">13:00</TD><TD CLASS=\"Count\">1<"), page);

        Path sites = Files.createDirectories(server.root.resolve("sitereports"));
        job = requestReport("Top Web Sites", "Mar 5, 2025", sites, "1741000000002");
        assertEquals(utilReportTypes.RT_TOP_WEB_SITES_INDEX, job.typeOfReportIndexGet());
        page = report(job);
        assertTrue(page.contains("Top Web Sites") && page.contains("Wed Mar 05&#44;2025 12:00:00 A.M."), page);
        assertTrue(page.contains("Total Visits</TD><TD CLASS=\"Data\">5<"), page);
        // the imported sites with their visits (carol's denied one too)
        assertTrue(page.contains("Name\">http://www.example.com</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">2<")
                && page.contains("Name\">http://casino.example.net</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">1<"), page);
        // the day's imported denied visits (carol's 403) on the Denied Visits page
        cfsJobRequestData denied = requestReport("Denied Visits", "Mar 5, 2025", Files.createDirectories(server.root.resolve("deniedreports")), "1741000000007");
        page = report(denied);
        assertTrue(page.contains("Name\">carol</TD><TD CLASS=\"Count\">1<") && !page.contains("Name\">bob</TD>"), page);
        // the report viewer's drill-down of it to Denied Detail (its request with rt=19) lists carol's denied URL
        cfsJobRequestData detail = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
        detail.initialize(denied);
        detail.typeOfReportIndexSet(utilReportTypes.RT_DENIED_DETAIL_INDEX);
        page = report(detail);
        assertTrue(page.contains("<CAPTION>carol</CAPTION>") && page.contains("http://casino.example.net/") && !page.contains("shop.example.net"), page);
        // the URL list an audit report reads: carol's two URLs of that day, the denied one as denied
        page = report(requestReport("User Audit Detail", "Mar 5, 2025", Files.createDirectories(server.root.resolve("auditreports")), "1741000000004"));
        // the audit rows of each ID (the ID is the line's user name, not its client address)
        assertTrue(page.contains("<CAPTION>carol</CAPTION>") && page.contains("10:30:00 AM</TD><TD CLASS=\"adNeutral\">D_Other</TD>"
                + "<TD CLASS=\"Url\"><a href=\"http://casino.example.net/\""), page);
        java.util.Vector urls = ProxyServer.config.configHolder.getLowLevelData2("carol", -1);
        assertEquals(2, urls.size(), urls.toString());
        assertTrue(urls.toString().contains("\u0002400\u0002http://casino.example.net/\u0002"), urls.toString());
        // the audit summary of the enterprise (all IDs, the form's default): every ID's sites
        page = report(requestReport("User Audit Summary", "Mar 5, 2025", Files.createDirectories(server.root.resolve("auditsummary")), "1741000000005"));
        assertTrue(page.contains("Name\">http://shop.example.net</TD>") && page.contains("Name\">http://news.example.org</TD>"), page);
        // and of one ID (as the request builds it for each ID of the group): its sites
        page = ProxyServer.config.fileStore.supportMessage(ListMatcher.getEnterpriseIdText(), "carol", "", null);
        assertTrue(page.contains("Name\">http://casino.example.net</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">1<")
                && page.contains("Name\">http://shop.example.net</TD>"), page);

        // after a restart: a new process has read none of the import data's element names yet
        for (java.lang.reflect.Field tag : XmlTagsDb.class.getDeclaredFields()) {
            if (tag.getType() == String.class && !java.lang.reflect.Modifier.isFinal(tag.getModifiers())) {
                tag.setAccessible(true);
                tag.set(null, null);
            }
        }
        page = report(requestReport("Top Users", "Mar 4, 2025", Files.createDirectories(server.root.resolve("restarted")), "1741000000006"));
        assertTrue(page.contains("<TD CLASS=\"Name\">alice</TD><TD CLASS=\"Count\">3</TD>"), page);
    }

    /**
     * The report viewer's drill-down of the second day's Legal Liability report to the detail of
     * the day's one category (its "ca"), with full URLs: each ID's URLs of that category.
     */
    @Test
    void aLegalLiabilityDetailWithFullUrlsListsTheImportedUrls() throws Exception {
        cfsJobRequestData legal = requestReport("Legal Liability", "Mar 5, 2025", Files.createDirectories(server.root.resolve("legalreports")), "1741000000008");
        cfsJobRequestData detail = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
        detail.initialize(legal);
        detail.typeOfReportIndexSet(utilReportTypes.RT_LEGAL_DETAIL_INDEX);
        detail.selectedCategoriesSet(listhackInterface.getInstance().getCategoryName(0));
        detail.urlDetailsSetFullUrl();
        String page = report(detail);
        assertTrue(page.contains("<CAPTION>carol</CAPTION>") && page.contains(">http://casino.example.net/</a>")
                && page.contains(">http://news.example.org/c.html</a>"), page);
    }

    /**
     * The second day's Top Bandwidth Sites page names each imported site with its
     * kilobytes, its Category Audit Detail page of the day's one category lists the users' URLs of
     * that category and its Category Audit Summary page the category's sites.
     */
    @Test
    void theBandwidthAndCategoryAuditReportsNameTheImportedSites() throws Exception {
        String page = report(requestReport("Top Bandwidth Sites", "Mar 5, 2025", Files.createDirectories(server.root.resolve("bandwidthreports")), "1741000000031"));
        assertTrue(page.contains("Name\">http://shop.example.net</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">8<")
                && page.contains("Name\">http://www.example.com</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">2<"), page);
        // no row of the hourly totals, which carry no site
        assertFalse(page.contains("Name\"></TD>"), page);
        String category = listhackInterface.getInstance().getCategoryName(0);
        Path folder = Files.createDirectories(server.root.resolve("categoryauditreports"));
        cfsJobRequestData job = requestReport("Category Audit Detail", "Mar 5, 2025", "1741000000032", () -> Files.list(folder).count() > 0,
                "Categories:", category, "reportdelivery", "Select Other Directory to Save Report(s)", "Directory", folder.toString());
        licensedBranch(job, ReportRequestThread.typeReport());
        assertTrue(ProxyServer.config.configHolder.isDataAvailable());
        page = ProxyServer.config.fileStore.supportMessage(ListMatcher.getEnterpriseIdText(), CategoryConstants.getAllIdsLabel(), category, null);
        // each user's table with the URLs of the category; the day's hours (bob's two at 09:00)
        assertTrue(page.contains("<CAPTION>carol</CAPTION>") && page.contains(">http://shop.example.net/d.html</a>")
                && page.contains(">http://casino.example.net/</a>") && page.contains(">http://news.example.org/c.html</a>"), page);
        assertTrue(page.contains("Name\">09:00</TD><TD CLASS=\"Count\">2<") && page.contains("Name\">11:00</TD><TD CLASS=\"Count\">1<"), page);
        // its Category Audit Summary page: the category's sites with their visits
        Path summaries = Files.createDirectories(server.root.resolve("categorysummaryreports"));
        job = requestReport("Category Audit Summary", "Mar 5, 2025", "1741000000033", () -> Files.list(summaries).count() > 0,
                "Categories:", category, "reportdelivery", "Select Other Directory to Save Report(s)", "Directory", summaries.toString());
        licensedBranch(job, ReportRequestThread.typeReport());
        assertTrue(ProxyServer.config.configHolder.isDataAvailable());
        page = ProxyServer.config.fileStore.supportMessage(ListMatcher.getEnterpriseIdText(), CategoryConstants.getAllIdsLabel(), category, null);
        assertTrue(page.contains("Name\">http://www.example.com</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">2<")
                && page.contains("Name\">http://shop.example.net</TD><TD CLASS=\"Category\">D_Other</TD><TD CLASS=\"Count\">1<"), page);
    }

    /**
     * Each delivery label of the manual form does what it says: waited for (kept for the
     * browser), e-mailed to the group's recipients (the administrator for a group without an
     * address), e-mailed to the other address, saved to the groups' folders (the report folder
     * for a group without one); the other folder is the test above.
     */
    @Test
    void eachDeliveryLabelOfTheManualFormDeliversAsItSays() throws Exception {
        Path wait = Path.of(utilProductPaths.getReportsWaitDirectory(), "admin", "Top_Users_Enterprise.html");
        cfsJobRequestData job = requestReport("Top Users", "Mar 4, 2025", "1741000000011", () -> Files.exists(wait),
                "reportdelivery", "Wait For Report");
        assertEquals(ReportOptions.typeNone, job.howToReceiveReportGet());
        assertEquals("Wait For Report", job.reportDeliveryGet());
        requestReport("Top Users", "Mar 4, 2025", "1741000000012", () -> smtp.getReceivedMessages().length == 1,
                "reportdelivery", "Email Report(s) to Group(s) Recipient(s)");
        assertEquals("admin@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
        requestReport("Top Users", "Mar 4, 2025", "1741000000013", () -> smtp.getReceivedMessages().length == 2,
                "reportdelivery", "Enter Other Email to Receive Report(s)", "emailAddress", "manager@example.test");
        assertEquals("manager@example.test", smtp.getReceivedMessages()[1].getAllRecipients()[0].toString());
        Path groups = Path.of(utilProductPaths.getReportsSaveDirectory(), "Top_Users_Enterprise.html");
        requestReport("Top Users", "Mar 4, 2025", "1741000000014", () -> Files.exists(groups),
                "reportdelivery", "Save Report(s) to Groups(s) Directory(s)");
        assertEquals(2, smtp.getReceivedMessages().length);
    }

    /** The other folder's delivery with its Directory left empty saves to the report folder. */
    @Test
    void aReportToAnOtherFolderLeftEmptyLandsInTheReportFolder() throws Exception {
        Path saved = Path.of(utilProductPaths.getReportsSaveDirectory(), "Top_Web_Sites_Enterprise.html");
        requestReport("Top Web Sites", "Mar 4, 2025", "1741000000021", () -> Files.exists(saved),
                "reportdelivery", "Select Other Directory to Save Report(s)", "Directory", "");
    }

    /** A category audit report from its form is made for the categories chosen there. */
    @Test
    void aCategoryAuditReportHoldsTheCategoriesChosenOnItsForm() throws Exception {
        String category = listhackInterface.getInstance().getCategoryName(0);
        Path folder = Files.createDirectories(server.root.resolve("categoryreports"));
        cfsJobRequestData job = requestReport("Category Audit Detail", "Mar 5, 2025", "1741000000022", () -> Files.list(folder).count() > 0,
                "Categories:", category, "reportdelivery", "Select Other Directory to Save Report(s)", "Directory", folder.toString());
        assertEquals(java.util.Set.of(category), job.selectedCategoriesGet());
        assertTrue(Files.exists(folder.resolve("Category_Audit_Detail_Enterprise_" + category + ".html")));
    }

    /**
     * An export from its form keeps the categories, frequency, file name and ID
     * type typed there (its post meets the status test; past it, in this JVM, the fields go through
     * what the page runs after that test: the export's parse and its job).
     */
    @Test
    void anExportFromItsFormKeepsWhatWasTyped() throws Exception {
        String category = listhackInterface.getInstance().getCategoryName(0);
        String[] fields = {"idType", "1", "Frequency", "customtimeframe", "StartDate", "Mar 5, 2025", "StartHour", "12",
            "StartAmPm", "A.M.", "StopDate", "Mar 5, 2025", "StopHour", "11", "StopAmPm", "P.M.", "Categories:", category,
            "Filename", "myexport", "Directory_or_Filename", server.root.resolve("exports").toString(), "Style", "CSV", "selectedGroups", ListMatcher.getEnterpriseName(), "Submit", "Submit", "Done", "true"};
        String refused = server.post("/logfiles/datamanager/exportdata/manual/display/index.html", fields);
        assertTrue(refused.contains("exportData.browserManualDisplay::buildError"), refused);
        WebApplication request = WebLogsBehindTheCheckTest.pastTheStatusTest(fields);
        browserReportDetailsData details = BrowserExportValidator.parseExport(request);
        Method create = browserManualDisplay.class.getDeclaredMethod("createJobRequest", browserReportDetailsData.class);
        create.setAccessible(true);
        cfsJobRequestData job = (cfsJobRequestData) create.invoke(new browserManualDisplay(request), details);
        assertEquals(java.util.Set.of(category), job.selectedCategoriesGet());
        assertEquals("customtimeframe", job.frequencyGet());
        assertEquals("myexport", job.exportFilenameGet());
        assertEquals(1, request.threadData.getSession().getReportDetails().idTypeGet());
        // the queued export past its status test (processExportRequest) writes the day's records
        job.requestInfoGet().setIdType(ReportRequest.IdType.LOGIN_IP);
        ReportRequestThread thread = licensedBranch(job, ReportRequestThread.typeExport());
        assertTrue(ProxyServer.config.configHolder.isDataAvailable());
        thread.createExportData();
        Path export = Path.of(ProxyServer.config.configHolder.getQueryName());
        JobsTestServer.soon(() -> Files.readString(export).contains("casino.example.net/,256.0,400"), 10000);
        String csv = Files.readString(export);
        assertTrue(csv.contains("carol,10.0.0.3,D_Other,Neutral,Visit,03/05/2025 10:30:00,http://casino.example.net,http://casino.example.net/,256.0,400")
                && csv.contains("bob,10.0.0.2,D_Other,Neutral,Visit,03/05/2025 09:30:00,http://news.example.org,http://news.example.org/c.html,2048.0,200")
                && csv.contains("alice,") && !csv.contains("/a.html"), csv);
    }

    /** A dashboard chart's data, as the chart page's script posts it for the two days. */
    static String chart(String page, String... fields) throws Exception {
        String[] form = new String[fields.length + 6];
        System.arraycopy(new String[] {"metric", "Visits", "timestart", "2025-03-04 00:00:00", "timestop", "2025-03-05 23:59:59"}, 0, form, 0, 6);
        System.arraycopy(fields, 0, form, 6, fields.length);
        return server.post("/reports/dashboard/" + page + "/index.html", form);
    }

    @Test
    void theDashboardsChartsShowTheImportedVisits() throws Exception {
        String users = chart("top/users");
        assertTrue(users.contains("\"labels\":[{\"text\":\"alice\"},{\"text\":\"bob\"},{\"text\":\"carol\"}]"), users);
        assertTrue(users.contains("\"values\":[{\"top\":4,\"bottom\":0},{\"top\":3,\"bottom\":0},{\"top\":2,\"bottom\":0}]"), users);
        String sites = chart("top/sites");
        assertTrue(sites.contains("{\"text\":\"example.com\"},{\"text\":\"news.example.org\"},{\"text\":\"shop.example.net\"}"), sites);
        String groups = chart("top/groups");
        assertTrue(groups.contains("\"labels\":[{\"text\":\"Ungrouped IDs\"}]") && groups.contains("\"top\":9"), groups);
        String categories = chart("top/categories");
        assertTrue(categories.contains("\"labels\":[{\"text\":\"D_Other\"}]") && categories.contains("\"top\":9"), categories);
        assertTrue(chart("top/classifications").contains("\"labels\":[{\"text\":\"Neutral\"}]"));
        // a point a day: alice, and the average user of her group and of the enterprise
        String user = chart("trend/users", "user", "alice", "includeparent", "3A5FCD", "includeenterprise", "FF9900");
        assertTrue(user.contains("\"values\":[3,1]") && user.contains("\"values\":[1,1]") && user.contains("\"text\":\"Ungrouped IDs\""), user);
        assertTrue(chart("trend/groups", "group", "" + ListMatcher.getEnterpriseId()).contains("\"values\":[5,4]"));
        assertTrue(chart("trend/groups", "group", "" + ListMatcher.getUngroupedId()).contains("\"values\":[5,4]"));
        String category = listhackInterface.getInstance().getCategoryName(0);
        assertTrue(chart("trend/categories", "category", category).contains("\"values\":[5,4]"));
        assertTrue(chart("trend/classifications", "classification", "0").contains("\"values\":[5,4]"));

        String jal = server.page("dashboard", "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n$o = new Java('java.util.HashMap');\n"
                + "$o->put('metric', 'Visits');\n$o->put('timeoption', 'customtimeframe');\n"
                + "$o->put('timestart', '2025-03-04 00:00:00');\n$o->put('timestop', '2025-03-05 23:59:59');\n"
                + "echo $d->getTopSiteData($o) . \"\\n\";\n$o->put('dashboarduser', 'bob');\necho $d->getTrendUserData($o) . \"\\n\";\n"
                + "$o->put('metric', 'allTraffic');\necho $d->getTrendTrafficData($o);");
        String[] answers = jal.split("\n");
        assertTrue(answers[0].contains("\"labels\":[{\"text\":\"example.com\"}"), jal);
        assertTrue(answers[1].contains("\"values\":[1,2]") && answers[1].contains("Trend - bob"), jal);
        assertTrue(answers[2].contains("\"values\":[10,8]") && answers[2].contains("Allowed Traffic"), jal);
        // carol's 403 is a denied visit (and hit), not an allowed one
        assertTrue(answers[2].contains("\"values\":[0,2]") && answers[2].contains("Denied Traffic"), jal);
    }

    /**
     * The dashboard's front page asks the chart page for its four charts (charts.cfg's
     * dashboard1 to dashboard4, defined in db/charts) over the last 7 days: the start's import of
     * yesterday noon (dave's two visits of www.example.com). A chart's menu asks for it again with
     * another type, metric or time frame; jalDashboard's home chart answers the chart by its name.
     */
    @Test
    void theDashboardsFrontPageShowsItsFourChartsOfTheImportedVisits() throws Exception {
        java.util.regex.Matcher chart = java.util.regex.Pattern.compile("getChartData\\( 'chartId_\\d', '([^']*)' \\)")
                .matcher(server.get("/reports/dashboard/dashboard.html"));
        java.util.List<String> urls = new java.util.ArrayList<>();
        while (chart.find()) {
            urls.add(chart.group(1));
        }
        assertEquals(4, urls.size(), urls.toString());
        String users = server.get(urls.get(0));
        assertTrue(users.contains("\"text\":\"Top Users\"") && users.contains("\"labels\":[{\"text\":\"dave\"}]")
                && users.contains("\"values\":[{\"top\":2,\"bottom\":0}]") && users.contains("\"javascript-function\":\"chartPie\""), users);
        String sites = server.get(urls.get(1));
        assertTrue(sites.contains("\"labels\":[{\"text\":\"example.com\"}]") && sites.contains("\"top\":2,"), sites);
        String categories = server.get(urls.get(2));
        assertTrue(categories.contains("\"labels\":[{\"text\":\"D_Other\"}]") && categories.contains("\"top\":2,"), categories);
        // a point a day, yesterday's last
        String trend = server.get(urls.get(3));
        assertTrue(trend.contains("\"values\":[0,0,0,0,0,0,2]") && trend.contains("\"text\":\"Trend - Traffic\""), trend);
        // the menu's items (charts.js): another type, metric, time frame
        String pie = server.get(urls.get(0) + "&type=pie");
        assertTrue(pie.contains("\"values\":[{\"label-colour\":\"#333333\",\"label\":\"dave\",\"value\":2}]"), pie);
        String bytes = server.get(urls.get(0) + "&metric=Bytes");
        assertTrue(bytes.contains("\"values\":[{\"top\":4,\"bottom\":0}]"), bytes);
        String yesterday = server.get(urls.get(0) + "&timeoption=Yesterday");
        assertTrue(yesterday.contains("\"top\":2,") && !yesterday.contains(" - ") && !yesterday.equals(users), yesterday);
        String home = server.page("home", "$d = new Java('wc.jetty.jal.jalDashboard', $sid);\n$o = new Java('java.util.HashMap');\n"
                + "$o->put('chart', 'topSites.cfg');\necho $d->getHomeData($o);");
        assertTrue(home.contains("\"labels\":[{\"text\":\"example.com\"}]") && home.contains("\"text\":\"Top Sites\""), home);
    }

    /** Tied users and sites all show on the top charts (Mar 4: bob and carol one visit each, two sites two each). */
    @Test
    void tiedUsersAndSitesAllShowOnTheTopCharts() throws Exception {
        String[] day = {"metric", "Visits", "timestart", "2025-03-04 00:00:00", "timestop", "2025-03-04 23:59:59"};
        String users = server.post("/reports/dashboard/top/users/index.html", day);
        assertTrue(users.contains("\"labels\":[{\"text\":\"alice\"},{\"text\":\"bob\"},{\"text\":\"carol\"}]"), users);
        String sites = server.post("/reports/dashboard/top/sites/index.html", day);
        assertTrue(sites.contains("{\"text\":\"example.com\"},{\"text\":\"news.example.org\"},{\"text\":\"shop.example.net\"}"), sites);
    }

    /** The report viewer's title is text. */
    @Test
    void theReportViewersTitleIsText() throws Exception {
        String viewer = server.get("/reports/viewer/request/display/index.html");
        assertTrue(viewer.contains(" - Report Viewer") && !viewer.contains("ERROR_"), viewer);
    }

    /** A user filter on an archived report (the viewer's request past its page's checks) narrows the new job to that user. */
    @Test
    void aUserFilterOnAnArchivedReportNarrowsItsJobToThatUser() throws Exception {
        cfsJobRequestData archived = new cfsJobRequestData();
        archived.selectedIdsAdd("alice");
        archived.selectedIdsAdd("bob");
        assertTrue(ReportRequestArchiver.getInstance().storeReportRequest(4242L, archived));
        WebApplication request = WebLogsBehindTheCheckTest.pastTheStatusTest("selectedGroups", ListMatcher.getEnterpriseName());
        // a viewer's session of its own, not the admin's that the other tests post the report forms in
        request.threadData.setSession(new BrowserSession("viewer"));
        HttpMessage query = new HttpMessage();
        query.setQuery("rid=4242&rt=1&us=bob");
        request.threadData.setClientRequest(query);
        wc.browser.reports.viewer.browserRequest viewer = new wc.browser.reports.viewer.browserRequest(request);
        viewer.parseQuery();
        viewer.loadReport();
        java.lang.reflect.Field jobId = viewer.getClass().getDeclaredField("jobId");
        jobId.setAccessible(true);
        cfsJobRequestData job = (cfsJobRequestData) request.threadData.getSession().getSessionStore().get("" + jobId.get(viewer));
        // the queued job runs before the next test asks the server
        assertTrue(JobsTestServer.soon(job::isCompleted, 30000));
        assertEquals(java.util.List.of("bob"), job.selectedIdsGet());
    }

    @Test
    void theImportViewerListsTheImportedLogs() throws Exception {
        String viewer = server.get("/logfiles/datamanager/importdata/viewer/hidden/adv.html?view=all&time=all");
        for (LogfileData log : cfsCfgMaster.xmgr.getLogsForTimeframe(0, Long.MAX_VALUE)) {
            assertTrue(viewer.contains("<TR><TD>" + log.getConfiguration() + " / " + log.getUid() + "</TD><TD>" + log.getLogName() + "</TD>"), viewer);
        }
        assertTrue(viewer.contains("proxy20250305.log") && !viewer.contains("no dashboard"), viewer);
    }

    /** The import viewers' view: the logs imported here still have their raw logfile. */
    @Test
    void theImportViewersViewKeepsTheLogsWithOrWithoutTheirRawLogfile() throws Exception {
        for (String viewer : new String[] {"hidden/adv.html", "hidden/index.html"}) {
            String removed = server.get("/logfiles/datamanager/importdata/viewer/" + viewer + "?view=removed&time=all");
            assertTrue(!removed.contains("proxy20250305.log") && removed.contains("No Import Data exists w/o raw logfile present."), removed);
            assertTrue(server.get("/logfiles/datamanager/importdata/viewer/" + viewer + "?view=present&time=all").contains("proxy20250305.log"));
        }
    }
}
