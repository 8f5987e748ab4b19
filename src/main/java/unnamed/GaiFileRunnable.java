/*
 * Reads one GAI data file line by line and also writes lines back to it. run() sends each
 * non-blank line that does not start with "#" to a ValueSink, tagged with the uid and line number,
 * and then reports a status code. appendLine and writeLine write to the same path. init must set
 * the path and uid, and setListener must attach the sink, before run() does any work. Reads and
 * appends both raise one shared record count, which isOverLimit compares with the configured
 * limit.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import wc.utils.logging.logging;

/**
 * This class writes GAI entries to records in files.  There will typically
 * be one of these objects for each file that is used to store the GAI data.
 * 
 * Not thread safe.
 */
public class GaiFileRunnable implements Runnable {

  private static final String LOG_SOURCE = "gaiFileRunnable";
  private static final int DEFAULT_LIMIT = 1000;
  private String filePath = null;
  private BufferedWriter writer = null;
  /**
   * run, appendLine and incrementCount raise this count and decrementCount lowers it. writeLine
   * leaves it unchanged, and nothing here resets it, so running the same object twice counts every
   * line again.
   */
  private int recordCount = 0;
  // Max records in a file
  private int maxRecords;
  private ValueSink listener = null;
  private String uid;
  
  public GaiFileRunnable() {
    super();
  }

  /**
   * Call this before run or any write, since every path uses filePath. A maxRecords of 0 or less
   * falls back to 1000, and the uid is kept as its decimal string, so 42 becomes "42".
   */
  public void init(String filePath, int maxRecords, long uid ) {
    this.filePath = filePath;
    if (maxRecords < 1) {
      this.maxRecords = DEFAULT_LIMIT;
    } else {
      this.maxRecords = maxRecords;
    }
    this.uid = "" + uid;
  }
  
  public void run() {
    
    // Without init there is no path, and without setListener there is nowhere to send lines. Both
    // cases only log, and the listener gets no status code.
    if (filePath == null) {
      if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Cannot run gai file loading, because it has not been initialized.");
      }
    } else if(listener == null) {
      if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Cannot run gai file (" + filePath +
                                 ") because it does not have a heart.");
      }

    } else {
      // Here is where we will do file loading work!

      try {
        BufferedReader reader = new BufferedReader( new FileReader( filePath ));

        String _temp = null;
        // Every physical line is counted, including comment and blank lines, so the number sent is
        // the line's real position in the file.
        int count = 0;
        try {
          while ((_temp = reader.readLine()) != null) {
            // Line counter
            ++count;
            // If line starts with a # then skip it
            if (!_temp.startsWith("#"))
            {
              // Just send back current line with a decorated string
              // that says file uid | post line number - then gaiEntry line.
              if (_temp.equals(""))
              {
                continue;
              } else
              {
                // With uid "7" and a file of "#hdr", "" and "alice", only the third line is sent,
                // as "7|3|alice", and recordCount goes up by one.
                listener.acceptString(uid + "|" + count + "|" + _temp);
                ++recordCount;
              }
            }
          }
          try {
            reader.close();
            // The final status reports the outcome: 0 after a full read and close, -3 if close
            // failed, -2 if a read failed, and -1 if the open failed or any other exception
            // escaped, including one thrown by the listener itself.
            listener.acceptInt(0);
          } catch (IOException ioe) {
            if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Could not close file (" + filePath + ") because of (" + ioe + ")");
            }
            listener.acceptInt(-3);
          }
        } catch (IOException ioe) {
          if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Could not read to (" + filePath + ") because of (" + ioe + ")");
          }
          listener.acceptInt(-2);
        }
      } catch (Exception e) {
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_SOURCE, "run", "ERROR: Could not open reader to (" + filePath + ") because of (" + e + ")");
        }
        listener.acceptInt(-1);
      }

      if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "run", "completed loaded gai file(" + filePath + ")" );
      }
     
    }
    
  }

  /**
   * Attempts to append a char array as an entry in this file.
   */
  public boolean appendLine(char[] line) {
    boolean toReturn = false;
    String lineStr = new String(line);
    if (lineStr.indexOf("|root|0") > 0)
    {
    	if (lineStr.indexOf("|1|root|0|") == -1)
    	{
    	}
    }
    if (writer == null) {
        if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "add", "Starting new write of file(" + filePath + ")" );
        }
      try {
        // Append mode adds to what is already in the file, and the file is created if it does not
        // exist.
        writer = new BufferedWriter( new FileWriter( filePath, true ));
      } catch (Exception e) {
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_SOURCE, "add", "ERROR: Could not open writer to (" + filePath + ") because of (" + e + ")");
        }
        writer = null;
      }
    }
    if (writer == null) {
    }
    else
    {
        try {
          // add on a newline after each line
          writer.write(line);
          writer.newLine();
          writer.flush();
          // Each call flushes and closes after its single line, so every appended line is on disk
          // before true is returned.
          writer.close();
          // maintain record count
          ++recordCount;
          toReturn = true;
        } catch (IOException ioe) {
          if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LOG_SOURCE, "add", "ERROR: Could not write to (" + filePath + ") because of (" + ioe + ")");
          } 
        }
    }
    // after the full line is written out, nullify the reference
    writer = null;
    return toReturn;
  }

  /**
   * Attempts to write a char array as an entry in this file.
   */
  public boolean writeLine(char[] line) {
    boolean toReturn = false;
    if (writer == null) {
        if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOG_SOURCE, "write", "Starting new write of file(" + filePath + ")" );
        }
      try {
        // Without the append flag the first call truncates the file. Later calls reuse the open
        // writer and buffer their lines until flushAndClose, and none of them changes recordCount.
        writer = new BufferedWriter( new FileWriter( filePath ));
      } catch (Exception e) {
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_SOURCE, "write", "ERROR: Could not open writer to (" + filePath + ") because of (" + e + ")");
        }
        writer = null;
      }
    }
    if (writer == null) {
    }
    else
    {
        try {
          // add on a newline after each line
          writer.write(line);
          writer.newLine();
          toReturn = true;
        } catch (IOException ioe) {
          if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(LOG_SOURCE, "write", "ERROR: Could not write to (" + filePath + ") because of (" + ioe + ")");
        }
       }
    }
    return toReturn;
  }
  
  /**
   * Ends a run of writeLine calls by pushing buffered lines to disk. Calling it with no open
   * writer only logs an error.
   */
  public void flushAndClose() {
    if (writer != null) {
      try {
        writer.flush();
        writer.close();
        writer = null;
      } catch (IOException ioe) {
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_SOURCE, "save", "ERROR: Flushing and Closing Writer to (" + filePath +  ") because of (" + ioe + ")");
        }
        if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOG_SOURCE, "save", ioe);
      }
    }
  } else {
    if (logging.getInstance().perrReady()) {
    logging.getInstance().perr(LOG_SOURCE, "save", "ERROR: Bad call to save for (" + filePath + "). Writer is null.");
  }
     } 
  }
  
  public final void setListener(ValueSink listener) {
    this.listener = listener;
  }
  
  public final String getUid() {
    return uid;
  }
  
  public final String getFilePath() {
    return filePath;
  }
  
   public final void incrementCount() {
    ++recordCount;
  }

  public final void decrementCount() {
    --recordCount;
  }
  
  public final int getCount() {
    return recordCount;
  }

  public final int getLimit() {
    return maxRecords;
  }

  /**
   * The test is strictly greater than, so with a limit of 4096 a file holding exactly 4096 records
   * is not over.
   */
  public final boolean isOverLimit() {
    return (recordCount > maxRecords);
  }

  
}
