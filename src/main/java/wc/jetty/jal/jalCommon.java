package wc.jetty.jal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatabaseManager;
import unnamed.FileBrowser;
import unnamed.FileUtils;
import unnamed.JavaInfo;
import unnamed.DateFormatter2;
import unnamed.OsInfo;
import unnamed.OutOfMemoryNotifier;
import unnamed.SessionRegistry;
import unnamed.SystemUtils;
import unnamed.StringUtil;
import unnamed.CategoryConstants;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * The following routines are implemented here:
 * <ul>
 * <li> {@link #cfgGet}
 * <li> {@link #setErrorCode}
 * <li> {@link #getErrorCode}
 * <li> {@link #isJobsRunning}
 * <li> {@link #isAJobRunning}
 * <li> {@link #isJobEnqueued}
 * <li> {@link #getSessionObject}
 * <li> {@link #setSessionObject}
 * <li> {@link #getSessionAuthName}
 * <li> {@link #deleteSessionObject}
 * <li> {@link #isSessionLoggedIn}
 * <li> {@link #isUserAdmin}
 * <li> {@link #getDirectoryListing}
 * </ul>
 */
public class jalCommon
{
	/**
	 * Log lines from this class are tagged "common", not with the class name.
	 */
	private static final String cCURRENT_CLASS_NAME = "common";

	/**
	 * Provide access to cfsCfgMaster values from JAL
	 *
	 * @param tag Element to get
	 * @return Value of element
	 */
	public static final Object cfgGet(String tag)
	{
		Object value = null;

		// Tags are case-sensitive and matched exactly. An unknown tag returns null, and a null tag
		// throws.
		if (tag.equals("installationdirectory"))
		{
			value = utilProductPaths.installedDirectoryGet();
		}
		else if (tag.equals("productname"))
		{
			value = cfsCfgMaster.productInfo.productNameGet();
		}
		else if (tag.equals("mainproductname"))
		{
			value = cfsCfgMaster.productInfo.mainProductNameGet();
		}
		else if (tag.equals("subproductname"))
		{
			value = cfsCfgMaster.productInfo.subProductNameGet();
		}
		else if (tag.equals("version"))
		{
			value = cfsCfgMaster.productInfo.versionGet();
		}
		else if (tag.equals("profilerfilename"))
		{
			value = array.getInstance().cfgGet().profilerFilenameGet();
		}
		else if (tag.equals("bprofilerfilename"))
		{
			String fileName = "bprofile.htm";
			value = utilProductPaths.createLogPath(fileName);
		}
		else if (tag.equals("eventlogfilename"))
		{
			String fileName = "eventlog.html";
			value = utilProductPaths.createLogPath(fileName);
		}
		else if (tag.equals("updatelogfilename"))
		{
			String fileName = "update.html";
			value = utilProductPaths.createLogPath(fileName);
		}
		else if (tag.equals("servicelogfilename"))
		{
			String fileName = "service.log";
			value = utilProductPaths.createLogPath(fileName);
		}
		else if (tag.equals("snifferprofilerfilename"))
		{
			String fileName = "snifferprofile.txt";
			value = utilProductPaths.createLogPath(fileName);
		}
		else if (tag.equals("importingData"))
		{
			value = array.getInstance().cfgGet().importDataStatusGet();
		}
		else if (tag.equals("producttype"))
		{
			// This is only used for generating URLs!!!
			// PLEASE DO NOT USE THIS FOR DETERMINING FUNCTIONALITY!!!
			value = getProductNameForUrl();
		}
		else if (tag.equals("isReporterApplianceKeyed"))
		{
			// This is true only when the reporter check and the appliance-key check are both true.
			value = (cfsCfgMaster.productInfo.isCyfinReporter() && cfsCfgMaster.license.isApplianceKeyed());
		}
		else if (tag.equals("isEvaluation"))
		{
			value = cfsCfgMaster.license.evaluation;
		}
		else if (tag.equals("isProductKeyed"))
		{
			value = cfsCfgMaster.license.isKeyed();
		}
		else if (tag.equals("iscyblockappliance"))
		{
			value = cfsCfgMaster.productInfo.isCyblockAppliance();
		}
		else if (tag.equals("iscyblockisa"))
		{
			value = cfsCfgMaster.productInfo.isCyblockIsa();
		}
		else if (tag.equals("iscyblockproxy"))
		{
			value = cfsCfgMaster.productInfo.isCyblockProxy();
		}
		else if (tag.equals("iscyfinproxy"))
		{
			value = cfsCfgMaster.productInfo.isCyfinProxy();
		}
		else if (tag.equals("iscyfinreporter"))
		{
			value = cfsCfgMaster.productInfo.isCyfinReporter();
		}
		else if (tag.equals("iscyfinfamily"))
		{
			value = cfsCfgMaster.productInfo.isCyfinFamily();
		}
		else if (tag.equals("iscyblockfamily"))
		{
			value = cfsCfgMaster.productInfo.isCyblockFamily();
		}

		return(value);
	}

	/**
	 * Set error code for jsp pages
	 *
	 * @param sid JSESSIONID of User or null
	 * @param error_code Error code to set
	 */
	public static final void setErrorCode(String sid, String error_code)
	{
		// When no session is found for sid, the error code is dropped without notice.
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			session.lastErrorCodeSet(error_code);
		}
	}

	/**
	 * Get error code for jsp pages
	 *
	 * @param sid JSESSIONID of user or null
	 * @return String Error Code or null
	 */
	public static final String getErrorCode(String sid)
	{
		String ret_val = null;
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			ret_val = session.lastErrorCodeGet();
		}
		return(ret_val);
	}

	public String getJobQueueAndCommunicationStatus()
	{
		JSONObject job_info = new JSONObject();
		String message_type = "none";

		// A running job queue takes priority over active audit communication. The type is "none"
		// only when neither is active.
		if (isJobsRunning())
		{
			message_type = "jobqueue";
		}
		else if (array.getInstance().cfgGet().auditHandler.activeCountGet() > 0)
		{
			message_type = "isa_communication";
		}

		try
		{
			job_info.put("message_type", message_type);
		}
		catch (JSONException je)
		{
			// If building the JSON fails, this fixed string is returned so the caller still gets a
			// message_type.
			return "{\"message_type\": \"error\"};";
		}

		return job_info.toString();
	}

	/**
	 * Check to see if there are any jobs running (locking files on the product)
	 *
	 * @return boolean True = Jobs are running, False = No jobs running
	 */
	public static final boolean isJobsRunning()
	{
		return(jobQueue.getInstance().isRunning());
	}

	/**
	 * Check to see if my Job is running
	 *
	 * @param my_name Job name I am looking for
	 * @return boolean True = Running, False = Not running
	 */
	public static final boolean isAJobRunning(String my_name)
	{
		// This asks the queue whether the name is enqueued, so it gives the same answer as
		// isJobEnqueued.
		return(jobQueue.getInstance().isJobEnqueued(my_name));
	}

	/**
	 * Check to see if job is enqueued
	 *
	 * @param my_name Job name to look for
	 * @return boolean True = Enqueued, False = Not enqueued
	 */
	public static final boolean isJobEnqueued(String my_name)
	{
		return(jobQueue.getInstance().isJobEnqueued(my_name));
	}

	/**
	 * Get an object for a user session
	 *
	 * @param sid Session id of user
	 * @param name Name of object to get
	 * @return Object sent previously by setObject
	 */
	public static final Object getSessionObject(String sid, String name)
	{
		Object ret_val = null;
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			ret_val = session.getObject(name);
		}
		return(ret_val);
	}

	/**
	 * Get the user name used to authenticate this session.
	 *
	 * @param sid Session id of user
	 * @return String authenticated name or null
	 */
	public static final String getSessionAuthName(String sid)
	{
		String ret_val = null;
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			ret_val = session.authUserGet();
		}
		return(ret_val);
	}

	/**
	 * Put an object into a user session
	 *
	 * @param sid Session id of user to put into
	 * @param name Name of object to associate with the object sent
	 * @param value Object itself
	 */
	public static final void setSessionObject(String sid, String name, Object value)
	{
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			session.putObject(name, value);
		}
	}

	/**
	 * Delete an object from a user session
	 *
	 * @param sid Session id of user
	 * @param name Name of object used in putObject
	 */
	public static final void deleteSessionObject(String sid, String name)
	{
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			session.removeObject(name);
		}
	}

	/**
	 * Determine if user is logged in
	 *
	 * @param sid JSESSIONID to check
	 * @return boolean True = User is logged in, False = User is not logged in
	 */
	public final boolean isSessionLoggedIn(String sid)
	{
		boolean ret_val = false;
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			ret_val = session.isAuthenticated();
		}
		return(ret_val);
	}


	/**
	 * Determine if user is administrator
	 *
	 * @param sid JSESSIONID
	 * @return boolean True = User is administrator, False = User is not administrator
	 */
	public static final boolean isUserAdmin(String sid)
	{
		boolean ret_val = false;
		jettySessionData session = jettySessionManager.getInstance().getSession(sid);
		if (session != null)
		{
			// The literal is compared first, so a missing accountType yields false. Only the exact
			// String "Admin" counts.
			ret_val = "Admin".equals(session.getObject("accountType"));
		}
		return(ret_val);
	}

	/**
	 * Get a directory listing from the given directory
	 * <p>
	 *
	 * @param enc encoded path to check
	 * @param default_dir Default file name
	 * @return String Directory listing
	 */
	public static final String getDirectoryListing(String enc, String default_dir)
	{
		String cCURRENT_METHOD_NAME = "getDirectoryListing";
		// Decoding runs before the try, so a failure here reaches the caller instead of producing
		// a JSON result.
		String dir_name = utilBase64.base64DecodeUrl(enc);
		JSONObject ret_obj = new JSONObject();
		try
		{
			String path = dir_name;
			// Make sure paths with drive letter endings are correct
			if (path.endsWith(":"))
			{
				// A bare drive such as "C:" gains a trailing separator so that it names the
				// drive's root rather than the drive's current directory.
				path += utilProductPaths.getFileSeparator();
			}
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(cCURRENT_CLASS_NAME, cCURRENT_METHOD_NAME,
			"Looking up directory listing for(" + path + "), with default selection of(" + default_dir + ")");

			String driveName = null;
			String slashPath = path;
			// The decoded path may carry a drive prefix: token 1 is the drive name and token 2 the
			// path on it. Without the separator, the whole string is the path and driveName stays
			// null.
			int end = slashPath.indexOf(StringUtil.FIELD_SEPARATOR);
			if (end > -1)
			{
				driveName = StringUtil.getToken(slashPath, StringUtil.FIELD_SEPARATOR, 1);
				slashPath = StringUtil.getToken(slashPath, StringUtil.FIELD_SEPARATOR, 2);

				// A path with a single leading backslash gets a second one. For example,
				// "\server\share" becomes "\\server\share", while one that already starts with two
				// is left as is.
				if (!slashPath.startsWith("\\\\") && slashPath.startsWith("\\"))
				{
					slashPath = "\\" + slashPath;
				}
			}

			String drivePath = slashPath;
			boolean path_check = false;
			// A missing token or a path that does not exist falls back to the product root
			// directory, so a listing is always attempted.
			if (drivePath == null)
			{
				path_check = true;
			}
			else
			{
				File path_file = new File(drivePath);
				if (path_file.exists() != true)
				{
					path_check = true;
				}
				else
				{
					File path_parent_file = path_file.getParentFile();
					// A plain file always moves the listing to its parent directory. A directory
					// does so only when its parent exists and the decoded path equals default_dir,
					// because && binds tighter than ||.
					if (path_file.isFile() || ((path_parent_file != null && path_parent_file.exists())) && default_dir.equals(path))
					{
						drivePath = path_file.getParentFile().getAbsolutePath();
						if (!drivePath.endsWith(utilProductPaths.getFileSeparator()))
						{
							drivePath += utilProductPaths.getFileSeparator();
						}
					}
				}
			}
			if (path_check)
			{
				drivePath = utilProductPaths.getRootDirectory();
			}

			// Path including the drive prefix, used to mark the selected root
			String fullPath = drivePath;
			// The drive prefix is put back so fullPath has the same drive + separator + path shape
			// as the root values built below.
			if (driveName != null)
			{
				fullPath = driveName + StringUtil.FIELD_SEPARATOR + drivePath;
			}

			// At a filesystem root getParent() returns null, and org.json drops a key given a null
			// value, so the result then has no "parent".
			ret_obj.put("parent", new File(drivePath).getParent());

			ArrayList roots = FileBrowser.listRoots(drivePath);

			// A null roots list leaves out the "roots" key instead of sending an empty array.
			if (roots != null)
			{
				Collections.sort(roots);

				JSONArray json_roots = new JSONArray();
				// Root entries are compared against fullPath ending in a separator, so one is
				// added when it is missing.
				if (!fullPath.endsWith(utilProductPaths.getFileSeparator()))
				{
					fullPath += utilProductPaths.getFileSeparator();
				}
				Iterator root_iter = roots.iterator();
				while (root_iter.hasNext())
				{
					String next_root = (String) root_iter.next();
					String next_root_path = null;
					String next_root_value = null;
					String next_root_display = null;

					// A root entry has one of two shapes: three field-separated tokens (drive,
					// path, display), or two value-separated tokens (path, display) where the path
					// also serves as the value.
					if ((next_root.indexOf(StringUtil.FIELD_SEPARATOR)) > -1)
					{
						String root_drive = StringUtil.getToken(next_root, StringUtil.FIELD_SEPARATOR, 1);
						next_root_path = StringUtil.getToken(next_root, StringUtil.FIELD_SEPARATOR, 2);
						next_root_display = StringUtil.getToken(next_root, StringUtil.FIELD_SEPARATOR, 3);
						next_root_value = root_drive + StringUtil.FIELD_SEPARATOR + next_root_path;
					}
					else
					{
						next_root_path = StringUtil.getToken(next_root, StringUtil.VALUE_SEPARATOR, 1);
						next_root_value = StringUtil.getToken(next_root, StringUtil.VALUE_SEPARATOR, 1);
						next_root_display = StringUtil.getToken(next_root, StringUtil.VALUE_SEPARATOR, 2);
					}
					JSONObject next_root_object = new JSONObject();
					next_root_object.put("value", next_root_value);
					next_root_object.put("display", next_root_display);
					// The value is compared without regard to case, and the bare path with an
					// exact match. Either one marks the root as selected.
					next_root_object.put("selected", (next_root_value.equalsIgnoreCase(fullPath) || next_root_path.equals(fullPath)));
					json_roots.put(next_root_object);
				}
				ret_obj.put("roots", json_roots);
			}


			ArrayList list = FileBrowser.listFiles(drivePath);
			// As with roots, a null file list leaves out "files" entirely.
			if (list != null)
			{
				Collections.sort(list);

				JSONArray files = new JSONArray();

				// Absolute form of the default selection
				String abs_default_dir = new File(default_dir).getAbsolutePath();
				Iterator iter = list.iterator();
				// A trailing separator lets orig_path + name form a full path that can be compared
				// with abs_default_dir.
				String orig_path = drivePath;
				if (!orig_path.endsWith(utilProductPaths.getFileSeparator()))
				{
					orig_path += utilProductPaths.getFileSeparator();
				}
				while (iter.hasNext())
				{
					String next_file = (String) iter.next();
					boolean is_directory = false;
					// Directory entries are prefixed with the separator
					if (next_file.startsWith(StringUtil.FIELD_SEPARATOR))
					{
						is_directory = true;
						// Removing one character assumes FIELD_SEPARATOR is a single character.
						next_file = next_file.substring(1, next_file.length());
					}
					JSONObject next_file_object = new JSONObject();
					next_file_object.put("value", next_file);
					next_file_object.put("display", next_file);
					next_file_object.put("isDirectory", is_directory);
					// Only an exact, case-sensitive match against the absolute default path marks
					// a file as selected.
					if (abs_default_dir.equals(orig_path + next_file))
					{
						next_file_object.put("selected", true);
					}
					else
					{
						next_file_object.put("selected", false);
					}
					files.put(next_file_object);
				}
				ret_obj.put("files", files);
			}
		}
		catch (Throwable a_throw)
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(cCURRENT_CLASS_NAME, cCURRENT_METHOD_NAME,
				"ERROR: Looking up root directories. " + a_throw);
                        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(cCURRENT_CLASS_NAME, cCURRENT_METHOD_NAME, a_throw);
		}

		return(ret_obj.toString());
	}

	public static final boolean isMemoryError()
	{
            boolean ret_val = false;

            ret_val = OutOfMemoryNotifier.isBusy();
            
            return ret_val;
	}
        
        public final static String allErrorChecks()
        {
            JSONObject json_ret_obj = new JSONObject();
            
            try
            {
                // Each detected problem adds a key that maps to the page for handling it. No
                // problems gives "{}".
                if (OutOfMemoryNotifier.isBusy())
                {
                    json_ret_obj.put("MEMORY", "/admin/setup/memory/index.php");
                }
                
                if (DatabaseManager.getInstance().getDefaultConfig().hasError())
                {
                    json_ret_obj.put("DATABASE", "/admin/administration/systeminformation/systemstatus.php");
                }
                
                if (listhackInterface.getInstance().hasListData())
                {
                    // Determine IF list is changed
                    if (listhackInterface.getInstance().isListChanged())
                    {
                        json_ret_obj.put("LIST", "/admin/setup/downloadsettings/index.php");
                    }
                    else
                    {
                        // Determine if list is enabled
                        if (listhackInterface.getInstance().isListEnabled())
                        {
                            json_ret_obj.put("LIST", "/admin/administration/systeminformation/systemstatus.php");
                        }
                        else
                        {
                            if (listhackInterface.getInstance().isListSuspended())
                            {
                                json_ret_obj.put("LIST", "/admin/administration/urllist/download/manual/index.php");
                            }
                        }
                    }
                }
            }
            catch (JSONException a_json_excp)
            {
            	final String cCURRENT_METHOD_NAME = "allErrorChecks";
            	if (logging.getInstance().perrReady()) logging.getInstance().perr(cCURRENT_CLASS_NAME, cCURRENT_METHOD_NAME,
				"ERROR: Could not read error stati. " + a_json_excp);
                        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(cCURRENT_CLASS_NAME, cCURRENT_METHOD_NAME, a_json_excp);
            }
            
            return json_ret_obj.toString();
        }

	public final HashMap < String, String > getInstallData()
	{
		cfsCfgMaster csec = array.getInstance().cfgGet();
		HashMap < String , String > data = new HashMap<String, String>();
		String url = "";
		String ssl = (csec.isSslEnabled()) ? "https" : "http";
		String host = csec.hostNameGet();
		String port = DateFormatter2.intToString("ERROR", csec.portGet());

		url = ssl + "://" + host + ":" + port + "/";

		data.put("install_dir", cfsCfgMaster.installDirectory);
		data.put("config_file", FileUtils.getFilename(cfsCfgMaster.configFile));
		data.put("url", url);

		return(data);
	}

	public final HashMap <String, Object> getServerConfiguration()
	{
		cfsCfgMaster csec = array.getInstance().cfgGet();
		HashMap <String, Object> data = new HashMap <String, Object>();
		Locale locale = Locale.getDefault();
		String virtual = "";
		String init_ids = "";
		String max_users = "";
		String max_urls = "";
		String actual = "";
		String threads = "";
		double max_virtual = 0.0;
		double used_virtual = 0.0;
		long used_memory = 0;
		long total_memory = 0;
		long max_memory = 0;
		String logfile_status = "";
		int sts_logfile_status = 0;

		max_virtual = DateFormatter2.percent(0.0, csec.maxVirtualMemoryGet());
		used_virtual = DateFormatter2.percent(0.0, csec.usedVirtualMemoryGet());

		// Conversion for kbs is 1024
		virtual = StringUtil.formatSize(max_virtual * 1024 * 1024) + "/" + StringUtil.formatSize(used_virtual * 1024 * 1024);
		init_ids = StringUtil.formatNumber(csec.initIdsGet(), locale);
		max_users = StringUtil.formatNumber(csec.maxUsersGet(), locale);
		max_urls = StringUtil.formatNumber(csec.maxUrlsGet(), locale);

		long[] mems = SystemUtils.memoryStats();
		// memoryStats is read by position: 0 is used, 1 is total, 2 is max.
		used_memory = mems[0];
		total_memory = mems[1];
		max_memory = mems[2];
		// Conversion for memory is 1024
		actual = StringUtil.formatBytes(used_memory * 1024 * 1024) + " / " + StringUtil.formatBytes(total_memory * 1024 * 1024) + " / " + StringUtil.formatBytes(max_memory * 1024 * 1024);
		threads = StringUtil.formatNumber(Thread.activeCount(), locale);

		sts_logfile_status = csec.logfileStatusGet();
		// Only 3 and 2 are mapped to a severity. Any other code, including 0 and 1, shows as OK.
		logfile_status = (sts_logfile_status == 3) ? "ERROR" : (sts_logfile_status == 2) ? "WARNING" : "OK";
		String jvmmem = StringUtil.formatBytes(SessionRegistry.getDefaultSession().getMemoryInfo().getUsedMemory());

		data.put("system_virtual_memory", virtual);
		data.put("system_init_ids", init_ids);
		data.put("system_max_users", max_users);
		data.put("system_max_urls", max_urls);
		data.put("system_actual_memory", actual);
		data.put("process_actual_memory", jvmmem);
		data.put("system_thread_count", threads);
		data.put("num_logfile_configurations", cfsCfgMaster.xmgr.numberOfConfigurationsGet());
		data.put("import_data_status", csec.importDataStatusGet());
		data.put("logfile_status", logfile_status);
		data.put("proxy_status", cfsCfgMaster.proxyStatus);

		return(data);
	}

	public final HashMap <String, String> getCategoryResolution()
	{
		cfsCfgMaster csec = array.getInstance().cfgGet();
		HashMap <String, String> data = new HashMap <String, String>();
		String list_status = "UNKNOWN";
		String list_message = "UNKNOWN";
		String list_cat_type = "UNKNOWN";
		String list_standard_file = null;
		String list_supplemental_file = null;
		String list_aging = "";

		int sts = csec.checkCategoryResolution();
		// The status is mapped the same way as the logfile status: 3 is ERROR, 2 is WARNING,
		// anything else is OK.
		list_status = (sts == 3) ? "ERROR" : (sts == 2) ? "WARNING" : "OK";
		list_message = cfsCfgMaster.adminEmail;
		list_cat_type = csec.listCategoryTypeGet();

		data.put("list_status", list_status);
		data.put("list_message", list_message);
		data.put("list_cat_type", list_cat_type);

		// On the ISA variant the standard list file comes from the configuration, and no
		// supplemental file is reported.
		if(cfsCfgMaster.productInfo.isCyblockIsa())
		{
			list_standard_file = csec.listStandardFileGet();
			data.put("list_standard_file", list_standard_file);
		}
		else
		{
			pluginCfgData plugin = null;
			plugin = listhackInterface.getInstance().getStandardListPlugin();
			if (plugin != null)
			{
				list_standard_file = plugin.listFilenameGet();
				data.put("list_standard_file", list_standard_file);
			}
			String custom_blocked = csec.customBlockedListGet();
			// "DEFAULT" and the empty string both mean no supplemental list, so the key is left
			// out.
			if(custom_blocked != null && !custom_blocked.equals("DEFAULT") && !custom_blocked.equals(""))
			{
				list_supplemental_file = custom_blocked;
				data.put("list_supplemental_file", list_supplemental_file);
			}
		}

		// The aging text is "warning days / error days". Any plugin other than
		// standardListPluginV6 takes its values from nativeListPluginV7.
		pluginCfgData cfg = listhackInterface.getInstance().getStandardListPlugin();
		if (cfg != null)
		{
			if (cfg.pluginGet() instanceof standardListPluginV6)
			{
				list_aging = DateFormatter2.intToString("ERROR", standardListPluginV6.warningDaysGet()) + " / " + DateFormatter2.intToString("ERROR", standardListPluginV6.errorDaysGet());
			}
			else
			{
				list_aging = DateFormatter2.intToString("ERROR", nativeListPluginV7.warningDaysGet()) + " / " + DateFormatter2.intToString("ERROR", nativeListPluginV7.errorDaysGet());
			}
		}
		else
		{
			// With no standard list plugin, aging is reported as "ERROR" rather than left out.
			list_aging = "ERROR";
		}

		data.put("list_aging", list_aging);
		return(data);
	}

	public final HashMap <String, String> getOSInformation()
	{
		HashMap <String, String> data = new HashMap <String, String>();
		data.put("os", OsInfo.getOsName());
		data.put("os_version", OsInfo.getOsVersion());
		data.put("os_arch", OsInfo.getOsArch());
		return(data);
	}

	public final HashMap <String, String> getJavaInformation()
	{
		HashMap <String, String> data = new HashMap <String, String>();
		data.put("java_version", JavaInfo.getJavaVersion());
		data.put("java_info", JavaInfo.getDataModel());
		// Wrapper details are added only when a wrapper key exists, so both keys are either
		// present or absent together.
		if (JavaInfo.getWrapperKey() != null)
		{
			data.put("java_wrapper_info", JavaInfo.getWrapperKey());
			data.put("java_wrapper_version", JavaInfo.getWrapperVersion());
		}
		return(data);
	}

	public String getSkinName(String sessionId)
	{
		String skinName = "generic";
		jettySessionData session = jettySessionManager.getInstance().getSession(sessionId);

		if (session == null)
		{
			// For an unknown id a local jettySessionData is built and only read from here.
			session = new jettySessionData(sessionId);
		}

		if (session.getObject("skin") != null)
		{
			// The stored skin must be a String, or the cast throws.
			skinName = (String)session.getObject("skin");
		}

		return skinName;
	}

	public static String getProductNameForUrl()
	{
		String product_name = "UNKNOWN";

		// The first matching check wins, so the order decides the name when more than one is true.
		// With no match the result is "UNKNOWN".
		if (cfsCfgMaster.productInfo.isCyfinReporter())
		{
			product_name = "cyfinreporter";
		}
		else if (cfsCfgMaster.productInfo.isCyfinProxy())
		{
			product_name = "cyfinproxy";
		}
		else if (cfsCfgMaster.productInfo.isCyblockProxy())
		{
			product_name = "cyblockproxy";
		}
		else if (cfsCfgMaster.productInfo.isCyblockAppliance())
		{
			product_name = "cyblockappliance";
		}
		else if (cfsCfgMaster.productInfo.isCyblockIsa())
		{
			product_name = "cyblockisa";
		}

		return product_name;
	}

	/**
	 * Checks to see if this product is configured as a primary.
	 *
	 * @return Boolean true if product is a primary, false otherwise
	 */
	public static boolean isPrimary()
	{
		return (array.getInstance().isPrimary());
	}

	/**
	 * Checks to see if this product has secondaries.
	 *
	 * @return Boolean true if product has secondaries, false otherwise
	 */
	public static boolean hasSecondaries()
	{
		return (array.getInstance().hasSecondaries());
	}

	/**
	 * Checks to see if this product is not configured in an array
	 *
	 * @return Boolean true if product is not part of an array, false otherwise
	 */
	public static boolean isSolitary()
	{
		return (array.getInstance().isSolitary());
	}

	public static boolean isCyblockIsaFilterPluginInstalled()
	{
		// An isaFilterPluginId of -1 counts as not installed, even on the ISA variant.
		return (cfsCfgMaster.productInfo.isCyblockIsa() && cfsCfgMaster.isaFilterPluginId != -1);
	}

	public static final boolean fileExists(String path)
	{
		boolean ret = false;
		if (path != null)
		{
			try
			{
				// Check the extracted interface directory
				File f = new File(utilProductPaths.createJettyInterfacePath(path));
				ret = f.exists();
				if (!ret)
				{
					// cannot find file extracted, so check in war file
					ret = (new warFileHandler(utilProductPaths.createRootPath("interface.war"))).fileExists(path.replace("\\", "/"));
				}
			}
			catch (Exception e)
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perr(cCURRENT_CLASS_NAME, "fileExists",
					"ERROR: Checking for file (" + path + ")." + e);
			}
		}
		return(ret);
	}

	public static String[] classificationsGet()
	{
		return CategoryConstants.getClassificationNames();
	}

	public static List<classification> classificationListGet()
	{
		// The copy means changes to the returned list do not alter the manager's set. The elements
		// themselves are shared.
		return(new ArrayList<classification>(classificationManager.getInstance().getClassificationSet()));
	}
}
