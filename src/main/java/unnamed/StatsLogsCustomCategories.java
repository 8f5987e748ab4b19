/*
 * Processes logs for a custom category report, counting only the categories the request explicitly
 * chose.
 */
package unnamed;

public class StatsLogsCustomCategories extends StatsLogsMaster {

    private static String logTag = "statsLogsCustomCategories";

    public StatsLogsCustomCategories(ReportJob jh, QueryRecord qr,
                                     ReportRequest tc) {
        super(jh, qr, tc);
        ipAddressCount = 0;
        recordCount = 0;
        recordCountSkipped = 0;
        setup();
        resetState();
    }

    @Override
    public boolean isCategoryIndexSelected(int i) {
        // An empty categoryIndices selects no category at all, rather than every category.
        return (!categoryIndices.isEmpty() &&
                (categoryIndices.contains(new Integer(i))));
    }

}
