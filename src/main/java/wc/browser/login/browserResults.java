/*
 * Renders the page shown after login, plus two help pages for system status and sample reports, as
 * HTML built from wfw components held in BrowserPage fields. getContent chooses the page from the
 * request: POSTs go to browserSubmit, two help URIs go to their own builders, and all other
 * requests go to buildPage. A busy OutOfMemoryNotifier sends the login and sample-report pages to
 * a redirect. Each builder first calls buildStatus, which sets statusHtml and linkHtml from
 * cluster-wide and local status codes, then lays out a form with hidden routing fields and status
 * sections. Display text comes from a static PropertyTable that is filled once and indexed by the
 * integer slot constants.
 */
package wc.browser.login;

import java.util.ArrayList;

import unnamed.PropertyTable;
import unnamed.ReportOptions;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.LabelComponent;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.browser.reports.manual.browserSubmit;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkMailto;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * One instance holds the two status fragments between buildStatus and the page builder that reads
 * them, so a build must call buildStatus before it lays out its sections.
 */
public class browserResults extends BrowserPage {

    private final static String logTag                  = "browserResults";
    /**
     * HTML label for the "Overall System Status" row. It is null until buildStatus runs, and
     * resetStatus sets it back to null.
     */
    private String              statusHtml              = null;
    /**
     * HTML for the quick link row. buildStatus does not clear it first, so a status combination
     * that sets no link keeps whatever the constructor's reset or an earlier call on this instance
     * left.
     */
    private String              linkHtml                = null;
    /**
     * Tooltip body for the license link shown when the cluster dirStatus is 3, unless the license
     * is report-only.
     */
    private String              proxyExpiredText        = "When the subscription expires, the proxy server will continue to serve your users for a short time, but filtering is now inactive. Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";
    /**
     * Replaces proxyExpiredText in that tooltip when licenseFeatures.isReportOnly() is true.
     */
    private String              noReportsText           = "When the subscription expires, the product is no longer providing reports. Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";

    /**
     * Shared by every instance. The first instance built with a context fills it, and later
     * instances reuse that text without reloading properties.
     */
    public static PropertyTable messages                = null;

    /**
     * Slot indexes into messages, each one higher than the previous one, so ITEM_TITLE is 0 and
     * MODE_FOUR is 20. Several names do not match the text their slot holds, for example
     * ITEM_COUNT holds a quick-link label. initMessages shows what each slot contains.
     */
    private final static int    ITEM_TITLE              = 0;
    private final static int    seedValue               = ITEM_TITLE + 1;
    private final static int    ITEM_AVAILABLE_POLICIES = seedValue + 1;
    private final static int    ITEM_SELECTED_POLICY    = ITEM_AVAILABLE_POLICIES + 1;
    private final static int    ITEM_POLICY_NOTE        = ITEM_SELECTED_POLICY + 1;
    private final static int    ITEM_PREDEFINED_SECTION = ITEM_POLICY_NOTE + 1;
    private final static int    ITEM_CUSTOM_SECTION     = ITEM_PREDEFINED_SECTION + 1;
    private final static int    ITEM_RESULTS_TITLE      = ITEM_CUSTOM_SECTION + 1;
    private final static int    ITEM_RESULTS_SECTION    = ITEM_RESULTS_TITLE + 1;
    private final static int    ITEM_STATUS_LABEL       = ITEM_RESULTS_SECTION + 1;
    private final static int    ITEM_POLICY_NAME_LABEL  = ITEM_STATUS_LABEL + 1;
    private final static int    ITEM_COUNT              = ITEM_POLICY_NAME_LABEL + 1;
    private final static int    loadedVersion           = ITEM_COUNT + 1;
    private final static int    eventDispatcher         = loadedVersion + 1;
    private final static int    configValid             = eventDispatcher + 1;
    private final static int    policyException         = configValid + 1;
    private final static int    MODE_ONE                = policyException + 1;
    private final static int    STATE_OFF               = MODE_ONE + 1;
    private final static int    putStarted              = STATE_OFF + 1;
    private final static int    MODE_TWO                = putStarted + 1;
    private final static int    MODE_FOUR               = MODE_TWO + 1;
    /**
     * Equals 21, one past the last slot, and is passed as the table size when messages is created.
     */
    private final static int    endPosition             = MODE_FOUR + 1;

///////////////////////////
// CONSTRUCTORS SECTIONS //
///////////////////////////

//
// CONSTRUCTORS
//
    public browserResults() {
        // Leaves context unset and does not fill messages or create components. Only the
        // WebApplication constructor prepares the page for getContent.
        super();
    }

//
// Construct with the borowserthread object
//
    public browserResults(WebApplication context) {
        // context must be set because every builder reads config, sessionCache, threadData and
        // cgiParser through it.
        super.context = context;
        // The table is static, so this check fills it only for the first instance.
        // initMessageTable sizes it with endPosition before initMessages writes to slots 0 to 20.
        if (messages == null) {
            messages = new PropertyTable();
            initMessageTable(messages, endPosition, 0);
            initMessages();
        }
        // Each instance gets fresh components and empty status fragments. The shared components
        // are then reconfigured before each build call.
        initComponents();
        resetStatus();
    }

    /**
     * Gives each slot a built-in default text and a property key, then loads overrides. Texts with
     * {0} or {1} are filled later by utilProperties.format. For example, seedValue with arguments
     * {"Ann", "srv1", "Primary"} becomes: Welcome "Ann", you are logged into the "srv1"
     * Application Server.
     */
    private void initMessages() {
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.setPropertiesPath(endPosition);
        messages.setDefault(ITEM_TITLE, "Login - Results");
        messages.setKey(ITEM_TITLE, "login.results.title");
        messages.setDefault(seedValue, "Welcome \"{0}\", you are logged into the \"{1}\" Application Server.");
        messages.setKey(seedValue, "login.status.info.who.data");
        messages.setDefault(ITEM_AVAILABLE_POLICIES, "Your account type is \"Administrator\" and you have full access.");
        messages.setKey(ITEM_AVAILABLE_POLICIES, "login.status.info.Administrator.data");
        messages.setDefault(ITEM_SELECTED_POLICY, "Your account type is \"Opertator\" and you have reporting-only access.");
        messages.setKey(ITEM_SELECTED_POLICY, "login.status.info.User.data");
        messages.setDefault(ITEM_POLICY_NOTE, "You have limited access on this server because it has been configured as a secondary server in your array. You should go to your primary server \"{0}\" to perform all functions. The status of this secondary server is displayed below.");
        messages.setKey(ITEM_POLICY_NOTE, "login.status.info.secondaryarray.data");
        // Uses only {1}, so the section title shows the server alias from the args array even
        // though that array holds three values.
        messages.setDefault(ITEM_PREDEFINED_SECTION, "\"{1}\" Application Server Status");
        messages.setKey(ITEM_PREDEFINED_SECTION, "login.status.section.label");
        messages.setDefault(ITEM_CUSTOM_SECTION, "Overall System Status");
        messages.setKey(ITEM_CUSTOM_SECTION, "login.status.currently.label");
        messages.setDefault(ITEM_RESULTS_TITLE, "Quick Link");
        messages.setKey(ITEM_RESULTS_TITLE, "login.status.quicklink.label");
        messages.setDefault(ITEM_RESULTS_SECTION, "Configure License");
        messages.setKey(ITEM_RESULTS_SECTION, "login.status.quicklink.Administrator.license.data");
        messages.setDefault(ITEM_STATUS_LABEL, "Configure Logfiles");
        messages.setKey(ITEM_STATUS_LABEL, "login.status.quicklink.Administrator.logfiles.data");
        messages.setDefault(ITEM_POLICY_NAME_LABEL, "Download List Update");
        messages.setKey(ITEM_POLICY_NAME_LABEL, "login.status.quicklink.Administrator.list.data");
        messages.setDefault(ITEM_COUNT, "Configure SmartFilter Control List");
        messages.setKey(ITEM_COUNT, "login.status.quicklink.Administrator.sflist.data");
        messages.setDefault(loadedVersion, "Site Analysis Report screen");
        messages.setKey(loadedVersion, "login.status.quicklink.ok.data");
        messages.setDefault(eventDispatcher, "Email Administrator");
        messages.setKey(eventDispatcher, "login.status.quicklink.error.data");
        messages.setDefault(configValid, "Email Support");
        messages.setKey(configValid, "login.status.quicklink.error.filter.data");
        messages.setDefault(policyException, "Sample Reports Based on Fictional Data");
        messages.setKey(policyException, "login.sample.section.label");
        messages.setDefault(MODE_ONE, "Sample Site Analysis");
        messages.setKey(MODE_ONE, "login.sample.sa.label");
        messages.setDefault(STATE_OFF, "Create Sample Site Analysis Report");
        messages.setKey(STATE_OFF, "login.sample.sa.data");
        messages.setDefault(putStarted, "Sample User Audit Detail");
        messages.setKey(putStarted, "login.sample.uad.label");
        messages.setDefault(MODE_TWO, "Create Sample User Audit Detail Report");
        messages.setKey(MODE_TWO, "login.sample.uad.data");
        messages.setDefault(MODE_FOUR, "Default");
        messages.setKey(MODE_FOUR, "login.notes.label");
        // Must run after every setKey so that each key can be matched against the properties file
        // named above. Slots with no property keep the default text.
        messages.fillFromProperties();
    }

    /**
     * Assigns new components to the base-class fields. By use in this class, counter renders error
     * labels, timeField renders warnings, dateField renders OK labels, calendarRenderer renders
     * plain bold lines and selector renders a data label. The field names do not reflect those
     * roles.
     */
    private void initComponents() {
        super.page = new wfwPage();
        super.body = new wfwBody();
        super.form = new wfwForm();
        section = new wfwSection();
        super.calendarRenderer = new LabelComponent();
        super.selector = new DataLabel();
        super.dateField = new OkMessageLabel();
        super.timeField = new WarningMessageLabel();
        super.counter = new ErrorMessageLabel();
        link = new wfwLink();
        linkNewWindow = new wfwLinkNewWindow();
        linkMailto = new wfwLinkMailto();
        super.hidden = new wfwHidden();
        super.button = new wfwButton();
    }

    /**
     * Called only from the context constructor, so later builds start from the values the previous
     * buildStatus left.
     */
    private void resetStatus() {
        statusHtml = null;
        linkHtml = null;
    }

    /**
     * Sets statusHtml to one label and usually sets linkHtml to a quick link. The choice is driven
     * by the status lists from config, the license features, the job queue and the list vendor
     * interface.
     */
    private void buildStatus() {
        // When memory is short, this branch returns after setting an error label with the
        // notifier's message and a link to the memory settings page. None of the status lists are
        // read.
        if (OutOfMemoryNotifier.isBusy()) {
            super.counter.configure(OutOfMemoryNotifier.getMessage());
            statusHtml = super.counter.buildLabelHtml();
            link.set("Increase Memory Settings", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.adminPath + "/" + super.context.sessionCache.memorySettingsPath + "/index.html"));
            linkHtml = link.build();
        } else {
            // status codes: 1 = ok, 2 = warning, 3 = error
            ArrayList<Integer> status = super.context.config.collectStatus();
            int ldapStatus = status.get(1).intValue();
            int dirStatus = status.get(2).intValue();
            int filterStatus = status.get(3).intValue();
            int adminStatus = status.get(4).intValue();
            int reportStatus = status.get(5).intValue();
            int licenseStatus = status.get(6).intValue();
            // The local list is read only at indexes 1 to 5 and has no license entry, so
            // licenseStatus is checked only cluster-wide.
            ArrayList<Integer> localStatus = super.context.config.collectLocalStatus();
            int ldapStatus2 = localStatus.get(1).intValue();
            int dirStatus2 = localStatus.get(2).intValue();
            int filterStatus2 = localStatus.get(3).intValue();
            int adminStatus2 = localStatus.get(4).intValue();
            int reportStatus2 = localStatus.get(5).intValue();
            // A web-monitor-only license forces the cluster report code to OK, so it never blocks
            // the all-OK link path. The local code, reportStatus2, can still produce a report
            // warning label below.
            if (cfsCfgMaster.licenseFeatures.isWebMonitorOnly()) {
                reportStatus = 1;
            }
            // The status label picks the first problem in this order: errors for ldap, dir,
            // filter, admin and license, then warnings for dir, filter and report, otherwise the
            // OK label. Within each pair the cluster code is checked before the local one. For
            // example, dirStatus=2 with filterStatus=3 shows the filter error. Codes not covered
            // here, such as reportStatus=3 or adminStatus=2, fall through to the OK label with
            // config.errorDetail.
            if ((ldapStatus == 3) || (ldapStatus2 == 3)) {
                if (ldapStatus == 3) {
                    super.counter.configure(super.context.config.ldapPassword);
                    statusHtml = super.counter.buildLabelHtml();
                } else if (ldapStatus2 == 3) {
                    super.counter.configure(super.context.config.importDir);
                    statusHtml = super.counter.buildLabelHtml();
                }
            } else if ((dirStatus == 3) || (dirStatus2 == 3)) {
                if (dirStatus == 3) {
                    super.counter.configure(super.context.config.dirMsgShort);
                    statusHtml = super.counter.buildLabelHtml();
                } else if (dirStatus2 == 3) {
                    super.counter.configure(super.context.config.localDirMsgShort);
                    statusHtml = super.counter.buildLabelHtml();
                }
            } else if ((filterStatus == 3) || (filterStatus2 == 3)) {
                if (filterStatus == 3) {
                    super.counter.configure(super.context.config.adminEmail);
                    statusHtml = super.counter.buildLabelHtml();
                } else if (filterStatus2 == 3) {
                    super.counter.configure(super.context.config.bindAddress);
                    statusHtml = super.counter.buildLabelHtml();
                }
            } else if ((adminStatus == 3) || (adminStatus2 == 3)) {
                if (adminStatus == 3) {
                    super.counter.configure(super.context.config.filterMsgShort);
                    statusHtml = super.counter.buildLabelHtml();
                } else if (adminStatus2 == 3) {
                    super.counter.configure(super.context.config.customTextFileName);
                    statusHtml = super.counter.buildLabelHtml();
                }
            } else if (licenseStatus == 3) {
                super.counter.configure(super.context.config.licenseMsgShort);
                statusHtml = super.counter.buildLabelHtml();
            } else if ((dirStatus == 2) || (dirStatus2 == 2)) {
                if (dirStatus == 2) {
                    super.timeField.configure(super.context.config.dirMsgShort);
                    statusHtml = super.timeField.buildLabelHtml();
                } else if (dirStatus2 == 2) {
                    super.timeField.configure(super.context.config.localDirMsgShort);
                    statusHtml = super.timeField.buildLabelHtml();
                }
            } else if ((filterStatus == 2) || (filterStatus2 == 2)) {
                if (filterStatus == 2) {
                    super.timeField.configure(super.context.config.adminEmail);
                    statusHtml = super.timeField.buildLabelHtml();
                } else if (filterStatus2 == 2) {
                    super.timeField.configure(super.context.config.bindAddress);
                    statusHtml = super.timeField.buildLabelHtml();
                }
            } else if ((reportStatus == 2) || (reportStatus2 == 2)) {
                if (reportStatus == 2) {
                    super.timeField.configure(super.context.config.reportMsgShort);
                    statusHtml = super.timeField.buildLabelHtml();
                } else if (reportStatus2 == 2) {
                    super.timeField.configure(super.context.config.localReportMsgShort);
                    statusHtml = super.timeField.buildLabelHtml();
                }
            } else {
                super.dateField.configure(super.context.config.errorDetail);
                statusHtml = super.dateField.buildLabelHtml();
            }
            // This second step can replace the label chosen above. If no cluster code is 3 and the
            // job queue is running, a job-queue warning and a new-window link to the queue
            // overwrite statusHtml. Local codes are not checked here, so a local-only error is
            // still replaced by the queue notice.
            if ((ldapStatus != 3) && (dirStatus != 3) && (filterStatus != 3) && (adminStatus != 3) && (reportStatus != 3) && (licenseStatus != 3) && jobQueue.getInstance().isRunning()) {
                super.timeField.configure("Jobs are currently running in the queue.");
                statusHtml = super.timeField.buildLabelHtml();
                linkNewWindow.set("Job Queue", WebMenuBuilder.toLinkPath("/administration/jobqueue/jobqueue/index.html"));
                linkHtml = linkNewWindow.build();
            } else if ((ldapStatus == 1) && (dirStatus == 1) && (filterStatus == 1) && (adminStatus == 1) && (reportStatus == 1) && (licenseStatus == 1)) {
                // Dashboard access is granted by any of three license checks: a solitary-dashboard
                // license on a solitary server, an array-dashboard license on the primary, or a
                // plain dashboard license.
                if ((cfsCfgMaster.licenseFeatures.hasSolitaryDashboard() && array.getInstance().isSolitary()) || (cfsCfgMaster.licenseFeatures.hasArrayDashboard() && array.getInstance().isPrimary()) || (cfsCfgMaster.licenseFeatures.hasDashboard())) {
                    // When config reports ready, the link opens the dashboard through a
                    // popUpDashboard script call. Otherwise it is a normal link into the
                    // application's Dashboard path.
                    if (super.context.config.isReady()) {
                        linkHtml = "<a href=\"javascript:popUpDashboard('/reports/dashboard/index.html',7, 775)\" target=\"_parent\">Dashboard</a>";
                    } else {
                        link.set("Dashboard", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.appPath + "/Dashboard/index.html"));
                        linkHtml = link.build();
                    }
                } else if (cfsCfgMaster.licenseFeatures.isWebMonitorOnly()) {
                    link.set("Web Monitor", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.appPath + "/" + super.context.sessionCache.webMonitorPath + "/" + super.context.sessionCache.webMonitorIndex + "/index.html"));
                    linkHtml = link.build();
                } else {
                    link.set(messages.getValue(loadedVersion), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.appPath + "/" + super.context.sessionCache.requestPath + "/request?" + super.context.sessionCache.sampleRequestParams));
                    linkHtml = link.build();
                }
            } else {
                String supportUri = "";
                if (ldapStatus == 3) {
                    link.set("Please Contact Technical Support", "http://www.vendor.example/company/contactinfo.html");
                    linkHtml = link.build();
                } else if (dirStatus == 3) {
                    // Arguments for the template below: {0} is the help index link, {1} is the
                    // ITEM_RESULTS_SECTION label, {2} is the tooltip trigger text and {3} is the
                    // tooltip body.
                    Object[] args = {WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.adminPath + "/" + super.context.sessionCache.helpPath + "/index.html"), messages.getValue(ITEM_RESULTS_SECTION), "What does this mean?", proxyExpiredText};
                    if (cfsCfgMaster.licenseFeatures.isReportOnly()) {
                        args[3] = noReportsText;
                    }
                    // Builds a body link followed by an info anchor whose inner span carries the
                    // tooltip text.
                    linkHtml = utilProperties.format("<a class=\"bodylink1\" href=\"{0}\">{1}</a> <span id=\"tooltip\"><a class=\"info\" href=\"#\">{2}<span>{3}</span></a></span>", args);
                } else if (filterStatus == 3) {
                    // The first matching check wins. A vendor list from the named vendor links to
                    // its control list page. Otherwise the link goes to download settings,
                    // database setup or the list download page, in that order. The last two
                    // branches produce the same download link.
                    if (listhackInterface.getInstance().hasVendorList() && listhackInterface.getInstance().isVendor("SmartFilter")) {
                        link.set(messages.getValue(ITEM_COUNT), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.listsPath + "/" + super.context.sessionCache.listUpdatePath + "/" + super.context.sessionCache.smartFilterPath + "/index.html"));
                        linkHtml = link.build();
                    } else if (listhackInterface.getInstance().needsDownloadSettings()) {
                        link.set("Configure Download Settings", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.adminPath + "/" + super.context.sessionCache.downloadSettingsPath + "/index.html"));
                        linkHtml = link.build();
                    } else if (listhackInterface.getInstance().needsDatabaseSetup()) {
                        linkNewWindow.set("Database Setup", WebMenuBuilder.toLinkPath("/logfiles/datamanager/database/index.html"));
                        linkHtml = linkNewWindow.build();
                    } else if (listhackInterface.getInstance().needsListUpdate()) {
                        link.set(messages.getValue(ITEM_POLICY_NAME_LABEL), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.listsPath + "/" + super.context.sessionCache.listUpdatePath + "/" + super.context.sessionCache.downloadPath + "/" + super.context.sessionCache.downloadIndex + "/index.html"));
                        linkHtml = link.build();
                    } else {
                        link.set(messages.getValue(ITEM_POLICY_NAME_LABEL), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.listsPath + "/" + super.context.sessionCache.listUpdatePath + "/" + super.context.sessionCache.downloadPath + "/" + super.context.sessionCache.downloadIndex + "/index.html"));
                        linkHtml = link.build();
                    }
                } else if (adminStatus == 3) {
                    // The support address comes from propContacts.properties, with a fixed default
                    // when the key is absent. linkHtml is built from the DataLabel text set next.
                    supportUri = utilProperties.getPropValue("propContacts.properties", "supportEmailAddress", "support@vendor.example");
                    linkMailto.set(messages.getValue(configValid), supportUri, super.context.config.errorDetail);
                    super.selector.configure(
                            "Restart ISA firewall/proxy service. If problem persists, <A HREF=\"mailto:" + "support@vendor.example" + "?Subject=Unable to Communicate with CyBlock Filter Plugin\" CLASS=bodylink1>Email Support</A>");
                    linkHtml = super.selector.buildLabelHtml();
                } else if (reportStatus == 3) {
                    // Editions other than browser, hosted, agent and cloud link to logfile setup.
                    // Those four editions link to the browsers help page. Both links open in a new
                    // window through targetSet.
                    if (!cfsCfgMaster.licenseFeatures.isBrowserEdition() && !cfsCfgMaster.licenseFeatures.isHostedEdition() && !cfsCfgMaster.licenseFeatures.isAgentEdition() && !cfsCfgMaster.licenseFeatures.isCloudEdition()) {
                        link.set(messages.getValue(ITEM_STATUS_LABEL), WebMenuBuilder.toLinkPath("/logfiles/setup/index.html"));
                    } else {
                        link.set("Configure Browsers", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.helpRootPath + "/" + super.context.sessionCache.adminPath + "/browsers.html"));
                    }
                    link.targetSet("_blank");
                    linkHtml = link.build();
                } else if (licenseStatus == 3) {
                    linkNewWindow.set("Database Setup", WebMenuBuilder.toLinkPath("/logfiles/datamanager/database/index.html"));
                    linkHtml = linkNewWindow.build();
                } else if (dirStatus == 2) {
                    link.set(messages.getValue(ITEM_RESULTS_SECTION), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.adminPath + "/" + super.context.sessionCache.helpPath + "/index.html"));
                    linkHtml = link.build();
                } else if (adminStatus == 2) {
                    // Passes config.errorDetail as the third argument, with the configValid label
                    // as link text.
                    linkMailto.set(messages.getValue(configValid), "support@vendor.example", super.context.config.errorDetail);
                    linkHtml = linkMailto.build();
                } else if (filterStatus == 2) {
                    // Uses the same vendor test as the filter error branch, but any other case
                    // goes straight to the list download page.
                    if (listhackInterface.getInstance().hasVendorList() && listhackInterface.getInstance().isVendor("SmartFilter")) {
                        link.set(messages.getValue(ITEM_COUNT), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.listsPath + "/" + super.context.sessionCache.listUpdatePath + "/" + super.context.sessionCache.smartFilterPath + "/index.html"));
                    } else {
                        link.set(messages.getValue(ITEM_POLICY_NAME_LABEL), WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.listsPath + "/" + super.context.sessionCache.listUpdatePath + "/" + super.context.sessionCache.downloadPath + "/" + super.context.sessionCache.downloadIndex + "/index.html"));
                    }
                    linkHtml = link.build();
                } else if (reportStatus == 2) {
                    if (!cfsCfgMaster.licenseFeatures.isBrowserEdition() && !cfsCfgMaster.licenseFeatures.isHostedEdition() && !cfsCfgMaster.licenseFeatures.isAgentEdition() && !cfsCfgMaster.licenseFeatures.isCloudEdition()) {
                        link.set(messages.getValue(ITEM_STATUS_LABEL), WebMenuBuilder.toLinkPath("/logfiles/setup/index.html"));
                    } else {
                        link.set("Configure Browsers", WebMenuBuilder.toLinkPath("/" + super.context.sessionCache.helpRootPath + "/" + super.context.sessionCache.adminPath + "/browsers.html"));
                    }
                    link.targetSet("_blank");
                    linkHtml = link.build();
                }
            }
        }
    }

//
// Picks the page to build from the request URI
/////////////////////////////////////////////////////////////////////////////
//
    @Override
    public String getContent() {
        // The title is only used by the default buildPage path. The help pages build their own
        // subtitle from sessionCache titles.
        String title = messages.getValue(ITEM_TITLE);
        String subtitle = "";
        String uri = super.context.threadData.getRequest().getUriPath();
        String content = null;
        // POSTs are checked first, so a form submit goes to browserSubmit even when memory is
        // short or the URI is a help page.
        if (super.context.threadData.getRequest().isPost()) {
            content = new browserSubmit(context).getContent();
        } else if (uri.startsWith("/help/systeminformation/systemstatus")) {
            subtitle = super.context.sessionCache.helpRootPath + " - " + super.context.sessionCache.systemInfoTitle + " - " + super.context.sessionCache.systemStatusTitle;
            content = buildSystemStatusPage(subtitle);
        } else if (OutOfMemoryNotifier.isBusy()) {
            browserErrorRedirect redirecter = new browserErrorRedirect(super.context);
            redirecter.redirectToMemoryPage();
            content = redirecter.getContent();
        } else if (uri.startsWith("/help/systeminformation/samplereports")) {
            subtitle = super.context.sessionCache.helpRootPath + " - " + super.context.sessionCache.systemInfoTitle + " - " + super.context.sessionCache.sampleReportsTitle;
            content = buildSampleReportsPage(subtitle);
        } else {
            content = buildPage(title);
        }
        return content;
    }

    /**
     * Repeats the memory check, so a direct call also returns the redirect page instead of the
     * status layout.
     */
    public String buildPage(String title) {
        StringBuffer content = new StringBuffer();
        if (OutOfMemoryNotifier.isBusy()) {
            browserErrorRedirect redirecter = new browserErrorRedirect(super.context);
            redirecter.redirectToMemoryPage();
            content.append(redirecter.getContent());
        } else {
            // Must run before the sections below, which insert statusHtml and linkHtml.
            buildStatus();
            super.page.set(super.context.getProductName(), super.context.getProductType());
            super.page.builtBySet(this.getClass(), logTag, "build");
            // The menu depends on the session user's account type, so a session with a user is
            // required here.
            super.body.set(title, "title1", "", super.body.bgImage, super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
            addMasterScript();
            // The form posts back to this page, and getContent sends that POST to browserSubmit.
            // The hidden fields carry the three row parameters and the ReportOptions log tag for
            // that request.
            super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
            super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L1), super.context.sessionCache.appPath);
            super.form.add(super.hidden.build());
            super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L2), super.context.sessionCache.requestPath);
            super.form.add(super.hidden.build());
            super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L3), super.context.cgiParser.getRowL3Value());
            super.form.add(super.hidden.build());
            super.hidden.set(super.context.cgiParser.getOptionsParamName(), ReportOptions.getLogTag());
            super.form.add(super.hidden.build());
            // Holds the user's full name, the server alias and the role word. The role is changed
            // to Secondary on a secondary server. The default texts use only {0} and {1}.
            Object[] args = {super.context.threadData.getSession().getUser().fullnameGet(), super.context.config.getServerAliasName(), "Primary"};
            if (array.getInstance().isSecondary()) {
                args[2] = "Secondary";
            }
            super.form.add(super.form.breakGet());
            // The welcome line appears only on the primary server.
            if (array.getInstance().isPrimary()) {
                super.calendarRenderer.configure(utilProperties.format(messages.getValue(seedValue), args), "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE);
                super.form.add(super.calendarRenderer.buildLabelHtml());
            }
            // A secondary server shows the limited-access note naming the primary's unique name
            // instead of the account type line. Otherwise admins and other users get different
            // account lines.
            if (array.getInstance().isSecondary()) {
                Object[] noteArgs = {array.getInstance().primaryGet().uniqueNameGet()};
                super.timeField.configure(utilProperties.format(messages.getValue(ITEM_POLICY_NOTE), noteArgs));
                super.form.add(super.timeField.buildLabelHtml());
            } else {
                if (super.context.threadData.getSession().getUser().isAdmin()) {
                    super.calendarRenderer.configure(messages.getValue(ITEM_AVAILABLE_POLICIES), "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE);
                    super.form.add(super.calendarRenderer.buildLabelHtml());
                } else {
                    super.calendarRenderer.configure(messages.getValue(ITEM_SELECTED_POLICY), "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE);
                    super.form.add(super.calendarRenderer.buildLabelHtml());
                }
            }
            // Adds the MODE_FOUR text, whose default is "Default", as a bold line on the primary
            // only.
            if (array.getInstance().isPrimary()) {
                super.calendarRenderer.configure(messages.getValue(MODE_FOUR), "body1", wfwComponent.BOLD, wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE);
                super.form.add(super.calendarRenderer.buildLabelHtml());
            }
            // Adds three breaks to space the greeting lines from the status section.
            super.form.add(super.calendarRenderer.breakGet());
            super.form.add(super.calendarRenderer.breakGet());
            super.form.add(super.calendarRenderer.breakGet());
            // The status row is always shown. The quick link row appears only on the primary, so a
            // secondary never shows linkHtml.
            section.set(utilProperties.format(messages.getValue(ITEM_PREDEFINED_SECTION), args));
            section.add("TOP", messages.getValue(ITEM_CUSTOM_SECTION), "TOP", statusHtml);
            if (array.getInstance().isPrimary()) {
                section.add("TOP", messages.getValue(ITEM_RESULTS_TITLE), "TOP", linkHtml);
            }
            super.form.add(section.build());
            // Status is refreshed from the license's array servers first. The list is then copied
            // into a new ArrayList, so the loop iterates over that snapshot.
            if (array.getInstance().hasSecondaries()) {
                section.set("Secondary Servers");
                array.getInstance().updateArrayStatus(super.context.config.licenseFeatures.getArrayServers());
                ArrayList<arrayData> systems = new ArrayList<arrayData>(array.getInstance().arraysGet());
                for (arrayData item : systems) {
                    // Only secondary entries get a row. Error is tested before warning, so an
                    // entry with both flags shows the error label.
                    if (item.isSecondary()) {
                        if (item.isError()) {
                            super.counter.configure(item.statusDescriptionGet());
                            section.add("TOP", item.serverVisualNameGet(), "TOP", super.counter.buildLabelHtml());
                        } else if (item.isWarning()) {
                            super.timeField.configure(item.statusDescriptionGet());
                            section.add("TOP", item.serverVisualNameGet(), "TOP", super.timeField.buildLabelHtml());
                        } else {
                            super.dateField.configure(item.statusDescriptionGet());
                            section.add("TOP", item.serverVisualNameGet(), "TOP", super.dateField.buildLabelHtml());
                        }
                    }
                }
                super.form.add(section.build());
            }
            // The sample report buttons are hidden on web-monitor-only licenses and on non-primary
            // servers. Each button uses the popup onclick from the shared button component, which
            // is reconfigured before the second button is built.
            if (!cfsCfgMaster.licenseFeatures.isWebMonitorOnly() && array.getInstance().isPrimary()) {
                section.set(messages.getValue(policyException));
                super.button.set("Create", messages.getValue(STATE_OFF), "buttonXL", "Submit");
                super.button.onclickSet(super.button.onclickPopupGet());
                section.add(messages.getValue(MODE_ONE), super.button.build());

                super.button.set("Create", messages.getValue(MODE_TWO), "buttonXL", "Submit");
                super.button.onclickSet(super.button.onclickPopupGet());
                section.add(messages.getValue(putStarted), super.button.build());

                super.form.add(section.build());
            }
            // Output nests from the inside out: the form goes into the body, the body into the
            // page, and the page builds the final HTML string.
            super.body.add(super.form.build());
            super.page.add(super.body.build(super.context));
            content.append(super.page.build());
        }
        return (content.toString());
    }

    /**
     * Builds the same server status and secondary server sections as buildPage, without the memory
     * check, greeting, account lines or sample buttons. The body title links to the help root
     * path.
     */
    public String buildSystemStatusPage(String title) {
        String buildName = "buildSystemStatus";
        String content = null;
        buildStatus();
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), logTag, buildName);
        super.body.set(title, "title1", WebMenuBuilder.toLinkPath(super.context.sessionCache.helpRootPath), super.body.bgImage, super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L1), super.context.sessionCache.appPath);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L2), super.context.sessionCache.requestPath);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L3), super.context.cgiParser.getRowL3Value());
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getOptionsParamName(), ReportOptions.getLogTag());
        super.form.add(super.hidden.build());
        // The section title reads only {1}, the server alias, so the fixed first value does not
        // appear with the default text.
        Object[] args = {"ADMIN GUY", super.context.config.getServerAliasName(), "Primary"};
        if (array.getInstance().isSecondary()) {
            args[2] = "Secondary";
        }
        super.form.add(super.calendarRenderer.breakGet());
        section.set(utilProperties.format(messages.getValue(ITEM_PREDEFINED_SECTION), args));
        section.add("TOP", messages.getValue(ITEM_CUSTOM_SECTION), "TOP", statusHtml);
        if (array.getInstance().isPrimary()) {
            section.add("TOP", messages.getValue(ITEM_RESULTS_TITLE), "TOP", linkHtml);
        }
        super.form.add(section.build());
        if (array.getInstance().hasSecondaries()) {
            section.set("Secondary Servers");
            array.getInstance().updateArrayStatus(super.context.config.licenseFeatures.getArrayServers());
            ArrayList<arrayData> systems = new ArrayList<arrayData>(array.getInstance().arraysGet());
            for (arrayData item : systems) {
                if (item.isSecondary()) {
                    if (item.isError()) {
                        super.counter.configure(item.statusDescriptionGet());
                        section.add("TOP", item.serverVisualNameGet(), "TOP", super.counter.buildLabelHtml());
                    } else if (item.isWarning()) {
                        super.timeField.configure(item.statusDescriptionGet());
                        section.add("TOP", item.serverVisualNameGet(), "TOP", super.timeField.buildLabelHtml());
                    } else {
                        super.dateField.configure(item.statusDescriptionGet());
                        section.add("TOP", item.serverVisualNameGet(), "TOP", super.dateField.buildLabelHtml());
                    }
                }
            }
            super.form.add(section.build());
        }
        super.body.add(super.form.build());
        super.page.add(super.body.build(super.context));
        content = super.page.build();
        return (content);
    }

    /**
     * Builds only the sample report buttons, under the help root title. Unlike buildPage, it does
     * not require the primary role. The buttons are built with the context state.
     */
    public String buildSampleReportsPage(String title) {
        String content = null;
        String buildName = "buildSampleReports";
        buildStatus();
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(this.getClass(), logTag, buildName);
        super.body.set(title, "title1", WebMenuBuilder.toLinkPath(super.context.sessionCache.helpRootPath), super.body.bgImage, super.context.sessionCache.getMenuHtml(super.context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();
        super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L1), super.context.sessionCache.appPath);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L2), super.context.sessionCache.requestPath);
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getParamName(super.context.cgiParser.ROW_L3), super.context.cgiParser.getRowL3Value());
        super.form.add(super.hidden.build());
        super.hidden.set(super.context.cgiParser.getOptionsParamName(), ReportOptions.getLogTag());
        super.form.add(super.hidden.build());
        // A web-monitor-only license gets a page with the hidden fields and no section.
        if (!cfsCfgMaster.licenseFeatures.isWebMonitorOnly()) {
            section.set(messages.getValue(policyException));
            super.button.set("Create", messages.getValue(STATE_OFF), "buttonXL", "Submit");
            super.button.onclickSet(super.button.onclickPopupGet());
            section.add(messages.getValue(MODE_ONE), super.button.build(super.context.getState()));

            super.button.set("Create", messages.getValue(MODE_TWO), "buttonXL", "Submit");
            super.button.onclickSet(super.button.onclickPopupGet());
            section.add(messages.getValue(putStarted), super.button.build(super.context.getState()));

            super.form.add(section.build());
        }
        super.body.add(super.form.build());
        super.page.add(super.body.build(super.context));
        content = super.page.build();
        return (content);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
