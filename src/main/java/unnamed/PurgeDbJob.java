package unnamed;

import java.util.List;

import wc.utils.logging.logging;

/**
 * Removes the imported data of the logs of a logfile configuration that is deleted: an
 * ImportDataDeleteJob's work for each of them.
 */
public class PurgeDbJob extends Job
{
    /**
     * Logged as this tag rather than the name given to the constructor.
     */
    private final String jobName = "jobQueueDataXmlPurge";
    private final List<LogfileData> importData;

    public PurgeDbJob(String name, int priority, List<LogfileData> importData)
    {
        super(name, priority);
        this.importData = importData;
    }

    @Override
    public boolean performJob()
    {
        boolean result = true;
        for (LogfileData data : importData)
        {
            ImportDataDeleteJob delete = new ImportDataDeleteJob(getType(), getPriority(), data, ProxyServer.config);
            // Every log's delete runs even after one fails; the job fails if any one failed, and
            // an empty list succeeds.
            result &= delete.performJob();
        }
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(jobName, "performJob", "Removed the import data of " + importData.size() + " log(s)");
        }
        setResultStatus(result);
        setResultDescription(result ? "Successfully removed old import data" : "Failed to remove old import data");
        return result;
    }
}
