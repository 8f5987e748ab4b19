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

/**
 * Audit detail report for a single category rather than a single user. The category index comes
 * from categoryId.
 */
public class AuditDetailReport
  extends UserAuditDetailReport
{
  private static String bundleName = "rbSiteAuditDetail";

  public AuditDetailReport(ReportContext paramReportSession, cfsCfgMaster paramCfsCfgMaster) {
    super(paramReportSession, paramCfsCfgMaster);
  }

  @Override
  public void buildSerialInfo()
  {
    // firstEntry makes onSection put a rule only between sections, never before the first one.
    firstEntry = true; outputBuffer = new StringBuffer();
  }

  @Override
  public void onSection(String paramString) {
    if (firstEntry)
      firstEntry = false;
    else {
      outputBuffer.append("<HR COLOR=navy" + " SIZE=" + "1px" + ">");
    }

    String str = ListMatcher.getEntryDisplay(paramString);
    // The display text is written only when it differs from the raw section name.
    if (!str.equals(paramString)) {
      outputBuffer.append(str); outputBuffer.append("<BR>");
    }
  }

  @Override
  public boolean deleteTempFile(String paramString)
  {
    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(bundleName, "deleteTempFile", "DO NOT DELETE YET(" + FileUtils.getFilename(paramString) + ")");
    // Always reports success without deleting anything, so the temp file stays in place.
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
    return formatCategoryName(categoryId);
  }

  @Override
  public boolean isCategoryActive(int paramInt)
  {
    boolean bool = false;

    // Only the report's single selected category is active.
    if (paramInt == categoryIndex) {
      bool = true;
    }
    return bool;
  }

  @Override
  public void resetErrorIndex()
  {
    setErrorIndex(listhackInterface.getInstance().getIndexByCategoryName(categoryId));
  }

  @Override
  public void setErrorIndex(int paramInt) {
    // The argument is ignored, and the index is always looked up again from categoryId.
    categoryIndex = listhackInterface.getInstance().getIndexByCategoryName(categoryId);
  }

  @Override
  public String buildClassifications()
  {
    return "";
  }

  @Override
  public String buildTopCategories()
  {
    return "";
  }

  @Override
  public GroupData getGroupDataObject(String paramString1, String paramString2)
  {
    GroupData localGroupData1 = null;

    ObjectHashMap localSummaryTable = getIdDataObjects(paramString1, paramString2);
    // An empty id table gives null. Callers get null rather than an empty group.
    if (localSummaryTable.size() >= 1) {
      localGroupData1 = new GroupData();

      localGroupData1.setEnabled(true);
      localGroupData1.setGroup(paramString1);
      localGroupData1.setLabel(paramString1);
      // The group, label and id are all set to the group id.
      localGroupData1.setId(paramString1);

      Enumeration localEnumeration1 = localSummaryTable.keys();
      Enumeration localEnumeration2 = localSummaryTable.elements();

      String str = "";
      GroupData localGroupData2 = null;

      // fold the selected category of every id into one group object
      while ((localEnumeration1.hasMoreElements()) && (localEnumeration2.hasMoreElements())) {
        str = (String)localEnumeration1.nextElement();

        localGroupData2 = (GroupData)localEnumeration2.nextElement();

        // Each id's selected category is merged into the accumulator, and the returned object
        // replaces it.
        // Without a chosen category the visits of the chosen sites count in every category.
        if (categoryIndex < 0)
          localGroupData1.addAll(localGroupData2);
        else
          localGroupData1 = localGroupData2.mergeCategory(categoryIndex, localGroupData1, localGroupData2);
      }
    }

    if (localGroupData1 != null) {
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, "getGroupDataObject", paramString1 + "," + paramString2 + ":found:" + localGroupData1.toString());
    }
    else if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(bundleName, "getGroupDataObject", paramString1 + "," + paramString2 + ":no group object found.");
    }

    return localGroupData1;
  }

  @Override
  public boolean fillHighlights() {
    resetState();

    utilProperties localutilProperties = new utilProperties("propsReportLabels");
    addLabel(localutilProperties.getString("timeToCreateReportLabel", "Time To Create Report"));

    addValue(this.reportContext.elapsedTime);
    addColor("Data");
    addLabel("Data Source");
    addValue(getDataSourceLabel());
    addColor("Data");

    // Totals appear only when enabled and when no data import is in progress.
    if ((includeTotals) && (this.config.isImportingData() == false))
    {
      // The bytes-read total is left out when the log data holds non-ASCII content. The record
      // counts are still shown.
      if (!cfsCfgMaster.xmgr.anyNonAsciiLogfileData())
      {
        addLabel(localutilProperties.getString("totalBytesReadForReportLabel", "Total Bytes Read For Report"));

        addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.processedBytes, Locale.getDefault()));

        addColor("Data");
      }

      addLabel(localutilProperties.getString("totalRecordsReadForReportLabel", "Total Records Read For Report/Not Used"));

      addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsRead, Locale.getDefault()) + " / " + StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsNotUsed, Locale.getDefault()));

      addColor("Data");

      addLabel(localutilProperties.getString("totalRecordsWithErrorsLabel", "Total Records With Errors"));

      addValue(StringUtil.createNumberStringWithCommasPerHundredths(this.reportContext.reportEngine.recordsWithErrors, Locale.getDefault()));

      addColor("Data");
    }

    return true;
  }

  @Override
  public String createReportHeader(String paramString) {
    // The result is discarded and does not affect the header.
    utilProperties.getPropValue(paramString, "userAuditDetail", "User Audit Details");

    Object[] arrayOfObject = { "Audit Details", "for", "Web Sites", "SingleLine" };

    // The output format picks the fourth header argument. Multiple-line is checked before
    // text-only, and single-line is the default.
    if (this.reportContext.getReportParameters().getLineFormat().isMultipleLine())
      arrayOfObject[3] = "MultipleLine";
    else if (this.reportContext.getReportParameters().getLineFormat().isTextOnly()) {
      arrayOfObject[3] = "TextOnly";
    }
    return utilProperties.getPropValue("rbUserAudit", "header", "ERROR_rbUserAudit:header", arrayOfObject);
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

      Object[] arrayOfObject = new Object[5];

      resetState();

      arrayOfObject[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");

      arrayOfObject[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");

      localStringBuffer.append(utilProperties.format(str0, arrayOfObject));

      arrayOfObject[2] = "Please Select";
      localStringBuffer.append(utilProperties.format(str1, arrayOfObject));

      ArrayList localArrayList1 = new ArrayList();
      int i = 1;

      for (GroupData localGroupData : this.reportContext.reportEngine.getGroupDataMap().values()) {
        if (this.config.configHolder.selectedLabels.contains(localGroupData.getLabel()))
        {
          // i numbers only the selected labels, counting up from 1 in the map's iteration order.
          localArrayList1.add(buildDisplayFullName(localGroupData.getLabel(), buildDisplayId(localGroupData.getLabel(), i++)));
        }
      }

      // anonymous ids sort by their number, everything else alphabetically
      Collections.sort(localArrayList1, new Comparator<String>() {
        @Override
        public int compare(String paramAnonymousString1, String paramAnonymousString2) {
          int i = 0;

          // When both names are anonymous, the number after the first '-' is compared. For
          // example, "Anonymous ID-9" sorts before "Anonymous ID-10", though a plain string
          // compare would put it after. A part that does not parse falls back to 0.
          if ((paramAnonymousString1.startsWith("Anonymous ID-")) && (paramAnonymousString2.startsWith("Anonymous ID-")))
          {
            int j = DateFormatter2.parseInt(0, paramAnonymousString1.substring(paramAnonymousString1.indexOf("-") + 1));

            int k = DateFormatter2.parseInt(0, paramAnonymousString2.substring(paramAnonymousString2.indexOf("-") + 1));

            if (j < k)
              i = -1;
            else if (j > k)
              i = 1;
          }
          else {
            // When only one name is anonymous, a plain string compare decides the order.
            i = paramAnonymousString1.compareTo(paramAnonymousString2);
          }

          return i;
        }
      });
      for (String str4 : (ArrayList<String>) localArrayList1) {
        arrayOfObject[3] = str4;
        arrayOfObject[4] = str4;
        localStringBuffer.append(utilProperties.format(str2, arrayOfObject));
      }

      arrayOfObject[3] = reportVersionLabel;
      arrayOfObject[4] = reportVersionLabel;
      localStringBuffer.append(utilProperties.format(str2, arrayOfObject));

      localStringBuffer.append(str3);
    }

    return localStringBuffer.toString();
  }

  @Override
  public String getReportTag() {
    return bundleName;
  }
}
