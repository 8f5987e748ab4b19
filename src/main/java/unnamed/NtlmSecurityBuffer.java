package unnamed;

import wc.utils.logging.logging;

/**
 * This object encapsulates the security buffer object used by the
 * NTLMSSP authentication protocol.  This wrapper is needed to easily
 * set and get the three attributes of a security buffer.
 *
 */
public final class NtlmSecurityBuffer {
    private static final String LOG_NAME = "ntlmSecurityBuffer";
	//*** Data Members*** //
	private int length;
	private int maxLength;
	private int offset;
	
	/**
	 * Default constructor
	 *
	 */
	public NtlmSecurityBuffer() {
		this (0, 0, 0);
	}
	
	/**
	 * Constructor that initializes values
	 * @param length
	 * @param maxLength
	 * @param offset
	 */
	public NtlmSecurityBuffer(int length, int maxLength, int offset) {
		this.length = length;
		this.maxLength = maxLength;
		this.offset = offset;
	}
	
	/**
	 *  Constructor that takes an 8-byte authentication
	 *  message and converts it to a NTLM Authentication object.
	 * @param ntlmSecBuf The 8-byte authentication message field
	 * (the security buffer)
	 */
	public NtlmSecurityBuffer(byte [] ntlmSecBuf) {
		//Ensure the ntlmSecBuf is actually an 8-byte buffer
		if (ntlmSecBuf.length!=8) {
            if (logging.getInstance().perrReady ()) {
                logging.getInstance ().perr (LOG_NAME, "constructor", "ERROR: Security Buffer is only 8 bytes!");
            }
			this.length = 0;
			this.maxLength = 0;
			this.offset = 0;
		} else {
			// The layout is a 2-byte length, a 2-byte maximum length and a 4-byte offset, all
			// little-endian.
			this.length = 		 NtlmCodec.readIntLittleEndian(
								   NtlmCodec.copyRange(ntlmSecBuf, 0, 2));
			this.maxLength = NtlmCodec.readIntLittleEndian(
								   NtlmCodec.copyRange(ntlmSecBuf, 2, 2));
			this.offset = 	NtlmCodec.readIntLittleEndian(
								   NtlmCodec.copyRange(ntlmSecBuf, 4, 4));
		} //end else
	} //end const
	
	//*** Public Methods ***//
	/**
	 * This method encodes the Security Buffer into a byte array
	 * for easy insertion into an Authentication Payload.
	 * * <b>Note:</b> All integers are stored in little-endian order.
	 * @return The Security Buffer as an 8-byte array
	 */
	public byte [] toBytes() {
		// This is the same 8-byte layout the byte-array constructor reads, so encoding and
		// decoding round-trip.
		byte [] out = new byte [8];
		
		byte [] len = NtlmCodec.intToBytesLittleEndian(length, 2);
		byte [] maxLen = NtlmCodec.intToBytesLittleEndian(maxLength, 2);
		byte [] off = NtlmCodec.intToBytesLittleEndian(offset, 4);
		
		System.arraycopy(len, 0, out, 0, 2);
		System.arraycopy(maxLen, 0, out, 2, 2);
		System.arraycopy(off, 0, out, 4, 4);
		
		return out;				
	}
	
	
	//**** Getters and Setters ****//
	public int getLength() {
		return this.length;
	}
	
	public int getMaxLength() {
		return this.maxLength;
	}
	
	public int getOffset() {
		return this.offset;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public void setOffset(int maxOffset) {
		this.offset = maxOffset;
	}
}
