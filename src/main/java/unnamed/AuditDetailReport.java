/*
 * Narrows the user audit detail report to a single category of site visits. It reuses the parent's
 * pipeline and overrides only the parts that differ. The category name in categoryId is turned
 * into categoryIndex through listhackInterface. getGroupDataObject then folds each id's data for
 * that category into one GroupData, or all of the data when the index is negative. buildSerialInfo
 * must run before onSection, which writes section headings into outputBuffer with a rule between
 * them. The table of contents lists the selected labels in a numeric-aware order, and the
 * highlights show timing and read totals.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class AuditDetailReport
  extends UserAuditDetailReport
{
  /**
   * Tag returned by getReportTag, and the bundle name written with every log line in this class.
   */
  private static String bundleName = "rbSiteAuditDetail";

  public AuditDetailReport(ReportContext context, cfsCfgMaster config) {
    super(context, config);
  }

  @Override
  public void buildSerialInfo()
  {
    // Must run before the first onSection call: it gives onSection a fresh buffer and marks the
    // next section as the first, so no rule is drawn above it.
    firstEntry = true; outputBuffer = new StringBuffer();
  }

  @Override
  public void onSection(String id) {
    if (firstEntry)
      firstEntry = false;
    else {
      // A thin navy rule separates each section from the one before it, and the first section gets
      // none.
      outputBuffer.append("<HR COLOR=navy" + " SIZE=" + "1px" + ">");
    }

    String display = ListMatcher.getEntryDisplay(id);
    // The display text and a line break are written only when the lookup returns something other
    // than the raw id. An id with no display form therefore adds nothing beyond the rule.
    if (!display.equals(id)) {
      outputBuffer.append(display); outputBuffer.append("<BR>");
    }
  }

  @Override
  public boolean deleteTempFile(String fileName)
  {
    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(bundleName, "deleteTempFile", "DO NOT DELETE YET(" + FileUtils.getFilename(fileName) + ")");
    // Only logs the bare file name; the file is left in place and the caller is still told true.
    return true;
  }

  @Override
  public String getIdLabel()
  {
    return utilProperties.getPropValue("propsReportLabels", "forCategory", "For Category");
  }

  @Override
  public String getReportKey()
  {
    // The key is built from categoryId alone, so it follows whichever category is currently set.
    return formatCategoryName(categoryId);
  }

  @Override
  public boolean isCategoryActive(int category)
  {
    boolean active = false;

    // A category is active only when its index equals categoryIndex; every other index is
    // inactive.
    if (category == categoryIndex) {
      active = true;
    }
    return active;
  }

  @Override
  public void resetErrorIndex()
  {
    setErrorIndex(listhackInterface.getInstance().getIndexByCategoryName(categoryId));
  }

  @Override
  public void setErrorIndex(int index) {
    // categoryIndex is always looked up by name from categoryId, so categoryId must be set before
    // either reset method runs.
    categoryIndex = listhackInterface.getInstance().getIndexByCategoryName(categoryId);
  }

  @Override
  public String buildClassifications()
  {
    // Returns empty, so this report adds no classification section.
    return "";
  }

  @Override
  public String buildTopCategories()
  {
    // Returns empty, so this report adds no top-categories section.
    return "";
  }

  @Override
  public GroupData getGroupDataObject(String gId, String idSelection)
  {
    // Stays null when the selection yields no ids, and that null is what the caller receives.
    GroupData merged = null;

    ObjectHashMap idSummary = getIdDataObjects(gId, idSelection);
    if (idSummary.size() >= 1) {
      merged = new GroupData();

      // The merged object uses the group id itself as its group, label and id.
      merged.setEnabled(true);
      merged.setGroup(gId);
      merged.setLabel(gId);
      merged.setId(gId);

      // Keys and elements are walked in step, and the loop ends as soon as either runs out.
      Enumeration idKeys = idSummary.keys();
      Enumeration idValues = idSummary.elements();

      String id = "";
      GroupData idGroupData = null;

      // fold the selected category of every id into one group object
      while ((idKeys.hasMoreElements()) && (idValues.hasMoreElements())) {
        id = (String)idKeys.nextElement();

        idGroupData = (GroupData)idValues.nextElement();

        // Each id's selected category is merged into the accumulator, and the returned object
        // replaces it.
        // Without a chosen category the visits of the chosen sites count in every category.
        if (categoryIndex < 0)
          merged.addAll(idGroupData);
        else
          merged = idGroupData.mergeCategory(categoryIndex, merged, idGroupData);
      }
    }

    if (merged != null) {
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, "getGroupDataObject", gId + "," + idSelection + ":found:" + merged.toString());
    }
    else if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "getGroupDataObject", gId + "," + idSelection + ":no group object found.");
    }

    return merged;
  }

  @Override
  public boolean fillHighlights() {
    resetState();

    utilProperties reportLabels = new utilProperties("propsReportLabels");
    // Each highlight row is added as a label, then a value, then a colour key, in that order.
    addLabel(reportLabels.getString("timeToCreateReportLabel", "Time To Create Report"));

    addValue(this.reportContext.elapsedTime);
    addColor("Data");
    addLabel("Data Source");
    addValue(getDataSourceLabel());
    addColor("Data");

    // Byte and record totals appear only when totals are requested and the configuration is not
    // importing data.
    if ((includeTotals) && (this.config.isImportingData() == false))
    {
      // The byte total is left out when any log data is non-ASCII, but the record rows still
      // follow.
      if (!cfsCfgMaster.xmgr.anyNonAsciiLogfileData())
      {
        addLabel(reportLabels.getString("totalBytesReadForReportLabel", "Total Bytes Read For Report"));

        addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.processedBytes, Locale.getDefault()));

        addColor("Data");
      }

      addLabel(reportLabels.getString("totalRecordsReadForReportLabel", "Total Records Read For Report/Not Used"));

      // Shows records read and records not used side by side, separated by a slash, each formatted
      // for the default locale.
      addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsRead, Locale.getDefault()) + " / " + StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsNotUsed, Locale.getDefault()));

      addColor("Data");

      addLabel(reportLabels.getString("totalRecordsWithErrorsLabel", "Total Records With Errors"));

      addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsWithErrors, Locale.getDefault()));

      addColor("Data");
    }

    return true;
  }

  @Override
  public String createReportHeader(String resBundle) {
    utilProperties.getPropValue(resBundle, "userAuditDetail", "User Audit Details");

    // The fourth argument names the line format. It starts as SingleLine and may be replaced
    // below.
    Object[] headerArgs = { "Audit Details", "for", "Web Sites", "SingleLine" };

    // Multiple-line is tested first, so a format reporting both multiple-line and text-only gets
    // MultipleLine.
    if (this.reportContext.getReportParameters().getLineFormat().isMultipleLine())
      headerArgs[3] = "MultipleLine";
    else if (this.reportContext.getReportParameters().getLineFormat().isTextOnly()) {
      headerArgs[3] = "TextOnly";
    }
    return utilProperties.getPropValue("rbUserAudit", "header", "ERROR_rbUserAudit:header", headerArgs);
  }

  @Override
  public String buildTableOfContents()
  {
    StringBuffer buffer = new StringBuffer();

    // Progress is reported and advanced by 3 percent even when the contents section is hidden.
    this.reportWriter.updateTiming(this.reportContext);
    this.reportWriter.formatStatus(17, new Object[0]);
    this.reportWriter.setPercent(this.reportWriter.getPercent() + 3);

    if (this.reportContext.getReportParameters().getSectionSettings().isSectionDisplayed("toc"))
    {
      String headerTemplate = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");

      String labelTemplate = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");

      String entryTemplate = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");

      String footerTemplate = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

      // Slots 0 and 1 hold the header texts, slot 2 the label row, and slots 3 and 4 the current
      // entry. Both entry slots always receive the same name.
      Object[] formatArgs = new Object[5];

      resetState();

      formatArgs[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");

      formatArgs[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

      buffer.append(utilProperties.format(headerTemplate, formatArgs));

      formatArgs[2] = "Please Select";
      buffer.append(utilProperties.format(labelTemplate, formatArgs));

      ArrayList entryNames = new ArrayList();
      int idNumber = 1;

      for (GroupData labelData : this.reportContext.reportEngine.getGroupDataMap().values()) {
        if (this.config.configHolder.selectedLabels.contains(labelData.getLabel()))
        {
          // idNumber numbers only the selected labels, counting up from 1 in the map's iteration order.
          entryNames.add(buildDisplayFullName(labelData.getLabel(), buildDisplayId(labelData.getLabel(), idNumber++)));
        }
      }

      // anonymous ids sort by their number, everything else alphabetically
      Collections.sort(entryNames, new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
          int result = 0;

          if ((a.startsWith("Anonymous ID-")) && (b.startsWith("Anonymous ID-")))
          {
            // The number is read from the text after the first hyphen. So "Anonymous ID-9" sorts
            // before "Anonymous ID-10", although plain string order would put 10 first. Equal
            // numbers compare as 0.
            int aNumber = DateFormatter2.parseInt(0, a.substring(a.indexOf("-") + 1));

            int bNumber = DateFormatter2.parseInt(0, b.substring(b.indexOf("-") + 1));

            if (aNumber < bNumber)
              result = -1;
            else if (aNumber > bNumber)
              result = 1;
          }
          else {
            // When only one of the pair is an anonymous id, or neither is, ordinary string
            // comparison applies.
            result = a.compareTo(b);
          }

          return result;
        }
      });
      for (String name : (ArrayList<String>) entryNames) {
        formatArgs[3] = name;
        formatArgs[4] = name;
        buffer.append(utilProperties.format(entryTemplate, formatArgs));
      }

      // The appendix entry always closes the list, after the sorted names.
      formatArgs[3] = reportVersionLabel;
      formatArgs[4] = reportVersionLabel;
      buffer.append(utilProperties.format(entryTemplate, formatArgs));

      buffer.append(footerTemplate);
    }

    return buffer.toString();
  }

  @Override
  public String getReportTag() {
    return bundleName;
  }
}
