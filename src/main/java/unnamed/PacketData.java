package unnamed;

import java.util.StringTokenizer;

/**
 * This class defines a structure that will contain an IP address
 * in an easily-converted format.  Additionally, a timestamp is included
 * to allow for stale packets to be cleaned up.
 *
 */
public final class PacketData {
	
	/**
	 * The name of this class
	 */
	private static final String LOG_NAME = "packetData";
	
	/**
	 * The IP address contained in this class
	 */
	private String address;
	
	/**
	 * The time when this packet was entered into the PacketMap
	 */
	private long timestamp;
	
	public PacketData (String address, long timestamp) {
		this.address = address;
		this.timestamp = timestamp;
	}
	
	/**
	 * This method returns the IP address in a byte array
	 * format by breaking down the String into its dot-separated
	 * tokens, one byte per token.
	 * @return The Encoded address
	 */
	public byte [] getAddressBytes() {
		StringTokenizer st = new StringTokenizer(this.address,".");
		byte out[] = new byte[st.countTokens()];
		int counter = 0;
		while (st.hasMoreTokens()) {
			int value = DateFormatter2.parseInt(0,st.nextToken());
			// Values above 127 wrap into negative bytes, which is the usual way an address octet
			// is stored in a Java byte.
			out[counter++] = (byte)value;
		}
		return out;
	}
	
	// *** Getters and Setters *** //
	public String getAddress() {
		return this.address;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setTimestamp(long ts) {
		this.timestamp = ts;
	}
} //end class
