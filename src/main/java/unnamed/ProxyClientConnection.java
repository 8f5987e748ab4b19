/*
 * Serves the browser side of one proxied HTTP exchange. It reads a request header, settles who the
 * user is and whether the request may pass, then opens or reuses a server connection and forwards
 * the request through its paired ProxyServerHandler. onHeaderReady runs the identity checks
 * (client user header, passthrough, bypass rules, Basic or NTLM proxy authentication) and the
 * block decision; on ALLOW it calls onClosed, which rewrites the request and sets up plain,
 * CONNECT-tunnel, TLS-inspected or FTP forwarding. Both sides share one HostInfo holding the
 * request, the user, the hitCount state and the inspection flags, and this class writes the peer's
 * message, buffers and transfers directly. finish logs the hit, then either closes both sockets or
 * resets both sides for the next request on a kept-alive connection.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.bouncycastle.operator.OperatorCreationException;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.ad.adManager;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;

/**
 * Each instance serves one browser socket and owns the server-side peer built in its constructor;
 * both sides read and write through the same HostInfo object held in extra.
 */
public final class ProxyClientConnection extends ProxyConnection {
    /**
     * Tag passed with every log call made from this class.
     */
    private static final String proxyClientTag = "proxyClient";
    /**
     * Header of the current request; newMessage replaces it for each message and also stores it in
     * extra, so the block decision and logging see the same object.
     */
    private HttpRequestHeader request = null;
    /**
     * Static counter shared by all instances; each constructor pre-increments it, so the first
     * connection gets id 1, the second 2, and the peer copies that id.
     */
    private static long connectionCounter = 0;
    /**
     * Raw URL of the request that last drew an authentication challenge. Once a user is known,
     * this URL rather than the later request's is passed to concernedClear, and the field is then
     * cleared; it is also cleared on close.
     */
    private String pendingDomain = null;
    /**
     * User-Agent saved together with pendingDomain and cleared together with it.
     */
    private String pendingUserAgent = null;
    /** Whether the browser asked to keep its connection (before the hop-by-hop headers go). */
    private boolean browserKeepAlive = true;

    /**
     * Static setting shared by every connection. Strict ignores the client user header; only
     * Moderate keeps a failed Basic login as a name with # appended, and any other level sends the
     * blocked page instead.
     */
    public static wc.proxy.ProtectionLevel authMode = wc.proxy.ProtectionLevel.Moderate;
    /**
     * When false, onHeaderReady skips every identity check and lets requests through without a
     * user, and logging uses - or the client IP in place of a login name.
     */
    public static boolean loginNameEnabled = true;
    /**
     * Turns on ipUserCache, which is filled once hitCount is 3 and read to name passthrough and
     * bypassed requests.
     */
    public static boolean cacheUsernames = false;
    public static boolean reuseConnection = true;
    public static boolean bypassEnabled = true;

    /**
     * Shared by all connections, keyed by client IP with the user identity as value.
     */
    public static LruMap<String, String> ipUserCache = new LruMap<>();
    // Register Observer.
    static {
        // Runs once per class load, not once per connection, so a single observer of each kind is
        // registered.
        proxyConfiguration.getInstance().addObserver(new proxyConfigurationObserver());

        // Register SslInspectionSettingsObserver
        proxyConfiguration.getInstance().addObserver(SslInspectionSettings.getInstance());
    }

    public ProxyClientConnection(ProxyWorker selector) {
        super(selector);
        // The id is set before getOpposite runs, so the new server handler copies this same id.
        setConnectionId(++connectionCounter);
        // getOpposite builds the server handler that points back at this connection; the new
        // HostInfo is then given to both sides so they share request and user state.
        peer = getOpposite();
        extra = new HostInfo();
        peer.setExtra(extra);
    }

    /**
     * Requests go through an upstream proxy when the proxy chain is on and its host is set.
     */
    private static boolean isUpstreamProxy() {
        // Both conditions must hold: the chain switch is on and the host is non-empty. For
        // example, the chain on with host "" still sends requests straight to the site.
        return HostInfo.config.useUpstreamProxy() && !HostInfo.config.getUpstreamProxyHost().equals("");
    }

    /**
     * Create and prepare opposite connection.
     * @return AbstractProxyConnection
     */
    @Override
    public ProxyConnection getOpposite() {
        // New server handler on the same worker selector, tied back to this client so either side
        // can drive the other.
        ProxyServerHandler server = new ProxyServerHandler(selector);
        server.setConnectionId(getConnectionId());
        server.setPeer(this);
        server.setRemoteAddress(getRemoteAddress());

        return server;
    }

    /**
     * Connect should never be called for a client connection.
     * Do nothing if it is.
     */
    @Override
    public void handleConnect() {
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().perr(proxyClientTag, "handleConnect", "ERROR: Connect should never be called for client connection. Do nothing.");
        }
    }

    /**
     * Creates the request header for the next message from the client.
     */
    @Override
    public HttpHeader newMessage() {
        // A fresh header for each message, also stored in extra so that filtering and logging read
        // this request.
        request = new HttpRequestHeader();
        extra.setRequest(request);
        return request;
    }

    /**
     * Let server start servicing request.
     * @throws Exception on any failure
     */
    @Override
    public void onRequestComplete() throws Exception {
        // Hands control to the server side so that it starts reading the site's answer.
        peer.handleRead();
    }

    /**
     * If header from client is complete, do following:
     * (1) Build request w/all information
     * (2) Check if we should bypass authentication
     * (3) Identify user
     * (4) Check if valid request
     * @throws Exception on any failure
     */
    @Override
    public void onHeaderReady() throws Exception {
        // Save client socket.
        extra.setClient(channel.getSocket());

        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest", "CLIENT TO PROXY (" + request.describeHeaders() + ")");
        }

        // A request whose destination is this proxy itself would loop back, so it is answered with
        // a not-found page instead of being forwarded.
        if ( extra.isDestinationProxy() ) {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleNewRequest", "USER (" + extra.getUser() + ") IP (" + extra.getClientIp() + ") TRYING TO INFINITE LOOP!");
            }
            peer.message = ProxyUtils.buildResponse("404 Server Not Found", "<HTML><BODY>Could not connect to server</BODY></HTML>", null);
            sendMessage(peer.message);
        } else {
            // challenged turns true when an authentication step or refusal page has already been
            // sent and the request must stop here; bypassed turns true when the user check is
            // skipped.
            boolean challenged = false;
            boolean bypassed = false;

            // Check if already authenticated.
            if (extra.hitCount != 3 && loginNameEnabled && !checkClientUserHeader()) {
                // This block is entered only when no user is settled yet (hitCount is not 3),
                // login names are on and the X-WC-User header was not taken; checkClientUserHeader
                // is evaluated last and sets hitCount to 3 itself when it succeeds.
                String host = StringUtil.getHostName(request.getUrl());

                // Passthrough requests skip authentication. The user becomes the name cached for
                // this client IP when caching is on and a name exists, and otherwise the literal
                // direct.
                if (request.isPassthrough()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest","Allowing bypass of authentication because of passthrough");
                    }
                    bypassed = true;
                    //check if the ipUserCache feature is enabled
                    //and ip has a user associated with it.
                    String user = cacheUsernames ? ipUserCache.get(extra.getClientIp()) : null;
                    if (user != null) {
                        extra.setUser(null, user);
                    }else {
                        extra.setUser(null, "direct");
                    }
                } else {
                    // Bypass rules are matched on the raw URL, the host and the User-Agent. An
                    // already known user is kept; otherwise the cached name or the literal
                    // bypassed is used.
                    bypassed = proxyBypassAuthentication.getInstance().check(request.getRawUrl(), host, request.getHeader("User-Agent"));
                    if (bypassed && extra.getUserIdentity() == null) {
                        //check if the ipUserCache feature is enabled
                        //and ip has a user associated with it.
                        String user = cacheUsernames ? ipUserCache.get(extra.getClientIp()) : null;
                        if (user != null) {
                            extra.setUser(null, user);
                        } else {
                            extra.setUser(null, "bypassed");
                        }
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest", "Using cached username ? (" + (user == null ? "No" : "Yes -> " + user) + ")");
                        }
                    }
                }

                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleNewRequest","Bypassing authentication for(" + request.getUrl() + ") w/ domain (" + host + ") -> (" + bypassed + ")");
                }

                // Just set user as unassigned if not bypassed and continue authentication challenge.
                if (!bypassed && !extra.isDestinationInterface()) {
                    // The user is reset before the challenge, so any identity tested further down
                    // comes from checkProxyAuth. A true result from it means a reply was already
                    // sent.
                    extra.setUser(null, null);
                    challenged = checkProxyAuth();
                }
            }

            // Only settled names are cached: hitCount must be 3 and the identity must not end in #
            // (the marker given to unauthenticated names) or in $. For example, alice is stored
            // for the client's IP but alice# is not.
            if(cacheUsernames && extra.hitCount == 3
                    && !extra.getUserIdentity().endsWith("#")
                    && !extra.getUserIdentity().endsWith("$")) {
                //add user to the ip user cache
                try {
                    // Any Throwable here is logged and swallowed, so a cache failure never stops
                    // the request.
                    ipUserCache.put(extra.getClientIp(), extra.getUserIdentity());
                } catch (Throwable ex) {
                    if ( logging.getInstance().perrReady()) {
                        logging.getInstance().perr(proxyClientTag,"handleNewRequest","ERROR: Unable to add username(" + extra.getClientIp() + "," + extra.getUserIdentity() + ") to cache." + "(" + ex + ")");
                    }
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(proxyClientTag, "handleNewRequest", ex);
                    }
                }
            }

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest", "Auth Status = (" + extra.hitCount + "), bypassed (" + bypassed + "), login name enabled (" + loginNameEnabled + ")");

            }

            // Go on unless challenged and only when a user is known, login names are off, the site is the interface or the request is bypassed.
            if (!challenged && (extra.getUserIdentity() != null || !loginNameEnabled || extra.isDestinationInterface() || bypassed)) {
                // After a challenge, the URL and agent that triggered it are cleared from the
                // concerned list instead of the current request's, and are then forgotten.
                if (pendingDomain != null) {
                    proxyBypassAuthentication.getInstance().concernedClear(pendingDomain, pendingUserAgent);
                    pendingDomain = null;
                    pendingUserAgent = null;
                } else {
                    proxyBypassAuthentication.getInstance().concernedClear(request.getRawUrl(), request.getHeader("User-Agent"));
                }
                wc.utils.policy.FilterAction action = wc.utils.policy.FilterAction.ALLOW;
                // While the worker selector is not running, the block decision is not consulted
                // and the request is allowed.
                if (selector.isRunning()) { action = extra.getBlockDecision();}

                // If coach is enabled and this request was coached, allow request.
                if (action == wc.utils.policy.FilterAction.COACH )  {
                    // A COACH decision turns into ALLOW when this user has already been coached
                    // for this raw URL.
                    if (ProxyCoach.getInstance().isCoached(extra.getUser(), extra.getRequest().getRawUrl())) {
                        if ( logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleNewRequest", "COACH: User ("+ extra.getUser() + ") being allowed to ("+extra.getDestinationHostname()+") because of coaching!");
                        }
                        action = wc.utils.policy.FilterAction.ALLOW;
                    }
                }

                // Any action still not ALLOW is counted as a connection and answered with a block
                // page instead of reaching the site.
                if ( action != wc.utils.policy.FilterAction.ALLOW ) {
                    if ( logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest", "USER ("+ extra.getUser() + ") " + action.toString() + "ed from going to ("+extra.getDestinationHostname()+") by CAT INDEX ("+extra.getCategoryIndex()+")");
                    }
                    ConnectionCounter.getInstance().incrementConnectionCount();
                    // The response version is passed only when the client's message is keep-alive,
                    // and otherwise null.
                    peer.message = ProxyUtils.buildBlockMessage(remoteAddress, request.isConnect(), request.getPath(),
                            extra.getCategoryIndex(), extra.buildBlockPageParams(action),
                            (message.isKeepAlive()) ? message.getVersion() : null, action);
                    sendMessage(peer.message, true);
                } else {
                    if ( logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleNewRequest", "USER ("+ extra.getUser() + ") ALLOWED to ("+extra.getDestinationHostname()+") by CAT INDEX ("+extra.getCategoryIndex()+")");
                    }
                    // Hits are counted here only for sites other than the proxy's own interface,
                    // and only when statistics are enabled.
                    if (null != message && !extra.isDestinationInterface() && stats.isEnabled()) {
                        stats.recordHit(1L);
                    }

                    // onClosed does the forwarding work: it rewrites the request and connects to
                    // the site or to the upstream proxy.
                    onClosed();
                }

            }
        }
    }

    /**
     * Set up the connection from the proxy to the external site
     * and send the client header to it.
     * @throws Exception on any failure
     */
    @Override
    public void onClosed() throws Exception {
        // Strip proxy headers from the request.
        browserKeepAlive = request.isKeepAlive();
        request.removeProxyHeaders();

        // Add proxy authorization info if configured.
        if (HostInfo.proxyAuthHeader != null) {
            // A configured header is added after the strip above, so it is not removed along with
            // the browser's own proxy headers.
            request.addHeader("Proxy-Authorization", HostInfo.proxyAuthHeader);
        }

        if (channel instanceof SslChannelWrapper ) {
            // A request that arrives on a TLS-wrapped browser channel is sent to port 443 on the
            // site.
            request.setPort(443);
        }

        if (request.isConnect()) {
            // This result chooses between tunnel and inspection here; later branches read
            // extra.isInspectSsl.
            boolean inspectSsl = extra.updateInspectSsl();

            // Builds the 200 Connection Established reply for the browser and copies its bytes
            // into this side's output buffer, which is sized exactly to the header.
            peer.message = new HttpResponseHeader();
            peer.message.setFirstLine("HTTP/1.1 200 Connection Established");
            peer.message.addHeader("Via", "1.1 NProxy");
            byte[] headerData = peer.message.toBytes();
            outputBuffer = ByteBuffer.allocate(headerData.length);
            outputBuffer.put(headerData);

            if (!inspectSsl) {
                // The tunnel's transfer sends the header, so nothing waits in the output buffer and
                // the tunnel closes when the site closes.
                outputBuffer = null;
                request.setConnectionClose();
                bodyTransfer = new ContentSecureHandler(remoteAddress, transferChunkSize, message);
                bodyTransfer.attach(this, peer, selector);

                // Both directions become one-way raw transfers that end when a side closes: the
                // reply is marked to close, and one ContentSecureHandler is made for each side.
                peer.message.setConnectionClose();
                peer.bodyTransfer = new ContentSecureHandler(remoteAddress, transferChunkSize, peer.message);
                // Only one of the two is queued: the CONNECT line goes to the upstream proxy, or
                // the local 200 reply goes toward the browser.
                if (isUpstreamProxy()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "PROXY TO UP-STREAM PROXY (" + request.describeHeaders() + ")");
                    }
                    bodyTransfer.appendData(ByteBuffer.wrap(request.getEncodedRequestLine().getBytes("utf-8")));
                } else {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "PROXY TO BROWSER (" + peer.message.describeHeaders() + ")");
                    }
                    peer.bodyTransfer.appendData(ByteBuffer.wrap(peer.message.describeHeaders().getBytes("utf-8")));
                }
            }
        } else if (request.isFtp()) {
            // An FTP request never stays open, and the peer gets a fresh message before its
            // response is set.
            request.setConnectionClose();
            peer.newMessage();
            // Through an upstream proxy, a local 200 reply is prepared and the request line is
            // sent on to the proxy. Otherwise an FtpRelay becomes the server-side transfer and
            // fills peer.message through attachResponse.
            if (isUpstreamProxy()) {
                peer.message = new HttpResponseHeader();
                peer.message.setFirstLine("HTTP/1.1 200 FTP Connection");
                peer.message.addHeader("Via", "1.1 NProxy");
                peer.message.setConnectionClose();

                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress,proxyClientTag,"handleInitiateProxy","PROXY TO UP-STREAM PROXY (" + request.getEncodedRequestLine() + ")");
                }
                peer.outputBuffer =ByteBuffer.wrap(request.getEncodedRequestLine().getBytes("utf-8"));
            } else {
                FtpRelay relay = new FtpRelay(remoteAddress, transferChunkSize, request);
                peer.message = new HttpResponseHeader();
                relay.attachResponse(peer.message);
                peer.bodyTransfer = relay;
            }
        } else {
            // Keep-alive headers depend on the target: addProxyKeepAlive for an upstream proxy,
            // and keepAliveIfHttp10 for a direct site.
            if (isUpstreamProxy()) {
                request.addProxyKeepAlive();
            } else {
                request.keepAliveIfHttp10();
            }

            // Safe search is applied before the request is serialized below, so the bytes that are
            // sent carry the rewrite.
            extra.applySafeSearch(request);

            // Without a body, the whole header is sent at once from the peer's output buffer: the
            // encoded request line for an upstream proxy, the full header bytes for a site.
            if (!request.hasBody()) {
                request.markFinal();
                if (isUpstreamProxy()) {
                    peer.outputBuffer =ByteBuffer.wrap(request.getEncodedRequestLine().getBytes("utf-8"));
                } else {
                    peer.outputBuffer =ByteBuffer.wrap(request.toBytes());
                }
            } else {
                // With a body, a content handler streams the header first and the body after it.
                // Bytes already read past the header sit in inputBuffer and are queued right
                // behind it; for example, the first 100 bytes of a 300-byte POST that arrived
                // together with the header.
                bodyTransfer =getContentHandler();
                if (isUpstreamProxy()) {
                    bodyTransfer.appendData(request.getEncodedRequestLine().getBytes("utf-8"));
                } else {
                    bodyTransfer.appendData(request.describeHeaders().getBytes("utf-8"));
                }
                if (inputBuffer.position() != 0 ){
                    bodyTransfer.appendData(inputBuffer);
                }
            }
        }
        // kickServer stays true for a newly acquired server connection, whose channel must then be
        // set up below; reusing a connection turns it off.
        boolean kickServer = true;


        // Check whether the kept-alive server connection is still usable.
        if (callback != null ) {
            // A non-null callback is the server connection kept from the previous request. It is
            // probed with one read: 0 means open and idle, a positive count is stray data that
            // gets logged and dropped, and -1 (also kept when the read throws) means the
            // connection is unusable.
            int bytesReadFromServer = -1;
            try {
                bytesReadFromServer = peer.channel.read(peer.inputBuffer);

            } catch (Throwable ex){
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().perrStackTrace(proxyClientTag, "handleInitiateProxy", ex);
                }
            }
            if ( bytesReadFromServer > 0) {
                peer.inputBuffer.flip();
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "ERROR: Read (" + bytesReadFromServer + ") while testing if connection is alive. (" + new String(peer.inputBuffer.array(), 0, peer.inputBuffer.limit()) + ")");
                }
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "ERROR: Connection from("+extra.getClientIp()+") user(" + (extra.getLoginName() !=null ? extra.getLoginName() : "N/A") + ") to (" + callback.toString() + "), URL (" + extra.statusText + ")");
                }
                peer.inputBuffer.clear();
            }
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "Old connection (" + callback.toString() + ") has read (" + bytesReadFromServer + ")");
            }
            // The old connection is kept only when the probe read 0 bytes and it goes to the same
            // host and port; otherwise it is released and a new one is acquired below.
            if ( bytesReadFromServer != 0 || ! callback.isSameDestination(request.getHostname(), request.getPort())) {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleInitiateProxy","closing previous keep-alive connection to (" + callback.toString() + ") and opening a new one to(" + request.getHostname() + ":" + request.getPort() + ")");
                }
                // Releasing hands the socket back to the connection manager, and the null callback
                // forces the acquire below.
                proxyThreads.getInstance().connectionManagerGet().release(peer.channel.getChannel());
                peer.channel = null;
                callback = null;
            }
        }

        if (callback == null) {
            if ( isUpstreamProxy() ) {
                  // acquire gets the upstream proxy's or the site's address plus the POST flag and
                  // the throttle. A null result means no connection was made and leads to onIdle.
                  callback = proxyThreads.getInstance().connectionManagerGet().acquire(this, HostInfo.config.getUpstreamProxyHost(), HostInfo.config.getUpstreamProxyPort(), request.isPost(), extra.getThrottle());
            } else {
                callback = proxyThreads.getInstance().connectionManagerGet().acquire(this, request.getHostname(), request.getPort(), request.isPost(), extra.getThrottle());
            }
        } else {
            // A reused connection keeps its channel; only the bandwidth cap is refreshed to this
            // request's throttle.
            kickServer = false;
            callback.getChannelWrapper().setBandwidthCap(extra.getThrottle());
        }

        if (callback != null ) {
            if ( kickServer ) {
                // An inspected CONNECT speaks TLS to the site, so the raw pooled channel is
                // wrapped with an engine from createEngine(true).
                if (extra.isInspectSsl() && request.isConnect()) {
                    peer.channel = new SslChannelWrapper(callback.getChannelWrapper(), proxyThreads.getInstance().createEngine(true));
                } else {
                    peer.channel = callback.getChannelWrapper();
                }
            }


            if ( isUpstreamProxy() ) {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "PROXY TO UP-STREAM PROXY (" + request.getEncodedRequestLine() + ")");
                } else if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress,proxyClientTag,"handleInitiateProxy","PROXY TO SITE (" + request.describeHeaders() + ")");
                }
            }

            // If the TCP connect has not finished, the peer is registered for OP_CONNECT and
            // serverWaiting records this; the attach and start steps below do not run in this
            // call.
            if ( peer.channel.getChannel().isConnectionPending()) {
                if ( logging.getInstance().pproxyReady() ) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "Wait for  connection to (" + request.getHostname() + ") at port (" + request.getPort() + ") w/ OP_CONNECT.");
                }
                selector.register(peer, peer.channel.getChannel(), SelectionKey.OP_CONNECT);
                serverWaiting = true;
            } else {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "Connected to (" + request.getHostname() + ") at port (" + request.getPort() + ").");
                }

                // The peer's transfer carries data from the site toward the browser, and this
                // side's carries the queued request toward the site.
                if ( peer.bodyTransfer != null )   {
                    peer.bodyTransfer.attach(peer, this, selector);
                }
                if (bodyTransfer != null) {
                    bodyTransfer.attach(this, peer, selector);
                }

                // What starts the exchange depends on the request type. FTP through an upstream
                // proxy writes from this side, while direct FTP lets the relay read. An inspected
                // CONNECT first waits for the site's TLS work, and a plain tunnel registers one
                // side for reading while the other writes.
                if ( request.isFtp() ) {
                    if (isUpstreamProxy()) {
                        handleWrite();
                    } else {
                        peer.handleRead();
                    }
                } else if ( request.isConnect()) {
                    if ( extra.isInspectSsl()) {
                        // The log treats a nonzero result as secure communication not done; in
                        // that case the peer is registered with the value -4 and this call stops
                        // there.
                        int result = peer.channel.readLimitFor(0);
                        if ( result != 0 ) {
                            if (logging.getInstance().pproxyReady()) {
                                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "Secure communication not done(" + result +"). Registering opposing! (" + (-4) + ")");
                            }
                            selector.register(peer, peer.channel.getChannel(), -4);
                        } else {
                            handleWrite();
                        }
                    } else {
                        // Upstream: the server channel is read for the proxy's reply while this
                        // side writes the CONNECT line. Direct: the browser is read for tunnel
                        // data while the peer writes the queued 200 reply.
                        if (isUpstreamProxy()) {
                            selector.register(peer, peer.channel.getChannel(), SelectionKey.OP_READ);
                            handleWrite();
                        } else {
                            selector.register(this, channel.getChannel(), SelectionKey.OP_READ);
                            peer.handleWrite();
                        }
                    }
                } else {
                    // Plain HTTP continues with handleWrite on this side.
                    handleWrite();
                }
            }
        } else {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleInitiateProxy", "ERROR: Could not connect to site.");
            }
            // With no connection, the browser gets the not-found page from onIdle.
            onIdle();
        }
    }

    /**
     * Called when the final piece of information has been written.
     * @throws Exception on any failure
     */
    @Override
    public void finish() throws Exception {
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","Finished writing last piece of information. Log and wrap up request.");
        }

        // The hit is logged before any close or reset, while the request and peer.message still
        // describe this exchange.
        logHit(request, (HttpResponseHeader) peer.message);

        // Both sides must want keep-alive, the site's response and the browser's original request;
        // if either does not, both sockets are closed.
        if ( ! peer.message.isKeepAlive() || ! browserKeepAlive ) {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","This request was not keep-alive, so close socket channel.(" + request.getMethod() + " " + request.getUrl() + ")");
            }
            closeChannel();
        } else {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","This request was keep-alive, so clear header info and register for new read.(" + request.getMethod() + " "+request.getUrl()+"): " + channel);
            }

            // forceAllow works once: it is cleared and the site connection is dropped, so the next
            // request acquires a new one.
            if ( extra.forceAllow ) {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","Closing site " + "europa.eu");
                }
                extra.forceAllow = false;
                closeServer(true);
            }

            // After the 200 reply for an inspected CONNECT, the browser side switches to TLS. A
            // server context is built from the site's certificate, and the browser channel is
            // wrapped in a server-mode engine with every supported cipher suite enabled.
            if (extra.isInspectSsl() && request.isConnect()) {

                try {
                    SSLEngine serverEngine;
                    Certificate  cert = peer.channel.getPeerCertificate();
                    if (cert instanceof X509Certificate){
                        X509Certificate x509Certificate = (X509Certificate)cert;

                        SSLContext ctx = SslContextFactory.getInstance().createServerSSLContext(proxyThreads.getInstance().certHandlerGet(), x509Certificate);

                        serverEngine = ctx.createSSLEngine();
                        serverEngine.setUseClientMode(false);
                        serverEngine.setEnabledCipherSuites(serverEngine.getSupportedCipherSuites());

                        channel = new SslChannelWrapper(channel, serverEngine);
                    }else{
                        // A certificate that is not X.509 takes the same fallback path as a failed
                        // setup.
                        throw new TunnelRequiredException("Peer Certificate was not an X509Certificate, requesting to tunnel this connection.");
                    }
                } catch (NoSuchAlgorithmException | OperatorCreationException | IOException | CertificateException | NoSuchProviderException | KeyStoreException | UnrecoverableKeyException | KeyManagementException | TunnelRequiredException ex) {
                    //Downgrade to ssl-tunnel.
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(proxyClientTag, "handleFinish", ex);
                    }
                    // On failure, the site connection is closed, the peer is reset and
                    // forceInspection is set before onClosed runs the CONNECT setup again.
                    // Returning here keeps the normal reset below from undoing that work.
                    closeServer(true);
                    peer.reset();
                    extra.setForceInspection(true);
                    onClosed();
                    return;
                }

            } else if ( peer.channel instanceof SslChannelWrapper) {
                // A TLS server channel with work still pending (a nonzero result) resets both
                // sides and registers the peer with the value -1, instead of reading the next
                // request now.
                int result = peer.channel.readLimitFor(0);
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","Cleaning Secure Connection To Server Returned: " + result);
                }
                if ( result != 0 ) {
                    reset();
                    peer.reset();
                    if ( logging.getInstance().pproxyReady() ) {
                        logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleFinish","Secure handshaking not done(" + result +"). Registering opposing! (" + (-1) + ")");
                    }
                    selector.register(peer, peer.channel.getChannel(), -1);
                    return;
                }
            }


            // Normal keep-alive path: both sides are reset, then the browser channel is read for
            // its next request.
            reset();
            peer.reset();
            handleRead();
        }
    }

    /**
     * If this connection needs to be closed, then close all channels,
     * free up buffers and set to inactive.
     */
    @Override
    public void closeChannel() {
        // Closing the browser always forces the site connection to close as well.
        setBrowserSide(true);
    }

    /**
     * Close site connection.
     */
    public void closeServer(boolean forceClose) {
        // Only the site side is dropped: its channel returns to the connection manager and
        // callback is cleared, so the next request acquires a fresh connection while the browser
        // channel stays open.
        String method = "handleCloseServer";
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag, method, "Close server ONLY!");
        }
        if ( peer.channel != null ) {
            selector.setSessionFlag(peer, forceClose);
            proxyThreads.getInstance().connectionManagerGet().release(peer.channel.getChannel());
            peer.channel = null;
        }
        callback = null;
    }

    /**
     * Closes both sides. A TLS server channel is closed directly, while a plain one is released to
     * the connection manager. The browser channel is then closed with any error ignored, both
     * sides are reset, and pending challenge data is cleared.
     */
    @Override
    public void setBrowserSide(boolean forceClose) {
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleClose", "Client is closing, so close server as well.");
        }
        if ( peer.channel != null ) {
            selector.setSessionFlag(peer, forceClose);

            if ( peer.channel instanceof SslChannelWrapper) {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-",proxyClientTag,"handleClose","CLOSING: Server Connection to (" + peer.channel.getChannel().socket().getLocalSocketAddress().toString() + "/" + peer.channel.getChannel().socket().getRemoteSocketAddress().toString() + ")");
                }
                try {
                    peer.channel.close();

                } catch ( Exception ex ) {
                } finally {
                    peer.channel = null;
                }

            } else {
                proxyThreads.getInstance().connectionManagerGet().release(peer.channel.getChannel());
            }
            peer.channel = null;
        }
        callback = null;

        try {
            if ( channel != null ) {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy("-",proxyClientTag,"handleClose","CLOSING: Client Connection to (" + channel.getChannel().socket().getLocalSocketAddress().toString() + "/" + channel.getChannel().socket().getRemoteSocketAddress().toString() + ")");
                }
                selector.setSessionFlag(this, forceClose);
                channel.close();
            }
        } catch ( Throwable ex ) {
        }
        channel = null;

        peer.reset();
        reset();
        if ( pendingDomain != null ) {
            pendingDomain = null;
            pendingUserAgent = null;
        }
    }

    /**
     * Called when proxying the request failed; closes the connection.
     * @throws Exception on any failure
     */
    @Override
    public void onStart() throws Exception {
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress,proxyClientTag,"handleFailed","ERROR: Proxying request");
        }
        // A failed proxy attempt drops both connections instead of sending a reply to the browser.
        closeChannel();
    }

    /**
     * Takes the login name from the client's user header, if present. The header carries no
     * credentials, so the name is kept as an unauthenticated one (# appended), as a basic login
     * that does not authenticate is in moderate mode; in strict mode the header is not used.
     * @return true if the header was used
     */
    private boolean checkClientUserHeader() throws Exception{
        String user;
        String encodedUser;
        boolean returnValue = false;
        encodedUser = request.getHeader("X-WC-User");
        if (encodedUser != null && authMode != wc.proxy.ProtectionLevel.Strict) {
            // For example, a decoded name alice is stored as alice#, and hitCount 3 marks the user
            // as settled for onHeaderReady.
            user = utilBase64.decode(encodedUser, true);
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleFilterlyClientUser", "Filterly Client user found: (" + user + "), decrypted: [" + user + "].");
            }
            extra.setLoginName(user + "#");
            extra.hitCount=3;
            returnValue=true;
        }
        return returnValue;
    }

    /**
     * Find and prepare for user identity.
     * @throws Exception on any failure
     */
    private boolean checkProxyAuth() throws Exception{
        // The result becomes challenged in onHeaderReady: true means a reply was already sent and
        // the request goes no further. The scheme is the text before the first space, for example
        // Basic from a header of Basic followed by a token; with no space it stays empty and is
        // refused as NOT_SUPPORTED.
        String proxyAuth = request.getHeader("Proxy-Authorization");
        boolean logRecord;
        if ( proxyAuth != null ) {
            String method = "";
            int pos = proxyAuth.indexOf(' ');
            if ( pos != -1 ) {
                method = proxyAuth.substring(0, pos);
            }

            // Scheme names match in any letter case; NTLM and Basic each have a handler, and any
            // other scheme gets the blocked page.
            if ( method.equalsIgnoreCase("ntlm") ) {
                logRecord = handleNtlmAuth(proxyAuth);

            } else if ( method.equalsIgnoreCase("basic") ) {
                logRecord = handleBasicAuth(proxyAuth);

            } else {
                sendBlockedPage("NOT_SUPPORTED: " + method);
                logRecord = true;
            }
        } else {
            // A request with no Proxy-Authorization header at all starts the challenge.
            sendAuthRequest();
            logRecord = true;
        }
        return logRecord;
    }

    /**
     * Tell client we don't have user identity for this request.
     * @throws Exception on any failure
     */
    private void sendAuthRequest() throws Exception {
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag, "sendInitialAuthenticationRequest", "Received Initial Request("+extra.getClientIp()+"), Sending Request For Authentication");
        }
        pendingDomain = request.getRawUrl();
        pendingUserAgent = request.getHeader("User-Agent");


        peer.message = ProxyUtils.buildAuthRequired(request.getVersion(), request.getVersionNumber(), HostInfo.config.getOrganizationName(), request.isKeepAlive());
        if ( logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(remoteAddress, proxyClientTag,"sendInitialAuthenticationRequest", "Authentication status (" + extra.hitCount + ")");
        }
        // hitCount 1 records that a challenge is outstanding; the auth-required reply is built
        // from the request's version and keep-alive wish and the configured organization name.
        extra.hitCount = 1;
        sendMessage(peer.message);
    }

    /**
     * Handle basic authentication when requested.
     * @param proxyAuth Proxy authorization header
     * @throws Exception on any failure
     */
    private boolean handleBasicAuth(String proxyAuth) throws Exception {
        boolean blocked = false;
        int pos = proxyAuth.indexOf(' ');
        String clearText = "";
        if ( pos != -1 && proxyAuth.length() > pos) {
            // Everything after the first space is decoded, then split at the first colon; for
            // example, alice:pw:x gives user alice and password pw:x. Without a colon, both stay
            // null and are still passed to authenticate.
            clearText = utilBase64.decode( proxyAuth.substring(pos+1, proxyAuth.length()) );

            String userName = null;
            String password = null;
            pos = clearText.indexOf(':');
            if ( pos != -1 && clearText.length() > pos ) {
                userName = clearText.substring(0, pos);
                password = clearText.substring(pos + 1, clearText.length());
            }

            RequestTimer timer = new RequestTimer();
            boolean authenticated = adManager.getInstance().authenticate(userName, password);
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleBasicAuthentication", "authenticated = " + authenticated + ", took " + timer.describe() + ".");
            }
            // A verified name is used as it is. A failed one is kept with # in Moderate mode;
            // otherwise the blocked page is sent and true is returned, so the request stops.
            if ( authenticated ) {
                extra.setUser(null, userName);
                extra.hitCount = 3;
            } else {
                if(authMode == wc.proxy.ProtectionLevel.Moderate){
                    // append # to the user name.
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(proxyClientTag, "handleBasicAuthentication", "Unauthenticated username adding # to (" + userName + ")");
                    }
                    extra.setUser(null, userName+"#");
                    extra.hitCount = 3;
                }else{
                    sendBlockedPage(userName);
                    blocked = true;
                }
            }
        } else {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "handleBasicAuthentication", "went into else in handleBasic");
            }
            sendAuthRequest();
        }
        return blocked;
    }
    /**
     * Drives the NTLM exchange. A negotiate message gets a challenge with 8 fresh random bytes,
     * hitCount 2 and a true result. An authenticate message sets domain and user from its fields
     * and returns false, and any other message restarts the exchange with sendAuthRequest.
     */
    private boolean handleNtlmAuth(String proxyAuth) throws Exception {
        boolean blocked = false;

        AuthMessage msg = AuthMessage.fromBase64( proxyAuth.substring(5) );   // 5 = "ntlm ".length()
        if ( msg instanceof NtlmNegotiateMessage ) {
            NtlmChallengeMessage challenge = new NtlmChallengeMessage();

            challenge.setTargetName(HostInfo.config.getCacheEnabled());
            challenge.setDomainName(HostInfo.config.getCacheEnabled());
            challenge.setServerName(HostInfo.config.getDefaultPoolSize());
            challenge.setDnsHostName(HostInfo.config.getDnsHostNameFlag());
            challenge.setDnsDomainName(HostInfo.config.getDnsDomainEnabled());
            byte[] serverChallenge = new byte[8]; // the 8-byte server challenge the type 2 message carries
            new java.security.SecureRandom().nextBytes(serverChallenge);
            challenge.setChallenge(serverChallenge);
            peer.message  = ProxyUtils.buildNtlmAuthRequired(request.getVersion(), request.getVersionNumber(), challenge.toBase64String(), request.isKeepAlive());
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(remoteAddress, proxyClientTag,"handleNtmlAuthentication", "Authentication status (" + extra.hitCount + ")");
            }
            // hitCount 2 marks the challenge as sent, and returning true stops this request until
            // the browser answers with its authenticate message.
            extra.hitCount = 2;
            sendMessage(peer.message);

            blocked = true;
        } else if ( msg instanceof NtlmAuthenticateMessage ) {
            NtlmAuthenticateMessage ntlmAuth = (NtlmAuthenticateMessage) msg;
            extra.setUser(ntlmAuth.getDomain(), ntlmAuth.getUsername());
            // If no identity results, the user falls back to bypassed and hitCount is left as it
            // was; only a found identity sets hitCount to 3.
            if ( extra.getUserIdentity() == null ) {
                extra.setUser(null, "bypassed");
            } else {
                if ( logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(remoteAddress,proxyClientTag,"handleNtmlAuthentication", "Found Login from authStatus 3: (" + extra.getUserIdentity() + ")");
                }
                extra.hitCount = 3;
            }
        } else {
            if ( logging.getInstance().pproxyReady()) {
                logging.getInstance().perr(proxyClientTag, "handleNtmlAuthentication", "ERROR: Unknown message type!");
            }
            sendAuthRequest();
            blocked = true;
        }

        return blocked;
    }

    /**
     * Send content restricted page.
     * @param user User name
     * @throws Exception on any failure
     */
    public void sendBlockedPage(String user) throws Exception {
        String restriction = "HTTP 403 Forbidden";
        // The three values fill placeholders {0}, {1} and {2} of the page in this order: user,
        // URL, reason.
        Object[] params = {user, request.getUrl(), restriction};
        peer.message = ProxyUtils.buildPageResponse("HTTP/1.0 403 Forbidden", "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>Filterly denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>", params, ((message.isKeepAlive()) ? message.getVersion() : null));

        // The sequence is 500000 plus the category index, for example 500012 for category 12;
        // logHit records it with the hit.
        peer.message.setSequence(""+(500000+extra.getCategoryIndex()));
        sendMessage(peer.message);
    }

    /**
     * Sends a not-found page when the site could not be reached.
     * @throws Exception on any failure
     */
    @Override
    public void onIdle() throws Exception {
        String url = request.getUrl();

        Object[] params = {url};
        peer.message = ProxyUtils.buildPageResponse("HTTP/1.0 404 Not Found", "<HTML><HEAD><TITLE>Corvane Proxy: Not Found</TITLE></HEAD><BODY><H1>Not Found</H1><BR>ERROR: Could not connect to {0}.</BODY></HTML>", params, ((message.isKeepAlive()) ? message.getVersion() : null));
        peer.message.setSequence(""+(500000+extra.getCategoryIndex()));

        // For a CONNECT, both tunnel transfers are closed and dropped, so that only the error page
        // goes to the browser.
        if ( request.isConnect() ) {
            if ( peer.bodyTransfer != null ) {
                peer.bodyTransfer.close();
            }
            if ( bodyTransfer != null ) {
                bodyTransfer.close();
            }
            peer.bodyTransfer = null;
            bodyTransfer =null;
        }

        sendMessage(peer.message);
    }



    /**
     * After a request has been completed, do whatever logging is required.
     * @param req HTTP Request Header
     * @param resp HTTP Response Header
     */
    private void logHit(HttpRequestHeader req, HttpResponseHeader resp) {
        // Status 407 marks the proxy's own authentication step: host registration and statistics
        // are skipped, and the hit reaches only the real-time log, marked with a (407) suffix.
        String status = resp.getStatusCode();
        boolean proxyAuthRequired = status.equals("407");

        if ( ! proxyAuthRequired ) {
            registerClientHost();

            if (!extra.isDestinationInterface() && stats.isEnabled()) {
                stats.recordStatus(status);
            }

        }

        // A 401 from the site adds its host to the concerned list with reason SITE_AUTHENTICATION,
        // unless the bypass rules already cover that host.
        if ( status.equals("401") ) {
            String siteUser = StringUtil.getHostName(request.getRawUrl());
            if ( ! proxyBypassAuthentication.getInstance().check(siteUser, siteUser, "") ) {
                proxyBypassAuthentication.getInstance().concernedAdd(siteUser,null, ProxyBypassEntry.DisabledReason.SITE_AUTHENTICATION);
            }
        }

        // Kept for the connection-probe error message that onClosed logs on a later request.
        extra.statusText = req.getUrl();

        // The remaining logging runs only when selector.isClosed() returns true.
        if (!selector.isClosed()) { return; }

        // Don't even do any work if we are not going to use the information.
        if ( (HostInfo.config.isLoggerDisabled() && ! logging.getInstance().hasRtmWebActive()) ) {
            return;
        }

        String userName;
        if ( loginNameEnabled && extra.getLoginName() != null ) {
            userName = extra.getLoginName();
        } else {
            userName = "-";
        }

        //get the encode URL string
        String encodedURI = req.getUrl();

        /*No matter what Request type, If Request originates from SSL port, we want to log the protocol as https.*/
        if (channel instanceof SslChannelWrapper) {
            if (encodedURI.startsWith("http:")) {
                encodedURI = "https" + encodedURI.substring(4);
            }
        }

        // The logged size is the response Content-Length plus any request Content-Length; for
        // example, 1200 + 300 gives 1500.
        Long contentBytes = DateFormatter2.parseLong(0L, resp.getHeader("Content-Length"));


        /*If Request contains content, add it to the content-length . */
        String requestContent = req.getHeader("Content-Length");
        if (requestContent != null) {
            if (logging.getInstance().psapReady()) {
                logging.getInstance().psap(proxyClientTag, "logHit", "Request has POST content: " + requestContent);
            }
            contentBytes += DateFormatter2.parseLong(0L, requestContent);
        }
        if (contentBytes > 0) {
            // Positive totals are added to the per-user counter, keyed by login name when names
            // are on and otherwise by client IP.
            ConnectionCounter.getInstance().addValue((loginNameEnabled && extra.getLoginName() != null ? extra.getLoginName() : extra.getClientIp()), contentBytes);
        }

        LogRecord vector = new LogRecord(Level.INFO, proxyClientTag + "::logHit");

        // Thirteen fields in a fixed order. Index 1 is the user name, which the 407 branch below
        // edits, and the time is the LogRecord's creation time.
        Object[] record = new Object[]{ extra.getClientIp(), userName, vector.getMillis(), extra.getCategoryIndex(), req.getMethod(), encodedURI, req.getVersion(), status, "" + contentBytes, resp.getHeader("Content-Type"), resp.getSequence(), extra.isDestinationInterface(), req.getHeader("User-Agent") };
        vector.setParameters(record);

        if ( ! proxyAuthRequired ) {
            logging.getInstance().addProxyLog(vector);
            logging.getInstance().addRtmWebLog(vector);
        } else {
            if ( logging.getInstance().pminReady()) {
                // A 407 hit goes only to the real-time web log, with (407) after the user name,
                // and only when pminReady is true.
                record[1] = record[1] +"(407)";
                logging.getInstance().addRtmWebLog(vector);
            }
        }

        if ( logging.getInstance().psapReady() ) {
            // Builds one readable line: client IP, user, the quoted method, URI and version, then
            // status, bytes, content type and the quoted agent.
            StringBuffer buf = new StringBuffer();
            buf.append(extra.getClientIp());
            buf.append(" ");
            buf.append(userName);
            buf.append(" ");

            buf.append("\"");
            buf.append(req.getMethod());
            buf.append(" ");
            buf.append(encodedURI);
            buf.append(" ");
            buf.append(req.getVersion());
            buf.append("\"");

            buf.append(" ");

            buf.append(resp.getStatusCode());
            buf.append(" ");
            buf.append(contentBytes);
            buf.append(" ");

            buf.append(resp.getHeader("Content-Type"));
            buf.append(" ");

            buf.append("\"");
            buf.append(req.getHeader("User-Agent"));
            buf.append("\"");
            if (logging.getInstance().pproxyReady()){
                logging.getInstance().pproxy(remoteAddress, proxyClientTag, "logHit", buf.toString());
            }
        }

    }

    /**
     * If we are resolving login names, then make sure resolved name is in database.
     */
    private void registerClientHost() {
        String clientName ;
        if ( loginNameEnabled && extra.getLoginName() != null ) {
            // Logged-in users are registered under their resolved path, and everyone else under
            // the client IP.
            clientName = cfsCfgMaster.resolvePath(extra.getLoginName());
        } else {
            clientName = extra.getClientIp();
        }

        // An unknown name becomes a group entry with uid 0 under the ungrouped parent, added right
        // away by running AddGroupOperation on this thread.
        if ( !ListMatcher.hasEntry(clientName) ) {
            GaiRecord entry = new GaiRecord();
            entry.put("name", clientName);
            entry.put("uid",""+0);
            entry.put("parentName", ListMatcher.getUngroupedName());
            entry.put("parentUid", "" + ListMatcher.getUngroupedId());
            entry.put("fullname", "-");

            AddGroupOperation addGroup = new AddGroupOperation(entry);
            addGroup.run();

            // When web filtering is licensed, a protocol-block job for blockprotocols.cfg is
            // queued, unless a job with the gai label is already waiting.
            if ( cfsCfgMaster.licenseFeatures.isWebFilterEnabled() && ! jobQueue.getInstance().isJobEnqueued(JobLabels.gaiLabel())) {
                BlockProtocolJob protJob = new BlockProtocolJob(JobLabels.systemLabel(), utilProductPaths.createDbPath("blockprotocols.cfg"));
                jobQueue.getInstance().enqueue(protJob, true);
            }
        }

    }

    /**
     * Tells whether output is pending.
     * @return true if an output buffer is set
     */
    @Override
    public boolean isKeepAlive() {
        // True while this side has a buffer to send, such as the CONNECT reply; no Connection
        // header is read here.
        return outputBuffer != null;
    }

    /**
     * Sets the output buffer.
     * @param value Byte Buffer to set
     */
    @Override
    public void sendBuffer(ByteBuffer value) {
        // Replaces any buffer set before, rather than adding to it.
        outputBuffer = value;
    }
}
