/*
 * Builds the top-bandwidth-sites report request page from inherited browserReportsMaster builders,
 * called in a fixed order that ends with finishPage and page.build().
 */
package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserTopBandwidthSites
    extends browserReportsMaster
{
    private static final String TAG = "browserTopBandwidthSites";

    public browserTopBandwidthSites()
    {
        super();
    }

    public browserTopBandwidthSites(WebApplication thread)
    {
        super(thread);
    }

    /**
     * The shortest sequence on these pages: there are no anonymous, threshold, hits, URL, Gai or
     * category sections.
     */
    @Override
    public String getContent()
    {
        showSimpleMessage(context.sessionCache.TOP_BANDWIDTH_TITLE);
        showNewReport();
        beginSettingsSection();
        buildDeliveryDefault();
        buildReportTypeSection();
        buildIdTypeSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencySection();
        finishPage();
        return page.build();
    }
}
