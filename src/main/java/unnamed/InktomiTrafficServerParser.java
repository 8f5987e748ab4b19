/*
 * Reads proxy logs through the SquidProxyLogParser base, choosing the field positions for each
 * logfile from the file itself. When tokensSet is false, isLogfileAccepted calls onReset for the
 * sentinel values and header placeholder tokens. It then reads the header record and the first
 * record past it. A header starting with 'format=' is walked to map placeholders to record
 * positions. Otherwise the fourth blank-split token of the first record picks fixed Squid
 * positions, or fixed common-log positions when it starts with '['.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class InktomiTrafficServerParser
    extends SquidProxyLogParser
{
    public static String logName = "logsInktomiTrafficServer";

    public InktomiTrafficServerParser(cfsCfgMaster master, int inputLogType)
    {
        super(master, inputLogType);
        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        // The header walk in isLogfileAccepted stops at once unless its first token equals this
        // value.
        headerStatus = "format";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");

    }

    @Override
    public void initialize(boolean inputUpdateCodes)
    { setupResultCodes(inputUpdateCodes); }

    /**
     * Always returns true; with tokensSet already true the layout from an earlier file is kept.
     * Every field is index-based, and the SSL string defaults to 'connect' until a layout branch
     * replaces it.
     */
    @Override
    public boolean isLogfileAccepted(LogfileData inputLogfileEntry)
    {
        final String methodName = "setLogfileParseData";
        boolean retval = true;
        setCurrentLogfile(inputLogfileEntry);
        if (parseConfig.tokensSet == true)
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data has already been set for(" + inputLogfileEntry.getFullName() + ")");

        }
        else
        {
            onReset();
            parseConfig.resetAll();
            //########################
            // set up logreader API
            //########################
            parseConfig.setLogsClassname(logName);

            //########################
            // set up needed variables
            //########################
            parseConfig.setLoginType(LogParseData.INDEX);
            parseConfig.setIpType(LogParseData.INDEX);
            parseConfig.setDateType(LogParseData.INDEX);
            parseConfig.setProtocolType(LogParseData.INDEX);
            parseConfig.setSslString("connect");
            parseConfig.setUrlType(LogParseData.INDEX);
            parseConfig.setRcType(LogParseData.INDEX);
            parseConfig.setBytesType(LogParseData.INDEX);

            // Header and first data record are both read by file name; checkFirstValue is
            // blank-split token 4 of that record, the position where the common-log layout below
            // puts its date.
            String headerRecord = getHeaderRecord(inputLogfileEntry.getFullName());
            String firstRecordPastHeader = getFirstRecordPastHeader(inputLogfileEntry.getFullName());
            String checkFirstValue = StringUtil.getTokenIndex(firstRecordPastHeader, " ",4);
            if (headerRecord.startsWith(parseConfig.timeToken))
            {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(logName, methodName, "COMMON LOG FORMAT /WITH HEADER");
                // lastTokenType takes one of the sentinels onReset sets (1 header, 2 common log
                // without header, 3 Squid); the SSL string gains a leading quote because the
                // request placeholder is quoted in this layout.
                parseConfig.lastTokenType = parseConfig.lastTokenIndexValue;
                parseConfig.lastTokenIndex = 1;
                parseConfig.setSslString("\"connect");
                if (headerRecord != null)
                {
                    if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logName, methodName, "header record(" + headerRecord + ")");
                    // count2 numbers header tokens from 1 and count1 is the record position being
                    // assigned. When the walk goes on, the leading 'format' token falls into the
                    // unknown-token branch and raises count1 to 1, so the first real field gets
                    // position 1, as in the fixed layouts.
                    int count1 = 0;
                    int count2 = 1;
                    String token = StringUtil.getTokenIndex(headerRecord, parseConfig.getTokenDelimiter()+"=", count2);
                    while (token != null)
                    {
                        if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logName, methodName, "token(" + token +")");
                        if ((count2 == 1) && (token.equals(headerStatus)==false))
                        {
                            break;
                        }
                        if (token.equals(parseConfig.urlAlt2Token))
                        {
                            parseConfig.setIpIndex(count1);
                            count1++;
                        }
                        else if (token.equals("-"))
                        {
                            count1++;
                        }
                        else if (token.equals(parseConfig.protocolDefault))
                        {
                            parseConfig.setLoginIndex(count1);
                            count1++;
                        }
                        else if (token.equals(parseConfig.urlDefault))
                        {
                            parseConfig.setLoginIndex(count1);
                            count1++;
                        }
                        else if (token.equals(parseConfig.protocolToken))
                        {
                            // The date placeholder, bracketed here or quoted below, takes two
                            // record positions.
                            parseConfig.setDateIndex(count1);
                            count1++;
                            count1++;
                        }
                        else if (token.equals("\"%SYSDATE%\""))
                        {
                            parseConfig.setDateIndex(count1);
                            count1++;
                            count1++;
                        }
                        else if (token.equals(parseConfig.bytesToken))
                        {
                            // The quoted request placeholder spans three record positions:
                            // protocol, then URL, then one more that is skipped.
                            parseConfig.setProtocolIndex(count1);
                            count1++;
                            parseConfig.setUrlIndex(count1);
                            count1++;
                            count1++;
                        }
                        else if (token.equals(parseConfig.urlAlt1Default))
                        {
                            parseConfig.setRcIndex(count1);
                            count1++;
                        }
                        else if (token.equals(parseConfig.dateDefault))
                        {
                            parseConfig.setBytesIndex(count1);
                            count1++;
                        }
                        else
                        {
                            // Unknown placeholders still take one position so that later fields
                            // keep their offsets.
                            if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(logName, methodName, "UNKNOWN TOKEN(" + token + ")");

                            count1++;
                        }
                        count2++;
                        token = StringUtil.getTokenIndex(headerRecord, parseConfig.getTokenDelimiter()+"=", count2);
                    }
                }
            }
            else if (checkFirstValue == null)
            {
                // No fourth token in the first record: the error is logged and no field positions
                // are set.
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(logName, methodName, "ERROR: Reading logfile(" + inputLogfileEntry.getFullName() + ")");
            }
            else if (!checkFirstValue.startsWith("[") )
            {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(logName, methodName, "SQUID LOG FORMAT");
                // Squid layout uses fixed 1-based positions with lastBytesValue; its protocol
                // token is unquoted, so the SSL string has no quote.
                parseConfig.lastTokenType = parseConfig.lastBytesValue;
                parseConfig.lastTokenIndex = 2;
                parseConfig.setLoginIndex(8);
                parseConfig.setIpIndex(3);
                parseConfig.setDateIndex(1);
                parseConfig.setProtocolIndex(6);
                parseConfig.setSslString("connect");
                parseConfig.setUrlIndex(7);
                parseConfig.setRcIndex(4);
                parseConfig.setBytesIndex(5);
            }
            else
            {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(logName, methodName, "COMMON LOG FORMAT /WITHOUT HEADER");
                // Common log layout without a header: fixed positions with the date at 4, where
                // checkFirstValue found '['; the quoted request makes the protocol token start
                // with a quote.
                parseConfig.lastTokenType = parseConfig.lastRcValue;
                parseConfig.lastTokenIndex = 1;
                parseConfig.setLoginIndex(3);
                parseConfig.setIpIndex(1);
                parseConfig.setDateIndex(4);
                parseConfig.setProtocolIndex(6);
                parseConfig.setSslString("\"connect");
                parseConfig.setUrlIndex(7);
                parseConfig.setRcIndex(9);
                parseConfig.setBytesIndex(10);
            }

            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, methodName,"The Logfile Parse Data is now set for(" + inputLogfileEntry.getFullName() + ")");
        }

        return retval;
    }

    @Override
    public void onReset()
    {
        // The three lastToken sentinels are distinct so isLogfileAccepted can record which layout
        // it chose, with -1 meaning none yet; the text fields hold labels for those layouts.
        parseConfig.setTokenDelimiter(" ");
        parseConfig.lastTokenIndexValue = 1;
        parseConfig.lastRcValue = 2;
        parseConfig.lastBytesValue = 3;
        parseConfig.lastTokenText = "COMMON LOG FORMAT WITH HEADER";
        parseConfig.lastTokenHeader = "COMMON LOG FORMAT";
        parseConfig.sslTokenText = "SQUID LOG FORMAT";
        parseConfig.lastTokenType = -1;

        // Placeholders expected in a header record; isLogfileAccepted compares header tokens to
        // them by exact equality, so each must match the header text character for character,
        // escapes included.
        parseConfig.timeToken="format=";
        parseConfig.urlAlt2Token="%Ses-&ampampgtclient.ip%";
        parseConfig.protocolDefault="%Req-&ampampgtvars.pauth-user%";
        parseConfig.protocolToken="[%SYSDATE%]";
        parseConfig.bytesToken="\"%Req-&ampampgtreqpb.proxy-request%\"";
        parseConfig.urlAlt1Default="%Req-&ampampgtsrvhdrs.clf-status%";
        parseConfig.dateDefault="%Req-&ampampgtvars.p2c-cl%";
    }

    public String isNotEmptyField(String inputString)
    {
        int startPos=0;
        startPos=inputString.indexOf("http://");
        if (startPos == -1)
        {
            startPos=inputString.indexOf("https://");
        }
        if (startPos == -1)
        {
            startPos=inputString.indexOf("ftp://");
        }
        if (startPos < 0)
        {
            startPos = 0;
        }
        // When fewer than nine characters follow the start position, substring throws
        // StringIndexOutOfBoundsException; exactly nine gives an empty string.
        return inputString.substring(startPos,inputString.length()-9);
    }
}
