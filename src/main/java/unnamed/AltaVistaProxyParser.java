/*
 * A SmartFilterPlugin parser that fixes its owner name to "unknown" when built and sets up result
 * codes on initialize. It accepts a log's header only when the header record starts with ASCII
 * text.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class AltaVistaProxyParser extends SmartFilterPlugin
{
    public static String logName = "logsAltaVistaProxy";

    public AltaVistaProxyParser(cfsCfgMaster master, int ownerType)
    {
        super(master, ownerType);

        final String methodName = "contructor";

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "BEGIN...");

        // The owner name is fixed here rather than taken from the caller, so every instance
        // reports "unknown".
        setOwnerName("unknown");

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logName, methodName, "END.");
    }

    @Override
    public void initialize(boolean thisIsIinstall)
    {
        setupResultCodes(thisIsIinstall);
    }

    @Override
    public boolean isHeaderRecordValid(String inputLine)
    {
        final String methodName = "headerRecordVerify";

        boolean isValid = false;
        // The header record is read before the try block, so the catch below can still log the
        // text that failed.
        String firstInputLine = getHeaderRecord(inputLine);

        try
        {
            // Any exception from the ASCII test is logged and treated as an invalid header, not
            // rethrown.
            if(startsWithAscii(firstInputLine))
                isValid = true;
        }
        catch( Exception ex )
        {

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logName, methodName, "ERROR:" + ex.toString());

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logName, methodName, "ERROR:firstInputLine(" + firstInputLine + ")");
            isValid = false;
        }
        return(isValid);
    }
}
