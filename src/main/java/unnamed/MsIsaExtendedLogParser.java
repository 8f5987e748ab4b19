/*
 * Parses tab-delimited proxy log files whose column layout is given by a "#Fields:" header line,
 * on top of the shared LogfileParser machinery. initialize sets the log type and calls
 * setupResultCodes, which fills the success, denied and failed code tables and derives the
 * failed-login and legal tables from them. isLogfileAccepted calls onReset to load the expected
 * column names into parseConfig, reads the header through getHeaderRecord, and records the column
 * index of each known field there. readLogLine and readLine then return data lines with comment
 * lines skipped, getDateTimeLong turns a line's date and time into a long via formatHttpdDateTime,
 * and isResultCodeValid checks codes against the derived tables.
 */
package unnamed;

import java.io.RandomAccessFile;
import java.util.Enumeration;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Holds no state of its own beyond logTag; the parse settings, code tables, file handler and
 * master configuration it uses are all inherited from LogfileParser.
 */
public class MsIsaExtendedLogParser extends LogfileParser {
    /**
     * Used as the class name in every log call and passed to parseConfig.setLogsClassname, so it
     * identifies this parser's entries.
     */
    private static String logTag = "logsMicrosoftIsaServerIsaExtendedFormatMaster";

    public MsIsaExtendedLogParser(cfsCfgMaster master, int logType) {
        super(master, logType);
    }

    @Override
    public void initialize(boolean enabled) {
        // The log type must be set before any date is formatted, because formatHttpdDateTime picks
        // the order of day, month and year from it.
        setLogType(2);
        setupResultCodes(enabled);
    }

    @Override
    public void setupResultCodes(boolean enabled) {
        String classname = logTag;
        String methodName = "setupResultCodes";
        if (enabled) {
            // Each enabled call builds fresh tables, so a repeated call rebuilds them rather than
            // adding to old ones; when enabled is false none of the tables are touched.
            successCodes = new ObjectHashMap();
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
            // "-" and "0" are accepted as keys alongside the numeric codes, so a line whose code
            // column holds either one still finds an entry here.
            successCodes.put("-", TYPE_LEGAL);
            successCodes.put("995", TYPE_LEGAL);
            successCodes.put("0", TYPE_FAILED_LOGIN);
            // The denied table mostly marks entries TYPE_LEGAL, but "407" and, further down,
            // "12202", "12209", "12221" and "12229" are marked TYPE_FAILED_LOGIN, which the
            // collection loops copy by value.
            deniedCodes = new ObjectHashMap();
            deniedCodes.put("400", TYPE_LEGAL);
            deniedCodes.put("401", TYPE_LEGAL);
            deniedCodes.put("402", TYPE_LEGAL);
            deniedCodes.put("403", TYPE_LEGAL);
            deniedCodes.put("404", TYPE_LEGAL);
            deniedCodes.put("405", TYPE_LEGAL);
            deniedCodes.put("406", TYPE_LEGAL);
            deniedCodes.put("407", TYPE_FAILED_LOGIN);
            deniedCodes.put("408", TYPE_LEGAL);
            deniedCodes.put("409", TYPE_LEGAL);
            deniedCodes.put("410", TYPE_LEGAL);
            deniedCodes.put("411", TYPE_LEGAL);
            deniedCodes.put("412", TYPE_LEGAL);
            // Only five codes go into the failed table; every later addition in this method goes
            // to the success or denied table.
            failedCodes = new ObjectHashMap();
            failedCodes.put("500", TYPE_LEGAL);
            failedCodes.put("501", TYPE_LEGAL);
            failedCodes.put("502", TYPE_LEGAL);
            failedCodes.put("503", TYPE_LEGAL);
            failedCodes.put("504", TYPE_LEGAL);
            // From here on the success table gets the long run of TYPE_NONE codes, mixed with a
            // few denied entries. The collection loops below copy entries by their stored value,
            // so these remain only in the success table.
            successCodes.put("64", TYPE_NONE);
            successCodes.put("14033", TYPE_NONE);
            successCodes.put("14040", TYPE_NONE);
            successCodes.put("14045", TYPE_NONE);
            successCodes.put("14050", TYPE_NONE);
            successCodes.put("14051", TYPE_NONE);
            successCodes.put("14052", TYPE_NONE);
            successCodes.put("14053", TYPE_NONE);
            successCodes.put("14054", TYPE_NONE);
            successCodes.put("14064", TYPE_NONE);
            successCodes.put("14065", TYPE_NONE);
            successCodes.put("14069", TYPE_NONE);
            successCodes.put("14072", TYPE_NONE);
            successCodes.put("14144", TYPE_NONE);
            successCodes.put("14180", TYPE_NONE);
            successCodes.put("13002", TYPE_NONE);
            successCodes.put("13103", TYPE_NONE);
            successCodes.put("13104", TYPE_NONE);
            successCodes.put("13105", TYPE_NONE);
            successCodes.put("13106", TYPE_NONE);
            successCodes.put("13107", TYPE_NONE);
            successCodes.put("13108", TYPE_NONE);
            successCodes.put("13109", TYPE_NONE);
            successCodes.put("14094", TYPE_NONE);
            successCodes.put("14111", TYPE_NONE);
            successCodes.put("14137", TYPE_NONE);
            successCodes.put("14138", TYPE_NONE);
            successCodes.put("14140", TYPE_NONE);
            successCodes.put("14150", TYPE_NONE);
            successCodes.put("14151", TYPE_NONE);
            successCodes.put("14164", TYPE_NONE);
            successCodes.put("14165", TYPE_NONE);
            successCodes.put("14166", TYPE_NONE);
            successCodes.put("14167", TYPE_NONE);
            successCodes.put("14168", TYPE_NONE);
            successCodes.put("14169", TYPE_NONE);
            successCodes.put("14170", TYPE_NONE);
            successCodes.put("14171", TYPE_NONE);
            successCodes.put("14172", TYPE_NONE);
            successCodes.put("14173", TYPE_NONE);
            successCodes.put("14174", TYPE_NONE);
            successCodes.put("14175", TYPE_NONE);
            successCodes.put("14176", TYPE_NONE);
            successCodes.put("14184", TYPE_NONE);
            successCodes.put("14185", TYPE_NONE);
            successCodes.put("11000", TYPE_NONE);
            successCodes.put("11001", TYPE_NONE);
            successCodes.put("11002", TYPE_NONE);
            successCodes.put("11003", TYPE_NONE);
            successCodes.put("11004", TYPE_NONE);
            successCodes.put("11005", TYPE_NONE);
            successCodes.put("11006", TYPE_NONE);
            successCodes.put("11007", TYPE_NONE);
            successCodes.put("11008", TYPE_NONE);
            // "14048" is put again further down; a key put twice keeps a single entry holding the
            // latest value, here the same TYPE_NONE.
            successCodes.put("14048", TYPE_NONE);
            successCodes.put("14077", TYPE_NONE);
            successCodes.put("14079", TYPE_NONE);
            successCodes.put("14066", TYPE_NONE);
            successCodes.put("14067", TYPE_NONE);
            successCodes.put("14136", TYPE_NONE);
            successCodes.put("14142", TYPE_NONE);
            successCodes.put("15001", TYPE_NONE);
            successCodes.put("15002", TYPE_NONE);
            successCodes.put("15003", TYPE_NONE);
            successCodes.put("15004", TYPE_NONE);
            successCodes.put("15005", TYPE_NONE);
            successCodes.put("15006", TYPE_NONE);
            successCodes.put("15007", TYPE_NONE);
            successCodes.put("15101", TYPE_NONE);
            successCodes.put("15102", TYPE_NONE);
            successCodes.put("15103", TYPE_NONE);
            successCodes.put("15104", TYPE_NONE);
            successCodes.put("15105", TYPE_NONE);
            successCodes.put("15106", TYPE_NONE);
            successCodes.put("15107", TYPE_NONE);
            successCodes.put("14022", TYPE_NONE);
            successCodes.put("14024", TYPE_NONE);
            successCodes.put("14025", TYPE_NONE);
            successCodes.put("14026", TYPE_NONE);
            successCodes.put("14027", TYPE_NONE);
            successCodes.put("14076", TYPE_NONE);
            successCodes.put("14078", TYPE_NONE);
            successCodes.put("14080", TYPE_NONE);
            successCodes.put("14081", TYPE_NONE);
            successCodes.put("14082", TYPE_NONE);
            successCodes.put("14083", TYPE_NONE);
            successCodes.put("14084", TYPE_NONE);
            successCodes.put("14085", TYPE_NONE);
            successCodes.put("14181", TYPE_NONE);
            successCodes.put("14001", TYPE_NONE);
            successCodes.put("14002", TYPE_NONE);
            successCodes.put("14003", TYPE_NONE);
            successCodes.put("14004", TYPE_NONE);
            successCodes.put("14005", TYPE_NONE);
            successCodes.put("14006", TYPE_NONE);
            successCodes.put("14007", TYPE_NONE);
            successCodes.put("14010", TYPE_NONE);
            successCodes.put("14011", TYPE_NONE);
            successCodes.put("14012", TYPE_NONE);
            successCodes.put("14013", TYPE_NONE);
            successCodes.put("14014", TYPE_NONE);
            successCodes.put("14015", TYPE_NONE);
            successCodes.put("14016", TYPE_NONE);
            successCodes.put("14017", TYPE_NONE);
            successCodes.put("14021", TYPE_NONE);
            successCodes.put("14028", TYPE_NONE);
            successCodes.put("14029", TYPE_NONE);
            successCodes.put("14030", TYPE_NONE);
            successCodes.put("14031", TYPE_NONE);
            successCodes.put("14034", TYPE_NONE);
            successCodes.put("14035", TYPE_NONE);
            successCodes.put("14036", TYPE_NONE);
            successCodes.put("14048", TYPE_NONE);
            successCodes.put("14055", TYPE_NONE);
            successCodes.put("14057", TYPE_NONE);
            successCodes.put("14058", TYPE_NONE);
            successCodes.put("14059", TYPE_NONE);
            successCodes.put("14060", TYPE_NONE);
            successCodes.put("14061", TYPE_NONE);
            successCodes.put("14062", TYPE_NONE);
            successCodes.put("14063", TYPE_NONE);
            successCodes.put("14071", TYPE_NONE);
            successCodes.put("14093", TYPE_NONE);
            successCodes.put("14152", TYPE_NONE);
            successCodes.put("14182", TYPE_NONE);
            // Adds every code from 10000 through 10149 inclusive, 150 keys in all, each turned
            // into its string form by DateFormatter2.intToString. This range also covers "10060",
            // put again just below, and "10054", which is moved afterwards.
            int i = 10000;
            while (i <= 10149) {
                successCodes.put(DateFormatter2.intToString("-1", i), TYPE_NONE);
                i++;
            }
            successCodes.put("10060", TYPE_NONE);
            successCodes.put("14125", TYPE_NONE);
            successCodes.put("14126", TYPE_NONE);
            successCodes.put("14127", TYPE_NONE);
            successCodes.put("14128", TYPE_NONE);
            successCodes.put("14129", TYPE_NONE);
            successCodes.put("14130", TYPE_NONE);
            successCodes.put("14131", TYPE_NONE);
            successCodes.put("14132", TYPE_NONE);
            successCodes.put("14133", TYPE_NONE);
            successCodes.put("14141", TYPE_NONE);
            successCodes.put("14148", TYPE_NONE);
            successCodes.put("14153", TYPE_NONE);
            successCodes.put("14154", TYPE_NONE);
            successCodes.put("14155", TYPE_NONE);
            successCodes.put("14156", TYPE_NONE);
            successCodes.put("14157", TYPE_NONE);
            successCodes.put("14158", TYPE_NONE);
            successCodes.put("14177", TYPE_NONE);
            successCodes.put("14178", TYPE_NONE);
            successCodes.put("14179", TYPE_NONE);
            successCodes.put("14183", TYPE_NONE);
            successCodes.put("12150", TYPE_NONE);
            successCodes.put("12151", TYPE_NONE);
            successCodes.put("12152", TYPE_NONE);
            successCodes.put("12153", TYPE_NONE);
            successCodes.put("12154", TYPE_NONE);
            successCodes.put("12155", TYPE_NONE);
            successCodes.put("12201", TYPE_NONE);
            // These few 12xxx codes are placed in the denied table rather than the success table,
            // four as TYPE_FAILED_LOGIN and "12210" as TYPE_LEGAL.
            deniedCodes.put("12202", TYPE_FAILED_LOGIN);
            successCodes.put("12204", TYPE_NONE);
            successCodes.put("12206", TYPE_NONE);
            deniedCodes.put("12209", TYPE_FAILED_LOGIN);
            deniedCodes.put("12210", TYPE_LEGAL);
            successCodes.put("12211", TYPE_NONE);
            successCodes.put("12212", TYPE_NONE);
            successCodes.put("12213", TYPE_NONE);
            successCodes.put("12214", TYPE_NONE);
            deniedCodes.put("12221", TYPE_FAILED_LOGIN);
            successCodes.put("12227", TYPE_NONE);
            successCodes.put("12228", TYPE_NONE);
            deniedCodes.put("12229", TYPE_FAILED_LOGIN);
            successCodes.put("12230", TYPE_NONE);
            successCodes.put("12231", TYPE_NONE);
            successCodes.put("12232", TYPE_NONE);
            successCodes.put("12233", TYPE_NONE);
            successCodes.put("12234", TYPE_NONE);
            successCodes.put("14201", TYPE_NONE);
            successCodes.put("14202", TYPE_NONE);
            successCodes.put("14203", TYPE_NONE);
            successCodes.put("14204", TYPE_NONE);
            successCodes.put("14205", TYPE_NONE);
            successCodes.put("14206", TYPE_NONE);
            successCodes.put("14207", TYPE_NONE);
            successCodes.put("14208", TYPE_NONE);
            successCodes.put("14209", TYPE_NONE);
            successCodes.put("14210", TYPE_NONE);
            successCodes.put("14211", TYPE_NONE);
            successCodes.put("14212", TYPE_NONE);
            successCodes.put("12130", TYPE_NONE);
            successCodes.put("12131", TYPE_NONE);
            successCodes.put("12132", TYPE_NONE);
            successCodes.put("12133", TYPE_NONE);
            successCodes.put("12134", TYPE_NONE);
            successCodes.put("12135", TYPE_NONE);
            successCodes.put("12136", TYPE_NONE);
            successCodes.put("12137", TYPE_NONE);
            successCodes.put("12138", TYPE_NONE);
            successCodes.put("12110", TYPE_NONE);
            successCodes.put("12111", TYPE_NONE);
            successCodes.put("12001", TYPE_NONE);
            successCodes.put("12002", TYPE_NONE);
            successCodes.put("12003", TYPE_NONE);
            successCodes.put("12004", TYPE_NONE);
            successCodes.put("12005", TYPE_NONE);
            successCodes.put("12006", TYPE_NONE);
            successCodes.put("12007", TYPE_NONE);
            successCodes.put("12008", TYPE_NONE);
            successCodes.put("12009", TYPE_NONE);
            successCodes.put("12010", TYPE_NONE);
            successCodes.put("12011", TYPE_NONE);
            successCodes.put("12012", TYPE_NONE);
            successCodes.put("12013", TYPE_NONE);
            successCodes.put("12014", TYPE_NONE);
            successCodes.put("12015", TYPE_NONE);
            successCodes.put("12016", TYPE_NONE);
            successCodes.put("12017", TYPE_NONE);
            successCodes.put("12018", TYPE_NONE);
            successCodes.put("12019", TYPE_NONE);
            successCodes.put("12020", TYPE_NONE);
            successCodes.put("12021", TYPE_NONE);
            successCodes.put("12022", TYPE_NONE);
            successCodes.put("12023", TYPE_NONE);
            successCodes.put("12024", TYPE_NONE);
            successCodes.put("12025", TYPE_NONE);
            successCodes.put("12026", TYPE_NONE);
            successCodes.put("12027", TYPE_NONE);
            successCodes.put("12028", TYPE_NONE);
            successCodes.put("12029", TYPE_NONE);
            successCodes.put("12030", TYPE_NONE);
            successCodes.put("12031", TYPE_NONE);
            successCodes.put("1", TYPE_NONE);
            successCodes.put("2", TYPE_NONE);
            successCodes.put("3", TYPE_NONE);
            successCodes.put("4", TYPE_NONE);
            successCodes.put("5", TYPE_NONE);
            successCodes.put("6", TYPE_NONE);
            successCodes.put("7", TYPE_NONE);
            successCodes.put("14102", TYPE_NONE);
            successCodes.put("14103", TYPE_NONE);
            successCodes.put("14104", TYPE_NONE);
            successCodes.put("14107", TYPE_NONE);
            successCodes.put("14108", TYPE_NONE);
            successCodes.put("14047", TYPE_NONE);
            successCodes.put("14049", TYPE_NONE);
            successCodes.put("14038", TYPE_NONE);
            successCodes.put("14039", TYPE_NONE);
            successCodes.put("14043", TYPE_NONE);
            successCodes.put("14044", TYPE_NONE);
            successCodes.put("14046", TYPE_NONE);
            successCodes.put("14086", TYPE_NONE);
            successCodes.put("14119", TYPE_NONE);
            successCodes.put("14120", TYPE_NONE);
            successCodes.put("14121", TYPE_NONE);
            successCodes.put("14122", TYPE_NONE);
            successCodes.put("14123", TYPE_NONE);
            successCodes.put("14124", TYPE_NONE);
            successCodes.put("12260", TYPE_NONE);
            successCodes.put("14087", TYPE_NONE);
            successCodes.put("14088", TYPE_NONE);
            successCodes.put("14089", TYPE_NONE);
            successCodes.put("14090", TYPE_NONE);
            successCodes.put("14091", TYPE_NONE);
            successCodes.put("14092", TYPE_NONE);
            successCodes.put("14095", TYPE_NONE);
            successCodes.put("14096", TYPE_NONE);
            successCodes.put("14097", TYPE_NONE);
            successCodes.put("14098", TYPE_NONE);
            successCodes.put("14099", TYPE_NONE);
            successCodes.put("14100", TYPE_NONE);
            successCodes.put("14101", TYPE_NONE);
            successCodes.put("14105", TYPE_NONE);
            successCodes.put("14143", TYPE_NONE);
            successCodes.put("14145", TYPE_NONE);
            successCodes.put("14146", TYPE_NONE);
            successCodes.put("14159", TYPE_NONE);
            successCodes.put("14160", TYPE_NONE);
            successCodes.put("14161", TYPE_NONE);
            successCodes.put("14162", TYPE_NONE);
            successCodes.put("14163", TYPE_NONE);
            // Must run after the range loop, which has just put "10054" into the success table; it
            // is removed there and re-entered as a legal denied code, so the code belongs to one
            // table only.
            successCodes.remove("10054");
            deniedCodes.put("10054", TYPE_LEGAL);
            String str = "";
            int codeType = -1;
            // Both derived tables are rebuilt from scratch and are filled only from the three
            // tables above, so they must be created after those tables are complete.
            failedLoginCodes = new ObjectHashMap();
            legalCodes = new ObjectHashMap();
            // Collect codes flagged 1 (failed login) and 99 (legal) from all three tables
            Enumeration enmTableKeys = successCodes.keys();
            // The key and element enumerations are advanced in step, so each key is paired with
            // the value at the same position; this depends on both enumerations walking the table
            // in the same order.
            Enumeration enmTableElements = successCodes.elements();
            while (enmTableKeys.hasMoreElements()) {
                str = (String) enmTableKeys.nextElement();
                // Every stored value must be an Integer for this cast; the values come from the
                // TYPE_ constants put above.
                codeType = ((Integer) enmTableElements.nextElement()).intValue();
                if (codeType == 1) {
                    failedLoginCodes.put(str, TYPE_FAILED_LOGIN);
                } else if (codeType == 99) {
                    legalCodes.put(str, TYPE_LEGAL);
                }
            }
            // Same pass over the denied table; a key seen in an earlier table would simply be
            // overwritten with the same flag.
            enmTableKeys = deniedCodes.keys();
            enmTableElements = deniedCodes.elements();
            while (enmTableKeys.hasMoreElements()) {
                str = (String) enmTableKeys.nextElement();
                codeType = ((Integer) enmTableElements.nextElement()).intValue();
                if (codeType == 1) {
                    failedLoginCodes.put(str, TYPE_FAILED_LOGIN);
                } else if (codeType == 99) {
                    legalCodes.put(str, TYPE_LEGAL);
                }
            }
            // Same pass over the failed table, completing the derived tables.
            enmTableKeys = failedCodes.keys();
            enmTableElements = failedCodes.elements();
            while (enmTableKeys.hasMoreElements()) {
                str = (String) enmTableKeys.nextElement();
                codeType = ((Integer) enmTableElements.nextElement()).intValue();
                if (codeType == 1) {
                    failedLoginCodes.put(str, TYPE_FAILED_LOGIN);
                } else if (codeType == 99) {
                    legalCodes.put(str, TYPE_LEGAL);
                }
            }
            Object objParseProps = null;
            Object objResultCodesProps = null;
            // Each dump is guarded by pmedReady so the full table strings are built only when that
            // log level is on.
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(classname, methodName, "SUCCESSFUL Result Codes" + successCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(classname, methodName, "DENIED Result Codes" + deniedCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(classname, methodName, "FAILED Result Codes" + failedCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(classname, methodName, "Legal Result Codes(99)" + legalCodes.toString());
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(classname, methodName, "Failed LoginResult Codes(1)" + failedLoginCodes.toString());
            }
        }
    }

    @Override
    public boolean isLogfileAccepted(LogfileData currLogfile) {
        String classname = logTag;
        String methodName = "setLogfileParseData";
        boolean retVal = true;
        // The current logfile is recorded on every call, even when the column layout is kept from
        // an earlier file.
        setCurrentLogfile(currLogfile);
        // Once tokensSet is true the header is not read again and the existing column indexes are
        // reused for this file.
        if (this.parseConfig.tokensSet) {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(classname, methodName, "The Logfile Parse Data has already been set for(" + currLogfile.getFullName() + ")");
            }
        } else {
            // onReset runs before resetAll and setLogsClassname, so the column names and tab
            // delimiters it loads are in place before the header is scanned below.
            onReset();
            this.parseConfig.resetAll();
            this.parseConfig.setLogsClassname(logTag);
            // When the file cannot be opened, getHeaderRecord returns the non-null text
            // "NOT_A_HEADER", which is refused like a missing header.
            String headerRecord = getHeaderRecord(currLogfile.getFullName());
            if (headerRecord == null || headerRecord.equals(HEADER_NOT_FOUND)) {
                retVal = false;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(classname, methodName, "ERROR: Unable to get header record for(" + currLogfile.getFullName() + ")");
                }
            } else {
                String token;
                // Becomes 1 when "#Fields:" stands alone as the first token, so that label is not
                // counted as a data column and every later index shifts down by one.
                int headerIndexOffset = 0;
                // Header tokens are counted from 1; the index stored for a field is its position
                // minus headerIndexOffset.
                int tokenIndex = 1;
                // Map each field name of the header record to its column index
                for (token = StringUtil.getTokenIndex(headerRecord, this.parseConfig.getTokenHeaderDelimiter(), tokenIndex); token != null; token = StringUtil.getTokenIndex(headerRecord, this.parseConfig.tokenHeaderDelimiter, tokenIndex)) {
                    // The first header token carries the "#Fields:" prefix. If it is the prefix
                    // alone the offset is set; if it is the prefix, a space and "c-ip", that token
                    // itself is the IP column; any other prefixed token is skipped.
                    if (token.startsWith(this.parseConfig.timeToken)) {
                        if (token.equals(this.parseConfig.timeToken)) {
                            headerIndexOffset = 1;
                        } else if (token.equals(this.parseConfig.timeToken + " " + this.parseConfig.urlAlt2Token)) {
                            this.parseConfig.setIpType(LogParseData.INDEX);
                            this.parseConfig.setIpIndex(tokenIndex - headerIndexOffset);
                        }
                    } else if (token.endsWith(this.parseConfig.urlAlt2Token)) {
                        this.parseConfig.setIpType(LogParseData.INDEX);
                        this.parseConfig.setIpIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.protocolDefault)) {
                        this.parseConfig.setLoginType(LogParseData.INDEX);
                        this.parseConfig.setLoginIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.protocolToken)) {
                        this.parseConfig.setDateType(LogParseData.INDEX);
                        this.parseConfig.setDateIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.urlAlt1Token)) {
                        this.parseConfig.setTimeType(LogParseData.INDEX);
                        this.parseConfig.setTimeIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.rcToken)) {
                        this.parseConfig.setProtocolType(LogParseData.INDEX);
                        this.parseConfig.setProtocolIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.bytesToken)) {
                        this.parseConfig.setUrlType(LogParseData.INDEX);
                        this.parseConfig.setUrlIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.urlAlt1Default)) {
                        this.parseConfig.setRcType(LogParseData.INDEX);
                        this.parseConfig.setRcIndex(tokenIndex - headerIndexOffset);
                    } else if (token.endsWith(this.parseConfig.dateDefault)) {
                        this.parseConfig.setBytesType(LogParseData.INDEX);
                        this.parseConfig.setBytesIndex(tokenIndex - headerIndexOffset);
                    }
                    tokenIndex++;
                }
            }
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(classname, methodName, "The Logfile Parse Data is now set for(" + currLogfile.getFullName() + ")");
            }
        }
        return retVal;
    }

    @Override
    public void onReset() {
        // Both data lines and the header are split on tabs.
        this.parseConfig.setTokenDelimiter("\t");
        this.parseConfig.setTokenHeaderDelimiter("\t");
        // timeToken holds the header line prefix; getHeaderRecord stops on it and the line readers
        // drop lines that start with it.
        this.parseConfig.timeToken = "#Fields:";
        // These fields hold the column names searched for in the header, not values of the same
        // kind as the field names suggest; isLogfileAccepted's branches show which column index
        // each one sets.
        this.parseConfig.protocolToken = "date";
        this.parseConfig.urlAlt1Token = "time";
        this.parseConfig.urlAlt2Token = "c-ip";
        this.parseConfig.protocolDefault = "cs-username";
        this.parseConfig.urlDefault = "";
        this.parseConfig.rcToken = "cs-protocol";
        this.parseConfig.bytesToken = "cs-uri";
        this.parseConfig.urlAlt1Default = "sc-status";
        this.parseConfig.dateDefault = "sc-bytes";
    }

    @Override
    public String getHeaderRecord(String filename) {
        // This text is returned unchanged when the file cannot be opened; otherwise it is replaced
        // by what was read.
        String line = "NOT_A_HEADER";
        // The ConfigFile gets a second path under getUncompressLocation(), named "temp" followed
        // by the current time in milliseconds, so calls made in different milliseconds get
        // different names.
        ConfigFile log = new ConfigFile(filename, this.masterConfig.getUncompressLocation() + utilProductPaths.getFileSeparator() + "temp" + DateUtil.nowMillis());
        if (this.fileHandler.openFile(true, log)) {
            line = this.fileHandler.readLine(log);
            // Reads past one leading blank line: when the first read gives "" a second line is
            // read; null is left as it is.
            if (!(line == null || !line.equals(""))) {
                line = this.fileHandler.readLine(log);
            }
            if (line != null) {
                // Skip blank and comment lines (up to four) until the fields header is reached
                int count = 0;
                // Stops when the current line is blank. Each "#" line is replaced by the next
                // line, so up to four comment lines can be passed. A line that starts with neither
                // "#" nor the header prefix stays current until the count runs out, and is then
                // returned.
                while (count < 4 & !line.equals("")) {
                    if (line.equals("")) {
                        line = this.fileHandler.readLine(log);
                    }
                    if (line != null) {
                        // Breaking here returns the "#Fields:" line itself, which
                        // isLogfileAccepted then splits into column names.
                        if (line.startsWith(this.parseConfig.timeToken)) {
                            break;
                        }
                        if (line.startsWith("#")) {
                            line = "";
                        }
                    }
                    if (line.equals("")) {
                        line = this.fileHandler.readLine(log);
                    }
                    // End of file before a header yields null, which isLogfileAccepted treats as a
                    // missing header.
                    if (line == null) {
                        break;
                    }
                    count++;
                }
            }
            // Closed only in the branch where openFile succeeded.
            this.fileHandler.close(log);
        } else if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, "getHeaderRecord", "ERROR:Unable to open logfile for reading (" + filename + ")");
        }
        // Returns the header line, a data or blank line if the header was not reached in four
        // steps, null at end of file, or "NOT_A_HEADER" when the file could not be opened.
        return line;
    }

    @Override
    public long getDateTimeLong(String line) {
        String methodName = "getDateTimeLong";
        long retVal = 0;
        // Date and time are read from fixed token positions 2 and 3 through getToken, not from the
        // indexes stored from the header.
        String tmpValue = getToken(line, 2);
        String tmpTime = getToken(line, 3);
        // The pieces are first rebuilt into an httpd-style "[day/Mon/year:hh:mm:ss" text so the
        // Apache date parser can read them.
        retVal = DateUtil.parseApacheLogDate(formatHttpdDateTime(tmpValue, tmpTime));
        // The default offset is applied to the parsed value before it is returned.
        retVal = DateUtil.applyDefaultOffset(retVal);
        return retVal;
    }

    @Override
    public String formatHttpdDateTime(String date, String time) {
        String methodName = "convertDateTimeToHttpdDateTime";
        String slashCount = null;
        // Returns null when either part is missing, when the date holds none of "/", "-" or ".",
        // or when the time holds neither ":" nor ".".
        if (date == null) {
            return null;
        }
        if (time == null) {
            return null;
        }
        String dateSlashCount;
        String timeSlashCount;
        // indexOf must be greater than 0, so a separator found only as the first character does
        // not count; "/" is tried before "-" and ".".
        if (date.indexOf("/") > 0) {
            dateSlashCount = "/";
        } else if (date.indexOf("-") > 0) {
            dateSlashCount = "-";
        } else if (date.indexOf(".") > 0) {
            dateSlashCount = ".";
        } else {
            return null;
        }
        if (time.indexOf(":") > 0) {
            timeSlashCount = ":";
        } else if (time.indexOf(".") > 0) {
            timeSlashCount = ".";
        } else {
            return null;
        }
        String day = "";
        String nYear = "";
        int nMonth;
        // The log type decides the field order: type zero and any unmatched type read month, day,
        // year; type one reads day, month, year; type two reads year, month, day. Each route
        // passes the year through expandTwoDigitYear.
        if (isLogTypeZero()) {
            nMonth = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, dateSlashCount, 1));
            day = StringUtil.getTokenIndex(date, dateSlashCount, 2);
            nYear = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(date, dateSlashCount, 3));
        } else if (isLogTypeOne()) {
            day = StringUtil.getTokenIndex(date, dateSlashCount, 1);
            nMonth = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, dateSlashCount, 2));
            nYear = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(date, dateSlashCount, 3));
        } else if (isLogTypeTwo()) {
            nYear = StringUtil.getTokenIndex(date, dateSlashCount, 1);
            nMonth = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, dateSlashCount, 2));
            day = StringUtil.getTokenIndex(date, dateSlashCount, 3);
            nYear = DateUtil.expandTwoDigitYear(nYear);
        } else {
            nMonth = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(date, dateSlashCount, 1));
            day = StringUtil.getTokenIndex(date, dateSlashCount, 2);
            nYear = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(date, dateSlashCount, 3));
        }
        // Only the hour is turned into an int and back; minutes and seconds are kept as the text
        // found in the time.
        int nHour = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(time, timeSlashCount, 1));
        String nMin = StringUtil.getTokenIndex(time, timeSlashCount, 2);
        String nSec = StringUtil.getTokenIndex(time, timeSlashCount, 3);
        String sMonth = "";
        // Any month number outside 1 to 12 gives "ERROR", which then appears as the month in the
        // returned text.
        switch (nMonth) {
            case 1:
                sMonth = "Jan";
                break;
            case 2:
                sMonth = "Feb";
                break;
            case 3:
                sMonth = "Mar";
                break;
            case 4:
                sMonth = "Apr";
                break;
            case 5:
                sMonth = "May";
                break;
            case 6:
                sMonth = "Jun";
                break;
            case 7:
                sMonth = "Jul";
                break;
            case 8:
                sMonth = "Aug";
                break;
            case 9:
                sMonth = "Sep";
                break;
            case 10:
                sMonth = "Oct";
                break;
            case 11:
                sMonth = "Nov";
                break;
            case 12:
                sMonth = "Dec";
                break;
            default:
                sMonth = "ERROR";
                break;
        }
        // A day longer than two characters also forces the month to "ERROR", even when the month
        // number was valid.
        if (!(day == null || day.length() <= 2 || sMonth.equals("ERROR"))) {
            sMonth = "ERROR";
        }
        // Day, minutes, seconds and hour are each padded to two characters with "0"; for the time
        // "9:5:7" the tail becomes "09:05:07".
        String str = StringUtil.padAligned(day, "0", 2, "__RIGHT");
        String sMin = StringUtil.padAligned(nMin, "0", 2, "__RIGHT");
        String sSec = StringUtil.padAligned(nSec, "0", 2, "__RIGHT");
        // The result opens with "[" and has no closing bracket or zone, e.g. "[05/Mar/" followed
        // by the year and ":09:05:07".
        return "[" + str + "/" + sMonth + "/" + nYear + ":" + StringUtil.padAligned(DateFormatter2.intToString("ERROR", nHour), "0", 2, "__RIGHT") + ":" + sMin + ":" + sSec;
    }

    @Override
    public String readLogLine(RandomAccessFile rFile) {
        String methodName = "readLineFromLogfile";
        String line = "";
        String line2 = this.fileHandler.readLine(rFile);
        // A single blank line before the data is read past, as in getHeaderRecord.
        if (!(line2 == null || !line2.equals(""))) {
            line2 = this.fileHandler.readLine(rFile);
        }
        if (line2 != null) {
            // Skip blank, header and comment lines (up to four)
            int count = 0;
            // Each "#Fields:" or other "#" line is replaced by the next line, for at most four
            // steps; a data line is left as it is and returned once the count is reached.
            while (count < 4 & !line2.equals("")) {
                if (line2.equals("")) {
                    line2 = this.fileHandler.readLine(rFile);
                }
                if (line2 != null) {
                    // Unlike getHeaderRecord, a header line met here is dropped like any comment,
                    // since only data lines are wanted.
                    if (line2.startsWith(this.parseConfig.timeToken)) {
                        line2 = "";
                    } else if (line2.startsWith("#")) {
                        line2 = "";
                    }
                }
                if (line2.equals("")) {
                    line2 = this.fileHandler.readLine(rFile);
                }
                // End of file inside the loop returns null to the caller.
                if (line2 == null) {
                    break;
                }
                count++;
            }
        }
        return line2;
    }

    @Override
    public String readLine(ConfigFile rFile) {
        String methodName = "readLineFromLogfile";
        String line = "";
        String line2 = this.fileHandler.readLine(rFile);
        // A single leading blank line is read past.
        if (!(line2 == null || !line2.equals(""))) {
            line2 = this.fileHandler.readLine(rFile);
        }
        if (line2 != null) {
            // Skip blank, header and comment lines (up to four)
            int count = 0;
            // Header and comment lines are dropped and replaced by the next line, for at most four
            // steps.
            while (count < 4 & !line2.equals("")) {
                if (line2.equals("")) {
                    line2 = this.fileHandler.readLine(rFile);
                }
                if (line2 != null) {
                    if (line2.startsWith(this.parseConfig.timeToken)) {
                        line2 = "";
                    } else if (line2.startsWith("#")) {
                        line2 = "";
                    }
                }
                if (line2.equals("")) {
                    line2 = this.fileHandler.readLine(rFile);
                }
                // Null at end of file is passed back unchanged.
                if (line2 == null) {
                    break;
                }
                count++;
            }
        }
        return line2;
    }

    @Override
    public boolean isResultCodeValid(String rc, String bandwidth) {
        // Starts true, so a pair passing every check below is accepted.
        boolean valid = true;
        // A null in either argument rejects the pair before any table lookup.
        if (rc == null) {
            valid = false;
        } else if (bandwidth == null) {
            valid = false;
        } else if (isFailedLoginResultCode(bandwidth)) {
            valid = false;
        } else if (!isLegalResultCode(bandwidth) && (rc.toLowerCase().equals(getOwnerName()) || rc.equals("-"))) {
            valid = false;
        }
        return valid;
    }
}
