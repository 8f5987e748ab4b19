package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserSiteAnalysis </p>
 * <p>Description: This class builds the GUI for the "Site Analysis" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserSiteAnalysis extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserSiteAnalysis";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserSiteAnalysis()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserSiteAnalysis(WebApplication context)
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

        // Site analysis includes the anonymous and threshold sections, but not hits or URLs.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.SITE_ANALYSIS_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // The threshold row comes after the anonymous option.
        buildThresholdSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The group-and-ID picker is the last section before the page is finished.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // finishPage must come before build() so that the output is complete.
        finishPage();
        return this.page.build();
    }
}
