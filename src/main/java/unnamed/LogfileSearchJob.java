/*
 * Runs as a queued job that synchronizes logfile data and, unless created for import data only,
 * works out each log's recorded start and stop times. performJob picks the path, catches any
 * failure, then marks the job done and sets its result. The time lookup walks the logfile vector,
 * detects Blue Coat NoStem logs from their header, reads times through an importer, a log
 * configuration, a full scan or the XML timestamp, and stores them through the shared static
 * cfsCfgMaster.xmgr. Counters, the current file and progress are kept on the job so toJson can
 * report status while the loop runs.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;

import wc.cf.server.cfsCfgMaster;
import wc.reporter.parser.LogfileConfiguration;
import wc.utils.logging.logging;

public class LogfileSearchJob
    extends Job
{

    /**
     * Source tag passed with every log call from this class.
     */
    public final String
    logSource                                   = "jobQueueDataLogfiles";

    // longest amount of the pathname to display when reporting the job status.
    public static final int MAX_PATH_DISPLAY_LENGTH = 50;

    /**
     * Used to build the LogfileTimePeriodReader and read when storing importer start and stop
     * times.
     */
    private cfsCfgMaster config                     = null;
    /**
     * Logs to check; null or empty makes the lookup fetch the list from xmgr itself, replacing
     * this field.
     */
    private Vector logfiles                         = null;
    /**
     * Chosen at construction; true limits performJob to updateLogfiles and skips the time lookup.
     */
    private boolean importDataOnly                  = false;

    //return values
    private boolean done                            = false;
    /**
     * Status fields read by toJson and the getters; they change as each file finishes, so they
     * show partial progress mid-run.
     */
    private String currentFile                      = "";
    private int validCount                          = 0;
    private int invalidCount                        = 0;
    private int completedCount                      = 0;

    /**
     * Filter values are only stored and returned by their accessors; no step of the search reads
     * them.
     */
    private String filterStart                      = "";
    private String filterStop                       = "";
    private String filterFrequency                  = "";
    private String filterGroup                      = "";

    /**
     * Job whose cancel flag stops the loop and which is handed to xmgr; defaults to this job
     * unless setParentJob replaces it.
     */
    private Job parentJob                           = null;

    /**
     * Only consulted when no logfiles were passed in: true fetches the temp logs list instead of
     * the normal one.
     */
    private boolean useTempLogs                     = false;

    public LogfileSearchJob(cfsCfgMaster config, Vector logfiles, boolean importDataOnly)
    {
        super(JobLabels.logfilesLabel(), 0);
        this.config = config;
        this.logfiles = logfiles;
        this.importDataOnly = importDataOnly;

        if (importDataOnly)
        {
            setDescription("Searching for new logfile data");
        }
        else
        {
            setDescription("Searching for valid logfiles");
        }

        // Self-reference so the loop and the xmgr calls work even when no enclosing job is set.
        parentJob = this;
    }

    /**
     * @see Job
     */
    @Override
    public boolean performJob()
    {
        String label = "performJob";
        // Stays false if either path throws, since the exception is caught and logged below.
        boolean success = false;

        try
        {

            if (importDataOnly)
            {
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logSource,label,"Finding new logs and synchronizing Import Data only!");
                }

                success = updateLogfiles();
            }
            else
            {
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logSource,label,"Finding new logs and synchronizing Import Data and finding start and stop times!");
                }

                success = lookupStartAndStopTimes();
            }
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logSource,label,e);
            }
        }

        // Set even on failure, so isCompleted and the JSON "completed" flag mean finished, not
        // succeeded.
        done = true;

        if (success)
        {
            setResultStatus(true);
            setResultDescription("Successfully synchonized logfiles and import data");
        }
        else
        {
            setResultStatus(false);
            setResultDescription("Failed to synchonized logfiles and import data");
        }

        return success;
    }

    /**
     * Delegates the synchronization to xmgr, passing the parent job, and always reports true, so
     * the import-only path of performJob fails only if this call throws.
     */
    public boolean updateLogfiles()
    {
        //update the logfile data.
        cfsCfgMaster.xmgr.updateLogfilesInformation(parentJob);
        return true;
    }

    /**
     * Returns true whenever the loop finishes; per-file failures only mark that file invalid and
     * raise invalidCount.
     */
    public boolean lookupStartAndStopTimes()
    {
        String label = "lookupStartAndStopTimes";

        //params are null or empty
        if (logfiles == null || logfiles.isEmpty())
        {
            if (logging.getInstance().pdebugReady())
            {
                logging.getInstance().pdebug(logSource,label,"No logs passed in to read, find new data");
            }
            // Synchronize first so the vector fetched next reflects the latest logfile
            // information.
            updateLogfiles();

            if( useTempLogs )
            {
                logfiles = cfsCfgMaster.xmgr.getTempLogsToReadVector(parentJob);
            }
            else
            {
                logfiles = cfsCfgMaster.xmgr.getLogsToReadVector(parentJob);
            }
        }

        LogfileData currentLogfile = null;
        String currentPathName = null;
        Object groups = null;
        RequestTimer totalTime = new RequestTimer();

        // Checked before each file, so a cancel leaves the remaining files uncounted while the
        // configured data is still handed over after the loop.
        for (int i = 0; i < logfiles.size() && !parentJob.isCanceled(); i++)
        {
            currentLogfile = (LogfileData) logfiles.elementAt(i);

            try
            {
                // Sanity check for Blue Coat NoStems logs, this should happen before parsing tokens.
                // The following code will automatically detect and set Blue Coat NoStems logs by reading a line of the log and examine the header.
                String logType = cfsCfgMaster.xmgr.getTypeOfProxyByUid( currentLogfile );
                // Config for the stored proxy type; it may be swapped for the NoStem config below
                // and decides the time-period branch later.
                LogfileConfiguration lfc = LogConfigRegistry.getInstance().getConfig( logType );

                // Only logs currently typed as Blue Coat are probed for the NoStem variant.
                boolean isPossibleBcNoStems = logType.equals( ProxyType.blueCoatType() );
                if ( isPossibleBcNoStems )
                {
                    LogfileConfiguration bcNostemsLfc = LogConfigRegistry.getInstance().getConfig("Blue Coat (NoStem)");
                    LogHeaderReader.LogHeader headerReader =
                        LogReaderFactory.createWrappedLineReader(bcNostemsLfc, new FileSource(new File(currentLogfile.getFullName()))).readHeader();

                    String headerLine = headerReader.getHeaderLine();
                    // A NoStem header lacks cs-uri-stem but has all four of cs-uri-scheme,
                    // cs-uri-path, cs-uri-query and cs-host; a header containing cs-uri-stem stays
                    // on the ordinary Blue Coat config, and a null header fails the test.
                    boolean validHeader = (headerLine != null && ! headerLine.contains( "cs-uri-stem" ) &&
                      headerLine.contains( "cs-uri-scheme" ) &&
                      headerLine.contains( "cs-uri-path" ) &&
                      headerLine.contains( "cs-uri-query" ) &&
                      headerLine.contains( "cs-host" ));

                    if ( validHeader )
                    {
                        lfc = bcNostemsLfc;

                        // Store the detected type so later type lookups for this log return the
                        // NoStem config name.
                        cfsCfgMaster.xmgr.setTypeOfProxyByUid(currentLogfile, bcNostemsLfc.configNameGet() );

                        //report error only in case of potentially bad test
                        if ( headerReader.getFailedCount() > 0 )
                        {
                            // The header still decides when some sample lines fail to parse; the
                            // failure counts are only logged as a warning.
                            if ( logging.getInstance().perrReady() )
                            {
                                logging.getInstance().perr(logSource,label,
                                  "WARNING: For file " + currentLogfile.getFullName() + ", detected " + "Blue Coat (NoStem)" +
                                      " config based on header record of + '" + headerLine + "', but found " +
                                                           headerReader.getFailedCount() + " lines with parse errors out of first " +
                                                           headerReader.getRecordsAttempted() + " lines."
                                );
                            }
                        }
                    }
                }

                currentPathName = currentLogfile.getFullName();
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logSource,label,"Updating file (" + currentPathName + ")");
                }

                String displayPathName = null;

                // Keep the tail of long paths: an 80-character path shows as "..." plus its last
                // 50 characters, 53 in all.
                if (currentPathName.length() > MAX_PATH_DISPLAY_LENGTH)
                {
                    displayPathName = "..."+currentPathName.substring(currentPathName.length() - MAX_PATH_DISPLAY_LENGTH);
                }
                else
                {
                    displayPathName = currentPathName;
                }

                // The description carries an HTML line break and becomes the job's visible status
                // text for this file.
                setDescription("Validation in progress.<BR>Currently: "+ displayPathName);

                // currentFile takes the getName3 value, the same one passed to the importer below.
                this.currentFile = currentLogfile.getName3();

                //update the parsed tokens in the data
                if (!currentLogfile.passesFilter())
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(logSource,label,"ERROR:setLogfileParseData");
                    }

                    // A file failing passesFilter gets no time lookup at all.
                    currentLogfile.setStatusInvalid();

                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(logSource,label,"ERROR: Could not obtain parsing tokens for (" + currentPathName + ")");
                    }
                }
                //set the time period from the config if valid data is present
                else if (currentLogfile.hasImporter())
                {
                    //have the importer ready the file
                    int success = currentLogfile.getImporter().loadRecords(currentLogfile.getName3());
                    // The loaded record count is stored even when it is zero or below, which then
                    // marks the file invalid.
                    currentLogfile.setDataRecords(success);

                    //this field is used to check status
                    if (success > 0)
                    {
                        //set the data and time period. thats all we have to do here
                        cfsCfgMaster.xmgr.setRecordedTimes(currentLogfile,
                                          currentLogfile.getImporter().getStartTime(currentLogfile.getName3()) + config.remotePassword(),
                                          currentLogfile.getImporter().getStopTime(currentLogfile.getName3()) + config.remotePassword());

                        currentLogfile.setStatusOld();
                    }
                    else
                    {
                        currentLogfile.setStatusInvalid();
                    }
                }
                //determine the time period of the log and store it in the data
                else
                {
                    // period holds start, stop and, for XML logs, a record count in slots 0, 1 and
                    // 2; each branch replaces the initial array with the reader's result.
                    LogfileTimePeriodReader reader = new LogfileTimePeriodReader(config, config.dataSource);
                    long[] period = new long[3];

                    // Order matters: a known log configuration takes precedence, a full line scan
                    // is the fallback for non-importing logs, and importing logs read the XML time
                    // stamp.
                    if( lfc != null )
                    {
                         //using custom config
                         period = reader.getConfiguredTimePeriod(currentLogfile, lfc);
                    }
                    else if (!currentLogfile.isImporting())
                    {
                        // look at every line in the log
                        period = reader.getLogfileTimePeriod2( currentLogfile );
                    }
                    else
                    {
                        //read the time stamp from the xml
                        period = reader.readXmlTimePeriod(currentLogfile);
                    }

                    //did the thread timeout trying to read the start/stop times,
                    //because the logfile is currently being writen to?
                    if (       (period[0]==-1L) &&
                               (period[1]==-1L)
                    )
                    {
                        // Both times at -1 leave the status untouched, so the file is not marked
                        // invalid here and counts as valid below unless it was already invalid.
                        if (logging.getInstance().pdebugReady())
                        {
                            logging.getInstance().pdebug(logSource,label,
                                                         "logfile(" + currentLogfile.getName3() + ") appears to be live. skip this file for the moment."
                                                         );
                        }
                    }
                    else if ((period[0] > 0) && (period[1] > 0))
                    {
                        // Reached only when both times are positive; e.g. a start of 0 with any
                        // stop falls to the invalid branch.
                        cfsCfgMaster.xmgr.setRecordedTimes(currentLogfile, period[0], period[1]);
                        currentLogfile.setStatusOld();
                    }
                    else
                    {
                        currentLogfile.setStatusInvalid();

                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(logSource,label,"ERROR: Could not obtain start and stop time for (" + currentPathName + ")");
                        }
                    }

                    if (!currentLogfile.isImporting())
                    {
                        currentLogfile.refreshFileSize();
                    }
                    else
                    {
                        // File size is refreshed on both branches; importing logs also take slot 2
                        // as their record count, truncated to int.
                        currentLogfile.refreshFileSize();
                        //for xml logfiles, this is the number of records reported
                        currentLogfile.setDataRecords((int) period[2]);
                    }

                }
            }
            catch (Exception e)
            {
                //catch errors so that one bad file does not stop the whole job
                if (currentLogfile != null)
                {
                    // currentLogfile was assigned before the try, so here it is the file that
                    // failed; marking it invalid lets the loop move on to the next file.
                    currentLogfile.setStatusInvalid();

                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(logSource,label,"ERROR: Could not obtain start and stop time for (" +
                                                   currentLogfile.getFullName() + ")");
                    }
                }

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(logSource,label,"ERROR: (" + e + ")");
                }

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(logSource,label,e);
                }
            }//end catch

            // Each file reaching this point counts once as completed and once as valid or invalid,
            // judged by its final status.
            completedCount++;

            if (currentLogfile.isInvalid())
            {
                invalidCount++;
            }
            else
            {
                validCount++;
            }

            if (logfiles.size() > 0)
            {
                // Casts bind before the division, so this is integer division: file 3 of 8 (i = 2)
                // gives 300 / 8 = 37 percent.
                setPercentComplete((int) (double) ((i + 1) * 100) / logfiles.size());
            }
            else
            {
                setPercentComplete(100);
            }
        }

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(logSource,label,"TOTAL TIME-> " + totalTime.describe());
        }

        // Runs after the loop, also after a cancel, so the times recorded so far are handed to
        // putConfiguredData.
        cfsCfgMaster.xmgr.putConfiguredData();

        return true;
    }

    @Override
    public JSONObject toJson()
    {
        String label = "toJSON";
        // Extends the base job JSON; "completeds" is the finished-file count while "completed" is
        // the done flag, and "total" is -1 while logfiles is null.
        JSONObject json = super.toJson();

        try
        {
            json.put("currentFile", currentFile);
            json.put("valid",validCount);
            json.put("invalid",invalidCount);
            json.put("completeds",completedCount);
            json.put("total",getTotalCount());
            json.put("completed",done);
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logSource, label, "ERROR:("+e+")");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logSource,label,e);
            }
        }

        return json;
    }

    public final String getCurrentFile()
    {
        return currentFile;
    }

    public final int getValidCount()
    {
        return validCount;
    }

    public final int getInvalidCount()
    {
        return invalidCount;
    }

    public final int getCompletedCount()
    {
        return completedCount;
    }

    public final int getTotalCount()
    {
        // -1 signals that no list is known yet, e.g. before the lookup fetches one for a job built
        // with null.
        return logfiles != null ? logfiles.size() : -1;
    }

    /**
     * Must be set before performJob runs to take effect, since the loop reads parentJob for
     * cancellation on each file.
     */
    public final void setParentJob(Job parent)
    {
        parentJob = parent;
    }

    public final void setFilterStart(String filterStart)
    {
        this.filterStart = filterStart;
    }

    public final void setFilterStop(String filterStop)
    {
        this.filterStop = filterStop;
    }

    public final void setFilterFrequency(String filterFrequency)
    {
        this.filterFrequency = filterFrequency;
    }

    public final void setFilterGroup(String filterGroup)
    {
        this.filterGroup = filterGroup;
    }

    /** The user whose temp logfile configuration the search reads (see getTempLogsToReadVector). */
    public final void setUsername(String username)
    {
        this.tempUid = username;
    }

    /** The temp configuration is the one of the user the search is for: setUsername's, else its owner's (the wizard's). */
    @Override
    public String getTempUid()
    {
        return (tempUid != null) ? tempUid : getOwner();
    }

    public final int getProgressPercent()
    {
        return getPercentComplete();
    }

    /**
     * Has effect only when set before performJob on a job given no logfiles.
     */
    public final void setUseTempLogs(boolean useTempLogs)
    {
        this.useTempLogs = useTempLogs;
    }

    public final String getFilterStart()
    {
        return filterStart;
    }

    public final String getFilterStop()
    {
        return filterStop;
    }

    public final String getFilterFrequency()
    {
        return filterFrequency;
    }

    public final String getFilterGroup()
    {
        return filterGroup;
    }

    @Override
    public final boolean isCompleted()
    {
        // True once performJob has run to its end, whatever the result.
        return done;
    }
}
