package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * One parsed FTP server reply: a three-digit code, the text after it, optional multi-line lines,
 * and a locale bundle for descriptive messages.
 */
public class FtpReply {

  /**
   * Code returned for unknown replies.
   */
  private static final int UNKNOWN_REPLY_CODE = -1 ;

  /**
   * 110 Restart marker reply.
   */
  public static final int RESTART_MARKER = 110 ;
  /**
   * 120 Service ready in nnn minutes.
   */
  public static final int SERVICE_READY_IN_MINUTES = 120 ;
  /**
   * 125 Data connection already open; transfer starting.
   */
  public static final int DATA_CONNECTION_OPEN = 125 ;
  /**
   * 150 File status okay; about to open data connection.
   */
  public static final int FILE_STATUS_OK = 150 ;
  /**
   * 200 Command okay.
   */
  public static final int COMMAND_OK = 200 ;
  /**
   * 202 Command not implemented, superfluous at this site.
   */
  public static final int COMMAND_NOT_IMPLEMENTED = 202 ;
  /**
   * 211 System status, or system help reply.
   */
  public static final int SYSTEM_STATUS = 211 ;
  /**
   * 212 Directory status.
   */
  public static final int DIRECTORY_STATUS = 212 ;
  /**
   * 213 File status.
   */
  public static final int FILE_STATUS = 213 ;
  /**
   * 214 Help Message.
   * On how to use the server or the meaning of a particular
   * non-standard command.  This reply is useful only to the
   * human user.
   */
  public static final int HELP_MESSAGE = 214 ;
  /**
   * 215 NAME system type.
   * Where NAME is an official system name from the list in the
   * Assigned Numbers document.
   */
  public static final int SYSTEM_TYPE = 215 ;
  /**
   * 220 Service ready for new user.
   */
  public static final int SERVICE_READY = 220 ;
  /**
   * 221 Service closing control connection.
   * Logged out if appropriate.
   */
  public static final int SERVICE_CLOSING = 221 ;
  /**
   * 225 Data connection open; no transfer in progress.
   */
  public static final int DATA_CONNECTION_OPEN_NO_TRANSFER = 225 ;
  /**
   * 226 Closing data connection.
   * Requested file action successful (for example, file
   * transfer or file abort).
   */
  public static final int CLOSING_DATA_CONNECTION = 226 ;
  /**
   * 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2).
   */
  public static final int ENTERING_PASSIVE_MODE = 227 ;
  /**
   * 230 User logged in, proceed.
   */
  public static final int USER_LOGGED_IN = 230 ;
  /**
   * 250 Requested file action okay, completed.
   */
  public static final int FILE_ACTION_OK = 250 ;
  /**
   * 257 "PATHNAME" created.
   */
  public static final int PATHNAME_CREATED = 257 ;
  /**
   * 331 User name okay, need password.
   */
  public static final int USER_NAME_OK_NEED_PASSWORD = 331 ;
  /**
   * 332 Need account for login.
   */
  public static final int NEED_ACCOUNT = 332 ;
  /**
   * 350 Requested file action pending further information.
   */
  public static final int FILE_ACTION_PENDING = 350 ;
  /**
   * 421 Service not available, closing control connection.
   * This may be a response to any command if the service knows it
   * must shut down.
   */
  public static final int SERVICE_NOT_AVAILABLE = 421 ;
  /**
   * 425 Can't open data connection.
   */
  public static final int CANT_OPEN_DATA_CONNECTION = 425 ;
  /**
   * 426 Connection closed; transfer aborted.
   */
  public static final int CONNECTION_CLOSED_TRANSFER_ABORTED = 426 ;
  /**
   * 450 Requested file action not taken.
   * File unavailable (e.g., file busy).
   */
  public static final int FILE_UNAVAILABLE = 450 ;
  /**
   * 451 Requested action aborted: local error in processing.
   */
  public static final int LOCAL_ERROR = 451 ;
  /**
   * 452 Requested action not taken.
   * Insufficient storage space in system.
   */
  public static final int INSUFFICIENT_STORAGE = 452 ;
  /**
   * 500 Syntax error, command unrecognized.
   * This may include errors such as command line too long.
   */
  public static final int SYNTAX_ERROR = 500 ;
  /**
   * 501 Syntax error in parameters or arguments.
   */
  public static final int SYNTAX_ERROR_PARAMETERS = 501 ;
  /**
   * 502 Command not implemented.
   */
  public static final int COMMAND_NOT_IMPLEMENTED_ERR = 502 ;
  /**
   * 503 Bad sequence of commands.
   */
  public static final int BAD_COMMAND_SEQUENCE = 503 ;
  /**
   * 504 Command not implemented for that parameter.
   */
  public static final int PARAMETER_NOT_IMPLEMENTED = 504 ;
  /**
   * 530 Not logged in.
   */
  public static final int NOT_LOGGED_IN = 530 ;
  /**
   * 532 Need account for storing files.
   */
  public static final int NEED_ACCOUNT_FOR_STORING = 532 ;
  /**
   * 550 Requested action not taken.
   * File unavailable (e.g., file not found, no access).
   */
  public static final int FILE_UNAVAILABLE_ERR = 550 ;
  /**
   * 551 Requested action aborted: page type unknown.
   */
  public static final int PAGE_TYPE_UNKNOWN = 551 ;
  /**
   * 552 Requested file action aborted.
   * Exceeded storage allocation (for current directory or
   * dataset).
   */
  public static final int EXCEEDED_STORAGE = 552 ;
  /**
   * 553 Requested action not taken.
   * File name not allowed.
   */
  public static final int FILE_NAME_NOT_ALLOWED = 553 ;

  // constants for the message resource bundle
  /**
   * Bundle name.
   */
  private final static String bundleName = "wc/org/finj/FTPMessage" ;
  /**
   * The error code's prefix.
   */
  private final static String codePrefix = "code_";
  /**
   * The default error code.
   */
  private final static String defaultCodeKey = codePrefix + "default";

  // instance variables
  private ResourceBundle bundle = null ;
  private int replyCode = 0 ;
  private String replyText = null ;
  private String[] replyLines = null ;

  // constructor(s)
  private FtpReply() {
  }

  /**
   * Creates an <i>FtpReply</i> object, using default <i>Locale</i>.
   * @param line Human readable message from the server.
   */
  public FtpReply( String line ) {
    this( line, null, FtpConstants.DEFAULT_LOCALE );
  }

  /**
   * Creates an <i>FtpReply</i> object containing all lines of reply from server, using default <i>Locale</i>.
   * @param line The message we received first (should contain error code).
   * @param lines The lines of a multi line reply.
   */
  public FtpReply( String line, String[] lines ) {
    this( line, lines, FtpConstants.DEFAULT_LOCALE );
  }

  /**
   * Creates an <i>FtpReply</i> object.
   * @param line Human readable message from the server.
   * @param locale Locale to be used.
   * @exception IllegalArgumentException If no error code/message can be found.
   */
  public FtpReply( String line, Locale locale ) throws IllegalArgumentException {
    this( line, null, locale );
  }

  /**
   * Initialization of the object.
   * @param line The message we received first (should contain error code).
   * @param lines The lines of a multi line reply.
   * @param locale Locale to be used.
   * @exception IllegalArgumentException If no error code/message can be found.
   */
  public FtpReply( String line, String[] lines, Locale locale ) throws IllegalArgumentException {
    // Code and text are parsed before construction, so a malformed line throws
    // IllegalArgumentException and no object is created.
    this( parseCode(line), parseMessage(line), lines, locale );
  }

  /**
   * Initialization of the object.
   * @param code Error code.
   * @param text Error text message.
   * @param lines The lines of a multi line reply.
   * @param locale Locale to be used.
   */
  public FtpReply( int code, String text, String[] lines, Locale locale ) {
    super() ;
    replyCode = code ;
    replyLines = lines ;
    replyText = text ;
    // The bundle is loaded for every reply. If it cannot be found, ResourceBundle.getBundle throws
    // MissingResourceException from the constructor.
    bundle = ResourceBundle.getBundle( bundleName, locale );
  }

  // public static methods
  /**
   * Says if the server's reply is a multiline reply or not.
   * Kept for backward compatibility; prints a warning and delegates to <code>opensMultilineReply( String )</code>.
   * @see #opensMultilineReply(String)
   * @param line The line to be analysed.
   */
  public static boolean startsMultilineReply( String line ) {
    System.err.println( "THE METHOD FTPReply.startsMultilineReply(String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPReply.opensMultilineReply(String) INSTEAD" );
    return opensMultilineReply( line );
  }

  /**
   * Says if the server's reply is a multiline reply or not.
   * @param line The line to be analysed.
   */
  public static boolean opensMultilineReply( String line ) {
    // we look after the fourth char (the position of '-' in reply)
    return line.charAt( 3 ) == '-' ;
  }

  /**
   * Says if we're done with something.
   * This method is useful after the reception of a multiline server's reply.
   * @param line The line to be analysed.
   * @param code The first code to be considered.
   * @return <code>true</code> if the given line finishes the current reply.
   */
  public static boolean isEndOfReply( String line, int code ) {
    int newCode = UNKNOWN_REPLY_CODE ;
    try {
      // An unparsable line is not an error here; it simply does not end the reply.
      newCode = parseCode( line );
    } catch( IllegalArgumentException iae ) {}
    // Only reached with a line of at least three characters, since shorter ones fail parsing. A
    // line of exactly three characters still throws at charAt(3).
    return ( code == newCode && line.charAt( 3 ) == ' ' );
  }

  /**
   * Gets the code of the server's reply.
   * @return The code provided by server.
   * @param line The line to be analysed.
   * @exception IllegalArgumentException If no error code can be found.
   */
  public static int parseCode( String line ) throws IllegalArgumentException {
    try {
      return Integer.parseInt( line.substring( 0, 3 ) );
    } catch( NumberFormatException nfe ) {
      throw new IllegalArgumentException( line.substring( 0, 3 ) + " is obviously not a valid FTP error code !" );
    } catch( Exception e ) {
      throw new IllegalArgumentException( "There is obviously no valid FTP error code on line : '" + line + "'" );
    }
  }

  /**
   * Gets the message of the server's reply.
   * @return The message provided by server.
   * @param line The line to be analysed.
   * @exception IllegalArgumentException If no error text can be found.
   */
  public static String parseMessage( String line ) throws IllegalArgumentException {
    try {
      return line.substring( 4, line.length() ).trim();
    } catch( Exception e ) {
      throw new IllegalArgumentException( "Impossible to extract the message part of : '" + line + "' !" );
    }
  }

  // object methods
  /**
   * Gets the reply code of the server.
   */
  public int getReplyCode() {
    return replyCode ;
  }

  /**
   * Gets the localized message for the reply code.
   */
  public String getText() {
    return getMessageForCode( replyCode );
  }

  /**
   * Gets the reply text as is, if it's possible (for example not in passive mode).
   */
  public String getReplyText() {
    return replyText ;
  }

  /**
   * Says whether this reply is multiline or not.
   */
  public boolean isMultiline() {
    return replyLines != null ;
  }

  /**
   * Gets all lines of the server's reply.
   * @return All server's reply, as a String array.
   */
  public String[] getLines() {
    return replyLines ;
  }

  /**
   * Gets the error message corresponding to the reply code received.
   * @param code The reply code received.
   * @return The error message corresponding to the reply code received.
   */
  public String getMessageForCode( int code ) {
    try {
      return bundle.getString( codePrefix + code );
    } catch( MissingResourceException mre ) {
      return bundle.getString( defaultCodeKey );
    }
  }

  /**
   * Gets the obtained address using a Passive mode request.
   * @return The remove address and port which must be used for data transfer in Passive Mode.
   */
  public String[] parsePassiveAddress() throws FtpReplyException {
    String address;
    String[] pasvParams = null ;
    StringTokenizer st = null;
    int ptr = 0 ;

    int dbp1 = replyText.indexOf( "(" );
    int dbp2 = replyText.indexOf( ")" ) ;

    // Only the presence of both parentheses is checked; the fields between them are not validated.
    if ( dbp1 == -1 || dbp2 == -1 ) {
      throw new FtpReplyException( this, UNKNOWN_REPLY_CODE, "This is not a valid answer to the PASV command.");
    }

    pasvParams = new String[2];
    address = "";

    String pasvString = replyText.substring( dbp1 + 1, dbp2 );
    st = new StringTokenizer( pasvString, "," );
    while ( st.hasMoreTokens() && ptr < 6 ) {
      // At the fifth field the dotted host is saved, and address is reused to hold p1*256.
      if ( ptr == 4 ) {
        pasvParams[0] = address;
        try {
          address = Integer.toString( Integer.parseInt( st.nextToken() ) * 256 );
        } catch ( Exception e ) {
          // A non-numeric p1 makes p1 count as zero.
          address = "0";
        }
      }
      if ( ptr > 0 && ptr < 4 ) {
        address = new StringBuffer( address ).append( "." ).toString() ;
      }
      if ( ptr < 4 ) {
        address = new StringBuffer( address ).append( st.nextToken() ).toString() ;
      }else if( ptr == 5 ) {
        try {
          // If p2 is not numeric, the port stays at p1*256.
          address = Integer.toString( Integer.parseInt( address ) + Integer.parseInt( st.nextToken() ) );
        } catch ( Exception e ) {}
      }
      ptr++;
    }
    // With fewer than five fields, element 0 stays null and element 1 holds only part of the host.
    pasvParams[1] = address;
    return pasvParams;
  }

  /**
   * Gets the quoted path of the reply text.
   * @return The quoted path portion of the reply, if there is one.
   */
  public String getQuotedPath() {
    String afterFirstQuote = replyText.substring( replyText.indexOf( '"' ) + 1, replyText.length() );
    return afterFirstQuote.substring( 0, afterFirstQuote.indexOf( '"' ) ) ;
  }
}
