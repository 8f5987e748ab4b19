package unnamed;

/**
 * Base of the report engines that count raw logfile records (the raw log queries hand them each
 * record that passes the timeframe filter).
 */
public class StatsLogsMaster extends StatsMaster
{
    public StatsLogsMaster(ReportJob job, QueryRecord record, ReportRequest request)
    {
        super(job, record, request);
    }
}
