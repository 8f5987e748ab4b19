/*
 * Holds the per-connection state of a filtering HTTP proxy and decides whether the current request
 * is blocked. That state is the client socket's reader and writer, an optional upstream server
 * connection, the current request message and the resolved user. checkBlockStatus and
 * checkContentTypeBlocked first check the licence, the filtering switch and the list reload state.
 * They then skip destinations that are the proxy's own interface and users beyond the licence
 * count, and pass the rest to a shared HttpMessageFactory. The static config, monitoredIds and
 * localAddresses are shared by all sessions, so config must be assigned and initMonitoredIds
 * called before any check runs, and each check needs a packet set through setPacket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class ClientSession {
    private static final String logCategory = "sapThreadData";

    public static final String httpsScheme = "https";
    public static final String httpScheme = "http";
    public static final String methodGet = "GET";
    public static final String methodPost = "POST";
    public static final String methodConnect = "CONNECT";
    public static final String methodHead = "HEAD";
    /**
     * Upper bound on openConnection calls per openServerConnection; the loop there stops earlier
     * on the first success.
     */
    private static final int maxConnectAttempts = 5;
    /**
     * Filled by refreshLocalAddresses only in AP mode, where it replaces localHostName when
     * matching the proxy's own addresses.
     */
    public static final List<String> localAddresses = new ArrayList<>();
    /**
     * Resolved once when the class loads, so a later change of the machine's address or name is
     * not seen by the destination checks.
     */
    public static final String localHostName = SocketConnection.getLocalIpAddress();
    public static final String localHostAlias = SocketConnection.getLocalHostname();
    public static final String updateHost = "downloads.vendor.example";
    public static final String updateAddress = "203.0.113.88";
    /**
     * Shared by every session; it keeps no per-instance state.
     */
    private static final HttpMessageFactory blockDecider = new HttpMessageFactory();
    /**
     * User ids counted against the licence, shared by all sessions; null until initMonitoredIds
     * runs.
     */
    private static Set<String> monitoredIds;
    /**
     * Read by the block checks, getUser and the destination checks, so it must be assigned before
     * any session uses them.
     */
    public static cfsCfgMaster config;
    private static String productName;
    private static String productVersion;
    /**
     * Current request message; the block checks, getDestinationHostname and openServerConnection
     * dereference it, so it must be set first.
     */
    private HttpMessage packet;
    private HttpMessage alternatePacket;
    private PushbackBuffer clientReader;
    private BufferingOutputStream clientWriter;
    private PushbackBuffer serverReader;
    private BufferingOutputStream serverWriter;
    public int sessionCount;
    public int requestCount;
    /**
     * Set together by setQualifiedUser; normalizedUser is the form getUser returns as the
     * filtering identity.
     */
    private String qualifiedUser;
    private String normalizedUser;
    private SocketConnection clientConnection;
    private SocketConnection serverConnection;
    /**
     * Category from the last URL check: -1 in the extension and do-not-filter cases of
     * checkBlockStatus, 0 after construction or reset.
     */
    private int blockCategoryIndex;
    private boolean contentTypeBlocked;

    /**
     * Wraps the accepted client socket; the server side stays null until openServerConnection
     * succeeds.
     */
    public ClientSession(Socket s) {
        packet = null;
        alternatePacket = null;
        clientReader = null;
        clientWriter = null;
        serverReader = null;
        serverWriter = null;
        sessionCount = 0;
        requestCount = 0;
        qualifiedUser = null;
        normalizedUser = null;
        clientConnection = null;
        serverConnection = null;
        blockCategoryIndex = 0;
        contentTypeBlocked = false;
        clientConnection = new SocketConnection(s);
        clientReader = clientConnection.getReader();
        clientWriter = clientConnection.getWriter();
    }

    /**
     * Clears per-request state between requests on the same client connection; the client and
     * server streams stay as they are.
     */
    public void reset() {
        packet = null;
        alternatePacket = null;
        blockCategoryIndex = 0;
    }

    /**
     * Reloads the list only in AP mode; in other modes it keeps what it held and the destination
     * checks use localHostName instead.
     */
    public static void refreshLocalAddresses() {
        if (config.licenseFeatures.isApMode()) {
            localAddresses.clear();
            localAddresses.addAll(SystemUtils.getAllLocalAddresses());
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug("sapThreadData", "preInit", (new StringBuilder()).append("Local addresses (").append(localAddresses).append(")").toString());
        }
    }

    /**
     * Returns {Boolean blocked, Integer category}, decided by the first branch that applies. The
     * proxy's own interface, or a user over the licence, gives {false,-1}. A blocked path
     * extension gives {true,-1}, which buildBlockMessage treats as the extension case. Otherwise
     * the URL's category policy decides.
     */
    public Object[] checkBlockStatus() {
        Object result[] = null;
        if (config.licenseFeatures.isFilteringLicensed() && config.isFilteringEnabled() && !listhackInterface.getInstance().isReloading()) {
            // Runs before the branch tests, so the user is counted against the licence even when
            // the destination is the proxy itself.
            boolean userAllowed = checkAndAddMonitoredId(getUser());
            if (isDestinationInterface()) {
                if (logging.getInstance().psapReady())
                    logging.getInstance().psap("sapThreadData", "isBlocked", "Destination is interface. Do not filter.");
                result = (new Object[] {
                    new Boolean(false), new Integer(-1)
                });
            } else if (!userAllowed) {
                if (logging.getInstance().psapReady())
                    logging.getInstance().psap("sapThreadData", "isBlocked", "ERROR: User exceeded license. Do not filter.");
                result = (new Object[] {
                    new Boolean(false), new Integer(-1)
                });
            } else if (blockDecider.checkExtensionBlocked(packet.getUriPath(), getUser())) {
                if (logging.getInstance().psapReady())
                    logging.getInstance().psap("sapThreadData", "isBlocked", "Extension is blocked!");
                result = (new Object[] {
                    new Boolean(true), new Integer(-1)
                });
            } else {
                if (logging.getInstance().psapReady())
                    logging.getInstance().psap("sapThreadData", "isBlocked", "Checking block configuration now. ");
                result = blockDecider.checkUrlBlocked(packet.buildHostPart(getDestinationHostname()), getUser());
                // Kept so getLogFields can report the category name later.
                blockCategoryIndex = ((Integer)result[1]).intValue();
            }
        } else {
            // When filtering is off, unlicensed or reloading, the URL is still categorised so the
            // category can be logged, but the block flag is forced to false.
            if (logging.getInstance().psapReady())
                logging.getInstance().psap("sapThreadData", "isBlocked", "ERROR: System not ready. Do not filter.");
            result = blockDecider.checkUrlBlocked(packet.buildHostPart(getDestinationHostname()), getUser());
            result[0] = new Boolean(false);
            blockCategoryIndex = ((Integer)result[1]).intValue();
        }
        if (logging.getInstance().psapReady())
            logging.getInstance().psap("sapThreadData", "isBlocked", (new StringBuilder()).append("*** User (").append(getUser()).append(") -> Url (").append(packet.getUrl()).append(") is BLOCKED (").append(((Boolean)result[0]).booleanValue()).append(")").toString());
        return result;
    }

    /**
     * Uses the same gating as checkBlockStatus; when filtering is off, or the destination or user
     * is skipped, the result is false. The result is also stored for getContentTypeBlocked.
     */
    public boolean checkContentTypeBlocked(String cType) {
        int index = 0;
        boolean result = false;
        if (config.licenseFeatures.isFilteringLicensed() && config.isFilteringEnabled() && !listhackInterface.getInstance().isReloading()) {
            boolean userAllowed = checkAndAddMonitoredId(getUser());
            if (isDestinationInterface())
                result = false;
            else
            if (!userAllowed)
                result = false;
            else
                result = blockDecider.checkContentTypeBlocked(cType, getUser());
        }
        if (logging.getInstance().psapReady())
            logging.getInstance().psap("sapThreadData", "isContentTypeBlocked", (new StringBuilder()).append("*** User (").append(getUser()).append(") -> Content-Type (").append(cType).append(") is BLOCKED (").append(result).append(")").toString());
        contentTypeBlocked = result;
        return result;
    }

    /**
     * Returns the normalised user name when one is set and the configuration filters by user name;
     * otherwise the client's host, so sessions from one machine share one identity.
     */
    public String getUser() {
        String result = null;
        if (normalizedUser != null && config.useUserNames())
            result = normalizedUser;
        else
            result = clientConnection.getHost();
        return result;
    }

    /**
     * Because && binds tighter than ||, this is true in two cases. One is a local name or address
     * on one of the two browser communication ports. The other is the updateHost or updateAddress
     * values on any port. For example, the local alias on port 80 is false unless 80 is a browser
     * port, while the update host on port 80 is true.
     */
    public boolean isDestinationInterface() {
        int index = 0;
        boolean result = false;
        String hostname = getDestinationHostname();
        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug("sapThreadData", "isDestinationInterface", (new StringBuilder()).append("Checking hostname(").append(hostname).append(") at port (").append(packet.getPort()).append(") for access to (").append("127.0.0.1").append("), (").append(localHostName).append("), or (").append(localHostAlias).append(") at port (").append(config.getBrowserCommunicationPort()).append(") or port (").append(config.getBrowserAltCommunicationPort()).append(")").toString());
        // AP mode matches against the gathered local address list; other modes match against the
        // single localHostName.
        if (config.licenseFeatures.isApMode())
            result = (hostname.equalsIgnoreCase(localHostAlias) || localAddresses.contains(hostname) || hostname.equalsIgnoreCase("127.0.0.1")) && (packet.getPort() == config.getBrowserCommunicationPort() || packet.getPort() == config.getBrowserAltCommunicationPort()) || hostname.equalsIgnoreCase("downloads.vendor.example") || hostname.equalsIgnoreCase("203.0.113.88");
        else
            result = (hostname.equalsIgnoreCase(localHostAlias) || hostname.equalsIgnoreCase(localHostName) || hostname.equalsIgnoreCase("127.0.0.1")) && (packet.getPort() == config.getBrowserCommunicationPort() || packet.getPort() == config.getBrowserAltCommunicationPort()) || hostname.equalsIgnoreCase("downloads.vendor.example") || hostname.equalsIgnoreCase("203.0.113.88");
        return result;
    }

    /**
     * True when a local name or address is addressed on the proxy's own port. startsWith makes the
     * alias a case-sensitive prefix match: with alias "gw", host "gw.lan" also matches. The
     * equalsIgnoreCase test covers case differences of the exact alias.
     */
    public boolean isDestinationProxy() {
        int index = 0;
        boolean result = false;
        String hostname = getDestinationHostname();
        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug("sapThreadData", "isDestinationProxy", (new StringBuilder()).append("Checking hostname(").append(hostname).append(") at port (").append(packet.getPort()).append(") for access to (").append("127.0.0.1").append("), (").append(localHostName).append("), or (").append(localHostAlias).append(") at port (").append(config.getProxyPort()).append(")").toString());
        if (config.licenseFeatures.isApMode())
            result = (hostname.startsWith(localHostAlias) || hostname.equalsIgnoreCase(localHostAlias) || localAddresses.contains(hostname) || hostname.equalsIgnoreCase("127.0.0.1")) && packet.getPort() == config.getProxyPort();
        else
            result = (hostname.startsWith(localHostAlias) || hostname.equalsIgnoreCase(localHostAlias) || hostname.equalsIgnoreCase(localHostName) || hostname.equalsIgnoreCase("127.0.0.1")) && packet.getPort() == config.getProxyPort();
        return result;
    }

    /**
     * Besides returning the host, in AP mode it writes a missing host into the packet and rebuilds
     * its URL, so later calls and packet.getUrl see the resolved value.
     */
    public String getDestinationHostname() {
        String hostname = null;
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin("sapThreadData", "getDestinationHostname", (new StringBuilder()).append("Original hostname (").append(packet.getHost()).append("), is AP (").append(config.licenseFeatures.isApMode()).append(")").toString());
        // Only AP mode falls back; elsewhere a null host is returned as is.
        if (packet.getHost() == null && config.licenseFeatures.isApMode()) {
            // fall back to the Host header, then to the packet's recorded destination
            hostname = packet.getHeader("Host");
            // Without a Host header, the destination is looked up in PacketMap by the client's
            // remote address and port.
            if (hostname == null)
                hostname = PacketMap.getInstance().getDestinationHost(clientConnection.getRemoteHost(), clientConnection.getRemotePort());
            packet.setHost(hostname);
            packet.buildUrl();
            if (logging.getInstance().pminReady())
                logging.getInstance().pmin("sapThreadData", "getDestinationHostname", (new StringBuilder()).append("Hostname in data null, packet destination (").append(packet.getHost()).append(")").toString());
        }
        hostname = packet.getHost();
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin("sapThreadData", "getDestinationHostname", (new StringBuilder()).append("Returning (").append(packet.getHost()).append(")").toString());
        return hostname;
    }

    /**
     * Returns {user, target, category name, block page info}; the first three line up with the
     * {0}, {1} and {2} placeholders of the block-page templates in HttpMessageFactory.
     */
    public Object[] getLogFields() {
        String reference = null;
        // Passthrough packets report only the host part rather than the full URL.
        if (packet.isPassthrough())
            reference = packet.buildHostPart(getDestinationHostname());
        else
            reference = packet.getUrl();
        return (new Object[] {
            getUser(), reference, listhackInterface.getInstance().getCategoryName(getBlockCategoryIndex()), config.getBlockPageInfo()
        });
    }

    /**
     * Returns whether id may be filtered under the licence, adding it to the shared set when there
     * is room. With the limit reached, an id already present still returns true, while a new one
     * returns false and is not added. When user names are in use but this session has none, the
     * result is true and nothing is added.
     */
    public boolean checkAndAddMonitoredId(String id) {
        boolean result = false;
        if (monitoredIds.contains(id))
            result = true;
        if (normalizedUser == null && config.useUserNames())
            result = true;
        else
        if (!config.isLicenseLimitReached(monitoredIds.size())) {
            result = true;
            monitoredIds.add(id);
            // The set ignores duplicates, so the published count grows only for new ids.
            cfsCfgMaster.setMonitoredCount(monitoredIds.size());
        }
        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed("sapThreadData", "monitoredIdsAdd", (new StringBuilder()).append("monitoredIds list(").append(monitoredIds.toString()).append(")").toString());
        return result;
    }

    /**
     * Connects to the upstream proxy if one is configured, else to the request's destination host
     * and port. On failure the connection is closed and the server streams stay null; on success
     * the streams are cached for the getters.
     */
    public boolean openServerConnection(boolean useSSL) throws IOException {
        boolean connected = false;
        // An existing connection object is reused rather than replaced.
        if (serverConnection == null)
            serverConnection = new SocketConnection();
        int numTries = 0;
        String hostname;
        int port;
        if (config.useUpstreamProxy()) {
            hostname = config.getUpstreamProxyHost();
            port = config.getUpstreamProxyPort();
        } else {
            hostname = getDestinationHostname();
            port = packet.getPort();
        }
        // The condition runs before each try: with numTries at 0 it logs attempt 1 and then calls
        // openConnection. After five failed tries the test 5 < 5 ends the loop, and a success ends
        // it at the next check.
        for (; numTries++ < maxConnectAttempts && !connected; connected = serverConnection.openConnection(hostname, port, useSSL))
            if (logging.getInstance().psapReady())
                logging.getInstance().psap("sapThreadData", "openServerSocket", (new StringBuilder()).append("Trying to connect to (").append(hostname).append(") on port (").append(port).append(") attempt (").append(numTries).append(")").toString());

        if (!connected)
            closeServerConnection();
        else {
            serverReader = serverConnection.getReader();
            serverWriter = serverConnection.getWriter();
        }
        return connected;
    }

    /**
     * With no server connection it only logs; otherwise it closes the connection and nulls the
     * streams, so the server getters return null afterwards.
     */
    public void closeServerConnection() {
        if (logging.getInstance().psapReady())
            logging.getInstance().psap("sapThreadData", "closeServerSocket", "Closing Server connection");
        if (serverConnection != null) {
            serverConnection.closeConnection();
            serverConnection = null;
            serverReader = null;
            serverWriter = null;
        }
    }

    public final SocketConnection getClientConnection() {
        return clientConnection;
    }

    public final SocketConnection getServerConnection() {
        return serverConnection;
    }

    public final PushbackBuffer getClientReader() {
        return clientReader;
    }

    public final BufferingOutputStream getClientWriter() {
        return clientWriter;
    }

    public final PushbackBuffer getServerReader() {
        return serverReader;
    }

    public final BufferingOutputStream getServerWriter() {
        return serverWriter;
    }

    public final HttpMessage getPacket() {
        return packet;
    }

    public final void setPacket(HttpMessage pack) {
        packet = pack;
    }

    public final HttpMessage getAlternatePacket() {
        return alternatePacket;
    }

    public final void setAlternatePacket(HttpMessage pack) {
        alternatePacket = pack;
    }

    /**
     * productName and productVersion are static, so setting them through any session changes them
     * for all sessions.
     */
    public void setProductName(String name) {
        productName = name;
    }

    public void setProductVersion(String version) {
        productVersion = version;
    }

    public String getQualifiedUser() {
        return qualifiedUser;
    }

    public String getNormalizedUser() {
        return normalizedUser;
    }

    /**
     * With the defaults this gives "SAP - 3.0".
     */
    public String getProductLabel() {
        return (new StringBuilder()).append(getProductName()).append(" - ").append(getProductVersion()).toString();
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public int getBlockCategoryIndex() {
        return blockCategoryIndex;
    }

    /**
     * Must run before the first licence check; count only sizes the set initially and is not the
     * licence limit.
     */
    public static final void initMonitoredIds(int count) {
        monitoredIds = Collections.synchronizedSet(new HashSet<>(count));
    }

    /**
     * Tolerates a null set, so it may run before initMonitoredIds.
     */
    public static final void clearMonitoredIds() {
        if (monitoredIds != null)
            monitoredIds.clear();
    }

    public boolean getContentTypeBlocked() {
        return contentTypeBlocked;
    }

    public void setQualifiedUser(String domain, String user) {
        if (user == null) {
            qualifiedUser = null;
            normalizedUser = null;
        } else {
            StringBuffer qualifiedSb = new StringBuffer();
            if (domain != null) {
                qualifiedSb.append(domain);
                qualifiedSb.append("\\");
            }
            qualifiedSb.append(user);
            qualifiedUser = qualifiedSb.toString();
            normalizedUser = cfsCfgMaster.resolvePath(qualifiedUser);
        }
    }

    static  {
        // Defaults for getProductLabel until setProductName or setProductVersion replaces them.
        productName = "SAP";
        productVersion = "3.0";
    }
}
