/*
 * A configuration-driven parser over LogsMasterWithConfiguration that names its current logfile
 * and adds no format-specific record check.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class AstaroSecurityParser extends LogsMasterWithConfiguration
{
    public static String logName = "logsAstaroSecurity";

    public AstaroSecurityParser(cfsCfgMaster master)
    {
        super(master);

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logName, "constructor", "BEGIN...");

        setCurrentLogfileName("logsAstaroSecurity");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logName, "constructor", "END.");
    }

    @Override
    public boolean verifyRecordLogfileSpecific(String inputLine)
    {
        // Every line passes here, so whether a record is accepted rests on the base class's own
        // checks.
        return(true);
    }
}
