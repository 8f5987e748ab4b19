package unnamed;

import java.util.ArrayList;

import wc.cf.server.cfsJobRequestData;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Hands jobs of queue type 2 to idle secondaries and keeps looping while any secondary is still
 * busy.
 */
public class RemoteJobQueueThread extends JobQueueThread {

    private static final String LOG_NAME = "jobQueueRemoteThread";


    public RemoteJobQueueThread(JobProvider aJobSource, long aDelayMs) { // Constructor
        super(aJobSource, aDelayMs);
        this.queueType = 2;
    } // end Constructor()


    @Override
    public void run() {
        String       method  = "run";
        String       token   = "";
        arrayData    slave  = null;
        boolean      isDone  = false;
        long         timeout = -1;
        boolean      held    = false;

        /** Run in a loop until there is no more available work. */
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Queue[remote] Running...");
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "wait " + delayMs + "(ms) for all requests to get here before starting...");
        SystemUtils.sleepAndLog(delayMs);
        token = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);

        /** Keep looping until job is finished or not scheduled. */
        do {
            isDone = true; // Done unless a branch below asks for another pass.

            try {
                // The lock is taken without interruption, and every branch below must release it
                // exactly once; the catch blocks release it through releaseAndPause.
                lock.acquireUninterruptibly();
                held = true;

                if (currentJob == null) {
                    currentJob = jobSource.getNextJob(queueType);  // OK if it is null, we catch it below.
                }

                if (currentJob == null) {
                    lock.release();
                    held = false;
                    // A value of -1 means no reason to wait, so the thread ends on this pass.
                    timeout = -1;
                    if  (jobSource.isJobAvailable(queueType)) {
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "Jobs are in queue for remote, but not ready. Just wait until jobs are ready.");
                        timeout = (2000 * 60);
                    } else {
                        // With no queued jobs, the thread keeps running until every secondary has
                        // been cleared of its assigned job.
                        for (arrayData data : array.getInstance().arraysGet()) {
                            if (data.assignedJobGet() != null) {
                                if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "Secondary (" + data.uniqueNameGet() + ") is still running (" + data.assignedJobGet() + "), do not die.");

                                if (timeout == -1) {
                                    /* We have found a job that is still running, wait a while before checking again. */
                                    timeout = (2000 * 60);
                                }

                                if (!array.getInstance().isSecondaryRunningJob( data )) {
                                    /* This job does not appear to be running anymore, but the remote array data thinks it is. */
                                    if (!data.runawayJobGet()) {
                                        /** First flag the job as a runaway and check again shortly. */
                                        data.runawayJobSet(true);
                                        timeout = (2000*5);

                                    } else if (data.assignedJobGet().completeVerificationCheck()) {
                                        /** The job appears that it is completed, so have the jobQueue processor check and clean up this job status. */
                                        jobQueue.getInstance().jobCompletedCallback(data);
                                    } else {
                                        data.assignedJobSet(null);
                                        data.runawayJobSet(false);
                                        /** Release the secondary and remove status so it is now eligible to be assigned a job. */
                                    }
                                }
                            }
                        }
                    }
                    if (timeout > 0) {
                        pause(timeout);
                        isDone = false;
                    }
                } else {
                    /* Set a name to identify the queue type and the job type. */
                    this.setName("Queue[remote]"+"-"+currentJob.getType()+"-"+token);

                    /*
                     * Find an open array and assign this job as the new job on
                     * the remote array.
                     */
                    slave = array.getInstance().findOpenSecondary();
                    if (slave == null) {
                        lock.release();
                        held = false;
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "WARNING: All secondaries are currently busy, wait for opening.");
                        pause(2000 * 60);
                        isDone = false;

                    } else if(slave.assignedJobGet() != null && !slave.runawayJobGet()) {
                        lock.release();
                        held = false;
                        if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "WARNING: Secondary is thought to still be running (" + slave.assignedJobGet().getDescription() + ")");
                        /** This job appears that it is still running, so we will want to check runaways and pause for a while before we check a second time. */
                        slave.runawayJobSet(true);
                        pause(2000*5);
                        isDone = false;

                    } else {
                        /** Before we send a job out, check the flagged runaway job. */
                        if (slave.assignedJobGet() != null && slave.runawayJobGet()) {
                            slave.assignedJobGet().completeVerificationCheck();
                            /** Whether or not that job completed, the secondary is freed for the new job. */
                            slave.assignedJobSet(null);
                            slave.runawayJobSet(false);
                        }
                        /* Found an open secondary.  Make sure the job is of the right type. */
                        if (!(currentJob instanceof cfsJobRequestData)) {
                            if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "ERROR: Invalid job type for secondary (" + currentJob + ")");
                            currentJob = null;

                        } else {
                            /** We have an open array, we can send the job. */
                            if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "OK: Sending import job to secondary(" + slave.uniqueNameGet() + ")");

                            LogfileData logData = ((cfsJobRequestData) currentJob).utilLogfileDataGet();
                            // The result key joins configuration and full name with an underscore;
                            // a null result or any -1 entry means the enqueue failed, and the job
                            // is kept for a retry.
                            ArrayList<Integer> queueResult = (ArrayList<Integer>) (new JobQueueCommands().getImportData(slave.uniqueNameGet(), (logData.getConfiguration()+"_"+logData.getFullName()))).get("queueResult");

                            if (queueResult == null || queueResult.contains(-1)) {
                                if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "ERROR: Could not send import job to (" + slave.uniqueNameGet() + ") because enqueue resulted in (" + queueResult + ")");
                            } else {
                                if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "OK: Sent import job to (" + slave.uniqueNameGet() + ")");
                                loggingEvent.system("Sent import job (" + currentJob.toString() + ") to (" + slave.uniqueNameGet() + ").");
                                slave.assignedJobSet(currentJob);
                                currentJob = null;
                            }
                        }
                        /** Release the lock before the next pass. */
                        lock.release();
                        held = false;
                    }
                    // Set on every path with a job, so the thread ends only after a pass that
                    // finds no job.
                    isDone = false;  // Not really done with jobs until a no-job has been found.
                } // end (currentJob != null)

            } catch(InterruptedException ie) {
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_NAME, method, "Remote thread interrupted.....");
                isDone = false;
                if (held) {
                    held = false;
                    releaseAndPause();
                } else {
                    SystemUtils.sleepAndLog(2000*30);
                }

            } catch(Throwable t) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_NAME, method, "ERROR:(" + t + ")");
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_NAME, method, t);

                isDone = false;
                if (held) {
                    held = false;
                    releaseAndPause();
                } else {
                    SystemUtils.sleepAndLog(2000*30);
                }
            } // end try/catch
        } while (!isDone);

        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, method, "...Queue Dying");
    } // end run()


    /**
     * Releases a permit unconditionally and then sleeps 60 seconds; it relies on the lock being
     * held when the exception was thrown.
     */
    public void releaseAndPause() {
        if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_NAME, "handleException", "Release lock that is owned by me. So release.("+lock.toString()+")");
        lock.release();
        SystemUtils.sleepAndLog(2000*30);
    } // end releaseAndPause()

} // end RemoteJobQueueThread{}
