/*
 * Builds a line chart of recent bandwidth usage over a window given in minutes, plotting one point
 * every 4 seconds. The constructor fetches the recent samples once. buildTimeLabels and
 * populateData both step from the first sample's end time in 4-second increments, so the series
 * keys match the axis labels that TrendChartBuilder.buildChart looks up. Up to three series are
 * drawn: the measured rate, the monitor's limit when it is positive, and the threshold of the
 * current throttle policy when one exists.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import wc.proxy.throttle.throttleManager;
import wc.proxy.throttle.throttlePolicy;
import wc.utils.logging.logging;

public class BandwidthChartBuilder
	extends TrendChartBuilder
{
	private static final String bandwidthName = "chartsBuilderTrendBandwidth";

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

	// Number of points shown, 15 per minute
	private final int pointCount;

	private final int minutes;

	/**
	 * Fetched once in the constructor, so both labels and data describe the samples as they were
	 * when the builder was created.
	 */
	private List<BandwidthSample> samples;

	public BandwidthChartBuilder(int minutes)
		throws JSONException
	{
		super();

		// For example, 5 minutes gives 75 points at 4 s apart, which spans 300 s.
		this.pointCount = 15 * minutes;
		this.minutes = minutes;
		this.samples = UsageMonitor.getInstance().getRecentSamples(pointCount);

		// With null, TrendChartBuilder fills labels that have no matching point with null instead
		// of 0.
		super.defaultValue = null;
	}

	@Override
	public void buildTimeLabels()
		throws JSONException
	{
		// A copy of the first sample's end date, so advancing it leaves the sample as it was.
		Date nextDate = samples.isEmpty() ? new Date() : new Date(samples.get(0).getEndDate().getTime());

		List<String> theXAxis = new ArrayList<String>(pointCount);

		/* generate x axis labels, one every 4 seconds */
		for (int i = 0; i < pointCount; i++)
		{
			super.labels.add(timeFormat.format(nextDate));
			theXAxis.add(timeFormat.format(nextDate));
			// Fifteen 4000 ms steps make one minute, which matches pointCount.
			nextDate.setTime(nextDate.getTime() + 4000L);
		}

		setXAxis(theXAxis);
	}

	@Override
	public void populateData(int theExtraSeries)
	{
		UsageMonitor bandwidthMonitor = UsageMonitor.getInstance();
		fixedMax = bandwidthMonitor.getLimit();
		// Example: a limit of 800 gives 800 + 200 = 1000 as the fixed axis maximum.
		fixedMax = fixedMax + (long)(fixedMax*0.25); // 25% headroom above the limit
		
		int seriesSize = samples.size();

		ChartSeries usageSet = new ChartSeries(seriesSize);
		usageSet.setXLabel("Enterprise");
		usageSet.setYLabel("#2233bb");

		Date nextDate = null;
		Number previousPointValue = null;

		// This is a fresh copy, so advancing it below does not move the sample's own end date, and
		// it produces the same keys as the labels.
		Date startDate = samples.isEmpty() ? new Date() : new Date(samples.get(0).getEndDate().getTime());

		for (BandwidthSample sample : samples)
		{
			nextDate = (nextDate == null) ? startDate : nextDate;
			Date thisDate = startDate;

			// The rate is truncated to a whole number, so 12.9 is plotted as 12.
			usageSet.addValue(timeFormat.format(startDate), Double.valueOf(sample.getRate()).longValue(), "#2233bb", "?");
			startDate.setTime(startDate.getTime() + 4000L);
		}

		usageSet.sortKeys();
		series.add(usageSet);

		long currentLimit = bandwidthMonitor.getLimit();
		// The limit line is drawn only for a positive limit, and it spans all pointCount labels
		// even when there are fewer samples.
		if (currentLimit > 0)
		{
			ChartSeries limitSet = new ChartSeries(seriesSize);
			limitSet.setXLabel("Next Policy Threshold");
			// red color
			limitSet.setYLabel("#bb3322");

			startDate = samples.isEmpty() ? new Date() : new Date(samples.get(0).getEndDate().getTime());
			for (int i = 0; i < pointCount; i++)
			{
				limitSet.addValue(timeFormat.format(startDate), Long.valueOf(currentLimit), "#bb3322", "?");
				startDate.setTime(startDate.getTime() + 4000L);
			}	

			series.add(limitSet);
		}

		/*
		 * Current Policy Limit
		 */
		throttlePolicy policy = throttleManager.getInstance().getCurrent();
		// This threshold is read from the throttle manager, not from the usage monitor, and it is
		// drawn as a flat line.
		if (policy != null)
		{
			Integer currentPolicyLimit = policy.getThreshold();
			ChartSeries policySet = new ChartSeries(seriesSize);
			policySet.setXLabel("Current Policy Threshold");
			// red color
			policySet.setYLabel("#bb3322");

			startDate = samples.isEmpty() ? new Date() : new Date(samples.get(0).getEndDate().getTime());
			for (int i = 0; i < pointCount; i++)
			{
				policySet.addValue(timeFormat.format(startDate), Long.valueOf(currentPolicyLimit.longValue()), "#bb3322", "?");
				startDate.setTime(startDate.getTime() + 4000L);
			}
			series.add(policySet);
		}
		
		try
		{
			setXLegend("Current Bandwidth Usage - Last " + this.minutes + " Minutes");
			setYLegend("kBytes/s");
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(bandwidthName, "populateData", e);
			}
		}
	}

	@Override
	public void setXLegendFromTimes()
		throws JSONException
	{
	/*
	 * don't want / need super functionality we will set these in the
	 * populateData method. we don't want to look at the chart params (as we
	 * have none) and declare our timespan in the legend
	 */
	}
}
