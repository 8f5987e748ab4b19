/*
 * Builds the schedule-creation form for the user-audit-detail report and returns it as HTML from
 * page.build(). Its settings add threshold, hits and URL sections to the shared alias, delivery,
 * report-type, id-type and logfile fields. The page then gets the frequency and run controls and a
 * preselected Gai section before finishPage closes it.
 */
package wc.browser.reports.schedule.create;

import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;

public class browserUserAuditDetail extends browserReportsMaster
{
	private static final String className = "browserUserAuditDetail";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserUserAuditDetail()
	{
		super();
	}

	public browserUserAuditDetail(WebApplication parentObj)
	{
		super(parentObj);
	}

////////////////////////////////////////////////////////////////////////////////
//	Business Methods
////////////////////////////////////////////////////////////////////////////////
	@Override
	public String getContent()
	{
		String method = "build";
		showTitledMessage(WebMenuBuilder.reportTypeKey,
						  WebMenuBuilder.userAuditDetailKey);

		// Unify all portions of the page
		buildReportPage(-1);

		// Generate the common fields
		beginSettingsSection();
		buildAliasSection();
		buildDeliverySection();
		buildReportTypeSection();
		buildIdTypeSection();
		buildThresholdSection();
		buildLogfileSection();
		// Unlike browserUserAuditSummary, which builds only the shared fields, this page also asks
		// for hits and URL input.
		buildHitsSection();
		buildUrlSection();

		// Initial buttons
		addLanguageSectionToForm();
		buildFrequencyForm(-1);
		buildRunSection();
		buildRunDefault();
		addRunSectionToForm();

		// What categories should be checked by default?
		buildGaiSection();
		buildGaiSelected();
		addGaiSectionToForm();
		finishPage();
		return(page.build());
	}
}
