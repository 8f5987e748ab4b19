/*
 * Lets an administrator turn the proxy profiler on or off and give it an inclusive list of client
 * IP addresses. initialize reads the proxyprofiling radio value and the proxyfilter text area from
 * the posted form, then starts or stops the proxy profiler on the logging singleton. getContent
 * calls getData, which reads the profiler's current state and filter list back to draw the status
 * label, the text area and the radio group. Labels use the same keys as the basic profiling page
 * but live in this class's own static table, filled on first construction. Access needs an admin
 * user plus a licensed or enabled filter feature.
 */
package wc.browser.help.profiling;

import java.util.ArrayList;
import java.util.List;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.CategoryConstants;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * advanced limited proxy profiler version of browserIndex
 */
public class browserIndexAdv extends BrowserPage {

    private static final String pageName = "browserIndexAdv";

    //message index rows
    private static final int titleIndex = 0;
    /**
     * Row positions 0 to 9 in the messages table; lastIndex, 10, goes with titleIndex to
     * applyPosition when the table is created.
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

    private String messageHtml = null;
    private String statusHtml = null;

    /**
     * Built by getData and read by getContent during the same request: the enable or disable radio
     * group and the IP filter text area.
     */
    private String filterRadioHtml = null;
    private String ipFilterHtml = null;

    /**
     * Static, so one table serves every instance of this page; it is a separate table from the
     * basic profiling page's, even though the keys match.
     */
    public static PropertyTable messages = null;

    //- * Constructor
    //- *------------------------------------------------------
    /**
     * Profile page constructor.
     */
    public browserIndexAdv() {
        super();
    }

    //- * Constructor
    //- *------------------------------------------------------
    /**
     * Profile page constructor with user context.
     * @param _context
     */
    public browserIndexAdv(WebApplication _context) {
        super();
        super.context = _context;

        // The table is filled only while it is still null, so the bundle is read once per class
        // load.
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
        // Pairs each row's default English text with its bundle key, then fills from properties
        // once every key has been set.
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
        super.dateField = new OkMessageLabel();
        super.timeField = new WarningMessageLabel();
        super.counter = new ErrorMessageLabel();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        radio = new wfwRadio();
        // The text area is the one extra component this page sets up, and getData uses it for the
        // IP filter.
        textArea = new wfwTextArea();
    }

    //- * initialize
    //- *------------------------------------------------------
    /**
     * Reads the proxy profiling choice and IP filter from the form and
     * starts or stops the proxy profiler accordingly.
     */
    @Override
    public void initialize() {
        String methodName = "putData";

        try {
            //handle set proxy profiling
            if (context.cgiParser.getParameter("proxyprofiling").equals(CategoryConstants.getEnableLabel())) {
                String filter = context.cgiParser.getParameter("proxyfilter");
                List<String> ipFilter = new ArrayList<String>();
                // The literal "EMPTY" skips parsing and leaves the list empty, so the profiler
                // starts with no addresses.
                if (!filter.equals("EMPTY")) {
                    for (String ip : StringUtil.getTokenArrayList(filter, "\r\n")) {
                        if (StringUtil.matchesIpAddress(ip.trim())) {
                            ipFilter.add(ip.trim());
                        }
                    }
                }

                // The proxy profiler writes to the configured profiler file, and the configuration
                // is dumped only after it has started.
                logging.getInstance().startProxyProfiler(
                        context.config.getProfilerFile(), ipFilter
                );
                context.config.dumpConfiguration();
            } else {
                logging.getInstance().stopProxyProfiler();
            }
        } catch (Exception e) {
            // Errors are written with their stack trace only when the error log is ready, and
            // nothing is rethrown to the caller.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(
                    pageName, methodName,
                    "ERROR:Proxy Profiling was not set or reset properly.");
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(
                    pageName, methodName, e);
        }
    }

    //- * getData
    //- *------------------------------------------------------
    /**
     * Process html elements and get data for page.
     */
    private void getData() {
        String methodName = "getData";

        // The status depends on pproxyReady: the on text goes in the warning label, and the off
        // text goes in the OK label.
        if (logging.getInstance().pproxyReady()) {
            super.timeField.configure(messages.getValue(onStatusIndex));
            statusHtml = super.timeField.buildLabelHtml();
        } else {
            super.dateField.configure(messages.getValue(offStatusIndex));
            statusHtml = super.dateField.buildLabelHtml();
        }

        // The area is named proxyfilter so the posted text reaches initialize under that name; 4
        // and 60 are passed as its size.
        textArea.set("proxyfilter", "form1", 4, 60);
        // The current filter list is written back into the area, one entry per add call, so
        // submitting again keeps the same addresses.
        for (String filter : logging.getInstance().proxyFilterList()) {
            textArea.add(filter);
        }
        ipFilterHtml = textArea.build();

        //add radio html
        radio.set("proxyprofiling");
        // The enable and disable labels serve as both the value and the text, and initialize
        // compares the posted value against the enable label.
        radio.add(CategoryConstants.getEnableLabel(), CategoryConstants.getEnableLabel());
        radio.add(CategoryConstants.getDisableLabel(), CategoryConstants.getDisableLabel());
        // Preselects enable while the proxy profiler is running, and disable otherwise.
        radio.defaultSelectionSet(
                logging.getInstance().pproxyReady()
                        ? CategoryConstants.getEnableLabel()
                        : CategoryConstants.getDisableLabel());

        filterRadioHtml = radio.build();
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

        // getData runs first, so the three HTML fragments exist before the section uses them.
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

        // The section title and the IP filter label are fixed English text, not rows from the
        // message table.
        section.set("Proxy Profiling");

        section.add(
                "TOP",
                messages.getValue(setTitleIndex), "TOP", filterRadioHtml);
        section.add(
                "TOP",
                "Inclusive IP Filter:", "TOP", ipFilterHtml);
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
        // Requires an admin user and a filter feature that is either licensed or enabled; for
        // example, an admin without the filter license but with the feature enabled is allowed.
        return context.threadData.getSession().getUser().isAdmin()
                && ((context.config.licenseFeatures.isFilterLicensed())
                || (context.config.licenseFeatures.isFilterEnabled()));
    }
}
