package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.BrowserCache;
import unnamed.CategoryConstants;
import unnamed.ClassificationPolicyIo;
import unnamed.CipherUtil;
import unnamed.ReportPreferences;
import unnamed.DateFormatter2;
import unnamed.FileUtils;
import unnamed.PolicyConfiguration;
import unnamed.ProxyServer;
import unnamed.SystemUtils;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * jalReportSettings
 * 
 *  This class is used to gather information from the backend Java classes for the use in
 *  report settings pages.  Each method calls backend Java classes, and then parses the data
 *  gathered into their appropriate form for each report settings page that uses the backend data.
 * 
 */
public class jalReportSettings {
	/**
	 * Log tag used by every method here; some handlers log under other method names
	 * ("setSecureBrowser", "getAdvancedOptions", "loadDefinitions") than the method that raised
	 * the error.
	 */
	private static final String CURRENT_CLASS_NAME = "jalReportSettings";
		/**
		 * Static, yet assigned in the instance constructor: static methods that read cfg or data
		 * see null until one jalReportSettings has been built, and each new instance overwrites
		 * them for all others.
		 */
		private static cfsCfgMaster cfg = null;
		private static ProxyServer data = null;
	
	/**
	 * Captures the current cfg and data objects from array; instance methods depend on this having
	 * run, so create the object before calling them.
	 */
	public jalReportSettings(){
		cfg = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}
	
	/**
	 * 
	 * get the value that has a setting in the ConfigSettings class
	 * 
	 * @param property - the setting that you want to get
	 * 
	 * @return Object - the value of the setting
	 */
	public final Object cfgGet(String property){
		return cfgGet(property, null);
	}
	
	/**
	 * 
	 * get the value that has a setting in the ConfigSettings class
	 * 
	 * @param property - the setting that you want to get
	 * @param defaultValue - the default value if property is not set
	 * 
	 * @return Object - the value of the setting
	 */
	public final Object cfgGet(String property, Object defaultValue){
		// Only the "language" property is looked up; any other name yields defaultValue, or null
		// through the one-argument overload.
		Object result = null;
		
		// A null property throws NullPointerException here instead of falling back to the default.
		if(property.equals("language")){
			result = array.getInstance().cfgGet().getReportLanguage();
		}
		
		if(result == null){
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	 * cfgSet
	 * 
	 * This method receives a paramSet and uses it to set the report language in the back end.
	 * Any extra parsing needed for those classes is done here.
	 * 
	 * @param paramSet - The param set holding the requested language and the session
	 * @return boolean - if true, the change was applied to the back end classes.
	 */
	public boolean cfgSet(Map<String,String> paramSet){
		final String CURRENT_METHOD_NAME = "cfgSet";
		// Read before any change so an unchanged language can be detected and the reload work
		// skipped.
		String existingReportLanguage = array.getInstance().cfgGet().getReportLanguage();
		String reportLanguage = paramSet.get("language");
		boolean isLanguageChanged = false;
		
		try {
			// A missing "language" entry gives null, which never equals the existing value, so the
			// reset branch runs with a null language.
			if(existingReportLanguage.equals(reportLanguage)){
				if(logging.getInstance().pminReady()){
					logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Report Language not changed.");
				}
				
			}
			else{
				/**
				 * clear out all the local names of the existing classifications since they are saved
				 * based on a specific localization of the classification or category
				 */
				classificationManager classificationMgr = classificationManager.getInstance();
				// Every localized name is blanked and saved before the language is set, so if
				// setLanguage later returns false the names stay cleared anyway.
				Iterator<classification> classifications = classificationMgr.getClassificationSet().iterator();
				while(classifications.hasNext()){
					classification currClassification = classifications.next();
					currClassification.localizedNameSet("");
				}
				
				new ClassificationPolicyIo().savePolicies(classificationMgr);
				// Only when the back end accepts the language are resources, lists, audit names
				// and the blocking message file refreshed.
				isLanguageChanged = array.getInstance().cfgGet().setLanguage(reportLanguage);
				
				if(isLanguageChanged){
					// Language resources are reloaded before listhack and localized settings are
					// refreshed, so those refreshes pick up the new language.
					array.getInstance().cfgGet().reloadLanguageResources();
					// saved, as the interface's other setters save: the start reads REPORT_LANGUAGE back
					data.applyChanges();
					
					listhackInterface listHackMgr = listhackInterface.getInstance();
					listHackMgr.reloadAll();
					
					if(logging.getInstance().pminReady()){
						logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, listhackInterface.getInstance().toString());
					}

					if(logging.getInstance().pminReady()){
						logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Report Language changed to \"" + array.getInstance().cfgGet().getReportLanguage() + "\"");
					}

					if(array.getInstance().cfgGet().isFilterPluginInstalled2()){
						// The "category_names" cache is invalidated before the settings refresh
						// and flushed afterwards, both only when the filter plugin is installed.
						array.getInstance().cfgGet().auditHandler.invalidate("category_names");
					}
					
					array.getInstance().cfgGet().refreshLocalizedSettings();
					
					// The blocking message file is set again so its path is worked out under the
					// new language.
					array.getInstance().cfgGet().setBlockingMessageFile(array.getInstance().cfgGet().getFilterBlockingMessageFile());
					
					if(array.getInstance().cfgGet().isFilterPluginInstalled2()){
						array.getInstance().cfgGet().auditHandler.flush();
					}


				}
				
				
				
			}
			
		} catch (Throwable e) {
			if(logging.getInstance().perrReady()){
				// the session id is left out of the log
				Map<String,String> loggedParams = new HashMap<String,String>(paramSet);
				loggedParams.remove("session");
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setSecureBrowser", "ERROR: submitting report. " + loggedParams);
			}
			if(logging.getInstance().perrReady()){
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setSecureBrowser", e);
			}
			
			// The exception class name becomes the session's error code for the page to show.
			jalCommon.setErrorCode(paramSet.get("session"), e.getClass().getName());
		}
		
		return isLanguageChanged;
		
	}
	
	/** getAdvancedOptions
	 * 
	 * This method returns a string that contains the advanced options defined by the user.
	 * The advanced options included are listed below.
	 * <li> Check Logfiles (if set log files are checked for reports)
	 * <li> Compress Report File (if set HTML Files are compress to ZIP File to save disk space)
	 * <li> Add Id (if set the audit report includes file id for details reports)
	 * <li> Force No Data (if set created report will include no data reports)
	 * <li> Max URL With Hyper Links (used to set number of URL the audit detail report includes hyper link)
	 * 	 
	 * @return String - This is a JSON String containing the data pulled from ConfigSettings.
	 * 					Example:   {"check_logfiles":true, "compress_reports":false, "add_id":false, "force_no_data":false, "maxUrlsWithHyperlinks":50000}
	 */
	public static final String getAdvancedOptions(){		
		JSONObject advancedOptions = new JSONObject();
		
		try{
			//	1. check logfiles for reports
			advancedOptions.put("check_logfiles", new Boolean(ReportPreferences.getInstance().getPreference("check.logfiles.reports", "true")).booleanValue());
			
			//	2. compress reports
			advancedOptions.put("compress_reports", new Boolean(ReportPreferences.getInstance().getPreference("compress.reports", "false")).booleanValue());
			
			//	3. add id to audit report
			advancedOptions.put("add_id", new Boolean(ReportPreferences.getInstance().getPreference("addExtraIdToAuditDetails", "false")).booleanValue());
			
			//	4. force "no data" audit reports
			advancedOptions.put("force_no_data", new Boolean(ReportPreferences.getInstance().getPreference("forceNoDataAuditReports", "false")).booleanValue());
			
			// 5. get max url with hyper link
			advancedOptions.put("maxUrlsWithHyperlinks", DateFormatter2.parseInt(50000, ReportPreferences.getInstance().getPreference("maxUrlsWithHyperlinks", "50000")) );
			
		}
		catch(JSONException je){
			if(logging.getInstance().perrReady()){
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getAdvancedOptions", "ERROR: Could not get advanced options for report settings.");
			}
			if(logging.getInstance().perrReady()){
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getAdvancedOptions", je);
			}
		}

		return advancedOptions.toString();
	}
	
	/**
	 * getInteractiveReportOptions
	 * 
	 * This method returns a string that contains the interactive report options defined by the user.
	 * The interactive report options included are listed below.
	 * <li> may have multiple internal server based on # of local ip address
	 * <li> may have one external server if it is configured to the cf server
	 * <li> storage location of the interactive report
	 *  
	 * @return String - This is a JSON String containing the interactive report options pulled from ConfigSettings.
	 * 					
	 */
	public final String getInteractiveReportOptions(){		
		// List of local addresses; a single address is sent as a plain string, more than one as a
		// list plus the chosen one.
		List listInternalIP = SystemUtils.getAllLocalAddresses();
		JSONObject interactiveReportOptions = new JSONObject();
		
		try{
			// 1. get the internal server(s)
			if(listInternalIP.size() == 1){
				interactiveReportOptions.put("internalserver", listInternalIP.get(0));
			}
			else{
				interactiveReportOptions.put("default_internal", true);
				interactiveReportOptions.put("internalserver", listInternalIP);
				interactiveReportOptions.put("selected_internal", cfg.getInternalServer()); 
			}		
			
			// 2. get the external server configured for the cf server, or the host name if none is configured
			if(cfg.getExternalServer()== null || cfg.getExternalServer().equals("")){
				interactiveReportOptions.put("externalserver", SystemUtils.getHostname());
			}else{
				interactiveReportOptions.put("externalserver", cfg.getExternalServer());
			}
			
			// 3. expiration settings of the interactive report
			LinkedHashMap expiration = new LinkedHashMap();
			expiration.put("1","1 day");
			expiration.put("7", "7 days");
			expiration.put("30", "30 days");
			expiration.put("90", "90 days");
			expiration.put("365", "1 year");
			expiration.put("1095", "3 years");
			interactiveReportOptions.put("expiration_values", expiration);

			// Made a string so it matches the string keys of expiration_values.
			String currentExpiration = "" + cfg.getExpiration();
			interactiveReportOptions.put("selected_expiration", currentExpiration);
			
			// 4. storage directory for the interactive report
			String storageDir; 		
			// An empty storage dir means the default interactive reports path; the path is
			// computed for display, not stored.
			if(cfg.getStorageDir().equals("")){
				storageDir = utilProductPaths.createInteractiveReportsPath();
			}else{
				storageDir = cfg.getStorageDir();
			}			
			interactiveReportOptions.put("storage_dir", storageDir);
			
		}
		catch(JSONException je){
			if(logging.getInstance().perrReady()){
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getAdvancedOptions", "ERROR: Could not get interactive report options for report settings.");
			}
			if(logging.getInstance().perrReady()){
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getAdvancedOptions", je);
			}
		}

		return interactiveReportOptions.toString();
	}

	/**
	 * getReportStyles
	 * gets the list of styles that can be used to generate reports or be viewed in the previewer
	 * @return ArrayList<String> the list of style names that can be used in the report and preview report pages
	 */
	public static final ArrayList<String> getReportStyles(){
		return BrowserCache.getInstance().getStyleNames();
	}

	/**
	 * previewReportTemplate
	 * 
	 * Used to preview a style template
	 * 
	 * @param styleRoot - the root directory of the style of the report (.css file)
	 * 
	 * @return String - html that contains the style template
	 */
	public final String previewReportTemplate(String styleRoot) {
		// args[0] stays "" when report.css cannot be read, so the template is still formatted,
		// with no style text.
		Object args[] = new Object[] { "", styleRoot };
		StringBuffer contentBuffer = new StringBuffer();        
        String fileSeparator = utilProductPaths.getJarFileSeparator();
        // Resource paths joined with the jar separator, e.g.
        // "/include/report/styles/styletemplate.html" when it is "/".
        String stylePreviewHtmlPath = fileSeparator + "include" + fileSeparator + "report" + fileSeparator + "styles" + fileSeparator + "styletemplate.html";
        String contents = null;
        
        byte[] fileBytes = BrowserCache.getInstance().getContent(stylePreviewHtmlPath);
        if(fileBytes != null){
        	// A missing template leaves the buffer empty and the method returns the format of an
        	// empty string.
        	contentBuffer.append(new String(fileBytes));
        }
        
        // styleRoot goes straight into the path, so it must be a plain style directory name as
        // listed by getReportStyles.
        String styleCssPath = fileSeparator + "include" + fileSeparator + "report" + fileSeparator + "styles" + fileSeparator + styleRoot + fileSeparator + "report.css";
        fileBytes = BrowserCache.getInstance().getContent(styleCssPath);
        if(fileBytes != null){
        	args[0] = new String(fileBytes);
        }
        
        // Fills the template's placeholders: the CSS text first, then styleRoot.
        return utilProperties.format(contentBuffer.toString(), args);
	}
	 
	 /**
	  * getCurrentReportStyle
	  * Super simple method that gets the style preference from ConfigSettings
	  * @return String - the style's root directory along the javascript path
	  */
	 public static final String getCurrentReportStyle() {

			return ReportPreferences.getInstance().getPreference(
					"style", "default");
		}

	 /**
	  * setReportStyle
	  * Changes the current report style.  Also applies the style to any secondary servers available
	  * @param styleRoot - the root directory of the style (along the stylePreview java script path)
	  */
	public static final void setReportStyle(String styleRoot){		
		
		// Stored locally first; secondaries get it only when array reports any.
		ReportPreferences.getInstance().putPreference("style", styleRoot);
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setReportStyle", "set style to(" + styleRoot + ")");
		}
        if (array.getInstance().hasSecondaries()) {
            PolicyConfiguration config = new PolicyConfiguration();
    		config.applyReportStyle(array.getInstance()
    				.arraysCommGet());
        }	
	}
	
	/**
	 * setVisitFilterSettings
	 * 
	 * This method sets visit filter based on the value from param set.  The following values are
	 * configured during the apply action.
	 *  
	 *  	<b> Enable/Disable Visit Filter
	 *  	<b> Visit Filter Value
	 *  	** default value 3
	 *  
	 * @param paramSet - reference to hash map of user input values
	 * 
	 */
	public final void setVisitFilterSettings(HashMap<String,String> paramSet){
		boolean isApplied = false;
		// Both long values are declared together here but only visitFilterVal is initialized;
		// prevVisitFilterVal is set in the enable branch.
		long prevVisitFilterVal, visitFilterVal = 0;
		String enableDisableStr;
		
		try {
			
			enableDisableStr = paramSet.get("enable");
			// A missing or unparsable value becomes 3.
			visitFilterVal = DateFormatter2.parseLong(3L, paramSet.get("visit_filter_value"));
			
			// if the user made no changes to visit filter value do nothing, compare the value.
			if ((enableDisableStr.equals(CategoryConstants.getEnableLabel()) && cfg.isVisitFilterEnabled() && visitFilterVal == cfg.getVisitFilter())
				|| (enableDisableStr.equals(CategoryConstants.getDisableLabel()) && !cfg.isVisitFilterEnabled())) {
				if(logging.getInstance().pminReady()){
					logging.getInstance().pmin(CURRENT_CLASS_NAME, "setVisitFilterSettings", "nothing has changed. nothing to apply.");
				}			
			}

			else {
								
				// anything but the enable label switches the filter off.
				if (enableDisableStr.equals(CategoryConstants.getEnableLabel())) {
					// store the visit filter value configured by user
					prevVisitFilterVal = visitFilterVal;
					cfg.setVisitFilter(prevVisitFilterVal);					
					// change the state of visit filter to on.
					cfg.setVisitFilterState("on");
				} else {
					// set visitFilterVal back to -1 again if user turns off
					// visit filter.
					cfg.setVisitFilter(-1L);
					cfg.setVisitFilterState("off");
				}
				// The cfg setters only stage values; applyChanges commits them, and false is only
				// logged.
				isApplied = data.applyChanges();

				if (!isApplied) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(CURRENT_CLASS_NAME, "setVisitFilterSettings",
								"ERROR:Visit Filter was not applied properly.");
					}
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setVisitFilterSettings",
						"ERROR:Visit Filter settings not applied properly.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setVisitFilterSettings", e);
			}
		}
	 
	}
	
	/**
	 * setDashboardSettings
	 * 
	 * This method sets the dashboard setting for Data Import.  
	 * 
	 * @param paramSet - reference to hash map of user input values
	 * 
	 */
	public final void setDashboardSettings(HashMap<String,String> paramSet){
		boolean isApplied = false;
		
		try {
			// The three raw strings are passed as given, nulls included, then committed together
			// by applyChanges.
			cfg.setImportingDashboard(paramSet.get("importing_dashboard"));
			cfg.setImportingDashboardUseBulk(paramSet.get("use_bulk"));
			cfg.setImportingDashboardUseLinking(paramSet.get("use_linking"));
			isApplied = data.applyChanges();

			if (!isApplied) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "setDashboardSettings",
							"ERROR:Importing Data for Dashboard Database settings not applied properly.");
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setDashboardSettings",
						"ERROR:Importing Data for Dashboard Database settings not applied properly.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setDashboardSettings", e);
			}
		}
	 
	}
	 
	/**
	 * setAdvancedOptions
	 * 
	 * This method sets the advanced options for reports.  
	 * 
	 * @param paramSet - reference to hash map of user input values
	 * 
	 */	
	public final static void setAdvancedOptions(HashMap<String,String> paramSet) throws Exception{

		boolean checkLogfiles, compressReports, addId, forceNoData; 
		String maxUrlWithHyperlink; 

			// Each flag is stored as true only for "true"; a missing key stores false, not the old
			// value.
			checkLogfiles = new Boolean(paramSet.get("check_logfiles")).booleanValue();		
			ReportPreferences.getInstance().setPreference("check.logfiles.reports", checkLogfiles);
			
			compressReports = new Boolean(paramSet.get("compress_reports")).booleanValue();
			ReportPreferences.getInstance().setPreference("compress.reports", compressReports);
			
			addId = new Boolean(paramSet.get("add_id")).booleanValue();
			ReportPreferences.getInstance().setPreference("addExtraIdToAuditDetails", addId);
			
			forceNoData = new Boolean(paramSet.get("force_no_data")).booleanValue();
			ReportPreferences.getInstance().setPreference("forceNoDataAuditReports", forceNoData);
			
			// Stored as raw text without validation; getAdvancedOptions falls back to 50000 when
			// it does not parse.
			maxUrlWithHyperlink = paramSet.get("maxUrlsWithHyperlinks");
			ReportPreferences.getInstance().putPreference("maxUrlsWithHyperlinks", maxUrlWithHyperlink);
	}
		
	/** getCustomHeaderFile
	 * This method gets the custom header of report when displayed in browser.
	 * 
	 */
	public final String getCustomHeaderFile(){ 		
		return cfg.getCustomHeaderFile();
	}
	
	/**
	 * getDashboardSettings
	 * 
	 * This method returns a string that contains the information needed by 
	 * the report settings page, data import tab/dialog
	 *  
	 * @return String - This is a JSON String containing the data pulled from ConfigSettings.
	 * 					
	 */
	public final String getDashboardSettings(){		
		JSONObject dashboardSettings = new JSONObject();
		
		try{
			// 1. get the dashboard data import settings
			dashboardSettings.put("importing_dashboard", "" + cfg.isImportingDashboard());
			dashboardSettings.put("use_bulk", "" + cfg.isImportingDashboardUseBulk());
			dashboardSettings.put("use_linking", "" + cfg.isImportingDashboardUseLinking());
		} catch (JSONException je) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getDashboardSettings",
						"ERROR: Could not get dashboard setings for report settings.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getDashboardSettings", je);
			}
		}
		
		return dashboardSettings.toString();
		
	}

	/**
	 * getVisitFilterSettings
	 * 
	 * This method returns a string that contains the information needed by 
	 * the report settings page, visit filter tab/dialog
	 *  
	 * @return String - This is a JSON String containing the data pulled from ConfigSettings.
	 * 					
	 */
	public final String getVisitFilterSettings(){		
		JSONObject visitFilterSettings = new JSONObject();
		
		try{
			// 1. get the visit filter status - enabled/on or disabled/off
			visitFilterSettings.put("visit_filter_enabled", "" + cfg.isVisitFilterEnabled());
			// Sent as a string; the "3" argument is the fallback passed to longToString.
			visitFilterSettings.put("visit_filter_value", DateFormatter2.longToString("3", cfg.getVisitFilter()));
		} catch (JSONException je) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getVisitFilterSettings",
						"ERROR: Could not get visit filter setings for report settings.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getVisitFilterSettings", je);
			}
		}
		
		return visitFilterSettings.toString();
		
	}
	 
	/**
	 * getFilenameFormat
	 * 
	 * This method returns a string that contains containing the filename format
	 *  
	 * @return String - This is a JSON String containing the data pulled from Config Settings and Category 
	 * 					Constants.
	 * 					
	 */
	public static final String getFilenameFormat(){
			
		String[] filenameFormat = CategoryConstants.getReportFilenameFormats();
		// The stored index is parsed with 0 as the fallback and mapped to its format string; a
		// missing preference also yields index 0.
		String defaultFormat = CategoryConstants.getReportFilenameFormat(DateFormatter2.parseInt(0, ReportPreferences.getInstance().getPreference("filenameFormatIndex", DateFormatter2.intToString("0", 0))));
		JSONObject filenameFormatJSON = new JSONObject();
		
		try{
			filenameFormatJSON.put("pulldown", filenameFormat);
			filenameFormatJSON.put("default", defaultFormat);
		} catch (JSONException je) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getFilenameFormat",
						"ERROR: Could not get filename format for report settings.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getFilenameFormat", je);
			}
		}

		return filenameFormatJSON.toString();
	}
	 
	/** setCustomHeaderFile
	 * 
	 * This method sets custom header file of report when displayed in browser.
	 * 
	 * @param customHeaderFileText - This is a String containing the data to be set in ConfigSettings.
	 * 					
	 */
	public final void setCustomHeaderFile(String customHeaderFileText){
		boolean isApplied = false;
		
		// Staged outside the try, so a failure here is not caught; only applyChanges is guarded.
		cfg.setCustomHeaderFile(customHeaderFileText);
		
		try{
			isApplied= data.applyChanges();
			if (!isApplied) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "setCustomHeaderFile",
							"ERROR:Custom Text was not applied properly.");
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setCustomHeaderFile",
						"ERROR:Custom Text was not applied properly.");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setCustomHeaderFile", e);
			}
		}
	}

	 
	/** setFilenameFormat
	 * 
	 * This method sets the filename format in Config Settings.
	 * 
	 * @param selectedItem - This is a String containing the data to be set in ConfigSettings.
	 * 					
	 */
	public static final void setFilenameFormat(String selectedItem){
		ReportPreferences.getInstance().putPreference("filenameFormatIndex", selectedItem);	
	}
	
	/** setInteractiveReportOptions
	 * 
	 * This method sets the servers, expiration, storage location and viewer password for the interactive report.
	 * 
	 * @param paramSet - This is a HashMap containing the data to be set in ConfigSettings.
	 * 					
	 */
	public final void setInteractiveReportOptions(HashMap<String,String> paramSet){
		String internalServer, externalServer, expirationValue, storageLocation, reportViewerPassword;
		boolean isApplied = false;
		
		try{
			// The internal server is changed only when the key is present and non-empty; otherwise
			// the previous choice is kept.
			if(paramSet.containsKey("internalserver")){
				internalServer = paramSet.get("internalserver");
				
				if(internalServer != null && !internalServer.equals("")){
					if(logging.getInstance().pdebugReady()){
						logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setInteractiveReportOptions", "Setting internal server to(" + internalServer + ")");
					}
					
					cfg.setInternalServer(internalServer);
				}
			}
			
			// Unlike the internal server, a missing or empty external server clears the stored
			// value to "".
			externalServer = paramSet.get("externalserver");
			if(externalServer != null && !externalServer.equals("")){
				
				if(logging.getInstance().pdebugReady()){
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setInteractiveReportOptions", "Setting external server to(" + externalServer + ")");
				}
				
				cfg.setExternalServer(externalServer);
			}
			else{
				if(logging.getInstance().pdebugReady()){
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setInteractiveReportOptions", "Resetting external server to empty");
				}
				
				cfg.setExternalServer("");
			}
			
			expirationValue = paramSet.get("expiration");
			
			if(expirationValue != null){
				if(logging.getInstance().pdebugReady()){
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setInteractiveReportOptions", "Setting expiration to(" + expirationValue + ")");
				}
				
				// Stored only when supplied; the value is whatever the form sent, normally one of
				// the expiration_values keys.
				cfg.setExpiration(expirationValue);
				
			}
			
			storageLocation = paramSet.get("storage_dir");
			if(storageLocation != null){
				FileUtils fileUtils = new FileUtils();
				// if the selected storage location points to a file name.
				if(FileUtils.fileExists(storageLocation) && !fileUtils.fileIsDirectory(storageLocation)){
					storageLocation = FileUtils.getDirectoryPath(storageLocation);
				}
				
				// Only an existing path is stored; a non-existent directory is silently ignored.
				if(FileUtils.fileExists(storageLocation)){
					if(logging.getInstance().pdebugReady()){
						logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setInteractiveReportOptions", "Setting report storage location to(" + storageLocation + ")");
					}
					
					cfg.setStorageDir(storageLocation);
				}
			}
			
			reportViewerPassword = paramSet.get("password");

			// "EMPTY" is the form's marker for an unchanged password; any other value, even "", is
			// encrypted and saved for the report_viewer account.
			if(reportViewerPassword != null && !reportViewerPassword.equals("EMPTY")){
	    		
				browserUserAccountData reportAccount = AccountManager.getInstance().getAccount("report_viewer");
				
			if (reportAccount != null) {
				// always set the password if not equal to "EMPTY"
				reportAccount
						.passwordSet(CipherUtil.getInstance().encrypt(
								reportViewerPassword.getBytes() ));

				// save the accounts for report_viewer 
				AccountManager.getInstance().saveAccounts();
			}
	    	}
			
			// applyChanges runs even when only the password changed; the account file was already
			// saved above.
			isApplied = data.applyChanges();
			if(!isApplied){
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(CURRENT_CLASS_NAME, "setInteractiveReportOptions",
							"ERROR:Interactive reports was not applied properly.");
				}
			}
		}
		catch(Exception ex){
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setInteractiveReportOptions",
						"ERROR:Interactive reports settings was not applied properly.");
			}
			
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setInteractiveReportOptions", ex);
			}

		}
	}
}
