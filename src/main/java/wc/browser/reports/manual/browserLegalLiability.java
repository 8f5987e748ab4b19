package wc.browser.reports.manual;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * Screen definition for a band report on users visits for those
 * categories that carry legal liability.
 */
public class browserLegalLiability extends browserReportsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserLegalLiability";

    //--------------
    // constructors
    //--------------

    /** default no-arg constructor */
    public browserLegalLiability() {

    }

    /** standard constructor preferred. */
    public browserLegalLiability(WebApplication webApplication) {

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
        showSimpleMessage(WebApplication.sessionCache.legalLiabilityTitle);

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

        // add the threshold
        buildThresholdSection();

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

        // retrieve a hashSet of all categories
        HashSet categories = new HashSet();

        // iterate over all entries
        Iterator loop =
           listhackInterface.getInstance().getCategorySet().iterator();

        // allocate
        Category entry = null;

        // loop
        while (loop.hasNext()) {
            // retrieve the entry
            entry = (Category) loop.next();

            // if (legal liability category)
            if (entry.isLegalLiability2()) {
                // save
                categories.add(entry.getName());
            }
        }

        // make them the default
        buildCategoryList(categories);

        // make any final additions, finish page
        finishPage();

        // return results
        return this.page.build();
    }
}
