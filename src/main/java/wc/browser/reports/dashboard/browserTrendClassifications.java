/*
 * Serves a trend chart for one chosen classification, with optional extra classifications for
 * comparison. initialize reads the "classifications" and "classification" parameters, where
 * "EMPTY" means none. It builds one query for the main choice, then one more for each extra, all
 * from the same SQL. Nothing is built when no main classification is set. getContent returns JSON
 * for a POST once chartSettings exists, and otherwise the page with the select and comparison
 * controls.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.TrendChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public class browserTrendClassifications extends browserChartsMaster
{
	private static final String		pageName				= "browserTrendClassifications";
	/**
	 * -1 means no classification is chosen. It is also what an unparsable number becomes.
	 */
	public int			 			selectedClassification	= -1;
	/**
	 * Extra classification ids, each charted as its own series beside the main one.
	 */
	public ArrayList<Integer>		otherClassifications	= new ArrayList<Integer>();
	
	public browserTrendClassifications()
	{

	}

	public browserTrendClassifications(WebApplication app)
	{
		super( app );
	}

	@Override
	public void initialize() throws Exception
	{
		String tempMethod = "putData";
		String clss = context.cgiParser.getParameter( "classifications" );
		if(!clss.equals("EMPTY")) {
			// Newline-separated ids, each parsed with -1 as the fallback. For example "3\nx" gives
			// [3, -1].
			String[] tmp = clss.split("\n");
			for(int i=0;i<tmp.length;i++) {
				this.otherClassifications.add((Integer) DateFormatter2.parseInt(-1, tmp[i]));
			}
		}
		clss = context.cgiParser.getParameter( "classification" );
		if(!clss.equals("EMPTY")) {
			// The raw string goes to details, while the parsed number drives the queries.
			this.selectedClassification = DateFormatter2.parseInt(-1, clss);
			this.details.selectedClassificationSet(clss);
		}
		super.initialize();

		// With no main choice, the extra ids are read but no chart is built.
		if(this.selectedClassification != -1) {
			String className = CategoryConstants.getClassificationName(this.selectedClassification);
			if( logging.getInstance().pminReady() )
			{
				logging.getInstance().pmin( pageName, tempMethod, "Running trend report on (" + className + ")" );
			}

			ArrayList<dbCall> queries = new ArrayList<dbCall>();
			dbCall call = new dbCall( "queryTrendClassification.sql" );
			call.add( Integer.valueOf(this.selectedClassification) );
			call.keySet( className );
			call.colorSet( CategoryConstants.getClassificationColor( this.selectedClassification ) );
			queries.add( call );

			// Each extra id reuses the trend SQL with its own key and color. One main id plus two
			// extras gives three series.
			for(Integer i : this.otherClassifications) {
				String temp = CategoryConstants.getClassificationName(i.intValue());
				if( logging.getInstance().pminReady() )
				{
					logging.getInstance().pmin( pageName, tempMethod, "Report including (" + temp + ")" );
				}
				call = new dbCall( "queryTrendClassification.sql" );
				call.add( i );
				call.keySet( temp );
				call.colorSet( CategoryConstants.getClassificationColor( i.intValue() ) );
				queries.add( call );
			}
		
			this.chartSettings = new TrendChartBuilder();
			// Only the main classification's name goes into the chart title.
			this.chartSettings.setTitle( "Trend - " + className );
			applyChartSettings();
			this.chartSettings.addQueries( queries );
		}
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

	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Trend - Classifications" );
		
		addOnLoadScript( "updateClassification();" );
		
		buildDefaultClassificationSelect();
		
		openHiddenWrapper();
		showLoadingIndicator( "TrendClassifications.cfg" );
		buildDefaultMetric();
		buildDefaultTimeframe();
		// Adds the comparison controls, which supply the extra classifications.
		buildClassificationComparison();
		noOpInit();
		closeHiddenWrapper();
		
		buildFooter();
		
		// Return the built HTML page.
		return page.build();
	}

}
