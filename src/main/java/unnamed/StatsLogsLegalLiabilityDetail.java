/*
 * Processes logs for a legal liability detail report through the user-audit base. It keeps
 * resolved records in selected domains, whether blocked or not, up to the configured URL maximum.
 */
package unnamed;

public class StatsLogsLegalLiabilityDetail extends StatsLogsUserAuditMaster {

    private static String logTag = "statsLogsLegalLiabilityDetail";

    public StatsLogsLegalLiabilityDetail(ReportJob jh, QueryRecord qr,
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

        if(reportState.rowIndex < ProxyServer.config.getMaxUrls())
            _shouldProcess = true;

        return _shouldProcess;
    }

    @Override
    public boolean clearCounters() {
        // Returns true if we want this record
        boolean usableData = true;
        // Unlike the denied detail report, no blocked check follows, so allowed and blocked
        // traffic both pass.
        if (!logRecord.isResolved())
            usableData = false;
        else if (!isDomainSelected(logRecord.getDomainName()))
            usableData = false;
        return usableData;
    }

}
