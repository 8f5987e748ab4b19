/*
 * Reports one FtpDownloader's FTP events to that downloader and to the log. Opening the control
 * connection logs a message through the client and restarts downloadTimer; closing it logs, ends
 * the download, cleans up and logs the timer's description as the total download time. PORT
 * commands and 227 passive replies are parsed only to log the data port, and both data events pass
 * their byte counts to client.reportProgress.
 */
package unnamed;

import wc.utils.logging.logging;

public class FtpStatusListener implements FtpClientListener {
  final private static String logTag = "FTPClientAdapter" ;
  public FtpDownloader client = null ;
  public RequestTimer downloadTimer = null ;

  /**
   * Initialization of the object.
   *
   */

  public FtpStatusListener( FtpDownloader c ){
    String methodName = "constructor" ;
    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "BEGIN...");
    }

    client = c ;
    downloadTimer = new RequestTimer();

    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "END.");
    }
  }

  @Override
  public void observingChanged( boolean observering ){
    String methodName = "isObserving" ;
    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "observering(" + observering + ")");
    }
  }

  @Override
  public void controlConnectionOpened(){
    String methodName = "controlConnectionOpened" ;
    String msg = "Connected to the FTP Server." ;
    client.log(  msg );
    // Restarting here means the time logged on close runs from when the control connection opened.
    downloadTimer.restart();
  }


  @Override
  public void controlConnectionClosed(){
    String methodName = "controlConnectionClosed" ;
    String msg = "Closed connection to the FTP Server." ;
    client.log(  msg );

    // finishDownload runs before cleanup each time the control connection closes.
    client.finishDownload();
    client.cleanup();

    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "total download time(" + downloadTimer.describe() + ")" );
    }

 }


  @Override
  public void commandSent( String command ){
    String methodName = "commandSent" ;
    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "command(" + command + ")" );
    }

    // Check for the PORT command to log which source port will be used for the transfer.
    if( command.startsWith("PORT") ){
      // Fields 5 and 6 are read as p1 and p2 of PORT h1,h2,h3,h4,p1,p2, and the port is p1*256+p2;
      // for example 19 and 137 give 19*256+137 = 5001.
      String split1 = StringUtil.getTokenIndex( command, "," , 5 );
      String split2 = StringUtil.getTokenIndex( command, "," , 6 );
      int port = ( ( DateFormatter2.parseInt(0,split1) ) * 256 ) + DateFormatter2.parseInt(0,split2);

      if( logging.getInstance().pminReady() ){
        logging.getInstance().pmin( logTag, methodName, "ACTIVE mode on port(" + port + ")" );
      }

    }
  }


  @Override
  public void replyReceived( FtpReply reply ){
    String methodName = "replyReceived" ;

    if( logging.getInstance().pminReady() ){
      logging.getInstance().pmin( logTag, methodName, "reply(" + reply.getReplyCode() + ":" + reply.getReplyText() + ")" );
    }


    if( reply.getReplyCode()  == FtpReply.ENTERING_PASSIVE_MODE ){
      String split1 = StringUtil.getTokenIndex( reply.getReplyText(), "," , 5 );
      // In a 227 reply the sixth field carries the closing parenthesis, as in "Entering Passive
      // Mode (10,0,0,1,19,137)", so it is split again on ")" to keep only 137 before the port is
      // computed.
      String split2 = StringUtil.getTokenIndex( StringUtil.getTokenIndex( reply.getReplyText(), "," , 6 ),")", 1 );
      int port = ( ( DateFormatter2.parseInt(0,split1) ) * 256 ) + DateFormatter2.parseInt(0,split2);

      if( logging.getInstance().pminReady() ){
        logging.getInstance().pmin( logTag, methodName, "PASSIVE mode on port(" + port + ")" );
      }
    }
  }


  @Override
  public void dataReceived( int bytes ){
    String methodName = "dataReceived" ;
    // Both directions report to the same progress call, so uploads and downloads add up alike.
    client.reportProgress( bytes );
  }

  @Override
  public void dataSent( int bytes ){
    String methodName = "dataSent" ;
    client.reportProgress( bytes );
  }
}
