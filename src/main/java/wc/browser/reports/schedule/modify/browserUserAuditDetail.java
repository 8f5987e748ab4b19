package wc.browser.reports.schedule.modify;

import java.util.ArrayList;

import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import unnamed.DateFormatter2;

public class browserUserAuditDetail extends browserReportsMaster {
    private static final String logTag = "browserUserAuditDetail";

    // Audit record index.
    private int auditIndex = -1;
    // Detail specific fields
    private String auditGroup = null;
    private String fromDate = null;
    private String toDate = null;
    private String frequency = null;
    private String maxRows = null;
    private String userFilter = null;
    private String statusFilter = null;
    private String deliveryMode = null;
    private String auditUser = null;

    // Report time of day: hour and minute
    private String scheduleHour = null;
    private String scheduleMinute = null;
    // Report frequency
    private String recipients = null;
    private String outputFormat = null;
    private String reportTitle = null;
    // Weekly and monthly run days
    private String reportGroup = null;
    private String reportOwner = null;
    private ArrayList userList = null;
    private ArrayList groupList = null;
    private String footerText = null;

    /**
     * Zero-argument constructor.
     */
    public browserUserAuditDetail() {
        super();
    }

    public browserUserAuditDetail(WebApplication ctx) {
        super(ctx);
    }

    // Fill the fields from the schedule entry selected in the query string
    private void loadMessages()
    {
        // Read the entry index from the query string.
        String queryString = super.context.threadData.getRequest().getQuery();
        // The second "="-separated token of the query string is taken as the entry index, so only
        // the first parameter's value is read; for "idx=4" the index is 4.
        String newIndex = StringUtil.getTokenIndex(queryString, "=", 2);

        // A missing or non-numeric index falls back to entry 0, so the page always shows some
        // stored entry.
        auditIndex = DateFormatter2.parseInt(0, newIndex);

        // Detail specific fields
        fromDate     = ScheduleUtils.getIdValueAt(auditIndex);
        toDate       = ScheduleUtils.getCategoryNameAt(auditIndex);
        // A delivery index that cannot be parsed falls back to 2 before being turned into a label.
        auditGroup  = ReportOptions.toLabel(DateFormatter2.parseInt( 2,ScheduleUtils.getReportDeliveryIndexAt(auditIndex) ));

        // Fall back to the first id type when the stored index is out of range
        if( DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(auditIndex)) < CategoryConstants.idTypes.length )
            { frequency = CategoryConstants.idTypes[DateFormatter2.parseInt(0,ScheduleUtils.getIdTypeIndexAt(auditIndex))]; }
        else
            { frequency = CategoryConstants.idTypes[0]; }
                
        // Stays "0" when the entry has no presentation value.
        maxRows   = "0";

        if( ScheduleUtils.getIdPresentationAt(auditIndex) != null ) {
            maxRows   = ScheduleUtils.getIdPresentationAt(auditIndex);
        }

        userFilter   = ScheduleUtils.getThresholdingAt(auditIndex);
        statusFilter = ScheduleUtils.getLogfileConfigurationAt(auditIndex);
        // An unparsable hits-or-visits index falls back to 1.
        deliveryMode = CategoryConstants.getVisitType(DateFormatter2.parseInt( 1,ScheduleUtils.getHitsOrVisitsIndexAt(auditIndex)));
        outputFormat = ScheduleUtils.getStartTime(auditIndex);
        reportTitle  = ScheduleUtils.getStopTime(auditIndex);

        // Breakup the time string into hour and minute.
        String scheduleTime = ScheduleUtils.getHourAt(auditIndex);
        // The stored time is space-separated hour then minute, so "14 30" gives hour "14" and
        // minute "30".
        scheduleHour       = StringUtil.getTokenIndex(scheduleTime," ",1);
        scheduleMinute     = StringUtil.getTokenIndex(scheduleTime," ",2);

        recipients = ScheduleUtils.getFrequencyAt(auditIndex);
        reportGroup  = ScheduleUtils.getWeeklyDayAt(auditIndex);          // weekday
        reportOwner = ScheduleUtils.getMonthlyDayAt(auditIndex);         // month day

        userList       = ScheduleUtils.getIdentityGroupsAt(auditIndex);
        groupList   = ScheduleUtils.getIdentityIdsAt(auditIndex);
        footerText = ScheduleUtils.getUrlDetailsAt(auditIndex);

        return;
    }
    
    /** Builds the page for the selected user audit detail report. */
    @Override
    public String getContent() {
        final String fName = "build";

        // Load the selected entry's settings.
        loadMessages();

        showTitledMessage(context.menuBuilder.linkKey,context.menuBuilder.filterKey);
        // Create the data fields between the header and the footer.
        buildReportPage(auditIndex);
        beginSettingsSection();
        buildAliasField(fromDate);
        buildDeliverySettings(auditGroup,toDate);
        buildReportTypeSection();
        buildIdTypeList(frequency);
        buildThresholdList(userFilter);
        buildLogfileList(statusFilter);
        buildHitsList(deliveryMode);
        buildUrlList(footerText);
        addLanguageSectionToForm();
        // Receives the raw entry index so the timeframe section can read its own stored values.
        buildTimeframeSection(auditIndex,recipients);
        buildRunSection();
        // Weekday and month day are passed with the time so the run section can show whichever the
        // frequency uses.
        buildRunTimes(scheduleHour,scheduleMinute,reportGroup,reportOwner);
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        finishPage();
        
        return page.build();
    }
}
