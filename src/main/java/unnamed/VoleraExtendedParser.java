/*
 * Parses Volera Excelerator extended-format logs on top of the Squid proxy parser. onReset fixes
 * the delimiters, the header marker and the column names in the shared parse configuration.
 * parseUrls and getLoginName then read fixed token positions from each record.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class VoleraExtendedParser extends SquidProxyLogParser
{
  private static String logSourceName = "logsVoleraExceleratorExtended";

  //--------------------------------------------------------------------------
  //	Constructor
  //--------------------------------------------------------------------------
  /**
   * This method instantiates an objects of this class.
   *
   * @param masterConfigIn
   * @param severity
   */
  public VoleraExtendedParser(cfsCfgMaster masterConfigIn , int severity)
  {
    super(masterConfigIn, severity);
    String methodName = "constructor";

    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logSourceName, methodName, "BEGIN...");
    }

    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logSourceName, methodName, "END.");
    }

  }

  public void initialize(boolean showErrors)
  {
    setLogType(2);
    setupResultCodes(showErrors);
  }

  public void onReset()
  {

    // Records split on tabs and the header on spaces, and '#Fields:' is the header marker; each
    // column name that follows is stored in a field whose name differs from the column, for
    // example cs-uri in bytesToken.
    parseConfig.setTokenDelimiter("\t");
    parseConfig.setTokenHeaderDelimiter(" ");
    parseConfig.setSslString("connect");
    parseConfig.timeToken = "#Fields:";

    parseConfig.protocolToken       = "date";
    parseConfig.urlAlt1Token        = "time";
    parseConfig.urlAlt2Token        = "c-ip";
    parseConfig.protocolDefault     = "cs-username";
    parseConfig.urlDefault          = "";
    parseConfig.rcToken             = "cs-method";
    parseConfig.bytesToken          = "cs-uri";
    parseConfig.urlAlt1Default      = "sc-status";
    parseConfig.dateDefault	        = "sc-bytes";

  }


  @Override
  public void parseUrls(String line) {
    LogParseData config = this.parseConfig;
    // The URL is token 5 with its quotes removed and the protocol is token 4; the SSL string and
    // add-http flag are passed along unchanged.
    String urlTemp = this.removeQuotes(this.getToken(line, 5));
    LogParseData config1 = this.parseConfig;
    String protocolToken = this.getToken(line, 4);
    masterConfig.dataSource.urlStats.addUrl(urlTemp, protocolToken, this.parseConfig.getSslString(), this.parseConfig.isAddHttpProtocol());
  }

  @Override
  public String getLoginName(String line) {
    String methodName = "getLoginName";
    String loginToken = null;
    int idxType = this.parseConfig.getLoginType();
    LogParseData config = this.parseConfig;

    // Null is returned only when the login type is -1, the keyword is 'E' and the login index is
    // -1; every other case returns token 0 with quotes removed, whatever index is configured.
    if (idxType == -1) {
      String idxKeyword = this.parseConfig.getLoginKeyword();
      LogParseData config1 = this.parseConfig;
      if (idxKeyword.equals("E")) {
        int fieldNum = this.parseConfig.getLoginIndex();
        LogParseData config2 = this.parseConfig;
        if (fieldNum == -1) {
          return loginToken;
        }

      }

    }

    LogParseData config2 = this.parseConfig;
    loginToken = this.removeQuotes(this.getToken(line, 0));
    return loginToken;
  }


}
