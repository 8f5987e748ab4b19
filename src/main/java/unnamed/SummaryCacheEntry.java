package unnamed;

/**
 *  The SummaryCacheEntry holds the counters summarized for a single cache key.
 */
public class SummaryCacheEntry {

    private static final String tag = "statterSummaryCacheEntry";

    /**
     * Counts use int while byte totals use long. The increments do not guard against overflow.
     */
    private int visits = 0;

    private int deniedVisits = 0;

    private int hits = 0;

    private int deniedHits = 0;

    private long bytes = 0L;

    private long cachedBytes = 0L;

    /**
     * Creates a new instance of SummaryCacheEntry
     */
    public SummaryCacheEntry() {
    }

    /**
     * increments the visit count
     */
    public final void incrementVisits(){this.visits = this.visits + 1;}

    /**
     * increments the denied visit count
     */
    public final void incrementDeniedVisits(){this.deniedVisits = this.deniedVisits + 1;}

    /**
     * increments the hit count
     */
    public final void incrementHits(){this.hits = this.hits + 1;}

    /**
     * increments the denied hit count
     */
    public final void incrementDeniedHits(){this.deniedHits = this.deniedHits + 1;}

    /**
     * adds a specified amount of byte to the total bytes
     * @param amount
     */
    public final void addBytes(long amount){this.bytes += amount;}

    /**
     * adds a specified amount of byte to the cached bytes
     * @param amount
     */
    public final void addCachedBytes(long amount){this.cachedBytes += amount;}

    /**
     * returns the visit count
     */
    public final int getVisits(){return this.visits;}

    /**
     * returns the denied visit count
     */
    public final int getDeniedVisits(){return this.deniedVisits;}

    /**
     * returns the hit count
     */
    public final int getHits(){return this.hits;}

    /**
     * returns the denied hit count
     */
    public final int getDeniedHits(){return this.deniedHits;}

    /**
     * returns the total bytes
     */
    public final long getBytes(){return this.bytes;}

    /**
     * returns the cached bytes
     */
    public final long getCachedBytes(){return this.cachedBytes;}

}
