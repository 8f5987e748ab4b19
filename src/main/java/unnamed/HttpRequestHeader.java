/*
 * Parses and rebuilds the first line of an HTTP request for a proxy, on top of the HttpHeader
 * token fields: firstToken holds the method, secondToken the request target and thirdToken the
 * version. onParsed turns the target into an absolute URL string, built either from a bare path
 * plus getHeader("Host") or from the proxied target itself. It then splits that string with
 * java.net.URL into protocol, host, port, path, query and FTP-style credentials. buildUrls and
 * splitPath derive url, rawUrl and pathSegments from those fields, so they must run after them.
 * getRequestLine and the port helpers read the same fields back to write an outgoing request line.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wc.utils.logging.logging;

public class HttpRequestHeader extends HttpHeader
{
    private static final String LOG_SOURCE = "httpHeaderRequest";
    public static final String HTTP_PREFIX = "http://";
    public static final String CONNECT_METHOD = "CONNECT";
    public static final String SEARCH_METHOD = "SEARCH";
    public static final String PROPFIND_METHOD = "PROPFIND";
    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";
    public static final String HEAD_METHOD = "HEAD";
    public static final Set<String> METHODS_WITH_BODY = new HashSet<String>();
    /**
     * GET and HEAD are the only methods isBodyForbidden rejects; set lookup is case-sensitive, so
     * "get" is not in it.
     */
    public static final Set<String> METHODS_BODYLESS;
    public static final char QUERY_SEPARATOR = '?';
    /**
     * Public and not final; reset and onParsed read it at each call, so a changed value applies to
     * requests handled afterwards.
     */
    public static String DEFAULT_EMAIL = "email@server.com";
    private String url = null;
    private String rawUrl = null;
    private String path = null;
    private String query = null;
    private String protocol = null;
    private String hostname = null;
    private int port = 80;
    private List<String> pathSegments = null;
    /**
     * True when the target arrived as a bare path starting with "/", false for an absolute or
     * CONNECT target.
     */
    private boolean passthrough = false;
    private String username = null;
    private String password = null;

    static
    {
        METHODS_WITH_BODY.add(SEARCH_METHOD);
        METHODS_WITH_BODY.add(PROPFIND_METHOD);
        METHODS_WITH_BODY.add(POST_METHOD);
        METHODS_BODYLESS = new HashSet<String>();
        METHODS_BODYLESS.add(GET_METHOD);
        METHODS_BODYLESS.add(HEAD_METHOD);
    }

    public HttpRequestHeader()
    {
        super();
        reset();
    }

    @Override
    public void reset()
    {
        super.reset();
        super.content = null;
        url = null;
        rawUrl = null;
        query = null;
        path = null;
        hostname = null;
        port = 80;
        // The empty string rather than null matters because isFtp calls toLowerCase on protocol;
        // reset, setSecondToken and URL.getProtocol all store non-null values.
        protocol = "";
        username = "anonymous";
        password = HttpRequestHeader.DEFAULT_EMAIL;
        pathSegments = new ArrayList<String>();
        passthrough = false;
    }

    @Override
    public void onParsed()
    {
        String method = "finishProcessing";
        String urlString;

        // A null target leaves every field at its reset value.
        if (super.secondToken != null)
        {
            if (super.secondToken.startsWith("/"))
            {
                passthrough = true;
                if (logging.getInstance().psapReady()) logging.getInstance().psap(LOG_SOURCE, method, "Request is passthrough (" + super.secondToken + ")");
                String hostHeader = getHeader("Host");
                StringBuffer buffer = new StringBuffer();

                if (hostHeader != null)
                {
                    buffer.append("http://");
                    buffer.append(hostHeader);
                }
                buffer.append(super.secondToken);
                urlString = buffer.toString();
                if (logging.getInstance().psapReady()) logging.getInstance().psap(LOG_SOURCE, method, "Built URL is (" + urlString + ")");
            }
            else
            {
                if (logging.getInstance().psapReady()) logging.getInstance().psap(LOG_SOURCE, method, "Request is proxied (" + super.secondToken.replaceFirst("//[^/@]*@", "//****@") + ")");

                if (isConnect()) {urlString = "https://" + super.secondToken;}
                else {urlString = super.secondToken;}
            }

            try
            {
                URL urlParsed = new URL(urlString);

                this.path = urlParsed.getPath();
                if (this.path.equals("")) {this.path = "/";}
                this.query = urlParsed.getQuery();
                protocol = urlParsed.getProtocol();

                //getFile() gives the path together with the query
                super.secondToken = urlParsed.getFile();
                if (!super.secondToken.startsWith("/")) {super.secondToken = "/" + super.secondToken;}
                hostname = urlParsed.getHost();
                this.port = urlParsed.getPort();
                // With no explicit port, URL.getDefaultPort supplies the scheme's default, 80 for
                // http and 443 for https.
                if (this.port == -1) {this.port = urlParsed.getDefaultPort();}

                String userInfo = urlParsed.getUserInfo();

                if (userInfo != null)
                {
                    // Splits at the first colon only: "bob:a:b" gives user "bob" and password
                    // "a:b"; "bob" alone keeps DEFAULT_EMAIL as password.
                    int colon = userInfo.indexOf(":");

                    if (colon < 0)
                    {
                        this.username = userInfo;
                        this.password = DEFAULT_EMAIL;
                    }
                    else
                    {
                        this.username = userInfo.substring(0, colon);
                        this.password = userInfo.substring(colon + 1);
                    }
                }
                else 
                {
                    this.username = "anonymous";
                    this.password = DEFAULT_EMAIL;
                }

                // buildUrls reads protocol, hostname, port, path and the rewritten secondToken, so
                // it must follow all of them; splitPath uses the same rewritten target, query
                // included.
                buildUrls();
                splitPath(super.secondToken);

                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "vpath(" + path + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "query(" + query + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "protocol(" + protocol + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "token2(" + super.secondToken + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "hostname(" + hostname + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "port(" + port + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "username(" + username + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "password(" + (password == null ? "null" : "****") + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "Raw url(" + rawUrl + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "url(" + url + ")");
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "urlDirectories(" + pathSegments + ")");
            }
            catch (MalformedURLException exception)
            {
                // Only new URL can throw here, so on failure no field above is touched and
                // secondToken keeps the target as received.
                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(LOG_SOURCE, method, "ERROR: Unable to parse using Java URL (" + urlString + ")");
            }
        }
    }

    /**
     * Reads a "host:port" string, e.g. "example.com:8080" gives host "example.com" and a port from
     * setPortFromString("8080"). The test colon > 0 stores a string starting with ':' whole as
     * hostname. With no port, or null, port takes getDefaultPort, which depends on the method and
     * protocol already set.
     */
    public void setFirstToken(String value)
    {
        if (value != null)
        {
            int colon = value.indexOf(':');

            if (colon > 0)
            {
                this.hostname = value.substring(0, colon);
                setPortFromString(value.substring(colon + 1));
            }
            else
            {
                this.hostname = value;
                this.port = getDefaultPort();
            }
        }
        else
        {
            this.hostname = null;
            this.port = getDefaultPort();
        }
    }

    /**
     * Sets only protocol, never secondToken: a value containing ':' is stored whole as protocol;
     * anything else, or null, gives "".
     */
    public void setSecondToken(String value)
    {
        if (value != null)
        {
            if (value.indexOf(':') < 0) {this.protocol = "";}
            else {this.protocol = value;}
        }
        else {this.protocol = "";}
    }

    @Override
    public String getVersion()
    {
        if (super.thirdToken != null) {return super.thirdToken;}
        else {return "HTTP/1.1";}
    }

    @Override
    public boolean isBodyForbidden()
    {
        return METHODS_BODYLESS.contains(super.firstToken);
    }

    @Override
    public void onHeadersParsed()
    {
        // Overwrites any parsed version with "HTTP/1.1"; onFinished below overwrites it with
        // "HTTP/1.0".
        super.thirdToken = "HTTP/1.1";
    }

    @Override
    public void onFinished()
    {
        super.thirdToken = "HTTP/1.0";
    }

    @Override
    public String describeHeaders()
    {
        return buildHeaderText(getFirstLine());
    }

    public String getRequestLine()
    {
        StringBuffer buffer = new StringBuffer();

        if (!isConnect())
        {
            if (!super.secondToken.startsWith("/"))
            {
                buffer.append(super.firstToken);
                buffer.append(" ");
                buffer.append(super.secondToken);
                buffer.append(" ");
                buffer.append(super.thirdToken);
            }
            else
            {
                buffer.append(super.firstToken);
                buffer.append(" ");
                buffer.append(protocol);
                buffer.append("://");

                //Only FTP requests carry non-anonymous credentials in the URL
                if (isFtp() && !username.equalsIgnoreCase("anonymous"))
                {
                    buffer.append(username);
                    buffer.append(":");
                    buffer.append(password);
                    buffer.append("@");
                }

                buffer.append(hostname);
                if (port != getDefaultPort())
                {
                    buffer.append(":");
                    buffer.append(port);
                }
                buffer.append(super.secondToken);

                //The version token may be missing
                if (super.thirdToken != null)
                {
                    buffer.append(" ");
                    buffer.append(super.thirdToken);
                }
            }
        }
        else
        {
            buffer.append(super.firstToken);
            buffer.append(" ");
            buffer.append(hostname);
            buffer.append(":");
            buffer.append(port);
            buffer.append(" ");
            buffer.append(super.thirdToken);
        }

        return buffer.toString();
    }

    /**
     * Builds and returns a string without changing any field: s, then ":port" when the port is not
     * the default, then the target unless CONNECT. For s "example.com", port 8080 and target "/a"
     * it returns "example.com:8080/a".
     */
    public String setThirdToken(String s)
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append(s);
        if (this.port != getDefaultPort())
        {
            buffer.append(":");
            buffer.append(this.port);
        }

        if (!isConnect()) {buffer.append(super.secondToken);}
        return buffer.toString();
    }

    public String getRawUrl()
    {
        return rawUrl;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Replaces pathSegments with the '/'-separated tokens of the target after it has passed
     * through StringUtil.decodePercentEncoding.
     */
    private void splitPath(String url)
    {
        String decoded;

        decoded = StringUtil.decodePercentEncoding(url);

        pathSegments = StringUtil.getTokenArrayList(decoded, "/");
    }

    /**
     * Numbers segments from 1: with segments ["a","b"], 2 gives "b", while 0, 3 or a negative
     * number give "" rather than throwing.
     */
    public String getPathSegment(int number)
    {
        String token;

        if (number <= pathSegments.size() && number >= 1)
        {
            token = pathSegments.get(number - 1);
        }
        else {token = "";}

        return token;
    }

    public int getDefaultPort()
    {
        int port;

        if (isConnect()) {port = 443;}
        else if (isFtp()) {port = 21;}
        else {port = 80;}

        return port;
    }

    public boolean isDefaultPort()
    {
        boolean defaultPort;

        if (isConnect()) {defaultPort = (port == 443);}
        else if (isFtp()) {defaultPort = (port == 21);}
        else {defaultPort = (port == 80);}

        return defaultPort;
    }

    public void buildUrls()
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append(getProtocol());
        if (buffer.length() > 0) {buffer.append("://");}
        if (buffer.length() > 0 || isConnect())
        {
            buffer.append(hostname);
            if (port != getDefaultPort() || isConnect())
            {
                buffer.append(":");
                buffer.append(port);
            }
        }

        rawUrl = buffer.toString() + path;
        if (!isConnect()) {buffer.append(super.secondToken);}
        url = buffer.toString();
    }

    public String getEncodedRequestLine()
    {
        return buildHeaderText(getRequestLine());
    }

    @Override
    public boolean isBodyOptional()
    {
        return true;
    }

    /**
     * Changes only the method; url, rawUrl and the stored body stay as they were.
     */
    public void useGetMethod()
    {
        super.firstToken = "GET";
    }

    /**
     * Like setPath, setPort and setQuery, this stores the value only; the derived url strings are
     * not rebuilt until buildUrls runs.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setPortFromString(String s)
    {
        this.port = DateFormatter2.parseInt(80, s);
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public String getMethod()
    {
        return super.firstToken;
    }

    public String getQuery()
    {
        return query;
    }

    public String getRequestTarget()
    {
        return super.secondToken;
    }

    public String getProtocol()
    {
        return protocol;
    }

    /**
     * A case-insensitive prefix test, so "FTP" and "ftps" both count.
     */
    public boolean isFtp()
    {
        return protocol.toLowerCase().startsWith("ftp");
    }

    public boolean isNotFtp()
    {
        return !isFtp();
    }

    public boolean isTargetNull()
    {
        return (super.secondToken == null);
    }

    public boolean isConnect()
    {
        // Ignores case, while isGet, isPost and isHead compare exactly, so "get" is not a GET.
        return (super.firstToken != null && super.firstToken.equalsIgnoreCase(CONNECT_METHOD));
    }

    public boolean isGet()
    {
        return (super.firstToken != null && super.firstToken.equals(GET_METHOD));
    }

    public boolean isPost()
    {
        return (super.firstToken != null && super.firstToken.equals(POST_METHOD));
    }

    public boolean isHead()
    {
        return (super.firstToken != null && super.firstToken.equals(HEAD_METHOD));
    }

    public String getPassword()
    {
        return password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPath()
    {
        return path;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isPassthrough()
    {
        return passthrough;
    }

    public String getHostname()
    {
        return hostname;
    }

    /** the request target as the first line carries it */
    public String getUri()
    {
        return secondToken;
    }
}
