/*
 * Serves the Top Categories chart. initialize sets up a TopChartBuilder with one category-sum
 * query. getContent returns that builder's JSON for POST requests, and otherwise returns the HTML
 * page whose load script requests the chart.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.TopChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTopCategories extends browserChartsMaster
{
	private static final String		pageName		= "browserTopCategories";

	public browserTopCategories()
	{

	}

	public browserTopCategories(WebApplication app)
	{
		super( app );
	}

	/**
	 * super.initialize runs first. The log line is tagged with the method name "putData".
	 */
	@Override
	public void initialize() throws Exception
	{
		String tempMethod = "putData";
		super.initialize();

		if( logging.getInstance().pminReady() )
		{
			logging.getInstance().pmin( pageName, tempMethod, "Running top categories report..." );
		}

		ArrayList<dbCall> queries = new ArrayList<dbCall>();
		queries.add( new dbCall( "querySumCategories.sql" ) );
		TopChartBuilder topCategory = new TopChartBuilder();
		topCategory.setTitle( "Top Categories" );
		// Stacking is on when standard features are licensed, or when only advanced features are.
		// With neither, the chart stays unstacked.
		if( !context.config.licenseFeatures.hasStandardFeatures() )
		{
			if( context.config.licenseFeatures.hasAdvancedFeatures() )
			{
				topCategory.setStacked( true );
			}
		}
		else
		{
			topCategory.setStacked( true );
		}
		// chartSettings is assigned before applyChartSettings and addQueries, since both act on
		// it.
		this.chartSettings = topCategory;
		applyChartSettings();
		chartSettings.addQueries( queries );
	}

	/**
	 * A POST arriving before initialize has set chartSettings falls through to the HTML page.
	 */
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
	 * The report controls sit inside the hidden wrapper, and the onload updateChart call fetches
	 * the data.
	 */
	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Top - Categories" );

		addOnLoadScript( "updateChart()" );

		// Build the hidden content (the actual report).
		openHiddenWrapper();
		showLoadingIndicator( "topCategories.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();

		buildFooter();

		// Return the built HTML page.
		return page.build();
	}

}
