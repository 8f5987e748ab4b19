package wc.browser.reports.schedule.create;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CategoryConstants;
import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * <p>Title: browserNeutralVisits </p>
 * <p>Description: This class builds the GUI for the "Neutral Visits" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserNeutralVisits extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserNeutralVisits";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserNeutralVisits()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserNeutralVisits(WebApplication context)
    {
        super(context);
    }

    /**
     * Builds the content of this page and returns it as HTML.
     */
    @Override
    public String getContent()
    {
        String methodName = "build";

        // Neutral visits uses the same layout as acceptable visits, with a different category
        // filter.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.NEUTRAL_VISITS_TITLE);
        buildReportPage(-1);
        beginSettingsSection();        
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // A threshold row is included, as on the other visit reports.
        buildThresholdSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // Prepare the category list
        HashSet
            categorySet = new HashSet();
        // Keeps only categories whose classification equals the neutral index.
        Iterator
            categoryIt = listhackInterface.getInstance().getCategorySet().iterator();
        Category
            category = null;
        while(categoryIt.hasNext()== true)
        {
            category =(Category)categoryIt.next();
            // An exact match on neutralIndex; acceptable and other classes are excluded.
            if (category.getClassification()== CategoryConstants.neutralIndex)
            {
                // The HashSet keeps each name once.
                categorySet.add(category.getName());
            }
        }
        
        // The collected set is the list's default selection.
        buildCategorySection();
        buildCategoryList(categorySet);
        addCategorySectionToForm();
        // The page is finished after the category pass.
        finishPage();
        return this.page.build();
    }
}
