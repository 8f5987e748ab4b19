/*
 * Lets an admin set when Active Directory data is imported automatically and when a confirmation
 * email is sent. getContent first calls loadFormFields, which reads the stored schedule time and
 * email setting from adManager, preselects four pulldowns to match, and caches their HTML in
 * dayHtml, timeHtml and emailHtml for the form section. initialize takes the posted values back,
 * writes the schedule time and email choice to adManager and then persists them with
 * putConfiguration. The static screenText table is filled by the first instance built with a
 * context and shared by every later one.
 */
package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.CategoryConstants;
import unnamed.DateUtil;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;
import unnamed.PropertyTable;
import unnamed.OkMessageLabel;
import unnamed.SubmitButton;

import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Schedule Active Directory Import
 */
public class browserActiveDirectorySchedule 
    extends		BrowserPage 
{

	/**
	 * construct the web page description
	 */
	public				browserActiveDirectorySchedule() {}
	/**
	 * construct the web page description using specified context
	 * 
	 * @param context description of page with parsed cgi data
	 */
	public			    browserActiveDirectorySchedule	(	final WebApplication context )
	{
		super.context = context;
		
		// The label table is static, so only the first constructed page loads defaults and
		// property text; later pages reuse the filled table.
		if ( screenText == null )
		{
			screenText = new PropertyTable();
			// LABEL_COUNT works out to 6 slots, one per index from SCREEN_TITLE_INDEX (0) through
			// CONFIRM_INDEX (5).
			applyPosition( screenText, LABEL_COUNT, 0 );
			initScreenText();
		}
		initComponents();
	}

	/**
	 * Store the submitted schedule and confirmation email settings in the
	 * Active Directory configuration
	 * 
	 * @throws Exception if the configuration could not be stored
	 */
	@Override
	public void		initialize() throws Exception
	{
		final String	methodName = "putData";
		
		try
		{
			// The "yes"/"no" pulldown built in loadFormFields posts here, and the match ignores
			// case.
			if ( context.cgiParser.getParameter( context.cgiParser.getAutoUpdateKey() ).equalsIgnoreCase( "yes" ) )
			{
				// The hour-label pulldown posts under the day-of-week key and the AM/PM pulldown
				// under the hour key, matching the keys loadFormFields gives them; renaming either
				// key means changing both methods.
				final String		timeDescription = DateUtil.formatHourWithAmPm( 	context.cgiParser.getParameter( context.cgiParser.getDayOfWeekKey() ), 
						  											  				context.cgiParser.getParameter( context.cgiParser.getHourKey() ) );
				

				// The schedule is stored as the text produced from hour and AM/PM, while the "no"
				// branch stores -1, which loadFormFields reads as "no schedule".
				adManager.getInstance().schedTimeSet( timeDescription );
			}
			else
			{
				// no scheduled import
				adManager.getInstance().schedTimeSet( -1 );
			}
			
			// Whatever the email pulldown posted is handed to adManager unchanged.
			final String		value = context.cgiParser.getEmailValue();
			
			adManager.getInstance().emailConfirmationSet( value );

			// Both setters run before this single persist call, so a failure anywhere in the block
			// skips the save and ends in the catch.
			adManager.getInstance().putConfiguration();
			
		}
		catch ( Exception exception )
		{
			// Message and stack trace are logged separately, each only when error logging is
			// ready.
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr( PAGE_NAME, methodName, 
											"ERROR:Administration/URL List/Download was not applied properly." );

			if ( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace( PAGE_NAME, methodName, exception );

			// Rethrown so the caller sees that the settings were not stored.
			throw( exception );
		}
	}
	
	/**
	 * Place the screen field values into the visual components
	 * 
	 */
	private void	loadFormFields()
 	{
		// One pulldown object builds all four menus, so each menu's HTML is taken with build
		// before the next set call starts another.
		pulldown.set( context.cgiParser.getAutoUpdateKey(), "form1" );
		final String			yesno[] = CategoryConstants.getYesNoOptions();
		
		for ( int yy = 0; yy < yesno.length; ++yy ) pulldown.add( yesno[ yy ], yesno[ yy ] );
		
		// Any stored time of 0 or more preselects yesno[0] and -1 preselects yesno[1], so this
		// relies on getYesNoOptions listing the yes option first.
		if ( adManager.getInstance().schedTimeGet() > -1 )
		{
			pulldown.defaultSelectionSet( yesno[ 0 ] );
		}
		else
		{
			pulldown.defaultSelectionSet( yesno[ 1 ] );				
		}
		
		dayHtml = pulldown.build();

		DateUtil		dateUtil = new DateUtil();
		// setHourLabels turns the stored time into the hourText and ampmText used below as the
		// default hour and AM/PM selections.
		dateUtil.setHourLabels( adManager.getInstance().schedTimeGet() );
		
		timeHtml = new StringBuffer();
		
		pulldown.set( context.cgiParser.getDayOfWeekKey(), "form1" );

		final String[] 	hours = DateUtil.hourLabels;

		for ( int i = 0; i < hours.length; ++i ) pulldown.add( hours[ i ], hours[ i ] );
		pulldown.defaultSelectionSet( dateUtil.hourText );
		
		// The hour and AM/PM menus sit side by side in the two cells of one table row.
		timeHtml.append( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=30%>" );
		timeHtml.append( "<TR>" );
		timeHtml.append( "<TD ALIGN=LEFT>" );
		timeHtml.append( pulldown.build() );
		timeHtml.append( "</TD>" );
		
		pulldown.set( context.cgiParser.getHourKey(), "form1" );
		
		final String[] 	ampm = DateUtil.amPmLabels;
		
		for ( int a = 0; a < ampm.length; ++a ) pulldown.add ( ampm[ a ], ampm[ a ] );

		pulldown.defaultSelectionSet( dateUtil.ampmText );
		
		timeHtml.append( "<TD ALIGN=LEFT>" );
		timeHtml.append( pulldown.build() );
		timeHtml.append( "</TD>" );
		
		timeHtml.append( "</TR>" );
		timeHtml.append( "</TABLE>" );		
		
		// Entries are preselected by their second argument, so the defaults below must match those
		// texts exactly.
		pulldown.set( context.cgiParser.getEmailKey(), "form1" );
		
		pulldown.add( "0", "Never" );
		pulldown.add( "1", "Yes - When Errors" );
		pulldown.add( "2", "Yes - Always" );

		
		// Always is tested before errors-only, so it wins if adManager reports both.
		if ( adManager.getInstance().isEmailAlways() )
		{
			pulldown.defaultSelectionSet( "Yes - Always" );
		}
		else if ( adManager.getInstance().isEmailOnErrors() )
		{
			pulldown.defaultSelectionSet( "Yes - When Errors" );
		}
		else
		{
			pulldown.defaultSelectionSet( "Never" );
		}
		
		emailHtml = pulldown.build();		
	}

	/**
	 * build the import configuration web page
	 * 
	 * @return HTML for the import configuration page
	 */
	@Override
	public String		getContent()
	{
		loadFormFields();
		
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), PAGE_NAME, "build" );

		// The title comes from screenText, so a property value replaces the default set in
		// initScreenText.
		body.set( screenText.getValue( SCREEN_TITLE_INDEX ), 
				  "title1", 
				  WebMenuBuilder.toLinkPath( WebMenuBuilder.BACK_LINK ), 
				  wfwBody.bgImage, 
				  WebApplication.linkUtil.accountTypeLink( context.threadData.getSession().getUser().accountTypeGet() ) );
		addMasterScript();
		
		// build form
		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

		// These four hidden fields carry the menu path; the fourth points at the schedule link so
		// a submit returns to this screen.
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.BACK_LINK );
		form.add( hidden.build() );
		
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.DATA_LINK );
		form.add( hidden.build() );

		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), WebMenuBuilder.SUBMIT_LINK );
		form.add( hidden.build() );

		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L4 ), WebMenuBuilder.SCHEDULE_LINK );
		form.add( hidden.build() );

		// Only the section, automatic update, hour and confirmation labels are shown; the hour row
		// holds both the hour and AM/PM menus.
		section.set( screenText.getValue( SCREEN_SECTION_INDEX ) );

		section.add( screenText.getValue( AUTO_INDEX ), 		dayHtml );
		section.add( screenText.getValue( HOUR_INDEX ), 		timeHtml.toString() );
		section.add( screenText.getValue( CONFIRM_INDEX ), 	emailHtml );

		form.add( section.build() );
		
		// The submit button is enabled and given the click handler that submits the form.
		elementBase.configure( true, elementBase.onclickSubmitGet() );
		
		form.add( elementBase.build( context.getState() ) );

		// Two breaks leave space below the submit button.
		form.add( form.breakGet() ); form.add( form.breakGet() );

		body.add( form.build() );

		page.add( this.body.build( this.context ) );

		return( page.build() );
	}

	/**
	 * is this command allowed for the authenticated user
	 * 
	 * @return true if the user is an admin
	 */
	@Override
	public boolean	isEnabled()
	{ return( super.context.threadData.getSession().getUser().isAdmin() ); }

	/**
	 * is this section visible for the authenticated user
	 * 
	 * @return true if secondaries are configured
	 */
	@Override
	public boolean	isVisible()
	{ return( array.getInstance().hasSecondaries() ); }
		
	/**
	 * initialize the web components for this page
	 */
	private void initComponents()
	{
		// Unlike the other components, page, body and form are assigned through super, into fields
		// BrowserPage declares.
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		section = new wfwSection();
		textEntry = new wfwTextEntry();
		
		button = new wfwButton();
		elementBase = new SubmitButton();
		
		hidden = new wfwHidden();
		
		pulldown = new wfwPulldown();

		dateField = new OkMessageLabel();
		timeField = new WarningMessageLabel();
		counter = new ErrorMessageLabel();
	}
	
	/**
	 * Initialize the screen descriptions from a global perspective
	 */
	private void    initScreenText()
	{
		// Both path parts are set before any key, and every default and key is registered before
		// fillFromProperties, which needs them all in place.
		screenText.setPropertiesPath( "webServerBrowserScreens" );
		screenText.setPropertiesPath( endPosition );

		screenText.setDefault( SCREEN_TITLE_INDEX, 	"Advanced Settings - Groups and IDs - Import - Active Directory - Schedule" );
		screenText.setKey( SCREEN_TITLE_INDEX, 		"advancedsettings.gai.import.ad.schedule.title" );
		
		screenText.setDefault( SCREEN_SECTION_INDEX, "Schedule Active Directory Import" );
		screenText.setKey( SCREEN_SECTION_INDEX, 	"advancedsettings.gai.import.ad.schedule.section.title" );
		
		screenText.setDefault( AUTO_INDEX, "Automatic Update:" );
		screenText.setKey( AUTO_INDEX, "administration.urllist.download.auto.auto.label" );
		
		screenText.setDefault( DAY_INDEX, "Day of Week:" );
		screenText.setKey( DAY_INDEX, "administration.urllist.download.auto.day.label" );
		
		screenText.setDefault( HOUR_INDEX, "Hour:" );
		screenText.setKey( HOUR_INDEX, "administration.urllist.download.auto.hour.label" );
		
		screenText.setDefault( CONFIRM_INDEX, "Confirmation Email:" );
		screenText.setKey( CONFIRM_INDEX, "administration.urllist.download.auto.confirm.label" );
		
		// Runs once per table, so property changes are seen only when the static table is first
		// filled.
		screenText.fillFromProperties();
	}


	/** screen name for logging and debugging */
	private static final String		PAGE_NAME = "browserActiveDirectorySchedule";
	

	/** key for title string */
	private static final int		SCREEN_TITLE_INDEX = 0;
	/** key for section string */
	private static final int		SCREEN_SECTION_INDEX = SCREEN_TITLE_INDEX + 1;
	/** key for automatic update label */
	private static final int		AUTO_INDEX = SCREEN_SECTION_INDEX + 1;
	/** key for day of week label */
	private static final int		DAY_INDEX = AUTO_INDEX + 1;
	/** key for hour of day label */
	private static final int		HOUR_INDEX = DAY_INDEX + 1;
	/** key for confirmation email label */
	private static final int		CONFIRM_INDEX = HOUR_INDEX + 1;

	/** number of text fields in table */
	private static final int		LABEL_COUNT = CONFIRM_INDEX + 1;
	
	/** cached HTML */
	private String				dayHtml = null;
	/** cached HTML */
	private StringBuffer		timeHtml = null;
	/** cached HTML */
	private String				emailHtml = null;
	
	
	/** table of field descriptions */
	public static PropertyTable		screenText = null;
}
