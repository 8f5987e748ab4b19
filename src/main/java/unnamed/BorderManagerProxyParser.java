/*
 * Parses proxy logs through the configuration-driven base class under the name
 * logsBorderManagerProxy. Unless full login names are kept, it shortens each login to the part
 * before the first dot.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BorderManagerProxyParser extends LogsMasterWithConfiguration
{
  public static String logName = "logsBorderManagerProxy";

  public BorderManagerProxyParser(cfsCfgMaster cOwner)
  {
    super(cOwner);

    String sMethod = "contructor";

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "BEGIN...");

    setCurrentLogfileName("logsBorderManagerProxy");

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "END.");
  }

  @Override
  public String getLoginName(String sRecord)
  {
    String sLogin = super.getLoginName(sRecord);

    // Both operands are always evaluated by the non-short-circuit &; this is harmless because the
    // second operand does not touch sLogin.
    if ((sLogin != null) & (!cfsCfgMaster.isFullLoginNameKept()))
    {
      if (sLogin.indexOf(".") > -1)
      {
        // Keeps only the first dot-separated token, for example "user.dept.org" becomes "user".
        sLogin = StringUtil.getTokenIndex(sLogin, ".", 1);
      }
    }

    return sLogin;
  }
}
