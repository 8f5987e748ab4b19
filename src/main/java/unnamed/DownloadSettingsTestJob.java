/*
 * Job that runs the list download tests against the given server configuration and keeps any
 * ListDownloadException for the caller to read afterwards.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class DownloadSettingsTestJob extends Job {
	private final String tag = "jobQueueDataListDownloadTest";
	private ListDownloadException error;
	private cfsCfgMaster config;
	
	public DownloadSettingsTestJob(cfsCfgMaster serverConfig) {
		super(JobLabels.listLabel(), 0);
		setDescription("Download Settings Test");
		this.error = null;
		this.config = serverConfig;
	}

	@Override
	public boolean performJob() {
		boolean retval = true;
		try{
			ListDownloadTest.runDownloadTests(config);
		}catch(ListDownloadException exc){
			// The exception is kept instead of rethrown, so getError and getResult return it while
			// performJob still reports success.
			error = exc;
		}
		setResultStatus(true);
		setResultDescription("Successfully performed download test");
		return retval;
	}

	public ListDownloadException getError() {
		return error;
	}

	public ListDownloadException getResult() {
		return error;
	}

	public boolean isFinished() {
		return isCompleted();
	}
}
