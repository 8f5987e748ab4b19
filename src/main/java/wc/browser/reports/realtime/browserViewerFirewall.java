/*
 * Renders the live firewall viewer as a page whose header points to a display frame and a hidden
 * data frame under the report proxy menu path. The hidden frame's URL carries the current mode as
 * its query string.
 */
package wc.browser.reports.realtime;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserViewerFirewall
	extends BrowserPage
{
	private static		final	String		PAGE_NAME			=	"browserViewerFirewall";
	/**
	 * Query value for the hidden frame; it is "update" unless setMode is called before getContent.
	 */
	private				String				mode;

	// constructors
	public
	browserViewerFirewall
	(
	)
	{
	}
	
	public
	browserViewerFirewall
	(
		WebApplication			context
	)
	{
		super.context			=	context;
		
		initComponents();
		mode				=	"update";
	}

	private void
	initComponents
	(
	)
	{
		page				=	new wfwPage();
		header				=	new DivUpdateBody();
	}
	
	@Override
	public String
	getContent
	(
	)
	{
		StringBuilder			content				=	new StringBuilder();
		// The path becomes defaultMenuFileName/reportPath/reportProxyPath.
		content.append( WebMenuBuilder.defaultMenuFileName + "/" );
		content.append( WebMenuBuilder.reportPath + "/" );
		content.append( WebMenuBuilder.reportProxyPath );
		return				buildFrame( content.toString() );
	}
	
	public String
	buildFrame
	(
		String				path
	)
	{
		page.set ( super.context.getProductName(), super.context.getProductType() );
		page.builtBySet ( getClass(), PAGE_NAME, "buildFrame" );
		// With mode "stop", the hidden frame link ends in hidden/index.html?stop.
		Object[] objects = {
			"",
			WebMenuBuilder.toLinkPath ( path + "/" + "display/index.html" ),
			WebMenuBuilder.toLinkPath ( path + "/" + "hidden/index.html?" + mode ),
			"",
			""
			};
		header.setPageInfo(
			"Live Firewall Viewer",
			"title1",
			wfwBody.bgImage,
			objects
			);
		header.helpSectionSet ( WebMenuBuilder.realtimeHelpSection );
		addMasterScriptToHeader();
		page.add(
			header.build()
			);
		return ( page.build() );
	} 

	@Override
	public boolean
	isEnabled
	(
	)
	{
		boolean				b;
	
		// Needs admin plus the firewall license; a proxy license alone is not enough.
		if ( super.context.threadData.getSession().getAccount().isAdmin() )
			b			=	WebApplication.config.licenseFeatures.isFirewallLicensed();
		else
			b			=	false;
		return ( b );
	}

	
	// set mode methods
	public void
	setMode( String action ) {
		mode				=		action;
	}
}
