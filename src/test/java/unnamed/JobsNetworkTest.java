package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The network settings, on the README's reporter server with the runtime's
 * network system (network.xml naming the stand-in files of wc/cf/db/net, harmless commands for the
 * network and DHCP restarts and the iptables script). A static route set from the PHP interface
 * (jalNetwork) queues the static route job, which restarts the network: the LAN and WAN, route,
 * DNS, DHCP, network and hosts files are written, and the iptables script; once confirmed,
 * network.xml keeps the route, which the restarted server answers. The interface's network
 * settings (jalProxy) write the DNS servers and the host name into the DNS and hosts files, and its
 * other network calls answer from the shipped system. The unlicensed program hides the network,
 * DHCP and firewall (NAT rule) screens.
 */
class JobsNetworkTest {

    static final String NETWORK = "$n = new Java('wc.jetty.jal.jalNetwork');\n";

    @Test
    void aStaticRouteFromTheInterfaceRewritesTheNetworkFiles() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        Path dir = server.root.resolve("wc/cf/db/net");
        try {
            server.get("/setup/dhcpserver/index.html");
            assertTrue(server.status == 404);
            String id = server.page("route", NETWORK + "echo $n->setStaticRoutes('{\"lan\":[{\"address\":\"10.20.0.0\","
                    + "\"gateway\":\"192.168.1.1\",\"netmask\":\"255.255.0.0\"}]}', 'e');");
            // the hosts file is the last one the restart writes
            assertTrue(JobsTestServer.soon(() -> Files.readString(dir.resolve("hosts")).contains("appliance.localdomain"), 20000), id);
            assertTrue(Files.readString(dir.resolve("route-eth0")).contains("ADDRESS0=10.20.0.0"));
            assertTrue(Files.readString(dir.resolve("resolv.conf")).contains("192.168.1.2"));
            assertTrue(Files.readString(dir.resolve("dhcpd.conf")).contains("192.168.1"));
            assertTrue(Files.readString(dir.resolve("ifcfg-eth1")).contains("IPADDR=10.0.0.10"));
            // the web filter's redirect past the LAN address, in the iptables script the restart runs
            assertTrue(server.read("wc/cf/db/temp.ipt").contains("! --destination '192.168.1.10' --destination-port 80 --jump REDIRECT"),
                    server.read("wc/cf/db/temp.ipt"));
            // the job waits a minute for the change to take, then for its confirmation
            assertTrue(JobsTestServer.soon(() -> server.page("confirm", NETWORK + "echo $n->confirmNetworkJob(" + id + ");")
                    .contains("\"confirmed\":true"), 90000));
            assertTrue(JobsTestServer.soon(() -> server.read("wc/cf/db/network.xml").contains("10.20.0.0"), 10000));
            server.stop();
            server.start();
            String routes = server.page("routes", NETWORK + "echo $n->getStaticRoutes('e');");
            assertTrue(routes.contains("\"address\":\"10.20.0.0\""), routes);
        } finally {
            server.stop();
        }
    }

    @Test
    void theInterfacesNetworkSettingsRewriteTheDnsAndHostsFiles() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        Path dir = server.root.resolve("wc/cf/db/net");
        try {
            server.get("/administration/firewall/natsingle/index.html");
            assertTrue(server.status == 404);
            String shipped = server.page("shipped", "$p = new Java('wc.jetty.jal.jalProxy', $sid);\necho $p->getNetworkSettings();");
            for (String value : new String[] { "\"network_hostname\":\"appliance.localdomain\"", "\"gateway\":\"10.0.0.1\"",
                    "\"dns_1\":\"192.168.1.2\"", "\"ip_address\":\"192.168.1.10\"", "\"wan_ip_address\":\"10.0.0.10\"" }) {
                assertTrue(shipped.contains(value), shipped);
            }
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

    @Test
    void theInterfacesFilterAndProtocolCallsAnswerFromTheShippedIptablesConfiguration() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            String proxy = "$p = new Java('wc.jetty.jal.jalProxy', $sid);\n";
            String protocol = "$r = new Java('wc.jetty.jal.jalProtocol', $sid);\n";
            assertTrue(server.page("filter", proxy + "echo $p->isWebFilterOn() ? 'on' : 'off';").equals("on"));
            assertTrue(server.page("chain", protocol + "echo $r->getIptablesCfg();").equals("{\"chain\":\"FORWARD\"}"));
            server.page("monitor", protocol + "$h = new Java('java.util.HashMap');\n"
                    + "foreach (array('iptablesChain' => 'INPUT', 'clientCommunicationTimeout' => '200', 'collectStats' => 'Pause',"
                    + " 'enabled' => 'false', 'localUdpPortLogs' => '7891', 'maxBlocked' => '5000', 'networkInterface' => 'eth0',"
                    + " 'pcapFilterSelection' => 'normal', 'processing' => 'true', 'prosim' => 'false', 'remoteUdpPortLogs' => '7980',"
                    + " 'useClientCache' => 'true', 'blocking_enabled' => 'true', 'logging_enabled' => 'true') as $k => $v) { $h->put($k, $v); }\n"
                    + "$r->setProtocolMonitorCfg($h);");
            assertTrue(server.page("chain", protocol + "echo $r->getIptablesCfg();").equals("{\"chain\":\"INPUT\"}"));
            assertTrue(server.read("wc/cf/db/network.xml").contains("<set chain=\"INPUT\"/>"));
            // a filter entry (bypass address) becomes an ACCEPT before the redirect of the iptables script
            String added = server.page("add", proxy + "echo $p->addFilterEntry('192.168.1.50');");
            assertTrue(added.contains("\"success\":true"), added);
            assertTrue(server.read("wc/cf/db/temp.ipt").contains("--src '192.168.1.50' --destination-port 80 --jump ACCEPT"));
            String removed = server.page("remove", proxy + "echo $p->removeFilterEntry('192.168.1.50');");
            assertTrue(removed.contains("\"count\":0") && removed.contains("\"success\":true"), removed);
            assertTrue(!server.read("wc/cf/db/temp.ipt").contains("192.168.1.50"));
            assertTrue(server.page("clear", proxy + "echo $p->clearFilterEntries();").contains("\"success\":true"));
        } finally {
            server.stop();
        }
    }

    @Test
    void aRouteWithoutItsGatewayIsRefusedAndQueuesNoJob() throws Exception {
        JobsTestServer server = new JobsTestServer().start();
        try {
            assertEquals("-1", server.page("badroute", NETWORK + "echo $n->setStaticRoutes('{\"lan\":[{\"address\":\"10.20.0.0\","
                    + "\"gateway\":\"\",\"netmask\":\"255.255.0.0\"}]}', 'e');"));
        } finally {
            server.stop();
        }
    }

    /** A first start (no network.xml) whose network and DNS files are missing still reads the LAN file and writes a whole system. */
    @Test
    void aMissingNetworkFileLeavesTheOtherFilesReadAndTheSystemWhole() throws Exception {
        Path dir = Files.createTempDirectory("net");
        Files.writeString(dir.resolve("ifcfg-eth0"), "DEVICE=eth0\nIPADDR=192.168.7.10\n");
        wc.utils.network.networkSystem system = new wc.utils.network.networkSystem();
        system.networkFileSet(dir + "/network");
        system.lanFileSet(dir + "/ifcfg-eth0");
        system.lanStaticRouteFileSet(dir + "/route-eth0");
        system.wanFileSet(dir + "/ifcfg-eth1");
        system.bridgeFileSet(dir + "/ifcfg-br0");
        system.dnsFileSet(dir + "/resolv.conf");
        system.readBaseline();
        assertTrue(system.toXml().contains("<set ipaddr=\"192.168.7.10\"/>"));
    }

    /** Each command the network jobs run keeps its own output, though another runs after it. */
    @Test
    void aCommandKeepsItsOwnOutputWhenAnotherRunsAfterIt() {
        CommandExecutor first = new CommandExecutor();
        CommandExecutor second = new CommandExecutor();
        assertTrue(first.execute("echo first"));
        assertTrue(second.execute("echo second"));
        assertEquals("first\n", first.getStdout());
    }

    /** A command that writes more to its error output than the pipe holds, before it ends, finishes. */
    @Test
    void aCommandThatFillsItsErrorOutputFinishes() throws Exception {
        Path script = Files.createTempFile("errors", ".sh");
        Files.writeString(script, "head -c 200000 /dev/zero >&2\necho done\n");
        CommandExecutor command = new CommandExecutor();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertTrue(command.execute("sh " + script)));
        assertEquals("done\n", command.getStdout());
        assertTrue(command.getStderr().length() > 200000, command.getOutput().substring(0, 40));
    }
}
