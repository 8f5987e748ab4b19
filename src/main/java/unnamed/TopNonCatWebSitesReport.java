/*
 * Builds the HTML report of the most-visited noncategorized Web sites for one group and ID.
 * supportMessage drives each run: it stores the selection, has fillBuffers fill the section
 * buffers, then joins header, contents, highlights, site table, appendix and footer, or only
 * header, a no-data table and footer when checkNoData finds no sites. The site table comes from
 * the engine's siteCounts map, whose values are [category index, visits] pairs.
 * loadTopWebSitesInformation copies these into parallel row arrays, sortRowsByKind orders them,
 * and at most 1000 become rows. With imported data, a site-count pass runs first and the
 * highlights use different totals.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class TopNonCatWebSitesReport extends ReportBuilder {

  private static String bundleName = "rbTopNonCatWebSites";

  public TopNonCatWebSitesReport(ReportContext reportContext, cfsCfgMaster config) {
      this.reportContext = reportContext;
      this.config = config;
      summaryA = new ObjectHashMap();
      summaryB = new ObjectHashMap();
      idsWithVisits = 0;
      // errorCount is preset to 25, and the summary maps and idsWithVisits are set up before
      // buildReport is called; hasSampleData is cleared only after that call.
      reportContext.errorCount = 5 * 5;
      buildReport();
      hasSampleData = false;
      return;
  }

  @Override
  public String supportMessage(String pGroupID, String pID, String pCatID, PolicyKey pStaticData) {
      String reportText = "";
      StringBuffer htmlReport = new StringBuffer();
      groupId = pGroupID;
      groupName = ListMatcher.getDisplayNameInGroup(groupId);
      idSelectionId = pID;
      categoryId = pCatID;
      // The group, ID and category are kept in fields rather than passed on, because fillBuffers
      // and fillHighlights read them from there.
      resetErrorIndex();
      currentGroupData = getGroupDataObject(groupId, idSelectionId);
      loadPolicies(pStaticData);
      // With imported data the site counts are built here, before fillBuffers tests siteCounts for
      // emptiness.
      if (config.isImportingData())
        buildSerialInfo();
      if (fillBuffers()) {
        // Timing is recorded before the header is built, so elapsedTime is current for the header
        // and for the builders that run after it.
        reportContext.endTime = DateUtil.nowMillis();
        reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);
        // The header goes in at offset 0 because groupBuffer already holds the title, notices and
        // error section from fillBuffers.
        groupBuffer.insert(0, buildHeaderSection());
        htmlReport.append(groupBuffer.toString());
        htmlReport.append(buildTableOfContents());
        htmlReport.append(buildHighlights());
        htmlReport.append(topWebSitesBuffer.toString());
        htmlReport.append(appendixBuffer.toString());
      } else {
        reportContext.endTime = DateUtil.nowMillis();
        reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime);
        groupBuffer.insert(0, buildHeaderSection());
        htmlReport.append(groupBuffer.toString());
        // noDataBuffer was filled by checkNoData during fillBuffers.
        htmlReport.append(noDataBuffer.toString());
      }
      // The footer is added in both branches.
      htmlReport.append(footerBuffer.toString());
      return htmlReport.toString();
  }

  /**
   * @return boolean - false if no Web sites were found
   */
  public boolean buildSerialInfo() {
      String methodName = "createSummaryDataXml";
      boolean keepGoing = true;
      // Returns false when siteCounts holds no entry after getUrls.
      getUrls();
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, methodName, "number of unique Web sites(" + reportContext.reportEngine.siteCounts.size() + ")");
      if (reportContext.reportEngine.siteCounts.size() <= 0) {
        keepGoing = false;
      }
      return keepGoing;
  }

  @Override
  public boolean fillBuffers() {
      String methodName = "getBuffersOfInformation";
      Object[] msgArgs = {};
      boolean keepGoing = true;
      // Everything is reset before appending. The site and appendix sections are built only when
      // checkNoData finds sites, and the method then returns true.
      setFootnote();
      resetBuffers();
      resetSummaryTables();
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, methodName, "current:Group,ID(" + groupName + "," + idSelectionId + ")...");
      // groupBuffer gets title, customer text, configuration notice, header text and error
      // section; supportMessage later puts the header section in front of these.
      groupBuffer.append(buildReportTitle(reportContext.getJobRequest().getReportType()));
      groupBuffer.append(buildCustomerText());
      groupBuffer.append(buildConfigNotice(config.dirtyFlag));
      groupBuffer.append(headerText);
      groupBuffer.append(getErrorSection());
      if (checkNoData()) {
        keepGoing = false;
      } else {
        reportWriter.setStep(13);
        topWebSitesBuffer.append(buildTopWebSitesSection());
        appendixBuffer.append(buildAppendix());
      }
      // The footer is built whether or not data was found.
      footerBuffer.append(ReportStrings.createFooter());
      msgArgs = null;
      return keepGoing;
  }

  public String buildTopWebSitesSection() {
      StringBuffer htmlReport = new StringBuffer();
      // Each section builder reports a status code and raises the progress percent; this one adds
      // 32.
      reportWriter.updateTiming(reportContext);
      reportWriter.formatStatus(0x1b, new Object[0]);
      reportWriter.setPercent(reportWriter.getPercent() + 32);
      // The table is built only when the request shows the topWebSites section.
      // loadTopWebSitesInformation always returns true, so that call never suppresses the table.
      if (reportContext.getJobRequest().getSectionSettings().isSectionDisplayed("topWebSites")) {
        if (loadTopWebSitesInformation())
          htmlReport.append(ReportStrings.buildTopWebSitesTable("", "rbTopWebSites", ReportStrings.infoLabel, ReportStrings.mostPopularNonCategorizedHitsLabel, ReportStrings.hitsLabel, ReportStrings.categoryNameLabel, ReportStrings.webSitesDomainsLabel, elementNames, labels, counts, false, buildFootnote()));
      }
      return htmlReport.toString();
  }

  public boolean loadTopWebSitesInformation() {
      String methodName = "getTopWebSitesInformation";
      boolean keepGoing = true;
      int MAX_WEB_SITES = 1000;
      int i = 0;
      resetState();
      int countLimit = 0;
      // The three arrays are sized to siteCounts, so index i stays in range while the enumerations
      // yield that many entries.
      rowNames = new String[reportContext.reportEngine.siteCounts.size()];
      rowCodes = new String[reportContext.reportEngine.siteCounts.size()];
      rowVisits = new int[reportContext.reportEngine.siteCounts.size()];
      Enumeration keys = reportContext.reportEngine.siteCounts.keys();
      Enumeration vals = reportContext.reportEngine.siteCounts.elements();
      Vector catIDHit = new Vector();
      // Keys and values are paired by position, so both enumerations must walk the map in the same
      // order.
      while (keys.hasMoreElements() && vals.hasMoreElements()) {
        rowNames[i] = (String) keys.nextElement();
        catIDHit = (Vector) vals.nextElement();
        // Element 0 of each value is the category index, turned into its category key; element 1
        // is the visit count. Anything other than an Integer there throws ClassCastException.
        rowCodes[i] = listhackInterface.getInstance().getCategoryKey(((Integer) catIDHit.elementAt(0)).intValue());
        rowVisits[i] = ((Integer) catIDHit.elementAt(1)).intValue();
        i++;
      }
      // Caps the rows at 1000. For example, 1500 sites give countLimit 1000, and 40 sites give 40.
      if (i < MAX_WEB_SITES) {
        countLimit = i;
      } else {
        countLimit = MAX_WEB_SITES;
      }
      if (countLimit > 0) {
        // Sorting happens before the loop, so the cap keeps the first countLimit entries in sorted
        // order.
        sortRowsByKind(1);
        boolean isAdded = true;
        for (int nameIndex = 0; nameIndex < countLimit; nameIndex++) {
          if (nameIndex >= rowNames.length) {
            break;
          }
          isAdded = true;
          // imported data only lists sites of the "other" category
          if (config.isImportingData() && (listhackInterface.getInstance().getHackCategoryIndex(rowNames[nameIndex]) != listhackInterface.getInstance().getOtherIndex())) {
            isAdded = false;
          }
          if (isAdded) {
            // Each row gets a link to the site, its category key and its visit count.
            addLinkRow(rowNames[nameIndex]);
            addValue(rowCodes[nameIndex]);
            addNumber(rowVisits[nameIndex]);
          }
        }
      }
      catIDHit = null;
      return keepGoing;
  }

  @Override
  public void sortRowsByKind(int order) {
      // The timer measures the sort for the log line below.
      RequestTimer timer = new RequestTimer();
      reportWriter.updateTiming(reportContext);
      reportWriter.formatStatus(0x1c, new Object[0]);
      reportWriter.setPercent(reportWriter.getPercent() + 32);
      // Each entry carries visits, name and code together, so the three arrays can be reordered as
      // one.
      Vector elem = new Vector(rowVisits.length);
      for (int i = 0; i < rowVisits.length; i++) {
        elem.addElement(new SortEntry(rowVisits[i], rowNames[i], rowCodes[i], order));
      }
      // Order comes from SortEntry's own comparison; the order argument is stored in every entry.
      Collections.sort(elem);
      // The arrays are rebuilt from the sorted entries so names, visits and codes stay aligned by
      // index. All three keep the old length, because rowVisits is reassigned to an array of the
      // same size.
      rowNames = new String[rowVisits.length];
      rowVisits = new int[rowVisits.length];
      rowCodes = new String[rowVisits.length];
      for (int i = 0; i < rowVisits.length; i++) {
        SortEntry nextElem = (SortEntry) elem.get(i);
        rowNames[i] = nextElem.name;
        rowVisits[i] = nextElem.rank;
        rowCodes[i] = nextElem.label;
        nextElem = null;
      }
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, "sortData", "Sorted " + rowVisits.length + " number of elements in " + timer.describe());
      elem = null;
  }

  @Override
  public String buildAppendixNotes() {
      // The appendix message takes the appendix label, a note text, the Web site cap notice and a
      // fixed link.
      Object[] msgArgs = new Object[4];
      StringBuffer htmlReport = new StringBuffer();
      reportWriter.updateTiming(reportContext);
      reportWriter.formatStatus(0x19, new Object[0]);
      reportWriter.setPercent(reportWriter.getPercent() + 32);
      msgArgs[0] = ReportStrings.appendixLabel;
      msgArgs[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.2", "ERROR");
      // The cap notice is built with an "<li>" prefix so it fits in the appendix list.
      msgArgs[2] = buildWebSiteCapNotice("<li>");
      msgArgs[3] = "http://www.vendor.example/cgi-bin/page?redirect=1006";
      htmlReport.append(utilProperties.getPropValue("rbTopWebSites", "appendix", "ERROR", msgArgs));
      msgArgs = null;
      return htmlReport.toString();
  }

  /**
   * @return boolean - true if the report has no data, or false if it does
   *
   */
  @Override
  public boolean checkNoData() {
      String methodName = "noData";
      int detailResult = 0;
      boolean isEmpty = false;
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(bundleName, methodName, "this.jh.error(" + reportContext.status + ")");
      // A new buffer is made on each call, so no-data text from an earlier run never carries over.
      noDataBuffer = new StringBuffer();
      if (reportContext.reportEngine.siteCounts.size() <= 0) {
        isEmpty = true;
        // The built-in text is used when the property is missing.
        noDataBuffer.append(ReportStrings.createErrorTable(utilProperties.getPropValue("propsReportLabels", "nonCatNotFound", "No Noncategorized Web Sites Found for This Time Period.")));
      }
      return isEmpty;
  }

  public String buildFootnote() {
      StringBuffer htmlReport = new StringBuffer();
      Object[] fArgs = new Object[5];
      // The first argument names the footnote style; each of the three note texts and the address
      // has a built-in default.
      fArgs[0] = "footnote";
      fArgs[1] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.1", "Note");
      fArgs[2] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.2", "You can improve your future reporting by forwarding this report to Sample Vendor.");
      fArgs[3] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.3", "The most popular and legal liability web sites in this report will be placed into the proper categories for the next release of the Wavelist. This information will be held confidential and not disclosed outside of Sample Vendor. To forward this report to us, please send it as an email attachment to");
      fArgs[4] = utilProperties.getPropValue("propsReportLabels", "topNonCat.note.4", "sites@vendor.example");
      htmlReport.append(utilProperties.getPropValue("rbTopWebSites", "nonCatNote", "", fArgs));
      fArgs = null;
      return htmlReport.toString();
  }

  @Override
  public boolean fillHighlights() {
      // Each highlight is added as a label, value and color triple.
      resetState();
      utilProperties p = new utilProperties("propsReportLabels");
      addLabel(p.getString("timeToCreateReportLabel", "Time To Create Report"));
      addValue(reportContext.elapsedTime);
      addColor("Data");
      addLabel("Data Source");
      addValue(getDataSourceLabel());
      addColor("Data");
      // Byte and record rows are shown only for live logs, not imported data.
      if (!config.isImportingData()) {
        addLabel(p.getString("totalBytesReadForReportLabel", "Total Bytes Read For Report"));
        addValue(StringUtil.createNumberStringWithCommasPerHundredths(reportContext.processedBytes, Locale.getDefault()));
        addColor("Data");
        addLabel(p.getString("totalRecordsReadForReportLabel", "Total Records Read For Report/Not Used"));
        addValue(StringUtil.createNumberStringWithCommasPerHundredths(reportContext.reportEngine.recordsRead, Locale.getDefault()) + " / " + StringUtil.createNumberStringWithCommasPerHundredths(reportContext.reportEngine.recordsNotUsed, Locale.getDefault()));
        addColor("Data");
      }
      // errorBuffer is replaced with the notice for the number of missing IDs.
      errorBuffer = buildMissingIdsNotice(reportContext.reportEngine.getMissingIds().size());
      // Without group data the other-category row is skipped, and the method still returns true.
      if (currentGroupData == null)
        return true;
      addLabel(listhackInterface.getInstance().getCategoryKey(listhackInterface.getInstance().getOtherIndex()));
      if (!config.isImportingData()) {
        // The base is the number of records used. For example, 1000 read minus 200 not used gives
        // 800 as the divisor for the other-category count.
        addValue(StringUtil.formatPercent(currentGroupData.getCategoryCount(listhackInterface.getInstance().getOtherIndex()), reportContext.reportEngine.recordsRead - reportContext.reportEngine.recordsNotUsed));
      } else {
        // Imported data divides by the configuration holder's total records instead.
        addValue(StringUtil.formatPercent(currentGroupData.getCategoryCount(listhackInterface.getInstance().getOtherIndex()), config.configHolder.totalRecords));
      }
      addColor("Data");
      return true;
  }

  @Override
  public String buildTableOfContents() {
      StringBuffer htmlReport = new StringBuffer();
      // The table of contents raises the progress percent by only 3.
      reportWriter.updateTiming(reportContext);
      reportWriter.formatStatus(0x11, new Object[0]);
      reportWriter.setPercent(reportWriter.getPercent() + 3);
      if (reportContext.getJobRequest().getSectionSettings().isSectionDisplayed("toc")) {
        String headerFormat = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
        String rowFormat = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
        String dataFormat = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
        String footerFormat = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
        Object[] msgArgs = new Object[5];
        // A single msgArgs array is reused: the header reads slots 0 and 1, the row adds slot 2,
        // and the data rows use slots 3 and 4.
        resetState();
        msgArgs[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
        msgArgs[1] = utilProperties.getPropValue("propsReportLabels", "toc.label", "ERROR");
        htmlReport.append(utilProperties.format(headerFormat, msgArgs));
        msgArgs[2] = "Please Select";
        htmlReport.append(utilProperties.format(rowFormat, msgArgs));
        msgArgs[3] = "Top Web Sites";
        msgArgs[4] = "Top Web Sites";
        htmlReport.append(utilProperties.format(dataFormat, msgArgs));
        // The second data row overwrites slots 3 and 4 with the version label.
        msgArgs[3] = reportVersionLabel;
        msgArgs[4] = reportVersionLabel;
        htmlReport.append(utilProperties.format(dataFormat, msgArgs));
        // The footer pattern is appended as is, without formatting.
        htmlReport.append(footerFormat);
        msgArgs = null;
      }
      return htmlReport.toString();
  }

  @Override
  public String getReportTag() {
      // bundleName serves both as the report tag and as the logging tag.
      return bundleName;
  }
}
