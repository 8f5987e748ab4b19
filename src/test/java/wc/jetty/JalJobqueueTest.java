package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The job queue and the real-time monitors. */
class JalJobqueueTest {

    @Test
    void theQueueOfThisPrimary() throws Exception {
        String page = JalTestServer.page("jobqueue",
                "echo java_class('wc.jetty.jal.jalJobqueue')->getJobqueueData();");
        // The answer must have both keys even with this server alone in the array.
        assertTrue(page.contains("\"primary\"") && page.contains("\"member\""), page);
    }

    @Test
    void theMonitorsAreStoppedUntilStarted() throws Exception {
        String page = JalTestServer.page("monitors",
                "$m = new Java('wc.jetty.jal.jalMonitor', $sid);\n"
                + "$p = new Java('wc.jetty.jal.jalProtocolMonitor', $sid);\n"
                + "echo $m->getData($sid) . $p->getData($sid);");
        // Both monitors answer stopped with empty data until started. Their two answers are joined
        // and compared exactly.
        assertTrue(page.equals("{\"data\":\"\",\"status\":\"stopped\"}{\"data\":\"\",\"status\":\"stopped\"}"), page);
    }
}
