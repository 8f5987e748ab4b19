package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.utilProperties;

/**
 * The <code>HttpRequestBuilder</code> is accessed only through static
 * utility methods to build common HTTP requests.
 * 
 */
public final class HttpRequestBuilder {
    /** The Name of this object used when constructing Headers to the array. */
    private static final String jettyHeadersName
        = "arrayJettyCommunicatorHeaders";
    /** The format string for use in the Login request.*/
    private static final String loginBodyFormat
        = "j_username={0}&j_password={1}&Submit=Login";
    
    /** The format string for use in the Control request.*/
    private static final String controlBodyFormat
        = "action={0}&master={1}&product={2}&buildnumber={3}";
    
    /**
     * Construct a very simple http request using the paramters passed.
     *
     * @param action to pass on the control requestor.
     * @param master to make this control call on.
     * @param product name to use to build.
     * @param buildNumber to be found for the control call. 
     *
     * @return HttpRequestHeader with request content and headers set correctly.
     */
    public static final HttpRequestHeader buildControlRequest
    (
        String action, String master, String product, String buildNumber
    ) {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        httpRequest.setFirstLine("POST /admin/arrays/control.php HTTP/1.1");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        // The body is built from the raw arguments without URL encoding, so a value holding '&' or
        // '=' adds or splits form fields.
        final byte[] body 
            = utilProperties.format
              (
                  controlBodyFormat,
                  new Object[] { action, master, product, buildNumber }
              ).getBytes();
        // setHeader rather than addHeader, so the request ends up with a single Content-Type.
        httpRequest.setHeader
        (
            "Content-Type",
            "application/x-www-form-urlencoded"
        );
        // The body length is passed with the bytes; it counts bytes, not characters, so it stays
        // right for multi-byte text.
        httpRequest.setContent(body, body.length);
        return httpRequest;
    }
    
    /**
     * Construct a very simple http request using the paramters passed.
     *
     * @param username to pass on the login requestor.
     * @param password to pass on the login requestor.
     *
     * @return HttpRequestHeader with request content and headers set correctly.
     */
    public static final HttpRequestHeader buildLoginRequest
    (
        String username, String password
    ) {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        httpRequest.setFirstLine("POST /login/j_security_check HTTP/1.1");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        // The username and password go into the body as given: the caller (LoginCommand) has
        // URL-encoded them already.
        final byte[] body 
            = utilProperties.format
              (
                  loginBodyFormat, new Object[] { username, password }
              ).getBytes();
        httpRequest.setHeader
        (
            "Content-Type",
            "application/x-www-form-urlencoded"
        );
        httpRequest.setContent(body, body.length);
        return httpRequest;
    }
    
    /**
     * Construct a very simple http request using the paramters passed.
     *
     * @return request for HTTP SETUP requestor.
     */
    public static final HttpRequestHeader buildSetupPageRequest() {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        httpRequest.setFirstLine("GET /admin/setup/index.php HTTP/1.1");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        return httpRequest;
    }
    
    /**
     * Construct a very simple http request using the paramters passed.
     *
     * @param url to perform the get request on.
     *
     * @return HttpRequestHeader with request content and headers set correctly. 
     */
    public static final HttpRequestHeader buildGetRequest(String url) {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        // The url goes straight into the request line, so it must already be a path without spaces
        // or line breaks.
        httpRequest.setFirstLine("GET " + url + " HTTP/1.1");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        return httpRequest;
    }
    
    /**
     * Construct a very simple http request using the paramters passed.
     *
     * @param scriptRequest to pass on the script requestor.
     *
     * @return HttpRequestHeader with request content and headers set correctly.
     */
    public static final HttpRequestHeader buildScriptRequest
    (
        String scriptRequest
    ) {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        // This request and the transfer request use HTTP/1.0 while the others use HTTP/1.1.
        httpRequest.setFirstLine("POST /admin/arrays/script.php HTTP/1.0");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        // A null scriptRequest sends an empty POST with Content-Length 0, and no Content-Type.
        if (scriptRequest != null) {
            // A non-null value is sent URL-encoded as the single field "request"; an empty
            // string still sends "request=".
            final byte[] body 
                = ("request=" + URLEncoder.encode(scriptRequest, StandardCharsets.UTF_8)).getBytes();
            httpRequest.setHeader
            (
                "Content-Type",
                "application/x-www-form-urlencoded"
            );
            httpRequest.setContent(body, body.length);
        } else {
            httpRequest.setHeader("Content-Length", "0");
        }
        return httpRequest;
    }
    
    /**
     * Construct a very simple http request using the parameters passed.
     *
     * @param transferCommand to use on the transfer requestor.
     *
     * @return HttpRequestHeader with request content and headers set correctly.
     */
    public static final HttpRequestHeader buildTransferRequest
    (
        String transferCommand
    ) {
        HttpRequestHeader httpRequest = new HttpRequestHeader();
        httpRequest.setFirstLine("POST /admin/arrays/transfer.php HTTP/1.0");
        httpRequest.addHeader("User-Agent", buildUserAgent());
        // Same rules as the script request: null gives an empty body with Content-Length 0,
        // otherwise one URL-encoded "request" field.
        if (transferCommand != null) {
            final byte[] body
                = ("request=" + URLEncoder.encode(transferCommand, StandardCharsets.UTF_8)).getBytes();
            httpRequest.setHeader
            (
                "Content-Type",
                "application/x-www-form-urlencoded"
            );
            httpRequest.setContent(body, body.length);
        } else {
            httpRequest.setHeader("Content-Length", "0");
        }
        return httpRequest;
    }
    
    /**
     * Constructs the user-agent from the local array's role and unique name,
     * followed by a ';' and the license configuration.
     *
     * @return User-agent line for requests from this array.
     */
    public static final String buildUserAgent() {
        StringBuffer buf = new StringBuffer();
        // The local array entry must be set up before any request is built, since every builder
        // calls this for its User-Agent.
        arrayData me = array.getInstance().localGet();
        // The prefix tells the receiver the sender's role, e.g. "master_" plus the unique name,
        // then ";" and the license dump.
        if (me.isPrimary()) {
            buf.append("master_");
            buf.append(me.uniqueNameGet());
        } else {
            buf.append("secondary_");
            buf.append(me.uniqueNameGet());
        }
        buf.append(";");
        buf.append(cfsCfgMaster.licenseFeatures.dumpConfiguration());
        return buf.toString();
    }
}
