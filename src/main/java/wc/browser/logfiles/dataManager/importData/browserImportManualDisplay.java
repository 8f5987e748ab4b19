/*
 * Builds the display frame of the manual import page: a selection section with a configuration
 * pulldown and a "View last" period pulldown, a LOGBODY area that first reads "Loading...", Select
 * All and Deselect All buttons, and a close button. getContent calls loadData first, which fills
 * the three buffers and also queues a logfile search job if none is queued. The injected script
 * keeps the current view and time in JavaScript variables and reloads the hidden frame
 * (browserImportManualHidden) with view, time and an optional logfileConfiguration parameter each
 * time a choice changes. The hidden frame then writes its result into LOGBODY. defaultTime is
 * shared with the hidden frame so both frames start on the same period.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.LogfileSearchJob;
import unnamed.ArrayDataRequest;
import unnamed.RequestEncoder;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.SubmitCloseWindowButton;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.xml.xmlLogfiles;

public class browserImportManualDisplay extends BrowserPage
{
	/**
	 * Passed to page.builtBySet together with the class and method name.
	 */
	private static final String		logName					= "browserImportManualDisplay";
	
	/**
	 * The three buffers are null until loadData fills them, and getContent reads them afterwards.
	 */
	private StringBuffer 			selectionHtml			= null;
	private StringBuffer			scriptHtml				= null;
	private StringBuffer			logBodyHtml				= null;
	
	public static PropertyTable theme = null;	
	
	/**
	 * Leaves context and the components unset; only the WebApplication constructor prepares the
	 * object for getContent.
	 */
	public browserImportManualDisplay()
	{
		super();
	}
	
	/**
	 * <p>Constructor used to instantiate a content request object.</p>
	 * @param con (WebApplication)
	 */
	public browserImportManualDisplay( WebApplication con )
	{
		super();
		this.context = con;
		// The components are created once per instance and reused, so the same pulldown and button
		// objects are reconfigured several times during one build.
		initComponents();
	}
	
	/**
	 * <p>Initializes the gui components.</p>
	 */
	private void initComponents()
	{
		this.page 		= new wfwPage();
		this.view 		= new ErrorPopup();
		this.form 		= new wfwForm();
		this.section 	= new wfwSection();
		this.hidden 	= new wfwHidden();
		this.selector 	= new DataLabel();
		this.dateField 	= new OkMessageLabel();
		this.timeField	= new WarningMessageLabel();
		this.counter 	= new ErrorMessageLabel();
		this.tableRow	= new SubmitCloseWindowButton();
		this.fieldGroup = new CloseButton();
		this.radio 		= new wfwRadio();
		this.pulldown 	= new wfwPulldown();
		this.button 	= new wfwButton();
	}
	
	/**
	 * <p>Builds the selection controls, the loading area and the script that reloads the hidden frame.</p>
	 */
	private void loadData()
	{
		String					 methodName 	= "getData";
		LogfileSearchJob 		 jobLoader 	= null;
		
		// A search is queued only when no job with the logfiles label is queued, so repeated page
		// loads do not stack searches. The hidden frame checks the same label to decide whether it
		// keeps polling.
		if( jobQueue.getInstance().isJobEnqueued( JobLabels.logfilesLabel() ) == false )
		{
			jobLoader = new LogfileSearchJob( this.context.cfg, null, false );
			jobQueue.getInstance().enqueue( jobLoader, true );
		}
	
		// Array members get a display request only when the array feature is licensed and this
		// node has secondaries.
		if( this.context.cfg.licenseFeatures.isArrayLicensed() && array.getInstance().hasSecondaries() )
		{
			new ArrayDataRequest( array.getInstance().arraysGet(), RequestEncoder.logViewerDisplayRequest() ).run();
		}
		
		// This placeholder stays until the hidden frame's onLoad script replaces the contents of
		// LOGBODY.
		this.selector.configure( "Loading..." );

		this.logBodyHtml = new StringBuffer();			
		// The id must stay "LOGBODY", because the hidden frame locates this element with
		// getElementById on that exact string.
		this.logBodyHtml.append( "<div id=\"LOGBODY\">" );
		this.logBodyHtml.append( this.selector.buildLabelHtml() );
		this.logBodyHtml.append( "</div>" );
		
		/*
		 * Inject the radio button and timeValue change listeners.
		 */				
		this.scriptHtml = new StringBuffer();						
		this.scriptHtml.append( "\n" + "<SCRIPT LANGUAGE=\"JavaScript1.2\">" + "\n" );
		// The starting values match the hidden frame's own defaults ("all" and defaultTime), so
		// its first load and the first scripted reload show the same data.
		this.scriptHtml.append( "var radioValue = \"all\";" + "\n" );
		this.scriptHtml.append( "var timeValue = \"" + defaultTime( this.context.getConfig() ) + "\";" + "\n" );		   
		this.scriptHtml.append( "function updateRadio( s )" + "\n" );
		this.scriptHtml.append( "{" + "\n" );
		this.scriptHtml.append( "\tradioValue = s;" + "\n" );
		this.scriptHtml.append( "\tupdateHiddenUrlLocation();" + "\n" );		
		this.scriptHtml.append( "}" + "\n" + "\n" );		
		this.scriptHtml.append( "function updateTime( s )" + "\n" );
		this.scriptHtml.append( "{" + "\n" );
		this.scriptHtml.append( "\ttimeValue = s;" + "\n" );
		this.scriptHtml.append( "\tupdateHiddenUrlLocation();" + "\n" );		
		this.scriptHtml.append( "}" + "\n" + "\n" );		
		this.scriptHtml.append( "function updateHiddenUrlLocation()" + "\n" );
		this.scriptHtml.append( "{" );
		
		this.scriptHtml.append( "\n\tvar lc;") ;
		// The configuration pulldown is rendered only when more than one configuration exists, so
		// the script checks that the form field exists first. Without the field, lc is empty and
		// the hidden frame keeps its default of "all".
		this.scriptHtml.append( "\n\tif(document.forms[0]." + this.context.cgiParser.getLogfileConfigKey() + ")");
		this.scriptHtml.append( "\n\t\tlc=\"&logfileConfiguration=\" + document.forms[0]." + this.context.cgiParser.getLogfileConfigKey() + ".value;");
		this.scriptHtml.append( "\n\telse");
		this.scriptHtml.append( "\n\t\tlc=\"\";");
		
		// location.replace reloads the hidden frame without adding browser history entries.
		// Example URL: ...hidden/index.html?view=all&time=3-M followed by lc.
		this.scriptHtml.append( "\n" + "\tparent.hidden.location.replace(" + "\"" + 
		                        "/logfiles/datamanager/importdata/manual/hidden/index.html" + "?" );
		this.scriptHtml.append( "view=\" + radioValue + \"&time=\" + timeValue + lc);" + "\n" );
		this.scriptHtml.append( "}" );
		this.scriptHtml.append( "\n" + "</SCRIPT>" );
		
		this.selectionHtml = new StringBuffer();

		this.section.set( "Display Selection" );

		// Its onchange handler calls updateHiddenUrlLocation, which reads the selected value
		// straight from the form instead of from a variable.
		this.pulldown.set( this.context.cgiParser.getLogfileConfigKey(), "form1", "updateHiddenUrlLocation();" );
		this.pulldown.add( "all", "All" );

		// Counts the configurations. With zero or one, the pulldown is never built into the
		// section, because "all" then covers the same data.
		int configCount = 0;

		for( xmlLogfiles xml : this.context.cfg.xmgr.getXmlLogfiles() )
		{
			this.pulldown.add( xml.uidGet(), xml.aliasGet() );
			configCount++; 
		}
		
		this.pulldown.defaultSelectionSet( "all" );
		
		if( configCount > 1 )
		{ 
			this.section.add( "Choose Configuration: ", this.pulldown.build() );
		}
		
		// Each value, such as "24-H" or "3-M", is sent as the time parameter, and the hidden frame
		// passes it to DateUtil.subtractIntervalFromNow.
		this.pulldown.set( this.context.cgiParser.getTimeSelectName(), "form1", "updateTime(this.value);" );
		this.pulldown.add( "24-H", "24 Hours" );
		this.pulldown.add( "3-D", "3 Days" );
		this.pulldown.add( "1-W", "1 Week" );
		this.pulldown.add( "2-W", "2 Weeks" );
		this.pulldown.add( "1-M", "1 Month" );
		this.pulldown.add( "2-M", "2 Months" );
		this.pulldown.add( "3-M", "3 Months" );
		this.pulldown.add( "6-M", "6 Months" );
		this.pulldown.add( "1-Y", "1 Year" );
		this.pulldown.add( "all", "All" );
		// This uses the same defaultTime as the script's timeValue, so the visible selection and
		// the hidden frame's URL agree.
		this.pulldown.defaultSelectionSet( defaultTime( this.context.getConfig() ) );
		this.section.add( "View last: ", this.pulldown.build() );
		this.selectionHtml.append( this.section.build() );
	}

	/**
	 * <p>The period the display and hidden frames start with: the import data delete constraint,
	 * or "3-M" while none is set ("NOT SET", or nothing on a new install).</p>
	 */
	static String defaultTime( cfsCfgMaster config )
	{
		String constraint = config.getImportDataDeleteConstraint();
		// Examples: "NOT SET" gives "3-M", "" gives "3-M", and "1-W" is returned unchanged.
		return( ( constraint.equals( "NOT SET" ) || constraint.equals( "" ) )? "3-M" : constraint );
	}

	/**
	 * <p>Method to create the content of the display frame.</p>
	 * @return - The HTML content.
	 */
	@Override
	public String getContent()
	{
		String methodName = "build";
		
		// Must run first, because it creates selectionHtml, scriptHtml and logBodyHtml, which the
		// steps below append.
		loadData();
		
		this.page.set( this.context.getProductName(), this.context.getProductType() );
		this.page.builtBySet( getClass(), logName, methodName );
        // The listener script goes onto the page before the view content that holds the pulldowns
        // calling its functions.
        this.page.add( this.scriptHtml );
                
        this.view.set( "Logfiles - Data Manager - Import Data - Import - Manual", 
        			   "title1", 
         			   "", 
        			   wfwBody.bgImage,
        			   this.context.sessionCache.formatAccountType( this.context.threadData.getSession().getUserAccount().accountTypeGet() ) );	
        
        addMasterScriptToPage();
        
        this.form.set( "Form1", "/logfiles/datamanager/importdata/manual/index.html", "POST", wfwForm.actionNone, "NONE" );
        
        if( this.selectionHtml != null )
        {
            this.form.add( this.selectionHtml );
        }
        
        // The LOGBODY placeholder sits below the selection controls and above the buttons.
        this.form.add( this.logBodyHtml.toString() );
        this.form.add( "\n" + "<table border=0 cellpadding=0 cellspacing=0 width=97%>" + "\n"	);
        this.form.add( "<tr>" + "\n" );
        this.form.add( "<td align=right>" + "\n" );
        // Both buttons pass getCheckboxName(), the same name the hidden frame gives its import
        // checkboxes, so selectAllToggle reaches the rows written into LOGBODY.
        this.form.add( selectAllButton() );
        this.form.add( deselectAllButton() );
        this.form.add( "\n" + "</td>" + "\n" );
        this.form.add( "</tr>" + "\n" );
        this.form.add( "</table>" + "\n" );
        
        // Appends to the button's popup-on-popup onclick a forced reload of the hidden frame after
        // 1000 ms, so the list is read again after the close action.
        this.tableRow.configureClose( this.tableRow.onclickPopupOnPopupGet() + 
        		"setTimeout('javascript:parent.hidden.document.location.reload(true)',1000);");
        this.form.add( this.tableRow.build( this.context.getState() ) );
        this.view.add( this.form.build() );
        this.page.add( this.view.build() );
        return this.page.build();
	}

	/**
	 * <p>Builds the button that checks all import checkboxes.</p>
	 */
	private String selectAllButton()
	{
	  // Both buttons use the id "SELECTALL" and share one button object. Each build() returns its
	  // HTML before the next set reconfigures the object.
	  this.button.set( "SELECTALL", "Select All", "form1", "Button" );
	  this.button.onclickSet("selectAllToggle( 1, '" + this.context.cgiParser.getCheckboxName() + "');");
	  return( this.button.build() );	  
	}

	/**
	 * <p>Builds the button that clears all import checkboxes.</p>
	 */
	private String deselectAllButton()
	{
		this.button.set( "SELECTALL", "Deselect All", "form1", "Button" );
		this.button.onclickSet("selectAllToggle( 0,'" + this.context.cgiParser.getCheckboxName() + "');");
		return( this.button.build() );
	}

	/**
	 * <p>Method used to determine if this content component is enabled.</p>
	 * @return boolean - True if it is, false if it is not.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean rc = false;
		
		// Enabled only for administrators, and only when isManualImportLicensed() is true.
		if( ( this.context.threadData.getSession().getUserAccount().isAdmin()) &&
		    ( this.context.cfg.licenseFeatures.isManualImportLicensed() == true ) )
		{
			rc = true;
		}
		
		return( rc );
	}

	/**
	 * <p>Method used to determine if this content component is visible.</p>
	 * @return boolean - True if it is, false if it is not.
	 */
	@Override
	public boolean isVisible()
	{
		// Visible only when the array has secondary members.
		return( array.getInstance().hasSecondaries() );
	}

	/**
	 * <p>Method used to reset the initialize state of the content component.</p>
	 */
	@Override
	public void reset()
	{	
		// Returns early only when this node is not primary and the array is not licensed. For
		// example, a secondary node with an array license still calls setImmediate.
		if( ( array.getInstance().isPrimary() == false ) &&
			( this.context.cfg.licenseFeatures.isArrayLicensed() == false ) )
		{
			return;
		}
		
		this.context.setImmediate();		
	}
}
