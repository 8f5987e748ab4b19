package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Issue 17, the network system the runtime ships (db/network.xml naming the stand-in files of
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
        Matcher m = Pattern.compile("<INPUT TYPE=(text|radio) NAME=\"" + name + "\"[^>]*VALUE=\"([^\"]*)\"[^>]*?( CHECKED)?>").matcher(page);
        while (m.find()) {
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
        assertTrue(server.read(server.db("net/resolv.conf")).contains("nameserver 192.168.1.3"));
        String xml = server.read(server.db("network.xml"));
        assertTrue(xml.contains("<set secondary=\"192.168.1.3\"/>") && xml.contains("<set filter=\"false\"/>")
                && xml.contains("<set orgPort=\"8080\" />"), xml);
        // the iptables script of the last restart: the NAT rule, and no web filter redirect
        String script = server.read(server.db("temp.ipt"));
        assertTrue(script.contains("--destination '10.0.0.10' --destination-port '8080' --jump DNAT --to-destination '192.168.1.20':'80'")
                && !script.contains("REDIRECT"), script);
        NetworkManager.getInstance().loadConfiguration();
        assertEquals("192.168.1.3", field(network, "dns2"));
        assertEquals("10.0.0.1", field(network, "gateway"));
        assertEquals("Disable", field("/advancedsettings/filtersettings/webfilter/index.html", "Choice"));
        assertTrue(server.get("/administration/firewall/modify/index.html").contains("TCP:10.0.0.10:8080&rarr;192.168.1.20:80"));
    }
}
