package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import unnamed.JobsTestServer;

/** The interface's filter and protocol calls on the filter server begun behind the licence check. */
@Tag("licensed")
class JalFilterServerBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = JobsTestServer.behindTheCheck("cyblock");
    }

    @Test
    void theProtocolBlockingTreeHoldsTheShippedProtocols() throws Exception {
        String page = server.page("protocols",
                "$p = new Java('wc.jetty.jal.jalProtocol', $sid);\necho $p->getBlockProtocolData('Default');");
        assertTrue(new JSONObject(page).getJSONObject("Remote Access").similar(new JSONObject("{\"SSH\":\"FALSE\",\"Telnet\":\"FALSE\"}")), page);
    }

    @Test
    void aFirstStartHasTheBlockPoliciesOfTheFilterServer() throws Exception {
        String page = server.page("blockpolicies", "$r = new Java('wc.jetty.jal.jalReportsPolicy', $sid);\n"
                + "$f = new Java('wc.jetty.jal.jalFilter', $sid);\n"
                + "echo json_encode($r->getPolicies('BLOCK')) . '|' . $f->getBlockCategories('Default') . '|' . $f->getBlockCategories('Block All');");
        String[] answers = page.split("\\|");
        assertTrue(new JSONArray(answers[0]).toList().containsAll(java.util.List.of("Default", "Allow All", "Block All")), page);
        assertTrue(answers[1].startsWith("[") && new JSONArray(answers[2]).getJSONObject(0).getInt("blocked") == 1, page);
    }
}
