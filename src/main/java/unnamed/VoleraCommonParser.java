/*
 * Defines the Volera Excelerator common-format parser as a SmartFilterPlugin subclass that adds no
 * parsing of its own. Its constructor passes the configuration and severity to the superclass and
 * only logs BEGIN and END at minimum level under its log-source name.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class VoleraCommonParser extends SmartFilterPlugin {

  private static String logSourceName = "logsVoleraExceleratorCommon";

  //--------------------------------------------------------------------------
  //	Constructor
  //--------------------------------------------------------------------------
  /**
   * This method instantiates an objects of this class.
   *
   * @param masterConfigIn
   * @param severity
   */
  public VoleraCommonParser(cfsCfgMaster masterConfigIn , int severity) {
    super(masterConfigIn, severity);
    String methodName = "constructor";

    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logSourceName, methodName, "BEGIN...");
    }

    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logSourceName, methodName, "END.");
    }

  } // constructor

} // class VoleraCommonParser
