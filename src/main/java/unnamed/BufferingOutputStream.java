package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import wc.utils.logging.logging;

/**
 * This object is used to accumulate buffers until an explicit <CODE>flush()</CODE> or <CODE>close()</CODE>
 * is issued; any provided buffers are aggregated together with the original
 * and as a result an internal buffer is automatically maintained.
 */
public class BufferingOutputStream extends OutputStream
{
/*----------------------------------------------------------------------------
	Class definitions
----------------------------------------------------------------------------*/
	/**
	 * The identifier used in the log.
	 */
	private static final String LOG_NAME = "utilOutputStream";

	/**
	 * The OutputStream that this is wrapping.
	 */
	private OutputStream out = null;

	/**
	 * The output buffer that can be used when necessary.
	 */
	private byte[] buffer = null;

	/**
	 * The number of bytes held in the buffer.
	 */
	private int bufferedCount = 0;

	/**
	 * A timestamp indicating the last time the outputstream was used for
	 * creating output.
	 */
	private long lastWriteTime = 0L;

/*----------------------------------------------------------------------------
	Constructors
----------------------------------------------------------------------------*/
	/**
	 * Sole constructor that accepts a reference to the OutputStream.
	 * @param o OutputStream
	 */
	public BufferingOutputStream(OutputStream o)
	{
		out = o;
	}

/*----------------------------------------------------------------------------
	Close methods
----------------------------------------------------------------------------*/
	/**
	 * Writes any buffered bytes, then closes the OutputStream object after it
	 * has completed being used.
	 */
	@Override
	public void close()
	{
		final String method = "close";
		try
		{
			if (out != null)
			{
				try
				{
					flush();
				}
				finally
				{
					out.close();
				}
			}
			if (logging.getInstance().psapReady())
			{
				logging.getInstance().psap(LOG_NAME, method, "OK: Output stream closed");
			}
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(LOG_NAME, method, "ERROR: While closing OutputStream (" + e.toString() + ")");
			}
		}
		out = null;
	}

/*----------------------------------------------------------------------------
	Write methods
----------------------------------------------------------------------------*/
	/**
	 * Appends the bytes of the given string to the buffer maintained within
	 * this wrapper; a null string is ignored.
	 * @param s String
	 */
	public void writeString(String s) throws IOException
	{
		if (s != null)
		{
			byte[] stringBytes = s.getBytes();
			appendBytes(stringBytes, stringBytes.length);
		}
	}

	/**
	 * Appends the contents of the given buffer to the buffer maintained within
	 * this wrapper.
	 * @param b byte[]
	 */
	public void writeBytes(byte[] b) throws IOException
	{
		appendBytes(b, b.length);
	}

	/**
	 * <p>
	 * This is the method used by all other call sources.
	 * </p><p>
	 * Appends the first <CODE>len</CODE> bytes of the given buffer to the
	 * buffer maintained within this wrapper.
	 * </p>
	 * @param b byte[]
	 * @param len int
	 */
	public void appendBytes(byte[] b, int len) throws IOException
	{
		final String method = "writeBytes";
		try
		{
			if (bufferedCount > 0)
			{
				int newLength = bufferedCount + len;
				// Each append copies everything buffered so far; n appends of k bytes copy on the
				// order of n squared times k bytes.
				byte[] newArray = new byte[(bufferedCount + len)];
				System.arraycopy(buffer, 0, newArray, 0, bufferedCount);
				System.arraycopy(b, 0, newArray, bufferedCount, len);
				buffer = newArray;
				bufferedCount = newLength;
			}
			else
			{
				// The first append, or the first after a flush, allocates exactly len bytes.
				buffer = new byte[len];
				bufferedCount = len;
				System.arraycopy(b, 0, buffer, 0, len);
			}

		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(LOG_NAME, method, "ERROR:(" + e + ")");
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(LOG_NAME, method, e);
			}
			// Copy errors such as a null array or a bad len are rethrown as IOException with only
			// the message kept.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Writes the buffered contents to the OutputStream, flushes it and clears
	 * the buffer.
	 */
	@Override
	public void flush() throws IOException
	{
		try
		{
			// Nothing is written until flush; data stays in memory until then.
			if (buffer != null)
			{
				if (out != null)
				{
					if (logging.getInstance().psapReady())
					{
						logging.getInstance().psap(LOG_NAME, "flush", "Writing (" + bufferedCount + ") bytes to Output Stream");
					}
					out.write(buffer, 0, bufferedCount);
					out.flush();
					// The buffer is cleared only after a successful write, so a failed flush keeps
					// the data for another attempt.
					buffer = null;
					bufferedCount = 0;
				}
			}
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(LOG_NAME, "flush", "ERROR: While writing to Output Stream (" + e.toString() + ")");
			}
			throw e;
		}
		// The time is updated even when nothing was buffered or the stream is closed.
		lastWriteTime = System.currentTimeMillis();
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException
	{
		writeBytes(b);
	}

	/**
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		// take the bytes from the given offset
		if (off > 0 && b != null && len >= 0 && off + len <= b.length)
		{
			byte[] part = new byte[len];
			System.arraycopy(b, off, part, 0, len);
			b = part;
		}
		// When the range check fails for a nonzero offset the bytes from index 0 are appended
		// instead.
		appendBytes(b, len);
	}

	/**
	 * Appends the byte to the buffer maintained within this wrapper.
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException
	{
		// Single bytes go through the buffer, so they keep their order with bytes appended
		// earlier.
		appendBytes(new byte[] { (byte) b }, 1);
	}

/*----------------------------------------------------------------------------
	Accessors and mutators
----------------------------------------------------------------------------*/
    /**
     * Returns the timestamp indicating the last write time.
     * @return long
     */
    public final long getLastWriteTime()
	{
		return lastWriteTime;
	}

	/**
	 * Returns a human readable formatted string indicating the last write time.
	 * @return String
	 */
	public final String getLastWriteTimeString()
	{
   		return DateUtil.formatLongWithAmPm(lastWriteTime);
	}
}
