package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SquidProxyLogger extends SquidProxyLogParser {

    public static String logSourceName = "logsSquidProxy";

    public SquidProxyLogger(cfsCfgMaster cfg, int now) {
        super(cfg, now);
        String sourceMethod = "constructor";
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logSourceName, sourceMethod, "BEGIN...");
        }
        // Result code "0" is taken out of the failed codes and typed legal among the success
        // codes, and "000" is typed legal among the denied codes; begin and end are logged when
        // minimum logging is ready.
        failedCodes.remove("0");
        successCodes.put("0", LogfileParser.TYPE_LEGAL);
        deniedCodes.put("000", LogfileParser.TYPE_LEGAL);
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logSourceName, sourceMethod, "END.");
        }
    }
}
