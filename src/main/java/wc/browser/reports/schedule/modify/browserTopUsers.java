/*
 * Builds the modify page for a scheduled top users report, showing the settings stored for that
 * schedule. loadMessages reads the schedule index from the request query and copies the values
 * returned by the static ScheduleUtils getters into instance fields. getContent then passes those
 * fields to inherited browserReportsMaster builders. Besides the common sections, this page adds a
 * report type list, an anonymous checkbox, a threshold list and a Gai section. Each getContent
 * call reloads the fields, so the page follows the current request.
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;

import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserTopUsers extends browserReportsMaster {
    private static final String className = "browserTopUsers";
    //========================================================================
    //---------------------------------------------------------Member Variables
    //========================================================================
    private int reportId = -1;
    private String dateRange = null;
    private String frequency = null;
    private String timeframeFilterName = null;
    private String userFilter = null;
    private boolean includeAnonymous = false;
    private String sortOption = null;
    private String rowLimit = null;
    private String groupBy = null;
    private String deliveryOption = null;
    private String displayMode = null;
    private String hitsFilter = null;
    private String startDate = null;
    private String endDate = null;
    private String filterValue = null;
    private String outputFormat = null;
    private String reportName = null;
    private String hour = null;
    private String emailAddress = null;
    private ArrayList selectedUsers = null;
    private ArrayList selectedGroups = null;
    //========================================================================
    //----------------------------------------------------------------Methods
    //========================================================================

    public browserTopUsers() {
		super();
	}

	public browserTopUsers(WebApplication context) {
		super(context);
	}

	/**
	 * All getters receive the same reportId, so every field set here is read for one schedule
	 * index.
	 */
	private void loadMessages(){
        // the report id is the value after the second "=" of the query
        reportId = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(),"=", 2));
        frequency = ScheduleUtils.getIdValueAt(reportId);
        timeframeFilterName = ScheduleUtils.getCategoryNameAt(reportId);
        dateRange = ReportOptions.toLabel(DateFormatter2.parseInt(2,
         ScheduleUtils.getReportDeliveryIndexAt(reportId)));
        // The interactive value and its boolean form feed buildReportTypeList and
        // buildAnonymousCheckbox respectively.
        userFilter = ScheduleUtils.getInteractiveAt(reportId);
        includeAnonymous = ScheduleUtils.isInteractiveAt(reportId);
        // Guards the idTypes lookup: a stored index of, say, 6 against a four-entry array yields
        // idTypes[0] instead of an exception.
        if (DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId)) <
         CategoryConstants.idTypes.length) {
            sortOption = CategoryConstants.idTypes[DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId))];
        } else {
            sortOption = CategoryConstants.idTypes[0];
        }
        // Stays "0" unless a presentation value is stored, so buildAnonymousCheckbox gets no null
        // text.
        rowLimit = "0";
        if (ScheduleUtils.getIdPresentationAt(reportId) != null) {
            rowLimit = ScheduleUtils.getIdPresentationAt(reportId);
        }
        // The stored thresholding value, shown through buildThresholdList.
        groupBy = ScheduleUtils.getThresholdingAt(reportId);
        deliveryOption = ScheduleUtils.getLogfileConfigurationAt(reportId);
        displayMode = CategoryConstants.getVisitType(DateFormatter2.parseInt(1,
         ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
        outputFormat = ScheduleUtils.getStartTime(reportId);
        reportName = ScheduleUtils.getStopTime(reportId);
        // Start and end dates share one stored value, which is split on spaces into tokens 1 and
        // 2.
        String saveDates = ScheduleUtils.getHourAt(reportId);
        startDate = StringUtil.getTokenIndex(saveDates, " ", 1);
        endDate = StringUtil.getTokenIndex(saveDates, " ", 2);
        filterValue = ScheduleUtils.getFrequencyAt(reportId);
        hour = ScheduleUtils.getWeeklyDayAt(reportId);
        emailAddress = ScheduleUtils.getMonthlyDayAt(reportId);
        selectedUsers = ScheduleUtils.getIdentityGroupsAt(reportId);
        selectedGroups = ScheduleUtils.getIdentityIdsAt(reportId);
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
        // Runs first because every builder call below reads a field it sets.
        loadMessages();
        showTitledMessage(WebApplication.sessionCache.modifyDir,
         WebApplication.sessionCache.topUsersName);

        buildReportPage(reportId);
        beginSettingsSection();
        buildAliasField(frequency);
        buildDeliverySettings(dateRange, timeframeFilterName);
        buildReportTypeList(userFilter);
        buildIdTypeList(sortOption);
        // Pairs the stored presentation text with the interactive flag read by isInteractiveAt.
        buildAnonymousCheckbox(rowLimit, includeAnonymous);
        buildThresholdList(groupBy);
        buildLogfileList(deliveryOption);
        addLanguageSectionToForm();
        buildTimeframeSection(this.reportId, filterValue);
        buildRunSection();
        // Passes the run dates plus the stored weekly-day and monthly-day values, which this class
        // keeps in hour and emailAddress.
        buildRunTimes(startDate, endDate,
         hour, emailAddress);
        addRunSectionToForm();
        // The Gai section is started, filled by buildGaiSelected with no arguments, and added to
        // the form before finishPage.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        finishPage();
        return page.build();
    } //- end method getContent()
}
