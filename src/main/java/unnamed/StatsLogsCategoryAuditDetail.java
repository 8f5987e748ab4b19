/*
 * Runs the user-audit log processing for a category audit detail, accepting records only while the
 * report has fewer rows than the configured URL maximum.
 */
package unnamed;

public class StatsLogsCategoryAuditDetail extends StatsLogsUserAuditMaster {

    private static String logTag = "statsLogsCategoryAuditDetail";

    public StatsLogsCategoryAuditDetail(ReportJob jh, QueryRecord qr,
                                        ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    @Override
    public boolean shouldProcess(boolean visitsOnly, GroupData gd, int catIndex) {
        boolean _shouldProcess = false;

        // The arguments are ignored: with a maximum of 100, rowIndex 99 passes and 100 does not.
        if(reportState.rowIndex < ProxyServer.config.getMaxUrls())
            _shouldProcess = true;

        return _shouldProcess;
    }

}
