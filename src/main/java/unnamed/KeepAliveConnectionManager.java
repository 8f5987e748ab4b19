/*
 * Pools idle upstream socket channels, one per client ProxyConnection, so a keep-alive client can
 * reuse its earlier server connection, and runs as a thread that closes pooled channels once the
 * server sends data or closes them. Callers hand back a connected channel with storeConnection,
 * which adds it to the map and to a pending set; the run loop registers pending channels with its
 * selector for reads and empties that set. getConnection takes the channel back out of the map and
 * cancels its selection key. It reuses the channel only if it is still connected to the same
 * endpoint, and otherwise opens a new non-blocking connection. The map and the pending set are
 * shared with the run thread and are touched only while the permit lock is held.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;

public class KeepAliveConnectionManager
extends Thread
{
    private static final String MANAGER_NAME = "proxyConnectionManager";
    
    /**
     * Idle pooled channels keyed by the client connection they last served; an entry leaves when
     * it is handed out again, removed explicitly, or found dead by cleanup.
     */
    private Map<ProxyConnection, ProxySocketChannel> connections;
    /**
     * Channels stored since the run loop's last pass that still need registering with the
     * selector; only run registers them, and it empties this set on each pass.
     */
    private Set<SocketChannel> registeredChannels;
    /**
     * Guards connections and registeredChannels across caller threads and the run thread.
     */
    private PermitLock lock = new PermitLock();
    /**
     * Opened by run, so it is null until the thread has started and reached Selector.open.
     */
    private Selector selector;
    /**
     * Scratch buffer for the run loop's read of selected channels; what it reads is discarded.
     */
    private ByteBuffer readBuffer;
    
    public KeepAliveConnectionManager() {
        connections = new HashMap<ProxyConnection, ProxySocketChannel>();
        registeredChannels = new HashSet<SocketChannel>();
        readBuffer = ByteBuffer.allocateDirect(1024);
    }
    
    
    /**
     * Returns a channel for the client, or null when a new one was needed and could not be opened.
     * Example: a pooled channel to host A port 80, requested again for A:80 with
     * forceNewConnection false and still connected, is reused with the new throttle; the same
     * request for A:443 closes it and opens a new one.
     */
    public ProxySocketChannel getConnection(ProxyConnection clientConnection, String address, int port,
                                                boolean forceNewConnection, 
                                                BandwidthThrottle bt) {
        ProxySocketChannel sc;
        
        if(logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", MANAGER_NAME, "getConnection","Requesting connection to (" + address + ") on port (" + port +")");
        
        lock.acquireUninterruptibly();
        sc = connections.remove(clientConnection);  // Taken out of the pool while in use
        if(sc != null) {
           try {
                // Dropping it from the pending set stops the run loop from registering it later if
                // it was stored but not yet registered.
                registeredChannels.remove(sc.getChannelHandler().getChannel());
                
                SelectionKey key = sc.getChannelHandler().getChannel().keyFor(selector);
                if(key != null) {
                    // Without cancelling, the server's reply on the reused connection would make
                    // the run loop close it. A cancelled key stays registered until the selector's
                    // next selection operation, so wakeup forces that pass.
                    key.cancel();
                    selector.wakeup();
                }
           } catch(Throwable t) { logging.getInstance().caterror(MANAGER_NAME, "getConnection", "ERROR: Unable to release connection properly ("+t.toString()+")"); }
        }
        // The lock is released before any connect or close, so that network work happens outside
        // it.
        lock.release();
       
        if(sc == null) { // Create new connection - connection does not exist (yet)
            sc = openConnection(address, port, bt);
        } else if(forceNewConnection || 
                  sc.getChannelHandler().getChannel().isConnected() == false ||
                  sc.matchesEndpoint(address, port) == false){ // Old connection can't be used; close it and make a new one
            
            if(logging.getInstance().pproxyReady())
                logging.getInstance().pproxy("-", MANAGER_NAME, "getConnection","CANNOT RE-USE: Force New Connection/Is Connected/Connected to same location -> " + forceNewConnection + "/" + sc.getChannelHandler().getChannel().isConnected() + "/" + sc.matchesEndpoint(address, port));
            
            // The stale channel is already out of the map with its key cancelled, so closing it is
            // all that remains.
            closeConnection(sc.getChannelHandler().getChannel());
            sc = openConnection(address, port, bt);
        } else { // Keep connection
            if(logging.getInstance().pproxyReady())
                logging.getInstance().pproxy("-", MANAGER_NAME, "getConnection","RE-USE: Using keep alive connection to (" + sc.toString() + ")");
            
            sc.getChannelHandler().setThrottle(bt);
        }
        return sc;
    }
    
    /**
     * Starts a non-blocking connect and wraps the channel. Returns null for an unresolvable host,
     * or when opening fails, in which case any half-opened channel is closed.
     */
    private ProxySocketChannel openConnection(String address, int port, BandwidthThrottle bt) {
        ProxySocketChannel sc = null;
        SocketChannel newSocketChannel = null;
        try {
            InetSocketAddress remote = new InetSocketAddress(address, port);
            
            if(remote.isUnresolved() == false) {
                newSocketChannel = SocketChannel.open();
                newSocketChannel.configureBlocking(false);
                // A non-blocking connect may return false and complete later, so the returned
                // channel can still be connecting.
                if(newSocketChannel.connect(remote)) {
                    if(logging.getInstance().pproxyReady())
                        logging.getInstance().pproxy("-", MANAGER_NAME, "createConnection","NEW[CONNECTED]: (" + remote.toString() + ")");
                } else {
                    if(logging.getInstance().pproxyReady())
                        logging.getInstance().pproxy("-", MANAGER_NAME, "createConnection","NEW[CONNECT-PENDING]: (" + remote.toString() + ")");
                }
                sc = new ProxySocketChannel(newSocketChannel, address, port);
                sc.getChannelHandler().setThrottle(bt);
            }
        } catch(Throwable t) {
            if(logging.getInstance().pproxyReady())
                logging.getInstance().perr(MANAGER_NAME, "createConnection","ERROR: Establishing new connection to " + address + ":" + port + ". (" + t + ")");
            
            if(logging.getInstance().pproxyReady())
                logging.getInstance().perrStackTrace(MANAGER_NAME, "createConnection", t);
            
            // closeConnection ignores null, which covers a failure before the channel was opened.
            closeConnection(newSocketChannel);
            sc = null;
        }
        return sc;
    }
    
    /**
     * Logs the local and remote addresses, then closes the channel. Null is ignored, and close
     * failures are logged, not thrown. Closing a channel also cancels its selection keys.
     */
    public void closeConnection(SocketChannel sc) {
        try {
            if(sc != null) {
                if(logging.getInstance().pproxyReady())
                    logging.getInstance().pproxy("-", MANAGER_NAME, "closeConnection","CLOSING: Connection to (" + 
                                                    String.valueOf(sc.socket().getLocalSocketAddress()) + "/" + 
                                                    String.valueOf(sc.socket().getRemoteSocketAddress()) + ")"
                                                );
                
                sc.close();
            }
        } catch(Throwable t) {
            if(logging.getInstance().pproxyReady())
                logging.getInstance().perr(MANAGER_NAME, "closeConnection", "ERROR: While closing socket:" + sc.toString() + ".(" + t + ")");
        }
    }
    
    /**
     * Drops the client's pooled channel and closes it; does nothing when no channel is pooled for
     * that client.
     */
    public void removeConnection(ProxyConnection clientConnection) {
        lock.acquireUninterruptibly();
        ProxySocketChannel sc = connections.remove(clientConnection);
        try { 
            if(sc != null) {
                closeConnection(sc.getChannelHandler().getChannel());
                // Same deregistration as in getConnection, so the run loop neither registers nor
                // selects this channel afterwards.
                registeredChannels.remove(sc.getChannelHandler().getChannel());
                
                SelectionKey key = sc.getChannelHandler().getChannel().keyFor(selector);
                if(key != null) {
                    key.cancel();
                    selector.wakeup();
                }
            }
        } catch(Throwable t) {
            if(logging.getInstance().pproxyReady())
                logging.getInstance().perr(MANAGER_NAME, "closeConnection", "ERROR: While closing ID:" + clientConnection.getConnectionId() + ".(" + t + ")");
        }
        lock.release();
    }
    
    /**
     * Returns a channel to the pool for the given client. A null argument or a channel that is no
     * longer connected makes the call do nothing.
     */
    public void storeConnection(ProxyConnection clientConnection, ProxySocketChannel sc) {
        if(clientConnection != null && sc != null && 
            sc.getChannelHandler().getChannel().isConnected()){
            
            // If the run thread is not alive nothing would watch the pooled channel, so it is
            // closed instead of stored.
            if(isAlive()) {
                lock.acquireUninterruptibly();
                connections.put(clientConnection, sc);
                registeredChannels.add(sc.getChannelHandler().getChannel()); // Registered with the selector by run()
                lock.release();
                selector.wakeup(); // Wakeup thread so it can put registered socket into selector.
            } else {
                logging.getInstance().caterror(MANAGER_NAME, "storeConnection", "ERROR: Can't store connection. Thread is dead!");
                closeConnection(sc.getChannelHandler().getChannel());
            }
        }
    }
    
    /**
     * Removes map entries whose channel is disconnected or whose socket is closed, such as those
     * the run loop closed after selection. It closes nothing itself.
     */
    public void cleanup() {
        int numCleanedKeys = 0;
        lock.acquireUninterruptibly();
        try {
            
            Iterator itr = connections.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry<ProxyConnection,ProxySocketChannel> entry = (Map.Entry<ProxyConnection,ProxySocketChannel>) itr.next();
                if(entry.getValue().getChannelHandler().getChannel().isConnected() == false || 
                    entry.getValue().getChannelHandler().getSocket().isClosed()) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // scanning the map.
                    itr.remove();
                    numCleanedKeys++;
                }
            }
        } catch(Throwable t) { logging.getInstance().caterror(MANAGER_NAME, "cleanup", "ERROR: Unable to clean up properly ("+t.toString()+")"); }
        lock.release();
        
        if(logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", MANAGER_NAME, "cleanup","Removed (" + numCleanedKeys + ") deadbeat connections.");
    }
    
    /**
     * Builds a diagnostic dump under the lock: the counts, each pooled channel, each pending
     * registration, and each selector key with its validity. Each section catches its own failure
     * so later sections still print.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n-------------------------------------\n");
        lock.acquireUninterruptibly();
        sb.append("Number of Connections: " + connections.size() + "\n");
        sb.append("Number of Registers: " + registeredChannels.size() + "\n");
        // Reports zero keys if called before run() has opened the selector.
        sb.append("Number of Keys: " + (selector == null ? 0 : selector.keys().size()) + "\n");
        
        try {
            for(ProxySocketChannel sc : connections.values()) {
                sb.append(sc.toString());
            }
        } catch(Throwable t) { logging.getInstance().caterror(MANAGER_NAME, "toString", "ERROR: Unable to print properly ("+t.toString()+")"); sb.append("\n........ERROR1 (" + t.toString() + "............\n"); }
        
        try {
            for(SocketChannel sc : registeredChannels)
                sb.append(sc.toString()).append("\n");
        } catch(Throwable t) { logging.getInstance().caterror(MANAGER_NAME, "toString", "ERROR: Unable to print properly ("+t.toString()+")"); sb.append("\n........ERROR2 (" + t.toString() + "............\n"); }
            
        try {
            for(SelectionKey key : selector.keys()) {
                SocketChannel sc = (SocketChannel) key.channel();
                sb.append(key.isValid()).append("->").append(sc.toString()).append("\n");
            }
        } catch(Throwable t) { logging.getInstance().caterror(MANAGER_NAME, "toString", "ERROR: Unable to print properly ("+t.toString()+")"); sb.append("\n........ERROR3 (" + t.toString() + "............\n"); }
        
        lock.release();
        sb.append("-------------------------------------\n");
        return sb.toString();
    }
    
    /**
     * Each pass registers pending channels for reads, blocks in select, and closes every selected
     * channel whose key is still valid. On an idle pooled connection, readiness means the server
     * sent data or closed its end. Any exception ends the loop and the thread; storeConnection
     * then closes channels instead of pooling them.
     */
    public void run() {
        // Renames the thread after the manager, using a token taken from its current name.
        String connectionName = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        
        Thread.currentThread().setName(MANAGER_NAME + "-"+connectionName);
        
        try {
            int numSelectorKeys;
            
            selector = Selector.open();
            
            if(logging.getInstance().pproxyReady())
                logging.getInstance().pproxy("-", MANAGER_NAME, "run", "Started Keep-Alive Connection Manager Thread...");
            
            while(true) {
                lock.acquireUninterruptibly();
                for(SocketChannel sc : registeredChannels) {
                    try {
                        // Registration is done on the selecting thread because register can block
                        // while another thread is inside select on the same selector.
                        sc.register(selector, SelectionKey.OP_READ);
                    } catch(Throwable t) {
                        if(logging.getInstance().pproxyReady())
                            logging.getInstance().perr(MANAGER_NAME, "run", "ERROR: Unable to Register " + sc.toString() + ". ("+t+")");
                        
                        // A channel that cannot be registered, for example one already closed, is
                        // closed here and left for cleanup to drop from the map.
                        closeConnection(sc);
                    }
                }
                // Clearing under the same lock means a channel stored after this point waits for
                // the next pass; storeConnection's wakeup makes that pass come promptly.
                registeredChannels.clear();
                lock.release();
                
                selector.select(); // Blocks until a registered channel is selected

                numSelectorKeys = 0;
                Set selectedKeys = selector.selectedKeys();                
                for(Iterator i = selectedKeys.iterator(); i.hasNext();){ // Iterate selected keys
                    SelectionKey key = (SelectionKey) i.next();

                    if(key.isValid() == false) {
                        if(logging.getInstance().pproxyReady())
                            logging.getInstance().pproxy("-", MANAGER_NAME, "run", "WARNING: Invalid key to (" + ((SocketChannel) key.channel()).socket().getRemoteSocketAddress().toString() + ")");
                        // An invalid key means the channel was already cancelled or closed, so it
                        // is skipped and not counted.
                        continue;
                    } else if(key.channel().isOpen()) {
                        // A read of -1 means the server closed its end, and a positive count is
                        // unsolicited data. Either way the connection cannot be reused, so it is
                        // closed below.
                        int bytesRead = ((SocketChannel) key.channel()).read(readBuffer);

                        if(logging.getInstance().pproxyReady())
                            logging.getInstance().pproxy("-", MANAGER_NAME, "run", "TIMED-OUT:" + bytesRead + ": " + ((SocketChannel) key.channel()).socket().getRemoteSocketAddress().toString() + ". (" + key.toString() + ")");

                        // The bytes are discarded; clearing readies the buffer for the next key.
                        readBuffer.clear();
                    } else {
                        if(logging.getInstance().pproxyReady())
                            logging.getInstance().pproxy("-", MANAGER_NAME, "run", "TIMED-OUT[CLOSED]:" + key.channel().toString() + ". (" + key.toString() + ")");
                        
                    }
                    closeConnection(((SocketChannel) key.channel()));
                    
                    numSelectorKeys++;
                }
                // Selected keys stay in this set until removed, so without clearing they would be
                // handled again after the next select.
                selectedKeys.clear();

                if(logging.getInstance().pproxyReady())
                    logging.getInstance().pproxy("-", MANAGER_NAME, "run", "Number of timed out connections (" + numSelectorKeys + ")");
                
                // Runs on every pass so that entries for channels closed above leave the map.
                cleanup();
            }
        } catch(Throwable t) {
            if(logging.getInstance().pproxyReady())
                logging.getInstance().perr(MANAGER_NAME, "run", "ERROR: Throwable -> " + t);

            if(logging.getInstance().pproxyReady())
                logging.getInstance().perrStackTrace(MANAGER_NAME, "run", t);
            
            logging.getInstance().caterror(MANAGER_NAME, "run", "ERROR: Throwable -> " + t);
            logging.getInstance().catStackTrace(MANAGER_NAME, "run", t);
            logging.getInstance().caterror(MANAGER_NAME, "run", "ERROR: Major error occured causing Keep-Alive Connection Manager thread to die.");
        }
    }

    /**
     * The names the client connection uses for getConnection and closeConnection.
     */
    public ProxySocketChannel acquire(ProxyConnection clientConnection, String address, int port,
                                      boolean forceNewConnection, BandwidthThrottle bt) {
        return getConnection(clientConnection, address, port, forceNewConnection, bt);
    }

    /**
     * Closes the given channel only; the pool and the pending set are left unchanged.
     */
    public void release(SocketChannel sc) {
        closeConnection(sc);
    }
}
