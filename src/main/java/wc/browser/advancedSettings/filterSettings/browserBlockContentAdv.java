/*
 * Builds the advanced variant of the category block frame page for administrators. It works like
 * the plain block content page, except that its display frame loads adv.html. If a job under
 * JobLabels.gaiLabel() is already queued, getContent returns the in-queue page instead. Otherwise
 * buildFrame puts the display and hidden links into the shared header and builds the page.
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

public class browserBlockContentAdv extends BrowserPage
{
	private static final String className = "browserBlockContentAdv";


	/**
	 * Default Constructor
	 */
	public browserBlockContentAdv()
	{

	}


	/**
	 * Create Constructor
	 * @param _context
	 */
	public browserBlockContentAdv(WebApplication _context)
	{
		// buildFrame reads the product name and type from this context, so it needs this
		// constructor; the default one leaves the context, the page and the header unset.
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

		String returnPage = buildFrame( 
				WebMenuBuilder.BASE_PATH + "/" + WebMenuBuilder.SECTION_PATH + "/"
				+ WebMenuBuilder.BLOCK_CONTENT_PATH + "/");
		return returnPage;
	}

	public String buildFrame( String pathBase )
	{
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet( this.getClass(), className, "buildFrame" );



		// Only the display entry differs from the plain page, which uses index.html; both pages
		// share the same hidden page and the same gaiselected_load() call.
		Object[] ah = { "",
				WebMenuBuilder.toLinkPath( pathBase + "display/adv.html" ),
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
		// Access needs both an admin user and an enabled license feature.
		if( context.threadData.getSession().getUser().isAdmin() )
			return context.config.licenseFeatures.isEnabledFeature();			
		return false;		
	}



};
