package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The job header information.
 */
public class ReportContext extends ReportJob
{
    /**
     * The configuration of the report run in progress; every report, import, sample and export
     * request makes a new ReportContext, which sets it.
     */
    public static cfsCfgMaster current = null;
    /**
     * Always set together with current, to the same configuration.
     */
    public static cfsCfgMaster config = null;

    /** The job state the report builders and the request thread read; this context itself. */
    public ReportContext reportJob = this;

    /** The report engine's results, once the job request has chosen the engine. */
    public StatsMaster reportData = null;

    /** The IDs the request selected. */
    public List<String> ids = new Vector<String>();

    public String errorMessage = "";

    /** The record being read (the job's QueryRecord), under the names the queries use. */
    public QueryRecord currentRecord = null;
    public QueryRecord record = null;
    public QueryRecord currentConnection = null;
    /** The report engine, as the import data queries read it. */
    public StatsMaster stats = null;

    // import progress
    public long bytesRead = 0;
    public long totalFileBytes = 0;
    public long startTimeMillis = 0;
    /** Progress is shown every updatePercentage percent; percentRemainder is the rest. */
    public double updatePercentage = 10.0;
    public double percentRemainder = 0;
    public RequestTimer importClock = new RequestTimer();
    /** The XML of the record being imported. */
    public StringBuffer recordXml = new StringBuffer();
    /** The file helper of the run (requestParams), which opens and closes the logfiles. */
    public FileUtils fileManager = null;

    /** Progress of the data reading: units done of the total. */
    public long progressDone = 0;
    public long progressTotal = 0;
    public int recordCount = 0;
    public int totalUrls = 0;
    /** The audit lines of the URLs read, per category index. */
    public Map<Integer, List<String>> urlsByCategory = new TreeMap<Integer, List<String>>();
    public StringBuffer outputBuffer = new StringBuffer();
    public StringBuffer outputLine = new StringBuffer();
    public long outputCount = 0;
    /** The counts of the audit lines written. */
    public AuditOutput recordWriter = new AuditOutput();
    /**
     * output and recordWriter are the same object, so counts added through either name show in
     * both.
     */
    public AuditOutput output = recordWriter;

    /** Counts of the audit data the queries write. */
    public class AuditOutput
    {
        public int count = 0;
        public int secondCount = 0;
        public long records = 0;
        public long nonHitRecords = 0;
        public long summaryRecords = 0;
        public int flushes = 0;

        public AuditOutput getStats()            { return this; }
        public AuditOutput getStatistics()       { return this; }
        public void addCount(int n)              { count += n; }
        public void addSecondCount(int n)        { secondCount += n; }
        public void addRecords(long n)           { records += n; }
        public void addNonHitRecords(long n)     { nonHitRecords += n; }
        public void addSummaryRecord()           { summaryRecords++; }
        /** Writes the record a site query includes (one visit) to the report engine's site table. */
        public void flush()
        {
            flushes++;
            // The visit count is set to 1 before updateData so the engine adds exactly one visit.
            // reportEngine belongs to the enclosing context and is null until setJobRequest, so
            // calling this earlier throws NullPointerException.
            currentRecord.setVisits(1);
            reportEngine.updateData();
        }

        /** Whether the record's ID is one of the report's: the report engine counted it. */
        public boolean isRecordIncluded(String recordId)
        {
            // Throws NullPointerException before setJobRequest has chosen an engine.
            return reportEngine.getStatsGroups().containsKey(recordId);
        }
    }

  /**
     * Tag used in log messages.
     */
    public String logTag = "cfsJobHeader";

    /**
     * Creates a job header with its progress and state reset.
     */
    public ReportContext(cfsCfgMaster ccm) {
        progressFraction = 0.0;
        progressLimit = 10.0;
        status = "OK";
        elapsedTime = "00:00:00";
        lastUpdateTime = 0L;
        lastCheckTime = 0L;
        processedCount = 0;
        totalCount = 0;
        // use a thread-safe collection
        visibleIds = Collections.synchronizedSet(
                new HashSet(ccm.errorDataRecordsFileName()));
        ready = true;
        active = true;
        currentStep = -1;
        // percentCompleted is still 0 here, so this call does not pause the job; only a higher
        // value does.
        setPercentCompleted(0);
        pendingItems = new HashSet();
        finished = false;
        attributes = new HashMap();
        validNames = new HashSet();
        errorCount = 0;
        messageBuffer = null;
        lastStepTime = 0L;
        rowVectors = new Vector[0];
        messagesByStep = null;
        reportWriter = new QueryRecord(
            cfsCfgMaster.getLoginNameCaseSensitivity(),
                cfsCfgMaster.lastStatus(),
                ccm);
        // The timestamp suffix gives each header its own temp name, unless two are built in the
        // same millisecond.
        requestParams = new FileUtils(ccm.getUncompressLocation(),
            "temp" + DateUtil.nowMillis());
        // Both fields are static, so each new context overwrites them. Code reading them sees the
        // configuration of the most recently built context, not necessarily its own.
        current = ccm;
        config = ccm;
        // The three record names and reportWriter are one object, so a change through any name
        // shows through all of them.
        currentRecord = record = currentConnection = reportWriter;
        fileManager = requestParams;
        // Runs after the record and file helper are set, so the data source is handed a context
        // that already has them in place.
        ccm.dataSource.setReportContext(this);
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(logTag,"constructor",
                "RESET database for next report...");
        }
    }

    /** Stores the request, which chooses the report engine, and shares the engine's results. */
    @Override
    public void setJobRequest(ReportRequest request) {
        super.setJobRequest(request);
        // Must follow super.setJobRequest, which picks reportEngine. If no branch matched, these
        // aliases get the previous engine or null.
        reportData = stats = reportEngine;
    }

    public void setIds(List<String> selectedIds) {
        // A null list becomes an empty Vector. Any other list is kept as given, not copied, so the
        // caller's later changes show here.
        ids = (selectedIds == null) ? new Vector<String>() : selectedIds;
    }

    /** The request's parameters (the job request). */
    public ReportRequest getReportParameters() {
        return getJobRequest();
    }

    public ReportRequest getReportData() {
        return getJobRequest();
    }

    /** The activity totals per ID that the report engine collected. */
    public Hashtable<String, GroupData> getIdDataMap() {
        // Without an engine a new empty table is returned on every call, so entries put into it
        // are lost.
        return (reportEngine == null) ? new Hashtable<String, GroupData>() : reportEngine.getGroupDataMap();
    }

    /** The request, for its settings. */
    public ReportRequest getSettings() {
        return getJobRequest();
    }

    public ReportRequest getRequest() {
        return getJobRequest();
    }

    public ReportRequest getDispatcher() {
        return getJobRequest();
    }

    public int getPercent() {
        return getPercentCompleted();
    }

    public void setPercent(int percent) {
        setPercentCompleted(percent);
    }

    /** Also empties the URL lines of an earlier low-level run (QueryImportDataMaster.getLowLevelData2). */
    @Override
    public void reset() {
        super.reset();
        urlsByCategory.clear();
    }

    /** Keeps an audit line of a URL under its category. */
    public void addRecord(int categoryIndex, String line) {
        List<String> lines = urlsByCategory.get(Integer.valueOf(categoryIndex));
        if (lines == null) {
            lines = new ArrayList<String>();
            urlsByCategory.put(Integer.valueOf(categoryIndex), lines);
        }
        lines.add(line);
        // Counts every line added, across all categories, including repeated lines.
        totalUrls++;
    }

    /** Whether the request selected the URL. */
    public boolean isUrlAccepted(String url) {
        return isAllowed(url);
    }

    /** Keeps the wildcard names among the selected categories. */
    public void setValidNames(java.util.Set<String> names) {
        // Null is passed on as null, which leaves validNames empty. Turning the set into a list
        // loses no names.
        setValidNames((names == null) ? null : new ArrayList<String>(names));
    }

    /** Empties the buffers of the record being read and the IDs' totals of the hour written. */
    public void clearBuffers() {
        // stats is null until setJobRequest, so before then there is no ID data to clear.
        if (stats != null)
            stats.getStatsGroups().clear();
        // New buffers are made rather than emptied, so anyone holding the old ones keeps their
        // content.
        recordXml = new StringBuffer();
        outputBuffer = new StringBuffer();
        outputLine = new StringBuffer();
    }

}   // end class
