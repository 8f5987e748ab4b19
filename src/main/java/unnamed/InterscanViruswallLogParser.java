/*
 * Parses a space-delimited log on top of MicrosoftProxyMasterParser, fixing its field positions in
 * code rather than reading them from configuration. isLogfileAccepted sets the field layout once,
 * guarded by parseConfig.tokensSet, and always returns true. A record, including the header, is
 * valid only when the field at recordFieldIndex starts with "Iscan-httpd". Every result code is
 * accepted and login names are always empty.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class InterscanViruswallLogParser extends MicrosoftProxyMasterParser
{
    public static String logName = "logsInterscanViruswall";
    /**
     * Position of the field that verifyRecordLogfileSpecific tests; set to 3 in both the
     * constructor and initialize.
     */
    public int recordFieldIndex = -1;

    public InterscanViruswallLogParser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);

        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
        logging.getInstance().pmin(logName, methodName, "BEGIN...");

        this.recordFieldIndex = 3;
        if (logging.getInstance().pminReady())
        logging.getInstance().pmin(logName, methodName, "END.");
    }

    @Override
    public void initialize(boolean thisIsIinstall)
    {
        // Restored here as well as in the constructor, so re-initializing always brings the check
        // back to field 3.
        this.recordFieldIndex = 3;

        setupResultCodes(thisIsIinstall);
    }

    @Override
    public boolean isLogfileAccepted(LogfileData lfd)
    {
        final String methodName = "setLogfileParseData";
        boolean result = true;

        // The current logfile is recorded before the tokensSet test, so it changes even when the
        // layout is already in place.
        setCurrentLogfile(lfd);

        if (this.parseConfig.tokensSet)
        {
            if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data has already been set for(" +
            lfd.getFullName() + ")");
        }
        else
        {
            // onReset sets the space delimiter before resetAll runs. The fixed types and indexes
            // below come after both, so neither reset clears them.
            onReset();
            this.parseConfig.resetAll();

            this.parseConfig.setLogsClassname(logName);

            // Each field is read by position: ip from 4, date from 1, time from 2, url from 5.
            this.parseConfig.setIpType(LogParseData.INDEX);
            this.parseConfig.setDateType(LogParseData.INDEX);
            this.parseConfig.setTimeType(LogParseData.INDEX);
            this.parseConfig.setUrlType(LogParseData.INDEX);

            this.parseConfig.setIpIndex(4);
            this.parseConfig.setDateIndex(1);
            this.parseConfig.setTimeIndex(2);
            this.parseConfig.setUrlIndex(5);

            // This marker is handed to the URL recorder as the SSL string for this log.
            this.parseConfig.setSslString("connect");

            if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data is now set for(" +
            lfd.getFullName() + ")");
        }
        return(result);
    }

    @Override
    public void onReset()
    {
        this.parseConfig.setTokenDelimiter(" ");
    }

    @Override
    public String getIpAddress(String inputLine)
    {
        final String methodName = "getIpAddress";

        String token = null;
        String ipAddress = null;

        // Token 1 must contain '-' or no address is returned. The address is the '-'-separated
        // part of that token at index 1.
        token = getToken(inputLine, 1);
        if (token.indexOf("-") == -1)
            return(null);

        ipAddress = StringUtil.getTokenIndex(token, "-", 1);
        return(ipAddress);
    }

    @Override
    public void parseUrls(String inputLine)
    {
        String url = null;
        String referrer = null;

        url = getToken(inputLine, 5);
        // The referrer comes from token 1. When it contains '>' after its first character, it is
        // narrowed to the '>'-separated part at index 2.
        referrer = getToken(inputLine, 1);
        if (referrer != null && referrer.indexOf(">") > 0)
            referrer = StringUtil.getTokenIndex(referrer, ">", 2);

        masterConfig.dataSource.urlRecorder.addUrl(url, referrer, this.parseConfig.getSslString(),
        this.parseConfig.isAddHttpProtocol());
    }

    @Override
    public boolean verifyRecordLogfileSpecific(String inputLine)
    {
        boolean result = false;
        // The line is split on the inherited delimiter field at recordFieldIndex.
        String token = StringUtil.getTokenIndex(inputLine, this.delimiter, this.recordFieldIndex);

        if( token == null )
        {
            if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(logName, "verifyRecordLogfileSpecific", "ERROR:inputLine=DOES NOT CONTAIN(" +
            this.recordFieldIndex + ")");
            // Both failure branches report the line through masterConfig.reportError as well as
            // logging, and leave the result false.
            masterConfig.reportError("ERROR:recordVerification(" + this.parseConfig.maxTokenCount + ") not found", inputLine);
        }
        else if (!token.startsWith("Iscan-httpd"))
        {
            if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(logName, "verifyRecordLogfileSpecific",
            "ERROR:token=DOES NOT STARTWITH(Iscan-httpd),token(" + token + ")");
            masterConfig.reportError("ERROR:recordVerification does not start with (Iscan-httpd)", inputLine);
        }
        else
            result = true;

        return(result);
    }

    @Override
    public boolean isHeaderRecordValid(String inputLine)
    {
        // A header is valid only when verifyRecord accepts it, the same as a data line.
        return(this.verifyRecord(getHeaderRecord(inputLine)));
    }

    @Override
    public boolean isResultCodeValid(String rc, String urlStat)
    {
        // Every result code and URL status is accepted.
        return(true);
    }

    @Override
    public String getLoginName(String inputLine)
    {
        // An empty string, not null, is returned for every line.
        return("");
    }
}
