package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * A thread on the server. Once an hour it checks the import data schedule and,
 * at the scheduled hours, queues the import data job or deletes expired
 * import data.
 */
public class DataImportThread implements Runnable {

    /**
     * A tag that will distinctly identify this class, to make it easier to
     * find in logs.
     */
    private static String logTag = "cfsImportDataThread";
    /**
     * The number of minutes per hour.
     */
    public static final int MINUTES_PER_HOUR = 60;

    /**
     * The last hour that was checked, or -1 if none yet.
     */
    private int lastCheckedHour = -1;


    /**
     * Checks the schedule once an hour, forever.
     */
    @Override
    public void run() {
        String logName = "run";
        String threadNumber;

        // Reuses the third "-"-separated part of the executor-given thread name, so the thread
        // takes the form "import-N".
        threadNumber = StringUtil.getTokenIndex(Thread.currentThread().getName(),
                "-", 2);
        // The renamed thread keeps its number for the rest of its life, since this loop never
        // returns.
        Thread.currentThread().setName("import-" + threadNumber);

        // Every exception is caught and followed by the same hourly sleep, so the thread never
        // exits.
        while (true) {
            try {
                checkSchedule();

                // Don't wake up unless we need to...this way we only wake
                // up once per hour.
                waitUntilNextHour();
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(logTag, logName, e);
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logTag, logName,
                        "caught exception. allow thread to keep running.");
                }

                // Don't wake up unless we need to...this way we only wake
                // up once per hour.
                waitUntilNextHour();
            }
        }
    } // end run()

    /**
     * If we're scheduled, look at the current hour to see if that's the hour we'd
     * like to import the log data
     */
    private void checkSchedule() {
        int currentHour, scheduledImportHour, scheduledDeleteHour;

        // A negative scheduled hour means that step is not scheduled. When only one hour is
        // negative, the other step still runs at its hour.
        currentHour = DateUtil.nowHourOfDay();
        scheduledImportHour = ProxyServer.config.getImportDataTime();
        scheduledDeleteHour = ProxyServer.config.getImportDataDeleteTime();

        // If import is disabled or restricted, lastCheckedHour is left unchanged.
        if (ProxyServer.config.isImportingData() == false)
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, "check",
                    "Import data is not enabled.");
            }
        }
        else if (cfsCfgMaster.licenseFeatures.isScheduledImportRestricted()
            && array.getInstance().isSecondary())
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, "check",
                    "Scheduled import data should not run on a secondary "
                    + "Cyfin reporter box.");
            }
        }
        else if (scheduledImportHour < 0 && scheduledDeleteHour < 0)
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(logTag, "check",
                    "Import data is enabled, but nothing is scheduled.");
            }
        }
        else
        {
            // Guards against running twice in one hour when a sleep wakes early or is interrupted.
            if (lastCheckedHour == currentHour)
            {
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logTag, "check",
                        "This hour is the same as the previous hour, we have "
                        + "already performed our check, lets just let it sleep "
                        + "again");
                }
            }
            else
            {
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logTag, "check",
                        "Import data is enabled, and scheduled.");
                }

                if (logging.getInstance().pmedReady())
                {
                    logging.getInstance().pmed(logTag, "check", "currentHour("
                        + currentHour + ")");
                }
                // Import and delete are checked separately. When both are set to the same hour,
                // the import job is queued first and the delete runs after it on this thread.
                if (currentHour != scheduledImportHour)
                {
                    if (logging.getInstance().pmedReady())
                    {
                        logging.getInstance().pmed(logTag, "check",
                             "NOT READY:scheduledImportHour("
                             + scheduledImportHour + "),current Hour("
                             + currentHour + ")");
                    }
                }
                else
                {
                    if (logging.getInstance().pminReady())
                    {
                        logging.getInstance().pmin(logTag, "check",
                            "READY:scheduledImportHour(" + scheduledImportHour
                            + "),current Hour(" + currentHour + ")");
                    }
                    // Only one import job is kept queued at a time; an import that overruns the
                    // hour is not stacked.
                    if (jobQueue.getInstance().isJobEnqueued(
                            JobLabels.importSyncLabel()))
                    {
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(logTag, "check",
                                "ERROR: Previous imports job already in queue. "
                                + "Do NOT add.");
                        }
                    }
                    else
                    {
                        if (logging.getInstance().pdebugReady())
                        {
                            logging.getInstance().pdebug(logTag, "check",
                                "OK: No previous imports job in queue. Add.");
                        }

                        LogImportJob targetJob = new LogImportJob();
                        jobQueue.getInstance().enqueue(targetJob, true);
                    } // end if (job already enqueued)
                } // end if

                if (currentHour != scheduledDeleteHour)
                {
                    if (logging.getInstance().pmedReady())
                    {
                        logging.getInstance().pmed(logTag, "check",
                             "NOT READY:scheduledDeleteHour("
                             + scheduledDeleteHour + "),current Hour("
                             + currentHour + ")");
                    }
                }
                else
                {
                    if (logging.getInstance().pminReady())
                    {
                        logging.getInstance().pmin(logTag, "check",
                            "READY:scheduledDeleteHour(" + scheduledDeleteHour
                            + "),current Hour(" + currentHour + ")");
                    }
                    // Runs on this thread; it only scans the files and queues one delete job for
                    // each expired file.
                    deleteExpiredImportData();
                } // end if
            }   // end if

            // We MUST update the hour we've just checked...
            lastCheckedHour = currentHour;
        }   // end if
    } // end checkSchedule()


    /**
     * Sleeps until shortly after the start of the next hour.
     */
    private void waitUntilNextHour()
    {
        try
        {
            long sleepInterval = 0;

            // Calculate our "next hour" sleeping time:
            Calendar date = Calendar.getInstance(); // Default time zone and locale
            // nowTime is read once and used for both the target and the interval. At 10:42:30 the
            // target is 11:00:00, so the sleep is 1,050,000 ms plus 5,000 ms and the thread wakes
            // at 11:00:05. The extra seconds let the next check read the new hour.
            long nowTime = DateUtil.nowMillis();
            // Adding one hour and then zeroing the minutes and seconds gives the top of the next
            // hour; at 10:42 it gives 11:00.
            long nextHourTime = nowTime + DateUtil.millisPerHour;
            // Clearing also zeroes the milliseconds, so the set call below gives exactly the top
            // of the hour. Calendar months count from 0, hence the minus one.
            date.clear(); // We never want this to contain garbage

            // Set the 'calendar' to the start of the next hour so that we can
            // determine the time until then.
            date.set(
                // year
                DateUtil.yearOf(nextHourTime),
                // month
                DateUtil.monthIndex(nextHourTime) - 1,
                // day
                DateUtil.dayOfMonth(nextHourTime),
                // hour
                DateUtil.hourOfDay(nextHourTime),
                // minute
                0,
                // second
                0);

            // Determine the time interval to the start of the next hour
            sleepInterval = date.getTime().getTime() - nowTime;
            // lets sleep 5000ms(5s) over the hour time
            sleepInterval = sleepInterval + 5000;

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logTag, "waitUntilNextHour",
                    DateUtil.nowMillis()
                    + ":"
                    + DateUtil.formatDefaultLocaleDateTime(DateUtil
                    .nowMillis())
                    + ":"
                    + "sleep("
                    + sleepInterval
                    + " ms),"
                    + "current+sleep("
                    + (nowTime + sleepInterval)
                    + " ms),"
                    + "current+sleep("
                    + DateUtil.formatDefaultLocaleDateTime(nowTime
                    + sleepInterval) + ")");
            }

            // If the sleep wakes early, control goes back to the loop, and the same-hour guard
            // keeps checkSchedule from running a step twice.
            SystemUtils.sleepAndLog(sleepInterval);

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logTag, "waitUntilNextHour",
                    DateUtil.nowMillis()
                    + ":"
                    + DateUtil.formatDefaultLocaleDateTime(DateUtil
                    .nowMillis()) + ":" + "Waking Up->"

                    + DateUtil.formatLongWithAmPm(DateUtil.nowMillis()));
            }
        }
        catch (Exception e)
        {
            // Any failure in this method, the calculation included, ends the wait at once, and the
            // loop then checks again without sleeping.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logTag, "waitUntilNextHour",
                    "ERROR:sleep was interrupted!");
            }
        }
    } // end waitUntilNextHour()

    /**
     * Delete the expired import data.
     */
    private void deleteExpiredImportData() {
        String logMethod = "deleteImportData";
        // Values other than 30-D, 60-D and 90-D reach subtractIntervalFromNow unchanged.
        String expirationInterval = ProxyServer.config.getImportDataDeleteConstraint();
        ArrayList<LogfileData> utilLogfiles = new ArrayList<LogfileData>();

        // Convert the day intervals to month intervals
        if (expirationInterval.equals("30-D")) {
            expirationInterval = "1-M";
        }
        else if (expirationInterval.equals("60-D")) {
            expirationInterval = "2-M";
        }
        else if (expirationInterval.equals("90-D")) {
            expirationInterval = "3-M";
        }
        // Debug
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logTag, logMethod, "The Delete Constraint: (" + expirationInterval + ")");
        }
        // With no log configurations nothing is written, not even the "no import data" event.
        if (!cfsCfgMaster.xmgr.isEmpty()) {

            xmlLogfiles templogfiles = null;

            for (xmlLogfiles xmlLogfiles : cfsCfgMaster.xmgr.getXmlLogfiles()) {
                templogfiles = xmlLogfiles;

                if (!templogfiles.anyLogs()) {
                    // Debug
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(logTag, logMethod, "No files for this configuration.");
                    }

                } else {
                    // To have log configurations, we have to have at least 1 log file
                    // however, we might not have any import data
                    if (!templogfiles.anyImportData()) {
                        // Debug
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(logTag, logMethod, "No import data for this configuration.");
                        }

                    } else {
                        // Lets walk the set of files for the configuration:
                        for (LogfileData currentRecord : templogfiles.getSortedUtilLogfileDataIterator()) {

                            // A dateImported of 0 means the file was never imported, so it is
                            // skipped.
                            if (currentRecord.getDateImported() != 0L) {
                                // Get the interval:
                                long epochRepresentationInterval = DateUtil.subtractIntervalFromNow(expirationInterval);

                                // The cut-off is worked out again for each file. A file imported
                                // exactly at the cut-off is kept; only files imported strictly
                                // before it expire.
                                if (currentRecord.getDateImported() < epochRepresentationInterval) {
                                    // Add it to the ArrayList:
                                    utilLogfiles.add(currentRecord);
                                }   // end if
                            }   // end if
                        }   // end for
                    }   // end if (import data)
                }   // end if (no logs)
            }   // end for

            // Then if we have found any expired import data:
            if (utilLogfiles.isEmpty()) {
                // Files are gathered from all configurations first, so a single event reports the
                // total.
                loggingEvent.importData("there is no import data to automatically delete at this time.");
            } else {
                loggingEvent.importData("number of import data files to automatically delete \"" + utilLogfiles.size() + "\"");

                // For each logfile, we enqueue a job
                for (LogfileData targetUtilLogfile : utilLogfiles) {
                    // One delete job is queued for each expired file, and it is recorded as
                    // requested by "System".
                    int jobQueueStatus = LogImportJob.enqueueImportDeleteJob2(targetUtilLogfile, "System");
                    // Debug
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(logTag, logMethod, "Job Queue status for adding (" + jobQueueStatus + ")");
                    }
                    // Debug
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(logTag, logMethod, "Removing expired Import Data for file: (" + targetUtilLogfile.getName3() + ")");
                    }
                    // This event is written for each file whatever status the enqueue returned.
                    loggingEvent.system("Removing expired Import Data for file \"" + targetUtilLogfile.getName3() + "\"");
                }   // end for

            }   // end if (list has items)
        } // end if (no config files).
    }   // end deleteImportData()
}   // end class
