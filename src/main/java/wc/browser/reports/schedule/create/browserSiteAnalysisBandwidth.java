package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserSiteAnalysisBandwidth </p>
 * <p>Description: This class builds the GUI for the "Site Analysis Bandwidth" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserSiteAnalysisBandwidth extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserSiteAnalysisBandwidth";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserSiteAnalysisBandwidth()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserSiteAnalysisBandwidth(WebApplication context)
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

        // The bandwidth variant drops the threshold section that plain site analysis has.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.SITE_ANALYSIS_BANDWIDTH_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // The log file choice comes straight after the anonymous option.
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The group-and-ID picker closes the settings form.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // The page is finished before it is rendered to HTML.
        finishPage();
        return this.page.build();
    }
}
