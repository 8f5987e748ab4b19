/*
 * Sets up a tab-delimited field layout and date parsing on top of LogfileParser. isLogfileAccepted
 * records each logfile and calls onReset only when parseConfig.tokensSet is false. onReset fills
 * the shared parseConfig with token positions and a date format, and getDateTimeLong then uses
 * that format.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WebsenseParser extends LogfileParser
{
  public static String sourceName = "logsWebsense";

  public WebsenseParser(cfsCfgMaster _cfg, int _myLogType)
  {
    super(_cfg,_myLogType);
  }

  @Override
  public void initialize(boolean _resetFlag)
  {
    setupResultCodes(_resetFlag);
  }

  @Override
  public boolean isLogfileAccepted(LogfileData inRec)
  {
    boolean retval = true;
    setCurrentLogfile(inRec);
    if (parseConfig.tokensSet)
    {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(sourceName, "setLogfileParseData", "The Logfile Parse Data has already been set for(" + inRec.getFullName() + ")");
    }
    else {
      // Whether or not the layout is rebuilt, the logfile is accepted.
      onReset();
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, "setLogfileParseData", "The Logfile Parse Data is now set for(" + inRec.getFullName() + ")");
    }
    return retval; }

  @Override
  public void onReset() {
    // resetAll comes first so the settings after it are not cleared by it.
    parseConfig.resetAll();
    parseConfig.setTokenDelimiter("TAB");
    parseConfig.setLogsClassname(sourceName);
    parseConfig.setLoginType(LogParseData.INDEX);
    parseConfig.setIpType(LogParseData.INDEX); parseConfig.setDateType(LogParseData.INDEX); parseConfig.setTimeType(LogParseData.NOT_USED); parseConfig.setProtocolType(LogParseData.NOT_USED);
    parseConfig.setUrlType(LogParseData.INDEX); parseConfig.setUrlAlt1Type(LogParseData.NOT_USED); parseConfig.setUrlAlt2Type(LogParseData.NOT_USED); parseConfig.setRcType(LogParseData.INDEX); parseConfig.setBytesType(LogParseData.INDEX);
    // Date is token 1, login 2, IP 3, bytes 4, URL 6 and result code 7.
    parseConfig.setLoginIndex(2); parseConfig.setIpIndex(3); parseConfig.setDateIndex(1); parseConfig.setUrlIndex(6); parseConfig.setRcIndex(7); parseConfig.setBytesIndex(4);
    parseConfig.setSimpleDateFormatString("yyyy-MM-dd HH:mm:ss");
  }

  @Override
  public long getDateTimeLong(String _line) {
    // Parses the entire line with the stored "yyyy-MM-dd HH:mm:ss" format.
    return DateUtil.parseWithFormat(parseConfig.getDateFormat(), _line);
  }
}
