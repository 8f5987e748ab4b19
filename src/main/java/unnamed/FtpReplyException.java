/*
 * Unchecked exception holding the object, reply code and text of a failed FTP reply; getMessage
 * renders code 550 with text "No file" as "FTP Server stated : [550 No file]".
 */
package unnamed;

public class FtpReplyException extends RuntimeException {

  private Object source ;
  private int replyCode ;
  private String replyText ;

  private FtpReplyException() {
  }
  public FtpReplyException( Object source, int replyCode, String replyText ) {
    this.source = source ;
    this.replyCode = replyCode ;
    this.replyText = replyText ;
  }

  public Object getSource() {
    return source ;
  }

  public int getReplyCode() {
    return replyCode ;
  }

  @Override
  public String getMessage() {
    return new StringBuffer( "FTP Server stated : [" ).append( replyCode ).append( " " ).append( replyText ).append( "]" ).toString() ;
  }

}
