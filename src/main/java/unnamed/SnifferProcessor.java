package unnamed;

import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlockProtocol;

/**
 * What the packet sniffer does with a captured packet: it names the user of the source address
 * (the login name the proxy last cached for that address), identifies the protocol (by the
 * protocol rules' ports, then by their signatures in the payload), and blocks the protocols that
 * the user's protocol policy blocks (an iptables rule for the source address and port).
 */
public final class SnifferProcessor {

    private static final String LOG_TAG = "snifferProcessor";

    private static final SnifferProcessor instance = new SnifferProcessor();

    private SnifferProcessor() {
    }

    public static SnifferProcessor getInstance() {
        return instance;
    }

    /**
     * Leaves the user name unset when the proxy has cached no name for the source address, and
     * returns the same packet.
     */
    public PacketInfo getUserInfo(PacketInfo packet) {
        String user = ProxyClientConnection.ipUserCache.get(packet.getSrcAddress());
        if (user != null) {
            packet.setUserName(user);
        }
        return packet;
    }

    public PacketInfo identifyProtocol(PacketInfo packet) {
        ProtocolManager protocols = ProtocolManager.getInstance();
        String name = null;
        // The destination port is tried before the source port, so a packet whose ports both match
        // a rule takes the destination port's protocol; the source port catches replies sent from
        // a server port.
        if (packet.isTcp()) {
            name = protocols.getTcpProtocolName(packet.getDstPort());
            if (name == null) {
                name = protocols.getTcpProtocolName(packet.getSrcPort());
            }
        } else if (packet.isUdp()) {
            name = protocols.getUdpProtocolName(packet.getDstPort());
            if (name == null) {
                name = protocols.getUdpProtocolName(packet.getSrcPort());
            }
        }
        if (name != null) {
            packet.markByPort();
            SnifferStats.getInstance().countIdentifiedPort();
        } else if (packet.getPayloadBytes() != null) {
            name = protocols.matchSignature(packet.getPayloadBytes());
            if (name != null) {
                packet.markBySignature();
                SnifferStats.getInstance().countIdentifiedSignature();
            }
        }
        if (name != null) {
            packet.setIdentification(name);
            packet.markResolved();
        }
        return packet;
    }

    /**
     * Unidentified packets are always counted as allowed and never blocked, so a protocol only
     * reaches the policy check once a port rule or a signature names it.
     */
    public PacketInfo checkBlocked(PacketInfo packet) {
        if (packet.getIdentification() == null) {
            SnifferStats.getInstance().countAllowed();
            return packet;
        }
        // A cached user name is preferred over the source address as the key into the policy list.
        String id = packet.hasUserName() ? packet.getUserName() : packet.getSrcAddress();
        PolicyKey key = ListMatcher.findEntryByName(id);
        // With no list entry the "Default" protocol policy is looked up; when the registry has
        // none, the startup Default policy is used.
        String protocolUid = (key != null) ? key.getProtocolUid() : "Default";
        policyDataBlockProtocol policy = (policyDataBlockProtocol) PolicyRegistry.getInstance().getPolicy("BLOCK_PROTOCOL", protocolUid, true);
        if (policy == null) {
            policy = (policyDataBlockProtocol) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_PROTOCOL");
        }
        if (policy != null && policy.isProtocolBlocked(packet.getIdentification())) {
            packet.markBlocked();
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, "checkBlocked", "Blocking (" + packet.getIdentification() + ") for (" + id + ") from (" + packet.getSrcAddress() + ":" + packet.getSrcPort() + ")");
            }
            // A blocked packet is not counted as allowed; the blocked counters are not touched
            // here.
            SnifferIpTables.addBlockRule(packet);
        } else {
            SnifferStats.getInstance().countAllowed();
        }
        return packet;
    }
}
