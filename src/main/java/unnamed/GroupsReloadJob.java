package unnamed;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 *  Runs the import operation and then reloads the groups and IDs, the cached
 *  policies, the block protocols and the secondaries.
 */
public class GroupsReloadJob extends Job {
	/**
	 * This is the component name used in the log lines.
	 */
	private final String jobName = "jobQueueDataGroupsAndIds";
	private GaiOperation importer = null;
	private FilterCommMaster cacheManager = null;
	private BlockProtocolJob blockProtocolsJob = null;

	public GroupsReloadJob(GaiOperation gai) {
		super(JobLabels.gaiLabel(), 0);
		setQueued(false);
		importer = gai;
		setDescription(JobLabels.groupsAndIdsLabel());
	}

	/**
	 * Later reloads run only if the import succeeded. A failure is logged and ends the job as
	 * failed.
	 */
	@Override
	public boolean performJob() {
		if (importer != null) {
			if (!importer.run()) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(jobName, "performJob", "ERROR: The job failed to complete successfully. Msg(" + importer.getStatus() + ")");
				setResultStatus(false);
				setResultDescription("Failed to reset & reload Groups and IDs. Msg(" + importer.getStatus() + ")");
				return false;
			} else {
				ListMatcher.loadGroupIds();
				
				if (cacheManager != null) {
					// Invalidates each cached area after the groups and IDs are reloaded.
					cacheManager.isAllowed("gai");
					cacheManager.isAllowed("policies");
					cacheManager.isAllowed("content_policies");
					cacheManager.isAllowed("monitored_ids");
				}
				
				if (blockProtocolsJob != null) {
					blockProtocolsJob.performJob();
				}
				
				// Secondaries get the new files only after the primary has reloaded.
				if (array.getInstance().hasSecondaries()) {
					//Now has to resync other servers too
					AdConfiguration sync = new AdConfiguration();
					sync.sendGaiFiles(array.getInstance().arraysCommGet());
				}
			}
		}
		
		setResultStatus(true);
		setResultDescription("Successfully reset & reloaded Groups and IDs");

		return true;
	}

	@Override
	public int getPercentComplete() {
		int rc = super.getPercentComplete();

		if (importer != null) {
			rc = importer.getProgress();
		}

		// The job never shows complete from the importer's progress alone; values above 100 are
		// capped at 99.
		if (rc > 100) {
			rc = 99;
		}

		return rc;
	}
	
	public final void setCacheManager(FilterCommMaster cm) {
		this.cacheManager = cm;
	}

	public final void setAuditHandler(FilterCommMaster cm) {
		setCacheManager(cm);
	}

	public final void auditHandlerSet(FilterCommMaster cm) {
		setCacheManager(cm);
	}

	/**
	 * Lets the job be listed as waiting, and be removed, in the job queue.
	 */
	public final void startJob() {
		setQueued(true);
	}

	public final void jobOptionSet() {
		initBlockProtocols();
	}

	/**
	 * This must be called before performJob, or the block protocols are not reloaded.
	 */
	public final void initBlockProtocols() {
		blockProtocolsJob = new BlockProtocolJob(getOwner(), utilProductPaths.createDbPath("blockprotocols.cfg"));
	}
}
