/*
 * Builds the schedule-creation form for the unacceptable-visits report: the shared settings plus
 * anonymous and threshold sections, the language, frequency and run controls, the Gai section, and
 * then a category section. The category list is preselected by scanning each Category in the
 * listhackInterface set and keeping the names whose classification equals
 * CategoryConstants.notAcceptableIndex.
 */
package wc.browser.reports.schedule.create;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CategoryConstants;
import unnamed.Category;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

public class browserUnacceptableVisits extends browserReportsMaster
{
	private static final String className = "browserUnacceptableVisits";
///////////////////////////////////////////////////////////////////////////////
//	Constructors
///////////////////////////////////////////////////////////////////////////////
	public browserUnacceptableVisits()
	{
		super();
	}

	public browserUnacceptableVisits(WebApplication parentObj)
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
						  WebMenuBuilder.unacceptableVisitsKey);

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
		buildFrequencyForm(-1);
		buildRunSection();
		buildRunDefault();
		addRunSectionToForm();

		// What categories should be checked by default?
		buildGaiSection();
		buildGaiSelected();
		addGaiSectionToForm();

		// Generate cateogory list to select from this report
		HashSet defaultSet = new HashSet();
		Category currId = null;
		// Each element of the raw Iterator is cast to Category. Iteration order does not matter,
		// because only names go into a HashSet and duplicate names collapse to one entry.
		Iterator iter = (Iterator) listhackInterface.getInstance().
									getCategorySet().iterator();
		while(iter.hasNext())
		{
			currId = (Category) iter.next();
			if (currId.getClassification() ==
				CategoryConstants.notAcceptableIndex)
			{
				defaultSet.add(currId.getName());
			}
		}

		// The collected set is the list's default selection.
		buildCategorySection();
		buildCategoryList(defaultSet);
		addCategorySectionToForm();
		finishPage();
		return(page.build());
	}
}
