/*
 * Parses space-delimited proxy logs on the Squid-derived base class. onReset loads fixed field
 * names into parseConfig. readLine retries one empty or null read, and parseUrls takes the URL and
 * login from fixed record positions and hands them to the shared URL processor.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CacheFlowProxyParser extends SquidProxyLogParser
{
  public static String logName = "logsCacheFlowProxy";

  public CacheFlowProxyParser(cfsCfgMaster cOwner, int nMaxProtocolLengh)
  {
    super(cOwner, nMaxProtocolLengh);

    String sMethod = "constructor";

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
  public void onReset()
  {
    parseConfig.setTokenDelimiter(" ");

    // Stores header field names in parseConfig slots; code reading parseConfig gets whichever name
    // sits in the slot it asks for.
    parseConfig.timeToken = "#Fields:";

    parseConfig.urlAlt2Token = "c-ip";
    parseConfig.protocolDefault = "cs-username";
    parseConfig.protocolToken = "date";
    parseConfig.urlAlt1Token = "time";
    parseConfig.dateDefault = "sc-bytes";
    parseConfig.rcToken = "cs-method";
    parseConfig.bytesToken = "cs-uri";
    parseConfig.loginDefault = "cs-host";
    parseConfig.ipDefault = "cs-uri-stem";
    parseConfig.urlAlt1Default = "sc-status";
  }

  @Override
  public String readLine(ConfigFile InfoParam)
  {
    String sMethod = "readLineFromLogfile(UFI)";
    String sLine = "";

    // Only one retry is made, so two empty lines in a row still return an empty string, and two
    // null reads return null.
    sLine = fileHandler.readLine(InfoParam);

    if (sLine == null)
    {
      sLine = fileHandler.readLine(InfoParam);
    }
    else if (sLine.equals(""))
    {
      sLine = fileHandler.readLine(InfoParam);
    }

    if ((sLine != null) & parseConfig.strictMode)
    {
      // In strict mode every record delimiter character is replaced by the header delimiter
      // character before the line is returned.
      sLine = sLine.replace(parseConfig.tokenDelimiterChar, parseConfig.tokenHeaderDelimiterChar);
    }
    return sLine;
  }

  @Override
  public void parseUrls(String sRecord)
  {
    String sUrl = "";
    sUrl = getToken(sRecord, 5);

    String sUrlAlt1 = null;

    String sUrlAlt2 = null;

    // The alternate URL parts (tokens 6 and 7) are read only when their types are positive;
    // otherwise they stay null.
    if (parseConfig.getUrlAlt1Type() > 0)
    {
      sUrlAlt1 = getToken(sRecord, 6);
    }
    if (parseConfig.getUrlAlt2Type() > 0)
    {
      sUrlAlt2 = getToken(sRecord, 7);
    }
    String sRecordToAnalyze = null;

    if (sUrl != null)
    {
      sRecordToAnalyze = sUrl;
      // A URL ending in "--" is passed on as null.
      if (sRecordToAnalyze.endsWith("--"))
      {
        sRecordToAnalyze = null;
      }
    }
    else
    {
      sRecordToAnalyze = sUrlAlt1 + sUrlAlt2;
    }
    // The login is always taken from token 4, whatever the configured login index is.
    String sLoginName = getToken(sRecord, 4);
    masterConfig.dataSource.urlProcessor.addUrl(sRecordToAnalyze, sLoginName, parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
  }
}
