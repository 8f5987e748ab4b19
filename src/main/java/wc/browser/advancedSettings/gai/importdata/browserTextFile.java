/*
 * Serves the admin page for importing groups and IDs from a delimited text file. The form holds
 * the file path, the delimiter characters, and the column positions of the ID, full name and up to
 * six parent columns. initialize handles a submission. A Preview submission only sets previewMode.
 * Any other submission parses the CGI values into a gaiImportTextfileData, saves it through
 * GaiImportTextfileManager, and enqueues an import job when the data reports one is needed.
 * getContent then returns the queued-job page, the preview page or buildPage, which calls
 * loadFormState to turn the saved settings back into field HTML.
 */
package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ChainDataLabel;
import unnamed.DataLabel;
import unnamed.GaiImportTextfileManager;
import unnamed.JobLabels;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserGaiInQueue;
import wc.utils.ad.jobQueueDataAd;
import wc.utils.array.array;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserTextFile extends BrowserPage {

    /**
     * Passed as the tag to the error log calls in initialize and to builtBySet in buildPage.
     */
    private static final String LOG_TAG = "browserTextFile";

    /*
     * Constants
     */
    public static final String DELIMITER_VERTICAL_BAR = "VERTICAL_BAR";
    /**
     * These names, with DELIMITER_VERTICAL_BAR above, are the values of the delimiter checkboxes.
     * initialize maps each submitted name to its character below, and any other submitted value
     * marks the Other text field as in use.
     */
    public static final String DELIMITER_COMMA = "COMMA";
    public static final String DELIMITER_SPACE = "SPACE";
    public static final String DELIMITER_TAB = "TAB";

    /**
     * The actual separator characters stored in the delimiter string; loadFormState checks a box
     * when its character occurs anywhere in that string.
     */
    public static final String VERTICAL_BAR_CHAR = "|";
    public static final String COMMA_CHAR = ",";
    public static final String SPACE_CHAR = " ";
    public static final String TAB_CHAR = "\t";
    /**
     * Holds the four built-in characters, so any delimiter character not found here counts as
     * custom text for the Other field.
     */
    public static final String DELIMITER_CHARS = VERTICAL_BAR_CHAR + COMMA_CHAR + SPACE_CHAR + TAB_CHAR;

    /*
     * Label Values
     */
    private static final int PAGE_TITLE_INDEX = 0;
    /**
     * Row indices into the shared labels table, running contiguously from PAGE_TITLE_INDEX at 0 up
     * to PREVIEW_CONFIG_INDEX at 22.
     */
    private static final int IMPORT_SECTION_INDEX = 1;
    private static final int FILE_LABEL_INDEX = 2;
    private static final int DELIMITER_SECTION_INDEX = 3;
    private static final int DELIMITER_CHOICES_INDEX = 4;
    private static final int VERTICAL_BAR_CHOICE_INDEX = 5;
    private static final int COMMA_CHOICE_INDEX = 6;
    private static final int TAB_CHOICE_INDEX = 7;
    private static final int SPACE_CHOICE_INDEX = 8;
    private static final int OTHER_CHOICE_INDEX = 9;
    private static final int COLUMN_DEF_SECTION_INDEX = 10;
    private static final int REQUIRED_LABEL_INDEX = 11;
    private static final int ID_LABEL_INDEX = 12;
    private static final int PARENT1_LABEL_INDEX = 13;
    private static final int OPTIONAL_LABEL_INDEX = 14;
    private static final int FULL_NAME_LABEL_INDEX = 15;
    private static final int PARENT2_LABEL_INDEX = 16;
    private static final int PARENT3_LABEL_INDEX = 17;
    private static final int PARENT4_LABEL_INDEX = 18;
    private static final int PARENT5_LABEL_INDEX = 19;
    private static final int PARENT6_LABEL_INDEX = 20;
    private static final int PREVIEW_SECTION_INDEX = 21;
    private static final int PREVIEW_CONFIG_INDEX = 22;
    /**
     * Number of label rows (indices 0 to 22). A new label needs a new index and this count raised,
     * or its row falls outside the range handed to applyPosition.
     */
    private static final int LABEL_COUNT = 23;

    /*
     * Instance Variables
     */
    private String fileFieldHtml = null;
    /**
     * This and the other HTML fragment fields stay null until loadFormState fills them, and
     * buildPage places them into its sections, so loadFormState must run first.
     */
    private String delimiterHtml = null;
    private String columnDefHtml = null;
    private String parentColumnsHtml = null;
    private String previewButtonHtml = null;

    /**
     * Set only by initialize when the Preview button was submitted. getContent reads it, so
     * initialize has to run before getContent for a preview to be shown.
     */
    private boolean previewMode = false;

    /*
     * Labels
     */
    public static PropertyTable labels = null;

    /**
     * Sets no context and builds no components; the page methods rely on what the WebApplication
     * constructor sets up.
     */
    public browserTextFile() {
    }

    /*
     * constructor
     */
    public browserTextFile(WebApplication context) {

        // Stored before anything else because initialize, loadFormState and buildPage all read the
        // CGI parser, thread data and page context through it.
        super.context = context;

        //initialize labels
        if (labels == null)
        {
            // The table is static, so only the first instance fills it and every later page shares
            // the same label values.
            labels = new PropertyTable();

            // Runs before initLabels, which sizes the table from endPosition.
            applyPosition(labels, LABEL_COUNT, 0);

            initLabels();
        }

        // Runs on every construction, unlike the label setup, so each instance gets its own
        // component objects.
        initComponents(); //helper to initialize all the components
    }

    /*
     * sets up text to display for input labels
     */
    private void initLabels() {
        // Properties file base that fillFromProperties reads from at the end of this method.
        labels.setPropertiesPath("webServerBrowserScreens");
        // Allocates the rows for the indices below; setDefault and setKey write into them by
        // index.
        labels.allocateRows(endPosition);

        // page
        labels.setDefault(PAGE_TITLE_INDEX, "Advanced Settings - Groups and IDs - Import - Text File");
        // Each row gets a default text and a property key. The pairing by index is what lets
        // labels.getValue(index) return the right text in loadFormState and buildPage.
        labels.setKey(PAGE_TITLE_INDEX, "advancedsettings.gai.import.textfile.title");
        labels.setDefault(IMPORT_SECTION_INDEX, "Import Text File");
        labels.setKey(IMPORT_SECTION_INDEX, "advancedsettings.gai.import.textfile.section");
        labels.setDefault(FILE_LABEL_INDEX, "File:");
        labels.setKey(FILE_LABEL_INDEX, "advancedsettings.gai.import.textfile.label");

        // delimiters
        labels.setDefault(DELIMITER_SECTION_INDEX, "Delimiter Character");
        labels.setKey(DELIMITER_SECTION_INDEX, "advancedsettings.gai.import.delimiter.section");
        labels.setDefault(DELIMITER_CHOICES_INDEX, "Choices:");
        labels.setKey(DELIMITER_CHOICES_INDEX, "advancedsettings.gai.import.delimiter.choice.label");
        labels.setDefault(VERTICAL_BAR_CHOICE_INDEX, "Vertical Bar");
        labels.setKey(VERTICAL_BAR_CHOICE_INDEX, "advancedsettings.gai.import.delimiter.choice.verticalbar.label");
        labels.setDefault(COMMA_CHOICE_INDEX, "Comma");
        labels.setKey(COMMA_CHOICE_INDEX, "advancedsettings.gai.import.delimiter.choice.comma.label");
        labels.setDefault(TAB_CHOICE_INDEX, "TAB");
        labels.setKey(TAB_CHOICE_INDEX, "advancedsettings.gai.import.delimiter.choice.tab.label");
        labels.setDefault(SPACE_CHOICE_INDEX, "Space");
        labels.setKey(SPACE_CHOICE_INDEX, "advancedsettings.gai.import.delimiter.choice.space.label");
        labels.setDefault(OTHER_CHOICE_INDEX, "Other:");
        labels.setKey(OTHER_CHOICE_INDEX, "advancedsettings.gai.import.delimiter.choice.other.label");

        // column definitions
        labels.setDefault(COLUMN_DEF_SECTION_INDEX, "Column Position Definitions");
        labels.setKey(COLUMN_DEF_SECTION_INDEX, "advancedsettings.gai.import.column.def.section");
        labels.setDefault(REQUIRED_LABEL_INDEX, "Required:");
        labels.setKey(REQUIRED_LABEL_INDEX, "advancedsettings.gai.import.column.def.required.label");
        labels.setDefault(ID_LABEL_INDEX, "ID");
        labels.setKey(ID_LABEL_INDEX, "advancedsettings.gai.import.column.def.required.id.label");
        labels.setDefault(PARENT1_LABEL_INDEX, "Parent 1");
        labels.setKey(PARENT1_LABEL_INDEX, "advancedsettings.gai.import.column.def.required.parent1.label");
        labels.setDefault(OPTIONAL_LABEL_INDEX, "Optional:");
        labels.setKey(OPTIONAL_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.label");
        labels.setDefault(FULL_NAME_LABEL_INDEX, "Full Name");
        labels.setKey(FULL_NAME_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.fullname.label");
        labels.setDefault(PARENT2_LABEL_INDEX, "Parent 2");
        labels.setKey(PARENT2_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent2.label");
        labels.setDefault(PARENT3_LABEL_INDEX, "Parent 3");
        labels.setKey(PARENT3_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent3.label");
        labels.setDefault(PARENT4_LABEL_INDEX, "Parent 4");
        labels.setKey(PARENT4_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent4.label");
        labels.setDefault(PARENT5_LABEL_INDEX, "Parent 5");
        labels.setKey(PARENT5_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent5.label");
        labels.setDefault(PARENT6_LABEL_INDEX, "Parent 6");
        labels.setKey(PARENT6_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent6.label");

        // preview
        labels.setDefault(PREVIEW_SECTION_INDEX, "Preview Export Data Format");
        labels.setKey(PREVIEW_SECTION_INDEX, "advancedsettings.gai.import.preview.section");
        labels.setDefault(PREVIEW_CONFIG_INDEX, "Preview Configuration:");
        labels.setKey(PREVIEW_CONFIG_INDEX, "advancedsettings.gai.import.preview.config.label");

        // Must come after every setKey call so that all keys are known when the properties are
        // loaded.
        labels.fillFromProperties();
    }

    /**
     * helper to initialize all the components
     */
    private void initComponents() {

        // Assigned to superclass fields. Several of them, such as textEntry, checkbox, section and
        // chooser, are reused for many elements, so each element is set and built before the next
        // one is configured.
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        super.section = new wfwSection();
        super.textEntry = new wfwTextEntry();
        super.elementBase = new SubmitButton();
        super.hidden = new wfwHidden();
        super.linkBuilder = new BrowseButton();
        super.checkbox = new wfwCheckbox();
        super.button = new wfwButton();
        super.selector = new DataLabel();
        super.chooser = new ChainDataLabel();
    }

    @Override
    public void initialize() {

        // A Preview submission stores nothing and only switches getContent to the preview page.
        // Every other submission falls through to saving the settings.
        if (super.context.cgiParser.getParameter("Preview").equals("Preview")) {

            previewMode = true;

        } else {

            try {

                // Each getter returns one submitted field, named as the getter stands. The string
                // EMPTY is compared below as meaning no value was given.
                String importFile = super.context.cgiParser.getEmailAddressAdministrator();
                String delimiterParam = super.context.cgiParser.getAdminListenPort();
                String otherDelimiter = super.context.cgiParser.getProxyDefaultPort();
                String userColumnIndex = super.context.cgiParser.getStandardBlockPageFile();
                String parent1ColumnIndex = super.context.cgiParser.getCachedContent();
                String fullNameColumnIndex = super.context.cgiParser.getMaxRetries();
                String parent2ColumnIndex = super.context.cgiParser.getSkipCount();
                String parent3ColumnIndex = super.context.cgiParser.getErrorPolicy();
                String parent4ColumnIndex = super.context.cgiParser.getLookupNone();
                String parent5ColumnIndex = super.context.cgiParser.getLookupFull();
                String parent6ColumnIndex = super.context.cgiParser.getReloadCount();
                super.context.cgiParser.getImportDataTime();
                // Compared with the built delimiter so that a submission with nothing checked
                // leaves the delimiter unset.
                String emptyValue = "";

                // Built fresh, so only values set below reach it; everything else keeps the
                // object's own defaults.
                gaiImportTextfileData data = new gaiImportTextfileData();

                // import file
                if (!importFile.equals("EMPTY")) {
                    // An absent path leaves the file unset rather than storing the EMPTY marker.
                    data.importFileSet(importFile);
                }

                // delimiter
                StringBuffer buffer = new StringBuffer();
                boolean otherDelimiterUsed = false;
                // The checked boxes arrive as newline-separated names. For example, VERTICAL_BAR
                // followed by Other: yields | in the buffer and marks otherDelimiterUsed, because
                // the Other checkbox's value is its label text rather than one of the four names.
                if (!delimiterParam.equals("EMPTY")) {
                    // parse array
                    java.util.List<String> delimiterTokens = StringUtil.getTokenArrayList(delimiterParam, "\n");
                    // for each
                    for (String delimiterToken : delimiterTokens) {
                        // add to list
                        if (delimiterToken.equals(DELIMITER_VERTICAL_BAR)) {
                            buffer.append(VERTICAL_BAR_CHAR);
                        } else if (delimiterToken.equals(DELIMITER_COMMA)) {
                            buffer.append(COMMA_CHAR);
                        } else if (delimiterToken.equals(DELIMITER_TAB)) {
                            buffer.append(TAB_CHAR);
                        } else if (delimiterToken.equals(DELIMITER_SPACE)) {
                            buffer.append(SPACE_CHAR);
                        } else {
                            // use other text field as delimiter
                            otherDelimiterUsed = true;
                        }
                    }
                }
                // other
                if (!otherDelimiter.equals("EMPTY") && otherDelimiterUsed) {
                    // add other textbox
                    buffer.append( otherDelimiter );
                }
                // Continuing the example with ; typed into the Other field, the delimiter becomes
                // |; . Text in the Other field is ignored unless the Other box was checked.
                String delimiter = buffer.toString();
                // An empty result, meaning no boxes checked, skips delimiterSet.
                if (!delimiter.equals(emptyValue)) {
                    data.delimiterSet(delimiter);
                }

                // column definitions
                data.userTokenIndexSet(DateFormatter2.parseInt(-1, userColumnIndex));
                // Each column index is parsed with -1 as the other argument. -1 is the unset value
                // that loadFormState turns into an empty optional field.
                data.fullnameTokenIndexSet(DateFormatter2.parseInt(-1, fullNameColumnIndex));
                data.parent1TokenIndexSet(DateFormatter2.parseInt(-1, parent1ColumnIndex));
                data.parent2TokenIndexSet(DateFormatter2.parseInt(-1, parent2ColumnIndex));
                data.parent3TokenIndexSet(DateFormatter2.parseInt(-1, parent3ColumnIndex));
                data.parent4TokenIndexSet(DateFormatter2.parseInt(-1, parent4ColumnIndex));
                data.parent5TokenIndexSet(DateFormatter2.parseInt(-1, parent5ColumnIndex));
                data.parent6TokenIndexSet(DateFormatter2.parseInt(-1, parent6ColumnIndex));

                // save to disk
                GaiImportTextfileManager.getInstance().setCurrent(data);
                // setCurrent comes first so that saveToDisk writes the new settings, and
                // loadFormState later reads them back through parseData and getCurrent.
                GaiImportTextfileManager.getInstance().saveToDisk();

                // enqueue
                if (data != null && data.isImportNeeded()) {

                    // add data to the import data queue
                    jobQueueDataAd ad = new jobQueueDataAd(super.context.threadData.getUserContext().getAccountInfo().usernameGet());

                    // enqueue action
                    jobQueue.getInstance().enqueue(ad, true);
                }
            } catch (Exception error) {
                // Any failure while reading the fields, saving or enqueueing is logged and not
                // rethrown, so the page still renders with whatever settings are stored.
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, "putData", "ERROR:Groups and IDs Import file was not applied properly.");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_TAG, "putData", error);
                }
            }
        }
    }

    private void loadFormState() {

    	// Refreshes the manager's current data before it is read, so the form shows what was last
    	// saved.
    	GaiImportTextfileManager.getInstance().parseData();
    	
        gaiImportTextfileData data = GaiImportTextfileManager.getInstance().getCurrent();
        
        // With no saved settings, the form is filled from the manager's default text-file data.
        if(data == null)
        	data = GaiImportTextfileManager.getInstance().createDefaultTextfileData();

        // file field
        super.linkBuilder.configureBrowse();
        // The file path text field is followed by the browse button HTML in the same fragment.
        super.textEntry.set(super.context.cgiParser.getEmailFromAddress(), "40", "form1", data.importFileGet());
        fileFieldHtml = super.textEntry.build(super.context.getPageContext()) + super.linkBuilder.build(super.context.getPageContext());

        // delimiters - string
        String delimiter = data.delimiterGet();

        // column definitions - strings
        String userColumn = DateFormatter2.intToString("-1", data.userTokenIndexGet());
        String parent1Column = DateFormatter2.intToString("-1", data.parent1TokenIndexGet());
        // ID and Parent 1 are required, so an unset -1 stays visible in those fields. The optional
        // fields below replace -1 with an empty string.
        String fullNameColumn = DateFormatter2.intToString("-1", data.fullnameTokenIndexGet());
        // get rid of -1 if present
        if (fullNameColumn.equals("-1")) {
            fullNameColumn = "";
        }
        String parent2Column = DateFormatter2.intToString("-1", data.parent2TokenIndexGet());
        // get rid of -1 if present
        if (parent2Column.equals("-1")) {
            parent2Column = "";
        }
        String parent3Column = DateFormatter2.intToString("-1", data.parent3TokenIndexGet());
        // get rid of -1 if present
        if (parent3Column.equals("-1")) {
            parent3Column = "";
        }
        String parent4Column = DateFormatter2.intToString("-1", data.parent4TokenIndexGet());
        // get rid of -1 if present
        if (parent4Column.equals("-1")) {
            parent4Column = "";
        }
        String parent5Column = DateFormatter2.intToString("-1", data.parent5TokenIndexGet());
        // get rid of -1 if present
        if (parent5Column.equals("-1")) {
            parent5Column = "";
        }
        String parent6Column = DateFormatter2.intToString("-1", data.parent6TokenIndexGet());
        // get rid of -1 if present
        if (parent6Column.equals("-1")) {
            parent6Column = "";
        }

        // delimiter fields
        StringBuffer buffer = new StringBuffer();
        // vertical bar
        super.checkbox.set(super.context.cgiParser.getDefaultAdminPort(), "form1");
        // Each of the five checkboxes uses the same field name from getDefaultAdminPort, which is
        // why initialize receives them as one newline-separated value. A box is checked when its
        // character occurs in the saved delimiter.
        super.checkbox.add(browserTextFile.DELIMITER_VERTICAL_BAR, labels.getValue(browserTextFile.VERTICAL_BAR_CHOICE_INDEX));
        if (delimiter.indexOf(browserTextFile.VERTICAL_BAR_CHAR) >= 0) {
            super.checkbox.setCheckedBox();
        }
        buffer.append(super.checkbox.build(super.context.getPageContext()));
        // comma
        super.checkbox.set(super.context.cgiParser.getDefaultAdminPort(), "form1");
        super.checkbox.add(browserTextFile.DELIMITER_COMMA, labels.getValue(browserTextFile.COMMA_CHOICE_INDEX));
        if (delimiter.indexOf(browserTextFile.COMMA_CHAR) >= 0) {
            super.checkbox.setCheckedBox();
        }
        buffer.append(super.checkbox.build(super.context.getPageContext()));
        // TAB
        super.checkbox.set(super.context.cgiParser.getDefaultAdminPort(), "form1");
        super.checkbox.add(browserTextFile.DELIMITER_TAB, labels.getValue(browserTextFile.TAB_CHOICE_INDEX));
        if (delimiter.indexOf(browserTextFile.TAB_CHAR) >= 0) {
            super.checkbox.setCheckedBox();
        }
        buffer.append(super.checkbox.build(super.context.getPageContext()));
        // space
        super.checkbox.set(super.context.cgiParser.getDefaultAdminPort(), "form1");
        super.checkbox.add(browserTextFile.DELIMITER_SPACE, labels.getValue(browserTextFile.SPACE_CHOICE_INDEX));
        if (delimiter.indexOf(browserTextFile.SPACE_CHAR) >= 0) {
            super.checkbox.setCheckedBox();
        }
        buffer.append(super.checkbox.build(super.context.getPageContext()));
        // other checkbox
        super.checkbox.set(super.context.cgiParser.getDefaultAdminPort(), "form1");
        // Value and text are both the Other label. Any value not among the four delimiter names is
        // what initialize treats as Other.
        super.checkbox.add(labels.getValue(browserTextFile.OTHER_CHOICE_INDEX), labels.getValue(browserTextFile.OTHER_CHOICE_INDEX));

        // if other text present; check the box
        StringBuffer customDelimiterBuffer = new StringBuffer();
        // Collects every character outside DELIMITER_CHARS as custom text and checks Other. For a
        // saved delimiter of |;# the vertical bar box is checked, Other is checked, and the text
        // field gets ;#.
        for (int i = 0; i < delimiter.length(); i++) {
            if (browserTextFile.DELIMITER_CHARS.indexOf(delimiter.charAt(i)) == -1) {
                super.checkbox.setCheckedBox();
                customDelimiterBuffer.append(delimiter.charAt(i));
            }
        
        }
        buffer.append(super.checkbox.build(super.context.getPageContext()));
      

        // extended textbox
        super.textEntry.set(super.context.cgiParser.getAltBrowserPort(), "3", "form1", customDelimiterBuffer.toString(), "3");
        // The custom text field comes after the five checkboxes in one fragment, which buildPage
        // shows under the Choices label.
        delimiterHtml = buffer.toString() + super.textEntry.build(super.context.getPageContext());

        // required column definitions fields
        StringBuffer columnBuffer = new StringBuffer();
        // id
        super.textEntry.set(super.context.cgiParser.getAdminPort(), "2", "form1", userColumn, "2");
        // chooser supplies the label text printed before each column field; it is reconfigured for
        // every field.
        super.chooser.configure(labels.getValue(ID_LABEL_INDEX));
        columnBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent1
        super.textEntry.set(super.context.cgiParser.getBlockPageFile(), "2", "form1", parent1Column, "2");
        super.chooser.configure(labels.getValue(PARENT1_LABEL_INDEX));
        columnBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // Required column fields (ID and Parent 1) go into a separate fragment from the optional
        // ones, so buildPage can put them under different row labels.
        columnDefHtml = columnBuffer.toString();

        // optional column fields
        StringBuffer parentBuffer = new StringBuffer();
        // full name
        super.textEntry.set(super.context.cgiParser.getCaching(), "2", "form1", fullNameColumn, "2");
        // Optional fields: full name and parents 2 to 6, each shown empty when unset.
        super.chooser.configure(labels.getValue(FULL_NAME_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent2
        super.textEntry.set(super.context.cgiParser.getLoadedCount(), "2", "form1", parent2Column, "2");
        super.chooser.configure(labels.getValue(PARENT2_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent3
        super.textEntry.set(super.context.cgiParser.getProxyMode(), "2", "form1", parent3Column, "2");
        super.chooser.configure(labels.getValue(PARENT3_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent4
        super.textEntry.set(super.context.cgiParser.getBestIndex(), "2", "form1", parent4Column, "2");
        super.chooser.configure(labels.getValue(PARENT4_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent5
        super.textEntry.set(super.context.cgiParser.getFastMode(), "2", "form1", parent5Column, "2");
        super.chooser.configure(labels.getValue(PARENT5_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // parent6
        super.textEntry.set(super.context.cgiParser.getTimeoutSeconds(), "2", "form1", parent6Column, "2");
        super.chooser.configure(labels.getValue(PARENT6_LABEL_INDEX));
        parentBuffer.append(super.chooser.buildLabelHtml() + super.textEntry.build(super.context.getPageContext()));
        // The six optional fields are joined into one fragment that buildPage places under the
        // Optional label.
        parentColumnsHtml = parentBuffer.toString();

        // preview button
        super.button.set(super.button.previewLabelGet(), super.button.previewLabelGet(), "buttonM", "Submit");
        // The preview button uses the popup onclick handler; its submission sets previewMode in
        // initialize.
        super.button.onclickSet(super.button.onclickPopupGet());
        previewButtonHtml = super.button.build(super.context.getPageContext());

    }

    /*
     * helper method for a content build; returns a String of HTML
     */
    @Override
    public String getContent() {

        String result;

        // A queued import job takes priority over both preview and the form, so settings cannot be
        // edited while a job waits.
        if (jobQueue.getInstance().isJobEnqueued(JobLabels.gaiLabel())) {

            // an import job is already queued
            result = (new browserGaiInQueue(super.context)).getContent();

        } else if (previewMode) {

            // use other class to print preview page
            result = (new browserTextFilePreview(super.context)).getContent();

        } else {

            // The normal case builds the editing form from the stored settings.
            result = buildPage();

        }

        return result;
    }

    public String buildPage() {

        // Fills the HTML fragment fields that the sections below insert; without it they would be
        // null.
        loadFormState();

        // page
        super.page.set(super.context.getLeft(), super.context.getKey());
        // Records this class and LOG_TAG as the builder of the page.
        super.page.builtBySet(getClass(), LOG_TAG, "buildDefault");

        // body
        super.body.set(labels.getValue(PAGE_TITLE_INDEX), "title1", WebApplication.sessionCache.getMenuHtml(WebMenuBuilder.MENU_H5), super.body.bgImage, WebApplication.sessionCache.toLinkPath(super.context.threadData.getUserContext().getAccountInfo().accountTypeGet()));
        // Called after the body is set up and before the form is assembled.
        addMasterScriptToPage();

        //form
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");

        //hidden tags
        super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebMenuBuilder.MENU_H5);
        // Four hidden fields carry the menu path of this page, MENU_H5, MENU_IC, MENU_ID and
        // MENU_IE, under the row keys ROW_L1 to ROW_L4.
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebMenuBuilder.MENU_IC);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), WebMenuBuilder.MENU_ID);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L4), WebMenuBuilder.MENU_IE);
        super.form.add(super.hidden.build());

        //import section
        super.section.set(labels.getValue(IMPORT_SECTION_INDEX));
        super.section.add(labels.getValue(FILE_LABEL_INDEX), fileFieldHtml);
        // Sections are added to the form in display order: import file, delimiters, column
        // definitions, notes, then preview.
        super.form.add(super.section.build());

        //delimiters section
        super.section.set(labels.getValue(DELIMITER_SECTION_INDEX));
        // TOP alignment is used for the delimiter row because its fragment holds five checkboxes
        // plus a text field.
        super.section.add("TOP", labels.getValue(DELIMITER_CHOICES_INDEX), "TOP", delimiterHtml);
        super.form.add(super.section.build());

        //column definitions section
        super.section.set(labels.getValue(COLUMN_DEF_SECTION_INDEX));
        super.section.add(labels.getValue(REQUIRED_LABEL_INDEX), columnDefHtml);
        super.section.add("TOP", labels.getValue(OPTIONAL_LABEL_INDEX), "TOP", parentColumnsHtml);
        super.form.add(super.section.build());

        //notes section
        super.section.set("Notes");
        // The notes text is written inline rather than taken from the labels table. It describes
        // the exclamation-point line format for group-to-email mappings in the import file.
        super.selector.configure(
         "To import email addresses please provide each group to email mapping on a seperate line" +
         " starting with an exclamation point('!') in the import file.<BR>  " +
         "Example: !GroupName|EmailAddress|ParentName");
        super.section.add("TOP", "1", super.section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml());
        super.form.add(super.section.build());

        //preview section
        super.section.set(labels.getValue(PREVIEW_SECTION_INDEX));
        super.section.add(labels.getValue(PREVIEW_CONFIG_INDEX), previewButtonHtml);
        super.form.add(super.section.build());

        // required script
        super.elementBase.configure(true, super.elementBase.onclickSubmitNocheckGet());
        // Adds the submit button, configured with the no-check submit handler, as the last element
        // of the form.
        super.form.add(super.elementBase.build(super.context.getPageContext()));
        super.body.add(super.form.build());

        // Added to the page only after the whole form is built.
        super.page.add(super.body.build(super.context));
        

        // display data
        return super.page.build();
    }

    @Override
    public boolean isEnabled() {

        boolean result;

        // The page is available only to admin accounts, and only when the license does not
        // restrict groups-and-IDs import.
        if (!super.context.threadData.getUserContext().getAccountInfo().isAdmin() || WebApplication.config.licenseFeatures.isGaiImportRestricted()) {

            result = false;

        } else {

            result = true;

        }

        return result;
    }

    @Override
    public void reset() {

        // setImmediate is called only when array reports this system as primary or the license
        // allows secondary writes. Otherwise reset does nothing.
        if (array.getInstance().isPrimary() || WebApplication.config.licenseFeatures.isSecondaryWriteAllowed()) {
            super.context.setImmediate();
        }
    }
}
