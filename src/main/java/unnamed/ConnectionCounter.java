package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import wc.utils.database.dbRecord;

/**
 * The proxy's counters since they were last reset (at start and by the daily sync): requests
 * accepted, connections blocked (connection count) and passed on (closed count), and the bytes of
 * the finished requests per user; and, since the start, all bytes the channels move (the proxy's
 * throughput). As a derived query it gives the bytes per user (X the user, Y the bytes) for the
 * top bandwidth chart, counted from the reset time that getCount returns.
 */
public final class ConnectionCounter implements DerivedQuery {

    private static final ConnectionCounter instance = new ConnectionCounter();

    private final AtomicLong requestCount = new AtomicLong();
    private final AtomicLong connectionCount = new AtomicLong();
    private final AtomicLong closedCount = new AtomicLong();
    private final AtomicLong totalBytes = new AtomicLong();
    /**
     * Guarded by this object's lock; the atomic counters need no lock.
     */
    private final Map<String, Long> bytesByKey = new HashMap<String, Long>();
    /**
     * Volatile, so getCount on any thread sees the latest reset time.
     */
    private volatile long resetTime = System.currentTimeMillis();
    private volatile boolean enabled = true;

    private ConnectionCounter() {
    }

    public static ConnectionCounter getInstance() {
        return instance;
    }

    public void incrementRequestCount() {
        requestCount.incrementAndGet();
    }

    public long getRequestCount() {
        return requestCount.get();
    }

    public void incrementConnectionCount() {
        connectionCount.incrementAndGet();
    }

    public long getConnectionCount() {
        return connectionCount.get();
    }

    public void incrementClosedCount() {
        closedCount.incrementAndGet();
    }

    public long getClosedCount() {
        return closedCount.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds bytes that a channel read or wrote: they count in the proxy's throughput, and for the
     * channel's key when it has one.
     */
    public void recordInbound(String key, long bytes) {
        // Inbound and outbound bytes are counted alike; the direction is not kept.
        recordBytes(key, bytes);
    }

    public void recordOutbound(String key, long bytes) {
        recordBytes(key, bytes);
    }

    private void recordBytes(String key, long bytes) {
        // The throughput total is atomic and updated outside the lock; only the per-key update
        // takes it.
        totalBytes.addAndGet(bytes);
        if (key != null) {
            addValue(key, bytes);
        }
    }

    /**
     * Adds the bytes of a finished request to its user (the login name, or the address).
     */
    public synchronized void addValue(String key, long bytes) {
        Long total = bytesByKey.get(key);
        // A key's first entry starts from 0: 100 and then 250 bytes for the same key give 350.
        bytesByKey.put(key, (total == null ? 0L : total) + bytes);
    }

    /**
     * All bytes recorded since the start, in and out (resets do not clear it).
     */
    public long getTotalBytes() {
        return totalBytes.get();
    }

    /**
     * The lock keeps addValue and getRecords from seeing the map half cleared. The atomic counters
     * can still be incremented between these sets.
     */
    public synchronized void resetValues() {
        requestCount.set(0);
        connectionCount.set(0);
        closedCount.set(0);
        bytesByKey.clear();
        resetTime = System.currentTimeMillis();
    }

    @Override
    public synchronized List<dbRecord> getRecords() {
        // A new list is built under the lock, so the caller can walk it while bytes keep arriving.
        List<dbRecord> records = new ArrayList<dbRecord>();
        for (Map.Entry<String, Long> e : bytesByKey.entrySet()) {
            dbRecord r = new dbRecord();
            r.setValue("X", e.getKey());
            r.setValue("Y", e.getValue());
            records.add(r);
        }
        return records;
    }

    @Override
    public String getName() {
        return "Bandwidth";
    }

    /**
     * The time the counts were last reset.
     */
    @Override
    public long getCount() {
        return resetTime;
    }
}
