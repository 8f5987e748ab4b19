/*
 * Accepts connections for the plain server: acceptClient blocks on the given server's listening
 * socket, bound by offerService, and returns the new Socket, or null on an I/O error or accept
 * timeout.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

import wc.utils.logging.logging;

public class SocketServer extends SocketMaster
{
   private static String logName = "utilSocketServer";

public SocketServer()
{
String methodName="constructor";
}


@Override
public Socket acceptClient(SocketServer server)
{
String            methodName="acceptClient";
Socket            s=null;

   try
   {
      s=server.serverSocket.accept();
   }
   catch (IOException e)
   {
      logging.getInstance().catStackTrace(logName,methodName,e);
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,e);
      s=null;
   }

   return(s);
}



}
