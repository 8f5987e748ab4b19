/*
 * Parses Microsoft ISA Server logs in MSDE format, read from a remote server, with fields
 * separated by "|". isLogfileAccepted runs once per parse configuration. It calls onReset to load
 * delimiters, header names and the date format, reads the header line through getHeaderRecord, and
 * stores the 1-based column of each recognised header name in parseConfig. Record parsing then
 * takes tokens from each line, and getIpAddress and getDateTimeLong read the fixed token positions
 * 1 and 2.
 */
package unnamed;

import java.util.Date;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class IsaServerMsdeRemoteLogParser extends LogfileParser {

    /**
     * Private and static, so the subclass's own logCategory is used in its methods; it serves as
     * the logging category and is stored in parseConfig as the logs classname.
     */
    private static String logCategory = "logsMicrosoftIsaServerMsdeFormatRemoteServer";

    /**
     * Returns false only when no header line can be read. When parseConfig.tokensSet is already
     * true, the existing column setup is kept and true is returned without opening the file.
     */
    @Override
    public boolean isLogfileAccepted(LogfileData logfile) {
        boolean returnBoolean = true;
        String methodName = "setLogfileParseData";
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(this.logCategory, methodName, "BEGIN...");
        }
        setCurrentLogfile(logfile);
        if (parseConfig.tokensSet) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(this.logCategory, methodName, "The Logfile Parse Data has already been set for(" + logfile.getFullName() + ")");
            }
        } else {
            // onReset supplies the delimiters and header names that getHeaderRecord and the loop
            // below compare against.
            onReset();
            parseConfig.resetAll();
            parseConfig.setLogsClassname(this.logCategory);
            String headerRecord = getHeaderRecord(logfile.getFullName());
            if (headerRecord == null || headerRecord.equals(HEADER_NOT_FOUND)) {
                returnBoolean = false;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(this.logCategory, methodName, "ERROR: Unable to get header record for(" + logfile.getFullName() + ")");
                }
            } else {
                // index is 1-based and counts every header field, matched or not, and indexShift
                // stays 0, so each stored index is the field's position. For a header
                // ClientIP|ClientUserName|logTime, the IP index becomes 1, login 2 and date 3.
                int indexShift = 0;
                int index = 1;
                String token = StringUtil.getTokenIndex(headerRecord, parseConfig.getTokenHeaderDelimiter(), index);
                while (token != null) {
                    token = token.trim();
                    // Each token field selects a different role than its name: timeToken and
                    // urlAlt2Token both set the IP column, protocolDefault the login,
                    // protocolToken the date, and so on; a later match for the same role
                    // overwrites an earlier one.
                    if (token.equals(parseConfig.timeToken)) {
                        parseConfig.setIpType(LogParseData.INDEX);
                        parseConfig.setIpIndex(index - indexShift);
                    } else if (token.equals(parseConfig.urlAlt2Token)) {
                        parseConfig.setIpType(LogParseData.INDEX);
                        parseConfig.setIpIndex(index - indexShift);
                    } else if (token.equals(parseConfig.protocolDefault)) {
                        parseConfig.setLoginType(LogParseData.INDEX);
                        parseConfig.setLoginIndex(index - indexShift);
                    } else if (token.equals(parseConfig.protocolToken)) {
                        parseConfig.setDateType(LogParseData.INDEX);
                        parseConfig.setDateIndex(index - indexShift);
                    } else if (token.equals(parseConfig.urlAlt1Token)) {
                        parseConfig.setTimeType(LogParseData.INDEX);
                        parseConfig.setTimeIndex(index - indexShift);
                    } else if (token.equals(parseConfig.rcToken)) {
                        parseConfig.setProtocolType(LogParseData.INDEX);
                        parseConfig.setProtocolIndex(index - indexShift);
                    } else if (token.equals(parseConfig.bytesToken)) {
                        parseConfig.setUrlType(LogParseData.INDEX);
                        parseConfig.setUrlIndex(index - indexShift);
                    } else if (token.equals(parseConfig.urlAlt1Default)) {
                        parseConfig.setRcType(LogParseData.INDEX);
                        parseConfig.setRcIndex(index - indexShift);
                    } else if (token.equals(parseConfig.dateDefault)) {
                        parseConfig.setBytesType(LogParseData.INDEX);
                        parseConfig.setBytesIndex(index - indexShift);
                    }
                    index++;
                    token = StringUtil.getTokenIndex(headerRecord, parseConfig.tokenHeaderDelimiter, index);
                }
            }
            // Also logged when the header could not be read; in that case no column is set and
            // false is returned.
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(this.logCategory, methodName, "The Logfile Parse Data is now set for(" + logfile.getFullName() + ")");
            }
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(this.logCategory, methodName, "END.");
        }
        return returnBoolean;
    }

    /**
     * Sets the delimiters, the header token names and the date format.
     */
    @Override
    public void onReset() {
        parseConfig.setTokenDelimiter("|");
        parseConfig.setTokenHeaderDelimiter("|");
        // These fields hold header column names; timeToken is also the prefix getHeaderRecord uses
        // to recognise the header line.
        parseConfig.timeToken = "ClientIP";
        parseConfig.protocolToken = "logTime";
        parseConfig.urlAlt2Token = "ClientIp";
        parseConfig.protocolDefault = "ClientUserName";
        parseConfig.rcToken = "protocol";
        parseConfig.bytesToken = "uri";
        parseConfig.urlAlt1Default = "resultcode";
        parseConfig.dateDefault = "bytesrecvd";
        parseConfig.setSimpleDateFormatString("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Reads the first lines of the logfile, skipping empty and comment lines,
     * until a line starting with the header token is found.
     */
    @Override
    public String getHeaderRecord(String logfilePath) {
        // Returned unchanged when the file cannot be opened, so the caller gets a non-null value
        // that is not a header.
        String line = "NOT_A_HEADER";
        int i = 0;
        // At most four loop passes, each reading at most one new line; if no header is found, the
        // last line read is returned instead.
        final int LINES = 4;
        ConfigFile fi = new ConfigFile(logfilePath, masterConfig.getUncompressLocation() + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis());
        if (!fileHandler.openFile(true, fi)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(this.logCategory, "getHeaderRecord", "ERROR:Unable to open logfile for reading (" + logfilePath + ")");
            }
        } else {
            line = fileHandler.readLine(fi);
            if (line != null) {
                // One leading empty line is skipped before the loop.
                if (line.equals("")) {
                    line = fileHandler.readLine(fi);
                }
                if (line != null) {
                    // An empty line at this test ends the search. So two empty lines in a row, or
                    // a comment followed by an empty line, return an empty string.
                    while (i < LINES & !line.equals("")) {
                        if (line.equals("")) {
                            line = fileHandler.readLine(fi);
                        }
                        if (line != null) {
                            if (line.startsWith(parseConfig.timeToken)) {
                                break;
                            } else {
                                // A comment line is blanked so that the next line is read below.
                                if (line.startsWith("#")) {
                                    line = "";
                                }
                            }
                        }
                        if (line.equals("")) {
                            line = fileHandler.readLine(fi);
                        }
                        if (line == null) {
                            break;
                        }
                        i++;
                    }
                }
            }
            fileHandler.closeFile(fi);
        }
        return line;
    }

    /**
     * Always uses token 1, not the IP index found in the header, and passes it to
     * convertLongToIpAddress, so the column is expected in numeric form.
     */
    @Override
    public String getIpAddress(String record) {
        return StringUtil.convertLongToIpAddress(getToken(record, 1));
    }

    /**
     * Parses the date token of the record with the configured date format.
     */
    @Override
    public long getDateTimeLong(String record) {
        // Stays 0 when token 2 is missing or does not match the date format, for example a value
        // other than 2003-04-15 16:25:42.123; the exception is logged and not rethrown.
        long returnTime = 0;
        try {
            String date = getToken(record, 2);
            Date aDate = parseConfig.getDateFormat().parse(date);
            returnTime = aDate.getTime();
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(this.logCategory, "getDateTimeLong", "ERROR(" + e.toString() + ")");
            }
        }
        return returnTime;
    }

    public IsaServerMsdeRemoteLogParser(cfsCfgMaster mc, int id) {
        super(mc, id);
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, "constructor", "BEGIN...");
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, "constructor", "END.");
        }
    }
}
