package wc.browser.logfiles;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Page for displaying the logfile viewer frameset.
 *
 */
public class browserViewer extends BrowserPage
{

	//
	//	class data

	/** class name */
	private final static String pageName = "browserViewer";
	/**
	 * Created only by initialize4; after the default constructor it and page stay null, so
	 * building needs the WebApplication constructor.
	 */
	private DivUpdateBody titleSection = null;


	//
	//	constructors

	/**
	 * Default constructor.
	 */
	public browserViewer()
	{
		// empty
	}

	/**
	 * Constructor that accepts the WebApplication object.
	 *
	 * @param applicationBrandingAccess  The WebApplication object.
	 */
	public browserViewer( WebApplication applicationBrandingAccess )
	{
		super.context = applicationBrandingAccess;
		initialize4();
	}

	/**
	 * Method to initialize the members.
	 */
	private void initialize4()
	{
		page = new wfwPage();
		titleSection = new DivUpdateBody();
	}


	/**
	 * Method to get the content.
	 *
	 * @return  String  The content.
	 */
	@Override
	public String getContent()
	{
		return( buildFrame( ("logfiles/viewer/") ) );
	}


	/**
	 * Method for building the content.
	 *
	 * @param  displayUrl  The base path of the display and hidden frames.
	 * @return  String  The content.
	 */
	public String buildFrame( String displayUrl )
	{
		String methodName = "buildFrame";

		page.set( context.getProductName(),  context.getProductType() );
		page.builtBySet( getClass(), pageName, methodName );


		Object[] sections;

		// Five section slots, of which only the second and third are used, as display and hidden
		// frame links; e.g. "logfiles/viewer/" gives "logfiles/viewer/display/index.html" and
		// "logfiles/viewer/hidden/index.html?view=valid".
		sections = new Object[]
		{
			"",
			WebMenuBuilder.toLinkPath( displayUrl + "display/index.html" ),
			WebMenuBuilder.toLinkPath( displayUrl + "hidden/index.html?view=valid" ),
			"",
			""
		};

		titleSection.setPageInfo( "Logfile Viewer", "title1", wfwBody.bgImage, sections );
		titleSection.helpSectionSet( WebMenuBuilder.logfileViewerPage );

		page.add( titleSection.build() );

		return( page.build() );
	}


	/**
	 * Method to return if the feature is enabled.
	 *
	 * @return  boolean  Flag indicating if the feature is enabled.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean bReturn = false;

		// Only admin users on an unrestricted licence may use this page.
		if ( context.threadData.getSession().getUser().isAdmin() )
		{
			if ( !context.config.licenseFeatures.isRestricted() )
			{
				bReturn = true;
			}
		}

		return( bReturn );
	}
}
