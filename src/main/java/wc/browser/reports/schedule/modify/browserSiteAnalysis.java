package wc.browser.reports.schedule.modify;

import java.util.ArrayList;

import unnamed.ScheduleUtils;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * Page to modify a scheduled Site Analysis report.
 *
 */
public class browserSiteAnalysis extends browserReportsMaster
{
    /**
     * the name of this class for logging
     */
    private static final String LOG_TAG = "browserSiteAnalysis";

    /**
     * the index of the scheduled report, taken from the request
     */
    private int reportIndex = -1;

    /**
     * the label of the report's delivery option
     */
    private String timeZone = null;

    /**
     * the title of this report
     */
    private String reportTitle = null;

    /**
     * the category name of this report
     */
    private String reportDescription = null;

    /**
     * the interactive setting of this report
     */
    private String sourceFilter = null;

    /**
     * whether this report is interactive
     */
    private boolean includeAll = false;

    /**
     * the id type of this report
     */
    private String frequencyLabel = null;

    /**
     * the id presentation setting, "0" when none is stored
     */
    private String threshold = null;

    /**
     * the thresholding setting of this report
     */
    private String startDate = null;

    /**
     * the log file configuration of this report
     */
    private String endDate = null;

    /**
     * whether hits or visits are counted
     */
    private String displayFormat = null;

    /**
     * not set by this page
     */
    private String unusedKey = null;

    /**
     * the first part of the scheduled hour
     */
    private String startTime = null;

    /**
     * the second part of the scheduled hour
     */
    private String endTime = null;

    /**
     * the name of the schedule's frequency
     */
    private String reportType = null;

    /**
     * the stored start time of this report
     */
    private String targetFilter = null;

    /**
     * the stored stop time of this report
     */
    private String weekday = null;

    /**
     * the week day for weekly reports
     */
    private String weekdayName = null;

    /**
     * the day of the month for monthly reports
     */
    private String dayOfMonth = null;

    /**
     * the identity groups of this report
     */
    private ArrayList sectionList = null;

    /**
     * the identity ids of this report
     */
    private ArrayList itemList = null;


    /**
     * Default constructor for created-on-demand usage
     */
    public browserSiteAnalysis()
    {
        // Intentionally Blank
    }


    /**
     * Used to create an instance when a user requests a page.
     *
     * @param webapp the web application being processed, which holds general properties
     */
    public browserSiteAnalysis(WebApplication webapp)
    {
        super(webapp);
    }


    /**
     * Load the standard values from the report schedule properties into internal storage for use by this class.
     */
    private void loadMessages()
    {
        // The schedule index is the part of the query after "=", as written by the Modify Schedule
        // list link "<report type>=<index>". For "...=4" it is 4; it defaults to 0 when missing or
        // not a number.
        this.reportIndex =
            DateFormatter2.parseInt(0, StringUtil.getTokenIndex(super.context.threadData.getRequest()
            .getQuery(), "=", 2));

        this.reportTitle = ScheduleUtils.getIdValueAt(this.reportIndex);
        this.reportDescription = ScheduleUtils.getCategoryNameAt(this.reportIndex);
        // A delivery index that does not parse defaults to 2 before it is turned into a label.
        this.timeZone =
            ReportOptions.toLabel(DateFormatter2.parseInt(2,
                ScheduleUtils.getReportDeliveryIndexAt(this.reportIndex)));
        // The interactive setting feeds the report type list. The boolean form feeds the anonymous
        // checkbox together with the presentation value.
        this.sourceFilter = ScheduleUtils.getInteractiveAt(this.reportIndex);
        this.includeAll = ScheduleUtils.isInteractiveAt(this.reportIndex);
        // An id type index at or past the end of idTypes falls back to idTypes[0]. With three id
        // types, a stored "5" shows the first one.
        if (DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(this.reportIndex)) < CategoryConstants.idTypes.length)
        {
            this.frequencyLabel =
                CategoryConstants.idTypes[DateFormatter2.parseInt(0,
                    ScheduleUtils.getIdTypeIndexAt(this.reportIndex))];
        }
        else
        {
            this.frequencyLabel = CategoryConstants.idTypes[0];
        }

        // "0" stays when no presentation value is stored.
        this.threshold = "0";
        if (ScheduleUtils.getIdPresentationAt(this.reportIndex) != null)
        {
            this.threshold = ScheduleUtils.getIdPresentationAt(this.reportIndex);
        }
        this.startDate = ScheduleUtils.getThresholdingAt(this.reportIndex);
        this.endDate = ScheduleUtils.getLogfileConfigurationAt(this.reportIndex);
        // The hits-or-visits index defaults to 1 when it does not parse.
        this.displayFormat =
            CategoryConstants.getVisitType(DateFormatter2.parseInt(1,
                ScheduleUtils.getHitsOrVisitsIndexAt(this.reportIndex)));
        this.targetFilter = ScheduleUtils.getStartTime(this.reportIndex);
        // The stored stop time is kept in weekday. The week day itself goes into weekdayName.
        this.weekday = ScheduleUtils.getStopTime(this.reportIndex);

        // The stored hour has two space-separated parts: "a b" gives startTime "a" and endTime
        // "b".
        String period = ScheduleUtils.getHourAt(this.reportIndex);
        this.startTime = StringUtil.getTokenIndex(period, " ", 1);
        this.endTime = StringUtil.getTokenIndex(period, " ", 2);

        this.reportType = ScheduleUtils.getFrequencyAt(this.reportIndex);
        this.weekdayName = ScheduleUtils.getWeeklyDayAt(this.reportIndex);
        this.dayOfMonth = ScheduleUtils.getMonthlyDayAt(this.reportIndex);

        this.sectionList = ScheduleUtils.getIdentityGroupsAt(this.reportIndex);
        this.itemList = ScheduleUtils.getIdentityIdsAt(this.reportIndex);
    }


    /**
     * Constructs the body of the document build step.
     *
     * @return the sections of the web document being built
     */
    @Override
    public String getContent()
    {
        final String LOG_LOCATION = "build";

        // The build steps below read the fields loaded here, so loading comes first.
        this.loadMessages();

        this.showTitledMessage(super.context.sessionCache.menuKey,
                               super.context.sessionCache.siteAnalysisKey);
        this.buildReportPage(this.reportIndex);
        this.beginSettingsSection();
        this.buildAliasField(this.reportTitle);
        this.buildDeliverySettings(this.timeZone, this.reportDescription);
        this.buildReportTypeList(this.sourceFilter);
        this.buildIdTypeList(this.frequencyLabel);
        this.buildAnonymousCheckbox(this.threshold, this.includeAll);
        this.buildThresholdList(this.startDate);
        this.buildLogfileList(this.endDate);
        this.addLanguageSectionToForm();
        this.buildTimeframeSection(this.reportIndex, this.reportType);
        this.buildRunSection();
        // weekdayName, not weekday, carries the week day into the run times.
        this.buildRunTimes(this.startTime, this.endTime, this.weekdayName, this.dayOfMonth);
        this.addRunSectionToForm();
        this.buildGaiSection();
        this.buildGaiSelected();
        this.addGaiSectionToForm();
        this.finishPage();

        return super.page.build();
    }
}
