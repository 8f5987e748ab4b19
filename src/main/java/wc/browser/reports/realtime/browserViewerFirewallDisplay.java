/*
 * Report page for the firewall protocol monitor, built on BrowserReportBuilder. It starts with a
 * waiting message inside a LIVE_URLS div and otherwise relies on the base class for its content.
 */
package wc.browser.reports.realtime;

import unnamed.BrowserReportBuilder;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;

public class browserViewerFirewallDisplay
	extends BrowserReportBuilder
{
	private static		final	String		PAGE_NAME			=	"browserViewerFirewallDisplay";
	
	public			static		final	String		ITEM_PREFIX			=	"<LI CLASS=liid><B>&#183;</B> ";

	// constructors
	public
	browserViewerFirewallDisplay
	(
	)
	{
	}
	
	public
	browserViewerFirewallDisplay
	(
		WebApplication			context
	)
	{
		super.context			=	context;
		
		initComponents();
		super.reportTitle		=	"Protocol Monitor";
	}

	private void
	initComponents
	(
	)
	{
		timeField			=	new WarningMessageLabel();
	}
	
	@Override
	public void
	resetReport
	(
	)
	{
		// Discards any earlier report text and starts again with the placeholder div.
		report				=	new StringBuffer();
		report.append ( "<div id=\"LIVE_URLS\">" );
		report.append ( "Gathering Protocol Data, Please Wait ..." );
		report.append( "</div>" );
	}
	
	@Override
	public String
	getContent
	(
	)
	{
		return				super.getContent();
	}
	
	@Override
	public boolean
	isEnabled
	(
	)
	{
		boolean				b;
		
		// Admins only, and only with the firewall license.
		if ( super.context.threadData.getSession().getAccount().isAdmin() )
			b			=	WebApplication.config.licenseFeatures.isFirewallLicensed();
		else
			b			=	false;
		
		return ( b );
	}
}
