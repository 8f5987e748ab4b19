/*
 * Filters log records from XML and adds each accepted one to its GroupData totals.
 * isRecordAccepted stores categoryIndex and hourIndex, applies the subclass hooks clearCounters
 * and isCategoryIndexSelected, and enforces the record limit. It then hands the record to
 * processRecord. When settings are enabled, it also collects the distinct login names seen for
 * each address.
 */
package unnamed;

import java.util.Vector;

import wc.utils.list.listhackInterface;

public class StatsXmlMaster extends StatsMaster {

    private static final String logTag = "statsXmlMaster";

    public StatsXmlMaster(ReportJob jh, QueryRecord qr, ReportRequest tc) {
        super(jh, qr, tc);
    }

    /**
     * The default filter keeps every record; subclasses override it to reject records or rewrite
     * them before they are counted.
     */
    public boolean clearCounters() {
        // Returns true if we want this record
        return true;
    }

    @Override
    public boolean isRecordAccepted() {

        int x = 1;

        boolean billRecord;

        // Both indices are stored in fields before any filtering, so fillReport can read them
        // later for the same record.
        categoryIndex = logRecord.getCategoryIndex();

        hourIndex = hourlyTableIndex(logRecord.getDateTime());

        // A name already in recordsByKey is accepted even when the record limit is reached; only
        // new names are refused, and at most 10000 of them are remembered in unusedIds.
        if (!clearCounters() || !isCategoryIndexSelected(categoryIndex))
            billRecord = false;
        else if (!recordsByKey.containsKey(logRecord.getVisualName())
                 && ProxyServer.config.isRecordLimitReached(recordsByKey.size())) {
            if (reportState.unusedIds.size() < 10000)
                reportState.unusedIds.add(logRecord.getVisualName());
            billRecord = false;
        } else {
            billRecord = processRecord();
            if (reportConfig.getSettings().isEnabled()) {
                // reportCategories is created on first use, and each address maps to a Vector of
                // its distinct login names.
                if (reportCategories == null)
                    reportCategories = new ObjectHashMap();
                unusedVector = (Vector)reportCategories.get(logRecord.getIpAddress());
                if (unusedVector == null) {
                    unusedVector = new Vector();
                    unusedVector.addElement(logRecord.getLoginName());
                    reportCategories.put(logRecord.getIpAddress(), unusedVector);
                } else {
                    if (!unusedVector.contains(logRecord.getLoginName()))
                        unusedVector.addElement(logRecord.getLoginName());
                    reportCategories.nullValue();
                }
            }
        }
        return billRecord;
    }

    @Override
    public void fillReport(GroupData record) {
        // Every accepted record is counted.
        {
            double kb = logRecord.getKilobytes();
            // Banner ads, push, SSL, downloads, multimedia and index -1 are supplemental
            // categories. They record hits and kilobytes with zero visits and zero denied.
            if ((categoryIndex == listhackInterface.getInstance().getBannerAdsIndex())
                || (categoryIndex == listhackInterface.getInstance().getPushIndex())
                || (categoryIndex == listhackInterface.getInstance().getSslIndex())
                || (categoryIndex == listhackInterface.getInstance().getDownloadsIndex())
                || (categoryIndex == listhackInterface.getInstance().getMultimediaIndex())
                || (categoryIndex == -1)) {
                // supplemental categories count hits only
                record.addSupplemental(categoryIndex,
                                       logRecord.getHits(),
                                       0, kb, 0);
                // Only banner ads and push also reach the hourly table and the totals, still with
                // zero visits. For example, a banner ad record of 4 hits adds 4 hits to its hour
                // and to the totals, while an SSL record of 4 hits adds only to its supplemental
                // entry.
                if (categoryIndex
                    == listhackInterface.getInstance().getBannerAdsIndex()
                    || categoryIndex
                    == listhackInterface.getInstance().
                    getPushIndex()) {
                    record.addHour(hourIndex,
                                   logRecord.getHits(),
                                   0, kb, 0);
                    record.setTotals(logRecord.getHits(),
                                     0, kb, 0);
                }
            } else {
                // regular record
                record.addCategory(categoryIndex,
                                   logRecord.getHits(),
                                   logRecord.getVisits(), kb, logRecord.getDeniedVisits());
                // A regular record adds the same hits, visits, kilobytes and denied count to its
                // category, its hour, its category-hour cell and the totals.
                record.addHour(hourIndex,
                               logRecord.getHits(),
                               logRecord.getVisits(), kb, logRecord.getDeniedVisits());
                record.addCategoryHour(categoryIndex, hourIndex,
                               logRecord.getHits(),
                               logRecord.getVisits(), kb, logRecord.getDeniedVisits());
                record.setTotals(logRecord.getHits(),
                                 logRecord.getVisits(), kb, logRecord.getDeniedVisits());
            }
        }
    }

}
