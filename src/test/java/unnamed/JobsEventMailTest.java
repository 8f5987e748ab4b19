package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.throttle.throttleManager;
import wc.utils.event.BandwidthExceededEvent;
import wc.utils.event.LogfilesDatabaseErrorEvent;
import wc.utils.event.WCEventThread;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfilesDb;

/**
 * Events by e-mail, through the event thread the server's start runs: the
 * administrator (EMAIL_ADDRESS_ADMINISTRATOR_TO of cfs.cfg) is mailed at the configured e-mail
 * server when the bandwidth monitor raises its event (the kb/s threshold, and the throttle policy
 * it puts in force), and when a logfile database of a configuration can't be read. The proxy that
 * raises the bandwidth event runs only under a licence, so the test queues the monitor's event.
 */
class JobsEventMailTest {

    @Test
    void theAdministratorIsMailedOfBandwidthThrottleAndDatabaseEvents() throws Exception {
        // The static configuration and profile are shared with other tests; the finally block puts
        // both back.
        cfsCfgMaster before = ProxyServer.config;
        String profile = cfsCfgMaster.profile;
        // a free loopback port, so the e-mail server doesn't clash with another one running
        GreenMail smtp = new GreenMail(new ServerSetup(JobsTestServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            JobsTestServer root = new JobsTestServer("EMAIL_SERVER_PORT=" + smtp.getSmtp().getPort());
            // product paths point at this root, so the event thread reads its cfs.cfg
            utilProductPaths.reset(root.root.toString(), "cf");
            // the configuration file name the start gives (another test's server may have set another)
            cfsCfgMaster.profile = "cfs.cfg";
            ProxyServer.config = new LocalCfgMaster(root.root.toString(), "cfs.cfg");
            ProxyTestSupport.events();
            // policy 7, named "Peak hours", is the name the throttle mail must carry; removed in
            // the finally block
            throttleManager.getInstance().addPolicy("Peak hours", 7, true, true);

            // the measured 9.5 kb/s is the figure the mail must name
            WCEventThread.getInstance().queueEvent(new BandwidthExceededEvent(9.5, 7.0, new Date()));
            // a database logfile configuration's engine registers the error mail; its event as the
            // configuration's update raises it when the database can't be read
            new xmlLogfilesDb(ProxyServer.config, "WatchGuard (PostgreSQL Database)", "127.0.0.1", "5432", "nosuchdb", "wc", "", 0);
            LogfilesDatabaseErrorEvent error = new LogfilesDatabaseErrorEvent();
            error.setLogfileConfigurationAliasName("Firewall logs");
            error.setExceptionMessage("FATAL: database \"nosuchdb\" does not exist");
            error.setServer("127.0.0.1");
            error.setPort("5432");
            WCEventThread.getInstance().queueEvent(error);

            // Three mails are expected: the bandwidth one, the throttle policy one and the
            // database error one. The wait's result is ignored; the count is asserted below.
            smtp.waitForIncomingEmail(20000, 3);
            List<String> subjects = new ArrayList<String>();
            for (MimeMessage mail : smtp.getReceivedMessages()) {
                // every mail goes to the administrator's address and comes from wc@localhost
                assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());
                assertEquals("wc@localhost", mail.getFrom()[0].toString());
                subjects.add(mail.getSubject() + ": " + GreenMailUtil.getBody(mail));
            }
            // an exact count, so an extra or missing mail fails the test
            assertEquals(3, subjects.size(), "" + subjects);
            assertTrue(subjects.stream().anyMatch(s -> s.startsWith("Kb/s Threshold Exceeded: ") && s.contains("9.5 kb/s")), "" + subjects);
            assertTrue(subjects.stream().anyMatch(s -> s.contains("Peak hours")), "" + subjects);
            assertTrue(subjects.stream().anyMatch(s -> s.startsWith("Firewall logs Logfile Database Error: ")
                    && s.contains("nosuchdb") && s.contains("127.0.0.1:5432")), "" + subjects);
        } finally {
            throttleManager.getInstance().removePolicy(7);
            throttleManager.getInstance().resetCurrent();
            ProxyServer.config = before;
            cfsCfgMaster.profile = profile;
            smtp.stop();
        }
    }

    /** The e-mail screen's test of a server that can't be reached shows its error (not "Status: null"). */
    @Test
    void aFailedTestMailShowsItsError() throws Exception {
        JobsTestServer server = JobsTestServer.shared();
        // a free port with nothing listening, so the send fails and its error is shown
        String result = server.post("/setup/email/index.html", "L1", "setup", "L2", "email", "Administrators Address:",
                "admin@localhost", "emailserver", "127.0.0.1", "Port:", "" + JobsTestServer.freePort(), "Test", "Test",
                "Done", "true");
        assertTrue(result.contains("body1error") && result.contains("ERROR: unable to send e-mail to (admin@localhost)"), result);
    }
}
