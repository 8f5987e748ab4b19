package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import wc.utils.network.networkSystem;

/**
 * Job 9 of issue 5, the network settings, on the README's reporter server: network.xml names the
 * files under a folder (read from there as the first start reads the system's, with harmless
 * commands for the network and DHCP restarts and the iptables script). A static route set from
 * the PHP interface (jalNetwork) queues the static route job, which restarts the network: the LAN
 * and WAN, route, DNS, DHCP, network and hosts files are written, and the iptables script with
 * network.xml's NAT rule; once confirmed, network.xml keeps the route. The interface's network
 * settings (jalProxy) write the DNS servers and the host name into the DNS and hosts files. The
 * unlicensed program hides the network, DHCP and firewall (NAT rule) screens.
 */
class JobsNetworkTest {

    /** A server whose network.xml names the files of its net folder, with harmless commands. */
    static JobsTestServer networkServer(NatRule nat) throws Exception {
        JobsTestServer server = new JobsTestServer();
        Path dir = Files.createDirectories(server.root.resolve("net"));
        Files.writeString(dir.resolve("network"), "NETWORKING=yes\nHOSTNAME=filter.example.test\nGATEWAY=192.168.1.1\n");
        Files.writeString(dir.resolve("ifcfg-eth0"), "DEVICE=eth0\nBOOTPROTO=static\nIPADDR=192.168.1.10\nNETMASK=255.255.255.0\n");
        Files.writeString(dir.resolve("ifcfg-eth1"), "DEVICE=eth1\nBOOTPROTO=static\nIPADDR=10.0.0.10\nNETMASK=255.0.0.0\n");
        Files.writeString(dir.resolve("resolv.conf"), "nameserver 192.168.1.2\n");
        networkSystem system = new networkSystem();
        system.networkFileSet(dir + "/network");
        system.lanFileSet(dir + "/ifcfg-eth0");
        system.wanFileSet(dir + "/ifcfg-eth1");
        system.bridgeFileSet(dir + "/ifcfg-br0");
        system.lanStaticRouteFileSet(dir + "/route-eth0");
        system.wanStaticRouteFileSet(dir + "/route-eth1");
        system.bridgeStaticRouteFileSet(dir + "/route-br0");
        system.natFileBaseSet(dir + "/ifcfg-");
        system.dnsFileSet(dir + "/resolv.conf");
        system.dhcpFileSet(dir + "/dhcpd.conf");
        system.hostsFileSet(dir + "/hosts");
        system.readBaseline();
        system.virtualSet(nat);
        system.netexecGet().networkRestartCommandSet("true");
        system.netexecGet().dhcpStartCommandSet("true");
        system.netexecGet().bashCommandSet("true");
        system.netexecGet().ifconfigCommandSet("true");
        server.write("wc/cf/db/network.xml", "<TOP>\n<new class=\"wc.utils.network.networkSystem\" >\n" + system.toXml() + "</new>\n</TOP>\n");
        return server.start();
    }

    @Test
    void aStaticRouteFromTheInterfaceRewritesTheNetworkFiles() throws Exception {
        JobsTestServer server = networkServer(new NatRule("10.0.0.10", "192.168.1.20", "8080", "80", 37));
        Path dir = server.root.resolve("net");
        try {
            server.get("/setup/dhcpserver/index.html");
            assertTrue(server.status == 404);
            String php = "$n = new Java('wc.jetty.jal.jalNetwork');\n";
            String id = server.page("route", php + "echo $n->setStaticRoutes('{\"lan\":[{\"address\":\"10.20.0.0\","
                    + "\"gateway\":\"192.168.1.1\",\"netmask\":\"255.255.0.0\"}]}', 'e');");
            // the hosts file is the last one the restart writes
            assertTrue(JobsTestServer.soon(() -> Files.readString(dir.resolve("hosts")).contains("filter.example.test"), 20000), id);
            assertTrue(Files.readString(dir.resolve("route-eth0")).contains("ADDRESS0=10.20.0.0"));
            assertTrue(Files.readString(dir.resolve("resolv.conf")).contains("192.168.1.2"));
            assertTrue(Files.readString(dir.resolve("dhcpd.conf")).contains("192.168.1"));
            assertTrue(Files.readString(dir.resolve("ifcfg-eth1")).contains("IPADDR=10.0.0.10"));
            // the NAT rule of network.xml, in the iptables script the restart runs
            assertTrue(server.read("wc/cf/db/temp.ipt").contains("--destination-port '8080' --jump DNAT --to-destination '192.168.1.20':'80'"),
                    server.read("wc/cf/db/temp.ipt"));
            // the job waits a minute for the change to take, then for its confirmation
            assertTrue(JobsTestServer.soon(() -> server.page("confirm", php + "echo $n->confirmNetworkJob(" + id + ");")
                    .contains("\"confirmed\":true"), 90000));
            assertTrue(JobsTestServer.soon(() -> server.read("wc/cf/db/network.xml").contains("10.20.0.0"), 10000));
        } finally {
            server.stop();
        }
    }

    @Test
    void theInterfacesNetworkSettingsRewriteTheDnsAndHostsFiles() throws Exception {
        JobsTestServer server = networkServer(new NatRule());
        Path dir = server.root.resolve("net");
        try {
            server.get("/administration/firewall/natsingle/index.html");
            assertTrue(server.status == 404);
            String answer = server.page("network", "$h = new Java('java.util.HashMap');\n"
                    + "foreach (array('networkHostname' => 'gate.example.test', 'lipaddr' => '', 'lsubnet' => '', 'gateway' => '',"
                    + " 'dnsdomain' => 'example.test', 'dns1' => '192.168.1.53', 'dns2' => '', 'dns3' => '', 'wanIpAddress' => '',"
                    + " 'wanSubnetMask' => '') as $k => $v) { $h->put($k, $v); }\n"
                    + "$p = new Java('wc.jetty.jal.jalProxy', $sid);\necho $p->setNetworkSettings($h);");
            assertTrue(answer.equals("0"), answer);
            assertTrue(Files.readString(dir.resolve("resolv.conf")).contains("nameserver 192.168.1.53"));
            assertTrue(Files.readString(dir.resolve("hosts")).contains("gate.example.test"));
            assertTrue(server.read("wc/cf/db/network.xml").contains("192.168.1.53"));
        } finally {
            server.stop();
        }
    }
}
