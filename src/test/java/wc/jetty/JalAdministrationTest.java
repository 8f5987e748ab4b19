package wc.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Administration, data manager, groups and proxy settings. */
class JalAdministrationTest {

    @Test
    void memoryOptions() throws Exception {
        String page = JalTestServer.page("memoryoptions",
                "$a = new Java('wc.jetty.jal.jalAdministration');\necho json_encode($a->getMemoryOptions());");
        // The options are JSON-encoded, so each label appears quoted.
        assertTrue(page.contains("\"256 MB\""), page);
    }

    @Test
    void theDatabaseOfTheDataManager() throws Exception {
        // The two values are joined with "/": the high-level type, then PostgreSQL's default port.
        assertEquals("postgresql/5432", JalTestServer.page("datamanager",
                "$d = java_class('wc.jetty.jal.jalDataManager');\n"
                + "echo $d->cfgGet('highLevelType') . '/' . $d->getConfigurationValue('postgresql', 'defaultPort');"));
    }

    @Test
    void theDataManagerSettingsAreSaved() throws Exception {
        // The folder is created first, so it exists when the data manager saves it.
        String folder = Files.createDirectories(JalTestServer.root.resolve("importdata")).toString();
        // Expects the update's result, the saved location and the error switch. notifyOfErrors is
        // sent as '1' and read back as 'true'.
        assertEquals("true/" + folder + "/true", JalTestServer.page("datamanagersettings",
                "$d = new Java('wc.jetty.jal.jalDataManager', $sid);\n"
                + "$h = new Java('java.util.HashMap');\n$h->put('saveDirectory', '" + folder + "');\n$h->put('notifyOfErrors', '1');\n"
                + "echo json_encode($d->updateLowLevelDatabase($h)) . '/' . $d->cfgGet('lowLevelLocation') . '/' . $d->cfgGet('notifyOfErrors');"));
        String cfg = Files.readString(JalTestServer.root.resolve("wc/cf/db/cfs.cfg"));
        // the import's error report (getImportDataErrorReport) is the one saved
        assertTrue(cfg.contains("IMPORT_STORAGE_LOCATION=" + folder) && cfg.contains("IMPORT_DATA_ERROR_REPORT=true"), cfg);
        // the import data status (importingData, the server configuration's) follows the data manager's switch
        String status = "echo $c->cfgGet('importingData') . '/' . $c->getServerConfiguration()->get('import_data_status') . '|';\n";
        assertEquals("true/true|false/false|", JalTestServer.page("importdatastatus",
                "$d = new Java('wc.jetty.jal.jalDataManager', $sid);\n$c = new Java('wc.jetty.jal.jalCommon');\n"
                + "$d->dataManagerSetup(true);\n" + status + "$d->dataManagerSetup(false);\n" + status));
    }

    @Test
    void theProgramsDatabaseAnswers() throws Exception {
        String page = JalTestServer.page("database",
                "$a = new Java('wc.jetty.jal.jalAdministration');\necho json_encode($a->getDatabaseInformation());");
        assertTrue(page.contains("\"db_product_name_version\":\"PostgreSQL"), page);
    }

    @Test
    void aSupplementalListIsSavedWhereItsReadersLook() throws Exception {
        // Started before JalTestServer.root is used below.
        JalTestServer.start();
        String list = Files.writeString(JalTestServer.root.resolve("sfcontrol.lst"), "3VFS control list").toString();
        Path databases = JalTestServer.root.resolve("wc/cf/db/databases.cfg");
        // The script is split around the switch's value, so the two calls differ only in 'Enable'
        // or 'Disable'.
        String set = "$a = new Java('wc.jetty.jal.jalAdministration');\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('supplementalurllistfilename', '" + list + "');\n$h->put('supplementallist', ";
        String show = ");\n$a->setSupplementalList($h);\n"
                + "echo ($a->isSupplementalListEnabled() ? 'on' : 'off') . '|' . $a->cfgGet('supplementalurllistfilename');";
        // the list plugin is registered for the list loader and the program's data move to the list's own database
        assertEquals("on|" + list, JalTestServer.page("supplementalon", set + "'Enable'" + show));
        assertTrue(Files.readString(JalTestServer.root.resolve("wc/cf/db/plugin/plugins.xml")).contains(list));
        // The newline keeps "schema=wc" from matching inside "schema=wc-SmartFilter".
        assertTrue(Files.readString(databases).contains("schema=wc-SmartFilter\n"));
        // After Disable, the list's file name reads DEFAULT.
        assertEquals("off|DEFAULT", JalTestServer.page("supplementaloff", set + "'Disable'" + show));
        assertTrue(Files.readString(databases).contains("schema=wc\n"));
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

    @Test
    void emailSettingsAreSavedWithTheirPassword() throws Exception {
        assertEquals("mailer/secret", JalTestServer.page("email",
                "$h = new Java('java.util.HashMap');\n"
                + "foreach (array('session' => $sid, 'adminEmail' => 'ops@example.org', 'emailServer' => '127.0.0.1', 'emailPort' => '25',"
                + " 'emailUsername' => 'mailer', 'emailPassword' => 'secret') as $k => $v) { $h->put($k, $v); }\n"
                + "$a = new Java('wc.jetty.jal.jalAdministration');\n$a->setEmail($h);\n"
                + "echo $a->cfgGet('emailUsername') . '/' . $a->cfgGet('emailPassword');"));
    }

    @Test
    void theProxyTestFetchesThroughTheDownloadSettingsProxy() throws Exception {
        // Loopback only, on a free port, with a backlog of 1 for the single connection.
        try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // the download settings' proxy answers the one request the proxy test sends
            Thread answer = new Thread(() -> {
                try (java.net.Socket s = proxy.accept()) {
                    // Reads one chunk of the request, up to 4096 bytes, without parsing it.
                    s.getInputStream().read(new byte[4096]);
                    // Content-Length 23 is the length of "hello through the proxy": 5 + 1 + 7 + 1
                    // + 3 + 1 + 5.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 23\r\n\r\nhello through the proxy".getBytes());
                } catch (java.io.IOException e) {
                    // the test's assertion reports it
                }
            });
            answer.start();
            String page = JalTestServer.page("proxytest",
                    "$a = new Java('wc.jetty.jal.jalAdministration');\n"
                    + "$a->setDownloadSettings(array('useHttpProxy' => 'true', 'httpProxyHost' => '127.0.0.1', 'httpProxyPort' => '"
                    + proxy.getLocalPort() + "'));\n"
                    + "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n"
                    + "echo $p->getDNSResponseHeader() . '|' . $p->getProxyTestResponse('127.0.0.1:9/news.html');");
            // The DNS header must start with "OK=", and the body must show the fetch went through
            // the proxy.
            assertTrue(page.startsWith("OK=") && page.contains("hello through the proxy"), page);
        }
    }

    @Test
    void theProxyTestFollowsARedirectThatClosesTheConnection() throws Exception {
        try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // accept gives up after 10 s, so the thread ends if the second connection never comes.
            proxy.setSoTimeout(10000);
            // the proxy answers a redirect and closes, then the page on a new connection
            Thread answer = new Thread(() -> {
                // Each HTTP/1.0 reply is followed by closing the socket, so the redirect must be
                // followed on a new connection.
                for (String reply : new String[] { "HTTP/1.0 302 Found\r\nLocation: http://127.0.0.1:9/moved.html\r\nContent-Length: 0\r\n\r\n",
                        "HTTP/1.0 200 OK\r\nContent-Length: 20\r\n\r\nhello after the move" }) {
                    try (java.net.Socket s = proxy.accept()) {
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write(reply.getBytes());
                    } catch (java.io.IOException e) {
                        return; // the test's assertion reports it
                    }
                }
            });
            answer.start();
            String page = JalTestServer.page("proxytestredirect",
                    "$a = new Java('wc.jetty.jal.jalAdministration');\n"
                    + "$a->setDownloadSettings(array('useHttpProxy' => 'true', 'httpProxyHost' => '127.0.0.1', 'httpProxyPort' => '"
                    + proxy.getLocalPort() + "'));\n"
                    + "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n"
                    + "echo $p->getProxyTestResponse('127.0.0.1:9/news.html');");
            assertTrue(page.contains("hello after the move"), page);
        }
    }

    @Test
    void aDownloadThatIsNoUpdateFileIsReportedSo() throws Exception {
        // the update site answers a page that is no product update information
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        site.createContext("/", ex -> {
            asked.set(true);
            // 26 is the length of "<html>Sign in first</html>": 6 + 13 + 7.
            ex.sendResponseHeaders(200, 26);
            ex.getResponseBody().write("<html>Sign in first</html>".getBytes());
            ex.close();
        });
        site.start();
        JalTestServer.start();
        // version.txt points the update check at the local site. It is deleted and the site
        // stopped in finally, even when the assertion fails.
        Path version = Files.writeString(JalTestServer.root.resolve("wc/cf/db/version.txt"),
                "http=http://127.0.0.1:" + site.getAddress().getPort() + "/update.txt\n");
        try {
            String page = JalTestServer.page("productupdate", "$a = new Java('wc.jetty.jal.jalAdministration');\n"
                    + "$a->setDownloadSettings(array('useHttpProxy' => 'false'));\necho $a->getProductUpdateInfo(false);");
            // asked shows the request reached the site, so the error comes from the answer and not
            // from a failed connection.
            assertTrue(asked.get() && page.contains("\"statusMsg\":\"ERROR_REMOTE"), page);
        } finally {
            Files.delete(version);
            site.stop(0);
        }
    }

    @Test
    void aGroupAddedThroughTheInterfaceIsMade() throws Exception {
        assertEquals("true", JalTestServer.page("gaiadd",
                "$g = new Java('wc.jetty.jal.jalGai');\n$f = new Java('java.util.HashMap');\n"
                + "$f->put('idname', 'Branch Office');\n$f->put('Type', 'Group');\n$f->put('session', $sid);\n"
                + "$p = new Java('java.util.ArrayList');\n$p->add('' . $g->getDefaultGroupUid($sid));\necho json_encode($g->add($f, $p));"));
        // Waits up to 30 s for gai0.cfg to hold the new group's name.
        assertTrue(unnamed.JobsTestServer.soon(() -> Files.readString(JalTestServer.root.resolve("wc/cf/db/gai/gai0.cfg"))
                .contains("Branch Office|"), 30000));
    }

    @Test
    void theLoginNameCacheKeepsItsIdleTimeoutSetting() throws Exception {
        assertEquals("true|enabled", JalTestServer.page("loginnamecache",
                "$p = new Java('wc.jetty.jal.jalProxy');\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('usernamecache', 'enabled');\n$h->put('usernamecacheidletimeoutonly', 'enabled');\n"
                + "echo json_encode($p->setLoginNameCaching($h)) . '|' . $p->cfgGet('loginnameIdleTimeout');"));
    }

    @Test
    void aDataManagerFolderThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        JalTestServer.start();
        // a file where the folder goes: the folder's write test fails
        String file = JalTestServer.root.resolve("server.out").toString();
        assertEquals("false", JalTestServer.page("datamanagerfile", "$d = new Java('wc.jetty.jal.jalDataManager', $sid);\n"
                + "$h = new Java('java.util.HashMap');\n$h->put('saveDirectory', '" + file + "');\necho json_encode($d->updateLowLevelDatabase($h));"));
    }

    @Test
    void aGroupMovedThroughTheInterfaceIsReportedMoved() throws Exception {
        String into = JalTestServer.groupUid("Head Office"), moved = JalTestServer.groupUid("Night Shift");
        assertEquals("true", JalTestServer.page("gaimove", "$g = new Java('wc.jetty.jal.jalGai');\n$d = new Java('java.util.ArrayList');\n"
                + "$d->add('" + into + "');\n$m = new Java('java.util.ArrayList');\n$m->add('" + moved + "');\n"
                + "echo json_encode($g->move($sid, $d, $m, null));"));
        // Waits up to 30 s for the moved group's line: name|uid|new parent name|parent uid|.
        assertTrue(unnamed.JobsTestServer.soon(() -> Files.readString(JalTestServer.root.resolve("wc/cf/db/gai/gai0.cfg"))
                .contains("Night Shift|" + moved + "|Head Office|" + into + "|"), 30000));
    }
}
