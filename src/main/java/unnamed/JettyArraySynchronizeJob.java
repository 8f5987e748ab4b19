/*
 * Performs the same synchronization, but keeps arrays by name and hands the transfer to an
 * asynchronous ArraySyncTask. performJob refreshes each named array's status, adds a proxy logfile
 * entry when needed, and re-adds the primary where the status reads as an invalid configuration,
 * dropping any array whose re-add fails. The remaining names are copied into waitingSecondaries
 * under the inherited lock and passed to synchronize with this job as the response sink, then the
 * worker sleeps. addEntry treats a failed or unrecognised reply as done at once, while a queued
 * restart waits for a later notifyRebootComplete, which interrupts the sleep once the set is
 * empty.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

public class JettyArraySynchronizeJob extends Job 
				implements CommResponseSink
{
	private final String jobName = "jobQueueDataArrayJettySynchronize";

	private cfsCfgMaster master;
	
	// Arrays to synchronize and those queued for synchronization.
	private Set<String> syncArrays      = new HashSet<String>();
	/**
	 * Names that passed the re-add check in performJob and are handed to synchronize as one batch.
	 */
	private Set<String> pendingArrays   = new HashSet<String>();

	private Set<String> waitingSecondaries = new HashSet<String>();
	private Thread workerThread;
	
	private boolean restartRequested = false;

	public JettyArraySynchronizeJob(cfsCfgMaster master)
	{
		this(master, "all");
	}
	
	/**
	 * Constructor
	 * @param seedValue - name of array to synchronize.  If "all" this gets every array.
	 */
	public JettyArraySynchronizeJob(cfsCfgMaster master, String seedValue)
	{
		super(JobLabels.arrayLabel(), 0);
		
		this.master = master;
		
		/* Start with the given array or a list of arrays */
		if(seedValue.equalsIgnoreCase("all"))
		{
			/* do all */
			Collection<String> list = array.getInstance().arraysCommGet();
			// arraysCommGet already yields names, so they are stored as given.
			syncArrays.addAll(list);
		}
		else
		{
			arrayData data = array.getInstance().arrayDataGet(seedValue);
			if(data != null)
			{
				// Only the unique name is kept; performJob looks the arrayData up again by that
				// name.
				syncArrays.add(data.uniqueNameGet());
			}
		}
		
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(jobName, "constructor",
						"Created job to synchronize (" + syncArrays + ") from (" + seedValue + ")");
	}
	
	/**
	 * synchronized makes concurrent responses run one at a time. doCallback starts true, so every
	 * outcome except a successfully queued restart releases the wait for this secondary at once,
	 * and failures never hold the job for the full pause.
	 */
	@Override
	public synchronized void addEntry(
								String          secondaryName,
								CommMessage 		message,
								HttpRequestHeader  	requestHeader,
								HttpResponseHeader 	responseHeader,
								String    		responseError)
	{
		String func = "communicationComplete";
		boolean doCallback  = true;

		if (responseError != null) {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, func,
					"ERROR: Could not communicate synchronization to " + secondaryName + ". " + responseError);
		}
		else if (!(message instanceof ArrayCommand)) {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, func,
					"ERROR: Invalid message type response from " + secondaryName + ". " + message);
		}
		else {
			ArrayCommand command = (ArrayCommand) message;
			Map values = command.getResultValues(secondaryName);
			if(values == null || !values.containsKey("restartService"))
			{
				// Something is not right
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(jobName, func, "ERROR: Invalid response from "
																				+ secondaryName + ". " + values);
			}
			else
			{
				// The restartService value is read as an Integer, with -1 meaning the restart
				// could not be queued. For example, -1 calls notifyRebootComplete right away,
				// while 7 sets doCallback false and waits for the restart's own notification.
				Integer restartId = (Integer)values.get("restartService");
				if(restartId.intValue() == -1) {
					if(logging.getInstance().pminReady())
						logging.getInstance().pmin(jobName, func, "ERROR: Could not add restart job to queue for "
																		+ secondaryName + ". " + values.get("restartService"));					
				}
				else {
					doCallback = false;
					if(logging.getInstance().pminReady())
						logging.getInstance().pmin(jobName, func, "Restart job added for (" + secondaryName
																				+ "), wait for it's notification.");
				}
			}
		}

		if(doCallback)
		{
			notifyRebootComplete(secondaryName);
		}
	}
	
	/**
	 * Run the synchronization job.
	 */
	@Override
	public boolean performJob()
	{
		workerThread = Thread.currentThread();
		
		// Initialize the arrays for sync
		Iterator<String> arrayNames = syncArrays.iterator();
		while(arrayNames.hasNext())
		{
			String arrayName = arrayNames.next();
			arrayData data = array.getInstance().arrayDataGet(arrayName);
				
			// Immediate update of the status for the UI
			array.getInstance().updateJettyArrayStatus(arrayName);
			
			if(logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "performJob",
					"Now synchronizing (" + arrayName + ") -> (" + data.statusDescriptionGet() + ")");

			// If the proxy feature is licensed, add a logfile entry for the secondary
			if (cfsCfgMaster.licenseFeatures.hasProxyFeature() 
					&& cfsCfgMaster.xmgr.getXmlLogfilesForSecondary(arrayName) == null) {

				if(logging.getInstance().pdebugReady())	
					logging.getInstance().pdebug(jobName, "performJob", "Missing logfile configuration for "+
							"proxy secondary (" + arrayName + "), Add configuration for it.");
				
				String module = "";
				if(cfsCfgMaster.licenseFeatures.isBlockingProduct()) {
					module = "CyBlock Proxy";
				} else {
					module = "Cyfin Proxy";
				}

				xmlLogfiles xmlLog = new xmlLogfiles(master, module, arrayName, "proxy", 0);
				xmlLog.aliasSet(arrayName);
				xmlLog.isArraySet(true);
				cfsCfgMaster.xmgr.add(xmlLog);
			}
			
			// The text compared here ends with a period and is matched ignoring case.
			if(data.statusDescriptionGet().equalsIgnoreCase("invalid array configuration.")) {
				//
				// Re-add secondaries with an invalid configuration
				//
				if(logging.getInstance().pdebugReady())	
					logging.getInstance().pdebug(jobName, "performJob",
							"Invalid configuration on the secondary(" + arrayName + ")! Re-add primary!!!");
				
				ArraySyncTask asyncTask = new ArraySyncTask();
				// addPrimary returns null or a result string, and only "ok" (any case) passes. Any
				// other result hits continue, so the array is never added to pendingArrays and is
				// neither synchronized nor awaited.
				String result = asyncTask.addPrimary(arrayName);

				if (result == null) {
					loggingEvent.array("[array]", 
						"ERROR: Failed to re-add \"" + arrayName + "\" to array");
					continue;
				} else if (!result.equalsIgnoreCase("ok")) {
					loggingEvent.array("[array]", 
						"ERROR: Failed to re-add \"" + arrayName + "\" to array." + result);
					continue;
				}

			}
			
			pendingArrays.add(arrayName);
		}
		
		// With nothing pending, no task starts and the job ends without sleeping.
		if(pendingArrays.size() > 0)
		{
			lock.acquireUninterruptibly();
			// Names are added before synchronize starts, so a response that arrives quickly finds
			// its name already in the set to remove.
			waitingSecondaries.addAll(pendingArrays);
			lock.release();
			
			/* Fire this request - we'll get a callback on completion */
			ArraySyncTask asyncTask = new ArraySyncTask();
			asyncTask.synchronize(pendingArrays, this);
		
			// Now pause for events
			try {
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "performJob", "Sleeping for up to 30s!");
		
				// 5 × 60 × 1000 = 300000 ms. The sleep is cut short only by the interrupt from
				// notifyRebootComplete.
				long pauseTime = 5 * 60 * 1000L;
				Thread.sleep(pauseTime);

				/* Warn the user that the process failed. */
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "performJob",
							"ERROR: Did not get call backs from: " + waitingSecondaries);
			} catch (InterruptedException e) {
				if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(jobName, "performJob", "OK: Finish job, got notified!.");
			}
		}
		
		if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(jobName, "performJob", "END OF SYNCHRO JOB.");
		
		// True is returned on every path, including when some secondaries never responded.
		return true;
	}
	
	/**
	 * Shared with addEntry's immediate callback path. An unknown name leaves the set unchanged,
	 * yet the worker is still interrupted if the set is empty.
	 */
	public void notifyRebootComplete(String secondaryName)
	{
		lock.acquireUninterruptibly();
		waitingSecondaries.remove(secondaryName);
		
		if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(jobName, "notifyRebootComplete",
								"INFO: Secondary (" + secondaryName + ") has been restarted.");
		
		if(waitingSecondaries.isEmpty())
		{
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(jobName, "notifyRebootComplete",
								"INFO: DONE waiting for secondary(ies) to restart.");
			workerThread.interrupt();
		}
		else
		{
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(jobName, "notifyRebootComplete",
									"INFO: Still waiting for secondary(ies): " + waitingSecondaries);
		}
		lock.release();		
	}
}
