/*
 * A job that handles this box's secondary startup step. It fails when no primary is configured;
 * otherwise it asks ArraySyncTask to send the startup notice. It also acts as the response sink
 * that logs each box's reply.
 */
package unnamed;

import wc.utils.array.array;
import wc.utils.logging.logging;

public class JettySecondaryStartupJob
	extends Job
	implements CommResponseSink
{
	private final String queueName = "jobQueueDataArrayJettySecondaryStartup";

	public JettySecondaryStartupJob()
	{
		super(JobLabels.arrayLabel(), 0);
	}	

	@Override
	public synchronized void addEntry(String entry, CommMessage request, HttpRequestHeader header, HttpResponseHeader hrspObj, String object)
	{
		String functionName = "communicationComplete";

		if (object != null)
		{
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(queueName, functionName, "ERROR: Could not communicate restart complete to " + entry + ". " + object);
			}
		}
		else
		{
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(queueName, functionName, "Restart job added for (" + entry + "), wait for it's notification.");
			}
		}
	}

	@Override
	public boolean performJob()
	{		
		// The job returns true in both branches, so the outcome is reported through the result
		// status and description.
		if (array.getInstance().primaryGet() == null)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(queueName, "performJob", "ERROR: No primary configured on this box (" + array.getInstance().toString() + ")");
			}

			setResultStatus( false);
			setResultDescription("ERROR: No primary configured.");
		}
		else
		{
			ArraySyncTask asc = new ArraySyncTask();
			asc.notifyStartup();
		}

		return true;
	}
}
