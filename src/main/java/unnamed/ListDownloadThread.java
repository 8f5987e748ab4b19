/*
 * Runs as an endless background task that, once per hour, decides whether to put a list download
 * job on the shared jobQueue. The decision reads the automatic-update setting, the standard list
 * plugin's expiration flag and the configured download hour, which parseHour turns from 12-hour
 * text plus AM/PM into a 24-hour value. In the matching hour, unless the collected status shows an
 * expired key, it sleeps a random number of minutes and then enqueues. lastHour stops a second
 * pass in the same hour from doing anything. waitUntilNextHour sleeps until five seconds past the
 * next hour between passes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;

/**
 * Class for automatic update of list in a separate thread
 */
public class ListDownloadThread implements Runnable {

    private static String LOG_SOURCE = "cfsListDownloadThread";

    /** Wait time in minutes between checks */
    public final static int WAIT_MINUTES = 60;

    /** random object used for generating a random thread sleep time */
    private Random random = null;

    public String lastUpdateInfo = "";

    public String statusMessage = "";

    /**job object */
    private Job listJob = null;

    /** enqueue result  */
    private int enqueueResult = -1;

    private ArrayList<String> pendingFiles = null;

    private boolean enabled = false;

    private boolean scheduled = false;

    /**
     * Hour of the latest pass that reached the enabled branch. It starts at -1 so the first such
     * pass always compares with the schedule. It is not updated while automatic download is off or
     * the standard list is disabled.
     */
    private int lastHour = -1;

    /**
     * Constructor
     */
    public ListDownloadThread() {
        // seed the random object with set values in the settings file.
        random = new Random(DateFormatter2.parseInt(123, ProxyServer.config.getSerialNumber())
                        + cfsCfgMaster.cfsService.seedValue.hashCode() + DateUtil.nowMillis());
    }

    /**
     * Runs thread to check for automatic updates.
     */
    @Override
    public void run() {
        String name = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("autolist-" + name);                
        while (true) {
            try {
                scheduleDownload();
                waitUntilNextHour();
            } catch (Exception e) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "run", e);
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_SOURCE, "run", "caught exception. allow thread to keep running.");
                // Waiting here too keeps a failing pass from repeating at once. If
                // waitUntilNextHour fails it returns early, and the loop runs again without
                // sleeping.
                waitUntilNextHour();
            }
        }
    }

    /**
     * Schedules list downloads
     */
    public void scheduleDownload() {
        // check to see if automatic list download is enabled
        if (!ProxyServer.config.isDlAutomaticUpdate()) {
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, "check", 
                    "Automatic Download of the List is not enabled");
        } else if (standardListPluginV6.disableExpirationGet()) {
            // standard list is disabled
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, "check", 
                    "Automatic Download of the List is enabled, but standard list is disabled. Disable automatic download.");
            // disable automatic download
            ProxyServer.config.dlAutomaticUpdateSet(Boolean.toString(false));
            // now write the configuration
            ProxyServer.config.putConfiguration(3);
        } else {
            // Reached only when automatic download is on and the standard list is not disabled.
            // When the list is disabled, the branch above switches automatic download off and
            // writes the configuration, so every later pass takes the first branch until the
            // setting is turned back on.
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, "check", 
                    "Automatic Download of the List is enabled");
            // Example: getDlHour "7" with the AM label gives 7; with any other AM/PM text it gives
            // 19.
            int scheduledHour = parseHour(ProxyServer.config.getDlHour(), 
                    ProxyServer.config.getDlHourAmPm());
            // skip downloads if current hour is same as last hour
            if (lastHour == currentHour()) {
                if (logging.getInstance().pminReady())
                    logging.getInstance().pmin(LOG_SOURCE, "check", 
                        "This hour is the same as the previous hour, " +
                        "we have already done our check, lets just let it sleep again");
            } else {
                if (currentHour() != scheduledHour) {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(LOG_SOURCE, "check", 
                            "NOT READY: scheduled(" + scheduledHour + ")," +
                            "current(" + currentHour() + ")");
                } else {
                    // The element at index 2 of collectStatus is cast to Integer. When it equals
                    // 3, the pass only logs an expired key and enqueues nothing, though lastHour
                    // is still set below. An element that is not an Integer throws
                    // ClassCastException, which run catches and logs.
                    if (((Integer) ProxyServer.config.collectStatus().get(2)).intValue() != 3) {
                        if (logging.getInstance().pminReady())
                            logging.getInstance().pmin(LOG_SOURCE, "check",
                                    "READY: scheduled(" + scheduledHour + ")," +
                                    "current(" + currentWeekday() + "/" + currentHour() + ")");
                        // sleep a random number of minutes within the hour
                        // before enqueuing the download
                        int waitMinutes = (Math.abs(random.nextInt()) % 60) -
                                DateUtil.minuteOfHour(DateUtil.nowMillis());
                        // Example: woken at 02:00:05 with scheduled hour 2, the minute is 0, so a
                        // remainder of 42 gives a 42-minute sleep. At minute 10 the same remainder
                        // gives 32, and a remainder of 5 gives -5, so there is no sleep. The
                        // remainder is 0 to 59, except when nextInt returns Integer.MIN_VALUE: its
                        // absolute value stays negative, the remainder is -8, and the sleep is
                        // skipped.
                        if (waitMinutes > 0) {
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(LOG_SOURCE, "check",
                                        "now waiting random minutes (" + waitMinutes + ") "
                                      + "to actually perform list update");
                            SystemUtils.sleepAndLog(waitMinutes * DateUtil.millisPerMinute);
                        }
                        // A new job is made for every enqueue; listJob and enqueueResult keep the
                        // latest job and its result between passes.
                        listJob = new jobQueueDataList();
                        enqueueResult = jobQueue.getInstance().enqueue(listJob, false);
                        // As the log texts read, 1 means queued and running, 0 means queued and
                        // not yet running, and -1 means not queued; any other value is not logged.
                        if (enqueueResult==1) {
                            // this means added to the queue AND is currently taking place
                            if (logging.getInstance().pminReady())
                                logging.getInstance().pmin(LOG_SOURCE, "check", 
                                    "added to the queue and is now running");
                        } else {
                            if (enqueueResult==0) {
                                if (logging.getInstance().pminReady())
                                    logging.getInstance().pmin(LOG_SOURCE, "check", 
                                        "added to the queue and is not running yet");
                            } else {
                                if (enqueueResult==-1) {
                                    if (logging.getInstance().perrReady())
                                        logging.getInstance().perr(LOG_SOURCE, "check", 
                                            "ERROR:could not add to the queue");
                                }
                            }
                        }
                    } else {
                        if (logging.getInstance().pminReady())
                            logging.getInstance().pmin(LOG_SOURCE, "check", 
                                "NOT READY: KEY Expired!");
                    }
                }
            }//END of Last HOUR
            // Read from the clock again after the optional random sleep, and set whether or not a
            // download was enqueued.
            lastHour = currentHour();
        }
    }

    /**
     * Sleeps until five seconds past the start of the next clock hour, found by taking now plus
     * one hour and truncating it to its hour. Any exception inside, including from sleepAndLog, is
     * logged at the minimum level and the method returns early.
     */
    private void waitUntilNextHour() {
        String methodName = "waitUntilNextHour";
        try {
            Calendar calendar = Calendar.getInstance();
            long currentMillis = DateUtil.nowMillis();
            long nextTimeMillis = currentMillis + DateUtil.millisPerHour;
            // Clearing zeroes the milliseconds, which the six-argument Calendar.set leaves
            // untouched. The month is decremented because Calendar counts months from zero.
            calendar.clear();
            // Set for start of next hour
            calendar.set(
                    DateUtil.yearOf(nextTimeMillis), DateUtil.monthIndex(nextTimeMillis) - 1,
                    DateUtil.dayOfMonth(nextTimeMillis), 
                    DateUtil.hourOfDay(nextTimeMillis),
                    0, 0);
            // Example: a pass that ends at 02:42:10 after its random sleep gets the target
            // 03:00:00. That is 17 min 50 s, plus the 5 s added below.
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
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(LOG_SOURCE, methodName, "Schedule was interrupted!");
        }
    }

    /**
     * The hour of now as DateUtil.hourOfDay reports it; the clear and setTime round trip just
     * yields the current time in milliseconds.
     */
    private int currentHour() {
        int currentHour = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date());
        long millis = calendar.getTime().getTime();
        currentHour = DateUtil.hourOfDay(millis);
        return currentHour;
    }

    /**
     * Short weekday name of today, looked up in DateUtil.weekdayNames; used only in the READY log
     * line.
     */
    private String currentWeekday() {
        String currentWeekday = "";
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date());
        long millis = calendar.getTime().getTime();
        currentWeekday = DateUtil.weekdayNames[DateUtil.shortWeekdayIndex(millis)];
        return currentWeekday;
    }

    /**
     * Converts a 12-hour value to 24-hour form: 12 AM gives 0, 1 to 11 AM stay as they are, 12 PM
     * stays 12, and 1 to 11 PM gain 12, so 7 PM gives 19. Any text other than DateUtil.amLabel
     * counts as PM. amPmText must not be null, since equals is called on it. Hours outside 1 to 12
     * are not rejected: 13 with PM gives 25.
     */
    private int parseHour(String hourText, String amPmText) {
        int scheduledHour = DateFormatter2.parseInt(0, hourText);
        if (amPmText.equals(DateUtil.amLabel)) {
            if (scheduledHour == 12)
                scheduledHour = 0;
        } else {
            if (scheduledHour != 12)
                scheduledHour += 12;
        }
        return scheduledHour;
    }

}//listDownloadThread
