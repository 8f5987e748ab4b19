/*
 * Adds no parsing logic of its own: the constructor hands the configuration to
 * LogsMasterWithConfiguration and sets the current logfile name to this source's label.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class WatchGuardSyslogParser extends LogsMasterWithConfiguration {
  public static String sourceName2 = "logsWatchGuardSyslog";

  public WatchGuardSyslogParser(cfsCfgMaster _cfg) {
    super(_cfg);
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName2, "constructor", "BEGIN...");
    setCurrentLogfileName("logsWatchGuardSyslog");
    if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(sourceName2, "constructor", "END.");
  }
}
