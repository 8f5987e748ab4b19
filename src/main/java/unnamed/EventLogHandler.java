package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * class EventLogHandler - writes log records to a fixed-size html event log.
 */
public class EventLogHandler extends StreamHandler {
    //------------------------------------------------------------------------------
    // MEMBER VARIABLES
    //------------------------------------------------------------------------------
    private static final String LOG_TAG = "loggingEventLogHandler";
    private Object lock_ = new Object();
    private RandomAccessFile logFile_ = null;
    private final static int ROTATE_INTERVAL = 25000;
    private int recordCount_ = -1;
    private int filePosition_ = 0;
    private static final String FOOTER_MARKUP = "<font color=\"#FF6600\">^^^^^^^^^^^^^^^^^^^^^^^^^^^^</font>"; // the actual footer we want to write
    private boolean headerWritten_ = false;
    private int headerLength_ = -1;

    //----------------------------------------
    // Public Methods
    //----------------------------------------
    public EventLogHandler(String logDir) throws IOException {
        // If a log file already exists, resume at the saved position.
        if(FileUtils.fileExists(logDir + utilProductPaths.getFileSeparator() + "eventlog.html")) {
            headerWritten_ = true;
            recordCount_ = DateFormatter2.parseInt(0, ReportPreferences.getInstance().getPreference("event.log.lastlinenumber", "0"));
            filePosition_ = DateFormatter2.parseInt(0, ReportPreferences.getInstance().getPreference("event.log.lastposition", "0"));
        }
        logFile_ = new RandomAccessFile(logDir + utilProductPaths.getFileSeparator() + "eventlog.html", "rw");
        logFile_.seek(filePosition_);
    }


        public boolean isLoggable(LogRecord record) {
        return isOpen();
    }

    public void publish(LogRecord record) {
        try {
            if(isLoggable(record) == true) {
                synchronized(lock_) {
                   if(headerWritten_ == false) {
                       logFile_.writeBytes(getFormatter().getHead(this));
                       recordCount_ = 0;
                       filePosition_ = headerLength_;
                       headerWritten_ = true;
                   }
                   // Once the header has been written we need to see what the file
                   // position is after the header is written in order to give us
                   // a fixed value we can use from which to roll back the log file
                    // if need be (last record offset).
                    if(headerLength_ < 0) headerLength_ = getFormatter().getHead(this).length();
                    if(recordCount_ % ROTATE_INTERVAL == 0) {
                        // Roll the file position back to just after the header.
                        recordCount_ = 0;
                        filePosition_ = headerLength_;
                        logFile_.seek(filePosition_);
                    }

                    // Prior to logging the record we need to append the footer markup
                    // that references this is the last record of the log file.
                    StringBuffer buffer = new StringBuffer(getFormatter().format(record));
                    buffer.append(FOOTER_MARKUP);
                    logFile_.writeBytes(buffer.toString());

                    // Finally move the log file position back to the start of the
                    // FOOTER_MARKUP so that the next log entry overwrites it.
                    filePosition_ = filePosition_ + buffer.length() - FOOTER_MARKUP.length();
                    logFile_.seek(filePosition_);
                    recordCount_ += 1;
                }
            }
        } catch(Exception exc) {
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_TAG, "publish", exc);
        }
    }

    public synchronized  void flush() {
        return;
   }

    public void close() throws SecurityException {
        if(isOpen() == true) {
            try {
                saveState();
                logFile_.writeBytes(getFormatter().getTail(this));
                logFile_.close();
            } catch (Exception exc) {
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_TAG, "close", exc);
            }
            logFile_ = null;
        }
    }
    
    public void saveState() {
        // Store the state of the log file in the preferences.
        ReportPreferences.getInstance().setPreference("event.log.lastlinenumber", recordCount_);
        ReportPreferences.getInstance().setPreference("event.log.lastposition", filePosition_);
    }
    
    public boolean isOpen() {
        return logFile_ != null;
    }
}
