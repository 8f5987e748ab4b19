package wc.browser.logfiles.dataManager;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.HelpPageLoader;
import unnamed.PropertyTable;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Result page shown after the data manager setup is submitted; it shows the help text that matches
 * the current import and log state.
 */
public class browserSetupSubmit extends BrowserPage
{
	private static final String pageName = "browserSetupSubmit";
	private String html = null;
	private DataLabel label = null;
	private static final String missingInfoMessage = "The information for this screen was unable to be found. Please contact technical support at support@vendor.example.";

	public static PropertyTable sharedState = null;

	/**
	 * Default constructor.
	 */
	public browserSetupSubmit()
	{
		super();
	}

	/**
	 * Build object with query/post/instance data to be used by getContent() and
	 * other methods.
	 *
	 * @param context Stores CGI data and methods used to construct the result html
	 *            page
	 */
	public browserSetupSubmit( WebApplication context )
	{
		this.context = context;
		initPage();
	}

	/**
	 * Initialize variables used by all other methods. These variables MUST be
	 * initialized before getContent() is called.
	 */
	private void initPage()
	{
		// Initialize WFW document constructors.
		page = new wfwPage();
		form = new wfwForm();
		label = new DataLabel();
		section = new wfwSection();
		fieldGroup = new CloseButton();
		view = new ErrorPopup();
	}

	/**
	 * Loads the help page matching the data manager and log state into the
	 * result html.
	 */
	private void prepareHelpResult()
	{
		String htmlFile = null;
		StringBuffer name = new StringBuffer();
		// Stays as the fallback text when no help file is chosen or the loader returns null.
		String theMsg = missingInfoMessage;
		byte[] fileBytes = null;

		// The five branches cover every combination of importing on or off and logs present or
		// not, so htmlFile ends up set unless those calls change their answers between checks.
		if ( ( ( context.config.isImportingData() )
				&& ( !context.config.xmgr.anyLogs() ) ) )
		{
			htmlFile = "datamanagerenablednologs.html";
		}
		else if ( ( context.config.isImportingData() )
				&& ( context.config.xmgr.anyLogs() )
					&& ( !context.config.xmgr
							.anyImportData() ) )
		{
			htmlFile = "datamanagerenabledlogsnoimportdata.html";
		}
		else if ( ( context.config.isImportingData() )
				&& ( context.config.xmgr.anyLogs() )
					&& ( context.config.xmgr.anyImportData() ) )
		{
			htmlFile = "datamanagerenabledlogsimportdata.html";
		}
		else if ( ( !context.config.isImportingData() )
				&& ( context.config.xmgr.anyLogs() ) )
		{
			htmlFile = "datamanagerdisabledlogs.html";
		}
		else if ( ( !context.config.isImportingData() )
				&& ( !context.config.xmgr
						.anyLogs() ) )
		{
			htmlFile = "datamanagerdisablednologs.html";
		}

		if ( htmlFile != null )
		{
			// The chosen name is appended to a fixed help directory, so only these five file names
			// can ever be requested.
			fileBytes = HelpPageLoader.getInstance()
					.getPageBytes(
							"/help/logfiles/datamanager/" + htmlFile );
			if ( fileBytes != null )
			{
				// The bytes are decoded with the platform default charset, so help files with
				// non-ASCII text depend on that setting.
				theMsg = new String( fileBytes );
			}
		}

		// The label text is built here, before getContent assembles the page, because getContent
		// places html inside the result section.
		label.configure( theMsg );
		html = label.buildLabelHtml();
		
		// Free memory
		context.sessionCache.clear();
	}

	/**
	 * Build and return the content portion of html page.
	 *
	 * @return HTML page in String format
	 */
	@Override
	public String getContent()
	{
		String action = "build";

		// Must run before the section is built, because it fills the html field that is added
		// below.
		prepareHelpResult();

		page.set( context.getProductName(),
				context.getProductType() );
		page.builtBySet( getClass(),
				pageName,
				action );

		view.set( "Logfiles - Data Manager - Setup Results ",
				"title1",
				"",
				wfwBody.bgImage,
				"" );

		addMasterScriptToPage();
		
		form.set( "Form1", 
			form.actionNone, 
			"POST", 
			form.actionNone, 
			"NONE" ) ;

		String width = "99%";
		String vertAlign = "TOP";
		section.set( "Result" );
		section.add( vertAlign, "1%", section.spaceCharGet(),
				vertAlign, width, html );
		form.add( section.build() );

		fieldGroup.set();
		form.add( fieldGroup.build() );
		form.add( form.breakGet() );
		view.add( form.build() );
		page.add( view.build() );

		return page.build();
	}

	/**
	 * Non-admin users don't have access to this page.
	 */
	@Override
	public boolean isEnabled()
	{
		// Access needs both an admin account and a license with no restriction.
		boolean ena = false;

		if ( context.threadData.sessionGet().userAccountGet()
				.isAdmin()
				&& !context.config.licenseFeatures.isRestricted() )
		{
			ena = true;
		}

		return ena;
	}

}
