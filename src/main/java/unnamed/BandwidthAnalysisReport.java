/*
 * Builds the bandwidth form of the site analysis report, in which the tables carry bytes-read
 * labels. The constructor stores the context and config and calls buildReport. supportMessage then
 * sets the group, selection and category, loads group and per-id data and policies, and checks
 * fillBuffers. When that finds data, it joins the header, contents, highlights and section buffers
 * in a fixed order; otherwise it outputs the header and a no-data notice. Each section builder
 * advances the progress display, checks that its section is switched on, and loads its rows. It
 * then renders them through ReportStrings.buildPercentageTable, returning an empty string when the
 * section is off or nothing loads.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;

public class BandwidthAnalysisReport
  extends ReportBuilder
{
  /**
   * Tag returned by getReportTag.
   */
  private static String bundleName = "rbSiteAnalysisBandwidth";

  public BandwidthAnalysisReport(ReportContext context, cfsCfgMaster config)
  {
    this.reportContext = context;
    this.config = config;
    this.summaryA = new ObjectHashMap();
    this.summaryB = new ObjectHashMap();

    this.idsWithVisits = 0;

    this.reportContext.errorCount = 25;

    buildReport();

    // Set after buildReport, so hasSampleData is false once construction ends, whatever
    // buildReport did with it.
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

    // A single slot is reused for each label below. The three classification labels share the
    // classificationBytesRead template and differ only in the name placed here.
    Object[] formatArgs = { "" };

    categoryActivityLabel = utilProperties.getPropValue("propsReportLabels", "catBytesRead", "ERROR");

    topIdActivityLabel = utilProperties.getPropValue("propsReportLabels", "topIdBytesRead", "ERROR");

    formatArgs[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getAcceptableSetName());

    classificationActivityLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", formatArgs);

    formatArgs[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNotAcceptableSetName());

    classificationVolumeLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", formatArgs);

    formatArgs[0] = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getNeutralSetName());

    // Without the classification feature, the third label names an individual category instead of
    // the neutral classification.
    if (!cfsCfgMaster.licenseFeatures.isClassificationEnabled()) {
      formatArgs[0] = "Individual Category";
    }

    classificationDetailLabel = utilProperties.getPropValue("propsReportLabels", "classificationBytesRead", "ERROR_classificationBytesRead", formatArgs);
  }

  @Override
  public String supportMessage(String gId, String idSelection, String category, PolicyKey policy)
  {
    String str = "";

    StringBuffer buffer = new StringBuffer();

    // These fields are stored first, so resetErrorIndex runs after categoryId is set and the
    // lookups below take the stored group and selection.
    groupId = gId;
    groupName = ListMatcher.getDisplayNameInGroup(gId);
    idSelectionId = idSelection;
    categoryId = category;

    resetErrorIndex();

    currentGroupData = getGroupDataObject(groupId, idSelectionId);
    allIdData = getIdDataObjects(groupId, idSelectionId);

    loadPolicies(policy);

    // fillBuffers chooses between the full report and the no-data page. Both paths stop the clock
    // before the header is built, and the footer follows either way.
    if (fillBuffers())
    {
      this.reportContext.endTime = DateUtil.nowMillis();
      this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);

      // The header is inserted in front of whatever groupBuffer already holds.
      groupBuffer.insert(0, buildHeaderSection());

      buffer.append(groupBuffer.toString());

      buffer.append(buildTableOfContents());

      buffer.append(buildHighlights());

      // Classification output is added to the end of dataBuffer only when that feature is
      // licensed.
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
  public String buildTableOfContents()
  {
    StringBuffer buffer = new StringBuffer();

    // Progress is reported and moved 3 percent forward even when the contents are hidden.
    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(17, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("toc"))
    {
      String headerTemplate = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");

      String labelTemplate = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");

      String entryTemplate = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");

      String footerTemplate = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

      Object[] formatArgs = new Object[5];

      resetState();

      formatArgs[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");

      formatArgs[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

      buffer.append(utilProperties.format(headerTemplate, formatArgs));

      // Two fixed label groups come first. The first covers the classification, category and
      // top-user byte tables; the second covers hourly and the appendix.
      formatArgs[2] = utilProperties.getPropValue("propsReportLabels", "toc.topcatsorusers", "ERROR");

      buffer.append(utilProperties.format(labelTemplate, formatArgs));

      formatArgs[3] = ReportStrings.bytesReadByClassificationLabel;
      formatArgs[4] = ReportStrings.bytesReadByClassificationLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      formatArgs[3] = ReportStrings.bytesReadByCategoryLabel;
      formatArgs[4] = ReportStrings.bytesReadByCategoryLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      formatArgs[3] = ReportStrings.topUsersBytesReadLabel;
      formatArgs[4] = ReportStrings.topUsersBytesReadLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      formatArgs[2] = utilProperties.getPropValue("propsReportLabels", "toc.hourlyorappendix", "ERROR");

      buffer.append(utilProperties.format(labelTemplate, formatArgs));

      formatArgs[3] = ReportStrings.hourlyBytesReadLabel;
      formatArgs[4] = ReportStrings.hourlyBytesReadLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      formatArgs[3] = reportVersionLabel;
      formatArgs[4] = reportVersionLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      boolean hasShownCategory = false;

      // the per-category section is listed only if some displayed category has data
      for (Map.Entry entry : currentGroupData.categoryEntries()) {
        Integer category = (Integer)entry.getKey();
        ActivityCounts categoryCounts = (ActivityCounts)entry.getValue();

        // A category qualifies if it is disabled and has any visits, or enabled and has filtered
        // visits. For example, an enabled category with visits but no filtered visits does not
        // qualify. It must also be switched on by the display policy, and the first match ends the
        // search.
        if (((!listhackInterface.getInstance().isCategoryEnabled(category.intValue())) && (categoryCounts.hasVisits())) || ((listhackInterface.getInstance().isCategoryEnabled(category.intValue())) && (categoryCounts.hasFilteredVisits())))
        {
          if (displayCategoriesPolicy.isCategoryDisplayOn(category.intValue())) {
            hasShownCategory = true;
            break;
          }
        }
      }

      if (hasShownCategory)
      {
        formatArgs[2] = utilProperties.getPropValue("propsReportLabels", "toc.topusersincat", "ERROR");

        buffer.append(utilProperties.format(labelTemplate, formatArgs));

        Set categorySet = listhackInterface.getInstance().getCategorySet();

        // Copying into a TreeSet yields the categories in their natural order, without duplicates.
        Set sortedCategories = new TreeSet();
        sortedCategories.addAll(categorySet);
        for (Category cat : (Set<Category>) sortedCategories) {
          int index = listhackInterface.getInstance().getIndex(cat);
          // Same qualifying test as the loop above, here applied through the group data's
          // per-index queries.
          if (((!listhackInterface.getInstance().isCategoryEnabled(index)) && (currentGroupData.hasCategoryVisits(index))) || ((listhackInterface.getInstance().isCategoryEnabled(index)) && (currentGroupData.hasFilteredCategoryVisits(index))))
          {
            if (displayCategoriesPolicy.isCategoryDisplayOn(index)) {
              // The category key fills the first entry slot, and the localised name found by that
              // key fills the second.
              formatArgs[3] = listhackInterface.getInstance().getCategoryKey(index);
              formatArgs[4] = getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(index));

              buffer.append(utilProperties.format(entryTemplate, formatArgs));
            }
          }
        }
      }

      buffer.append(footerTemplate);
    }

    return buffer.toString();
  }

  @Override
  public String buildTopCategories()
  {
    StringBuffer buffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(26, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategories"))
    {
      // An empty string is returned when no top-category rows load. setPropsLoaded(false) is
      // called on both sides of the table build.
      if (!loadActivityTopCategories("NOT Supplemental", 2))
        return buffer.toString();
      ReportStrings.setPropsLoaded(false);
      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, true, ReportStrings.bytesReadByCategoryLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return buffer.toString();
  }

  @Override
  public String getGroupName()
  {
    StringBuffer buffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(19, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topCategoriesSupplemental")) {
      // Same steps as buildTopCategories, but with the Supplemental rows and the supplemental
      // bytes-read label.
      if (!loadActivityTopCategories("Supplemental", 2))
        return buffer.toString();
      ReportStrings.setPropsLoaded(false);
      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, true, ReportStrings.supplementalBytesReadLabel, 7, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, false, 99999, "", ReportStrings.tip2));

      ReportStrings.setPropsLoaded(false);
    }

    return buffer.toString();
  }

  @Override
  public String buildTopUsers()
  {
    StringBuffer buffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(20, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topUsers"))
    {
      // An empty string is returned when no top-id rows load. This table carries the footnote left
      // by the loading step.
      if (!loadActivityTopIds(2, false))
        return buffer.toString();
      ReportStrings.setPropsLoaded(false);
      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, false, true, true, true, ReportStrings.topUsersBytesReadLabel, 6, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, footnote, ReportStrings.tip3));

      ReportStrings.setPropsLoaded(false);
    }

    return buffer.toString();
  }

  @Override
  public String dumpInfoPerCategory(int classification, int category)
  {
    StringBuffer buffer = new StringBuffer();

    // Each classification is drawn only when its own section is displayed. A classification
    // matching none of the three gives an empty string.
    if (((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("acceptableCategories")) && (classification == CategoryConstants.acceptableIndex)) || ((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("unacceptableCategories")) && (classification == CategoryConstants.notAcceptableIndex)) || ((this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("neutralCategories")) && (classification == CategoryConstants.neutralIndex)))
    {
      if (!loadInfoPerCategory(classification, category, 2)) {
        return buffer.toString();
      }
      // The display policy is consulted only after loading, using categoryIndex.
      if (!displayCategoriesPolicy.isCategoryDisplayOn(categoryIndex)) {
        return buffer.toString();
      }
      // Both the plain classification name and its localised form are passed to the table.
      String classificationName = CategoryConstants.getClassificationNameByShort((short)classification);

      String localizedName = CategoryConstants.getLocalizedClassificationName(CategoryConstants.getClassificationNameByShort((short)classification));

      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", classificationName, localizedName, false, false, true, true, true, categoryFullName, 6, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, categoryFootnote, ReportStrings.tip4));
    }

    return buffer.toString();
  }

  @Override
  public String buildClassifications()
  {
    StringBuffer buffer = new StringBuffer();

    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(24, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("topClassifications"))
    {
      // The license check comes first, so loadClassifications is never called when classification
      // is unlicensed. Either failure yields an empty section.
      if ((!cfsCfgMaster.licenseFeatures.isClassificationEnabled()) || 
        (!loadClassifications()))
        return buffer.toString();
      ReportStrings.setPropsLoaded(false);
      buffer.append(ReportStrings.buildPercentageTable(false, cfsCfgMaster.licenseFeatures.isClassificationEnabled(), "rbHighLevel", ReportStrings.infoLabel, ReportStrings.infoLabel, false, true, true, true, false, ReportStrings.bytesReadByClassificationLabel, 0, elementNames, counts, countsSecondary, countsTertiary, doubles, doublesSecondary, doublesTertiary, this.config.getChartSettings(), percentages, colors, formatters, true, 99999, "", ReportStrings.tip1));

      ReportStrings.setPropsLoaded(false);
    }

    return buffer.toString();
  }

  @Override
  public String buildHourlyActivity()
  {
    // No hourly table is produced by this report.
    return "";
  }

  @Override
  public void flushTotals() {
    loadPolicies(totalAverage);
  }

  @Override
  public void addRowCount(int visits, double average)
  {
    // Only the average reaches the table, as a formatted percent; the visit count is not shown.
    addFormattedPercent(average);
  }

  public void addEntryValue(Object paramInt1, Object paramInt2, int paramInt3, double paramDouble)
  {
    // Only the second object and the double are passed on to the row.
    addObjectValue(paramInt2, paramDouble);
  }

  public void addPair(int paramInt1, double paramDouble1, int paramInt2, double paramDouble2)
  {
    // Only the two double values are kept, as a pair.
    addValuePair(paramDouble1, paramDouble2);
  }

  @Override
  public boolean hasCategoryData(int category)
  {
    boolean hasData = false;

    // Only download and multimedia categories have data. The bitwise | evaluates both checks every
    // time.
    if (listhackInterface.getInstance().isDownloads(category) | listhackInterface.getInstance().isMultimedia(category))
      hasData = true;
    return hasData;
  }

  @Override
  public String getReportTag()
  {
    return bundleName;
  }
}
