// Stand-in for the jpcap packet-capture library: a UDP packet. Called members only.
package jpcap.packet;

public class UDPPacket extends IPPacket {

    public int src_port;
    public int dst_port;
}
