package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

/**
 * A body transfer that has no body: it writes the given message header to the sink and is done.
 */
public class HeaderWriter extends ContentHandler {

    public HeaderWriter(String conId, int avgReadSize, HttpHeader header) {
        this.connectionId = conId;
        this.transferBuffer = ByteBuffer.allocate(avgReadSize);
        this.header = header;
        try {
            putBytes(header.toBytes());
        } catch (IOException ex) {
            // toBytes builds the header text in memory; nothing is put when it fails
        }
        header.markFinal();
    }

    @Override
    public void appendData(ByteBuffer data) {
        // the message has no body, so the bytes belong to the next message
    }

    @Override
    public boolean transferBody() throws IOException {
        if (!needToWrite()) {
            return true;
        }
        this.transferBuffer.flip();
        int written = this.sink.write(this.transferBuffer);
        // Compacting keeps any unwritten bytes at the front for the next call.
        this.transferBuffer.compact();
        if (written > 0) {
            this.handshakeCount -= written;
            this.sequentialWrites = 0;
            this.writeKey.markWritten();
        }
        if (needToWrite()) {
            // The count is read before the increment, so after a write that made progress, limit
            // plus one registrations in a row pass and the next one throws.
            if (this.sequentialWrites++ > this.selector.getRetryLimit()) {
                throw new IOException("ERROR: too many sequential registers");
            }
            this.selector.register(this.writeKey, this.sink.getChannel(), SelectionKey.OP_WRITE);
            return false;
        }
        return true;
    }

    @Override
    public int needToRead() {
        return 0;
    }

    @Override
    public boolean needToWrite() {
        if (this.sink == null) {
            // Without a sink the queued bytes are dropped, and the transfer counts as finished.
            this.transferBuffer.clear();
            this.handshakeCount = 0;
        }
        return this.handshakeCount > 0;
    }
}
