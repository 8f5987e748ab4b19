package unnamed;

import java.util.Date;

import wc.utils.event.BandwidthExceededEvent;
import wc.utils.event.WCEventThread;

/**
 * Watches the proxy's throughput (the bytes the channels record, sampled every second) against
 * the limit the throttle manager registers: when the rate goes over it, a bandwidth exceeded event
 * is queued once and the limit is cleared until the next one is set.
 */
public final class BandwidthMonitor implements Runnable {

    private static final long SAMPLE_MILLIS = 1000L;
    private static BandwidthMonitor instance;

    /**
     * -1 means no limit. A limit of 0 still counts, so any traffic then raises the event.
     */
    private volatile double limitKbs = -1;
    private volatile double lastKbs = 0;

    private BandwidthMonitor() {
    }

    /**
     * The sampling thread starts with the first getInstance and is a daemon, so it never keeps the
     * JVM running.
     */
    public static synchronized BandwidthMonitor getInstance() {
        if (instance == null) {
            instance = new BandwidthMonitor();
            Thread t = new Thread(instance, "bandwidthMonitor");
            t.setDaemon(true);
            t.start();
        }
        return instance;
    }

    /**
     * @param kbs the rate, in kilobytes a second, that raises the event.
     */
    public void setLimit(int kbs) {
        this.limitKbs = kbs;
    }

    public void clearLimit() {
        this.limitKbs = -1;
    }

    public double getLimit() {
        return limitKbs;
    }

    /**
     * The rate of the last sample, in kilobytes a second.
     */
    public double getCurrentKbs() {
        return lastKbs;
    }

    @Override
    public void run() {
        long lastBytes = ConnectionCounter.getInstance().getTotalBytes();
        long lastTime = System.currentTimeMillis();
        while (true) {
            SystemUtils.sleepAndLog(SAMPLE_MILLIS);
            long bytes = ConnectionCounter.getInstance().getTotalBytes();
            long now = System.currentTimeMillis();
            // Example: 2,097,152 bytes over 2000 ms gives 2048 / 2 = 1024 KB/s. The max(1, ...)
            // keeps the divisor non-zero when the clock did not move.
            lastKbs = (bytes - lastBytes) / 1024.0 / (Math.max(1, now - lastTime) / 1000.0);
            lastBytes = bytes;
            lastTime = now;
            double limit = limitKbs;
            if (limit >= 0 && lastKbs > limit) {
                // The limit is cleared before queueing, so one exceeded limit raises one event
                // until setLimit is called again.
                clearLimit();
                WCEventThread.getInstance().queueEvent(new BandwidthExceededEvent(lastKbs, limit, new Date(now)));
            }
        }
    }
}
