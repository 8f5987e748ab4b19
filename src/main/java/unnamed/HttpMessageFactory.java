/*
 * Decides block outcomes and builds the proxy's HTML responses. Each of the three checks picks a
 * policy from PolicyRegistry by the user's label, falls back to the startup "Default" policy when
 * none exists, and asks it about a URL category, a content type or a path extension. The static
 * builders produce HTTP/1.0 responses with Connection close and a text/html body filled from a
 * template. buildBlockMessage chooses the block page from the category value that ClientSession's
 * checks produced.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProperties;

public class HttpMessageFactory
{

    public HttpMessageFactory()
    {
    }

    /**
     * Returns {Boolean blocked, Integer category}; any policy action other than ALLOW counts as
     * blocked.
     */
    public Object[] checkUrlBlocked(String urlText, String user)
    {
        String label = ListMatcher.getLabelByName(user);
        if(logging.getInstance().psapReady())
            logging.getInstance().psap("sapUtils", "isBlocked", (new StringBuilder()).append("Checking user (").append(user).append(") going to (").append(urlText).append(") with block policy (").append(label).append(")").toString());
        int categoryIndex = listhackInterface.getInstance().getCategoryIndex(urlText);
        // URL checks use the user's main label and the BLOCK policy; the content checks below use
        // the alternate label and BLOCK_CONTENT.
        policyDataBlock policy = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", label);
        if(policy == null)
            policy = (policyDataBlock)PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        boolean blocked = policy.isCategoryBlocked(categoryIndex, urlText) != wc.utils.policy.FilterAction.ALLOW;
        if(logging.getInstance().psapReady())
            logging.getInstance().psap("sapUtils", "isBlocked", (new StringBuilder()).append("Checking user (").append(user).append("), catIndex (").append(categoryIndex).append("), isBlocked(").append(blocked).append(")").toString());
        return (new Object[] {
            new Boolean(blocked), new Integer(categoryIndex)
        });
    }

    /**
     * A null content type is never blocked and skips the policy lookup.
     */
    public boolean checkContentTypeBlocked(String contentType, String user)
    {
        boolean blocked = false;
        if(contentType != null)
        {
            String label = ListMatcher.getAltLabelByName(user);
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "isBlocked", (new StringBuilder()).append("Checking user (").append(user).append(") going to content-type(").append(contentType).append(") with block policy (").append(label).append(")").toString());
            policyDataBlockContent policy = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", label);
            if(policy == null)
                policy = (policyDataBlockContent)PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
            blocked = policy.isContentTypeBlocked(contentType, 0);
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "isBlocked", (new StringBuilder()).append("Checking user (").append(user).append("), content-type (").append(contentType).append("), isBlocked(").append(blocked).append(")").toString());
        }
        return blocked;
    }

    /**
     * Follows the same flow as checkContentTypeBlocked, but ClientSession passes the request path
     * here and the policy is asked about its extension.
     */
    public boolean checkExtensionBlocked(String extension, String user)
    {
        boolean blocked = false;
        if(extension != null)
        {
            String label = ListMatcher.getAltLabelByName(user);
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "isExtensionBlocked", (new StringBuilder()).append("Checking user (").append(user).append(") going to extension(").append(extension).append(") with block policy (").append(label).append(")").toString());
            policyDataBlockContent policy = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", label);
            if(policy == null)
                policy = (policyDataBlockContent)PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
            blocked = policy.isExtensionBlocked(extension, 0);
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "isExtensionBlocked", (new StringBuilder()).append("Checking user (").append(user).append("), extension (").append(extension).append("), isBlocked(").append(blocked).append(")").toString());
        }
        return blocked;
    }

    /**
     * Probes the category lookup with a fixed URL for the enterprise user. The result depends only
     * on the category index the lists return; the policy decision is computed just for the log
     * line.
     */
    public boolean runBlockTest()
    {
        boolean blocked = false;
        String label = ListMatcher.getLabelByName(ListMatcher.getEnterpriseName());
        if(logging.getInstance().psapReady())
            logging.getInstance().psap("sapUtils", "isBlockedTest", (new StringBuilder()).append("Checking user (").append(ListMatcher.getEnterpriseName()).append(") going to (").append("http://_n_o_t_p_o_s_s_i_b_l_e_.com").append(") with block policy (").append(label).append(")").toString());
        int categoryIndex = listhackInterface.getInstance().getCategoryIndex("http://_n_o_t_p_o_s_s_i_b_l_e_.com");
        policyDataBlock policy = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", label);
        if(policy == null)
            policy = (policyDataBlock)PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        if(logging.getInstance().psapReady())
            logging.getInstance().psap("sapUtils", "isBlockedTest", (new StringBuilder()).append("Checking user (").append(ListMatcher.getEnterpriseName()).append("), catIndex (").append(categoryIndex).append("), isBlocked(").append(policy.isCategoryBlocked(categoryIndex, "http://_n_o_t_p_o_s_s_i_b_l_e_.com")).append(")").toString());
        // the probe URL is expected to resolve to category 34
        if(categoryIndex == 34)
            blocked = true;
        if(logging.getInstance().psapReady())
            logging.getInstance().psap("sapUtils", "isBlockedTest", (new StringBuilder()).append("Returning (").append(blocked).append(")").toString());
        return blocked;
    }

    /**
     * Prefixes statLine with "HTTP/1.0 ", so "404 Not Found" becomes "HTTP/1.0 404 Not Found", and
     * a null body becomes empty. The body bytes use the platform default charset, and their count
     * becomes the content length.
     */
    public static HttpMessage buildSimpleResponse(String statLine, String bodyText)
    {
        HttpMessage response = new HttpMessage();
        response.setFirstHeaderLine((new StringBuilder()).append("HTTP/1.0 ").append(statLine).toString());
        response.setConnectionClose();
        response.addHeader("Content-Type", "text/html");
        if(bodyText == null)
            bodyText = "";
        response.setContent(bodyText.getBytes(), bodyText.getBytes().length);
        return response;
    }

    /**
     * Unlike buildSimpleResponse, this takes the full status line and fills pageContent's
     * placeholders from vals with utilProperties.format; a null template gives an empty body.
     */
    public static final HttpMessage buildFormattedResponse(String firstHeaderLine, String pageContent, Object vals[])
    {
        HttpMessage response = new HttpMessage();
        response.setFirstHeaderLine(firstHeaderLine);
        response.setConnectionClose();
        response.addHeader("Content-Type", "text/html");
        String bodyText = "";
        if(pageContent != null)
            bodyText = utilProperties.format(pageContent, vals);
        response.setContent(bodyText.getBytes(), bodyText.getBytes().length);
        return response;
    }

    /**
     * Chooses the page by catIndex: -2 is a blocked content type, -1 a blocked extension, and any
     * other value a URL category. Each response gets a numeric code through setZeroPadded: 3000 or
     * 2000 plus the group's index in the two content cases, 1000 plus the category otherwise, so
     * category 7 gives "1007". The secure and normal branches change vals in place.
     */
    public static final HttpMessage buildBlockMessage(boolean isSecure, String blockedType, int catIndex, Object vals[])
    {
        // the configured block page: a redirect URL or a page template
        String address = ClientSession.config.getBlockPage().toString();
        HttpMessage response = null;
        if(catIndex == -2)
        {
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: Content-Type");
            utilBlockedContentGroupInfo contentGroup = cfsCfgMaster.listHolder.getContentTypeGroup(blockedType);
            String cName = "";
            // With no matching group, the name stays empty and the code stays 3000.
            int cIndex = 3000;
            if(contentGroup != null)
            {
                cName = contentGroup.nameGet();
                cIndex += contentGroup.catIndexGet();
            }
            response = buildFormattedResponse("HTTP/1.0 403 Forbidden", "<HTML><BODY><B>NetBlock</B>ed {0} Content</BODY></HTML>", new Object[] {
                cName
            });
            response.setZeroPadded((new StringBuilder()).append("").append(cIndex).toString());
        } else
        if(catIndex == -1)
        {
            if(logging.getInstance().psapReady())
                logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: Extension");
            utilBlockedContentGroupInfo contentGroup = cfsCfgMaster.listHolder.getExtensionGroup(blockedType);
            String cName = "";
            int cIndex = 2000;
            if(contentGroup != null)
            {
                cName = contentGroup.nameGet();
                cIndex += contentGroup.catIndexGet();
            }
            response = buildFormattedResponse("HTTP/1.0 403 Forbidden", "<HTML><BODY><B>NetBlock</B>ed {0} Extension</BODY></HTML>", new Object[] {
                cName
            });
            response.setZeroPadded((new StringBuilder()).append("").append(cIndex).toString());
        } else
        {
            // Banner and ad categories get the short page before the block-page setting is
            // consulted.
            if(listhackInterface.getInstance().isBannerAdCategory(catIndex))
            {
                if(logging.getInstance().psapReady())
                    logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: BANNER AND AD Category");
                response = buildFormattedResponse("HTTP/1.0 403 Forbidden", "<HTML><BODY><B>NetBlock</B>ed Banner/Ad</BODY></HTML>", vals);
            } else
            if(address.startsWith("http://"))
            {
                if(logging.getInstance().psapReady())
                    logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: Redirection");
                response = buildFormattedResponse("HTTP/1.0 302 Temporary Move", "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>NetBlock denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>", vals);
                response.setHeader("Location", address);
            } else
            if(isSecure)
            {
                // Secure requests use the built-in page instead of the configured template.
                if(logging.getInstance().psapReady())
                    logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: SECURE site");
                // The user and the target are escaped before they go into the HTML.
                vals[0] = escapeHtml(vals[0]);
                vals[1] = escapeHtml(vals[1]);
                response = buildFormattedResponse("HTTP/1.0 403 Forbidden", "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>NetBlock denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>", vals);
            } else
            {
                if(logging.getInstance().psapReady())
                    logging.getInstance().psap("sapUtils", "buildBlockMessage", "BLOCKED: NORMAL site");
                vals[0] = escapeHtml(vals[0]);
                // After escaping, the target also gets word breaks so that long URLs wrap on the
                // configured page.
                vals[1] = StringUtil.addWordBreaks(escapeHtml(vals[1]));
                // In this branch the configured block page text itself is the template.
                response = buildFormattedResponse("HTTP/1.0 403 Forbidden", address, vals);
            }
            response.setZeroPadded((new StringBuilder()).append("").append(1000 + catIndex).toString());
        }
        return response;
    }

    /**
     * Status lines and page templates; the {0}, {1} and {2} placeholders are filled from vals by
     * utilProperties.format in buildFormattedResponse.
     */
    public static final String statusRedirect = "HTTP/1.0 302 Temporary Move";
    public static final String pageBlockedSite = "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>NetBlock denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>";
    public static final String statusBadRequest = "HTTP/1.0 400 Bad Request";
    public static final String pageBadRequest = "<HTML><HEAD><TITLE>Northwind Proxy: Bad Request</TITLE></HEAD><BODY><H1>Bad Request</H1><BR>Error: Could not determine destination.<BR><PRE>{0}.</PRE></BODY></HTML>";
    public static final String statusForbidden = "HTTP/1.0 403 Forbidden";
    public static final String pageBlockedSiteAlt = "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>NetBlock denied <b>{0}</b> access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.</BODY></HTML>";
    public static final String statusNotFound = "HTTP/1.0 404 Not Found";
    public static final String pageNotFound = "<HTML><HEAD><TITLE>Northwind Proxy: Not Found</TITLE></HEAD><BODY><H1>Not Found</H1><BR>ERROR: Could not connect to {0}.</BODY></HTML>";
    public static final String statusServerError = "HTTP/1.0 500 Server Error";
    public static final String pageServerError = "<HTML><HEAD><TITLE>Northwind Proxy: Internal Server Error</TITLE></HEAD><BODY><H1>Internal Server Error</H1><BR>ERROR: The requested site's server experienced errors that preven it from completing the request.<BR><PRE>{0}</PRE>.</BODY></HTML>";
    public static final String pageBannerAd = "<HTML><BODY><B>NetBlock</B>ed Banner/Ad</BODY></HTML>";
    public static final String pageBlockedExtension = "<HTML><BODY><B>NetBlock</B>ed {0} Extension</BODY></HTML>";
    public static final String pageBlockedContent = "<HTML><BODY><B>NetBlock</B>ed {0} Content</BODY></HTML>";
    private static final String logCategory = "sapUtils";
    private static Object defaultResult[] = {
        new Boolean(false), new Integer(0)
    };

    /**
     * Replaces &, <, >, double and single quotes with entities, so a<b&c becomes a&lt;b&amp;c;
     * null stays null, and other objects go through toString.
     */
    private static String escapeHtml(Object value)
    {
        if(value == null)
            return null;
        String text = value.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
