/*
 * Holds the mutable state of one report job and picks the engine that builds it. setJobRequest
 * stores the request and at once calls createReport. createReport chooses a StatsMaster subclass
 * by whether import data is used, then by request type, then by report type. logState,
 * setValidNames and isAllowed read that request, so it must be set first. reset re-arms counters
 * and flags for a new run and lets the chosen engine set itself up. Progress, timing and per-step
 * messages sit in public fields that other classes use; for example, ReportWriter.updateTiming
 * fills endTime and elapsedTime from startTime.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

public class ReportJob {
    /**
     * Source name that logState passes to the logger.
     */
    public String headerName = "cfsJobHeaderMaster";

    public static final int DEFAULT_PAGE_SIZE = 25;
    public static final int MAX_PAGE_SIZE = 100;

    public FileUtils requestParams = null;
    // report engine chosen by createReport
    public StatsMaster reportEngine = null;

    /**
     * reset puts this back to "OK"; this class sets no other value.
     */
    public String status = "OK";
    /**
     * Stays "00:00:00" until ReportWriter.updateTiming formats the span from startTime to endTime
     * into it.
     */
    public String elapsedTime = "00:00:00";
    public long startTime = 0;
    public long endTime = 0;
    public long lastUpdateTime = 0;
    public long lastCheckTime = -1;
    public long estimatedTime = 0;
    public long processedBytes = 0;
    public long totalBytes = 0;
    public long remainingTime = 0;

    /**
     * Written by setPercentCompleted and read by logState. reset leaves it unchanged, so a
     * recalculated report keeps the old percentage until it is set again.
     */
    private int percentCompleted = 0;

    /**
     * Set by pause, which setPercentCompleted calls whenever the percent rises; cleared only by
     * resume.
     */
    private boolean paused = false;

	/**
	 * reset puts progressFraction and progressLimit back to these same starting values, 0 and 10.
	 */
	public double progressFraction = 0;
	public double progressLimit = 10;
    
    public int processedCount;
    public int totalCount;
    /**
     * reset replaces this raw Set with a synchronized wrapper around a new HashSet built from the
     * configuration. Single calls lock on the wrapper, but iterating still needs a synchronized
     * block on the set.
     */
    public Set visibleIds;
    public boolean ready;
    public boolean active;
    /**
     * -1 after reset, before any step has been set.
     */
    public int currentStep;
    
    public QueryRecord reportWriter = null;
    // millis in a second
    public static final int MILLIS_PER_SECOND = 1000;            
    public StringBuffer messageBuffer = null;
    public long lastStepTime = -1;
    /**
     * Starts as an empty array rather than null, so length checks and loops work before any rows
     * are stored.
     */
    public Vector[] rowVectors = new Vector[0];
    // messages by step number
    public Map<Integer, List<String>> messagesByStep;
    public HashSet pendingItems = null;
    public boolean finished;
    public HashMap attributes;
    public HashSet<String> validNames;
	public int errorCount;
    public int warningCount;
	/**
	 * Assigned only through setJobRequest, which also picks the engine; it is null until then.
	 */
	private ReportRequest jobRequest;
    
    /**
     * Resets session context for re-calculate report
     */
    public void reset() {
		// Re-arms the job for a new calculation. percentCompleted, paused, the timing fields, the
		// message map and reportEngine keep their current values.
		progressFraction = 0;
		progressLimit = 10;
        status = "OK";
        processedCount = 0;
        totalCount = 0;
        visibleIds = Collections.synchronizedSet(new HashSet(
        	ProxyServer.config.errorDataRecordsFileName()));
        ready = true;
        active = true;
        currentStep = -1;
        // setup runs only when createReport found an engine; with none, reset only clears the
        // counters.
        if (reportEngine != null)
            reportEngine.setup();
    }

    public void logState() {
        // Dereferences jobRequest, so it throws NullPointerException if setJobRequest has not been
        // called.
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(headerName, "dump", 
            		"identityFullName("+jobRequest.getIdentity()+"), " +
                    "percentCompleted("+ getPercentCompleted()+ "), " +
                    "XX("+"XX"+")");
    }

    /**
     * Creates report engine per request type
     */
    public void createReport() {
        // The first predicate that matches wins, so branch order decides the engine when a report
        // type passes more than one check. When nothing matches, reportEngine keeps whatever it
        // held before, which is null on a fresh job.
        int reportType = jobRequest.getReportType();
        if (jobRequest.isUseImportData()) {
            // With import data, an import or export request picks its engine before the report
            // type is looked at. In this branch, top users maps to StatsXmlAcceptable, the same
            // class as acceptable reports, and legal liability detail maps to UserAuditDetailTask.
            if (jobRequest.getRequestType().isImport())
                reportEngine = new StatsLogsImportData(this, reportWriter, jobRequest);
            else if (jobRequest.getRequestType().isExport())
                reportEngine = new StatsXmlExportData(this, reportWriter, jobRequest);
            else if (utilReportTypes.isAcceptableReport(reportType))
                reportEngine = new StatsXmlAcceptable(this, reportWriter, jobRequest);
            else if (utilReportTypes.isAllUserSummaryReport(reportType)) 
                reportEngine = new StatsXmlAllUserSummary(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCategoryAuditDetailReport(reportType)) 
                reportEngine = new StatsXmlCategoryAuditDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCategoryAuditSummaryReport(reportType)) 
                reportEngine = new StatsXmlCategoryAuditSummary(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCustomCategoriesReport(reportType))
                reportEngine = new StatsXmlCustomCategories(this, reportWriter, jobRequest);
            else if (utilReportTypes.isDeniedReport(reportType))
                reportEngine = new StatsXmlDenied(this, reportWriter, jobRequest);
            else if (utilReportTypes.isDeniedDetailReport(reportType))
                reportEngine = new StatsXmlDeniedDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isLegalLiabilityReport(reportType))
                reportEngine = new StatsXmlLegalLiability(this, reportWriter, jobRequest);
            else if (utilReportTypes.isLegalLiabilityDetailReport(reportType))
                reportEngine = new UserAuditDetailTask(this, reportWriter, jobRequest);
            else if (utilReportTypes.isNetworkInformationReport(reportType))
                reportEngine = new StatsXmlNetworkInfo(this, reportWriter, jobRequest);
            else if (utilReportTypes.isNeutralReport(reportType))
                reportEngine = new StatsXmlNeutral(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAnalysisReport(reportType))
                reportEngine = new StatsXmlSiteAnalysis(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAnalysisBandwidthReport(reportType))
                reportEngine = new StatsXmlSiteAnalysisBandwidth(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAuditDetailReport(reportType))
                reportEngine = new StatsXmlSiteAuditDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopNonCatWebSitesReport(reportType)) 
                reportEngine = new StatsXmlTopNonCatWebSites(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopUsersReport(reportType))
                reportEngine = new StatsXmlAcceptable(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopWebSitesReport(reportType)) 
                reportEngine = new StatsXmlTopWebSites(this, reportWriter, jobRequest);
            else if (utilReportTypes.isUnacceptableReport(reportType)) 
                reportEngine = new UnacceptableStatsTask(this, reportWriter, jobRequest);
            else if (utilReportTypes.isUserAuditDetailReport(reportType)) 
                reportEngine = new UserAuditDetailTask(this, reportWriter, jobRequest);
            else if (utilReportTypes.isUserAuditSummaryReport(reportType)) 
                reportEngine = new UserAuditSummaryTask(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopBandwidthSitesReport(reportType)) 
                reportEngine = new TopBandwidthSitesTask(this, reportWriter, jobRequest);
        }
        else {
            // Without import data there is no import or export check, so only the report type
            // matters. Top users again shares AcceptableLogsStats with acceptable reports.
            if (utilReportTypes.isAcceptableReport(reportType)) 
                reportEngine = new AcceptableLogsStats(this, reportWriter, jobRequest);
            else if (utilReportTypes.isAllUserSummaryReport(reportType))
                reportEngine = new AllUserSummaryLogsStats(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCategoryAuditDetailReport(reportType)) 
                reportEngine = new StatsLogsCategoryAuditDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCategoryAuditSummaryReport(reportType)) 
                reportEngine = new StatsLogsCategoryAuditSummary(this, reportWriter, jobRequest);
            else if (utilReportTypes.isCustomCategoriesReport(reportType))
                reportEngine = new StatsLogsCustomCategories(this, reportWriter, jobRequest);
            else if (utilReportTypes.isDeniedReport(reportType))
                reportEngine = new StatsLogsDenied(this, reportWriter, jobRequest);
            else if (utilReportTypes.isDeniedDetailReport(reportType)) 
                reportEngine = new StatsLogsDeniedDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isLegalLiabilityReport(reportType))
                reportEngine = new StatsLogsLegalLiability(this, reportWriter, jobRequest);
            else if (utilReportTypes.isLegalLiabilityDetailReport(reportType))
                reportEngine = new StatsLogsLegalLiabilityDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isNetworkInformationReport(reportType))
                reportEngine = new StatsLogsNetworkInfo(this, reportWriter, jobRequest);
            else if (utilReportTypes.isNeutralReport(reportType))
                reportEngine = new StatsLogsNeutral(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAnalysisReport(reportType)) 
                reportEngine = new StatsLogsSiteAnalysis(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAnalysisBandwidthReport(reportType)) 
                reportEngine = new StatsLogsSiteAnalysisBandwidth(this, reportWriter, jobRequest);
            else if (utilReportTypes.isSiteAuditDetailReport(reportType))
                reportEngine = new StatsLogsSiteAuditDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopBandwidthSitesReport(reportType))
                reportEngine = new StatsLogsTopBandwidthSites(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopNonCatWebSitesReport(reportType))
                reportEngine = new StatsLogsTopNonCatWebSites(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopUsersReport(reportType)) 
                reportEngine = new AcceptableLogsStats(this, reportWriter, jobRequest);
            else if (utilReportTypes.isTopWebSitesReport(reportType))
                reportEngine = new StatsLogsTopWebSites(this, reportWriter, jobRequest);
            else if (utilReportTypes.isUnacceptableReport(reportType)) 
                reportEngine = new StatsLogsUnacceptable(this, reportWriter, jobRequest);	
            else if (utilReportTypes.isUserAuditDetailReport(reportType))
                reportEngine = new StatsLogsUserAuditDetail(this, reportWriter, jobRequest);
            else if (utilReportTypes.isUserAuditSummaryReport(reportType))
                reportEngine = new StatsLogsUserAuditSummary(this, reportWriter, jobRequest);
        }
    }

    /**
     * Keeps the wildcard names of the list, unless this is a user audit report
     * @param names
     */
    public void setValidNames(List<String> names) {
        // Each call replaces the set, so names from a previous call are dropped. Null names or a
        // user audit report type leave it empty; otherwise it keeps only the names
        // ListMatcher.isWildcard accepts, with duplicates collapsed. Example: for a non-audit
        // report with names "a", "a", "b", where only "a" is accepted, the set is {"a"}.
        validNames = new HashSet<String>();
        if ((names != null) 
                && (!utilReportTypes.isUserAuditReport(jobRequest.getReportType()))) 
            for (String name : names)
                if (ListMatcher.isWildcard(name)) 
                    validNames.add(name);
    }

    /**
     * Gets whether the URL is selected in the job request
     * @param url
     * @return
     */
	public boolean isAllowed(String url) {
        // Delegates to the request, so the answer follows the selection the request was built
        // with; it throws if no request was set.
        return jobRequest.isUrlSelected(url);
	}

    public void initMessages() {
        // A TreeMap, so steps come out in ascending order when the map is walked. Calling this
        // again discards all earlier messages.
        messagesByStep = new TreeMap<Integer, List<String>>();
    }

    public void addMessage(Integer step, String message) {
        // initMessages must run first, or messagesByStep is null and this throws. A null step also
        // throws, because TreeMap compares keys by their natural order.
        List<String> messages = messagesByStep.get(step);
        if (messages == null) {
            // getMaxUrls sets only the initial capacity; the list still grows past it.
            messages = new ArrayList<String>(ProxyServer.config.getMaxUrls());
            messagesByStep.put(step, messages);
        }
        messages.add(message);
    }

    public void setJobRequest(ReportRequest request) {
        this.jobRequest = request;
        // Each call builds a fresh engine with the reportWriter reference held at this moment, and
        // does not call setup, which reset does. Assigning a different reportWriter afterwards
        // does not change what the engine was given.
        createReport();
    }

    public ReportRequest getJobRequest() {
        return jobRequest;
    }

    /**
     * Example: with 40 stored, 45 pauses the job and stores 45. Another 45, or 30, only stores the
     * value. Neither clears the pause; only resume does.
     */
    public void setPercentCompleted(int percent) {
        // if this is a new % completed
        if (percent>getPercentCompleted())
            pause();
        
        percentCompleted = percent;
    }

    public void pause() {
        paused=true;
    }

    public void resume() {
        paused=false;
    }

    public int getPercentCompleted() {
        return this.percentCompleted;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Returns time elapsed since start of a session context
     * @return
     */
    public String getElapsedTime() {
        // Returns the text last written by ReportWriter.updateTiming, not a span computed now.
        return elapsedTime;
    }

}//Session Context
