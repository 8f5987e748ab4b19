package wc.browser.reports.manual;

import unnamed.BrowserPage;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Builds the screen that cancels a running report and shows the result.
 */
public class browserCancel extends BrowserPage {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserCancel";

    //----------------------
    // private data elements
    //----------------------

    /** contains the screen result- either success or failure */
    public String message = null;

    /** index of field that defines title */
    private static final int titleIndex = 0;

    /** index of field that defines the results title */
    private static final int resultsIndex = 1;

    /** index of field that defines the success label */
    private static final int okIndex = 2;

    /** index of field that defines the error label */
    private static final int errorIndex = 3;

    /** index of field that defines extra */
    private static final int extraIndex = 4;

    /** the screens substitution data */
    public static PropertyTable screens = null;

    //--------------
    // constructors
    //--------------

    /** standard constructor preferred. */
    public browserCancel(WebApplication webApplication) {
        // save the context
        super.context = webApplication;

        // if (j-properties need initialization)
        if (this.screens == null) {

            // instantiate the properties
            this.screens = new PropertyTable();

            // define the number of rows
            applyPosition(this.screens, extraIndex, titleIndex);

            // now configure them
            initScreens();
        }

        // build the stable components
        createComponents();

        // initialize the result
        this.message = "";
    }

    //-------------------------------------
    // WebPageBuilder interface
    //-------------------------------------

    /** configures copy for property substitution */
    private void initScreens() {

        // set properties file
        screens.setPropertiesPath("webServerBrowserScreens");

        // allocate all rows
        screens.allocateRows(endPosition);

        // set title
        screens.setDefault(titleIndex, "Reports - Manual - Cancel");

        // set key
        screens.setKey(titleIndex, "reports.manual.cancel.title");

        // set results index
        screens.setDefault(resultsIndex, "Results");

        // set key
        screens.setKey(resultsIndex, "reports.manual.cancel.results.title");

        // set ok index
        screens.setDefault(okIndex, "Your report has been canceled successfully.");

        // set key
        screens.setKey(okIndex, "reports.manual.cancel.results.ok.label");

        // set error index
        screens.setDefault(errorIndex, "An error ocurred attempting to cancel your report.");

        // set key
        screens.setKey(errorIndex, "reports.manual.cancel.results.error.label");

        // fill message properties
        screens.fillFromProperties();
    }

    /** builds the page layout components */
    private void createComponents() {

        // allocate the page
        super.page = new wfwPage();

        // allocate the body
        super.body = new wfwBody();

        // allocate the section
        this.section = new wfwSection();

        // allocate the popup header
        this.fieldGroup = new CloseButton();

        // allocate
        this.view = new ErrorPopup();

        // allocate
        this.counter = new ErrorMessageLabel();

        // allocate
        this.dateField = new OkMessageLabel();
    }

    /** cancels the running request and sets the result html */
    private void prepareResult() {

        // if (cannot cancel running job)
        if (!WebApplication.sessionManager.
            jobRequestData.cancelRequest()) {

            // configure the error label
            this.counter.configure(this.screens.getValue(errorIndex));

            // use the label html as the content
            this.message = this.counter.buildLabelHtml();
        }

        // else
        else {

            // setup the results label
            this.dateField.configure(this.screens.getValue(okIndex));

            // use the label html as the content
            this.message = this.dateField.buildLabelHtml();
        }
    }

    //--------------------------------------------------
    // accessors
    //--------------------------------------------------

    /** builds the page dynamically */
    @Override
    public String getContent() {

        // log
        final String methodName = "build";

        // compute the proper html
        prepareResult();

        // specify the content
        this.page.set(this.context.getProductName(),
            this.context.getProductType());

        // specify the creator
        this.page.builtBySet(getClass(), className, methodName);

        // set the title
        this.view.initPage(screens.getValue(titleIndex),
            "title1",
            wfwBody.bgImage);

        // add substitution variables
        addMasterScriptToPage();

        // configure section
        this.section.set(screens.getValue(resultsIndex));

        // add the body of the page
        this.section.add("TOP",
            "1",
            this.section.spaceCharGet(),
            "TOP",
            "99",
            this.message);

        // add to view
        this.view.add(this.section.build());

        // configure the field group
        this.fieldGroup.set();

        // add the field group
        this.view.add(this.fieldGroup.build());

        // add all to the page
        this.page.add(this.view.build());

        // return results
        return this.page.build();
    }

    //----
    // BrowserPage interface
    //----

    /** checks whether the page is available */
    @Override
    public boolean isEnabled() {
        // return the result
        return !WebApplication.config.licenseFeatures.isRestricted();
    }

}
