package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The scheduler: a report scheduled for this hour through the PHP interface
 * (jalReports.createScheduleReport) is saved in the schedule folder (wc/cf/db/sched); at the next
 * start the scheduler thread queues it, not the one due at another hour; the queued report runs and
 * is mailed (unlicensed, with the licence notice) to the administrator, as a waited-for report is.
 */
class JobsSchedulerTest {

    private static String schedule(int hour, String to) {
        return "WHEN=Yesterday\nHOUR=" + (hour % 12 == 0 ? 12 : hour % 12) + " " + (hour < 12 ? "A.M." : "P.M.")
                + "\nTYPE_OF_REPORT=15\nREPORT_DELIVERY=6\nOTHER_DELIVERY=" + to + "\nIDENTITY=admin\nID=alice\n";
    }

    @Test
    void theReportScheduledForThisHourRunsAtItsTime() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(JobsTestServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        JobsTestServer server = new JobsTestServer("EMAIL_SERVER_PORT=" + smtp.getSmtp().getPort());
        try {
            int hour = LocalTime.now().getHour();
            server.write("wc/cf/db/sched/sched2.cfg", schedule((hour + 3) % 24, "later@example.test"));
            server.start();
            String made = server.page("sched", "$r = new Java('wc.jetty.jal.jalReports', $sid);\n$r->cfgSet($sid, array("
                    + "'manualReport' => 'false', 'typeOfReportIndex' => '15', 'reportDelivery' => 'Email Report(s) to Group(s) Recipient(s)', "
                    + "'timeframe' => 'Yesterday', 'scheduleHour' => '" + (hour % 12 == 0 ? 12 : hour % 12) + "', 'scheduleAmPm' => '"
                    + (hour < 12 ? "A.M." : "P.M.") + "', 'timeframeFilter' => 'Default', 'reportType' => 'Static', "
                    + "'outputFormat' => 'HTML', 'idType' => '0', 'gaiSearchUsers' => 'alice'), new Java('java.util.ArrayList'));\n"
                    + "echo $r->createScheduleReport();");
            assertTrue(made.contains("\"result\":true") && server.read("wc/cf/db/sched/sched3.cfg").contains("ID=alice"), made);
            server.stop();
            server.start();
            String queue = server.get("/administration/jobqueue/jobqueue/hidden/index.html");
            assertEquals(1, queue.split("<TD>Report</TD><TD>User Audit Detail</TD>").length - 1, queue);

            assertTrue(smtp.waitForIncomingEmail(120000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());
            assertTrue(mail.getSubject().contains("alice"), mail.getSubject());
        } finally {
            server.stop();
            smtp.stop();
        }
    }
}
