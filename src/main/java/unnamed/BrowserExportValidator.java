package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

import wc.browser.accounts.browserReportDetailsData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Provides logic to verify that the user has selected the correct options to export data
 */

public class BrowserExportValidator
{

    private final static String
    LOG_SOURCE_NAME                             = "browserExportValidator";

    /**
     * Always ends by throwing. A code of NONE means the request passed, so callers must catch the
     * exception and test isNone(). The checks run in a fixed order and the first failure wins:
     * export state, data state, missing data, timeframe, groups, then access.
     */
    public static void validate(WebApplication server) throws BrowserReportsException
    {
        //check for server state
        ArrayList serverStatus = server.config.collectStatus();
        // Only entries 0 and 3 of the status list are read here. A value of 3 in either one is
        // treated as the server being unavailable.
        int dataReady = ((Integer) (serverStatus.get(0))).intValue();
        int exportReady = ((Integer) (serverStatus.get(3))).intValue();

        //return specific error about why server is unavailable
        if (exportReady == 3)
        {
            // The server's errorDetail is the single message parameter, so the user sees the
            // specific cause.
            Object[] objs = new Object[1];
            objs[0] = server.config.errorDetail;
            throw new BrowserReportsException(BrowserReportsException.ERR_LIST,objs);
        }

        //generated reports, return server unavailable error
        if (dataReady == 3)
        {
            Object[] objs = new Object[1];
            objs[0] = server.config.errorDetail;
            throw new BrowserReportsException(BrowserReportsException.ERR_SERVER,objs);
        }

        //if there is no log data
        if (!server.config.isImportingData() && !server.config.xmgr.anyLogs())
        {
            // Log data is only required when not importing. The import case is checked separately
            // below.
            Object[] objs = new Object[0];
            throw new BrowserReportsException(BrowserReportsException.ERR_NODATA_LOG,objs);
        }

        //if there is no xml  data
        if (server.config.isImportingData() && !server.config.xmgr.anyImportData())
        {
            Object[] objs = new Object[0];
            throw new BrowserReportsException(BrowserReportsException.ERR_NODATA_XML,objs);
        }

        //check for valid timeframe
        if (!DateUtil.isLaterThan(server.cgiParser.getTimeframe(server.cgiParser.getStartTime()), server.cgiParser.getTimeframe(server.cgiParser.getStopTime())))
        {
            //specified custom timeframe filter is invalid
            Object[] objs = new Object[0];
            // The request is rejected unless DateUtil.isLaterThan holds when given the start
            // timeframe first and the stop timeframe second.
            throw new BrowserReportsException(BrowserReportsException.ERR_TIMEFRAME,objs);
        }

        // Must run before the next two checks, which read invalidGroups and deniedEntries from the
        // parser.
        server.cgiParser.setSelectedGroupsAndIdsArray(server);

        if (!server.cgiParser.invalidGroups.isEmpty())
        {
            //some groups do not exist
            Object[] objs = {server.cgiParser.invalidGroups};
            throw new BrowserReportsException(BrowserReportsException.ERR_NONEXISTING_GROUPS,objs);
        }

        //for employees only, check for invalid user accounts
        if (server.threadData.getSession().getAccount().isOperator() && !server.cgiParser.deniedEntries.isEmpty())
        {
            //user not authorized to view groups or employees
            Object[] objs = {server.cgiParser.deniedEntries};
            // Only operator accounts are checked against deniedEntries. Other accounts pass even
            // if entries were denied.
            throw new BrowserReportsException(BrowserReportsException.ERR_INVALID_GAI,objs);
        }

        //pass through, request is good
        Object[] objs = new Object[0];
        // Success is also signalled by throwing, with code NONE and no parameters.
        throw new BrowserReportsException(BrowserReportsException.NONE,objs);
    }

    /**
     * Takes previously validated cgi parameters and parses them into a report details structure
     */
    public static browserReportDetailsData parseExport(WebApplication server)
    {
        // details is returned for this request. savedDetails is the session's copy, which is
        // written back to the account below.
        browserReportDetailsData details = new browserReportDetailsData();
        browserReportDetailsData savedDetails = server.threadData.getSession().getReportDetails();

        /** * read the id type parameter ************************/
        int idType = DateFormatter2.parseInt(-1, server.cgiParser.getIdTypeValue());
        // A missing or unparsable id type gives -1, which leaves both structures unchanged.
        if (idType >= 0)
        {
            details.idTypeSet(idType);
            savedDetails.idTypeSet(idType);
        }

        if (server.cgiParser.getHits().equals("EMPTY"))
        {
            // An absent hits field shows "0" for this request but keeps the saved value.
            details.hitsSet("0");
        }
        else
        {
            details.hitsSet(server.cgiParser.getHits());
            savedDetails.hitsSet(server.cgiParser.getHits());
        }

        if (server.cgiParser.getLogfileConfiguration().equals("EMPTY"))
        {
            // An absent configuration shows "all" for this request but keeps the saved value.
            details.logfileConfigurationSet("all");
        }
        else
        {
            details.logfileConfigurationSet(server.cgiParser.getLogfileConfiguration());
            savedDetails.logfileConfigurationSet(server.cgiParser.getLogfileConfiguration());
        }

        /** * read the categories parameter from the categories field **********/
        if (server.cgiParser.getCategoriesValue().equals("EMPTY"))
        {
            //nothing selected, clear the categories
             savedDetails.categoriesSet(new HashSet());
        }
        else
        {
            // Categories are newline-separated tokens, and duplicates collapse in the set.
            savedDetails.categoriesSet(StringUtil.getTokenHashSet(server.cgiParser.getCategoriesValue(), "\n"));
        }

        // details takes whatever was just stored, either the cleared set or the parsed set.
        details.categoriesSet(savedDetails.categoriesGet());

        /** * read the frequency parameter from the frequency field **************/
        if (server.cgiParser.getFrequencyValue().equals("EMPTY"))
        {
            //pass
        }
        else
        {
            details.frequencySet(server.cgiParser.getFrequencyValue());
            savedDetails.frequencySet(server.cgiParser.getFrequencyValue());
        }

        // Tests the saved frequency, so a previously saved "customtimeframe" still reads start and
        // stop times even when this request leaves frequency EMPTY.
        if (savedDetails.frequencyGet().equals("customtimeframe"))
        {
            details.startTimeSet(server.cgiParser.getTimeframeLong(server.cgiParser.getStartTime()));
            savedDetails.startTimeSet(server.cgiParser.getTimeframeLong(server.cgiParser.getStartTime()));

            //read the stop time parameter from the stop time field *******/
            details.stopTimeSet(server.cgiParser.getTimeframeLong(server.cgiParser.getStopTime()));
            savedDetails.stopTimeSet(server.cgiParser.getTimeframeLong(server.cgiParser.getStopTime()));
        }

        // The timeframe filter name comes from the account's stored details, not from the request.
        details.timeframeFilterNameSet(server.threadData.getSession().getAccount().reportDetailsGet().timeframeFilterNameGet());
        savedDetails.timeframeFilterNameSet(server.threadData.getSession().getAccount().reportDetailsGet().timeframeFilterNameGet());

        /** * read the groups parameter from the groups field ************/
        if (!server.cgiParser.selectedGroups.isEmpty())
        {
            details.groupsSet(server.cgiParser.selectedGroups);
            savedDetails.groupsSet(server.cgiParser.selectedGroups);
        }
        else
        {
            // An empty selection clears any saved groups instead of keeping them.
            details.groupsSet("");
            savedDetails.groupsSet("");
        }

        /** * read the ids parameter from the ids field **************/
        if (!server.cgiParser.selectedIds.isEmpty())
        {
           details.idsSet(server.cgiParser.selectedIds);
           savedDetails.idsSet(server.cgiParser.selectedIds);
        }
        else
        {
           details.idsSet("");
           savedDetails.idsSet("");
        }

        //read the storage location paramater from the storage location field
        if (!server.cgiParser.getStorageLocation().equals("EMPTY"))
        {
            String storageLocation = server.cgiParser.getStorageLocation();

            // A path naming an existing regular file is reduced to its directory.
            if (WebApplication.config.configFileEditor.fileExists(storageLocation) && WebApplication.config.configFileEditor.fileIsRegular(storageLocation))
            {
                storageLocation = WebApplication.config.configFileEditor.getDirectoryPath(storageLocation);
            }

            // Removes one trailing character. For example, "/data/export/" becomes "/data/export".
            if (storageLocation != null && storageLocation.endsWith(utilProductPaths.getFileSeparator()))
            {
                storageLocation = storageLocation.substring(0, storageLocation.length() - 1);
            }

            savedDetails.exportStorageLocationSet(storageLocation);
        }

        //read the filename paramater from the filename field
        if (!server.cgiParser.getFilenameValue().equals("EMPTY"))
        {
            savedDetails.exportFilenameSet(server.cgiParser.getFilenameValue());
        }

        //read the format from the format field
        if (!server.cgiParser.getFormat().equals("EMPTY"))
        {
            savedDetails.exportFormatSet(server.cgiParser.getFormat());
        }

        // details takes the saved export fields, so values from earlier requests apply when a
        // field is EMPTY.
        details.exportStorageLocationSet(savedDetails.exportStorageLocationGet());
        details.exportFilenameSet(savedDetails.exportFilenameGet());
        details.exportFormatSet(savedDetails.exportFormatGet());

        //savedDetails is what we save
        //details is what we want to show to the user
        //save report selection
        server.threadData.getSession().getAccount().reportDetailsCopy(savedDetails);
        // Persists every account right after the session account takes the new selection.
        AccountManager.getInstance().saveAccounts();

        //debug report details data
        if (logging.getInstance().pmedReady())
        {
            // Guarded so details.toString() is only built when this log level is on.
            logging.getInstance().pmed(LOG_SOURCE_NAME,"parseExport","RC BROWSER REPORT DETAILS DATA (" + details.toString() + ")");
        }

        return details;
    }

}//end class browserExportValidator
