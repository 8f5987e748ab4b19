/*
 * Builds the bandwidth-analysis report request page from the inherited browserReportsMaster
 * builders, called in a fixed sequence ending with finishPage and page.build().
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserSiteAnalysisBandwidth
    extends browserReportsMaster
{
    private static final String TAG = "browserSiteAnalysisBandwidth";

    public browserSiteAnalysisBandwidth()
    {
        super();
    }

    public browserSiteAnalysisBandwidth(WebApplication thread)
    {
        super(thread);
    }



    /**
     * Same sequence as the site-analysis page except that buildThresholdSection is not called, so
     * no threshold setting is shown; the Gai steps keep the section, selection, form order.
     */
    @Override
    public String getContent()
    {
        final String TAG = "build";
        showSimpleMessage(context.sessionCache.BANDWIDTH_ANALYSIS_TITLE);
        showNewReport();
        beginSettingsSection();
        buildDeliveryDefault();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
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
