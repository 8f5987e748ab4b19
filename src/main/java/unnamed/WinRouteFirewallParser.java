/*
 * Reuses SquidProxyLogParser unchanged except for initialize, which sets up only the result codes.
 * The constructor adds nothing but begin and end logging.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WinRouteFirewallParser extends SquidProxyLogParser
{
  public static String sourceName = "logsWinRouteFirewall";

  public WinRouteFirewallParser(cfsCfgMaster _cfg, int _myLogType)
  {
    super(_cfg,_myLogType);
    String MY_METHOD_NAME = "contructor";
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "BEGIN...");
    if (logging.getInstance().pminReady()) logging.getInstance().pmin(sourceName, MY_METHOD_NAME, "END.");
  }

  @Override
  public void initialize(boolean _resetFlag)
  {
    setupResultCodes(_resetFlag);
  }
}
