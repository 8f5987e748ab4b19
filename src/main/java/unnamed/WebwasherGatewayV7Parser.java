/*
 * Only names the source: the constructor passes the configuration to LogsMasterWithConfiguration
 * and sets the current logfile name to this source's own label.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WebwasherGatewayV7Parser extends LogsMasterWithConfiguration {
  private static final String sourceName4 = "logsWebwasherGatewayV7";

  public WebwasherGatewayV7Parser(cfsCfgMaster _cfg) {
    super(_cfg);
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName4, "constructor", "BEGIN...");
    setCurrentLogfileName("logsWebwasherGatewayV7");
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName4, "constructor", "END.");
  }
}
