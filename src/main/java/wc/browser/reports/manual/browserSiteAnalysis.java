/*
 * Builds the site-analysis report request page by calling inherited browserReportsMaster builders
 * in one fixed sequence: the title message, the report header, the settings sections, and finally
 * finishPage before the page is built.
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserSiteAnalysis
    extends browserReportsMaster
{
    private static final String TAG = "browserSiteAnalysis";

    public browserSiteAnalysis()
    {
        super();
    }

    public browserSiteAnalysis(WebApplication thread)
    {
        super(thread);
    }

    /**
     * Unlike the bandwidth-analysis page, this sequence includes buildThresholdSection; the Gai
     * steps run as section, selection, then adding to the form.
     */
    @Override
    public String getContent()
    {
        final String TAG = "build";
        showSimpleMessage(context.sessionCache.SITE_ANALYSIS_TITLE);
        showNewReport();
        beginSettingsSection();
        buildDeliveryDefault();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildThresholdSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencySection();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        finishPage();
        return page.build();
    }
}
