package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jpcap.JpcapCaptor;
import jpcap.packet.IPPacket;
import jpcap.packet.TCPPacket;
import jpcap.packet.UDPPacket;
import wc.jetty.jal.jalHelp;
import wc.utils.ap.apProtocolData;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.sniffer.snifferReceiver;

/**
 * The packet sniffer (started behind the licence check, as the filter server starts
 * it) reads the packets the capture library hands it, counts them by protocol and IP version and
 * identifies their protocol by the protocol rules: a rule's port, or its signature in the payload;
 * the protocols the user's protocol policy blocks, such as an instant messenger, are blocked; while
 * the protocol analyzer runs, the packets are sent to the reporter the remote logger setting names.
 */
class ProxySnifferTest {

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.root();
        System.setProperty("jpcap.devices", "br0");
        ProxyTestSupport.write("network.xml", "<top>\n<new class=\"wc.utils.network.networkSystem\">\n"
                + "<class net=\"wc.utils.network.networkConfiguration\"></class>\n"
                + "<class bridge=\"wc.utils.network.ethernetDeviceConfiguration\"><set ipaddr=\"127.0.0.1\"/></class>\n"
                + "<class lan=\"wc.utils.network.ethernetDeviceConfiguration\"><set ipaddr=\"10.0.0.1\"/><set network=\"10.0.0.0\"/></class>\n"
                + "<class sniffer=\"wc.utils.network.snifferConfiguration\"><set processing=\"true\"/>"
                + "<set localUdpPortLogs=\"" + ProxyTestSupport.freePort() + "\"/></class>\n"
                + "</new>\n</top>\n");
        ProtocolManager protocols = ProtocolManager.getInstance();
        // AIM is known by its port 5190 alone. Chatter names no port and is known by its
        // signature, which the "CHAT message" payload sent to port 7777 carries.
        protocols.addProtocol(apProtocolData.parse("AIM", "Instant Messaging", "5190", "none", "none", "none", "none"));
        protocols.addProtocol(apProtocolData.parse("Chatter", "Instant Messaging", "none", "none", "0,CHAT", "none", "none"));
        // The rules are saved and then loaded again, so the sniffer reads them as the start reads
        // them.
        protocols.save();
        protocols.load();
        // start() stays in its capture loop, so it runs on its own daemon thread, which does not
        // keep the JVM alive.
        Thread t = new Thread(() -> snifferReceiver.getInstance().start(), "sniffer");
        t.setDaemon(true);
        t.start();
        // the receiver clears the counts when its capture loop starts: wait until it reads packets
        JpcapCaptor.feed(udp());
        await(() -> SnifferStats.getInstance().getProtocolUdpCount() > 0);
    }

    private static UDPPacket udp() throws Exception {
        UDPPacket udp = new UDPPacket();
        udp.src_ip = InetAddress.getByName("10.0.0.5");
        udp.dst_ip = InetAddress.getByName("10.9.9.9");
        udp.src_port = 5000;
        udp.dst_port = 6000;
        udp.data = new byte[] { 1, 2, 3 };
        return udp;
    }

    private static TCPPacket tcp(int dstPort, String payload) throws Exception {
        TCPPacket p = new TCPPacket();
        p.src_ip = InetAddress.getByName("10.0.0.5");
        p.dst_ip = InetAddress.getByName("10.9.9.9");
        p.src_port = 40000;
        p.dst_port = dstPort;
        p.data = payload.getBytes("US-ASCII");
        // 40 header bytes plus the payload: "hello" gives 45.
        p.len = 40 + p.data.length;
        return p;
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        // This waits at most 50 times 100 ms, so 5 s, and returns without failing. The assertions
        // that follow catch a timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void packetsAreCountedAndIdentifiedByPortAndSignature() throws Exception {
        SnifferStats stats = SnifferStats.getInstance();
        // The counters keep counting across tests, so only their growth is asserted.
        long tcp = stats.getProtocolTcpCount();
        long ipv4 = stats.getProtocolTcpIpv4Count();
        long byPort = stats.getIdentifiedPortCount();
        long bySignature = stats.getIdentifiedSignatureCount();
        JpcapCaptor.feed(tcp(5190, "hello"));
        JpcapCaptor.feed(tcp(7777, "CHAT message"));
        // The UDP packet is fed after the two TCP packets, so a higher UDP count shows the
        // receiver has read past them.
        long udp = stats.getProtocolUdpCount();
        JpcapCaptor.feed(udp());
        // The receiver counts packets as it reads them; the processor identifies them on its own thread.
        await(() -> stats.getProtocolUdpCount() > udp && stats.getIdentifiedPortCount() > byPort
                && stats.getIdentifiedSignatureCount() > bySignature);

        assertEquals(tcp + 2, stats.getProtocolTcpCount());
        assertEquals(ipv4 + 2, stats.getProtocolTcpIpv4Count());
        assertEquals(byPort + 1, stats.getIdentifiedPortCount());
        assertEquals(bySignature + 1, stats.getIdentifiedSignatureCount());
        // These are totals, not growth. They hold only while no other packet of these protocols
        // has been identified.
        assertEquals(Long.valueOf(1), stats.getDynamicCounters().get("AIM"));
        assertEquals(Long.valueOf(1), stats.getDynamicCounters().get("Chatter"));
        // The UDP packet to port 6000 matches no rule, so it counts as unknown.
        assertTrue(stats.getUnknownCount() >= 1);
    }

    @Test
    void aGrePacketIsCountedAsReadNotDropped() throws Exception {
        SnifferStats stats = SnifferStats.getInstance();
        long gre = stats.getProtocolGreIpv4Count();
        long read = stats.getUsernameCount() + stats.getNoUsernameCount();
        IPPacket p = new IPPacket();
        // an Ethernet and an IPv4 header (protocol 47, GRE), then the GRE header and its payload
        p.header = new byte[34];
        p.header[23] = 47;
        p.data = new byte[] { 0x30, 0x01, (byte) 0x88, 0x0b, 0, 4, 0, 1, 1, 2, 3, 4 };
        JpcapCaptor.feed(p);
        // A packet that is read counts either with or without a user name, so the sum grows by
        // one.
        await(() -> stats.getUsernameCount() + stats.getNoUsernameCount() > read);
        assertEquals(gre + 1, stats.getProtocolGreIpv4Count());
        assertEquals(read + 1, stats.getUsernameCount() + stats.getNoUsernameCount());
    }

    @Test
    void aProtocolTheUsersPolicyBlocksIsBlocked() throws Exception {
        policyDataBlockProtocol policy = (policyDataBlockProtocol) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_PROTOCOL");
        // Only AIM is blocked in the Default policy, which is why Chatter at 684 stays allowed.
        policy.setBlockedProtocol("AIM");
        PacketInfo im = new PacketInfo();
        im.setProtocol("tcp");
        im.setSrcAddress("10.0.0.7");
        im.setSrcPort(41000);
        im.setDstAddress("10.9.9.9");
        im.setDstPort(5190);
        im.setPayloadBytes("hello".getBytes("US-ASCII"));
        // The protocol is identified first, because checkBlocked works from the identification.
        SnifferProcessor.getInstance().checkBlocked(SnifferProcessor.getInstance().identifyProtocol(im));
        assertTrue(im.isBlocked());

        PacketInfo other = new PacketInfo();
        other.setProtocol("tcp");
        other.setSrcAddress("10.0.0.7");
        other.setSrcPort(41001);
        other.setDstAddress("10.9.9.9");
        other.setDstPort(7777);
        other.setPayloadBytes("CHAT".getBytes("US-ASCII"));
        SnifferProcessor.getInstance().checkBlocked(SnifferProcessor.getInstance().identifyProtocol(other));
        assertEquals("Chatter", other.getIdentification());
        assertTrue(!other.isBlocked());
    }

    private static String receive(DatagramSocket socket) throws Exception {
        // A datagram longer than 4096 bytes is cut at 4096.
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
    }

    @Test
    void theProtocolAnalyzerSendsThePacketsToTheRemoteLoggersReporter() throws Exception {
        // the reporter on another loopback address than the sniffer's own (the bridge's 127.0.0.1)
        try (DatagramSocket reporter = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            reporter.setSoTimeout(5000);
            NetworkManager.getInstance().getNetworkSystem().snifferGet().remoteUdpPortLogsSet("" + reporter.getLocalPort());
            ProxyServer.config.setLoggerRemoteAddress("127.0.0.2");
            new jalHelp().setProtocolAnalyzer();
            try {
                // The first datagram after the analyzer starts is its start marker, before any
                // packet record.
                assertEquals("startProtocolAnalyzerLog", receive(reporter));
                JpcapCaptor.feed(tcp(7001, "hello"));
                String record = receive(reporter);
                assertTrue(record.startsWith("ProtocolAnalyzer") && record.contains("7001") && record.endsWith("hello"), record);
            } finally {
                // The analyzer is reset in finally, so it stops sending before the reporter's
                // socket is closed.
                new jalHelp().resetProtocolAnalyzer();
            }
        }
    }
}
