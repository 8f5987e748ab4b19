/*
 * Runs the memory setup page, where an administrator picks a memory map mode. initialize compares
 * the submitted mode with the configured one. When the change is confirmed and the mode differs,
 * it stores the new mode, adds restart=true to the parameter map and enqueues a JobQueueDataMemory
 * job. getContent shows browserMemoryResults when memoryChanged is set. Otherwise buildForm fills
 * a wfwMemory table with one choice per CategoryConstants setting and adds a popup asking the user
 * to confirm a service restart. reset marks the context as immediate when the job queue is not
 * running.
 */
package wc.browser.setup;

import java.util.Locale;

import unnamed.JobQueueDataMemory;
import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.CategoryConstants;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwMemory;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 *
 *  Setup Memory Page
 *
 */
public class browserMemory extends BrowserPage
{
    /**
     * Shared by all instances and filled once, by the first constructor call that receives a
     * context.
     */
    public static PropertyTable strings = null;

    private static final String className = "browserMemory";

    /**
     * Row indexes into the strings table; LABEL_COUNT sets how many rows applyPosition reserves.
     */
    private static final int TITLE_LABEL    = 0;
    private static final int SECTION_LABEL  = 1;
    private static final int HEADER_LABEL   = 2;
    private static final int MAX_MEMORY_LABEL = 3;
    private static final int NOTE_1_LABEL   = 4;
    private static final int NOTE_2_LABEL   = 5;
    private static final int LABEL_COUNT    = 6;

    /**
     * html holds the table built by buildMemoryTable for buildForm to read; errorMessages lives on
     * the instance, so each buildMemoryTable call on the same instance appends to it again.
     */
    private String   html                = null;
    private Object[] headers             = new Object[0];
    private Object[] notes               = new Object[0];
    private Object[] rows                = new Object[0];
    public wfwMemory memoryTable         = null;
    /**
     * Set in initialize and read in getContent, so initialize must run first for the results page
     * to be chosen.
     */
    private boolean  memoryChanged       = false;
    private StringBuffer errorMessages = new StringBuffer();

    /**
     *  Default Constructor
     */
    public browserMemory()
    {
        // Nothing to do
    }

    /**
     *  Constructor
     *
     *  @param context Session Information
     */
    public browserMemory(WebApplication context)
    {
        super.context = context;

        // Because strings is static, later instances skip initStrings and reuse the table.
        if (strings == null) {
            strings = new PropertyTable();
            applyPosition(strings, LABEL_COUNT, TITLE_LABEL);
            initStrings();
        }

        initComponents();
    }

    /**
     *  Initializes Localized Language Strings
     */
    private void initStrings()
    {
        // Set Properties file Name
        strings.setPropertiesPath("webServerBrowserScreens");

        // Allocate Space
        strings.allocateRows(endPosition);

        // Add Defaults & Properties keys
        strings.setDefault(TITLE_LABEL,                  "Setup - Memory");
        strings.setKey(TITLE_LABEL,                      "setup.memory.title");

        strings.setDefault(SECTION_LABEL,                "Memory Settings");
        strings.setKey(SECTION_LABEL,                    "setup.memory.section.title");

        // The two note rows fall back to "Error" when the properties file gives no text.
        strings.setDefault(HEADER_LABEL,                 "Please set this product's virtual memory to one of the following selections.");
        strings.setKey(HEADER_LABEL,                     "setup.memory.section.header.label");

        strings.setDefault(MAX_MEMORY_LABEL,             "Max Memory");
        strings.setKey(MAX_MEMORY_LABEL,                 "setup.memory.section.maxmem.label");

        strings.setDefault(NOTE_1_LABEL,                 "Error");
        strings.setKey(NOTE_1_LABEL,                     "setup.memory.section.note.1.label");

        strings.setDefault(NOTE_2_LABEL,                 "Error");
        strings.setKey(NOTE_2_LABEL,                     "setup.memory.section.note.2.label");

        // Fill from properties file
        strings.fillFromProperties();
    }

    /**
     *  Initializes Class Components
     */
    private void initComponents()
    {
        // Superclass Components
        super.page  = new wfwPage();
        super.body  = new wfwBody();
        super.form  = new wfwForm();
        section     = new wfwSection();
        elementBase = new SubmitButton();
        hidden      = new wfwHidden();

        // Field Components
        super.counter = new ErrorMessageLabel();

        // WebElements
        memoryTable = new wfwMemory();
    }

    /**
     *  Applies the selected memory setting
     *
     *  @throws Exception Unable to apply the memory setting
     */
    @Override
    public void initialize() throws Exception
    {
        // Update memory?
        if (context.config.getMemoryMapMode().equals(context.cgiParser.getMemoryModeParameter())) {

            // When the submitted mode equals the current one, the flag is set with no
            // confirmation, config change, restart parameter or job, and getContent shows the
            // results page.
            memoryChanged = true;
        }
        else if (context.cgiParser.isConfirmYes()) {

            // Configure to be executed if we pass the confirm
            if (!context.config.getMemoryMapMode().equals(context.cgiParser.getMemoryModeParameter())) {

                // Build flag
                memoryChanged = true;

                // Build restart parameter
                context.cgiParser.cgiParameters.getParameterMap().put("restart", "true");

                // Set Properties
                try {

                    // Exceptions from setting the mode or checking apply are logged only; the
                    // memory job below is enqueued in either case.
                    context.config.setMemoryMapMode(context.cgiParser.getMemoryModeParameter());

                    // Check for apply
                    if (!context.sessionManager.isApplied()) {

                        if (logging.getInstance().perrReady()) {

                            logging.getInstance().perr(className, "putData", "ERROR:Setup/Memory was not applied properly.");
                        }
                    }
                }
                catch (Exception e) {

                    if (logging.getInstance().perrReady()) {

                        logging.getInstance().perr(className, "putData", "ERROR:Setup/Memory was not applied properly.");
                    }

                    if (logging.getInstance().perrReady()) {

                        logging.getInstance().perrStackTrace(className, "putData", e);
                    }
                }

                // Queue the follow-up job
                jobQueue.getInstance().enqueue(new JobQueueDataMemory(context.config.licenseFeatures), true);
            }
        }
    }

    /**
     *  Builds the memory table HTML.
     */
    private void buildMemoryTable()
    {
        // Symbol Error?
        if (OutOfMemoryNotifier.isBusy()) {

            // In the out-of-memory state this message is collected so that buildForm can show it
            // in its own Error section.
            super.counter.configure("This product is unable to load the Northwind URL List and/or perform some core functions due to insufficient virtual memory allocation. Please increase the product's memory setting to continue.");
            errorMessages.append(super.counter.buildLabelHtml());
        }

        // Build header
        headers    = new Object[3];
        // The headers and notes arrays go to memoryTable.set together, ahead of the rows.
        headers[0] = strings.getValue(HEADER_LABEL);
        headers[1] = strings.getValue(MAX_MEMORY_LABEL);

        // Build notes
        // set notes
        notes = new Object[2];
        notes[0] = strings.getValue(NOTE_1_LABEL);
        // The second note is a format pattern; the license count is passed as its only argument.
        notes[1] = utilProperties.format(strings.getValue(NOTE_2_LABEL), new Object[] {context.config.licenseFeatures.getLicenseCount()});

        // set table
        memoryTable.set(headers, notes);

        String   serialNumber  = null;
        String   dateString    = null;

        // Get list settings.
        String[] ids = CategoryConstants.getMemorySettingNames();
        // One five-cell array is refilled on each pass and handed to memoryTable.add once per
        // setting name.
        rows = new Object[5];

        for (int i = 0; i < ids.length; i++) {

            // The i-th setting value, which getMemoryField6 turns into the row's third cell.
            serialNumber = CategoryConstants.getMemorySettingValue(i);

            dateString = StringUtil.createNumberStringWithCommasPerHundredths(ids[i], Locale.getDefault());

            // This is the CGI parameter.
            rows[0] = context.cgiParser.getChoice();
            // Cells are the choice parameter name, the setting id, the field text, the checked
            // marker and the disable code.
            rows[1] = ids[i];
            rows[2] = CategoryConstants.getMemoryField6(serialNumber);
            rows[3] = "";

            if (context.config.getMemoryMapMode().equals(ids[i])) {

                // The setting whose id equals the configured mode is marked as preselected.
                rows[3] = " CHECKED";
            }

            rows[4] = "";

            if (context.getState() == 2) {

                // When the context state is 2, every row gets the table's disable code; the submit
                // button is built with the same state.
                rows[4] = memoryTable.disableCodeGet();
            }

            memoryTable.add(rows);
        }

        html = memoryTable.build();
    }

    /**
     *  Build the content page
     *
     *  @return Memory Content
     */
    @Override
    public String getContent()
    {
        // Build Page
        String content = null;

        // Is restart?
        if (memoryChanged) {

            // The results page is built by a new browserMemoryResults that uses the same context.
            content = buildResults();
        }
        else {

            content = buildForm();
        }

        return content;
    }

    /**
     *  @return Memory Results
     */
    public String buildResults()
    {
        if (logging.getInstance().pdebugReady()) {

            logging.getInstance().pdebug(className, "buildResults", "BEGIN...");
        }

        return new browserMemoryResults(context).getContent();
    }

    /**
     *  @return Memory Default
     */
    public String buildForm()
    {
        // default
        String methodName = "buildDefault";

        // Build memory table
        buildMemoryTable();

        // Build Page
        super.page.set(context.getProductName(), context.getProductType());
        super.page.builtBySet(getClass(), className, methodName);
        // The script and stylesheet loaded here support the ConfirmWidgetControl created at the
        // end of the form.
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n");
        super.page.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n");
        super.page.add("<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n");

        // Build Body
        super.body.set(strings.getValue(TITLE_LABEL), "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();

        // Build Form
        super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");

        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebMenuBuilder.HIDDEN_FIELD_1);
        super.form.add(hidden.build());
        // The second hidden input uses HIDDEN_FIELD_3, while the license page uses HIDDEN_FIELD_2.
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebMenuBuilder.HIDDEN_FIELD_3);
        super.form.add(hidden.build());

        // Symbol Error?
        if (OutOfMemoryNotifier.isBusy()) {


            // Section Title
            section.set("Error");
            // The Error section appears only in the out-of-memory state and comes before the
            // settings section.
            section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", errorMessages.toString());
            super.form.add(section.build());
        }

        section.set(strings.getValue(SECTION_LABEL));
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", html);
        super.form.add(section.build());

        // The popup onclick sends the submit through the confirmation widget instead of posting at
        // once.
        elementBase.configure(true, elementBase.onclickPopupGet());
        super.form.add(elementBase.build(context.getState()));

        super.form.add(super.form.breakGet());
        super.form.add(super.form.breakGet());

        // Add confirm Popup
        StringBuffer confirmMessage= new StringBuffer();
        confirmMessage.append("\n<script language=\"javascript\">\n");
        // The widget attaches to document.Form1.Submit, so it relies on the form name "Form1" set
        // above.
        confirmMessage.append("var __a__ = new ConfirmWidgetControl( document.Form1.Submit );\n");
        confirmMessage.append("__a__.setStaticMessage( \"Changing the memory setting will result in an automatic service <u>restart</u>.<br><br>Would you like to continue?\" );\n");
        confirmMessage.append("\n");
        confirmMessage.append("</script>\n");

        super.form.add(confirmMessage);

        super.body.add(super.form.build());

        super.page.add(super.body.build(context));

        return super.page.build();
    }

    /**
     * @return if this page is enabled.
     */
    @Override
    public boolean isEnabled()
    {
        // Only admin users can use this page.
        return context.threadData.getSession().getUser().isAdmin();
    }

    /**
     * Does not schedule; acts immediately when the job queue is not running.
     */
    @Override
    public void reset()
    {
        // When the job queue is not running, the context is marked immediate.
        if (jobQueue.getInstance().isRunning() == false) {

            context.setImmediate();
        }
    }
}
