/*
 * Runs as an endless background task that, about five seconds after each clock hour starts, asks
 * adManager for the scheduled import hour. When the current hour matches and that hour has not
 * been handled yet, it puts an Active Directory import job on the shared jobQueue. run alternates
 * checkSchedule and waitUntilNextHour. lastCheckedHour is kept between passes so that a second
 * pass in the same hour does not enqueue again.
 */
package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.ad.jobQueueDataAd;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * Enqueues an Active Directory import when the current hour
 * matches the scheduled hour, checking once every hour
 */
public class LdapImportThread implements Runnable {
    
    private static String LOG_SOURCE = "cfsLdapImportThread";
    
    public cfsCfgMaster config = null;
    
    /** Wait time in minutes between checks */
    public final static int WAIT_MINUTES = 60;
    
    /**
     * Hour seen by the previous checkSchedule pass; -1 never equals a real hour, so the first pass
     * always goes on to compare with the schedule.
     */
    private int lastCheckedHour = -1;

    /**
     * Checks the schedule and then waits until the next hour, forever
     */
    @Override
    public void run() {
        String threadName = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("ldap-" + threadName);                
        while (true) {
            try {
                checkSchedule();
                waitUntilNextHour();
            } catch (Exception e) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "run", e);
                // Waiting on the error path too keeps a failing pass from repeating at once.
                // waitUntilNextHour catches its own exceptions and returns early, and the loop
                // then runs again without sleeping.
                waitUntilNextHour();
            }
        }
    }
    
    /**
     * Checks if current time equals schedule of harvesting
     */
    private void checkSchedule() {
        // Read once and reused for every comparison and for lastCheckedHour, so one pass works
        // with a single hour even if it crosses the hour boundary.
        int currentHour = DateUtil.currentHour();
        String methodName = "check";
        // check to see if the active directory update is enabled
        if (adManager.getInstance().schedTimeGet() == -1) {
            // As the log text says, a scheduled time of -1 means automatic import is off;
            // lastCheckedHour is still updated at the end.
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, methodName,
                        "Automatic Active Directory import is not enabled.");
        } else {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, methodName,
                        "Automatic Active Directory import is enabled.");
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(LOG_SOURCE, methodName, 
                        "currentHour(" + currentHour + ")");
            // check to see if we need to run ad harvesting
            if (lastCheckedHour == currentHour) {
                // skip these notices if current hour is same as last hour
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE, methodName, 
                            "This hour is the same as the previous hour, " +
                            "we have alread done our check, lets just let it sleep again");
            } else {
                // Example: with schedTimeGet returning 2, a pass at 02:00:05 sees hour 2, enqueues
                // one import and stores 2. An early wake-up at 02:40 takes the same-hour branch,
                // and the pass at 03:00:05 logs NOT READY.
                int scheduledHour = adManager.getInstance().schedTimeGet();
                if (currentHour != scheduledHour) {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(LOG_SOURCE, methodName, 
                        		"NOT READY:" +
                                "scheduledHour(" + scheduledHour + ")," +
                                "current Hour(" + currentHour + ")");
                } else {                    
                    if (logging.getInstance().pminReady())                 
                        logging.getInstance().pmin(LOG_SOURCE, methodName, 
                        		"READY:" +
                                "scheduledHour(" + scheduledHour + ")," +
                                "current Hour(" + currentHour + ")");
                    if (!enqueueLdapImport() && logging.getInstance().perrReady())
                        logging.getInstance().perr(LOG_SOURCE, methodName, 
                        		"ERROR:unable to get the ldap data.");
                }
            }//End of other notice
        }
        // Set on every path, including the disabled one, so it always holds the hour of the latest
        // pass.
        lastCheckedHour = currentHour;
    }

    /**
     * Enqueues request for importing ActiveDirectory
     * @return
     */
    public static boolean enqueueLdapImport() {
        // Builds a jobQueueDataAd with a null argument and passes it to jobQueue.enqueue with
        // false. It returns success, which is set to true and not changed here.
        boolean success = true;
        jobQueueDataAd jobRequest = new jobQueueDataAd(null);
        jobQueue.getInstance().enqueue(jobRequest, false);
        return success;
    }
    
    private void waitUntilNextHour() {
        String methodName = "waitUntilNextHour";
        try {
            Calendar calendar = Calendar.getInstance();
            long currentMillis = DateUtil.nowMillis();
            long nextTimeMillis = currentMillis + DateUtil.millisPerHour;
            // Clearing zeroes the millisecond field, which the six-argument Calendar.set leaves
            // alone. Calendar.set takes a zero-based month, hence the minus one on monthIndex.
            calendar.clear();
            // Set for start of next hour
            calendar.set(
                    DateUtil.yearOf(nextTimeMillis), DateUtil.monthIndex(nextTimeMillis) - 1,
                    DateUtil.dayOfMonth(nextTimeMillis), 
                    DateUtil.hourOfDay(nextTimeMillis),
                    0, 0);
            // Example: at 14:37:20.500, now plus one hour is 15:37:20.500, truncated to 15:00:00,
            // so diff is 22 min 39.5 s. The 5 s added below end the sleep at 15:00:05. Going
            // through now plus one hour lets 23:30 on 31 December roll over to 00:00 on 1 January.
            long diff = calendar.getTime().getTime() - currentMillis;
            // Add 5 seconds so that we wake up just after the hour has passed
            diff += 5000; 
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(LOG_SOURCE, methodName,
                        DateUtil.nowMillis() + ":" +
                        DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" +
                        "sleep(" + diff + " ms)," +
                        "current+sleep(" + (currentMillis + diff) + " ms)," +
                        "current+sleep(" + DateUtil.formatDefaultLocaleDateTime(currentMillis + diff) + ")");
            SystemUtils.sleepAndLog(diff);
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(LOG_SOURCE, methodName,
                        DateUtil.nowMillis() + ":" +
                        DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" +
                        "Waking Up->" + DateUtil.formatLongWithAmPm(DateUtil.nowMillis()));
        } catch (Exception e) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_SOURCE, methodName, "ERROR:sleep was interrupted!");
        }
    }

}
