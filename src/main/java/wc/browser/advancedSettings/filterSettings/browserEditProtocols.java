/*
 * Serves the frame page for editing protocol definitions. initialize applies a posted delete or
 * save to the ProtocolManager's protocols, then saves the store, logs the change and asks
 * NetworkManager to reload block protocols. getContent returns one of several error-redirect
 * pages, or builds a page whose header links to the display and hidden sub-pages under the
 * editprotocols path. The title table is static and shared: the first context constructor that
 * finds it null builds and fills it, and later instances reuse it. Only administrators are
 * enabled.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.ProtocolManager;
import unnamed.DataSourceRegistry;
import unnamed.PropertyTable;
import unnamed.NetworkManager;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.ap.apProtocolData;
import wc.utils.list.listhackInterface;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserEditProtocols extends BrowserPage
{
	private static final String screenName	= "browserEditProtocols";

	/**
	 * Row indexes into the shared screen table; the title default and its resource key are stored
	 * at FIRST_INDEX, and both indexes are handed to the inherited applyPosition.
	 */
	private static final int FIRST_INDEX	= 0;
	private static final int SECOND_INDEX	= 1;

	/**
	 * Shared by every instance; it stays null until the first context constructor builds it, and
	 * later constructors reuse it untouched.
	 */
	public static PropertyTable screenBuilder = null;


	/**
	 * Blank constructor
	 */
	public browserEditProtocols()
	{
		// empty
	}


	/**
	 *   Constructor, set the context, set up the shared screen table once and create the controls
	 */
	public browserEditProtocols( WebApplication mcContext )
	{
		super.context = mcContext;

		// initialize screen table
		if( browserEditProtocols.screenBuilder == null )
		{
			browserEditProtocols.screenBuilder = new PropertyTable();

			// Runs before setupScreen, which then sizes the table from the inherited endPosition
			// and writes row FIRST_INDEX.
			applyPosition( browserEditProtocols.screenBuilder,
						   SECOND_INDEX,
						   FIRST_INDEX );

			setupScreen();
		}

		// Runs on every construction, unlike the table setup, so each instance gets its own page
		// and header objects.
		initControls();
	}


	/**
	 * Get values from screen configuration file
	 */
	private void setupScreen()
	{
		browserEditProtocols.screenBuilder.setPropertiesPath( "webServerBrowserScreens" );
		// Rows are allocated before setDefault and setKey, since both write into row FIRST_INDEX.
		browserEditProtocols.screenBuilder.allocateRows( endPosition );

		// Row FIRST_INDEX pairs a default title with the key that fillFromProperties looks up
		// under webServerBrowserScreens.
		browserEditProtocols.screenBuilder.setDefault( FIRST_INDEX, "Advanced Settings - Category Setup - Edit URLs" );

		browserEditProtocols.screenBuilder.setKey( FIRST_INDEX, "advancedsettings.categorysetup.editurls.title" );

		// set default values from resource file
		browserEditProtocols.screenBuilder.fillFromProperties();
	}

	/**
	 * Initialize the page and header controls
	 */
	private void initControls()
	{
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}

	/**
	 *   Initialize - apply the posted delete or save action to the protocol definitions
	 */
	@Override
	public void initialize() throws Exception
	{
		// figure out which action to take
		if( super.context.cgiParser.getParameter( "Delete" ).equalsIgnoreCase( "delete" ) )
		{
			// Delete branch: an id that matches no stored protocol finds null, so nothing is
			// removed, but the save, log and reload at the end still run.
			String protocolId = super.context.cgiParser.getProtocolId();

			apProtocolData theProtocol = ProtocolManager.getInstance().findProtocol( protocolId );

			if( theProtocol != null )
			{
				ProtocolManager.getInstance().removeProtocol( theProtocol );
			}
		}
		else if( super.context.cgiParser.getAction().equals( super.context.cgiParser.getSubmit() ) )
		{
			// Save branch, taken when the posted action equals the submit value; tcp, udp,
			// signatures and programs are the name attributes of the display page's textareas.
			String protocolId = super.context.cgiParser.getProtocolId();
			String protocolName = super.context.cgiParser.getProtocolName();
			String sectionName = super.context.cgiParser.getParameter( "sectionName" );
			String tcp = super.context.cgiParser.getParameter( "tcp" );
			String udp = super.context.cgiParser.getParameter( "udp" );
			String signatures = super.context.cgiParser.getParameter( "signatures" );
			String programs = super.context.cgiParser.getParameter( "programs" );

			// A fresh protocol object is built from the posted fields, with the literal "EMPTY" as
			// the last argument, before the add-or-replace choice below.
			apProtocolData theProtocol = apProtocolData.parse( protocolName,
															   sectionName,
															   tcp,
															   udp,
															   signatures,
															   programs,
															   "EMPTY" );

			// Adds when the id is "-1", the pulldown's create-new value, or when no stored
			// protocol has that id; otherwise the stored entry is replaced. Example: "-1" adds, an
			// id that findProtocol resolves replaces.
			if( protocolId.equals( "-1" ) || ( ( protocolId.equals( "-1" ) == false ) && ( ProtocolManager.getInstance().findProtocol( protocolId ) == null ) ) )
			{
				ProtocolManager.getInstance().addProtocol( theProtocol );
			}
			else
			{
				ProtocolManager.getInstance().replaceProtocol( protocolId, theProtocol );
			}
		}

		// Reached after either branch and also when neither matched, so every initialize call
		// saves, logs and reloads.
		ProtocolManager.getInstance().save();			// save it
		loggingEvent.system( "changes to the protocol definitions have been set" );

		NetworkManager.getInstance().reloadBlockProtocols();		// reload definitions
	}



	/**
	 *   Get content - build the frame page or redirect to an error page
	 */
	@Override
	public String getContent()
	{
		// The checks below are ordered: memory pressure first, then a locked default data source,
		// then the list states, and only then the normal page.
		String tempHtml = "";

		// check if in memory error
		if( OutOfMemoryNotifier.isBusy() == true )
		{
			browserErrorRedirect mcRedirect = new browserErrorRedirect( super.context );
			mcRedirect.redirectToMemoryPage();
			tempHtml = mcRedirect.getContent();
		}
		// check if database is locked
		else if( DataSourceRegistry.getInstance().getDefaultConfig().isLocked() == true )
		{
			browserErrorRedirect mcRedirect = new browserErrorRedirect( super.context );
			mcRedirect.redirectToSystemStatus();
			tempHtml = mcRedirect.getContent();
		}
		else if( listhackInterface.getInstance().hasListData() == false )
		{
			// With no list data the normal page is built at once, so the pending, enabled and
			// suspended checks below only apply when list data exists.
			StringBuilder mapPath = new StringBuilder();
			mapPath.append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editprotocols" ).append( "/" );

			tempHtml = buildPage( mapPath.toString() );
		}
		// pending list
		else if( listhackInterface.getInstance().isListChanged() == true )
		{
			// A pending list change redirects to system status, as a locked data source does.
			browserErrorRedirect mcRedirect = new browserErrorRedirect( super.context );
			mcRedirect.redirectToSystemStatus();
			tempHtml = mcRedirect.getContent();
		}
		else if( listhackInterface.getInstance().isListEnabled() == true )
		{
			browserErrorRedirect mcRedirect = new browserErrorRedirect( super.context );
			mcRedirect.redirectToDownloadSettings();
			tempHtml = mcRedirect.getContent();
		}
		else if( listhackInterface.getInstance().isListSuspended() == true )
		{
			browserErrorRedirect mcRedirect = new browserErrorRedirect( super.context );
			mcRedirect.redirectToUrlList();
			tempHtml = mcRedirect.getContent();
		}
		// regular screen
		else
		{
			StringBuilder mapPath = new StringBuilder();
			// Same path as the no-data branch, BASE_PATH/FILTER_PATH/editprotocols/, with no
			// leading slash, unlike the paths the display pages build.
			mapPath.append( WebMenuBuilder.BASE_PATH ).append( "/" ).append( WebMenuBuilder.FILTER_PATH ).append( "/" ).append( "editprotocols" ).append( "/" );

			tempHtml = buildPage( mapPath.toString() );
		}

		return( tempHtml );
	}


	/**
	 *   Build - build the content screen
	 */
	public String buildPage( String path )
	{
		String tempString = "";

		super.page.set( super.context.getProductName(),
						super.context.getProductType() );

		super.page.builtBySet( this.getClass(),
							   "browserEditProtocols",
							   "buildFrame" );

		// Only the second and third entries are filled, with link paths to the display and hidden
		// sub-pages: "x/editprotocols/" gives "x/editprotocols/display/index.html" and
		// "x/editprotocols/hidden/index.html" before toLinkPath.
		Object[] submitObjs = new Object[]
		{
			"",
			WebMenuBuilder.toLinkPath( path + "display/index.html" ),
			WebMenuBuilder.toLinkPath( path + "hidden/index.html" ),
			"",
			""
		};

		header.setPageInfo( "Edit Protocols",
							"title1",
							wfwBody.bgImage,
							submitObjs );

		header.helpSectionSet( WebMenuBuilder.BASE_PATH );

		// Called before header.build, so whatever it adds to the header is included in the HTML
		// built next.
		addMasterScriptToHeader();

		super.page.add( header.build() );

		tempString = super.page.build();

		return( tempString );
	}


	/**
	 *   isEnabled - return true if the current user is an administrator
	 */
	@Override
	public boolean isEnabled()
	{
		// Chained lookup of session, user and admin flag; both display pages apply the same check.
		return( super.context.threadData.getSession().getUser().isAdmin() );
	}
}
