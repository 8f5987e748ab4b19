package wc.browser.logfiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.LogfileSearchJob;
import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.XmlCommandBuilder;
import unnamed.Job;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.HelpPageLoader;
import unnamed.FileUtils;
import unnamed.CompressedFileHelper;
import unnamed.CategoryConstants;
import unnamed.ProxyType;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.NextButton;
import unnamed.NoButton;
import unnamed.SubmitButton;
import unnamed.YesButton;
import unnamed.FinishButton;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.ErrorPopup;
import unnamed.BackButton;
import unnamed.BrowseButton;
import unnamed.CloseButton;
import unnamed.DeleteButton;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PasswordField;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilRegistry;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;
import wc.utils.xml.xmlLogfiles;
import wc.utils.xml.xmlLogfilesDb;

/**
 * Help plan out logfile changes.
 */
public class browserSetup extends BrowserPage
{
	/**
	 * Name passed as the source to every logging call in this class. getData and the searching
	 * page pass the literal "browserSetup" instead.
	 */
	private static final String SOURCE_NAME = "browserSetup";
	
	/**
	 * Serves as both the value and the label of the first pulldown entry. It is also stored in the
	 * "selection" hidden field to mean a new configuration rather than a uid, so the Java checks
	 * and the generated updateDeleteButton script must compare against this exact text.
	 */
	private static final String NEW_CONFIG_OPTION = "Create new logfile configuration";
	/**
	 * The first entry of the log type pulldown. updateNextButton keeps Next disabled while logType
	 * still holds this text.
	 */
	public static final String PLEASE_SELECT = "Please Select";
	private static final String ADD_ANOTHER_LABEL = "Add another logfile configuration";
	
	private static final String DATA_MIGHT_BE_LOST_TEXT = "Check this box if you understand that your Imported data might be lost.";
	private static final String UNDERSTAND_STATEMENTS_TEXT = "Check this box if you understand the above statements.";
	
	private static final String DATA_WILL_BE_REMOVED_TEXT = "Check this box if you understand that your Imported data will be removed.";
	private static final String CONFIG_WILL_BE_REMOVED_TEXT = "Check this box if you understand that this logfile configuration will be removed.";
	private static final String ENTER_NAME_PROMPT = "Please enter name for configuration.";
	
	/**
	 * putAlias cuts longer aliases to substring(0, 54), which is one character below this limit. A
	 * 60 character name therefore keeps 54 characters.
	 */
	private static final int MAX_ALIAS_LENGTH = 55;
	
	// if compressed file(s) exceeds this, then we issue a warning that
	// we're about to locally use an excessive amount of disk space
	private static final long MAX_UNCOMPRESSED_BYTES = 41219000L;
	/**
	 * This is static, so every browserSetup instance shares it. exceedsSizeLimit sets it to zero
	 * and then sums into it. buildCompressedWarningPage reads it on a later request, so a scan run
	 * by another session in between can change the figure shown.
	 */
	private static long totalDirectoryBytes = 0;
	
	private static final String LOGGING_DISABLE_WARNING = "If you disable logging, there will be no current data for reporting."+
		"<br/>However, if logging is enabled, reports will continue to have readable data."+
		"<br/><br/><center>Would you like to continue?</center>";
	
	// different pages to display
	private static final int PAGE_DELETED = -2;				// Page for giving positive feedback on deleting a configuration
	/**
	 * The page numbers are ordered so that back navigation can step down one number at a time and
	 * then skip pages that do not apply. Renumbering them changes which pages the back logic
	 * skips.
	 */
	private static final int PAGE_DELETE_CONFIRM = -1;		// Page for confirming delete action
	private static final int PAGE_START = 0;				// Initial configuration selection page
	private static final int PAGE_MODIFY_CONFIRM = 1;		// Page for warning user that modifying the currently selected configuration
															// causes it to be re-searched
	private static final int PAGE_CONFIG_SELECT = 2;		// Page for selecting log type
	private static final int PAGE_TYPE_SELECT = 3;			// Page where we give the user some note information
	private static final int PAGE_DIRECTORY = 4;			// Page for selecting directory path
	private static final int PAGE_NO_FILES_ERROR = 5;		// Page for letting user know they specified an invalid directory path (or at least non-logfile existing directory)
	private static final int PAGE_DATE_FORMAT = 6;			// Page for selecting date format (needed to search certain logfile types)
	private static final int PAGE_DUPLICATE_ERROR = 7;		// Page notifying user the configuration they're trying to add already exists
	private static final int PAGE_COMPRESSED_WARNING = 8;	// Page warning user that a large amount of compressed logs exist in the directory chosen
	private static final int PAGE_SEARCHING = 9;			// Page showing in-progress of search
	private static final int PAGE_ERROR = 10;				// Information about a specific error condition
	private static final int PAGE_ENTER_NAME = 11;			// Page letting user give a name to this configration
	private static final int PAGE_COMPLETED = 12;			// Page letting user know the new configuration has been added
	
	/**
	 * Only CHOICE_0, CHOICE_2 and CHOICE_8 are used in the shown code. CHOICE_0 and CHOICE_2 are
	 * state values given to the delete button's build.
	 */
	private static final int CHOICE_0 = 0;
	private static final int CHOICE_1 = 1;
	private static final int CHOICE_2 = 2;
	private static final int CHOICE_3 = 3;
	private static final int CHOICE_4 = 4;
	private static final int CHOICE_5 = 5;
	private static final int CHOICE_6 = 6;
	private static final int CHOICE_7 = 7;
	private static final int CHOICE_8 = 8;
	
	
	private StringBuffer scriptBuffer = null;	// script block added to the view in getContent()
	/**
	 * Each step appends hidden inputs here, and getContent emits them inside the form. The
	 * wizard's state travels between requests this way, through the posted form rather than
	 * through this object.
	 */
	private StringBuffer hiddenFieldsBuffer = null; // any supplemental hidden fields collected as the the user
													// interacts with the setup wizard.  By carrying these fully
													// forward on each 'next' or 'back', we eliminate the need
													// to rebuild the setup wizard that's already been compiled!
	
	// page buffer and flags for showing or not some form elements.
	private StringBuffer pageBuffer = null;
	private boolean showNavButtons = true;
	private boolean suppressBackButton = false;
	private boolean includeScriptBlock = false;
	private boolean includeSubmitScript = false;
	private boolean includeFinishBlock = false;
	private int currentPage = PAGE_START;
	private String buttonPressed = "";
	
	// data collected from the request in initialize()
	private String selection = null;
	private String logType = null;
	private String directoryPath = null;
	private String dbPort = null;
	private String dbName = null;
	private String dbUsername = null;
	private String dbPassword = null;
	private String filePrefix = null;
	private String dateFormat = null;
	
	private String redirectScript = null;
	
	/**
	 * When this is true, getContent returns pageBuffer exactly as buildSearchingPage produced it
	 * and skips the normal form assembly.
	 */
	private boolean searchStarted = false;	// once search starts, we keep displaying the same screen
	
	// logging data to a remote site is called "remote logging"
	private browserLoggerRemote remoteLogger = null;
	private browserLoggerLocal localLogger = null; 
	
	/**
	 * This is static and built only by the first instance constructed with a WebApplication, so
	 * later instances reuse the titles loaded then. The no-argument constructor leaves it
	 * untouched.
	 */
	public static PropertyTable screens = null;
	

	public browserSetup()
	{
	}
	
	/**
	 * Builds the shared screen titles once, then gives this instance fresh components and an empty
	 * hidden-field buffer.
	 */
	public browserSetup( WebApplication app )
	{
		super.context = app;
		
		if ( screens == null )
		{
			screens = new PropertyTable();
			// applyPosition is inherited and its meaning is not shown. It runs once, before the
			// titles are loaded.
			applyPosition( screens, CHOICE_8, PAGE_START );
			
			initScreenTitles();
		}
		
		initComponents();
		
		hiddenFieldsBuffer = new StringBuffer();
	}
	
	/**
	 * Maps page numbers to default titles and property keys, then applies any property-file
	 * overrides through fillFromProperties. Several pages reuse these slots as field labels, so
	 * the text of a slot does not always match the page constant it is filed under.
	 */
	private void initScreenTitles()
	{
		// user-modifiable list of screen strings
		screens.setPropertiesPath( "webServerBrowserScreens" );
		
		// open property file to see if any user overrides exist
		screens.setPropertiesPath( endPosition );
		
		// add all default values here
		screens.setDefault( PAGE_START, "Logfiles - Setup" );
		screens.setKey( PAGE_START, "logfiles.setup.title" );
		
		screens.setDefault( PAGE_MODIFY_CONFIRM, "Create or Modify Logfile Configuration" );
		screens.setKey( PAGE_MODIFY_CONFIRM, "logfiles.setup.selection.title" );
		
		screens.setDefault( PAGE_CONFIG_SELECT, "Select Configuration:" );
		screens.setKey( PAGE_CONFIG_SELECT, "logfiles.setup.selection.label" );
		
		screens.setDefault( PAGE_TYPE_SELECT, "Select Logfile Type" );
		screens.setKey( PAGE_TYPE_SELECT, "logfiles.setup.type.title" );
		
		// buildLogTypePage reads this slot as the label of its pulldown, and buildSelectionPage
		// reads the PAGE_MODIFY_CONFIRM and PAGE_CONFIG_SELECT slots as its section title and
		// field label. Keep the text in step with those uses.
		screens.setDefault( PAGE_DIRECTORY, "Type of Logfile:" );
		screens.setKey( PAGE_DIRECTORY, "logfiles.type.type.label" );
		
		screens.setDefault( PAGE_NO_FILES_ERROR, "Select Logfile Directory:" );
		screens.setKey( PAGE_NO_FILES_ERROR, "logfiles.location.directory.label" );
		
		screens.setDefault( PAGE_DATE_FORMAT, "Select Logfile Date Format" );
		screens.setKey( PAGE_DATE_FORMAT, "setup.setupwizard.screen3.logfiledate.title" );
		
		// buildDateFormatPage reads this slot as the label of the date format radio group. The
		// duplicate page does not use it.
		screens.setDefault( PAGE_DUPLICATE_ERROR, "Logfile Date Format:" );
		screens.setKey( PAGE_DUPLICATE_ERROR, "setup.setupwizard.screen3.logfiledata.dateformat.label" );
		
		screens.fillFromProperties();
	}
	
	/**
	 * Creates a fresh set of inherited form widgets for this instance. Every button's navigation
	 * javascript forces the form to post to the same window.
	 */
	private void initComponents()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		super.header = new DivUpdateBody();
		
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.pulldown = new wfwPulldown();
		super.hidden = new wfwHidden();
		super.elementBase = new SubmitButton();
		super.helper = new NextButton();
		super.wrapper = new BackButton();
		super.tagBuilder = new FinishButton();
		super.button = new wfwButton();
		super.selector = new DataLabel();
		super.dateField = new OkMessageLabel();
		super.timeField = new WarningMessageLabel();
		super.linkBuilder = new BrowseButton();
		super.textEntry = new wfwTextEntry();
		super.radio = new wfwRadio();
		super.checkbox = new wfwCheckbox();
		fieldGroup = new  CloseButton();
		super.solutionBlock = new  PasswordField();
		
		// target the proper document window
		super.helper.configure( "javascript:document.forms[0].target='_self';" );
		super.wrapper.configure( "javascript:document.forms[0].target='_self';" );
		super.tagBuilder.configure( "javascript:document.forms[0].target='_self';" );
		fieldGroup.set();
	}
	
	/**
	 * NOTE: in AJAX mode, we Configure IMMEDIATE (Deferred=no)
	 * @throws Exception
	 */
	@Override
	public void initialize() throws Exception
	{
		// if we're ajax supported, then we don't want to use the
		// wizard sequences of screens to maintain a browser identity
		if ( this.context.config.product.isAjaxSupported() )
		{
			// get the possibly updated path value
			String directoryPath = this.context.cgiParser.getDirectoryValue();
								
			// make certain that this is actually a directory name
			if ( !this.context.config.fileUtils.fileIsDirectory( directoryPath ) )
			{
				directoryPath = FileUtils.getDirectoryPath( directoryPath );
			}
			// make sure not a backslash on end!
			if ( directoryPath != null && directoryPath.endsWith( utilProductPaths.getFileSeparator() ) )
			{
				directoryPath = directoryPath.substring( 0, directoryPath.length() - 1 );
			}
			
			// The parameter is assumed never to be null. Any value other than "1" disables
			// logging.
			if ( this.context.cgiParser.getParameter( "Logging" ).equals( "1" ) )
			{
				this.context.config.setLoggingEnabled( 1 );
			}
			else
			{
				this.context.config.setLoggingEnabled( 0 );
			}
			
			// have to handle special case for moving old local configurations to new path...
			// only if logging path has been changed!
			// xml entry WITHOUT a corresponding arraydata entry  == LOCAL
			if ( this.context.config.getLoggerLocalPath().equals( directoryPath ) == false )
			{
				// if we have ANY secondaries... then we have to find the old xml entry
				if ( array.getInstance().hasSecondaries() )
				{
					xmlLogfiles xl = null;
					
					// loop through the list of xml logfile configurations, looking for one WITHOUT an
					// arraydata entry
					for ( xmlLogfiles pieces : this.context.config.xmgr.getXmlLogfiles() )
					{
						if ( array.getInstance().arrayDataGet( pieces.pathGet() ) == null )
						{
							xl = pieces;
							break;
						}
					}
					
					// When no local entry is found, only an error is logged. The local path is
					// still updated below.
					if ( xl == null )
					{
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( SOURCE_NAME, "putData", "ERROR:Could not find old local configuration." );
						}
					}
					else
					{
						if ( logging.getInstance().pdebugReady() )
						{
							logging.getInstance().pdebug( SOURCE_NAME, "putData", "Found local configuration w/ path ("+xl.pathGet()+")" );
						}
						
						// remove it!
						this.context.config.xmgr.delete( xl.uidGet() );
						
						if ( this.context.config.product.isCyBlock() )
						{
							this.context.config.xmgr.add( "CyBlock Proxy", directoryPath, "proxy", 0 );
						}
						else
						{
							this.context.config.xmgr.add( "Cyfin Proxy", directoryPath, "proxy", 0 );
						}
					}
				}
				else
				{
					// add new local configuration
					if ( this.context.config.product.isCyBlock() )
					{
						this.context.config.xmgr.addOnly( "CyBlock Proxy", directoryPath, "proxy", 0 );
					}
					else
					{
						this.context.config.xmgr.addOnly( "Cyfin Proxy", directoryPath, "proxy", 0 );
					}
				}
				
				this.context.config.setLoggerLocalPath( directoryPath );
			}
			
			// Logging is restarted or stopped according to the stored state, not the value just
			// posted.
			if ( this.context.config.getLoggingState() == 1 )
			{
				if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( SOURCE_NAME, "putData", "Start the proxy logging to ("+this.context.config.getLoggerLocalPath()+")" );
				logging.getInstance().restartProxy( this.context.config.getLoggerLocalPath() );
			}
			else
			{
				if ( logging.getInstance().pminReady() ) logging.getInstance().pmin( SOURCE_NAME, "putData", "Stop the proxy logging." );
				logging.getInstance().stopProxy();
			}
			
			if ( !this.context.sessionManager.isApplied() )
			{
				if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putData", "ERROR:Changes was not applied properly." );
			}
			else
			{
				if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putData", "OK: cfs.cfg/cbs.cfg updated properly." );
			}
		}
		else
		{
			if ( this.context.config.product.isRemoteLogger() )
			{
				this.remoteLogger = new browserLoggerRemote( context );
				this.remoteLogger.initialize();
			}
			else if ( this.context.config.product.isLocalLogger() && this.context.config.localLoggerService.isAvailable() )
			{
				this.localLogger = new browserLoggerLocal( context );
				this.localLogger.initialize();
			}
			else
			{
				// setup all the browser's data fields
				this.currentPage = DateFormatter2.parseInt( PAGE_START, this.context.cgiParser.getParameter( "currentPage" ) );
				
				// These parameters are used below without null checks. The wizard relies on
				// getParameter returning a non-null value, such as "EMPTY", for any field that was
				// not posted.
				this.buttonPressed = this.context.cgiParser.getParameter( this.button.buttonPressedLabelGet() );
				selection = this.context.cgiParser.getParameter( "selection" );
				this.logType = this.context.cgiParser.getParameter( "logType" );
				this.directoryPath = this.context.cgiParser.getDirectoryValue();
				this.dateFormat = this.context.cgiParser.getParameter( "dateFormat" );
				this.filePrefix = this.context.cgiParser.getParameter( "prefix" );
				
				// grab the database fields
				this.dbName = this.context.cgiParser.getParameter( "dbname" );
				this.dbPort = this.context.cgiParser.getParameter( "dbport" );
				this.dbUsername = this.context.cgiParser.getParameter( "dbusername" );
				this.dbPassword = this.context.cgiParser.getParameter( "dbpassword" );
				
				String deleteChoice = this.context.cgiParser.getParameter( "Delete" );
				// The Delete button is checked before anything else, so it wins over whatever page
				// was posted and leads to the delete confirmation.
				if ( deleteChoice.equalsIgnoreCase( "delete" ) )
				{
					if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putData", "Delete, do nothing at this time" );
					
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					this.currentPage = PAGE_DELETE_CONFIRM;
				}
				else if ( this.buttonPressed.equalsIgnoreCase ( "back" ) )
				{
					// warning:this block is *ALL* special cases for the 'back' button navigation sequence					
					
					// if user clicks BACK from the searching state, we need to cancel the
					// search
					if ( this.currentPage == PAGE_SEARCHING )
					{
						// could still be running or might be complete!
						Job seek = this.context.threadData.getSession().getCurrentJob();
						if ( seek != null )
						{
							if ( !seek.isCompleted() )
							{
								// job still in progress, abort it!
								seek.cancelJob();
							}
						
							// remove from session
							this.context.threadData.getSession().setCurrentJob( null );
						}
					}
					
					// special case if user clicks 'back' button after an error condition
					if ( this.currentPage == PAGE_ERROR
					&& ( ProxyType.isTmg( this.logType ) || ProxyType.isIsa( this.logType ) ) )
					{
						if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug ( SOURCE_NAME, "putData", "currentPage is ERROR and MSDE logType" );
						this.currentPage = PAGE_DIRECTORY;
					}
					else
					{
						if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putData", "logType: ("+this.logType+")" );
					}
					
					// Example: back posted from PAGE_SEARCHING (9) gives 8, the compressed warning
					// page, which is skipped to 7, the duplicate error page, then skipped to 6.
					// Without a date format it continues to 5, which is skipped to PAGE_DIRECTORY
					// (4).
					this.currentPage--; // actually, we want to point to the page *before* the last one with this back button
					
					// if a searching job is running, then we need to retreat to the page that
					// preceeded this one
					if (this.currentPage == PAGE_SEARCHING) { //9
						this.currentPage--;
					}
					
					// skip the compressed warning page
					if (this.currentPage == PAGE_COMPRESSED_WARNING) { //8
						this.currentPage--;
					}
					
					// if the user clicks back after a duplicate error, we just want to re-do the logtype/logfile selection and not
					// re-search
					if ( this.currentPage == PAGE_DUPLICATE_ERROR ) //7
					{
						this.currentPage--;
					}
					
					// no date format page for logtype that doesn't require it
					if ( this.currentPage == 6 && !ProxyType.needsDateFormat( this.logType ) )
					{
						this.currentPage--;
					}
					
					// if moving back, but current page (or jump back page) is 5 then skip!
					if ( this.currentPage == PAGE_NO_FILES_ERROR ) //5
					{
						this.currentPage--;
					}
					
					// skip the info page when there are no notes for this logtype
					String helpFilename = "/help/logfiles/notes/"+toNoteKey( this.logType )+".html";
					if ( this.currentPage == PAGE_TYPE_SELECT //3
					&& !HelpPageLoader.getInstance().hasPage( helpFilename ) )
					{
						this.currentPage--;
					}
					
					// never go backward to the modify confirm page
					if ( this.currentPage == PAGE_MODIFY_CONFIRM )
					{
						// page 0 == selection
						this.currentPage--;
					}
				}
				else if ( this.currentPage == PAGE_DELETE_CONFIRM )	// delete warning page
				{
					// A PAGE_DELETE_CONFIRM post is not the Delete button itself, which was
					// handled above, so the button pressed here is Yes or No.
					this.putDeleteChoice();
				}
				else if ( this.currentPage == PAGE_MODIFY_CONFIRM )
				{
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					this.currentPage = PAGE_CONFIG_SELECT;
				}
				else if ( this.currentPage == PAGE_CONFIG_SELECT )
				{
					this.putLogType();
				}
				else if ( this.currentPage == PAGE_TYPE_SELECT )
				{
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "logType", this.logType );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					this.currentPage = PAGE_DIRECTORY;
				}
				else if ( this.currentPage == PAGE_DIRECTORY )	// directory screen
				{
					this.hidden.set( "logType", this.logType );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					// File-based types are checked directly. ISA with a local server must pass the
					// registry checks first. TMG, and ISA on a remote server, go straight to
					// putDirectory.
					if ( !ProxyType.isTmg( this.logType ) && !ProxyType.isIsa( this.logType ) )
					{
						putDirectory();
					}
					// registry settings can only be checked for a local server
					else if ( !ProxyType.isTmg( this.logType )
					&& this.context.cgiParser.getParameter( "dirtype" ).equals( "local" ) )
					{
						// The local server must report an empty login mode and include tcp among
						// its enabled protocols. Anything else shows the error page.
						if ( utilRegistry.getLoginMode().equals( "" ) && utilRegistry.getProtocolList().contains( "tcp" ) )
						{
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putData", "MSDE good to go, LoginMode = ("+utilRegistry.getLoginMode()+"), enabled protocols = ("+utilRegistry.getProtocolList()+")" );
							putDirectory();
						}
						else
						{
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putData", "MSDE not ready, LoginMode = ("+utilRegistry.getLoginMode()+"), enabled protocols = ("+utilRegistry.getProtocolList()+")" );
							this.currentPage = PAGE_ERROR;
						}
					}
					else
					{
						if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putData", "Remote chosen for MSDE so can't tell anything about Registry settings." );
						putDirectory();
					}
				}
				else if ( this.currentPage == PAGE_DATE_FORMAT ) // date format page (if needed)
				{
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "logType", this.logType );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbname", this.dbName );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbport", this.dbPort );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbusername", this.dbUsername );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbpassword", this.dbPassword );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dateFormat", this.dateFormat );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					// The same decision as the end of putDirectory, made here for types that
					// needed a date format first.
					if ( this.exceedsSizeLimit() )
					{
						this.currentPage = PAGE_COMPRESSED_WARNING;
					}
					// if the configuration was not just changed but already exists, we don't want
					// to treat as a "duplicate"
					else if ( this.context.config.xmgr.duplicateCheck( this.logType, this.directoryPath, DateFormatter2.parseInt( -1, this.dateFormat ), this.selection ) )
					{
						this.currentPage = PAGE_DUPLICATE_ERROR;
					}
					else
					{
						this.currentPage = PAGE_SEARCHING;
					}
					
					// if an existing configuration did not change, proceed right to the name page
					if ( !this.selection.equals( NEW_CONFIG_OPTION ) )
					{
						xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
						
						if  ( xl != null
						&& xl.pathGet().equals( this.directoryPath )
						&& xl.typeOfProxyGet().equals( this.logType )
						&& xl.logfileDateFormatIndexGet() == DateFormatter2.parseInt( -1, this.dateFormat ) )
						{
							this.currentPage = PAGE_ENTER_NAME;
						}	
					}
				}
				else if ( this.currentPage == PAGE_COMPRESSED_WARNING ) // temporary warning page
				{
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "logType", this.logType );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dateFormat", this.dateFormat );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					this.currentPage = PAGE_SEARCHING;
				}
				else if ( this.currentPage == PAGE_SEARCHING ) // search page
				{
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "logType", this.logType );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbname", this.dbName );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbport", this.dbPort );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbusername", this.dbUsername );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dbpassword", this.dbPassword );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					this.hidden.set( "dateFormat", this.dateFormat );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					// once the search completes, clear the currentJob field out of the session
					this.context.threadData.getSession().setCurrentJob( null );
						
					// assume failure and look for success
					boolean success = false;
					
					xmlLogfiles templog = this.context.config.xmgr.getTemp( this.context.threadData.getSession().getUser().usernameGet() );
					if ( templog != null )
					{
						success = templog.anyValidLogs();
					}
					
					// Only a temp configuration that holds valid logs can go on to naming. A
					// missing temp configuration counts as failure.
					if ( success == true )
					{
						this.currentPage = PAGE_ENTER_NAME;
					}
					else
					{
						this.currentPage = PAGE_ERROR;
						
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( SOURCE_NAME, "putData", "ERROR:no valid logs. xl("+( templog == null ? "null" : templog.toProfiler() )+")" );
						} 
					}
				}
				else if ( this.currentPage == PAGE_ENTER_NAME ) // enter logfile alias name
				{
					putAlias();
				}
				else
				{
					putSelection();
				}
			}
		}
	}
	
	/**
	 * User chose a new selection
	 * @throws Exception
	 */
	public void putSelection() throws Exception
	{
		// check for valid inputs and point to a later page, OR if invalid, reset to the first entry screen
		if ( !this.selection.equals( "EMPTY" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			
			if ( this.selection.equals( NEW_CONFIG_OPTION ) )
			{
				this.currentPage = PAGE_CONFIG_SELECT;
			}
			else
			{
				this.currentPage = PAGE_MODIFY_CONFIRM;
			}
		}
		else
		{
			if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putDataSelection", "ERROR: Invalid selection ("+this.selection+"), setting current page to ("+this.currentPage+")" );
			this.currentPage = PAGE_START;
		}
	}
	
	/**
	 * Deletes the selected configuration only when Yes was pressed, then pushes the change to the
	 * arrays if there are any. On No, the page stays at PAGE_DELETE_CONFIRM.
	 */
	public void putDeleteChoice() throws Exception
	{
		// check for valid inputs and point to a later page, OR if invalid, reset to the first entry screen
		if ( !this.selection.equals( "EMPTY" ) )
		{
			if ( this.buttonPressed.equalsIgnoreCase( "yes" ) )
			{
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDelete", "Deleting ("+this.selection+")" );
				
				// remove from main logfile listing
				this.context.config.xmgr.delete( this.selection );
				
				if ( array.getInstance().hasSecondaries() )
				{
					sendConfigurationToArrays();
				}
				
				this.currentPage = PAGE_DELETED;
			}
			else
			{
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDelete", "Chose NOT to DELETE ("+this.selection+")" );
			}
		}
		else
		{
			if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putDataDelete", "ERROR: Invalid selection ("+this.selection+"), setting current page to ("+this.currentPage+")" );
			this.currentPage = PAGE_START;
		}
	}
	
	/**
	 * Moves from type selection to the notes page when a help note exists for the type, otherwise
	 * straight to the directory page.
	 */
	public void putLogType() throws Exception
	{
		// if user chose a valid logtype
		if ( this.logType != "EMPTY" )
		{
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			
			// we also need to check for information regarding this logfile type (notes of interest for the type selected)
			String helpFilename = "/help/logfiles/notes/"+toNoteKey( this.logType )+".html";
			boolean showInfo = HelpPageLoader.getInstance().hasPage( helpFilename );
			
			if ( !showInfo )
			{
				this.currentPage = PAGE_DIRECTORY;
			}
			else
			{
				this.currentPage = PAGE_TYPE_SELECT;
			}
		}
		else
		{
			if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putDataType", "ERROR: Invalid logtype ("+this.logType+"), selection ("+this.selection+"), setting current page to ("+this.currentPage+")" );
			this.currentPage = PAGE_START;
		}
	}
	
	/**
	 * Normalises the posted path and then chooses the next page: the no-files error, the date
	 * format page, the compressed warning, the duplicate error, the search, or the name page when
	 * nothing changed.
	 */
	public void putDirectory() throws Exception
	{
		if ( !this.directoryPath.equals( "EMPTY" ) )
		{
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDirectory", "dirtype: "+this.context.cgiParser.getParameter( "dirtype" ) );
				
			// make certain that this is actually a directory name
			FileUtils u = new FileUtils();
			// A path only becomes its directory when it exists and is a file. A path that does not
			// exist is kept as typed.
			if ( FileUtils.fileExists( directoryPath )
			&& !u.fileIsDirectory( directoryPath ) )
			{
				directoryPath = FileUtils.getDirectoryPath( directoryPath );
			}
			// make sure not a backslash on end!
			if ( directoryPath.endsWith( utilProductPaths.getFileSeparator() ) )
			{
				directoryPath = directoryPath.substring( 0, directoryPath.length() - 1 );
			}
			
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "dbname", this.dbName );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "dbport", this.dbPort );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "dbusername", this.dbUsername );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "dbpassword", this.dbPassword );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			
			boolean needAddLog = false;
			
			// server based types don't need to check the log path existence.
			if ( ProxyType.isTmg( this.logType ) || ProxyType.isMsde( this.logType ) 
			|| ProxyType.isWebSense( this.logType ) || ProxyType.isWatchguard( this.logType ) 
			|| ProxyType.isIsa( this.logType ) 
			|| ProxyType.isSqlServer( this.logType ) )
			{
				needAddLog = true;
			}
			else
			{
				Vector files = FileUtils.listFiles2( this.directoryPath );
				
				// A folder with no entries at all goes to the no-files error page. Any entry
				// counts; the entries are not checked for being log files.
				if ( !files.isEmpty() )
				{
					needAddLog = true;
				}
			}
			
			if ( !needAddLog )
			{
				this.currentPage = PAGE_NO_FILES_ERROR;
			}
			else if ( ProxyType.needsDateFormat( this.logType ) ) // if the logtype requires a date specification
			{			
				this.currentPage = PAGE_DATE_FORMAT;
			}
			else
			{
				if ( this.exceedsSizeLimit() )
				{
					// warn user that too many compressed files exist locally
					this.currentPage = PAGE_COMPRESSED_WARNING;
				}
				// if the configuration was not just changed but already exists, we don't want
				// to treat as a "duplicate"
				else if ( this.context.config.xmgr.duplicateCheck( this.logType, this.directoryPath, DateFormatter2.parseInt( -1, this.dateFormat ), this.selection ) )
				{
					this.currentPage = PAGE_DUPLICATE_ERROR;
				}
				else
				{
					this.currentPage = PAGE_SEARCHING;
				}
				
				// if an existing configuration did not change, proceed right to the name page
				if ( !this.selection.equals( NEW_CONFIG_OPTION ) )
				{
					xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
					if ( xl != null )
					{
						// database configuration?
						 if ( this.dbName != null
						 && xl instanceof xmlLogfilesDb )
						{
							// special case for databases!
							xmlLogfilesDb dbXl = (xmlLogfilesDb)xl;
							
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDirectory", "SELECTION ("+this.directoryPath+"), ("+this.dbName+"), ("+this.dbPort+"), ("+this.dbUsername+"), (****), ("+this.logType+")" );
							
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDirectory", "STORED ("+dbXl.pathGet()+"), ("+dbXl.databaseGet()+"), ("+dbXl.portGet()+"), ("+dbXl.dbusernameGet()+"), (****), ("+dbXl.typeOfProxyGet()+")" );
							if ( dbXl.pathGet().equals( this.directoryPath )
							&& dbXl.typeOfProxyGet().equals( this.logType )
							&& dbXl.databaseGet().equals( this.dbName )
							&& dbXl.portGet().equals( this.dbPort )
							&& dbXl.dbusernameGet().equals( this.dbUsername )
							&& dbXl.dbpasswordGet().equals( this.dbPassword ) )
							{
								this.currentPage = PAGE_ENTER_NAME;
							}
						}
						// logfile configuration (just check for logtype/directorypath)
						else 
						{
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDirectory", "SELECTION ("+this.directoryPath+"), ("+this.logType+")" );
							
							if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "putDataDirectory", "STORED ("+xl.pathGet()+"), ("+xl.typeOfProxyGet()+")" );
							if ( xl.pathGet().equals( this.directoryPath )
							&& xl.typeOfProxyGet().equals( this.logType ) )
							{
								this.currentPage = PAGE_ENTER_NAME;
							}	
						}
					}
				}
			}
		}
		else
		{
			if ( logging.getInstance().perrReady() ) logging.getInstance().perr( SOURCE_NAME, "putDataDirectory", "ERROR: Invalid logtype ("+this.logType+"), selection ("+this.selection+"), setting current page to ("+this.currentPage+")" );
			this.currentPage = PAGE_START;
		}
	}
	
	/**
	 * Saves the configuration under the posted alias, using the type as the name when the field is
	 * empty or still holds the prompt. The result is written to storage and pushed to the arrays
	 * if there are any.
	 */
	public void putAlias() throws Exception
	{
		String alias = this.context.cgiParser.getParameter( "alias" ).trim();
		if ( alias.equals( "EMPTY" )
		|| alias.equals( "" )
		|| alias.equals( ENTER_NAME_PROMPT )
		)
		{
			alias = this.logType;
		}
		
		// protect against bad chars in filenames
		alias = StringUtil.sanitizeFileName( alias );
		
		// truncate alias if needed
		if ( alias.length() > MAX_ALIAS_LENGTH )
		{
			alias = alias.substring( 0, MAX_ALIAS_LENGTH - 1 );
		}
		
		if ( this.selection.equals( NEW_CONFIG_OPTION ) )
		{
			// make sure alias doesn't already exist for another configuration
			alias = this.context.config.xmgr.validateAlias( alias );
			
			xmlLogfiles xl = this.context.config.xmgr.getTemp( this.context.threadData.getSession().getUser().usernameGet() );
			if ( xl != null )
			{
				xl.aliasSet( alias );
				this.context.config.xmgr.add( xl );
				this.context.config.xmgr.deleteTemp( this.context.threadData.getSession().getUser().usernameGet() );
			}
		}
		else // user chose to MODIFY configuration
		{
			xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
			xmlLogfiles xt = this.context.config.xmgr.getTemp( this.context.threadData.getSession().getUser().usernameGet() );
			if ( xl != null )
			{
				String applyAlias = xl.aliasGet();
				
				// The alias is checked for uniqueness only when it changed, so keeping the same
				// alias does not collide with itself.
				if ( !xl.aliasGet().equals( alias ) )
				{
					applyAlias = this.context.config.xmgr.validateAlias( alias );

					if ( logging.getInstance().pdebugReady() )
					{
						logging.getInstance().pdebug ( SOURCE_NAME, "putDataAddToManager", "Changing alias name from ("+xl.aliasGet()+"), to ("+applyAlias+")" );
					}
				}
				
				// Without a temp configuration, which happens when the search was skipped because
				// nothing changed, only the alias is updated.
				if ( xt == null )
				{
					xl.aliasSet( applyAlias );
				}
				else
				{
					// apply ALL values of the temp configuration but keep the identity of the
					// existing one, together with the revised or unchanged alias
					xt.uidSet( xl.uidGet() );
					xt.aliasSet( applyAlias );
					
					this.context.config.xmgr.delete( xl.uidGet() );
					this.context.config.xmgr.add( xt );
				}
				
				this.context.config.xmgr.deleteTemp( this.context.threadData.getSession().getUser().usernameGet() );
			}
		}
		
		// apply all changes
		this.context.config.xmgr.write();

		// send the changes to all arrays if array/master
		if ( array.getInstance().hasSecondaries() )
		{
			sendConfigurationToArrays();
		}
		
		this.currentPage = PAGE_COMPLETED;
	}
	
	/**
	 * Picks which page to build for currentPage and then adds currentPage itself as a hidden
	 * field. The next post uses that field to tell which page the user submitted.
	 */
	private void getData()
	{
		if ( this.context.config.product.isAjaxSupported() )
		{
			buildLoggingPage();
		}
		else
		{
			// switch to searching page if user backed-up to page zero, but there's
			// a search already running
			if ( this.currentPage == PAGE_START
			&& this.context.threadData.getSession().getCurrentJob() != null )
			{
				// service the currentJob data
				LogfileSearchJob job = (LogfileSearchJob)this.context.threadData.getSession().getCurrentJob();
				this.selection = job.getFilterStart();
				this.logType = job.getFilterGroup();
				this.directoryPath = job.getFilterStop();
				this.dateFormat = job.getFilterFrequency();
				
				this.hidden.set( "selection", this.selection );
				this.hiddenFieldsBuffer.append( this.hidden.build() );
				this.hidden.set( "logType", this.logType );
				this.hiddenFieldsBuffer.append( this.hidden.build() );
				this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
				this.hiddenFieldsBuffer.append( this.hidden.build() );
				this.hidden.set( "dateFormat", this.dateFormat );
				this.hiddenFieldsBuffer.append( this.hidden.build() );
				
				this.currentPage = PAGE_SEARCHING;
			}
			else if ( this.currentPage == PAGE_START )
			{
				// if user does not have ANY logfile configurations
				if ( this.context.config.xmgr.isEmpty() )
				{
					// skip the selection page, we have nothing better to do!
					this.selection = NEW_CONFIG_OPTION;
					
					this.hidden.set( "selection", this.selection );
					this.hiddenFieldsBuffer.append( this.hidden.build() );
					
					this.currentPage = PAGE_CONFIG_SELECT;
				}
			}
			
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( "browserSetup", "getData", "Current page number is ("+this.currentPage+")" );
			
			if ( this.currentPage == PAGE_MODIFY_CONFIRM )
			{
				buildModifyConfirmPage();
			}
			else if ( this.currentPage == PAGE_CONFIG_SELECT )
			{
				buildLogTypePage();
			}
			else if ( this.currentPage == PAGE_TYPE_SELECT )
			{
				buildNotesPage();
			}
			else if ( this.currentPage == PAGE_DIRECTORY )
			{
				buildDirectoryPage();
			}
			else if ( this.currentPage == PAGE_NO_FILES_ERROR )
			{
				buildNoFilesErrorPage();
			}
			else if ( this.currentPage == PAGE_DATE_FORMAT )
			{
				buildDateFormatPage();
			}
			else if ( this.currentPage == PAGE_DUPLICATE_ERROR )
			{
				buildDuplicatePage();
			}
			else if ( this.currentPage == PAGE_COMPRESSED_WARNING )
			{
				buildCompressedPage();
			}
			else if ( this.currentPage == PAGE_SEARCHING )
			{
				buildSearchingPage();
			}
			else if ( this.currentPage == PAGE_ERROR )
			{
				buildErrorPage();
			}
			else if ( this.currentPage == PAGE_ENTER_NAME )
			{
				buildAliasPage();
			}
			else if ( this.currentPage == PAGE_COMPLETED )
			{
				buildCompletedPage();
			}
			else if ( this.currentPage == PAGE_DELETE_CONFIRM) // delete confirm page
			{
				buildDeleteConfirmPage();
			}
			else if ( this.currentPage == PAGE_DELETED) // deleted page
			{
				buildDeletedPage();
			}
			else
			{
				buildSelectionPage();
			}
			
			this.hidden.set( "currentPage", this.currentPage+"" );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
	}
	
	private void buildLoggingPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		this.section.set( "Logfiles" );
		linkBuilder.configureBrowse();
		
		this.radio.set( "Logging" );
		this.radio.add( "1", "Enable" );
		this.radio.add( "0", "Disable" );
		this.radio.defaultSelectionSet( ""+this.context.config.getLoggingState() );
		this.section.add( "Logging:", this.radio.build() );
		
		// current filestore location
		String storeLocation = this.context.config.getLoggerLocalPath();
		
		// prefer the LOCAL configuration entry, which has no arraydata entry
		for ( xmlLogfiles pieces : this.context.config.xmgr.getXmlLogfiles() )
		{
			if ( array.getInstance().arrayDataGet( pieces.pathGet() ) == null )
			{
				storeLocation = pieces.pathGet();
				break;
			}
		}
		
		// build the field (string text field and java button)
		this.textEntry.set( this.context.cgiParser.getDirectoryFieldName(), "40", "form1", storeLocation );
		this.section.add( "Logfile Storage Location:", textEntry.build()
			+linkBuilder.build( this.context.getState() ) );
		this.section.addSpacer();
		
		this.pageBuffer.append( this.section.build() );
		
		this.elementBase.configure( true, this.elementBase.onclickSubmitGet() );
		this.pageBuffer.append( this.elementBase.build( this.context.getState() ) );
	}
	
	private void buildSelectionPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
			
		// add 'Delete' button
		DeleteButton delBtn = new DeleteButton();
		delBtn.configure( delBtn.onclickPopupGet() );
		
		// set on-change to javascript updateDeleteButton()
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		this.scriptBuffer.append( "function updateDeleteButton()\n{\n\tif ( document.forms[0].selection.value == \"" );
		this.scriptBuffer.append( NEW_CONFIG_OPTION );
		this.scriptBuffer.append( "\")\n\t\tdocument.forms[0].Delete.disabled=true;\n\telse\n\t\tdocument.forms[0].Delete.disabled=false;\n\n\treturn false;\n}" );
		this.scriptBuffer.append( "\n</SCRIPT>" );
		
		// delete button starts disabled
		int delButDisable = CHOICE_2;
		
		// field is at the start of the page
		this.pulldown.set( "selection", "form1", "updateDeleteButton();" );
			
		this.pulldown.add( NEW_CONFIG_OPTION, NEW_CONFIG_OPTION );
		
		// list all existing logfile configurations
		for ( xmlLogfiles pieces : this.context.config.xmgr.getXmlLogfiles() )
		{
			this.pulldown.add( pieces.uidGet(), pieces.aliasGet() );
		}
		
		// On back, the previous choice is kept, and Delete is enabled if that choice is an
		// existing configuration.
		if ( this.buttonPressed.equalsIgnoreCase ( "back" ) )
		{
			// on 'back' make certain user's pulldown selection remains the same
			this.pulldown.defaultSelectionSet( this.selection );
			if ( !this.selection.equals( NEW_CONFIG_OPTION ) )
			{
				delButDisable = CHOICE_0;
			}
		}
		else
		{
			this.pulldown.defaultSelectionSet( NEW_CONFIG_OPTION );
		}
		
		this.section.set( screens.getValue( PAGE_MODIFY_CONFIRM ) );
		this.section.add( screens.getValue( PAGE_CONFIG_SELECT ), this.pulldown.build( this.context.getState() ) );
		
		this.section.add( "Option:", delBtn.build( delButDisable ) );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	/**
	 * Builds the delete confirmation. Yes stays disabled until the agreement box is ticked, and
	 * the text warns more strongly when Imported data exists. getContent adds the buttons only
	 * when the page is PAGE_DELETE_CONFIRM.
	 */
	private void buildDeleteConfirmPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
			
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		this.scriptBuffer.append( "function updateYesButton()\n{\n\tfor( var i=0;i<document.forms[0].Button_Pressed.length;i++)\n\t{\n\t\t" );
		this.scriptBuffer.append( "if(document.forms[0].Button_Pressed[i].value == \"Yes\" )\n\t\t{\n\t\t\tif ( document.forms[0].agreement.checked )\n\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=false;\n\t\t\telse\n\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=true;\n\t\t}\n\t}\n}" );
		this.scriptBuffer.append( "\n</SCRIPT>" );
		
		this.cellBuilder = new YesButton();
		this.cellBuilder.configure( "" );
		
		this.rowBuilder = new NoButton();
		this.rowBuilder.configure( "javascript:window.close();" );
		
		this.section.set( "Delete confirmation" );
		
		/*
		 * Figure the state of the currently selected entry's import flag.  If set for
		 * import, then we warn that the data will be lost should user go forward with
		 * the delete!
		 */
		xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
		// xl is used without a null check, so the selection must be the uid of an existing
		// configuration.
		if ( xl.anyImportData() )
		{
			this.timeField.configure( "Warning! \""+xl.aliasGet()+"\" contains Imported data. Deleting this logfile configuration will also delete this Import data. Are you sure you want to delete this logfile configuration?" );
		}
		else
		{
			this.timeField.configure( "You are about to delete \""+xl.aliasGet()+"\". Are you sure you want to delete this logfile configuration?" );
		}
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.timeField.buildLabelHtml() );
		
		this.checkbox.set( "agreement", "form1" );
		if ( xl.anyImportData() )
		{
			this.checkbox.add( DATA_WILL_BE_REMOVED_TEXT, DATA_WILL_BE_REMOVED_TEXT );
		}
		else
		{
			this.checkbox.add( CONFIG_WILL_BE_REMOVED_TEXT, CONFIG_WILL_BE_REMOVED_TEXT );
		}
		
		this.checkbox.onclickSet( " onclick=\"updateYesButton();\"" );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.checkbox.build() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	
	private void buildDeletedPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = false;
		this.includeFinishBlock = true;
		
		this.redirectScript = "window.opener.location.replace('/logfiles/setup/index.html');";
		
		this.section.set( "Delete confirmation" );
		
		this.selector.configure( "You have successfully deleted the logfile configuration that you selected." );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	/**
	 * Builds the warning shown before an existing configuration is modified. Next stays disabled
	 * until the agreement box is ticked. A help page replaces the built-in text when it exists.
	 */
	private void buildModifyConfirmPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
			
		if ( this.buttonPressed.equalsIgnoreCase ( "back" ) )
		{
			// restore what we need from storage, whenever we go back
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		this.scriptBuffer.append( "function updateNextButton()\n{\n\tfor( var i=0;i<document.forms[0].Button_Pressed.length;i++)\n\t{\n\t\t" );
		this.scriptBuffer.append( "if(document.forms[0].Button_Pressed[i].value == \"Next\" )\n\t\t{\n\t\t\tif ( document.forms[0].agreement.checked )\n\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=false;\n\t\t\telse\n\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=true;\n\t\t}\n\t}\n}" );
		this.scriptBuffer.append( "\n</SCRIPT>" );
		
		this.section.set( "Modify confirmation" );
		
		xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
		
		String warnMsg;
		if ( xl != null
		&& xl.anyImportData() )
		{
			byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/notes/modifywarningxml.html");
			if ( page == null )
			{
				warnMsg = "Modifying a logfile source will erase Imported data unless only changing the alias name. "+
					"If you want to keep your Imported data, go back and choose "+
					NEW_CONFIG_OPTION +
					".";
			}
			else
			{
				warnMsg = new String( page );
			}
		}
		else
		{
			byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/notes/modifywarninglogs.html");
			if ( page == null )
			{
				warnMsg = "Modifying a logfile source will revalidate all logs. "+
					"This process can take time to complete. "+
					"Maybe you want to just add another." ;
			}
			else
			{
				warnMsg = new String( page );
			}
		}
		this.selector.configure( warnMsg );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.checkbox.set( "agreement", "form1" );
		if ( xl != null
		&& xl.anyImportData() )
		{
			this.checkbox.add( DATA_MIGHT_BE_LOST_TEXT, DATA_MIGHT_BE_LOST_TEXT );
		}
		else
		{
			this.checkbox.add( UNDERSTAND_STATEMENTS_TEXT, UNDERSTAND_STATEMENTS_TEXT );
		}
		this.checkbox.onclickSet( " onclick=\"updateNextButton();\"" );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.checkbox.build() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	/**
	 * Builds the log type pulldown. Back starts disabled and is enabled only on back navigation or
	 * when editing an existing configuration. When there are no configurations, the nav button
	 * block is left out.
	 */
	private void buildLogTypePage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = true;
		
		if ( this.context.config.xmgr.isEmpty() )
		{
			this.includeScriptBlock = false;
		}
		else
		{
			this.includeScriptBlock = true;
		}
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		this.scriptBuffer.append( "function updateNextButton()\n" );
		
		this.scriptBuffer.append( "{\n" );
		// Button_Pressed is a single element when only one such button exists and a collection
		// otherwise, so the script handles both forms.
		this.scriptBuffer.append( "\tif ( document.forms[0].Button_Pressed.length == undefined )\n" );
		this.scriptBuffer.append( "\t{\n" );
		this.scriptBuffer.append( "\t\tif (document.forms[0].Button_Pressed.value == \"Next\" )\n" );
		this.scriptBuffer.append( "\t\t{\n" );
		this.scriptBuffer.append( "\t\t\tif ( document.forms[0].logType.value == \""+PLEASE_SELECT+"\" )\n" );
		this.scriptBuffer.append( "\t\t\t{\n" );
		this.scriptBuffer.append( "\t\t\t\tdocument.forms[0].Button_Pressed.disabled=true;\n" );
		this.scriptBuffer.append( "\t\t\t}\n" );
		this.scriptBuffer.append( "\t\t\telse\n" );
		this.scriptBuffer.append( "\t\t\t{\n" );
		this.scriptBuffer.append( "\t\t\t\tdocument.forms[0].Button_Pressed.disabled=false;\n" );
		this.scriptBuffer.append( "\t\t\t}\n" );
		this.scriptBuffer.append( "\t\t}\n" );
		this.scriptBuffer.append( "\t}\n" );
		this.scriptBuffer.append( "\telse\n" );
		this.scriptBuffer.append( "\t{\n" );
		this.scriptBuffer.append( "\t\tfor( var i=0;i<document.forms[0].Button_Pressed.length;i++)\n" );
		this.scriptBuffer.append( "\t\t{\n" );
		this.scriptBuffer.append( "\t\t\tif (document.forms[0].Button_Pressed[i].value == \"Next\" )\n" );
		this.scriptBuffer.append( "\t\t\t{\n" );
		this.scriptBuffer.append( "\t\t\t\tif ( document.forms[0].logType.value == \""+PLEASE_SELECT+"\" )\n" );
		this.scriptBuffer.append( "\t\t\t\t{\n" );
		this.scriptBuffer.append( "\t\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=true;\n" );
		this.scriptBuffer.append( "\t\t\t\t}\n" );
		this.scriptBuffer.append( "\t\t\t\telse\n" );
		this.scriptBuffer.append( "\t\t\t\t{\n" );
		this.scriptBuffer.append( "\t\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=false;\n" );
		this.scriptBuffer.append( "\t\t\t\t}\n" );
		this.scriptBuffer.append( "\t\t\t}\n" );
		this.scriptBuffer.append( "\t\t}\n" );
		this.scriptBuffer.append( "\t}\n" );
		this.scriptBuffer.append( "}\n" );
		this.scriptBuffer.append( "</SCRIPT>\n" );
		
		// add all proxy types to the pulldown list
		String[] logTypes = ProxyType.getLogTypes();
		
		this.pulldown.set( "logType", "form1" );
		
		this.pulldown.add( PLEASE_SELECT, PLEASE_SELECT );
		for ( int i = 0; i < logTypes.length; ++i )
		{
			this.pulldown.add( logTypes[i], logTypes[i] );
		}
		this.pulldown.defaultSelectionSet( PLEASE_SELECT );
		
		this.pulldown.onclickSet( "updateNextButton();" );
		
		if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "getDataType", "logType(" + logType+ ")" );
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			
			// The posted type is restored on back. When editing, the stored type's label is shown
			// instead.
			this.pulldown.defaultSelectionSet( logType );

			this.suppressBackButton = false;
		}
		
		else if ( !selection.equals( NEW_CONFIG_OPTION ) )
		{
			// if not adding a new configuration instance, we want to preset
			// the currently saved value!
			
			xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
			
			if ( xl != null )
			{
				this.pulldown.defaultSelectionSet( ProxyType.getTypeLabel( xl.typeOfProxyGet() ) );
				
				this.suppressBackButton = false;
			}
		}
		
		this.section.set( screens.getValue( PAGE_TYPE_SELECT ) );
		this.section.add( screens.getValue( PAGE_DIRECTORY ), this.pulldown.build( this.context.getState() ) );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildNotesPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase ( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		// build the 'next' page section w/ the properly selected text
		this.section.set( "Information about "+this.context.cgiParser.getParameter( "logType") );

		// find the note for this logtype (no spaces allowed in filename)
		String noteKey = toNoteKey( this.logType );
		
		String selectLabel;
		byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/notes/"+noteKey+".html" );
		if ( page == null )
		{
			selectLabel = "No known notes for ("+noteKey+")";
		}
		else
		{
			selectLabel = new String( page );
		}
			
		this.selector.configure( selectLabel );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );	
		
		this.pageBuffer.append( this.section.build() );
	}
	
	/**
	 * Server-based types ask for a server and database details. All other types ask for a local,
	 * mapped or UNC folder.
	 */
	private void buildDirectoryPage()
	{
		// test for server-based product types that don't require a localpath string
		if ( ProxyType.isTmg( this.logType )
		|| ProxyType.isMsde( this.logType )
		|| ProxyType.isWebSense( this.logType )
		|| ProxyType.isWatchguard( this.logType )
		|| ProxyType.isIsa( this.logType )
		|| ProxyType.isSqlServer( this.logType ) )
		{
			buildDatabasePage();
		}
		else
		{
			// otherwise, if it's a logfile type product, then it's local or UNC paths
			buildLocalDirectoryPage();
		}
	}
	
	private void buildLocalDirectoryPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		// set on-change to javascript updateBrowseButton()
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		this.scriptBuffer.append( "function updateBrowseButton()\n{\n\tfor ( var i=0;i<document.forms[0].dirtype.length;i++)\n\t{\n\t\tif(document.forms[0].dirtype[i].value == \"unc\" )\n\t\t{\n\t\t\tdocument.forms[0].Submit.disabled=document.forms[0].dirtype[i].checked;" );
		this.scriptBuffer.append( "\n\t\t}\n\t}\n\n\treturn false;\n}" );
		this.scriptBuffer.append( "\n</SCRIPT>" );
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		// add the values to the screen
		this.section.set( "Select Logfile Directory" );
		
		// initialize the radio button text and values
		this.radio.set( "dirtype", "form1" );
		this.radio.add( "local_or_map", "Local or Mapped Drive"  );
		this.radio.add( "unc", "UNC path" );
		this.radio.onChangeSet( "updateBrowseButton();" );
		
		this.radio.defaultSelectionSet( "Local or Mapped Drive" );
		
		String directory = ProxyType.getDefaultPath( this.logType );
		
		// A posted path takes priority, then the stored path of the configuration being edited,
		// then the default for the type.
		if ( !this.directoryPath.equals ( "EMPTY" ) )
		{
			directory = this.directoryPath;
		}
		else if ( !selection.equals( NEW_CONFIG_OPTION ) )
		{
			xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
			if ( xl != null )
			{
				directory = xl.pathGet();	
			}
		}
		
		int directoryState = this.context.getState();
		
		// with secondaries, the directory must be a UNC path
		if ( array.getInstance().hasSecondaries() )
		{
			this.radio.defaultSelectionSet( "UNC path" );
			
			// if still default, replace the default path with a UNC hint
			if ( directory.equals( ProxyType.getDefaultPath( this.logType ) ) )
			{
				directory = "\\\\UNC path goes here";
			}
			
			directoryState = 2;
		}
		// otherwise honor a UNC path the user already has
		else if ( directory.startsWith( "\\\\" ) )
		{
			this.radio.defaultSelectionSet( "UNC path" );
			directoryState = 2;
		}
		
		if ( !array.getInstance().hasSecondaries() )
		{
			this.section.add( "Choose Location Type:", this.radio.build( directoryState ) );
		}
		
		// build the field (string text field and java button)
		this.textEntry.set( this.context.cgiParser.getDirectoryFieldName(), "40", "form1", directory );
		if ( !array.getInstance().hasSecondaries() )
		{
			linkBuilder.configureBrowse();
			this.section.add( "Directory:", textEntry.build( this.context.getState() )
				+linkBuilder.build( directoryState ) );		
		}
		else
		{
			this.section.add( "Directory:", textEntry.build( this.context.getState() ) );		
		}
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildDatabasePage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		this.scriptBuffer = new StringBuffer();
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		// add the values to the screen
		this.section.set( "Select Database Server Name" );
		
		// initialize the radio button text and values
		this.radio.set( "dirtype", "form1" );
		this.radio.add( "local", "Local"  );
		this.radio.add( "unc", "Remote" );
		
		this.radio.defaultSelectionSet( "Local" );

		String directory = ProxyType.getDefaultPath( this.logType );
		
		// set some screen defaults for the entry values
		String database = "";
		// 1433 is the default port for SQL Server.
		String port = "1433";
		String dbUser = "";
		String dbPass = "";
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( !this.directoryPath.equals ( "EMPTY" ) )
		{
			directory = this.directoryPath;
			database = this.dbName;
			port = this.dbPort;
			dbUser = this.dbUsername;
			dbPass = this.dbPassword;
		}
		else if ( !selection.equals( NEW_CONFIG_OPTION ) )
		{
			xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
			if ( xl != null )
			{
				directory = xl.pathGet();	
			}
			
			if ( xl instanceof xmlLogfilesDb )
			{
				xmlLogfilesDb dbXl = (xmlLogfilesDb)xl;
				database = dbXl.databaseGet();
				port = dbXl.portGet();
				dbUser = dbXl.dbusernameGet();
				dbPass = dbXl.dbpasswordGet();
			}
		}
		// product specific default values
		else
		{
			if ( ProxyType.isWebSense( this.logType ) )
			{
				directory = "localhost";
				database = "wslogdb70";
			}
			else if ( ProxyType.isWatchguard( this.logType) )
			{
				directory = "127.0.0.1";
				database = "wglog";
				port = "5432";
				dbUser = "wguser";
			}
			else if ( ProxyType.isTmg( this.logType) )
			{
				dbUser = "wavecrest";
				dbPass = "password";
			}
		}
		
		int directoryState = this.context.getState();
		
		// default option of Local for localhost/127.0.0.1 pattern
		if ( directory.equals( "localhost" )
		|| directory.equals( "127.0.0.1" ) )
		{
			this.radio.defaultSelectionSet( "Local" );
			directoryState = 2;
		}
		
		// The local or remote radio row appears only for TMG and ISA, which initialize uses to
		// decide whether to run the local registry check.
		if ( ProxyType.isSqlServer( this.logType ) || ProxyType.isMsde( this.logType )
		|| ProxyType.isWatchguard( this.logType ) || ProxyType.isWebSense( this.logType ) )
		{
			// no local/remote option line
		}
		else
		{
			this.section.add( "Choose Location Type:", this.radio.build() );
		}
		
		// build the server name field
		this.textEntry.set( this.context.cgiParser.getDirectoryFieldName(), "40", "form1", directory );		
		
		// server based logfile types will require slightly different labels
		if ( ProxyType.isTmg( this.logType ) )
		{
			this.section.add( "TMG Server Name:", textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbusername", "40", "form1", dbUser );
			this.section.add( "Username:", this.textEntry.build( this.context.getState() ) );
			
			this.solutionBlock.set( "dbpassword", "40", "form1", dbPass );
			this.section.add( "Password:", this.solutionBlock.build( this.context.getState() ) );		
		}
		else if ( ProxyType.isIsa( this.logType ) )
		{
			this.section.add( "ISA Server Name:", textEntry.build( this.context.getState() ) );
		}
		else if ( ProxyType.isSqlServer( this.logType )
		|| ProxyType.isMsde( this.logType ) )
		{
			this.section.add( "SQL Server Name:", textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbname", "40", "form1", database );		
			
			this.section.add( "Database:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbport", "40", "form1", port );
			this.section.add( "Port:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbusername", "40", "form1", dbUser );
			this.section.add( "Username:", this.textEntry.build( this.context.getState() ) );
			
			this.solutionBlock.set( "dbpassword", "40", "form1", dbPass );
			this.section.add( "Password:", this.solutionBlock.build( this.context.getState() ) );		
		}
		else if ( ProxyType.isWebSense( this.logType ) )
		{
			this.section.add( "WebSense Server Name:", textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbname", "40", "form1", database );		
			
			this.section.add( "Database:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbport", "40", "form1", port );
			this.section.add( "Port:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbusername", "40", "form1", dbUser );
			this.section.add( "Username:", this.textEntry.build( this.context.getState() ) );
			
			this.solutionBlock.set( "dbpassword", "40", "form1", dbPass );
			this.section.add( "Password:", this.solutionBlock.build( this.context.getState() ) );		
		}
		else if ( ProxyType.isWatchguard( this.logType ) )
		{
			this.section.add( "Watchguard Server Name:", textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbname", "40", "form1", database );		
			
			this.section.add( "Database:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbport", "40", "form1", port );
			this.section.add( "Port:", this.textEntry.build( this.context.getState() ) );
			
			this.textEntry.set( "dbusername", "40", "form1", dbUser );
			this.section.add( "Username:", this.textEntry.build( this.context.getState() ) );
			
			this.solutionBlock.set( "dbpassword", "40", "form1", dbPass );
			this.section.add( "Password:", this.solutionBlock.build( this.context.getState() ) );		
		}
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildDateFormatPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
					
		// initialize the radio button text and values
		this.radio.set( "dateFormat", "form1" );
		// The radio values are the indexes of CategoryConstants.dateFormats, formatted with
		// DateFormatter2.intToString and "0", and the labels are the format strings. dateFormat
		// therefore carries an index, not a pattern.
		for ( int i = 0; i < CategoryConstants.dateFormats.length; ++i )
		{
			this.radio.add( DateFormatter2.intToString( "0", i ), CategoryConstants.dateFormats[ i ] );
		}
		this.radio.defaultSelectionSet( CategoryConstants.dateFormats[ ProxyType.getDateFormatIndex( this.logType ) ] );
		this.radio.breakBetweenSet();	// append a html break between all the radio options
		
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			// On back, a dateFormat that cannot be parsed falls back to index 0.
			this.radio.defaultSelectionSet( CategoryConstants.dateFormats[ DateFormatter2.parseInt( 0, this.dateFormat ) ] );
		}
		else if ( !selection.equals( NEW_CONFIG_OPTION ) )
		{
			// if not adding a new configuration instance, we want to preset
			// the currently saved value!
			
			xmlLogfiles xl = this.context.config.xmgr.getXmlLogfiles( this.selection );
			
			// The stored format is shown only if the stored type matches, since indexes for a
			// different type may not apply.
			if ( xl != null
			&& xl.typeOfProxyGet().equals( this.logType ) )
			{
				this.radio.defaultSelectionSet( CategoryConstants.dateFormats[ xl.logfileDateFormatIndexGet() ] );
			}
		}
		
		this.section.set( screens.getValue( PAGE_DATE_FORMAT) );
		this.section.add( "TOP", screens.getValue( PAGE_DUPLICATE_ERROR), "TOP", this.radio.build( this.context.getState() ) );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildNoFilesErrorPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		if ( this.buttonPressed.equalsIgnoreCase ( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		String selectLabel = "Did not find any files in <U>"+htmlText( this.directoryPath )+"</U>. Please click the \"Back\" button and re-examine your logfile directory selection.";
		byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/errors/nofiles.html");
		if ( page == null )
		{
			selectLabel = "Did not find any files in <U>"+htmlText( this.directoryPath )+"</U>. Please click the \"Back\" button and re-examine your logfile directory selection.";
		}
		else
		{
			// The help page is a format template. Slot 0 receives the html-escaped directory and
			// slot 1 the product name.
			Object[] args = new Object[2];
			args[0] = htmlText( directoryPath );
			args[1] = this.context.config.product.getProductName();
			selectLabel = utilProperties.format( new String( page ), args );
		}
			
		this.section.set( "ERROR: Cannot continue!" );
		
		this.selector.configure( selectLabel );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildDuplicatePage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		// if user hit 'Back' from confirmation, then restore their selection
		if ( this.buttonPressed.equalsIgnoreCase( "back" ) )
		{
			this.hidden.set( "selection", this.selection );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "logType", this.logType );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( this.context.cgiParser.getDirectoryFieldName(), this.directoryPath );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
			this.hidden.set( "dateFormat", this.dateFormat );
			this.hiddenFieldsBuffer.append( this.hidden.build() );
		}
		
		// name the duplicate configuration if we can find it
		xmlLogfiles xl = this.context.config.xmgr.duplicateGet( this.logType, this.directoryPath, DateFormatter2.parseInt( -1, dateFormat ), this.selection );
		String currentAlias = "";
		if ( xl != null )
		{
			currentAlias = "\"" + xl.aliasGet() + "\"";
		}
		
		String selectLabel = "A logfile configuration with the same settings is already configured. Please click the \"Back\" button and change your selections or modify the "+currentAlias+" configuration.";
		byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/errors/duplicateconfiguration.html");
		if ( page == null )
		{
			selectLabel = "A logfile configuration with the same settings is already configured. Please click the \"Back\" button and change your selections or modify the "+currentAlias+" configuration.";
		}
		else
		{
			Object[] args = new Object[1];
			args[0] = currentAlias;
			selectLabel = utilProperties.format( new String( page ), args );
		}
			
		this.section.set( "ERROR: Cannot continue!" );
		
		this.selector.configure( selectLabel );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildCompressedPage()
	{
		this.buildCompressedWarningPage();
	}
	
	private void buildCompressedWarningPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = true;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		this.section.set( "Compressed File(s) Warning" );
		
		byte[] page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/notes/compressedwarning.html");
		String label = "You have selected a directory with compressed files. Validating these will take time.";
		if ( page == null )
		{
			label = "You have selected a directory with compressed files. Validating these will take time.";
		}
		else
		{
			Object[] args = new Object[1];
			// The figure comes from the static total that the last exceedsSizeLimit call left,
			// formatted for display.
			args[0] = StringUtil.formatBytes ( totalDirectoryBytes );
			label = utilProperties.format( new String( page ), args );
		}
		
		this.section.set( "Compressed Logfiles Confirmation" );
		
		this.selector.configure( label );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	
	/**
	 * Builds the searching page as a standalone frameset whose hidden frame copies the wizard
	 * fields back into the display frame. The first time through, it also queues the search job
	 * for this session.
	 */
	private void buildSearchingPage()
	{
		// Setting this makes getContent return this page exactly as built, without the usual form.
		this.searchStarted = true;
		this.pageBuffer = new StringBuffer();
		
		this.page.set( this.context.getProductName(), this.context.getProductType() );
		this.page.builtBySet( this.getClass(), "browserSetup", "getDataSearching" );
					
			this.scriptBuffer = new StringBuffer();
			this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
			
			this.scriptBuffer.append( "function updateDisplayDiv( divField, value )\n{" );
			this.scriptBuffer.append( "\n\tvar df = window.display.document.getElementById( divField );\n\tif ( df )\n\t{\n\t\tdf.innerHTML=value;\n\t}\n}\n\n" );
			
			this.scriptBuffer.append( "function updateHiddenValues()\n{" );
			
			// backslashes in the directory path are doubled so javascript keeps them
			this.scriptBuffer.append( "\n\tupdateDisplayDiv ( \"ID_LOGTYPE\", \""+jsString( htmlText( this.logType ) )+"\" );" );
			this.scriptBuffer.append( "\n\tupdateDisplayDiv ( \"ID_PATH\", \""+jsString( htmlText( this.directoryPath ) )+"\" );" );
			
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].currentPage.value=\""+this.currentPage+"\";" );
				
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].selection.value=\""+jsString( this.selection )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].logType.value=\""+jsString( this.logType )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].Directory_or_Filename.value=\""+jsString( this.directoryPath )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].dateFormat.value=\""+jsString( this.dateFormat )+"\";" );
			
			// add the DATABASE fields (ignored by localfiles)
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].dbname.value=\""+jsString( this.dbName )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].dbport.value=\""+jsString( this.dbPort )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].dbusername.value=\""+jsString( this.dbUsername )+"\";" );
			this.scriptBuffer.append( "\n\twindow.display.document.forms[0].dbpassword.value=\""+jsString( this.dbPassword )+"\";" );
			
			// enable the 'Back' button
			this.scriptBuffer.append( "\n\tfor( var i=0;i<window.display.document.forms[0].Button_Pressed.length;i++)\n\t{\n\t\tif(window.display.document.forms[0].Button_Pressed[i].value == \"Back\" )\n\t\t{\n\t\t\twindow.display.document.forms[0].Button_Pressed[i].disabled=false;\n\t\t}\n\t}" );	
			
			this.scriptBuffer.append( "\n}" );
			this.scriptBuffer.append( "\n</SCRIPT>" );
			this.page.add( this.scriptBuffer );
			
			this.header.setPageInfo( "Logfiles - Setup ", "title1", wfwBody.bgImage, new Object[] { "", WebMenuBuilder.toLinkPath( "logfiles/setup/display/index.html" )
				, WebMenuBuilder.toLinkPath( "logfiles/setup/hidden/index.html" )
				, "updateHiddenValues();", "" } );
			header.helpSectionSet( this.context.menuCache.HELP_SECTION );
	
			this.page.add( this.header.build() );
			this.pageBuffer.append( this.page.build() );
		
		// either this has just been selected, is a re-invocation of this screen, or it's an 'old'
		// job that's been already been retrieved!
		LogfileSearchJob seek = (LogfileSearchJob)this.context.threadData.getSession().getCurrentJob();
		
		Job runningData = jobQueue.getInstance().getCurrentRunningData();
		// A job is queued only if this session's job is not already running, the session has no
		// finished job, and no other logfile job is queued.
		if ( runningData != null && runningData == seek )
		{
			// job already running in background on behalf of this session 
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( "browserSetup", "getDataSearching", "Job is already running!, do nothing" );
		}
		else if ( seek != null // if not null, then we've gotten our background data, don't run another test!
		|| jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ) == true ) 
		{
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( "browserSetup", "getDataSearching", "Job has finished running, or is in queue, do nothing" );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( "browserSetup", "getDataSearching", "Adding job to Queue" );
				
			// The temp configuration, keyed by user name, is where the search writes its results.
			// The job is queued only if the temp configuration was actually created.
			this.context.config.xmgr.addTemp( this.context.threadData.getSession().getUser().usernameGet(), this.logType, this.directoryPath, this.dbPort, this.dbName, this.dbUsername, this.dbPassword, DateFormatter2.parseInt( -1, this.dateFormat ) );
			
			if ( this.context.config.xmgr.getTemp( this.context.threadData.getSession().getUser().usernameGet() ) != null )
			{
				// Create my connection background job
				LogfileSearchJob connectionJob = new LogfileSearchJob( this.context.config, null, false );
				
				connectionJob.setUsername( this.context.threadData.getSession().getUser().usernameGet() );
				
				// apply their parameter inputs to the job
				connectionJob.setFilterStart( this.selection );
				connectionJob.setFilterGroup( this.logType );
				connectionJob.setFilterStop( this.directoryPath );
				connectionJob.setFilterFrequency( this.dateFormat );
				
				// indicate that we want the Searcher to use our Temp configuration!
				connectionJob.setUseTempLogs( true );				
				
				// add the job to the job queue
				jobQueue.getInstance().enqueue( connectionJob, true );
		
				// keep the current job in the session for the following page requests
				this.context.threadData.getSession().setCurrentJob( connectionJob );
			}
		}
	}
		
	
	/**
	 * Inform browser user that their configuration went wrong, and give them reasons why and perhaps
	 * some helpful suggestions on next steps as well.
	 */
	private void buildErrorPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = true;
		this.includeSubmitScript = false;
		this.includeFinishBlock = false;
		
		this.section.set( "Logfile Setup Incomplete" );
		
		String noteKey = toNoteKey( this.logType );
		String selectLabel = "";
		// The error help file is named after the type's note key. UNKNOWN.html is used when it is
		// missing, and a built-in message when that is missing too.
		String filename = "/help/logfiles/errors/"+noteKey+".html";
		
		// find the noted page, otherwise display an ERROR for this error page itself
		byte[] page = HelpPageLoader.getInstance().hasPage( filename ) ? HelpPageLoader.getInstance().getPageBytes( filename ) : null;
		if ( page == null )
		{
			page = HelpPageLoader.getInstance().getPageBytes( "/help/logfiles/errors/UNKNOWN.html" );
			if ( page == null )
			{
				selectLabel = "No known error conditions for ("+noteKey+")";
			}
			else
			{
				selectLabel = new String( page );
			}
		}
		else
		{
			selectLabel = new String( page );
		}
			
		this.selector.configure( selectLabel );
		this.section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	
	/**
	 * Enter the logfile configuration alias name
	 */
	private void buildAliasPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = true;
		this.includeFinishBlock = false;
		
		// set on-click to javascript
		this.scriptBuffer = new StringBuffer();
		this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		// The generated script puts the prompt back into the alias field when the field is left
		// empty. wipeEntry clears the field when it still shows the prompt.
		this.scriptBuffer.append( "function stuffDefault( s )\n{\n\tif ( s == \"" );
		this.scriptBuffer.append( "\")\n\t\tdocument.forms[0].alias.value=\"");
		this.scriptBuffer.append( ENTER_NAME_PROMPT );
		this.scriptBuffer.append( "\";\n}" );
		this.scriptBuffer.append( "\n\n" );
		this.scriptBuffer.append( "function wipeEntry( s )\n{\n\tif ( s == \"" );
		this.scriptBuffer.append( ENTER_NAME_PROMPT );
		this.scriptBuffer.append( "\")\n\t\tdocument.forms[0].alias.value=\"\";\n}" );
		this.scriptBuffer.append( "\n</SCRIPT>" );
		
		// start off w/ the default value of:
		String currentValue = ENTER_NAME_PROMPT;
		// When editing, the current alias is offered as the default name.
		if ( !this.selection.equals( NEW_CONFIG_OPTION ) )
		{
			// default value is the last applied alias value
			currentValue = this.context.config.xmgr.getAliasByUid( this.selection );
		}
		
		this.section.set( "Name This Logfile Configuration" );
		this.textEntry.set( "alias", "40", "form1", currentValue );
		this.textEntry.onclickSet( " onclick=\"wipeEntry( this.value );\" onchange=\"stuffDefault( this.value );\"" );

		this.dateField.configure( "Logfile configuration was successful." );
		
		this.section.add( "Status:", this.dateField.buildLabelHtml() );
		this.section.add( "Name:", this.textEntry.build() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	private void buildCompletedPage()
	{
		this.pageBuffer = new StringBuffer();
		this.showNavButtons = false;
		this.suppressBackButton = false;
		this.includeScriptBlock = false;
		this.includeSubmitScript = false;
		this.includeFinishBlock = true;
		
		this.section.set( "Configuration Completed" );
		
		this.selector.configure( "Logfile configuration saved successfully. <a class=\"bodylink1\" href=\"/logfiles/setup/index.html\">Click here</a> to add another logfile configuration." );
		this.section.add( "TOP", "Message:", "TOP", this.selector.buildLabelHtml() );
		
		this.pageBuffer.append( this.section.build() );
	}
	
	/**
	 * Hands the request to the remote or local logger when one applies. Otherwise it builds the
	 * wizard page and wraps it in the form, with its hidden fields, scripts and buttons chosen by
	 * the flags set by the build method.
	 */
	@Override
	public String getContent()
	{
		String msg = "build";
		
		// if we're a remote logger then we use this object's runtime
		// as a special remote caller for client side processing
		if ( this.context.config.product.isRemoteLogger() )
		{
			if ( this.remoteLogger == null )
			{
				this.remoteLogger = new browserLoggerRemote( this.context );
			}
			
			msg = this.remoteLogger.getContent();
		}
		else if ( this.context.config.product.isLocalLogger()
		&& this.context.config.localLoggerService.isAvailable() )
		{
			if ( this.localLogger == null )
			{
				this.localLogger = new browserLoggerLocal( this.context );	
			}
			
			msg = this.localLogger.getContent();
		}
		else
		{
			this.getData();
			
			// the searching page is already complete
			if ( this.searchStarted )
			{
				msg = this.pageBuffer.toString();
			}
			else
			{	
				// build the page with composed fields
				this.page.set( this.context.getProductName(), this.context.getProductType() );
				this.page.builtBySet( this.getClass(), "browserSetup", msg );
				
				if ( this.context.config.product.isAjaxSupported() )
				{
					this.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
					this.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
					this.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );
				}
				
				this.view.set( screens.getValue( PAGE_START), "title1", wfwBody.bgImage, "" );
	
				// automatically add the javascript that performs field validation before we submit upwards!
				addMasterScriptToPage();
				
				if ( redirectScript != null )
				{
					addOnLoadScript( redirectScript );
				}
				
				// append our custom Script block any time we had one prebuilt!
				if ( scriptBuffer != null )
				{
					this.view.add( scriptBuffer );
				}
				
				this.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
				
				// re-populate all pre-defined hiddens (conditionally)
				if ( hiddenFieldsBuffer.length() > 0 )
				{
					this.form.add( hiddenFieldsBuffer );
				}
				
				this.form.add( pageBuffer );
				
				if ( includeScriptBlock )
				{
					this.form.add( this.wrapper.build() );
				}
				
				if ( showNavButtons )
				{
					// if there's no place to go to from here, disable the button
					if ( currentPage == 1
					|| suppressBackButton )
					{
						this.form.add( this.helper.build( 2 ) );	
					}
					else
					{
						this.form.add( this.helper.build( this.context.getState() ) );	
					}
				}
				
				if ( includeSubmitScript )
				{
					this.form.add( this.tagBuilder.build() );
				}
						
				if ( includeFinishBlock )
				{
					this.form.add( fieldGroup.build() );
				}
				
				if ( currentPage == PAGE_DELETE_CONFIRM )
				{
					this.form.add( this.rowBuilder.build( this.context.getState() ) );
					// Yes is built with state 2 so it starts disabled. updateYesButton enables it
					// once the agreement box is ticked.
					this.form.add( this.cellBuilder.build( 2 ) );
				}
				if ( this.context.config.product.isAjaxSupported() )
				{
					StringBuffer ajaxScript = new StringBuffer();
					
					// tie the 'Submit' button to confirm.js
					ajaxScript.append( "\n<script language=\"javascript\">\n" );
					ajaxScript.append( "\tfor( var i =0; i <document.Form1.elements.length; i++ )\n" );
					ajaxScript.append( "\t{\n\t\tif( document.Form1.elements[i].value == \"Submit\" )\n" );
					ajaxScript.append( "\t\t{\n\t\t\tvar b = new ConfirmWidgetControl( document.Form1.elements[i] );\n" );
					// LOGGING_DISABLE_WARNING is inserted into a javascript string unescaped, so
					// it must not contain double quotes or line breaks.
					ajaxScript.append( "\t\t\tb.setStaticMessage( \"" + LOGGING_DISABLE_WARNING + "\" );\n" );
										
					ajaxScript.append( "\t\t}\n\t}\n" );
					ajaxScript.append( "</script>\n" );
					
					this.form.add( ajaxScript );
				}
				
				// ...and append *ALL* of the above to the page
				this.view.add( this.form.build() );
				this.page.add( this.view.build() );
				
				
				msg = this.page.build();
			}
		}
		
		return ( msg );
	}
	
	/**
	 * Render a value as the content of a double-quoted javascript string literal.
	 * Backslashes are doubled; quotes, markup and control characters become unicode escapes.
	 */
	private static String jsString( String in )
	{
		// String.valueOf turns null into the text "null", so null values reach the browser as that
		// word instead of failing.
		String s = String.valueOf( in );
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if ( c == '\\' )
			{
				sb.append( "\\\\" );
			}
			else if ( c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029 )
			{
				sb.append( String.format( "\\u%04x", (int)c ) );
			}
			else
			{
				sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Encode plain text for display inside html markup.
	 */
	private static String htmlText( String in )
	{
		String s = String.valueOf( in );
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only ASCII digits and lowercase letters after lowercasing. For example, "Squid 2.x"
	 * becomes "squid2x". in must not be null.
	 */
	public String toNoteKey( String in )
	{
		StringBuffer sb = new StringBuffer();
		
		// simplify the key
		String key = in.toLowerCase();
		
		for ( int i = 0; i < key.length(); i++ )
		{
			char c = key.charAt( i );
			// The range 48 to 57 is '0' to '9', and 97 to 122 is 'a' to 'z'.
			if ( ( c > 47 && c < 58 ) || ( c > 96 && c < 123 ) )
			{
				sb.append( c );
			}
		}
		
		return ( sb.toString() );
	}
	
	/**
	 * Check the size of compressed files (if any exist).  If the total
	 * exceeds a given threshold, then we return TRUE.
	 * 
	 * @return
	 */
	public boolean exceedsSizeLimit()
	{
		boolean result = false;
		
		if ( !ProxyType.isTmg( this.logType )
		&& !ProxyType.isMsde( this.logType ) 
		&& !ProxyType.isIsa( this.logType )
		&& !ProxyType.isWebSense( this.logType )
		&& !ProxyType.isWatchguard( this.logType )
		&& !ProxyType.isSqlServer( this.logType ) )
		{
			Vector v = FileUtils.listFiles2( this.directoryPath );
			
			String fileName = "";
			totalDirectoryBytes = 0;
			
			for ( int i = 0; i < v.size(); i++ )
			{
				fileName = (String)v.get( i );
				fileName = this.directoryPath + utilProductPaths.getFileSeparator() + fileName;
				
				// if this is a compressed file
				if ( CompressedFileHelper.isCompressed( fileName ) == true )
				{
					// increase our running compressed logfile collected size
					totalDirectoryBytes = totalDirectoryBytes + FileUtils.getFileSize( fileName );
					
					// The loop does not stop once the limit is passed, so the total always covers
					// every compressed file.
					if ( totalDirectoryBytes > MAX_UNCOMPRESSED_BYTES )
					{
						result = true;
					}
				}
			}
		}
		
		return ( result );
	}
	
	@Override
	public boolean isEnabled()
	{
		// Only administrators may use this page.
		return this.context.threadData.getSession().getUser().isAdmin();
	}
	
	/**
	 * In ajax mode, apply the configuration immediately when no job is running.
	 */
	@Override
	public void reset()
	{
		if ( this.context.config.product.isAjaxSupported() && !jobQueue.getInstance().isRunning() )
		{
			this.context.setImmediate();
		}
	}

	/**
	 * Send the logfile configuration storage file to all arrays.
	 */
	public void sendConfigurationToArrays()
	{	
		String xml = "<TOP>\n";
		
		List temp = new ArrayList();
		temp.add( this.context.config.xmgr.storageFileGet() );
		temp.add( array.getInstance().localGet().uniqueNameGet() ); // send our name to the array
		temp.add( this.context.config );
		temp.add( Integer.valueOf( 1 ) );
		
		xml += XmlCommandBuilder.buildStaticXmlCommand( "wc.utils.array.arrayUtilities", "transferFile", temp );
		
		// close root
		String cmd = xml + "</TOP>";
		
		if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( SOURCE_NAME, "sendConfigurationToArrays", "XML Command msg("+cmd+")" );
		
		ArrayDataRequest dr = new ArrayDataRequest( array.getInstance().arraysGet(), RequestEncoder.scriptRequest( cmd ) );
		dr.enableResponseLog();
		dr.run();
	}
}
