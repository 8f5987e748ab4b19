package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A fair semaphore of a fixed number of permits, used as a lock that lets several readers in:
 * the calls without a count (acquireUninterruptibly, acquire, tryAcquire, release) take or give
 * back every permit, so a writer holds it alone; the calls with a count take that many, so up to
 * the number of permits readers hold it together. The no-argument constructor gives one permit,
 * a plain mutex.
 */
public class PermitSemaphore extends Semaphore {

    private static final long serialVersionUID = 1L;

    private final int permits;

    public PermitSemaphore() {
        this(1);
    }

    public PermitSemaphore(int permits) {
        // Fair, so a writer waiting for every permit is queued ahead of readers that arrive later
        // and is not starved by them.
        super(permits, true);
        // Kept because availablePermits changes; the no-count calls must take and give back
        // exactly the full count.
        this.permits = permits;
    }

    @Override
    public void acquireUninterruptibly() {
        acquireUninterruptibly(permits);
    }

    @Override
    public void acquire() throws InterruptedException {
        acquire(permits);
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(permits);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
        return tryAcquire(permits, timeout, unit);
    }

    @Override
    public void release() {
        // Gives back every permit. Pair it only with a no-count acquire, since Semaphore lets a
        // release push the available permits past the total.
        release(permits);
    }

    /**
     * Describes the lock for a log line: the free and total permits, the number of waiting threads
     * and the names of up to maxThreads of them.
     */
    public String describe(int maxThreads) {
        // The counts are read one after another, not as one snapshot, so they can disagree under
        // load.
        StringBuilder sb = new StringBuilder();
        sb.append("permits(").append(availablePermits()).append("/").append(permits).append("), waiting(")
          .append(getQueueLength()).append(")");
        int n = 0;
        for (Thread t : getQueuedThreads()) {
            // n counts names before appending, so maxThreads 0 lists none. With maxThreads 2 and
            // threads a, b, c waiting, this gives " a, b".
            if (n++ >= maxThreads) {
                break;
            }
            sb.append(n == 1 ? " " : ", ").append(t.getName());
        }
        return sb.toString();
    }
}
