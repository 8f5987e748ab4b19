/*
 * Builds the hidden data frame for the product update administration screen. Each getContent call
 * runs loadUpdateInfo, which reads update locations from the local version.txt. It then downloads
 * an update description over HTTP or FTP, with FTP also tried when HTTP fails, and parses its
 * key=value lines into the public fields. It compares the parsed version and build with the
 * installed license features to choose a status label. getContent then renders a section and a
 * script whose onload handler copies that HTML and form values into the sibling "display" frame.
 * The localized messages live in one static table that is shared by every instance.
 */
package wc.browser.administration.productUpdate;

import unnamed.BrowserPage;
import unnamed.ConfigFile;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DateUtil;
import unnamed.RequestTimer;
import unnamed.FileUtils;
import unnamed.FtpDownloader;
import unnamed.HttpDownloadTask;
import unnamed.DateFormatter2;
import unnamed.ProductVersion;
import unnamed.PropertyTable;
import unnamed.RotCipher;
import unnamed.StringUtil;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import static unnamed.WebApplication.sessionCache;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Only the constructor that takes a context sets context and calls createComponents.
 * loadUpdateInfo and getContent use both, so the no-argument constructor does not give a page that
 * can render.
 */
public class browserIndexHidden extends BrowserPage
{

	/**
	 * Used as the source tag in every log call and in builtBySet.
	 */
	private static final String logTag = "browserIndexHidden";

	// localized strings
	private static final int	ITEM_TITLE				= 0;

	/**
	 * Each MSG constant is a row index into messages. MSG_RESERVED follows the last real row and
	 * is passed to applyPosition together with ITEM_TITLE before any rows are allocated.
	 */
	private static final int	MSG_SECTION_LABEL		= 1;

	private static final int	MSG_STATUS_LABEL		= 2;

	private static final int	MSG_UP_TO_DATE			= 3;

	private static final int	MSG_UPDATE_AVAILABLE	= 4;
	/**
	 * The defaults of the three error rows contain their own property keys, so an untranslated
	 * error still shows which key is missing.
	 */
	private static final int	MSG_ERROR_REMOTE_STATUS	= 5;	//Error occurred during retriving file
	private static final int	MSG_ERROR_LOCAL_STATUS	= 6;	//Error updating local version
	/**
	 * This text is formatted with a link to the index page as argument {0} when the download fails
	 * or the file lacks a version and location.
	 */
	private static final int	MSG_ERROR_REMOTE_LOCATION = 7;	//Remote URL is invalid

	// infomation shown on the page
	private static final int	MSG_VERSION_LABEL		= 8;

	private static final int	MSG_RELEASE_DATE_LABEL	= 9;

	private static final int	MSG_FILE_LOCATION_LABEL	= 10;

	private static final int	MSG_FILE_SIZE_LABEL		= 11;

	private static final int	MSG_RELEASE_NOTES_LABEL	= 12;
	private static final int	MSG_COMMENTS_LABEL		= 13;

	private static final int	MSG_ACTION_LABEL		= 14;
	/**
	 * Formatted with the server alias name as {0} and shown as the upgrade warning when an update
	 * description was parsed.
	 */
	private static final int	MSG_NOTE				= 15;

	/**
	 * Marks the end of the row indices and is not given a message of its own.
	 */
	private static final int	MSG_RESERVED			= 16;




	/**
	 * statusText will display the status of the product version.
	 * statusContent holds the upgrade warning note.
	 */
	public String statusText = "";
	/**
	 * Set to the formatted note only when the parsed file has a version and at least one location.
	 * Otherwise it stays empty.
	 */
	public String statusContent = "";
	public String version = "";
	/**
	 * Replaced only by a BUILD line. The build comparison reads it through parseLong with a
	 * default of 0.
	 */
	public String build = "not applicable";
	public String releaseDate = "";
	public String httpLocation = "";
	public String ftpLocation = "";
	public String fileSize = "";
	public String checkSum = "";
	public String releaseNotes = "";
	/**
	 * Appended to rather than replaced, so several COMMENTS lines are joined with no separator.
	 */
	public String comments = "";
	/**
	 * Decides whether getContent adds the location, size, comments, button and note rows, and
	 * whether the script calls attachConfirmation.
	 */
	public boolean updateAvailable = false;

	/**
	 * Shared by every instance. It is filled once, by the first context constructor that finds it
	 * null, and later instances reuse it.
	 */
	public static PropertyTable messages = null;

	/** Creates new browserIndexHidden */
	public browserIndexHidden()
		{ // :browserIndexHidden:
		// Leaves context unset and creates no components.
		super();
		} // :browserIndexHidden:

	/**
	 *Description: Constructor
	 *@param      context: WebApplication
	 */
	public browserIndexHidden( WebApplication context )
		{ // :browserIndexHidden:
		super();
		// Must be set before getContent runs, because both loadUpdateInfo and getContent read
		// configuration and session data through context.
		super.context = context;
		updateAvailable = false;
		if ( messages == null )
			{ // messages == null
			messages = new PropertyTable();
			// applyPosition runs before loadMessages, which allocates endPosition rows, so the row
			// layout has to exist first.
			applyPosition( messages, MSG_RESERVED, ITEM_TITLE );
			loadMessages();
			} // messages == null
		// Every instance gets its own widgets, even though the message table is shared.
		createComponents();
		} // :browserIndexHidden:

	/**
	 *Description: loadMessages loads the messages shown on this page
	 *@return : void
	 */
	private void loadMessages()
		{ // :loadMessages:
		// Each row receives a default text and then a property key. fillFromProperties runs last,
		// after every row has a key.
		messages.setPropertiesPath( "webServerBrowserScreens" );
		messages.allocateRows( endPosition );
		messages.setDefault( ITEM_TITLE, "Administration - Product Update" );
		messages.setKey( ITEM_TITLE, "administration.productupdate.title" );
		messages.setDefault( MSG_SECTION_LABEL, "Product Updates" );
		messages.setKey( MSG_SECTION_LABEL, "administration.productupdate.section.label" );
		messages.setDefault( MSG_STATUS_LABEL, "Status:" );
		messages.setKey( MSG_STATUS_LABEL, "administration.productupdate.status.label" );
		messages.setDefault( MSG_UP_TO_DATE, "The product is currently up-to-date." );
		messages.setKey( MSG_UP_TO_DATE, "administration.productupdate.noupdatestatusdata.data" );
		messages.setDefault( MSG_UPDATE_AVAILABLE, "Product update available" );
		messages.setKey( MSG_UPDATE_AVAILABLE, "administration.productupdate.updatestatusdata.data" );
		messages.setDefault( MSG_ERROR_REMOTE_STATUS, "Error! administration.productupdate.errorverifyremotestatusdata.data" );
		messages.setKey( MSG_ERROR_REMOTE_STATUS, "administration.productupdate.errorverifyremotestatusdata.data" );
		messages.setDefault( MSG_ERROR_LOCAL_STATUS, "Error! administration.productupdate.errorverifylocalstatusdata.data" );
		messages.setKey( MSG_ERROR_LOCAL_STATUS, "administration.productupdate.errorverifylocalstatusdata.data" );
		messages.setDefault( MSG_ERROR_REMOTE_LOCATION, "Error! administration.productupdate.errorverifyremotelocationstatusdata.data" );
		messages.setKey( MSG_ERROR_REMOTE_LOCATION, "administration.productupdate.errorverifyremotelocationstatusdata.data" );
		messages.setDefault( MSG_VERSION_LABEL, "Version:" );
		messages.setKey( MSG_VERSION_LABEL, "administration.productupdate.version.label" );
		messages.setDefault( MSG_RELEASE_DATE_LABEL, "Release Date:" );
		messages.setKey( MSG_RELEASE_DATE_LABEL, "administration.productupdate.releasedate.label" );
		messages.setDefault( MSG_FILE_LOCATION_LABEL, "File Location:" );
		messages.setKey( MSG_FILE_LOCATION_LABEL, "administration.productupdate.filelocation.label" );
		messages.setDefault( MSG_FILE_SIZE_LABEL, "File Size:" );
		messages.setKey( MSG_FILE_SIZE_LABEL, "administration.productupdate.filesize.label" );
		messages.setDefault( MSG_RELEASE_NOTES_LABEL, "Release Notes:" );
		messages.setKey( MSG_RELEASE_NOTES_LABEL, "administration.productupdate.releasenotes.label" );
		messages.setDefault( MSG_COMMENTS_LABEL, "Comments:" );
		messages.setKey( MSG_COMMENTS_LABEL, "administration.productupdate.comments.label" );
		messages.setDefault( MSG_ACTION_LABEL, "Action:" );
		messages.setKey( MSG_ACTION_LABEL, "administration.productupdate.action.label" );
		messages.setDefault( MSG_NOTE, "<B>Note:</B> Upgrading to a new release of this product may cause an <B>automatic reboot of {0}</B>, if the upgrade package cannot access a required file that is locked. Please take this into consideration and schedule your upgrade time accordingly." );
		messages.setKey( MSG_NOTE, "Xadministration.productupdate.warning.note.data" );
		messages.fillFromProperties();
		} // loadMessages()

	/**
	 * createComponents
	 */
	private void createComponents()
		{ // :createComponents:
		// timeField is a warning label used for error and update-available status, dateField an OK
		// label used only for the up-to-date status, and selector a plain data label reused for
		// every value row.
		super.page = new wfwPage();
		super.body = new wfwBody();
		section = new wfwSection();
		super.button = new wfwButton();
		super.hidden = new wfwHidden();
		super.timeField = new WarningMessageLabel();
		super.dateField = new OkMessageLabel();
		super.selector = new DataLabel();
		super.linkNewWindow = new wfwLinkNewWindow();
		super.link = new wfwLink();
		} // :createComponents:

	/**
	 * Description: loadUpdateInfo reads the update locations from version.txt,
	 * downloads the product update information file and parses it.
	 */
	private void loadUpdateInfo()
		{//:loadUpdateInfo

		FileUtils fileUtils = null;
		ConfigFile updateFile = null;
		// version.txt is looked up under the product's db path and supplies the http= and ftp=
		// locations of the update description.
		ConfigFile configFile = new ConfigFile( utilProductPaths.createDbPath( "version.txt" ) );
		String localFile = "";

		fileUtils = new FileUtils();

		String  key			= "";
		String  value 		= "";
		String  httpFileLocation = null;
		String  ftpFileLocation = null;
		String str					= "";
		int	 iPos;
		RequestTimer	timer;

		// When version.txt cannot be opened, httpFileLocation stays null, so the final else branch
		// sets the same local error status again.
		if ( !fileUtils.openBufferedReader( configFile ) )
			{ // can't open version.txt
			timeField.configure( messages.getValue( MSG_ERROR_LOCAL_STATUS ) );
			statusText =  timeField.buildLabelHtml();
			}
			else
				{
				// str starts as "", so the first pass matches nothing and just reads the first
				// line. The loop ends when readLine2 returns null.
				while( str != null )
					{
					// The prefix test is case-insensitive. A later matching line replaces an
					// earlier one.
					if ( str.toLowerCase().startsWith("http=") )
						{
						httpFileLocation = StringUtil.getTokenIndex( str.trim(), "=", 2 );
						}
					else if ( str.toLowerCase().startsWith("ftp=") )
							{
							ftpFileLocation = StringUtil.getTokenIndex( str.trim(), "=",  2 );
							}
					str = fileUtils.readLine2( configFile );
					}
				fileUtils.closeBufferedReader( configFile );
				}

		// An ftp= line alone leads to the local error status, because the HTTP location is also
		// what names the local file.
		if ( (httpFileLocation != null) )
			{
			String[] commandArguments;
			boolean	 downloadSuccess = false;

			int  fileNameStart = httpFileLocation.lastIndexOf('/');
			if ( fileNameStart >= 0 )
				{
				localFile = httpFileLocation.substring( fileNameStart + 1 );
				}
			else
				{
				localFile = httpFileLocation;
				}
			localFile = utilProductPaths.createPath( cfsCfgMaster.categoryFile, localFile );


			//TRY HTTP WHEN CONFIGURED//
			if ( context.config.getUpdateProtocol().equals( "HTTP" ) )
			{
				// Runs only when the configured update protocol is exactly "HTTP".
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logTag, "getData", "BEGIN:HTTP" );
				String proxy = ( context.config.isProxyEnabled() ? "PROXY" : "N/A" );
				// The arguments are positional. Index 1 is the URL, which is reused in the
				// description, and index 8 is the local file the task writes.
				commandArguments = new String[] { "Manual",
									 httpFileLocation,
									 proxy,
									 context.config.getProxyAddress(),
									 "" + context.config.getProxyPort(),
									 context.config.getProxyLogin(),
									 context.config.getProxyPassword(),
									 context.config.getProxyDomain(),
									 localFile,
									 "product" };

				HttpDownloadTask httpTask = new HttpDownloadTask();
				httpTask.configure( commandArguments );
				httpTask.setDescription( "Downloading product update " + commandArguments[1] );
				// A false result here is what lets the FTP block below run as a fallback.
				downloadSuccess = httpTask.download();
				if ( !downloadSuccess )
				{
					if ( logging.getInstance().perrReady() ) logging.getInstance().perr( logTag, "getData", "ERROR:HTTP failed(" + httpFileLocation + ")" );
				}
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logTag, "getData", "END:HTTP" );
			}


			//TRY FTP BASED ON USER CONFIG. ALSO TRY FTP AS A FALLBACK IF HTTPCLIENT FRAMEWORK FAILS WHILE TRYING TO DOWNLOAD HTTP//
			if ( ftpFileLocation != null && ( context.config.getUpdateProtocol().equals("FTP") || ( context.config.getUpdateProtocol().equals("HTTP") && !downloadSuccess) ) )
			{
				// Reached when FTP is the configured protocol or the HTTP attempt failed, and only
				// when version.txt had an ftp= line.
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logTag, "getData", "BEGIN:FTP" );
				// Login and password pass through rot13Alt before use, and the port falls back to
				// "21" through valueOrDefault. Index 7 is the remote path shown in the
				// description.
				commandArguments = new String[] { "Manual",
									 context.config.getFtpServer(),
									 context.config.getFtpBoundAddress(),
									 DateFormatter2.valueOrDefault( "21", context.config.getFtpBoundPort() ),
									 RotCipher.rot13Alt( context.config.getFtpLogin() ),
									 RotCipher.rot13Alt( context.config.getFtpPassword() ),
									 "PASSIVE",
									 ftpFileLocation,
									 localFile,
									 "product" };

				FtpDownloader ftpTask = new FtpDownloader();
				ftpTask.configure( commandArguments );
				ftpTask.setDescription( "Downloading product update " + commandArguments[7] );
				downloadSuccess = ftpTask.download();
				if ( !downloadSuccess )
				{
					if ( logging.getInstance().perrReady() ) logging.getInstance().perr( logTag, "getData", "ERROR:FTP failed(" + ftpFileLocation + ")" );
				}
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logTag, "getData", "END:FTP" );
			}

			// With any protocol setting other than "HTTP" or "FTP", downloadSuccess stays false
			// and the download-failed branch runs.
			if ( downloadSuccess )
			{
			// Started before the file is opened and reported in the timing log after parsing.
			timer = new RequestTimer();
			updateFile = new ConfigFile( localFile );
			if ( !fileUtils.openBufferedReader( updateFile ) )
			{ // can't open the downloaded file
				timeField.configure( messages.getValue( MSG_ERROR_REMOTE_STATUS ) );
				statusText =  timeField.buildLabelHtml();
			} // can't open the downloaded file
			else
			{ // opened the downloaded file
				str = "";
				key = "";
				value= "";

				// Blank lines, "#" lines and lines whose "=" is missing or comes first are
				// skipped. Lines are not trimmed, so "VERSION =1" produces the key "VERSION " and
				// falls through to the unknown-key log.
				for ( str = ""; str != null; str = fileUtils.readLine2( updateFile ) )
				{ // loop until not at end of file
				// skip comments and empty lines
				if ( str.equals( "" )
				|| str.startsWith( "#" )
				|| (str.indexOf("=") <= 0)
				)
				{ // continue
				}
				else
				{ // not a blank line or comment
				// Parse "key=value" into parts
						iPos = str.indexOf("=");
						if (iPos > 0)
						{ // text to left and right of the '='
						// The split happens at the first "=", so for "SIZE=1048576" the key is
						// "SIZE" and the value is "1048576". Any later "=" stays in the value.
						key= str.substring( 0, iPos );
						value 			= str.substring( iPos + 1, str.length() );
						}
				// Keys are matched case-sensitively. A repeated key overwrites the earlier value,
				// except COMMENTS.
				if ( key.equals( "VERSION" ) )
				{
					version = value;
				}
				else if ( key.equals( "BUILD" ) )
				{
					build = value;
				}
				else if ( key.equals( "RELEASE_DATE" ) )
				{
					releaseDate = value;
				}
				else if ( key.equals( "DOWNLOAD" ) )
					{
						httpLocation= value;
						ftpLocation = "ftp://" + context.config.getFtpServer() + httpLocation.substring( new String( "http://updates.company.example").length(), httpLocation.length() );
					}
				else if ( key.equals( "HTTP" ) )
					{
						httpLocation= value;
					}
				else if( key.equals( "FTP" ) )
					{
						// The value is appended directly after the server name, so it needs its
						// own leading "/".
						ftpLocation = "ftp://" + context.config.getFtpServer() + value;
					}
				else if ( key.equals( "SIZE" ) )
				{
					fileSize= value;
				}
				else if ( key.equals( "CHECK_SUM" ) )
				{
					checkSum = value;
				}
				else if ( key.equals( "RELEASE_NOTES" ) )
				{
					releaseNotes = value;
				}
				else if ( key.equals( "COMMENTS" ) )
				{
					comments += value;
				}
				else
				{
					// Unrecognized keys are logged and ignored, so extra lines do not stop
					// parsing.
					if ( logging.getInstance().perrReady() ) logging.getInstance().perr( logTag, "getData", "ERROR: Unknown keyword(" + key + ")->(" + value + ")" );
				}
				} // not a blank line or comment
			} // loop until not at end of file
			fileUtils.closeBufferedReader( updateFile );
			// The downloaded copy is deleted once parsed. Only the fields keep its data.
			FileUtils.deleteFile( localFile );

		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "VERSION(" + version+ ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "VERSION(" + build+ ")" );
		// parseLong gets -1 as its default here, the same default getContent uses to decide
		// whether to show the detail rows.
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "RELEASE DATE(" + DateUtil.formatLongWithAmPm( DateFormatter2.parseLong( -1, releaseDate ) ) + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "HTTP FILE LOCATION(" + httpLocation + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "FTP FILE LOCATION(" + ftpLocation + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "FILE Size(" + fileSize + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "CHECK_SUM(" + checkSum + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "RELEASE NOTES(" + releaseNotes + ")" );
		if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "COMMENTS(" + comments + ")" );
		if ( logging.getInstance().pminReady() ) logging. getInstance().pmin( logTag, "getData", "Time to parse update file (" + timer.describe() + ")" );



		// The file counts as an update description only when it supplied a VERSION and at least
		// one of the HTTP, FTP or DOWNLOAD locations.
		if (   !version.equals( "" )
			&& (   !httpLocation.equals( "" )
				|| !ftpLocation.equals( "" )
			   )
		)
			{ // something's there!
			// The note is built before the comparison and shown only when an update is available.
			selector.configure( utilProperties.format( messages.getValue( MSG_NOTE ), new Object[] { context.config.getServerAliasName() } ) );
			statusContent = selector.buildLabelHtml();

			// check version to see if current server version is up-to-date

			if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "Versions:current(" + cfsCfgMaster.licenseFeatures.getVersion()+ ")" + "available(" + version + ")" );
			if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "Builds:current(" + cfsCfgMaster.licenseFeatures.getBuild()+ ")" + "available(" + build + ")" );

			// The version is compared first, and the build only when the version is not greater.
			// For example, with equal versions, installed build "1200" and file build "1250" give
			// 1250 > 1200, so an update is reported.
			if ( ProductVersion.isVersionGreater( version, cfsCfgMaster.licenseFeatures.getVersion() ))
				{
					updateAvailable = true;
					timeField.configure( messages.getValue( MSG_UPDATE_AVAILABLE ) );
					statusText =  timeField.buildLabelHtml();
					if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "There is a product update available. The product version is not current." );
					// Also records a system event, so each page load that finds a newer version
					// logs one.
					loggingEvent.system( "A product update is available. Current version is " + cfsCfgMaster.licenseFeatures.getVersion() + " and update is version " + version + ".");
				}
				else if (  DateFormatter2.parseLong( 0, build ) > DateFormatter2.parseLong( 0, cfsCfgMaster.licenseFeatures.getBuild() ) )
				{
					updateAvailable = true;
					timeField.configure( messages.getValue( MSG_UPDATE_AVAILABLE ) );
					statusText =  timeField.buildLabelHtml();
					if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "There is a product update available. The product build is not current." );
					loggingEvent.system( "A product update is available. Current build is " + cfsCfgMaster.licenseFeatures.getBuild() + " and update is build " + build + ".");
				}
				else
				{
					// Only this branch uses dateField, the OK-styled label.
					updateAvailable = false;
					dateField.configure( messages.getValue( MSG_UP_TO_DATE ) );
					statusText = dateField.buildLabelHtml();
					if ( logging.getInstance().pdebugReady() ) logging. getInstance().pdebug( logTag, "getData", "There is no product update available. The product is current." );
				}
			}
			else
			{ // the downloaded file is not a product update information file
				updateAvailable = false;
				// Double quotes in the link markup are replaced with single quotes before it is
				// inserted into the message.
				link.set( "click here", sessionCache.toLinkPath( "/" + sessionCache.rootFolder + "/" + sessionCache.pageFolder + "/index.html") );
				timeField.configure( utilProperties.format( messages.getValue( MSG_ERROR_REMOTE_LOCATION ), new Object[]{ link.build().replace("\"", "'") } ) );
				statusText =  timeField.buildLabelHtml();
				if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logTag, "getData", "File downloaded not a product update information file." );
			}
			} // opened the downloaded file
			}
			else
				{ // download failed
				// Shares its message and link with the branch for a file without version and
				// location. Unlike that branch, it leaves updateAvailable unchanged.
				link.set( "click here", sessionCache.toLinkPath( "/" + sessionCache.rootFolder + "/" + sessionCache.pageFolder + "/index.html") );
				timeField.configure( utilProperties.format( messages.getValue( MSG_ERROR_REMOTE_LOCATION ), new Object[]{ link.build().replace("\"", "'") } ) );
				statusText =  timeField.buildLabelHtml();
				} // download failed
			}
			else
				{ // null == httpFileLocation
				// Reached when version.txt could not be read or had no http= line.
				timeField.configure( messages.getValue( MSG_ERROR_LOCAL_STATUS ) );
				statusText =  timeField.buildLabelHtml();
				} // null == httpFileLocation
		} //:loadUpdateInfo()

	/**
	 * Description: initialize has nothing to configure for this page.
	 *@return :void
	 */
	@Override
	public void initialize()
		{ // initialize()
		} // initialize()

	/**
	 *
	 *@return :String
	 */
	@Override
	public String getContent()
		{ // :getContent:
		// -------------------------------------------------------
		// -- Load the status file.
		// -------------------------------------------------------
		loadUpdateInfo();
		// loadUpdateInfo has just run. The fields are never reset, so a second call on the same
		// instance keeps earlier values the new file lacks and appends to comments again.
		StringBuffer buffer = new StringBuffer();
		try
		{
		// The response is marked as HTML before any markup is built.
		context.responseHeaders.setHtml( context.getServerVersion(), true, false );
		page.set( context.getPageStyle(), context.getPageTitle() );
		page.builtBySet( this.getClass(), logTag, "build" );
		buffer.append( page.buildHiddenFrameHeader() );
		//
		section.set(messages.getValue( MSG_SECTION_LABEL ) );
		// The status row is always shown, whatever the outcome of loadUpdateInfo.
		section.add( "TOP", messages.getValue( MSG_STATUS_LABEL ), "TOP", statusText );

			// The version, build, date and notes rows appear only when the release date parses to
			// a positive value.
			long lReleaseDate = DateFormatter2.parseLong( -1, releaseDate );

			if ( lReleaseDate > 0 )
			{
				selector.configure( htmlText( version ) );
				section.add( messages.getValue( MSG_VERSION_LABEL ), selector.buildLabelHtml() );

				selector.configure( htmlText( build ) );
				section.add( "Build:", selector.buildLabelHtml() );

				selector.configure( DateUtil.formatLongWithAmPm( lReleaseDate ) );
				section.add( messages.getValue( MSG_RELEASE_DATE_LABEL ), selector.buildLabelHtml() );

				// The escaped release notes serve both as the link text and as the target that
				// opens in a new window.
				linkNewWindow.set( htmlText( releaseNotes ), htmlText( releaseNotes ) );
				section.add( messages.getValue( MSG_RELEASE_NOTES_LABEL ), linkNewWindow.build() );

			}

		if( updateAvailable )
			{
				StringBuffer sb = new StringBuffer();

				//Determine HTTP File Location String
				if ( httpLocation.length() > 70 )
				{
					// URLs over 70 characters are shortened to the first 40, "...", and the last
					// 27. A 100-character URL shows characters 0–39 and 73–99, while the link
					// target stays whole.
					sb.append( httpLocation.substring( 0, 40 ) );
					sb.append( "..." );
					sb.append( httpLocation.substring( (httpLocation.length() - 27), httpLocation.length() ) );
				}
				else
				{
					sb.append( httpLocation );
				}
				linkNewWindow.set( htmlText( sb.toString() ), htmlText( httpLocation ) );
				section.add( "HTTP Location:", linkNewWindow.build() );

				if ( ftpLocation.length() > 0 )
				{
					// The buffer is cleared and reused for the FTP text, which is shown as a label
					// rather than a link.
					sb.delete( 0, sb.length() );
					if ( ftpLocation.length() > 70 )
					{
						sb.append( ftpLocation.substring( 0, 40 ) );
						sb.append( "..." );
						sb.append( ftpLocation.substring( (ftpLocation.length() - 27), ftpLocation.length() ) );
					}
					else
					{
						sb.append( ftpLocation );
					}

					selector.configure( htmlText( sb.toString() ) );
					section.add( "FTP Location:", selector.buildLabelHtml() );
				}

				// The raw SIZE value is passed to formatBytes before escaping.
				selector.configure( htmlText( StringUtil.formatBytes( fileSize ) ) );
				section.add( messages.getValue( MSG_FILE_SIZE_LABEL ), selector.buildLabelHtml() );

				//Display comments only if they have a value.
				if ( !comments.equals("") )
				{
					selector.configure( htmlText( comments ) );
					section.add( messages.getValue( MSG_COMMENTS_LABEL), selector.buildLabelHtml() );
				}

				// The button submits to the current script name, and its onclick is replaced with
				// the button's popup handler.
				button.set( context.cgiParser.getScriptName(), "Update Now","buttonL", "Submit");
				button.onclickSet( button.onclickPopupGet() );
				section.add( messages.getValue( MSG_ACTION_LABEL ), button.build() );

				// upgrade warning note
				section.add( "TOP", "10", "", "TOP", "90", statusContent );
			}

		// The script is the frame's real payload. It writes into the display frame, because this
		// frame's own body only holds a placeholder text.
		buffer.append( "\n" );
		buffer.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
		buffer.append( "\n" );
		buffer.append( "\tfunction updateDisplay ()\n" );
		buffer.append( "\t{\n" );
		buffer.append( "\t\tvar obj = " );
		// Looks up the STATUS element in the parent frame named display. That frame must define
		// Form1 with the four fields set below.
		buffer.append( "parent.display.document.getElementById ( \"" );
		buffer.append( "STATUS" );
		buffer.append( "\" );" );
		buffer.append( "\n\t\tif ( obj )\n\t\t{\n\t\t\tobj.innerHTML = \"" );
		// jsString escapes the section HTML so it fits inside the double-quoted JavaScript
		// literal.
		buffer.append( jsString( section.build() ) );
		buffer.append( "\";\n\t\t\tparent.display.document.Form1.HTTP_FILE_LOCATION.value=\"" );
		buffer.append( jsString( httpLocation ) );
		buffer.append( "\";\n\t\t\tparent.display.document.Form1.FTP_FILE_LOCATION.value=\"" );

		if ( !ftpLocation.equals( "" ) )
		{
			buffer.append( jsString( ftpLocation.substring ( new String( "ftp://" + context.config.getFtpServer() ).length(), ftpLocation.length() ) ) );
		}
		else
		{
			buffer.append( jsString( ftpLocation ) );
		}
		buffer.append( "\";\n\t\t\tparent.display.document.Form1.FILE_SIZE.value=\"" );
		buffer.append( jsString( fileSize ) );
		buffer.append( "\";\n\t\t\tparent.display.document.Form1.CHECK_SUM.value=\"" );
		buffer.append( jsString( checkSum ) );

		if ( updateAvailable )
		{
			// attachConfirmation is called only when an update is available.
			buffer.append( "\";\n\t\t\tparent.display.attachConfirmation();\n\t\t}\n" );
		}
		else
		{
			buffer.append( "\";\n\t\t}\n" );
		}
		// When STATUS is not found yet, for example because the display frame has not loaded, this
		// frame reloads itself after 500 ms and retries.
		buffer.append( "\t\telse\n\t\t{\n\t\t\tsetTimeout( \"location.reload( true );\", 500 );\n\t\t}\n" );
		buffer.append( "\t}\n" );
		// The normal page sets DONE to 'true'. The error page below sets it to '&nbsp;' instead.
		buffer.append( "var DONE='true';\n" );
		buffer.append( "</SCRIPT>" );
		buffer.append( "\n" );
		buffer.append( "<BODY BGCOLOR=white onload=\"updateDisplay();\">" );
		buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
		buffer.append( "This is a hidden \"data\" frame." );
		buffer.append( "</CENTER>" );
		buffer.append( "</BODY>\n" );
		buffer.append( "</HTML>\n" );
		} // try
		catch ( Exception e )
		{
			// Any exception while building discards the partial output and returns a bare frame
			// with no updateDisplay call, so the display frame is left unchanged.
			if ( logging.getInstance().perrReady() ) logging. getInstance().perrStackTrace( logTag, "build", e );

			buffer = new StringBuffer();

			page.set( context.getPageStyle(), context.getPageTitle() );
			page.builtBySet( this.getClass(), logTag, "build" );
			buffer.append( page.buildHiddenFrameHeader() );

			buffer.append( "\n" );
			buffer.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n" );
			buffer.append( "var DONE='&nbsp;';\n" );
			buffer.append( "</SCRIPT>\n" );
			buffer.append( "<BODY BGCOLOR=white>" );
			buffer.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
			buffer.append( "This is a hidden \"data\" frame." );
			buffer.append( "</CENTER>" );
			buffer.append( "</BODY>\n" );
			buffer.append( "</HTML>\n" );

		}// catch

		return buffer.toString();
		} // :getContent:

	/**
	 * Replaces the five HTML special characters with entities and returns null for null. For
	 * example, "a<b" becomes "a&lt;b".
	 */
	private static String htmlText( String value )
	{
		if ( value == null ) return null;
		StringBuilder out = new StringBuilder( value.length() );
		for ( char c : value.toCharArray() )
		{
			switch ( c )
			{
				case '&': out.append( "&amp;" ); break;
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '"': out.append( "&quot;" ); break;
				case '\'': out.append( "&#39;" ); break;
				default: out.append( c );
			}
		}
		return out.toString();
	}

	private static String jsString( StringBuffer value )
	{
		// Lets the StringBuffer returned by section.build go through the same escaping.
		return jsString( value.toString() );
	}

	private static String jsString( String value )
	{
		if ( value == null ) return null;
		StringBuilder out = new StringBuilder( value.length() );
		for ( char c : value.toCharArray() )
		{
			if ( c == '\\' ) out.append( "\\\\" );
			else if ( c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029' )
				out.append( String.format( "\\u%04X", (int) c ) );
			else out.append( c );
		}
		return out.toString();
	}

	@Override
	public boolean isEnabled()
	{
		// The page is enabled only for sessions whose user is an admin.
		return context.threadData.getSession().getUser().isAdmin();
	}

	} // browserIndexHidden
