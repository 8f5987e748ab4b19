/*
 * A single shared set of counters: total requests, total bytes, and hits per string key. All of
 * them can be updated concurrently through atomic values and a concurrent map, and reset sets them
 * back to zero. The enabled flag is only stored and returned here.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ThrottleController {
    private AtomicLong requestCount = new AtomicLong();
    private AtomicLong byteCount = new AtomicLong();
    private ConcurrentMap<String, AtomicLong> hitsByKey = new ConcurrentHashMap<>();
    private static final ThrottleController INSTANCE = new ThrottleController();
    private boolean enabled = false;

    private ThrottleController() {
    }

    public static ThrottleController getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long incrementRequests() {
        return this.requestCount.incrementAndGet();
    }

    public long addBytes(long bytes) {
        return this.byteCount.addAndGet(bytes);
    }

    /**
     * When two threads add the same new key at once, putIfAbsent keeps one counter and the losing
     * thread uses the winner's, so no increment is lost.
     */
    public long incrementKey(String key) {
        AtomicLong counter = this.hitsByKey.get(key);
        if(null == counter) {
            AtomicLong created = new AtomicLong();
            counter = this.hitsByKey.putIfAbsent(key, created);
            if(null == counter) {
                counter = created;
            }
        }

        return counter.incrementAndGet();
    }

    public long getRequests() {
        return this.requestCount.get();
    }

    public long getBytes() {
        return this.byteCount.get();
    }

    /**
     * A read-only live view: later increments and reset show through it, and the AtomicLong values
     * in it can still be changed.
     */
    public Map<String, AtomicLong> getKeyCounts() {
        return Collections.unmodifiableMap(this.hitsByKey);
    }

    /**
     * The three counters are cleared one after another, so an update made during reset may land
     * either before or after it.
     */
    public void reset() {
        this.requestCount.set(0L);
        this.byteCount.set(0L);
        this.hitsByKey.clear();
    }

    /**
     * The names the client connection uses: a hit that passed (counted with addBytes) and the
     * status code of a finished request (counted by key).
     */
    public long recordHit(long count) {
        return addBytes(count);
    }

    public long recordStatus(String status) {
        return incrementKey(status);
    }
}
