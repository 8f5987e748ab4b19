package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The array of servers: without a licence key the primary reports it. */
class JalArrayTest {

    @Test
    void thePrimaryWithoutAnActivationKey() throws Exception {
        String page = JalTestServer.page("array",
                "$a = new Java('wc.jetty.jal.jalArray');\necho $a->sortedArraysGet();");
        // The primary flag and the key message must both appear in the same answer.
        assertTrue(page.contains("\"primary\":true") && page.contains("No Activation Key"), page);
    }

    @Test
    void noMessagesWaitForSecondaries() throws Exception {
        // With no secondaries, the list of pending messages is an empty JSON array, compared
        // exactly.
        assertEquals("[]", JalTestServer.page("arraycomm",
                "echo java_class('wc.jetty.jal.jalArrayCommunicator')->arrayPendingMessagesGet();"));
    }
}
