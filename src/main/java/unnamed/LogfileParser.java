package unnamed;

import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.logs.reader.logsReaderData;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * This class implements a generic parser for logfiles. Specific log formats are handled by
 * subclassing this object and overriding its hook methods.
 */

public class LogfileParser {
    public static final String LOG_COMPONENT = "logsMaster";
    public static final boolean cachingEnabled = true;
    public static final boolean strictMode = true;
    public static final boolean debugMode = false;
    /** Owner name of the current log; login names equal to it are not used as IDs. */
    public String ownerName = "anonymous";
    private static final long ONE_DAY_MILLIS = 86400000L; //24 hours (1 day)
    public static final int MAX_RECORD_SCAN = 10;//maximum records to scan
    public static final boolean allowBlankLines = true;
    public static final boolean legacyMode = false;
    /** The parse data used to tokenize the records of the current logfile. */
    public LogParseData parseConfig = null;
    /** File access helper used to open, read and close the logfiles. */
    public FileUtils fileHandler = null;
    public DateUtil tempNamer = new DateUtil();
    /** The master configuration object. */
    public cfsCfgMaster masterConfig = null;
    /** This parameters holds the logfile which the logreader is currently working on. */
    public LogfileData currentLogfile = null;
    /** The log type of this parser (0, 1 or 2). */
    private int logType = 0;
    private RandomAccessFile logFile = null;
    /** Position in the logfile used as a base to find the last record. */
    public long filePosition = 0L;
    public String delimiter = " ";
    /** This tag contains the actual name of the logfile currently open. */
    public String logfileName = "";
    /** The name reported by the current logfile data. */
    public String logfileHost = "";
    public String logfileDescription = "";
    /** Returned by the header scans when no header or data record could be read. */
    public static final String HEADER_NOT_FOUND = "NOT_A_HEADER";
    /** ID value of a record whose ID could not be determined. */
    public static final String UNKNOWN_ID = "UNKNOWN";
    public String sslPrefix = "ssl://";
    public static final String BLANK_CODE = "  ";
    public static final String DENIED_NOTATION = "D-";//result code denied
    public static final String FAILED_NOTATION = "F-";//access attempt failed or error
    public static final String UNKNOWN_NOTATION = "U-";
    public static final String NO_NOTATION = "NO";
    public ObjectHashMap successCodes = null;
    public ObjectHashMap deniedCodes = null;
    public ObjectHashMap failedCodes = null;
    public static final Integer TYPE_NONE = new Integer(0);
    public static final Integer TYPE_FAILED_LOGIN = new Integer(1);
    public static final Integer TYPE_LEGAL = new Integer(99);
    public ObjectHashMap failedLoginCodes = null;
    public ObjectHashMap legalCodes = null;
    public static String lastError = null;
    private logsReaderData logsReader = null;
    // keep track of the copied configs so we only do this at most once per log per session
    private static HashSet<String> copiedConfigNames = new HashSet<String>(500);

    /**
     * This method sets the LogfileParser basic parameters.
     */
    public LogfileParser(cfsCfgMaster master, int logType) {
        masterConfig = master;
        this.logType = logType;
        // The temp name uses the current time in milliseconds, so two parsers created in the same
        // millisecond share a name.
        fileHandler = new FileUtils(masterConfig.getUncompressLocation(), "temp" + DateUtil.nowMillis());
        // initialize runs inside the constructor, before headerStatus is set, so an override sees
        // headerStatus still as "".
        initialize(cachingEnabled);
        headerStatus = "NOT APPLICABLE";//init to not applicable status
    }

    /**
     * Initialization hook for subclasses; does nothing here.
     * @param isCachingEnabled The caching flag passed by the constructor.
     */
    public void initialize(boolean isCachingEnabled) {
    }

    /**
     * This method is used to setup the result codes in the parser object.
     * It fills the successful, denied and failed code tables, then builds the
     * failed login and legal code tables from them.
     */
    public void setupResultCodes(boolean isConfigured) {
        String method = "setupResultCodes";
        // When isConfigured is false, the tables are left as they were. If they are all still
        // null, every record is treated as legal.
        if (isConfigured) {
            //create resultcode objects
            successCodes = new ObjectHashMap();
            deniedCodes = new ObjectHashMap();
            failedCodes = new ObjectHashMap();
            //setup each result code table with its default values for the collections
            successCodes.put("200", TYPE_LEGAL);
            successCodes.put("201", TYPE_LEGAL);
            successCodes.put("202", TYPE_LEGAL);
            successCodes.put("203", TYPE_LEGAL);
            successCodes.put("204", TYPE_LEGAL);
            successCodes.put("205", TYPE_LEGAL);
            successCodes.put("206", TYPE_LEGAL);
            successCodes.put("301", TYPE_LEGAL);
            successCodes.put("302", TYPE_LEGAL);
            successCodes.put("303", TYPE_LEGAL);
            successCodes.put("304", TYPE_LEGAL);
            successCodes.put("307", TYPE_LEGAL);
            // "-" counts as a successful code, so records without a result field are legal. "0" is
            // filed with the failed codes.
            successCodes.put("-", TYPE_LEGAL);
            deniedCodes.put("400", TYPE_LEGAL);
            deniedCodes.put("401", TYPE_LEGAL);
            deniedCodes.put("402", TYPE_LEGAL);
            deniedCodes.put("403", TYPE_LEGAL);
            deniedCodes.put("404", TYPE_LEGAL);
            deniedCodes.put("405", TYPE_LEGAL);
            deniedCodes.put("406", TYPE_LEGAL);
            // 407 is the only default failed-login code. It is still a denied code, so it gets
            // DENIED_NOTATION and is not legal.
            deniedCodes.put("407", TYPE_FAILED_LOGIN);
            deniedCodes.put("408", TYPE_LEGAL);
            deniedCodes.put("409", TYPE_LEGAL);
            deniedCodes.put("410", TYPE_LEGAL);
            deniedCodes.put("411", TYPE_LEGAL);
            deniedCodes.put("412", TYPE_LEGAL);
            failedCodes.put("500", TYPE_LEGAL);
            failedCodes.put("501", TYPE_LEGAL);
            failedCodes.put("502", TYPE_LEGAL);
            failedCodes.put("503", TYPE_LEGAL);
            failedCodes.put("504", TYPE_LEGAL);
            failedCodes.put("0", TYPE_LEGAL);
            //initialize the collection tables to non-null objects
            String code = "";
            int type = -1;
            failedLoginCodes = new ObjectHashMap();
            legalCodes = new ObjectHashMap();
            //populate collections from the code tables
            Enumeration successCodesCodes = successCodes.keys();
            // keys() and elements() of the same table are assumed to walk the entries in the same
            // order, so each code is paired with its own type.
            Enumeration successCodesTypes = successCodes.elements();
            while (successCodesCodes.hasMoreElements()) {
                code = (String) successCodesCodes.nextElement();
                type = ((Integer) successCodesTypes.nextElement()).intValue();
                // Only codes typed TYPE_FAILED_LOGIN or TYPE_LEGAL are copied. TYPE_NONE entries
                // end up in neither table and so are neither legal nor a failed login.
                if (type == TYPE_FAILED_LOGIN.intValue()) {
                    failedLoginCodes.put(code, TYPE_FAILED_LOGIN);//red flag for key lookup
                } else if (type == TYPE_LEGAL.intValue()) {
                    legalCodes.put(code, TYPE_LEGAL);//add valid type for key lookup
                }//filter out none and successful results
            }
            Enumeration deniedCodesCodes = deniedCodes.keys();
            Enumeration deniedCodesTypes = deniedCodes.elements();
            while (deniedCodesCodes.hasMoreElements()) {
                code = (String) deniedCodesCodes.nextElement();
                type = ((Integer) deniedCodesTypes.nextElement()).intValue();
                if (type == TYPE_FAILED_LOGIN.intValue()) {
                    failedLoginCodes.put(code, TYPE_FAILED_LOGIN);//red flag for key lookup
                } else if (type == TYPE_LEGAL.intValue()) {
                    legalCodes.put(code, TYPE_LEGAL);//add valid type for key lookup
                }//filter out none and successful results
            }
            Enumeration failedCodesCodes = failedCodes.keys();
            Enumeration failedCodesTypes = failedCodes.elements();
            while (failedCodesCodes.hasMoreElements()) {
                code = (String) failedCodesCodes.nextElement();
                type = ((Integer) failedCodesTypes.nextElement()).intValue();
                if (type == TYPE_FAILED_LOGIN.intValue()) {
                    failedLoginCodes.put(code, TYPE_FAILED_LOGIN);//red flag for key lookup
                } else if (type == TYPE_LEGAL.intValue()) {
                    legalCodes.put(code, TYPE_LEGAL);//add valid type for key lookup
                }//filter out none and successful results
            }
            deniedCodesCodes = null;
            deniedCodesTypes = null;
            failedCodesCodes = null;
            failedCodesTypes = null;
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, method,
                        "SUCCESSFUL Result Codes" + successCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, method,
                        "DENIED Result Codes" + deniedCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, method,
                        "FAILED Result Codes" + failedCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, method,
                        "Legal Result Codes(" + TYPE_LEGAL.intValue() + ")" + legalCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, method,
                        "Failed LoginResult Codes(" + TYPE_FAILED_LOGIN.intValue() + ")" + failedLoginCodes.toString());
            }
        }//end of if isConfigured
    }
    /**
     * This method checks if the result code is classified as failed login or not.
     */
    public boolean isFailedLoginResultCode(String code) {
        String method = "isResultCodeFailedLogin";
        //init default return state
        boolean ISFailedLogin = false;
        //check the failed login table for resultcodes
        if ((failedLoginCodes != null) && (failedLoginCodes.containsKey(code))) {
            //conditionally reflag
            ISFailedLogin = true;
        }
        //return the final results
        return ISFailedLogin;
    }

    /**
     * This method checks if the result code is classified as legal or not.
     */
    public boolean isLegalResultCode(String code) {
        String method = "isResultCodeLegal";
        //init default return state
        boolean IsLegal = false;
        //check the legal result code table for resultcodes
        if ((legalCodes != null) && (legalCodes.containsKey(code))) {
            //conditionally reflag
            IsLegal = true;
        }
        //return the final results
        return IsLegal;
    }

    /**
     * This method returns the notation of the result code: BLANK_CODE for successful codes
     * (or when no code tables are set up), DENIED_NOTATION, FAILED_NOTATION, UNKNOWN_NOTATION
     * for codes found in no table, and NO_NOTATION for a null code.
     */
    public String getResultCodeNotation(String code) {
        String method = "getResultCodeNotation";//not used
        //init default return state
        String notation = NO_NOTATION;
        //conditionally process only valid code value
        if (code != null) {
            //check the successCodes
            if ((successCodes != null) && (successCodes.containsKey(code))) {
                notation = BLANK_CODE;
            } else if ((deniedCodes != null) && (deniedCodes.containsKey(code))) {
                notation = DENIED_NOTATION;
            } else if ((failedCodes != null) && (failedCodes.containsKey(code))) {
                notation = FAILED_NOTATION;
            } else if ((successCodes == null) && (deniedCodes == null) && (failedCodes == null)) {
                // no codes setup for checking, assume OK
                notation = BLANK_CODE;
            } else {
                //unknown code type passed
                notation = UNKNOWN_NOTATION;
            }
        }
        return notation;
    }

    /**
     * @param notation the notation being tested.
     * @return true when the notation is the successful (blank) notation.
     */
    public static boolean isBlankNotation(String notation) {
        //init method return condition
        boolean status = false;
        // A null notation throws NullPointerException here. getResultCodeNotation never returns
        // null.
        if (notation.equals(BLANK_CODE)) {
            status = true;
        }
        return status;
    }

    /**
     * @param notation the notation being tested.
     * @return true when the notation is the denied notation.
     */
    public static boolean isDeniedNotation(String notation) {
        //init method return condition
        boolean status = false;
        if (notation.equals(DENIED_NOTATION)) {
            status = true;
        }
        return status;
    }

    /**
     * @param notation the notation being tested.
     * @return true when the notation is the failed notation.
     */
    public static boolean isFailedNotation(String notation) {
        //init method return condition
        boolean status = false;
        if (notation.equals(FAILED_NOTATION)) {
            status = true;
        }
        return status;
    }

    /**
     * @param notation the notation being tested.
     * @return true when the notation is the unknown notation.
     */
    public static boolean isUnknownNotation(String notation) {

        //init method return condition
        boolean status = false;

        if (notation.equals(UNKNOWN_NOTATION)) {
            status = true;
        }

        return status;

    }//end of isUnknownNotation method

    /** This method tells whether the logfile is accepted by this parser; the base class
     *  accepts none.
     *  @return boolean result of the acceptance check.
     */
    public boolean isLogfileAccepted(LogfileData logfileData) {
        return false;
    }

    /** Reset hook for subclasses; does nothing here. */
    public void onReset() {
    }

    /**
     * This method will read the logfile header record if present. It returns the first line
     * that starts with the time token, or else the first non-comment line, scanning at most
     * MAX_RECORD_SCAN lines.
     * @param filename the name of the logfile.
     * @return the header record, or HEADER_NOT_FOUND.
     */
    public String getHeaderRecord(String filename) {
        String method = "getHeaderRecord";
        String header = HEADER_NOT_FOUND;
        String tempLine = "";//init before scanning
        int counter = 0;//iteration index of loop process
        //construct the logfile object
        ConfigFile configFile = new ConfigFile(filename, masterConfig.getUncompressLocation()
                + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis());
        if (!fileHandler.openLogfile(true, configFile)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:Unable to open logfile for reading ("
                        + filename + ")");
            }
        } else {//logfile opened proceed w/ process
            header = "";//allow normal attempts for process
            tempLine = "";//init temp line scanned
            //read the max number of lines to scan for a valid data record
            for (counter = 0;
                    ((counter < MAX_RECORD_SCAN) & (header != HEADER_NOT_FOUND));
                    counter++) {
                tempLine = this.readLine(configFile);
                if (tempLine == null) {
                    header = HEADER_NOT_FOUND;//special constant to verify read status
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:record in the logfile("
                                + filename + ") is NULL");
                    }
                } else if (!(parseConfig.timeToken.equals(""))) {
                    //time token exists
                    if (tempLine.startsWith(parseConfig.timeToken)) {
                        //header found
                        header = tempLine;
                        // Setting the counter to the maximum ends the loop after the increment, so
                        // the scan stops at the first header or data line.
                        counter = MAX_RECORD_SCAN;//allow logfile initialization to succeed
                    } else if (!tempLine.equals("")) {
                        //assume data, time-token type and reflag
                        if (!tempLine.startsWith(parseConfig.getCommentCharacter())) {
                            //data assumed, scan no longer
                            counter = MAX_RECORD_SCAN;//allow logfile init to succeed
                            header = tempLine;
                        }//else ignore, comment
                    }//else ignore, blank line
                } else {//this is a time-token free record initialize logfile
                    // Without a time token, a blank line is taken as the header here, because only
                    // comment lines are skipped. In practice readLine rarely returns a blank line,
                    // because it rereads blank lines itself.
                    if (!tempLine.startsWith(parseConfig.getCommentCharacter())) {
                        //data assumed, scan no longer
                        counter = MAX_RECORD_SCAN;//allow logfile init to succeed
                        header = tempLine;
                    }//else ignore, comment
                }
            }
            //close the logfile
            fileHandler.closeFile(configFile);
        }
        //return the header read in
        return header;
    }

    /**
     * This method will attempt to read the first data record of the logfile past the
     * header, scanning at most MAX_RECORD_SCAN lines.
     * @param filename the name of the logfile.
     * @return string the record text containing the first data record.
     */
    public String getFirstRecordPastHeader(String filename) {
        String method = "getFirstRecordPastHeader";
        String header = HEADER_NOT_FOUND;
        String tempLine = "";//init before scanning
        int counter = 0;//iteration index of loop process
        //construct the logfile object
        ConfigFile configFile = new ConfigFile(filename, masterConfig.getUncompressLocation()
                + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis());
        // Unlike getHeaderRecord, this opens the file with openFile and not openLogfile(true,
        // ...).
        if (!fileHandler.openFile(configFile)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:Unable to open logfile for reading ("
                        + filename + ")");
            }
        } else {//logfile opened proceed w/ process
            header = "";//allow normal attempts for process
            tempLine = "";//init temp line scanned
            //read the max number of lines to scan for a valid data record
            for (counter = 0;
                    ((counter < MAX_RECORD_SCAN) & (header != HEADER_NOT_FOUND));
                    counter++) {
                tempLine = this.readLine(configFile);
                if (tempLine == null) {
                    header = HEADER_NOT_FOUND;//special constant to verify read status
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:record in the logfile("
                                + filename + ") is NULL");
                    }
                } else if (!(parseConfig.timeToken.equals(""))) {
                    //time token exists, read another line if line is header
                    if (tempLine.startsWith(parseConfig.timeToken)) {
                        //read another line
                        header = this.readLine(configFile);
                        if (header != null) {
                            counter = MAX_RECORD_SCAN;//allow loop exit
                        }
                    } else if (!(tempLine.startsWith(parseConfig.getCommentCharacter()))) {
                        //assume data, time-token type and reflag
                        counter = MAX_RECORD_SCAN;//allow loop exit
                        header = tempLine;
                    }//else ignore, comment
                } else {//this is a time-token free record
                    if (!(tempLine.startsWith(parseConfig.getCommentCharacter()))) {
                        //data assumed, scan no longer
                        counter = MAX_RECORD_SCAN;//allow loop for exit
                        header = tempLine;
                    }//else ignore, comment
                }
            }
            //close the logfile
            fileHandler.closeFile(configFile);
        }
        //return the header read in
        return header;
    }

    /**
     * This method scans past the header of the logfile and then reads lines until one
     * contains the constraint.
     * @param filename the name of the logfile.
     * @param constraint the text the record must contain.
     * @return string the record text containing the constraint, else the header scan result.
     */
    public String getFirstValidDataRecord(String filename, String constraint) {
        String method = "getFirstValidDataRecord";
        String header = HEADER_NOT_FOUND;
        String tempLine = "";
        int counter = 0;
        //construct the logfile object
        ConfigFile configFile = new ConfigFile(filename, masterConfig.getUncompressLocation()
                + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis());
        if (!fileHandler.openFile(configFile)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:Unable to open logfile for reading ("
                        + filename + ")");
            }
        } else {//logfile opened proceed w/ process
            header = "";//allow normal attempts for process
            tempLine = "";//init temp line scanned
            //read the max number of lines to scan for a valid data record
            for (counter = 0;
                    ((counter < MAX_RECORD_SCAN) & (header != HEADER_NOT_FOUND));
                    counter++) {
                tempLine = this.readLine(configFile);
                if (tempLine == null) {
                    header = HEADER_NOT_FOUND;//special constant ensure status existence
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_COMPONENT, method, "ERROR:record in the logfile("
                                + filename + ") is NULL");
                    }
                } else if (!(parseConfig.timeToken.equals(""))) {
                    //time token exists, read another line if line is header
                    if (tempLine.startsWith(parseConfig.timeToken)) {
                        //read another line
                        tempLine = this.readLine(configFile);
                        // tempLine is updated here as well as header, so the constraint search
                        // below continues from the line after the time-token header.
                        header = tempLine;
                        if (tempLine != null) {
                            counter = MAX_RECORD_SCAN;//force loop exit
                        }
                    } else if (!(tempLine.startsWith(parseConfig.getCommentCharacter()))) {
                        //assume data, time-token type and reflag
                        counter = MAX_RECORD_SCAN;//force loop exit;
                        header = tempLine;
                    }//else ignore, comment
                } else {//this is a time-token free record
                    if (!(tempLine.startsWith(parseConfig.getCommentCharacter()))) {
                        //data assumed, scan no longer
                        counter = MAX_RECORD_SCAN;//force loop exit
                        header = tempLine;
                    }//else ignore, comment
                }
            }//end of looped header scanning
            //read until a line contains the constraint
            while ((tempLine != null) && (tempLine.indexOf(constraint) == -1)) {
                tempLine = this.readLine(configFile);
            }
            //close the logfile
            fileHandler.closeFile(configFile);
            // When a matching line was found it replaces the header-scan result. When the search
            // ran to end of file, tempLine is null and the earlier header value is kept.
            if ((tempLine != null) && (tempLine.indexOf(constraint) >= -1)) {
                header = tempLine;
            }//else keep the normal return as header flag.
        }
        //return the header read in
        return header;
    }

    /**
     * This method checks whether the logfile has a data record containing the constraint.
     * @param filename the name of the logfile.
     * @param constraint the text the record must contain.
     * @return boolean true if such a data record could be found.
     */
    public boolean hasDataRecord(String filename, String constraint) {
        //initialize function return default state
        boolean hasDataRecord = false;
        //get the firstvalid data record
        String dataLine = getFirstValidDataRecord(filename, constraint);
        //verify
        if (dataLine.indexOf(constraint) > -1) {
            hasDataRecord = true;
        }
        return hasDataRecord;
    }

    /** This method will read in the next line from a RandomAccessFile object
     *  containing the logfile to be read, skipping comment and blank lines.
     * @param logfile the random access file object to handle reading of a line.
     * @return the next line found in the log file.
     */
    public String readLogLine(RandomAccessFile logfile) {
        final String method = "readLineFromLogfile(RAF)";
        //init header possible lines
        int counter = 0;
        //init counter
        String tempLine = "";
        tempLine = fileHandler.readLine3(logfile);
        //check if a proper line 
        if (tempLine != null) {
            if (tempLine.startsWith(parseConfig.getCommentCharacter())) {
                //skip comment lines, at most MAX_RECORD_SCAN of them
                for (counter = 0; counter < MAX_RECORD_SCAN; counter++) {
                    tempLine = fileHandler.readLine3(logfile);
                    //make sure you have a valid line
                    if (tempLine == null) {
                        //make sure the loop will end
                        counter = MAX_RECORD_SCAN;
                    } else if ((!tempLine.startsWith(parseConfig.getCommentCharacter())) & (!tempLine.equals(""))) {
                        //line is not a comment in the log file
                        counter = MAX_RECORD_SCAN;
                    }
                }
            } else {//check in case a blank line was read from the line read input
                if (tempLine.trim().equals("")) {
                    //reread until a non-blank line
                    while (tempLine.trim().equals("")) {
                        tempLine = fileHandler.readLine3(logfile);
                        if (null == tempLine) {
                            break;
                        }
                    }
                }
            }//end of else for check of the logrecord
        }//end of if line is not null check
        //check if a non-null line read
        if (tempLine != null & parseConfig.strictMode) {
            tempLine = tempLine.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
        }//end of conditional check of tokenDelimiters
        return tempLine;
    }
    /** Header status of the parser. */
    public String headerStatus = "";

    /**
     * This method reads the next line of the logfile, retrying up to five times on null
     * lines and also rereading blank lines.
     * @param logfile the opened logfile.
     * @return the next available line found in the logfile as a <CODE>String</CODE>
     */
    public String readLine(ConfigFile logfile) {
        String tempLine = null;
        String trimmedTempLine = null;
        int attempt = 0;
        // This loop stops after 5 null reads in total. A blank line does not count as an attempt,
        // so any run of blank lines is reread until a non-blank line or end of file. The blank
        // test uses the trimmed line taken before delimiter replacement.
        while (attempt < 5 && (tempLine == null || "".equals(trimmedTempLine))) {
            tempLine = fileHandler.readLine2(logfile);
            trimmedTempLine = tempLine == null ? null : tempLine.trim();

            // The delimiter replacement only happens when parseConfig is set. Callers that read
            // before setCurrentLogfile get the raw line.
            if (null != tempLine && parseConfig != null && parseConfig.strictMode) {
                tempLine = tempLine.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
            }
            if (null == tempLine) {
                attempt++;
            }
        }
        return tempLine;
    }//end of readLine(ConfigFile) method

    /**
     * This method returns the token of the given type from the data record, looked up
     * either by index or by keyword as set in the parse data.
     * @param dataRecord a textual single line of data input.
     * @param tokenType the index of the token being returned.
     * @return the trimmed token, or null.
     */
    public String getToken(String dataRecord, int tokenType) {
        String token = null;
        //check that no index is less than zero => no value set
        if (tokenType >= 0) {
            //check that the parse data has been initialized to proper values (1 = by index, 2 = by keyword)
            if ((parseConfig.tokenTypes[tokenType] != 1)
                    && (parseConfig.tokenTypes[tokenType] != 2)) {
                //here is a good place to reset the session
                StringBuffer tokenName = new StringBuffer();
                // These names follow the token-type indexes used by the getters: 0 login, 1 IP, 4
                // protocol, 5 URL, 8 result code, 9 bytes.
                if (tokenType == 0) {
                    tokenName.append("Login Name");
                } else if (tokenType == 1) {
                    tokenName.append("IP Address");
                } else if (tokenType == 2) {
                    tokenName.append("Date");
                } else if (tokenType == 3) {
                    tokenName.append("Time");
                } else if (tokenType == 4) {
                    tokenName.append("Protocol");
                } else if (tokenType == 5) {
                    tokenName.append("URL");
                } else if (tokenType == 6) {
                    tokenName.append("URL Alt1");
                } else if (tokenType == 7) {
                    tokenName.append("URL Alt2");
                } else if (tokenType == 8) {
                    tokenName.append("Result Code");
                } else if (tokenType == 9) {
                    tokenName.append("Bytes Read");
                } else if (tokenType == 10) {
                    tokenName.append("Category Name");
                } else if (tokenType == 11) {
                    tokenName.append("Custom Defined");
                } else {
                    tokenName.append("*UNKNOWN*");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                            LOG_COMPONENT, // log component category
                            "getTokenFromLogFile:1", // method name
                            "ERROR:\"" + tokenName + "\" parse data not setup for the logfile("
                            + logfileName + "). attempt to reset.");
                }
                // currentLogfile is passed as is. The base isLogfileAccepted always returns false,
                // so without an override only the error branch runs.
                if (!isLogfileAccepted(currentLogfile)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                                LOG_COMPONENT, // log component category
                                "getTokenFromLogFile:1", // method name
                                "ERROR:\"" + tokenName + "\" unable to set the parse data for the logfile("
                                + logfileName + ")");
                    }
                } else {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                                LOG_COMPONENT, // log component category
                                "getTokenFromLogFile:1", // method name
                                "reset the parse data for the logfile("
                                + logfileName + ")");
                    }
                    currentLogfile.setParseData(parseConfig);
                }
            }
            //check if token lookup is by index
            if (parseConfig.tokenTypes[tokenType] == 1) {
                token = StringUtil.getTokenIndex(dataRecord,
                        parseConfig.getTokenDelimiter(),
                        parseConfig.tokenIndexes[tokenType]);
            } else if (parseConfig.tokenTypes[tokenType] == 2) {
                token = StringUtil.getTokenKeyword(
                        parseConfig.tokenKeywordType,
                        dataRecord,
                        parseConfig.getTokenDelimiter(),
                        parseConfig.tokenKeywords[tokenType]);
            } else {
                StringBuffer tokenName = new StringBuffer();
                if (tokenType == 0) {
                    tokenName.append("Login Name");
                } else if (tokenType == 1) {
                    tokenName.append("IP Address");
                } else if (tokenType == 2) {
                    tokenName.append("Date");
                } else if (tokenType == 3) {
                    tokenName.append("Time");
                } else if (tokenType == 4) {
                    tokenName.append("Protocol");
                } else if (tokenType == 5) {
                    tokenName.append("URL");
                } else if (tokenType == 6) {
                    tokenName.append("URL Alt1");
                } else if (tokenType == 7) {
                    tokenName.append("URL Alt2");
                } else if (tokenType == 8) {
                    tokenName.append("Result Code");
                } else if (tokenType == 9) {
                    tokenName.append("Bytes Read");
                } else if (tokenType == 10) {
                    tokenName.append("Category Name");
                } else if (tokenType == 11) {
                    tokenName.append("Custom Defined");
                } else {
                    tokenName.append("*UNKNOWN*");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                            LOG_COMPONENT, // log component category
                            "getTokenFromLogFile:1", // method name
                            "ERROR:unknown token lookup type(" + parseConfig.tokenTypes[tokenType]
                            + "),index=" + tokenName.toString());
                }
            }//end of else for unknown token type
        }//end of check for uninitialized values of the tokenType
        //to ensure that the token has no trailing spaces finalize return value
        //with this trim()
        if (token != null) {
            token = token.trim();
        }
        return token;
    }//end of getToken() method

    /**
     * This method is used to return a token read from the log, shifted by the given
     * offset. For keyword lookups the offset counts tokens after the keyword's value.
     * @param dataRecord a textual single line of data input.
     * @param tokenType the index used to specify the token being returned.
     * @param tokenOffset the index offset to adjust the lookup.
     * @return String the token as referenced in relation to the parameters.
     */
    public String getTokenWithOffset(String dataRecord, int tokenType, int tokenOffset) {
        String token = null;
        //check that no index is less than zero => no value set
        if (tokenType >= 0) {
            //check that the parse data has been initialized to proper values (1 = by index, 2 = by keyword)
            if ((parseConfig.tokenTypes[tokenType] != 1)
                    && (parseConfig.tokenTypes[tokenType] != 2)) {
                //here is a good place to reset the session
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                            LOG_COMPONENT, // log component category
                            "getTokenFromLogFile:2", // method name
                            "ERROR:parse data not setup for the logfile("
                            + logfileName + "). attempt to reset.");
                }
                if (!isLogfileAccepted(currentLogfile)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                                LOG_COMPONENT, // log component category
                                "getTokenFromLogFile:2", // method name
                                "ERROR:unable to set the parse data for the logfile("
                                + logfileName + ")");
                    }
                } else {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(
                                LOG_COMPONENT, // log component category
                                "getTokenFromLogFile:2", // method name
                                "reset the parse data for the logfile("
                                + logfileName + ")");
                    }
                    currentLogfile.setParseData(parseConfig);
                }
            }
            //check if token lookup is by index
            if (parseConfig.tokenTypes[tokenType] == 1) {
                // For index lookup the offset is simply added to the configured index. For
                // example, index 3 with offset 2 reads token 5.
                token = StringUtil.getTokenIndex(dataRecord,
                        parseConfig.getTokenDelimiter(),
                        parseConfig.tokenIndexes[tokenType]
                        + tokenOffset);
            } else if (parseConfig.tokenTypes[tokenType] == 2) {
                token = StringUtil.getTokenKeyword(
                        parseConfig.tokenKeywordType,
                        dataRecord,
                        parseConfig.getTokenDelimiter(),
                        parseConfig.tokenKeywords[tokenType]);
                //adjust for the substring offset in searching
                if (token != null) {
                    //get the position of the lookup within the string
                    int lookupPosition = dataRecord.indexOf(parseConfig.tokenKeywords[tokenType])
                            + parseConfig.tokenKeywords[tokenType].length();
                    // The two increments skip one separator after the keyword and one after its
                    // value. For example, with keyword "user" at position 10 and value "bob", the
                    // rest starts at 10+4+1+3+1 = 19, and the offset counts tokens from there. It
                    // assumes single one-character separators.
                    lookupPosition++;
                    //now add the length of the variable token to lookupPosition
                    lookupPosition += token.length();
                    lookupPosition++;
                    //get the positioned token
                    token = StringUtil.getTokenIndex(dataRecord.substring(lookupPosition, dataRecord.length()),
                            parseConfig.getTokenDelimiter(),
                            tokenOffset);
                }
            } else {
                StringBuffer tokenName = new StringBuffer();
                if (tokenType == 0) {
                    tokenName.append("Login Name");
                } else if (tokenType == 1) {
                    tokenName.append("IP Address");
                } else if (tokenType == 2) {
                    tokenName.append("Date");
                } else if (tokenType == 3) {
                    tokenName.append("Time");
                } else if (tokenType == 4) {
                    tokenName.append("Protocol");
                } else if (tokenType == 5) {
                    tokenName.append("URL");
                } else if (tokenType == 6) {
                    tokenName.append("URL Alt1");
                } else if (tokenType == 7) {
                    tokenName.append("URL Alt2");
                } else if (tokenType == 8) {
                    tokenName.append("Result Code");
                } else if (tokenType == 9) {
                    tokenName.append("Bytes Read");
                } else if (tokenType == 10) {
                    tokenName.append("Category Name");
                } else if (tokenType == 11) {
                    tokenName.append("Custom Defined");
                } else {
                    tokenName.append("*UNKNOWN*");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                            LOG_COMPONENT, // log component category
                            "getTokenFromLogFile:2", // method name
                            "ERROR:unknown token lookup type(" + parseConfig.tokenTypes[tokenType]
                            + "),index=" + tokenName.toString());
                }
            }//end of else for unknown token type
        }//end of check for uninitialized values of the tokenType
        //to ensure that the token has no trailing spaces finalize return value
        //with this trim()
        if (token != null) {
            token = token.trim();
        }
        return token;
    }//end of getTokenWithOffset() method

    /**
     * This method is used to do a final verification that a returned log
     * data record is valid or not.
     * @param dataRecord a textual single line of data from the log input.
     */
    public boolean verifyRecord(String dataRecord) {

        String method = "verifyRecord";//method name
        boolean isVerified = false;//init return to NOT verified

        try {

            if (dataRecord == null) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=NULL");
                }
                masterConfig.countBadRecord("ERROR data record is null", dataRecord);
            } else if (dataRecord.length() < 5) {
                //the record is too short
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=NOT ENOUGH CHARACTERS");
                }
                masterConfig.countBadRecord("ERROR not enough characters", dataRecord);
            } else if (dataRecord.startsWith(parseConfig.getCommentCharacter())) {
                //comment line in the logfile
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=STARTS WITH \"#\" SIGN");
                }
                masterConfig.countBadRecord("ERROR comment", dataRecord);
            } else if (!(startsWithAscii(dataRecord))) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=DOES NOT START WITH ASCII");
                }
                masterConfig.countBadRecord("ERROR does not start with ascii", dataRecord);
            } else if (verifyRecordLogfileSpecific(dataRecord)) {//child specific check
                isVerified = true;//marks the successful verification of the dataRecord
            } else {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=SPECIFIC CHECK FAILED");
                }
                masterConfig.countBadRecord("FAILED verifyRecordLogfileSpecific", dataRecord);
            }//end of specific logfile verification
        } catch (Exception e) {
            //re-set the return = invalid record found
            isVerified = false;
            masterConfig.countBadRecord("EXCEPTION verifyRecord", dataRecord);
        }
        return isVerified;
    }//end of verifyRecord() method

    /**
     * Logfile specific verification of a data record; the default accepts all records
     * and subclasses may override it.
     * @param dataRecord is the dataline of the logfile which needs verification.
     * @return boolean result of the verification of the logfile record.
     */
    public boolean verifyRecordLogfileSpecific(String dataRecord) {
        return true;//the default return is verified
    }//end of verifyRecordLogfileSpecific() method

    /**
     * This method verifies a data record before its date and time are parsed.
     * @param dataRecord a textual single line of data from the log input.
     */
    public boolean verifyRecordDateTime(String dataRecord) {

        String method = "verifyRecordDateTime";//method name
        boolean isVerified = false;//init return to NOT verIfied

        try {

            if (dataRecord == null) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=NULL");
                }
                masterConfig.countBadRecord("ERROR data record is null", dataRecord);
            } else if (dataRecord.length() < 5) {
                //the record is too short
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=NOT ENOUGH CHARACTERS");
                }
                masterConfig.countBadRecord("ERROR not enough characters", dataRecord);
            } else if (dataRecord.startsWith(parseConfig.getCommentCharacter())) {
                //comment line in the logfile
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=STARTS WITH \"#\" SIGN");
                }
                masterConfig.countBadRecord("ERROR comment", dataRecord);
            } else if (!(startsWithAscii(dataRecord))) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=DOES NOT START WITH ASCII");
                }
                masterConfig.countBadRecord("ERROR DOES NOT START WITH ASCII", dataRecord);
            } else if (verifyRecordDateTimeSpecific(dataRecord)) {//child specific check
                isVerified = true;//marks the successful verification of the dataRecord
            } else {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "ERROR:dataRecord=SPECIFIC CHECK FAILED");
                }
                masterConfig.countBadRecord("ERROR verifyRecordDateTimeLogfileSpecifi", dataRecord);
            }//end of specific logfile verification
        } catch (Exception e) {
            //re-set the return = invalid record found
            isVerified = false;
            masterConfig.countBadRecord("EXCEPTION verifyRecordDateTime", dataRecord);
        }
        return isVerified;
    }//end of verifyRecordDateTime() method

    /**
     * Logfile specific date/time verification of a data record; the default accepts all
     * records and subclasses may override it.
     * @param dataRecord is the dataline of the logfile which needs verification.
     * @return boolean result of the verification of the logfile record.
     */
    public boolean verifyRecordDateTimeSpecific(String dataRecord) {
        return true;//the default return is verified
    }//end of verifyRecordDateTimeSpecific() method

    /**
     * Preprocessing hook applied to each record before parsing; the default returns the
     * record unchanged.
     */
    public String preprocessRecord(String dataLine) {
        return dataLine;
    }

    /** Hook for subclasses; does nothing here. */
    public void prepareParse() {
    }

    /**
     * This method is used to parse the dataRecord passed in into the current url record
     * of the data source.
     * @param dataRecord a textual single line of data from the log input.
     */
    public boolean parseRecord(String dataRecord) {
        //define the method name
        final String method = "parseRecord";
        //init return
        boolean isValid = true;
        try {
            //clear any remnent settings from the urlRecord
            masterConfig.dataSource.urlRecord.reset();
            //clear any properties
            masterConfig.dataSource.urlRecord.clearFlags();
            //clear any annotation attached to the object
            masterConfig.dataSource.urlRecord.clearCounters();
            //preprocess the record
            String processedLine = preprocessRecord(dataRecord);
            //parse the urls of the record into the urlRecord
            parseUrls(processedLine);
            //check if the record has been found to be valid
            if (!(masterConfig.dataSource.urlRecord.isUrlValid())) {
                //reflag url as BAD and register failed lookup
                isValid = false;
                masterConfig.dataSource.stats.invalidUrlCount++;
                //report the events to the trace file
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, method, "INVALID url("
                            + masterConfig.dataSource.urlRecord.getUrl() + ")");
                }//end of check for url impression logging
                masterConfig.countBadRecord("INVALID url", processedLine);
            } else {
                masterConfig.dataSource.urlRecord.setIpAddress(getIpAddress(processedLine));
                masterConfig.dataSource.urlRecord.setLoginName(getLoginName(processedLine));
                if (!isValidField(masterConfig.dataSource.urlRecord.getLoginName())) {
                    masterConfig.dataSource.urlRecord.setLoginNameDash();
                }
                masterConfig.dataSource.urlRecord.setDateTime(getDateTimeLong(processedLine));
                masterConfig.dataSource.urlRecord.setResultCode(getResultCode(processedLine));
                // This must come after setResultCode, because the notation is derived from the
                // code just stored.
                masterConfig.dataSource.urlRecord.setResultCodeNotation(getResultCodeNotation(masterConfig.dataSource.urlRecord.getResultCode()));
                masterConfig.dataSource.urlRecord.setHits(1);
                masterConfig.dataSource.urlRecord.setBytes(getBytesRead(processedLine));
                masterConfig.dataSource.urlRecord.setKilobytes(DateFormatter2.bytesToKilobytes(masterConfig.dataSource.urlRecord.getBytes()));
                masterConfig.dataSource.urlRecord.setCategoryIndex(
                        listhackInterface.getInstance().getCategoryIndexByName(masterConfig.dataSource.urlRecord.getUrl()));//initialize the cat param
                // The category name is looked up from the index stored just above, so these two
                // lines must stay in this order.
                masterConfig.dataSource.urlRecord.setCategoryName(getCategoryName());//initialize the category name parameter
                //now init the id
                masterConfig.dataSource.urlRecord.setRecordId(getRecordId());
                // When no code tables are set up, every record is legal and none is denied,
                // whatever the result code.
                if (deniedCodes == null) {
                    //assume all record are legal
                    masterConfig.dataSource.urlRecord.setResolved(true);
                    masterConfig.dataSource.urlRecord.setBlocked(false);
                } else {
                    //check that the URL record resultCode is valid
                    masterConfig.dataSource.urlRecord.setResolved(isResultCodeValid(masterConfig.dataSource.urlRecord.getLoginName(),
                            masterConfig.dataSource.urlRecord.getResultCode()));
                    //check whether the code is denied or not
                    masterConfig.dataSource.urlRecord.setBlocked(deniedCodes.containsKey(masterConfig.dataSource.urlRecord.getResultCode()));
                }
                //add any conditional processing for the psuedo categories
                classifyRecord();
                //a record of no hit-only kind is a visit; a denied one is also a denied visit
                if (masterConfig.dataSource.urlRecord.isPlainRecord()) {
                    masterConfig.dataSource.urlRecord.setVisits(1);
                    if (masterConfig.dataSource.urlRecord.isBlocked()) {
                        masterConfig.dataSource.urlRecord.setDeniedVisits(1);
                    }
                }
                //check and return whether the entire process was successful or not
                isValid = validateRecord();
            }
        } catch (Exception e) {
            masterConfig.dataSource.stats.parseExceptionCount++;
            isValid = false;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_COMPONENT,
                        method,
                        e);
            }
            // The original dataRecord is recorded on error, not the preprocessed line.
            masterConfig.dataSource.urlRecord.logCallResult(false, method, dataRecord);
            masterConfig.countBadRecord("EXCEPTION parseRecord", dataRecord);
        }
        return isValid;
    }//end of parseRecord() method

    /**
     * This method tags the current url record by its category and list classification.
     */
    public void classifyRecord() {
        //get the list index for the current record for classification
        int catIndex = listhackInterface.getInstance().getCategoryIndexForUrl(masterConfig.dataSource.urlRecord.getUrl());
        if (masterConfig.dataSource.urlRecord.getCategoryIndex() == listhackInterface.getInstance().getBannerAdsIndex()) {
            //conditionally tag as sensitive
            masterConfig.dataSource.urlRecord.setBannerAd();
        } else if (masterConfig.dataSource.urlRecord.getCategoryIndex() == listhackInterface.getInstance().getPushIndex()) {
            //this appears to be a misc category
            masterConfig.dataSource.urlRecord.setPush();
        }
        //check if an url within the limits listed OEM
        if (catIndex == listhackInterface.getInstance().getMultimediaIndex()) {
            //tag as per OEM policy
            masterConfig.dataSource.urlRecord.setMultimedia();
        } //check if the url is within the whitelist
        else if (catIndex == listhackInterface.getInstance().getDownloadsIndex()) {
            masterConfig.dataSource.urlRecord.setDownload();
            //check if the url record is private
        } else if (masterConfig.dataSource.urlRecord.needsDefaultFlag()) {
            //classify as privacy record
            masterConfig.dataSource.urlRecord.setDefaultFlag();
        }
    }//end of classifyRecord() method

    /**
     * This method does the final validation of the parsed url record: group and id must
     * be set, the id must be neither empty nor unknown, the raw domain name must not be
     * empty and the category index must be valid.
     */
    /** The exclude list check, as the content handlers ask it. */
    public boolean isRecordValid() {
        return useRecord();
    }

    public boolean validateRecord() {
        //init with method return, default case, acceptable
        boolean isValid = true;
        //if null then something is wrong and we abort
        if ((masterConfig.dataSource.urlRecord.getRecordId() == null) || (masterConfig.dataSource.urlRecord.getGroupName() == null)) {
            isValid = false;//record is invalid
            masterConfig.dataSource.stats.invalidIdCount++;//record invalid group or id field
            this.setLastError("Group or ID is null");
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, "parseRecordFinalCheck", "ERROR:Group or ID is NULL");
            }
            // Bad records from this check are counted with an empty record text, because the line
            // is not available here.
            masterConfig.countBadRecord("ERROR group or id is null", "");
        } else {//verify group and id values
            if (masterConfig.dataSource.urlRecord.getRecordId().equals(UNKNOWN_ID)) {
                isValid = false;//update the parser return status
                masterConfig.dataSource.stats.invalidIdCount++;//invalid ID field record
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, "parseRecordFinalCheck", "ERROR:id invalid("
                            + masterConfig.dataSource.urlRecord.getRecordId() + ")");
                }
                masterConfig.countBadRecord("ERROR id is invalid", "");
            } else if (masterConfig.dataSource.urlRecord.getRecordId().equals("")) {
                isValid = false;//update the parser return status
                masterConfig.dataSource.stats.invalidIdCount++;//invalid ID field record
                this.setLastError("ID is empty");
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, "parseRecordFinalCheck", "ERROR:id is empty("
                            + masterConfig.dataSource.urlRecord.getRecordId() + ")");
                }
                masterConfig.countBadRecord("ERROR id is empty", "");
            } else if (masterConfig.dataSource.urlRecord.getDomainNameRaw().equals("")) {
                //check the domain name should not be empty
                isValid = false;//update the parser return status
                masterConfig.dataSource.stats.emptyDomainCount++;
                this.setLastError("Raw Domain Name is empty");
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, "parseRecordFinalCheck", "ERROR:domain name raw is empty("
                            + masterConfig.dataSource.urlRecord.getUrl() + ")");
                }
                masterConfig.countBadRecord("ERROR domain name raw is empty", "");
            } else if (!(listhackInterface.getInstance().isValidCategoryIndex(masterConfig.dataSource.urlRecord.getCategoryIndex()))) {
                //the category index must be valid
                isValid = false;//update the parser return status
                this.setLastError("Category Index is invalid");
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(LOG_COMPONENT, "parseRecordFinalCheck", "ERROR:cat index is invalid("
                            + masterConfig.dataSource.urlRecord.getCategoryIndex() + ")");
                }
                masterConfig.countBadRecord("ERROR cat index is invalid", "");
            }
        }
        return isValid;
    }//end of validateRecord() method

    /**
     * This method is used to parse only the date and time data that is
     * required rather than parsing all the log data.
     * @param dataRecord a textual single line of data from the log input.
     */
    public boolean parseRecordDateTime(String dataRecord) {
        //define the method name
        final String method = "parseRecordDateTime";
        String processedLine = "";
        //init return
        boolean isValid = true;
        try {
            // Any exception from verification or date parsing gives false and is counted as a bad
            // record.
            if (!(verifyRecordDateTime(dataRecord))) {
                isValid = false;
            } else {
                //preprocess the record
                processedLine = preprocessRecord(dataRecord);
                // The date and time are set on the shared url record without resetting its other
                // fields.
                masterConfig.dataSource.urlRecord.setDateTime(getDateTimeLong(processedLine));
            }
        } catch (Exception e) {
            isValid = false;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_COMPONENT,
                        method,
                        e);
            }
            masterConfig.dataSource.urlRecord.logCallResult(false, method, dataRecord);
            masterConfig.countBadRecord("EXCEPTION parseRecordDateTime", dataRecord);
        }
        return isValid;
    }//end of parseRecordDateTime() method

    /**
     * This method returns false when the host name of the current url record matches the
     * exclude list.
     */
    public boolean useRecord() {
        //init general return condition
        boolean useRecord = true;//default setting for all records
        //check the url record against the exclude list
        ExcludeUrls.load();
        // ExcludeUrls.load() runs on every call, so its cost is paid once per record.
        if (ExcludeUrls.matches(masterConfig.dataSource.urlRecord.getHostName())) {
            useRecord = false;
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_COMPONENT, // log component category
                        "useRecord", // method name
                        "found exclude Web site match(" + masterConfig.dataSource.urlRecord.getHostName() + ")");
            }
        }
        return useRecord;
    }

    /**
     * This method will retrieve the ip address of the data record.
     * @param dataRecord a textual single line of data input.
     * @return the ip address found in the log input.
     */
    public String getIpAddress(String dataRecord) {
        String method = "getIpAddress";
        //initialize the return value
        String ipAddress = null;
        //get the IP address token (index 1)
        ipAddress = getToken(dataRecord, 1);
        return ipAddress;
    }//end of getIPAddress()

    /**
     * This method returns the login name of the data record with leading and trailing
     * quotes removed and percent encoding decoded.
     * @param dataRecord a textual single line of data input.
     * @return the login name found in the log input.
     */
    public String getLoginName(String dataRecord) {
        //initialize the internal parameters
        String loginName = null;
        //check for keyword lookups on login names
        if ((parseConfig.getLoginType() == -1)
                && (parseConfig.getLoginKeyword().equals("E"))
                && (parseConfig.getLoginIndex() == -1)) {
            // null is returned so that parseRecord clears the login name through isValidField.
            return loginName;//get out now
        }
        //login name token (index 0)
        loginName = getToken(dataRecord, 0);
        //handle clearing the leading/trailing quotes of the loginName
        if (loginName != null) {
            if (loginName.startsWith("\"")) {
                // The quotes are stripped before percent decoding, so an encoded quote such as %22
                // survives as a literal quote.
                loginName = loginName.substring(1, loginName.length());
            }
            if (loginName.endsWith("\"")) {
                loginName = loginName.substring(0, loginName.length() - 1);
            }
            //decode percent endcoded hex
            loginName = StringUtil.decodePercentEncoding(loginName);
        }
        return loginName;
    }//end of getLoginName() method

    /**
     * This method returns the date and time of the record as a long. This base version is
     * a stub returning 0.
     * @param dataRecord a textual single line of data input.
     */
    public long getDateTimeLong(String dataRecord) {
        final String method = "getDateTimeLong";
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_COMPONENT, method, "THIS IS A STUB!!!");
        }
        return 0L;
    }//end of getDateTimeLong() method

    /**
     * This method reads the URL and protocol tokens of the record and stores them in the
     * url record.
     * @param dataRecord a textual single line of data input.
     */
    public void parseUrls(String dataRecord) {
        //URL token (index 5)
        String primaryToken = getToken(dataRecord, 5);
        String altToken1;
        //check if protocol support is disabled
        if (parseConfig.getProtocolType() == -1) {
            altToken1 = "";
        } else {
            //protocol token (index 4)
            altToken1 = getToken(dataRecord, 4);
        }
        //parse url objects from the tokens isolated in the current record
        masterConfig.dataSource.urlRecord.setUrl(primaryToken,
                altToken1,
                parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
    }//end of parseUrls() method

    /**
     * This method returns the result code of the data record.
     * @param dataRecord a textual single line of data input.
     * @return The status field key found in the record as a String.
     */
    public String getResultCode(String dataRecord) {
        final String method = "getResultCode";
        String resultCode = null;
        if ((parseConfig.getRcType() == -1)
                && (parseConfig.getRcKeyword().equals("E"))
                && (parseConfig.getRcIndex() == -1)) {
            // A null result code fails isResultCodeValid and gets NO_NOTATION.
            return resultCode;//get out now
        }
        //result code token (index 8)
        resultCode = getToken(dataRecord, 8);
        return resultCode;
    }//end of getResultCode() method

    /**
     * This method returns the bytes read of the data record; 0 when missing or
     * containing a '-'.
     * @param dataRecord a textual single line of data input.
     * @return the bytes read from the input line.
     */
    public double getBytesRead(String dataRecord) {
        String tempPrint = "";
        double bytesRead = 0.00d;
        //check for lookups on bytes read
        if ((parseConfig.getBytesType() == -1)
                && (parseConfig.getBytesKeyword().equals("E"))
                && (parseConfig.getBytesIndex() == -1)) {
            return bytesRead;//get out now
        }
        //bytes read token (index 9)
        tempPrint = getToken(dataRecord, 9);
        if (tempPrint == null) {
            bytesRead = 0.00d;
        } else {
            //check if no-number
            if (tempPrint.indexOf("-") > -1) {
                bytesRead = 0.00d;
            } else {//parse valid result into field value
                // NumberUtils.parseDouble falls back to 0.0 for text it cannot parse.
                bytesRead = DateFormatter2.parseDouble(0.0, tempPrint);
            }
        }
        return bytesRead;
    }//end of getBytesRead() method

    /**
     * This method returns the category name of the current url record's category index.
     */
    public String getCategoryName() {
        final String method = "getCategoryName";
        String categoryName = "";
        categoryName = listhackInterface.getInstance().getCategoryName(masterConfig.dataSource.urlRecord.getCategoryIndex());
        return categoryName;
    }//end of getCategoryName() method

    /**
     * Returns the default group name.
     * @return  String representing the group name.
     */
    public String getGroupName() {
        final String method = "getGroupName";
        return CategoryConstants.getDefaultGroupName();
    }//end of getGroupName() method

    /**
     * Returns the ID of the current url record: the login name, the ip address, or the
     * login name falling back to the ip address, as configured; else UNKNOWN.
     * @return  the ID of the record.
     */
    public String getRecordId() {
        final String method = "getID";
        // This literal must stay equal to UNKNOWN_ID, because validateRecord tests the id against
        // that constant.
        String id = "UNKNOWN";
        if (this.masterConfig.dataSource.getConfig().getIdType().isLoginNames()) {
            // Login-based ids reject the owner name, "-", names ending in "$" and blank values.
            // IP-based ids only reject blank values and "-". With none of the id options set, the
            // id stays "UNKNOWN" and validateRecord rejects the record.
            if (this.isValidField(masterConfig.dataSource.urlRecord.getLoginName())) {
                id = masterConfig.dataSource.urlRecord.getLoginName();
            }
        } else if (this.masterConfig.dataSource.getConfig().getIdType().isIpAddresses()) {
            if (this.isNotEmptyField(masterConfig.dataSource.urlRecord.getIpAddress())) {
                id = masterConfig.dataSource.urlRecord.getIpAddress();
            }
        } else if (this.masterConfig.dataSource.getConfig().getIdType().isLoginIp()) {
            if (this.isValidField(masterConfig.dataSource.urlRecord.getLoginName())) {
                id = masterConfig.dataSource.urlRecord.getLoginName();
            } else if (this.isNotEmptyField(masterConfig.dataSource.urlRecord.getIpAddress())) {
                id = masterConfig.dataSource.urlRecord.getIpAddress();
            }
        }
        return id;
    }//end of getRecordId() method

    /**
     * Date/time conversion stub; returns null.
     */
    public String formatHttpdDateTime(String textRecord, String inputDateTimeFormat) {
        final String method = "convertDateTimeToHttpdDateTime";
        //init return values
        String formattedString = null;
        return formattedString;
    }//end of formatHttpdDateTime() method

    /**
     * Date/time conversion stub; returns null.
     */
    public String formatHttpdDateTimeFlagged(boolean ignoreTime, String textRecord, String inputDateTimeFormat) {
        final String method = "convertDateTimeToHttpdDateTime";
        //init return values
        String formattedString = null;

        return formattedString;

    }//end of formatHttpdDateTimeFlagged() method

    /**
     * Date/time conversion stub; returns null.
     */
    public String formatHttpdDateTimeRange(String TextRecord, int TimeIndex, int DateIndex) {
        final String method = "convertDateTimeToHttpdDateTime";
        //init return values
        String formattedString = null;
        return formattedString;
    }//end of formatHttpdDateTimeRange() method

    /**
     * Date/time conversion stub; returns null.
     */
    public String formatHttpdDateTimeOnly(String timeRecord) {
        final String method = "convertDateTimeToHttpdDateTime";
        //init return values
        String formattedString = null;
        return formattedString;
    }//end of formatHttpdDateTimeOnly() method

    /**
     * This method is used to assign the current logfile name, host name and parse data
     * from the logfile data.
     */
    public void setCurrentLogfile(LogfileData currentLogData) {
        final String method = "setCurrentLogfileName";
        //populate the current
        this.currentLogfile = currentLogData;
        this.logfileName = this.currentLogfile.getFullName();
        this.logfileHost = this.currentLogfile.getName3();
        // parseConfig is shared with the logfile data, not copied, and setFilename changes it for
        // both.
        this.parseConfig = this.currentLogfile.getParseData();
        // A logfile without parse data throws NullPointerException here.
        this.parseConfig.setFilename(this.currentLogfile.getFullName());
    }//end of setCurrentLogfile() method

    /**
     * This method returns a vector with the names of the sorted util logfile data.
     */
    public Vector getUtilLogfileNames() {
        final String method = "getUtilLogfileNames";
        Vector tempLogfileNames = null;
        Vector tempNewNames = new Vector();
        // These vectors are assumed to hold only LogfileData entries, otherwise the cast fails.
        tempLogfileNames = masterConfig.xmgr.getSortedUtilLogfileDataVector();
        for (int counter = 0; counter < tempLogfileNames.size(); counter++) {
            tempNewNames.addElement(((LogfileData) tempLogfileNames.elementAt(counter)).getName3());
        }
        return tempNewNames;
    }//end of getUtilLogfileNames() method

    /**
     * This method returns a vector with the statuses of the sorted invalid logs.
     */
    public Vector getInvalidLogNames() {
        final String method = "getInvalidLogNames";
        Vector tempLogfileNames = null;
        Vector tempNewNames = new Vector();
        tempLogfileNames = masterConfig.xmgr.getSortedInvalidLogsVector();
        for (int counter = 0; counter < tempLogfileNames.size(); counter++) {
            tempNewNames.addElement(((LogfileData) tempLogfileNames.elementAt(counter)).getStatus());
        }
        return tempNewNames;
    }//end of getInvalidLogNames() method

    /**
     * This method checks that the header record of the file starts with ASCII.
     * @return boolean result true when the header record is ascii.
     */
    public boolean isHeaderRecordValid(String filename) {
        final String method = "headerRecordVerify";
        //initialize return condition
        boolean status = false;
        //handle the checks for this object
        String firstInputLine = this.getHeaderRecord(filename);
        try {
            // getHeaderRecord may return HEADER_NOT_FOUND, which is rejected here. Null or short
            // lines also fail.
            if (!HEADER_NOT_FOUND.equals(firstInputLine) && this.startsWithAscii(firstInputLine)) {
                status = true;//ascii detection condition
            }
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT,//master logs component
                        method, //log headerRecordVerify
                        "ERROR:" + e.toString());
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT,//master logs component
                        method, //log headerRecordVerify
                        "ERROR:firstInputLine(" + firstInputLine + ")");
            }
            status = false;
        }
        return status;//return status result verification

    }//end of isHeaderRecordValid() method

    /**
     * This method checks that a result code is set, is not a failed login code and is
     * a legal code.
     * @param dataRecord not used.
     * @param key the result code.
     * @return true when the result code is valid.
     */
    public boolean isResultCodeValid(String dataRecord, String key) {
        String method = "isResultCodeValid";
        boolean isValid = true;
        // A failed-login code is rejected even when it is also in the legal table.
        if (key == null) {
            isValid = false;
        } else if (isFailedLoginResultCode(key)) {
            isValid = false;
        } else if (!isLegalResultCode(key)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Whether the log being read starts with a header line that readLine hands on as its first
     * line: a header record that begins with the parser's header status ("format", ...).
     */
    public boolean hasHeader() {
        return currentLogfile != null && getHeaderRecord(currentLogfile.getFullName()).startsWith(headerStatus);
    }

    /**
     * Filter hook for subclasses; the default includes all records.
     * @return true when the record should be processed.
     */
    public boolean shouldProcess() {
        return true;
    }// default return is to include all preprocessed records

    /**
     * This method is used to remove leading/trailing quotes from the string passed in.
     * @param inputString The string to have its leading and trailing quotes stripped
     * @return the string with leading & trailing quotes stripped.
     */
    public String removeQuotes(String inputString) {
        //initialize default return status
        final String method = "removeQuotes";
        String tempString = "";
        if (inputString == null) {
            tempString = "";
        } else {
            tempString = inputString;
            //handle the trailing quote
            if (inputString.endsWith("\"")) {
                // The trailing quote is removed before the leading one. A lone "\"" becomes "",
                // and null becomes "".
                tempString = inputString.substring(0, inputString.length() - 1);
            }
            //handle the leading or prefix quote
            if (tempString.startsWith("\"")) {
                tempString = tempString.substring(1, tempString.length());
            }
        }
        return tempString;
    }//end of removeQuotes() method

    /**
     * This method checks that the characters at positions 1 to 6 of the string are
     * printable; any exception gives false.
     * @param s The String to be checked.
     * @return true when the checked characters are ascii.
     */
    public boolean startsWithAscii(String s) {
        //initialize the method name and return conditions
        final String method = "startsWithAscii";
        boolean std_ret = false;
        try {
            // Only the characters at positions 1 to 6 are checked; position 0 is never tested. A
            // string shorter than 7 characters throws inside the try and gives false. For example,
            // "GET /x" has length 6, so reading position 6 fails and the result is false.
            if ((StringUtil.isPrintableChar(s.charAt(1)))
                    && (StringUtil.isPrintableChar(s.charAt(2)))
                    && (StringUtil.isPrintableChar(s.charAt(3)))
                    && (StringUtil.isPrintableChar(s.charAt(4)))
                    && (StringUtil.isPrintableChar(s.charAt(5)))
                    && (StringUtil.isPrintableChar(s.charAt(6)))) {
                std_ret = true;
            } else {
                std_ret = false;//non-ASCII data found
            }
        }
        catch (Exception e) {
            // Null and empty input also end up here by exception, but only non-empty strings are
            // logged, so calling this with null or "" writes nothing to the error log.
            if ((s != null) && (!s.equals(""))) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_COMPONENT,//master logs component
                            method, //log startsWithAscii
                            "ERROR:" + e.toString());
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_COMPONENT,//master logs component
                            method, //log startsWithAscii
                            "ERROR:s(" + s + ")");
                }
            }
            std_ret = false;//anomoly condition, therefore it is not ASCII
        }
        return std_ret;
    }//end of startsWithAscii

    /**
     * This method returns the times of the first and last records of the logfile and the
     * (uncompressed) size of the file. Times are -1 when they could not be read.
     * @param timeNamedLogfilePath The full name and path for the logfile.
     * @return the first time, the last time and the file size.
     */
    public long[] getStartAndStopTimes(String timeNamedLogfilePath) {
        //handle to the timer object
        RequestTimer timer = new RequestTimer();
        long[] results = new long[3];
        results[0] = -1;
        results[1] = -1;
        results[2] = -1;
        String tempLine = ""; //line read in from the log file
        String path = timeNamedLogfilePath;
        String filename = "";
        String firstLeast = "";
        String firstInputLine = "";
        String lastInputLine = "";
        long seekPosition = 0L;
        long firstTime = -1;
        long lastTime = -1;
        // localFilename is computed but goes out of scope at once, and filename stays "".
        int lastSep = timeNamedLogfilePath.lastIndexOf(utilProductPaths.getFileSeparator());
        if (lastSep > -1) {
            String localFilename = timeNamedLogfilePath.substring(lastSep + 1, timeNamedLogfilePath.length());
        }

        //construct the logfile object
        ConfigFile configFile = new ConfigFile(path);
        if (!(masterConfig.dataSource.fileAccess.openFile(configFile))) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                        "ERROR:unable to open as bufferedreader(" + path + ")");
            }
        } else {//valid file, continue
            // When the log has a header, the first line read is thrown away as that header, so
            // the start time comes from the first data line.
            firstInputLine = this.readLine(configFile);
            if (hasHeader()) {
                firstInputLine = this.readLine(configFile);
            }
            if ((firstInputLine != null)
                    && (this.verifyRecordDateTime(firstInputLine))) {
                if (!(this.parseRecordDateTime(firstInputLine))) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                                "ERROR:parseRecordDateTime failure(" + firstInputLine + ")");
                    }
                }
                // The time is read back from the shared url record even when parsing failed. It
                // then holds whatever the record was set to before, or 0 from the base
                // getDateTimeLong.
                firstTime = masterConfig.dataSource.urlRecord.getDateTime();
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                            "FIRST TIME(" + DateUtil.formatLongWithAmPm(masterConfig.dataSource.urlRecord.getDateTime()) + ")");
                }
                //seek back from the file position, or to the start for small positions
                if (this.filePosition > 8000L) {
                    seekPosition = this.filePosition - 4000L;
                }
                // The seek can land in the middle of a line. That partial line is only kept if
                // nothing non-blank follows it.
                masterConfig.dataSource.fileAccess.seek(configFile, seekPosition);
                //read in value
                lastInputLine = this.readLine(configFile);
                //read to the end, remembering the last non-blank line
                while (lastInputLine != null) {
                    if (lastInputLine.equals("")) {
                        lastInputLine = this.readLine(configFile);
                    } else {
                        firstLeast = lastInputLine;
                        lastInputLine = this.readLine(configFile);
                    }
                }//end of logfile-end loop
                // firstLeast holds the last non-blank line read before end of file. It is still ""
                // if there was none, and then the first time is reused as the last time.
                lastInputLine = firstLeast;
                //now we have a valid last line to get the time from
                if (!(lastInputLine.equals(""))) {
                    // If the last line fails verification, the last time stays -1 while the first
                    // time is set.
                    if (this.verifyRecordDateTime(lastInputLine)) {
                        if (!(this.parseRecordDateTime(lastInputLine))) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                                        "ERROR:parseRecordDateTime failure(" + lastInputLine + ")");
                            }
                        }
                        lastTime = masterConfig.dataSource.urlRecord.getDateTime();
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                                    "LAST TIME(" + DateUtil.formatLongWithAmPm(masterConfig.dataSource.urlRecord.getDateTime()) + ")");
                        }
                    }//end of conditional time determination based on verification
                } else {
                    lastTime = firstTime;
                }
            }
            //close the logfile
            masterConfig.dataSource.fileAccess.closeFile(configFile);
        }//end of check for valid logfile pointer
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_COMPONENT, "getStartAndStopTimeFromLog",
                    "TOTAL TIME-> " + timer.describe());
        }//end of totaling stopwatch
        results[0] = firstTime;
        results[1] = lastTime;
        // The size is taken whether or not the file could be opened, so a missing file still
        // reaches these size helpers.
        if (CompressedFileHelper.isCompressed(timeNamedLogfilePath)) {
            results[2] = new CompressedFileHelper().uncompressedSize(timeNamedLogfilePath);
        } else {
            results[2] = FileUtils.getFileSize(timeNamedLogfilePath);
        }
        return results;
    }// end of getStartAndStopTimes() method

    /**
     * Returns the last error text set by the parsers.
     */
    public static String getLastError() {
        return lastError;
    }

    /**
     * Sets the last error text.
     */
    public static void setLastError(String lastError) {
        LogfileParser.lastError = lastError;
    }

    /**
     * This method checks that a field value is usable: not null, not empty, not the
     * owner name, not "-" and not ending with "$".
     */
    public boolean isValidField(String fieldValue) {
        boolean isValid = true;
        if (fieldValue == null) {
            isValid = false;
        } else if (fieldValue.equals("")) {
            isValid = false;// basic case of blank field test
        } //compare the lowercase value with the owner name
        else if (fieldValue.toLowerCase().equals(getOwnerName())) {
            isValid = false;
        } else if (fieldValue.equals("-")) {
            isValid = false;
        }
        else if (fieldValue.endsWith("$")) {
            isValid = false;
        }
        return isValid;
    }//end of isValidField() method

    private boolean isNotEmptyField(String fieldValue) {
        boolean isValid = true;
        if (fieldValue == null) {
            isValid = false;
        } else if (fieldValue.equals("")) {
            isValid = false;// basic case of blank field test
        } else if (fieldValue.equals("-")) {
            isValid = false;
        }
        return isValid;
    }//end of isNotEmptyField() method

    /**
     * This method returns the config file to use: the user's copy in the my files "db"
     * folder when it exists, else the system copy in the "logs" db folder, which is copied
     * at most once per name.
     * @param fileName The name of the config file.
     * @return the Fully Qualified path of the logs config to use.
     */
    public String resolveConfigPath(String fileName) {
        //create the filename & path of the configuration file
        String userConfigFilePath = utilProductPaths.createPath(
                utilProductPaths.createMyFilesPath("db"),
                fileName);

        String systemConfigFilePath = utilProductPaths.createPath(
                utilProductPaths.createDbPath("logs"),
                fileName);

        //check if the file exists in the user file structure for the config
        if (!(FileUtils.fileExists(userConfigFilePath))) {
            // copiedConfigNames is static, so each name is copied at most once per run for all
            // parser instances. The copy targets the user folder, but this call still returns the
            // system path.
            if (!copiedConfigNames.contains(fileName)) {
                FileUtils.copyDbFileForce(utilProductPaths.createDbPath("logs"),
                        fileName);
                copiedConfigNames.add(fileName);
            }
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(LOG_COMPONENT,//component
                        "setConfig",//method
                        "system configuation file(" + systemConfigFilePath + ")");
            }
        } else {//user config file exists
            // An existing user copy takes precedence over the system file.
            systemConfigFilePath = userConfigFilePath;
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(LOG_COMPONENT,//component
                        "setConfig",//method
                        "user configuation file(" + systemConfigFilePath + ")");
            }
        }
        return systemConfigFilePath;

    }//end of resolveConfigPath()

    /**
     * This method sets the owner name; null is ignored.
     * @param ownerSetting the current owner name
     */
    public void setOwnerName(String ownerSetting) {
        if (ownerSetting != null) {
            ownerName = ownerSetting;
        }
    }//end of setOwnerName()

    /**
     * This method is used to set the logsReader property.
     */
    public void setLogsReader(Object logsReader) {
        // Passing an object that is not a logsReaderData throws ClassCastException.
        this.logsReader = (logsReaderData) logsReader;
    }//end of setLogsReader method

    /**
     * This method is used to set the log type represented by the logfileparser.
     */
    public void setLogType(int type) {
        this.logType = type;
    }

    /**
     * This method will retrieve the current setting for ownerName.
     * @return the current owner name, "anonymous" by default
     */
    public String getOwnerName() {
        return ownerName;
    }//end of getOwnerName()

    /**
     * This method is used to return a reference to the logsReader.
     */
    public logsReaderData getLogsReader() {
        return this.logsReader;
    }//end of getLogsReader()

    /**
     * @return TRUE when the logType is 0.
     */
    public boolean isLogTypeZero() {
        return (this.logType == 0);
    }

    /**
     * @return TRUE when the logType is 1.
     */
    public boolean isLogTypeOne() {
        return (this.logType == 1);
    }

    /**
     * @return TRUE when the logType is 2.
     */
    public boolean isLogTypeTwo() {
        return (this.logType == 2);
    }
}//end of LogfileParser class
