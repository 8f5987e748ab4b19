/*
 * Builds the data manager's Import Data page for the logfiles area, or a redirect away from it.
 * getContent runs a chain of checks: memory state, the default data source configuration, list
 * data state, license and the enabled flag. The first check that matches decides the result: a
 * browserErrorRedirect script, a disabled-notice page, or the default menu page. For the default
 * page, buildMenu fills the output buffer with link groups and renderDefault wraps that buffer in
 * the page body. The same page, body, link, section and selector objects from initComponents are
 * reused for every group and render.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.DataSourceRegistry;
import unnamed.HelpPageLoader;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage
{

	private static final String logName =
		"browserIndex";


	/**
	 * Null until buildMenu runs; renderDefault calls buildMenu before reading it, so it is never
	 * null there, and each render starts from a new empty buffer.
	 */
	private StringBuffer output = null;



	/**
	 *  Construct an empty object.
	 *
	 */
	public browserIndex ( )
	{
		// Context and the page components stay unset here, since initComponents is only called by
		// the other constructor.
		super ( );
	}

	/**
	 *  Construct an object and initialize it.
	 *
	 *@param  context  the web application context
	 */
	public browserIndex ( WebApplication context )
	{
		super.context = context;
		// Context is assigned first, before the components are created.
		initComponents ( );
	}

	private void initComponents ( )
	{
		page = new wfwPage ( );
		body = new wfwBody ( );
		link = new wfwLink ( );
		linkNewWindow = new wfwLinkNewWindow ( );
		section = new wfwSection ( );
		selector = new DataLabel ( );

	}

	private void buildMenu ( )
	{
		output = new StringBuffer ( );
		// When the license restricts the data manager, output stays empty, so the default page
		// shows only the title and menu.
		if ( !WebApplication.config.licenseFeatures.dataManagerRestricted() )
		{
			section.set ( "Import" );
			// Each link path joins session cache path segments with "/" and ends in index.html,
			// with the segment for the target page placed under the shared logfiles, data manager
			// and import data segments.
			linkNewWindow.set
				("Manual", 
				WebMenuBuilder.toLinkPath ("/" + 
				WebApplication.sessionCache.logfilesPath + "/" + 
				WebApplication.sessionCache.dataManagerPath + "/" + 
				WebApplication.sessionCache.importDataPath + "/" + 
				WebApplication.sessionCache.manualImportPath + "/" + 
				"index.html") );
			// Every new-window link is given height 510 right after its set call.
			linkNewWindow.heightSet ( "510" );
			selector.configure ( "Manually import logfiles into the database." );
			section.add ( linkNewWindow.build ( ), selector.buildLabelHtml ( ) );
			link.set ( "Schedule", 
				WebMenuBuilder.toLinkPath ("/" + WebApplication
				.sessionCache.logfilesPath + "/" + 
				WebApplication.sessionCache.dataManagerPath + "/" + 
				WebApplication.sessionCache.importDataPath + "/" + 
				WebApplication.sessionCache.importSchedulePath + "/" + 
				"index.html") );
			// The selector is reconfigured before each add, because its label HTML is built from
			// the text configured last.
			selector.configure 
				("Automatically import logfiles into the database.");
			section.add ( link.build ( ), selector.buildLabelHtml ( ) );
			// A spacer closes each group before its HTML is appended to output; the next set call
			// reuses the same section for the following group.
			section.addSpacer();
			output.append ( section.build ( ) );

			section.set ( "View" );
			linkNewWindow.set
				("Viewer", 
				WebMenuBuilder.toLinkPath ("/" + 
				WebApplication.sessionCache.logfilesPath + "/" + 
				WebApplication.sessionCache.dataManagerPath + "/" + 
				WebApplication.sessionCache.importDataPath + "/" + 
				WebApplication.sessionCache.viewerPath + "/" + 
				"index.html") );
			linkNewWindow.heightSet ( "510" );
			selector.configure ( "View imported data." );
			section.add ( linkNewWindow.build ( ), selector.buildLabelHtml ( ) );
			section.addSpacer();
			output.append ( section.build ( ) );

			section.set ( "Delete" );
			linkNewWindow.set
				("Manual", 
				WebMenuBuilder.toLinkPath ("/" + 
				WebApplication.sessionCache.logfilesPath + "/" + 
				WebApplication.sessionCache.dataManagerPath + "/" + 
				WebApplication.sessionCache.importDataPath + "/" + 
				WebApplication.sessionCache.deletePath + "/" + 
				"index.html") );
			linkNewWindow.heightSet ( "510" );
			selector.configure ( "Manually delete data from the database." );
			section.add ( linkNewWindow.build ( ), selector.buildLabelHtml ( ) );
			// This delete schedule path nests deleteSchedulePath under deletePath, one level
			// deeper than the import schedule path.
			link.set 
				("Schedule", 
				WebMenuBuilder.toLinkPath ("/" + 
				WebApplication.sessionCache.logfilesPath + "/" + 
				WebApplication.sessionCache.dataManagerPath + "/" + 
				WebApplication.sessionCache.importDataPath + "/" + 
				WebApplication.sessionCache.deletePath + "/" + 
				WebApplication.sessionCache.deleteSchedulePath + "/" + 
				"index.html") );
			selector.configure ( "Automatically delete data from the database." );
			section.add ( link.build ( ), selector.buildLabelHtml ( ) );
			section.addSpacer();
			output.append ( section.build ( ) );
		}
	}


	@Override
	public String getContent ( )
	{
		String script = "";

		// The checks run in order and the first match wins, so a busy memory notifier or a data
		// source error takes priority over every list, license and enabled check.
		if ( OutOfMemoryNotifier.isBusy ( ) )
		{
			browserErrorRedirect error = 
				new browserErrorRedirect ( this.context );

			error.redirectToMemoryPage ( );
			script = error.getContent();

		}else
			if ( DataSourceRegistry.getInstance().getDefaultConfig().hasError() )
			{
				browserErrorRedirect error =
					new browserErrorRedirect ( this.context );
				error.redirectToSystemStatus ( );
				script = error.getContent();
			}else
				if ( listhackInterface.getInstance ( ).hasListData ( ) )
				{
					if ( listhackInterface.getInstance ( ).isListChanged ( ) )
					{
						browserErrorRedirect error = 
							new browserErrorRedirect ( this.context );

						error.redirectToSystemStatus ( );
						script = error.getContent();

					}else
						if ( listhackInterface.getInstance ( ).isListEnabled ( ) )
						{
							browserErrorRedirect error = 
								new browserErrorRedirect ( this.context );

							error.redirectToDownloadSettings ( );
							script = error.getContent();

						}else
							if ( listhackInterface.getInstance ( ).isListSuspended ( ) )
							{
								browserErrorRedirect error = 
									new browserErrorRedirect ( context );

								error.redirectToUrlList ( );
								script = error.getContent();
							}else
								script = renderDefault ( );
				}else

					if ( !context.licenseGet().dataManagerLicensed()  )
					{
						browserErrorRedirect error = 
							new browserErrorRedirect ( context );

						error.redirectToLicense ( );
						script = error.getContent();

					}else
						if ( !WebApplication.config.dataManagerEnabled ( ) )
						{							
							script = this.renderDisabled();
						}else
							script = renderDefault ( );

		return script;
	}

public String renderDisabled ( )
	{
		page.set ( context.getProductName(), context.getProductType() );

		// Records this class and builder name on the page.
		page.builtBySet
				( this.getClass(), "browserIndex", "buildDataManagerDisabled" );

		body.set ( "Logfiles - Data Manager - Import Data", "title1", "", 
			body.bgImage, 
			context.sessionCache.menuGet 
			( context.threadData.sessionGet().userGet().accountTypeGet() ) );

		addMasterScript ( );
		section.set ( "Import Data" );

		// If the help page bytes are null, no section is added and the body holds only the breaks;
		// new String uses the platform default charset.
		byte[] text = HelpPageLoader.getInstance().getPageBytes
			("/help/logfiles/datamanager/importdata/disabled.html");
			
		if (text != null)
		{	
			selector.configure ( new String (text) );
			section.add ( "TOP", "1", section.spaceCharGet(), "TOP", "99", 
				selector.buildLabelHtml ( ) );
			body.add ( section.build ( ) );
		}	
		body.add ( body.breakGet() );
		body.add ( body.breakGet() );
		body.add ( body.breakGet() );
		body.add ( body.breakGet() );

		page.add ( body.build ( context ) );

		return page.build ( );
	}	

	public String renderDefault ( )
	{
		// Must run before output is read below, since buildMenu creates the buffer.
		buildMenu ( );
		page.set ( context.getProductName(), context.getProductType() );

		page.builtBySet
				( this.getClass(), "browserIndex", "buildDefault" );

		body.set ( "Logfiles - Data Manager - Import Data", "title1", "", 
			body.bgImage, 
			context.sessionCache.menuGet 
			( context.threadData.sessionGet().userGet().accountTypeGet() ) );

		addMasterScript ( );

		body.add ( output.toString ( ) );
		page.add ( body.build ( context ) );

		return page.build ( );
	}

		@Override
		public boolean isEnabled ( )
	{

		// Only admin users see the page as enabled; for everyone else this returns false.
		if ( context.threadData.sessionGet().userGet().isAdmin() )
			return true;
		else
			return false;
	}
}
