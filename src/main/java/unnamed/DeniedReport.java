/*
 * Produces the denied visits report for a group and supplies its own table of contents.
 * Construction follows the other ReportBuilder reports but turns off visit counting on the job
 * request before execute() runs. supportMessage gathers the group data and policies, then emits
 * either the header with the no-data text, or the header, table of contents, highlights,
 * classifications and each section buffer in order. The footer closes both paths. The table of
 * contents lists fixed sections first and adds a per-category block only when some hidden,
 * displayable category has activity.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

/**
 * Denied visits report.
 */
public class DeniedReport extends ReportBuilder
{
    private static String reportKey = "rbDenied";

    /**
     * Constructor for DeniedReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public DeniedReport(ReportContext sess, cfsCfgMaster config)
    {
        final String methodName = "constructor";

        this.reportContext= sess;
        this.config = config;
        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        reportContext.errorCount = 25;
        // Visit counting is switched off on the job request before execute(), so the run that
        // follows sees that setting.
        reportContext.getJobRequest().setCountVisits(false);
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
        // Runs after categoryId is stored, so it works from this call's category.
        resetErrorIndex();
        currentGroupData = getGroupDataObject(this.groupId, this.idSelectionId);
        allIdData = getIdDataObjects(this.groupId, this.idSelectionId);

        this.loadPolicies(policyKey);

        // On false only the header and the no-data text are written; the section buffers are
        // skipped.
        boolean filled = this.fillBuffers();
        if (! filled)
        {
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime, reportContext.endTime);
            groupBuffer.insert(0, this.buildHeaderSection());

            buffer.append(groupBuffer.toString());

            buffer.append(noDataBuffer.toString());
        }
        else
        {
            reportContext.endTime = DateUtil.nowMillis();
            reportContext.elapsedTime = DateUtil.formatElapsedClock(
                    reportContext.startTime, reportContext.endTime);

            // Header text is put ahead of whatever groupBuffer already holds.
            groupBuffer.insert(0, this.buildHeaderSection());
            buffer.append(groupBuffer.toString());

            buffer.append(this.buildTableOfContents());
            buffer.append(this.buildHighlights());

            dataBuffer.append(this.buildClassifications());
            buffer.append(dataBuffer.toString());

            // Every section buffer is appended whether or not its section was filled.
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

    /**
     * @return The table of contents section of the Report
     */
    public String buildTableOfContents()
    {
        final String methodName = "buildTableOfContents";

        StringBuffer buffer = new StringBuffer();
        // Timing and the progress status are updated even when the toc section is hidden, and the
        // percent advances by 3 in either case.
        reportWriter.updateTiming(reportContext);
        reportWriter.formatStatus(17, new Object[0]);
        reportWriter.setPercent(reportWriter.getPercent() + 3);

        if (reportContext.getJobRequest().getSectionSettings().isSectionDisplayed(
                    "toc"))
        {
            String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
            String colHeader = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
            String detail = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
            String footer = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

            // One params array serves every row. Slots 0 and 1 hold the title labels, slot 2 the
            // current column heading, and slots 3 and 4 the row key and its shown text, which are
            // identical for the fixed rows. Each row overwrites slots 3 and 4.
            Object[] params = new Object[5];

            this.resetState();

            //TOC Header
            params[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
            params[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
            // The same array is passed each time; the templates choose which slots they use.
            buffer.append(utilProperties.format(header, params));

            //Start of Content
            params[2] = utilProperties.getPropValue("propsReportLabels", "toc.topcatsorusers", "ERROR");
            buffer.append(utilProperties.format(colHeader, params));

            // Three rows follow under the first column heading: classifications, categories and
            // top users.
            params[3] = ReportStrings.visitsByClassificationLabel;
            params[4] = ReportStrings.visitsByClassificationLabel;
            buffer.append(utilProperties.format(detail, params));

            params[3] = ReportStrings.visitsByCategoryLabel;
            params[4] = ReportStrings.visitsByCategoryLabel;
            buffer.append(utilProperties.format(detail, params));

            params[3] = ReportStrings.topUsersActivityLabel;
            params[4] = ReportStrings.topUsersActivityLabel;
            buffer.append(utilProperties.format(detail, params));

            //Appendix and ETC
            params[2] = utilProperties.getPropValue("propsReportLabels", "toc.hourlyorappendix", "ERROR");
            // A second column heading opens the hourly and version rows.
            buffer.append(utilProperties.format(colHeader, params));

            params[3] = ReportStrings.hourlyVisitsLabel;
            params[4] = ReportStrings.hourlyVisitsLabel;
            buffer.append(utilProperties.format(detail, params));

            // reportVersionLabel is an inherited field, not a ReportStrings constant.
            params[3] = reportVersionLabel;
            params[4] = reportVersionLabel;
            buffer.append(utilProperties.format(detail, params));

            //Show the following TOC item only if there is a hidden category that has visits.
            boolean display = false;

            // The scan stops at the first match. A category qualifies when it is hidden, the
            // display policy shows it, and it has the right kind of activity: visits if it is
            // disabled, hits if it is enabled. For example, a hidden enabled category with hits
            // but no visits qualifies, while a hidden disabled one with hits only does not.
            for (Map.Entry entry : currentGroupData.getCategoryEntries())
            {
                int ndx = ((Integer) entry.getKey()).intValue();
                ActivityCounts counts = (ActivityCounts) entry.getValue();

                if (
                        (
                            (
                                ! listhackInterface.getInstance().isCategoryEnabled(
                                    ndx) && counts.hasVisits()
                            )
                            ||
                                (
                                listhackInterface.getInstance().isCategoryEnabled(
                                    ndx) && counts.hasHits()
                                )
                        )
                        &&
                            (
                            listhackInterface.getInstance().isCategoryHidden(
                                ndx)
                            ) && displayCategoriesPolicy.isCategoryDisplayOn(ndx)
                    )
                {
                    display = true;

                    break; // stop loop
                }
            }

            // The extra column lists each category that passes the same rule, tested again through
            // the group data's per-index checks.
            if (display)
            {
                params[2] = utilProperties.getPropValue("propsReportLabels", "toc.topusersincat", "ERROR");
                buffer.append(utilProperties.format(colHeader, params));

                Set categoryCollection = listhackInterface.getInstance().getCategorySet();
                // Copying into a TreeSet puts the categories in their natural order, so the rows
                // come out sorted whatever order the source set has.
                Set categorySet = new TreeSet();

                categorySet.addAll(categoryCollection);

                for (Iterator iter = categorySet.iterator(); iter.hasNext();)
                {
                    Category category = (Category) iter.next();
                    int catIndex = listhackInterface.getInstance().getIndex(category);

                    if (
                            (
                                (
                                    ! listhackInterface.getInstance().isCategoryEnabled(
                                        catIndex) && currentGroupData.hasVisits(catIndex)
                                )
                                ||
                                    (
                                    listhackInterface.getInstance().isCategoryEnabled(
                                        catIndex) && currentGroupData.hasHits(
                                        catIndex)
                                    )
                            )
                            &&
                                (
                                listhackInterface.getInstance().isCategoryHidden(
                                    catIndex)
                                ) && displayCategoriesPolicy.isCategoryDisplayOn(catIndex)
                        )
                    {
                        // Slot 3 gets the category key and slot 4 the display name looked up from
                        // that same key.
                        params[3] = listhackInterface.getInstance().getCategoryKey(catIndex);
                        params[4] = this.getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(catIndex));
                        buffer.append(utilProperties.format(detail, params));
                    }
                }
            }

            // The footer is appended as it is, not passed through format.
            buffer.append(footer);
        }

        // Empty when the toc section is turned off.
        return buffer.toString();
    }


    public String getReportTag()
    {
        return reportKey;
    }
}
