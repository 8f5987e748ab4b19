package unnamed;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public abstract class NetworkJob extends Job
{

	/**
	 * This name tags every log and event message of the job.
	 */
	public final String jobName = "NetworkJobQueueData";

	/** Time to wait after making changes, before waiting for confirmation */
	private Long applyDelayMs = 60*1000L;

	/** Time to wait for confirmation before undoing changes**/
	private Long confirmTimeoutMs = 30*1000L;

	/** Actual object used to wait and notify in performJob & confirmChanges **/
	private final Object confirmLock = new Object();

	/** True when confirmation is expected **/
	private boolean awaitingConfirmation = false;

	/** True when confirmed **/
	private boolean confirmed = false;
	
	/**
	 * Default constructor.
	 */
	public NetworkJob()
	{
		super(JobLabels.networkLabel(), 0);
		// this job is not queued
		this.setQueued(false);
	}

	public abstract boolean applyChanges();
	public abstract boolean revertChanges();
	public abstract boolean verifyChanges();

	
	/**
	 * The behavior in this function is simple:
     *    1 ) Apply needed changes
     *    2 ) Wait for changes to take effect and wait for confirmation
     *    3 ) If no confirmation arrives, revert changes and return false
     *    4 ) If confirmed, verify the changes and return the result
     * See individual methods to see how to extend this Job.
	 */
	@Override
	public final boolean performJob()
	{
		boolean result = false;
		
		//1) apply needed changes
		if (!applyChanges())
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(jobName,"performJob", "ERROR: Unable to perform task. ");
		}
		else
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName,"performJob", "OK: Network task peformed, Waiting ("+ applyDelayMs + ") for changes to take effect before waiting for confirmation.");
			
			//2 wait
			SystemUtils.sleepAndLog(applyDelayMs);
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName,"performJob", "OK: Waiting for confirmation, up to ("+ confirmTimeoutMs+ ") milliseconds.");
			
			//2 wait for confirmation (notification)
			confirmed = false;
			awaitingConfirmation = true;
			try
			{
				synchronized (confirmLock)
				{
					// wait may return early on a spurious wakeup; the confirmed flag, not the
					// return, decides the outcome.
					confirmLock.wait(confirmTimeoutMs);
					awaitingConfirmation = false;
					
					// confirmed is reset before each wait, so a reused instance needs a fresh
					// confirmation.
					if(confirmed)
					{
						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(jobName,"performJob", "OK: Confirmation received! Applying changes.");
						
						result = verifyChanges();
						
						if(result)
						{
							if (logging.getInstance().pminReady())
								logging.getInstance().pmin(jobName,"performJob", "Changes applied. Task successful.");
						}
						else
						{
							// error
							if (logging.getInstance().pminReady())
								logging.getInstance().pmin(jobName,"performJob", "ERROR: Changes not applied correctly.");
							
							loggingEvent.systemError("NetworkJobQueueData:performJob: ERROR: Changes not applied correctly.");
						}
					}
					else
					{
						// A timeout without confirmation reverts the changes and fails the job.
						undoChanges("Timeout");
						result = false;
					}
				}
			}
			catch (InterruptedException e)
			{
				awaitingConfirmation = false;
				undoChanges("Interrupt ("+e.toString()+")");
				result = false;
			}
		}

		return result;
	}

	private final void undoChanges(String why)
	{
		final String mn = "performUndo";
		
		loggingEvent.systemError(jobName + ":" + mn + ": ERROR: Confirmation not received.("+why+")");

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(jobName,mn, "ERROR: Confirmation NOT received!!! Reverting changes.");

		if(revertChanges())
		{
			// good, changes reverted
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName,mn, "OK: Changes reverted.");
		}
		else
		{
			// changes not reverted
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName,mn, "ERROR: Unable to revert changes.");
		}
	}

	/**
	 * Calling this function will confirm the network changes were correctly set up.
	 * You have confirmTimeoutMs milliseconds to call this function before this job will
	 * assume something went wrong with the settings and revert everything by its own.
	 */
	public final boolean confirmChanges()
	{
		boolean confirmOk = false;
		
		// Calls before the apply delay has passed are rejected and must be retried.
		if (awaitingConfirmation)
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "confirmChanges", "Confirming changes received and working.");
	
			// notify the performjob function, which will apply the confirmed changes
			synchronized(confirmLock)
			{
				confirmed = awaitingConfirmation;
				confirmLock.notify();
				confirmOk = confirmed;
			}
		}
		else
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(jobName, "confirmChanges", "Job not yet waiting for confirmation, try again.");
		}
		
		return confirmOk;
	}

	public final void setConfirmTimeoutMs(Long confirmTimeoutMs)
	{
		// preserve the current value unless the input is positive
		if(confirmTimeoutMs > 0)
			this.confirmTimeoutMs = confirmTimeoutMs;
	}

}
