package unnamed;

import java.util.HashMap;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class WebMenuBuilder {
	
	/**
	 * Singleton instance of {@link WebMenuBuilder}.
	 */
	private static WebMenuBuilder instance = null;

	/**
	 * Log tag for {@link WebMenuBuilder}.
	 */
	private static final String logTag = "browserThreadMenu";

	/**
	 * Integer representation of admin menu mode
	 */
	private static final int MODE_ADMIN = 0;
	
	/**
	 * Integer representation of operator menu mode
	 */
	private static final int MODE_OPERATOR = 1;
	
	/**
	 * Integer representation of dashboard menu mode
	 */	
	public static final int MODE_DASHBOARD = 2;
	
	/**
	 * The HTML built for Administrator based on the product.
	 */
	private static String adminMenu	= null;
	
	/**
	 * The HTML for Operator based on the product.
	 */
	private static String operatorMenu = null;
	
	/**
	 * The HTML for the Dashboard menu.
	 */
	private static String dashboardMenu = null;
	
	/**
	 * The HTML menu header common to all menus.
	 */
	private static String menuHeader = null;
	
	/**
	 * The HTML menu footer common to all menus.
	 */
	private static String menuFooter = null;
		
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Quickstart Menu Header.
	 */
	private static String quickStartHeader = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for Quickstart Menu.
	 */
	private static String quickStart = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for Quickstart Menu Footer.
	 */

	private static String quickStartFooter = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Menu Header.
	 */
	private static String logfilesHeader = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Menu.
	 */
	private static String logfilesMenu = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Setup.
	 */
	private static String logfilesSetup = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Viewer.
	 */
	private static String logfilesViewer = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Revalidate.
	 */
	private static String logfilesRevalidate = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Data Manager.
	 */
	private static String logfilesDataManager = null;

	/**
	 * The menuHTML String comprising the individual HTML components for Logfiles Menu Footer.
	 */

	private static String logfilesFooter = null;

	/**
	 * The menuHTML String comprising the individual HTML components
	 * for Setup Menu Header.
	 */
	private static String setupHeader = null;
	
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Setup Menu.
	 */
	private static String setupMenu = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Setup Menu Footer.
	 */
	private static String setupFooter = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Advanced Settings Menu Header.
	 */
	private static String advancedHeader = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Advanced Settings Menu.
	 */
	private static String advancedMenu = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Advanced Category Setup Menu. 
	 */
	private static String advancedCategorySetup = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Advanced GAI. 
	 */
	private static String advancedGai = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Advanced Filter Settings.
	 */
	private static String advancedFilterSettings = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Advanced Report Settings. 
	 */
	private static String advancedReportSettings = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Advanced Language Settings.
	 */
	private static String advancedLanguageSettings = null;
	 

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Advanced Settings Menu Footer.
	 */
	private static String advancedFooter = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Administration Menu Header.
	 */
	private static String administrationHeader = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Administration Menu.
	 */
	private static String administrationMenu = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for 
	 * Administration Menu URL List.
	 */
	private static String administrationUrlList = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Access Accounts.
	 */
	private static String administrationAccessAccounts = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Logfiles.
	 */
	private static String administrationLogfiles = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Network.
	 */
	private static String administrationNetwork = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Product Update.
	 */
	private static String administrationProductUpdate = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Product News.
	 */
	private static String administrationProductNews = null;
	
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Job Queue.
	 */
	private static String administrationJobQueue = null; 
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Shutdown.
	 */
	private static String administrationShutdown = null; 

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Client.
	 */
	private static String administrationClient = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Administration Menu Footer.
	 */
	private static String administrationFooter = null;

	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Administration Menu Restore
	 */
	private static String administrationRestore = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Menu Header.
	 */
	private static String reportsHeader = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Menu.
	 */
	private static String reportsMenu = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Manual.
	 */
	private static String reportsManual = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Schedule.
	 */
	private static String reportsSchedule = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Queue.
	 */
	private static String reportsQueue = null;	
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Reports Monitor Web.
	 */
	private static String reportsMonitorWeb = null;
	
	/**
	 *	The menuHTML String comprising the individual HTML components for
	 * Reports Monitor Protocol.
	 */
	private static String reportsMonitorProtocol = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Policy.
	 */
	private static String reportsPolicy = null;	

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Reports Menu Footer.
	 */
	private static String reportsFooter = null;
	

	/**
	 * Second copy of the Reports Monitor Web HTML component.
	 */
	private static String reportsMonitorWebAlt = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for 
	 * Logout Menu Header.
	 */
	private static String logoutHeader = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Logout Menu.
	 */
	private static String logoutMenu = null;
	
	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Logout Menu Footer.
	 */
	private static String logoutFooter = null;

	/**
	 * The menuHTML String comprising the individual HTML components for 
	 * Help Menu Header.
	 */
	private static String helpHeader = null;

	/**
	 * The menuHTML String comprising the individual HTML components for
	 * Help Menu.
	 */
	private static String helpMenu = null;

	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help System Information
	 */
	private static String helpSystemInformation = null;
	
	
	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Upgrade Options
	 */
	private static String helpUpgradeOptions = null;
	
	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Profiling
	 */
	private static String helpProfiling = null;	

	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Online Resources
	 */
	private static String helpOnlineResources = null;
	
	
	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Documentation
	 */
	private static String helpDocumentation = null;

	
	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Forum
	 */
	private static String helpForum = null;

	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help About
	 */
	private static String helpAbout = null;
	
	/**
	 * 	The menuHTML String comprising the individual HTML components for
	 * Help Menu Footer
	 */
	private static String helpFooter = null;

	/**
	 * Name of the properties holding the menu HTML components.
	 */
	private final String menuPropertiesName = "webServerBrowserMenus";

	/**
	 * Name of the properties holding the screen labels.
	 */
	private final String screenPropertiesName = "webServerBrowserScreens";

	/**
	 * Quickstart HTML Header component property name.
	 */
	private static final String MENU_HTML_QUICKSTART_HEADER = "menu.html.quickstart.header";

	/**
	 * Quickstart HTML component property name. 
	 */
	private static final String MENU_HTML_QUICKSTART = "menu.html.quickstart";

	/**
	 * Quickstart HTML footer component property name. 
	 */
	private static final String MENU_HTML_QUICKSTART_FOOTER = "menu.html.quickstart.footer";

	/**
	 * Logfiles HTML Header component property name.
	 */
	private static final String MENU_HTML_LOGFILES_HEADER = "menu.html.logfiles.header";

	/**
	 * Logfiles HTML component property name. 
	 */
	private static final String MENU_HTML_LOGFILES = "menu.html.logfiles";

	/**
	 * Logfiles Setup HTML component property name. 
	 */
	private static final String MENU_HTML_LOGFILES_SETUP = "menu.html.logfiles.setup";

	/**
	 * Logfiles Viewer HTML component property name. 
	 */
	private static final String MENU_HTML_LOGFILES_VIEWER = "menu.html.logfiles.viewer";

	/**
	 * Logfiles Revalidate HTML component property name. 
	 */
	private static final String MENU_HTML_LOGFILES_REVALIDATE = "menu.html.logfiles.revalidate";

	/**
	 * Logfiles Data Manager HTML component property name. 
	 */
	private static final String MENU_HTML_LOGFILES_DATAMANAGER = "menu.html.logfiles.datamanager";

	/**
	 * Logfiles HTML footer component property name. 
	 */
	private static final String MENU_HTML_LOGFILES_FOOTER = "menu.html.logfiles.footer";

	/**
	 * Setup HTML Header component property name.
	 */
	private static final String MENU_HTML_SETUP_HEADER = "menu.html.setup.header";

	/**
	 * Setup HTML component property name. 
	 */
	private static final String MENU_HTML_SETUP = "menu.html.setup";

	/**
	 * Setup HTML footer component property name. 
	 */
	private static final String MENU_HTML_SETUP_FOOTER = "menu.html.setup.footer";

	/**
	 * Advanced Settings HTML Header component property name.
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_HEADER = "menu.html.advancedsettings.header";

	/**
	 * Advanced Settings HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS = "menu.html.advancedsettings";

	/**
	 * Advanced Settings, Category Setup HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_CATEGORYSETUP = "menu.html.advancedsettings.categorysetup";

	/**
	 * Advanced Settings, GAI HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_GAI = "menu.html.advancedsettings.gai";

	/**
	 * Advanced Settings, Filter Settings HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_FILTERSETTINGS = "menu.html.advancedsettings.filtersettings";

	/**
	 * Advanced Settings, Report Settings HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_REPORTSETTINGS = "menu.html.advancedsettings.reportsettings";

	/**
	 * Advanced Settings, Language Settings HTML component property name. 
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_LANGUAGESETTINGS = "menu.html.advancedsettings.languagesettings";

	/**
	 * Advanced Settings HTML footer component property name
	 */
	private static final String MENU_HTML_ADVANCEDSETTINGS_FOOTER = "menu.html.advancedsettings.footer";

	/**
	 * Administration HTML Header component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_HEADER = "menu.html.administration.header";

	/**
	 * Administration HTML component property name. 
	 */
	private static final String MENU_HTML_ADMINISTRATION = "menu.html.administration";

	/**
	 * Administration, URL List HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_URLLIST = "menu.html.administration.urllist";

	/**
	 * Administration, Access Accounts HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_ACCESSACCOUNTS = "menu.html.administration.accessaccounts";

	/**
	 * Administration, Job Queue HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_JOBQUEUE = "menu.html.administration.jobqueue";

	/**
	 * Administration, Logfiles HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_LOGFILES = "menu.html.administration.logfiles";

	/**
	 * Administration, Network HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_NETWORK  = "menu.html.administration.network";
	
	/**
	 * Administration, Product Update HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_PRODUCTUPDATE = "menu.html.administration.productupdate";

	/**
	 * Administration, Product News HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_PRODUCTNEWS = "menu.html.administration.productnews";

	/**
	 * Administration, Shutdown HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_SHUTDOWN = "menu.html.administration.shutdown";

	/**
	 * Administration, Client HTML component property name.
	 */
	private static final String MENU_HTML_ADMINISTRATION_CLIENT = "menu.html.administration.client";

	/**
	 * Administration HTML footer component property name. 
	 */
	private static final String MENU_HTML_ADMINISTRATION_FOOTER = "menu.html.administration.footer";

	/**
	 * Administration, Restore HTML component property name
	 */
	private static final String MENU_HTML_ADMINISTRATION_RESTORE = "menu.html.administration.restore";

	/**
	 * Reports HTML Header component property name. 
	 */
	private static final String MENU_HTML_REPORTS_HEADER = "menu.html.reports.header";

	/**
	 * Reports HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS = "menu.html.reports";

	/**
	 * Reports, Manual HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS_MANUAL = "menu.html.reports.manual";

	/**
	 * Reports, Schedule HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS_SCHEDULE = "menu.html.reports.schedule";

	/**
	 * Reports, Queue HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS_QUEUE = "menu.html.reports.queue";

	/**
	 * Reports, Policy HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS_POLICY = "menu.html.reports.policy";

	/**
	 * Reports, Monitor Web HTML component property name. 
	 */
	private static final String MENU_HTML_REPORTS_MONITOR_WEB = "menu.html.reports.monitor.web";

	/**
	 *	Reports, Monitor Protocol HTML component property name.
	 */
	private static final String MENU_HTML_REPORTS_MONITOR_PROTOCOL = "menu.html.reports.monitor.protocol";

	/**
	 * Reports HTML footer component property name. 
	 */
	private static final String MENU_HTML_REPORTS_FOOTER = "menu.html.reports.footer";	

	/**
	 * Reports, Dashboard HTML component property name. 
	 */
	private static final String MENU_HTML_REPORTS_DASHBOARD = "menu.html.reports.dashboard";
	
	/**
	 * Logout HTML Header component property name. 
	 */
	private static final String MENU_HTML_LOGOUT_HEADER = "menu.html.logout.header";

	/**
	 * Logout HTML component property name.
	 */
	private static final String MENU_HTML_LOGOUT = "menu.html.logout";

	/**
	 * Logout HTML footer component property name. 
	 */
	private static final String MENU_HTML_LOGOUT_FOOTER = "menu.html.logout.footer";

	/**
	 * Help HTML Header component property name.
	 */
	private static final String MENU_HTML_HELP_HEADER = "menu.html.help.header";

	/**
	 * Help HTML component property name.
	 */
	private static final String MENU_HTML_HELP = "menu.html.help";

	/**
	 * Help, System Information HTML component property name.
	 */
	private static final String MENU_HTML_HELP_SYSTEMINFORMATION = "menu.html.help.systeminformation";

	/**
	 * Help, Upgrade Options HTML component property name.
	 */
	private static final String MENU_HTML_HELP_UPGRADEOPTIONS = "menu.html.help.upgradeoptions";

	/**
	 * Help, Profiling HTML component property name.
	 */
	private static final String MENU_HTML_HELP_PROFILING = "menu.html.help.profiling";

	/**
	 * Help, Online Resources HTML component property name.
	 */
	private static final String MENU_HTML_HELP_ONLINERESOURCES = "menu.html.help.onlineresources";
	
	/**
	 * Help, Documentation HTML component property name.
	 */
	private static final String MENU_HTML_HELP_DOCUMENTATION = "menu.html.help.documentation";
		
	/**
	 * Help, Forum HTML component property name.
	 */
	private static final String MENU_HTML_HELP_FORUM = "menu.html.help.forum";
		
	/**
	 * Help, About HTML component property name.
	 */
	private static final String MENU_HTML_HELP_ABOUT = "menu.html.help.about";
		
	/**
	 * Help HTML footer component property name. 
	 */
	private static final String MENU_HTML_HELP_FOOTER = "menu.html.help.footer";

	/**
	 * Quickstart Screen label component property name. 
	 */

	private static final String MENU_LABEL_QUICKSTART = "menu.label.quickstart";

	/**
	 * Logfiles Screen label component property name. 
	 */

	private static final String MENU_LABEL_LOGFILES = "menu.label.logfiles";

	/**
	 * Logfiles Setup Screen label component property name. 
	 */

	private static final String MENU_LABEL_LOGFILES_SETUP = "menu.label.logfiles.setup";

	/**
	 * Logfiles Viewer Screen label component property name. 
	 */

	private static final String MENU_LABEL_LOGFILES_VIEWER = "menu.label.logfiles.viewer";

	/**
	 * Logfiles Revalidate Screen label component property name. 
	 */

	private static final String MENU_LABEL_LOGFILES_REVALIDATE = "menu.label.logfiles.revalidate";

	/**
	 * Logfiles Data Manager Screen label component property name. 
	 */

	private static final String MENU_LABEL_LOGFILES_DATAMANAGER = "menu.label.logfiles.datamanager";

	/**
	 * Logfiles, Data Manager, Setup Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_SETUP = "menu.label.logfiles.datamanager.setup";

	/**
	 * Logfiles, Data Manager, Import Data Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA = "menu.label.logfiles.datamanager.importdata";

	/**
	 * Logfiles, Data Manager, Import Data Setup Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SETUP = "menu.label.logfiles.datamanager.importdata.setup";

	/**
	 * Logfiles, Data Manager, Import Data Manual Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_MANUAL = "menu.label.logfiles.datamanager.importdata.manual";

	/**
	 * Logfiles, Data Manager, Import Data Schedule Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SCHEDULE = "menu.label.logfiles.datamanager.importdata.schedule";

	/**
	 * Logfiles, Data Manager, Import Data Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_VIEWER = "menu.label.logfiles.datamanager.importdata.viewer";

	/**
	 * Logfiles, Data Manager, Import Data Delete Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE = "menu.label.logfiles.datamanager.importdata.delete";

	/**
	 * Logfiles, Data Manager, Import Data Delete Schedule Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE_SCHEDULE = "menu.label.logfiles.datamanager.importdata.delete.schedule";

	/**
	 * Logfiles, Data Manager, Export Data Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA = "menu.label.logfiles.datamanager.exportdata";

	/**
	 * Logfiles, Data Manager, Export Data Manual Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA_MANUAL = "menu.label.logfiles.datamanager.exportdata.manual";

	/**
	 * Setup Screen label component property name. 
	 */

	private static final String MENU_LABEL_SETUP = "menu.label.setup";

	/**
	 * Setup, License label component property name.
	 */
	private static final String MENU_LABEL_SETUP_LICENSE = "menu.label.setup.license";

	/**
	 * Setup, Filtering label component property name. 
	 */
	private static final String MENU_LABEL_SETUP_FILTERING = "menu.label.setup.filtering";

	/**
	 * Setup, Logfiles label component property name.
	 */
	private static final String MENU_LABEL_SETUP_LOGFILES = "menu.label.setup.logfiles";

	/**
	 * Setup, Logger label component property name.
	 */
	private static final String MENU_LABEL_SETUP_LOGGER = "menu.label.setup.logger";

	/**
	 * Setup, Email label component property name.
	 */
	private static final String MENU_LABEL_SETUP_EMAIL = "menu.label.setup.email";

	/**
	 * Setup, Memory label component property name.
	 */
	private static final String MENU_LABEL_SETUP_MEMORY = "menu.label.setup.memory";

	/**
	 * Setup, Wizard label component property name.
	 */
	private static final String MENU_LABEL_SETUP_WIZARD = "menu.label.setup.wizard";

	/**
	 * Setup, Network label component property name.
	 */
	private static final String MENU_LABEL_SETUP_NETWORK = "menu.label.setup.network";

	/**
	 * Setup, DHCP Server label component property name.
	 */
	private static final String MENU_LABEL_SETUP_DHCPSERVER = "menu.label.setup.dhcpserver";

	/**
	 * Setup, Bridging label component property name.
	 */
	private static final String MENU_LABEL_SETUP_BRIDGING = "menu.label.setup.bridging";

	/**
	 * Setup, Download Settings label component property name.
	 */
	private static final String MENU_LABEL_SETUP_DOWNLOADSETTINGS = "menu.label.setup.downloadsettings";

	/**
	 * Advanced Settings Screen label component property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS = "menu.label.advancedsettings";

	/**
	 * Advanced Settings, Category Setup Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP = "menu.label.advancedsettings.categorysetup";

	/**
	 * Advanced Settings, Category Setup, Name Custom Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_NAMECUSTOM = "menu.label.advancedsettings.categorysetup.namecustom";

	/**
	 * Advanced Settings, Category Setup, Classification Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CLASSIFICATION = "menu.label.advancedsettings.categorysetup.classification";

	/**
	 * Advanced Settings, Category Setup, Edit URLs Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EDITURLS = "menu.label.advancedsettings.categorysetup.editurls";

	/**
	 * Advanced Settings, Category Setup, Check URL Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CHECKURL = "menu.label.advancedsettings.categorysetup.checkurl";

	/**
	 * Advanced Settings, Category Setup, Exclude URLs Screen label property name.
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EXCLUDEURLS = "menu.label.advancedsettings.categorysetup.excludeurls";

	/**
	 * Advanced Settings, GAI Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI = "menu.label.advancedsettings.gai";

	/**
	 * Advanced Settings, GAI, Import Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT = "menu.label.advancedsettings.gai.import";

	/**
	 * Advanced Settings, GAI, Import, TextFile Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_TEXTFILE = "menu.label.advancedsettings.gai.import.textfile";

	/**
	 * Advanced Settings, GAI, Import, Active Directory Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAP = "menu.label.advancedsettings.gai.import.ldap";
	
	/**
	 * Advanced Settings, GAI, Import, Active Directory Wizard Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPWIZARD = "menu.label.advancedsettings.gai.import.ldapwizard";

	/**
	 * Advanced Settings, GAI, Import, Active Directory Manual Wizard Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPMANUALWIZARD = "menu.label.advancedsettings.gai.import.ldapmanualwizard";

	/**
	 * Advanced Settings, GAI, Import, Active Directory Automatic Wizard Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPAUTOMATICWIZARD = "menu.label.advancedsettings.gai.import.ldapautomaticwizard";

	/**
	 * Advanced Settings, GAI, Edit Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT = "menu.label.advancedsettings.gai.edit";

	/**
	 * Advanced Settings, GAI, Edit, Add Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_ADD = "menu.label.advancedsettings.gai.edit.add";

	/**
	 * Advanced Settings, GAI, Edit, Delete Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_DELETE = "menu.label.advancedsettings.gai.edit.delete";

	/**
	 * Advanced Settings, GAI, Edit, Find Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_FIND = "menu.label.advancedsettings.gai.edit.find";

	/**
	 * Advanced Settings, GAI, Edit, Properties Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_PROPERTIES = "menu.label.advancedsettings.gai.edit.properties";

	/**
	 * Advanced Settings, GAI, Edit, Move Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_MOVE = "menu.label.advancedsettings.gai.edit.move";

	/**
	 * Advanced Settings, GAI, Report Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_GAI_REPORT = "menu.label.advancedsettings.gai.report";
	
	/**
	 * Advanced Settings, Filter Settings label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS = "menu.label.advancedsettings.filtersettings";

	/**
	 * Advanced Settings, Filter Settings, Block Web Categories label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCATEGORIES = "menu.label.advancedsettings.filtersettings.blockcategories";

	/**
	 * Advanced Settings, Filter Settings, Block Extensions label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKEXTENSIONS = "menu.label.advancedsettings.filtersettings.blockextensions";

	/**
	 * Advanced Settings, Filter Settings, Block Content label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCONTENT = "menu.label.advancedsettings.filtersettings.blockcontent";

	/**
	 * Advanced Settings, Filter Settings, Block Protocol label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKPROTOCOL = "menu.label.advancedsettings.filtersettings.blockprotocol";

	/**
	 * Advanced Settings, Filter Settings, Blocking Message label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINGMESSAGE = "menu.label.advancedsettings.filtersettings.blockingmessage";

	/**
	 * Advanced Settings, Filter Settings, Block Instant Message label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINSTANTMESSAGE = "menu.label.advancedsettings.filtersettings.blockinstantmessage";

	/**
	 * Advanced Settings, Filter Settings, Web Filter label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_WEBFILTER = "menu.label.advancedsettings.filtersettings.webfilter";

	/**
	 * Advanced Settings, Report Settings label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS = "menu.label.advancedsettings.reportsettings";

	/**
	 * Advanced Settings, Report Settings, Report Delivery label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTDELIVERY = "menu.label.advancedsettings.reportsettings.reportdelivery";

	/**
	 * Advanced Settings, Report Settings, Report Style label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTSTYLE = "menu.label.advancedsettings.reportsettings.reportstyle";

	/**
	 * Advanced Settings, Report Settings, Filename Format label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_FILENAMEFORMAT = "menu.label.advancedsettings.reportsettings.filenameformat";

	/**
	 * Advanced Settings, Report Settings, Maximum IDs label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_MAXIMUMIDS = "menu.label.advancedsettings.reportsettings.maximumids";

	/**
	 * Advanced Settings, Report Settings, Visit Filter label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_VISITFILTER = "menu.label.advancedsettings.reportsettings.visitfilter";

	/**
	 * Advanced Settings, Report Settings, Interactive Reports label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_INTERACTIVEREPORTS = "menu.label.advancedsettings.reportsettings.interactivereports";

	/**
	 * Advanced Settings, Report Settings, Display Categories label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_DISPLAYCATEGORIES = "menu.label.advancedsettings.reportsettings.displaycategories";

	/**
	 * Advanced Settings, Report Settings, Abuse Thresholds label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_ABUSETHRESHOLDS = "menu.label.advancedsettings.reportsettings.abusethresholds";

	/**
	 * Advanced Settings, Report Settings, Abuse Thresholds, Setup label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_ABUSETHRESHOLDS_SETUP = "menu.label.advancedsettings.reportsettings.abusethresholds.setup";

	/**
	 * Advanced Settings, Report Settings, Abuse Thresholds, Settings label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_ABUSETHRESHOLDS_SETTINGS = "menu.label.advancedsettings.reportsettings.abusethresholds.settings";

	/**
	 * Advanced Settings, Report Settings, Custom Header label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_CUSTOMHEADER = "menu.label.advancedsettings.reportsettings.customheader";

	/**
	 * Advanced Settings, Language Settings label component property name. 
	 */

	private static final String MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS = "menu.label.advancedsettings.languagesettings";

	/**
	 * Advanced Settings, Language Settings, Language label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS_LANGUAGE = "menu.label.advancedsettings.languagesettings.language";

	/**
	 * Proxy Settings label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS = "menu.label.advancedsettings.proxysettings";

	/**
	 * Proxy Settings, Bypass URLs label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSURLS = "menu.label.advancedsettings.proxysettings.bypassurls";

	/**
	 * Proxy Settings, Bypass Authentication label component property name. 
	 */
	private static final String MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSAUTHENTICATION = "menu.label.advancedsettings.proxysettings.bypassauthentication";

	/**
	 * Administration Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION = "menu.label.administration";

	/**
	 * Administration, URL List Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST = "menu.label.administration.urllist";

	/**
	 * Administration, URL List, Standard List Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST_STANDARDLIST = "menu.label.administration.urllist.standardlist";

	/**
	 * Administration, URL List, Supplemental List Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST_SUPPLEMENTALLIST = "menu.label.administration.urllist.supplementallist";

	/**
	 * Administration, URL List, Download Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD = "menu.label.administration.urllist.download";

	/**
	 * Administration, URL List, Download, Manual Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_MANUAL = "menu.label.administration.urllist.download.manual";

	/**
	 * Administration, URL List, Download, Schedule Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_SCHEDULE = "menu.label.administration.urllist.download.schedule";

	/**
	 * Administration, Access Accounts Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS = "menu.label.administration.accessaccounts";

	/**
	 * Administration, Access Accounts, Create Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_CREATE = "menu.label.administration.accessaccounts.create";

	/**
	 * Administration, Access Accounts, Edit Screen label property name.
	 */
	private static final String MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_EDIT = "menu.label.administration.accessaccounts.edit";

	/**
	 * Administration, Logfile Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_LOGFILES = "menu.label.administration.logfiles";

	/**
	 * Administration, Job Queue Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_JOBQUEUE = "menu.label.administration.jobqueue";

	/**
	 * Administration, Job Queue Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEVIEWER = "menu.label.administration.jobqueue.jobqueueviewer";
	
	/**
	 * Administration, Job Queue Addition Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEADDITION = "menu.label.administration.jobqueue.jobqueueaddition";
  	
	/**
	 * Administration, Job Queue Error Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEERROR = "menu.label.administration.jobqueue.jobqueueerror";
	
	/**
	 * Administration, Firewall Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL = "menu.label.administration.firewall";

	/**
	 * Administration, Firewall, Create Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_CREATE = "menu.label.administration.firewall.create";

	/**
	 * Administration, Firewall, Modify Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_MODIFY = "menu.label.administration.firewall.modify";

	/**
	 * Administration, Firewall, Delete Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_DELETE = "menu.label.administration.firewall.delete";

	/**
	 * Administration, Firewall, Nat Single Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_NATSINGLE = "menu.label.administration.firewall.natsingle";

	/**
	 * Administration, Firewall, Nat Range Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_NATRANGE = "menu.label.administration.firewall.natrange";

	/**
	 * Administration, Firewall, Nat All Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_NATALL = "menu.label.administration.firewall.natall";

	/**
	 * Administration, Firewall, Forward Single Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDSINGLE = "menu.label.administration.firewall.forwardsingle";

	/**
	 * Administration, Firewall, Forward Range Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDRANGE = "menu.label.administration.firewall.forwardrange";

	/**
	 * Administration, Firewall, Forward All Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDALL = "menu.label.administration.firewall.forwardall";
		
	/**
	 * Administration, Product Update Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_PRODUCTUPDATE = "menu.label.administration.productupdate";

	/**
	 * Administration, Product News Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_PRODUCTNEWS = "menu.label.administration.productnews";

	/**
	 * Administration, Product News, Setup Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_SETUP = "menu.label.administration.productnews.setup";

	/**
	 * Administration, Product News, Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER = "menu.label.administration.productnews.viewer";

	/**
	 * Administration, Product News, Viewer, Detail Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER_DETAIL = "menu.label.administration.productnews.viewer.detail";

	/**
	 * Administration, Restart or Shutdown Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_SHUTDOWN = "menu.label.administration.shutdown";

	/**
	 * Administration, Client Screen label component property name. 
	 */
	private static final String MENU_LABEL_ADMINISTRATION_CLIENT = "menu.label.administration.client";

	/**
	 * Administration, Restore Screen label component property name
	 */
	private static final String MENU_LABEL_ADMINISTRATION_RESTORE = "menu.label.administration.restore";

	/**
	 * Reports Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS = "menu.label.reports";
	
	/**
	 * Reports, Manual Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MANUAL = "menu.label.reports.manual";

	/**
	 * Report label keys use a "report." prefix rather than "menu.label.". They are still looked up
	 * in the screen properties together with the menu labels.
	 */
	private static final String REPORT_ACCEPTABLE = "report.acceptable";

	private static final String REPORT_ALLUSERSUMMARY = "report.allusersummary";

	private static final String REPORT_CATEGORYAUDIT_DETAIL = "report.categoryaudit.detail";
	
	private static final String REPORT_CATEGORYAUDIT_SUMMARY = "report.categoryaudit.summary";

	private static final String REPORT_CUSTOMCATEGORIES = "report.customcategories";
	
	private static final String REPORT_DENIEDVISITS = "report.deniedvisits";

	private static final String REPORT_LEGALLIABILITY = "report.legalliability";
	
	private static final String REPORT_NETWORKINFORMATION = "report.networkinformation";
	
	private static final String REPORT_NEUTRALVISITS = "report.neutralvisits";
	
	private static final String REPORT_SITEANALYSIS = "report.siteanalysis";
	
	private static final String REPORT_SITEANALYSIS_BANDWIDTH = "report.siteanalysis.bandwidth";
	
	private static final String REPORT_SITE_AUDIT_DETAIL = "report.site.audit.detail";
	
	private static final String REPORT_TOPNONCATEGORIZEDSITES = "report.topnoncategorizedsites";
	
	private static final String REPORT_TOPUSERS = "report.topusers";
	
	private static final String REPORT_TOPBANDWIDTHSITES = "report.topbandwidthsites";
	
	private static final String REPORT_TOPWEBSITES = "report.topwebsites";
	
	private static final String REPORT_UNACCEPTABLEVISITS = "report.unacceptablevisits";
	
	private static final String REPORT_USERAUDIT_DETAIL = "report.useraudit.detail";
	
	private static final String REPORT_USERAUDIT_SUMMARY = "report.useraudit.summary";
	/**
	 * Reports, Schedule Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_SCHEDULE = "menu.label.reports.schedule";

	/**
	 * Reports, Schedule, Create Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_SCHEDULE_CREATE = "menu.label.reports.schedule.create";

	/**
	 * Reports, Schedule, Modify Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_SCHEDULE_MODIFY = "menu.label.reports.schedule.modify";

	/**
	 * Reports, Schedule, Modify, Request Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_SCHEDULE_MODIFY_REQUEST = "menu.label.reports.schedule.modify.request";

	/**
	 * Reports, Schedule, Delete Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_SCHEDULE_DELETE = "menu.label.reports.schedule.delete";

	/**
	 * Reports, Queue Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_QUEUE = "menu.label.reports.queue";

	/**
	 * Reports, Policy Screen label component property name.
	 */
	private static final String MENU_LABEL_REPORTS_POLICY = "menu.label.reports.policy";

	/**
	 * Reports, Monitor Web Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_WEB = "menu.label.reports.monitor.web";

	/**
	 * Reports, Monitor Web, Setup Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_WEB_SETUP = "menu.label.reports.monitor.web.setup";

	/**
	 * Reports, Monitor Web, Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_WEB_VIEWER = "menu.label.reports.monitor.web.viewer";

	/**
	 *	Reports, Monitor Protocol Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_PROTOCOL = "menu.label.reports.monitor.protocol";

	/**
	 *	Reports, Monitor Protocol, Setup Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_PROTOCOL_SETUP = "menu.label.reports.monitor.protocol.setup";

	/**
	 *	Reports, Monitor Protocol, Viewer Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_MONITOR_PROTOCOL_VIEWER = "menu.label.reports.monitor.protocol.viewer";

	/**
	 * Reports, Dashboard Screen label component property name. 
	 */
	private static final String MENU_LABEL_REPORTS_DASHBOARD = "menu.label.reports.dashboard";
	
	/**
	 * Logout Screen label component property name. 
	 */
	private static final String MENU_LABEL_LOGOUT = "menu.label.logout";

	/**
	 * Help Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP = "menu.label.help";

	/**
	 * Help, Upgrade Options Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_UPGRADEOPTIONS = "menu.label.help.upgradeoptions";

	/**
	 * Help, System Information Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION = "menu.label.help.systeminformation";

	/**
	 * Help, System Information, System Status Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_SYSTEMSTATUS = "menu.label.help.systeminformation.systemstatus";

	/**
	 * Help, System Information, Sample Reports Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_SAMPLEREPORTS = "menu.label.help.systeminformation.samplereports";

	/**
	 * Help, System Information, Filter Status Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_FILTERSTATUS = "menu.label.help.systeminformation.filterstatus";

	/**
	 * Help, System Information, Server Info Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_SERVERINFO = "menu.label.help.systeminformation.serverinfo";

	/**
	 * Help, System Information, Check URL Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_CHECKURL = "menu.label.help.systeminformation.checkurl";

	/**
	 * Help, System Information, Proxy Information Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_SYSTEMINFORMATION_PROXYINFORMATION = "menu.label.help.systeminformation.proxyinformation";
	
	/**
	 * Help, Profiling Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_PROFILING = "menu.label.help.profiling";

	/**
	 * Help, Online Resources Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_ONLINERESOURCES = "menu.label.help.onlineresources";

	/**
	 * Help, Documentation Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_DOCUMENTATION = "menu.label.help.documentation";
	
	/**
	 * Help, Forum Screen label component property name.
	 */
	private static final String MENU_LABEL_HELP_FORUM = "menu.label.help.forum"; 

	/**
	 * Help, Documentation, Quickstart Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_DOCUMENTATION_QUICKSTART = "menu.label.help.documentation.quickstart";

	/**
	 * Help, Documentation, ReleaseNotes Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_DOCUMENTATION_RELEASENOTES = "menu.label.help.documentation.releasenotes";

	/**
	 * Help, Documentation, Vendor Home Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_DOCUMENTATION_VENDOR_HOME = "menu.label.help.documentation.wavecrest.home";
	
	/**
	 * Help, Documentation, Vendor News Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_DOCUMENTATION_VENDOR_NEWS = "menu.label.help.documentation.wavecrest.news";
	
	/**
	 *	Help, About Screen label component property name. 
	 */
	private static final String MENU_LABEL_HELP_ABOUT = "menu.label.help.about";

	/**
	 * Default menu item
	 */
	private static int		defaultIndex		= -1;
	
	/**
	 * Configuration information.
	 */
	private cfsCfgMaster config = null;
	
	/**
	 * The screen name for the Quickstart
	 */
	public static String labelQuickStart = null;

	/**
	 * The screen name for the Logfiles
	 */
	public static String labelLogfiles = null;

	/**
	 * The screen name for the Logfiles Setup
	 */
	public static String labelLogfilesSetup = null;

	/**
	 * The screen name for the Logfiles Viewer
	 */
	public static String labelLogfilesViewer = null;

	/**
	 * The screen name for the Logfiles Revalidate
	 */
	public static String labelLogfilesRevalidate = null;

	/**
	 * The screen name for the Logfiles Data Manager
	 */
	public static String labelLogfilesDataManager = null;

	/**
	 * Data Manager sub-screen labels are loaded in loadScreenLabels but are not used by any menu
	 * builder in this class.
	 */
	public static String labelLogfilesDataManagerSetup = null;

	public static String labelLogfilesImportData = null;

	public static String labelLogfilesImportDataSetup = null;

	public static String labelLogfilesImportDataManual = null;

	public static String labelLogfilesImportDataSchedule = null;

	public static String labelLogfilesImportDataViewer = null;

	public static String labelLogfilesImportDataDelete = null;

	public static String labelLogfilesImportDataDeleteSchedule = null;

	public static String labelLogfilesExportData = null;

	public static String labelLogfilesExportDataManual = null;

	/**
	 * The screen name for the Setup
	 */
	public static String labelSetup = null;

	/**
	 * The screen name for the Setup License
	 */
	public static String labelSetupLicense = null;

	/**
	 * The screen name for the Setup Filtering
	 */
	public static String labelSetupFiltering = null;

	/**
	 * The screen name for the Setup Logfiles
	 */
	public static String labelSetupLogfiles = null;

	/**
	 * The screen name for the Setup Logger
	 */
	public static String labelSetupLogger = null;

	/**
	 * The screen name for the Setup Email
	 */
	public static String labelSetupEmail = null;

	/**
	 * The screen name for the Setup Memory
	 */
	public static String labelSetupMemory = null;

	/**
	 * The screen name for the Setup Wizard
	 */
	public static String labelSetupWizard = null;

	/**
	 * The screen name for the Setup Network
	 */
	public static String labelSetupNetwork = null;

	/**
	 * The screen name for the Setup DHCP Server
	 */
	public static String labelSetupDhcpServer = null;

	/**
	 * The screen name for the Setup Bridging
	 */
	public static String labelSetupBridging = null;

	/**
	 * The screen name for the Setup Download Settings
	 */
	public static String labelSetupDownloadSettings = null;

	/**
	 * The screen name for the Advanced Settings
	 */
	public static String labelAdvancedSettings = null;

	/**
	 * The screen name for the Advanced Category Setup
	 */
	public static String labelAdvancedCategorySetup = null;

	/**
	 * The screen name for the Advanced Category Setup Name Custom
	 */
	public static String labelAdvancedCategorySetupNameCustom = null;

	/**
	 * The screen name for the Advanced Category Setup Classification
	 */
	public static String labelAdvancedCategorySetupClassification = null;

	/**
	 * The screen name for the Advanced Category Setup Edit URLs
	 */
	public static String labelAdvancedCategorySetupEditUrls = null;

	/**
	 * The screen name for the Advanced Category Setup Check URL
	 */
	public static String labelAdvancedCategorySetupCheckUrl = null;

	/**
	 * The screen name for the Advanced Category Setup Exclude URLs
	 */
	public static String labelAdvancedCategorySetupExcludeUrls = null;

	/**
	 * The screen name for the Advanced GAI
	 */
	public static String labelAdvancedGai = null;

	/**
	 * The screen name for the Advanced GAI Import
	 */
	public static String labelAdvancedGaiImport = null;

	/**
	 * The screen name for the Advanced GAI Import Text File
	 */
	public static String labelAdvancedGaiImportTextFile = null;

	/**
	 * The screen name for the Advanced GAI Import Active Directory
	 */
	public static String labelAdvancedGaiImportLdap = null;

	/**
	 * The screen name for the Advanced GAI Import Active Directory Wizard
	 */
	public static String labelAdvancedGaiImportLdapWizard = null;

	/**
	 * The screen name for the Advanced GAI Import Active Directory Manual Wizard
	 */
	public static String labelAdvancedGaiImportLdapManualWizard = null;

	/**
	 * The screen name for the Advanced GAI Import Active Directory Automatic Wizard
	 */
	public static String labelAdvancedGaiImportLdapAutomaticWizard = null;

	/**
	 * The screen name for the Advanced GAI Edit
	 */
	public static String labelAdvancedGaiEdit = null;

	/**
	 * The screen name for the Advanced GAI Edit Add
	 */
	public static String labelAdvancedGaiEditAdd = null;

	/**
	 * The screen name for the Advanced GAI Edit Delete
	 */
	public static String labelAdvancedGaiEditDelete = null;

	/**
	 * The screen name for the Advanced GAI Edit Find
	 */
	public static String labelAdvancedGaiEditFind = null;

	/**
	 * The screen name for the Advanced GAI Edit Properties
	 */
	public static String labelAdvancedGaiEditProperties = null;

	/**
	 * The screen name for the Advanced GAI Edit Move
	 */
	public static String labelAdvancedGaiEditMove = null;

	/**
	 * The screen name for the Advanced Filter Settings
	 */
	public static String labelAdvancedFilterSettings = null;

	/**
	 * The screen name for the Advanced Filter Settings Block Web Categories
	 */
	public static String labelAdvancedFilterSettingsBlockCategories = null;

	/**
	 * The screen name for the Advanced Filter Settings Block Extensions
	 */
	public static String labelAdvancedFilterSettingsBlockExtensions = null;

	/**
	 * The screen name for the Advanced Filter Settings Block Content
	 */
	public static String labelAdvancedFilterSettingsBlockContent = null;

	/**
	 * The screen name for the Advanced Filter Settings Block Protocol
	 */
	public static String labelAdvancedFilterSettingsBlockProtocol = null;

	/**
	 * The screen name for the Advanced Filter Settings Blocking Message
	 */
	public static String labelAdvancedFilterSettingsBlockingMessage = null;

	/**
	 * The screen name for the Advanced Filter Settings Block Instant Message
	 */
	public static String labelAdvancedFilterSettingsBlockInstantMessage = null;

	/**
	 * The screen name for the Advanced Filter Settings Web Filter
	 */
	public static String labelAdvancedFilterSettingsWebFilter = null;

	/**
	 * The screen name for the Advanced Report Settings
	 */
	public static String labelAdvancedReportSettings = null;

	/**
	 * The screen name for the Advanced Report Settings Report Delivery
	 */
	public static String labelAdvancedReportSettingsReportDelivery = null;

	/**
	 * The screen name for the Advanced Report Settings Report Style
	 */
	public static String labelAdvancedReportSettingsReportStyle = null;

	/**
	 * The screen name for the Advanced Report Settings Filename Format
	 */
	public static String labelAdvancedReportSettingsFilenameFormat = null;

	/**
	 * The screen name for the Advanced Report Settings Maximum IDs
	 */
	public static String labelAdvancedReportSettingsMaximumIds = null;

	/**
	 * The screen name for the Advanced Report Settings Visit Filter
	 */
	public static String labelAdvancedReportSettingsVisitFilter = null;

	/**
	 * The screen name for the Advanced Report Settings Interactive Reports
	 */
	public static String labelAdvancedReportSettingsInteractiveReports = null;

	/**
	 * The screen name for the Advanced Report Settings Display Categories
	 */
	public static String labelAdvancedReportSettingsDisplayCategories = null;

	/**
	 * The screen name for the Advanced Report Settings Abuse Thresholds
	 */
	public static String labelAdvancedReportSettingsAbuseThresholds = null;

	/**
	 * The screen name for the Advanced Report Settings Custom Header
	 */
	public static String labelAdvancedReportSettingsCustomHeader = null;

	/**
	 * The screen name for the Advanced Language Settings
	 */
	public static String labelAdvancedLanguageSettings = null;

	/**
	 * The screen name for the Advanced Language Settings Language
	 */
	public static String labelAdvancedLanguageSettingsLanguage = null;

	/**
	 * The screen name for the Advanced Proxy Settings
	 */
	public static String labelAdvancedProxySettings = null;

	/**
	 * The screen name for the Advanced Proxy Settings Bypass URLs
	 */
	public static String labelAdvancedProxySettingsBypassUrls = null;

	/**
	 * The screen name for the Advanced Proxy Settings Bypass Authentication
	 */
	public static String labelAdvancedProxySettingsBypassAuthentication = null;

	/**
	 * The screen name for the Administration
	 */
	public static String labelAdministration = null;

	/**
	 * The screen name for the Administration URL List
	 */
	public static String labelAdministrationUrlList = null;

	/**
	 * The screen name for the Administration URL List Standard List
	 */
	public static String labelAdministrationUrlListStandardList = null;

	/**
	 * The screen name for the Administration URL List Supplemental List
	 */
	public static String labelAdministrationUrlListSupplementalList = null;

	/**
	 * The screen name for the Administration URL List Download
	 */
	public static String labelAdministrationUrlListDownload = null;

	/**
	 * The screen name for the Administration URL List Download Manual
	 */
	public static String labelAdministrationUrlListDownloadManual = null;

	/**
	 * The screen name for the Administration URL List Download Schedule
	 */
	public static String labelAdministrationUrlListDownloadSchedule = null;

	/**
	 * The screen name for the Administration Access Accounts
	 */
	public static String labelAdministrationAccessAccounts = null;

	/**
	 * The screen name for the Administration Access Accounts Create
	 */
	public static String labelAdministrationAccessAccountsCreate = null;

	/**
	 * The screen name for the Administration Access Accounts Edit
	 */
	public static String labelAdministrationAccessAccountsEdit = null;

	/**
	 * The screen name for the Administration Logfiles
	 */
	public static String labelAdministrationLogfiles = null;

	/**
	 * The screen name for the Administration Job Queue
	 */
	public static String labelAdministrationJobQueue = null;
	
	/**
	 * The screen name for the Administration Job Queue Viewer
	 */	
	public static String labelAdministrationJobQueueViewer = null;

	/**
	 * The screen name for the Administration Job Queue Addition
	 */	
	public static String labelAdministrationJobQueueAddition = null;
	
	/**
	 * The screen name for the Administration Job Queue Error
	 */	
	public static String labelAdministrationJobQueueError = null;

 	/**
	 * The screen name for the Administration firewall
	 */
	public static String labelAdministrationFirewall = null;
	
	/**
	 * The screen name for the Administration firewall Create
	 */
	public static String labelAdministrationFirewallCreate = null;

	/**
	 * The screen name for the Administration firewall Modify
	 */
	public static String labelAdministrationFirewallModify = null;
	
	/**
	 * The screen name for the Administration firewall Delete
	 */
	public static String labelAdministrationFirewallDelete = null;

	/**
	 * The screen name for the Administration firewall Nat Single
	 */
	public static String labelAdministrationFirewallNatSingle = null;
	
	/**
	 * The screen name for the Administration firewall Nat Range
	 */
	public static String labelAdministrationFirewallNatRange = null;

	/**
	 * The screen name for the Administration firewall Nat All
	 */
	public static String labelAdministrationFirewallNatAll = null;

	/**
	 * The screen name for the Administration firewall Forward Single
	 */
	public static String labelAdministrationFirewallForwardSingle = null;

	/**
	 * The screen name for the Administration firewall Forward Range
	 */
	public static String labelAdministrationFirewallForwardRange = null;

	/**
	 * The screen name for the Administration firewall Forward All
	 */
	public static String labelAdministrationFirewallForwardAll = null;	
	
	/**
	 * The screen name for the Administration Product Update
	 */
	public static String labelAdministrationProductUpdate = null;

	/**
	 * The screen name for the Administration Product News
	 */
	public static String labelAdministrationProductNews = null;

	/**
	 * The screen name for the Administration Product News Setup
	 */
	public static String labelAdministrationProductNewsSetup = null;

	/**
	 * The screen name for the Administration Product News Viewer
	 */
	public static String labelAdministrationProductNewsViewer = null;

	/**
	 * The screen name for the Administration Product News Viewer Detail
	 */
	public static String labelAdministrationProductNewsViewerDetail = null;

	/**
	 * The screen name for the Administration Shutdown
	 */
	public static String labelAdministrationShutdown = null;

	/**
	 * The screen name for the Administration Client
	 */
	public static String labelAdministrationClient = null;

	/**
	 * The screen name for the Administration Restore
	 */
	public static String labelAdministrationRestore = null;

	/**
	 * The screen name for Reports
	 */
	public static String labelReports = null;

	/**
	 * The screen name for Report Manual
	 */
	public static String labelReportsManual = null;

	/**
	 * Report labels are public so screens outside this class can read them; they are filled by
	 * loadScreenLabels.
	 */
	public static String labelReportAcceptable = null;

	public static String labelReportAllUserSummary = null;

	public static String labelReportCategoryAuditDetail = null;
	
	public static String labelReportCategoryAuditSummary = null;

	public static String labelReportCustomCategories = null;
	
	public static String labelReportDeniedVisits = null;

	public static String labelReportLegalLiability = null;
	
	public static String labelReportNetworkInformation = null;
	
	public static String labelReportNeutralVisits = null;
	
	public static String labelReportSiteAnalysis = null;
	
	public static String labelReportSiteAnalysisBandwidth = null;
	
	public static String labelReportSiteAuditDetail = null;
	
	public static String labelReportTopNonCategorizedSites = null;
	
	public static String labelReportTopUsers = null;
	
	public static String labelReportTopBandwidthSites = null;
	
	public static String labelReportTopWebSites = null;
	
	public static String labelReportUnacceptableVisits = null;
	
	public static String labelReportUserAuditDetail = null;
	
	public static String labelReportUserAuditSummary = null;
		
	/**
	 * The screen name for Report Schedule
	 */
	public static String labelReportsSchedule = null;

	/**
	 * The screen name for Report Schedule Create
	 */
	public static String labelReportsScheduleCreate = null;

	/**
	 * The screen name for Report Schedule Modify
	 */
	public static String labelReportsScheduleModify = null;

	/**
	 * The screen name for Report Schedule Modify Request
	 */
	public static String labelReportsScheduleModifyRequest = null;

	/**
	 * The screen name for Report Schedule Delete
	 */
	public static String labelReportsScheduleDelete = null;

	/**
	 * The screen name for Report Queue
	 */
	public static String labelReportsQueue = null;

	/**
	 * The screen name for Report Policy
	 */
	public static String labelReportsPolicy = null;

	/**
	 * The screen name for Reports Monitor Web
	 */
	public static String labelReportsMonitorWeb = null;

	/**
	 * The screen name for Reports Monitor Web Setup
	 */
	public static String labelReportsMonitorWebSetup = null;

	/**
	 * The screen name for Reports Monitor Web Viewer
	 */
	public static String labelReportsMonitorWebViewer = null;

	/**
	 *	The screen name for Reports Monitor Protocol
	 */
	public static String labelReportsMonitorProtocol = null;

	/**
	 *	The screen name for Reports Monitor Protocol Setup
	 */
	public static String labelReportsMonitorProtocolSetup = null;

	/**
	 *	The screen name for Reports Monitor Protocol Viewer
	 */
	public static String labelReportsMonitorProtocolViewer = null;

	/**
	 * The screen name for Reports Dashboard
	 */
	public static String labelReportsDashboard = null;
	
	/**
	 * The screen name for Logout
	 */
	public static String labelLogout = null;

	/**
	 * The screen name for Help
	 */
	public static String labelHelp = null;

	/**
	 * The screen name for Help, Upgrade Options
	 */
	public static String labelHelpUpgradeOptions = null;

	/**
	 * The screen name for Help, System Information
	 */
	public static String labelHelpSystemInformation = null;

	/**
	 * The screen name for Help, System Information, System Status
	 */
	public static String labelHelpSystemInformationSystemStatus = null;

	/**
	 * The screen name for Help, System Information, Sample Reports
	 */
	public static String labelHelpSystemInformationSampleReports = null;

	/**
	 * The screen name for Help, System Information, Filter Status
	 */
	public static String labelHelpSystemInformationFilterStatus = null;

	/**
	 * The screen name for Help, System Information, Server Info
	 */
	public static String labelHelpSystemInformationServerInfo = null;

	/**
	 * The screen name for Help, System Information, Check URL
	 */
	public static String labelHelpSystemInformationCheckUrl = null;

	/**
	 * The screen name for Help, System Information, Proxy Information
	 */
	public static String labelHelpSystemInformationProxyInformation = null;
	
	/**
	 * The screen name for Help, Profiling
	 */
	public static String labelHelpProfiling = null;

	/**
	 * The screen name for Help, Online Resources
	 */
	public static String labelHelpOnlineResources = null;

	/**
	 * The screen name for Help, Documentation
	 */
	public static String labelHelpDocumentation = null;
	
	
	/**
	 * The screen name for Help, Forum
	 */
	public static String labelHelpForum = null;
	
	/**
	 * The screen name for Help, Documentation, Quick Start
	 */
	public static String labelHelpDocumentationQuickStart = null;

	/**
	 * The screen name for Help, Documentation, Release Notes
	 */
	public static String labelHelpDocumentationReleaseNotes = null;

	/**
	 * The screen name for Help, Documentation, Vendor Home
	 */
	public static String labelHelpDocumentationVendorHome = null;

	/**
	 * The screen name for Help, Documentation, Vendor News
	 */
	public static String labelHelpDocumentationVendorNews = null;

	/**
	 * The screen name for Help, About
	 */
	public static String labelHelpAbout = null;


	/**
	 * reserved
	 */
	public static String labelReserved1 = null;

	/**
	 * reserved
	 */
	public static String labelReserved2 = null;

	/**
	 * reserved
	 */
	public static String labelReserved3 = null;

	/**
	 * reserved
	 */
	public static String labelReserved4 = null;

	/**
	 * reserved
	 */
	public static String labelReserved5 = null;

	/**
	 * reserved
	 */
	public static String labelReserved6 = null;

	/**
	 * reserved
	 */
	public static String labelReserved7 = null;

	/**
	 * reserved
	 */
	public static String labelReserved8 = null;

	/**
	 * reserved
	 */
	public static String labelReserved9 = null;

	/**
	 * reserved
	 */
	public static String labelReserved10 = null;

	/**
	 * reserved
	 */
	public static String labelReserved11 = null;

	/**
	 * reserved
	 */
	public static String labelReserved12 = null;

	/**
	 * reserved
	 */
	public static String labelReserved13 = null;

	/**
	 * reserved
	 */
	public static String labelReserved14 = null;

	/**
	 * reserved
	 */
	public static String labelReserved15 = null;

	/**
	 * reserved
	 */
	public static String labelReserved16 = null;

	/**
	 * reserved
	 */
	public static String labelReserved17 = null;

	/**
	 * reserved
	 */
	public static String labelReserved18 = null;
	
	/**
	 * Gets access to the singleton instance of {@link WebMenuBuilder}.
	 * @return the singleton instance
	 */
	public static WebMenuBuilder getInstance() {
		
		// The instance is created on the first call and reused afterwards. There is no locking
		// here, so two first calls racing can each construct one.
		if (instance == null) {
			instance = new WebMenuBuilder();
		}
		
		return instance;
	}
	
	
	/**
	 * Private constructor.
	 */
	private WebMenuBuilder() {
		
	}
	
	/**
	 * Initializes  the {@link WebMenuBuilder} instance.
	 */
	public void init(cfsCfgMaster config) {
		// The config has to be stored before buildMenus runs, because every menu builder passes
		// config.getFilterType() to its log message.
		this.config = config;
		// Loading runs in a fixed order: menu HTML templates first, then screen labels, then the
		// build. The builders read both sets of static fields, so building before either load
		// would append nulls or leave placeholders unfilled.
		loadMenuHtmlLabels();
		loadScreenLabels();
		buildMenus();
	}

	/**
	 * Loads the HTML components of the menus.
	 */
	private void loadMenuHtmlLabels() {
		@SuppressWarnings("unused")
		RequestTimer et = new RequestTimer();
		
		// The initial capacity of 50 is below the number of keys added, so the map resizes as it
		// fills; this has no effect on the values read back.
		@SuppressWarnings("unchecked")
		HashMap<String, String> mappings = new HashMap<String, String>(50);

		String errorMsg = "ERROR:";
				
		// Every key is pre-filled with "ERROR:" plus its own key. A key that getPropValues does
		// not overwrite still yields a visible marker in the page instead of a null field.
		mappings.put("menu.header", errorMsg + "menu.header");
		mappings.put("menu.footer", errorMsg + "menu.footer");
		mappings.put(MENU_HTML_QUICKSTART_HEADER, errorMsg + MENU_HTML_QUICKSTART_HEADER);
		mappings.put(MENU_HTML_QUICKSTART, errorMsg + MENU_HTML_QUICKSTART);
		mappings.put(MENU_HTML_QUICKSTART_FOOTER, errorMsg + MENU_HTML_QUICKSTART_FOOTER);
		mappings.put(MENU_HTML_LOGFILES_HEADER, errorMsg + MENU_HTML_LOGFILES_HEADER);
		mappings.put(MENU_HTML_LOGFILES, errorMsg + MENU_HTML_LOGFILES);
		mappings.put(MENU_HTML_LOGFILES_SETUP, errorMsg + MENU_HTML_LOGFILES_SETUP);
		mappings.put(MENU_HTML_LOGFILES_VIEWER, errorMsg + MENU_HTML_LOGFILES_VIEWER);
		mappings.put(MENU_HTML_LOGFILES_REVALIDATE, errorMsg + MENU_HTML_LOGFILES_REVALIDATE);
		mappings.put(MENU_HTML_LOGFILES_DATAMANAGER, errorMsg + MENU_HTML_LOGFILES_DATAMANAGER);
		mappings.put(MENU_HTML_LOGFILES_FOOTER, errorMsg + MENU_HTML_LOGFILES_FOOTER);
		mappings.put(MENU_HTML_SETUP_HEADER, errorMsg + MENU_HTML_SETUP_HEADER);
		mappings.put(MENU_HTML_SETUP, errorMsg + MENU_HTML_SETUP);
		mappings.put(MENU_HTML_SETUP_FOOTER, errorMsg + MENU_HTML_SETUP_FOOTER);
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_HEADER, errorMsg + MENU_HTML_ADVANCEDSETTINGS_HEADER);
		mappings.put(MENU_HTML_ADVANCEDSETTINGS, errorMsg + MENU_HTML_ADVANCEDSETTINGS);
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_CATEGORYSETUP, errorMsg + MENU_HTML_ADVANCEDSETTINGS_CATEGORYSETUP);		
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_GAI, errorMsg + MENU_HTML_ADVANCEDSETTINGS_GAI);		
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_FILTERSETTINGS, errorMsg + MENU_HTML_ADVANCEDSETTINGS_FILTERSETTINGS);		
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_REPORTSETTINGS, errorMsg + MENU_HTML_ADVANCEDSETTINGS_REPORTSETTINGS);		
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_LANGUAGESETTINGS, errorMsg + MENU_HTML_ADVANCEDSETTINGS_LANGUAGESETTINGS);
		mappings.put(MENU_HTML_ADVANCEDSETTINGS_FOOTER, errorMsg + MENU_HTML_ADVANCEDSETTINGS_FOOTER);
		mappings.put(MENU_HTML_ADMINISTRATION_HEADER, errorMsg + MENU_HTML_ADMINISTRATION_HEADER);
		mappings.put(MENU_HTML_ADMINISTRATION, errorMsg + MENU_HTML_ADMINISTRATION);
		mappings.put(MENU_HTML_ADMINISTRATION_URLLIST, errorMsg + MENU_HTML_ADMINISTRATION_URLLIST);
		mappings.put(MENU_HTML_ADMINISTRATION_ACCESSACCOUNTS, errorMsg + MENU_HTML_ADMINISTRATION_ACCESSACCOUNTS);
		mappings.put(MENU_HTML_ADMINISTRATION_JOBQUEUE, errorMsg + MENU_HTML_ADMINISTRATION_JOBQUEUE);
		mappings.put(MENU_HTML_ADMINISTRATION_LOGFILES, errorMsg + MENU_HTML_ADMINISTRATION_LOGFILES);
		mappings.put(MENU_HTML_ADMINISTRATION_NETWORK, errorMsg + MENU_HTML_ADMINISTRATION_NETWORK);
		mappings.put(MENU_HTML_ADMINISTRATION_PRODUCTUPDATE, errorMsg + MENU_HTML_ADMINISTRATION_PRODUCTUPDATE);
		mappings.put(MENU_HTML_ADMINISTRATION_PRODUCTNEWS, errorMsg + MENU_HTML_ADMINISTRATION_PRODUCTNEWS);
		mappings.put(MENU_HTML_ADMINISTRATION_SHUTDOWN, errorMsg + MENU_HTML_ADMINISTRATION_SHUTDOWN);
		mappings.put(MENU_HTML_ADMINISTRATION_CLIENT, errorMsg + MENU_HTML_ADMINISTRATION_CLIENT);
		mappings.put(MENU_HTML_ADMINISTRATION_FOOTER, errorMsg + MENU_HTML_ADMINISTRATION_FOOTER);
   	    mappings.put(MENU_HTML_ADMINISTRATION_RESTORE, errorMsg + MENU_HTML_ADMINISTRATION_RESTORE);
		mappings.put(MENU_HTML_REPORTS_HEADER, errorMsg + MENU_HTML_REPORTS_HEADER);
		mappings.put(MENU_HTML_REPORTS, errorMsg + MENU_HTML_REPORTS);
		mappings.put(MENU_HTML_REPORTS_MANUAL, errorMsg + MENU_HTML_REPORTS_MANUAL);
		mappings.put(MENU_HTML_REPORTS_SCHEDULE, errorMsg + MENU_HTML_REPORTS_SCHEDULE);
		mappings.put(MENU_HTML_REPORTS_QUEUE, errorMsg + MENU_HTML_REPORTS_QUEUE);
		mappings.put(MENU_HTML_REPORTS_POLICY,errorMsg + MENU_HTML_REPORTS_POLICY);
		mappings.put(MENU_HTML_REPORTS_MONITOR_WEB, errorMsg + MENU_HTML_REPORTS_MONITOR_WEB);
		mappings.put(MENU_HTML_REPORTS_MONITOR_PROTOCOL, errorMsg + MENU_HTML_REPORTS_MONITOR_PROTOCOL);
		mappings.put(MENU_HTML_REPORTS_FOOTER, errorMsg + MENU_HTML_REPORTS_FOOTER);
		mappings.put(MENU_HTML_LOGOUT_HEADER, errorMsg + MENU_HTML_LOGOUT_HEADER);
		mappings.put(MENU_HTML_LOGOUT, errorMsg + MENU_HTML_LOGOUT);
		mappings.put(MENU_HTML_LOGOUT_FOOTER, errorMsg + MENU_HTML_LOGOUT_FOOTER);
		mappings.put(MENU_HTML_HELP_HEADER, errorMsg + MENU_HTML_HELP_HEADER);
		mappings.put(MENU_HTML_HELP, errorMsg + MENU_HTML_HELP);
		mappings.put(MENU_HTML_HELP_SYSTEMINFORMATION, errorMsg + MENU_HTML_HELP_SYSTEMINFORMATION);
		mappings.put(MENU_HTML_HELP_UPGRADEOPTIONS, errorMsg + MENU_HTML_HELP_UPGRADEOPTIONS);
		mappings.put(MENU_HTML_HELP_PROFILING,errorMsg + MENU_HTML_HELP_PROFILING);
		mappings.put(MENU_HTML_HELP_ONLINERESOURCES, errorMsg + MENU_HTML_HELP_ONLINERESOURCES);
		mappings.put(MENU_HTML_HELP_DOCUMENTATION, errorMsg + MENU_HTML_HELP_DOCUMENTATION);
		mappings.put(MENU_HTML_HELP_FORUM, errorMsg + MENU_HTML_HELP_FORUM);
		mappings.put(MENU_HTML_HELP_ABOUT, errorMsg + MENU_HTML_HELP_ABOUT);
		mappings.put(MENU_HTML_HELP_FOOTER, errorMsg + MENU_HTML_HELP_FOOTER);

		// Overwrites the pre-filled defaults with whatever the menu properties supply for the same
		// keys.
		utilProperties.getPropValues(menuPropertiesName, mappings);

		menuHeader = mappings.get("menu.header"); 
		menuFooter = mappings.get("menu.footer");
		quickStartHeader = mappings.get(MENU_HTML_QUICKSTART_HEADER);
		quickStart = mappings.get(MENU_HTML_QUICKSTART);
		quickStartFooter = mappings.get(MENU_HTML_QUICKSTART_FOOTER);
		logfilesHeader = mappings.get(MENU_HTML_LOGFILES_HEADER); 
		logfilesMenu = mappings.get(MENU_HTML_LOGFILES);
		logfilesSetup = mappings.get(MENU_HTML_LOGFILES_SETUP);
		logfilesViewer = mappings.get(MENU_HTML_LOGFILES_VIEWER);
		logfilesRevalidate = mappings.get(MENU_HTML_LOGFILES_REVALIDATE);
		logfilesDataManager = mappings.get(MENU_HTML_LOGFILES_DATAMANAGER);
		logfilesFooter = mappings.get(MENU_HTML_LOGFILES_FOOTER);
		setupHeader = mappings.get(MENU_HTML_SETUP_HEADER); 
		setupMenu = mappings.get(MENU_HTML_SETUP);
		setupFooter = mappings.get(MENU_HTML_SETUP_FOOTER);
		advancedHeader = mappings.get(MENU_HTML_ADVANCEDSETTINGS_HEADER); 
		advancedMenu = mappings.get(MENU_HTML_ADVANCEDSETTINGS);
		advancedCategorySetup = mappings.get(MENU_HTML_ADVANCEDSETTINGS_CATEGORYSETUP);
		advancedGai = mappings.get(MENU_HTML_ADVANCEDSETTINGS_GAI);
		advancedFilterSettings = mappings.get(MENU_HTML_ADVANCEDSETTINGS_FILTERSETTINGS);
		advancedReportSettings = mappings.get(MENU_HTML_ADVANCEDSETTINGS_REPORTSETTINGS);
		advancedLanguageSettings = mappings.get(MENU_HTML_ADVANCEDSETTINGS_LANGUAGESETTINGS);
		advancedFooter = mappings.get(MENU_HTML_ADVANCEDSETTINGS_FOOTER);
		administrationHeader = mappings.get(MENU_HTML_ADMINISTRATION_HEADER); 
		administrationMenu = mappings.get(MENU_HTML_ADMINISTRATION);
		administrationUrlList  = mappings.get(MENU_HTML_ADMINISTRATION_URLLIST);
		administrationAccessAccounts  = mappings.get(MENU_HTML_ADMINISTRATION_ACCESSACCOUNTS);
			
		administrationJobQueue = mappings.get(MENU_HTML_ADMINISTRATION_JOBQUEUE);
		administrationLogfiles = mappings.get(MENU_HTML_ADMINISTRATION_LOGFILES);
		administrationNetwork = mappings.get(MENU_HTML_ADMINISTRATION_NETWORK);
		administrationProductUpdate = mappings.get(MENU_HTML_ADMINISTRATION_PRODUCTUPDATE);
		administrationProductNews = mappings.get(MENU_HTML_ADMINISTRATION_PRODUCTNEWS);
		administrationShutdown = mappings.get(MENU_HTML_ADMINISTRATION_SHUTDOWN);
		administrationClient = mappings.get(MENU_HTML_ADMINISTRATION_CLIENT);
		administrationFooter = mappings.get(MENU_HTML_ADMINISTRATION_FOOTER);
   	administrationRestore = mappings.get(MENU_HTML_ADMINISTRATION_RESTORE);
		reportsHeader = mappings.get(MENU_HTML_REPORTS_HEADER); 
		reportsMenu = mappings.get(MENU_HTML_REPORTS);
		reportsManual = mappings.get(MENU_HTML_REPORTS_MANUAL);
		reportsSchedule = mappings.get(MENU_HTML_REPORTS_SCHEDULE);
		reportsQueue = mappings.get(MENU_HTML_REPORTS_QUEUE);
		reportsPolicy = mappings.get(MENU_HTML_REPORTS_POLICY);
		reportsMonitorWeb = mappings.get(MENU_HTML_REPORTS_MONITOR_WEB);
		reportsMonitorProtocol = mappings.get(MENU_HTML_REPORTS_MONITOR_PROTOCOL);
		reportsFooter = mappings.get(MENU_HTML_REPORTS_FOOTER);
		// This reads the same key as reportsMonitorWeb, so both fields always hold the same
		// template text.
		reportsMonitorWebAlt = mappings.get(MENU_HTML_REPORTS_MONITOR_WEB);
		logoutHeader = mappings.get(MENU_HTML_LOGOUT_HEADER); 
		logoutMenu = mappings.get(MENU_HTML_LOGOUT);
		logoutFooter = mappings.get(MENU_HTML_LOGOUT_FOOTER);
		helpHeader = mappings.get(MENU_HTML_HELP_HEADER); 
		helpMenu = mappings.get(MENU_HTML_HELP);
		helpSystemInformation = mappings.get(MENU_HTML_HELP_SYSTEMINFORMATION);
		helpUpgradeOptions = mappings.get(MENU_HTML_HELP_UPGRADEOPTIONS);
		helpProfiling = mappings.get(MENU_HTML_HELP_PROFILING);
		helpOnlineResources = mappings.get(MENU_HTML_HELP_ONLINERESOURCES);
		helpDocumentation = mappings.get(MENU_HTML_HELP_DOCUMENTATION);
		helpForum = mappings.get(MENU_HTML_HELP_FORUM);
		helpAbout = mappings.get(MENU_HTML_HELP_ABOUT);
		helpFooter = mappings.get(MENU_HTML_HELP_FOOTER);		
	}
	
	/**
	 * Loads the labels for the menu screens
	 */
	private void loadScreenLabels() {
		
		@SuppressWarnings("unused")
		RequestTimer et = new RequestTimer();
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> mappings = new HashMap<String, String>(50);

		// These English strings are the defaults. getPropValues below replaces any of them that
		// the screen properties define, so the properties take precedence.
		mappings.put(MENU_LABEL_QUICKSTART, "Quick Start");
		mappings.put(MENU_LABEL_LOGFILES, "Logfiles");
		mappings.put(MENU_LABEL_LOGFILES_SETUP, "Setup");
		mappings.put(MENU_LABEL_LOGFILES_VIEWER, "Viewer");
		mappings.put(MENU_LABEL_LOGFILES_REVALIDATE, "Revalidate");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER, "Data Manager");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_SETUP, "Setup");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA, "Import Data");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SETUP, "Setup");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_MANUAL, "Manual");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SCHEDULE, "Schedule");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_VIEWER, "Viewer");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE, "Delete");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE_SCHEDULE, "Schedule");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA, "Export Data");
		mappings.put(MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA_MANUAL, "Manual");
		mappings.put(MENU_LABEL_SETUP, "Setup");
		mappings.put(MENU_LABEL_SETUP_LICENSE, "License");
		mappings.put(MENU_LABEL_SETUP_FILTERING, "Filtering");
		mappings.put(MENU_LABEL_SETUP_LOGFILES, "Logfiles");
		mappings.put(MENU_LABEL_SETUP_LOGGER, "Logger");
		mappings.put(MENU_LABEL_SETUP_EMAIL, "Email");
		mappings.put(MENU_LABEL_SETUP_MEMORY, "Memory");
		mappings.put(MENU_LABEL_SETUP_WIZARD, "Wizard");
		mappings.put(MENU_LABEL_SETUP_NETWORK, "Network");
		mappings.put(MENU_LABEL_SETUP_DHCPSERVER, "DHCP Server");
		mappings.put(MENU_LABEL_SETUP_BRIDGING, "Bridging");
		mappings.put(MENU_LABEL_SETUP_DOWNLOADSETTINGS, "Download Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS, "Advanced Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP, "Category Setup");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_NAMECUSTOM, "Name Custom");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CLASSIFICATION, "Classification");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EDITURLS, "Edit URLs");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CHECKURL, "Check URL");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EXCLUDEURLS, "Exclude URLs");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI, "Groups and IDs");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT, "Import");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_TEXTFILE, "Text File");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAP, "Active Directory");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPWIZARD, "Active Directory Wizard");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPMANUALWIZARD, "Active Directory Manual Wizard");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPAUTOMATICWIZARD, "Active Directory Automatic Wizard");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT, "Edit");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_ADD, "Add");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_DELETE, "Delete");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_FIND, "Find");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_PROPERTIES, "Properties");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_MOVE, "Move");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS, "Filter Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCATEGORIES, "Block Web Categories");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKEXTENSIONS, "Block Extensions");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCONTENT, "Block Web Content");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKPROTOCOL, "Block Protocols");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINGMESSAGE, "Blocking Message");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINSTANTMESSAGE, "Block Instant Message");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_WEBFILTER, "Web Filter");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS, "Report Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTDELIVERY, "Report Delivery");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTSTYLE, "Report Style");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_FILENAMEFORMAT, "Filename Format");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_MAXIMUMIDS, "Maximum IDs");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_VISITFILTER, "Visit Filter");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_INTERACTIVEREPORTS, "Interactive Reports");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_DISPLAYCATEGORIES, "Display Categories");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_ABUSETHRESHOLDS, "Abuse Thresholds");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_CUSTOMHEADER, "Custom Header");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS, "Language Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS_LANGUAGE, "Language");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS, "Proxy Settings");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSURLS, "Bypass URLs");
		mappings.put(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSAUTHENTICATION, "Bypass Authentication");
		mappings.put(MENU_LABEL_ADMINISTRATION, "Administration");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST, "URL List");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST_STANDARDLIST, "Standard List");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST_SUPPLEMENTALLIST, "Supplemental List");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD, "Download");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_MANUAL, "Manual");
		mappings.put(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_SCHEDULE, "Schedule");
		mappings.put(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS, "Access Accounts");
		mappings.put(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_CREATE, "Create");
		mappings.put(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_EDIT, "Edit");
		mappings.put(MENU_LABEL_ADMINISTRATION_LOGFILES, "Logfile Viewer");
		mappings.put(MENU_LABEL_ADMINISTRATION_JOBQUEUE, "Job Queue");		 
		mappings.put(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEVIEWER, "Job Queue");
		mappings.put(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEADDITION, "Job Queue Addition");
		mappings.put(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEERROR, "Job Queue Error");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL, "Firewall");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_CREATE, "Create");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_MODIFY, "Modify");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_DELETE, "Delete");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_NATSINGLE, "NatSingle");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_NATRANGE, "NatRange");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_NATALL, "NatAll");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDSINGLE, "ForwardSingle");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDRANGE, "ForwardRange");
		mappings.put(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDALL, "ForwardAll");
		mappings.put(MENU_LABEL_ADMINISTRATION_PRODUCTUPDATE, "Product Update");
		mappings.put(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS, "Product News");
		mappings.put(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_SETUP, "Setup");
		mappings.put(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER, "Viewer");
		mappings.put(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER_DETAIL, "Viewer Detail");
		mappings.put(MENU_LABEL_ADMINISTRATION_SHUTDOWN, "Restart or Shutdown");
		mappings.put(MENU_LABEL_ADMINISTRATION_CLIENT, "Client");
		mappings.put(MENU_LABEL_ADMINISTRATION_RESTORE, "Restore");
		mappings.put(MENU_LABEL_REPORTS, "Reports");
		mappings.put(MENU_LABEL_REPORTS_MANUAL, "Manual");
		mappings.put(REPORT_ACCEPTABLE, "Acceptable Visits");
		mappings.put(REPORT_ALLUSERSUMMARY, "All User Summary");
		mappings.put(REPORT_CATEGORYAUDIT_DETAIL, "Category Audit Detail");
		mappings.put(REPORT_CATEGORYAUDIT_SUMMARY, "Category Audit Summary");
		mappings.put(REPORT_CUSTOMCATEGORIES, "Custom Categories");
		mappings.put(REPORT_DENIEDVISITS, "Denied Visits");
		mappings.put(REPORT_LEGALLIABILITY, "Legal Liability");
		mappings.put(REPORT_NETWORKINFORMATION, "Network Information");
		mappings.put(REPORT_NEUTRALVISITS, "Neutral Visits");
		mappings.put(REPORT_SITEANALYSIS, "Site Analysis");
		mappings.put(REPORT_SITEANALYSIS_BANDWIDTH, "Site Analysis Bandwidth");
		mappings.put(REPORT_SITE_AUDIT_DETAIL, "Site Audit Detail");
		mappings.put(REPORT_TOPNONCATEGORIZEDSITES, "Top Noncategorized Sites");
		mappings.put(REPORT_TOPUSERS, "Top Users");
		mappings.put(REPORT_TOPBANDWIDTHSITES, "Top Bandwidth Sites");
		mappings.put(REPORT_TOPWEBSITES, "Top Web Sites");
		mappings.put(REPORT_UNACCEPTABLEVISITS, "Unacceptable Visits");
		mappings.put(REPORT_USERAUDIT_DETAIL, "User Audit Detail");
		mappings.put(REPORT_USERAUDIT_SUMMARY, "User Audit Summary");
		mappings.put(MENU_LABEL_REPORTS_SCHEDULE, "Schedule");
		mappings.put(MENU_LABEL_REPORTS_SCHEDULE_CREATE, "Create");
		mappings.put(MENU_LABEL_REPORTS_SCHEDULE_MODIFY, "Modify");
		mappings.put(MENU_LABEL_REPORTS_SCHEDULE_MODIFY_REQUEST, "Request");
		mappings.put(MENU_LABEL_REPORTS_SCHEDULE_DELETE, "Delete");
		mappings.put(MENU_LABEL_REPORTS_QUEUE, "Queue");
		mappings.put(MENU_LABEL_REPORTS_POLICY, "Policy");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_WEB, "Web Monitor");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_WEB_SETUP, "Setup");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_WEB_VIEWER, "Viewer");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_PROTOCOL, "Protocol Monitor");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_PROTOCOL_SETUP, "Setup");
		mappings.put(MENU_LABEL_REPORTS_MONITOR_PROTOCOL_VIEWER, "Viewer");
		mappings.put(MENU_LABEL_REPORTS_DASHBOARD, "Dashboard");
		mappings.put(MENU_LABEL_LOGOUT, "Logout");
		mappings.put(MENU_LABEL_HELP, "Help");
		mappings.put(MENU_LABEL_HELP_UPGRADEOPTIONS, "Upgrade Options");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION, "System Information");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_SYSTEMSTATUS, "System Status");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_SAMPLEREPORTS, "Sample Reports");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_FILTERSTATUS, "Filter Status");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_SERVERINFO,"Server Information");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_CHECKURL, "Check URL");
		mappings.put(MENU_LABEL_HELP_SYSTEMINFORMATION_PROXYINFORMATION, "Proxy Information");
		mappings.put(MENU_LABEL_HELP_PROFILING, "Profiling");
		mappings.put(MENU_LABEL_HELP_ONLINERESOURCES, "Online Resources");		
		mappings.put(MENU_LABEL_HELP_DOCUMENTATION, "Documentation");
		mappings.put(MENU_LABEL_HELP_FORUM, "Support Forum");
		mappings.put(MENU_LABEL_HELP_DOCUMENTATION_QUICKSTART, "Quick Start");
		mappings.put(MENU_LABEL_HELP_DOCUMENTATION_RELEASENOTES, "Release Notes");
		mappings.put(MENU_LABEL_HELP_DOCUMENTATION_VENDOR_HOME, "Examplesoft Web Site");
		mappings.put(MENU_LABEL_HELP_DOCUMENTATION_VENDOR_NEWS, "Examplesoft News");
		mappings.put(MENU_LABEL_HELP_ABOUT, "About");
		
		// After this call each label is either the property value or the English default above.
		// Labels feed link paths through toLinkPath, so renaming a label also changes the URL it
		// links to.
		utilProperties.getPropValues(screenPropertiesName, mappings);
		
		labelQuickStart = mappings.get(MENU_LABEL_QUICKSTART);
		labelLogfiles = mappings.get(MENU_LABEL_LOGFILES);
		labelLogfilesSetup = mappings.get(MENU_LABEL_LOGFILES_SETUP);
		labelLogfilesViewer = mappings.get(MENU_LABEL_LOGFILES_VIEWER);
		labelLogfilesRevalidate = mappings.get(MENU_LABEL_LOGFILES_REVALIDATE);
		labelLogfilesDataManager = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER);
		labelLogfilesDataManagerSetup = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_SETUP);
		labelLogfilesImportData = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA);
		labelLogfilesImportDataSetup = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SETUP);
		labelLogfilesImportDataManual = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_MANUAL);
		labelLogfilesImportDataSchedule = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_SCHEDULE);
		labelLogfilesImportDataViewer = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_VIEWER);
		labelLogfilesImportDataDelete = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE);
		labelLogfilesImportDataDeleteSchedule = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_IMPORTDATA_DELETE_SCHEDULE);
		labelLogfilesExportData = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA);
		labelLogfilesExportDataManual = mappings.get(MENU_LABEL_LOGFILES_DATAMANAGER_EXPORTDATA_MANUAL); 
		labelSetup = mappings.get(MENU_LABEL_SETUP);
		labelSetupLicense = mappings.get(MENU_LABEL_SETUP_LICENSE);
		labelSetupFiltering = mappings.get(MENU_LABEL_SETUP_FILTERING);
		labelSetupLogfiles = mappings.get(MENU_LABEL_SETUP_LOGFILES);
		labelSetupLogger = mappings.get(MENU_LABEL_SETUP_LOGGER);
		labelSetupEmail = mappings.get(MENU_LABEL_SETUP_EMAIL);
		labelSetupMemory = mappings.get(MENU_LABEL_SETUP_MEMORY);
		labelSetupWizard = mappings.get(MENU_LABEL_SETUP_WIZARD);
		labelSetupNetwork = mappings.get(MENU_LABEL_SETUP_NETWORK);
		labelSetupDhcpServer = mappings.get(MENU_LABEL_SETUP_DHCPSERVER);
		labelSetupBridging = mappings.get(MENU_LABEL_SETUP_BRIDGING);
		labelSetupDownloadSettings = mappings.get(MENU_LABEL_SETUP_DOWNLOADSETTINGS);
		labelAdvancedSettings = mappings.get(MENU_LABEL_ADVANCEDSETTINGS);
		labelAdvancedCategorySetup = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP);
		labelAdvancedCategorySetupNameCustom = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_NAMECUSTOM);
		labelAdvancedCategorySetupClassification = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CLASSIFICATION);
		labelAdvancedCategorySetupEditUrls = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EDITURLS);
		labelAdvancedCategorySetupCheckUrl = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_CHECKURL);
		labelAdvancedCategorySetupExcludeUrls = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_CATEGORYSETUP_EXCLUDEURLS);
		labelAdvancedGai = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI);
		labelAdvancedGaiImport = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT);
		labelAdvancedGaiImportTextFile = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_TEXTFILE);
		labelAdvancedGaiImportLdap = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAP);
		labelAdvancedGaiImportLdapWizard = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPWIZARD);				
		labelAdvancedGaiImportLdapManualWizard = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPMANUALWIZARD);				
		labelAdvancedGaiImportLdapAutomaticWizard = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_IMPORT_LDAPAUTOMATICWIZARD);				
		labelAdvancedGaiEdit = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT);
		labelAdvancedGaiEditAdd = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_ADD);
		labelAdvancedGaiEditDelete = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_DELETE);
		labelAdvancedGaiEditFind = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_FIND);
		labelAdvancedGaiEditProperties = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_PROPERTIES);
		labelAdvancedGaiEditMove = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_GAI_EDIT_MOVE);
		labelAdvancedFilterSettings = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS);
		labelAdvancedFilterSettingsBlockCategories = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCATEGORIES);
		labelAdvancedFilterSettingsBlockExtensions = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKEXTENSIONS);			
		labelAdvancedFilterSettingsBlockContent = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKCONTENT);
		labelAdvancedFilterSettingsBlockProtocol = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKPROTOCOL);
		labelAdvancedFilterSettingsBlockingMessage = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINGMESSAGE);
		labelAdvancedFilterSettingsBlockInstantMessage = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_BLOCKINSTANTMESSAGE);
		labelAdvancedFilterSettingsWebFilter = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_FILTERSETTINGS_WEBFILTER);
		labelAdvancedReportSettings = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS);
		labelAdvancedReportSettingsReportDelivery = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTDELIVERY);
		labelAdvancedReportSettingsReportStyle = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_REPORTSTYLE);
		labelAdvancedReportSettingsFilenameFormat = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_FILENAMEFORMAT);
		labelAdvancedReportSettingsMaximumIds = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_MAXIMUMIDS);
		labelAdvancedReportSettingsVisitFilter = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_VISITFILTER);
		labelAdvancedReportSettingsInteractiveReports = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_INTERACTIVEREPORTS);
		labelAdvancedReportSettingsDisplayCategories = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_DISPLAYCATEGORIES);
		labelAdvancedReportSettingsAbuseThresholds = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_ABUSETHRESHOLDS);
		labelAdvancedReportSettingsCustomHeader = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_REPORTSETTINGS_CUSTOMHEADER);
		labelAdvancedLanguageSettings = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS);
		labelAdvancedLanguageSettingsLanguage = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_LANGUAGESETTINGS_LANGUAGE);
		labelAdvancedProxySettings = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS);
		labelAdvancedProxySettingsBypassUrls = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSURLS);
		labelAdvancedProxySettingsBypassAuthentication = mappings.get(MENU_LABEL_ADVANCEDSETTINGS_PROXYSETTINGS_BYPASSAUTHENTICATION);
		labelAdministration = mappings.get(MENU_LABEL_ADMINISTRATION);
		labelAdministrationUrlList = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST);
		labelAdministrationUrlListStandardList = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST_STANDARDLIST);
		labelAdministrationUrlListSupplementalList = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST_SUPPLEMENTALLIST);
		labelAdministrationUrlListDownload = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD);
		labelAdministrationUrlListDownloadManual = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_MANUAL);
		labelAdministrationUrlListDownloadSchedule = mappings.get(MENU_LABEL_ADMINISTRATION_URLLIST_DOWNLOAD_SCHEDULE);
		labelAdministrationAccessAccounts = mappings.get(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS);
		labelAdministrationAccessAccountsCreate = mappings.get(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_CREATE);
		labelAdministrationAccessAccountsEdit = mappings.get(MENU_LABEL_ADMINISTRATION_ACCESSACCOUNTS_EDIT);
		labelAdministrationLogfiles = mappings.get(MENU_LABEL_ADMINISTRATION_LOGFILES);
		labelAdministrationJobQueue = mappings.get(MENU_LABEL_ADMINISTRATION_JOBQUEUE);
		labelAdministrationJobQueueViewer = mappings.get(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEVIEWER);
		labelAdministrationJobQueueAddition = mappings.get(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEADDITION);
		labelAdministrationJobQueueError = mappings.get(MENU_LABEL_ADMINISTRATION_JOBQUEUE_JOBQUEUEERROR);
		labelAdministrationFirewall = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL);
		labelAdministrationFirewallCreate = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_CREATE);
		labelAdministrationFirewallModify = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_MODIFY);
		labelAdministrationFirewallDelete = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_DELETE);
		labelAdministrationFirewallNatSingle = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_NATSINGLE);
		labelAdministrationFirewallNatRange = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_NATRANGE);
		labelAdministrationFirewallNatAll = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_NATALL);
		labelAdministrationFirewallForwardSingle = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDSINGLE);
		labelAdministrationFirewallForwardRange = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDRANGE);
		labelAdministrationFirewallForwardAll = mappings.get(MENU_LABEL_ADMINISTRATION_FIREWALL_FORWARDALL);
		labelAdministrationProductUpdate = mappings.get(MENU_LABEL_ADMINISTRATION_PRODUCTUPDATE);
		labelAdministrationProductNews = mappings.get(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS);
		labelAdministrationProductNewsSetup = mappings.get(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_SETUP);
		labelAdministrationProductNewsViewer = mappings.get(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER);
		labelAdministrationProductNewsViewerDetail = mappings.get(MENU_LABEL_ADMINISTRATION_PRODUCTNEWS_VIEWER_DETAIL);
		labelAdministrationShutdown = mappings.get(MENU_LABEL_ADMINISTRATION_SHUTDOWN);
		labelAdministrationClient = mappings.get(MENU_LABEL_ADMINISTRATION_CLIENT);
	  labelAdministrationRestore = mappings.get(MENU_LABEL_ADMINISTRATION_RESTORE);
		labelReports = mappings.get(MENU_LABEL_REPORTS);
		labelReportsManual = mappings.get(MENU_LABEL_REPORTS_MANUAL);
		labelReportAcceptable = mappings.get(REPORT_ACCEPTABLE);
		labelReportAllUserSummary = mappings.get(REPORT_ALLUSERSUMMARY);
		labelReportCategoryAuditDetail = mappings.get(REPORT_CATEGORYAUDIT_DETAIL);
		labelReportCategoryAuditSummary = mappings.get(REPORT_CATEGORYAUDIT_SUMMARY);
		labelReportCustomCategories = mappings.get(REPORT_CUSTOMCATEGORIES);
		labelReportDeniedVisits = mappings.get(REPORT_DENIEDVISITS);
		labelReportLegalLiability = mappings.get(REPORT_LEGALLIABILITY);
		labelReportNetworkInformation = mappings.get(REPORT_NETWORKINFORMATION);
		labelReportNeutralVisits = mappings.get(REPORT_NEUTRALVISITS);
		labelReportSiteAnalysis = mappings.get(REPORT_SITEANALYSIS);
		labelReportSiteAnalysisBandwidth  = mappings.get(REPORT_SITEANALYSIS_BANDWIDTH);
		labelReportSiteAuditDetail  = mappings.get(REPORT_SITE_AUDIT_DETAIL);
		labelReportTopNonCategorizedSites = mappings.get(REPORT_TOPNONCATEGORIZEDSITES);
		labelReportTopUsers = mappings.get(REPORT_TOPUSERS);
		labelReportTopBandwidthSites = mappings.get(REPORT_TOPBANDWIDTHSITES);
		labelReportTopWebSites = mappings.get(REPORT_TOPWEBSITES);
		labelReportUnacceptableVisits = mappings.get(REPORT_UNACCEPTABLEVISITS);
		labelReportUserAuditDetail = mappings.get(REPORT_USERAUDIT_DETAIL);
		labelReportUserAuditSummary = mappings.get(REPORT_USERAUDIT_SUMMARY);
		labelReportsSchedule = mappings.get(MENU_LABEL_REPORTS_SCHEDULE);
		labelReportsScheduleCreate = mappings.get(MENU_LABEL_REPORTS_SCHEDULE_CREATE);
		labelReportsScheduleModify = mappings.get(MENU_LABEL_REPORTS_SCHEDULE_MODIFY);
		labelReportsScheduleModifyRequest = mappings.get(MENU_LABEL_REPORTS_SCHEDULE_MODIFY_REQUEST);
		labelReportsScheduleDelete = mappings.get(MENU_LABEL_REPORTS_SCHEDULE_DELETE);
		labelReportsQueue = mappings.get(MENU_LABEL_REPORTS_QUEUE);
		labelReportsPolicy = mappings.get(MENU_LABEL_REPORTS_POLICY);
		labelReportsMonitorWeb = mappings.get(MENU_LABEL_REPORTS_MONITOR_WEB);
		labelReportsMonitorWebSetup = mappings.get(MENU_LABEL_REPORTS_MONITOR_WEB_SETUP);
		labelReportsMonitorWebViewer = mappings.get(MENU_LABEL_REPORTS_MONITOR_WEB_VIEWER);
		labelReportsMonitorProtocol = mappings.get(MENU_LABEL_REPORTS_MONITOR_PROTOCOL);
		labelReportsMonitorProtocolSetup = mappings.get(MENU_LABEL_REPORTS_MONITOR_PROTOCOL_SETUP);
		labelReportsMonitorProtocolViewer = mappings.get(MENU_LABEL_REPORTS_MONITOR_PROTOCOL_VIEWER);
		labelReportsDashboard = mappings.get(MENU_LABEL_REPORTS_DASHBOARD);
		labelLogout = mappings.get(MENU_LABEL_LOGOUT);
		labelHelp = mappings.get(MENU_LABEL_HELP);
		labelHelpUpgradeOptions = mappings.get(MENU_LABEL_HELP_UPGRADEOPTIONS);
		labelHelpSystemInformation = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION);
		labelHelpSystemInformationSystemStatus = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_SYSTEMSTATUS);
		labelHelpSystemInformationSampleReports = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_SAMPLEREPORTS);
		labelHelpSystemInformationFilterStatus = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_FILTERSTATUS);
		labelHelpSystemInformationServerInfo = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_SERVERINFO);
		labelHelpSystemInformationCheckUrl = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_CHECKURL);
		labelHelpSystemInformationProxyInformation = mappings.get(MENU_LABEL_HELP_SYSTEMINFORMATION_PROXYINFORMATION);
		labelHelpProfiling = mappings.get(MENU_LABEL_HELP_PROFILING);
		labelHelpOnlineResources = mappings.get(MENU_LABEL_HELP_ONLINERESOURCES);
		labelHelpDocumentation = mappings.get(MENU_LABEL_HELP_DOCUMENTATION);
		labelHelpForum = mappings.get(MENU_LABEL_HELP_FORUM);
		labelHelpDocumentationQuickStart = mappings.get(MENU_LABEL_HELP_DOCUMENTATION_QUICKSTART);
		labelHelpDocumentationReleaseNotes = mappings.get(MENU_LABEL_HELP_DOCUMENTATION_RELEASENOTES);
		labelHelpDocumentationVendorHome = mappings.get(MENU_LABEL_HELP_DOCUMENTATION_VENDOR_HOME);
		labelHelpDocumentationVendorNews = mappings.get(MENU_LABEL_HELP_DOCUMENTATION_VENDOR_NEWS);
		labelHelpAbout = mappings.get(MENU_LABEL_HELP_ABOUT);
	}
	
	/**
	 * Rebuilds all three cached menus from the current static templates and labels. Calling it
	 * again after the labels change regenerates the HTML without reloading any properties.
	 */
	public void buildMenus() {
		
		adminMenu = buildAdminMenu();
		operatorMenu = buildOperatorMenu();
		dashboardMenu = buildDashboardMenu();
		
		// Each log call is guarded by its level check, so the large menu strings are only
		// concatenated when that level is enabled.
		if(logging.getInstance().pminReady()){
			// The filter type is passed through RotCipher.rot13Alt before it appears in the log.
			logging.getInstance().pmin(logTag , "buildMenus" , "Built Menus for (" + RotCipher.rot13Alt(config.getFilterType()) + ")");
		}		  
		
		if(logging.getInstance().pmedReady()){
			logging.getInstance().pmed(logTag , "buildMenus" , "Dashboard Menu (" + dashboardMenu + ")");
		}

		if(logging.getInstance().pmedReady()){
			logging.getInstance().pmed(logTag , "buildMenus" , "Operator Menu (" + operatorMenu + ")");
		}		  

		if(logging.getInstance().pmedReady()){
			logging.getInstance().pmed(logTag , "buildMenus" , "Administrator Menu (" + adminMenu + ")");
		}
	}
	
	/**
	 * The dashboard menu is hard-coded HTML with fixed English labels and paths. It uses only the
	 * shared header and footer from the properties.
	 */
	private String buildDashboardMenu() {
		StringBuffer sb = new StringBuffer();
		if(logging.getInstance().pminReady()){
			logging.getInstance().pmin(logTag , "buildDashboardMenu" , "Building admin menu for product(" + RotCipher.rot13Alt(config.getFilterType()) + ")");
		}		  
		
		sb.append(menuHeader);
		
		// target="_parent" makes each link load in the parent frame instead of the menu frame.
		sb.append("<li><a href=\"/reports/dashboard/index.html\" target=\"_parent\">Home</a></li>\n");
		sb.append("<li><a href=\"#\">Top</a><ul>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/top/users/index.html\" target=\"_parent\">Users</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/top/groups/index.html\" target=\"_parent\">Groups</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/top/categories/index.html\" target=\"_parent\">Categories</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/top/classifications/index.html\" target=\"_parent\">Classifications</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/top/sites/index.html\" target=\"_parent\">Sites</a></li>\n");
		sb.append("</ul></li>\n");
		sb.append("<li><a href=\"#\">Trend</a><ul>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/trend/users/index.html\" target=\"_parent\">Users</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/trend/groups/index.html\" target=\"_parent\">Groups</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/trend/categories/index.html\" target=\"_parent\">Categories</a></li>\n");
		sb.append("\t<li><a href=\"/reports/dashboard/trend/classifications/index.html\" target=\"_parent\">Classifications</a></li>\n");
		sb.append("</ul></li>\n");
		
		sb.append(menuFooter);
		return sb.toString();
	}
	
	/**
	 * Admin and operator menus call the same section builders in the same order. The mode argument
	 * alone decides which items each section emits.
	 */
	private String buildAdminMenu() {
		
		StringBuffer sb = new StringBuffer();
		if(logging.getInstance().pminReady()){
			logging.getInstance().pmin(logTag , "buildAdminMenu" , "Building admin menu for product(" + RotCipher.rot13Alt(config.getFilterType()) + ")");
		}		  
		
		sb.append(menuHeader);
		
		// The order of these appends is the left-to-right order of the menus on the page.
		sb.append(buildQuickStartMenu(MODE_ADMIN));
		sb.append(buildLogfilesMenu(MODE_ADMIN));
		sb.append(buildSetupMenu(MODE_ADMIN));
		sb.append(buildAdvancedSettingsMenu(MODE_ADMIN));
		sb.append(buildAdministrationMenu(MODE_ADMIN));
		sb.append(buildReportsMenu(MODE_ADMIN));
		sb.append(buildLogoutMenu(MODE_ADMIN));
		sb.append(buildHelpMenu(MODE_ADMIN));

		sb.append(menuFooter);
		return sb.toString();
		
	}
	
	private String buildOperatorMenu() {

		StringBuffer sb = new StringBuffer();
		if(logging.getInstance().pminReady()){
			logging.getInstance().pmin(logTag , "buildOperatorMenu" , "Building operator menu for product(" + RotCipher.rot13Alt(config.getFilterType()) + ")");
		}		  

		sb.append(menuHeader);
		
		sb.append(buildQuickStartMenu(MODE_OPERATOR));
		sb.append(buildLogfilesMenu(MODE_OPERATOR));
		sb.append(buildSetupMenu(MODE_OPERATOR));
		sb.append(buildAdvancedSettingsMenu(MODE_OPERATOR));
		sb.append(buildAdministrationMenu(MODE_OPERATOR));
		sb.append(buildReportsMenu(MODE_OPERATOR));
		sb.append(buildLogoutMenu(MODE_OPERATOR));
		sb.append(buildHelpMenu(MODE_OPERATOR));

		sb.append(menuFooter);
		return sb.toString();
	}	
	
	/**
	 * Builds the HTML for the QuickStart menu
	 */
	private StringBuffer buildQuickStartMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();
		
		// Only quickStart is null-checked. quickStartHeader and quickStartFooter are dereferenced
		// as well, so they must be loaded whenever quickStart is.
		if ((quickStart != null) && (menuMode == MODE_ADMIN)) {
			if(!cfsCfgMaster.licenseFeatures.isGatewayProduct()){
				sb.append(quickStartHeader.toString());
				
				// Slots are positional {n} placeholders in the template. This template uses {1},
				// {3}, {4} and {5}; slots 0 and 2 stay null.
				Object[] ary = new Object[6];
				ary[1] = labelQuickStart;
				ary[3] = toLinkPath(labelHelp);
				ary[4] = toLinkPath(labelQuickStart);
				// Slot 5 is the product name plus its suffix, converted by toLinkPath into a
				// lowercase path segment.
				ary[5] = toLinkPath(cfsCfgMaster.licenseFeatures.getProductName() + cfsCfgMaster.licenseFeatures.getProductSuffix());
				// Appliance products whose serial number passes the appliance check get "ap"
				// appended. For example, a slot value of "abc" becomes "abcap".
				if (cfsCfgMaster.licenseFeatures.isApplianceProduct() && LicenseKey.isApplianceSerialNumber(config.getSerialNumber())) {
					ary[5] = (String) ary[5] + "ap";
				}
				sb.append(utilProperties.format(quickStart.toString(), ary));
		
				sb.append(quickStartFooter.toString());
			}
		}
		return sb;
	}
	
	/**
	 * Builds the HTML for the Logfiles menu
	 */
	private StringBuffer buildLogfilesMenu(int menuMode) {

		StringBuffer sb = new StringBuffer();
		
		// The Logfiles section is emitted only in admin mode; operators get an empty buffer.
		if ((logfilesMenu != null) && (menuMode == MODE_ADMIN)) {
			sb.append(logfilesHeader.toString());
			
			// Logfile templates use {2} for the label, {4} for the path and {5} for the page name.
			// The same array is reused for every item, so each item overwrites those three slots.
			Object[] ary = new Object[7];
			ary[2] = labelLogfiles;			
			ary[4] = toLinkPath(labelLogfiles);
			// Here "index" is set raw while later items use toLinkPath("index"). Both produce the
			// lowercase "index" for the page name.
			ary[5] = "index";
			sb.append(utilProperties.format(logfilesMenu.toString(), ary));

			ary[2] = labelLogfilesSetup;
			// Sub-item paths join parent and child labels with "/", then toLinkPath lowercases the
			// result, for example "logfiles/setup".
			ary[4] = toLinkPath(labelLogfiles + "/" + labelLogfilesSetup);
			ary[5] = toLinkPath("index");
			sb.append(utilProperties.format(logfilesSetup.toString(), ary));

			if(!cfsCfgMaster.licenseFeatures.isGatewayProduct()){
				ary[2] = labelLogfilesViewer;
				ary[4] = toLinkPath(labelLogfiles + "/" + labelLogfilesViewer);
				ary[5] = toLinkPath("index");			
				sb.append(utilProperties.format(logfilesViewer.toString(), ary));
			}

			// Revalidate appears only on non-gateway products when this node is the primary.
			if((!cfsCfgMaster.licenseFeatures.isGatewayProduct()) &&
					array.getInstance().isPrimary()) {
				ary[2] = labelLogfilesRevalidate;
				ary[4] = toLinkPath(labelLogfiles + "/" + labelLogfilesRevalidate);
				ary[5] = toLinkPath("index");			
				sb.append(utilProperties.format(logfilesRevalidate.toString(), ary));
			}

			// Data Manager is hidden on gateway products, and on appliance products when this node
			// is a secondary. Non-appliance products show it regardless of the node's role.
			if((!cfsCfgMaster.licenseFeatures.isGatewayProduct()) &&
					(!cfsCfgMaster.licenseFeatures.isApplianceProduct() || 
							!array.getInstance().isSecondary())) {
				ary[2] = labelLogfilesDataManager;
				ary[4] = toLinkPath(labelLogfiles + "/" + labelLogfilesDataManager);				
				ary[5] = toLinkPath("index");
				sb.append(utilProperties.format(logfilesDataManager.toString(), ary));
			}
			sb.append(logfilesFooter.toString());
		}
		
		return sb;
	}

	/**
	 * Builds the HTML for the Setup menu
	 */
	private StringBuffer buildSetupMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();
		
		if ((setupMenu != null) && (menuMode == MODE_ADMIN)) {
			sb.append(setupHeader.toString());
			
			// The setup template uses {1}, {3} and {4}, so this array needs only five slots.
			Object[] ary = new Object[5];
			ary[1] = labelSetup;
			ary[3] = toLinkPath(labelSetup);
			ary[4] = "index";
			sb.append(utilProperties.format(setupMenu.toString(), ary));
			
			sb.append(setupFooter.toString());
		}
		
		return sb;
	}

	/**
	 * Builds the HTML for the Advanced Settings menu
	 */
	private StringBuffer buildAdvancedSettingsMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();
		
		if ((advancedMenu != null) && (menuMode == MODE_ADMIN)) {
			sb.append(advancedHeader.toString());

			Object[] ary = new Object[7];

			// These first three assignments are repeated just below. Only ary[5] = "" survives
			// into the top-level menu line, so that line's {5} renders empty.
			ary[2] = labelAdvancedSettings;			
			ary[4] = toLinkPath(labelAdvancedSettings);
			ary[5] = "";

			ary[2] = labelAdvancedSettings;			
			ary[4] = toLinkPath(labelAdvancedSettings);
			sb.append(utilProperties.format(advancedMenu.toString(), ary));
						
			ary[2] = labelAdvancedCategorySetup;
			ary[4] = toLinkPath(labelAdvancedSettings + "/" + labelAdvancedCategorySetup);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(advancedCategorySetup.toString(), ary));

			// Filter Settings needs a filtering licence: either an installed filter plugin, or a
			// filter or filter-only product. Within that, only the primary node shows it.
			if ((cfsCfgMaster.licenseFeatures.isFilterPluginProduct() &&
					config.isFilterPluginInstalled2()) || 
							cfsCfgMaster.licenseFeatures.isFilterProduct() ||
							cfsCfgMaster.licenseFeatures.isFilterOnlyProduct()) {		
				if (array.getInstance().isPrimary()) {
					ary[2] = labelAdvancedFilterSettings;
					ary[4] = toLinkPath(labelAdvancedSettings + "/" + labelAdvancedFilterSettings);
					ary[5] = toLinkPath("index");			
					sb.append(utilProperties.format(advancedFilterSettings.toString(), ary));	
				}
			}
			ary[2] = labelAdvancedGai;
			ary[4] = toLinkPath(labelAdvancedSettings + "/" + labelAdvancedGai);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(advancedGai.toString(), ary));

			if ((!cfsCfgMaster.licenseFeatures.isGatewayProduct()) &&
					array.getInstance().isPrimary()) {
				ary[2] = labelAdvancedLanguageSettings;
				ary[4] = toLinkPath(labelAdvancedSettings + "/" + labelAdvancedLanguageSettings + "/" + labelAdvancedLanguageSettingsLanguage);
				ary[5] = toLinkPath("index");			
				sb.append(utilProperties.format(advancedLanguageSettings.toString(), ary));
			}

			if (cfsCfgMaster.licenseFeatures.isGatewayProduct() ||
					cfsCfgMaster.licenseFeatures.isProxyProduct()) {
				// The Proxy Settings label and its path segment are fixed text here, not the
				// labelAdvancedProxySettings value, so renaming that label does not affect this
				// link.
				ary[2] = "Proxy Settings";
				ary[4] = toLinkPath(labelAdvancedSettings + "/" + "proxysettings");
				ary[5] = toLinkPath("index");			
				// This item uses an inline template instead of a property, with the same
				// {4}/{5}/{2} slot layout as the other items.
				sb.append(utilProperties.format("<li><a href=\"/{4}/{5}.html\" target=\"_parent\">{2}</a></li>\n", ary));
			
			}
			if ((!cfsCfgMaster.licenseFeatures.isGatewayProduct()) &&
					array.getInstance().isPrimary()) {
				ary[2] = labelAdvancedReportSettings;
				ary[4] = toLinkPath(labelAdvancedSettings + "/" + labelAdvancedReportSettings);
				ary[5] = toLinkPath("index");			
				sb.append(utilProperties.format(advancedReportSettings.toString(), ary));	
			}
						
			sb.append(advancedFooter.toString());
		}
		
		return sb;
	}
	
	/**
	 * Builds the HTML for the Administration menu
	 */
	private StringBuffer buildAdministrationMenu(int menuMode ) {
		
		// This name is used only as the method tag in the debug log message below.
		String methodName = "buildMenuHtmlAdministration";
		
		StringBuffer sb = new StringBuffer();

		// Administration appears in both modes. The mode only decides which items follow the
		// header.
		if (administrationMenu != null) {
			sb.append(administrationHeader.toString());

			if (menuMode == MODE_ADMIN) {
				Object[] ary = new Object[7];

				ary[2] = labelAdministration;
				ary[4] = toLinkPath(labelAdministration);
				ary[5] = "";

				ary[2] = labelAdministration;
				ary[4] = toLinkPath(labelAdministration);
				sb.append(utilProperties.format(administrationMenu.toString(), ary));
				
				ary[2] = labelAdministrationAccessAccounts;
			  // On gateway products the Access Accounts link goes to the modify page with an
			  // "admin" query string; elsewhere it goes to the section index. Slot 4 carries the
			  // full page path, and slot 5 is still "" from the header step.
			  if(cfsCfgMaster.licenseFeatures.isGatewayProduct()){
		       	ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationAccessAccounts + "/modify/" + "index.html?admin");
				   sb.append(utilProperties.format(administrationAccessAccounts.toString(), ary));
	        }
        else{
			  	ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationAccessAccounts + "/" + "index.html");
				  sb.append(utilProperties.format(administrationAccessAccounts.toString(), ary));
  	    }

				ary[2] = labelAdministrationJobQueue;
				ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationJobQueue + "/" + labelAdministrationJobQueueViewer);
				ary[5] = toLinkPath("index");
				String la = SystemUtils.getLocalAddress();
				ary[6] = (la != null) ? la.replace('.', '0') : "4";

				sb.append(utilProperties.format(administrationJobQueue.toString(), ary));

				// The firewall item appears only on gateway products that are not bridged. It is
				// rendered with the network template but given the firewall label and path.
				if ((cfsCfgMaster.licenseFeatures.isGatewayProduct()) &&
						(!NetworkManager.getInstance().getNetworkSystem().isBridged())) {
					ary[2] = labelAdministrationFirewall;
					ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationFirewall);
					ary[5] = toLinkPath("index");
					sb.append(utilProperties.format(administrationNetwork.toString(), ary));
				}

				ary[2] = labelAdministrationProductUpdate;
				ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationProductUpdate);
				ary[5] = toLinkPath("index");
				sb.append(utilProperties.format(administrationProductUpdate.toString(), ary));

				ary[2] = labelAdministrationProductNews;
				ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationProductNews);
				ary[5] = toLinkPath("index");
				sb.append(utilProperties.format(administrationProductNews.toString(), ary));

				// Restore is offered only when isSolitary() holds for this node.
				if(array.getInstance().isSolitary()){
					ary[2] = labelAdministrationRestore;
					ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationRestore);
					ary[5] = toLinkPath("index");
					sb.append(utilProperties.format(administrationRestore.toString(), ary));
				}

				ary[2] = labelAdministrationUrlList;
				ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationUrlList);
				ary[5] = toLinkPath("index");
				sb.append(utilProperties.format(administrationUrlList.toString(), ary));

				// Shutdown and Client appear only on gateway products. The Client path segment is
				// the fixed text "client", not a label.
				if(cfsCfgMaster.licenseFeatures.isGatewayProduct()){
					ary[2] = labelAdministrationShutdown;
					ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationShutdown);
					ary[5] = toLinkPath("index");
					sb.append(utilProperties.format(administrationShutdown.toString(), ary));
					
					ary[2] = labelAdministrationClient;
					ary[4] = toLinkPath(labelAdministration + "/" + "client");
					ary[5] = toLinkPath("index");
					sb.append(utilProperties.format(administrationClient.toString(), ary));
				}
			} else {
				//operator mode
					Object[] ary = new Object[7];
					ary[2] = labelAdministration;
					ary[4] = toLinkPath(labelAdministration);
					ary[5] = "";

				ary[2] = labelAdministration;
				ary[4] = toLinkPath(labelAdministration);
				sb.append(utilProperties.format(administrationMenu.toString(), ary));
				
					ary[2] = labelAdministrationJobQueue;
					ary[4] = toLinkPath(labelAdministration + "/" + labelAdministrationJobQueue + "/" + labelAdministrationJobQueueViewer);
					ary[5] = toLinkPath("index");
					String la = SystemUtils.getLocalAddress();
					ary[6] = (la != null) ? la.replace('.', '0') : "4";

					// Logs slot 6 next to the raw address so the '.'-to-'0' mapping can be checked
					// at debug level.
					if(logging.getInstance().pdebugReady()){
						logging.getInstance().pdebug(logTag, methodName, "ARG6 (" + ary[6] + "), la (" + la + ")");
					}
					sb.append(utilProperties.format(administrationJobQueue.toString(), ary));
			}

			sb.append(administrationFooter.toString());
		}

		return sb;
	}

	/**
	 * Builds the HTML for the Reports menu
	 */
	private StringBuffer buildReportsMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();

		// Reports appears in both modes. Dashboard, Web Monitor and Protocol Monitor are further
		// limited to admin mode below.
		if (reportsMenu != null) {
			sb.append(reportsHeader.toString());

			Object[] ary = new Object[7];
			ary[2] = labelReports;			
			ary[4] = toLinkPath(labelReports);
			ary[5] = "";

			ary[2] = labelReports;			
			ary[4] = toLinkPath(labelReports);
			sb.append(utilProperties.format(reportsMenu.toString(), ary));
						
			// Every branch of this condition requires admin mode. Appliance and filter-plugin
			// products also need the primary node; proxy products do not.
			if(((cfsCfgMaster.licenseFeatures.isApplianceProduct() && array.getInstance().isPrimary()) && (menuMode == MODE_ADMIN)) ||
					((cfsCfgMaster.licenseFeatures.isFilterPluginProduct() && array.getInstance().isPrimary()) && (menuMode == MODE_ADMIN)) ||
					(cfsCfgMaster.licenseFeatures.isProxyProduct() && (menuMode == MODE_ADMIN))) {
				
				// Slots 1, 3, 4 and 5 are set here without clearing slot 2, because the inline
				// templates below only read {1}, {3}, {4} and {5}.
				ary[1] = "Dashboard";
				ary[3] = toLinkPath("Reports");
				ary[4] = toLinkPath("Dashboard");
				ary[5] = toLinkPath("index");
			
				// While data is importing, the dashboard opens through the popUpDashboard script
				// instead of a plain link.
				if(config.isImportingData()){
					sb.append(utilProperties.format("<li><a href=\"javascript:popUpDashboard('/{3}/{4}/{5}.html',7, 775)\" " +
						"target=\"_parent\">{1}</a></li>\n", ary));	
				} else{
					sb.append(utilProperties.format("<li><a href=\"/{3}/{4}/{5}.html\">{1}</a></li>\n", ary));	
				}
			}

			if (menuMode == MODE_ADMIN) {
				if (cfsCfgMaster.licenseFeatures.isGatewayProduct() ||
						cfsCfgMaster.licenseFeatures.isProxyProduct()) {
					// Web Monitor appears for gateway or proxy products; Protocol Monitor only for
					// gateway products.
					ary[2] = labelReportsMonitorWeb;
					ary[4] = toLinkPath(labelReports + "/" + labelReportsMonitorWeb + "/" + labelReportsMonitorWebSetup);
					ary[5] = toLinkPath("index");			
					sb.append(utilProperties.format(reportsMonitorWeb.toString(), ary));

					if (cfsCfgMaster.licenseFeatures.isGatewayProduct()) {
						ary[2] = labelReportsMonitorProtocol;
						ary[4] = toLinkPath(labelReports + "/" + labelReportsMonitorProtocol + "/" + labelReportsMonitorProtocolSetup);
						ary[5] = toLinkPath("index");			
						sb.append(utilProperties.format(reportsMonitorProtocol.toString(), ary));
					}
				}
			}

			// Manual reports and report schedules appear only on the primary node and never on
			// filter-only products.
			if (!cfsCfgMaster.licenseFeatures.isFilterOnlyProduct() &&
					array.getInstance().isPrimary()) {
				ary[2] = labelReportsManual;
				ary[4] = toLinkPath(labelReports + "/" + labelReportsManual);
				ary[5] = toLinkPath("index");
				sb.append(utilProperties.format(reportsManual.toString(), ary));
			}

			if (!cfsCfgMaster.licenseFeatures.isFilterOnlyProduct() &&
					array.getInstance().isPrimary()) {

				ary[2] = labelReportsSchedule;
				// Schedule splits its path differently from other items: {4} is only the reports
				// segment and {5} carries "schedule/index". The template must join them to form
				// the same URL shape as the others.
				ary[4] = toLinkPath(labelReports);
				ary[5] = toLinkPath(labelReportsSchedule + "/" + "index");		
				sb.append(utilProperties.format(reportsSchedule.toString(), ary));
			}

			// Policy appears in both modes and on all products whenever the Reports section is
			// built.
			ary[2] = labelReportsPolicy;
			ary[4] = toLinkPath(labelReports + "/" + labelReportsPolicy);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(reportsPolicy.toString(), ary));

			sb.append(reportsFooter.toString());
		}

		return sb;
	}
	
	/**
	 * Builds the HTML for the Logout menu
	 */
	private StringBuffer buildLogoutMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();

		if (logoutMenu != null) {
			sb.append(logoutHeader.toString());

			// The logout template reads {1} and {3}, so four slots suffice.
			Object[] ary = new Object[4];
			ary[1] = labelLogout;			
			ary[3] = toLinkPath(labelLogout);
			sb.append(utilProperties.format(logoutMenu.toString(), ary));

			sb.append(logoutFooter.toString());
		}

		return sb;
	}

	/**
	 * Builds the HTML for the Help menu
	 */
	private StringBuffer buildHelpMenu(int menuMode) {
		
		StringBuffer sb = new StringBuffer();

		if (helpMenu != null) {
			sb.append(helpHeader.toString());

			// The forum URL comes from the licence features and goes into slot 4 unchanged. It is
			// not lowercased by toLinkPath, and slot 5 stays "" from the header step.
			String forumUrl = cfsCfgMaster.licenseFeatures.getForumUrl();
			
			Object[] ary = new Object[7];
			ary[2] = labelHelp;			
			ary[4] = toLinkPath(labelHelp);
			ary[5] = "";

			ary[2] = labelHelp;			
			ary[4] = toLinkPath(labelHelp);
			sb.append(utilProperties.format(helpMenu.toString(), ary));
						
	 	  	ary[2] = labelHelpDocumentation;
			ary[4] = toLinkPath(labelHelp + "/" + labelHelpDocumentation);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(helpDocumentation.toString(), ary));

	 	  	ary[2] = labelHelpForum;
			ary[4] = forumUrl;			
			sb.append(utilProperties.format(helpForum.toString(), ary));
			
			ary[2] = labelHelpOnlineResources;
			ary[4] = toLinkPath(labelHelp + "/" + labelHelpOnlineResources);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(helpOnlineResources.toString(), ary));
			
	 	  	ary[2] = labelHelpSystemInformation;
			ary[4] = toLinkPath(labelHelp + "/" + labelHelpSystemInformation);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(helpSystemInformation.toString(), ary));

			// Profiling is offered only in admin mode.
			if (menuMode == MODE_ADMIN) {
				ary[2] = labelHelpProfiling;
				ary[4] = toLinkPath(labelHelp + "/" + labelHelpProfiling);
				ary[5] = toLinkPath("index");			
				sb.append(utilProperties.format(helpProfiling.toString(), ary));
			}
			
			ary[2] = labelHelpAbout;
			ary[4] = toLinkPath(labelHelp + "/" + labelHelpAbout);
			ary[5] = toLinkPath("index");			
			sb.append(utilProperties.format(helpAbout.toString(), ary));
			
			sb.append(helpFooter.toString());
		}

		return sb;
	}
	
	/**
	 * Joins the tokens of the text through TokenUtils.concatenateTokens, then lowercases the
	 * result. Menu labels become URL path segments this way, so a label change moves the link
	 * target.
	 */
	public static final String toLinkPath(String text) {
		text = StringUtil.concatenateTokens(text, " ").toLowerCase();
		return text;
	}
	
    /**
     * MODE_ADMIN returns the admin menu and MODE_DASHBOARD the dashboard menu. Any other value,
     * including an unknown one, returns the operator menu. All three are null until init or
     * buildMenus has run.
     */
    public static String getMenuHtml(int mode) {
    	
    	String menuHtml = null;
    	
        if (mode == MODE_ADMIN) {
            menuHtml = adminMenu;
        }
        else if (mode == MODE_DASHBOARD) {
            menuHtml = dashboardMenu;
        }
        else {
            menuHtml = operatorMenu;
        }
        
        return menuHtml;
    }
    

	

	/*
	 * Menus, link paths, transaction values and keys that the screens ask for under these names.
	 * The link paths are the URL segments of the page map in PageLoader; toLinkPath lowercases
	 * them.
	 */

	/** The menu for an account type (0 administrator, 2 dashboard, else operator). */
	public String buildMenu(int accountType) { return getMenuHtml(accountType); }
	public String menuFor(int accountType) { return getMenuHtml(accountType); }
	public String styleFor(int accountType) { return getMenuHtml(accountType); }
	public String getAccountLabel(int accountType) { return getMenuHtml(accountType); }
	public static String toLinkPath(int accountType) { return getMenuHtml(accountType); }

	/** The help link of a screen, from its help path. */
	public static String getMenuHtml(String helpPath) { return toLinkPath(helpPath); }
	public static String getMenuHeading(String helpPath) { return toLinkPath(helpPath); }

	// common: the group and ID dialogs
	public static final String COMMON_SEGMENT = "common";
	public static final String SELECTOR_SEGMENT = "selector";
	public static final String GAI_SELECTOR_SEGMENT = "gaiselector";
	public static final String GAI_MANAGER_SEGMENT = "gaimanager";
	public static final String SINGLE_SEGMENT = "single";
	public static final String MULTIPLE_SEGMENT = "multiple";
	public static final String GAI_SEGMENT = "gai";
	public static final String GROUPS_SEGMENT = "groups";
	public static final String IDS_SEGMENT = "ids";
	public static final String SEARCH_SEGMENT = "search";
	public static final String ADD_SEGMENT = "add";
	public static final String DELETE_SEGMENT = "delete";
	public static final String MOVE_SEGMENT = "move";
	public static final String PROPERTIES_SEGMENT = "properties";
	public static final String MENU_ADVANCED_SETTINGS = "/advancedsettings/groupsandids/index.html";
	public static final String ungroupedIdsKey = "/advancedsettings/groupsandids/index.html";
	// The report types of the ungrouped IDs reports, which a schedule without groups or IDs runs
	// for the Ungrouped IDs group (ScheduleUtils.convertToIdentities).
	public static final String ungroupedReportType = "Ungrouped IDs";
	public static final String ungroupedDetailReportType = "Ungrouped IDs Detail";
	public static final String ungroupedSummaryReportType = "Ungrouped IDs Summary";
	public static final String ungroupedListReportType = "Ungrouped IDs List";
	public static final String menuKey = "/advancedsettings/groupsandids/index.html";
	public static final String groupsValueKey = "/advancedsettings/groupsandids/index.html";
	public static final String h5 = "/advancedsettings/groupsandids/index.html";
	public static final String titleMenuId = "/advancedsettings/groupsandids/index.html";
	public static final String GROUP_ID_KEY = "groupid";
	public static final String groupSessionKey = "group";
	public static final String selectedGai = "group";
	public static final String ip = "group";
	public static final String groupsKey = "COMMON";
	public static final String jobKey = "GAIMANAGER";
	public static final String linkKey = "INQUEUE";
	public static final String resultKey = "RESULT";
	public static final String CURRENT_VIEW = "";
	public static final String CURRENT_PAGE = "";
	public static final String titleLink = "/setup/array/index.html";

	// help
	public static final String helpPath = "help";
	public static final String systemInformationPath = "systeminformation";
	public static final String systemStatusPath = "systemstatus";
	public static final String filterStatusPath = "filterstatus";
	public static final String serverInfoPath = "serverinformation";
	public static final String proxyInfoPath = "proxyinformation";
	public static final String checkUrlPath = "proxytest";
	public static final String sampleReportsPath = "samplereports";
	public static final String queryPath = "/help/systeminformation/query/index.html";
	public static final String queryLinkPath = "/help/systeminformation/query/index.html";
	public static final String clientInfoLinkPath = "/help/systeminformation/clientinformation/index.html";
	public static final String CLIENT_INFORMATION_MENU = "/help/systeminformation/clientinformation/index.html";
	public static final String FILTER_STATUS_MENU = "/help/systeminformation/filterstatus/index.html";
	public static final String systemCheckLinkPath = "/help/systeminformation/index.html";
	public static final String proxyInfoLinkPath = "/help/systeminformation/proxyinformation/index.html";
	public static final String linkPathKey = "/help/systeminformation/index.html";
	public static final String helpLinkPath = "/help/profiling/index.html";
	public static final String helpValue = "PROFILING";
	public static final String defaultLinkPath = "/help/profiling/index.html";
	public static final String defaultLinkValue = "PROFILING";
	public static final String LEFT_PANEL = "/help/documentation/index.html";
	public static final String DEFAULT_MENU = "/help/upgradeoptions/index.html";
	public static final String helpRootPath = "Help";
	public static final String systemInfoTitle = "System Information";
	public static final String systemStatusTitle = "System Status";
	public static final String sampleReportsTitle = "Sample Reports";

	// login results (system status) links
	public static final String adminPath = "setup";
	public static final String memorySettingsPath = "memory";
	public static final String downloadSettingsPath = "downloadsettings";
	public static final String appPath = "reports";
	public static final String webMonitorPath = "realtime";
	public static final String webMonitorIndex = "viewer/proxy";
	public static final String requestPath = "manual";
	public static final String sampleRequestParams = "sample=true";
	public static final String listsPath = "administration";
	public static final String listUpdatePath = "urllist";
	public static final String smartFilterPath = "standardlist";
	public static final String downloadPath = "download";
	public static final String downloadIndex = "manual";

	// setup: the wizard's links and the transaction values its forms post
	public static final String helpDirectory = "setup";
	public static final String emailSection = "email";
	public static final String memorySection = "memory";
	public static final String licenseSection = "license";
	public static final String filteringSection = "filtering";
	public static final String networkSection = "network";
	public static final String downloadSection = "downloadsettings";
	public static final String SETUP = "setup";
	public static final String EMAIL = "email";
	public static final String DOWNLOAD_SETTINGS = "downloadsettings";
	public static final String DOWNLOAD_SETTINGS_HELP = "/setup/downloadsettings/index.html";
	public static final String MENU_SETUP = "SETUP";
	public static final String MENU_SETUP_NETWORK = "NETWORK";
	public static final String MENU_ADMINISTRATION = "SETUP";
	public static final String HIDDEN_FIELD_1 = "SETUP";
	public static final String HIDDEN_FIELD_2 = "LICENSE";
	public static final String HIDDEN_FIELD_3 = "MEMORY";
	public static final String DHCP_MENU_L1 = "SETUP";
	public static final String DHCP_MENU_L2 = "NETWORK";
	public static final String DHCP_MENU_L3 = "DHCP";
	public static final String setupRow = "SETUP";
	public static final String emailRow = "EMAIL";
	public static final String filteringRow = "FILTERING";
	public static final String rowValue = "DOWNLOADSETTINGS";
	public static final String ROW_L1_VALUE = "SETUP";
	public static final String ROW_L2_VALUE = "PROXY";
	public static final String PROXY_ADV_ROW_L1 = "SETUP";
	public static final String PROXY_ADV_ROW_L2 = "PROXY";
	public static final String SECURE_BROWSER_ROW_L1 = "SECUREBROWSER";
	public static final String reportFilenameFormatKey = "SETUP";
	public static final String saveReportDirectoryKey = "ARRAY";
	public static final String downloadHourAmPmKey = "SETUP";
	public static final String ftpProxyServerKey = "NETWORK";
	public static final String howToCategorizeKey = "BRIDGING";

	// report requests: the L3/L4 values the report forms post
	public static final String negateGenerationFlag = "NEGATEGENERATION";
	public static final String negateDeliveryFlag = "NEGATEDELIVERY";
	public static final String negateScheduleFlag = "NEGATESCHEDULE";
	public static final String oldCategoriesFlag = "OLDCATEGORIES";
	public static final String defaultCategoriesFlag = "DEFAULTCATEGORIES";
	public static final String categoryGroupFlag = "CATEGORYGROUP";
	public static final String domainGroupFlag = "DOMAINGROUP";
	public static final String urlListFlag = "URLLIST";

	/*
	 * The administration and advanced settings screens ask for their menus, links and the
	 * segments of their paths under these names. The segments are those of the page map in
	 * PageLoader.
	 */

	/** The menu for an account type, under the names these screens use. */
	public static String accountStyle(int accountType) { return getMenuHtml(accountType); }
	public static String accountTypeLink(int accountType) { return getMenuHtml(accountType); }
	public static String getAccountBackground(int accountType) { return getMenuHtml(accountType); }
	public static String getAccountMenuHtml(int accountType) { return getMenuHtml(accountType); }
	public static String getAccountStyle(int accountType) { return getMenuHtml(accountType); }
	public static String getBackgroundFor(int accountType) { return getMenuHtml(accountType); }
	public static String getMenuForAccountType(int accountType) { return getMenuHtml(accountType); }
	public static String lookupByAccountType(int accountType) { return getMenuHtml(accountType); }
	public static String menuForAccountType(int accountType) { return getMenuHtml(accountType); }
	public static String resolveAccountType(int accountType) { return getMenuHtml(accountType); }
	public static String styleForAccountType(int accountType) { return getMenuHtml(accountType); }
	public static String toAccountTypePath(int accountType) { return getMenuHtml(accountType); }
	public static String accountMenuGet(int accountType) { return getMenuHtml(accountType); }

	/** A link or help section from its path. */
	public static String buildUrl(String path) { return toLinkPath(path); }
	public static String makeUrl(String path) { return toLinkPath(path); }
	public static String getSectionColor(String path) { return toLinkPath(path); }
	public static String getMenuLabel(String path) { return toLinkPath(path); }
	public static String getLinkDisplayPageName(String path) { return toLinkPath(path); }

	// administration
	public static final String ADMIN_PATH = "administration";
	public static final String administrationDir = "administration";
	public static final String PATH_L1 = "administration";
	public static final String HIDDEN_KEY_ONE = "administration";
	public static final String SECTION_SEGMENT = "administration";
	public static final String ADMIN_SHUTDOWN_L1 = "administration";
	public static final String urlListRoot = "administration";
	public static final String URLLIST_DOWNLOAD_L1 = "administration";
	public static final String linkKeyOne = "administration";
	public static final String pathRoot = "administration";
	public static final String rootFolder = "administration";
	public static final String HELP_SECTION = "administration";
	public static final String restorePageLink = "administration";
	public static final String accountsReportLink = "administration";
	public static final String sectionName = "administration";
	public static final String jobQueueLevel1Id = "administration";
	public static final String PATH_L2 = "accessaccounts";
	public static final String HIDDEN_KEY_TWO = "accessaccounts";
	public static final String pageName = "accessaccounts";
	public static final String PATH_L3 = "create";
	public static final String HIDDEN_KEY_THREE = "create";
	public static final String actionName = "modify";
	public static final String FIREWALL_PATH = "firewall";
	public static final String firewallDir = "firewall";
	public static final String CREATE_PATH = "create";
	public static final String MODIFY_PATH = "modify";
	public static final String DELETE_PATH = "delete";
	public static final String forwardSingleDir = "forwardsingle";
	public static final String forwardRangeDir = "forwardrange";
	public static final String forwardAllDir = "forwardall";
	public static final String natSingleDir = "natsingle";
	public static final String natRangeDir = "natrange";
	public static final String natAllDir = "natall";
	public static final String FORWARD_MODIFY_SINGLE_PATH = "forwardall";
	public static final String FORWARD_MODIFY_NEW_PORT_PATH = "forwardsingle";
	public static final String FORWARD_MODIFY_RANGE_PATH = "forwardrange";
	public static final String NAT_MODIFY_SINGLE_PATH = "natall";
	public static final String NAT_MODIFY_NEW_PORT_PATH = "natsingle";
	public static final String NAT_MODIFY_RANGE_PATH = "natrange";
	public static final String MODULE_SEGMENT = "jobqueue";
	public static final String PAGE_SEGMENT = "jobqueue";
	public static final String PARAM_SEGMENT = "jobqueue";
	public static final String jobQueueLevel2Id = "jobqueue";
	public static final String jobQueueLevel3Id = "jobqueue";
	public static final String moduleDir = "productnews";
	public static final String setupDir = "setup";
	public static final String viewerDir = "viewer";
	public static final String MODULE_PATH = "productupdate";
	public static final String pageFolder = "productupdate";
	public static final String ADMIN_SHUTDOWN_L2 = "restartorshutdown";
	public static final String ADMIN_SHUTDOWN_L3 = "restartorshutdown";
	public static final String urlListGroup = "urllist";
	public static final String URLLIST_DOWNLOAD_L2 = "urllist";
	public static final String linkKeyTwo = "urllist";
	public static final String MENU_URL_LIST = "urllist";
	public static final String downloadGroup = "download";
	public static final String MENU_DOWNLOAD = "download";
	public static final String manualPage = "manual";
	public static final String schedulePage = "schedule";
	public static final String MENU_SCHEDULE = "schedule";
	public static final String standardListPage = "standardlist";
	public static final String MENU_STANDARD_LIST = "standardlist";
	public static final String linkKeyThree = "supplementallist";
	public static final String URLLIST_DOWNLOAD_PATH = "/administration/urllist/download";
	public static final String DOWNLOAD_SETUP_PARENT = "setup";
	public static final String DOWNLOAD_SETUP_PAGE = "downloadsettings";

	// advanced settings
	public static final String advancedSettingsDir = "advancedsettings";
	public static final String advancedSettingsPath = "advancedsettings";
	public static final String advancedSettingsSection = "advancedsettings";
	public static final String advancedSettings = "advancedsettings";
	public static final String menuAdvancedSettings = "advancedsettings";
	public static final String ADVANCED_SETTINGS_PATH = "advancedsettings";
	public static final String BASE_PATH = "advancedsettings";
	public static final String PATH_ROOT = "advancedsettings";
	public static final String MENU_KEY_1 = "advancedsettings";
	public static final String MENU_PATH_ONE = "advancedsettings";
	public static final String PATH_SEGMENT_ONE = "advancedsettings";
	public static final String PATH_ONE = "advancedsettings";
	public static final String FIRST_PATH_PART = "advancedsettings";
	public static final String firstPathSegment = "advancedsettings";
	public static final String menuLevel1 = "advancedsettings";
	public static final String menuTop = "advancedsettings";
	public static final String helpSectionKey = "advancedsettings";
	public static final String headerIconKey = "advancedsettings";
	public static final String displayPath = "advancedsettings";
	public static final String MENU_PATH_KEY = "advancedsettings";
	public static final String urlSegmentOne = "advancedsettings";
	public static final String HELP_PATH = "advancedsettings";
	public static final String BACK_LINK = "advancedsettings";
	public static final String MENU_H5 = "advancedsettings";
	public static final String HIDDEN_VALUE_A = "advancedsettings";
	public static final String categorySetupDir = "categorysetup";
	public static final String PATH_SECTION = "categorysetup";
	public static final String MENU_KEY_2 = "categorysetup";
	public static final String hiddenPath = "categorysetup";
	public static final String menuCategorySetup = "categorysetup";
	public static final String PATH_CUSTOM_CATEGORIES = "namecustom";
	public static final String menuCustomCategoryNames = "namecustom";
	public static final String PATH_CLASSIFICATION = "classification";
	public static final String MENU_KEY_4 = "classification";
	public static final String PATH_EDIT_URLS = "editurls";
	public static final String editUrlsDir = "editurls";
	public static final String PATH_CHECK_URL = "checkurl";
	public static final String MENU_KEY_3 = "checkurl";
	public static final String contentPath = "excludeurls";
	public static final String HELP_MENU_KEY_1 = "Advanced Settings";
	public static final String HELP_MENU_KEY_2 = "Category Setup";
	public static final String HELP_MENU_KEY_3 = "Check URL";
	public static final String FILTER_SETTINGS_PATH = "filtersettings";
	public static final String FILTER_PATH = "filtersettings";
	public static final String SECTION_PATH = "filtersettings";
	public static final String filterSettingsSection = "filtersettings";
	public static final String menuFilterSettings = "filtersettings";
	public static final String MENU_FILTER_SETTINGS = "filtersettings";
	public static final String MENU_ROOT_PATH = "filtersettings";
	public static final String MENU_PATH_TWO = "filtersettings";
	public static final String PATH_SEGMENT_TWO = "filtersettings";
	public static final String menuSub = "filtersettings";
	public static final String menuBarKey = "filtersettings";
	public static final String BLOCK_CATEGORIES_PATH = "blockwebcategories";
	public static final String menuBlockCategories = "blockwebcategories";
	public static final String MENU_PATH_THREE = "blockwebcategories";
	public static final String PATH_SEGMENT_THREE = "blockwebcategories";
	public static final String BLOCK_CONTENT_PATH = "blockwebcontent";
	public static final String menuPage = "blockwebcontent";
	public static final String rowL1 = "advancedsettings";
	public static final String rowL2 = "filtersettings";
	public static final String rowL3 = "blockwebcontent";
	public static final String BLOCK_PROTOCOL_PATH = "blockprotocols";
	public static final String BLOCK_PROTOCOLS_PATH = "blockprotocols";
	public static final String BLOCKING_MESSAGE_PATH = "blockingmessage";
	public static final String MENU_BLOCKING_MESSAGE = "blockingmessage";
	public static final String WEB_FILTER_PATH = "webfilter";
	public static final String SAFE_SEARCH_PATH = "safesearch";
	public static final String MENU_ITEM_ID = "editprotocols";
	public static final String sidebarKey = "blockextensions";
	public static final String footerKey = "blockinstantmessage";
	public static final String groupsAndIdsDir = "groupsandids";
	public static final String useHttpProxyKey = "groupsandids";
	public static final String GAI_PATH = "groupsandids";
	public static final String DATA_LINK = "groupsandids";
	public static final String MENU_IC = "groupsandids";
	public static final String HIDDEN_VALUE_B = "groupsandids";
	public static final String importDir = "import";
	public static final String useHttpProxyForArraysKey = "import";
	public static final String IMPORT_PATH = "import";
	public static final String SUBMIT_LINK = "import";
	public static final String MENU_ID = "import";
	public static final String HIDDEN_VALUE_C = "import";
	public static final String setupToolsDir = "setup";
	public static final String httpProxyPortKey = "activedirectory";
	public static final String httpProxyHostKey = "textfile";
	public static final String MENU_IE = "textfile";
	public static final String SETTINGS_LINK = "manualactivate";
	public static final String SCHEDULE_LINK = "schedule";
	public static final String ftpServerKey = "edit";
	public static final String ftpBoundAddressKey = "add";
	public static final String ftpBoundPortKey = "delete";
	public static final String ftpProxyKey = "move";
	public static final String ftpLoginKey = "find";
	public static final String ftpPasswordKey = "properties";
	public static final String addKey = "add";
	public static final String deleteKey = "delete";
	public static final String moveKey = "move";
	public static final String propertiesKey = "properties";
	public static final String PARAM_MAIN_KEY = "languagesettings";
	public static final String PARAM_SECOND_KEY = "language";
	public static final String urlSegmentTwo = "proxysettings";
	public static final String urlSegmentThree = "pacfile";
	public static final String urlSegmentFour = "loginnamecaching";
	public static final String reportSettingsPath = "reportsettings";
	public static final String reportSettings = "reportsettings";
	public static final String MENU_REPORT_SETTINGS = "reportsettings";
	public static final String PATH_TWO = "reportsettings";
	public static final String SECOND_PATH_PART = "reportsettings";
	public static final String secondPathSegment = "reportsettings";
	public static final String menuLevel2 = "reportsettings";
	public static final String serverPathKey = "reportsettings";
	public static final String emailSubjectServerNameKey = "reportsettings";
	public static final String reportStylePath = "reportstyle";
	public static final String MENU_REPORT_STYLE = "reportstyle";
	public static final String nameFormatPath = "filenameformat";
	public static final String adminEmailToKey = "filenameformat";
	public static final String customHeaderPath = "customheader";
	public static final String customHeader = "customheader";
	public static final String abuseThresholdsPath = "abusethresholds";
	public static final String THIRD_PATH_PART = "abusethresholds";
	public static final String thirdPathSegment = "abusethresholds";
	public static final String displayCatsPath = "displaycategories";
	public static final String PATH_THREE = "displaycategories";
	public static final String hostPathKey = "displaycategories";
	public static final String hostnameKey = "displaycategories";
	public static final String maxIdsPath = "maximumids";
	public static final String menuLevel3 = "maximumids";
	public static final String interactiveReportsPath = "interactivereports";
	public static final String advancedOptions = "advancedoptions";
	public static final String MENU_VISIT_FILTER = "visitfilter";

	/*
	 * The logfile, data manager and report screens ask for their menus, help sections, the
	 * segments of their paths (those of the page map in PageLoader), the transaction values
	 * they post and the report titles (the report type names of utilReportTypes) under these
	 * names.
	 */

	/** The menu for an account type, under the names these screens use. */
	public static String accountStyleFor(int accountType) { return getMenuHtml(accountType); }
	public static String accountTypeName(int accountType) { return getMenuHtml(accountType); }
	public static String getAccountTheme(int accountType) { return getMenuHtml(accountType); }
	public static String getLayoutValue(int accountType) { return getMenuHtml(accountType); }
	public static String getTarget(int accountType) { return getMenuHtml(accountType); }
	public static String menuGet(int accountType) { return getMenuHtml(accountType); }
	public static String toAccountLinkPath(int accountType) { return getMenuHtml(accountType); }
	public static String formatAccountType(int accountType) { return getMenuHtml(accountType); }
	/** A help section from its path. */
	public static String getMenuLogoFilename(String path) { return toLinkPath(path); }
	/** Builds the menus again, as the data manager setup does after its change. */
	public void clear() { buildMenus(); }

	// logfiles
	public static final String logfilesKey = "logfiles";
	public static final String logfilesPath = "logfiles";
	public static final String logfilesMenuPage = "logfiles";
	public static final String hiddenKeyOne = "logfiles";
	public static final String hiddenKeyTwo = "delete";
	public static final String hiddenKeyThree = "schedule";
	public static final String reportFilenameFormat = "logfiles";
	public static final String setupPagePath = "logfiles";
	public static final String logfileViewerPage = "viewer";
	public static final String browserConnectionTypeKey = "viewer";

	// logfiles, data manager
	public static final String dataManagerKey = "datamanager";
	public static final String dataManagerPath = "datamanager";
	public static final String enableKey = "setup";
	public static final String allKey = "settings";
	public static final String importKey = "importdata";
	public static final String importDataPath = "importdata";
	public static final String importManualHelp = "importdata";
	public static final String exportKey = "exportdata";
	public static final String exportPageKey = "manual";
	public static final String manualImportPath = "manual";
	public static final String importSchedulePath = "schedule";
	public static final String viewerPath = "viewer";
	public static final String deletePath = "delete";
	public static final String deleteSchedulePath = "schedule";
	public static final String ROW_L1_FIELD = "datamanager";
	public static final String ROW_L2_FIELD = "importdata";
	public static final String ROW_L3_FIELD = "schedule";
	public static final String uncompressLocationKey = "importdata";
	public static final String importDeleteScheduleTimeKey = "delete";
	public static final String importingDashboardBulkKey = "schedule";

	// reports: paths
	public static final String reportsSegment = "reports";
	public static final String reportsDir = "reports";
	public static final String REPORTS_PATH = "reports";
	public static final String rootPath = "reports";
	public static final String defaultMenuFileName = "reports";
	public static final String sapDnsDomainNameKey = "reports";
	public static final String reportLinkKey = "reports";
	public static final String realtimeHelpSection = "reports";
	public static final String menuPathInfo = "reports";
	public static final String ACCOUNT_DEFAULT_VALUE = "reports";
	public static final String menuItemInfo = "manual";
	public static final String reportTitleKey = "viewer";
	public static final String SCHEDULE_PATH = "schedule";
	public static final String scheduleDir = "schedule";
	public static final String interactiveReportHostnameKey = "schedule";
	public static final String modifyDir = "modify";
	public static final String menuParamKey = "request";
	public static final String dnsLookupKey = "delete";
	public static final String navPolicy = "policy";
	public static final String groupsSegment = "groupsandids";
	public static final String categorySegment = "classification";
	public static final String REALTIME_PATH = "webmonitor";
	public static final String proxyPath = "webmonitor";
	public static final String proxySetupPath = "webmonitor";
	public static final String firewallPath = "protocolmonitor";
	public static final String reportPath = "protocolmonitor";
	public static final String searchPath = "protocolmonitor";
	public static final String proxyDisplayPath = "setup";
	public static final String PROXY_PATH = "viewer";
	public static final String reportProxyPath = "viewer";

	// reports: the report page titles, the mode (manual or scheduled) and the schedule action
	public static final String REPORT_TITLE_PREFIX = "Reports";
	public static final String REPORT_MODE_SIMPLE = "Manual";
	public static final String DNS_HOST_MODE = "Manual";
	public static final String REPORT_MODE_TITLED = "Schedule";
	public static final String TITLE_KEY = "Create";
	public static final String reportTypeKey = "Create";
	public static final String modifyScheduleTitle = "Modify";
	public static final String acceptableVisitsTitle = "Acceptable Visits";
	public static final String ACCEPTABLE_VISITS_TITLE = "Acceptable Visits";
	public static final String acceptableVisitsName = "Acceptable Visits";
	public static final String allUserSummaryTitle = "All User Summary";
	public static final String ALL_USER_SUMMARY_TITLE = "All User Summary";
	public static final String allUserSummaryName = "All User Summary";
	public static final String categoryAuditDetailTitle = "Category Audit Detail";
	public static final String CATEGORY_AUDIT_DETAIL_TITLE = "Category Audit Detail";
	public static final String categoryAuditDetailName = "Category Audit Detail";
	public static final String categoryAuditSummaryTitle = "Category Audit Summary";
	public static final String CATEGORY_AUDIT_SUMMARY_TITLE = "Category Audit Summary";
	public static final String categoryAuditSummaryName = "Category Audit Summary";
	public static final String customCategoriesTitle = "Custom Categories";
	public static final String CUSTOM_CATEGORIES_TITLE = "Custom Categories";
	public static final String customCategoriesName = "Custom Categories";
	public static final String deniedVisitsTitle = "Denied Visits";
	public static final String DENIED_VISITS_TITLE = "Denied Visits";
	public static final String deniedVisitsName = "Denied Visits";
	public static final String legalLiabilityTitle = "Legal Liability";
	public static final String LEGAL_LIABILITY_TITLE = "Legal Liability";
	public static final String legalLiabilityName = "Legal Liability";
	public static final String networkInformationTitle = "Network Information";
	public static final String NETWORK_INFORMATION_TITLE = "Network Information";
	public static final String sapProxyChainPortKey = "Network Information";
	public static final String neutralVisitsTitle = "Neutral Visits";
	public static final String NEUTRAL_VISITS_TITLE = "Neutral Visits";
	public static final String neutralVisitsKey = "Neutral Visits";
	public static final String SITE_ANALYSIS_TITLE = "Site Analysis";
	public static final String siteAnalysisKey = "Site Analysis";
	public static final String BANDWIDTH_ANALYSIS_TITLE = "Site Analysis Bandwidth";
	public static final String SITE_ANALYSIS_BANDWIDTH_TITLE = "Site Analysis Bandwidth";
	public static final String siteAnalysisBandwidthKey = "Site Analysis Bandwidth";
	public static final String SITE_AUDIT_TITLE = "Site Audit Detail";
	public static final String SITE_AUDIT_DETAIL_TITLE = "Site Audit Detail";
	public static final String siteAuditDetailName = "Site Audit Detail";
	public static final String TOP_BANDWIDTH_TITLE = "Top Bandwidth Sites";
	public static final String TOP_BANDWIDTH_SITES_TITLE = "Top Bandwidth Sites";
	public static final String topBandwidthSitesName = "Top Bandwidth Sites";
	public static final String topNonCategorized = "Top Noncategorized Sites";
	public static final String topNonCategorizedKey = "Top Noncategorized Sites";
	public static final String topNonCategorizedName = "Top Noncategorized Sites";
	public static final String topUsers = "Top Users";
	public static final String topUsersKey = "Top Users";
	public static final String topUsersName = "Top Users";
	public static final String topWebSites = "Top Web Sites";
	public static final String topWebSitesKey = "Top Web Sites";
	public static final String topWebSitesName = "Top Web Sites";
	public static final String unacceptableVisits = "Unacceptable Visits";
	public static final String unacceptableVisitsKey = "Unacceptable Visits";
	public static final String unacceptableVisitsName = "Unacceptable Visits";
	public static final String userAuditDetail = "User Audit Detail";
	public static final String userAuditDetailKey = "User Audit Detail";
	public static final String filterKey = "User Audit Detail";
	public static final String userAuditSummary = "User Audit Summary";
	public static final String userAuditSummaryKey = "User Audit Summary";
	public static final String summaryKey = "User Audit Summary";
}
