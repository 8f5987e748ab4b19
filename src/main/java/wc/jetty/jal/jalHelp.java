/*
 * Serves the help and diagnostics page of the admin web interface, returning most results as JSON
 * or HTML text built from shared singletons such as array, logging and
 * cfsCfgMaster.licenseFeatures, plus the cfg captured by the constructor. getSystemStatus reduces
 * global and local status codes to a single message and a suggested QuickLinks action, then
 * appends per-server status for secondaries. setProfiling and getProfiling switch and report the
 * profiler level. sendProfiling zips the log files, starts an upload and saves its URL through
 * storeUrl into profiler.xml, which retrieveUrl later reads back. The remaining methods run ad-hoc
 * SQL, XML command and shell scripts, dump caches and send error-report emails.
 */
package wc.jetty.jal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.ProxyServer;
import unnamed.CopyrightText;
import unnamed.DataSourceRegistry;
import unnamed.DateFormatter2;
import unnamed.DbConfig;
import unnamed.DbHelper;
import unnamed.DbManager;
import unnamed.Defaults;
import unnamed.FileUtils;
import unnamed.GzipFileScanner;
import unnamed.JobLabels;
import unnamed.NetworkManager;
import unnamed.SupportUploadTask;
import unnamed.ProtocolAnalyzerLogger;
import unnamed.QueryExecutor;
import unnamed.XmlCommandBuilder;
import unnamed.ResponseParser;
import unnamed.ServerInfoQuery;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.UrlDownloader;
import unnamed.ZipArchive;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.war.warFileHandler;

public class jalHelp
{
	/**
	 * Passed as the class tag to every logging call in this class.
	 */
	private static final String CURRENT_CLASS_NAME = "jalHelp";
	
	/**
	 * Taken once from the array singleton at construction; getSystemStatus, setProfiling,
	 * sendProfiling and executeXMLScript all read or change configuration through it.
	 */
	private cfsCfgMaster cfg;
	
	/**
	 * Pairs a short prompt with a link target that getSystemStatus offers as the next step for the
	 * status it reports; targets are plain paths, javascript popup calls or mailto links, and the
	 * page sends them out unchanged apart from placeholder filling.
	 */
	public enum QuickLinks
	{
		CONTACT_SUPPORT("Please Contact Technical Support", "javascript:openPopup('http://www.vendor.example/company/contactinfo.html')"),
		CONFIGURE_LICENSE("Configure License", "/admin/setup/license.php"),
		SMARTFILTER_PLUGIN("SmartFilter Plugin Setup", "/admin/administration/urllist/supplementallist/index.php"),
		DOWNLOAD_SETTINGS("Configure Download Settings", "/admin/setup/downloadsettings/index.php"),
		EMAIL_SUPPORT("Please contact Technical Support", "mailto:support@vendor.example"),
		DATABASE_SETUP("Database Setup", "javascript:openPopup('/admin/logfiles/datamanager/wizard/1.php')"),
		LIST_DOWNLOAD("Manually Download List", "/admin/administration/urllist/download/manual/index.php"),
		CONFIGURE_BROWSERS("Configure Browsers", "/admin/setup/browsers.php"),
		LOGFILES_SETUP("Logfiles Setup", "javascript:openPopup('/admin/logfiles/setup/wizard/1.php')"),
		JOBQUEUE("Job Queue", "javascript:openPopup('/jobqueue/index.php')"),
		DASHBOARD("Dashboard", "javascript:openPopupDashboard('/reports/dashboard/index.php')"),
		WEB_MONITOR("Web Monitor", "/reports/monitor/web/index.php"),
		SITE_ANALYSIS("Manual Site Analysis", "/reports/manual/report.php?uid=9"),
		/**
		 * The {0} placeholder is filled by getSystemStatus with the configured administrator 'To'
		 * address when the link is written into the JSON.
		 */
		CONTACT_ADMIN("Please contact your Administrator to solve this issue", "mailto: {0}");
		
		private String msg;
		private String url;
		
		QuickLinks(String msg, String url)
		{
			this.msg = msg;
			this.url = url;
		}
		
		public String getMessage()
		{
			return msg;
		}
		
		public String getUrl()
		{
			return url;
		}
	}
	
	public jalHelp()
	{
		this.cfg = array.getInstance().cfgGet();
	}
	
	
	/**
	 * Returns server information in JSON format
	 */
	public final String getServerInformation()
	{
		// Each value comes from a fresh jalAdministration or jalCommon; if a put throws
		// JSONException, the remaining keys are skipped and whatever was added so far is still
		// returned.
		jalAdministration admin = new jalAdministration();
		jalCommon common = new jalCommon();
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("application_server_information", admin.getServerInfo());
			json.put("license_information", admin.getLicense());
			json.put("installation_information", common.getInstallData());
			json.put("server_system_configuration", common.getServerConfiguration());
			json.put("category_resolution_information", common.getCategoryResolution());
			json.put("email_information", admin.getEmail());
			json.put("operating_system_information", common.getOSInformation());
			json.put("java_env_information", common.getJavaInformation());
			json.put("database_information", admin.getDatabaseInformation());

		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getServerInformation", "ERROR: Unexpected problem obtaining system information:: " + e);
		}
		
		return json.toString();
	}
	
	/**
	 * Builds the status JSON: global codes from collectStatus and local codes from
	 * collectLocalStatus feed one if/else chain, so only the first matching problem is reported.
	 * Errors (code 3) are checked before warnings (code 2) in a fixed order, and the ok branch is
	 * reached only when none match. For example keyFileStatus 2 with listStatus 3 reports only the
	 * list error, and the key warning is dropped.
	 */
	public final String getSystemStatus(final String sessionID)
	{
		String server = cfg.getServerAliasName();
		
		String hostType = "Primary";
		if (array.getInstance().isSecondary())
			hostType = "Secondary";
		
		ArrayList list = cfg.collectStatus();
		JSONObject object = new JSONObject();
		
		String errorMsg = "";
		String warningMsg = "";
		String statusMsg = "";
		QuickLinks quickLink = null;
		String whatsThisMsg = "";
		
		// status values: 3 = error, 2 = warning
		int installDirStatus = (Integer) list.get(1);
		int keyFileStatus = (Integer) list.get(2);
		int listStatus = (Integer) list.get(3);
		int filterStatus = (Integer) list.get(4);
		int logfileStatus = (Integer) list.get(5);
		int dbStatus = (Integer) list.get(6);
		int backupStatus = (Integer) list.get(7);
		
		ArrayList listLocal = cfg.collectLocalStatus();
		int localInstallDirStatus = (Integer) listLocal.get(1);
		int localKeyFileStatus = (Integer) listLocal.get(2);
		int localListStatus = (Integer) listLocal.get(3);
		int localFilterStatus = (Integer) listLocal.get(4);
		int localLogfileStatus = (Integer) listLocal.get(5);
		
		// Within each branch the global code wins: a global fault sets its message and usually a
		// quick link, while a fault found only locally sets the local message with no quick link.
		if (installDirStatus == 3 || localInstallDirStatus == 3) //error 1
		{
			// install directory problem
			if (installDirStatus == 3)
			{
				errorMsg = cfsCfgMaster.ldapPassword;
				quickLink = QuickLinks.CONTACT_SUPPORT;
			}
			else
				errorMsg = cfsCfgMaster.importDir;
		}
		else if (keyFileStatus == 3 || localKeyFileStatus == 3) //error 2
		{
			// key file error
			if (keyFileStatus == 3)
			{
				errorMsg = cfsCfgMaster.keyMsgShort;
				quickLink = QuickLinks.CONFIGURE_LICENSE;
				
				// The explanation shown under the expired-key error depends on whether the license
				// is reporter-only.
				if( !cfsCfgMaster.licenseFeatures.isReporterOnly() )
					whatsThisMsg = "When the subscription expires, the proxy server will continue to serve your users for a short time, but filtering is now inactive. Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";
				else
					whatsThisMsg = "When the subscription expires, the product is no longer providing reports. Please contact your vendor to renew your subscription, which will ensure the product continues to perform as you've come to expect.";
			}
			else
				errorMsg = cfsCfgMaster.bindAddress;
		}
		else if (listStatus == 3 || localListStatus == 3) //error 3
		{
			// list error
			if (listStatus == 3)
			{
				errorMsg = cfsCfgMaster.adminEmail;
				
				// The list-error link is picked in order: a SmartFilter plugin error, then an
				// enabled list, then a changed list version, then a match on the message text,
				// otherwise a manual download.
				if(listhackInterface.getInstance().isSmartFilterLoaded() && listhackInterface.getInstance().hasPluginError("SmartFilter"))
					quickLink = QuickLinks.SMARTFILTER_PLUGIN;
				else if(listhackInterface.getInstance().isListEnabled())
					quickLink = QuickLinks.DOWNLOAD_SETTINGS;
				else if(listhackInterface.getInstance().isListChanged()) //is there a problem with the current list version?
				{
					// A changed list on an embedded data source gets the support email link;
					// otherwise the link depends on whether the standard list plugin is native.
					if (DataSourceRegistry.getInstance().getDefaultConfig().isEmbedded())
						quickLink = QuickLinks.EMAIL_SUPPORT;
					else
					{
						if (listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin())
							quickLink = QuickLinks.LIST_DOWNLOAD;
						else
							quickLink = QuickLinks.DATABASE_SETUP;
					}
				}
				else if(errorMsg.equals("The Master List for the month is not loaded."))
					quickLink = QuickLinks.EMAIL_SUPPORT;
				else
					quickLink = QuickLinks.LIST_DOWNLOAD;
				
			}
			else
				errorMsg = cfsCfgMaster.customTextFileName;
		}
		else if (filterStatus == 3 || localFilterStatus == 3) //error 4
		{
			// filter error
			if (filterStatus == 3)
			{
				errorMsg = cfsCfgMaster.filterMsgShort + " : Restart ISA firewall/proxy service. If problem persists, please contact Technical Support by clicking on the link below. ";
				quickLink = QuickLinks.EMAIL_SUPPORT;
			}
			else
				errorMsg = cfsCfgMaster.localPluginMsgShort;
		}
		else if (dbStatus == 3) //error 6
		{
			// database not initialized
			errorMsg = cfsCfgMaster.dbMsgShort;
			quickLink = QuickLinks.DATABASE_SETUP;
		}
		else if (backupStatus == 3) //error 7
		{
			errorMsg = cfsCfgMaster.backupTimeValue;
			quickLink = QuickLinks.CONTACT_SUPPORT;
		}
		else if (keyFileStatus == 2 || localKeyFileStatus == 2) //warning 2
		{
			if (keyFileStatus == 2)
			{
				warningMsg = cfsCfgMaster.keyMsgShort;
				quickLink = QuickLinks.CONFIGURE_LICENSE;
			}
			else
				warningMsg = cfsCfgMaster.bindAddress;
		}
		else if (filterStatus == 2) //warning 4
		{
			warningMsg = "WARNING" + cfsCfgMaster.filterMsgShort;
			quickLink = QuickLinks.EMAIL_SUPPORT;
		}
		else if (listStatus == 2 || localListStatus == 2) //warning 3
		{
			if (listStatus == 2)
			{
				// list warning
				warningMsg = cfsCfgMaster.adminEmail;
				
				if(listhackInterface.getInstance().isSmartFilterLoaded() && listhackInterface.getInstance().hasPluginError("SmartFilter"))
					quickLink = QuickLinks.SMARTFILTER_PLUGIN;
				else
					quickLink = QuickLinks.LIST_DOWNLOAD;
			}
			else
				warningMsg = cfsCfgMaster.customTextFileName;
		}
		else if (logfileStatus == 2 || localLogfileStatus == 2) //warning 5
		{
			if (logfileStatus == 2)
			{
				warningMsg = cfsCfgMaster.logfileMsgShort;
				
				// When none of the proxy, filter, blocking or caching modes is licensed, the
				// logfile warning points at logfile setup, except on a hub-mode secondary, which
				// gets the status detail text and no link; any of those modes gives the browser
				// setup link instead.
				if (!cfsCfgMaster.licenseFeatures.isProxyMode() && !cfsCfgMaster.licenseFeatures.isFilterMode()
						&& !cfsCfgMaster.licenseFeatures.isBlockingMode() && !cfsCfgMaster.licenseFeatures.isCachingMode())
				{
					if (cfsCfgMaster.licenseFeatures.isHubMode() && array.getInstance().isSecondary())
						statusMsg = cfsCfgMaster.errorDetail;
					else
						quickLink = QuickLinks.LOGFILES_SETUP;
				}
				else
					quickLink = QuickLinks.CONFIGURE_BROWSERS;
			}
			else
				warningMsg = cfsCfgMaster.localLogfileMsgShort;
		}
		else //no errors or warnings
		{
				
			// With no faults found, running jobs still produce a warning, and the server-ok detail
			// is set only when the queue is idle.
			if (jobQueue.getInstance().isRunning()) //are there any jobs running?
			{
				warningMsg = "Jobs are currently running in the queue.";
				quickLink = QuickLinks.JOBQUEUE;
			}
			else //there are no jobs running
			{
				statusMsg = cfsCfgMaster.errorDetail;
				
				// The dashboard link is offered for a solitary-dashboard license on a solitary
				// server, a hub-mode license on the primary, or any dashboard edition; otherwise
				// live monitor gets the web monitor and everything else gets site analysis.
				if 	(	(cfsCfgMaster.licenseFeatures.isSolitaryDashboard() && array.getInstance().isSolitary())
					||	(cfsCfgMaster.licenseFeatures.isHubMode() && array.getInstance().isPrimary())
					||  cfsCfgMaster.licenseFeatures.isDashboardEdition()		)
				{
					quickLink = QuickLinks.DASHBOARD;
				}
				else if (cfsCfgMaster.licenseFeatures.isLiveMonitor()) //if live monitor
					quickLink = QuickLinks.WEB_MONITOR;
				else //general and custom user
					quickLink = QuickLinks.SITE_ANALYSIS;
			}
			
		}
		
		try
		{
			// When the session is not found, a new jettySessionData for the same ID stands in, so
			// authUserGet can still be asked for the user before the account lookup.
			jettySessionData data = jettySessionManager.getInstance().getSession(sessionID);
			
			if(data == null)
				data = new jettySessionData(sessionID);
			
			// Operators never see the setup links chosen above: any error becomes the
			// contact-administrator link, and every other case, warnings included, becomes site
			// analysis.
			if (AccountManager.getInstance().getAccount(data.authUserGet()).isOperator())
			{
				if(!errorMsg.equals(""))
					quickLink = QuickLinks.CONTACT_ADMIN;
				else
					quickLink = QuickLinks.SITE_ANALYSIS;
			}
			
			// For alias name alpha on a primary this gives the text "alpha" in quotes followed by
			// two spaces and "Primary System Status".
			object.put("server", "\"" + server + "\"  " + hostType + " System Status");
			
			// The cfg_ok, cfg_warning and cfg_error keys are written only when their text is not
			// empty, so a client must handle each key being absent.
			if(!statusMsg.equals("")) object.put("cfg_ok", statusMsg);
			if(!warningMsg.equals("")) object.put("cfg_warning", warningMsg);
			if(!errorMsg.equals("")) object.put("cfg_error", errorMsg);
			
			// The quick link is sent only from the primary; the administrator address is passed as
			// argument {0}, which only the CONTACT_ADMIN target uses.
			if(array.getInstance().isPrimary())
				if(quickLink != null)
				{
					object.put("quicklink_msg", quickLink.getMessage());
					object.put("quicklink_url", utilProperties.format(quickLink.getUrl(), new Object[]{ProxyServer.config.getEmailAddressAdministratorTo()}));
				}
			
			if(!whatsThisMsg.equals("")) object.put("whatsThis", whatsThisMsg);
			
			// remote_stati maps each non-primary server's unique name to its status; inside the
			// loop, the name array refers to the loop's arrayData, not the array class.
			if (array.getInstance().hasSecondaries())
			{
				JSONObject obj = new JSONObject();

				ServerInfoQuery serverInfo = new ServerInfoQuery();
				
				for (arrayData array : array.getInstance().arraysSortedGet())
				{
					if(array.isPrimary())
						continue;
					
					Map<String, Object> map = new HashMap<String, Object>();
					// Status 0 stores the map returned by getServerStatus as it is, status 1
					// builds a warning map, and any other value falls through to the error map
					// below.
					if(array.statusGet() == 0)
					{
						obj.put(array.uniqueNameGet(), serverInfo.getServerStatus(array.uniqueNameGet()) ); continue; 
					}
					else if(array.statusGet() == 1)
					{
						Map<String, Object> serverStatusMap = serverInfo.getServerStatus(array.uniqueNameGet());
						
						map.put("isWarning", true);
						map.put("statusMessage", array.statusDescriptionGet());
						
						//check if the warning only concerns missing logfiles
						if(cfsCfgMaster.licenseFeatures.isHubMode() )
						{
							// In hub mode a warning whose server status message mentions logfile
							// or logs, in any letter case, is shown as ready with isWarning false.
							String errorMessage = (String) serverStatusMap.get("statusMessage");
							if(errorMessage.toLowerCase().contains("logfile") || errorMessage.toLowerCase().contains("logs"))
							{
								   map.put("statusMessage", "This server is ready");
								   map.put("isWarning", false);
							}
						}
						obj.put(array.uniqueNameGet(), map ); continue; 
					}	
							
					// Reached only for status values other than 0 and 1, which both end with
					// continue.
					map.put("isError", true);
					map.put("statusMessage", array.statusDescriptionGet());
					obj.put(array.uniqueNameGet(), map ); 
				}
								
				object.put("remote_stati", obj);
			}
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getSystemStatus", "ERROR: Unexpected problem reading system status:: " + e);
		}
		// On JSONException the keys written before the failure are still returned.
		return object.toString();
	}
	
	/**
	 * Returns 2 for medium, 1 for minimum and 0 for off; medium is tested first, so it wins when
	 * both levels report ready, and the initial -1 is always overwritten.
	 */
	public static final int getProfiling()
	{
		int profiling = -1;
		if (logging.getInstance().pmedReady()) //medium
			profiling = 2;
		else if (logging.getInstance().pminReady()) //minimum
			profiling = 1;
		else //off
			profiling = 0;
		
		return profiling;
	}
	
	/**
	 * This method turns on and off the logging variables according to the profiling level set by the client.
	 * @param form the form that holds the profiling level selected by the client
	 */
	public final void setProfiling(HashMap<String, String> form)
	{
		// A level above 0 adds the profiler file, picks minimum or medium, dumps the configuration
		// and passes the level to an installed filter plugin; any other value resets the profiler
		// and plugin. A level above 2 adds the profiler file without calling either level setter.
		// The array data is saved before the plugin applies profiling and before cfg records the
		// level, and any exception skips the remaining steps and is only logged.
		try
		{
			int level = DateFormatter2.parseInt(0, form.get("Profiling"));
			cfg.pollIntervalMs();
			
			if (level > 0)
			{
				logging.getInstance().addProfiler(cfg.getProfilerFile());
				
				if (level == 1) //minimum
					logging.getInstance().setProfilerMinimum();
				else if (level == 2) //medium
					logging.getInstance().setProfilerMedium();
				
				cfg.dumpConfiguration();
				
				if(cfg.isFilterPluginInstalled2())
					cfg.setPluginProfiling(level);
			}
			else
			{
				logging.getInstance().resetProfiler();
				
				if(cfg.isFilterPluginInstalled2())
				{
					cfg.setPluginProfiling(0);
					cfg.filterPlugin.resetProfiling();
				}
			}
			
			array.getInstance().dataGet().save();
			
			if(cfg.isFilterPluginInstalled2() && level > 0)
				cfg.filterPlugin.applyProfiling();
			
			// The level is stored in cfg last, so it is recorded only when every earlier step
			// succeeded.
			cfg.setProfiling(level);
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setProfiling", "ERROR:Profiling was not set or reset properly.");
			
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"setProfiling", e);
		}
	}
	
	/**
	 * Gathers up to four existing files, the profiler output and three log files, and skips any
	 * that are missing.
	 */
	public final void sendProfiling()
	{		
		ArrayList<String> files = new ArrayList<String>();
		if (FileUtils.fileExists(cfg.getProfilerFile()))
			files.add(cfg.getProfilerFile());
		if (FileUtils.fileExists(utilProductPaths.createLogPath("eventlog.html")))
			files.add(utilProductPaths.createLogPath("eventlog.html"));
		if (FileUtils.fileExists(utilProductPaths.createLogPath("service.log")))
			files.add(utilProductPaths.createLogPath("service.log"));
		if (FileUtils.fileExists(utilProductPaths.createLogPath("snifferprofile.txt")))
			files.add(utilProductPaths.createLogPath("snifferprofile.txt"));
		
		try
		{
			// With nothing to send, the stored URL becomes the text EMPTY, which retrieveUrl then
			// returns.
			if (files.isEmpty())
				storeUrl("EMPTY");
			else
			{
				String zipFile = utilProductPaths.createLogPath("profiler.zip");
				ZipArchive zipper = new ZipArchive();
				zipper.setZipPath(zipFile);
				zipper.addFiles(files);
				zipper.create();

				// The upload URL is stored before the upload thread starts, so retrieveUrl can
				// return it while the upload is still running; a failure in zipping or storing is
				// only logged.
				SupportUploadTask uploader = new SupportUploadTask(cfg.getSerialNumber());
				uploader.setLocalPath2(zipFile);
				storeUrl(uploader.getUrl2());
				(new Thread(uploader)).start();
			}
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"sendProfiling", e);
		}
	}
	
	/**
	 * Reads the profiler.url property that storeUrl wrote; a missing or unreadable file returns
	 * the first error text, and a file without that key returns the fallback given to getProperty.
	 */
	public final String retrieveUrl()
	{
		String url = "Sorry, but an error was encountered";
		
		try
		{
			FileInputStream fin = new FileInputStream(utilProductPaths.createMyFilesPath("profiler.xml"));
			
			Properties property = new Properties();
			property.loadFromXML(fin);
			fin.close();
			
			url = property.getProperty("profiler.url", "Sorry, but an error was encounter");
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"retrieveUrl", e);
		}

		return url;
	}
	
	/**
	 * Overwrites profiler.xml with a single profiler.url property, so each call replaces the
	 * previous URL; write errors are only logged.
	 */
	private final void storeUrl(String url)
	{
		try
		{
			Properties property = new Properties();
			property.setProperty("profiler.url", url);

			FileOutputStream fout = new FileOutputStream(utilProductPaths.createMyFilesPath("profiler.xml"));
			property.storeToXML(fout, "");
			fout.close();
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"storeUrl",e);
		}
	}
	
	/**
	 * The version is the version text, then " b", then the build number; version 7.7 with build
	 * 120 gives "7.7 b120".
	 */
	public final String getAboutPage()
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("product", cfsCfgMaster.licenseFeatures.getProductName());
			object.put("version", cfsCfgMaster.licenseFeatures.getVersion() + " b" + cfsCfgMaster.licenseFeatures.getBuildNumber());
			object.put("releaseDate", cfsCfgMaster.licenseFeatures.getReleaseDate());
			object.put("copyright", CopyrightText.getCopyrightNotice());
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getServerInformation", "ERROR: Unexpected problem obtaining system information:: " + e);
		}
		return object.toString();
	}
	
	/**
	 * The starting values in params are all replaced before use: {0} gets the lower-case product
	 * name, {1} the version code and {2} the lower-case product name joined with the edition name.
	 * When UrlDownloader reports that the versioned manual address does not exist, the same
	 * parameters fill the second template, which has no version segment.
	 */
	public String getProductManualLink()
	{
		String methodName = "getProductManualLink";
		
		String url = "http://downloads.vendor.example/release/{0}/manuals/v{1}/{2}Manual.pdf";
		String emergencyUrl = "http://downloads.vendor.example/release/{0}/manuals/{2}Manual.pdf";
		Object[] params = {"cyfin", "770","cyfinReporter"};
		String generalUrl = "http://downloads.vendor.example/release";
		params[0] = cfsCfgMaster.licenseFeatures.getProductName().toLowerCase();
		params[1] = cfsCfgMaster.licenseFeatures.getVersionCode();
		params[2] = cfsCfgMaster.licenseFeatures.getProductName().toLowerCase() + cfsCfgMaster.licenseFeatures.getEditionName();
		url = utilProperties.format(url, params);
		
		if ( !UrlDownloader.doesUrlExist(url) )
		{
			url = utilProperties.format(emergencyUrl, params);
		}
		
		return url;
	}	
	
	/**
	 * Executes a database query and returns the results.
	 * @param str The form data whose "q" pair holds the query.
	 * @return The results as text.
	 */
	public final String executeQuery(String str)
	{
		// str = keyword&version&q=select * from database
		
		ResultSet rs = null;
		String resultStr = null;
		if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeQuery","Class(" + this.getClass().getName() + "), method(" + SystemUtils.getCurrentMethod() +  ")");
		
		try
		{
			DbConfig config = DbManager.getInstance().getDb("testdb");
			if (config != null)
			{
				// The input is split on ampersands into name=value pairs, and only the first pair
				// named q, in any letter case, supplies the query. Each pair is split at the first
				// equals sign, so q=a=b yields a=b. When no pair is named q, the whole normalized
				// input is run as the query.
				String q = str.replace("\r\n", "\n");
				if(!q.equals(""))
				{
					String[] forms = q.split("&");
					if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeQuery","Found (" + forms.length + ") form pairs.");
					for(int i = 0; i < forms.length; ++i)
					{
						String[] params = forms[i].split("=", 2);
						if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeQuery","params1 (" + params[0] + "), params2(" + params[1] + ")");
						if( params[0] != null && params[0].equalsIgnoreCase("q") )
						{
							q = (params[1] != null) ? StringUtil.replaceCgiSpecialCharacters(params[1]) : "";
							break;
						}
					}
					// An empty input skips execution and passes a null result set to
					// resultSetToString.
					rs = config.executeQuery2(q);
				}

				resultStr = config.resultSetToString(rs);
			}
		}

		catch (Throwable t)
		{
			resultStr = "ERROR: " + t;
		}

		return resultStr;
	}
	
	/**
	 * Returns an HTML table for select results and otherwise a status or exception text; the
	 * executor's connection is released in finally on every path.
	 */
	public final String executeSQLQuery(String query)
	{
		// Output is built up either in these two variables
		StringBuffer messageBuf = new StringBuffer();
		StringBuffer tableBuf = new StringBuffer();
		String sql = query.replace("\r\n", "\n");
		// Only one trailing semicolon is removed.
		if (sql.endsWith(";"))
			sql = sql.substring(0, sql.length()-1);
		// The token at index 1 picks the branch; null becomes empty text, which matches no
		// command, so nothing runs and an empty string is returned.
		String command = StringUtil.getTokenIndex(sql, " ", 1);
		if (command == null)
			command = "";

		QueryExecutor executor = null;
		try
		{
			executor = DataSourceRegistry.getInstance().getDefaultConfig().getExecutor();
			
			if (command.equalsIgnoreCase("select"))
			{ArrayList<dbRecord> results = executor.querySql(sql);
				if (results.isEmpty() == false)
				{
					// Assemble table headings from first record
					dbRecord record = results.get(0);
					ArrayList<String> columnNames = record.getColumnNames();
					
					tableBuf.delete(0, tableBuf.length());
					// The header row and COUNTER column appear only when there is more than one
					// column and the first column is not named 1, which is how a count(*) style
					// result is told apart.
					if ((columnNames.size() > 1) && (columnNames.get(0).equals("1") == false))
					{
						// Column zero is not called "1" so this is not a result of a count(*) query to display the number of recs
						tableBuf.append("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=0>");
						tableBuf.append("<TR CLASS=body1>");
						tableBuf.append("<TD><B>").append("COUNTER").append("</B></TD>");
						for (String columnName : columnNames)
						{
							tableBuf.append("<TD><B>").append(columnName).append("</B></TD>");
						}
						tableBuf.append("</TR>");
					}
					else
						tableBuf.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
					
					// Assemble results
					int count = 0;
					for (dbRecord row : results)
					{
						tableBuf.append("<TR CLASS=body1>");

						// Display record count when not doing count(*) query
						if ((columnNames.size() > 1) && (columnNames.get(0).equals("1") == false))
						{
							// count rises only when the counter column is shown, so the 5000-row
							// stop applies only to those results; single-column results are
							// written in full.
							count++;
							tableBuf.append("<TD>").append(count).append("</TD>");
						}
						
						// Display column values
						for (String columnName : columnNames)
						{
							// A column missing from a row is written as ERROR, the default given
							// to getValue.
							tableBuf.append("<TD>").append(row.<Object>getValue(columnName, "ERROR")).append("</TD>");
						}
						
						tableBuf.append("</TR>");
						if (count == 5000)
							// Cannot display more than 5000 recs
							break;
					}
					tableBuf.append("</TABLE>");
				}
				else
				{
					messageBuf.append("No data found");
				}
			}
			else if (command.equalsIgnoreCase("create") || command.equalsIgnoreCase("drop"))
			{
				executor.executeSql(sql);
				messageBuf.append("Successful");
			}
			else if (command.equalsIgnoreCase("insert") || command.equalsIgnoreCase("update") || command.equalsIgnoreCase("delete"))
			{
				// An update count of 0 reports Failed, so an update or delete that matches no rows
				// shows Failed even though the statement ran.
				if (executor.updateSql(sql) > 0)
					messageBuf.append("Successful");
				else
					messageBuf.append("Failed");
			}
		}
		catch (SQLException e)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"executeSQLQuery",e);

			messageBuf.append(e.toString());
		}
		catch (Exception e_)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"executeSQLQuery",e_);

			messageBuf.append(e_.toString());
		}
		finally
		{
			if (executor != null)
				executor.releaseConnection();
		}

		// Table output wins; message text, usually an error or status word, is returned only when
		// no table was built.
		if (tableBuf.length() == 0)
			// No table data to display so display message (usually error) instead
			return messageBuf.toString();
		else
			// Display table data
			return tableBuf.toString();
	}
	
	/**
	 * Executes a fragment of XML code and returns the results.
	 * @param str The XML code.
	 * @return The output of the code fragment.
	 */
	public final String executeXMLScript(String str)
	{
		String resultStr = "";
		if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"putData","Class(" + this.getClass().getName() + "), method(" + SystemUtils.getCurrentMethod() +  ")");
		
		try
		{
			StringReader reader = new StringReader(str.replace("\r\n", "\n"));
			
			ResponseParser parser = new ResponseParser(reader);
			parser.setConfig(this.cfg);
			
			parser.execute();
									
			resultStr = parser.getOutput();
		}
		catch (Throwable t)
		{
			resultStr = "ERRORL " + t;
		}
		return resultStr;
	}
	
	/**
	 * Executes a fragment of code directly on the shell and
	 * returns any messages sent from the shell
	 * @param str The shell script.
	 * @return The combined output of the script.
	 */
	public final String executeShellScript(String str)
	{
		String msg = "";
		try
		{
			if (cfsCfgMaster.licenseFeatures.isLiveMonitor())
			{
				// The script is written to temp.sh in the database path with a /bin/sh header line
				// and then run by /bin/sh, each call replacing the previous file.
				File f = new File(utilProductPaths.createDbPath("temp.sh"));
				
				FileOutputStream fo = new FileOutputStream(f);
				// Open stream to write data
				PrintWriter writer = new PrintWriter(fo, true);
				writer.println("#!/bin/sh");

				// Write query into the file
				writer.println(str.replace("\r\n", "\n"));
		
				writer.close();
				
				//execute command
				String [] cmd = { "/bin/sh", f.getAbsolutePath() };
		
				ProcessBuilder w = new ProcessBuilder(cmd);
				// Standard error is merged into standard output, so one reader collects both and
				// the output comes back in a single stream.
				w.redirectErrorStream(true);
				Process p = w.start();
				InputStreamReader r = new InputStreamReader(p.getInputStream());
				BufferedReader b = new BufferedReader(r);
				
				//read the lines and append them
				String l = null;
				// Lines are read until end of stream, each followed by a newline; the process exit
				// status is not read, and an IOException adds its text after any output already
				// collected.
				while (true)
				{
					l = b.readLine();
					
					if (l == null)
						break ;
					
					msg += l + "\n";
				}
				b.close();
			}
		}
		catch (IOException e)
		{
			msg += "ERRORL " + e;
		}
		return msg;
	}
	
	/**
	 * Returns the cache text from DbHelper.
	 */
	public String getControllistCache()
	{
		return DbHelper.getCacheString();
	}
	
	/**
	 * Returns the dump of the GzipFileScanner cache as text.
	 */
	public String getGzipCache()
	{
		return GzipFileScanner.dumpCache().toString();
	}
	
	/**
	 * Returns the path of the XML web directory.
	 */
	public String getDefaultWarPath()
	{
		return utilProductPaths.getXmlWebDirectory();
	}
	
	/**
	 * Returns an XML command script that sets the job queue location.
	 */
	public String getDefaultXMLScript()
	{
		List params = new ArrayList();
		Class[] classes = null;
		
		//set parameters to add
		params.add(JobLabels.importDataLabel());
		params.add(0);
		
		String xmlScript;
		try
		{
			//build xml command
			xmlScript 	=	XmlCommandBuilder.buildXmlCommand(
										Class.forName("unnamed.JobQueueLocation"),
										 "setLocationType", params);
		}
		catch(Throwable t)
		{
			xmlScript = t.toString();
		}
		
		return xmlScript;
	}
	
	/**
	 * If a path to a war file is given then a warFileHandler will be queried to
	 * get the contents of the War File and return them back.
	 * @param str the path of the war file
	 * @return the listing, or a message
	 */
	public final String getWarfileListing(String str)
	{
		StringBuffer buf = new StringBuffer();
		if ((str == null)|| str.trim().equals("") == true)
		{
			buf.append("Please Enter Filename");
		}
		else if ((new File(str)).exists())
		{
			try
			{
				warFileHandler file = new warFileHandler(str);
				
				buf.append("<PRE style=\"font-size:10px;\">\n");
				buf.append(file.dumpListing());
				buf.append("</PRE>\n");
			}
			catch (IOException e)
			{
				buf.append(e.getMessage());
				if(logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"setWarPath",e);
			}
		}
		else
		{
			buf.append("File Not Found");
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns logging information.
	 *
	 * @return The log information wrapped in a JSONObject
	 */
	public final String getLoggingInfo()
	{
		JSONObject object = new JSONObject();
		String duration = null;
		try
		{
			if(cfsCfgMaster.licenseFeatures.isLiveMonitor())
			{
				duration = DateFormatter2.longToString("ERROR", logging.getInstance().totalRemoteWebGet());
				object.put("Remote Web:", duration);
			}
			else
			{
				duration = DateFormatter2.longToString("ERROR", logging.getInstance().totalLocalWebGet());
				object.put("Local Web:", duration);
				duration = DateFormatter2.longToString("ERROR", logging.getInstance().totalLocalProtocolGet());
				object.put("Local Protocol:", duration);
			}
		}
		catch(Exception e)
		{
			// NOP
		}

		return object.toString();
	}
	
	/**
	 * Returns the status of the protocol analyzer.
	 * @return "on" if activated or "off" if deactivated.
	 */
	public static final String isProtocolAnalyzerEnabled()
	{
		String result = "off";
		if ( NetworkManager.getInstance().getNetworkSystem().snifferGet().analyzingGet())
		{
			result = "on";
		}
		return result;
	}
	
	/**
	 * Starts the protocol analyzer.
	 */
	public final void setProtocolAnalyzer()
	{
		// The sniffer flag is set before the protocol analyzer log starts.
		NetworkManager.getInstance().getNetworkSystem().snifferGet().analyzingSet(true);
		ProtocolAnalyzerLogger.getInstance().startLog();
	}
	
	/**
	 * Stops the protocol analyzer.
	 */
	public final void resetProtocolAnalyzer()
	{
		// The sniffer flag is cleared before the protocol analyzer log stops.
		NetworkManager.getInstance().getNetworkSystem().snifferGet().analyzingSet(false);
		ProtocolAnalyzerLogger.getInstance().stopLog();
	}
	
	/**
	 * The administrator 'To' setting is passed as it is, so it may hold several addresses
	 * separated by semicolons.
	 */
	public static String sendErrorEmailAdmin(HashMap<String, String> form)
	{
		return sendErrorEmail(ProxyServer.config.getEmailAddressAdministratorTo(), form);
	}
	
	/**
	 * Sends the same report to the fixed support address.
	 */
	public static String sendErrorEmailSupport(HashMap<String, String> form)
	{
		return sendErrorEmail("interface_support@vendor.example", form);
	}
	
	/**
	 * Each form entry becomes a key: value line after a leading newline, in HashMap iteration
	 * order, and that text is sent as both body arguments of sendMail. The to value is split on
	 * semicolons and each part gets its own message and its own boolean in the result. Trailing
	 * empty parts are dropped by split, but an empty part between two semicolons is still
	 * attempted.
	 */
	public static String sendErrorEmail(String to, HashMap<String, String> form)
	{
		JSONObject object = new JSONObject();
		StringBuilder data = new StringBuilder();
		
		data.append("\n");
		for (Map.Entry<String, String> entry : form.entrySet())
		{
			data.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
		}
		
		Defaults defaults = new Defaults();
		String[] emails = to.split(";");
		try
		{
			for (String email : emails)
			{
				boolean sendResult = defaults.sendMail(ProxyServer.config.getEmailServer(), ProxyServer.config.getEmailAddressAdministratorFrom(), email,
						cfsCfgMaster.licenseFeatures.getProductTitle() + ": Interface error",
						data.toString(), data.toString());
		
				object.put(email, sendResult);
				// The error key is overwritten on each failure, so only the last failing address
				// is named.
				if (!sendResult)
					object.put("error", "Could not email: " + email);
			}
			
			return object.toString();
		}
		catch (JSONException e)
		{
			// On JSONException the reply is a hand-built JSON error object, and the per-address
			// results already gathered are discarded.
			return "{ \"error\" : \"" + e.toString() + "\" }";
		}
	}
}
