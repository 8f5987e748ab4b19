package unnamed;

/**
 * Indicates a problem with parsing an individual log line.
 */
public class LogParseException extends Exception {

  /**
   * Set by the parser when the stream itself failed (open, read or header errors), as opposed to a
   * single unparseable line.
   */
  private boolean fatal;
  /**
   * Raw text of the offending line; null when the failure was not tied to one line.
   */
  private String line;

  public LogParseException() {
    super();
  }

  public LogParseException(String message) {
    super(message);
  }

  public LogParseException(String message, String line) {
    super(message);
    this.line = line;
  }

  public LogParseException(Throwable cause) {
    super(cause);
  }

  public LogParseException(Throwable cause, String line) {
    super(cause);
    this.line = line;
  }

  /**
   * @return whether part of the log couldn't be read
   */
  public boolean isFatal() {
    return fatal;
  }

  public void setFatal(boolean fatal) {
    this.fatal = fatal;
  }
  
  /**
   * @return line that failed parsing
   */
  public String getLine() {
    return line;
  }
  
  public void setLine(String line) {
    this.line = line;
  }
}
