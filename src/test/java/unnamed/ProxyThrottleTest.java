package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import wc.proxy.throttle.GroupingMode;
import wc.proxy.throttle.throttleManager;

/**
 * Bandwidth throttle and caps by policy. A throttle policy with a threshold comes into force
 * when the proxy's own traffic passes that rate (the bandwidth monitor raises the event, the event
 * thread hands it to the throttle manager), and then gives the connections of its capped
 * categories a bandwidth cap that the proxy's channel holds reads to. Unlicensed, the proxy asks
 * for the cap only in its filtering decision, which the licence check skips; so the test reads the
 * cap the decision would take and holds a channel to it as the proxy does.
 */
class ProxyThrottleTest {

    /**
     * The manager is a JVM-wide singleton, so the policy, the current throttle and the grouping
     * are set back for other tests.
     */
    @AfterAll
    static void clear() {
        throttleManager.getInstance().removePolicy(1);
        throttleManager.getInstance().resetCurrent();
        throttleManager.getInstance().setGroupBy(GroupingMode.GROUPS);
    }

    @Test
    void aPolicyComesIntoForceWhenTheProxysTrafficPassesItsThresholdAndCapsItsCategories() throws Exception {
        // The event thread must run first: it hands the bandwidth monitor's event to the manager.
        ProxyTestSupport.events();
        ProxyTestSupport.proxy();
        throttleManager throttles = throttleManager.getInstance();
        // Grouped by categories, the cap below applies to category 0.
        throttles.setGroupBy(GroupingMode.CATEGORIES);
        throttles.addPolicy("Busy", 1, true, false);
        throttles.getPolicy(1).addCap(2000, List.of(0L));
        assertNull(throttles.getThrottleCap(0, null));

        // At most 30 requests of 256 KiB, 200 ms apart, until the policy comes into force.
        for (int i = 0; i < 30 && throttles.getCurrent() == null; i++) {
            String page = ProxyTestSupport.exchange("GET http://127.0.0.1:" + ProxyTestSupport.sitePort
                    + "/big" + i + " HTTP/1.0\r\n\r\n");
            assertTrue(page.startsWith("HTTP/1.1 200") || page.startsWith("HTTP/1.0 200"), page.substring(0, 40));
            Thread.sleep(200);
        }
        assertEquals("Busy", throttles.getCurrent().getName());
        BandwidthThrottle cap = throttles.getThrottleCap(0, null);
        assertNotNull(cap);
        assertEquals(2000, cap.getLimit());
        // Category 7 is not in the cap's list.
        assertNull(throttles.getThrottleCap(7, null));

        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
                SocketChannel site = SocketChannel.open(server.getLocalAddress());
                SocketChannel accepted = server.accept()) {
            // 8000 bytes are waiting before reading starts, so only the cap limits what a read
            // returns.
            site.write(ByteBuffer.wrap(new byte[8000]));
            ProxyChannelWrapper capped = new ProxyChannelWrapper(accepted, ProxyChannelWrapper.BOTH_FLAGS, null);
            capped.setBandwidthCap(cap);
            ByteBuffer buffer = ByteBuffer.allocate(8000);
            // the cap's second began when the policy made it; the first read after a second begins a new one
            Thread.sleep(1100);
            long start = System.currentTimeMillis();
            int read = 0;
            // 700 ms stays within the one second the cap counts, so at most 2000 bytes may come
            // through.
            while (System.currentTimeMillis() - start < 700) {
                buffer.limit(buffer.capacity());
                // A held read may return 0 and end of stream -1; neither adds to the count.
                read += Math.max(0, capped.read(buffer));
            }
            assertTrue(read > 0 && read <= 2000, "read " + read + " bytes in the first second");
        }
    }
}
