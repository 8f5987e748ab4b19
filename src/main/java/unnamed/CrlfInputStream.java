package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Collapses CR/LF line endings of the source stream into a single LF byte.
 */
public  class CrlfInputStream extends FilterInputStream {

  /**
   * Defaults are ASCII LF (10) and CR (13). The three-argument constructor overwrites them after
   * the initializers run.
   */
  private int lfByte = (int)'\n';
  private int crByte = (int)'\r';

  // constructors
  /**
   * Creates a new <code>CrlfInputStream</code> instance from the provided stream (ASCII charset).
   * @param sourceStream The original <code>InputStream</code>, from which we read bytes.
   */
  public CrlfInputStream( InputStream sourceStream ){
    // A one-byte pushback is needed to give back the byte read ahead after a line-end byte.
    super( new PushbackInputStream( sourceStream, 1 ) );
  }
  /**
   * Creates a new <code>CrlfInputStream</code> instance from the provided stream with another charset.
   * @param sourceStream The original <code>InputStream</code>, from which we read bytes.
   * @param lfByte The <code>byte</code> value for "Line Feed" (\n).
   * @param crByte The <code>byte</code> value for "Carriage Return" (\r).
   */
  public CrlfInputStream( InputStream sourceStream, int lfByte, int crByte ){
    this( sourceStream ) ;
    this.lfByte = lfByte ;
    this.crByte = crByte ;
  }

  // methods
  /**
   * Reads the next <code>byte</code> of data from the input stream.
   * A LF or CR byte, together with a directly following CR or LF byte, is returned as a single <i>LF</i> ('\n').
   * @return The next <code>byte</code> of data, or <code>-1</code> if the end of the stream is reached.
   * @exception IOException If an I/O error has occurred.
   */
  @Override
  public int read() throws IOException{
    int curByte = in.read();
    // LF, LF+CR, CR and CR+LF each come out as one '\n'. Two LFs in a row give two '\n', and the
    // output is always ASCII 10 whatever lfByte is.
    if( curByte == lfByte ){
      int nextByte = in.read();
      // Any other byte, including the next LF, is pushed back so the following read() returns it.
      if( nextByte != crByte && nextByte != -1 ){
        ((PushbackInputStream)( in )).unread( nextByte );
      }
      return (int)'\n' ;
    }
    if( curByte == crByte ){
      int nextByte = in.read();
      if( nextByte != lfByte && nextByte != -1 ){
        ((PushbackInputStream)( in )).unread( nextByte );
      }
      return (int)'\n' ;
    }
    return curByte ;
  }


  /**
   * Reads the bytes currently available from the input stream into the buffer array <code>buffer</code>.
   * The number of bytes actually read is returned as an integer.
   * @param buffer The buffer into which the data is read.
   * @return The total number of bytes read into the buffer.
   * @exception IOException If an I/O error has occurred.
   */
  @Override
  public int read( byte buffer[] ) throws IOException{
    return read( buffer, 0, buffer.length );
  }

  /**
   * Reads up to <code>length</code> of the currently available bytes from the input stream into an array of bytes.
   * @param buffer The buffer into which the data is read.
   * @param offset The start offset in the destination array <code>buffer</code>
   * @param length The maximum number of bytes to read.
   * @return The total number of bytes read into the buffer.
   * @exception IOException If an I/O error has occurred.
   */
  @Override
  public int read( byte buffer[], int offset, int length ) throws IOException{
    int writeBytes = offset;
    // Blocks for the first byte only when none is available, then stops when available() reports
    // nothing. Each byte goes through read(), so line endings are collapsed here too.
    if ( length > 0 && available() <= 0 ){
      int firstByte = read();
      if ( firstByte == -1 ){
        return -1;
      }
      buffer[writeBytes++] = (byte)( firstByte );
    }
    while ( available() > 0 && writeBytes < offset + length ){
      buffer[writeBytes] = (byte)( read() );
      writeBytes++;
    }
    return writeBytes - offset ;
  }
}
