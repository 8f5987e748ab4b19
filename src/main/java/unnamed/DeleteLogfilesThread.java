package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.xml.xmlLogfiles;

/**
 * Runs forever on its own thread, checking once an hour for logfiles older than the configured
 * constraint at the scheduled hour.
 */
public class DeleteLogfilesThread implements Runnable {

  private static String logTag = "cfsDeleteLogfilesThread";

  /**
   * Not read by the shown code; the timing comes from waitUntilNextHour.
   */
  public static final int checkInterval = 60;
  private int lastSeenValue = -1;
  /**
   * Hour of the last check; -1 makes the first check compare normally.
   */
  private int lastHour = -1;

  /*==========================================================================*/

  /**
  The processing loop. 
  
  */
  @Override
  public void run() {
    final String methodName = "run";
    String threadName = null;

    /* THREAD NAME CODE */
    String id = StringUtil.getTokenIndex(Thread.currentThread().getName(),"-",2);
    threadName = "delete.logfiles" + "-" + id;
    Thread.currentThread().setName(threadName);

    //main loop for this thread
    while (true) {
      // Any exception is logged and followed by a wait, keeping the thread alive without a tight
      // retry loop.
      try {
        checkDeleteSchedule();
        waitUntilNextHour();
      } // try
      catch (Exception e) {
        if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "caught exception. allow thread to keep running."); }
        waitUntilNextHour();
      }
    } // while true 

  }

  /*==========================================================================*/

  /**
  * Checks for expired logfiles if this is the scheduled hour.
  * Checks once per hour.
  */
  private void checkDeleteSchedule() {
    final String methodName = "check";

    int currentHour = DateUtil.nowHourOfDay();
    int scheduledHour = ProxyServer.config.getLogDeleteHour();
    boolean schedulingEnabled = ProxyServer.config.isLogDeleteEnabled();

    // When disabled, lastHour is not updated, so re-enabling during the scheduled hour can still
    // trigger a run that hour.
    if (schedulingEnabled) {
      if (lastHour == currentHour) {
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "This hour is the same as the previous hour, we have already performed our check, lets just let it sleep again"); }
      } /* end same hour */
      else if (currentHour != scheduledHour) {
        if (logging.getInstance().pmedReady()) { logging.getInstance().pmed(logTag, methodName, "NOT READY:scheduledHour(" + scheduledHour + ")" + "," + "current Hour(" + currentHour + ")"); }
      } /* end wrong hour */
      else {
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "READY:scheduledHour(" + scheduledHour + ")" + "," + "current Hour(" + currentHour + ")"); }
        deleteExpiredLogfiles();
      } /* end time to perform tasks */

      // Recorded after running so the same hour is not processed twice.
      lastHour = currentHour;

    } // if scheduling enabled

  }

  /*==========================================================================*/

  /**
  Finds the expired logfiles and reports them.
  
  */
  private void deleteExpiredLogfiles() {
    final String methodName = "delete";

    final String deltaConstraintString = ProxyServer.config.getLogDeleteConstraint();

    final ArrayList<LogfileData> toDelete = new ArrayList<LogfileData>();

    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "The Delete Constraint: (" + deltaConstraintString + ")"); }

    // With no logfile configurations, nothing is examined and no summary event is logged.
    if (cfsCfgMaster.xmgr.isEmpty()) {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "No logfile configurations detected"); }
    }
    else {
      //loop thru each xml config and examine the corresponding data files
      for (xmlLogfiles xlf : cfsCfgMaster.xmgr.getXmlLogfiles()) {
        if (!xlf.anyLogs()) {
          if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "No files for this configuration."); }
        } // skip if no files
        else {
          for (LogfileData logfileData : xlf.getSortedUtilLogfileDataIterator()) {
            // A file with either time at zero has no usable record range and is never considered
            // expired.
            if ((logfileData.getFirstRecordedTime() == 0) || (logfileData.getLastRecordedTime() == 0)) {
              continue; //ignore any file without recorded times
            }
            //This obtains the date before which logs are considered as expired
            long expiredDate = DateUtil.subtractIntervalFromNow(deltaConstraintString);

            //if this file was seen last before the expired date then we can add it to the list
            if (logfileData.getLastRecordedTime() < expiredDate) {
              toDelete.add(logfileData);
            }

          } // for each file in this colleciton
        } // else this collection has some files

      } //end for each configuration

      if (toDelete.isEmpty()) {
        loggingEvent.system("there are no logiles to automatically delete at this time.");
      }
      else {
        loggingEvent.system("number of logfiles files to automatically delete \"" + toDelete.size() + "\"");
        for (LogfileData logfileData : toDelete) {
          // Expired files are only logged here; nothing is removed from disk.
          if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "FUTURE:Remove expired logfile \"" + logfileData.getFullName() + "\""); }
        }

      } // logfileDatas to delete
    } // else there are some configurations

  } // end deleted method

  /*==========================================================================*/

  /**
  Wait until the next hour to run again.
  
  */
  private void waitUntilNextHour() {
    final String methodName = "waitUntilNextHour";

    try {

      //calendar used to get date
      Calendar now = Calendar.getInstance();

      //current timestamp in milliseconds
      long currentTime = DateUtil.nowMillis();

      //currentTime milliseconds plus one hour
      long oneHourFromNow = currentTime + DateUtil.millisPerHour;

      //set the calendar to the start of the hour one hour from currentTime
      now.clear();
      // Calendar months are 0-based, hence the -1; minute and second zero give the start of the
      // hour after now.
      now.set(
              DateUtil.yearOf(oneHourFromNow),
              DateUtil.monthIndex(oneHourFromNow)-1, // 0, 1, ... 11
              DateUtil.dayOfMonth(oneHourFromNow),
              DateUtil.hourOfDay(oneHourFromNow),
              0,
              0
              );

      //milliseconds until the start of the next hour
      long timeToNextHour = now.getTime().getTime() - currentTime;
      // Extra 5 seconds so the wake-up falls safely inside the new hour. Example: at 14:20:00 the
      // sleep is 2,400,000 + 5,000 ms.
      long calculatedSleep = timeToNextHour + 5000;

      if (logging.getInstance().pmedReady()) { logging.getInstance().pmed(logTag, methodName, DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" + "sleep(" + calculatedSleep + " ms)" + ","
          + "current+sleep(" + (currentTime + calculatedSleep) + " ms)" + ","
          + "current+sleep(" + DateUtil.formatDefaultLocaleDateTime(currentTime + calculatedSleep) + ")"); }

      SystemUtils.sleepAndLog(calculatedSleep);

      if (logging.getInstance().pmedReady()) { logging.getInstance().pmed(logTag, methodName, DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" + "Waking Up->" + DateUtil.formatLongWithAmPm(DateUtil.nowMillis())); }

    } // try
    catch (Exception e) {
      // An early return is harmless because the lastHour check prevents reprocessing the same
      // hour.
      if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:sleep was interrupted!"); }
    } // catch

  }

  /*==========================================================================*/

}
