package unnamed;

/**
 * Only the constructor is defined here. The counters are zeroed before setup and resetState run.
 */
public class StatsLogsTopNonCatWebSites extends StatsXmlTopNonCatWebSites {

    private static String logTag = "statsLogsTopNonCatWebSites";

    public StatsLogsTopNonCatWebSites(ReportJob jh, QueryRecord qr, ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }
}
