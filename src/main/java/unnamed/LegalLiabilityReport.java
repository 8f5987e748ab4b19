/*
 * Builds the legal liability report for a group as one string. The constructor clears the
 * summaries, sets an error count of 25 and runs execute() before any group is handled.
 * supportMessage loads group and per-id data and policies, then calls fillBuffers: on false it
 * emits the header and no-data text, otherwise the header, contents, highlights, classifications
 * and sections. The classification-related buffers that appear depend on the license feature. The
 * footer ends both paths.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Legal liability report.
 */
public class LegalLiabilityReport extends ReportBuilder
{
    private static String reportKey = "rbLegalLiability";

    /**
     * Constructor for LegalLiabilityReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public LegalLiabilityReport(ReportContext sess, cfsCfgMaster config)
    {
        final String methodName = "constructor";

        this.reportContext= sess;
        this.config = config;

        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        // Set before execute() so the run sees this value.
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
        // Needs categoryId already stored on the instance.
        resetErrorIndex();
        currentGroupData = getGroupDataObject(this.groupId, this.idSelectionId);
        allIdData = getIdDataObjects(this.groupId, this.idSelectionId);

        this.loadPolicies(policyKey);

        // Decides between the no-data page and the full page.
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

            // The header is inserted at the front of groupBuffer.
            groupBuffer.insert(0, this.buildHeaderSection());
            buffer.append(groupBuffer.toString());

            buffer.append(this.buildTableOfContents());
            buffer.append(this.buildHighlights());

            dataBuffer.append(this.buildClassifications());
            buffer.append(dataBuffer.toString());

            buffer.append(topCategoriesBuffer.toString());
            buffer.append(categoryInfoBuffer.toString());
            buffer.append(topUsersBuffer.toString());
            // Without the classification license only the neutral buffer is written. With it, each
            // of acceptable, unacceptable and neutral is appended in that order when it is
            // non-null.
            if ( ! cfsCfgMaster.licenseFeatures.isClassificationEnabled() )
            {
                buffer.append(neutralBuffer.toString());
            }
            else
            {
                if(acceptableBuffer != null)
                buffer.append(acceptableBuffer.toString());
                if (unacceptableBuffer != null)
                buffer.append(unacceptableBuffer.toString());
                if (neutralBuffer != null)
                buffer.append(neutralBuffer.toString());
            }
            // Hourly and appendix follow regardless of the license branch.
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
