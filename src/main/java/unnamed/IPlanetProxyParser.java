package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * Proxy parser that adds nothing beyond logging in its constructor; all parsing comes from
 * NetscapeProxyMasterLog.
 */
public class IPlanetProxyParser
    extends NetscapeProxyMasterLog
{
    public static String logName = "logsIPlanetProxyServer";

    public IPlanetProxyParser(cfsCfgMaster master, int inputLogType)
    {
        super(master, inputLogType);
        final String methodName = "constructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");

    }

}
