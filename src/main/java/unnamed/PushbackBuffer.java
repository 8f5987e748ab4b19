package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import wc.utils.logging.logging;

public class PushbackBuffer {

    /** Setup the log tag. */
    private static final String LOG_TAG = "utilInputStream";

    /** Pending byte buffer. */
    private byte[] pending = null;

    /** Offset in pending buffer. */
    private int pendingOffset = 0;

    /** End of the valid pending bytes. */
    private int pendingCount = 0;

    /** Keep alive for this interface. */
    private boolean keepAlive = true;

    /** The underlying InputStream. */
    private InputStream source = null;

    /** Time of the last read, reset to 0 and formatted as a time by getByteCountText(). */
    private long byteCount = 0;

    /**
     * Constructor.
     * 
     * @param source
     *            InputStream
     */
    public PushbackBuffer(InputStream source) {
        this.source = source;
        reset();
    }

    /**
     * Reset the state.
     */
    public void reset() {

        pending = null;
        pendingCount = 0;
        pendingOffset = 0;
        // Do NOT reset keepAlive
        byteCount = 0;
    }

    /**
     * Close the source stream.
     */
    public void close() {

        try {
            if (source != null) {
                source.close();
            }
        } catch (IOException err) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "close",
                        "ERROR: While closing input stream (" + err.toString() + ")");
            }
        }
        source = null;
    }

    /**
     * Read all the bytes from this stream.
     * 
     * @param b
     *            byte[]
     * @return int (the number of bytes read)
     * @throws IOException
     *             IOException
     */
    public int readBytes(byte[] b) throws IOException {
        return readBytesRange(b, 0, b.length);
    }

    /**
     * Read the number of bytes as indicated in {@code length}.
     * 
     * @param b
     *            byte[]
     * @param offset
     *            int
     * @param length
     *            int
     * @return int (the number of bytes read)
     * @throws IOException
     *             IOException
     */
    public int readBytesRange(byte[] b, int offset, int length) throws IOException {
        int iBytesRead = -1;

        try {
            // Read
            if (pendingCount > 0) {

                int remaining = pendingCount - pendingOffset;

                if (remaining <= length) {

                    System.arraycopy(pending, pendingOffset, b, offset, remaining);

                    iBytesRead = remaining;

                    pending = null;
                    pendingOffset = 0;
                    pendingCount = 0;
                } else {

                    // --- We have more that asked for ---
                    System.arraycopy(pending, pendingOffset, b, offset, length);

                    iBytesRead = length;

                    pendingOffset += length;

                }

            } else {
                iBytesRead = source.read(b, offset, length);
            }

        } catch (SocketTimeoutException err) {

            // Error
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "readBytes", "ERROR: Socket Timed out");
            }

            iBytesRead = 0;

        } catch (IOException err) {

            // Error
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "readBytes", "ERROR: Unexpected Termination (" + err.toString() + ")");
            }

            // The error was fatal
            throw err;
        }

        // the time of the last read
        byteCount = System.currentTimeMillis();

        return iBytesRead;
    }

    /**
     * Write bytes into the pushback buffer.
     * 
     * @param b
     *            byte[]
     * @param start
     *            int
     * @param end
     *            int
     * @throws IOException
     *             IOException
     */
    public void unreadBytes(byte[] b, int start, int end) throws IOException {
        try {
            int count = end - start;

            if (count == 0) {
                // Do nothing
            } else if (pendingCount > 0) {

                int remaining = pendingCount - pendingOffset;

                byte[] newPending = new byte[remaining + count];

                System.arraycopy(b, start, newPending, 0, count);

                System.arraycopy(pending, pendingOffset, newPending, count, remaining);

                pending = newPending;
                pendingCount = remaining + count;
                pendingOffset = 0;

            } else {
                pending = new byte[count];

                pendingOffset = 0;
                pendingCount = count;

                System.arraycopy(b, start, pending, pendingOffset, count);
            }

        } catch (Exception err) {
            throw new IOException(err.getMessage());
        }
    }

    public final void setKeepAlive(boolean b) {
        keepAlive = keepAlive && b;
    }

    public final boolean isKeepAlive() {
        return keepAlive;
    }

    public final boolean hasPending() {
        return pendingCount > 0;
    }

    public final long getByteCount() {
        return byteCount;
    }

    public final String getByteCountText() {
        return DateUtil.formatLongWithAmPm(byteCount);
    }

    public InputStream getSource() {
        return source;
    }
}
