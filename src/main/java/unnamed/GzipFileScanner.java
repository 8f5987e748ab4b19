package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class GzipFileScanner extends CompressedFileHelper
{
  private static final String logName="utilGzipHelper";

  private static final int READ_BUFFER_SIZE=4096;

  private static int bufferSize=READ_BUFFER_SIZE;
  
  private static final int RING_SIZE=5; // save last N buffers, leaves 20k in 4k buffer

  private GzipInflaterStream gzipStream=null;

  private byte[] buffer=new byte[0]; // buffer used for reading gzipped file

  private int bufferIndex=-1; 

  private StringBuffer scratch=null;

  private long bufferCount=-1;

  private long bytesRead=-1;

  public GzipFileScanner()
  {
    buffer=new byte[bufferSize];
    bufferCount=0;
    bytesRead=0;
  }
    
  /* inflate (unzip) gzip file and return last 20k of text to caller 
     gzip file is sequential (stream) file structure
     MUST read file from beginning
  */
  @Override
  public StringBuffer readContents(String filename)
  {
    StringBuffer sb=null;

    try
      {
        // check if job has been canceled
        Job jobRunning=jobQueue.getInstance().getCurrentRunningData();
        
        File f=new File(filename);

        // open file
        FileInputStream fin=new FileInputStream(f);
     
        // open inflater stream
        gzipStream=new GzipInflaterStream(fin, bufferSize);

        // Ring slots start empty, so a file with fewer than RING_SIZE buffers leaves unused slots
        // as zero-length arrays, which add no text below.
        byte[][] ring=new byte[RING_SIZE][0];

        // loop over file, stop when the job has been canceled
        while ( (readNextBuffer()) && ( (jobRunning==null) || (jobRunning!=null) && !jobRunning.isCanceled()) )
          {
            // buffer count % number of elements
            int rx=(int)getBufferCount()%RING_SIZE;
        
            // allocate buffer
            ring[rx]=new byte[bufferSize];
        
            // copy buffer
            for (int u=0; u<ring[rx].length; u++)
              {
                ring[rx][u]=buffer[u];
              }            
          }// read buffers
                
        // clean up
        gzipStream.close();
        
        // With bufferCount 12 this starts at 8 and endRx is 13, so five indices map to slots
        // 3,4,0,1,2, oldest buffer first.
        long startRx=getBufferCount()-RING_SIZE+1;
        
        // Under RING_SIZE buffers start at slot 0, which is still empty or holds nothing written
        // in this pass.
        if (getBufferCount() < RING_SIZE)
          startRx=0; 

        long endRx=getBufferCount()+1;
        
        sb=new StringBuffer();
        
        for (long i=startRx; i<endRx; i++)
          {
            int rx=(int)i%RING_SIZE;
            
            // Bytes are decoded with the platform default charset, so a multi-byte character split
            // across two 4096-byte buffers can decode differently than in one piece.
            String s=new String( ring[rx]);

            for (int v=0; v<s.length(); v++)
              {
                char c=s.charAt(v);

                // readNextBuffer zero-fills each buffer, so the first NUL marks the end of data in
                // a short final read; a NUL inside the real text also stops this buffer.
                if (c!=(char)0)
                  {
                    sb.append( s.charAt(v));
                  }
                else
                  v=s.length(); // end of text
              }
          }
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perr(logName, "findLastBuffer",  "ERROR(" +  e.toString() +  ")");
          }

        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName,  "findLastBuffer",  e);
          }
      }

    // Stays null when opening or reading throws before the StringBuffer is created.
    return(sb);
  }
  
  private boolean readNextBuffer()
  {
    boolean readMore=false;
    
    try
      {
        // A new zeroed array each call matters because ring slots copy from this buffer; the
        // trailing zeros are how readContents finds the end of a partial read.
        buffer=new byte[bufferSize];

        for (int i=0; i<bufferSize; i++) { buffer[i]=0; }

        int readCount=gzipStream.read(buffer,0, bufferSize);
          
        // Zero or a thrown exception both end the loop in readContents; a read error is only
        // logged and looks like end of file.
        if (readCount>0)
          {
            readMore=true;
            bufferCount++;
            bytesRead+=(long)readCount;

          } // if read some data
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perr(logName, "getNextBuffer",  "ERROR(" +  e.toString() +  ")");
          }

        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName,  "getNextBuffer",  e);
          }

        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName,  "getNextBuffer",  e);
          }       
      }

    return(readMore);
  }

  /* inflate (unzip) gzip file and calc number of uncompressed bytes
     return size of uncompressed file
  */
  @Override
  public long uncompressedSize(String filename)
  {
    long usize=0;
    long readCount=0;

    try
      {
        jobQueue.getInstance().getCurrentRunningData();
        
        File f=new File(filename);

        // open file
        FileInputStream fin=new FileInputStream(f);
     
        // open inflater stream
        gzipStream=new GzipInflaterStream(fin, bufferSize);

        // read buffer, check if at eof
        while ( (readCount=readNextBufferQuick())>0)
          {
            usize+=readCount;
          }
        
        // clean up
        gzipStream.close();
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName,  "findUncompressedSize",  e);
          }
      }
    
    return(usize);
  }

  @Override
  public void close()
  {
    try
      {
        gzipStream.close();
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perr(logName, "close", "ERROR(" + e.toString() + ")");
          }
      }
  }
  
  // returns -1 when nothing was read
  private long readNextBufferQuick()
  {
    long readCount=-1;
    
    try
      {
        // Reuses the buffer without clearing it, since only the byte count is used here.
        int readNow=gzipStream.read(buffer, 0, bufferSize);

        if (readNow>0)
          {
            readCount=readNow;
            bufferCount++;
            bytesRead+=(long)readNow;
          }
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perr(logName, "getNextBufferQuick", "ERROR(" + e.toString() + ")");
          }
        
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName, "getNextBufferQuick", e);
          }
      }

    return(readCount);
  }
  
  private long getBufferCount()
  {
    return(bufferCount);
  }

  @Override
  public long getBytesRead() { return(bytesRead); }
  
  /**
   * isGzipFile2 - check if file is gzip format
   */
  public static boolean isGzipFile2(String filename)
  {
    boolean isit=false;
    byte[] b=new byte[2];
    int i=0;
    
    try
      {
        File f=new java.io.File(filename);

        // Files shorter than the two magic bytes are reported as not gzip without being opened.
        if (f.length()>=2)
          {
            FileInputStream fis = new FileInputStream(f);
            
            // loop around if blocked in read()
            do
              {
                // Looping is needed because read may return fewer bytes than asked; -1 stops
                // early, leaving the unread byte zero.
                int n = fis.read(b, 0, b.length - i);
                
                if (n == -1) { break; }
                
                i += n;
              }
            while (i < b.length);
        
            // cleanup
            fis.close();
      
            // check if first byte & second byte is gzip magic value
            if (((b[0] & 0xff)==0x1F) && ((b[1] & 0xff) == 0x8B))
              {
                isit = true;
              }
          }
      }
    catch (FileNotFoundException e)
      {
        if (logging.getInstance().pminReady())
          {
            logging.getInstance().pmin(logName, "isFileGzip", e.toString());
          }
      }
    catch (IndexOutOfBoundsException e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName, "isFileGzip", e);
          }
      }
    catch (IOException e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName, "isFileGzip", e);
          }
      }
    catch (Exception e)
      {
        if (logging.getInstance().perrReady())
          {
            logging.getInstance().perrStackTrace(logName, "isFileGzip", e);
          }
      }
   
    return(isit);
  }
}
