package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

/**
 * Base of the HTML report builders. The configuration master keeps one builder (fileStore) for
 * the report type of the request; the request thread calls supportMessage once for every group,
 * ID and category the request selected, and the builder answers the complete HTML of that report.
 *
 * A report is made of buffers (header, table of contents, highlights, the category and top ID
 * sections, hourly activity, appendix and footer) that fillBuffers fills from the activity totals
 * the report engine collected: currentGroupData for the whole selection and allIdData for each
 * ID. The sections are tables drawn by ReportStrings from the row vectors (elementNames, counts,
 * ...) that the add methods fill one row at a time.
 */
public class ReportBuilder
{
    private static final String logTag = "reportBuilder";

    //--------------------------------------------------------------------------------------------
    // the current report (one report is built at a time)

    public static String groupId = "";
    public static String groupName = "";
    public static String idSelectionId = "";
    public static String categoryId = "";
    public static int categoryIndex = -1;
    /**
     * These statics are shared by every builder instance; supportMessage sets them for the report
     * being built.
     */
    public static GroupData currentGroupData = null;
    public static ObjectHashMap allIdData = new ObjectHashMap();
    public static GroupData[] sortedIdData = new GroupData[0];
    public static boolean hasSampleData = false;
    public static String reportVersionLabel = "Report Version";
    public static policyDataMaxIds maxIdsPolicy = new policyDataMaxIds();
    public static policyDataDisplayCategories displayCategoriesPolicy = new policyDataDisplayCategories();
    public static policyDataThreshold thresholdPolicy = new policyDataThreshold();
    public static DateUtil timeUtils = new DateUtil();

    /**
     * Static buffers, shared like the fields above; resetBuffers replaces them along with the
     * instance buffers.
     */
    public static StringBuffer groupBuffer = new StringBuffer();
    public static StringBuffer appendixBuffer = new StringBuffer();
    public static StringBuffer noDataBuffer = new StringBuffer();
    public static StringBuffer dataBuffer = new StringBuffer();
    public static StringBuffer footerBuffer = new StringBuffer();
    public static StringBuffer hourlyBuffer = new StringBuffer();
    public static StringBuffer topCategoriesBuffer = new StringBuffer();
    public static StringBuffer categoryInfoBuffer = new StringBuffer();
    public static StringBuffer topWebSitesBuffer = new StringBuffer();

    public StringBuffer topUsersBuffer = new StringBuffer();
    public StringBuffer acceptableBuffer = new StringBuffer();
    public StringBuffer unacceptableBuffer = new StringBuffer();
    public StringBuffer neutralBuffer = new StringBuffer();
    public StringBuffer detailBuffer = new StringBuffer();
    public StringBuffer allUserBuffer = new StringBuffer();
    public StringBuffer sectionBuffer = new StringBuffer();
    public StringBuffer outputBuffer = new StringBuffer();
    public String errorBuffer = "";

    public ReportContext reportContext = null;
    /** The report context, under the name the audit summary builders use. */
    public ReportContext session = null;
    public cfsCfgMaster config = null;
    /** The job monitor that shows the building progress. */
    public ReportWriter reportWriter = (ProxyServer.scheduler != null) ? ProxyServer.scheduler : new ReportWriter();

    /**
     * Emptied by resetSummaryTables at the start of each fill.
     */
    public ObjectHashMap summaryA = new ObjectHashMap();
    public ObjectHashMap summaryB = new ObjectHashMap();
    public ObjectHashMap idTable = new ObjectHashMap();
    public ObjectHashMap summaryData = new ObjectHashMap();
    public GroupData currentIdData = null;
    public GroupData groupData = null;
    public int idsWithVisits = 0;
    public GroupData selectedGroup = null;
    /** The categories (or IDs) the request selected, set once the reports are built. */
    public Collection<String> ids = new ArrayList<String>();

    //--------------------------------------------------------------------------------------------
    // table rows: each add method appends one column of the current row

    public Vector elementNames = new Vector();
    public Vector labels = new Vector();
    public Vector counts = new Vector();
    public Vector countsSecondary = new Vector();
    public Vector countsTertiary = new Vector();
    public Vector doubles = new Vector();
    public Vector doublesSecondary = new Vector();
    public Vector doublesTertiary = new Vector();
    public Vector percentages = new Vector();
    public Vector colors = new Vector();
    public Vector formatters = new Vector();
    public Vector<String> interactiveLinks = new Vector<String>();
    /**
     * These are aliases of the column vectors above, not copies; resetState points them at the new
     * vectors, or they would keep the previous table's rows.
     */
    public Vector linkRows = elementNames;
    public Vector valueRows = labels;
    public Vector averageRows = doubles;

    public String[] rowNames = new String[0];
    public String[] rowCodes = new String[0];
    public int[] rowVisits = new int[0];
    public int[] rowBaseline = new int[0];
    public double[] rowAverages = new double[0];

    public String footnote = "";
    public String headerText = "";
    public String evaluationText = "";
    public String customerText = "";
    public boolean firstSection = true;
    public boolean faFlag = true;
    public boolean firstEntry = true;
    public boolean includeTotals = true;

    public int totalVisits = 0;
    public double totalAverage = 0.0;
    public int abuseCount = 0;
    public int abuseVisits = 0;
    public double abuseAverage = 0.0;
    public int abuseBandwidth = 0;
    public String categoryClassification = "";
    public Vector visitTotals = new Vector();
    public Vector neutralCounts = new Vector();
    public Vector notAcceptableCounts = new Vector();

    // the top web sites tables of the audit summary builders
    public ObjectHashMap primaryMap = new ObjectHashMap();
    public ObjectHashMap secondaryMap = new ObjectHashMap();
    public int mapCount = 0;
    public String[] domains = new String[0];
    public String[] categoryNames = new String[0];
    public int[] hitCounts = new int[0];
    public String noDataMessage = "";
    /**
     * Aliases of the same vectors, re-pointed by resetState with the others.
     */
    public Vector visitsColumn = elementNames;
    public Vector categoryColumn = labels;
    public Vector domainColumn = counts;
    public StringBuffer topSitesBuffer = new StringBuffer();
    /** The classifications the report shows (the default classification configuration). */
    public ClassificationConfiguration classificationConfig = null;
    private PolicyKey lastPolicy = null;

    public String highlightsLabel = "";
    public String hourlyInfoLabel = "";
    public String topIdActivityLabel = "";
    public String topWebSitesLabel = "";
    public String categoryActivityLabel = "";
    public String classificationActivityLabel = "";
    public String classificationDetailLabel = "";
    public String classificationVolumeLabel = "";
    public String categoryFullName = "";
    public String categoryFootnote = "";

    //--------------------------------------------------------------------------------------------
    // making a builder

    /** The builder of a report type, for the configuration master to keep as its fileStore. */
    public static ReportBuilder forReportType(int reportType, ReportContext context, cfsCfgMaster config)
    {
        // The first matching type wins, so the order of these checks matters if a type answers
        // true to more than one test.
        if (utilReportTypes.isAcceptableReport(reportType))
            return new AcceptableReport(context, config);
        if (utilReportTypes.isAllUserSummaryReport(reportType))
            return new AllUserSummaryReport(context, config);
        if (utilReportTypes.isCategoryAuditDetailReport(reportType))
            return new CategoryAuditDetailReport(context, config);
        if (utilReportTypes.isCategoryAuditSummaryReport(reportType))
            return new CategoryAuditSummaryReport(context, config);
        if (utilReportTypes.isCustomCategoriesReport(reportType))
            return new CustomCategoriesReport(context, config);
        if (utilReportTypes.isDeniedReport(reportType))
            return new DeniedReport(context, config);
        if (utilReportTypes.isDeniedDetailReport(reportType))
            return new DeniedDetailReport(context, config);
        if (utilReportTypes.isLegalLiabilityReport(reportType))
            return new LegalLiabilityReport(context, config);
        if (utilReportTypes.isLegalLiabilityDetailReport(reportType))
            return new LegalLiabilityDetailReport(context, config);
        if (utilReportTypes.isNetworkInformationReport(reportType))
            return new NetworkInfoReport(context, config);
        if (utilReportTypes.isNeutralReport(reportType))
            return new NeutralReport(context, config);
        if (utilReportTypes.isSiteAnalysisReport(reportType))
            return new SiteAnalysisReport(context, config);
        if (utilReportTypes.isSiteAnalysisBandwidthReport(reportType))
            return new BandwidthAnalysisReport(context, config);
        if (utilReportTypes.isSiteAuditDetailReport(reportType))
            return new AuditDetailReport(context, config);
        if (utilReportTypes.isTopNonCatWebSitesReport(reportType))
            return new TopNonCatWebSitesReport(context, config);
        if (utilReportTypes.isTopUsersReport(reportType))
            return new TopUsersReport(context, config);
        if (utilReportTypes.isTopWebSitesReport(reportType))
            return new TopWebSitesReport(context, config);
        if (utilReportTypes.isUnacceptableReport(reportType))
            return new UnacceptableAdReport(context, config);
        if (utilReportTypes.isUserAuditDetailReport(reportType))
            return new UserAuditDetailReport(context, config);
        if (utilReportTypes.isUserAuditSummaryReport(reportType))
            return new UserAuditSummaryReport(context, config);
        if (utilReportTypes.isTopBandwidthSitesReport(reportType))
            return new TopBandwidthSitesReport(context, config);
        // Unknown types get the general layout of this class.
        return new ReportBuilder(context, config);
    }

    public ReportBuilder()
    {
    }

    public ReportBuilder(ReportContext context, cfsCfgMaster config)
    {
        this.reportContext = context;
        this.config = config;
        // Runs while the subclass is still under construction, so an override of buildReport runs
        // before the subclass's own field initializers.
        buildReport();
    }

    /** Prepares a new builder: empty buffers, rows and tables, and the report strings. */
    public void buildReport()
    {
        resetBuffers();
        resetState();
        resetSummaryTables();
        // The global strings are loaded first because the labels below copy ReportStrings values;
        // a label read before the load would keep the old value.
        ReportStrings.loadGlobalStrings();
        highlightsLabel = ReportStrings.informationLabel;
        hourlyInfoLabel = ReportStrings.hourlyVisitsLabel;
        topIdActivityLabel = ReportStrings.topUsersActivityLabel;
        topWebSitesLabel = ReportStrings.mostPopularWebSiteVisitsLabel;
        categoryActivityLabel = ReportStrings.visitsByCategoryLabel;
        classificationActivityLabel = ReportStrings.visitsByClassificationLabel;
        classificationDetailLabel = ReportStrings.categoryClassificationActivityLabel;
        classificationVolumeLabel = ReportStrings.categoryClassificationBytesReadLabel;
        // Falls back to the English text when the property is missing.
        reportVersionLabel = utilProperties.getPropValue("propsReportLabels", "reportVersion", "Report Version");
        classificationConfig = wc.reporter.configurables.classificationManager.getInstance().getDefaultConfig();
        headerText = "";
    }

    public void initState()
    {
        buildReport();
    }

    public void execute()
    {
        buildReport();
    }

    //--------------------------------------------------------------------------------------------
    // the report

    /**
     * Builds the report of one group and ID selection (the general layout; the report types
     * change sections or the whole layout).
     */
    public String supportMessage(String gId, String idSelection, String category, PolicyKey policy)
    {
        StringBuffer message = new StringBuffer();
        // Set before filling because the sections and the header read these statics.
        groupId = gId;
        groupName = ListMatcher.getDisplayNameInGroup(gId);
        idSelectionId = idSelection;
        categoryId = category;
        // categoryIndex becomes -1, so a category left over from the previous request is not used.
        resetErrorIndex();
        // currentGroupData is the sum of the entries of allIdData: both use the same selection, so
        // totals and per-ID rows agree.
        currentGroupData = getGroupDataObject(groupId, idSelectionId);
        allIdData = getIdDataObjects(groupId, idSelectionId);
        // Loaded before fillBuffers because the display categories and maximum IDs policies decide
        // which rows are shown.
        loadPolicies(policy);

        boolean filled = fillBuffers();
        // The end time is taken after the sections are filled, so the elapsed time covers building
        // them; the header is built afterwards to show it.
        reportContext.endTime = DateUtil.nowMillis();
        reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);
        // Inserted at the front so the header comes before the title, notices and errors
        // fillBuffers put into groupBuffer.
        groupBuffer.insert(0, buildHeaderSection());
        message.append(groupBuffer.toString());
        // Without data the page is the header part, the no-data notice and the footer only.
        if (!filled)
            message.append(noDataBuffer.toString());
        else
        {
            message.append(buildTableOfContents());
            message.append(buildHighlights());
            // Classifications are built here, not in fillBuffers, and come before the category
            // sections.
            dataBuffer.append(buildClassifications());
            // Sections are appended in this fixed order, whatever order they were filled in.
            message.append(dataBuffer.toString());
            message.append(topCategoriesBuffer.toString());
            message.append(topUsersBuffer.toString());
            message.append(acceptableBuffer.toString());
            message.append(unacceptableBuffer.toString());
            message.append(neutralBuffer.toString());
            message.append(hourlyBuffer.toString());
            message.append(appendixBuffer.toString());
        }
        message.append(footerBuffer.toString());
        return message.toString();
    }

    /**
     * Fills the buffers of the report from the selection's data; false (with the no-data notice
     * in noDataBuffer) when the selection has none.
     */
    public boolean fillBuffers()
    {
        setFootnote();
        // Every buffer is replaced here, so text a caller appended before fillBuffers is dropped.
        resetBuffers();
        resetSummaryTables();
        groupBuffer.append(buildReportTitle(reportType()));
        groupBuffer.append(buildCustomerText());
        groupBuffer.append(buildLicenseNotice(cfsCfgMaster.dirtyFlag));
        groupBuffer.append(headerText);
        groupBuffer.append(getErrorSection());
        // checkNoData also writes the notice into the noDataBuffer that was just emptied.
        boolean hasData = !checkNoData();
        if (hasData)
        {
            reportWriter.setStep(ReportWriter.STEP_REPORT_BUILDING);
            topCategoriesBuffer.append(buildTopCategories());
            topUsersBuffer.append(buildTopUsers());
            categoryInfoBuffer.append(getGroupName());
            // Categories are listed in the order getCategoryIndexes gives them; one hidden by the
            // display policy or without visits gets no section.
            Iterator it = listhackInterface.getInstance().getCategoryIndexes().iterator();
            while (it.hasNext())
            {
                int category = ((Integer) it.next()).intValue();
                if (!isCategoryActive(category) || !currentGroupData.hasCategoryVisits(category))
                    continue;
                // A category without a classifier is treated as neutral, and so is any rank other
                // than acceptable or not acceptable.
                int rank = CategoryConstants.neutralIndex;
                wc.reporter.configurables.classification c = ClassifierRegistry.lookup(category);
                if (c != null)
                    rank = c.classificationIndexGet();
                if (rank == CategoryConstants.acceptableIndex)
                    acceptableBuffer.append(dumpInfoPerCategory(rank, category));
                else if (rank == CategoryConstants.notAcceptableIndex)
                    unacceptableBuffer.append(dumpInfoPerCategory(rank, category));
                else
                    neutralBuffer.append(dumpInfoPerCategory(rank, category));
            }
            hourlyBuffer.append(buildHourlyActivity());
            appendixBuffer.append(buildAppendix());
        }
        // The footer is added with or without data.
        footerBuffer.append(ReportStrings.createFooter());
        flushTotals();
        return hasData;
    }

    /** True (with the notice in noDataBuffer) when the selection has no visits. */
    public boolean checkNoData()
    {
        // currentGroupData is null when the selection matched no ID, and counts as no data.
        boolean noData = (currentGroupData == null) || !currentGroupData.hasTotalVisits();
        if (noData)
            noDataBuffer.append(ReportStrings.createErrorTable(ReportStrings.noDataForTimePeriodLabel));
        return noData;
    }

    private int reportType()
    {
        // -1 when there is no request; the title is then looked up for type -1.
        return (reportContext != null && reportContext.getJobRequest() != null)
               ? reportContext.getJobRequest().getReportType() : -1;
    }

    //--------------------------------------------------------------------------------------------
    // the data of the selection

    /**
     * The IDs of the report data in the selection: every ID of the group for the all IDs label,
     * else the ID (or the IDs a wildcard matches).
     */
    public ObjectHashMap getIdDataObjects(String gId, String idSelection)
    {
        ObjectHashMap table = new ObjectHashMap();
        // Without an engine the table is empty and the report shows the no-data notice.
        if (reportContext == null || reportContext.reportEngine == null)
            return table;
        // A null selection or the all-IDs label (any case) means every ID of the group.
        boolean allIds = (idSelection == null) || idSelection.equalsIgnoreCase(CategoryConstants.getAllIdsLabel());
        for (Map.Entry<String, GroupData> e : reportContext.reportEngine.getGroupDataMap().entrySet())
        {
            String id = e.getKey();
            boolean selected;
            // A wildcard is tested before the exact match, and the exact match ignores case.
            if (allIds)
                selected = isInGroup(id, gId);
            else if (ListMatcher.isWildcard(idSelection))
                selected = ListMatcher.matchesEntry(idSelection, id);
            else
                selected = id.equalsIgnoreCase(idSelection);
            if (selected)
                table.put(id, e.getValue());
        }
        return table;
    }

    /** Whether an ID belongs to the group (every ID, when the group is not a known group id). */
    public boolean isInGroup(String id, String gId)
    {
        // A negative group turns the group filter off, so every ID is in.
        long group = DateFormatter2.parseLong(-1L, gId);
        if (group < 0)
            return true;
        // An ID is in when its own group is the group or its group is a member of it.
        return ListMatcher.getGroupIdOfUser(id) == group || ListMatcher.isMemberOf(group, ListMatcher.getGroupIdOfUser(id));
    }

    /** The totals of all the IDs of the selection, added together; null when it has none. */
    public GroupData getGroupDataObject(String gId, String idSelection)
    {
        ObjectHashMap table = getIdDataObjects(gId, idSelection);
        // Null rather than an empty total, so checkNoData reports no data.
        if (table.size() < 1)
            return null;
        GroupData total = new GroupData();
        // The total is labelled with the selection, not with any one ID; with two IDs of 3 and 5
        // visits it holds 8.
        total.setEnabled(true);
        total.setGroup(gId);
        total.setLabel(idSelection);
        total.setId(idSelection);
        Enumeration e = table.elements();
        while (e.hasMoreElements())
            total.addAll((GroupData) e.nextElement());
        return total;
    }

    /** The report title of a report type. */
    public String getGroupDataObject(int reportType)
    {
        return buildReportTitle(reportType);
    }

    public GroupData buildSerialInfo(String gId, String idSelection)
    {
        return getGroupDataObject(gId, idSelection);
    }

    public GroupData getGroupIdData(String gId, String idSelection)
    {
        return getGroupDataObject(gId, idSelection);
    }

    public ObjectHashMap fillRequestParameters(String gId, String idSelection)
    {
        return getIdDataObjects(gId, idSelection);
    }

    public ObjectHashMap getAllIdData(String gId, String idSelection)
    {
        return getIdDataObjects(gId, idSelection);
    }

    /** Loads the maximum IDs, display categories and abuse threshold policies of the entry. */
    public void loadPolicies(PolicyKey policy)
    {
        // Kept so loadPolicies(double) can load the same entry again.
        lastPolicy = policy;
        // Without an entry, every policy is looked up under the Default uid.
        String maxIdsUid = (policy != null) ? policy.getMaxIdsUid() : "Default";
        String displayUid = (policy != null) ? policy.getDisplayCategoriesUid() : "Default";
        String thresholdUid = (policy != null) ? policy.getThresholdUid() : "Default";
        Object p = PolicyRegistry.getInstance().getPolicy("MAX_IDS", maxIdsUid, true);
        // A result of another type or none becomes a default policy object, so the three policy
        // fields are never null.
        maxIdsPolicy = (p instanceof policyDataMaxIds) ? (policyDataMaxIds) p : new policyDataMaxIds();
        p = PolicyRegistry.getInstance().getPolicy("DISPLAY_CATEGORIES", displayUid, true);
        displayCategoriesPolicy = (p instanceof policyDataDisplayCategories) ? (policyDataDisplayCategories) p : new policyDataDisplayCategories();
        p = PolicyRegistry.getInstance().getPolicy("THRESHOLD", thresholdUid, true);
        thresholdPolicy = (p instanceof policyDataThreshold) ? (policyDataThreshold) p : new policyDataThreshold();
    }

    /** Loads the policies of the current entry again. */
    public void loadPolicies(double total)
    {
        // The total is not used; the last entry's policies are reloaded as they are.
        loadPolicies(lastPolicy);
    }

    /** The notice of an evaluation configuration, as the top bandwidth sites builder asks for it. */
    public String isCategoryActive(boolean evaluation)
    {
        return buildLicenseNotice(evaluation);
    }

    /** Whether the category is shown in this report (the display categories policy). */
    public boolean isCategoryActive(int category)
    {
        return displayCategoriesPolicy.isCategoryDisplayOn(category);
    }

    //--------------------------------------------------------------------------------------------
    // resetting

    public void resetBuffers()
    {
        // Buffers are replaced, not emptied: anyone still holding an old buffer keeps its text.
        groupBuffer = new StringBuffer();
        appendixBuffer = new StringBuffer();
        noDataBuffer = new StringBuffer();
        dataBuffer = new StringBuffer();
        footerBuffer = new StringBuffer();
        hourlyBuffer = new StringBuffer();
        topCategoriesBuffer = new StringBuffer();
        categoryInfoBuffer = new StringBuffer();
        topWebSitesBuffer = new StringBuffer();
        topSitesBuffer = new StringBuffer();
        topUsersBuffer = new StringBuffer();
        acceptableBuffer = new StringBuffer();
        unacceptableBuffer = new StringBuffer();
        neutralBuffer = new StringBuffer();
        detailBuffer = new StringBuffer();
        allUserBuffer = new StringBuffer();
        sectionBuffer = new StringBuffer();
        outputBuffer = new StringBuffer();
        errorBuffer = "";
    }

    /** Empties the rows of the next table. */
    public void resetState()
    {
        // New vectors rather than cleared ones, so anything still holding the previous vectors
        // keeps their rows.
        elementNames = new Vector();
        labels = new Vector();
        counts = new Vector();
        countsSecondary = new Vector();
        countsTertiary = new Vector();
        doubles = new Vector();
        doublesSecondary = new Vector();
        doublesTertiary = new Vector();
        percentages = new Vector();
        colors = new Vector();
        formatters = new Vector();
        interactiveLinks = new Vector<String>();
        // The aliases must be re-pointed after the vectors are replaced.
        linkRows = elementNames;
        valueRows = labels;
        averageRows = doubles;
        visitsColumn = elementNames;
        categoryColumn = labels;
        domainColumn = counts;
    }

    public void resetTableRows()
    {
        resetState();
    }

    public void resetRows()
    {
        resetState();
    }

    public void resetSummaryTables()
    {
        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        // Only the totals of the current report are kept; nothing carries over to the next.
        totalVisits = 0;
        totalAverage = 0.0;
        abuseCount = 0;
        abuseVisits = 0;
        abuseAverage = 0.0;
        abuseBandwidth = 0;
    }

    public void resetErrorIndex()
    {
        setErrorIndex(-1);
    }

    public void setErrorIndex(int index)
    {
        categoryIndex = index;
    }

    public void setFootnote()
    {
        footnote = "";
    }

    /** Totals are kept per report; nothing is carried to the next one. */
    public void flushTotals()
    {
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, "flushTotals", "visits(" + totalVisits + "), bytes(" + totalAverage + ")");
    }

    public void setIds(Collection<String> selected)
    {
        // Copied, so later changes to the caller's collection do not reach ids; null becomes
        // empty.
        ids = (selected == null) ? new ArrayList<String>() : new ArrayList<String>(selected);
    }

    //--------------------------------------------------------------------------------------------
    // rows

    public void addLabel(String label)            { elementNames.add(label); }
    /**
     * Each column is one vector, so every row must call the same add methods for the indexes of
     * the columns to line up. Names, links and user rows all go into the one name column.
     */
    public void addLinkRow(String link)           { elementNames.add(link); }
    public void addUserRow(String id, String label) { elementNames.add(label); }
    /**
     * The link column holds the shown label, not the ID.
     */
    public void addUserLink(String id, String label) { interactiveLinks.add(label); }
    public void addInteractiveLink(String link)   { interactiveLinks.add(link); }
    public void addValue(String value)            { labels.add(value); }
    public void addColor(String color)            { colors.add(color); }
    public void addNumber(int n)                  { counts.add(Integer.valueOf(n)); }
    public void addCount(int n)                   { countsSecondary.add(Integer.valueOf(n)); }
    public void addSecondCount(int n)             { countsTertiary.add(Integer.valueOf(n)); }
    public void addAverage(double d)              { doubles.add(Double.valueOf(d)); }
    public void addBandwidth(double d)            { doublesSecondary.add(Double.valueOf(d)); }

    public void addPercent(double d)
    {
        percentages.add(Double.valueOf(d));
        // Fills two columns with the same value.
        doublesTertiary.add(Double.valueOf(d));
    }

    /** A row of visits and bytes: both column groups get the values, with nothing in the others. */
    public void addValuePair(double visits, double bytes)
    {
        // Visits are cut to an int: 12.9 becomes 12. The other count and byte columns get 0 so
        // every column gets one value for the row.
        addNumber((int) visits);
        addCount(0);
        addSecondCount(0);
        addAverage(bytes);
        addBandwidth(0.0);
        addPercent(0.0);
    }

    public void addObjectValue(Object count, double value)
    {
        // A count that is not a Number counts as 0 visits.
        addValuePair((count instanceof Number) ? ((Number) count).doubleValue() : 0.0, value);
    }

    /** The total row of a count table. */
    public void addFormatted(int total)
    {
        // Two entries per total row: the label, then the value.
        formatters.add(ReportStrings.totalLabel);
        formatters.add(Integer.valueOf(total));
    }

    /** The total row of a bytes table. */
    public void addFormattedPercent(double total)
    {
        formatters.add(ReportStrings.totalLabel);
        formatters.add(Double.valueOf(total));
    }

    /** The total row: visits. */
    public void addUngroupedIds()
    {
        addFormatted(totalVisits);
    }

    public void addRowCount(int visits, double average)
    {
        // The average is not used; only the visits reach the total row.
        addFormatted(visits);
    }

    /** Whether row number index of maxRows is shown on its own (else it goes to "all other"). */
    public boolean includeRow(int index, int maxRows, int count, long normalCount, boolean bandwidth)
    {
        // With maxRows 10, index 10 and later are not shown. A row with no count is left out
        // unless the table is by bandwidth.
        return index < maxRows && (count > 0 || bandwidth);
    }

    //--------------------------------------------------------------------------------------------
    // sorting

    /** Sorts sortedIdData: 1 visits, 2 bytes, 3 abuse visits, 4 hits (highest first). */
    public void sortIdData(final int kind)
    {
        // Highest first. Arrays.sort on objects is stable, so equal IDs keep their earlier order.
        Arrays.sort(sortedIdData, new Comparator<GroupData>() {
            @Override
            public int compare(GroupData a, GroupData b)
            {
                switch (kind)
                {
                    case 2: return Double.compare(b.getTotalBytes(), a.getTotalBytes());
                    case 3: return b.getAbuseVisits() - a.getAbuseVisits();
                    case 4: return b.getTotalHits() - a.getTotalHits();
                    default: return b.getTotalVisits() - a.getTotalVisits();
                }
            }
        });
    }

    /** Sorts the row arrays by visits (highest first), keeping names, codes and values together. */
    public void sortRowsByKind(int kind)
    {
        // The indexes are sorted rather than the arrays, so names, codes and values of one row
        // move together.
        Integer[] order = new Integer[rowVisits.length];
        for (int i = 0; i < order.length; i++)
            order[i] = Integer.valueOf(i);
        final int[] visits = rowVisits;
        // Averages are used only when there is one per row; otherwise a bandwidth sort falls back
        // to visits and the averages are left as they are.
        final double[] averages = rowAverages.length == rowVisits.length ? rowAverages : null;
        final boolean byBandwidth = (kind == SortEntry.SORT_BY_BANDWIDTH) && averages != null;
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b)
            {
                // Visits 5, 9, 2 give the order 1, 0, 2.
                return byBandwidth ? Double.compare(averages[b], averages[a]) : visits[b] - visits[a];
            }
        });
        // A names or codes array of another length is left unsorted.
        rowNames = reorder(rowNames, order);
        rowCodes = reorder(rowCodes, order);
        int[] v = new int[rowVisits.length];
        int[] base = new int[rowBaseline.length];
        double[] avg = new double[rowAverages.length];
        for (int i = 0; i < order.length; i++)
        {
            v[i] = rowVisits[order[i]];
            // Baselines are reordered only when there is one per row.
            if (rowBaseline.length == order.length) base[i] = rowBaseline[order[i]];
            if (averages != null) avg[i] = rowAverages[order[i]];
        }
        rowVisits = v;
        if (rowBaseline.length == order.length) rowBaseline = base;
        if (averages != null) rowAverages = avg;
    }

    private static String[] reorder(String[] a, Integer[] order)
    {
        if (a.length != order.length)
            return a;
        String[] r = new String[a.length];
        for (int i = 0; i < order.length; i++)
            r[i] = a[order[i]];
        return r;
    }

    //--------------------------------------------------------------------------------------------
    // sections

    public String getReportTag()
    {
        return "rbHighLevel";
    }

    public String getReportKey()
    {
        return getReportTag();
    }

    public String getIdLabel()
    {
        return utilProperties.getPropValue("propsReportLabels", "forId", "For ID");
    }

    public String getIdLabel(String id)
    {
        // Null or the all-IDs label shows that label; any other ID shows its display name.
        return (id == null || id.equalsIgnoreCase(CategoryConstants.getAllIdsLabel())) ? CategoryConstants.getAllIdsLabel() : ListMatcher.getEntryDisplay(id);
    }

    public String getGroupLabel(String gId)
    {
        return ListMatcher.getDisplayNameInGroup(gId);
    }

    /** The supplemental categories section, where the report type has one. */
    public String getGroupName()
    {
        return "";
    }

    /** The title of a report type stands in the page head (buildHeaderSection); nothing here. */
    public String buildReportTitle(int reportType)
    {
        return "";
    }

    /** The page head, then group, ID, time frame and the time taken to build the report. */
    public String buildHeaderSection()
    {
        StringBuffer out = new StringBuffer();
        // The page title comes from the request's report type.
        out.append(ReportStrings.createHeader(false, "", LocaleSetup.getLanguage2(), reportTitle(),
                   groupName + " / " + getIdLabel(idSelectionId), classificationConfig));
        out.append("<TABLE CLASS=\"ReportHeader\">\n");
        out.append(headerRow(utilProperties.getPropValue("propsReportLabels", "groupLabel", "Group"), groupName));
        out.append(headerRow(utilProperties.getPropValue("propsReportLabels", "forId", "For ID"), getIdLabel(idSelectionId)));
        // The category row appears only when a category was given.
        if (categoryId != null && categoryId.length() > 0)
            out.append(headerRow(utilProperties.getPropValue("propsReportLabels", "forCategory", "For Category"), categoryId));
        if (reportContext != null && reportContext.getJobRequest() != null)
        {
            ReportRequest r = reportContext.getJobRequest();
            out.append(headerRow(utilProperties.getPropValue("propsReportLabels", "timeframeLabel", "Time Frame"),
                                 DateUtil.formatLongWithAmPm(r.getStartTime()) + " - " + DateUtil.formatLongWithAmPm(r.getStopTime())));
            out.append(headerRow(utilProperties.getPropValue("propsReportLabels", "timeToCreateReportLabel", "Time To Create Report"),
                                 reportContext.elapsedTime));
        }
        out.append("</TABLE>\n");
        return out.toString();
    }

    private static String headerRow(String label, String value)
    {
        // Label and value are escaped; a null value shows as empty.
        return "<TR><TD CLASS=\"Label\">" + esc(label) + "</TD><TD CLASS=\"Data\">"
               + esc(value == null ? "" : value) + "</TD></TR>\n";
    }

    public String buildCustomerText()
    {
        return customerText;
    }

    /** The evaluation notice of an unlicensed (evaluation) configuration. */
    public String buildLicenseNotice(boolean evaluation)
    {
        return evaluation ? ReportStrings.createWarningTable(ReportStrings.evaluationUrlStatement) : "";
    }

    /** The report given in place of any report while the activation key is not valid. */
    public String buildLicenseNotice(cfsCfgMaster cfg)
    {
        // A whole page: header, error table and footer.
        StringBuffer out = new StringBuffer();
        out.append(ReportStrings.createHeader(false, "", LocaleSetup.getLanguage2(), reportTitle(), "", null));
        out.append(ReportStrings.createErrorTable(utilProperties.getPropValue("propsReportLabels", "invalidKey",
                   "The activation key is not valid. No report can be created until a valid key is entered.")));
        out.append(ReportStrings.createFooter());
        return out.toString();
    }

    /** An error page for the report. */
    public StringBuffer buildErrorReport(cfsCfgMaster cfg, String message, ReportContext context)
    {
        StringBuffer out = new StringBuffer();
        out.append(ReportStrings.createHeader(false, "", LocaleSetup.getLanguage2(), reportTitle(), "", null));
        out.append(ReportStrings.createErrorTable(message));
        out.append(ReportStrings.createFooter());
        return out;
    }

    private String reportTitle()
    {
        return utilReportTypes.getReportTypeInEnglish(reportType());
    }

    /** The text above a mailed report. */
    public String buildPlainTextHeader()
    {
        return reportTitle() + "\r\n" + groupName + " / " + getIdLabel(idSelectionId) + "\r\n";
    }

    public String buildLinkFooter()
    {
        return "\r\n";
    }

    /** A page that opens the last report built. */
    public String buildHtmlPage()
    {
        return "<HTML><HEAD><TITLE>" + esc(reportTitle()) + "</TITLE></HEAD><BODY>"
               + esc(groupName) + "</BODY></HTML>";
    }

    public String getErrorSection()
    {
        StringBuffer out = new StringBuffer();
        if (reportContext != null && reportContext.reportEngine != null)
        {
            // IDs the engine did not report get a warning with their number before any other error
            // text.
            int missing = reportContext.reportEngine.getMissingIds().size();
            if (missing > 0)
                out.append(buildMissingIdsNotice(missing));
        }
        out.append(errorBuffer);
        return out.toString();
    }

    public String buildMissingIdsNotice(int missing)
    {
        return ReportStrings.createWarningTable(utilProperties.getPropValue("propsReportLabels", "idsNotReported",
               "IDs not reported because the maximum number of IDs was reached") + ": " + missing);
    }

    public String buildTaskTimeInfo()
    {
        return ReportStrings.createDataTable(utilProperties.getPropValue("propsReportLabels", "timeToCreateReportLabel", "Time To Create Report"),
                                             reportContext.elapsedTime);
    }

    public String buildTableOfContents()
    {
        // The links point at the anchors written before each section, which use the same escaped
        // label text; a label change moves both.
        if (!isSectionDisplayed("toc"))
            return "";
        StringBuffer out = new StringBuffer("<UL CLASS=\"TableOfContents\">\n");
        String[] sections = {highlightsLabel, categoryActivityLabel, topIdActivityLabel, hourlyInfoLabel, reportVersionLabel};
        for (String s : sections)
            out.append("<LI><A HREF=\"#").append(esc(s)).append("\">").append(esc(s)).append("</A></LI>\n");
        out.append("</UL>\n");
        return out.toString();
    }

    /** Whether the request's report template shows the section. */
    public boolean isSectionDisplayed(String section)
    {
        // Without a request, every section is shown.
        return reportContext == null || reportContext.getJobRequest() == null
               || reportContext.getJobRequest().getSectionSettings().isSectionDisplayed(section);
    }

    public boolean fillHighlights()
    {
        // Reuses the table columns: the names go to elementNames and the values to labels, paired
        // by index in buildHighlights.
        resetState();
        addLabel(utilProperties.getPropValue("propsReportLabels", "timeToCreateReportLabel", "Time To Create Report"));
        addValue(reportContext.elapsedTime);
        addColor("Data");
        addLabel(ReportStrings.totalVisitsLabel);
        addValue(Integer.toString(currentGroupData == null ? 0 : currentGroupData.getTotalVisits()));
        addColor("Data");
        addLabel(ReportStrings.totalHitsLabel);
        addValue(Integer.toString(currentGroupData == null ? 0 : currentGroupData.getTotalHits()));
        addColor("Data");
        addLabel(ReportStrings.totalBytesReadLabel);
        addValue(NumberFormatHelper.fmt(currentGroupData == null ? 0.0 : currentGroupData.getTotalBytes(), java.util.Locale.getDefault()));
        addColor("Data");
        return true;
    }

    /** Time, totals and data source of the report. */
    public String buildHighlights()
    {
        // fillHighlights always succeeds here, so only the template drops the section.
        if (!isSectionDisplayed("highlights") || !fillHighlights())
            return "";
        StringBuffer out = new StringBuffer("<A NAME=\"" + esc(highlightsLabel) + "\"></A><TABLE CLASS=\"Highlights\">\n");
        for (int i = 0; i < elementNames.size(); i++)
            out.append(headerRow((String) elementNames.get(i), i < labels.size() ? (String) labels.get(i) : ""));
        out.append("</TABLE>\n");
        return out.toString();
    }

    public String getDataSourceLabel()
    {
        return (config != null && config.isImportingData())
               ? utilProperties.getPropValue("propsReportLabels", "importedData", "Imported Data")
               : utilProperties.getPropValue("propsReportLabels", "logfileData", "Logfile Data");
    }

    /** Visits per classification of the selection. */
    public String buildClassifications()
    {
        // Needs the section in the template, the classification feature and at least one category.
        if (!isSectionDisplayed("topClassifications") || !cfsCfgMaster.licenseFeatures.isClassificationEnabled() || !loadClassifications())
            return "";
        return percentageTable(ReportStrings.visitsByClassificationLabel, true, 7);
    }

    /** Visits per category of the selection. */
    public String buildTopCategories()
    {
        if (!isSectionDisplayed("topCategories") || !loadActivityTopCategories("NOT Supplemental", 1))
            return "";
        return percentageTable(categoryActivityLabel, true, 7);
    }

    /** The selection's categories as rows (visits, or bytes for kind 2), most first. */
    public boolean loadActivityTopCategories(String kind, int type)
    {
        resetState();
        if (currentGroupData == null)
            return false;
        // Any kind other than "Supplemental" reads the main categories.
        boolean supplemental = kind.equals("Supplemental");
        List<Map.Entry<Integer, ActivityCounts>> entries =
            new ArrayList<Map.Entry<Integer, ActivityCounts>>(supplemental ? currentGroupData.supplementalEntries() : currentGroupData.categoryEntries());
        final boolean bytes = (type == 2);
        // List.sort is stable, so categories with equal totals keep their order.
        entries.sort(new Comparator<Map.Entry<Integer, ActivityCounts>>() {
            @Override
            public int compare(Map.Entry<Integer, ActivityCounts> a, Map.Entry<Integer, ActivityCounts> b)
            {
                return bytes ? Double.compare(b.getValue().getBytes(), a.getValue().getBytes())
                             : b.getValue().getVisits() - a.getValue().getVisits();
            }
        });
        int total = 0;
        double totalBytes = 0.0;
        for (Map.Entry<Integer, ActivityCounts> e : entries)
        {
            int category = e.getKey().intValue();
            if (!isCategoryActive(category))
                continue;
            ActivityCounts c = e.getValue();
            addLabel(getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(category)));
            addColor(getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(category)));
            // supplemental categories count hits only
            int count = Math.max(0, supplemental ? c.getHits() : c.getVisits());
            // Negative counts and bytes are counted as 0.
            addNumber(count);
            addCount(0);
            addSecondCount(0);
            addAverage(Math.max(0.0, c.getBytes()));
            addBandwidth(0.0);
            addPercent(0.0);
            total += count;
            totalBytes += Math.max(0.0, c.getBytes());
        }
        // Categories hidden by the display policy are in no row and not in the total. The total
        // row goes to formatters, so with no shown category this returns false.
        if (bytes)
            addFormattedPercent(totalBytes);
        else
            addFormatted(total);
        return !elementNames.isEmpty();
    }

    /** Visits per ID of the selection. */
    public String buildTopUsers()
    {
        if (!isSectionDisplayed("topUsers") || !loadActivityTopIds(1, false))
            return "";
        return percentageTable(topIdActivityLabel, true, 6);
    }

    /**
     * The selection's IDs as rows, most first, at most the maximum IDs of the policy, the rest in
     * one "all other IDs" row: kind 1 visits, 2 bytes, 3 abuse visits.
     */
    public boolean loadActivityTopIds(int kind, boolean abuse)
    {
        resetState();
        // Copied into an array because sortIdData sorts sortedIdData in place.
        sortedIdData = new GroupData[allIdData.size()];
        Enumeration e = allIdData.elements();
        for (int i = 0; e.hasMoreElements(); i++)
            sortedIdData[i] = (GroupData) e.nextElement();
        sortIdData(kind);
        // With a maximum of 10 and 14 IDs, 10 rows are shown and the other 4 go into one "all
        // other IDs(4)" row. A maximum of 0 or less puts every ID there.
        int max = maxIdsPolicy.getMaximumIds();
        int otherIds = 0;
        int otherVisits = 0;
        int total = 0;
        double otherBytes = 0.0;
        double totalBytes = 0.0;
        for (int i = 0; i < sortedIdData.length; i++)
        {
            GroupData d = sortedIdData[i];
            int visits = (kind == 3) ? d.getAbuseVisits() : d.getTotalVisits();
            // The total includes the IDs folded into the other row.
            total += visits;
            totalBytes += d.getTotalBytes();
            if (i < max)
            {
                String name = buildDisplayId(d.getLabel(), d.getIdCounter());
                addUserRow(d.getLabel(), name);
                addUserLink(d.getLabel(), name);
                addColor(ReportStrings.infoLabel);
                addNumber(visits);
                addCount(0);
                // The third count column is filled only for abuse visits.
                addSecondCount(kind == 3 ? d.getAbuseVisits() : 0);
                addAverage(d.getTotalBytes());
                addBandwidth(0.0);
                addPercent(0.0);
            }
            else
            {
                otherIds++;
                otherVisits += visits;
                otherBytes += d.getTotalBytes();
            }
        }
        if (otherIds > 0)
        {
            String label = ReportStrings.allOtherIdsLabel + "(" + otherIds + ")";
            addLabel(label);
            addInteractiveLink(label);
            addColor(ReportStrings.infoLabel);
            addNumber(otherVisits);
            addCount(0);
            addSecondCount(0);
            addAverage(otherBytes);
            addBandwidth(0.0);
            addPercent(0.0);
        }
        if (kind == 2)
            addFormattedPercent(totalBytes);
        else
            addFormatted(total);
        return !elementNames.isEmpty();
    }

    /** An ID as shown in the report: its display name, or the anonymous number. */
    public String buildDisplayId(String id, int idCounter)
    {
        // An anonymous report shows a number per ID instead of its name.
        if (reportContext != null && reportContext.getJobRequest() != null && reportContext.getJobRequest().isAnonymousIds())
            return ReportStrings.anonymousIdHeaderLabel + " " + idCounter;
        return ListMatcher.getEntryDisplay(id);
    }

    /** Visits of the selection's IDs in one category. */
    public String dumpInfoPerCategory(int rank, int category)
    {
        if (!loadInfoPerCategory(rank, category, 1))
            return "";
        return percentageTable(getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(category)), true, 6);
    }

    public boolean loadInfoPerCategory(int rank, int category, int kind)
    {
        resetState();
        categoryFullName = getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(category));
        int total = 0;
        double totalBytes = 0.0;
        // ranked as the other ID tables: by visits, by bytes in the bandwidth report (kind 2)
        List<GroupData> ids = new ArrayList<GroupData>(allIdData.getTable().values());
        // Highest first, by the category's bytes for kind 2 and its visits otherwise.
        ids.sort(new Comparator<GroupData>() {
            @Override
            public int compare(GroupData a, GroupData b)
            {
                return (kind == 2) ? Double.compare(b.getCategoryBytes(category), a.getCategoryBytes(category))
                                   : b.getCategoryVisits(category) - a.getCategoryVisits(category);
            }
        });
        for (GroupData d : ids)
        {
            // An ID without visits in the category is skipped, unless kind 2 and it read bytes
            // there.
            if (!d.hasCategoryVisits(category) && !(kind == 2 && d.getCategoryBytes(category) > 0))
                continue;
            String name = buildDisplayId(d.getLabel(), d.getIdCounter());
            addUserRow(d.getLabel(), name);
            addUserLink(d.getLabel(), name);
            addColor(ReportStrings.infoLabel);
            addNumber(d.getCategoryVisits(category));
            addCount(0);
            addSecondCount(0);
            addAverage(d.getCategoryBytes(category));
            addBandwidth(0.0);
            addPercent(0.0);
            total += d.getCategoryVisits(category);
            totalBytes += d.getCategoryBytes(category);
        }
        if (kind == 2)
            addFormattedPercent(totalBytes);
        else
            addFormatted(total);
        return !elementNames.isEmpty();
    }

    /** Visits per hour of day of the selection. */
    public String buildHourlyActivity()
    {
        return hourlyTable(false);
    }

    /** Kilobytes read per hour of day of the selection. */
    public String buildHourlyBytes()
    {
        return hourlyTable(true);
    }

    private String hourlyTable(boolean bytes)
    {
        if (!isSectionDisplayed("hourly") || currentGroupData == null)
            return "";
        resetState();
        int total = 0;
        double totalBytes = 0.0;
        // Always 24 rows, hours 0 to 9 padded: 7 shows as "07:00".
        for (int hour = 0; hour < 24; hour++)
        {
            addLabel((hour < 10 ? "0" : "") + hour + ":00");
            addColor(ReportStrings.infoLabel);
            addValuePair(currentGroupData.getHourVisits(hour), currentGroupData.getHourBytes(hour));
            total += currentGroupData.getHourVisits(hour);
            totalBytes += currentGroupData.getHourBytes(hour);
        }
        if (bytes)
            addFormattedPercent(totalBytes);
        else
            addFormatted(total);
        // Visits are drawn as integers, bytes not.
        return percentageTable(bytes ? ReportStrings.hourlyBytesReadLabel : hourlyInfoLabel, !bytes, 5);
    }

    /** The table of the current rows. */
    public String percentageTable(String title, boolean useIntegers, int labelMode)
    {
        // The flag is false both while this table is drawn and after it.
        ReportStrings.setPropsLoaded(false);
        String table = ReportStrings.buildPercentageTableWithNames(false, false, "rbHighLevel", ReportStrings.infoLabel,
                   ReportStrings.infoLabel, useIntegers, false, false, true, true, title, labelMode, elementNames, counts,
                   countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, 1, percentages, colors,
                   formatters, true, 99999, footnote, ReportStrings.tableNoteLabel, interactiveLinks, null);
        ReportStrings.setPropsLoaded(false);
        // The anchor ahead of the table is the target of the table of contents.
        return "<A NAME=\"" + esc(title) + "\"></A>" + table;
    }

    public String buildAppendix()
    {
        if (!isSectionDisplayed("appendix"))
            return "";
        return "<A NAME=\"" + esc(reportVersionLabel) + "\"></A>" + buildAppendixNotes();
    }

    public String buildAppendixNotes()
    {
        return ReportStrings.createDataTable(reportVersionLabel, cfsCfgMaster.productName);
    }

    /** The name of a category key: its custom name where one is set. */
    public String getCategoryNameByKey(String key)
    {
        return formatCategoryName(listhackInterface.getInstance().getCategoryName(listhackInterface.getInstance().getIndexByCategoryKey(key)));
    }

    public String formatCategoryName(String name)
    {
        return (name == null) ? "" : name;
    }

    public String buildWebSiteCapNotice(String prefix)
    {
        return prefix + utilProperties.getPropValue("propsReportLabels", "webSiteCap", "At most 1000 web sites are listed.");
    }

    public StringBuffer buildUrlCapNotice()
    {
        return new StringBuffer(utilProperties.getPropValue("propsReportLabels", "urlCap", "At most the configured number of URLs are listed for each ID."));
    }

    public String buildUrlTable(Vector<String> urls)
    {
        StringBuffer out = new StringBuffer("<TABLE CLASS=\"Urls\">\n");
        for (String url : urls)
            out.append("<TR><TD>").append(esc(url)).append("</TD></TR>\n");
        out.append("</TABLE>\n");
        return out.toString();
    }

    //--------------------------------------------------------------------------------------------
    // hooks of the builder types

    /** Empties buffers, rows and totals for the next report; the footer closes its page. */
    public void initialize()
    {
        resetErrorIndex();
        resetBuffers();
        resetState();
        resetSummaryTables();
        // The footer is added at once, so the builder types add only the body.
        footerBuffer.append(ReportStrings.createFooter());
    }

    /** Fills the sections of a selection with data; the no-data notice goes to noDataBuffer when not. */
    public boolean hasData()
    {
        return fillBuffers();
    }

    public boolean createSummaryData()
    {
        return createSummaryDataXml();
    }

    public boolean createSummaryDataXml()
    {
        loadUrls();
        return true;
    }

    /** Loads the URLs of the selected ID (and category) into the report engine's site table. */
    public void loadUrls()
    {
        if (config != null && config.configHolder != null)
            config.configHolder.collectUrls(idSelectionId, categoryIndex);
    }

    /** The audit lines of the selected ID and category. */
    public Vector getUrls()
    {
        return (config != null && config.configHolder != null)
               ? config.configHolder.getLowLevelData2(idSelectionId, categoryIndex) : new Vector();
    }

    public String buildSummary()
    {
        return buildHighlights();
    }

    public String buildSummarySection()
    {
        return buildHighlights();
    }

    public String buildSection()
    {
        return buildClassifications();
    }

    /** The selection's visits and kilobytes per classification as rows, with their total. */
    public boolean loadClassifications()
    {
        resetState();
        // No categories means no section.
        if (currentGroupData == null || currentGroupData.categoryCount() <= 0)
            return false;
        int totalVisits = 0;
        double totalBytes = 0.0;
        // Always three rows, acceptable, not acceptable, then neutral, even at 0 visits;
        // categories hidden by the display policy are counted too.
        for (int rank : new int[] {CategoryConstants.acceptableIndex, CategoryConstants.notAcceptableIndex, CategoryConstants.neutralIndex})
        {
            int visits = 0;
            double bytes = 0.0;
            for (Map.Entry<Integer, ActivityCounts> e : currentGroupData.categoryEntries())
                if (getCategoryClassification(e.getKey().intValue()) == rank)
                {
                    visits += e.getValue().getVisits();
                    bytes += e.getValue().getBytes();
                }
            String name = CategoryConstants.getClassificationNameByShort((short) rank);
            addLabel(CategoryConstants.getLocalizedClassificationName(name));
            addColor(name);
            addValuePair(visits, bytes);
            totalVisits += visits;
            totalBytes += bytes;
        }
        // The total row carries visits only; the bytes are dropped.
        addRowCount(totalVisits, totalBytes);
        return true;
    }

    /**
     * Loads the sites of the selection's imported URLs: the query hands each of its records to the
     * report engine's site table, emptied first (the hourly totals carry no URL).
     */
    public void loadSummaryStatistics()
    {
        // A new table is set before shareTables runs.
        reportContext.reportEngine.summaryMap = new ObjectHashMap();
        reportContext.reportEngine.shareTables();
        getUrls();
    }

    public void loadLabels()
    {
        ReportStrings.loadGlobalStrings();
    }

    public void resetSectionBuffers()
    {
        firstSection = true;
        sectionBuffer = new StringBuffer();
    }

    /** Whether the selection has visits in the category. */
    public boolean hasCategoryData(int category)
    {
        return currentGroupData != null && currentGroupData.hasCategoryVisits(category);
    }

    /** Temporary files of the report are removed with the report data; none here. */
    public boolean deleteTempFile(String fileName)
    {
        return true;
    }

    /** The classification index (acceptable, unacceptable, neutral) of a category. */
    public int getCategoryClassification(int category)
    {
        wc.reporter.configurables.classification c = ClassifierRegistry.lookup(category);
        return (c == null) ? CategoryConstants.neutralIndex : c.classificationIndexGet();
    }

    public String getCategoryNameByIndex(String categoryName)
    {
        return formatCategoryName(categoryName);
    }

    /** An ID with its full name, where the entry has one. */
    public String buildDisplayFullName(String id, String displayId)
    {
        PolicyKey entry = StaticRegistry.getInstance().getTable().findNodeByName(id);
        // The full name is added only when set and different: "ab12" becomes "ab12 (Front Desk)".
        if (entry != null && entry.getFullname() != null && entry.getFullname().length() > 0 && !entry.getFullname().equals(displayId))
            return displayId + " (" + entry.getFullname() + ")";
        return displayId;
    }

    public String buildReportHeading(String title)
    {
        // A null or empty title gives no heading.
        return (title == null || title.length() == 0) ? "" : "<H2>" + esc(title) + "</H2>\n";
    }

    public String buildEvalInfo(boolean evaluation)
    {
        return buildLicenseNotice(evaluation);
    }

    public String buildConfigNotice(boolean evaluation)
    {
        return buildLicenseNotice(evaluation);
    }

    private static String esc(String text)
    {
        // Null escapes to an empty string, so callers need no null checks.
        return (text == null) ? "" : XmlUtil.escape(text);
    }
}
