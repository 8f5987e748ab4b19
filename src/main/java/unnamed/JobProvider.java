package unnamed;

/**
 * Supplies jobs to a worker holding the given permit number.
 */
public interface JobProvider
{
	public boolean isJobAvailable(int permit) throws InterruptedException;
	public Job getNextJob(int permit) throws InterruptedException;

	/** The job type labels, as JobLabels gives them. */
	public static String gaiLabel()
	{
		return JobLabels.gaiLabel();
	}

	public static String importDataLabel()
	{
		return JobLabels.importDataLabel();
	}
}
