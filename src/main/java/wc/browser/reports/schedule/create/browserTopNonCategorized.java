/*
 * Builds the HTML form for scheduling the top-non-categorized report by calling inherited
 * browserReportsMaster builders in a fixed order and returning page.build(). The shared settings
 * fields come first, then the language, frequency and run controls. Last is a category list whose
 * default selection holds two category names fetched from listhackInterface.
 */
package wc.browser.reports.schedule.create;

import java.util.HashSet;

import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

public class browserTopNonCategorized extends browserReportsMaster
{
	private static final String className = "browserTopNonCategorized";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserTopNonCategorized()
	{
		super();
	}

	public browserTopNonCategorized(WebApplication parentObj)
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
						  WebMenuBuilder.topNonCategorizedKey);

		// Unify all portions of the page
		buildReportPage(-1);

		beginSettingsSection();
		buildAliasSection();
		buildDeliverySection();
		buildReportTypeSection();
		buildIdTypeSection();
		buildLogfileSection();

		addLanguageSectionToForm();
		buildFrequencyForm(-1);
		buildRunSection();
		buildRunDefault();
		addRunSectionToForm();

		// The set holds category names, not indexes: both the name at getOtherIndex() and the name
		// at index 8 are looked up through the same listhackInterface singleton before
		// buildCategoryList receives them.
		HashSet defaultSet = new HashSet();
		defaultSet.add(listhackInterface.getInstance().getCategoryName(
							listhackInterface.getInstance().getOtherIndex()));
		defaultSet.add(listhackInterface.getInstance().getCategoryName(
							8));
		buildCategoryList(defaultSet);
		finishPage();
		return(page.build());
	}
}
