package unnamed;

/**
 * Provides logic to verify that the user has selected logs to import into the Data Manager.
 * Like the report and export validators, it reports its result by throwing: a code of NONE
 * means the request is good.
 */
public class ImportValidator
{
    /**
     * Never returns normally: both paths throw, so callers must read the exception's code to tell
     * success from failure.
     */
    public static void validate(WebApplication server) throws BrowserReportsException
    {
        //no logs selected for import
        if (server.cgiParser.selectedLogs().equals(BrowserCgiData.EMPTY_VALUE))
        {
            throw new BrowserReportsException(BrowserReportsException.ERR_NO_LOG_SELECTED, new Object[0]);
        }

        //pass through, request is good
        throw new BrowserReportsException(BrowserReportsException.NONE, new Object[0]);
    }
}
