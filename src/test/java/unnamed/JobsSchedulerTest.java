package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Job 2 of issue 5, the scheduler: the scheduler thread the README's start runs finds the
 * scheduled reports of the schedule folder (wc/cf/db/sched) and queues the one due this hour, not
 * the one due at another hour; the queued report runs and is mailed (unlicensed, with the licence
 * notice) to the schedule's address.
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
            server.write("wc/cf/db/sched/sched1.cfg", schedule(hour, "now@example.test"));
            server.write("wc/cf/db/sched/sched2.cfg", schedule((hour + 3) % 24, "later@example.test"));
            server.start();
            String queue = server.get("/administration/jobqueue/jobqueue/hidden/index.html");
            assertEquals(1, queue.split("<TD>Report</TD><TD>User Audit Detail</TD>").length - 1, queue);

            assertTrue(smtp.waitForIncomingEmail(120000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("now@example.test", mail.getAllRecipients()[0].toString());
            assertTrue(mail.getSubject().contains("alice"), mail.getSubject());
        } finally {
            server.stop();
            smtp.stop();
        }
    }
}
