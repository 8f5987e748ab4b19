package unnamed;

import java.util.Locale;

/**
 * Holder of FTP constants only, so it cannot be instantiated.
 */
public class FtpConstants {
  // Prevent instanciation
  private FtpConstants() {
  }

  /**
   * Default locale for error messages.
   */
  public final static Locale DEFAULT_LOCALE = new Locale("en", "US");

  /**
   * Default port for commands connection.
   */
  public final static int DEFAULT_PORT = 21;

  /**
   * 100 (Positive Preliminary).
   * <P>Indicates that an initial positive reply has been sent before the final one.

   */
  public final static int POSITIVE_PRELIMINARY = 100;
  /**
   * 101 (Restart marker).
   */
  public final static int PRELIMINARY_101 = 101;
  /**
   * 102 (busy : wait for ... msec).
   */
  public final static int PRELIMINARY_102 = 102;
  /**
   * 103 (data connection already open : transfer starting).
   */
  public final static int PRELIMINARY_103 = 103;

  /**
   * 200 (Command okay).
   */
  public final static int COMMAND_OK = 200;
  /**
   * 201 (Data connection ready).
   */
  public final static int COMMAND_OK_201 = 201;
  /**
   * 202 (Command not implemented : superfluous).
   */
  public final static int COMMAND_NOT_IMPLEMENTED_SUPERFLUOUS = 202;

  /**
   * 300 (Positive Intermediate).
   * <P>This means that the command has been accepted before, but that some other one needs
   * to be processed before.
   * <br>This reply <b>must</b> must always be associated to one of the three next codes.
   */
  public final static int POSITIVE_INTERMEDIATE = 300;
  /**
   * 301 (Login needs account : send ACCT).
   */
  public final static int INTERMEDIATE_301 = 301;
  /**
   * 302 (Account not necessary).
   */
  public final static int INTERMEDIATE_302 = 302;

  /** Data types (TYPE A, E, I and L). */
  public final static int ASCII_DATA_TYPE = 100;
  public final static int EBCDIC_DATA_TYPE = 101;
  public final static int IMAGE_DATA_TYPE = 102;
  public final static int LOCAL_DATA_TYPE = 103;

  /** Data structures (STRU F, R and P). */
  public final static int FILE_DATA_STRUCTURE = 200;
  public final static int RECORD_DATA_STRUCTURE = 201;
  public final static int PAGE_DATA_STRUCTURE = 202;

  /** Transmission modes (MODE S, B and C). */
  public final static int STREAM_DATA_TRANSMISSION_MODE = 300;
  public final static int BLOCK_DATA_TRANSMISSION_MODE = 301;
  public final static int COMPRESSED_DATA_TRANSMISSION_MODE = 302;
}
