/*
 * Shows and applies the interactive report settings: the report server address, an optional DNS
 * hostname, link expiration, the storage directory and the password of the report_viewer account.
 * getContent calls initFields, which turns the current config into HTML controls kept in instance
 * fields, then places those controls in a form together with hidden fields that name this page's
 * path. initialize reads the posted values back, writes them to the config and commits the
 * session. A posted value of EMPTY means the setting is left alone. The string table is shared
 * across instances and loaded on the first construction with a context.
 */
package wc.browser.advancedSettings.reportSettings;

import java.util.List;

import unnamed.AccountManager;
import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.CipherUtil;
import unnamed.DataLabel;
import unnamed.FileUtils;
import unnamed.PasswordField;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.SystemUtils;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Interactive reports settings page.
 */
public class browserInteractiveReports extends BrowserPage {

	/**
	 * Given to logging calls and to builtBySet.
	 */
	private static final String CLASS_TAG = "browserInteractiveReports";
	
	/**
	 * Rows 0 to 9 of screenStrings, matching SCREEN_ENTRY_COUNT of 10. SET_REPORT_SERVER_INDEX and
	 * REPORT_SERVER_INDEX are alternative headings for the same section.
	 */
	private static final int TITLE_INDEX = 0;
	private static final int REPORT_SERVER_INDEX = 1;
	private static final int SET_REPORT_SERVER_INDEX = 2;
	private static final int IP_ADDRESS_INDEX = 3;
	private static final int SET_DNS_INDEX = 4;
	private static final int HOSTNAME_INDEX = 5;
	private static final int OPTIONS_INDEX = 6;	
	private static final int EXPIRATION_INDEX = 7;		
	private static final int STORAGE_INDEX = 8;			
	private static final int PASSWORD_INDEX = 9;	
	
	private static final int SCREEN_ENTRY_COUNT = 10;
	
	/**
	 * HTML for each control, built by initFields and read by getContent; they are null until
	 * initFields has run.
	 */
	private String internalServer = null;
	private String externalServer = null;
	private String expiration = null;
	private String storageDirectory = null;
	private String password = null;
	
	/**
	 * Set when the local address list does not hold exactly one entry; getContent then uses Set
	 * Report Server as the heading instead of Report Server.
	 */
	private boolean internalListShown = false;
	
	/**
	 * Static and shared in the same way as the index page's table.
	 */
	public static PropertyTable screenStrings = null;
 
	/**
	 * Constructor
	 * 
	 */
	public browserInteractiveReports() {
		super();
	}

	/**
	 * Constructor
	 * @param context the context object
	 */
	public browserInteractiveReports(WebApplication context){
		super.context = context;
		
		// Loaded once for the class; later instances reuse the table and do not call
		// fillFromProperties again.
		if(screenStrings == null){
			screenStrings = new PropertyTable();
			// Runs before initScreenTexts, which sizes the table with endPosition.
			applyPosition(screenStrings, SCREEN_ENTRY_COUNT, 0);	
			initScreenTexts();
		}
		
		//set up components
		initComponents();
		
	}
	

	
	/**
	 * Initialize screen texts in the property table
	 */
	private void initScreenTexts(){
		//set path
		screenStrings.setPropertiesPath("webServerBrowserScreens");
		//allocate the rows
		screenStrings.allocateRows(endPosition);

		screenStrings.setDefault(TITLE_INDEX, "Advanced Settings - Report Settings - Interactive Reports");
		screenStrings.setKey(TITLE_INDEX, "advancedsettings.reportsettings.interactivereports.title");
		
		screenStrings.setDefault(REPORT_SERVER_INDEX, "Report Server");
		screenStrings.setKey(REPORT_SERVER_INDEX, "advancedsettings.reportsettings.interactivereports.internal.title");	
		
		screenStrings.setDefault(SET_REPORT_SERVER_INDEX, "Set Report Server");
		screenStrings.setKey(SET_REPORT_SERVER_INDEX, "advancedsettings.reportsettings.interactivereports.internal.title.set");	
		screenStrings.setDefault(IP_ADDRESS_INDEX, "IP Address:");
		screenStrings.setKey(IP_ADDRESS_INDEX, "advancedsettings.reportsettings.interactivereports.internal.server");	
		
		screenStrings.setDefault(SET_DNS_INDEX, "Set DNS Hostname (Optional)");
		screenStrings.setKey(SET_DNS_INDEX, "advancedsettings.reportsettings.interactivereports.external.title");		

		screenStrings.setDefault(HOSTNAME_INDEX, "Hostname:");
		screenStrings.setKey(HOSTNAME_INDEX, "advancedsettings.reportsettings.interactivereports.external.server");	
		
		screenStrings.setDefault(OPTIONS_INDEX, "Options");
		screenStrings.setKey(OPTIONS_INDEX, "advancedsettings.reportsettings.interactivereports.options.title");		

		screenStrings.setDefault(EXPIRATION_INDEX, "Report Expiration:");
		screenStrings.setKey(EXPIRATION_INDEX, "advancedsettings.reportsettings.interactivereports.options.expiration");	

		
		screenStrings.setDefault(STORAGE_INDEX, "Report Storage Directory:");
		screenStrings.setKey(STORAGE_INDEX, "advancedsettings.reportsettings.interactivereports.options.storage");	
		
		screenStrings.setDefault(PASSWORD_INDEX, "Reports Password:");
		screenStrings.setKey(PASSWORD_INDEX, "advancedsettings.reportsettings.interactivereports.options.password");	
        
        //fill the table from the properties file
		screenStrings.fillFromProperties();
		
	}

	/**
	 * Set up the component parts
	 */
	private void initComponents(){
		
		// Builders for this instance. pulldown and textEntry are each reused for two controls in
		// initFields. elementBase serves as the submit button, solutionBlock as the password box,
		// and linkBuilder as the browse button next to the storage path.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		super.selector = new DataLabel();
		section = new wfwSection();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		solutionBlock = new PasswordField();
		
		pulldown = new wfwPulldown();

		super.textEntry = new wfwTextEntry();
		linkBuilder = new BrowseButton();
		
	}

	
	/**
	 * Apply the submitted changes.
	 */
	@Override
	public void initialize(){
		// Each posted value is compared, ignoring case, with the marker EMPTY, so "empty" counts
		// too. Everything runs inside one try block, so the first exception skips the remaining
		// fields and the commit and is only logged.
		final String methodName = "putData";
		
		try {

			// internal server
			String internal = context.cgiParser.getParameter("internalserver");
			
			if (!internal.equalsIgnoreCase("EMPTY")) {
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CLASS_TAG, methodName,
							"Setting internal server to(" + internal + ")");
				context.config.setInteractiveReportInternalServer(internal);
			}

			// external server
			String external = context.cgiParser.getParameter("externalserver");
			
			// Here EMPTY clears the setting to "" instead of keeping it, so the hostname can be
			// emptied, unlike the other fields.
			if (external.equalsIgnoreCase("EMPTY")) {
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CLASS_TAG, methodName,
							"Resetting external server to empty");
				context.config.setInteractiveReportExternalServer("");
			} else {
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CLASS_TAG, methodName,
							"Setting external server to(" + external + ")");
				context.config.setInteractiveReportExternalServer(external);
			}

			// expiration
			String expiration = context.cgiParser.getParameter("expiration");

			// This local expiration hides the field of the same name. The stored string is the
			// posted option value, for example "30" for the 30 days option built in initFields.
			if (!expiration.equalsIgnoreCase("EMPTY")) {
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CLASS_TAG, methodName,
							"Setting expiration to(" + expiration + ")");
				context.config.setInteractiveReportExpirationLinks(expiration);
			}

			// storage directory
			String linkStore = context.cgiParser.getStorageDirectory();

			// Read through its own cgiParser accessor, which pairs with getStorageDirectoryField,
			// the name given to the text box in initFields.
			if (!linkStore.equalsIgnoreCase("EMPTY")) {
				FileUtils fileUtil = new FileUtils();
				// A path naming an existing file rather than a directory is replaced by the
				// directory that holds it. A path that does not exist is kept as typed.
				if(fileUtil.fileExists(linkStore) && !fileUtil.fileIsDirectory(linkStore)){
					linkStore = fileUtil.getDirectoryPath(linkStore);
				}
				// A null path leaves the stored directory unchanged.
				if (linkStore != null) {
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(CLASS_TAG, methodName,
								"Setting expiration to(" + linkStore + ")");
					context.config.setInteractiveReportStorageLinks(linkStore);
				}
			}
			
			//set the password for the report viewer account
			String password = context.cgiParser.getPasswordValue();

			// initFields preloads EMPTY into the password box, so a box left untouched leaves the
			// account password alone.
			if (!password.equalsIgnoreCase("EMPTY")) {
				// The password goes to the report_viewer account, not to the config; if that
				// account is not found, the value is dropped.
				browserUserAccountData userData = AccountManager.getInstance().getAccount("report_viewer");
				if(userData != null){
					// The password bytes are encrypted with CipherUtil before being set.
					// saveAccounts is called right away, before and separately from the session
					// commit below.
					userData.passwordSet(CipherUtil.getInstance().encrypt(password.getBytes()));
					AccountManager.getInstance().saveAccounts();
				}
			}
			
			// A failed commit is only logged; the method returns normally either way.
			if (!context.sessionManager.commit()) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CLASS_TAG, methodName,
							"ERROR:Interactive reports was not applied properly.");
			}

		} catch (Exception e) {
			// Logged with a stack trace and not rethrown, so the caller cannot tell the post
			// failed. Config setters called before the exception remain set on context.config.
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG, methodName,
						"ERROR:Interactive reports was not applied properly.");
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CLASS_TAG, methodName, e);
		}
	}

	/**
	 * Get all interactive settings fields
	 */
	private void initFields(){
		// Builds every control from the current config into the HTML fields. It must run before
		// the sections are laid out, because it also sets internalListShown.
		final String methodName = "getData";
		
		//get server list
		List list = SystemUtils.getAllLocalAddresses();
		// With exactly one local address, the server is shown as plain text and the form has no
		// internalserver control. With zero or several addresses a pulldown is built, so an empty
		// list gives a pulldown with no options.
		if(list.size() == 1){
			selector.configure((String)list.get(0));
			internalServer = selector.buildLabelHtml();
		} else {
			internalListShown = true;
			
			pulldown.set("internalserver");
			
			for(String s : (List<String>)list){
				pulldown.add(s, s);			
			}
			
			// Preselects the configured server; each option's value and label are the same address
			// string.
			pulldown.defaultSelectionSet(context.config.getInteractiveReportInternalServer());
			
			internalServer = pulldown.build(context.getState());
		}
		
		//external text box
		textEntry.set("externalserver", "40", "form1", context.config.getInteractiveReportExternalServer());
		externalServer = textEntry.build(context.getState());
		
		//days to expire
		pulldown.set("expiration", "form1", "");
		// The shared pulldown is set up for expiration only after the server list has been built
		// into internalServer. Option values are days: 365 is shown as 1 year and 1095 as 3 years.
		pulldown.add("1", "1 day");
		pulldown.add("7", "7 days");
		pulldown.add("30", "30 days");
		pulldown.add("90", "90 days");
		pulldown.add("365", "1 year");
		pulldown.add("1095", "3 years");
		
		// The configured value is turned into a string to match an option value; for example 30
		// becomes "30" and selects 30 days, and a number outside the six values matches none of
		// the options.
		pulldown.defaultSelectionSet("" + context.config.getInteractiveReportExpirationLinks());
		
		expiration = pulldown.build(context.getState());
		
		//storage location
		String storeData;

		// An empty configured directory is shown as the default path from utilProductPaths. That
		// default is only displayed here; initialize stores whatever is posted.
		if(context.config.getInteractiveReportStorageLinks().equals("")){
			storeData = utilProductPaths.createInteractiveReportsPath();
		} else {
			storeData = context.config.getInteractiveReportStorageLinks();
		}
		
		linkBuilder.configureBrowse();
		
		textEntry.set(context.cgiParser.getStorageDirectoryField(), "40", "form1", storeData);
		// The browse button HTML is appended right after the text box, so both share the storage
		// row of the Options section.
		storageDirectory = textEntry.build() + linkBuilder.build(context.getState());	
		
		//the password is never shown; the field starts with the EMPTY marker
		solutionBlock.set(context.cgiParser.getPassword(), "40", "form1", "EMPTY");
		password = solutionBlock.build(context.getState());
	}
	
	/**
	 * Builds the html data
	 */
	@Override
	public String getContent(){
		// initFields runs first because the rows below read its HTML fields and internalListShown.
		final String methodName = "build";
		
		//init all the fields
		initFields();
		
		//initialize the page
		page.set(context.getProductName(), context.getProductType());			
		page.builtBySet(this.getClass(), CLASS_TAG, methodName);
		
		body.set(screenStrings.getValue(TITLE_INDEX), "title1", context.sessionCache.toLinkPath(context.sessionCache.advancedSettingsPath), body.bgImage, context.sessionCache.toAccountTypePath(context.threadData.getSession().getUser().accountTypeGet()));
		
		//Add java scripts:
		addMasterScript();
		
		form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
		
		// Three hidden fields post this page's path segments (advanced settings, report settings,
		// interactive reports) under the ROW_L1 to ROW_L3 names, in the same order the index page
		// uses to build its link here.
		hidden.set(context.cgiParser.getFieldName(context.cgiParser.ROW_L1), context.sessionCache.advancedSettingsPath);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getFieldName(context.cgiParser.ROW_L2), context.sessionCache.reportSettingsPath);
		form.add(hidden.build());
		hidden.set(context.cgiParser.getFieldName(context.cgiParser.ROW_L3), context.sessionCache.interactiveReportsPath);
		form.add(hidden.build());	
		
		//add the breaker
		form.add(form.breakGet());

		//add Report server
		if(internalListShown){
			// The heading depends on whether initFields built a pulldown.
			section.set(screenStrings.getValue(SET_REPORT_SERVER_INDEX));
		} else {
			section.set(screenStrings.getValue(REPORT_SERVER_INDEX));
		}
		
		// The same IP Address label is used whether internalServer holds plain text or a pulldown.
		section.add(screenStrings.getValue(IP_ADDRESS_INDEX), internalServer);
		form.add(section.build());
		
		//add Set DNS Hostname
		section.set(screenStrings.getValue(SET_DNS_INDEX));
		section.add(screenStrings.getValue(HOSTNAME_INDEX), externalServer);	
		form.add(section.build());
		
		//add Options
		section.set(screenStrings.getValue(OPTIONS_INDEX));
		section.add(screenStrings.getValue(EXPIRATION_INDEX), expiration);	
		section.add(screenStrings.getValue(STORAGE_INDEX), storageDirectory);		
		section.add(screenStrings.getValue(PASSWORD_INDEX), password);	
		form.add(section.build());
		
		//add buttons
		elementBase.configure(true, "");		
		form.add(elementBase.build(context.getState()));

		body.add(form.build());
		page.add(body.build(context));
		
		return(page.build());
	}
	
	/**
	 * Determine if this object is enabled for the session based on login
	 * information.
	 * @return true if enabled, false if not
	 */
	@Override
	public boolean isEnabled() {
		WebApplication context = this.context;
		// Requires both an administrator and a license that is not protocol-monitor-only; that is
		// the same flag under which the index page lists this page's link.
		if (context.threadData.getSession().getUser().isAdmin()) {
			if (!cfsCfgMaster.licenseFeatures.isProtocolMonitorOnly()){
				return true;
			}
		}
		return false;
	}
}
