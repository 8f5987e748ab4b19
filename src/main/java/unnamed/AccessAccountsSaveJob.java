package unnamed;

/**
 * Job that saves the Access Accounts data to disk.
 */
public final class AccessAccountsSaveJob extends Job {

	/**
	 * The name of this job as it appears in the JobQueue.
	 */
	private final String jobName = "jobQueueDataBrowserUserAccountXmlWrite";

	/**
	 * Constructs an AccessAccountsSaveJob.
	 */
	public AccessAccountsSaveJob() {
		super(JobLabels.savingAccountsLabel(), 0);
		this.setDescription(JobLabels.savingUserAccountInfoLabel());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performJob() {
        boolean saved = ReportSession.saveAccessAccounts();
		
		this.setResultStatus(saved);
		this.setResultDescription(saved ? "Successfully saved Access Accounts data to disk" : "Unable to save Access Accounts data to disk");
		
		return saved;
	}
}
