package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.reporter.parser.LogfileConfiguration;
import wc.utils.xml.xmlLogfiles;

/**
 * The parse: a logfile of a type, found by its logfile configuration, gets the parser
 * registered for the type; the parser takes the log's layout from its header or first record and
 * fills the record with its user, address, time, URL, category and result; a line it can't read is
 * refused. One type per family of parsers (the base parser they share); the types whose layout is
 * a parse configuration of the runtime's wc/config.jar are read as the logfile job (valid from the
 * first record's time to the last's) and the importer read them.
 */
class LogsParseTest {

    @BeforeAll
    static void setUp() throws Exception {
        LogsTestSupport.root();
    }

    /** Reads the good line and the bad line of the log with the parser of its type. */
    private static QueryRecord parse(String type, String file, String header, String good, String bad,
            Class<?> family) throws Exception {
        xmlLogfiles logfiles = LogsTestSupport.logfiles(type, file, header + good + "\n" + bad + "\n");
        List<LogfileData> logs = logfiles.getSortedUtilLogfileDataIterator();
        assertEquals(1, logs.size());
        LogfileParser parser = logs.get(0).getFilter();
        assertTrue(family.isInstance(parser), parser.getClass().getName());
        assertTrue(parser.isLogfileAccepted(logs.get(0)));
        assertFalse(parser.verifyRecord(bad) && parser.parseRecord(bad));
        assertTrue(parser.verifyRecord(good) && parser.parseRecord(good));
        return LogsTestSupport.config.dataSource.urlRecord;
    }

    @Test
    void squidNativeLog() throws Exception {
        QueryRecord r = parse("Squid", "access.log", "",
                "1165939200.123    120 10.0.0.5 TCP_DENIED/403 2048 GET http://www.example.com/index.html alice DIRECT/93.184.216.34 text/html",
                "garbage line", SquidProxyLogParser.class);
        assertEquals("alice", r.getLoginName());
        assertEquals("10.0.0.5", r.getIpAddress());
        assertEquals(1165939200000L, r.getDateTime());
        assertEquals("http://www.example.com/index.html", r.getUrl());
        assertEquals(60, r.getCategoryIndex());
        assertEquals("403", r.getResultCode());
        assertTrue(r.isBlocked());
    }

    @Test
    void microsoftProxyLog() throws Exception {
        QueryRecord r = parse("Microsoft Proxy Server", "w3proxy.log", "",
                "10.0.0.7, carol, Mozilla, N, 12/10/06, 14:30:00, W3Proxy, PROXY1, -, www.example.com, 93.184.216.34, 80, 100, 300, 4096, http, TCP, GET, http://www.example.com/page.html, text/html, Inet, 200",
                "no commas here at all", MicrosoftProxyMasterParser.class);
        assertEquals("carol", r.getLoginName());
        assertEquals("10.0.0.7", r.getIpAddress());
        assertEquals(1165761000000L, r.getDateTime());
        assertEquals("http://www.example.com/page.html", r.getUrl());
        assertEquals(60, r.getCategoryIndex());
        assertEquals("200", r.getResultCode());
        assertFalse(r.isBlocked());
    }

    @Test
    void formatHeaderProxyLog() throws Exception {
        QueryRecord r = parse("CyBlock Appliance", "proxy.log",
                "format=%Ses->client.ip% - %Req->vars.pauth-user% [%SYSDATE%] \"%Req->reqpb.proxy-request%\" %Req->srvhdrs.clf-status% %Req->vars.p2c-cl% %Req->srvhdrs.clf-ct% %Req->vars.wc-rc% \"%Req->headers.user-agent%\"\n",
                "10.0.0.8 - dave [10/Dec/2006:14:30:00 +000] \"GET http://other.test/a.html HTTP/1.1\" 200 1234 text/html 3 \"Mozilla\"",
                "bad", NetscapeProxyMasterLog.class);
        assertEquals("dave", r.getLoginName());
        assertEquals("10.0.0.8", r.getIpAddress());
        assertEquals(1165761000000L, r.getDateTime());
        assertEquals("http://other.test/a.html", r.getUrl());
        assertEquals(0, r.getCategoryIndex());
        assertEquals("200", r.getResultCode());
        // the first record past the header is the one right after it, not the next one
        String first = "10.0.0.8 - dave [10/Dec/2006:14:30:00 +000] \"GET http://other.test/a.html HTTP/1.1\" 200 1234 text/html 3 \"Mozilla\"";
        LogfileData log = LogsTestSupport.logfiles("CyBlock Appliance", "proxy.log", "format=%Ses->client.ip%\n" + first + "\n"
                + first.replace("dave", "erin") + "\n").getSortedUtilLogfileDataIterator().get(0);
        LogfileParser parser = log.getFilter();
        assertTrue(parser.isLogfileAccepted(log));
        assertEquals(first, parser.getFirstRecordPastHeader(log.getFullName()));
    }

    static final long T16 = 1165939200000L, T18 = 1165946400000L;

    /** The ISA Server (MSDE) log's columns are the ones its header names; an ISA log that can't be opened is refused. */
    @Test
    void isaServerMsdeRemoteLogColumnsFromItsHeader() throws Exception {
        QueryRecord r = parse("Microsoft ISA Server (MSDE Remote Server)", "isa.log", "ClientIP|ClientUserName|logTime|protocol|uri|resultcode|bytesrecvd\n",
                "167772165|alice|2006-12-12 16:00:00.000|http|http://www.example.com/index.html|200|2048", "garbage", IsaServerMsdeRemoteLogParser.class);
        assertEquals("alice " + T16 + " 10.0.0.5", r.getLoginName() + " " + r.getDateTime() + " " + r.getIpAddress());
        for (String type : new String[] {"Microsoft ISA Server (MSDE Remote Server)", "Microsoft ISA Server (Extended Format)"}) {
            LogfileData gone = LogsTestSupport.logfiles(type, "isa.log", "ClientIP|ClientUserName|logTime\n").getSortedUtilLogfileDataIterator().get(0);
            Files.delete(new File(gone.getFullName()).toPath());
            assertFalse(gone.getFilter().isLogfileAccepted(gone), type);
        }
    }

    /** The log of a type as the logfile job finds it: valid from its first record's time to its last. */
    private static LogfileData viewed(String type, String file, String text, long first, long last) throws Exception {
        LogfileData log = LogsTestSupport.logfiles(type, file, text).getSortedUtilLogfileDataIterator().get(0);
        assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
        assertTrue(log.isOld(), type + ": " + log.getStatus());
        assertEquals(first, log.getFirstRecordedTime(), type);
        assertEquals(last, log.getLastRecordedTime(), type);
        return log;
    }

    /**
     * The log viewed, then read by the parser of its type as the importer reads it: the records it
     * parses are the given ones (user, time, URL, result, blocked), any other line is refused.
     */
    private static void read(String type, String file, String text, Class<?> family, String... records) throws Exception {
        LogfileData log = viewed(type, file, text, Long.parseLong(records[0].split(" ")[1]),
                Long.parseLong(records[records.length - 1].split(" ")[1]));
        LogfileParser parser = log.getFilter();
        assertTrue(family.isInstance(parser), parser.getClass().getName());
        ConfigFile in = new ConfigFile(log.getFullName());
        assertTrue(LogsTestSupport.config.dataSource.reader.openBufferedReader(in));
        parser.setCurrentLogfile(log);
        List<String> parsed = new ArrayList<>();
        for (String line = parser.readLine(in); line != null; line = parser.readLine(in)) {
            if (parser.verifyRecord(line) && parser.parseRecord(line)) {
                QueryRecord r = LogsTestSupport.config.dataSource.urlRecord;
                parsed.add(r.getLoginName() + " " + r.getDateTime() + " " + r.getUrl() + " " + r.getResultCode() + (r.isBlocked() ? " blocked" : ""));
            }
        }
        LogsTestSupport.config.dataSource.reader.closeBufferedReader(in);
        assertEquals(List.of(records), parsed, type);
    }

    @Test
    void configuredLayoutsOfTheLogsMasterParsers() throws Exception {
        // Check Point: columns named by the header line, a record check, accept and drop
        read("Check Point Firewall", "fw.log",
                "num;date;time;orig;type;action;proto;src;dst;service;user;resource\n"
                + "1;12Dec2006;16:00:00;10.0.0.1;log;accept;tcp;10.0.0.5;93.184.216.34;http;alice;http://www.example.com/index.html\n"
                + "not a record\n"
                + "2;12Dec2006;18:00:00;10.0.0.1;log;drop;tcp;10.0.0.6;93.184.216.35;http;bob;http://blocked.example.org/\n",
                CheckPointFirewallParser.class,
                "alice " + T16 + " http://www.example.com/index.html accept", "bob " + T18 + " http://blocked.example.org/ drop blocked");
        // FortiGate: the syslog line's message of keyword=value fields, status passed and blocked
        read("FortiGate", "fortigate.log",
                "Dec 12 16:00:00,10.0.0.1,notice,date=2006-12-12 time=16:00:00 type=webfilter src=10.0.0.5 user=alice hostname=www.example.com url=/index.html status=passed sentbyte=2048\n"
                + "not a record\n"
                + "Dec 12 18:00:00,10.0.0.1,notice,date=2006-12-12 time=18:00:00 type=webfilter src=10.0.0.6 user=bob hostname=blocked.example.org url=/ status=blocked sentbyte=512\n",
                FortiGateLogs.class,
                "alice " + T16 + " http://www.example.com/index.html passed", "bob " + T18 + " http://blocked.example.org/ blocked blocked");
    }

    @Test
    void configuredLayoutOfTheCustomReaderParsers() throws Exception {
        read("Sidewinder Firewall G2", "sidewinder.log",
                "2006-12-12 16:00:00,f_http_proxy,a_proxy,10.0.0.5,93.184.216.34,alice,http://www.example.com/index.html,200,2048\n"
                + "2006-12-12 17:00:00,f_ftp_proxy,a_proxy,10.0.0.6,93.184.216.35,bob,ftp://ftp.example.org/,226,10\n"
                + "2006-12-12 18:00:00,f_http_proxy,a_proxy,10.0.0.6,93.184.216.35,bob,http://blocked.example.org/,403,512\n",
                SidewinderFirewallG2LogParser.class,
                "alice " + T16 + " http://www.example.com/index.html 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
    }

    @Test
    void configuredLayoutsOfTheParsersOfTheirOwn() throws Exception {
        String alice = "alice " + T16 + " http://www.example.com/index.html 200", bob = "bob " + T18 + " http://blocked.example.org/ 403";
        read("HellGate Appliance", "hellgate.log", "2006-12-12 16:00:00 HTTP 10.0.0.5 alice http://www.example.com/index.html 200 2048\n"
                + "2006-12-12 17:00:00 FTP 10.0.0.6 bob ftp://ftp.example.org/ 226 10\n"
                + "2006-12-12 18:00:00 HTTP 10.0.0.6 bob http://blocked.example.org/ 403 512\n", HellGateApplianceParser.class, alice, bob + " blocked");
        // records of name: value lines, each ended by a line of dashes
        String dashes = "----------------------------------\n";
        read("Trend Micro IWSS", "iwss.log", "Date: 12/12/06 4:00:00 PM\nUser: alice\nClient: 10.0.0.5\nProtocol: http\nHost: www.example.com\nPath: index.html\nResult: 200\n" + dashes
                + "not a record\n" + dashes
                + "Date: 12/12/06 6:00:00 PM\nUser: bob\nClient: 10.0.0.6\nProtocol: http\nHost: blocked.example.org\nPath: \nResult: 403\n" + dashes,
                TrendMicroIwssParser.class, alice, bob + " blocked");
        read("Symantec Web Security", "sws.log", "20061212 160000 10.0.0.5 alice http://www.example.com/index.html 200 2048\nnot a record\n"
                + "20061212 180000 10.0.0.6 bob http://blocked.example.org/ 403 512\n", SymantecWebSecurityParser.class, alice, bob + " blocked");
        // the columns the header names sit one after it, behind each record's number
        read("Blue Coat (CSV)", "bluecoat.csv", "\"date\",\"time\",\"c-ip\",\"cs-username\",\"sc-status\",\"cs-uri\"\n"
                + "1,\"2006-12-12\",\"16:00:00\",\"10.0.0.5\",\"alice\",\"200\",\"http://www.example.com/index.html\"\nnot a record\n"
                + "2,\"2006-12-12\",\"18:00:00\",\"10.0.0.6\",\"bob\",\"403\",\"http://blocked.example.org/\"\n", BlueCoatSystemsCsvParser.class, alice, bob + " blocked");
        read("MIMEsweeper", "mimesweeper.log", "12/12/2006,16:00:00,10.0.0.5,alice,GET,http://www.example.com/index.html,200,2048\nnot a record\n"
                + "12/12/2006,18:00:00,10.0.0.6,bob,GET,http://blocked.example.org/,403,512\n", MimeSweeperWebLog.class, alice, bob + " blocked");
        // an XML log: its records are the elements the layout names, their fields attributes
        viewed("WatchGuard Firebox (XML)", "firebox.xml", "<?xml version=\"1.0\"?>\n<log>\n"
                + "<msg time=\"2006-12-12 16:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/index.html\" status=\"200\"/>\n"
                + "<note text=\"not a record\"/>\n"
                + "<msg time=\"2006-12-12 18:00:00\" src_ip=\"10.0.0.6\" user=\"bob\" site=\"http://blocked.example.org\" path=\"/\" status=\"403\"/>\n</log>\n", T16, T18);
    }

    @Test
    void aMultiLineRecordIsReadOnTheLineThatEndsIt() throws Exception {
        // records of an "A time url" line and a "B result" line, the B line ending the record
        LogfileConfiguration format = new LogfileConfiguration("Two Line Format");
        format.delimeterSet(' ');
        format.dateTimestampSet(true);
        String[][] tokens = {{"datetime", "a", "1"}, {"url", "a", "2"}, {"resultcode", "b", "1"}};
        for (String[] t : tokens) {
            LogfileConfiguration.Token token = new LogfileConfiguration.Token(t[0]);
            token.indexSet(t[2]);
            token.lineIdSet(t[1]);
            format.tokensAdd(token);
            format.requiredTokenNamesAdd(t[0]);
        }
        format.multiLineConfigGet().multiLine(true);
        format.multiLineConfigGet().tokenLineMapGet().put("a", "A .*");
        format.multiLineConfigGet().tokenLineMapGet().put("b", "B .*");
        format.multiLineConfigGet().endOfRecordRegexSet("B .*");
        File log = LogsTestSupport.root.resolve("twoline.log").toFile();
        Files.writeString(log.toPath(), "A " + T16 + " http://www.example.com/index.html\nB 403\n");
        ParsedLogRecord r = LogReaderFactory.createLineReader(format, new FileSource(log)).readRecord();
        assertEquals(T16 + " http://www.example.com/index.html 403", r.getTimestamp().getTime() + " " + r.getMessage() + " " + r.getReferrer());
    }

    /**
     * As the importer reads a log: a token found by its keyword is found past the last column that
     * a token names by index, in a gzipped log whose name does not end in .gz.
     */
    @Test
    void aKeywordTokenPastTheLastIndexedColumnOfAGzippedLog() throws Exception {
        LogfileConfiguration format = new LogfileConfiguration("Keyword Format");
        format.delimeterSet(' ');
        format.dateTimestampSet(true);
        LogfileConfiguration.Token url = new LogfileConfiguration.Token("url"), time = new LogfileConfiguration.Token("datetime");
        url.keywordExpressionSet("url=");
        time.indexSet(0);
        format.tokensAdd(url);
        format.tokensAdd(time);
        format.requiredTokenNamesAdd("url");
        File log = LogsTestSupport.root.resolve("keyword.log").toFile();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(log))) {
            out.write((T16 + " user=alice url=http://www.example.com/index.html\n").getBytes());
        }
        FileSource source = new FileSource(log, CompressedFileHelper.isCompressed(log.getPath()));
        assertEquals("http://www.example.com/index.html", LogReaderFactory.createLineReader(format, source).readRecord().getMessage());
    }

    @Test
    void blueCoatW3cLogTimes() throws Exception {
        read("Blue Coat", "bluecoat.log", "#Software: SGOS 4.2.3.1\n#Version: 1.0\n"
                + "#Fields: date time time-taken c-ip cs-username sc-status s-action sc-bytes cs-method cs-uri\n"
                + "2006-12-12 16:00:00 120 10.0.0.5 alice 200 TCP_MISS 2048 GET http://www.example.com/index.html\nnot a record\n"
                + "2006-12-12 18:00:00 80 10.0.0.6 bob 403 TCP_DENIED 512 GET http://blocked.example.org/\n",
                BlueCoatSystems2Parser.class, "alice " + T16 + " http://www.example.com/index.html 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
    }

    @Test
    void linesEndedByCarriageReturnsAlone() throws Exception {
        read("Symantec Web Security", "sws.log", "20061212 160000 10.0.0.5 alice http://www.example.com/index.html 200 2048\rnot a record\r"
                + "20061212 180000 10.0.0.6 bob http://blocked.example.org/ 403 512\r",
                SymantecWebSecurityParser.class, "alice " + T16 + " http://www.example.com/index.html 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
    }

    @Test
    void apacheProxyLogResultCodes() throws Exception {
        read("Apache Proxy", "access_log", "10.0.0.5 - alice [12/Dec/2006:16:00:00 +0000] \"GET http://www.example.com/index.html HTTP/1.0\" 200 2048\n"
                + "not a record\n10.0.0.6 - bob [12/Dec/2006:18:00:00 +0000] \"GET http://blocked.example.org/ HTTP/1.0\" 403 512\n",
                ApacheProxyParser.class, "alice " + T16 + " http://www.example.com/index.html 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
    }

    @Test
    void syslogWelfTimes() throws Exception {
        read("Syslog", "welf.log", "id=alice time=\"2006-12-12 16:00:00\" fw=10.0.0.1 proto=http src=10.0.0.5 dstname=www.example.com arg=/index.html result=200 sent=2048\n"
                + "not a record\nid=bob time=\"2006-12-12 18:00:00\" fw=10.0.0.1 proto=http src=10.0.0.6 dstname=blocked.example.org arg=/ result=403 sent=512\n",
                SyslogParser.class, "alice " + T16 + " http://www.example.com/index.html 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
        // SonicWALL's page token keeps its "arg=" keyword, which stays out of the URL
        read("SonicWALL", "sonicwall.log", "id=fw time=\"2006-12-12 16:00:00\" proto=tcp/http src=10.0.0.5:1043:X0 dstname=www.example.com arg=/find?q=a usr=\"alice\" result=200 sent=2048\n"
                + "id=fw time=\"2006-12-12 18:00:00\" proto=tcp/http src=10.0.0.6:1044:X0 dstname=blocked.example.org arg=/ usr=\"bob\" result=403 sent=512\n",
                SonicWallApplianceLog.class, "alice " + T16 + " http://www.example.com/find?q=a 200", "bob " + T18 + " http://blocked.example.org/ 403 blocked");
    }
}
