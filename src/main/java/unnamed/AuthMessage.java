package unnamed;

import wc.utils.logging.logging;
import wc.utils.utilBase64;

/**
 * AuthMessage - Root class that handles marshalling from Base64 to an NTLM type.
 *                Subclasses must override the encodeMessage() and decodeMessage() functions.
 */
public abstract class AuthMessage {

	//-------------------------------------------------------------------------
	// Member Variables
	//-------------------------------------------------------------------------
	private static final String MODULE_NAME = "ntlmMessageMaster";
	public NtlmFlags flags;
	private int type;

	// NTLM Message Type values; negotiate, challenge and response.
	public static final int TYPE_1 = 0x00000001;
	public static final int TYPE_2 = 0x00000002;
	public static final int TYPE_3 = 0x00000003;
	private static String TYPE_NAMES[] = {"", "Type1", "Type2", "Type3"};

	//-------------------------------------------------------------------------
	// Abstract Methods
	//-------------------------------------------------------------------------
	/**
	 * encodeMessage() - return data for a type 1, 2, or 3 message respectively
	 * @return the raw byte representation of the NTLM message object.
	 */
	public abstract byte[] encodeMessage();
	
	/**
	 * decodeMessage() - buffer the supplied data by handing it to the appropriate parse function.
	 * @param message - array of bytes.
	 */
	public abstract void decodeMessage(byte[] message);
	
	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------	
	
	/**
	 * AuthMessage() - constructor.
	 * @param type - Integer that selects which ntlm type this will be decoded into.
	 */
	public AuthMessage(int type) {
		if (type >= TYPE_1 && type <= TYPE_3) {
			this.type = type;
		} else {
			if (logging.getInstance().perrReady()) 
				logging.getInstance().perr(MODULE_NAME, "constructor", "Error Unknown NTLM Message Type: (" + type + ")");
			this.type = 0;
		}
		flags = new NtlmFlags();
	}
	
	//-------------------------------------------------------------------------
	// Public Method
	//-------------------------------------------------------------------------	
	/**
	 * toBase64String() - return data for this message in Base64 format for transmission.
	 * @return the Base64 String representation.
	 */
	public String toBase64String() {
		return utilBase64.encode(encodeMessage());
	}
		
	/**
	 * fromBase64() - return ntlm message type for Base64 formatted data.
	 * @param b64 - String containing base64 representation of authentication message.
	 * @return AuthMessage object for the correct class type.
	 */
	public final static AuthMessage fromBase64(String b64) {
		AuthMessage result = null;
		byte[] raw = utilBase64.decodeb(b64);
		
		if (raw != null && raw.length >= 12 && NtlmCodec.bytesToString(raw, 0, 8).equals("NTLMSSP\0")) {
			// Decode the message type with bytes 8 - 12.
			switch (NtlmCodec.readIntLittleEndian(NtlmCodec.copyRange(raw, 8, 4))) {
				case AuthMessage.TYPE_1: result = new NtlmNegotiateMessage();
						result.decodeMessage(raw);
						break;
				case AuthMessage.TYPE_2: result = new NtlmChallengeMessage();
						result.decodeMessage(raw);
						break;
				case AuthMessage.TYPE_3: result = new NtlmAuthenticateMessage();
						result.decodeMessage(raw);
						break;
				default: break;
			}
		}
		return result;
	}		
	
	//-------------------------------------------------------------------------
	// Getters and Setters
	//-------------------------------------------------------------------------	
	/**
	 * getFlags() - return the flags associated with this message.
	 * @return flags - NtlmFlags object.
	 */
	public final NtlmFlags getFlags() {
		return flags;
	}

	/**
	 * setFlags() - set the flags to the bit values supplied.
	 * @param flags - NtlmFlags object.
	 */
	public final void setFlags(NtlmFlags flags) {
		this.flags = flags;
	}

	/**
	 * setFlag() - set the bit flag associated with the given integer value.
	 * @param value - Bit position to set the flag at.
	 */
	public final void setFlag(int value) {
		flags.setFlag(value);
	}
	
	//-------------------------------------------------------------------------
	// Test Function
	//-------------------------------------------------------------------------	 
	/**
	 * main() - test function.
	 * @param argv - a vector of Strings
	 */
	public static void main(String[] argv) {
		System.out.println(AuthMessage.fromBase64(""));
	}
}
