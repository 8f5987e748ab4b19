package unnamed;

/**
* Convenience Bean for establishing Key<->Data relationships.
*
*/
public class StatterDataGroup {

    //// Class Elements ////

    private static final String groupName = "statterDataGroup";

    //// Bean Fields ////

    /** Id of this element. */
    private Long id = 0L;

    /** Number of hits. */
    private Long hits = 0L;

    /** Total sum. */
    private Long sum = 0L;

    /** Peak value. */
    private Long peak = 0L;

    /** Host name field. */
    private String host = null;

    /** Path field. */
    private String path = null;

    /** Duration field. */
    private Long duration = 0L;


    /**
    * Return string representation of this bean.
    */
    @Override
    public String toString() {
        // Output is id,host,path,sum,duration; hits and peak are left out, and a null host prints
        // as "null", e.g. "0,null,null,0,0".
        StringBuffer s = new StringBuffer();
        s.append(id).append(",").append(host).append(",").append(path);
        s.append(",").append(sum).append(",").append(duration);
        return s.toString();
    }

    //// Getters and Setters ////
    public final String getHost() {
        return host;
    }
    public final String getPath() {
        return path;
    }
    public final Long getId() {
        return id;
    }
    public final Long getHits() {
        return hits;
    }
    public final Long getSum() {
        return sum;
    }
    public final Long getPeak() {
        return peak;
    }
    public final Long getDuration() {
        return duration;
    }
    public final void setHost(String str) {
        host = str;
    }
    public final void setPath(String str) {
        path = str;
    }
    public final void setId(Long l) {
        // Setters accept null, so the getters can return null even though the numeric fields start
        // at 0.
        id = l;
    }
    public final void setHits(Long l) {
        hits = l;
    }
    public final void setSum(Long l) {
        sum = l;
    }
    public final void setPeak(Long l) {
        peak = l;
    }
    public final void setDuration(Long l) {
        duration = l;
    }
}
