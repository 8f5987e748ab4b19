package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.reporter.configurables.classificationManager;
import wc.utils.list.listhackInterface;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * Every report type the program offers builds its page from the records of a run, past
 * the licence check (the in-memory licence usable), with the figures its title and sections name.
 * A report is made as the request thread makes it: the request of the type, the engine and query
 * it chooses, each record handed to the query as the timeframe filter hands it, then the page of
 * the Enterprise group (or of an ID, as the user audit reports are split).
 *
 * The records: alice visits news.example (News, acceptable) twice and fetches one of its pictures,
 * is denied casino.example (Gambling, unacceptable and of legal liability) and downloads from
 * files.example (Downloads); bob visits casino.example twice and shop.example (Shopping, neutral);
 * carol visits other.example (uncategorised) and is denied casino.example.
 */
class ReportsReportTypesTest
{
    static Path root;
    static cfsCfgMaster config;

    @BeforeAll
    static void setUp() throws Exception
    {
        root = Files.createTempDirectory("reporttypes");
        config = ReportsTestSupport.configuration(root);
        Path dir = Files.createDirectories(Paths.get(utilProductPaths.getCustomCategoriesDirectory()));
        Files.writeString(dir.resolve("custom1.cfg"), "INDEX=60\nNAME=News\nCLASSIFICATION=1\nDOMAIN.FULL=news.example\n");
        Files.writeString(dir.resolve("custom2.cfg"), "INDEX=61\nNAME=Gambling\nCLASSIFICATION=2\nDOMAIN.FULL=casino.example\n");
        Files.writeString(dir.resolve("custom3.cfg"), "INDEX=62\nNAME=Shopping\nCLASSIFICATION=0\nDOMAIN.FULL=shop.example\n");
        Files.writeString(dir.resolve("custom4.cfg"), "INDEX=58\nNAME=Downloads\nDOMAIN.FULL=files.example\n");
        listhackInterface.getInstance().reloadLists();
        listhackInterface.getInstance().loadCategories();
        listhackInterface.getInstance().rebuildCategoryMap();
        // a list marks its legal liability categories
        listhackInterface.getInstance().getCategoriesByIndex().get(61).legalLiability = true;
        classificationManager.getInstance().clearDefaultPolicy();
        new GaiRestartOperation(cfsCfgMaster.licenseFeatures).runOperation();
        ListMatcher.loadGroupIds();
        ProxyServer.scheduler = new ReportWriter();
        cfsCfgMaster.license.usable = true;
    }

    @AfterAll
    static void tearDown()
    {
        cfsCfgMaster.license.usable = false;
    }

    private static long at(int hour)
    {
        return LocalDateTime.of(2024, 3, 5, hour, 10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** One log record (one hit) handed to the query as the parser's timeframe filter hands it. */
    private static void record(ReportContext run, String id, String url, int category, boolean visit, double kilobytes, int hour, boolean denied)
    {
        record(run, id, id, url, category, visit, kilobytes, hour, denied);
    }

    private static void record(ReportContext run, String id, String login, String url, int category, boolean visit, double kilobytes, int hour, boolean denied)
    {
        QueryRecord r = run.reportWriter;
        r.clearRecord();
        r.setVisualName(id);
        r.setLoginName(login);
        r.setIpAddress("10.0.0." + id.length());
        r.setUrl(url, "", "http://", true);
        r.setCategoryIndex(category);
        r.setCategoryName(listhackInterface.getInstance().getCategoryName(category));
        r.setHits(1);
        r.setVisits(visit ? 1 : 0);
        r.setMatchResult(visit);
        if (!visit)
            r.setFlagThirtyTwo();
        r.setKilobytes(kilobytes);
        r.setDateTime(at(hour));
        r.setResolved(true);
        r.setBlocked(denied);
        r.setDeniedVisits(denied ? 1 : 0);
        ((RecordSink) config.configHolder).accept();
    }

    private static Object call(ReportRequestThread thread, String method, Object... args) throws Exception
    {
        Method m = (args.length == 0) ? ReportRequestThread.class.getDeclaredMethod(method)
                                      : ReportRequestThread.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        return m.invoke(thread, args);
    }

    /** The report context of a request of a report type, for the chosen categories and sites, ready for records. */
    private static ReportContext run(int type, String categories, String sites) throws Exception
    {
        cfsJobRequestData data = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
        data.typeOfReportIndexSet(type);
        data.identitySet("admin");
        data.requestInfoGet().setStartTime(at(0));
        data.requestInfoGet().setStopTime(at(23));
        data.selectedCategoriesSet(categories);
        data.selectedUrlsSet(sites);
        ReportRequestThread thread = new ReportRequestThread(data, ReportRequestThread.typeReport(), config);
        call(thread, "prepareReportContext");
        call(thread, "selectReportProcessor", type);
        ReportContext run = thread.reportContext;
        run.startTime = DateUtil.nowMillis();
        return run;
    }

    /** The page of a report type over the records, for the chosen categories (the last one's page), sites and ID. */
    private static String report(int type, String categories, String sites, String id) throws Exception
    {
        ReportContext run = run(type, categories, sites);
        record(run, "alice", "http://news.example/a", 60, true, 40.0, 9, false);
        record(run, "alice", "http://news.example/a.gif", 60, false, 4.0, 9, false);
        record(run, "alice", "http://news.example/b", 60, true, 20.0, 10, false);
        record(run, "alice", "http://casino.example/x", 61, true, 10.0, 10, true);
        record(run, "alice", "http://files.example/setup.exe", 58, true, 500.0, 11, false);
        record(run, "bob", "http://casino.example/y", 61, true, 80.0, 14, false);
        record(run, "bob", "http://casino.example/y2", 61, true, 8.0, 14, false);
        record(run, "bob", "http://shop.example/z", 62, true, 5.0, 14, false);
        record(run, "carol", "http://other.example/q", 0, true, 30.0, 16, false);
        record(run, "carol", "http://casino.example/w", 61, true, 1.0, 16, true);
        ((RecordSink) config.configHolder).closeUserAuditDataFiles2();
        run.reportEngine.finishReport();
        return config.fileStore.supportMessage(ListMatcher.getEnterpriseIdText(), id, categories.substring(categories.lastIndexOf(',') + 1), null);
    }

    private static String report(int type) throws Exception
    {
        return report(type, "", "", CategoryConstants.getAllIdsLabel());
    }

    /** A row of a count table: the name, then its count. */
    private static String row(String name, Object count)
    {
        return "Name\">" + name + "</TD><TD CLASS=\"Count\">" + count + "<";
    }

    private static String site(String site, String category, Object count)
    {
        return "Name\">http://" + site + "</TD><TD CLASS=\"Category\">" + category + "</TD><TD CLASS=\"Count\">" + count + "<";
    }

    private static String total(String label, Object value)
    {
        return "Label\">" + label + "</TD><TD CLASS=\"Data\">" + value + "<";
    }

    private static void has(String html, String... parts)
    {
        for (String part : parts)
            assertTrue(html.contains(part), part + " in\n" + html);
    }

    private static void hasNot(String html, String... parts)
    {
        for (String part : parts)
            assertFalse(html.contains(part), part + " in\n" + html);
    }

    @Test
    void everyReportTypeBuildsItsTitledPage() throws Exception
    {
        List<String> failed = new ArrayList<String>();
        for (int type = 0; type < utilReportTypes.reportTypeArray.length; type++)
        {
            String html = report(type);
            String title = "<H1>" + utilReportTypes.getReportTypeInEnglish(type) + "</H1>";
            if (!html.contains(title) || html.contains("ERROR") || !html.trim().endsWith("</HTML>"))
                failed.add(utilReportTypes.reportTypeArray[type]);
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    void aClassificationRenamedWithAnAmpersandIsSavedAndReadBack()
    {
        wc.jetty.jal.jalClassificationPolicies policies = new wc.jetty.jal.jalClassificationPolicies();
        assertTrue(policies.editClassification(0, "Neutral & Other", "#888888").isSuccess());
        assertEquals("Neutral & Other", classificationManager.getInstance().getClassificationSet().findByIndex(0).localizedNameGet());
        assertTrue(policies.editClassification(0, "", "#888888").isSuccess());
    }

    @Test
    void classificationReportsCountTheVisitsOfTheirCategoriesOnly() throws Exception
    {
        String acceptable = report(utilReportTypes.RT_ACCEPTABLE_INDEX);
        has(acceptable, total("Total Visits", 2), row("News", 2), row("09:00", 1), row("10:00", 1));
        hasNot(acceptable, row("Gambling", 4), row("14:00", 3));

        String unacceptable = report(utilReportTypes.RT_UNACCEPTABLE_INDEX);
        has(unacceptable, total("Total Visits", 4), row("bob", 2), row("14:00", 2));
        hasNot(unacceptable, row("News", 2));

        has(report(utilReportTypes.RT_NEUTRAL_INDEX), total("Total Visits", 2), row("Shopping", 1), row("D_Other", 1));

        String legal = report(utilReportTypes.RT_LEGAL_INDEX);
        has(legal, total("Total Visits", 4), row("Gambling", 4));
        hasNot(legal, row("News", 2));

        // the custom categories are found by their names
        String custom = report(utilReportTypes.RT_CUSTOM_INDEX);
        has(custom, total("Total Visits", 7), row("Shopping", 1));
        hasNot(custom, row("D_Other", 1));

        has(report(utilReportTypes.RT_DENIED_INDEX), total("Total Visits", 2), row("alice", 1), row("carol", 1));
        has(report(utilReportTypes.RT_TOP_USERS_INDEX), row("alice", 3), row("bob", 3), row("carol", 2), row("Total", 8));
    }

    @Test
    void theNoticeOfIdsLeftOutStandsBelowThePageHead() throws Exception
    {
        // two IDs at most: carol is left out, and the notice saying so goes in the page's body
        config.setValue("RECORD_LIMIT", "2");
        try
        {
            String html = report(utilReportTypes.RT_TOP_USERS_INDEX);
            has(html, "IDs not reported");
            assertTrue(html.substring(0, html.indexOf("<HTML")).replaceAll("<![^>]*>", "").isBlank(), html);
        }
        finally
        {
            config.setValue("RECORD_LIMIT", "");
        }
    }

    @Test
    void anIpBasedIdKeepsTheLoginNameOfEachOfItsRecords() throws Exception
    {
        // the ID 10.0.0.9 (an IP address) is used under two login names
        ReportContext run = run(utilReportTypes.RT_TOP_USERS_INDEX, "", "");
        record(run, "10.0.0.9", "alice", "http://news.example/a", 60, true, 1.0, 9, false);
        record(run, "10.0.0.9", "bob", "http://news.example/b", 60, true, 1.0, 10, false);
        assertEquals(List.of("alice", "bob"), run.reportEngine.getLoginNamesFor("10.0.0.9"));
    }

    @Test
    void allUserSummaryCountsEachIdsVisitsByClassification() throws Exception
    {
        has(report(utilReportTypes.RT_ALL_USER_SUMMARY_INDEX),
            "Name\">alice</TD><TD CLASS=\"Count\">2</TD><TD CLASS=\"Count\">1</TD><TD CLASS=\"Count\">0</TD><TD CLASS=\"Count\">3<",
            "Name\">Totals</TD><TD CLASS=\"Count\">2</TD><TD CLASS=\"Count\">4</TD><TD CLASS=\"Count\">2</TD><TD CLASS=\"Count\">8<");
    }

    @Test
    void auditReportsListTheUrlsOfTheirRecords() throws Exception
    {
        String userDetail = report(utilReportTypes.RT_USER_AUDIT_DETAIL_INDEX, "", "", "alice");
        has(userDetail, "Gambling</TD><TD CLASS=\"Url\">http://casino.example/x<", "News</TD><TD CLASS=\"Url\">http://news.example/b<",
            row("Total", 3), "Hourly Bytes Read", row("09:00", 44));
        hasNot(userDetail, "casino.example/y");

        // the summary counts the visits to each site; the picture is no visit
        String userSummary = report(utilReportTypes.RT_USER_AUDIT_SUMMARY_INDEX, "", "", "alice");
        has(userSummary, site("news.example", "News", 2), site("casino.example", "Gambling", 1), "For ID&nbsp;\"alice\"");

        // the Gambling page of a request for two categories: its own hours (alice's News at 09:00 and 10:00 not)
        String categoryDetail = report(utilReportTypes.RT_CATEGORY_AUDIT_DETAIL_INDEX, "News,Gambling", "", CategoryConstants.getAllIdsLabel());
        has(categoryDetail, "For ID</TD><TD CLASS=\"Data\">All IDs<", "For Category</TD><TD CLASS=\"Data\">Gambling<",
            "Url\">http://casino.example/y2<", "Url\">http://casino.example/w<", row("10:00", 1), row("14:00", 2), row("16:00", 1));
        hasNot(categoryDetail, "news.example", row("09:00", 1));

        has(report(utilReportTypes.RT_CATEGORY_AUDIT_SUMMARY_INDEX, "Gambling", "", CategoryConstants.getAllIdsLabel()),
            site("casino.example", "Gambling", 4));

        String deniedDetail = report(utilReportTypes.RT_DENIED_DETAIL_INDEX);
        has(deniedDetail, "Url\">http://casino.example/x<", "Url\">http://casino.example/w<");
        hasNot(deniedDetail, "casino.example/y<");

        String legalDetail = report(utilReportTypes.RT_LEGAL_DETAIL_INDEX);
        has(legalDetail, "Url\">http://casino.example/y<", "Url\">http://casino.example/w<");
        hasNot(legalDetail, "news.example");
    }

    @Test
    void siteAuditDetailShowsTheChosenCategoryOrSites() throws Exception
    {
        String category = report(utilReportTypes.RT_SITE_AUDIT_DETAIL_INDEX, "Gambling", "", CategoryConstants.getAllIdsLabel());
        has(category, "For Category</TD><TD CLASS=\"Data\">Gambling<", "Url\">http://casino.example/y<", row("Total", 4));
        hasNot(category, "shop.example");

        String sites = report(utilReportTypes.RT_SITE_AUDIT_DETAIL_INDEX, "", "shop.example", CategoryConstants.getAllIdsLabel());
        has(sites, "Url\">http://shop.example/z<", row("14:00", 1));
        hasNot(sites, "casino.example");
    }

    @Test
    void networkInformationHasItsSupplementalAndHourlyBytesSections() throws Exception
    {
        String html = report(utilReportTypes.RT_NETWORK_INFO_INDEX);
        has(html, "Supplemental Activity", row("Downloads", 1), "Hourly Bytes Read", row("14:00", 93), row("Acceptable", 2));
    }

    @Test
    void siteAnalysisBandwidthShowsTheShareOfEachCategorysKilobytes() throws Exception
    {
        String html = report(utilReportTypes.RT_SITE_ANALYSIS_BANDWIDTH_INDEX);
        has(html, row("Gambling", 99) + "/TD><TD CLASS=\"Percent\">50%", row("News", 64) + "/TD><TD CLASS=\"Percent\">32%",
            "<CAPTION>News (Acceptable)</CAPTION>", "<CAPTION>Bytes Read By Classification</CAPTION>");
        // the bar chart of a table: its longest bar is 70 wide
        has(html, "width:70px");
        // a category's IDs are ranked as the other tables: by bytes here, by visits in Site Analysis
        assertTrue(html.matches("(?s).*" + row("bob", 88) + ".*" + row("alice", 10) + ".*" + row("carol", 1) + ".*"), html);
        String visits = report(utilReportTypes.RT_SITE_ANALYSIS_INDEX);
        assertTrue(visits.matches("(?s).*<CAPTION>Gambling</CAPTION>.*" + row("bob", 2) + ".*" + row("alice", 1) + ".*"), visits);
    }

    @Test
    void topSitesReportsCountTheirOwnMeasure() throws Exception
    {
        String webSites = report(utilReportTypes.RT_TOP_WEB_SITES_INDEX);
        has(webSites, site("casino.example", "Gambling", 4), site("news.example", "News", 2));

        String nonCategorized = report(utilReportTypes.RT_TOP_NONCAT_SITES_INDEX);
        has(nonCategorized, site("other.example", "D_Other", 1), total("D_Other", "10%"), "<P CLASS=\"footnote\"><B>Note:</B>");
        hasNot(nonCategorized, "casino.example", ">footnote<");

        String bandwidth = report(utilReportTypes.RT_TOP_BANDWIDTH_SITES_INDEX);
        has(bandwidth, "<H1>Top Bandwidth Sites</H1>", site("casino.example", "Gambling", 99), site("files.example", "Downloads", 500));
    }
}
