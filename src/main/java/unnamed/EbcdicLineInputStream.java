package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * InputStream used by the FTP client to read the server's replies from an EBCDIC stream.
 * Line endings (LF 37, CR 13) are collapsed into a single LF byte.
 */
public class EbcdicLineInputStream extends FilterInputStream {
  // constructor
  /**
   * Creates a new <code>EbcdicLineInputStream</code> instance from the provided stream with EBCDIC charset.
   * @param sourceStream The original <code>InputStream</code>, from which we read bytes.
   */
  public EbcdicLineInputStream( InputStream sourceStream ){
    // EBCDIC line endings are collapsed, but the result is ASCII '\n' (10), not EBCDIC 37.
    super( new CrlfInputStream( sourceStream, 37, 13 ) );
  }
}
