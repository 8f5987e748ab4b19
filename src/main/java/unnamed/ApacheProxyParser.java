/*
 * A SmartFilterPlugin parser that adds only BEGIN/END tracing in its constructor; all parsing,
 * verification and result-code handling come from the base class.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class ApacheProxyParser extends SmartFilterPlugin
{
    public static String logName = "logsApacheProxy";

    public ApacheProxyParser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);

        String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }
}
