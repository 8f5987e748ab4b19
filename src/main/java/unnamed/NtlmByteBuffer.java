package unnamed;

/**
 * NtlmByteBuffer - like ByteArrayOutputStream, but does not have synchronized methods
 *                  and prints its contents as hex digits in toString() for debugging.
 */
public final class NtlmByteBuffer {
	
	//-------------------------------------------------------------------------
	// Member Variables
	//-------------------------------------------------------------------------
	private static final String LOG_TAG = "ntlmByteBuffer";
	private int length;
	private int capacity;
	private byte[] buffer;
	
	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------
	/**
	 * NtlmByteBuffer - constructor with no initial value.
	 **/
	public NtlmByteBuffer() {
		capacity = 10;
		buffer = new byte[capacity];
		length = 0;
	}
	
	/**
	 * NtlmByteBuffer - constructor with initial value.
	 * @param initialValue byte array.
	 */
	public NtlmByteBuffer(byte[] initialValue) {
		capacity = initialValue.length + 10;
		buffer = new byte[capacity];
		System.arraycopy(initialValue, 0, buffer, 0, initialValue.length);
		length = initialValue.length;
	}

	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------
	/** 
	 * ensureCapacity() - grows the buffer so that it holds at least minCapacity bytes.
	 *
	 * @param minCapacity - the required capacity after call completes.
	 */
	private void ensureCapacity(int minCapacity) {
		// if the byte array is too small, copy the contents to a new buffer that is large enough.
		if (minCapacity > capacity) {
			// grow to twice the capacity + 1, or to minCapacity + 10 if that is still too small.
			int newCapacity = (minCapacity > (capacity * 2) + 1) ? 
					minCapacity + 10 : 
					(capacity * 2) + 1;
			byte[] newBuffer = new byte[newCapacity];
			System.arraycopy(buffer, 0, newBuffer, 0, length);
			capacity = newCapacity;
			buffer = newBuffer;
		}
	}
	
	/**
	 * writeByte() - append a byte to the array.
	 *
	 * @param b byte to be written to the buffer.
	 */
	public void writeByte(byte b) {
		byte[] theByte = new byte[1];
		theByte[0] = b;
		writeBytes(theByte);
	}

	/**
	 * writeBytes() - append bytes to the byte array.
	 *
	 * @param b byte[] to be written to the buffer.
	 */
	public void writeBytes(byte[] b) {
		// grow the buffer if necessary.
		ensureCapacity(length + b.length);
		System.arraycopy(b, 0, buffer, length, b.length);
		length += b.length;
	}
	
	/**
	 * toByteArray() - returns the contents of the byte array as an array of bytes.
	 * @return an array of bytes.
	 */
	public byte[] toByteArray() {
		return toByteArrayTrimmed(false);
	}
	
	/**
	 * toByteArrayTrimmed() - returns the contents of the byte array as an array of bytes.
	 * @param trim Boolean indicating whether results should have trailing nulls removed.
	 * @return an array of bytes.
	 */ 
	public byte[] toByteArrayTrimmed(boolean trim) {
		int newLength = length;
		while (trim && newLength > 0 && buffer[newLength - 1] == 0) {
			newLength--;
		}
		byte[] arrayCopy = new byte[newLength];
		// copy the buffer to the array. 
		System.arraycopy(buffer, 0, arrayCopy, 0, newLength);
		return arrayCopy;
	}
	
	/**
	 * toString() - Print the buffer as a string.
	 * @return String representation of the buffer.
	 */
	public String toString() {
		return NtlmCodec.toHexString(toByteArray());
	}	
}
