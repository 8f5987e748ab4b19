package unnamed;

/**
 * Defaults of the proxy workers.
 */
public final class ProxyDefaults {

    /**
     * Idle time after which a handler is considered expired (an hour, as the proxy server's own).
     */
    public static final long IDLE_TIMEOUT = DateUtil.millisPerHour;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ProxyDefaults() {
    }
}
