package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

/**
 * Runs forever on its own thread, taking a backup once per day at the configured hour and checking
 * once an hour.
 */
public class BackupThread implements Runnable {

  private static String logTag = "cfsBackupThread";

  private cfsCfgMaster config = null;
  /**
   * Checks happen on hourly boundaries driven by waitUntilNextHour; this value is not read by the
   * shown code.
   */
  private final int checkIntervalMinutes = 60;
  /**
   * Hour of the last check; -1 means no check has happened yet, so the first check always runs the
   * hour comparison.
   */
  private int lastHour = -1;
  
  /*===========================================================================*/

  public BackupThread(final cfsCfgMaster config) {
    super();

    final String methodName = "constructor";

    this.config = config;

  }

  /*===========================================================================*/

  /**
  Initializes the backup files
  
  */
  public void initBackupFiles() {
    final String methodName = "initBackupFiles";

    // Creates the restore point manager before any logfile is registered with its reader.
    RestorePointManager.getOrCreateInstance();

    if (!cfsCfgMaster.licenseFeatures.isAppliance()) {

      // Retries up to 5 times, 10 seconds apart, so startup waits at most about 50 seconds for
      // logfile configuration. After the last try it goes on even if not ready.
      boolean notReady = true;
      int count = 0;
      while ((count < 5) && notReady) {
        count++;
        for (xmlLogfiles xlf : cfsCfgMaster.xmgr.getXmlLogfiles()) {
          // One logfile without its XML file marks the whole pass as not ready; files already
          // added in this pass are added again on the next pass.
          if (xlf.getXmlFile() == null) {
            //we have not been fully intialized yet, just wait
            notReady = true;
            break;
          } // else xmlfile not null so go ahead
          RestorePointManager.getOrCreateInstance().getReader().addXmlFile(xlf.getXmlFile());
          // With no logfile configurations at all, notReady stays true and all 5 waits are taken.
          notReady = false;
        } // for each logfile configuration
        if (notReady) {
          if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Logfile configuration not ready, wait..."); }
          SystemUtils.sleepAndLog(10000L);
        }
      } // end while 5 tries or notReady
    } // if not Appliance

    // Runs even when the wait gave up, so restore points reflect whatever files were registered.
    RestorePointManager.getOrCreateInstance().refreshRestorePoints();
    RestorePointManager.getOrCreateInstance().describeRestorePoints();

  }

  /*===========================================================================*/

  /**
  The processing loop. 
  
  */
  @Override
  public void run() {
    final String methodName = "run";
    String threadName = null;

    /* THREAD NAME CODE */
    String id = StringUtil.getTokenIndex(Thread.currentThread().getName(),"-",2);
    // Keeps the third "-" separated token of the pool-assigned name so threads stay
    // distinguishable in logs.
    threadName = "backup" + "-" + id;
    Thread.currentThread().setName(threadName);

    //create restore directory path, if it does not exist
    FileUtils.makeDirectories(utilProductPaths.createDbPath("restore"));

    // The restore directory must exist before backup files are set up and before any zip is
    // written into it.
    initBackupFiles();

    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "backup files(" + RestorePointManager.getOrCreateInstance().describeRestorePoints() + ")"); }

    // Every exception is logged and followed by a wait, so one failing hour cannot stop the thread
    // or cause a tight retry loop.
    while (true) {
      try {
        checkBackupHour();
        waitUntilNextHour();
      } // try
      catch (Exception e) {
        if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "caught exception. allow thread to keep running."); }
        waitUntilNextHour();
      } // catch

    } // while true

  } // end processor method

  /*===========================================================================*/

  /**
  Check to see if we should back up files this hour and do so if needed.
  
  */
  public void checkBackupHour() {
    final String methodName = "check";
    Integer archiveHour = null;

    int currentHour = currentHour();
    // Guards against running twice in one hour when the sleep wakes early or a failure leads to an
    // extra wait.
    if (lastHour == currentHour) {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again"); }
    } // else we are in the next hour, so we can do our processing
    else if (currentHour == config.getBackupHour()) {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Backing up necessary files"); }
      System.gc();
      backupCurrentHour();
    } // else not the right hour
    else {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Current Hour(" + currentHour + ") not time for backup."); }
    } // else not backup hour now
    // Updated on every path, so a backup hour is only acted on when first entered.
    lastHour = currentHour;

  }

  /*===========================================================================*/

  /**
  Back up to the file named after the current day of the month.
  
  */
  public void backupCurrentHour() {
    int day = currentDay();
    // The day of the month names the file, so there are at most 31 rotating backups and each is
    // overwritten a month later. Example: day 7 becomes "07.zip".
    performBackup("" + day);

  }

  /*===========================================================================*/

  /**
  Perform the backup.
  
  */
  public void performBackup(String fileName) {
    final String methodName = "performJob";

    boolean success = true;

    // "undo" keeps its name; other names are left-padded with zeros to two characters.
    if (!(fileName.equals("undo"))) {
      fileName = StringUtil.padAligned(fileName, "0", 2, "__RIGHT");
    } // if not undo file
    final ZipArchive zip = new ZipArchive();
    zip.setZipPath(utilProductPaths.createDbPath("restore" + utilProductPaths.getFileSeparator() + fileName + ".zip")); // Fullpath

    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Storing backup in (" + zip.getZipPath() + ")"); }

    //remove the old one
    FileUtils.deleteFile(zip.getZipPath()); //delete the file
    // Resets restore point state before its file list is read, after the old zip is removed.
    RestorePointManager.getOrCreateInstance().reset();

    //add the paths to the zip
    ArrayList fileList = new ArrayList();
    for (String filePath : RestorePointManager.getOrCreateInstance().getRestoreFiles()) {
      fileList.add(filePath);
    }

    //create the info.txt file
    FileUtils fu = new FileUtils();
    String outputFile = utilProductPaths.createDbPath("restore" + utilProductPaths.getFileSeparator() + "info.txt");
    // info.txt records the backup time in epoch milliseconds.
    String fileContent = DateUtil.nowMillis() + "";
    // A failed info.txt only drops that file from the archive; the zip is still created from the
    // remaining files.
    if (!fu.putFile(outputFile, fileContent, true)) {
      success = false;
      if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR: unable to create info.txt file for backup"); }
      loggingEvent.systemError("ERROR: unable to create info.txt file for backup");
    } // create failed
    else {
      //add the file to the list
      fileList.add(utilProductPaths.createDbPath("restore" + utilProductPaths.getFileSeparator() + "info.txt"));
    }

    zip.addFiles(fileList);

    // Create the file
    boolean createOK = zip.create();
    if (!createOK) {
      success = false;
      loggingEvent.systemError("ERROR: unable to create backup");
    }

    //blockprotocols.cfg file
    if (cfsCfgMaster.licenseFeatures.isAppliance()) {
      // create job to backup
      BlockProtocolJob blockJob = new BlockProtocolJob(JobLabels.systemLabel(), utilProductPaths.createDbPath("blockprotocols.cfg"));
      jobQueue.getInstance().enqueue(blockJob, true);
    } // if appliance

  } // end performJob method

  /*===========================================================================*/

  /**
  Wait until the next hour.
  
  */
  public void waitUntilNextHour() {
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
      // Calendar months are 0-based, hence the -1. Minutes and seconds are zero, so this is the
      // start of the hour after now.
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
      // Adds 5 seconds past the hour boundary so the next check reads the new hour and not the
      // last instant of the old one. Example: at 10:59:30 the sleep is 30,000 + 5,000 ms, waking
      // at 11:00:05.
      long calculatedSleep = timeToNextHour + 5000;

      if (logging.getInstance().pmedReady()) { logging.getInstance().pmed(logTag, methodName, DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" + "sleep(" + calculatedSleep + " ms)" + ","
          + "current+sleep(" + (currentTime + calculatedSleep) + " ms)" + ","
          + "current+sleep(" + DateUtil.formatDefaultLocaleDateTime(currentTime+calculatedSleep) + ")"); }

      SystemUtils.sleepAndLog(calculatedSleep);

      if (logging.getInstance().pmedReady()) {
        logging.getInstance().pmed(logTag, methodName, DateUtil.nowMillis() + ":" + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()) + ":" + "Waking Up->" + DateUtil.formatLongWithAmPm(DateUtil.nowMillis()));
      }

    } // try
    catch (Exception e) {
      // An interrupted sleep returns early; the caller's lastHour check keeps the same hour from
      // being processed twice.
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Schedule was interrupted!"); }
    } // catch

  } // waitUntilNextHour method

  /*===========================================================================*/

  // returns the current hour 
  private int currentHour() {
    int h = 0;
    Calendar calendar = Calendar.getInstance();

    calendar.clear();
    calendar.setTime(new Date());

    h = DateUtil.hourOfDay(calendar.getTime().getTime());

    return h;
  }

  /*===========================================================================*/

  // returns the current day 
  private int currentDay() {
    int day = 0;
    Calendar calendar = Calendar.getInstance();

    calendar.clear();
    calendar.setTime(new Date());

    day = DateUtil.dayOfMonth(calendar.getTime().getTime());

    return day;
  }

  /*===========================================================================*/

} // end BackupThread class
