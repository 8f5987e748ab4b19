package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *  The SummaryCache tracks summary totals for a date, keyed by record type
 *  and record id ("type|id").
 * <p>
 * Each entry tracks:
 * <li>Visits</li>
 * <li>Denied Visits</li>
 * <li>Hits</li>
 * <li>Denied Hits</li>
 * <li>Bytes</li>
 * <li>Cached Bytes</li>
 */
public class SummaryCache {

    private static final String tag = "statterSummaryCache";

    private Date date;

    private long logId;

    /**
     * Keys have the form "type|id", where the type is the ReportType code. For example, Domain
     * with id 42 gives "3|42".
     */
    private HashMap<String, SummaryCacheEntry> entries = new HashMap<String, SummaryCacheEntry>();

    public SummaryCache(Date date){
        this.date = date;
        this.logId = -1;
    }

    /**
     * Creates a zeroed entry the first time a key is seen. Every call counts one hit, allowed or
     * denied. A visit is counted only when recordVisit is set. The bytes go to either the cached
     * total or the normal total, never both.
     */
    public SummaryCacheEntry recordEntry(ReportType type, Object primaryKey, boolean recordVisit, boolean blocked, long bytes, boolean cached){
        String key = this.keyFor(type, primaryKey);
        SummaryCacheEntry entry = this.entries.get(key);
        if (entry == null) {
            entry = new SummaryCacheEntry();
            this.entries.put(key, entry);
        }

        if (recordVisit) {
            if (blocked){entry.incrementDeniedVisits();}else{entry.incrementVisits();}
        }

        if (blocked) entry.incrementDeniedHits(); else entry.incrementHits();

        if (cached) {
            entry.addCachedBytes(bytes);
        }else{
            entry.addBytes(bytes);
        }

        return entry;
    }

    public String keyFor(ReportType type, Object primaryKey) {
        return this.buildKey(type.getCode(), primaryKey);
    }

    public String buildKey(Short recordType, Object recordId) {
        return recordType + "|" + recordId;
    }

    public ArrayList<SummaryTotalEntry> toTotals() {
        ArrayList summaryData = new ArrayList(this.entries.size());

        for (Map.Entry<String, SummaryCacheEntry> entry : this.entries.entrySet()) {
            String key = entry.getKey();
            int pipePos = key.indexOf("|");
            SummaryCacheEntry value = entry.getValue();

            // Splits at the first pipe. The id part must parse as a long, so a non-numeric primary
            // key throws NumberFormatException here.
            short recordType = Short.valueOf(key.substring(0, pipePos));
            long recordId = Long.valueOf(key.substring(pipePos + 1));


            SummaryTotalEntry totalEntry = new SummaryTotalEntry();
            totalEntry.setRecordId(recordId);
            totalEntry.setRecordType(recordType);
            totalEntry.setBytes(value.getBytes());
            totalEntry.setCachedBytes(value.getCachedBytes());
            totalEntry.setHits(value.getHits());
            totalEntry.setDeniedHits(value.getDeniedHits());
            totalEntry.setVisits(value.getVisits());
            totalEntry.setDeniedVisits(value.getDeniedVisits());
            // A null date fails inside setDateTime, unlike toRows, which returns no rows in that
            // case.
            totalEntry.setDateTime(date);
            totalEntry.setLogId(logId);

            summaryData.add(totalEntry);
        }

        return summaryData;

    }

    /**
     * Each row has 10 columns in the order recordId, type, date, visits, denied visits, hits,
     * denied hits, bytes, cached bytes, logId. With no date set, the result is empty.
     */
    public ArrayList<ArrayList<Object>> toRows() {
        // make an object array as 10 wide and size of map
        // each row is an array
        ArrayList<ArrayList<Object>> summaryData = new ArrayList<ArrayList<Object>>(this.entries.size());

        if (this.date != null) {
            String dateTime = DateUtil.formatIsoDateTime(this.date.getTime());

            for (Map.Entry<String, SummaryCacheEntry> entry : this.entries.entrySet()) {
                String key = entry.getKey();
                int pipePos = key.indexOf("|");
                SummaryCacheEntry value = entry.getValue();

                short recordType = Short.valueOf(key.substring(0, pipePos));
                long recordId = Long.valueOf(key.substring(pipePos + 1));

                ArrayList<Object> row = new ArrayList<Object>(10);
                row.add(recordId);
                row.add(recordType);
                row.add(dateTime);
                row.add(value.getVisits());
                row.add(value.getDeniedVisits());
                row.add(value.getHits());
                row.add(value.getDeniedHits());
                row.add(value.getBytes());
                row.add(value.getCachedBytes());
                row.add(this.logId);

                summaryData.add(row);
            }
        }
        return summaryData;
    }


    /**
     * Sets the date for the cache
     * @param date
     */
    public final void setDate(Date date) {this.date = date;}

    /**
     * Sets the log id stored in the rows
     * @param logId
     */
    public final void setLogId(Long logId) {this.logId = logId;}

    /**
     * Returns the date on the cache
     * @return
     */
    public final Date getDate(){ return this.date;}

    /**
     * Returns the log id stored in the rows
     * @return
     */
    public final Long getLogId() {return this.logId;}

    /**
     * Returns the item count of the cache
     * @return
     */
    public final int getEntryCount() { return this.entries.size();}

    /**
     * Resets the cache
     */
    public final void reset() {
        // After a reset, logId is -1, as the constructor starts it.
        this.date = null;
        this.entries.clear();
        this.logId = -1;
    }

    /**
     *  The ReportType enumerates the different types of reports supported
     */
    public static enum ReportType {
        Categories, Classification, Domain, Group, SummaryLinking, SummaryTotal, User, Unknown;

        /**
         * Returns the code associated with this ReportType
         * @return
         */
        public Short getCode(){
            // Codes start at 1 and follow declaration order, for example Categories is 1 and
            // Unknown is 8. Reordering or inserting constants changes the stored codes.
            return (short)(this.ordinal() + 1 );
        }
    }

}
