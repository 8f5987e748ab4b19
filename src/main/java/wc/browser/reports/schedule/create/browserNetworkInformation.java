package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserNetworkInformation </p>
 * <p>Description: This class builds the GUI for the "Network Information" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserNetworkInformation extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserNetworkInformation";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserNetworkInformation()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserNetworkInformation(WebApplication context)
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

        // Network information has a threshold section but no anonymous option.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.NETWORK_INFORMATION_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        // The threshold row comes straight after the ID type, because there is no anonymous row on
        // this page.
        buildThresholdSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The group-and-ID picker is the last form section for this report.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // finishPage closes the page before build() renders it.
        finishPage();
        return this.page.build();
    }
}
