package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Simple job to enqueue to job queue to wait while other jobs are running.
 * This job deletes the imported xml data file of a log, removes its
 * database data and clears its import state.
 *
 */
public class ImportDataDeleteJob extends Job
{
    private final String jobName = "jobQueueDataXmlDelete";
    private LogfileData importData = null;
    public cfsCfgMaster cfgMaster = null;
    
    /** 
     * Constructor
     * @param name job name
     * @param priority job priority in run queue
     */
    public ImportDataDeleteJob(String name, int priority, LogfileData importData, cfsCfgMaster cfgMaster)
    {
        super(name, priority);
        this.importData = importData;
        this.cfgMaster = cfgMaster;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see Job#performJob()
	 */
    @Override
    public boolean performJob()
    {
        // The job fails only when the xml file cannot be deleted. A null importData does nothing
        // and still reports success.
        boolean result = true;
        
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(jobName, "performJob", "BEGIN...");
        }
        if (importData != null)
        {
            if (logging.getInstance().pminReady())
            {
            	logging.getInstance().pmin(jobName, "performJob", "Removing (" + importData.getName3() + ") data from Import Data");
            }
            
            loggingEvent.system("log(" + importData.getFullName() + "), import data removed");
            // Database data and import state are cleared only after the xml file is deleted. If
            // the delete fails, everything is left as it was so the job can be retried.
            if (!FileUtils.deleteFile(utilProductPaths.createXmlCfgPath(importData.getConfiguration(), cfgMaster.getTypeOfCategoriesForReport(), importData.getWarFileName())))
            {
            	result = false;
            	if (logging.getInstance().perrReady())
            	{
            		logging.getInstance().perr(jobName, "performJob", "ERROR:unable to delete war file("+importData.getWarFileName()+")");
            	}
            }
            else
            {
            	//remove the log's summary totals from the database
            	DbHelper.deleteSummaryTotalsFromLogs(importData.getUid());
            	
            	//clear import dates and in-use state, then store the configuration
            	importData.clearImportTimes();
            	importData.clearInUse();
            	// This persists the cleared import times and in-use state to the shared
            	// configuration.
            	cfsCfgMaster.xmgr.putConfiguredData();
            }
        }

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(jobName, "performJob", "END.");
        }

        if (result)
        {
            setResultStatus(true);
            setResultDescription("Successfully removed old import data");
        }
        else
        {
            setResultStatus(false);
            setResultDescription("Failed to remove old import data");
        }
        return result;
    }
}
