package unnamed;

/**
 * NtlmNegotiateMessage - Implementation of the Negotiate Message (Type 1) portion of the NTLM protocol.
 */
public final class NtlmNegotiateMessage extends AuthMessage {
	private static final String LOG_TAG = "ntlmMessageType1";
	private String workstation = null, domain = null;

	/**
	 * NtlmNegotiateMessage() - constructor.
	 */
	public NtlmNegotiateMessage() {
		super(AuthMessage.TYPE_1);
	}
	
	//-------------------------------------------------------------------------
	// Protected Methods
	//-------------------------------------------------------------------------	
	/**
	 * decodeMessage() - decodes the given ntlm type 1 message and stores data in this object.
	 * @param buffer - byte array of data.
	 */
	@Override
	public void decodeMessage(byte[] buffer) {
		if (buffer == null || buffer.length < 16) {
			return;
		}
		// read the flags from bytes 12 - 16.
		flags = new NtlmFlags(NtlmCodec.readIntLittleEndian(NtlmCodec.copyRange(buffer, 12, 4)));
		
		if (buffer.length > 16) {
			// read the domain from bytes 16 - 24.
			if (flags.isFlagSet(12) && buffer.length >= 24) {
				NtlmSecurityBuffer domainName = new NtlmSecurityBuffer(NtlmCodec.copyRange(buffer, 16, 8));
				if (domainName.getLength() > 0 && isWithin(buffer, domainName.getOffset(), domainName.getLength())) 
					domain = NtlmCodec.bytesToString(buffer, domainName.getOffset(), domainName.getLength());
			}
			// read the workstation from bytes 24 - 32.
			if (flags.isFlagSet(13) && buffer.length >= 32) {
				NtlmSecurityBuffer workstationName = new NtlmSecurityBuffer(NtlmCodec.copyRange(buffer, 24, 8));
				if (workstationName.getLength() > 0 && isWithin(buffer, workstationName.getOffset(), workstationName.getLength())) 
					workstation = NtlmCodec.bytesToString(buffer, workstationName.getOffset(), workstationName.getLength());
			}
		}
	}

	private static boolean isWithin(byte[] buffer, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= buffer.length - length;
	}
	
	/**
	 * encodeMessage() - encode this message in the NTLM type 1 format.
	 * No challenge or authentication information is included.
	 * @return Raw bytes representation of the NTLM type 1 message.
	 */
	@Override
	public byte[] encodeMessage() {
		NtlmByteBuffer buffer = new NtlmByteBuffer();
		
		// write the header.
		buffer.writeBytes(NtlmCodec.stringToAsciiBytes("NTLMSSP\0"));
		buffer.writeBytes(NtlmCodec.intToBytesLittleEndian(TYPE_1, 4));
		
		// bytes 12 - 16 - flags
		buffer.writeBytes(NtlmCodec.intToBytesLittleEndian(flags.getValue(), 4));
		
		// bytes 16 - 24 - domain security buffer.
		byte[] theDomain      = NtlmCodec.stringToAsciiBytes(domain);
		NtlmSecurityBuffer domainSecurityBuffer = new NtlmSecurityBuffer(theDomain.length, theDomain.length, 32);
		buffer.writeBytes(domainSecurityBuffer.toBytes());
		
		// bytes 24 - 32 - workstation security buffer.
		byte[] theWorkstation = NtlmCodec.stringToAsciiBytes(workstation);
		NtlmSecurityBuffer workstationSecurityBuffer = new NtlmSecurityBuffer(theWorkstation.length, theWorkstation.length, 32 + theDomain.length);
		buffer.writeBytes(workstationSecurityBuffer.toBytes());
		
		// write the domain and workstation.
		buffer.writeBytes(theDomain);
		buffer.writeBytes(theWorkstation);
			
		return buffer.toByteArray();
	}
	
	/**
	 * toString() - prints the contents of the Negotiate message object as a string.
	 * @return A string that contains the contents of the message object.
	 * e.g. "\n--- Type 1 Message ---\n" +
   			 "Flags = " + flags + "\n" +
   			 "Domain = " + domain + "\n" +
   			 "Workstation = " + workstation + "\n" +
   			 "----------------------";
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("\n");
		result.append("--- Type 1 Message ---\n");
		result.append("Flags = ").append(flags).append("\n");
		result.append("Domain = ").append(domain).append("\n");
		result.append("Workstation = ").append(workstation).append("\n");
		result.append("----------------------");
		return result.toString();
	}
	
	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------	
	/**
	 * getDomain() - Return the name of the domain for the client object.
	 * @return String representation of the domain name.
	 */
	public String getDomain() {
		return domain;
	}	
	
	/**
	 * getWorkstation() - Return the name of the workstation for the client object.
	 * @return String representation of the workstation name.
	 */
	public String getWorkstation() {
		return workstation;
	}
	
	/**
	 * setWorkstation - Set the name of the workstation for this client.
	 * @param workstation - String representation of the workstation name.
	 */
	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}	
	
	/**
	 * setDomain() - Set the name of the domain for this client.
	 * @param domain - String representation of the domain name.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}		
}
