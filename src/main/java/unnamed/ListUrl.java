/*
 * Wraps a raw URL string and works out its derived forms once, at construction: host, domain
 * without scheme, normalized URL, an MD5 hex digest of the host, and the path after the host. A
 * URL starting with "." is flagged special, and all its derived fields stay null. All fields are
 * final, so the object never changes after construction.
 */
package unnamed;

public class ListUrl {

    private static final String URL_NAME = "listUrlString";
    private final Boolean isSpecial;
    private final String host;
    private final String path;
    private final String normalizedUrl;
    private final String rawUrl;
    private final String urlHash;
    private final String urlKey;

    public ListUrl(String rawUrl) {
        super();

        // A leading "." marks the URL as special. A null rawUrl fails right here.
        this.isSpecial = rawUrl.startsWith(".");
        this.rawUrl = rawUrl;

        if (!this.isSpecial) {
            this.host = StringUtil.getHostName(rawUrl);
            this.path = StringUtil.getDomainNameNoScheme(rawUrl);
            this.normalizedUrl = StringUtil.normalizeUrl(rawUrl);
            // The digest covers only the host, not the full URL, so every URL on the same host
            // gets the same hash.
            this.urlHash = Md5Hash.getInstance().digestHex(host);
            // The key comes from the normalized form, not the raw input.
            this.urlKey = StringUtil.getPathAfterHost(normalizedUrl);
        } else {
            this.host = null;
            this.path = null;
            this.normalizedUrl = null;
            this.urlHash = null;
            this.urlKey = null;
        }
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // For a special URL both fields are null, so this yields
        // "listUrlString:url(null),hash(null)".
        buffer.append(ListUrl.URL_NAME + ":" + "url(" + normalizedUrl + ")" + ",hash(" + urlHash + ")");
        return buffer.toString();
    }

    public final String getHost() {
        return this.host;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getNormalizedUrl() {
        return this.normalizedUrl;
    }

    public final String getRawUrl() {
        return this.rawUrl;
    }

    public final String getUrlHash() {
        return this.urlHash;
    }

    public final String getUrlKey() {
        return this.urlKey;
    }

    public final Boolean isSpecialUrl() {
        return this.isSpecial;
    }

    /**
     * The URL as given (the name the supplemental URL check uses).
     */
    public final String getFullUrl() {
        // Returns the same value as getRawUrl.
        return this.rawUrl;
    }
}
