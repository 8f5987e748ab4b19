package unnamed;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The packet sniffer's counters since it last started: packets by protocol and IP version,
 * packets allowed, identified (by port, signature or program) and blocked (the same ways), with
 * and without a user name, logged, unknown; the processing time spent on them; and a count per
 * identified protocol (the dynamic counters).
 */
public final class SnifferStats {

    private static final SnifferStats instance = new SnifferStats();

    /**
     * Each counter is atomic so packet threads count without a lock; reading several of them gives
     * no consistent snapshot, since each is read at its own moment.
     */
    private final AtomicLong allowed = new AtomicLong();
    private final AtomicLong unknown = new AtomicLong();
    private final AtomicLong known = new AtomicLong();
    private final AtomicLong logged = new AtomicLong();
    private final AtomicLong username = new AtomicLong();
    private final AtomicLong noUsername = new AtomicLong();
    private final AtomicLong blockedPort = new AtomicLong();
    private final AtomicLong blockedSignature = new AtomicLong();
    private final AtomicLong blockedAppname = new AtomicLong();
    private final AtomicLong identifiedPort = new AtomicLong();
    private final AtomicLong identifiedSignature = new AtomicLong();
    private final AtomicLong identifiedAppname = new AtomicLong();
    private final AtomicLong clientResponse = new AtomicLong();
    private final AtomicLong noClientResponse = new AtomicLong();
    private final AtomicLong timeoutClientResponse = new AtomicLong();
    private final AtomicLong clientResponseCache = new AtomicLong();
    private final AtomicLong noClientResponseCache = new AtomicLong();
    private final AtomicLong protocolTcp = new AtomicLong();
    private final AtomicLong protocolTcpIpv4 = new AtomicLong();
    private final AtomicLong protocolTcpIpv6 = new AtomicLong();
    private final AtomicLong protocolUdp = new AtomicLong();
    private final AtomicLong protocolUdpIpv4 = new AtomicLong();
    private final AtomicLong protocolUdpIpv6 = new AtomicLong();
    private final AtomicLong protocolGre = new AtomicLong();
    private final AtomicLong protocolGreIpv4 = new AtomicLong();
    private final AtomicLong protocolGreIpv6 = new AtomicLong();
    private final AtomicLong protocolOther = new AtomicLong();
    private final AtomicLong packetProcessingTime = new AtomicLong();
    private final AtomicLong clientResponseTime = new AtomicLong();
    /**
     * TreeMap is not thread-safe, so every access goes through the synchronized methods
     * incrementDynamic, getDynamicCounters and reset; keys stay sorted by protocol name.
     */
    private final Map<String, Long> dynamicCounters = new TreeMap<String, Long>();
    /**
     * Volatile so that readers on other threads see the start time that reset sets.
     */
    private volatile long snifferStartTime = System.currentTimeMillis();
    private volatile int connectionCacheSize = 0;
    private volatile int hostCacheSize = 0;

    private SnifferStats() {
    }

    public static SnifferStats getInstance() {
        return instance;
    }

    public void countAllowed() {
        allowed.incrementAndGet();
    }

    public long getAllowedCount() {
        return allowed.get();
    }

    public void countUnknown() {
        unknown.incrementAndGet();
    }

    public long getUnknownCount() {
        return unknown.get();
    }

    public void countKnown() {
        known.incrementAndGet();
    }

    public long getKnownCount() {
        return known.get();
    }

    public void countLogged() {
        logged.incrementAndGet();
    }

    public long getLoggedCount() {
        return logged.get();
    }

    public void countUsername() {
        username.incrementAndGet();
    }

    public long getUsernameCount() {
        return username.get();
    }

    public void countNoUsername() {
        noUsername.incrementAndGet();
    }

    public long getNoUsernameCount() {
        return noUsername.get();
    }

    public void countBlockedPort() {
        blockedPort.incrementAndGet();
    }

    public long getBlockedPortCount() {
        return blockedPort.get();
    }

    public void countBlockedSignature() {
        blockedSignature.incrementAndGet();
    }

    public long getBlockedSignatureCount() {
        return blockedSignature.get();
    }

    public void countBlockedAppname() {
        blockedAppname.incrementAndGet();
    }

    public long getBlockedAppnameCount() {
        return blockedAppname.get();
    }

    public void countIdentifiedPort() {
        identifiedPort.incrementAndGet();
    }

    public long getIdentifiedPortCount() {
        return identifiedPort.get();
    }

    public void countIdentifiedSignature() {
        identifiedSignature.incrementAndGet();
    }

    public long getIdentifiedSignatureCount() {
        return identifiedSignature.get();
    }

    public void countIdentifiedAppname() {
        identifiedAppname.incrementAndGet();
    }

    public long getIdentifiedAppnameCount() {
        return identifiedAppname.get();
    }

    public void countClientResponse() {
        clientResponse.incrementAndGet();
    }

    public long getClientResponseCount() {
        return clientResponse.get();
    }

    public void countNoClientResponse() {
        noClientResponse.incrementAndGet();
    }

    public long getNoClientResponseCount() {
        return noClientResponse.get();
    }

    public void countTimeoutClientResponse() {
        timeoutClientResponse.incrementAndGet();
    }

    public long getTimeoutClientResponseCount() {
        return timeoutClientResponse.get();
    }

    public void countClientResponseCache() {
        clientResponseCache.incrementAndGet();
    }

    public long getClientResponseCacheCount() {
        return clientResponseCache.get();
    }

    public void countNoClientResponseCache() {
        noClientResponseCache.incrementAndGet();
    }

    public long getNoClientResponseCacheCount() {
        return noClientResponseCache.get();
    }

    public void countProtocolTcp() {
        protocolTcp.incrementAndGet();
    }

    public long getProtocolTcpCount() {
        return protocolTcp.get();
    }

    public void countProtocolTcpIpv4() {
        protocolTcpIpv4.incrementAndGet();
    }

    public long getProtocolTcpIpv4Count() {
        return protocolTcpIpv4.get();
    }

    public void countProtocolTcpIpv6() {
        protocolTcpIpv6.incrementAndGet();
    }

    public long getProtocolTcpIpv6Count() {
        return protocolTcpIpv6.get();
    }

    public void countProtocolUdp() {
        protocolUdp.incrementAndGet();
    }

    public long getProtocolUdpCount() {
        return protocolUdp.get();
    }

    public void countProtocolUdpIpv4() {
        protocolUdpIpv4.incrementAndGet();
    }

    public long getProtocolUdpIpv4Count() {
        return protocolUdpIpv4.get();
    }

    public void countProtocolUdpIpv6() {
        protocolUdpIpv6.incrementAndGet();
    }

    public long getProtocolUdpIpv6Count() {
        return protocolUdpIpv6.get();
    }

    public void countProtocolGre() {
        protocolGre.incrementAndGet();
    }

    public long getProtocolGreCount() {
        return protocolGre.get();
    }

    public void countProtocolGreIpv4() {
        protocolGreIpv4.incrementAndGet();
    }

    public long getProtocolGreIpv4Count() {
        return protocolGreIpv4.get();
    }

    public void countProtocolGreIpv6() {
        protocolGreIpv6.incrementAndGet();
    }

    public long getProtocolGreIpv6Count() {
        return protocolGreIpv6.get();
    }

    public void countProtocolOther() {
        protocolOther.incrementAndGet();
    }

    public long getProtocolOtherCount() {
        return protocolOther.get();
    }

    /**
     * Sums the three blocked counters, each read separately; counts made during the sum may be
     * partly included.
     */
    public long getBlockedCount() {
        return blockedPort.get() + blockedSignature.get() + blockedAppname.get();
    }

    /**
     * Times add up over the period; an average is the total divided by a count, e.g. packets
     * taking 2, 3 and 5 ms give a total of 10 and an average of 3.3 ms.
     */
    public void addPacketProcessingTime(long millis) {
        packetProcessingTime.addAndGet(millis);
    }

    public long getPacketProcessingTotalTime() {
        return packetProcessingTime.get();
    }

    public void addClientResponseTime(long millis) {
        clientResponseTime.addAndGet(millis);
    }

    public long getClientResponseTotalTime() {
        return clientResponseTime.get();
    }

    /**
     * The first count of a name stores 1; later counts add 1 to the stored value.
     */
    public synchronized void incrementDynamic(String name) {
        Long count = dynamicCounters.get(name);
        dynamicCounters.put(name, count == null ? 1L : count + 1L);
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock and cannot change the
     * counts.
     */
    public synchronized Map<String, Long> getDynamicCounters() {
        return new TreeMap<String, Long>(dynamicCounters);
    }

    public long getSnifferStartTime() {
        return snifferStartTime;
    }

    /**
     * The two sizes are written one after the other, so a reader may see a new connection size
     * with an old host size.
     */
    public void setCacheSizes(int connectionCacheSize, int hostCacheSize) {
        this.connectionCacheSize = connectionCacheSize;
        this.hostCacheSize = hostCacheSize;
    }

    public int getConnectionCacheSize() {
        return connectionCacheSize;
    }

    public int getHostCacheSize() {
        return hostCacheSize;
    }

    /**
     * Clears every count and starts the period again.
     */
    public synchronized void reset() {
        // The atomic counters are not guarded by this lock, so an increment racing with reset may
        // land before or after the zero; the cache sizes are not cleared.
        allowed.set(0);
        unknown.set(0);
        known.set(0);
        logged.set(0);
        username.set(0);
        noUsername.set(0);
        blockedPort.set(0);
        blockedSignature.set(0);
        blockedAppname.set(0);
        identifiedPort.set(0);
        identifiedSignature.set(0);
        identifiedAppname.set(0);
        clientResponse.set(0);
        noClientResponse.set(0);
        timeoutClientResponse.set(0);
        clientResponseCache.set(0);
        noClientResponseCache.set(0);
        protocolTcp.set(0);
        protocolTcpIpv4.set(0);
        protocolTcpIpv6.set(0);
        protocolUdp.set(0);
        protocolUdpIpv4.set(0);
        protocolUdpIpv6.set(0);
        protocolGre.set(0);
        protocolGreIpv4.set(0);
        protocolGreIpv6.set(0);
        protocolOther.set(0);
        packetProcessingTime.set(0);
        clientResponseTime.set(0);
        dynamicCounters.clear();
        // The period restarts only after every count is cleared.
        snifferStartTime = System.currentTimeMillis();
    }
}
