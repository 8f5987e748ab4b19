/*
 * Starts one network listener per instance, chosen by an integer protocol code that a setProtocol
 * method stores before run is called on the listener's thread. The browser and recover listeners
 * accept sockets in a blocking loop and give each connection, wrapped in a new WebApplication, to
 * the static browser pool. The stand-alone and AP listeners do the same with CompletionCallback
 * items on the static SAP pool, while the NIO variant hands the whole loop to NioProxyServer. Port
 * and secure flag belong to each instance and are rewritten by each listener method before it
 * binds. The settings, the pools and the HTML status report are static and shared by all
 * instances.
 */
package unnamed;

import java.net.Socket;
import java.util.Iterator;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public class ListenerThread implements Runnable {

  /**
   * Used as the source tag in every log call made by this class.
   */
  private static final String listenerName = "utilListenerThread";

  /**
   * Codes stored in the protocol field; run compares the field against them through the static
   * is-methods.
   */
  public static final int    PROTOCOL_NONE     = 0;
  public static final int    PROTOCOL_NIO      = 1;
  public static final int    PROTOCOL_SA       = 2;
  public static final int    PROTOCOL_BROWSER  = 3;
  public static final int    PROTOCOL_RECOVER  = 4;
  public static final int    PROTOCOL_AP       = 5;
  public static final int    PROTOCOL_SIX      = 6;
  public static final int    PROTOCOL_SEVEN    = 7;

  /**
   * Stays NONE unless a setProtocol method is called, in which case run takes its error branch.
   */
  private int protocol = PROTOCOL_NONE;
  private boolean secure = false;
  /**
   * Replaced from config by the browser, NIO, SA and AP listener methods before use;
   * runRecoverListener binds its own fixed port and neither reads nor writes this field.
   */
  private int port = 444;

  /**
   * Static, so each constructor call replaces it for every instance, and each
   * WebApplication.handleConnection receives whichever ProxyServer was constructed last.
   */
  public static ProxyServer settings = null;

  /**
   * Null until runSapSa or runSapAp creates it; isProxyRunning and getPoolStatusHtml test for null
   * before using it.
   */
  private static SapThreadPool sapPool;
  /**
   * Created only in runBrowserListener; runRecoverListener submits its work items to this same
   * pool.
   */
  private static BrowserThreadPool browserPool;
  private static BrowserThreadPool auxPool;

  public ListenerThread(ProxyServer settings) {
    ListenerThread.settings = settings;
  }

  @Override
  public void run() {
    // Takes the "-"-separated token at position 2, as StringUtil.getToken numbers them, from the
    // thread's current name and reuses it as the suffix of the new name, so each listener keeps
    // that identifier.
    String playerId = StringUtil.getToken(Thread.currentThread().getName(), "-", 2);
    // Only the NIO, SA, browser and recover protocols start a listener here; every other protocol
    // value, including NONE, AP, SIX and SEVEN, only renames the thread and logs an error. The NIO
    // protocol runs the NIO server through runSapNio, the SA protocol the stand-alone listener.
    if (isNio(protocol) ) {
				Thread.currentThread().setName("NIO:L-" + playerId);
				runSapNio();
    } else if (isSa(protocol) ) {
				Thread.currentThread().setName("SA:L-" + playerId);
				runSapSa();
    } else if (isBrowser(protocol) ) {
				Thread.currentThread().setName("BROWSER:L-" + playerId);
    		runBrowserListener();
    } else if (isRecover(protocol) ) {
				Thread.currentThread().setName("RECOVER:L-" + playerId);
    		runRecoverListener();
    } else {
				// Unlike the other branches, this one appends the whole old name rather than the
				// token, so a thread named X becomes UNKNOWN:L-X.
				Thread.currentThread().setName("UNKNOWN:L-" + Thread.currentThread().getName());
			if(logging.getInstance().perrReady()) logging.getInstance().perr(listenerName, "run", "ERROR:invalid listener protocol");
    }
  }

  /**
   * Returns only when accept yields null, when offerService fails, or when an exception is thrown;
   * the blocking loop in between never ends on its own.
   */
  public void runBrowserListener() 	{
  	if( logging.getInstance().psapReady() )  logging.getInstance().psap(listenerName, "browserThreadStart", "Thread pool limit (500)");
    // Reassigned on every call, so a second browser listener replaces the pool that the first one
    // and the recover listener submit to.
    browserPool = new BrowserThreadPool(500);

    // Port and secure must be set here because the socket class chosen below and the port passed
    // to offerService both read them.
    setPort(ProxyServer.config.getBrowserPort());
    setSecure(ProxyServer.config.isBrowserSecure());

    // preload browser resources
    BrowserCache.getInstance().preload();
    QuickReferenceLoader.getInstance().preload();
    HelpPageLoader.getInstance().preload();
    ProxySettingsManager.loadPacIntoCache(); // the saved PAC file, /pac/proxy.pac

    try {
      SocketMaster socketMaster = null;

    	if (isSecure() ) 	{
      	if(logging.getInstance().pminReady())  logging.getInstance().pmin(listenerName, "browserThreadStart", "Need to start the secure browser interface");
    		socketMaster = new SslSocketServer();
    	} else 	{
      	if(logging.getInstance().pminReady())  logging.getInstance().pmin(listenerName, "browserThreadStart", "Need to start the non-secure browser interface");
    		socketMaster = new SocketServer();
    	}
      Socket connection = null;

      WebApplication bWorkItem = null;
      // initialize with the config is called on this instance before any connection is accepted;
      // each connection in the loop gets a fresh instance instead.
      bWorkItem = new WebApplication();
      bWorkItem.initialize(ProxyServer.config);

      int port = getPort();

    	// A false result skips the loop and goes straight to the error log in the else branch.
    	if (socketMaster.offerService("localhost", port, 0) ) 	{
    	  if(logging.getInstance().pminReady())  logging.getInstance().pmin(listenerName, "browserThreadStart", "Offer Browser Service on host/port(" + ProxyServer.config.getHostName() + "/" + getPort() + ")");
    	  loggingEvent.system("Browser Interface listener started on port(" + getPort() + ")");
			  while (true)   {
				  connection = null;
			    // The cast matches the class created above only while secure still holds the value
			    // it had when socketMaster was chosen.
			    if (isSecure() ) {
				    connection = socketMaster.accept((SslSocketServer)socketMaster);
			    } else {
				    connection = socketMaster.acceptClient((SocketServer)socketMaster);
			    }

    	    // A null connection closes the service and breaks out, so the method falls through to
    	    // the closing log lines instead of retrying.
    	    if(connection == null) {
    	      // we struggle to accept any connections, so stop
            socketMaster.closeService();
						loggingEvent.systemError("ERROR:Browser Interface listener is unable to accept any connections");
    	      logging.getInstance().caterror(listenerName, "browserThreadStart", "ERROR: unable to accept any connections");
  	        break;
  	      } else {
  	      	// Each connection gets its own WebApplication; handleConnection runs on this listener
  	      	// thread before execute passes the item to a pool thread.
  	      	bWorkItem = new WebApplication();
				    bWorkItem.handleConnection(connection, false, ListenerThread.settings);
            browserPool.execute( bWorkItem );
  	      }

			  } // end while

    	} else {
        if(logging.getInstance().perrReady())  logging.getInstance().perr(listenerName, "browserThreadStart", "ERROR: offerService() to localhost at port (" + getPort() + ")");
    	}
    	// Reached after the loop breaks or after offerService fails, but not after an exception.
    	if(logging.getInstance().pminReady()) logging.getInstance().pmin(listenerName, "browserThreadStart", "UH OH!");
     } catch (Exception e) {
			loggingEvent.systemError("ERROR:Browser Interface listener failed on port(" + this.getPort()+ ")");
      logging.getInstance().catStackTrace(listenerName, "browserThreadStart", e);
     }
    // Logged on every exit path, including after the catch.
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(listenerName, "browserThreadStart", "BIG UH OH!");
  }


  /**
   * Always uses a plain socket and a host and port fixed in the method rather than read from
   * config.
   */
  public void runRecoverListener() 	{
  	setSecure(false);

  	// preload browser resources
  	BrowserCache.getInstance().preload();
  	QuickReferenceLoader.getInstance().preload();
  	HelpPageLoader.getInstance().preload();

    try {
      SocketServer socketServer = new SocketServer();

      Socket connection = null;
      WebApplication bWorkItem = null;

      // Fixed values, so this listener's address cannot be changed through the port field or
      // setPort.
      String browserRecoveryHost = "10.20.168.168";
      int browserRecoveryPort = 80;
    	if (socketServer.offerService(browserRecoveryHost, browserRecoveryPort, 0) ) 	{
    	  if(logging.getInstance().pminReady())  logging.getInstance().pmin(listenerName, "browserRecoverStart", "Offer Browser Service on host/port(" + browserRecoveryHost + "/" + browserRecoveryPort + ")");
			  while (true)   {
				  connection = null;

			    connection = socketServer.acceptClient(socketServer);

    	    if(connection == null) {
    	      // we struggle to accept any connections, so stop
            socketServer.closeService();
						bWorkItem = null;
    	      logging.getInstance().caterror(listenerName, "browserRecoverStart", "ERROR: unable to accept any connections");
  	        break;
  	      } else {
  	      	bWorkItem = new WebApplication();
				    bWorkItem.handleConnection(connection, false, ListenerThread.settings);
  	      	browserPool.execute( bWorkItem );
  	      }
			  } // end while

    	} else {
        if(logging.getInstance().perrReady())  logging.getInstance().perr(listenerName, "browserRecoverStart", "ERROR: offerService() to localhost at port (80)");
    	}
     } catch (Exception e) {
      logging.getInstance().catStackTrace(listenerName, "browserRecoverStart", e);
     }
    // Logged on every exit, including the normal break when accept returns null.
    logging.getInstance().caterror(listenerName, "browserRecoverStart", "ERROR: Major error occured causing server to stop listening and responding to localhost on port (80)");
  }

  public void runSapNio() {
    // Delegates directly, so the NIO server runs on this listener thread.
    startSapNio();
  }

  public void startSapNio()    {
		// The cleanup interval is set on the proxyThreads cleanup thread before the server starts,
		// from the same config the server reads.
		proxyThreads.getInstance().cleanupThreadGet().proxyCleanupIntervalSet( ProxyServer.config.getProxyCleanupInterval() );

    int maxProxyThreads = ProxyServer.config.getMaxProxyThreads();
	  boolean multipleSelectors = ProxyServer.config.isMultipleSelectors();
		int selectorLimit = ProxyServer.config.getSelectorLimit();

	  if (logging.getInstance().psapReady())  logging.getInstance().psap(listenerName, "sapNioStart", "Thread pool limit (" + maxProxyThreads + "), multiple selectors enabled(" + multipleSelectors + "), selector limit (" + selectorLimit + ").");

		setPort(ProxyServer.config.getSapPort());

  	setSecure(false);

    try {
  		// Runs before the NioProxyServer is built; an exception from either step goes to the catch
  		// and then to the closing error log.
  		HostInfo.initialize(ProxyServer.config);

  		NioProxyServer wickets = new NioProxyServer(getPort(), maxProxyThreads, multipleSelectors, selectorLimit);
  		// Called directly rather than on a new thread, so this method blocks until the server's
  		// run returns or throws.
  		wickets.run();
    } catch (Exception e) {
      logging.getInstance().catStackTrace(listenerName, "sapNioStart", e);
    }
    logging.getInstance().caterror(listenerName, "sapNioStart", "ERROR: Major error occured causing server to stop listening and responding to localhost on port (" + getPort() + ")");
  }

  public void runSapSa() {

  	int maxProxyThreads = ProxyServer.config.getMaxProxyThreads();

		if(logging.getInstance().psapReady()) logging.getInstance().psap(listenerName, "sapSaStart", "Thread pool limit (" + maxProxyThreads + ")");
  	// Pool size comes from the same config value that is logged, and the static field is
  	// overwritten, so status reports show the newest pool.
  	sapPool = new SapThreadPool(maxProxyThreads);

    setPort(ProxyServer.config.getSapPort());
    setSecure(false);

    try {
      SocketServer socketServer = new SocketServer();

      Socket connection = null;
      CompletionCallback sapWorkItem = null;
      sapWorkItem = new CompletionCallback();
      // initialize with the config is called on this instance only; each accepted connection gets
      // a new CompletionCallback that receives just its socket.
      sapWorkItem.initialize(ProxyServer.config);

    	if (socketServer.offerService("localhost", getPort(), 0) ) 	{
    	  if(logging.getInstance().pminReady()) logging.getInstance().pmin(listenerName, "sapSaStart", "Offer SAP Service on host/port(" + ProxyServer.config.getHostName() + "/" + getPort() + ")");
			  while ( true )   {
				  connection = null;

			    connection = socketServer.acceptClient(socketServer);

    	    if(connection == null) {
    	      // we struggle to accept any connections, so stop
            socketServer.closeService();
            sapWorkItem = null;
  	        logging.getInstance().caterror(listenerName, "sapSaStart", "ERROR: unable to accept any connections");
  	        break;
    	    } else {
    	      // One timer measures only the construction of the work item and the second only
    	      // attachSocket; the two elapsed values are passed separately to ConnectionRegistry.
    	      RequestTimer constructor = new RequestTimer();
    	      sapWorkItem = new CompletionCallback();
    	      ConnectionRegistry.recordConstruct(constructor.elapsed());

    	      RequestTimer timer = new RequestTimer();

          	sapWorkItem.attachSocket(connection);

          	ConnectionRegistry.recordInit(timer.elapsed());

        	  // Submitted only after attachSocket, so the pool thread starts with the socket
        	  // already in place.
        	  sapPool.execute(sapWorkItem);
     	    }
			  } // end while

    	} else {
        if(logging.getInstance().perrReady())  logging.getInstance().perr(listenerName, "sapSaStart", "ERROR: offerService() to localhost at port (" + getPort() + ")");
    	}
     } catch (Exception e) {
      logging.getInstance().catStackTrace(listenerName, "sapSaStart", e);
     }
    logging.getInstance().caterror(listenerName, "sapSaStart", "ERROR: Major error occured causing server to stop listening and responding to localhost on port (" + getPort() + ")");
  }

  /**
   * Same setup as runSapSa, but a null accept only logs and retries. The loop never breaks, so the
   * method reaches its closing log only through an exception.
   */
  public void runSapAp() {
  	int maxProxyThreads = ProxyServer.config.getMaxProxyThreads();

		if(logging.getInstance().psapReady()) logging.getInstance().psap(listenerName, "sapApStart", "Thread pool limit (" + maxProxyThreads + ")");
  	sapPool = new SapThreadPool(maxProxyThreads);

    setPort(ProxyServer.config.getSapPort());
    setSecure(false);

   try {
      SocketServer socketServer = new SocketServer();

      Socket connection = null;
      CompletionCallback sapWorkItem = null;
      sapWorkItem = new CompletionCallback();
      sapWorkItem.initialize(ProxyServer.config);

    	if (socketServer.offerService("localhost", getPort(), 0) ) 	{
    	  if(logging.getInstance().pminReady()) logging.getInstance().pmin(listenerName, "sapApStart", "Offer SAP Service on host/port(" + ProxyServer.config.getHostName() + "/" + getPort() + ")");
    	  for ( ;; ) {
  				connection = socketServer.acceptClient(socketServer);

  				// Neither closes the service nor waits, so repeated null results produce one error
  				// log per attempt.
  				if(connection == null) {
  	        logging.getInstance().caterror(listenerName, "sapApStart", "ERROR: unable to accept any connections");
  				} else {
            RequestTimer constructor = new RequestTimer();
            sapWorkItem = new CompletionCallback();
            ConnectionRegistry.recordConstruct(constructor.elapsed());
            RequestTimer timer = new RequestTimer();
  	    	  sapWorkItem.attachSocket(connection);
  	    	  ConnectionRegistry.recordInit(timer.elapsed());
          	sapPool.execute(sapWorkItem);
  	    	}
    	  }
    	} else {
				  if(logging.getInstance().perrReady()) logging.getInstance().perr(listenerName, "sapApStart", "ERROR: offerService() to localhost at port (" + getPort() + ")");
    	}
     } catch (Exception e) {
      logging.getInstance().catStackTrace(listenerName, "sapApStart", e);
     }
    logging.getInstance().caterror(listenerName, "sapApStart", "ERROR: Major error occured causing server to stop listening and responding to localhost on port (" + getPort() + ")");
  }

  /** Whether a proxy listener has started: the NIO server starts its keep-alive monitor, the others make their pool. */
  public static boolean isProxyRunning() {
    return NioProxyServer.timeoutMonitor != null || sapPool != null;
  }

  /**
   * Returns an empty string when sapPool is null, as when only the NIO or browser listeners were
   * started. Otherwise it writes the pool counters and then an HTML table with one row per running
   * task.
   */
  public static String getPoolStatusHtml() {
    StringBuffer status = new StringBuffer();

    if (sapPool != null) {
      int active = sapPool.getActiveCount();
      int poolSize = sapPool.getPoolSize();
      // A queue length above zero is also logged as an error each time the status page is built.
      int queued = sapPool.getQueue().size();
      if(queued > 0) {
        logging.getInstance().caterror(listenerName, "dumpPoolToString", "ERROR: Queued (" + queued + "), total (" + poolSize + "), active (" + active + ")");
      }
      status.append("Active Threads (" + active + ")<BR>");
      // Computed as pool size minus active count; with a pool of 10 and 4 active it shows 6.
      status.append("Waiting Threads (" + (poolSize - active) + ")<BR>");
      status.append("Pool size (" + poolSize + ")<BR>");
      status.append("Queued (" + queued + ")<BR><BR>");
      status.append("Total scheduled connections processed (" + sapPool.getTaskCount() + ")<BR>");
      status.append("Total completed connections processed (" + sapPool.getCompletedTaskCount() + ")<BR>");
      status.append(ConnectionRegistry.getTotalsSummary() + "<BR>");
      status.append(ConnectionRegistry.getAverages() + "<BR><BR>");

      status.append("<BR>Active Connections<BR>");
      status.append("<TABLE border=0 cellspacing=4 cellpadding=0>");

      boolean threadfound = false;
      CompletionCallback os = null;
      // Each element is cast to CompletionCallback, so the pool's running tasks must all be of
      // that type.
      Iterator it = sapPool.iterateRunningTasks();
      while( it.hasNext() ) {
        status.append("<TR>");
        os = (CompletionCallback)it.next();

        // Rows depend on how far the connection has progressed: no connection, no socket, socket
        // but no request yet, or a full request. The first two cases write two cells and the
        // others write three.
        if (os.connection == null) {
          status.append("<TD> <FONT size=-1>");
          status.append(os.getThreadStatus());
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-1>");
          status.append("NO INFO");
          status.append("</FONT></TD>");
          status.append("</TR>");
        } else if (os.connection.getSocket() == null) {
          status.append("<TD> <FONT size=-1>");
          status.append(os.getThreadStatus());
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-1>");
          status.append("NO SOCKET");
          status.append("</FONT></TD>");
          status.append("</TR>");
        } else if (os.connection.getRequest() == null) {
          status.append("<TD> <FONT size=-1>");
          status.append(os.getThreadStatus());
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-1>");
          // String.valueOf turns a null host into "null" before escaping, so escapeHtml never
          // receives null here.
          status.append(escapeHtml(String.valueOf(os.connection.getSocket().getRemoteHost())));
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-1>");
          status.append("Waiting for HTTP Request");
          status.append("</FONT></TD>");
          status.append("</TR>");
        } else {
          status.append("<TD> <FONT size=-1>");
          status.append(os.getThreadStatus());
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-1>");
          status.append(escapeHtml(String.valueOf(os.connection.getSocket().getRemoteHost())));
          status.append("</FONT></TD>");
          status.append("<TD> <FONT size=-3>");
          // The line is cut to 50 characters before escaping, so an entity is never split; an
          // 80-character line shows its first 50 characters plus "...".
          if (os.connection.getRequest().getRequestLine().length() > 50) {
            status.append(escapeHtml(os.connection.getRequest().getRequestLine().substring(0,50)) + "...");
          } else {
            status.append(escapeHtml(os.connection.getRequest().getRequestLine()));
          }
          status.append("</FONT></TD>");
          status.append("</TR>");
        }

        // Set for every row written, so the fallback below appears only when iterateRunningTasks
        // yields nothing.
        threadfound = true;
      }

      if (!threadfound) {
        status.append("<TR><TD> <FONT size=-1>");
        status.append("Nothing in queue");
        status.append("</FONT></TD></TR>");
      }

      status.append("</TABLE>");
    }

    return status.toString();
  }

  /**
   * Null input returns null, which String concatenation or append then writes as "null". Each of <
   * > & " ' is replaced by its entity and every other character is copied unchanged, so a<b
   * becomes a&lt;b.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '&':  out.append("&amp;");  break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Each listener method except runRecoverListener overwrites the port from config, so a value set
   * here before run does not choose the bound port.
   */
  public void setPort(int listenPort) {
    this.port = listenPort;
  }

  /**
   * Each listener method overwrites this flag: runBrowserListener sets it from config and the
   * other four set it to false.
   */
  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  /**
   * run reads the protocol once at its start, so the setProtocol methods take effect only if
   * called before the thread starts.
   */
  public void setProtocolBrowser() {
    this.protocol = PROTOCOL_BROWSER;
  }

  public void setProtocolRecover() {
    this.protocol = PROTOCOL_RECOVER;
  }

  public void setProtocolNio() {
    this.protocol = PROTOCOL_NIO;
  }

  public void setProtocolSa() {
    this.protocol = PROTOCOL_SA;
  }

  public void setProtocolAp() {
    this.protocol = PROTOCOL_AP;
  }

  public void setProtocolSix() {
    this.protocol = PROTOCOL_SIX;
  }

  public void setProtocolSeven() {
    this.protocol = PROTOCOL_SEVEN;
  }

  public int getPort() {
    return this.port;
  }

  public boolean isSecure() {
    return this.secure;
  }

  /*
   * True if the given protocol is the browser protocol.
   *
   * Access:  public
   * Returns: boolean
   * Params:  protocol
   */
  public static boolean isBrowser(int protocol) {
    return protocol == PROTOCOL_BROWSER;
  }
  public static boolean isRecover(int protocol) {
    return protocol == PROTOCOL_RECOVER;
  }
  public static boolean isNio(int protocol) {
    return protocol == PROTOCOL_NIO;
  }
  public static boolean isSa(int protocol) {
    return protocol == PROTOCOL_SA;
  }
  public static boolean isAp(int protocol) {
    return protocol == PROTOCOL_AP;
  }
  public static boolean isSix(int protocol) {
    return protocol == PROTOCOL_SIX;
  }
  public static boolean isSeven(int protocol) {
    return protocol == PROTOCOL_SEVEN;
  }

}
