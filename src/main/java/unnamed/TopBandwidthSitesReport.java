/*
 * Builds the HTML report of the sites that used the most kilobytes, taken from
 * reportContext.reportData.topSitesTable. supportMessage is the entry point: it records the group,
 * id and category selection, optionally reloads the site table and calls fillBuffers. It then
 * joins the header, the group buffer and either the no-data buffer or the contents, summary,
 * top-sites and appendix buffers, and ends with the footer. Site names, category names and
 * kilobytes travel in three parallel arrays, which loadTopSites fills and sortRowsByKind reorders
 * before the rows are added. Each section builder also advances the shared reportWriter status and
 * percent.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class TopBandwidthSitesReport extends ReportBuilder {

    private static String logTag = "rbTopBandwidthSites";
    /** The sites, their category names and kilobytes, in parallel (the inherited rows are Vectors). */
    private String[] elementNames = new String[0];
    /**
     * labels[k] and doubles[k] describe the same site as elementNames[k], because loadTopSites
     * fills all three together and sortRowsByKind rebuilds all three together.
     */
    private String[] labels = new String[0];
    private double[] doubles = new double[0];

    public TopBandwidthSitesReport(ReportContext reportContext, cfsCfgMaster config)
    {
        this.reportContext = reportContext;
        this.config = config;
        summaryA = new ObjectHashMap();
        summaryB = new ObjectHashMap();
        idsWithVisits = 0;
        this.reportContext.errorCount = 25;
        initState();
        hasSampleData = false;
    }

    @Override
    public String supportMessage(String id, String idSelection, String catId, PolicyKey policy)
    {
        StringBuffer outbuffer = new StringBuffer();

        // The selection is stored first, so every builder called later in this request sees the
        // same group, id and category.
        groupId = id;
        groupName = ListMatcher.getDisplayNameInGroup(id);
        idSelectionId = idSelection;
        categoryId = catId;
        resetErrorIndex();
        currentGroupData = getGroupDataObject(groupId, idSelectionId);
        allIdData = getIdDataObjects(groupId, idSelectionId);
        loadPolicies(policy);

        // When importing, the site table is reloaded here, before fillBuffers runs checkNoData
        // against its size.
        if (this.config.isImportingData()) {
            buildSerialInfo();
        }

        // fillBuffers returns false when the site table is empty; in that case only the group
        // buffer and the no-data error table come before the footer.
        if (!fillBuffers()) {
            // The end time and elapsed clock are fixed just before the header is built. The header
            // is inserted at position 0 of the shared static groupBuffer, so it comes before the
            // title text that fillBuffers appended.
            this.reportContext.endTime = DateUtil.nowMillis();
            this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);
            ReportBuilder.groupBuffer.insert(0, buildHeaderSection());
            outbuffer.append(groupBuffer.toString());
            outbuffer.append(noDataBuffer.toString());
        } else {
            this.reportContext.endTime = DateUtil.nowMillis();
            this.reportContext.elapsedTime = DateUtil.formatElapsedClock(this.reportContext.startTime, this.reportContext.endTime);
            ReportBuilder.groupBuffer.insert(0, buildHeaderSection());
            outbuffer.append(groupBuffer.toString());
            // The contents section is built after fillBuffers. When top sites are displayed and
            // sorted, the percent rises by 32 in buildTopSitesSection, 32 in sortRowsByKind, 32 in
            // buildAppendixNotes and 3 in buildTableOfContents, 99 in all.
            outbuffer.append(buildTableOfContents());
            outbuffer.append(buildSummarySection());
            outbuffer.append(topSitesBuffer.toString());
            outbuffer.append(appendixBuffer.toString());
        }
        outbuffer.append(footerBuffer.toString());
        return outbuffer.toString();
    }

    /**
     * Loads the sites of the imported URLs (loadSummaryStatistics: the table emptied of the hourly
     * records, then getUrls). Returns false when that leaves topSitesTable empty. The caller ignores this result, and
     * checkNoData tests the size again.
     */
    public boolean buildSerialInfo()
    {
        String methodName = "createSummaryDataXml";
        boolean goodSerials = true;
        loadSummaryStatistics();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, methodName, "number of unique Web sites("
                                       + this.reportContext.reportData.topSitesTable.size() + ")");
        // An empty table gives false; the log line reports how many unique sites were loaded.
        if (this.reportContext.reportData.topSitesTable.size() <= 0)
            goodSerials = false;
        return goodSerials;
    }

    @Override
    public boolean fillBuffers()
    {
        /* Build the presentation buffers for the report */
        String methodName = "getBuffersOfInformation";
        Object[] args = new Object[0];
        boolean hasData = true;

        setFootnote();
        resetBuffers();
        resetSummaryTables();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, methodName, "current:Group,ID("
                                       + groupId + "," + idSelectionId + ")...");
        // The group buffer receives the title, customer text, category flag text, header text and
        // error section in that order; buildHeaderSection is later inserted ahead of all of them.
        groupBuffer.append(buildReportTitle(this.reportContext.getReportData().getSelectionMode()));
        groupBuffer.append(buildCustomerText());
        groupBuffer.append(isCategoryActive(cfsCfgMaster.dirtyFlag));
        groupBuffer.append(headerText);
        groupBuffer.append(getErrorSection());

        // checkNoData also rebuilds noDataBuffer. When the table has entries, status step 13 is
        // set and the top-sites and appendix sections are built. The footer is appended in either
        // case.
        if (checkNoData())
            hasData = false;
        else {
            reportWriter.setStep(13);
            topSitesBuffer.append( buildTopSitesSection() );
            appendixBuffer.append( buildAppendixNotes() );
        }
        footerBuffer.append(ReportStrings.createFooter());
        return hasData;
    }

    public String buildTopSitesSection()
    {
        StringBuffer topSitesHTML = new StringBuffer();
        // Timing is updated, status 29 is shown and 32 is added to the percent whether or not the
        // section is displayed.
        reportWriter.updateTiming(this.reportContext);
        reportWriter.formatStatus(29, new Object[0]);
		reportWriter.setPercent( reportWriter.getPercent() + 32 );

        if (this.reportContext.getReportData().getReportOptions().isSectionDisplayed("topWebSites"))
        {
            // loadTopSites returns true on every path, so the table is built whenever the
            // topWebSites section is displayed. It uses the inherited linkRows, valueRows and
            // averageRows that loadTopSites fills, with the kilobytes, category name and site
            // labels as headings.
            if (loadTopSites())
                topSitesHTML.append(ReportStrings.buildTopBandwidthSitesTable("",
                                                                           "rbTopWebSites",
                                                                           ReportStrings.infoLabel,
                                                                           utilProperties.getPropValue("propsGlobalStrings",
                                                                                                       "global.topBandwidthSites",
                                                                                                       "Top Bandwidth Sites"),
                                                                           ReportStrings.kilobytesLabel,
                                                                           ReportStrings.categoryNameLabel,
                                                                           ReportStrings.webSitesDomainsLabel,
                                                                           linkRows,
                                                                           valueRows,
                                                                           averageRows,
                                                                           false,
                                                                           ""));
        }
        return topSitesHTML.toString();
    }

    public boolean loadTopSites()
    {
        String methodName = "getTopWebSitesInformation";
        boolean wasDataFound = true;
        int count = 0;
        int x = 0;

        resetState();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, methodName, "topWebSites size("
                                       + this.reportContext.reportData.topSitesTable.size() + ")");

        // All three arrays are sized to the table and filled by walking keys() and elements()
        // together. Each value is a Vector: element 0 is an Integer category index, turned here
        // into a category name, and element 1 is a Double of kilobytes.
        elementNames = new String[this.reportContext.reportData.topSitesTable.size()];
        labels = new String[this.reportContext.reportData.topSitesTable.size()];
        doubles = new double[this.reportContext.reportData.topSitesTable.size()];
        Enumeration i = this.reportContext.reportData.topSitesTable.keys();
        Enumeration e = this.reportContext.reportData.topSitesTable.elements();
        Vector v = new Vector();
        int beginRange = -1;
        int endRange = -1;
        int idCounter = 0;
        while (i.hasMoreElements() && e.hasMoreElements()) {
            elementNames[idCounter] = (String)i.nextElement();
            v = (Vector)e.nextElement();
            labels[idCounter] =
                getCategoryNameByKey(listhackInterface.
                                     getInstance().
                                     getCategoryKey(((Integer)v.elementAt(0)).
                                                   intValue()));
            doubles[idCounter] =
                ((Double)v.elementAt(1)).doubleValue();
            idCounter++;
        }
        // At most 1000 rows are shown, so 1500 sites give 1000 rows and 40 sites give 40. The sort
        // runs on the full arrays first, so the rows kept are the first 1000 in SORT_BY_BANDWIDTH
        // order.
        int chartSize = 1000;
        int numberOfData = 0;
        if (idCounter < chartSize)
            numberOfData = idCounter;
        else
            numberOfData = chartSize;
        if (numberOfData > 0) {
            sortRowsByKind(SortEntry.SORT_BY_BANDWIDTH);
            // Each site adds one link row with its name, one value row with its category name and
            // one average row with its kilobytes, in sorted order.
            for (int k = 0; (k < numberOfData) && (k < elementNames.length); k++) {
                addLinkRow(elementNames[k]);
                addValue(labels[k]);
                addAverage(doubles[k]);
            }
        }
        return wasDataFound;
    }

    @Override
    public void sortRowsByKind(int sortByType)
    {
        // The timer measures the sort for the log line; status 30 is shown and 32 is added to the
        // percent.
        RequestTimer doneCounting = new RequestTimer();
        reportWriter.updateTiming(this.reportContext);
        reportWriter.formatStatus(30, new Object[0]);
		reportWriter.setPercent( reportWriter.getPercent() + 32 );

        // Rebuilds the parallel arrays in sorted order; the bandwidth is in kilobytes.
        Vector list = new Vector(doubles.length);
        // The SortEntry list is built from the current arrays before they are replaced; this
        // constructor turns null names and labels into empty strings.
        for (int i = 0; i < doubles.length; i++) {
            list.addElement(new SortEntry(doubles[i],
                                          elementNames[i], labels[i], sortByType));
        }

        // With SORT_BY_BANDWIDTH, larger bandwidth comes first and ties go by site name, so 200 kB
        // comes before 50 kB. Any other mode compares rank or index, both -1 in these entries, so
        // the rows end up ordered by name.
        Collections.sort(list);

        // Each line still reads the original count from doubles.length, because the new doubles
        // array is created with that same length.
        elementNames = new String[doubles.length];
        doubles = new double[doubles.length];
        labels = new String[doubles.length];

        for (int i = 0; i < doubles.length; i++) {
            SortEntry e = (SortEntry)list.get(i);
            elementNames[i] = e.name;
            doubles[i] = e.bandwidth;
            labels[i] = e.label;
        }
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, "sortData", "Sorted " + doubles.length + " number of elements in "
                                       + doneCounting.describe());
    }

    @Override
    public String buildAppendixNotes()
    {
        // The appendix is the rbTopWebSites "appendix" pattern filled with the report version
        // label, appendix note 3 and the site cap notice built with an "<li>" prefix. Status 25
        // and another 32 percent are reported first.
        Object[] args = new Object[3];

        StringBuffer appendixNotesHTML = new StringBuffer();
        reportWriter.updateTiming(this.reportContext);
        reportWriter.formatStatus(25, new Object[0]);
		reportWriter.setPercent( reportWriter.getPercent() + 32 );
        args[0] = reportVersionLabel;
        args[1] = utilProperties.getPropValue("propsReportLabels",
                                              "appendix.note.3", "ERROR");
        args[2] = buildWebSiteCapNotice("<li>");
        appendixNotesHTML.append(utilProperties
                                 .getPropValue("rbTopWebSites", "appendix",
                                               "ERROR", args));
        return appendixNotesHTML.toString();
    }

    @Override
    public boolean checkNoData()
    {
        String methodName = "noData";
        boolean isNoData = false;
        int x = 0;
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(logTag, methodName, "this.jh.error("
                                       + this.reportContext.errorMessage + ")");
        // noDataBuffer is replaced on every call, so an error table from an earlier call never
        // carries over. An empty table adds the webSitesNotFound message and returns true.
        noDataBuffer = new StringBuffer();
        if (this.reportContext.reportData.topSitesTable.size() <= 0) {
            isNoData = true;
            noDataBuffer.append(ReportStrings.createErrorTable(utilProperties
                    .getPropValue("propsReportLabels",
                                  "webSitesNotFound",
                                  "No Web Sites Found for This Time Period.")));
        }
        return isNoData;
    }

    @Override
    public boolean deleteTempFile(String fileToRemove)
    {
        String methodName = "deleteTempFile";
        boolean fileRemoved = false;
        // The result mirrors configFileEditor.deleteFile: a failure is logged as an error, a
        // success as a deletion.
        if (!this.config.configFileEditor.deleteFile(fileToRemove)) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logTag, methodName, "ERROR:Unable to remove the file(" + fileToRemove + ")");
        } else { // Only says deleted if it was actually deleted
            fileRemoved = true;
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(logTag, methodName, "DELETED(" + fileToRemove + ")");
        }
        return fileRemoved;
    }

    @Override
    public String buildTableOfContents()
    {
        /* Format of the Table of Contents section. */
        StringBuffer tableOfContentsBuffer = new StringBuffer(); // Return empty string if nothing
        // Status 17 and 3 percent are reported whether or not the toc section is displayed.
        reportWriter.updateTiming(this.reportContext);
        reportWriter.formatStatus(17, new Object[0]);
		reportWriter.setPercent( reportWriter.getPercent() + 3 );
        if (this.reportContext.getReportData().getReportOptions().isSectionDisplayed("toc")) {
            String header = utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
            String tableHead = utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
            String TableOfContentsData = utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
            String tail = utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");
            Object[] args = new Object[5];

            resetState();
            // One args array serves every pattern. Slots 0 and 1 fill the header, and slot 2 adds
            // "Please Select" for the label line. The data line is formatted twice, with slots 3
            // and 4 set first to "Top Web Sites" and then to reportVersionLabel. The footer is
            // appended unformatted.
            args[0] = utilProperties.
                getPropValue("propsReportLabels",
                             "toc.header", "ERROR");
            args[1] = utilProperties.
                getPropValue("propsReportLabels",
                             "toc.label", "ERROR");
            tableOfContentsBuffer.append(utilProperties.format(header, args));
            args[2] = "Please Select";
            tableOfContentsBuffer.append(utilProperties.format(tableHead, args));
            args[3] = "Top Web Sites";
            args[4] = "Top Web Sites";
            tableOfContentsBuffer.append(utilProperties.format(TableOfContentsData, args));
            args[3] = reportVersionLabel;
            args[4] = reportVersionLabel;
            tableOfContentsBuffer.append(utilProperties.format(TableOfContentsData, args));
            tableOfContentsBuffer.append(tail);
        }
        return tableOfContentsBuffer.toString();
    }

    @Override
    public String getReportTag()
    {
        // Returns the same logTag used in this class's log lines.
        return logTag;
    }
}
