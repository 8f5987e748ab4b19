package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

/**
 * Report builder for site analysis. The constructor wires the session and configuration, then runs
 * buildReport before any per-group call.
 */
public class SiteAnalysisReport
  extends ReportBuilder
{
  private static String bundleName = "rbSiteAnalysis";

  public SiteAnalysisReport(ReportContext paramReportSession, cfsCfgMaster paramCfsCfgMaster)
  {
    String str = "constructor";

    this.reportContext = paramReportSession;
    this.config = paramCfsCfgMaster;
    this.summaryA = new ObjectHashMap();
    this.summaryB = new ObjectHashMap();

    this.idsWithVisits = 0;

    // Sets the session's error count to 25 before buildReport runs, so the build sees this value.
    this.reportContext.errorCount = 25;

    // buildReport runs inside the constructor, so hasSampleData is still set to false only after
    // it returns and overrides anything the build left there.
    buildReport();

    hasSampleData = false;
  }

  @Override
  public String supportMessage(String paramString1, String paramString2, String paramString3, PolicyKey paramPolicyKey)
  {
    String str1 = "";

    StringBuffer localStringBuffer1 = new StringBuffer();

    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "createReport", "Creating \"" + utilReportTypes.toString(this.reportContext.getReportParameters().getReportType()) + "\" Report for group \"" + paramString1 + "\" / \"" + paramString2 + "\"");
    }

    groupId = paramString1;
    groupName = ListMatcher.getDisplayNameInGroup(paramString1);
    idSelectionId = paramString2;
    categoryId = paramString3;

    resetErrorIndex();

    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    allIdData = getIdDataObjects(groupId, idSelectionId);

    loadPolicies(paramPolicyKey);

    // The elapsed time is taken before the header is built in both branches, so the header can
    // show it. Sections that come after the header are not counted in that time.
    if (fillBuffers())
    {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());

      localStringBuffer1.append(groupBuffer.toString());

      localStringBuffer1.append(buildTableOfContents());

      localStringBuffer1.append(buildHighlights());

      // The classifications table is appended to dataBuffer only when the licence enables
      // classification. Otherwise dataBuffer is appended exactly as fillBuffers left it.
      if (cfsCfgMaster.licenseFeatures.isClassificationEnabled()) {
        dataBuffer.append(buildClassifications());
      }
      localStringBuffer1.append(dataBuffer.toString());

      localStringBuffer1.append(topCategoriesBuffer.toString());

      localStringBuffer1.append(categoryInfoBuffer.toString());

      localStringBuffer1.append(topUsersBuffer.toString());

      localStringBuffer1.append(acceptableBuffer.toString());

      localStringBuffer1.append(unacceptableBuffer.toString());

      localStringBuffer1.append(neutralBuffer.toString());

      localStringBuffer1.append(hourlyBuffer.toString());

      localStringBuffer1.append(appendixBuffer.toString());
    } else {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());

      localStringBuffer1.append(groupBuffer.toString());

      localStringBuffer1.append(noDataBuffer.toString());
    }

    localStringBuffer1.append(footerBuffer.toString());

    return localStringBuffer1.toString();
  }

  @Override
  public String getGroupName()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(19, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategoriesSupplemental")) {
      int i = 1;
      // In summary-only mode the method returns before building the table, so the load count of 3
      // set here is never used.
      if (this.reportContext.getReportParameters().isSummaryOnly()) {
        i = 3;
      }

      if ((this.reportContext.getReportParameters().isSummaryOnly()) || 
        (!loadActivityTopCategories("Supplemental", i)))
        return localStringBuffer.toString();
      ReportStrings.setPropsLoaded(false);
      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, true, true, true, false, true, ReportStrings.supplementalActivityLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, false, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String getReportTag() {
    return bundleName;
  }
}
