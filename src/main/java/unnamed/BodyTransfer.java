package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Moves a message body from the channel of one proxy connection to the channel of the other.
 * Body bytes come in through appendData(ByteBuffer) (or putBuffer) and count against the body;
 * bytes written ahead of the body, such as the message header, come in through putBytes (or
 * appendData(byte[])) and do not.
 */
public abstract class BodyTransfer {

    /**
     * Binds the transfer to the connection it reads from, the one it writes to (null to drop the
     * body) and the worker it registers with while waiting.
     */
    public abstract void start(ProxyConnection from, ProxyConnection to, ProxyWorker worker);

    /**
     * Delegates to start, so a subclass only implements start and callers may use either name.
     */
    public void attach(ProxyConnection from, ProxyConnection to, ProxyWorker worker) {
        start(from, to, worker);
    }

    /**
     * @return true once the whole body has been moved.
     */
    public abstract boolean transferBody() throws IOException;

    /**
     * Takes the body bytes of a buffer in write mode (its data between 0 and the position).
     */
    public abstract void appendData(ByteBuffer data);

    /**
     * Routes to appendData(ByteBuffer), so these bytes count against the body.
     */
    public void putBuffer(ByteBuffer data) {
        appendData(data);
    }

    /**
     * Takes bytes to write before the body.
     */
    public abstract void putBytes(byte[] data);

    /**
     * Despite its name, this routes to putBytes, so these bytes go out ahead of the body and do
     * not count against it.
     */
    public void appendData(byte[] data) {
        putBytes(data);
    }

    /**
     * Lets go of the connections and the buffer.
     */
    public abstract void finish();

    public void close() {
        finish();
    }
}
