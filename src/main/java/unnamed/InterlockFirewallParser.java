/*
 * Parses firewall records that begin with a date and time followed by comma-and-blank separated
 * KEY=value fields such as USER=, FROM=, URL=, MSG= and STOC=. onReset fills the keyword fields.
 * When tokensSet is false, isLogfileAccepted marks login, IP, URL, result code and bytes as
 * keyword fields and assigns special pointer indices. The getters fetch values with getToken using
 * the same numbers as those pointer indices. They turn the result-code token into 403 or 200 and
 * missing or '-' byte counts into zero; timestamps use the month, day and time at the start of the
 * line plus the current year.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class InterlockFirewallParser
    extends LogfileParser
{
    public static String logName = "logsInterlockFirewall";
    /**
     * Matched case-sensitively anywhere in the result-code token, so 'Blocked' does not count.
     */
    private static final String blockedMarker = "blocked";

    public InterlockFirewallParser(cfsCfgMaster master, int inputLogType)
    {
        super(master, inputLogType);
        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");

    }

    @Override
    public void initialize(boolean inputUpdateCodes)
    { setupResultCodes(inputUpdateCodes); }

    /**
     * Always returns true; an existing configuration (tokensSet true) is left as it is.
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
            // onReset runs before the keyword setters, which copy the USER=, FROM=, URL=, MSG= and
            // STOC= fields it fills into the login, IP, URL, result-code and bytes slots.
            onReset();
            parseConfig.resetAll();

            //########################
            // set up logreader API
            //########################
            parseConfig.setLogsClassname(logName);

            //########################
            // set up needed variables
            //########################
            parseConfig.setLoginType(LogParseData.KEYWORD);
            parseConfig.setIpType(LogParseData.KEYWORD);
            parseConfig.setDateType(LogParseData.INDEX);
            parseConfig.setTimeType(LogParseData.INDEX);
            parseConfig.setUrlType(LogParseData.KEYWORD);
            parseConfig.setRcType(LogParseData.KEYWORD);
            parseConfig.setBytesType(LogParseData.KEYWORD);

            parseConfig.setDateIndex(1);
            parseConfig.setTimeIndex(3);

            parseConfig.setLoginKeyword(parseConfig.protocolDefault);
            parseConfig.setIpKeyword(parseConfig.urlAlt2Token);
            parseConfig.setUrlKeyword(parseConfig.bytesToken);
            parseConfig.setRcKeyword(parseConfig.urlAlt1Default);
            parseConfig.setBytesKeyword(parseConfig.dateDefault);

            // Pointer indices 0, 1, 5, 8 and 9 are the numbers the getters below pass to getToken,
            // so a change here must be mirrored there.
            parseConfig.setIpSpecialPointerIndex(1);
            parseConfig.setLoginSpecialPointerIndex(0);
            parseConfig.setDateSpecialPointerIndex(2);
            parseConfig.setTimeSpecialPointerIndex(3);

            parseConfig.setUrlSpecialPointerIndex(5);
            parseConfig.setRcSpecialPointerIndex(8);
            parseConfig.setBytesSpecialPointerIndex(9);

            // date/time fields are marked by square brackets
            parseConfig.setDateBegin("[");
            parseConfig.setDateEnd("] ");

            // URLs are marked by double quotes
            parseConfig.setUrlBegin("\"");
            parseConfig.setUrlEnd("\" ");

            if (logging.getInstance().pmedReady())
            {
                logging.getInstance().pmed(logName, methodName,"The Logfile Parse Data is now set for(" + inputLogfileEntry.getFullName() + ")");

            }

        }

        return retval;
    }

    @Override
    public void onReset()
    {
        // Fields are split on a comma followed by a blank, so a value containing that pair would
        // be cut in two.
        parseConfig.setTokenDelimiter(", ");
        parseConfig.tokenKeywordType = 1;
        parseConfig.tokenSeparator="=";                                     // between key and value
        parseConfig.protocolDefault="USER"+parseConfig.tokenSeparator;
        parseConfig.urlAlt2Token="FROM"+parseConfig.tokenSeparator;
        parseConfig.bytesToken="URL"+parseConfig.tokenSeparator;
        parseConfig.urlAlt1Default="MSG"+parseConfig.tokenSeparator;
        parseConfig.dateDefault="STOC"+parseConfig.tokenSeparator;
        parseConfig.recordVerification=parseConfig.bytesToken;              // every record must contain the URL keyword
    }

    @Override
    public long getDateTimeLong(String inputLine)
    {
        // The bracketed string from formatHttpdDateTimeOnly goes to DateUtil.parseApacheLogDate.
        final String methodName="getDateTimeLong";
        long logsDate=0L;
        logsDate = DateUtil.parseApacheLogDate(formatHttpdDateTimeOnly(inputLine));
        return logsDate;
    }

    @Override
    public String getIpAddress(String inputLine)
    {
        final String methodName = "getIpAddress";
        String ipAddress = null;

        // Token 1 is returned as is, with no name/address splitting.
        ipAddress=getToken(inputLine, 1);

        return ipAddress;
    }

    @Override
    public String getLoginName(String inputLine)
    {
        final String methodName = "getLoginName";
        String loginName = null;

        // Token 0 is returned without checking what precedes the keyword.
        loginName=getToken(inputLine, 0);

        return loginName;
    }

    @Override
    public void parseUrls(String inputLine)
    {

        String url = null;

        // Token 5 is the URL; it is recorded even when null.
        url=getToken(inputLine, 5);

        // this format carries no protocol
        String protocol="IGNORE";

        masterConfig.dataSource.urlRecorder.addUrl(url,
                                                   protocol,
                                                   parseConfig.getSslString(),
                                                   parseConfig.isAddHttpProtocol());

    }

    @Override
    public double getBytesRead(String inputLine)
    {
        final String methodName = "getVolume";
        double retval = 0;

        // Token 9 is the byte count: null or any value containing '-' gives 0.0, so '-' and '-1'
        // both count as zero; otherwise parseDouble with a 0.0 default, e.g. '1532' gives 1532.0.
        String volumeTest = getToken(inputLine, 9);

        if (volumeTest == null)
        {
            retval = 0.0;
        }
        else if(volumeTest.indexOf("-") > -1)
        {
            retval = 0.0;
        }
        else
        {
            retval = DateFormatter2.parseDouble(0.0,volumeTest);
        }

        return retval;
    }

    @Override
    public String getResultCode(String inputLine)
    {
        final String methodName = "getResultCode";
        String rc = null;

        // A missing token stays null rather than mapping to a code.
        rc = getToken(inputLine, 8);

        // the log has no HTTP code: "blocked" maps to 403 (forbidden), anything else to 200
        if (rc != null)
        {
            if (rc.toString().indexOf(blockedMarker) > -1 )
            {
                rc="403";
            }
            else
            {
                rc="200";
            }
        }

        return rc;
    }

    @Override
    public boolean verifyRecordLogfileSpecific(String inputLine)
    {
        boolean retval = false;
        // A record must pass two checks in turn, each failure logged and reported to masterConfig:
        // the URL= keyword, then a leading three-letter month or weekday name.
        if (inputLine.indexOf(parseConfig.recordVerification) == -1)
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, "verifyRecordLogfileSpecific", "ERROR:inputLine=DOES NOT CONTAIN" + "(" +parseConfig.recordVerification+")");
            masterConfig.reportError("ERROR:recordVerification("+ parseConfig.recordVerification + ") not found", inputLine);
        }
        else if (!(inputLine.startsWith("Jan")||inputLine.startsWith("Feb")||inputLine.startsWith("Mar")||inputLine.startsWith("Apr")||inputLine.startsWith("May")||inputLine.startsWith("Jun")||inputLine.startsWith("Jul")||inputLine.startsWith("Aug")||inputLine.startsWith("Sep")||inputLine.startsWith("Oct")||inputLine.startsWith("Nov")||inputLine.startsWith("Dec")||inputLine.startsWith("Sat")||inputLine.startsWith("Sun")||inputLine.startsWith("Mon")||inputLine.startsWith("Tue")||inputLine.startsWith("Wed")||inputLine.startsWith("Thu")||inputLine.startsWith("Fri")))
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, "verifyRecordLogfileSpecific", "ERROR:inputLine=DOES NOT START WITH "+"\""+"Jan-Dec or Sun-Sat"+"\"");
            masterConfig.reportError("ERROR does not start with Jan-Dec or Sun-Sat", inputLine);
        }
        else
        {
            retval = true;
        }

        return retval;
    }

    @Override
    public String formatHttpdDateTimeOnly(String inputLine)
    {
        final String methodName = "convertDateTimeToHttpdDateTime";
        String dateTime = null;
        if (inputLine != null)
        {
            String dateTimeString1 = inputLine;

            // Blank-split tokens 1, 2 and 3 are the month, day and time; the year is recomputed
            // from the clock on each call, so 'Mar 15 14:02:09 ...' gives '[15/Mar/', the current
            // year, then ':14:02:09'.
            String dayNum = StringUtil.getTokenIndex(dateTimeString1, " ", 2);
            String month = StringUtil.getTokenIndex(dateTimeString1, " ", 1);
            String time = StringUtil.getTokenIndex(dateTimeString1, " ", 3);
            String year = DateUtil.expandTwoDigitYear(DateFormatter2.intToString("ERROR",DateUtil.yearOf(DateUtil.nowMillis())));

            String hour = StringUtil.getTokenIndex(time, ":", 1);
            String minute = StringUtil.getTokenIndex(time, ":", 2);
            String second = StringUtil.getTokenIndex(time, ":", 3);

            // Pad Date Values
            dayNum = StringUtil.padAligned(dayNum, "0", 2, "__RIGHT");
            minute = StringUtil.padAligned(minute, "0", 2, "__RIGHT");
            second = StringUtil.padAligned(second, "0", 2, "__RIGHT");

            // The hour goes through an int round trip before padding, so '9' and '09' are
            // normalized alike.
            hour = StringUtil.padAligned(DateFormatter2.intToString("ERROR", DateFormatter2.parseInt(0, hour)),"0", 2, "__RIGHT");

            dateTime = "["+dayNum+"/"+month+"/"+year+":"+hour+":"+minute+":"+second;
        }
        return dateTime;
    }

}
