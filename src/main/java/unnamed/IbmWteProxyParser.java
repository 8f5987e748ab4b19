/*
 * Thin SmartFilterPlugin subclass that adds only its own logger name and constructor trace
 * logging.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IbmWteProxyParser
    extends SmartFilterPlugin
{
    public static String logName = "logsIbmWteProxy";

    public IbmWteProxyParser(cfsCfgMaster master, int inputLogType)
    {
        super(master, inputLogType);
        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    /**
     * Overrides initialize to do nothing but set up result codes.
     */
    @Override
    public void initialize(boolean inputUpdateCodes)
    { setupResultCodes(inputUpdateCodes); }
}
