package unnamed;

/**
 * Base of the report engines that count raw logfile records (the raw log queries hand them each
 * record that passes the timeframe filter), as their import data siblings count them.
 */
public class StatsLogsMaster extends StatsXmlMaster
{
    public StatsLogsMaster(ReportJob job, QueryRecord record, ReportRequest request)
    {
        super(job, record, request);
    }
}
