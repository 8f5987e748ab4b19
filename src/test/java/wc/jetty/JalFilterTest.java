package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The filter, protocol, category, classification and list calls on the reporter's settings. */
class JalFilterTest {

    @Test
    void theReporterHasNoFilterPlugin() throws Exception {
        assertEquals("{\"ERROR\":\"no_filter\"}", JalTestServer.page("filter",
                "$f = new Java('wc.jetty.jal.jalFilter', $sid);\necho $f->getFilterStatusInfo();"));
    }

    @Test
    void protocolLoggingAndBlockingSettings() throws Exception {
        String page = JalTestServer.page("protocol",
                "$p = new Java('wc.jetty.jal.jalProtocol', $sid);\necho $p->getProxyConfiguration();");
        assertTrue(page.contains("\"logging_enabled\"") && page.contains("\"blocking_enabled\""), page);
    }

    @Test
    void noCustomCategoriesYet() throws Exception {
        // under the limit, a new category is offered
        assertTrue(new org.json.JSONObject("{\"-1\":\"Create New Category\",\"WARNING\":\"NO_CUSTOM\"}").similar(new org.json.JSONObject(
                JalTestServer.page("categories", "$c = new Java('wc.jetty.jal.jalCategories');\necho $c->getCustomCategories();"))));
    }

    @Test
    void classificationsOfTheCategories() throws Exception {
        String page = JalTestServer.page("classifications",
                "$c = new Java('wc.jetty.jal.jalClassificationPolicies');\necho $c->getCategories();");
        assertTrue(page.contains("\"classifications\"") && page.contains("\"categories\""), page);
        // the built-in classifications' names (propPulldowns)
        assertTrue(page.contains("\"1\":\"Acceptable\"") && !page.contains("ERROR"), page);
    }

    @Test
    void theClassificationsTakeTheirOwnColors() throws Exception {
        // acceptable (1): its foreground and background colors (propsColors' defaults), not the title's
        assertEquals("white green", JalTestServer.page("colors", "$c = new Java('wc.jetty.jal.jalCategories');\n"
                + "echo $c->getUserForegroundColor()->get('1') . ' ' . $c->getUserBackgroundColor()->get('1');"));
    }

    @Test
    void anAddedClassificationPolicyKeepsItsClassificationsWhenLoadedAgain() throws Exception {
        // the policy is saved and loaded again at once: D_Other (uid 0) made Unacceptable stays so
        assertEquals("true 2", JalTestServer.page("policy",
                "$c = new Java('wc.jetty.jal.jalClassificationPolicies');\n$m = new Java('java.util.HashMap');\n"
                + "$m->put('D_Other', '2');\necho json_encode($c->addClassificationPolicy('Staff', $m)->isSuccess());\n"
                + "echo ' ' . $c->getClassification('Staff', 0)->classificationIndexGet();"));
    }

    @Test
    void theListIsTheStandardOne() throws Exception {
        assertEquals("false", JalTestServer.page("list",
                "$l = new Java('wc.jetty.jal.jalList');\necho json_encode($l->isListVersion7());"));
    }

    @Test
    void aGroupDroppedFromABlockPolicyGoesBackToTheDefaultPolicy() throws Exception {
        String uid = JalTestServer.groupUid("Interns");
        String set = "$f = new Java('wc.jetty.jal.jalFilter', $sid);\n$p = new Java('java.util.HashMap');\n$p->put('policy', 'Strict');\n"
                + "$p->put('selected_policy', 'Strict');\n$p->put('gaiIDList', '');\n$p->put('gaiGroupList', '";
        String save = "');\n$f->setBlockCategoriesPolicy($p, new Java('java.util.HashMap'), new Java('java.util.ArrayList'));";
        JalTestServer.page("blockpolicy", set + uid + save);
        JalTestServer.page("blockpolicy", set + save);
        // the group file's block policy column
        assertTrue(unnamed.JobsTestServer.soon(() -> java.nio.file.Files.readString(JalTestServer.root.resolve("wc/cf/db/gai/gai0.cfg"))
                .contains("Interns|" + uid + "|Enterprise|1|-|Default|"), 30000));
    }
}
