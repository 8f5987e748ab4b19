package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Administration, data manager, groups and proxy settings. */
class JalAdministrationTest {

    @Test
    void memoryOptions() throws Exception {
        String page = JalTestServer.page("memoryoptions",
                "$a = new Java('wc.jetty.jal.jalAdministration');\necho json_encode($a->getMemoryOptions());");
        assertTrue(page.contains("\"256 MB\""), page);
    }

    @Test
    void theDatabaseOfTheDataManager() throws Exception {
        assertEquals("postgresql/5432", JalTestServer.page("datamanager",
                "$d = java_class('wc.jetty.jal.jalDataManager');\n"
                + "echo $d->cfgGet('highLevelType') . '/' . $d->getConfigurationValue('postgresql', 'defaultPort');"));
    }

    @Test
    void theProgramsDatabaseAnswers() throws Exception {
        String page = JalTestServer.page("database",
                "$a = new Java('wc.jetty.jal.jalAdministration');\necho json_encode($a->getDatabaseInformation());");
        assertTrue(page.contains("\"db_product_name_version\":\"PostgreSQL"), page);
    }

    @Test
    void theDefaultGroup() throws Exception {
        assertEquals("1", JalTestServer.page("gai",
                "echo java_class('wc.jetty.jal.jalGai')->getDefaultGroupUid($sid);"));
    }

    @Test
    void theProxyLoginSetting() throws Exception {
        assertEquals("moderate", JalTestServer.page("proxy",
                "echo java_class('wc.jetty.jal.jalProxy')->cfgGet('usernameSetting');"));
    }
}
