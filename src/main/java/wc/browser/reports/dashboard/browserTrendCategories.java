/*
 * Serves the trend chart for one category, chosen by the "category" request parameter. initialize
 * records the choice in details before super.initialize. A chart builder is created only when a
 * category was chosen. Without one, chartSettings stays as super.initialize left it, and
 * getContent shows the page with its category select and the prompt "Please select a Category.".
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import unnamed.CategoryConstants;
import unnamed.TrendChartBuilder;
import unnamed.WebApplication;

import wc.utils.database.dbCall;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class browserTrendCategories extends browserChartsMaster
{
	private static final String		pageName			= "browserTrendCategories";
	/**
	 * Stays null when the request parameter is "EMPTY", which stands for no selection.
	 */
	public String		 			selectedCategory	= null;
	
	public browserTrendCategories()
	{

	}

	public browserTrendCategories(WebApplication app)
	{
		super( app );
	}

	@Override
	public void initialize() throws Exception
	{
		String tempMethod = "putData";
		String cat = context.cgiParser.getParameter( "category" );
		if(!cat.equals("EMPTY")) {
			selectedCategory = cat;
			// Recorded in details before super.initialize runs, so the base setup sees the
			// selection.
			this.details.selectedCategorySet(selectedCategory);
		}
		super.initialize();
		if(selectedCategory != null) {
			if( logging.getInstance().pminReady() )
			{
				logging.getInstance().pmin( pageName, tempMethod, "Running trend report on (" + selectedCategory + ")" );
			}
		
			// The category name is turned into its list index. That index is the query parameter,
			// and its category id picks the series color.
			Long categoryIndex = new Long( listhackInterface.getInstance().getIndexByCategoryName( selectedCategory ));
		
			ArrayList<dbCall> queries = new ArrayList<dbCall>();
			dbCall call = new dbCall( "queryTrendCategory.sql" );
			call.add( categoryIndex );
			// The series is keyed by the category name, which is also used in the title.
			call.keySet( selectedCategory );
			call.colorSet( CategoryConstants.getClassificationColor( listhackInterface.getInstance().getCategoryId(categoryIndex.intValue()) ) );
			queries.add( call );
		
			this.chartSettings = new TrendChartBuilder();
			this.chartSettings.setTitle( "Trend - " + selectedCategory );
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

	/**
	 * The category select sits outside the hidden wrapper, so it is visible before any data loads.
	 */
	public String buildPage()
	{
		buildHeader( "Reports - DashBoard - Trend - Categories" );
		
		buildDefaultCategorySelect();
		
		openHiddenWrapper();
		buildChartSection( "TrendCategories.cfg", "Please select a Category." );
		buildDefaultMetric();
		buildDefaultTimeframe();
		noOpInit();
		closeHiddenWrapper();
		
		buildFooter();
		
		// Return the built HTML page.
		return page.build();
	}
}
