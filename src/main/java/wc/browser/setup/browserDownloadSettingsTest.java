/*
 * Renders the admin-only page shown while a download settings test runs. getContent derives a
 * directory under the setup download settings menu path and passes it to buildPageAt. buildPageAt
 * regenerates the polling script, then fills the page and header objects that the context
 * constructor creates. The header receives link paths to display and hidden pages in that
 * directory, together with the call text "sleep()". The script polls a status variable in the
 * frame named hidden, which the hidden page sets to not_completed, completed_errors or
 * completed_ok, and moves the opener window on once it reads completed_ok.
 */
package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserDownloadSettingsTest extends BrowserPage
{
	private static final String className = "browserDownloadSettingsTest";

	/**
	 * Holds the generated script; it stays null until appendScript runs, which buildPageAt always
	 * does first.
	 */
	private StringBuffer script4 = null;
	



	/**
	* Constructor<BR>
	*/
	public browserDownloadSettingsTest()
	{
	}



	/**
	* Constructor<BR>
	*/
	public browserDownloadSettingsTest(WebApplication context)
	{
		super.context = context;
		// Must follow the context assignment; buildPageAt uses the page and header made here, and
		// the no-argument constructor never creates them.
		initObjects();
	}
	
	
	
	/* Initialize any additional objects.
	 *
	 */
	private void initObjects()
	{
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}
	

	
	@Override
	public String getContent()
	{
		// The trailing slash matters because buildPageAt appends "display/index.html" directly,
		// giving for example SETUP/DOWNLOAD_SETTINGS/test/display/index.html.
		return(buildPageAt(
				WebMenuBuilder.SETUP	+ "/" + 
				WebMenuBuilder.DOWNLOAD_SETTINGS	+ "/" + 
				"test"	+ "/"   ) );
	}
	
	
	
	public String buildPageAt ( String dir )
	{
		/* Build the scripts.
		 *
		 */
		appendScript();
		
	
		
		/* Build the page.
		 *
		 */
		page.set ( super.context.getProductName(), super.context.getProductType() );
		page.builtBySet ( this.getClass(), className, "buildFrame" );
		if ( script4 != null ) page.add ( script4 );
		
		/* Add initial page layout HTML.
		 *
		 */
		Object[] parms = new Object[] {
			"",
			WebMenuBuilder.toLinkPath ( dir + "display/index.html" ),
			WebMenuBuilder.toLinkPath ( dir + "hidden/index.html?" ), 
			"sleep()", "" 
		};
		header.setPageInfo("Waiting for test to complete", "title1",wfwBody.bgImage,parms);
		header.helpSectionSet(WebMenuBuilder.DOWNLOAD_SETTINGS_HELP);
		addMasterScriptToHeader();
		page.add(header.build());
		

		
		
		/* Return the result of building the page from all the pieces
		 *  that have been added.
		 */
		return ( page.build() );
	}
	
	public void appendScript()
	{
		// A new buffer on each call keeps repeated builds from stacking a second copy of the
		// script.
		script4 = new StringBuffer();
		
		
		script4.append ( "<script language=\"JavaScript\" type=\"text/javascript\">" );
		script4.append ( "\n" );
		script4.append ( "function sleep()" );
		script4.append ( "\n" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "	" );
		// Each poll waits 500 ms before calling update, so the status is checked about twice per
		// second.
		script4.append ( "setTimeout ( \"update()\", 500 );" );
		script4.append ( "\n" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "function update()" );
		script4.append ( "\n" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "	" );
		// The status is undefined until the hidden frame has loaded its script, so polling just
		// continues.
		script4.append ( "if ( hidden.status == undefined )" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "		" );
		script4.append ( "sleep();" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "else if ( hidden.status == \"not_completed\" )" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "		" );
		script4.append ( "sleep();" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "else if ( hidden.status == \"completed_ok\" )" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "		" );
		// After a further 500 ms, the window that opened this one is sent to the manual download
		// page via location.replace.
		script4.append ( "setTimeout(\"window.opener.document.location.replace('/administration/urllist/download/manual/index.html')\",500);" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "	" );
		// Any other value, including completed_errors, keeps polling, so only completed_ok ends
		// the loop.
		script4.append ( "else" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "{" );
		script4.append ( "\n" );
		script4.append ( "		" );
		script4.append ( "sleep();" );
		script4.append ( "\n" );
		script4.append ( "	" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "}" );
		script4.append ( "\n" );
		script4.append ( "</script>" );
		script4.append ( "\n" );


	}



	/**
	* Determine if this applet is supported based on product.<BR>
	*/
	@Override
	public boolean isEnabled()
	{
		// Only a session user who is an administrator gets this page.
		return ( super.context.threadData.getSession().getUser().isAdmin() );
	}



}
