package wc.cf.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.BlockedContentConfig;
import unnamed.CategoryConstants;
import unnamed.ConfigFile;
import unnamed.ConfigParameters;
import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.FileUtils;
import unnamed.FilterCommClient;
import unnamed.FilterComponent;
import unnamed.FilterObject;
import unnamed.LicenseKey;
import unnamed.ProductVersion;
import unnamed.QueryMaster;
import unnamed.ReportBuilder;
import unnamed.ReportContext;
import unnamed.ReportPreferences;
import unnamed.ReportWriter;
import unnamed.XmlTagsDb;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * The configuration master: the settings of the running server, read from and saved to its
 * configuration file (key=value lines in the db directory, see ConfigParameters), with the
 * product's version and licence features and the objects the server shares (logfile manager,
 * filter plugin link, report state). The filter server (CbsConfig) and the reporter server
 * (LocalCfgMaster) extend it; the one in use is ProxyServer.config.
 */
public class cfsCfgMaster
{
    private static final String logTag = "cfsCfgMaster";

    /** statuses as LicenseKey reports them */
    public static final int STATUS_OK = LicenseKey.statusOk;
    public static final int STATUS_WARNING = LicenseKey.statusWarning;
    public static final int STATUS_ERROR = LicenseKey.statusError;

    // ------------------------------------------------------------------------------------------
    // shared objects

    /** the product's version and licence features (see setVersionObject) */
    public static ProductVersion licenseFeatures = new ProductVersion();
    public static ProductVersion productInfo = licenseFeatures;
    public static ProductVersion platform = licenseFeatures;
    public static ProductVersion features = licenseFeatures;
    public static ProductVersion licenseInfo = licenseFeatures;
    /** the licence key check for the serial number and key of the configuration */
    public static LicenseKey license = new LicenseKey();
    public static LicenseKey cfsService = license;
    public static cfsXmlManager xmgr = null;
    public static cfsXmlManager xmlManager = null;
    public static BlockedContentConfig listHolder = null;
    public static FileUtils configFileEditor = new FileUtils();
    public static XmlTagsDb licenseHandler = new XmlTagsDb();
    /** the configuration master in use */
    public static cfsCfgMaster instance = null;
    public static cfsCfgMaster config = null;

    /** the root path (ending with a separator) and configuration file name of the filter server */
    public static String cat = "";
    public static String profile = "";
    /** the root path (ending with a separator) of either server, below which downloads go */
    public static String categoryFile = "";
    public static String productName = "";
    public static String installDirectory = "";
    public static String importDir = "";
    public static String configFile = "";
    public static String activeConfigFileName = "";
    public static boolean dirtyFlag = false;
    public static Date licenseEmailSentDate = new Date(0L);
    public static int autoUpdateMode = 0;
    public static int d3DeleteMode = 0;
    public static long importDataDeleteTime = 0L;
    public static String activationDate = "";
    public static String activationKey = "";
    public static String ldapPassword = "";
    public static int isaFilterPluginId = -1;
    public static String ftpHost = "";
    public static String downloadEmailConfirmValue = "";

    // status messages, set by collectStatus
    public static String adminEmail = "";
    public static String errorDetail = "";
    public static String keyMsgShort = "";
    public static String licenseMsgShort = "";
    public static String filterMsgShort = "";
    public static String filterMsgLong = "";
    public static String customTextFileName = "";
    public static String bindAddress = "";
    public static String dbMsgShort = "";
    public static String dirMsgShort = "";
    public static String localDirMsgShort = "";
    public static String logfileMsgShort = "";
    public static String localLogfileMsgShort = "";
    public static String localPluginMsgShort = "";
    public static String reportMsgShort = "";
    public static String localReportMsgShort = "";
    public static String lastMessage = "";
    public static String proxyStatus = "";
    public static String urlListStatusMessage = "";
    public static String backupTimeValue = "";
    public static String browserPortValue = "";
    public static String filterLink = "";

    // ------------------------------------------------------------------------------------------
    // this server's objects

    public FilterObject dataSource = new FilterObject(this);
    public QueryMaster configHolder = null;
    public ReportBuilder fileStore = null;
    public FilterCommClient auditHandler = new FilterCommClient();
    public FilterComponent monitor = null;
    public FileUtils fileUtils = new FileUtils();
    public ProductVersion current = licenseFeatures;
    public ProductVersion product = licenseFeatures;
    public cfsCfgMaster settings = this;
    public cfsCfgMaster hostSettings = this;
    public cfsCfgMaster updateTracker = this;
    public cfsCfgMaster changeNotifier = this;
    public cfsCfgMaster syncManager = this;
    public cfsCfgMaster syncClient = this;
    public cfsCfgMaster permissions = this;
    public cfsCfgMaster mailer = this;
    public cfsCfgMaster sender = this;
    public cfsCfgMaster localLoggerService = this;
    public cfsCfgMaster filterPlugin = this;
    public ProductVersion filterFeatureEnabled = licenseFeatures;
    public String categoryPath = "";
    public String countryCode = "";
    public int connectionState = 0;
    public int count = 0;
    public Object pending = null;

    /** the settings read from the configuration file, by key */
    private final Map<String, String> values = new TreeMap<String, String>();
    /** set when the configuration file has been read and its licence key checked */
    private boolean configurationValid = false;
    private boolean restartRequested = false;
    private boolean configChanged = false;
    private int profilerLevel = 0;
    private int maximum = 0;
    private long logfileMaxSize = 0L;
    private String version = "";
    private String filterOs = "";
    private String filterType = "";
    private static int monitoredCount = 0;
    private int badRecordCount = 0;
    private int reportType = -1;
    private ReportContext reportContext = null;
    private final long startTime = DateUtil.nowMillis();

    public cfsCfgMaster()
    {
        instance = this;
        config = this;
    }

    // ------------------------------------------------------------------------------------------
    // the configuration file

    /** the configuration file: the name given at the start, in the db directory */
    public String getConfigurationPath()
    {
        String name = profile.equals("") ? categoryPath : profile;
        return utilProductPaths.createDbPath(name);
    }

    /** reads the configuration file into the settings; false when it can't be read */
    public boolean loadConfiguration()
    {
        ConfigParameters parameters = new ConfigParameters();
        boolean loaded = parameters.loadProperties(getConfigurationPath());
        if (loaded)
        {
            values.clear();
            values.putAll(parameters.getProperties());
            utilProductPaths.setXmlWebDirectory(getImportStorageLocation());
        }
        else
        {
            loggingEvent.systemError("Unable to read the configuration (" + getConfigurationPath() + ")");
        }
        return loaded;
    }

    /** writes the settings to the configuration file */
    public boolean putConfiguration(int profileLevel)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("# ").append(getClass().getSimpleName()).append(" configuration, saved ").append(DateUtil.nowIsoDateTime()).append("\n");
        synchronized (values)
        {
            for (Map.Entry<String, String> entry : values.entrySet())
            {
                buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
        }
        boolean saved = configFileEditor.putFile(getConfigurationPath(), buffer.toString(), true);
        if (saved)
        {
            configChanged = false;
        }
        else if (logging.getInstance().perrReady())
        {
            logging.getInstance().perr(logTag, "putConfiguration", "ERROR:Unable to save the configuration (" + getConfigurationPath() + ")");
        }
        return saved;
    }

    public String getValue(String key, String defaultValue)
    {
        synchronized (values)
        {
            String value = values.get(key);
            return value == null ? defaultValue : value;
        }
    }

    public void setValue(String key, Object value)
    {
        synchronized (values)
        {
            values.put(key, value == null ? "" : String.valueOf(value).trim());
        }
        configChanged = true;
    }

    public int getInt(String key, int defaultValue)
    {
        return DateFormatter2.parseInt(defaultValue, getValue(key, ""));
    }

    public long getLong(String key, long defaultValue)
    {
        return DateFormatter2.parseLong(defaultValue, getValue(key, ""));
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        String value = getValue(key, "").trim().toLowerCase();
        if (value.equals(""))
        {
            return defaultValue;
        }
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    /** the settings in use, one key=value a line */
    public String dumpConfiguration()
    {
        StringBuffer buffer = new StringBuffer();
        StringBuffer logged = new StringBuffer();
        synchronized (values)
        {
            for (Map.Entry<String, String> entry : values.entrySet())
            {
                buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
                logged.append(entry.getKey()).append("=").append(entry.getKey().indexOf("PASSWORD") >= 0 ? "********" : entry.getValue()).append("\n");
            }
        }
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(logTag, "dumpConfiguration", logged.toString());
        }
        return buffer.toString();
    }

    /** loads the configuration, the version and the licence key; sets whether it is valid */
    public void checkConfiguration()
    {
        configurationValid = loadConfiguration();
        if (configurationValid)
        {
            setVersionObject(getValue("VERSION", ""));
            setLicenseFeatures(licenseFeatures);
            setKeyObject();
            checkServerActivationKey();
            initialize();
            // the logfile configurations of this server
            xmgr = new cfsXmlManager(this);
            xmlManager = xmgr;
            // the blocked content groups the proxy's block messages and the content screens read
            listHolder = new BlockedContentConfig(utilProductPaths.createDbPath("content.xml"));
        }
        loggingEvent.system("Configuration " + (configurationValid ? "loaded" : "NOT loaded") + " from " + getConfigurationPath());
    }

    public void initializeSettings()
    {
        checkConfiguration();
    }

    public void initConfig()
    {
        // the root folder and configuration file the start was given, for the information screens and the interface
        installDirectory = categoryFile;
        activeConfigFileName = configFile = getConfigurationPath();
        if (!profile.equals("") || !categoryPath.equals(""))
        {
            loadConfiguration();
        }
    }

    public void loadDefaults()
    {
        initConfig();
    }

    public boolean isConfigurationValid(int option)
    {
        return configurationValid;
    }

    public boolean isOptionEnabled(int option)
    {
        return configurationValid;
    }

    public boolean isValid()
    {
        return configurationValid;
    }

    public boolean isReady()
    {
        return configurationValid;
    }

    public boolean isRestartRequested()
    {
        return restartRequested;
    }

    /** reads the configuration again */
    public void restart()
    {
        restartRequested = false;
        checkConfiguration();
    }

    public void restartIfNeeded()
    {
        if (restartRequested)
        {
            restart();
        }
    }

    public void setConfigChanged(boolean changed)
    {
        configChanged = changed;
    }

    public boolean isConfigChanged()
    {
        return configChanged;
    }

    public void arrayChangedSet(boolean changed)
    {
        configChanged = changed;
    }

    // changes that the other servers of an array pick up with the configuration
    public void markChanged(String what)
    {
        setConfigChanged(true);
    }

    public void send(String what)
    {
        setConfigChanged(true);
    }

    public void publish(String key)
    {
        setConfigChanged(true);
    }

    public boolean sync()
    {
        return putConfiguration(profilerLevel);
    }

    // ------------------------------------------------------------------------------------------
    // version and licence

    /** the version object of this product; a filter server sets its own */
    public void setVersionObject(String ver)
    {
        setLicenseFeatures(new cfsVersion());
        setVersion(licenseFeatures.getVersion());
        productName = licenseFeatures.getProductName();
    }

    protected void setLicenseFeatures(ProductVersion versionObject)
    {
        licenseFeatures = versionObject;
        productInfo = versionObject;
        platform = versionObject;
        features = versionObject;
        licenseInfo = versionObject;
        current = versionObject;
        product = versionObject;
        filterFeatureEnabled = versionObject;
    }

    public void setVersion(String ver)
    {
        version = ver;
    }

    public String getVersion()
    {
        return version;
    }

    /** makes the licence key check for the serial number of the configuration */
    public void setKeyObject()
    {
        license = new LicenseKey();
        cfsService = license;
    }

    public String getCurrentKey()
    {
        return getValue("ACTIVATION_KEY", "");
    }

    public void currentKeySet(String key)
    {
        setValue("ACTIVATION_KEY", key);
        checkServerActivationKey();
    }

    /** checks the activation key against the serial number: 1 ok, 2 warning, 3 error */
    public int checkServerActivationKey()
    {
        String serial = getSerialNumber();
        String key = getCurrentKey();
        license.serverActivationKey = key;
        if (serial.equals("") || key.equals(""))
        {
            license.usable = false;
            license.evaluation = false;
            license.status = LicenseKey.statusError;
            license.statusMessage = "No Activation Key";
        }
        else
        {
            license.decodeKey(serial, key);
        }
        keyMsgShort = license.statusMessage;
        licenseMsgShort = license.statusMessage;
        dirMsgShort = license.statusMessage;
        return license.status;
    }

    public boolean isKeyValid()
    {
        return license.usable;
    }

    public boolean isLicenseValid()
    {
        return license.usable;
    }

    public boolean isLicensed()
    {
        return license.usable;
    }

    public boolean isActivationKeyValid()
    {
        return license.usable;
    }

    public boolean isLicenseKeyed()
    {
        return license.usable && !license.evaluation;
    }

    public boolean isProductKeyed()
    {
        return isLicenseKeyed();
    }

    public static boolean isEvaluation()
    {
        return license.evaluation;
    }

    public String getActivationKeyStatusShort()
    {
        return license.statusMessage;
    }

    public static void refreshLicense()
    {
        if (instance != null)
        {
            instance.checkServerActivationKey();
        }
    }

    /** the number of IDs the licence allows */
    public static int getKeyedIdCount()
    {
        return license.usable ? DateFormatter2.parseInt(0, license.currentKeyUsers) : 0;
    }

    public int getLicensedIdCount()
    {
        return getKeyedIdCount();
    }

    public int getLicensedUserCount()
    {
        return getKeyedIdCount();
    }

    public static void setMonitoredCount(int monitored)
    {
        monitoredCount = monitored;
    }

    public int getMonitoredIdCount()
    {
        return monitoredCount;
    }

    public boolean isLicenseExceeded(int ids)
    {
        return ids > getKeyedIdCount();
    }

    public boolean isLicenseLimitReached(int ids)
    {
        return ids >= getKeyedIdCount();
    }

    public String getLicensedTo()
    {
        return getOrganizationName();
    }

    // ------------------------------------------------------------------------------------------
    // status

    /**
     * the server's status (1 ok, 2 warning, 3 error) in the slots its pages read: 0 the worst of the
     * others, 1 install folder, 2 licence key, 3 list, 4 filter plugin, 5 logfiles, 6 database,
     * 7 protocol monitor (shown with backupTimeValue); slots no check sets stay ok
     */
    public ArrayList<Integer> collectStatus()
    {
        ArrayList<Integer> status = new ArrayList<Integer>(Collections.nCopies(8, Integer.valueOf(STATUS_OK)));
        status.set(2, Integer.valueOf(checkServerActivationKey()));
        status.set(3, Integer.valueOf(checkCategoryResolution()));
        status.set(4, Integer.valueOf(checkFilterPlugin()));
        status.set(7, Integer.valueOf(checkProtocolMonitoring()));
        status.set(0, Collections.max(status));
        return status;
    }

    public ArrayList<Integer> collectLocalStatus()
    {
        return collectStatus();
    }

    public int getOverallStatus()
    {
        int overall = STATUS_OK;
        for (Integer status : collectStatus())
        {
            overall = Math.max(overall, status.intValue());
        }
        return overall;
    }

    public boolean isServerInErrorCondition()
    {
        return getOverallStatus() == STATUS_ERROR;
    }

    public boolean isServerInWarningCondition()
    {
        return getOverallStatus() == STATUS_WARNING;
    }

    public String serverStatusShortGet()
    {
        return license.statusMessage;
    }

    public String getStatusLine()
    {
        return license.fullMessage;
    }

    // ------------------------------------------------------------------------------------------
    // the filter plugin: a filter server sets these

    public String getWaveFileName()
    {
        return "wavecrest.bin";
    }

    public void initialize()
    {
    }

    public StringBuffer createBuffer()
    {
        return new StringBuffer(getFilterSystemStatus());
    }

    public StringBuffer filterStatusGet()
    {
        return createBuffer();
    }

    public int checkFilterPlugin()
    {
        filterMsgLong = filterMsgShort;
        return STATUS_OK;
    }

    public int checkProtocolMonitoring()
    {
        return STATUS_OK;
    }

    public boolean isEnabled()
    {
        return false;
    }

    public boolean isIndexValid(int userIndex)
    {
        return userIndex >= 0;
    }

    public String getFilterSystemStatus()
    {
        return configurationValid ? "OK" : "ERROR";
    }

    public boolean isFilterPluginInstalled2()
    {
        return getBoolean("FILTER_PLUGIN_INSTALLED", false);
    }

    public int getFilterPluginPort()
    {
        return getInt("FILTER_PLUGIN_PORT", 0);
    }

    public void setFilterOs(String os)
    {
        filterOs = os;
    }

    public String getFilterOs()
    {
        return filterOs;
    }

    public void setFilterType(String type)
    {
        filterType = type;
    }

    public String getFilterType()
    {
        return filterType;
    }

    public String getFilterName()
    {
        return licenseFeatures.getProductName();
    }

    public boolean isStatusFlagSet()
    {
        return getOverallStatus() != STATUS_OK;
    }

    public void setMaximum(int max)
    {
        maximum = max;
    }

    public void setLogfileMaxSize(int size)
    {
        logfileMaxSize = size;
    }

    // ------------------------------------------------------------------------------------------
    // names of IDs

    /** a login name as reports keep it: trimmed, lower case unless kept, domain cut unless kept */
    public String normalizePath(String name, boolean keepCase, boolean ignoreSubdomains)
    {
        if (name == null)
        {
            return "";
        }
        String result = name.trim();
        int slash = result.lastIndexOf('\\');
        if (ignoreSubdomains && slash >= 0)
        {
            result = result.substring(slash + 1);
        }
        return keepCase ? result : result.toLowerCase();
    }

    public static String cleanUsername(String name)
    {
        cfsCfgMaster master = instance == null ? new cfsCfgMaster() : instance;
        return master.normalizePath(name, getLoginNameCaseSensitivity(), !isFullLoginNameKept());
    }

    public static String resolvePath(String name)
    {
        return cleanUsername(name);
    }

    public static String normalizeIdName(String name)
    {
        return cleanUsername(name);
    }

    public static boolean getLoginNameCaseSensitivity()
    {
        return instance != null && instance.getBoolean("LOGIN_NAME_CASE_SENSITIVITY", false);
    }

    public static boolean isFullLoginNameKept()
    {
        return instance != null && instance.getBoolean("FULL_LOGIN_NAME_KEPT", true);
    }

    public static boolean lastStatus()
    {
        return instance != null && instance.getBoolean("IGNORE_SUBDOMAINS", false);
    }

    public static boolean isDomainNameMappingEnabled()
    {
        return instance != null && instance.getBoolean("DOMAIN_NAME_MAPPING_ENABLED", false);
    }

    public static void postConfigError(String message)
    {
        errorDetail = message;
        loggingEvent.systemError(message);
    }

    // ------------------------------------------------------------------------------------------
    // records that a log import could not use: written to the error data records file

    public void countBadRecord(String reason, String record)
    {
        badRecordCount++;
        FileUtils.writeAppend("", utilProductPaths.createLogPath("errorDataRecords.txt"), reason + ": " + record + "\n");
    }

    public int getBadRecordCount()
    {
        return badRecordCount;
    }

    public void logRecordError(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public void logFailure(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public void logInvalidRecord(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public void reportError(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public void recordNote(String reason, String record)
    {
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(logTag, "recordNote", reason + ": " + record);
        }
    }

    // ------------------------------------------------------------------------------------------
    // reports

    public void startReport(int type, ReportContext context, ReportWriter writer, boolean isRequest)
    {
        reportType = type;
        reportContext = context;
        fileStore = ReportBuilder.forReportType(type, context, this);
    }

    public cfsXmlManager getLogfileManager()
    {
        return xmgr;
    }

    public String getDateTimeStarted()
    {
        return DateUtil.formatDefaultLocaleDateTime(startTime);
    }

    public String getStartTime()
    {
        return getDateTimeStarted();
    }

    // ------------------------------------------------------------------------------------------
    // profiling

    public boolean setProfiling(int level)
    {
        profilerLevel = level;
        return true;
    }

    /** restarts the URL list of this order in plugins.xml (2, the standard list): after a supplemental list is set, or the database is changed */
    public void setProfiling(Integer listId)
    {
        for (java.util.Iterator<wc.utils.list.pluginCfgData> i = unnamed.PluginManager.getInstance().pluginIterator(); i.hasNext();)
        {
            wc.utils.list.pluginCfgData list = i.next();
            if (list.orderGet() == listId.intValue())
            {
                list.pluginGet().shutdown();
                list.initializedSet(list.pluginGet().startup(list.listFilenameGet(), list.useOnlyPositiveGet()));
            }
        }
        wc.utils.list.listhackInterface.getInstance().rebuildCategoryMap();
    }

    public void setProfilerLevel(int level)
    {
        setProfiling(level);
    }

    public void setPluginProfiling(int level)
    {
        setProfiling(level);
    }

    public void resetProfiling()
    {
        setProfiling(0);
    }

    // ------------------------------------------------------------------------------------------
    // settings

    public boolean setLanguage(String language)
    {
        // null keeps the configured report language (English when none is set)
        if (language == null || language.equals(""))
        {
            language = getValue("REPORT_LANGUAGE", "English");
        }
        setValue("REPORT_LANGUAGE", language);
        return true;
    }

    public String getReportLanguage()
    {
        return getValue("REPORT_LANGUAGE", "English");
    }

    public void applyLanguage()
    {
        loggingEvent.system("Report language: " + getReportLanguage());
    }

    /**
     * sends a test e-mail to the administrator; autoUpdateMode is 1 when it went out, else 3 (the
     * e-mail test screen's error), and the result its screen shows is the error
     */
    public void sendEmailTestWithAuth(String address, String server, String port, boolean useServerAlias, String user, String password)
    {
        String subject = (useServerAlias ? getServerAliasName() + ": " : "") + licenseFeatures.getProductName() + " e-mail test";
        unnamed.Defaults mail = new unnamed.Defaults(port);
        boolean sent = mail.sendEmail(server, address, address, subject, "", "This is a test e-mail.", user, password);
        autoUpdateMode = sent ? 1 : 3;
        setValue("EMAIL_TEST_RESULT", sent ? "OK" : mail.errorDetails.toString());
        setValue("EMAIL_TEST_ERROR", sent ? "" : mail.errorDetails.toString());
    }

    /** the page shown for a blocked request (stdBlkMsg.htm in the db directory) */
    public StringBuffer getBlockPage()
    {
        return new StringBuffer(configFileEditor.getFile(utilProductPaths.createDbPath("stdBlkMsg.htm")));
    }

    public StringBuffer blockPageGet()
    {
        return getBlockPage();
    }

    /** the coaching link of the block page (coachLink.txt in the db directory) */
    public StringBuffer coachUrlGet()
    {
        return new StringBuffer(configFileEditor.getFile(utilProductPaths.createDbPath("coachLink.txt")));
    }

    public boolean viewAllowed()
    {
        return getBoolean("VIEW_ALLOWED", true);
    }

    public boolean adminViewAllowed()
    {
        return getBoolean("ADMIN_VIEW_ALLOWED", true);
    }

    /** whether a local logger can run here: a server whose configuration loaded */
    public boolean isAvailable()
    {
        return configurationValid;
    }

    public int getBrowserAltCommunicationPort()
    {
        return getInt("BROWSER_ALT_COMMUNICATION_PORT", 0);
    }

    public int getSapPort()
    {
        return getInt("SAP_PORT", 0);
    }

    public boolean isLoggerApplianceReceiver()
    {
        return getBoolean("LOGGER_APPLIANCE_RECEIVER", false);
    }

    public boolean isNoLogging()
    {
        return getBoolean("NO_LOGGING", false);
    }

    public boolean isLoggerLocal()
    {
        return getBoolean("LOGGER_LOCAL", false);
    }

    public String getLogPath()
    {
        return getValue("LOG_PATH", "");
    }

    /** Logger mode 2, the remote transmitter (the logger screens' setLoggerMode). */
    public boolean isLoggerApplianceTransmitter()
    {
        return getInt("LOGGER_MODE", 0) == 2;
    }

    /** The start's transmitter binds here: the local address the interface saves (setLoggerLocalAddress). */
    public String getRemoteProxyHost()
    {
        return getLoggerBindAddress();
    }

    /** The start's transmitter sends here: the remote address the logger screens save. */
    public String getRemoteFirewallHost()
    {
        return getLoggerRemoteAddress();
    }

    public boolean isHttpsEnabled()
    {
        return getBoolean("HTTPS_ENABLED", false);
    }

    public int getBrowserCommunicationPort()
    {
        return getInt("BROWSER_COMMUNICATION_PORT", 0);
    }

    public String sendFilterReloadCfg()
    {
        return getValue("SEND_FILTER_RELOAD_CFG", "");
    }

    /** the filter plugin reloads the monitored IDs, as the licence's save has it (array push) */
    public boolean sendFilterReloadTables()
    {
        return auditHandler.recordChange("monitored_ids");
    }

    public String buildUrl()
    {
        return getValue("BUILD_URL", "");
    }

    public boolean isFilterProxyOrAppliance()
    {
        return isFilterCyBlockProxyOrAppliance();
    }

    public String getTypeOfCategoriesForReport()
    {
        return getValue("TYPE_OF_CATEGORIES_FOR_REPORT", wc.utils.list.listhackInterface.getInstance().getListName());
    }

    public boolean isImportingData()
    {
        return getBoolean("IMPORTING_DATA", false);
    }

    public boolean getEmailServerName()
    {
        return getBoolean("EMAIL_SERVER_NAME", false);
    }

    public String getServerAliasName()
    {
        return getValue("SERVER_ALIAS_NAME", "");
    }

    public String getEmailServer()
    {
        return getValue("EMAIL_SERVER", "");
    }

    public String getEmailServerPort()
    {
        return getValue("EMAIL_SERVER_PORT", "");
    }

    public String getEmailAddressAdministratorFrom()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_FROM", "");
    }

    public String getEmailAddressAdministratorTo()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_TO", "");
    }

    public String getEmailUsername()
    {
        return getValue("EMAIL_USERNAME", "");
    }

    public String getEmailPassword()
    {
        return getValue("EMAIL_PASSWORD", "");
    }

    public int getEmailPort()
    {
        return getInt("EMAIL_SERVER_PORT", 25);
    }

    public String getInteractiveReportExternalServer()
    {
        return getValue("INTERACTIVE_REPORT_EXTERNAL_SERVER", "");
    }

    public boolean isLocked()
    {
        return getBoolean("LOCKED", false);
    }

    public String getInteractiveReportStorageLinks()
    {
        return getValue("INTERACTIVE_REPORT_STORAGE_LINKS", "");
    }

    public String getUncompressLocation()
    {
        return getValue("UNCOMPRESS_LOCATION", "");
    }

    public int errorDataRecordsFileName()
    {
        return getInt("ERROR_DATA_RECORDS_FILE_NAME", 0);
    }

    public int getMaxUrls()
    {
        return getInt("MAX_URLS", 0);
    }

    public long remotePassword()
    {
        return getLong("REMOTE_PASSWORD", 0L);
    }

    public String getSerialNumber()
    {
        return getValue("SERIAL_NUMBER", "");
    }

    /** the URL lists' status, as the list screens show it, with the lists' message in adminEmail */
    public int checkCategoryResolution()
    {
        wc.utils.list.listhackInterface lists = wc.utils.list.listhackInterface.getInstance();
        adminEmail = lists.getListSummary();
        return lists.hasListData() ? STATUS_ERROR : (lists.isListOutdated() ? STATUS_OK : STATUS_WARNING);
    }

    public boolean isDlAutomaticUpdate()
    {
        return getBoolean("DL_AUTOMATIC_UPDATE", false);
    }

    public String getDlHour()
    {
        return getValue("DL_HOUR", "");
    }

    public String getDlHourAmPm()
    {
        return getValue("DL_HOUR_AM_PM", "");
    }

    public int isDlEmailConfirmation()
    {
        return getInt("DL_EMAIL_CONFIRMATION", 0);
    }

    public void setImportDir(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE", value);
    }

    public void setSupplementalListFile(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE", value);
    }

    public String getCategoryResolutionSupplementalType()
    {
        return getValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE", "");
    }

    public String getCategoryResolutionSupplementalFile()
    {
        return getValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE", "");
    }

    public void categoryResolutionSupplementalTypeSet(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE", value);
    }

    public void categoryResolutionSupplementalFileSet(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE", value);
    }

    public void typeOfCategoriesForReportsSet(String value)
    {
        setValue("TYPE_OF_CATEGORIES_FOR_REPORT", value);
    }

    public boolean isProxyEnabled()
    {
        return getBoolean("PROXY_ENABLED", false);
    }

    public String getHttpProxyHost()
    {
        return getValue("HTTP_PROXY_HOST", "");
    }

    public int getHttpProxyPort()
    {
        return getInt("HTTP_PROXY_PORT", 0);
    }

    public String getHttpProxyAuthType()
    {
        return getValue("HTTP_PROXY_AUTH_TYPE", "");
    }

    public String getHttpProxyUsername()
    {
        return getValue("HTTP_PROXY_USERNAME", "");
    }

    public String getHttpProxyPassword()
    {
        return getValue("HTTP_PROXY_PASSWORD", "");
    }

    public String getDlPrimaryProtocol()
    {
        return getValue("DL_PRIMARY_PROTOCOL", "");
    }

    public String getFtpServer()
    {
        return getValue("FTP_SERVER", "");
    }

    public String getFtpBoundAddress()
    {
        return getValue("FTP_BOUND_ADDRESS", "");
    }

    public String getFtpBoundPort()
    {
        return getValue("FTP_BOUND_PORT", "");
    }

    public String getFtpLogin()
    {
        return getValue("FTP_LOGIN", "");
    }

    public String getFtpPassword()
    {
        return getValue("FTP_PASSWORD", "");
    }

    public String getUpdateProtocol()
    {
        return getValue("DL_PRIMARY_PROTOCOL", "");
    }

    public String getProxyAddress()
    {
        return getValue("PROXY_ADDRESS", "");
    }

    public int getProxyPort()
    {
        return getSapPort();
    }

    public String getProxyLogin()
    {
        return getValue("PROXY_LOGIN", "");
    }

    public String getProxyPassword()
    {
        return getValue("PROXY_PASSWORD", "");
    }

    public String getProxyDomain()
    {
        return getValue("PROXY_DOMAIN", "");
    }

    /** the licence's answer to the dashboard charts (browserChartsMaster) */
    public boolean isTelnetPort()
    {
        return isLicensed();
    }

    public void importStorageLocationSet(String value)
    {
        setValue("IMPORT_STORAGE_LOCATION", value);
        utilProductPaths.setXmlWebDirectory(getImportStorageLocation());
    }

    public String getFilterBlockingMessageFile()
    {
        return getValue("FILTER_BLOCKING_MESSAGE_FILE", "");
    }

    public String getLanguageSetting()
    {
        return getValue("REPORT_LANGUAGE", "");
    }

    public String getCustomTextFile()
    {
        return getValue("CUSTOM_HEADER_FILE", "");
    }

    public boolean isVisitFilterEnabled()
    {
        return getBoolean("VISIT_FILTER_STATUS", false);
    }

    public long getVisitFilter()
    {
        return getLong("VISIT_FILTER_VALUE", 0L);
    }

    public void setVisitFilterValue(long value)
    {
        setValue("VISIT_FILTER_VALUE", value);
    }

    public void setVisitFilterStatus(String value)
    {
        setValue("VISIT_FILTER_STATUS", value);
    }

    public void backupPortMax(String value)
    {
        setValue("IMPORTING_DASHBOARD", value);
    }

    public void commonPortMax(String value)
    {
        setValue("IMPORTING_DASHBOARD_USE_BULK", value);
    }

    public void pathOffset(String value)
    {
        setValue("IMPORTING_DASHBOARD_USE_LINKING", value);
    }

    public boolean isImportingDashboard()
    {
        return getBoolean("IMPORTING_DASHBOARD", false);
    }

    public boolean isImportingDashboardUseBulk()
    {
        return getBoolean("IMPORTING_DASHBOARD_USE_BULK", false);
    }

    public boolean isImportingDashboardUseLinking()
    {
        return getBoolean("IMPORTING_DASHBOARD_USE_LINKING", false);
    }

    public void setInteractiveReportInternalServer(String value)
    {
        setValue("INTERACTIVE_REPORT_INTERNAL_SERVER", value);
    }

    public void setInteractiveReportExternalServer(String value)
    {
        setValue("INTERACTIVE_REPORT_EXTERNAL_SERVER", value);
    }

    public void setInteractiveReportExpirationLinks(String value)
    {
        setValue("INTERACTIVE_REPORT_EXPIRATION_LINKS", value);
    }

    public void setInteractiveReportStorageLinks(String value)
    {
        setValue("INTERACTIVE_REPORT_STORAGE_LINKS", value);
    }

    public String getInteractiveReportInternalServer()
    {
        return getValue("INTERACTIVE_REPORT_INTERNAL_SERVER", "");
    }

    public String getInteractiveReportExpirationLinks()
    {
        return getValue("INTERACTIVE_REPORT_EXPIRATION_LINKS", "");
    }

    /** the custom categories allowed: customCategoryPlugin numbers them from 1000 to 1999 */
    public int getCustomCategoryLimit()
    {
        return getInt("CUSTOM_CATEGORY_LIMIT", 1000);
    }

    public boolean isChangeNotifyEnabled()
    {
        return getBoolean("CHANGE_NOTIFY_ENABLED", false);
    }

    public boolean isSslEnabled()
    {
        return getBoolean("SSL_ENABLED", false);
    }

    public String getDefaultPolicyName()
    {
        return getValue("DEFAULT_POLICY_NAME", "");
    }

    /** the filter server filters with its own proxy or appliance (WebFilterPlugin); the reporter does not */
    public boolean isFilterCyBlockProxyOrAppliance()
    {
        return false;
    }

    public boolean isSafeSearchEnabled()
    {
        return getBoolean("SAFE_SEARCH_ENABLED", false);
    }

    public void sapGoogleSafeSet(String value)
    {
        setValue("SAFE_SEARCH_ENABLED", value);
    }

    public String getDefaultMessageKey()
    {
        return getValue("DEFAULT_MESSAGE_KEY", "");
    }

    public void filterBlockingMessageFileSetFromArray(String value)
    {
        setValue("FILTER_BLOCKING_MESSAGE_FILE", value);
    }

    public String getDefaultLabel()
    {
        return getValue("DEFAULT_LABEL", "");
    }

    public void setLoggingEnabled(int value)
    {
        setValue("LOGGER_LOCAL", value);
    }

    public String getLoggerLocalPath()
    {
        return getValue("LOG_PATH", "");
    }

    public void setLoggerLocalPath(String value)
    {
        setValue("LOG_PATH", value);
    }

    public int getLoggingState()
    {
        return getBoolean("LOGGER_LOCAL", false) ? 1 : 0;
    }

    public String loggerRemoteAddress()
    {
        return getValue("LOGGER_REMOTE_ADDRESS", "");
    }

    public int loggerDaemonPort()
    {
        return getInt("LOGGER_DAEMON_PORT", 0);
    }

    public boolean loggerFirewall()
    {
        return getBoolean("LOGGER_FIREWALL", false);
    }

    public boolean loggerWebMode()
    {
        return getBoolean("LOGGER_WEB_MODE", false);
    }

    public void setLoggerFirewall(String value)
    {
        setValue("LOGGER_FIREWALL", value);
    }

    public void setLoggerWebMode(String value)
    {
        setValue("LOGGER_WEB_MODE", value);
    }

    public void setLoggerDaemonPort(int value)
    {
        setValue("LOGGER_DAEMON_PORT", value);
    }

    public void setLoggerMode(int value)
    {
        setValue("LOGGER_MODE", value);
    }

    public void setLoggerRemoteAddress(String value)
    {
        setValue("LOGGER_REMOTE_ADDRESS", value);
    }

    public String loggerBindAddress()
    {
        return getValue("LOGGER_LOCAL_ADDRESS", "");
    }

    public int getLoggerDaemonPort()
    {
        return getInt("LOGGER_DAEMON_PORT", 0);
    }

    public String getLoggerLocalPathEnabled()
    {
        return getValue("LOGGER_LOCAL_PATH_ENABLED", "");
    }

    public void setDataDir(String value)
    {
        setValue("DATA_DIR", value);
    }

    public void setDataSource(int value)
    {
        setValue("DATA_SOURCE", value);
    }

    public void setConnectionState(int value)
    {
        setValue("CONNECTION_STATE", value);
    }

    public String getLoggerBindAddress()
    {
        return getValue("LOGGER_LOCAL_ADDRESS", "");
    }

    public boolean getLogfilesDeleteSchedule()
    {
        return getBoolean("LOGFILES_DELETE_SCHEDULE", false);
    }

    public void setScheduleEnabled(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE", value);
    }

    public void setScheduleHour(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE_TIME", value);
    }

    public void setScheduleLabel(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE_CONSTRAINT", value);
    }

    public int getLogfilesDeleteScheduleTime()
    {
        return getInt("LOGFILES_DELETE_SCHEDULE_TIME", 0);
    }

    public String getLogfilesDeleteScheduleConstraint()
    {
        return getValue("LOGFILES_DELETE_SCHEDULE_CONSTRAINT", "");
    }

    public boolean isScheduleEnabled()
    {
        return getBoolean("LOGFILES_DELETE_SCHEDULE", false);
    }

    /** the folder that holds the import data (xml/web): the saved one, else the db folder */
    public String getImportStorageLocation()
    {
        return getValue("IMPORT_STORAGE_LOCATION", "").equals("") ? utilProductPaths.getDbDirectory() : getValue("IMPORT_STORAGE_LOCATION", "");
    }

    public void setDataManagerEnabled(boolean value)
    {
        setValue("IMPORTING_DATA", value);
    }

    public boolean getImportDataErrorReport()
    {
        return getBoolean("IMPORT_DATA_ERROR_REPORT", false);
    }

    public int getImportDataTime()
    {
        return getInt("IMPORT_DATA_TIME", 0);
    }

    public String getImportDataDeleteConstraint()
    {
        return getValue("IMPORT_DATA_DELETE_CONSTRAINT", "");
    }

    public String getRequest()
    {
        return getValue("REQUEST", "");
    }

    public String getSession()
    {
        return getValue("SESSION", "");
    }

    public boolean dataManagerEnabled()
    {
        return isImportingData();
    }

    public int getImportDataDeleteTime()
    {
        return getInt("IMPORT_DATA_DELETE_TIME", 0);
    }

    public void setImportDataTime(String value)
    {
        setValue("IMPORT_DATA_TIME", value);
    }

    public void setImportAll(boolean value)
    {
        setValue("IMPORT_DATA_ALL", value);
    }

    public boolean isImportDataAll()
    {
        return getBoolean("IMPORT_DATA_ALL", false);
    }

    public String languageSetting()
    {
        return getValue("REPORT_LANGUAGE", "");
    }

    public String getProfilerFile()
    {
        return getValue("PROFILER_FILE", "").equals("") ? utilProductPaths.createLogPath(utilProductPaths.getFileProfileServer()) : getValue("PROFILER_FILE", "");
    }

    public int refreshPollInterval()
    {
        return getInt("REFRESH_POLL_INTERVAL", 0);
    }

    public String getServerTypeName()
    {
        return getValue("SERVER_TYPE_NAME", "");
    }

    public boolean isHttpsConnection()
    {
        return getBoolean("HTTPS_CONNECTION", false);
    }

    public String getServerNetworkInterface()
    {
        return getValue("SERVER_NETWORK_INTERFACE", "");
    }

    public int getServerPort()
    {
        return getBrowserPort();
    }

    public int getInitialMemory()
    {
        return getInt("INITIAL_MEMORY", 0);
    }

    public int getMaximumMemory()
    {
        return getInt("MAXIMUM_MEMORY", 0);
    }

    public int getInitialIdsSize()
    {
        return getInt("INITIAL_IDS_SIZE", 0);
    }

    public int getMaxUsersInMemory()
    {
        return getInt("MAX_USERS_IN_MEMORY", 0);
    }

    public int getMaxUserAuditUrls()
    {
        return getInt("MAX_USER_AUDIT_URLS", 0);
    }

    public String getStandardUrlList()
    {
        return getValue("STANDARD_URL_LIST", "");
    }

    public boolean isProxyLoginConfigured()
    {
        return getBoolean("USE_HTTP_PROXY", false);
    }

    public String getHttpProxyAuthMode()
    {
        return getValue("HTTP_PROXY_AUTH_MODE", "");
    }

    public boolean isHttpProxyConfigured()
    {
        return getBoolean("USE_HTTP_PROXY", false);
    }

    public boolean isFilterStatusAllowed()
    {
        return getBoolean("FILTER_STATUS_ALLOWED", false);
    }

    public String defaultLabelKey()
    {
        return getValue("DEFAULT_LABEL_KEY", "");
    }

    /** the proxy listener has started */
    public boolean isFilterRunning()
    {
        return unnamed.ListenerThread.isProxyRunning();
    }

    public String getFilterStatus()
    {
        return createBuffer().toString();
    }

    /** the filter server's own proxy filters with the loaded URL lists */
    public boolean isLocalList()
    {
        return isFilterCyBlockProxyOrAppliance() && wc.utils.list.listhackInterface.getInstance().isListDisabled();
    }

    public String localListMsgLong()
    {
        return getValue("LOCAL_LIST_MSG_LONG", "");
    }

    public void emailServerSet(String value)
    {
        setValue("EMAIL_SERVER", value);
    }

    public void emailServerNameSet(String value)
    {
        setValue("EMAIL_SERVER_NAME", value);
    }

    public void emailServerPortSet(String value)
    {
        setValue("EMAIL_SERVER_PORT", value);
    }

    public void putStarted(String value)
    {
        setValue("PUT_STARTED", value);
    }

    public void putCompleted(String value)
    {
        setValue("PUT_COMPLETED", value);
    }

    public boolean isSyncEnabled()
    {
        return getBoolean("SYNC_ENABLED", false);
    }

    public String emailAddressAdministratorToGet()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_TO", "");
    }

    public String emailServerGet()
    {
        return getValue("EMAIL_SERVER", "");
    }

    public String emailServerPortGet()
    {
        return getValue("EMAIL_SERVER_PORT", "");
    }

    public String emailServerNameGet()
    {
        return getValue("EMAIL_SERVER_NAME", "");
    }

    public boolean emailServerAliasUsed()
    {
        return getBoolean("EMAIL_SERVER_NAME", false);
    }

    public void setEmailServerPrefix(String value)
    {
        setValue("EMAIL_USERNAME", value);
    }

    public void setEmailAuthUser(String value)
    {
        setValue("EMAIL_PASSWORD", value);
    }

    public boolean isAuditEnabled()
    {
        return getBoolean("AUDIT_ENABLED", false);
    }

    public void setDownloadProtocol(String value)
    {
        setValue("DL_PRIMARY_PROTOCOL", value);
    }

    public void useHttpProxySet(String value)
    {
        setValue("USE_HTTP_PROXY", value);
    }

    public boolean isUseHttpProxy()
    {
        return getBoolean("USE_HTTP_PROXY", false);
    }

    public void httpProxyHostSet(String value)
    {
        setValue("HTTP_PROXY_HOST", value);
    }

    public void httpProxyPortSet(int value)
    {
        setValue("HTTP_PROXY_PORT", value);
    }

    public void httpProxyDomainSet(String value)
    {
        setValue("HTTP_PROXY_DOMAIN", value);
    }

    public void httpProxyUsernameSet(String value)
    {
        setValue("HTTP_PROXY_USERNAME", value);
    }

    public void httpProxyPasswordSet(String value)
    {
        setValue("HTTP_PROXY_PASSWORD", value);
    }

    public String getHttpProxyDomain()
    {
        return getValue("HTTP_PROXY_DOMAIN", "");
    }

    public boolean isFilterPluginForMicrosoftProxyServer2()
    {
        return getBoolean("FILTER_PLUGIN_FOR_MICROSOFT_PROXY_SERVER2", false);
    }

    public boolean isFilterPluginForMicrosoftIsaServer2()
    {
        return getBoolean("FILTER_PLUGIN_FOR_MICROSOFT_ISA_SERVER2", false);
    }

    public boolean isFilterPluginForMicrosoftIsaServer20042()
    {
        return getBoolean("FILTER_PLUGIN_FOR_MICROSOFT_ISA_SERVER20042", false);
    }

    public void downloadTypeSet(String value)
    {
        setValue("DL_PRIMARY_PROTOCOL", value);
    }

    public void useHttpProxyForArraysSet(String value)
    {
        setValue("USE_HTTP_PROXY_FOR_ARRAYS", value);
    }

    public boolean isUseHttpProxyForArrays()
    {
        return getBoolean("USE_HTTP_PROXY_FOR_ARRAYS", false);
    }

    public String getFtpBindIp()
    {
        return getValue("FTP_BIND_IP", "");
    }

    public String getFtpBindPort()
    {
        return getValue("FTP_BIND_PORT", "");
    }

    public int poolSize()
    {
        return getInt("POOL_SIZE", 0);
    }

    public void cleanupIntervalSet(String value)
    {
        setValue("CLEANUP_INTERVAL_COUNT", value);
    }

    public int getCleanupIntervalCount()
    {
        return getInt("CLEANUP_INTERVAL_COUNT", 0);
    }

    public void sapMultipleSelectorsSet(String value)
    {
        setValue("MULTIPLE_SELECTORS", value);
    }

    public boolean isUseMultipleSelectors()
    {
        return getBoolean("MULTIPLE_SELECTORS", false);
    }

    public void selectorLimitSet(String value)
    {
        setValue("SELECTOR_LIMIT", value);
    }

    public int selectorLimit()
    {
        return getInt("SELECTOR_LIMIT", 0);
    }

    public void sapLoginNamesSet(String value)
    {
        setValue("SAP_LOGIN_NAMES", value);
    }

    public boolean isSapLoginNames()
    {
        return getBoolean("SAP_LOGIN_NAMES", false);
    }

    public void sapDomainNameSet(String value)
    {
        setValue("SAP_DOMAIN_NAME", value);
    }

    public void sapDnsDomainNameSet(String value)
    {
        setValue("SAP_DNS_DOMAIN_NAME", value);
    }

    public void sapServerNameSet(String value)
    {
        setValue("SAP_SERVER_NAME", value);
    }

    public void sapDnsHostNameSet(String value)
    {
        setValue("SAP_DNS_HOST_NAME", value);
    }

    public void sapProxyChainSet(String value)
    {
        setValue("SAP_PROXY_CHAIN", value);
    }

    public boolean isSapProxyChain()
    {
        return getBoolean("SAP_PROXY_CHAIN", false);
    }

    public void sapProxyChainHostSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_HOST", value);
    }

    public void sapProxyChainPortSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_PORT", value);
    }

    public void sapProxyChainAuthenticationSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_AUTHENTICATION", value);
    }

    public boolean isSapProxyChainAuthentication()
    {
        return getBoolean("SAP_PROXY_CHAIN_AUTHENTICATION", false);
    }

    public void sapProxyChainDomainSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_DOMAIN", value);
    }

    public void sapProxyChainUsernameSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_USERNAME", value);
    }

    public void sapProxyChainPasswordSet(String value)
    {
        setValue("SAP_PROXY_CHAIN_PASSWORD", value);
    }

    public String sapDomainNameGet()
    {
        return getValue("SAP_DOMAIN_NAME", "");
    }

    public String sapDnsDomainNameGet()
    {
        return getValue("SAP_DNS_DOMAIN_NAME", "");
    }

    public String sapServerNameGet()
    {
        return getValue("SAP_SERVER_NAME", "");
    }

    public String sapDnsHostNameGet()
    {
        return getValue("SAP_DNS_HOST_NAME", "");
    }

    public String sapProxyChainHostGet()
    {
        return getValue("SAP_PROXY_CHAIN_HOST", "");
    }

    public String supportEmail()
    {
        return getValue("SAP_PROXY_CHAIN_PORT", "");
    }

    public String getMemoryMapMode()
    {
        return getValue("MEMORY_MAP_MODE", "");
    }

    public int getFilterOverrideAuthentication()
    {
        return getInt("FILTER_OVERRIDE_AUTHENTICATION", 0);
    }

    public boolean getFilterBlockAnonymousUsers()
    {
        return getBoolean("FILTER_BLOCK_ANONYMOUS_USERS", false);
    }

    public String getFilterIdKey()
    {
        return getValue("FILTER_ID_KEY", "");
    }

    public void filterBlockAnonymousUsersSet(boolean value)
    {
        setValue("FILTER_BLOCK_ANONYMOUS_USERS", value);
    }

    public String getEmailTestResult()
    {
        return getValue("EMAIL_TEST_RESULT", "");
    }

    public boolean isHourLimited()
    {
        return getBoolean("HOUR_LIMITED", false);
    }

    public String getOrganizationName()
    {
        return getValue("ORGANIZATION_NAME", "");
    }

    public void serialNumberSet(String value)
    {
        setValue("SERIAL_NUMBER", value);
    }

    public void dlAutomaticUpdateSet(String value)
    {
        setValue("DL_AUTOMATIC_UPDATE", value);
    }

    public boolean isProxyChainAuthenticated()
    {
        return getBoolean("SAP_PROXY_CHAIN_AUTHENTICATION", false);
    }

    public String sapProxyChainPortGet()
    {
        return getValue("SAP_PROXY_CHAIN_PORT", "");
    }

    public boolean isSecureBrowser()
    {
        return getBoolean("SECURE_BROWSER", false);
    }

    public void secureBrowserSet(String value)
    {
        setValue("SECURE_BROWSER", value);
    }

    /** the licence's answer to the schedule screens (reports/schedule/browserIndex) */
    public boolean isTelnetPortOpen()
    {
        return isLicensed();
    }

    public int getSchedulerWaitSeconds()
    {
        return getInt("SCHEDULER_WAIT_SECONDS", 0);
    }

    public String getSchedulerDirectory()
    {
        return getValue("SCHEDULER_DIRECTORY", utilProductPaths.getScheduleDirectory());
    }

    public int isWaitForScheduler()
    {
        return getInt("WAIT_FOR_SCHEDULER", 0);
    }

    public boolean isDomainPrefixed()
    {
        return getBoolean("DOMAIN_PREFIXED", false);
    }

    /** the folder reports are saved to when the delivery names none: the program's report folder unless set */
    public String getSaveReportDirectory()
    {
        return getValue("SAVE_REPORT_DIRECTORY", utilProductPaths.getReportsSaveDirectory());
    }

    /** the licence's answer to the dashboard (reports/dashboard/browserDashboard) */
    public boolean isTelnetPortEnabled()
    {
        return isLicensed();
    }

    public boolean isFilterConfigured()
    {
        return getBoolean("FILTER_CONFIGURED", false);
    }

    public boolean isSnifferRestartAllowed()
    {
        return getBoolean("SNIFFER_RESTART_ALLOWED", false);
    }

    public int remoteLogTypeGet()
    {
        return getInt("REMOTE_LOG_TYPE", 0);
    }

    public boolean isRemoteLogEnabled()
    {
        return getBoolean("REMOTE_LOG_ENABLED", false);
    }

    public String remoteLogHostGet()
    {
        return getValue("REMOTE_LOG_HOST", "");
    }

    public boolean isProxyOrAppliance()
    {
        return isFilterCyBlockProxyOrAppliance();
    }

    public String getSchedulePath()
    {
        return getSchedulerDirectory();
    }

    public boolean isLoggerDisabled2()
    {
        return getBoolean("LOGGER_DISABLED2", false);
    }

    public void setImportDataAll(boolean value)
    {
        setValue("IMPORT_DATA_ALL", value);
    }

    public void setImportDataDeleteTime(String value)
    {
        setValue("IMPORT_DATA_DELETE_TIME", value);
    }

    public void setImportDataDeleteConstraint(String value)
    {
        setValue("IMPORT_DATA_DELETE_CONSTRAINT", value);
    }

    public void setLogfilesDeleteSchedule(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE", value);
    }

    public void setLogfilesDeleteScheduleTime(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE_TIME", value);
    }

    public void setLogfilesDeleteConstraint(String value)
    {
        setValue("LOGFILES_DELETE_SCHEDULE_CONSTRAINT", value);
    }

    public String getLoggerRemoteAddress()
    {
        return getValue("LOGGER_REMOTE_ADDRESS", "");
    }

    /** The firewall logging flag (the interface's name): LOGGER_FIREWALL, as the remote logger screen saves it. */
    public boolean isLoggerFirewallEnabled()
    {
        return loggerFirewall();
    }

    public boolean isLoggerWebMode()
    {
        return getBoolean("LOGGER_WEB_MODE", false);
    }

    public void setLoggerFirewallEnabled(String value)
    {
        setLoggerFirewall(value);
    }

    public void setLoggerLocalAddress(String value)
    {
        setValue("LOGGER_LOCAL_ADDRESS", value);
    }

    public String getSecureBrowser()
    {
        return getValue("SECURE_BROWSER", "");
    }

    public boolean isOtherwiseEnabled()
    {
        return getBoolean("OTHERWISE_ENABLED", false);
    }

    public String getOtherwiseEmail()
    {
        return getValue("OTHERWISE_EMAIL", "");
    }

    public String getOtherwiseDay()
    {
        return getValue("OTHERWISE_DAY", "");
    }

    public int getOtherwiseHour()
    {
        return getInt("OTHERWISE_HOUR", 0);
    }

    public int getUrlListStatus()
    {
        return getInt("URL_LIST_STATUS", 0);
    }

    public String getUrlListFilename()
    {
        return getValue("URL_LIST_FILENAME", "");
    }

    public String getSupplementalUrlListFilename()
    {
        return getValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE", "");
    }

    public boolean isLoggerRemoteMonitor()
    {
        return getBoolean("LOGGER_REMOTE_MONITOR", false);
    }

    public int getLoggerRemoteMonitorFreq()
    {
        return getInt("LOGGER_REMOTE_MONITOR_FREQ", 0);
    }

    public void dlHourSet(String value)
    {
        setValue("DL_HOUR", value);
    }

    public void dlHourAmPmSet(String value)
    {
        setValue("DL_HOUR_AM_PM", value);
    }

    public void dlEmailConfirmationSet(String value)
    {
        setValue("DL_EMAIL_CONFIRMATION", value);
    }

    public void loggerRemoteMonitorSet(String value)
    {
        setValue("LOGGER_REMOTE_MONITOR", value);
    }

    public void loggerRemoteMonitorFreqSet(String value)
    {
        setValue("LOGGER_REMOTE_MONITOR_FREQ", value);
    }

    public String getEmailAddressAdministratorFromAlt()
    {
        return getValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE", "");
    }

    public void supplementalPluginSet(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_TYPE", value);
    }

    public void supplementalListFilenameSet(String value)
    {
        setValue("CATEGORY_RESOLUTION_SUPPLEMENTAL_FILE", value);
    }

    public void serverAliasNameSet(String value)
    {
        setValue("SERVER_ALIAS_NAME", value);
    }

    public void organizationNameSet(String value)
    {
        setValue("ORGANIZATION_NAME", value);
    }

    public void emailAddressAdministratorToSet(String value)
    {
        setValue("EMAIL_ADDRESS_ADMINISTRATOR_TO", value);
    }

    public void setEmailFromAddress(String value)
    {
        setValue("EMAIL_ADDRESS_ADMINISTRATOR_FROM", value);
    }

    public String getEmailTestError()
    {
        return getValue("EMAIL_TEST_ERROR", "");
    }

    public void memoryMapModeSet(String value)
    {
        setValue("MEMORY_MAP_MODE", value);
    }

    public boolean isSecureBrowserEnabled()
    {
        return getBoolean("SECURE_BROWSER", false);
    }

    public void browserPortSet(String value)
    {
        setValue("BROWSER_PORT", value);
    }

    public int getBrowserPort()
    {
        return getInt("BROWSER_PORT", 0);
    }

    public void ftpServerSet(String value)
    {
        setValue("FTP_SERVER", value);
    }

    public void ftpLoginSet(String value)
    {
        setValue("FTP_LOGIN", value);
    }

    public void ftpPasswordSet(String value)
    {
        setValue("FTP_PASSWORD", value);
    }

    public void ftpBoundAddressSet(String value)
    {
        setValue("FTP_BOUND_ADDRESS", value);
    }

    public void ftpBoundPortSet(String value)
    {
        setValue("FTP_BOUND_PORT", value);
    }

    public String getProductName()
    {
        return getValue("PRODUCT_NAME", "");
    }

    public boolean isHttpProxyEnabled()
    {
        return getBoolean("HTTP_PROXY_ENABLED", false);
    }

    public void otherwiseEnabledSet(String value)
    {
        setValue("OTHERWISE_ENABLED", value);
    }

    public void otherwiseDaySet(String value)
    {
        setValue("OTHERWISE_DAY", value);
    }

    public void otherwiseHourSet(int value)
    {
        setValue("OTHERWISE_HOUR", value);
    }

    public void otherwiseEmailSet(String value)
    {
        setValue("OTHERWISE_EMAIL", value);
    }

    public boolean useDataManagerGet()
    {
        return isImportingData();
    }

    public String importStorageLocationGet()
    {
        return getImportStorageLocation();
    }

    public String notifyOfErrorsGet()
    {
        return getValue("IMPORT_DATA_ERROR_REPORT", "");
    }

    public void useDataManagerSet(boolean value)
    {
        setValue("IMPORTING_DATA", value);
    }

    public void notifyOfErrorsSet(boolean value)
    {
        setValue("IMPORT_DATA_ERROR_REPORT", value);
    }

    /** the names the array's pushes (AdminSettingsTask, ArrayLogfileConfiguration, ProxySettingsCommands) call on a member */
    public void dataManagerSet(boolean value) { useDataManagerSet(value); }
    public void importDataErrorReportSet(boolean value) { notifyOfErrorsSet(value); }
    public void importDataTimeSet(String value) { setImportDataTime(value); }
    public void importDataAllSet(boolean value) { setImportDataAll(value); }
    public void importDataDeleteTimeSet(String value) { setImportDataDeleteTime(value); }
    public void importDataDeleteConstraintSet(String value) { setImportDataDeleteConstraint(value); }
    public void logfilesDeleteScheduleSet(String value) { setLogfilesDeleteSchedule(value); }
    public void logfilesDeleteScheduleTimeSet(String value) { setLogfilesDeleteScheduleTime(value); }
    public void logfilesDeleteScheduleConstraintSet(String value) { setLogfilesDeleteConstraint(value); }
    public void sapThreadLimitSet(int value) { poolSizeSet("" + value); }
    public void sapCleanupIntervalSet(int value) { setValue("CLEANUP_INTERVAL_COUNT", value); }
    public void sapSelectorLimitSet(int value) { selectorLimitSet("" + value); }

    public int threadLimitGet()
    {
        return getInt("POOL_SIZE", 0);
    }

    public int cleanupIntervalGet()
    {
        return getInt("CLEANUP_INTERVAL_COUNT", 0);
    }

    public String multipleSelectorsGet()
    {
        return getValue("MULTIPLE_SELECTORS", "");
    }

    public int selectorLimitGet()
    {
        return getInt("SELECTOR_LIMIT", 0);
    }

    public int proxyPortGet()
    {
        return getSapPort();
    }

    public String domainNameGet()
    {
        return getValue("DOMAIN_NAME", "");
    }

    public String dnsDomainNameGet()
    {
        return getValue("DNS_DOMAIN_NAME", "");
    }

    public String serverNameGet()
    {
        return getValue("SERVER_NAME", "");
    }

    public String dnsHostNameGet()
    {
        return getValue("DNS_HOST_NAME", "");
    }

    public String proxyChainGet()
    {
        return getValue("SAP_PROXY_CHAIN", "");
    }

    public String proxyChainHostGet()
    {
        return getValue("SAP_PROXY_CHAIN_HOST", "");
    }

    public int proxyChainPortGet()
    {
        return getInt("SAP_PROXY_CHAIN_PORT", 0);
    }

    /** The proxy's local logging (the interface's name): LOGGER_LOCAL, as the start and the logfile setup screen read it. */
    public int loggingSettingGet()
    {
        return getLoggingState();
    }

    public String loggingLocationGet()
    {
        return getLoggerLocalPath();
    }

    public boolean isHttps()
    {
        return getBoolean("HTTPS", false);
    }

    public void threadLimitSet(String value)
    {
        setValue("POOL_SIZE", value);
    }

    public boolean isMultipleSelectors()
    {
        return getBoolean("MULTIPLE_SELECTORS", false);
    }

    public void proxyPortSet(String value)
    {
        setValue("SAP_PORT", value);
    }

    public boolean isProxyChain()
    {
        return getBoolean("SAP_PROXY_CHAIN", false);
    }

    public void loggingSettingSet(String value)
    {
        setValue("LOGGER_LOCAL", value);
    }

    public void loggingLocationSet(String value)
    {
        setLoggerLocalPath(value);
    }

    public String reloadLanguageResources()
    {
        return getValue("RELOAD_LANGUAGE_RESOURCES", "");
    }

    public String refreshLocalizedSettings()
    {
        return getValue("REFRESH_LOCALIZED_SETTINGS", "");
    }

    public String getInternalServer()
    {
        return getValue("INTERACTIVE_REPORT_INTERNAL_SERVER", "");
    }

    public String getExternalServer()
    {
        return getValue("INTERACTIVE_REPORT_EXTERNAL_SERVER", "");
    }

    public String getExpiration()
    {
        return getValue("INTERACTIVE_REPORT_EXPIRATION_LINKS", "");
    }

    public String getStorageDir()
    {
        return getValue("INTERACTIVE_REPORT_STORAGE_LINKS", "");
    }

    public void setVisitFilter(long value)
    {
        setValue("VISIT_FILTER_VALUE", value);
    }

    public void setVisitFilterState(String value)
    {
        setValue("VISIT_FILTER_STATUS", value);
    }

    public void setImportingDashboard(String value)
    {
        setValue("IMPORTING_DASHBOARD", value);
    }

    public void setImportingDashboardUseBulk(String value)
    {
        setValue("IMPORTING_DASHBOARD_USE_BULK", value);
    }

    public void setImportingDashboardUseLinking(String value)
    {
        setValue("IMPORTING_DASHBOARD_USE_LINKING", value);
    }

    public String getCustomHeaderFile()
    {
        return getValue("CUSTOM_HEADER_FILE", "");
    }

    public void setCustomHeaderFile(String value)
    {
        setValue("CUSTOM_HEADER_FILE", value);
    }

    public void setInternalServer(String value)
    {
        setValue("INTERACTIVE_REPORT_INTERNAL_SERVER", value);
    }

    public void setExternalServer(String value)
    {
        setValue("INTERACTIVE_REPORT_EXTERNAL_SERVER", value);
    }

    public void setExpiration(String value)
    {
        setValue("INTERACTIVE_REPORT_EXPIRATION_LINKS", value);
    }

    public void setStorageDir(String value)
    {
        setValue("INTERACTIVE_REPORT_STORAGE_LINKS", value);
    }

    public String profilerFilenameGet()
    {
        return getValue("PROFILER_FILENAME", "");
    }

    public String importDataStatusGet()
    {
        return "" + isImportingData();
    }

    public String hostNameGet()
    {
        return getServerNetworkInterface();
    }

    public int portGet()
    {
        return getBrowserPort();
    }

    public int maxVirtualMemoryGet()
    {
        return getInt("MAX_VIRTUAL_MEMORY", 0);
    }

    public int usedVirtualMemoryGet()
    {
        return getInt("USED_VIRTUAL_MEMORY", 0);
    }

    public int initIdsGet()
    {
        return getInt("INIT_IDS", 0);
    }

    public int maxUsersGet()
    {
        return getInt("MAX_USERS", 0);
    }

    public int maxUrlsGet()
    {
        return getInt("MAX_URLS", 0);
    }

    public int logfileStatusGet()
    {
        return getInt("LOGFILE_STATUS", 0);
    }

    public String listCategoryTypeGet()
    {
        return getValue("LIST_CATEGORY_TYPE", "");
    }

    public String listStandardFileGet()
    {
        return getValue("LIST_STANDARD_FILE", "");
    }

    public String customBlockedListGet()
    {
        return getValue("CUSTOM_BLOCKED_LIST", "");
    }

    public String getCategorizationType()
    {
        return getValue("CATEGORIZATION_TYPE", "");
    }

    public boolean isFilterConnected()
    {
        return getBoolean("FILTER_CONNECTED", false);
    }

    public boolean isSafeSearchOn()
    {
        return getBoolean("SAFE_SEARCH_ENABLED", false);
    }

    public String filterBlockingMessageFileGet()
    {
        return getValue("FILTER_BLOCKING_MESSAGE_FILE", "");
    }

    public String filterStartedGet()
    {
        return getValue("FILTER_STARTED", "");
    }

    public int filterOverrideAuthenticationGet()
    {
        return getInt("FILTER_OVERRIDE_AUTHENTICATION", 0);
    }

    public boolean filterBlockAnonymousUsersGet()
    {
        return getBoolean("FILTER_BLOCK_ANONYMOUS_USERS", false);
    }

    public void filterOverrideAuthenticationSet(int value)
    {
        setValue("FILTER_OVERRIDE_AUTHENTICATION", value);
    }

    public String pollIntervalMs()
    {
        return getValue("POLL_INTERVAL_MS", "");
    }

    public boolean auditEnabled()
    {
        return getBoolean("AUDIT_ENABLED", false);
    }

    public boolean isUpstreamProxyAuthEnabled()
    {
        return getBoolean("SAP_PROXY_CHAIN_AUTHENTICATION", false);
    }

    public String getUpstreamProxyUser()
    {
        return getValue("SAP_PROXY_CHAIN_USERNAME", "");
    }

    public String getUpstreamProxyPassword()
    {
        return getValue("SAP_PROXY_CHAIN_PASSWORD", "");
    }

    /** the web filter switch: the network system's iptables setting (web filter screen, jalProxy.setWebFilter) */
    public boolean isFilteringEnabled()
    {
        wc.utils.network.iptablesConfiguration iptables = unnamed.NetworkManager.getInstance().getNetworkSystem().iptablesGet();
        return iptables != null && iptables.filterGet();
    }

    public int getInterfacePort()
    {
        return getInt("INTERFACE_PORT", 0);
    }

    public int getInterfaceSslPort()
    {
        return getInt("INTERFACE_SSL_PORT", 0);
    }

    public String getSmtpSettings()
    {
        return getValue("EMAIL_SERVER", "");
    }

    public String aliasPrefixGet()
    {
        return getValue("ALIAS_PREFIX", "");
    }

    public String aliasSuffixGet()
    {
        return getValue("ALIAS_SUFFIX", "");
    }

    public String labelGet()
    {
        return getValue("LABEL", "");
    }

    public boolean isAutoBackupEnabled()
    {
        return getBoolean("AUTO_BACKUP_ENABLED", false);
    }

    public int getForceReload()
    {
        return getInt("FORCE_RELOAD", 0);
    }

    public String getProxyHost()
    {
        return getValue("PROXY_HOST", "");
    }

    public int getConnectTimeout()
    {
        return getInt("CONNECT_TIMEOUT", 0);
    }

    public int getReadTimeout()
    {
        return getInt("READ_TIMEOUT", 0);
    }

    public String getProxyUsername()
    {
        return getValue("PROXY_USERNAME", "");
    }

    public String getProxyServer()
    {
        return getValue("PROXY_SERVER", "");
    }

    public String getBaseUrl()
    {
        return getValue("BASE_URL", "");
    }

    /** in an array's command scripts, the configuration of the server that runs them */
    public String toXmlScript(String indent) { return indent + "<object class=\"unnamed.ProxyServer\" staticfield=\"config\" />"; }

    public String getNotificationAddress()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_TO", "");
    }

    public String getSenderAddress()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_FROM", "");
    }

    public boolean f9()
    {
        return getBoolean("F9", false);
    }

    public String getProtocolAnalyzerConfig()
    {
        return getValue("PROTOCOL_ANALYZER_CONFIG", "");
    }

    public boolean isWildcardDisabled()
    {
        return getBoolean("WILDCARD_DISABLED", false);
    }

    public int dataSourceType()
    {
        return getInt("DATA_SOURCE_TYPE", 0);
    }

    public String getConfigId()
    {
        return getValue("CONFIG_ID", "");
    }

    public boolean useServerNameInEmail()
    {
        return getBoolean("USE_SERVER_NAME_IN_EMAIL", false);
    }

    public String getServerName()
    {
        return getValue("SERVER_NAME", "");
    }

    public boolean isErrorEmailEnabled()
    {
        return getBoolean("ERROR_EMAIL_ENABLED", false);
    }

    public String getSmtpTimeout()
    {
        return getValue("SMTP_TIMEOUT", "");
    }

    public String getSmtpHost()
    {
        return getValue("EMAIL_SERVER", "");
    }

    public String getEmailFrom()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_FROM", "");
    }

    public String getEmailTo()
    {
        return getValue("EMAIL_ADDRESS_ADMINISTRATOR_TO", "");
    }

    public String getSmtpUser()
    {
        return getValue("EMAIL_USERNAME", "");
    }

    public String getSmtpPassword()
    {
        return getValue("EMAIL_PASSWORD", "");
    }

    public String getTempDirectory()
    {
        return getValue("TEMP_DIRECTORY", "");
    }

    public long getTimeOffset()
    {
        return getLong("TIME_OFFSET", 0L);
    }

    public boolean useHttpProxy()
    {
        return getBoolean("USE_HTTP_PROXY", false);
    }

    public String getProxyChainEnabled()
    {
        return getValue("PROXY_CHAIN_ENABLED", "");
    }

    public int getSupportEmail()
    {
        return getInt("SUPPORT_EMAIL", 0);
    }

    public String getCacheEnabled()
    {
        return getValue("CACHE_ENABLED", "");
    }

    public String getDefaultPoolSize()
    {
        return getValue("DEFAULT_POOL_SIZE", "");
    }

    public String getDnsHostNameFlag()
    {
        return getValue("DNS_HOST_NAME_FLAG", "");
    }

    public String getDnsDomainEnabled()
    {
        return getValue("DNS_DOMAIN_ENABLED", "");
    }

    public boolean isLoggerDisabled()
    {
        return getBoolean("LOGGER_DISABLED", false);
    }

    public int getSessionsTimeout()
    {
        return getInt("SESSIONS_TIMEOUT", 0);
    }

    public String applyDefaultBlockContent()
    {
        return getValue("APPLY_DEFAULT_BLOCK_CONTENT", "");
    }

    public String remoteLoggerAddressGet()
    {
        return getValue("LOGGER_REMOTE_ADDRESS", "");
    }

    public String getHostName()
    {
        return getValue("HOST_NAME", "");
    }

    public long getArraySocketTimeout()
    {
        return getLong("ARRAY_SOCKET_TIMEOUT", 0L);
    }

    public boolean isLdapAuto()
    {
        return getBoolean("LDAP_AUTO", false);
    }

    /** the LDAP settings the array's synchronisation (ArraySynchronizeJob) sends a new member */
    public void ldapAutoSet(boolean value) { setValue("LDAP_AUTO", value); }
    public void ldapTimeSet(String value) { setValue("LDAP_TIME", value); }

    public String forceReload()
    {
        return getValue("FORCE_RELOAD", "");
    }

    public int getBackupHour()
    {
        return getInt("BACKUP_HOUR", 0);
    }

    public int getLogDeleteHour()
    {
        return getInt("LOGFILES_DELETE_SCHEDULE_TIME", 0);
    }

    public boolean isLogDeleteEnabled()
    {
        return getBoolean("LOGFILES_DELETE_SCHEDULE", false);
    }

    public String getLogDeleteConstraint()
    {
        return getValue("LOGFILES_DELETE_SCHEDULE_CONSTRAINT", "");
    }

    public long getRemotePassword()
    {
        return getLong("REMOTE_PASSWORD", 0L);
    }

    public void localListMsgLong(String value)
    {
        setValue("LOCAL_LIST_MSG_LONG", value);
    }

    public boolean telnetPort()
    {
        return getBoolean("TELNET_PORT", false);
    }

    public boolean adminListenPort()
    {
        return getBoolean("ADMIN_LISTEN_PORT", false);
    }

    public boolean useUserNames()
    {
        return getBoolean("USE_USER_NAMES", false);
    }

    public String getBlockPageInfo()
    {
        return getValue("BLOCK_PAGE_INFO", "");
    }

    public boolean useUpstreamProxy()
    {
        return getBoolean("SAP_PROXY_CHAIN", false);
    }

    public String getUpstreamProxyHost()
    {
        return getValue("SAP_PROXY_CHAIN_HOST", "");
    }

    public int getUpstreamProxyPort()
    {
        return getInt("SAP_PROXY_CHAIN_PORT", 0);
    }

    public boolean isAlternateNamesEnabled()
    {
        return getBoolean("ALTERNATE_NAMES_ENABLED", false);
    }

    public long httpProxyPort()
    {
        return getLong("HTTP_PROXY_PORT", 0L);
    }

    public void setHttpProxyPort(long value)
    {
        setValue("HTTP_PROXY_PORT", value);
    }

    public int getMaxEntries()
    {
        return getInt("MAX_ENTRIES", 0);
    }

    public int getMonitorInterval()
    {
        return getInt("MONITOR_INTERVAL", 0);
    }

    public String configDebugFlag()
    {
        return getValue("SAP_LOGIN_NAMES", "");
    }

    public int cleanupIntervalCount()
    {
        return getInt("CLEANUP_INTERVAL_COUNT", 0);
    }

    public String multipleSelectorsEnabled()
    {
        return getValue("MULTIPLE_SELECTORS", "");
    }

    public int defaultPolicy()
    {
        return getInt("SELECTOR_LIMIT", 0);
    }

    public boolean tempFileName()
    {
        return getBoolean("MULTIPLE_SELECTORS", false);
    }

    public String cacheEnabled()
    {
        return getValue("SAP_DOMAIN_NAME", "");
    }

    public String dnsDomainEnabled()
    {
        return getValue("SAP_DNS_DOMAIN_NAME", "");
    }

    public String DEFAULT_POOL_SIZE()
    {
        return getValue("SAP_SERVER_NAME", "");
    }

    public String dnsHostNameFlag()
    {
        return getValue("SAP_DNS_HOST_NAME", "");
    }

    public String importDataTime()
    {
        return getValue("SAP_PROXY_CHAIN", "");
    }

    public String proxyChainEnabled()
    {
        return getValue("SAP_PROXY_CHAIN_HOST", "");
    }

    public String importDataDeleteTime()
    {
        return getValue("SAP_PROXY_CHAIN_USERNAME", "");
    }

    public String activationKey()
    {
        return getValue("SAP_PROXY_CHAIN_PASSWORD", "");
    }

    public String getOtherwiseEmailAddress()
    {
        return getValue("OTHERWISE_EMAIL_ADDRESS", "");
    }

    public String getLdapTime()
    {
        return getValue("LDAP_TIME", "");
    }

    public String getDlAutomaticUpdate()
    {
        return getValue("DL_AUTOMATIC_UPDATE", "");
    }

    public String getDlEmailConfirmation()
    {
        return getValue("DL_EMAIL_CONFIRMATION", "");
    }

    public boolean serverReadsFirst()
    {
        return getBoolean("SERVER_READS_FIRST", false);
    }

    public String dataDir()
    {
        return getValue("DATA_DIR", "");
    }

    public String httpProxyPasswordValue()
    {
        return getValue("HTTP_PROXY_PASSWORD_VALUE", "");
    }

    public boolean isUsingProxy()
    {
        return getBoolean("USE_HTTP_PROXY", false);
    }

    public void setCategoryResolutionSupplementalFile(String value)
    {
        setValue("DL_PRIMARY_PROTOCOL", value);
    }

    public String proxyServerGet()
    {
        return getValue("PROXY_SERVER", "");
    }

    public int connectionTimeoutGet()
    {
        return getInt("CONNECTION_TIMEOUT", 0);
    }

    public int socketTimeoutGet()
    {
        return getInt("SOCKET_TIMEOUT", 0);
    }

    public String proxyDomainGet()
    {
        return getValue("PROXY_DOMAIN", "");
    }

    public String proxyUserGet()
    {
        return getValue("PROXY_USER", "");
    }

    public String proxyPasswordGet()
    {
        return getValue("PROXY_PASSWORD", "");
    }

    public boolean proxyUseGet()
    {
        return getBoolean("PROXY_USE", false);
    }

    public boolean isBrowserSecure()
    {
        return getBoolean("SECURE_BROWSER", false);
    }

    public int getProxyCleanupInterval()
    {
        return getInt("CLEANUP_INTERVAL_COUNT", 0);
    }

    public int getMaxProxyThreads()
    {
        return getInt("POOL_SIZE", 0);
    }

    public int getSelectorLimit()
    {
        return getInt("SELECTOR_LIMIT", 0);
    }

    /** the highest maximum IDs a policy may set (the maximum IDs screen); unset: no limit */
    public int getMaxIdsLimit()
    {
        return getInt("MAX_IDS_LIMIT", Integer.MAX_VALUE);
    }

    public int getAutoLogfileSyncTime()
    {
        return getInt("AUTO_LOGFILE_SYNC_TIME", 0);
    }

    public String organizeLogDirectories()
    {
        return getValue("ORGANIZE_LOG_DIRECTORIES", "");
    }

    public String getLogfileInfo()
    {
        return getValue("LOGFILE_INFO", "");
    }

    public String getScheduleDirectory()
    {
        return getSchedulerDirectory();
    }

    // ------------------------------------------------------------------------------------------
    // the report run (ReportContext.current) and the screens' second names

    /** the counts of the records a report run reads */
    public static class ParserCounts
    {
        public long recordsRead = 0;
        public long recordsSkipped = 0;
        public long recordsExcluded = 0;
        public long recordsInvalid = 0;
        public long recordsOutOfRange = 0;
        public long recordErrors = 0;
    }

    public static class RunStats
    {
        public final ParserCounts parser = new ParserCounts();
        public final ProtocolCounts protocols = new ProtocolCounts();
    }

    /** the records of a report run by protocol (the record processor counts the https ones) */
    public static class ProtocolCounts
    {
        public long https = 0;
        public void countHttps() { https++; }
    }

    public final RunStats stats = new RunStats();

    /** the URL list download in progress */
    public jobQueueDataList ldapConfig = null;

    public void discardRecord(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public void addEntry(String reason, String record)
    {
        countBadRecord(reason, record);
    }

    public long getDedupWindowSeconds()
    {
        return getLong("DEDUP_WINDOW_SECONDS", 0L);
    }

    public void setDedupWindowSeconds(long seconds)
    {
        setValue("DEDUP_WINDOW_SECONDS", Long.valueOf(seconds));
    }

    public boolean isDedupSameUser()
    {
        return getBoolean("DEDUP_SAME_USER", false);
    }

    public boolean isRecordLimitReached(int records)
    {
        int limit = getInt("RECORD_LIMIT", 0);
        return limit > 0 && records >= limit;
    }

    public int getMaxHostnames()
    {
        return getInt("MAX_HOSTNAMES", 1000);
    }

    public int getRunLimit()
    {
        return getInt("RUN_LIMIT", 1);
    }

    public int getUrlCounts()
    {
        return getInt("URL_COUNTS", 1000);
    }

    public int getUrlTableSize()
    {
        return getInt("URL_TABLE_SIZE", 1000);
    }

    public int getChartSettings()
    {
        return getInt("CHART_SETTINGS", 0);
    }

    public int getDisplaySettings()
    {
        return getInt("DISPLAY_SETTINGS", 0);
    }

    public int getTableDisplayOption()
    {
        return getInt("TABLE_DISPLAY_OPTION", 0);
    }

    public int getClassifications()
    {
        return getInt("CLASSIFICATIONS", 0);
    }

    public String getAppendixNoteValue()
    {
        return getValue("APPENDIX_NOTE_VALUE", "");
    }

    public String getProductVersion()
    {
        return licenseFeatures.getVersion();
    }

    public String getRemoteLoggerAddress()
    {
        return getValue("LOGGER_REMOTE_ADDRESS", "");
    }

    public boolean isRemoteLoggerEnabled()
    {
        return !getRemoteLoggerAddress().equals("");
    }

    public boolean getUserAuditPageSizeDisplay()
    {
        return getBoolean("USER_AUDIT_PAGE_SIZE_DISPLAY", false);
    }

    public boolean isCategoryDetailEnabled()
    {
        return getBoolean("CATEGORY_DETAIL_ENABLED", true);
    }

    public boolean isExtraIdEnabled()
    {
        return Boolean.valueOf(ReportPreferences.getInstance().getPreference("addExtraIdToAuditDetails", "false")).booleanValue();
    }

    public boolean isReportingEnabled()
    {
        return getBoolean("REPORTING_ENABLED", true);
    }

    public void applyProfiling()
    {
        setProfiling(profilerLevel);
    }

    public void clientAddress(String fileName)
    {
        setValue("CUSTOM_HEADER_FILE", fileName);
    }

    public void ftpBindIpSet(String value)
    {
        setValue("FTP_BIND_IP", value);
    }

    public void ftpBindPortSet(String value)
    {
        setValue("FTP_BIND_PORT", value);
    }

    public void setFtpBoundAddress(String value)
    {
        setValue("FTP_BOUND_ADDRESS", value);
    }

    public void setFtpBoundPort(String value)
    {
        setValue("FTP_BOUND_PORT", value);
    }

    public void setMemoryMapMode(String value)
    {
        setValue("MEMORY_MAP_MODE", value);
    }

    public void poolSizeSet(String value)
    {
        setValue("POOL_SIZE", value);
    }

    public void setBlockingMessageFile(String value)
    {
        setValue("FILTER_BLOCKING_MESSAGE_FILE", value);
    }

    public void setPrClientDir(String value)
    {
        setValue("SERVER_ALIAS_NAME", value);
    }

    public void setEmailTest(String address, String server, String port, boolean useServerAlias)
    {
        sendEmailTestWithAuth(address, server, port, useServerAlias, null, null);
    }

    public void setEmailTestWithAuth(String address, String server, String port, boolean useServerAlias, String user, String password)
    {
        sendEmailTestWithAuth(address, server, port, useServerAlias, user, password);
    }

    /** the data manager's switch, from its setup screen's enable or disable choice */
    public void setDebugEnabled(String value)
    {
        setValue("IMPORTING_DATA", "" + value.equals(CategoryConstants.getEnableLabel()));
    }
}
