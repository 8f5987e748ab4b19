/*
 * Turns a '&'-separated, URL-encoded query string into two lookup stores and exposes each form
 * field through named getters. parseCgiParameters fills a six-row instance table for the keys L1
 * to L5 and Done, whose names come from one resource, and puts every other keyword into the map
 * cgiParameters, joining repeated values with newlines. The names used for map lookups are static
 * labels that the no-arg constructor reads from a second resource, and every instance shares them.
 * Each label getter returns such a name, and its Value partner passes that name to getParameter.
 * An object must be built and then parsed before values, setParameter or hasYesValue are used; the
 * group and id resolution, timeframe and alias methods all read through these getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Maintains the cgi interface parameter structure.
 */
public class BrowserCgiData {
    /** Log source */
    public static final String LOG_SOURCE = "browserCgiData";

    /** HTML empty value marker */
    public static final String EMPTY_VALUE = "EMPTY";
    /** Default indicator value */
    public static final String PLEASE_SELECT_LABEL = "PLEASE SELECT";
    /** Default indicator value if form value not intended for processing */
    public static final String NOT_APPLICABLE_LABEL = "N/A";
	/** Default protocol variable value if none selected with comments */
	public static final String COMMENT_PLACEHOLDER = "Your Comments Here...";
    /** Zero default value. */
    public static final String ZERO_VALUE = "0";
    /** No default transact value. */
    public static final String NO_VALUE = "NO";

    /** Key column in parameter table */
    public static int KEY_COLUMN = 0;
    /** Value column in parameter table */
    public static int VALUE_COLUMN = 1;
    /** Common parameter value table */
    public String[][] parameterTable = {
        {null, EMPTY_VALUE}, // Log L1 value (transaction and screen)
        {null, EMPTY_VALUE}, // Log L2 value (transaction and screen)
        {null, EMPTY_VALUE}, // Log L3 value (transaction and screen)
        {null, EMPTY_VALUE}, // Log L4 value (transaction and screen)
        {null, EMPTY_VALUE}, // Log L5 value (transaction and screen)
        {null, EMPTY_VALUE} // Done button value (screens only)
    };

    /** Arbitrary parameter value hashmap */
    public ObjectHashMap cgiParameters = null;

    /** Transact unique parameter keys */
    private static String filenameLabel = null;
    /**
     * Like filenameLabel above, each label field is static, so one load by initLabels serves every
     * later instance in the same class loader. Each holds the exact form key under which a screen
     * posts that field. It stays null until initLabels assigns it, and initLabels calls the
     * matching getter to decide whether a load is still needed.
     */
    private static String directoryLabel = null;
    private static String loginLabel = null;
    private static String passwordLabel = null;
    private static String submitLabel = null;
    private static String choiceLabel = null;
    private static String whoLabel = null;
    private static String dateLabel = null;
    private static String sizeLabel = null;
    private static String countLabel = null;
    private static String hashcodeConflictsLabel = null;
    private static String dataLabel = null;
    private static String categoryIndexLabel = null;
    private static String urlLabel = null;
    private static String organizationNameLabel = null;
    private static String serialNumberLabel = null;
    private static String activationKeyLabel = null;
    private static String profilingLabel = null;
    private static String administratorsAddressLabel = null;
    private static String emailServerNameLabel = null;
    private static String portLabel = null;
    private static String emailAddressLabel = null;
    private static String enterUrlLabel = null;
    private static String smartFilterControlListLabel = null;
    private static String proxyFirewallTypeLabel = null;
    private static String logfileDirectoryLabel = null;
    private static String logfilePrefixLabel = null;
    private static String logfileDateFormatLabel = null;
    private static String automaticUpdateLabel = null;
    private static String primaryProtocolLabel = null;
    private static String httpUrlLabel = null;
    private static String ftpServerLabel = null;
    private static String ftpLoginLabel = null;
    private static String ftpPasswordLabel = null;
    private static String ftpDirectoryLabel = null;
    private static String dayOfWeekLabel = null;
    private static String monthlyLabel = null;
    private static String hourLabel = null;
    private static String amPmLabel = null;
    private static String confirmationEmailLabel = null;
    private static String boundNicLabel = null;
    private static String boundPortLabel = null;
    private static String styleLabel = null;
    private static String filenameFormatLabel = null;
    private static String languageLabel = null;
    private static String originalCategoryNameLabel = null;
    private static String newCategoryNameLabel = null;
    private static String selectCategoryLabel = null;
    private static String supplementalUrlsLabel = null;
    private static String customUrlsLabel = null;
    private static String excludeUrlsLabel = null;
    private static String blockingMessageLabel = null;
    private static String webPageLabel = null;
    private static String sampleLabel = null;
    private static String importLabel = null;
    private static String reportDeliveryLabel = null;
    private static String idTypeLabel = null;
    private static String idPresentationLabel = null;
    private static String abuseThresholdingLabel = null;
    private static String startDateLabel = null;
    private static String startHourLabel = null;
    private static String startAmPmLabel = null;
    private static String stopDateLabel = null;
    private static String stopHourLabel = null;
    private static String stopAmPmLabel = null;
    private static String hiddenStartDateLabel = null;
    private static String hiddenStopDateLabel = null;
    private static String dtstampLabel = null;
    private static String hitsVisitsLabel = null;
    private static String inheritanceLabel = null;
    private static String maximumIdsLabel = null;
    private static String unsetLabel = null;
    private static String frequencyLabel = null;
    private static String selectedGroupsLabel = null;
    private static String selectedGroupsIdentityLabel = null;
    private static String selectedIdsLabel = null;
    private static String selectedIdsIdentityLabel = null;
    private static String currentGroupLabel = null;
    private static String currentGroupIdentityLabel = null;
    private static String currentGroupOrIdLabel = null;
    private static String currentGroupOrIdIdentityLabel = null;
    private static String directoryOrFilenameLabel = null;
    private static String accountNameLabel = null;
    private static String fullNameLabel = null;
    private static String accountTypeLabel = null;
    private static String editLabel = null;
    private static String deleteLabel = null;
    private static String reportCategoriesLabel = null;
    private static String categoriesLabel = null;
    private static String groupOrIdNameLabel = null;
    private static String groupOrIdTypeLabel = null;
    private static String destinationGroupLabel = null;
    private static String blockedExtensionsLabel = null;
    private static String blockedContentLabel = null;
    private static String animationLabel = null;
    private static String audioLabel = null;
    private static String docsLabel = null;
    private static String downloadsLabel = null;
    private static String imagesLabel = null;
    private static String scriptsLabel = null;
    private static String spywareLabel = null;
    private static String videoLabel = null;
    private static String serverNameLabel = null;
    private static String idLabel = null;
    private static String parent1Label = null;
    private static String parent2Label = null;
    private static String parent3Label = null;
    private static String parent4Label = null;
    private static String parent5Label = null;
    private static String parent6Label = null;
    private static String delimiterLabel = null;
    private static String delimiterCharLabel = null;
    private static String ldapServerUrlLabel = null;
    private static String ldapAuthTypeLabel = null;
    private static String ldapLoginDnLabel = null;
    private static String ldapGroupByLabel = null;
    private static String ldapUseGroupsLabel = null;
    private static String ldapAutoLabel = null;
    private static String wizardValueLabel = null;
    private static String wizardNextLabel = null;
    private static String wizardPreviousLabel = null;
    private static String jobQueueSelectedLabel = null;
    private static String sapCommPortLabel = null;
    private static String sapUseLoginNamesLabel = null;
    private static String sapDomainNameLabel = null;
    private static String sapDnsDomainNameLabel = null;
    private static String sapServerNameLabel = null;
    private static String sapDnsHostNameLabel = null;
    private static String xmlGenAllLabel = null;
    private static String xmlErrorReportLabel = null;
    private static String xmlDeleteLabel = null;
    private static String importDataStatusLabel = null;
    private static String importDataAutoLabel = null;
    private static String visitFilterStatusLabel = null;
    private static String policySelectFilterLabel = null;
    private static String policySelectContentLabel = null;
    private static String policySelectProtocolLabel = null;
    private static String policySelectThresholdLabel = null;
    private static String policySelectDisplayCatsLabel = null;
    private static String policySelectMaxIdsLabel = null;
    private static String policySelectLabel = null;
    private static String policyNameLabel = null;
    private static String networkBootProtoLabel = null;
    private static String networkIpAddressLabel = null;
    private static String networkSubnetLabel = null;
    private static String localBootProtoLabel = null;
    private static String localIpAddressLabel = null;
    private static String localSubnetLabel = null;
    private static String hostnameLabel = null;
    private static String gatewayLabel = null;
    private static String dnsDomainLabel = null;
    private static String dns1Label = null;
    private static String dns2Label = null;
    private static String dns3Label = null;
    private static String natLabel = null;
    private static String forwardLabel = null;
    private static String redirectLabel = null;
    private static String blockingLabel = null;
    private static String dhcpLabel = null;
    private static String shutdownLabel = null;
    private static String loggerRemoteLabel = null;
    private static String addLogFilesLabel = null;
    private static String loggingStyleLabel = null;
    private static String remoteBindAddressLabel = null;
    private static String threadLimitLabel = null;
    private static String ruleProtocolLabel = null;
    private static String ruleExtIpLabel = null;
    private static String ruleIntIpLabel = null;
    private static String ruleLowPortLabel = null;
    private static String ruleHighPortLabel = null;
    private static String gaiFilterLabel = null;
    private static String catFilterLabel = null;
    private static String resetLabel = null;
    private static String trackingLabel = null;
    private static String maxResultsLabel = null;
    private static String updateFrequencyLabel = null;
    private static String logfileConfigLabel = null;
    private static String ungroupedLabel = null;
    private static String urlDetailsLabel = null;
    private static String reportTypeLabel = null;

    /** Common Button parameter keys */
    private static String xxLabel = null;

    private static String reservedLabel = null;

    /** Generic Browser value fetch keys */
    public static int ROW_L1 = 0; // Log L1 key (transaction and screen)
    /**
     * Each row constant is the previous one plus one, so ROW_L1 to ROW_L5 are 0 to 4 and ROW_DONE
     * is 5, matching the six rows of parameterTable. They are static but not final. Assigning one
     * at run time changes every lookup that reads it later, but not the values already copied from
     * it at class load, such as sectionKey.
     */
    public static int ROW_L2 = ROW_L1 + 1; // Log L2 key (transaction and screen)
    public static int ROW_L3 = ROW_L2 + 1; // Log L3 key (transaction and screen)
    public static int ROW_L4 = ROW_L3 + 1; // Log L4 key (transaction and screen)
    public static int ROW_L5 = ROW_L4 + 1; // Log L5 key (transaction and screen)
    public static int ROW_DONE = ROW_L5 + 1; // Done button key (screens only)
    /**
     * A second name for row 5; reading through either gives the same Done key or value.
     */
    public static int ROW_DONE_ALIAS = ROW_DONE;

    /** List of gai identities selected for group based rules. */
    public ArrayList selectedGroups = null;
    /** List of ids selected for user based rules. */
    public ArrayList selectedIds = null;
    /** List of preselected groups not present in gai. */
    public ArrayList invalidGroups = new ArrayList();
    /** List of preselected groups and ids that the user cannot manage. */
    public ArrayList deniedEntries = new ArrayList();

    /** Constructor 1.
     */
    public BrowserCgiData() {
        String LOG_TAG = "constructor1";

        // Labels must be loaded before any value getter is useful, because each value getter looks
        // up getParameter under its label. initLabels also resets the value column to EMPTY and
        // leaves cgiParameters null until a parse.
        initLabels();

        // Initialize labeled lists
        selectedGroups = new ArrayList();
        // Both lists start empty here. setSelectedGroupsAndIdsArray and resetSelectedGroups later
        // replace them with new lists rather than clearing them, so a list a caller already holds
        // is not changed.
        selectedIds = new ArrayList();
    }

    /** Constructor 2, skips the label initialization.
     * @param null_constructor
     */
    public BrowserCgiData(boolean null_constructor) {
        String LOG_TAG = "constructor2";

        // Without initLabels every table key stays null, so parseCgiParameters cannot match any
        // keyword to a table row and sends every keyword to cgiParameters. The static labels hold
        // whatever an earlier no-arg construction loaded, or null if none has run. cgiParameters
        // stays null, so getParameter returns EMPTY_VALUE until a parse.
        selectedGroups = new ArrayList();
        selectedIds = new ArrayList();
    }

    /** Initialize the shared label keys from the resource files. */
    private void initLabels() {
        String l7tagReporting = "";
        String l7tagListEndsWith = "";
        utilProperties htmlResLoader = null;
        utilProperties srvResLoader = null;

        // Clear FM form control parameter table
        clearParameterTable();

        // The first resource supplies only the six table keys; the second supplies every static
        // field label below.
        String html_RESOURCE_NAME = "webServerHtml";
        String server_RESOURCE_NAME = "webServerBrowserScreens";

        // Table keys belong to this instance, and every new object starts with null keys, so this
        // check holds on each call from the no-arg constructor and the HTML resource is opened
        // each time an object is built.
        if (parameterTable[ROW_L1][KEY_COLUMN] == null) {
            // Open the resource file once for all the following labels
            htmlResLoader = new utilProperties(html_RESOURCE_NAME);
        }

        // Generic browser value fetch keys
        if (parameterTable[ROW_L1][KEY_COLUMN] == null) {
            // Each getString call passes a resource key and a literal label text. The returned
            // string becomes the name that parseCgiParameters compares with incoming keywords, so
            // changing the resource entry changes which posted field lands in this row.
            parameterTable[ROW_L1][KEY_COLUMN] = htmlResLoader.getString("formtable.l1"/* formtable.l1" */, "L1"); // Log L1
                                                                                                                   // key
                                                                                                                   // (transaction)
        }
        if (parameterTable[ROW_L2][KEY_COLUMN] == null) {
            parameterTable[ROW_L2][KEY_COLUMN] = htmlResLoader.getString("formtable.l2"/* formtable.l2" */, "L2"); // Log L2
                                                                                                                   // key
                                                                                                                   // (transaction)
        }
        if (parameterTable[ROW_L3][KEY_COLUMN] == null) {
            parameterTable[ROW_L3][KEY_COLUMN] = htmlResLoader.getString("formtable.l3"/* formtable.l3" */, "L3"); // Log L3
                                                                                                                   // key
                                                                                                                   // (transaction)
        }
        if (parameterTable[ROW_L4][KEY_COLUMN] == null) {
            parameterTable[ROW_L4][KEY_COLUMN] = htmlResLoader.getString("formtable.l4"/* formtable.l4" */, "L4"); // Log L4
                                                                                                                   // key
                                                                                                                   // (transaction)
        }
        if (parameterTable[ROW_L5][KEY_COLUMN] == null) {
            parameterTable[ROW_L5][KEY_COLUMN] = htmlResLoader.getString("formtable.l5"/* formtable.l5" */, "L5"); // Log L5
                                                                                                                   // key
                                                                                                                   // (transaction)
        }
        // Row 5 holds the Done button. getDoneKey returns this loaded name and getDoneValue
        // returns the value posted under it.
        if (parameterTable[ROW_DONE][KEY_COLUMN] == null) {
            parameterTable[ROW_DONE][KEY_COLUMN] = htmlResLoader.getString("formtable.done"/* formtable.done" */, "Done"); // Done button key
        }

        // The HTML loader is closed before the server loader is opened, so at most one loader is
        // open at a time; the reference is cleared after closing.
        if (htmlResLoader != null) {
            htmlResLoader.close();
            htmlResLoader = null;
        }

        // Common Button parameter keys label
        if (getFilename() == null) {
            // Open the resource file once for all the following labels
            srvResLoader = new utilProperties(server_RESOURCE_NAME);
        }
        // filenameLabel also signals that labels are loaded: the server resource is opened only
        // while it is null. Each label below is assigned only while its own getter still returns
        // null, so a construction after the first full load reads nothing from the resource.
        if (getFilename() == null) {
            filenameLabel = srvResLoader.getString("formtable.filename"/* formtable.filename" */, "Filename");
        }
        if (getDirectory() == null) {
            directoryLabel = srvResLoader.getString("formtable.directory"/* formtable.directory" */, "Directory");
        }
        if (getLogin() == null) {
            loginLabel = srvResLoader.getString("formtable.login"/* formtable.login" */, "Login");
        }
        if (getPassword() == null) {
            passwordLabel = srvResLoader.getString("formtable.password"/* formtable.password" */, "Password");
        }
        if (getSubmit() == null) {
            submitLabel = srvResLoader.getString("formtable.submit"/* formtable.submit" */, "Submit");
        }
        if (getChoice() == null) {
            choiceLabel = srvResLoader.getString("formtable.choice"/* formtable.choice" */, "Choice");
        }
        if (getWho() == null) {
            whoLabel = srvResLoader.getString("formtable.who"/* formtable.who" */, "Who");
        }
        if (getDate() == null) {
            dateLabel = srvResLoader.getString("formtable.date"/* formtable.date" */, "Date");
        }
        if (getSize() == null) {
            sizeLabel = srvResLoader.getString("formtable.size"/* formtable.size" */, "Size");
        }
        if (getCount() == null) {
            countLabel = srvResLoader.getString("formtable.count"/* formtable.count" */, "Count");
        }
        if (getHashcodeConflicts() == null) {
            hashcodeConflictsLabel = srvResLoader.getString("formtable.hashcodeConflicts"/* formtable.hashcodeConflicts */, "Hashcode Conflicts");
        }
        if (getData() == null) {
            dataLabel = srvResLoader.getString("formtable.data"/* formtable.data" */, "Data");
        }
        if (getCategoryIndex() == null) {
            categoryIndexLabel = srvResLoader.getString("formtable.categoryIndex"/* formtable.categoryIndex" */, "categoryIndex");
        }
        if (getUrl() == null) {
            urlLabel = srvResLoader.getString("formtable.url"/* formtable.url" */, "Url");
        }
        if (getOrganizationName() == null) {
            // Several labels from setup and administration keys carry a trailing colon in their
            // literal text. parseCgiParameters and getParameter compare names exactly after
            // decoding, so the posted field name must include that colon and any spaces to be
            // found.
            organizationNameLabel = srvResLoader.getString("setup.license.orgname.label"/* setup.license.orgname.label */, "Organization Name:");
        }
        if (getSerialNumber() == null) {
            serialNumberLabel = srvResLoader.getString("setup.license.sn.label"/* setup.license.sn.label */, "Serial Number:");
        }
        if (getActivationKey() == null) {
            activationKeyLabel = srvResLoader.getString("setup.license.key.label"/* setup.license.key.label */, "Activation Key:");
        }
        if (getProfiling() == null) {
            profilingLabel = srvResLoader.getString("formtable.profiling"/* formtable.profiling" */, "Profiling");
        }
        if (getAdministratorsAddress() == null) {
            administratorsAddressLabel = srvResLoader.getString("setup.email.settings.admin.label"/* setup.email.settings.admin.label */, "Administrators Address:");
        }
        if (getEmailServerName() == null) {
            emailServerNameLabel = srvResLoader.getString("setup.email.settings.server.label"/* setup.email.settings.server.label */, "Email Server Name:");
        }
        if (getPort() == null) {
            // The port label comes from a key in the directory-import section of the resource. The
            // e-mail setup getters and the directory setup alias getPortField therefore read the
            // same posted port field.
            portLabel = srvResLoader.getString("advancedsettings.gai.import.ldap.ldapsetup.ldapserverport.label", "Port:");
        }
        if (getEmailAddress() == null) {
            emailAddressLabel = srvResLoader.getString("formtable.emailAddress"/* formtable.emailAddress" */, "emailAddress");
        }
        if (getEnterUrl() == null) {
            enterUrlLabel = srvResLoader.getString("advancedsettings.categorysetup.checkurl.check.search.label"/* advancedsettings.categorysetup.checkurl.check.search.label */, "Enter URL");
        }
        if (getSmartFilterControlList() == null) {
            smartFilterControlListLabel = srvResLoader.getString("administration.urllist.supplemental.name.label"/* administration.urllist.supplemental.name.label */, "SmartFilter Control List");
        }
        if (getProxyFirewallType() == null) {
            proxyFirewallTypeLabel = srvResLoader.getString("setup.reporting.logfile.type.label"/* setup.reporting.logfile.type.label */, "Type of Proxy/Firewall:");
        }
        if (getLogfileDirectory() == null) {
            logfileDirectoryLabel = srvResLoader.getString("setup.reporting.logfile.dir.label"/* setup.reporting.logfile.dir.label */, "Logfile Directory:");
        }
        if (getLogfilePrefix() == null) {
            logfilePrefixLabel = srvResLoader.getString("setup.reporting.logfile.prefix.label"/* setup.reporting.logfile.prefix.label */, "Logfile Prefix:");
        }
        if (getLogfileDateFormat() == null) {
            logfileDateFormatLabel = srvResLoader.getString("setup.reporting.logfile.dateformat.label"/* setup.reporting.logfile.dateformat.label */, "Logfile Date Format:");
        }
        if (getAutomaticUpdate() == null) {
            automaticUpdateLabel = srvResLoader.getString("administration.urllist.download.auto.auto.label"/* administration.urllist.download.auto.auto.label */, "Automatic Update:");
        }
        if (getPrimaryProtocol() == null) {
            primaryProtocolLabel = srvResLoader.getString("setup.downloadsettings.primary.label"/* setup.downloadsettings.primary.label */, "Primary Protocol:");
        }
        if (getHttpUrl() == null) {
            httpUrlLabel = srvResLoader.getString("setup.downloadsettings.http.url.label"/* setup.downloadsettings.http.url.label */, "HTTP URL:");
        }
        if (getFtpServer() == null) {
            ftpServerLabel = srvResLoader.getString("setup.downloadsettings.ftp.server.label"/* setup.downloadsettings.ftp.server.label */, "FTP Server:");
        }
        if (getFtpLogin() == null) {
            // The label text for the FTP login and password mentions encryption. getFtpLoginValue
            // and getFtpPasswordValue still return the posted text exactly as decoded from the
            // query, because nothing in this class encrypts or decrypts it.
            ftpLoginLabel = srvResLoader.getString("setup.downloadsettings.ftp.login.label"/* setup.downloadsettings.ftp.login.label */, "FTP Login (encrypted):");
        }
        if (getFtpPassword() == null) {
            ftpPasswordLabel = srvResLoader.getString("setup.downloadsettings.ftp.pass.label"/* setup.downloadsettings.ftp.pass.label */, "FTP Password (encrypted):");
        }
        if (getFtpDirectory() == null) {
            ftpDirectoryLabel = srvResLoader.getString("setup.downloadsettings.ftp.dir.label"/* setup.downloadsettings.ftp.dir.label */, "FTP Directory:");
        }
        if (getDayOfWeek() == null) {
            dayOfWeekLabel = srvResLoader.getString("administration.urllist.download.auto.day.label"/* administration.urllist.download.auto.day.label */, "Day of Week:");
        }
        if (getMonthly() == null) {
            monthlyLabel = srvResLoader.getString("reports.master.run.frequency.monthly.label"/* reports.master.run.frequency.monthly.label */, "Monthly");
        }
        if (getHour() == null) {
            hourLabel = srvResLoader.getString("administration.urllist.download.auto.hour.label"/* administration.urllist.download.auto.hour.label */, "Hour:");
        }
        if (getAmPm() == null) {
            amPmLabel = srvResLoader.getString("formtable.ampm"/* formtable.ampm" */, "AMPM");
        }
        if (getConfirmationEmail() == null) {
            confirmationEmailLabel = srvResLoader.getString("administration.urllist.download.auto.confirm.label"/* administration.urllist.download.auto.confirm.label */, "Confirmation Email:");
        }
        if (getBoundNic() == null) {
            boundNicLabel = srvResLoader.getString("setup.downloadsettings.ftp.nic.label"/* setup.downloadsettings.ftp.nic.label */, "Bound To NIC Card:");
        }
        if (getBoundPort() == null) {
            boundPortLabel = srvResLoader.getString("setup.downloadsettings.ftp.port.label"/* setup.downloadsettings.ftp.port.label */, "Bound To Port:");
        }
        if (getStyle() == null) {
            styleLabel = srvResLoader.getString("advancedsettings.reportsettings.style.type.title"/* advancedsettings.reportsettings.style.type.title */, "Style");
        }
        if (getFilenameFormat() == null) {
            filenameFormatLabel = srvResLoader.getString("advancedsettings.reportsettings.fileformat.type.title"/* advancedsettings.reportsettings.fileformat.type.title */, "Filename Format");
        }
        if (getLanguage() == null) {
            languageLabel = srvResLoader.getString("advancedsettings.language.settings.select.label"/* advancedsettings.language.settings.select.label */, "Language:");
        }
        if (getOriginalCategoryName() == null) {
            originalCategoryNameLabel = srvResLoader.getString("advancedsettings.categorysetup.custom.edit.select.label"/* advancedsettings.categorysetup.custom.edit.select.label */, "Original Category Name:");
        }
        if (getNewCategoryName() == null) {
            newCategoryNameLabel = srvResLoader.getString("advancedsettings.categorysetup.custom.edit.rename.label"/* advancedsettings.categorysetup.custom.edit.rename.label */, "New Category Name:");
        }
        if (getSelectCategory() == null) {
            selectCategoryLabel = srvResLoader.getString("formtable.selectcat"/* formtable.selectcat" */, "SelectCategory");
        }
        if (getSupplementalUrlsLabel() == null) {
            supplementalUrlsLabel = srvResLoader.getString("advancedsettings.categorysetup.editurls.urllist.standard.label"/* advancedsettings.categorysetup.editurls.urllist.standard.label */, "Supplemental URLs:");
        }
        if (getCustomUrls() == null) {
            customUrlsLabel = srvResLoader.getString("advancedsettings.categorysetup.editurls.urllist.custom.label"/* advancedsettings.categorysetup.editurls.urllist.custom.label */, "Custom URLs:");
        }
        if (getExcludeUrlsLabel() == null) {
            excludeUrlsLabel = srvResLoader.getString("advancedsettings.categorysetup.excludeurls.label"/* advancedsettings.categorysetup.excludeurls.label */, "Exclude URLs:");
        }
        if (getBlockingMessage() == null) {
            blockingMessageLabel = srvResLoader.getString("advancedsettings.filtersettings.blockingmessage.location.title"/* advancedsettings.filtersettings.blockingmessage.location.title */, "Blocking Message Selection");
        }
        if (getWebPage() == null) {
            webPageLabel = srvResLoader.getString("formtable.webpage"/* formtable.webpage" */, "Web Page");
        }
        if (getSample() == null) {
            sampleLabel = srvResLoader.getString("formtable.sample"/* formtable.sample" */, "Sample");
        }
        if (getImport() == null) {
            importLabel = srvResLoader.getString("formtable.import"/* formtable.import" */, "Import");
        }
        if (getReportDelivery() == null) {
            reportDeliveryLabel = srvResLoader.getString("formtable.reportdelivery"/* formtable.reportdelivery" */, "reportdelivery");
        }
        if (getIdType() == null) {
            idTypeLabel = srvResLoader.getString("reports.master.settings.idtype.label"/* reports.master.settings.idtype.label */, "idType");
        }
        if (getIdPresentation() == null) {
            idPresentationLabel = srvResLoader.getString("formtable.idpresentation"/* formtable.idpresentation" */, "idpresentation");
        }
        if (getAbuseThresholding() == null) {
            abuseThresholdingLabel = srvResLoader.getString("reports.master.settings.thresholding.label"/* reports.master.settings.thresholding.label */, "Abuse Thresholding:");
        }
        if (getStartDate() == null) {
            startDateLabel = srvResLoader.getString("formtable.start.date"/* formtable.start.date" */, "StartDate");
        }
        if (getStartHour() == null) {
            startHourLabel = srvResLoader.getString("formtable.start.hour"/* formtable.start.hour" */, "StartHour");
        }
        if (getStartAmPm() == null) {
            startAmPmLabel = srvResLoader.getString("formtable.start.ampm"/* formtable.start.ampm" */, "StartAmPm");
        }
        if (getStopDate() == null) {
            stopDateLabel = srvResLoader.getString("formtable.stop.date"/* formtable.stop.date" */, "StopDate");
        }
        if (getStopHour() == null) {
            stopHourLabel = srvResLoader.getString("formtable.stop.hour"/* formtable.stop.hour" */, "StopHour");
        }
        if (getStopAmPm() == null) {
            stopAmPmLabel = srvResLoader.getString("formtable.stop.ampm"/* formtable.stop.ampm" */, "StopAmPm");
        }
        if (getHiddenStartDate() == null) {
            hiddenStartDateLabel = srvResLoader.getString("formtable.hidden.start.date"/* formtable.hidden.start.date" */, "HiddenStartDate");
        }
        if (getHiddenStopDate() == null) {
            hiddenStopDateLabel = srvResLoader.getString("formtable.hidden.stop.date"/* formtable.hidden.stop.date" */, "HiddenStopDate");
        }
        if (getDtstamp() == null) {
            dtstampLabel = srvResLoader.getString("formtable.hidden.dtstamp"/* formtable.hidden.dtstamp" */, "dtstamp");
        }
        if (getHitsVisits() == null) {
            hitsVisitsLabel = srvResLoader.getString("formtable.hitsvisits"/* formtable.hitsvisits" */, "HitsVisits");
        }
        if (getInheritance() == null) {
            inheritanceLabel = srvResLoader.getString("formtable.inheritance"/* formtable.inheritance" */, "Inheritance");
        }
        if (getMaximumIds() == null) {
            maximumIdsLabel = srvResLoader.getString("formtable.maximumIds"/* formtable.maximumIds" */, "maximumIds");
        }
        if (getFrequency() == null) {
            frequencyLabel = srvResLoader.getString("reports.master.run.frequency.title"/* reports.master.run.frequency.title */, "Frequency");
        }
        if (getSelectedGroups() == null) {
            // The selected-groups and selected-ids labels, together with their identity partners
            // below, are the keys that setSelectedGroupsAndIdsArray and
            // getSelectedGroupsAndIdsArray read. A screen must post names and identities under
            // exactly these keys.
            selectedGroupsLabel = srvResLoader.getString("formtable.groups.selected.visualName", "selectedGroups");
        }
        if (getSelectedGroupsIdentity() == null) {
            selectedGroupsIdentityLabel = srvResLoader.getString("formtable.groups.selected.identity", "selectedGroupsIdentity");
        }
        if (getSelectedIds() == null) {
            selectedIdsLabel = srvResLoader.getString("formtable.ids.selected.visualName", "selectedIDs");
        }
        if (getSelectedIdsIdentity() == null) {
            selectedIdsIdentityLabel = srvResLoader.getString("formtable.ids.selected.identity", "selectedIDsIdentity");
        }
        if (getCurrentGroup() == null) {
            currentGroupLabel = srvResLoader.getString("advancedsettings.reportsettings.reportd.group.current.label"/* advancedsettings.reportsettings.reportd.group.current.label */, "Current Group:");
        }
        if (getCurrentGroupIdentity() == null) {
            currentGroupIdentityLabel = srvResLoader.getString("formtable.current.group.identity"/* formtable.current.group.identity */, "currentGroupIdentity");
        }
        if (getCurrentGroupOrId() == null) {
            currentGroupOrIdLabel = srvResLoader.getString("formtable.current.grouporid.visualName"/* formtable.current.grouporid.visualName */, "Current Group or ID");
        }
        if (getCurrentGroupOrIdIdentity() == null) {
            currentGroupOrIdIdentityLabel = srvResLoader.getString("formtable.current.grouporid.identity"/* formtable.current.grouporid.identity */, "currentGroupOrIdIdentity");
        }
        if (getDirectoryOrFilename() == null) {
            directoryOrFilenameLabel = srvResLoader.getString("formtable.directoryorfilename"/* formtable.directoryorfilename" */, "Directory_or_Filename");
        }
        if (getAccountName() == null) {
            // Like the other setup labels, the account name key ends with a colon, so the posted
            // field name must include it to be found by getAccountNameValue.
            accountNameLabel = srvResLoader.getString("administration.accessaccounts.create.accountname"/* administration.accessaccounts.create.accountname */, "Account Name:");
        }
        if (getFullName() == null) {
            fullNameLabel = srvResLoader.getString("formtable.fullName"/* formtable.fullName" */, "fullName");
        }
        if (getAccountType() == null) {
            accountTypeLabel = srvResLoader.getString("formtable.accountType"/* formtable.accountType" */, "accountType");
        }
        if (getEdit() == null) {
            editLabel = srvResLoader.getString("formtable.edit"/* formtable.edit" */, "Edit");
        }
        if (getDelete() == null) {
            deleteLabel = srvResLoader.getString("formtable.delete"/* formtable.delete" */, "Delete");
        }
        if (getReportCategories() == null) {
            reportCategoriesLabel = srvResLoader.getString("formtable.reportCategories"/* formtable.reportCategories" */, "Type of Categorization");
        }
        if (getCategories() == null) {
            categoriesLabel = srvResLoader.getString("reports.master.categories.selection.label"/* reports.master.categories.selection.label */, "Categories:");
        }
        if (getGroupOrIdName() == null) {
            groupOrIdNameLabel = srvResLoader.getString("formtable.groupOrIdName"/* formtable.groupOrIdName" */, "Name");
        }
        if (getGroupOrIdType() == null) {
            groupOrIdTypeLabel = srvResLoader.getString("formtable.groupOrIdType"/* formtable.groupOrIdType" */, "Type");
        }
        if (getDestinationGroup() == null) {
            destinationGroupLabel = srvResLoader.getString("formtable.destinationGroup"/* formtable.destinationGroup" */, "destinationGroup");
        }
        if (getBlockedContent() == null) {
            blockedContentLabel = srvResLoader.getString("formtable.blockedContent"/* formtable.blockedContent" */, "blockedContent");
        }
        if (getBlockedExtensions() == null) {
            blockedExtensionsLabel = srvResLoader.getString("formtable.blockedExtensions"/* formtable.blockedExtensions" */, "blockedExtensions");
        }
        if (getAnimation() == null) {
            animationLabel = srvResLoader.getString("formtable.animation"/* formtable.animation" */, "animation");
        }
        if (getAudio() == null) {
            audioLabel = srvResLoader.getString("formtable.audio"/* formtable.audio" */, "audio");
        }
        if (getDocs() == null) {
            docsLabel = srvResLoader.getString("formtable.docs"/* formtable.docs" */, "docs");
        }
        if (getDownloads() == null) {
            downloadsLabel = srvResLoader.getString("formtable.downloads"/* formtable.downloads" */, "downloads");
        }
        if (getImages() == null) {
            imagesLabel = srvResLoader.getString("formtable.images"/* formtable.images" */, "images");
        }
        if (getScripts() == null) {
            scriptsLabel = srvResLoader.getString("formtable.scripts"/* formtable.scripts" */, "scripts");
        }
        if (getSpyware() == null) {
            spywareLabel = srvResLoader.getString("formtable.spyware"/* formtable.spyware" */, "spyware");
        }
        if (getVideo() == null) {
            videoLabel = srvResLoader.getString("formtable.video"/* formtable.video" */, "video");
        }
        if (getServerName() == null) {
            serverNameLabel = srvResLoader.getString("formtable.serverName"/* formtable.serverName" */, "serverName");
        }
        if (getId() == null) {
            idLabel = srvResLoader.getString("formtable.id"/* formtable.id" */, "ID");
        }
        // parent1 to parent6 are six separate keys loaded from six resource entries, each read by
        // its own getter pair and by the import aliases near the end of the class.
        if (getParent1() == null) {
            parent1Label = srvResLoader.getString("formtable.parent1"/* formtable.parent1" */, "parent1");
        }
        if (getParent2() == null) {
            parent2Label = srvResLoader.getString("formtable.parent2"/* formtable.parent2" */, "parent2");
        }
        if (getParent3() == null) {
            parent3Label = srvResLoader.getString("formtable.parent3"/* formtable.parent3" */, "parent3");
        }
        if (getParent4() == null) {
            parent4Label = srvResLoader.getString("formtable.parent4"/* formtable.parent4" */, "parent4");
        }
        if (getParent5() == null) {
            parent5Label = srvResLoader.getString("formtable.parent5"/* formtable.parent5" */, "parent5");
        }
        if (getParent6() == null) {
            parent6Label = srvResLoader.getString("formtable.parent6"/* formtable.parent6" */, "parent6");
        }
        if (getDelimiter() == null) {
            delimiterLabel = srvResLoader.getString("formtable.delimiter"/* formtable.delimiter" */, "delimiter");
        }
        if (getDelimiterChar() == null) {
            delimiterCharLabel = srvResLoader.getString("formtable.delimiterChar"/* formtable.delimiterChar" */, "delimiterChar");
        }
        if (getLdapServerUrl() == null) {
            ldapServerUrlLabel = srvResLoader.getString("formtable.ldap.serverurl"/* formtable.ldap.serverurl */, "Active Directory Server URL");
        }
        if (getLdapAuthType() == null) {
            ldapAuthTypeLabel = srvResLoader.getString("formtable.ldap.authenticationtype"/* formtable.ldap.authenticationtype */, "Authentication Type");
        }
        if (getLdapLoginDn() == null) {
            ldapLoginDnLabel = srvResLoader.getString("formtable.ldap.logindistinguishedname"/* formtable.ldap.logindistinguishedname */, "Login Distinguished Name");
        }
        if (getLdapGroupBy() == null) {
            ldapGroupByLabel = srvResLoader.getString("formtable.ldap.groupby"/* formtable.ldap.groupby */, "Group By");
        }
        if (getLdapUseGroups() == null) {
            ldapUseGroupsLabel = srvResLoader.getString("formtable.ldap.usegroups"/* formtable.ldap.usegroups */, "Groups");
        }
        if (getLdapAuto() == null) {
            ldapAutoLabel = srvResLoader.getString("formtable.ldap.auto"/* formtable.ldap.auto */, "Automatic");
        }
        if (getWizardValue() == null) {
            wizardValueLabel = srvResLoader.getString("formtable.wizardvalue"/* formtable.wizardvalue" */, "wizardValue");
        }
        if (getWizardNext() == null) {
            wizardNextLabel = srvResLoader.getString("formtable.wizardnext"/* formtable.wizardnext" */, "wizardNext");
        }
        if (getWizardPrevious() == null) {
            wizardPreviousLabel = srvResLoader.getString("formtable.wizardprevious"/* formtable.wizardprevious" */, "wizardPrevious");
        }
        if (getJobQueueSelected() == null) {
            jobQueueSelectedLabel = srvResLoader.getString("formtable.jobqueueselected"/* formtable.jobqueueselected" */, "selectedjobs");
        }
        if (getXmlGenAll() == null) {
            xmlGenAllLabel = srvResLoader.getString("formtable.xmlgenall"/* formtable.xmlgenall" */, "xmlgenall");
        }
        if (getXmlErrorReport() == null) {
            xmlErrorReportLabel = srvResLoader.getString("formtable.xmlerrorreport"/* formtable.xmlerrorreport" */, "xmlerrorreport");
        }
        if (getXmlDelete() == null) {
            xmlDeleteLabel = srvResLoader.getString("formtable.xmldelete"/* formtable.xmldelete" */, "xmldelete");
        }
        if (getSapCommPort() == null) {
            sapCommPortLabel = srvResLoader.getString("formtable.sapcommunicationport"/* formtable.sapcommunicationport" */, "sapcommunicationport");
        }
        if (getSapUseLoginNames() == null) {
            sapUseLoginNamesLabel = srvResLoader.getString("formtable.sapuseloginnames"/* formtable.sapuseloginnames" */, "sapuseloginnames");
        }
        if (getSapDomainName() == null) {
            sapDomainNameLabel = srvResLoader.getString("formtable.sapdomainname"/* formtable.sapdomainname" */, "sapdomainname");
        }
        if (getSapDnsDomainName() == null) {
            sapDnsDomainNameLabel = srvResLoader.getString("formtable.sapdnsdomainname"/* formtable.sapdnsdomainname" */, "sapdnsdomainname");
        }
        if (getSapServerName() == null) {
            sapServerNameLabel = srvResLoader.getString("formtable.sapservername"/* formtable.sapservername" */, "sapservername");
        }
        if (getSapDnsHostName() == null) {
            sapDnsHostNameLabel = srvResLoader.getString("formtable.sapdnshostname"/* formtable.sapdnshostname" */, "sapdnshostname");
        }
        if (getImportDataStatus() == null) {
            importDataStatusLabel = srvResLoader.getString("formtable.importDataStatus"/* formtable.importDataStatus" */, "importDataStatus");
        }
        if (getImportDataAuto() == null) {
            importDataAutoLabel = srvResLoader.getString("formtable.importDataAuto"/* formtable.importDataAuto" */, "importDataAuto");
        }
        if (getVisitFilterStatus() == null) {
            visitFilterStatusLabel = srvResLoader.getString("formtable.visitFilterStatus"/* formtable.visitFilterStatus" */, "visitFilterStatus");
        }

        // Policy Editor Label values
        if (getPolicySelectFilter() == null) {
            // The policy editor posts one select field per policy component. These keys are read
            // back through the filter, content, protocol, threshold, display-categories and
            // max-ids aliases at the end of the class.
            policySelectFilterLabel = srvResLoader.getString("formtable.policySelectFilter"/* formtable.policySelectFilter" */, "policySelectFilter");
        }
        if (getPolicySelectContent() == null) {
            policySelectContentLabel = srvResLoader.getString("formtable.policySelectContent"/* formtable.policySelectContent" */, "policySelectContent");
        }
        if (getPolicySelectProtocol() == null) {
            policySelectProtocolLabel = srvResLoader.getString("formtable.policySelectProtocol"/* formtable.policySelectProtocol" */, "policySelectProtocol");
        }
        if (getPolicySelectThreshold() == null) {
            policySelectThresholdLabel = srvResLoader.getString("formtable.policySelectThreshold"/* formtable.policySelectThreshold" */, "policySelectThreshold");
        }
        if (getPolicySelectDisplayCats() == null) {
            policySelectDisplayCatsLabel = srvResLoader.getString("formtable.policySelectDisplayCats"/* formtable.policySelectDisplayCats" */, "policySelectDisplayCats");
        }
        if (getPolicySelectMaxIds() == null) {
            policySelectMaxIdsLabel = srvResLoader.getString("formtable.policySelectMaxIds"/* formtable.policySelectMaxIds" */, "policySelectMaxIds");
        }
        if (getPolicySelect() == null) {
            policySelectLabel = srvResLoader.getString("formtable.policySelect"/* formtable.policySelect" */, "policySelect");
        }
        if (getPolicyName() == null) {
            policyNameLabel = srvResLoader.getString("formtable.policyName"/* formtable.policyName" */, "policyName");
        }

        // Network labels
        if (getNetworkBootProto() == null) {
            // Network keys come in two groups, those read as network fields and those read as
            // local fields. The wan and lan aliases near the end of the class map onto them.
            networkBootProtoLabel = srvResLoader.getString("formtable.network.wbootproto"/* formtable.network.wbootproto" */, "wbootprotocol");
        }
        if (getNetworkIpAddress() == null) {
            networkIpAddressLabel = srvResLoader.getString("formtable.network.wipaddress"/* formtable.network.wipaddress" */, "wipaddr");
        }
        if (getNetworkSubnet() == null) {
            networkSubnetLabel = srvResLoader.getString("formtable.network.wsubnet"/* formtable.network.wsubnet" */, "wsubnet");
        }
        if (getLocalBootProto() == null) {
            localBootProtoLabel = srvResLoader.getString("formtable.network.lbootproto"/* formtable.network.lbootproto" */, "lbootprotocol");
        }
        if (getLocalIpAddress() == null) {
            localIpAddressLabel = srvResLoader.getString("formtable.network.lipaddress"/* formtable.network.lipaddress" */, "lipaddr");
        }
        if (getLocalSubnet() == null) {
            localSubnetLabel = srvResLoader.getString("formtable.network.lsubnet"/* formtable.network.lsubnet" */, "lsubnet");
        }
        if (getGateway() == null) {
            gatewayLabel = srvResLoader.getString("formtable.network.gateway"/* formtable.network.gateway */, "gateway");
        }
        if (getHostname() == null) {
            hostnameLabel = srvResLoader.getString("formtable.network.hostname"/* formtable.network.hostname */, "hostname");
        }
        if (getDnsDomain() == null) {
            dnsDomainLabel = srvResLoader.getString("formtable.network.dnsdomain"/* formtable.network.dnsdomain */, "dnsdomain");
        }
        if (getDns1() == null) {
            dns1Label = srvResLoader.getString("formtable.network.dns1"/* formtable.network.dns1 */, "dns1");
        }
        if (getDns2() == null) {
            dns2Label = srvResLoader.getString("formtable.network.dns2"/* formtable.network.dns2 */, "dns2");
        }
        if (getDns3() == null) {
            dns3Label = srvResLoader.getString("formtable.network.dns3"/* formtable.network.dns3 */, "dns3");
        }
        if (getNat() == null) {
            natLabel = srvResLoader.getString("formtable.network.nat"/* formtable.network.nat */, "nat");
        }
        if (getForward() == null) {
            forwardLabel = srvResLoader.getString("formtable.network.forward"/* formtable.network.forward */, "forward");
        }
        if (getRedirect() == null) {
            redirectLabel = srvResLoader.getString("formtable.network.redirect"/* formtable.network.redirect */, "redirect");
        }
        if (getBlocking() == null) {
            blockingLabel = srvResLoader.getString("formtable.network.blocking"/* formtable.network.blocking */, "blocking");
        }
        if (getDhcp() == null) {
            dhcpLabel = srvResLoader.getString("formtable.network.dhcp"/* formtable.network.dhcp */, "dhcp");
        }
        if (getShutdown() == null) {
            shutdownLabel = srvResLoader.getString("formtable.network.shutdown"/* formtable.network.shutdown */, "shutdown");
        }
        if (getLoggerRemote() == null) {
            loggerRemoteLabel = srvResLoader.getString("formtable.logger.loggerremote"/* formtable.logger.loggerremote */, "loggerremote");
        }
        if (getAddLogFiles() == null) {
            addLogFilesLabel = srvResLoader.getString("formtable.logger.addlogfiles"/* formtable.logger.addlogfiles */, "addlogfiles");
        }
        if (getLoggingStyle() == null) {
            loggingStyleLabel = srvResLoader.getString("formtable.logger.loggingstyle"/* formtable.logger.loggingstyle */, "loggingstyle");
        }
        if (getRemoteBindAddress() == null) {
            remoteBindAddressLabel = srvResLoader.getString("formtable.logger.remotebindaddress"/* formtable.logger.remotebindaddress */, "bindaddress");
        }
        if (getThreadLimit() == null) {
            threadLimitLabel = srvResLoader.getString("formtable.threadLimit"/* formtable.threadLimit" */, "threadLimit");
        }
        if (getRuleProtocol() == null) {
            ruleProtocolLabel = srvResLoader.getString("formtable.network.rules.protocol"/* formtable.network.rules.protocol */, "protocol");
        }
        if (getRuleExtIp() == null) {
            ruleExtIpLabel = srvResLoader.getString("formtable.network.rules.extip"/* formtable.network.rules.extip */, "extip");
        }
        if (getRuleIntIp() == null) {
            ruleIntIpLabel = srvResLoader.getString("formtable.network.rules.intip"/* formtable.network.rules.intip */, "intip");
        }
        if (getRuleLowPort() == null) {
            ruleLowPortLabel = srvResLoader.getString("formtable.network.rules.lowport"/* formtable.network.rules.lowport */, "lowport");
        }
        if (getRuleHighPort() == null) {
            ruleHighPortLabel = srvResLoader.getString("formtable.network.rules.highport"/* formtable.network.rules.highport */, "highport");
        }

        // Monitor labels
        if (getGaiFilter() == null) {
            // The monitor keys are read by the real-time monitor aliases and by the all-categories
            // aliases of the report screens.
            gaiFilterLabel = srvResLoader.getString("formtable.monitor.gaifilter"/* formtable.monitor.gaifilter */, "gaiFilter");
        }
        if (getCatFilter() == null) {
            catFilterLabel = srvResLoader.getString("formtable.monitor.catfilter"/* formtable.monitor.catfilter */, "catFilter");
        }
        if (getReset() == null) {
            resetLabel = srvResLoader.getString("formtable.monitor.reset"/* formtable.monitor.reset */, "reset");
        }
        if (getTracking() == null) {
            trackingLabel = srvResLoader.getString("formtable.monitor.tracking"/* formtable.monitor.tracking */, "tracking");
        }
        if (getMaxResults() == null) {
            maxResultsLabel = srvResLoader.getString("formtable.monitor.maxresults"/* formtable.monitor.maxresults */, "maxResults");
        }
        if (getUpdateFrequency() == null) {
            updateFrequencyLabel = srvResLoader.getString("formtable.monitor.updatefreq"/* formtable.monitor.updatefreq */, "updateFrequency");
        }
        if (getLogfileConfig() == null) {
            logfileConfigLabel = srvResLoader.getString("formtable.logfileconfiguration"/* formtable.logfileconfiguration */, "logfileConfiguration");
        }
        if (getUngrouped() == null) {
            ungroupedLabel = srvResLoader.getString("formtable.ldap.ungrouped"/* formtable.ldap.ungrouped */, "ungrouped");
        }
        if (getUrlDetails() == null) {
            urlDetailsLabel = srvResLoader.getString("formtable.urlDetails"/* formtable.urlDetails" */, "urlDetails");
        }
        if (getReportType() == null) {
            reportTypeLabel = srvResLoader.getString("formtable.reportType"/* formtable.reportType" */, "reportType");
        }

        // Common Button parameter keys label
        if (getXx() == null) {
            // xxLabel is loaded last. isKnownLabel tests it as the final named label before it
            // falls back to numbered labels.
            xxLabel = srvResLoader.getString("formtable.XX"/* formtable.XX" */, "XX");
        }

        // Cleanup resource file
        if (srvResLoader != null) {
            // The server loader exists only if filenameLabel was null on entry; otherwise it was
            // never opened and this block is skipped.
            srvResLoader.close();
            srvResLoader = null;
        }
    }

    /** Clear the form parameter table
     */
    private void clearParameterTable() {
        // Only the value column is reset to EMPTY_VALUE. The keys loaded by initLabels stay, so
        // the same table can take a new query.
        for (int i = 0; i < parameterTable.length; i++) {
            parameterTable[i][VALUE_COLUMN] = EMPTY_VALUE;
        }
        // With the map dropped, getParameter returns EMPTY_VALUE through its caught
        // NullPointerException, and setParameter and hasYesValue fail until parseCgiParameters
        // builds a new map.
        cgiParameters = null;
    }
    
    /**
     * Extracts all parameters from a query string and stores them into the
     * parameterTable for fast lookups. Attempts to accommodate L?=value
     * instances for multi selection lists.
     * @param queryString
     * @return true if OK, false if not.
     */
    public boolean parseCgiParameters(String queryString) {
        // No path sets this to false, so the method returns true for any input that does not
        // throw.
        boolean retValue = true; // Assume success
        String LOG_TAG = "parseCgiParameters";

        String cgiKeyword = "";
        StringBuffer cgiValue = new StringBuffer();

        int equalsCharPos = -1;
        String[] argsList = null;

        String keywordString = null;
        String valueString = null;

        String nextKeyword = null;
        String nextValue = null;

        boolean isValueAdded = false;

        /* First, clear the parameters table and create a new hashmap object */
        clearParameterTable();

        // Split & decode the query string into parameter values.
        argsList = StringUtil.unpackProtocolToArray(queryString, getSeparator());

        // Make sure that there is something to split.
        if (argsList.length <= 0) {
            // An empty split still gets a fresh map, so later getParameter calls scan an empty map
            // and return EMPTY_VALUE instead of failing on null.
            cgiParameters = new ObjectHashMap();
        } else {
            // The capacity is twice the number of split entries; for example, three pairs give 6.
            // Folding repeated keywords only lowers the number of entries actually stored.
            cgiParameters = new ObjectHashMap(argsList.length * 2);
        }

        // Loop through the parameters, add them to the hashmap
        keywordString = "___NONE___"; // Initialize to empty
        // valueString stays null until the first keyword goes to the map. After that it only acts
        // as a non-null flag for the final flush, and its text is never read.
        valueString = null;
        // Worked example with labels L1 to L5 as keys, for the query
        // L1=rep&L3=run&grp=a&grp=b&_x=1. L1 and L3 match rows 0 and 2 and are stored there. grp
        // starts an accumulation with a. The second grp skips the table lookup and appends a
        // newline and b. _x is dropped because of its underscore. After the loop, grp is put with
        // the text a, newline, b.
        for (int i = 0; i < argsList.length; i++) {

            // Must use initial keyword strings to allow for extraction on no match case.
            nextKeyword = "EMPTY";
            // Both start as EMPTY, so an entry with no '=' at index 1 or later, such as flag or
            // =v, is handled as keyword EMPTY with value EMPTY and may itself end up in the map
            // under EMPTY.
            nextValue = "EMPTY";

            // Pull out the keyword=value
            equalsCharPos = argsList[i].indexOf("=");
            // An index of 0 means the entry begins with '=' and has no keyword, so it is treated
            // like an entry with no '=' at all.
            if (equalsCharPos > 0) {
                // Get the keyword value
                nextKeyword = StringUtil.decodeUtf8Url(argsList[i].substring(0, equalsCharPos));
                // Everything after the first '=' is the value, so a=b=c gives keyword a and value
                // b=c. Keyword and value are URL-decoded separately, which lets an encoded '='
                // inside either survive.
                nextValue = StringUtil.decodeUtf8Url(argsList[i].substring(equalsCharPos + 1, argsList[i].length()));
            }
            // Decoding can give an empty string, for example for k=. It is replaced by EMPTY so
            // that a field posted blank and a field not posted look the same to getParameter and
            // isParameterEmpty.
            if (nextKeyword.equals("")) {
                nextKeyword = "EMPTY";
            }
            if (nextValue.equals("")) {
                nextValue = "EMPTY";
            }

            // Only the keyword and the value's length are logged, so posted text never reaches
            // this log line.
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(LOG_SOURCE, LOG_TAG, "keyword=(" + nextKeyword + "), value size=(" + nextValue.length() + ")");
            }

            // Add the found keyword/value to the parameters list, multiple values
            // are separated with a newline.
            isValueAdded = false;
            // A keyword equal to the previous entry's skips the table. So a table keyword repeated
            // back to back, as in L3=a&L3=b, stores a in row 2 and sends b to the map under L3.
            // Repeats with a different keyword between them are joined in the row instead.
            if (!nextKeyword.equals(keywordString)) {
                // The non-short-circuit & evaluates both sides, but the loop still stops after the
                // first matching row because isValueAdded becomes true. So if two rows shared a
                // key, only the lower row would receive values.
                for (int j = 0; (!isValueAdded) & j < parameterTable.length; j++) {
                    // A null key, as left by the boolean constructor, never equals a keyword, so
                    // in that case no row is filled.
                    if (nextKeyword.equals(parameterTable[j][KEY_COLUMN])) {
                        // Find the proper slot to add the value data
                        if (parameterTable[j][VALUE_COLUMN].equals(EMPTY_VALUE)) {
                            parameterTable[j][VALUE_COLUMN] = nextValue;
                        } else {
                            parameterTable[j][VALUE_COLUMN] += "\n";
                            parameterTable[j][VALUE_COLUMN] += nextValue;
                        }
                        isValueAdded = true;
                    }
                }
            }

            // Keywords beginning with '_' are dropped entirely when they miss the table, so such
            // fields are never reachable through getParameter. A keyword starting with '_' that
            // equals a table key is still stored in its row.
            if (!isValueAdded && !nextKeyword.startsWith("_")) {
                // If it was not a common keyword add it to the parms list
                if (valueString == null) {
                    // The first map keyword starts the accumulator; nothing is put into the map
                    // until a different keyword arrives or the loop ends.
                    cgiKeyword = nextKeyword;
                    cgiValue = new StringBuffer(nextValue);
                    valueString = "xyzzy_plugh"; // Marks that a value is being accumulated
                } else if (nextKeyword.equals(cgiKeyword)) {
                    // Add new cgi value.
                    cgiValue.append("\n");
                    cgiValue.append(nextValue);
                } else {
                    // Set it
                    cgiParameters.put(cgiKeyword, cgiValue.toString());
                    // Start a new one
                    cgiKeyword = nextKeyword;
                    // A different keyword flushes the previous accumulation with put and starts a
                    // new one, so only runs of equal keywords are joined. With g=1&h=2&g=3, put is
                    // called for g with 1, then for h with 2, and after the loop for g again with
                    // 3.
                    cgiValue = new StringBuffer(nextValue);
                }

            }

            // Save the current keyword to skip the table lookup for repeats.
            keywordString = nextKeyword;
        }

        // Finish up any accumulations
        if (valueString != null) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(LOG_SOURCE, LOG_TAG, "Final Add:keyword(" + cgiKeyword + "),values size(" + cgiValue.toString().length() + ")");
            }
            // Flushes the last accumulation, which the loop never puts because it flushes only
            // when a new keyword arrives.
            cgiParameters.put(cgiKeyword, cgiValue.toString());
        }

        return (retValue);
    }

    /** Check the L3 and L4 values to see if they match a valid flag.
     * @param regExpr
     * @return True if it matches, false if not
     */
    public boolean matchesAnyFlag(String regExpr) {
        // L3 is checked before L4, and a match in either gives true. isFlagValue compares with
        // String.equals, so regExpr is matched as literal text, not as a pattern; for example,
        // "run" matches only a row holding exactly run.
        boolean ret = false;

        // Check to see if the regExpr matches a flagged value
        if (isFlagValue(3, regExpr)) {
            ret = true;
        } else if (isFlagValue(4, regExpr)) {
            ret = true;
        }

        return (ret);
    }

    /**
     * @param row
     * @param regExpr
     * @return True if the value matched, false if not
     */
    public boolean isFlagValue(int row, String regExpr) {
        String LOG_TAG = "isFunction";

        boolean ret = false; // Assume failure
        // Starts at 0, so any row outside 1 to 5 falls through the chain and compares the L1
        // value.
        int valueIndex = 0;

        // Map the row number to its table index
        if (row == 1) {
            valueIndex = BrowserCgiData.ROW_L1; // Index to L1 value for this
                                                // function
        } else if (row == 2) {
            valueIndex = BrowserCgiData.ROW_L2; // Index to L2 value for this
                                                // function
        } else if (row == 3) {
            valueIndex = BrowserCgiData.ROW_L3; // Index to L3 value for this
                                                // function
        } else if (row == 4) {
            valueIndex = BrowserCgiData.ROW_L4; // Index to L4 value for this
                                                // function
        } else if (row == 5) {
            valueIndex = BrowserCgiData.ROW_L5; // Index to L5 value for this
                                                // function
        }

        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, LOG_TAG, "keyword=value(" + parameterTable[valueIndex][KEY_COLUMN] + "=" + parameterTable[valueIndex][VALUE_COLUMN] + ")");
        }

        // Compare the selected button against the reference value
        if (parameterTable[valueIndex][VALUE_COLUMN].equals(regExpr)) {
            // This is an exact, case-sensitive comparison with the whole stored value. A row
            // holding several newline-joined values never equals a single flag, and a null regExpr
            // gives false.
            ret = true;
        }

        return (ret);
    }

    /**
      * @return Max number of common parameters
     */
    public int getParameterCount() {

        // Always 6 for the table defined above: five L rows and Done. Callers can loop from 0 to
        // count minus one over getParameterKey and getParameterValue.
        return (parameterTable.length);
    }

    /**
     * @param i
     * @return The value at index i
     */
    public String getParameterValue(int i) {
        String LOG_TAG = "parameterGet";
        String parameterValue = "";

        // Trimmed, unlike getL1Value and the other raw row getters. An index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        parameterValue = parameterTable[i][VALUE_COLUMN].trim();

        return (parameterValue);
    }

    /**
     * @param label
     * @return The cgi value for the key
     */
    public String getParameter(String label) {
        // Starts as EMPTY_VALUE, which both marks a miss and keeps the loop below running.
        String value = EMPTY_VALUE; // Assume failure
        String LOG_TAG = "parameterGet";

        try {
            String nextKeyword = "";
            String nextValue = "";
            // Walks keys and elements side by side, which relies on both enumerations visiting
            // entries in the same order. A null cgiParameters throws here, and the exception is
            // caught below.
            Enumeration cgiKeyword = cgiParameters.keys();
            Enumeration cgiValue = cgiParameters.elements();

            // Stops at the first key equal to label. The scan is linear, so its cost grows with
            // the number of posted fields. A null label never matches and yields EMPTY_VALUE.
            while (value.equals(EMPTY_VALUE) & cgiKeyword.hasMoreElements()) {
                nextKeyword = (String) cgiKeyword.nextElement();
                nextValue = (String) cgiValue.nextElement();
                if (nextKeyword.equals(label)) {
                    // Trimming removes leading and trailing whitespace, including a trailing
                    // newline from joined multi-values. A stored value that trims to EMPTY keeps
                    // the loop going, with the same result as a miss.
                    value = nextValue.trim();
                }
            }
        } catch (NullPointerException npe) {
            // Reached when no parse has happened since construction or clearParameterTable, so
            // reads before parsing return EMPTY_VALUE instead of failing.
            value = EMPTY_VALUE;
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_SOURCE, LOG_TAG, e);
            }
            // Any other failure, such as a ClassCastException from a non-String entry placed in
            // the public map, is logged and also reported as EMPTY_VALUE.
            value = EMPTY_VALUE;
        }

        if (logging.getInstance().pmedReady()) {
            // As in the parse logging, only the length of the result is logged, not the text.
            logging.getInstance().pmed(LOG_SOURCE, LOG_TAG, "keyword=(" + label + "), value size=(" + value.length() + ")");
        }
        return (value);

    }

    public void setParameter(String keyword, String value) {
        // Needs the map, so it must follow parseCgiParameters; with cgiParameters null it throws
        // NullPointerException. A keyword set here is found by getParameter and its Value getters,
        // but never by the table-row getters.
        cgiParameters.put(keyword, value);

        if (logging.getInstance().pdebugReady()) {
            // This debug line writes the value itself, unlike the parse and lookup logging, which
            // write only lengths.
            logging.getInstance().pdebug(LOG_SOURCE, "parameterSet", "OK:set cgi parameter:keyword(" + keyword + "),value(" + value + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            // The whole map is written at debug level on every call, so its size in the log grows
            // with the number of posted fields.
            logging.getInstance().pdebug(LOG_SOURCE, "parameterSet", "cgi parameters:toString(" + cgiParameters.toString() + ")");
        }
    }
    
    /**
     * @param i
     * @return The key at index i
     */
    public String getParameterKey(int i) {
        String parameterKey = ""; // Assume failure

        // Returns null for every row when labels were not loaded, as after the boolean
        // constructor.
        parameterKey = parameterTable[i][KEY_COLUMN];

        return (parameterKey);
    }

    /**
     * @param i
     * @return True if parameter is empty, false if not
     */
    public boolean isParameterEmpty(int i) {
        boolean retValue = false;

        // True only for the exact EMPTY marker. The value is not trimmed here, unlike in
        // getParameterValue.
        if (parameterTable[i][VALUE_COLUMN].equals(EMPTY_VALUE)) {
            retValue = true;
        }

        return (retValue);
    }

    /**
     * Determines if the parameter is empty
     * @param key
     * @return True if empty
     */
    public boolean isParameterEmpty(String key) {
        String LOG_TAG = "isDataEmpty";
        boolean ret = false;

        // Also true when the key was never posted, was posted blank (stored as EMPTY by
        // parseCgiParameters), or cgiParameters is null, because getParameter returns EMPTY_VALUE
        // in all of those cases.
        if (getParameter(key).equals(EMPTY_VALUE)) {
            ret = true;
        }

        return ret;
    }

    /**
     * @return The contents of the specified L# transact field.
     */
    public String getL1Value() {
        // The raw row value, not trimmed: EMPTY_VALUE when L1 was not posted, or several values
        // joined with newlines when it was posted more than once.
        return parameterTable[ROW_L1][VALUE_COLUMN];
    }

    /**
     * @return The contents of the specified L# transact field.
     */
    public String getL2Value() {
        return parameterTable[ROW_L2][VALUE_COLUMN];
    }

    /**
     * @return The contents of the specified L# transact field.
     */
    public String getL3Value() {
        return parameterTable[ROW_L3][VALUE_COLUMN];
    }

    /**
     * @return The contents of the specified L# transact field.
     */
    public String getL4Value() {
        return parameterTable[ROW_L4][VALUE_COLUMN];
    }

    /**
     * @return The contents of the specified L# transact field.
     */
    public String getL5Value() {
        return parameterTable[ROW_L5][VALUE_COLUMN];
    }

    /**
     * @return The done button return key.
     */
    public String getDoneKey() {
        // The key, not the value: the resource-loaded name of the Done field, or null when
        // initLabels did not run.
        return parameterTable[ROW_DONE][KEY_COLUMN];
    }

    /**
     * @return The done button return value.
     */
    public String getDoneValue() {
        return parameterTable[ROW_DONE][VALUE_COLUMN];
    }

    /**
     * @return Transact unique parameter keys
     */
    public String getFilename() {
        // Each label getter returns the static key loaded by initLabels, which is null before any
        // no-arg construction. initLabels itself calls these getters to decide whether a label
        // still needs loading.
        return (filenameLabel);
    }

    /** @return Filename Value */
    public String getFilenameValue() {
        // Each Value getter passes its label to getParameter. It returns the trimmed posted text,
        // or EMPTY_VALUE when the field is absent, was posted blank, or its label is still null.
        return getParameter(getFilename());
    }

    /**
     * @return Transact unique parameter keys
     */
    public String getDirectory() {
        return (directoryLabel);
    }

    /** @return Directory value */
    public String getDirectoryValue() {
        return getParameter(getDirectory());
    }

    /**
     * @return Transact unique parameter keys
     */
    public String getLogin() {
        return (loginLabel);
    }

    /** @return Login Value */
    public String getLoginValue() {
        return getParameter(getLogin());
    }

    /**
     * @return Transact unique parameter keys
     */
    public String getPassword() {
        return (passwordLabel);
    }

    /** @return Password Value */
    public String getPasswordValue() {
        return getParameter(getPassword());
    }

    /**
     * @return Transact unique parameter keys
     */
    public String getData() {
        return (dataLabel);
    }

    /** @return Data Value */
    public String getDataValue() {
        return getParameter(getData());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getSubmit() {
        return (submitLabel);
    }

    /** @return Submit Value */
    public String getSubmitValue() {
        return getParameter(getSubmit());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getChoice() {
        return (choiceLabel);
    }

    /** @return Choice Value */
    public String getChoiceValue() {
        return getParameter(getChoice());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getWho() {
        return (whoLabel);
    }

    /** @return Who Value */
    public String getWhoValue() {
        return getParameter(getWho());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getDate() {
        return (dateLabel);
    }

    /** @return Date Value */
    public String getDateValue() {
        return getParameter(getDate());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getSize() {
        return (sizeLabel);
    }

    /** @return Size Value */
    public String getSizeValue() {
        return getParameter(getSize());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getCount() {
        return (countLabel);
    }

    /** @return Count Value */
    public String getCountValue() {
        return getParameter(getCount());
    }

    /**
     * Returns the key loaded from formtable.hashcodeConflicts, which isKnownLabel also tests.
     */
    public String getHashcodeConflicts() {
        return (hashcodeConflictsLabel);
    }

    public String getHashcodeConflictsValue() {
        // The value posted under the hash-code-conflicts key, or EMPTY_VALUE when absent.
        return getParameter(getHashcodeConflicts());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getCategoryIndex() {
        return (categoryIndexLabel);
    }

    /** @return Category Index Value */
    public String getCategoryIndexValue() {
        return getParameter(getCategoryIndex());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getUrl() {
        return (urlLabel);
    }

    /**
     * @return The URL Value
     */
    public String getUrlValue() {
        return getParameter(getUrl());
    }

    /**
     * @return Organization Name Label
     */
    public String getOrganizationName() {
        return (organizationNameLabel);
    }

    /**
     * @return The Organization Name Value
     */
    public String getOrganizationNameValue() {
        return getParameter(getOrganizationName());
    }

    /**
     * @return Serial Number Label
     */
    public String getSerialNumber() {
        return (serialNumberLabel);
    }

    /**
     * @return The Serial Number Value
     */
    public String getSerialNumberValue() {
        return getParameter(getSerialNumber());
    }

    /**
     * @return Activation Key Label
     */
    public String getActivationKey() {
        return (activationKeyLabel);
    }

    /**
     * @return The Activation Key Value
     */
    public String getActivationKeyValue() {
        return getParameter(getActivationKey());
    }

    /**
     * @return Common Button parameter key
     */
    public String getProfiling() {
        return (profilingLabel);
    }

    /**
     * @return Profiling value
     */
    public String getProfilingValue() {
        return getParameter(getProfiling());
    }

    /**
     * @return EMail Administrator Name Label
     */
    public String getAdministratorsAddress() {
        return (administratorsAddressLabel);
    }

    /**
     * @return The EMail Administrator Name Value
     */
    public String getAdministratorsAddressValue() {
        return getParameter(getAdministratorsAddress());
    }

    /**
     * @return EMail Server Address Label
     */
    public String getEmailServerName() {
        return (emailServerNameLabel);
    }

    /**
     * @return The EMail Server Address Value
     */
    public String getEmailServerNameValue() {
        return getParameter(getEmailServerName());
    }

    /**
     * @return Port Label
     */
    public String getPort() {
        return (portLabel);
    }

    /**
     * @return The Port Value
     */
    public String getPortValue() {
        return getParameter(getPort());
    }

    /**
     * @return EMail address
     */
    public String getEmailAddress() {
        return (emailAddressLabel);
    }

    /**
     * @return The EMail address Value
     */
    public String getEmailAddressValue() {
        return getParameter(getEmailAddress());
    }

    /**
     * @return Enter URL
     */
    public String getEnterUrl() {
        return (enterUrlLabel);
    }

    /**
     * @return The Enter URL Value
     */
    public String getEnterUrlValue() {
        return getParameter(getEnterUrl());
    }

    /**
     * @return SmartFilter Control List
     */
    public String getSmartFilterControlList() {
        return (smartFilterControlListLabel);
    }

    /**
     * @return The SmartFilter Control List Value
     */
    public String getSmartFilterControlListValue() {
        return getParameter(getSmartFilterControlList());
    }

    /**
     * @return Type of Proxy/Firewall Label
     */
    public String getProxyFirewallType() {
        return (proxyFirewallTypeLabel);
    }

    /**
     * @return The Type of Proxy/Firewall Value
     */
    public String getProxyFirewallTypeValue() {
        return getParameter(getProxyFirewallType());
    }

    /**
     * @return Logfile Directory Label
     */
    public String getLogfileDirectory() {
        return (logfileDirectoryLabel);
    }

    /**
     * @return The Logfile Directory Value
     */
    public String getLogfileDirectoryValue() {
        return getParameter(getLogfileDirectory());
    }

    /**
     * @return Logfile Prefix Label
     */
    public String getLogfilePrefix() {
        return (logfilePrefixLabel);
    }

    /**
     * @return The Logfile Prefix Value
     */
    public String getLogfilePrefixValue() {
        return getParameter(getLogfilePrefix());
    }

    /**
     * @return Logfile Date Format Label
     */
    public String getLogfileDateFormat() {
        return (logfileDateFormatLabel);
    }

    /**
     * @return The Logfile Date Format Value
     */
    public String getLogfileDateFormatValue() {
        return getParameter(getLogfileDateFormat());
    }

    /**
     * @return Automatic Update Label
     */
    public String getAutomaticUpdate() {
        return (automaticUpdateLabel);
    }

    /**
     * @return The Automatic Update Value
     */
    public String getAutomaticUpdateValue() {
        return getParameter(getAutomaticUpdate());
    }

    /**
     * @return Primary Protocol  Label
     */
    public String getPrimaryProtocol() {
        return (primaryProtocolLabel);
    }

    /**
     * @return The Primary Protocol  Value
     */
    public String getPrimaryProtocolValue() {
        return getParameter(getPrimaryProtocol());
    }

    /**
     * @return HTTP URL Label
     */
    public String getHttpUrl() {
        return (httpUrlLabel);
    }

    /**
     * @return The HTTP URL Value
     */
    public String getHttpUrlValue() {
        return getParameter(getHttpUrl());
    }

    /**
     * @return FTP Server Label
     */
    public String getFtpServer() {
        return (ftpServerLabel);
    }

    /**
     * @return The FTP Server Value
     */
    public String getFtpServerValue() {
        return getParameter(getFtpServer());
    }

    /**
     * @return FTP Login (encrypted) Label
     */
    public String getFtpLogin() {
        return (ftpLoginLabel);
    }

    /**
     * @return The FTP Login (encrypted) Value
     */
    public String getFtpLoginValue() {
        return getParameter(getFtpLogin());
    }

    /**
     * @return FTP Password (encrypted) Label
     */
    public String getFtpPassword() {
        return (ftpPasswordLabel);
    }

    /**
     * @return The FTP Password (encrypted) Value
     */
    public String getFtpPasswordValue() {
        return getParameter(getFtpPassword());
    }

    /**
     * @return FTP Directory Label
     */
    public String getFtpDirectory() {
        return (ftpDirectoryLabel);
    }

    /**
     * @return The FTP Directory Value
     */
    public String getFtpDirectoryValue() {
        return getParameter(getFtpDirectory());
    }

    /**
     * @return Day of Week Label
     */
    public String getDayOfWeek() {
        return (dayOfWeekLabel);
    }

    /**
     * @return The Day of Week Value
     */
    public String getDayOfWeekValue() {
        return getParameter(getDayOfWeek());
    }

    /**
     * @return Monthly Label
     */
    public String getMonthly() {
        return (monthlyLabel);
    }

    /**
     * @return The Monthly Value
     */
    public String getMonthlyValue() {
        return getParameter(getMonthly());
    }

    /**
     * @return Hour Label
     */
    public String getHour() {
        return (hourLabel);
    }

    /**
     * @return The Hour Value
     */
    public String getHourValue() {
        return getParameter(getHour());
    }

    /**
     * @return AM/PM Label
     */
    public String getAmPm() {
        return (amPmLabel);
    }

    /**
     * @return The AM/PM Value
     */
    public String getAmPmValue() {
        return getParameter(getAmPm());
    }

    /**
     * @return Confirmation EMail Label
     */
    public String getConfirmationEmail() {
        return (confirmationEmailLabel);
    }

    /**
     * @return The Confirmation EMail Value
     */
    public String getConfirmationEmailValue() {
        return getParameter(getConfirmationEmail());
    }

    /**
     * @return The server alias Value
     */
    public String getServerAliasValue() {
        // Reads the fixed keyword serveralias rather than a resource-loaded label, so this field's
        // name cannot be changed through the resources. getServerAliasKey returns the same text.
        return getParameter("serveralias");
    }

    /**
     * @return Bound to NIC Card Label
     */
    public String getBoundNic() {
        return (boundNicLabel);
    }

    /**
     * @return The Bound to NIC Card Value
     */
    public String getBoundNicValue() {
        return getParameter(getBoundNic());
    }

    /**
     * @return Bound To Port Label
     */
    public String getBoundPort() {
        return (boundPortLabel);
    }

    /**
     * @return The Bound To Port Value
     */
    public String getBoundPortValue() {
        return getParameter(getBoundPort());
    }

    /**
     * @return Style of reports label
     */
    public String getStyle() {
        return (styleLabel);
    }

    /**
     * @return The value of style of reports label
     */
    public String getStyleValue() {
        return getParameter(getStyle());
    }

    /**
     * @return Filename format Type
     */
    public String getFilenameFormat() {
        return (filenameFormatLabel);
    }

    /**
     * @return The Filename format Type
     */
    public String getFilenameFormatValue() {
        return getParameter(getFilenameFormat());
    }

    /**
     * @return Language
     */
    public String getLanguage() {
        return (languageLabel);
    }

    /**
     * @return The Language
     */
    public String getLanguageValue() {
        return getParameter(getLanguage());
    }

    /**
     * @return Original Category Name
     */
    public String getOriginalCategoryName() {
        return (originalCategoryNameLabel);
    }

    /**
     * @return The Original Category Name
     */
    public String getOriginalCategoryNameValue() {
        return getParameter(getOriginalCategoryName());
    }

    /**
     * @return New Category Name
     */
    public String getNewCategoryName() {
        return (newCategoryNameLabel);
    }

    /**
     * @return The New Category Name
     */
    public String getNewCategoryNameValue() {
        return getParameter(getNewCategoryName());
    }

    /**
     * @return Select Category
     */
    public String getSelectCategory() {
        return (selectCategoryLabel);
    }

    /**
     * @return The Select Category Name
     */
    public String getSelectCategoryValue() {
        return getParameter(getSelectCategory());
    }

    /**
     * @return Supplemental URLs
     */
    public String getSupplementalUrlsLabel() {
        // Unlike its neighbours, this getter carries a Label suffix, yet it returns the key just
        // as they do; the Value partner is getSupplementalUrlsValue.
        return (supplementalUrlsLabel);
    }

    /**
     * @return The Supplemental URLs
     */
    public String getSupplementalUrlsValue() {
        return getParameter(getSupplementalUrlsLabel());
    }

    /**
     * @return Custom URLs
     */
    public String getCustomUrls() {
        return (customUrlsLabel);
    }

    /**
     * @return The Custom URLs
     */
    public String getCustomUrlsValue() {
        return getParameter(getCustomUrls());
    }

    /**
     * @return Exclude URLs
     */
    public String getExcludeUrlsLabel() {
        return (excludeUrlsLabel);
    }

    /**
     * @return The Exclude URLs
     */
    public String getExcludeUrlsValue() {
        return getParameter(getExcludeUrlsLabel());
    }

    /**
     * @return Blocking Message label.
     */
    public String getBlockingMessage() {
        return (blockingMessageLabel);
    }

    /**
     * @return The Blocking Message value
     */
    public String getBlockingMessageValue() {
        return getParameter(getBlockingMessage());
    }

    /**
     * @return Web Page 
     */
    public String getWebPage() {
        return (webPageLabel);
    }

    /**
     * @return The Web Page 
     */
    public String getWebPageValue() {
        return getParameter(getWebPage());
    }

    /**
     * @return Sample Button
     */
    public String getSample() {
        return (sampleLabel);
    }

    /**
     * @return The Sample Button Value
     */
    public String getSampleValue() {
        return getParameter(getSample());
    }

    /**
     * @return Import Button
     */
    public String getImport() {
        return (importLabel);
    }

    /**
     * @return The Import Button
     */
    public String getImportValue() {
        return getParameter(getImport());
    }

    /**
     * @return Report delivery label
     */
    public String getReportDelivery() {
        return (reportDeliveryLabel);
    }

    /**
     * @return The Report Delivery value
     */
    public String getReportDeliveryValue() {
        return getParameter(getReportDelivery());
    }

    /**
     * @return idTypeLabel Selection Label
     */
    public String getIdType() {
        return (idTypeLabel);
    }

    /**
     * @return The idTypeLabel selection String
     */
    public String getIdTypeValue() {
        return getParameter(getIdType());
    }

    /**
     * @return idPresentationLabel Button
     */
    public String getIdPresentation() {
        return (idPresentationLabel);
    }

    /**
     * @return The IdPresentationLabel Button
     */
    public String getIdPresentationValue() {
        return getParameter(getIdPresentation());
    }

    /**
     * @return abuseThresholdingLabel Selection Label
     */
    public String getAbuseThresholding() {
        return (abuseThresholdingLabel);
    }

    /**
     * @return The AbuseThresholdingLabel selection String
     */
    public String getAbuseThresholdingValue() {
        return getParameter(getAbuseThresholding());
    }

    /**
     * @return Start Date Button
     */
    public String getStartDate() {
        return (startDateLabel);
    }

    /**
     * @return The Start Date Date Value
     */
    public String getStartDateValue() {
        return getParameter(getStartDate());
    }

    /**
     * @return Start Hour Button
     */
    public String getStartHour() {
        return (startHourLabel);
    }

    /**
     * @return The Start Hour Hour Value
     */
    public String getStartHourValue() {
        return getParameter(getStartHour());
    }

    /**
     * @return Start AM/PM Button
     */
    public String getStartAmPm() {
        return (startAmPmLabel);
    }

    /**
     * @return The Start AM/PM AMPM Value
     */
    public String getStartAmPmValue() {
        return getParameter(getStartAmPm());
    }

    /**
     * @return Stop Date Button
     */
    public String getStopDate() {
        return (stopDateLabel);
    }

    /**
     * @return The Stop Date Date Value
     */
    public String getStopDateValue() {
        return getParameter(getStopDate());
    }

    /**
     * @return Stop Hour Button
     */
    public String getStopHour() {
        return (stopHourLabel);
    }

    /**
     * @return The Stop Hour Hour Value
     */
    public String getStopHourValue() {
        return getParameter(getStopHour());
    }

    /**
     * @return Stop AM/PM Button
     */
    public String getStopAmPm() {
        return (stopAmPmLabel);
    }

    /**
     * @return The Stop AM/PM Value
     */
    public String getStopAmPmValue() {
        return getParameter(getStopAmPm());
    }

    /**
     * @return Hidden Start Date Button
     */
    public String getHiddenStartDate() {
        return (hiddenStartDateLabel);
    }

    /**
     * @return The Hidden Start Date Value
     */
    public String getHiddenStartDateValue() {
        return getParameter(getHiddenStartDate());
    }

    /**
     * @return Hidden Stop Date Button
     */
    public String getHiddenStopDate() {
        return (hiddenStopDateLabel);
    }

    /**
     * @return The Hidden Stop Date Value
     */
    public String getHiddenStopDateValue() {
        return getParameter(getHiddenStopDate());
    }

    /**
     * @return Date Stamp Button
     */
    public String getDtstamp() {
        return (dtstampLabel);
    }

    /**
     * @return The Date Stamp Value
     */
    public String getDtstampValue() {
        return getParameter(getDtstamp());
    }

    /**
     * @return hitVisitsLabel Selection Label
     */
    public String getHitsVisits() {
        return (hitsVisitsLabel);
    }

    /**
     * @return The hitVisitsLabel selection String
     */
    public String getHitsVisitsValue() {
        return getParameter(getHitsVisits());
    }

    /**
     * @return inheritanceLabel Selection
     */
    public String getInheritance() {
        return (inheritanceLabel);
    }

    /**
     * @return The inheritanceLabel selection String
     */
    public String getInheritanceValue() {
        return getParameter(getInheritance());
    }

    /**
     * @return The maximumIdsLabel selection
     */
    public String getMaximumIds() {
        return (maximumIdsLabel);
    }

    /**
     * @return The maximumIdLabels selection String
     */
    public String getMaximumIdsValue() {
        return getParameter(getMaximumIds());
    }

    /**
     * @return unsetLabel Selection
     */
    public String getUnsetLabel() {
        return (unsetLabel);
    }

    /**
     * @return The unsetLabel selection String
     */
    public String getUnsetValue() {
        return getParameter(getUnsetLabel());
    }

    /**
     * @return The frequencyLabel selection
     */
    public String getFrequency() {
        return (frequencyLabel);
    }

    /**
     * @return The frequencyLabel selection String
     */
    public String getFrequencyValue() {
        return getParameter(getFrequency());
    }

    /**
     * @return The selectedGroupsLabel
     */
    public String getSelectedGroups() {
        // This label keys the visual group names. getSelectedGroupsIdentity keys the identities
        // posted next to them, and the two group resolution methods pair the two lists.
        return (selectedGroupsLabel);
    }

    /**
     * @return The visual names of the selected groups.
     */
    public String getSelectedGroupsValue() {
        // Multiple selections arrive as newline-joined text from parseCgiParameters. The group
        // resolution methods split them again on CR and LF.
        return getParameter(getSelectedGroups());
    }

    /**
     * @return The identities selected label.
     */
    public String getSelectedGroupsIdentity() {
        return (selectedGroupsIdentityLabel);
    }

    /**
     * @return The identities of the selected groups.
     */
    public String getSelectedGroupsIdentityValue() {
        return getParameter(getSelectedGroupsIdentity());
    }

    /**
     * @return The selectedIdsLabel
     */
    public String getSelectedIds() {
        return (selectedIdsLabel);
    }

    /**
     * @return The visual names of the selected ids.
     */
    public String getSelectedIdsValue() {
        return getParameter(getSelectedIds());
    }

    /**
     * @return The selectedIdsIdentityLabel
     */
    public String getSelectedIdsIdentity() {
        return (selectedIdsIdentityLabel);
    }

    /**
     * @return The entity names of the selected ids.
     */
    public String getSelectedIdsIdentityValue() {
        // Not read by the group resolution methods below, which use only the selected-ids names
        // together with the group names and group identities.
        return getParameter(getSelectedIdsIdentity());
    }

    /**
     * @return The current groupLabel selected Label
     */
    public String getCurrentGroup() {
        return (currentGroupLabel);
    }

    /**
     * @return The current groupLabel selected as a String
     */
    public String getCurrentGroupValue() {
        return getParameter(getCurrentGroup());
    }

    /**
     * @return The currentGroupIdentityLabel selected Label
     */
    public String getCurrentGroupIdentity() {
        return (currentGroupIdentityLabel);
    }

    /**
     * @return The current groupIdentityLabel selected as a String
     */
    public String getCurrentGroupIdentityValue() {
        return getParameter(getCurrentGroupIdentity());
    }

    /**
     * @return The current groupOrIdLabel selected Label
     */
    public String getCurrentGroupOrId() {
        return (currentGroupOrIdLabel);
    }

    /**
     * @return The current groupOrId selected String
     */
    public String getCurrentGroupOrIdValue() {
        return getParameter(getCurrentGroupOrId());
    }

    /**
     * @return The current groupOrIdIdentityLabel selected Label
     */
    public String getCurrentGroupOrIdIdentity() {
        return (currentGroupOrIdIdentityLabel);
    }

    /**
     * @return The current groupOrIdIdentity selected String
     */
    public String getCurrentGroupOrIdIdentityValue() {
        return getParameter(getCurrentGroupOrIdIdentity());
    }

    /**
     * @return The directoryOrFilename selected Label
     */
    public String getDirectoryOrFilename() {
        return (directoryOrFilenameLabel);
    }

    /**
     * @return The directoryOrFilename selected as a String
     */
    public String getDirectoryOrFilenameValue() {
        return getParameter(getDirectoryOrFilename());
    }

    /**
     * @return The accountName selected Label
     */
    public String getAccountName() {
        return (accountNameLabel);
    }

    /**
     * @return The accountName selected as a String
     */
    public String getAccountNameValue() {
        return getParameter(getAccountName());
    }

    /**
     * @return The fullName selected Label
     */
    public String getFullName() {
        return (fullNameLabel);
    }

    /**
     * @return The fullName selected as a String
     */
    public String getFullNameValue() {
        return getParameter(getFullName());
    }

    /**
     * @return The accountType selected Label
     */
    public String getAccountType() {
        return (accountTypeLabel);
    }

    /**
     * @return The accountType selected as a String
     */
    public String getAccountTypeValue() {
        return getParameter(getAccountType());
    }

    /**
     * @return The Edit selected Label
     */
    public String getEdit() {
        return (editLabel);
    }

    /**
     * @return The Edit selected as a String
     */
    public String getEditValue() {
        return getParameter(getEdit());
    }

    /**
     * @return The Delete selected Label
     */
    public String getDelete() {
        return (deleteLabel);
    }

    /**
     * @return The Delete selected as a String
     */
    public String getDeleteValue() {
        return getParameter(getDelete());
    }

    /**
     * @return The categoryTypeLabel selection
     */
    public String getReportCategories() {
        return (reportCategoriesLabel);
    }

    /**
     * @return The categoriesTypeLabel selection String
     */
    public String getReportCategoriesValue() {
        return getParameter(getReportCategories());
    }

    /**
     * @return The categoryLabel selection
     */
    public String getCategories() {
        return (categoriesLabel);
    }

    /**
     * @return The categoryLabel selection String
     */
    public String getCategoriesValue() {
        return getParameter(getCategories());
    }

    /**
     * @return The groupOrIdNameLabel selection
     */
    public String getGroupOrIdName() {
        return (groupOrIdNameLabel);
    }

    /**
     * @return The GroupOrIdName selection String
     */
    public String getGroupOrIdNameValue() {
        return getParameter(getGroupOrIdName());
    }

    /**
     * @return The groupOrIdTypeLabel selection
     */
    public String getGroupOrIdType() {
        return (groupOrIdTypeLabel);
    }

    /**
     * @return The GroupOrIdType selection String
     */
    public String getGroupOrIdTypeValue() {
        return getParameter(getGroupOrIdType());
    }

    /**
     * @return The Destination group for Browser moves
     */
    public String getDestinationGroup() {
        return (destinationGroupLabel);
    }

    /**
     * @return The Destination group for Browser moves
     */
    public String getDestinationGroupValue() {
        return getParameter(getDestinationGroup());
    }

    /**
     * @return The blockedContentLabel selection
     */
    public String getBlockedContent() {
        return (blockedContentLabel);
    }

    /**
     * @return The blockedContentLabel selection String
     */
    public String getBlockedContentValue() {
        return getParameter(getBlockedContent());
    }

    /**
     * @return The blockedExtensionsLabel selection
     */
    public String getBlockedExtensions() {
        return (blockedExtensionsLabel);
    }

    /**
     * @return The blockedExtensionsLabel selection String
     */
    public String getBlockedExtensionsValue() {
        return getParameter(getBlockedExtensions());
    }

    /**
     * @return The animationLabel selection
     */
    public String getAnimation() {
        return (animationLabel);
    }

    /**
     * @return The animationLabel selection String
     */
    public String getAnimationValue() {
        return getParameter(getAnimation());
    }

    /**
     * @return The audioLabel selection
     */
    public String getAudio() {
        return (audioLabel);
    }

    /**
     * @return The audioLabel selection String
     */
    public String getAudioValue() {
        return getParameter(getAudio());
    }

    /**
     * @return The docsLabel selection
     */
    public String getDocs() {
        return (docsLabel);
    }

    /**
     * @return The docsLabel selection String
     */
    public String getDocsValue() {
        return getParameter(getDocs());
    }

    /**
     * @return The downloadsLabel selection
     */
    public String getDownloads() {
        return (downloadsLabel);
    }

    /**
     * @return The downloadsLabel selection String
     */
    public String getDownloadsValue() {
        return getParameter(getDownloads());
    }

    /**
     * @return The imagesLabel selection
     */
    public String getImages() {
        return (imagesLabel);
    }

    /**
     * @return The ImagesLabel selection String
     */
    public String getImagesValue() {
        return getParameter(getImages());
    }

    /**
     * @return The scriptsLabel selection
     */
    public String getScripts() {
        return (scriptsLabel);
    }

    /**
     * @return The scriptsLabel selection String
     */
    public String getScriptsValue() {
        return getParameter(getScripts());
    }

    /**
     * @return The spywareLabel selection
     */
    public String getSpyware() {
        return (spywareLabel);
    }

    /**
     * @return The spywareLabel selection String
     */
    public String getSpywareValue() {
        return getParameter(getSpyware());
    }

    /**
     * @return The videoLabel selection
     */
    public String getVideo() {
        return (videoLabel);
    }

    /**
     * @return The videoLabel selection String
     */
    public String getVideoValue() {
        return getParameter(getVideo());
    }

    /**
     * @return The serverNameLabel selection
     */
    public String getServerName() {
        return (serverNameLabel);
    }

    /**
     * @return The servernameLabel selection String
     */
    public String getServerNameValue() {
        return getParameter(getServerName());
    }

    /**
     * @return The idLabel selection
     */
    public String getId() {
        return (idLabel);
    }

    /**
     * @return The idLabel selection String
     */
    public String getIdValue() {
        return getParameter(getId());
    }

    /**
     * @return The parent1Label selection
     */
    public String getParent1() {
        return (parent1Label);
    }

    /**
     * @return The parent1Label selection String
     */
    public String getParent1Value() {
        return getParameter(getParent1());
    }

    /**
     * @return The parent2Label selection
     */
    public String getParent2() {
        return (parent2Label);
    }

    /**
     * @return The parent2Label selection String
     */
    public String getParent2Value() {
        return getParameter(getParent2());
    }

    /**
     * @return The parent3Label selection
     */
    public String getParent3() {
        return (parent3Label);
    }

    /**
     * @return The parent3Label selection String
     */
    public String getParent3Value() {
        return getParameter(getParent3());
    }

    /**
     * @return The parent4Label selection
     */
    public String getParent4() {
        return (parent4Label);
    }

    /**
     * @return The parent5Label selection
     */
    public String getParent5() {
        return (parent5Label);
    }

    /**
     * @return The parent6Label selection
     */
    public String getParent6() {
        return (parent6Label);
    }

    /**
     * @return The parent4Label selection String
     */
    public String getParent4Value() {
        return getParameter(getParent4());
    }

    /**
     * @return The parent5Label selection String
     */
    public String getParent5Value() {
        return getParameter(getParent5());
    }

    /**
     * @return The parent6Label selection String
     */
    public String getParent6Value() {
        return getParameter(getParent6());
    }

    /**
     * @return The delimiterLabel selection
     */
    public String getDelimiter() {
        return (delimiterLabel);
    }

    /**
     * @return The delimiterLabel selection String
     */
    public String getDelimiterValue() {
        return getParameter(getDelimiter());
    }

    /**
     * @return The delimiterCharLabel selection
     */
    public String getDelimiterChar() {
        return (delimiterCharLabel);
    }

    /**
     * @return The delimiterCharLabel selection String
     */
    public String getDelimiterCharValue() {
        return getParameter(getDelimiterChar());
    }

    /**
     * @return LDAP server url Label
     */
    public String getLdapServerUrl() {
        return ldapServerUrlLabel;
    }

    /**
     * @return The LDAP server url String
     */
    public String getLdapServerUrlValue() {
        return getParameter(getLdapServerUrl());
    }

    /**
     * @return LDAP Authentication Type Label
     */
    public String getLdapAuthType() {
        return ldapAuthTypeLabel;
    }

    /**
     * @return The LDAP Authentication Type String
     */
    public String getLdapAuthTypeValue() {
        return getParameter(getLdapAuthType());
    }

    /**
     * @return LDAP Login Distinguished Name
     */
    public String getLdapLoginDn() {
        return ldapLoginDnLabel;
    }

    /**
     * @return The LDAP Login Distinguished Name
     */
    public String getLdapLoginDnValue() {
        return getParameter(getLdapLoginDn());
    }

    /**
     * @return LDAP Group By 
     */
    public String getLdapGroupBy() {
        return ldapGroupByLabel;
    }

    /**
     * @return The LDAP Group By 
     */
    public String getLdapGroupByValue() {
        return getParameter(getLdapGroupBy());
    }

    /**
     * @return LDAP Auto 
     */
    public String getLdapAuto() {
        return ldapAutoLabel;
    }

    /**
     * @return The LDAP Auto 
     */
    public String getLdapAutoValue() {
        return getParameter(getLdapAuto());
    }

    /**
     * @return LDAP Use Groups
     */
    public String getLdapUseGroups() {
        return ldapUseGroupsLabel;
    }

    /**
     * @return The LDAP Use Groups
     */
    public String getLdapUseGroupsValue() {
        return getParameter(getLdapUseGroups());
    }

    /**
     * @return The wizard current value
     */
    public String getWizardValue() {
        return wizardValueLabel;
    }
    
    /**
     * @return The wizard current value
     */
    public String getWizardValueValue() {
        return getParameter(getWizardValue());
    }

    /**
     * @return The wizard previous button
     */
    public String getWizardPrevious() {
        return wizardPreviousLabel;
    }
    
    /**
     * @return The wizard previous button value
     */
    public String getWizardPreviousValue() {
        return getParameter(getWizardPrevious());
    }

    /**
     * @return The wizard next button
     */
    public String getWizardNext() {
        return wizardNextLabel;
    }
    
    /**
     * @return The wizard next button value
     */
    public String getWizardNextValue() {
        return getParameter(getWizardNext());
    }

    /**
     * @return The jobQueueSelected
     */
    public String getJobQueueSelected() {
        return jobQueueSelectedLabel;
    }
    
    /**
     * @return The jobQueueSelected value
     */
    public String getJobQueueSelectedValue() {
        return getParameter(getJobQueueSelected());
    }

    /**
     * @return The visitFilterStatus
     */
    public String getVisitFilterStatus() {
        return visitFilterStatusLabel;
    }
    
    /**
     * @return The VisitFilterStatus value
     */
    public String getVisitFilterStatusValue() {
        return getParameter(getVisitFilterStatus());
    }

    /**
     * @return The importDataStatusLabel
     */
    public String getImportDataStatus() {
        return importDataStatusLabel;
    }
    
    /**
     * @return The importDataStatusLabel value
     */
    public String getImportDataStatusValue() {
        return getParameter(getImportDataStatus());
    }

    /**
     * @return The importDataAutoLabel
     */
    public String getImportDataAuto() {
        return importDataAutoLabel;
    }
    
    /**
     * @return The importDataAutoLabel value
     */
    public String getImportDataAutoValue() {
        return getParameter(getImportDataAuto());
    }

    /** @return The xmlGenAllLabel */
    public String getXmlGenAll() {
        return xmlGenAllLabel;
    }
    
    /** @return The xmlGenAllLabel value */
    public String getXmlGenAllValue() {
        return getParameter(getXmlGenAll());
    }

    /** @return The xmlErrorReportLabel */
    public String getXmlErrorReport() {
        return xmlErrorReportLabel;
    }
    
    /** @return The xmlErrorReportLabel value */
    public String getXmlErrorReportValue() {
        return getParameter(getXmlErrorReport());
    }

    /** @return The xmlDeleteLabel */
    public String getXmlDelete() {
        return xmlDeleteLabel;
    }
    
    /** @return The xmlDeleteLabel value */
    public String getXmlDeleteValue() {
        return getParameter(getXmlDelete());
    }

    /** @return The sapCommPortLabel */
    public String getSapCommPort() {
        return sapCommPortLabel;
    }
    
    /** @return The sapCommPortLabel value */
    public String getSapCommPortValue() {
        return getParameter(getSapCommPort());
    }

    /** @return The sapUseLoginNamesLabel */
    public String getSapUseLoginNames() {
        return sapUseLoginNamesLabel;
    }
    
    /** @return The sapUseLoginNamesLabel value */
    public String getSapUseLoginNamesValue() {
        return getParameter(getSapUseLoginNames());
    }

    /** @return The sapDomainNameLabel */
    public String getSapDomainName() {
        return sapDomainNameLabel;
    }
    
    /** @return The sapDomainNameLabel value */
    public String getSapDomainNameValue() {
        return getParameter(getSapDomainName());
    }

    /** @return The sapDnsDomainNameLabel */
    public String getSapDnsDomainName() {
        return sapDnsDomainNameLabel;
    }
    
    /** @return The sapDnsDomainNameLabel value */
    public String getSapDnsDomainNameValue() {
        return getParameter(getSapDnsDomainName());
    }

    /** @return The sapServerNameLabel */
    public String getSapServerName() {
        return sapServerNameLabel;
    }
    
    /** @return The sapServerNameLabel value */
    public String getSapServerNameValue() {
        return getParameter(getSapServerName());
    }

    /** @return The sapDnsHostNameLabel */
    public String getSapDnsHostName() {
        return sapDnsHostNameLabel;
    }
    
    /** @return The sapDnsHostNameLabel value */
    public String getSapDnsHostNameValue() {
        return getParameter(getSapDnsHostName());
    }

    /** @return The policySelectFilter */
    public String getPolicySelectFilter() {
        return policySelectFilterLabel;
    }
    
    /** @return The policySelectFilter value */
    public String getPolicySelectFilterValue() {
        return getParameter(getPolicySelectFilter());
    }

    /** @return The policySelectContent */
    public String getPolicySelectContent() {
        return policySelectContentLabel;
    }
    
    /** @return The policySelectContent value */
    public String getPolicySelectContentValue() {
        return getParameter(getPolicySelectContent());
    }

    /** @return The policySelectProtocol */
    public String getPolicySelectProtocol() {
        return policySelectProtocolLabel;
    }
    
    /** @return The policySelectProtocol value */
    public String getPolicySelectProtocolValue() {
        return getParameter(getPolicySelectProtocol());
    }

    /** @return The policySelectThreshold */
    public String getPolicySelectThreshold() {
        return policySelectThresholdLabel;
    }
    
    /** @return The policySelectThreshold value */
    public String getPolicySelectThresholdValue() {
        return getParameter(getPolicySelectThreshold());
    }

    /** @return The policySelectDisplayCats */
    public String getPolicySelectDisplayCats() {
        return policySelectDisplayCatsLabel;
    }
    
    /** @return The policySelectDisplayCats value */
    public String getPolicySelectDisplayCatsValue() {
        return getParameter(getPolicySelectDisplayCats());
    }

    /** @return The policySelectMaxIds */
    public String getPolicySelectMaxIds() {
        return policySelectMaxIdsLabel;
    }
    
    /** @return The policySelectMaxIds value */
    public String getPolicySelectMaxIdsValue() {
        return getParameter(getPolicySelectMaxIds());
    }

    /** @return The policySelect */
    public String getPolicySelect() {
        return policySelectLabel;
    }
    
    /** @return The policySelect value */
    public String getPolicySelectValue() {
        return getParameter(getPolicySelect());
    }

    /** @return The policyName */
    public String getPolicyName() {
        return policyNameLabel;
    }
    
    /** @return The policyName value */
    public String getPolicyNameValue() {
        return getParameter(getPolicyName());
    }

    /** @return The network wan boot label */
    public String getNetworkBootProto() {
        return networkBootProtoLabel;
    }
    
    /** @return The network boot protocol value */
    public String getNetworkBootProtoValue() {
        return getParameter(getNetworkBootProto());
    }

    /** @return The network ip address label*/
    public String getNetworkIpAddress() {
        return networkIpAddressLabel;
    }
    
    /** @return The network ip address value */
    public String getNetworkIpAddressValue() {
        return getParameter(getNetworkIpAddress());
    }

    /** @return The network subnet label */
    public String getNetworkSubnet() {
        return networkSubnetLabel;
    }
    
    /** @return The network subnet value */
    public String getNetworkSubnetValue() {
        return getParameter(getNetworkSubnet());
    }

    /** @return The local boot protocol label */
    public String getLocalBootProto() {
        return localBootProtoLabel;
    }
    
    /** @return The local boot protocol value */
    public String getLocalBootProtoValue() {
        return getParameter(getLocalBootProto());
    }

    /** @return The local ip address label */
    public String getLocalIpAddress() {
        return localIpAddressLabel;
    }
    
    /** @return The local ip address value */
    public String getLocalIpAddressValue() {
        return getParameter(getLocalIpAddress());
    }

    /** @return The local subnet label */
    public String getLocalSubnet() {
        return localSubnetLabel;
    }
    
    /** @return The local subnet value */
    public String getLocalSubnetValue() {
        return getParameter(getLocalSubnet());
    }

    /** @return The hostname label */
    public String getHostname() {
        return hostnameLabel;
    }
    
    /** @return The hostname value */
    public String getHostnameValue() {
        return getParameter(getHostname());
    }

    /** @return The network gateway label */
    public String getGateway() {
        return gatewayLabel;
    }
    
    /** @return The network gateway value */
    public String getGatewayValue() {
        return getParameter(getGateway());
    }

    /** @return The dnsDomain label */
    public String getDnsDomain() {
        return dnsDomainLabel;
    }
    
    /** @return The dnsDomain value */
    public String getDnsDomainValue() {
        return getParameter(getDnsDomain());
    }

    /** @return The dns1 label */
    public String getDns1() {
        return dns1Label;
    }
    
    /** @return The dns1 value */
    public String getDns1Value() {
        return getParameter(getDns1());
    }

    /** @return The dns2 label */
    public String getDns2() {
        return dns2Label;
    }
    
    /** @return The dns2 value */
    public String getDns2Value() {
        return getParameter(getDns2());
    }

    /** @return The dns3 label */
    public String getDns3() {
        return dns3Label;
    }
    
    /** @return The dns3 value */
    public String getDns3Value() {
        return getParameter(getDns3());
    }

    /** @return The nat label */
    public String getNat() {
        return natLabel;
    }
    
    /** @return The nat value */
    public String getNatValue() {
        return getParameter(getNat());
    }

    /** @return The forward label */
    public String getForward() {
        return forwardLabel;
    }
    
    /** @return The forward value */
    public String getForwardValue() {
        return getParameter(getForward());
    }

    /** @return The blocking label */
    public String getBlocking() {
        return blockingLabel;
    }
    
    /** @return The blocking value */
    public String getBlockingValue() {
        return getParameter(getBlocking());
    }

    /** @return The redirect label */
    public String getRedirect() {
        return redirectLabel;
    }
    
    /** @return The redirect value */
    public String getRedirectValue() {
        return getParameter(getRedirect());
    }

    /** @return The dhcp label */
    public String getDhcp() {
        return dhcpLabel;
    }
    
    /** @return The dhcp value */
    public String getDhcpValue() {
        return getParameter(getDhcp());
    }

    /** @return The shutdown label */
    public String getShutdown() {
        return shutdownLabel;
    }
    
    /** @return The shutdown value */
    public String getShutdownValue() {
        return getParameter(getShutdown());
    }

    /** @return The loggerRemote label */
    public String getLoggerRemote() {
        return loggerRemoteLabel;
    }
    
    /** @return The loggerRemote value */
    public String getLoggerRemoteValue() {
        return getParameter(getLoggerRemote());
    }

    /** @return The addLogFiles label */
    public String getAddLogFiles() {
        return addLogFilesLabel;
    }
    
    /** @return The addLogFiles value */
    public String getAddLogFilesValue() {
        return getParameter(getAddLogFiles());
    }

    /** @return The loggingStyle label */
    public String getLoggingStyle() {
        return loggingStyleLabel;
    }
    
    /** @return The loggingStyle value */
    public String getLoggingStyleValue() {
        return getParameter(getLoggingStyle());
    }

    /** @return The remoteBindAddress label */
    public String getRemoteBindAddress() {
        return remoteBindAddressLabel;
    }
    
    /** @return The remoteBindAddress value */
    public String getRemoteBindAddressValue() {
        return getParameter(getRemoteBindAddress());
    }

    /** @return The threadLimit label */
    public String getThreadLimit() {
        return threadLimitLabel;
    }
    
    /** @return The threadLimit value */
    public String getThreadLimitValue() {
        return getParameter(getThreadLimit());
    }

    /** @return The ruleProtocol label */
    public String getRuleProtocol() {
        return ruleProtocolLabel;
    }
    
    /** @return The ruleProtocol value */
    public String getRuleProtocolValue() {
        return getParameter(getRuleProtocol());
    }

    /** @return The ruleExtIp label */
    public String getRuleExtIp() {
        return ruleExtIpLabel;
    }
    
    /** @return The ruleExtIp value */
    public String getRuleExtIpValue() {
        return getParameter(getRuleExtIp());
    }

    /** @return The ruleIntIp label */
    public String getRuleIntIp() {
        return ruleIntIpLabel;
    }
    
    /** @return The ruleIntIp value */
    public String getRuleIntIpValue() {
        return getParameter(getRuleIntIp());
    }

    /** @return The ruleLowPort label */
    public String getRuleLowPort() {
        return ruleLowPortLabel;
    }
    
    /** @return The ruleLowPort value */
    public String getRuleLowPortValue() {
        return getParameter(getRuleLowPort());
    }

    /** @return The ruleHighPort label */
    public String getRuleHighPort() {
        return ruleHighPortLabel;
    }
    
    /** @return The ruleHighPort value */
    public String getRuleHighPortValue() {
        return getParameter(getRuleHighPort());
    }

    /** @return The gaiFilter label */
    public String getGaiFilter() {
        return gaiFilterLabel;
    }
    
    /** @return The gaiFilter value */
    public String getGaiFilterValue() {
        return getParameter(getGaiFilter());
    }

    /** @return The catFilter label */
    public String getCatFilter() {
        return catFilterLabel;
    }
    
    /** @return The catFilter value */
    public String getCatFilterValue() {
        return getParameter(getCatFilter());
    }

    /** @return The reset label */
    public String getReset() {
        return resetLabel;
    }
    
    /** @return The reset value */
    public String getResetValue() {
        return getParameter(getReset());
    }

    /** @return The tracking label */
    public String getTracking() {
        return trackingLabel;
    }
    
    /** @return The tracking value */
    public String getTrackingValue() {
        return getParameter(getTracking());
    }

    /** @return The maxResults label */
    public String getMaxResults() {
        return maxResultsLabel;
    }
    
    /** @return The maxResults value */
    public String getMaxResultsValue() {
        return getParameter(getMaxResults());
    }

    /** @return The updateFrequency label */
    public String getUpdateFrequency() {
        return updateFrequencyLabel;
    }
    
    /** @return The updateFrequency value */
    public String getUpdateFrequencyValue() {
        return getParameter(getUpdateFrequency());
    }

    /** @return The logfileConfig label */
    public String getLogfileConfig() {
        return logfileConfigLabel;
    }
    
    /** @return The logfileConfig value */
    public String getLogfileConfigValue() {
        return getParameter(getLogfileConfig());
    }

    /** @return The ungrouped label */
    public String getUngrouped() {
        return ungroupedLabel;
    }
    
    /** @return The ungrouped value */
    public String getUngroupedValue() {
        return getParameter(getUngrouped());
    }

    /** @return The urlDetails label */
    public String getUrlDetails() {
        return urlDetailsLabel;
    }
    
    /** @return The urlDetails value */
    public String getUrlDetailsValue() {
        return getParameter(getUrlDetails());
    }

    /** @return The reportType label */
    public String getReportType() {
        return reportTypeLabel;
    }
    
    /** @return The reportType value */
    public String getReportTypeValue() {
        return getParameter(getReportType());
    }

    /**
     * @return Common Button parameter keys
     */
    public String getXx() {
        return (xxLabel);
    }

    /** @return The XX Value */
    public String getXxValue() {
        return getParameter(getXx());
    }

    /**
     * @param inputLabel
     * @return Is label known
     */
    public boolean isKnownLabel(String inputLabel) {
        boolean isKnown = false;

        // Compares in declaration order and stops at the first match. inputLabel must not be null,
        // because equals is called on it, while a null label from a getter simply never matches.
        // The six table keys, L1 to L5 and Done, are not in this chain.
        if (inputLabel.equals(getFilename())) {
            isKnown = true;
        } else if (inputLabel.equals(getDirectory())) {
            isKnown = true;
        } else if (inputLabel.equals(getLogin())) {
            isKnown = true;
        } else if (inputLabel.equals(getPassword())) {
            isKnown = true;
        } else if (inputLabel.equals(getSubmit())) {
            isKnown = true;
        } else if (inputLabel.equals(getChoice())) {
            isKnown = true;
        } else if (inputLabel.equals(getWho())) {
            isKnown = true;
        } else if (inputLabel.equals(getDate())) {
            isKnown = true;
        } else if (inputLabel.equals(getSize())) {
            isKnown = true;
        } else if (inputLabel.equals(getCount())) {
            isKnown = true;
        } else if (inputLabel.equals(getHashcodeConflicts())) {
            isKnown = true;
        } else if (inputLabel.equals(getData())) {
            isKnown = true;
        } else if (inputLabel.equals(getCategoryIndex())) {
            isKnown = true;
        } else if (inputLabel.equals(getUrl())) {
            isKnown = true;
        } else if (inputLabel.equals(getOrganizationName())) {
            isKnown = true;
        } else if (inputLabel.equals(getSerialNumber())) {
            isKnown = true;
        } else if (inputLabel.equals(getActivationKey())) {
            isKnown = true;
        } else if (inputLabel.equals(getProfiling())) {
            isKnown = true;
        } else if (inputLabel.equals(getAdministratorsAddress())) {
            isKnown = true;
        } else if (inputLabel.equals(getEmailServerName())) {
            isKnown = true;
        } else if (inputLabel.equals(getPort())) {
            isKnown = true;
        } else if (inputLabel.equals(getEmailAddress())) {
            isKnown = true;
        } else if (inputLabel.equals(getEnterUrl())) {
            isKnown = true;
        } else if (inputLabel.equals(getSmartFilterControlList())) {
            isKnown = true;
        } else if (inputLabel.equals(getProxyFirewallType())) {
            isKnown = true;
        } else if (inputLabel.equals(getLogfileDirectory())) {
            isKnown = true;
        } else if (inputLabel.equals(getLogfilePrefix())) {
            isKnown = true;
        } else if (inputLabel.equals(getLogfileDateFormat())) {
            isKnown = true;
        } else if (inputLabel.equals(getAutomaticUpdate())) {
            isKnown = true;
        } else if (inputLabel.equals(getPrimaryProtocol())) {
            isKnown = true;
        } else if (inputLabel.equals(getHttpUrl())) {
            isKnown = true;
        } else if (inputLabel.equals(getFtpServer())) {
            isKnown = true;
        } else if (inputLabel.equals(getFtpLogin())) {
            isKnown = true;
        } else if (inputLabel.equals(getFtpPassword())) {
            isKnown = true;
        } else if (inputLabel.equals(getFtpDirectory())) {
            isKnown = true;
        } else if (inputLabel.equals(getDayOfWeek())) {
            isKnown = true;
        } else if (inputLabel.equals(getMonthly())) {
            isKnown = true;
        } else if (inputLabel.equals(getHour())) {
            isKnown = true;
        } else if (inputLabel.equals(getAmPm())) {
            isKnown = true;
        } else if (inputLabel.equals(getConfirmationEmail())) {
            isKnown = true;
        } else if (inputLabel.equals(getBoundNic())) {
            isKnown = true;
        } else if (inputLabel.equals(getBoundPort())) {
            isKnown = true;
        } else if (inputLabel.equals(getStyle())) {
            isKnown = true;
        } else if (inputLabel.equals(getFilenameFormat())) {
            isKnown = true;
        } else if (inputLabel.equals(getLanguage())) {
            isKnown = true;
        } else if (inputLabel.equals(getOriginalCategoryName())) {
            isKnown = true;
        } else if (inputLabel.equals(getNewCategoryName())) {
            isKnown = true;
        } else if (inputLabel.equals(getSelectCategory())) {
            isKnown = true;
        } else if (inputLabel.equals(getSupplementalUrlsLabel())) {
            isKnown = true;
        } else if (inputLabel.equals(getCustomUrls())) {
            isKnown = true;
        } else if (inputLabel.equals(getExcludeUrlsLabel())) {
            isKnown = true;
        } else if (inputLabel.equals(getBlockingMessage())) {
            isKnown = true;
        } else if (inputLabel.equals(getWebPage())) {
            isKnown = true;
        } else if (inputLabel.equals(getSample())) {
            isKnown = true;
        } else if (inputLabel.equals(getImport())) {
            isKnown = true;
        } else if (inputLabel.equals(getReportDelivery())) {
            isKnown = true;
        } else if (inputLabel.equals(getIdType())) {
            isKnown = true;
        } else if (inputLabel.equals(getIdPresentation())) {
            isKnown = true;
        } else if (inputLabel.equals(getAbuseThresholding())) {
            isKnown = true;
        } else if (inputLabel.equals(getStartDate())) {
            isKnown = true;
        } else if (inputLabel.equals(getStartHour())) {
            isKnown = true;
        } else if (inputLabel.equals(getStartAmPm())) {
            isKnown = true;
        } else if (inputLabel.equals(getStopDate())) {
            isKnown = true;
        } else if (inputLabel.equals(getStopHour())) {
            isKnown = true;
        } else if (inputLabel.equals(getStopAmPm())) {
            isKnown = true;
        } else if (inputLabel.equals(getHiddenStartDate())) {
            isKnown = true;
        } else if (inputLabel.equals(getHiddenStopDate())) {
            isKnown = true;
        } else if (inputLabel.equals(getDtstamp())) {
            isKnown = true;
        } else if (inputLabel.equals(getHitsVisits())) {
            isKnown = true;
        } else if (inputLabel.equals(getInheritance())) {
            isKnown = true;
        } else if (inputLabel.equals(getMaximumIds())) {
            isKnown = true;
        } else if (inputLabel.equals(getUnsetLabel())) {
            isKnown = true;
        } else if (inputLabel.equals(getFrequency())) {
            isKnown = true;
        } else if (inputLabel.equals(getSelectedGroups())) {
            isKnown = true;
        } else if (inputLabel.equals(getSelectedGroupsIdentity())) {
            isKnown = true;
        } else if (inputLabel.equals(getSelectedIds())) {
            isKnown = true;
        } else if (inputLabel.equals(getSelectedIdsIdentity())) {
            isKnown = true;
        } else if (inputLabel.equals(getCurrentGroup())) {
            isKnown = true;
        } else if (inputLabel.equals(getCurrentGroupIdentity())) {
            isKnown = true;
        } else if (inputLabel.equals(getCurrentGroupOrId())) {
            isKnown = true;
        } else if (inputLabel.equals(getCurrentGroupOrIdIdentity())) {
            isKnown = true;
        } else if (inputLabel.equals(getDirectoryOrFilename())) {
            isKnown = true;
        } else if (inputLabel.equals(getAccountName())) {
            isKnown = true;
        } else if (inputLabel.equals(getFullName())) {
            isKnown = true;
        } else if (inputLabel.equals(getAccountType())) {
            isKnown = true;
        } else if (inputLabel.equals(getEdit())) {
            isKnown = true;
        } else if (inputLabel.equals(getDelete())) {
            isKnown = true;
        } else if (inputLabel.equals(getReportCategories())) {
            isKnown = true;
        } else if (inputLabel.equals(getCategories())) {
            isKnown = true;
        } else if (inputLabel.equals(getGroupOrIdName())) {
            isKnown = true;
        } else if (inputLabel.equals(getGroupOrIdType())) {
            isKnown = true;
        } else if (inputLabel.equals(getDestinationGroup())) {
            isKnown = true;
        } else if (inputLabel.equals(getBlockedContent())) {
            isKnown = true;
        } else if (inputLabel.equals(getBlockedExtensions())) {
            isKnown = true;
        } else if (inputLabel.equals(getAnimation())) {
            isKnown = true;
        } else if (inputLabel.equals(getAudio())) {
            isKnown = true;
        } else if (inputLabel.equals(getDocs())) {
            isKnown = true;
        } else if (inputLabel.equals(getDownloads())) {
            isKnown = true;
        } else if (inputLabel.equals(getImages())) {
            isKnown = true;
        } else if (inputLabel.equals(getScripts())) {
            isKnown = true;
        } else if (inputLabel.equals(getSpyware())) {
            isKnown = true;
        } else if (inputLabel.equals(getVideo())) {
            isKnown = true;
        } else if (inputLabel.equals(getServerName())) {
            isKnown = true;
        } else if (inputLabel.equals(getId())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent1())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent2())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent3())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent4())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent5())) {
            isKnown = true;
        } else if (inputLabel.equals(getParent6())) {
            isKnown = true;
        } else if (inputLabel.equals(getDelimiter())) {
            isKnown = true;
        } else if (inputLabel.equals(getDelimiterChar())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapServerUrl())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapAuthType())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapLoginDn())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapGroupBy())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapCommPort())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapUseLoginNames())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapDomainName())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapDnsDomainName())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapServerName())) {
            isKnown = true;
        } else if (inputLabel.equals(getSapDnsHostName())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapUseGroups())) {
            isKnown = true;
        } else if (inputLabel.equals(getLdapAuto())) {
            isKnown = true;
        } else if (inputLabel.equals(getWizardValue())) {
            isKnown = true;
        } else if (inputLabel.equals(getWizardNext())) {
            isKnown = true;
        } else if (inputLabel.equals(getWizardPrevious())) {
            isKnown = true;
        } else if (inputLabel.equals(getJobQueueSelected())) {
            isKnown = true;
        } else if (inputLabel.equals(getXmlGenAll())) {
            isKnown = true;
        } else if (inputLabel.equals(getXmlErrorReport())) {
            isKnown = true;
        } else if (inputLabel.equals(getXmlDelete())) {
            isKnown = true;
        } else if (inputLabel.equals(getImportDataStatus())) {
            isKnown = true;
        } else if (inputLabel.equals(getImportDataAuto())) {
            isKnown = true;
        } else if (inputLabel.equals(getVisitFilterStatus())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectFilter())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectContent())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectProtocol())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectThreshold())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectDisplayCats())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelectMaxIds())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicySelect())) {
            isKnown = true;
        } else if (inputLabel.equals(getPolicyName())) {
            isKnown = true;
        } else if (inputLabel.equals(getNetworkBootProto())) {
            isKnown = true;
        } else if (inputLabel.equals(getNetworkIpAddress())) {
            isKnown = true;
        } else if (inputLabel.equals(getNetworkSubnet())) {
            isKnown = true;
        } else if (inputLabel.equals(getLocalBootProto())) {
            isKnown = true;
        } else if (inputLabel.equals(getLocalIpAddress())) {
            isKnown = true;
        } else if (inputLabel.equals(getLocalSubnet())) {
            isKnown = true;
        } else if (inputLabel.equals(getHostname())) {
            isKnown = true;
        } else if (inputLabel.equals(getGateway())) {
            isKnown = true;
        } else if (inputLabel.equals(getDnsDomain())) {
            isKnown = true;
        } else if (inputLabel.equals(getDns1())) {
            isKnown = true;
        } else if (inputLabel.equals(getDns2())) {
            isKnown = true;
        } else if (inputLabel.equals(getDns3())) {
            isKnown = true;
        } else if (inputLabel.equals(getNat())) {
            isKnown = true;
        } else if (inputLabel.equals(getForward())) {
            isKnown = true;
        } else if (inputLabel.equals(getRedirect())) {
            isKnown = true;
        } else if (inputLabel.equals(getBlocking())) {
            isKnown = true;
        } else if (inputLabel.equals(getDhcp())) {
            isKnown = true;
        } else if (inputLabel.equals(getShutdown())) {
            isKnown = true;
        } else if (inputLabel.equals(getLoggerRemote())) {
            isKnown = true;
        } else if (inputLabel.equals(getAddLogFiles())) {
            isKnown = true;
        } else if (inputLabel.equals(getLoggingStyle())) {
            isKnown = true;
        } else if (inputLabel.equals(getRemoteBindAddress())) {
            isKnown = true;
        } else if (inputLabel.equals(getThreadLimit())) {
            isKnown = true;
        } else if (inputLabel.equals(getRuleProtocol())) {
            isKnown = true;
        } else if (inputLabel.equals(getRuleExtIp())) {
            isKnown = true;
        } else if (inputLabel.equals(getRuleIntIp())) {
            isKnown = true;
        } else if (inputLabel.equals(getRuleLowPort())) {
            isKnown = true;
        } else if (inputLabel.equals(getRuleHighPort())) {
            isKnown = true;
        } else if (inputLabel.equals(getGaiFilter())) {
            isKnown = true;
        } else if (inputLabel.equals(getCatFilter())) {
            isKnown = true;
        } else if (inputLabel.equals(getReset())) {
            isKnown = true;
        } else if (inputLabel.equals(getTracking())) {
            isKnown = true;
        } else if (inputLabel.equals(getMaxResults())) {
            isKnown = true;
        } else if (inputLabel.equals(getUpdateFrequency())) {
            isKnown = true;
        } else if (inputLabel.equals(getLogfileConfig())) {
            isKnown = true;
        } else if (inputLabel.equals(getUngrouped())) {
            isKnown = true;
        } else if (inputLabel.equals(getUrlDetails())) {
            isKnown = true;
        } else if (inputLabel.equals(getXx())) {
            isKnown = true;
        } else {
            // Also accept the numbered labels
            for (int i = 0; !isKnown & i < 72; i++) {
                // If no named label matched, the method accepts the text that
                // DateFormatter2.intToString gives for each i from 0 to 71, which is 72 numbered
                // labels. The loop ends early once one matches.
                if (inputLabel.equals(DateFormatter2.intToString("-1", i))) {
                    isKnown = true;
                }
            }
        }

        return (isKnown);
    }

    /** Builds the colon separated timeframe string
     * @param inputLabel
     * @return timeframe string
     */
    public String getTimeframe(String inputLabel) {
        String LOG_TAG = "getTimeframe";

        // Every part is joined with ':', giving day:month:year:hour:00:00:ampm, the form
        // getTimeframeLong hands to DateUtil.parseColonTimestamp.
        String tokenizeChar = ":";

        StringBuffer timeframeBuf = null;

        // ================================================================
        // Crack the date and parts out of the date string
        // ================================================================
        String currentDate = getStartDateValue();
        // These first reads are overwritten in both branches below; they only give the variables
        // their starting values.
        String selMonth = StringUtil.getTokenIndex(currentDate, " ", 1);
        String selDay = StringUtil.getTokenIndex(currentDate, " ", 2);
        String selYear = StringUtil.getTokenIndex(currentDate, " ", 3);

        String currentHour = getStartHourValue();
        String currentAmPm = getStartAmPmValue();

        timeframeBuf = new StringBuffer();

        // Get the calendar date for the selected timeframe
        if (inputLabel.equals(getStartDate())) {
            // The Date
            currentDate = getStartDateValue();
            // The start date value is split on spaces into month, day and year, and the day token
            // is cut at its first comma. So a value shaped as month, day with a comma, year gives
            // the three parts without the comma.
            selMonth = StringUtil.getTokenIndex(currentDate, " ", 1);
            selDay = StringUtil.getTokenIndex(StringUtil.getTokenIndex(currentDate, " ", 2), ",", 1);
            selYear = StringUtil.getTokenIndex(currentDate, " ", 3);

            // The hour
            currentHour = getStartHourValue();

            // The am/pm
            currentAmPm = getStartAmPmValue();

            // The non-short-circuit | checks all five parts. If any one came back null, the whole
            // start time is rebuilt from the current clock, not just the missing part.
            if ((selMonth == null) | (selDay == null) | (selYear == null)
                    | (currentHour == null) | (currentAmPm == null)) {
                long nowTm = DateUtil.nowMillis();
                // monthIndex is reduced by one to index monthShortNames, so it is treated as
                // 1-based: a monthIndex of 1 picks element 0.
                selMonth = DateUtil.monthShortNames[DateUtil.monthIndex(nowTm)-1];
                selDay = DateFormatter2.longToString("01", DateUtil.dayOfMonth(nowTm));
                selYear = DateFormatter2.longToString("2007", DateUtil.yearOf(nowTm));
                // A missing start falls back to the first hour label and the first am/pm label,
                // with today's day, month and year.
                currentHour = DateUtil.hourLabels[0];
                currentAmPm = DateUtil.amPmLabels[0];
            }
        } else {
            // The Date
            currentDate = getStopDateValue();
            // Any inputLabel other than the start-date label, including unknown ones, selects the
            // stop fields. A null inputLabel throws NullPointerException at the equals check
            // above.
            selMonth = StringUtil.getTokenIndex(currentDate, " ", 1);
            selDay = StringUtil.getTokenIndex(StringUtil.getTokenIndex(currentDate, " ", 2), ",", 1);
            selYear = StringUtil.getTokenIndex(currentDate, " ", 3);

            // The hour
            currentHour = getStopHourValue();

            // The am/pm
            currentAmPm = getStopAmPmValue();

            if ((selMonth == null) | (selDay == null) | (selYear == null)
                    | (currentHour == null) | (currentAmPm == null)) {
                long nowTm = DateUtil.nowMillis();
                selMonth = DateUtil.monthShortNames[DateUtil.monthIndex(nowTm)-1];
                selDay = DateFormatter2.longToString("01", DateUtil.dayOfMonth(nowTm));
                selYear = DateFormatter2.longToString("2007", DateUtil.yearOf(nowTm));
                // A missing stop falls back to the last hour label and the second am/pm label,
                // again with today's date, so a default range spans the current day from its first
                // hour label to its last.
                currentHour = DateUtil.hourLabels[DateUtil.hourLabels.length-1];
                currentAmPm = DateUtil.amPmLabels[1];
            }
        }

        // Minutes and seconds are always 00, so a timeframe has hour resolution and the day comes
        // first in the string.
        timeframeBuf.append(selDay);
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append(selMonth);
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append(selYear);
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append(currentHour);
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append("00"); // Minutes
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append("00"); // Seconds
        timeframeBuf.append(tokenizeChar);
        timeframeBuf.append(currentAmPm);

        return (timeframeBuf.toString());
    }

    /** Get timeframe milis long
     * @param inputLabel
     * @return timeframe long
     */
    public long getTimeframeLong(String inputLabel) {
        String LOG_TAG = "getTimeframeLong";

        // The label selects start or stop exactly as in getTimeframe. The parse result is returned
        // unchanged, and nothing here checks it.
        String timeString = getTimeframe(inputLabel);

        // Do the conversion to milis
        return (DateUtil.parseColonTimestamp(timeString));
    }

    /** Set the selected group and id arrays. 
     * @param userState
     * @throws BrowserRequestException
     */
    public void setSelectedGroupsAndIdsArray(WebApplication userState) throws BrowserReportsException {
        // The session's account controls the visibility checks below: admins skip them, and others
        // need allowedGaiGet to allow the group.
        browserUserAccountData user = userState.threadData.getSession().getUserAccountData();

        String testKey = "";

        // Handle groups first since all ids are in a group labeled ungrouped
        if (getSelectedGroupsValue().equals(BrowserCgiData.EMPTY_VALUE)
                && getSelectedIdsValue().equals(BrowserCgiData.EMPTY_VALUE)) {
            // Thrown before any list is replaced, so the previous selections survive when neither
            // names nor ids were posted. Posting identities alone does not avoid this error.
            throw new BrowserReportsException(BrowserReportsException.ERR_NOGAI, new Object[0]);
        }

        // Values that parseCgiParameters joined with newlines are split again on CR and LF. The
        // guards below skip the name and identity lists when their field held EMPTY_VALUE.
        ArrayList selectedGroupsNames = StringUtil.getTokenArrayList(getSelectedGroupsValue(), "\r\n");
        ArrayList selectedGroupsIdentities = StringUtil.getTokenArrayList(getSelectedGroupsIdentityValue(), "\r\n");
        ArrayList preSelectedIds = StringUtil.getTokenArrayList(getSelectedIdsValue(), "\r\n");

        // New lists are created rather than the old ones being cleared, so lists a caller obtained
        // earlier keep their contents. selectedIds is replaced further down.
        selectedGroups = new ArrayList();
        invalidGroups = new ArrayList();
        deniedEntries = new ArrayList();
        Iterator groupIter;
        String currentGroupKey;
        long groupUid;

        if (!getSelectedGroupsIdentityValue().equals(BrowserCgiData.EMPTY_VALUE)) {
            // Keep only identities whose group name was also selected
            groupIter = selectedGroupsIdentities.iterator();
            // Pairs each identity with a selected name. getGroupName of the parsed uid, which is
            // -1 when the text cannot be parsed, must be among the names. The matched name is
            // removed so it is not resolved again below, and an identity whose name was not
            // selected is dropped.
            while (groupIter.hasNext()) {
                String uid = (String) groupIter.next();
                currentGroupKey = ListMatcher.getGroupName(DateFormatter2.parseLong(-1L, uid));
                if (selectedGroupsNames.contains(currentGroupKey)) {
                    // Example: with names Sales and Ops and identity 12, where uid 12 is named
                    // Sales, this leaves names [Ops] and identities [12], so only Ops goes through
                    // the key lookup.
                    selectedGroupsNames.remove(currentGroupKey);
                } else {
                    groupIter.remove();
                }
            }
        } else {
            // Without posted identities, every name goes through the key lookup below.
            selectedGroupsIdentities.clear();
        }

        if (!getSelectedGroupsValue().equals(BrowserCgiData.EMPTY_VALUE)) {
            // Names left over, either unpaired or posted without identities, are resolved by key.
            groupIter = selectedGroupsNames.iterator();
            // Process the rest as explicit names from anyone.
            while (groupIter.hasNext()) {
                currentGroupKey = (String) groupIter.next();
                groupUid = ListMatcher.getGroupIdByKey(currentGroupKey);
                // getGroupIdByKey splits three ways. A result of 0 moves the name to the id list,
                // a positive uid joins the identities, and a negative result records the name in
                // invalidGroups.
                if (groupUid == 0L) {
                    // A zero uid means the name is handled as an id
                    preSelectedIds.add(currentGroupKey);
                } else if (groupUid > 0) {
                    selectedGroupsIdentities.add("" + groupUid);
                } else {
                    invalidGroups.add(currentGroupKey);
                }
            }
        }

        groupIter = selectedGroupsIdentities.iterator();
        // Make sure that they are all valid and readable groups.
        while (groupIter.hasNext()) { // Now verify that each of them are valid...
            // Identities that fail to parse become -1, so they land in invalidGroups under
            // getGroupName(-1).
            long uid = DateFormatter2.parseLong(-1L, (String) groupIter.next());
            if (uid < 1L) { // ERROR, INVALID DIRECTORY NAME
                if (logging.getInstance().perrReady()) {
                    logging.getInstance()
                            .perr(LOG_SOURCE, "setSelectedGroupsAndIdsArray",
                                    "ERROR:(" + uid + ") NOT VALID GROUP UID!");
                }
                invalidGroups.add(ListMatcher.getGroupName(uid));
                groupIter.remove();
            } else if (!user.isAdmin() && !user.allowedGaiGet().isGroupAllowed(uid)) { // Check group 'visibility'
                // Non-admins keep only the groups their allowed list permits. Any other group is
                // recorded by name in deniedEntries instead of raising an error.
                deniedEntries.add(ListMatcher.getGroupName(uid));
                groupIter.remove();
            } else {
                // Stored as the decimal text of the uid, for example "12", not as a Long as in
                // getSelectedGroupsAndIdsArray.
                selectedGroups.add("" + uid); // Use uid as storage.
            }
        }

        // Sort out Ids
        selectedIds = new ArrayList(preSelectedIds.size());
        Iterator idIter = preSelectedIds.iterator();

        while (idIter.hasNext()) {
            // Each id is resolved through cfsCfgMaster.resolvePath. A result equal to EMPTY, in
            // any letter case, means it could not be resolved, and the id is dropped without being
            // reported.
            testKey = cfsCfgMaster.resolvePath((String) idIter.next());

            // If it passed muster
            if (!testKey.equalsIgnoreCase(BrowserCgiData.EMPTY_VALUE)) {
                // An id's visibility is checked through the group that contains it, so a non-admin
                // may select a single user only within an allowed group.
                long groupId = ListMatcher.getGroupIdOfUser(testKey);
                if (user.isAdmin() || user.allowedGaiGet().isGroupAllowed(groupId)) { // Check group 'visibility'
                    selectedIds.add(testKey);
                } else {
                    deniedEntries.add(testKey);
                    // Both denied and unresolved ids are removed from preSelectedIds. After the
                    // loop it holds only the original text of the ids that were kept, which is
                    // what the first log line below shows.
                    idIter.remove();
                }
            } else {
                // Remove it if not a valid UNC
                idIter.remove();
            }
        }
        // Final cleanup for webui blank ids
        selectedIds.remove("");

        // Print out

        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "setSelectedGroupsAndIdsArray", "OK: PreSelected IDs (" + preSelectedIds + ")");
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "setSelectedGroupsAndIdsArray", "OK: Selected Groups (" + selectedGroups + ")");
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "setSelectedGroupsAndIdsArray", "OK: Selected IDs (" + selectedIds + ")");
        }

        // Throws only when nothing was kept and nothing was rejected. If any name was invalid or
        // denied, the method returns normally so the caller can report invalidGroups and
        // deniedEntries.
        if (selectedGroups.isEmpty() && selectedIds.isEmpty() && invalidGroups.size() == 0 && deniedEntries.isEmpty()) {
            throw new BrowserReportsException(BrowserReportsException.ERR_NOGAI, new Object[0]);
        }

    }

    /** Get selected groups and ids. 
     * @return Object[2] with the directive id set using the gai uids.
     */
    public Object[] getSelectedGroupsAndIds() {
        // Validates ids against ListMatcher; the returned shape is described at
        // getSelectedGroupsAndIdsArray.
        return getSelectedGroupsAndIdsArray(true);
    }

    /** Get selected groups and ids from web ui.
     * @param validate Whether or not to verify ids against group cache.
     * @return Object[2] with the directive id set using the gai uids.
     */
    public Object[] getSelectedGroupsAndIdsArray(boolean validate) {
        // Element 0 is a HashSet of Long group uids and element 1 a HashSet of id strings. The
        // sets drop duplicates, so a group both named and identified appears once.
        Object retObjects[] = new Object[2];

        // Unlike setSelectedGroupsAndIdsArray, this method has no EMPTY_VALUE guards and no user
        // visibility checks, never throws, and does not touch the selectedGroups, selectedIds,
        // invalidGroups or deniedEntries fields.
        ArrayList groupNames = StringUtil.getTokenArrayList(getSelectedGroupsValue(), "\r\n");
        ArrayList groupGaiUids = StringUtil.getTokenArrayList(getSelectedGroupsIdentityValue(), "\r\n");
        ArrayList idPaths = StringUtil.getTokenArrayList(getSelectedIdsValue(), "\r\n");

        HashSet groups = new HashSet();
        HashSet ids = new HashSet();
        Iterator groupIter;
        String currentGroupKey;
        long groupUid;

        // Keep only identities whose group name was also selected
        groupIter = groupGaiUids.iterator();
        // Same pairing as in setSelectedGroupsAndIdsArray: an identity survives only if its group
        // name was also selected, and that name is then consumed.
        while (groupIter.hasNext()) {
            String uid = (String) groupIter.next();
            currentGroupKey = ListMatcher.getGroupName(DateFormatter2.parseLong(-1L, uid));
            if (groupNames.contains(currentGroupKey)) {
                groupNames.remove(currentGroupKey);
            } else {
                groupIter.remove();
            }
        }

        groupIter = groupNames.iterator();
        // Process the rest as explicit names from anyone.
        while (groupIter.hasNext()) {
            currentGroupKey = (String) groupIter.next();
            groupUid = ListMatcher.getGroupIdByKey(currentGroupKey);
            // Names whose key lookup returns a negative value are dropped here without being
            // collected anywhere.
            if (groupUid == 0L) {
                // A zero uid means the name is handled as an id
                idPaths.add(currentGroupKey);
            } else if (groupUid > 0) {
                groupGaiUids.add("" + groupUid);
            }
        }

        Iterator idIter;
        groupIter = groupGaiUids.iterator();
        // Keep only positive group uids.
        while (groupIter.hasNext()) {
            long uid = DateFormatter2.parseLong(-1L, (String) groupIter.next());
            // Only positive uids become Long entries; text that does not parse becomes -1 and is
            // skipped.
            if (uid > 0L) {
                groups.add(new Long(uid));
            }
        }

        idIter = idPaths.iterator();
        // Sort out Ids
        while (idIter.hasNext()) {
            String pid = (String) idIter.next();
            // With validate false, every id path is kept as posted, without resolvePath. With
            // validate true, only the ids ListMatcher.hasEntry knows are kept.
            if (!validate || ListMatcher.hasEntry(pid)) { // Optionally keep only known ids
                ids.add(pid);
            }
        }

        // Print out

        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "getSelectedGroupsAndIdsArray", "OK: Selected Groups (" + groups + ")");
        }
        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "getSelectedGroupsAndIdsArray", "OK: Selected IDs (" + ids + ")");
        }

        retObjects[0] = groups;
        retObjects[1] = ids;
        return retObjects;
    }

    /** Resets the selection to the enterprise group only.
     */
    public void resetSelectedGroups() {
        // We need a new list instead of the one that comes with this already populated.
        selectedGroups = new ArrayList();
        // Leaves the enterprise id text as the only selected group and no ids; new lists are used
        // so lists handed out earlier are not changed.
        selectedGroups.add(ListMatcher.getEnterpriseIdText());
        // We need a new list instead of the one that comes with this already populated.
        selectedIds = new ArrayList();
    }
    
    /** Check the first value whose key contains the given key for "yes" or "true"
     * @param key
     * @return status
     */
    public boolean hasYesValue(String key) {
        boolean retValue = false;

        // Iterates map keys in the map's own order and acts only on the first key that contains
        // key as a substring, so key confirmyes would also match confirmyes_2. A null
        // cgiParameters throws NullPointerException here.
        Iterator keyIter = cgiParameters.keyIterator();
        while (keyIter.hasNext()) {
            String currKey = (String) keyIter.next();
            String currValue = (String) cgiParameters.get(currKey);

            if (currKey.contains(key)) {
                // The comparison is exact and case-sensitive: only yes or true count, so Yes, on,
                // or newline-joined values give false.
                if (currValue.equals("yes") || currValue.equals("true")) {
                    retValue = true;
                }
                // Leaves after the first key that contains the text, whether or not its value was
                // yes, so later matching keys are never checked.
                break;
            }

        }

        return retValue;
    }
    
    /** True if confirm yes is true 
     * @return True if confirm yes activated otherwise false.
     */
    public boolean isConfirmYes() {
        // A substring match through hasYesValue, so any posted key containing confirmyes is
        // considered.
        return (hasYesValue("confirmyes"));
    }

    public String getSeparator() {
        // The pair separator that parseCgiParameters passes to StringUtil.unpackProtocolToArray.
        return "&";
    }

    /*
     * The screens ask for these keys and values under other names. Each name gives the key or
     * value of the form field it stands for; a field no label covers is read by its plain name.
     */

    /** The empty field marker under the names the screens use. */
    public static final String EMPTY = EMPTY_VALUE;
    /**
     * The same marker as EMPTY_VALUE under two more names, so comparing a value with either gives
     * the same result.
     */
    public static final String EMPTY_FIELD = EMPTY_VALUE;

    /**
     * Row keys by index 0 to 5, the same as getParameterKey, including its null result when labels
     * were not loaded.
     */
    public String getParamName(int i) { return getParameterKey(i); }
    public String paramName(int i) { return getParameterKey(i); }
    public String getRowL3Value() { return getL3Value(); }
    /**
     * getValue, valueGet, parameterGet and getParam all forward to getParameter, so they share its
     * EMPTY_VALUE result for missing keys and its trimming.
     */
    public String getValue(String key) { return getParameter(key); }
    /**
     * The action is the value posted under the submit label.
     */
    public String getAction() { return getSubmitValue(); }
    /**
     * rootPath is read by a fixed keyword, not a loaded label.
     */
    public String getRootPath() { return getParameter("rootPath"); }
    /**
     * getFlagsValue reads the value posted under this fixed name.
     */
    public String getOptionsParamName() { return "options"; }

    // login
    public String getUserName() { return getLoginValue(); }
    public String getRedirectField() { return getRedirect(); }
    public String getRedirectPath() { return getRedirectValue(); }

    // group and id properties, add and move
    public String nameKey() { return getGroupOrIdName(); }
    public String getNameParam() { return getGroupOrIdName(); }
    public String getNameFieldName() { return getGroupOrIdName(); }
    /**
     * getName and getDefaultRealm return the same posted group-or-id name.
     */
    public String getName() { return getGroupOrIdNameValue(); }
    public String getDefaultRealm() { return getGroupOrIdNameValue(); }
    public String fullNameKey() { return getFullName(); }
    public String getFullNameParam() { return getFullName(); }
    public String getFullNameFieldName() { return getFullName(); }
    public String getFullname() { return getFullNameValue(); }
    public String emailAddressKey() { return getEmailAddress(); }
    public String getEmailParam() { return getEmailAddress(); }
    public String getEmailFieldName() { return getEmailAddress(); }
    public String saveDirectoryKey() { return getDirectory(); }
    public String getSaveDirParam() { return getDirectory(); }
    public String getSaveDirectoryFieldName() { return getDirectory(); }
    public String getSaveDirectory() { return getDirectoryValue(); }
    public String getTypeParam() { return getGroupOrIdType(); }
    /**
     * getMode reads the value posted under the group-or-id type label.
     */
    public String getMode() { return getGroupOrIdTypeValue(); }
    /**
     * Each policy component has several key aliases and one value alias; the value is what the
     * matching policy select field posted.
     */
    public String filterUidKey() { return getPolicySelectFilter(); }
    public String getFilterFieldName() { return getPolicySelectFilter(); }
    /**
     * getCategoriesParam returns the policy filter key.
     */
    public String getCategoriesParam() { return getPolicySelectFilter(); }
    public String getFilterUid() { return getPolicySelectFilterValue(); }
    public String contentUidKey() { return getPolicySelectContent(); }
    public String getContentFieldName() { return getPolicySelectContent(); }
    public String getContentParam() { return getPolicySelectContent(); }
    public String getContentUid() { return getPolicySelectContentValue(); }
    public String protocolUidKey() { return getPolicySelectProtocol(); }
    public String getProtocolFieldName() { return getPolicySelectProtocol(); }
    public String getProtocolParam() { return getPolicySelectProtocol(); }
    public String getProtocolUid() { return getPolicySelectProtocolValue(); }
    public String thresholdUidKey() { return getPolicySelectThreshold(); }
    public String getThresholdFieldName() { return getPolicySelectThreshold(); }
    public String getThresholdParam() { return getPolicySelectThreshold(); }
    public String getThresholdUid() { return getPolicySelectThresholdValue(); }
    public String displayCategoriesUidKey() { return getPolicySelectDisplayCats(); }
    public String getDisplayCategoriesFieldName() { return getPolicySelectDisplayCats(); }
    public String getDisplayCategoriesParam() { return getPolicySelectDisplayCats(); }
    public String getDisplayCategoriesUid() { return getPolicySelectDisplayCatsValue(); }
    public String maxIdsUidKey() { return getPolicySelectMaxIds(); }
    public String getMaxIdsFieldName() { return getPolicySelectMaxIds(); }
    public String getMaximumIdsParam() { return getPolicySelectMaxIds(); }
    public String getMaxIdsUid() { return getPolicySelectMaxIdsValue(); }
    /**
     * This is a method, not the static destinationGroupLabel field of the same name; Java keeps
     * field and method names in separate namespaces.
     */
    public String destinationGroupLabel() { return getDestinationGroup(); }
    public String getDestinationGroupId() { return getDestinationGroupValue(); }

    // setup: network, dhcp, bridging
    public String bootProtoKey() { return getNetworkBootProto(); }
    public String bootProtoValue() { return getNetworkBootProtoValue(); }
    public String wanIpKey() { return getNetworkIpAddress(); }
    public String wanIpValue() { return getNetworkIpAddressValue(); }
    public String wanSubnetKey() { return getNetworkSubnet(); }
    public String wanSubnetValue() { return getNetworkSubnetValue(); }
    public String lanIpKey() { return getLocalIpAddress(); }
    public String lanIpValue() { return getLocalIpAddressValue(); }
    public String lanSubnetKey() { return getLocalSubnet(); }
    public String lanSubnetValue() { return getLocalSubnetValue(); }
    public String gatewayKey() { return getGateway(); }
    public String gatewayValue() { return getGatewayValue(); }
    public String hostnameKey() { return getHostname(); }
    public String hostnameValue() { return getHostnameValue(); }
    public String dnsDomainKey() { return getDnsDomain(); }
    public String dnsDomainValue() { return getDnsDomainValue(); }
    public String dns1Key() { return getDns1(); }
    public String dns1Value() { return getDns1Value(); }
    public String dns2Key() { return getDns2(); }
    public String dns2Value() { return getDns2Value(); }
    public String dns3Key() { return getDns3(); }
    public String dns3Value() { return getDns3Value(); }
    /**
     * The DHCP server key and value come from the dhcp label.
     */
    public String getDhcpServerKey() { return getDhcp(); }
    public String getDhcpServer() { return getDhcpValue(); }
    /**
     * getSavedMode is the shared choice key and getBridgingMode its posted value.
     */
    public String getSavedMode() { return getChoice(); }
    public String getBridgingMode() { return getChoiceValue(); }

    // setup: download settings
    public String getDownloadProtocol() { return getPrimaryProtocolValue(); }
    public String downloadTypeValue() { return getPrimaryProtocolValue(); }
    /**
     * The proxy choice uses the shared choice key.
     */
    public String getProxyChoiceName() { return getChoice(); }
    public String proxyChoiceKey() { return getChoice(); }
    public String getHttpUrlKey() { return getHttpUrl(); }
    public String remoteUrlKey() { return getHttpUrl(); }
    public String remoteUrlValue() { return getHttpUrlValue(); }
    public String getFtpServerKey() { return getFtpServer(); }
    public String ftpServerKey() { return getFtpServer(); }
    public String getFtpLoginKey() { return getFtpLogin(); }
    public String ftpLoginKey() { return getFtpLogin(); }
    public String getFtpPasswordKey() { return getFtpPassword(); }
    public String ftpPasswordKey() { return getFtpPassword(); }
    public String getFtpDirectoryKey() { return getFtpDirectory(); }
    /**
     * remoteFtpKey is the FTP directory key, not the server key, and remoteFtpValue is its value.
     */
    public String remoteFtpKey() { return getFtpDirectory(); }
    public String remoteFtpValue() { return getFtpDirectoryValue(); }
    public String getDownloadHourKey() { return getHour(); }
    public String downloadHourKey() { return getHour(); }
    /**
     * bindIpKey and getNicBindKey give the bound NIC key; bindPortKey and getPortBindKey give the
     * bound port key.
     */
    public String getNicBindKey() { return getBoundNic(); }
    public String bindIpKey() { return getBoundNic(); }
    public String getPortBindKey() { return getBoundPort(); }
    public String bindPortKey() { return getBoundPort(); }

    // setup: e-mail
    public String getAdminAddressName() { return getAdministratorsAddress(); }
    public String getAdminAddressParam() { return getAdministratorsAddress(); }
    public String getAdminAddress() { return getAdministratorsAddressValue(); }
    public String getPortName() { return getPort(); }
    public String getServerPortParam() { return getPort(); }
    public String getServerPort() { return getPortValue(); }
    public String getUsernameParam() { return getLogin(); }
    /**
     * getEmailAuthMode returns the value posted under the login label, and getEmailAuthPassword
     * the one under the password label.
     */
    public String getEmailAuthMode() { return getLoginValue(); }
    public String getPasswordParam() { return getPassword(); }
    public String getEmailAuthPassword() { return getPasswordValue(); }

    // setup: licence, filtering, memory, secure browser
    public String getOrganizationNameKey() { return getOrganizationName(); }
    public String getOrganizationNameParameter() { return getOrganizationNameValue(); }
    public String getSerialNumberKey() { return getSerialNumber(); }
    public String getSerialNumberParameter() { return getSerialNumberValue(); }
    public String getActivationKeyKey() { return getActivationKey(); }
    public String getActivationKeyParameter() { return getActivationKeyValue(); }
    /**
     * The same fixed keyword that getServerAliasValue reads.
     */
    public String getServerAliasKey() { return "serveralias"; }
    public String getServerAliasParameter() { return getServerAliasValue(); }
    /**
     * The filter handling key and override value come from the id-type field.
     */
    public String getFilterHandlingParam() { return getIdType(); }
    public String getFilterOverrideValue() { return getIdTypeValue(); }
    /**
     * The block-anonymous, memory mode and secure-browser values all read the single choice field.
     */
    public String getBlockAnonymousValue() { return getChoiceValue(); }
    public String getMemoryModeParameter() { return getChoiceValue(); }
    public String secureBrowserField() { return getChoice(); }
    public String secureBrowserValue() { return getChoiceValue(); }

    // setup: proxy (the proxy's own user and domain names)
    public String loginNamesKey() { return getSapUseLoginNames(); }
    public String loginNamesValue() { return getSapUseLoginNamesValue(); }
    public String usernameSettingField() { return getSapUseLoginNames(); }
    public String getUsernameSetting() { return getSapUseLoginNamesValue(); }
    /**
     * The thread limit key and its value, under field-style names.
     */
    public String threadLimitField() { return getThreadLimit(); }
    public String threadLimitValue() { return getThreadLimitValue(); }
    public String domainNameField() { return getSapDomainName(); }
    public String domainNameValue() { return getSapDomainNameValue(); }
    public String dnsDomainNameField() { return getSapDnsDomainName(); }
    public String dnsDomainNameValue() { return getSapDnsDomainNameValue(); }
    public String serverNameField() { return getSapServerName(); }
    public String serverNameValue() { return getSapServerNameValue(); }
    public String dnsHostNameField() { return getSapDnsHostName(); }
    public String dnsHostNameValue() { return getSapDnsHostNameValue(); }

    // setup: active directory
    public String getServerNameField() { return getLdapServerUrl(); }
    public String getLoginField() { return getLdapLoginDn(); }
    public String getLoginName() { return getLdapLoginDnValue(); }
    /**
     * The same port label that the e-mail setup uses.
     */
    public String getPortField() { return getPort(); }
    public String getNamingContextField() { return getLdapAuthType(); }
    public String getGroupingField() { return getLdapGroupBy(); }
    public String getGroupingValue() { return getLdapGroupByValue(); }
    public String getUseGroupsField() { return getLdapUseGroups(); }
    public String getUseGroupsValue() { return getLdapUseGroupsValue(); }
    /**
     * The ungrouped key comes from the formtable.ldap.ungrouped resource entry.
     */
    public String getUngroupedField() { return getUngrouped(); }

    // help: profiling, war listing
    public String getDefaultParameterName() { return getProfiling(); }
    /**
     * The war listing reads the filename key and its posted value.
     */
    public String getWarFileName() { return getFilename(); }
    public String getWarPath() { return getFilenameValue(); }

    // report and export requests
    public String getStartTime() { return getStartDate(); }
    public String getStartTimeKey() { return getStartDate(); }
    public String getStopTime() { return getStopDate(); }
    public String getStopTimeKey() { return getStopDate(); }
    public long getTimeframeMillis(String inputLabel) { return getTimeframeLong(inputLabel); }
    /**
     * The report options read the hits-visits, logfile configuration, abuse thresholding and id
     * presentation values.
     */
    public String getHits() { return getHitsVisitsValue(); }
    public String getLogfileConfiguration() { return getLogfileConfigValue(); }
    public String getThresholding() { return getAbuseThresholdingValue(); }
    public String getAnonymousIds() { return getIdPresentationValue(); }
    /**
     * getDayOfMonth reads the monthly field, and getStorageLocation the directory-or-filename
     * field.
     */
    public String getDayOfMonth() { return getMonthlyValue(); }
    public String getStorageLocation() { return getDirectoryOrFilenameValue(); }
    public String getFormat() { return getStyleValue(); }
    /**
     * getSortBy reads the id type value.
     */
    public String getSortBy() { return getIdTypeValue(); }
    /**
     * getMinute returns the value posted under the AM/PM label.
     */
    public String getMinute() { return getAmPmValue(); }
    /**
     * getOtherEmail reads the value under the e-mail address key through getParameter, giving the
     * same result as getEmailAddressValue.
     */
    public String getOtherEmailParameter() { return getEmailAddress(); }
    public String getOtherEmail() { return getParameter(getOtherEmailParameter()); }
    public String getOtherDirectory() { return getDirectoryValue(); }
    /**
     * upgrade is read by a fixed keyword, not a loaded label.
     */
    public String getUpgradeValue() { return getParameter("upgrade"); }
    public String getXmlFile() { return getFilenameValue(); }

    /*
     * The administration and advanced settings screens ask for these keys and values under
     * other names. Each gives the key or value of the form field it stands for.
     */

    /** The transaction rows under the names the screens use. */
    public static int sectionKey = ROW_L1;
    public static int pageKey = ROW_L2;
    public static int actionKey = ROW_L3;
    public static int menuTopField = ROW_L1;
    public static int menuSubField = ROW_L2;
    public static int menuPageField = ROW_L3;
    /**
     * Three more names for getParameterKey, each taking a row index from 0 to 5.
     */
    public String getFieldName(int i) { return getParameterKey(i); }
    public String getRowName(int i) { return getParameterKey(i); }
    public String getParameterName(int i) { return getParameterKey(i); }
    /**
     * An overload of matchesAnyFlag by parameter type. Given an int it returns that row's key,
     * while the String version returns whether L3 or L4 equals the text.
     */
    public String matchesAnyFlag(int i) { return getParameterKey(i); }
    public String parameterGet(String key) { return getParameter(key); }
    /**
     * Boolean.parseBoolean gives true only for true in any letter case; EMPTY_VALUE, yes, or
     * newline-joined values give false.
     */
    public boolean getBoolean(String key) { return Boolean.parseBoolean(getParameter(key)); }
    /**
     * True when anything non-blank was posted under the submit label. It is false before parsing,
     * because getParameter then returns EMPTY_VALUE.
     */
    public boolean isSubmitted() { return !isParameterEmpty(getSubmit()); }
    public String getButton() { return getSubmitValue(); }
    /**
     * getScriptName returns the submit key, not its value.
     */
    public String getScriptName() { return getSubmit(); }

    /** All posted parameters, as the restore screens read them. */
    public final PostedParameters parameters = new PostedParameters();

    /**
     * An inner, non-static class, so it reads this object's cgiParameters on each call and sees
     * the latest parse. Before parsing it hands out a new empty Hashtable each time, so puts into
     * that table are not kept.
     */
    public class PostedParameters {
        /**
         * Iterates the keySet of whatever getAll returns at the time of the call.
         */
        public Iterator keys() { return getAll().keySet().iterator(); }
        public Object get(String key) { return getAll().get(key); }
        public java.util.Hashtable getAll() {
            return (cgiParameters == null) ? new java.util.Hashtable() : cgiParameters.getTable();
        }
    }

    // firewall rules
    public String getNatLogName() { return getRuleExtIpValue(); }
    /**
     * getExtIpAddress and getAddressParam both read the internal-ip rule value.
     */
    public String getExtIpAddress() { return getRuleIntIpValue(); }
    public String getAddressParam() { return getRuleIntIpValue(); }
    /**
     * getTypeName and getLocationParam read the rule protocol value.
     */
    public String getTypeName() { return getRuleProtocolValue(); }
    public String getLocationParam() { return getRuleProtocolValue(); }
    /**
     * The original port reads the low-port rule value and the new port the high-port rule value.
     */
    public String getOrgPort() { return getRuleLowPortValue(); }
    public String getOrgPortParam() { return getRuleLowPortValue(); }
    public String getNewPort() { return getRuleHighPortValue(); }
    public String getNewPortParam() { return getRuleHighPortValue(); }

    // access accounts
    public String getAccountNameFieldName() { return getAccountName(); }
    public String loginFieldName() { return getLogin(); }
    public String passwordFieldName() { return getPassword(); }
    public String accountTypeFieldName() { return getAccountType(); }
    public String getAccountTypeFieldName() { return getAccountType(); }
    public String fullNameFieldName() { return getFullName(); }
    public String emailFieldName() { return getEmailAddress(); }
    public String getEmailKey() { return getEmailAddress(); }
    public String getEmail() { return getEmailAddressValue(); }
    public String getEmailValue() { return getEmailAddressValue(); }
    /**
     * The home directory reuses the directory field's key and value.
     */
    public String homeDirFieldName() { return getDirectory(); }
    public String getHomeDirFieldName() { return getDirectory(); }
    public String getHomeDir() { return getDirectoryValue(); }
    public String getHomeDirValue() { return getDirectoryValue(); }

    // selected groups and IDs
    public String groupsFieldName() { return getSelectedGroups(); }
    public String getGroupsFieldName() { return getSelectedGroups(); }
    public String groupNamesField() { return getSelectedGroups(); }
    public String getGroupNamesField() { return getSelectedGroups(); }
    public String getSelectedGroupsKey() { return getSelectedGroups(); }
    public String selectedGroupsParam() { return getSelectedGroups(); }
    public String getGroupSelection() { return getSelectedGroups(); }
    public String getSelectedGroupsText() { return getSelectedGroups(); }
    public String getGaiSelectedName() { return getSelectedGroups(); }
    public String getGroups() { return getSelectedGroupsValue(); }
    public String getGroupsValue() { return getSelectedGroupsValue(); }
    /**
     * The group identity aliases return the key loaded from formtable.groups.selected.identity.
     */
    public String groupIdsField() { return getSelectedGroupsIdentity(); }
    public String getGroupIdsField() { return getSelectedGroupsIdentity(); }
    public String getGroupIdsFieldName() { return getSelectedGroupsIdentity(); }
    public String getSelectedGroupIdsKey() { return getSelectedGroupsIdentity(); }
    public String selectedGroupIdsParam() { return getSelectedGroupsIdentity(); }
    /**
     * The id aliases return the key loaded from formtable.ids.selected.visualName.
     */
    public String idsFieldName() { return getSelectedIds(); }
    public String getIdsFieldName() { return getSelectedIds(); }
    public String userNamesField() { return getSelectedIds(); }
    public String getUserIdsField() { return getSelectedIds(); }
    public String getSelectedIdsKey() { return getSelectedIds(); }
    public String selectedIdsParam() { return getSelectedIds(); }
    public String getIdSelection() { return getSelectedIds(); }
    public String getSelectedIdsText() { return getSelectedIds(); }
    /**
     * getGaiSelectedValue returns the selected-ids key, not a posted value.
     */
    public String getGaiSelectedValue() { return getSelectedIds(); }
    /**
     * getIdsValue returns the newline-joined text posted under the selected-ids key.
     */
    public String getIdsValue() { return getSelectedIdsValue(); }

    // policies: the policy pulldown and the new policy name
    public String getPolicyListKey() { return getPolicySelect(); }
    public String getPolicyListName() { return getPolicySelect(); }
    public String getPolicyPulldownName() { return getPolicySelect(); }
    public String getPolicySelection() { return getPolicySelect(); }
    public String policySelectName() { return getPolicySelect(); }
    /**
     * These aliases return the value posted in the policy pulldown.
     */
    public String getPolicyUid() { return getPolicySelectValue(); }
    public String getSelectedPolicy() { return getPolicySelectValue(); }
    public String getSelectedPolicyName() { return getPolicySelectValue(); }
    public String policySelectValue() { return getPolicySelectValue(); }
    /**
     * The new policy name aliases return the policyName key or its posted value.
     */
    public String getNewPolicyName() { return getPolicyNameValue(); }
    public String getNewPolicyFieldName() { return getPolicyName(); }
    public String getNewPolicyNameField() { return getPolicyName(); }
    public String getPolicyNameKey() { return getPolicyName(); }
    public String policyNameFieldName() { return getPolicyName(); }
    public String getRawPolicyName() { return getPolicyNameValue(); }
    public String getSubmittedPolicyName() { return getPolicyNameValue(); }
    public String policyNameFieldValue() { return getPolicyNameValue(); }
    public String getCustomName() { return getPolicyNameValue(); }

    // filter settings
    public String contentFieldName() { return getBlockedContent(); }
    public String getBlockedContentKey() { return getBlockedContent(); }
    public String contentFieldValue() { return getBlockedContentValue(); }
    /**
     * getFormName returns the categories key and getProtocolList its value.
     */
    public String getFormName() { return getCategories(); }
    public String getProtocolList() { return getCategoriesValue(); }
    public String messageTypeField() { return getBlockingMessage(); }
    public String redirectField() { return getRedirect(); }
    public String messageFileField() { return getWebPage(); }
    public String getMessageFile() { return getWebPageValue(); }
    /**
     * getFilterHandlingValue returns the choice key, and getFilterModeValue the choice value.
     */
    public String getFilterHandlingValue() { return getChoice(); }
    public String getFilterModeValue() { return getChoiceValue(); }
    public String getCategoryFieldName() { return getCategoryIndex(); }
    /**
     * The protocol id and the protocol key both read the category index value.
     */
    public String getProtocolId() { return getCategoryIndexValue(); }
    public String getProtocolKey() { return getCategoryIndexValue(); }
    public String getProtocolNameField() { return getNewCategoryName(); }
    /**
     * getProtocolNameValue returns the new-category-name key, and getProtocolName its value.
     */
    public String getProtocolNameValue() { return getNewCategoryName(); }
    public String getProtocolName() { return getNewCategoryNameValue(); }

    /**
     * Each content type has a Selected alias that returns its key and an Extensions alias that
     * returns its posted value.
     */
    public String getAnimationSelected() { return getAnimation(); }
    public String getAnimationExtensions() { return getAnimationValue(); }
    public String getAudioSelected() { return getAudio(); }
    public String getAudioExtensions() { return getAudioValue(); }
    public String getDocsSelected() { return getDocs(); }
    public String getDocsExtensions() { return getDocsValue(); }
    public String getDownloadsSelected() { return getDownloads(); }
    public String getDownloadsExtensions() { return getDownloadsValue(); }
    public String getImagesSelected() { return getImages(); }
    public String getImagesExtensions() { return getImagesValue(); }
    public String getScriptsSelected() { return getScripts(); }
    public String getScriptsExtensions() { return getScriptsValue(); }
    public String getVideoSelected() { return getVideo(); }
    public String getVideoExtensions() { return getVideoValue(); }
    /**
     * The custom list uses the blocked-extensions key and value.
     */
    public String getCustomList() { return getBlockedExtensions(); }
    public String getCustomExtensions() { return getBlockedExtensionsValue(); }
    /**
     * The blocking key is returned as selected, and its value as the IM block setting.
     */
    public String getBlockingSelected() { return getBlocking(); }
    public String getImBlockSetting() { return getBlockingValue(); }

    // category setup
    public String getCategoryIndexKey() { return getCategoryIndex(); }
    public String getCategoryName() { return getCategoriesValue(); }
    public String getCustomUrlsLabel() { return getCustomUrls(); }
    /**
     * The received count reads the count field and the expected count reads the size field.
     */
    public String getReceivedCount() { return getCountValue(); }
    public String getExpectedCount() { return getSizeValue(); }
    public String getUrlParam() { return getUrl(); }
    public String getPath() { return getUrlValue(); }

    // groups and IDs import: text file and Active Directory schedule
    public String getEmailFromAddress() { return getFilename(); }
    public String getDefaultAdminPort() { return getDelimiter(); }
    public String getAltBrowserPort() { return getDelimiterChar(); }
    public String getAdminPort() { return getId(); }
    public String getCaching() { return getFullName(); }
    public String getBlockPageFile() { return getParent1(); }
    public String getLoadedCount() { return getParent2(); }
    public String getProxyMode() { return getParent3(); }
    public String getBestIndex() { return getParent4(); }
    public String getFastMode() { return getParent5(); }
    public String getTimeoutSeconds() { return getParent6(); }
    /**
     * The value aliases mirror the key aliases above, each reading the value of the same field its
     * key partner names.
     */
    public String getEmailAddressAdministrator() { return getFilenameValue(); }
    public String getImportFile() { return getFilenameValue(); }
    public String getAdminListenPort() { return getDelimiterValue(); }
    public String getDelimiterOption() { return getDelimiterValue(); }
    public String getProxyDefaultPort() { return getDelimiterCharValue(); }
    public String getCustomDelimiter() { return getDelimiterCharValue(); }
    public String getStandardBlockPageFile() { return getIdValue(); }
    public String getIdColumn() { return getIdValue(); }
    public String getMaxRetries() { return getFullNameValue(); }
    public String getFullNameColumn() { return getFullNameValue(); }
    public String getCachedContent() { return getParent1Value(); }
    public String getParent1Column() { return getParent1Value(); }
    public String getSkipCount() { return getParent2Value(); }
    public String getParent2Column() { return getParent2Value(); }
    public String getErrorPolicy() { return getParent3Value(); }
    public String getParent3Column() { return getParent3Value(); }
    public String getLookupNone() { return getParent4Value(); }
    public String getParent4Column() { return getParent4Value(); }
    public String getLookupFull() { return getParent5Value(); }
    public String getParent5Column() { return getParent5Value(); }
    public String getReloadCount() { return getParent6Value(); }
    public String getParent6Column() { return getParent6Value(); }
    /**
     * The import time reads the dtstamp value.
     */
    public String getImportDataTime() { return getDtstampValue(); }
    /**
     * The auto-update key is the directory automatic label, while the day-of-week and hour keys
     * reuse the shared schedule fields.
     */
    public String getAutoUpdateKey() { return getLdapAuto(); }
    public String getDayOfWeekKey() { return getDayOfWeek(); }
    public String getHourKey() { return getHour(); }

    // report settings, language, URL lists, job queue, shutdown
    public String filenameFormatParam() { return getFilenameFormat(); }
    public String getMaximumIdsFieldName() { return getMaximumIds(); }
    public String styleField() { return getStyle(); }
    public String viewStyleName() { return getStyleValue(); }
    public String visitFilterField() { return getVisitFilterStatus(); }
    public String getStorageDirectoryField() { return getDirectory(); }
    public String getStorageDirectory() { return getDirectoryValue(); }
    public String getCustomTextFileKey() { return getFilename(); }
    public String getCustomTextFileParam() { return getFilenameValue(); }
    public String getLanguageKey() { return getLanguage(); }
    /**
     * getParameterKeyIndex returns the choice key.
     */
    public String getParameterKeyIndex() { return getChoice(); }
    /**
     * The list version, filename and name aliases use the filename field.
     */
    public String getListVersion() { return getFilename(); }
    public String getListFilenameName() { return getFilename(); }
    public String getListFilename() { return getFilenameValue(); }
    public String getAutoUpdateName() { return getAutomaticUpdate(); }
    public String getHourName() { return getHour(); }
    public String getAmPmName() { return getAmPm(); }
    public String getEmailConfirmationName() { return getConfirmationEmail(); }
    public String getEmailConfirmation() { return getConfirmationEmailValue(); }
    /**
     * The job queue checkbox key and the ids it posted.
     */
    public String checkboxNameGet() { return getJobQueueSelected(); }
    public String selectedIdsGet() { return getJobQueueSelectedValue(); }
    /**
     * The shutdown pulldown key and value.
     */
    public String getPulldownName() { return getShutdown(); }
    public String getPulldownValue() { return getShutdownValue(); }

    /*
     * The logfile, data manager and report screens ask for these keys and values under other
     * names. Each gives the key or value of the form field it stands for; the keys of the report
     * forms are those the request and export validators read.
     */

    // logfiles: setup, logger settings, delete schedule, revalidate, viewers
    public String getDirectoryFieldName() { return getDirectory(); }
    public String getNameKey() { return getDirectory(); }
    public String getNameValue() { return getDirectoryValue(); }
    public String getListAgingErrorDays() { return getLoggerRemote(); }
    public String getListAgingWarningDays() { return getLoggerRemoteValue(); }
    /**
     * getRemoteAddress reads the id value.
     */
    public String getRemoteAddress() { return getIdValue(); }
    /**
     * The retention name and delete schedule label use the dtstamp key and value.
     */
    public String getRetentionName() { return getDtstamp(); }
    public String getDeleteScheduleLabel() { return getDtstampValue(); }
    /**
     * Seven key aliases return the logfile configuration label.
     */
    public String logfileParamName() { return getLogfileConfig(); }
    public String getLogfileParamName() { return getLogfileConfig(); }
    public String getLogfileConfigKey() { return getLogfileConfig(); }
    public String getConfigFieldName() { return getLogfileConfig(); }
    public String getLogfileKey() { return getLogfileConfig(); }
    public String logIdParamName() { return getLogfileConfig(); }
    public String getUidKey() { return getLogfileConfig(); }
    public String getSelectedLogfileConfig() { return getLogfileConfigValue(); }
    /**
     * The time aliases return the date key.
     */
    public String timeParamName() { return getDate(); }
    public String getTimeParamName() { return getDate(); }
    public String getTimeKey() { return getDate(); }
    public String getTimeSelectName() { return getDate(); }
    public String getTimeFieldName() { return getDate(); }

    // data manager: setup, settings, import (manual, schedule, delete and its schedule), export
    public String getEnableRadioValue() { return getImportDataStatus(); }
    public String getDataManagerRadioValue() { return getImportDataStatus(); }
    public String getXmlSetting() { return getImportDataStatusValue(); }
    public String getEnableChoice() { return getImportDataStatusValue(); }
    /**
     * The data location aliases use the directory field.
     */
    public String getLocationInput() { return getDirectory(); }
    public String getDataPath() { return getDirectoryValue(); }
    /**
     * The selected logs come from the import field, as newline-joined text when several boxes were
     * ticked.
     */
    public String getCheckboxName() { return getImport(); }
    public String getSelectionGroup() { return getImport(); }
    public String selectedLogs() { return getImportValue(); }
    public String getSelectedLogs() { return getImportValue(); }
    /**
     * The schedule aliases use the import-data-auto field.
     */
    public String getRadioName() { return getImportDataAuto(); }
    public String getAutoStart() { return getImportDataAuto(); }
    public String getScheduleSetting() { return getImportDataAutoValue(); }
    public String getDefaultEmail() { return getImportDataAutoValue(); }
    /**
     * getReportsDir reads the hour value. getPrHelpDir returns the AM/PM key and getPrClientDir
     * its value.
     */
    public String getReportsDir() { return getHourValue(); }
    public String getPrHelpDir() { return getAmPm(); }
    public String getAmPmSelection() { return getAmPmValue(); }
    public String getPrClientDir() { return getAmPmValue(); }
    /**
     * The range aliases use the choice field.
     */
    public String getRangeSelection() { return getChoice(); }
    public String getRangeValue() { return getChoiceValue(); }
    /**
     * The last update stamp is the dtstamp key and getProductKeyed is its value.
     */
    public String getLastUpdateStamp() { return getDtstamp(); }
    public String getProductKeyed() { return getDtstampValue(); }
    public String valueGet(String key) { return getParameter(key); }
    /**
     * The export aliases reuse the directory-or-filename, filename, style, dtstamp and selected
     * group and id fields.
     */
    public String storageLocationField() { return getDirectoryOrFilename(); }
    public String filenameField() { return getFilename(); }
    public String formatField() { return getStyle(); }
    public String dateTimeStampGet() { return getDtstampValue(); }
    public String groupsTextField() { return getSelectedGroups(); }
    public String groupsField() { return getSelectedGroupsIdentity(); }
    public String idsTextField() { return getSelectedIds(); }

    // reports: the request form, and the fields the queue, e-mail and save pages post again
    public String timestampFieldName() { return getDtstamp(); }
    public String getTimeStampValue() { return getDtstampValue(); }
    public String deliveryFieldName() { return getReportDelivery(); }
    public String getDeliveryAction() { return getReportDeliveryValue(); }
    public String reportIdName() { return getReportDelivery(); }
    public String reportIdValue() { return getReportDeliveryValue(); }
    /**
     * The numbered field pairs getField2 to getField18 map fixed positions to labels; for example,
     * field 2 is report delivery and field 9 the start date.
     */
    public String getField2Name() { return getReportDelivery(); }
    public String getField2Value() { return getReportDeliveryValue(); }
    public String reportTypeFieldName() { return getReportType(); }
    public String reportTypeName() { return getReportType(); }
    public String reportTypeValue() { return getReportTypeValue(); }
    public String getSelectedName() { return getReportType(); }
    public String getSelectedValue() { return getReportTypeValue(); }
    /**
     * A row key by index, the same as getParameterKey.
     */
    public String rowName(int i) { return getParameterKey(i); }
    public String idTypeFieldName() { return getIdType(); }
    public String idTypeName() { return getIdType(); }
    public String idTypeValue() { return getIdTypeValue(); }
    public String getField3Name() { return getIdType(); }
    public String getField3Value() { return getIdTypeValue(); }
    public String anonymousFieldName() { return getIdPresentation(); }
    public String anonymousName() { return getIdPresentation(); }
    public String anonymousValue() { return getIdPresentationValue(); }
    public String getField4Name() { return getIdPresentation(); }
    public String getField4Value() { return getIdPresentationValue(); }
    public String thresholdFieldName() { return getAbuseThresholding(); }
    public String thresholdName() { return getAbuseThresholding(); }
    public String thresholdValue() { return getAbuseThresholdingValue(); }
    public String getField5Name() { return getAbuseThresholding(); }
    public String getField5Value() { return getAbuseThresholdingValue(); }
    public String logfileFieldName() { return getLogfileConfig(); }
    public String logfileName() { return getLogfileConfig(); }
    public String logfileValue() { return getLogfileConfigValue(); }
    public String getField6Name() { return getLogfileConfig(); }
    public String getField6Value() { return getLogfileConfigValue(); }
    public String hitsFieldName() { return getHitsVisits(); }
    public String hitsName() { return getHitsVisits(); }
    public String hitsValue() { return getHitsVisitsValue(); }
    public String getField7Name() { return getHitsVisits(); }
    public String getField7Value() { return getHitsVisitsValue(); }
    /**
     * The timeframe aliases read the frequency field, while frequencyName and frequencyValue below
     * read the url details field.
     */
    public String timeframeFieldName() { return getFrequency(); }
    public String timeframeName() { return getFrequency(); }
    public String timeframeValue() { return getFrequencyValue(); }
    public String getField8Name() { return getFrequency(); }
    public String getField8Value() { return getFrequencyValue(); }
    public String customStartDateFieldName() { return getStartDate(); }
    public String getStartDateField() { return getStartDate(); }
    /**
     * The start month, day and year aliases read the start date, start hour and start am/pm fields
     * in that order.
     */
    public String startMonthName() { return getStartDate(); }
    public String startMonthValue() { return getStartDateValue(); }
    public String getField9Name() { return getStartDate(); }
    public String getField9Value() { return getStartDateValue(); }
    public String customStartHourFieldName() { return getStartHour(); }
    public String getStartHourSelection() { return getStartHour(); }
    public String startDayName() { return getStartHour(); }
    public String startDayValue() { return getStartHourValue(); }
    public String getField10Name() { return getStartHour(); }
    public String getField10Value() { return getStartHourValue(); }
    public String customStartAmPmFieldName() { return getStartAmPm(); }
    public String getStartAmPmSelection() { return getStartAmPm(); }
    public String startYearName() { return getStartAmPm(); }
    public String startYearValue() { return getStartAmPmValue(); }
    public String getField11Name() { return getStartAmPm(); }
    public String getField11Value() { return getStartAmPmValue(); }
    public String customStopDateFieldName() { return getStopDate(); }
    public String getStopDateField() { return getStopDate(); }
    /**
     * The end month, day and year aliases read the stop date, stop hour and stop am/pm fields in
     * that order.
     */
    public String endMonthName() { return getStopDate(); }
    public String endMonthValue() { return getStopDateValue(); }
    public String getField12Name() { return getStopDate(); }
    public String getField12Value() { return getStopDateValue(); }
    public String customStopHourFieldName() { return getStopHour(); }
    public String getStopHourSelection() { return getStopHour(); }
    public String endDayName() { return getStopHour(); }
    public String endDayValue() { return getStopHourValue(); }
    public String getField13Name() { return getStopHour(); }
    public String getField13Value() { return getStopHourValue(); }
    public String customStopAmPmFieldName() { return getStopAmPm(); }
    public String getStopAmPmSelection() { return getStopAmPm(); }
    public String endYearName() { return getStopAmPm(); }
    public String endYearValue() { return getStopAmPmValue(); }
    public String getField14Name() { return getStopAmPm(); }
    public String getField14Value() { return getStopAmPmValue(); }
    public String languageFieldName() { return getLanguage(); }
    public String languageName() { return getLanguage(); }
    public String languageValue() { return getLanguageValue(); }
    public String getField15Name() { return getLanguage(); }
    public String getField15Value() { return getLanguageValue(); }
    public String urlDetailsFieldName() { return getUrlDetails(); }
    /**
     * frequencyName and frequencyValue use the url details field, not the frequency field.
     */
    public String frequencyName() { return getUrlDetails(); }
    public String frequencyValue() { return getUrlDetailsValue(); }
    public String getField16Name() { return getUrlDetails(); }
    public String getField16Value() { return getUrlDetailsValue(); }
    public String gaiName() { return getSelectedGroups(); }
    public String gaiValue() { return getSelectedGroupsValue(); }
    public String getField17Name() { return getSelectedGroups(); }
    public String getField17Value() { return getSelectedGroupsValue(); }
    public String getField18Name() { return getDtstamp(); }
    public String getField18Value() { return getDtstampValue(); }
    /**
     * The category list aliases return the categories key or its value.
     */
    public String categoriesFieldName() { return getCategories(); }
    public String getCategoriesName() { return getCategories(); }
    public String getCategoryListName() { return getCategories(); }
    public String categoryName() { return getCategories(); }
    public String getFieldListKey() { return getCategories(); }
    public String categoryValues() { return getCategoriesValue(); }
    public String getFieldList() { return getCategoriesValue(); }
    /**
     * The all-categories aliases and getFilterMode read the cat filter field, while getFilterList
     * reads the categories value.
     */
    public String allCategoriesFieldName() { return getCatFilter(); }
    public String getAllCategoriesName() { return getCatFilter(); }
    public String getAllCategoriesValue() { return getCatFilterValue(); }
    public String getFilterMode() { return getCatFilterValue(); }
    public String getFilterList() { return getCategoriesValue(); }
    /**
     * The schedule field names reuse the hour, AM/PM, day-of-week and monthly keys.
     */
    public String hourFieldName() { return getHour(); }
    public String amPmFieldName() { return getAmPm(); }
    public String dayOfWeekFieldName() { return getDayOfWeek(); }
    public String dayOfMonthFieldName() { return getMonthly(); }
    /**
     * The groups input aliases return the selected-groups key, the identity key or the
     * selected-ids key.
     */
    public String getGroupsInputName() { return getSelectedGroups(); }
    public String getGroupsName() { return getSelectedGroups(); }
    public String getGroupsValueName() { return getSelectedGroupsIdentity(); }
    public String getGroupIdsName() { return getSelectedGroupsIdentity(); }
    public String getIdsName() { return getSelectedIds(); }
    /**
     * Reads the value posted under the fixed keyword options.
     */
    public String getFlagsValue() { return getParameter(getOptionsParamName()); }
    public String getParam(String key) { return getParameter(key); }

    // real-time monitors
    public String getControlName() { return getTracking(); }
    public String getControlsValue() { return getTracking(); }
    public String getControlValue() { return getTrackingValue(); }
    public String getControlAction() { return getTrackingValue(); }
    /**
     * The max-results and update-frequency keys of the monitor screens.
     */
    public String getMaxResultsName() { return getMaxResults(); }
    public String getUpdateFrequencyName() { return getUpdateFrequency(); }
}
