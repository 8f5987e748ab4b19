/*
 * A MicrosoftProxyMasterParser variant whose only change is an initialize that does result-code
 * setup alone.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class AvirtProxyParser extends MicrosoftProxyMasterParser
{
    public static String logName = "logsAvirtProxy";

    public AvirtProxyParser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);

        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    @Override
    public void initialize(boolean thisIsIinstall)
    {
        // No super call is made, so initialize does nothing beyond setting up result codes for the
        // install or non-install case.
        setupResultCodes(thisIsIinstall);
    }
}
