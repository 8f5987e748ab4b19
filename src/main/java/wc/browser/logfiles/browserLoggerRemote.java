/*
 * Renders and processes an admin page that configures forwarding of log data to a remote logging
 * host. getContent chooses between the setup form and a discovery popup, depending on whether the
 * request is a POST whose Browse parameter equals "Browse". initialize reads the submitted radio,
 * filter and host values and writes them into the context configuration. It stops the remote
 * transmitter and reapplies the sniffer filter only when the host or either activity flag differs
 * from the stored value. buildSetupForm and buildDiscoverList fill StringBuffer fields that
 * buildSetupPage and buildResultsPage then put into the form, so each builder has to run before
 * its page is assembled.
 */
package wc.browser.logfiles;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.DateFormatter2;
import unnamed.NetworkManager;
import unnamed.WarningMessageLabel;
import unnamed.PropertyTable;
import unnamed.RemoteLogUtils;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.OkMessageLabel;
import unnamed.UrlDownloader;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public final class browserLoggerRemote extends BrowserPage
{
    /**
     * Source name passed to every logging call in this class.
     */
    private static final String logSource = "browserLoggerRemote";
    /**
     * Row indices into screenLabels, each one past the previous, so TITLE_INDEX is 0 and
     * RESULTS_TITLE_INDEX is 7.
     */
    private static final int TITLE_INDEX = 0;
    private static final int CONFIGURATION_INDEX = (TITLE_INDEX+1);
    private static final int LOGGING_LABEL_INDEX = (CONFIGURATION_INDEX+1);
    private static final int DAEMON_LABEL_INDEX = (LOGGING_LABEL_INDEX+1);
    private static final int REMOTE_LABEL_INDEX = (DAEMON_LABEL_INDEX+1);
    private static final int LOCAL_LABEL_INDEX = (REMOTE_LABEL_INDEX+1);
    private static final int DISCOVER_TITLE_INDEX = (LOCAL_LABEL_INDEX+1);
    private static final int RESULTS_TITLE_INDEX = (DISCOVER_TITLE_INDEX+1);
    /**
     * Equals 8, the number of label rows, and is passed to applyPosition when the table is first
     * built.
     */
    private static final int LABEL_COUNT = (RESULTS_TITLE_INDEX+1);
    /**
     * HTML fragments made by the build helpers and read by the page builders; buildSetupPage skips
     * requirementBuffer while it is null, which it stays unless the stored remote address was
     * empty when the form was built.
     */
    private StringBuffer requirementBuffer = null;
    private StringBuffer setupBuffer = null;
    private StringBuffer resultsBuffer = null;
    private StringBuffer buttonsBuffer = null;
    /**
     * Shared by all instances; the first context constructor that finds it null creates and fills
     * it, and later instances reuse the same labels.
     */
    public static PropertyTable screenLabels = null;

    /**
     * Leaves context and every widget field unset, so the page-building methods need the other
     * constructor.
     */
    public browserLoggerRemote()
    {
    }
    public browserLoggerRemote(WebApplication context)
    {
        super.context = context;

        if (screenLabels == null)
        {
            screenLabels = new PropertyTable();
            // Runs before addScreenLabels, which sizes the table from the inherited endPosition.
            applyPosition(screenLabels,LABEL_COUNT,TITLE_INDEX);
            addScreenLabels();
        }

        initComponents();
    }
    /**
     * Pairs each row index with a default text and a properties key, and calls fillFromProperties
     * last, after every key is set.
     */
    private void addScreenLabels()
    {
        screenLabels.setPropertiesPath("webServerBrowserScreens");
        screenLabels.allocateRows(endPosition);

        screenLabels.setDefault(TITLE_INDEX,"Setup - Logger");
        screenLabels.setKey(TITLE_INDEX,"setup.logger.title");
        screenLabels.setDefault(CONFIGURATION_INDEX,"Configuration");
        screenLabels.setKey(CONFIGURATION_INDEX,"setup.logger.configuration.title");
        screenLabels.setDefault(LOGGING_LABEL_INDEX,"Logging:");
        screenLabels.setKey(LOGGING_LABEL_INDEX,"setup.logger.configuration.logging.label");
        screenLabels.setDefault(DAEMON_LABEL_INDEX,"Deamon:");
        screenLabels.setKey(DAEMON_LABEL_INDEX,"setup.logger.configuration.daemon.label");
        screenLabels.setDefault(REMOTE_LABEL_INDEX,"Remote Address:");
        screenLabels.setKey(REMOTE_LABEL_INDEX,"setup.logger.configuration.remote.label");
        screenLabels.setDefault(LOCAL_LABEL_INDEX,"Local Path:");
        screenLabels.setKey(LOCAL_LABEL_INDEX,"setup.logger.configuration.local.label");
        screenLabels.setDefault(DISCOVER_TITLE_INDEX,"Setup - Logger - Discover");
        screenLabels.setKey(DISCOVER_TITLE_INDEX,"setup.logger.discover.title");
        screenLabels.setDefault(RESULTS_TITLE_INDEX,"Results");
        screenLabels.setKey(RESULTS_TITLE_INDEX,"setup.logger.discover.results.title");

        screenLabels.fillFromProperties();
    }
    /**
     * Gives each page object its own widgets; the builders reuse one widget several times, calling
     * set before each add/build round, as radio does for both activity choices.
     */
    private void initComponents()
    {
        page = new wfwPage();
        form = new wfwForm();
        section = new wfwSection();
        selector = new DataLabel();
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
        button = new wfwButton();
        listbox = new wfwListbox();
        view = new ErrorPopup();
        link = new wfwLink();
    }
    /**
     * Applies a submitted setup form to the configuration and restarts the forwarding pieces when
     * the settings differ from the stored ones.
     */
    @Override
    public void initialize() throws Exception
    {
        boolean changed = false;
        String remoteAddress = "";
        String localPath = "";
        boolean webEnabled = false;
        boolean firewallEnabled = false;
        String filter = "";
        try
        {
            DateFormatter2.parseInt(-1,super.context.cgiParser.getParameter("loggerport"));
        }
        catch(Exception e)
        {
            throw e;
        }
        // The local path is derived from this address before any of the substitutions below, so it
        // reflects the submitted value.
        remoteAddress = super.context.cgiParser.getRemoteAddress();
        localPath = RemoteLogUtils.getLocalFromRemote(remoteAddress);
        // new Boolean(String) is true only for "true" in any letter case; any other value, null
        // included, gives false, so an unchecked radio means disabled.
        webEnabled = (new Boolean(super.context.cgiParser.getParameter("loggerweb"))).booleanValue();
        firewallEnabled = (new Boolean(super.context.cgiParser.getParameter("loggerfw"))).booleanValue();
        filter = super.context.cgiParser.getParameter("loggerfilter");
        // The sentinel EMPTY is swapped for the sniffer's default filter, which is what gets saved
        // if the settings changed.
        if (filter.equals(
                "EMPTY"))
        {
            filter = NetworkManager.getInstance().getNetworkSystem().snifferGet().filterDefaultGet();
        }
        // An EMPTY host clears the address and turns both activities off, which sends the code
        // below into the disable branch.
        if (remoteAddress.equals(
                "EMPTY"))
        {
            remoteAddress = "";
            webEnabled = false;
            firewallEnabled = false;
        }
        else if (SystemUtils.resolveIpAddress(
                            super.context.cgiParser.getRemoteAddress()) == null)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logSource,"putData","ERROR:invalid remote address("+
                                  super.context.cgiParser.getRemoteAddress()+
                                  ")");
            }
            remoteAddress = super.context.config.loggerRemoteAddress();
            super.context.config.loggerDaemonPort();
        }
        // Any single difference sets changed, for example the same stored host with web mode true
        // in the configuration but false in the form.
        if (!remoteAddress.equals(super.context.config.loggerRemoteAddress()) ||
            (super.context.config.loggerFirewall() != firewallEnabled) ||
            (super.context.config.loggerWebMode() != webEnabled)
           )
        {
            changed = true;
        }
        if (logging.getInstance().pdebugReady())
        {
            if (changed)
            {
                logging.getInstance().pdebug(logSource,"putData","changed(yes)");
            }
            else
            {
                logging.getInstance().pdebug(logSource,"putData","changed(no)");
            }
        }

        // Set new parameters into the config settings.
        super.context.config.setLoggerFirewall(firewallEnabled+"");
        // Both flags are stored even when the daemon is disabled below, so the form still
        // remembers them.
        super.context.config.setLoggerWebMode(webEnabled+"");
        // With neither kind of activity enabled, or with no remote host, the daemon is disabled:
        // port -1, mode 0 and a "NOT_SET" local address.
        if (((webEnabled == false) && (firewallEnabled == false)) ||
            remoteAddress.equals(""))
        {
            super.context.config.setLoggerDaemonPort(-1);
            super.context.config.setLoggerMode(0);
            super.context.config.setLoggerLocalAddress("NOT_SET");

            // Only an empty host clears the stored remote address; with a host present but both
            // activities off, the host is kept.
            if (remoteAddress.equals(""))
            {
                super.context.config.setLoggerRemoteAddress("");
            }
            // The transmitter is stopped only on a change, so resubmitting identical disabled
            // settings does nothing to it.
            if (changed)
            {
                logging.getInstance().stopProxyRemoteTransmitter();
            }
        }
        else
        {
            // Enabled branch: stores the fixed daemon port and mode together with the local path
            // derived from the remote host.
            super.context.config.setLoggerDaemonPort(7980);
            super.context.config.setLoggerMode(2);
            super.context.config.setLoggerLocalAddress(localPath);
            super.context.config.setLoggerRemoteAddress(remoteAddress);
            // On a change the transmitter is stopped, a pause of 1000 is taken, and it is started
            // again against the configured bind address and the new remote host.
            if (changed)
            {
                logging.getInstance().stopProxyRemoteTransmitter();
                SystemUtils.sleepAndLog(1000);
                logging.getInstance().startProxyRemoteTransmitter(super.context.config.loggerBindAddress(),remoteAddress);
            }
        }
        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(logSource,"putData","loggerDaemonPort("+
                                                              super.context.config.loggerDaemonPort()+
                                                              "),loggerWeb("+
                                                              super.context.config.loggerWebMode()+
                                                              "),loggerFirewall("+
                                                              super.context.config.loggerFirewall()+
                                                              ")");
        }

        // If the change was not applied then print an error.
        if (changed)
        {
            // Only logs; the configuration values written above are left in place.
            if ((super.context.sessionManager.isChangeApplied() == false) &&
                logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logSource,"putData","ERROR:Changes was not applied properly.");
            }
        }

        // The filter is saved and the sniffer restarted only when host or flags changed, so a
        // filter change on its own is not applied; failures are logged and do not escape
        // initialize.
        if (changed)
        {
            try
            {
                NetworkManager.getInstance().getNetworkSystem().snifferGet().filterSet(filter);
                NetworkManager.getInstance().saveConfiguration();
                NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferRestart();
            }
            catch(Exception e)
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(logSource,"putData",e);
                }
            }
        }
    }
    /**
     * Builds the configuration section into setupBuffer and, when no remote host is stored, a
     * requirement section with a download link into requirementBuffer.
     */
    private void buildSetupForm()
    {
        String methodName = "getData";

        if (super.context.config.loggerRemoteAddress().equals(""))
        {
            boolean valid = false;
            String urlFormat = "http://downloads.vendor.example/release/cyfin/win/v{0}{1}{2}{3}/c{0}{1}{2}{3}win.exe";
            String url = null;
            // Fills placeholders {0} to {3} of urlFormat from license feature values; a null
            // fourth value becomes an empty string.
            Object args[] = {DateFormatter2.parseInt(0,super.context.config.licenseFeatures.isEnabled())+2,
                                    super.context.config.licenseFeatures.refreshBufferDivisor(),
                                    super.context.config.licenseFeatures.getBuildNumber(),
                                    ((super.context.config.licenseFeatures.isFilterPluginInstalled2() == null) ? "" : (super.context.config.licenseFeatures.isFilterPluginInstalled2()))};

            // Try the full version, then without the suffix, then the previous build, then fall back to the support page.
            url = utilProperties.format(urlFormat,
                                        args);
            // Each probe is a network check, so when nothing is found this branch makes three
            // checks before falling back.
            if (UrlDownloader.doesUrlExist(url))
            {
                valid = true;
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(logSource,methodName,"valid("+url+")");
                }
            }
            else
            {
                // Second try: the same URL with the fourth placeholder empty.
                args[3] = "";
                url = utilProperties.format(urlFormat,
                                            args);
                if (UrlDownloader.doesUrlExist(url))
                {
                    valid = true;
                    if (logging.getInstance().pminReady())
                    {
                        logging.getInstance().pmin(logSource,methodName,"valid("+url+")");
                    }
                }
                else
                {
                    // Third try: the suffix stays empty and the build number drops by one, so
                    // build 57 is tried as 56.
                    args[2] = DateFormatter2.parseInt(0,super.context.config.licenseFeatures.getBuildNumber())-1;
                    url = utilProperties.format(urlFormat,
                                                args);
                    if (UrlDownloader.doesUrlExist(url))
                    {
                        valid = true;
                        if (logging.getInstance().pminReady())
                        {
                            logging.getInstance().pmin(logSource,methodName,"valid("+url+")");
                        }
                    }
                    else
                    {
                        // The fallback also sets valid, so the requirement section is built
                        // whenever the stored host is empty.
                        valid = true;
                        url = "http://www.vendor.example/support/cyfin/reporter/index.html";
                        if (logging.getInstance().pminReady())
                        {
                            logging.getInstance().pmin(logSource,methodName,"no valid cyfin found. using failsafe("+url+")");
                        }
                    }
                }
            }
            if (valid)
            {
                requirementBuffer = new StringBuffer();
                section.set("Requirement");
                selector.configure("In order to configure logfiles, you are required to install Cyfin Reporter. It becomes the <i>Remote Logging Host</i> referenced below. <a href=\""+
                                        url+
                                        "\">Click here</a> to download Cyfin Reporter.");
                section.add("TOP",
                            "2",
                            "",
                            "TOP",
                            "98",
                            selector.build());
                requirementBuffer.append(section.build());
            }
        }

        setupBuffer = new StringBuffer();
        // The configuration section is rebuilt on every call, from the labels and the current
        // configuration.
        section.set(screenLabels.getValue(CONFIGURATION_INDEX));

        // Radio name matches the loggerweb parameter that initialize reads.
        radio.set("loggerweb");
        radio.add("true","Enable");
        radio.add("false","Disable");
        if (logging.getInstance().pdebugReady())
        {
            logging.getInstance().pdebug(logSource,methodName,"loggerDaemonPort("+
                                                              super.context.config.loggerDaemonPort()+
                                                              "),loggerWeb("+
                                                              super.context.config.loggerWebMode()+
                                                              "),loggerFirewall("+
                                                              super.context.config.loggerFirewall()+
                                                              ")");
        }
        // Enable is preselected only while the daemon port is above -1, the value initialize
        // stores when disabled, so a disabled daemon shows Disable even if the web flag is stored
        // true.
        radio.defaultSelectionSet(((super.context.config.loggerDaemonPort() > -1) &&
                                   super.context.config.loggerWebMode()) ?
                                  ("Enable") :
                                  ("Disable"));
        section.add("Log Web Activity:",
                    radio.build());


        radio.set("loggerfw");
        radio.add("true","Enable");
        radio.add("false","Disable");
        // Same rule as above for protocol activity, using the stored firewall flag.
        radio.defaultSelectionSet(((super.context.config.loggerDaemonPort() > -1) &&
                                    super.context.config.loggerFirewall()) ?
                                  ("Enable") :
                                  ("Disable"));
        section.add("Log Protocol Activity:",
                    radio.build());

        // Submitted as loggerfilter; initialize only substitutes the sniffer default when this
        // value is EMPTY.
        hidden.set("loggerfilter",
                   "1");
        section.add(hidden.build());

        // Prefilled with the stored remote address, so an empty host shows an empty field.
        textEntry.set(super.context.cgiParser.getId(),
                      "40",
                      "form1",
                      super.context.config.loggerRemoteAddress());
        section.add("Remote Logging Host:",
                    textEntry.build());

        setupBuffer.append(section.build());
    }
    /**
     * Asks RemoteLogUtils for servers, with 3000 passed through, and builds the popup's result
     * list and buttons into resultsBuffer and buttonsBuffer.
     */
    public void buildDiscoverList()
    {
        ArrayList results = null;
        String tableData = null;
        Iterator resultsIterator = null;

        resultsBuffer = new StringBuffer();
        buttonsBuffer = new StringBuffer();
        results = RemoteLogUtils.discoverServers(3000);
        // With no results the popup gets only a message and a Cancel button that closes the window
        // without submitting.
        if (results.size() <= 0)
        {
            counter.configure("No Servers Discovered");
            resultsBuffer.append(counter.build());
            button.set("Cancel",
                       "Cancel",
                       "buttonM",
                       "Submit");
            button.onclickSet("javascript:window.parent.close();return false;");
            buttonsBuffer.append(button.build());
        }
        else
        {
            section.set(screenLabels.getValue(RESULTS_TITLE_INDEX));
            listbox.set(super.context.cgiParser.getId(),
                        5);
            resultsIterator = results.iterator();
            while (resultsIterator.hasNext())
            {
                // Each result is a "|"-separated string; token 1 becomes the option value and the
                // label is token 2 followed by token 1 in parentheses, so tokens A and B give
                // value A and label B(A).
                tableData = (String) resultsIterator.next();
                listbox.add(StringUtil.getTokenIndex(tableData,"|",1),
                            StringUtil.getTokenIndex(tableData,"|",2)+"("+StringUtil.getTokenIndex(tableData,"|",1)+")");
            }
            section.add("TOP",
                        "1",
                        section.spaceCharGet(),
                        "TOP",
                        "99",
                        listbox.build());
            resultsBuffer.append(section.build());
            button.set("Select",
                       "Select",
                       "buttonM",
                       "Submit");
            // Select copies the popup form's loggerremote value into the opener window's
            // loggerremote field, then closes the popup, returning false so the form is not
            // submitted.
            button.onclickSet("javascript:window.opener.document.forms[0].loggerremote.value=window.parent.document.forms[0].loggerremote.value;"+
                              "window.parent.close();return false;");
            buttonsBuffer.append(button.build());
            button.set("Cancel",
                       "Cancel",
                       "buttonM",
                       "Submit");
            button.onclickSet("javascript:window.parent.close();return false;");
            buttonsBuffer.append(button.build());
        }
    }
    @Override
    public String getContent()
    {
        String content = "";

        // Only a POST carrying Browse=Browse gets the discovery popup; GETs and other posts get
        // the setup page.
        if (super.context.threadData.getRequest().isPost() &&
            super.context.cgiParser.getParameter("Browse").equals(
                "Browse"))
        {
            content = buildResultsPage();
        }
        else
        {
            content = buildSetupPage();
        }
        return content;
    }
    /**
     * Assembles the setup page: form sections, menu for the user's account type, and a submit
     * element.
     */
    public String buildSetupPage()
    {
        page.set(super.context.getProductName(), super.context.getProductType());
        page.builtBySet(getClass(),"browserLoggerRemote","build");
        // Must run before the form is filled, because it sets setupBuffer and possibly
        // requirementBuffer.
        buildSetupForm();
        view.set("Logfiles - Setup",
                 "title1",
                 WebMenuBuilder.toLinkPath(WebMenuBuilder.setupPagePath),
                 wfwBody.bgImage,
                 super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScriptToPage();
        form.set("Form1",
                 wfwForm.actionNone,
                 "POST",
                 wfwForm.actionNone,
                 "NONE");
        if (requirementBuffer != null)
        {
            form.add(requirementBuffer);
        }
        form.add(setupBuffer);
        // The submit element calls formHandler with the popup window type, rather than a plain
        // form post.
        elementBase.configure(true,
                              "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_POPUP);");
        form.add(elementBase.build(super.context.getState()));
        view.add(form.build());
        page.add(view.build());
        return page.build();
    }
    /**
     * Assembles the discovery popup, with an empty menu and link path, around the buffers from
     * buildDiscoverList.
     */
    public String buildResultsPage()
    {
        String methodName = "buildResults";

        // Fills resultsBuffer and buttonsBuffer, which the form.add calls below read.
        buildDiscoverList();

        page.set(super.context.getProductName(), super.context.getProductType());
        page.builtBySet(getClass(),"browserLoggerRemote",methodName);
        view.set("Logfiles - Setup",
                 "title1",
                 "",
                 wfwBody.bgImage,
                 "");
        addMasterScriptToPage();

        form.set("Form1",
                 wfwForm.actionNone,
                 "POST",
                 wfwForm.actionNone,
                 "NONE");
        form.add(resultsBuffer.toString());
        form.add(buttonsBuffer.toString());
        view.add(form.build());
        page.add(view.build());
        return page.build();
    }
    @Override
    public boolean isEnabled()
    {
        // Only admin users can reach either page.
        return super.context.threadData.getSession().getUser().isAdmin();
    }
}
