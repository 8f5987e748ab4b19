/*
 * Captures packets from the network interface named br0 with jpcap and, for each packet,
 * classifies it as TCP, UDP or GRE-carrying IP traffic. IPv4 packets of those kinds go to the
 * processor for user lookup, protocol identification and optional blocking, and the results update
 * counters and optional packet logs. start reads the two override switches through init, then
 * opens the device. It installs a capture filter built from the bridge or LAN address, falling
 * back to a default filter if the first is rejected, resets the counters and blocks inside the
 * capture loop. That loop calls receivePacket on the single shared instance; interrupting the
 * capturing thread makes the next packet break the loop, after which start closes the device it
 * opened.
 */
package wc.utils.sniffer;

import java.io.IOException;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.PacketReceiver;
import jpcap.packet.IPPacket;
import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;
import jpcap.packet.UDPPacket;

import unnamed.NetworkManager;
import unnamed.ProtocolAnalyzerLogger;
import unnamed.SnifferProcessor;
import unnamed.SnifferStats;
import unnamed.PacketInfo;
import unnamed.StringUtil;
import unnamed.RequestTimer;

import wc.proxy.proxyConfiguration;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Singleton packet receiver; the capture state lives in instance fields, so every caller shares
 * one captor reference and one pair of override flags.
 */
public class snifferReceiver
implements PacketReceiver {

    /**
     * Used as the class tag in every log call made here.
     */
    private static final String CURRENT_CLASS_NAME = "snifferReceiver";

    /**
     * Created lazily by getInstance; start passes this same object to loopPacket as the receiver.
     */
    private static snifferReceiver instance         = null;

    /**
     * Captor of the current capture run: set in start, used by receivePacket to break the loop,
     * and cleared in start's finally only if no later start has replaced it.
     */
    private JpcapCaptor           pcap              = null;

    // this allows the blocking -AND LOGGING- to be turned off...
    // regardless of what any particular profile setting specifies
    private boolean               forcedBlockingDisabled = false;
    private boolean               forcedLoggingDisabled = false;

    /**
     * Creates the object on the first call and returns the same one on every later call.
     */
    public static snifferReceiver getInstance() {

        if (instance == null)
            instance = new snifferReceiver();

        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a receiver.
     */
    private snifferReceiver() {

    }

    /**
     * Each flag is set only when its parameter reads false in any letter case, with true passed as
     * the fallback; any other text leaves the feature on, e.g. "FALSE" disables it but "no" does
     * not.
     */
    public void init() {

        forcedBlockingDisabled = proxyConfiguration.getInstance()
                .getParameter("blocking_enabled", "true")
                .equalsIgnoreCase("false") ? true : false;

        forcedLoggingDisabled = proxyConfiguration.getInstance()
                .getParameter("logging_enabled", "true")
                .equalsIgnoreCase("false") ? true : false;

        // The debug lines are only written when debug output is ready; the flags take effect
        // either way.
        if (logging.getInstance().pdebugReady()) {

            if(forcedBlockingDisabled)
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "init",
                    "force ALL blocking to be disabled");

            if(forcedLoggingDisabled)
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "init",
                    "force ALL logging to be disabled");
        }
    }

    public void start() {

        String methodName = "start";

        // Reloads the override flags on every start, so a configuration change applies from the
        // next capture run.
        init();

        // Starts as an empty array so that if listing devices throws, the search below finds
        // nothing instead of hitting null.
        NetworkInterface[] nis = new NetworkInterface[0];

        try {
            nis = JpcapCaptor.getDeviceList();
        }
        catch (Exception error) {

            error.printStackTrace(System.err);
        }

        // Stays -1 when no interface is named br0; nis[-1] in the open call then throws, the catch
        // logs it, and start returns without capturing because opened is still null.
        int deviceIndex = -1;

        for (int idx = 0; idx < nis.length; idx++) {

            if (nis[idx].name.equals("br0")) {

                deviceIndex = idx;
                break;
            }
        }

        // The device this start opened: a start that overlaps a restart must not close another's.
        JpcapCaptor opened = null;

        try {

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(
                        CURRENT_CLASS_NAME,
                        methodName,
                        NetworkManager.getInstance().getNetworkSystem()
                                .snifferGet().toString());

            // Opens with a snapshot length of 65535 in promiscuous mode, so whole frames are
            // captured, including ones not addressed to this host. The captor goes both into the
            // shared field, for receivePacket, and into the local, for cleanup.
            pcap = opened = JpcapCaptor.openDevice(nis[deviceIndex], 65535, true, 0);

            pcap.setPacketReadTimeout(0);

            String pcapFilter = getPcapFilter();

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, methodName,
                        "sniffer-pcap filter=" + pcapFilter);

            try {
                // A filter string the capture library rejects throws IOException, and the default
                // filter is tried instead; if the default also fails, that exception reaches the
                // outer catch and the device is closed without capturing.
                pcap.setFilter(pcapFilter, true);
            }
            catch (IOException error) {

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(
                            CURRENT_CLASS_NAME,
                            methodName,
                            "ERROR:sniffer-pcap filter=" + pcapFilter + "");

                String pcapFilterDefault = getPcapFilterDefault();

                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(
                            CURRENT_CLASS_NAME,
                            methodName,
                            "using DEFAULT--sniffer-pcap filter="
                                    + pcapFilterDefault);

                pcap.setFilter(pcapFilterDefault, true);
            }

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(
                        CURRENT_CLASS_NAME,
                        methodName,
                        "useClientCache("
                                + NetworkManager.getInstance()
                                        .getNetworkSystem().snifferGet()
                                        .isUseClientCacheEnabled() + ")");

            // Counters are reset just before the loop, so the statistics cover only this capture
            // run.
            SnifferStats.getInstance().reset();

            // -1 means keep looking loop FOREVER or until broken
            pcap.loopPacket(-1, instance);
        }
        catch (Exception exception) {

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        methodName, exception);
        }
        finally {

            // Closes only the captor this call opened; if another start has since replaced pcap,
            // that newer captor stays open and the field keeps pointing at it.
            if (opened != null) {

                opened.close();

                if (pcap == opened)
                    pcap = null;
            }
        }
    }

    /**
     * Called by the capture loop once per packet. Any exception is logged and the method returns
     * normally, so one bad packet does not stop the loop.
     */
    @Override
    public void receivePacket(Packet packet) {

        String methodName = "receivePacket";

        try {

            // The interrupt flag is checked only here, so a stop request takes effect when the
            // next packet arrives. breakLoop makes loopPacket return in start, which then closes
            // the device; isInterrupted leaves the flag set.
            if (Thread.currentThread().isInterrupted()) {

                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "run",
                            "sniffer has been asked to stop");

                pcap.breakLoop();
            }
            else if (!NetworkManager.getInstance().getNetworkSystem()
                    .snifferGet().isProcessingEnabled()) {

                // With processing turned off, each packet is only counted as unknown; no other
                // counter, and no processing time, is recorded.
                SnifferStats.getInstance().countUnknown();
            }
            else {

                // Started before classification, so the time added at the end includes the
                // processor calls and logging.
                RequestTimer requestTimer = new RequestTimer();

                // Stays null for empty payloads and for packets that are not IP, which skips every
                // username, identification and logging step below.
                PacketInfo packetInfo = null;

                // TCPPacket and UDPPacket are tested before IPPacket because both are IPPacket
                // subclasses; with the order reversed they would fall into the GRE branch.
                if (packet instanceof TCPPacket) {

                    // A packet carrying only headers and no payload adds no counter at all.
                    if (packet.data.length > 0) {

                        packetInfo = new PacketInfo();

                        SnifferStats.getInstance().countProtocolTcp();

                        // Any version other than 4 is counted and allowed but left unfilled; the
                        // empty PacketInfo still reaches the username and identification counters
                        // below.
                        if (((TCPPacket) packet).version != 4) {

                            SnifferStats.getInstance().countProtocolTcpIpv6();

                            SnifferStats.getInstance().countAllowed();
                        }
                        else {

                            SnifferStats.getInstance().countProtocolTcpIpv4();

                            TCPPacket tcpPacket = (TCPPacket) packet;

                            packetInfo.setProtocol("tcp");
                            packetInfo.setSrcAddress(tcpPacket.src_ip
                                    .getHostAddress());
                            packetInfo.setSrcPort(tcpPacket.src_port);
                            packetInfo.setDstAddress(tcpPacket.dst_ip
                                    .getHostAddress());
                            packetInfo.setDstPort(tcpPacket.dst_port);
                            packetInfo.setHeaderBytes(tcpPacket.header);
                            packetInfo.setPayloadBytes(tcpPacket.data);
                            packetInfo.setSize(packet.len);

                            // Each processor step returns the object the next step works on, so
                            // the result must be reassigned rather than discarded.
                            packetInfo = SnifferProcessor.getInstance()
                                    .getUserInfo(packetInfo);

                            packetInfo = SnifferProcessor.getInstance()
                                    .identifyProtocol(packetInfo);

                            if (!forcedBlockingDisabled)
                                packetInfo = SnifferProcessor.getInstance()
                                        .checkBlocked(packetInfo);
                        }
                    }
                }
                else if (packet instanceof UDPPacket) {

                    // Mirrors the TCP branch with the UDP header fields.
                    if (packet.data.length > 0) {

                        packetInfo = new PacketInfo();

                        SnifferStats.getInstance().countProtocolUdp();

                        if (((UDPPacket) packet).version != 4) {

                            SnifferStats.getInstance().countProtocolUdpIpv6();

                            SnifferStats.getInstance().countAllowed();
                        }
                        else {

                            SnifferStats.getInstance().countProtocolUdpIpv4();

                            UDPPacket udpPacket = (UDPPacket) packet;

                            packetInfo.setProtocol("udp");
                            packetInfo.setSrcAddress(udpPacket.src_ip
                                    .getHostAddress());
                            packetInfo.setSrcPort(udpPacket.src_port);
                            packetInfo.setDstAddress(udpPacket.dst_ip
                                    .getHostAddress());
                            packetInfo.setDstPort(udpPacket.dst_port);
                            packetInfo.setHeaderBytes(udpPacket.header);
                            packetInfo.setPayloadBytes(udpPacket.data);
                            packetInfo.setSize(packet.len);

                            packetInfo = SnifferProcessor.getInstance()
                                    .getUserInfo(packetInfo);

                            packetInfo = SnifferProcessor.getInstance()
                                    .identifyProtocol(packetInfo);

                            if (!forcedBlockingDisabled)
                                packetInfo = SnifferProcessor.getInstance()
                                        .checkBlocked(packetInfo);
                        }
                    }
                }
                else if (packet instanceof IPPacket) {

                    // Other IP packets are checked for GRE by reading raw bytes of packet.header
                    // at fixed offsets counted from 13.
                    if (packet.data.length > 0) {

                        packetInfo = new PacketInfo();

                        // this pulls out the GRE header from the packet
                        int startLocation = 13;

                        // Copies header bytes from offset 13 onward; a header shorter than 24
                        // bytes makes this copy or the next one throw, and the catch at the end
                        // logs it.
                        byte[] strippedPacket = new byte[(packet.header.length - startLocation)];

                        System.arraycopy(packet.header, startLocation,
                                strippedPacket, 0, strippedPacket.length);

                        int access = 0;

                        byte[] byteArray = new byte[1];

                        System.arraycopy(strippedPacket,
                                (access + 10), // starting position
                                byteArray, 0, 1);

                        // Tests header byte 23 (13 + 10); only the value 47 takes the GRE path,
                        // and any other value is counted as other and allowed.
                        if (byteArray[0] != 47) {

                            SnifferStats.getInstance().countProtocolOther();

                            SnifferStats.getInstance().countAllowed();
                        }
                        else {

                            SnifferStats.getInstance().countProtocolGre();

                            if (((IPPacket) packet).version != 4) {

                                SnifferStats.getInstance()
                                        .countProtocolGreIpv6();

                                SnifferStats.getInstance().countAllowed();
                            }
                            else {

                                SnifferStats.getInstance()
                                        .countProtocolGreIpv4();

                                // Source address from header bytes 26 to 29 (13 + 13), joined
                                // big-endian into an unsigned number; for example, bytes 10 0 0 1
                                // give 167772161, which is passed as a decimal string to
                                // StringUtil.toIpAddress.
                                byte[] srcbyteArray = new byte[4];

                                System.arraycopy(strippedPacket, (access + 13),
                                        srcbyteArray, 0, 4);

                                String srcAddress = StringUtil.toIpAddress(""
                                        + byteArrayToLong(srcbyteArray));

                                byte[] dstbyteArray = new byte[4];

                                // Destination address from header bytes 30 to 33 (13 + 17),
                                // converted the same way.
                                System.arraycopy(strippedPacket, (access + 17),
                                        dstbyteArray, 0, 4);

                                String dstAddress = StringUtil.toIpAddress(""
                                        + byteArrayToLong(dstbyteArray));

                                // A payload shorter than eight bytes makes the copy below throw,
                                // and only the counters already updated record the packet.
                                byte[] resultGre = new byte[8];

                                // The GRE header follows the 20-byte IP header, so it starts the
                                // payload. Eight bytes of the GRE header are copied from there.
                                System.arraycopy(packet.data, 0, resultGre,
                                        0, 8);

                                byte[] resultFlags = new byte[2];

                                System.arraycopy(resultGre, 0, resultFlags, 0,
                                        2);

                                // First two GRE bytes as an unsigned big-endian value, e.g. 0x20
                                // 0x00 gives 8192.
                                int flags = byteArrayToInt(resultFlags);

                                byte[] resultProtocol = new byte[2];

                                System.arraycopy(resultGre, 2, resultProtocol,
                                        0, 2);

                                // Bytes 2 and 3, read the same way, e.g. 0x08 0x00 gives 2048.
                                int protocol = byteArrayToInt(resultProtocol);

                                packetInfo.setProtocol("gre");
                                packetInfo.setSrcAddress(srcAddress);
                                // GRE has no ports, so the flag and protocol values are stored in
                                // the port fields, where readers of PacketInfo find them.
                                packetInfo.setSrcPort(flags);
                                packetInfo.setDstAddress(dstAddress);
                                packetInfo.setDstPort(protocol);
                                packetInfo.setHeaderBytes(resultGre);
                                packetInfo.setPayloadBytes(packet.data);
                                packetInfo.setSize(packet.len);

                                packetInfo = SnifferProcessor.getInstance()
                                        .getUserInfo(packetInfo);

                                packetInfo = SnifferProcessor.getInstance()
                                        .identifyProtocol(packetInfo);

                                if (!forcedBlockingDisabled)
                                    packetInfo = SnifferProcessor.getInstance()
                                            .checkBlocked(packetInfo);
                            }// End ip version check
                        }// End isGre
                    }
                }
                else {

                    // Packets that are not IP are allowed and counted as other, and packetInfo
                    // stays null.
                    SnifferStats.getInstance().countAllowed();

                    SnifferStats.getInstance().countProtocolOther();
                }

                // Runs for every packet that got a PacketInfo, including the unfilled ones from
                // the IPv6 and non-GRE paths, so those are counted as well.
                if(packetInfo != null) {

                    if(packetInfo.hasUserName())
                        SnifferStats.getInstance().countUsername();
                    else
                        SnifferStats.getInstance().countNoUsername();

                    if (packetInfo.getIdentification() != null) {

                        SnifferStats.getInstance().countKnown();

                        // An identified packet is also tallied under its identification value.
                        SnifferStats.getInstance().incrementDynamic(packetInfo.getIdentification());
                    }
                    else
                        SnifferStats.getInstance().countUnknown();
                }

                if (packetInfo != null){

                    boolean isRtm = false;
                    boolean isCfg = false;
                    boolean isAnalyzing = false;

                    // isRtm and isCfg both give way to the forced logging override, but
                    // isAnalyzing does not, so analysing still logs packets when logging is forced
                    // off.
                    if (!forcedLoggingDisabled && logging.getInstance().hasRtmProtocolActive())
                        isRtm = true;

                    // isCfg also needs an identification, so unidentified packets are never logged
                    // through this path.
                    if (!forcedLoggingDisabled && array.getInstance().cfgGet().f9()
                            && packetInfo.getIdentification() != null)
                        isCfg = true;

                    if (NetworkManager.getInstance().getNetworkSystem()
                            .snifferGet().analyzingGet())
                        isAnalyzing = true;

                    if(isRtm || isCfg || isAnalyzing) {

                        ProtocolAnalyzerLogger.getInstance().logPacket(
                            packetInfo, isRtm, isCfg, isAnalyzing);

                            // Only the isCfg case is counted as logged, even when isRtm or
                            // isAnalyzing also caused the write.
                            if(isCfg)
                                SnifferStats.getInstance().countLogged();
                    }

                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(CURRENT_CLASS_NAME,
                            methodName,
                            packetInfo.toString());
                }

                // Added for every processed packet, with or without a PacketInfo; an exception
                // earlier skips it.
                SnifferStats.getInstance().addPacketProcessingTime(requestTimer.elapsed());

            }// End enabled
        }// End try
        catch (Exception exception) {

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                    methodName, exception);
        }
    }

    /**
     * Big-endian unsigned join, where masking with 0xff stops negative bytes from sign-extending,
     * e.g. 0xC0 0xA8 0x01 0x01 gives 3232235777. Up to eight bytes fit without loss, and four are
     * passed here.
     */
    private long byteArrayToLong(byte[] ba) {

        long value = 0;

        for (int idx = 0; idx < ba.length; idx++)
            value = (value << 8) + (ba[idx] & 0xff);

        return value;
    }

    /**
     * Same join into an int; for the two-byte arrays used here the result is 0 to 65535.
     */
    private int byteArrayToInt(byte[] ba) {

        int value = 0;

        for (int idx = 0; idx < ba.length; idx++)
            value = (value << 8) + (ba[idx] & 0xff);

        return value;
    }

    /**
     * Fills the configured filter template with the bridge address and network when the system is
     * bridged, and with the LAN ones otherwise; both branches overwrite the placeholder text in
     * args.
     */
    private static String getPcapFilter() {

        String pcapFilterRaw = "";

        Object[] args = { "ip address goes here", "network address goes here" };

        if (NetworkManager.getInstance().getNetworkSystem().isBridged()) {

            args[0] = NetworkManager.getInstance().getNetworkSystem()
                    .bridgeGet().ipaddrGet();

            args[1] = NetworkManager.getInstance().getNetworkSystem()
                    .bridgeGet().networkGet();
        }
        else {

            args[0] = NetworkManager.getInstance().getNetworkSystem().lanGet()
                    .ipaddrGet();

            args[1] = NetworkManager.getInstance().getNetworkSystem().lanGet()
                    .networkGet();
        }

        pcapFilterRaw = NetworkManager.getInstance().getNetworkSystem()
                .snifferGet().pcapFilterGet();

        return utilProperties.format(pcapFilterRaw, args);
    }

    /**
     * Same substitution as getPcapFilter, but on the default template; start uses it only after
     * the configured filter is rejected.
     */
    private static String getPcapFilterDefault() {

        String pcapFilterRaw = "";

        Object[] args = { "ip address goes here", "network address goes here" };

        if (NetworkManager.getInstance().getNetworkSystem().isBridged()) {

            args[0] = NetworkManager.getInstance().getNetworkSystem()
                    .bridgeGet().ipaddrGet();

            args[1] = NetworkManager.getInstance().getNetworkSystem()
                    .bridgeGet().networkGet();
        }
        else {

            args[0] = NetworkManager.getInstance().getNetworkSystem().lanGet()
                    .ipaddrGet();

            args[1] = NetworkManager.getInstance().getNetworkSystem().lanGet()
                    .networkGet();
        }

        pcapFilterRaw = NetworkManager.getInstance().getNetworkSystem()
                .snifferGet().pcapFilterDefaultGet();

        return utilProperties.format(pcapFilterRaw, args);
    }
}
