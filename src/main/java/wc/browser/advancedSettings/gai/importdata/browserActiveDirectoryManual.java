package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Screen that comes up when user is processing the import of Active Directory
 * users and groups
 */
public class browserActiveDirectoryManual 
    extends		BrowserPage 
{
	/**
	 * construct the web page description
	 */
	public		browserActiveDirectoryManual() {}
	/**
	 * construct the web page description using specified context
	 * 
	 * @param context description of page with parsed cgi data
	 */
	public		browserActiveDirectoryManual( final WebApplication context )
	{ super.context = context; initComponents(); }	
	
	/**
	 * build the data web page
	 * 
	 * @return HTML for the data page
	 */
	@Override
	public String	getContent()
	{
        final StringBuilder		temp = new StringBuilder();
		
        // Each segment ends with a slash, so buildFrameset can append the frame page names
        // directly to the base path.
        temp.append(WebMenuBuilder.HELP_PATH).append("/");
        temp.append(WebMenuBuilder.GAI_PATH).append("/");
        temp.append(WebMenuBuilder.IMPORT_PATH).append("/");
        temp.append("activedirectory").append("/");
        temp.append("manual").append("/");
		
		// The result is a frameset page. Its display frame shows progress and its hidden frame
		// polls the import status.
		return( buildFrameset( temp.toString() ) );
	}

	/**
	 * build the frameset with the display frame and the hidden data frame
	 * 
	 * @param lastLinks base path of the frame pages
	 * @return HTML for the frameset page
	 */
	public  String	buildFrameset( final String	lastLinks )
	{
		// The page is rebuilt from the context on every call, so the product name and type always
		// match the current request.
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), PAGE_NAME, "buildFrame" );

		// The frameset header takes five label slots. Only slots 1 and 2, the display and hidden
		// frame paths, are filled; the rest stay empty.
		final Object[] labels = new Object[ 5 ];
		
		labels[ 0 ] = "";
		labels[ 1 ] = WebMenuBuilder.toLinkPath( ( lastLinks + "display/index.html" ) );
		// The trailing "?" makes the hidden frame URL take a query string. This lets the hidden
		// page reload itself without changing its path.
		labels[ 2 ] = WebMenuBuilder.toLinkPath( ( lastLinks + "hidden/index.html?" ) );
		labels[ 3 ] = "";
		labels[ 4 ] = "";
		
        header.setPageInfo( "Waiting for test to complete", 
        					"title1", 
                            wfwBody.bgImage, 
                            labels );
        header.helpSectionSet( WebMenuBuilder.HELP_PATH );
        addMasterScriptToHeader();
        
        page.add( header.build() );
		
        return( page.build() );		
	}

	/**
	 * initialize the web components for this page
	 */
	private void	initComponents()
	{
		page = new wfwPage();
		header = new DivUpdateBody();
	}

	/**
	 * is this command allowed for the authenticated user
	 * 
	 * @return true if the user is an admin
	 */
	@Override
	public boolean	isEnabled()
	{ return( context.threadData.getSession().getUser().isAdmin() ); }
	
	/**
	 * is this section visible for the authenticated user
	 * 
	 * @return true if secondaries are configured
	 */
	@Override
	public boolean	isVisible()
	{ return( array.getInstance().hasSecondaries() ); }
		
	/** screen name for logging and debugging */
	private static final String		PAGE_NAME = "browserActiveDirectoryManual";
}
