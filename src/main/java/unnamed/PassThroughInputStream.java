package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * InputStream used by the FTP client that passes the server's replies through unchanged.
 */
public class PassThroughInputStream extends FilterInputStream{

  // constructor
  /**
   * Creates a new <code>PassThroughInputStream</code> instance from the provided stream.
   * @param sourceStream The original <code>InputStream</code>, from which we read bytes.
   */
  public PassThroughInputStream( InputStream sourceStream ){
    // No conversion: FilterInputStream passes every read straight to the source stream.
    super( sourceStream );
  }
}
