/*
 * Runs a multi-step web wizard that builds one database configuration and keeps the in-progress
 * DataSourceConfig in the session under "DBWIZARD" between requests. initialize reads the step
 * number posted in the "currentPage" hidden field and the pressed button, copies submitted form
 * values into the config, and picks the next step. getContent then calls dispatchStep, which
 * renders that step's body, sets which navigation buttons appear and writes the step back into a
 * hidden field for the next request. The steps run from type selection through optional setup
 * help, settings, connection tests and naming, to saving, which reloads the manager's
 * configurations and queues a list load job. initialize must run before getContent, because it
 * creates storedState and sets currentStep and goingBack.
 */
package wc.browser.logfiles.dataManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DatabaseManager;
import unnamed.OkMessageLabel;
import unnamed.DataSourceConfig;
import unnamed.DbHelper;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.FileUtils;
import unnamed.FinishButton;
import unnamed.HelpPageLoader;
import unnamed.DateFormatter2;
import unnamed.NextButton;
import unnamed.OsInfo;
import unnamed.PasswordField;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.CloseButton;
import unnamed.UrlListLoadJob;
import unnamed.DivUpdateBody;
import unnamed.BackButton;
import unnamed.BrowseButton;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * User interface for editing a single database configuration.<br>
 */

public class browserDatabase extends BrowserPage {

    /**************
     * Data Items *
     **************/


    // Static Data

    private static final String CLASS_NAME = "browserDatabase";                     // Class name used for logging.
    /**
     * initialize also compares the submitted alias with this text, and an alias left equal to the
     * prompt is saved as "Database". The alias page script uses the same text to clear and restore
     * the field.
     */
    private static final String DEFAULT_ALIAS_PROMPT = "Please enter name for database configuration.";
                                                                                    // Prompt to display if alias has not been entered.
    private static final String READY_STATUS = "Ready";


    // Steps of the wizard (values of currentStep field)

    private static final int STEP_SELECT_TYPE = 0;                                  // Select DB Type
    /**
     * This step is reached only when a help page exists for the chosen type. Otherwise initialize
     * skips straight to STEP_SETTINGS, both forward and back.
     */
    private static final int STEP_REQUIRED_SETUP = 1;                               // Setup Database
    private static final int STEP_SETTINGS = 2;                                     // Enter Database Settings
    /**
     * The checks run while this step is rendered, and the Next button appears only when every
     * check passes.
     */
    private static final int STEP_TEST_RESULTS = 3;                                 // Test Results
    private static final int STEP_ALIAS = 4;                                        // Name this configuration
    /**
     * Reaching this step saves the configuration during rendering, so no further user input is
     * read after it.
     */
    private static final int STEP_COMPLETE = 5;                                     // Complete Configuration

    
    // Page Data
    
    private StringBuffer renderTestResults = null;                                  // Dynamically built javascript for the alias entry field.
    /**
     * Created once in the constructor. dispatchStep appends the "currentPage" hidden field here,
     * and getContent puts these fields at the top of the form.
     */
    private StringBuffer hiddenFields = null;                                       // All of the hidden values
    /**
     * Recreated on every initialize. Only the Derby branch of runConnectionTests fills it, with
     * the storedschema and storeddatabaselocation fields that initialize reads when the user goes
     * back from the test results.
     */
    private StringBuffer storedState = null;                                        // Hidden values carried along with the page body
    /**
     * Each render method replaces this buffer, and getContent adds it to the form after the hidden
     * fields.
     */
    private StringBuffer pageBody = null;                                           // Form body

    /**
     * runConnectionTests sets this to the combined result of its checks, so Next is offered only
     * when the settings tested as ready.
     */
    private boolean renderCompletion = true;                                           // Controls display of the Next button.
    /**
     * dispatchStep resets this to false before each render. When true, the Next button is built
     * with state 2 instead of the context state.
     */
    private boolean useAlternateNav = false;                                        // When set, the Next button is built with a fixed state.
    private boolean showTopButtons = false;                                         // Controls display of Back button.
    private boolean showAliasButtons = false;                                       // Controls display of Finish button.
    private boolean showCompleteButtons = false;                                    // Controls display of close buttons.
    /**
     * Holds the submitted step until initialize replaces it with the step to show, and
     * dispatchStep writes it back into the page.
     */
    private int currentStep = 0;                                                    // Value set by hidden command. Indicates the state of the wizard
                                                                                    //   but does not reflect the underlying data or pages loaded.
    private String buttonPressed = "";                                              // What button, if any was pressed
    /**
     * Set only by saveConfiguration. getContent adds it as an on-load script so that the opening
     * window reloads.
     */
    private String onCloseScript = null;                                            // Optional script added to the page on load.
    /**
     * The constructor loads this from the session. renderSelectType replaces it with a config
     * built from the default one when the user is not going back.
     */
    private DataSourceConfig dbConfig = null;                                               // Current database configuration being edited.

    /**
     * renderSelectType, renderSettings and initialize use this flag to keep the user's earlier
     * entries instead of resetting them to defaults.
     */
    private boolean goingBack = false;                                              // True if the user has pressed the back button to get to this step.
    

    /******************
     * Public Methods *
     ******************/


    /***************/
    /*  Structors  */
    /***************/


    /**
     * Default constructor.
     */

    public browserDatabase() {

        // Leaves the context and page components unset, so only the constructor that takes a
        // context produces a usable page.
        super();
    }


    /**
     * Constructor.
     * 
     * @param thisContext Handle to the transaction thread.
     */

    public browserDatabase( WebApplication thisContext ) {

        super.context = thisContext;
        // Builds the widgets before the session lookup. The lookup below needs the context
        // assigned on the previous line.
        initComponents();

        hiddenFields = new StringBuffer();

        // Reusing the session copy is what carries entered values from one wizard request to the
        // next. When no copy exists, a new empty config is used here and is not stored until
        // renderSelectType runs.
        dbConfig = (DataSourceConfig) super.context.threadData.getSession().getAttribute( "DBWIZARD" );        
        if( dbConfig == null )
            dbConfig = new DataSourceConfig();

    }    


    /**
     * Creates the page components.
     */
    
    private void initComponents() {

        super.page = new wfwPage();
        super.view = new ErrorPopup();
        super.header = new DivUpdateBody();
        super.form = new wfwForm();

        section = new wfwSection();
        pulldown = new wfwPulldown();
        super.hidden = new wfwHidden();
        super.elementBase = new SubmitButton();
        helper = new NextButton();
        wrapper = new BackButton();
        tagBuilder = new FinishButton();
        button = new wfwButton();
        super.selector = new DataLabel();
        super.dateField = new OkMessageLabel();
        super.timeField = new WarningMessageLabel();
        super.counter = new ErrorMessageLabel();
        linkBuilder = new BrowseButton();
        super.textEntry = new wfwTextEntry();
        radio = new wfwRadio();
        checkbox = new wfwCheckbox();
        fieldGroup = new CloseButton();
        super.solutionBlock = new PasswordField();
        linkNewWindow = new wfwLinkNewWindow();

        // Next, Back and Finish set the form target to the current window, so each wizard
        // submission replaces this page rather than opening a new one.
        helper.configure( "javascript:document.forms[0].target='_self';" );
        wrapper.configure( "javascript:document.forms[0].target='_self';" );
        tagBuilder.configure( "javascript:document.forms[0].target='_self';" );
        fieldGroup.set();
        
    }


    /**************************************/
    /*  Abstract Method Implementations  */
    /**************************************/


    /**
     * Reads the request and determines the step of the wizard to display.
     */

    @Override
    public void initialize() throws Exception {

        // This is the step the previous response rendered, read from the hidden field that
        // dispatchStep wrote.
        currentStep= DateFormatter2.parseInt( 0, super.context.cgiParser.getParameter( "currentPage" ));
        buttonPressed = super.context.cgiParser.getParameter( button.buttonPressedLabelGet() );

        // Hidden fields that will persist throughout the wizard.
                
        storedState = new StringBuffer();

        // Determine the next step from the current step and the button pressed.

        goingBack = buttonPressed.equalsIgnoreCase( "back" );
        // With no stored type, every request restarts at type selection whatever step or button
        // was posted. goingBack is cleared so that renderSelectType rebuilds the config from the
        // defaults.
        if( dbConfig.getType() == null ) {                                          // If we have not stored this type value
            currentStep = STEP_SELECT_TYPE;
            goingBack = false;
        }
        else if( currentStep == STEP_SELECT_TYPE ) {                                    // If we are executing this step
            // Back on the first step keeps the user there, but the true goingBack flag keeps the
            // current config from being reset.
            if( goingBack )
                currentStep = STEP_SELECT_TYPE;
            else {
                String type = super.context.cgiParser.getParameter( "type" );
                // The type becomes part of a help page path below, so a value containing a path
                // separator or ".." leaves the user on the selection step.
                if( !isTypeName( type ))
                    currentStep = STEP_SELECT_TYPE;
                else {
                    dbConfig.setType( type );
                    // For example, type "mysql" gives "/help/logfiles/datamanager/mysql.html". If
                    // the loader has that page, the setup help step is shown next; otherwise the
                    // wizard goes straight to settings.
                    String helpPath = "/help/logfiles/datamanager/" + dbConfig.getType() + ".html";
                    if( !HelpPageLoader.getInstance().hasPage( helpPath ))
                        currentStep = STEP_SETTINGS;
                    else
                        currentStep = STEP_REQUIRED_SETUP;
                }
            }
        }
        else if( currentStep == STEP_REQUIRED_SETUP ) {
            // The setup help step has no inputs, so it only moves back to selection or forward to
            // settings.
            if( goingBack )
                currentStep = STEP_SELECT_TYPE;
            else
                currentStep = STEP_SETTINGS;
        }
        else if( currentStep == STEP_SETTINGS ) {                                           // The user is on this page. Extract values.
            if( goingBack ) {
                // Back from settings mirrors the forward path and returns to the setup help step
                // only if that type has a help page.
                String helpPath = "/help/logfiles/datamanager/" + dbConfig.getType() + ".html";
                if( !HelpPageLoader.getInstance().hasPage( helpPath ))
                    currentStep = STEP_SELECT_TYPE;
                else
                    currentStep = STEP_REQUIRED_SETUP;
            }
            else {
                // "EMPTY" marks a field the user did not fill, and the stored value is kept. The
                // password field is always rendered with "EMPTY", so an untouched password leaves
                // the saved one in place.
                if( !super.context.cgiParser.getParameter( "schema" ).equals( "EMPTY" ))
                    dbConfig.setSchema( super.context.cgiParser.getParameter( "schema" ));
                if( !super.context.cgiParser.getParameter( "databaseLocation" ).equals( "EMPTY" ))
                    dbConfig.setDatabaseLocation( super.context.cgiParser.getParameter( "databaseLocation" ));
                if( !super.context.cgiParser.getParameter( "username" ).equals( "EMPTY" ))
                    dbConfig.setUsername( super.context.cgiParser.getParameter( "username" ));
                if( !super.context.cgiParser.getParameter( "password" ).equals( "EMPTY" ))
                    dbConfig.setPassword( super.context.cgiParser.getParameter( "password" ));
                if( !super.context.cgiParser.getParameter( "server" ).equals( "EMPTY" ))
                    dbConfig.setServer( super.context.cgiParser.getParameter( "server" ));
                if( !super.context.cgiParser.getParameter( "port" ).equals( "EMPTY" ))
                    dbConfig.setPort( super.context.cgiParser.getParameter( "port" ));
                // The folder is stored even when it is "EMPTY". renderSettings treats an "EMPTY"
                // folder as unset and replaces it with a default.
                dbConfig.setFolder( super.context.cgiParser.getParameter( "bulkfolder" ));   

                // Moving to test results makes dispatchStep run the connectivity checks on the
                // values just stored.
                currentStep = STEP_TEST_RESULTS;
            }
        }
        else if( currentStep == STEP_TEST_RESULTS ) {                                   // Use connection test to validate connectivity.
            if( goingBack ) {
                // These hidden fields come from storedState, which the Derby branch of
                // runConnectionTests wrote into the test results page. When they hold "EMPTY",
                // nothing is changed.
                if( !super.context.cgiParser.getParameter( "storedschema" ).equals( "EMPTY" ))
                    dbConfig.setSchema( super.context.cgiParser.getParameter( "storedschema" ));
                if( !super.context.cgiParser.getParameter( "storeddatabaselocation" ).equals( "EMPTY" ))
                    dbConfig.setDatabaseLocation( super.context.cgiParser.getParameter( "storeddatabaselocation" ));
                currentStep = STEP_SETTINGS;
            }
            else
                currentStep = STEP_ALIAS;
        }
        else if( currentStep == STEP_ALIAS ) {                                          // Name this configuration
            // Back from naming returns to settings, so the tests run again before the user can
            // name the configuration a second time.
            if( goingBack )
                currentStep = STEP_SETTINGS;
            else {
                // For example, a user who never edits the field submits the prompt text itself,
                // and the config is stored with the alias "Database".
                if( !super.context.cgiParser.getParameter( "alias" ).equals( DEFAULT_ALIAS_PROMPT ))
                    dbConfig.setAlias( super.context.cgiParser.getParameter( "alias" ));
                else
                    dbConfig.setAlias( "Database" );
                currentStep = STEP_COMPLETE;
            }
        }

    }


    /**
     * Checks that a database type is a plain name without path elements.
     *
     * @param type Database type from the request.
     * @return true if the type contains no path separators or parent references.
     */

    private static boolean isTypeName( String type ) {

        // For example, "mysql" passes, while "../x" and "a\b" fail. A null type also passes this
        // check.
        return type == null ||
                ( type.indexOf( '/' ) < 0 && type.indexOf( '\\' ) < 0 && !type.contains( ".." ));
    }


    /**
     * Run the correct part code of the wizard. Button calls will be routed
     * back to this spot to determine the code to invoke.
     */

    private void dispatchStep() {

        useAlternateNav = false;

        // Each case renders one step's body and sets the button flags that getContent reads
        // afterward.
        switch( currentStep ) {

        case STEP_SELECT_TYPE:
            renderSelectType();
            break;

        case STEP_REQUIRED_SETUP:
            renderRequiredSetup();
            break;

        case STEP_SETTINGS:
            renderSettings();
            break;

        case STEP_TEST_RESULTS:
            runConnectionTests();
            break;

        case STEP_ALIAS:
            renderAliasName();
            break;

        case STEP_COMPLETE:
            saveConfiguration();
            break;                

        // An out-of-range step from the request falls back to type selection and corrects
        // currentStep, so the hidden field below writes 0.
        default:
            renderSelectType(); 
            currentStep = STEP_SELECT_TYPE;
            break;

        }

        // Writing the step back lets the next request's initialize know which page's values were
        // submitted.
        super.hidden.set( "currentPage", String.valueOf( currentStep ));
        hiddenFields.append( super.hidden.build());

    }


    /**
     * Render the select database step.
     */

    private void renderSelectType() {

        // This step writes no storedState, so the page carries only the type pulldown and the step
        // field.
        pageBody = new StringBuffer();

        // On a fresh arrival the config starts from the manager's default one and is put in the
        // session so later requests reuse it. A Back arrival keeps what the user entered.
        if( !goingBack ) {
            dbConfig = new DataSourceConfig( DatabaseManager.getInstance().getDefaultConfig() );
            super.context.threadData.getSession().setAttribute( "DBWIZARD", dbConfig );
        }

        // The first step shows Next but no Back button.
        renderCompletion = true;
        showTopButtons = false;
        showAliasButtons = false;
        showCompleteButtons = false;

        section.set( "Select Database Manufacturer" );

        // The option values become the config type and the help file name, and each one passes
        // isTypeName. The current type is preselected.
        pulldown.set( "type" );
        pulldown.add( "derby", "Derby" );
        pulldown.add( "mysql", "MySQL" );
        pulldown.add( "sqlserver", "SQL Server" );
        pulldown.defaultSelectionSet( dbConfig.getType() );

        section.add( "Options:", pulldown.build() );
        pageBody.append( section.build() );

    }


    /**
     * Render the required setup help page for the selected database type.
     */

    private void renderRequiredSetup() {

        pageBody = new StringBuffer();
        // At this step storedState holds only what initialize created for this request, so the
        // help page adds nothing from it.
        pageBody.append( storedState.toString() );

        renderCompletion = true;
        showTopButtons = true;
        showAliasButtons = false;
        showCompleteButtons = false;

        section.set( "Required Database Setup" );

        // Load the help file for the selected database type.

        String helpText = null;
        String helpPath = "/help/logfiles/datamanager/" + dbConfig.getType() + ".html";
        // A type with no help page yields a message instead of help text. The bytes are decoded
        // with the platform default charset.
        byte[] helpBytes = HelpPageLoader.getInstance().getPageBytes( helpPath );
        if( helpBytes == null )
            helpText = "Please call technical support. No helper file for database found \"" +
                    helpPath + "\"";
        else
            helpText = new String( helpBytes );
        super.selector.configure( helpText );

        // The help text fills the wide column, with a single space character in the narrow leading
        // column.
        section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", super.selector.buildLabelHtml() );
        pageBody.append( section.build() );

    }


    /**
     * Render the database login information
     */

    private void renderSettings() {

        pageBody = new StringBuffer();
        pageBody.append( storedState.toString() );

        renderCompletion = true;
        showTopButtons = true;
        showAliasButtons = false;
        showCompleteButtons = false;

        section.set( "Enter Database Settings" );
        
        // The default config decides whether the user changed type. A changed type, when not going
        // back, resets the location or port to the new type's default.
        DataSourceConfig config = DatabaseManager.getInstance().getDefaultConfig();
        // The endsWith check keeps the suffix from being added again on each visit. For example,
        // "logs" becomes "logs-SmartFilter" once and stays that way.
        if( WebApplication.config.getCategoryResolutionSupplementalType().equalsIgnoreCase( "SmartFilter" )) {
            if( !dbConfig.getSchema().endsWith( "-SmartFilter" ))
                dbConfig.setSchema( dbConfig.getSchema() + "-SmartFilter" );
        }
                    
        super.textEntry.set( "schema", "40", "form1", dbConfig.getSchema() );
        section.add( "Schema:", super.textEntry.build() );

        if( dbConfig.isDerby()) {

            // Determine path

            String path = "";
            // The product database directory is offered when no location is stored, or when the
            // type differs from the default config's type and the user is not going back.
            if( dbConfig.getDatabaseLocation() == null ||
                  ( !goingBack && !config.getType().equals( dbConfig.getType())))
                path = utilProductPaths.getDbDirectory();
            else
                path = dbConfig.getDatabaseLocation();
            
            // Trim the product directory from the path
            
            int ind = path.toLowerCase().indexOf( DatabaseManager.getInstance().getProductName().toLowerCase());
            if( ind > 0 )
                path = path.substring( 0, ind - 1 );
            
            // Display the results
            
            super.textEntry.set( "databaseLocation", "75", "form1", path );
            section.add( "Database Location:", super.textEntry.build() );

        }

        else {
            // Placeholder text fills empty fields so that the user sees what to enter.
            String server = dbConfig.getServer() != null ? dbConfig.getServer() : "Enter server";
            super.textEntry.set( "server", "20", "form1", server );
            section.add( "Server:", super.textEntry.build() );

            int port = 0;
            // A stored port is kept when it is not -1 and the user is going back or the type
            // matches the default config. Otherwise the type's usual port is used, for example
            // 1433 for sqlserver or 3306 for any other type.
            if( dbConfig.getPort() != -1 && ( goingBack || config.getType().equals( dbConfig.getType())))
                port = dbConfig.getPort();
            else
                port = dbConfig.getType().equals( "sqlserver" ) ? 1433 : 3306;
            super.textEntry.set( "port", "20", "form1", "" + port );
            section.add( "Port:", super.textEntry.build() );

            String username = dbConfig.getUsername() != null ? dbConfig.getUsername() : "Enter username";
            super.textEntry.set( "username", "20", "form1", username );
            section.add( "Username:", super.textEntry.build() );

            // The stored password is never written into the page. initialize ignores the "EMPTY"
            // value that comes back.
            super.solutionBlock.set( "password", "20", "form1", "EMPTY" );
            section.add( "Password:", super.solutionBlock.build() );
        }

        // Non-Windows hosts prompt for a local folder. On Windows, Derby uses the product's plugin
        // directory with forward slashes, and other types prompt for a UNC path.
        String bulkFolder = "Enter UNC directory to create bulk insert files";
        if( OsInfo.isNotWindows())
            bulkFolder = "Enter local directory to create bulk insert files";
        else if( dbConfig.isDerby() ) 
            bulkFolder = utilProductPaths.createDbPath( "plugin" ).replace( "\\", "/" );
        // A stored folder is kept only if it fits the platform. On Windows that means any Derby
        // folder or a path starting with "\\". Elsewhere it must start with "/". For example,
        // "D:\bulk" for MySQL on Windows is replaced by the prompt text.
        if( dbConfig.getFolder() != null && !dbConfig.getFolder().equals( "EMPTY" )) {
            if(( dbConfig.isDerby() || OsInfo.isNotWindows() || dbConfig.getFolder().startsWith( "\\\\" )) && 
                    ( !OsInfo.isNotWindows() || dbConfig.getFolder().startsWith( "/" )))
                bulkFolder = dbConfig.getFolder();
        }
        // Storing the chosen value means the connection tests check the same folder the field
        // shows.
        dbConfig.setFolder( bulkFolder );
        super.textEntry.set( "bulkfolder", "75", "form1", dbConfig.getFolder() );
        section.add( "Bulk Insert Folder:", super.textEntry.build());
        
        pageBody.append( section.build() );

    }


    /**
     * Run connectivity tests and determine the users display string.
     */

    private void runConnectionTests() {

        // Test results are rebuilt on every visit, so returning here from naming runs every check
        // again.
        pageBody = new StringBuffer();

        showTopButtons = true;
        showAliasButtons = false;
        showCompleteButtons = false;

        section.set( "Test Results" );

        // Validate the settings

        boolean ready = true;
        // Derby is checked as a local directory plus a JDBC connection. Other types are checked
        // through the server, the connection and the schema.
        if( dbConfig.isDerby() ) {
            try {
                String url = dbConfig.getDatabaseLocation();
                File dbName = new File( url );
                // A missing location is created first, and is only reported as missing if it still
                // does not exist after creation.
                if( !dbName.exists()) {
                    FileUtils.makeDirectories( dbName.getCanonicalPath() );
                    dbName = new File( dbName.getCanonicalPath());
                }
                if( !dbName.exists()) {
                    super.counter.configure( "The path \"" + url + "\" does not exist. " );
                    section.add( "TOP", "Database Location:", "TOP", super.counter.buildLabelHtml() );
                    ready = false;
                }
                else if( !dbName.isDirectory()) {
                    super.counter.configure( "The path \"" + url + "\" is not a directory. " );
                    section.add( "TOP", "Database Location:", "TOP", super.counter.buildLabelHtml() );
                    ready = false;
                }
                else {

                    // Store the user settings before the schema becomes validated.
                    
                    String dbLocationDisplay = url.toLowerCase();
                    // The canonical path replaces the entered location, and the hidden fields
                    // below carry it back if the user presses Back.
                    dbConfig.setDatabaseLocation( dbName.getCanonicalPath());

                    super.hidden.set( "storedschema", dbConfig.getSchema());
                    super.hidden.set( "storeddatabaselocation", dbConfig.getDatabaseLocation());                      
                    storedState.append( super.hidden.build());

                    // Connect to the database.
                    
                    boolean completelyNewDb = !dbName.exists();
                    try {
                        // Only failure of the first connection, made with buildUrl(true), fails
                        // the test. Errors from the buildUrl(false) attempt are only logged.
                        Connection c = DriverManager.getConnection( dbConfig.buildUrl( true ));
                        c.close();
                        try {
                            c = DriverManager.getConnection( dbConfig.buildUrl( false ));
                        }
                        catch( Exception e1p ) {
                            if( logging.getInstance().perrReady())
                                logging.getInstance().perrStackTrace( CLASS_NAME,
                                        "getDataConnectionTest",
                                        e1p );
                        }
                        if( completelyNewDb ) {
                            try {
                                FileUtils.deleteTree( dbConfig.getSchema());
                            }                          
                            catch( Exception e3 ) {
                                if( logging.getInstance().perrReady())
                                    logging.getInstance().perrStackTrace( CLASS_NAME,
                                            "getDataConnectionTest",
                                            e3 );
                            }
                        }
                        super.dateField.configure( READY_STATUS );
                        section.add( "TOP", "Database Location:", "TOP", super.dateField.buildLabelHtml() );
                        ready &= true;
                    }
                    catch( SQLException e11 ) {
                        SQLException e1 = e11;
                        // Wrapper exceptions whose text mentions "next exception" are skipped
                        // along the chain, so the message shows the underlying cause.
                        while( e1 != null && e1.toString().contains( "next exception" ))
                            e1 = e1.getNextException();
                        String dbName2 = dbName.getCanonicalPath();
                        super.counter.configure( "Unable to connect to(" +
                                dbName2 + "): " + e1 );
                        section.add( "TOP", "Database Location:", "TOP", super.counter.buildLabelHtml() );
                        ready = false;
                        if( logging.getInstance().perrReady())
                            logging.getInstance().perrStackTrace( CLASS_NAME,
                                    "getDataConnectionTest",
                                    e1 );
                    }
                }
            }        
            catch( Exception e ) {
                // Any other failure, for example from resolving the canonical path or creating
                // directories, marks the settings as not ready.
                String dbLocationStr = dbConfig.getSchema();
                super.counter.configure( "Unable to use location \"" + dbLocationStr + "\". " + e );
                section.add( "TOP", "Database Location:", "TOP", super.counter.buildLabelHtml() );
                ready = false;                
            }
        }
        else {
            boolean schemaExists = true;

            // Verify server name
            
            try {
                // A host that resolves but does not answer within 1000 ms adds no line and leaves
                // ready true. Only a lookup failure or another exception fails this check.
                InetAddress ip4 = InetAddress.getByName( dbConfig.getServer() );
                if( ip4.isReachable( 1000 )) {
                    super.dateField.configure( READY_STATUS );
                    section.add( "TOP", "Server:", "TOP", super.dateField.buildLabelHtml() );
                    ready &= true;
                }
            }
            catch( Exception e1 ) {
                super.counter.configure( "Unknown server \"" + dbConfig.getServer() + "\". " + e1 );
                section.add( "TOP", "Server:", "TOP", super.counter.buildLabelHtml() );
                ready = false;                
            }

            // If the server check passed, try to connect.
            
            if( ready ) {
                try {
                    Connection c = DriverManager.getConnection( dbConfig.buildUrl( true ));
                    c.close();

                    // Try logging in without creating the database if it is different from the global app one.
                    
                    DataSourceConfig config = DatabaseManager.getInstance().getDefaultConfig();
                    // The second connection attempt runs only when the type, server or port differ
                    // from the default config, and its failures are ignored.
                    if( !config.getType().equals( dbConfig.getType()) ||
                            !config.getServer().equals( dbConfig.getServer()) ||
                            config.getPort() != dbConfig.getPort()) {
                        try {
                            c = DriverManager.getConnection( dbConfig.buildUrl( false ));
                        }
                        catch( Exception e2 ) {}
                    }
                    
                    super.dateField.configure( READY_STATUS );
                    section.add( "TOP", "Connection:", "TOP", super.dateField.buildLabelHtml() );
                    ready &= true;
                }
                catch( SQLException e2 ) {
                    SQLException e11 = e2;
                    while( e11 != null && e11.toString().contains( "next exception" ))
                        e11 = e11.getNextException();
                    // A "Cannot open database" cause is taken to mean the schema is missing, and
                    // the schema line reports that instead of Ready.
                    if( e11 != null && e11.toString().indexOf( "Cannot open database" ) > -1 )
                        schemaExists = false;

                    super.counter.configure( "Unable to connect: " + e11 );
                    section.add( "TOP", "Connection:", "TOP", super.counter.buildLabelHtml() );
                    ready = false;
                    if( logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace( CLASS_NAME,
                                "getDataConnectionTest",
                                e11 );
                }

                // The schema line appears only when the server check passed, because this block
                // sits inside the ready branch.
                if( !schemaExists ) {
                    super.counter.configure( "Unable to connect: Does the schema exist in the database?" );
                    section.add( "TOP", "Schema:", "TOP", super.counter.buildLabelHtml() );
                }
                else {
                    super.dateField.configure( READY_STATUS );
                    section.add( "TOP", "Schema:", "TOP", super.dateField.buildLabelHtml() );
                }
            }
        }

        // Verify the bulk insert folder
        
        if( !dbConfig.isDerby() && 
                (( !OsInfo.isNotWindows() && !dbConfig.getFolder().startsWith( "\\\\" )) ||
                ( OsInfo.isNotWindows() && !dbConfig.getFolder().startsWith( "/" )))) {
            // Non-Derby folders must follow the same platform rule as renderSettings. A Derby
            // folder always goes on to the write test.
            if( !OsInfo.isNotWindows())
                super.counter.configure( "Bulk insert folder needs to be a UNC path \"" + 
                        dbConfig.getFolder() + "\"" );
            else
                super.counter.configure( "Bulk insert folder needs to be a local path \"" + 
                        dbConfig.getFolder() + "\"" );                
            section.add( "TOP", "Bulk Insert Folder:", "TOP", super.counter.buildLabelHtml() );
            ready = false;                
        }
        else {
            try {
                // The folder counts as usable only if a temporary file can be created in it. The
                // file is deleted right away, and an IOException fails the check.
                File f = File.createTempFile( "dbwizard", ".tmp", new File( dbConfig.getFolder()));
                f.delete();
                super.dateField.configure( READY_STATUS );
                section.add( "TOP", "Bulk Insert Folder:", "TOP", super.dateField.buildLabelHtml() );
                ready &= true;
            }
            catch( IOException e2 ) {
                super.counter.configure( "Unable to create file in \"" + dbConfig.getFolder() + 
                        "\". " + e2 );
                section.add( "TOP", "Bulk Insert Folder:", "TOP", super.counter.buildLabelHtml() );
                ready = false;                
            }
        }

        // Display results and navigational buttons.
        
        pageBody.append( storedState.toString() );
        pageBody.append( section.build());

        // Next appears only when every check passed, which is the only way forward to the naming
        // step.
        renderCompletion = ready;

    }


    /**
     * Render the alias name entry page.
     */

    private void renderAliasName() {

        pageBody = new StringBuffer();
        pageBody.append( storedState.toString() );

        // Next is hidden here because Finish takes its place on the naming page.
        renderCompletion = false;
        showTopButtons = true;
        showAliasButtons = true;
        showCompleteButtons = false;

        // Build a javascript to handle the alias name string.

        renderTestResults = new StringBuffer();
        renderTestResults.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
        // On change, stuffDefault puts the prompt back into the alias field when the user leaves
        // it empty.
        renderTestResults.append( "function stuffDefault( s )\n{\n\tif ( s == \"" );
        renderTestResults.append( "\")\n\t\tdocument.forms[0].alias.value=\"" );
        renderTestResults.append( DEFAULT_ALIAS_PROMPT );
        renderTestResults.append( "\";\n}" );
        renderTestResults.append( "\n\n" );
        // On click, wipeEntry clears the field when it still holds the prompt, so the user types
        // into an empty box.
        renderTestResults.append( "function wipeEntry( s )\n{\n\tif ( s == \"" );
        renderTestResults.append( DEFAULT_ALIAS_PROMPT );
        renderTestResults.append( "\")\n\t\tdocument.forms[0].alias.value=\"\";\n}" );
        renderTestResults.append( "\n</SCRIPT>" );

        // Alias entry field.

        section.set( "Name This Database Configuration" );
        // The prompt fills the field until an alias exists, and initialize maps a submitted prompt
        // to "Database".
        super.textEntry.set( "alias", "40", "form1", dbConfig.getAlias() == null ? DEFAULT_ALIAS_PROMPT : dbConfig.getAlias()); 
        super.textEntry.onclickSet( " onclick=\"wipeEntry ( this.value );\" onchange=\"stuffDefault( this.value );\"" );
        section.add( "Name:", super.textEntry.build() );

        pageBody.append( section.build());

    }


    /**
     *  Saves the new configuration and render the completion screen.
     */

    private void saveConfiguration() {

        pageBody = new StringBuffer();
        pageBody.append( storedState.toString() );

        // After saving, only the close button remains, with no way back into the wizard.
        renderCompletion = false;
        showTopButtons = false;
        showAliasButtons = false;
        showCompleteButtons = true;

        // Reloading the opener on load refreshes the window that launched the wizard with the new
        // configuration.
        onCloseScript = "window.opener.document.location.reload(true);";

        // When saving fails, the error is logged and the session entry is kept, so the wizard's
        // config stays available.
        if( !DatabaseManager.getInstance().saveConfig( dbConfig )) {

            // Log message and display corresponding alert.
            
            if( logging.getInstance().perrReady())
                logging.getInstance().perr( CLASS_NAME,
                        "getDataComplete",
                        "ERROR: unable to save database configuration" );
            loggingEvent.systemError( "ERROR: unable to save database configuration" );
            section.set( "Configuration Completed" );
            super.counter.configure( "Database configuration not saved successfully." );
            section.add( "TOP", "Message:", "TOP", super.counter.buildLabelHtml() );
            if( logging.getInstance().perrReady())
                logging.getInstance().perr( CLASS_NAME,
                        "getDataComplete",
                        "changes to the database configuration were not saved." );
        }
        else {

            // Log message and display corresponding alert.

            loggingEvent.system( "saved database configuration" );
            section.set( "Configuration Completed" );
            super.selector.configure( "Database configuration saved successfully." );
            section.add( "TOP", "Message:", "TOP", super.selector.buildLabelHtml() );
            if( logging.getInstance().pminReady())
                logging.getInstance().pmin( CLASS_NAME,
                        "getDataComplete",
                        "changes to the database configuration saved." );

            // Shut down the old connection and force a reload of the database configurations.
            
            if( logging.getInstance().pminReady())
                logging.getInstance().pmin( CLASS_NAME,
                        "getDataComplete",
                        "Shutting down old database connection." );
            // The old default config's pool is closed before the reload, so its connections are
            // released before the new configurations replace it.
            DatabaseManager.getInstance().getDefaultConfig().closePool();
            DatabaseManager.getInstance().reloadConfigs();
            if( logging.getInstance().pminReady())
                logging.getInstance().pmin( CLASS_NAME,
                        "getDataComplete",
                        DatabaseManager.getInstance().getDefaultConfig().toString() ); 
            
            // Restart the database manager.
            
            try {
                if( logging.getInstance().pminReady())
                    logging.getInstance().pmin( CLASS_NAME,
                            "getDataComplete",
                            "Restarting the dbManager with the new configuration." );
                // Opening and closing a connection checks the new default config. Control list
                // tables are dropped only if that succeeds, and an SQLException is only logged,
                // since the success message is already shown.
                DatabaseManager.getInstance().getDefaultConfig().openConnection().close();
                DbHelper.dropControlListTables();
            }
            catch( SQLException e ) {
                if( logging.getInstance().perrReady())
                    logging.getInstance().perr( CLASS_NAME,
                            "getDataComplete",
                            "ERROR:(" + e + ")" );
                if( logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace( CLASS_NAME,
                            "getDataComplete",
                            e );
            }
            
            // Now queue a list load job.
            
            UrlListLoadJob job = new UrlListLoadJob();
            // The job is queued with the global config so that list data loads into the newly
            // configured database.
            job.setListId( 2 );
            job.setCfgMaster( WebApplication.config );
            jobQueue.getInstance().enqueue( job, true );
            // The session entry is removed only after a successful save, so a later wizard does
            // not pick up the finished config.
            super.context.threadData.getSession().removeAttribute( "DBWIZARD" );            
        }

        pageBody.append( section.build() );

    }


    /**
     * Build the content for the page.
     */

    @Override
    public String getContent() {

        String methodName = "build";
        // dispatchStep must run first, because it fills pageBody and sets the button flags and
        // hidden fields used below.
        dispatchStep();

        // Main page

        super.page.set( super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet( getClass(), "browserDatabase", methodName );
        super.view.set( "Logfiles - Data Manager - Database", "title1", wfwBody.bgImage, "" );
        addMasterScriptToPage();
        // Only the completion step sets this script.
        if( onCloseScript != null)
            addOnLoadScript( onCloseScript );

        // Alias entry javascript

        if( renderTestResults != null)
            super.view.add( renderTestResults );

        // Build the form block

        super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
        // The step field and other hidden values come before the body, so every submit posts
        // currentPage.
        if( hiddenFields.length() > 0) 
            super.form.add( hiddenFields );
        super.form.add( pageBody );

        // Add the buttons

        if( showTopButtons )
            super.form.add( wrapper.build() );
        // Next is shown with either the fixed state 2 or the context state, depending on
        // useAlternateNav.
        if( renderCompletion ) {
            if( useAlternateNav )
                super.form.add( helper.build( 2 ));
            else
                super.form.add( helper.build( super.context.getState()));
        }
        // Finish appears only on the naming step, and Close only on the completion step.
        if( showAliasButtons )
            super.form.add( tagBuilder.build( super.context.getState()));
        if( showCompleteButtons )
            super.form.add( fieldGroup.build( super.context.getState()));        
        super.view.add( super.form.build() );
        super.page.add( super.view.build());

        // The page, view and form are nested in that order and then rendered into the returned
        // markup.
        return super.page.build();

    }

    /**
     * Standard CF Session method. 
     * 
     * @return true If the browser can be displayed in the current context.
     */

    @Override
    public boolean isEnabled() {

        // Only administrators of the current session can open the wizard.
        return super.context.threadData.getSession().getUser().isAdmin();

    }

}
