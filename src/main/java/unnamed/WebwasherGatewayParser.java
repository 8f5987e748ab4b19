/*
 * Only names the source: the constructor passes the configuration to LogsMasterWithConfiguration
 * and sets the current logfile name to this source's label.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WebwasherGatewayParser extends LogsMasterWithConfiguration {
  private static final String sourceName3 = "logsWebwasherGateway";

  public WebwasherGatewayParser(cfsCfgMaster _cfg) {
    super(_cfg);
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName3, "constructor", "BEGIN...");
    setCurrentLogfileName("logsWebwasherGateway");
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName3, "constructor", "END.");
  }
}
