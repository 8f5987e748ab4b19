package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import wc.proxy.proxyConfiguration;
import wc.utils.logging.logging;

/**
 * Wraps a socket channel, recording bytes moved to the traffic monitor and optionally capping read
 * bandwidth.
 */
public class ProxyChannelWrapper implements ScatterGatherByteChannel
{
    private static final String wrapperName = "proxyChannelWrapper";

    private SocketChannel channel; 
    private BandwidthThrottle bandwidthCap = null;
    private int flags;
    private String key;
    
    /**
     * Sleep in milliseconds when the cap is hit; defaults to 512 when the parameter is missing or
     * unparsable.
     */
    private static final int throttleSleep = DateFormatter2.parseInt(512, proxyConfiguration.getInstance().getParameter("throttle_sleep"));

    
    public static final int READ_FLAG = 1;
    public static final int WRITE_FLAG = 2;
    public static final int NO_FLAG = 0;
    public static final int BOTH_FLAGS = (READ_FLAG | WRITE_FLAG);

    public int readLimit = 0;
    public int writeLimit = 0;
    
    public ProxyChannelWrapper(SocketChannel channel, int flags, String key)
    {
        this.channel = channel;
        // Flags are cleared when the monitor is disabled at construction, so enabling it later
        // does not affect this wrapper.
        this.flags = (ConnectionCounter.getInstance().isEnabled())?flags:0;
        this.key = key;
    }

    /**
     * The copy shares the same channel but takes no bandwidth cap or read and write limits.
     */
    public ProxyChannelWrapper(ProxyChannelWrapper other)
    {
        this.channel = other.channel;
        this.flags = other.flags;
        this.key = other.key;
    }
    
    public void setBandwidthCap(BandwidthThrottle bandwidthCap)
    {
        this.bandwidthCap = bandwidthCap;
    }
    
    @Override
    public int read(ByteBuffer buffer) throws IOException
    {
        // if there is a bandwidth cap set, then let us hold this read as needed inorder to fulfill a maximum
        // bandwidth allocation
        if( bandwidthCap != null )
        {
            int maxBytes = buffer.remaining();
            // The cap grants up to the requested bytes; zero means the allowance is used up.
            int bytesRead = bandwidthCap.acquireBytes(maxBytes);
            
            // if the bytes read comes back as zero then we are capped and need to sleep
            if( bytesRead == 0 )
            {
                if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", wrapperName, "read", "WARNING: Bandwidth cap (" + bandwidthCap.getLimit() + ") reached. Sleep (" + throttleSleep +")");
                SystemUtils.sleepAndLog(throttleSleep);
                // Returning zero without touching the channel looks like an empty read to the
                // caller, who should retry.
                return 0;
            }
            else if( bytesRead < maxBytes )
            {
                if( logging.getInstance().pproxyReady() ) logging.getInstance().pproxy("-", wrapperName, "read", "Minimize buffer capacity from(" + maxBytes + ") to (" + bytesRead +").");
                // Shrinking the limit stops the channel from reading more than was granted, e.g.
                // position 100, granted 40 gives limit 140; the caller's limit stays lowered
                // afterwards.
                buffer.limit(buffer.position() + bytesRead);
            }                    
                    
            // at this point the number of bytes we read is either under limit (all good)
            // or we capped the number read by changing the buffer limit (all good)
        }
    
        int bytes = channel.read(buffer);
        // Only positive counts are recorded, so end of stream (-1) and empty reads are ignored.
        recordRead(bytes);
        return bytes;
    }

    
    @Override
    public boolean isOpen()
    {
        return channel.isOpen();
    }

    
    @Override
    public void close() throws IOException
    {
        channel.close();
    }

    
    @Override
    public int write(ByteBuffer buffer) throws IOException
    {
        int bytes = channel.write(buffer);
        recordWrite(bytes);
        return bytes;
    }

    
    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException
    {
        long bytes = channel.read(dsts, offset, length);
        recordRead(bytes);
        return bytes;
    }

    
    @Override
    public long read(ByteBuffer[] dsts) throws IOException
    {
        long bytes = channel.read(dsts);
        recordRead(bytes);
        return bytes;
    }

    
    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException
    {
        long bytes = channel.write(srcs, offset, length);
        recordWrite(bytes);
        return bytes;
    }
    
    @Override
    public long write(ByteBuffer[] srcs) throws IOException
    {
        long bytes = channel.write(srcs);
        recordWrite(bytes);
        return bytes;
    }
    
    public SocketChannel getChannel()
    {
        return channel;
    }
    
    public Socket getSocket()
    {
        return channel.socket();
    }
    
    private void recordRead(long bytes)
    {
        // Reads count as outbound and writes as inbound in the monitor.
        if( (flags & READ_FLAG) > 0 && bytes > 0)
            ConnectionCounter.getInstance().recordOutbound(key, bytes);
    }
    
    public void recordWrite(long bytes)
    {
        if( (flags & WRITE_FLAG) > 0 && bytes > 0 )
            ConnectionCounter.getInstance().recordInbound(key, bytes);
    }

    @Override
    public String toString() {
        return super.toString() + "[" + ((bandwidthCap!=null)?bandwidthCap.getLimit():"no cap") + "]";
    }

    public Certificate getPeerCertificate() throws SSLPeerUnverifiedException {
        return null;
    }

    public int getReadLimit() {
        return readLimit;
    }

    public void setReadLimit(int readLimit) {
        this.readLimit = readLimit;
    }

    public int getWriteLimit() {
        return writeLimit;
    }

    public void setWriteLimit(int writeLimit) {
        this.writeLimit = writeLimit;
    }

    public int readLimitFor(int size) throws IOException {
        return readLimit;
    }

    public int identity(int fd) {
        return fd;
    }


    /*
     * The names the body handlers and the connection manager use: the handle is the socket
     * channel, the throttle is the bandwidth cap, and a plain channel has no handshake bytes
     * pending (the secure wrapper has).
     */
    public SocketChannel getHandle() {
        return getChannel();
    }

    public void setThrottle(BandwidthThrottle bandwidthCap) {
        setBandwidthCap(bandwidthCap);
    }

    public int pendingCount() {
        return 0;
    }

    public int getHandshakeStatus() {
        return pendingCount();
    }

    /**
     * The names the dedicated worker uses for setWriteLimit (the application's pending interest
     * while the channel has its own) and getChannel.
     */
    public void setPendingOps(int ops) {
        setWriteLimit(ops);
    }

    public SocketChannel getSocketChannel() {
        return getChannel();
    }

}
