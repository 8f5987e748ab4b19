package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

/**
 * NIO proxy server that listens on a port, registers the client channels
 * with a selector and hands every channel that is ready over to the shared
 * thread pool.
 * <p>When multiple selectors are enabled and the selector of this object
 * already holds the selector limit of keys, new connections are given to
 * child workers, each of which runs its own selector.</p>
 * <p>
 * <br/>The configuration options read by this class are:
 * <TABLE BORDER="1">
 * <TR><TD><B>Configuration Parameter</B></TD><TD><B>Description</B></TD>
 * <TD><B>Default Values</B></TD></TR>
 * <TR><TD>max_simultaneous_registers</TD><TD>This is the maximum number of
 *         simultaneous registers.</TD>
 *         <TD>10</TD></TR>
 * <TR><TD>logging_enabled</TD><TD>Disabled only when set to "false".</TD>
 *         <TD>true</TD></TR>
 * <TR><TD>blocking_enabled</TD><TD>Disabled only when set to "false".</TD>
 *         <TD>true</TD></TR>
 * <TR><TD>keepalive_timeout</TD><TD>This is the timeout handed to the
 *         timeout monitor.</TD>
 *         <TD>2000</TD></TR>
 * </TABLE>
 * </p>
 */
public class NioProxyServer implements Runnable,ProxyWorker,Observer
{
    private static final String SOURCE_NAME = "proxyServerThread";

    /**
     * This is the monitor thread that periodically triggers the cleanup
     * of idle connections.
     */
    public static ProxyKeepAliveThread timeoutMonitor;

    private Selector selector;
    private int port;
    private ThreadPoolExecutor workerPool;
    private PermitSemaphore lock;
    private PermitSemaphore workerLock;
    private Set<SocketChannel> pendingChannels;
    private Map<SocketChannel,ConnectionHandler> channelHandlers;
    private SelectionKey serverKey;

    //Idle time after which a handler is considered expired.
    private long idleTimeout = DateUtil.millisPerHour;

    
    /**
     * This variable indicates the maximum number of channels that have been
     * pending for registration at once.
     */
    private int maxRegisterCount;

    /**
     * This variable indicates the number of channels that were pending for
     * registration in the last register period.
     */
    private int registerCount;

    /**
     * This variable indicates the last time (System.nanoTime) that something
     * was added to the register list.
     */
    private long lastRegisterTime;
    private long lastRegisterTimeStart;
    private long lastRegisterTimeLockStart;
    private long lastRegisterTimeLockStop;
    private long lastRegisterTimeStop;

    //Lists the time taken in each section of the run loop for selecting and processing
    //the keys. 
    private long lastSelectTimeStart;
    private long lastSelectTimeStop;
    private long lastProcessTimeStart;
    private long lastProcessTimeValidStart;
    private long lastProcessTimeValidStop;
    private long lastProcessTimeAcceptableStart;
    private long lastProcessTimeAcceptableStop;
    private long lastProcessTimeReadyStart;
    private long lastProcessTimeReadyHandle;
    private long lastProcessTimeReadyOps;
    private long lastProcessTimeReadyExecute;
    private long lastProcessTimeReadyStop;
    private long lastProcessTimeStop;

    //Time for doing a SelectNow.
    private long lastSelectNowTimeStart;
    private long lastSelectNowTimeStop;

    /**
     * This variable holds the configured maximum number of simultaneous
     * registers (max_simultaneous_registers).
     */
    private int maxSimultaneousRegisters;

    /**
     * This denotes whether logging is enabled or not.
     */
    private boolean loggingEnabled;

    /**
     * This denotes whether blocking is enabled or not.
     */
    private boolean blockingEnabled;

    /**
     * This indicates whether separate Selector objects should be used for
     * a targeted set of connections. This helps keep from having the Selector
     * processor have to sift through many keys.
     */
    private boolean useMultipleSelectors;

    /**
     * This is the maximum number of keys to be sent to a single selector
     */
    private int selectorLimit;

    /**
     * This is the list of child worker to this worker.
     */
    private List<ProxyWorker> childWorkers;


    /**
     * This is the Server socket listening for connections.
     */
    private ServerSocketChannel serverChannel;

    /**
     * This guards serverKey and serverChannel between the selector loop and setBufferSize().
     */
    private final Object serverSocketLock = new Object();
    


    /**
     * This is the throttle that gets told about accepted requests
     * while it is enabled.
     */
    private ThrottleController throttle;
    
    /**
     * Constructor to create a Proxy Server object with the specified port
     * number.
     * @param port the port number on which to open the server socket
     * @param poolSize the size of the thread pool that executes the handlers
     * @param useMultipleSelectors whether child workers with their own selectors may be used
     * @param selectorLimit the maximum number of keys for a single selector
     */
    public NioProxyServer(int port, int poolSize,boolean useMultipleSelectors,int selectorLimit)
    {

        this.maxRegisterCount = 0;
        this.registerCount = 0;
        this.lastRegisterTime = 0;
        this.lastRegisterTimeStart = 0;
        this.lastRegisterTimeLockStart = 0;
        this.lastRegisterTimeLockStop = 0;
        this.lastRegisterTimeStop = 0;

        this.lastSelectTimeStart = 0;
        this.lastSelectTimeStop = 0;
        this.lastProcessTimeStart = 0;
        this.lastProcessTimeValidStart = 0;
        this.lastProcessTimeValidStop = 0;
        this.lastProcessTimeAcceptableStart = 0;
        this.lastProcessTimeAcceptableStop = 0;
        this.lastProcessTimeReadyStart = 0;
        this.lastProcessTimeReadyHandle = 0;
        this.lastProcessTimeReadyOps = 0;
        this.lastProcessTimeReadyExecute = 0;
        this.lastProcessTimeReadyStop = 0;
        this.lastProcessTimeStop = 0;

        this.lastSelectNowTimeStart = 0;
        this.lastSelectNowTimeStop = 0;

        //Default values for configuration parameters.
        this.maxSimultaneousRegisters = 10;

        this.loggingEnabled = true;
        this.blockingEnabled = true;


        this.childWorkers = new ArrayList<ProxyWorker>();
        this.serverChannel = null;

        this.lock = new PermitSemaphore();

        this.workerLock = new PermitSemaphore(); 

        this.port = port;
        this.useMultipleSelectors = useMultipleSelectors;
        this.selectorLimit = selectorLimit;

        this.pendingChannels = new HashSet<SocketChannel>();
        this.channelHandlers = new HashMap<SocketChannel,ConnectionHandler>();

        timeoutMonitor = new ProxyKeepAliveThread();
        new Thread(timeoutMonitor).start();


        this.throttle = null;

        update(null,null); //Null parameters make the update parse every parameter.

        proxyConfiguration.getInstance().addObserver(this); 

        this.workerPool = proxyThreads.getInstance().threadPoolGet().setPoolSize(poolSize);
        proxyThreads.getInstance().proxyThreadSet(this);

        if(logging.getInstance().pproxyReady())
        {
            logging.getInstance().pproxy("-",SOURCE_NAME,"constructor","NIO Proxy Server created for port (" + this.port + ") with a pool of (" + workerPool.getMaximumPoolSize() + ")");
        }

        this.throttle = ThrottleController.getInstance();
    }

    
    /**
     * This is the selector loop that accepts new connections, registers
     * pending channels and dispatches ready channels to the thread pool.
     */
    @Override
    public void run()
    {
        try
        {
            int selected = 0;
            Set          threadKeys;
            this.selector = Selector.open();
            ConnectionHandler handler;
            openServerSocket();

            serverKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            while(true)
            {
                if(selected == 0)
                {
                    lastSelectTimeStart = System.nanoTime();
                    // Blocks until at least one key is ready or wakeup() is called; register(),
                    // startSelectors() and openServerSocket() all call wakeup() so that pending
                    // work is seen without waiting for network traffic.
                    selected = selector.select();
                    lastSelectTimeStop = System.nanoTime();
                }
                else
                {
                    lastSelectNowTimeStart = System.nanoTime();
                    // A non-zero count from the previous pass (or the forced value 1 set below)
                    // switches to a non-blocking poll, so the loop keeps spinning without sleeping
                    // until a pass selects nothing.
                    selected = selector.selectNow(); 
                    lastSelectNowTimeStop = System.nanoTime();
                }

                //Register the pending channels with the selector.
                lastRegisterTimeStart = System.nanoTime();

                lastRegisterTimeLockStart = System.nanoTime();
                // The same lock guards pendingChannels and channelHandlers in register(),
                // bindSession(), lookupSession(), setSessionFlag(), toString() and
                // startSelectors(); registering here under it keeps a channel from being added
                // while this loop is clearing the set.
                this.lock.acquireUninterruptibly();
                lastRegisterTimeLockStop = System.nanoTime();
                this.registerCount = pendingChannels.size();

                if(maxRegisterCount < registerCount)
                {
                    maxRegisterCount = registerCount;
                }

                Iterator<SocketChannel> pendingIt = pendingChannels.iterator();
                SocketChannel channel;

                while(pendingIt.hasNext())
                {
                    channel = pendingIt.next();
                    // A channel whose handler is missing from the map is skipped here, and
                    // pendingChannels.clear() below drops it, so it is never registered.
                    handler = channelHandlers.get(channel);
                    if(handler != null)
                    {
                        try
                        {
                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"run","Registering id(" + handler.getConnectionId() + ") with interest (" + handler.getInterestOps() + ")");
                            }

                            // Registration happens on the selector thread; the selector is not
                            // blocked in select() at this point, so register() cannot stall here.
                            channel.register(selector, handler.getInterestOps());
                        } 
                        catch(Throwable e)
                        {
                            //Cleanup so this channel gets removed.
                            if(logging.getInstance().perrReady())
                            {
                                logging.getInstance().perr(SOURCE_NAME, "run","ERROR: Unable to Register (" + handler.getInterestOps() + ")" + channel + ". (" + e + ")");
                            }

                            // The handler is taken out of the map so it no longer counts as live;
                            // if it was still present, it closes the connection itself, otherwise
                            // the raw channel is closed directly.
                            handler = channelHandlers.remove(channel);

                            if(handler != null)
                            {
                                //This was removed, so let ConnectionHandler clean it up.
                                handler.setBrowserSide(false); 
                            }
                            else
                            {
                                unregister(channel);
                            }
                        }
                    }
                }

                // Every pending channel is cleared after the pass, including the ones that failed
                // or had no handler; none of them are retried.
                pendingChannels.clear();

                this.lock.release();

                // serverKey is null after closeServerSocket(); when setBufferSize() has already
                // opened the new channel, it is registered here on the selector thread.
                synchronized(serverSocketLock)
                {
                if(serverKey == null)
                {
                    if(serverChannel != null)
                    {
                        if(logging.getInstance().pproxyReady())
                        {
                            logging.getInstance().pproxy("-",SOURCE_NAME,"run","Server Socket Key nulled. Re-register!");
                        }

                        serverKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT);
                    }
                    else
                    {
                        if(logging.getInstance().pproxyReady())
                        {
                            logging.getInstance().pproxy("-",SOURCE_NAME,"run","Server Socket Key nulled. Waiting for new socket channel for registering!");
                        }
                    }


                }
                else if(!serverKey.isValid())
                {
                    // A cancelled key stays in the key set until the next select, and registering
                    // the same channel again before then throws; forcing selected to 1 makes the
                    // next pass a selectNow(), which flushes the cancelled key so the else branch
                    // can re-register.
                    if(selector.keys().contains(serverKey))
                    {
                        logging.getInstance().caterror(SOURCE_NAME,"run","MAJOR_ERROR: ServerSocketKey has become invalid. Need to re-register ASAP!");
                        selected = 1; //Use selectNow on the next pass.
                    }
                    else
                    {
                        logging.getInstance().caterror(SOURCE_NAME,"run","MAJOR_ERROR: ServerSocketKey has become invalid. Re-register NOW!");
                        serverKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT);
                    }


                }
                }

                lastRegisterTimeStop = System.nanoTime();

                //Validate all of the keys in the selector and process the operation
                lastProcessTimeStart = System.nanoTime();
                // The selected-key set is cleared wholesale after the loop, so keys are not
                // removed one by one through the iterator.
                threadKeys = selector.selectedKeys();
                Iterator it = threadKeys.iterator();
                SelectionKey  key;


                while (it.hasNext()) 
                {
                    key = (SelectionKey) it.next();
                    try {
                        lastProcessTimeValidStart = System.nanoTime();
                        if (!key.isValid()) 
                        {
                            if(logging.getInstance().pproxyReady())
                            {
                                // This cast assumes the invalid key belongs to a client channel;
                                // if the server key is invalid, the cast throws and is handled by
                                // the catch below.
                                logging.getInstance().pproxy("-",SOURCE_NAME,"run","WARNING: Invalid key to (" + ((SocketChannel)key.channel()).socket().getRemoteSocketAddress().toString() + ")");
                            }

                            // lookupSession() removes the handler from the map as it returns it,
                            // so this lookup also detaches the handler before it closes its
                            // channel.
                            handler = lookupSession((SocketChannel)key.channel());


                            if(handler != null)
                            {
                                handler.closeChannel();
                            }

                            // The continue skips the lastProcessTimeValidStop stamp, so after an
                            // invalid key that timing value is left from an earlier key.
                            continue;
                        }

                        lastProcessTimeValidStop = System.nanoTime();
                        if (key.isAcceptable())
                        {
                            lastProcessTimeAcceptableStart = System.nanoTime();
                            ConnectionCounter.getInstance().incrementRequestCount(); 

                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"run","New connection to server. Handled (" + ConnectionCounter.getInstance().getRequestCount() + ")");
                            }

                            // Accept the connection and make it non-blocking
                            SocketChannel     socketChannel = ((ServerSocketChannel) key.channel()).accept();
                            // Must be non-blocking before any selector registration, which rejects
                            // blocking channels.
                            socketChannel.configureBlocking(false);

                            if(this.throttle.isEnabled())
                            {
                                ThrottleController.getInstance().incrementRequests();
                            }

                            //The handler gets bound to a worker that still has room
                            //for more keys.
                            handler = ConnectionHandlerFactory.create(getAvailableWorker());
                            handler.setChannel(new ProxyChannelWrapper(socketChannel, 0, null));
                            handler.setReadyOps(SelectionKey.OP_READ);


                            this.workerPool.execute(handler);
                            lastProcessTimeAcceptableStop = System.nanoTime();
                        }
                        else
                        {
                            lastProcessTimeReadyStart = System.nanoTime();

                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"run","Ready to handle connection!");
                            }

                            // lookupSession() removes the mapping, so between here and the next
                            // register() the handler is reachable only through the pool task; a
                            // null handler here throws and is handled by the catch.
                            handler = lookupSession((SocketChannel)key.channel());

                            lastProcessTimeReadyHandle = System.nanoTime();
                            handler.setReadyOps(key.readyOps());
                            lastProcessTimeReadyOps = System.nanoTime();

                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"run","Ready to handle (" + handler.getConnectionId() + ") with interest (" + handler.getInterestOps() + ") and readyOps(" + key.readyOps() + ")");
                            }
                            //The key is dropped here; the channel gets registered
                            //again through register() when the handler needs it.
                            key.interestOps(0);
                            key.cancel();
                            lastProcessTimeReadyExecute = System.nanoTime();
                            this.workerPool.execute(handler);
                            lastProcessTimeReadyStop = System.nanoTime();

                        }                 
                    } 
                    catch(Throwable e)
                    {
                        logging.getInstance().catStackTrace(SOURCE_NAME,"run:Handeling Op:",e);

                        if(logging.getInstance().pproxyReady())
                        {
                            logging.getInstance().pproxy("-",SOURCE_NAME,"run","ERROR: While processing key to (" + key.channel().toString() + ")");
                        }

                        // Only client channels have a handler to close; for the server channel
                        // only its key is cancelled, and the loop re-registers it on a later pass.
                        if(key.channel() instanceof SocketChannel)
                        {
                            handler = lookupSession((SocketChannel)key.channel());

                            if(handler != null)
                            {
                                handler.closeChannel();
                            }
                        }
                        
                        key.cancel();
                    } 
                }

                // Without clearing, the selector would keep every handled key in the selected set
                // and report it again on the next pass.
                threadKeys.clear();

                lastProcessTimeStop = System.nanoTime();

            }

        } 
        catch(Throwable e)
        {
            // Any Throwable that escapes the per-key handling ends the loop; the finally block
            // closes the selector and server socket, so this port stops accepting connections.
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr("proxyServerThread","run","ERROR: Throwable -> " + e);
            }

            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace("proxyServerThread","run",e);
            }

            logging.getInstance().catStackTrace(SOURCE_NAME,"run:1:",e);
            logging.getInstance().catStackTrace(SOURCE_NAME,"run:2:",e);
            logging.getInstance().catStackTrace(SOURCE_NAME,"run:3:",e);
        }
        finally
        {
            try
            {
                if(this.selector != null)
                {
                    this.selector.close();
                }

                closeServerSocket();
            } 
            catch (IOException e) 
            { 
                logging.getInstance().catStackTrace(SOURCE_NAME,"run:CLOSING_SERVER_SOCKET:",e); 
            }
        }


        logging.getInstance().caterror(SOURCE_NAME,"run",
                "ERROR:1: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + this.port + ")");

        logging.getInstance().caterror(SOURCE_NAME,"run",
                "ERROR:2: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + this.port + ")");

        logging.getInstance().caterror(SOURCE_NAME,"run",
                "ERROR:3: Major error occured causing Scalable Proxy Server to stop listening and responding on port (" + this.port + ")");

        // The observer is removed only after the loop has ended, so configuration changes stop
        // reaching this object once it no longer serves the port.
        proxyConfiguration.getInstance().deleteObserver(this); 
    }

    /**
     * This is the common method for registering. The channel is put into the
     * pending list and registered by the selector loop, which gets woken up.
     */
    @Override
    public void register(ConnectionHandler handler,SocketChannel channel,int ops)
    {
        // Stamped before the lock is taken, so the value records the attempt even while another
        // thread holds the lock.
        lastRegisterTime = System.nanoTime();

        this.lock.acquireUninterruptibly();

        //Pending channel level interest takes precedence over the ops of
        //the application.
        int channelInterest = handler.getChannelInterestOps();

        if(channelInterest != 0)
        {
            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,"safeRegister",
                handler.getConnectionId() + ":Registering channel op (" + channelInterest + ") with app interest of (" + (handler.getInterestOps()|ops) + "). interest(" + handler.getInterestOps() + "), ops (" + ops + "), app (" + handler.getChannel().getWriteLimit() + ")");
            }
            handler.getChannel().setWriteLimit(ops);
            handler.setInterestOps(channelInterest);
        }
        else
        {
            handler.setInterestOps(handler.getInterestOps()|ops);
        }

        // pendingChannels is a set, so registering the same channel twice before the loop runs
        // leaves one entry, and the map keeps only the latest handler for it.
        pendingChannels.add(channel);
        this.channelHandlers.put(channel,handler);

        this.lock.release();

        if(logging.getInstance().pproxyReady())
        {
            logging.getInstance().pproxy("-",SOURCE_NAME,"safeRegister",
                handler.getConnectionId() + ":Wake up Selector!!!!");
        }


        //Wake up the selector after registering.
        this.selector.wakeup();
    }


    /**
     * This is the method called for the binding a session to the
     * internally managed session pool used by the NioProxyServer object.
     * @param socketChannel the connection for this handler to bind to
     * @param handler the handler to the connection to bind
     */
    @Override
    public void bindSession(SocketChannel socketChannel,ConnectionHandler handler)
    {
        this.lock.acquireUninterruptibly();
        this.channelHandlers.put(socketChannel,handler);
        this.lock.release();
    }

    /**
     * This is the method called for the unbinding a session from the
     * internally managed session pool used by the NioProxyServer object.
     * @param  socketChannel the channel whose associated handler needs to be retrieved
     * @return the handler used with the specified socket connection if
     *         found or null otherwise.
     */
    @Override
    public ConnectionHandler lookupSession(SocketChannel socketChannel)
    {
        // Lookup is destructive: the handler is removed from the map, so a second call for the
        // same channel returns null until the channel is bound or registered again.
        ConnectionHandler handler;
        this.lock.acquireUninterruptibly();
        handler = this.channelHandlers.remove(socketChannel);
        this.lock.release();

        return handler;
    }
    
        /**
         * This is the method called for the removing a handler from the
         * the NioProxyServer object and cancelling the key of its channel.
         * @param handler the handler to be removed and where the key/socket
         *        can be retrieved
         * @param withLock this indicates whether the lock should be acquired
         *        for removing from the cache.
         */
    @Override
    public void setSessionFlag(ConnectionHandler handler,boolean withLock)
    {
        SocketChannel channel = handler.getChannel().getChannel();

        if(channel != null)
        {
            // withLock is false when the caller already holds the lock; the PermitSemaphore is not
            // shown to be reentrant, so acquiring it again here could block.
            if(withLock)
            {
                this.lock.acquireUninterruptibly();
            }

            this.channelHandlers.remove(channel);

            if(withLock)
            {
                this.lock.release();
            }
            
            try
            {
                // Cancelling only marks the key; it is dropped from the selector on its next
                // select, which is why a channel cannot be registered again straight away.
                SelectionKey     key = channel.keyFor(selector);

                if(key != null)
                {
                    key.cancel();
                }
            }
            catch(Throwable e)
            {
                logging.getInstance().caterror(SOURCE_NAME,"removeHandler","ERROR: Could not cancel key for Runnable(" + handler.getConnectionId() + ")");
                logging.getInstance().catStackTrace(SOURCE_NAME,"removeHandler:1:",e);
            }
        }
    }

    /**
     * This is the method for closing a connected channel.
     * 
     * @param socket the channel to close.
     */
    @Override
    public void unregister(SocketChannel socket)
    {
        try
        {
            if(socket != null)
            {
                // A channel that is open but never connected is not closed here.
                if(socket.isConnected())
                {
                    if(logging.getInstance().pproxyReady())
                    {
                        logging.getInstance().pproxy("-",SOURCE_NAME,"closeConnection","CLOSING: Client Connection to (" + socket.socket().getRemoteSocketAddress().toString() + ")");  
                    }

                    socket.close();
                }
            }
        }
        catch (IOException e) 
        { 
            if(logging.getInstance().perrReady())
            {
                // The remote address is read again in the catch; on a socket without a remote
                // address this call throws a NullPointerException that is not caught here.
                logging.getInstance().perr(SOURCE_NAME, "closeConnection","ERROR: While closing " + socket.socket().getRemoteSocketAddress().toString() + ".(" + e + ")"); 
            }
        }
    }

    /**
     * This is the method for getting the information representing the workings
     * of this object, including the information of the child workers.
     * <p><b>Responsible for locking everything called from here.</b></p>
     * @return The information as a String for the workings of this object.
     */
    @Override
    public String toString()
    {
        StringBuffer  buffer;
        buffer = new StringBuffer();

        SocketChannel    temp;
        ConnectionHandler   handler;
        SelectionKey key;
        Socket           socket;

        Map.Entry      entry;

        // The main lock is held while both tables are built, so the handler and key listings match
        // each other; the child workers are read afterwards under the separate worker lock.
        this.lock.acquireUninterruptibly();
        try
        {
            buffer.append("<TABLE>");
            
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Maximum number of Threads:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.workerPool.getMaximumPoolSize()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Number of Active Threads:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.workerPool.getActiveCount()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Highest number of Threads:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.workerPool.getLargestPoolSize()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Number of Tasks (scheduled/completed):").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.workerPool.getTaskCount()).append("/").append(this.workerPool.getCompletedTaskCount()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Last Number/Max Number of Registers:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.registerCount).append("/").append(this.maxRegisterCount).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Last Added To Register Time:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastRegisterTime).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Selector Number of Keys/ Selector Open").append(this.useMultipleSelectors?"[MAX:" + this.selectorLimit + "]:":":").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.selector.keys().size()).append("/").append(this.selector.isOpen()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("Number of Handlers :").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.channelHandlers.size()).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastRegisterTimeStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastRegisterTimeStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastRegisterTimeLockStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastRegisterTimeLockStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastRegisterTimeLockStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastRegisterTimeLockStop).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastRegisterTimeStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastRegisterTimeStop).append("</TD></TR>");

            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastSelectTimeStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastSelectTimeStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastSelectTimeStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastSelectTimeStop).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeValidStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeValidStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeValidStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeValidStop).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeAcceptableStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeAcceptableStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeAcceptableStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeAcceptableStop).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeReadyStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyHandle:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeReadyHandle).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyOps:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeReadyOps).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyExecute:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeReadyExecute).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeReadyStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeReadyStop).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastProcessTimeStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastProcessTimeStop).append("</TD></TR>");

            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastSelectNowTimeStart:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastSelectNowTimeStart).append("</TD></TR>");
            buffer.append("<TR><TD CLASS=\"body1\"><B>").append("lastSelectNowTimeStop:").append("</B></TD><TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD><TD CLASS=\"body1\">").append(this.lastSelectNowTimeStop).append("</TD></TR>");

            buffer.append("</TABLE><BR>");

            buffer.append("\n-------------------------------------\n");
            buffer.append("Handler -> (Registered/Valid/Open/Bound/Closed/Connected/isExpired)\n");
            Iterator it = channelHandlers.entrySet().iterator();
            while(it.hasNext())
            {
                entry = (Map.Entry) it.next();
                temp = (SocketChannel)entry.getKey();
                handler = (ConnectionHandler)entry.getValue();

                socket = temp.socket();
                key = temp.keyFor(selector);

                buffer.append("(");
                buffer.append(socket!=null && socket.getLocalSocketAddress()!=null?socket.getLocalSocketAddress().toString():"NOT_CONNECTED");
                buffer.append(" - ");
                buffer.append(socket!=null && socket.getRemoteSocketAddress()!=null?socket.getRemoteSocketAddress().toString():"NOT_CONNECTED");
                buffer.append("):(");
                buffer.append(temp.isRegistered());
                buffer.append("/");
                buffer.append((key!=null)?key.isValid():"NA");
                buffer.append("/");
                buffer.append(temp.isOpen());
                buffer.append("/");                
                buffer.append((socket!=null)?socket.isBound():false);
                buffer.append("/");
                buffer.append((socket!=null)?socket.isClosed():false);
                buffer.append("/");                
                buffer.append((socket!=null)?socket.isConnected():false);
                buffer.append("/");
                buffer.append((handler!=null)?handler.isExpired(this.idleTimeout):"NOT_EXPIRED");
                buffer.append(")");                
                buffer.append(":");                
                buffer.append((handler!=null && handler.isExpired(this.idleTimeout))?handler.getExtra().statusText:"-");
                buffer.append("\n");
            }
            buffer.append("-------------------------------------\n");
            buffer.append("Key -> (Valid/Open/Bound/Closed/Connected/interestOps/isExpired)\n");

            Set keys = new HashSet();
            // The key set is copied first, so the selector thread can change its own key set while
            // this listing is built.
            keys.addAll(this.selector.keys());

            it = keys.iterator();
            
            while(it.hasNext())
            {
                key = (SelectionKey) it.next();
                handler = channelHandlers.get(key.channel());
                if(key.channel() instanceof SocketChannel)
                {
                    socket = ((SocketChannel)key.channel()).socket();
                    buffer.append("(");
                    buffer.append(socket!=null && socket.getLocalSocketAddress()!=null?socket.getLocalSocketAddress().toString():"NOT_CONNECTED");
                    buffer.append(" - ");
                    buffer.append(socket!=null && socket.getRemoteSocketAddress()!=null?socket.getRemoteSocketAddress().toString():"NOT_CONNECTED");
                    buffer.append("):(");
                    buffer.append(key.isValid());
                    buffer.append("/");
                    buffer.append(key.channel().isOpen());
                    buffer.append("/");                
                    buffer.append((socket!=null)?socket.isBound():false);
                    buffer.append("/");
                    buffer.append((socket!=null)?socket.isClosed():false);
                    buffer.append("/");                
                    buffer.append((socket!=null)?socket.isConnected():false);
                    buffer.append("/"); 
                    buffer.append(key.interestOps());
                    buffer.append("/");
                    buffer.append((handler!=null)?handler.isExpired(this.idleTimeout):"NOT_EXPIRED");
                    buffer.append(")\n");                
                }
                else
                {
                    ServerSocket ssocket = ((ServerSocketChannel)key.channel()).socket();
                    buffer.append("(");
                    buffer.append((ssocket.getLocalSocketAddress()!=null)?ssocket.getLocalSocketAddress().toString():"NOT_CONNECTED");
                    buffer.append(" - ");
                    buffer.append("server socket");
                    buffer.append("):(");
                    buffer.append(key.isValid());
                    buffer.append("/");
                    buffer.append(key.channel().isOpen());                    
                    buffer.append("/");
                    buffer.append(ssocket.isBound());
                    buffer.append("/");
                    buffer.append(ssocket.isClosed());
                    buffer.append("/");
                    buffer.append("-");
                    buffer.append("/"); 
                    buffer.append(key.interestOps());
                    buffer.append("/");
                    buffer.append((handler!=null)?handler.isExpired(this.idleTimeout):"NOT_EXPIRED");
                    buffer.append(")\n");                
                }

            }

            buffer.append("-------------------------------------\n");
        }
        catch(Throwable e2)
        {
            logging.getInstance().caterror(SOURCE_NAME,"toString","ERROR: Unable to print properly (" + e2.toString() + ")");
            logging.getInstance().catStackTrace(SOURCE_NAME,"toString",e2);
            buffer.append("\n........ERROR (").append(e2.toString()).append("............\n");
        }

        // Released outside the try, so the lock is freed even after a Throwable while printing.
        this.lock.release();

        boolean locked = false;

        try
        {
            // A bounded wait keeps a status request from hanging behind a worker-list change; on
            // timeout only an error line is added.
            locked = this.workerLock.tryAcquire(10, TimeUnit.MILLISECONDS);

            if(locked)
            {
                for(ProxyWorker worker : this.childWorkers)
                {
                    buffer.append("\n<hr color=\"red\" width=\"100%\" />\n");
                    buffer.append(worker.toString());                    
                }
                this.workerLock.release();
            }
            else
            {
                buffer.append("ERROR: Unable to acquire lock in time.");
            }
        }
        catch(Throwable e2)
        {
            if(locked) this.workerLock.release();
            buffer.append("ERROR: Exception (" + e2 + ")");
        }

        return buffer.toString();
    }

    /**
     * This is the cleanup method. It removes the handlers whose channels are
     * closed or that are idle longer than the idle timeout, cancels their
     * keys and then lets every child worker do the same.
     */
    @Override
    public void startSelectors()
    {
        //Cleanup here
        int removedKeys = 0;
        // Channels are collected first and removed after both scans, because removing from
        // channelHandlers inside its own entry iterator would throw a
        // ConcurrentModificationException.
        Set<SocketChannel> toRemove = new HashSet<SocketChannel>();

        if(logging.getInstance().pproxyReady())
        {
            logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","Cleaning up everything that is idle longer than (" + this.idleTimeout +") milliseconds.");
        }
        
        this.lock.acquireUninterruptibly();

            
            ConnectionHandler      handler;
            SocketChannel          channel;
            SelectionKey           remoteKey;
            //Remove expired connections
            try
            {
                Iterator it = this.channelHandlers.entrySet().iterator();
                Map.Entry      entry;

                while(it.hasNext())
                {
                    entry = (Map.Entry) it.next();
                    channel = (SocketChannel)entry.getKey();
                    handler = (ConnectionHandler)entry.getValue();

                    // Closed channels go on the remove list without cancelling a key, since
                    // closing a channel already cancels its keys.
                    if(!channel.isOpen())
                    {
                        if(logging.getInstance().pproxyReady())
                        {
                            logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","REMOVING:" + handler.getConnectionId() + ": because of closing." + channel.toString());
                        }

                        toRemove.add(channel);
                    }
                    else if(handler.isExpired(this.idleTimeout))
                    {
                        toRemove.add(channel);

                        if(channel.isRegistered())
                        {
                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","REMOVED:" + handler.getConnectionId() + ": because of expiration. WITH key!" + channel.toString());
                            }

                            remoteKey = channel.keyFor(selector);
                            if(remoteKey != null)
                            {
                                remoteKey.cancel();
                                removedKeys++;
                            }
                        }
                        else
                        {
                            if(logging.getInstance().pproxyReady())
                            {
                                logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","REMOVED:" + handler.getConnectionId() + ": because of expiration. WITH NO key!" + channel.toString());
                            }
                        }
                    }
                }

                Set keys = new HashSet();
                // Copied so the iteration does not walk the selector's live key set while the
                // selector thread may change it.
                keys.addAll(this.selector.keys());

                it = keys.iterator();
                SelectionKey key;
                while(it.hasNext())
                {
                    key = (SelectionKey) it.next();
                    if(key.isValid())
                    {
                        //Cancel the keys whose handler is expired.
                        handler = this.channelHandlers.get(key.channel());

                        if(handler != null)
                        {
                            if(handler.isExpired(this.idleTimeout))
                            {
                                // A channel can be added here and in the first scan; the set keeps
                                // one entry, but removedKeys may count it twice.
                                toRemove.add((SocketChannel)key.channel());
                                key.cancel();
                                removedKeys++;

                            }
                        }
                        else
                        {
                            if(key != this.serverKey && key.isValid())
                            {
                                if(logging.getInstance().pproxyReady())
                                {
                                    //Keys without a handler are only logged, not closed.
                                    logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","ERROR: Key with no handler!!!!!! (" + key.channel().toString() + ")");
                                }
                            }
                        }
                    }
                }

                if(logging.getInstance().pproxyReady())
                {
                    logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup","Removing (" + toRemove.size() + ") channels and (" + removedKeys + ") keys!");
                }
                Iterator<SocketChannel> removeIter = toRemove.iterator();

                while(removeIter.hasNext())
                {
                    channel = removeIter.next();
                    // The same rule as in the run loop: a handler still in the map closes its own
                    // connection, otherwise the raw channel is closed here.
                    handler = this.channelHandlers.remove(channel);

                    if(handler != null)
                    {
                        //This was removed, so let ConnectionHandler clean it up.
                        handler.setBrowserSide(false); 
                    }
                    else
                    {
                        unregister(channel);
                    }

                }

                // Cancelled keys leave the selector only on the next select, so the wakeup makes
                // that happen now instead of at the next network event.
                if(removedKeys > 0)
                {
                    //Only wake up the selector if keys were canceled.
                    if(logging.getInstance().pproxyReady())
                    {
                        logging.getInstance().pproxy("-",SOURCE_NAME,"cleanup", "Removed (" + removedKeys + ") keys, WAKE UP SELECTOR");
                    }

                    this.selector.wakeup();
                }
            }
            catch(Throwable e)
            {
                logging.getInstance().caterror(SOURCE_NAME,"cleanup","ERROR: Could cleanup Selector");
                logging.getInstance().catStackTrace(SOURCE_NAME,"cleanup",e);
            }

        // The main lock is released before the worker lock is taken, so the two locks are never
        // held together in this method.
        this.lock.release();

        this.workerLock.acquireUninterruptibly();
            for(ProxyWorker worker : this.childWorkers)
            {
                worker.startSelectors();
            }
            this.workerLock.release();
    }

    /**
     * This is the method for configuring the server with the updated
     * parsed values from the configuration. A null argument updates every
     * parameter, otherwise only the parameter named by the argument.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        final String logMethod = "updateNotification";

        String key = null;
        // A null argument, as the constructor passes, re-reads every parameter; a non-null
        // argument that is not a String leaves key null, and the first key.equals call then throws
        // a NullPointerException.
        boolean updateAll = (arg==null)?true:false;
        String temp;

        if(!updateAll)
        {
            if(arg instanceof String)
            {
                key = (String)arg;
                if(logging.getInstance().pmedReady())
                {
                    logging.getInstance().pmed(SOURCE_NAME,logMethod,"Updating configuration keyword: " + key);
                }
            }
        }

        if(updateAll || key.equals("max_simultaneous_registers"))
        {
            // Falls back to 10 when the parameter is missing or not a number.
            maxSimultaneousRegisters = DateFormatter2.parseInt(10,proxyConfiguration.getInstance().getParameter("max_simultaneous_registers"));

            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Setting maximum sequential registers to: " + maxSimultaneousRegisters);
            }
        }

        if(updateAll || key.equals("logging_enabled"))
        {
            temp = proxyConfiguration.getInstance().getParameter("logging_enabled");
            // Only a case-insensitive "false" disables; null, empty or any other value keeps it
            // enabled.
            if(temp != null && temp.equalsIgnoreCase("false"))
            {
                loggingEnabled = false;
            }
            else
            {
                loggingEnabled = true;
            }

            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Enable logging? " + loggingEnabled);
            }
        }

        if(updateAll || key.equals("blocking_enabled"))
        {
            temp = proxyConfiguration.getInstance().getParameter("blocking_enabled");
            if(temp != null && temp.equalsIgnoreCase("false"))
            {
                blockingEnabled = false;
            }
            else
            {
                blockingEnabled = true;
            }

            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Enable blocking? " + blockingEnabled);
            }
        }

        if(updateAll || key.equals("keepalive_timeout"))
        {
            // Falls back to 2000 when missing or not a number; the value goes to the shared static
            // timeoutMonitor, so it affects every instance.
            long read_timeout = DateFormatter2.parseLong(2000L,proxyConfiguration.getInstance().getParameter("keepalive_timeout"));

            timeoutMonitor.setTimeout(read_timeout);

            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Read timeout? " + timeoutMonitor.getTimeout());
            }
        }
    }

    /**
     * This is the method that opens up the server socket for listening
     * to. This is setup to listen on all known interfaces and the port, as
     * well as set SO_REUSEADDR.
     * @throws IOException if an error occurs opening the network socket
     */
    private void openServerSocket() throws IOException
    {
        ServerSocketChannel channel = ServerSocketChannel.open();

        try
        {
            // SO_REUSEADDR must be set before bind() to take effect, letting the port be bound again
            // while old connections are in TIME_WAIT.
            channel.socket().setReuseAddress(true);
            channel.socket().bind(new InetSocketAddress(port));
            // Must be non-blocking before run() registers it with the selector; the registration
            // itself is left to the selector thread.
            channel.configureBlocking(false);
        }
        catch(IOException e)
        {
            channel.close();
            throw e;
        }

        serverChannel = channel;

        if(logging.getInstance().pproxyReady())
        {
            logging.getInstance().pproxy("-","proxyServerThread","openServerSocket","Listening NIO Proxy Server on host/port(" + HostInfo.config.getHostName() + "/" + this.port + ") with pool of " + this.workerPool.getMaximumPoolSize() + " threads.");
        }

        // When called from setBufferSize(), this wakes the selector so that run() sees the null
        // serverKey and registers the new channel; on first start the selector is not yet waiting.
        this.selector.wakeup();        
    }

    /**
     * This is the method for closing the existing server socket that
     * is listening for connections. The key is canceled and both the key
     * and the channel references are cleared.
     * @throws IOException a problem occured closing the socket
     */
    private void closeServerSocket() throws IOException
    {
        if(serverKey != null)
        {
            serverKey.cancel();
        }

        if(serverChannel != null)
        {
            serverChannel.close();
        }

        // Both references are cleared so run() can tell a closed server socket (null key) from an
        // invalid one.
        serverChannel = null;
        serverKey = null;
    }


    /******************************************************** 
     **** Interface ProxyWorker object
     ********************************************************/
    /**
     * This is the get method for the number of key a particular selector has
     * @return The number of keys of the selector
     */
    @Override
    public final int getSelectorCount()
    {
        return this.selector.keys().size();
    }

    /**
     * This is the get method for the maximum number of simultaneous registers
     * @return The configured maximum number of simultaneous registers
     */
    @Override
    public final int getActiveCount()
    {
        return this.maxSimultaneousRegisters;
    }

    /**
     * This is the get method for whether logging is enabled
     * @return whether logging is enabled for the pproxy
     */
    @Override
    public final boolean isClosed()
    {
        return this.loggingEnabled;
    }


    /**
     * This is the get method for whether blocking is enabled
     * @return whether the proxy is currently in blocking mode
     */
    @Override
    public final boolean isRunning()
    {
        return this.blockingEnabled;
    }

    /**
     * This is the set method for changing the proxy port that the
     * server socket is listening on.
     * <p>If the port is changed, then the serverSocket is closed
     * and opened in order to force a rebind to the specified port. If
     * that fails, the error is logged and this object is left in a state
     * where the server socket is not listening on any address.</p>
     * @param port the new port, which must be greater than 0
     */
    @Override
    public final void setBufferSize(int port)
    {
        final String logMethod = "serverPortSet";

        // A zero or negative port, or the current port, is rejected and only logged.
        if(this.port != port && port > 0)
        {
            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Changing proxy port from (" + this.port + ") to (" + port + ")");
            }
            
            // The port is stored before reopening, so after a failure this.port names a port that
            // nothing is listening on.
            this.port = port;
            try
            {
                // On failure after closing, serverChannel may be left null, which run() reports as
                // waiting for a new socket channel.
                synchronized(serverSocketLock)
                {
                    closeServerSocket();
                    openServerSocket();
                }
            }
            catch(IOException e)
            {
                if(logging.getInstance().pproxyReady())
                {
                    logging.getInstance().perr(SOURCE_NAME,logMethod,"ERROR: Unable to change proxy port (" + e + ")");
                }

                if(logging.getInstance().pproxyReady())
                {
                    logging.getInstance().perrStackTrace(SOURCE_NAME,logMethod,e);
                }
            }
        }
        else
        {
            if(logging.getInstance().pproxyReady())
            {
                logging.getInstance().pproxy("-",SOURCE_NAME,logMethod,"Unable to change proxy port from (" + this.port + ") to (" + port + ")");
            }
        }
        
        
    }

    /**
     * This is the method for toggling whether a separate selector should be
     * used for this object's connections
     * @param useMultipleSelectors whether to use multiple selector for this object
     * 
     */
    @Override
    public final void useMultipleSelectorsSet(boolean useMultipleSelectors)
    {
        this.useMultipleSelectors = useMultipleSelectors;

        this.workerLock.acquireUninterruptibly();
        for(ProxyWorker worker : this.childWorkers)
        {
            worker.useMultipleSelectorsSet(useMultipleSelectors);
        }
        this.workerLock.release();
    }

    //This limit does NOT get passed on to the child selectors.
    @Override
    public final void selectorLimitSet(int limit)
    {
        this.selectorLimit = limit;
    }

    /**
     * This is the method for removing a worker from the list of workers.
     * @param worker the worker to be removed
     */
    @Override
    public final void setNextSelector(ProxyWorker worker)
    {
        this.workerLock.acquireUninterruptibly();
        this.childWorkers.remove(worker);
        this.workerLock.release();
    }

    /**
     * This is the method for setting the timeout of this object that 
     * determines the last time a connection should be checked for
     * prior activity (idleness).
     * @param timeout the timeout value for this object to use as its 
     * idle timeout in milliseconds.
     */
    @Override
    public final void setTimeout(long timeout)
    {
        this.idleTimeout = timeout;

        //Now set that on all of the working threads.
        this.workerLock.acquireUninterruptibly();
        for(ProxyWorker worker : this.childWorkers)
        {
            worker.setTimeout(timeout);
        }
        this.workerLock.release();
    }

    /**
     * This is the method that picks the worker that should receive a new
     * connection. Without multiple selectors, or while this selector is
     * below the limit, this object is used. Otherwise the first child worker
     * below the limit is used, or a new child worker gets created.
     * @return the worker that should handle the next connection
     */
    public final ProxyWorker getAvailableWorker()
    {
        boolean        locked;

        ProxyWorker worker = null;
        // With multiple selectors, this object's own selector is filled to selectorLimit first;
        // e.g. with a limit of 500 and 500 keys here, the first child below 500 keys is picked.
        if(this.useMultipleSelectors && getSelectorCount() >= this.selectorLimit)
        {
            // The child list is read without the worker lock here, while other methods change it
            // under that lock.
            for(ProxyWorker child : this.childWorkers)
            {
                if(child.getSelectorCount() < this.selectorLimit)
                {
                    worker = child;
                    break;
                }
            }

            if(worker == null)
            {
                locked = false;
                try
                {
                    // Creating a child waits at most 10 ms for the worker lock; on timeout or
                    // error the connection falls back to this object even though it is at the
                    // limit.
                    locked = this.workerLock.tryAcquire(10, TimeUnit.MILLISECONDS);

                    if(locked)
                    {
                        DedicatedWorker dedicatedWorker = new DedicatedWorker();
                        // A new child takes the current idle timeout; later changes reach it
                        // through setTimeout().
                        dedicatedWorker.setTimeout(idleTimeout);
                        new Thread(dedicatedWorker).start();
                        worker = dedicatedWorker;
                        this.childWorkers.add(worker);
                        this.workerLock.release();
                    }
                    else
                    {
                        if(logging.getInstance().pproxyReady())
                        {
                            logging.getInstance().pproxy("-",SOURCE_NAME,"availableWorkerGet","Worker lock not acquired, using default that has (" + getSelectorCount() + ")");
                        }

                        worker = this;
                    }
                }
                catch(Throwable e)
                {
                    if(locked)
                    {
                        this.workerLock.release();
                    }

                    if(logging.getInstance().pproxyReady())
                    {
                        logging.getInstance().pproxy("-",SOURCE_NAME,"availableWorkerGet","ERROR: Acquiring lock , using default that has (" + getSelectorCount() + ")");
                    }

                    worker = this;
                }
            }
        }
        else
        {
            worker = this;
        }

        return worker;
    }

}
