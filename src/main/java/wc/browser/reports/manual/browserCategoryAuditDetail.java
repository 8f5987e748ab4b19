package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * Screen definition for a detailed report on internet use.
 */
public class browserCategoryAuditDetail extends browserReportsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserCategoryAuditDetail";

    //--------------
    // constructors
    //--------------

    /** default no-arg constructor */
    public browserCategoryAuditDetail() {

    }

    /** standard constructor preferred. */
    public browserCategoryAuditDetail(WebApplication webApplication) {

        // allow the parent to construct
        super(webApplication);
    }

    //------------------
    // public interface
    //------------------

    /** displays the page */
    @Override
    public String getContent() {

        // log
        final String methodName = "build";

        // retrieve the header
        showSimpleMessage(WebApplication.sessionCache.categoryAuditDetailTitle);

        // set title
        showNewReport();

        // begin section
        beginSettingsSection();

        // add delivery radio buttons
        buildDeliveryDefault();

        // add the report type
        buildReportTypeSection();

        // add the id type
        buildIdTypeSection();

        // add the anonymous option
        buildAnonymousSection();

        // add the logfile selector
        buildLogfileSection();

        // add the hits threshold
        buildHitsSection();

        // add the threshold
        buildUrlSection();

        // add the language selector
        addLanguageSectionToForm();

        // add the frequency selector
        buildFrequencySection();

        // set the gai selector
        buildGaiSection();

        // set the default gai selector
        buildGaiSelected();

        // add the gai selector
        addGaiSectionToForm();

        // if (no categories defined yet)
        if (this.context.threadData.getSession().getReportSettings().
            categoriesGet().isEmpty()) {

            // pre configure default entry
            this.context.threadData.getSession().getReportSettings().
                categoriesGet().add(
                    "Pornography");
        }

        // set the categories
        buildCategorySection();

        // set the category default
        buildCategoryDefault();

        // add the categories
        addCategorySectionToForm();

        // make any final additions, finish page
        finishPage();

        // return results
        return this.page.build();
    }
}
