/*
 * Pushes the primary's configuration to each non-primary array member and then waits for those
 * members to report a restart. The constructor fills syncArrays with every known array or just the
 * named one. For each secondary, performJob refreshes its status, adds a proxy logfile entry if
 * needed, and re-adds the primary when the status reads as an invalid configuration. It then sends
 * one scripted batch that applies settings, transfers files and restarts the service. Secondaries
 * still OK afterwards go into waitingSecondaries under the inherited lock, and the worker thread
 * sleeps until notifyRebootComplete empties that set and interrupts it, or until the pause runs
 * out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyBypassAuthentication;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

public class ArraySynchronizeJob extends Job
{
	/**
	 * Source tag passed to every logging call made by this job.
	 */
	private final String jobName = "jobQueueDataArraySynchronize";

	private cfsCfgMaster master;
	
	// Arrays to synchronize.
	private Set<arrayData> syncArrays      = new HashSet<arrayData>();
	/**
	 * Names of secondaries sent a restart that have not yet reported back. Shared by performJob
	 * and notifyRebootComplete, so it is only touched while holding the inherited lock.
	 */
	private Set<String> waitingSecondaries = new HashSet<String>();
	/**
	 * The thread running performJob, kept so that notifyRebootComplete can interrupt its sleep. It
	 * stays null until performJob starts.
	 */
	private Thread workerThread;
	
	public ArraySynchronizeJob(cfsCfgMaster master)
	{
		// Seeding with "all" means every array known to the array singleton is synchronized.
		this(master, "all");
	}
	
	/**
	 * Constructor
	 * @param seedValue - name of array to synchronize.  If "all" this gets every array.
	 */
	public ArraySynchronizeJob(cfsCfgMaster master, String seedValue)
	{
		super(JobLabels.arrayLabel(), 0);
		
		this.master = master;
		
		/* Start with the given array or a list of arrays */
		if(seedValue.equalsIgnoreCase("all"))
		{
			/* do all */
			Set<arrayData> list = array.getInstance().arraysGet();
			// The seed is compared ignoring case, so "ALL" also selects every array. Because
			// syncArrays is a set, duplicate entries collapse.
			syncArrays.addAll(list);
		}
		else
		{
			// An unknown name returns null and leaves syncArrays empty, so performJob does nothing
			// except log its end.
			arrayData data = array.getInstance().arrayDataGet(seedValue);
			if(data != null)
			{
				syncArrays.add(data);
			}
		}
		
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(jobName, "constructor",
						"Created job to synchronize (" + syncArrays + ") from (" + seedValue + ")");
	}	
	
	/**
	 * Run the synchronization job.
	 */
	@Override
	public boolean performJob()
	{
		// Recorded before any request goes out, so a callback that arrives during the loop has a
		// thread to interrupt.
		workerThread = Thread.currentThread();
		// Becomes true only when a secondary was sent the batch and reports OK afterwards. While
		// it stays false the job skips the long wait.
		boolean anyRestarted = false;
		
		// Update the arrays status
		Iterator<arrayData> arrays = syncArrays.iterator();
		while(arrays.hasNext())
		{
			arrayData data = arrays.next();
			String arrayName = data.uniqueNameGet();
			
			/* If the array is the primary, we have nothing to transfer to ourselves */
			if(data.isPrimary() == true)
			{
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(jobName, "performJob", "Skip primary (" + arrayName + ")");
				continue;
			}
			// Test the individual array
			Set<arrayData> temp = new HashSet<arrayData>(1);
			// updateArrayStatus takes a set, so this array is wrapped alone. Refreshing one array
			// at a time means statusDescriptionGet below reflects this secondary's current state.
			temp.add(data);
			array.getInstance().updateArrayStatus(temp,
								master.licenseFeatures.arrayStatusOption());
				
			if(logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "performJob",
					"Now synchronizing (" + arrayName + ") -> (" + data.statusDescriptionGet() + ")");

			// If the proxy feature is licensed, add a logfile entry for the secondary
			if (master.licenseFeatures.hasProxyFeature() 
					&& master.xmgr.getXmlLogfilesForSecondary(arrayName) == null) {

				if(logging.getInstance().pdebugReady())	
					logging.getInstance().pdebug(jobName, "performJob", "Missing logfile configuration for "+
							"proxy secondary (" + arrayName + "), Add configuration for it.");
				
				// The module label depends only on whether the licence is for the blocking
				// product.
				String module = "";
				if(master.licenseFeatures.isBlockingProduct()) {
					module = "CyBlock Proxy";
				} else {
					module = "Cyfin Proxy";
				}

				// The entry is named after the secondary, aliased to it and flagged as an array
				// member. Later runs then find it through getXmlLogfilesForSecondary and do not
				// add it twice.
				xmlLogfiles xmlLog = new xmlLogfiles(master, module, arrayName, "proxy", 0);
				xmlLog.aliasSet(arrayName);
				xmlLog.isArraySet(true);
				master.xmgr.add(xmlLog);
			}
			
			boolean configuredCorrectly = true;
			// Exact text match ignoring case; any other status goes straight to the configuration
			// batch.
			if(data.statusDescriptionGet().equalsIgnoreCase("invalid array configuration")) {
				//
				// Re-add secondaries with an invalid configuration
				//
				if(logging.getInstance().pdebugReady())	
					logging.getInstance().pdebug(jobName, "performJob",
							"Invalid configuration on the secondary(" + arrayName + ")! Re-add primary!!!");
				
				// The re-add runs synchronously against this secondary before the batch, because
				// the batch is only sent if the re-add succeeds.
				ArrayDataRequest data_request = new ArrayDataRequest(
					data, RequestEncoder.addPrimaryRequest(data.uniqueNameGet()));

				/* Enable the auto response log */
				data_request.enableResponseLog();

				/* Actually fire the request */
				data_request.run();

				// Responses are keyed by the arrayData they were sent to; the first entry in the
				// list is this secondary's reply.
				List responses = (List) data_request.getResponses().get(data);
				HttpMessage resp = (HttpMessage)responses.get(0);
			
				//check if we got a response
				if(resp == null || resp.getContentString().contains("\"errorMsg\":\"OK\"") == false) {
					// Success needs the reply body to contain an "errorMsg" of "OK". A null reply
					// or any other text leaves the secondary unconfigured, so it gets no batch and
					// is not awaited this run.
					configuredCorrectly = false;
					loggingEvent.array("[array]", "ERROR: Failed to add \"" + arrayName + "\" to array");
				} else {
					configuredCorrectly = true;
					loggingEvent.array("[array]", "Added \"" + arrayName + "\" to array");
				}

			}
			
			/* Now resend all the data files and commands */
			if(configuredCorrectly) {			
				if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(jobName, "performJob",
						"Resending configuration parameters.");
	
				// files collects local paths for the transferFile command near the end. params is
				// one shared list, cleared before each command is built.
				List<String> files = new ArrayList<String>();
				List params = new ArrayList();
		
				// All commands are concatenated inside one TOP element, so the secondary receives
				// settings, file transfer and restart as a single script in that order.
				String commands = "<TOP>\n";
		
				/* serial number */
				params.clear();
		    	params.add(master.getSerialNumber() + "");
				commands += XmlCommandBuilder.buildXmlCommand(master, "serialNumberSet", params);
				
				/* organization name */
				params.clear();
				params.add(master.getOrganizationName());
				commands += XmlCommandBuilder.buildXmlCommand(master, "organizationNameSet", params);
				
				/* key file */
				params.clear();
				// setKeyObject is built with an empty parameter list.
				commands += XmlCommandBuilder.buildXmlCommand(master, "setKeyObject", params);

				/* key */
				params.clear();
		    	params.add(master.getCurrentKey());
				commands += XmlCommandBuilder.buildXmlCommand(master, "currentKeySet", params);
				
				/* administrator eMail address */
				params.clear();
				params.add(master.getEmailAddressAdministratorTo());
				commands += XmlCommandBuilder.buildXmlCommand(master, "emailAddressAdministratorToSet", params);
				
				/* SMTP server */
				params.clear();
				params.add(master.getEmailServer());
				commands += XmlCommandBuilder.buildXmlCommand(master, "emailServerSet", params);
				
					/* SMTP server name */
				params.clear();
		    	params.add(master.getEmailServerName() + "");
				commands += XmlCommandBuilder.buildXmlCommand(master, "emailServerNameSet", params);
				
				/* SMTP server port */
				params.clear();
				params.add(master.getEmailServerPort());
				commands += XmlCommandBuilder.buildXmlCommand(master, "emailServerPortSet", params);
				
				/* LDAP auto start */
				params.clear();
				params.add(master.isLdapAuto());
				commands += XmlCommandBuilder.buildXmlCommand(master, "ldapAutoSet", params);
				
				/* Auto start delay */
				params.clear();
				params.add(master.getLdapTime() + "");
				commands += XmlCommandBuilder.buildXmlCommand(master, "ldapTimeSet", params);
				
				/* blocking messages file */

				if(master.licenseFeatures.hasBlockingMessagesFeature()) {
					params.clear();
					params.add(master.getFilterBlockingMessageFile());
					commands += XmlCommandBuilder.buildXmlCommand(master, "filterBlockingMessageFileSetFromArray", params);	
					// A blocking message file given as an http or https URL is only sent as a
					// setting; only a local path is added to the files to transfer.
					if(!master.getFilterBlockingMessageFile().startsWith("http://") && !master.getFilterBlockingMessageFile().startsWith("https://")) {
						files.add(master.getFilterBlockingMessageFile());
					}
				}

				/* If import storage is licensed, also add its file */
				if(master.licenseFeatures.hasImportStorageFeature()) {
					params.clear();
					params.add(master.getImportStorageLocation());
					commands +=
						XmlCommandBuilder.buildXmlCommand(master, "importStorageLocationSet", params);	
					// With import storage licensed, the storage file from xmgr is transferred
					// along with the location setting.
					files.add(master.xmgr.storageFileGet());
					
				}
				
				/* DownLoadManger AutomaticUpdate */
				params.clear();
				params.add(master.getDlAutomaticUpdate() + "");
				commands += XmlCommandBuilder.buildXmlCommand(master, "dlAutomaticUpdateSet", params);
				
				/* DownLoadManger Hour of the update's */
				params.clear();
				params.add(master.getDlHour());
				commands += XmlCommandBuilder.buildXmlCommand(master, "dlHourSet", params);
				
				/* DownLoadManger AmPm of the update's */
				params.clear();
				params.add(master.getDlHourAmPm());
				commands += XmlCommandBuilder.buildXmlCommand(master, "dlHourAmPmSet", params);
				
				/* DownLoadManger Email confirmation update's */
				params.clear();
				params.add(master.getDlEmailConfirmation() + "");
				commands += XmlCommandBuilder.buildXmlCommand(master, "dlEmailConfirmationSet", params);
				
				/* Upload the config */
				params.clear();
				params.add(3);
				
				commands += XmlCommandBuilder.buildXmlCommand(master, "putConfiguration", params);

				/* LDAP */
				files.add(adManager.getInstance().fileGet());
				
				files.add(PolicyRegistry.getInstance().getPoliciesFilePath());

				if (master.licenseFeatures.hasProxyFeature()) {
					List<String> bypassFiles = proxyBypassAuthentication.getInstance().filesGet();
					files.addAll(bypassFiles);
				}
				
				/* List hack */
				listhackInterface lhInf =
						listhackInterface.getInstance();					
				lhInf.getStandardListPlugin();
					
				files.add(utilProductPaths.createDbPath("wcuck.cfg"));
				
				/* account file */
				AccountManager manager = AccountManager.getInstance();
				files.add(utilProductPaths.createDbPath(manager.getAccountsFileName()));
			
				GaiFiles gi = GaiFiles.getInstance();
				files.addAll(gi.getFilePaths());
				
				/* dynamic categories */
				FileUtils finder = new FileUtils();
				String path = utilProductPaths.getCategoriesDirectory();
				
				// getFilesInDirectory leaves its result in the fileNames field rather than
				// returning it, so the field is read right after each scan.
				finder.getFilesInDirectory(path);
				String list[] = finder.fileNames;
				for(int i = 0; i < list.length; i++)
				{
					String filePath  = utilProductPaths.createPath(path, list[i]);
					files.add(filePath);
				}
					
				/* Custom Dynamic categories */
				path = utilProductPaths.getCustomCategoriesDirectory();
				// The same finder is reused for the custom directory, and its fileNames are read
				// again after this second scan.
				finder.getFilesInDirectory(path);
				list = finder.fileNames;
				for(int i = 0; i < list.length; i++)
				{
					String filePath	= utilProductPaths.createPath(path, list[i]);
					files.add(filePath);
				}
				
				// Transfer the collected files to the secondary.
				params.clear();
				// transferFile receives the collected paths, this node's unique name, the master
				// and 0.
				params.add(files);
				params.add(array.getInstance().localGet().uniqueNameGet());
				params.add(master);
				params.add(0);
				commands +=	XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities", "transferFile", params);
				
				/* restart service */
				params.clear();
				// Restart comes last in the script, so the secondary restarts only after its files
				// and settings are in place.
				commands +=	XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities", "restartService", params);
				commands += "</TOP>";
	
				if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(jobName, "performJob", "XML Command msg(" + commands + ")");
				
				ArrayDataRequest data_request = new ArrayDataRequest(
					data, RequestEncoder.scriptRequest(commands));

				/* Enable the auto response log */
				data_request.enableResponseLog();

				/* Actually fire the request */
				data_request.run();			
				
				// Only secondaries that are still OK after the batch are awaited. Failed ones are
				// never added, so the wait never depends on a callback from them.
				if(data.isOk())
				{				
					// notifyRebootComplete may remove names from the set on another thread at the
					// same time, hence the lock around the add.
					lock.acquireUninterruptibly();
						waitingSecondaries.add(data.uniqueNameGet());
						anyRestarted = true;
					lock.release();
				}
			}
		}

		if(anyRestarted)
		{
			// Now pause for reboot notifications
			try {
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "performJob", "Sleeping for up to 30s!");
		
				// 5 × 60 × 1000 = 300000 ms, five minutes. Sleeping the full pause means no
				// callback emptied the set, and the log that follows lists the secondaries still
				// missing.
				long pauseTime = 5 * 60 * 1000L;
				Thread.sleep(pauseTime);
				/* Warn the user that the process failed. */
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "performJob",
							"ERROR: Did not get call backs from: " + waitingSecondaries);
			} catch (InterruptedException e) {
				// An interrupt comes from notifyRebootComplete once every awaited secondary has
				// reported. It ends the sleep early and is treated as success.
				if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(jobName, "performJob", "OK: Finish job, got notified!.");
			}
		}
		
		if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(jobName, "performJob", "END OF SYNCHRO JOB.");
		
		// True is returned on every path, whether or not requests failed or callbacks arrived.
		return true;
	}
	
	/**
	 * Called with a secondary's name when it reports its restart. Removing an unknown or
	 * already-removed name leaves the set unchanged, but if the set is then empty the worker is
	 * still interrupted.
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
			// Interrupting only when the set is empty makes the worker wait for the last awaited
			// secondary, not the first.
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
