/*
 * Holds the state of one client connection in a filtering proxy: the client address, the login
 * identity, the current request and response, and the results of the policy checks made for that
 * request. A handler sets the client, the request and the user first. getBlockDecision then
 * resolves the destination host, looks up its category and counts the user against the licensed
 * set. It then asks ProxyUtils and the search-term, extension and throttle managers for a verdict.
 * It keeps the category, search engine and throttle, which applySafeSearch, isContentTypeBlocked,
 * buildBlockPageParams and updateInspectSsl read later. Static state (config, local addresses, and
 * the monitored and overflow id sets guarded by LOCK) is shared by every instance, and initialize
 * must run before any request reaches these methods.
 */
package unnamed;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.throttle.throttleManager;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.FilterAction;
import wc.utils.policy.policyDataBlock;
import wc.utils.utilBase64;
import wc.utils.utilProperties;

public class HostInfo {
    private static final String LOG_SOURCE = "proxyData";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_CONNECT = "CONNECT";
    public static final String METHOD_HEAD = "HEAD";
    /**
     * The same template text is the default in buildBlockPageParams, where {0} is filled with
     * config.buildUrl() and {1} with the coach link for the user and URL.
     */
    public static final String COACH_MESSAGE_HTML = "<p>Coaching is enabled for this Web site. To bypass this block message and access the Web site <a href=\"#\" onclick=\"document.forms[0].submit();\">click here</a>. This action will be logged. </p><form id=\"c\" action=\"{0}/coach.php\" method=\"post\"><input type=\"hidden\" id=\"id\" name=\"id\" value=\"{1}\" /></form>";
    /**
     * Filled by refreshState only in transparent mode; in that mode isDestinationInterface and
     * isDestinationProxy look the host up here instead of comparing it with localFqdn.
     */
    public static final List<String> localIps = new ArrayList<String>();
    /**
     * Holds whatever SocketConnection.getLocalIpAddress() returns; refreshState turns null into
     * "UNDEFINED" for it and for localHostname, because isDestinationProxy calls
     * hostname.startsWith(localHostname), which would throw on null.
     */
    public static String localFqdn = SocketConnection.getLocalIpAddress();
    public static String localHostname = SocketConnection.getLocalHostname();
    public static final String DOWNLOADS_HOST = "downloads.vendor.example";
    public static final String EMPTY_STRING = "";
    private final ProxyUtils policyChecker;
    /**
     * Ids refused because the license was full when they first appeared; once here, an id is
     * refused without a new license check until clearMonitoredSets or initMonitoredSets runs.
     */
    private static Set<String> overflowIds;
    /**
     * Ids counted against the license; both sets are created by initMonitoredSets and only touched
     * inside synchronized(LOCK).
     */
    private static Set<String> monitoredIds;
    private static final Object LOCK = new Object();
    public static cfsCfgMaster config;
    private static String productName = "";
    private static String productVersion = "3.0";
    private HttpRequestHeader request = null;
    private HttpResponseHeader response = null;
    
    public int hitCount = 0;
    public int pendingCount = 0;
    private String loginName = null;
    private String userIdentity = null;
    private String clientIp = null;
    private int clientPort = 0;
    private int categoryIndex = 0;
    /**
     * Result of the last getBlockDecision call, read by isCoachBlock.
     */
    private FilterAction lastBlockResult = FilterAction.ALLOW;
    /**
     * Assigned only when the category check allows the request, so it stays null for blocked
     * requests and applySafeSearch then does nothing.
     */
    private HostInfo.SearchEngine searchEngine = null;
    private BandwidthThrottle throttle = null;
    private boolean inspectSsl = false;
    public String statusText = "";
    /**
     * Value for an upstream Proxy-Authorization header: "Basic " followed by the base64 of
     * "user:password"; it stays null when upstream authentication is off or the user name is
     * empty.
     */
    public static String proxyAuthHeader = null;
    public boolean forceAllow = false;
    private boolean forceInspection = false;

    public HostInfo() {
        this.policyChecker = new ProxyUtils();
    }

    /**
     * Stores the configuration before anything else, because the instance methods read the static
     * config directly; it then sizes the monitored sets to the licensed user count and refreshes
     * the local addresses.
     */
    public static void initialize(cfsCfgMaster cfg) {
        config = cfg;
        // The throttle plans are loaded when the proxy starts, so the bandwidth monitor watches
        // the first threshold from the first connection on.
        throttleManager.getInstance();
        initMonitoredSets(cfg.getLicensedUserCount());
        refreshState();
        if(config.isUpstreamProxyAuthEnabled() && !config.getUpstreamProxyUser().equals("")) {
            proxyAuthHeader = "Basic " + utilBase64.encode(config.getUpstreamProxyUser() + ":" + config.getUpstreamProxyPassword());
        }

    }

    /**
     * Clears only the per-request verdict fields; client, user, request and forceInspection
     * survive, so one instance can serve the next request on the same connection.
     */
    public void reset() {
        this.categoryIndex = 0;
        this.lastBlockResult = FilterAction.ALLOW;
        this.searchEngine = null;
        this.throttle = null;
        this.inspectSsl = false;
    }

    /**
     * Safe to call again when the local addresses change, because the list is cleared before it is
     * refilled.
     */
    public static void refreshState() {
        if(cfsCfgMaster.licenseFeatures.isTransparentMode()) {
            localIps.clear();
            localIps.addAll(SystemUtils.getAllLocalAddresses());
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy("-", "proxyData", "resetLocalIps", "Local addresses (" + localIps + ")");
            }
        }

        if(localHostname == null) {
            localHostname = "UNDEFINED";
        }

        if(localFqdn == null) {
            localFqdn = "UNDEFINED";
        }

    }

    /**
     * Also writes categoryIndex as a side effect; when the list lookup throws, the previous value
     * is kept (0 after reset) and the failure is only logged.
     */
    private int lookupCategoryIndex(String url) {
        try {
            this.categoryIndex = listhackInterface.getInstance().getCategoryIndexByName(url);
        } catch (Exception e) {
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr("proxyData", "getCategoryIndex", "ERROR: COULD NOT LOOKUP URL(" + url + ")!!!!!(" + e + ").");
            }
        }

        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "getCategoryIndex", "Looked up (" + url + ") as category index (" + this.categoryIndex + ")");
        }

        return this.categoryIndex;
    }

    public int lookupCurrentCategory() {
        // The lookup key is the string that request.setThirdToken builds from the destination
        // hostname, the same key getBlockDecision uses.
        this.categoryIndex = this.lookupCategoryIndex(this.request.setThirdToken(this.getDestinationHostname()));
        return this.categoryIndex;
    }

    /**
     * Returns ALLOW unless the filtering gate passes, the destination is not this machine's
     * interface and the user is within the license. Inside that branch the category verdict comes
     * first. When the category allows the request, a blocked search term gives SEARCH_TERM, and
     * the extension check runs afterwards and can replace that with BLOCK. Only a request that is
     * still ALLOW gets a throttle lookup, where a zero limit gives THROTTLE. Every path stores the
     * result in lastBlockResult.
     */
    public FilterAction getBlockDecision() {
        FilterAction result = FilterAction.ALLOW;
        String url = this.request.setThirdToken(this.getDestinationHostname());
        this.categoryIndex = this.lookupCategoryIndex(url);
        if(cfsCfgMaster.licenseFeatures.isFilteringLicensed() && config.isFilteringEnabled() && !listhackInterface.getInstance().hasListData()) {
            // Runs before the interface check, so a user is counted toward the license even when
            // the request goes to the interface and is not filtered.
            boolean withinLicense = this.addMonitoredId(this.getUser());
            if(this.isDestinationInterface()) {
                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "Destination is interface. Do not filter.");
                }
            } else if(!withinLicense) {
                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "ERROR: User exceeded license. Do not filter.");
                }

                // Sent on every over-license request, but the method itself limits mail to one per
                // interval.
                this.sendLicenseExceededEmail();
            } else {
                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "Checking block configuration now. ");
                }

                result = this.policyChecker.checkCategoryBlocked(this.clientIp, this.getUser(), url, this.categoryIndex);
                if(result == FilterAction.ALLOW) {
                    this.searchEngine = HostInfo.SearchEngine.fromUrl(this.getDestinationHostname());
                    if(this.searchEngine != null && BlockSearchTermsManager.getInstance().isBlocked(this.searchEngine.extractSearchTerms(this.request.getQuery()))) {
                        if(logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "Search term is blocked!");
                        }

                        result = FilterAction.SEARCH_TERM;
                    }

                    // Not guarded by the SEARCH_TERM result, so an extension match overrides a
                    // search-term verdict with BLOCK.
                    if(this.policyChecker.isExtensionBlocked(this.clientIp, this.request.getPath(), this.getUser(), Integer.valueOf(this.categoryIndex))) {
                        if(logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "Extension is blocked!");
                        }

                        result = FilterAction.BLOCK;
                    }

                    if(result == FilterAction.ALLOW) {
                        // The cap depends on the category and on the user's group; a non-null cap
                        // with a non-zero limit keeps ALLOW and stays available through
                        // getThrottle.
                        this.throttle = throttleManager.getInstance().getThrottleCap(this.categoryIndex, ListMatcher.getGroupIdOfUser(this.getUser()));
                        if(this.throttle != null) {
                            // A zero limit would let no data through, so the request is refused
                            // outright with THROTTLE.
                            if(this.throttle.getLimit() == 0) {
                                if(logging.getInstance().pproxyReady()) {
                                    logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "THROTTLE: User (" + this.getUser() + ") throttled to 0 kbs! Block site.");
                                }

                                result = FilterAction.THROTTLE;
                            } else if(logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "THROTTLE: User (" + this.getUser() + ") using throttle (" + this.throttle + ")");
                            }
                        }
                    }
                }
            }
        } else if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "ERROR: System not ready. Do not filter.");
        }

        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "isBlocked", "*** User (" + this.getUser() + ") -> Url (" + this.request.getUrl() + "" + result.toString() + ")");
        }

        this.lastBlockResult = result;
        return result;
    }

    public void applySafeSearch(HttpRequestHeader req) {
        // Depends on getBlockDecision having set searchEngine. The URL must already contain "?"
        // because the Google and Yahoo rewrites append "&" parameters. isSafeSearchAllowed returns
        // false once the parameter is present, so the rewrite is not applied twice.
        if(config.isSafeSearchEnabled() && this.searchEngine != null && req.getUrl().indexOf("?") != -1 && this.searchEngine.isSafeSearchAllowed(req.getUrl())) {
            this.searchEngine.applySafeSearch(req);
        }

    }

    /**
     * Uses the same gate and license counting as getBlockDecision, and passes the categoryIndex
     * left by the last lookup, which is 0 if no lookup ran since reset.
     */
    public boolean isContentTypeBlocked(String contentType, String extra) {
        int unused = 0;
        boolean blocked;
        if(cfsCfgMaster.licenseFeatures.isFilteringLicensed() && config.isFilteringEnabled() && !listhackInterface.getInstance().hasListData()) {
            boolean withinLicense = this.addMonitoredId(this.getUser());
            if(this.isDestinationInterface()) {
                blocked = false;
            } else if(!withinLicense) {
                blocked = false;
            } else {
                blocked = this.policyChecker.isContentBlocked(this.clientIp, contentType, extra, this.getUser(), Integer.valueOf(this.categoryIndex));
            }
        } else {
            blocked = false;
        }

        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "isContentTypeBlocked", "*** User (" + this.getUser() + ") -> Content-Type (" + contentType + ") is BLOCKED (" + blocked + ")");
        }

        return blocked;
    }

    public String getUser() {
        String user;
        if(this.userIdentity != null && ProxyClientConnection.loginNameEnabled) {
            user = this.userIdentity;
        } else {
            user = this.clientIp;
        }

        return user;
    }

    public boolean isDestinationInterface() {
        int unused = 0;
        String hostname = this.getDestinationHostname();
        boolean result;
        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "isDestinationInterface", "Checking hostname(" + hostname + ") at port (" + this.request.getPort() + ") for access to (127.0.0.1), (" + localFqdn + "" + localHostname + ") at port (" + config.getInterfacePort() + ") or port (" + config.getInterfaceSslPort() + ")");
        }

        if(!cfsCfgMaster.licenseFeatures.isTransparentMode()) {
            // && binds tighter than ||, so the port test applies only to the local-name
            // alternatives, and the downloads-host and empty-host tests match on every port.
            result = ((hostname.equalsIgnoreCase(localHostname) || hostname.equalsIgnoreCase(localFqdn) || hostname.equalsIgnoreCase("127.0.0.1")) && (this.request.getPort() == config.getInterfacePort() || this.request.getPort() == config.getInterfaceSslPort()) || hostname.equalsIgnoreCase("downloads.vendor.example") || hostname.equalsIgnoreCase(""));
        } else {
            result = ((hostname.equalsIgnoreCase(localHostname) || localIps.contains(hostname) || hostname.equalsIgnoreCase("127.0.0.1")) && (this.request.getPort() == config.getInterfacePort() || this.request.getPort() == config.getInterfaceSslPort()) || hostname.equalsIgnoreCase("downloads.vendor.example") || hostname.equalsIgnoreCase(""));
        }

        return result;
    }

    public boolean isDestinationProxy() {
        int unused = 0;
        String hostname = this.getDestinationHostname();
        boolean result;
        if(!cfsCfgMaster.licenseFeatures.isTransparentMode()) {
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.clientIp, "proxyData", "isDestinationProxy", "Checking hostname(" + hostname + ") at port (" + this.request.getPort() + ") for access to (127.0.0.1), (" + localFqdn + "" + localHostname + ") at port (" + config.getProxyPort() + ")");
            }

            result = ((hostname.startsWith(localHostname) || hostname.equalsIgnoreCase(localHostname) || hostname.equalsIgnoreCase(localFqdn) || hostname.equalsIgnoreCase("localhost") || hostname.startsWith("127.") && hostname.endsWith(".1")) && this.request.getPort() == config.getProxyPort());
        } else {
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.clientIp, "proxyData", "isDestinationProxy", "Checking hostname(" + hostname + ") at port (" + this.request.getPort() + ") for access to (127.0.0.1), (" + localIps.toString() + "" + localHostname + ") at port (" + config.getProxyPort() + ")");
            }

            result = ((hostname.startsWith(localHostname) || hostname.equalsIgnoreCase(localHostname) || localIps.contains(hostname) || hostname.equalsIgnoreCase("localhost") || hostname.startsWith("127.") && hostname.endsWith(".1")) && this.request.getPort() == config.getProxyPort());
        }

        return result;
    }

    /**
     * Reads the hostname from the request. In transparent mode with no hostname it fills the
     * request from the Host header or from the packet map and rebuilds its URLs, so later
     * getHostname and getUrl calls see the recovered host without repeating the lookup.
     */
    public String getDestinationHostname() {
        Object fqdnInfo = null;
        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "getDestinationHostname", "Original hostname (" + this.request.getHostname() + "" + cfsCfgMaster.licenseFeatures.isTransparentMode() + ")");
        }

        // Without a hostname in the request, fall back to the Host header or the packet's original destination
        if(this.request.getHostname() == null && cfsCfgMaster.licenseFeatures.isTransparentMode()) {
            String hostHeader = this.request.getHeader("Host");
            String hostname;
            if(hostHeader == null) {
                // The packet map is keyed by client IP and port, so setClient must have run before
                // this fallback is reached.
                hostname = PacketMap.getInstance().getDestinationHost(this.clientIp, this.clientPort);
            } else {
                // The header value is used as sent, including any ":port" suffix.
                hostname = hostHeader;
            }

            this.request.setFirstToken(hostname);
            this.request.buildUrls();
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.clientIp, "proxyData", "getDestinationHostname", "Hostname in data null, packet destination (" + this.request.getHostname() + ")");
            }
        }

        String destination = this.request.getHostname();
        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "getDestinationHostname", "Returning (" + this.request.getHostname() + ")");
        }

        return destination;
    }

    /**
     * Builds the positional arguments for the block page: user, URL, category key, organization
     * name, block uid, server alias and coach message. The coach message stays empty unless the
     * action is COACH. Passthrough requests use the same hostname-based string as the category
     * lookup instead of the request URL.
     */
    public Object[] buildBlockPageParams(FilterAction action) {
        String url;
        if(this.request.isPassthrough()) {
            url = this.request.setThirdToken(this.getDestinationHostname());
        } else {
            url = this.request.getUrl();
        }

        String coachMessage = "";
        if(action == FilterAction.COACH) {
            coachMessage = utilProperties.format(utilProperties.getPropValue("propBlockMessage", "Coach_Message", "<p>Coaching is enabled for this Web site. To bypass this block message and access the Web site <a href=\"#\" onclick=\"document.forms[0].submit();\">click here</a>. This action will be logged. </p><form id=\"c\" action=\"{0}/coach.php\" method=\"post\"><input type=\"hidden\" id=\"id\" name=\"id\" value=\"{1}\" /></form>"), new Object[]{config.buildUrl(), ProxyCoach.getCoachLink(this.getUser(), url)});
        }

        return new Object[]{this.getUser(), url, listhackInterface.getInstance().getCategoryKey(this.getCategoryIndex()), config.getOrganizationName(), ProxyUtils.getBlockUid(this.getUser()), config.getServerAliasName(), coachMessage};
    }

    /**
     * Returns whether the id may be filtered under the license. When login names are enabled but
     * no identity is known yet, it returns true without counting. Ids ending in "$" or "#" are
     * never counted. An id already counted returns true. A new id is counted only if
     * isLicenseExceeded reports false for the current count after refreshing the license;
     * otherwise it goes into overflowIds and the method returns false.
     */
    public boolean addMonitoredId(String id) {
        boolean allowed = false;
        if(this.userIdentity == null && ProxyClientConnection.loginNameEnabled) {
            allowed = true;
        } else {
            synchronized(LOCK) {
                if(!id.endsWith("$") && !id.endsWith("#")) {
                    if(monitoredIds.contains(id)) {
                        allowed = true;
                    } else {
                        // An overflow id skips the license refresh and stays refused, even if the
                        // license has grown since it was refused.
                        if(!overflowIds.contains(id)) {
                            cfsCfgMaster.refreshLicense();
                            if(config.isLicenseExceeded(monitoredIds.size())) {
                                overflowIds.add(id);
                            } else {
                                monitoredIds.add(id);
                                allowed = true;
                            }
                        }

                    }
                } else {
                    if(logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug("proxyData", "monitoredIdsAdd", "Unauthenticated or computer name, do not count (" + id + ")");
                    }

                    allowed = true;
                }
            }
        }

        if(logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.clientIp, "proxyData", "monitoredIdsAdd", "monitoredIds list(" + monitoredIds.toString() + ")");
        }

        return allowed;
    }

    /**
     * Rate-limited through the shared cfsCfgMaster.licenseEmailSentDate, which moves forward only
     * after a successful send, so a failed send is retried on the next over-license request.
     * Configured credentials equal to "NOT_SET" are passed as null. Every exception is caught and
     * logged, so a mail failure never changes the filtering result.
     */
    private void sendLicenseExceededEmail() {
        try {
            Date now = new Date();
            long elapsed = now.getTime() - cfsCfgMaster.licenseEmailSentDate.getTime();
            // at most one e-mail every three days
            if(elapsed > 259200000L) {
                String product = cfsCfgMaster.licenseFeatures.getProductName();
                StringBuilder subject = new StringBuilder(64);
                subject.append(product).append(" License Exceeded");
                int exceededCount = overflowIds.size();
                StringBuilder body = new StringBuilder(128);
                body.append("Your current license limit is ").append(cfsCfgMaster.getKeyedIdCount()).append(" users. ");
                body.append("The number of monitored users for your ").append(product).append(" license has been exceeded by ").append(exceededCount).append(" users. ");
                body.append("Please note that any users that exceed the license are not being filtered by ").append(product).append(". ");
                body.append("To increase your number of licensed users, please contact Examplesoft Sales.");
                body.append("\n\n");
                body.append("Sales Contact Information\n");
                body.append("Toll-free: 800-555-0100, ext. 3 (U.S. and Canada)\n");
                body.append("Direct: 555-555-0100, ext. 3\n");
                body.append("International: 001-555-555-0100, ext. 3 (outside U.S. and Canada)\n");
                body.append("");
                Defaults mailer = new Defaults(DateFormatter2.parseInt(25, ProxyServer.config.getEmailServerPort()));
                boolean sent = mailer.sendEmail(ProxyServer.config.getEmailServer(), ProxyServer.config.getEmailAddressAdministratorFrom(), ProxyServer.config.getEmailAddressAdministratorTo(), subject.toString(), "", body.toString(), ProxyServer.config.getEmailUsername().equals("NOT_SET")?null:ProxyServer.config.getEmailUsername(), ProxyServer.config.getEmailPassword().equals("NOT_SET")?null:ProxyServer.config.getEmailPassword());
                if(sent) {
                    cfsCfgMaster.licenseEmailSentDate = now;
                } else if(logging.getInstance().perrReady()) {
                    logging.getInstance().perr("proxyData", "sendLicensesExceededEmail", "ERROR: User exceeded license email send failed.");
                }
            }
        } catch (Exception e) {
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr("proxyData", "sendLicensesExceededEmail", "ERROR: User exceeded license email send failed.");
                logging.getInstance().perrStackTrace("proxyData", "sendLicensesExceededEmail", e);
            }
        }

    }

    /**
     * Writes a static field, so the name (and the version set below) changes for every instance at
     * once.
     */
    public void setProductName(String name) {
        productName = name;
    }

    public void setProductVersion(String version) {
        productVersion = version;
    }

    /**
     * Must be called before getDestinationHostname can fall back to the packet map, which is keyed
     * by this IP and port.
     */
    public void setClient(Socket socket) {
        this.clientIp = socket.getInetAddress().getHostAddress();
        this.clientPort = socket.getPort();
    }

    public void setRequest(HttpRequestHeader req) {
        this.request = req;
    }

    public void setResponse(HttpResponseHeader resp) {
        this.response = resp;
    }

    public void setForceInspection(boolean force) {
        this.forceInspection = force;
    }

    /**
     * Reads the user and categoryIndex, so it belongs after the category lookup. With
     * forceInspection set, inspectSsl is false and SslInspectionSettings is not consulted.
     */
    public final boolean updateInspectSsl() {
        if(this.forceInspection) {
            this.inspectSsl = false;
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.clientIp, "proxyData", "checkInspectSSL", "User (" + this.getUser() + ") going to category index (" + this.categoryIndex + ") is inspection? FORCED: " + this.inspectSsl);
            }
        } else {
            this.inspectSsl = !this.forceInspection && SslInspectionSettings.getInstance().shouldInspectKey(this.getUser(), this.categoryIndex);
            if(logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.clientIp, "proxyData", "checkInspectSSL", "User (" + this.getUser() + ") going to category index (" + this.categoryIndex + ") is inspection? " + this.inspectSsl);
            }
        }

        return this.inspectSsl;
    }

    public HttpRequestHeader getRequest() {
        return this.request;
    }

    public HttpResponseHeader getResponse() {
        return this.response;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public String getUserIdentity() {
        return this.userIdentity;
    }

    public String getProductInfo() {
        return this.getProductName() + " - " + this.getProductVersion();
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public int getCategoryIndex() {
        return this.categoryIndex;
    }

    public final BandwidthThrottle getThrottle() {
        return this.throttle;
    }

    public final boolean isInspectSsl() {
        return this.inspectSsl;
    }

    /**
     * Replaces both sets, so all earlier counts and refusals are dropped; the monitored set is
     * presized to the given capacity.
     */
    public static final void initMonitoredSets(int capacity) {
        synchronized(LOCK) {
            monitoredIds = new HashSet<>(capacity);
            overflowIds = new HashSet<>();
        }
    }

    /**
     * Empties both sets, so previously refused ids are checked against the license again on their
     * next request.
     */
    public static final void clearMonitoredSets() {
        synchronized(LOCK) {
            monitoredIds.clear();
            overflowIds.clear();
        }
    }

    /**
     * Reflects only the last getBlockDecision call; reset sets it back to ALLOW.
     */
    public boolean isCoachBlock() {
        return this.lastBlockResult == FilterAction.COACH;
    }

    public void setUser(String domain, String user) {
        if(user == null) {
            this.loginName = null;
            this.userIdentity = null;
        } else {
            StringBuffer buffer = new StringBuffer();
            if(domain != null) {
                buffer.append(domain);
                buffer.append("\\");
            }

            buffer.append(user);
            this.setLoginName(buffer.toString());
        }

    }

    /**
     * The identity that getUser and license counting use is not the raw login; it is whatever
     * cfsCfgMaster.resolvePath returns for it.
     */
    public void setLoginName(String name) {
        this.loginName = name;
        String identity = cfsCfgMaster.resolvePath(this.loginName);
        this.userIdentity = identity;
    }

    /**
     * Recognizes a search engine from the host, extracts search terms from its query parameters
     * and forces safe search, through URL parameters for Google and Yahoo or a cookie rewrite for
     * Bing and Live.
     */
    public static enum SearchEngine {
        GOOGLE,
        YAHOO,
        BING,
        LIVE;

        private final String logSource = "SEARCH_SITES_ENUM";
        /**
         * Patterns in /regex/replacement/flags form. The first sets an existing ADLT value to
         * STRICT, and the second appends an ADLT=STRICT setting to a cookie that has no ADLT at
         * all, so exactly one of them changes any given value.
         */
        private static final StringPatterns cookieRewriter;

        static {
            cookieRewriter = new StringPatterns();
            cookieRewriter.addPattern("/^(.*)ADLT=[A-Z]*(.*)$/$1ADLT=STRICT$2/i");
            cookieRewriter.addPattern("/(^(?:(?!ADLT).)*$)/$1; SRCHHPGUSR=NEWWND=0&ADLT=STRICT/i");
        }

        /**
         * LIVE gets no prefixes, so extractSearchTerms always returns an empty set for it.
         */
        private String[] getParamPrefixes() {
            int ordinal = this.ordinal();
            String[] prefixes;
            if(ordinal == GOOGLE.ordinal()) {
                prefixes = new String[]{"q="};
            } else if(ordinal == YAHOO.ordinal()) {
                prefixes = new String[]{"p=", "command="};
            } else if(ordinal == BING.ordinal()) {
                prefixes = new String[]{"query=", "q="};
            } else if(ordinal == LIVE.ordinal()) {
                prefixes = new String[0];
            } else {
                prefixes = new String[0];
            }

            return prefixes;
        }

        /**
         * Example for GOOGLE: "q=Cats+Dogs&hl=en" is lowercased and "+" becomes "%20", giving
         * "q=cats%20dogs" and "hl=en"; only the first starts with "q=", so the result is {"cats",
         * "dogs"}. Other percent escapes are left undecoded, and a null or empty query gives an
         * empty set.
         */
        public Set<String> extractSearchTerms(String query) {
            HashSet terms = new HashSet();
            if(query != null && !query.isEmpty()) {
                String[] params = query.toLowerCase().replaceAll("\\+", "%20").split("&");
                String[] prefixes = this.getParamPrefixes();

                for(String param : params) {
                    for(String prefix : prefixes) {
                        if(param.startsWith(prefix)) {
                            terms.addAll(Arrays.asList(param.substring(prefix.length()).split("%20")));
                        }
                    }
                }
            }

            return terms;
        }

        /**
         * True means safe search is not yet in the URL: Google is checked for "&safe=strict" and
         * Yahoo for "&vm=r". Bing and Live always return true because their rewrite works on
         * cookies on every request.
         */
        public boolean isSafeSearchAllowed(String url) {
            int ordinal = this.ordinal();
            return ordinal == GOOGLE.ordinal()?url.indexOf("&safe=strict") == -1:(ordinal == YAHOO.ordinal()?url.indexOf("&vm=r") == -1:(ordinal != BING.ordinal() && ordinal != LIVE.ordinal()?false:true));
        }

        public void applySafeSearch(HttpRequestHeader req) {
            String methodName = "";
            int ordinal = this.ordinal();
            if(ordinal == GOOGLE.ordinal()) {
                // Appends to the existing query, which is why applySafeSearch first requires a "?"
                // in the URL.
                req.setFirstLine(req.getMethod() + " " + req.getUrl() + "&safe=strict " + req.getVersion());
                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", "SEARCH_SITES_ENUM", methodName, "Applying " + this.name() + " safe search (" + req.getUrl() + ")");
                }
            } else if(ordinal == YAHOO.ordinal()) {
                // An existing vm=p is changed to vm=r instead of adding a second vm parameter.
                if(req.getUrl().indexOf("&vm=p") != -1) {
                    req.setFirstLine(req.getMethod() + " " + req.getUrl().replace("&vm=p", "&vm=r") + " " + req.getVersion());
                    if(logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", "SEARCH_SITES_ENUM", methodName, "Replacing " + this.name() + " safe search(" + req.getUrl() + ")");
                    }
                } else {
                    req.setFirstLine(req.getMethod() + " " + req.getUrl() + "&vm=r " + req.getVersion());
                    if(logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy("-", "SEARCH_SITES_ENUM", methodName, "Applying " + this.name() + " safe search (" + req.getUrl() + ")");
                    }
                }
            } else if(ordinal == LIVE.ordinal() || ordinal == BING.ordinal()) {
                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", "SEARCH_SITES_ENUM", methodName, "Applying " + this.name() + " safe search (" + req.describeHeaders() + ")");
                }

                // Rewrite cookie headers to force strict adult filtering
                ArrayList headerNames = new ArrayList();
                headerNames.add("Set-Cookie");
                headerNames.add("Cookie");
                Iterator nameIterator = headerNames.iterator();

                while(nameIterator.hasNext()) {
                    String headerName = (String)nameIterator.next();
                    ArrayList rewritten = new ArrayList();
                    Iterator valueIterator = req.getHeaders(headerName).iterator();

                    while(valueIterator.hasNext()) {
                        String value = (String)valueIterator.next();
                        rewritten.add(cookieRewriter.applyReplacements(value));
                    }

                    // All values are collected before the header is removed and re-added in their
                    // original order, so each cookie appears once, rewritten.
                    req.removeHeader(headerName);
                    valueIterator = rewritten.iterator();

                    while(valueIterator.hasNext()) {
                        String value = (String)valueIterator.next();
                        req.addHeader(headerName, value);
                    }
                }

                if(logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-", "SEARCH_SITES_ENUM", methodName, "Applying " + this.name() + " safe search (" + req.getUrl() + ")");
                }
            }

        }

        public static HostInfo.SearchEngine fromUrl(String host) {
            HostInfo.SearchEngine engine = null;
            if(host.indexOf(".google.") != -1) {
                engine = GOOGLE;
            } else if(host.indexOf(".yahoo.") != -1 && !host.startsWith("attach.mail") && host.indexOf("mail.yahoo.") == -1 && host.indexOf("calendar.yahoo.") == -1) {
                engine = YAHOO;
            } else if(host.indexOf(".live.") != -1) {
                engine = LIVE;
            } else if(host.indexOf(".bing.") != -1) {
                engine = BING;
            }

            return engine;
        }
    }

    // Names under which the proxy handlers ask for the request's state.

    public boolean isBlocked(String contentType, String via) {
        return isContentTypeBlocked(contentType, via);
    }

    public String getSite() {
        return getDestinationHostname();
    }
}
