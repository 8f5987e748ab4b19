/*
 * Base class for one side of a proxied HTTP exchange, driven by a selector; ProxyServerHandler
 * marks the site side and ProxyClientConnection the browser side. Each run handles the operations
 * the selector reported: it defers to the channel wrapper's read and write limits, hands the event
 * to the peer connection, or reads and writes itself. Reads collect bytes until a blank-line
 * delimiter ends the header, which is then parsed into an HttpHeader from the subclass and passed
 * to onHeaderReady. Bodies move through a BodyTransfer chosen from the header, and single buffers
 * go through writeToChannel. A connection shares its output buffer and serverWaiting flag with its
 * peer, so most paths need the peer set first.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

public abstract class ProxyConnection implements ConnectionHandler {

    private static final String RUNNABLE_TAG = "proxyRunnable";
    /**
     * The three header terminators, converted to bytes once in the static block; extractHeader
     * searches for all of them and uses whichever starts earliest.
     */
    private static final List<String> HEADER_DELIMITERS = new ArrayList<String>();
    private static final List<byte[]> delimiterBytes;

    static {
        HEADER_DELIMITERS.add("\n\n");
        HEADER_DELIMITERS.add("\r\r\n\r\r\n");
        HEADER_DELIMITERS.add("\r\n\r\n");
        delimiterBytes = new ArrayList<byte[]>();
        for (String s : HEADER_DELIMITERS) {
            delimiterBytes.add(s.getBytes());
        }
    }
    public ProxyWorker selector;
    public ProxySocketChannel callback;
    public ProxyChannelWrapper channel;
    public int readyOps;
    private int interestOps;
    public HttpHeader message;
    public StringBuffer textBuffer;
    /**
     * Holds every header byte received so far across reads; it starts at 4096 bytes and is only
     * ever replaced by a larger array.
     */
    public byte[] headerBuffer;
    /**
     * Sized from the static bufferSize at construction, so changing bufferSize later only affects
     * connections created afterwards; after a header is parsed it holds any leftover body bytes,
     * with position marking their end.
     */
    public ByteBuffer inputBuffer;
    /**
     * Pending bytes for this side's channel; handleWrite writes the peer's buffer first when it is
     * not null and drops this one.
     */
    public ByteBuffer outputBuffer;
    private long connectionId;
    public ProxyConnection peer;
    /**
     * The active body transfer for the current message, or null when no body is in flight;
     * handleWrite and reset finish it and clear it.
     */
    public BodyTransfer bodyTransfer;
    public HostInfo extra;
    public String remoteAddress = "-";
    public static int bufferSize = 1024;
    public static int transferChunkSize = 1024 * 2;
    /**
     * Counts consecutive zero-byte reads; once it exceeds the selector's active count, handleRead
     * treats the next read as a close (-2).
     */
    public int readRetries = 0;
    public int writeRetries = 0;
    /**
     * A value of 0 means run has never been called, and isExpired never expires such a connection.
     */
    private long lastActiveTime;
    public boolean written;
    public boolean finished;
    public boolean ready;
    public ThrottleController  stats;
    
    /**
     * Read by the peer in handleWrite: a site side that completes a non-keep-alive request stops
     * there while its browser peer has this flag set.
     */
    public boolean serverWaiting = false;
    /**
     * Number of valid bytes in headerBuffer; it goes back to 0 once a header is parsed or reset is
     * called.
     */
    public int headerBytes;

    /**
     * The channel, peer and connection id start unset and are supplied later through their
     * setters, before run is called.
     */
    public ProxyConnection(ProxyWorker selector) {
        String tag = "constructor";

        this.interestOps = 0;
        this.readyOps = 0;
        this.selector = selector;

        this.written = false;
        this.finished = false;

        this.peer = null;
        this.channel = null;
        this.bodyTransfer = null;

        this.message = null;
        this.textBuffer = new StringBuffer();
        this.headerBuffer = new byte[4096];
        headerBytes = 0;
        this.inputBuffer = ByteBuffer.allocate(bufferSize);

        this.lastActiveTime = 0;

        this.ready = true;
        
        stats = ThrottleController.getInstance();
    }

    public abstract HttpHeader newMessage();

    public abstract void handleConnect() throws Exception;

    public abstract void onHeaderReady() throws Exception;

    public abstract ProxyConnection getOpposite();

    public abstract void finish() throws Exception;

    public abstract void onRequestComplete() throws Exception;

    public abstract void onIdle() throws Exception;

    public abstract void onClosed() throws Exception;

    public abstract boolean isKeepAlive();

    public abstract void sendBuffer(ByteBuffer buff);

    // Polling functions
    @Override
    public void run() {
        String tag = "run";
        // The side is chosen by subclass type and used only for logging and for resolving the
        // remote address.
        String side = (this instanceof ProxyServerHandler) ? "Site" : "Browser";
        lastActiveTime = System.currentTimeMillis();
        try {
            // Resolved only once: the browser side asks its socket, while the site side copies the
            // address from its peer, so the peer must already be set.
            if (this.remoteAddress.equals("-")) {
                if (!side.equals("Site")) {
                    this.remoteAddress = this.channel.getSocket().getInetAddress().getHostAddress();
                } else {
                    this.remoteAddress = this.peer.getRemoteAddress();
                }
            }

            // Enforce channel restrictions
            int hackedReadyOps = readyOps;
            // A nonzero read limit on the channel wrapper means the wrapper has its own pending
            // operation, which takes priority over the application's ready ops.
            int channelInterestOps = getChannelInterestOps();
            int opsToApply = 0;
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, this.connectionId + ":Starting (" + side + "), readyOps (" + readyOps + "), interestOps (" + interestOps + "), channelInterestOps (" + channelInterestOps + ")");
            }

            if (channelInterestOps != 0) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, this.connectionId + ":Handeling of channel op (" + channelInterestOps + ").");
                }
                // When the wrapper returns 0, its work is done, and the ops stored as its write
                // limit replace the ready ops; if none are stored, OP_READ is used. The stored
                // value is cleared so it is applied only once.
                opsToApply = getChannel().readLimitFor(hackedReadyOps);
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, this.connectionId + ":Handeled channel op (" + channelInterestOps + "). Returned (" + opsToApply + ").");
                }
                if (opsToApply == 0) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, this.connectionId + ":Switching ready ops from(" + hackedReadyOps + ") to (" + getChannel().getWriteLimit() + ") to continue processing request.");
                    }
                    hackedReadyOps = getChannel().getWriteLimit();
                    if (hackedReadyOps == 0) {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Handled channel op, but have no app op!");
                        }
                        hackedReadyOps = SelectionKey.OP_READ;
                    }
                    getChannel().setWriteLimit(0);
                }
            }

            // Only one branch runs per call, in this order: wrapper registration, handing off to
            // the peer, connect, write, read; for example, ready ops 5 (read and write) take the
            // write branch.
            if (opsToApply != 0) {
                // Register for channel ready, don't process app logic
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Register for channel op (" + opsToApply + ")");
                }
                this.selector.register(this, this.channel.getChannel(), getChannel().getWriteLimit());
            } else if (hackedReadyOps < 0) {
                int forOpposite = Math.abs(hackedReadyOps);
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Opposing is ready for (" + forOpposite + ")");
                }
                this.peer.setReadyOps(forOpposite);
                this.peer.run();
            } else if ((hackedReadyOps & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<Connectable>");
                }

                this.interestOps = 0;
                handleConnect();

            } else if ((hackedReadyOps & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<Writable>");
                }
                // Site sends OP_WRITE to browser if waiting for read and vice versa

                if (this.isReadInterest()) {
                    // A writable event while this side waits to read belongs to the peer, so
                    // OP_WRITE is passed to it and the peer runs on the thread pool.
                    this.interestOps = 0;
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Socket is writeable, but I am interested in reading. Opposing must be waiting for write (" + this.peer.isWriteInterest() + ")");
                    }
                    this.peer.setReadyOps(SelectionKey.OP_WRITE);

                    // Let other end know it is their turn
                    proxyThreads.getInstance().threadPoolGet().getExecutor().execute(this.peer);

                    // readyOps could have both read and write set if SSL negotiating
                    if ((hackedReadyOps & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "*********************** SECURE CONNECTION W/ 2 OPS READY!!!!!!");
                        }
                        // Both ops ready together: the read is handled now instead of registering
                        // for it.
                        this.handleRead();

                    } else {
                        this.selector.register(this, this.channel.getChannel(), SelectionKey.OP_READ);
                    }
                } else {
                    // Not waiting to read, so the pending output is pushed through the peer's
                    // handleWrite on this thread.
                    this.interestOps = 0;
                    this.peer.handleWrite();

                }

            } else if ((hackedReadyOps & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<Readable>");
                }

                this.interestOps = 0;
                // Handles Read interests
                this.handleRead();
            } else {
                // Reached when no known bit is set, for example ready ops 0, and the channel is
                // closed.
                logging.getInstance().caterror(RUNNABLE_TAG, tag, "ERROR: SelectionKey has invalid ready state.(" + hackedReadyOps + "," + interestOps + "). R/W/C (" + SelectionKey.OP_READ + "/" + SelectionKey.OP_WRITE + "/" + SelectionKey.OP_CONNECT + ")");
                this.closeChannel();
            }
        } catch (Throwable ex) {
            // Any Throwable, including an Error, ends in closeChannel, which does nothing at this
            // level; the error is logged only when proxy logging is on.
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().perr(RUNNABLE_TAG, tag, "FATAL_ERROR:" + this.connectionId + ": While processing connection type(" + side + ").(" + ex.toString() + ")");
            }
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().perrStackTrace(RUNNABLE_TAG, tag, ex);
            }
            this.closeChannel();
        }
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Stopping (" + side + ")");
        }
    }

    @Override
    public void closeChannel() {
    }

    /**
     * With no message yet, this reads until a full header is parsed or the read has to wait; once
     * a message exists, every readable event goes to handleWrite instead.
     */
    public void handleRead() throws Exception {
        String tag = "handleRead:" + this.connectionId;
        // No request has been read yet, so begin reading one
        if (this.message == null) {
            int read = 0;
            boolean submitted = false;
            do {
                // After too many empty reads in a row, the connection is closed as if the peer had
                // disconnected.
                if (this.readRetries > this.selector.getActiveCount()) {
                    read = -2;
                } else {
                    read = this.channel.read(this.inputBuffer);
                }
                if (read < 0) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Read (" + read + "), need to close the socket channel.");
                    }
                    this.closeChannel();
                    break;
                } else if (read == 0) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Read 0, register for OP_READ");
                    }
                    // The next OP_READ from the selector calls run again, which re-enters this
                    // method with the same partial header still held in headerBuffer.
                    this.selector.register(this, this.channel.getChannel(), SelectionKey.OP_READ);
                    this.readRetries++;
                    break;
                }
                // Switches the buffer to reading mode, so extractHeader sees bytes 0 through
                // limit.
                this.inputBuffer.flip();
                this.readRetries = 0;
                // Process the input
                submitted = extractHeader();

                // Reset protocol on continue header
                if ((submitted) && (this.message instanceof HttpResponseHeader) && (((HttpResponseHeader) this.message).getStatusCode().equals("100"))) {
                    // An interim 100 response is dropped and the loop keeps reading for the final
                    // response header.
                    this.message = null;
                    submitted = false;
                }
            } while (submitted == false);

            if (submitted) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "Enough data to extract header. Handle new header.");
                }
                this.onHeaderReady();
            }
        } else {
            this.handleWrite();
        }
    }

    /**
     * First closes out a finished body transfer, then, when no transfer is active, writes
     * whichever single output buffer is pending, giving the peer's buffer priority.
     */
    public void handleWrite() throws Exception {
        String tag = "handleWrite:" + this.connectionId;

        // The transfer's true result signals the body is done; the message must also be marked
        // final for this to count as complete.
        if (this.bodyTransfer != null && this.bodyTransfer.transferBody() && message.isFinal()) {
            boolean isSecure = this.bodyTransfer instanceof ContentSecureHandler;
            boolean isBrowserSide = this instanceof ProxyClientConnection;
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "DONE transferring body. Secure? " + isSecure + ". Browser?" + isBrowserSide);
            }
            this.bodyTransfer.finish();
            this.bodyTransfer = null;
            // A secure transfer on the browser side finishes the whole connection; every other
            // case finishes only the request, and only when the connection is not keep-alive.
            if (!(isSecure && isBrowserSide)) {
                if (!this.isKeepAlive()) {
                    this.onRequestComplete();
                    // A site side whose browser peer is waiting for a server stops here and skips
                    // the output writes.
                    if (!isBrowserSide && this.peer.serverWaiting) {
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, this.connectionId + ":Server is wating for connection.");
                        }
                        return;
                    }
                }
            } else {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "BROWSER closed secure connection. Finish now!");
                }
                this.finish();
                return;
            }
        }
        if (this.bodyTransfer == null) {
            // The peer's handleWrite sees this side's output buffer as null, so that call writes
            // the peer's own buffer rather than bouncing back.
            if (this.peer.outputBuffer != null) {
                this.outputBuffer = null;
                this.peer.handleWrite();
            } else if (this.outputBuffer != null) {
                // A buffer that writeToChannel compacted after a partial write has a nonzero
                // position and must be flipped again before the next write.
                if (this.outputBuffer.position() != 0) {
                    this.outputBuffer.flip();
                }
                // writeToChannel returns a positive value only when the whole buffer went out, so
                // after a partial write the buffer is kept and finish is not called yet.
                if (this.writeToChannel(this.outputBuffer) > 0) {
                    this.outputBuffer = null;
                    this.finish();
                }
            }
        }
    }

    /**
     * Returns the index of the first byte of searchTerm within source, scanning start positions
     * from start up to end, or -1 if it is not found.
     */
    public static int indexOfDelimiter(byte[] searchTerm, byte[] source, int end, int start) {
        int searchTermLength = searchTerm.length;
        // The scan starts searchTerm.length bytes earlier, so a delimiter split between the
        // previous read and the new bytes is still found; for example, start 100 with "\r\n\r\n"
        // scans from 96.
        start = (start - searchTermLength);
        if (start < 0) {
            start = 0;
        }

        for (int i = start; i < end; i++) {
            if (source[i] == searchTerm[0]) {
                boolean found = true;
                for (int j = 1; j < searchTermLength; j++) {
                    if (i + j >= source.length || searchTerm[j] != source[i + j]) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends the latest read to headerBuffer and, if a delimiter has arrived, builds the message
     * from the header bytes, leaving any body bytes at the front of inputBuffer; it returns true
     * only when a message was built.
     */
    public boolean extractHeader() throws IOException {
        String tag = "extractHttpHeader:" + this.connectionId;

		boolean processed = false;

		if (this.inputBuffer.hasRemaining()) {
			// hold on to buffer and append with next read
			int totalBufferSize = this.inputBuffer.limit() + this.headerBytes;

			// The buffer grows to the larger of old length plus read capacity and double the old
			// length; for example, 4096 with a 1024 capacity becomes 8192. Only the valid bytes
			// are copied across.
			if(totalBufferSize>this.headerBuffer.length) {
				byte[] newBuffer = new byte[Math.max((this.headerBuffer.length+this.inputBuffer.capacity()), (2*this.headerBuffer.length))];
				System.arraycopy(this.headerBuffer, 0, newBuffer, 0, this.headerBytes);
				this.headerBuffer = newBuffer;
			}

			// We have enough room for the new buffer
			System.arraycopy(this.inputBuffer.array(), 0, this.headerBuffer, this.headerBytes, this.inputBuffer.limit());

			// Find the earliest delimiter that ends the header
			int earliestHeaderCharIndex = Integer.MAX_VALUE;
			// Each delimiter is searched only in the region touched by the new bytes; the map
			// records which delimiter was found at each index, so its length is known for the
			// earliest one.
			Map<Integer, byte[]> indexHackMap = new HashMap<Integer, byte[]>(HEADER_DELIMITERS.size() * 2);
			for(byte[] delimB : delimiterBytes) {

				int bodyStartPosition = indexOfDelimiter(delimB, this.headerBuffer, totalBufferSize, this.headerBytes);
				// Found header end
				if (bodyStartPosition != -1) {

					indexHackMap.put(bodyStartPosition, delimB);
					earliestHeaderCharIndex = Math.min(earliestHeaderCharIndex, bodyStartPosition);
				}
			}
			// No delimiter found yet, so all the bytes stay in headerBuffer and inputBuffer is
			// emptied for the next read.
			if (earliestHeaderCharIndex == Integer.MAX_VALUE) {
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<" + getConnectionId() + ": Header not found in (" + this.inputBuffer.limit() + "). Cummulative buffer size (" + totalBufferSize + ")");
				}
				this.headerBytes = totalBufferSize;
				this.inputBuffer.clear();
			} else {
				// A worked case: with 100 bytes held, 50 new bytes, and "\r\n\r\n" found at 120,
				// effectiveStart is 124 and 24 bytes of this read belong to the header, leaving 26
				// body bytes.
				byte[] delimBUsed = indexHackMap.get(earliestHeaderCharIndex);
				// compute position past new line
				int effectiveStart = earliestHeaderCharIndex + delimBUsed.length;
				// bites read that comprise header
				int headerBytesRead = effectiveStart - this.headerBytes;
				// For the case above, position 24 followed by compact moves the 26 body bytes to
				// the front and leaves position at 26, which sendMessage later detects as data to
				// forward.
				if (headerBytesRead < this.inputBuffer.limit()) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<" + getConnectionId() + ": Header (" + effectiveStart + ") found with delim (" + NtlmCodec.toHexString(delimBUsed) + "). Data remaining for POST (" + (this.inputBuffer.limit() - headerBytesRead) + ")");
					}
					// skip past header bytes, copy data to front of buffer
					this.inputBuffer.position(headerBytesRead);
					this.inputBuffer.compact();
				} else {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<" + getConnectionId() + ": Header (" + effectiveStart + ") found with delim (" + NtlmCodec.toHexString(delimBUsed) + "). No data left.");
					}

					// clear the input buffer.
					this.inputBuffer.clear();
				}

				// The header is decoded as UTF-8 up to and including the delimiter.
				String asString = new String(this.headerBuffer, 0, effectiveStart, "utf-8");
				this.message  = newMessage();

				// StringTokenizer skips empty tokens, so consecutive newlines in the delimiter add
				// no blank header lines.
				StringTokenizer stok = new StringTokenizer(asString, "\n");
				while (stok.hasMoreElements()) {
					this.message.addHeaderLine(StringUtil.removeNewlines(stok.nextToken()));
				}
				this.message.onParsed();
				// The header bytes are released, so the next message starts accumulating from
				// index 0.
				this.headerBytes = 0;
				processed = true;
			}
		}
        return processed;
    }

    // Utility methods
    public int writeToChannel(ByteBuffer buff) throws Exception {
        // Writes in a loop until the buffer is empty, returning the byte count; if the channel
        // takes nothing while bytes remain, it registers for OP_WRITE, compacts the unsent bytes
        // to the front and returns 0.
        String tag = "writeToChannel";
        int total = -1;
        int read = -1;
        int totalWritten = 0;
        int totalRemaining = buff.remaining();

        while (true) {
            // Too many consecutive deferred writes turn into an IOException instead of another
            // registration.
            if (this.writeRetries > this.selector.getActiveCount()) {
                throw new IOException("ERROR: too many sequential registers");
            }
            read = this.channel.write(buff);
            // A negative count, or a zero count with nothing left (for example, an empty buffer),
            // clears the buffer and throws.
            if (read <= 0) {
                // No bytes written we must be waiting for an OP_WRITE. 
                if (read == 0 && buff.hasRemaining()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<" + getConnectionId() + ": WROTE: OP_WRITE (" + read + "/" + totalWritten + "/" + totalRemaining + ")>");
                    }
                    this.selector.register(this, this.channel.getChannel(), SelectionKey.OP_WRITE);

                    this.writeRetries++;
                    // Move data to beginning of buffer. Next time
                    // channel is ready, write will be called again.
                    buff.compact();
                    // The loop is left through this break only, which is why the method ends by
                    // returning 0.
                    break;
                } else {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().perr(RUNNABLE_TAG, tag, "ERROR:  WROTE (" + read + "/" + totalWritten + "/" + totalRemaining + ") bytes. Should be exception.");
                    }
                    buff.clear();
                    throw new IOException("ERROR: Wrote (" + read + ") bytes. (" + totalWritten + "/" + totalRemaining + ")");

                }
            }
            // Any successful write marks the connection as written and resets the retry counter.
            this.written = true;
            // Reset retry
            this.writeRetries = 0;
            totalWritten += read;

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "<" + getConnectionId() + ": WROTE: (" + read + "/" + totalWritten + "/" + totalRemaining + ")>");
            }
            if (!buff.hasRemaining()) {

                buff.clear();
                return totalWritten;
            }
        }
        return 0;
    }

    /**
     * Hook that does nothing at this level.
     */
    public void onStart() throws Exception {
    }

    /**
     * Prepares the connection for its next message: any active body transfer is finished first,
     * then parsing and flag state are cleared. The channel, peer, connection id and retry counters
     * are left as they are.
     */
    public void reset() {
        this.serverWaiting = false;
        this.headerBytes = 0;
        this.inputBuffer.clear();
        this.textBuffer = new StringBuffer();
        this.interestOps = 0;
        this.readyOps = 0;
        if (this.bodyTransfer != null) {
            bodyTransfer.finish();
        }
        this.bodyTransfer = null;
        this.message = null;
        this.written = false;
        this.finished = false;
        this.ready = true;
    }

    /**
     * Chunked bodies get a ChunkedBodyHandler, and every other body gets a ContentLengthHandler.
     * The handler is started with this connection and its peer before it is returned, and a
     * current message is required.
     */
    public BodyTransfer getContentHandler() {
        String tag = "getContentHandler";
        BodyTransfer handler = null;
        if (this.message.isChunked()) {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "TRANSFERING CHUNKED ENCODING");
            }
            handler = new ChunkedBodyHandler(this.remoteAddress, transferChunkSize, this.message);
        } else if (this.message.isMultipart()) {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "TRANSFERING MULTIPART BODY");
            }
            // Multipart uses the same body transfer as content length
            handler = new ContentLengthHandler(this.remoteAddress, transferChunkSize, this.message);
        } else {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, tag, "TRANSFERING CONTENT_LENGTH");
            }
            handler = new ContentLengthHandler(this.remoteAddress, transferChunkSize, this.message);
        }
        handler.start(this, this.peer, this.selector);
        return handler;
    }

    /**
     * Same as sendMessage with bBlocked set to false.
     */
    public void sendMessage(HttpHeader toSend) throws Exception {
        sendMessage(toSend, false);
    }

    /**
     * Prepares the current message's body side before the header bytes go out, then hands them to
     * sendBuffer and calls handleWrite to push output.
     */
    public void sendMessage(HttpHeader toSend, boolean bBlocked) throws Exception {
        if (this.message != null) {
            // Send Data, copy remaining from the inputBuffer
            if (this.message.hasBody()) {
                // The transfer is created only once per message, and body bytes already read
                // together with the header are handed to it first.
                if (this.bodyTransfer == null) {
                    this.bodyTransfer = getContentHandler();
                    if (inputBuffer.position() != 0) {
                        this.bodyTransfer.appendData(this.inputBuffer);
                    }
                }
                // Started again, this time with a null peer, on every call, including the call
                // that created it through getContentHandler.
                this.bodyTransfer.start(this, null, selector);
            } else {
                // With no body, the message is complete as soon as its header is sent, so it is
                // marked final and the peer's pending output is dropped.
                this.peer.outputBuffer = null;
                this.message.markFinal();
            }
        }

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.remoteAddress, RUNNABLE_TAG, "sendMessage", "<FONT COLOR=\"black\">PROXY TO CLIENT:</FONT> (" + toSend.describeHeaders() + ")");
        }
        sendBuffer(ByteBuffer.wrap(toSend.toBytes()));
        if (bBlocked) {
            toSend.setFirstLine("HTTP/1.0 403 Forbidden");
        }
        this.handleWrite();
    }

    @Override
    abstract public void setBrowserSide(boolean aBrowserSide);

    /**
     * Setting interest also counts as activity, which pushes back expiry in isExpired.
     */
    @Override
    public final void setInterestOps(int interestOps) {
        this.interestOps = interestOps;
        this.updateTimestamp();
    }

    public final void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public final void setReadyOps(int readyOps) {
        this.readyOps = readyOps;
    }

    @Override
    public final int getReadyOps() {
        return this.readyOps;
    }

    @Override
    public final void setChannel(ProxyChannelWrapper channel) {
        this.channel = channel;
    }

    public final void setConnectionId(long connectionID) {
        this.connectionId = connectionID;
    }

    public final void updateTimestamp() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    public final void setPeer(ProxyConnection pHandler) {
        this.peer = pHandler;
    }

    public final void setExtra(HostInfo anEx) {
        this.extra = anEx;
    }

    @Override
    public final void markWritten() {
        this.written = true;
    }

    /**
     * The names the body handlers use for markWritten.
     */
    public final void onWritten() {
        markWritten();
    }

    /**
     * Does only what markWritten does: it sets written.
     */
    public final void resetFailures() {
        markWritten();
    }

    public final void markFinished() {
        this.finished = true;
    }

    /**
     * Read when body handlers are created in getContentHandler, so a new size only applies to
     * later transfers.
     */
    public static final void setTransferChunkSize(int anInt) {
        transferChunkSize = anInt;
    }

    /**
     * Read only in the constructor, so a new size only affects connections created afterwards.
     */
    public static final void setBufferSize(int anInt) {
        bufferSize = anInt;
    }

    public final String getRemoteAddress() {
        return this.remoteAddress;
    }

    @Override
    public final HostInfo getExtra() {
        return this.extra;
    }

    @Override
    public final ProxyChannelWrapper getChannel() {
        return this.channel;
    }

    @Override
    public final long getConnectionId() {
        return connectionId;
    }

    /**
     * Exact equality test, so a combined mask such as read plus write (5) counts as neither write
     * interest nor read interest.
     */
    public final boolean isWriteInterest() {
        return this.interestOps == SelectionKey.OP_WRITE;
    }

    public final boolean isReadInterest() {
        return this.interestOps == SelectionKey.OP_READ;
    }

    /**
     * Never-run connections are kept, a connection with a null channel is removed, and otherwise
     * the idle time in milliseconds is compared with expireTime; for example, 10000 ms idle with
     * expireTime 5000 expires.
     */
    @Override
    public final boolean isExpired(long expireTime) {
        String tag = "isExpired";
        boolean bReturn = false;
        if (this.lastActiveTime <= 0) {
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "NOT YET USED:" + this.connectionId);
            }
        } else if (channel == null) {
            // CHANNEL gets to null, remove from cache
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "REMOVE:" + this.connectionId + ":(" + DateUtil.formatElapsedClock(this.lastActiveTime, System.currentTimeMillis()) + "): SOCKET NULL!");
            }

            bReturn = true;
        } else if ((System.currentTimeMillis() - this.lastActiveTime) > expireTime) {
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "REMOVE:" + this.connectionId + ":(" + DateUtil.formatElapsedClock(this.lastActiveTime, System.currentTimeMillis()) + "): " + channel.toString());
            }
            bReturn = true;
        } else {
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", RUNNABLE_TAG, tag, "KEEP:" + this.connectionId + ":(" + DateUtil.formatElapsedClock(this.lastActiveTime, System.currentTimeMillis()) + "): " + this.channel.toString());
            }
        }
        return bReturn;
    }

    @Override
    public final int getInterestOps() {
        return this.interestOps;
    }

    /**
     * Reports the channel wrapper's read limit, or 0 when there is no channel, so run then skips
     * the channel-limit handling.
     */
    @Override
    public int getChannelInterestOps() {
        ProxyChannelWrapper attachment = getChannel();
        return attachment != null ? attachment.getReadLimit() : 0;
    }
}
