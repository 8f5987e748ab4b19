/*
 * Renders an administrators-only page listing every session held by BrowserSessionManager, one
 * section per session. getContent first runs buildSessionSections, which walks the session map and
 * fills the shared section and selector components field by field. It appends each built section
 * to sessionsHtml, then wraps that text in the page body with the title and menus. Sessions
 * without a user show N/A or a notice for user-specific fields, and the group, report and chart
 * rows appear only for sessions that are not remote. Label text lives in a static PropertyTable
 * loaded once by the first instance.
 */
package wc.browser.administration.accessAccounts;

import java.util.Iterator;
import java.util.Map;

import unnamed.BrowserPage;
import unnamed.BrowserSession;
import unnamed.BrowserSessionManager;
import unnamed.DataLabel;
import unnamed.DateUtil;
import unnamed.LabelComponent;
import unnamed.LoginAttemptData;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserCurrentSessions extends BrowserPage
{
	private static final String CLASS_NAME = "browserCurrentSessions";

	/**
	 * Shown for fields that need a logged-in user or login tracking data the session lacks.
	 */
	private static final String NOT_AVAILABLE =	"N/A";

	// Textual data elements.
	private static final int TITLE						= 0;
	private static final int SESSION_ID_LABEL					= 1;
	private static final int SESSION_START_LABEL					= 2;
	private static final int CLIENT_IP_LABEL					= 3;
	private static final int LOGIN_LABEL					= 4;
	private static final int LOGIN_TIME_LABEL					= 5;
	private static final int LAST_PAGE_LABEL				= 6;
	private static final int ATTEMPTS_LABEL				= 7;
	private static final int TIMEOUT_LABEL					= 8;
	/**
	 * Count of text entries; each of the nine indices above names one slot in screenText, and the
	 * count is handed to applyPosition when the table is created.
	 */
	private static final int PROPERTY_COUNT					= 9;

	/**
	 * Replaced by a new buffer on each buildSessionSections call, so repeated getContent calls do
	 * not list sessions twice.
	 */
	private StringBuffer sessionsHtml				= null;

	// Page property table.
	public static PropertyTable screenText	= null;

	/*----------------------------------------------------------------------*/

	public browserCurrentSessions( )
	{}

	/**
	 * Binds the application context, loads the static screen text only if no earlier instance did,
	 * then creates the page, body, label and section components the builders reuse.
	 */
	public browserCurrentSessions( final WebApplication wsc )
	{
		super.context = wsc;

		// Only initialize the property file once.
		if ( screenText == null )
		{
			// Initialize the property table, then fill it using the
			// qualified keys.
			screenText = new PropertyTable( );
			applyPosition( screenText, PROPERTY_COUNT, 0 );
			initScreenText( );
		}

		createComponents( );
	}

	/*----------------------------------------------------------------------*/

	private void initScreenText( )
	{
		screenText.setPropertiesPath( "webServerBrowserScreens" );
		screenText.setPropertiesPath( endPosition );


		// Titles
		screenText.setDefault( TITLE, "Administration - Access Accounts - Current Sessions" );
		screenText.setKey( TITLE, "administration.accessaccounts.currentsessions.title" );

		// Labels
		screenText.setDefault( SESSION_ID_LABEL, "Session ID:" );
		screenText.setKey( SESSION_ID_LABEL, "administration.accessaccounts.currentsessions.info.sessionid" );
		screenText.setDefault( SESSION_START_LABEL, "Session Start Time:" );
		screenText.setKey( SESSION_START_LABEL, "administration.accessaccounts.currentsessions.info.sessionstarttime" );
		screenText.setDefault( CLIENT_IP_LABEL, "Client IP:" );
		screenText.setKey( CLIENT_IP_LABEL, "administration.accessaccounts.currentsessions.info.clientip" );
		screenText.setDefault( LOGIN_LABEL, "Login:" );
		screenText.setKey( LOGIN_LABEL, "administration.accessaccounts.currentsessions.info.login" );
		screenText.setDefault( LOGIN_TIME_LABEL, "Logged In At:" );
		screenText.setKey( LOGIN_TIME_LABEL, "administration.accessaccounts.currentsessions.info.logintime" );
		screenText.setDefault( LAST_PAGE_LABEL, "Last Page Viewed:" );
		screenText.setKey( LAST_PAGE_LABEL, "administration.accessaccounts.currentsessions.info.lastpageviewed" );
		screenText.setDefault( ATTEMPTS_LABEL, "Login Attempts:" );
		screenText.setKey( ATTEMPTS_LABEL, "administration.accessaccounts.currentsessions.info.attempts" );
		screenText.setDefault( TIMEOUT_LABEL, "Session Timeout:" );
		screenText.setKey( TIMEOUT_LABEL, "administration.accessaccounts.currentsessions.info.timeouttime" );

		// Now replace the defaults with the values from the property file.
		screenText.fillFromProperties( );
	}

	/*----------------------------------------------------------------------*/

	private void createComponents( )
	{
		// The exact component definitions (and hence the access methods) are
		// based on the data to be rendered to the html page.
		super.page				= new wfwPage( );
		super.body				= new wfwBody( );
		super.calendarRenderer	= new LabelComponent( );
		super.selector		= new DataLabel( );
		section				= new wfwSection( );
	}

	/*----------------------------------------------------------------------*/

	private void buildSessionSections() {

		final String methodName	= "getData";
		Map.Entry<?, ?>			sessionEntry;
		BrowserSession							session;
		browserUserAccountData		currentUser;
		LoginAttemptData           loginAttemptData;

		sessionsHtml =
			new StringBuffer( );


		for ( final Iterator<?> iterator =
				   BrowserSessionManager.getInstance( ).sessionIterator( );
				   iterator.hasNext( ); )
		{
			// Only the entry's value is used, cast to BrowserSession; the map key is ignored.
			sessionEntry = (Map.Entry<?, ?>) iterator.next( );

			session = (BrowserSession) sessionEntry.getValue( );

			// The shared section is set anew for each session, titled with its ID, filled field by
			// field, then built and appended at the end of the loop.
			section.set( "Session ID  - " + session.getSessionId() );


			// selector is shared: each value is configured and its label html built before the
			// next configure call.
			super.selector.configure(
				DateUtil.formatLongWithAmPm(
					session.getSessionStart( )
					) );

			section.add( screenText.getValue( SESSION_START_LABEL ), super.selector.buildLabelHtml( ) );

			super.selector.configure( session.getIpAddress( ) );

			section.add( screenText.getValue( CLIENT_IP_LABEL ), super.selector.buildLabelHtml( ) );

			currentUser = session.getCurrentUser( );
			// A session without a current user shows "User not authenticated", and its login time,
			// timeout and remote fields then show N/A.
			if ( currentUser == null )
			{
				super.selector.configure( "User not authenticated" );
			}
			else
			{
				super.selector.configure( currentUser.usernameGet( ) );
			}

			section.add( screenText.getValue( LOGIN_LABEL ), super.selector.buildLabelHtml( ) );

			if ( currentUser == null )
			{
				super.selector.configure( NOT_AVAILABLE );
			}
			else
			{
				super.selector.configure(
					DateUtil.formatLongWithAmPm(
						session.getUserTimestamp( ) ) );
			}

			section.add( screenText.getValue( LOGIN_TIME_LABEL ), super.selector.buildLabelHtml( ) );

			// The attempt count comes from login-abuse tracking, which a session may lack.
			loginAttemptData = session.getLoginAbuseTracking( );
			if ( loginAttemptData == null )
			{
				super.selector.configure( NOT_AVAILABLE );
			}
			else
			{
				super.selector.configure(
					"" + loginAttemptData.attemptCount( ) );
			}


			section.add( screenText.getValue( ATTEMPTS_LABEL ), super.selector.buildLabelHtml( ) );

			if ( currentUser == null )
			{
				super.selector.configure( NOT_AVAILABLE );
			}
			// A deletion mark of -2 means the session never times out.
			else if ( session.getDeletionMark( ) == -2L )
			{
				super.selector.configure( "never" );
			}
			else
			{
				// Any other deletion mark is shown as a date and time with AM/PM.
				super.selector.configure(
					DateUtil.formatLongWithAmPm(
						session.getDeletionMark( ) ) );
			}

			section.add( screenText.getValue( TIMEOUT_LABEL ), super.selector.buildLabelHtml( ) );

			if ( currentUser == null )
			{
				super.selector.configure( NOT_AVAILABLE );
			}
			else
			{
				// Shows the boolean as the text "true" or "false".
				super.selector.configure( "" + session.isRemote( ) );
			}

			section.add( "Remote Session:", super.selector.buildLabelHtml( ) );

             super.selector.configure(
				session.getLastPageViewed( ) );

		 	section.add( "TOP", screenText.getValue( LAST_PAGE_LABEL ), "TOP",
				super.selector.buildLabelHtml( ) );

            // Remote sessions skip the group, report and chart rows; for other sessions a missing
            // report or chart object shows an error paragraph instead of failing.
            if ( ! session.isRemote( ) ) {
                // Display the group data.
            	super.selector.configure( session.getValues( ).toString( ) );
             	section.add( "TOP", "Manage Groups and IDs:", "TOP",
             		super.selector.buildLabelHtml( ) );

            	// Display report details data.
            	final browserReportDetailsData details =
					session.getReportDetails( );
               if ( details == null ) {
                  super.selector.configure( "<p>ERROR: " +
							"browserReportDetailsData is null</p>" );
               } else {
                  super.selector.configure( details.toHtml(  ) );
               }
             	section.add(
             		"TOP", "Report Details Data:", "TOP",
						super.selector.buildLabelHtml( ) );

            	// Display chart details data.
            	final browserChartDetailsData chartDetails =
					session.getChartDetails( );
               if ( chartDetails == null ) {
                  super.selector.configure( "<p>ERROR: " +
							"browserChartDetailsData is null</p>" );
               } else {
                  super.selector.configure( chartDetails.toHtml(  ) );
               }
             	section.add(
             		"TOP", "Dashboard Chart Data:", "TOP",
						super.selector.buildLabelHtml( ) );
            }

		 	// The spacer closes this session's block before the built section is appended.
		 	section.addSpacer( );

		 	sessionsHtml.append( section.build( ) );
		}
	}

	/*----------------------------------------------------------------------*/

	@Override
	public String getContent( )
	{
		final String			methodName		= "build";

		// Do any preprocessing of data required by the page.
		buildSessionSections( );

		super.page.set( super.context.getProductName( ),
			super.context.getProductType( ) );

		super.page.builtBySet( getClass( ), CLASS_NAME,
			methodName );

		super.body.set( screenText.getValue( TITLE ), "title1",
			WebMenuBuilder.getMenuHtml( WebMenuBuilder.HIDDEN_KEY_ONE ),
			wfwBody.bgImage,
			super.context.sessionCache.getAccountMenuHtml( super.context.threadData.getSession().getCurrentUser(
																						).accountTypeGet( ) ) );

		addMasterScript( );
		// sessionsHtml must already be filled by buildSessionSections above; it is added after the
		// master script.
		super.body.add( sessionsHtml.toString( ) );
		super.page.add( super.body.build( super.context ) );
		return ( super.page.build( ) );
	}

	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	/*----------------------------------------------------------------------*/
	@Override
	public boolean isEnabled( )
	{
		// Only administrators may open this page; unlike the create page, no license feature is
		// checked.
		if ( super.context.threadData.getSession().getCurrentUser(
																				  ).isAdmin( ) == true )
		{
			return ( true );
		}
		else
		{
			return ( false );
		}
	}
}
