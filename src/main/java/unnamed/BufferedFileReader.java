package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Line reader that keeps its own buffer, read position and limit over the same Reader that
 * BufferedReader wraps. Inherited BufferedReader reads use a separate buffer, so mixing them with
 * these methods takes text out of order. readLine and readLineDebug share pos, limit and skipLF,
 * so calls to both can be interleaved.
 */
public class BufferedFileReader extends BufferedReader {

    /*****************************************************************************************
     * The log name for this class.
     ****************************************************************************************/
    private static final String logName = "utilBufferedReader";


    /*****************************************************************************************
     * The file to operate on.
     ****************************************************************************************/
    private Reader source;


    /*****************************************************************************************
     * The character buffer.
     ****************************************************************************************/
    private char buffer[];


    /*****************************************************************************************
     * The index of the next character in the buffer to be read.
     ****************************************************************************************/
    private int pos;


    /*****************************************************************************************
     * The index in the buffer at which data is limited (starts at 0). Note that
     * this index represents the beyond the last possible bit of data which can
     * be read. In other words, basically the "current size" of the buffer.
     ****************************************************************************************/
    private int limit;


    /*****************************************************************************************
     * A flag indicating whether a leading '\n' is to be skipped the next time
     * a line is read (set after a line ended with '\r').
     ****************************************************************************************/
    private boolean skipLF = false;


    /*****************************************************************************************
     * The skipLF value kept with the mark.
     ****************************************************************************************/
    private boolean markedSkipLF = false;


    /*****************************************************************************************
     * Position of the mark in the buffer, or UNMARKED / INVALIDATED.
     ****************************************************************************************/
    private int markedPos = UNMARKED;


    /*****************************************************************************************
     * How far past the mark reading may go; valid only while marked.
     ****************************************************************************************/
    private int readAheadLimit = 0;


    /*****************************************************************************************
     * Mark value after the read-ahead limit was exceeded.
     ****************************************************************************************/
    private static final int INVALIDATED = -2;


    /*****************************************************************************************
     * Mark value when no mark is set.
     ****************************************************************************************/
    private static final int UNMARKED = -1;


    /*****************************************************************************************
     * Initial capacity of the buffer used to build a line.
     ****************************************************************************************/
    private static int defaultLineLength = 80;


    /*****************************************************************************************
     * Default buffer size
     ****************************************************************************************/
    private static int defaultBufferSize = 8192;


    /*****************************************************************************************
     * Creates a buffering character-input stream that uses an input buffer of
     * the specified size.
     *
     * @param  in   A Reader
     * @param  sz   Input-buffer size
     ****************************************************************************************/
    public BufferedFileReader( final Reader in, int sz ) {
        // The superclass allocates its own buffer of sz chars as well, so each instance holds two
        // buffers of that size.
        super(in, sz);
        if (sz <= 0) throw new IllegalArgumentException("Buffer size <= 0");
        source = in;
        buffer = new char[sz];
        limit  = 0;
        pos    = 0;
    }


    /*****************************************************************************************
     * Creates a buffering character-input stream that uses an input buffer of
     * the default size.
     *
     * @param  in   A Reader
     ****************************************************************************************/
    public BufferedFileReader( final Reader in ) {
        this(in, defaultBufferSize);
    }


    /*****************************************************************************************
     * Reads a line of text.
     *
     * @param  ignoreLF  If true, a leading '\n' will be skipped
     * @return   A String containing the contents of the line, not including
     *           any line-termination characters, or null if the end of the
     *           stream has been reached
     ****************************************************************************************/
    public String readLine( final boolean ignoreLF ) throws IOException {

        final String methodName = "readLine";
        StringBuffer s          = null;
        int          startChar;

        // Computed before taking the lock. A leading '\n' is skipped when the caller asks for it
        // or when the previous line ended with '\r'.
        int omitLF = ignoreLF || skipLF ? 1 : 0;

        // lock is inherited from Reader; readLine and readLineDebug both hold it while changing
        // pos, limit and skipLF.
        synchronized (lock) {
            ensureOpen();
            for (;;) {
                // A line longer than the buffered data is gathered across several fills into s.
                if (pos >= limit) {
                    fill();
                }
                // At end of stream a pending partial line is returned without a terminator; null
                // is returned only when nothing was gathered.
                if (pos >= limit) {
                    /* EOF */
                    if (s != null && s.length() > 0)
                        return s.toString();
                    else
                        return null;
                }
                boolean eol = false;
                char    c   =  0;
                int     i;

                /* Skip a leftover '\n', if necessary */
                if (omitLF != 0 && (buffer[pos] == '\n'))
                    pos++;
                // The skip applies only to the first character after the previous line, and it is
                // cleared even when that character was not '\n'.
                skipLF = false;
                omitLF = 0;

                for (i = pos; i < limit; i++) {
                    c = buffer[i];
                    if ((c == '\n') || (c == '\r')) {
                        eol = true;
                        break;
                    }
                }

                // startChar up to i is the line's text without its terminator.
                startChar = pos;
                pos = i;

                if (eol) {
                    String str;
                    if (s == null) {
                        str = new String(buffer, startChar, i - startChar);
                    } else {
                        s.append(buffer, startChar, i - startChar);
                        str = s.toString();
                    }
                    // Steps past the terminator so the next call starts on the following line.
                    pos++;
                    if (c == '\r') {
                        skipLF = true;
                    }
                    return str;
                }

                // No terminator in the buffered data: keep the text so far and loop to refill.
                if (s == null) {
                    s = new StringBuffer(defaultLineLength);
                }
                s.append(buffer, startChar, i - startChar);
            }
        }
    }


    /*****************************************************************************************
     * Standard Reader "readLine" method; errors are returned as a line starting with "ERROR:".
     ****************************************************************************************/
    @Override
    public String readLine() throws IOException {

        String returnValue;
        try {
            // Skips a leading '\n' only when the previous line ended with '\r'.
            returnValue = readLine( false /* ignoreLF */ );
        } catch ( Exception ex ) {
            // Errors do not propagate here. The caller receives a line beginning with "ERROR:"
            // followed by the exception text, and must check for that prefix to tell it from data.
            returnValue = "ERROR:" + ex.toString();
        }

        return returnValue;

    }


    /*****************************************************************************************
     * Check to make sure that the stream has not been closed
     ****************************************************************************************/
    private void ensureOpen() throws IOException {
        if (source == null)
            throw new IOException("Stream closed");
    }


    /*****************************************************************************************
     * Fills the input buffer, taking the mark into account if it is valid.
     ****************************************************************************************/
    private void fill() throws IOException {

        final String methodName = "fill";

        int dst;
        // Without a valid mark the buffered data is discarded and the refill starts at index 0.
        if (markedPos <= UNMARKED) {
            /* No mark */
            dst = 0;
        } else {
            /* Marked */
            int delta = pos - markedPos;
            // Reading more than readAheadLimit characters past the mark invalidates it, and the
            // refill then starts at index 0.
            if (delta >= readAheadLimit) {
                markedPos = INVALIDATED;
                readAheadLimit = 0;
                dst = 0;
            } else {
                // Otherwise the delta characters from the mark onward are kept at the front, in a
                // larger buffer when readAheadLimit exceeds the current length. E.g. with
                // markedPos 100, pos 8192 and readAheadLimit 9000, a 9000-char buffer receives the
                // 8092 marked characters and leaves room for 908 more.
                if (readAheadLimit <= buffer.length) {
                    /* Shuffle in the current buffer */
                    System.arraycopy(buffer, markedPos, buffer, 0, delta);
                    markedPos = 0;
                    dst = delta;
                } else {
                    /* Reallocate buffer to accommodate read-ahead limit */
                    char ncb[] = new char[readAheadLimit];
                    System.arraycopy(buffer, markedPos, ncb, 0, delta);
                    buffer = ncb;
                    markedPos = 0;
                    dst = delta;
                }
                limit = delta;
                pos = delta;
            }
        }

        int n;
        // Reader.read may return 0 before the end of the stream, so it is retried. A result of -1
        // leaves pos and limit unchanged, and the caller then sees pos >= limit as end of stream.
        do {
            n = source.read(buffer, dst, buffer.length - dst);
        } while (n == 0);
        if (n > 0) {
            limit = dst + n;
            pos = dst;
        }

    }


    /*****************************************************************************************
     * Reads a line of text; works the same way as readLine(boolean).
     *
     * @param  ignoreLF If true, a leading '\n' will be skipped
     * @return The line read, or null if the end of the stream has been reached
     ****************************************************************************************/
    public String readLineDebug( final boolean ignoreLF ) throws IOException {

        // Same steps on the same fields as readLine(boolean), so a change to one needs the same
        // change in the other.
        final String methodName = "DEBUGreadLine";
        StringBuffer s          = null;
        int          startChar;

        int omitLF = ignoreLF || skipLF ? 1 : 0;

        synchronized (lock) {
            ensureOpen();
            for (;;) {
                if (pos >= limit) {
                    fill();
                }
                if (pos >= limit) {
                    /* EOF */
                    if (s != null && s.length() > 0)
                        return s.toString();
                    else
                        return null;
                }
                boolean eol = false;
                char    c   =  0;
                int     i;

                /* Skip a leftover '\n', if necessary */
                if (omitLF != 0 && (buffer[pos] == '\n'))
                    pos++;
                skipLF = false;
                omitLF = 0;

                for (i = pos; i < limit; i++) {
                    c = buffer[i];
                    if ((c == '\n') || (c == '\r')) {
                        eol = true;
                        break;
                    }
                }

                startChar = pos;
                pos = i;

                if (eol) {
                    String str;
                    if (s == null) {
                        str = new String(buffer, startChar, i - startChar);
                    } else {
                        s.append(buffer, startChar, i - startChar);
                        str = s.toString();
                    }
                    pos++;
                    if (c == '\r') {
                        skipLF = true;
                    }
                    return str;
                }

                if (s == null) {
                    s = new StringBuffer(defaultLineLength);
                }
                s.append(buffer, startChar, i - startChar);
            }
        }
    }


}
