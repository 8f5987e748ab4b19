package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProperties;

public class ProxyUtils {

    private static final String LOG_TAG = "proxyUtils";

    /* Response Strings to represent various messages */
    public static final String REDIRECT_STATUS = "HTTP/1.0 302 Temporary Move";
    public static final String REDIRECT_PAGE = "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>SiteGuard denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>";
    public static final String BAD_REQUEST_STATUS = "HTTP/1.0 400 Bad Request";
    public static final String BAD_REQUEST_PAGE = "<HTML><HEAD><TITLE>Examplesoft Proxy: Bad Request</TITLE></HEAD><BODY><H1>Bad Request</H1><BR>Error: Could not determine destination.<BR><PRE>{0}.</PRE></BODY></HTML>";
    public static final String FORBIDDEN_STATUS = "HTTP/1.0 403 Forbidden";
    public static final String FORBIDDEN_PAGE = "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>SiteGuard denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>";
    public static final String NOT_FOUND_STATUS = "HTTP/1.0 404 Not Found";
    public static final String NOT_FOUND_PAGE = "<HTML><HEAD><TITLE>Examplesoft Proxy: Not Found</TITLE></HEAD><BODY><H1>Not Found</H1><BR>ERROR: Could not connect to {0}.</BODY></HTML>";
    public static final String SERVER_ERROR_STATUS = "HTTP/1.0 500 Server Error";
    public static final String SERVER_ERROR_PAGE = "<HTML><HEAD><TITLE>Examplesoft Proxy: Internal Server Error</TITLE></HEAD><BODY><H1>Internal Server Error</H1><BR>ERROR: The requested site's server experienced errors that preven it from completing the request.<BR><PRE>{0}</PRE>.</BODY></HTML>";

    public static final String BANNER_AD_PAGE = "<HTML><BODY><B>SiteGuard</B>ed Banner/Ad</BODY></HTML>";
    public static final String SEARCH_TERM_PAGE = "<HTML><BODY><B>SiteGuard</B>ed Search Term</BODY></HTML>";
    public static final String EXTENSION_PAGE = "<HTML><BODY><B>SiteGuard</B>ed {0} Extension</BODY></HTML>";
    public static final String CONTENT_PAGE = "<HTML><BODY><B>SiteGuard</B>ed {0} Content</BODY></HTML>";

    /**
     * Looks up in the PolicyManager for the user's policy block parameters.
     * Returns the block action that the user should take if the site is
     * blocked based on their current policy. Note that when blocked, users
     * can possibly be redirected to a site and must get a fully qualified
     * name for the integer index.
     *
     * @param origin - origin tag used for logging
     * @param dstName - name of the user whose block policy is used
     * @param dstFqn - fully qualified name of site user is visiting
     * @param catIndex - category index determined for the site
     * @return
     */
    public wc.utils.policy.FilterAction checkCategoryBlocked(String origin, String dstName, String dstFqn, int catIndex) {

        // The user's label picks the block policy; a missing policy falls back to the Default
        // startup policy.
        String blockPolicyName = ListMatcher.getLabelByName(dstName);

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(origin, LOG_TAG, "isBlocked",
                    "Checking user (" + dstName + ") going to (" + dstFqn
                    + ") and categoryIndex (" + catIndex + ") with block policy ("
                    + blockPolicyName + ")");
        }

        /* --
         * Get the user policy and determine the blocking set.
         */
        policyDataBlock policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getPolicy("BLOCK", blockPolicyName);
        
        /* -
         * In the event that the block policy was not found, just assume the
         * Default policy.
         */
        if (policyBlock == null) {
            policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        }

        /* -
         * Check the policy for the current site visited and the category 
         * determined for the site.
         */
        wc.utils.policy.FilterAction blockAction = policyBlock.isCategoryBlocked(catIndex, dstFqn);

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(origin, LOG_TAG, "isBlocked",
                    "Checking user (" + dstName + "), catIndex (" + catIndex
                    + "), isBlocked(" + blockAction.toString() + ")");
        }

        /* ------
         * Return the block action that the user should take if the site is 
         * blocked based on their current policy. Note that when blocked, users 
         * can possibly be redirected to a site and must get a fully qualified 
         * name for the integer index.
         */
        return blockAction;
    }

    /**
     * Checks the blocked content-type and cetegorization against the current
     * user's policy.  Returns true/false if the user is not permitted to 
     * visit this content.
     * 
     * @param origin
     * @param contentType
     * @param xAcsRecord
     * @param userName
     * @param uidCategory
     * @return 
     */
    public boolean isContentBlocked(String origin, String contentType, String xAcsRecord, String userName, Integer uidCategory) {
        // Without a content type the method returns false and no policy is read.
        boolean blocked = false;

        /* -
         * Ensure that we actually have a content type to check against before
         * continuing w/ policy check.
         */
        if (contentType != null) {
            String altBlockPolicyName = ListMatcher.getAltLabelByName(userName);

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "isContentBlocked",
                        "Checking user (" + userName + ") going to content-type("
                        + contentType + ") with block policy ("
                        + altBlockPolicyName + ") and category ("
                        + uidCategory + ") and via record of ("
                        + xAcsRecord + ")");
            }

            /* --
             * Get the user policy and determine the blocking set.
             */
            policyDataBlockContent contentBlock = (policyDataBlockContent) PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", altBlockPolicyName);

            /* -
             * In the event that the block policy was not found, just assume 
             * the Default policy.
             */
            if (contentBlock == null) {
                contentBlock = (policyDataBlockContent) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
            }

            /* -
             * Check the policy for the current site visited and the category 
             * determined for the site.
             */
            blocked = contentBlock.isContentTypeBlocked(contentType, uidCategory);

            // The anonymous proxy check runs only when the content type did not already block.
            if (blocked) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "isContentBlocked",
                            "Checking user (" + userName + "), content-type ("
                            + contentType + "), isBlocked(" + blocked + ")");
                }
            } else if(contentBlock.isAnonymousProxyBlocked(xAcsRecord)) {
                /* -
                 * Check if the anonymous proxy flag is set in the policy, and
                 * whether or not our current X-ACS content has an anonymous 
                 * proxy value.
                 */
                blocked = true;

                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "isContentBlocked",
                            "Checking user (" + userName + "), via record ("
                            + xAcsRecord + "), isBlocked(" + blocked + ")");
                }                
            }
        }

        return blocked;
    }

    /**
     * Checks the extension and categorization against the current users policy.
     * Returns true/false if the user is not permitted to access this 
     * extension.
     * 
     * @param origin
     * @param extension
     * @param userName
     * @param uidCategory
     * @return 
     */
    public boolean isExtensionBlocked(String origin, String extension, String userName, Integer uidCategory) {
        // Without an extension the method returns false and no policy is read.
        boolean blocked = false;

        /* -
         * Ensure that we actually have an extension to check against before
         * continuing w/ policy check.
         */
        if (extension != null) {
            String altBlockPolicyName = ListMatcher.getAltLabelByName(userName);

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "isExtensionBlocked",
                        "Checking user (" + userName + ") going to extension("
                        + extension + ") with block policy ("
                        + altBlockPolicyName + ") with category (" 
                        + uidCategory + ")");
            }

            /* --
             * Get the user policy and determine the blocking set.
             */
            policyDataBlockContent contentBlock = (policyDataBlockContent) PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", altBlockPolicyName);

            /* -
             * In the event that the block policy was not found, just assume 
             * the Default policy.
             */
            if (contentBlock == null) {
                contentBlock = (policyDataBlockContent) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
            }

            /* -
             * Check the policy for the current site visited and the category 
             * determined for the site.
             */
            blocked = contentBlock.isExtensionBlocked(extension, uidCategory);

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "isExtensionBlocked",
                        "Checking user (" + userName + "), extension ("
                        + extension + "), isBlocked(" + blocked + ")");
            }
        }
        return blocked;
    }

    /**
     * Self test with a fixed host name that should not resolve to a real site; the result depends
     * only on the category index, not on the policy outcome.
     */
    public boolean isBlockedTest() {

        boolean blocked = false;
        String dstName = "http://_n_o_t_p_o_s_s_i_b_l_e_.com";

        String blockPolicyName = ListMatcher.getLabelByName(ListMatcher.getEnterpriseName());

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_TAG, "isBlockedTest",
                    "Checking user (" + ListMatcher.getEnterpriseName()
                    + ") going to (" + dstName
                    + ") with block policy (" + blockPolicyName + ")");
        }

        int catIndex = listhackInterface.getInstance().getCategoryIndexByName(dstName);

        policyDataBlock policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getPolicy("BLOCK", blockPolicyName);

        if (policyBlock == null) {
            policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        }

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_TAG, "isBlockedTest",
                    "Checking user (" + ListMatcher.getEnterpriseName()
                    + "), catIndex (" + catIndex + "), isBlocked("
                    + policyBlock.isCategoryBlocked(catIndex, dstName) + ")");
        }

        /* -- 
         * The test site counts as blocked only when it falls into
         * category 34.
         */
        if (catIndex == 34) {
            blocked = true;
        }

        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy("-", LOG_TAG, "isBlockedTest",
                    "Returning (" + blocked + ")");
        }
        return blocked;
    }

    /**
     * Called when an error response needs to be returned due to an unhandled
     * exception or error.
     *
     * @param status
     * @param content
     * @param keepAlive
     * @return
     */
    public static HttpResponseHeader buildResponse(String status, String content, String keepAlive) {
        // The status text gets an "HTTP/1.1 " prefix, so pass only the code and reason.
        HttpResponseHeader resp = new HttpResponseHeader();

        /* Create the default status and connection header */
        resp.setFirstLine("HTTP/1.1 " + status);

        if (keepAlive != null) {
            resp.keepAlive(keepAlive);
        } else {
            resp.setConnectionClose();
        }

        /* --
         * Create the standard HTML body that gets returned when something 
         * goes wrong with the request.  If no content was provided, just 
         * return an empty page.
         */
        resp.addHeader("Content-Type", "text/html");

        if (content == null) {
            content = "";
        }
        // The length is taken from the encoded bytes, so it matches the body for any characters.
        byte[] body = content.getBytes();
        resp.setContent(body, body.length);

        resp.markFinal();

        return resp;
    }

    /**
     * Builds an HTML response with the given status line, filling the page
     * template with the supplied data.
     * 
     * @param status
     * @param page
     * @param data
     * @param keepAlive
     * @return 
     */
    /**
     * Builds an HTML response of a finished page (no template data) with the given status and
     * HTTP version, closing the connection after it (the FTP relay's directory listing).
     */
    public static final HttpResponseHeader buildPageResponse(String status, String page, String version) {
        HttpResponseHeader resp = new HttpResponseHeader();
        resp.setFirstLine(version + " " + status);
        resp.setConnectionClose();
        resp.setProxyConnectionClose();
        resp.addHeader("Content-Type", "text/html");
        byte[] body = (page != null ? page : "").getBytes();
        resp.setContent(body, body.length);
        resp.markFinal();
        return resp;
    }

    public static final HttpResponseHeader buildPageResponse(String status,
            String page,
            Object[] data,
            String keepAlive) {

        HttpResponseHeader resp = new HttpResponseHeader();

        /* Create the default status and connection header */
        resp.setFirstLine(status);

        // Keep-alive also sets the proxy keep-alive header; otherwise both Connection and
        // Proxy-Connection are closed.
        if (keepAlive != null) {
            resp.keepAlive(keepAlive);
            resp.addProxyKeepAlive();
        } else {
            resp.setConnectionClose();
            resp.setProxyConnectionClose();
        }

        /* --
         * Create the HTML body from the page template. Make sure to plug in
         * the provided data in the message.
         */
        resp.addHeader("Content-Type", "text/html");

        if (page != null) {
            page = utilProperties.format(page, data);
        } else {
            page = "";
        }
        // The length is taken from the encoded bytes, so it matches the body for any characters.
        resp.setContent(page.getBytes(), page.getBytes().length);

        resp.markFinal();

        return resp;
    }

    /**
     * Called when the site has been blocked and a blocking message needs to
     * be built and returned back to the browser.
     *
     * @param origin
     * @param secure
     * @param blockName - name used to look up the blocked content-type or extension group
     * @param categoryIndex
     * @param data
     * @param keepAlive
     * @param blockAction
     * @return
     */
    public static final HttpResponseHeader buildBlockMessage(
            String origin, boolean secure, String blockName, int categoryIndex,
            Object[] data, String keepAlive, wc.utils.policy.FilterAction blockAction) {

        HttpResponseHeader resp;
        String page;
        int sequence;

        page = ProxyServer.config.blockPageGet().toString();

        /* -
         * The page values are plain text, so encode them for the HTML body.
         */
        data = escapeHtml(data);
        
        if (blockAction == wc.utils.policy.FilterAction.SEARCH_TERM) {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                        "BLOCKED: Search Term");
            }
            

            // Sequence ranges mark the block reason: 100000 for categories, 200000 for extensions,
            // 300000 for content types, 400000 for search terms, each plus an index; e.g. category
            // 12 gives 100012.
            sequence = 400000 + categoryIndex;

            resp = buildPageResponse(
                    FORBIDDEN_STATUS,
                    SEARCH_TERM_PAGE, data, keepAlive);

            resp.setSequence("" + sequence);
        } else if (categoryIndex == -2) {
            /* --
             * Check to see if we actually blocked because of content-type.  In 
             * this case, we have to change the page and categoryName to match
             * what content type was actually blocked.
             */

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                        "BLOCKED: Content-Type");
            }

            String categoryName = "";
            sequence = 300000;

            /* -
             * Grab the name of the content-type group that was actually 
             * blocked by looking up the name through the corresponding index.
             */
            utilBlockedContentGroupInfo blockedContentSubGroup = cfsCfgMaster.listHolder.contentTypeGroupGet(blockName);

            // An unknown group leaves the name empty and the sequence at the bare 300000.
            if (blockedContentSubGroup != null) {
                categoryName = blockedContentSubGroup.nameGet();
                sequence += blockedContentSubGroup.catIndexGet();
            }

            resp = buildPageResponse(
                    FORBIDDEN_STATUS,
                    CONTENT_PAGE,
                    new Object[]{categoryName}, keepAlive);

            resp.setSequence("" + sequence);
        } else if (categoryIndex == -1) {
            /* --
             * Check to see if we actually blocked because of the extension.  In 
             * this case, we have to change the page and categoryName to match
             * what extension was actually blocked.
             */

            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                        "BLOCKED: Extension");
            }

            String categoryName = "";
            sequence = 200000;

            /* -
             * Grab the name of the extension group that was actually
             * blocked by looking up the name through the corresponding index.
             */
            utilBlockedContentGroupInfo blockedExtensionSubGroup = cfsCfgMaster.listHolder.extensionGroupGet(blockName);

            // An unknown group leaves the name empty and the sequence at the bare 200000.
            if (blockedExtensionSubGroup != null) {
                categoryName = blockedExtensionSubGroup.nameGet();
                sequence += blockedExtensionSubGroup.catIndexGet();
            }

            resp = buildPageResponse(FORBIDDEN_STATUS,
                    EXTENSION_PAGE,
                    new Object[]{categoryName}, keepAlive);

            resp.setSequence("" + sequence);
        } else {
            /* --
             * Page based blocking.
             */
            boolean isStaticCategory = listhackInterface.getInstance().isBannerAds(categoryIndex);

            /* --
             * Check to see if the site is in the BANNER AND AD category.  In 
             * this case, we have to change the page and categoryName to match 
             * what content type was actually blocked.
             */
            if (isStaticCategory) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                            "BLOCKED: BANNER AND AD Category");
                }

                /* -
                 * Blocking based on the banner and ad category defined in the 
                 * static set.
                 */
                resp = buildPageResponse(
                        FORBIDDEN_STATUS,
                        BANNER_AD_PAGE, data, keepAlive);
            } else if (page.startsWith("http://")) {
                /* --
                 * After a site is blocked, users can be rerouted to a different
                 * page.  Check to see if the page is only content that 
                 * starts with 'http://'.  In this case, generate a redirection
                 * to a page that denies accesss.
                 */

                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                            "BLOCKED: Redirection");
                }

                // The 302 carries the configured URL in the Location header and a short body for
                // clients that do not follow it.
                resp = buildPageResponse(
                        REDIRECT_STATUS,
                        REDIRECT_PAGE, data, keepAlive);
                resp.setHeader("Location", page);
            } else if (secure) {
                /* --
                 * Blocked secure sites get the built-in forbidden page
                 * instead of the configured one.
                 */
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                            "BLOCKED: SECURE site");
                }

                resp = buildPageResponse(FORBIDDEN_STATUS,
                        FORBIDDEN_PAGE,
                        data, keepAlive);
            } else {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(origin, LOG_TAG, "buildBlockMessage",
                            "BLOCKED: NORMAL site");
                }

                /* -
                 * Add word breaks to the category text so it wraps inside
                 * the configured block page.
                 */
                data[1] = StringUtil.addWordBreaks((String) data[1]);

                resp = buildPageResponse(FORBIDDEN_STATUS,
                        page,
                        data, keepAlive);

            }

            // The sequence is set on every page based branch, including redirects and secure
            // sites.
            sequence = 100000 + categoryIndex;

            resp.setSequence("" + sequence);
        }

        return resp;
    }

    /**
     * Only String entries are escaped; other objects are left as they are and get formatted later.
     */
    private static Object[] escapeHtml(Object[] data) {
        if (data == null) {
            return null;
        }
        Object[] escaped = data.clone();
        for (int i = 0; i < escaped.length; i++) {
            if (escaped[i] instanceof String) {
                escaped[i] = escapeHtml((String) escaped[i]);
            }
        }
        return escaped;
    }

    private static String escapeHtml(String text) {
        // Escapes the five characters that are special in HTML text and attribute values; a null
        // text throws.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Offers both NTLM and Basic proxy authentication with an empty body; no-cache keeps the 407
     * from being reused.
     */
    public static final HttpResponseHeader buildAuthRequired(String protocolVersion,
            String hostname,
            String realmName, boolean proxy) {
        HttpResponseHeader request = new HttpResponseHeader();

        /* Status line uses the browser's protocol version */
        request.setFirstLine(protocolVersion + " 407 Authorization Required");

        /* --
         * Add the headers that are needed for proxy authentication.  Also 
         * clear all cache requests and set realm name.
         */
        request.addHeader("Via", "" + hostname + " SAP");
        request.addHeader("Proxy-Authenticate", "NTLM");
        request.addHeader("Proxy-Authenticate", "Basic realm=\"" + realmName + "\"");
        request.addHeader("Pragma", "no-cache");
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("Content-Type", "text/html");

        // When proxy is true the connection stays open for the next authentication step; otherwise
        // it is closed.
        if (proxy) {
            request.keepAliveIfHttp10();
            request.addProxyKeepAlive();
        } else {
            request.setConnectionClose();
            request.setProxyConnectionClose();
        }

        request.addHeader("Content-Length", "0");

        request.markFinal();

        return request;
    }

    /**
     * Sends the NTLM challenge; the connection is kept open when proxy is true, as the handshake
     * continues on it.
     */
    public static final HttpResponseHeader buildNtlmAuthRequired(String protocolVersion,
            String hostname,
            String challenge, boolean proxy) {
        HttpResponseHeader request = new HttpResponseHeader();

        /* Status line uses the browser's protocol version */
        request.setFirstLine(protocolVersion + " 407 Authorization Required");

        /* --
         * Add the headers that are needed for proxy authentication.  Also 
         * clear all cache requests and send the NTLM challenge.
         */
        request.addHeader("Via", "" + hostname + " SAP");
        request.addHeader("Proxy-Authenticate", "NTLM " + challenge);

        request.addHeader("Pragma", "no-cache");
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("Content-Type", "text/html");
        if (proxy) {
            request.keepAliveIfHttp10();
            request.addProxyKeepAlive();
        } else {
            request.setConnectionClose();
            request.setProxyConnectionClose();
        }

        request.addHeader("Content-Length", "0");
        request.markFinal();

        return request;
    }

    /**
     * Returns "Unknown" only when neither the user's policy nor the Default startup policy is
     * found.
     */
    public static String getBlockUid(String description) {
        String uid = "Unknown";

        policyDataBlock policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getPolicy("BLOCK", ListMatcher.getLabelByName(description));

        if (policyBlock == null) {
            policyBlock = (policyDataBlock) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        }

        if(policyBlock != null) {
            uid = policyBlock.uidGet();
        }
        
        return uid;
    }

}
