package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserCategoryAuditDetail </p>
 * <p>Description: This class builds the GUI for the "Category Audit Detail" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserCategoryAuditDetail extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserCategoryAuditDetail";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserCategoryAuditDetail()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserCategoryAuditDetail(WebApplication context)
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

        // The title key is shared by all report pages; only the title value differs.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.CATEGORY_AUDIT_DETAIL_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildLogfileSection();
        // Hits and URL sections appear only on the detail reports, after the log file choice.
        buildHitsSection();
        buildUrlSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();

        // Prepare default category selection(s) list.
        // Select the category "Pornography" by default
        if(this.context.threadData.getUserSession().getReportSettings().categoriesGet().isEmpty() == true)
        {
            // Pre-select one category: "Pornography" by default.
            this.context.threadData.getUserSession().getReportSettings().categoriesGet().add("Pornography");
        }

        // The category section must be built after seeding, or the default would not show as
        // selected.
        buildCategorySection();
        // Marks the session's stored categories as the listbox selection.
        buildCategoryDefault();
        addCategorySectionToForm();

        // Category rows are added after the group-and-ID section, so they appear last.
        finishPage();
        return this.page.build();
    }
}
