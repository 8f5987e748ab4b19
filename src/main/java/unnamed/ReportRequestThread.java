/*
 * Runs one queued job (a data import, a report, a sample report or a data export) on its own
 * thread. run picks the job kind from the request's type flags and calls the matching process
 * method. Each process method builds a ReportContext, puts a query object into config.configHolder
 * through selectReportProcessor, and then imports, exports or builds reports.
 * createAndDeliverReports groups the requested ids into groupsMap, builds one text for each group,
 * id and category, and passes each text to deliverReport. deliverReport writes the text to the
 * path from getReportFilename, then emails it, saves it, or records its location in reportParams
 * for the wait screen. Fields such as lastError, reportFilePath, reportMessage and messageArgs
 * carry state between these calls.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.reporter.parser.LogfileConfiguration;
import wc.utils.gai.gaiFieldData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class ReportRequestThread
    extends Thread
{
  /**
   * Tag passed as the component name to the log calls in this class, except the PDF conversion
   * log, which uses the class name.
   */
  private static String COMPONENT = "cfsJobRequest";

  /**
   * Set to true only at the end of prepareReportContext, so isReady reports whether a context has
   * been built and startReport has been called. The constructor sets it back to false.
   */
  private boolean reportReady = false;

  /**
   * These hold the same values 1, 2, 4 and 8 that typeImport, typeReport, typeSample and
   * typeExport return.
   */
  private static final int TYPE_IMPORT = 1;
  private static final int TYPE_REPORT = 2;
  private static final int TYPE_SAMPLE = 4;
  private static final int TYPE_EXPORT = 8;

  /**
   * Job kind passed to the constructor. isImportRequest, isReportRequest, isSampleRequest and
   * isExportRequest compare it with the type*() values, and run logs it when none of the request
   * flags match. It stays -1 only if a caller never set it.
   */
  private int requestType = -1;
  /**
   * Replaced by prepareReportContext on every process path and by setupAndDeliver.
   * createAndDeliverReports, collectReportGroups and selectReportProcessor all read whichever
   * context is current.
   */
  public ReportContext reportContext = null;
  public cfsJobRequestData requestData = null;
  public cfsCfgMaster config = null;

  /**
   * Cleared at the start of each sendReportEmail call and set there to the mail library's error
   * details when a send fails. emailReport copies it into the notice it sends to the
   * administrator, so it describes only the most recent send.
   */
  private String lastError = "";
  /**
   * Holds the global cfsCfgMaster.dirtyFlag while a sample report runs with that flag cleared, so
   * processSampleRequest can put it back afterwards.
   */
  private boolean savedSampleFlag = false;

  /**
   * When non-empty, this is a format pattern that replaces the normal text. The error page and the
   * email header are built from it, with messageArgs[0] overwritten by a line break first.
   */
  private String reportMessage = "";
  /**
   * Its first slot is always overwritten before formatting. A caller that sets a non-empty
   * reportMessage must pass at least one element, while the empty default is never indexed as long
   * as reportMessage stays empty.
   */
  private Object[] messageArgs = new Object[0];
  /**
   * Path of the file that deliverReport wrote last. For PDF output it is the converted file.
   * sendReportEmail attaches whatever this holds, so it must be set before any email goes out.
   */
  private String reportFilePath = "";
  /**
   * Maps a group id string to the HashSet of entry ids reported under that group, where an entry
   * may also be the all-ids label. collectReportGroups rebuilds it, and addGroupEntry fills it.
   */
  private HashMap groupsMap = null;
  /**
   * Maps a group display name to a map from entry label to report location. addReportUrl fills it
   * only for wait-for-report delivery. Because both levels are TreeMaps, iteration is sorted by
   * key.
   */
  private TreeMap<String, TreeMap<String, String>> reportParams = null;

  /**
   * The ReportRequest taken from requestData. Several paths change it in place: the id type, the
   * anonymous flag and the selected categories.
   */
  private ReportRequest requestInfo;
  /** The job request, as the wait screen reads its settings. */
  public cfsJobRequestData extensionSetting = null;

  /**
   * Stores the job and its configuration without starting any work; the work begins in run. The
   * request is also published in the static ProxyServer.jobRequestData, so that field holds the
   * request of the thread constructed most recently.
   */
  public ReportRequestThread(cfsJobRequestData aJobRequestData, int iType, cfsCfgMaster aCfsCfgMaster)
  {
    requestData = aJobRequestData;
    // Points to the same request object as requestData.
    extensionSetting = aJobRequestData;
    requestInfo = requestData.requestInfoGet();

    ProxyServer.jobRequestData = aJobRequestData;
    requestType = iType;
    config = aCfsCfgMaster;

    reportMessage = "";
    messageArgs = new Object[0];

    reportReady = false;
  }

  /**
   * Dispatches on the request's type flags in a fixed order: import, then report but not sample,
   * then sample, then export. A request flagged as both import and report is therefore handled as
   * an import, and a request flagged as both report and sample is handled as a sample.
   */
  public void run()
  {
    try {
      // Group ids are loaded before any of the ListMatcher lookups that the process methods make.
      ListMatcher.loadGroupIds();

      // Jobs always run at the lowest thread priority.
      setPriority(Thread.MIN_PRIORITY);

      if (requestInfo.getRequestType().isImportData()) {
        // The thread is renamed "<identity>-IMPORT DATA-<token>", where the token is the one at
        // index 2 when the current thread name is split on '-'. The report branches use the report
        // type in place of "IMPORT DATA".
        setName(requestInfo.getIdentity() + "-" + "IMPORT DATA" + "-" + StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2));

        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(COMPONENT, "run:start", "Request to Import Data...");
        processImportRequest();
      }
      else if ((requestInfo.getRequestType().isReport()) && (!requestInfo.getRequestType().isSample())) {
        setName(requestInfo.getIdentity() + "-" + requestInfo.getReportType() + "-" + StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2));

        if (requestInfo.isUseImportData()) {
          if (logging.getInstance().pminReady())
            logging.getInstance().pmin(COMPONENT, "run:start", "Report Request with Imported Data...");
        }
        else if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "run:start", "Report Request with Raw Logfile Data...");
        }

        processReportRequest();
      }
      else if (requestInfo.getRequestType().isSample()) {
        setName(requestInfo.getIdentity() + "-" + requestInfo.getReportType() + "-" + StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2));

        if (requestInfo.isUseImportData()) {
          if (logging.getInstance().pminReady())
            logging.getInstance().pmin(COMPONENT, "run:start", "Report Request on Sample Imported Data...");
        }
        else if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "run:start", "Report Request on Sample Logs Data...");
        }

        processSampleRequest();
      }
      else if (requestInfo.getRequestType().isExportData()) {
        setName(requestInfo.getIdentity() + "-" + "EXPORT DATA" + "-" + StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2));

        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(COMPONENT, "run:start", "Request to Export Data...");
        processExportRequest();
      }
      else if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(COMPONENT, "run:start", "ERROR:unknown request type(" + requestType + ")");
      }

      // The scheduler is set to 100 percent and completed after any branch that returns normally.
      // An exception skips these four calls and leaves the scheduler at whatever step it last
      // reached.
      ProxyServer.scheduler.setPercent(100);
      ProxyServer.scheduler.markCompleted();
      ProxyServer.scheduler.setStep(14);
      ProxyServer.scheduler.formatStatus(31, new Object[0]);
    }
    catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(COMPONENT, "run:start", e);
      }
    }
  }

  /**
   * Runs one report job. It builds the context, then either emits error output right away or runs
   * the query and delivers reports. In every case it then sends link notifications to the
   * request's notify addresses.
   */
  private void processReportRequest()
  {
    boolean status = true;
    RequestTimer timer = new RequestTimer();

    // The scheduler receives the job data before the context is built and before startReport is
    // given the scheduler.
    ProxyServer.scheduler.setJobData(requestData);

    prepareReportContext();

    // When the key is invalid or the overall status is 3, no query runs.
    // createAndDeliverReports(true) still produces one output for each group and id, and it
    // substitutes the license notice or the server error report for the report text.
    // selectReportProcessor is not called here, so configHolder keeps whatever it held before.
    if ((!config.isKeyValid()) || (config.getOverallStatus() == 3))
    {

      createAndDeliverReports(true);
    } else {
      // The report type index comes from requestData here, whereas the other paths pass
      // requestInfo.getReportType().
      selectReportProcessor(requestData.typeOfReportIndexGet());

      reportContext.startTime = DateUtil.nowMillis();

      // The null check only writes a log entry. Execution continues into the isDataAvailable call
      // below.
      if ((config.configHolder == null) && 
        (logging.getInstance().perrReady())) {
        logging.getInstance().perr(COMPONENT, "processRequestReport", "ERROR:this.cfg.q is NULL");
      }

      loggingEvent.report(requestData.identityGet(), "Starting " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report");
      // When no data is available, nothing is created or delivered. Only the event is recorded.
      if (!config.configHolder.isDataAvailable())
      {
        status = false;
        loggingEvent.report(requestData.identityGet(), utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report was either cancelled or could not complete because of an error");
      }
      else if (isJobCancelled()) {
        loggingEvent.report(requestData.identityGet(), utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report was cancelled");
      }
      else {
        createAndDeliverReports(status);
        loggingEvent.report(requestData.identityGet(), utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report completed");
      }
    }

    // The notification is sent whenever notify addresses are set, even when the branch above
    // delivered nothing because there was no data or the job was cancelled.
    if (requestData.notifyEmailAddressGet() != null) {
      if (logging.getInstance().pdebugReady()) {
        logging.getInstance().pdebug(COMPONENT, "processRequestReport", "Notifying (" + requestData.notifyEmailAddressGet() + ") report (" + requestData.reportFilenameGet() + ").");
      }

      StringBuffer subjectBuff = new StringBuffer();

      // The server alias is put before the subject only when getEmailServerName() is true and the
      // alias differs from the default "<product name> <product version>".
      if ((config.getEmailServerName()) && (!config.getServerAliasName().equals(cfsCfgMaster.licenseFeatures.getProductName() + " " + cfsCfgMaster.licenseFeatures.getProductVersion()))) {
        subjectBuff.append(config.getServerAliasName());
        subjectBuff.append(": ");
      }
      subjectBuff.append(cfsCfgMaster.licenseFeatures.getProductTitle());

      // When the id selection is the all-ids key, the subject ends with the group's label;
      // otherwise it ends with the selected id's label. sendReportEmail builds interactive
      // subjects the same way.
      if (config.fileStore.idSelectionId.equals(CategoryConstants.allIdsKey)) {
        subjectBuff.append(" Report: " + utilReportTypes.toString(requestInfo.getReportType()) + ": " + config.fileStore.getGroupLabel(config.fileStore.groupName));
      }
      else {
        subjectBuff.append(" Report: " + utilReportTypes.toString(requestInfo.getReportType()) + ": " + config.fileStore.getIdLabel(config.fileStore.idSelectionId));
      }

      Defaults aDefaults = new Defaults(config.getEmailPort());
      aDefaults.body = new StringBuffer();
      // The opening sentence depends on whether an external interactive report server is
      // configured. The footer carries the report links.
      if (!config.getInteractiveReportExternalServer().equals("")) {
        aDefaults.body.append("The links below contain a report with the following information:");
      }
      else {
        aDefaults.body.append("Click on the link below to retrieve the report with the following information:");
      }
      aDefaults.body.append("\n");
      aDefaults.body.append("\n");
      aDefaults.body.append(config.fileStore.buildPlainTextHeader());
      aDefaults.body.append(config.fileStore.buildLinkFooter());
      aDefaults.body.append("\n");
      aDefaults.body.append("\n");

      // Notify addresses are split on ',' or ';'. For example, "a;b,c" gives three separate sends
      // of the same message.
      ArrayList<String> emailAddresses = StringUtil.getTokenArrayList(requestData.notifyEmailAddressGet(), ",;");

      for (String emailAddress : emailAddresses) {
        // A username or password stored as "NOT_SET" is passed as null. Each address is sent on
        // its own, so one failure does not stop the rest.
        if (!aDefaults.sendEmail(config.getEmailServer(), config.getEmailAddressAdministratorTo(), emailAddress, subjectBuff.toString(), "", aDefaults.body.toString(), config.getEmailUsername().equals("NOT_SET") ? null : config.getEmailUsername(), config.getEmailPassword().equals("NOT_SET") ? null : config.getEmailPassword()))
        {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(COMPONENT, "processRequestReport", "ERROR sending notifications(" + lastError + ")");
        }
        else {
          if (logging.getInstance().pminReady())
            logging.getInstance().pmin(COMPONENT, "processRequestReport", "OK sent notifications(" + lastError + ")");
        }
      }
    }
  }

  /**
   * Guards on the key and overall status as the report path does. When the guard passes, it
   * installs the importer that selectReportProcessor chooses for an import request and runs
   * rawLogsToXml2 on it.
   */
  private void processImportRequest() {
    ProxyServer.scheduler.setJobData(requestData);

    prepareReportContext();

    if ((!config.isKeyValid()) || (config.getOverallStatus() == 3))
    {
      // With an invalid key or overall status 3, the import does not run; createAndDeliverReports
      // delivers the license notice or the error report instead.
      createAndDeliverReports(true);
    }
    else
    {
      selectReportProcessor(requestInfo.getReportType());

      reportContext.startTime = DateUtil.nowMillis();

      config.configHolder.rawLogsToXml2();
    }
  }

  /**
   * Produces a sample report. It skips the key and status guard that the other paths use, and
   * createAndDeliverReports also exempts samples from the license and server error text.
   */
  private void processSampleRequest()
  {
    boolean status = true;

    // The global dirty flag is saved and cleared for the duration of the sample, then restored
    // from savedSampleFlag at the end.
    savedSampleFlag = cfsCfgMaster.dirtyFlag;
    cfsCfgMaster.dirtyFlag = false;

    ProxyServer.scheduler.setJobData(requestData);

    prepareReportContext();

    // The request itself is changed: samples always report by login name and never anonymize ids.
    // This happens after prepareReportContext has built the context.
    requestInfo.setIdType(ReportRequest.IdType.LOGIN_NAMES);
    requestInfo.setAnonymousIds(false);

    selectReportProcessor(requestInfo.getReportType());

    // The start time is stored on config.dataSource here, whereas the other paths store it on
    // reportContext.
    config.dataSource.startTime = DateUtil.nowMillis();

    loggingEvent.report(requestData.identityGet(), "Starting " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " sample report");
    // When no data is available, nothing is delivered and no completion event is recorded. The
    // dirty flag is still restored.
    if (!config.configHolder.isDataAvailable())
    {
      status = false;
    }
    else
    {
      createAndDeliverReports(status);
      loggingEvent.report(requestData.identityGet(), utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " sample report completed");
    }

    cfsCfgMaster.dirtyFlag = savedSampleFlag;
  }

  /**
   * Exports data for the request by login and IP. It runs only when the key is valid, the overall
   * status is not 3, and data is available.
   */
  private void processExportRequest()
  {
    ProxyServer.scheduler.setJobData(requestData);

    // The id type is set before prepareReportContext, which hands requestInfo to the new context;
    // the sample path does the opposite order.
    requestInfo.setIdType(ReportRequest.IdType.LOGIN_IP);

    prepareReportContext();

    // On a key or status failure, the export only writes a debug log; nothing is sent or written.
    if ((!config.isKeyValid()) || (config.getOverallStatus() == 3)) {
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(COMPONENT, "processRequestExportData", "CRH:EXPORT:need to send an email to the admin for any server errors.");
    }
    else {
      selectReportProcessor(requestInfo.getReportType());

      reportContext.startTime = DateUtil.nowMillis();

      if (config.configHolder.isDataAvailable()) {
        // The boolean that createExportData returns is not used here.
        createExportData();
      }
    }
  }

  /**
   * Builds a new ReportContext for every call. It takes the request, the valid category names and
   * ids, an empty attribute map, an empty pending set and a zero warning count. Then it calls
   * config.startReport with the report type, the context, the scheduler and whether this is a
   * plain report request.
   */
  private void prepareReportContext()
  {
    reportContext = new ReportContext(config);
    reportContext.setJobRequest(requestInfo);
    reportContext.reportJob.setValidNames(requestInfo.getSelectedCategories());
    reportContext.attributes = new HashMap();
    reportContext.pendingItems = new HashSet();
    reportContext.warningCount = 0;
    reportContext.setIds(requestInfo.getIds());

    // The last argument is true only for requestType typeReport(), so sample, import and export
    // jobs pass false.
    config.startReport(requestInfo.getReportType(), reportContext, ProxyServer.scheduler, isReportRequest());

    reportReady = true;
  }

  /**
   * Maps the request's delivery setting to one of five ReportOptions codes, and to typeNone for
   * any other value. For typeEmailUsers the first test sets the mode, and the chain below then
   * falls through to its last branch, which only writes a log entry.
   */
  public int getDeliveryMode()
  {
    int howToReceive = requestData.howToReceiveReportGet();
    int modeIndex = ReportOptions.typeNone;

    if (howToReceive == ReportOptions.typeEmailUsers) {
      modeIndex = ReportOptions.typeEmailUsers;
    }

    if (howToReceive == ReportOptions.typeEmailGroups) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "isEmailRequest", "EMAIL_TO_USER...");
      }
      modeIndex = ReportOptions.typeEmailGroups;
    } else if (howToReceive == ReportOptions.typeWait) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "isEmailRequest", "EMAIL_TO_GROUP...");
      }
      modeIndex = ReportOptions.typeWait;
    } else if (howToReceive == ReportOptions.typeEmailOther) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "isEmailRequest", "SAVE_TO_GROUPS...");
      }
      modeIndex = ReportOptions.typeEmailOther;
    } else if (howToReceive == ReportOptions.typeSaveGroups) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "isEmailRequest", "SAVE_TO_MYSELF...");
      }
      modeIndex = ReportOptions.typeSaveGroups;
    }
    else if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(COMPONENT, "isEmailRequest", "WAIT_FOR_REPORT...");
    }

    return modeIndex;
  }

  /**
   * Returns a display label for the delivery setting. The outer test splits on isWaitOrUsersType;
   * inside each half, the first predicate that matches chooses the label. When no inner predicate
   * matches, the result stays "WAIT FOR REPORT".
   */
  public String getDeliveryModeName()
  {
    String modeName = "WAIT FOR REPORT";

    if (ReportOptions.isWaitOrUsersType(requestData.howToReceiveReportGet()))
    {
      if (ReportOptions.isWaitType(requestData.howToReceiveReportGet())) {
        modeName = "EMAIL TO GROUPS";
      } else if (ReportOptions.isEmailUsersType(requestData.howToReceiveReportGet())) {
        modeName = "EMAIL TO MYSELF";
      }
    }
    else
    {
      if (ReportOptions.isSaveType(requestData.howToReceiveReportGet())) {
        if (ReportOptions.isEmailOtherType(requestData.howToReceiveReportGet())) {
          modeName = "SAVE TO GROUPS";
        } else if (ReportOptions.isSaveGroupsType(requestData.howToReceiveReportGet())) {
          modeName = "SAVE TO MYSELF";
        }
      }
    }
    return modeName;
  }

  /**
   * Rebuilds groupsMap from the request's groups and ids. For user audit reports, group members
   * and wildcard ids are expanded into the concrete ids found in the context's id data map. Every
   * other report type gets one all-ids entry for each group, plus each selected id under its
   * parent group.
   */
  public synchronized void collectReportGroups()
  {
    groupsMap = new HashMap();

    for (String groupId : requestInfo.getGroups()) {
      if (utilReportTypes.isUserAuditReport(requestInfo.getReportType())) {
        // isOnLicense stays true only while no entry of this group has been added. In that case
        // the group falls back to a single all-ids entry at the end.
        boolean isOnLicense = true;
        // The group id string is parsed as a long, and the ungrouped id is used when the string
        // does not parse.
        long ungroupedId = DateFormatter2.parseLong(ListMatcher.getUngroupedId(), groupId);
        for (PolicyKey pk : ListMatcher.getEntries(ungroupedId)) {
          // The preference is parsed with Boolean.valueOf, so only "true" in any letter case
          // forces entries that have no data.
          boolean forceNoDataAuditsReports = Boolean.valueOf(ReportPreferences.getInstance().getPreference("forceNoDataAuditReports", "false")).booleanValue();

          // A wildcard entry is matched against the ids in the context's data map. Each match is
          // filed under its own user's group, not under the group being walked. For example, a
          // pattern matching ids u1 and u2 adds u1 and u2 to their own groups.
          if (ListMatcher.isWildcard(pk.getName())) {
            ArrayList<String> matchedNodes = ListMatcher.filterMatching(pk.getName(), reportContext.reportJob.getIdDataMap().keySet().iterator());

            for (String n : matchedNodes) {
              Object data = reportContext.reportJob.getIdDataMap().get(n);
              if ((data != null) || (forceNoDataAuditsReports)) {
                addGroupEntry(ListMatcher.getGroupIdOfUser(n) + "", n);
                isOnLicense = false;
              }
            }
          }
          else {
            // A plain entry is added under its parent uid only when the data map has data for it,
            // or when the preference forces it.
            Object data = reportContext.reportJob.getIdDataMap().get(pk.getName());
            if ((data != null) || (forceNoDataAuditsReports)) {
              addGroupEntry(pk.getParentUid() + "", pk.getName());
              isOnLicense = false;
            }
          }
        }

        if (isOnLicense)
          addGroupEntry(groupId + "", CategoryConstants.getAllIdsLabel());
      }
      else {
        addGroupEntry(groupId + "", CategoryConstants.getAllIdsLabel());
      }
    }

    // Each selected id is filed under its parent group's id string. Because groupsMap holds sets,
    // an id already added through its group appears only once.
    for (String entryId : requestInfo.getIds()) {
      String parentGroupId = ListMatcher.getGroupIdOfUser(entryId) + "";
      if (utilReportTypes.isUserAuditReport(requestInfo.getReportType())) {
        if (!ListMatcher.isWildcard(entryId)) {
          addGroupEntry(parentGroupId, entryId);
        }
        else {
          // A wildcard with no matches is kept as typed, so a report is still made for the pattern
          // itself.
          ArrayList<String> matchedNodes = ListMatcher.filterMatching(entryId, reportContext.reportJob.getIdDataMap().keySet().iterator());

          if (matchedNodes.isEmpty()) {
            addGroupEntry(parentGroupId, entryId);
          }
          else {
            for (String n : matchedNodes)
              addGroupEntry(ListMatcher.getGroupIdOfUser(n) + "", n);
          }
        }
      }
      else {
        addGroupEntry(parentGroupId, entryId);
      }
    }
  }

  /**
   * Lets a caller supply its own context and a message pattern before delivering. args must have
   * at least one element when msg is non-empty, because slot 0 is overwritten with a line break.
   */
  public synchronized void setupAndDeliver(ReportContext context, String msg, Object[] args, boolean status)
  {
    reportContext = context;

    reportMessage = msg;
    messageArgs = args;

    createAndDeliverReports(status);
  }

  /**
   * Builds one report text for each group, id and category combination and delivers each through
   * deliverReport. The text is the normal report, a license notice, a server error report, the
   * query's static text or a formatted message. Afterwards it moves the wait-screen locations into
   * the request and archives it.
   */
  public synchronized void createAndDeliverReports(boolean status)
  {
    String reportText = "";
    String currentGroup_local = "";
    String currentId_local = "";
    // Starts as typeNone so that an exception thrown before getDeliveryMode returns does not
    // trigger an error email in the catch below.
    int howToReceive = ReportOptions.typeNone;
    PolicyKey pkAddress = null;

    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(COMPONENT, "createAndDeliverReports", "BEGIN...");
    }
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(COMPONENT, "createAndDeliverReports", "Status(" + status + ")");
    }

    try
    {
      RequestTimer timer = new RequestTimer();
      howToReceive = getDeliveryMode();
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "createAndDeliverReports", "howToReceiveReport (" + howToReceive + "):(" + ReportOptions.toLabel(howToReceive) + ")");
      }

      // This mutates the request itself. Only category and site audit reports keep their selected
      // categories; every other type loses them here.
      if (!utilReportTypes.isCategoryAuditReport(requestInfo.getReportType()) && !utilReportTypes.isSiteAuditDetailReport(requestInfo.getReportType())) {
        requestInfo.getSelectedCategories().clear();
      }

      // An empty category list gets one empty entry, so the inner loop runs once per id.
      // getReportFilename adds no category suffix for an empty category.
      if (requestInfo.getSelectedCategories().isEmpty()) {
        requestInfo.getSelectedCategories().add("");
      }

      List displayGroups = new ArrayList();
      for (String id : requestInfo.getGroups()) {
        displayGroups.add(ListMatcher.getDisplayNameInGroup(id));
      }

      // This must run before the loop: the loop walks groupsMap, which this call rebuilds from
      // requestInfo and reportContext.
      collectReportGroups();

      // The report id is saved because the Jetty interface gives each produced report a new
      // millisecond id. The original id is restored after the loop and used when archiving.
      long oldestJobId = requestData.reportIdGet();

      Map.Entry<String, HashSet> groupEntry = null;
      Iterator groupsMapIterator = groupsMap.entrySet().iterator();
      while (groupsMapIterator.hasNext()) {
        groupEntry = (Map.Entry)groupsMapIterator.next();
        currentGroup_local = groupEntry.getKey();

        Iterator idsIterator = groupEntry.getValue().iterator();
        while (idsIterator.hasNext()) {
          currentId_local = (String)idsIterator.next();

          for (String currentCategory : requestInfo.getSelectedCategories())
          {
            if (requestInfo.isJettyInterface()) {
              requestData.reportIdSet(System.currentTimeMillis());
            }

            if (logging.getInstance().pdebugReady()) {
              logging.getInstance().pdebug(COMPONENT, "createAndDeliverReports", "currentGroup(" + currentGroup_local + ")->currentId (" + currentId_local + ")");
            }

            // An all-ids entry looks up the group's node by its numeric key. A key that does not
            // parse throws NumberFormatException, which the catch below turns into an error email.
            if (currentId_local.equalsIgnoreCase(CategoryConstants.getAllIdsLabel())) {
              pkAddress = StaticRegistry.getInstance().getTable().findNode(new Long(currentGroup_local));
            }
            else {
              pkAddress = StaticRegistry.getInstance().getTable().findNode((Object)currentId_local);
            }

            String aText = "";

            // The text is chosen in this order: license notice (not for samples), server error
            // report (not for samples), the normal report when status is true, the query's static
            // text when there is no message, and otherwise the formatted message with "<BR>" as
            // its first argument. status is a parameter, so once it is set to false it stays false
            // for every later entry.
            if ((!config.isKeyValid()) && (!isSampleRequest()))
            {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(COMPONENT, "createAndDeliverReports", "ERROR: Activation key error");
              }
              aText = config.fileStore.buildLicenseNotice(config);
              status = false;
            }
            else if ((config.getOverallStatus() == 3) && (!isSampleRequest()))
            {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(COMPONENT, "createAndDeliverReports", "ERROR:server error");
              }
              aText = config.fileStore.buildErrorReport(config, cfsCfgMaster.errorDetail, reportContext).toString();
              status = false;
            }
            else if (status)
            {
              aText = config.fileStore.supportMessage(currentGroup_local, currentId_local, currentCategory, pkAddress);
            }
            else if (reportMessage.equals("")) {
              if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(COMPONENT, "createAndDeliverReports", "ERROR:query error(" + config.configHolder.staticText + ")");
              }
              aText = config.configHolder.staticText;
            }
            else {
              messageArgs[0] = "<BR>";
              aText = config.fileStore.buildErrorReport(config, utilProperties.format(reportMessage, messageArgs), reportContext).toString();
            }

            // Cancellation is checked for each entry after its text is built. Each remaining entry
            // skips delivery and records its own cancellation event.
            if (isJobCancelled()) {
              loggingEvent.report(requestData.identityGet(), utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report was cancelled");

              if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(COMPONENT, "createAndDeliverReports", "report was canceled. do not deliver.");
              }
            } else {
              deliverReport(status, aText, howToReceive, currentGroup_local, currentId_local, currentCategory, pkAddress);
            }
          }
        }
      }

      // The file store receives the category list, which may be the single empty placeholder added
      // above.
      config.fileStore.setIds(requestInfo.getSelectedCategories());

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "createAndDeliverReports", "Actual time to create all reports(" + timer.describe() + ")");
      }

      requestData.reportIdSet(oldestJobId);

      // reportParams is filled only by wait-for-report delivery and is never cleared in this
      // class, so entries from earlier calls on this thread are copied into the request again. The
      // request is archived under the restored id only when it has category entries.
      if (reportParams != null) {
        for (Map.Entry entry : reportParams.entrySet()) {
          TreeMap<String, String> params = (TreeMap)entry.getValue();
          for (Map.Entry url : params.entrySet()) {
            requestInfo.addCategoryEntry((String)entry.getKey(), (String)url.getKey(), (String)url.getValue());
          }
        }

        if (!requestInfo.getCategoryEntries().isEmpty())
          ReportRequestArchiver.getInstance().storeReportRequest(Long.valueOf(requestData.reportIdGet()), requestData);
      }
    }
    catch (Exception aException)
    {
      // When a delivery mode was known, the formatted exception is emailed with a subject ending
      // in ":ERROR". The sender is the request's identity email address, and the administrator is
      // the fallback.
      String reportMessage_local = ErrorRecorder.formatException(COMPONENT, "createAndDeliverReports", aException);
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(COMPONENT, "createAndDeliverReports", aException);
      }

      if (howToReceive != ReportOptions.typeNone) {
        String aSubject = cfsCfgMaster.productName + ":" + utilReportTypes.getReportTypeInEnglish(requestInfo.getReportType()) + ":" + currentId_local + ":" + currentGroup_local + ":" + "ERROR";

        emailReport(status, config.fileStore.buildPlainTextHeader(), reportMessage_local, currentGroup_local, aSubject, config.getEmailServer(), requestData.identityEmailAddressGet(), config.getEmailAddressAdministratorTo(), config.getEmailPort(), config.getEmailServer(), config.getEmailAddressAdministratorTo(), config.getEmailPort());
      }
    }
  }

  /**
   * Writes one report text to disk, optionally converts it to PDF, and then acts on the delivery
   * mode. Wait mode records a location; the email modes build a header and subject and mail the
   * report; the save modes keep the file and may write a link page. A delivery event is recorded
   * at the end. Any exception is logged and, except in wait mode, emailed as an error notice.
   */
  public synchronized void deliverReport(boolean status, String aText, int howToReceive, String currentGroup_local, String currentId_local, String currentCategory, PolicyKey pkAddress)
  {
    PolicyKey pk = null;
    String aSubject = "";
    String header = "";
    try
    {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "deliverReports", "currentGroup(" + ListMatcher.getDisplayNameInGroup(currentGroup_local) + ")");
      }

      // For interactive reports, getReportFilename also archives a copy of the request and returns
      // the interactive storage path instead of the regular one.
      reportFilePath = getReportFilename(requestInfo.getReportType(), currentGroup_local, currentId_local, currentCategory, pkAddress, howToReceive, requestData.identitySaveDirectoryGet());

      // A failed write throws, so the catch below sends an error notice and nothing is delivered.
      if (!config.dataSource.fileUtils.putFile(LocaleSetup.getUtf8Name(), reportFilePath, aText, true)) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(COMPONENT, "deliverReports", config.dataSource.fileUtils.getLastError());
        }

        throw new RuntimeException("Unable to create report file on disk");
      }

      if (ReportRequest.ReportFormat.PDF.equals(requestData.requestInfoGet().getReportFormat())) {
        // From here on, reportFilePath points at the PDF, and that file is what gets attached and
        // recorded. The HTML file written above is left in place.
        reportFilePath = convertToPdf(reportFilePath).getPath();
      }

      // Wait-for-report keeps a location for the wait screen: the report id for interactive
      // reports, otherwise the file path.
      if (howToReceive == ReportOptions.typeNone) {
        if (requestData.interactiveReportGet())
          addReportUrl(ListMatcher.getDisplayNameInGroup(currentGroup_local), currentId_local, currentCategory, requestData.reportIdGet() + "");
        else {
          addReportUrl(ListMatcher.getDisplayNameInGroup(currentGroup_local), currentId_local, currentCategory, reportFilePath);
        }

      }

      // Only the three email modes get a header. It is either the plain text header or
      // reportMessage formatted with "\n" as its first argument. A failed run appends "Possible
      // Error:" and the global error detail.
      if ((howToReceive == ReportOptions.typeEmailUsers) || (howToReceive == ReportOptions.typeWait) || (howToReceive == ReportOptions.typeEmailGroups))
      {
        if (reportMessage.equals("")) {
          header = config.fileStore.buildPlainTextHeader();
        } else {
          messageArgs[0] = "\n";
          header = utilProperties.format(reportMessage, messageArgs);
        }

        if (!status) {
          header = header + "\r\nPossible Error: ";
          header = header + cfsCfgMaster.errorDetail;
        }

      }

      // Because getDeliveryMode returns only known codes or typeNone, this block runs only for
      // typeEmailUsers, typeWait and typeEmailGroups.
      if ((howToReceive != ReportOptions.typeNone) && (howToReceive != ReportOptions.typeEmailOther) && (howToReceive != ReportOptions.typeSaveGroups))
      {
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "deliverReports", "Emailing Report");
        }
        aSubject = cfsCfgMaster.productName + ":" + utilReportTypes.getReportTypeInEnglish(requestInfo.getReportType()) + ":" + currentId_local + ":" + ListMatcher.getDisplayNameInGroup(currentGroup_local);

        // The subject ends with the report total, or "0" when there is no total to show
        if (!config.isKeyValid()) {
          aSubject = aSubject + ":" + "INVALID KEY";
        }
        else if ((status) && (config.fileStore.currentGroupData != null)) {
          aSubject = aSubject + ":" + StringUtil.createNumberStringWithCommasPerHundredths(config.fileStore.currentGroupData.getTotal(), Locale.getDefault());
        }
        else if (!utilReportTypes.isSiteAuditDetailReport(requestInfo.getReportType())) {
          aSubject = aSubject + ":" + "0";
        }

        // The request's own identity email address is overwritten with the administrator's From
        // address. Every later send in this job, including the error notices, uses that address as
        // the sender.
        requestData.identityEmailAddressSet(config.getEmailAddressAdministratorFrom());

        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "schedule report owner(" + requestData.identityGet() + ")");
        }
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "schedule report address used as the from(" + requestData.identityEmailAddressGet() + ")");
      }
      String deliveredTo;
      if (howToReceive == ReportOptions.typeEmailUsers) {
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "deliverReports", "Emailing Report to \"Other\" Email Address(" + requestData.otherEmailAddressGet() + ")");
        }
        // Other addresses are split on ';', ',' or '+'. For example, "a+b" gives two recipients.
        ArrayList otherEmailAddress = StringUtil.getTokenArrayList(requestData.otherEmailAddressGet(), ";,+");

        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "deliverReports", "Emailing Report to \"Other\" Email Address Array(" + otherEmailAddress + ")");
        }

        requestData.identityEmailAddressSet(config.getEmailAddressAdministratorFrom());

        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "RC: schedule report owner(" + requestData.identityGet() + ")");
        }
        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "RC: schedule report address used as the from(" + requestData.identityEmailAddressGet() + ")");
        }

        deliveredTo = otherEmailAddress.toString();

        emailReportToList(status, header, aText, ListMatcher.getDisplayNameInGroup(currentGroup_local), aSubject, config.getEmailServer(), requestData.identityEmailAddressGet(), otherEmailAddress, config.getEmailPort(), config.getEmailServer(), config.getEmailAddressAdministratorTo(), config.getEmailPort());
      }
      else if (howToReceive == ReportOptions.typeWait) {
        gaiFieldData aFieldData = GaiFields.getInstance().getField("emailAddress");
        String defaultEmailAddress = aFieldData != null ? aFieldData.fieldDefaultGet() : "Default";
        // When the node has no uid, the address is taken from its parent group. When there is no
        // node, or the address equals the field default ("Default" when the field is not defined),
        // the administrator's To address is used instead.
        if ((pkAddress != null) && (!pkAddress.hasUid())) {
          pkAddress = ListMatcher.findGroupById(pkAddress.getParentUid());
        }
        String emailAddressString = pkAddress != null ? pkAddress.getEmailAddress() : defaultEmailAddress;

        if (emailAddressString.equals(defaultEmailAddress)) {
          emailAddressString = config.getEmailAddressAdministratorTo();
        }
        ArrayList emailAddresses = StringUtil.getTokenArrayList(emailAddressString, ";,+");
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "EMAIL ADDRESS(" + emailAddresses.toString() + ")");
        deliveredTo = emailAddresses.toString();

        emailReportToList(status, header, aText, ListMatcher.getDisplayNameInGroup(currentGroup_local), aSubject, config.getEmailServer(), requestData.identityEmailAddressGet(), emailAddresses, config.getEmailPort(), config.getEmailServer(), config.getEmailAddressAdministratorTo(), config.getEmailPort());
      }
      else if (howToReceive == ReportOptions.typeEmailGroups) {
        // The same address lookup as the branch above, except that a node without a uid is not
        // replaced by its parent group.
        gaiFieldData aFieldData = GaiFields.getInstance().getField("emailAddress");
        String defaultEmailAddress = aFieldData != null ? aFieldData.fieldDefaultGet() : "Default";

        String emailAddressString = pkAddress != null ? pkAddress.getEmailAddress() : defaultEmailAddress;

        if (emailAddressString.equals(defaultEmailAddress)) {
          emailAddressString = config.getEmailAddressAdministratorTo();
        }
        ArrayList emailAddresses = StringUtil.getTokenArrayList(emailAddressString, ";,+");
        if (logging.getInstance().pdebugReady())
          logging.getInstance().pdebug(COMPONENT, "deliverReports", "EMAIL ADDRESS(" + emailAddresses.toString() + ")");
        deliveredTo = emailAddresses.toString();

        emailReportToList(status, header, aText, ListMatcher.getDisplayNameInGroup(currentGroup_local), aSubject, config.getEmailServer(), requestData.identityEmailAddressGet(), emailAddresses, config.getEmailPort(), config.getEmailServer(), config.getEmailAddressAdministratorTo(), config.getEmailPort());
      }
      else if ((howToReceive == ReportOptions.typeEmailOther) || (howToReceive == ReportOptions.typeSaveGroups))
      {
        if (howToReceive == ReportOptions.typeEmailOther) {
          if (logging.getInstance().pminReady())
            logging.getInstance().pmin(COMPONENT, "deliverReports", "Save Report to Groups Directory");
        }
        else if (logging.getInstance().pminReady())
          logging.getInstance().pmin(COMPONENT, "deliverReports", "Save Report to My Directory");

        // For the save modes the file written above is the delivery itself. An interactive report
        // also writes the file store's HTML page at the request's report filename, which
        // getReportFilename set to the regular save path.
        deliveredTo = reportFilePath;

        if (requestData.interactiveReportGet()) {
          String fileName = requestData.reportFilenameGet();
          if (!config.dataSource.fileUtils.putFile(LocaleSetup.getUtf8Name(), fileName, config.fileStore.buildHtmlPage(), true)) {
            if (logging.getInstance().perrReady()) {
              logging.getInstance().perr(COMPONENT, "deliverReports", "ERROR: Creating report link file(" + fileName + "->" + reportFilePath + "). " + config.dataSource.fileUtils.getLastError());
            }
          }
          else if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(COMPONENT, "deliverReports", "Created report link file(" + fileName + "->" + reportFilePath + ")");
          }
        }
      }
      else {
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "deliverReports", "Wait For Report");
        }
        // Wait-for-report delivery is logged with the ReportOptions log tag as its destination.
        deliveredTo = ReportOptions.getLogTag();
      }

      // Builds an event text of the form: <report type> generated for "<group>/<id>", with urls
      // [...], delivery via "<destination>". The urls part appears only when the request has
      // selected URLs.
      StringBuffer deliveryReportMsg = new StringBuffer();
      deliveryReportMsg.append(utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()));
      deliveryReportMsg.append(" generated for \"").append(ListMatcher.getDisplayNameInGroup(currentGroup_local));
      deliveryReportMsg.append("/");
      deliveryReportMsg.append(currentId_local);
      deliveryReportMsg.append("\"");
      if (requestInfo.getSelectedUrls().size() > 0) {
        deliveryReportMsg.append(", with urls ").append(requestInfo.getSelectedUrls().toString());
      }
      deliveryReportMsg.append(", ");
      deliveryReportMsg.append("delivery via \"").append(deliveredTo).append("\"");

      loggingEvent.report(requestData.identityGet(), deliveryReportMsg.toString());
    }
    catch (Exception aException)
    {
      // In wait mode a failure is only logged. The other modes email the formatted exception.
      String reportMessage_local = ErrorRecorder.formatException(COMPONENT, "deliverReports", aException);

      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(COMPONENT, "deliverReports", aException);
      }

      if (howToReceive != ReportOptions.typeNone) {
        // When no subject was built yet, for example in save modes or after an early failure, one
        // of two fixed titles is used, chosen by isBlockingProduct(). Otherwise "0" is appended to
        // the existing subject.
        String errorSubject = aSubject.equals("") ? cfsCfgMaster.licenseFeatures.isBlockingProduct() ? "CyBlock Error Notification" : "Cyfin Error Notification" : aSubject + "0";

        emailReport(status, header, reportMessage_local, ListMatcher.getDisplayNameInGroup(currentGroup_local), errorSubject, config.getEmailServer(), requestData.identityEmailAddressGet(), config.getEmailAddressAdministratorTo(), config.getEmailPort(), config.getEmailServer(), config.getEmailAddressAdministratorTo(), config.getEmailPort());
      }
    }
  }

  /**
   * Sends the report separately to each address in the list. An empty list instead triggers a
   * notice to the administrator, unless the administrator address is empty or starts with the
   * default prefix; in those cases the problem is only logged.
   */
  public synchronized void emailReportToList(boolean status, String header, String aText, String currentGroup_local, String aSubject, String emailServer, String emailAddressFrom, ArrayList emailAddressArray, int emailPort, String emailServerAdministrator, String emailAddressAdministrator, int emailPortAdministrator)
  {
    StringBuffer errorMsg = new StringBuffer();
    boolean sendEmailReturned = true;

    // For an empty list the loop below runs zero times, so the administrator notice is the only
    // mail sent.
    if (emailAddressArray.size() <= 0) {
      if (emailAddressAdministrator.startsWith(Defaults.defaultAddressPrefix)) {
        sendEmailReturned = false;
        errorMsg.append("ERROR: Cannot Deliver Report for \"");
        errorMsg.append(currentGroup_local);
        errorMsg.append("\" to \"");
        errorMsg.append(emailAddressAdministrator);
        errorMsg.append("\"");
        if (logging.getInstance().pminReady())
          logging.getInstance().pmin(COMPONENT, "emailReport", errorMsg.toString());
      }
      else if (emailAddressAdministrator.equals("")) {
        sendEmailReturned = false;
        errorMsg.append("ERROR: Cannot Deliver Report for \"");
        errorMsg.append(currentGroup_local);
        errorMsg.append("\" to \"EMPTY Email Administrator Address\"");
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "emailReport", errorMsg.toString());
        }
      }
      if (sendEmailReturned) {
        errorMsg.append("ERROR:This Group has NO Email Address Recipent(s)");
        if (!sendReportEmail(status, header, errorMsg.toString(), aSubject, emailServer, emailAddressFrom, emailAddressAdministrator, emailPort))
        {
          if (logging.getInstance().perrReady())
            logging.getInstance().perr(COMPONENT, "emailReport", "ERROR: Emailing report:" + lastError);
        }
        else if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "emailReport", "Emailed report notification for \"" + currentGroup_local + "\"" + " to Administrator \"" + emailAddressAdministrator + "\"");
        }

      }

    }

    // Each address is trimmed before sending. For example, splitting "a; b" on ';' yields " b",
    // which is sent to "b".
    for (String emailAddressSingle : (ArrayList<String>)emailAddressArray) {
      emailAddressSingle = emailAddressSingle.trim();

      emailReport(status, header, aText, currentGroup_local, aSubject, emailServer, emailAddressFrom, emailAddressSingle, emailPort, emailServerAdministrator, emailAddressAdministrator, emailPortAdministrator);
    }
  }

  /**
   * Sends one report to one address. An address that is empty or starts with the default prefix is
   * skipped. When the send fails or is skipped, an error notice goes to the administrator's
   * server, address and port, with the failed recipient used as the sender.
   */
  public synchronized void emailReport(boolean status, String header, String aText, String currentGroup_local, String aSubject, String emailServer, String emailAddressFrom, String emailAddressTo, int emailPort, String emailServerAdministrator, String emailAddressAdministrator, int emailPortAdministrator)
  {
    StringBuffer errorMsg = new StringBuffer();
    boolean sendEmailReturned = true;
    boolean skipEmail = false;

    // A default-prefixed address is not mailed. The error text includes server, address, port and
    // the lastError left by an earlier send. An empty address leaves errorMsg empty.
    if (emailAddressTo.startsWith(Defaults.defaultAddressPrefix)) {
      sendEmailReturned = false;
      skipEmail = true;
      errorMsg.append("ERROR:Unable to mail report to:\n");
      errorMsg.append("Server: ");
      errorMsg.append(emailServer);
      errorMsg.append("\n");
      errorMsg.append("Address: ");
      errorMsg.append(emailAddressTo);
      errorMsg.append("\n");
      errorMsg.append("Port: ");
      errorMsg.append(DateFormatter2.intToString("ERROR", emailPort));
      errorMsg.append("\n\n");
      errorMsg.append(lastError);

      loggingEvent.reportError(requestData.identityGet(), "Cannot email " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report to default address");
    }
    else if (emailAddressTo.equals("")) {
      sendEmailReturned = false;
      skipEmail = true;

      loggingEvent.reportError(requestData.identityGet(), "Cannot email " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report to empty address");
    }

    if (sendEmailReturned) {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "emailReport", "Emailing Report to Myself");
      }
      // The error text is built only after a failed send, so the lastError it includes is the one
      // from this send.
      sendEmailReturned = sendReportEmail(status, header, aText, aSubject, emailServer, emailAddressFrom, emailAddressTo, emailPort);
      if (!sendEmailReturned) {
        skipEmail = false;
        errorMsg.append("ERROR:Unable to mail report to:\n");
        errorMsg.append("Server: ");
        errorMsg.append(emailServer);
        errorMsg.append("\n");
        errorMsg.append("Address: ");
        errorMsg.append(emailAddressTo);
        errorMsg.append("\n");
        errorMsg.append("Port: ");
        errorMsg.append(DateFormatter2.intToString("ERROR", emailPort));
        errorMsg.append("\n\n");
        errorMsg.append(lastError);
      }
    }

    // A failure is not repeated when the recipient, server and port already equal the
    // administrator's; a skipped address always notifies. For example, a failed send to the
    // administrator on the administrator's own server and port produces no second attempt.
    if ((!sendEmailReturned) && (
      (!emailAddressTo.equals(emailAddressAdministrator)) || (!emailServer.equals(emailServerAdministrator)) || (emailPort != emailPortAdministrator) || (skipEmail)))
    {
      if (!sendReportEmail(status, header, errorMsg.toString(), aSubject, emailServerAdministrator, emailAddressTo, emailAddressAdministrator, emailPortAdministrator))
      {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(COMPONENT, "emailReport", "ERROR: Emailing report:" + lastError);
      }
      else if (logging.getInstance().pminReady())
        logging.getInstance().pmin(COMPONENT, "emailReport", "Emailed report notification for \"" + currentGroup_local + "\"" + " to Administrator \"" + emailAddressAdministrator + "\"");
    }
  }

  /**
   * Builds and sends one message and returns false if the mail library reports a failure. A run
   * that failed, or a text starting with "ERROR" or "Message", is sent without an attachment.
   * Otherwise the report is sent with Defaults.attachmentPath attached.
   */
  public synchronized boolean sendReportEmail(boolean status, String header, String aText, String aSubject, String emailServer, String emailAddressFrom, String emailAddressTo, int emailPort)
  {
    // The subject doubles as the display name. Interactive reports replace it below with the
    // alias, product title, report type and label.
    StringBuffer strBuffEmailDisplayName = new StringBuffer(aSubject);
    boolean returnValue = true;

    Defaults aDefaults = new Defaults(emailPort);

    lastError = "";

    // Error messages start from a copy of Defaults.defaultBody. Otherwise the body that the
    // Defaults constructor created is kept.
    if ((aText.startsWith("ERROR")) || (aText.startsWith("Message")) || (!status))
    {
      aDefaults.body = new StringBuffer(Defaults.defaultBody.toString());
    }

    // Defaults.attachmentPath is static and set on every call. It is the current reportFilePath
    // for file reports and null for interactive reports, which send link text instead.
    if (!requestData.interactiveReportGet()) {
      Defaults.attachmentPath = reportFilePath;
    }
    else {
      Defaults.attachmentPath = null;

      aDefaults.body = new StringBuffer();
      if (!config.getInteractiveReportExternalServer().equals("")) {
        aDefaults.body.append("The links below contain a report with the following information:");
      }
      else {
        aDefaults.body.append("Click on the link below to retrieve the report with the following information:");
      }

      strBuffEmailDisplayName.delete(0, strBuffEmailDisplayName.length());

      if ((config.getEmailServerName()) && (!config.getServerAliasName().equals(cfsCfgMaster.licenseFeatures.getProductName() + " " + cfsCfgMaster.licenseFeatures.getProductVersion()))) {
        strBuffEmailDisplayName.append(config.getServerAliasName());
        strBuffEmailDisplayName.append(": ");
      }
      if (config.fileStore.idSelectionId.equals(CategoryConstants.allIdsKey)) {
        strBuffEmailDisplayName.append(cfsCfgMaster.licenseFeatures.getProductTitle() + " Report: " + utilReportTypes.toString(requestInfo.getReportType()) + ": " + config.fileStore.getGroupLabel(config.fileStore.groupName));
      }
      else
      {
        strBuffEmailDisplayName.append(cfsCfgMaster.licenseFeatures.getProductTitle() + " Report: " + utilReportTypes.toString(requestInfo.getReportType()) + ": " + config.fileStore.getIdLabel(config.fileStore.idSelectionId));
      }
    }

    // Every body ends with the header and the link footer, each followed by blank lines.
    aDefaults.body.append("\n");

    aDefaults.body.append("\n");
    aDefaults.body.append(header);
    aDefaults.body.append(config.fileStore.buildLinkFooter());
    aDefaults.body.append("\n");
    aDefaults.body.append("\n");

    if ((aText.startsWith("ERROR")) || (aText.startsWith("Message")) || (!status))
    {
      loggingEvent.reportError(requestData.identityGet(), "Failure creating " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report");
      // The failure reason is appended only when the text itself is the error. A run that failed
      // but carries ordinary text gets the default body alone.
      if ((aText.startsWith("ERROR")) || (aText.startsWith("Message")))
      {
        aDefaults.body.append("\n");
        aDefaults.body.append("\n");
        aDefaults.body.append("This report failed for the following reasons:");
        aDefaults.body.append("\n");
        aDefaults.body.append(aText);
      }

      if (!aDefaults.sendEmail(emailServer, emailAddressFrom, emailAddressTo, strBuffEmailDisplayName.toString(), "", aDefaults.body.toString(), config.getEmailUsername().equals("NOT_SET") ? null : config.getEmailUsername(), config.getEmailPassword().equals("NOT_SET") ? null : config.getEmailPassword()))
      {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(COMPONENT, "emailReport", "SERVER:Unable to send Email with ERRORS.");
        }
        lastError = aDefaults.errorDetails.toString();
        returnValue = false;
      } else if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "emailReport", "SERVER:Sent Email with ERRORS OK.");
      }
    }
    else
    {
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "emailReport", "Creating report(" + reportFilePath + ")");
      }
      if (logging.getInstance().pminReady()) {
        // The size logged is aText.length(), the character count of the generated text, not the
        // size of the attached file.
        logging.getInstance().pmin(COMPONENT, "emailReport", "Report size(" + aText.length() + ") bytes");
      }

      if (!aDefaults.sendEmailWithAttachment(emailServer, emailAddressFrom, emailAddressTo, strBuffEmailDisplayName.toString(), aDefaults.body.toString(), Defaults.attachmentPath, config.getEmailUsername().equals("NOT_SET") ? null : config.getEmailUsername(), config.getEmailPassword().equals("NOT_SET") ? null : config.getEmailPassword()))
      {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(COMPONENT, "emailReport", "SERVER:Unable to send Email attachment.");
        }
        lastError = aDefaults.attachmentErrors.toString();
        returnValue = false;

        loggingEvent.reportError(requestData.identityGet(), "Failed to email " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report to " + emailAddressTo);
      }
      else
      {
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(COMPONENT, "emailReport", "SERVER:Sent Email attachment OK.");
        }
        loggingEvent.report(requestData.identityGet(), "Emailed " + utilReportTypes.getReportTypeInEnglish(requestData.typeOfReportIndexGet()) + " report to " + emailAddressTo);
      }

    }

    return returnValue;
  }

  /**
   * Builds the on-disk path for one report from the group or id path, an optional category suffix,
   * a directory chosen by delivery mode, and a name layout chosen by preference. Interactive
   * reports get a path keyed by the report id instead, and a copy of the request is archived as a
   * side effect.
   */
  public String getReportFilename(int reportType, String currentGroup, String currentId, String currentCategory, PolicyKey pkAddress, int howToReceive, String reportUserId)
  {
    String reportFilename = "";

    StringBuffer aBuffTemp = new StringBuffer();
    String reportExtension = "html";
    String reportFilenameGroup = "";

    String groupName = currentGroup;
    String idName = currentId;

    String baseDirectory = "";
    String emailDirectory = "";

    // For an all-ids entry, a locked configuration uses the group's display name. Otherwise it
    // uses the group's full path of display names joined with '_'; a key that does not parse
    // becomes -1.
    if (idName.equals(CategoryConstants.getAllIdsLabel()))
    {
      if (config.isLocked())
        reportFilenameGroup = ListMatcher.getDisplayNameInGroup(groupName);
      else {
        reportFilenameGroup = "";
        Iterator itr = ListMatcher.getPathIterator(DateFormatter2.parseLong(-1L, currentGroup));

        while (itr.hasNext()) {
          reportFilenameGroup = reportFilenameGroup + ListMatcher.getDisplayNameInGroup((String)itr.next());

          if (itr.hasNext())
            reportFilenameGroup = reportFilenameGroup + "_";
        }
      }
    }
    else if (config.isLocked()) {
      reportFilenameGroup = idName;
    }
    else {
      reportFilenameGroup = "";
      Iterator itr = ListMatcher.getPathIteratorByName(idName);

      while (itr.hasNext()) {
        String group_temp = (String)itr.next();

        if (itr.hasNext()) {
          reportFilenameGroup = reportFilenameGroup + ListMatcher.getGroupName(DateFormatter2.parseLong(-1L, group_temp));

          reportFilenameGroup = reportFilenameGroup + "_";
        } else {
          reportFilenameGroup = reportFilenameGroup + group_temp;
        }
      }
    }

    // Backslashes become '_' and slashes become '-', so the group part cannot add directory
    // levels.
    reportFilenameGroup = reportFilenameGroup.replace('\\', "_".charAt(0));
    reportFilenameGroup = reportFilenameGroup.replace('/', '-');

    // Category audit names get a cleaned category suffix. For example, "C++ Dev/Tools" becomes
    // "Cpp_Dev_Tools" and is appended after a '_'.
    if ((utilReportTypes.isCategoryAuditReport(reportType)) && (!currentCategory.equals(""))) {
      currentCategory = currentCategory.replace(' ', "_".charAt(0));
      currentCategory = currentCategory.replace('/', '_');
      currentCategory = currentCategory.replace('+', 'p');
      currentCategory = currentCategory.replace('#', 'n');
      reportFilenameGroup = reportFilenameGroup + "_";
      reportFilenameGroup = reportFilenameGroup + currentCategory;
    }

    // Save-to-group directories come from the node's save directory, falling back to the user's
    // directory when the value is the field default. The save modes leave emailDirectory empty;
    // the email and wait modes use a shared reports directory plus an identity subdirectory.
    if (howToReceive == ReportOptions.typeEmailOther) {
      gaiFieldData aFieldData = GaiFields.getInstance().getField("saveDirectory");
      String defaultDirectory = aFieldData != null ? aFieldData.fieldDefaultGet() : "Default";

      baseDirectory = pkAddress != null ? pkAddress.getSaveDirectory() : defaultDirectory;

      if (baseDirectory.equals(defaultDirectory)) {
        baseDirectory = reportUserId;
      }

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "getReportFilename", "howToReceiveReport is SAVE_TO_GROUPS.");
      }
    }
    else if (howToReceive == ReportOptions.typeSaveGroups) {
      baseDirectory = reportUserId;

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "getReportFilename", "howToReceiveReport is SAVE_TO_MYSELF.");
      }
    }
    else if ((howToReceive == ReportOptions.typeWait) || (howToReceive == ReportOptions.typeEmailGroups)) {
      if (requestInfo.isJettyInterface()) {
        baseDirectory = utilProductPaths.createPhpReportsPath("email");
      }
      else
      {
        baseDirectory = utilProductPaths.getReportsEmailDirectory();
      }
      emailDirectory = requestInfo.getIdentity() + utilProductPaths.getFileSeparator();
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(COMPONENT, "getReportFilename", "howToReceiveReport is EMAIL_TO_GROUPS.");
    }
    else if (howToReceive == ReportOptions.typeEmailUsers) {
      if (requestInfo.isJettyInterface()) {
        baseDirectory = utilProductPaths.createPhpReportsPath("email");
      }
      else
      {
        baseDirectory = utilProductPaths.getReportsEmailDirectory();
      }
      emailDirectory = requestInfo.getIdentity() + utilProductPaths.getFileSeparator();
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(COMPONENT, "getReportFilename", "howToReceiveReport is EMAIL_TO_MYSELF.");
    }
    else if (howToReceive == ReportOptions.typeNone) {
      if (requestInfo.isJettyInterface()) {
        baseDirectory = utilProductPaths.createPhpReportsPath("wait");
      }
      else
      {
        baseDirectory = utilProductPaths.getReportsWaitDirectory();
      }
      emailDirectory = requestInfo.getIdentity() + utilProductPaths.getFileSeparator();
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(COMPONENT, "getReportFilename", "howToReceiveReport is WAIT_FOR_REPORT.");
      }

    }

    // The preference chooses the order of report type, group, day stamp and time of day. Values
    // outside 0 to 9, and unparsable values, give the same layout as 0. For example, layout 3
    // gives "<group>_<type>_<day>.html".
    int reportFilenameFormat = DateFormatter2.parseInt(0, ReportPreferences.getInstance().getPreference("filenameFormatIndex", "0"));

    if (reportFilenameFormat == 0)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 1)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 2)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 3)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 4)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 5)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 6)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowDayStamp());

      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowTimeOfDay());

      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 7)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowTimeOfDay());
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 8)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowTimeOfDay());
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else if (reportFilenameFormat == 9)
    {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(DateUtil.nowDayStamp());
      aBuffTemp.append("_");
      aBuffTemp.append(DateUtil.nowTimeOfDay());
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    } else {
      aBuffTemp.append(baseDirectory);
      aBuffTemp.append(utilProductPaths.getFileSeparator());
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(utilReportTypes.getReportTypeInEnglish(reportType).replace(' ', "_".charAt(0)));
      aBuffTemp.append("_");
      aBuffTemp.append(reportFilenameGroup.replace(' ', "_".charAt(0)));
      aBuffTemp.append(".");
      aBuffTemp.append(reportExtension);
    }

    reportFilename = aBuffTemp.toString();

    // '*' from wildcard ids becomes 'X' in the whole path. For example, "*.a" becomes "X.a".
    reportFilename = reportFilename.replace('*', 'X');

    if (requestData.interactiveReportGet()) {
      // For save modes the regular path is stored on the request for deliverReport's link page. It
      // is taken from the buffer, so it keeps any '*'.
      if ((howToReceive == ReportOptions.typeEmailOther) || (howToReceive == ReportOptions.typeSaveGroups))
      {
        requestData.reportFilenameSet(aBuffTemp.toString());
      }

      // The interactive path is the storage links setting, or the default interactive path when
      // that setting is empty, with a separator added if missing, then the identity subdirectory
      // and "<report id>.html". For example, id 42 gives ".../<identity>/42.html".
      aBuffTemp = new StringBuffer();
      if (config.getInteractiveReportStorageLinks().equals(""))
        aBuffTemp.append(utilProductPaths.createInteractiveReportsPath());
      else {
        aBuffTemp.append(config.getInteractiveReportStorageLinks());
      }
      if (!aBuffTemp.toString().endsWith(utilProductPaths.getFileSeparator())) {
        aBuffTemp.append(utilProductPaths.getFileSeparator());
      }
      aBuffTemp.append(emailDirectory);
      aBuffTemp.append(requestData.reportIdGet());
      aBuffTemp.append(".html");

      reportFilename = aBuffTemp.toString();

      // The archived copy is limited to this one group or id, uses a custom frequency, and carries
      // this report's id and filename. For the Jetty interface each entry has its own id, because
      // createAndDeliverReports stamps a new one per entry.
      cfsJobRequestData aData = new cfsJobRequestData();
      aData.initialize(requestData);
      aData.setFrequencyToCustom();
      aData.reportIdSet(requestData.reportIdGet());
      aData.reportFilenameSet(reportFilename);

      if (idName.equals(CategoryConstants.getAllIdsLabel()))
        aData.selectedGroupsAdd(currentGroup);
      else {
        aData.selectedIdsAdd(idName);
      }

      ReportRequestArchiver.getInstance().storeReportRequest(Long.valueOf(aData.reportIdGet()), aData);

      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(COMPONENT, "getReportFilename", "Report (" + reportFilename + ") archived as (" + requestData.reportIdGet() + ")");
    }
    return reportFilename;
  }

  /**
   * Runs the export query for all ids when the context holds id data; with no data it ends the
   * query and returns false. An exception is logged and the method still returns true.
   */
  public synchronized boolean createExportData()
  {
    String reportText = "";
    String groupName = "";
    String idName = "";
    String u_iHostReportMessage = "";

    boolean status = true;

    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(COMPONENT, "createExportData", "BEGIN...");
    }
    try
    {
      RequestTimer timer = new RequestTimer();

      if (reportContext.reportJob.getIdDataMap().size() <= 0) {
        status = false;

        config.configHolder.onQueryEnd();
      } else {
        config.configHolder.getLowLevelData2(CategoryConstants.allIdsKey, -1);
      }

      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(COMPONENT, "createExportData", "Actual time to export data(" + timer.describe() + ")");
    }
    catch (Exception aException)
    {
      u_iHostReportMessage = ErrorRecorder.formatException(COMPONENT, "createExportData", aException);
      if (logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace(COMPONENT, "createExportData", aException);
    }
    return status;
  }

  /**
   * Asks the global job queue about its currently running job, not about this thread's request.
   * The result is true only when that job exists and is cancelled; when no job is running the
   * result is false.
   */
  public boolean isJobCancelled()
  {
    boolean wasCanceled = false;

    Job jobQueueDataModel = jobQueue.getInstance().getCurrentRunningData();

    if (jobQueueDataModel == null) {
      if (logging.getInstance().pdebugReady()) {
        logging.getInstance().pdebug(COMPONENT, "isJobCancelled", "ERROR: unable to cancel job. jqdm is NULL");
      }
    }
    else if (jobQueueDataModel.isCanceled()) {
      wasCanceled = true;
    }
    else if (logging.getInstance().pdebugReady()) {
      logging.getInstance().pdebug(COMPONENT, "isJobCancelled", "job is not canceled. why???");
    }

    return wasCanceled;
  }

  // Picks the query implementation for the request type and report type, then wires it to the report context
  private void selectReportProcessor(int iReportType)
  {
    // In importing mode, the choice depends on the constructor's request type. Imports choose
    // between the legacy and the regular importer, depending on whether a log configuration is
    // registered for the active log's proxy type. Exports use the export query, and reports and
    // samples use the imported-data query for their report type.
    if (config.isImportingData()) {
      if (isImportRequest()) {
        LogfileData p = config.dataSource.getActiveLog().getLogRecord();
        LogfileConfiguration pc = LogConfigRegistry.getInstance().getConfig(cfsCfgMaster.xmgr.getTypeOfProxyByUid(p));
        if (pc == null)
        {
          config.configHolder = new LegacyLogfileImporter(config);
        }
        else
        {
          config.configHolder = new LogfileImporter(config);
        }
      }
      else if (isExportRequest())
      {
        config.configHolder = new ImportDataExportQuery(config, reportContext);
      }
      else if ((isReportRequest()) || (isSampleRequest()))
      {
        if (utilReportTypes.isAcceptableReport(iReportType))
        {
          config.configHolder = new AcceptableImportDataQuery(config);
        } else if (utilReportTypes.isAllUserSummaryReport(iReportType))
        {
          config.configHolder = new QueryImportDataAllUserSummary(config);
        } else if (utilReportTypes.isCategoryAuditDetailReport(iReportType))
        {
          config.configHolder = new QueryImportDataCategoryAuditDetail(config);
        } else if (utilReportTypes.isCategoryAuditSummaryReport(iReportType))
        {
          config.configHolder = new QueryImportDataCategoryAuditSummary(config);
        } else if (utilReportTypes.isCustomCategoriesReport(iReportType))
        {
          config.configHolder = new QueryImportDataCustomCategories(config);
        } else if (utilReportTypes.isDeniedReport(iReportType))
        {
          config.configHolder = new QueryImportDataDenied(config);
        } else if (utilReportTypes.isLegalLiabilityReport(iReportType))
        {
          config.configHolder = new QueryImportDataLegalLiability(config);
        } else if (utilReportTypes.isNetworkInformationReport(iReportType))
        {
          config.configHolder = new NetworkInfoImporter(config);
        } else if (utilReportTypes.isNeutralReport(iReportType))
        {
          config.configHolder = new NeutralImporter(config);
        } else if (utilReportTypes.isSiteAnalysisReport(iReportType))
        {
          config.configHolder = new SiteAnalysisImporter(config);
        } else if (utilReportTypes.isSiteAnalysisBandwidthReport(iReportType))
        {
          config.configHolder = new SiteAnalysisBandwidthImporter(config);
        } else if (utilReportTypes.isSiteAuditDetailReport(iReportType))
        {
          config.configHolder = new SiteAuditDetailImporter(config);
        } else if (utilReportTypes.isTopNonCatWebSitesReport(iReportType))
        {
          config.configHolder = new QueryImportDataTopNonCatWebSites(config);
        } else if (utilReportTypes.isTopUsersReport(iReportType))
        {
          config.configHolder = new QueryImportDataTopUsers(config);
        } else if (utilReportTypes.isTopWebSitesReport(iReportType))
        {
          config.configHolder = new QueryImportDataTopWebSites(config);
        } else if (utilReportTypes.isUnacceptableReport(iReportType))
        {
          config.configHolder = new QueryImportDataUnacceptable(config);
        } else if (utilReportTypes.isUserAuditDetailReport(iReportType))
        {
          config.configHolder = new QueryImportDataUserAuditDetail(config);
        } else if (utilReportTypes.isUserAuditSummaryReport(iReportType))
        {
          config.configHolder = new QueryImportDataUserAuditSummary(config);
        } else if (utilReportTypes.isTopBandwidthSitesReport(iReportType))
        {
          config.configHolder = new TopBandwidthSitesImporter(config);
        } else if (utilReportTypes.isDeniedDetailReport(iReportType))
        {
          config.configHolder = new QueryImportDataDeniedDetail(config);
        } else if (utilReportTypes.isLegalLiabilityDetailReport(iReportType))
        {
          config.configHolder = new QueryImportDataLegalLiabilityDetail(config);
        }
      }
    }
    else {
      if (utilReportTypes.isAcceptableReport(iReportType))
      {
        config.configHolder = new QueryLogsAcceptable(config);
      } else if (utilReportTypes.isAllUserSummaryReport(iReportType))
      {
        config.configHolder = new QueryLogsAllUserSummary(config);
      } else if (utilReportTypes.isCategoryAuditDetailReport(iReportType))
      {
        config.configHolder = new QueryLogsCategoryAuditDetail(config);
      } else if (utilReportTypes.isCategoryAuditSummaryReport(iReportType))
      {
        config.configHolder = new QueryLogsCategoryAuditSummary(config);
      } else if (utilReportTypes.isCustomCategoriesReport(iReportType))
      {
        config.configHolder = new QueryLogsCustomCategories(config);
      } else if (utilReportTypes.isDeniedReport(iReportType))
      {
        config.configHolder = new QueryLogsDenied(config);
      } else if (utilReportTypes.isLegalLiabilityReport(iReportType))
      {
        config.configHolder = new QueryLogsLegalLiability(config);
      } else if (utilReportTypes.isNetworkInformationReport(iReportType))
      {
        config.configHolder = new QueryLogsNetworkInfo(config);
      } else if (utilReportTypes.isNeutralReport(iReportType))
      {
        config.configHolder = new QueryLogsNeutral(config);
      } else if (utilReportTypes.isSiteAnalysisReport(iReportType))
      {
        config.configHolder = new QueryLogsSiteAnalysis(config);
      } else if (utilReportTypes.isSiteAnalysisBandwidthReport(iReportType))
      {
        config.configHolder = new QueryLogsSiteAnalysisBandwidth(config);
      } else if (utilReportTypes.isSiteAuditDetailReport(iReportType))
      {
        config.configHolder = new QueryLogsSiteAuditDetail(config);
      } else if (utilReportTypes.isTopNonCatWebSitesReport(iReportType))
      {
        config.configHolder = new TopNonCatWebSitesQuery(config);
      } else if (utilReportTypes.isTopUsersReport(iReportType))
      {
        config.configHolder = new TopUsersQuery(config);
      } else if (utilReportTypes.isTopWebSitesReport(iReportType))
      {
        config.configHolder = new TopWebSitesQuery(config);
      } else if (utilReportTypes.isUnacceptableReport(iReportType))
      {
        config.configHolder = new UnacceptableQuery(config);
      } else if (utilReportTypes.isUserAuditDetailReport(iReportType))
      {
        config.configHolder = new UserAuditDetailQuery(config);
      } else if (utilReportTypes.isUserAuditSummaryReport(iReportType))
      {
        config.configHolder = new UserAuditSummaryQuery(config);
      } else if (utilReportTypes.isTopBandwidthSitesReport(iReportType))
      {
        config.configHolder = new QueryLogsTopBandwidthSites(config);
      } else if (utilReportTypes.isDeniedDetailReport(iReportType))
      {
        config.configHolder = new QueryLogsDeniedDetail(config);
      } else if (utilReportTypes.isLegalLiabilityDetailReport(iReportType))
      {
        config.configHolder = new QueryLogsLegalLiabilityDetail(config);
      }
    }
    // When no branch matched, configHolder keeps its previous value. That value is still wired to
    // the current context and the scheduler, unless it is null.
    if (config.configHolder != null) {
      config.configHolder.setReportContext(reportContext);
      config.configHolder.setOutputWriter(ProxyServer.scheduler);
    }
  }

  /**
   * Resets the data source, drops the file store and query object, and forces a garbage
   * collection, logging memory before and after. Afterwards config.fileStore and
   * config.configHolder are null until something assigns them again.
   */
  public void resetQueryData()
  {
    if (logging.getInstance().pdebugReady()) {
      logging.getInstance().pdebug(COMPONENT, "resetQueryData", "BEGIN:before garbage collection...");
    }

    SystemUtils.logMemory();

    config.dataSource.reset();

    config.fileStore = null;
    config.configHolder = null;

    SystemUtils.collectGarbage();

    SystemUtils.logMemory();

    if (logging.getInstance().pdebugReady())
      logging.getInstance().pdebug(COMPONENT, "resetQueryData", "END:after garbage collection.");
  }

  /**
   * Captures the global dirty flag. processSampleRequest overwrites savedSampleFlag on entry, so
   * this value lasts only until the next sample run.
   */
  public void saveSampleFlag()
  {
    savedSampleFlag = cfsCfgMaster.dirtyFlag;
  }

  /**
   * Synchronized, so the read sees a value that prepareReportContext set on the job thread.
   */
  public synchronized boolean isReady()
  {
    return reportReady;
  }

  /**
   * The type*() values are what callers pass as the constructor's iType; the is*Request methods
   * compare requestType against them.
   */
  public static int typeImport()
  {
    return 1;
  }

  public static int typeReport() {
    return 2;
  }

  public static int typeSample() {
    return 4;
  }

  public static int typeExport() {
    return 8;
  }

  public boolean isImportRequest()
  {
    return requestType == typeImport();
  }

  public boolean isReportRequest()
  {
    return requestType == typeReport();
  }

  public boolean isSampleRequest()
  {
    return requestType == typeSample();
  }

  public boolean isExportRequest()
  {
    return requestType == typeExport();
  }

  /**
   * Counts the groups collected for the wait screen in reportParams, not the groups in groupsMap.
   * reportParams exists only after addReportUrl or reportUrlEntries has created it.
   */
  public int groupCount()
  {
    return reportParams.size();
  }

  /**
   * Creates groupsMap when it is missing, so callers get an empty iterator rather than null before
   * collectReportGroups runs.
   */
  public Iterator groupEntries()
  {
    if (groupsMap == null) {
      groupsMap = new HashMap();
    }

    return groupsMap.entrySet().iterator();
  }

  /**
   * Unlike groupIterator, this creates and keeps the map, so later addReportUrl calls fill the
   * same map.
   */
  public Iterator reportUrlEntries()
  {
    if (reportParams == null) {
      reportParams = new TreeMap();
    }

    return reportParams.entrySet().iterator();
  }

  /**
   * The per-group HashSet drops duplicate ids. A group's set is created the first time one of its
   * ids is added.
   */
  private void addGroupEntry(String groupId, String entryId)
  {
    if (groupsMap == null) {
      groupsMap = new HashMap();
    }

    HashSet entries = (HashSet)groupsMap.get(groupId);
    if (entries == null) {
      entries = new HashSet();
      groupsMap.put(groupId, entries);
    }

    entries.add(entryId);
  }

  /**
   * Writes a PDF beside the HTML file, replacing a trailing ".html" or ".htm" with ".pdf", so
   * "a/b.html" becomes "a/b.pdf". A conversion failure is logged and rethrown, which sends
   * deliverReport into its error path.
   */
  private File convertToPdf(String htmlPath) throws PdfConversionException {
    String pdfPath = htmlPath.replaceAll("\\.html?$", ".pdf");
    try {
      File pdfFile = new File(pdfPath);
      PdfConverter.convertHtmlToPdf(new File(htmlPath), new File(pdfPath));
      return pdfFile;
    } catch (PdfConversionException e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(ReportRequestThread.class.getName(), "createPDF", e);
      }
      throw e;
    }
  }

  /**
   * Records one report location under its group. The key is the entry's display name, with " -
   * <category>" added for category audit reports. A later report with the same group and key
   * replaces the earlier location.
   */
  private void addReportUrl(String group, String id, String category, String reportUrl)
  {
    if (reportParams == null) {
      reportParams = new TreeMap();
    }

    TreeMap urlMap = reportParams.get(group);
    if (urlMap == null) {
      urlMap = new TreeMap();
      reportParams.put(group, urlMap);
    }

    String urlKey = ListMatcher.getEntryDisplay(id);
    if (utilReportTypes.isCategoryAuditReport(requestInfo.getReportType())) {
      urlKey = urlKey + " - " + category;
    }

    urlMap.put(urlKey, reportUrl);
  }

  /** The reports made for the wait screen: group to (report to location). */
  public Iterator groupIterator()
  {
    // Returns an empty iterator without creating reportParams when no location has been recorded.
    return (reportParams == null) ? new TreeMap().entrySet().iterator() : reportParams.entrySet().iterator();
  }
}
