// Stand-in for the jpcap packet-capture library: a captured packet. Called members only.
package jpcap.packet;

public class Packet {

    /** Length of the packet on the wire. */
    public int len;
    /** Link and network headers. */
    public byte[] header = new byte[0];
    /** Payload. */
    public byte[] data = new byte[0];
}
