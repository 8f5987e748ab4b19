/*
 * Builds the site analysis report for one group and id selection. The constructor sets up the
 * context, config and empty summary maps, then calls buildReport. supportMessage logs the request,
 * stores the group, selection and category, and loads data and policies. It then assembles either
 * the full set of section buffers or a no-data page, always followed by the footer. getGroupName
 * renders the supplemental categories table, which stays empty in summary-only reports.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

public class SiteAnalysisReport
  extends ReportBuilder
{
  private static String bundleName = "rbSiteAnalysis";

  public SiteAnalysisReport(ReportContext context, cfsCfgMaster config)
  {
    String str = "constructor";

    this.reportContext = context;
    this.config = config;
    this.summaryA = new ObjectHashMap();
    this.summaryB = new ObjectHashMap();

    this.idsWithVisits = 0;

    this.reportContext.errorCount = 25;

    buildReport();

    // Cleared after buildReport, so hasSampleData is false once the constructor returns.
    hasSampleData = false;
  }

  @Override
  public String supportMessage(String gId, String idSelection, String category, PolicyKey policy)
  {
    String str1 = "";

    StringBuffer buffer = new StringBuffer();

    // The log message is built only when pmin logging is ready, which avoids the string work
    // otherwise.
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "createReport", "Creating \"" + utilReportTypes.toString(this.reportContext.getReportParameters().getReportType()) + "\" Report for group \"" + gId + "\" / \"" + idSelection + "\"");
    }

    groupId = gId;
    groupName = ListMatcher.getDisplayNameInGroup(gId);
    idSelectionId = idSelection;
    categoryId = category;

    // Runs after categoryId is stored, before group and per-id data are looked up.
    resetErrorIndex();

    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    allIdData = getIdDataObjects(groupId, idSelectionId);

    loadPolicies(policy);

    // Same assembly order as the bandwidth report: header, contents, highlights, classification
    // data and the section buffers. Without data, it is the header and a no-data notice instead.
    if (fillBuffers())
    {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      // The header is inserted in front of whatever groupBuffer already holds.
      groupBuffer.insert(0, buildHeaderSection());

      buffer.append(groupBuffer.toString());

      buffer.append(buildTableOfContents());

      buffer.append(buildHighlights());

      if (cfsCfgMaster.licenseFeatures.isClassificationEnabled()) {
        dataBuffer.append(buildClassifications());
      }
      buffer.append(dataBuffer.toString());

      buffer.append(topCategoriesBuffer.toString());

      buffer.append(categoryInfoBuffer.toString());

      buffer.append(topUsersBuffer.toString());

      buffer.append(acceptableBuffer.toString());

      buffer.append(unacceptableBuffer.toString());

      buffer.append(neutralBuffer.toString());

      buffer.append(hourlyBuffer.toString());

      buffer.append(appendixBuffer.toString());
    } else {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());

      buffer.append(groupBuffer.toString());

      buffer.append(noDataBuffer.toString());
    }

    buffer.append(footerBuffer.toString());

    return buffer.toString();
  }

  @Override
  public String getGroupName()
  {
    StringBuffer buffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(19, new Object[0]);
    // Progress is reported and advanced by 3 percent even when the section is hidden.
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategoriesSupplemental")) {
      int type = 1;
      if (this.reportContext.getReportParameters().isSummaryOnly()) {
        type = 3;
      }

      // Summary-only reports return an empty section. Otherwise the supplemental rows are loaded
      // with type 1, and an empty string is returned if none load.
      if ((this.reportContext.getReportParameters().isSummaryOnly()) || 
        (!loadActivityTopCategories("Supplemental", type)))
        return buffer.toString();
      ReportStrings.setPropsLoaded(false);
      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, true, true, true, false, true, ReportStrings.supplementalActivityLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, false, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return buffer.toString();
  }

  @Override
  public String getReportTag() {
    return bundleName;
  }
}
