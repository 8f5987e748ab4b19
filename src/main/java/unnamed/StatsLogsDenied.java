/*
 * Processes logs for a denied-traffic report, keeping only records that were blocked.
 */
package unnamed;

public class StatsLogsDenied extends StatsLogsMaster {

    private static String logTag = "statsLogsDenied";

    public StatsLogsDenied(ReportJob jh, QueryRecord qr,
                           ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    @Override
    public boolean clearCounters() {
        // Returns true if we want this record
        boolean usableData = true;
        // A record is kept only if it is resolved, its domain is selected and it was blocked. An
        // unresolved record is dropped without checking its domain.
        if (!logRecord.isResolved())
            usableData = false;
        else if (!isDomainSelected(logRecord.getDomainName()))
            usableData = false;
        if (usableData) {
            if (!logRecord.isBlocked()) {
                usableData = false;
            }
        }
        return usableData;
    }
}
