/*
 * Serves the Data Manager enable page: a radio choice between enabling and disabling, with help
 * text under each option and a status label. getContent() hands POST requests to
 * browserSetupSubmit and builds the form for any other request, without redirect checks.
 * buildDefaultPage() first runs buildEnableOptions() to fill the radio and status HTML. It then
 * adds the submit button, or a warning in its place when importing is on and array secondaries
 * exist. initialize() stores the submitted setting and saves the configuration, logging failures.
 */
package wc.browser.logfiles.dataManager;

import unnamed.BrowseButton;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.HelpPageLoader;
import unnamed.LabelComponent;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserSetup extends BrowserPage
{
	private static final String TAG= "browserSetup";
    public static PropertyTable templateCache= null;

    private String enableRadioHtml= null;
    /**
     * Shared by the disabled status message in buildEnableOptions() and the array warning in
     * buildDefaultPage().
     */
    private LabelComponent timeField2= null;
    private String statusMessageHtml= null;
    private String warningHtml= null;
    private String infoHtml= null;

    public browserSetup() { }

    public browserSetup( WebApplication context )
    {
        super.context= context;
        /** initialize all the page components */
        initComponents();
    }

    private void initComponents()
    {
        super.page= new wfwPage();
        super.body= new wfwBody();
        form= new wfwForm();
        section= new wfwSection();
        calendarRenderer= new LabelComponent();
        selector= new DataLabel();
        dateField= new OkMessageLabel();
        timeField2= new WarningMessageLabel();
        radio= new wfwRadio();
        elementBase= new SubmitButton();
        hidden= new wfwHidden();
        pulldown= new wfwPulldown();
        link= new wfwLink();
        linkBuilder = new BrowseButton();
        textEntry= new wfwTextEntry();
    }

    @Override
    public void initialize()
    {
        try
        {
            /** 1.  save enable selection */
            super.context.config.setDebugEnabled( super.context.cgiParser.getXmlSetting() );

            /** 2.  save settings to disk */
            if ( !super.context.sessionManager.save() )
            {
                // The value is stored before the save, so a failed save leaves it in memory only;
                // the failure is logged and nothing is shown to the user.
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(TAG, "putData", "ERROR: Could not store XML status information" );
                }
            }
        }
        catch ( Exception ex )
        {
            // Only Exception is caught here, so an Error thrown above passes on to the caller.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(TAG, "putData", "ERROR:XML status was not set or reset properly" );
            }
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(TAG, "putData", ex );
            }
        }
    }

    private void buildEnableOptions()
    {
        /** * Warning enable */
        radio.set( super.context.cgiParser.getEnableRadioValue() );

        // At least two options are required, since entries 0 and 1 are read directly; each radio
        // label embeds the matching help page inside a list element.
        String[] options= CategoryConstants.getThresholdingOptions();
        selector.configure( options[0] + new String( HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/datamanager/datamanagerenable.html" ) ) );
        radio.add( options[0], "<span class=\"body1\">&nbsp;"+ options[0] +"<ul>" + new String( HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/datamanager/datamanagerenable.html" ) ) + "</ul></span>" );
        radio.add( options[1], "<span class=\"body1\">&nbsp;"+ options[1] +"<ul>" + new String( HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/datamanager/datamanagerdisable.html" ) ) + "</ul></span>" );

        // The preselected option follows the stored importing state.
        if ( super.context.config.isImportingData() )
        {
            /** yes */
            radio.defaultSelectionSet( CategoryConstants.getEnableLabel() );
        }
        else
        {
            /** no */
            radio.defaultSelectionSet( CategoryConstants.getDisableLabel() );
        }

        enableRadioHtml= radio.build();

        // --------------------------------------

        if ( super.context.config.isImportingData() )
        {
            // The ok label is used while importing is on and the warning label while it is off.
            dateField.configure( "The Data Manager is enabled." );

            statusMessageHtml= dateField.buildLabelHtml();
        }
        else
        {
            timeField2.configure( "The Data Manager is currently disabled." );

            statusMessageHtml= timeField2.buildLabelHtml();
        }

    }

    // ------------ PAGE BUILDERS ------------- //
    @Override
    public String getContent()
    {
        String pageHtml= null;

    	if ( super.context.threadData.getRequest().isPost() )
    	{
    		// Every POST goes to the submit page; no memory, data source, list or license
    		// redirects are checked in this class.
    		pageHtml= new browserSetupSubmit( super.context ).getContent();
    	}
    	else
    	{
           	pageHtml= buildDefaultPage();
    	}
        
        return ( pageHtml );
    }

    public String buildDefaultPage()
    {
       	// Must run before the section rows are added, because they read enableRadioHtml and
       	// statusMessageHtml.
       	buildEnableOptions();

        super.page.set(super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( this.getClass(), TAG, "buildDefault" );

        super.body.set("Logfiles - Data Manager - Enable", "title1", "", super.body.bgImage, super.context.sessionCache.getMenuHtml( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        addMasterScript();

        form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");

        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L1), super.context.sessionCache.logfilesKey);
        form.add( hidden.build() );

        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L2), super.context.sessionCache.dataManagerKey);
        form.add( hidden.build() );

        // This third hidden field carries enableKey, where the settings page posts allKey.
        hidden.set(super.context.cgiParser.getParameterKey(super.context.cgiParser.ROW_L3), super.context.sessionCache.enableKey);
        form.add( hidden.build() );

        section.set("Manage Your Log Data");

        /*
		** Build Page display
		*/
        
        section.add( "TOP", "1%", section.spaceCharGet(), "TOP", "99%", enableRadioHtml );
        section.add( "TOP", "1%", section.spaceCharGet(), "TOP", "99%", statusMessageHtml );

        form.add( section.build() );

        // With importing on and secondaries present, the form is shown with a warning and without
        // a submit button.
        if ( super.context.config.isImportingData() && array.getInstance().hasSecondaries() )
        {
            timeField2.configure( "The Data Manager cannot be disabled because Arrays are active." );

            form.add( timeField2.buildLabelHtml() );
        }
        else
        {
            // Clicking runs the popup script and reloads the page 1000 ms later.
            elementBase.configure(true,
                                   elementBase.onclickPopupGet() + " setTimeout ( 'document.location.reload ( true )', 1000 );",
                                   elementBase.onclickCheckdataGet() );

            form.add( elementBase.build( super.context.getState() ) );
        }

        form.add( form.breakGet() );

        super.body.add( form.build() );

        super.page.add( super.body.build(super.context) );

        return( super.page.build() );
    }

    @Override
    public boolean isEnabled()
    {
        // True only for an admin user whose license is not restricted.
        if ( super.context.threadData.getSession().getUser().isAdmin() && !super.context.config.licenseFeatures.isRestricted() )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }

    @Override
    public boolean isVisible()
    {
        // Visibility depends only on array secondaries, unlike the settings page, which also
        // checks the array license.
        if ( array.getInstance().hasSecondaries() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
