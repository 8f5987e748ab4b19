/*
 * Parses proxy lines on top of MicrosoftProxyMasterParser. isLogfileAccepted builds a full field
 * layout in parseConfig when tokensSet is false, with "443" as the SSL string. parseUrls uses that
 * string to tell secure entries apart and rewrite their host before passing them to the shared URL
 * handler.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WinproxyProxyParser extends MicrosoftProxyMasterParser
{
  public static String sourceName = "logsWinproxyProxy";

  public WinproxyProxyParser(cfsCfgMaster _cfg, int _myLogType)
  {
    super(_cfg, _myLogType);
    String MY_METHOD_NAME = "contructor";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "BEGIN...");
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "END.");
  }

  @Override
  public boolean isLogfileAccepted(LogfileData inRec) { String MY_METHOD_NAME = "setLogfileParseData";
    boolean retval = true;
    setCurrentLogfile(inRec);
    if (parseConfig.tokensSet) {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data has already been set for(" + inRec.getFullName() + ")");
    } else {
      onReset();
      parseConfig.resetAll();
      parseConfig.setLogsClassname(sourceName);
      parseConfig.setLoginType(LogParseData.INDEX);
      parseConfig.setIpType(LogParseData.INDEX); parseConfig.setDateType(LogParseData.INDEX); parseConfig.setTimeType(LogParseData.INDEX); parseConfig.setProtocolType(LogParseData.INDEX); parseConfig.setUrlType(LogParseData.INDEX); 
      parseConfig.setUrlAlt1Type(LogParseData.INDEX); parseConfig.setRcType(LogParseData.INDEX); parseConfig.setBytesType(LogParseData.INDEX);
      // IP is token 1, login 2, date 5, time 6, protocol 12, bytes 15, alternate URL 10, URL 19
      // and result code 22. "443" is the SSL string that parseUrls compares against.
      parseConfig.setLoginIndex(2); parseConfig.setIpIndex(1); parseConfig.setDateIndex(5); parseConfig.setTimeIndex(6); parseConfig.setProtocolIndex(12); parseConfig.setSslString("443"); 
      parseConfig.setUrlIndex(19);
      parseConfig.setUrlAlt1Index(10);
      parseConfig.setRcIndex(22); parseConfig.setBytesIndex(15);
      if (logging.getInstance().pmedReady()) logging.getInstance().pmed(sourceName, MY_METHOD_NAME, "The Logfile Parse Data is now set for(" + inRec.getFullName() + ")");
    }
    return retval; }

  @Override
  public void parseUrls(String _line) {
    String urlHost = getToken(_line, 5);
    String ipString = getToken(_line, 4);
    // If token 4, trimmed and lowercased, starts with the SSL string, the host is taken from token
    // 6 instead of token 5.
    if ((ipString != null) && (ipString.toLowerCase().trim().startsWith(parseConfig.getSslString())))
    {
      urlHost = getToken(_line, 6);
      // A trailing slash is replaced by the port suffix, so "host/" becomes "host:443". A token 6
      // without a trailing slash is used unchanged.
      if ((urlHost != null) && urlHost.endsWith("/")) {
        urlHost = urlHost.substring(0, urlHost.length() - 1);
        urlHost = urlHost + ":" + parseConfig.getSslString();
      }
    }
    // Token 4 is passed as the method text, even when it is the SSL marker.
    masterConfig.dataSource.urlHandler.addUrl(urlHost, ipString, parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
  }
}
