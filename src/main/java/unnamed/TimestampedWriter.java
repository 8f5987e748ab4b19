package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import wc.utils.logging.logging;

/**
 * TimestampedWriter is a wrapper for an OutputStream and provides the
 * ability to maintain a timestamp of the last access to the OutputStream.
 */
public class TimestampedWriter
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
	private int count = 0;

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
	public TimestampedWriter(OutputStream o)
	{
		out = o;
	}

/*----------------------------------------------------------------------------
	Close methods
----------------------------------------------------------------------------*/
	/**
	 * Closes the OutputStream object after it has completed being used.
	 */
	public void close()
	{
		final String method = "close";
		try
		{
			if (out != null)
			{
				out.close();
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
		// The stream reference is cleared even when close fails, so later writes become silent
		// no-ops.
		out = null;
	}

	/**
	 * Does nothing; every write is sent and flushed immediately.
	 */
	public void flush()
	{
	}

/*----------------------------------------------------------------------------
	Write methods
----------------------------------------------------------------------------*/
	/**
	 * Writes the bytes of the given string to the OutputStream; a null string
	 * is ignored.
	 * @param s String
	 */
	public void writeString(String s) throws IOException
	{
		if (s != null)
		{
			// getBytes uses the platform default charset, so non-ASCII text encodes differently
			// between systems.
			byte[] stringBytes = s.getBytes();
			writeBytes(stringBytes, stringBytes.length);
		}
	}

	/**
	 * Writes the given bytes to the OutputStream.
	 * @param b byte[]
	 */
	public void writeBytes(byte[] b) throws IOException
	{
		writeBytes(b, b.length);
	}

	/**
	 * <p>
	 * This is the method used by all other call sources.
	 * </p><p>
	 * Writes the first <CODE>len</CODE> bytes of the given buffer to the
	 * OutputStream, flushes it and updates the last write time.
	 * </p>
	 * @param b byte[]
	 * @param len int
	 */
	public void writeBytes(byte[] b, int len) throws IOException
	{
		final String method = "writeBytes";
		try
		{
			// With a null array or a closed stream nothing is written, yet the write time is still
			// updated below.
			if (b != null && out != null)
			{
				if (logging.getInstance().psapReady())
				{
					logging.getInstance().psap(LOG_NAME, method, "Writing (" + len + ") bytes to Output Stream");
				}
				// A len beyond b.length throws IndexOutOfBoundsException, which is not an
				// IOException and is not logged here.
				out.write(b, 0, len);
				out.flush();
			}
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(LOG_NAME, method, "ERROR: While writing to Output Stream (" + e.toString() + ")");
			}
			// The IOException is rethrown after logging, so lastWriteTime is only updated on
			// success.
			throw e;
		}
		lastWriteTime = System.currentTimeMillis();
	}

	/**
	 * Writes the header string of the included <CODE>HttpMessage</CODE>
	 * followed by its content.
	 * @param m HttpMessage
	 */
	public void writeRecord(HttpMessage m) throws IOException
	{
		writeRecord(m, false);
	}

	/**
	 * Writes the header string of the included <CODE>HttpMessage</CODE>
	 * followed by its content.
	 * @param m HttpMessage
	 * @param send boolean set to <CODE>TRUE</CODE> to write the full header
	 *        string instead of the plain header string.
	 */
	public void writeRecord(HttpMessage m, boolean send) throws IOException
	{
		// A null body is treated as empty so only the header is written.
		byte[] content = m.getContent();
		if (content == null)
		{
			content = new byte[0];
		}

		byte[] header = null;
		if (send)
		{
			header = m.toFullHeaderString().getBytes();
		}
		else
		{
			header = m.toHeaderString().getBytes();
		}
		// Header and content are joined into one array so the record goes out in a single write
		// and flush.
		byte[] recordBytes = new byte[ header.length + content.length ];
		System.arraycopy(header, 0, recordBytes, 0, header.length);
		System.arraycopy(content, 0, recordBytes, header.length, content.length);
		writeBytes(recordBytes);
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
