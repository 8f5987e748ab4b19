/*
 * Serves a chart's settings as JSON for an asynchronous request. loadChartData parses the query
 * string into chart id, type, metric and time values, looks the chart up in ChartManager, applies
 * those overrides and the license-based printable flag, and stores the builder's JSON in response.
 * getBinaryContent runs that load and returns the stored text, so response is the only state
 * passed between the two methods. A missing chart id or an unknown chart yields an error JSON from
 * a dashboard-enabled ChartBuilderBase instead.
 */
package wc.browser.reports.dashboard;

import java.util.ArrayList;

import org.json.JSONException;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ChartBuilderBase;
import unnamed.ChartBuilderFactory;
import unnamed.ChartDefinition;
import unnamed.ChartManager;
import unnamed.StringUtil;
import unnamed.XmlUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class browserChartLoader extends BrowserPage
{


	/* constants */
	private static final String logTag = "browserChartLoader";
	/* end constants */

	private String response;


	public browserChartLoader()
	{

	}//end of empty constructor() function

	public browserChartLoader( WebApplication context )
	{
		super.context = context;
		response = "";

	} //end of full constructor() function

	public void loadChartData()
	{		
		String chartId = null;
		String selectedType = null;
		String selectedMetric = null;
		String timeOption = null;
		String timeStart = null;
		String timeStop = null;
		ChartBuilderBase chartSettingsBase;
		ChartDefinition chartSettings;
		new ArrayList<>();



		if ( context.threadData.getRequest().getQuery() != null )
		{
			String query = StringUtil.replaceCgiSpecialCharacters( context.threadData.getRequest().getQuery() );
			// The query is split into name=value pieces, so chart=42&type=bar sets chartId to 42
			// and selectedType to bar. Names match case-insensitively, and a repeated name keeps
			// its last value.
			String[] queryValues = query.split( "&" );

			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug( logTag, "getData", "Query(" + query + ")" );

			for ( int i = 0; i < queryValues.length; i++ )
			{
				if ( queryValues[ i ] != null )
				{
					/* split query value into param/value pair */
					String[] paramValuePair = queryValues[ i ].split( "=", 2 );
					// The limit of 2 keeps any further '=' inside the value. A piece with no '='
					// gives one element and is skipped.
					if ( paramValuePair.length < 2 )
						continue;

					if ( logging.getInstance().pdebugReady() )
						logging.getInstance().pdebug( logTag, "getData", "Param 0 (" + paramValuePair[ 0 ] + "), params 1(" + paramValuePair[ 1 ] + ")" );

					if ( paramValuePair[ 0 ] != null )
					{
						if ( paramValuePair[ 0 ].equalsIgnoreCase( "chart" ) )
						{
							chartId = paramValuePair[ 1 ];
						}
						else if ( paramValuePair[ 0 ].equalsIgnoreCase( "type" ) )
						{
							selectedType = paramValuePair[ 1 ];
						}
						else if ( paramValuePair[ 0 ].equalsIgnoreCase( "metric" ) )
						{
							selectedMetric = paramValuePair[ 1 ];
						}
						else if ( paramValuePair[ 0 ].equalsIgnoreCase( "timeoption" ) )
						{
							timeOption = paramValuePair[ 1 ];
						}
						else if ( paramValuePair[ 0 ].equalsIgnoreCase( "timestart" ) )
						{
							timeStart = paramValuePair[ 1 ];
						}
						else if ( paramValuePair[ 0 ].equalsIgnoreCase( "timestop" ) )
						{
							timeStop = paramValuePair[ 1 ];
						}
					}//end of query value name/value pair check
				}
			}

		}

		try
		{
			if (chartId == null)
			{
				chartSettingsBase = new ChartBuilderBase();
				chartSettingsBase.enableDashboard();
				chartSettingsBase.setErrorMessage("ERROR: No dashboard charts configured. Please run upgrade again." );
				response = chartSettingsBase.toJsonString();
			}
			else
			{
				chartSettings = ChartManager.getInstance().getChart( chartId );							
	
				/* if chart does not exist, we cannot load settings */
				if ( chartSettings == null )
				{
					chartSettingsBase = new ChartBuilderBase();
					chartSettingsBase.enableDashboard();
					chartSettingsBase.setErrorMessage("ERROR: chart (" + chartId + ") does not exist.");
					response = chartSettingsBase.toJsonString();
				}
				else
				{
					if ( selectedType != null )
					{
						chartSettings.setType( selectedType );
					}
		
					if ( selectedMetric != null )
					{
						chartSettings.setMetric( selectedMetric );
					}
		
					// A named time option takes precedence, so timestart and timestop are applied
					// only when timeoption is absent. Either bound can be set on its own.
					if ( timeOption != null )
						chartSettings.setTimeOption( timeOption );
					else if ( timeStart != null || timeStop != null )
					{				
						if ( timeStart != null )
							chartSettings.setTimeStart( timeStart );
					
						if ( timeStop != null )
							chartSettings.setTimeStop( timeStop );
					}
		
					// A full or a partial license makes the chart printable. With neither, the
					// chart's own printable setting is left as it is.
					if( !cfsCfgMaster.licenseFeatures.hasFullLicense() )
					{
						if ( cfsCfgMaster.licenseFeatures.hasPartialLicense() )
							chartSettings.setPrintable("true");
					}
					else
						chartSettings.setPrintable("true");
		
					response = ChartBuilderFactory.createBuilder( chartSettings ).toJsonString();
				}
			}
		}
		catch ( JSONException jschartobj )
		{
			// On a JSON failure the error is logged, and response keeps whatever it held before
			// this call. getBinaryContent then returns that earlier value.
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr( logTag, "getData", "ERROR: Cannot load chart \"" + chartId + "\". (" + jschartobj + ")" );

			if ( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace( logTag, "getData", jschartobj );
		}

	}


	@Override
	public void initialize() {}


	@Override
	public byte[] getBinaryContent() throws Exception
	{
		// The response is rebuilt on every request before it is returned. getBytes encodes it with
		// the platform default charset.
		loadChartData();

		if( logging.getInstance().pdebugReady() )
			logging.getInstance().pdebug( logTag, "buildBytes", "RESPONSE: (" + XmlUtil.escape( response ) + ")" );

		return response.getBytes();

	}

	@Override
	public boolean isEnabled()
	{
		// Any session with a logged-in user may load chart data.
		if (  context.threadData.getSessionData().getUser() != null )
			return true;
		else
			return false;

	}

}
