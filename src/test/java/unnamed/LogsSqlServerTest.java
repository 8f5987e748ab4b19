package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsXmlManager;
import wc.utils.xml.xmlLogfiles;
import wc.utils.xml.xmlLogfilesDb;

/**
 * As far as it runs without SQL Server: the logs of an ISA server kept in its MSDE (SQL
 * Server) databases are a logfile configuration of the server (address, user, password),
 * made as the logfile wizard makes it, saved and read back by the logfile manager; its logfile
 * search can't read the database (no SQL Server here), finds no logs and mails the administrator
 * the configuration's database error.
 */
class LogsSqlServerTest {

    @Test
    void theDatabaseConfigurationIsSavedAndItsUnreadableDatabaseMailedAsAnError() throws Exception {
        LogsTestSupport.root();
        // Mail server on a free local port; EMAIL_SERVER_PORT sends the administrator's mail to
        // it.
        GreenMail smtp = new GreenMail(new ServerSetup(ProxyTestSupport.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            LogsTestSupport.config.setValue("EMAIL_SERVER_PORT", String.valueOf(smtp.getSmtp().getPort()));
            ProxyTestSupport.events();
            // 1433 is SQL Server's default port, and the error mail names it.
            String port = "1433";
            // what the wizard's search and create do (jalLogfileConfiguration.startSearchJob, createLogfileConfiguration)
            cfsCfgMaster.xmgr.addTemp("admin", "Microsoft ISA Server (MSDE Database)", "127.0.0.1", port, "isalogs", "reader", "secret", 0);
            xmlLogfiles isa = cfsCfgMaster.xmgr.getTemp("admin");
            isa.aliasSet("ISA logs");
            cfsCfgMaster.xmgr.add(isa);
            // The temporary entry is keyed by user and is dropped once it is added.
            cfsCfgMaster.xmgr.deleteTemp("admin");

            // A fresh manager reads the saved file, so the asserts check what was written rather
            // than the object in memory.
            cfsXmlManager again = new cfsXmlManager(LogsTestSupport.config);
            xmlLogfilesDb read = (xmlLogfilesDb) again.getXmlLogfiles(isa.uidGet());
            // MSDE is asked on its fixed port for its ISALOG databases: no port or database is kept
            assertEquals("127.0.0.1|reader|secret|ISA logs", read.pathGet() + "|" + read.dbusernameGet() + "|"
                    + read.dbpasswordGet() + "|" + read.aliasGet());
            assertTrue(read.dbEngineGet() instanceof MsdeIsaInterface);
            // a password with a quote and angle brackets is read back as typed
            ((xmlLogfilesDb) isa).dbpasswordSet("se\"<cret>");
            // Written so that the new manager reads the changed password.
            cfsCfgMaster.xmgr.write();
            assertEquals("se\"<cret>", ((xmlLogfilesDb) new cfsXmlManager(LogsTestSupport.config).getXmlLogfiles(isa.uidGet())).dbpasswordGet());

            assertTrue(new LogfileSearchJob(LogsTestSupport.config, null, false).performJob());
            assertTrue(isa.getSortedUtilLogfileDataIterator().isEmpty());
            // Waits up to 20 s for the one error mail.
            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            String text = mail.getSubject() + ": " + GreenMailUtil.getBody(mail);
            assertTrue(text.startsWith("ISA logs Logfile Database Error: ") && text.contains("127.0.0.1:" + port), text);
        } finally {
            // Removed by alias in finally, so a failed assert leaves no ISA configuration behind
            // for later tests in this JVM.
            cfsCfgMaster.xmgr.delete(cfsCfgMaster.xmgr.getXmlLogfiles().stream()
                    .filter(x -> "ISA logs".equals(x.aliasGet())).findFirst().map(xmlLogfiles::uidGet).orElse(""));
            smtp.stop();
        }
    }
}
