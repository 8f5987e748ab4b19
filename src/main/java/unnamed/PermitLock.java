package unnamed;

/**
 * The lock its callers know as PermitLock: a PermitSemaphore (calls without a count take every
 * permit, calls with a count take that many).
 */
public class PermitLock extends PermitSemaphore {

    private static final long serialVersionUID = 1L;

    /**
     * One permit, so acquire and release work as a plain mutex.
     */
    public PermitLock() {
        super();
    }

    /**
     * With more permits, the calls with a count let that many readers in at once.
     */
    public PermitLock(int permits) {
        super(permits);
    }
}
