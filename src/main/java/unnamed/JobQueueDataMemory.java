/*
 * A job that restarts the given service and then pauses 30 seconds; it is kept off the job queue
 * listing but marked reportable.
 */
package unnamed;

import wc.utils.utilShutdown;

public class JobQueueDataMemory extends Job {

	private static final String jobName = "jobQueueDataMemory";
	
	private ProductVersion service
			= null;
	
	public JobQueueDataMemory(
			ProductVersion myService){

        super(
        		JobLabels.memoryLabel(),
        		0);
        
        service = myService;
        
        /*
         * This is a job we don't want cluttering up the job queue.
         */
        super.setQueued(false);
        super.setReportable(true);
        super.setDescription(
        		JobLabels.changingMemorySettingsLabel());
	}
	
	@Override
	public boolean performJob() {
		
		utilShutdown.restartService(service);
		// The fixed pause follows the restart, and true is returned whenever both calls return
		// normally.
		SystemUtils.sleepAndLog(30000L);

		return true;
	}

}
