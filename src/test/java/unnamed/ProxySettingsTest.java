package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jpcap.JpcapCaptor;
import jpcap.packet.TCPPacket;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.proxy.throttle.throttleManager;
import wc.utils.logging.logging;

/**
 * The filter server's proxy settings, from the README's start behind the licence check
 * (its proxy on SAP_PORT) and an upstream site on 127.0.0.1: the NTLM login; the login level and a
 * throttle policy, remote logging and the PAC file saved from the screens and the interface, also
 * after a restart (this JVM's server can't restart: the test runs the code the start runs on the
 * saved files); the protocol monitor's rows for packets fed through the capture stand-in.
 */
@Tag("licensed")
class ProxySettingsTest {

    static JobsTestServer server;
    static int proxyPort;
    static HttpServer site;

    @BeforeAll
    static void start() throws Exception {
        // This is the capture device name the sniffer opens when the server starts, so it is set
        // before the start.
        System.setProperty("jpcap.devices", "br0");
        System.setProperty("http.keepAlive", "false"); // each request through the proxy logs in anew
        // The port is chosen before the server starts because SAP_PORT is given to it at start.
        proxyPort = JobsTestServer.freePort();
        server = JobsTestServer.of("cyblock", "SAP_PORT=" + proxyPort);
        // the sniffer's network settings (the protocol monitor), as the sniffer tests give them
        server.write(server.db("network.xml"), "<top>\n<new class=\"wc.utils.network.networkSystem\">\n"
                + "<class bridge=\"wc.utils.network.ethernetDeviceConfiguration\"><set ipaddr=\"127.0.0.1\"/></class>\n"
                + "<class sniffer=\"wc.utils.network.snifferConfiguration\"><set processing=\"true\"/>"
                + "<set localUdpPortLogs=\"" + JobsTestServer.freePort() + "\"/></class>\n"
                + "<class netexec=\"wc.utils.network.networkExecuter\"></class>\n</new>\n</top>\n");
        // network.xml is written above, before this start, because the start reads it.
        server.startBehindTheCheck();
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] body = ("site page " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
    }

    static String siteUrl(String path) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }

    /** A request through the proxy: its status, then its body. */
    static String viaProxy(String path, String proxyAuthorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(siteUrl(path))
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
        if (proxyAuthorization != null) {
            c.setRequestProperty("Proxy-Authorization", proxyAuthorization);
        }
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream for codes of 400 and above, so those bodies
        // come from the error stream.
        return status + " " + new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void anNtlmClientGetsAWellFormedChallengeAndIsLoggedInUnderItsUser() throws Exception {
        // curl checks the type 2 message (a bad one ends the handshake on the 407)
        Process curl = new ProcessBuilder("curl", "-s", "--proxy-ntlm", "-U", "CORP\\carol:secret", "-x",
                "127.0.0.1:" + proxyPort, siteUrl("/ntlm")).redirectErrorStream(true).start();
        // redirectErrorStream puts any curl error into the text compared here, so a failed
        // handshake shows in the message.
        assertEquals("site page /ntlm", new String(curl.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The cache is keyed by the client's address, and after the NTLM login it holds the user
        // name from -U.
        assertTrue(ProxyClientConnection.ipUserCache.get("127.0.0.1").contains("carol"), "" + ProxyClientConnection.ipUserCache);
    }

    @Test
    void theLoginLevelSavedFromTheInterfaceStillAppliesAfterARestart() throws Exception {
        server.page("loginlevel", "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('usernameSetting', 'strict');\necho $p->setProxySettings($h);");
        try {
            // This rereads proxy.cfg as the save wrote it, not the value held in memory.
            assertTrue(proxyConfiguration.getInstance().load()); // as the start reads proxy.cfg
            ProxyClientConnection.ipUserCache.clear(); // the login names of before the restart
            assertEquals("strict", proxyConfiguration.getInstance().getParameter("username_setting"));
            String wrong = "Basic " + Base64.getEncoder().encodeToString("dave:wrong".getBytes(StandardCharsets.ISO_8859_1));
            String reply = viaProxy("/strict", wrong);
            // Under the strict level a wrong password is refused with a 403 that names the user.
            assertTrue(reply.startsWith("403") && reply.contains("denied <b>dave</b> access"), reply);
        } finally {
            // The remote logging test at 444 relies on the moderate level letting its login
            // through.
            proxyConfiguration.getInstance().setParameter("username_setting", "moderate"); // as shipped
        }
    }

    @Test
    void theThreadLimitAndCleanupIntervalSavedFromTheInterfaceRunAndAreTheOnesTheStartReads() throws Exception {
        for (String[] save : new String[][] {{"55", "3"}, {"300", "5"}}) { // growing past twice the limit
            assertEquals("1", server.page("threads" + save[0], "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n$h = new Java('java.util.HashMap');\n"
                    + "$h->put('threadLimit', '" + save[0] + "');\n$h->put('cleanupInterval', '" + save[1] + "');\necho $p->setProxySettings($h);"));
            // The pool's maximum follows each save at once, without a restart.
            assertEquals(Integer.parseInt(save[0]), proxyThreads.getInstance().threadPoolGet().getPool().getMaximumPoolSize());
        }
        CbsConfig saved = new CbsConfig(server.root.toString(), "cbs.cfg"); // a restart: ListenerThread reads these
        saved.initializeSettings();
        assertEquals(300, saved.getMaxProxyThreads());
        assertEquals(5, saved.getProxyCleanupInterval());
    }

    @Test
    void aThrottlePolicySavedFromTheInterfaceIsThereAfterARestart() throws Exception {
        // The reply is JSON. For a reply holding "uid":7, the regex at 414 yields 7.
        String policy = server.page("throttle", "$b = java_class('wc.jetty.jal.jalBandwidthMonitor');\n$b->setMaxBandwith(10000);\n"
                + "echo $b->updatePolicy(-1, 'Busy hours', 2000, 1, 0);");
        int uid = Integer.parseInt(policy.replaceAll(".*\"uid\":(\\d+).*", "$1"));
        // The cap of 1500 applies to day "0" only.
        server.page("throttlecap", "$days = new Java('java.util.HashSet');\n$days->add('0');\n"
                + "echo java_class('wc.jetty.jal.jalBandwidthMonitor')->updateCap(" + uid + ", -1, 1500, $days);");
        throttleManager throttles = throttleManager.getInstance();
        // This reloads the policies file the interface wrote, as the start does.
        assertTrue(throttles.loadDefitions()); // as the start reads the policies file
        assertEquals("Busy hours", throttles.getPolicy(uid).getName());
        assertEquals(2000, throttles.getPolicy(uid).getThreshold());
        assertTrue(throttles.getPolicy(uid).capsToJSON().toString().contains("1500"), throttles.getPolicy(uid).capsToJSON().toString());
    }

    /** Turns the proxy's local logging on (to this folder) or off through the interface. */
    private static void localLogging(String setting, Path folder) throws Exception {
        // The setting "1" turns local logging on and "0" turns it off. Both save the folder.
        server.page("locallogging" + setting, "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n$h = new Java('java.util.HashMap');\n"
                + "$h->put('session', $sid);\n$h->put('loggingSetting', '" + setting + "');\n$h->put('loggingLocation', '" + folder + "');\n"
                + "echo $p->setProxyLoggingSettings($h);");
    }

    @Test
    void remoteLoggingSetFromTheInterfaceSendsTheProxiedRecordsToTheReporter() throws Exception {
        assertTrue(server.get("/setup/logger/index.html").contains("Remote Logging Host:"), "the remote logger's screen");
        Path dir = Files.createTempDirectory("proxyremote");
        Path local = Files.createTempDirectory("proxylocal");
        // The second server receives the proxy's records and writes them under dir.
        JobsTestServer reporter = new JobsTestServer("LOGGER_APPLIANCE_RECEIVER=true", "NO_LOGGING=false",
                "LOGGER_LOCAL=true", "LOG_PATH=" + dir).start();
        String login = "Basic " + Base64.getEncoder().encodeToString("erin:pw".getBytes(StandardCharsets.ISO_8859_1));
        try {
            // /remote1 is sent with local logging on and /remote2 with it off; both must reach the
            // reporter.
            localLogging("1", local);
            server.page("remotelogging", "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n$h = new Java('java.util.HashMap');\n"
                    + "$h->put('loggerhost', '127.0.0.1');\n$h->put('loggerweb', '1');\n$h->put('loggerfw', '0');\n"
                    + "$h->put('loggerfilter', 'tcp');\n$l->setApplianceLoggerSettings($h);");
            assertTrue(viaProxy("/remote1", login).startsWith("200")); // the moderate level lets the login pass
            localLogging("0", local);
            assertTrue(viaProxy("/remote2", login).startsWith("200"));

            // a restart: the saved settings lead the start (cfs.startCommonThreads) to the transmitter
            CbsConfig saved = new CbsConfig(server.root.toString(), "cbs.cfg");
            saved.initializeSettings();
            assertTrue(!saved.isNoLogging() && !saved.isLoggerLocal() && saved.isLoggerApplianceTransmitter());
            assertEquals("127.0.0.1", saved.getRemoteFirewallHost());
            // The transmitter is stopped first so that only the one started with the saved hosts
            // runs.
            logging.getInstance().stopProxyRemoteTransmitter();
            logging.getInstance().startProxyRemoteTransmitter(saved.getRemoteProxyHost(), 7981, saved.getRemoteFirewallHost(), 7980);
            // the reporter writes its log a buffer at a time: more records until the three are there
            assertTrue(JobsTestServer.soon(() -> {
                String log = viaProxy("/remote3", login).startsWith("200") ? LogsRemoteLoggingTest.logs(dir) : "";
                return log.contains(siteUrl("/remote1")) && log.contains(siteUrl("/remote2")) && log.contains(siteUrl("/remote3"));
            }, 30000), LogsRemoteLoggingTest.logs(dir));
        } finally {
            // Stopped before the reporter, so no records are sent to a closed receiver.
            logging.getInstance().stopProxyRemoteTransmitter();
            reporter.stop();
        }
    }

    /** Posts the remote logger screen: the remote host (EMPTY: off), web and firewall logging; answers cbs.cfg as saved. */
    private static CbsConfig loggerScreen(String host, boolean web, boolean fw) throws Exception {
        server.post("/setup/logger/index.html", "ID", host, "loggerweb", "" + web, "loggerfw", "" + fw, "loggerfilter", "EMPTY",
                "Submit", "Submit", "Done", "true");
        CbsConfig saved = new CbsConfig(server.root.toString(), "cbs.cfg");
        saved.initializeSettings();
        return saved;
    }

    @Test
    void theRemoteLoggerScreenSavesTheTransmittersBindAddressNotTheLocalFolder() throws Exception {
        Path folder = Files.createTempDirectory("proxyfolder");
        localLogging("1", folder);
        localLogging("0", folder); // the proxy's local folder saved, its logging off
        CbsConfig saved = loggerScreen("localhost", true, false);
        assertEquals(folder.toString(), saved.getLogPath());
        // The saved remote proxy host is the address the transmitter binds, and the local log path
        // stays as the proxy saved it.
        assertEquals(RemoteLogUtils.getLocalFromRemote("localhost"), saved.getRemoteProxyHost()); // the start's transmitter binds here
        saved = loggerScreen("EMPTY", false, false);
        assertEquals(folder.toString(), saved.getLogPath());
        // When the host is EMPTY, the transmitter's bind address is cleared to NOT_SET.
        assertEquals("NOT_SET", saved.getRemoteProxyHost());
    }

    @Test
    void theFirewallFlagSetOnEitherSideIsTheOneTheOtherShows() throws Exception {
        try {
            // Firewall logging is turned on through the screen here and turned off through the
            // interface at 494. Each side must show what the other saved.
            loggerScreen("localhost", true, true);
            assertEquals("on", server.page("firewallflag", "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n"
                    + "echo $l->isFirewallLoggerEnabled() ? 'on' : 'off';"));
            server.page("firewalloff", "$l = new Java('wc.jetty.jal.jalLogfileConfiguration', $sid);\n$h = new Java('java.util.HashMap');\n"
                    + "$h->put('loggerhost', 'localhost');\n$h->put('loggerweb', '1');\n$h->put('loggerfw', '0');\n"
                    + "$h->put('loggerfilter', '');\n$l->setApplianceLoggerSettings($h);");
            String screen = server.get("/setup/logger/index.html");
            assertTrue(screen.contains("NAME=\"loggerfw\" VALUE=\"false\" CLASS=\"form1\" CHECKED"), screen);
        } finally {
            // Remote logging is turned off again, whatever the test's outcome, for the tests that
            // follow.
            loggerScreen("EMPTY", false, false);
        }
    }

    @Test
    void thePacFileAtThePacScreensLinkIsTheSavedOne() throws Exception {
        assertTrue(server.get("/pac/proxy.pac").contains("FindProxyForURL"), "the start's PAC file on the admin port");
        String screen = "/advancedsettings/proxysettings/pacfile/index.html";
        server.post(screen, "proxies", "proxy.example.org:3128", "urls", "intranet.example.org", "Submit", "Submit", "Done", "true");
        // This takes the PAC link out of the screen's HTML, with any scheme and host.
        String link = server.get(screen).replaceAll("(?s).*(https?://[^\"<\\s]*/pac/proxy\\.pac).*", "$1");
        URI jetty = URI.create(link.replaceFirst("//[^:/]*:", "//127.0.0.1:"));
        assertEquals(server.jettyPort, jetty.getPort(), link);
        assertTrue(new String(jetty.toURL().openStream().readAllBytes()).contains("proxy.example.org:3128"));
        assertTrue(server.get("/pac/proxy.pac").contains("proxy.example.org:3128"));
        // a restart: the start loads the saved settings, keeping the saved PAC file
        ProxySettingsManager.getInstance().loadSettings(ProxySettingsManager.getXmlPath());
        assertTrue(new String(jetty.toURL().openStream().readAllBytes()).contains("proxy.example.org:3128"));
    }

    @Test
    void theProtocolMonitorShowsItsRows() throws Exception {
        String setup = "/reports/protocolmonitor/setup/display/index.html";
        server.post(setup, "protocolmonitorfilter", "false", "tracking", "Start", "Submit", "Submit", "Done", "true");
        TCPPacket p = new TCPPacket();
        p.src_ip = InetAddress.getByName("10.0.0.5");
        p.dst_ip = InetAddress.getByName("10.9.9.9");
        p.src_port = 40000;
        p.dst_port = 5190;
        p.data = "hello".getBytes(StandardCharsets.US_ASCII);
        // 45 is 40 header bytes plus the 5 bytes of "hello", as tcp() in ProxySnifferTest counts
        // it.
        p.len = 45;
        String viewer = "/reports/protocolmonitor/viewer/hidden/index.html?update";
        assertTrue(JobsTestServer.soon(() -> {
            // The packet is fed on every poll, because tracking may start after the first one.
            JpcapCaptor.feed(p);
            return server.get(viewer).contains("<TD>10.0.0.5</TD><TD>40000</TD><TD>10.9.9.9</TD><TD>5190</TD>");
        }, 20000), server.get(viewer));
        // Rows that fail to parse show "ERROR: header" in the viewer.
        assertFalse(server.get(viewer).contains("ERROR: header"));
    }
}
