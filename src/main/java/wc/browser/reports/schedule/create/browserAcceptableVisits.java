package wc.browser.reports.schedule.create;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CategoryConstants;
import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * <p>Title: browserAcceptableVisits </p>
 * <p>Description: This class builds the GUI for the "Acceptable Visits" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserAcceptableVisits extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserAcceptableVisits";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserAcceptableVisits()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserAcceptableVisits(WebApplication context)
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

        // The title is shown before the page is built so that the page picks it up from the
        // session cache.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.ACCEPTABLE_VISITS_TITLE);
        // The page frame and the frequency form below both take -1; every report page in this
        // package passes the same value.
        buildReportPage(-1);
        // Settings rows are added in this order and appear on the form in the same order.
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildThresholdSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        // Frequency comes after the language section, so it sits below the report settings.
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The group-and-ID picker is the last form section before the category pass.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // Prepare the category list
        HashSet
            categorySet = new HashSet();
        // Walks every category the list interface knows and keeps only those classed as
        // acceptable.
        Iterator
            categoryIt = listhackInterface.getInstance().getCategorySet().iterator();
        Category
            category = null;
        while(categoryIt.hasNext()== true)
        {
            category =(Category)categoryIt.next();
            // Only the acceptable classification is matched; neutral and any other class are
            // skipped.
            if (category.getClassification()== CategoryConstants.acceptableIndex)
            {
                // Names go into a set, so two categories with the same name are kept once.
                categorySet.add(category.getName());
            }
        }
        // The collected set is the list's default selection.
        buildCategorySection();
        buildCategoryList(categorySet);
        addCategorySectionToForm();
        // finishPage must run before page.build() so that the closing markup is part of the
        // output.
        finishPage();
        return this.page.build();
    }
}
