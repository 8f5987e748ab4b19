package wc.browser.reports.manual;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CategoryConstants;
import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * Screen definition for a band report on neutral category vists.
 */
public class browserNeutralVisits extends browserReportsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserNeutralVisits";

    //--------------
    // constructors
    //--------------

    /** default no-arg constructor */
    public browserNeutralVisits() {

    }

    /** standard constructor preferred. */
    public browserNeutralVisits(WebApplication webApplication) {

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
        showSimpleMessage(WebApplication.sessionCache.neutralVisitsTitle);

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

        // build threshold options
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

            // if (neutral category)
            if (entry.getClassification() ==
                CategoryConstants.neutralIndex) {
                // add to list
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
