package wc.browser.reports.manual;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * Screen definition for a band report on denied category vists.
 */
public class browserDeniedVisits extends browserReportsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserDeniedVisits";

    //--------------
    // constructors
    //--------------

    /** default no-arg constructor */
    public browserDeniedVisits() {

    }

    /** standard constructor preferred. */
    public browserDeniedVisits(WebApplication webApplication) {

        // allow the parent to construct
        super(webApplication);
    }

    //------------------
    // public interface
    //------------------

    /** displays the page */
    @Override
    public String getContent() {

        // log
        final String methodName = "build";

        // retrieve the header
        showSimpleMessage(WebApplication.sessionCache.deniedVisitsTitle);

        // set title
        showNewReport();

        // begin section
        beginSettingsSection();

        // add delivery radio buttons
        buildDeliveryDefault();

        // add the report type
        buildReportTypeSection();

        // add the id type
        buildIdTypeSection();

        // add the anonymous option
        buildAnonymousSection();

        // add the logfile selector
        buildLogfileSection();

        // add the language selector
        addLanguageSectionToForm();

        // add the frequency selector
        buildFrequencySection();

        // set the gai selector
        buildGaiSection();

        // set the default gai selector
        buildGaiSelected();

        // add the gai selector
        addGaiSectionToForm();

        // make any final additions, finish page
        finishPage();

        // return results
        return this.page.build();
    }
}
