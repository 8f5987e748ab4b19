package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.utils.xml.xmlLogfiles;

/**
 * Job 2, the parse: a logfile of a type, found by its logfile configuration, gets the parser
 * registered for the type; the parser takes the log's layout from its header or first record and
 * fills the record with its user, address, time, URL, category and result; a line it can't read is
 * refused. One type per family of parsers (the base parser they share).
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
                "no commas here at all", MicrosoftProxyLogParser2.class);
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
    }
}
