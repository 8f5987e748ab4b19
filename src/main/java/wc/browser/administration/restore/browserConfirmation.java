package wc.browser.administration.restore;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.NoButton;
import unnamed.YesButton;
import unnamed.LabelComponent;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Web Caretaker browser for Item: Administration - Restore - Confirmation.
 */
public class browserConfirmation
		extends BrowserPage
{
	//===========================================================================
	//	Private Constants
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Class Constants
	//---------------------------------------------------------------------------
	
	/**
	 * Log Tag.
	 */
	private static final	String		logTag	= "browserConfirmation";
	
	/**
	 * Zero Constant.
	 */
	private static final	int		ZERO	= 0;
	
	/**
	 * One Constant.
	 */
	private static final	int		ONE		= 1;

	
	//===========================================================================
	//	Private Members
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Instance Private Members
	//---------------------------------------------------------------------------

	/**
	 * Buffer Used for Building HTML Page.
	 */
	private	StringBuffer						buffer = null;

	
	//===========================================================================
	//	Protected Members
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Class Protected Members
	//---------------------------------------------------------------------------

	/**
	 * Template Table Object.
	 */
	public	static	PropertyTable			pageTemplate = null;
	

	//===========================================================================
	//	Public Methods
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Constructors & Initializers
	//---------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 */
	public browserConfirmation()
	{
	}
	
	/**
	 * Constructor.
	 */
	public browserConfirmation (
		WebApplication context )
	{
		//	Initialize Master Objects.
		super.context = context;
	
		//	Initialize Buffer Object.
		buffer = new StringBuffer ();

		//----------------------------------------------------------------------
		//	Initialize Template Object.
		//----------------------------------------------------------------------
		
		//	Check For Uninitialized Template.
		if ( pageTemplate == null )
		{
			//	Initialize Template Table.
			pageTemplate	= new PropertyTable ();

			//	Set The Table Position.
			applyPosition( pageTemplate, ONE, ZERO );

			//	Build The Table Template.
			buildTemplate ();
		}
		
		//	Initialize Components.
		initComponents ();
	}

	/**
	 * Build the template.
	 */
	private void buildTemplate ()
	{
		//	Set The table Dimesions.
		pageTemplate.setPropertiesPath ( "webServerBrowserScreens" );
		// The row count comes from the inherited endPosition, and only row 0 (the page title) is
		// filled below.
		pageTemplate.allocateRows ( endPosition );

		//	Configure Template Position: Page Title.
		pageTemplate.setDefault ( 0, "Administration - Restore - Confirmation" );
		// This property key also names the title row of the results page, so a change to the key
		// in the property file affects both pages.
		pageTemplate.setKey ( 0, "administration.restore.submit.confirmation.title" );
		
		//	Set The Attributes From The Property File.
		pageTemplate.fillFromProperties ();
	}

	/**
	 * Initialize components.
	 */
	private void initComponents()
	{
		//	Initialize Master Objects.
		page				= new wfwPage ();
		// The component fields are inherited from BrowserPage. Each page instance gets fresh
		// objects, while pageTemplate stays shared across instances.
		form				= new wfwForm ();
		selector			= new DataLabel ();
		section				= new wfwSection ();
		dateField			= new OkMessageLabel ();
		timeField			= new WarningMessageLabel ();
		counter				= new ErrorMessageLabel ();
		fieldGroup			= new CloseButton ();
		view				= new ErrorPopup ();
		calendarRenderer	= new LabelComponent ();
		selector			= new DataLabel ();
		cellBuilder			= new YesButton ();
		rowBuilder			= new NoButton ();
	}

	/**
	 * Initialize the table.
	 */
	@Override
	public void initialize()
	{
		// The method name is only used as a label in the debug log. This method reads no request
		// data and starts no job.
		String		methodName = "putData";

		//	Log Debug Message: Begin.
		if ( logging.getInstance ().pdebugReady () )
		logging.getInstance ().pdebug
			(	logTag,
				methodName,
				"CRH:" + "BEGIN" );
	}

	/**
	 * Build the HTML Output.
	 * @return the page HTML
	 */
	@Override
	public String getContent()
	{
		// This name is only a label for the log messages and the page's builtBy marker.
		String	methodName = "build";

		//	Log Minor Message: Method Begin.
		if ( logging.getInstance ().pminReady () )
			logging.getInstance ().pmin
				(	logTag,
					methodName,
					"BEGIN..." );

		//-------------------------------------------------------------------
		//	Set The Component Index Values.
		//-------------------------------------------------------------------

		//	Set The HTML Page Objects.
		page.set (	context.getProductName(),
					context.getProductType() );
		// This records which class and method produced the page, so the generated HTML can be
		// traced back to this code.
		page.builtBySet (	getClass(),
							logTag,
							methodName );

		//	See if a View object should be used.
		view.set ( pageTemplate.getValue(0), "title1", "", wfwBody.bgImage,
				"" );

		//	Add the standard "master" debugger menu.
		this.addMasterScriptToPage();

		// The form has no action target, so the buttons below can only act on the client side.
		form.set ( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone,
				"NONE" );

		//	Add a section header.
		section.set("Restore Confirmation");

		// The warning text is shown through a StatusLabel in the section's wide column.
		timeField.configure("Are you sure you wanna be screwing around with this stuff, pal?");

		// The first column holds only a spacing character, and the message goes in the column
		// given the "99" value.
		section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", timeField.buildLabelHtml());

		//	Build the page's section.
		form.add(section.build());

		// The Yes button gets the close-popup click handler from cellBuilder.
		cellBuilder.configure(cellBuilder.onclickCloseGet());
		form.add(cellBuilder.build());

		// The No button is configured from cellBuilder's close handler, not from its own.
		rowBuilder.configure(cellBuilder.onclickCloseGet());
		form.add(rowBuilder.build());

		// The nesting order is form inside view inside page. Each build() call turns the inner
		// HTML into a string before it is added to the outer container.
		view.add(form.build());

		page.add(view.build());

		//-------------------------------------------------------------------
		//	Build The Finished Page.
		//-------------------------------------------------------------------

		//	Log Minor Message: Method End.
		if ( logging.getInstance ().pminReady () )
			logging.getInstance ().pmin
				(	logTag,
					methodName,
					"END." );

		//	Return The Page HTML.
		return page.build();
	}

	/**
	 * Override to perform a function or not.
	 * @return whether the current account is an administrator
	 */
	@Override
	public boolean isEnabled()
	{
		// The page is shown only to administrator accounts. A missing session or account is not
		// checked here.
		return context.threadData.getSession().getAccount ().isAdmin ();
	}
}
