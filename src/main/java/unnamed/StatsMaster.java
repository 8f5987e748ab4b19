package unnamed;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * The report engine of one report run: it takes the records the queries hand it (the job's
 * QueryRecord), keeps a GroupData of activity totals per ID, and counts the records it reads,
 * uses and skips. ReportJob.createReport picks the subclass for the report type; the subclasses
 * choose the records (clearCounters, isCategoryIndexSelected, shouldProcess) and the special
 * per-site tables (updateData, onFinish).
 */
public class StatsMaster
{
    private static final String logTag = "statsMaster";

    /** Per-run state the engines share. */
    public static class RunState
    {
        /** Number of ID records made so far; each new one takes the next number. */
        public int groupCounter = 0;
        /** Rows (URLs) written for the current ID. */
        public int rowIndex = 0;
        /** Passes made over the data. */
        public int runIndex = 0;
        /** Whether new host names are still counted. */
        public boolean hostnamesEnabled = true;
        /** Whether the current record is still to be counted in the special table. */
        public boolean pending = true;
        /** IDs refused because the ID limit was reached. */
        public Set<String> unusedIds = new HashSet<String>();
    }

    public ReportJob job;
    /** The record being counted (the job's QueryRecord); logRecord and record are the same. */
    public QueryRecord logRecord;
    public QueryRecord record;
    public ReportRequest reportConfig;

    public RunState reportState = new RunState();
    public RunState workerData = reportState;
    public RunState updateState = reportState;

    /** ID (visual name) to its activity totals. */
    public Hashtable<String, GroupData> recordsByKey = new Hashtable<String, GroupData>();
    public GroupData currentGroup = null;
    /** Special per-site table: key to a row Vector. */
    public ObjectHashMap summaryMap = new ObjectHashMap();
    /** Host name to [categoryIndex, hits]. */
    public ObjectHashMap hostHits = new ObjectHashMap();
    public ObjectHashMap reportCategories = null;
    public Vector unusedVector = null;
    public Set<Integer> categoryIndices = new HashSet<Integer>();
    /** ID to its login names, for IP based IDs. */
    public Map<String, Vector> loginNamesById = new HashMap<String, Vector>();
    public Vector loginNames = null;
    public Vector loginNamesForIp = null;
    /** Notes for the report about limits reached. */
    public Vector footnote = new Vector();

    public int categoryIndex = -1;
    public int hourIndex = 0;

    // counters of the special tables
    public int totalCount = 0;
    public int cachedCount = 0;
    public int errorCount = 0;
    public int skippedCount = 0;
    public int unknownCount = 0;
    public int goodCount = 0;
    public int badCount = 0;
    public int ipAddressCount = 0;
    public int recordCount = 0;
    public int recordCountSkipped = 0;
    public int hostCount = 0;
    public int skippedHostCount = 0;
    public int skippedRecordCount = 0;

    // record counters
    public long totalRecords = 0;
    public long recordsRead = 0;
    public long skippedRecords = 0;
    public long excludedRecords = 0;
    public long outsideHoursRecords = 0;
    public long unknownElements = 0;
    public long invalidRecords = 0;
    public long invalidUrls = 0;
    public long headerRecords = 0;
    public long failedParseRecords = 0;
    public long failedVerifyRecords = 0;
    public long filteredRecords = 0;
    public long recordsWithErrors = 0;
    public long errorRecords = 0;
    public long recordsNotUsed = 0;
    public long recordsNotUsedLimitReached = 0;
    public long recordsNotUsedTooManyUrls = 0;
    public long recordsNotUsedUrlLimit = 0;
    public long rejectedCount = 0;
    public long rejectedDetailCount = 0;
    public long rejectedTotalCount = 0;
    public int maxUrlLimit = 0;

    /**
     * The special per-site table (summaryMap) as the report builders read it. The engines replace
     * summaryMap after construction, so shareTables points these at it again before each use.
     */
    public ObjectHashMap uniqueWebSites = summaryMap;
    public ObjectHashMap siteCounts = summaryMap;
    public ObjectHashMap topWebSiteMap = summaryMap;
    public ObjectHashMap topSitesTable = summaryMap;
    public ObjectHashMap urlSummary = summaryMap;

    public StatsMaster(ReportJob job, QueryRecord record, ReportRequest request)
    {
        this.job = job;
        this.logRecord = record;
        this.record = record;
        this.reportConfig = request;
    }

    //--------------------------------------------------------------------------------------------
    // setup and reset

    /** Reads the category selection of the request. */
    public void setup()
    {
        categoryIndices = new HashSet<Integer>();
        if (reportConfig != null && reportConfig.getSelectedCategories() != null)
        {
            for (String name : reportConfig.getSelectedCategories())
            {
                int index = listhackInterface.getInstance().getIndexByCategoryName(name);
                if (index >= 0)
                    categoryIndices.add(Integer.valueOf(index));
            }
        }
    }

    /** Clears the collected data and counters for a new run. */
    public void resetState()
    {
        recordsByKey.clear();
        summaryMap = new ObjectHashMap();
        hostHits = new ObjectHashMap();
        shareTables();
        loginNamesById.clear();
        currentGroup = null;
        reportState.groupCounter = 0;
        reportState.rowIndex = 0;
        reportState.pending = true;
        reportState.hostnamesEnabled = true;
        reportState.unusedIds.clear();
        totalRecords = recordsRead = skippedRecords = excludedRecords = 0;
        outsideHoursRecords = unknownElements = invalidRecords = invalidUrls = 0;
        recordsNotUsed = recordsNotUsedLimitReached = recordsNotUsedTooManyUrls = recordsNotUsedUrlLimit = 0;
    }

    public void initFields()
    {
        setup();
    }

    public void initLists()
    {
        resetState();
    }

    public void prepareReport()
    {
        setup();
    }

    public void calculateReport()
    {
        resetState();
    }

    //--------------------------------------------------------------------------------------------
    // records

    /** Whether report data may be added; false once the job is no longer active. */
    public boolean isDataAvailable()
    {
        return job == null || job.active;
    }

    /**
     * Counts the job's current record: the record is read, then offered to isRecordAccepted.
     * Returns whether the record was counted (the queries write the URLs of those alone); a
     * record of a category the report does not select is not one of its records not used.
     */
    public boolean addData()
    {
        shareTables();
        recordsRead++;
        reportState.pending = true;
        boolean accepted = isRecordAccepted();
        if (accepted)
        {
            updateData();
            onFinish();
        }
        else if (isCategoryIndexSelected(categoryIndex))
            recordsNotUsed++;
        return accepted;
    }

    public boolean addRecord()
    {
        return addData();
    }

    /** Filters the record (clearCounters, category) and counts it for its ID. */
    public boolean isRecordAccepted()
    {
        categoryIndex = logRecord.getCategoryIndex();
        hourIndex = hourlyTableIndex(logRecord.getDateTime());
        if (!clearCounters() || !isCategoryIndexSelected(categoryIndex))
            return false;
        if (!recordsByKey.containsKey(logRecord.getVisualName())
            && ProxyServer.config != null && ProxyServer.config.isRecordLimitReached(recordsByKey.size()))
        {
            if (reportState.unusedIds.size() < 10000)
                reportState.unusedIds.add(logRecord.getVisualName());
            return false;
        }
        return processRecord();
    }

    /** Filter hook: returning false drops the current record before it is counted. */
    public boolean clearCounters()
    {
        return true;
    }

    /** Whether records of this category are counted: the request's categories, all when none. */
    public boolean isCategoryIndexSelected(int i)
    {
        return categoryIndices.isEmpty() || categoryIndices.contains(Integer.valueOf(i));
    }

    public boolean acceptsCategory(int category)
    {
        return isCategoryIndexSelected(category);
    }

    public boolean acceptRecord()
    {
        return addData();
    }

    /** Adds one detail (URL) of the current ID while it is within the limits. */
    public boolean addDetail(boolean visitsOnly, GroupData gd, int catIndex)
    {
        if (!shouldProcess(visitsOnly, gd, catIndex))
            return false;
        reportState.rowIndex++;
        return true;
    }

    public void complete()
    {
        finishReport();
    }

    /** Whether the domain is in the request's selection (every domain when none is selected). */
    public boolean isDomainSelected(String domainName)
    {
        return reportConfig == null || reportConfig.getSelectedUrls() == null
               || reportConfig.getSelectedUrls().isEmpty() || reportConfig.isUrlSelected(domainName);
    }

    /** Whether the record should be counted for this ID; subclasses limit rows. */
    public boolean shouldProcess(boolean visitsOnly, GroupData gd, int catIndex)
    {
        return !visitsOnly || logRecord.getVisits() > 0 || logRecord.getHits() > 0;
    }

    public boolean processRecord()
    {
        ensureRecord();
        updateRecordTimes();
        boolean visitsOnly = reportConfig != null && reportConfig.isVisitsOnly();
        if (!shouldProcess(visitsOnly, currentGroup, categoryIndex))
        {
            recordsNotUsedLimitReached++;
            return false;
        }
        fillReport(currentGroup);
        reportState.rowIndex++;
        return true;
    }

    /** Finds or makes the GroupData of the record's ID. */
    public void ensureRecord()
    {
        String key = logRecord.getVisualName();
        currentGroup = recordsByKey.get(key);
        if (currentGroup == null)
        {
            currentGroup = new GroupData();
            reportState.groupCounter++;
            currentGroup.setEnabled(true);
            currentGroup.setIdBased(true);
            currentGroup.setKind(logRecord.getIpAddress());
            currentGroup.setLabel(key);
            currentGroup.setId(key);
            currentGroup.setIdCounter(reportState.groupCounter);
            recordsByKey.put(key, currentGroup);
        }
        Vector names = loginNamesById.get(key);
        if (names == null)
        {
            names = new Vector();
            loginNamesById.put(key, names);
        }
        if (logRecord.getLoginName() != null && !names.contains(logRecord.getLoginName()))
            names.add(logRecord.getLoginName());
    }

    /** Keeps the first and last record time of the current ID. */
    public void updateRecordTimes()
    {
        if (currentGroup != null && logRecord.getDateTime() > currentGroup.getTimestamp())
            currentGroup.setTimestamp(logRecord.getDateTime());
    }

    /** Adds the record's hits, visits and kilobytes to the ID's category, hour and totals. */
    public void fillReport(GroupData group)
    {
        double kb = logRecord.getKilobytes();
        group.addCategory(categoryIndex, logRecord.getHits(), logRecord.getVisits(), kb, logRecord.getDeniedVisits());
        group.addHour(hourIndex, logRecord.getHits(), logRecord.getVisits(), kb, logRecord.getDeniedVisits());
        group.setTotals(logRecord.getHits(), logRecord.getVisits(), kb, logRecord.getDeniedVisits());
    }

    /** Per-record hook of the special tables (top sites). */
    public void updateData()
    {
    }

    /** Per-record hook of the host name table. */
    public void onFinish()
    {
    }

    /** The hour of day (0-23) of a time in milliseconds. */
    public int hourlyTableIndex(long timeMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** A new flush period starts; the totals so far stay. */
    public void startNewPeriod()
    {
        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logTag, "startNewPeriod", "records read(" + recordsRead + ")");
    }

    public void onBaseTimeChanged()
    {
        startNewPeriod();
    }

    public void flushStats()
    {
    }

    public void finishReport()
    {
        flushStats();
    }

    //--------------------------------------------------------------------------------------------
    // results

    /** Points the builders' names of the per-site table at summaryMap. */
    public void shareTables()
    {
        uniqueWebSites = siteCounts = topWebSiteMap = topSitesTable = urlSummary = summaryMap;
    }

    public Hashtable<String, GroupData> getGroupMap()
    {
        return recordsByKey;
    }

    public Hashtable<String, GroupData> getRecords()
    {
        return recordsByKey;
    }

    public Hashtable<String, GroupData> getGroups()
    {
        return recordsByKey;
    }

    public Hashtable<String, GroupData> getGroupDataMap()
    {
        return recordsByKey;
    }

    public Hashtable<String, GroupData> getUserMap()
    {
        return recordsByKey;
    }

    public Hashtable<String, GroupData> getRequestedNames()
    {
        return recordsByKey;
    }

    public Set<String> getKnownNames()
    {
        return recordsByKey.keySet();
    }

    public Set<String> getIds()
    {
        return recordsByKey.keySet();
    }

    /** The hits, visits, kilobytes and duration of every ID together. */
    public ActivityCounts getTotals()
    {
        ActivityCounts totals = new ActivityCounts();
        for (GroupData g : recordsByKey.values())
            totals.addAll(g.getTotalHits(), g.getTotalVisits(), g.getTotalBytes(), g.getTotalDuration());
        return totals;
    }

    /** The activity of every ID together. */
    public GroupData getStats()
    {
        GroupData all = new GroupData();
        for (GroupData g : recordsByKey.values())
            all.addAll(g);
        return all;
    }

    /** Whether more data may still be read (see isWithinLimits). */
    public boolean hasData(boolean visitsOnly, GroupData gd, int catIndex)
    {
        return isWithinLimits(visitsOnly, gd, catIndex);
    }

    /** Whether any ID has visits in the category. */
    public boolean hasData(int categoryIndex)
    {
        for (GroupData g : recordsByKey.values())
            if (g.hasCategoryVisits(categoryIndex))
                return true;
        return false;
    }

    public boolean hasData()
    {
        return !recordsByKey.isEmpty();
    }

    /** IDs that were refused because the ID limit was reached. */
    public Set<String> getMissingIds()
    {
        return reportState.unusedIds;
    }

    public Vector getLoginNamesFor(String id)
    {
        return loginNamesById.get(id);
    }

    public Vector findLoginNames(String id)
    {
        return getLoginNamesFor(id);
    }

    public Hashtable<String, GroupData> getStatsGroups()
    {
        return recordsByKey;
    }

    /** Whether more data may still be read: the engine's limits (shouldProcess), not the last record's visits. */
    public boolean isWithinLimits(boolean visitsOnly, GroupData gd, int catIndex)
    {
        return shouldProcess(false, gd, catIndex);
    }

    /** Counts an imported low-level record in the special (per-site) table: updateData. */
    public void postProcess()
    {
        updateData();
    }
}
