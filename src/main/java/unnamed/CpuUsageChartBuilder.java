/*
 * Builds a line chart of CPU use from the default session's process monitor. It plots the
 * process's CPU share and the whole system's combined CPU share as percentages. Both series and
 * the axis labels start at the first process sample's timestamp and advance by the monitor's
 * sample interval, so their keys line up for TrendChartBuilder.buildChart.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import unnamed.ProcessMonitor.ProcessSample;
import unnamed.ProcessMonitor.SystemSample;
import wc.utils.logging.logging;

public class CpuUsageChartBuilder
	extends TrendChartBuilder
{
	private ProcessMonitor cpuMonitor;

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

	private static final String cpuName = "chartsBuilderTrendCpuUsage";

	/**
	 * This is the number of minutes the stored samples cover, and it is used only in the legend.
	 */
	private int pointCount;

	public CpuUsageChartBuilder()
		throws JSONException
	{
		super();
		
		this.cpuMonitor = SessionRegistry.getDefaultSession();
		// Samples per minute are 60 divided by the interval in seconds. For example, 300 samples
		// at 5000 ms give 60 / 5 = 12 per minute, so 300 / 12 = 25 minutes.
		this.pointCount = (int)Math.ceil(cpuMonitor.getMaxSamples() / (60 / ( cpuMonitor.getSampleIntervalMs() / 1000 )));
		
		super.defaultValue = null;
	}

	@Override
	public void buildTimeLabels()
		throws JSONException
	{
        List<ProcessSample> samples = cpuMonitor.getProcessSamples();
		Date nextDate = samples.isEmpty() ? new Date() : samples.get(0).getTimestamp();
		
		List<String> theXAxis = new ArrayList<String>(cpuMonitor.getMaxSamples());

		/* generate x axis labels, one per sample interval */
		for (int i = 0; i < cpuMonitor.getMaxSamples(); i++)
		{
			super.labels.add(timeFormat.format(nextDate));
			theXAxis.add(timeFormat.format(nextDate));
			nextDate.setTime(nextDate.getTime() + cpuMonitor.getSampleIntervalMs());
		}

		setXAxis(theXAxis);
	}

	@Override
	public void populateData(int theExtraSeries)
	{
		List<ProcessSample> processSamples = cpuMonitor.getProcessSamples();
		List<SystemSample> systemSamples = cpuMonitor.getSystemSamples();
		
		int seriesSize = processSamples.size();

		ChartSeries usageSet = new ChartSeries(seriesSize);
		usageSet.setXLabel("CPU Usage");
		usageSet.setYLabel("#2233bb");

		Date nextDate = null;

		Date startDate = processSamples.isEmpty() ? new Date() : processSamples.get(0).getTimestamp();

		for (ProcessSample sample : processSamples)
		{
			nextDate = (nextDate == null) ? startDate : nextDate;
			Date thisDate = startDate;

			// The fraction is scaled to percent and truncated, so 0.237 becomes 23.
			usageSet.addValue(timeFormat.format(startDate), Double.valueOf(sample.getCpuPercent() * 100.0).longValue(), "#2233bb", "?");
			startDate.setTime(startDate.getTime() + cpuMonitor.getSampleIntervalMs());
		}

		usageSet.sortKeys();
		series.add(usageSet);
		
		ChartSeries systemSet = new ChartSeries(seriesSize);
		systemSet.setXLabel("Total CPU Usage");
		// red color
		systemSet.setYLabel("#bb3322");

		// The system series is keyed from the process samples' first timestamp, so each system
		// point shares its label with the process point at the same index.
		startDate = processSamples.isEmpty() ? new Date() : processSamples.get(0).getTimestamp();
		for (SystemSample sample : systemSamples)
		{
			systemSet.addValue(timeFormat.format(startDate), Double.valueOf(sample.getCpuCombined() * 100.0).longValue(), "#bb3322", "?");
			startDate.setTime(startDate.getTime() + cpuMonitor.getSampleIntervalMs());
		}	

		systemSet.sortKeys();
		series.add(systemSet);

		try
		{
			setXLegend("CPU Usage - Last " + this.pointCount + " Minutes");
			setYLegend("Percent");
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(cpuName, "populateData", e);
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
