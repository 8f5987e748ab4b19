/*
 * Builds the page for editing a stored category-audit-summary report schedule. loadMessages parses
 * the schedule index from the request query and copies that schedule's settings, including its
 * stored category set, from ScheduleUtils into fields. getContent passes them to inherited
 * builders for the settings, run, GAI and category groups, then returns page.build().
 * buildCategoryList is overridden so the category box lists, in sorted order, only categories that
 * are both auditable and visit categories, with the stored ones preselected.
 */
package wc.browser.reports.schedule.modify;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ScheduleUtils;
import unnamed.Category;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

public class browserCategoryAuditSummary extends browserReportsMaster {
	private static final String logTag = "browserCategoryAuditSummary";

	/**
	 * -1 until loadMessages replaces it with the parsed schedule index.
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
	 * Empty until loadMessages stores the schedule's categories, which buildCategoryList
	 * preselects.
	 */
	private Set<String> selectedCategories = new HashSet<String>();
	private ArrayList userList      = null;
	private ArrayList categoryList  = null;

	public browserCategoryAuditSummary() { }
	public browserCategoryAuditSummary(WebApplication context) { super(context); }

	private void loadMessages() {
		// The index is the token at position 2 of the request query split on "=", parsed by
		// DateFormatter2.parseInt.
		reportId         = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(context.threadData.getRequest().getQuery(), "=", 2));
		startDate        = ScheduleUtils.getIdValueAt(reportId);
		endDate          = ScheduleUtils.getCategoryNameAt(reportId);
		sortOrder        = ReportOptions.toLabel(DateFormatter2.parseInt(2, ScheduleUtils.getReportDeliveryIndexAt(reportId)));
		// An id-type index at or beyond idTypes.length falls back to idTypes[0]; with four
		// entries, 6 gives idTypes[0] and 1 gives idTypes[1].
		if(DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId)) < CategoryConstants.idTypes.length) {
			grouping        = CategoryConstants.idTypes[DateFormatter2.parseInt(0, ScheduleUtils.getIdTypeIndexAt(reportId))];
		} else {
			grouping        = CategoryConstants.idTypes[0];
		}		limit = "0";
		// limit stays "0" when getIdPresentationAt returns null.
		if(ScheduleUtils.getIdPresentationAt(reportId) != null) {
			limit = ScheduleUtils.getIdPresentationAt(reportId);
		}
		periodType       = ScheduleUtils.getThresholdingAt(reportId);
		periodLength     = ScheduleUtils.getLogfileConfigurationAt(reportId);
		frequency        = CategoryConstants.getVisitType(DateFormatter2.parseInt(1, ScheduleUtils.getHitsOrVisitsIndexAt(reportId)));
		groupName        = ScheduleUtils.getStartTime(reportId);
		reportTitle      = ScheduleUtils.getStopTime(reportId);
		{
			// Token 1 of the space-split hour string becomes startTime and token 2 endTime.
			String period = ScheduleUtils.getHourAt(reportId);
			startTime        = StringUtil.getTokenIndex(period, " ", 1);
			endTime          = StringUtil.getTokenIndex(period, " ", 2);
		}
		recipient        = ScheduleUtils.getFrequencyAt(reportId);
		outputFormat     = ScheduleUtils.getWeeklyDayAt(reportId);
		timeRange        = ScheduleUtils.getMonthlyDayAt(reportId);
		selectedCategories = ScheduleUtils.getCategorySet(reportId);
		userList         = ScheduleUtils.getIdentityGroupsAt(reportId);
		categoryList     = ScheduleUtils.getIdentityIdsAt(reportId);
	}

	@Override
	public String getContent() {
		final String nameOfMethod = "build";

		// Comes before every builder call, since each argument below is a field it sets.
		loadMessages();

		showTitledMessage(context.sessionCache.modifyScheduleTitle, context.sessionCache.categoryAuditSummaryName);
		buildReportPage(reportId);

		// Settings controls are built up to addLanguageSectionToForm, followed by the run and GAI
		// groups, each closed by its add call; the category group closes with
		// addCategorySectionToForm before finishPage.
		beginSettingsSection();
		buildAliasField(startDate);
		buildDeliverySettings(sortOrder, endDate);
		// The report type section is built with no stored value.
		buildReportTypeSection();
		buildIdTypeList(grouping);
		buildLogfileList(periodLength);
		addLanguageSectionToForm();
		buildTimeframeSection(reportId, recipient);
		buildRunSection();
		buildRunTimes(startTime, endTime, outputFormat, timeRange);
		addRunSectionToForm();
			buildGaiSection();
			buildGaiSelected();
		addGaiSectionToForm();
		buildCategorySection();
		// Dispatches to the override below, which filters the choices.
		buildCategoryList(selectedCategories);
		addCategorySectionToForm();
		finishPage();
		return page.build();
	}


	// build the 5 item listbox for user choices in creating reports
	@Override
	public void buildCategoryList(Set<String> selectedCategories) {
		// The stored names are copied into a list because defaultSelectionsSet receives a List.
		List selections = new ArrayList();

		selections.addAll(selectedCategories);

		// The box is named by the cgi parser's category list name and shows 5 rows.
		listbox.set(context.cgiParser.getCategoryListName(), 5, false);
		
		Set cSet = listhackInterface.getInstance().getCategorySet();
		// Copying into a TreeSet orders the categories by Category's natural ordering, so the
		// options appear sorted; Category must be Comparable for this copy to work.
		Set<Category> symCSet = new TreeSet<Category>();
		symCSet.addAll(cSet);
		Iterator it = symCSet.iterator();
		while (it.hasNext()) {
			Category cat = (Category) it.next();
			// A category is offered only when both isAuditable2 and isVisit2 hold; one that is
			// auditable but not a visit category is left out.
			if (cat.isAuditable2() && cat.isVisit2()) {
				// The category name is passed for both arguments, so the option's value and its
				// label are the same.
				listbox.add(cat.getName(), cat.getName());
			}
		}

		// Defaults are set after every option is added; a stored name that fails the filter above
		// has no matching option.
		listbox.defaultSelectionsSet(selections);

		// Places the built box in the current section, labeled with message text 31.
		section.add("TOP", messages.getText(31), "TOP", listbox.build());
	}
}
