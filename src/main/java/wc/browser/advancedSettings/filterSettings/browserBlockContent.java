/*
 * Serves an administrator page that frames the category block settings. If a job under
 * JobLabels.gaiLabel() is already queued, getContent returns the in-queue page instead. Otherwise
 * buildFrame fills the shared header with links to a display page and a hidden page, then builds
 * the page around it.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.JobLabels;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserBlockContent extends BrowserPage
{
	private static final String className = "browserBlockContent";


	/**
	 * Default Constructor
	 */
	public browserBlockContent()
	{

	}


	/**
	 * Create Constructor
	 * @param _context
	 */
	public browserBlockContent(WebApplication _context)
	{
		// The context must be set before buildFrame runs, because buildFrame reads the product
		// name and type from it; the no-argument constructor sets neither the context nor the
		// page.
		context = _context;
		initFields();
	}


	private void initFields()
	{	
		super.page = new wfwPage();
		super.header= new DivUpdateBody();
	}


	/**
	 * Get page contents.
	 */
	@Override
	public String getContent()
	{ 
		//just bail.
		if( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() ) )
			return new browserGaiInQueue( context ).getContent();

		// The path ends in a slash, so buildFrame can join the display and hidden file names
		// straight onto it.
		String returnPage = buildFrame( 
				WebMenuBuilder.BASE_PATH + "/" + WebMenuBuilder.SECTION_PATH + "/"
				+ WebMenuBuilder.BLOCK_CONTENT_PATH + "/");
		return returnPage;
	}

	public String buildFrame( String pathBase )
	{
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet( this.getClass(), className, "buildFrame" );



		// The trailing "?" on the hidden link leaves room for a query string; gaiselected_load()
		// is the function the hidden page's script calls on its parent.
		Object[] ah = { "",
				WebMenuBuilder.toLinkPath( pathBase + "display/index.html" ),
				WebMenuBuilder.toLinkPath( pathBase + "hidden/index.html?" ),
				"gaiselected_load()",
				""
		};
		super.header.setPageInfo("Groups and IDs Search", "title1", wfwBody.bgImage, ah);
		super.header.helpSectionSet(WebMenuBuilder.BASE_PATH);
		addMasterScriptToHeader();
		page.add(super.header.build());
		return page.build();
	}

	@Override
	public boolean isEnabled()
	{		
		// A non-admin always gets false, and an admin gets the license feature's answer.
		if( context.threadData.getSession().getUser().isAdmin() )
			return context.config.licenseFeatures.isEnabledFeature();			
		return false;		
	}



};
