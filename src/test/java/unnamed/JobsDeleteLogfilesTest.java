package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

/**
 * The logfile delete schedule: at the hour the logfiles screen schedules
 * (setScheduleEnabled, setScheduleHour, setScheduleLabel) the delete logfiles thread finds the
 * logs whose last record is older than the constraint and reports them in the event log; it
 * deletes none (its removal is marked FUTURE). The reporter's start runs the thread only under a
 * licence (isDeleteLogfilesEnabled), so the test runs it as the start would. The database data
 * delete of the data manager is LogsScheduleTest's.
 */
class JobsDeleteLogfilesTest {

    @Test
    void theScheduledHourReportsTheExpiredLogfiles() throws Exception {
        LogsTestSupport.root();
        // the thread looks at every configuration: those of other tests stand aside meanwhile
        Set<xmlLogfiles> others = new HashSet<xmlLogfiles>(cfsCfgMaster.xmgr.getXmlLogfiles());
        cfsCfgMaster.xmgr.getXmlLogfiles().clear();
        long now = System.currentTimeMillis();
        // one day in milliseconds, 86,400,000
        long day = 24L * 3600 * 1000;
        // the logs' record times, as the logfile job reads them: one ten days old, one an hour old
        xmlLogfiles logs = LogsTestSupport.logfiles("Squid", "old.log", squid(now - 10 * day));
        LogfileData old = logs.getSortedUtilLogfileDataIterator().get(0);
        // the record times are set directly, so the age the thread sees doesn't hang on the file's
        // parsing
        logs.setRecordedTimes(old, now - 10 * day, now - 10 * day);
        logs = LogsTestSupport.logfiles("Squid", "new.log", squid(now - 3600000));
        logs.setRecordedTimes(logs.getSortedUtilLogfileDataIterator().get(0), now - 3600000, now - 3600000);
        // the handler is called from the delete thread while the test reads the list, hence a
        // concurrent list
        List<String> events = new CopyOnWriteArrayList<String>();
        logging.getInstance().startEventLog(Paths.get(LogsTestSupport.root.toString(), "wc/cf/log").toString());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                events.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("wc.event").addHandler(handler);
        try {
            LogsTestSupport.config.setScheduleEnabled("true");
            // the current hour, so the thread's first check falls in the scheduled hour
            LogsTestSupport.config.setScheduleHour(String.valueOf(DateUtil.nowHourOfDay()));
            // of the two logs only the ten-day-old one is past this constraint, hence the count of
            // "1"
            LogsTestSupport.config.setScheduleLabel("7-D");
            Thread thread = new Thread(new DeleteLogfilesThread());
            // a daemon, so a thread still looping doesn't keep the JVM alive after the test
            thread.setDaemon(true);
            thread.start();

            assertTrue(JobsTestServer.await(() -> events.contains("number of logfiles files to automatically delete \"1\""), 20000),
                    "" + events);
            // the thread only reports, so the old log is still on disk
            assertTrue(Files.exists(Paths.get(old.getFullName())));
        } finally {
            Logger.getLogger("wc.event").removeHandler(handler);
            LogsTestSupport.config.setScheduleEnabled("false");
            cfsCfgMaster.xmgr.getXmlLogfiles().addAll(others);
        }
    }

    /**
     * A Squid access log line whose first field is the time in whole seconds with ".000": 12,345
     * ms gives "12.000".
     */
    private static String squid(long time) {
        return (time / 1000) + ".000    120 10.0.0.5 TCP_MISS/200 2048 GET http://www.example.com/ alice"
                + " DIRECT/93.184.216.34 text/html\n";
    }
}
