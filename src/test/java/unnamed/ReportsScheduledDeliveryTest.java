package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * A scheduled report request, as the scheduler makes it, is run by the request thread,
 * saved and mailed to the other e-mail address. The server runs unlicensed: the licence check
 * stops the report's content, so the saved report is the licence notice and the mail says the
 * report could not be created (subject "INVALID KEY"), and that is the result. Delivered as PDF,
 * the report is converted by the renderer of the runtime root (the stubs/ stand-in).
 */
class ReportsScheduledDeliveryTest
{
    @TempDir
    Path root;

    /**
     * Reads as ISO-8859-1 so every byte decodes and a binary PDF never throws on malformed input;
     * an unreadable file gives "", which simply fails the match instead of aborting the walk.
     */
    private static String read(Path file)
    {
        try
        {
            return Files.readString(file, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        catch (java.io.IOException e)
        {
            return "";
        }
    }

    @Test
    void scheduledReportIsMailedWithTheLicenceNotice() throws Exception
    {
        // Finds a free port by binding port 0 and closing it, so GreenMail and the reporter's
        // EMAIL_SERVER_PORT agree on one port that no fixed number could clash over.
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        try
        {
            cfsCfgMaster config = ReportsTestSupport.configuration(root);
            config.setValue("EMAIL_SERVER_PORT", "" + port);
            // ProxyServer.scheduler is a static shared by every test in the JVM, so it is set here
            // before the run rather than relied on.
            ProxyServer.scheduler = new ReportWriter();
            // The renderer goes where the reporter looks under the root,
            // wc/utils/wkhtmltopdf/wkhtmltopdf.
            Path renderer = Files.createDirectories(root.resolve("wc/utils/wkhtmltopdf")).resolve("wkhtmltopdf");
            Files.copy(Path.of("stubs/wkhtmltopdf/wkhtmltopdf"), renderer);
            // Files.copy is not asked to keep attributes, so the execute bit is set explicitly or
            // the renderer could not be run as a process.
            renderer.toFile().setExecutable(true);

            cfsJobRequestData request = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
            request.scheduledReportSet();
            request.typeOfReportIndexSet(utilReportTypes.RT_TOP_USERS_INDEX);
            request.identitySet("admin");
            request.identitySaveDirectorySet(Files.createDirectories(root.resolve("reports")).toString());
            request.selectedIdsAdd("alice");
            request.howToReceiveReportSet(ReportOptions.typeEmailUsers);
            request.otherEmailAddressSet("manager@example.test");
            request.deliveryFormatSet("pdf");

            // run() rather than start(): the report finishes on the test thread before the
            // assertions.
            new ReportRequestThread(request, ReportRequestThread.typeReport(), config).run();

            // Sending is asynchronous to the SMTP server, so up to 10 s is allowed for the first
            // message.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals("manager@example.test", messages[0].getAllRecipients()[0].toString());
            assertTrue(messages[0].getSubject().contains("INVALID KEY"), messages[0].getSubject() + " / " + GreenMailUtil.getBody(messages[0]));
            assertTrue(GreenMailUtil.getBody(messages[0]).contains("could not be created"), GreenMailUtil.getBody(messages[0]));
            // Files.walk holds directory handles open until its stream is closed.
            try (java.util.stream.Stream<Path> files = Files.walk(root))
            {
                assertTrue(files.filter(f -> f.toString().endsWith(".htm") || f.toString().endsWith(".html"))
                                .anyMatch(f -> read(f).contains("activation key is not valid")));
            }
            try (java.util.stream.Stream<Path> files = Files.walk(root))
            {
                // "%PDF" is the file header a PDF starts with, so a renamed HTML file would not
                // pass.
                assertTrue(files.anyMatch(f -> f.toString().endsWith(".pdf") && read(f).startsWith("%PDF")));
            }

            // e-mailed to the individual users: the report is written in the program's e-mail folder
            Path mailed = Path.of(utilProductPaths.getReportsEmailDirectory(), "admin");
            // The folder is emptied so the match below can only find the second run's file.
            try (java.util.stream.Stream<Path> files = Files.list(mailed))
            {
                files.forEach(f -> f.toFile().delete());
            }
            request.howToReceiveReportSet(ReportOptions.typeEmailGroups);
            new ReportRequestThread(request, ReportRequestThread.typeReport(), config).run();
            // The count covers all received messages, so 2 means one more after the first.
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            try (java.util.stream.Stream<Path> files = Files.list(mailed))
            {
                // Only the mailed-to-users run writes a file named after the selected ID, e.g.
                // Top_Users_<...>alice.pdf.
                assertTrue(files.anyMatch(f -> f.getFileName().toString().matches("Top_Users_.*alice\\.pdf")));
            }
        }
        finally
        {
            mail.stop();
        }
    }

    /** A report's request as the archive writes and reads it for the viewer: text with an ampersand comes back. */
    @Test
    void theArchivedRequestReadsBackASaveFolderWithAnAmpersand() throws Exception
    {
        ReportsTestSupport.configuration(root);
        cfsJobRequestData request = new cfsJobRequestData(JobLabels.reportLabel(), 2, ReportRequestThread.typeReport());
        request.identitySaveDirectorySet("/reports/R&D");
        // The round trip through toXml must escape the ampersand on writing and restore it on
        // reading.
        ReportRequestArchiveReader archived = new ReportRequestArchiveReader(new java.io.ByteArrayInputStream(request.toXml().getBytes()));
        archived.parseData();
        assertEquals("/reports/R&D", archived.getReportRequest().identitySaveDirectoryGet());
    }
}
