/*
 * Runs an endless hourly loop that queues a text-file import job when one is needed, but only
 * while automatic AD import has no scheduled time. When it does have one, text files are left to
 * the AD import. Each pass first waits, in one-minute steps, until the GAI registry reports ready.
 * It then queues an import job only if the current import data says an import is needed.
 * lastCheckedHour keeps a pass from running twice in one clock hour, and waitUntilNextHour sleeps
 * to five seconds past the next hour.
 */
package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class TextFileImportThread implements Runnable {

    private static String logSource = "cfsTextFileImportThread";
    private cfsCfgMaster  config = null;
    
    public static final int MINUTE_SECONDS = 60;
    
    /**
     * -1 matches no hour of the day, so the first pass always runs.
     */
    private int lastCheckedHour = -1;
    
    public TextFileImportThread (cfsCfgMaster config) {
        String methodName = "cfsTextFileImportThread";
        
        this.config = config;
    }

    @Override
    public void run() {
        String id = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
        Thread.currentThread().setName("textfile-" + id);

            // Never exits. A failed pass is logged and the thread still waits for the next hour.
            while (true) {
                try {
                    checkAutomaticImport();
                    
                    waitUntilNextHour ();
                } catch (Exception e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(logSource, "run", e);
                    }
                    
                    waitUntilNextHour ();
                }
            }
    }
    
    private void checkAutomaticImport() {
        final String methodName = "check";
        int currentHour = DateUtil.nowHourOfDay();
        // Returns early when this hour was already handled, for example after an interrupted sleep
        // woke the loop early.
        if (lastCheckedHour == currentHour ) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
            }
            lastCheckedHour = currentHour;
            return;
        }
        // A scheduled time of -1 means AD has no automatic import set up.
        if (adManager.getInstance().schedTimeGet() == -1 ) {
            // AD is not importing automatically, so check every hour whether textfiles need importing.
            // If active directory was doing imports then it handles the imports.
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Automatic AD import is disabled, so check import files.");
            }
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(logSource, methodName, "currentHour(" + currentHour + ")");
            }
            // May block for many minutes, because importNow does not return until the GAI registry
            // is ready.
            importNow ();

        } else {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, methodName, "Automatic AD import is enabled, so do not perform automatic text file import.");
            }
        }
        lastCheckedHour = currentHour;
    }
    
    private void importNow () {
        // Wait until the GAI system is ready.
        while (!StaticRegistry.getInstance().isReady() ) {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug (
                        logSource,
                        "importNow",
                        "GAI system not ready, sleep for a minute until it is.");
            }
            try { 
                SystemUtils.sleepAndLog (MINUTE_SECONDS * 1000);
            } catch (Exception e) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(logSource, "importNow", "ERROR:GAI system ready sleep, interrupted! (" + e + ")" );
                }
            }
        }
        gaiImportTextfileData importData = GaiImportTextfileManager.getInstance().getCurrent();
        // A null current import data means there is nothing to check, and no job is queued.
        if (importData != null && importData.isImportNeeded()) {
            ImportTextfileJob job = new ImportTextfileJob (null);
            // Queued with the second argument true, unlike the scheduler's hourly report requests.
            jobQueue.getInstance().enqueue (job, true);
        }
    }
    
    /**
    Sleep until five seconds past the start of the next hour.
    */
    private void waitUntilNextHour () {
        
        final String methodName = "waitUntilNextHour";
        
        try {
            
            long sleepTime;
            long nowMillis;
            
            Calendar cal = Calendar.getInstance();

            nowMillis = DateUtil.nowMillis();
            long nextHourMillis = nowMillis + DateUtil.millisPerHour;

            cal.clear();
            cal.set(
                    DateUtil.yearOf(nextHourMillis),
                    DateUtil.monthIndex(nextHourMillis) - 1,
                    DateUtil.dayOfMonth(nextHourMillis),
                    DateUtil.hourOfDay(nextHourMillis),
                    0,
                    0);
            // Example: at 08:59:58 the target is 09:00:00, so the sleep is 2000 ms plus 5000 ms.
            sleepTime = cal.getTime().getTime() - nowMillis + 5000;

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())
                                + ":" + "sleep(" + sleepTime + " ms)," + "current+sleep(" + (nowMillis + sleepTime) + " ms)," + "current+sleep("
                                + DateUtil.formatDefaultLocaleDateTime(nowMillis + sleepTime) + ")");
            }
            
            SystemUtils.sleepAndLog (sleepTime);
            
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(
                        logSource,
                        methodName,
                        "" + DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":"
                                + "Waking Up->" + DateUtil.formatLongWithAmPm(DateUtil.nowMillis()));
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, methodName, "ERROR:sleep was interrupted!");
            }
        }
    }
}
