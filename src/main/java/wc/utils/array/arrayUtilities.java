package wc.utils.array;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.ArraySynchronizeJob;
import unnamed.ArrayTransferJob;
import unnamed.DataSourceRegistry;
import unnamed.FileUtils;
import unnamed.Job;
import unnamed.LogImportJob;
import unnamed.QueryExecutor;
import unnamed.ServiceRestartJob;
import unnamed.WarDashboardImporter;

import wc.cf.server.cfsCfgMaster;
import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

/**
* Common helpers for array file transfers, imports, logfile reloads
* and service restarts.
**/
public final class arrayUtilities 
{
    private static final String CURRENT_CLASS_NAME = "arrayUtilities";    
       
    /**
    * This method will add the transfer request to the jobQueue. Once the
    * transfer is complete, the restartRequired code will be checked. If
    * 1 == restartRequired, then a xml reload is called. If
    * 2 == restartRequired, then a service restart is called. If something
    * else is given, then no restart is requested.
    *
    * @param   warName  STRING  The name of the war file to synchronize.            
    * @param   secondaryName  STRING  The name of the secondary server.
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object
    * @param   restartRequired  INTEGER  The status of whether to restart.
    * @return  INTEGER   The results.
    **/
    public static final int transferFile(String warName, String secondaryName,
        cfsCfgMaster cfgMaster, Integer restartRequired)
    {
        List<String> warNameList = new ArrayList<String>();
        warNameList.add(warName);
        return(transferFile(warNameList,secondaryName,cfgMaster,restartRequired));
        
    }
    
    /**
    * This method will add the transfer request to the jobQueue. Once the
    * transfer is complete, the restartRequired code will be checked. If
    * 1 == restartRequired, then a xml reload is called. If
    * 2 == restartRequired, then a service restart is called. If something
    * else is given, then no restart is requested.
    *
    * @param   warNames  LIST  The names of the war files to synchronize.            
    * @param   secondaryName  STRING  The name of the secondary server.
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object
    * @param   restartRequired  INTEGER  The status of whether to restart.
    * @return  INTEGER   The results.
    **/
    public static final int transferFile(List<String> warNames, String secondaryName,
        cfsCfgMaster cfgMaster, Integer restartRequired)
    {
        int returnValue = -1;
        
        // Make a new job to transfer the file.
        ArrayTransferJob transferFileJob = new ArrayTransferJob(secondaryName, cfgMaster);
        transferFileJob.setDescription("Transferring " + warNames.size() + " files.");
        transferFileJob.addFiles(warNames);
        
        // restartRequired is an Integer unboxed by the switch, so a null value throws
        // NullPointerException before anything is queued; values other than 1 or 2 fall to the
        // default branch.
        switch(restartRequired)
        {
            // Reload the logfiles.
            case 1:
                if (logging.getInstance().pminReady() == true)
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,
                        "transferFile", 
                        "Restart LOGFILE CONFIGURATION requested.");
                }
                // Code 1 only flags the job for an xml reload; the reload itself happens when the
                // queued job runs.
                transferFileJob.requestXmlReload();
                break;
               
            // Restart the service.
            case 2:
                if (logging.getInstance().pminReady() == true)
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,
                        "transferFile", 
                        "Restart SERVICE requested.");
                }
                // Code 2 flags the job for a service restart instead; the two requests are
                // exclusive because each case ends in a break.
                transferFileJob.requestRestart();
                break;
                
            // Do nothing.
            default:
                if (logging.getInstance().pminReady() == true)
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,
                        "transferFile", 
                        "No special restart required.");
                }
                break;
        }
        
        // The job is configured completely before it is enqueued, so the restart flag set above is
        // already in place when the queue sees the job.
        returnValue = jobQueue.getInstance().enqueue(transferFileJob, true);
            
        return(returnValue);
    }      

    /**
    * Transfer log files to the secondary machine based upon
    * the logfile configuration stored for the secondary.
    * 
    * @param   logPath  STRING  The log file to match using the relative path.  
    * @param   secondaryName  STRING  The unique name of the secondary box.  
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object
    * @return  INTEGER  The job record (-1 if an error happened);
    **/
    public static final int transferLog(String logPath, String secondaryName, 
        cfsCfgMaster cfgMaster)
    {
        List<String> logPathList = new ArrayList<String>();
        logPathList.add(logPath);
        // Delegates to the list overload, so a single log that already exists locally still
        // produces a queued job, just with no logs added.
        return(transferLog(logPathList,secondaryName,cfgMaster));
        
    }
    
    /**
    * Transfer log files to the secondary machine based upon
    * the logfile configuration stored for the secondary. Only logs
    * that are missing locally are queued.
    * 
    * @param   logPaths  LIST  The logs to match using the relative path.
    * @param   secondaryName  STRING  The unique name of the secondary box.  
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object
    * @return  INTEGER  The job record (-1 if an error happened)
    **/
    public static final int transferLog(List<String> logPaths, String secondaryName, 
        cfsCfgMaster cfgMaster)
    {
        int jobCreator = -1; 
        // Get the logfiles using the secondary name.
        xmlLogfiles logfiles = cfsCfgMaster.xmgr.getXmlLogfilesForSecondary(secondaryName);
        if (logfiles != null)
        {
            // Get the local directory listing using the local path information.
            String localDir = utilProductPaths.getXmlCfgPath(logfiles.uidGet(),
                listhackInterface.getInstance().rootPathGet());
            
            if (logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME,
                    "transferLog", 
                    "Checking local logfile path : (" + localDir + ")");
            }
            
            // The listing is copied into a new list so contains() can be used on it below.
            List<String> localLogfiles = new ArrayList<String>(FileUtils.listFileNames(localDir));
            if (logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME,
                    "transferLog", 
                    "Found (" + localLogfiles.size() + ") files. " + localLogfiles);
            }
               
            // Lets check against the files that were brought over.
            List<String> missingLogs = new ArrayList<String>(logPaths.size());
            Iterator<String> iter = logPaths.iterator();
            while(iter.hasNext())
            {
                String iterData = iter.next();
                // Only the bare file name is compared against the local listing, so two requests
                // with the same file name in different directories are both treated as present
                // once either name exists locally.
                String logName = FileUtils.getFileName(iterData);
                
                if (logging.getInstance().pminReady() == true)
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,
                        "transferLog", 
                        "Checking transfer request (" + logName + ") from path (" + iterData + ")");
                }
                
                // If the warfile does NOT exist locally, then add it to the 
                // missing log list.
                if (localLogfiles.contains(logName) == false)
                {
                    // The full requested path is kept, not just the name, because the transfer job
                    // needs the relative path.
                    missingLogs.add(iterData);
                }
            }
            
            if (logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME,
                    "transferLog", 
                    "Missing war files : " + missingLogs);
            }
                                        
            // Go ahead and add the jobs to the queue.
            ArrayTransferJob transferFileJob = new ArrayTransferJob(secondaryName, cfgMaster);
            // The job is enqueued even when missingLogs is empty, so the caller still gets a job
            // id in that case.
            transferFileJob.addLogs(missingLogs);
            
            jobCreator = jobQueue.getInstance().enqueue(transferFileJob, true);
        }
        else
        {
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                    "transferLog", 
                    "ERROR: Missing logfile configuration for secondary (" + secondaryName + ")");
            }
        }
            
        // Stays -1 only when the secondary has no logfile configuration; otherwise it is whatever
        // enqueue returned.
        return(jobCreator);
    }
    
    /**
    * Run the import data configuration for the given array.
    * 
    * @param   importName  STRING    The importData configuration to perform.
    * @param   arrayName   STRING    The array configuration to perform.
    * @return  Integer     INTEGER   The unique id of the queued import.
    *                                -1 if no unique id is found.
    **/
    public static final Integer generateImportdata(String importName,
        String arrayName)
    {
        Integer enqueueId = -1;
        
        List<String> importNameList = new ArrayList<String>(1);
        importNameList.add(importName);
        List<Integer> enqueueIdList = generateImportdata(importNameList, arrayName);
        // An empty list means the array name was not found, so -1 is returned; otherwise the id of
        // the first and only queued import.
        if (enqueueIdList.size() > 0)
        {
            enqueueId = enqueueIdList.get(0).intValue();
        }
        
        return(enqueueId);
    }
    
    /**
    * Run the import data configuration(s) for the given array.
    * 
    * @param   importNames  LIST    The importData configurations to perform.
    * @param   arrayName   STRING    The array configuration to perform.
    * @return  INTEGER     LIST(INTEGER) The unique ids of the queued imports
    *                                (empty if the array is not found).
    **/
    public static final List<Integer> generateImportdata(List<String> importNames,
        String arrayName)
    {
        List<Integer> enqueueIds = new ArrayList<Integer>();

        // Queue an import job for each name.
        arrayData arrayObj = array.getInstance().arrayDataGet(arrayName);
        if (arrayObj != null)
        {
            Iterator<String> iter = importNames.iterator();
            while(iter.hasNext())
            {
                String id = iter.next();
                // The array's unique name is passed in both name positions of the import call,
                // once per requested import name; duplicate names queue duplicate jobs.
                enqueueIds.add(LogImportJob.enqueueImportJobByName(true,
                    id,arrayObj.uniqueNameGet(),arrayObj.uniqueNameGet()));
            }
        }
            
        return(enqueueIds);
    }    

    /**
    * Delete the data of the import data configuration for the given array.
    * 
    * @param   importName  STRING    The importData configuration to perform.
    * @param   arrayName   STRING    The array configuration to perform.
    * @return  Integer     INTEGER   The unique id of the queued delete.
    *                                -1 if no unique id is found.
    **/
    public static final Integer deleteImportdata(String importName, 
        String arrayName)
    {
        Integer enqueueId = -1;
        
        List<String> importNameList = new ArrayList<String>(1);
        importNameList.add(importName);
        List<Integer> enqueueIdList = deleteImportdata(importNameList, arrayName);
        // Same rule as the import wrapper: empty list means the array was not found and -1 is
        // returned.
        if (enqueueIdList.size() > 0)
        {
            enqueueId = enqueueIdList.get(0).intValue();
        }
        
        return(enqueueId);
    }        
    
    /**
    * Delete the data of the import data configurations for the given array.
    * 
    * @param   importNames  LIST    The importData configurations to perform.
    * @param   arrayName   STRING    The array configuration to perform.
    * @return  INTEGER     LIST(INTEGER) The unique ids of the queued deletes
    *                                (empty if the array is not found).
    **/
    public static final List<Integer> deleteImportdata(List<String> importNames,
        String arrayName)
    {
        List<Integer> enqueueIds = new ArrayList<Integer>();
        
        // Queue a delete job for each name.
        arrayData arrayObj = array.getInstance().arrayDataGet(arrayName);
        if (arrayObj != null)
        {
            Iterator<String> iter = importNames.iterator();
            while(iter.hasNext())
            {
                String id = iter.next();
                // One delete job is queued per name, in the order the names are given.
                enqueueIds.add(LogImportJob.enqueueImportDeleteJobByName(id,
                    arrayObj.uniqueNameGet()));
            }
        }
            
        return(enqueueIds);
    }
        
    /**
    * Calls the logfiles reload in the cfgMaster global.
    * 
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object (not used).
    **/
    public static final void reloadLogfiles(cfsCfgMaster cfgMaster)
    {   
        if (logging.getInstance().pdebugReady() == true)
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                "reloadLogfiles", 
                "Calling reloadLogfiles on xmgr");
        }
        
        // Update the logfiles.
        cfsCfgMaster.xmgr.reloadLogfiles();
    }
    
    /**
    * Calls the logfiles reload for the specified server in the 
    * cfgMaster global.
    * 
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object (not used).
    * @param   serverName  STRING  The unique name of the server.
    **/
    public static final void reloadLogfiles(cfsCfgMaster cfgMaster, 
        String serverName)
    {   
        if (logging.getInstance().pdebugReady() == true)
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                "reloadLogfiles", 
                "Calling updateSecondaries on xmgr for (" + serverName + ")");
        }
        
        // Update the logfiles.
        cfsCfgMaster.xmgr.reloadLogfiles(serverName);
    }   
    
    /**
    * Checks the specified logfiles configuration name and secondary
    * machine and logs the outcome. No reload is performed.
    * 
    * @param   cfgMaster  CFSCFGMASTER  The cfsCfgMaster object (not used).
    * @param   secondaryName  STRING  The unique name of the secondary.
    * @param   logConfigName  STRING  The unique name of the logfiles 
    *                                 configuration.
    **/
    public static final void reloadLogfiles(cfsCfgMaster cfgMaster, 
        String secondaryName, String logConfigName)
    {   
        // Make sure we have valid objects.
        xmlLogfiles logfiles = cfsCfgMaster.xmgr.getXmlLogfiles(logConfigName);
        // Both lookups run before either is checked, so the log messages below can tell which of
        // the two was missing; a missing configuration is reported first.
        arrayData arrayObj = array.getInstance().arrayDataGet(secondaryName);
        if (logfiles == null)
        {
            if (logging.getInstance().pdebugReady() == true)
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                    "reloadLogfiles", 
                    "Cannot find logfiles configuration (" + logConfigName + ") for (" + secondaryName + ")");
            }
        }
        else if (arrayObj == null)
        {
            if (logging.getInstance().pdebugReady() == true)
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                    "reloadLogfiles", 
                    "Cannot update logfiles configuration (" + logConfigName + ") for (" + secondaryName + ")");
            }
        }
        else
        {
            if (logging.getInstance().pdebugReady() == true)
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                    "reloadLogfiles", 
                    "Calling updateSecondaries on xmgr for (" + secondaryName + ")");
            }
        
            // Collect the secondary to update.
            Set<arrayData> secondarySet = new HashSet<arrayData>(1);
            secondarySet.add(arrayObj);
        }
    }
    
    /**
    * Handles the restart notice of a secondary machine: logs it, reloads
    * the logfiles if required and notifies a running synchronize job.
    *
    * @param   secondaryMachine  STRING  The unique name of the secondary machine.
    **/
	public static final void notifyOfStartup(final String secondaryMachine)
	{
		// Log the restart of the secondary.
		loggingEvent.system("INFO: Secondary box (" + secondaryMachine + ") has been restarted.");
                
		// The reload is gated on the license feature; without it the startup is still logged and
		// the synchronize job still notified.
		if (cfsCfgMaster.licenseFeatures.isLogfilesReloadRequired() == true)
                {
                    cfsCfgMaster.xmgr.reloadLogfiles(secondaryMachine);
                }
                
		// Get the running job from the queue.
		if (logging.getInstance().pdebugReady() == true)
                {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME,
				"notifyOfStartup",
				"GET CURRENT JOB...");
                }
		// Only the job currently running is checked; a synchronize job waiting in the queue is not
		// notified.
		Job currentJob = jobQueue.getInstance().getCurrentRunningData();
		if (logging.getInstance().pdebugReady() == true)
                {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME,
				"notifyOfStartup",
				"GOT THE CURRENT JOB...");
                }
		
		// See if we are synchronizeJob.
		if ((currentJob != null) &&
                    (currentJob instanceof ArraySynchronizeJob))
		{
			((ArraySynchronizeJob)currentJob).notifyRebootComplete(secondaryMachine);
			if (logging.getInstance().pdebugReady() == true)
                        {
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,
					"notifyOfStartup",
					"NOTIFIED SYNCHRONIZED JOB.");
                        }
		}
		else
                {
			// No synchronize job is running.
			if (logging.getInstance().pdebugReady() == true)
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,
					"notifyOfStartup",
					"SYNCHRONIZE JOB NOT IN QUEUE. " + currentJob);
                }
	}
    
    /**
    * Will enqueue the RestartJob.
    * 
    * @return  INTEGER     The unique id of the requested job.
    **/
    public static final int restartService()
    {
        int enqueueId = -1;
        
        // Lets force the saveAllConfigs.
        DataSourceRegistry.getInstance().saveAllConfigs(Boolean.valueOf(true));
        
        ServiceRestartJob restartTomcatJob = new ServiceRestartJob();
        restartTomcatJob.setDescription("Restarting service");

        // Add the job to the queue.
        enqueueId = jobQueue.getInstance().enqueue(restartTomcatJob, true);
        
        return(enqueueId);
    }
        
    /**
    * This method will connect to the database and grab the data records
    * for the caller.
    * 
    * @param   dbCallObj  DBCALL         The dbcall with the proper sql call
    *                                    (and parameters).
    * @return RECORD      ARRAYLIST      The records (empty on error).
    **/
    public static final ArrayList<dbRecord> getChartData(dbCall dbCallObj)
    {
        ArrayList<dbRecord> recordList = null;
        QueryExecutor derbyConn = null;
        try
        {
            // Use the default data source configuration.
            derbyConn = DataSourceRegistry.getInstance().getDefaultConfig().getConnection();
            
            // On success the list comes from queryRecords; on SQLException it is replaced by an
            // empty list, so callers do not get null from that path.
            recordList = derbyConn.queryRecords(dbCallObj);
        }
        catch(SQLException derbyErr)
        {
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                    "getChartData", 
                    "ERROR: Could not collect element data points for (" + derbyErr + ")");
            }
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                    "getChartData", 
                    derbyErr);
            }
            
            recordList = new ArrayList<dbRecord>(1);
        }
        finally
        {
            if (derbyConn != null)
            {
                // Released in finally so the connection returns to the data source on both success
                // and failure.
                derbyConn.releaseConnection();
                derbyConn = null;
            }
        }
        
        return(recordList);
    }
    
    /**
    * This method will queue an import job for every warfile in the
    * given directory.
    *
    * @param   filePath     STRING  The directory to search.
    * @return  INTEGER      The number of warfiles that were queued for import
    *                       (-1 on error).
    **/
    public static final int recoverDb(String filePath)
    {
        int warfileCounter = 0;
        
        try
        {
            File folderToSearch = new File(filePath);
            
            // Check our fields...
            File[] manyFiles = folderToSearch.listFiles();
            for(File iterFile : manyFiles)
            {
                if (iterFile.isFile() == true)
                {
                    // Check our name.
                    String fileName = iterFile.getName();
                    // The match is case sensitive, so names ending in ".WAR" are not queued.
                    if (fileName.endsWith(".war") == true)
                    {
                        // The counter is raised before the job is built, so if a later step
                        // throws, the result is -1 anyway and the files already queued stay
                        // queued.
                        warfileCounter++;
                        WarDashboardImporter warImportJob = new WarDashboardImporter(iterFile.getCanonicalPath());
                        
                        // Add the warfile importer job.
                        jobQueue.getInstance().enqueue(warImportJob,false);
                    }
                }
            }
        }
        catch(Exception err)
        {
            // Any failure, including a partial run, replaces the count with -1; jobs queued before
            // the failure are not removed.
            warfileCounter = -1;
        }
        
        return(warfileCounter);
    }
}
