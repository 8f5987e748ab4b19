package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueueCfg;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Runs jobs of queue type 1 on this thread, one at a time, with a timer that reacts when a job
 * runs too long.
 */
public class LocalJobQueueThread extends JobQueueThread {

    private static final String LOG_NAME     = "jobQueueLocalThread";
    private JobMonitorTimer     monitor      = null;


    public LocalJobQueueThread(JobProvider aJobSource, long aDelayMs) { // Constructor
        super(aJobSource, aDelayMs);
        this.queueType = 1;
        // Names the timer after the thread that builds this queue, which need not be this queue's
        // own thread.
        monitor = new JobMonitorTimer((Thread.currentThread().getName()+"-Timer"), jobSource, queueType);
    } // end Constructor()


    @Override
    public void rescheduleMonitor(long aTimeOutMs) {
        monitor.rescheduleMonitor(aTimeOutMs);
    } // end rescheduleMonitor()


    @Override
    public void run() {
        String  method = "run";
        String token   = "";
        Job     job    = null;
        boolean isDone = false;

        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Queue[local] Running...");
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "wait " + delayMs + "(ms) for all requests to get here before starting...");

        SystemUtils.sleepAndLog(delayMs);
        // Takes the third dash-separated token of the thread name, so the thread name must contain
        // at least two dashes for this to be meaningful.
        token = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);

        /** Keep looping until job is finished or not scheduled. */
        do {
            // The loop ends only on a pass where no job was fetched and none is waiting; any pass
            // that runs a job sets this back to false.
            isDone = true; // Done unless a branch below asks for another pass.
            try {
                /* If there is no job, ask the job provider for a scheduled job of this type, if one is available. */
                if (getCurrentJob() == null) {
                    setCurrentJob( jobSource.getNextJob(queueType) );
                }
                job = getCurrentJob();

                /** At this point, we should have a locked job or null. */
                if (job == null) {
                    if  (jobSource.isJobAvailable(queueType)) {
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Jobs are in queue for local, but not ready. Just wait until jobs are ready.");
                        // Jobs exist but none is ready yet, so wait two minutes (120000 ms) and
                        // poll again instead of letting the thread end.
                        pause(2000 * 60);
                        isDone = false;
                    }

                } else {
                    /** Run the local job. */
                    monitor.scheduleMonitor(job, jobQueueCfg.getInstance().getDelay());

                    /* Set a name to identify the queue type and the job type. */
                    this.setName("Queue[local]"+"-"+job.getType()+"-"+token);

                    if(job.isReportable()) {
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Manual Job");
                    } else {
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Scheduled Job");
                    }

                    // A Throwable from the job is caught below so that one failing job cannot stop
                    // the queue; the job is still treated as done and its result records the
                    // exception.
                    job.setStarted(true);
                    try {
                        job.performJob();
                        job.setCompleted(true);

                    } catch(Throwable t) {
                        /* Call this job done. */
                        loggingEvent.systemError("ERROR: (" + job.toString() + ") caused exception \"" + t + "\"");
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "ERROR: (" + job.toString() + ") threw exception " + t);
                        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_NAME, method, t);
                        job.putResult("EXCEPTION", t.toString());
                    } // end try/catch;

                    // A secondary reports the results back to its primary; the primary itself
                    // releases the jobs that were waiting on this one.
                    if (array.getInstance().isSecondary()) {
                        new JobQueueCommands().notifyJobCompleted(array.getInstance().primaryGet().uniqueNameGet(), job.getResults());
                    } else {
                        for (Job dependent : job.takeDependents()) {
                            dependent.removeDependency(job);
                        }
                        job.lock.release();
                    }

                    /* Set the current job to null && cancel the monitor task. */
                    monitor.cancel();  // Cancel the monitor task.
                    setCurrentJob(null);
                    isDone = false;  // Not really done with jobs until a no-job has been found.
                }

            } catch (InterruptedException ie) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "ERROR: Interrupted local queue. BAD!");
                monitor.cancel();
                setCurrentJob(null);
                isDone = false;
                SystemUtils.sleepAndLog(30 * 1000);
            }
        } while(!isDone);
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "...Queue Dying");

    } // end run()


    /**
     * Monitor how long this job is taking, and cancel it (if
     * configured to do so) if it gets too long.
     */
    public class JobMonitorTimer extends Timer  {

        private static final String LOG_NAME = "jobQueueLocalThreadTimer";

        private MonitorTask task      = null;
        private JobProvider jobSource = null;
        private int         queueType = 1;

        public JobMonitorTimer(String threadToken, JobProvider aJobSource, int aQueueType) { // Constructor
            // A daemon timer thread, so it cannot keep the JVM alive.
            super(threadToken, true);
            jobSource = aJobSource;
            queueType = aQueueType;
        } // end Constructor()


        /**
         * Schedules a one-shot monitor task that fires once the
         * given time limit has been exceeded.
         */
        public void scheduleMonitor(Job aJob, long aTimeOutMs) {
            // Each call replaces the task field, so cancel must run between jobs; otherwise the
            // earlier task stays scheduled with no reference kept here.
            task = new MonitorTask(aJob, jobSource, queueType);
            super.schedule(task, aTimeOutMs);
            if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jobQueueLocalThreadTimer", "jobQueueLocalThreadCancelTask", "Monitoring (" + task.job.getDescription() + ") until (" + DateUtil.formatLongWithAmPm(System.currentTimeMillis()+aTimeOutMs) + ")");
        } // end scheduleMonitor()


        /**
         * Does nothing when no job is being monitored; otherwise it restarts the countdown for the
         * same job with the new timeout.
         */
        public void rescheduleMonitor(long aTimeOutMs) {
            Job tempJob = (this.task != null) ? this.task.job : null;
            if (tempJob != null) {
                // This is the overridden cancel below, which cancels only the task and purges it,
                // so the timer stays usable for the new schedule.
                cancel();
                task = new MonitorTask(tempJob, jobSource, queueType);
                super.schedule(task, aTimeOutMs);
                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug("jobQueueLocalThreadTimer", "jobQueueLocalThreadCancelTask", "Re-Monitoring (" + task.job.getDescription() + ") until (" + DateUtil.formatLongWithAmPm(System.currentTimeMillis()+aTimeOutMs) + ")");
            }
        } // end rescheduleMonitor()


        /**
         * Overridden to null out the task afterwards.
         */
        @Override
        public void cancel() {
            String description = "none";

            if (task != null && task.job != null) {
                description = task.job.getDescription();
            }
            if (task != null && task.job != null) {
                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "cancel", "Cancelling  monitor(" + description + ")...");
                boolean success = false;
                if (task != null) {
                    success = task.cancel();
                } else {
                    success = true;
                }
                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "cancel", "Cancelling  monitor(" + description + ")..." + success);
            } else {
                if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "cancel", "WARNING: No job being monitored.");
            }
            task = null;  // This timer is reused for every job, so return it to baseline.
            int purged = super.purge();  // Removing any referenced cancelled tasks, so that completed task objects can be GC'd
            if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "cancel", "Purged (" + purged + ") jobs from timer.");
        } // end cancel()


        protected class MonitorTask extends TimerTask {

            private static final String LOG_NAME = "jobQueueLocalThreadCancelTask";

            public JobProvider jobSource  = null;
            public Job job        = null;
            public int queueType  = 1;

            public MonitorTask(Job aJob, JobProvider aJobSource, int aQueueType) { // Constructor
                super();
                job = aJob;
                jobSource = aJobSource;
                queueType = aQueueType;
            } // end Constructor()


            /**
             * Fires when the monitored job has exceeded its time limit.
             */
            @Override
            public void run() {
                // Notifications are sent by default, including when the queue check fails with an
                // interrupt.
                boolean notifyOnCancel = true;
                Job job = this.job;
                JobProvider jobSource = this.jobSource;
                if (job == null || jobSource == null) {
                    return;
                }

                try {
                    /** If the queue is empty, no notifications are necessary. */
                    if (!jobSource.isJobAvailable(queueType)) {
                        loggingEvent.system("Skip any possible notifications because queue is empty for ("+job.getDescription()+").");
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, "run", "Queue empty, do not attempt to notify for (" + job.getDescription() + ")");
                        notifyOnCancel = false;
                    }
                } catch(InterruptedException ie) {
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, "run", "WARNING: Unable to check queue for jobs. (" + ie + ")");
                    if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_NAME, "run", ie);
                }

                // Cancelling takes priority over a notice alone; if both settings are off, the job
                // is left running and nothing is sent.
                if (notifyOnCancel && jobQueueCfg.getInstance().isApplicableJob(job.isReportable())) {
                    if (jobQueueCfg.getInstance().isCancelAndEmailNotificationOn()) {
                        /* Notify about the job and cancel it. */
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, "run", "Cancel and email notification for job (" + job.getDescription() + ")");
                        job.cancelJob();
                        JobQueueMessenger.getInstance().sendNotification("Canceled", job);

                    } else if (jobQueueCfg.getInstance().isEmailNotificationOn()) {
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, "run", "Email about exceeding time limit (" + job.getDescription() + ")");
                        JobQueueMessenger.getInstance().sendNotification("Notify", job);

                    } else {
                        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, "run", "Notifications turned off!. Do nothing for (" + job.getDescription() + ")");
                        /* No notifications, nothing to do. */
                    }
                }
                // References are dropped so that a task which has fired does not keep the job
                // alive.
                this.job = null;
                this.jobSource = null;
            } // end run()

            /**
             * Overridden to null out the task afterwards.
             */
            @Override
            public boolean cancel() {
                job = null;
                jobSource = null;
                return super.cancel();
            } // end cancel()

        } // inner class MonitorTask;

    } // inner class JobMonitorTimer;

} // end LocalJobQueueThread{}
