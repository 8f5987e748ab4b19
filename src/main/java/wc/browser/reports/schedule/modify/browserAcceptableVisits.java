/*
 * Builds the page for editing a stored acceptable-visits report schedule. getContent calls
 * loadMessages first, which parses the schedule index from the request query and copies that
 * schedule's settings from ScheduleUtils into instance fields. It then passes those fields to the
 * inherited builder methods, which fill the settings, run and GAI groups before page.build()
 * returns the markup. Every builder argument is one of these fields, so loadMessages must run
 * before any of them.
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;

import unnamed.ScheduleUtils;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserAcceptableVisits extends browserReportsMaster {
	private static final String logTag = "browserAcceptableVisits";

	/**
	 * Holds -1 until loadMessages stores the parsed schedule index; getContent passes it to
	 * buildReportPage and buildTimeframeSection.
	 */
	private int    reportId         = -1;
	private String sortOrder        = null;
	private String startDate        = null;
	private String endDate          = null;
	private String domain           = null;
	private boolean includeAll      = false;
	private String grouping         = null;
	private String limit            = null;
	private String periodType       = null;
	private String periodLength     = null;
	private String frequency        = null;
	private String pendingFilter    = null;
	private String startTime        = null;
	private String endTime          = null;
	private String recipient        = null;
	private String groupName        = null;
	private String reportTitle      = null;
	private String outputFormat     = null;
	private String timeRange        = null;
	private ArrayList userList      = null;
	private ArrayList categoryList  = null;

	public browserAcceptableVisits() { }
	public browserAcceptableVisits(WebApplication context) { super(context); }

	private void loadMessages() {
		// The schedule index is the token at position 2 of the request query split on "=", run
		// through DateFormatter2.parseInt; every ScheduleUtils lookup below is keyed by it.
		reportId         = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(), "=", 2));
		startDate        = ScheduleUtils.getIdValueAt(reportId);
		endDate          = ScheduleUtils.getCategoryNameAt(reportId);
		// sortOrder holds the ReportOptions label for the stored delivery index, not the index
		// itself.
		sortOrder        = ReportOptions.toLabel(DateFormatter2.parseInt(2, ScheduleUtils.getReportDeliveryIndexAt(reportId)));
		domain           = ScheduleUtils.getInteractiveAt(reportId);
		includeAll       = ScheduleUtils.isInteractiveAt(reportId);
		// The stored id-type index is used only when it is below idTypes.length, otherwise the
		// first entry is taken; with four id types, an index of 4 or 9 gives idTypes[0] while 2
		// gives idTypes[2].
		if(DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId)) < CategoryConstants.idTypes.length) {
			grouping        = CategoryConstants.idTypes[DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId))];
		} else {
			grouping        = CategoryConstants.idTypes[0];
		}		limit = "0";
		// limit keeps the "0" set just above unless getIdPresentationAt returns a non-null value.
		if(ScheduleUtils.getIdPresentationAt(reportId) != null) {
			limit = ScheduleUtils.getIdPresentationAt(reportId);
		}
		periodType       = ScheduleUtils.getThresholdingAt(reportId);
		periodLength     = ScheduleUtils.getLogfileConfigurationAt(reportId);
		frequency        = CategoryConstants.getVisitType(DateFormatter2.parseInt(1, ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
		groupName        = ScheduleUtils.getStartTime(reportId);
		reportTitle      = ScheduleUtils.getStopTime(reportId);
		{
			// The stored hour string is split on spaces; token 1 becomes startTime and token 2
			// endTime.
			String period = ScheduleUtils.getHourAt(reportId);
			startTime        = StringUtil.getTokenIndex(period, " ", 1);
			endTime          = StringUtil.getTokenIndex(period, " ", 2);
		}
		recipient        = ScheduleUtils.getFrequencyAt(reportId);
		outputFormat     = ScheduleUtils.getWeeklyDayAt(reportId);
		timeRange        = ScheduleUtils.getMonthlyDayAt(reportId);
		userList         = ScheduleUtils.getIdentityGroupsAt(reportId);
		categoryList     = ScheduleUtils.getIdentityIdsAt(reportId);
	}

	@Override
	public String getContent() {
		final String nameOfMethod = "build";

		// Has to come first, because each argument passed below is a field this call fills;
		// without it the builders would see the initial nulls and -1.
		loadMessages();

		// The heading pairs the shared modify-schedule title with this report type's name, both
		// read from the session cache.
		showTitledMessage(context.sessionCache.modifyScheduleTitle, context.sessionCache.acceptableVisitsName);
		buildReportPage(reportId);

		// The settings group runs from beginSettingsSection to addLanguageSectionToForm, the run
		// group from buildRunSection to addRunSectionToForm, and the GAI group from
		// buildGaiSection to addGaiSectionToForm; finishPage comes last, before page.build()
		// yields the returned string.
		beginSettingsSection();
		buildAliasField(startDate);
		// Receives the delivery label derived above and the value read from getCategoryNameAt.
		buildDeliverySettings(sortOrder, endDate);
		buildReportTypeList(domain);
		buildIdTypeList(grouping);
		// Receives limit, which is "0" when no presentation value is stored, and the flag from
		// isInteractiveAt.
		buildAnonymousCheckbox(limit, includeAll);
		// This page includes the threshold list, fed by the value read from getThresholdingAt.
		buildThresholdList(periodType);
		buildLogfileList(periodLength);
		addLanguageSectionToForm();
		buildTimeframeSection(reportId, recipient);
		buildRunSection();
		// The run times combine the two tokens of the hour string with the stored weekly-day and
		// monthly-day values.
		buildRunTimes(startTime, endTime, outputFormat, timeRange);
		addRunSectionToForm();
			buildGaiSection();
			buildGaiSelected();
		addGaiSectionToForm();
		finishPage();
		return page.build();
	}
}
