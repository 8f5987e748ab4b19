package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Help and logfile configuration. */
class JalHelpTest {

    @Test
    void theDefaultXmlScriptRuns() throws Exception {
        String page = JalTestServer.page("xmlscript",
                "$h = new Java('wc.jetty.jal.jalHelp');\n"
                + "$s = $h->getDefaultXMLScript();\n"
                + "echo $s . $h->executeXMLScript($s);");
        assertTrue(page.contains("setLocationType") && page.endsWith("<top>\n</top>"), page);
    }

    @Test
    void theLogfileWizardKeepsItsValues() throws Exception {
        assertEquals("/var/log/squid", JalTestServer.page("logfilewizard",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$l->startLogfileConfigWizard();\n"
                + "$l->setLogfileConfigWizardValue('path', '/var/log/squid');\n"
                + "$again = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "echo $again->getLogfileConfigWizardValue('path');"));
    }

    @Test
    void logfileTypes() throws Exception {
        String page = JalTestServer.page("logfiletypes",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\necho json_encode($l->getLogfileTypes());");
        assertTrue(page.contains("\"Blue Coat\""), page);
    }

    @Test
    void theAboutPageShowsTheVersionAndBuildNumberTheBuildWrote() throws Exception {
        String page = JalTestServer.page("about", "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->getAboutPage();");
        try (JarFile jar = new JarFile(JalTestServer.root.resolve("wc/wavecrest.jar").toFile())) {
            Attributes built = jar.getManifest().getMainAttributes();
            assertEquals(built.getValue("wavecrest-version") + " b" + built.getValue("build-number"), new JSONObject(page).getString("version"), page);
        }
    }

    @Test
    void aQueryAnswersEveryCellOfItsRows() throws Exception {
        String page = JalTestServer.page("sqlquery",
                "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->executeSQLQuery(\"select 7 as n, 'seven' as word\");");
        assertTrue(page.contains("<TD>1</TD><TD>7</TD><TD>seven</TD></TR></TABLE>"), page);
    }

    @Test
    void aFailingQueryAnswersItsError() throws Exception {
        String page = JalTestServer.page("sqlerror",
                "$h = new Java('wc.jetty.jal.jalHelp');\necho $h->executeSQLQuery(\"select n from nosuchtable\");");
        assertTrue(page.contains("\"nosuchtable\" does not exist") && !page.contains("No data found"), page);
    }
}
