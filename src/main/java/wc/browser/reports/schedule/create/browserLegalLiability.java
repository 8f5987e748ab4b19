package wc.browser.reports.schedule.create;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * <p>Title: browserLegalLiability </p>
 * <p>Description: This class builds the GUI for the "Legal Liability" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserLegalLiability extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserLegalLiability";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserLegalLiability()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserLegalLiability(WebApplication context)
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

        // Legal liability includes both the anonymous and the threshold sections.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.LEGAL_LIABILITY_TITLE);
        buildReportPage(-1);
        beginSettingsSection();   
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // The threshold row sits between the anonymous option and the log file choice.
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
        // Keeps only categories flagged isLegalLiability2 from the full category set.
        Iterator
            categoryIt = listhackInterface.getInstance().getCategorySet().iterator();
        Category
            category = null;
        while(categoryIt.hasNext()== true)
        {
            category =(Category)categoryIt.next();
            // Only the legal-liability flag is tested; classification is ignored.
            if (category.isLegalLiability2()== true)
            {
                // Names are kept in a HashSet, so duplicates collapse and order is lost.
                categorySet.add(category.getName());
            }
        }

        // The collected set is the list's default selection.
        buildCategorySection();
        buildCategoryList(categorySet);
        addCategorySectionToForm();
        // The page is finished only after all sections are added.
        finishPage();
        return this.page.build();
    }
}
