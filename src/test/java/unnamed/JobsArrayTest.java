package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.list.listhackInterface;

/**
 * The array, on two servers of the README's start: the primary adds the other
 * server from its array screen (the request of its array page), which takes the primary as its
 * own and reports its state (unlicensed: "No Activation Key"); the synchronize job the primary
 * queues sends the secondary the primary's settings and has it fetch the primary's files (the
 * access accounts among them, not those it lacks), then restarts it through the service wrapper (with no wrapper it
 * ends). Started again, the secondary logs the primary's accounts in, and the primary's job queue
 * screen lists the secondary's queue after its own. The secondary is added by this
 * machine's own address: a member knows itself by an address of its network interfaces, the
 * loopback aside, and the port.
 */
class JobsArrayTest {

    static String address() throws Exception {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }

    @Test
    void twoServersSynchroniseTheirSettingsAndFiles() throws Exception {
        JobsTestServer primary = new JobsTestServer("EMAIL_ADDRESS_ADMINISTRATOR_TO=boss@example.com", "LDAP_AUTO=true", "LDAP_TIME=5");
        JobsTestServer secondary = new JobsTestServer();
        // a second administrator on the primary (creating one needs the licence), given its password below
        primary.write("wc/cf/db/accessAccounts.xml", "<top>\n" + new browserUserAccountData(browserUserAccountData.PRIV_ADMIN,
                "NO AD", "member1", null, "Member One", "", "", -1, -1, new browserReportDetailsData(),
                new browserChartDetailsData()).toXml() + "</top>\n");
        for (JobsTestServer server : new JobsTestServer[] {primary, secondary}) {
            server.start();
        }
        try {
            String saved = primary.read("wc/cf/db/accessAccounts.xml");
            assertTrue(primary.post("/administration/accessaccounts/modify/index.html", "Login", "member1", "adauthentication", "NO AD",
                    "Password", "secret1", "Submit", "Submit", "Done", "true").contains("Account modified successfully"));
            assertTrue(JobsTestServer.soon(() -> !primary.read("wc/cf/db/accessAccounts.xml").equals(saved), 10000));

            String added = primary.post("/ajax/array.html", "addremove", "add", "currenthost", address() + ":" + secondary.jettyPort);
            assertTrue(added.contains("\"validHost\":\"true\""), added);
            assertTrue(primary.read("wc/cf/db/arrays.xml").contains("<set port=\"" + secondary.jettyPort + "\" />"));
            assertTrue(secondary.read("wc/cf/db/arrays.xml").contains("<set port=\"" + primary.jettyPort + "\" />"));
            assertTrue(secondary.ended(60000));
            assertTrue(secondary.eventLog().contains("Successful login from array member"));
            assertTrue(secondary.read("wc/cf/db/cfs.cfg").contains("EMAIL_ADDRESS_ADMINISTRATOR_TO=boss@example.com"));
            // the LDAP import's start settings
            String ldap = secondary.read("wc/cf/db/cfs.cfg");
            assertTrue(ldap.contains("LDAP_AUTO=true\n") && ldap.contains("LDAP_TIME=5\n"), ldap);
            assertTrue(secondary.read("wc/cf/db/accessAccounts.xml").contains("member1"));
            // a file the primary does not have (no groups yet) is not taken as its not-found page
            assertFalse(secondary.read("wc/cf/db/gai/gai0.cfg").contains("404"), secondary.read("wc/cf/db/gai/gai0.cfg"));

            secondary.start();
            assertTrue(secondary.login("member1", "secret1").contains("buildSuccess"));
            // the primary's own queue, then the secondary's as the secondary sends it
            String member = "<B>" + address() + ":" + secondary.jettyPort + "</B><BR>The job queue is currently idle.";
            String queue = "/administration/jobqueue/jobqueue/hidden/index.html";
            assertTrue(JobsTestServer.soon(() -> {
                String page = primary.get(queue);
                int own = page.indexOf(":" + primary.jettyPort + "</B><BR>");
                return own >= 0 && own < page.indexOf(member);
            }, 60000), primary.get(queue));
            // the started secondary tells the primary through its interface (the synchronize job
            // waits up to five minutes for that, holding up the jobs queued after it)
            assertTrue(JobsTestServer.soon(() -> primary.eventLog().contains("Secondary box (" + address() + ":" + secondary.jettyPort + ") has been restarted"), 60000), primary.eventLog());

            // a group written into the primary's group file by hand (a screen's request
            // the primary passes on to its members, which run its job themselves) reaches the secondary
            // once the primary's next group job has it fetch the group files and restart its groups
            primary.write("wc/cf/db/gai/gai0.cfg", "Finance|900|Enterprise|1|-|-|-|EMPTY|EMPTY|EMPTY|-|-|-\n");
            primary.get("/common/single/gai/add/index.html?L1=COMMON&L2=GAIMANAGER&L3=add&Submit=Submit&Done=true&SelectedGroup=1&Type=Group&Name=Sales");
            String groups = "/common/single/gai/groups/add/index.html";
            assertTrue(JobsTestServer.soon(() -> secondary.post(groups, "Done", "true").contains("Finance (0)"), 30000), secondary.post(groups, "Done", "true"));

            // a supplemental list enabled on the primary through its interface is sent to the
            // secondary, whose configuration then holds it (not restarted: the list's vendor library is absent)
            primary.write("sfcontrol.lst", "3VFS control list");
            String list = primary.root.resolve("sfcontrol.lst").toString();
            primary.page("supplemental", "$a = new Java('wc.jetty.jal.jalAdministration');\n$h = new Java('java.util.HashMap');\n"
                    + "$h->put('supplementalurllistfilename', '" + list + "');\n$h->put('supplementallist', 'Enable');\n$a->setSupplementalList($h);");
            assertTrue(JobsTestServer.soon(() -> secondary.read("wc/cf/db/cfs.cfg").contains("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE=" + list)
                    && secondary.read("wc/cf/db/cfs.cfg").contains("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE=SmartFilter"), 60000), secondary.read("wc/cf/db/cfs.cfg"));
        } finally {
            primary.stop();
            secondary.stop();
        }
    }

    /**
     * A member's logfile configuration deleted at the primary through the interface is deleted on
     * the member too: the primary sends the member the delete (the configuration made here as the
     * add makes it where the licence allows).
     */
    @Test
    void aMembersLogfileConfigurationDeletedAtThePrimaryGoesToTheMember() throws Exception {
        JobsTestServer primary = new JobsTestServer();
        JobsTestServer secondary = new JobsTestServer();
        for (JobsTestServer server : new JobsTestServer[] {primary, secondary}) {
            server.start();
        }
        try {
            String member = address() + ":" + secondary.jettyPort;
            assertTrue(primary.post("/ajax/array.html", "addremove", "add", "currenthost", member).contains("\"validHost\":\"true\""));
            primary.page("delete", "$c = java_class('wc.utils.array.array')->getInstance()->cfgGet();\n"
                    + "$x = new Java('wc.utils.xml.xmlLogfiles', $c, 'Cyfin Proxy', '" + member + "', 'proxy', 0);\n"
                    + "$x->uidSet('member');\n$x->aliasSet('" + member + "');\n$x->isArraySet(true);\n$c->getLogfileManager()->add($x);\n"
                    + "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n$l->deleteLogfileConfiguration('member');");
            // the member's messages, queued or sent (the delete goes out as ArrayLogfileConfiguration describes it)
            String comm = "$a = java_class('wc.jetty.jal.jalArrayCommunicator');\necho $a->arrayPendingMessagesGet() . $a->arrayLoggerDataGet();";
            assertTrue(JobsTestServer.soon(() -> primary.page("comm", comm).contains("Searching for New Logs"), 20000), primary.page("comm", comm));
        } finally {
            primary.stop();
            secondary.stop();
        }
    }

    /**
     * The interface's saves at the primary reach the secondary, each push run there to its
     * last command: the data manager's switch and import settings, the logfile import, import data
     * delete and logfiles delete schedules, the proxy settings (acting on the secondary's proxy
     * threads), the report style, the licence (and the filter plugin's reload), the switch to the
     * Asia list and back to another download address, and the list download settings (plugins.xml).
     * After the add the secondary starts again in this JVM behind the licence check, its proxy running.
     */
    @Test
    @Tag("licensed")
    void theInterfacesSavesAtThePrimaryReachTheSecondary() throws Exception {
        JobsTestServer primary = new JobsTestServer("FILTER_PLUGIN_INSTALLED=true", "MULTIPLE_SELECTORS=true", "SELECTOR_LIMIT=4");
        JobsTestServer secondary = new JobsTestServer();
        for (JobsTestServer server : new JobsTestServer[] {primary, secondary}) {
            server.start();
        }
        try {
            String added = primary.post("/ajax/array.html", "addremove", "add", "currenthost", address() + ":" + secondary.jettyPort);
            assertTrue(added.contains("\"validHost\":\"true\""), added);
            assertTrue(secondary.ended(60000));
            secondary.startBehindTheCheck();
            assertTrue(JobsTestServer.soon(() -> primary.eventLog().contains("Secondary box (" + address() + ":" + secondary.jettyPort + ") has been restarted"), 60000), primary.eventLog());

            String map = "$h = new Java('java.util.HashMap');\n$h->put('session', $sid);\n";
            primary.page("saves", "$d = new Java('wc.jetty.jal.jalDataManager', $sid);\n$d->dataManagerSetup(true);\n"
                    + map + "$h->put('notifyOfErrors', '1');\n$d->updateLowLevelDatabase($h);\n"
                    + "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                    + map + "$h->put('enable', 'Enable');\n$h->put('hour', '3');\n$h->put('ampm', 'P.M.');\n$h->put('xmlgenall', 'all');\n$l->scheduleImportData($h);\n"
                    + "$h->put('hour', '4');\n$h->put('timeframe', '20-D');\n$l->scheduleDeleteData($h);\n"
                    + "$h->put('hour', '5');\n$h->put('timeframe', '2-W');\n$l->scheduleLogfilesDelete($h);\n"
                    + map + "$h->put('usernameSetting', 'strict');\n$h->put('serverName', 'proxy.example.org');\n"
                    + "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n$p->setProxySettings($h);\n"
                    + "java_class('wc.jetty.jal.jalReportSettings')->setReportStyle('blue');\n"
                    + map + "$h->put('orgname', 'Example Org');\n$h->put('alias', '');\n$h->put('serial', '');\n$h->put('key', '');\n"
                    + "$a = new Java('wc.jetty.jal.jalAdministration');\n$a->setLicense($h);");
            String[] keys = {"IMPORTING_DATA=true", "IMPORT_DATA_ERROR_REPORT=true", "IMPORT_DATA_TIME=15", "IMPORT_DATA_ALL=true",
                "IMPORT_DATA_DELETE_TIME=16", "IMPORT_DATA_DELETE_CONSTRAINT=20-D", "LOGFILES_DELETE_SCHEDULE=true",
                "LOGFILES_DELETE_SCHEDULE_TIME=17", "LOGFILES_DELETE_SCHEDULE_CONSTRAINT=2-W", "SAP_SERVER_NAME=proxy.example.org",
                "SELECTOR_LIMIT=4", "ORGANIZATION_NAME=Example Org"};
            for (String key : keys) {
                assertTrue(JobsTestServer.soon(() -> secondary.read("wc/cf/db/cfs.cfg").contains(key + "\n"), 30000), key + " " + secondary.read("wc/cf/db/cfs.cfg"));
            }
            assertTrue(secondary.read("wc/cf/db/proxy.cfg").contains("keyword=\"username_setting\" value=\"strict\""), secondary.read("wc/cf/db/proxy.cfg"));
            assertTrue(secondary.read("wc/cf/db/preferences/report.txt").contains("style=blue"));
            assertTrue(JobsTestServer.soon(() -> secondary.eventLog().contains("Sending request (Reload=monitored_ids) to ISA plugin"), 30000));

            String plugins = "wc/cf/db/plugin/plugins.xml", list = "$a = new Java('wc.jetty.jal.jalAdministration');\n" + map;
            primary.page("asia", map + "$h->put('urllistenabled', '1');\n$l = new Java('wc.jetty.jal.jalList');\n$l->updateAsiaList($h);");
            assertTrue(JobsTestServer.soon(() -> secondary.read(plugins).contains("/v6/asia/list.war"), 30000), secondary.read(plugins));
            String url = "http://127.0.0.1:9/lists/v6/standard/list.war";
            primary.page("download", list + "$h->put('httpUrl', '" + url + "');\n$h->put('ftpUrl', '/lists/v6/standard/');\n"
                    + "$h->put('ftpServer', 'ftp.example.org');\n$h->put('httpProxyDomain', 'CORP');\n$h->put('httpProxyPassword', 'pw%41+1&');\n"
                    + "$a->setDownloadSettings($h);");
            assertTrue(JobsTestServer.soon(() -> url.equals(listhackInterface.getInstance().getStandardListPlugin().remoteUrlGet())
                    && secondary.read("wc/cf/db/cfs.cfg").contains("FTP_SERVER=ftp.example.org\n"), 30000));
            // the proxy's domain and password as the primary holds them (the script request's body
            // is URL-encoded, so a percent sign arrives as typed)
            assertTrue(secondary.read("wc/cf/db/cfs.cfg").contains("HTTP_PROXY_DOMAIN=CORP\n"), secondary.read("wc/cf/db/cfs.cfg"));
            assertTrue(secondary.read("wc/cf/db/cfs.cfg").contains("HTTP_PROXY_PASSWORD=pw%41+1&\n"), secondary.read("wc/cf/db/cfs.cfg"));
            primary.page("listdownload", list + "$h->put('automaticupdatehour', '8');\n$a->cfgSet($h);");
            assertTrue(JobsTestServer.soon(() -> secondary.read("wc/cf/db/cfs.cfg").contains("DL_HOUR=8\n") && secondary.read(plugins).contains(url), 30000),
                    secondary.read(plugins));
        } finally {
            primary.stop();
        }
    }
}
