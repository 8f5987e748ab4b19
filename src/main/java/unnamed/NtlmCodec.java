package unnamed;

/**
 * NtlmCodec - Holds functions for encoding and decoding byte arrays.
 */
public final class NtlmCodec {

	//-------------------------------------------------------------------------
	// Member Variables
	//-------------------------------------------------------------------------
	private static final String MODULE_NAME = "ntlmFunctions";
	private static final char[] HEX_DIGITS = 
					new char[] {'0', '1', '2', '3', '4', '5', '6',
				                '7', '8', '9', 'a', 'b', 'c', 'd',
				                'e', 'f'};

	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------
	/** 
	 * copyRange() - creates a copy a range of bytes between 2 indexes.
	 * @param bytes - a list of bytes.
	 * @param start - starting position.
	 * @param len   - Number of bytes
	 * @return An array of bytes.
	 */
	public static byte[] copyRange(byte[] bytes, int start, int len) {
		byte[] result = new byte[len];
		System.arraycopy(bytes, start, result, 0, len);
		return result;
	}
	
	/**
	 * copyFrom() - creates a copy a range of bytes between the start position and the last byte.
	 * @param bytes - a list of bytes.
	 * @param start - starting position.
	 * @return An array of bytes.
	 */	
	public static byte[] copyFrom(byte[] bytes, int start) {
		byte[] result = new byte[bytes.length - start];
		System.arraycopy(bytes, start, result, 0, bytes.length - start);
		return result;
	}
	
	/**
	 * bytesToString() - converts a range of bytes between start and len into a Java String.
	 * @param bytes - Array of bytes to convert.
	 * @param start - Starting index.
	 * @param len - Number of bytes.
	 * @return String representation of the bytes
	 */
	public static String bytesToString(byte[] bytes, int start, int len) {
		return new String(copyRange(bytes, start, len));
	}
	
	/**
	 * readIntLittleEndian() - reads an integer from the array, byte[0] is the least significant byte.
	 * @param input - a list of bytes.
	 * @return int representation of the list.
	 */
	public static int readIntLittleEndian(byte[] input) {
		int i = 0;
		for (int offset = input.length-1; offset > -1; offset--) {
			i = (i<<8) + (((input[offset] & 0xF0) >>> 4) * 16) + (input[offset] & 0x0F);
		}
		return i;
	}
	
	/**
	 * readIntBigEndian() - reads an integer from the array, byte[0] is the most significant byte.
	 * @param input - a list of bytes.
	 * @return int representation of the list.
	 */	
	public static int readIntBigEndian(byte[] input) {
		int i = 0;
		for (int offset = 0; offset < input.length; offset++) {
			i = (i<<8) + (((input[offset] & 0xF0) >>> 4) * 16) + (input[offset] & 0x0F);
		}
		return i;
	}
	
	/**
	 * bytesToUnicodeString() - reads bytes as unicode characters.
	 * @param bytes - a list of unicode bytes (two bytes per character).
	 * @param offset - Starting index.
	 * @param len - Number of bytes.
	 * @return String representation of the bytes
	 */
	public static String bytesToUnicodeString(byte[] bytes, int offset, int len){
		StringBuffer result = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2) { 
			result.append((char)readIntLittleEndian(copyRange(bytes, i, 2)));
		}
		return result.toString();
	}
	
	/**
	 * toHexString() - prints the contents of a byte array as a series of hex digits.
	 * @param buf - a list of bytes.
	 * @return String representation of the byte list.
	 */	
	public static String toHexString(byte[] buf) {
		return toHexString(buf, buf.length);
	}
	
	/**
	 * toHexString() - prints the specified number of bytes from the
	 * array as a list of hex digits.
	 * @param buf - a list of bytes.
	 * @param len - the number of bytes to print.
	 * @return String representation of the byte list.
	 */
	public static String toHexString(byte[] buf, int len) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < len; i++) {
			result.append(HEX_DIGITS[(buf[i] & 0xF0) >>> 4]);
			result.append(HEX_DIGITS[buf[i] & 0x0F]);
		}
		return result.toString();
	}
	
	/**
	 * hexToBytes() - converts the string representation of hex digits into bytes.
	 * The first two characters are skipped.
	 * @param hdigit - the list of hex digits.
	 * @return byte array.
	 */
	public static byte[] hexToBytes(String hdigit) {
		hdigit = hdigit.substring(2);
		byte[] result = new byte[hdigit.length() / 2];
		char tmshift; /* most significant character */
		char tlshift; /* least significant character */
		String digits = hdigit;
		for(int i = 0; i < digits.length()/2; i++) {
			tmshift = digits.charAt(i * 2);
			tlshift = digits.charAt((i * 2) + 1);
			for (int ch = 0; ch < HEX_DIGITS.length; ch++) {
				if (tmshift == HEX_DIGITS[ch]) result[i] = (byte)(ch << 4);
			}
			for (int ch = 0; ch < HEX_DIGITS.length; ch++) {
				if (tlshift == HEX_DIGITS[ch]) result[i] += ch;
			}
		}
		return result;
	}

	/**
	 * stringToAsciiBytes() - copies a string into a byte buffer.
   * @param val - the string to convert.
   * @return array of bytes.
   */
	public static byte[] stringToAsciiBytes(String val) {
		return val.getBytes();
	}

	/**
	 * stringToUnicodeBytes() - copies a string into a byte buffer using little endian byte format.
   * @param val - the string to convert.
   * @return array of bytes.
   */
	public static byte[] stringToUnicodeBytes(String val) {
		byte[] buffer = new byte[2 * val.length()];	
		for (int i = 0; i < val.length(); i++) {
			char ch = val.charAt(i);
			buffer[(2 * i) + 1] = (byte)((ch & 0xFF00) >>> 8);
			buffer[2 * i] = (byte)(ch & 0x00FF);
		}
		return buffer;
	}

	/**
	 * intToBytesLittleEndian() - converts an integer to a little endian series of bytes.
	 * @param val - Integer to be converted.
	 * @param resultLen - the number of bytes to return.
	 * @return array of bytes.
	 */
	public static byte[] intToBytesLittleEndian(int val, int resultLen) {
		byte[] result = new byte[resultLen];
		for (int i = resultLen; i > 0; i--) {
			result[resultLen-i] = (byte)(val & 0xff);
			val = val >>> 8;
		}
		return result;
	}
	
	/**
	 * intToBytesBigEndian() - converts an integer to a big endian series of bytes.
	 * @param val - Integer to be converted.
	 * @param resultLen - the number of bytes to return.
	 * @return array of bytes.
	 */
	public static byte[] intToBytesBigEndian(int val, int resultLen) {
		byte[] result = new byte[resultLen];
		for (int i = resultLen - 1; i > -1; i--) {
			result[i] = (byte)(val & 0xff);
			val = val >>> 8;
		}
		return result;
	}
}
