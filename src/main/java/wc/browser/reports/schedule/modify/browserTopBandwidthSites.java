/*
 * Builds the modify page for a scheduled top bandwidth sites report, prefilled with the settings
 * stored for that schedule. loadMessages reads the schedule index from the request query and
 * copies the values the static ScheduleUtils getters return for it into instance fields.
 * getContent then feeds those fields to inherited browserReportsMaster builders and returns the
 * finished page. The fields are reloaded on each getContent call, so the page shows the schedule
 * named by the current request.
 */
package wc.browser.reports.schedule.modify;

import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserTopBandwidthSites extends browserReportsMaster {
    private static final String className = "browserTopBandwidthSites";
    //========================================================================
    //---------------------------------------------------------Member Variables
    //========================================================================
    private int reportId = -1;
    private String dateRange = null;
    private String frequency = null;
    private String timeframeFilterName = null;
    private String sortOption = null;
    private String rowLimit = null;
    private String groupBy = null;
    private String deliveryOption = null;
    private String displayMode = null;
    private String sortDirection = null;
    private String startDate = null;
    private String endDate = null;
    private String filterValue = null;
    private String outputFormat = null;
    private String reportName = null;
    private String hour = null;
    private String emailAddress = null;
    //========================================================================
    //----------------------------------------------------------------Methods
    //========================================================================

    public browserTopBandwidthSites() {
		super();
	}

	public browserTopBandwidthSites(WebApplication context) {
		super(context);
	}

	/**
	 * Reads one schedule index: every ScheduleUtils getter receives the same reportId, and the
	 * fields set here are what getContent passes to the builders.
	 */
	private void loadMessages(){
        // the report id is the value after the second "=" of the query
        reportId = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(),"=", 2));
        frequency = ScheduleUtils.getIdValueAt(reportId);
        timeframeFilterName = ScheduleUtils.getCategoryNameAt(reportId);
        dateRange = ReportOptions.toLabel(DateFormatter2.parseInt(2,
         ScheduleUtils.getReportDeliveryIndexAt(reportId)));
        // An index at or past the end of idTypes falls back to idTypes[0]; for example, with four
        // types a stored index of 4 selects the first one instead of failing.
        if (DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId)) <
         CategoryConstants.idTypes.length) {
            sortOption = CategoryConstants.idTypes[DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(reportId))];
        } else {
            sortOption = CategoryConstants.idTypes[0];
        }
        rowLimit = "0";
        if (ScheduleUtils.getIdPresentationAt(reportId) != null) {
            rowLimit = ScheduleUtils.getIdPresentationAt(reportId);
        }
        groupBy = ScheduleUtils.getThresholdingAt(reportId);
        deliveryOption = ScheduleUtils.getLogfileConfigurationAt(reportId);
        displayMode = CategoryConstants.getVisitType(DateFormatter2.parseInt(1,
         ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
        outputFormat = ScheduleUtils.getStartTime(reportId);
        reportName = ScheduleUtils.getStopTime(reportId);
        // The stored hour value holds both run dates separated by spaces and is split here into
        // tokens 1 and 2.
        String saveDates = ScheduleUtils.getHourAt(reportId);
        startDate = StringUtil.getTokenIndex(saveDates, " ", 1);
        endDate = StringUtil.getTokenIndex(saveDates, " ", 2);
        filterValue = ScheduleUtils.getFrequencyAt(reportId);
        hour = ScheduleUtils.getWeeklyDayAt(reportId);
        emailAddress = ScheduleUtils.getMonthlyDayAt(reportId);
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
        // Must come first, since each builder call below reads a field it sets.
        loadMessages();
        showTitledMessage(WebApplication.sessionCache.modifyDir,
         WebApplication.sessionCache.topBandwidthSitesName);
        // reportId selects the stored schedule the page edits; buildTimeframeSection receives it
        // again below.
        buildReportPage(reportId);
        beginSettingsSection();
        buildAliasField(frequency);
        buildDeliverySettings(dateRange, timeframeFilterName);
        buildReportTypeSection();
        buildIdTypeList(sortOption);
        buildLogfileList(deliveryOption);
        addLanguageSectionToForm();
        // Passes reportId together with the value getFrequencyAt returned, held in filterValue.
        buildTimeframeSection(this.reportId, filterValue);
        buildRunSection();
        // The run dates come from the split hour value; hour and emailAddress carry the stored
        // weekly-day and monthly-day values.
        buildRunTimes(startDate, endDate,
         hour, emailAddress);
        addRunSectionToForm();
        // Closes the page before page.build() returns the response text.
        finishPage();
        return page.build();
    } //- end method getContent()
}
