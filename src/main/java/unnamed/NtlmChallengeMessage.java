package unnamed;

/**
 * NtlmChallengeMessage - Implementation of the  Challenge Message (Type 2) portion of the NTLM protocol.
 */
public final class NtlmChallengeMessage extends AuthMessage {
	private static final String LOG_TAG = "ntlmMessageType2";
	private static final byte[] EMPTY = new byte[0];
	private static final byte[] CONTEXT_ZERO = {0,0,0,0,0,0,0,0};
	private static final int DEFAULT_FLAGS = 0xA2898205;
	private byte[] challenge, context;
	private String targetName, serverName, domainName, dnsHostName, dnsDomainName;
	
	/**
	 * NtlmChallengeMessage() - default constructor.
	 */
	public NtlmChallengeMessage() {
		super(AuthMessage.TYPE_2);
		super.flags.setFlag(DEFAULT_FLAGS);
		targetName = ""; 
		challenge = EMPTY; 
		context = CONTEXT_ZERO; 
		serverName = ""; 
		domainName = ""; 
		dnsHostName = ""; 
		dnsDomainName = "";
	}
		
	//-------------------------------------------------------------------------
	// Protected Methods
	//-------------------------------------------------------------------------
	/**
	 * decodeMessage() - decodes the given ntlm type 2 message and stores data in this object.
	 * Only the flags and the challenge are read.
	 * @param buffer - byte array of data.
	 */
	@Override
	public void decodeMessage(byte[] buffer) {
		if (buffer == null || buffer.length < 32) {
			return;
		}
		super.flags = new NtlmFlags(NtlmCodec.readIntLittleEndian(NtlmCodec.copyRange(buffer, 20, 4)));
		challenge = NtlmCodec.copyRange(buffer, 24, 8);
	}
	
	/**
	 * encodeMessage() - encode this message in the NTLM type 2 format.
	 * No authentication information is included.
	 * @return Raw bytes representation of the NTLM type 2 message.
	 */
	@Override
	public byte[] encodeMessage() {
		NtlmByteBuffer buffer = new NtlmByteBuffer();
		
		// build the targetBuffer and its security buffer
		byte[] theTarget = NtlmCodec.stringToUnicodeBytes(targetName);
		
		// build the type 2 info field and its security buffer
		NtlmByteBuffer typeInfo = new NtlmByteBuffer();
		typeInfo.writeBytes(new NtlmTargetInfoBlock(2, domainName).toBytes());
		typeInfo.writeBytes(new NtlmTargetInfoBlock(1, serverName).toBytes());
		typeInfo.writeBytes(new NtlmTargetInfoBlock(4, dnsDomainName).toBytes());
		typeInfo.writeBytes(new NtlmTargetInfoBlock(3, dnsHostName).toBytes());
		typeInfo.writeBytes(new NtlmTargetInfoBlock(0, "").toBytes());
		byte[] theInfo = typeInfo.toByteArray();
		
		// bytes 0 - 8 Signature
		buffer.writeBytes(NtlmCodec.stringToAsciiBytes("NTLMSSP\0"));
		// bytes 8 - 12 NTLM Message Type
		buffer.writeBytes(NtlmCodec.intToBytesLittleEndian(TYPE_2, 4));
		// bytes 12 - 20 Target Security Buffer
		NtlmSecurityBuffer targetSecurityBuffer = new NtlmSecurityBuffer(theTarget.length, theTarget.length, 48);
		buffer.writeBytes(targetSecurityBuffer.toBytes());
		// bytes 20 - 24 NTLM Flags
		buffer.writeBytes(NtlmCodec.intToBytesLittleEndian(super.flags.getValue(), 4));
		// bytes 24 - 32 Server Challenge
		buffer.writeBytes(challenge);
		// bytes 32 - 40 Server Context
		buffer.writeBytes(context);
		// bytes 40 - 48 Type 2 Info Security Buffer
		NtlmSecurityBuffer typeInfoSecurityBuffer = new NtlmSecurityBuffer(theInfo.length, theInfo.length, 48 + theTarget.length);
		buffer.writeBytes(typeInfoSecurityBuffer.toBytes());
		// bytes 48 - 48 + theTarget.length Target Name
		buffer.writeBytes(theTarget);
		// bytes 48 + theTarget.length - 48 + theTarget.length + theInfo.length Type 2 Info
		buffer.writeBytes(theInfo);
			
		return buffer.toByteArray();
	}

	/**
	 * toString() - prints the contents of the type 2 message object.
	 * @return String representation of the Type 2 Message.
	 * e.g.
	 * "\n--- Type 2 Message ---\n" +
       "Flags = " + flags + "\n" +
       "Target Name = " + targetName + "\n" +
       "Challenge = " + challenge + "\n" +
       "Context = " + context + "\n" +
       "Server Name = " + serverName + "\n" +
       "Domain Name = " + domainName + "\n" + 
       "DNS Host Name = " + dnsHostName + "\n" +
       "DNS Domain Name = " + dnsDomainName + "\n" +
       "----------------------";
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer("\n");
		result.append("--- Type 2 Message ---\n");
		result.append("Flags = "+super.flags + "\n");
		result.append("Target Name = " + targetName + "\n");
		result.append("Challenge = " + challenge + "\n");
		result.append("Context = " + context + "\n");
		result.append("Server Name = " + serverName + "\n");
		result.append("Domain Name = " + domainName + "\n");
		result.append("DNS Host Name = " + dnsHostName + "\n");
		result.append("DNS Domain Name = " + dnsDomainName + "\n");
		result.append("----------------------");
		return result.toString();	
	}	
	
	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------	
	
	/**
	 * getTargetName() - return name for the target of this authentication (i.e. workstation or domain name).
	 * @return String representation of the target name.
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * getChallenge() - return 8 byte challenge.
	 * @return byte array of the challenge.
	 */
	public byte[] getChallenge() {
		return challenge;
	}	
	
	/**
	 * getContext() - return the context.
	 * @return byte array of the context.
	 */
	public byte[] getContext() {
		return context;
	}	
	
	/**
	 * getServer() - return the servername.
	 * @return String representation of the server name.
	 */
	public String getServerName() {
		return serverName;
	}	
	

	/**
	 * getDomain() - return the domain.
	 * @return String representation of the domain name.
	 */
	public String getDomainName() {
		return domainName;
	}
	
	/**
	 * getDnsHostName() - return the DNS host name.
	 * @return String representation of the DNS host name.
	 */
	public String getDnsHostName() {
		return dnsHostName;
	}
	
	/**
	 * getDnsDomainName() - return the DNS domain name.
	 * @return String representation of the DNS domain name.
	 */
	public String getDnsDomainName() {
		return dnsDomainName;
	}
	
	/**
	 * setTargetName() - set name for the target of this authentication (i.e. workstation or domain name).
	 * @param name -String representation of the target name.
	 */
	public void setTargetName(String name) {
		targetName = name;
	}

	/**
	 * setChallenge() - set 8 byte challenge.
	 * @param challenge - byte array of the challenge.
	 */
	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	/**
	 * setContext() - set the context.
	 * @param context - byte array of the context
	 */
	public void setContext(byte[] context) {
		this.context = context;
	}	
	
	/**
	 * setServer() - set the servername.
	 * @param serverName - String representation of the server name.
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}	
	

	/**
	 * setDomain() - set the domain.
	 * @param domainName - String representation of the domain name.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	/**
	 * setDnsHostName() - set the DNS host name.
	 * @param dnsHostName - String representation of the DNS host name.
	 */
	public void setDnsHostName(String dnsHostName) {
		this.dnsHostName = dnsHostName;
	}
	
	/**
	 * setDnsDomainName() - set the DNS domain name.
	 * @param dnsDomainName - String representation of the DNS domain name.
	 */
	public void setDnsDomainName(String dnsDomainName) {
		this.dnsDomainName = dnsDomainName;
	}
}
