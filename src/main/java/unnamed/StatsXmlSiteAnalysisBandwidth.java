/*
 * Builds XML site bandwidth analysis statistics with the StatsXmlMaster behaviour unchanged, after
 * clearing counters and running setup and resetState.
 */
package unnamed;

public class StatsXmlSiteAnalysisBandwidth extends StatsXmlMaster {

    private static String logTag = "statsXmlSiteAnalysisBandwidth";

    public StatsXmlSiteAnalysisBandwidth(ReportJob jh, QueryRecord qr,
                                         ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

}
