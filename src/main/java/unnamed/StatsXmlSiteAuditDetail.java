package unnamed;

/**
 * Only the constructor is defined here. The counters are zeroed before setup and resetState run.
 */
public class StatsXmlSiteAuditDetail extends UserAuditMasterTask {

    private static String logTag = "statsXmlSiteAuditDetail";

    public StatsXmlSiteAuditDetail(ReportJob jh, QueryRecord qr,
                                   ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    /** A site audit counts the visits of the chosen categories and of the chosen sites. */
    @Override
    public boolean isCategoryIndexSelected(int i) {
        return categoryIndices.contains(Integer.valueOf(i))
               || (!reportConfig.getSelectedUrls().isEmpty() && isDomainSelected(logRecord.getDomainName()));
    }

}
