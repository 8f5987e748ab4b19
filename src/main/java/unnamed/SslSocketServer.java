/*
 * Server side of an SSL socket setup, which waits for one client connection on a listening socket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

import wc.utils.logging.logging;

public class SslSocketServer extends SslSocketMaster{
   private static String loggerName = "utilSslSocketServer";
   public SslSocketServer(){
      super();
      String serverName = "utilSslSocketServer";
   }
   @Override
   public Socket accept(SslSocketServer sock){
      String thisMethod = "acceptClient";
      Socket client = null;
      try {
         client = sock.sslServerSocket.accept();
      }catch(IOException ex) {
         if(logging.getInstance().perrReady()){
            logging.getInstance().perr(loggerName, thisMethod, ex.toString());
         }
      }

      return client;
   }


}
