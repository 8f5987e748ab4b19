package wc.browser.reports.schedule.create;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserDeniedVisits </p>
 * <p>Description: This class builds the GUI for the "Denied Visits" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserDeniedVisits extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserDeniedVisits";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserDeniedVisits()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserDeniedVisits(WebApplication context)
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

        // Denied visits shows the anonymous option but no threshold section.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.DENIED_VISITS_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        // The log file choice follows the ID options, as on the other report pages.
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        // The group-and-ID picker is the final section before the page is finished.
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        // finishPage must run before page.build() so that the page is complete.
        finishPage();
        return this.page.build();
    }
}
