package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import wc.utils.logging.logging;

/**
 * SocketConnection is a generic Socket Connection wrapper object. This object
 * can be used for any TCP/IP based client-server application.
 *
 * SocketConnection Constants:<br>
 * READ_TIMEOUT - 45 seconds<br>
 * CONNECT_TIMEOUT -  1 minute<br>
 */
public class SocketConnection
  {
  /** Log name for this class. */
  private static final String LOG_NAME         = "utilSocket";
  /** Timeout to use for the socket connect. */
  public static final int CONNECT_TIMEOUT = 60000;
  /** Timeout for the socket read. */
  public static final int READ_TIMEOUT    = 45000;
  /** keep the ip address here so it isn't looked up over and over. */
  private static String    localIpAddress = null;
  /** keep the hostname here so it isn't looked up over and over. */
  private static String    localHostname  = null;
  /** internal reader to use to read responses from server. */
  private PushbackBuffer reader     = null;
  /** internal writer to send requests to the server. */
  private BufferingOutputStream writer = null;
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
  public SocketConnection(Socket commSocket)
    {
    /** Allow exceptions to be caught from this method. */
    try
      {
      
      // The passed socket is kept as is; a null socket throws NullPointerException here, because
      // only IOException is caught.
      socket = commSocket;
      reader = new PushbackBuffer( socket.getInputStream() );
      writer = new BufferingOutputStream ( socket.getOutputStream() );

      // Host and port come from the socket's remote end, so they hold the peer's numeric address
      // rather than a name.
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
      reader = null;
      writer = null;
      // Any IOException from getting the streams is reported as an argument error, after the
      // streams have been cleared.
      throw new IllegalArgumentException("Socket cannot be NULL");
      }
    }

  /**
   * Contruct an unconnected instance for ease of use.
   */
  public SocketConnection()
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
      // Negative values are ignored because Socket.setSoTimeout rejects them; zero means no read
      // timeout.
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
    // Uses the class defaults: 60000 ms to connect and 45000 ms per read.
    return openConnectionWithTimeouts(remoteHost,remotePort,forceClose,CONNECT_TIMEOUT,READ_TIMEOUT);
    }

  /**
   * Open the socket connection to the remote host/port. The ability to close and
   * reuse a connection is possible with forceClose set to true.
   *
   * @param remoteHost Host that should be connected to.
   * @param remotePort Port on the remote host to connect to.
   * @param forceClose when true close the previous connection.
   * @param connectTimeout Timeout for connecting
   * @param readTimeout Timeout for the read/operations on the socket 
   * @return true when we connected to the host at the specified port.
   */
  public boolean openConnectionWithTimeouts(String remoteHost, int remotePort, boolean forceClose, int connectTimeout, int readTimeout )
    {
    /** normal return value. */
    boolean retCode = false;


    // An existing socket is kept only when forceClose is false and it already points at the same
    // host and port.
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
        retCode = true;
        }
      }
    // Checked again rather than using else, because the branches above may have just closed the
    // socket and set it to null.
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
        // Set before connecting so the error log can name the target and a later isConnectedTo can
        // match.
        port = remotePort;

        /** Make a connection to specified server and get I/O streams from the Socket. */
        socket = new Socket();
        socket.setTcpNoDelay(true);
        // The read timeout is applied before connect, so the streams created below already honour
        // it.
        socket.setSoTimeout(readTimeout);
        final InetSocketAddress s = new InetSocketAddress(host,port);
        socket.connect(s, connectTimeout);
        reader = new PushbackBuffer(socket.getInputStream());
        writer =  new BufferingOutputStream(socket.getOutputStream());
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
        // A failed attempt resets all fields, leaving the same state as a new unconnected
        // instance.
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
    try
      {
      // If the socket close throws, the reader and writer are not closed, but the fields below are
      // still cleared.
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

    // A null remoteHost or an unconnected instance never matches.
    if (this.host != null && this.host.equalsIgnoreCase(remoteHost) && port == remotePort)
      retCode = true;
    return retCode;
    }


  /**
   * Look up the local IP address for this machine and store it in localIpAddress
   * for later use.
   *
   * @return localIpAddress of this machine.
   */
  public static final String getLocalIpAddress()
    {
    if (localIpAddress == null)
      {
      try
        {
        // Looked up once and cached; after a failure it stays null, so later calls retry.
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
    // Throws NullPointerException when no socket is held; check isOpen first.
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
   * Utility method to get the host name that this was connected to.
   *
   * @return host name that this object was attempting to connect to.
   */
  public final String getHost()
    {
    return host;
    }

  /**
   * Utility method to get the port that this was connected to.
   *
   * @return port that this object was attempting to connect to.
   */
  public final int getPort()
    {
    return port;
    }

  /**
   * Utility method to get the address of the host that this is connected to.
   *
   * @return host address of the socket's remote end.
   */
  public final String getRemoteHost()
    {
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
   * @return Reference to PushbackBuffer this object used to read from the socket.
   */
  public final PushbackBuffer getReader()
    {
    return reader;
    }

  /**
   * Get a reference to the writer object just incase additional parsing flexibility
   * called for.
   *
   * @return Reference to BufferingOutputStream this object used to write responses.
   */
  public final BufferingOutputStream getWriter()
    {
    return writer;
    }

  /**
   * Get a reference to the Socket object.
   *
   * @return Reference to Socket this object is using to communicate with target host.
   */
  public final Socket getSocket()
    {
    return socket;
    }

  /**
   *  Check to see if the communication socket is open
   *
   * @return true if a socket is held by this object.
   */
  public final boolean isOpen()
    {
    return socket != null;
    }
  }
