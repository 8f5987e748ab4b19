package unnamed;

/**
 * Base of the raw logfile queries of the detail reports (legal liability detail, site audit
 * detail), which decide per record whether its URL is written (isUrlNeeded) to the audit lines.
 */
public class LogsDetailQuery extends UserAuditMasterQuery
{
    @Override
    public boolean getSampleReports()
    {
        // Sample reports are switched by the same flag that decides whether URLs are written.
        return isUrlNeeded();
    }
}
