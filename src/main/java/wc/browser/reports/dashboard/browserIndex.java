/*
 * Serves the entry page for the dashboard. When the config reports that data is being imported, it
 * sends a page whose script checks the browser's flash plugin version. A major version above 9
 * moves the browser to the dashboard page; otherwise the script writes an install message into the
 * page. When the config does not report importing, it returns a page showing sample chart artwork
 * and directions to enable the Data Manager. Both builders fill the shared page, section, and
 * label fields, so each instance builds one page per call.
 */
package wc.browser.reports.dashboard;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WarningMessageLabel;
import unnamed.ErrorPopup;
import unnamed.WebApplication;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwImage;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage
{
	/**
	 * Passed to builtBySet together with a builder tag, so the two page variants can be told
	 * apart.
	 */
	private static final String indexPageName = "browserIndex";

	private wfwImage			dashboardImage	= null;

	public browserIndex()
	{
	}

	/**
	 * Sets context before initFields. The builders read the product name and the session from it.
	 */
	public browserIndex(WebApplication appParam)
	{
		super.context = appParam;
		this.initFields();
	}

	private void initFields()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		this.section = new wfwSection();
		this.selector = new DataLabel();
		this.timeField = new WarningMessageLabel();
		this.body = new wfwBody();
		this.dashboardImage = new wfwImage();
	}
	
	private void placeholder()
	{
	}

	/**
	 * Exactly one of the two builders runs, chosen by WebApplication.config.isImportingData().
	 */
	@Override
	public String getContent()
	{
		String tempBody = null;

		if( WebApplication.config.isImportingData() )
		{
			tempBody = this.buildDefaultPage();
		}
		else
		{
			tempBody = this.buildUnableToUseDashboardPage();
		}

		return tempBody;
	}

	/**
	 * The plugin check runs in the browser, so this page only delivers the script plus a
	 * placeholder message.
	 */
	public String buildDefaultPage()
	{
		StringBuffer buffer = new StringBuffer();

		// Add javascript.
		super.page.set( context.getProductName(), context.getProductType() );
		super.page.builtBySet( getClass(), indexPageName, "buildDefault" );
		super.page.add( buildScript( "master" ) );
		super.page.add( buildScript( "swfobject" ) );
		// This label HTML is later placed inside a single-quoted script string. A single quote
		// added to the text would end that string early.
		this.timeField.configure( "To view charts, you need to download and install the latest version of <a href=\"http://get.adobe.com/flashplayer/\" target=\"new\">Adobe Flash</a>.<br>Flash version currently running in this browser: <span id=\"fv\"></span><div id=\"epinstall\">" );

		// Add flash version check script.
		super.page.add( "<script type=\"text/javascript\">\n" + "function startcharts()\n" + "{\n" + "\tvar playerVersion = swfobject.getFlashPlayerVersion();\n" + "\tif( playerVersion.major > 9 )\n"
		        + "\t\twindow.location=\"/reports/dashboard/dashboard.html\";\n" + "\telse\n" + "\t{\n" + "\t\tdocument.getElementById(\"msgdiv\").innerHTML='"
		        + this.timeField.buildLabelHtml() + "';\n" + "\t\tdocument.getElementById(\"fv\").innerHTML=playerVersion.major;\n" + "\t}\n" + "}\n\n"
		        + "registerOnLoad( startcharts );\n" + "</script>\n" );

		// Add view.
		super.view.set( "Reports - Dashboard", "title1", "", wfwBody.bgImage, "" );

		// Add section.
		this.section.set( "Dashboard" );

		// Build status label.
		this.selector.configure( "Checking flash plugin..." );
		// The msgdiv element starts with "Checking flash plugin..." and is replaced by startcharts
		// when the plugin is too old.
		this.section.add( "TOP", "1%", "&nbsp;", "TOP", "99%", "<div id=\"msgdiv\">" + this.selector.buildLabelHtml() + "</div>" );
		this.section.addSpacer();

		// Add section.
		super.view.add( this.section.build() );

		// Add view.
		super.page.add( super.view.build( context ) );
		buffer.append( super.page.build() );

		return buffer.toString();
	}

	/**
	 * Uses body rather than view, and takes the theme from the current user's account type.
	 */
	public String buildUnableToUseDashboardPage()
	{
		StringBuffer buffer = new StringBuffer();
		super.page.set( context.getProductName(), context.getProductType() );
		super.page.builtBySet( getClass(), indexPageName, "buildUnableToUseDashboard" );
		super.page.add( buildScript( "master" ) );

		// Add view.
		this.body.set( "Reports - Dashboard", "title1", "", wfwBody.bgImage, WebApplication.sessionCache.getAccountTheme( context.threadData.getSession().getUser().accountTypeGet() ) );

		// Add section.
		this.section.set( "Dashboard" );
		
		// Add informational label.
		this.timeField.configure( "The charts below are samples. To view your data, you need to enable the Data Manager and import data. To enable the Data Manager, go to the <b><a href=\"/logfiles/datamanager/setup/index.html\">Logfiles - Data Manager - Enable</a></b> screen." );
		this.section.add( "TOP", "1%", "&nbsp;", "TOP", "99%", this.timeField.buildLabelHtml() );
		// Adds a break between the informational label and the sample image.
		this.section.add( "TOP", "1%", "&nbsp;", "TOP", "99%", this.section.breakGet() );

		// Add image.
		this.dashboardImage.set( "dashboard", "/images/dashboard.jpg", 1 );
		// Shows the sample dashboard image that the label above refers to.
		this.section.add( "TOP", "1%", "&nbsp;", "TOP", "99%", this.dashboardImage.build() );

		// Add section.
		this.body.add( this.section.build() );

		// Add view.
		super.page.add( this.body.build( context ) );
		buffer.append( super.page.build() );

		return buffer.toString();
	}

	/**
	 * Uses the same rule as browserDashboard: an admin user, plus standard or advanced with a
	 * primary node, or enterprise on any node.
	 */
	@Override
	public boolean isEnabled()
	{
		boolean result = context.threadData.getSession().getUser().isAdmin();

		if( result )
		{
			if( cfsCfgMaster.licenseFeatures.hasStandardFeatures() && array.getInstance().isPrimary() )
			{
				return true;
			}

			if( cfsCfgMaster.licenseFeatures.hasAdvancedFeatures() && array.getInstance().isPrimary() )
			{
				return true;
			}

			if( cfsCfgMaster.licenseFeatures.hasEnterpriseFeatures() )
			{
				return true;
			}
		}

		return false;
	}

}
