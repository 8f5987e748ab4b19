package unnamed;

import java.nio.ByteBuffer;

/**
 * The state the body handlers share: the staging buffer, the channel read from (source, of the
 * connection readKey) and the one written to (sink, of writeKey), the worker to register with
 * when a channel is not ready, and the counts of reads and writes in a row that moved nothing.
 */
public abstract class ContentHandler extends BodyTransfer {

    public String connectionId = "-";
    public ByteBuffer transferBuffer;
    public HttpHeader header;
    public ProxyWorker selector;
    public ProxyChannelWrapper source;
    public ProxyChannelWrapper sink;
    public ProxyConnection readKey;
    public ProxyConnection writeKey;
    public int sequentialReads = 0;
    public int sequentialWrites = 0;
    /**
     * Bytes written that are not body bytes (those put ahead of the body).
     */
    public int handshakeCount = 0;

    /**
     * @return the body bytes still to read, or -1 when the length is not known.
     */
    public abstract int needToRead();

    /**
     * @return true while read bytes are still to be written.
     */
    public abstract boolean needToWrite();

    @Override
    public void start(ProxyConnection from, ProxyConnection to, ProxyWorker worker) {
        this.readKey = from;
        // Either side may be null, and its channel is then null too.
        this.source = (from != null) ? from.getChannel() : null;
        this.writeKey = to;
        this.sink = (to != null) ? to.getChannel() : null;
        this.selector = worker;
    }

    @Override
    public void putBytes(byte[] data) {
        // Grows only when the bytes would not fit. At position 100 with capacity 128, adding 40
        // bytes needs 140, so the buffer is reallocated to exactly 140.
        if (this.transferBuffer.remaining() < data.length) {
            ensureCapacity(this.transferBuffer.position() + data.length);
        }
        this.transferBuffer.put(data);
        this.handshakeCount += data.length;
    }

    @Override
    public void finish() {
        this.readKey = null;
        this.writeKey = null;
        this.source = null;
        this.sink = null;
        this.selector = null;
        // The buffer itself is kept for reuse; clear only resets its position and limit.
        this.transferBuffer.clear();
    }

    /**
     * Grows the staging buffer (in write mode) to hold at least the given number of bytes,
     * keeping what it holds.
     */
    public void ensureCapacity(int capacity) {
        if (capacity > this.transferBuffer.capacity()) {
            // Sized to exactly the requested capacity, with no extra headroom.
            ByteBuffer bigger = ByteBuffer.allocate(capacity);
            // flip puts the old buffer in read mode, so put copies just the bytes written so far.
            // The new buffer stays in write mode, positioned after them.
            this.transferBuffer.flip();
            bigger.put(this.transferBuffer);
            this.transferBuffer = bigger;
        }
    }
}
