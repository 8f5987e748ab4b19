/*
 * Builds denied-traffic statistics from XML records, keeping only the records that have denied
 * visits.
 */
package unnamed;

public class StatsXmlDenied extends StatsXmlMaster {

    private static String logTag = "statsXmlDenied";

    public StatsXmlDenied(ReportJob jh, QueryRecord qr, ReportRequest tc) {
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
        String methodName = "validData";
        boolean usableData = true;

        // A kept record has its hits and visits overwritten with the denied count, so 3 denied
        // visits are filled in as 3 hits and 3 visits.
        if (logRecord.getDeniedVisits() <= 0)
            usableData = false;
        else {
            logRecord.setHits(logRecord.getDeniedVisits());
            logRecord.setVisits(logRecord.getDeniedVisits());
        }
        return usableData;
    }

}
