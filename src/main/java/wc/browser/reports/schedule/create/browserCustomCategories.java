package wc.browser.reports.schedule.create;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * <p>Title: browserCustomCategories </p>
 * <p>Description: This class builds the GUI for the "Custom Categories" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserCustomCategories extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserCustomCategories";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserCustomCategories()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserCustomCategories(WebApplication context)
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

        // Custom categories use the same sections as the visit reports, including the threshold
        // section.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.CUSTOM_CATEGORIES_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // A threshold row is included here; the summary reports have none.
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
        // Scans all known categories and keeps only those flagged isCustom2.
        Iterator
            categoryIt = listhackInterface.getInstance().getCategorySet().iterator();
        Category
            category = null;
        while(categoryIt.hasNext()== true)
        {
            category =(Category)categoryIt.next();
            // Only the custom flag decides inclusion; classification plays no part.
            if (category.isCustom2()== true)
            {
                // Stored by name in a HashSet, so duplicate names appear once and order is not
                // kept.
                categorySet.add(category.getName());
            }
        }

        // The collected set is the list's default selection.
        buildCategorySection();
        buildCategoryList(categorySet);
        addCategorySectionToForm();
        // The page is finished after the category pass and before the HTML is built.
        finishPage();
        return this.page.build();
    }
}
