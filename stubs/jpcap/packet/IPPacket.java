// Stand-in for the jpcap packet-capture library: an IP packet. Called members only.
package jpcap.packet;

import java.net.InetAddress;

public class IPPacket extends Packet {

    public int version = 4;
    public InetAddress src_ip;
    public InetAddress dst_ip;
}
