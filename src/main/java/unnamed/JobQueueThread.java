package unnamed;

import java.util.concurrent.TimeUnit;

import wc.utils.logging.logging;

/**
 * The base for a queue thread that holds at most one current job, guarded by a permit lock, and
 * pulls jobs of its type from a shared source.
 */
public abstract class JobQueueThread extends Thread {

    private static final String LOG_NAME   = "jobQueueThread";

    /**
     * A primary or secondary runs two job queues, one local and the
     * other remote, which pull from the same job source.
     */
    public Job             currentJob = null;
    public PermitSemaphore lock       = null;   // For enforcing 1 job at a time.  handled by tryAcquire(), acquireUninterruptable() etc.
    public int             queueType  = 1;      // For specifying the correct job to be run from the jobSource.
    public JobProvider     jobSource  = null;   // The provider of jobs to be run.
    public long            delayMs    = 0;      // Wait this long for requests to start processing.
    public long            lastJobStart  = 0;


    public JobQueueThread(JobProvider aJobSource, long aDelayMs) {  // Constructor
        lock = new PermitSemaphore();
        jobSource = aJobSource;
        delayMs = aDelayMs;
    } // end Contructor()


    @Override
    public abstract void run();


    public void rescheduleMonitor(long aTimeOutMs) {
        /* Default is do nothing. */
    } // end rescheduleMonitor()


    /**
     * Sleeps for the given time unless an interrupt is already pending.
     */
    public final void pause(long aDelayMs) {
        // Thread.interrupted clears the flag, so one early interrupt skips exactly one sleep.
        if (!interrupted()) {
            try {
                sleep( aDelayMs );
            } catch(InterruptedException ie)  {
                if (logging.getInstance().pminReady()) logging.getInstance().pmin("jobQueueThread", "pause", "Queue waking up from (" + aDelayMs + ") sleep to check for updates.");
            }
        } else {
            /** Did not sleep because interrupt was called ahead of time. */
            if (logging.getInstance().pminReady()) logging.getInstance().pmin("jobQueueThread", "pause", "Queue not sleeping for (" + aDelayMs + ") because interrupt was called before it got a chance to sleep.");
        }
    } // end pause();


    /**
     * Get the job that is currently being run.  Return null if the
     * queue has no current job.  Lock before read.
     */
    public final Job getCurrentJob() {
        lock.acquireUninterruptibly();
        Job tempJob = currentJob;
        lock.release();
        return tempJob;
    } // end getCurrentJob()


    /**
     * Put a job in this queue, overwriting any current job.  Lock
     * before write.
     */
    public final void setCurrentJob(Job aJob) {
        lock.acquireUninterruptibly();
        currentJob = aJob;
        // Setting a job, including null, resets the start time; isTimedOut therefore measures from
        // the moment the job was last set or cleared.
        this.lastJobStart = System.currentTimeMillis();
        lock.release();
    } // end setCurrentJob()


    /**
     * Takes the current job if the lock is obtained within 100 ms and
     * the job matches the given queue type.
     */
    public final Job takeJob(int aQueueType) {
        Job me = null;
        try {
            // Waits at most 100 ms for the lock, so a busy queue yields null instead of blocking
            // the caller.
            if (lock.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                if (currentJob != null && JobQueueLocation.matchesSchedule(currentJob.getType(), aQueueType)) {
                    me = currentJob;
                    currentJob = null;
                    // A zero start time tells isTimedOut that no start time is recorded.
                    this.lastJobStart = 0;
                }
                lock.release();
            }
        } catch (InterruptedException ie) {
            me = null;
        }
        return me;
    } // end takeJob()


    public final int getQueueType() {
        return queueType;
    } // end getQueueType()


    /**
     * Returns true if the current job was set longer ago than maxJobMs.
     * Is not true if no start time is recorded.
     */
    public final boolean isTimedOut(long maxJobMs) {
        // For example, a job set 130000 ms ago with maxJobMs 120000 gives true; a start time of 0
        // always gives false.
        return (this.lastJobStart != 0 ? System.currentTimeMillis() - this.lastJobStart > maxJobMs : false);
    } // end isTimedOut()

} // end JobQueueThread{}
