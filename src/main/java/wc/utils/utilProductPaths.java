/*
 * Computes and holds, in static fields, the directory layout of an installation. It keeps three
 * sets of paths: relative defaults under a fixed "wc" root, working copies that reset makes
 * absolute, and '/'-separated paths for resources inside a JAR. reset(installedDirectory,
 * productName) first rebuilds the defaults for the product name through resetDefaults and copies
 * them into the working fields. It then prefixes each working field with the installation
 * directory and creates the my-files export and db folders. The get* methods return the working
 * fields, and the create*Path methods join a relative path onto one of them through createPath.
 * Every caller shares this static state and sees whatever the last reset or setter left.
 */
package wc.utils;

import java.io.File;

import wc.utils.logging.logging;

public class utilProductPaths
{
	//Constantes
	private static String CURRENT_CLASS_NAME = "utilProductPaths";
	/**
	 * Compared with FILE_SEPARATOR in createPath to detect Windows; on Windows, '/' in joined
	 * paths is then rewritten as a backslash.
	 */
	private static String FILE_SEPARATOR_WINDOWS = "\\";
	/**
	 * Read once at class load from the JVM's file.separator property, so it is "/" on Unix-like
	 * systems and a backslash on Windows. Every file-system path in this class is built with it.
	 */
	private static String FILE_SEPARATOR = System.getProperties().getProperty("file.separator");
	/**
	 * JAR paths use '/' whatever the platform, the separator used inside class-path resource
	 * names.
	 */
	private static String JAR_FILE_SEPARATOR = "/";
	
	//Directorio de instalación
	private static String installedDirectory = "";
	
    /**
     * Bare file names with no directory. Callers get them through getFileEventLog and
     * getFileProfileServer and must place them in a folder themselves.
     */
    private static String FILE_EVENT_LOG    = "eventlog.html";
    private static String FILE_PROFILE_SERVER   = "sprofile.html";

	//Directorios relativos al directorio de instalación que deben de ser fijos
	private static String DEFAULT_ROOT_DIRECTORY = "wc";
	/**
	 * Static fields are initialised in textual order, and a plain forward reference does not
	 * compile, so each default must stay below the defaults it is built from. With '/' as
	 * separator this line yields "wc/my files".
	 */
	private static String DEFAULT_MYFILES_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "my files";
	/**
	 * Fixes the product segment as "cf" at class load; resetDefaults rebuilds this path and every
	 * product-based path below it from the product name passed to reset.
	 */
	private static String DEFAULT_PRODUCT_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "cf";
	private static String DEFAULT_JETTY_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "jetty";
	private static String DEFAULT_JETTY_INTERFACE_DIRECTORY = DEFAULT_JETTY_DIRECTORY + FILE_SEPARATOR + "interface";
    private static String DEFAULT_PHP_REPORTS_DIRECTORY = DEFAULT_JETTY_INTERFACE_DIRECTORY + FILE_SEPARATOR + "myfiles" + FILE_SEPARATOR + "reports" + FILE_SEPARATOR + "manual";
	private static String DEFAULT_REPORTS_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "reports";
	private static String DEFAULT_REPORTS_EMAIL_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "email";
	private static String DEFAULT_REPORTS_SAVE_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "save";
	private static String DEFAULT_REPORTS_WAIT_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "wait";
	private static String DEFAULT_SERVER_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "server";
	private static String DEFAULT_REPORT_SERVER_DIRECTORY = DEFAULT_SERVER_DIRECTORY + FILE_SEPARATOR + "reports";
	private static String DEFAULT_REPORTS_USER_AUDIT_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY + FILE_SEPARATOR + "useraudits";
	private static String DEFAULT_REPORTS_TOP_WEB_SITES_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY + FILE_SEPARATOR + "topwebsites";
	private static String DEFAULT_HELP_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "help";
	private static String DEFAULT_LOG_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "log";
	private static String DEFAULT_DB_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "db";
	private static String DEFAULT_GAI_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "gai";
	private static String DEFAULT_PLUGIN_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "plugin";
	private static String DEFAULT_XML_WEB_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "xml" + FILE_SEPARATOR + "web";
	/**
	 * A template rather than a real folder: "{0}" and "{1}" stay in the path for getXmlCfgPath and
	 * createXmlCfgPath to fill. For example, on Unix it reads "wc/cf/db/xml/web/{0}/{1}".
	 */
	private static String DEFAULT_XML_CFG_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY + FILE_SEPARATOR + "{0}" + FILE_SEPARATOR + "{1}"; 
	/**
	 * The high and low folders are built on the template, so their paths also contain the "{0}"
	 * and "{1}" placeholders.
	 */
	private static String DEFAULT_XML_HIGH_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "high";
	private static String DEFAULT_XML_LOW_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "low";
	private static String DEFAULT_SCHEDULE_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "sched";
	private static String DEFAULT_QUEUE_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "queue";
	private static String DEFAULT_CATS_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "cats";
	private static String DEFAULT_CUSTOM_CATS_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "custCats";
	private static String DEFAULT_UTILS_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "utils";
	private static String DEFAULT_SMARTFILTER_DIRECTORY = DEFAULT_UTILS_DIRECTORY + FILE_SEPARATOR + "smartFilter";
	private static String DEFAULT_SMARTFILTER_V3X_DIRECTORY = DEFAULT_UTILS_DIRECTORY + FILE_SEPARATOR + "smartFilterV3X";
	private static String DEFAULT_PDF_CREATOR_DIRECTORY = DEFAULT_UTILS_DIRECTORY + FILE_SEPARATOR + "wkhtmltopdf";

	/**
	 * The JAR tree mirrors the relative tree but starts with '/' and uses '/' throughout; for
	 * example, the report server becomes "/wc/cf/server/reports".
	 */
	private static String DEFAULT_ROOT_JAR_DIRECTORY = "/" + DEFAULT_ROOT_DIRECTORY;
	private static String DEFAULT_PRODUCT_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "cf";
	private static String DEFAULT_SERVER_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "server";
	// JAR para reportes
	private static String DEFAULT_REPORT_SERVER_JAR_DIRECTORY = DEFAULT_SERVER_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "reports";
	private static String DEFAULT_HELP_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "help";
	private static String DEFAULT_DB_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "db";
	private static String DEFAULT_SCHEDULE_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "sched";
	private static String DEFAULT_CATS_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "cats";
	private static String DEFAULT_CUSTOM_CATS_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "custCats";
	private static String DEFAULT_UTILS_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "utils";
	private static String DEFAULT_PROPS_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "props";
	private static String DEFAULT_SMARTFILTER_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "smartFilter";
	private static String DEFAULT_SMARTFILTER_V3X_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "smartFilterV3X";
	
	/**
	 * Working values returned by the getters. Until reset runs they hold relative paths; reset
	 * turns them into absolute paths under the installation directory.
	 */
	private static String ROOT_DIRECTORY = DEFAULT_ROOT_DIRECTORY;
	private static String MYFILES_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY;
	private static String PRODUCT_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY;
	private static String JETTY_DIRECTORY = DEFAULT_JETTY_DIRECTORY;
	private static String JETTY_INTERFACE_DIRECTORY = DEFAULT_JETTY_INTERFACE_DIRECTORY;
    private static String PHP_REPORTS_DIRECTORY = DEFAULT_PHP_REPORTS_DIRECTORY;
	private static String REPORTS_DIRECTORY = DEFAULT_REPORTS_DIRECTORY;
	private static String REPORTS_EMAIL_DIRECTORY = DEFAULT_REPORTS_EMAIL_DIRECTORY;
	private static String REPORTS_SAVE_DIRECTORY = DEFAULT_REPORTS_SAVE_DIRECTORY;
	private static String REPORTS_WAIT_DIRECTORY = DEFAULT_REPORTS_WAIT_DIRECTORY;
	private static String SERVER_DIRECTORY = DEFAULT_SERVER_DIRECTORY;
	private static String REPORT_SERVER_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY;
	// Directorio de reportes de auditoría de usuarios
	private static String REPORTS_USER_AUDIT_DIRECTORY = DEFAULT_REPORTS_USER_AUDIT_DIRECTORY;	
	// Directorio de Sitios Web más visitados por usuario
	private static String REPORTS_TOP_WEB_SITES_DIRECTORY = DEFAULT_REPORTS_TOP_WEB_SITES_DIRECTORY;		
	private static String HELP_DIRECTORY = DEFAULT_HELP_DIRECTORY;
	private static String LOG_DIRECTORY = DEFAULT_LOG_DIRECTORY;
	private static String DB_DIRECTORY = DEFAULT_DB_DIRECTORY;
	private static String GAI_DIRECTORY = DEFAULT_GAI_DIRECTORY;
	private static String PLUGIN_DIRECTORY = DEFAULT_PLUGIN_DIRECTORY;
	private static String XML_WEB_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY;
	private static String XML_CFG_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY;
	private static String XML_HIGH_DIRECTORY = DEFAULT_XML_HIGH_DIRECTORY;
	private static String XML_LOW_DIRECTORY = DEFAULT_XML_LOW_DIRECTORY;
	private static String SCHEDULE_DIRECTORY = DEFAULT_SCHEDULE_DIRECTORY;
	private static String QUEUE_DIRECTORY = DEFAULT_QUEUE_DIRECTORY;
	private static String CATS_DIRECTORY = DEFAULT_CATS_DIRECTORY;
	private static String CUSTOM_CATS_DIRECTORY = DEFAULT_CUSTOM_CATS_DIRECTORY;
	private static String UTILS_DIRECTORY = DEFAULT_UTILS_DIRECTORY;
	private static String SMARTFILTER_DIRECTORY = DEFAULT_SMARTFILTER_DIRECTORY;
	private static String SMARTFILTER_V3X_DIRECTORY = DEFAULT_SMARTFILTER_V3X_DIRECTORY;
	private static String PDF_CREATOR_DIRECTORY = DEFAULT_PDF_CREATOR_DIRECTORY;
	
	/**
	 * JAR working values. reset never prefixes them with the installation directory; they change
	 * only when resetDefaults recopies them.
	 */
	private static String ROOT_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY;
	private static String PRODUCT_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY;
	private static String SERVER_JAR_DIRECTORY = DEFAULT_SERVER_JAR_DIRECTORY;
	// JAR para reportes
	private static String REPORT_SERVER_JAR_DIRECTORY = DEFAULT_REPORT_SERVER_JAR_DIRECTORY;
	private static String HELP_JAR_DIRECTORY = DEFAULT_HELP_JAR_DIRECTORY;
	private static String DB_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY;
	private static String SCHEDULE_JAR_DIRECTORY = DEFAULT_SCHEDULE_JAR_DIRECTORY;
	private static String CATS_JAR_DIRECTORY = DEFAULT_CATS_JAR_DIRECTORY;
	private static String CUSTOM_CATS_JAR_DIRECTORY = DEFAULT_CUSTOM_CATS_JAR_DIRECTORY;
	private static String UTILS_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY;
	private static String PROPS_JAR_DIRECTORY = DEFAULT_PROPS_JAR_DIRECTORY;
	private static String SMARTFILTER_JAR_DIRECTORY = DEFAULT_SMARTFILTER_JAR_DIRECTORY;
	private static String SMARTFILTER_V3X_JAR_DIRECTORY = DEFAULT_SMARTFILTER_V3X_JAR_DIRECTORY;
	
	
	/**
	 * Rebuilds every product-based default from productName, then copies all defaults into the
	 * working fields, which undoes any absolute prefix or setter change made earlier. With "cy"
	 * and '/', the product folder becomes "wc/cy" and the JAR product folder "/wc/cy". A null name
	 * is concatenated as the text "null". The Jetty, PHP-report and PDF-creator defaults are built
	 * from the root rather than the product and are not rebuilt here, so they keep their static
	 * values.
	 */
	private static void resetDefaults(String productName)
	{
		//Directorios relativos al directorio de instalación que deben de ser fijos
		DEFAULT_ROOT_DIRECTORY = "wc";
		DEFAULT_MYFILES_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "my files";
		// Only the product segment depends on productName; the root stays "wc".
		DEFAULT_PRODUCT_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + productName;
		DEFAULT_REPORTS_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "reports";
		DEFAULT_REPORTS_EMAIL_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "email";
		DEFAULT_REPORTS_SAVE_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "save";
		DEFAULT_REPORTS_WAIT_DIRECTORY = DEFAULT_REPORTS_DIRECTORY + FILE_SEPARATOR + "wait";
		DEFAULT_SERVER_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "server";
		// Ruta para el servidor de reportes
		DEFAULT_REPORT_SERVER_DIRECTORY = DEFAULT_SERVER_DIRECTORY + FILE_SEPARATOR + "reports";
		DEFAULT_REPORTS_USER_AUDIT_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY + FILE_SEPARATOR + "useraudits";		
		DEFAULT_REPORTS_TOP_WEB_SITES_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY + FILE_SEPARATOR + "topwebsites";
		
		DEFAULT_HELP_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "help";
		DEFAULT_LOG_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "log";
		DEFAULT_DB_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY + FILE_SEPARATOR + "db";
		DEFAULT_GAI_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "gai";
		DEFAULT_PLUGIN_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "plugin";
		// Recomputed from the DB folder, which discards any base set earlier through
		// setXmlWebDirectory.
		DEFAULT_XML_WEB_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "xml" + FILE_SEPARATOR + "web";
		DEFAULT_XML_CFG_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY + FILE_SEPARATOR + "{0}" + FILE_SEPARATOR + "{1}"; 
		DEFAULT_XML_HIGH_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "high";
		DEFAULT_XML_LOW_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "low";
		DEFAULT_SCHEDULE_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "sched";
		DEFAULT_QUEUE_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "queue";
		DEFAULT_CATS_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "cats";
		DEFAULT_CUSTOM_CATS_DIRECTORY = DEFAULT_DB_DIRECTORY + FILE_SEPARATOR + "custCats";
		DEFAULT_UTILS_DIRECTORY = DEFAULT_ROOT_DIRECTORY + FILE_SEPARATOR + "utils";
		DEFAULT_SMARTFILTER_DIRECTORY = DEFAULT_UTILS_DIRECTORY + FILE_SEPARATOR + "smartFilter";		
		DEFAULT_SMARTFILTER_V3X_DIRECTORY = DEFAULT_UTILS_DIRECTORY + FILE_SEPARATOR + "smartFilterV3X";
		
		DEFAULT_ROOT_JAR_DIRECTORY = "/" + DEFAULT_ROOT_DIRECTORY;
		// The JAR product path uses the same productName, so the JAR tree and the file tree stay
		// parallel.
		DEFAULT_PRODUCT_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + productName;
		DEFAULT_SERVER_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "server";
		// Ruta para el servidor de reportes
		DEFAULT_REPORT_SERVER_JAR_DIRECTORY = DEFAULT_SERVER_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "reports";
		DEFAULT_HELP_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "help";
		DEFAULT_DB_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "db";
		DEFAULT_SCHEDULE_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "sched";
		DEFAULT_CATS_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "cats";
		DEFAULT_CUSTOM_CATS_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "custCats";
		DEFAULT_UTILS_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "utils";
		DEFAULT_PROPS_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "props";
		DEFAULT_SMARTFILTER_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "smartFilter";
		DEFAULT_SMARTFILTER_V3X_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY + JAR_FILE_SEPARATOR + "smartFilterV3X";
		
		// Copy step: after this block the working fields are relative again, which reset relies on
		// before it adds the installation prefix.
		ROOT_DIRECTORY = DEFAULT_ROOT_DIRECTORY;
		MYFILES_DIRECTORY = DEFAULT_MYFILES_DIRECTORY;
		PRODUCT_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY;
		JETTY_DIRECTORY = DEFAULT_JETTY_DIRECTORY;
        JETTY_INTERFACE_DIRECTORY = DEFAULT_JETTY_INTERFACE_DIRECTORY;
        PHP_REPORTS_DIRECTORY = DEFAULT_PHP_REPORTS_DIRECTORY;
		REPORTS_DIRECTORY = DEFAULT_REPORTS_DIRECTORY;
		REPORTS_EMAIL_DIRECTORY = DEFAULT_REPORTS_EMAIL_DIRECTORY;
		REPORTS_SAVE_DIRECTORY = DEFAULT_REPORTS_SAVE_DIRECTORY;
		REPORTS_WAIT_DIRECTORY = DEFAULT_REPORTS_WAIT_DIRECTORY;
		SERVER_DIRECTORY = DEFAULT_SERVER_DIRECTORY;
		// Ruta para el servidor de reportes
		REPORT_SERVER_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY;
		
		// Directorio de reportes de auditoría de usuarios
		REPORTS_USER_AUDIT_DIRECTORY = DEFAULT_REPORTS_USER_AUDIT_DIRECTORY;
		
		// Directorio de Sitios Web más visitados por usuario
		REPORTS_TOP_WEB_SITES_DIRECTORY = DEFAULT_REPORTS_TOP_WEB_SITES_DIRECTORY;
		
		HELP_DIRECTORY = DEFAULT_HELP_DIRECTORY;
		LOG_DIRECTORY = DEFAULT_LOG_DIRECTORY;
		DB_DIRECTORY = DEFAULT_DB_DIRECTORY;
		GAI_DIRECTORY = DEFAULT_GAI_DIRECTORY;
		XML_WEB_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY;
		XML_CFG_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY;
		XML_HIGH_DIRECTORY = DEFAULT_XML_HIGH_DIRECTORY;
		XML_LOW_DIRECTORY = DEFAULT_XML_LOW_DIRECTORY;
		SCHEDULE_DIRECTORY = DEFAULT_SCHEDULE_DIRECTORY;
		QUEUE_DIRECTORY = DEFAULT_QUEUE_DIRECTORY;
		CATS_DIRECTORY = DEFAULT_CATS_DIRECTORY;
		CUSTOM_CATS_DIRECTORY = DEFAULT_CUSTOM_CATS_DIRECTORY;
		UTILS_DIRECTORY = DEFAULT_UTILS_DIRECTORY;
		SMARTFILTER_DIRECTORY = DEFAULT_SMARTFILTER_DIRECTORY;
		SMARTFILTER_V3X_DIRECTORY = DEFAULT_SMARTFILTER_V3X_DIRECTORY;
		
		ROOT_JAR_DIRECTORY = DEFAULT_ROOT_JAR_DIRECTORY;
		PRODUCT_JAR_DIRECTORY = DEFAULT_PRODUCT_JAR_DIRECTORY;
		SERVER_JAR_DIRECTORY = DEFAULT_SERVER_JAR_DIRECTORY;
		// Ruta para el servidor de reportes
		REPORT_SERVER_JAR_DIRECTORY = DEFAULT_REPORT_SERVER_JAR_DIRECTORY;
		HELP_JAR_DIRECTORY = DEFAULT_HELP_JAR_DIRECTORY;
		DB_JAR_DIRECTORY = DEFAULT_DB_JAR_DIRECTORY;
		SCHEDULE_JAR_DIRECTORY = DEFAULT_SCHEDULE_JAR_DIRECTORY;
		CATS_JAR_DIRECTORY = DEFAULT_CATS_JAR_DIRECTORY;
		CUSTOM_CATS_JAR_DIRECTORY = DEFAULT_CUSTOM_CATS_JAR_DIRECTORY;
		UTILS_JAR_DIRECTORY = DEFAULT_UTILS_JAR_DIRECTORY;
		PROPS_JAR_DIRECTORY = DEFAULT_PROPS_JAR_DIRECTORY;
		SMARTFILTER_JAR_DIRECTORY = DEFAULT_SMARTFILTER_JAR_DIRECTORY;
		SMARTFILTER_V3X_JAR_DIRECTORY = DEFAULT_SMARTFILTER_V3X_JAR_DIRECTORY;
	}

	public static String getReportServerFullpath(String fileName)
	{
		// Unlike createReportServerPath, this always inserts the platform separator and does no
		// '/' conversion, whatever fileName starts with.
		return getReportServerDirectory() + getFileSeparator() + fileName;
	}

	//Metodos para accesar los nombre de los folders reales que seran utilizados, las propiedades prefinadas soolo pueden accesarse desde este objeto
	public static String getFileSeparator()
	{
		// Every join in this class uses this value, so all built file-system paths share one
		// separator.
		return FILE_SEPARATOR;
	}

	//Metodos para accesar los nombre jar de los folders reales que seran utilizados, las propiedades prefinadas solo pueden accesarse desde este objeto
	public static String getJarFileSeparator()
	{
		return JAR_FILE_SEPARATOR;
	}

	public static String getRootJarDirectory()
	{
		// The JAR getters return '/'-separated paths that reset never makes absolute.
		return ROOT_JAR_DIRECTORY;
	}

	public static String getProductJarDirectory()
	{
		return PRODUCT_JAR_DIRECTORY;
	}

	public static String getServerJarDirectory()
	{
		return SERVER_JAR_DIRECTORY;
	}
	
	// Ruta para el servidor de reportes
	public static String getReportServerJarDirectory()
	{
		return REPORT_SERVER_JAR_DIRECTORY;
	}
	
	public static String getHelpJarDirectory()
	{
		return HELP_JAR_DIRECTORY;
	}

	public static String getDbJarDirectory()
	{
		return DB_JAR_DIRECTORY;
	}

	public static String getPropsJarDirectory()
	{
		return PROPS_JAR_DIRECTORY;
	}

	public static String getScheduleJarDirectory()
	{
		return SCHEDULE_JAR_DIRECTORY;
	}

	public static String getCategoriesJarDirectory()
	{
		return CATS_JAR_DIRECTORY;
	}

	public static String getCustomCategoriesJarDirectory()
	{
		return CUSTOM_CATS_JAR_DIRECTORY;
	}
	
	public static String getUtilsJarDirectory()
	{
		return UTILS_JAR_DIRECTORY;
	}

	public static String getSmartFilterJarDirectory()
	{
		return SMARTFILTER_JAR_DIRECTORY;
	}
	
	public static String getSmartFilterV3XJarDirectory()
	{
		return SMARTFILTER_V3X_JAR_DIRECTORY;
	}

	public static String getRootDirectory()
	{
		// The file-system getters return the current working field: a relative path before reset
		// and an absolute path under the installation directory after it.
		return ROOT_DIRECTORY;
	}

	public static String getMyFilesDirectory()
	{
		return MYFILES_DIRECTORY;
	}

	public static String getProductDirectory()
	{
		return PRODUCT_DIRECTORY;
	}

	public static String getJettyDirectory()
	{
		return JETTY_DIRECTORY;
	}
	
	public static String getJettyInterfaceDirectory()
	{
		return JETTY_INTERFACE_DIRECTORY;
	}

    public static String getPhpReportsDirectory()
	{
		return PHP_REPORTS_DIRECTORY;
	}

	public static String getReportsDirectory()
	{
		return REPORTS_DIRECTORY;
	}

	public static String getReportsEmailDirectory()
	{
		return REPORTS_EMAIL_DIRECTORY;
	}

	public static String getReportsSaveDirectory()
	{
		return REPORTS_SAVE_DIRECTORY;
	}

	public static String getReportsWaitDirectory()
	{
		return REPORTS_WAIT_DIRECTORY;
	}
	
	// Directorio de reportes de auditoría de usuarios
	public static String getReportsUserAuditDirectory()
	{
		return REPORTS_USER_AUDIT_DIRECTORY;
	}

	// Directorio de Sitios Web más visitados por usuario
	public static String getReportsTopWebSitesDirectory()
	{
		return REPORTS_TOP_WEB_SITES_DIRECTORY;
	}
	
	public static String getServerDirectory()
	{
		return SERVER_DIRECTORY;
	}

	public static String getReportServerDirectory()
	{
		// Returns the value set by setReportServerDirectory if that was called after the last
		// reset; otherwise it returns the path reset computed.
		return REPORT_SERVER_DIRECTORY;
	}

	public static String getHelpDirectory()
	{
		return HELP_DIRECTORY;
	}

	public static String getLogDirectory()
	{
		return LOG_DIRECTORY;
	}

	public static String getDbDirectory()
	{
		return DB_DIRECTORY;
	}

	public static String getGaiDirectory()
	{
		return GAI_DIRECTORY;
	}	
	
	public static String getPluginDirectory()
	{
		return PLUGIN_DIRECTORY;
	}
	
	public static String getXmlWebDirectory()
	{
		return XML_WEB_DIRECTORY;
	}

	/**
	 * Moves the XML web tree, with its cfg template and its high and low folders, under
	 * baseDirectory. For example, "/data" gives "/data/xml/web" and "/data/xml/web/{0}/{1}/high"
	 * on Unix. baseDirectory is used as given, without the installation prefix. A later reset
	 * rebuilds these paths from the DB folder and drops the change.
	 */
	public static void setXmlWebDirectory(String baseDirectory)
	{
		// Recalcula los directorios, simulando que el directorio base es diferente
		DEFAULT_XML_WEB_DIRECTORY = baseDirectory + FILE_SEPARATOR + "xml" + FILE_SEPARATOR + "web";
		// Each level is rebuilt from the one above it, so the four paths stay consistent with the
		// new base.
		DEFAULT_XML_CFG_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY + FILE_SEPARATOR + "{0}" + FILE_SEPARATOR + "{1}";
		DEFAULT_XML_HIGH_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "high";
		DEFAULT_XML_LOW_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY + FILE_SEPARATOR + "low";
		
		//Directorios definitivos, tomando la modificación del directorio base
		XML_WEB_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY;
		XML_CFG_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY;
		XML_HIGH_DIRECTORY = DEFAULT_XML_HIGH_DIRECTORY;
		XML_LOW_DIRECTORY = DEFAULT_XML_LOW_DIRECTORY;
	}

	public static String getXmlCfgDirectory()
	{
		return XML_CFG_DIRECTORY;
	}
	
	public static String getXmlHighDirectory()
	{
		return XML_HIGH_DIRECTORY;
	}
	
	public static String getXmlLowDirectory()
	{
		return XML_LOW_DIRECTORY;
	}
	
	public static String getScheduleDirectory()
	{
		return SCHEDULE_DIRECTORY;
	}

	public static String getQueueDirectory()
	{
		return QUEUE_DIRECTORY;
	}

	public static String getCategoriesDirectory()
	{
		return CATS_DIRECTORY;
	}

	public static String getCustomCategoriesDirectory()
	{
		return CUSTOM_CATS_DIRECTORY;
	}	
	
	public static String getUtilsDirectory()
	{
		return UTILS_DIRECTORY;
	}
	
	public static String getPDFCreatorDirectory()
	{
		return PDF_CREATOR_DIRECTORY;
	}

	public static String getSmartFilterDirectory()
	{
		return SMARTFILTER_DIRECTORY;
	}
	
	public static String getSmartFilterV3XDirectory()
	{
		return SMARTFILTER_V3X_DIRECTORY;
	}
	
	/**
	 * Joins basePath and childPath with one platform separator, unless basePath already ends with
	 * '/' or a backslash, or childPath already starts with one. On Windows every '/' in the result
	 * then becomes a backslash; elsewhere backslashes are kept. For example, ("wc/cf", "db") gives
	 * "wc/cf/db" on Unix, and ("C:\wc", "db/x") gives "C:\wc\db\x" on Windows. An empty childPath
	 * still gets a trailing separator, and a null basePath throws NullPointerException from
	 * endsWith.
	 */
	public static String createPath(String basePath, String childPath)
	{
		StringBuffer sbf = new StringBuffer();
		String value = "";
		
		
		sbf.append(basePath);
		// Either slash counts as a separator on any platform, so a path mixing '/' and backslashes
		// is not doubled at the join.
		if (!basePath.endsWith("\\") && !basePath.endsWith("/") && !childPath.startsWith("\\") && !childPath.startsWith("/"))
			sbf.append(getFileSeparator());
		sbf.append(childPath);

		// Windows is detected by comparing the platform separator with the backslash constant.
		if (getFileSeparator().equals(FILE_SEPARATOR_WINDOWS))
			value = sbf.toString().replace('/', '\\');
		else
			value = sbf.toString();
			
		return value;
	}
	/**
	 * Applies the same joining rule twice. The second separator depends only on how firstChild
	 * ends and how secondChild starts, not on the text built so far. ("a", "b", "c") and ("a/",
	 * "b", "/c") both give "a/b/c" on Unix, while an empty firstChild gives "a//c".
	 */
	public static String createPath(String basePath, String firstChild, String secondChild)
	{
		StringBuffer sbf = new StringBuffer();
		String value = "";
		
		sbf.append(basePath);
		if (!basePath.endsWith("\\") && !basePath.endsWith("/") && !firstChild.startsWith("\\") && !firstChild.startsWith("/"))
			sbf.append(getFileSeparator());
		sbf.append(firstChild);
		if (!firstChild.endsWith("\\") && !firstChild.endsWith("/") && !secondChild.startsWith("\\") && !secondChild.startsWith("/"))
			sbf.append(getFileSeparator());
		sbf.append(secondChild);

		if (getFileSeparator().equals(FILE_SEPARATOR_WINDOWS))
			value = sbf.toString().replace('/', '\\');
		else
			value = sbf.toString();
			
		return value;
	}

	
	//Metodo para crear un path relativo al directorio de instalación del producto
	public static String createRootPath(String relativePath)
	{
		// Before reset this yields a relative path such as "wc/x"; after reset the same call
		// yields an absolute one.
		return createPath(getRootDirectory(), relativePath);
	}

	public static String createMyFilesPath(String relativePath)
	{
		return createPath(getMyFilesDirectory(), relativePath);
	}

	public static String createProductPath(String relativePath)
	{
		return createPath(getProductDirectory(), relativePath);
	}

	public static String createJettyPath(String relativePath)
	{
		return createPath(getJettyDirectory(), relativePath);
	}

	public static String createJettyInterfacePath(String relativePath)
	{
		return createPath(getJettyInterfaceDirectory(), relativePath);
	}

    public static String createPhpReportsPath(String relativePath)
    {
        return createPath(getPhpReportsDirectory(), relativePath);
    }

	public static String createReportsPath(String relativePath)
	{
		return createPath(getReportsDirectory(), relativePath);
	}
	/**
	 * createInteractiveReportsPath:
	 * <p>Crea una ruta hacia la ubicaci&oacute;n base de los reportes interactivos</p>
	 */
	public static String createInteractiveReportsPath() {
		// Points to a fixed "interactive" subfolder of the reports directory; nothing is created
		// on disk.
		return createPath(getReportsDirectory(),"interactive");
	}

	public static String createReportsEmailPath(String relativePath)
	{
		return createPath(getReportsEmailDirectory(), relativePath);
	}

	public static String createReportsSavePath(String relativePath)
	{
		return createPath(getReportsSaveDirectory(), relativePath);
	}

	public static String createReportsWaitPath(String relativePath)
	{
		return createPath(getReportsWaitDirectory(), relativePath);
	}
	
	// Directorio de reportes de auditoría de usuarios
	public static String createReportsUserAuditPath(String relativePath)
	{
		return createPath(getReportsUserAuditDirectory(), relativePath);
	}

	// Top Sitios Web por usuario
	public static String createReportsTopWebSitesPath(String relativePath)
	{
		return createPath(getReportsTopWebSitesDirectory(), relativePath);
	}
	
	public static String createServerPath(String relativePath)
	{
		return createPath(getServerDirectory(), relativePath);
	}

	public static String createReportServerPath(String relativePath)
	{
		return createPath(getReportServerDirectory(), relativePath);
	}

	public static String createHelpPath(String relativePath)
	{
		return createPath(getHelpDirectory(), relativePath);
	}

	public static String createLogPath(String relativePath)
	{
		return createPath(getLogDirectory(), relativePath);
	}

	/**
	 * Builds a path under the my-files directory, then uses File.mkdirs to create it and any
	 * missing parents as directories. The boolean result of mkdirs is not checked, so the path is
	 * returned whether or not the folders now exist.
	 */
	public static String createChartPrintPath(String relativePath)
	{
		String path;

		path=createMyFilesPath(relativePath);
		(new File(path)).mkdirs();
		
		return path;
	}

	/**
	 * Joins folder and fileName with the platform separator before passing them to
	 * createMyFilesPath. Unlike the one-argument form, it creates nothing on disk.
	 */
	public static String createChartPrintPath(String folder,String fileName)
	{
		return createMyFilesPath(folder+getFileSeparator()+fileName);
	}
	
	/**
	 * Passes the cfg template, still holding "{0}" and "{1}", to utilProperties.format, with
	 * wvsName in position 0 and accountName in position 1.
	 */
	public static String getXmlCfgPath(String wvsName, String accountName)
	{
		Object [] pathFields={wvsName,accountName};
		return utilProperties.format(getXmlCfgDirectory(),pathFields);
	}

	/**
	 * Formats the cfg template the same way, then appends relativePath through createPath.
	 */
	public static String createXmlCfgPath(String wvsName, String accountName, String relativePath)
	{
		Object [] pathFields={wvsName,accountName};
		return createPath(utilProperties.format(getXmlCfgDirectory(),pathFields), relativePath);
	}

	/**
	 * Returns the constant "/high.xml", with '/' on every platform and no directory prefix.
	 */
	public static String createXmlHighArchivePath()
	{
		return "/high"+".xml";
	}

	/**
	 * Builds "/low/" followed by fileName; for example, "a.xml" gives "/low/a.xml". Separators are
	 * always '/', and a null fileName is appended as "null".
	 */
	public static String createXmlLowArchivePath(String fileName)
	{
		StringBuffer ret_val=new StringBuffer();
		
		ret_val.append("/");
		ret_val.append("low");
		ret_val.append("/");
		ret_val.append(fileName);
		return ret_val.toString();
	}


	public static String createGaiPath(String relativePath)
	{
		return createPath(getGaiDirectory(), relativePath);
	}
	
	public static String createPluginPath(String relativePath)
	{
		return createPath(getPluginDirectory(), relativePath);
	}
	
	public static String createDbPath(String relativePath)
	{
		return createPath(getDbDirectory(), relativePath);
	}
	
	public static String createSchedulePath(String relativePath)
	{
		return createPath(getScheduleDirectory(), relativePath);
	}
	
	public static String createQueuePath(String relativePath)
	{
		return createPath(getQueueDirectory(), relativePath);
	}
	
	public static String createCategoriesPath(String relativePath)
	{
		return createPath(getCategoriesDirectory(), relativePath);
	}

	public static String createCustomCategoriesPath(String relativePath)
	{
		return createPath(getCustomCategoriesDirectory(), relativePath);
	}

	public static String createUtilsPath(String relativePath)
	{
		return createPath(getUtilsDirectory(), relativePath);
	}
	
	public static String createSmartFilterPath(String relativePath)
	{
		return createPath(getSmartFilterDirectory(), relativePath);
	}

	public static String createSmartFilterV3XPath(String relativePath)
	{
		return createPath(getSmartFilterV3XDirectory(), relativePath);
	}
	
	/**
	 * Replaces only this field with the directory exactly as given; nothing is prefixed, and a
	 * later reset overwrites it from the defaults.
	 */
	public static void setReportsUserAuditDirectory(String directory)
	{		
		REPORTS_USER_AUDIT_DIRECTORY = directory;		
	}

	public static void setReportsTopWebSitesDirectory(String directory)
	{	
		REPORTS_TOP_WEB_SITES_DIRECTORY = directory;		
	}
	
	
	/**
	 * Only the report server field changes: getReportServerFullpath and createReportServerPath use
	 * the new value. The user-audit and top-web-sites directories, which were built from the old
	 * value, keep their earlier paths.
	 */
	public static void setReportServerDirectory(String directory)
	{
		REPORT_SERVER_DIRECTORY = directory;		
	}

    public static String getFileEventLog() {
        return FILE_EVENT_LOG;
    }

    public static String getFileProfileServer() {
        return FILE_PROFILE_SERVER;
    }	
	
	/**
	 * Joins parentPath and childPath, adding the platform separator only when parentPath does not
	 * already end with it. Unlike createPath, it neither checks the start of childPath nor
	 * rewrites '/'. Only the platform separator counts, so on Windows a parent ending in '/' still
	 * gets a backslash added. On Unix, both ("/opt", "wc/cf") and ("/opt/", "wc/cf") give
	 * "/opt/wc/cf".
	 */
	public static String createFullPath(String parentPath, String childPath)
	{
		StringBuffer sbf = new StringBuffer();

		sbf.append(parentPath);
		if (!parentPath.endsWith(getFileSeparator()))		
			sbf.append(getFileSeparator());
		sbf.append(childPath);
			
		return sbf.toString();
	}
	
	public static void reset(String installedDirectory)
	{
		// Usa el producto por defecto "cf"
		reset(installedDirectory,"cf");
	}
	

	
	public static void installedDirectorySet(String installedDirectory)
	{
		// Only records the directory; the working paths are not recomputed until reset runs.
		utilProductPaths.installedDirectory=installedDirectory; 
	}
	public static String installedDirectoryGet()
	{
		return installedDirectory;
	}

	/**
	 * resetDefaults must run before the prefix step, so that every working field is relative when
	 * it is read back through its getter. Without that, a second reset would prefix an already
	 * absolute path. With installedDirectory "/opt" and product "cf" on Unix, the product
	 * directory becomes "/opt/wc/cf" and the cfg template "/opt/wc/cf/db/xml/web/{0}/{1}". JAR
	 * paths stay relative.
	 */
	public static void reset(String installedDirectory, String productName)
	{
		//Establece el directotio de instalación y el del producto
		installedDirectorySet(installedDirectory);
		//Restaura los nombres por default de los componentes del producto
		resetDefaults(productName);
		//Inicia y reinicia los folders default y asigna los valores reales para cada uno de los folders que se utilizaran durante la ejecución
		ROOT_DIRECTORY = DEFAULT_ROOT_DIRECTORY;
		// Copies the defaults into the working fields again, repeating part of resetDefaults. This
		// copy also covers the plugin and PDF-creator fields, which resetDefaults does not copy.
		PRODUCT_DIRECTORY = DEFAULT_PRODUCT_DIRECTORY;
		JETTY_DIRECTORY = DEFAULT_JETTY_DIRECTORY;
		JETTY_INTERFACE_DIRECTORY = DEFAULT_JETTY_INTERFACE_DIRECTORY;
        PHP_REPORTS_DIRECTORY = DEFAULT_PHP_REPORTS_DIRECTORY;
		REPORTS_DIRECTORY = DEFAULT_REPORTS_DIRECTORY;
		REPORTS_EMAIL_DIRECTORY = DEFAULT_REPORTS_EMAIL_DIRECTORY;
		REPORTS_SAVE_DIRECTORY = DEFAULT_REPORTS_SAVE_DIRECTORY;
		REPORTS_WAIT_DIRECTORY = DEFAULT_REPORTS_WAIT_DIRECTORY;
		SERVER_DIRECTORY = DEFAULT_SERVER_DIRECTORY;
		REPORT_SERVER_DIRECTORY = DEFAULT_REPORT_SERVER_DIRECTORY;
		HELP_DIRECTORY = DEFAULT_HELP_DIRECTORY;
		LOG_DIRECTORY = DEFAULT_LOG_DIRECTORY;
		DB_DIRECTORY = DEFAULT_DB_DIRECTORY;
		GAI_DIRECTORY = DEFAULT_GAI_DIRECTORY;
		PLUGIN_DIRECTORY = DEFAULT_PLUGIN_DIRECTORY;
		XML_WEB_DIRECTORY = DEFAULT_XML_WEB_DIRECTORY;
		XML_CFG_DIRECTORY = DEFAULT_XML_CFG_DIRECTORY;
		XML_HIGH_DIRECTORY = DEFAULT_XML_HIGH_DIRECTORY;
		XML_LOW_DIRECTORY = DEFAULT_XML_LOW_DIRECTORY;
		UTILS_DIRECTORY = DEFAULT_UTILS_DIRECTORY;
		SMARTFILTER_DIRECTORY = DEFAULT_SMARTFILTER_DIRECTORY;
		SMARTFILTER_V3X_DIRECTORY = DEFAULT_SMARTFILTER_V3X_DIRECTORY;
		PDF_CREATOR_DIRECTORY = DEFAULT_PDF_CREATOR_DIRECTORY;
		
		// Each working field is replaced by the installation directory joined with its own
		// relative value, read through the getter just refreshed. createFullPath does not convert
		// '/', so the result keeps the separators the defaults were built with.
		ROOT_DIRECTORY = createFullPath(installedDirectoryGet(), getRootDirectory());
		// Once the absolute my-files path is known, the export and db folders under it are created
		// on disk, and the mkdirs results are not checked.
		MYFILES_DIRECTORY = createFullPath(installedDirectoryGet(), getMyFilesDirectory());
		(new File( MYFILES_DIRECTORY + getFileSeparator() + "export")).mkdirs();
		(new File( MYFILES_DIRECTORY + getFileSeparator() + "db")).mkdirs();
		PRODUCT_DIRECTORY = createFullPath(installedDirectoryGet(), getProductDirectory());
		JETTY_DIRECTORY = createFullPath(installedDirectoryGet(), getJettyDirectory());
		JETTY_INTERFACE_DIRECTORY = createFullPath(installedDirectoryGet(), getJettyInterfaceDirectory());
        PHP_REPORTS_DIRECTORY = createFullPath(installedDirectoryGet(), getPhpReportsDirectory());
		REPORTS_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsDirectory());
		REPORTS_EMAIL_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsEmailDirectory());
		REPORTS_SAVE_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsSaveDirectory());
		REPORTS_WAIT_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsWaitDirectory());
		SERVER_DIRECTORY = createFullPath(installedDirectoryGet(), getServerDirectory());
		REPORT_SERVER_DIRECTORY = createFullPath(installedDirectoryGet(), getReportServerDirectory());
		REPORTS_USER_AUDIT_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsUserAuditDirectory());
		REPORTS_TOP_WEB_SITES_DIRECTORY = createFullPath(installedDirectoryGet(), getReportsTopWebSitesDirectory());
		HELP_DIRECTORY = createFullPath(installedDirectoryGet(), getHelpDirectory());
		LOG_DIRECTORY = createFullPath(installedDirectoryGet(), getLogDirectory());
		DB_DIRECTORY = createFullPath(installedDirectoryGet(), getDbDirectory());
		GAI_DIRECTORY = createFullPath(installedDirectoryGet(), getGaiDirectory());
		PLUGIN_DIRECTORY = createFullPath(installedDirectoryGet(), getPluginDirectory());
		// The XML template and its high and low folders keep their "{0}" and "{1}" placeholders
		// after prefixing.
		XML_WEB_DIRECTORY = createFullPath(installedDirectoryGet(), getXmlWebDirectory());
		XML_CFG_DIRECTORY = createFullPath(installedDirectoryGet(), getXmlCfgDirectory());
		XML_HIGH_DIRECTORY = createFullPath(installedDirectoryGet(), getXmlHighDirectory());
		XML_LOW_DIRECTORY = createFullPath(installedDirectoryGet(), getXmlLowDirectory());
		SCHEDULE_DIRECTORY = createFullPath(installedDirectoryGet(), getScheduleDirectory());
		QUEUE_DIRECTORY = createFullPath(installedDirectoryGet(), getQueueDirectory());
		CATS_DIRECTORY = createFullPath(installedDirectoryGet(), getCategoriesDirectory());
		CUSTOM_CATS_DIRECTORY = createFullPath(installedDirectoryGet(), getCustomCategoriesDirectory());
		UTILS_DIRECTORY = createFullPath(installedDirectoryGet(), getUtilsDirectory());
		SMARTFILTER_DIRECTORY = createFullPath(installedDirectoryGet(), getSmartFilterDirectory());
		PDF_CREATOR_DIRECTORY = createFullPath(installedDirectoryGet(), getPDFCreatorDirectory());
		SMARTFILTER_V3X_DIRECTORY = createFullPath(installedDirectoryGet(), getSmartFilterV3XDirectory());
		
		// The outer readiness check skips the whole block when logging is not ready. Each line
		// checks again before writing, so if readiness turns off partway through, the remaining
		// lines are not written.
		if (logging.getInstance().pminReady())
		{
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "FILE SEPARATOR(" + getFileSeparator() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "ROOT(" + getRootDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "PRODUCT(" + getProductDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "JETTY(" + getJettyDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "JETTY_INTERFACE(" + getJettyInterfaceDirectory() + ")");
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "PHP_REPORTS(" + getPhpReportsDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS(" + getReportsDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS_EMAIL(" + getReportsEmailDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS_SAVE(" + getReportsSaveDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS_WAIT(" + getReportsWaitDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "SERVER(" + getServerDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORT_SERVER(" + getReportServerDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS_USER_AUDIT(" + getReportsUserAuditDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "REPORTS_TOP_WEB_SITES(" + getReportsTopWebSitesDirectory() + ")");			
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "Help(" + getHelpDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "Log(" + getLogDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "Xml Cfg(" + getXmlCfgDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "Xml High(" + getXmlHighDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "Xml Low(" + getXmlLowDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "GAI(" + getGaiDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "PLUGIN(" + getPluginDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "DB(" + getDbDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "SCHEDULE(" + getScheduleDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "QUEUE(" + getQueueDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "CATS(" + getCategoriesDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "CUSTOM_CATS(" + getCustomCategoriesDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "UTILS(" + getUtilsDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "SMARTFILTER(" + getSmartFilterDirectory() + ")");
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,"reset", "SMARTFILTER_V3X(" + getSmartFilterV3XDirectory() + ")");
		}
	}
	
	/**
	 * Cuts a path down to the part after a "cf" folder, keeping the separator in front, then turns
	 * every backslash into '/'. If "cf" plus the separator occurs, only that match is tried;
	 * otherwise "cyblock" plus the separator is tried. A match at index 0, or no match, leaves the
	 * path whole. On Unix, "/opt/wc/cf/db/x" finds "cf/" at index 8 and returns "/db/x"; on
	 * Windows, "C:\wc\cf\db\x" also gives "/db/x".
	 */
	public static String getArrayFileTransferPathRemote(String path)
	{
		String value=path;
		int index;
		
		if(path.contains("cf"+FILE_SEPARATOR))
		{
			index=path.indexOf("cf"+FILE_SEPARATOR);
			if(index>0)
			{
				// index+2 skips just the two letters "cf", so the result starts with the
				// separator.
				value=path.substring(index+2);
			}
		}
		else
		{
			index=path.indexOf("cyblock"+FILE_SEPARATOR);
			// index+7 skips just the seven letters "cyblock", so this result also keeps the
			// separator in front.
			if(index>0)
				value=path.substring(index+7);
		}
		// The Java literal "\\\\" is the regex \\, which matches one backslash, so the returned
		// path uses '/' on every platform.
		return value.replaceAll("\\\\", "/");
	}
	
	/**
	 * Rebuilds a local path from a value returned by getArrayFileTransferPathRemote. Its leading
	 * '/' stops createPath from adding another separator, and on Windows createPath turns the '/'
	 * separators back into backslashes. After reset with "/opt" on Unix, "/db/x" gives
	 * "/opt/wc/cf/db/x".
	 */
	public static String getArrayFileTransferPathLocal(String remotePath)
	{
		return createProductPath(remotePath);
	}
}
