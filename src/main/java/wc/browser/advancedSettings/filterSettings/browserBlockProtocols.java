package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwPage;

public class browserBlockProtocols
	extends BrowserPage {

	private static final String className = "browserBlockProtocols";

	public browserBlockProtocols() {
	}

	public browserBlockProtocols( WebApplication context ) {
		super.context = context;
		createComponents();
	}

	/**
	 * Instantiates framework objects.
	 */
	private void createComponents(){

		super.page = new wfwPage();
		header = new DivUpdateBody();

	} // END private void createComponents

	/** Creates the frameset for block protocols, or the queue page while a job is pending. */
	@Override
	public String getContent(){
		// While a job with this label is already queued, the queue page is shown in place of the
		// frameset, so no second submission can start on top of it.
		return ( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() )) ?
			new browserGaiInQueue( super.context ).getContent() :
			buildPage( context.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
							  context.sessionCache.FILTER_SETTINGS_PATH + "/" +
							  context.sessionCache.BLOCK_PROTOCOLS_PATH + "/" );
	} // END public String getContent


	/**	Builds the frameset	for	block protocols. */
	public String buildPage( String path ){
		super.page.set( context.getProductName(), context.getProductType()	);
		super.page.builtBySet( getClass(), className, "buildFrame" );
		// Order matters to the header: the second entry is the visible display frame and the third
		// the hidden frame that loads policy data, and the fourth is the script run on load.
		Object	items[]	= {
			"",
			context.sessionCache.toLinkPath( path + "display/index.html" ),
			context.sessionCache.toLinkPath( path + "hidden/index.html?" ),
			"gaiselected_load()",
			""
		};
		header.setPageInfo( "Groups and IDs Search", "title1", super.body.bgImage, items );
		header.helpSectionSet( context.sessionCache.ADVANCED_SETTINGS_PATH );

		addMasterScriptToHeader();
		super.page.add( header.build() );

		return	super.page.build();

	} 	// END	public String buildPage( String path )

	/**
	   * Restricts Block Protocol access
	   *
	   */
	@Override
	public boolean isEnabled() {
		// Only admin users see this page, and only when the licensed feature is enabled; either
		// check failing hides it.
		return (context.threadData.getSessionInfo().getCurrentUser().isAdmin() &&
				context.config.licenseFeatures.isFeatureEnabled() );
	} // END public boolean isEnabled()

} // END public class browserBlockProtocols
