package unnamed;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds every field in a map keyed by name, so the getters return Object, and return null for any
 * field not yet set.
 */
public class SummaryTotalEntry {

    private static final String tag = "statterSummaryTotalEntry";

    private HashMap<String, Object> values = new HashMap<String, Object>();

    public SummaryTotalEntry(){
    }

    /**
     * The comma-separated order matches the toRows column order in SummaryCache.
     */
    @Override
    public String toString() {
        StringBuffer retval = new StringBuffer();
        retval.append(this.getRecordId()).append(",");
        retval.append(this.getRecordType()).append(",");
        retval.append(this.getDateTime()).append(",");
        retval.append(this.getVisits()).append(",");
        retval.append(this.getDeniedVisits()).append(",");
        retval.append(this.getHits()).append(",");
        retval.append(this.getDeniedHits()).append(",");
        retval.append(this.getBytes()).append(",");
        retval.append(this.getCachedBytes()).append(",");
        retval.append(this.getLogId());

        return retval.toString();
    }

    /**
     * sets the record id
     * @param value
     */
    public final void setRecordId(long value){this.values.put("recordid", value);};

    /**
     * sets the record type
     * @param value
     */
    public final void setRecordType(Short value){this.values.put("recordtype", value);};

    /**
     * sets the record date time
     * @param value
     */
    public final void setDateTime(Date value){this.values.put("datetime", new Timestamp(value.getTime()));};

    /**
     * sets the visit count
     * @param value
     */
    public final void setVisits(int value){this.values.put("visits", value);};

    /**
     * sets the denied visit count
     * @param value
     */
    public final void setDeniedVisits(int value){this.values.put("deniedVisits", value);};

    /**
     * sets the hit count
     * @param value
     */
    public final void setHits(int value){this.values.put("hits", value);};

    /**
     * sets the denied hit count
     * @param value
     */
    public final void setDeniedHits(int value){this.values.put("deniedHits", value);};

    /**
     * sets the byte count
     * @param value
     */
    public final void setBytes(long value){this.values.put("bytes", value);};

    /**
     * sets the cached byte count
     * @param value
     */
    public final void setCachedBytes(long value){this.values.put("cachedBytes", value);};

    /**
     * sets the log id
     * @param value
     */
    public final void setLogId(long value){this.values.put("logid", value);};


    /**
     * gets the record id
     */
    public final Object getRecordId(){return this.values.get("recordid");};


    /**
     * gets the record type
     */
    public final Object getRecordType(){return this.values.get("recordtype");};


    /**
     * gets the date/time
     */
    public final Object getDateTime(){return this.values.get("datetime");};

    /**
     * gets the visits
     */
    public final Object getVisits(){return this.values.get("visits");};

    /**
     * gets the denied visits
     */
    public final Object getDeniedVisits(){return this.values.get("deniedVisits");};

    /**
     * gets the hits
     */
    public final Object getHits(){return this.values.get("hits");};

    /**
     * gets the denied hits
     */
    public final Object getDeniedHits(){return this.values.get("deniedHits");};

    /**
     * gets the bytes
     */
    public final Object getBytes(){return this.values.get("bytes");};

    /**
     * gets the cached bytes
     */
    public final Object getCachedBytes(){return this.values.get("cachedBytes");};

    /**
     * gets the log id
     */
    public final Object getLogId(){return this.values.get("logid");};


}
