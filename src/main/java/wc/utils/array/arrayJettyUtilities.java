/*
 * Static helpers that a box in an array (a primary and its secondaries) uses to queue cross-box
 * work and to change its array membership. Most methods build a job and hand it to the shared
 * jobQueue singleton: file transfers with an optional restart action, log transfers limited to
 * files the secondary lacks, import-data creation and deletion, service restarts and product
 * updates. Each returns the queue's job id, or -1 when nothing was queued. Other methods change
 * the shared array singleton directly: joining or leaving a primary, and reacting to a member's
 * job-completion or restart notice. Request text is parsed by BlockTermsXmlReader against the
 * array configuration. runProductUpdate reads a local version file, downloads a remote one,
 * compares them and queues an update job only when the remote one is newer.
 */
package wc.utils.array;

import java.io.File;
import java.io.FileFilter;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.ArraySynchronizeJob;
import unnamed.BlockTermsXmlReader;
import unnamed.DatabaseManager;
import unnamed.QueryExecutor;
import unnamed.ConfigFile;
import unnamed.FileUtils;
import unnamed.FtpDownloader;
import unnamed.HttpDownloadTask;
import unnamed.JettyArraySynchronizeJob;
import unnamed.JettyFileTransferJob;
import unnamed.Job;
import unnamed.JobProvider;
import unnamed.LogImportJob;
import unnamed.DateFormatter2;
import unnamed.ProductUpdateJob;
import unnamed.ProductVersion;
import unnamed.ReportSession;
import unnamed.RotCipher;
import unnamed.ServiceRestartJob;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

/**
 * Holds only static methods and one constant, so no state lives in this class; all shared state is
 * in the array, jobQueue, logging and cfsCfgMaster singletons and statics.
 */
public final class arrayJettyUtilities {
  /**
   * Passed as the class argument to every logging.getInstance() call in this class; the
   * loggingEvent calls do not use it.
   */
  private static final String CURRENT_CLASS_NAME = "arrayJettyUtilities";

  /**
   * Transfers a file to a secondary and restarts if necessary
   *
   * @param strFilePath
   *          the path of the file to transfer
   * @param strSecondary
   *          the name of the secondary needing the file
   * @param cfg
   *          the location configuration
   * @param nSpecialRestart
   *          if != 0, then this particular function needs to be performed with the file
   * @return the returned job id
   */
  public static final int transferFile(String strFilePath, String strSecondary, cfsCfgMaster cfg, Integer nSpecialRestart) {
    // Wraps the single path in a set so that the set overload does all the work, and passes its
    // job id straight back.
    Set<String> fileList = new HashSet<String>();
    fileList.add(strFilePath);
    return transferFile(fileList, strSecondary, cfg, nSpecialRestart);
  }

  /**
   * Transfers a file to a secondary and restarts if necessary
   *
   * @param fileList
   *          the paths of the file to transfer
   * @param strSecondary
   *          the name of the secondary needing the file
   * @param cfg
   *          the location configuration
   * @param nSpecialRestart
   *          if != 0, then this particular function needs to be performed with the file
   * @return the returned job id
   */
  public static final int transferFile(Set<String> fileList, String strSecondary, cfsCfgMaster cfg, Integer nSpecialRestart) {

    JettyFileTransferJob job = new JettyFileTransferJob(strSecondary, cfg);
    // The count comes from the Set, so duplicate paths have already collapsed into one entry and
    // are counted once.
    job.setDescription("Transferring " + fileList.size() + " files.");
    job.addFiles(fileList);

    // nSpecialRestart is unboxed by the switch, so it must not be null. 1 restarts the logfile
    // configuration, 2 the service, 3 GAI and 5 reloads throttle policies. 4 is handled
    // separately, and 0 or any other value adds no restart action.
    switch (nSpecialRestart) {
      case 1:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "Restart LOGFILE CONFIGURATION requested.");
        job.restartLogfileConfiguration();
        break;
      case 2:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "Restart SERVICE requested.");
        job.restartService();
        break;
      case 3:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "Restart GAI requested.");
        job.restartGai();
        break;
      case 4:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "Restart Policy Manager requested.");
        // Case 4 requests both the GAI restart and the policy manager restart on the same job, not
        // the policy manager alone.
        job.restartGai();
        job.restartPolicyManager();
        break;
      case 5:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "Reloading throttle policies requested");
        job.reloadThrottlePolicies();
        break;
      default:
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferFile", "No special restart required.");
        break;
    }

    // The int the queue returns is the job id handed back to the caller; the restart choices above
    // must already be set on the job at this point.
    return jobQueue.getInstance().enqueue(job, true);
  }

  /**
   * Normalises CRLF to LF, parses the text as BlockTerms XML against the array configuration and
   * returns the reader's result list. Any Throwable is logged with the input and swallowed,
   * including a NullPointerException from a null strContent at replace. A null result is replaced
   * by an empty list, so the caller always receives a non-null list.
   */
  public static final List<Object> arrayConvert(String strContent) {
    String CURRENT_METHOD_NAME = "arrayConvert";
    List<Object> ret = null;
    try {
      StringReader reader = new StringReader(strContent.replace("\r\n", "\n"));
      BlockTermsXmlReader bTermsReader = new BlockTermsXmlReader(reader);
      bTermsReader.setConfiguration(array.getInstance().cfgGet());
      bTermsReader.parse();
      ret = bTermsReader.getResultList();
    } catch (Throwable th) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: (" + strContent + "). " + th);
      }
    }

    if (ret == null) {
      ret = new ArrayList<Object>();
    }
    return ret;
  }

  /**
   * Unlike arrayConvert, this returns the reader's text result and removes every opening and
   * closing top tag, case-insensitively, before parsing; for example "<TOP><x/></top>" is parsed
   * as "<x/>". On any Throwable it returns "ERROR:" followed by the throwable's toString instead
   * of an empty string, so failure shows in the returned text.
   */
  public static final String arrayExecute(String strContent) {
    String CURRENT_METHOD_NAME = "arrayExecute";
    String strReturnValue = "";
    if (logging.getInstance().pdebugReady()) {
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Parsing (" + strContent + ") to dynamic reader.");
    }
    try {
      StringReader reader = new StringReader(strContent.replace("\r\n", "\n").replaceAll("(?i)</?top>", "")); // the reader runs the commands the request's top element holds
      BlockTermsXmlReader bTermsReader = new BlockTermsXmlReader(reader);
      bTermsReader.setConfiguration(array.getInstance().cfgGet());
      bTermsReader.parse();
      strReturnValue = bTermsReader.getResultText();
    } catch (Throwable th) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:(" + strContent + "). " + th);
      }
      strReturnValue = "ERROR:" + th;
    }
    return strReturnValue;
  }

  /**
   * Sets the password of the account named "admin" and then reloads ReportSession, returning
   * whatever reload returns. An Exception from either step is logged and false is returned. If
   * passwordSet succeeds but reload throws, the new password is kept and the method still returns
   * false.
   */
  public static boolean setAdminPassword(String strNewAdminPass) {
    String CURRENT_METHOD_NAME = "setAdminPassword";
    boolean b = false;
    try {
      AccountManager.getInstance().getAccount("admin").passwordSet(strNewAdminPass);
      b = ReportSession.reload();
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Could not modify admin password. " + e);
      }
    }
    return b;
  }

  /**
   * adds the primary to the secondary's array configuration. If the primary is already set to the correct value, then this command will return success.
   */
  public static String addPrimary(String strPrimary, String primaryProduct, String primaryBuild) {
    // Returns "OK" on success and when the primary is already in place, and a readable reason
    // otherwise. The checks run in this order: an already matching primary on a box that is
    // already a secondary changes nothing; a box that has secondaries or is a secondary refuses;
    // the primary's product and then its build must match this box's licence, ignoring case. Only
    // after all of these pass is the membership changed.
    String CURRENT_METHOD_NAME = "addPrimary";
    String strReturn = "OK";
    String productName = array.getInstance().localGet().uniqueNameGet();
    // Both parts must hold. A matching name, ignoring case, on a box that is not yet a secondary
    // falls through to the full checks. This success path is logged through arrayError, and
    // strReturn stays "OK".
    if (array.getInstance().primaryGet().uniqueNameGet().equalsIgnoreCase(strPrimary) && array.getInstance().localGet().isSecondary()) {
      // nothing to do here.
      loggingEvent.arrayError("[array]", ("Already have primary \"" + strPrimary + "\". All good."));
    } else {
      // this is a regular box, turn into secondary:
      if (array.getInstance().hasSecondaries() || array.getInstance().localGet().isSecondary()) {
        // The reason starts with this box's own unique name, read before any change is made.
        strReturn = productName + " is already in a different array configuration.";
        loggingEvent.arrayError("[array]", ("Unable to add primary \"" + strPrimary + "\" because: " + strReturn));
      } else {
        if (!cfsCfgMaster.licenseFeatures.getProduct().equalsIgnoreCase(primaryProduct)) {
          strReturn = "Product of primary (" + primaryProduct + ") does not match this product (" + cfsCfgMaster.licenseFeatures.getProduct() + ")!";
          loggingEvent.arrayError("[array]", ("Unable to add primary \"" + strPrimary + "\" because: " + strReturn));
        } else if (!cfsCfgMaster.licenseFeatures.getBuild().equalsIgnoreCase(primaryBuild)) {
          strReturn = "Build number of primary (" + primaryBuild + ") does not match this product's build number ("
              + cfsCfgMaster.licenseFeatures.buildNumber + ")!";
          loggingEvent.arrayError("[array]", ("Unable to add primary \"" + strPrimary + "\" because: " + strReturn));
        } else {
          // The local box is marked non-primary before the lookup, so it becomes a secondary even
          // when a record for strPrimary already exists.
          array.getInstance().localGet().primarySet("false");
          // An existing record is reused as it is. In that case there is no messenger notice, no
          // changed flag on the configuration and no interrupt of the queue threads.
          arrayData box = array.getInstance().arrayDataGet(strPrimary);
          if (box != null) {
            if (logging.getInstance().pdebugReady()) {
              logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Already have (" + strPrimary + "), do NOT add again.");
            }

          } else {
            // getArrayInfo is given the primary's name; element 0 is used as the new record's
            // server and element 1 as its port.
            String info[] = arrayData.getArrayInfo(strPrimary);
            box = new arrayData();
            box.serverSet(info[0]);
            box.portSet(info[1]);
            box.primarySet("true");
            array.getInstance().add(box);
            // The notice, the changed flag and the thread interrupt all follow add, so the new
            // member is already in the array when they run. false is passed to memberAdded as
            // shown.
            array.getInstance().messenger.memberAdded(box, false);
            array.getInstance().cfgGet().arrayChangedSet(true);
            jobQueue.getInstance().interruptThreads(true);
          }
        }
      }
    }
    return strReturn;
  }

  /**
   * Removes the primary from the secondary's array configuration. Does not ever differentiate between the real primary or any other primaries present.
   */
  public static String removePrimary(String strPrimary) {
    String CURRENT_METHOD_NAME = "removePrimary";
    String strReturn = "OK";
    arrayData box = array.getInstance().arrayDataGet(strPrimary);
    // The local box is marked primary before remove is tried and set back to non-primary only if
    // remove fails. A failed removal therefore leaves the box a secondary, as before. box is null
    // when no member has that name; it is still passed to remove, and the messenger is called only
    // with a non-null box.
    array.getInstance().localGet().primarySet("true");
    if (!array.getInstance().remove(box)) {
      array.getInstance().localGet().primarySet("false");
      strReturn = "ERROR: Unable to remove primary array member " + strPrimary + ". Please contact Technical Support.";
      loggingEvent.arrayError("[array]", strReturn);
    } else {
      if (box != null) {
        array.getInstance().messenger.memberRemoved(box);
      }
      // After a successful removal the import storage location is cleared, the configuration is
      // saved through putConfiguration(3), and every logfile entry rewrites its XML file.
      array.getInstance().cfgGet().importStorageLocationSet(null);
      array.getInstance().cfgGet().putConfiguration(3);
      for (xmlLogfiles file : cfsCfgMaster.xmgr.getXmlLogfiles()) {
        file.setXmlFile();
      }
      loggingEvent.array("[array]", "Removed \"" + strPrimary + "\" as a primary from array");
    }
    return strReturn;
  }

  /**
   * Transfers a logfile to a secondary if it is not found in the local logfile path
   * 
   * @param strLogfile
   *          the path of the file to transfer
   * @param strSecondary
   *          the name of the secondary needing the file
   * @param cfg
   *          the location configuration
   * @return the returned job id
   */
  public static final int transferLog(String strLogfile, String strSecondary, cfsCfgMaster cfg) {
    // Wraps the single path in a set and returns the set overload's job id, or -1 if it queued
    // nothing.
    Set<String> logList = new HashSet<String>();
    logList.add(strLogfile);
    return transferLog(logList, strSecondary, cfg);
  }

  /**
   * Transfers the logfiles to a secondary that are not found in the local logfile path
   * 
   * @param timeslotList
   *          the paths of the files to transfer
   * @param strSecondary
   *          the name of the secondary needing the files
   * @param cfg
   *          the location configuration
   * @return the returned job id, or -1 if no job was queued
   */
  public static final int transferLog(Set<String> timeslotList, String strSecondary, cfsCfgMaster cfg) {
    // Stays -1 when the secondary has no logfile configuration or when every requested file is
    // already present locally.
    int nJobID = -1;
    xmlLogfiles xmgr = cfsCfgMaster.xmgr.getXmlLogfilesForSecondary(strSecondary);
    if (xmgr != null) {
      // The local directory comes from the secondary's logfile configuration uid under the XML
      // config root. Files are compared by bare name only.
      String strPrimaryPath = utilProductPaths.getXmlCfgPath(xmgr.uidGet(), listhackInterface.getInstance().xmlCfgRootGet());
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferLog", "Checking local logfile path : (" + strPrimaryPath + ")");
      // Copied into a list, so each contains check below scans all local names.
      List<String> localFiles = new ArrayList<String>(FileUtils.listFileNames(strPrimaryPath));
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferLog", "Found (" + localFiles.size() + ") files. " + localFiles);
      Set<String> missingFiles = new HashSet<String>(timeslotList.size());
      for (String strPath : timeslotList) {
        // For example, a request for "/data/x/log1.war" is reduced to "log1.war". If that name is
        // in the local listing, the file is not sent, even when its contents differ.
        String strFile = FileUtils.getFileName(strPath);
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferLog", "Checking transfer request (" + strFile + ") from path (" + strPath + ")");
        if (!localFiles.contains(strFile)) {
          // The full requested path is kept, not the bare name, so the job receives paths exactly
          // as the caller gave them.
          missingFiles.add(strPath);
        }
      }
      if (!missingFiles.isEmpty()) {
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferLog", "Missing war files : " + missingFiles);
        // A single job carries every missing file, and no restart action is set on it, unlike
        // transferFile.
        JettyFileTransferJob job = new JettyFileTransferJob(strSecondary, cfg);
        job.addLogfiles(missingFiles);
        nJobID = jobQueue.getInstance().enqueue(job, true);
      } else {
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(CURRENT_CLASS_NAME, "transferLog", "No missing war files.");
      }
    } else {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, "transferLog", "ERROR: Missing logfile configuration for secondary (" + strSecondary + ")");
    }

    return nJobID;
  }

  /**
   * Generate import data using the given logfile on this secondary box
   * 
   * @param logFile
   * @return id of Job
   */
  public static final Integer generateImportdata(String logFile, String boxname) {
    List<String> logFiles = new ArrayList<String>(1);
    logFiles.add(logFile);
    List<Integer> ids = generateImportdata(logFiles, boxname);
    // Returns -1 when the list is empty, which happens when boxname matches no array member.
    return (ids.size() > 0 ? ids.get(0) : -1);
  }

  /**
   * Generate import data using the given logfiles on this secondary box
   * 
   * @param logFiles
   * @return ids of Jobs
   */
  public static final List<Integer> generateImportdata(List<String> logFiles, String boxname) {
    List<Integer> ids = new ArrayList<Integer>();
    // An unknown boxname gives an empty list and queues nothing. Otherwise there is one import job
    // per logfile, in the order of logFiles, and the member's unique name is passed for both name
    // arguments.
    arrayData ad = array.getInstance().arrayDataGet(boxname);
    if (ad != null) {
      for (String logFile : logFiles) {
        ids.add(LogImportJob.enqueueImportJobByName(true, logFile, ad.uniqueNameGet(), ad.uniqueNameGet()));
      }
    }
    return ids;
  }

  /**
   * Delete import data of the given logfile on this secondary box
   * 
   * @param logFile
   * @return id of Job
   */
  public static final Integer deleteImportdata(String logFile, String boxname) {
    List<String> logFiles = new ArrayList<String>(1);
    logFiles.add(logFile);
    List<Integer> ids = deleteImportdata(logFiles, boxname);
    // Returns -1 when boxname matches no member, because the list overload then returns an empty
    // list.
    return (ids.size() > 0 ? ids.get(0) : -1);
  }

  /**
   * Delete import data of the given logfiles on this secondary box
   * 
   * @param logFiles
   * @return ids of Jobs
   */
  public static final List<Integer> deleteImportdata(List<String> logFiles, String boxname) {
    List<Integer> ids = new ArrayList<Integer>();
    // An unknown boxname gives an empty list. Otherwise one delete job is queued per logfile, and
    // the ids keep the order of logFiles.
    arrayData ad = array.getInstance().arrayDataGet(boxname);
    if (ad != null) {
      for (String logFile : logFiles) {
        ids.add(LogImportJob.enqueueImportDeleteJobByName(logFile, ad.uniqueNameGet()));
      }
    }
    return ids;
  }

  /**
   * Handles the notice that an array member has finished a job
   * 
   * @param data
   */
  public static final void notifyOfJobCompleted(Map<String, String> data) {
    // Every notice is logged as a system event tagged with the member's name, but only import-data
    // jobs lead to further work. The "JOB" key must be present, because equals is called on its
    // value.
    String strJobType = data.get("JOB");
    String strMember = data.get("ARRAY_MEMBER");
    String strDescription = data.get("RESULT_DESCRIPTION");
    loggingEvent.system("Array[" + strMember + "]", strDescription);
    if (strJobType.equals(JobProvider.importDataLabel())) {
      // There was an import data job that just finished
      long startTime = DateFormatter2.parseLong(-1l, data.get("importStartTime"));
      long stopTime = DateFormatter2.parseLong(-1l, data.get("importStopTime"));
      long dateImported = DateFormatter2.parseLong(-1l, data.get("dateImported"));
      String logfile = data.get("logfile");
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfJobCompleted",
            "logfile (" + logfile + "), start(" + startTime + "), stop (" + stopTime + "), dateImported(" + dateImported + ")");
      if (cfsCfgMaster.licenseFeatures.isReporter() && startTime != -1l && stopTime != -1l) {
        // The logfile's imported times are updated for the current import source and then written
        // out with putConfiguredData, so the change is kept.
        cfsCfgMaster.xmgr.setImportedTimes(cfsCfgMaster.xmgr.getUtilLogfileData(logfile), listhackInterface.getInstance().importSourceGet(), startTime, stopTime, dateImported);
        cfsCfgMaster.xmgr.putConfiguredData();
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfJobCompleted",
              "Updated start and stop times from (" + logfile + ") to (" + startTime + ") and (" + stopTime + ")");
      }
      // Runs for every import-data notice, whether or not the times were stored, and passes the
      // member's record looked up by its name.
      jobQueue.getInstance().jobCompletedCallback(array.getInstance().arrayDataGet(strMember));
    }
  }

  /**
   * Notify this server that the secondary has been restarted
   * 
   * @param uniqueSecondaryName
   */
  public static final void notifyOfStartup(String uniqueSecondaryName) {
    // Logfiles are reloaded only on a reporter licence, but the messenger is told of the restart
    // in every case. After that, the queue's currently running job is checked.
    loggingEvent.system("INFO: Secondary box (" + uniqueSecondaryName + ") has been restarted.");
    if (cfsCfgMaster.licenseFeatures.isReporter()) {
      cfsCfgMaster.xmgr.reloadLogfiles(uniqueSecondaryName);
    }
    array.getInstance().messenger.memberRestarted(uniqueSecondaryName);

    if (logging.getInstance().pdebugReady())
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfStartup", "GET CURRENT JOB...");
    // JettyArraySynchronizeJob is tested before ArraySynchronizeJob. Only these two job types
    // receive the reboot notice; any other job or no job is just logged.
    Job obj = jobQueue.getInstance().getCurrentRunningData();
    if (logging.getInstance().pdebugReady())
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfStartup", "GOT THE CURRENT JOB...");
    // Does the currently running job want to know the box has been restarted?
    if (obj != null && obj instanceof JettyArraySynchronizeJob) {
      ((JettyArraySynchronizeJob) obj).notifyRebootComplete(uniqueSecondaryName);
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfStartup", "NOTIFIED SYNCHRONIZED JOB.");
    } else if (obj != null && obj instanceof ArraySynchronizeJob) {
      ((ArraySynchronizeJob) obj).notifyRebootComplete(uniqueSecondaryName);
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfStartup", "NOTIFIED SYNCHRONIZED JOB.");
    } else {
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "notifyOfStartup", "SYNCHRONIZE JOB NOT IN QUEUE. " + obj);
    }
  }

  /**
   * Removes the contents of the given directory
   * 
   * @param kind
   */
  public static final void removeDirectoryContents(DirectoryKind kind) {
    // The kind supplies both the directory and the file filter, and both are passed unchanged to
    // FileUtils.deleteDirectoryContents.
    loggingEvent.system("INFO: Removing contents of directory: " + kind.getDirectory());
    if (logging.getInstance().pdebugReady())
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, "removeDirectoryContents",
          "Removing contents of dir(" + kind.getDirectory() + ") with file filter (" + kind.getFileFilter() + ")");
    FileUtils.deleteDirectoryContents(kind.getDirectory(), kind.getFileFilter());
  }

  public static final int restartService() {
    // All database configurations are saved before the restart job is queued, so what is on disk
    // matches memory at the time of the request. The returned value is the queued job's id.
    DatabaseManager.getInstance().saveAllConfigs(Boolean.valueOf(true));
    ServiceRestartJob job = new ServiceRestartJob();
    job.setDescription("Restarting service");
    return jobQueue.getInstance().enqueue(job, true);
  }

  /**
   * Takes a connection from the default database configuration and runs the call. On SQLException
   * it logs the message and the stack trace and returns an empty list instead of null. The
   * connection is released in finally only if it was obtained, and other exceptions propagate.
   */
  public static final ArrayList<dbRecord> getChartData(dbCall call) {
    ArrayList<dbRecord> ret = null;
    QueryExecutor conn = null;
    try {
      conn = DatabaseManager.getInstance().getDefaultConfig().getConnection();
      ret = conn.queryRecords(call);
    } catch (SQLException ex) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, "getChartData", "ERROR: Could not collect element data points for (" + ex + ")");
      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getChartData", ex);
      ret = new ArrayList<dbRecord>(1);
    } finally {
      if (conn != null)
        conn.releaseConnection();
    }
    return ret;
  }

  /**
   * Checks to see if there is a new version of the product.
   */
  public static final int runProductUpdate(boolean bInternal) {
    // Stays -1 unless an update job is queued at the end.
    int jobID = -1;
    boolean bDownload = false;
    boolean bProductNeedsUpdate = false;

    //
    // First create a file info to grab the version file for this product
    //
    ConfigFile fInfo = new ConfigFile(utilProductPaths.createDbPath("version.txt"));

    cfsCfgMaster productConfiguration = array.getInstance().cfgGet();

    FileUtils fileUtil = new FileUtils();

    String localHTTPLocation = null;
    String localFTPLocation = null;
    // Starts as the configured FTP server; internal mode below replaces it.
    String localFTPServerName = productConfiguration.getFtpServer();

    String strVersion = "";
    String strBuild = null;
    String strHTTPLocation = "";
    String strFTPLocation = "";
    String strSize = null;

    //
    // Open the product information file
    //
    if (!fileUtil.openBufferedReader(fInfo)) {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(CURRENT_CLASS_NAME, "runProductUpdate", "ERROR: Local Version file for product could not be read.");
    } else {
      //
      // If we could open the file, read each line looking for the locations of where to download
      // the next version
      //
      String strLine = fileUtil.readLine2(fInfo);
      while (strLine != null) {
        if (strLine.toLowerCase().startsWith("http=")) {
          localHTTPLocation = StringUtil.getField(strLine.trim(), "=", 2);
        } else if (strLine.toLowerCase().startsWith("ftp=")) {
          localFTPLocation = StringUtil.getField(strLine.trim(), "=", 2);
        }
        strLine = fileUtil.readLine2(fInfo);
      }
      fileUtil.closeBufferedReader(fInfo);
    }

    if (bInternal) {
      int nIndex = localHTTPLocation.indexOf("/", 7);
      localHTTPLocation = "http://internal-download.vendor.example/" + localHTTPLocation.substring(nIndex + 1, localHTTPLocation.length());
      localFTPServerName = "internal-download.vendor.example";
    }

    //
    // If we were able to successfully read the locations, we should try to open those locations
    //
    if (localHTTPLocation != null) {
      boolean bHTTPSuccess = false;
      // The local target is the last segment of the HTTP location placed under the categoryFile
      // path, so "…/c/v.txt" becomes "v.txt" there. HTTP and FTP both download the version file to
      // this same name.
      int nIndex = localHTTPLocation.lastIndexOf('/');
      String FILENAME = "";
      if (nIndex >= 0) {
        FILENAME = localHTTPLocation.substring(nIndex + 1);
      } else {
        FILENAME = localHTTPLocation;
      }
      FILENAME = utilProductPaths.createPath(cfsCfgMaster.categoryFile, FILENAME);

      // Protocol "HTTP" tries HTTP first. The array is positional: mode, URL, proxy flag ("PROXY"
      // or "N/A"), proxy server, port, login, password, domain, target file and category.
      if (productConfiguration.getUpdateProtocol().equals("HTTP")) {
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "BEGIN:HTTP");
        String strProxy = "N/A";
        if (productConfiguration.isProxyEnabled()) {
          strProxy = "PROXY";
        }
        String strHTTP[] = {"Manual", localHTTPLocation, strProxy, productConfiguration.getProxyServer(), "" + productConfiguration.getProxyPort(), productConfiguration.getProxyLogin(),
            productConfiguration.getProxyPassword(), productConfiguration.getProxyDomain(), FILENAME, "product"};

        //
        // Try to download the file...
        //
        HttpDownloadTask httpTask = new HttpDownloadTask();
        httpTask.configure(strHTTP);
        httpTask.setTaskDescription("Downloading product update " + strHTTP[1]);
        if (!(bHTTPSuccess = httpTask.download())) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "runProductUpdate", "ERROR:HTTP failed(" + localHTTPLocation + ")");
        }
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "END:HTTP");
      }
      // && binds tighter than ||, so FTP runs when a location was read and either the protocol is
      // FTP, or it is HTTP and the HTTP download failed. Any other protocol value downloads
      // nothing.
      if (localFTPLocation != null && (productConfiguration.getUpdateProtocol().equals("FTP") || productConfiguration.getUpdateProtocol().equals("HTTP") && !bHTTPSuccess)) {

        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "BEGIN:FTP");
        // The port falls back to "21", login and password go through RotCipher.rot13Alt, the
        // transfer mode is fixed to passive, and element 7 is the remote path.
        String strFTP[] = {"Manual", localFTPServerName, productConfiguration.getFtpBoundAddress(), DateFormatter2.valueOrDefault("21", productConfiguration.getFtpBoundPort()),
            RotCipher.rot13Alt(productConfiguration.getFtpLogin()), RotCipher.rot13Alt(productConfiguration.getFtpPassword()), "PASSIVE", localFTPLocation,
            FILENAME, "product"};

        //
        // Try to download the file...
        //
        FtpDownloader ftpTask = new FtpDownloader();
        ftpTask.configure(strFTP);
        ftpTask.setTaskDescription("Downloading product update " + strFTP[7]);
        bDownload = ftpTask.download();

        if (!bDownload) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "runProductUpdate", "ERROR:FTP failed(" + localFTPLocation + ")");
        }
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "END:FTP");
      }

      // Either download succeeding is enough to go on and read the file.
      bDownload = bHTTPSuccess || bDownload;
      if (bDownload) {
        //
        // If we were able to download a file, we should try to open the file
        //
        ConfigFile localFileInfoData = new ConfigFile(FILENAME);

        if (!fileUtil.openBufferedReader(localFileInfoData)) {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(CURRENT_CLASS_NAME, "runProductUpdate", "ERROR: Remote Version file for product could not be read.");
        } else {
          //
          // If we could open the file, read the lines of the file, looking for system information
          //
          String strKey = "";
          String strName = "";

          // The loop starts with "", which the empty check skips, so reading begins in the update
          // step and stops at null. Blank lines, lines starting with "#" and lines without "="
          // after position 0 are ignored. The name is the text before the first '=' and the value
          // is everything after it, so "VERSION=1=2" yields "1=2". Names are case-sensitive.
          for (String strLine = ""; strLine != null; strLine = fileUtil.readLine2(localFileInfoData)) {
            if (!strLine.equals("") && !strLine.startsWith("#") && strLine.indexOf("=") > 0) {
              int nPos = strLine.indexOf("=");
              if (nPos > 0) {
                strName = strLine.substring(0, nPos);
                strKey = strLine.substring(nPos + 1, strLine.length());
              }
              if (strName.equals("VERSION")) {
                strVersion = strKey;
              } else if (strName.equals("BUILD")) {
                strBuild = strKey;
              } else if (strName.equals("DOWNLOAD")) {
                strHTTPLocation = strKey;
                strFTPLocation = "ftp://" + localFTPServerName
                    + strHTTPLocation.substring(new String("http://download.vendor.example").length(), strHTTPLocation.length());
              } else if (strName.equals("HTTP")) {
                strHTTPLocation = strKey;
              } else if (strName.equals("FTP")) {
                strFTPLocation = "ftp://" + localFTPServerName + strKey;
              } else if (strName.equals("SIZE")) {
                strSize = strKey;
              }

            }
          }
          fileUtil.closeBufferedReader(localFileInfoData);
          // The downloaded file is deleted once it is read; only the parsed values are kept.
          FileUtils.deleteFile(FILENAME);

          if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "VERSION(" + strVersion + ")");
          if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "BUILD NUMBER(" + strBuild + ")");
          if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "HTTP FILE LOCATION(" + strHTTPLocation + ")");
          if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "FTP FILE LOCATION(" + strFTPLocation + ")");
          if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "FILE Size(" + strSize + ")");

          //
          // Attempt to see if we could read all of the important information. If we were successful, we should create the update job to
          // update the products information
          //
          if (strVersion.equals("") || (strHTTPLocation.equals("") && strFTPLocation.equals(""))) {
            //
            // The File was not a product update information file
            //
            if (logging.getInstance().perrReady())
              logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "File downloaded not a product update information file.");
            // The file counts as an update description only if it has a VERSION and at least one
            // of the HTTP and FTP locations. Otherwise nothing is queued.
            bProductNeedsUpdate = false;
          } else {
            if (logging.getInstance().pdebugReady())
              logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "Versions:" + "current(" + cfsCfgMaster.licenseFeatures.getVersion() + ")"
                  + "available(" + strVersion + ")");
            if (logging.getInstance().pdebugReady())
              logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate", "Builds:" + "current(" + cfsCfgMaster.licenseFeatures.getBuild() + ")"
                  + "available(" + strBuild + ")");
            // In normal mode a greater version means an update. Otherwise builds are compared as
            // numbers, with 0 as the parse fallback. For example, with current build 120, a remote
            // build of 118 means no update, while 121 means an update even if the version string
            // is not greater. In internal mode both tests are skipped, so any valid file leads to
            // an update.
            if (!bInternal && ProductVersion.isVersionGreater(strVersion, cfsCfgMaster.licenseFeatures.getVersion())) {
              bProductNeedsUpdate = true;
              if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "runProductUpdate",
                    "There is a product update available. The product version is not current.");
              loggingEvent.system("A product update is available. Current version is " + cfsCfgMaster.licenseFeatures.getVersion()
                  + " and update is version " + strVersion + ".");
            } else {
              long nCurrentBuild = DateFormatter2.parseLong(0, cfsCfgMaster.licenseFeatures.getBuild());
              long nNewBuild = DateFormatter2.parseLong(0, strBuild);
              if (!bInternal && nNewBuild <= nCurrentBuild) {
                bProductNeedsUpdate = false;
                if (logging.getInstance().pminReady())
                  logging.getInstance().pmin(CURRENT_CLASS_NAME, "runProductUpdate", "There is no product update available. The product is current.");
              } else {
                bProductNeedsUpdate = true;
                if (logging.getInstance().pminReady())
                  logging.getInstance().pmin(CURRENT_CLASS_NAME, "runProductUpdate",
                      "There is a product update available. The product build is not current.");
                loggingEvent.system("A product update is available. Current build is " + cfsCfgMaster.licenseFeatures.getBuild()
                    + " and update is build " + strBuild + ".");
              }
            }
          }
        }
      }
    }

    //
    // If we need to create a product update job, do that here
    if (bProductNeedsUpdate) {
      // The job's file name is taken from strHTTPLocation even when only an FTP location was
      // parsed.
      int nIndex = strHTTPLocation.lastIndexOf('/');
      String FILENAME = "";

      if (nIndex >= 0) {
        FILENAME = strHTTPLocation.substring(nIndex + 1);
      } else {
        FILENAME = strHTTPLocation;
      }
      FILENAME = utilProductPaths.createPath(cfsCfgMaster.categoryFile, FILENAME);

      String strProxy = "N/A";
      if (productConfiguration.isProxyEnabled()) {
        strProxy = "PROXY";
      }
      // Compared with the download arrays, this adds the size and the configured protocol as two
      // trailing entries. The FTP array uses the configured server, while strFTPLocation already
      // contains the server name chosen above.
      String[] strHTTP = new String[] {"Manual", strHTTPLocation, strProxy // proxy
          , productConfiguration.getProxyServer(), "" + productConfiguration.getProxyPort(), productConfiguration.getProxyLogin(), productConfiguration.getProxyPassword(), productConfiguration.getProxyDomain(),
          FILENAME, "product", strSize, productConfiguration.getUpdateProtocol()};

      String[] strFTP = new String[] {"Manual", productConfiguration.getFtpServer(), productConfiguration.getFtpBoundAddress(),
          DateFormatter2.valueOrDefault("21", productConfiguration.getFtpBoundPort()), RotCipher.rot13Alt(productConfiguration.getFtpLogin()),
          RotCipher.rot13Alt(productConfiguration.getFtpPassword()), "PASSIVE", strFTPLocation, FILENAME, "product", strSize, productConfiguration.getUpdateProtocol(),};
      ProductUpdateJob pUpdJob = new ProductUpdateJob(strHTTP, strFTP, cfsCfgMaster.categoryFile, cfsCfgMaster.licenseFeatures);
      // The queue's id for the update job is what this method returns.
      jobID = jobQueue.getInstance().enqueue(pUpdJob, true);
    }

    return jobID;
  }
}
