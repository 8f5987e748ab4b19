/*
 * Serves the restore results as a two-frame page: a visible display frame that reports progress
 * and a hidden frame that the display script reloads to probe the server. getContent picks the
 * output from the request path: paths containing "display" go to buildDisplay, then "hidden" to
 * buildHidden, and all others to buildFrames. buildFrames puts the submitted restart parameter
 * into the display frame's URL, and buildDisplay reads it back from the query to choose its
 * script. The static pageTemplate is built by the first instance created with a context and shared
 * by later ones, and getContent needs the components created by that constructor.
 */
package wc.browser.administration.restore;

import java.util.Iterator;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.LiveUpdateDiv;
import unnamed.StringUtil;
import unnamed.DivUpdateBody;
import unnamed.ErrorPopup;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Web Caretaker browser for Item: Administration - Restore - Results.
 */
public class browserResults
		extends BrowserPage
{
	//===========================================================================
	//	Private Constants
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Class Constants
	//---------------------------------------------------------------------------
	
	/**
	 * Log Tag.
	 */
	private static final	String		logTag	= "browserResults";
	
	/**
	 * Zero Constant.
	 */
	private static final	int		ZERO	= 0;
	
	/**
	 * One Constant.
	 */
	private static final	int		ONE		= 1;

	
	//===========================================================================
	//	Private Members
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Instance Private Members
	//---------------------------------------------------------------------------

	/**
	 * Buffer Used for Building HTML Page.
	 */
	private	StringBuffer					buffer	= null;

	/**
	 * Whether a restart was requested.
	 */
	private boolean							restart = false;
	
	/**
	 * Template Table Object.
	 */
	public	static	PropertyTable			pageTemplate = null;
	

	//===========================================================================
	//	Public Methods
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Constructors & Initializers
	//---------------------------------------------------------------------------

	/**
	 * Constructor.
	 */
	public browserResults()
	{
	}
	
	/**
	 * Constructor.
	 */
	public browserResults ( WebApplication context )
	{
		//	Initialize Master Objects.
		super.context = context;
	
		//	Initialize Buffer Object.
		buffer = new StringBuffer ();

		//----------------------------------------------------------------------
		//	Initialize Template Object.
		//----------------------------------------------------------------------
		if ( pageTemplate == null )
		{
			//	Initialize Template Table.
			pageTemplate	= new PropertyTable ();

			//	Set The Table Position.
			applyPosition( pageTemplate, ONE, ZERO );

			// Runs only while the static pageTemplate is still null, after applyPosition has been
			// applied to the new table, so the title row is set up once for all instances.
			buildTemplate ();
		}
		
		//	Initialize Components.
		initComponents ();
	}

	/**
	 * Build the template.
	 */
	private void buildTemplate()
	{
		// Row count comes from the inherited endPosition; row 0 is the only row configured here
		// and supplies the title used by buildDisplay.
		pageTemplate.allocateRows ( endPosition );

		//	Configure Template Position: Page Title.
		pageTemplate.setDefault ( 0, "Administration - Restore - Results" );
		pageTemplate.setKey ( 0, "administration.restore.submit.confirmation.title" );
		
		//	Set The Attributes From The Property File.
		pageTemplate.fillFromProperties ();
	}

	/**
	 * Initialize components.
	 */
	private void initComponents ()
	{
		//	Initialize Master Objects.
		page				= new wfwPage ();
		// Each output route uses only some of these: buildFrames uses header, buildDisplay uses
		// view, section and prefix, and all three use page.
		header				= new DivUpdateBody ();
		form				= new wfwForm ();
		section				= new wfwSection ();
		prefix				= new LiveUpdateDiv ();
		dateField			= new OkMessageLabel ();
		view				= new ErrorPopup ();
		button				= new wfwButton ();
	}
	
	//===========================================================================
	//	Private Methods
	//===========================================================================

	//---------------------------------------------------------------------------
	//	Override Methods
	//---------------------------------------------------------------------------

	/**
	 * Build the HTML Output.
	 * @return the page HTML
	 */
	@Override
	public String getContent()
	{
		// Each branch below assigns output, so the null default is never returned.
		String		output		= null;

		//	Get Browser Method.
		String		method = context.threadData.getRequest().getPath();
		
		//	Build the pull down and file listing.
		if ( method.contains ( "display" ) )
			output = buildDisplay ();
		else if ( method.contains ( "hidden" ) )
			output = buildHidden ();
		else
			output = buildFrames ();

		return output;
	}

	/**
	 * Main method
	 */
	public String buildFrames()
	{
		//	Check to see if a restart has been requested
		Iterator				iterator	= context.cgiParser.parameters.keys();
		// Scans every submitted parameter so any key containing "restart", such as "restart"
		// itself, sets the restart field.
		String					key			= null;
		String					value		= null;
		
		while ( iterator.hasNext () )
		{
			key = (String) iterator.next ();

			value = (String) context.cgiParser.parameters.get ( key );

			//	Log LVEL 3 Message
			if ( logging.getInstance ().pmedReady () )
			logging.getInstance ().pmed (	logTag ,
											"buildFrames",
					"key: " + key + ", value: " + value );
			
			//	Set restart class to FALSE unless there 
			//	is an attempt            
			if( key.contains ( "restart" ))
			{
				// When several keys contain "restart", the last one in iteration order decides the
				// field's value; only the exact text "true" sets it.
				if ( value.equals ( "true" ) )
					restart = true;
				else
					restart	= false;
			}
		}
		
		//-------------------------------------------------------------------
		//	Set The Component Index Values.
		//-------------------------------------------------------------------
		page.set (	context.getProductName(),
					context.getProductType() );
		// The frame links below read the raw restart parameter again, so the display URL carries
		// whatever was submitted, for example "display/index.html?restart=true".
		page.builtBySet (	getClass(),
							logTag,
							"buildFrames" );

		//	Set title parameters.
		Object[] links = {	"", WebMenuBuilder.toLinkPath("administration/restore/results/display/index.html?restart=" + context.cgiParser.getParameter("restart")),
		WebMenuBuilder.toLinkPath("administration/restore/results/hidden/index.html"), "", "" };

		//	Set The Frame Object.
		header.setPageInfo ( "Administration Restore Results", "title1", wfwBody.bgImage, links );

		//	Add the frames to the page.
		page.add ( header.build () );

		//	Build The Finished Page.
		return page.build();
	}

	/**
	 * Main method
	 */
	public String buildDisplay ()
	{
		//-------------------------------------------------------------------
		//	Set The Component Index Values.
		//-------------------------------------------------------------------

		//	Set The HTML Page Objects.
		page.set (	context.getProductName(),
					context.getProductType() );
		// Display frame: a progress label plus a script whose behaviour depends on the restart
		// flag carried in the query.
		page.builtBySet (	getClass(),
							logTag,
							"buildDisplay" );

		//	See if a View object should be used.
		view.set ( pageTemplate.getValue(0), "title1", "", wfwBody.bgImage,
				"" );

		//	Add the standard "master" debugger menu.
		this.addMasterScriptToPage();
			
		//	Add a section header.
		section.set ( "Restore Results" );

		// ID_TEXT is the element id that every generated script line writes to through
		// getElementById, so the two must match.
		prefix.configure ( "ID_TEXT" );
		section.add ( "Restore Progress: ", prefix.toHtml () );

		//	Build the page's section.
		view.add ( section.build () );
			
		// The parsing below calls lastIndexOf and substring on this value, so it must be a string
		// even when the request has no query.
		String	query			= unnamed.DateFormatter2.valueOrDefault( "", context.threadData.getRequest().getQuery() );
		
		query = StringUtil.replaceCgiSpecialCharacters ( query );

		// Takes the text after the last "="; for "restart=true" this is "true", and with no "="
		// lastIndexOf gives -1 so the whole query is kept.
		String	restartString	= query.substring ( query.lastIndexOf ( "=" ) + 1 );
		
		//	Log LVEL 3 Message
		if ( logging.getInstance ().pmedReady () )
		logging.getInstance ().pmed (	logTag,
										"buildDisplay",
				"query: " + query );
		
		// Local buffer, separate from the buffer field, holds only the script added to the view.
		StringBuffer	buffer = new StringBuffer ();
		
		buffer.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		buffer.append ( "\n" );
		
		//	Log LVEL 3 Message
		if ( logging.getInstance ().pmedReady () )
		logging.getInstance ().pmed (	logTag,
										"buildDisplay",
				"restart is: " + restartString);
		
		//	Poll the hidden frame while the service restarts.
		if ( restartString.equals ( "true" ) )
		{
			// Script state: shutdown turns true once the server is seen restarting, counter makes
			// each probe URL distinct, and pa keeps the hidden frame's last URL.
			buffer.append ( "var shutdown\t\t= false;\n" );
			buffer.append ( "var counter\t\t\t= 0;\n" );
			buffer.append ( "var pa\t\t\t\t= \"\";\n" );
			buffer.append ( "\n" );
			buffer.append ( "function check ()\n" );
			buffer.append ( "{\n" );
			buffer.append ( "\ttry\n" );
			buffer.append ( "\t{\n" );
			// A hidden frame with no Form1 that is showing the test page counts as still
			// restarting; comparing its URL with pa decides between continuing and completing.
			buffer.append ( "\t\tif ( !parent.hidden.document.Form1 && parent.hidden.location.href.indexOf( \"include/test\" ) > 0 )\n" );
			buffer.append ( "\t\t{\n" );
			buffer.append ( "\t\t\tupdateContinue();\n" );
			buffer.append ( "\t\t}\n" );
			buffer.append ( "\t\telse\n" );
			buffer.append ( "\t\t{\n" );
			buffer.append ( "\t\t\tvar \tupdating\t= false;\n" );
			// An unchanged URL means the last probe has not been replaced yet, so polling
			// continues; a changed URL goes to updateComplete.
			buffer.append ( "\t\t\tif (pa == parent.hidden.location.href)\n" );
			buffer.append ( "\t\t\t\tupdating = true;\n" );
			buffer.append ( "\t\t\tpa\t\t= parent.hidden.location.href;\n" );
			buffer.append ( "\t\t\t\n" );
			buffer.append ( "\t\t\tif ( updating )\n" );
			buffer.append ( "\t\t\t\tupdateContinue();\n" );
			buffer.append ( "\t\t\telse\n" );
			buffer.append ( "\t\t\t\tupdateComplete();\n" );
			buffer.append ( "\t\t}\n" );
			buffer.append ( "\t}\n" );
			// Any error reaching the hidden frame, such as while it reloads, is treated as still
			// restoring and keeps polling.
			buffer.append ( "\tcatch ( error )\n" );
			buffer.append ( "\t{\n" );
			buffer.append ( "\t\tupdateContinue();\n" );
			buffer.append ( "\t}\n" );
			buffer.append ( "}\n" );
			buffer.append ( "function updateContinue ()\n" );
			buffer.append ( "{\n" );
			buffer.append ( "\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Product restoring...\";\n" );
			// Loads "/include/test.html?0", then "?1" and so on, re-running check every 3000 ms.
			buffer.append ( "\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
			buffer.append ( "\tsetTimeout ( \"check();\", 3000 );\n" );
			buffer.append ( "\tshutdown = true;\n" );
			buffer.append ( "}\n" );
			buffer.append ( "function updateComplete ()\n" );
			buffer.append ( "{\n" );
			// Before any restart has been seen, polling restarts unless the label already contains
			// "ERROR"; after shutdown, a completed check reloads the opener's parent and closes
			// this window 3000 ms later.
			buffer.append ( "\tif ( !shutdown )\n" );
			buffer.append ( "\t{\n" );
			buffer.append ( "\t\tif ( document.getElementById ( \"ID_TEXT\" ).innerHTML.indexOf(  \"ERROR\" ) == -1 )\n" );
			buffer.append ( "\t\t{\n" );
			buffer.append ( "\t\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Initializing the product restore...\";\n" );
			buffer.append ( "\t\t\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
			buffer.append ( "\t\t\tsetTimeout ( \"check();\", 3000 );\n" );
			buffer.append ( "\t\t}\n" );
			buffer.append ( "\t}\n" );
			buffer.append ( "\telse\n" );
			buffer.append ( "\t{\n" );
			buffer.append ( "\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Product restore complete.\";\n" );
			buffer.append ( "\t\tparent.window.opener.parent.location.reload ( true );\n" );
			buffer.append ( "\t\tsetTimeout ( 'parent.window.close();', 3000 );\n" );
			buffer.append ( "\t}\n" );
			buffer.append ( "}\n" );
			// Runs once when the display script loads, reloading the hidden frame if it exposes a
			// text property.
			buffer.append ( "\nif ( parent.hidden.text )" );
			buffer.append ( "\n\tparent.hidden.location.reload(true);" );
		}
		else
		{
			//	Log LVEL 3 Message
			if ( logging.getInstance ().pmedReady () )
			logging.getInstance ().pmed (	logTag,
											"buildDisplay",
					"in else, reloading parent" );
			
			// Without a restart, the restore is reported as complete straight away, with the same
			// opener reload and delayed close as the polling path.
			buffer.append ( "document.getElementById ( \"ID_TEXT\" ).innerHTML = \"Product restore complete.\";\n" );
			buffer.append ( "parent.window.opener.parent.location.reload ( true );\n" );
			buffer.append ( "setTimeout ( 'parent.window.close();', 3000 );\n" );
			buffer.append ( "\n" );
		}
		buffer.append ( "\n</SCRIPT>\n" );
		
		view.add ( buffer.toString() );
			
		page.add ( view.build() );

		//-------------------------------------------------------------------
		//	Build The Finished Page.
		//-------------------------------------------------------------------

		//	Return The Page HTML.
		return page.build();
	}
	
	/**
	 * Main method
	 */
	public String buildHidden ()
	{
		// Hidden frame output is assembled by hand instead of through page.build, so it opens with
		// buildHiddenFrameHeader and closes with the literal HTML end tag.
		StringBuffer		buffer	= new StringBuffer ();
		
		// Response headers are set on the context before the body is assembled.
		context.responseHeaders.setHtml (	context.getServerVersion(),
			true,
			false );
		
		//-------------------------------------------------------------------
		//	Set The Component Index Values.
		//-------------------------------------------------------------------

		//	Set The HTML Page Objects.
		page.set (	context.getProductName(),
					context.getProductType() );
		page.builtBySet (	getClass(),
							logTag,
							"buildHidden" );

		buffer.append ( page.buildHiddenFrameHeader () );
		buffer.append ( "\n" );
		
		buffer.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		buffer.append ( "function isDisplayPageLoaded()\n" );
		buffer.append ( "{\n" );
		// Waits for the display frame: once its check function exists the hidden frame hands
		// control to it on each load, otherwise it reloads itself every 2000 ms until it does.
		buffer.append ( "\t if ( parent.display.check )\n" );
		buffer.append ( "\t \t parent.display.check();\n" );
		buffer.append ( "\t else\n" );
		buffer.append ( "\t \t setTimeout( \"location.reload( true )\", 2000 );\n" );
		buffer.append ( "}\n" );
		buffer.append ( "</SCRIPT>\n" );
		
		buffer.append ( "<BODY BGCOLOR=white onload=isDisplayPageLoaded();>" );
		buffer.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );
		buffer.append ( "This is a hidden \"data\" frame." );
		buffer.append ( "</CENTER>" );
		buffer.append ( "</BODY>" );
		buffer.append ( "\n" );
		buffer.append ( "</HTML>" );
		buffer.append ( "\n" );
		
		return buffer.toString();
	}

	/**
	 * Override to perform a function or not.
	 *
	 * @return whether the current account is an administrator
	 */
	@Override
	public boolean isEnabled()
	{
		// All three routes share this gate, so only administrator accounts get any of the frames.
		return context.threadData.getSession().getAccount().isAdmin ();
	}
}
