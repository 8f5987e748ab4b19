package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import wc.utils.logging.logging;

/**
 * HttpSocketConnection encompasses the action required to perform communication
 * to and from a socket. These actions include opening, closing and reading and
 * writing to the socket.
 */
public class HttpSocketConnection
  {
  /** Log name for this class. */
  private static final String LOG_NAME         = "utilSocket";
  /** Timeout to use for the socket connect. */
  public static final int CONNECT_TIMEOUT = 60000;
  /** Timeout for the socket read. */
  public static final int READ_TIMEOUT    = 25000;
  /** keep the ip address here so it isn't looked up over and over. */
  private static String    localIpAddress = null;
  /** keep the hostname here so it isn't looked up over and over. */
  private static String    localHostname  = null;
  /** Https scheme. */
  public static final String HTTPS_SCHEME  = "https";
  /** Http scheme. */
  public static final String HTTP_SCHEME  = "http";
  /**  GET method name. */
  public static final String METHOD_GET  = "GET";
  /**  POST method name. */
  public static final String METHOD_POST = "POST";
  /**  CONNECT method name. */
  public static final String METHOD_CONNECT = "CONNECT";
  /**  HEAD method name. */
  public static final String METHOD_HEAD = "HEAD";
  /** internal reader to use to read responses from server. */
  private RequestReader reader = null;
  /** internal writer to send requests to the server. */
  private TimestampedWriter writer = null;
  /** Socket connection. */
  private Socket            socket = null;
  /** Host this socket is connected to. */
  private String            host   = null;
  /** Port that this socket is connected to. */
  private int               port   = 0;

  /**
   * Construct the connection that will be used to actually talk to the other side.
   *
   * A InputStream and OutputStream will be extracted from the provided socket and
   * the reader and will send response by writing to the OutStream of the passed socket.
   *
   * @param commSocket socket connection that will be used to communicate with client.
   */
  public HttpSocketConnection(Socket commSocket)
    {
    /** Allow exceptions to be caught from this method. */
    try
      {
      
      // The passed socket is kept as is; a null socket throws NullPointerException here, not the
      // IllegalArgumentException below, because only IOException is caught.
      socket = commSocket;
      reader = new RequestReader( socket.getInputStream() );
      writer = new TimestampedWriter ( socket.getOutputStream() );

      // Host and port come from the socket's remote end, so isConnectedTo compares against the
      // peer's numeric address, not a hostname given by the caller.
      host = this.getRemoteHost();
      port = this.getRemotePort();
      }
    catch (java.io.IOException ex)
      {
      if (logging.getInstance().perrReady()) /** If there was a problem, go ahead and log it. */
        {
        logging.getInstance().perr(LOG_NAME, "constructor",
                                   "ERROR: Could not initialize Socket and Streams"
                                   + " (" + ex.toString() + ")" );
        }
      // Both streams are cleared so a half-built instance never keeps one stream without the
      // other; the socket field itself stays set.
      reader = null;
      writer = null;
      // Any IOException from getting the streams is reported as an argument error, so callers see
      // a runtime exception and no connection object.
      throw new IllegalArgumentException("Socket cannot be NULL");
      }
    }

  /**
   * Contruct an unconnected instance for ease of use.
   */
  public HttpSocketConnection()
    {
    }

  /**
   * Set the timeout (in milliseconds) to be used on the socket reads.
   *
   * @param timeout period to block socket read before throwing SocketException.
   */
  public void setTimeout(int timeout)
    {
    /** Set timeout on this socket. */
    try
      {
      // Negative values are ignored rather than passed on, because Socket.setSoTimeout rejects
      // them; zero means reads block with no limit.
      if (socket != null && timeout >= 0)
        socket.setSoTimeout(timeout);
      }
    catch( SocketException ex )
      { }
    }

  /**
   * Return the current timeout period.
   *
   * @return currently timeout value specified.
   */
  public int getTimeout()
    {
    // Stays 0 when there is no socket or the option cannot be read, which is the same value as "no
    // timeout".
    int timeout = 0;
    /** Read timeout from this socket. */
    try
      {
      if (socket != null)
        timeout = socket.getSoTimeout();
      }
    catch( SocketException ex )
      { }
    return timeout;
    }

  /**
   * Open the socket connection to the remote host/port. The ability to close and
   * reuse a connection is possible with forceClose set to true.
   *
   * @param remoteHost Host that should be connected to.
   * @param remotePort Port on the remote host to connect to.
   * @param forceClose when true close the previous connection.
   * @return true when we connected to the host at the specified port.
   */
  public boolean openConnection(String remoteHost, int remotePort, boolean forceClose)
    {
    /** normal return value. */
    boolean retCode = false;


    // An existing socket is reused only when forceClose is false and it already points at the same
    // host and port; any other case closes it first.
    if (socket != null)
      {
      if (logging.getInstance().psapReady())
        {
        logging.getInstance().psap(LOG_NAME, "openConnection",
                                   "Socket is already established (" + this.toString() + ")");
        }
      if (forceClose)
        closeConnection();
      else if (!isConnectedTo(remoteHost, remotePort))
        {
        if (logging.getInstance().psapReady())
          {
          logging.getInstance().psap(LOG_NAME, "openConnection",
                                     "Socket connected to different server than ("
                                     + remoteHost + ") at port (" + remotePort + ")");
          }
        closeConnection();
        }
      else
        {
        if (logging.getInstance().psapReady())
          {
          logging.getInstance().psap(LOG_NAME, "openConnection",
                                     "Socket already connected to server than ("
                                     + remoteHost + ") at port (" + remotePort + ")");
          }
        // The socket stays non-null on this path, so the block below is skipped and the existing
        // connection is returned as success.
        retCode = true;
        }
      }
    // Checked again instead of using else, because the branches above may have just set socket to
    // null through closeConnection.
    if (socket == null)
      {
      if (logging.getInstance().psapReady()) /** Log manditory action. */
        logging.getInstance().psap(LOG_NAME, "openConnection",
                                   "Establishing new connection to ("
                                   + remoteHost + ") at port (" + remotePort + ")");
      /** Allow exceptions to be caught from this method. */
      try
        {
        /** set instance variables to what we are trying to connect to. */
        host = remoteHost;
        // Host and port are set before connecting so the error log below can name the target, and
        // so a later isConnectedTo can match after success.
        port = remotePort;

        /** Make a connection to specified server and get I/O streams from the Socket. */
        socket = new Socket();
        // Small request writes are sent at once rather than held back by Nagle's algorithm.
        socket.setTcpNoDelay(true);
        // The read timeout is set before connect so it already applies to the streams built
        // afterwards; 25000 ms here.
        socket.setSoTimeout(READ_TIMEOUT);
        final InetSocketAddress s = new InetSocketAddress(host,port);
        // Connect waits at most CONNECT_TIMEOUT, 60000 ms, and a timeout arrives as an IOException
        // handled below.
        socket.connect(s, CONNECT_TIMEOUT);
        reader = new RequestReader(socket.getInputStream());
        writer =  new TimestampedWriter(socket.getOutputStream());
        retCode = true;
        }
      catch (IOException ex)
        {
        if (logging.getInstance().perrReady()) /** If there was a problem, go ahead and log it. */
          logging.getInstance().perr(LOG_NAME, "openConnection", "ERROR:"+ex.toString());
        if (logging.getInstance().perrReady()) /** If there was a problem, go ahead and log it. */
          logging.getInstance().perr(LOG_NAME, "openConnection",
                                     "ERROR: Connecting to host (" + host + ") at port ("
                                     + port + ")"    );
        // Closing resets socket, streams, host and port, so a failed attempt leaves the object in
        // the same state as a new unconnected one.
        closeConnection();
        retCode = false;
        }
      }
    return retCode;
    }

  /**
   * Close the connection to the remote host. Clean up everything related to that
   * connection. Clear out internal values to enforce state.
   */
  public void closeConnection()
    {
    // One try covers all three closes, so if the socket close throws, the reader and writer are
    // not closed, though the fields are still cleared below.
    try
      {
      if (socket != null)
        socket.close();
      if (reader != null)
        reader.close();
      if (writer != null)
        writer.close();
      }
    catch( IOException ex )
      {
      if (logging.getInstance().perrReady()) /** If there was a problem, go ahead and log it. */
        logging.getInstance().perr(LOG_NAME, "closeConnection",
                                   "ERROR: While closing socket (" + ex.toString() + ")" );
      }
    // The fields are cleared whether or not closing threw, so openConnection always sees a closed
    // object afterwards.
    socket = null;
    reader = null;
    writer  = null;
    host   = null;
    port   = 0;
    }


  /**
   * Test to see if this current connection matches the requested connection.
   *
   * @param remoteHost hostname to test for a match.
   * @param remotePort port to test for a match.
   *
   * @return true if the host and port are the same as what's connected.
   */
  public boolean isConnectedTo(String remoteHost, int remotePort)
    {
    boolean retCode = false;

    // The host compare ignores case; a null remoteHost never matches, and an unconnected instance
    // never matches because host is null.
    if (host != null && host.equalsIgnoreCase(remoteHost) && port == remotePort)
      retCode = true;
    return retCode;
    }


  /**
   * Attempt to read the server request from the stream passed to this object. If all
   * goes correctly then use the reader to read characters from the socket. The read
   * call will block until there is something to get.
   *
   * @return Initialized HttpMessage Object
   *
   * @exception IOException When reading/writing the socket fails.
   */
  public HttpMessage readRequest()
         throws IOException
    {
    // A fresh header is built first only to ask it for the keep-alive timeout, using the current
    // socket timeout as the starting value.
    HttpMessage req = new HttpMessage();

    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(LOG_NAME, "readRequest",
                                 "Setting Timeout to (" +
                                 req.getKeepAliveTimeout( getTimeout() ) +
                                 ")ms");
    
    // The timeout is changed before the blocking read so the read waits no longer than the
    // keep-alive period allows.
    setTimeout( req.getKeepAliveTimeout( getTimeout() ) );

    // With no reader the empty header built above is returned instead of null.
    if (reader != null)
      req = reader.readHttpRequest();

    return req;
    }


  /**
   * Attempt to have the writer write out the response.
   *
   * @param conn response object to be written out.
   *
   * @exception IOException When reading/writing the socket fails.
   */
  public void writeResponse(HttpMessage conn)
         throws IOException
    {
    if (writer != null)
      writer.writeRecord(conn);
    }

  /**
   * Attempt to have the writer write out the response, ignoring write failures.
   *
   * @param conn response object to be written out.
   */
  public void writeResponseQuietly(HttpMessage conn)
    {
    // Write failures are dropped on purpose; the caller gets no sign that the response was not
    // sent.
    try
      {
      if (writer != null)
        writer.writeRecord(conn);
      }
    catch (IOException e)
      {
      }
    }

  /**
   * Look up the local IP address for this machine and store it in localIpAddress
   * for later use.
   *
   * @return localIpAddress of this machine.
   */
  public static final String getLocalIpAddress()
    {
    // The address is looked up once and cached in a static field; after a failure it stays null,
    // so the next call tries again.
    if (localIpAddress == null)
      {
      try
        {
        System.out.println("A");
        localIpAddress = InetAddress.getLocalHost().getHostAddress();
        }
      catch(Exception ex)
        {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(LOG_NAME, "getLocalIpAddress",
                                    "ERROR:Unable to get the local ip address");
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(LOG_NAME, "getLocalIpAddress", ex);
        }
      }
    System.out.println("Z");
    return localIpAddress;
    }


  /**
   * Look up the local hostname for this machine and store it in localHostname
   * for later use.
   *
   * @return localHostname of this machine.
   */
  public static final String getLocalHostname()
    {
    if (localHostname == null)
      {
      try
        {
        // Cached like the IP address; if the lookup fails, null is returned and the next call
        // retries.
        localHostname = InetAddress.getLocalHost().getHostName();
        }
      catch(Exception ex)
        {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(LOG_NAME, "getLocalHostname",
                                    "ERROR:Unable to get the local ip address");
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(LOG_NAME, "getLocalHostname", ex);
        }
      }
    return localHostname;
    }

  /**
   * Utility method to create a slightly more readable rendering of this object.
   *
   * @return String representing this object.
   */
  @Override
  public String toString()
    {
    StringBuffer sb = new StringBuffer();

    sb.append("Connection to (");
    sb.append(host);
    sb.append(") at port (");
    sb.append(port);
    sb.append(") with this object (");
    // This throws NullPointerException when no socket is held, including from the log call in
    // openConnection only after a socket exists.
    sb.append(socket.toString());
    sb.append(")");

    return sb.toString();
    }

  /**
   * Tell the reader that will parse the incoming request if connection should be left open.
   *
   * @param keepalive connection is kept open if true.
   */
  public final void setKeepAlive(boolean keepalive)
    {
    if (reader != null)
      reader.setKeepAlive(keepalive);
    }

  /**
   * Test to see if the connection should be left open.
   *
   * @return true if connection should be kept open when parsing requests.
   */
  public final boolean isKeepAlive()
    {
    return (reader != null) ? reader.isKeepAlive() : false;
    }

   /**
   * Utility method to get the address of the host that this is connected to.
   *
   * @return host address of the socket's remote end.
   */
  public final String getRemoteHost()
    {
    // Returns the numeric address, or an empty string when there is no socket.
    return (socket != null) ? socket.getInetAddress().getHostAddress() : "";
    }

  /**
   * Utility method to get the port that this is connected to.
   *
   * @return port of the socket's remote end.
   */
  public final int getRemotePort()
    {
    return (socket != null) ? socket.getPort() : 0;
    }

  /**
   * Get a reference to the reader object just incase additional parsing flexibility
   * called for.
   *
   * @return Reference to RequestReader this object used to parse incoming headers.
   */
  public final RequestReader getReader()
    {
    return reader;
    }

  /**
   * Get a reference to the writer object just incase additional parsing flexibility
   * called for.
   *
   * @return Reference to TimestampedWriter this object used to write responses.
   */
  public final TimestampedWriter getWriter()
    {
    return writer;
    }

  /**
   * Get a reference to the Socket object just incase additional parsing flexibility
   * called for.
   *
   * @return Reference to Socket this object is using to communicate with target host.
   */
  public final Socket getSocket()
    {
    return socket;
    }
  }
