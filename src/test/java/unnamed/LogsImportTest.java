package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.cf.server.cfsXmlManager;
import wc.utils.utilReportTypes;
import wc.utils.jobqueue.jobQueue;
import wc.utils.war.warFileHandler;
import wc.utils.xml.xmlLogfiles;

/**
 * The logfile search finds a new log and reads its first and last times; the import
 * job the queue runs for it (cfsJobRequestData) is stopped by the licence check on this unlicensed
 * server; behind that check the importer of its type reads the log into the log's war file (user,
 * address, time, category, result and URL of each record) and, with the dashboard import on, the
 * log into the logs table of the database.
 */
class LogsImportTest {

    static final String LOG =
            "1165939200.123    120 10.0.0.5 TCP_MISS/200 2048 GET http://www.example.com/index.html alice DIRECT/93.184.216.34 text/html\n"
            + "1165942800.456     80 10.0.0.6 TCP_DENIED/403 512 GET http://blocked.example.org/ bob NONE/- text/html\n"
            + "1165946400.789     90 10.0.0.5 TCP_MISS/200 1024 GET http://www.example.com/two.html alice DIRECT/93.184.216.34 text/html\n";

    static final String[] GROUP_IDS = {"enterpriseId", "enterpriseIdText", "ungroupedId", "ungroupedIdText", "vipId", "vipIdText"};
    static final Object[] groupIds = new Object[GROUP_IDS.length];

    @BeforeAll
    static void setUp() throws Exception {
        LogsTestSupport.root();
        new ProxyServer();
        // the request thread reloads the standard group ids from the (here empty) group tree; the
        // other tests of this JVM keep the ones they started with
        for (int i = 0; i < GROUP_IDS.length; i++) {
            java.lang.reflect.Field f = ListMatcher.class.getDeclaredField(GROUP_IDS[i]);
            f.setAccessible(true);
            groupIds[i] = f.get(null);
        }
    }

    @AfterEach
    void restoreGroupIds() throws Exception {
        for (int i = 0; i < GROUP_IDS.length; i++) {
            java.lang.reflect.Field f = ListMatcher.class.getDeclaredField(GROUP_IDS[i]);
            f.setAccessible(true);
            f.set(null, groupIds[i]);
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "false");
        LogsTestSupport.config.setValue("IMPORTING_DATA", "false");
        cfsCfgMaster.xmgr = cfsCfgMaster.xmlManager = LogsTestSupport.manager;
    }

    /** The server's restart: its logfile configurations and their logs read back from their files, as the start reads them. */
    private static LogfileData restarted(xmlLogfiles logfiles) {
        cfsCfgMaster.xmgr = cfsCfgMaster.xmlManager = new cfsXmlManager(LogsTestSupport.config);
        return cfsCfgMaster.xmgr.getXmlLogfiles(logfiles.uidGet()).getSortedUtilLogfileDataIterator().get(0);
    }

    /** A new Squid log, found and read by the logfile search. */
    static LogfileData searchedLog() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("Squid", "access.log", LOG).getSortedUtilLogfileDataIterator().get(0);
        assertTrue(log.isNew());
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        return log;
    }

    private static cfsJobRequestData importJob(LogfileData log) {
        // the data manager imports with import data on (its import engine, StatsLogsImportData)
        LogsTestSupport.config.setValue("IMPORTING_DATA", "true");
        // the request LogImportJob.enqueueImportJob2 queues for a log
        cfsJobRequestData job = new cfsJobRequestData(JobLabels.importDataLabel(), 0, ReportRequestThread.typeImport());
        job.importDataSet();
        job.setOwner("admin");
        job.identitySet("admin");
        job.thresholdingForThisReportSet(CategoryConstants.getDisableLabel());
        job.logfileConfigurationSet(log.getConfiguration());
        job.idTypeSet(2);
        job.utilLogfileDataSet(log);
        job.anonymousIdsSet(false);
        job.visitsForThisReportSet(1);
        job.startDateTimeSet(log.getImportingStartTime());
        job.stopDateTimeSet(log.getImportingStopTime());
        job.selectedCategoriesSet(new HashSet<String>());
        return job;
    }

    @Test
    void theSearchFindsTheLogAndItsTimes() throws Exception {
        LogfileData log = searchedLog();
        assertTrue(log.isOld());
        // from the first record's time (a log of no header) to the last one's
        assertEquals(1165939200000L, log.getFirstRecordedTime());
        assertEquals(1165946400000L, log.getLastRecordedTime());
    }

    /** A log of one record (the wizard's search is this job): valid, from its record's time to the same, and imported. */
    @Test
    void aLogOfOneRecordIsValidAndImported() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("Squid", "one.log", LOG.substring(0, LOG.indexOf('\n') + 1))
                .getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        assertTrue(log.isOld());
        assertEquals(1165939200000L, log.getFirstRecordedTime());
        assertEquals(1165939200000L, log.getLastRecordedTime());
        assertTrue(imported(log, "alice").contains("u=\"http://www.example.com/index.html\""));
    }

    /**
     * What ReportRequestThread.processImportRequest does past the licence check: the importer for
     * the log's type (a format of the registry or not) reads it into the log's war file, where each
     * ID's records go to a file of their own; the files of the given IDs.
     */
    static String imported(LogfileData log, String... ids) throws Exception {
        cfsJobRequestData job = importJob(log);
        ProxyServer.scheduler.setJobData(job);
        ReportContext context = new ReportContext(LogsTestSupport.config);
        context.setJobRequest(job.requestInfoGet());
        LogsTestSupport.config.startReport(job.requestInfoGet().getReportType(), context, ProxyServer.scheduler, false);
        LogfileImporter importer = (LogConfigRegistry.getInstance().getConfig(cfsCfgMaster.xmgr.getTypeOfProxyByUid(log)) == null)
                ? new LegacyLogfileImporter(LogsTestSupport.config) : new LogfileImporter(LogsTestSupport.config);
        importer.setReportContext(context);
        importer.setOutputWriter(ProxyServer.scheduler);
        assertTrue(importer.rawLogsToXml2());
        warFileHandler war = new warFileHandler(log.getXmlConfigPath());
        String low = "";
        for (String id : ids) {
            try (InputStream in = war.openInputStream("/low/" + id + ".xml")) {
                low += new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        war.close();
        return low;
    }

    /** The hourly totals (high.xml) the import wrote to the log's war file. */
    private static String high(LogfileData log) throws Exception {
        warFileHandler war = new warFileHandler(log.getXmlConfigPath());
        try (InputStream in = war.openInputStream("/high.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            war.close();
        }
    }

    @Test
    void aBlueCoatLogWithoutStemsIsReadThroughTheFormatRegistry() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("Blue Coat", "bluecoat.log", "#Software: SGOS 4.2.3.1\n#Version: 1.0\n"
                + "#Fields: date time time-taken c-ip cs-username sc-status s-action sc-bytes cs-method cs-uri-scheme cs-host cs-uri-path cs-uri-query\n"
                + "2006-12-12 16:00:00 120 10.0.0.5 alice 200 TCP_MISS 2048 GET http www.example.com /index.html -\n"
                + "not a record\n"
                + "2006-12-12 17:00:00 80 10.0.0.6 bob 403 TCP_DENIED 512 GET http blocked.example.org / ?q=1\n")
                .getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        assertEquals(LogConfigRegistry.DEFAULT_CONFIG_NAME, cfsCfgMaster.xmgr.getTypeOfProxyByUid(log));
        assertTrue(log.isOld());
        assertEquals(1165939200000L, log.getFirstRecordedTime());
        assertEquals(1165942800000L, log.getLastRecordedTime());
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "true");

        String low = imported(log, "alice", "bob");
        // user, address, category, time, result and URL of each record
        assertTrue(low.matches("(?s).*<e ip=\"10.0.0.5\" l=\"alice\">\\s*<cl i=\"60\"[^>]* dt=\"1165939200000\" u=\"http://www.example.com/index.html\"[^>]* rc=\"200\".*"), low);
        assertTrue(low.matches("(?s).*<e ip=\"10.0.0.6\" l=\"bob\">\\s*<cl i=\"0\"[^>]* dt=\"1165942800000\" u=\"D-http://blocked.example.org/\\?q=1\"[^>]* rc=\"403\".*"), low);
        // each hour's own figures (high.xml): alice's visit at 16:00, bob's denied visit at 17:00
        String high = high(log);
        assertEquals(2, high.split("<e ").length - 1, high);
        assertTrue(high.contains("<ch i=\"60\" h=\"1\" v=\"1\" b=\"2.000\"") && high.contains("<ch i=\"0\" h=\"1\" v=\"1\" b=\"0.500\""), high);
        // the dashboard's totals under the log's own row of the logs table
        assertEquals("1 1 2048", dashboard(log));
    }

    @Test
    void aFireboxXmlLogIsReadElementByElement() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("WatchGuard Firebox (XML)", "firebox.xml", "<?xml version=\"1.0\"?>\n<log>\n"
                + "<msg time=\"2006-12-12 16:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/index.html\" status=\"200\" bytes=\"2048\"/>\n"
                + "<msg time=\"2006-12-12 16:30:00\" src_ip=\"10.0.0.6\" user=\"bob\" site=\"\" path=\"\" status=\"200\"/>\n"
                + "<msg time=\"2006-12-12 16:45:00\" src_ip=\"10.0.0.6\" user=\"bob\" status=\"200\"/>\n"
                + "<msg time=\"2006-12-12 17:00:00\" src_ip=\"10.0.0.6\" user=\"bob\" site=\"http://blocked.example.org\" path=\"/\" status=\"403\" bytes=\"512\"/>\n"
                + "<msg time=\"2006-12-12 17:30:00\" src_ip=\"10.0.0.6\" user=\"bob\" site=\"http://www.example.com\" path=\"/two.html\" status=\"200\" bytes=\"10\"/>\n"
                + "<msg time=\"2006-12-12 18:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/three.html\" status=\"200\" bytes=\"1024\"/>\n"
                + "</log>\n").getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        assertEquals(1165939200000L, log.getFirstRecordedTime());
        assertEquals(1165946400000L, log.getLastRecordedTime());
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "true");
        String low = imported(log, "alice", "bob");
        // user, address, category, time, result and URL of each record; the one without a URL refused
        assertTrue(low.matches("(?s).*<e ip=\"10.0.0.5\" l=\"alice\">\\s*<cl i=\"60\"[^>]* dt=\"1165939200000\" u=\"http://www.example.com/index.html\"[^>]* rc=\"200\".*"), low);
        assertTrue(low.matches("(?s).*<e ip=\"10.0.0.6\" l=\"bob\">\\s*<cl i=\"0\"[^>]* dt=\"1165942800000\" u=\"D-http://blocked.example.org/\"[^>]* rc=\"403\".*"), low);
        assertTrue(low.matches("(?s).*<cl i=\"60\"[^>]* dt=\"1165944600000\" u=\"http://www.example.com/two.html\"[^>]* rc=\"200\".*"), low);
        assertTrue(low.matches("(?s).*<cl i=\"60\"[^>]* dt=\"1165946400000\" u=\"http://www.example.com/three.html\"[^>]* rc=\"200\".*"), low);
        assertEquals(4, low.split("<cl ").length - 1, low);
        // each hour's own figures (high.xml), the earlier hours' not again: alice alone at 18:00, one visit
        String high = high(log);
        assertEquals(3, high.split("<e ").length - 1, high);
        assertTrue(high.contains("hh=\"18\"") && high.contains("<ch i=\"60\" h=\"1\" v=\"1\" b=\"1.000\""), high);
        // the dashboard's hourly totals are kept under the log's id, as the line-by-line import keeps
        // them: bob's 403 record a denied visit (its bytes as cached bytes), the one without a URL none
        assertEquals("3 1 3082", dashboard(log));
    }

    /**
     * A raw-log report (import data off) on a Firebox XML log and a Squid log set up before a
     * restart, as ReportRequestThread builds it in the job queue past the licence check: the Top
     * Users page counts each user's visits (alice's two, bob's one, and carol's two of the Squid
     * log, whose first record is no header; bob's record without a URL refused), the Denied page
     * bob's 403 record.
     */
    @Test
    void aRawLogReportOnAFireboxXmlAndASquidLogCountsTheirVisits() throws Exception {
        LogsTestSupport.logfiles("Squid", "report.log",
                "1168423200.000     90 10.0.0.7 TCP_MISS/200 1024 GET http://news.example.org/c.html carol DIRECT/- text/html\n"
                + "1168426800.000     90 10.0.0.7 TCP_MISS/200 1024 GET http://news.example.org/d.html carol DIRECT/- text/html\n");
        xmlLogfiles logfiles = LogsTestSupport.logfiles("WatchGuard Firebox (XML)", "report.xml", "<?xml version=\"1.0\"?>\n<log>\n"
                + "<msg time=\"2007-01-10 09:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/a.html\" status=\"200\" bytes=\"2048\"/>\n"
                + "<msg time=\"2007-01-10 10:00:00\" src_ip=\"10.0.0.6\" user=\"bob\" site=\"http://news.example.org\" path=\"/\" status=\"403\" bytes=\"512\"/>\n"
                + "<msg time=\"2007-01-10 10:30:00\" src_ip=\"10.0.0.6\" user=\"bob\" status=\"200\"/>\n"
                + "<msg time=\"2007-01-10 11:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/b.html\" status=\"200\" bytes=\"1024\"/>\n"
                + "</log>\n");
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        // the report is asked for after a restart
        restarted(logfiles);
        LogsTestSupport.config.setValue("IMPORTING_DATA", "false");
        String page = rawReport(utilReportTypes.RT_TOP_USERS_INDEX);
        assertTrue(page.contains("Name\">alice</TD><TD CLASS=\"Count\">2<") && page.contains("Name\">bob</TD><TD CLASS=\"Count\">1<")
                && page.contains("Name\">carol</TD><TD CLASS=\"Count\">2<"), page);
        page = rawReport(utilReportTypes.RT_DENIED_INDEX);
        assertTrue(page.contains("Name\">bob</TD><TD CLASS=\"Count\">1<"), page);
    }

    /** A raw-log report of a type on the enterprise's day of 10 January 2007, its page. */
    private static String rawReport(int reportType) throws Exception {
        cfsJobRequestData job = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
        job.typeOfReportIndexSet(reportType);
        job.identitySet("admin");
        job.idTypeSet(2);
        // the whole enterprise (its group id), no single ID
        job.selectedGroupsAdd(ListMatcher.getEnterpriseIdText());
        job.requestInfoGet().setStartTime(1168387200000L);
        job.requestInfoGet().setStopTime(1168473599000L);
        ProxyServer.scheduler.setJobData(job);
        String[] page = {""};
        // the request's steps past its status test, run by the job queue as the request's job is
        Job licensed = new Job(JobLabels.reportLabel(), 2) {
            @Override
            public boolean performJob() {
                try {
                    ReportRequestThread thread = new ReportRequestThread(job, ReportRequestThread.typeReport(), LogsTestSupport.config);
                    java.lang.reflect.Method prepare = ReportRequestThread.class.getDeclaredMethod("prepareReportContext");
                    java.lang.reflect.Method select = ReportRequestThread.class.getDeclaredMethod("selectReportProcessor", int.class);
                    prepare.setAccessible(true);
                    select.setAccessible(true);
                    prepare.invoke(thread);
                    select.invoke(thread, reportType);
                    if (LogsTestSupport.config.configHolder.isDataAvailable())
                        page[0] = LogsTestSupport.config.fileStore.supportMessage("-1", CategoryConstants.getAllIdsLabel(), "", null);
                } catch (Exception e) {
                    page[0] = e.toString();
                }
                return true;
            }
        };
        jobQueue.getInstance().enqueue(licensed, jobQueue.MANUAL_JOB);
        for (int i = 0; i < 300 && !licensed.isCompleted(); i++)
            Thread.sleep(100);
        return page[0];
    }

    @Test
    void aFortiGateLogsBlockedRecordIsImportedDenied() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("FortiGate", "fortigate.log",
                "Dec 12 16:00:00,10.0.0.1,notice,date=2006-12-12 time=16:00:00 src=10.0.0.5 user=alice hostname=www.example.com url=/index.html status=passed sentbyte=2048\n"
                + "Dec 12 17:00:00,10.0.0.1,notice,date=2006-12-12 time=17:00:00 src=10.0.0.6 user=bob hostname=blocked.example.org url=/ status=blocked sentbyte=512\n")
                .getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        String low = imported(log, "alice", "bob");
        assertTrue(low.matches("(?s).*<cl i=\"60\"[^>]* dt=\"1165939200000\" u=\"http://www.example.com/index.html\"[^>]* rc=\"passed\".*"), low);
        assertTrue(low.matches("(?s).*<cl i=\"0\"[^>]* dt=\"1165942800000\" u=\"D-http://blocked.example.org/\"[^>]* rc=\"blocked\".*"), low);
    }

    /**
     * A FortiGate and a Squid log set up in one run of the server and imported after a restart:
     * the records are imported (FortiGate's blocked one as denied), and each log reaches the
     * dashboard's tables under its own row of the logs table.
     */
    @Test
    void logsSetUpBeforeARestartAreImportedAfterIt() throws Exception {
        xmlLogfiles fortiGate = LogsTestSupport.logfiles("FortiGate", "restart.log",
                "Dec 12 16:00:00,10.0.0.1,notice,date=2006-12-12 time=16:00:00 src=10.0.0.5 user=alice hostname=www.example.com url=/index.html status=passed sentbyte=2048\n"
                + "Dec 12 17:00:00,10.0.0.1,notice,date=2006-12-12 time=17:00:00 src=10.0.0.6 user=bob hostname=blocked.example.org url=/ status=blocked sentbyte=512\n");
        xmlLogfiles squid = LogsTestSupport.logfiles("Squid", "access.log", LOG);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "true");
        LogfileData log = restarted(fortiGate);
        String low = imported(log, "alice", "bob");
        assertTrue(low.matches("(?s).*<cl i=\"60\"[^>]* dt=\"1165939200000\" u=\"http://www.example.com/index.html\"[^>]* rc=\"passed\".*"), low);
        assertTrue(low.matches("(?s).*<cl i=\"0\"[^>]* dt=\"1165942800000\" u=\"D-http://blocked.example.org/\"[^>]* rc=\"blocked\".*"), low);
        assertEquals("1 1 2048", dashboard(log));
        log = restarted(squid);
        imported(log, "alice");
        assertEquals("2 1 3072", dashboard(log));
    }

    /** The visits, denied visits and bytes the dashboard's totals keep under the log's own row of the logs table. */
    private static String dashboard(LogfileData log) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "");
                PreparedStatement q = db.prepareStatement("SELECT sum(visits), sum(deniedvisits), sum(bytes) FROM summarytotals t"
                        + " JOIN logs l ON l.logid = t.logid WHERE l.pathandname = ? AND t.recordtype = 1")) {
            q.setString(1, log.getFullName());
            try (ResultSet r = q.executeQuery()) {
                assertTrue(r.next());
                return r.getInt(1) + " " + r.getInt(2) + " " + r.getLong(3);
            }
        }
    }

    @Test
    void theImportJobOfAnUnlicensedServerImportsNothing() throws Exception {
        LogfileData log = searchedLog();
        importJob(log).performJob();
        assertFalse(log.hasImportData());
    }

    /** The import job as a query string (toCgi) names its log again when parsed, a '+' and a '%' of its name among them. */
    @Test
    void theImportJobsQueryStringNamesItsLog() throws Exception {
        LogfileData log = LogsTestSupport.logfiles("Squid", "web+mail_100%.log", LOG).getSortedUtilLogfileDataIterator().get(0);
        BrowserCgiData cgi = new BrowserCgiData();
        cgi.parseCgiParameters(importJob(log).toCgi());
        assertEquals(log.getConfiguration() + "_" + log.getFullName(), cgi.getParameter(cgi.getLogfileKey()));
    }

    @Test
    void behindTheLicenceCheckTheRecordsLandInTheWarFileAndTheLogInTheDatabase() throws Exception {
        LogfileData log = searchedLog();
        // the data manager's dashboard import keeps each imported log in the logs table
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "true");
        String low = imported(log, "bob", "alice");

        assertEquals(1165939200000L, log.getFirstImportedTime());
        assertEquals(1165946400000L, log.getLastImportedTime());
        assertTrue(low.contains("<e ip=\"10.0.0.6\" l=\"bob\">"), low);
        assertTrue(low.contains("<cl i=\"0\" si=\"-902\" dt=\"1165942800000\" u=\"D-http://blocked.example.org/\" b=\"512.0\" rc=\"403\""), low);
        assertTrue(low.contains("<e ip=\"10.0.0.5\" l=\"alice\">"), low);
        assertTrue(low.contains("<cl i=\"60\" si=\"-902\" dt=\"1165939200000\" u=\"http://www.example.com/index.html\" b=\"2048.0\" rc=\"200\""), low);
        assertTrue(low.contains("<cl i=\"60\" si=\"-902\" dt=\"1165946400000\" u=\"http://www.example.com/two.html\" b=\"1024.0\" rc=\"200\""), low);

        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/wc", "wc", "");
                PreparedStatement q = db.prepareStatement("SELECT logid FROM logs WHERE pathandname = ?")) {
            q.setString(1, log.getFullName());
            try (ResultSet r = q.executeQuery()) {
                assertTrue(r.next());
                assertEquals(log.getUid(), r.getLong(1));
            }
        }
    }

    /** The dashboard recovery of a log's war file that holds no /dashboard.txt fails. */
    @Test
    void theDashboardRecoveryOfAWarFileWithoutOneFails() throws Exception {
        String path = java.nio.file.Files.createTempDirectory("dashboard").resolve("log.war").toString();
        warFileHandler war = new warFileHandler(path);
        war.openOutputStream("/high.xml").close();
        war.close();
        assertFalse(new WarDashboardImporter(path).performJob());
    }

    /** A gzipped log read a byte at a time keeps a 0xFF byte and ends with -1; a truncated one ends with an error. */
    @Test
    void aGzippedLogIsReadToItsEndAndATruncatedOneFails() throws Exception {
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped)) {
            out.write(new byte[] {'a', (byte) 0xFF, 'b'});
        }
        byte[] gz = zipped.toByteArray();
        GzipInflaterStream in = new GzipInflaterStream(new java.io.ByteArrayInputStream(gz));
        assertEquals('a', in.read());
        assertEquals(0xFF, in.read());
        assertEquals('b', in.read());
        assertEquals(-1, in.read());

        GzipInflaterStream cut = new GzipInflaterStream(new java.io.ByteArrayInputStream(java.util.Arrays.copyOf(gz, 12)));
        org.junit.jupiter.api.Assertions.assertThrows(java.io.EOFException.class, () -> {
            while (cut.read(new byte[16], 0, 16) != -1) {
            }
        });
    }
}
