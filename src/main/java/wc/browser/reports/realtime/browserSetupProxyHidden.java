/*
 * Renders the hidden data frame of the proxy setup screen, carrying the session's current group
 * and id selections as JavaScript strings. getContent reads groups and ids from the session's
 * filter data and falls back to the enterprise group when both are empty. buildGaiHiddenPage
 * writes them as textarea and hidden-input markup into the variables selectedGroups and
 * selectedIds. If building fails, it returns a page with placeholder values instead.
 */
package wc.browser.reports.realtime;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.WebApplication;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwPage;

public class browserSetupProxyHidden
	extends BrowserPage
{
	
	/**
	 * Passed to builtBySet to record which class built the page.
	 */
	private static		final	String		PAGE_NAME	=	"browserSetupProxyHidden";

	public
	browserSetupProxyHidden
	(
	)
	{
	}
	
	
	public
	browserSetupProxyHidden
	(
		WebApplication			context
	)
	{
		this.context			=	context;
		
		initComponents();
	}


	/*****************************************************
	*	initComponents
	*****************************************************/
	private void
	initComponents
	(
	)
	{
		page				=	new wfwPage();
		header				=	new DivUpdateBody();
	}
	

	/**
	 * Empty hook, called at the start of getContent.
	 */
	public void
	prepare
	(
	)
	{
	}
	

	/*****************************************************
	*	getContent
	*****************************************************/
	@Override
	public String
	getContent
	(
	)
	{
	
		ArrayList			groupslist			=	new ArrayList();
		ArrayList			groupidslist			=	new ArrayList();
		ArrayList			idslist				=	new ArrayList();
		prepare();

		// Names and ids are collected only when groups or ids are set; the two group lists stay
		// index-aligned, one name per id.
		if ( context.threadData.getSession().getFilterData().groupsGet().size() > 0 || context.threadData.getSession().getFilterData().idsGet().size() > 0 )
		{
			for ( Iterator it = context.threadData.getSession().getFilterData().groupsIteratorGet(); it.hasNext(); )
			{
				Long l = (  ( Long ) it.next()  );
				groupslist.add ( ListMatcher.getGroupName ( l.longValue() ) );
				groupidslist.add ( "" + l.toString() );
			}
		
			for ( Iterator it = context.threadData.getSession().getFilterData().idsIteratorGet(); it.hasNext(); )
				idslist.add ( it.next() );
		}
		else
		{
			// Empty groups and ids, as initialize leaves them when the enterprise group or nothing
			// is chosen, are shown as the enterprise group.
			groupslist.add ( ListMatcher.getEnterpriseName() );
			groupidslist.add ( "" + ListMatcher.getEnterpriseId() );
		}
		return(
			buildGaiHiddenPage (
				groupslist,
				groupidslist,
				idslist
				)
			);
	}

	
	/*****************************************************
	*	buildGaiHiddenPage
	*****************************************************/
	public String
	buildGaiHiddenPage
	(
		ArrayList			groups,
		ArrayList			groupids,
		ArrayList			ids
	)
	{
		
		StringBuffer			returnValue			=	new StringBuffer();
	
		try {
			// Headers are set inside the try, so a failure here also produces the fallback page.
			context.responseHeaders.setHtml(context.getServerVersion(), true, false);
			page.set ( context.getProductName(), context.getProductType() );
			page.builtBySet(getClass(), PAGE_NAME, "buildGaiHiddenPage");
		
			returnValue.append( page.buildHiddenFrameHeader() );
			returnValue.append("\n");
			returnValue.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
			returnValue.append("\n");
			// The markup sits inside a single-quoted JavaScript string, so values are joined by a
			// backslash-n escape rather than a real newline; the browser turns it into a line
			// break in the textarea, one group per line.
			returnValue.append("var selectedGroups='");
			returnValue.append("<TEXTAREA NAME=\"");
			returnValue.append(context.cgiParser.getGroupsName());
			returnValue.append("\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">");
			if ( groups.size() > 0 )
			{
				for ( Iterator it = groups.iterator(); it.hasNext(); )
				{
					returnValue.append ( "" + (String ) it.next());
				
					if ( it.hasNext() )
				returnValue.append ( "\\n" );
					}
			}
			returnValue.append ( "</TEXTAREA>" );
			returnValue.append ( " ");
			// Group ids go into a hidden input next to the names and are joined the same way, so
			// ids 4 and 9 become 4\n9 in the script text.
			returnValue.append ( "<INPUT TYPE=\"hidden\" NAME=\"" + context.cgiParser.getGroupIdsName() + "\" VALUE=\"" );
			if ( groupids.size() > 0 )
			{
				for ( Iterator it = groupids.iterator(); it.hasNext(); )
				{
					returnValue.append ( "" + (String ) it.next());
				
					if ( it.hasNext() )
				returnValue.append ( "\\n" );
	
			}
			}
			returnValue.append ( "\">';\n" );
			returnValue.append ( "var selectedIds='" );
			returnValue.append ( "<TEXTAREA NAME=\"" + context.cgiParser.getIdsName() + "\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">" );
			if ( ids.size() > 0 )
			{
				for ( Iterator it = ids.iterator(); it.hasNext(); )
				{
					returnValue.append ( "" + (String ) it.next());
				
					if ( it.hasNext() )
				returnValue.append ( "\\n" );
	
			}
			}
			returnValue.append ( "</TEXTAREA>';\n" );
			
			// DONE is 'true' only on this path; the fallback sets it to '&nbsp;'.
			returnValue.append("var DONE='true';\n");
			
			returnValue.append("</SCRIPT>");
			returnValue.append("\n");
			
			returnValue.append("<BODY BGCOLOR=white");
			returnValue.append(">");
			returnValue.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			returnValue.append("This is a hidden \"data\" frame.");
			returnValue.append("</CENTER>");
			returnValue.append("</BODY>\n");
			
			returnValue.append("</HTML>\n");	

		} catch(Exception ex) {
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace(
				"browserSetupProxyHidden",
				"buildGaiHiddenPage",
				ex
				);
				
			// Anything appended before the failure is discarded and replaced by a page whose
			// variables hold only '&nbsp;'.
			returnValue = new StringBuffer();
			page.set ( context.getProductName(), context.getProductType() );
			page.builtBySet(getClass(), PAGE_NAME, "buildGaiHiddenPage");
		
			returnValue.append( page.buildHiddenFrameHeader() );
			returnValue.append("\n");
			returnValue.append("<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n");
			returnValue.append("var selectedGroups='&nbsp;';\n");
			returnValue.append("var selectedIds='&nbsp;';\n");
			returnValue.append("var DONE='&nbsp;';\n");
		
			returnValue.append("</SCRIPT>\n");
		
			returnValue.append("<BODY BGCOLOR=white>");
			returnValue.append("<CENTER><BR><BR><BR><BR><BR><BR>");
			returnValue.append("This is a hidden \"data\" frame.");
			returnValue.append("</CENTER>");
			returnValue.append("</BODY>\n");
		
			returnValue.append("</HTML>\n");	

		}
	
		return ( returnValue.toString() );
	}
	
	
	/*****************************************************
	*	isEnabled
	*****************************************************/
	@Override
	public boolean
	isEnabled
	(
	)
	{
		boolean				b;
		
		// Admins only, and only with the proxy or firewall feature licensed.
		if ( context.threadData.getSession().getAccount().isAdmin() )
			b			=	WebApplication.config.licenseFeatures.isProxyLicensed() || WebApplication.config.licenseFeatures.isFirewallLicensed();
		else
			b			=	false;
		
		return ( b );
	}
	/*****************************************************
	*	eof
	*****************************************************/
}
