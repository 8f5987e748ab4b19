/*
 * Holds one report, data import or data export request as a queued job. Its settings live in a
 * single ReportRequest: the many Set, Get and Add methods convert their arguments and delegate to
 * it, and toXml writes those settings as set and add elements named after the matching setters.
 * When the queue runs the job, dependenciesCheck first makes a report wait on queued logfile and
 * import jobs for its timeframe. performJob then runs a ReportRequestThread on the calling thread
 * and records a result description. completeVerificationCheck then compares an import's recorded
 * times with what its war file holds and requeues the job once on a mismatch. cancelRequest and
 * cancelJob stop the work through the shared scheduler and an optional parser state, so they
 * depend on performJob having created the reporter first.
 */
package wc.cf.server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import unnamed.AbstractLogParser.ParserState;
import unnamed.BrowserCgiData;
import unnamed.DateUtil;
import unnamed.Job;
import unnamed.JobFilters;
import unnamed.JobLabels;
import unnamed.ArrayLogfileConfiguration;
import unnamed.LogfileData;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.ReportManager;
import unnamed.ReportRequest;
import unnamed.ReportRequest.IdType;
import unnamed.ReportRequest.ReportDelivery;
import unnamed.ReportRequest.ReportFormat;
import unnamed.ReportRequest.RequestType;
import unnamed.ReportRequest.UrlStyle;
import unnamed.ReportRequestThread;
import unnamed.SearchResults;
import unnamed.ProxyServer;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.TimeframeFilterManager;
import unnamed.UrlPattern;
import unnamed.CategoryConstants;
import unnamed.WarFileAnalyzer;
import unnamed.XmlUtil;

import wc.reporter.reports.report;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilterReport;
import wc.utils.utilReportTypes;
import wc.utils.xml.xmlLogfiles;

/**
 * Maintains all the data required to fulfill the request.
 * This can be a "canned" report request,
 * a "data import" or a "data export".
 */
public class cfsJobRequestData extends Job {

    /**
     * Tag passed as the class name to every logging call in this class, so log lines can be traced
     * back to it.
     */
    private static String CURRENT_CLASS_NAME = cfsJobRequestData.class.getSimpleName();
    /**
     * Single holder of every request setting. Almost every setter and getter below only converts
     * its argument and delegates here, so the job keeps no second copy of these values.
     */
    private ReportRequest requestInfo = new ReportRequest();
    /**
     * Set after the first failed import verification requeues this job, so
     * completeVerificationCheck requeues it at most once and afterwards only logs the failure.
     */
    private boolean requeuedJob = false;
    /**
     * Worker created by performJob. It stays null until then, which is how cancelRequest tells
     * that no work has started.
     */
    private ReportRequestThread reporter;
    /**
     * Optional parser state attached through controlSet; when present, cancelRequest asks it to
     * move to STOP. It is null until controlSet and again after controlReset.
     */
    private ParserState control;

    /**
     * Basic constructor with no specified attributes.
     * All attributes are assumed default values.
     */
    public cfsJobRequestData() {
        super(JobLabels.reportLabel(),2);
        // The current millisecond doubles as the report id, because reportIdGet and reportIdSet
        // read and write this same last-run time.
        requestInfo.setLastRunTime(System.currentTimeMillis());
        setDescription("Initializing Report Engine...");

        // No parser state is attached until controlSet is called.
        control = null;
    }

    /**
     * Copies the request data held in the provided request.
     *
     * @param source     Data to copy.
     */
    public void initialize(cfsJobRequestData source) {
        // Owner is assigned directly because it belongs to the Job base class rather than the
        // request. Every later value goes through a getter and setter pair, so it passes the same
        // label, code or ordinal conversion as when first set; for example the request type is
        // read as a label and turned back into a RequestType by fromLabel. Only the values listed
        // here are carried over; schedule, report format, template and export settings keep what
        // this object already holds.
        this.owner = source.getOwner();
        requestTypeSet(source.requestTypeGet());
        typeOfReportIndexSet(source.typeOfReportIndexGet());
        reportDeliverySet(source.reportDeliveryGet());
        howToReceiveReportSet(howToReceiveReportGet());
        selectedGroupsSet(source.selectedGroupsGet());
        selectedIdsSet(source.selectedIdsGet());
        urlDetailsSet(source.urlDetailsGet());
        serverAliasNameSet(source.serverAliasNameGet());
        identitySet(source.identityGet());
        identityEmailAddressSet(source.identityEmailAddressGet());
        otherEmailAddressSet(source.otherEmailAddressGet());
        identitySaveDirectorySet(source.identitySaveDirectoryGet());
        thresholdingForThisReportSet(source.thresholdingForThisReportGet());
        logfileConfigurationSet(source.logfileConfigurationGet());
        frequencySet(source.frequencyGet());
        startDateTimeSet(source.startDateTimeGet());
        stopDateTimeSet(source.stopDateTimeGet());
        timeframeFilterSet(source.timeframeFilterGet());
        interactiveReportSet(source.interactiveReportGet());
        idTypeSet(source.idTypeGet());
        anonymousIdsSet(source.anonymousIdsGet());
        // Visits-only is set on the request directly because the public setters accept only a text
        // or a numeric code, not the boolean that the getter returns.
        requestInfo.setVisitsOnly(source.isVisitsForThisReportSelected());
        reportFilenameSet(source.reportFilenameGet());
        selectedCategoriesSet(source.selectedCategoriesGet());
        selectedUrlsSet(source.selectedUrlsGet());
        classificationPolicyNameSet(source.classificationPolicyNameGet());
    }


    /**
     * This function turns the given object in it's equivalent
     * xml representation
     * @return String
     * @exception Exception
     */
    public String toXml() throws Exception {

        // The document is appended in a fixed order: header, an opening new element naming the
        // runtime class, one set element per scalar setting, repeated add elements for groups, ids
        // and category URLs, then the closing tag and footer.
        StringBuffer xml = new StringBuffer();

        xml.append(XmlUtil.getXmlHeader());

        // getClass() gives the runtime class, so a subclass is written under its own name rather
        // than this one.
        xml.append("\t<").append("new").append(" class=\"").append(
                getClass().getName()).append("\">\n");

        // Free-text values go through String.valueOf before escaping, so a null owner or name is
        // written as the text "null" instead of raising an exception.
        xml.append("\t\t<").append("set").append(" owner=\"").append(XmlUtil.escape(String.valueOf(owner))).append("\" />\n");
        // Enum-backed settings are written in forms their setters accept: request type and
        // delivery by label, while delivery method, id type and URL style are written as numbers.
        xml.append("\t\t<").append("set").append(" requestType=\"").append(requestTypeGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" typeOfReportIndex=\"").append(typeOfReportIndexGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" reportDelivery=\"").append(reportDeliveryGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" howToReceiveReport=\"").append(howToReceiveReportGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" serverAliasName=\"").append(XmlUtil.escape(String.valueOf(serverAliasNameGet()))).append("\" />\n");
        xml.append("\t\t<").append("set").append(" identity=\"").append(XmlUtil.escape(String.valueOf(identityGet()))).append("\" />\n");
        xml.append("\t\t<").append("set").append(" identityEmailAddress=\"").append(XmlUtil.escape(String.valueOf(identityEmailAddressGet()))).append("\" />\n");
        xml.append("\t\t<").append("set").append(" otherEmailAddress=\"").append(XmlUtil.escape(String.valueOf(otherEmailAddressGet()))).append("\" />\n");
        xml.append("\t\t<").append("set").append(" identitySaveDirectory=\"").append(XmlUtil.escape(String.valueOf(identitySaveDirectoryGet()))).append("\" />\n");
        xml.append("\t\t<").append("set").append(" thresholdingForThisReport=\"").append(thresholdingForThisReportGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" logfileConfiguration=\"").append(logfileConfigurationGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" frequency=\"").append(frequencyGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" startDateTime=\"").append(startDateTimeGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" stopDateTime=\"").append(stopDateTimeGet()).append("\" />\n");
        //get filter and extract its data
        if (timeframeFilterGet() != null) {
            // The filter name is written before its data entries because TimeframeFilterDataSet
            // stores into whatever filter the request already holds, and TimeframeFilterNameSet is
            // what creates that filter from a name.
            xml.append("\t\t<").append("set").append(" TimeframeFilterName=\"").append(timeframeFilterGet().getName()).append("\" />\n");
            long[][] data = timeframeFilterGet().getData();
            for (int i = 0; i < data.length; i++) {
                // Each row of the filter data becomes index_first_second. For example, row 2
                // holding 1000 and 5000 is written as "2_1000_5000", which TimeframeFilterDataSet
                // splits back on the underscores.
                xml.append("\t\t<").append("set").append(" TimeframeFilterData=\"").append(i).append("_").append(
                        data[i][0]).append("_").append(data[i][1]).append("\" />\n");
            }
        }
        xml.append("\t\t<").append("set").append(" interactiveReport=\"").append(interactiveReportGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" idType=\"").append(idTypeGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" anonymousIds=\"").append(anonymousIdsGet()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" visitsForThisReport=\"").append(isVisitsForThisReportSelected()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" reportFilename=\"").append(XmlUtil.escape(String.valueOf(reportFilenameGet()))).append("\" />\n");
        // deliveryFormatGet and reportTemplateGet are dereferenced without a null check, so both
        // must be set before toXml is called or it throws NullPointerException.
        xml.append("\t\t<").append("set").append(" deliveryFormat=\"").append(deliveryFormatGet().getLabel()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" reportTemplate=\"").append(reportTemplateGet().reportIdget()).append("\" />\n");
        xml.append("\t\t<").append("set").append(" classificationPolicyName=\"").append(XmlUtil.escape(String.valueOf(classificationPolicyNameGet()))).append("\" />\n");

        // Categories are joined with commas and the trailing comma is removed; {"news","sports"}
        // becomes "news,sports," and then "news,sports". The emptiness check keeps deleteCharAt
        // from running on an empty buffer, which would throw. The string overload of
        // selectedCategoriesSet splits this text on commas again.
        StringBuffer temp = new StringBuffer();
        Set set = requestInfo.getSelectedCategories();
        if (set != null && !set.isEmpty()) {
            Iterator it = set.iterator();

            while (it.hasNext()) {
                String str = (String) it.next();
                temp.append(str).append(",");
            }
            xml.append("\t\t<").append("set").append(" selectedCategories=\"").append(temp.deleteCharAt(temp.length() - 1)).append("\" />\n");
        }

        // A fresh buffer is needed because the previous one still holds the category text. URL
        // patterns are joined the same way, each in its toString form.
        temp = new StringBuffer();
        set = requestInfo.getSelectedUrls();
        if (set != null && !set.isEmpty()) {
            Iterator it = set.iterator();

            while (it.hasNext()) {
                UrlPattern str = (UrlPattern) it.next();
                temp.append(str.toString()).append(",");
            }
            xml.append("\t\t<").append("set").append(" selectedUrls=\"").append(temp.deleteCharAt(temp.length() - 1)).append("\" />\n");
        }

        // Groups and ids are written as one add element per entry rather than as one list,
        // matching selectedGroupsAdd and selectedIdsAdd, which append a single value per call.
        Iterator it = requestInfo.getGroups().iterator();
        while (it.hasNext()) {
            String group = (String) it.next();
            xml.append("\t\t<").append("add").append(" selectedGroups=\"").append(group).append("\" />\n");
        }

        it = requestInfo.getIds().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            xml.append("\t\t<").append("add").append(" selectedIds=\"").append(id).append("\" />\n");
        }

        it = requestInfo.getCategoryEntries().iterator();
        while (it.hasNext()) {
            String url = (String) it.next();
            // URLs are escaped here because they may hold XML-special characters. reportUrlsAdd
            // unescapes them when reading back. The free-text values (owner, names, e-mail
            // addresses, folder and file names) are escaped as well.
            xml.append("\t\t<").append("add").append(" reportUrls=\"").append(
                    XmlUtil.escape(url)).append("\" />\n");
        }

        xml.append("\t</").append("new").append(">\n");
        xml.append(XmlUtil.getXmlFooter());

        return xml.toString();
    }

    /**
     * Creates a request with a description of the task to be executed,
     * the job type and the request type code.
     *
     * @param descr String
     * @param type job type
     * @param code request type code
     */
    public cfsJobRequestData(String descr, int type,int code) {
        // Unlike the no-argument constructor, this one takes the description and job type from the
        // caller and fills other defaults from the running configuration.
        super(descr,type);
        setDescription("Initializing Report Engine...");

        requestInfo.setLastRunTime(System.currentTimeMillis());
        // Whether import data is used is fixed at creation from the server configuration;
        // dependenciesCheck relies on this flag to decide whether the report must wait for
        // imports.
        requestInfo.setUseImportData(ProxyServer.config.isImportingData());
        requestInfo.setOutputFormat(cfsCfgMaster.lastMessage);
        // The numeric code is converted to a RequestType here, and performJob later passes the
        // same code back to ReportRequestThread through getCode.
        requestInfo.setRequestType(RequestType.fromCode(code));

        // New requests start with the site analysis report type until typeOfReportIndexSet changes
        // it.
        typeOfReportIndexSet(utilReportTypes.getSiteAnalysisIndex());
    }

    /**
     * Performs additional dependency checks.
     * Some jobs may not have a dependency.
     * Others may need to regenerate after given jobs complete.
     */
    @Override
    public void dependenciesCheck(){
        // If this report is submitted while
        // - we are importing data
        // - report is not a sample report
        // check to see if all imports are complete.
        if (requestInfo.isUseImportData()  &&
                getType().equals(JobLabels.reportLabel()) &&
                !(requestInfo.getRequestType().isSample()
        )) {
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                             "dependenciesCheck",
                                             "Submitting non-sample " +
                                             "report and using import data, let's check to see if all import data is " +
                                             "completed.");
            //determine all dependences and add them
            boolean fFetchAll = false;
            // First pass: queued jobs whose name matches the logfiles label are gathered and
            // become dependencies of this report.
            SearchResults sr = jobQueue.getInstance().
                    searchQueue(JobFilters.
                                matchingName(JobLabels.logfilesLabel()),fFetchAll);
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                           "dependenciesCheck",
                                           "Job has (" +
                                           sr.getJobs().size() +
                                           ") logfiles match dependencies.");
            // addDependencies is called only when something matched, so an empty search adds
            // nothing.
            if (sr.getJobs().size() > 0)
                addDependencies(sr.getJobs());
            //now find all import timeframes that relevant to this report
            Set matches = cfsCfgMaster.
                    xmgr.getFilenamesForTimeframe(logfileConfigurationGet(),
                                                  startDateTimeGet(),
                                                  stopDateTimeGet());
            // Second pass: the configuration manager lists logfile names for this report's logfile
            // configuration and its start and stop times. Queued jobs working on any of those
            // names become dependencies as well.
            sr = jobQueue.getInstance().
                    searchQueue(JobFilters.matchingLogfileNames(matches),
                                fFetchAll);
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                           "dependenciesCheck",
                                           "Job has (" +
                                           sr.getJobs().size() +
                                           ") import match dependencies.");
            if (sr.getJobs().size() > 0)
                addDependencies(sr.getJobs());
        }
    }

    /**
     * But really this is more of a post execution check not a compete verification check
     */
    @Override
    public boolean completeVerificationCheck() {
        // Starts true, so jobs without a schedule, and imports whose configuration alias cannot be
        // found, pass the check without a requeue.
        boolean results = true;
        //makes sure that the imported data was recorded.
        //requeue if needed.
        LogfileData lfd = requestInfo.getSchedule();
        // Only jobs carrying LogfileData are checked; for requests without a schedule the method
        // returns true at once.
        if (lfd != null) {
            loggingEvent.importData("Primary checking if (" +
                               lfd.getFullName() +
                               ") finished succesfully.");
            //look up the logfile configuration by its alias
            xmlLogfiles xmllf = cfsCfgMaster.xmgr.
                    getXmlLogfiles(lfd.getConfiguration());
            if (xmllf != null) {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                                 "completeVerificationCheck",
                                                 "Logfile (" + lfd.getFullName() +
                                                 ") stored in configuration (" +
                                                 xmllf.aliasGet() +
                                                 ") w/ war file (" +
                                                 lfd.getWarFileName() + ")");
                // The war file named by the logfile data is analyzed with the configuration's
                // parser and engines to learn which times were actually imported.
                WarFileAnalyzer uls = new WarFileAnalyzer(lfd.
                                                getWarFileName());
                uls.analyze(xmllf.getParser(),xmllf.dbEngineGet(),xmllf.xmlEngineGet());
                LogfileData lfdNew = uls.getInfo();
                if (lfdNew != null) {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                                     "completeVerificationCheck",
                                                     "Comparing (" +
                                                     lfd.getFullName() + "/" +
                                                     lfd.getFirstRecordedTime() +
                                                     "/" + lfd.getLastRecordedTime() +
                                                     ") to (" +
                                                     lfdNew.getFullName() + "/" +
                                                     lfdNew.getFirstImportedTime() +
                                                     "/" +
                                                     lfdNew.getLastImportedTime() + ")");
                } else {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                                     "completeVerificationCheck",
                                                     "Could not extract data for (" +
                                                     lfd.getWarFileName() + ")");
                }
                //check the imported logs against the data
                if (lfdNew != null &&
                    lfd.getFirstRecordedTime() == lfdNew.getFirstImportedTime() &&
                    lfd.getLastRecordedTime() == lfdNew.getLastImportedTime()) {
                    //time to store this data
                    lfd.setImportTimes(lfdNew.getListBornOnDate(),
                                       lfdNew.getFirstImportedTime(),
                                       lfdNew.getLastImportedTime(),
                                       DateUtil.nowMillis());
                    //now force
                    xmllf.putConfiguredData();
                    loggingEvent.importData("Data imported succesfully for \"" +
                                       lfd.getFullName() + "\"");
                } else {
                    // On the first mismatch the job puts itself back on the queue, sets
                    // requeuedJob and returns false. A second mismatch is only logged and the
                    // method returns true, so an import is retried at most once.
                    if (!requeuedJob) {
                        //force a requeue
                        jobQueue.getInstance().enqueue(this, false);
                        loggingEvent.importDataError( "Data did not imported succesfully for \"" +
                                           lfd.getFullName() + "\" REQUEUED.");
                        results = false;
                        requeuedJob = true;
                    } else {
                        loggingEvent.importDataError( "Data did not imported succesfully for \"" +
                                           lfd.getFullName() + "\" NO MORE RE-QUEUES.");
                    }
                }
            } else {
                // When no configuration exists for the alias, the error is logged and the check
                // still returns true.
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                                               "completeVerificationCheck",
                                               "ERROR: Could not find configuration for (" +
                                               lfd.getFullName() + "). Alias(" +
                                               lfd.getConfiguration() + ").");
            }
        }
        return results;
    }

   /**
     * Executes this report.
     *
     * @return true    Report successful
     */
    @Override
    public boolean performJob() {

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                       "performJob",
                                       "BEGIN...");


        // The full request is dumped before every run.
        dump();

        // The worker is stored both in the global ProxyServer.jobWorker and in reporter.
        // cancelRequest reads reporter, so this assignment must happen before run is called.
        ProxyServer.jobWorker = new ReportRequestThread(this,
                                                 requestInfo.getRequestType().getCode(),
                                                 ProxyServer.config);
        reporter = ProxyServer.jobWorker;

        // Success status and description are set before the work runs; cancelRequest may overwrite
        // them for imports. Request types that are neither report, import nor export keep whatever
        // status they had. The import branch needs a schedule because getSchedule() is
        // dereferenced.
        if (requestInfo.getRequestType().isReport()) {
            setResultStatus(true);
            setResultDescription("Successfully created \"" +
                                 utilReportTypes.getReportTypeInEnglish(reporter.requestData.typeOfReportIndexGet()) +
                                 "\" report");
        }
        else if (requestInfo.getRequestType().isImport()) {
            setResultStatus(true);
            setResultDescription("Successfully imported " +
                                 requestInfo.getSchedule().getFullName());
        }
        else if (requestInfo.getRequestType().isExport()) {
            setResultStatus(true);
            setResultDescription("Successfully exported data");
        }

        // Execute this report
        try {
            // run is invoked directly, so the work happens on the thread that called performJob,
            // and the method continues only after it finishes.
            reporter.run();
        }
        catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here. The error is logged and an e-mail notice is
            // sent, then the method continues to the cleanup below.
            String errorMessage = "ERROR:This product is unable to complete the current " +
                                  requestInfo.getRequestType().getLabel() +
                                  " due to insufficient virtual memory. " +
                                  "Please increase this product's memory setting to continue.";
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                            "performJob",
                                            errorMessage);

            StringBuffer subject = new StringBuffer();
            // The server alias prefixes the subject only when getEmailServerName() is true and the
            // alias differs from the default company-and-product name. An alias "Branch A" yields
            // "Branch A: <product title>: Job Error", while the default alias yields "<product
            // title>: Job Error".
            if (ProxyServer.config.getEmailServerName() &&
                !ProxyServer.config.getServerAliasName().
                             equals(cfsCfgMaster.licenseFeatures.getCompanyName() + " " +
                                    cfsCfgMaster.licenseFeatures.getProductName())) {
                subject.append(ProxyServer.config.getServerAliasName());
                subject.append(": ");
            }
            subject.append(cfsCfgMaster.licenseFeatures.getProductTitle());
            subject.append(": Job Error");

            OutOfMemoryNotifier.reportOutOfMemory(subject.toString(),
                                                  errorMessage,
                                                  ProxyServer.config.getEmailServer(),
                                                  ProxyServer.config.getEmailServerPort(),
                                                  ProxyServer.config.getEmailAddressAdministratorFrom(),
                                                  ProxyServer.config.getEmailAddressAdministratorTo(),
                                                  ProxyServer.config.getEmailUsername(),
                                                  ProxyServer.config.getEmailPassword());
        }
        // Query data is reset and memory is logged after every run, including one ended by
        // OutOfMemoryError.
        reporter.resetQueryData();
        SystemUtils.logMemory();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                       "performJob",
                                       "profiling statistics " +
                                       logging.getInstance().
                                              getProfilingStatistics());


        // a successful import on a secondary box is transferred to the primary
        if(requestInfo.getRequestType().isImport() &&
                isResultSuccessful() &&
                cfsCfgMaster.licenseFeatures.isArraySupported() &&
                array.getInstance().isSecondary()){
            // Reached only when all four conditions hold. A cancelled import is excluded because
            // cancelRequest sets its result status to false.
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                             "performJob",
                                             "Importing of a job completed on a " +
                                             "secondary proxy box. Notify primary" +
                                             " of file transfer.");

            // The transfer request names the primary by its unique name and the war file produced
            // by this import.
            ArrayLogfileConfiguration logfileConfig = new ArrayLogfileConfiguration();
            //get the id of the primary server
            array aserver = array.getInstance();
            logfileConfig.requestLogfileTransfer(aserver.primaryGet().uniqueNameGet(),
                    //get the war file id
                    requestInfo.getSchedule().getWarFileName());
        }

        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CURRENT_CLASS_NAME,
                                       "performJob",
                                       "END.");

        // Returns true in every case, even after an OutOfMemoryError; the outcome is carried by
        // the result status and description instead.
        return true;
    }


    /**
     * cancel a running report
     */
    public synchronized boolean cancelRequest() {
        // stopped becomes true as soon as a reporter exists, before the scheduler calls, so the
        // method still returns true if cancelling the scheduler throws. It is false only when
        // performJob has not yet created a worker.
        boolean stopped = false;
        try {
            if (reporter == null) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "cancelRequest",
                                               "ERROR:Reporter is NULL. Unable to cancel job.");
            }
            else {
                // Only imports are marked failed here, which also keeps performJob from
                // transferring a cancelled import to the primary.
                if (requestInfo.getRequestType().isImport()) {
                    setResultStatus(false);
                    setResultDescription("Cancelled import of " +
                                         requestInfo.getSchedule().getFullName());
                }

                stopped = true;

                // The shared scheduler is cancelled and then reset.
                ProxyServer.scheduler.cancel();
                ProxyServer.scheduler.reset();


                // A parser attached through controlSet is asked to stop as well; without one, only
                // the scheduler is cancelled.
                if(control != null){
                    control.tryTransition(ParserState.ParserStatus.STOP);
                }
            }
        }
        catch (Exception ex) {
            // Any exception from the cancel steps is logged with its stack trace and not rethrown.
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"cancelRequest",ex);
        }
        return stopped;
    }


    /**
     * Cancels this job.
     */
    @Override
    public synchronized void cancelJob() {
        // The base job is cancelled first, then the running work. Both methods synchronize on this
        // object, and Java monitors are reentrant, so the nested call does not block.
        super.cancelJob();
        cancelRequest();
    }


    /**
     * Renders the request as a query string.
     * This URL can then be used to map a request.
     *
     * @return Query string
     */
    @Override
    public String toCgi() {
        // The query string identifies the import by configuration and logfile name joined with an
        // underscore; configuration "main" and logfile "access.log" give "main_access.log". A
        // schedule must be set beforehand or getConfiguration throws NullPointerException.
        BrowserCgiData brcd = new BrowserCgiData();
        // A LinkedHashMap keeps insertion order, so the logfile, submit and done entries reach
        // buildQueryString in that order.
        LinkedHashMap headers = new LinkedHashMap();

        LogfileData lfd = requestInfo.getSchedule();
        //put away the configuration and the logfile name
        headers.put(brcd.getLogfileKey(),
                                        lfd.getConfiguration() +
                                        "_" +
                                        lfd.getFullName());
        // The submit key is used as its own value.
        headers.put(brcd.getSubmit(),brcd.getSubmit());
        headers.put(brcd.getDoneKey(),"true");
        return StringUtil.buildQueryString(brcd.getSeparator(),
                                             headers);
    }



    /**
     * Describes this request by its logfile.
     *
     * @return        Name of the associated logfile, or an empty string
     */
    @Override
    public String toString() {
        // Requests without a schedule print as an empty string.
        StringBuffer buf = new StringBuffer();
        LogfileData lfd = requestInfo.getSchedule();
        if (lfd != null) {
            buf.append(lfd.getFullName());
        }
        return buf.toString();
    }


    /**
     * Dumps all attributes of this request.
     */
    public void dump() {
        dump(false);
    }


    /**
     * Dumps the attributes of this request.
     *
     * @param abbreviated    <code>true</code> to display abbreviated attribute set
     */
    public void dump(boolean abbreviated) {
        requestInfo.dumpRequest(abbreviated);
    }


    /**
     * Sets the frequency to a custom timeframe.
     */
    public void setFrequencyToCustom() {
        // Marks the request as using a custom timeframe by storing the fixed text
        // "customtimeframe" as its frequency.
        frequencySet("customtimeframe");
    }


                                /* Report's Email Body */

    /**
     * Describes this report and its associated job.
     * This description is used for emails addressed to the administrator.
     *
     * @return        Description as a String
     */
    @Override
    public String getEmailBody() {
        // The administrator mail body is produced entirely by the request's describe method.
        return requestInfo.describe();
    }

    /**
     * @return the current request
     */
    public final ReportRequest requestInfoGet(){
        // Returns the live request object, so changes made through it affect this job directly.
        return requestInfo;
    }




                               /* Setters */

    public void selectedCategoriesSet(Set<String> set){
        // The set is handed to populateSelectedCategories as is, while the string overload first
        // splits its text on commas.
        requestInfo.populateSelectedCategories(set);
    }

    /**
     * The three selectedUrlsSet overloads accept patterns as a ready set, as text or as a list of
     * strings; each leaves the conversion to the matching ReportRequest method.
     */
    public void selectedUrlsSet(Set<UrlPattern> set) {
        requestInfo.setSelectedUrls(set);
    }

    public void selectedUrlsSet(String urls) {
        requestInfo.setSelectedUrlsFromString(urls);
    }

    public void selectedUrlsSet(List<String> urls) {
        requestInfo.setSelectedUrlsFromList(urls);
    }

    public void visitsForThisReportSet(String visitsOnly) {
        requestInfo.setVisitsOnlyFromText(visitsOnly);
    }

    public void selectedGroupsSet(List<String> groups) {
        requestInfo.setGroups(groups);
    }

    public void selectedIdsSet(List<String> ids) {
        requestInfo.setIds(ids);
    }

    /**
     * Takes plain strings and leaves turning them into stored URL patterns to storeUrlPatterns.
     */
    public void setSelectedUrls(Set<String> set) {
        requestInfo.storeUrlPatterns(set);
    }



    /**
     * Clears both groups and ids in one call.
     */
    public void selectedGaiReset(){
        requestInfo.clearGroupsAndIds();
    }

    /**
     * Any text other than "true" in any letter case, such as "yes" or "1", turns anonymous ids
     * off; a null argument throws NullPointerException.
     */
    public void anonymousIdsSet(String anonymousIds) {
        requestInfo.setAnonymousIds(anonymousIds.equalsIgnoreCase("true"));
    }

    public void anonymousIdsSet(boolean anonymousIds) {
        requestInfo.setAnonymousIds(anonymousIds);
    }

    /**
     * importDataSet, exportDataSet, manualReportSet, manualReportSampleSet and scheduledReportSet
     * each fix the request type directly, while requestTypeSet looks it up by label.
     */
    public void importDataSet(){
        requestInfo.setRequestType(RequestType.IMPORT_DATA);
    }

    public void exportDataSet(){
        requestInfo.setRequestType(RequestType.EXPORT_DATA);
    }

    /**
     * The notify address is stored in the request's data storage field, which
     * notifyEmailAddressGet reads back.
     */
    public void notifyEmailAddressSet(String notifyEmailAddress){
        requestInfo.setDataStorage(notifyEmailAddress);
    }

    /**
     * The text is parsed with 0 as the first argument, the same pattern the start time uses with
     * -1, and then mapped to a ReportDelivery by code; howToReceiveReportGet returns that code
     * through getNumber.
     */
    public void howToReceiveReportSet(String string){
        requestInfo.setReportDelivery(ReportDelivery.
                fromCode(DateFormatter2.parseInt(0, string)));
    }

    public void howToReceiveReportSet(int i){
        requestInfo.setReportDelivery(ReportDelivery.fromCode(i));
    }

    public void identityEmailAddressSet(String value) {
        requestInfo.setIdentityEmailAddress(value);
    }

    public void identitySaveDirectorySet(String value) {
        requestInfo.setIdentitySaveDirectory(value);
    }

    public void identitySet(String value) {
        requestInfo.setIdentity(value);
    }


    public void interactiveReportSet(boolean trueOrFalse){
        requestInfo.setInteractive(trueOrFalse);
    }

    /**
     * Same rule as anonymousIdsSet: only "true", ignoring case, enables interactive mode.
     */
    public void interactiveReportSet(String value){
        requestInfo.setInteractive(value.equalsIgnoreCase("true"));
    }

    /**
     * The id type is chosen by position in IdType.values(), matching idTypeGet, which returns the
     * ordinal. An index outside the range throws ArrayIndexOutOfBoundsException, and reordering
     * the enum constants changes the meaning of stored numbers.
     */
    public void idTypeSet(String type) {
        requestInfo.setIdType(IdType.values()[DateFormatter2.parseInt(0, type)]);
    }

    public void idTypeSet(int i) {
        requestInfo.setIdType(IdType.values()[i]);
    }

    public void manualReportSet(){
        requestInfo.setRequestType(RequestType.MANUAL_REPORT);
    }

    /**
     * Jetty support is only switched on here; nothing in this class switches it off again.
     */
    public void jettyInterfaceSet() {
        requestInfo.enableJettyInterface();
    }

    public void manualReportSampleSet(){
        requestInfo.setRequestType(RequestType.MANUAL_REPORT_SAMPLE);
    }

    public void otherEmailAddressSet(String value){
        requestInfo.setOtherEmailAddress(value);
    }

    /**
     * The delivery is looked up by label, the form reportDeliveryGet returns, whereas
     * howToReceiveReportSet uses the numeric code.
     */
    public void reportDeliverySet(String type) {
        requestInfo.setReportDelivery(ReportDelivery.fromLabel(type));
    }

    /**
     * The file name is stored as the request's report title, which reportFilenameGet returns;
     * setReportTitle further down changes the job description instead.
     */
    public void reportFilenameSet(String reportFilename){
        requestInfo.setReportTitle(reportFilename);
    }

    public void requestTypeSet(String value){
        requestInfo.setRequestType(RequestType.fromLabel(value));
    }

    public void selectedCategoriesSet(String str){
        requestInfo.populateSelectedCategories(StringUtil.getTokenHashSet(str, ","));
    }

    public void selectedGroupsAdd(String str) {
        requestInfo.addGroup(str);
    }

    public void selectedIdsAdd(String str) {
        requestInfo.addId(str);
    }

    public void reportUrlsAdd(String url) {
        requestInfo.addCategory(XmlUtil.unescape(url));
    }

    public void serverAliasNameSet(String str){
        requestInfo.setServerAlias(str);
    }

    /**
     * The DNS name is stored as the request's secondary server, returned by serverDnsNameGet.
     */
    public void serverDnsNameSet(String dnsName){
        requestInfo.setSecondaryServer(dnsName);
    }

    /**
     * The value is stored as the request's row limit, and serverPortGet returns that same row
     * limit.
     */
    public void serverPortSet(int i){
        requestInfo.setRowLimit(i);
    }

    public void scheduledReportSet(){
        requestInfo.setRequestType(RequestType.SCHEDULED_REPORT);
    }

    public void frequencySet(String value) {
        requestInfo.setFrequency(value);
    }

    public void startDateTimeSet(String startDateTime){
        // -1 is the default
        requestInfo.setStartTime(DateFormatter2.parseLong(-1, startDateTime));
    }

    /**
     * Uses the same -1 argument as the start time; the long overloads below serve callers that
     * already hold millisecond values.
     */
    public void stopDateTimeSet(String value){
        requestInfo.setStopTime(DateFormatter2.parseLong(-1, value));
    }

    public void startDateTimeSet(long value){
        requestInfo.setStartTime(value);
    }

    public void stopDateTimeSet(long value){
        requestInfo.setStopTime(value);
    }

    public void thresholdingForThisReportSet(String value) {
        // alternate thresholds are used when the value starts with the "enable" label
        requestInfo.setUseAlternateThresholds(value.
                toLowerCase().startsWith(CategoryConstants.getEnableLabel().toLowerCase()));
    }

    public void logfileConfigurationSet(String value) {
        requestInfo.setLogfileConfiguration(value);
    }

    public void typeOfReportIndexSet(String value){
        // The text is parsed with 0 as the first argument before being stored as the report type
        // index.
        requestInfo.setReportType(DateFormatter2.parseInt(0, value));
    }

    /**
     * @param reportTypeIndex the index of the type of report.
     */
    public final void typeOfReportIndexSet(int reportTypeIndex) {
        requestInfo.setReportType(reportTypeIndex);
    }



    //============================================================
    // utilLogfileData
    //============================================================
    public void utilLogfileDataSet(LogfileData value) {
        // The schedule set here is what completeVerificationCheck, toCgi, toString and the import
        // branches of performJob and cancelRequest read.
        requestInfo.setSchedule(value);
    }


    public void visitsForThisReportSet(int visitsOnly) {
        requestInfo.setVisitsOnlyFromCode(visitsOnly);
    }


    /**
     * Stored as the request's created time, which dateTimeStampGet returns.
     */
    public void dateTimeStampSet(long reportTimeStamp){
        requestInfo.setCreatedTime(reportTimeStamp);
    }

    public void reportIdSet(long reportId){
        // The report id and the last-run time are one value, so this overwrites the timestamp the
        // constructors stored.
        requestInfo.setLastRunTime(reportId);
    }

    public void hourSet(int i){
        // The hour value is stored as the request's maximum sample count, which hourGet reads
        // back.
        requestInfo.setMaxSamples(i);
    }

    public void urlDetailsSet(int i){
        requestInfo.setUrlStyle(UrlStyle.fromCode(i));
    }

    public void urlDetailsSet(String urlDetails){
        // The text is parsed with 1 as the first argument, not 0 as elsewhere, then mapped by the
        // numeric overload through UrlStyle.fromCode.
        urlDetailsSet(DateFormatter2.parseInt(1,urlDetails));
    }

    public void urlDetailsSetSingle() {
        requestInfo.setUrlStyle(UrlStyle.SINGLE);
    }

    public void urlDetailsSetFullUrl() {
        requestInfo.setUrlStyle(UrlStyle.FULL_URLS);
    }

    public void urlDetailsSetText() {
        requestInfo.setUrlStyle(UrlStyle.TEXT);
    }

    public void exportDataStorageLocationSet(String exportDataFolder){
        requestInfo.setExportStorageLocation(exportDataFolder);
    }

    public void exportFilenameSet(String filename){
        requestInfo.setExportFilename(filename);
    }

    public void exportDataFormatSet(String dataFormat){
        requestInfo.setExportDataFormat(dataFormat);
    }


    public void timeframeFilterSet(TimeframeFilter filter) {
        requestInfo.setTimeframeFilter(filter);
    }

    /**
     * @param name the name of a known timeframe filter.
     */
    public void timeframeFilterNameSet(String name) {
        // Looks up an existing reporting filter by name in the shared TimeframeFilterManager,
        // unlike TimeframeFilterNameSet, which builds a new filter holding only the name.
        requestInfo.setTimeframeFilter(TimeframeFilterManager.getInstance().findReportingFilter(name));
    }

    public void TimeframeFilterNameSet(String name) {
        // The new filter holds just a name; its ranges arrive later through
        // TimeframeFilterDataSet, which writes into this object via getTimeframeFilter.
        TimeframeFilter temp = new TimeframeFilterReport();
        temp.setName(name);
        timeframeFilterSet(temp);
    }

    public void TimeframeFilterDataSet(String dataStr) {
        // Expects index_first_second as toXml writes it; "3_100_200" sets range 3 to 100 and 200.
        // A missing part, a non-numeric part or a request with no filter yet raises an exception
        // that is caught and logged, so nothing is stored.
        String[] data = dataStr.split("_");
        try {
            int index = Integer.parseInt(data[0]);
            long instant1 = Long.parseLong(data[1]);
            long instant2 = Long.parseLong(data[2]);
            requestInfo.getTimeframeFilter().setData(index, instant1, instant2);
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "TimeframeFilterDataSet",
                                           "ERROR: Unable to set timeframe filter data (" +
                                           dataStr + ")." + e);
        }
    }

    public void deliveryFormatSet(String format){
        // The format is looked up by its file extension.
        requestInfo.setReportFormat(ReportFormat.fromExtension(format));
    }

    public void reportTemplateSet(String value){
        // Parsed with -1 as the first argument, then resolved to a report object through
        // ReportManager; reportTemplateGet returns that object and toXml writes its id.
        reportTemplateSet(DateFormatter2.parseInt(-1, value));
    }

    public void reportTemplateSet(int reportTemplateId){
        requestInfo.setReportTemplate(ReportManager.getInstance().getReport(reportTemplateId));
    }

    public void classificationPolicyNameSet(String policyName){
        requestInfo.setClassificationPolicy(policyName);
    }

                             // Getters

    public boolean anonymousIdsGet(){
        return requestInfo.isAnonymousIds();
    }

    public int howToReceiveReportGet(){
        // Returns the delivery's numeric code; reportDeliveryGet returns the label of the same
        // value.
        return requestInfo.getReportDelivery().getNumber();
    }

    public String identityEmailAddressGet(){
        return requestInfo.getIdentityEmailAddress();
    }

    public String identityGet(){
        return requestInfo.getIdentity();
    }

    public String identitySaveDirectoryGet(){
        return requestInfo.getIdentitySaveDirectory();
    }

    public int idTypeGet(){
        // Returns the ordinal, the index form idTypeSet expects.
        return requestInfo.getIdType().ordinal();
    }

    public boolean interactiveReportGet(){
        return requestInfo.isInteractive();
    }

    public String otherEmailAddressGet(){
        return requestInfo.getOtherEmailAddress();
    }

    public String reportDeliveryGet(){
        return requestInfo.getReportDelivery().getLabel();
    }

    public String reportFilenameGet(){
        return requestInfo.getReportTitle();
    }

    public String requestTypeGet(){
        return requestInfo.getRequestType().getLabel();
    }

    public boolean jettyInterfaceGet() {
        return requestInfo.isJettyEnabled();
    }



    public Set<String> selectedCategoriesGet(){
        return requestInfo.getSelectedCategories();
    }

    public Set<UrlPattern> selectedUrlsGet() {
        return requestInfo.getSelectedUrls();
    }

    public List<String> selectedGroupsGet(){
        return requestInfo.getGroups();
    }

    public List<String> selectedIdsGet(){
        return requestInfo.getIds();
    }

    public String serverAliasNameGet(){
        return requestInfo.getServerAlias();
    }

    public String serverDnsNameGet(){
        return requestInfo.getSecondaryServer();
    }

    public int serverPortGet(){
        return requestInfo.getRowLimit();
    }

    public String frequencyGet(){
        return requestInfo.getFrequency();
    }

    public long startDateTimeGet(){
        return requestInfo.getStartTime();
    }

    public long stopDateTimeGet(){
        return requestInfo.getStopTime();
    }

    public String thresholdingForThisReportGet(){
        // Returns the textual setting, not the boolean that thresholdingForThisReportSet stores;
        // that flag is read through isThresholdingForThisReportEnabled.
        return requestInfo.getThresholdingSetting();
    }

    public String logfileConfigurationGet() {
        return requestInfo.getLogfileConfiguration();
    }

    public int typeOfReportIndexGet(){
        return requestInfo.getReportType();
    }

    public LogfileData utilLogfileDataGet(){
        return requestInfo.getSchedule();
    }

    public long dateTimeStampGet(){
        return requestInfo.getCreatedTime();
    }

    public long reportIdGet(){
        // Same value as the last-run time; see reportIdSet.
        return requestInfo.getLastRunTime();
    }

    public int hourGet(){
        return requestInfo.getMaxSamples();
    }

    public int urlDetailsGet() {
        return requestInfo.getUrlStyle().getCode();
    }

    public String exportDataStorageLocationGet(){
        return requestInfo.getExportStorageLocation();
    }

    public String exportFilenameGet(){
        return requestInfo.getExportFilename();
    }

    public String exportDataFormatGet(){
        return requestInfo.getExportDataFormat();
    }

    public String notifyEmailAddressGet(){
        return requestInfo.getDataStorage();
    }

    public int previousReportTypeIndexGet(){
        // Returns the request's policy index.
        return requestInfo.getPolicyIndex();
    }

    public TimeframeFilter timeframeFilterGet() {
        return requestInfo.getTimeframeFilter();
    }

    public ReportFormat deliveryFormatGet() {
        return requestInfo.getReportFormat();
    }

    public report reportTemplateGet(){
        return requestInfo.getReportTemplate();
    }

    public String classificationPolicyNameGet(){
        return requestInfo.getClassificationPolicy();
    }

    public boolean isThresholdingForThisReportEnabled() {
        return requestInfo.isUseAlternateThresholds();
    }

    public boolean isVisitsForThisReportSelected() {
        return requestInfo.isVisitsOnly();
    }

    /**
     * @return true if Jetty interface is used.
     */
    public boolean isJettyInterface() {
        return requestInfo.isJettyInterface();
    }



    public void controlSet(ParserState control){
        // Attaches the parser state that cancelRequest will ask to stop; controlReset detaches it
        // so a later cancel no longer reaches it.
        this.control = control;
    }

    public void controlReset(){
        control = null;
    }


    // Names under which the report screens and the report writer set and read the request.

    public void ownerSet(String owner) {
        // ownerSet and setRequestUser perform the same operation under two names.
        setOwner(owner);
    }

    public void setRequestUser(String owner) {
        setOwner(owner);
    }

    public int getJobId() {
        return getId();
    }

    public void statusTextSet(String message) {
        setStatusMessage(message);
    }

    public void setReportTitle(String title) {
        // Unlike reportFilenameSet, which sets the request's report title, this replaces the job
        // description; reportTypeNameSet does the same, so whichever runs last wins.
        setDescription(title);
    }

    public void reportTypeNameSet(String name) {
        setDescription(name);
    }

    public void setValue(String key, String value) {
        // Stores the pair among the job results through putResult, whereas setKey sets the job
        // value instead.
        putResult(key, value);
    }

    public void setKey(String key) {
        setJobValue(key);
    }

    /** whether the request has ended with a failure */
    public boolean isFailed() {
        // Only a status reading "false" in any letter case counts as failed. The literal is the
        // receiver, so a null status returns false without an exception, and a job with no result
        // yet is not reported as failed.
        return "false".equalsIgnoreCase(getResultStatus());
    }
}
