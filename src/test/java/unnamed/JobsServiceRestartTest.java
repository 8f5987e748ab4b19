package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * The service restart job, on the README's reporter server: switching the
 * interface to its non-secure mode from the PHP interface queues the restart job, which asks the
 * service wrapper to restart the server; with no wrapper the server ends, after the event log
 * tells of the restart. The support upload: the profiling files the PHP interface sends are zipped
 * and uploaded to the support FTP server (SUPPORT_FTP_SERVER, here an in-memory one on this
 * machine's port 21; its account is the maker's unless SUPPORT_FTP_USER and SUPPORT_FTP_PASSWORD
 * name another), and the event log gives the address support fetches them from.
 */
class JobsServiceRestartTest {

    @Test
    void theRestartJobEndsTheServerOutsideTheWrapper() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            String answer = server.page("restart", "$h = new Java('java.util.HashMap');\n$h->put('secureBrowser', 'false');\n"
                    + "$h->put('session', $sid);\n$a = new Java('wc.jetty.jal.jalAdministration');\necho $a->setSecureBrowser($h);");
            assertTrue(answer.contains("Switched to non-secure interface mode."), answer);
            assertTrue(server.ended(30000));
            assertTrue(server.eventLog().contains("Restarting..."));
        } finally {
            server.stop();
        }
    }

    @Test
    void theProfilingFilesAreUploadedToSupport() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/pub/SUPPORT"));
        ftp.setFileSystem(files);
        ftp.addUserAccount(new UserAccount("<ftp-user>", "<ftp-password>", "/"));
        ftp.start();
        JobsTestServer server = new JobsTestServer("SUPPORT_FTP_SERVER=127.0.0.1").start();
        try {
            String url = server.page("support", "$h = new Java('wc.jetty.jal.jalHelp');\n$h->sendProfiling();\necho $h->retrieveUrl();");
            assertTrue(url.startsWith("http://downloads.support.example/pub/SUPPORT/"), url);
            String name = url.substring(url.indexOf("/pub/"));
            assertTrue(JobsTestServer.soon(() -> files.exists(name), 20000), server.eventLog());
            assertTrue(JobsTestServer.soon(() -> server.eventLog().contains("for technical support(" + url + ")"), 10000));
        } finally {
            server.stop();
            ftp.stop();
        }
    }

    @Test
    void theSupportUploadLogsInWithTheSetAccount() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/pub/SUPPORT"));
        ftp.setFileSystem(files);
        ftp.addUserAccount(new UserAccount("support", "secret", "/"));
        ftp.start();
        JobsTestServer server = new JobsTestServer("SUPPORT_FTP_SERVER=127.0.0.1", "SUPPORT_FTP_USER=support", "SUPPORT_FTP_PASSWORD=secret").start();
        try {
            String url = server.page("support", "$h = new Java('wc.jetty.jal.jalHelp');\n$h->sendProfiling();\necho $h->retrieveUrl();");
            assertTrue(JobsTestServer.soon(() -> files.exists(url.substring(url.indexOf("/pub/"))), 20000), server.eventLog());
        } finally {
            server.stop();
            ftp.stop();
        }
    }
}
