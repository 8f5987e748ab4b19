/*
 * Serves the administrator page for proxy login-name handling and proxy chaining, and applies the
 * settings submitted from that page. initialize reads the submitted form values. It writes
 * login-name settings to proxyConfiguration and proxyBypassAuthentication, copies chain settings
 * into context.config, and then calls sessionManager.applyChanges. getContent calls buildScript,
 * which fills the instance fields formBuffer and scriptHtml, and then wraps them in the page, the
 * body and Form1 with two hidden row fields and a submit button. The static template is shared by
 * every instance and holds the label texts that the index constants look up.
 */
package wc.browser.setup;

import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.CategoryConstants;

import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

final public class browserProxy extends BrowserPage {
    private static final String className = "browserProxy";

    public static final String PROXY_CHAIN_WARNING = "If adding a proxy chain please avoid using the Array feature."
            + " Also ensure the proxy chain is not authenticating."
            + "<br><br>Would you like to continue?";

    //
    // Property file indecies.
    //
    private static final int TITLE_INDEX = 0;
    /**
     * The label indices run from 0 through 9 with no gaps, and LABEL_COUNT (10) is the count
     * passed to applyPosition when the shared template is first created.
     */
    private static final int LOGFILES_INDEX = 1;
    private static final int LOGFILE_DIR_INDEX = 2;
    private static final int AUTH_INDEX = 3;
    private static final int PORT_INDEX = 4;
    private static final int LOGIN_NAMES_INDEX = 5;
    private static final int DOMAIN_INDEX = 6;
    private static final int DNS_DOMAIN_INDEX = 7;
    private static final int SERVER_NAME_INDEX = 8;
    private static final int DNS_HOST_INDEX = 9;
    private static final int LABEL_COUNT = 10;

    //
    // Properties
    //
    private StringBuffer formBuffer = null;
    /**
     * Both fields are rebuilt by buildScript and read by getContent, so they stay null until
     * buildScript has run. formBuffer holds the two form sections and scriptHtml holds the
     * updateForm script.
     */
    private String scriptHtml = null;

    /**
     * Created once, by the first constructor call that receives a context, and reused by later
     * instances, so fillFromProperties runs only for that first call.
     */
    public static PropertyTable template = null;

    /**
     * Constructor
     */
    public browserProxy() {
    }

    public browserProxy(WebApplication context) {
        super.context = context;
        // The no-argument constructor skips all of this and leaves context, template setup and
        // components unset.
        if (template == null) {
            template = new PropertyTable();
            applyPosition(template, LABEL_COUNT, 0);
            initTemplate();
        }
        initComponents();
    }

    /**
     * Runs only after applyPosition in the constructor, because rows are allocated from the
     * inherited endPosition. Every index gets a default text and a property key before
     * fillFromProperties is called last.
     */
    private void initTemplate() {
        template.setPropertiesPath("webServerBrowserScreens");
        template.allocateRows(endPosition);
        template.setDefault(TITLE_INDEX, "Setup - Proxy");
        template.setKey(TITLE_INDEX, "setup.proxy.title");
        template.setDefault(LOGFILES_INDEX, "Logfiles");
        template.setKey(LOGFILES_INDEX, "setup.proxy.logfiles.title");
        template.setDefault(LOGFILE_DIR_INDEX, "Logfile Directory:");
        template.setKey(LOGFILE_DIR_INDEX, "setup.proxy.logfiles.dir");
        template.setDefault(AUTH_INDEX, "Authentication");
        template.setKey(AUTH_INDEX, "setup.proxy.authentication.title");
        template.setDefault(PORT_INDEX, "Proxy Communication Port:");
        template.setKey(PORT_INDEX, "setup.proxy.authentication.port");
        template.setDefault(LOGIN_NAMES_INDEX, "Login Names:");
        template.setKey(LOGIN_NAMES_INDEX, "setup.proxy.authentication.usenames");
        template.setDefault(DOMAIN_INDEX, "Domain Name:");
        template.setKey(DOMAIN_INDEX, "setup.proxy.authentication.domainname");
        template.setDefault(DNS_DOMAIN_INDEX, "DNS Domain Name:");
        template.setKey(DNS_DOMAIN_INDEX, "setup.proxy.authentication.dnsdomainname");
        template.setDefault(SERVER_NAME_INDEX, "Server Name:");
        template.setKey(SERVER_NAME_INDEX, "setup.proxy.authentication.servername");
        template.setDefault(DNS_HOST_INDEX, "DNS Host Name:");
        template.setKey(DNS_HOST_INDEX, "setup.proxy.authentication.dnshostname");
        template.fillFromProperties();
    }

    /**
     * Gives this instance its own component objects in inherited fields, which buildScript and
     * getContent then configure and build.
     */
    private void initComponents() {
        super.page = new wfwPage();
        super.body = new wfwBody();

        super.form = new wfwForm();
        section = new wfwSection();

        super.selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();

        textEntry = new wfwTextEntry();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        linkBuilder = new BrowseButton();
        pulldown = new wfwPulldown();
        radio = new wfwRadio();

        link = new wfwLink();

        radio = new wfwRadio();
    }

    @Override
    public void initialize() throws Exception {
        String temp = "";

        // This section of code handles the changing of the login name setting
        temp = super.context.cgiParser.loginNamesValue();
        // Settings change only when the submitted level differs from the stored username_setting
        // or none is stored. For example, with moderate stored and strict submitted,
        // username_setting becomes strict and sapLoginNamesSet gets "true". The username cache is
        // enabled with timeout 90000, updateStatus receives true, and both configurations are
        // written to disk.
        if (!temp.equals("EMPTY")) {
            String ignoredValue = proxyConfiguration.getInstance().getParameter("username_setting");
            if (ignoredValue == null || !ignoredValue.equals(temp)) {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(className, "putData",
                            "Changing username level from (" + ignoredValue + ") to (" + temp + ")");

                proxyConfiguration.getInstance().setParameter("username_setting", temp);
                super.context.config.sapLoginNamesSet((temp.equals("off") ? "false" : "true"));
                // For "off", only username_setting and the login-names flag change; the cache
                // entries and the bypass status keep their previous values.
                if (!temp.equalsIgnoreCase("off")) {
                    proxyConfiguration.getInstance().setParameter("username_cache", "enabled");
                    proxyConfiguration.getInstance().setParameter("username_cache_timeout", "90000");
                    proxyBypassAuthentication.getInstance().updateStatus(temp.equalsIgnoreCase("strict"));
                }

                proxyConfiguration.getInstance().toDisk();
                proxyBypassAuthentication.getInstance().toDisk();
            }
        }

        // Proxy chain
        temp = super.context.cgiParser.getParameter("proxychain");

        // A proxychain value of "1" turns chaining on, and any other value that is not "EMPTY"
        // turns it off.
        if (!temp.equals("EMPTY")) {
            if (super.context.cgiParser.getParameter("proxychain").equals("1"))
                super.context.config.sapProxyChainSet("true");
            else
                super.context.config.sapProxyChainSet("false");

            // isValid is checked only after the chain flag is set. When it is false, chain
            // authentication is forced to false and the host, port and credentials are not
            // touched.
            if (super.context.config.isValid() == true) {
                temp = super.context.cgiParser.getParameter("proxychainServer");

                if (!temp.equals("EMPTY"))
                    super.context.config.sapProxyChainHostSet(super.context.cgiParser.getParameter("proxychainServer"));

                temp = super.context.cgiParser.getParameter("proxychainPort");
                if (!temp.equals("EMPTY"))
                    super.context.config.sapProxyChainPortSet(super.context.cgiParser.getParameter("proxychainPort"));

                temp = super.context.cgiParser.getParameter("proxychainAuthentication");
                // A value of "1" enables authentication, any other value that is not "EMPTY"
                // disables it, and "EMPTY" keeps the current setting. isProxyChainAuthenticated
                // then reads that setting to decide whether the domain, username and password are
                // copied.
                if (temp.equals("1")) {
                    super.context.config.sapProxyChainAuthenticationSet("true");
                } else if (!temp.equals("EMPTY")) {
                    super.context.config.sapProxyChainAuthenticationSet("false");
                }

                if (super.context.config.isProxyChainAuthenticated()) {
                    temp = super.context.cgiParser.getParameter("proxychainDomain");
                    if (temp.equals("EMPTY") == false)
                        super.context.config.sapProxyChainDomainSet(super.context.cgiParser.getParameter("proxychainDomain"));

                    temp = super.context.cgiParser.getParameter("proxychainUsername");
                    if (temp.equals("EMPTY") == false)
                        super.context.config.sapProxyChainUsernameSet(super.context.cgiParser.getParameter("proxychainUsername"));

                    temp = super.context.cgiParser.getParameter("proxychainPassword");
                    if (temp.equals("EMPTY") == false)
                        super.context.config.sapProxyChainPasswordSet(super.context.cgiParser.getParameter("proxychainPassword"));
                }
            } else {
                super.context.config.sapProxyChainAuthenticationSet("false");
            }
        }

        // Runs on every initialize call, even when no field was submitted. A false result is only
        // logged at error level and is not reported to the caller.
        if (!super.context.sessionManager.applyChanges() && logging.getInstance().perrReady()) {
            logging.getInstance().perr(className, "putData", "ERROR:Changes was not applied properly.");
        }
    }

    /**
     * Builds both form sections into a fresh formBuffer, so repeated calls do not append duplicate
     * sections, and stores the updateForm script separately in scriptHtml.
     */
    private void buildScript() {
        StringBuffer javaCode = new StringBuffer();
        int selected;

        formBuffer = new StringBuffer();

        javaCode.append("<SCRIPT LANGUAGE=\"JavaScript\" TYPE='text/javascript'>\n");

        section.set(template.getValue(AUTH_INDEX));
        // The pulldown preselects the stored username_setting, with moderate passed as the default
        // value to getParameter.
        pulldown.set(super.context.cgiParser.loginNamesKey());
        pulldown.add("off", "Disable");
        pulldown.add("moderate", "Moderate");
        pulldown.add("strict", "Strict");
        pulldown.defaultSelectionSet(proxyConfiguration.getInstance().getParameter("username_setting", "moderate"));
        section.add(template.getValue(LOGIN_NAMES_INDEX), pulldown.build());
        section.addSpacer();
        formBuffer.append(section.build());

        //--- proxy chain Section ---
        javaCode.append("function updateForm()\n");
        javaCode.append("{\n");
        // Index 1 of the proxychain radio group is the second button, "0" (Disable). Checking it
        // disables the server and port fields (the authentication fields are on the advanced page).
        javaCode.append("document.Form1.proxychainServer.disabled = document.Form1.proxychain[1].checked;\n");
        javaCode.append("document.Form1.proxychainPort.disabled = document.Form1.proxychain[1].checked;\n");
        javaCode.append("}\n");

        section.set("Proxy Chaining");
        radio.set("proxychain");
        // selected is 0 when the chain configuration is valid and 2 otherwise; it picks the
        // default radio label and is passed to both text entries. For example, an invalid
        // configuration gives 2, so Disable is preselected and the server and port fields are
        // built with 2.
        if (super.context.config.isValid())
            selected = 0;
        else
            selected = 2;
        radio.add("1", CategoryConstants.getEnableLabel());
        radio.add("0", CategoryConstants.getDisableLabel());
        radio.defaultSelectionSet(selected == 0 ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel());
        radio.onChangeSet("updateForm()");
        section.add("Proxy Chain:", radio.build(super.context.getState()));

        textEntry.set("proxychainServer", "40", "form1", super.context.config.sapProxyChainHostGet());
        section.add("Server:", textEntry.build(selected));

        // The port field passes "8080" and the stored chain port to DateFormatter2.valueOrDefault,
        // and shows the value it returns.
        textEntry.set("proxychainPort", "40", "form1", DateFormatter2.valueOrDefault("8080", super.context.config.sapProxyChainPortGet()));
        section.add("Port:", textEntry.build(selected));

        formBuffer.append(section.build());
        // The script tag is closed only after both sections are built. scriptHtml then holds just
        // the updateForm function, which getContent adds to the body ahead of the form.
        javaCode.append("</SCRIPT>\n");

        scriptHtml = javaCode.toString();
    }

    @Override
    public String getContent() {
        String content = null;

        //	Get the page structure that we will use
        super.page.set(super.context.getProductName(), super.context.getProductType());
        // buildScript must run before scriptHtml and formBuffer are added below; otherwise they
        // would still be null on a first call.
        super.page.builtBySet(getClass(), "browserProxy", "build");

        buildScript();

        //	Wire up the body elements
        super.body.set(template.getValue(TITLE_INDEX), "title1", "", wfwBody.bgImage,
                super.context.sessionCache.menuFor(super.context.threadData.session().user().accountTypeGet()));

        //  Add html for the master script/
        addMasterScript();

        super.body.add(scriptHtml);

        super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");

        // The two hidden fields send the session cache ROW_L1 and ROW_L2 values back with the
        // form, under the parameter names the cgi parser gives for those keys.
        hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
                super.context.sessionCache.ROW_L1_VALUE);
        super.form.add(hidden.build());

        hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
                super.context.sessionCache.ROW_L2_VALUE);
        super.form.add(hidden.build());

        super.form.add(formBuffer);

        // The submit button is configured with its own onclickCheckdataGet handler and built with
        // the current context state.
        elementBase.configure(true, elementBase.onclickCheckdataGet());
        super.form.add(elementBase.build(super.context.getState()));

        super.body.add(super.form.build());

        //	Add the html for the display of this page
        super.page.add(super.body.build(super.context));

        //	Create and return the complete html for this page
        content = super.page.build();

        //	Return the complete document
        return (content);
    }

    /**
     * Checks access to this page.
     *
     *	@return			<i>true</i> if this page is accessable by the current user, <i>false</i> otherwise
     */
    @Override
    public boolean isEnabled() {
        // Returns true only for an administrator whose license has at least one of the two proxy
        // features; a non-administrator gets false whatever the license holds.
        boolean isEnabled = true;

        if (super.context.threadData.session().user().isAdmin()) {
            if (!(super.context.config.licenseFeatures.hasProxyFeature() || super.context.config.licenseFeatures.hasProxyFeatureAlt()))
                isEnabled = false;
        } else {
            isEnabled = false;
        }

        return (isEnabled);
    }

    @Override
    public boolean isVisible() {
        // Visibility is separate from isEnabled and depends only on whether the array singleton
        // reports secondaries.
        return (array.getInstance().hasSecondaries());
    }
}
