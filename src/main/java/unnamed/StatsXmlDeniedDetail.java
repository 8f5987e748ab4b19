/*
 * Builds a detailed denied report from XML records through UserAuditMasterTask. Records without
 * denied visits are dropped, and the rest count their denied visits as both hits and visits.
 */
package unnamed;

public class StatsXmlDeniedDetail extends UserAuditMasterTask {

    private static String logTag = "statsXmlDeniedDetail";

    public StatsXmlDeniedDetail(ReportJob jh, QueryRecord qr, ReportRequest tc) {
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
        // Zero or negative denied visits both reject the record.
        if (logRecord.getDeniedVisits() <= 0)
            usableData = false;
        else {
            logRecord.setHits(logRecord.getDeniedVisits());
            logRecord.setVisits(logRecord.getDeniedVisits());
        }
        return usableData;
    }

}
