/*
 * Builds XML network information statistics with the StatsXmlMaster behaviour unchanged, after
 * clearing counters and running setup and resetState.
 */
package unnamed;

public class StatsXmlNetworkInfo extends StatsXmlMaster {

    private static String logTag = "statsXmlNetworkInfo";

    public StatsXmlNetworkInfo(ReportJob jh, QueryRecord qr, ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

}
