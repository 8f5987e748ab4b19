package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads concatenated gzip members: after each member's trailer the inflater is reset and a new
 * header is parsed; bytes the inflater read past a member's end are kept in pendingBuffer and
 * served before reading further from source.
 */
public final class GzipInflaterStream extends InputStream 
{
  private static final String logName="utilGzipInputStream"; // logging type

  private InputStream source;
  private final int bufferSize;
  private byte[] inputBuffer;
  private byte[] outputBuffer;
  private byte[] pendingBuffer;
  private byte[] header;
  private byte[] trailer;
  private byte[] tail;
  private final Inflater inflater;
  private int inputLength;
  private int outputAvailable;
  private int pendingCount;
  private int spare;
  private int outputPos;
  private int pendingPos;
  private boolean headerRead;

  /**
  * Creates a new gzip input stream from the supplied
  * input stream using an inflater and buffer of default
  * size (512 bytes).
  *
  * @param source the supplied input stream
  */
  public GzipInflaterStream(InputStream source)
  {
    // Inflater(true) expects raw deflate data with no zlib wrapper, because this class strips the
    // gzip header and trailer itself.
    this(source, new Inflater(true), 512);
  }

  /**
  * Creates a new gzip input stream from the supplied
  * input stream and buffer size using default
  * inflater.
  *
  * @param source the supplied input stream
  * @param size the buffer size
  */
  public GzipInflaterStream(InputStream source, int size)
  {
    this(source, new Inflater(true), size);
  }

  /**
  * Creates a new gzip input stream from the supplied
  * input stream, inflater and buffer size.
  *
  * @param source the supplied input stream
  * @param inflater the particular implementation of the inflater required
  * @param bufferSize The buffer size
  */
  public GzipInflaterStream(InputStream source, Inflater inflater, int bufferSize)
  {
    this.source = source;
    this.inflater = inflater;
    this.bufferSize = bufferSize;
    inputBuffer = new byte[this.bufferSize];
    outputBuffer = new byte[this.bufferSize];
    // Twice bufferSize, since leftover input from member ends is appended here before being read
    // back.
    pendingBuffer = new byte[2 * this.bufferSize];
    header = new byte[8];
    trailer = new byte[8];
    tail = new byte[2];
    inputLength = 0;
    outputAvailable = 0;
    pendingCount = 0;
    spare = 0;
    outputPos = 0;
    pendingPos = 0;
    headerRead = false;
  }

  /**
  * Reads an unpacked data byte from the stream or
  * returns -1 on reaching the end of the data stream.
  *
  * @return an unpacked data byte from the stream.
  * @throws IOException
  */
  @Override
  public int read() throws IOException
  {
    byte[] b=new byte[1];
    int n=read(b,0,1);
  
    // End of stream is taken from the count read, so a 0xFF data byte is returned as 255.
    if (n<1) { return(-1); }
    else { return(b[0]&0xff); }
  }

  /**
  * Reads bytes of data from the stream contained in the
  * supplied byte array <code>buffer</code>.
  *
  * @param buffer the byte array to read data into.
  * @return the number of bytes of data read
  *         (not necessarily the same as the <code>length</code> argument specified)
  *         or -1 if the end of the stream has been reached
  * @throws IOException
  */
  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException
  {
    int returnValue = -1;
    
    // Strictly less than: when length equals outputAvailable the last branch copies all of it and
    // resets outputAvailable to 0.
    if (length < outputAvailable)
      {
        System.arraycopy(outputBuffer, outputPos, buffer, offset, length);
        outputPos += length;
        outputAvailable -= length;
        returnValue = length;
      }
    else 
      if (outputAvailable == 0)
        {
          try
            {
              outputPos = 0;
              // Zero output means the inflater needs input, a dictionary, or has finished a
              // member; the branches below handle those cases and then read is called again.
              outputAvailable = inflater.inflate(outputBuffer, 0, bufferSize);
              
              if (outputAvailable == 0)
                {
                  if (inflater.finished() || inflater.needsDictionary())
                    {
                      handleStreamEnd();
                    }
                  
                  if (inflater.needsInput())
                    {
                      fillInput();
                    }
                }
              
              // handleStreamEnd or close sets -1 to mark end of all data.
              if (outputAvailable == -1)
                {
                  returnValue = -1;
                }
              else
                {
                  returnValue = read(buffer, offset, length);
                }
            }
          catch (DataFormatException e)
            {
              String s = e.getMessage();
              throw new ZipException(s != null ? s : "Invalid ZLIB data Format");
            }
        }
      else
        {
          if (outputAvailable == -1)
            {
              returnValue = -1;
            }
          else
            {
              System.arraycopy(outputBuffer, outputPos, buffer, offset, outputAvailable);
              outputPos += outputAvailable;
              returnValue = outputAvailable;
              outputAvailable = 0;
            }
        }
    return returnValue;
  }

  /**
  * Reads a compressed data byte from the stream or
  * returns -1 on reaching the end of the data stream.
  *
  * @return a compressed data byte from the stream.
  * @throws IOException
  */
  public int readByte() throws IOException
  {
    byte[] b=new byte[1];
    readRaw(b,0,1);
  
    if (b[0]==(byte)-1) { return(-1); }
    else { return(b[0]&0xff); }
  }

  /**
  * Reads compressed bytes of data from the stream contained in the
  * supplied byte array <code>buffer</code>.
  *
  * @param buffer the byte array to read data into.
  * @return the number of bytes of data read
  *         (not necessarily the same as the <code>length</code> argument specified)
  *         or -1 if the end of the stream has been reached
  * @throws IOException
  */
  public int readRaw(byte[] buffer, int offset, int length) throws IOException
  {
    int returnValue = -1;
    
    // Leftover bytes from past a member's end must be returned before any new bytes from source,
    // so member boundaries stay in order.
    if (length < pendingCount)
      {
        System.arraycopy(pendingBuffer, pendingPos, buffer, offset, length);
        pendingPos += length;
        pendingCount -= length;
        returnValue = length;
      }
    else
      if (pendingCount == 0)
        {
          returnValue = this.source.read(buffer, offset, length);
        }
      else
        {            
          System.arraycopy(pendingBuffer, pendingPos, buffer, offset, pendingCount);
          returnValue = pendingCount;
          pendingCount = 0;
          pendingPos = 0;
        }
    return returnValue;
  }

  /**
  * Closes the stream.
  *
  * @throws IOException
  */
  @Override
  public void close() throws IOException
  {
    source.close();
    outputAvailable = -1;
  }

  private void fillInput() throws IOException
  {
    if (!headerRead)
      {
        readHeader();
      }
    
    inputLength = readRaw(inputBuffer, 0, bufferSize);
    if (inputLength > 0)
      {
        inflater.setInput(inputBuffer, 0, inputLength);
      }
    else if (inputLength < 0 && !inflater.finished())
      {
        throw new EOFException("Unexpected end of ZLIB input stream");
      }
  }

  private void readHeader() throws IOException
  {
    int readCount = 0;

    // Drops leading 0x8B or 0x1F 0x8B bytes as they arrive so the next bytes fill the header; the
    // magic bytes may already have been consumed at the previous member end.
    while (readCount < header.length)
      {
        int n = readRaw(header, readCount, header.length - readCount);
        if (n < 0)
          {
            throw new EOFException("Unexpected end of gzip header");
          }
        readCount += n;
        if (readCount >=  1 && header[0] == (byte) 0x8B)
          {
            byte[] tempHeader = new byte[8];
            System.arraycopy(header, 1, tempHeader, 0, --readCount);
            header = tempHeader;
          }
        if (readCount >= 2 && header[0] == (byte) 0x1F)
          {
            byte[] tempHeader = new byte[8];
            System.arraycopy(header, 2, tempHeader, 0, readCount-=2);
            header = tempHeader;
          }
      }
    
    // Header flag bits 4, 8, 16 and 2 mark the optional extra field, file name, comment and header
    // CRC, which are skipped in that order.
    if ((header[1] & 4) == 4)
      {
        // The extra-field length is two bytes, low byte first.
        int len = (readByte() | (readByte() << 8));
        byte[] extra = new byte[len];
        
        for (int i=0; i < extra.length; ) 
          {
            int n = readRaw(extra, i, extra.length - i);
            if (n < 0)
              {
                throw new EOFException("Unexpected end of gzip header");
              }
            i += n;
          }
      }
    
    if ((header[1] & 8) == 8)
      while (readByte() != 0) ;
    
    if ((header[1] & 16) == 16)
      while (readByte() != 0) ;
    
    if ((header[1] & 2) == 2)
      {                
        readByte();
        readByte();
      }
    
    headerRead = true;
  }

  private void handleStreamEnd() throws IOException
  {
    int remaining = inflater.getRemaining();
    if (remaining > 0)
      {
        // Appends after any leftover bytes not yet read so that earlier pending data is not
        // overwritten.
        int off = pendingCount > 0 ? (pendingPos + pendingCount) : 0;
        System.arraycopy(inputBuffer, inputLength - remaining, pendingBuffer, off, remaining);
        pendingCount += remaining;
      }
    
    // Eight trailer bytes are read and not checked.
    for (int i=0; i < trailer.length;)
      {
        int n = readRaw(trailer, i, trailer.length - i);
        if (n < 0)
          {
            throw new EOFException("Unexpected end of gzip trailer");
          }
        i += n;
      }
    
    int readCount = 0;
    
    // Two more bytes are read to see whether another member follows; any byte read means a new
    // header is parsed next, and end of input sets outputAvailable to -1.
    while (readCount < tail.length)
      {
        readCount += readRaw(tail, readCount, tail.length - readCount);
        if (readCount < 0) 
          break;
      }
    
    if (readCount > 0)
      {
        headerRead = false;
        inflater.reset();
      }
    else
      outputAvailable = -1;
  }
}
