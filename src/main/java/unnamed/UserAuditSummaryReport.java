/*
 * Builds the user audit summary report as an HTML string for one group and ID, including a top web
 * sites table. supportMessage stores the selection in static ReportBuilder fields, loads data and
 * policies, and fills the shared topWebSiteMap through loadUrls or createSummaryData. It then
 * joins ReportBuilder's static buffers in a fixed order. collectTopWebSites turns the map into
 * parallel domain, category and hit arrays, sorts them with sortTopWebSiteData and adds up to 1000
 * table rows, which getTopWebSitesSection renders. Each call overwrites that shared static state.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class UserAuditSummaryReport extends UserAuditReport {

    private static String reportKey = "rbUserAuditSummary";

    /**
     * Uses one context object as both session and reportContext, starts with empty primary and
     * secondary maps and a fresh topWebSiteMap, then builds the report; hasSampleData is cleared
     * only after buildReport returns.
     */
    public UserAuditSummaryReport(ReportContext session, cfsCfgMaster config) {
        String methodName = "constructor";
        this.session = this.reportContext = session;
        this.config = config;
        this.primaryMap = new ObjectHashMap();
        this.secondaryMap = new ObjectHashMap();
        this.mapCount = 0;
        this.session.errorCount = 25;
        this.session.reportEngine.topWebSiteMap = new ObjectHashMap();
        buildReport();
        ReportBuilder.hasSampleData = false;
    }

    @Override
    public String supportMessage(String param_groupId, String param_id, String param_categoryId, PolicyKey staticData) {
        String groupIsLastGroupId = "";
        StringBuffer buf = new StringBuffer();
        // The selection is stored in static ReportBuilder fields before initialize runs, and the
        // later getters read it from there.
        ReportBuilder.groupId = param_groupId;
        ReportBuilder.groupName = ListMatcher.getDisplayNameInGroup(param_groupId);
        ReportBuilder.idSelectionId = param_id;
        ReportBuilder.categoryId = param_categoryId;
        initialize();
        ReportBuilder.currentGroupData = getGroupDataObject(ReportBuilder.groupId,ReportBuilder.idSelectionId);
        ReportBuilder.allIdData = getIdDataObjects(ReportBuilder.groupId,ReportBuilder.idSelectionId);
        this.loadPolicies(staticData);
        // With no data, only the timing, the header, the group text and the no-data text are
        // produced, followed by the footer.
        if (!this.hasData()) {
            this.session.endTime = DateUtil.nowMillis();
            this.session.elapsedTime = DateUtil.formatElapsedClock(this.session.startTime,this.session.endTime);
            ReportBuilder.groupBuffer.insert(0, buildHeaderSection());
            buf.append(ReportBuilder.groupBuffer.toString());
            buf.append(ReportBuilder.noDataBuffer.toString());
        }
        else {

            // Imported data fills the URL map through createSummaryDataXml; otherwise
            // createSummaryData runs and the temp file is deleted afterward.
            if (this.config.isImportingData()){
                createSummaryDataXml();
            }
            else {
                this.createSummaryData();

                if (!this.config.isImportingData()) {
                    this.deleteTempFile(null);
                }

            }
            // End time and elapsed time are set before the header is built and placed at the front
            // of groupBuffer.
            this.session.endTime = DateUtil.nowMillis();
            this.session.elapsedTime = DateUtil.formatElapsedClock(this.session.startTime,this.session.endTime);
            ReportBuilder.groupBuffer.insert(0, buildHeaderSection());
            buf.append(ReportBuilder.groupBuffer.toString());
            buf.append(buildTableOfContents());
            buf.append(buildSummary());
            // The extra section is added to dataBuffer only when the license feature enables it.
            if(cfsCfgMaster.licenseFeatures.isReportSectionEnabled()){
                ReportBuilder.dataBuffer.append(buildSection());
            }
            if (this.checkNoData()) {
                buf.append(ReportBuilder.groupBuffer.toString());
                buf.append(ReportBuilder.noDataBuffer.toString());
            }
            else {
                buf.append(ReportBuilder.dataBuffer.toString());
                // The top web sites section is built into topWebSitesBuffer before that buffer is
                // appended.
                ReportBuilder.topWebSitesBuffer.append(this.getTopWebSitesSection());
                buf.append(ReportBuilder.topCategoriesBuffer.toString());
                buf.append(ReportBuilder.categoryInfoBuffer.toString());
                buf.append(ReportBuilder.hourlyBuffer.toString());
                buf.append(ReportBuilder.topWebSitesBuffer.toString());
                // Clearing appendixBuffer first keeps appendix text from an earlier call from
                // being repeated.
                ReportBuilder.appendixBuffer.delete(0,ReportBuilder.appendixBuffer.length());
                ReportBuilder.appendixBuffer.append(buildAppendix());
                buf.append(ReportBuilder.appendixBuffer.toString());
            }
        }
        // The footer is appended on both the no-data path and the data path.
        buf.append(ReportBuilder.footerBuffer.toString());
        return buf.toString();
    }


    /**
     * Collects low-level data for the selected ID alone and always returns true.
     */
    public boolean createTopWebSiteTable() {
        String methodName = "createTopWebSiteTable";
        boolean noDataFound = true;
        Vector recentOptions = new Vector();
        recentOptions.addElement(ReportBuilder.idSelectionId);
        this.collectLowLevelData(recentOptions);
        return noDataFound;
    }


    public static String getFirstPathSegment(String pathString) {
        String groupName = "";
        int position = pathString.indexOf("\\");
        if (position > 0) {
            groupName = pathString.substring(0,position);
        }
        return groupName;
    }


    /**
     * Returns the text after the first backslash, or the whole string when there is no backslash
     * or it is at index 0; grp\sub\x gives sub\x.
     */
    public static String getPathRemainder(String param_pathString) {
        String remainder = param_pathString;
        int position = param_pathString.indexOf("\\");
        if (position > 0) {
            remainder = param_pathString.substring((position + 1),param_pathString.length());
        }
        return remainder;
    }


    /**
     * An empty Id puts fileName directly under the user audit reports path; otherwise the Id
     * becomes a subfolder joined with the platform file separator.
     */
    public static String createUserAuditPath(String Id,String fileName) {
        String filePath = "";
        if(!Id.equals("")){
            filePath = utilProductPaths.createReportsUserAuditPath(Id+utilProductPaths.getFileSeparator()+fileName);
        }else{
            filePath = utilProductPaths.createReportsUserAuditPath(fileName);
        }
        return filePath;
    }


    @Override
    public String buildAppendixNotes() {
        // The four slots fill the placeholders of the appendix template from rbTopWebSites, which
        // falls back to ERROR.
        Object[] tempArray = new Object[4];
        StringBuffer buf = new StringBuffer();
        tempArray[0] = ReportBuilder.reportVersionLabel;
        tempArray[1] = utilProperties.getPropValue("propsReportLabels","appendix.note.2","ERROR");
        tempArray[2] = buildUrlCapNotice();
        tempArray[3] = "http://www.reports.example/cgi-bin/page?redirect=1006";
        buf.append(utilProperties.getPropValue("rbTopWebSites","appendix","ERROR",tempArray));
        return buf.toString();
    }


    @Override
    public StringBuffer buildUrlCapNotice() {
        StringBuffer buf  = new StringBuffer();
        // Nothing is added while the session is active.
        if (!this.session.active) {
            Object[] urlCapTempArray = new Object[2];
            urlCapTempArray[0] = DateFormatter2.intToString("Unknown", this.config.getMaxUrls());
            urlCapTempArray[1] = DateFormatter2.intToString("Unknown", this.session.reportEngine.maxUrlLimit);
            // Slot 0 is overwritten with the message formatted from both limits. The same array is
            // then passed on, so {0} in the list item template receives that message.
            urlCapTempArray[0] = utilProperties.getPropValue("propsReportLabels","urlsCapReached","This report may not have all URLs because the physical memory limit was reached at \"{0}\" URLs.",urlCapTempArray);
            buf.append(utilProperties.getPropValue("rb","urlsCapReached","<li><font color=red>{0}</font>\n",urlCapTempArray));
        }
        return buf;
    }


    public String getTopWebSitesSection() {
        String sectionContent = "";
        StringBuffer buf = new StringBuffer();
        // When the report template hides this section, only a log line is written and an empty
        // string is returned.
        if (!this.session.getJobRequest().getReportTemplate().isSectionDisplayed("topWebSites")) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(reportKey,"dumpTopWebSitesInformation","Do not show audit section.");
            }
        }
        else {

            // A false result means the URL map was empty, so an error table is shown instead; the
            // message is also kept in the superclass noDataMessage field.
            if (!this.collectTopWebSites()) {
                super.noDataMessage = utilProperties.getPropValue("propsReportLabels","webPageVisitsNotFound","No Web Page Visits Found for This Time Period.");
                buf.append(ReportStrings.createErrorTable(super.noDataMessage));
            }
            else {
                buf.append(ReportStrings.buildTopWebSitesTable("","rbUserAuditSummary",ReportStrings.infoLabel,this.getAuditSummaryTitle(),utilProperties.getPropValue("propsGlobalStrings","global.visits","ERROR"),utilProperties.getPropValue("propsGlobalStrings","global.categoryName","ERROR"),utilProperties.getPropValue("propsGlobalStrings","global.webSitesDomains","ERROR"),visitsColumn,categoryColumn,domainColumn,false,""));
            }
        }
        sectionContent = buf.toString();
        return sectionContent;
    }


    /**
     * Returns false when topWebSiteMap is empty and true otherwise, after filling the row tables.
     */
    public boolean collectTopWebSites() {
        String methodName = "getTopWebSitesInformation";
        boolean noDataFound = true;
        // Clears rows left by any earlier call before new ones are added.
        this.resetTableRows();
        if (this.session.reportEngine.topWebSiteMap.size() <= 0) {
            noDataFound = false;
        }
        else {
            int topDomainsMaxSize = 0;
            int rs = 0;
            // Three parallel arrays with one slot per map entry, all indexed the same way.
            this.domains = new String[this.session.reportEngine.topWebSiteMap.size()];
            this.categoryNames = new String[this.session.reportEngine.topWebSiteMap.size()];
            this.hitCounts = new int[this.session.reportEngine.topWebSiteMap.size()];
            Enumeration domainKeys = this.session.reportEngine.topWebSiteMap.keys();
            Enumeration categorySet = this.session.reportEngine.topWebSiteMap.elements();
            Vector words = new Vector();
            int firstQuotePos = -1;
            int secondQuotePos = -1;
            int otherRs = 0;
            // Keys and elements are walked in step, so each domain is paired with the value
            // enumerated at the same position. Each value is a Vector holding the category index
            // at 0 and the hit count at 1.
            while(domainKeys.hasMoreElements() && categorySet.hasMoreElements()){
                this.domains[otherRs] = (String)domainKeys.nextElement();
                Vector data = (Vector)categorySet.nextElement();
                this.categoryNames[otherRs] = listhackInterface.getInstance().getCategoryKey(((Integer)data.elementAt(0)).intValue());
                this.hitCounts[otherRs] = ((Integer)data.elementAt(1)).intValue();
                otherRs++;
            }
            // At most 1000 sorted entries are considered: 1500 domains give introduceSize 1000,
            // while 40 give 40.
            int maxRecords = 1000;
            int introduceSize = 0;
            if (otherRs < maxRecords) {
                introduceSize = otherRs;
            }
            else {
                introduceSize = maxRecords;
            }
            if (introduceSize > 0) {
                // Sorting happens before the cap is applied, so the entries kept are the first
                // introduceSize in SortEntry order.
                this.sortTopWebSiteData();
                for (rs = 0; rs < introduceSize && rs < this.domains.length; rs++) {
                    int categoryName = listhackInterface.getInstance().getIndexByCategoryKey(this.categoryNames[rs]);
                    // Entries whose category is hidden are skipped but still count toward the cap.
                    if (ReportBuilder.displayCategoriesPolicy.isCategoryDisplayOn(categoryName)) {
                        // With dirtyFlag set, a restricted request shows the evaluation statement
                        // instead of a link for categories that are not read-only; unrestricted
                        // requests and read-only categories get a link.
                        if(cfsCfgMaster.dirtyFlag){
                            if(this.session.getJobRequest().getRequestType().isUnrestricted()){
                                this.addLinkRow(this.domains[rs]);
                            }else{
                                if(!listhackInterface.getInstance().isCategoryReadOnly(categoryName)){
                                    Object[] info = { this.categoryNames[rs]};
                                    this.addLabel(utilProperties.format(ReportStrings.evaluationUrlStatement, info));
                                }else{
                                    this.addLinkRow(this.domains[rs]);
                                }
                            }
                        }else{
                            this.addLinkRow(this.domains[rs]);
                        }
                        // After the link or label, each kept row gets its category display name
                        // and its hit count.
                        this.addValue(this.getCategoryNameByKey(listhackInterface.getInstance().getCategoryKey(categoryName)));
                        this.addNumber(this.hitCounts[rs]);
                    }
                }
            }
        }
        return noDataFound;
    }


    /**
     * Builds Audit Summary&nbsp;For ID&nbsp;"label" from property text, with the strings shown
     * here passed as fallbacks.
     */
    public String getAuditSummaryTitle() {
        StringBuffer buf = new StringBuffer();
        buf.append(utilProperties.getPropValue("propsReportLabels","userAuditSummary","Audit Summary"));
        buf.append("&nbsp;");
        buf.append(utilProperties.getPropValue("propsReportLabels","forId","For ID"));
        buf.append("&nbsp;");
        buf.append("\"");
        buf.append(getIdLabel(ReportBuilder.idSelectionId));
        buf.append("\"");
        return buf.toString();
    }


    public void sortTopWebSiteData() {
        // Wraps each domain, category key and hit count in a SortEntry, sorts them with
        // Collections.sort, and rebuilds the three arrays from the sorted list so they stay
        // parallel.
        RequestTimer timer = new RequestTimer();
        Vector entries = new Vector(this.hitCounts.length);
        for (int index = 0; index < this.hitCounts.length; index++) {
            entries.addElement(new SortEntry(this.hitCounts[index],this.domains[index],this.categoryNames[index],1));
        }
        Collections.sort(entries);
        // The new arrays have the same length, so reading hitCounts.length after hitCounts is
        // replaced still gives the original size.
        this.domains = new String[this.hitCounts.length];
        this.hitCounts = new int[this.hitCounts.length];
        this.categoryNames = new String[this.hitCounts.length];
        for (int index = 0; index < this.hitCounts.length; index++) {
            SortEntry entry = (SortEntry)entries.get(index);
            this.domains[index] = entry.name;
            // The entry's rank field is read back as the hit count.
            this.hitCounts[index] = entry.rank;
            this.categoryNames[index] = entry.label;
        }
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportKey,"sortTopWebSiteData","Sorted " + this.hitCounts.length + " number of elements in " + timer.describe());
        }
    }


    @Override
    public void buildSerialInfo() {
        String methodName = "resetBuffer";
        // Sets resetFlag and replaces topWebSiteMap, so the next collection starts empty.
        resetFlag=true;
        this.session.reportEngine.topWebSiteMap = new ObjectHashMap();
    }


    /**
     * Returns true when the map holds at least one entry after loadUrls, and false otherwise.
     */
    public boolean createSummaryDataXml() {
        String methodName = "createSummaryDataXml";
        boolean noDataFound = true;
        this.loadUrls();
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(reportKey,methodName,"number of unique Web sites(" + this.session.reportEngine.topWebSiteMap.size() + ")");
        }
        if (this.session.reportEngine.topWebSiteMap.size() <= 0) {
            noDataFound = false;
        }
        return noDataFound;
    }


    public void loadUrls() {
        String methodName = "_getUrls";
        // The map is replaced and sized from the configured URL table size before collectUrls runs
        // for the selected ID and category index.
        this.session.reportEngine.topWebSiteMap = new ObjectHashMap(this.config.getUrlTableSize());
        this.config.configHolder.collectUrls(ReportBuilder.idSelectionId,ReportBuilder.categoryIndex);
    }


    @Override
    public String getReportTag() {
        return reportKey;
    }

}
