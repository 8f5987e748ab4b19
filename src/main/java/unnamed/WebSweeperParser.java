/*
 * Parses tab-delimited proxy lines on top of MicrosoftProxyMasterParser. isLogfileAccepted builds
 * the field layout in the shared parseConfig when tokensSet is false, and the other overrides read
 * tokens from it. Date and time are taken from one space-split token, and records must contain a
 * quoted GET, POST or CONNECT. URLs are passed on as method and host. Result codes are never
 * checked.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WebSweeperParser extends MicrosoftProxyMasterParser
{
  public static final String sourceName = "logsWebSweeper";

  public WebSweeperParser(cfsCfgMaster _cfg, int _myLogType)
  {
    super(_cfg, _myLogType);
    String MY_METHOD_NAME = "contructor";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "BEGIN...");
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "END.");
  }

  @Override
  public void initialize(boolean _resetFlag) {
    // Owner name is fixed before the result codes are set up.
    ownerName = "anon.";
    setupResultCodes(_resetFlag);
  }

  @Override
  public boolean isLogfileAccepted(LogfileData inRec) {
    String MY_METHOD_NAME = "setLogfileParseData";
    boolean retval = true;
    setCurrentLogfile(inRec);
    if (parseConfig.tokensSet) {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data has already been set for(" + inRec.getFullName() + ")");
    } else {
      // onReset sets the tab delimiter before resetAll, and the layout below is applied after
      // both.
      onReset();

      parseConfig.resetAll();
      parseConfig.setLogsClassname(sourceName);
      parseConfig.setLoginType(LogParseData.INDEX);
      parseConfig.setIpType(LogParseData.INDEX); parseConfig.setDateType(LogParseData.INDEX); parseConfig.setTimeType(LogParseData.NOT_USED); parseConfig.setProtocolType(LogParseData.NOT_USED);
      // Result code and bytes are marked NOT_USED, which matches isResultCodeValid accepting every
      // line.
      parseConfig.setUrlType(LogParseData.INDEX); parseConfig.setRcType(LogParseData.NOT_USED); parseConfig.setBytesType(LogParseData.NOT_USED);

      // Login is token 3, IP token 4, date token 1, and the URL comes from token 5; time and
      // protocol indexes are left unset. The SSL string is the quoted lowercase connect marker
      // that parseUrls hands to addUrl.
      parseConfig.setLoginIndex(3); parseConfig.setIpIndex(4); parseConfig.setDateIndex(1); parseConfig.setTimeIndex(LogParseData.UNSET_VALUE); parseConfig.setProtocolIndex(LogParseData.UNSET_VALUE); parseConfig.setSslString("\"connect");
      parseConfig.setUrlIndex(5);
      parseConfig.setRcIndex(LogParseData.UNSET_VALUE); parseConfig.setBytesIndex(LogParseData.UNSET_VALUE);

      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data is now set for(" + inRec.getFullName() + ")");
    }
    return retval;
  }

  @Override
  public void onReset() {
    parseConfig.setTokenDelimiter("\t");
  }

  @Override
  public long getDateTimeLong(String _line) {
    String MY_METHOD_NAME = "getDateTimeLong";
    long retval = 0L;
    // Token 2 holds date and time separated by a space. The first word is the date and the second
    // is the time, and formatHttpdDateTime joins them into Apache log form for parseApacheLogDate.
    String time = getToken(_line, 2);
    String date = StringUtil.getNthToken(time, " ", 1);
    String timeText = StringUtil.getNthToken(time, " ", 2);

    return DateUtil.parseApacheLogDate(formatHttpdDateTime(date, timeText));
  }

  @Override
  public boolean isHeaderRecordValid(String _line) {
    String MY_METHOD_NAME = "headerRecordVerify";
    String firstLine = getHeaderRecord(_line);
    boolean retval = false;
    try
    {
      // The header is valid only if the header record starts with ASCII text. Any exception from
      // extracting or testing it is logged and yields false.
      if (startsWithAscii(firstLine)) {
        retval = true;
      }
    }
    catch (StringIndexOutOfBoundsException sioobe)
    {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:" + sioobe.toString()); 
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:firstInputLine(" + firstLine + ")"); 
      retval = false;
    }
    catch (NullPointerException npe)
    {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:" + npe.toString()); 
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:firstInputLine(" + firstLine + ")"); 
      retval = false;
    }
    catch (Exception ex)
    {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:" + ex.toString()); 
      if (logging.getInstance().perrReady()) logging.getInstance().perr(sourceName, MY_METHOD_NAME, "ERROR:firstInputLine(" + firstLine + ")"); 
      retval = false;
    }
    return retval; }

  @Override
  public boolean verifyRecordLogfileSpecific(String _line) {
    boolean retval = false;
    // Each marker includes its leading quote and is searched anywhere in the line,
    // case-sensitively. The line passes if at least one marker is found.
    if ((_line.indexOf("\"GET") == -1) && (_line.indexOf("\"POST") == -1) && (_line.indexOf("\"CONNECT") == -1))
    {
       if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, "verifyRecordLogfileSpecific", "ERROR:inputLine=DOES NOT START WITH \"GET\", \"POST\" or \"CONNECT\"");

    }
    else
    {
      retval = true;
    }
    return retval;
  }

  @Override
  public void parseUrls(String _line) {
    // Token 5 holds the method and host separated by a space. The first word goes to addUrl as the
    // method text and the second as the domain.
    String urlHost = getToken(_line, 5);

    String domainName = StringUtil.getNthToken(urlHost, " ", 2);
    String methodText = StringUtil.getNthToken(urlHost, " ", 1);
    masterConfig.dataSource.urlHandler.addUrl(domainName, methodText, parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
  }

  @Override
  public boolean isResultCodeValid(String _line, String _rc) {
    // Every line passes, because this layout records no result code.
    return true;
  }
}
