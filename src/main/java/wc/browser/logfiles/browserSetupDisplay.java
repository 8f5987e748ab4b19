/*
 * Builds the progress screen for logfile setup validation. getContent renders a form that carries
 * request parameters forward as hidden fields, plus a section of labelled, id-tagged placeholders
 * such as ID_TIME, ID_METER and ID_STATUS. The form also has Back and Next buttons that submit
 * into the parent frame. buildScript supplies updateTimer, which the page starts on load; it
 * writes the elapsed time into ID_TIME and reschedules itself every second until the form's
 * completed field reads "true". The completed field is rendered empty here, so the timer runs
 * until something else sets it.
 */
package wc.browser.logfiles;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.NextButton;
import unnamed.LiveUpdateDiv;
import unnamed.LiveUpdateBody;
import unnamed.ErrorPopup;
import unnamed.BackButton;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserSetupDisplay
	extends BrowserPage
{
	private static final String screenName = "browserSetupDisplay";
	private static final int titleKey = 0;
	private static final int catalogSize = 1;

	
	private StringBuffer scriptHtml = null;

	/**
	 * Static and shared by every instance; only the first constructor call with a context fills
	 * it.
	 */
	public static PropertyTable messageCatalog = null;
	
	public browserSetupDisplay()
	{
		super();
	}

	public browserSetupDisplay ( WebApplication context )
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

		messageCatalog.setDefault ( titleKey, "Logfiles - Setup" );
		messageCatalog.setKey ( titleKey, "logfiles.setup.searching.title" );

		messageCatalog.fillFromProperties();
	}
	
	private void initComponents()
	{	
		page = new wfwPage();
		form = new wfwForm();
		section = new wfwSection();
		view = new ErrorPopup();
		panel = new LiveUpdateBody();
		prefix = new LiveUpdateDiv();
		hidden = new wfwHidden();
		helper = new NextButton();
		wrapper = new BackButton();
		
		// Both buttons first set the form target to '_parent', so the submitted page loads in the
		// parent frame rather than inside this one.
		helper.configure( "javascript:document.forms[0].target='_parent';" );
		wrapper.configure( "javascript:document.forms[0].target='_parent';" );
	}

	
	private void buildScript()
	{
		// Rebuilt on each getContent call, so startTime in the script is the moment this page is
		// loaded in the browser.
		scriptHtml = new StringBuffer();
		scriptHtml.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		scriptHtml.append ( "var startTime\t= new Date();\n" );
		scriptHtml.append ( "var hour\t\t= 0;\n\n" );

		scriptHtml.append ( "function updateTimer()\n{\n\t" );
		// The elapsed milliseconds are loaded into a Date so that getSeconds and getMinutes can be
		// read from it. Values below 10 get a leading zero, so 5 seconds shows as "05".
		scriptHtml.append ( "var stopTime = new Date();\n\tvar timeDiff = stopTime.getTime() - startTime.getTime();\n\t" );
		scriptHtml.append ( "stopTime.setTime ( timeDiff );\n\n\tvar secs = stopTime.getSeconds();\n\tif ( secs < 10 )\n\t\tsecs = \"0\" + secs;\n\t" );
		scriptHtml.append ( "var mins = stopTime.getMinutes();\n\tif ( mins < 10 )\n\t\tmins = \"0\" + mins;\n\t" );
		scriptHtml.append ( "var hours = hour;\n\tif ( hours < 10 )\n\t\thours = \"0\" + hours;\n\t" );
		// Hours are kept in the separate hour counter. It is bumped at a 59:59 tick and shown from
		// the next tick onward.
		scriptHtml.append ( "if ( mins == 59 && secs == 59 )\n\t\thour++;\n\t" );
		scriptHtml.append ( "var tm = document.getElementById( \"ID_TIME\" );\n\tif ( tm )\n\t{\n\t\ttm.innerHTML = hours + \":\" + mins + \":\" + secs;\n\t}\n\n\t" );
		// The timer reschedules itself only while Form1's completed field is not "true".
		scriptHtml.append ( "if ( document.Form1.completed.value != \"true\" )\n\t{\n\t\tsetTimeout(\"updateTimer()\", 1000);\n\t}\n}\n" );
		scriptHtml.append( "</SCRIPT>\n" );
	}
	
	@Override
	public String getContent()
	{
		buildScript();
		
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), screenName, "build" );
		
		page.add( scriptHtml );
		
		view.initPage( messageCatalog.getValue( titleKey ), "title1", wfwBody.bgImage );
		
		addMasterScriptToPage();
		// Starts the timer; updateTimer needs ID_TIME and Form1.completed, which exist only after
		// the body has loaded.
		addOnLoadScript( "updateTimer();" );
		
		panel.helpSectionSet( "" );
		
		// The window's close control closes the parent window, which holds this frame.
		view.xLink = "javascript:window.parent.close();";
		view.xAltHelp = "Close Window";
		
		form.set( "Form1", "/logfiles/setup/index.html", "POST", "", "NONE" );

		// currentPage, selection, logType, the name key/value pair and dateFormat are copied from
		// the request. The four database fields are always sent as "EMPTY".
		hidden.set( "currentPage", context.cgiParser.getParameter( "currentPage" ) );
		form.add( hidden.build() );
		hidden.set( "selection", context.cgiParser.getParameter( "selection" ) );
		form.add( hidden.build() );
		hidden.set( "logType", context.cgiParser.getParameter( "logType" ) );
		form.add( hidden.build() );
		hidden.set( context.cgiParser.getNameKey(), context.cgiParser.getNameValue() );
		form.add( hidden.build() );
		hidden.set( "dateFormat", context.cgiParser.getParameter( "dateFormat" ) );
		form.add( hidden.build() );
		hidden.set( "dbname", "EMPTY" );
		form.add( hidden.build() );
		hidden.set( "dbport", "EMPTY" );
		form.add( hidden.build() );
		hidden.set( "dbusername", "EMPTY" );
		form.add( hidden.build() );
		hidden.set( "dbpassword", "EMPTY" );
		form.add( hidden.build() );
		// Starts empty, so updateTimer keeps running until this value is changed to "true".
		hidden.set( "completed", "" );
		form.add( hidden.build() );
		
		section.set( "Logfile Validation Information" );
		// The same prefix object is reconfigured before each toHtml call, so each label gets
		// markup for the id set just before it; configure and toHtml must stay paired in this
		// order.
		prefix.configure( "ID_TIME" );
		
		section.add( "Time of activity:", prefix.toHtml() );
		
		prefix.configure( "ID_METER" );
		section.add( "Progress:", prefix.toHtml() );

		prefix.configure( "ID_LOGTYPE" );
		section.add( "Type of Logfile:", prefix.toHtml() );

		prefix.configure( "ID_PATH" );
		// The four-argument add sets TOP alignment for this row, unlike the two-argument rows
		// around it.
		section.add( "TOP", "Path:", "TOP", prefix.toHtml() );

		prefix.configure( "ID_CURRENT_FILE" );
		section.add( "Current File:", prefix.toHtml() );
		
		prefix.configure( "ID_VALID" );
		section.add( "Valid Files:", prefix.toHtml() );

		prefix.configure( "ID_STATUS" );
		section.add( "Status:", prefix.toHtml() );
		
		form.add( section.build() );

		// A break is added before the Back and Next buttons.
		form.add( this.form.breakGet() );
		form.add( wrapper.build( 2 ) );
		form.add( helper.build( 2 ) );
		
		view.add( form.build() );
		
		page.add( view.build() );

		return page.build();
	}

	@Override
	public boolean isEnabled()
	{
		boolean enabled = false;
		
		// Same admin and license rule as the revalidate pages.
		if ( context.threadData.getSessionData().getUser().isAdmin() && context.config.licenseFeatures.isLicensed() )
		{
			enabled = true;
		}
		
		return enabled;
	}
}
