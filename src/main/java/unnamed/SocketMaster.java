/*
 * Wraps one plain TCP listening socket and one client connection, reporting failures as false,
 * null, empty or zero results with a log entry rather than throwing. offerService binds
 * serverSocket and applies its accept timeout; a subclass's acceptClient then takes connections
 * from it, and closeService releases it. The clientSocket field is what the stream, read, write,
 * client-timeout and remote-address methods act on, so it must hold a connected socket before they
 * do useful work. host and port are shared state: offerService sets them, error messages quote
 * them, and closeConnection resets them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import wc.utils.logging.logging;

public class SocketMaster
{
   private static String logName = "utilSocketMaster";

   /**
    * Returned by both timeout getters when the read fails; since a timeout of 0 also means wait
    * forever, a 0 result alone does not tell failure from no limit.
    */
   public static final int     NONE=0;
   /**
    * In milliseconds; setServerTimeout and setTimeout use it in place of a negative argument.
    */
   public static final int     DEFAULT_TIMEOUT=(15*1000); //15 seconds
   /**
    * Length of the pending-connection queue handed to the plain ServerSocket.
    */
   public static final int     BACKLOG=500;
   public static final int     BUFFER_SIZE=4096;

   /**
    * Public so SocketServer.acceptClient can reach it on the server object passed in; null until
    * offerService succeeds, so closeService and the server-timeout methods fail, caught and
    * logged, before then.
    */
   public ServerSocket       serverSocket=null; //used for accept()
   public String             serverName=null;
   public String             host="";
   public int                port=0;
   /**
    * The one connection that the stream, read, write, client-timeout and remote-address methods
    * use; when it is null, read and write log and give up.
    */
   public Socket             clientSocket;


//"localhost" and "127.0.0.1" bind on all interfaces, any other host binds on its own address
//SUCCESS=returns true
//FAILURE=returns false
public boolean offerService(String host, int port, int timeout)
{
String methodName="offerService";
boolean               stat=true;

   try
   {
      // Stored before binding so the catch block can report the port even when the bind fails.
      setHost(host); setPort(port);

      // A ServerSocket built without an address binds the wildcard address, so a loopback name
      // here listens on every interface; any other name is resolved first, and an unknown host
      // throws and ends in false.
      if (getHost().equals("localhost") | getHost().equals("127.0.0.1"))
         serverSocket=new ServerSocket(getPort(),BACKLOG);
      else
         serverSocket=new ServerSocket(getPort(),BACKLOG,InetAddress.getByName(getHost()));

      //apply the timeout before logging the result
      setServerTimeout(timeout);

      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(logName,methodName,"Unsecure Server Socket:OK:host/port("+
                                    getHost()+"/"+getPort()+")");
   }                    //end try...
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:ServerSocket:"+e.toString());
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:communication port("+getPort()+")");
      stat=false;
   }

   // Only a resolve or bind failure makes this false; setServerTimeout's outcome does not affect
   // it, so offerService("localhost", 8080, -1) binds 8080, sets a 15000 ms accept timeout and
   // returns true.
   return(stat);

}



public boolean closeService()
{
String methodName="closeService";
boolean     stat=false;

   try
   {
      // With no bound socket this throws NullPointerException, which is caught below and reported
      // as false.
      serverSocket.close();

      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(logName,methodName,"Non-Secure Server Socket:CLOSED");

      stat=true;
   }
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:ServerSocket:"+e.toString());
   }

   return(stat);
}



public boolean closeConnection(Socket s)
{
String methodName="closeConnectionToServer";
boolean     stat=true;

   try
   {
         // Closes only the socket passed in; clientSocket is not touched, while host and port are
         // reset so later messages no longer quote the old endpoint.
         s.close();
         setHost("");setPort(0);
   }
   catch (Exception ex)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:"+ex.toString());
      stat=false;
   }

   return(stat);
}



public InputStream getInputStream()
{
String          methodName="getInputStream";
InputStream   stream=null;

   try
   {
      // Null is returned when there is no connection or the stream cannot be obtained.
      if (clientSocket!=null)
          stream=clientSocket.getInputStream();

   }
   	catch (IOException ex)
   	{
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR: while creating InputStream");
   	}

   return(stream);
}





public OutputStream getOutputStream()
{
String             methodName="getOutputStream";
OutputStream   stream=null;

   try    {
      if (clientSocket!=null) stream=clientSocket.getOutputStream();
   	}
   	catch (IOException ex)
   	{
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR: while creating OutputStream");
   	}

   return(stream);
}



public boolean write2(byte[] bytes)
{
String        methodName="write(bytes)";

   // Sends the whole array: write2(new byte[]{1,2,3}) writes 3 bytes.
   return(writeBytesPacket2(bytes,bytes.length));
}



public boolean writeBytesPacket2(byte[] bytes,int datalen)
{
String        methodName="writeBytesPacket(bytes)";
boolean       stat=true;

   try
   {
      if (clientSocket==null)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr(logName,methodName,"ERROR:socketOutput(null):CANNOT write to this socket...");
      }
      else
      {
         // This can still be null if the socket is already closed; the NullPointerException that
         // follows is caught and turns into false.
         OutputStream outStream=this.getOutputStream();
         // Writes bytes[0..datalen-1]; a datalen larger than the array makes write throw, which is
         // logged and returns false.
         outStream.write(bytes,0,datalen);
         // Pushes the data to the socket before returning rather than leaving it in a stream
         // buffer.
         outStream.flush();
         if (logging.getInstance().psapReady()) logging.getInstance().psap(logName,methodName,"OK:bytes written("+datalen+")");
      }
   }
   catch (Exception e)
   {
      stat=false;
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:"+host+"/"+port+" -> "+e.toString());
   }

   return(stat);
}



public String read()
{
String            methodName="read";
int               nextChar=-1;
int                   i=-1;

String          content=""; //contains the message

   // Returns the empty string when there is no connection.
   if (clientSocket==null)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,""+Thread.currentThread().getName()+":"+
                                                                        "socketInput(null):CANNOT read from this socket...");
   }
   else
   try
   {
      // One HTTP request is read through RequestReader; the result is the header text from
      // toHeaderString followed by the body, if any, decoded with the platform default charset.
      HttpMessage http= new RequestReader(getInputStream()).readHttpRequest();
      content =http.toHeaderString();
      if(http.getContent()!=null){
    	  content+=new String(http.getContent());
      }
      
     }
   catch (Exception e)
   {
      // On failure the result stays the empty string.
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,""+Thread.currentThread().getName()+":"+
                                                                        "ERROR:"+host+"/"+port+" -> "+e.toString());
   }

   return(content);
}

public int getServerTimeout()
{
String      methodName="getServerTimeout";
int         soTimeout=NONE;

   try
   {
      soTimeout=serverSocket.getSoTimeout();
   }
   catch (Exception e)
   {
      soTimeout=NONE;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR get socket timeout value");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

      return(soTimeout);

}


public boolean setServerTimeout(int timeout)
{
String      methodName="setServerTimeout";
boolean     stat=true;
int         soTimeout=timeout;

   // A negative value is replaced by DEFAULT_TIMEOUT and still applied, yet reported as false:
   // setServerTimeout(-5) sets 15000 ms and returns false; 0 passes through and makes accept wait
   // indefinitely.
   if (soTimeout<0)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Invalid socket timeout value("+soTimeout+")");
      soTimeout=DEFAULT_TIMEOUT;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:new socket timeout value("+soTimeout+")");
      stat=false;
   }

   try
   {
      // Throws, caught below, when no server socket has been bound yet.
      serverSocket.setSoTimeout(soTimeout);
      if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(logName,methodName,"new server socket timeout("+
                                                                            serverSocket.getSoTimeout()+")");
   }
   catch (Exception e)
   {
      stat=false;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR setting socket timeout value");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

   return(stat);

}

public int getTimeout()
{
String      methodName="getTimeout";
int         soTimeout=NONE;

   try
   {
      // A null clientSocket throws here and yields NONE.
      soTimeout=clientSocket.getSoTimeout();
   }
   catch (Exception e)
   {
      soTimeout=NONE;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR get socket timeout value");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

      return(soTimeout);

}


public boolean setTimeout(int timeout)
{
String      methodName="setTimeout";
boolean     stat=true;
int         soTimeout=timeout;

   // Same rule as setServerTimeout, applied to clientSocket: reads block at most this long, and 0
   // removes the limit.
   if (soTimeout<0)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Invalid socket timeout value("+soTimeout+")");
      soTimeout=DEFAULT_TIMEOUT;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:new socket timeout value("+soTimeout+")");
      stat=false;
   }

   try
   {
      clientSocket.setSoTimeout(soTimeout);
      if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(logName,methodName,"new client socket timeout("+
                                                                            clientSocket.getSoTimeout()+")");
   }
   catch (Exception e)
   {
      stat=false;
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR setting socket timeout value");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

   return(stat);

}



/**
 * Returns null at this level; SocketServer overrides it to accept from the given server's socket.
 */
public Socket acceptClient(SocketServer socketServer)
{
   return(null);
}

/**
 * Returns null at this level.
 */
public Socket accept(SslSocketServer acceptor)
{
   return(null);
}

public String getRemoteIpAddress()
{
String      methodName="getRemoteIpAddress";
String      ipAddress="";

   if (clientSocket!=null)
   {
      // The peer's numeric address; the empty string when there is no connection.
      ipAddress=clientSocket.getInetAddress().getHostAddress();
   }

   return(ipAddress);
}



public String getRemoteHostName()
{
String      methodName="getRemoteHostName";
String      hostname="";

   // getHostName may do a reverse lookup and returns the textual address when none is found.
   if (clientSocket!=null)  hostname=clientSocket.getInetAddress().getHostName();
   return(hostname);
}


public static String getLocalIpAddress()
{
String      methodName="getLocalIpAddress";
String      ipAddress="";

   try
   {
      // Stays the empty string when the local host cannot be resolved.
      ipAddress=InetAddress.getLocalHost().getHostAddress();
   }
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Unable to get the local ip address");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

   return(ipAddress);
}



public static String getLocalHostname()
{
String      methodName="getLocalHostname";
String      hostname="";

   try
   {
      hostname=InetAddress.getLocalHost().getHostName();

   }
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Unable to get the local ip address");
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
   }

   return(hostname);
}



//overridable by subclasses

   public boolean isSecure()
   {
      // Plain sockets report false; a secure subclass can override this.
      return(false);
   }

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public int getPort() {
      return port;
   }

   public void setPort(int port) {
      this.port = port;
   }

}
