package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

/**
 * Bandwidth (bytes read) variant of the site analysis report. It overrides the labels and
 * sections, and the hourly section is always empty.
 */
public class BandwidthAnalysisReport
  extends ReportBuilder
{
  private static String bundleName = "rbSiteAnalysisBandwidth";

  public BandwidthAnalysisReport(ReportContext paramReportSession, cfsCfgMaster paramCfsCfgMaster)
  {
    this.reportContext = paramReportSession;
    this.config = paramCfsCfgMaster;
    this.summaryA = new ObjectHashMap();
    this.summaryB = new ObjectHashMap();

    this.idsWithVisits = 0;

    this.reportContext.errorCount = 25;

    // buildReport runs inside the constructor, which is why hasSampleData is cleared only after it
    // returns.
    buildReport();

    hasSampleData = false;
  }

  @Override
  public void loadLabels()
  {
    evaluationText = utilProperties.getPropValue("propsReportLabels", "allUserSummary", "ERROR");

    customerText = utilProperties.getPropValue("propsReportLabels", "topNonCatWebSites", "ERROR");

    topWebSitesLabel = utilProperties.getPropValue("propsReportLabels", "topWebSites", "ERROR");

    highlightsLabel = utilProperties.getPropValue("propsReportLabels", "reportHighlights", "ERROR");

    hourlyInfoLabel = utilProperties.getPropValue("propsReportLabels", "hourlyInfo", "ERROR");

    reportVersionLabel = ReportStrings.appendixLabel;

    // One argument slot is reused for three lookups of the same classificationBytesRead pattern,
    // each with a different classification name.
    Object[] arrayOfObject = { "" };

    categoryActivityLabel = utilProperties.getPropValue("propsReportLabels", "catBytesRead", "ERROR");

    topIdActivityLabel = utilProperties.getPropValue("propsReportLabels", "topIdBytesRead", "ERROR");

    arrayOfObject[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getAcceptableSetName());

    classificationActivityLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", arrayOfObject);

    arrayOfObject[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNotAcceptableSetName());

    classificationVolumeLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", arrayOfObject);

    arrayOfObject[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNeutralSetName());

    // Without classification licensing, the neutral label's argument falls back to the fixed text
    // "Individual Category".
    if (!cfsCfgMaster.licenseFeatures.isClassificationEnabled()) {
      arrayOfObject[0] = "Individual Category";
    }

    classificationDetailLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", arrayOfObject);
  }

  @Override
  public String supportMessage(String paramString1, String paramString2, String paramString3, PolicyKey paramPolicyKey)
  {
    String str = "";

    StringBuffer localStringBuffer = new StringBuffer();

    groupId = paramString1;
    groupName = ListMatcher.getDisplayNameInGroup(paramString1);
    idSelectionId = paramString2;
    categoryId = paramString3;

    resetErrorIndex();

    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    allIdData = getIdDataObjects(groupId, idSelectionId);

    loadPolicies(paramPolicyKey);

    // Same assembly order as the site analysis report. The elapsed time is stamped before the
    // header so the header can include it.
    if (fillBuffers())
    {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());

      localStringBuffer.append(groupBuffer.toString());

      localStringBuffer.append(buildTableOfContents());

      localStringBuffer.append(buildHighlights());

      // The classifications table goes into dataBuffer only when classification is licensed.
      if (cfsCfgMaster.licenseFeatures.isClassificationEnabled()) {
        dataBuffer.append(buildClassifications());
      }
      localStringBuffer.append(dataBuffer.toString());

      localStringBuffer.append(topCategoriesBuffer.toString());

      localStringBuffer.append(categoryInfoBuffer.toString());

      localStringBuffer.append(topUsersBuffer.toString());

      localStringBuffer.append(acceptableBuffer.toString());

      localStringBuffer.append(unacceptableBuffer.toString());

      localStringBuffer.append(neutralBuffer.toString());

      localStringBuffer.append(hourlyBuffer.toString());

      localStringBuffer.append(appendixBuffer.toString());
    } else {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      groupBuffer.insert(0, buildHeaderSection());

      localStringBuffer.append(groupBuffer.toString());

      localStringBuffer.append(noDataBuffer.toString());
    }

    localStringBuffer.append(footerBuffer.toString());

    return localStringBuffer.toString();
  }

  @Override
  public String buildTableOfContents()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(17, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("toc"))
    {
      String str0 = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");

      String str1 = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");

      String str2 = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");

      String str3 = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

      // Five format arguments: 0 is the header, 1 is the label, 2 is the group caption, and 3 and
      // 4 are the entry key and the entry text. Slots 0 to 2 stay set while later rows overwrite 3
      // and 4.
      Object[] arrayOfObject = new Object[5];

      resetState();

      arrayOfObject[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");

      arrayOfObject[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

      // The header is formatted before slot 2 is filled, so any slot-2 placeholder in the header
      // template sees null.
      localStringBuffer.append(utilProperties.format(str0, arrayOfObject));

      arrayOfObject[2] = utilProperties.getPropValue("propsReportLabels", "toc.topcatsorusers", "ERROR");

      localStringBuffer.append(utilProperties.format(str1, arrayOfObject));

      // For these fixed entries the label serves as both the key and the display text.
      arrayOfObject[3] = ReportStrings.bytesReadByClassificationLabel;
      arrayOfObject[4] = ReportStrings.bytesReadByClassificationLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      arrayOfObject[3] = ReportStrings.bytesReadByCategoryLabel;
      arrayOfObject[4] = ReportStrings.bytesReadByCategoryLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      arrayOfObject[3] = ReportStrings.topUsersBytesReadLabel;
      arrayOfObject[4] = ReportStrings.topUsersBytesReadLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      arrayOfObject[2] = utilProperties.getPropValue("propsReportLabels", "toc.hourlyorappendix", "ERROR");

      localStringBuffer.append(utilProperties.format(str1, arrayOfObject));

      arrayOfObject[3] = ReportStrings.hourlyBytesReadLabel;
      arrayOfObject[4] = ReportStrings.hourlyBytesReadLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      arrayOfObject[3] = reportVersionLabel;
      arrayOfObject[4] = reportVersionLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      boolean bool = false;

      // the per-category section is listed only if some displayed category has data
      for (Map.Entry localEntry2 : currentGroupData.categoryEntries()) {
        Integer localInteger = (Integer)localEntry2.getKey();
        ActivityCounts localCategoryCounts = (ActivityCounts)localEntry2.getValue();

        // A category counts when it is disabled and has any visits, or when it is enabled and has
        // filtered visits.
        if (((!listhackInterface.getInstance().isCategoryEnabled(localInteger.intValue())) && (localCategoryCounts.hasVisits())) || ((listhackInterface.getInstance().isCategoryEnabled(localInteger.intValue())) && (localCategoryCounts.hasFilteredVisits())))
        {
          // Any one qualifying category that is also set for display is enough, so the loop stops
          // at the first match.
          if (displayCategoriesPolicy.isCategoryDisplayOn(localInteger.intValue())) {
            bool = true;
            break;
          }
        }
      }

      if (bool)
      {
        arrayOfObject[2] = utilProperties.getPropValue("propsReportLabels", "toc.topusersincat", "ERROR");

        localStringBuffer.append(utilProperties.format(str1, arrayOfObject));

        Set localSet1 = listhackInterface.getInstance().getCategorySet();

        // The category set is copied into a TreeSet so entries are listed in natural order. The
        // elements must therefore be mutually comparable.
        Set localSet2 = new TreeSet();
        localSet2.addAll(localSet1);
        for (Category localUserIdentity : (Set<Category>) localSet2) {
          int n = listhackInterface.getInstance().getIndex(localUserIdentity);
          // Uses the same enabled/disabled visit test as the loop above, but this time per index
          // from the group's own data.
          if (((!listhackInterface.getInstance().isCategoryEnabled(n)) && (currentGroupData.hasCategoryVisits(n))) || ((listhackInterface.getInstance().isCategoryEnabled(n)) && (currentGroupData.hasFilteredCategoryVisits(n))))
          {
            if (displayCategoriesPolicy.isCategoryDisplayOn(n)) {
              arrayOfObject[3] = listhackInterface.getInstance().getCategoryKey(n);
              arrayOfObject[4] = getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(n));

              localStringBuffer.append(utilProperties.format(str2, arrayOfObject));
            }
          }
        }
      }

      localStringBuffer.append(str3);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String buildTopCategories()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(26, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategories"))
    {
      // Returns an empty section when loading the top categories fails.
      if (!loadActivityTopCategories("NOT Supplemental", 2))
        return localStringBuffer.toString();
      ReportStrings.setPropsLoaded(false);
      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, true, ReportStrings.bytesReadByCategoryLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String getGroupName()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(19, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategoriesSupplemental")) {
      // Returns an empty section when there are no supplemental categories to show.
      if (!loadActivityTopCategories("Supplemental", 2))
        return localStringBuffer.toString();
      ReportStrings.setPropsLoaded(false);
      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, true, ReportStrings.supplementalBytesReadLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, false, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String buildTopUsers()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(20, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topUsers"))
    {
      // Loads the top ids with argument 2 and false. The section stays empty when the load fails.
      if (!loadActivityTopIds(2, false))
        return localStringBuffer.toString();
      ReportStrings.setPropsLoaded(false);
      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, false, true, true, true, ReportStrings.topUsersBytesReadLabel, 6, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, footnote, ReportStrings.tip3));

      ReportStrings.setPropsLoaded(false);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String dumpInfoPerCategory(int paramInt1, int paramInt2)
  {
    StringBuffer localStringBuffer = new StringBuffer();

    // A classification index is rendered only if its own section (acceptable, unacceptable or
    // neutral) is switched on. Any other index yields an empty string.
    if (((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("acceptableCategories")) && (paramInt1 == CategoryConstants.acceptableIndex)) || ((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("unacceptableCategories")) && (paramInt1 == CategoryConstants.notAcceptableIndex)) || ((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("neutralCategories")) && (paramInt1 == CategoryConstants.neutralIndex)))
    {
      // categoryIndex is read after loadInfoPerCategory returns, so the display check tests
      // whatever index that load left.
      if (!loadInfoPerCategory(paramInt1, paramInt2, 2)) {
        return localStringBuffer.toString();
      }
      if (!displayCategoriesPolicy.isCategoryDisplayOn(categoryIndex)) {
        return localStringBuffer.toString();
      }
      String str1 = CategoryConstants.getClassificationNameByShort((short)paramInt1);

      String str2 = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getClassificationNameByShort((short)paramInt1));

      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", str1, str2, false, false, true, true, true, categoryFullName, 6, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, categoryFootnote, ReportStrings.tip4));
    }

    return localStringBuffer.toString();
  }

  @Override
  public String buildClassifications()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(24, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topClassifications"))
    {
      // The license check comes first, so loadClassifications is never called when classification
      // is not enabled.
      if ((!cfsCfgMaster.licenseFeatures.isClassificationEnabled()) || 
        (!loadClassifications()))
        return localStringBuffer.toString();
      ReportStrings.setPropsLoaded(false);
      // Unlike the other tables, this one passes 0 instead of 6 or 7 for the numeric argument.
      localStringBuffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, false, ReportStrings.bytesReadByClassificationLabel, 0, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, "", ReportStrings.tip1));

      ReportStrings.setPropsLoaded(false);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String buildHourlyActivity()
  {
    // Hourly activity is never shown in this report.
    return "";
  }

  @Override
  public void flushTotals() {
    // Flushing totals reloads the policies using totalAverage.
    loadPolicies(totalAverage);
  }

  @Override
  public void addRowCount(int paramInt, double paramDouble)
  {
    // Only the value is used. The count argument is ignored.
    addFormattedPercent(paramDouble);
  }

  public void addEntryValue(Object paramInt1, Object paramInt2, int paramInt3, double paramDouble)
  {
    // Only the second object and the double are used.
    addObjectValue(paramInt2, paramDouble);
  }

  public void addPair(int paramInt1, double paramDouble1, int paramInt2, double paramDouble2)
  {
    // Only the two doubles are kept, and both indices are dropped.
    addValuePair(paramDouble1, paramDouble2);
  }

  @Override
  public boolean hasCategoryData(int paramInt)
  {
    boolean bool = false;

    // Uses the non-short-circuit |, so both lookups always run. Only downloads or multimedia
    // categories count as having data.
    if (listhackInterface.getInstance().isDownloads(paramInt) | listhackInterface.getInstance().isMultimedia(paramInt))
      bool = true;
    return bool;
  }

  @Override
  public String getReportTag()
  {
    return bundleName;
  }
}
