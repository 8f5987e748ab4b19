/*
 * Builds the page for editing a stored category-audit-detail report schedule. loadMessages
 * resolves the schedule index from the request query and reads that schedule's settings from
 * ScheduleUtils into fields, including the selected category set and the value from
 * getUrlDetailsAt. getContent calls it first, then passes the fields to inherited builders for the
 * settings, run, GAI and category groups. It returns the markup from page.build().
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ScheduleUtils;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserCategoryAuditDetail extends browserReportsMaster {
	private static final String logTag = "browserCategoryAuditDetail";

	/**
	 * -1 until loadMessages parses the schedule index that keys every lookup.
	 */
	private int    reportId         = -1;
	private String sortOrder        = null;
	private String startDate        = null;
	private String endDate          = null;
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
	/**
	 * Starts as an empty set; loadMessages replaces it with the schedule's stored categories,
	 * which preselect the category list.
	 */
	private Set<String> selectedCategories = new HashSet<String>();
	private ArrayList userList      = null;
	private ArrayList categoryList  = null;

	private String categoryName     = null;

	public browserCategoryAuditDetail() { }
	public browserCategoryAuditDetail(WebApplication context) { super(context); }

	private void loadMessages() {
		// The index is the token at position 2 of the query split on "=", parsed by
		// DateFormatter2.parseInt.
		reportId         = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(), "=", 2));
		startDate        = ScheduleUtils.getIdValueAt(reportId);
		endDate          = ScheduleUtils.getCategoryNameAt(reportId);
		sortOrder        = ReportOptions.toLabel(DateFormatter2.parseInt(2, ScheduleUtils.getReportDeliveryIndexAt(reportId)));
		// The stored id-type index is kept only below idTypes.length; for example, with four id
		// types, 5 maps to idTypes[0] and 3 to idTypes[3].
		if(DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId)) < CategoryConstants.idTypes.length) {
			grouping        = CategoryConstants.idTypes[DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId))];
		} else {
			grouping        = CategoryConstants.idTypes[0];
		}		limit = "0";
		// When getIdPresentationAt returns null, limit stays at the "0" just assigned.
		if(ScheduleUtils.getIdPresentationAt(reportId) != null) {
			limit = ScheduleUtils.getIdPresentationAt(reportId);
		}
		periodType       = ScheduleUtils.getThresholdingAt(reportId);
		periodLength     = ScheduleUtils.getLogfileConfigurationAt(reportId);
		frequency        = CategoryConstants.getVisitType(DateFormatter2.parseInt(1, ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
		groupName        = ScheduleUtils.getStartTime(reportId);
		reportTitle      = ScheduleUtils.getStopTime(reportId);
		{
			// The hour string is split on spaces into token 1 for startTime and token 2 for
			// endTime.
			String period = ScheduleUtils.getHourAt(reportId);
			startTime        = StringUtil.getTokenIndex(period, " ", 1);
			endTime          = StringUtil.getTokenIndex(period, " ", 2);
		}
		recipient        = ScheduleUtils.getFrequencyAt(reportId);
		outputFormat     = ScheduleUtils.getWeeklyDayAt(reportId);
		timeRange        = ScheduleUtils.getMonthlyDayAt(reportId);
		// Replaces the empty default set with the categories stored for this schedule.
		selectedCategories = ScheduleUtils.getCategorySet(reportId);
		userList         = ScheduleUtils.getIdentityGroupsAt(reportId);
		categoryList     = ScheduleUtils.getIdentityIdsAt(reportId);
		// Read only by this report type, from getUrlDetailsAt, and handed to buildUrlList.
		categoryName     = ScheduleUtils.getUrlDetailsAt(reportId);
	}

	@Override
	public String getContent() {
		final String nameOfMethod = "build";

		// Must run before the builders, since all their arguments are fields it fills.
		loadMessages();

		showTitledMessage(context.sessionCache.modifyScheduleTitle, context.sessionCache.categoryAuditDetailName);
		buildReportPage(reportId);

		// Settings controls are built up to addLanguageSectionToForm, then come the run and GAI
		// groups, each closed by its add call, and last the category group, closed by
		// addCategorySectionToForm before finishPage.
		beginSettingsSection();
		buildAliasField(startDate);
		buildDeliverySettings(sortOrder, endDate);
		// This page uses buildReportTypeSection with no stored value, where some other report
		// pages use buildReportTypeList(domain).
		buildReportTypeSection();
		buildIdTypeList(grouping);
		// Only limit is passed here, because no interactive flag is read for this report type.
		buildAnonymousDefault(limit);
		buildLogfileList(periodLength);
		// The hits list shows the visit type derived from the stored hits-or-visits index.
		buildHitsList(frequency);
		buildUrlList(categoryName);
		addLanguageSectionToForm();
		buildTimeframeSection(reportId, recipient);
		buildRunSection();
		buildRunTimes(startTime, endTime, outputFormat, timeRange);
		addRunSectionToForm();
			buildGaiSection();
			buildGaiSelected();
		addGaiSectionToForm();
		buildCategorySection();
		// Preselects the categories loaded from getCategorySet.
		buildCategoryList(selectedCategories);
		addCategorySectionToForm();
		finishPage();
		return page.build();
	}

}
