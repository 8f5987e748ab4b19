/*
 * Produces the schedule-creation form for the top-users report by running the inherited
 * browserReportsMaster builders in order and returning page.build(). Besides the settings shared
 * with the other report types, it adds the anonymous and threshold sections. After the run
 * controls it builds the Gai section, sets its default selection and attaches it.
 */
package wc.browser.reports.schedule.create;

import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;

public class browserTopUsers extends browserReportsMaster
{
	private static final String className = "browserTopUsers";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserTopUsers()
	{
		super();
	}

	public browserTopUsers(WebApplication parentObj)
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
						  WebMenuBuilder.topUsersKey);

		// Unify all portions of the page
		buildReportPage(-1);

		// Generate the common fields
		beginSettingsSection();
		buildAliasSection();
		buildDeliverySection();
		buildReportTypeSection();
		buildIdTypeSection();
		buildAnonymousSection();
		buildThresholdSection();
		buildLogfileSection();

		// Initial buttons
		addLanguageSectionToForm();
		// The -1 here, as in buildReportPage above, is the same argument each create page in this
		// package passes.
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
