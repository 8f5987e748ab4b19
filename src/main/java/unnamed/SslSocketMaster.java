/*
 * Offers the same listening service over TLS, using a server socket from the JVM's default SSL
 * server socket factory instead of a plain one. The listener is kept in sslServerSocket, leaving
 * the inherited serverSocket untouched, which is why closeService is overridden to close that
 * field. No accept timeout is set here; the third argument of offerService goes to the factory.
 */
package unnamed;

import java.net.InetAddress;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import wc.utils.logging.logging;

public class SslSocketMaster extends SocketMaster
{
   private static String logName = "utilSslSocketMaster";
   
   public SSLServerSocketFactory  sslFactory=null;
   public SSLServerSocket         sslServerSocket=null;

public SslSocketMaster()
{
super();
}

//"localhost" and "127.0.0.1" bind on all interfaces, any other host binds on its own address
//the third argument is passed to the factory as the backlog
//SUCCESS=returns true
//FAILURE=returns false
@Override
public boolean offerService(String host, int port, int timeout)
{
String              methodName="offerService";
boolean             stat=true;
InetAddress         hostIp=null;

   try
   {
      setHost(host); setPort(port);
      // getDefault uses the JVM's default SSL context, so certificates and keys come from its
      // default configuration.
      sslFactory=(SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
      if (getHost().equals("localhost") | getHost().equals("127.0.0.1"))
         sslServerSocket=(SSLServerSocket)sslFactory.createServerSocket(getPort(),timeout);
      else
      {
      	  hostIp=InetAddress.getByName(getHost());
          // An unresolvable host throws here and makes offerService return false.
          sslServerSocket=(SSLServerSocket)sslFactory.createServerSocket(getPort(),timeout,hostIp);
      }

      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(logName,methodName,"Secure Server Socket:OK:host/port("+getHost()+"/"+getPort()+")");

   }                    //end try...
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:ServerSocket:"+e.toString());
      stat=false;
   }

   return(stat);

}


//SUCCESS=true
//FAILURE=false
@Override
public boolean closeService()
{
String    methodName="closeService";
boolean   stat=false;

   try
   {
   	   // If offerService never succeeded this field is null; the exception is caught and the
   	   // method returns false.
   	   sslServerSocket.close();

   	   if (logging.getInstance().pminReady())
           logging.getInstance().pmin(logName,methodName,"Secure Server Socket:CLOSED");

       stat=true;
   }
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:ServerSocket:"+e.toString());
   }

   return(stat);
}

}
