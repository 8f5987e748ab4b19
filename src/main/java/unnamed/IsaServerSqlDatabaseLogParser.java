/*
 * Parses ISA Server logs stored in an SQL database as tab-separated lines, inheriting the MSDE
 * parser's header reading and IP handling. isLogfileAccepted reads no header; on the first call
 * for a configuration it assigns fixed columns 1 to 7. readLogLine and readLine fetch lines
 * through fileHandler, skipping comments or retrying nulls, and in strict mode turn the token
 * delimiter into the header delimiter. getDateTimeLong detects a date format from the first value
 * it sees and keeps it in parseConfig.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IsaServerSqlDatabaseLogParser extends IsaServerMsdeRemoteLogParser {

    private static String logCategory = "logsMicrosoftIsaServerSqlDatabase";

    /**
     * Always returns true. The columns are fixed: IP 1, login 2, date 3, bytes 4, protocol 5, URL
     * 6, result code 7.
     */
    @Override
    public boolean isLogfileAccepted(LogfileData logfile) {
        boolean returnBoolean = true;
        String methodName = "setLogfileParseData";
        setCurrentLogfile(logfile);
        if (parseConfig.tokensSet) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(this.logCategory, methodName, "The Logfile Parse Data has already been set for(" + logfile.getFullName() + ")");
            }
        } else {
            // Calls this class's onReset, so only the tab delimiter and SSL string are set, not
            // the parent's header names.
            onReset();
            parseConfig.resetAll();
            parseConfig.setLogsClassname(this.logCategory);
            parseConfig.setIpType(LogParseData.INDEX);
            parseConfig.setLoginType(LogParseData.INDEX);
            parseConfig.setDateType(LogParseData.INDEX);
            parseConfig.setBytesType(LogParseData.INDEX);
            parseConfig.setProtocolType(LogParseData.INDEX);
            parseConfig.setUrlType(LogParseData.INDEX);
            parseConfig.setRcType(LogParseData.INDEX);
            parseConfig.setIpIndex((1));
            parseConfig.setLoginIndex((2));
            parseConfig.setDateIndex((3));
            parseConfig.setBytesIndex((4));
            parseConfig.setProtocolIndex((5));
            parseConfig.setUrlIndex((6));
            parseConfig.setRcIndex((7));
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(this.logCategory, methodName, "The Logfile Parse Data is now set for(" + logfile.getFullName() + ")");
            }
        }
        return returnBoolean;
    }

    /**
     * Sets a tab as token delimiter and the SSL tunnel string.
     */
    @Override
    public void onReset() {
        parseConfig.setTokenDelimiter("\t");
        parseConfig.setSslString("ssl-tunnel");
    }

    /**
     * Reads a line, skipping up to ten following comment or empty lines
     * when the first line is a comment.
     */
    @Override
    public String readLogLine(RandomAccessFile raf) {
        String methodName = "readLineFromLogfile(RAF)";
        final int TRYS = 10;
        String returnLine = "";
        int i = 0;
        // A line that is not a comment gets one retry only if it is empty; a second empty line is
        // returned as is.
        returnLine = fileHandler.readLogLine(raf);
        if (returnLine != null) {
            if (!returnLine.startsWith("#")) {
                if (returnLine.equals("")) {
                    returnLine = fileHandler.readLogLine(raf);
                }
            } else {
                // Up to ten more reads. Setting i to TRYS ends the loop at the first null or the
                // first line that is neither a comment nor empty. If all ten are skipped, the
                // tenth line is returned even if it is a comment.
                for (i = 0; i < TRYS; i++) {
                    returnLine = fileHandler.readLogLine(raf);
                    if (returnLine == null) {
                        i = TRYS;
                    } else if (!returnLine.startsWith("#") & !returnLine.equals("")) {
                        i = TRYS;
                    }
                }
            }
        }
        // In strict mode every tokenDelimiterChar becomes tokenHeaderDelimiterChar, so records and
        // headers share one separator.
        if ((returnLine != null) & parseConfig.strictMode) {
            returnLine = returnLine.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
        }
        return returnLine;
    }

    /**
     * Retries up to five times while fileHandler returns null, then returns null; the parseConfig
     * null check skips the strict-mode replacement when no configuration is set.
     */
    @Override
    public String readLine(ConfigFile fi) {
        String returnValue = null;
        int count = 0;
        while (count < 5 & returnValue == null) {
            returnValue = fileHandler.readLine(fi);
            if (returnValue != null && parseConfig != null && parseConfig.strictMode) {
                returnValue = returnValue.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
            }
            count++;
        }
        return returnValue;
    }

    /**
     * Parses the date token of the record; the date format is detected from
     * the value when none is set yet.
     */
    @Override
    public long getDateTimeLong(String record) {
        long returnTime = 0;
        String value = null;
        value = getToken(record, 2);
        // Detected once from the first date value and reused for every later record of this
        // configuration. If no format matches, 0 is returned and detection is tried again on the
        // next record.
        if (parseConfig.getDateFormat() == null) {
            parseConfig.setDateFormat(DateUtil.findMatchingFormat(value));
        }
        if (parseConfig.getDateFormat() != null) {
            returnTime = DateUtil.parseWithFormat(parseConfig.getDateFormat(), value);
        }
        return returnTime;
    }

    /**
     * Adds only begin and end log lines to the superclass constructor.
     */
    public IsaServerSqlDatabaseLogParser(cfsCfgMaster mc, int id) {
        super(mc, id);
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, "constructor", "BEGIN...");
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(this.logCategory, "constructor", "END.");
        }
    }
}
