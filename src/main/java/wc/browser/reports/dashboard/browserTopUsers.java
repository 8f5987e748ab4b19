/*
 * Serves the Top Users chart from a user-sum query. initialize sets up a TopChartBuilder, picks
 * stacking by license, and attaches the query. getContent gives POST requests the JSON data when
 * chartSettings is set, and gives all other requests the HTML page that triggers the data request
 * on load.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.TopChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTopUsers extends browserChartsMaster
{
	private static final String		pageName		= "browserTopUsers";
	
	public browserTopUsers()
	{

	}

	public browserTopUsers(WebApplication app)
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
			logging.getInstance().pmin( pageName, tempMethod, "Running top Users report..." );
		}

		ArrayList<dbCall> queries = new ArrayList<dbCall>();
		queries.add( new dbCall( "querySumUsers.sql" ) );
		TopChartBuilder topUsers = new TopChartBuilder();
		topUsers.setTitle( "Top Users" );
		// Stacking is on with standard features, or with advanced features alone. With neither,
		// the chart stays unstacked.
		if( !context.config.licenseFeatures.hasStandardFeatures() )
		{
			if( context.config.licenseFeatures.hasAdvancedFeatures() )
			{
				topUsers.setStacked(true);
			}
		} else {
			topUsers.setStacked(true);	
		}
		
		// chartSettings is set first because applyChartSettings and addQueries both use it.
		this.chartSettings = topUsers;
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
	 * updateChart runs on load and requests this page's JSON by POST.
	 */
	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Top - Users" );
		
		addOnLoadScript( "updateChart();" );

		// Build the hidden content (the actual report).
		openHiddenWrapper();
		showLoadingIndicator( "topUsers.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();

		buildFooter();
		
		// Return the built HTML page.
		return page.build();
	}

}
