package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 11 of issue 5, the service restart job, on the README's reporter server: switching the
 * interface to its non-secure mode from the PHP interface queues the restart job, which asks the
 * service wrapper to restart the server; with no wrapper the server ends, after the event log
 * tells of the restart.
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
}
