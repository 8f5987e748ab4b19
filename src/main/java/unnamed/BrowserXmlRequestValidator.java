package unnamed;

import java.util.ArrayList;

/**
 * Provides logic used to verify a valid xml request when no data has been imported.
 *
 */

public class BrowserXmlRequestValidator
{

    private final static String
    LOG_SOURCE_NAME                             = "browserXmlRequestValidator";

    /**
     * Always ends by throwing, with NONE when valid. Entries 2 and 3 of the status list are read,
     * and a value of 3 means unavailable.
     */
    public static void validate(WebApplication server) throws BrowserReportsException
	{
		//check for server state
		ArrayList serverStatus = server.config.collectStatus();
		int importReady = ((Integer) (serverStatus.get(2))).intValue();
        int exportReady = ((Integer) (serverStatus.get(3))).intValue();

        //return specific error about why server is unavailable
        if (exportReady == 3)
        {
            Object[] objs = new Object[1];
            objs[0] = server.config.errorDetail;
            throw new BrowserReportsException(BrowserReportsException.ERR_LIST,objs);
        }

		//generated reports, return server unavailable error
		if (importReady == 3)
        {
            Object[] objs = new Object[1];
            objs[0] = server.config.errorDetail;
            // Code 0 is ERR_SERVER.
            throw new BrowserReportsException(0,objs);
        }

        //missing xml file, bail out less we get into bad requests with no data
        if (server.cgiParser.getXmlFile().equals("EMPTY"))
        {
            Object[] objs = new Object[0];
            // A missing xml file is reported as ERR_NO_LOG_SELECTED.
            throw new BrowserReportsException(BrowserReportsException.ERR_NO_LOG_SELECTED,objs);
        }

        Object[] objs = new Object[0];
        throw new BrowserReportsException(BrowserReportsException.NONE,objs);
    }
}//end class browserXmlRequestValidator
