/*
 * An administrator-only settings page that turns local log collection on or off and sets its
 * storage directory. getContent draws an HTML form with a radio choice for a receiver port and a
 * text field for the directory. initialize reads the submitted values, compares them with
 * context.config and acts only on a change, by stopping, starting or restarting the logging
 * services and storing the result in the config. The static screens table holds label texts and is
 * filled once per class load by the first constructor call. The widgets are created per instance,
 * and buildSetupForm writes into pageBuffer, which getContent then wraps.
 */
package wc.browser.logfiles;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.DateFormatter2;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.SystemUtils;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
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

public final class browserLoggerLocal extends BrowserPage {
    private static final String logSourceName = "browserLoggerLocal";

    /**
     * Each row index is one past the previous, so screenCount ends up as 8, the number of rows the
     * table is sized for; a new row belongs before screenCount so the count grows with it.
     */
    private static final int titleIndex=0;
    private static final int configurationIndex=titleIndex+1;
    private static final int loggingIndex=configurationIndex+1;
    private static final int daemonIndex=loggingIndex+1;
    private static final int remoteIndex=daemonIndex+1;
    private static final int localPathIndex=remoteIndex+1;
    private static final int discoverIndex=localPathIndex+1;
    private static final int resultsIndex=discoverIndex+1;
    private static final int screenCount=resultsIndex+1;

    /**
     * Rebuilt on every buildSetupForm call and read by getContent right after, so its contents
     * never carry over between page builds.
     */
    private StringBuffer pageBuffer = null;
    private StringBuffer logBuffer = null;
    private StringBuffer errorBuffer = null;

    /**
     * Static, so all instances share one table; only a constructor that finds it null builds and
     * fills it.
     */
    public static PropertyTable screens = null;
    /**
     * Default constructor
     */
    public browserLoggerLocal() {
    }

    /**
     * Constructor
     * @param context
     */
    public browserLoggerLocal(WebApplication context) {
        this.context = context;

        // allocate properties and allocate the screens
        if (screens==null) {
            screens=new PropertyTable();
            // applyPosition is given screenCount before defineScreens runs, and defineScreens then
            // sizes the table from this.endPosition.
            applyPosition(screens, screenCount, 0);
            defineScreens();
        }

        initComponents();
    }

    /**
     * Define the screens from the properties
     */
    private void defineScreens() {
        // The table needs its properties path and row allocation before any row is set, and
        // fillFromProperties runs last so it sees every key and default set above.
        screens.setPropertiesPath("webServerBrowserScreens");

        screens.allocateRows(this.endPosition);

        screens.setDefault(titleIndex, "Setup - Logger");
        screens.setKey(titleIndex, "setup.logger.title");

        screens.setDefault(configurationIndex, "Configuration");
        screens.setKey(configurationIndex, "setup.logger.configuration.title");
        screens.setDefault(loggingIndex, "Logging:");
        screens.setKey(loggingIndex, "setup.logger.configuration.logging.label");
        screens.setDefault(daemonIndex, "Deamon:");
        screens.setKey(daemonIndex, "setup.logger.configuration.daemon.label");
        screens.setDefault(remoteIndex, "Remote Address:");
        screens.setKey(remoteIndex, "setup.logger.configuration.remote.label");
        screens.setDefault(localPathIndex, "Local Path:");
        screens.setKey(localPathIndex, "setup.logger.configuration.local.label");

        screens.setDefault(discoverIndex, "Setup - Logger - Discover");
        screens.setKey(discoverIndex, "setup.logger.discover.title");
        screens.setDefault(resultsIndex, "Results");
        screens.setKey(resultsIndex, "setup.logger.discover.results.title");

        screens.fillFromProperties();
    }

    /**
     * Instantiate the page components
     */
    private void initComponents() {
        // These widget fields are created fresh for each page object, unlike the shared screens
        // table.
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
    }

    /**
     * Save
     */
    @Override
    public void initialize() throws Exception {
        // The directory comes from getEmailAddressAdministrator and the port from
        // getListAgingWarningDays, parsed with -1 as its first argument; -1 means disabled
        // throughout. For example, a submitted "7980" gives daemon 7980, and "-1" gives daemon -1.
        String path = context.cgiParser.getEmailAddressAdministrator();
        int daemon = DateFormatter2.parseInt(-1, context.cgiParser.getListAgingWarningDays());
        boolean changed = true;

        // nothing to do if the daemon port and the path are unchanged
        if (daemon==context.config.getLoggerDaemonPort() &&
            path.equals(context.config.getLoggerLocalPathEnabled()))
            return;

        // The "EMPTY" value wins over any port choice: all three services are stopped, the
        // directory is cleared, the data source becomes 0 and the connection state becomes -1.
        if (path.equals("EMPTY")) {
            // no path, turn all off
            if (logging.getInstance().perrReady())
            	logging.getInstance().perr(logSourceName, "putData", "ERROR:no logfile storage directory entered. ensure all logging is off");
            logging.getInstance().stopProxyRemoteReceiverThread();
            logging.getInstance().stopProxy();
            logging.getInstance().stopFirewall();
            context.config.setDataDir("");
            context.config.setDataSource(0);
            context.config.setConnectionState(-1);
        } else {
            // Off to on: the new port is above -1 while the stored port is -1. For example, stored
            // -1 and submitted 7980 restarts both services on the new path, then restarts the
            // receiver.
            if (daemon>-1 && context.config.getLoggerDaemonPort()==-1) {
                // not running and we get started
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logSourceName, "putData", "Cyfin Reporter desires to receive log data from a CyBlock Appliance");

                // update the local paths
                logging.getInstance().restartProxy(path);
                logging.getInstance().restartFirewall(path);

                // restart the remote receiver thread
                logging.getInstance().stopProxyRemoteReceiverThread();
                // The receiver thread is stopped, then the code waits 1000 ms before starting it
                // again with the license host and port joined by one space, as in "host port".
                SystemUtils.sleepAndLog(1000L);
                logging.getInstance().startProxyRemoteReceiverThread(
                    context.config.licenseFeatures.getLogHost()+
                    " " +
                    context.config.licenseFeatures.getLogPort()
                );

                if (context.config.licenseFeatures.isRemoteEnabled()) {
                    context.config.xmgr.addOnly("CyBlock Appliance", path, "proxy", 0);
                } else {
                    context.config.xmgr.addOnly("CyBlock Appliance", path, "proxy", 0);
                }

                // we turned it on
                context.config.setDataSource(1);
            } else if (daemon==-1 && context.config.getLoggerDaemonPort()>-1) {
                // running and we turn it off
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logSourceName, "putData", "Cyfin Reporter NO LONGER desires to receive log data from a CyBlock Appliance");

                // make sure they are stopped on this end
                logging.getInstance().stopProxyRemoteReceiverThread();
                logging.getInstance().stopProxy();
                logging.getInstance().stopFirewall();

                // we turned it off
                context.config.setDataSource(0);
            } else {
                // correct the path
                // no change in on/off
                logging.getInstance().restartProxy(path);
                logging.getInstance().restartFirewall(path);

                // we turned it on
                context.config.setDataSource(1);
            }
            // only set these if a change was made
            context.config.setDataDir(path);
            context.config.setConnectionState(daemon);
        }
        // The early return above skips this check, so an unchanged submission never logs this
        // error.
        if (context.sessionManager.isApplied()==false && logging.getInstance().perrReady()) {
            logging.getInstance().perr(logSourceName, "putData", "ERROR:Changes were not applied properly.");
        }
    }

    /**
     * The radio posts "7980" for Enable and "-1" for Disable, matching the -1 convention
     * initialize uses. The default selection follows whether the stored port is above -1.
     */
    private void buildSetupForm() {
        String method = "getData";
        pageBuffer = new StringBuffer();

        // configuration screen
        section.set(screens.getValue(configurationIndex));

        // logging
        radio.set(context.cgiParser.getListAgingErrorDays());
        radio.add("7980", "Enable"); // port
        radio.add("-1", "Disable");
        radio.defaultSelectionSet(context.config.getLoggerDaemonPort()>-1?"Enable":"Disable");
        section.add("Accept CyBlock Appliance Logs:", radio.build());

        // browse button
        linkBuilder.configureBrowse();

        // field
        textEntry.set(context.cgiParser.getEmailFromAddress(), "40", "form1", context.config.getLoggerLocalPathEnabled());
        section.add("Logfile Storage Location:",
                textEntry.build()+
                linkBuilder.build(context.getState()));

        section.addSpacer();

        // hidden field
        hidden.set(
            context.cgiParser.getFtpServerKey(),
            context.config.getLoggerBindAddress());

        // Only the built section goes into pageBuffer; getContent adds it to the master form.
        pageBuffer.append(section.build());
    }

    /**
     * Build the final form to display on the user terminal
     *
     * @return html
     */
    @Override
    public String getContent() {
        // Order matters here: buildSetupForm must fill pageBuffer before form.add reads it, and
        // the form and its button are built into view before view goes into page.
        page.set(context.getProductName() , context.getProductType());
        page.builtBySet(getClass(), logSourceName, "build");

        buildSetupForm();

        view.set(
            "Logfiles - Setup",
            "title1",
            WebMenuBuilder.toLinkPath(WebMenuBuilder.reportFilenameFormat),
            wfwBody.bgImage,
            context.sessionCache.toLinkPath(context.threadData.getSession().getUser().accountTypeGet()));

        addMasterScriptToPage();

        // set up master form
        form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
        form.add(pageBuffer);

        // configure final button
        elementBase.configure(true, "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW);");
        form.add(elementBase.build(context.getState()));

        view.add(form.build());

        // add pop up screen to page
        page.add(view.build());

        return (page.build());
    }

    /**
     * Only administrators may use this page
     *
     * @return true if the user is an administrator
     */
    @Override
    public boolean isEnabled() {
        // The check reads the admin flag of the user in the current thread's session.
        return (context.threadData.getSession().getUser().isAdmin());
    }
}
