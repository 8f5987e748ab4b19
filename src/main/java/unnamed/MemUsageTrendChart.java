package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import wc.utils.logging.logging;

/**
 * Charts the memory this process uses against the most it may use, one point per sample
 * interval. The samples are taken from the first chart on, every five seconds.
 */
public class MemUsageTrendChart
	extends TrendChartBuilder
{
	private static final String memName = "chartsBuilderTrendMemUsage";

	private static final int MAX_SAMPLES = 60;

	private static final long SAMPLE_INTERVAL_MS = 5000L;

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

	/** Sample times and the used megabytes, oldest first. */
	private static final LinkedList<long[]> samples = new LinkedList<long[]>();

	private static Timer sampler = null;

	public MemUsageTrendChart()
		throws JSONException
	{
		super();
		// The first sample is taken here, before any chart is built, so copySamples never returns
		// an empty list to buildTimeLabels or populateData.
		startSampling();
		super.defaultValue = null;
	}

	private static synchronized void startSampling()
	{
		if (sampler == null)
		{
			sample();
			// A daemon timer, so sampling never keeps the JVM from exiting. Only one timer exists,
			// because startSampling is synchronized and checks sampler.
			sampler = new Timer("MemUsageSampler", true);
			sampler.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					sample();
				}
			}, SAMPLE_INTERVAL_MS, SAMPLE_INTERVAL_MS);
		}
	}

	private static void sample()
	{
		Runtime runtime = Runtime.getRuntime();
		// Used heap in whole MiB, truncated. For example, 189,700,000 bytes gives 180.
		long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L);
		synchronized (samples)
		{
			samples.add(new long[] { System.currentTimeMillis(), usedMb });
			// Capped at 60 samples, which is 5 minutes at one sample per 5 s. The oldest sample is
			// dropped first.
			if (samples.size() > MAX_SAMPLES)
			{
				samples.removeFirst();
			}
		}
	}

	private static List<long[]> copySamples()
	{
		synchronized (samples)
		{
			return new ArrayList<long[]>(samples);
		}
	}

	@Override
	public void buildTimeLabels()
		throws JSONException
	{
		List<long[]> current = copySamples();
		long next = current.get(0)[0];
		// Always 60 labels covering 5 minutes from the oldest sample, even while fewer samples
		// exist.
		ArrayList<String> theXAxis = new ArrayList<String>(MAX_SAMPLES);

		for (int i = 0; i < MAX_SAMPLES; i++)
		{
			super.labels.add(timeFormat.format(new Date(next)));
			theXAxis.add(timeFormat.format(new Date(next)));
			next += SAMPLE_INTERVAL_MS;
		}

		setXAxis(theXAxis);
	}

	@Override
	public void populateData(int theExtraSeries)
	{
		List<long[]> current = copySamples();
		long next = current.get(0)[0];
		long maxMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);

		ChartSeries usedSet = new ChartSeries(current.size());
		usedSet.setXLabel("Memory Used");
		usedSet.setYLabel("#2233bb");
		ChartSeries maxSet = new ChartSeries(current.size());
		maxSet.setXLabel("Memory Available");
		maxSet.setYLabel("#bb3322");

		// Points are keyed by the labels of buildTimeLabels, one interval apart from the first.
		for (long[] sample : current)
		{
			// The key is the oldest time plus one interval per sample, not the sample's own time,
			// so it matches a label from buildTimeLabels.
			String key = timeFormat.format(new Date(next));
			usedSet.addValue(key, sample[1], "#2233bb", "?");
			maxSet.addValue(key, maxMb, "#bb3322", "?");
			next += SAMPLE_INTERVAL_MS;
		}

		usedSet.sortKeys();
		series.add(usedSet);
		maxSet.sortKeys();
		series.add(maxSet);

		try
		{
			// 60 x 5000 ms / 60000 = 5, so the legend reads "Last 5 Minutes".
			setXLegend("Memory Usage - Last " + (MAX_SAMPLES * SAMPLE_INTERVAL_MS / 60000L) + " Minutes");
			setYLegend("MB");
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(memName, "populateData", e);
			}
		}
	}

	/**
	 * Left empty so the legends set in populateData are not replaced.
	 */
	@Override
	public void setXLegendFromTimes()
		throws JSONException
	{
	}
}
