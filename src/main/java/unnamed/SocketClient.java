package unnamed;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import wc.utils.logging.logging;

/**
 * SocketClient Class that opens a TCP/IP connections and leaves it open based
 * on what the subclass has requested. The Subclass has access to methods and
 * member variables (writer/reader) in order to communicate with the remote server.
 */
public class SocketClient
  extends SocketMaster
  {
  /** Tag used to log messages for this class. */
  public static final String  LOG_NAME     = "utilSocketClient";

  /** Last error that this instance encountered during execution. */
  public String lastError = "";

  /** Set when an open was attempted, cleared when the socket is closed. */
  private boolean socketOpened = false;
  /**
   * Contruct a copy of the SocketMaster object.
   *
   * @param sm object whose socket, host and port are taken over.
   */
  public SocketClient(SocketMaster sm)
    {
    String     methodName = "constructor";

    // just initialize the error string.
    this.lastError = "";
    // The socket object is shared with the given SocketMaster, not copied, so closing either one
    // closes it for both.
    this.clientSocket = sm.clientSocket;
    setHost(sm.host);
    setPort(sm.port);
    try
      {
      // A 15000 ms timeout is set through SocketMaster before the socket options, and a failure
      // here is logged only as a warning.
      setTimeout( 15*1000 );
      clientSocket.setTcpNoDelay(true);
      }
    catch(SocketException exSock)
      {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(LOG_NAME, methodName, "WARNING: Failed to set Socket options ("+exSock.toString()+")");
      }
    }

  /**
   * Constructor for a SocketClient that sets the host and port for the instance
   * of the class. The port is parsed from a string, -1 if it cannot be parsed.
   *
   * @param host remote host to connect to.
   * @param port remote port to connect to.
   */
  public SocketClient(String host, String port)
    {
    // A port string that cannot be parsed becomes -1, so openSocket later refuses it with "port is
    // less than zero".
    this(host, DateFormatter2.parseInt(-1, port));
    }

  /**
   * Constructor for a SocketClient that sets the host and port for the instance
   * of the class.
   *
   * @param host remote host to connect to.
   * @param port remote port to connect to.
   */
  public SocketClient(String host, int port)
    {
    String     methodName = "constructor";

    // just initialize the error string.
    this.lastError = "";
    setHost(host);
    setPort(port);
    }


  /**
   * Open a socket connection to the host and port that the instance of this object
   * has been configured to use. Will not Log anything if a problem occurs. This method
   * uses a read timeout of 15 seconds.
   *
   * @see #open
   *
   * @return true if socket was opened, false otherwise.
   */
  public boolean openQuietly()
    {
    return openSocket( 15*1000 , true );
    }


  /**
   * Open a socket connection to the host and port that the instance of this object
   * has been configured to use. Will log issues if a problem occurs. This method
   * uses a read timeout of 15 seconds.
   *
   * @return true if socket was opened, false otherwise.
   */
  public boolean open()
    {
    return openSocket( 15*1000 , false );
    }

  /**
   *  Open the socket and set the read timeout for the socket to be the passed value in
   * milliseconds. The timeout can be zero which implies no timeout.
   *
   * @param ms read timeout in milliseconds.
   *
   * @see #open
   *
   * @return true if socket was opened, false otherwise.
   */
  public boolean openWithTimeout(int ms)
    {
    return openSocket( ms , false );
    }

  /**
   * Open the socket for this class. The quiet boolean will cause this method
   * to not log messages if things do not work smoothly.
   *
   * @param timeout read timeout in milliseconds.
   * @param quiet provided to not print errors if boolean set to true
   *
   * @return true if socket was opened, false otherwise.
   */
  private boolean openSocket(int timeout, boolean quiet)
    {
    String          methodName = "openSocket";
    boolean         retCode = false;

    // Host and port are checked before any socket is made; each failure only sets lastError and
    // returns false.
    if (getHost() == null)
      {
      this.lastError = "ERROR:host is null";
      if (!quiet && logging.getInstance().perrReady())
        logging.getInstance().perr(LOG_NAME, methodName, this.lastError);
      }
    else if (getPort() < 0)
      {
      this.lastError = "ERROR:port is less than zero";
      if (!quiet && logging.getInstance().perrReady())
        logging.getInstance().perr(LOG_NAME, methodName, this.lastError);
      }
    else
      {
      try // to open up a connection
        {
        // A new socket replaces any held one without closing it.
        clientSocket = new Socket();
        // The timeout argument is the read timeout; the connect wait below comes from getTimeout
        // instead.
        clientSocket.setSoTimeout( timeout );
        clientSocket.setTcpNoDelay(true);
        final InetSocketAddress s = new InetSocketAddress( getHost() , getPort() );
        clientSocket.connect( s , getTimeout() );
        if (logging.getInstance().pmedReady()) 
          logging.getInstance().pmed(LOG_NAME, methodName, "socket established to ("+getHost()+","+getPort()+"),timeout("+clientSocket.getSoTimeout()+")");
        retCode = true;
        }
      catch (ConnectException exConn)
        {
        this.lastError = "ERROR:Unable to connect to (" + getHost() + ":" + getPort() + ")";
        if (!quiet )
          {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_NAME, methodName, this.lastError );
          if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_NAME, methodName, exConn);
          }
        }
      catch (Exception ex)
        {
        this.lastError = "ERROR:" + ex.toString();
        if (!quiet)
          {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_NAME, methodName, this.lastError);
          if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_NAME, methodName, ex);
          }
        }
      }
    
    // Set even when the open failed, so isSocketOpened reports that an open was attempted, not
    // that it worked.
    socketOpened = true;
    
    return retCode;
    }

  /**
   * Close the read and write sides of the socket connection and then the socket
   * object itself.
   *
   * @return true if connection was closed on the socket, false otherwise.
   */
  public boolean closeSocket()
    {
    String    methodName = "closeSocket";
    boolean   retCode    = false;

    if (clientSocket == null)
      {
      this.lastError = "ERROR:nothing to close. socket is null.";
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(LOG_NAME, methodName, this.lastError);
      }
    else
      {
      try
        {
        // Output is shut down before input so the peer sees the end of the stream before the
        // socket is closed.
        clientSocket.shutdownOutput();
        clientSocket.shutdownInput();
        clientSocket.close();
        retCode = true;
        }
      catch (Exception ex)
        {
        this.lastError = "ERROR:"+ex.toString();
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(LOG_NAME, methodName, this.lastError);
        if (logging.getInstance().perrReady())
          logging.getInstance().perrStackTrace(LOG_NAME, methodName, ex);
        }
      }
    
    // Cleared whether or not closing worked.
    socketOpened = false;
    
    return retCode;
    }

  /**
   * Indicate if an error happened during the last activity preformed on the socket.
   * Error could occur during open or closing operations. The instance can
   * be checked for an error after each of these methods if desired.
   *
   * @return True if an error occured in the previous execution of the instance.
   */
  public boolean hasError()
    {
    boolean returnValues = false;
    // lastError is set on failures and is only ever reset to empty in the constructors, so an old
    // error stays visible after later successful calls.
    if (this.lastError.equals("") == false)
      returnValues = true;
    return returnValues;
    }

  /**
   *  Write a string message to the socket and return the read value.
   *
   * @param message message to send.
   *
   * @return String which was read from the socket.
   */
  public String communicateMessage( String message )
    {
    String    methodName   = "communicateMessage";
    String    returnValues = "";
    
    if ( open() )
      {
      // The message is encoded with the platform default charset.
      if ( write2( message.getBytes() ) )
        {
        returnValues = read( );
        }
      // The socket is closed after each exchange, so every call opens a new connection.
      closeSocket();
      }
    
    return returnValues;
    }

  /**
   *  Write a message to the socket and return the read value.
   *
   * @param message message to send.
   * @param timeout read timeout in milliseconds.
   *
   * @return String which was read from the socket.
   */
  public String communicateMessageWithTimeout( String message, int timeout )
    {
    String returnValues = "";

    if ( openWithTimeout( timeout ) )
      {
      if ( write2( message.getBytes() ) )
        {
        try
          {
          final InputStream buffer = getInputStream();
          final byte[] inBuffer = new byte[ 1024 * 4 ];
          // make sure we retreived something.
          final int count = buffer.read( inBuffer, 0, inBuffer.length );
          // A count of -1 at end of stream or 0 leaves the empty result.
          if ( count > 0 )
            returnValues = new String( inBuffer, 0, count );
          }
        catch ( final Exception ex )
          {
          if ( logging.getInstance().perrReady() )
            logging.getInstance().perrStackTrace( LOG_NAME , "communicateMessageWithTimeout" , ex );

          // Errors come back in the returned string with an "ERROR:" prefix rather than as an
          // exception, so callers must check the text.
          returnValues = "ERROR:"
                       + "Unable to read from socket to \""+getHost()+":"+getPort()+"\"";
          }
        }
      else
        {
        if ( logging.getInstance().perrReady() )
          logging.getInstance().perr( LOG_NAME , "communicateMessageWithTimeout" ,
                                      "ERROR:"
                                      + "Unable to send message("+message+") to \""+getHost()+":"+getPort()+"\""
                                      );

        returnValues = "ERROR:"
                     + "Unable to send message to \""+getHost()+":"+getPort()+"\"";
        }
      closeSocket();
      }
    else
      {
      if ( logging.getInstance().perrReady() )
        logging.getInstance().perr( LOG_NAME , "communicateMessageWithTimeout" ,
                                    "ERROR:"
                                    + "Unable to open socket to \""+getHost()+":"+getPort()+"\""
                                    );

      returnValues = "ERROR:"
                   + "Unable to open socket to \""+getHost()+":"+getPort()+"\"";
      }

    return returnValues;
    }
  
  public boolean isSocketOpened()
  {
      return this.socketOpened;
  }

  }
