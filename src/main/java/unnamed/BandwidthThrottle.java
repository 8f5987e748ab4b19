package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import wc.utils.logging.logging;

/**
 * Describes the bandwidth throttle parameters for a given direction (up/down.)
 * Contains the total limit, the maximum read/write chunk size, the current
 * available bytes, and the time that this rate limit was reset.
 */
public class BandwidthThrottle {

    private static final String LOG_TAG = "proxyThrottle";

    private int capUid;
    private int limit = Integer.MAX_VALUE;
    private int maxChunk = 512;

    private AtomicInteger available;

    private long lastResetTime = System.currentTimeMillis();

    public BandwidthThrottle(int capUid, int limit, int maxChunk) {
        this.capUid = capUid;
        
        /* If no limit is provided, set it to a large# to never trigger delay. */
        if (limit >= 0) {
            // A negative limit keeps Integer.MAX_VALUE, so the throttle never runs dry within a
            // second.
            this.limit = limit;
        }

        /* If no changes are made to xfer chunk size, create default size */
        if (maxChunk > 0) {
            this.maxChunk = maxChunk;
        }
        
        /* Set up the thread-safe atomic integer, start w/ right amount. */
        available = new AtomicInteger(this.limit);
    }

    /**
     * Converts the number of bytes desired to transfer/read to the maximum
     * number of bytes the system will allow for the transfer.  Streams that
     * return 0 should try again after sleeping for a given period of time.
     * The available bytes are reset to the limit once a second.
     *
     * @param bytes - # bytes caller wishes to send/receive
     * @return int - the maximum # of bytes caller can transfer
     */
    public int acquireBytes(int bytes) {
                
        // The window resets only when more than 1000 ms have passed since the last reset, and only
        // on a call; with no calls there is no reset.
        if (System.currentTimeMillis() - 1000 > lastResetTime) {
            // The reset check and set are not atomic, so two threads may both reset in the same
            // window.
            available.set(limit);
            lastResetTime = System.currentTimeMillis();
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", LOG_TAG, "getAvailableBytes", 
                            this.toString() + "::Resetting");
            }
        }

        int count = Math.min(bytes, maxChunk);
        // The bytes are taken with compare-and-set, so concurrent callers never take more than
        // is available.
        int current;
        int amount;
        int newAvailable;
        do {
            current = available.get();
            amount = Math.min(count, current);
            // Example: limit 1000, maxChunk 512, request 800: returns 512 and leaves 488; the next
            // request of 800 returns 488.
            newAvailable = current - amount;
        } while (!available.compareAndSet(current, newAvailable));
        
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_TAG, "getAvailableBytes", 
                    this.toString() + "::Returning (" + amount + ")," + 
                            " available (" + newAvailable + ")");
        }
        
        return amount;
    }

    /**
     * Returns the maximum bandwidth requested for this connection. 
     *
     * @return
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Returns the maximum chunk size of bytes that may be transferred over 
     * this connection. 
     * 
     * @return
     */
    public int getMaxChunk() {
        return maxChunk;
    }

    @Override
    public String toString() {
        return "proxyThrottle{" + "capUid=" + capUid + ", limit=" + limit + ", maxChunk=" + maxChunk + '}';
    }

    
}
