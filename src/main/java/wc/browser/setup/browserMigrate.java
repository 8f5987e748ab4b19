package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//
//	This page will be displayed (in admin only mode) after the completion of
//	an upgrade installation.
//
public class browserMigrate extends BrowserPage
{
	//	Logging class name
	private static final String	className				= "browserMigrate";

	//	Property file indecies
	private static final int	TITLE_INDEX				= 0;
	private static final int	BODY_INDEX				= 1;

	/**
	 * Both fields are filled by prepareGuide on every getContent call, and are null until then.
	 */
	private String				guideLink				= null;
	private String				guideText				= null;

	//	Property variables
	public static PropertyTable	template				= null;


	public browserMigrate ()
	{

	}

	public browserMigrate ( WebApplication context )
	{
		super.context = context;
		// The template is static and built only once; all later instances share it.
		if ( template == null )
		{
			template = new PropertyTable ();
			applyPosition ( template, 1, 0 );
			initTemplate ();
		}
		initComponents ();
	}

	/**
	 * Only the title row is defined; BODY_INDEX gets no key or default.
	 */
	private void initTemplate ()
	{
		template.setPropertiesPath ( "webServerBrowserScreens" );
		template.allocateRows ( endPosition );
		template.setDefault ( TITLE_INDEX, "Setup - Migrate" );
		template.setKey ( TITLE_INDEX, "setup.migrate.title" );
		template.fillFromProperties ();
	}

	private void initComponents ()
	{
		super.page			= new wfwPage ();
		super.body			= new wfwBody ();

		link				= new wfwLink ();
		linkNewWindow		= new wfwLinkNewWindow ();

		section				= new wfwSection ();
		selector			= new DataLabel ();

		form				= new wfwForm ();
	}

	// 	Builds the migration guide link and the introductory text
	private void prepareGuide ()
	{
		String			functionName		= "getData";

        // Wire up HTML link components
        linkNewWindow.set ( "Migration Guide", "/help/setup/migrate.html" );
        linkNewWindow.idSet ( "520", "5" );
        // The guide link opens in a new window, so the migration page stays open behind it.
        guideLink = linkNewWindow.build();

        //
        //	Build inline text components
        //
		// Text 1
        selector.configure ( "Congratulations! The upgrade installation is complete.  As "
							+ "mentioned at the start of the install, specific actions on your part are required for a "
							+ "successful implementation.  The links on the next page are provided to assist you with "
							+ "completing these tasks." );
        guideText = selector.buildLabelHtml ();

    }

	@Override
	public String getContent ()
	{
    	String	content	= null;

    	//	Prepare the web components for this page
    	prepareGuide ();

    	//	Get the page structure that we will use
		super.page.set ( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet ( getClass(), "browserMigrate", "build" );

        //	Wire up the body elements
		super.body.set ( template.getValue ( TITLE_INDEX ), "title1", "", wfwBody.bgImage,
				super.context.sessionCache.menuFor ( super.context.threadData.session().user().accountTypeGet() ) );

		//  Add standard master script to page
		addMasterScript ();

		// The form has no action; it only serves as the container for the section.
		form.set ( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

    	section.set ( "Migration" );
    	section.add ( "TOP", guideLink, "TOP", guideText );
    	form.add ( section.build () );

		//  Add the html for the display of this page
		super.body.add ( form.build () );

		//	Add the html for the display of this page
		super.page.add ( super.body.build ( super.context ) );

		//	Create and return the complete html for this page
		content = super.page.build ();

		//	Return the complete document
		return ( content );
	}

	/**	Gets the flag indicating whether or not this page is available to the user
	 *
	 *	@return			<i>true</i> if this page is accessable by the current user, <i>false</i> otherwise
	 */
	@Override
	public boolean isEnabled ()
	{
		//	Define the return value for this method
		boolean		isEnabled		= true;

		// The page needs an administrator and also a license that does not hide it; failing either
		// check returns false.
		if ( !super.context.threadData.session().user().isAdmin() )
		{
			isEnabled = false;
		}
		else if ( super.context.config.licenseFeatures.hidesMigratePage() )
		{
			isEnabled = false;
		}

		return ( isEnabled );
	}
}
