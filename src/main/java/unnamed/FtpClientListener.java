/*
 * Callbacks an FTP client fires for control-connection open and close, each command sent, each
 * reply parsed, and byte counts of data moved.
 */
package unnamed;

import java.util.EventListener;

public interface FtpClientListener extends EventListener {

  public void observingChanged( boolean observering );
  public void controlConnectionOpened( );
  public void controlConnectionClosed( );
  public void commandSent( String command );
  public void replyReceived( FtpReply reply );
  public void dataReceived( int bytes );
  public void dataSent( int bytes );

}
