package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import unnamed.ParsedLogRecord.AccessResult;
import unnamed.XmlSerializer;
import wc.reporter.parser.LogfileConfiguration;

/**
 * The logfile wizard and viewer of the PHP interface
 * (jalLogfileConfiguration, the README's start): the wizard's log search job validates the logs of
 * a folder; a logfile format of the administrator's (fields and result codes) is offered as a type,
 * and a logfile configuration of it (name, format, folder) is created and read back; an invalid log
 * is listed with its error and, mended and revalidated, as valid with its times.
 */
class LogsWizardTest {

    /**
     * Three Squid access lines, two allowed (TCP_MISS/200) and one denied (TCP_DENIED/403). The
     * times are epoch seconds; for example, 1165939200 is 2006-12-12 16:00 UTC, which is why the
     * revalidation test looks for "2006".
     */
    static final String SQUID = "1165939200.123    120 10.0.0.5 TCP_MISS/200 2048 GET http://www.example.com/ alice DIRECT/93.184.216.34 text/html\n"
            + "1165942800.456     80 10.0.0.6 TCP_DENIED/403 512 GET http://blocked.example.org/ bob NONE/- text/html\n"
            + "1165946400.789     90 10.0.0.5 TCP_MISS/200 1024 GET http://www.example.com/two.html alice DIRECT/93.184.216.34 text/html\n";

    /** Runs the wizard's search over a folder for a type and waits for the search job's end. */
    private static String search(String sid, String type, Path folder) throws Exception {
        // The sid argument only makes the page names distinct; $sid in the PHP is always the
        // session of the admin browser.
        JalTestServer.page("wizardstart" + sid,
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$l->startLogfileConfigWizard();\n"
                + "$l->setLogfileConfigWizardValue('type', '" + type + "');\n"
                + "$l->setLogfileConfigWizardValue('path', '" + folder + "');\n"
                + "$l->setLogfileConfigWizardValue('uid', '-1');\n"
                + "$l->setLogfileConfigWizardValue('dateformat', '0');\n"
                + "$l->startSearchJob();");
        String data = "";
        // Polls up to 100 times at 200 ms, about 20 s in all. If the job has not completed by
        // then, the last data is returned, and the caller's assertions show it.
        for (int i = 0; i < 100 && !data.contains("\"completed\":true"); i++) {
            Thread.sleep(200);
            data = JalTestServer.page("wizarddata" + sid,
                    "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\necho $l->getSearchJobData();");
        }
        return data;
    }

    @Test
    void theWizardsSearchJobValidatesTheLogsOfTheFolder() throws Exception {
        JalTestServer.start();
        // The folder lies under the server's root, so the server process can read it and the
        // cleanup at exit deletes it.
        Path folder = Files.createTempDirectory(JalTestServer.root, "search");
        Files.writeString(folder.resolve("access.log"), SQUID);
        // No line here is a Squid record, so of the two files one is valid and one is invalid.
        Files.writeString(folder.resolve("notes.log"), "not a log line\nnor this one\n");
        String data = search("a", "Squid", folder);
        assertTrue(data.contains("\"valid\":1") && data.contains("\"invalid\":1") && data.contains("\"total\":2"), data);
        assertTrue(data.contains("All files have been checked."), data);
    }

    @Test
    void theWizardsSearchJobValidatesAFireboxXmlLog() throws Exception {
        JalTestServer.start();
        Path folder = Files.createTempDirectory(JalTestServer.root, "firebox");
        Files.writeString(folder.resolve("firebox.xml"), "<?xml version=\"1.0\"?>\n<log>\n"
                + "<msg time=\"2006-12-12 16:00:00\" src_ip=\"10.0.0.5\" user=\"alice\" site=\"http://www.example.com\" path=\"/\" status=\"200\" bytes=\"2048\"/>\n"
                + "</log>\n");
        String data = search("f", "WatchGuard Firebox (XML)", folder);
        assertTrue(data.contains("\"valid\":1") && data.contains("\"total\":1"), data);
    }

    @Test
    void aLogfileConfigurationOfTheAdministratorsFormatIsCreatedAndReadBack() throws Exception {
        JalTestServer.start();
        // the format: space delimited fields, result code 299 counted as denied
        LogfileConfiguration format = new LogfileConfiguration("Branch Proxy Format");
        format.delimeterSet(' ');
        format.defaultPathSet("/var/log/branch");
        format.tokensAdd(new LogfileConfiguration.Token("datetime"));
        format.tokensAdd(new LogfileConfiguration.Token("url"));
        format.customResultCodeMappingPut("299", AccessResult.DENIED);
        // getLogfileTypes below is expected to offer the format saved in this folder. The folder
        // name holds a space.
        Path custom = Files.createDirectories(JalTestServer.root.resolve("wc/my files/customLogConfiguration"));
        Files.writeString(custom.resolve("branch.xml"), XmlSerializer.toXmlCommand(format));
        String types = JalTestServer.page("wizardtypes",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$t = json_encode($l->getLogfileTypes());\n"
                + "$c = new Java('unnamed.LogConfigRegistry');\n"
                + "$f = $c->getInstance()->getConfig('Branch Proxy Format');\n"
                + "echo $t . $l->getTypeValue('Branch Proxy Format', 'defaultPath')"
                + " . '|' . $f->getResult('299') . '|' . $f->tokensGet()->size();");
        // The types map each name to itself. The tail checks that defaultPath, the 299 mapping and
        // both tokens came back from the saved XML.
        assertTrue(types.contains("\"Branch Proxy Format\":\"Branch Proxy Format\"") && types.endsWith("/var/log/branch|DENIED|2"), types);

        Path folder = Files.createTempDirectory(JalTestServer.root, "branch");
        Files.writeString(folder.resolve("branch.log"), "2006-12-12 http://www.example.com/ 299\n");
        // The search's outcome is not checked; the wizard only needs the search to have run before
        // a configuration is created from it.
        search("b", "Branch Proxy Format", folder);
        String created = JalTestServer.page("wizardcreate",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$l->cancelSearchJob();\n"
                + "$l->createLogfileConfiguration('Branch office');\n"
                + "echo $l->getLogfileConfigurations();");
        // Takes the key whose value is the alias in the listed configurations. If the alias is
        // absent, replaceAll changes nothing and the whole text becomes the uid.
        String uid = created.replaceAll(".*\"([^\"]+)\":\"Branch office\".*", "$1");
        assertEquals("Branch office|Branch Proxy Format|" + folder, JalTestServer.page("wizardread",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "echo $l->getConfigurationValue('" + uid + "', 'alias') . '|' . $l->getConfigurationValue('" + uid + "', 'type')"
                + " . '|' . $l->getConfigurationValue('" + uid + "', 'path');"));
        // The new configuration is also written to logfilesManager.xml under the root.
        String saved = Files.readString(JalTestServer.root.resolve("wc/cf/db/logfilesManager.xml"));
        assertTrue(saved.contains(folder.toString()) && saved.contains("Branch Proxy Format"), saved);
    }

    /** The logfile viewer's listing of a configuration's logs (all times) of a validity. */
    private static String listing(String uid, String validity) throws Exception {
        return JalTestServer.page("wizardlist",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "echo $l->getLogfiles(array('validity' => '" + validity + "', 'config' => '" + uid + "', 'timeframe' => 'all'));");
    }

    @Test
    void anInvalidLogIsShownWithItsErrorAndValidAfterItsRevalidation() throws Exception {
        JalTestServer.start();
        Path folder = Files.createTempDirectory(JalTestServer.root, "revalidate");
        // The file holds no Squid record, so it is listed as invalid first.
        Path log = Files.writeString(folder.resolve("access.log"), "not a squid record\nnor this one\n");
        search("c", "Squid", folder);
        String created = JalTestServer.page("wizardcreate",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$l->cancelSearchJob();\n"
                + "$l->createLogfileConfiguration('Revalidated');\n"
                + "echo $l->getLogfileConfigurations();");
        String uid = created.replaceAll(".*\"([^\"]+)\":\"Revalidated\".*", "$1");
        String invalid = listing(uid, "invalid");
        assertTrue(invalid.contains("\"filename\":\"access.log\"") && invalid.contains("\"start_time\":\"error\"")
                && invalid.contains("\"status\":\"invalid\""), invalid);
        // With no valid file, the listing answers no_valid_files.
        assertTrue(listing(uid, "valid").contains("no_valid_files"));

        // The same file now holds Squid records. The valid listing is polled for up to about 20 s
        // until it shows the file as valid.
        Files.writeString(log, SQUID);
        JalTestServer.page("wizardrevalidate",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n$l->revalidateLogs('" + uid + "');");
        String valid = "";
        for (int i = 0; i < 100 && !valid.contains("\"status\":\"valid\""); i++) {
            Thread.sleep(200);
            valid = listing(uid, "valid");
        }
        assertTrue(valid.contains("\"filename\":\"access.log\"") && valid.contains("\"status\":\"valid\"")
                && valid.contains("2006"), valid);
    }

    /** Creates a configuration of the folder's logs through the wizard and answers its uid. */
    private static String create(String sid, String type, Path folder, String alias) throws Exception {
        search(sid, type, folder);
        String created = JalTestServer.page("wizardcreate",
                "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                + "$l->cancelSearchJob();\n"
                + "$l->createLogfileConfiguration('" + alias + "');\n"
                + "echo $l->getLogfileConfigurations();");
        // The alias goes into the pattern as it is, so it must hold no regex characters.
        return created.replaceAll(".*\"([^\"]+)\":\"" + alias + "\".*", "$1");
    }

    @Test
    void aSecondConfigurationOfTheSameFolderListsTheLogsAsItsOwn() throws Exception {
        JalTestServer.start();
        Path folder = Files.createTempDirectory(JalTestServer.root, "twice");
        Files.writeString(folder.resolve("access.log"), SQUID);
        String first = create("d", "Squid", folder, "Squid of the folder");
        // A log_id begins with the configuration's uid and " / ", so each configuration lists the
        // folder's log under its own id.
        assertTrue(listing(first, "all").contains("\"log_id\":\"" + first + " / "), listing(first, "all"));
        String second = create("e", "Blue Coat", folder, "Blue Coat of the folder");
        assertTrue(listing(second, "all").contains("\"log_id\":\"" + second + " / "), listing(second, "all"));
    }
}
