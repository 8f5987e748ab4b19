/*
 * Serves the Top Groups chart. initialize builds a TopChartBuilder whose single group-sum query is
 * given the parameter "name", then applies the shared settings. getContent returns the chart JSON
 * for a POST once chartSettings exists, and otherwise the HTML page whose onload script asks for
 * it.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.TopChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTopGroups extends browserChartsMaster
{
	private static final String		pageName		= "browserTopGroups";

	public browserTopGroups()
	{

	}

	public browserTopGroups(WebApplication app)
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
			logging.getInstance().pmin( pageName, tempMethod, "Running top Groups report..." );
		}

		ArrayList<dbCall> queries = new ArrayList<dbCall>();
		// The "name" value is added as a query parameter before the query goes into the list.
		dbCall query = new dbCall( "querySumGroups.sql" );
		query.add("name");
		queries.add(query);
		TopChartBuilder topLdapGroup = new TopChartBuilder();
		topLdapGroup.setTitle( "Top Groups" );
		// Stacking is on under standard features, or under advanced features alone. Otherwise the
		// chart is left unstacked.
		if( !context.config.licenseFeatures.hasStandardFeatures() )
		{
			if( context.config.licenseFeatures.hasAdvancedFeatures() )
			{
				topLdapGroup.setStacked( true );
			}
		}
		else
		{
			topLdapGroup.setStacked( true );
		}

		// Assigned before applyChartSettings and addQueries, which operate on chartSettings.
		this.chartSettings = topLdapGroup;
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
	 * Builds the header, then the hidden report controls, then the footer, in that order.
	 */
	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Top - Groups" );
		
		addOnLoadScript( "updateChart();" );

		// Build the hidden content (the actual report).
		openHiddenWrapper();
		showLoadingIndicator( "topGroups.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();

		buildFooter();
		
		// Return the built HTML page.
		return page.build();
	}
}
