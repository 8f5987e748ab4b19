package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.security.cert.Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A channel wrapper that speaks TLS over the wrapped channel through an SSLEngine, for the
 * inspected secure connections. While the handshake needs the channel, the read limit holds the
 * operation it waits for (OP_READ or OP_WRITE) and readLimitFor moves the handshake on with what
 * the channel is ready for; it is 0 once the handshake is done. Application data read and written
 * through it is decrypted and encrypted.
 */
public class SslChannelWrapper extends ProxyChannelWrapper {

    private final SSLEngine engine;
    private ByteBuffer netIn;
    private ByteBuffer netOut;
    private ByteBuffer appIn;
    private boolean inputClosed = false;

    public SslChannelWrapper(ProxyChannelWrapper wrapped, SSLEngine engine) throws SSLException {
        super(wrapped);
        this.engine = engine;
        // netOut and appIn are flipped so they start empty in read mode; netIn stays in write mode
        // ready to fill.
        int packet = engine.getSession().getPacketBufferSize();
        this.netIn = ByteBuffer.allocate(packet);
        this.netOut = ByteBuffer.allocate(packet);
        this.netOut.flip();
        this.appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        this.appIn.flip();
        engine.beginHandshake();
        // A client speaks first in the handshake, so it waits to write; a server waits to read.
        this.readLimit = engine.getUseClientMode() ? SelectionKey.OP_WRITE : SelectionKey.OP_READ;
    }

    @Override
    public int readLimitFor(int readyOps) throws IOException {
        handshake();
        return readLimit;
    }

    /**
     * Moves the handshake on as far as the channel allows and sets the read limit to what it
     * waits for (0 when done).
     */
    private void handshake() throws IOException {
        for (;;) {
            // Pending handshake output must leave before the next step; if the channel takes no
            // more, wait for OP_WRITE.
            if (!flush()) {
                readLimit = SelectionKey.OP_WRITE;
                return;
            }
            SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
            if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                // Delegated tasks run on the calling thread and hold it until they finish.
                for (Runnable task; (task = engine.getDelegatedTask()) != null;) {
                    task.run();
                }
            } else if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                wrap(ByteBuffer.allocate(0));
            } else if (hs == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                // No new data while the engine still needs input: wait for OP_READ; at end of
                // input the limit is 0 and the handshake fails.
                if (unwrap() <= 0 && engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                    readLimit = inputClosed ? 0 : SelectionKey.OP_READ;
                    if (inputClosed) {
                        throw new SSLException("channel closed during the handshake");
                    }
                    return;
                }
            } else {
                readLimit = 0;
                return;
            }
        }
    }

    /**
     * Writes pending encrypted bytes. @return true when none are left.
     */
    private boolean flush() throws IOException {
        while (netOut.hasRemaining()) {
            if (super.write(netOut) <= 0) {
                return false;
            }
        }
        return true;
    }

    private void wrap(ByteBuffer src) throws IOException {
        // netOut is kept in read mode between calls; compact turns it to write mode keeping unsent
        // bytes, and the flip below turns it back.
        netOut.compact();
        for (;;) {
            SSLEngineResult r = engine.wrap(src, netOut);
            if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                ByteBuffer bigger = ByteBuffer.allocate(netOut.capacity() + engine.getSession().getPacketBufferSize());
                netOut.flip();
                bigger.put(netOut);
                netOut = bigger;
                continue;
            }
            break;
        }
        netOut.flip();
    }

    /**
     * Reads encrypted bytes from the channel as needed and decrypts what it can into appIn.
     * @return the decrypted bytes added, or -1 at the end of input.
     */
    private int unwrap() throws IOException {
        int added = 0;
        for (;;) {
            // netIn is kept in write mode and appIn in read mode between calls; the finally block
            // restores both even when unwrap throws.
            netIn.flip();
            appIn.compact();
            SSLEngineResult r;
            try {
                r = engine.unwrap(netIn, appIn);
            } finally {
                appIn.flip();
                netIn.compact();
            }
            added += r.bytesProduced();
            if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                ByteBuffer bigger = ByteBuffer.allocate(appIn.capacity() + engine.getSession().getApplicationBufferSize());
                bigger.put(appIn);
                bigger.flip();
                appIn = bigger;
                continue;
            }
            if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
                inputClosed = true;
                return added > 0 ? added : -1;
            }
            if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW || r.bytesConsumed() == 0) {
                if (netIn.remaining() == 0) {
                    // A full netIn the engine still cannot use is doubled, so a record larger than
                    // the packet size can still be read whole.
                    ByteBuffer bigger = ByteBuffer.allocate(netIn.capacity() * 2);
                    netIn.flip();
                    bigger.put(netIn);
                    netIn = bigger;
                }
                int n = super.read(netIn);
                if (n < 0) {
                    inputClosed = true;
                    return added > 0 ? added : -1;
                }
                if (n == 0) {
                    return added;
                }
                continue;
            }
            // Returns while a handshake is under way so the caller can let handshake() drive it.
            if (engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                    && engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED) {
                return added;
            }
            // Otherwise loops until some data is decrypted or the channel has no more input.
            if (added > 0) {
                return added;
            }
        }
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        if (readLimit != 0) {
            handshake();
            if (readLimit != 0) {
                return 0;
            }
        }
        if (!appIn.hasRemaining()) {
            int n = unwrap();
            // -1 is returned only when nothing decrypted is left buffered, so data read before the
            // close is still delivered.
            if (n < 0 && !appIn.hasRemaining()) {
                return -1;
            }
        }
        // At most what dst can take is copied; the rest stays in appIn for the next read.
        int count = Math.min(dst.remaining(), appIn.remaining());
        for (int i = 0; i < count; i++) {
            dst.put(appIn.get());
        }
        return count;
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        if (readLimit != 0) {
            handshake();
            if (readLimit != 0) {
                return 0;
            }
        }
        // New data is not wrapped while earlier encrypted bytes are pending; 0 tells the caller to
        // wait.
        if (!flush()) {
            return 0;
        }
        int before = src.remaining();
        // The result is the plain bytes consumed, not bytes sent; what the second flush leaves
        // shows in pendingCount.
        wrap(src);
        flush();
        return before - src.remaining();
    }

    /**
     * Encrypted bytes still waiting to go out on the channel.
     */
    @Override
    public int pendingCount() {
        return netOut.remaining();
    }

    @Override
    public Certificate getPeerCertificate() throws SSLPeerUnverifiedException {
        // The first certificate is the peer's own; throws when the peer was not verified.
        return engine.getSession().getPeerCertificates()[0];
    }

    /**
     * The buffer size a body handler needs to take a whole decrypted record.
     */
    @Override
    public int identity(int size) {
        // A size of 4096 against an application buffer of 16384 gives 16384.
        return Math.max(size, engine.getSession().getApplicationBufferSize());
    }

    @Override
    public void close() throws IOException {
        // The closing alert is sent as far as the channel allows; a failure here does not stop the
        // close.
        try {
            engine.closeOutbound();
            wrap(ByteBuffer.allocate(0));
            flush();
        } catch (IOException ex) {
            // the channel closes below all the same
        }
        super.close();
    }
}
