/*
 * Builds the settings page for one scheduled user audit summary report. The page is chosen by an
 * entry index taken from the request's query string. getContent first calls loadMessages, which
 * reads that index and copies the entry's stored settings from ScheduleUtils into instance fields.
 * It then calls the inherited builder methods in a fixed order, passing those fields in, and
 * returns the finished page markup.
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;

import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.ScheduleUtils;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import unnamed.DateFormatter2;

/**
 * Holds the settings of one schedule entry between loadMessages and the builder calls in
 * getContent, so every field is set again on each getContent call.
 */
public class browserUserAuditSummary extends browserReportsMaster {
    private static final String logTag = "browserUserAuditSummary";
    /**
     * Stays -1 until loadMessages parses the index from the query string.
     */
    private int auditIndex = -1;
    private String auditGroup = null;
    private String fromDate = null;
    private String toDate = null;
    private String frequency = null;
    private String maxRows = null;
    private String userFilter = null;
    private String statusFilter = null;
    private String deliveryMode = null;
    private String auditUser = null;
    private String scheduleHour = null;
    private String scheduleMinute = null;
    private String recipients = null;
    private String outputFormat = null;
    private String reportTitle = null;
    private String reportGroup = null;
    private String reportOwner = null;
    private ArrayList userList = null;
    private ArrayList groupList = null;

    public browserUserAuditSummary() {
        super();
    }

    public browserUserAuditSummary(WebApplication ctx) {
        super(ctx);
    }

    // Fill the fields from the schedule entry selected in the query string
    private void loadMessages() {
        String queryString = super.context.threadData.getRequest().getQuery();
        // Takes the second '='-separated token of the query, so a query such as "index=4" gives
        // "4", which is then parsed into auditIndex.
        String newIndex = StringUtil.getTokenIndex(queryString, "=", 2);
        auditIndex = DateFormatter2.parseInt(0, newIndex);
        fromDate = ScheduleUtils.getIdValueAt(auditIndex);
        toDate = ScheduleUtils.getCategoryNameAt(auditIndex);
        // The stored delivery index is parsed to an int and turned into a display label by
        // ReportOptions.toLabel.
        auditGroup = ReportOptions.toLabel(DateFormatter2.parseInt(2, ScheduleUtils.getReportDeliveryIndexAt(auditIndex)));
        // Fall back to the first id type when the stored index is out of range
        if (DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(auditIndex)) < CategoryConstants.idTypes.length) {
            frequency = CategoryConstants.idTypes[DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(auditIndex))];
        } else {
            // For example, with three id types, a stored index of "5" fails the length check and
            // selects idTypes[0].
            frequency = CategoryConstants.idTypes[0];
        }
        // "0" is kept only when the entry has no stored presentation value.
        maxRows = "0";
        if (ScheduleUtils.getIdPresentationAt(auditIndex) != null) {
            maxRows = ScheduleUtils.getIdPresentationAt(auditIndex);
        }
        userFilter = ScheduleUtils.getThresholdingAt(auditIndex);
        statusFilter = ScheduleUtils.getLogfileConfigurationAt(auditIndex);
        deliveryMode = CategoryConstants.getVisitType(DateFormatter2.parseInt(1, ScheduleUtils.getHitsOrVisitsIndexAt(auditIndex)));
        outputFormat = ScheduleUtils.getStartTime(auditIndex);
        reportTitle = ScheduleUtils.getStopTime(auditIndex);
        String scheduleTime = ScheduleUtils.getHourAt(auditIndex);
        // The stored hour string is split on a space, so "14 30" gives hour "14" and minute "30".
        scheduleHour = StringUtil.getTokenIndex(scheduleTime, " ", 1);
        scheduleMinute = StringUtil.getTokenIndex(scheduleTime, " ", 2);
        recipients = ScheduleUtils.getFrequencyAt(auditIndex);
        reportGroup = ScheduleUtils.getWeeklyDayAt(auditIndex);
        reportOwner = ScheduleUtils.getMonthlyDayAt(auditIndex);
        userList = ScheduleUtils.getIdentityGroupsAt(auditIndex);
        groupList = ScheduleUtils.getIdentityIdsAt(auditIndex);
    }

    @Override
    public String getContent() {
        final String fName = "build";
        // Must run first, because every builder call below reads the fields it fills.
        loadMessages();
        // Uses the menu builder's summary key as the message key. The detail page uses the filter
        // key here.
        showTitledMessage(context.menuBuilder.linkKey, context.menuBuilder.summaryKey);
        buildReportPage(auditIndex);
        beginSettingsSection();
        buildAliasField(fromDate);
        buildDeliverySettings(auditGroup, toDate);
        buildReportTypeSection();
        buildIdTypeList(frequency);
        // Unlike the detail page, this page builds no threshold, hits or URL lists, so only the id
        // type and logfile lists appear in the report type section.
        buildLogfileList(statusFilter);
        addLanguageSectionToForm();
        buildTimeframeSection(auditIndex, recipients);
        buildRunSection();
        buildRunTimes(scheduleHour, scheduleMinute, reportGroup, reportOwner);
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        finishPage();
        return page.build();
    }
}
