/*
 * Holds a byte array under a string key, and load builds one by reading the file named by the key,
 * either as raw bytes or as text.
 */
package unnamed;

import wc.utils.logging.logging;

/**
 * CachedObject. <br>
 * 
 */
public final class CachedObject {

	private static final String cacheTag = "browserCachedObject";
	private String key = null;
	private byte[] data = null;

	/**
	 * The given array is stored as is, not copied, and a null array is accepted.
	 */
	public CachedObject(final String key, final byte[] data) {
		this.key = key;
		this.data = data;

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(cacheTag, "constructor", "NEW Cached Object: " + this.key);
		}
	}

	/*******************************************************************
	 * load.
	 */
	public static CachedObject load(final String key, final boolean binary) {
		byte[] data = null;
		// The read uses a new FileUtils instance rather than a static call.
		final FileUtils futil = new FileUtils();

		if (binary) {
			data = futil.getBinaryFile(key);
		}

		else {
			final String stringData = futil.getFile(key);
			if (stringData != null) {
				// Text is converted with the platform default charset; a null text read leaves
				// data null, yet load still returns an object.
				data = stringData.getBytes();
			}
		}

		return new CachedObject(key, data);
	}

	// ----------- Accessors/modifiers ----------

	public String getKey() {
		return this.key;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public void setData(final byte[] data) {
		this.data = data;
	}
}
// end of CachedObject.java
