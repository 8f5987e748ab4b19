package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.PropertyTable;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Screen that comes up when user is processing the import of Active Directory
 * users and groups
 */
public class browserActiveDirectoryManualDisplay 
    extends		BrowserPage 
{
	/**
	 * construct the web page description
	 */
	public		browserActiveDirectoryManualDisplay() {}
	/**
	 * construct the web page description using specified context
	 * 
	 * @param context description of page with parsed cgi data
	 */
	public		browserActiveDirectoryManualDisplay( final WebApplication context )
	{
		// screenText is static and shared by all instances. It is loaded from properties only by
		// the first constructor call, so later pages reuse the same text.
		super.context = context;
		
		if ( screenText == null )
		{
			screenText = new PropertyTable();
			// The table is sized for one entry, the title. SCREEN_SECTION_INDEX has no default or
			// key in this table.
			applyPosition( screenText, 1, 0 );
			initScreenText();
		}
		initComponents();
	}
	

	/**
	 * build the data web page
	 * 
	 * @return HTML for the data page
	 */
	@Override
	public String			getContent()
	{
		final String		methodName = "build";

		buildResults();
		
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), PAGE_NAME, methodName );

		view.set( screenText.getValue( SCREEN_TITLE_INDEX ), "title1", "", wfwBody.bgImage, "" );
		addMasterScriptToPage();
		
		// build form
		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
		
		// resultBuffer must be filled by buildResults before this point, so getContent calls it
		// first.
		form.add( resultBuffer.toString() );
		
		fieldGroup.set();
		form.add( fieldGroup.build() );		
		
		view.add( form.build() );
		
		page.add( view.build() );
		
		return( page.build() );
	}


	/**
	 * initialize the web components for this page
	 */
	private void		initComponents()
	{
		page = new wfwPage();
		view = new ErrorPopup();
		section = new wfwSection();
		selector = new DataLabel();
		fieldGroup = new CloseButton();
		form = new wfwForm();
	}
	
	
	/**
	 * add the result fields to the screen
	 */
	private void	buildResults()
	{
		resultBuffer = new StringBuffer();
		
		section.set( "Results" );
		
		// The "DOWNLOAD_TEST" div id is the element the hidden frame looks up through
		// parent.display. Its inner HTML is then replaced with the status message, so the id must
		// match in both pages.
		selector.configure( "<div id=\"DOWNLOAD_TEST\">Importing Users from Active Directory Configurations. Please Wait ...</div>" );
		
		// The label is placed in the wide column (99) with a spacer in the narrow one (1).
		section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", selector.buildLabelHtml() );
		
		resultBuffer.append( section.build() );
	}
	
	
	/**
	 * is this command allowed for the authenticated user
	 * 
	 * @return true if the user is an admin
	 */
	@Override
	public boolean				isEnabled()
	{ return( context.threadData.getSession().getUser().isAdmin() ); }
	
	/**
	 * is this section visible for the authenticated user
	 * 
	 * @return true if secondaries are configured
	 */
	@Override
	public boolean				isVisible()
	{ return( array.getInstance().hasSecondaries() ); }

	
	/**
	 * Initialize the screen descriptions from a global perspective
	 */
	private void    initScreenText()
	{
		screenText.setPropertiesPath( "webServerBrowserScreens" );
		// The second path segment, endPosition, is set after the base properties file name.
		screenText.setPropertiesPath( endPosition );

		screenText.setDefault( SCREEN_TITLE_INDEX, 		"Advanced Settings - Groups and IDs - Import - Active Directory - Manual" );
		screenText.setKey( SCREEN_TITLE_INDEX, 			"advancedsettings.gai.import.ad.manual.title" );
		
		// Property values are loaded after all defaults and keys are set, so a missing property
		// falls back to its default.
		screenText.fillFromProperties();
	}
		

	/** screen name for logging and debugging */
	private static final String         PAGE_NAME = "browserActiveDirectoryManualDisplay";
	
	/** key for title string */
	private static final int		    SCREEN_TITLE_INDEX = 0;
	/** key for section string */
	private static final int		    SCREEN_SECTION_INDEX = SCREEN_TITLE_INDEX + 1;
	

	/** table of field descriptions */
	public static PropertyTable		    screenText = null;

	
	/** accumulates the results from test */
	private StringBuffer		            resultBuffer = null;
}
