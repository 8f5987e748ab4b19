/*
 * Shows and changes the server's profiling level for administrators. initialize reads the posted
 * level from the form's default parameter and drives the logging singleton, the configuration, the
 * audit handler and the session manager. getContent calls getData to render a radio group for off,
 * minimum and medium, plus a status label taken from the logger's current state, and places them
 * in a posted form with a submit button. Labels come from a static message table that is filled on
 * first construction and shared by every instance.
 */
package wc.browser.help.profiling;

import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.BrowserCgiData;
import unnamed.DateFormatter2;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {

    private static final String pageName = "browserIndex";

    //message index rows
    private static final int titleIndex = 0;
    /**
     * Row positions in the messages table run from 0, the title, to 9, the off status; lastIndex,
     * 10, is passed with titleIndex to applyPosition when the table is created.
     */
    private static final int profilingTitleIndex = 1;
    private static final int setTitleIndex = 2;
    private static final int offIndex = 3;
    private static final int minimumIndex = 4;
    private static final int mediumIndex = 5;
    private static final int maximumIndex = 6;
    private static final int statusLabelIndex = 7;
    private static final int onStatusIndex = 8;
    private static final int offStatusIndex = 9;
    private static final int lastIndex = 10;

    private String radioHtml = null;
    private String statusHtml = null;

    /**
     * Static, so the table filled by the first WebApplication constructor is reused by later
     * instances without reloading.
     */
    public static PropertyTable messages = null;

    //- * Constructor
    //- *------------------------------------------------------
    /**
     * Profile page constructor.
     */
    public browserIndex() {
        super();
    }

    //- * Constructor
    //- *------------------------------------------------------
    /**
     * Profile page constructor with user context.
     * @param _context
     */
    public browserIndex(WebApplication _context) {
        super();
        super.context = _context;

        // The table is built only while messages is still null, so the bundle is read once per
        // class load.
        if (messages == null) {
            messages = new PropertyTable();
            applyPosition(messages, lastIndex, titleIndex);

            initMessages();
        }

        initComponents();
    }

    //- * initMessages
    //- *------------------------------------------------------
    /**
     * Initialize all message table rows.
     */
    private void initMessages() {
        // Each row gets a default English text and a key in the webServerBrowserScreens bundle,
        // and fillFromProperties runs last, after every key has been set.
        messages.setBundle("webServerBrowserScreens");
        messages.allocateRows(endPosition);
        messages.setDefault(titleIndex, "Help - Profiling");
        messages.setKey(titleIndex, "help.profiling.title");
        messages.setDefault(profilingTitleIndex, "Profiling");
        messages.setKey(profilingTitleIndex, "help.profiling.set.title");
        messages.setDefault(setTitleIndex, "Set:");
        messages.setKey(setTitleIndex, "help.profiling.set.label");
        messages.setDefault(offIndex, "Off");
        messages.setKey(offIndex, "help.profiling.set.off.label");
        messages.setDefault(minimumIndex, "Minimum");
        messages.setKey(minimumIndex, "help.profiling.set.minimum.label");
        messages.setDefault(mediumIndex, "Medium");
        messages.setKey(mediumIndex, "help.profiling.set.medium.label");
        messages.setDefault(maximumIndex, "Maximum");
        messages.setKey(maximumIndex, "help.profiling.set.maximum.label");
        messages.setDefault(statusLabelIndex, "Status:");
        messages.setKey(statusLabelIndex, "help.profiling.set.status.label");
        messages.setDefault(onStatusIndex, "Profiling is currently on.");
        messages.setKey(onStatusIndex, "help.profiling.set.status.data.on");
        messages.setDefault(offStatusIndex, "Profiling is currently off.");
        messages.setKey(offStatusIndex, "help.profiling.set.status.data.off");

        messages.fillFromProperties();
    }

    //- * initComponents
    //- *------------------------------------------------------
    /**
     * Initialize html components for page.
     */
    private void initComponents() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        // The inherited dateField and timeField hold an OK label and a warning label here, and
        // getData uses them for the off and on status text.
        super.dateField = new OkMessageLabel();
        super.timeField = new WarningMessageLabel();
        super.counter = new ErrorMessageLabel();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        radio = new wfwRadio();
    }

    //- * initialize
    //- *------------------------------------------------------
    /**
     * Reads the requested profiling level from the form and applies it
     * to the logger and the configuration.
     */
    @Override
    public void initialize() {
        String methodName = "putData";

        try {
            // The level is read from the form's default parameter, which is the same name getData
            // gives the radio group, whose option values are "0", "1" and "2".
            int level = DateFormatter2.parseInt(0, context.cgiParser.getParameter(context.cgiParser.getDefaultParameterName()));

            context.config.refreshPollInterval();

            // Any positive level first adds the profiler file; then 1 selects minimum and 2
            // selects medium, while larger values add the profiler without either call. Example:
            // level 2 runs addProfiler, setProfilerMedium, dumpConfiguration and, when the plugin
            // is installed, setProfilerLevel(2).
            if (level > 0) {
                logging.getInstance().addProfiler(context.config.getProfilerFile());
                if (level == 1) logging.getInstance().setProfilerMinimum();
                else if (level == 2) logging.getInstance().setProfilerMedium();

                context.config.dumpConfiguration();
                if (context.config.isFilterPluginInstalled2()) {
                    context.config.setProfilerLevel(level);
                }
            } else {
                // A level of 0 or below resets the profiler and, when the plugin is installed,
                // sets its level to 0 and stops the audit.
                logging.getInstance().resetProfiler();

                if (context.config.isFilterPluginInstalled2()) {
                    context.config.setProfilerLevel(0);
                    context.config.auditHandler.stopAudit();
                }
            }

            // Sessions are flushed in both branches, and the audit is started again only after
            // this flush and only for a positive level.
            context.sessionManager.flushSessions();

            if (context.config.isFilterPluginInstalled2() && (level > 0)) {
                context.config.auditHandler.startAudit();
            }

            if (!context.config.setProfiling(level)) {
            }
        } catch (Exception e) {
            // An exception stops the remaining steps; the message and the stack trace are written
            // only when the error log is ready, and nothing is rethrown.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(
                    pageName, methodName,
                    "ERROR:Profiling was not set or reset properly.");
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(
                    pageName, methodName, e);
        }
    }

    //- * getData
    //- *------------------------------------------------------
    /**
     * Get radio html data.
     */
    private void getData() {
        String methodName = "getData";

        //add radio html
        radio.set(context.cgiParser.getDefaultParameterName());
        //creating radio html
        radio.add("0", messages.getValue(offIndex));
        radio.add(radio.breakGet(), radio.breakGet());
        radio.add("1", messages.getValue(minimumIndex));
        radio.add(radio.breakGet(), radio.breakGet());
        radio.add("2", messages.getValue(mediumIndex));
        radio.add(radio.breakGet(), radio.breakGet());
        // Medium is tested before minimum, so a running medium profiler preselects Medium even if
        // pminReady is also true.
        if (logging.getInstance().pmedReady()) radio.defaultSelectionSet(messages.getValue(mediumIndex));
        else if (logging.getInstance().pminReady()) radio.defaultSelectionSet(messages.getValue(minimumIndex));
        else radio.defaultSelectionSet(messages.getValue(offIndex));

        // The status depends only on pminReady: true shows the on text in the warning label, and
        // false shows the off text in the OK label.
        if (logging.getInstance().pminReady()) {
            super.timeField.configure(messages.getValue(onStatusIndex));
            statusHtml = super.timeField.buildLabelHtml();
        } else {
            super.dateField.configure(messages.getValue(offStatusIndex));
            statusHtml = super.dateField.buildLabelHtml();
        }

        radioHtml = radio.build();
    }

    //- * getContent
    //- *------------------------------------------------------
    /**
     * Return page as a string in html.
     * @return String
     */
    @Override
    public String getContent() {
        String methodName = "build";

        // getData must run first, because the section below reads radioHtml and statusHtml.
        getData();

        //build page
        super.page.set(context.getProductName(), context.getProductType());
        super.page.builtBySet(this.getClass(), pageName, methodName);

        super.body.set(messages.getValue(titleIndex), "title1",
                WebMenuBuilder.toLinkPath(WebMenuBuilder.defaultLinkPath),
                wfwBody.bgImage,
                context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));

        addMasterScript();

        //add form
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");

        //preserving hidden
        hidden.set(
                context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
                WebMenuBuilder.defaultLinkPath);
        // Two hidden fields carry the ROW_L1 and ROW_L2 keys with the default link path and value,
        // so the posted form keeps its place in the menu.
        super.form.add(hidden.build());

        hidden.set(
                context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
                WebMenuBuilder.defaultLinkValue);
        super.form.add(hidden.build());

        section.set(messages.getValue(profilingTitleIndex));
        // Both rows are aligned to the top, with the label cell before the control: first the
        // level choice, then the current status.
        section.add(
                "TOP",
                messages.getValue(setTitleIndex), "TOP", radioHtml);
        section.add(
                "TOP",
                messages.getValue(statusLabelIndex), "TOP", statusHtml);

        //submit buttons
        super.form.add(section.build());
        elementBase.configure(true, elementBase.onclickCheckdataGet());
        super.form.add(elementBase.build());

        super.body.add(super.form.build()); //apply form
        super.page.add(super.body.build(context)); //apply body

        return super.page.build();
    }

    //- * isEnabled
    //- *------------------------------------------------------
    /**
     * Is URL allowed to be executed.
     * @return boolean
     */
    @Override
    public boolean isEnabled() {
        // Only admin users may open or post this page.
        return context.threadData.getSession().getUser().isAdmin();
    }
}
