/*
 * Renders and applies the web blocking-message setting, which is either a local message file or a
 * redirect address. getContent calls buildBlockingOptions to read the stored setting and build a
 * form section with two radio choices, then wraps it in the page, menu and hidden menu-position
 * fields. initialize handles a submitted form: it reads which choice was made, checks the value
 * against the placeholder texts, stores it in the configuration and applies the change. The string
 * table and both placeholder buffers are static, created by the first constructor call that takes
 * a context and shared by every instance after that. On an appliance license, a file choice always
 * stores the standard message file.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserBlockingMessage extends BrowserPage
{
	private static final String 			LOG_TAG = "browserBlockingMessage";
	/**
	 * Row positions in the strings table; COUNT is the number of rows, passed when the table is
	 * first positioned.
	 */
	private static final int                TITLE_INDEX         = 0;
	private static final int                SECTION_INDEX       = 1;
	private static final int                FILE_LABEL_INDEX    = 2;
	private static final int                REDIRECT_LABEL_INDEX= 3;
	private static final int                FILE_EMPTY_INDEX    = 4;
	private static final int                REDIRECT_EMPTY_INDEX= 5;
	private static final int                DEFAULT_INDEX       = 6;
	private static final int                COUNT               = 7;
	/**
	 * Which radio choice is preselected; set by buildBlockingOptions from the stored value.
	 */
	private boolean	usingRedirect =false, usingFile = false;
	/**
	 * Form content assembled by buildBlockingOptions and read by getContent, so it has to be
	 * rebuilt before each page.
	 */
	private StringBuffer contentBuffer = null;
	/**
	 * HTML fragments and the file-option label that buildBlockingOptions prepares for the two
	 * radio rows.
	 */
	private String sourceOption = null, fileSourceHtml = null, redirectSourceHtml = null;
	private static final String BUNDLE_NAME = "webServerBrowserScreens";
	/**
	 * Placeholder texts shown in empty fields; initialize compares submitted values with them to
	 * detect an untouched placeholder. They use the same keys as the FILE_EMPTY and REDIRECT_EMPTY
	 * rows.
	 */
	private static StringBuffer 			emptyFileText = null;
	private static StringBuffer 			emptyRedirectText = null;
	/**
	 * Shared by all instances and built once by the first constructor call that receives a
	 * context.
	 */
	public static PropertyTable 				strings = null;



	public browserBlockingMessage()
	{
		super();
	}



 	public browserBlockingMessage(WebApplication context)
 	{
 		super.context = context;
                // The table is filled only while still null, so later instances reuse it;
                // applyPosition runs before initStrings, which sizes the rows from the inherited
                // endPosition.
                if (strings == null) {
                    strings = new PropertyTable();
                    applyPosition(strings, COUNT, TITLE_INDEX);
                    initStrings();
                }
	    initComponents();
	    // Each placeholder is read from the bundle only once and then kept for all instances.
	    if (emptyFileText == null) {
	        emptyFileText = new StringBuffer();
            emptyFileText.append(utilProperties.getPropValue(BUNDLE_NAME, "advancedsettings.filtersettings.blockingmessage.location.file.empty.data", "Enter a local filename here."));
	    }
	    if (emptyRedirectText == null) {
	        emptyRedirectText = new StringBuffer();
	        emptyRedirectText.append(utilProperties.getPropValue(BUNDLE_NAME, "advancedsettings.filtersettings.blockingmessage.location.redir.empty.data", "Enter a Web page here."));
	    }
 	}

        
        private void initStrings() {
            strings.setPropertiesPath(BUNDLE_NAME);
            strings.allocateRows(endPosition); 

            strings.setDefault(TITLE_INDEX, "Advanced Settings - Filter Settings - Web Blocking Message");
            strings.setKey(TITLE_INDEX, "advancedsettings.filtersettings.blockingmessage.title");

            strings.setDefault(SECTION_INDEX, "Blocking Message Selection");
            strings.setKey(SECTION_INDEX, "advancedsettings.filtersettings.blockingmessage.location.title");

            strings.setDefault(FILE_LABEL_INDEX, "Message Source:");
            strings.setKey(FILE_LABEL_INDEX, "advancedsettings.filtersettings.blockingmessage.location.file.label");

            strings.setDefault(REDIRECT_LABEL_INDEX, "Redirect To:");
            strings.setKey(REDIRECT_LABEL_INDEX, "advancedsettings.filtersettings.blockingmessage.location.redir.label");

            strings.setDefault(FILE_EMPTY_INDEX, "Enter a local filename here.");
            strings.setKey(FILE_EMPTY_INDEX, "advancedsettings.filtersettings.blockingmessage.location.file.empty.data");

            strings.setDefault(REDIRECT_EMPTY_INDEX, "Enter a Web page here.");
            strings.setKey(REDIRECT_EMPTY_INDEX, "advancedsettings.filtersettings.blockingmessage.location.redir.empty.data");

            // The Default row's key is taken from the configuration when the table is built; since
            // the table is built once, later changes to that key are not picked up.
            String defaultText = WebApplication.config.getDefaultMessageKey();
            strings.setDefault(DEFAULT_INDEX, "Default");
            strings.setKey(DEFAULT_INDEX, defaultText);

            // Called after every key and default is set, so the lookup covers all rows.
            strings.fillFromProperties();
        }
        
 	private void initComponents()
 	{
 	    super.page = new wfwPage();
 	    super.body = new wfwBody();
 	    super.form = new wfwForm();
 	    super.selector=new DataLabel();
 	    section = new wfwSection();
 	    super.textEntry = new wfwTextEntry();
 	    elementBase=new SubmitButton();
 	    hidden = new wfwHidden();
 	    linkBuilder = new BrowseButton();
 	    radio = new wfwRadio();
 	}

 	@Override
        public void initialize()
        {
 	    String logEventString = "putData";
            
            String columnName;
            // Nothing is stored unless this becomes true; every rejected value is only logged.
            boolean doWeHaveToApplyConfig = false;

            try
            {

                // Radio value "2" is the redirect choice built in buildBlockingOptions; any other
                // value, including "1", falls to the file branches. If getParameter returns null,
                // this comparison throws and the catch block logs it.
                if (super.context.cgiParser.getParameter(super.context.cgiParser.messageTypeField()).equals("2")) {
                    columnName = super.context.cgiParser.getParameter(super.context.cgiParser.redirectField());
                    if (columnName.equals("EMPTY")) {
                        if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR: Redirect To");
                    }
                    else if (columnName.equals(emptyRedirectText.toString())) {
                        if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR:invalid \"Redirect To\"");
                    }
                    else {
                        if (!columnName.startsWith("http://") && !columnName.startsWith("https://")) {
                            columnName = "http://"+columnName;
                        }
                        doWeHaveToApplyConfig = true;
                    }
                    
                }
                else if (!cfsCfgMaster.licenseFeatures.isApplianceLicense()) {
                    columnName = super.context.cgiParser.getMessageFile();
                    if (columnName.equals("EMPTY")) {
                        if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR: Blank Message Source");
                    }
                    else {
                        if (columnName.equals(emptyFileText.toString())) {
                            if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR:invalid \"Message Source\". Reset to default.");
                            columnName = utilProductPaths.createDbPath("stdBlkMsg.htm");
                        }
                        
                        doWeHaveToApplyConfig = true;
                    }
                }
                else {
                    // A file choice on an appliance license always stores the standard message
                    // file, whatever was submitted.
                    columnName = utilProductPaths.createDbPath("stdBlkMsg.htm");
                    doWeHaveToApplyConfig = true;
                }

                if (doWeHaveToApplyConfig) {
                    WebApplication.config.filterBlockingMessageFileSetFromArray(columnName);
                    // A false result from applyChanges is only logged; the audit notification
                    // below still runs.
                    if (!WebApplication.sessionManager.applyChanges()) {
                        if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR:Advanced Settings/Filter Settings/Blocking Message was not applied properly.");
                    }
                    
                    // The audit notification happens only when the filter plugin is installed,
                    // whether or not applyChanges succeeded.
                    if (WebApplication.config.isFilterPluginInstalled2()) {
                        WebApplication.config.auditHandler.notifyConfigChanged();
                    }
                }
            }
            catch(Exception ex)
            {
                if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, logEventString, "ERROR:Advanced Settings/Filter Settings/Blocking Message was not applied properly.");
                if (logging.getInstance().perrReady())logging.getInstance().perrStackTrace(LOG_TAG, logEventString, ex);
            }

        }
 	/**
 	 * Builds the form section into contentBuffer and sets usingFile, usingRedirect, sourceOption
 	 * and both source HTML fragments.
 	 */
 	private void buildBlockingOptions()
 	{
 	    String logEventString = "getData";
 	    String valueFromMasterConfig =  "";
 	    
 	    contentBuffer = new StringBuffer();
 	    String strStartupStatus = "OK";
 	    boolean fileFieldNotActive = false;
 	    // Without the filter plugin or a proxy or appliance setup, the page shows the Default
 	    // label followed by a communication error instead of the form.
 	    if(!WebApplication.config.isFilterPluginInstalled2() && !WebApplication.config.isFilterCyBlockProxyOrAppliance())
 	    {
 	        strStartupStatus = "ERROR";
 	        super.selector.configure(strings.getValue(DEFAULT_INDEX));
 	        contentBuffer.append(super.selector.buildLabelHtml());
 	    }

 	    if(!strStartupStatus.startsWith("ERROR"))
 	    {
 	        valueFromMasterConfig = WebApplication.config.getFilterBlockingMessageFile();
 	        String base_file_path = "" ,base_web_page = strings.getValue(REDIRECT_EMPTY_INDEX);
 	        String fileFieldValue = null, redirectFieldValue = null;
 	        
 	        // Field values start as the placeholder texts, except that an appliance shows the
 	        // standard message file path.
 	        if(cfsCfgMaster.licenseFeatures.isApplianceLicense())
 	            base_file_path = utilProductPaths.createDbPath("stdBlkMsg.htm");
 	        else
 	            base_file_path = strings.getValue(FILE_EMPTY_INDEX);
 	          
 	        fileFieldValue = base_file_path;
 	        redirectFieldValue = base_web_page;
 	        
                if(valueFromMasterConfig != null)
                {
                    // A stored value starting with "http" counts as a redirect, which covers https
                    // addresses too; anything else is treated as a file path.
                    if(valueFromMasterConfig.startsWith("http"))
                    {
                        redirectFieldValue = valueFromMasterConfig;
                        usingRedirect = true;
                        usingFile = false;
 	    	       }
 	    	       else
 	    	       {
 	    	           fileFieldValue = valueFromMasterConfig;
                        usingRedirect = false;
                        usingFile = true;
 	    	       }
 	    	   }
                else
 	    	   {
 	    	       fileFieldValue = valueFromMasterConfig;
                   usingRedirect = false;
                   usingFile = true;
 	    	   }
                
 	    	   linkBuilder.configureBrowse();
 	    	   // textEntry is shared: it is built for the file field before being set again for
 	    	   // the redirect field below, so this build has to happen before that second set.
 	    	   super.textEntry.set(super.context.cgiParser.messageFileField(), "40", "form1", fileFieldValue);
 	    	   
 	    	   if(cfsCfgMaster.licenseFeatures.isApplianceLicense())
 	    	   {
 	    	       fileFieldNotActive = true;    
 	    	   }

 	    	   // On an appliance the file field is hidden and the first radio is labelled
 	    	   // "Default", matching initialize, which stores the standard file for that choice.
 	    	   if(fileFieldNotActive)
 	    	   {
 	    	       fileSourceHtml = "&nbsp;";
 	    	       sourceOption = "Default";
 	    	   }
 	    	   else
 	    	   {
 	    	       fileSourceHtml = super.textEntry.build() + linkBuilder.build();
 	    	       sourceOption = strings.getValue(FILE_LABEL_INDEX);
 	    	   }
 	    	   
                super.textEntry.set(super.context.cgiParser.redirectField(), "40", "form1", redirectFieldValue);
                redirectSourceHtml = super.textEntry.build();

                section.set(strings.getValue(SECTION_INDEX));

                // Radio values 1 and 2 are the ones initialize tests; radio is set again before
                // each option is added and built.
                radio.set(super.context.cgiParser.messageTypeField(), "form1");
                radio.add("1", sourceOption);
                if(usingFile == true)
                        radio.defaultSelectionSet(sourceOption);
                section.add(radio.build(), fileSourceHtml);

                section.addSpacer();

                radio.set(super.context.cgiParser.messageTypeField(), "form1");
                radio.add("2", strings.getValue(REDIRECT_LABEL_INDEX));
                if(usingRedirect == true)
                        radio.defaultSelectionSet(strings.getValue(REDIRECT_LABEL_INDEX));
                section.add(radio.build(), redirectSourceHtml);

                contentBuffer.append(section.build());

                elementBase.configure(true, elementBase.onclickSubmitGet());
                contentBuffer.append(elementBase.build(super.context.getState()));
 	    }
 	    else
 	    {
                    // Reached only in the error case above, after the Default label.
                    contentBuffer.append(utilProperties.getPropValue(BUNDLE_NAME, "setup.filtering.COMMUNICATIONERROR.data", "ERROR:setup.filtering.COMMUNICATIONERROR.data"));
 	    }
         }

 		@Override
		public String getContent()
		{
 		    String logEventString = "build";

 	        // This must run first, because it replaces contentBuffer, which the form reads near
 	        // the end.
 	        buildBlockingOptions();

 	        super.page.set(super.context.getProductName(), super.context.getProductType());
                super.page.builtBySet(getClass(), "browserBlockingMessage", logEventString);
                // The title comes from the shared string table, and the side menu depends on the
                // session user's account type.
                super.body.set(strings.getValue(TITLE_INDEX), "title1", WebMenuBuilder.getMenuHtml(WebMenuBuilder.MENU_ADVANCED_SETTINGS), super.body.bgImage, WebApplication.sessionCache.getMenuForAccountType(super.context.threadData.getSession().getUser().accountTypeGet()));
                addMasterScript();
                super.form.set("Form1", super.form.actionNone, "POST", super.form.actionNone, "NONE");

                //  This number is used for identifying which option/link/action on the menu was selected.
                super.hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1), WebMenuBuilder.MENU_ADVANCED_SETTINGS);
                super.form.add(super.hidden.build());

                //  This number is used for identifying which option/link/action on the menu was selected.
                super.hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2), WebMenuBuilder.MENU_FILTER_SETTINGS);

                super.form.add(super.hidden.build());

                //  This number is used for identifying which option/link/action on the menu was selected.
                super.hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3), WebMenuBuilder.MENU_BLOCKING_MESSAGE);
                super.form.add(super.hidden.build());

                // The blocking options are placed after the three hidden menu-position fields.
                super.form.add(contentBuffer.toString());

                super.body.add(super.form.build());
                super.page.add(super.body.build(super.context));

                return super.page.build();

		}

	@Override
	public boolean isEnabled()
	{
		// Requires both an administrator session and a blocking-message license.
		if (super.context.threadData.getSession().getUser().isAdmin() && cfsCfgMaster.licenseFeatures.isBlockingMessageLicensed())
			return true;

		else
			return false;
	}

        @Override
	public boolean isVisible()
	{
            // Shown only when hasSecondaries reports true.
            if(array.getInstance().hasSecondaries()) {
                return true;
            }

            return false;
	}


}
