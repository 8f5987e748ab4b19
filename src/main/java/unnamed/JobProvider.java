package unnamed;

/**
 * Supplies jobs to a worker holding the given permit number.
 */
public interface JobProvider
{
	public boolean isJobAvailable(int permit) throws InterruptedException;
	public Job getNextJob(int permit) throws InterruptedException;
}
