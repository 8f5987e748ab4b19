package wc.browser.reports.manual;

import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Builds the screen that adds a report to the queue.
 */
public class browserAddQueue extends browserReportsMaster {

    //----------------
    // constants
    //----------------

    /** classname used for logging */
    private static final String className = "browserAddQueue";

    //----------------------
    // private data members
    //----------------------

    /** stores all hidden fields with original data */
    private StringBuffer hiddenFields = null;

    /** index of field that defines collapsable's screen title */
    private static final int titleIndex = 0;

    /** index just past the last field */
    private static final int secondIndex = 1;

    //----------------------
    // properties interface
    //----------------------

    /** what's shared- the screens substitution data */
    public static PropertyTable queueScreens = null;

    //--------------
    // constructors
    //--------------

    /** standard constructor */
    public browserAddQueue(WebApplication webApplication) {

        // allow the parent to continue construction
        super(webApplication);

        // set the owner
        this.context = webApplication;

        // if (j-properties need initialization)
        if (queueScreens == null) {

            // instantiate the properties
            queueScreens = new PropertyTable();

            // define the number of rows
            applyPosition(queueScreens, secondIndex, titleIndex);

            // now configure them
            loadMessages();
        }

        // build the stable components
        createWidgets();
    }

    /** configures queue screens */
    private void loadMessages() {

        // set properties file
        queueScreens.setPropertiesPath("webServerBrowserScreens");

        // allocate the rows
        queueScreens.allocateRows(this.endPosition);

        // set title
        queueScreens.setDefault(titleIndex, "Add Report To The Queue");

        // set key
        queueScreens.setKey(titleIndex, "reports.master.manual.queue.title");

        // fill message properties
        queueScreens.fillFromProperties();
    }

    /** builds the page layout components */
    private void createWidgets() {

        // allocate the page
        this.page = new wfwPage();

        // allocate the form
        this.form = new wfwForm();

        // allocate the section
        this.section = new wfwSection();

        // allocate the entry widget
        this.textEntry = new wfwTextEntry();

        // allocate the submit button
        this.elementBase = new SubmitButton();

        // allocate a hidden parser
        this.hidden = new wfwHidden();
    }

    /** save all cgi values */
    private void loadTimeframeHtml() {

        // allocate
        this.hiddenFields = new StringBuffer();

        //----
        // define the hidden fields
        //----

        // pre-configure
        this.hidden.set(this.context.cgiParser.reportTypeName(),
            this.context.cgiParser.reportTypeValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // override field name to use the local one
        this.hidden.set(this.context.cgiParser.rowName(BrowserCgiData.ROW_L4),
            queueScreens.getValue(titleIndex));

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.reportIdName(),
            this.context.cgiParser.reportIdValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.idTypeName(),
            this.context.cgiParser.idTypeValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.anonymousName(),
            this.context.cgiParser.anonymousValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.thresholdName(),
            this.context.cgiParser.thresholdValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.logfileName(),
            this.context.cgiParser.logfileValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.hitsName(),
            this.context.cgiParser.hitsValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.timeframeName(),
            this.context.cgiParser.timeframeValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // if (timeframe custom)
        if (this.context.cgiParser.timeframeValue().equals(
            "customtimeframe")) {

            // pre-configure
            this.hidden.set(this.context.cgiParser.startMonthName(),
                this.context.cgiParser.startMonthValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());

            // pre-configure
            this.hidden.set(this.context.cgiParser.startDayName(),
                this.context.cgiParser.startDayValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());

            // pre-configure
            this.hidden.set(this.context.cgiParser.startYearName(),
                this.context.cgiParser.startYearValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());

            // pre-configure
            this.hidden.set(this.context.cgiParser.endMonthName(),
                this.context.cgiParser.endMonthValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());

            // pre-configure
            this.hidden.set(this.context.cgiParser.endDayName(),
                this.context.cgiParser.endDayValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());

            // pre-configure
            this.hidden.set(this.context.cgiParser.endYearName(),
                this.context.cgiParser.endYearValue());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());
        }

        // pre-configure
        this.hidden.set("selectedurls",
            this.context.cgiParser.getParameter("selectedurls"));

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.languageName(),
            this.context.cgiParser.languageValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.frequencyName(),
            this.context.cgiParser.frequencyValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // pre-configure
        this.hidden.set(this.context.cgiParser.gaiName(),
            this.context.cgiParser.gaiValue());

        // add to hidden array
        this.hiddenFields.append(this.hidden.build());

        // allocate
        Iterator iterator = null;

        // retrieve loop
        iterator = StringUtil.getTokenHashSet(
            this.context.cgiParser.categoryValues(),
            "\n").iterator();

        // loop
        while (iterator.hasNext()) {

            // pre-configure
            this.hidden.set(this.context.cgiParser.categoryName(),
                (String) iterator.next());

            // add to hidden array
            this.hiddenFields.append(this.hidden.build());
        }
    }

    /** builds the page */
    @Override
    public String getContent() {

        // log
        final String methodName = "build";

        // save all hidden fields
        loadTimeframeHtml();

        // retrieve the message to show
        String message = escapeHtml(this.context.cgiParser.getL3Value());

        // show simple html
        showSimpleMessage(message);

        // build the popup
        buildPopup();

        // add needed scripts
        addScripts();

        // add hidden fields
        this.form.add(this.hiddenFields.toString());

        // begin the settings
        beginQueueSection();

        // add queue messages
        buildQueueMessages();

        // add queue priority selector
        addQueueSectionToForm();

        // begin the settings
        beginSettingsSection();

        // build delivery base properties
        buildDeliverySection();

        // build language option base properties
        addLanguageSectionToForm();

        // add the abridged script
        addToggleScript();

        // build abridged footer
        buildPopupFooter();

        // return results
        return this.page.build();
    }

    /** encodes plain text for inclusion in html */
    private static String escapeHtml(String text) {
        // A null input passes straight through as null. The caller hands this result to
        // showSimpleMessage unchanged.
        if (text == null) {
            return null;
        }
        // The output is at least as long as the input, because each character is kept or replaced
        // by a longer entity, so the input length is a lower bound for the buffer.
        StringBuilder out = new StringBuilder(text.length());
        // Each character is examined once, in order. Anything outside the five special characters
        // is copied unchanged, and an empty string returns empty.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Ampersand is escaped along with the other characters, and each entity is written
            // only once, so a literal "&lt;" in the input becomes "&amp;lt;" and is shown as typed
            // instead of being decoded.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                // Both quote characters are escaped, which keeps the result usable inside single-
                // or double-quoted attribute values as well as element text.
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        // Example: the input a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return out.toString();
    }

}
