/*
 * Processes logs for a category audit summary through the user-audit base, stopping once the row
 * count reaches the configured URL maximum.
 */
package unnamed;

public class StatsLogsCategoryAuditSummary extends StatsLogsUserAuditMaster {

    private static String logTag = "statsLogsCategoryAuditSummary";

    public StatsLogsCategoryAuditSummary(ReportJob jh, QueryRecord qr,
                                         ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    @Override
    public boolean shouldProcess(boolean visitsOnly, GroupData gd,
                                 int catIndex) {
        boolean _shouldProcess = false;

        // Only reportState.rowIndex decides; visitsOnly, gd and catIndex play no part, so every
        // record is refused once the row cap is hit.
        if(reportState.rowIndex < ProxyServer.config.getMaxUrls())
            _shouldProcess = true;

        return _shouldProcess;
    }

}
