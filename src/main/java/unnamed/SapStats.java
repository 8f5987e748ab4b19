package unnamed;

/**
 * A class for storing stats about SAP execution in any context.  It only
 * tracks the total number of each kind of event and the total time spent,
 * so that averages can be computed -- e.g. avg time spent on construction.
 * 
 */
public final class SapStats {
    private final static String COMPONENT_NAME = "sapStat";
    /**
     * The totals and counts are static and shared by the whole process; all access is synchronized
     * on the class.
     */
    private static long constructTotal  = 0;
    private static long initTotal       = 0;
    private static long proxyTotal      = 0;
    private static long constructCount  = 0;
    private static long initCount       = 0;
    private static long proxyCount      = 0;
    
    /**
     * Records one construction.
     * @param milliseconds spent constructing it.
     */
    public static synchronized void recordConstruct(long milliseconds) {
        constructTotal += milliseconds;
        constructCount += 1;
    }
    
    /**
     * Records one init.
     * @param milliseconds spent on the init.
     */
    public static synchronized void recordInit(long milliseconds) {
        initTotal += milliseconds;
        initCount += 1;
    }
    
    /**
     * Records one proxy.
     * @param milliseconds spent on the proxy.
     */
    public static synchronized void recordProxy(long milliseconds) {
        proxyTotal += milliseconds;
        proxyCount += 1;
    }
    
    /**
     * Retrieve a formatted set of values to a string.
     *
     *
     * @return <code>String</code> with information from the stats.
     */
    public static synchronized String getTotalsSummary() {
        // These are the sums of the recorded times in milliseconds, not the counts.
        return "Construction(" + constructTotal + ")"
            + ",Init (" + initTotal + ")"
            + ", Proxy(" + proxyTotal + ")";
    }

    /**
     * Retrieve a formatted set of averages to a string.
     *
     *
     * @return <code>String</code> with information from the stats.
     */
    public static synchronized String getAverages() {
        StringBuffer buf = new StringBuffer();
        
        // The count check avoids division by zero, and the average uses integer division, e.g. 10
        // ms over 3 gives 3.
        if (constructCount > 0) {
            buf.append("Construction(" + (constructTotal / constructCount) + "),");
        } else {
            buf.append("No constructs,");
        }
        if (initCount > 0) {
            buf.append("Init (" + (initTotal / initCount) + "),");
        } else {
            buf.append("No inits,");
        }
        if (proxyCount > 0) {
            buf.append("Proxy(" + (proxyTotal / proxyCount) + ")");
        } else {
            buf.append("No proxies.");
        }
        
        return buf.toString();
    }
}
