/*
 * Builds the visible frame of the advanced import-data viewer: a placeholder DIV that first shows
 * "Loading..." and a form with a logfile configuration pulldown and a time range pulldown.
 * Building the content also queues a logfile search job when none is already queued. The generated
 * script turns each pulldown change into a reload of the hidden frame, passing the chosen view,
 * time and logfile, and that frame's page later fills the placeholder. The page is enabled only
 * for admin users while the license feature is not disabled.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.Iterator;

import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.BrowserPage;
import unnamed.LogfileSearchJob;
import unnamed.JobLabels;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserImportViewerDisplayAdv extends BrowserPage
{
	private static final String className = "browserImportViewerDisplayAdv";

	/**
	 * Filled by buildContent and read by getContent: selectionHtml holds the pulldown section,
	 * scriptHtml the script block and bodyHtml the placeholder DIV.
	 */
	private StringBuffer selectionHtml = null;
	private StringBuffer scriptHtml = null;
	private String bodyHtml = null;
	
	public browserImportViewerDisplayAdv()
	{
	}
	
	/**
	 * This constructor sets the context and creates the widgets that buildContent and getContent
	 * use.
	 */
	public browserImportViewerDisplayAdv(WebApplication ctx)
	{
		super.context = ctx;
		initComponents ();
	}
	
	private void initComponents ()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.selector = new DataLabel();
		super.fieldGroup = new CloseButton();
		super.pulldown = new wfwPulldown();
		super.radio = new wfwRadio();
	}
	
	private void buildContent ()
	{
		selector.configure("Loading...");
		// The id LOGBODY is what the hidden frame's script looks up to replace this Loading label
		// with the built tables.
		bodyHtml = "<DIV ID=\"LOGBODY\">" + selector.buildLabelHtml() + "</DIV>";
		// A search is queued only when no job with the logfiles label is queued, so reloading this
		// page adds no second job.
		if( jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ) 
			== false )
		{
			LogfileSearchJob job = new LogfileSearchJob( super.context.config, 
				null, true );
			jobQueue.getInstance().enqueue( job, true );
		}
		
		scriptHtml = new StringBuffer();
		// radioValue and timeValue start as all and are sent on every hidden-frame reload;
		// updateRadio and updateTime store a new value and then reload.
		scriptHtml.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" + 
			"var radioValue = \"all\";\n" +
			"var timeValue = \"all\";\n" );
	
		scriptHtml.append( "function updateRadio( s )\n" +
			"{\n" +
				"\tradioValue = s;\n" +
				"\tupdateHiddenUrlLocation();\n" +
			"}\n\n");
			
		scriptHtml.append( "function updateTime( s )\n" +
			"{\n" +
				"\ttimeValue = s;\n" +
				"\tupdateHiddenUrlLocation();\n" +
			"}\n\n");
			
		// The logfileConfiguration part is added only when the form has a field named by the
		// logfile parameter. Example: view all, time 3-D and field value x give
		// adv.html?view=all&time=3-D&logfileConfiguration=x. location.replace keeps these reloads
		// out of the frame's history.
		scriptHtml.append( "function updateHiddenUrlLocation()\n" +
							"{\n" +
								"\tvar lc;\n" +
								"\tif(" );
		scriptHtml.append( 	"document.forms[0].");
		scriptHtml.append( super.context.cgiParser.getLogfileParamName() );
		scriptHtml.append( 		")\n");
		scriptHtml.append( 	"\t\tlc=\"&logfileConfiguration=\" + "
			+ "document.forms[0].");
		scriptHtml.append( super.context.cgiParser.getLogfileParamName() );
		scriptHtml.append( ".value;\n" +
										"\telse\n" +
										"\t\tlc=\"\";\n" +
										"\tparent.hidden.location.replace" +
										"(\"");
		scriptHtml.append( "/logfiles/datamanager/importdata/" );
		scriptHtml.append( "viewer/hidden/adv.html?");
		scriptHtml.append( 	"view=\" + radioValue + \"&time=\" + timeValue + lc);\n" +
							"}" + 
						"\n</SCRIPT>");

		selectionHtml = new StringBuffer();
		section.set( "Display Selection" );
		
		//combo box for logfile configurations
		String name = "", displayName = "";
		// num counts the configured logfiles; with one or none the pulldown is built but not
		// added, so the script finds no field and sends no logfileConfiguration.
		int num = 0;
		pulldown.set ( super.context.cgiParser.getLogfileParamName(), 
						"form1", "updateHiddenUrlLocation();");
		pulldown.add ( "all", "All" );
		Iterator itr = super.context.config.xmgr.getXmlLogfiles().iterator();
		for( xmlLogfiles logs = null; itr.hasNext(); )
		{
			logs = (xmlLogfiles) itr.next();
			name = logs.uidGet();
			displayName = logs.aliasGet();
			pulldown.add ( name, displayName );
			num++;
		}
		pulldown.defaultSelectionSet( "all" );
		if( num > 1 ) section.add ( "Choose Configuration: ", pulldown.build() );

		//Time range pulldown
		pulldown.set ( super.context.cgiParser.getTimeParamName(), 
			"form1", "updateTime(this.value);");
		// The same pulldown object is set again for the time field, whose onchange passes the
		// selected code, such as 3-D, to updateTime.
		pulldown.add ( "24-H", "24 Hours" );
		pulldown.add ( "3-D", "3 Days" );
		pulldown.add ( "1-W", "1 Week" );
		pulldown.add ( "1-M", "1 Month" );
		pulldown.add ( "2-M", "2 Months" );
		pulldown.add ( "3-M", "3 Months" );
		pulldown.add ( "6-M", "6 Months" );
		pulldown.add ( "1-Y", "1 Year" );
		pulldown.add ( "all","All" );
		pulldown.defaultSelectionSet( "all" );
		section.add ( "View last: ", pulldown.build() );
		selectionHtml.append( section.build() );

	}

	/**
	 * buildContent runs first because the script, the selection section and the placeholder it
	 * fills are all added below; the script goes onto the page ahead of the view.
	 */
	@Override
	public String getContent()
	{
		String methodName = "build";
		
		buildContent ();

		super.page.set ( super.context.getProductName(), 
			super.context.getProductType() );
		super.page.builtBySet ( getClass(), className, methodName );


		//add updateHiddenUrlLocation
		super.page.add( scriptHtml );
		
		super.view.set ( "Logfiles - Data Manager - Import Data - View - " +
			"Advanced Viewer",
				"title1", "", wfwBody.bgImage, 
				super.context.sessionCache.accountStyleFor ( 
					super.context.threadData.getSession().getUser().
					accountTypeGet() ) );

		addMasterScriptToPage ();

		//build form
		super.form.set ( "Form1", super.form.actionNone, "POST", 
			super.form.actionNone, 
			"NONE" );				
		// The form body order is the pulldown section, the placeholder, four breaks and the field
		// group.
		if( selectionHtml != null ) super.form.add ( selectionHtml );
		super.form.add ( bodyHtml );
		super.form.add ( super.form.breakGet() );
		super.form.add ( super.form.breakGet() );
		super.form.add ( super.form.breakGet() );
		super.form.add ( super.form.breakGet() );

		//build and add field group
		fieldGroup.set();
		super.form.add ( fieldGroup.build() );

		super.view.add ( super.form.build() );
		super.page.add ( super.view.build() );
		
		return super.page.build();
	}

	@Override
	public boolean isEnabled()
	{
		// Both checks must pass: the user must be an admin and the license feature must not be
		// disabled.
		if( !super.context.threadData.getSession().getUser().isAdmin() ) 
			return false;
		if( super.context.config.licenseFeatures.isFeatureDisabled() )
			return false;
		return true;
	}
}
