/*
 * Builds the schedule-creation form for the user-audit-summary report and returns page.build() as
 * HTML. It uses only the shared settings fields, with no anonymous, threshold, hits or URL
 * sections. These are followed by the language, frequency and run controls and the preselected Gai
 * section, all through inherited builders called in this order.
 */
package wc.browser.reports.schedule.create;

import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;

public class browserUserAuditSummary extends browserReportsMaster
{
	private static final String className = "browserUserAuditSummary";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserUserAuditSummary()
	{
		super();
	}

	public browserUserAuditSummary(WebApplication parentObj)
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
						  WebMenuBuilder.userAuditSummaryKey);

		// Unify all portions of the page
		buildReportPage(-1);

		// Generate the common fields
		beginSettingsSection();
		buildAliasSection();
		buildDeliverySection();
		buildReportTypeSection();
		buildIdTypeSection();
		buildLogfileSection();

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
