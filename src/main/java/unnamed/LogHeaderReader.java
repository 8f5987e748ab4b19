/*
 * Collects a log's header by reading up to a given number of records through a LogfileTextParser
 * and keeping what its listener callbacks report. readHeaderLines installs its own listener on the
 * parser, replacing whatever was set before. It then reads until the count is reached, the log
 * ends or a fatal parse error occurs. The parser's source is closed in every case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for reading and capturing logfile header using the LogfileTextParser class.
 * Reads up to a given number of records and collects the header, version and other
 * declaration lines reported by the parser. The default #readHeader method reads
 * 10 records.
 */
public class LogHeaderReader{
    private final static String LOG_TAG="LogfileHeaderReader";
    
    private LogfileTextParser parser;

    public LogHeaderReader(LogfileTextParser parser){
        this.parser=parser;
    }
    
    public LogHeader readHeader(){
        return readHeaderLines(10);
    }
    
    public LogHeader readHeaderLines(int numberOfLinesToRead){
        final LogHeader header = new LogHeader();

        // Read the headers
        parser.setListener(new LogfileTextParser.ParseListener(){
            
            @Override
            public void onHeaderLine(String line) {
                // Only the last header line reported is kept; each call overwrites the one before.
                header.headerLine = line;
            }

            @Override
            public void onLineSkipped(boolean isPotentialHeader, String skippedLine) {
                if(isPotentialHeader){
                    // A potential header starting with the configuration's version prefix becomes
                    // the version line, again with the last one winning; other potential headers
                    // are appended in order, and non-header skipped lines are ignored.
                    if(skippedLine.startsWith(LogHeaderReader.this.parser.configuration.versionStartsWithGet())){
                        header.versionLine = skippedLine;
                    }else{
                        header.getOtherLines().add(skippedLine);
                    }
                }
            }
        });
        
        try{
            for(int linesRead=0;linesRead<numberOfLinesToRead;linesRead++){
                try{
                    // Attempted is counted before the read and success only after it, so each
                    // failed read shows up in getFailedCount: 10 attempts with 3 non-fatal errors
                    // give 7 successes and 3 failed.
                    header.recordsAttempted++;
                    parser.readRecord(); // header lines are handled by the listener above
                    header.recordsSuccess++;
                }catch(EndOfLogException ex){
                    return header;
                }catch(LogParseException ex){
                    if(ex.isFatal()){
                        return header;
                    }
                }
            }
        }finally{
            parser.closeSource();
        }
        
        return header;
    }

    public static class LogHeader{
        private String headerLine;
        private String versionLine;
        private List<String> otherLines = new ArrayList<String>(4);
        private int recordsAttempted;
        private int recordsSuccess;

        public LogHeader(){
        }

        public String getHeaderLine() {
            return headerLine;
        }

        public String getVersionLine() {
            return versionLine;
        }

        public List<String> getOtherLines() {
            return otherLines;
        }
        
        public int getRecordsAttempted() {
            return recordsAttempted;
        }

        public int getRecordsSuccess() {
            return recordsSuccess;
        }        

        public int getFailedCount(){
            return recordsAttempted - recordsSuccess;
        }
        
        @Override
        public String toString() {
            return "[" + 
                    "headerLine=" + headerLine + 
                    ", numRecordsAttempted=" + recordsAttempted + 
                    ", numRecordsSuccess=" + recordsSuccess +
                    ", versionLine=" + versionLine +
                    "]";
        }
    }
    
}
