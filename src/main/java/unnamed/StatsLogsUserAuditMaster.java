package unnamed;

/**
 * Base of the raw logfile engines of the audit (detail) reports, which list the URLs of each ID
 * up to the configured maximum.
 */
public class StatsLogsUserAuditMaster extends StatsLogsMaster
{
    public StatsLogsUserAuditMaster(ReportJob job, QueryRecord record, ReportRequest request)
    {
        super(job, record, request);
    }

}
