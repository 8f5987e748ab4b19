package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

import wc.utils.logging.logging;

/**
 * Utility class for interacting with logfiles directly in order to compute
 * the start and stop date and times within the logfile.
 */
public class StartStopDateFinder{
    private final static String LOG_TAG = "LogfileFastDateComputation";

    private LogfileTextParser parser;

    /** Multiplier applied to the seek distance from the end of the file. */
    private static final int SEEK_START_MULTIPLIER = 2;

    /** Additional step multiplier applied to the seek distance. */
    private static final int SEEK_STEP_MULTIPLIER = 1;

    public StartStopDateFinder(LogfileTextParser parser){
        this.parser=parser;
    }            

    /**
     * Reads the first valid record for the start date, then scans from near the end of the file
     * for the last valid record's timestamp. The source is always closed before returning.
     */
    public DateRange findStartStopDates(){
        try{
            if(!parser.isCompressed()){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(LOG_TAG, "getStartStopDate", "WARNING: start and stop date being run on a non-seekable parser.");
                }
            }
            ParsedLogRecord headRec;
            try{
                headRec = readValidRecord();
            }catch(EndOfLogException ex){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(LOG_TAG, "getStartStopDate","Unable to parse the first record to find the start and "+
                            "stop date, already reached end of file.");
                }
                return DateRange.empty();
            }catch(LogParseException ex){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(LOG_TAG, "getStartStopDate", "Encountered fatal exception trying to find the first record: "+ex.getMessage());
                }
                return DateRange.empty();
            }
            Date startDate = headRec.getTimestamp();
            Date stopDate = null;
            // The file length is read from the file on disk and used only for seeking when no
            // buffering is needed.
            long fileLength = parser.getSource().getFile().length();
            boolean needToBuffer = parser.getSource().isCompressed();
            // Buffered sources are read into memory once, and reading restarts from the beginning
            // of that content.
            if(needToBuffer && !bufferFile()){
                return DateRange.empty();
            }
            // seek back from the end of the file, further on each attempt that finds no record
            for(int seekAttempt=1;true;seekAttempt++){
                try{
                    if(!needToBuffer){
                        // Attempt n seeks 2 * n * 1 * 1024 bytes before the end, so 2048, then
                        // 4096, and so on, but never before the start of a smaller file.
                        parser.seekTo(Math.max(0, fileLength-(SEEK_START_MULTIPLIER * seekAttempt * SEEK_STEP_MULTIPLIER * 1024)));
                    }
                    //else then we already buffered the file and contents are at start
                }catch(IOException ex){ 
                    if(logging.getInstance().perrReady()){
                        logging.getInstance().perr(LOG_TAG, "getStartStopDate", "Unable to seek to find start and stop dates: "+ex.getMessage());
                    }
                    return DateRange.empty();
                }
                try{
                    // maybe advance 1 record to find last or get exception
                    ParsedLogRecord seekRec = parser.readRecord();
                    stopDate = seekRec.getTimestamp();
                }catch(EndOfLogException ex){
                    // No record was found in that window, so the loop seeks further back. On a
                    // buffered source the position does not move and the loop starts again at the
                    // beginning.
                    continue;
                }catch(LogParseException lpe){
                    // then just keep re-reading records until we catch a
                    // valid one to set the record timestamp.
                }
                // read on until end of file; the stop date is the last valid record's timestamp
                int progress = 0;
                try{
                    while(true){
                        // stopDate keeps the last timestamp read; if no record is read here, the
                        // value from the read above stays.
                        ParsedLogRecord seekRec = readValidRecord();
                        stopDate = seekRec.getTimestamp();
                        progress++;
                    }
                }catch(EndOfLogException ex){
                    // finally stop date is actually time for last valid seekRec
                    if(logging.getInstance().pdebugReady()){
                        logging.getInstance().pdebug(LOG_TAG, "getStartStopDate", "Read "+progress+" to find end date.");
                    }
                    DateRange range = new DateRange();
                    range.setRange(startDate, stopDate);
                    return range;
                }catch(LogParseException ex){
                    if(logging.getInstance().perrReady()){
                        logging.getInstance().perr(LOG_TAG, "getStartStopDate", "Encountered fatal exception trying to find the last record: "+ex.getMessage());
                    }
                    return DateRange.empty();
                }    
            }
        }finally{
            parser.closeSource();
        }
    }
    
    /** put the file into memory for seeking.
     * 
     * @return true if successful.
     */
    private boolean bufferFile(){
        GzipFileScanner scanner = new GzipFileScanner();
        // The whole file is decompressed into memory, so memory use grows with the file size.
        StringBuffer fileContent = scanner.readContents(parser.getSource().getFile().getPath());
        // Now convert it into an inputStream for the parser.
        ByteArrayInputStream bais = new ByteArrayInputStream(fileContent.toString().getBytes());
        try{
            parser.setInputStream(bais);
            return true;
        }catch(IOException ex){
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(LOG_TAG, "getStartStopDate", "Unable to seek to find start and stop dates: "+ex.getMessage());
            }
            return false;
        }
    }
    
    private ParsedLogRecord readValidRecord()throws LogParseException{
        // Skip non-fatal parse errors; give up with a fatal exception
        // after more than 20 failed reads.
        int dummy = 0;
        while(true){
            // Gives up after 21 failed reads in a row, the check being done before each attempt.
            if(dummy>20){
                LogParseException lopex = new LogParseException("Unable to find valid log record.");
                lopex.setFatal(true);
                throw lopex;
            }
            try{
                return parser.readRecord();
            }catch(EndOfLogException ex){
                // Rethrown on its own so the LogParseException handler below does not count the
                // end of the log as a failed read.
                throw ex;
            }catch(LogParseException lpx){
                dummy++;
                if(lpx.isFatal()){
                    throw lpx;
                }
            }
        }
    }
    
    public static class DateRange{
        private boolean valid = false;
        private Date start = null;
        private Date end = null;
        /**
         * Shared instance returned by every failed lookup; calling setRange or reset on it changes
         * it for all callers.
         */
        private static DateRange EMPTY = new DateRange();
        
        public void reset(){
            valid=false;
            start=null;
            end=null;
        }
        
        public static DateRange empty(){
            return EMPTY;
        }
        
        public void setRange(Date start, Date end){
            // The range is valid only when both dates are set and start is strictly before end;
            // equal dates give an invalid range, and the dates are still stored.
            if(null!=start && null!=end && start.before(end)){
                this.valid = true;
            }
            this.start = start;
            this.end = end;
        }

        public boolean isValid(){
            return valid;
        }

        /** Return the first record date/time. */
        public Date getStart() {
            return start;
        }

        /** Return the last record date/time. */
        public Date getEnd() {
            return end;
        }
    }        
}
