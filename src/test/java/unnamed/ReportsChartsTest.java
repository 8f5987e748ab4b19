package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The dashboard's CPU usage chart draws its series from the samples of the process
 * monitor: one line for this process and one for the whole system.
 */
class ReportsChartsTest
{
    @Test
    void cpuUsageChartHasTheProcessAndSystemSeries() throws Exception
    {
        SessionRegistry.getDefaultSession().sample();
        ChartBuilderBase chart = new CpuUsageChartBuilder();
        chart.setTitle("CPU Usage");
        JSONObject json = new JSONObject(chart.toJsonString());
        JSONArray elements = json.getJSONArray("elements");
        assertTrue(elements.length() >= 2, json.toString());
        assertTrue(elements.getJSONObject(0).getJSONArray("values").length() >= 1, json.toString());
    }

    /** The bandwidth chart's first point is the first sample, under the first time label. */
    @Test
    @SuppressWarnings("unchecked")
    void bandwidthChartPutsTheFirstSampleUnderTheFirstLabel() throws Exception
    {
        Field field = UsageMonitor.class.getDeclaredField("samples");
        field.setAccessible(true);
        List<BandwidthSample> samples = (List<BandwidthSample>) field.get(UsageMonitor.getInstance());
        samples.add(new BandwidthSample(new Date(), 42));
        try
        {
            JSONObject json = new JSONObject(new BandwidthChartBuilder(1).toJsonString());
            assertEquals(42, json.getJSONArray("elements").getJSONObject(0).getJSONArray("values").getInt(0), json.toString());
        }
        finally
        {
            samples.clear();
        }
    }
}
