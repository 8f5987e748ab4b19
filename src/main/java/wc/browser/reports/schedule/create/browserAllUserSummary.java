package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserAllUserSummary </p>
 * <p>Description: This class builds the GUI for the "All User Summary" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserAllUserSummary extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserAllUserSummary";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserAllUserSummary()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserAllUserSummary(WebApplication context)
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

        // Uses the same section sequence as the other summary pages, but with no threshold, hits,
        // URL or category sections.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.ALL_USER_SUMMARY_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // The log file choice comes right after the ID options and before language.
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // Group-and-ID selection closes the form; this report adds nothing after it.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // The page has to be finished before build() returns its HTML.
        finishPage();
        return this.page.build();
    }
}
