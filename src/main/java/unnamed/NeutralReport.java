/*
 * Builds the neutral visits report for a group. The constructor clears the summary maps, sets an
 * error count of 25 and runs execute(). supportMessage loads group and per-id data and policies,
 * then calls fillBuffers: on false it emits the header and no-data text, otherwise the header,
 * contents, highlights and a smaller set of section buffers. Classifications contribute nothing
 * because buildClassifications is overridden to return an empty string.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Neutral visits report.
 */
public class NeutralReport extends ReportBuilder
{
    private static String reportKey = "rbNeutral";

    /**
     * Constructor for NeutralReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public NeutralReport(ReportContext sess, cfsCfgMaster config)
    {
        this.reportContext= sess;
        this.config = config;

        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        // Stored on the shared context before execute() runs.
        reportContext.errorCount = 25;
        execute();
        hasSampleData = false;
    }

    /**
     * Builds the report for a group.
     * @param groupId      String
     * @param idSelectionId      String
     * @param categoryId String
     * @param policyKey  PolicyKey
     * @return String
     */
    public String supportMessage(String groupId, String idSelectionId, String categoryId, PolicyKey policyKey)
    {
        final String methodName = "createReport";

        StringBuffer buffer = new StringBuffer();

        this.groupId = groupId;
        this.groupName = ListMatcher.getDisplayNameInGroup(groupId);
        this.idSelectionId = idSelectionId;
        this.categoryId = categoryId;
        // Works from the categoryId stored just above.
        resetErrorIndex();
        currentGroupData = getGroupDataObject(this.groupId, this.idSelectionId);
        allIdData = getIdDataObjects(this.groupId, this.idSelectionId);

        this.loadPolicies(policyKey);

        // On false, only the header and the no-data text are written before the footer.
        boolean filled = this.fillBuffers();
        if (! filled)
        {
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime,reportContext.endTime);
            groupBuffer.insert(0, this.buildHeaderSection());

            buffer.append(groupBuffer.toString());

            buffer.append(noDataBuffer.toString());
        }
        else
        {
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime,reportContext.endTime);

            // Header text is placed ahead of groupBuffer's existing content.
            groupBuffer.insert(0, this.buildHeaderSection());
            buffer.append(groupBuffer.toString());

            buffer.append(this.buildTableOfContents());
            buffer.append(this.buildHighlights());

            // Adds nothing, because the override below returns an empty string.
            dataBuffer.append(this.buildClassifications());
            buffer.append(dataBuffer.toString());

            buffer.append(topCategoriesBuffer.toString());
            // Category info and the acceptable and unacceptable buffers are left out; only neutral
            // of the three classification buffers is written.
            buffer.append(topUsersBuffer.toString());
            buffer.append(neutralBuffer.toString());
            buffer.append(hourlyBuffer.toString());
            buffer.append(appendixBuffer.toString());
        }
        buffer.append(footerBuffer.toString());

        return buffer.toString();
    }

    /**
     * Returning empty keeps classification text out of dataBuffer for this report.
     */
    public String buildClassifications()
    {
        return "";
    }

    public String getReportTag()
    {
        return reportKey;
    }
}
