// Stand-in for the jpcap packet-capture library: the callback that a capture loop hands each
// packet to. Called members only.
package jpcap;

import jpcap.packet.Packet;

public interface PacketReceiver {

    void receivePacket(Packet packet);
}
