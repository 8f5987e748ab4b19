package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

/**
 * Reads HTTP requests and FTP responses from one stream. Bytes read past a header or chunk-size
 * line are pushed back so the next reader sees them first. Keep-alive survives reset, while all
 * other per-message state is cleared.
 */
public class RequestReader {

    /** Setup the log tag. */
    private static final String LOG_TAG = "utilInputStream";

    /** Buffer size used for reading. */
    private static final int BUFFER_SIZE = 4096;

    /** Keep alive for this interface. */
    private boolean keepAlive = true;

    /** Used to determine if the HTTP-Header is complete. */
    private boolean headerComplete = false;

    /** First line of header parsed? */
    private boolean firstLineParsed = false;

    /** Contains the unread bytes. */
    private int unreadCount = 0;

    /** So we can read back some of the bytes. */
    private PushbackInputStream pushbackStream = null;

    /** HTTP packet-header. */
    private HttpMessage header = null;

    /** Holds the temporary header lines. */
    private StringBuffer headerBuffer = null;

    /** Used to keep track of the time. */
    private long lastReadTime = 0;

    /**
     * Setup the object.
     * 
     * @param inputStream
     *            {@link InputStream}
     */
    public RequestReader(InputStream inputStream) {
        String methodName = "constructor";

        // Pushback capacity is one buffer. unread throws IOException when the bytes pushed back
        // and not yet read again would exceed 4096.
        pushbackStream = new PushbackInputStream(inputStream, BUFFER_SIZE);

        lastReadTime = System.currentTimeMillis();

        reset();

    }

    /**
     * Reset some variables in this object.
     */
    public void reset() {
        String methodName = "init";

        header = null;
        headerBuffer = null;

        // Don't keep the above, just the keepAlive value
        headerComplete = false;
        // Clearing firstLineParsed lets the next header's first line be taken as the request line
        // again.
        firstLineParsed = false;
        unreadCount = 0;

    }

    /**
     * Finish reading this stream.
     */
    public void finish() {
        String methodName = "finish";

        reset();
    }

    /**
     * Close this stream.
     */
    public void close() {
        String methodName = "close";

        try {
            if (pushbackStream != null) {
                pushbackStream.close();
            }
        } catch (IOException err) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, methodName,
                        "ERROR: While closing input stream (" + err.toString() + ")");
            }
        }

        // No more data
        pushbackStream = null;

    }

    /**
     * Read the bytes from this stream.
     * 
     * @param bytes
     *            (Contains the bytes)
     * @return int
     * @throws IOException
     *             IOException
     */
    public int readBytes(byte[] bytes) throws IOException {
        String methodName = "readBytes";

        // Read the bytes
        return readBytesRange(bytes, 0, bytes.length);
    }

    /**
     * Read the bytes using the range provided.
     * 
     * @param bytes
     * @param offset
     * @param length
     * @return int
     * @throws IOException
     *             IOException
     */
    public int readBytesRange(byte[] bytes, int offset, int length) throws IOException {
        String methodName = "readBytes";

        int iBytesRead = -1;

        try {

            // Read
            iBytesRead = pushbackStream.read(bytes, offset, length);

        } catch (SocketTimeoutException err) { // SocketTimeoutException

            // Error
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, methodName, "ERROR: Socket Timed out");
            }

            // A timeout is reported as -1, the same as end of stream, so every read loop here
            // stops on it. lastReadTime is still updated in that case.
            iBytesRead = -1;

        } catch (IOException err) { // IOException

            // Error
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, methodName, "ERROR: Unexpected Termination (" + err.toString() + ")");
            }

            // The error was fatal
            throw err;
        }

        // Update this now... to this time
        lastReadTime = System.currentTimeMillis();

        // The bytes read
        return iBytesRead;

    }

    /**
     * Write back the requested bytes to the data to the stream.
     * 
     * @param bytes
     *            (Holds the bytes)
     * @param offset
     *            (Starting position)
     * @param length
     *            (The length)
     * @throws IOException
     *             IOException
     */
    public void unreadBytes(byte[] bytes, int offset, int length) throws IOException {
        String methodName = "unReadBytes";

        // unreadCount takes only this call's length, replacing any earlier value.
        // readMultipartBody uses it to size its first read.
        pushbackStream.unread(bytes, offset, length);

        // This is the amount unread.
        unreadCount = length;

    }

    /**
     * Read the Request from the stream.
     * 
     * @return HttpMessage containing the header
     * @throws IOException
     *             IOException
     */
    public HttpMessage readHttpRequest() throws IOException {
        String methodName = "readHttpRequest";

        HttpMessage headerCurrent = new HttpMessage();

        headerCurrent = this.readHttpHeader();

        // Need to see if the content-length header exists and then read
        // that much more data
        this.readRemainder(headerCurrent);

        // Return the full header
        return headerCurrent;
    }

    /**
     * Read the Remainder of the request.
     * 
     * @param headerCurrent
     * @throws IOException
     */
    public void readRemainder(HttpMessage headerCurrent) throws IOException {

        boolean blnSuccess = false;
        int iSizeAfterHeader = 0;
        String strContentLength = null;
        String strContentType = null;
        strContentLength = headerCurrent.getHeader("Content-Length");
        strContentType = headerCurrent.getHeader("Content-Type");

        // Chunked encoding wins over Content-Length. Content-Length is ignored for multipart
        // types, which are read up to the closing boundary instead. Content-Type matching is
        // case-sensitive.
        String strTransferEncoding = headerCurrent.getHeader("Transfer-Encoding");
        if ((null != strTransferEncoding) && strTransferEncoding.equalsIgnoreCase("chunked")) {

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, "readRemainder", "************ TRANSFER-ENCODING");
            }

            // Da read
            blnSuccess = readChunkedBody(headerCurrent);
            if (!blnSuccess) {
            }

        } else if ((null != strContentLength) && ((strContentType == null) || (false == strContentType.startsWith("multipart/")))) {

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, "readRemainder", "************ CONTENT-LENGTH");
            }

            // readBody reads nothing for a size of 0 or below, so a non-positive result gives no
            // body.
            iSizeAfterHeader = DateFormatter2.parseInt(-1, strContentLength);

            blnSuccess = readBody(headerCurrent, iSizeAfterHeader);
            if (!blnSuccess) {
            }

        } else if ((null != strContentType) && strContentType.startsWith("multipart")) {

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, "readRemainder", "************ MULTI");
            }

            // Da read
            blnSuccess = readMultipartBody(headerCurrent);
            if (!blnSuccess) {
            }

        } else {

            // No Content... this could be a Keep-Alive
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_TAG, "readRemainder", "************ NO CONTENT");
            }

        }

        // Build the url
        headerCurrent.buildUrl();

    }

    /**
     * Used to read up until the header is complete! The header will be packaged into an {@link HttpMessage}. The line/character
     * count for each line is available in this object!
     * 
     * @return HTTP Header (an empty one if the data was rejected)
     * @throws IOException
     *             IOException
     */
    public HttpMessage readHttpHeader() throws IOException {
        String methodName = "readHttpHeader";

        int iBytesRead = -1;
        byte[] byReadBytes = null;

        // This is used to read at the beginning and any of the offsets.
        byReadBytes = new byte[BUFFER_SIZE];

        // --- Set the parameters/properties ---
        this.reset();

        // The message object... in this object... to hold the content
        header = new HttpMessage();

        // ---- Read the first lot of bytes ----
        iBytesRead = this.readBytesRange(byReadBytes, 0, byReadBytes.length);

        // ------ Look at the first word of the request ------
        if ((-1 != iBytesRead) && (iBytesRead > 20)) {

            // ------- Setup -------
            byte[] arrTmp = null;
            // The first word is looked for only when more than 20 bytes arrived, and the space
            // must fall within the first 40 of them.
            int iIndxSpace = -1;

            // We can look for a space
            for (int x = 0; x < Math.min(40, iBytesRead); x++) {

                if (' ' == byReadBytes[x]) {
                    iIndxSpace = x;
                    break;
                }

            }

            // ------ No space found: return an empty object... but not null ------
            if (iIndxSpace <= -1) {
                // The bytes already read are not pushed back, so returning here consumes them.
                return new HttpMessage();
            }

            // The array holds one extra (zero) byte after the first word
            arrTmp = new byte[iIndxSpace + 1];
            System.arraycopy(byReadBytes, 0, arrTmp, 0, iIndxSpace);
            String strPossibleMethod = new String(arrTmp);

            if ((strPossibleMethod.equalsIgnoreCase("get")) || strPossibleMethod.equalsIgnoreCase("head")
                    || strPossibleMethod.equalsIgnoreCase("post") || strPossibleMethod.equalsIgnoreCase("connect")
                    || strPossibleMethod.equalsIgnoreCase("options") || strPossibleMethod.equalsIgnoreCase("put")) {

                // Create an empty object... but not null
                return new HttpMessage();

            }

        }

        // Put the header together
        while (-1 != iBytesRead) {

            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(LOG_TAG, methodName, "XXXXX - Bytes read (" + iBytesRead + ")");
            }

            // Process the bytes
            convertBytesToHeader(byReadBytes, iBytesRead);

            // Did it get all the data... or do we need more
            if (headerComplete == false) {

                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, methodName, "No header, get next read");
                }

                // Not yet completed... keep reading
                iBytesRead = this.readBytesRange(byReadBytes, 0, iBytesRead);

            } else {

                // Done
                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, methodName, "OK: Done receiving HTTP Header portion");
                }
                break;

            }

        }

        // Check if the header was supposed to be complete and that it is not
        if ((headerComplete == false) && (null != headerBuffer)) {

            // --- Complete this header ---
            header = convertBufferToHeader(headerBuffer);

            // --- Complete ---
            headerComplete = true;
        }

        // If it was Keep-Alive
        if (headerComplete) {
            // Combined with the earlier value, so one header without keep-alive turns it off for
            // good.
            this.setKeepAlive(header.isKeepAlive());
        }

        // When the stream ended before a blank line, the text gathered so far is still parsed as
        // the header. If nothing was read at all, the empty message made above is returned.
        return header;
    }

    /**
     * Convert the bytes into HTTP header portion.
     * 
     * @param bytes
     *            (Contains the data)
     * @param length
     *            (The length that is valid!)
     * @throws IOException
     *             IOException
     */
    public void convertBytesToHeader(byte[] bytes, int length) throws IOException {
        String methodName = "convertBytesToHeader";

        int iHeaderEndsAt = 0;

        // Check if it has been completed
        if (headerComplete == false) {

            // Set the variables
            String strHeaderPiece = new String(bytes, 0, length);

            if (null == headerBuffer) {
                headerBuffer = new StringBuffer();
            }

            // --- Add the header piece to the buffer ---
            if (strHeaderPiece.length() > length) {

                strHeaderPiece = strHeaderPiece.substring(0, length);

            }

            // One of our stringtokenizing things
            if (null != strHeaderPiece) {
                String strCurrentRequest = null;
                int iCount = 0;

                // Delimiters come back as tokens, so each "\n" is appended and counted on its own.
                // Checking the whole buffer for "\n\n" finds a blank line even when it is split
                // across two reads.
                StringTokenizer st = new StringTokenizer(strHeaderPiece, "\n", true);

                // ------- Continually Loop -------
                while (st.hasMoreTokens()) {

                    // Get the next one
                    strCurrentRequest = st.nextToken();

                    // Count the number of characters we received
                    iHeaderEndsAt += strCurrentRequest.length();

                    // Remove carriage returns
                    strCurrentRequest = StringUtil.removeCarriageReturns(strCurrentRequest);

                    // Add it in
                    headerBuffer.append(strCurrentRequest);

                    // An empty line ends the header
                    if (headerBuffer.toString().endsWith("\n\n")) {

                        headerComplete = true;
                        break;
                    }

                }

                // ------- Check if we have the entire header -------
                if ((headerComplete == false) && (iHeaderEndsAt < length)) {

                    // This is it.
                    headerComplete = true;

                }

                // ---------- Get the header if full ----------
                if (headerComplete) {

                    // Ok, lets turn the header into a real deal
                    header = convertBufferToHeader(headerBuffer);

                }

            } else {
                // Internal Error
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName, "ERROR: Byte array as String is NULL");
                }
            }

        }

        // --- if complete... then we have data left over for the content ---
        if (headerComplete) {

            // iHeaderEndsAt counts raw characters, carriage returns included, and is used as a
            // byte index, which holds only while each byte decodes to one character. For "GET /
            // HTTP/1.1\r\n\r\nabc" (21 bytes) the header ends at 18, and the 3 bytes "abc" are
            // pushed back for the body reader. If the header was already complete on entry,
            // nothing is counted and all length bytes are pushed back.
            int iTheRemainingCount = length - iHeaderEndsAt;

            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(LOG_TAG, methodName,
                        "Data length of this Object is (" + iTheRemainingCount + "), starting at (" + iHeaderEndsAt + ")");
            }

            // === Need to get BACK these bytes ===
            unreadBytes(bytes, iHeaderEndsAt, iTheRemainingCount);

        }

    }

    /**
     * Convert the buffered string into an HTTP header.
     * 
     * @param strbuffer
     * @return HttpMessage
     */
    public HttpMessage convertBufferToHeader(StringBuffer strbuffer) {
        String methodName = "convertBufferToHeader";

        // This is it
        HttpMessage messageHeader = new HttpMessage();
        StringTokenizer st = null;
        String strCurrentRequest = null;
        String strMethodUrl = null;

        // Without returned delimiters, consecutive newlines collapse, so blank lines never reach
        // the message. firstLineParsed is a field: only the first line after reset becomes the
        // first header line, and a second call without reset treats every line as a header line.
        st = new StringTokenizer(strbuffer.toString(), "\n"); // do not include the \n so they can be removed during parsing

        // Loop through the entries
        while (st.hasMoreElements()) {

            // Get the entry
            strCurrentRequest = st.nextToken();

            // Remove leading and trailing \r \n
            strCurrentRequest = StringUtil.removeTrailingLineBreaks(strCurrentRequest);

            // Set it
            if (false == firstLineParsed) {

                // Set the first one differently
                messageHeader.setFirstHeaderLine(strCurrentRequest);

                // For the stats keeper
                messageHeader.addExtraLine(strCurrentRequest);

                // We parsed the first header line
                firstLineParsed = true;

            } else {
                messageHeader.addHeaderLine(strCurrentRequest);

                // For the stats keeper
                messageHeader.addExtraLine(strCurrentRequest);
            }

        }

        return messageHeader;

    }

    /**
     * Read X number of bytes as defined in the <B>contentSize</B>. If the contentSize is -1 or 0 then the value is not read! <BR>
     * The input message will have the body appended to the <B>messageHeader.appendContentBytes</B> method.
     * 
     * @param messageHeader
     *            {@link HttpMessage}
     * @param contentSize
     *            (The Content-Length to read)
     * @return always false
     * @throws IOException
     *             IOException
     */
    public boolean readBody(HttpMessage messageHeader, int contentSize) throws IOException {
        String methodName = "readBody";

        boolean success = false;
        int iBytesRead = -1;

        if ((null != messageHeader) && (contentSize > 0)) {

            // Each read asks for at most what is still owed, so no bytes past the declared length
            // are consumed; they stay in the stream for the next message. For 10000 bytes the
            // reads ask for 4096, 4096, then 1808.
            byte[] byReadBytes = new byte[Math.min(contentSize, BUFFER_SIZE)];

            // ---- Read the first lot of bytes ----
            iBytesRead = this.readBytesRange(byReadBytes, 0, Math.min(contentSize, byReadBytes.length));

            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(LOG_TAG, methodName,
                        "Read (" + iBytesRead + ") for the body. The contentSize was (" + contentSize + ")");
            }

            // A -1 read (end of stream or timeout) ends the loop with whatever was appended so
            // far.
            contentSize = contentSize - iBytesRead;

            // Put the body together
            while (-1 != iBytesRead) {

                messageHeader.appendContentBytes(byReadBytes, iBytesRead);

                if (contentSize <= 0) {
                    break;
                }

                // Keep reading
                iBytesRead = this.readBytesRange(byReadBytes, 0, Math.min(contentSize, byReadBytes.length));

                // Reduce the counter
                contentSize = contentSize - iBytesRead;

            }

        }

        return success;
    }

    /**
     * Read the chunked data. After complete with the data, some headers are removed! <BR>
     * This also removes this header: "Transfer-Encoding"
     * 
     * @param messageHeader
     *            (The message header to optionally add contents to)
     * @return true or false
     * @throws IOException
     *             IOException
     */
    public boolean readChunkedBody(HttpMessage messageHeader) throws IOException {
        String methodName = "readChunkedBody";

        boolean success = false;

        int iBytesRead = -1;
        int iBytesReadLast = 0;
        byte[] byReadBytes = null;

        int iPositionNewline = -1;
        int iCounter = -1;
        int iChunkSize = -1; // Number of bytes
        // iMaxCounter is how many bytes the next attempt asks for. The size line is read by asking
        // for 1 byte, pushing it back, then asking for 2, and so on until a newline shows up. The
        // loop gives up once attempts reach 4096 bytes or a 0 size is read. For "1a\r\n" the
        // fourth attempt finds the newline.
        int iMaxCounter = 1; // Max number of reads
        int iBufferSize = BUFFER_SIZE; // Buffer size and read limit

        boolean blnInitialIndexFound = false;

        String strTmp = null;
        String strChunkSize = null;

        // This is used to read at the beginning and any of the offsets.
        byReadBytes = new byte[iBufferSize];

        // ---- Always keep reading ----
        while ((iChunkSize != 0) && (iMaxCounter < iBufferSize)) {
            // Wait, we need to keep trying... in case we get an index=-1

            // ---- Read the first lot of bytes ----
            iBytesRead = this.readBytesRange(byReadBytes, 0, iMaxCounter);

            // ---- Check for lousy things ----
            if (-1 == iBytesRead) {

                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName, "ERROR: Premature ending of the chunked data");
                }

                // Get the heck out of Dodge
                success = false;
                // -1 covers both end of stream and a timeout, since readBytesRange maps timeouts
                // to -1.
                break;
            }

            // ---------- Only if we have more than we had before ---------
            if (iBytesRead > iBytesReadLast) {

                // ---- Set this as new value ----
                iBytesReadLast = iBytesRead;

                // ---- Create a string, to locate the size of the chunk ----
                strTmp = new String(byReadBytes);

                // ---- Determine if a Newline exists ----
                strTmp = strTmp.substring(0, iBytesRead);

                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, methodName,
                            "Trying to get chunk size from (" + iBytesRead + ")bytes (" + strTmp + ")");
                }

                // Because each attempt asks for one byte more, the newline is normally the last
                // byte read. The line break left after the previous chunk's data comes first, so
                // an empty first line is skipped by looking for the next newline.
                iPositionNewline = strTmp.indexOf("\n");

                // ================= Only process if we have X bytes =================
                if (iPositionNewline > 0) {

                    // Remove trailing and leading carriage returns and newlines
                    strChunkSize = StringUtil.removeNewlines(strTmp.substring(0, iPositionNewline));

                    // --- Loop until the string is not empty ---
                    while (strChunkSize.equals("")) {

                        // Look for the next index
                        iPositionNewline = strTmp.indexOf("\n", iPositionNewline + 1);

                        if (iPositionNewline == -1) {
                            break;
                        } else {

                            // Remove trailing and leading carriage returns and newlines
                            strChunkSize = StringUtil.removeNewlines(strTmp.substring(0, iPositionNewline));

                        }

                    }

                    // ---- Determine if it was found ----
                    if (iPositionNewline == -1) {

                        // No usable size line yet. The bytes are pushed back and the next attempt
                        // asks for one more. Attempts stay below 4096 bytes, so they fit the
                        // 4096-byte pushback.
                        if (logging.getInstance().psapReady()) {
                            logging.getInstance().psap(LOG_TAG, methodName, "Index == -1");
                        }

                        // === Need to get BACK these bytes ===
                        unreadBytes(byReadBytes, 0, iBytesRead);

                        // ***** Need to increase our readBytes size ****
                        iMaxCounter = iMaxCounter + 1;

                    } else {

                        try {

                            // The size line is hex: "1a" means 26 bytes of chunk data. A parser
                            // result of -1 is treated as unreadable and ends in IOException.
                            strChunkSize = strChunkSize.trim();

                            // --- Get the size of the chunks ---
                            iChunkSize = DateFormatter2.parseIntRadix(-1, strChunkSize, 16, true);

                            // ---- Determine if this is the 0 one ----
                            if (iChunkSize == 0) {

                                if (logging.getInstance().psapReady()) {
                                    logging.getInstance().psap(LOG_TAG, methodName, "0 size received, we are done");
                                }

                                // --- Ok, the header needs to be updated now ---
                                messageHeader.removeHeader("Transfer-Encoding");

                                // ======== Check if we processed an empty content with ending 0 size ========
                                if (blnInitialIndexFound == false) {

                                    // Only when the very first size line was 0: content is set to
                                    // zero bytes so the message still carries a body.
                                    messageHeader.setContent(new byte[0], 0);

                                }

                                // This is it
                                success = true;
                                break;

                            }

                            // === Determine if the conversion of the hex did not work... if so, error ===
                            if (iChunkSize == -1) {

                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(LOG_TAG, methodName,
                                            "ERROR: Could not convert (" + strChunkSize + ") to hex number");
                                }

                                // Let the consumer determine that it failed
                                throw new IOException("ERROR: Could not convert chunk size data");
                            }

                            // Push back the bytes after the chunk-size line
                            unreadBytes(byReadBytes, iPositionNewline + 1, iBytesRead - (iPositionNewline + 1));

                            // Records that a chunk size was read, so the final 0 chunk leaves the
                            // appended content alone.
                            blnInitialIndexFound = true;

                        } catch (NumberFormatException err) {

                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(LOG_TAG, methodName,
                                        "ERROR: Could not convert (" + strChunkSize + ") to hex number");
                            }

                            // Let the consumer determine that it failed
                            throw new IOException("ERROR: Could not convert chunk size data");
                        }

                        if (logging.getInstance().psapReady()) {
                            logging.getInstance().psap(LOG_TAG, methodName, "Chunk size (" + iChunkSize + ")");
                        }

                        // --- Read this amount ---
                        readBody(messageHeader, iChunkSize);

                        // Each new size line starts again with one-byte reads. iBytesReadLast goes
                        // back to 0 so the first of those reads counts as progress.
                        iMaxCounter = 1;

                        // === need to put this back in cause it was overwritten ===
                        iBytesReadLast = 0;

                    }
                    // ================= Only process if we have X bytes =================
                } else {

                    // We have not found the newline, what to do...

                    if (logging.getInstance().psapReady()) {
                        logging.getInstance().psap(LOG_TAG, methodName, "No newline found yet in (" + iMaxCounter + ") reads");
                    }

                    // === Need to get BACK these bytes ===
                    unreadBytes(byReadBytes, 0, iBytesRead);

                    // ***** Need to increase our readBytes size ****
                    iMaxCounter = iMaxCounter + 1;

                }

            } else {

                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, methodName,
                            "Read (" + iBytesRead + ") equal or less to last read (" + iBytesReadLast + "), exit.");
                }

                // A re-read returning no more than the previous attempt means the source gave
                // nothing after the pushed-back bytes, so the loop stops with success false.
                break;

            }

        }

        // =========== Read Trailer headers ===========
        strTmp = messageHeader.getHeader("Trailer");

        // === Determine if we have hit the last chunk and a trailer is announced ===
        if ((iChunkSize == 0) && (null != strTmp)) {
            // Only an announced Trailer triggers one more read of up to 4096 bytes. Those bytes
            // are consumed and not added to the message.
            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(LOG_TAG, methodName, "contentSize is 0 and did not receive a trailer");
            }

            // ---- Read the first lot of bytes ----
            iBytesRead = this.readBytesRange(byReadBytes, 0, byReadBytes.length);

        }

        return success;

    }

    /**
     * Read Multipart stuff here. The message is appended with parts.
     * 
     * @param messageHeader
     *            {@link HttpMessage}
     * @return True or False (True if complete)
     * @throws IOException
     *             IOException
     */
    public boolean readMultipartBody(HttpMessage messageHeader) throws IOException {
        String methodName = "readMultipartBody";

        boolean success = false;
        int iBytesRead = -1;
        String strCompare = null;
        byte[] readBytes = null;

        if (null != messageHeader) {

            // --------- Only Multipart messages are accepted ----------
            String strContentType = messageHeader.getHeader("Content-Type");

            // --- Now tokenize this thing ---
            StringTokenizer st = new StringTokenizer(strContentType, " =\n\r\t");
            // Splitting on spaces, '=' and line breaks makes the token after "boundary" its value:
            // "multipart/form-data; boundary=abc" yields "abc". The match is case-sensitive,
            // quotes are kept, and a later boundary parameter overrides an earlier one.
            String strThisToken = null;
            String strBoundaryValue = null;

            // Begin loop
            while (st.hasMoreTokens()) {

                // Get next one
                strThisToken = st.nextToken();

                if (strThisToken.equals("boundary")) {

                    // --- Get the next token ---
                    if (st.hasMoreTokens()) {

                        strBoundaryValue = st.nextToken();

                    }

                }

            }

            if (null != strBoundaryValue) {

                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, methodName, "Boundary (" + strBoundaryValue + ")");
                }

                // ------- At this point we should read until "--Boundary--" -------
                strCompare = null;
                readBytes = new byte[BUFFER_SIZE];

                int iBytesRead2Read = readBytes.length;

                // If we unread some bytes... read it in here
                if (unreadCount > 0) {
                    // The first read is limited to the bytes pushed back after the header, so it
                    // normally returns just the body bytes already taken from the stream.
                    iBytesRead2Read = unreadCount;
                }

                iBytesRead = this.readBytesRange(readBytes, 0, iBytesRead2Read);

                while (-1 != iBytesRead) {

                    // Create this String
                    strCompare = new String(readBytes).substring(0, iBytesRead);

                    // Parse this entire thing
                    StringTokenizer stMulti = new StringTokenizer(strCompare, "\n");
                    String strLine = null;

                    while (stMulti.hasMoreTokens()) {

                        // Get the nexttoken
                        strLine = stMulti.nextToken();

                        // Remove all newlines
                        strLine = StringUtil.removeNewlines(strLine);

                        // === Look at the ending of the line ===
                        if ((strLine.length() >= 4) && strLine.startsWith("--") && strLine.endsWith("--")) {

                            // --- Get the value between --boundary-- ---
                            int iThisEnd = strLine.length();

                            // Remove "--" at the beginning and "--" at the end
                            strLine = strLine.substring(2, iThisEnd - 2);

                            // Only a line of the form "--" + boundary + "--", the closing
                            // delimiter, ends the read. Part delimiters without the trailing "--"
                            // are passed over.
                            if (strLine.equals(strBoundaryValue)) {

                                if (logging.getInstance().psapReady()) {
                                    logging.getInstance().psap(LOG_TAG, methodName, "OK: Done reading multipart message");
                                }

                                success = true;
                                break;
                            }

                        }

                    }

                    // The whole read is appended, closing delimiter line included, before the loop
                    // stops.
                    messageHeader.appendContentBytes(readBytes, iBytesRead);

                    if (success) {
                        break;
                    }

                    // Get some more
                    iBytesRead = this.readBytesRange(readBytes, 0, readBytes.length);

                }

            } else {

                // *********** Internal Error ************
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, methodName, "ERROR: No boundary found in (" + strContentType + ")");
                }

                // We are in error
                success = false;
            }

        }

        return success;
    }

    /**
     * The buffer size used for reading streams.
     * 
     * @return int
     */
    public static final int getBufferSize() {

        return BUFFER_SIZE;

    }

    /**
     * Determine the number of unread bytes in this stream.
     * 
     * @return int
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Set the keep-alive variable.
     * 
     * @param newKeepAlive
     *            true or false
     */
    public void setKeepAlive(boolean newKeepAlive) {
        String methodName = "keepAliveSet";

        // Keep-alive can only be switched off; once false, no call turns it back on.
        keepAlive = keepAlive && newKeepAlive;

    }

    /**
     * Get the keep-alive variable.
     * 
     * @return true or false
     * 
     */
    public boolean isKeepAlive() {
        String methodName = "keepAliveGet";

        return keepAlive;
    }

    /**
     * Read the FTP response. The {@link FtpResponseParser} is used to determine when we are done reading this FTP request.
     * 
     * @return FtpResponseParser
     * @throws IOException
     *             IOException
     */
    public FtpResponseParser readFtpRequest() throws IOException {
        String methodName = "readFtpRequest";

        byte[] byReadBytes = null;
        int iBytesRead = -1;
        FtpResponseParser response = new FtpResponseParser();

        // Reset this object, incase this is a different stream.
        this.reset();

        byReadBytes = new byte[RequestReader.getBufferSize()];

        // ---- Always keep reading ----
        iBytesRead = this.readBytes(byReadBytes);

        // Reads repeat until the parser reports a complete response or a read returns -1. Each
        // read is decoded to text on its own.
        while (-1 != iBytesRead) {

            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(LOG_TAG, methodName, "Bytes read (" + iBytesRead + ")");
            }

            // Add this to our response
            response.appendResponse(new String(byReadBytes, 0, iBytesRead));

            // --- Get out of this loop when the message is done ---
            if (response.isMessageDone()) {
                iBytesRead = -1;
                break;
            }

            // Read again
            iBytesRead = this.readBytes(byReadBytes);

        }

        return response;

    }

    /**
     * Determine the last read time.
     * 
     * @return long
     */
    public long getLastReadTime() {

        // The last read time
        return lastReadTime;
    }

    /**
     * Create a formatted time of the last read.
     * 
     * @return String
     */
    public String getLastReadTimeText() {

        return DateUtil.formatLongWithAmPm(lastReadTime);

    }

    /**
     * 
     * @param args
     *            String[]
     */
    public static void main(String[] args) {

    }

}
