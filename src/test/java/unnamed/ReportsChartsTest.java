package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // Takes a sample first, so the series have at least one value to show.
        SessionRegistry.getDefaultSession().sample();
        ChartBuilderBase chart = new CpuUsageChartBuilder();
        chart.setTitle("CPU Usage");
        JSONObject json = new JSONObject(chart.toJsonString());
        JSONArray elements = json.getJSONArray("elements");
        // At least the process and the system series.
        assertTrue(elements.length() >= 2, json.toString());
        assertTrue(elements.getJSONObject(0).getJSONArray("values").length() >= 1, json.toString());
    }
}
