/*
 * Builds the network information report, with pmin log lines at the start and end of construction
 * and of supportMessage. Construction sets an error count of 100 and runs execute().
 * supportMessage gathers group data and policies, and after a successful fill it adds
 * classifications only under the classification license. It then uses checkNoData to choose
 * between the no-data text and the data, top categories, category info, hourly and appendix
 * buffers. Its own table of contents has no per-category block. The hourly section adds a
 * bytes-read table, and getGroupName builds a supplemental top-categories table.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Network information report.
 */
public class NetworkInfoReport extends ReportBuilder
{
    private static String reportKey = "rbNetworkInfo";

    /**
     * Constructor for NetworkInfoReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public NetworkInfoReport(ReportContext sess, cfsCfgMaster config)
    {
        final String methodName = "constructor";

        // Logging calls are guarded by pminReady, so no message is built when that level is off.
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(reportKey, methodName, "BEGIN...");
        }

        this.reportContext = sess;
        this.config = config;
        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        // Higher than the 25 the other reports in this package set.
        reportContext.errorCount = 100;
        execute();
        hasSampleData = false;

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(reportKey, methodName, "END.");
        }
    }

    /**
     * Constructs network information report.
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

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(reportKey, methodName, "BEGIN...");
        }

        StringBuffer buffer = new StringBuffer();

        this.groupId = groupId;
        this.groupName = ListMatcher.getDisplayNameInGroup(groupId);
        this.idSelectionId = idSelectionId;
        this.categoryId = categoryId;
        resetErrorIndex();
        currentGroupData = getGroupDataObject(this.groupId, this.idSelectionId);
        allIdData = getIdDataObjects(this.groupId, this.idSelectionId);

        this.loadPolicies(policyKey);

        // A false result gives the header and the no-data text, with nothing else.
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

            groupBuffer.insert(0, this.buildHeaderSection());
            buffer.append(groupBuffer.toString());

            buffer.append(this.buildTableOfContents());

            buffer.append(this.buildHighlights());

            //classifications are only built when that license feature is on
            if (cfsCfgMaster.licenseFeatures.isClassificationEnabled())
            {
                // When unlicensed, nothing is added and dataBuffer keeps whatever it already held.
                dataBuffer.append(this.buildClassifications());
            }

            // Checked even after fillBuffers succeeded; when true, the group and no-data buffers
            // are written in place of the sections.
            if (checkNoData())
            {
                buffer.append(groupBuffer.toString());

                buffer.append(noDataBuffer.toString());
            }
            else
            {
                // Top users and the three classification-split buffers are not part of this
                // report.
                buffer.append(dataBuffer.toString());

                buffer.append(topCategoriesBuffer.toString());
                buffer.append(categoryInfoBuffer.toString());
                buffer.append(hourlyBuffer.toString());
                buffer.append(appendixBuffer.toString());
            }
        }
        // Written on both paths, after every branch.
        buffer.append(footerBuffer.toString());

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(reportKey, methodName, "END.");
        }

        return buffer.toString();
    }

    /**
     * @return The table of contents section of the Report
     */
    public String buildTableOfContents()
    {
        final String methodName = "buildTableOfContents";

        StringBuffer buffer = new StringBuffer();
        reportWriter.updateTiming(reportContext);
        // Progress moves 3 points even when the toc is hidden.
        reportWriter.formatStatus(17, new Object[0]);
        reportWriter.setPercent(reportWriter.getPercent() + 3);

        if (reportContext.getJobRequest().getSectionSettings().isSectionDisplayed(
                    "toc"))
        {
            String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
            String colHeader = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
            String detail = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
            String footer = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

            // Slots 0 and 1 hold the title, slot 2 the column heading, and slots 3 and 4 each
            // row's key and text, overwritten row by row.
            Object[] params = new Object[5];
            this.resetState();

            //TOC Header
            params[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
            params[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
            buffer.append(utilProperties.format(header, params));

            //Start of Content
            params[2] = utilProperties.getPropValue("propsReportLabels", "toc.topcatsorusers", "ERROR");
            buffer.append(utilProperties.format(colHeader, params));

            // Only two content rows: classifications and categories, with no top users row.
            params[3] = ReportStrings.visitsByClassificationLabel;
            params[4] = ReportStrings.visitsByClassificationLabel;
            buffer.append(utilProperties.format(detail, params));

            params[3] = ReportStrings.visitsByCategoryLabel;
            params[4] = ReportStrings.visitsByCategoryLabel;
            buffer.append(utilProperties.format(detail, params));

            //Appendix and ETC
            params[2] = utilProperties.getPropValue("propsReportLabels", "toc.hourlyorappendix", "ERROR");
            buffer.append(utilProperties.format(colHeader, params));

            params[3] = ReportStrings.hourlyVisitsLabel;
            params[4] = ReportStrings.hourlyVisitsLabel;
            buffer.append(utilProperties.format(detail, params));

            // This report adds a bytes-read row after the hourly visits row.
            params[3] = ReportStrings.hourlyBytesReadLabel;
            params[4] = ReportStrings.hourlyBytesReadLabel;
            buffer.append(utilProperties.format(detail, params));

            params[3] = reportVersionLabel;
            params[4] = reportVersionLabel;
            buffer.append(utilProperties.format(detail, params));

            // The footer is not run through format, unlike the rows.
            buffer.append(footer);
        }

        return buffer.toString();
    }

    /**
     * Builds the supplemental top categories section.
     * @return String
     */
    public String getGroupName()
    {
        // Progress is updated even when the topCategories section is hidden.
        StringBuffer buffer = new StringBuffer();
        reportWriter.updateTiming(reportContext);
        reportWriter.formatStatus(19, new Object[0]);
        reportWriter.setPercent(reportWriter.getPercent() + 3);

        if (reportContext.getJobRequest().getSectionSettings().isSectionDisplayed(
                    "topCategories"))
        {
            // Mask 1 by default and 3 when full detail is requested; it is passed with the
            // Supplemental label to the loader.
            int thisMask = 1;

            if (reportContext.getJobRequest().isFullDetail())
            {
                thisMask = 3;
            }

            // The table is built only when the loader returns true; otherwise an empty string
            // comes back.
            if (
                    this.loadActivityTopCategories(
                            "Supplemental", thisMask))
            {
                // The props-loaded flag is cleared before the table is built and again afterwards.
                ReportStrings.setPropsLoaded(false);
                // The element, count, double, percentage, color and formatter arrays passed here
                // are inherited fields.
                buffer.append(
                    ReportStrings.buildPercentageTable(
                        reportContext.getJobRequest().isFullDetail(), 
                        cfsCfgMaster.licenseFeatures.isClassificationEnabled(), 
                        "rbHighLevel", 
                        ReportStrings.infoLabel,
                        ReportStrings.infoLabel, true, true, true, true,
                        true, ReportStrings.supplementalActivityLabel, 2, elementNames, counts, countsSecondary, countsTertiary, 
                        	doubles, doublesSecondary, doublesTertiary, this.config.getTableDisplayOption(), percentages, colors, formatters, true, 99999, "", 
                        	ReportStrings.tip2));
                ReportStrings.setPropsLoaded(false);
            }
        }

        return buffer.toString();
    }

    /** Hourly visits, then the hourly bytes read its contents name. */
    public String buildHourlyActivity()
    {
        // The superclass's hourly visits come first, and the bytes table from buildHourlyBytes()
        // is joined after it.
        return super.buildHourlyActivity() + buildHourlyBytes();
    }

    /**
     * @return the report key
     */
    public String getReportTag()
    {
        return reportKey;
    }
}
