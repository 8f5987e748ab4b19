/*
 * Runs the license setup page, where an administrator enters the organization name, server alias,
 * serial number and activation key. initialize reads the submitted values through
 * context.cgiParser and drops any serial number below the value parsed from "111". Otherwise it
 * writes the values into context.config, logs when the session manager reports the change as not
 * applied, and restarts the sniffer when the hour limit has just turned on. getContent calls
 * populateFields to turn the stored config into text entries and a key status label, then builds
 * the page, body, form and section. The localized labels sit in a static PropertyTable that every
 * instance shares.
 */
package wc.browser.setup;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.NetworkManager;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 *
 *  Setup License Page
 *
 */

public class browserLicense extends BrowserPage
{
    // Inner Data
    public static PropertyTable strings = null;

    /**
     * Passed to every log call and to builtBySet as the tag that names the source class.
     */
    private static final String className = "browserLicense";

    /**
     * Row indexes into the strings table; LABEL_COUNT is the number of rows and is handed to
     * applyPosition.
     */
    private static final int TITLE_LABEL          = 0;
    private static final int SECTION_LABEL        = 1;
    private static final int ORG_NAME_LABEL       = 2;
    private static final int SERVER_ALIAS_LABEL   = 3;
    private static final int SERIAL_NUMBER_LABEL  = 4;
    private static final int KEY_LABEL            = 5;
    private static final int KEY_STATUS_LABEL     = 6;
    private static final int LABEL_COUNT          = 7;

    /**
     * HTML fragments that populateFields builds and getContent places in the section, so
     * populateFields must run before these are read.
     */
    private String organizationName = null;
    private String serverAliasName  = null;
    private String serialNumber     = null;
    private String activationKey    = null;
    private String keyStatus        = null;

    /**
     *  Default Constructor
     */
    public browserLicense()
    {
        // Nothing to do
    }

    /**
     *  Constructor
     *
     *  @param context Session information
     */
    public browserLicense(WebApplication context)
    {
        // Every other method reads config, cgiParser, session and sessionManager through this
        // context.
        super.context = context;

        // Because strings is static, only the first instance built with a context runs
        // initStrings; later instances reuse the loaded table.
        if (strings == null) {
            strings = new PropertyTable();
            // Runs before initStrings, which sizes the table from the inherited endPosition.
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
        strings.setDefault(TITLE_LABEL,         "Setup - License");
        // Each row pairs a fallback text with a properties key; fillFromProperties runs only after
        // every row has been keyed.
        strings.setKey(TITLE_LABEL,             "setup.license.title");

        strings.setDefault(SECTION_LABEL,       "License Information");
        strings.setKey(SECTION_LABEL,           "setup.license.section.title");

        strings.setDefault(ORG_NAME_LABEL,      "Organization Name:");
        strings.setKey(ORG_NAME_LABEL,          "setup.license.orgname.label");


        strings.setDefault(SERVER_ALIAS_LABEL,  "Server Alias Name:");
        strings.setKey(SERVER_ALIAS_LABEL,      "setup.license.serveraliasname.label");

        strings.setDefault(SERIAL_NUMBER_LABEL, "Serial Number:");
        strings.setKey(SERIAL_NUMBER_LABEL,     "setup.license.sn.label");

        strings.setDefault(KEY_LABEL,           "Activation Key:");
        strings.setKey(KEY_LABEL,               "setup.license.key.label");

        strings.setDefault(KEY_STATUS_LABEL,    "Key Status:");
        strings.setKey(KEY_STATUS_LABEL,        "setup.license.status.label");

        // Fill from properties file
        strings.fillFromProperties();
    }

    /**
     *  Initializes Class Components
     */
    private void initComponents()
    {
        // Superclass Components
        super.page      = new wfwPage();
        // Each instance gets fresh components; populateFields later uses dateField, timeField and
        // counter as the three key status label styles.
        super.body      = new wfwBody();
        super.form      = new wfwForm();
        section         = new wfwSection();
        super.dateField = new WarningMessageLabel();
        super.timeField = new WarningMessageLabel();
        super.counter   = new ErrorMessageLabel();
        textEntry       = new wfwTextEntry();
        elementBase     = new SubmitButton();
        hidden          = new wfwHidden();
    }

    /**
     *  Updates License Key
     *
     *  @throws Exception Unable to update license key
     */
    @Override
    public void initialize() throws Exception
    {
        // hourLimited is read before any config change so that the later check can spot a switch
        // from unlimited to limited.
        boolean hourLimited      = false;
        int     serialChanged    = 0;
        int     newSerialNumber  = 0;

        try {
            // Save State
            hourLimited = context.config.isHourLimited();

            // Fetch User input
            String tempSerialNumber = context.cgiParser.getSerialNumberParameter();

            // The string form is what gets stored and compared with the current serial; the parsed
            // number is used only for the threshold checks.
            newSerialNumber = DateFormatter2.parseInt(-1, tempSerialNumber);

            // A serial below the threshold is only logged: nothing in config changes and the
            // method returns normally.
            if (newSerialNumber < DateFormatter2.parseInt(-1, "111")) {

                // ignore them
                if (logging.getInstance().perrReady()) {

                    logging.getInstance().perr(className, "putData", "ERROR:serial number is invalid(" + tempSerialNumber + ")");
                }
            }

            else {

                // New Serial Number?
                if (context.config.getSerialNumber().equals(tempSerialNumber)) {

                    // The comparison has to happen before serialNumberSet further down overwrites
                    // the stored serial number.
                    serialChanged = 0;
                }
                else {

                    serialChanged = 1;
                }

                // Org Names
                context.config.organizationNameSet(context.cgiParser.getOrganizationNameParameter());

                // The stored name is capped after the fact; a 120-character entry is stored again
                // as its first 100 characters.
                if (context.config.getOrganizationName().length() > 100) {

                    context.config.organizationNameSet(context.config.getOrganizationName().substring(0, 100));
                }

                // Server Alias
                if (!context.threadData.getRequest().hasSwitchRequest()) {

                    // The alias is taken from the form only when the request carries no switch
                    // request; in the array-forward case the existing alias is kept and only
                    // logged. It is stored with setPrClientDir, read back through
                    // getServerAliasName and capped at 100 characters.
                    context.config.setPrClientDir(context.cgiParser.getServerAliasParameter());

                    if (context.config.getServerAliasName().length() > 100) {

                        context.config.setPrClientDir(context.config.getServerAliasName().substring(0, 100));
                    }
                }
                else {

                    if (logging.getInstance().pminReady()) {

                        logging.getInstance().pmin(className, "putData", "Do not override alias to (" + context.cgiParser.getServerAliasParameter() + ") because this is an array forward.");
                    }
                }

                // Serial Number & Key
                context.config.serialNumberSet(tempSerialNumber);
                // Runs after the new serial number is stored and before the activation key from
                // the form is set.
                context.config.setKeyObject();
                context.config.currentKeySet(context.cgiParser.getActivationKeyParameter());

                // Build Data set Automatic Update
                if (serialChanged == 1) {

                    // A serial exactly equal to the threshold passes the earlier check; when it is
                    // also a new serial, automatic update is set to "No".
                    if (newSerialNumber == DateFormatter2.parseInt(-1, "111")) {

                        context.config.dlAutomaticUpdateSet("No");
                    }

                    // Problems reported by the session manager are only logged here, never thrown,
                    // so the page still completes.
                    if (!context.sessionManager.isPendingApply()) {

                        if (logging.getInstance().perrReady()) {

                            logging.getInstance().perr(className, "putData", "ERROR:Setup/License was not applied properly.");
                        }
                    }
                }

                // Check for apply
                if (!context.sessionManager.isApplied()) {

                    if (logging.getInstance().perrReady()) {

                        logging.getInstance().perr(className, "putData", "ERROR:Setup/License was not applied properly.");
                    }
                }

                // Licence dependant
                if (context.config.isFilterPluginInstalled2()) {

                    // When the filter plugin is installed, an enabled audit handler is switched
                    // off.
                    if (context.config.auditHandler.isEnabled()) {

                        context.config.auditHandler.disable();
                    }
                }

                // Let dependants update
                if (context.config.licenseFeatures.isFeatureEnabled()) {

                    // Errors from the sniffer restart are logged and swallowed, so they neither
                    // abort nor reach the outer catch.
                    try {

                        // Check whether the hour limit has just been turned on
                        boolean newHourFeatureEnabled = context.config.isHourLimited();

                        // Only a change from unlimited to limited restarts the sniffer; going from
                        // limited to unlimited, or no change, does nothing.
                        if (!hourLimited && newHourFeatureEnabled) {

                            // We have just changed states from Unlimited to Limited
                            // Restart the sniffer so changes take place
                            NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferRestart();
                        }

                    } catch (Exception e) {

                        if (logging.getInstance().perrReady()) {

                            logging.getInstance().perrStackTrace(className, "putData", e);
                        }
                    }
                }
            }
        }
        catch (Exception e) {

            // Any other failure is logged and rethrown, and config changes already made in this
            // call remain in place.
            if (logging.getInstance().perrReady()) {

                logging.getInstance().perr(className, "putData", "ERROR:Setup/License was not applied properly.");
            }

            if (logging.getInstance().perrReady()) {

                logging.getInstance().perrStackTrace(className, "putData", e);
            }

            throw e;
        }
    }

    /**
     *  Builds the field HTML
     */
    private void populateFields()
    {
        // A queued context disables the organization, serial and key entries; the alias entry is
        // built without this flag.
        int     disableFields = context.isQueued() ? 1 : 0;
        int     keyStatusInt  = 0;

        // The one textEntry is reset and rebuilt for each field, and each result is kept as a
        // string before the next set.
        textEntry.set(context.cgiParser.getOrganizationNameKey(), "40", "form1", context.config.getOrganizationName());
        organizationName = textEntry.build(disableFields);

        textEntry.set(context.cgiParser.getServerAliasKey(), "40", "form1", context.config.getServerAliasName());
        serverAliasName = textEntry.build();

        textEntry.set(context.cgiParser.getSerialNumberKey(), "40", "form1", context.config.getSerialNumber());
        serialNumber = textEntry.build(disableFields);

        textEntry.set(context.cgiParser.getActivationKeyKey(), "40", "form1", context.config.getCurrentKey());
        activationKey = textEntry.build(disableFields);

        // Codes 1 and 2 use the two warning labels and 3 uses the error label, all with
        // keyMsgShort; any other code leaves keyStatus at its earlier value, which is null on a
        // new instance.
        keyStatusInt = context.config.checkServerActivationKey();

        if (keyStatusInt == 1) {

            super.dateField.configure(cfsCfgMaster.keyMsgShort);
            keyStatus = super.dateField.buildLabelHtml();
        }
        else if (keyStatusInt == 2) {

            super.timeField.configure(cfsCfgMaster.keyMsgShort);
            keyStatus = super.timeField.buildLabelHtml();
        }
        else if (keyStatusInt == 3) {

            super.counter.configure(cfsCfgMaster.keyMsgShort);
            keyStatus = super.counter.buildLabelHtml();
        }
    }

    /**
     *  getContent()
     *
     *  @return Browsers License Page
     */
    @Override
    public String getContent()
    {
        // Recorded on the page through builtBySet as the building method's name.
        final String methodName = "build";

        // Build Fields
        populateFields();

        // Build Page
        super.page.set(context.getProductName(), context.getProductType());
        super.page.builtBySet(getClass(), className, methodName);

        // Build Body
        super.body.set(strings.getValue(TITLE_LABEL), "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();

        // Build Form
        super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        // The same hidden component is set and built twice, adding the two menu row values as
        // separate hidden inputs.
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebMenuBuilder.HIDDEN_FIELD_1);
        super.form.add(hidden.build());
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebMenuBuilder.HIDDEN_FIELD_2);
        super.form.add(hidden.build());

        section.set(strings.getValue(SECTION_LABEL));
        section.add(strings.getValue(ORG_NAME_LABEL),      organizationName);
        section.add(strings.getValue(SERVER_ALIAS_LABEL),  serverAliasName);
        section.add(strings.getValue(SERIAL_NUMBER_LABEL), serialNumber);
        section.add(strings.getValue(KEY_LABEL),           activationKey);
        section.addSpacer();
        section.add(strings.getValue(KEY_STATUS_LABEL),    keyStatus);
        super.form.add(section.build());

        // The submit button runs the check-data onclick handler before the form posts.
        elementBase.configure(true, elementBase.onclickCheckdataGet());
        super.form.add(elementBase.build());

        super.body.add(form.build());

        super.page.add(body.build(context));

        return super.page.build();
    }

    /**
     * @return if this page is enabled.
     */
    @Override
    public boolean isEnabled()
    {
        // Only admin users can use the page; visibility depends separately on whether the array
        // has secondaries.
        return context.threadData.getSession().getUser().isAdmin();
    }

    /** 
     * @return if this page should be visible.
     */
    @Override
    public boolean isVisible()
    {
        return array.getInstance().hasSecondaries();
    }
    
    /** 
     * @return if this page should be cached.
     */
    @Override
    public boolean isCacheable()
    {
        // Never cached, so each request rebuilds the fields from the current config.
        return false;
    }
}
