package unnamed;

/**
 * Splits the URLs of log records: the site (scheme and host) a record is counted under, and the
 * bare host name.
 */
public final class UrlUtil
{
    private UrlUtil()
    {
    }

    /** Whether the URL names its scheme ("http://...", "ssl://..."). */
    public static boolean isQualifiedUrl(String url)
    {
        return url != null && url.indexOf("://") > 0;
    }

    public static String getTokenIndex(String value, String delimiter, int index)
    {
        return StringUtil.getTokenIndex(value, delimiter, index);
    }

    /** The scheme and host of a URL, e.g. "http://www.example.com" for "http://www.example.com:80/a". */
    public static String getDomainName(String url)
    {
        int schemeEnd = url.indexOf("://");
        String scheme = (schemeEnd > 0) ? url.substring(0, schemeEnd + 3).toLowerCase() : "";
        return scheme + host(url);
    }

    /** The host of a URL without "www.", e.g. "example.com" for "http://www.example.com/a". */
    public static String getHostName(String url)
    {
        String host = host(url);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * The host ends at the first '/', '?', '#' or ':'. Text up to the last '@' before that point
     * is dropped.
     */
    private static String host(String url)
    {
        int schemeEnd = url.indexOf("://");
        String rest = (schemeEnd > 0) ? url.substring(schemeEnd + 3) : url;
        int end = rest.length();
        for (char c : new char[] {'/', '?', '#', ':'})
        {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end)
                end = i;
        }
        int at = rest.lastIndexOf('@', end);
        return rest.substring(at + 1, end).toLowerCase();
    }
}
