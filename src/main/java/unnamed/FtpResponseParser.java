package unnamed;

import java.util.StringTokenizer;

/** 
 * This class is used for parsing the response from an Ftp server.  
 * It handles the multi-line style responses.
 * <p>
 * This type of response follows the pattern:
 * <p>
 * 220----- Welcome to Pure-FTPd [privsep] [TLS] ----- <br />
 * 220-You are user number 1 of 25 allowed. <br />
 * 220-Local time is now 21:22. Server port: 21. <br />
 * 220-This is a private system. No anonymous login. <br />
 * 220 You will be disconnected after 5 minutes of inactivity. <br />
 * 
 * 
 */
public class FtpResponseParser {
    
    private static final String COMPONENT_NAME = "sapFtpHeader";    
    /** The newline string to use if not just return+newline.  For this parser,
     * we care only about the 'n' so if one were trying to parse data from
     * console output, you'd need to do this -> "\r?\n"
     */
    public static final String LINE_SEPARATOR  = "\n";
    
    // Fields
    private StringBuffer  responseBuffer = null;
    private String        statusText     = null;
    private int           statusCode     = -1;    
    private boolean       messageDone    = false;
    
    public FtpResponseParser() {
        final String METHOD_NAME = "constructor";
        reset();
    }
    
    /**
     * Resets the parsers information so it's ready to parse the next response.
     *
     */
    public void reset() {
        final String METHOD_NAME = "init";
        responseBuffer = null;
        statusText     = null;
        statusCode     = -1;    
        messageDone    = false;
    }
    
    
    /**
     * Takes the message setting the appropriate internal values with the data
     * from the message
     *
     *
     * @param message that contains the response's text.
     */
    public void appendResponse(final String message) {
        final String METHOD_NAME = "messageSet";
        // Each call clears the done flag; only a final "ddd " line in this chunk sets it again.
        messageDone = false;  // since adding data, it's really not done yet...
        
        if (responseBuffer == null) {
            responseBuffer = new StringBuffer();
        }
        
        responseBuffer.append(message);
        
        // Lines are split only within this chunk, so a line split across two calls is read as two
        // fragments.
        StringTokenizer lines = new StringTokenizer(message, LINE_SEPARATOR);

        while (lines.hasMoreTokens()) {
            String currLine = lines.nextToken();
            
            // A line needs at least five characters, and lines starting with a space are treated
            // as continuation text.
            if ((currLine.length() > 4) && (currLine.charAt(0) != ' ')) {
                // An unparsable code gives -1; each line overwrites the code, so the last status
                // line read wins.
                statusCode = 
                    DateFormatter2.parseInt(-1, currLine.substring(0, 3));
                    
                // A space after the code marks the last line, e.g. "220 You..." ends it and
                // "220-..." does not.
                if (currLine.charAt(3) == ' ') {
                    messageDone = true;
                }
            }
        }
    }
    
    /**
     * Return the status code contained in the response.
     *
     *
     * @return Returns the statusCode.
     */
    public int getStatusCode() {
        return statusCode;
    }

    
    /**
     * Method to return the complete text the ftp server sent back.
     *
     *
     * @return the full text of the message.
     */
    public String getResponseText() {
        String retVal = "";
        
        if (responseBuffer != null) {
            retVal = responseBuffer.toString();
        }
        
        return retVal;
    }

    /**
     * In a multi-line response, tells whether the last line (a status code
     * followed by a space) has been read.
     *
     *
     * @return Returns the messageDone flag.
     */
    public boolean isMessageDone() {
        final String METHOD_NAME = "isMessageDone";
        return messageDone;
    }
    
    /**
     * This method is used to determine whether the expected response was returned
     * from the FTP server with the expected results OR if something went wrong.
     *
     *
     * @return true if the status code received is below 400.
     */
    public boolean isReadyForNextCommand() {
        final String METHOD_NAME = "isFtpReadyForNextCommand";
        boolean retVal = true;
        
        // The code starts at -1, so a parser with no response yet also reports ready.
        if (statusCode >= 400) {
            retVal = false;
        }
            
           return retVal;
    }
    
    /**
     * Utility method for developers to view the current contents of the 
     * parser's core memory storage.
     *
     *
     * @return <code>String</code> representation of the 'critical' parts 
     *            of ftp-header.
     */
    public String dumpToString() {
        final String METHOD_NAME = "dumpToString";
        StringBuffer retVal = new StringBuffer();
        
        retVal.append("Status (");
        retVal.append(getStatusCode());
        retVal.append(") -> Message done (");
        retVal.append(isMessageDone());
        retVal.append(")\n(");
        retVal.append(getResponseText());
        retVal.append(")");
        
        return retVal.toString();
    }
}
