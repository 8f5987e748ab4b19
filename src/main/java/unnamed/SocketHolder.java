/*
 * Holds either a connected Socket or a ServerSocket and forwards port, address, close and stream
 * calls to whichever it is, checking with instanceof and casting. For a ServerSocket, each stream
 * request blocks in accept() and returns a stream of the newly accepted connection, so an input
 * stream and an output stream come from two separate accepts.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketHolder {
  private Object target  = null;

  public SocketHolder( Socket target ) {
    this.target = target ;
  }

  public SocketHolder( ServerSocket target ) {
    this.target = target ;
  }

  public boolean isSocket() {
     return ( target instanceof Socket ) ;
  }

  public boolean isServerSocket() {
    return ( target instanceof ServerSocket ) ;
  }

  // Methods
  public int getLocalPort2() {
    // Whatever is not a Socket takes the ServerSocket branch, since the constructors take only
    // those two types.
    if( isSocket() ) {
      return ((Socket)target).getLocalPort() ;
    } else {
      return ((ServerSocket)target).getLocalPort() ;
    }
  }

  public InetAddress getInetAddress2() {
    if( isSocket() ) {
      return ((Socket)target).getInetAddress() ;
    } else {
      return ((ServerSocket)target).getInetAddress() ;
    }
  }

  public void close3() throws IOException {
    if( isSocket() ) {
      ((Socket)target).close() ;
    } else {
      ((ServerSocket)target).close() ;
    }
  }

  @Override
  public String toString() {
    return  target.toString() ;
  }

  public InputStream getInputStream2() throws IOException {
    if( isSocket() ) {
      return ((Socket)target).getInputStream() ;
    } else {
      // the server way
      return ((ServerSocket)target).accept().getInputStream() ;
    }
  }

  public OutputStream getOutputStream2() throws IOException {
    if( isSocket() ) {
      return ((Socket)target).getOutputStream() ;
    } else {
      // the server way
      return ((ServerSocket)target).accept().getOutputStream() ;
    }
  }
}
