package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import wc.utils.logging.logging;

/**
 * Relays a body of unknown length that ends only when the source reaches end of input or a read
 * fails. The length is recorded in the header afterwards.
 */
public class ContentSecureHandler extends ContentHandler {
    private static final String TAG = "proxyContentSecureHandler";
    
    private int bytesRead = 0;
    private int bytesWritten = 0;
    /**
     * Becomes false once the source returns -1 or a read fails. After that the loop only drains
     * the buffer.
     */
    private boolean inputOpen = true;
    
    public ContentSecureHandler(String conId, 
                                int avgReadSize,
                                HttpHeader header) {
        this.connectionId = conId;
        this.transferBuffer = ByteBuffer.allocate(avgReadSize);
        this.header = header;
        this.bytesRead = 0;
        this.bytesWritten = 0;
        this.inputOpen = true;
       
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "proxyContentSecureHandler", "Created new  Content Secure Handler for w/ buffer (" + avgReadSize + ")");        
    }
    
    /**
     * _Should_ get called once with any data contained inside the same buffer 
     * as the (end of) header, if available. The buffer is flipped here 
     * unless its position is already 0.
     * 
     * @param buffer buffer holding the data that follows the header
     */
    @Override
    public void appendData(ByteBuffer buffer) {
        // Unlike the length handler, a buffer at position 0 is taken as already flipped. A
        // write-mode buffer that happens to be empty is also left as is.
        if (buffer.position() != 0)
            buffer.flip();

        int avail = buffer.remaining();
        this.bytesRead += avail;

        // Copy everything.
        if (this.transferBuffer.remaining() < buffer.remaining())
            ensureCapacity(this.transferBuffer.position() + buffer.remaining());

        this.transferBuffer.put(buffer);

        buffer.clear();
        // This replaces the += above, so the count reflects only this call's data.
        this.bytesRead = avail;
    }
    
    /**
     * Writes pending transfer data.
     * 
     * @return true once the body has been fully transferred
     * @throws IOException if too many write registers happen in a row
     */
    @Override
    public boolean transferBody() throws IOException {
        boolean complete = false;
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Transferring from (" + this.source.toString() + ") to (" + this.sink.toString() + ")");
        for(;;)
        {
            int bytesRead = -1;
            if (this.inputOpen) {
                // With no selector, or past the retry limit, input is treated as closed.
                if (this.selector == null || this.sequentialReads > this.selector.getRetryLimit())
                    bytesRead = -1;
                else {
                    try {
                        bytesRead = this.source.read(this.transferBuffer);
                    } catch(IOException ex) {
                        // A failed read on the secure source is treated as end of input.
                        if (logging.getInstance().pproxyReady()) 
                            logging.getInstance().perr(TAG, "transferBody", "ERROR: Handled IOException(" + ex + ")");
                        // Treating a failed read as end of input means the bytes read so far
                        // become the recorded Content-Length.
                        bytesRead = -1;
                    }
                }

                if (logging.getInstance().pproxyReady()) 
                    logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Read (" + bytesRead + ") added to (" + this.bytesRead + ")");

                if (bytesRead == -1) 
                { 
                    this.inputOpen = false;
                    // Input is closed: set the length from the bytes read 
                    // and finalize the header.
                    this.header.setHeader("Content-Length", "" + this.bytesRead);
                    this.header.markFinal();

                    if (!needToWrite()) {
                        complete = true;
                        break;
                    }
                }
                else {      
                    // Parks for OP_READ only when nothing is staged; returns at once without
                    // writing.
                    if (bytesRead == 0 && !needToWrite()) {
                        // There are not carry over bytes, and no current 
                        // data available, so queue up and see when more data 
                        // is made available for us.
                        this.selector.register(this.readKey, this.source.getHandle(), SelectionKey.OP_READ);
                        this.sequentialReads++;
                        return complete;
                    }
                    // We need to decrement the amount of data to read 
                    // first, otherwise handlers downstream might lock up.
                    this.sequentialReads = 0;
                    this.bytesRead += bytesRead;
                }
            }
            else {
                // Input is closed and everything has been flushed: finalize with the total byte
                // count.
                if (!needToWrite()) {
                    this.header.setHeader("Content-Length", "" + this.bytesRead);
                    this.header.markFinal();
                    complete = true;
                    break;
                }
            }
            if (needToWrite()) {
                this.transferBuffer.flip();
                int bytes = 0;

                // The retry counter here assumes selector is non-null, although the read branch
                // allowed it to be null.
                if (this.sequentialWrites > this.selector.getRetryLimit()) 
                    throw new IOException("ERROR: too many sequential registers");

                bytes = this.sink.write(this.transferBuffer);
                if (logging.getInstance().pproxyReady()) 
                    logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Wrote (" + bytes + ") added to (" + this.bytesWritten + ")");

                // Parks on a zero write and waits for the sink to become writable, whether or
                // not input is still open.
                if (bytes == 0) {
                    this.transferBuffer.compact();
                    this.selector.register(this.writeKey, this.sink.getHandle(), SelectionKey.OP_WRITE);
                    this.sequentialWrites++;
                    break;
                } else {
                    // Some bytes were written, so the sequentialWrites counter resets.
                    this.writeKey.onWritten();
                    this.sequentialWrites = 0;

                    this.bytesWritten += bytes;
                    if (needToWrite()) {
                        // Keep the unsent data at the front of the buffer 
                        // so the loop can send it.
                        this.transferBuffer.compact();
                    } 
                    else {
                        this.transferBuffer.clear();
                        if (this.inputOpen == false) 
                        {
                            complete = true;
                            this.header.markFinal();
                            break;
                        }
                    }
                }
            }
        }
        
        return complete;
    }
    
    /**
     * @return always -1, the amount left to read is unknown.
     */
    @Override
    public int needToRead() {
        return -1;
    }
    
    /**
     * @return boolean 
     *              true - More writes are needed.
     *              false - No writes are needed.
     */
    @Override
    public boolean needToWrite() {
        // Compares raw counts only; unlike the length handler, no handshake bytes are subtracted.
        boolean needToWrite = this.bytesRead != this.bytesWritten;

        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "needToWrite", "(BR/BW) -> (" + this.bytesRead + "/" + this.bytesWritten + "). Need to write(" + needToWrite + ")");
        return needToWrite;
    }
}
