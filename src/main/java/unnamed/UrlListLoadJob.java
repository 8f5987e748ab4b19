/*
 * Job that passes its list ID to the configuration master's setProfiling. It then records success
 * only when the shared list instance is disabled and also either locked or outdated. setCfgMaster
 * must be called first, since with the default null master performJob throws NullPointerException.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;

public class UrlListLoadJob extends Job
{
	private final String jobName = "jobQueueDataLoadList";

	private cfsCfgMaster cfgMaster = null;
	/**
	 * Stays -1 until setListId is called; performJob passes it on as is.
	 */
	private int listId = -1;


	public UrlListLoadJob()
	{
		super(JobLabels.listLabel(), 0);

		setDescription(JobLabels.loadingUrlListLabel());
	}


	@Override
	public boolean performJob()
	{
		boolean success = false;

		cfgMaster.setProfiling(Integer.valueOf(listId));

		if (listhackInterface.getInstance().isListDisabled() && (listhackInterface.getInstance().isListLocked() || listhackInterface.getInstance().isListOutdated()))
		{
			success = true;
		}
		else
		{
			success = false;
		}

		if (success)
		{
			setResultStatus(true);
			setResultDescription("Successfully loaded the Acmeware URL List");
		}
		else
		{
			setResultStatus(false);
			setResultDescription("Failed to loaded the Acmeware URL List");
		}

		return(false);
	}


	public final void setCfgMaster(cfsCfgMaster cfgMaster)
	{
		this.cfgMaster = cfgMaster;
	}


	public final void setListId(int listId)
	{
		this.listId = listId;
	}


	public final cfsCfgMaster getCfgMaster()
	{
		return(cfgMaster);
	}


	public final int getListId()
	{
		return(listId);
	}


	public static final String getDefaultJobName()
	{
		return(JobLabels.listLabel());
	}
}
