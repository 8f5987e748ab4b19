package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Simple job to enqueue to job queue to wait while other jobs are running.
 * This job removes the database data of the given logs.
 *
 */
public class DatabaseDataDeleteJob extends Job
{
    private final String jobName = "jobQueueDataXmlDelete";
    /**
     * This is a set, so duplicate records in the given collection are removed once only, following
     * LogfileData equality.
     */
    private HashSet<LogfileData> recordsToDelete = new HashSet<LogfileData>();

    /**
     * Constructor
     * @param name job name
     * @param priority job priority in run queue
     * @param records logs whose database data is removed
     */
    public DatabaseDataDeleteJob(String name, int priority, Collection<LogfileData> records)
    {
        super(name, priority);
        this.recordsToDelete.addAll(records);
    }

    /*
    * (non-Javadoc)
    *
    * @see Job#performJob()
    */
    @Override
    public boolean performJob()
    {
        // Nothing in the loop changes result, so this job always reports success.
        boolean result = true;

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(jobName, "performJob", "BEGIN...");
        }
            
        // Each record's database summary totals are deleted by its uid. No files or configuration
        // state are touched here.
        for (Iterator it = recordsToDelete.iterator(); it.hasNext();)
        {
            LogfileData importData = (LogfileData) it.next();
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(jobName, "performJob", "Removing (" + importData.getName3() + ") data from database");
            }
            long logUid = importData.getUid();

            loggingEvent.system("log uid ("+logUid+")->(" + importData.getFullName() + "), database data removed");
            DbHelper.deleteSummaryTotalsFromLogs(logUid);
        }

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(jobName, "performJob", "END.");
        }

        if (result)
        {
            setResultStatus(true);
            setResultDescription("Successfully removed database data");
        }
        else
        {
            setResultStatus(false);
            setResultDescription("Failed to remove database data");
        }
        return result;
    }
}
