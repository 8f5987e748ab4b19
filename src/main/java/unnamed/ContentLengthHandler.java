package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import wc.utils.logging.logging;

/**
 * Relays a response body whose size comes from the Content-Length header, or which runs until the
 * source closes when that header is absent (contentLength of -1).
 */
public class ContentLengthHandler extends ContentHandler {
    private static final String TAG = "proxyContentLengthHandler";
    
    /**
     * -1 means the length is unknown, and needToRead() then reports -1 instead of a remaining
     * count.
     */
    private int contentLength = -1;
    private int bytesRead = 0;
    private int bytesWritten = 0;
    /**
     * Result of the last sink write; -1 until a write happens in the current transferBody() call.
     */
    private int lastWriteCount = -1;
    
    public ContentLengthHandler(String conId, 
                                int avgReadSize,
                                HttpHeader header) {
        this.connectionId = conId;
        // The starting size only; appendData grows the buffer through ensureCapacity when leftover
        // header data doesn't fit.
        this.transferBuffer = ByteBuffer.allocate(avgReadSize);
        this.header = header;
        this.contentLength = this.header.getContentLength();
        
        if (this.contentLength == -1) {
            // Force a tear down on completion, because the server 
            // does not provide a content length.
            this.header.setConnectionClose();
        }
        this.bytesRead = 0;
        this.bytesWritten = 0;
        
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "proxyContentLengthHandler", "Created new  Content Length Handler for (" + contentLength + ") w/ buffer (" + avgReadSize + ")");        
    }
    
    /**
     * _Should_ get called once with any data contained inside the same buffer 
     * as the (end of) header, if available. The buffer is flipped here 
     * before its data is taken.
     * 
     * NOTE: This method can get called multiple times, but it will only pull 
     *       in what it needs.
     * @param buffer buffer holding the data that follows the header
     */
    @Override
    public void appendData(ByteBuffer buffer) {
        // The caller hands the buffer over in write mode, so it is flipped here before reading. A
        // second call on an unflipped buffer would read the wrong range.
        buffer.flip();
        int needToRead = needToRead();
        
        // The body is already complete, so any bytes in the buffer belong to the next message and
        // are left untouched.
        if (needToRead == 0) {
            return;
        }

        // Determines if we should add everything, or just what we need 
        // in order to finish the content-length. This also helps 
        // eliminate any intermixing with the next (keep-alive) 
        // connection as well.
        int avail = buffer.remaining();
        
        // Takes everything when the length is unknown or the buffer holds no more than the body
        // still needs.
        if (needToRead == -1 || avail <= needToRead) {
            if (logging.getInstance().pproxyReady()) 
                logging.getInstance().pproxy(this.connectionId, TAG, "appendData", "Appended (" + avail + ") out of (" + avail + ")");
            
            this.bytesRead += avail;
            
            // Copy everything.
            if (this.transferBuffer.remaining() < buffer.remaining())
                ensureCapacity(this.transferBuffer.position() + buffer.remaining());
            
            this.transferBuffer.put(buffer);

            buffer.clear();
        }
        else {
            if (logging.getInstance().pproxyReady()) 
                logging.getInstance().pproxy(this.connectionId, TAG, "appendData", "Appended only (" + needToRead + ") out of (" + avail + ")");            
            this.bytesRead += needToRead;
            
            // Only copy what we need.
            int curLimit = buffer.limit();
            // Sets the limit to needToRead counted from position 0, which relies on the flip
            // above. With 10 bytes needed and 30 available, only bytes 0-9 are copied.
            buffer.limit(needToRead);
            
            if (this.transferBuffer.remaining() < buffer.remaining())
                ensureCapacity(this.transferBuffer.position() + buffer.remaining());
            this.transferBuffer.put(buffer);
            
            buffer.limit(curLimit);
            // Moves the unread bytes of the next message to the front of the caller's buffer and
            // leaves it in write mode.
            buffer.compact();
            
            // Exactly two bytes past the body are dropped as a trailing CRLF.
            if ((curLimit - needToRead) == 2) {
                // left over data is probably just the \r\n pending from the 
                // last chunk. 
                buffer.clear();
            }
        }
    }
    
    /**
     * Writes pending transfer data.
     * 
     * @return true once the body has been fully transferred
     * @throws IOException if the body ends early or too many write registers happen in a row
     */
    @Override
    public boolean transferBody() throws IOException {
        boolean complete = false;
        
        // Resets on every call, so the zero-write check in the read branch only sees writes from
        // this call.
        this.lastWriteCount = -1;
        
        for(;;)
        {
            int bytesToRead = needToRead();
            int bytesRead = 0;
            
            if (bytesToRead != 0) {
                // Caps the read so it never pulls bytes past the declared length into the buffer,
                // since those would belong to the next message.
                if (bytesToRead != -1 && bytesToRead < this.transferBuffer.remaining())
                    this.transferBuffer.limit(this.transferBuffer.position() + bytesToRead);
              
                // Once too many reads in a row have come back empty, the source is treated as
                // ended. With a known length this raises the premature-end error.
                if (this.sequentialReads > this.selector.getRetryLimit()) {
                    // Past the retry limit: treat the source as finished.
                    bytesRead = -1;
                } else 
                    bytesRead = this.source.read(this.transferBuffer);
                
                if (logging.getInstance().pproxyReady()) 
                    logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Read (" + bytesRead + ") added to (" + this.bytesRead + ")");
                
                // On a non-blocking channel a read of 0 doesn't tell whether 
                // more data comes later; only -1 marks the end of data.
                if (bytesRead == -1) 
                { 
                    // With a declared length, reaching end of stream before the length is met is
                    // an error.
                    if (this.contentLength != -1) {
                        // The connection was terminated before the content-length was met.
                        throw new IOException("Pre-mature ending of body transfered. (" + this.bytesRead + "/" + this.contentLength + ")");
                    }
                    else {
                        // The length was unknown: set it from the bytes read 
                        // and finalize the header.
                        this.header.setHeader("Content-Length", "" + this.bytesRead);
                        // The header is marked final before the last bytes are written, so the
                        // recorded length matches what is still being flushed.
                        this.header.markFinal();
                        
                        if (!needToWrite()) {
                            complete = true;
                            break;
                        }
                    }
                }
                else {      
                    // Stops only when there is nothing left to send, or the last write made no
                    // progress. Otherwise it keeps looping to flush the staged data.
                    if (bytesRead == 0 && (!needToWrite() || this.lastWriteCount == 0)) {
                        // No data staged right now, wait for the next read event.
                        this.selector.register(this.readKey, this.source.getHandle(), SelectionKey.OP_READ);
                        this.sequentialReads++;
                        break;
                    }
                    // We need to decrement the amount of data to read 
                    // first, otherwise handlers downstream might lock up.
                    this.sequentialReads = 0;
                    // Counts the bytes only after a successful read. needToRead() depends on this
                    // count and ends the loop once it reaches contentLength.
                    this.bytesRead += bytesRead;
                }
            } else {
                // Everything has been read: set the length from the bytes 
                // read and finalize the header.
                this.header.setHeader("Content-Length", "" + this.bytesRead);
                this.header.markFinal();
                
                if (!needToWrite()) {
                    complete = true;
                    break;
                }
            }
            
            if (needToWrite()) {
                // Switches the buffer to read mode for the write. Every path below ends with
                // compact() or clear() so that reads can append again.
                this.transferBuffer.flip();
                
                if (this.sequentialWrites > this.selector.getRetryLimit())
                    throw new IOException("ERROR: too many sequential registers");
                
                this.lastWriteCount = this.sink.write(this.transferBuffer);
                
                if (logging.getInstance().pproxyReady()) 
                    logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Wrote (" + this.lastWriteCount + ") added to (" + this.bytesWritten + ")");
                    
                // A zero write is parked on OP_WRITE only when no further reads could free the
                // loop, or the buffer has no room left. Otherwise it keeps reading.
                if (this.lastWriteCount == 0 && 
                    (needToRead() == 0 || this.transferBuffer.limit() == this.transferBuffer.capacity())) 
                {
                    // Nothing was written and either nothing is left to read 
                    // or the buffer is full: wait until the sink is writable.
                    this.transferBuffer.compact();
                    this.selector.register(this.writeKey, this.sink.getHandle(), SelectionKey.OP_WRITE);
                    this.sequentialWrites++;
                    break;
                } else {
                    this.writeKey.onWritten();
                    this.sequentialWrites = 0;

                    // This updates the field through its unqualified name; it is the same counter
                    // as this.bytesWritten.
                    bytesWritten += this.lastWriteCount;

                    if (needToWrite()) {
                        // Keep the unsent data at the front of the buffer 
                        // so the loop can send it.
                        this.transferBuffer.compact();
                    } 
                    else {
                        this.transferBuffer.clear();
                    }

                    // When the sink still holds pending bytes, the handler waits for writability
                    // even though the body's bytes were taken.
                    if (this.sink.pendingCount() != 0) {
                        // The sink still has handshaking to do; register for 
                        // writing so that it gets processed.
                        if (logging.getInstance().pproxyReady()) 
                            logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Consumed (" + this.lastWriteCount + "), but still need to handle ssl handshaking. " + this.sink.pendingCount());
                        this.selector.register(this.writeKey, this.sink.getHandle(), SelectionKey.OP_WRITE);
                        this.sequentialWrites++;
                        break;
                    } else if (needToWrite()) {
                        if (logging.getInstance().pproxyReady()) 
                            logging.getInstance().pproxy(this.connectionId, TAG, "transferBody", "Consumed (" + this.lastWriteCount + "), but still need to write more raw data");
                    } else if (needToRead() == 0) {
                        // Everything was read and written, so the body is finished.
                        header.markFinal();
                        complete = true;
                        break;
                    }
                }
            }
        }
        
        return complete;
    }
    
    /**
     * @return number of bytes still to read, or -1 if the content length 
     *         is unknown.
     */
    @Override
    public int needToRead() {
        // Assumes bytesRead never goes past contentLength, which the read cap and the appendData
        // split keep true. Otherwise this would go negative.
        int needToRead = -1;

        if (this.contentLength != -1)
            needToRead = this.contentLength - this.bytesRead;
        
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "needToRead", "Need to read data (" + needToRead + ")");
        return needToRead;
    }
 
    
    /**
     * @return boolean 
     *              true - More writes are needed.
     *              false - No writes are needed.
     */
    @Override
    public boolean needToWrite() {
        boolean needToWrite = false;
        
        if (this.sink != null) {
            if (logging.getInstance().pproxyReady())
                logging.getInstance().pproxy(this.connectionId, TAG, "needToWrite", "(BR/BW/HS/CL) -> (" + this.bytesRead + "/" + this.bytesWritten + "/" + this.handshakeCount + "/" + this.contentLength + ")");
         
            // Bytes the sink reports as handshake traffic are subtracted from the written count.
            // Without that, extra handshake bytes would make the read and written counts look
            // unequal forever.
            needToWrite = this.bytesRead != (this.bytesWritten - this.handshakeCount);
        } else {
            if (logging.getInstance().pproxyReady())
                logging.getInstance().pproxy(this.connectionId, TAG, "needToWrite", "Output is NULL, just flush buffer");
            // With no sink the staged data is thrown away, and the method returns false so the
            // loop can end.
            this.transferBuffer.clear();
        }
        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy(this.connectionId, TAG, "needToWrite", "Need to write data (" + needToWrite + ")");
        return needToWrite;   
    }
}
