/*
 * Builds an administrator-only HTML page of server, license, install, memory, category-list,
 * email, OS, Java and database details, grouped into titled sections. The constructor that takes
 * an application builds a static, shared PropertyTable of row labels once, then gives each
 * instance its own page, body, section and four label builders. getContent() calls
 * loadServerData() first, which reads configuration, runtime and JDBC metadata and turns each
 * value into label HTML in an instance field. getContent() then adds those fields as label/value
 * rows, section by section, and some rows and sections depend on license flags. isEnabled() limits
 * the page to admin accounts.
 */
package wc.browser.help.systemInformation;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DataSourceRegistry;
import unnamed.ErrorMessageLabel;
import unnamed.JavaInfo;
import unnamed.OsInfo;
import unnamed.PropertyTable;
import unnamed.QueryExecutor;
import unnamed.SystemUtils;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * The page is a BrowserPage; it uses the inherited context, page, body, section and label-builder
 * fields, which this class fills in itself.
 */
public class browserServerInformation extends BrowserPage {
    /**
     * Passed to page.builtBySet() along with the class and the action name.
     */
    private static final String className = "browserServerInformation";

    /**
     * Column widths for every row that getContent() adds: 35 for the label and 65 for the value,
     * which adds up to 100.
     */
    private static final String LABEL_WIDTH = "35";
    private static final String VALUE_WIDTH = "65";

    /**
     * Static, so one label table is shared by every instance; only the first constructor call that
     * finds it null fills it in.
     */
    public static PropertyTable        screen=null;

    /**
     * Row indices into screen, grouped by the section they label; each one needs a matching
     * setDefault/setKey pair in buildScreenDefinition().
     */
    private static final int SCREEN_TITLE            = 0;
    private static final int APP_INFO_TITLE          = 1;
    private static final int SERVER_TYPE             = 2;
    private static final int SERVER_VERSION          = 3;
    private static final int REPORT_LANGUAGE         = 4;

    private static final int LICENSE_TITLE           = 5;
    private static final int LICENSED_TO             = 6;
    private static final int SERIAL_NUMBER           = 7;
    private static final int CURRENT_KEY             = 8;
    private static final int EVAL_DAYS               = 9;
    private static final int SUBSCRIPTION_DAYS       = 10;
    private static final int LICENSED_IDS            = 11;
    private static final int PRODUCT_KEYED           = 12;

    private static final int INSTALL_TITLE           = 13;
    private static final int INSTALL_DIR             = 14;
    private static final int CONFIG_FILE             = 15;

    private static final int SYSCONFIG_TITLE         = 16;
    private static final int INITIAL_IDS_SIZE        = 17;
    private static final int MAX_AUDIT_URLS          = 18;

    private static final int PROXY_LOG_TITLE         = 19;
    private static final int PROXY_TYPE              = 20;
    private static final int LOG_DIR                 = 21;
    private static final int LOG_PREFIX              = 22;
    private static final int LOG_DATE_FORMAT         = 23;
    private static final int LOG_XML                 = 24;
    private static final int LOG_STATUS              = 25;

    private static final int CATEGORY_TITLE          = 26;
    private static final int CATEGORY_STATUS         = 27;
    private static final int CATEGORIZATION_TYPE     = 28;
    private static final int REQUIRES_UPDATES        = 29;
    private static final int STANDARD_URL_LIST       = 30;
    private static final int SUPPLEMENTAL_URL_LIST   = 31;
    private static final int ASIA_URL_LIST           = 32;
    private static final int AGING_WARNING           = 33;
    private static final int AGING_ERROR             = 34;


    private static final int EMAIL_TITLE             = 35;
    private static final int ADMIN_ADDRESS           = 36;
    private static final int EMAIL_SERVER            = 37;
    private static final int EMAIL_PORT              = 38;

    private static final int OS_TITLE                = 39;
    private static final int OS_NAME                 = 40;
    private static final int OS_VERSION              = 41;
    private static final int OS_ARCH                 = 42;

    private static final int JAVA_TITLE              = 43;
    private static final int JVM_INFO                = 44;
    private static final int JAVA_VERSION            = 45;

    /**
     * One past the last index (45), passed to applyPosition() before the table's rows are
     * allocated.
     */
    private static final int ROW_COUNT               = 46;


    /**
     * Each field holds the HTML that a label builder produced in loadServerData() and is read by
     * getContent(); a field that no branch assigns stays null.
     */
    private String serverName                        = null;
    private String serverVersion                     = null;
    private String startTime                         = null;
    private String reportLanguage                    = null;

    private String licensedTo                        = null;
    private String serialNumber                      = null;
    private String currentKey                        = null;
    private String evalDays                          = null;
    private String subscriptionDays                  = null;
    private String licensedIds                       = null;
    private String productKeyed                      = null;

    private String installDir                        = null;
    private String configFile                        = null;
    private String serverUrl                         = null;
    private String virtualMemory                     = null;

    private String initialIdsSize                    = null;
    private String maxUsersInMemory                  = null;
    private String maxAuditUrls                      = null;

    private String actualMemory                      = null;
    private String threadCount                       = null;
    private String dataConfigCount                   = null;
    private String loggingEnabled                    = null;
    private String proxyType                         = null;

    private String categoryStatus                    = null;
    private String categorizationType                = null;
    private String standardUrlList                   = null;
    private String supplementalUrlList               = null;
    private String asiaUrlList                       = null;
    private String listAgingStatus                   = null;


    private String adminAddress                      = null;
    private String emailServer                       = null;
    private String emailPort                         = null;

    private String osName                            = null;
    private String osVersion                         = null;
    private String osArch                            = null;

    private String javaArch                          = null;
    private String wrapperLicense                    = null;
    private String wrapperVersion                    = null;
    private String javaVersion                       = null;

    private String databaseProduct                   = null;
    private String databaseDriver                    = null;

    /**
     * Sets no context and builds neither the shared screen nor the builders.
     */
    public browserServerInformation() {
        super();
    }
    
    /**
     * The context must be set before anything else, because loadServerData(), getContent() and
     * isEnabled() all read super.context.
     */
    public browserServerInformation(WebApplication application) {
        super();
        super.context = application;

        // The static table is filled in only once; later instances reuse it and skip rebuilding
        // it.
        if (screen==null) {
            screen=new PropertyTable();
            applyPosition(screen,ROW_COUNT,SCREEN_TITLE);
            buildScreenDefinition();
        }
        // Builders are created for each instance, even when the shared screen already exists.
        initBuilders();
    }
    
    /**
     * Gives each row of the shared table a default text and a key, then fills the table from
     * properties. It expects applyPosition() to have run first, since the row count comes from
     * super.endPosition.
     */
    public void buildScreenDefinition() {
        // Properties are looked up under this path, and the rows must be allocated before any
        // setDefault/setKey call uses an index.
        screen.setPropertiesPath("webServerBrowserScreens");
        screen.allocateRows(super.endPosition);

        // Each row gets a default text and a key; fillFromProperties() runs at the end, after
        // every key is set.
        screen.setDefault(SCREEN_TITLE, "Help - System Information - Server Information");
        screen.setKey(SCREEN_TITLE, "serverinfo.title");

        screen.setDefault(APP_INFO_TITLE, "Application Server Information");
        screen.setKey(APP_INFO_TITLE, "help.serverinfo.info.title");

        screen.setDefault(SERVER_TYPE, "Server Type:");
        screen.setKey(SERVER_TYPE, "help.serverinfo.info.type.label");

        screen.setDefault(SERVER_VERSION, "Server Version:");
        screen.setKey(SERVER_VERSION, "help.serverinfo.info.version.label");

        screen.setDefault(REPORT_LANGUAGE, "Report Language:");
        screen.setKey(REPORT_LANGUAGE, "help.serverinfo.info.language.label");

        screen.setDefault(LICENSE_TITLE, "License Information");
        screen.setKey(LICENSE_TITLE, "help.serverinfo.license.title");

        screen.setDefault(LICENSED_TO, "Licensed To:");
        screen.setKey(LICENSED_TO, "help.serverinfo.license.to.label");

        screen.setDefault(SERIAL_NUMBER, "Serial Number:");
        screen.setKey(SERIAL_NUMBER, "help.serverinfo.license.sn.label");

        screen.setDefault(CURRENT_KEY, "Current Key:");
        screen.setKey(CURRENT_KEY, "help.serverinfo.license.key.label");

        screen.setDefault(EVAL_DAYS, "Evaluation Days:");
        screen.setKey(EVAL_DAYS, "help.serverinfo.license.evaldays.label");

        screen.setDefault(SUBSCRIPTION_DAYS, "Subscription Days:");
        screen.setKey(SUBSCRIPTION_DAYS, "help.serverinfo.license.subdays.label");

        screen.setDefault(LICENSED_IDS, "Licensed IDs:");
        screen.setKey(LICENSED_IDS, "help.serverinfo.license.ids.label");

        screen.setDefault(PRODUCT_KEYED, "Is Product Keyed:");
        screen.setKey(PRODUCT_KEYED, "help.serverinfo.license.iskeyed.label");

        screen.setDefault(INSTALL_TITLE, "Installation Information");
        screen.setKey(INSTALL_TITLE, "help.serverinfo.installinfo.title");

        screen.setDefault(INSTALL_DIR, "Installation Directory:");
        screen.setKey(INSTALL_DIR, "help.serverinfo.installinfo.dir.label");

        screen.setDefault(CONFIG_FILE, "Configuration File:");
        screen.setKey(CONFIG_FILE, "help.serverinfo.installinfo.cfg.label");


        screen.setDefault(SYSCONFIG_TITLE, "Server System-Configuration");
        screen.setKey(SYSCONFIG_TITLE, "help.serverinfo.sysconfig.title");

        screen.setDefault(INITIAL_IDS_SIZE, "Initial IDs Size:");
        screen.setKey(INITIAL_IDS_SIZE, "help.serverinfo.sysconfig.initids.label");

        screen.setDefault(MAX_AUDIT_URLS, "Max User Audit URLs:");
        screen.setKey(MAX_AUDIT_URLS, "help.serverinfo.sysconfig.maxurls.label");


        screen.setDefault(PROXY_LOG_TITLE, "Proxy/Firewall Logfile Information");
        screen.setKey(PROXY_LOG_TITLE, "help.serverinfo.loginfo.title");

        screen.setDefault(PROXY_TYPE, "Type of Proxy/Firewall:");
        screen.setKey(PROXY_TYPE, "help.serverinfo.loginfo.type.label");

        screen.setDefault(LOG_DIR, "Logfile Directory:");
        screen.setKey(LOG_DIR, "help.serverinfo.loginfo.dir.label");

        screen.setDefault(LOG_PREFIX, "Logfile Prefix:");
        screen.setKey(LOG_PREFIX, "help.serverinfo.loginfo.prefix.label");

        screen.setDefault(LOG_DATE_FORMAT, "Logfile Date Format:");
        screen.setKey(LOG_DATE_FORMAT, "help.serverinfo.loginfo.dateformat.label");

        screen.setDefault(LOG_XML, "XML:");
        screen.setKey(LOG_XML, "help.serverinfo.loginfo.xml.label");

        screen.setDefault(LOG_STATUS, "Logfile Status:");
        screen.setKey(LOG_STATUS, "help.serverinfo.loginfo.status.label");


        screen.setDefault(CATEGORY_TITLE, "Category Resolution Information");
        screen.setKey(CATEGORY_TITLE, "help.serverinfo.catinfo.title");

        screen.setDefault(CATEGORY_STATUS, "Category Resolution Status:");
        screen.setKey(CATEGORY_STATUS, "help.serverinfo.catinfo.status.label");

        screen.setDefault(CATEGORIZATION_TYPE, "Type of Categorization:");
        screen.setKey(CATEGORIZATION_TYPE, "help.serverinfo.catinfo.type.label");

        screen.setDefault(REQUIRES_UPDATES, "Requires Updates:");
        screen.setKey(REQUIRES_UPDATES, "help.serverinfo.catinfo.updatereq.label");

        screen.setDefault(STANDARD_URL_LIST, "Standard URL List:");
        screen.setKey(STANDARD_URL_LIST, "help.serverinfo.catinfo.standpath.label");

        screen.setDefault(SUPPLEMENTAL_URL_LIST, "Supplemental URL List:");
        screen.setKey(SUPPLEMENTAL_URL_LIST, "help.serverinfo.catinfo.supppath.label");

        screen.setDefault(ASIA_URL_LIST, "Asia Wavecrest URL List:");
        screen.setKey(ASIA_URL_LIST, "help.serverinfo.catinfo.asia.label");

        screen.setDefault(AGING_WARNING, "Aging Warning:");
        screen.setKey(AGING_WARNING, "help.serverinfo.catinfo.warning.label");

        screen.setDefault(AGING_ERROR, "Aging Error:");
        screen.setKey(AGING_ERROR, "help.serverinfo.catinfo.error.label");


        screen.setDefault(EMAIL_TITLE, "Email Information");
        screen.setKey(EMAIL_TITLE, "help.serverinfo.emailinfo.title");

        screen.setDefault(ADMIN_ADDRESS, "Administrators Address:");
        screen.setKey(ADMIN_ADDRESS, "help.serverinfo.emailinfo.admin.label");

        screen.setDefault(EMAIL_SERVER, "Email Server:");
        screen.setKey(EMAIL_SERVER, "help.serverinfo.emailinfo.server.label");

        screen.setDefault(EMAIL_PORT, "Email Server Port:");
        screen.setKey(EMAIL_PORT, "help.serverinfo.emailinfo.port.label");


        screen.setDefault(OS_TITLE, "Operating System Information");
        screen.setKey(OS_TITLE, "help.serverinfo.osinfo.title");

        screen.setDefault(OS_NAME, "Name:");
        screen.setKey(OS_NAME, "help.serverinfo.osinfo.name.label");

        screen.setDefault(OS_VERSION, "Version:");
        screen.setKey(OS_VERSION, "help.serverinfo.osinfo.version.label");

        screen.setDefault(OS_ARCH, "Architecture:");
        screen.setKey(OS_ARCH, "help.serverinfo.osinfo.arch.label");

        screen.setDefault(JAVA_TITLE, "Java Environment Information");
        screen.setKey(JAVA_TITLE, "help.serverinfo.javainfo.title");

        screen.setDefault(JVM_INFO, "Java Virtual Machine Info:");
        screen.setKey(JVM_INFO, "help.serverinfo.javainfo.info.label");

        screen.setDefault(JAVA_VERSION, "Java Version:");
        screen.setKey(JAVA_VERSION, "help.serverinfo.javainfo.version.label");

        // Called last so that all 46 keys are present when values are read from properties.
        screen.fillFromProperties();
    }

    /**
     * getContent() and loadServerData() depend on which builder plays which role: selector is a
     * DataLabel for plain values; dateField, timeField and counter are the OK, warning and error
     * message labels, used to colour values by state.
     */
    private void initBuilders() {
        super.page=new wfwPage();
        super.body=new wfwBody();
        super.selector=new DataLabel();
        super.section=new wfwSection();
        super.dateField=new OkMessageLabel();
        super.timeField=new WarningMessageLabel();
        super.counter=new ErrorMessageLabel();
    }

    /**
     * Fills every display field from configuration, license, runtime, list-plugin and JDBC data.
     * Each value follows the same step: configure one builder, then call buildLabelHtml() on it.
     * It runs on each getContent() call.
     */
    public void loadServerData() {
        String      method  = "getData";

        String      reply   = "";

        ArrayList   status  = null;
        int         balloon = 0;
        int         online  = 0;

        // collectStatus() must return at least six entries, since index 5 is read; index 3 picks
        // how the category status is coloured and index 5 how proxyType is coloured.
        status=super.context.config.collectStatus();
        // entry 2 is read but not used on this page
        ((Integer) status.get(2)).intValue();
        balloon=(Integer) status.get(3);
        online=(Integer) status.get(5);

        // array.getInstance().isPrimary() decides the suffix, so a server type name "X" is shown
        // as "X (Primary)" or "X (Secondary)".
        if (array.getInstance().isPrimary()) {
            super.selector.configure(super.context.config.getServerTypeName() + " (Primary)");
        } else {
            super.selector.configure(super.context.config.getServerTypeName() + " (Secondary)");
        }
        serverName=super.selector.buildLabelHtml();
        
        // Version and build are joined as "v<version> b<build>"; for example, version 8.1 and
        // build 27 give "v8.1 b27".
        super.selector.configure("v"+super.context.config.licenseFeatures.getVersion()+" b"+super.context.config.licenseFeatures.getBuild());
        serverVersion=super.selector.buildLabelHtml();
        
        super.selector.configure(super.context.config.getStartTime());
        startTime=super.selector.buildLabelHtml();
        
        super.selector.configure(super.context.config.getReportLanguage());
        reportLanguage=super.selector.buildLabelHtml();

        super.selector.configure(super.context.config.getLicensedTo());
        licensedTo=super.selector.buildLabelHtml();
        
        super.selector.configure(super.context.config.getSerialNumber());
        serialNumber=super.selector.buildLabelHtml();

        super.selector.configure(super.context.config.getCurrentKey());
        currentKey=super.selector.buildLabelHtml();
        // Only one of evalDays and subscriptionDays receives real label HTML, chosen by dirtyFlag;
        // the other keeps "n/a", and getContent() checks for that marker to pick which row to
        // show.
        evalDays="n/a";
        subscriptionDays="n/a";
        // In both branches the day count gets the error label if expired, the warning label if
        // near expiration, and the OK label otherwise. Expiry is checked first, so a service that
        // reports both states is shown as an error.
        if (super.context.config.dirtyFlag) {
            if (super.context.config.cfsService.isExpired()) {
                super.counter.configure(super.context.config.cfsService.daysLeft);
                evalDays=super.counter.buildLabelHtml();
            } else if (super.context.config.cfsService.isNearExpiration()) {
                super.timeField.configure(super.context.config.cfsService.daysLeft);
                evalDays=super.timeField.buildLabelHtml();
            } else {
                super.dateField.configure(super.context.config.cfsService.daysLeft);
                evalDays=super.dateField.buildLabelHtml();
            }
        } else {
            if (super.context.config.cfsService.isExpired()) {
                super.counter.configure(super.context.config.cfsService.daysLeft);
                subscriptionDays=super.counter.buildLabelHtml();
            } else if (super.context.config.cfsService.isNearExpiration()) {
                super.timeField.configure(super.context.config.cfsService.daysLeft);
                subscriptionDays=super.timeField.buildLabelHtml();
            } else {
                super.dateField.configure(super.context.config.cfsService.daysLeft);
                subscriptionDays=super.dateField.buildLabelHtml();
            }
        }

        // Grouped with separators for the JVM's default locale, which is also used for the ID
        // size, user and audit-URL counts below.
        super.selector.configure(StringUtil.createNumberStringWithCommasPerHundredths(super.context.config.getLicensedIdCount(), Locale.getDefault()));
        licensedIds=super.selector.buildLabelHtml();

        // "Yes" uses the OK label and "No" uses the error label.
        if (super.context.config.isProductKeyed()) {
             super.dateField.configure("Yes");
             productKeyed=super.dateField.buildLabelHtml();
        } else {
            super.counter.configure("No");
            productKeyed=super.counter.buildLabelHtml();
        }

        // The Installation Directory row shows config.categoryFile, not a separate install path.
        super.selector.configure(super.context.config.categoryFile);
        installDir=super.selector.buildLabelHtml();
        super.selector.configure(super.context.config.activeConfigFileName);
        configFile=super.selector.buildLabelHtml();

        // The scheme depends on isHttpsConnection(); the rest is the network interface, the port
        // text from intToString() with "ERROR" as its first argument, and a trailing slash.
        String protocol="http";
        if (super.context.config.isHttpsConnection()) {
            protocol="https";
        }
        super.selector.configure(protocol+"://"+super.context.config.getServerNetworkInterface()+":"+DateFormatter2.intToString("ERROR", super.context.config.getServerPort())+"/");
        serverUrl=super.selector.buildLabelHtml();
        
        // Both results are multiplied by 1024*1024 before being passed to formatBytes(), so each
        // number is treated as a count of megabytes; for example, 256 becomes 268,435,456.
        super.selector.configure(StringUtil.formatBytes(DateFormatter2.percent(0.0, super.context.config.getInitialMemory())*1024*1024)+" / "+
                                 StringUtil.formatBytes(DateFormatter2.percent(0.0, super.context.config.getMaximumMemory())*1024*1024));
        virtualMemory=super.selector.buildLabelHtml();

        super.selector.configure(StringUtil.createNumberStringWithCommasPerHundredths(super.context.config.getInitialIdsSize(), Locale.getDefault()));
        initialIdsSize=super.selector.buildLabelHtml();
        super.selector.configure(StringUtil.createNumberStringWithCommasPerHundredths(super.context.config.getMaxUsersInMemory(), Locale.getDefault()));
        maxUsersInMemory=super.selector.buildLabelHtml();
        super.selector.configure(StringUtil.createNumberStringWithCommasPerHundredths(super.context.config.getMaxUserAuditUrls(), Locale.getDefault()));
        maxAuditUrls=super.selector.buildLabelHtml();
        // memoryStats() must return at least three entries; each is scaled from megabytes the same
        // way and joined in the order used/free/maximum, matching the row label in getContent().
        long[] memoryStats = SystemUtils.memoryStats();
        super.selector.configure(StringUtil.formatBytes(memoryStats[0]*1024*1024)+" / "+
                                 StringUtil.formatBytes(memoryStats[1]*1024*1024)+" / "+
                                 StringUtil.formatBytes(memoryStats[2]*1024*1024));
        actualMemory=super.selector.buildLabelHtml();
        // Thread.activeCount() is the JVM's estimate of live threads in the current thread's
        // group, so it can change between requests.
        super.selector.configure(StringUtil.createNumberStringWithCommasPerHundredths(Thread.activeCount(), Locale.getDefault()));
        threadCount=super.selector.buildLabelHtml();
        super.selector.configure(""+cfsCfgMaster.xmgr.numberOfConfigurationsGet());
        dataConfigCount=super.selector.buildLabelHtml();

        // The flag is shown as the plain text "On" or "Off".
        if (super.context.config.isImportingData()) {
            super.selector.configure("On");
        } else {
            super.selector.configure("Off");
        }
        loggingEnabled=super.selector.buildLabelHtml();

        // The colour follows status entry 5: 1 gives OK, 2 gives warning, 3 gives error. Any other
        // value leaves proxyType unassigned.
        if (online==1) {
             super.dateField.configure(super.context.config.ftpHost);
             proxyType=super.dateField.buildLabelHtml();
             
        } else if (online==2) {
            super.timeField.configure(super.context.config.ftpHost);
            proxyType=super.timeField.buildLabelHtml();
            
        } else if (online==3) {
            super.counter.configure(super.context.config.ftpHost);
            proxyType=super.counter.buildLabelHtml();
        }
        
        // The colour follows status entry 3 in the same 1/2/3 way, and the text shown is
        // config.adminEmail. Values outside 1 to 3 leave categoryStatus unassigned, so the
        // Category Resolution Status row gets null.
        if (balloon==1) {
            super.dateField.configure(super.context.config.adminEmail);
            categoryStatus=super.dateField.buildLabelHtml();

        } else if (balloon==2) {
            super.timeField.configure(super.context.config.adminEmail);
            categoryStatus=super.timeField.buildLabelHtml();
            
        } else if (balloon==3) {
            super.counter.configure(super.context.config.adminEmail);
            categoryStatus=super.counter.buildLabelHtml();
        }
        
        super.selector.configure(super.context.config.getTypeOfCategoriesForReport());
        categorizationType=super.selector.buildLabelHtml();

        // With a configured URL list, the path comes from configuration and no supplemental path
        // is read; otherwise it is the file name of the standard list plugin, or "none" when no
        // plugin exists.
        if (super.context.config.licenseFeatures.usesConfiguredUrlList()) {
            super.selector.configure(super.context.config.getStandardUrlList());
            standardUrlList=super.selector.buildLabelHtml();
            
        } else {
            pluginCfgData pluginConfig=listhackInterface.getInstance().getStandardListPlugin();
            if (pluginConfig!=null) {
                super.selector.configure(pluginConfig.listFilenameGet());
            } else {
                super.selector.configure("none");
            }
            standardUrlList=super.selector.buildLabelHtml();

            // A null, "DEFAULT" or empty path is turned into "none", and only other values produce
            // a supplementalUrlList; getContent() shows that row only when the field is non-null.
            String supplementalPath=super.context.config.getCategoryResolutionSupplementalFile();
            if (supplementalPath==null) {
                supplementalPath="none";

            } else if (supplementalPath.equals("DEFAULT")) {
                supplementalPath="none";

            } else if (supplementalPath.equals("")) {
                supplementalPath="none";
            }
            
            if (!supplementalPath.equals("none")) {
                super.selector.configure(supplementalPath);
                supplementalUrlList=super.selector.buildLabelHtml();
            }
        }

        // The selector is configured with "n/a" before the Asia URL list label is built.
        super.selector.configure("n/a");
        if (super.context.config.licenseFeatures.getRegion().startsWith("Asia")) {
        }
        asiaUrlList=super.selector.buildLabelHtml();
        
           
        // Warning and error day limits are read from static getters of whichever plugin class is
        // in use, and shown as "warning / error". If the plugin is neither class, the selector
        // still holds the "n/a" set above.
        pluginCfgData pluginConfig=listhackInterface.getInstance().getStandardListPlugin();
        if (pluginConfig!=null) {
            if (pluginConfig.pluginGet() instanceof standardListPluginV6) {
                super.selector.configure(DateFormatter2.intToString("ERROR", standardListPluginV6.warningDaysGet())+" / "+
                                         DateFormatter2.intToString("ERROR", standardListPluginV6.errorDaysGet()));
            } else if (pluginConfig.pluginGet() instanceof nativeListPluginV7) {
                super.selector.configure(DateFormatter2.intToString("ERROR", nativeListPluginV7.warningDaysGet())+" / "+
                                         DateFormatter2.intToString("ERROR", nativeListPluginV7.errorDaysGet()));
            }
            listAgingStatus=super.selector.buildLabelHtml();
        } else {
            // With no plugin, the error label is built as it was last configured in this method;
            // it is not configured again here.
            listAgingStatus=super.counter.buildLabelHtml();
        }
            
        super.selector.configure(super.context.config.getEmailAddressAdministratorTo());
        adminAddress=super.selector.buildLabelHtml();
        
        super.selector.configure(super.context.config.getEmailServer());
        emailServer=super.selector.buildLabelHtml();
        
        super.selector.configure(super.context.config.getEmailServerPort());
        emailPort=super.selector.buildLabelHtml();
        
        super.selector.configure(OsInfo.getOsName());
        osName=super.selector.buildLabelHtml();
        
        super.selector.configure(OsInfo.getOsVersion());
        osVersion=super.selector.buildLabelHtml();
        
        super.selector.configure(OsInfo.getOsArch());
        osArch=super.selector.buildLabelHtml();
        
        super.selector.configure(JavaInfo.getJavaVersion());
        javaVersion=super.selector.buildLabelHtml();
        
        super.selector.configure(JavaInfo.getDataModel());
        javaArch=super.selector.buildLabelHtml();
        
        // The wrapper fields are set only when a wrapper key exists; otherwise wrapperLicense is
        // not assigned, and getContent() then skips both wrapper rows.
        if (JavaInfo.getWrapperKey()!=null) {
            super.selector.configure(JavaInfo.getWrapperKey());
            wrapperLicense=super.selector.buildLabelHtml();
            
            super.selector.configure(JavaInfo.getWrapperVersion());
            wrapperVersion=super.selector.buildLabelHtml();
        }

        // Kept outside the try so that the finally block can release whatever connection was
        // obtained.
        QueryExecutor         executor = null;

        // Each row shows the product or driver name and version joined with " / ", both taken from
        // JDBC DatabaseMetaData.
        try {
            executor = DataSourceRegistry.getInstance().getDefaultConfig().getExecutor();
            DatabaseMetaData metaData=executor.getMetaData();

            super.selector.configure(metaData.getDatabaseProductName()+" / "+metaData.getDatabaseProductVersion());
            databaseProduct=super.selector.buildLabelHtml();
            
            super.selector.configure(metaData.getDriverName()+" / "+metaData.getDriverVersion());
            databaseDriver=super.selector.buildLabelHtml();
            
        } catch(SQLException e) {
            super.selector.configure(e.toString());
            databaseProduct=super.selector.buildLabelHtml();
            super.selector.configure(e.toString());
            databaseDriver=super.selector.buildLabelHtml();
            
        } catch(Exception e) {
            super.selector.configure(e.toString());
            databaseProduct=super.selector.buildLabelHtml();
            super.selector.configure(e.toString());
            databaseDriver=super.selector.buildLabelHtml();

            
        } finally {
            // executor is null when getExecutor itself threw, and then there is nothing to release.
            if (executor!=null) {
                executor.releaseConnection();
            }
        }
    }

    @Override
    public String getContent() {
        String action="build";

        // Must run before any section is built, because every value field is filled in here on
        // each request.
        loadServerData();

        // Sets the product name and type on the page and records which class and action built it.
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(getClass(), className, action);

        // The body gets the localized screen title, a "title1" style, the server-info menu HTML, a
        // background image and a link path chosen by the session account's type.
        super.body.set(screen.getValue(SCREEN_TITLE),
                       "title1",
                       WebMenuBuilder.getMenuHtml(WebMenuBuilder.serverInfoPath),
                       wfwBody.bgImage,
                       WebApplication.sessionCache.toLinkPath(super.context.threadData.getSession().getAccount().accountTypeGet()));
        addMasterScript();

        // One section builder is reused: set() starts each section with its title, add() appends
        // label/value rows, and build() turns it into HTML for the body before the next set().
        super.section.set(screen.getValue(APP_INFO_TITLE));
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(SERVER_TYPE), "TOP", VALUE_WIDTH, serverName);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(SERVER_VERSION), "TOP", VALUE_WIDTH, serverVersion);
        // Some rows, like this one, use fixed English labels instead of entries from the screen
        // table.
        super.section.add("TOP", LABEL_WIDTH,"Date/Time Started:", "TOP", VALUE_WIDTH, startTime);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(REPORT_LANGUAGE), "TOP", VALUE_WIDTH, reportLanguage);
        super.body.add(super.section.build());

        super.section.set(screen.getValue(LICENSE_TITLE));
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(LICENSED_TO), "TOP", VALUE_WIDTH, licensedTo);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(SERIAL_NUMBER), "TOP", VALUE_WIDTH, serialNumber);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(CURRENT_KEY), "TOP", VALUE_WIDTH, currentKey);
        // evalDays still contains "n/a" only when dirtyFlag was false; for example, with dirtyFlag
        // false the Subscription Days row is shown instead.
        if (evalDays.indexOf("n/a")<0) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(EVAL_DAYS), "TOP", VALUE_WIDTH, evalDays);
        } else {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(SUBSCRIPTION_DAYS), "TOP", VALUE_WIDTH, subscriptionDays);
        }
        // Licensed IDs appear only in the same non-dirtyFlag case that shows subscription days.
        if (!super.context.config.dirtyFlag) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(LICENSED_IDS), "TOP", VALUE_WIDTH, licensedIds);
        }
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(PRODUCT_KEYED), "TOP", VALUE_WIDTH, productKeyed);
        super.body.add(super.section.build());

        // The data-configuration count section appears only when data configurations are neither
        // hidden nor limited to one, and it takes its heading from the PROXY_LOG_TITLE entry.
        if (super.context.config.licenseFeatures.isDataConfigurationHidden() ||
            super.context.config.licenseFeatures.isSingleDataConfiguration()) {
        } else {
            super.section.set(screen.getValue(PROXY_LOG_TITLE));
            super.section.add("TOP", LABEL_WIDTH,"Number of Data Configurations:", "TOP", VALUE_WIDTH, dataConfigCount);
            super.body.add(super.section.build());
        }

        super.section.set(screen.getValue(INSTALL_TITLE));
        // A restricted license hides the installation directory, but the config file and URL rows
        // are always shown.
        if (!super.context.config.licenseFeatures.isRestricted()) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(INSTALL_DIR), "TOP", VALUE_WIDTH, installDir);
        }
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(CONFIG_FILE), "TOP", VALUE_WIDTH, configFile);
        super.section.add("TOP", LABEL_WIDTH,"URL:", "TOP", VALUE_WIDTH, serverUrl);
        super.body.add(super.section.build());

        // Memory and thread rows are always shown; the three ID and user sizing rows are hidden
        // under a restricted license.
        super.section.set(screen.getValue(SYSCONFIG_TITLE));
        super.section.add("TOP", LABEL_WIDTH,"Virtual Memory Initial/Maximum", "TOP", VALUE_WIDTH, virtualMemory);
        super.section.add("TOP", LABEL_WIDTH,"Actual Memory Used/Free/Maximum", "TOP", VALUE_WIDTH, actualMemory);
        super.section.add("TOP", LABEL_WIDTH,"Number of Threads", "TOP", VALUE_WIDTH, threadCount);
        if (!super.context.config.licenseFeatures.isRestricted()) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(INITIAL_IDS_SIZE), "TOP", VALUE_WIDTH, initialIdsSize);
            super.section.add("TOP", LABEL_WIDTH,"Maximum Users In Memory", "TOP", VALUE_WIDTH, maxUsersInMemory);
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(MAX_AUDIT_URLS), "TOP", VALUE_WIDTH, maxAuditUrls);
        }
        super.body.add(super.section.build());

        // The category status row is always added, even if loadServerData() left its value
        // unassigned.
        super.section.set(screen.getValue(CATEGORY_TITLE));
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(CATEGORY_STATUS), "TOP", VALUE_WIDTH, categoryStatus);
        if (!super.context.config.licenseFeatures.isRestricted()) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(STANDARD_URL_LIST), "TOP", VALUE_WIDTH, standardUrlList);
        }
        // Null unless the supplemental path was something other than null, "DEFAULT" or empty, and
        // the configured URL list was not in use.
        if (supplementalUrlList!=null) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(SUPPLEMENTAL_URL_LIST), "TOP", VALUE_WIDTH, supplementalUrlList);
        }
        // The row is shown only when the built label lacks the "n/a" marker that loadServerData()
        // configured.
        if (asiaUrlList.indexOf("n/a")<0) {
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(ASIA_URL_LIST), "TOP", VALUE_WIDTH, asiaUrlList);
        }
        super.section.add("TOP", LABEL_WIDTH,"List Aging Warning/Error:", "TOP", VALUE_WIDTH, listAgingStatus);
        super.body.add(super.section.build());

        super.section.set(screen.getValue(EMAIL_TITLE));
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(ADMIN_ADDRESS), "TOP", VALUE_WIDTH, adminAddress);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(EMAIL_SERVER), "TOP", VALUE_WIDTH, emailServer);
        super.section.add("TOP", LABEL_WIDTH,screen.getValue(EMAIL_PORT), "TOP", VALUE_WIDTH, emailPort);
        super.body.add(super.section.build());

        // The whole operating-system section is left out under a restricted license.
        if (!super.context.config.licenseFeatures.isRestricted()) {
            super.section.set(screen.getValue(OS_TITLE));
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(OS_NAME), "TOP", VALUE_WIDTH, osName);
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(OS_VERSION), "TOP", VALUE_WIDTH, osVersion);
            super.section.add("TOP", LABEL_WIDTH,screen.getValue(OS_ARCH), "TOP", VALUE_WIDTH, osArch);
            super.body.add(super.section.build());
        }

        super.section.set(screen.getValue(JAVA_TITLE));
        super.section.add("TOP", LABEL_WIDTH,"Version:", "TOP", VALUE_WIDTH, javaVersion);
        super.section.add("TOP", LABEL_WIDTH,"Architecture:", "TOP", VALUE_WIDTH, javaArch);
        // Both wrapper rows depend on wrapperLicense alone, since loadServerData() sets the two
        // fields together.
        if (wrapperLicense!=null) {
            super.section.add("TOP", LABEL_WIDTH,"Wrapper License:", "TOP", VALUE_WIDTH, wrapperLicense);
            super.section.add("TOP", LABEL_WIDTH,"Wrapper Version:", "TOP", VALUE_WIDTH, wrapperVersion);
        }
        super.body.add(super.section.build());

        // This heading is a literal string, not a screen table entry, and the section always has
        // both rows, which hold either metadata or the exception text.
        super.section.set("Database Information");
        super.section.add("TOP", LABEL_WIDTH,"Product Name/Version:", "TOP", VALUE_WIDTH, databaseProduct);
        super.section.add("TOP", LABEL_WIDTH,"Driver Name/Version:", "TOP", VALUE_WIDTH, databaseDriver);
        super.body.add(super.section.build());

        // The body is built with the context and added last, after every section, then the
        // complete page HTML is returned.
        super.page.add(super.body.build(super.context));
        return(super.page.build());
    }

    @Override
    public boolean isEnabled() {
        boolean     reply   = false;

        // Only admin accounts of the current session's user can open the page; the method reads
        // the session through the context's threadData, so the context must be set.
        reply=super.context.threadData.getSession().getAccount().isAdmin();

        return(reply);
    }
}
