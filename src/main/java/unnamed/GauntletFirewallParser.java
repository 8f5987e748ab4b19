/*
 * Parses firewall log lines whose fields are mostly blank-separated keyword=value pairs, handing
 * login, IP, timestamp and URL values to the machinery inherited from LogfileParser. onReset fills
 * the parseConfig token fields with the keywords. When tokensSet is false, isLogfileAccepted
 * copies those keywords into the login, IP, protocol and URL slots and marks date and time as
 * positional. Timestamps are rebuilt by formatHttpdDateTimeOnly into a bracketed
 * day/month/year:hh:mm:ss string, which getDateTimeLong parses. The read methods each try up to
 * ten lines to find one that passes verification.
 */
package unnamed;

import java.io.RandomAccessFile;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class GauntletFirewallParser
    extends LogfileParser
{
    public static String logName = "logsGauntletFirewall";

    public GauntletFirewallParser(cfsCfgMaster master, int inputLogType)
    {
        super(master, inputLogType);
        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        // logfileDescription holds the current year, expanded from the year of the current time;
        // formatHttpdDateTimeOnly uses it as the year for month-first lines, which carry none.
        logfileDescription =
            DateUtil.expandTwoDigitYear(DateFormatter2.intToString("ERROR",
                                                                  DateUtil.yearOf(DateUtil.nowMillis())));

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    /**
     * Only sets up result codes; nothing else is initialized here.
     */
    @Override
    public void initialize(boolean inputUpdateCodes)
    { setupResultCodes(inputUpdateCodes); }

    /**
     * Always returns true; the current logfile is recorded first, and the keyword layout is built
     * only when parseConfig.tokensSet is false, so a parser already configured keeps its settings
     * for later files.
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
            // onReset runs before the keyword setters below because they copy the token fields it
            // fills: login user=, IP host=, protocol protocol=, URL dest= and alternate URL path=.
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
            parseConfig.setProtocolType(LogParseData.KEYWORD);
            parseConfig.setUrlType(LogParseData.KEYWORD);
            parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);

            // Date index 1 and time index 3 match the month-first layout read by
            // formatHttpdDateTimeOnly, where blank-split tokens 1 and 3 are the month and the
            // time.
            parseConfig.setDateIndex(1);
            parseConfig.setTimeIndex(3);

            parseConfig.setLoginKeyword(parseConfig.protocolDefault);
            parseConfig.setIpKeyword(parseConfig.urlAlt2Token);
            parseConfig.setProtocolKeyword(parseConfig.rcToken);
            parseConfig.setUrlKeyword(parseConfig.bytesToken);
            parseConfig.setUrlAlt1Keyword(parseConfig.loginDefault);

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
        // Blank-delimited keyword parsing with tokenKeywordType 1; URLs get an http protocol
        // added, and in parseUrls a protocol token equal to 'connect' marks an SSL request.
        parseConfig.setTokenDelimiter(" ");
        parseConfig.tokenKeywordType = 1;
        parseConfig.setAddHttpProtocol(true);
        parseConfig.setSslString("connect");

        // These generic token fields serve as keyword holders for this format; isLogfileAccepted
        // maps each to the slot named in its setter, so protocolDefault, for example, becomes the
        // login keyword.
        parseConfig.protocolDefault = "user=";
        parseConfig.urlAlt2Token = "host=";
        parseConfig.rcToken = "protocol=";
        parseConfig.bytesToken = "dest=";
        parseConfig.loginDefault = "path=";

        // A record is verified only if it contains the protocol= keyword.
        parseConfig.recordVerification = "protocol=";
    }

    /**
     * Converts through formatHttpdDateTimeOnly and then DateUtil.parseApacheLogDate; a null line
     * gives a null formatted string, which is passed on unchanged.
     */
    @Override
    public long getDateTimeLong(String inputLine)
    {
        final String methodName="getDateTimeLong";
        long logsDate=0L;
        logsDate = DateUtil.parseApacheLogDate(formatHttpdDateTimeOnly(inputLine));
        return logsDate;
    }

    @Override
    public boolean verifyRecordLogfileSpecific(String inputLine)
    {
        boolean retval = false;
        // Both the keyword and its lower-case form are searched; a miss is logged, reported to
        // masterConfig with the line, and the line is rejected.
        if ((inputLine.indexOf(parseConfig.recordVerification) == -1) && (inputLine.indexOf(parseConfig.recordVerification.toLowerCase()) == -1))
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(logName, "verifyRecordLogfileSpecific", "ERROR:recordVerification("+ parseConfig.recordVerification + ") not found in inputLine(" + inputLine + ")");
            masterConfig.reportError("ERROR:recordVerification("+ parseConfig.recordVerification + ") not found", inputLine);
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
            // A '>' within the first ten characters, but not at position 0, marks a prefix; the
            // second '>'-separated token, trimmed, becomes the date text, so 'ab>Mar 15 14:02:09'
            // yields 'Mar 15 14:02:09'.
            if (((inputLine.indexOf(">") > 0) & (inputLine.indexOf(">") <= 10)))
            {
                dateTimeString1 = StringUtil.getTokenIndex(inputLine, ">", 2).trim();
            }

            String dayNum = "";
            String month = "";
            String year = "";
            String time = "";

            // Month-first layout: blank-split tokens 1, 2 and 3 are the month, day and time, and
            // the year comes from logfileDescription because the line has none.
            if(dateTimeString1.startsWith("Jan")|dateTimeString1.startsWith("Feb")|dateTimeString1.startsWith("Mar")|dateTimeString1.startsWith("Apr")|dateTimeString1.startsWith("May")|dateTimeString1.startsWith("Jun")|dateTimeString1.startsWith("Jul")|dateTimeString1.startsWith("Aug")|dateTimeString1.startsWith("Sep")|dateTimeString1.startsWith("Oct")|dateTimeString1.startsWith("Nov")|dateTimeString1.startsWith("Dec"))
            {
                month = StringUtil.getTokenIndex(dateTimeString1, " ", 1);
                dayNum = StringUtil.getTokenIndex(dateTimeString1, " ", 2);
                time = StringUtil.getTokenIndex(dateTimeString1, " ", 3);
                year = logfileDescription;
            }
            else
            {
                // Otherwise a dash-separated date followed by a time is assumed: for '03-07-15
                // 9:05:01' the year is expandTwoDigitYear('03'), the month is monthShortNames[6],
                // the day is '15' and the time '9:05:01'.
                year = DateUtil.expandTwoDigitYear(StringUtil.getTokenIndex(dateTimeString1, "-", 1));
                String monthNum = StringUtil.getTokenIndex(dateTimeString1, "-", 2);
                month = DateUtil.monthShortNames[DateFormatter2.parseInt(0,monthNum)-1];
                dayNum = StringUtil.getTokenIndex(StringUtil.getTokenIndex(dateTimeString1, " ", 1), "-", 3);
                time = StringUtil.getTokenIndex(dateTimeString1, " ", 2);
            }

            String hour = StringUtil.getTokenIndex(time, ":", 1);
            String minute = StringUtil.getTokenIndex(time, ":", 2);
            String second = StringUtil.getTokenIndex(time, ":", 3);

            // Pad Date Values
            dayNum = StringUtil.padAligned(dayNum, "0", 2, "__RIGHT");
            minute = StringUtil.padAligned(minute, "0", 2, "__RIGHT");
            second = StringUtil.padAligned(second, "0", 2, "__RIGHT");

            // The hour goes through an int round trip before padding, so '9' and '09' are
            // normalized to the same value before being padded to two characters.
            hour = StringUtil.padAligned(DateFormatter2.intToString("ERROR", DateFormatter2.parseInt(0, hour)),"0", 2, "__RIGHT");

            // The string opens with a bracket but has no closing bracket or zone; day '15', month
            // 'Mar' and time '14:02:09' give '[15/Mar/', then the year, then ':14:02:09'.
            dateTime = "["+dayNum+"/"+month+"/"+year+":"+hour+":"+minute+":"+second;
        }
        return dateTime;
    }

    @Override
    public String getIpAddress(String inputLine)
    {
        final String methodName = "getIpAddress";
        String ipAddress = null;

        String ipAddressTest = getToken(inputLine, 1);
        if (ipAddressTest != null)
        {
            if (ipAddressTest.indexOf("/") > 0)
            {
                ipAddress = StringUtil.getTokenIndex(ipAddressTest, "/", 1);
                if (ipAddress != null)
                {
                    if (ipAddress.equals("unknown"))
                    {
                        ipAddress = StringUtil.getTokenIndex(ipAddressTest, "/", 2);
                    }
                    else if (ipAddress.equals("nodnsquery"))
                    {
                        ipAddress = StringUtil.getTokenIndex(ipAddressTest, "/", 2);
                    }
                }
            }
        }
        return ipAddress;
    }

    @Override
    public String getLoginName(String inputLine)
    {
        final String methodName = "getLoginName";
        String loginName = null;

        // Token 0 is the candidate; it is dropped when the keyword is glued to other text, as in
        // 'xuser=bob'.
        String login = getToken(inputLine, 0);
        if (login != null)
        {
            loginName = login;
            int loginPos = inputLine.indexOf(parseConfig.getLoginKeyword());
            try
            {
                // the login keyword must be preceded by a blank
                if (inputLine.charAt(loginPos-1) != ' ')
                {
                    loginName = null;
                }
            }
            catch(StringIndexOutOfBoundsException ex)
            {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, methodName, "ERROR:" + ex.toString());
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName, methodName, ex);
            }
            catch (NullPointerException ex)
            {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, methodName, "ERROR:" + ex.toString());
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName, methodName, ex);
            }
            catch (Exception ex)
            {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, methodName, "ERROR:" + ex.toString());
                if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, methodName, "ERROR:inputLine(" + inputLine + ")");
            }
        }
        return loginName;
    }

    @Override
    public void parseUrls(String inputLine)
    {
        String url = null;

        // Host (token 5) and the value after the path= keyword are joined into the URL, and one
        // trailing comma is then stripped.
        String host = getToken(inputLine, 5);
        String path = StringUtil.getTokenKeyword(parseConfig.tokenKeywordType, inputLine, parseConfig.getTokenDelimiter(), parseConfig.getUrlAlt1Keyword());
        if ((host != null)&(path != null))
        {
            url = host + path;
            if (url.endsWith(","))
            {
                url = url.substring(0, url.length()-1);
            }
        }

        // Token 4 is the protocol; when it equals the SSL string 'connect' after lower-casing, one
        // trailing '/' is removed and ':443' is appended, so host 'a.b' with path '/,' becomes
        // 'a.b:443'.
        String protocol = getToken(inputLine, 4);
        if (protocol != null)
        {
            if ((url != null) && protocol.toLowerCase().equals(parseConfig.getSslString()))
            {
                if (url.endsWith("/"))
                {
                    url = url.substring(0, url.length()-1);
                }
                url=url+":443";
            }
        }

        // The URL is recorded even when it is null, together with the raw protocol token.
        masterConfig.dataSource.urlRecorder.addUrl(url,
                                                   protocol,
                                                   parseConfig.getSslString(),
                                                   parseConfig.isAddHttpProtocol());
    }

    /**
     * Exits early by forcing count2 to 10 once verifyRecord passes; if none of the ten lines pass,
     * the last line read is returned unverified.
     */
    @Override
    public String readLogLine(RandomAccessFile inputFile)
    {
        final String methodName = "readLineFromLogfile";
        // read up to ten lines until one passes the record verification
        int count2 = 0;
        String inputLine = "";
        while (count2 < 10)
        {
            inputLine = fileHandler.readLogLine(inputFile);
            if (verifyRecord(inputLine))
            {
                count2 = 10;
            }
            count2++;
        }

        return inputLine;
    }

    /**
     * Same loop as readLogLine, but reads from a ConfigFile through fileHandler.readLine.
     */
    @Override
    public String readLine(ConfigFile inputFile)
    {
        final String methodName = "readLineFromLogfile";
        // read up to ten lines until one passes the record verification
        int count2 = 0;
        String inputLine = "";
        while (count2 < 10)
        {
            inputLine = fileHandler.readLine(inputFile);
            if (verifyRecord(inputLine))
            {
                count2 = 10;
            }
            count2++;
        }

        return inputLine;
    }

    /**
     * Every result code is accepted for this format.
     */
    @Override
    public boolean isResultCodeValid(String inputResultCode, String inputUrl)
    { return true; }
}
