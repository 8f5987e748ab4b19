/*
 * Parses firewall logs with one of two fixed column layouts, chosen by sampling the first record
 * after the header. isLogfileAccepted does this only while parseConfig.tokensSet is false. It
 * first calls onReset, then resets parseConfig and marks every field as index-based. It then sets
 * column numbers according to whether the fourth space-separated token of that record starts with
 * '['.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BorderwareFirewallParser extends SquidProxyLogParser
{
  public static String logName = "logsBorderwareFirewall";

  public BorderwareFirewallParser(cfsCfgMaster cOwner, int nMaxProtocolLengh)
  {
    super(cOwner, nMaxProtocolLengh);

    String sMethod = "contructor";

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "BEGIN...");

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "END.");
  }

  @Override
  public void initialize(boolean fInitializeResultCodeMappings)
  {
    setupResultCodes(fInitializeResultCodeMappings);
  }

  @Override
  public boolean isLogfileAccepted(LogfileData uLogfileData)
  {
    String sMethod = "setLogfileParseData";

    boolean fSuccess = true;

    setCurrentLogfile(uLogfileData);

    if (parseConfig.tokensSet)
    {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(logName, sMethod, "The Logfile Parse Data has already been set for(" + uLogfileData.getFullName() + ")");
    }
    else
    {
      // onReset is called before resetAll here, the reverse of the order in the CSV parser.
      onReset();

      parseConfig.resetAll();
      parseConfig.setLogsClassname(logName);

      // Every field is read by position in both layouts, so all types are set to INDEX before
      // either branch runs.
      parseConfig.setLoginType(LogParseData.INDEX);
      parseConfig.setIpType(LogParseData.INDEX);
      parseConfig.setDateType(LogParseData.INDEX);
      parseConfig.setTimeType(LogParseData.INDEX);
      parseConfig.setProtocolType(LogParseData.INDEX);
      parseConfig.setUrlType(LogParseData.INDEX);
      parseConfig.setRcType(LogParseData.INDEX);
      parseConfig.setBytesType(LogParseData.INDEX);

      String sFirstRecord = getFirstRecordPastHeader(uLogfileData.getFullName());

      // Tokens are split on single spaces and counted from 1.
      String sWordFour = StringUtil.getTokenIndex(sFirstRecord, " ", 4);

      // With no fourth token the file is rejected, and the log distinguishes a missing record from
      // one that is too short.
      if (sWordFour == null)
      {
        fSuccess = false;

        if (sFirstRecord == null)
        {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(logName, sMethod, "ERROR: Reading logfile(" + uLogfileData.getFullName() + "). No header record.");
        }
        else if (logging.getInstance().perrReady())
        {
          logging.getInstance().perr(logName, sMethod, "ERROR: Reading logfile(" + uLogfileData.getFullName() + "). Header record is malformed.");
        }

      }
      // a fourth token starting with '[' means common log format
      else if (!sWordFour.startsWith("["))
      {
        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(logName, sMethod, "SQUID LOG FORMAT");

        // Squid layout: date in token 1, client address 3, result code 4, bytes 5, method 6, URL
        // 7, login 8.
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
          logging.getInstance().pmed(logName, sMethod, "COMMON LOG FORMAT");

        // Common layout: client address 1, login 2, date 4, method 6, URL 7, result code 9, bytes
        // 10; the time index is set explicitly to UNSET_VALUE, while the Squid branch leaves it as
        // resetAll set it.
        parseConfig.lastTokenIndex = 1;
        parseConfig.setLoginIndex(2);
        parseConfig.setIpIndex(1);
        parseConfig.setDateIndex(4);
        parseConfig.setTimeIndex(LogParseData.UNSET_VALUE);
        parseConfig.setProtocolIndex(6);
        // In this layout the SSL marker includes a leading double quote, unlike the Squid branch's
        // plain "connect".
        parseConfig.setSslString("\"connect");
        parseConfig.setUrlIndex(7);
        parseConfig.setRcIndex(9);
        parseConfig.setBytesIndex(10);
      }

      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(logName, sMethod, "The Logfile Parse Data is now set for(" + uLogfileData.getFullName() + ")");
    }

    return fSuccess;
  }
}
