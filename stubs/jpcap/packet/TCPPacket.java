// Stand-in for the jpcap packet-capture library: a TCP packet. Called members only.
package jpcap.packet;

public class TCPPacket extends IPPacket {

    public int src_port;
    public int dst_port;
}
