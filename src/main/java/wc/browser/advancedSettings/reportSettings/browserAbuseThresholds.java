/*
 * Renders an admin browser page, unless server-wide state means it should not be shown, in which
 * case the user is sent elsewhere. getContent checks in a fixed order: a queued job with the
 * gaiLabel label, a busy out-of-memory notifier, an active default config, and then list state.
 * The first check that matches returns the content of a waiting or redirect page. When none match,
 * buildPage uses the session's path segments to fill the page and header objects created by init.
 * isEnabled limits access to admin users while a license feature is available.
 */
package wc.browser.advancedSettings.reportSettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DatabaseManager;
import unnamed.DivUpdateBody;
import unnamed.OutOfMemoryNotifier;
import unnamed.JobLabels;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.browser.common.browserGaiInQueue;
import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserAbuseThresholds extends BrowserPage
{ 
	private static final String className= "browserAbuseThresholds" ;

	/**\-cond */
	public browserAbuseThresholds()
	{
		super();
	}
	
	public browserAbuseThresholds(WebApplication context)
	{
		this.context = context ;
		// init creates the page and header objects that buildPage writes into, so this constructor
		// readies the instance for rendering.
		init();
	}

	private void init()
	{
		page = new wfwPage();
		header = new DivUpdateBody();
	}
	
	/** Builds the page. */
	@Override
	public String getContent()
	{
		/*
		 * If an import job is queued, show the waiting page instead.
		 */
		if (jobQueue.getInstance().isJobEnqueued(JobLabels.gaiLabel()))
		{
			browserGaiInQueue gai = new browserGaiInQueue(this.context);
			return gai.getContent();
		}
		if (OutOfMemoryNotifier.isBusy())
		{
			browserErrorRedirect redirect = new browserErrorRedirect(this.context);
			redirect.redirectToMemoryPage();
			return redirect.getContent();
		}

		/* If config is active go to system status */
		if (DatabaseManager.getInstance().getDefaultConfig().isActive())
		{
			browserErrorRedirect redirect = new browserErrorRedirect(this.context);
			redirect.redirectToSystemStatus();
			return redirect.getContent();
		}
		// When list data exists, a changed list wins over an enabled one, and an enabled list wins
		// over a suspended one. If none of the three holds, control falls through to building the
		// page.
		if (listhackInterface.getInstance().hasListData())
		{
			if (listhackInterface.getInstance().isListChanged())
			{
				browserErrorRedirect redirect = new browserErrorRedirect(this.context);
				redirect.redirectToSystemStatus();
				return redirect.getContent();
			}
			if (listhackInterface.getInstance().isListEnabled())
			{
				browserErrorRedirect redirect = new browserErrorRedirect(this.context);
				redirect.redirectToDownloadSettings();
				return redirect.getContent();
			}
			if (listhackInterface.getInstance().isListSuspended())
			{
				browserErrorRedirect redirect = new browserErrorRedirect(this.context);
				redirect.redirectToUrlList();
				return redirect.getContent();
			}
		}

		// The base URL joins the first three session path segments, each followed by a slash. For
		// example, segments a, b and c give "a/b/c/", and the display link becomes
		// "a/b/c/display/index.html".
		return buildPage(
				context.sessionCache.firstPathSegment+"/"+
				context.sessionCache.secondPathSegment+"/"+
				context.sessionCache.thirdPathSegment+"/") ;
	}
	
	public String buildPage(String baseUrl)
	{
		page.set(context.getProductName(),
				context.getProductType()) ;
		page.builtBySet(this.getClass(), className, "buildFrame") ;

		// These entries are positional arguments for setPageInfo, and two of them are links built
		// from baseUrl.
		Object bodyParams[] = {
			"",
			WebMenuBuilder.toLinkPath(baseUrl+"display/index.html"),
			WebMenuBuilder.toLinkPath(baseUrl+"hidden/index.html?"),
			"gaiselected_load()",
			""};

		header.setPageInfo("Groups and IDs Search", "title1", wfwBody.bgImage,
				bodyParams);
		header.helpSectionSet(context.sessionCache.firstPathSegment);

		addMasterScriptToHeader();

		page.add(header.build());

		return page.build();
	}

	/**
	 * The admin check runs first, so a non-admin user is refused even while the license feature is
	 * available.
	 */
	@Override
	public boolean isEnabled()
	{
		/* Only available to admin users */
		if (!context.threadData.getSession().getUser().isAdmin())
			return false;
		
		// The page is enabled only while the license feature is available.
		if (context.config.licenseFeatures.isFeatureAvailable())
			return true ;
		return false ;
	}
	/**\endcond */
}
