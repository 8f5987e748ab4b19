/*
 * Builds custom category statistics from XML records, accepting a record only when its category
 * index was explicitly selected; an empty selection accepts none.
 */
package unnamed;

public class StatsXmlCustomCategories extends StatsXmlMaster {

    private static String logTag = "statsXmlCustomCategories";

    public StatsXmlCustomCategories(ReportJob jh, QueryRecord qr, ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    @Override
    public boolean isCategoryIndexSelected(int i) {
        return !categoryIndices.isEmpty() && categoryIndices.contains(new Integer(i));
    }
}
