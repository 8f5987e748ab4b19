package unnamed;

/**
 * Times of the stand-alone listener's work items: how long building one and attaching its socket
 * took, as totals and averages for the pool status page.
 */
public final class ConnectionRegistry {

    /**
     * All four are guarded by the class lock, so each summary reads a matching count and total.
     */
    private static long constructCount = 0;
    private static long constructTotal = 0;
    private static long initCount = 0;
    private static long initTotal = 0;

    private ConnectionRegistry() {
    }

    public static synchronized void recordConstruct(long elapsedMillis) {
        constructCount++;
        constructTotal += elapsedMillis;
    }

    public static synchronized void recordInit(long elapsedMillis) {
        initCount++;
        initTotal += elapsedMillis;
    }

    public static synchronized String getTotalsSummary() {
        return "Constructed (" + constructCount + ") in (" + constructTotal + " ms), sockets attached (" + initCount + ") in (" + initTotal + " ms)";
    }

    public static synchronized String getAverages() {
        // Integer division rounds down: 3 items in 10 ms average 3 ms. With nothing recorded the
        // average is 0 instead of a division by zero.
        return "Average construct (" + (constructCount == 0 ? 0 : constructTotal / constructCount) + " ms), average attach ("
                + (initCount == 0 ? 0 : initTotal / initCount) + " ms)";
    }
}
