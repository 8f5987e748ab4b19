/*
 * Builds the seven-day dashboard page: a table of four chart cells plus an inline script that asks
 * the browser to load each chart's data once the page loads. getContent first checks the memory,
 * data source, list, and telnet-port state in a fixed order, and the first condition that matches
 * returns a redirect page instead of the dashboard. Only when none match does it call
 * buildDashboardPage, which fills pageHtml and chartScript, and then wraps both into the page and
 * view. isEnabled limits the page to admin users on particular license tiers.
 */
package wc.browser.reports.dashboard;

import unnamed.BrowserPage;
import unnamed.ChartTheme;
import unnamed.DataLabel;
import unnamed.WarningMessageLabel;
import unnamed.DataSourceRegistry;
import unnamed.ErrorPopup;
import unnamed.FlashChartHtml;
import unnamed.OutOfMemoryNotifier;
import unnamed.WebApplication;

import wc.browser.common.browserErrorRedirect;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserDashboard extends BrowserPage
{
	private static final String indexPageName = "browserIndex";

	/**
	 * Theme keys for the charts in the table's first row. Each key is resolved through ChartTheme
	 * into a chart URL.
	 */
	private static final String[] firstChartKeys =
	{
		"dashboard1",
		"dashboard2",
	};

	/**
	 * Theme keys for the second row. Together with firstChartKeys they give a two-by-two grid.
	 */
	private static final String[] secondChartKeys =
	{
		"dashboard3",
		"dashboard4",
	};

	/**
	 * Form HTML built by buildDashboardPage and read by getContent. It stays null until the page
	 * has been built.
	 */
	private StringBuffer		pageHtml			= null;

	/**
	 * Inline script that declares chart size constants and a loadcharts function holding one
	 * getChartData call per chart cell.
	 */
	private StringBuffer		chartScript			= null;

	public browserDashboard()
	{
	}

	/**
	 * Stores the application context before initFields runs. getContent reads context, so the
	 * no-argument constructor leaves the page unusable until context is set some other way.
	 */
	public browserDashboard(WebApplication appParam)
	{
		super.context = appParam;
		initFields();
	}

	private void initFields()
	{
		super.page = new wfwPage();
		super.view = new ErrorPopup();
		this.section = new wfwSection();
		this.form = new wfwForm();
		this.selector = new DataLabel();
		this.timeField = new WarningMessageLabel();
		this.tableBuilder = new FlashChartHtml();
		this.button = new wfwButton();
	}

	/**
	 * Appends to chartScript and tableData in step, so each chart id written into the script
	 * matches the id of the cell built by tableBuilder.
	 */
	private void buildDashboardPage()
	{
		ChartTheme.getInstance();
		this.chartScript = new StringBuffer();
		this.chartScript.append( "<script type=\"text/javascript\">\n" );
		this.chartScript.append( "CHART_WIDTH=375;\nCHART_HEIGTH=300;\n" );
		this.chartScript.append( "function loadcharts()\n{" );

		pageHtml = new StringBuffer();
		this.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

		// Create section.
		if( cfsCfgMaster.licenseFeatures.hasEnterpriseFeatures() && array.getInstance().isSecondary() )
		{
			// On an enterprise license where this node is secondary, the title names the local
			// unit, because the figures cover only that unit.
			this.section.set( "Dashboard" + " (" + array.getInstance().localGet().uniqueNameGet() + " only) - " + "Last 7 Days" );
		}
		else
		{
			this.section.set( "Dashboard" + " - " + "Last 7 Days" );
		}

		// One counter spans both loops, so the ids run chartId_0 to chartId_3 across the two rows
		// and never repeat.
		int chartNumber = 0;
		StringBuffer tableData = new StringBuffer();
		// The opening row holds a right-aligned print link spanning both chart columns, above the
		// two chart rows.
		tableData.append( "<TABLE><TR><TD align=\"right\" colspan=\"2\"><a id=\"printicon\" href=\"javascript:printChart();\" /></TD></TR><TR>" );
		for( String key : firstChartKeys )
		{
			String chartId = "chartId_" + chartNumber++;
			// Adds getChartData('chartId_N', url) to loadcharts, where url comes from the theme
			// value for this key.
			this.chartScript.append( "\n\tgetChartData( '" ).append( chartId ).append( "', '" ).append(
					FlashChartHtml.getChartUrl( ChartTheme.getInstance().getValue( key ) ) ).append( "' );" );
			tableData.append( "<TD>" ).append( tableBuilder.buildDashboardChart( chartId ) ).append( "</TD>" );
		}

		// Closes the first chart row and opens the second.
		tableData.append( "</TR><TR>" );

		for( String key : secondChartKeys )
		{
			String chartId = "chartId_" + chartNumber++;
			this.chartScript.append( "\n\tgetChartData( '" ).append( chartId ).append( "', '" ).append(
					FlashChartHtml.getChartUrl( ChartTheme.getInstance().getValue( key ) ) ).append( "' );" );
			tableData.append( "<TD>" ).append( tableBuilder.buildDashboardChart( chartId ) ).append( "</TD>" );
		}

		tableData.append( "</TR></TABLE>" );

		// Closes loadcharts and registers it to run on page load, so chart data is requested only
		// after the cells exist.
		this.chartScript.append( "\n}\n" );
		this.chartScript.append( "registerOnLoad( loadcharts );\n" );
		this.chartScript.append( "</script>\n" );

		// Add the chart table.
		this.section.add( "TOP", "1", this.section.spaceCharGet(), "TOP", "99", tableData.toString() );

		// Add footer spacing.
		this.section.addSpacer();
		this.section.addSpacer();

		// Add section & form to page.
		this.form.add( this.section.build() );
		pageHtml.append( this.form.build() );
	}

	/**
	 * Each branch appends exactly one body. Redirects take priority over the dashboard, and the
	 * redirect checks run in the order written.
	 */
	@Override
	public String getContent()
	{
		StringBuffer tempBody = new StringBuffer();


		// While memory is short, the dashboard is not built at all, and the user is sent to the
		// memory page.
		if( OutOfMemoryNotifier.isBusy() )
		{
			browserErrorRedirect redirector = new browserErrorRedirect( context );
			redirector.redirectToMemoryPage();
			tempBody.append( redirector.getContent() );
		}

		// Check if we need to redirect to the SystemStatus.
		else if( DataSourceRegistry.getInstance().getDefaultConfig().hasPendingErrors() )
		{
			browserErrorRedirect redirector = new browserErrorRedirect( context );
			redirector.redirectToSystemStatus();
			tempBody.append( redirector.getContent() );
		}
		// Check if the list has data loaded.
		else if( listhackInterface.getInstance().hasListData() )
		{
			// Check if the list has changed.
			if( listhackInterface.getInstance().isListChanged() )
			{
				// A changed list goes to system status. The suspended case and the default case
				// below both go to the URL list.
				browserErrorRedirect redirector = new browserErrorRedirect( context );
				redirector.redirectToSystemStatus();
				tempBody.append( redirector.getContent() );
			}
			// Check if the list is enabled.
			else if( listhackInterface.getInstance().isListEnabled() )
			{
				browserErrorRedirect redirector = new browserErrorRedirect( context );
				redirector.redirectToDownloadSettings();
				tempBody.append( redirector.getContent() );
			}
			// Check if the list is suspended.
			else if( listhackInterface.getInstance().isListSuspended() )
			{
				browserErrorRedirect redirector = new browserErrorRedirect( context );
				redirector.redirectToUrlList();
				tempBody.append( redirector.getContent() );
			}
			else
			{
				browserErrorRedirect redirector = new browserErrorRedirect( context );
				redirector.redirectToUrlList();
				tempBody.append( redirector.getContent() );
			}
		}
		else if( !context.getConfig().isTelnetPortEnabled() )
		{
			// If the telnet port is disabled in the config, the user is sent to the license page.
			browserErrorRedirect redirector = new browserErrorRedirect( context );
			redirector.redirectToLicense();
			tempBody.append( redirector.getContent() );
		}
		else
		{
			// Build page.
			this.buildDashboardPage();
			// buildDashboardPage ran just above. Without that call, chartScript and pageHtml would
			// still be null when they are read below.
			super.page.set( context.getProductName(), context.getProductType() );
			super.page.builtBySet( getClass(), indexPageName, "build" );
			super.page.add( this.buildStylesheetLink( "printStyles" ) );

			super.page.add( this.buildScript( "charts" ) );
			super.page.add( buildScript( "ajax/zxml" ) );
			super.page.add( buildScript( "ajax/json" ) );
			super.page.add( buildScript( "swfobject" ) );
			super.page.add( buildScript( "master" ) );
			// The inline chart script is added after the shared scripts, so the registerOnLoad and
			// getChartData it uses come from those scripts.
			super.page.add( this.chartScript.toString() );

			// Build view and add content.
			super.view.enableMenus();
			super.view.set( "Reports - Dashboard", "title1", "", wfwBody.bgImage, WebApplication.sessionCache.getAccountTheme( 2 ) );
			super.view.add( this.pageHtml.toString() );
			super.page.add( super.view.build( context ) );
			tempBody.append( super.page.build() );
		}

		return tempBody.toString();
	}

	/**
	 * Requires an admin user. A standard or advanced license also needs this node to be primary,
	 * while an enterprise license allows any node.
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
