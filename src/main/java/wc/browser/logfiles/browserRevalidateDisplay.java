/*
 * Builds the display frame of the logfile revalidate screen. getContent first calls loadData,
 * which clears the gzip scanner cache and queues a LogfileSearchJob unless one with the logfiles
 * label is already queued. loadData also prepares three fragments: a "Loading..." placeholder
 * inside the LOGBODY div, a script that reloads the hidden frame for the chosen logfile uid, and a
 * pulldown filter. getContent then wraps these in the popup view and Form1, together with a close
 * button. The hidden frame page built by browserRevalidateHidden later writes its results into
 * LOGBODY.
 */
package wc.browser.logfiles;

import unnamed.LogfileSearchJob;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.GzipFileScanner;
import unnamed.BrowserPage;
import unnamed.SubmitCloseWindowButton;
import unnamed.ErrorPopup;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserRevalidateDisplay
	extends BrowserPage
{
	/**
	 * Passed to page.builtBySet together with the class and method name.
	 */
	private static final String screenName = "browserRevalidateDisplay";
	/**
	 * Row index of the window title in messageCatalog; catalogSize is the number of rows this page
	 * uses.
	 */
	private static final int titleKey = 0;
	private static final int catalogSize = 1;

	private StringBuffer filterHtml = null;
	private StringBuffer scriptHtml = null;
	private String bodyHtml = null;
	
	/**
	 * Static, so it is shared by every instance and filled only by the first constructor call that
	 * receives a context; the no-argument constructor leaves it untouched.
	 */
	public static PropertyTable messageCatalog = null;
	
	
	
	public browserRevalidateDisplay()
	{
		super();
	}

	public browserRevalidateDisplay ( WebApplication context )
	{
		super();
		this.context = context;
		if ( messageCatalog == null )
		{
			messageCatalog = new PropertyTable();
			applyPosition ( messageCatalog, catalogSize, titleKey );		
			initMessages();
		}
		initComponents();
	}

	//Construction
	private void initMessages()
	{
		messageCatalog.setPropertiesPath ( "webServerBrowserScreens" );
		messageCatalog.allocateRows ( endPosition );

		messageCatalog.setDefault ( titleKey, "Logfiles - Revalidate" );
		messageCatalog.setKey ( titleKey, "logfiles.revalidate.title" );

		messageCatalog.fillFromProperties();
	}
	
	private void initComponents()
	{	
		page 			= new wfwPage();
		view			= new ErrorPopup();
		form 			= new wfwForm();
		section			= new wfwSection();
		hidden 			= new wfwHidden();
		selector 		= new DataLabel();
		dateField		= new OkMessageLabel();
		timeField		= new WarningMessageLabel();
		counter			= new ErrorMessageLabel();
		tableRow		= new SubmitCloseWindowButton();
		radio			= new wfwRadio();
		pulldown		= new wfwPulldown();
	}
	
	private void loadData ()
	{
		String methodName = "getData";
		// Runs on every page build, before the scan is queued.
		GzipFileScanner.clearCache();
		
		// Queue a logfile scan unless one is already waiting.
		if ( ! jobQueue.getInstance().isJobEnqueued ( JobLabels.logfilesLabel() ) )
		{
			LogfileSearchJob utilScan = new LogfileSearchJob ( context.config, null, false );
			jobQueue.getInstance().enqueue ( utilScan, true );
		}
		
		selector.configure( "Loading..." );
	
		// LOGBODY is the element id that the hidden frame's script looks up in parent.display and
		// overwrites with the results table.
		bodyHtml = "<DIV ID=\"LOGBODY\">" + selector.buildLabelHtml() + "</DIV>";
		
		// The script reads the current value of the form control named by the uid key and reloads
		// the hidden frame with "?<uidKey>=<value>". location.replace swaps the page without
		// adding a browser history entry.
		scriptHtml = new StringBuffer();
		scriptHtml.append ("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");
		scriptHtml.append ( "function updateHiddenUrlLocation()\n{\n" );
		scriptHtml.append ( "\tvar lc = document.forms[0]." );
		scriptHtml.append ( context.cgiParser.getUidKey() );
		scriptHtml.append ( ".value;\n" );
		scriptHtml.append ( "\tparent.hidden.location.replace(\"/logfiles/revalidate/hidden/index.html?" );
		scriptHtml.append ( context.cgiParser.getUidKey() );
		scriptHtml.append ( "=\"+ lc );\n" );
		scriptHtml.append ("}");
		scriptHtml.append ( "\n</SCRIPT>" );
		
		filterHtml = new StringBuffer();
		int x = 0;
		// The pulldown is named by the uid key, so updateHiddenUrlLocation finds it as
		// document.forms[0].<uidKey> whenever the selection changes.
		pulldown.set( context.cgiParser.getUidKey(), "form1", "updateHiddenUrlLocation();" );
		pulldown.add ( "all", "All" );
		// x counts the configured logfiles, not counting the fixed "All" entry.
		for ( xmlLogfiles ref : context.config.xmgr.getXmlLogfiles() )
		{
			pulldown.add ( ref.uidGet(), ref.aliasGet () );
			x++;
		}
		pulldown.defaultSelectionSet( "all" );
		// The filter is shown only for two or more logfiles; with 0 or 1, x is at most 1 and
		// filterHtml becomes null, so getContent skips it.
		if ( x > 1 )
		{
			section.set( "Display Selection" );
			//LayerID,LayerPos,LayerBg,AlignBg,ZindexBg,LayerHtml
			section.add ( "TOP", "1", section.spaceCharGet(), "TOP", "99", pulldown.build() );
			filterHtml.append( section.build() );
		}
		else
			filterHtml = null;
	}
	
	@Override
	public String getContent()
	{
		String methodName = "build";
	
		// Must run first: it creates scriptHtml, bodyHtml and filterHtml, which the steps below
		// read.
		loadData();
		
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), screenName, methodName );
		
		page.add( scriptHtml );

		view.set( messageCatalog.getValue( titleKey ), "title1", WebMenuBuilder.getMenuHtml( WebMenuBuilder.menuKey ), wfwBody.bgImage, context.sessionCache.toLinkPath ( context.threadData.getSessionData().getUser().accountTypeGet() ) );
		
		addMasterScriptToPage();
		view.add( scriptHtml );
		
		form.set( "Form1", "/logfiles/revalidate/index.html", "POST", wfwForm.actionNone, "NONE" );
		
		if ( filterHtml != null )
			form.add( filterHtml );
		form.add( bodyHtml );

		// The close button runs the popup handler and then, after 1000 ms, forces the hidden frame
		// to reload, bypassing the cache.
		tableRow.configureClose( tableRow.onclickPopupOnPopupGet() +  "setTimeout('javascript:parent.hidden.document.location.reload(true)',1000);" );
	
		form.add( tableRow.build( context.getState() ) + "<BR>" );
		view.add( form.build() );
		
		page.add( view.build() );

		return page.build();
	}
	
	@Override
	public boolean isEnabled()
	{
		boolean enabled = false;
		
		// The page is enabled only for admin users when the license feature check is true. The
		// other two logfile pages use the same rule.
		if ( context.threadData.getSessionData().getUser().isAdmin() && context.config.licenseFeatures.isLicensed() )
		{
			enabled = true;
		}
		
		return enabled;
	}
}
