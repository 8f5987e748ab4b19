package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.LabelComponent;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;

/**
 * Safe Search page. This page allows the administrator to enable or disable
 * safe search for search engines.
 */
public class browserSafeSearch extends BrowserPage
{
    /** Screen name. */
    public static String screenName = "webServerBrowserScreens";

    /** Tag for all log messages. */
    private static final String logTag = "browserSafeSearch";

    /** Header information for the page. */
    public String headerText = null;
    /** Footer information for the page. */
    public String footerText = null;

    /** Buffer for all content. */
    public StringBuffer contentBuffer = null;


    /**
     * Default Constructor. Allows object instantiation.
     */
    public browserSafeSearch()
    {
    }

    /** Parameterized Constructor.
     * @param context - The BrowserThread object for the current session.
     * @see BrowserThread
     */
    public browserSafeSearch(final WebApplication context)
    {
        // Set before initComponents. Unlike the other filter pages, this one keeps no property
        // table, and its texts are literal English.
        super.context = context;

        initComponents();
    }

    /** Initialize all components.
     */
    private void initComponents()
    {
        super.page        = new wfwPage();
        super.body        = new wfwBody();
        // These assign fields inherited from BrowserPage. Only the form, hidden field, section,
        // checkbox and submit button are used on this page.
        selector = new DataLabel();
        calendarRenderer = new LabelComponent();
        pulldown         = new wfwPulldown();
        checkbox           = new wfwCheckbox();
        section          = new wfwSection();
        elementBase      = new SubmitButton();
        form             = new wfwForm();
        hidden           = new wfwHidden();
        radio            = new wfwRadio();
    }

    /** Build the form.
     */
    private void buildForm()
    {

        // The buffer is replaced on every build, so repeated getContent calls do not append
        // duplicate forms.
        contentBuffer = new StringBuffer();

        // hidden fields to identify this menus screen for cgi handling
        form.set(
                "Form1",
                wfwForm.actionNone,
                "POST",
                wfwForm.actionNone,
                "NONE"
                );
        // Only the level-one row key is sent, with the safe search path as its value, which tells
        // the CGI handler which screen posted.
        hidden.set( super.context.cgiParser.getParameterKey(
                super.context.cgiParser.ROW_L1) ,
                WebApplication.sessionCache.SAFE_SEARCH_PATH );

        form.add(hidden.build());


        // Safe Search section
        section.set("Safe Search");
        // The field name must match the parameter read in initialize, and a checked box posts the
        // value "1".
        checkbox.set("googlesafesearch", "form1");
        checkbox.add( "1", "Enable safe search for Bing, Google and Yahoo.");

        // Set up the checkbox
        if ( WebApplication.config.isSafeSearchEnabled() )
        {
            // The checkbox reflects the saved configuration each time the page is built, not the
            // last submitted value.
            checkbox.setCheckedBox();
        }

        // The section cell spans 99 columns, so the checkbox fills the row.
        section.add(  "TOP",
                "1",
                section.spaceCharGet(),
                "TOP",
                "99",
                checkbox.build() );

        // add the section to the form
        form.add( section.build() );

        // add the button to the form
        elementBase.configure( true, this.elementBase.onclickSubmitGet() );
        form.add( elementBase.build( super.context.getState() ) );

        // add a break between section forms
        form.add( form.breakGet() );

        // Two breaks are appended to leave a wider gap after the form.
        form.add( form.breakGet() );

        contentBuffer.append(form.build());
    }

    /** Override initialize() to save configuration.
     */
    @Override
    public void initialize()
    {
        // An unchecked box does not post the field, so this relies on getParameter returning a
        // non-null value for a missing name. Anything other than "1" is saved as "false".
        WebApplication.config.sapGoogleSafeSet(
                (super.context.cgiParser.getParameter("googlesafesearch").equals("1") ? "true" : "false") );

        // save the configuration
        WebApplication.sessionManager.refresh();

        // reload the audit handler if the filter plugin is installed
        if (WebApplication.config.isFilterPluginInstalled2()) {
            // The audit handler is reloaded only when the filter plugin is installed, so a saved
            // setting takes effect without restarting.
            WebApplication.config.auditHandler.reload();
            
        }
    }

    /** Build the page.
     * @return - The generated HTML page.
     */
    @Override
    public String getContent()
    {
        String methodName = "build";
        String title = "Advanced Settings - Filter Settings - Safe Search";

        // Build the form
        buildForm();

        // initialize the web page
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet(this.getClass(), logTag, methodName);

        //build body
        super.body.set( title, 
            "title1", 
            WebMenuBuilder.toLinkPath( WebApplication.sessionCache.SAFE_SEARCH_PATH ), 
            super.body.bgImage, 
            WebApplication.sessionCache.getAccountBackground( super.context.threadData.getSession().getUser().accountTypeGet() ) );
    
        //add master script
        addMasterScript();
        
        // add the form to the page
        super.body.add( contentBuffer.toString() );

        // add the elements to the page
        super.page.add( super.body.build(super.context) );

        return ( super.page.build() );
    }

    /** Return true if the user is an administrator.
     * @return - True if the user is an administrator, false otherwise.
     */
    @Override
    public boolean isEnabled()
    {
        boolean enabled = false;


        if(super.context.threadData.getSession().getUser().isAdmin())
        {
            enabled = true;
        }
        return enabled;
    }

    /** Return true if the feature should be shown to the user, which is the
     * case when there are secondaries.
     * @return - True if there are secondaries, false otherwise.
     */
    @Override
    public boolean isVisible()
    {
        // Visibility depends only on whether secondaries exist, separately from the admin check in
        // isEnabled.
        return array.getInstance().hasSecondaries();
    }
}
