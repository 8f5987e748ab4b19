/*
 * Builds the JSON description of one chart, with its element list, legends, axes, tooltip and
 * menu, styled from the ChartTheme singleton. Callers set dates, timeframe, data type and queries,
 * then call toJsonString, toJsonObject or render. Those run applyTimeRange, then buildChart
 * (populateData followed by the x legend), then setYAxis, unless an "errorMsg" entry is already in
 * the chart. populateData turns each query's X/Y records into a ChartSeries kept in series.
 * Records come from the primary adapter and, unless localOnly is set, from secondaries over an XML
 * script request. TopChartBuilder overrides buildChart to turn those series into chart elements.
 */
package unnamed;

import java.io.StringReader;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;

public class ChartBuilderBase {
	
	/**
	 * Component name passed to every logging call made by this class.
	 */
	private static final String baseBuilderName = "chartsBuilderBase";

	public static final String drilldownToUser = "topDrilldownToUser";
	public static final String drilldownToCategory = "topDrilldownToCategory";
	
	/**
	 * When true, theme lookups use the "...dashboard" key variants and sizes, and byte units go
	 * into the title instead of the y legend.
	 */
	public boolean dashboard = false;
	public JSONObject chart;
	public JSONArray elements;
	public String startDate;
	public String endDate;
	public long startMillis;
	public long endMillis;
	public String timeframe;

	public String dataType;
	/**
	 * Read by position in populateData: the n-th regular query takes the n-th label. When it is
	 * empty, the lowercased dataType is used for every query.
	 */
	private ArrayList<String> seriesLabels = new ArrayList<String>(2);
	public String label;
	public ArrayList<dbCall> queries;
	public ArrayList<ChartSeries> series;
	public ArrayList<DerivedQuery> derivedQueries;
	/**
	 * Start at 0 and 4; setYAxis reports 1.25 times maxValue as the axis top, and TopChartBuilder
	 * only ever widens these bounds.
	 */
	public Long minValue;
	public Long maxValue;
	/**
	 * When non-null, passed to every regular query as an extra parameter at index 3.
	 */
	public String filterValue = null;
	public String clickHandler = null;
	/**
	 * Skips the secondaries and tags local records with the source "local" instead of the
	 * primary's unique name.
	 */
	public boolean localOnly = false;
	/**
	 * Axis top used in place of the computed one, but only while maxValue does not exceed it.
	 */
	public Long fixedMax = null;
	
	public ChartBuilderBase() throws JSONException {
		
		this.chart = new JSONObject();
		this.elements = new JSONArray();
		this.queries = new ArrayList<dbCall>();
		this.derivedQueries = new ArrayList<DerivedQuery>();
		this.series = new ArrayList<ChartSeries>();
		this.minValue = (long)0;
		this.maxValue = (long)4; // These thresholds setup the Y-axis ticks
		this.startMillis = 0;
		this.endMillis = 0;
		
		// The same JSONArray instance is stored, so elements a subclass later puts into
		// this.elements appear in the chart output without a second put.
		this.chart.put("elements", this.elements);
		// set our background color
		this.chart.put("bg_colour", ChartTheme.getInstance().getValue("background"));
		JSONObject tooltip = new JSONObject();
		tooltip.put("background", ChartTheme.getInstance().getValue("tooltipbackground"));
		tooltip.put("colour", ChartTheme.getInstance().getValue("tooltipcolor"));
		tooltip.put("stroke", ChartTheme.getInstance().getTooltipStroke());
		tooltip.put("shadow", ChartTheme.getInstance().isTooltipShadow());
		tooltip.put("title", ChartTheme.getInstance().getValue("tooltiptitle"));
		tooltip.put("body", ChartTheme.getInstance().getValue("tooltipbody"));
		this.chart.put("tooltip", tooltip);
	}
	
	/**
	 * Each map entry becomes one text menu item: the key is the shown text and the value is the
	 * javascript function it calls. Items follow the map's own iteration order, and a second call
	 * replaces the whole menu.
	 */
	public void addMenu(Map<String, String> menuItems) throws JSONException {
		JSONObject menu = new JSONObject();
		menu.put("colour", ChartTheme.getInstance().getValue("tooltipcolor"));
		menu.put("outline_colour", "#000000");
		
		JSONArray menuValues = new JSONArray();
		for (Map.Entry<String, String> item : menuItems.entrySet()) {
			JSONObject values = new JSONObject();
			values.put("type", "text");
			values.put("text", item.getKey());
			values.put("javascript-function", item.getValue());
			menuValues.put(values);
		}
		menu.put("values", menuValues);
		
		this.chart.put("menu", menu);
	}
	
	public void setTitle(String text) throws JSONException {
		// For example, in dashboard mode the style key is "titledashboard"; otherwise it is
		// "title".
		String theme = "title" + (this.dashboard ?  "dashboard" : "");
		putLegend("title", text, ChartTheme.getInstance().getValue(theme));
	}
	
	/**
	 * Needs startMillis and endMillis already set by applyTimeRange. A named timeframe shorter
	 * than a day that stays within one day shows a single date. Otherwise the legend is "start -
	 * end", in hour format for custom or missing timeframes and for sub-day ranges that cross
	 * midnight.
	 */
	public void setXLegendFromTimes() throws JSONException {
		String minDate;
		String maxDate = "";

		DateFormat dateFormatter = new ThreadSafeDateFormat(ChartTheme.getInstance().getLegendDateFormat(), Locale.ENGLISH);
		long start = this.startMillis;
		long stop = this.endMillis;
		
		// Periods shorter than a day show a single date unless they span days or are custom
		if (stop - start < DateUtil.millisPerDay) {
			minDate = dateFormatter.format(start);
			// Only the day of the month is compared, so a sub-day range ending on a different day
			// switches to the hour-format range.
			if (DateUtil.dayOfMonth(start) != DateUtil.dayOfMonth(stop)
				|| this.timeframe == null
				|| this.timeframe.equals("customtimeframe"))
			{
				// Adds one second to the end time, so an end stored as the last second of the day
				// prints as the following midnight.
				long end = stop + 1000; // To catch the end time of day
				DateFormat hourFormatter = new ThreadSafeDateFormat(ChartTheme.getInstance().getLegendHourFormat(), Locale.ENGLISH);
				minDate = hourFormatter.format(start);
				maxDate = " - " + hourFormatter.format(end);
			}
		}
		else {
			if (this.timeframe == null || this.timeframe.equals("customtimeframe")) {
				stop += 1000; // To catch the end time of day
				dateFormatter = new ThreadSafeDateFormat(ChartTheme.getInstance().getLegendHourFormat(), Locale.ENGLISH);
			}
			minDate = dateFormatter.format(start);
			maxDate = " - " + dateFormatter.format(stop);
		}
		
		setXLegend(minDate + maxDate);
	}
	
	public void setXLegend(String xlegend) throws JSONException {
		String theme = "xlegend" + (this.dashboard ?  "dashboard" : "");
		putLegend("x_legend", xlegend, ChartTheme.getInstance().getValue(theme));
	}
	
	public void setYLegend(String ylegend) throws JSONException {
		String theme = "ylegend" + (this.dashboard ?  "dashboard" : "");
		putLegend("y_legend", ylegend, ChartTheme.getInstance().getValue(theme));
	}
	
	/**
	 * Overwrites any earlier entry of the same name; setYLegendText later edits the "text" of the
	 * stored y_legend object.
	 */
	public void putLegend(String entryName, String text, String style) throws JSONException {
		JSONObject legend = new JSONObject();
		legend.put("text", text);
		legend.put("style", style);
		this.chart.put(entryName, legend);
	}
	
	/**
	 * Replaces the whole x axis with one text label per entry. Once the theme's maximum label
	 * count is exceeded, it also sets step values that thin out the grid and the visible labels.
	 */
	public void setXAxis(List<String> labels) throws JSONException {
		JSONObject axis = new JSONObject();
		axis.put("stroke", ChartTheme.getInstance().getXAxisStroke());
		axis.put("colour", ChartTheme.getInstance().getValue("xaxiscolor"));
		axis.put("grid-colour", ChartTheme.getInstance().getValue("xaxisgridcolor"));
		
		JSONObject axisLabels = new JSONObject();
		JSONArray labelValues = new JSONArray();
		for (String label : labels) {
			JSONObject labelValue = new JSONObject();
			labelValue.put("text", label);
			labelValues.put(labelValue);
		}
		axisLabels.put("colour", ChartTheme.getInstance().getValue("xaxislabelcolor"+(this.dashboard ?  "dashboard" : "")));
		axisLabels.put("size", ChartTheme.getInstance().getXAxisLabelSize(this.dashboard));
		axisLabels.put("rotate", ChartTheme.getInstance().getAxisRotation());
		axisLabels.put("labels", labelValues);
		int maxSize = ChartTheme.getInstance().getMaxLabels(this.dashboard);
		if (labels.size() > maxSize) {
			// The division is done on ints before rounding, so it truncates. For example, 50
			// labels with a maximum of 12 give odd = 4 and even = 2: every 4th label is shown and
			// the grid steps by 2.
			int odd = Math.round(labels.size() / maxSize);
			int even = odd /2;
			axis.put("steps", even);
			axisLabels.put("steps", 1);
			axisLabels.put("visible-steps", odd);
		}
		axis.put("labels", axisLabels);
		
		this.chart.put("x_axis", axis);
	}
	
	/**
	 * For each regular query, this method adds the dates and series label as parameters, collects
	 * records from the secondaries and then the local adapter, builds a sorted ChartSeries, and
	 * tracks the largest point. Derived queries follow, and byte data may then be rescaled. If no
	 * record is found at all, an error message is recorded.
	 */
	public void populateData(int multiplier) throws JSONException {
		
		boolean found = false;
		QueryExecutor adapter = null;
		try {
			adapter = DataSourceRegistry.getInstance().getDefaultConfig().getAdapter();
			long largestDataPoint = 0;
			
			Iterator<dbCall> iterator = this.queries.iterator();
			int counter = 0;
			
			while (iterator.hasNext()) {
				
				dbCall query = iterator.next();
				
				// The start and end date strings go in at indexes 0 and 1, so applyTimeRange must
				// already have filled them in.
				query.add(0, this.startDate);
				query.add(1, this.endDate);
				// look up series label from our array - if empty then use the data type
				String seriesLabel =  (this.seriesLabels.isEmpty()) ?  this.dataType.toLowerCase() : this.seriesLabels.get(counter);
				// The "bytes" label is passed as "bytes /1024"; every other label is passed
				// unchanged.
				String label = (seriesLabel.equals("bytes") ? "bytes /1024" : seriesLabel);
				query.add(2, label);
				if (filterValue != null) {
					query.add(3, filterValue);
				}

				// Add the data to anything on the secondaries
				ArrayList<dbRecord> records = new ArrayList<dbRecord>();
				
				// Sends the query to the secondaries as a static getChartData script call. For
				// each responding server, only the first message is parsed, and only the first row
				// list of its first result set is kept, with each row tagged "server:port".
				if (!localOnly && array.getInstance().hasSecondaries()) {
					// make a list w / just the one query it
					ArrayList<Object> tmp = new ArrayList<Object>(1);
					tmp.add(query);
					
					// call the static array over query
					String scriptCall = XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayUtilities", "getChartData", tmp);
					
					// build our request
					ArrayDataRequest requester = new ArrayDataRequest(array.getInstance().arraysGet(), RequestEncoder.scriptRequest(scriptCall));

					// send it
					requester.enableResponseLog();
					requester.run();
					
					// process the result
					for (Map.Entry<arrayData, List<HttpMessage>> response : requester.getResponses().entrySet()) {
						String source = response.getKey().serverGet() + ":" + response.getKey().portGet();
						byte[] content = response.getValue().get(0).getContentString().getBytes();
						String responseData = new String(content);
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(baseBuilderName, "populateData", 
								"Response[" + source + "]: " + responseData + ")");
						}

						StringReader stringReader = new StringReader(responseData);
						ResponseParser parser = new ResponseParser(stringReader);
						parser.parse();
						
						ArrayList<ArrayList<ArrayList<dbRecord>>> sets = parser.getResultSets();
						ArrayList<ArrayList<dbRecord>> sourceResults = sets.get(0);
						for (dbRecord r : sourceResults.get(0)) {
							r.setValue("SOURCE",  source); // Mark the source
							records.add(r);
						}
					}
				}
			
				// get the host name
				// defaults to "local" if doing a "local only" search
				String source = (!this.localOnly ? array.getInstance().primaryGet().uniqueNameGet() : "local");
				
				// run the query & add'n its results
				for (dbRecord r : adapter.queryRecords(query)) {
					r.setValue("SOURCE",  source); // Mark the source
					records.add(r);
				}
				
				// The query key becomes the X label, and a non-empty query color is stored as the
				// Y label, which TopChartBuilder reads as the series color.
				ChartSeries data = new ChartSeries(records.size());
				data.setXLabel(query.keyGet()); // Get the key values (group by label)
				if (!query.colorGet().equals("")) {
					data.setYLabel(query.colorGet()); // Color is set
				}
				
				for (dbRecord record : records) {
					// Any single record from any query clears the "no data" error path below.
					if (found == false) found = true;
					
					// A record without X yields -1 and so the string "-1". Only then is Y divided
					// by multiplier, using long division: with Y = 2500 and multiplier 1000 the
					// point becomes 2. A multiplier of 0 throws ArithmeticException.
					String x = record.getValue("X", -1) + ""; // Get x as a String value
					Number y = record.getNumberValue("Y"); // Set y as a Number
					
					// Scale the value by the multiplier when x is unset
					if (x.equals("-1")) {
						y = y.longValue() / multiplier;
					}
					
					data.addValue(""+x, y.longValue(), record.getValue("COLOR", query.colorGet()), record.getValue("SOURCE", "")); // Add the point to the series
					
					// If this value is greater than our tracked max, update it
					largestDataPoint = Math.max(largestDataPoint, data.getMaxValue().longValue());
				}

				data.sortKeys();
				this.series.add(data); // Add the series to the set
				
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(baseBuilderName, "populateData", "Statement: " + query.formattedStatementGet());
				}
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(baseBuilderName, "populateData", "Elements: " + data.toString());
				}		
				
				// Counts regular queries only, keeping the index into seriesLabels in step with
				// the query order.
				counter++;
			}
			
			// Derived queries take their records from getRecords. They are always tagged with the
			// primary's name, even in localOnly mode, and get no X label and an empty point color.
			for (DerivedQuery query : this.derivedQueries) {
				ArrayList<dbRecord> records = new ArrayList<dbRecord>();
				
				if (array.getInstance().hasSecondaries()) {
					// secondaries are not queried for derived data
				}
					
				// get the host name
				String source = array.getInstance().primaryGet().uniqueNameGet();
				
				// run the query & add'n its results
				for (dbRecord r : query.getRecords()) {
					r.setValue("SOURCE",  source); // Mark the source
					records.add(r);
				}
				
				ChartSeries data = new ChartSeries(records.size());
				
				for (dbRecord record : records) {
					if (found == false) found = true;
					
					String x = record.getValue("X", -1) + ""; // Get x as a String value
					Number y = record.getNumberValue("Y"); // Set y as a Number
					
					// Scale the value by the multiplier when x is unset
					if (x.equals("-1")) {
						y = y.longValue() / multiplier;
					}
					
					data.addValue(""+x, y.longValue(), "", record.getValue("SOURCE", "")); // Add the point to the series
					
					// If this value is greater than our tracked max, update it
					largestDataPoint = Math.max(largestDataPoint, data.getMaxValue().longValue());
				}

				data.sortKeys();
				this.series.add(data); // Add the series to the set
				
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(baseBuilderName, "populateData", "Statement: " + query.getName());
				}
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(baseBuilderName, "populateData", "Elements: " + data.toString());
				}		
			}
			
			// Set scaling of Y-axis if the data is bytes
			if (this.dataType.equalsIgnoreCase("bytes")) {
				int scale = 0;
				// For example, a largest point of 20480 is above 10240 but not above 10240000, so
				// the unit is MBytes and every series is normalized by 1024. At 10240 or below no
				// scaling happens and the unit is kBytes.
				if (largestDataPoint > 10240000L) {
					if (this.dashboard) setTitle("Trend - GBytes");
					else setYLegendText("GBytes");
					scale = 1024000;
				}
				else if (largestDataPoint > 10240L) {
					if (this.dashboard) setTitle("Trend - MBytes");
					else setYLegendText("MBytes");
					scale = 1024;
				}
				else if (this.dashboard) {
					setTitle("Trend - kBytes");
				}
				else {
					setYLegendText("kBytes");
				}

				// Scale values
				if (scale > 0) {
					for (ChartSeries setLocal : this.series) {
						setLocal.normalize(scale);
					}
				}
			}
			
		} catch (SQLException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(baseBuilderName, "populateData", "ERROR: Could not collect element data points for (" + e + ")");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(baseBuilderName, "populateData", e);
			}
		}
		
		finally {
			// The adapter is obtained inside the try, so it stays null if getAdapter itself fails
			// and nothing is released.
			if (adapter != null) {
				adapter.releaseConnection();
			}
		}
		
		if (!found) {
			// More than one import log for the period selects the import message; zero or one
			// selects the logfile message.
			int importFiles = cfsCfgMaster.xmgr.getLogsToImport(startMillis, endMillis).size();
			if (importFiles > 1) {
				this.setErrorMessage("No import data found for the time period.");
			}
			else {
				this.setErrorMessage("No logfile data for this time period.");
			}
		}
	}
	
	/**
	 * populateData fills series before the x legend is written. The legend reads startMillis and
	 * endMillis, so applyTimeRange must run first.
	 */
	public void buildChart(int multiplier) throws JSONException {
		populateData(multiplier);
		setXLegendFromTimes();
	}
	
	/**
	 * The "errorMsg" entry it adds makes toJsonString and toJsonObject skip the build. A message
	 * set during populateData still reaches the output, because the check runs before the build.
	 */
	public void setErrorMessage(String msg) throws JSONException {

		ErrorMessageLabel messageLabel = new ErrorMessageLabel();
		messageLabel.configure(msg);

		chart.put("errorMsg", messageLabel.buildLabelHtml());

	}
	
	/**
	 * Each call without an error message runs the queries again and appends their series again. If
	 * a JSONException occurs, the result stays "", because the string is only assigned after a
	 * successful build.
	 */
	public String toJsonString() {

		String jsonString = "";

		try {

			if ( !chart.has("errorMsg")) {
				applyTimeRange();
				buildChart(1);
				setYAxis();
			}

			// convert it to a string
			jsonString = chart.toString();
			
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(baseBuilderName, "build", "Chart: " + XmlUtil.escape(jsonString));
			}
			
			
		} catch (JSONException e) {
			// fall back to an empty string
		}
		
		return jsonString;
	}
	
	/**
	 * Returns the builder's live chart object, so later changes to this builder show in it. An
	 * empty object is returned if the build throws.
	 */
	public JSONObject toJsonObject() {

		JSONObject ret = new JSONObject();
		
		try {

			if ( !chart.has("errorMsg")) {
				applyTimeRange();
				buildChart(1);
				setYAxis();
			}
			
			ret = this.chart;
			
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(baseBuilderName, "toJSON", "Chart: " + XmlUtil.escape(ret.toString()));
			}
			
			
		} catch (JSONException e) {
			// fall back to the last assigned object
		}
		
		return ret;
	}
	
	// applies our time range
	public void applyTimeRange() {
		String methodName = "setStartAndStopTimes";
		
		long[] x = getTimeRange(this.timeframe, this.startDate, this.endDate);
		this.startMillis = x[0];
		this.endMillis = x[1];
		
		// Set the date strings in case they're null
		if (this.startDate == null) {
			this.startDate = DateUtil.formatIsoDateTime(this.startMillis);
		}
		if (this.endDate == null) {
			this.endDate = DateUtil.formatIsoDateTime(this.endMillis);
		}

		// print the range
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(baseBuilderName, methodName, "Building " +
			"chart for: " + this.startDate + " -> " + this.endDate);
		}
	}
	
	/**
	 * Returns {start, end} in millis. A null or "customtimeframe" value parses both date strings
	 * as SQL timestamps; any other value is resolved by DateUtil.timeframePeriodFor.
	 */
	public static long[] getTimeRange(String timeFrame, String startDate, String endDate) {
		
		long [] ret;
		
		// set our time range
		if (timeFrame == null || timeFrame.equals("customtimeframe")) {
			// Parse the start and end dates
			ret = new long[]{
				DateUtil.parseSqlTimestampMillis(startDate),
				DateUtil.parseSqlTimestampMillis(endDate)
			};
		}
		else {
			// else we use the timeframe to determine our range
			ret = DateUtil.timeframePeriodFor(timeFrame);
		}
		return ret;
	}


	/**
	 * Only edits the text of a y_legend already in the chart; getJSONObject throws JSONException
	 * when none was set.
	 */
	public void setYLegendText(String label) throws JSONException {

		JSONObject yAxisLegend = this.chart.getJSONObject("y_legend");
		if (yAxisLegend != null) {
			yAxisLegend.put("text", label);
		}

	}
	
	/**
	 * The axis top is maxValue times 1.25, truncated: 4 gives 5 and 100 gives 125. Steps are
	 * always taken from that computed top, even when fixedMax is used: 125 with 10 labels gives
	 * steps of 12.
	 */
	public void setYAxis() throws JSONException {
		JSONObject axis = new JSONObject();
		axis.put("stroke", ChartTheme.getInstance().getYAxisStroke());
		axis.put("colour", ChartTheme.getInstance().getValue("yaxiscolor"));
		axis.put("grid-colour", ChartTheme.getInstance().getValue("yaxisgridcolor"));
		
		JSONObject axisLabels = new JSONObject();
		axisLabels.put("colour", ChartTheme.getInstance().getValue("yaxislabelcolor"+(this.dashboard ?  "dashboard" : "")));
		axisLabels.put("size", ChartTheme.getInstance().getYAxisLabelSize(this.dashboard));
		axis.put("labels", axisLabels);
		
		axis.put("min", this.minValue);
		Long reportedMax = Double.valueOf(this.maxValue.longValue()*1.25).longValue();
		// use the fixed max if defined and not exceeded
		if (
					null != fixedMax
					&& this.maxValue.compareTo(fixedMax) <= 0
			) {
			axis.put("max", fixedMax);
		}
		else {
			axis.put("max", reportedMax);
		}
		axis.put("steps", reportedMax/ChartTheme.getInstance().getMaxLabels(this.dashboard));
		// These two data types override any earlier y legend text, which needs a y_legend entry to
		// exist.
		if ("deniedvisits".equalsIgnoreCase(dataType)) {
			setYLegendText("Denied Visits");
		}
		else if ("deniedhits".equalsIgnoreCase(dataType)) {
			setYLegendText("Denied Hits");
		}
		
		this.chart.put("y_axis", axis);
	}
	
	/**
	 * The values are passed straight into the line. The tip keeps #x_label# and #val# as literal
	 * tokens for the chart front end to fill in.
	 */
	public JSONObject lineSeries(String title, String color, ArrayList<Number> values) throws JSONException {
		JSONObject line = new JSONObject();
		line.put("type", "line");
		
		line.put("halo-size", ChartTheme.getInstance().getLineGraphHaloSize());      
		line.put("width", ChartTheme.getInstance().getLineGraphWidth());              
		line.put("colour", color);          
		line.put("alpha", ChartTheme.getInstance().getLineGraphAlpha());               
		line.put("text", title);

		JSONObject dotStyle = new JSONObject();
		dotStyle.put("type", "dot");
		dotStyle.put("colour", color);
		dotStyle.put("halo-size", ChartTheme.getInstance().getLineGraphDotHaloSize());
		dotStyle.put("dot-style", ChartTheme.getInstance().getLineGraphDotStyle());
		dotStyle.put("dot-size", ChartTheme.getInstance().getLineGraphDotSize());
		// Set the tip
		String tip = title + "(#x_label#): #val#";
		dotStyle.put  ("tip" , tip );
		line.put("dot-style", dotStyle);
		
		line.put("values", values);
		
		return line;
	}
	
	public JSONObject barSeries(String color, JSONArray values) throws JSONException {
		JSONObject bar = new JSONObject();
	
		bar.put("type", "bar_filled");
		bar.put("alpha", ChartTheme.getInstance().getBarGraphAlpha());
		bar.put("tip", ChartTheme.getInstance().getValue("bargraphtooltip"));

		bar.put("colour", color);
		
		bar.put("values", values);
		
		return bar;
	}
	
	/**
	 * The elements are the per-key arrays of stacked values built by TopChartBuilder for the
	 * clustered case.
	 */
	public JSONObject stackedBarSeries(String color, JSONArray elements) throws JSONException {
		JSONObject bar = new JSONObject();
		
		bar.put("type", "bar_stack");
		bar.put("alpha", ChartTheme.getInstance().getBarGraphAlpha());
		bar.put("tip", ChartTheme.getInstance().getValue("bargraphtooltipstack"));
		
		bar.put("values", elements);
		
		return bar;
	}
	
	public JSONObject pieSeries(String color, JSONArray values) throws JSONException {
		JSONObject pie = new JSONObject();
		
		pie.put("type", "pie");
		pie.put("alpha", ChartTheme.getInstance().getPieGraphAlpha());
		pie.put("tip", ChartTheme.getInstance().getValue("piegraphtooltip"));
		
		pie.put("values", values);
		
		return pie;
	}
	
	public final void enableDashboard() {
		this.dashboard = true;
	}
	
	public final void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setStartDate(String start) {
		this.startDate = start;
	}
	
	public final void setEndDate(String end) {
		this.endDate = end;
	}
	
	public final void setTimeframe(String timeframe) {
		this.timeframe = timeframe;
	}
	
	public final void addQueries(ArrayList<dbCall> queries) {
		this.queries.addAll(queries);
	}
	
	public final void addQuery(dbCall query) {
		this.queries.add(query);
	}
	
	public final void addDerivedQueries(ArrayList<DerivedQuery> queries) {
		this.derivedQueries.addAll(queries);
	}
	
	public final void addDerivedQuery(DerivedQuery query) {
		this.derivedQueries.add(query);
	}
	
	public final void setClickHandler(String param) {
		this.clickHandler = param;
	}
	
	// Add a series label
	public final void addSeriesLabel(String label) {
		this.seriesLabels.add(label);
	}

	public final void setLocalOnly(boolean flag) {
		this.localOnly = flag;
	}


	/** Shows the message in place of the chart. */
	public void setMessage(String msg) {
		try {
			setErrorMessage(msg);
		} catch (JSONException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(baseBuilderName, "setMessage", "ERROR:" + e);
			}
		}
	}

	/** Takes the queries of the chart; the data is read when the chart is rendered. */
	public void generate(ArrayList<dbCall> chartQueries) {
		addQueries(chartQueries);
	}

	/** The chart for a page: its JSON in a script element the page's chart code reads. */
	public String render() {
		return "<SCRIPT TYPE=\"application/json\" CLASS=\"chart\">" + toJsonString() + "</SCRIPT>";
	}
}
