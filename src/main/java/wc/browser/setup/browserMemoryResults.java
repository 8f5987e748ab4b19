package wc.browser.setup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.StringUtil;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DivUpdateBody;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.LabelComponent;
import unnamed.LiveUpdateDiv;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHttpHeaders;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//
//  Shows the results of a memory setup change, using a frame set made of
//	a display frame and a hidden data frame.
//
public class browserMemoryResults extends BrowserPage
{
	//	Logging class name
	private static final String		className			= "browserMemoryResults";

	//	Property file indecies
	private static final int		TITLE_INDEX			= 0;
	private static final int		HIDDEN_INDEX		= 1;

	//	Property variables
	public static PropertyTable		template			= null;

	public browserMemoryResults ()
	{

	}

	public browserMemoryResults ( WebApplication context )
	{
		super.context = context;
		// The template is static, so only the first constructed page builds it and every later
		// instance shares that same table.
		if ( template == null )
		{
			template = new PropertyTable ();
			applyPosition ( template, 1, 0 );
			initTemplate ();
		}
		initComponents ();
	}

	/**
	 * Only the title row gets a key and default; HIDDEN_INDEX is declared but is given neither
	 * here.
	 */
	private void initTemplate ()
	{
		template.setPropertiesPath ( "webServerBrowserScreens" );
		template.allocateRows ( endPosition );
		template.setDefault ( TITLE_INDEX, "Setup - Memory - Results" );
		template.setKey ( TITLE_INDEX, "setup.memory.submit.results.title" );
		template.fillFromProperties ();
	}

	private void initComponents ()
	{
		counter = new ErrorMessageLabel ();

		fieldGroup = new CloseButton ();

		view = new ErrorPopup ();
		calendarRenderer = new LabelComponent ();
		selector = new DataLabel ();

		super.page	= new wfwPage ();
		header		= new DivUpdateBody ();
		form		= new wfwForm ();
		section		= new wfwSection ();
		prefix		= new LiveUpdateDiv ();

		dateField	= new OkMessageLabel ();
		view		= new ErrorPopup ();
		button		= new wfwButton ();
	}

	@Override
	public String getContent ()
	{
		String 	functionName	= null;
		String 	content			= null;

		functionName = super.context.threadData.request().getUriPath ();
		// "display" is tested before "hidden", so a path containing both words gets the display
		// page. A path containing neither gets the frame set.
		if ( functionName.contains ( "display" ) )
		{
			content = buildDisplay ();
		}
		else if ( functionName.contains ( "hidden" ) )
		{
			content = buildHidden ();
		} else {
			content = buildFrames ();
		}

		return ( content );
	}

	public String buildFrames()
	{
		//	Get the page structure that we will use
		super.page.set ( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet ( getClass(), "browserMemoryResults", "buildFrames" );

		// The second entry loads the display frame and the third loads the hidden frame. The
		// restart value is URL-encoded so that characters such as "&" or "=" cannot add extra
		// parameters to the display link.
		final Object [] menuList =
		{
			"",
			WebMenuBuilder.toLinkPath ( "setup/memory/results/display/index.html?restart=" + encodeQueryValue ( super.context.cgiParser.getParameter(  "restart" ) ) ),
			WebMenuBuilder.toLinkPath ( "setup/memory/results/hidden/index.html" ),
			"",
			"",
		};

        // Wire up DivUpdateBody elements
		header.setPageInfo ( "Setup Memory Results", "title1", wfwBody.bgImage, menuList );

    	//	Add the html for the display of this page
    	super.page.add ( header.build() );

    	//	Create and return the complete html for this page
    	return ( super.page.build () );

	}

	//	Encodes a value for use in the query string of a link
	private static String encodeQueryValue ( String value )
	{
		// A missing restart parameter becomes an empty value. The display page then treats it as
		// not "true".
		if ( value == null )
			return ( "" );
		try
		{
			// Java requires every platform to support UTF-8, so the catch below is not expected to
			// run. If it did, it would drop the value, the same as a null one.
			return ( URLEncoder.encode ( value, "UTF-8" ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			return ( "" );
		}
	}

	/**	Generates the contents of the page
	 *
	 *	@return 		A String containing the HTML for this page
	 */
	public String buildDisplay ()
	{
		//	Temporary string object to aid in the building of this page's html
		String 			temp				= null;

		StringBuffer	javaCode			= null;
		String			parameter			= null;

    	//	Get the page structure that we will use
		super.page.set ( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet ( getClass(), "browserMemoryResults", "buildDisplay" );

		//	Get the page structure that we will use
		view.set ( template.getValue ( TITLE_INDEX ), "title1", "", wfwBody.bgImage, "" );

		//	Add the master script
		addMasterScriptToPage ();

		section.set ( "Memory Setup Results" );
		prefix.configure( "ID_TEXT" );
		section.add ( "Progress: ", prefix.toHtml() );

		view.add ( section.build() );

		// Only the text after the last "=" is kept, so "restart=true" yields "true". With several
		// parameters, only the last one's value counts. A query with no "=" is kept whole, because
		// lastIndexOf returns -1 and the substring then starts at 0.
		parameter = StringUtil.replaceCgiSpecialCharacters ( super.context.threadData.request().getQuery() );
		parameter = parameter.substring ( parameter.lastIndexOf ( "=" ) + 1 );

		//	Javascript tag start
		javaCode = new StringBuffer ();
		javaCode.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		javaCode.append( "\n" );

		if ( logging.getInstance().pdebugReady() )
			logging.getInstance().pdebug( className, "buildDisplay", "restart is: " + parameter );

		//	Display information if the memory level was chagned
		if ( parameter.equals( "true" ) )
		{
			javaCode.append( "var shutdown\t\t= false;\n" );
			javaCode.append( "var counter\t\t\t= 0;\n" );
			javaCode.append( "var pa\t\t\t\t= \"\";\n" );
			javaCode.append( "\n" );
			// check() keeps polling while the hidden frame shows the test page without Form1, or
			// while its address is the same as on the previous check. A changed address counts as
			// completion. Any script error, for example while the frame is still loading, is
			// treated as "keep polling".
			javaCode.append( "function check ()\n" );
			javaCode.append( "{\n" );
			javaCode.append( "\ttry\n" );
			javaCode.append( "\t{\n" );
			javaCode.append( "\t\tif ( !parent.hidden.document.Form1 && parent.hidden.location.href.indexOf( \"include/test\" ) > 0 )\n" );
			javaCode.append( "\t\t{\n" );
			javaCode.append( "\t\t\tupdateContinue();\n" );
			javaCode.append( "\t\t}\n" );
			javaCode.append( "\t\telse\n" );
			javaCode.append( "\t\t{\n" );
			javaCode.append( "\t\t\tvar \tupdating\t= false;\n" );
			javaCode.append( "\t\t\tif (pa == parent.hidden.location.href)\n" );
			javaCode.append( "\t\t\t\tupdating = true;\n" );
			javaCode.append( "\t\t\tpa\t\t= parent.hidden.location.href;\n" );
			javaCode.append( "\t\t\t\n" );
			javaCode.append( "\t\t\tif ( updating )\n" );
			javaCode.append( "\t\t\t\tupdateContinue();\n" );
			javaCode.append( "\t\t\telse\n" );
			javaCode.append( "\t\t\t\tupdateComplete();\n" );
			javaCode.append( "\t\t}\n" );
			javaCode.append( "\t}\n" );
			javaCode.append( "\tcatch ( error )\n" );
			javaCode.append( "\t{\n" );
			javaCode.append( "\t\tupdateContinue();\n" );
			javaCode.append( "\t}\n" );
			javaCode.append( "}\n" );
			javaCode.append( "function updateContinue ()\n" );
			javaCode.append( "{\n" );
			javaCode.append( "\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Changing memory setting...\";\n" );
			// The counter makes each test URL unique, so the browser cannot answer from its cache.
			javaCode.append( "\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
			javaCode.append( "\tsetTimeout ( \"check();\", 3000 );\n" );
			// shutdown is only set after polling has continued at least once. updateComplete
			// reports completion and closes the window only after that; before it, polling
			// restarts unless the text already contains "ERROR".
			javaCode.append( "\tshutdown = true;\n" );
			javaCode.append( "}\n" );
			javaCode.append( "function updateComplete ()\n" );
			javaCode.append( "{\n" );
			javaCode.append( "\tif ( !shutdown )\n" );
			javaCode.append( "\t{\n" );
			javaCode.append( "\t\tif ( document.getElementById ( \"ID_TEXT\" ).innerHTML.indexOf(  \"ERROR\" ) == -1 )\n" );
			javaCode.append( "\t\t{\n" );
			javaCode.append( "\t\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Changing memory setting...\";\n" );
			javaCode.append( "\t\t\tparent.hidden.location.replace ( \"/include/test.html?\" + counter++ );\n" );
			javaCode.append( "\t\t\tsetTimeout ( \"check();\", 3000 );\n" );
			javaCode.append( "\t\t}\n" );
			javaCode.append( "\t}\n" );
			javaCode.append( "\telse\n" );
			javaCode.append( "\t{\n" );
			javaCode.append( "\t\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"Memory change complete.\";\n" );
			javaCode.append( "\t\tparent.window.opener.parent.location.reload ( true );\n" );
			javaCode.append( "\t\tsetTimeout ( 'parent.window.close();', 3000 );\n" );
			javaCode.append( "\t}\n" );
			javaCode.append( "}\n" );
			// When the hidden frame is already loaded, it is reloaded so that its onload handler
			// calls check() again.
			javaCode.append( "\nif ( parent.hidden.text )" );
			javaCode.append( "\n\tparent.hidden.location.reload(true);" );
		}
		else
		{
			javaCode.append( "function check ()\n" );
			javaCode.append( "{\n" );
			javaCode.append( "\tdocument.getElementById ( \"ID_TEXT\" ).innerHTML = \"This choice is already the current setting. Please choose another.\";\n");
			javaCode.append( "\tparent.window.opener.parent.location.reload ( true );\n" );
			javaCode.append( "\tsetTimeout ( 'parent.window.close();', 5000 );\n" );
			javaCode.append( "}\n" );
			javaCode.append( "\n" );
		}

		//	Javascript tag stop
		javaCode.append( "\n</SCRIPT>\n" );
		super.page.add ( javaCode.toString () );

		// check() also runs when the display frame finishes loading, besides being called from the
		// hidden frame.
		addOnLoadScript ( "check();" );

		super.page.add ( view.build () );
		temp = super.page.build ();

		//	Return the complete html
		return ( temp );
	}

	/**	Builds a html page that acts as a hidden data "frame"
	 *
	 *	@return		An html String to be written to the client
	 */
	public String buildHidden ()
	{
		//	Temporary string object to aid in the building of this page's html
		StringBuffer 		buffer				= new StringBuffer ();

		//	cacheControl Info
		wfwHttpHeaders		cacheControl		= super.context.responseHeaders;

		// Response headers are set before any HTML is built, so the hidden frame's reply carries
		// the cache settings that apply to it.
		cacheControl.setHtml ( super.context.getServerVersion(), true, false);

		//	Get the page structure that we will use
		super.page.set ( super.context.getProductName(), super.context.getProductType() );
		super.page.builtBySet ( getClass(), "browserMemoryResults", "buildHidden" );

		buffer.append ( super.page.buildHiddenFrameHeader () );
		buffer.append ( "\n" );

		buffer.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
		buffer.append ( "function isDisplayPageLoaded()\n" );
		buffer.append ( "{\n" );
		// The frames can load in either order. The hidden frame reloads itself every 2 seconds
		// until the display frame has defined check().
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

		//	Add the html for the display of this page
		buffer.append ( "</BODY>" );

		buffer.append ( "\n" );
		buffer.append ( "</HTML>" );
		buffer.append ( "\n" );

		//	Return the complete html
		return ( buffer.toString () );
	}

	/**	Gets the flag indicating whether or not this page is available to the user
	 *
	 *	@return			<i>true</i> if this page is accessable by the current user, <i>false</i> otherwise
	 */
	@Override
	public boolean isEnabled ()
	{
		//	Define the return value for this method
		boolean		isEnabled			= true;

		//	Only administrators may access this page
		if ( !super.context.threadData.session().user().isAdmin() )
			isEnabled = false;

		// Non-administrators always get false.
		return ( isEnabled );
	}
}
