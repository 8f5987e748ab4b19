/*
 * Builds the custom categories report for one group as a single string. The constructor sets up
 * empty summary maps and a zero id count, puts an error count of 25 on the shared context, runs
 * execute() from ReportBuilder and then clears hasSampleData. supportMessage stores the group,
 * selection and category in inherited fields, loads the group data, the per-id data and the
 * policies, and calls fillBuffers. Its result picks either a header with the no-data text or the
 * header followed by every section buffer; the footer closes both paths.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Custom categories report.
 */
public class CustomCategoriesReport extends ReportBuilder
{
    private static String reportKey = "rbCustomCategories";

    /**
     * Constructor for CustomCategoriesReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public CustomCategoriesReport(ReportContext sess, cfsCfgMaster config)
    {
        final String methodName = "constructor";

        this.reportContext= sess;
        this.config = config;

        // Empty maps and a zero count, so execute() starts from fresh totals for this report.
        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        // Set on the shared ReportContext before execute() runs; NetworkInfoReport sets 100 at
        // this point instead.
        reportContext.errorCount = 25;
        execute();
        // Reset after execute() returns, so the object leaves construction with the flag false
        // whatever execute() set.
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
    public String supportMessage(String groupId, String idSelectionId,
                                 String categoryId, PolicyKey policyKey)
    {
        final String methodName = "createReport";

        StringBuffer buffer = new StringBuffer();

        this.groupId = groupId;
        this.groupName = ListMatcher.getDisplayNameInGroup(groupId);
        this.idSelectionId = idSelectionId;
        this.categoryId = categoryId;
        // Called only after the fields above hold this call's group and category.
        resetErrorIndex();
        currentGroupData = getGroupDataObject(this.groupId, this.idSelectionId);
        allIdData = getIdDataObjects(this.groupId, this.idSelectionId);

        this.loadPolicies(policyKey);

        // A false result takes the short path: header plus the no-data buffer only.
        boolean filled = this.fillBuffers();
        if (! filled)
        {
            // Timing is stamped before buildHeaderSection() in both branches.
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime, reportContext.endTime);
            // The header goes in front of the group buffer's existing text, not after it.
            groupBuffer.insert(0, this.buildHeaderSection());

            buffer.append(groupBuffer.toString());

            buffer.append(noDataBuffer.toString());
        }
        else
        {
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime, reportContext.endTime);

            groupBuffer.insert(0, this.buildHeaderSection());
            buffer.append(groupBuffer.toString());

            buffer.append(this.buildTableOfContents());
            buffer.append(this.buildHighlights());

            // Classifications are added after anything dataBuffer already holds, and then the
            // whole buffer is copied out.
            dataBuffer.append(this.buildClassifications());
            buffer.append(dataBuffer.toString());

            // Section order here is the page order: top categories, category info, top users, the
            // three classification buffers, hourly, appendix.
            buffer.append(topCategoriesBuffer.toString());
            buffer.append(categoryInfoBuffer.toString());
            buffer.append(topUsersBuffer.toString());
            buffer.append(acceptableBuffer.toString());
            buffer.append(unacceptableBuffer.toString());
            buffer.append(neutralBuffer.toString());
            buffer.append(hourlyBuffer.toString());
            buffer.append(appendixBuffer.toString());
        }
        buffer.append(footerBuffer.toString());

        return buffer.toString();
    }

    public String getReportTag()
    {
        return reportKey;
    }
}
