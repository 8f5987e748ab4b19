package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import wc.proxy.throttle.throttleManager;

/**
 * Keeps the recent bandwidth samples (one every 4 seconds) that the
 * bandwidth chart draws, and the limit they are drawn against: the maximum bandwidth of the
 * throttle settings.
 */
public class UsageMonitor
{
    /**
     * Eagerly created single instance that all callers share.
     */
    private static final UsageMonitor instance = new UsageMonitor();

    private final LinkedList<BandwidthSample> samples = new LinkedList<BandwidthSample>();

    public static UsageMonitor getInstance()
    {
        return instance;
    }

    /** The last count samples, oldest first. */
    public synchronized List<BandwidthSample> getRecentSamples(int count)
    {
        // The count must not be negative. Zero gives an empty list, and a count above the size
        // gives every sample.
        int from = Math.max(0, samples.size() - count);
        // Copied under the lock, so callers can iterate without holding it.
        return new ArrayList<BandwidthSample>(samples.subList(from, samples.size()));
    }

    public long getLimit()
    {
        return throttleManager.getInstance().getMaxBandwidth();
    }
}
