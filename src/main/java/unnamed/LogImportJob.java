/*
 * Finds logfiles whose data falls in an import timeframe and queues an import job for each one not
 * already queued, then records the outcome as the job result. performJob delegates to
 * importLogfiles. importLogfiles first runs a logfile search job and picks the timeframe: the
 * previous day, or everything up to the current hour when import-all is configured. It then asks
 * the configuration master for candidate logs and enqueues each remaining name in sorted order. A
 * single text report is built along the way and written as one import event at the end. The static
 * helpers queue import or import-removal jobs for one logfile, either looked up by name or given
 * directly.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public class LogImportJob extends Job
{
	/**
	 * Source name passed with every diagnostic log line from this class.
	 */
	private static final String jobName = "jobQueueDataImports";

	/**
	 * Starts at -1 and is overwritten by each enqueue in importLogfiles; as an instance field it
	 * keeps the last value between runs of the same job object.
	 */
	private int lastEnqueueResult = -1;


	public LogImportJob()
	{
		super(JobLabels.importSyncLabel(), 1);

		setDescription(JobLabels.searchingNewLogsLabel());
	}


	@Override
	public boolean performJob()
	{
		boolean success = importLogfiles();

		if (success)
		{
			setResultStatus(true);
			setResultDescription("Successfully imported logfiles");
		}
		else
		{
			setResultStatus(false);
			setResultDescription("Failed to import logfiles");
		}

		return(success);
	}


	/**
	 * Returns true when at least one log was queued with a result other than -1, or when there was
	 * nothing to queue. Returns false when logs were found but every enqueue returned -1, or when
	 * cancellation stopped the loop before any enqueue succeeded. Example: three names queued with
	 * results 0, -1 and 0 give true; a single name returning -1 gives false.
	 */
	private boolean importLogfiles()
	{
		boolean success = false;

		// Collects the whole run's report, which is emitted only once at the end, so a run that
		// throws before then logs none of it.
		StringBuffer logger = new StringBuffer();

		logger.append("\n" + "=========================================================");

		// Runs the logfile search to completion on this thread, with this job as parent, before
		// the lookup below; its return value is not checked, so the import goes on whatever the
		// search reports.
		LogfileSearchJob automaticImport = new LogfileSearchJob(ProxyServer.config, null, false);
		automaticImport.setParentJob(this);
		automaticImport.performJob();

		List bounds = DateUtil.previousDayBounds();

		// Element 0 is the lower bound and element 1 the upper bound, both as Long timestamps; the
		// casts throw ClassCastException if either is another type.
		long lowerBoundTimestamp = ((Long)bounds.get(0)).longValue();
		long upperBoundTimestamp = ((Long)bounds.get(1)).longValue();

		// Import-all widens the window. The lower bound is found by subtracting
		// cfsCfgMaster.activationKey from now when importDataDeleteTime is above -1, and is
		// otherwise a fixed 1980 start. The upper bound becomes the start of the current hour, so
		// the hour still in progress is left out.
		if (ProxyServer.config.isImportDataAll())
		{
			if (cfsCfgMaster.importDataDeleteTime > -1)
			{
				lowerBoundTimestamp = DateUtil.subtractIntervalFromNow(cfsCfgMaster.activationKey);
			}
			else
			{
				lowerBoundTimestamp = DateUtil.parseColonTimestamp("01:Jan:1980:12:00:00:" + DateUtil.amLabel);
			}

			upperBoundTimestamp = DateUtil.startOfHour(DateUtil.nowMillis());
		}

		loggingEvent.importData("timeframe \"" +
				DateUtil.formatDefaultLocaleDateTime(lowerBoundTimestamp) +
				"\" to \"" +
				DateUtil.formatDefaultLocaleDateTime(upperBoundTimestamp) +
				"\"");
		logger.append("\n" + "Getting logs to import from \"")
			  .append(DateUtil.formatDefaultLocaleDateTime(lowerBoundTimestamp))
			  .append("\" to \"")
			  .append(DateUtil.formatDefaultLocaleDateTime(upperBoundTimestamp))
			  .append("\"");

		// Each element is cast to LogfileData below; an empty result leaves the name set empty and
		// leads to the no-logs branch unless the job is cancelled.
		List logsToImport = cfsCfgMaster.xmgr.getLogsToImport(lowerBoundTimestamp, upperBoundTimestamp);

		logger.append("\n" + "Found \"")
			  .append(logsToImport.size())
			  .append("\" logs to import:");

		//
		// Collect the names of the logs; the ones already queued are removed below
		//
		Set logNames = new HashSet();

		for (Iterator li = logsToImport.iterator(); li.hasNext();)
		{
			LogfileData log = (LogfileData)li.next();

			logger.append("\n")
				  .append("\t")
				  .append(log.getFullName())
				  .append("(")
				  .append(log.getStatus())
				  .append(") - (")
				  .append(DateUtil.formatDefaultLocaleDateTime(log.getFirstRecordedTime()))
				  .append(":")
				  .append(DateUtil.formatDefaultLocaleDateTime(log.getLastRecordedTime()))
				  .append(") - (")
				  .append(DateUtil.formatDefaultLocaleDateTime(log.getFirstImportedTime()))
				  .append(":")
				  .append(DateUtil.formatDefaultLocaleDateTime(log.getLastImportedTime()))
				  .append(")");

			// Because this is a set, two logs with the same full name make one entry, yet both
			// pass the name check in the enqueue loop and are both queued.
			logNames.add(log.getFullName());
		}
		logger.append("\n" + "-----------------------------" + "\n");
		logger.append("\n" + "JobQueue: " + "\n");
		logger.append(jobQueue.getInstance().toString());
		logger.append("\n" + "-----------------------------" + "\n");
		if (!logNames.isEmpty())
		{
			// After this call the set is reported as the names not yet in the queue, and only logs
			// whose names remain in it are enqueued below.
			jobQueue.getInstance().getMissingImportLognames(logNames);

			logger.append("\n" + "\"")
				  .append(logNames.size())
				  .append("\" logs not in the queue already:");

			for (Iterator li = logNames.iterator(); li.hasNext();)
			{
				String logName = (String)li.next();

				logger.append("\n")
					  .append("\t")
					  .append(logName);
			}
		}
		logger.append("\n" + "-----------------------------" + "\n");

		if (!logNames.isEmpty() || isCanceled())
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "importLogs", "number of raw logs to import(" + logNames.size() + ")");

			//
			// Queue the logs in their natural sort order.
			//
			Collections.sort(logsToImport);

			// Walks the full sorted candidate list rather than the name set, so queueing follows
			// that order; the sort above throws ClassCastException unless the elements are
			// mutually Comparable.
			for (Iterator ri = logsToImport.iterator(); ri.hasNext();)
			{
				LogfileData log = (LogfileData)ri.next();

				// Checked before each enqueue, so logs queued earlier in this loop stay queued and
				// the rest are skipped.
				if (isCanceled())
				{
					logger.append("\n" + "\tCancelled while trying to enqueue \"")
						  .append(log.getFullName())
						  .append("\"");
					break;
				}

				if (logNames.contains(log.getFullName()))
				{
					// Adds to the back of the queue with the fixed owner "admin" and alias
					// "Administrator".
					lastEnqueueResult = enqueueImportJob2(false, log, "admin", "Administrator");

					logger.append("\n" + "\tQueued \"")
						  .append(log.getFullName())
						  .append("\" with a result of \"")
						  .append(lastEnqueueResult)
						  .append("\"");

					// Any result other than -1 counts, including the non-zero values that
					// enqueueImportJob2 logs as added and already running.
					if (lastEnqueueResult != -1)
					{
						success = true;
					}
				}
			}
		}
		else
		{
			// Having nothing to queue counts as success: the warning below is logged and
			// optionally emailed, and the result stays true even if the email fails.
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "importLogs", "there are no logs to import. it is possible all data has been imported already.");

			StringBuffer msg = new StringBuffer();
			msg.append("\n");
			msg.append("The automatic Import data process found no \"new\" logfiles to import.");
			msg.append("\n");
			msg.append("Please check your Import data screens to verify that this was an expected result.");
			msg.append("\n");

			if (logging.getInstance().psapReady())
				logging.getInstance().psap(jobName, "importLogs", msg.toString());

			if (ProxyServer.config.getImportDataErrorReport())
			{
				StringBuffer subject = new StringBuffer();

				// The alias prefixes the subject only when getEmailServerName() is true and the
				// alias differs from the product name and version joined by a space; otherwise the
				// subject starts with the product title.
				if (ProxyServer.config.getEmailServerName() && !(ProxyServer.config.getServerAliasName().equals(cfsCfgMaster.licenseFeatures.getProductName() + " " + cfsCfgMaster.licenseFeatures.getProductVersion())))
				{
					subject.append(ProxyServer.config.getServerAliasName());
					subject.append(": ");
				}

				subject.append(cfsCfgMaster.licenseFeatures.getProductTitle());
				subject.append(" : Automatic Import Data Warning");

				int emailPort = DateFormatter2.parseInt(25, ProxyServer.config.getEmailServerPort());
				Defaults mailer = new Defaults(emailPort);
				// A configured username or password of "NOT_SET" is passed as null.
				boolean emailSent = mailer.sendEmail(ProxyServer.config.getEmailServer(),
														  ProxyServer.config.getEmailAddressAdministratorFrom(),
														  ProxyServer.config.getEmailAddressAdministratorTo(),
														  subject.toString(),
														  "",
														  msg.toString(),
														  ProxyServer.config.getEmailUsername().equals("NOT_SET") ? null : ProxyServer.config.getEmailUsername(),
														  ProxyServer.config.getEmailPassword().equals("NOT_SET") ? null : ProxyServer.config.getEmailPassword());

				if (!emailSent)
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(jobName, "importLogs", "ERROR:email to customer failed. msg(" + msg.toString() + ")");
				}
			}

			success = true;
		}

		logger.append("\n" + "=========================================================" + "\n");

		loggingEvent.importData(logger.toString());

		return(success);
	}


	/**
	 * Looks up the logfile by name and queues an import data job for it.
	 *
	 * @return the enqueue result, or -1 if the logfile could not be found
	 */
	public static final int enqueueImportJobByName(boolean atFront, String logName, String thisOwner, String thisOwnerAlias)
	{
		int enqueueResult = -1;

		//
		// Need to split logName in order to get app type so we can get the right uld.
		// example MSFTpn_20030820.log
		//
		String[] splitName = logName.split("_", 2);
		// Splits at the first underscore only: "ab_c_d" gives type "ab" and date part "c_d". A
		// name with no underscore yields one element, so the date part is null and the
		// one-argument lookup is used.
		String appType = splitName[0];
		String dateName = (splitName.length > 1) ? splitName[1] : null;

		LogfileData logData = (dateName == null) ? cfsCfgMaster.xmgr.getUtilLogfileData(appType) :
												   cfsCfgMaster.xmgr.getUtilLogfileData(appType, dateName);

		// A failed lookup returns -1 without queueing, the same value as a failed enqueue, so the
		// return value alone does not show which step failed.
		if (logData != null)
		{
			enqueueResult = enqueueImportJob2(atFront, logData, thisOwner, thisOwnerAlias);
		}
		else
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(jobName, "enqueueImportJob(String)", "ERROR: Could not obtain uld for (" + logName + ")");
		}

		return(enqueueResult);
	}


	/**
	 * Queues an import data job for the given log file.
	 *
	 * @param  atFront true: add jobs at the front of the queue, false: add jobs at the end of the queue.
	 * @param  logData is the log file to import
	 * @param  owner  the owner of the job
	 * @param  ownerAlias  the identity of the job
	 * @return The result of the enqueue (0 - queued, -1 - failed).
	 */
	public static final int enqueueImportJob2(boolean atFront, LogfileData logData, String owner, String ownerAlias)
	{
		int enqueueResult = -1;
		// Builds the request with fixed settings: thresholding disabled, id type 2, anonymous IDs
		// off, one visit per report and an empty category set. The logfile's own configuration and
		// its importing start and stop times are copied in.
		cfsJobRequestData reqData = new cfsJobRequestData(JobLabels.importDataLabel(), 0, ReportRequestThread.typeImport());
		reqData.setDescription("Importing data for logfile " + logData.getFullName());
		reqData.importDataSet();
		reqData.setOwner(owner);
		reqData.identitySet(ownerAlias);
		reqData.thresholdingForThisReportSet(CategoryConstants.getDisableLabel());
		reqData.logfileConfigurationSet(logData.getConfiguration());
		reqData.idTypeSet(2);
		reqData.utilLogfileDataSet(logData);
		reqData.anonymousIdsSet(false);
		reqData.visitsForThisReportSet(1);
		reqData.startDateTimeSet(logData.getImportingStartTime());
		reqData.stopDateTimeSet(logData.getImportingStopTime());
		reqData.selectedCategoriesSet(new HashSet());

		enqueueResult = jobQueue.getInstance().enqueue(reqData, atFront);

		// Only result 0 marks the logfile in use. A result of -1 is logged as an error, and any
		// other value is logged as added and already running, without marking.
		if (enqueueResult == 0)
		{
			logData.markInUse();
		}
		else
		{
			if (enqueueResult == -1)
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(jobName, "enqueueImportJob(utilLogfileData)", "ERROR:unable to add import data job to the queue for(" + logData.getFullName() + ")");
			}
			else
			{
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(jobName, "enqueueImportJob(utilLogfileData)", "OK:import data job added to the queue and is now running for(" + logData.getFullName() + ")");
			}
		}

		return(enqueueResult);
	}


	/**
	 * Looks the logfile up with the same split as enqueueImportJobByName and queues its removal
	 * job; returns -1 without queueing when the lookup fails.
	 */
	public static final int enqueueImportDeleteJobByName(String logName, String owner)
	{
		int addStatus = -1;
		//
		// Need to split logName in order to get app type so we can get the right uld.
		// example MSFTpn_20030820.log
		//
		String[] splitName = logName.split("_", 2);
		String appType = splitName[0];
		String dateName = (splitName.length > 1) ? splitName[1] : null;
		LogfileData logData = (dateName == null) ? cfsCfgMaster.xmgr.getUtilLogfileData(appType) :
												   cfsCfgMaster.xmgr.getUtilLogfileData(appType, dateName);

		if (logData != null)
		{
			addStatus = enqueueImportDeleteJob2(logData, owner);
		}
		else
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(jobName, "enqueueImportDeleteJob(String)", "ERROR: Could not obtain uld for (" + logName + ")");
		}

		return(addStatus);
	}


	/**
	 * Marks the logfile in use before enqueueing, whatever the enqueue result turns out to be, and
	 * puts the removal job at the front of the queue; the status is logged and returned as is.
	 */
	public static final int enqueueImportDeleteJob2(LogfileData logData, String owner)
	{
		int addStatus = -1;
		logData.markInUse();
		ImportDataDeleteJob job = new ImportDataDeleteJob(JobLabels.removeImportLabel(), 1, logData, ProxyServer.config);
		job.setDescription("Removing Import data for logfile " + logData.getFullName());
		job.setOwner(owner);
		addStatus = jobQueue.getInstance().enqueue(job, true);
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(jobName, "enqueueImportDeleteJob(utilLogfileData)", "Job Queue status for adding (" + addStatus + ")");

		return(addStatus);
	}
}
