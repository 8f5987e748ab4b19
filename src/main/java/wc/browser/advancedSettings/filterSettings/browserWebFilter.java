package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.OkMessageLabel;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.CloseButton;
import unnamed.SubmitButton;
import unnamed.CategoryConstants;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.network.iptablesConfiguration;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * Web Filtering Settings page. This page allows a user to Enable/Disable the Web Filter.
 */
public class browserWebFilter extends BrowserPage
{

    /** Tag for all log messages. */
    private static final String logTag = "browserWebFilter";

    /**
     * Row positions in the shared property table.
     */
    private static final int TITLE_INDEX        = 0;
    private static final int SECTION_LABEL_INDEX= 1;
    private static final int WEB_FILTER_LABEL_INDEX = 2;
    
    /**
     * One more than the highest index (2). It must grow when a row is added.
     */
    private static final int ROW_COUNT          = 3;
    
    /** Buffer for this pages content. */
    private StringBuffer buffer  = null;

    /** HTML of the web filter section. */
    private StringBuffer filterBuffer = null;

    /** Message to display on the status field of the results page. */
    private String statusMessage = null;
    
    /** Property Texts */
    public static PropertyTable propertyTable = null;

    /**
     * Default Constructor. Allows object instantiation.
     */
    public browserWebFilter()
    {
    }

    /** Parameterized Constructor.
     * @param context - The BrowserThread object for the current session.
     * @see BrowserThread
     */
    public browserWebFilter(final WebApplication context)
    {
        // The table is built only by the first instance and is shared by all instances after that.
        super.context = context;
        //INIT PROPERTY TEXTS
        if( propertyTable == null ){
        
            propertyTable = new PropertyTable();
            
            //assign row positions
            applyPosition(propertyTable, ROW_COUNT, 0);
            
            //build property table
            initPropertyTable();
        }
        
        initComponents();
    }

    /** Property table */
    private void initPropertyTable(){
        
        propertyTable.setPropertiesPath("webServerBrowserScreens");
        // This relies on endPosition having been set by applyPosition in the constructor.
        propertyTable.allocateRows(endPosition);
        
        propertyTable.setDefault(TITLE_INDEX        , "Advanced Settings - Filter Settings - Enable/Disable Web Filter"  );
        propertyTable.setKey(TITLE_INDEX            , "advancedsettings.filtersettings.webfilter.title"                 );
        propertyTable.setDefault(SECTION_LABEL_INDEX  , "Turn the Web Filter On or Off"                                     );
        propertyTable.setKey(SECTION_LABEL_INDEX      , "advancedsettings.filtersettings.webfilter.section.label"           );
        propertyTable.setDefault(WEB_FILTER_LABEL_INDEX , "Use Web Filter:"                                                 );
        propertyTable.setKey(WEB_FILTER_LABEL_INDEX     , "advancedsettings.filtersettings.webfilter.section.webfilter.label");
        
        // Keys that are not found keep the defaults set above.
        propertyTable.fillFromProperties();
    }
    
    /** Initialize all components.
     */
    private void initComponents()
    {
        super.page        = new wfwPage();
        super.body        = new wfwBody();
        super.form        = new wfwForm();
        section         = new wfwSection();
        textArea        = new wfwTextArea();
        elementBase     = new SubmitButton();
        hidden          = new wfwHidden();
        checkbox          = new wfwCheckbox();

        selector = new DataLabel();
        radio           = new wfwRadio();
        // These hold message labels under the inherited field names: dateField holds the success
        // message, counter holds the error message, and fieldGroup holds the results line.
        super.view        = new ErrorPopup();
        dateField = new OkMessageLabel();
        counter = new ErrorMessageLabel();
        fieldGroup = new CloseButton();
    }

    /** Override initialize() in order to write the config file.
     */
    @Override
    public void initialize()
    {
        String methodName = "putData";

        iptablesConfiguration iptables = NetworkManager.getInstance().getNetworkSystem().iptablesGet();

        // "EMPTY" means the mode was not posted, so the current filter state is kept. Any posted
        // value other than the enable label turns the filter off.
        if ( ! super.context.cgiParser.getFilterModeValue().equals("EMPTY") )
        {
            iptables.filterSet( 
                super.context.cgiParser.getFilterModeValue().equals(CategoryConstants.getEnableLabel()) );
        }

        // Save the configuration to cache and flash
        NetworkManager.getInstance().saveConfiguration();

        // restart the network on apply
        if ( ! NetworkManager.getInstance().restartNetwork() )
        {
            // Logging is skipped when the error log is not ready, but the status message is still
            // set.
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr( logTag, methodName,  "Unable to restart the network system" );
            }
            counter.configure("Error restarting the network");
            // statusMessage is shown by buildResultsPage, so initialize must run before results
            // are rendered.
            statusMessage = counter.buildLabelHtml();
        }
        else
        {
            dateField.configure("Network Restarted Successfully");
            statusMessage = dateField.buildLabelHtml();
        }

    }

    /** Build the fields to enable or disable the web filter.
     */
    private void buildFilterSection()
    {
       // The current filter state is read live for each build, so the radio default always follows
       // iptables rather than the last post.
       iptablesConfiguration iptables = NetworkManager.getInstance().getNetworkSystem().iptablesGet();

        section.set(propertyTable.getValue(SECTION_LABEL_INDEX));
        // The radio name comes from the CGI parser, so it matches what initialize reads back
        // through getFilterModeValue. The label text is used both as the value and as the display
        // text.
        radio.set( super.context.cgiParser.getFilterHandlingValue() );
        radio.add( CategoryConstants.getEnableLabel() , CategoryConstants.getEnableLabel() );
        radio.add( CategoryConstants.getDisableLabel(), CategoryConstants.getDisableLabel());


        if ( iptables.filterGet() )
        {
            radio.defaultSelectionSet( CategoryConstants.getEnableLabel() );
        }
        else
        {
            radio.defaultSelectionSet( CategoryConstants.getDisableLabel() );
        }

        section.add( propertyTable.getValue(WEB_FILTER_LABEL_INDEX), radio.build() );


        // The section is built into filterBuffer here, and buildFilterPage must call this first,
        // or filterBuffer is null when it is added to the form.
        filterBuffer = section.build();

    }

    /** Build the page. If results from the POST processing are available, the
     * results page is displayed - otherwise the filter configuration page is displayed.
     * @return - The generated HTML page.
     */
    @Override
    public String getContent()
    {
        String content = null;

        // do we have results (provided by POST processing). If so
        // build the screen for those results - otherwise, build the
        // screen to select filters
        if ( super.context.threadData.getRequest().isPost() )
        {
            // The results popup is shown after a POST, and its status text comes from initialize.
            content = buildResultsPage();
        }
        else
        {
            content = buildFilterPage();
        }
        return content;
    }

    /** Build the filter configuration page.
     * @return - The generated HTML page.
     */
    public String buildFilterPage()
    {
        String methodName = "build";
        
        // Build the components used on this page.
        buildFilterSection();

        // initialize the web page
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet(this.getClass(), logTag, methodName);

        //build body
        super.body.set( propertyTable.getValue(TITLE_INDEX), 
            "title1", 
            WebMenuBuilder.toLinkPath( WebApplication.sessionCache.ADVANCED_SETTINGS_PATH ), 
            super.body.bgImage, 
            WebApplication.sessionCache.getAccountBackground( super.context.threadData.getSession().getUser().accountTypeGet() ) );
    
        //add master script
        addMasterScript();
        
        // hidden fields to identify this menus screen for cgi handling
        super.form.set(
                "Form1",
                wfwForm.actionNone,
                "POST",
                wfwForm.actionNone,
                "NONE"
                );
        // Three hidden levels route the post back through advanced settings and filter settings to
        // the block content path.
        hidden.set( super.context.cgiParser.getParameterKey(
                super.context.cgiParser.ROW_L1),
                WebApplication.sessionCache.ADVANCED_SETTINGS_PATH );
        super.form.add(hidden.build());
        hidden.set( super.context.cgiParser.getParameterKey(
                super.context.cgiParser.ROW_L2),
                WebApplication.sessionCache.FILTER_SETTINGS_PATH );
        super.form.add(hidden.build());
        hidden.set( super.context.cgiParser.getParameterKey(
                super.context.cgiParser.ROW_L3),
                WebApplication.sessionCache.BLOCK_CONTENT_PATH );
        super.form.add(hidden.build());


        super.form.add( filterBuffer.toString() );

        // add the button to the page
        elementBase.configure( true,
                               this.elementBase.onclickPopupGet(), "resetForm();return false;");
        super.form.add( elementBase.build( super.context.getState() ) );

        // add the form to the page
        super.body.add( super.form.build() );

        // add the elements to the page
        super.page.add( super.body.build(super.context) );

        return ( super.page.build() );
    }

    /** Build the resulting html for the POST handling of this screen.
     * @return - The generated HTML page.
     */
    public String buildResultsPage()
    {
        String methodName = "buildResults";

        // initialize the web page
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet(this.getClass(), logTag, methodName);

        // initialize the popup
        super.view.set( propertyTable.getValue(TITLE_INDEX), "title1", "", super.body.bgImage, "" );
        
        //add master script
        addMasterScriptToPage();
        
        // initialize the form
        super.form.set(
                "Form1",
                wfwForm.actionNone,
                "POST",
                wfwForm.actionNone,
                "NONE"
                );


        // Status Section
        section.set("Results");
        section.add("Status:", statusMessage );
        super.form.add(section.build());

        // Add Status line
        fieldGroup.set();
        // This adds the status line from fieldGroup under the results section.
        super.form.add(fieldGroup.build());

        // add the popup
        super.view.add( super.form.build() );

        // add the elements to the page
        super.page.add( super.view.build() );

        return ( super.page.build() );
    }

    /** Return true if the user is an administrator and the web filter is enabled.
     * @return - True if the user is an administrator and the web filter is enabled, false otherwise.
     */
    @Override
    public boolean isEnabled()
    {
        boolean enabled = false;


        // Both admin rights and the web filter license feature are required.
        if ( ( super.context.threadData.getSession().getUser().isAdmin() ) &&
             ( WebApplication.config.licenseFeatures.isWebFilterEnabled() ) )
        {
            enabled = true;
        }
        return enabled;
    }
}
