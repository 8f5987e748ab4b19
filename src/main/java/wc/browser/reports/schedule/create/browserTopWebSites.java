package wc.browser.reports.schedule.create;

import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;

/**
 * Schedule-creation page for the top web sites report; it is the only create page here that adds
 * the hidden schedule field.
 */
public class browserTopWebSites extends browserReportsMaster
{
	private static final String className = "browserTopWebSites";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserTopWebSites()
	{
		super();
	}

	public browserTopWebSites(WebApplication parentObj)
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
						  WebMenuBuilder.topWebSitesKey);

		// Unify all portions of the page
		buildReportPage(-1);

		// Generate the common fields - be sure to add in the hidden field
		buildHiddenScheduleField();

		// Generate the common fields
		beginSettingsSection();
		buildAliasSection();
		buildDeliverySection();
		buildReportTypeSection();
		buildIdTypeSection();
		buildLogfileSection();

		// Initial buttons
		addLanguageSectionToForm();
		// Passing -1 here, as on the other create pages, builds the frequency form without a
		// preselected entry index.
		buildFrequencyForm(-1);
		buildRunSection();
		buildRunDefault();
		addRunSectionToForm();
		finishPage();
		return(page.build());
	}
}
