package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Builds a line chart with one row per series, aligned to time labels that buildTimeLabels fills
 * in before the base chart is built.
 */
public class TrendChartBuilder
	extends ChartBuilderBase
{
	public ArrayList<String> labels = new ArrayList<String>();;

	// The default value to use when no data is available for a point
	public Number defaultValue = 0L;

	private static final String chartName = "chartsBuilderTrend";

	public TrendChartBuilder()
		throws JSONException
	{
		super();
	}

	/**
	 * Builds the trend chart's JSON.
	 * 
	 * @throws JSONException
	 */
	@Override
	public void buildChart(int theExtraSeries)
		throws JSONException
	{
		// Labels must exist first, since their count sizes the base chart and every row below has
		// one value per label.
		buildTimeLabels();
		/*
		 * The chart will be "Count over Label" - where Label is date or hour,
		 * and it can have one or more counts
		 */

		super.buildChart(labels.size());

		// Now loop over the values and set up each row
		int seriesLabelNum = 0;
		for (ChartSeries series : super.series)
		{
			// Add a row of values
			ArrayList<Number> rowValues = new ArrayList<Number>(labels.size());

			String seriesLabel = (series.getYLabel() != null)
				? series.getYLabel()
				: ChartTheme.getInstance().getColor(seriesLabelNum++);

			// A point stored under "-1" acts as a per-series fallback for any label the series has
			// no point for.
			SeriesData defaultPoint = series.getPoint("-1");

			// Range is widened across all series; longValue drops any fraction from non-integer
			// extremes.
			super.maxValue = Math.max(super.maxValue.longValue(), series.getMaxValue().longValue());
			super.minValue = Math.min(super.minValue.longValue(), series.getMinValue().longValue());

			for (String label : labels)
			{
				SeriesData point = series.getPoint(label);
				if (point == null)
				{
					// Lookup order per label is the exact point, then the series fallback, then
					// defaultValue.
					point = defaultPoint;
				}

				if (point != null)
				{
					// Only the first value of a point is charted; a point with an empty value list
					// would throw here.
					Number seriesValue = point.getValues().get(0);
					rowValues.add(seriesValue);
					if (point.getLabel(seriesValue) != null)
					{
						// A label supplied by a point overrides the series label, so the last
						// labelled point in the row wins.
						seriesLabel = point.getLabel(seriesValue);
					}
				}
				else
				{
					rowValues.add(defaultValue);
				}
			}	

			elements.put(lineSeries(series.getXLabel(), seriesLabel, rowValues));
		}
	}

	/**
	 * Chooses the grouping expression and fills matching label lists: labels holds the keys that
	 * series points are looked up by, xLabels the axis text.
	 */
	public void buildTimeLabels()
		throws JSONException
	{
		List<String> xLabels = new ArrayList<String>();

		// Figure out what we need to group by first, if we have local
		// datasource, we can't group by dates...
		if (localOnly)
		{
			// Local data is grouped by year, so consecutive days of one year collapse into a
			// single label.
			filterValue = "YEAR( datetimeAdded )";

			/*
			 * Get a days-between list so we can build list of labels that we
			 * plan to filter. In this case, we want "Partial Years" for a
			 * range, just aim for unique list of years.
			 */
			ThreadSafeDateFormat df = new ThreadSafeDateFormat("yyyy", java.util.Locale.ENGLISH);

			String lastLabel = "";
			for (Date d : DateUtil.daysBetweenDates(startMillis, endMillis))
			{
				String currentLabel = df.format(d);
				// Only consecutive repeats are dropped; this relies on days arriving in date
				// order.
				if (!lastLabel.equals(currentLabel))
				{
					labels.add(currentLabel);
					xLabels.add(currentLabel);
					lastLabel = currentLabel;
				}
			}
		}
		else if ((endMillis - startMillis) > DateUtil.millisPerDay)
		{
			// In order to coerce DATE on sqlserver, you must wrap in CAST( ...
			// As Date )
			if (DataSourceRegistry.getInstance().getDefaultConfig().getDatabaseType().equals(
				"sqlserver"))
			{
				filterValue = "CAST( SummaryTotals.dateTime AS date)";
			}
			else
			{
				filterValue = "DATE( SummaryTotals.dateTime )";
			}

			/*
			 * Get a days-between list so we can build list of labels that we
			 * plan to filter.
			 */
			ThreadSafeDateFormat df = new ThreadSafeDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
			ThreadSafeDateFormat dl = new ThreadSafeDateFormat(ChartTheme.getInstance().getDateFormat(),
				java.util.Locale.ENGLISH);

			for (Date d : DateUtil.daysBetweenDates(startMillis, endMillis))
			{
				labels.add(df.format(d));
				xLabels.add(dl.format(d));
			}
		}
		else
		{
			filterValue = "SummaryTotals.dateTime";

			/*
			 * Get a hours-between list so we can build list of labels that we
			 * plan to filter.
			 */
			ThreadSafeDateFormat df = new ThreadSafeDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
			ThreadSafeDateFormat dl = new ThreadSafeDateFormat(ChartTheme.getInstance().getHourFormat(),
				java.util.Locale.ENGLISH);

			// Date Format is "2010-09-22 15:00:00.0"
			for (Date d : DateUtil.hoursBetweenDates(startMillis, endMillis))
			{
				// The ".0" suffix makes the key match the hourly timestamp text, e.g. "2010-09-22
				// 15:00:00" becomes "2010-09-22 15:00:00.0".
				labels.add(df.format(d) + ".0");
				xLabels.add(dl.format(d));
			}
		}

		// Set the legend and result as the value of this X axis data
		setXAxis(xLabels);
	}
}
