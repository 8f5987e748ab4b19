/*
 * A configuration-driven parser that only sets its current logfile name to its log name; record
 * checks and field extraction come from LogsMasterWithConfiguration.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class Logs8e6Parser extends LogsMasterWithConfiguration
{
    private static final String logName = "logs8e6";

    public Logs8e6Parser(cfsCfgMaster master)
    {
        super(master);

        final String methodName = "contructor";

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logName, "constructor", "BEGIN...");

        setCurrentLogfileName(logName);

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logName, "constructor", "END.");
    }
}
