package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The network system the runtime ships (db/network.xml naming the stand-in files of
 * db/net), on the reporter started behind the licence check (README's start; the filter server in
 * JobsNetworkScreensFilterServerTest): the network, DHCP, bridging, firewall (NAT), web filter and
 * instant messaging screens show the shipped values; a DNS server, the web filter switch and a NAT
 * rule saved on their screens are written to their files and to network.xml, and read back by the
 * code the start runs (NetworkManager reading the saved network.xml).
 */
@Tag("licensed")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsNetworkScreensTest {

    JobsTestServer server;

    /**
     * the product behindTheCheck starts; the filter server subclass overrides it
     */
    String product() {
        return "cf";
    }

    @BeforeAll
    void start() throws Exception {
        server = JobsTestServer.behindTheCheck(product());
    }

    /** The value of the screen's text field, or the checked choice of its radio buttons. */
    String field(String path, String name) throws Exception {
        String page = server.get(path);
        assertEquals(200, server.status, path);
        // Group 1 is the input type, 2 its value and 3 the CHECKED mark. VALUE must come before
        // CHECKED in the tag.
        Matcher m = Pattern.compile("<INPUT TYPE=(text|radio) NAME=\"" + name + "\"[^>]*VALUE=\"([^\"]*)\"[^>]*?( CHECKED)?>").matcher(page);
        while (m.find()) {
            // A text field gives its first match; radio buttons give only the checked one. The
            // method returns null when nothing matches.
            if (m.group(1).equals("text") || m.group(3) != null) {
                return m.group(2);
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void theNetworkScreensShowTheShippedSystem() throws Exception {
        String network = "/setup/network/index.html";
        assertEquals("appliance.localdomain", field(network, "hostname"));
        assertEquals("192.168.1.10", field(network, "lipaddr"));
        assertEquals("10.0.0.10", field(network, "wipaddr"));
        assertEquals("10.0.0.1", field(network, "gateway"));
        assertEquals("192.168.1.2", field(network, "dns1"));
        assertEquals("Disable", field("/setup/dhcpserver/index.html", "dhcp"));
        assertEquals("Disable", field("/setup/bridging/index.html", "Choice"));
        assertEquals("Enable", field("/advancedsettings/filtersettings/webfilter/index.html", "Choice"));
        String im = server.get("/advancedsettings/filtersettings/blockinstantmessage/index.html");
        assertTrue(im.contains("<INPUT TYPE=checkbox NAME=\"blocking\" VALUE=\"IM\" CLASS=\"form1\">"), im);
        assertTrue(server.get("/administration/firewall/index.html").contains("Create a firewall rule."));
        // the shipped NAT rule has no external address
        assertEquals("", field("/administration/firewall/natsingle/index.html", "extip"));
    }

    @Test
    @Order(2)
    void settingsSavedOnTheScreensAreWrittenAndReadBack() throws Exception {
        String network = "/setup/network/index.html";
        assertTrue(server.post(network, "hostname", "", "lipaddr", "", "lsubnet", "", "wbootprotocol", "static", "wipaddr", "",
                "wsubnet", "", "gateway", "", "dnsdomain", "", "dns1", "", "dns2", "192.168.1.3", "dns3", "", "Submit", "Submit")
                .contains("Network Restarted Successfully"));
        server.post("/advancedsettings/filtersettings/webfilter/index.html", "Choice", "Disable", "Submit", "Submit");
        server.post("/administration/firewall/natsingle/index.html", "extip", "10.0.0.10", "lowport", "8080", "intip", "192.168.1.20",
                "highport", "80", "protocol", "TCP", "Done", "true", "Submit", "Submit");
        // server.db names the file under the product's db directory
        assertTrue(server.read(server.db("net/resolv.conf")).contains("nameserver 192.168.1.3"));
        String xml = server.read(server.db("network.xml"));
        assertTrue(xml.contains("<set secondary=\"192.168.1.3\"/>") && xml.contains("<set filter=\"false\"/>")
                && xml.contains("<set orgPort=\"8080\" />"), xml);
        // the iptables script of the last restart: the NAT rule, and no web filter redirect
        String script = server.read(server.db("temp.ipt"));
        assertTrue(script.contains("--destination '10.0.0.10' --destination-port '8080' --jump DNAT --to-destination '192.168.1.20':'80'")
                && !script.contains("REDIRECT"), script);
        // network.xml is read again, as the start reads it, before the screens are checked
        NetworkManager.getInstance().loadConfiguration();
        assertEquals("192.168.1.3", field(network, "dns2"));
        assertEquals("10.0.0.1", field(network, "gateway"));
        assertEquals("Disable", field("/advancedsettings/filtersettings/webfilter/index.html", "Choice"));
        assertTrue(server.get("/administration/firewall/modify/index.html").contains("TCP:10.0.0.10:8080&rarr;192.168.1.20:80"));
    }

    @Test
    @Order(3)
    void bridgingIsSwitchedOnAndOffFromItsScreen() throws Exception {
        String network = "/setup/network/index.html";
        String bridging = "/setup/bridging/index.html";
        String saved = "Network Restarted Successfully";
        // the LAN address is set first, so the bridge can be seen to take it over
        assertTrue(server.post(network, "lipaddr", "192.168.40.1", "Submit", "Submit").contains(saved));
        // bridged (the NAT rule of the last test is still there): the bridge holds the LAN address
        assertTrue(server.post(bridging, "Choice", "Enable", "Submit", "Submit").contains(saved));
        // the LAN device joins the bridge and holds no address of its own
        String lan = server.read(server.db("net/ifcfg-eth0"));
        assertTrue(server.read(server.db("net/ifcfg-br0")).contains("IPADDR=192.168.40.1") && lan.contains("BRIDGE=br0")
                && !lan.contains("IPADDR"), lan);
        assertEquals("Enable", field(bridging, "Choice"));
        // a network save while bridged, before bridging is switched off
        assertTrue(server.post(network, "dns3", "192.168.40.3", "Submit", "Submit").contains(saved));
        // standard again: the LAN takes the bridge's address back, the WAN's is entered anew
        assertTrue(server.post(bridging, "Choice", "Disable", "Submit", "Submit").contains(saved));
        // the bridge's device file goes with the bridge
        assertTrue(!Files.exists(server.root.resolve(server.db("net/ifcfg-br0"))));
        assertTrue(server.read(server.db("net/ifcfg-eth0")).contains("IPADDR=192.168.40.1"));
        assertEquals("Disable", field(bridging, "Choice"));
        // the choice it already has: nothing to save, no restart
        assertTrue(server.post(bridging, "Choice", "Disable", "Submit", "Submit").contains("No Change"));
        // after bridging the WAN's address is entered again
        assertTrue(server.post(network, "wipaddr", "10.40.0.10", "wsubnet", "255.255.0.0", "Submit", "Submit").contains(saved));
        assertTrue(server.read(server.db("net/ifcfg-eth1")).contains("IPADDR=10.40.0.10"));
    }

    @Test
    @Order(4)
    void theGatewaySetOnEitherSideIsTheOneTheOtherShows() throws Exception {
        String network = "/setup/network/index.html";
        // the proxy object each script below starts with
        String proxy = "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n";
        assertTrue(server.post(network, "gateway", "10.40.0.1", "Submit", "Submit").contains("Network Restarted Successfully"));
        assertTrue(server.page("gateway", proxy + "echo $p->getNetworkSettings();").contains("\"gateway\":\"10.40.0.1\""));
        // the gateway goes into the shared network file, not the WAN device's file
        assertTrue(server.read(server.db("net/network")).contains("GATEWAY=10.40.0.1") && !server.read(server.db("net/ifcfg-eth1")).contains("GATEWAY"));
        // "0" is what setNetworkSettings returns for this save
        assertEquals("0", server.page("set", "$h = new Java('java.util.HashMap');\n"
                + "foreach (array('networkHostname' => '', 'lipaddr' => '', 'lsubnet' => '', 'gateway' => '172.31.0.1', 'dnsdomain' => '',"
                + " 'dns1' => '', 'dns2' => '', 'dns3' => '', 'wanIpAddress' => '', 'wanSubnetMask' => '') as $k => $v) { $h->put($k, $v); }\n"
                + proxy + "echo $p->setNetworkSettings($h);"));
        // reloaded, so the screen shows the gateway saved through the proxy
        NetworkManager.getInstance().loadConfiguration();
        assertEquals("172.31.0.1", field(network, "gateway"));
        assertTrue(server.page("gateway", proxy + "echo $p->getNetworkSettings();").contains("\"gateway\":\"172.31.0.1\""));
    }

    @Test
    @Order(5)
    void whileBridgedTheNatAddressIsAnAliasOfTheBridge() throws Exception {
        String bridging = "/setup/bridging/index.html";
        // the NAT rule's 10.0.0.10 is no longer the WAN's address: it needs an alias device
        assertTrue(server.post(bridging, "Choice", "Enable", "Submit", "Submit").contains("Network Restarted Successfully"));
        assertTrue(server.read(server.db("net/ifcfg-br0:0")).contains("IPADDR=10.0.0.10"));
        // the alias lives on the bridge only while bridged
        assertTrue(!Files.exists(server.root.resolve(server.db("net/ifcfg-eth1:0"))));
        assertTrue(server.post(bridging, "Choice", "Disable", "Submit", "Submit").contains("Network Restarted Successfully"));
        // back to standard, the alias moves to the WAN device and the bridge's alias file is gone
        assertTrue(server.read(server.db("net/ifcfg-eth1:0")).contains("IPADDR=10.0.0.10"));
        assertTrue(!Files.exists(server.root.resolve(server.db("net/ifcfg-br0:0"))));
    }
}
