/*
 * Serves the Top Sites chart, backed by a domain-sum query. initialize prepares a TopChartBuilder,
 * titled "Top Sites", and applies the shared settings. getContent returns JSON for a POST when
 * chartSettings is set, and the HTML page in every other case.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.TopChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTopDomains extends browserChartsMaster
{

	private static final String		pageName		= "browserTopDomains";

	public browserTopDomains()
	{

	}

	public browserTopDomains(WebApplication app)
	{
		super( app );
	}

	@Override
	public void initialize() throws Exception
	{
		String tempMethod = "putData";
		super.initialize();

		if( logging.getInstance().pminReady() )
		{
			logging.getInstance().pmin( pageName, tempMethod, "Running top Domains report..." );
		}

		ArrayList<dbCall> queries = new ArrayList<dbCall>();
		queries.add( new dbCall( "querySumDomains.sql" ) );
		TopChartBuilder topDomain = new TopChartBuilder();
		topDomain.setTitle( "Top Sites" );
		// Turns on stacking with standard features, or with advanced features but no standard
		// ones. Without either, the chart is not stacked.
		if( !context.config.licenseFeatures.hasStandardFeatures() )
		{
			if( context.config.licenseFeatures.hasAdvancedFeatures() )
			{
				topDomain.setStacked( true );
			}
		}
		else
		{
			topDomain.setStacked( true );
		}
		// The builder is stored before applyChartSettings, and the query is added last.
		this.chartSettings = topDomain;
		applyChartSettings();
		chartSettings.addQueries( queries );
	}

	@Override
	public String getContent()
	{
		String tempBody = null;

		// Return the chart data when charts are allowed and set up.
		if( context.threadData.getRequest().isPost() && chartSettings != null )
		{
			tempBody = chartSettings.toJsonString();
		}
		else
		{
			tempBody = buildPage();
		}

		return tempBody;
	}

	/**
	 * The page title says Sites while the query and the cfg name use domains. Both refer to the
	 * same report.
	 */
	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Top - Sites" );

		addOnLoadScript( "updateChart();" );

		// Build the hidden content (the actual report).
		openHiddenWrapper();
		showLoadingIndicator( "topDomains.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();

		buildFooter();

		// Return the built HTML page.
		return page.build();
	}
}
