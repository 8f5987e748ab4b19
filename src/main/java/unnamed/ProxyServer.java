package unnamed;

import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
Holds data that is shared between parts of the server.
*/
public class ProxyServer {

  private static final String logTag = "cfsData";

  public static cfsJobRequestData jobRequestData = null;
  public static ReportWriter scheduler = null;
  public static ReportRequestThread jobWorker = null;
  public static Thread workerThread = null;
  public static cfsCfgMaster config = null;

  public static String languageSetting = "";

  public static String categorySetting = "";
  public static String extensionSetting = "";
  public static String contentSetting = "";

  private boolean schedulerActive = false;

  /*==========================================================================*/

  public ProxyServer() {
    scheduler = new ReportWriter();

  } // end constructor method

  /*==========================================================================*/

  /**
  Method that shuts everything down.
  
  */
  private static void shutdownApp() {
    final String methodName = "shutdown";

    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, cfsCfgMaster.licenseFeatures.getProductName() + " Stopped."); }
    loggingEvent.system("Stopped");

    System.exit(1);
  }

  /*==========================================================================*/

  public boolean applyChanges() {
    final String methodName = "applyChanges";
    final int profile = 3;

    boolean success = true;

    try {
      boolean saveOK = config.putConfiguration(profile);
      if (!saveOK) {
        success = false;
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save changes."); }
      }
      else {
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Changes saved OK"); }
      }
    }
    catch (Exception e) {
      success = false;
      if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
      if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save changes."); }
    }
    return success;
  }

  /*==========================================================================*/

  /** the running server's data on the array member that runs a script (XmlCommandBuilder) */
  public String toXmlScript(String indent) {
    return indent + "<object class=\"unnamed.ListenerThread\" staticfield=\"settings\" />";
  }

  /*==========================================================================*/

  public boolean applyChangesAndReloadList() {
    final String methodName = "applyChangesAndReloadList";

    final int profile = 2;

    boolean success = true;

    try {
      boolean saveOK = config.putConfiguration(profile);
      if (!saveOK) {
        success = false;
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save changes."); }
      }
      else {
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Changes saved OK"); }
        config.setProfiling(Integer.valueOf(2)); //forcing a reload of the list
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "reloaded the list"); }

      } // else save ok

    }
    catch (Exception e) {
      success = false;
      if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
      if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save changes and reload the list."); }
    }

    return success;

  } // end applyChangesAndReloadList method

  /*==========================================================================*/

  /**
  Save the stringified vector of blocked extenstion selections
  to the file extensions.cfg.
  */
  public boolean applyBlockExtensions(final Vector selectedExtensions) {
    final FileUtils fu = new FileUtils();
    final String outputFile = utilProductPaths.createDbPath("extensions.cfg");

    StringBuffer fileContent = new StringBuffer();

    boolean success = true;

    try {
      if (selectedExtensions.isEmpty()) {
        fileContent.append("#No extensions are currently being blocked");
      }
      else {
        fileContent.append("COUNT=");
        fileContent.append(selectedExtensions.size());
        fileContent.append("\n#Please do not edit");

        for (int i = 0; i < selectedExtensions.size(); i++) {
          fileContent.append("\n").append(selectedExtensions.elementAt(i));
        }

      }

      //write the file
      boolean createOK = fu.putFile(outputFile, fileContent.toString(), true);
      if (!createOK) {
        success = false;
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, "applyBlockExtensions", "ERROR: Could not write (" + fileContent.toString() + ")" + " to file(" + "extensions.cfg" + ")" + " with putFile"); }
      }
      else {
        if (config.isFilterProxyOrAppliance()) {
          // the proxy (or appliance) filters with the Default content policy: the file's extensions go into it
          cfsCfgMaster.listHolder.load();
          cfsCfgMaster.listHolder.loadFromFile();
        }
      } // else success
    }
    catch (Exception e) {
      success = false;
      if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, "applyBlockExtensions", e); }
      if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, "applyBlockExtensions", "ERROR:Unable to save Blocked Extensions configuration."); }
    }

    return success;

  } // end applyBlockExtensions method

  /*==========================================================================*/

  /**
  Save the block content to the file.
  */
  public boolean applyBlockContent() {
    final String methodName = "applyBlockContent";

    boolean success = true;

    final FileUtils fu = new FileUtils();
    final String outputFile = utilProductPaths.createDbPath("content.xml");

    if (cfsCfgMaster.licenseFeatures.isContentBlockingEnabled()) {
      try {
        boolean createOK = fu.putFile(outputFile, cfsCfgMaster.listHolder.getContentXml(), true);
        if (!createOK) {
          success = false;
          if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR: Could not write object(" + cfsCfgMaster.listHolder + ")" + " to file(" + "content.xml" + ")" + " with putFile"); }
        } // output failed

      }
      catch (Exception e) {
        success = false;
        if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save Blocked Content configuration."); }
      }

    } // if content blocking enabled

    return success;

  } // end applyBlockContent method

  /*==========================================================================*/

  /**
  Save the default block content to the file.
  */
  public boolean applyDefaultBlockContent() {
    final String methodName = "applyDefaultBlockContent";

    boolean success = true;

    final FileUtils fu = new FileUtils();
    final String outputFile = utilProductPaths.createDbPath("content.xml");

    if (cfsCfgMaster.licenseFeatures.isContentBlockingEnabled()) {
      try {
        boolean createOK = fu.putFile(outputFile, cfsCfgMaster.listHolder.getDefaultContentXml(), true);
        if (!createOK) {
          success = false;
          if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR: Could not write default (" + cfsCfgMaster.listHolder + ")" + " to file(" + "content.xml" + ")" + " with putFile"); }
        } // output failed

      }
      catch (Exception e) {
        success = false;
        if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
        if (logging.getInstance().perrReady()) { logging.getInstance().perr(logTag, methodName, "ERROR:Unable to save Blocked Content configuration."); }
      }

    } // if content blocking enabled

    return success;

  } // end applyDefaultBlockContent method

  /*==========================================================================*/

  public String getTypeOfCategorization() {
    final String methodName = "getTypeOfCategorization";

    String selectedListName = "";

    try {

      selectedListName = config.getTypeOfCategoriesForReport();

    }
    catch (Exception e) {
      if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(logTag, methodName, e); }
      selectedListName = "";
    }

    return selectedListName;

  } // end getTypeOfCategorization method

  /*==========================================================================*/

  /**
  Change report Language List.
  
  @param newLanguage the new language acronym
  @return true if successful (and false otherwise).
  */
  public boolean changeLanguage(String newLanguage) {
    final String methodName = "changeLanguage";

    boolean success = true;

    //if same as before then nothing to do
    if (config.getReportLanguage().equals(newLanguage)) {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Report Language not changed."); }
    }
    else {
      success = config.setLanguage(newLanguage);
      if (success) {
        config.applyLanguage();
        // saved, as the other settings screens save it: the start reads REPORT_LANGUAGE back
        success = applyChanges();
        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "Report Language changed to \"" + config.getReportLanguage() + "\""); }

        if (config.isFilterPluginInstalled2()) {
          config.auditHandler.sendCommand(
              "category_names");
        }

      } // if success
    } // else changed

    return success;

  } // end changeLanguage method

  /*==========================================================================*/

  /* Scheduler methods *****/

  /**
  * Sets the current state of the scheduling process.
  * If false, then scheduling is inactive, true otherwise.
  */
  public synchronized void setSchedulerActive(final boolean state) {
    String methodName = "schedulerActiveSet";
    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "setting schedulerActive to \"" + state + "\""); }

    schedulerActive = state;

  } // end setSchedulerActive method


  /*==========================================================================*/

  public synchronized boolean getSchedulerActive() {
    String methodName = "schedulerActiveGet";

    if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, methodName, "getting schedulerActive, currently \"" + schedulerActive + "\""); }
    return schedulerActive;

  } // end getSchedulerActive method


  /*==========================================================================*/

  /**
  * Activates the scheduler.
  */
  public final void startScheduler() {
    setSchedulerActive(true);
  }


  /*==========================================================================*/

  /**
  * Deactivates the scheduler.
  */
  public final void stopScheduler() {
    setSchedulerActive(false);
  }


  /*==========================================================================*/

  /**
  * Returns true if the scheduler is active.
  */
  public final boolean isSchedulerActive() {
    return getSchedulerActive();
  }


  /*==========================================================================*/

  /**
  * Returns true if the scheduler is inactive.
  */
  public final boolean isSchedulerInactive() {
    return !getSchedulerActive();
  }


  /*==========================================================================*/

  /* The names the admin screens use for saving the configuration and for pausing the scheduler. */
  public boolean save() { return applyChanges(); }
  public boolean apply() { return applyChanges(); }
  public boolean applySettings() { return applyChanges(); }
  public boolean commit() { return applyChanges(); }
  public boolean isApplied() { return applyChanges(); }
  public boolean wasApplied() { return applyChanges(); }
  public boolean isChangeApplied() { return applyChanges(); }
  public boolean isPendingApply() { return applyChanges(); }
  public boolean isReady() { return applyChanges(); }
  public boolean isSessionActive() { return applyChanges(); }
  public boolean refresh() { return applyChangesAndReloadList(); }
  public boolean applyDownloadSettings() { return applyChanges(); }
  public boolean isLanguageApplied(String newLanguage) { return changeLanguage(newLanguage); }
  public void flushSessions() { applyChanges(); }
  public boolean applyStandardList() { return applyChangesAndReloadList(); }
  public void holdScheduler() { startScheduler(); }
  public void lockScheduler() { startScheduler(); }
  public void beginScheduling() { startScheduler(); }
  public void lock() { startScheduler(); }
  public void releaseScheduler() { stopScheduler(); }
  public void unlockScheduler() { stopScheduler(); }
  public void endScheduling() { stopScheduler(); }
  public void unlock() { stopScheduler(); }

  /*==========================================================================*/

  /** Exit the application. */
  public final void shutdown() {
    shutdownApp();
  }


  /*==========================================================================*/

}
