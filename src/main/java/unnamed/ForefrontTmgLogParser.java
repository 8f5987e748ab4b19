/*
 * An IsaFormatLog parser that adds only constructor tracing; every parsing rule is inherited
 * unchanged.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class ForefrontTmgLogParser extends IsaFormatLog
{
    public static String logName = "logsForefrontTmgFormat";

    public ForefrontTmgLogParser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);

        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }
}
