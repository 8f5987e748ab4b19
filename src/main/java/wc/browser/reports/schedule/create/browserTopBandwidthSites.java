package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserTopBandwidthSites </p>
 * <p>Description: This class builds the GUI for the "Top Bandwidth Sites" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserTopBandwidthSites extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserTopBandwidthSites";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserTopBandwidthSites()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserTopBandwidthSites(WebApplication context)
    {
        super(context);
    }

    /**
     * Builds the content of this page and returns it as HTML.
     */
    @Override
    public String getContent()
    {
        // This page adds a hidden schedule field straight after the page frame.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.TOP_BANDWIDTH_SITES_TITLE);
        buildReportPage(-1);
        // Must sit inside the page before the settings sections begin.
        buildHiddenScheduleField();
        beginSettingsSection(); 
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        // This report has no anonymous, threshold or group-and-ID sections.
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The page is finished after the run section, with no group or category pickers.
        finishPage();
        return this.page.build();
    }
 
}
