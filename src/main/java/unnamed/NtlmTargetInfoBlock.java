package unnamed;

/**
 * This class encapsulates the logic behind the Target Information 
 * Block as defined by the NTLMSSP Specification Documentation.  
 *
 */
public final class NtlmTargetInfoBlock {
	private static final String LOG_NAME = "ntlmTargetInformationBlock";
	
	//Names of the Av Pairs
	public static final int TERMINATOR = 0;
	public static final int SERVER_NAME = 1;
	public static final int DOMAIN_NAME = 2;
	public static final int DNS_HOST_NAME = 3;
	public static final int DNS_DOMAIN_NAME = 4;
	
	private static final String [] AV_PAIR_NAMES = new String [] {
		"Terminator",
		"Server Name",
		"Domain Name",
		"DNS Host Name",
		"DNS Domain Name"
	 }; //end array
	
	private int type;
	private int length;
	private String content;
	
	/**
	 * Default constructor
	 *
	 */
	public NtlmTargetInfoBlock() {
		type = 0; //this is a blank terminator
		content = "";
		length = content.length();
	}
	
	/**
	 * Constructor that initializes values
	 * @param type
	 * @param content
	 */
	public NtlmTargetInfoBlock(int type, String content) {
		this.type = type;
		this.content = content;
		// Length counts bytes, two per UTF-16 character; for example, "HOST" gives 8.
		length = content.length()*2; //all strings are in Unicode
	}
	
	/**
	 * Constructor that takes a Target Info Block and decodes it into the
	 * appropriate fields.
	 * @param targetInfoBlock The target info block in encoded byte-form
	 */
	public NtlmTargetInfoBlock(byte [] targetInfoBlock) {
		type = 		NtlmCodec.readIntLittleEndian(
						NtlmCodec.copyRange(targetInfoBlock, 0, 2));
		length =	NtlmCodec.readIntLittleEndian(
						NtlmCodec.copyRange(targetInfoBlock, 2, 2));
		// The byte constructor reads a 2-byte type, then a 2-byte length, then that many bytes of
		// content starting at offset 4.
		content = 	NtlmCodec.bytesToUnicodeString(targetInfoBlock, 4, length);
											
	}
	
	/**
	 * Allows this object to be converted into a byte array for easy
	 * insertion into the NTLMSSP Payload
	 * @return The encoded byte array
	 */
	public byte [] toBytes() {
		// The 4-byte header is followed by length bytes of content.
		byte [] out = new byte [length+4];
		
		byte [] typeBytes = NtlmCodec.intToBytesLittleEndian(type, 2);
		byte [] lengthBytes = NtlmCodec.intToBytesLittleEndian(length, 2);
		byte [] contentBytes = NtlmCodec.stringToUnicodeBytes(content);
		
		System.arraycopy(typeBytes, 0, out, 0, 2);
		System.arraycopy(lengthBytes, 0, out, 2, 2);
		// This copies exactly length bytes, so it depends on length matching the encoded content
		// size, which the constructors and setContent keep true.
		System.arraycopy(contentBytes, 0, out, 4, length);
		
		return out;
	}
	
	/**
	 * Returns a String representation of the Type
	 * @return A String representation of the Type.  If the Type
	 * is invalid, <code>Unknown</code> is returned.
	 */
	public String getTypeName() {
		String name;
		// The range check guards the index into AV_PAIR_NAMES, which has five entries, 0 to 4.
		if (type < 0 || type > 4)
			name = "Unknown";
		else 
			name = AV_PAIR_NAMES[type];
		return name;
	}
	
	/**
	 * Returns a String representation of this object
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("--- Target Info Block ---\n");
		sb.append("Type: ").append(getTypeName()).append("\n");
		sb.append("Length: ").append(length).append("\n");
		sb.append("Content: ").append(content).append("\n");
		sb.append("-------------------------");
		return sb.toString();
	}
	
	// *** Getters and Setters *** //
	public int getType() {
		return type;
	}
	
	public int getLength() {
		return length;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setType (int type) {
		this.type = type;
	}
	
	public void setContent(String content) {
		this.content = content;
		this.length = content.length()*2; //all strings are UTF-16
	}
}
