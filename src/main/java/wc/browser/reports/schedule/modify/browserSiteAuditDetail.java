/*
 * Builds the modify page for a scheduled site audit detail report, filled with the values stored
 * for that schedule. loadMessages takes the schedule index from the request query and copies what
 * the static ScheduleUtils getters return for it into instance fields. getContent then passes
 * those fields to the inherited browserReportsMaster builders in one fixed sequence and returns
 * the built page. The two overrides at the end turn the category section into a titled text area
 * that lists the schedule's URL set. Each getContent call reloads the fields from the current
 * request.
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;
import java.util.Set;

import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserSiteAuditDetail extends browserReportsMaster {
    private static final String className = "browserSiteAuditDetail";
    //========================================================================
    //---------------------------------------------------------Member Variables
    //========================================================================
    private int reportId = -1;
    /**
     * Label that ReportOptions.toLabel gives for the stored delivery index; buildDeliverySettings
     * shows it together with timeframeFilterName.
     */
    private String dateRange = null;
    private String frequency = null;
    private String timeframeFilterName = null;
    private String sortOption = null;
    private String rowLimit = null;
    private String deliveryOption = null;
    private String auditType = null;
    private String extraOption = null;
    private String startDate = null;
    private String endDate = null;
    private String filterValue = null;
    private String outputFormat = null;
    private String reportName = null;
    private String hour = null;
    private String emailAddress = null;
    private ArrayList selectedSites = null;
    private ArrayList selectedGroups = null;
    private String scheduleFile = null;
    /**
     * The schedule's URL set; each element becomes an entry of the web site text area.
     */
    private Set<String> urls = null;
    //========================================================================
    //----------------------------------------------------------------Methods
    //========================================================================

    public browserSiteAuditDetail() {
		super();
	}

	public browserSiteAuditDetail(WebApplication context) {
		super(context);
	}

	/**
	 * Every getter below is called with the same reportId, so the fields are all read for one
	 * schedule index; getContent must run this before any builder reads them.
	 */
	private void loadMessages(){
        // the report id is the value after the second "=" of the query
        reportId = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(),"=", 2));
        frequency = ScheduleUtils.getIdValueAt(reportId);
        timeframeFilterName = ScheduleUtils.getCategoryNameAt(reportId);
        dateRange = ReportOptions.toLabel(DateFormatter2.parseInt(2,
         ScheduleUtils.getReportDeliveryIndexAt(reportId)));
        // The stored id-type index is checked against the idTypes length before use, so with, say,
        // three types a stored index of 5 selects idTypes[0] instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId)) <
         CategoryConstants.idTypes.length) {
            sortOption = CategoryConstants.idTypes[DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId))];
        } else {
            sortOption = CategoryConstants.idTypes[0];
        }
        // Starts at "0" and is replaced only by a non-null presentation value, so
        // buildAnonymousDefault never gets null.
        rowLimit = "0";
        if (ScheduleUtils.getIdPresentationAt(reportId) != null) {
            rowLimit = ScheduleUtils.getIdPresentationAt(reportId);
        }
        deliveryOption = ScheduleUtils.getLogfileConfigurationAt(reportId);
        auditType = CategoryConstants.getVisitType(DateFormatter2.parseInt(1,
         ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
        outputFormat = ScheduleUtils.getStartTime(reportId);
        reportName = ScheduleUtils.getStopTime(reportId);
        // One stored value carries both run dates separated by spaces; tokens 1 and 2 of it become
        // startDate and endDate.
        String saveDates = ScheduleUtils.getHourAt(reportId);
        startDate = StringUtil.getTokenIndex(saveDates, " ", 1);
        endDate = StringUtil.getTokenIndex(saveDates, " ", 2);
        filterValue = ScheduleUtils.getFrequencyAt(reportId);
        hour = ScheduleUtils.getWeeklyDayAt(reportId);
        emailAddress = ScheduleUtils.getMonthlyDayAt(reportId);
        selectedSites = ScheduleUtils.getIdentityGroupsAt(reportId);
        selectedGroups = ScheduleUtils.getIdentityIdsAt(reportId);
        scheduleFile = ScheduleUtils.getUrlDetailsAt(reportId);
        urls = ScheduleUtils.getUrlSet(reportId);
    }
    
    //----------------------------------------------------------------
    
    /**
     * Get the content to be written to the web browser
     *
     * @return the content to be written to the HTTP response
     * @see WebApplication
     */
    @Override
    public String getContent() {
        final String methodName = "build";
        loadMessages();
        showTitledMessage(WebApplication.sessionCache.modifyDir,
         WebApplication.sessionCache.siteAuditDetailName);
        // reportId picks the schedule this page edits and goes again to buildTimeframeSection with
        // filterValue.
        buildReportPage(reportId);
        beginSettingsSection();
        buildAliasField(frequency);
        buildDeliverySettings(dateRange, timeframeFilterName);
        buildReportTypeSection();
        buildIdTypeList(sortOption);
        buildAnonymousDefault(rowLimit);
        buildLogfileList(deliveryOption);
        buildHitsList(auditType);
        buildUrlList(scheduleFile);
        addLanguageSectionToForm();
        buildTimeframeSection(this.reportId, filterValue);
        buildRunSection();
        buildRunTimes(startDate, endDate,
         hour, emailAddress);
        addRunSectionToForm();
	buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // When the account's category list is empty, one default name is added to the list
        // categoriesGet returns before the category section is built, so that list holds at least
        // one entry from here on.
        if (context.threadData.getAccount().getSettings().categoriesGet().isEmpty()) {
            context.threadData.getAccount().getSettings().categoriesGet().add("Pornography");
        }
        buildCategorySection();
        // The schedule's URLs, not the account categories, fill the text area through the override
        // below.
        buildCategoryList(urls);
        addCategorySectionToForm();
        finishPage();
        return page.build();
    } //- end method getContent()
    
    /**
     * Only sets the section title; buildCategoryList supplies the content.
     */
    @Override
    public void buildCategorySection() {
    	section.set("Enter Web Site");
    }
    
    /**
     * Creates the "selectedurls" text area on form1, adds each set element to it in the set's
     * iteration order, and places it in the section under "Web Site:"; an empty set gives an empty
     * area, and a null set throws NullPointerException at the loop.
     */
    @Override
    public void buildCategoryList(Set<String> categoryList) {
        ArrayList selectedList = new ArrayList();
        textArea.set("selectedurls","form1",2,40);
        for (String cat : categoryList){
        	textArea.add(cat);
        }
        section.add("TOP", "Web Site:", "TOP", textArea.build());
    }
}
