/*
 * Serves the Top Classifications chart. initialize builds a TopChartBuilder with one
 * classification-sum query and, depending on the license, may turn on stacking. getContent answers
 * a POST with the chart's JSON once chartSettings exists. Any other request gets the HTML page,
 * whose onload updateChart call sends that POST.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.TopChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTopClassifications extends browserChartsMaster
{
	private static final String		pageName		= "browserTopClassifications";

	public browserTopClassifications()
	{

	}

	public browserTopClassifications(WebApplication app)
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
			logging.getInstance().pmin( pageName, tempMethod, "Running top Classifications report..." );
		}

		ArrayList<dbCall> queries = new ArrayList<dbCall>();
		queries.add( new dbCall( "querySumClassifications.sql" ) );
		TopChartBuilder topClassification = new TopChartBuilder();
		topClassification.setTitle( "Top Classifications" );
		// Stacking is on with standard features, or with advanced features alone. Otherwise the
		// chart stays unstacked.
		if( !context.config.licenseFeatures.hasStandardFeatures() )
		{
			if( context.config.licenseFeatures.hasAdvancedFeatures() )
			{
				topClassification.setStacked( true );
			}
		}
		else
		{
			topClassification.setStacked( true );
		}

		// chartSettings must be set before applyChartSettings and addQueries, which both work on
		// it.
		this.chartSettings = topClassification;
		applyChartSettings();
		chartSettings.addQueries( queries );
	}

	/**
	 * If chartSettings is null, even a POST receives the HTML page rather than JSON.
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

	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Top - Classifications" );

		addOnLoadScript( "updateChart();" );

		// Build the hidden content (the actual report).
		openHiddenWrapper();
		// The loading indicator is tied to the topClassifications.cfg settings name.
		showLoadingIndicator( "topClassifications.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();

		buildFooter();

		// Return the built HTML page.
		return page.build();
	}

}
