/*
 * Pairs a socket channel with the host and port it was opened to, so callers can compare it
 * against a requested endpoint. Each instance wraps its channel in a ProxyChannelWrapper that gets
 * the one throttle shared by the class. getChannelWrapper and isSameDestination simply delegate to
 * getChannelHandler and matchesEndpoint.
 */
package unnamed;

import java.nio.channels.SocketChannel;

import wc.proxy.proxyConfiguration;
import wc.utils.logging.logging;

/**
 * Wraps a socket channel to a host and port and applies the bandwidth throttle to it.
 */
public class ProxySocketChannel {
    private static final String LOG_NAME = "proxySocketChannel";
    /**
     * Built once when the class loads, so configuration changes made afterwards do not affect it;
     * when "throttle_enabled" is absent or not "true" (case-insensitive), the field is null and
     * every wrapper receives null as its cap.
     */
    private static BandwidthThrottle throttle = Boolean.valueOf(proxyConfiguration.getInstance().getParameter("throttle_enabled", "false")).booleanValue() ? new BandwidthThrottle(123, DateFormatter2.parseInt(40960, proxyConfiguration.getInstance().getParameter("throttle_limit")), DateFormatter2.parseInt(2048, proxyConfiguration.getInstance().getParameter("throttle_burst"))) : null;

    private ProxyChannelWrapper channelHandler;
    private String host;
    private int port;

    public ProxySocketChannel(SocketChannel channel, String endpointHost, int endpointPort) {
        channelHandler = new ProxyChannelWrapper(channel, 1, null);
        channelHandler.setBandwidthCap(throttle);
        host = endpointHost;
        port = endpointPort;
    }


    public boolean matchesEndpoint(String otherhost, int otherport) {
        boolean retval = false;
        // Both parts must match: the host comparison is case-sensitive, and a host stored as null
        // makes this call throw NullPointerException.
        retval = host.equals(otherhost) && port == otherport;
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_NAME, "equals", "Need connection to (" + otherhost + ":" + otherport + "), have connection (" + host + ":" + port + "). Match?" + retval);
        }
        return retval;
    }


    @Override
    public final String toString() {
        StringBuffer retval = new StringBuffer();
        // No separator follows the port, so the wrapper's own text is appended directly after it.
        retval.append(host).append(":").append(port).append(((channelHandler != null) ? channelHandler.toString() : "null"));
        return retval.toString();
    }


    public final ProxyChannelWrapper getChannelHandler() {
        return channelHandler;
    }


    public final String getHost() {
        return host;
    }



    public final int getPort() {
        return port;
    }



    /**
     * The names the client connection uses for getChannelHandler and matchesEndpoint.
     */
    public final ProxyChannelWrapper getChannelWrapper() {
        return getChannelHandler();
    }

    public boolean isSameDestination(String otherhost, int otherport) {
        return matchesEndpoint(otherhost, otherport);
    }

}
