/*
 * Holds one parsed HTTP message: the first line split into method, target and version, an ordered
 * list of header records, optional body bytes, and the host, port, protocol, credentials and path
 * segments taken from the target. A caller typically constructs or resets it, passes the first
 * line to setFirstHeaderLine and each later line to addHeaderLine, then reads or edits headers and
 * content before rebuilding the text with toHeaderString or toFullHeaderString. Header lookups
 * match names ignoring case and use the shared currentHeader field as a scratch cursor, which each
 * method clears before returning, so one instance must not be used from several threads at once.
 * Content changes keep the Content-Length header in step with the byte array.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

public class HttpMessage {

	/**
	 * Component name passed to every logging call in this class, so its output can be told apart
	 * from other components.
	 */
	private static final String LOG_COMPONENT = "sapHttpHeader";
	
	public static final String SPACE = " ";
	public static final String HTTP_PREFIX = "http://";
	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
	public static final char QUERY_CHAR = '?';
	
	/**
	 * Password used whenever a target or authority has none; it is static and not final, so
	 * assigning it changes the default for every later reset and parse in all instances.
	 */
	public static String DEFAULT_EMAIL = "email@server.com";
	
	public static final String HTTP_VERSION_1_1 = "1.1";
	public static final String HTTP_VERSION_1_0 = "1.0";
	public static final String HTTP_VERSION_0_9 = "0.9";
	
	/**
	 * Header records in arrival order; duplicate names are allowed, and single-value lookups see
	 * only the first match.
	 */
	private ArrayList headerLines = null;
	/**
	 * Raw lines kept apart from the headers; only getExtraLines writes them out.
	 */
	private ArrayList extraLines = null;
	/**
	 * Stays null until removeHopByHopHeaders rebuilds it through initConnectionHeaders.
	 */
	private ArrayList connectionHeaders = null;
	private SapHeaderRecord currentHeader = null;
	private String method = null;
	private String path = null;
	private String version = null;	
	/**
	 * Body bytes; null means no body.
	 */
	private byte[] content = null;
	/**
	 * Cache filled by buildUrl; getUrl rebuilds only while this is null, so after host, port or
	 * path change a caller must call buildUrl or setUrl(null) to refresh it.
	 */
	private String url = null;
	private String uriPath = null;
	private String query = null;
	private String protocol = null;
	private String host = null;
	private int port = 80;
	/**
	 * Decoded path split on "/", rebuilt each time a target is parsed.
	 */
	private ArrayList pathSegments = null;
	
	/**
	 * Changed only by setZeroPadded; starts as three zeros.
	 */
	private String paddedValue = "000";
	/**
	 * True when the raw request target started with "/", i.e. a plain path rather than an absolute
	 * URL.
	 */
	private boolean passthrough = false;
	private String userName = null;
	private String password = null;
	

	public HttpMessage() {
		// Creates the header and extra-line lists; without this, addHeaderLine and addExtraLine
		// would hit null lists.
		reset();
	}

	public HttpMessage(HttpMessage toClone) {

		// ArrayList.clone is shallow: each copy can add or remove its own entries, but the header
		// records are shared, so setHeader or appendHeader on one copy changes the value the other
		// sees.
		headerLines = (ArrayList) toClone.headerLines.clone();
		extraLines = (ArrayList) toClone.extraLines.clone();
		currentHeader = null;

		method = toClone.getMethod();
		path = toClone.getPath();
		version = toClone.getVersionToken();
		// The same array is shared, not duplicated; setContent later replaces it with a fresh
		// array rather than writing into it.
		content = toClone.getContent();

		// getUrl and getHost may build the URL or read the Host header on the source message,
		// which fills those fields in the source as a side effect.
		url = toClone.getUrl();
		query = toClone.getQuery();
		uriPath = toClone.getUriPath();
		host = toClone.getHost();
		port = toClone.getPort();
		protocol = toClone.getProtocol();
		userName = toClone.getUserName();
		password = toClone.getPassword();

		// passthrough and paddedValue are not taken from the source, so the copy starts with false
		// and three zeros.
		pathSegments = (ArrayList) toClone.getPathSegments().clone();
	}

	/*---------------------------------------------------------------------------
		reset
	  ---------------------------------------------------------------------------*/	
	public void reset() {
		// Returns the parsed fields to a fresh state. protocol becomes an empty string rather than
		// null because isFtp and buildUrl call string methods on it, and credentials go back to
		// anonymous with the default password. passthrough and paddedValue keep their current
		// values.
		headerLines = new ArrayList();
		extraLines = new ArrayList();
		currentHeader = null;
		
		method = null;
		path = null;
		version = null;	
		content = null;

		url = null;
		query = null;
		host = null;
		uriPath = null;
		port = 80;
		protocol = "";
		userName = "anonymous";
		password = DEFAULT_EMAIL;
		pathSegments = new ArrayList();
	}

	/*---------------------------------------------------------------------------
		addHeaderLine
	  ---------------------------------------------------------------------------*/
	public void addHeaderLine(String line) {
		// A line without a colon is dropped silently. The split is at the first colon and both
		// parts are trimmed, so "Host: h:8080" gives name "Host" and value "h:8080".
		if(line != null) {
			if(line.startsWith(SPACE) || line.startsWith("\t")) {
				//continuation line: append to the last header, or to the version if there is none
				if(headerLines.isEmpty())
					appendToVersion(line);
				else {
					// The most recently added record receives the folded text, because a
					// continuation always belongs to the header just before it.
					currentHeader = (SapHeaderRecord)headerLines.get(headerLines.size()-1);
					currentHeader.appendValue(line);
					currentHeader = null;
				}
			} else {
				int pos = line.indexOf(":");
				if(pos != -1) {
					String name = line.substring(0,pos).trim();
					String value = line.substring(pos+1).trim();
					currentHeader = new SapHeaderRecord(name,value);
					headerLines.add(currentHeader);
					currentHeader = null;
				}
			}
		}
	}	

	/**
	 * Always appends a new record even when the name already exists, so repeated calls produce
	 * duplicate headers; a null name or value is ignored.
	 */
	public void addHeader(String name, String value) {
		if(name != null && value != null) {
			currentHeader = new SapHeaderRecord(name.trim(),value.trim());
			headerLines.add(currentHeader);
			currentHeader = null;
		}
	}

	/**
	 * Merges into the first record with a matching name, joined by ", ": with "Accept: a",
	 * appendHeader("accept","b") leaves one record "Accept: a, b", keeping the stored name's case.
	 */
	public void appendHeader(String name, String value) {
		if(name != null && value != null) {
			Iterator em = headerLines.iterator();
			boolean added = false;
			while(em.hasNext() && !added) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase(name)) {
					currentHeader.value += ", "+value;
					added = true;
				}
			}
			currentHeader = null;
			if(!added) 
				addHeader(name,value);
		}
	}

	/**
	 * Removes every matching record. Removing through the iterator lets the loop carry on past
	 * deleted entries without a ConcurrentModificationException.
	 */
	public void removeHeader(String name) {
		if(name != null) {		
			Iterator em = headerLines.iterator();
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase(name)) {
					em.remove();
				}
			}
			currentHeader = null;
		}
	}

	/**
	 * Matches on the whole value, ignoring case, not on the name, and removes every header whose
	 * value equals the argument.
	 */
	public void removeHeaderValue(String value) {
		if(value != null) {		
			Iterator em = headerLines.iterator();
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.value.equalsIgnoreCase(value)) {
					em.remove();
				}
			}
			currentHeader = null;
		}
	}

	/**
	 * Returns a copy of the first matching value, or null when the name is null or absent.
	 */
	public String getHeader(String name) {
		String header = null;

		if(name != null) {
			Iterator em = headerLines.iterator();
			boolean found = false;
			while(em.hasNext() && !found) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase(name)) {
					header = new String(currentHeader.value);
					found = true;
				}
			}
			currentHeader = null;
		}
		return header;
	}

	/**
	 * Collects the values of all matching records in order; the result is empty, never null, when
	 * nothing matches.
	 */
	public List<String> getHeaders(String name) {
		List<String> headers = new ArrayList<String>();

		if(name != null) {
			Iterator em = headerLines.iterator();
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase(name)) {
					headers.add(new String(currentHeader.value));
				}
			}
			currentHeader = null;
		}
		return headers;
	}

	/**
	 * Replaces the value of the first match only, leaving later duplicates as they are. A replaced
	 * value is stored untrimmed, while the addHeader fallback trims it.
	 */
	public void setHeader(String name, String value) {
		if(name != null && value != null) {
			Iterator em = headerLines.iterator();
			boolean set = false;
			while(em.hasNext() && !set) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase(name)) {
					currentHeader.value = value;
					set = true;
				}
			}
			currentHeader = null;
			if(!set)
				addHeader(name,value);
		}
	}

	public boolean setFirstHeaderLine(String line) {
		boolean good = false;
		if(line != null) {
			int spacePos1 = line.indexOf(' ');
			// With no space, the whole line becomes the method, and target and version keep their
			// earlier values.
			if(spacePos1 < 0)
				setMethod(line);
			else {
				String methodToken = line.substring(0,spacePos1);
				setMethod(methodToken);
				int spacePos2 = line.indexOf(' ',spacePos1+1);
				if(spacePos2 > 0) {
					// version token exists
					String token2 = line.substring(spacePos1+1,spacePos2);
					parseRequestTarget(token2);
					setVersion(line.substring(spacePos2+1));
				}
				else {
					// no version token exists
					String token2 = line.substring(spacePos1+1);
					parseRequestTarget(token2);
					setVersion(null);
				}
			}
		}
		else {
			// A null line is only logged; no field changes.
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_COMPONENT,"setFirstHeaderLine","ERROR: Received empty first header line");
			good = false;
		}
		return good;
	}
	
	/**
	* Rebuild first request line with request target as path
	*/
	public String buildRequestLine() {
		// Origin form, with path already carrying any query. When there is no version token, the
		// line ends after the path, as in "GET /x".
		StringBuffer new_line = new StringBuffer();
		new_line.append(method);
		new_line.append(SPACE);
		new_line.append(path);
		if(version != null) {
			new_line.append(SPACE);
			new_line.append(version);
		}
		return new_line.toString();
	}
	
	public String buildFullRequestLine() {
		StringBuffer new_line = new StringBuffer();
		if(!isConnect()) {
			new_line.append(method);
			new_line.append(SPACE);
			new_line.append(protocol);
			new_line.append("://");
			if(isFtp()) {
				new_line.append(userName);
				new_line.append(":");
				new_line.append(password);
				new_line.append("@");
			}
			new_line.append(host);
			if(port != getDefaultPort()) {
				new_line.append(":");
				new_line.append(port);
			}
			new_line.append(path);
			if(version != null) {
				new_line.append(SPACE);
				new_line.append(version);
			}
		}
		else { //CONNECT REQUEST
			// CONNECT uses authority form, "CONNECT h:443 HTTP/1.1", with the port always written
			// and no path.
			new_line.append(method);
			new_line.append(SPACE);
			new_line.append(host);
			new_line.append(":");
			new_line.append(port);
			new_line.append(SPACE);
			new_line.append(version);	
		}
		return new_line.toString();
	}
	
	/**
	 * Builds the part after the scheme, with ticketHash in place of the host. For port 8080 and
	 * path "/a", ticketHash "t" gives "t:8080/a"; a default port is omitted, and CONNECT gets no
	 * path.
	 */
	public String buildHostPart(String ticketHash) {
		StringBuffer host_part = new StringBuffer();		
		if(isFtp()) {
			host_part.append(userName);
			host_part.append(":");
			host_part.append(password);
			host_part.append("@");
		}
		host_part.append(ticketHash);
		if(port != getDefaultPort()) {
			host_part.append(":");
			host_part.append(port);
		}
		if(!isConnect())
			host_part.append(path);
		return host_part.toString();
	}
	
	private void setMethod(String token) {
		if(token != null) 
			token = token.trim();
		method = token; 
	}
	
	/** Request-Target ***/
	private void parseRequestTarget(String token2) {
		// java.net.URL is tried first and accepts absolute targets with a protocol it knows. A
		// plain "/x" or a CONNECT "host:443" throws MalformedURLException, so those, and every
		// passthrough target, take the manual branch.
		if(token2 != null) {
			
			passthrough = token2.startsWith("/");		
			if(logging.getInstance().psapReady())
				logging.getInstance().psap(LOG_COMPONENT,"token2Set","Request is passthrough based on initial '/'? ("+passthrough+")");
				
			try {
				URL request_url = new URL(token2.trim());
				
				uriPath = request_url.getPath();
				query = request_url.getQuery();			
				protocol = request_url.getProtocol();
				// getFile returns the path plus "?query", so path keeps the query here, as the
				// manual branch does by re-adding it.
				path = request_url.getFile();
				host = request_url.getHost();
				port = request_url.getPort();			
				// URL reports -1 when the target names no port; the protocol's default, such as 80
				// for http or 21 for ftp, is used instead.
				if(port == -1)
					port = request_url.getDefaultPort();
				
				String user_info = request_url.getUserInfo();
				// User info is split at the first colon. Without a colon, all of it is the user
				// name and the default password applies.
				if(user_info != null) {
				    int colonPos = user_info.indexOf(":");
				    if(colonPos < 0) {
				    	userName = user_info;
				    	password = DEFAULT_EMAIL;
				    }
				    else {
				    	userName = user_info.substring(0,colonPos);
				    	password = user_info.substring(colonPos+1);
				    }
				}
				else {
					userName = "anonymous";
					password = DEFAULT_EMAIL;
				}

				// Here path still carries any query, so the query text goes into the segments; the
				// manual branch splits before re-adding the query.
				setPathSegments(path);
			}catch(MalformedURLException e) {
				if(logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_COMPONENT,"token2Set","Unable to parse using Java URL ("+token2+"), trimmed ("+token2.trim()+"), go through older method");
				String request_uri = token2.trim();
				uriPath = request_uri;
				//separate the query string 
				int query_pos = request_uri.indexOf('?');
				// "/a?x=1" gives query "x=1" and uriPath "/a". A target that starts with "?" keeps
				// the whole text in uriPath.
				if(query_pos > 0) { // to avoid empty query string
					query = uriPath.substring(query_pos+1);
					uriPath = request_uri.substring(0,query_pos);
				}
				
				String uri_path = uriPath;
				// A CONNECT target is only an authority, so parseAuthority sets host and port from
				// it directly.
				if(isConnect()) {
					if(logging.getInstance().pminReady())
						logging.getInstance().pmin(LOG_COMPONENT,"token2Set","SECURE Request, parse differently");
					parseAuthority(uri_path);
				} else if (!uri_path.startsWith("/") && uri_path.indexOf("//") >= 0) {
					//Extract hostname
					if(logging.getInstance().pminReady())
						logging.getInstance().pmin(LOG_COMPONENT,"token2Set","Path WITH hostname info ("+uri_path+")"); 
					int http_pos = uri_path.indexOf("/");
					setProtocol(uri_path.substring(0,http_pos+2));
					int next_pos = uri_path.indexOf("/",http_pos+2);
					// With no slash after the host, the authority runs to the end and the
					// remaining path is empty.
					if(next_pos < 0)
						next_pos = uri_path.length();
					parseAuthority(uri_path.substring(http_pos+2,next_pos));
					uri_path = uri_path.substring(next_pos);
				}
				path = StringUtil.removeDoubleSlashes(uri_path);
				setPathSegments(path);
				// The query is re-attached only after the segments are built, so the segments
				// never include it.
				if(query != null)
					path += '?' + query;
			}			
		} else {
			// A null target leaves path null, which isPathMissing reports.
			path = token2;
		}
	}
	
	/** Version ***/
	private void setVersion(String token3) {
		String label = "token3Set";
		if(token3 != null) 
			token3 = token3.trim();
		// A null token is kept as null, meaning the message has no version, which isSimpleRequest
		// checks.
		version = token3;
	}
	
	
	/*---------------------------------------------------------------------------
		getMethod
	  ---------------------------------------------------------------------------*/
	public String getMethod() {
		return method;
	}
	
	/*---------------------------------------------------------------------------
		url
	  ---------------------------------------------------------------------------*/
	public void setUrl(String newUrl) {
		this.url = newUrl;
	}  
	
	/*---------------------------------------------------------------------------
		getUrl
	  ---------------------------------------------------------------------------*/
	public String getUrl() {
	  // Built on first use and then cached; later changes to host, port or path do not reach the
	  // cached value.
	  if(url == null) 
	  	buildUrl();
	  return url;
	}  
	
	/*---------------------------------------------------------------------------
		query
	  ---------------------------------------------------------------------------*/
	public void setQuery(String newQuery) {
		this.query = newQuery;
	}  
	
	/*---------------------------------------------------------------------------
		getQuery
	  ---------------------------------------------------------------------------*/
	public String getQuery() {
	  return query;
	}
	
	/*---------------------------------------------------------------------------
		getPath
	  ---------------------------------------------------------------------------*/
	public String getPath() {
		return path;
	}
	
	/*---------------------------------------------------------------------------
		getVersion
	  ---------------------------------------------------------------------------*/
	public String getVersion() {
		return version;
	}
	
	public String getVersionNumber() {
		// Takes the text after the first slash of the version token: "HTTP/1.0" gives "1.0". A
		// null token, or one with no slash or a slash at position 0, gives "1.1".
		String result = HTTP_VERSION_1_1;
		if(getVersion() != null) {
			int slash_pos = getVersion().indexOf("/");
			if(slash_pos > 0 && slash_pos < getVersion().length()) {
				result = getVersion().substring(slash_pos+1);
			}
		}
		return result;
	}
	
	/*---------------------------------------------------------------------------
		getMethodToken
	  ---------------------------------------------------------------------------*/
	public String getMethodToken() {
		return method;
	}
	
	/*---------------------------------------------------------------------------
		getVersionFromMethod
	  ---------------------------------------------------------------------------*/
	public String getVersionFromMethod() {
		// Used for status lines, where the protocol token lands in method: method "HTTP/1.0" gives
		// "1.0"; otherwise the result is "1.1".
		String result = HTTP_VERSION_1_1;
		if(getMethod() != null) {
			int slash_pos = getMethod().indexOf("/");
			if(slash_pos > 0) {
				result = getMethod().substring(slash_pos+1);			
			}
		}
		return result;
	}
	
	/*---------------------------------------------------------------------------
		isHttp11
	  ---------------------------------------------------------------------------*/
	public boolean isHttp11() {
		// Exact string comparison against the value getHttpVersion chooses.
		boolean result = false;
		if(getHttpVersion().equals(HTTP_VERSION_1_1))
			result = true;
		return result;
	}

	public boolean isHttp10() {
		boolean result = false;
		if(getHttpVersion().equals(HTTP_VERSION_1_0))
			result = true;
		return result;
	}

	public String getHttpVersion() {
		// The path decides which token holds the version. For "GET / HTTP/1.0" the path "/" is not
		// numeric, so the version token gives "1.0"; for "HTTP/1.0 200 OK" the path "200" is
		// numeric, so the method token gives "1.0".
		String result = HTTP_VERSION_1_1; //default value
		if(isNotNumericPath())
			result = getVersionNumber();
		else if(isNumericPath())
			result = getVersionFromMethod();
		return result;
	}
	
	/*---------------------------------------------------------------------------
		getFilePath
	  ---------------------------------------------------------------------------*/
	public String getFilePath() {
		return path;
	}
	
	/*---------------------------------------------------------------------------
		getVersionToken
	  ---------------------------------------------------------------------------*/
	public String getVersionToken() {
		return version;
	}
	
	public void appendToVersion(String content) {
		// Concatenates folded text onto the version, which setVersion then trims.
		setVersion(version + content);
	}
	
	public void setProtocol(String newProtocol) {
		if(newProtocol != null) {
			//a protocol without ':' is treated as none
			if(newProtocol.indexOf(':') < 0)
				this.protocol = "";
			else
				this.protocol = newProtocol;
		} else {
			this.protocol = "";
		}
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	public boolean isFtp() {
		boolean result = false;
		// A prefix test, so any protocol starting with "ftp" counts. It relies on protocol being
		// non-null, which reset, setProtocol and the URL branch keep.
		if(getProtocol().toLowerCase().startsWith("ftp"))
			result = true;
		return result;
	}
	
	public boolean isNotFtp() {
		boolean result = false;
		if(!isFtp())
			result = true;
		return result;
	}
	
	public boolean isPathMissing() {
		boolean result = false;
		if(path == null)
			result = true;
		return result;
	}
	
	public boolean isNumericPath() {
		boolean result = false;
		// The path counts as numeric when DateFormatter2.parseIntOrDefault returns anything other
		// than the -1 it is given as default; this is how a status line, whose code lands in path,
		// is recognised.
		int code = DateFormatter2.parseIntOrDefault(-1,path,false);
		if(code != -1)
			result = true;
		return result;
	}
	
	public boolean isNotNumericPath() {
		return !isNumericPath();
	}
	
	public boolean isConnect() {
		boolean result = false;
		// Ignores case, as isHead does, while isGet, isPost and isHeadMethod require the exact
		// upper-case name.
		if(method != null && method.equalsIgnoreCase("connect"))
			result = true;
		return result;
	}
	
	public boolean isHead() {
		boolean result = false;
		if(method != null && method.equalsIgnoreCase("head"))
			result = true;
		return result;
	}	
	
	public boolean isSimpleRequest() {
		boolean result = false;
		// A request line with no version token; a numeric path, as in a status line, never counts.
		if(isNotNumericPath() && version == null)
			result = true;
		return result;	
	}
	
	public boolean hasNoBody() {
		boolean result = false;
		// A status 1xx, 204 or 304 has no body. Among requests, only POST, SEARCH, PROPPATCH and
		// PROPFIND are treated as carrying one, so PUT or a null method counts as bodiless.
		if(isNumericPath()) {
			String val = getFilePath();
			if(val != null)
				result = val.startsWith("1") | val.equals("204") | val.equals("304");
		}
		else {
			String val = getMethod();
			if(val == null || !(val.equalsIgnoreCase("post") || val.equalsIgnoreCase("search") || val.equalsIgnoreCase("proppatch") || val.equalsIgnoreCase("propfind")))
				result = true;
		}
		return result;	
	}
	
	/*---------------------------------------------------------------------------
		parseAuthority
	  ---------------------------------------------------------------------------*/
	public void parseAuthority(String authority) {
		//Reset user name and password first
		userName = "anonymous";
		password = DEFAULT_EMAIL;
		// "u:p@h:8080" gives user "u", password "p", host "h" and port 8080, while "u@h" keeps the
		// default password. An "@" at position 0 is not treated as user info and goes to
		// setHostPort with the rest. A null authority leaves host and port unchanged.
		if(authority != null) {
			int at_pos = authority.indexOf('@');
			if(at_pos > 0) {
				String user_info = authority.substring(0,at_pos);
				authority = authority.substring(at_pos+1);
				int colon_pos = user_info.indexOf(':');
				if(colon_pos > 0) { //to avoid empty user name
					userName = user_info.substring(0,colon_pos);
					password = user_info.substring(colon_pos+1);
				} else {
					userName = user_info;
				}
			} //else no user info
			setHostPort(authority);
		}
	}

	/*---------------------------------------------------------------------------
		getPassword
	  ---------------------------------------------------------------------------*/
	public String getPassword() {
		return password;
	}
	
	/*---------------------------------------------------------------------------
		getUserName
	  ---------------------------------------------------------------------------*/
	public String getUserName() {
		return userName;
	}

	/*---------------------------------------------------------------------------
		setContent
	  ---------------------------------------------------------------------------*/
	public void setContent(byte[] newValue, int newLength) {
		if(newValue != null) {
			// The first newLength bytes are copied into a fresh array, so later writes to the
			// caller's buffer do not reach the message. A newLength larger than the array makes
			// arraycopy throw.
			content = new byte[newLength];
			System.arraycopy(newValue, 0, content, 0, newLength);
			if(logging.getInstance().psapReady())
				logging.getInstance().psap(LOG_COMPONENT,"setContent","OLD content length ("+getHeader("Content-Length")+") NEW content length ("+content.length+")");
			// setHeader replaces the first Content-Length record or adds one, so the header always
			// matches the stored length.
			this.setHeader("Content-Length",""+content.length);
		} else {
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_COMPONENT,"setContent","CAUTION: OLD content length ("+getHeader("Content-Length")+" is being set to NO Content ");
			content = null;
			this.setHeader("Content-Length","0");
		}
	}
	
	/*---------------------------------------------------------------------------
		getContent
	  ---------------------------------------------------------------------------*/
	public byte[] getContent() {
		return content;
	}
	
	public void setContentLength(int newLength) {
		// Replaces any content with a zero-filled array of that size and updates the header; a
		// negative size throws NegativeArraySizeException.
		content = new byte[newLength];
		this.setHeader("Content-Length",""+content.length);
	}
	
	public String getContentString() {
		String result;
		// A missing or empty body reads as ""; otherwise the bytes are decoded with the platform
		// default charset.
		if(getContent() == null || getContent().length == 0)
			result = "";
		else
			result = new String(getContent());
		return result;
	}
	
	public void setContentText(String content) {
		// Appends to any existing content rather than replacing it, encoding with the platform
		// default charset.
		appendContent(content.getBytes());
	}
	
	public void appendContent(byte[] newValue) {
		appendContentBytes(newValue,newValue.length);
	}
	
	/**
	 * A new array is built and passed through setContent, so Content-Length follows: 3 existing
	 * bytes plus 2 appended gives 5 bytes and "Content-Length: 5". A null array is ignored.
	 */
	public void appendContentBytes(byte[] newValue, int newLength) {
		if(newValue != null) {
			if(content != null) {
				byte[] new_content = new byte[content.length + newLength];
				System.arraycopy(content, 0, new_content, 0, content.length);
				System.arraycopy(newValue, 0, new_content, content.length, newLength);
				setContent(new_content,new_content.length);
			} else {
				setContent(newValue, newLength);
			}
		}
	}

	/**
	 * Header names listed in Keep-Alive are added alongside the fixed connection-scoped names. The
	 * match in removeHopByHopHeaders ignores case.
	 */
	public void initConnectionHeaders() {
		// The list is rebuilt on each call, so names from an earlier Keep-Alive header do not
		// carry over.
		connectionHeaders = StringUtil.getTokenArrayList(getHeader("Keep-Alive"),",");
		connectionHeaders.add("Connection"); 
		connectionHeaders.add("Keep-Alive"); 
		connectionHeaders.add("Proxy-Connection"); 
		connectionHeaders.add("Proxy-Authorization");
	}

	/**
	 * Drops every header whose name matches a connection-scoped name. The break matters because
	 * the iterator allows only one remove per next.
	 */
	public void removeHopByHopHeaders() {
		if(headerLines != null) {
			initConnectionHeaders();
			Iterator em = headerLines.iterator();		
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				for(Object name : connectionHeaders) {
					if(currentHeader.name.equalsIgnoreCase((String) name)) {
						em.remove();
						break;
					}
				}
			}
			currentHeader = null;
		}
	}

	/**
	 * The header is appended even when a Connection header already exists, and getHeader and
	 * isKeepAlive read only the first one.
	 */
	public void setKeepAliveHttp10() {
		if(isHttp10())
			addHeaderLine("Connection: Keep-Alive");
	}
	
	public void setKeepAlive(String version) {
		// The argument shadows the version field; for a 1.1 message with argument "1.0" the header
		// is added. The argument must not be null unless the message is HTTP/1.0, because equals
		// is called on it.
		if(isHttp10() || !version.equals(HTTP_VERSION_1_1))
			addHeaderLine("Connection: Keep-Alive");
	}

	public void setConnectionClose() {
		// This appends, so an earlier Connection record still wins in getHeader and isKeepAlive.
		addHeaderLine("Connection: Close");
	} 

	public void setProxyKeepAliveHttp10() {
		if(isHttp10())
			addHeaderLine("Proxy-Connection: Keep-Alive");
	}
		
	public void setProxyKeepAlive(String version) {
		if(isHttp10() || !version.equals(HTTP_VERSION_1_1))
			addHeaderLine("Proxy-Connection: Keep-Alive");
	}

	public void setProxyConnectionClose() {
		addHeaderLine("Proxy-Connection: Close");
	}
	
	/**
	 * Writes the whole version token, so getVersionNumber then yields "1.1".
	 */
	public void setHttp11() { version = "HTTP/1.1"; }
	public void setHttp10() { version = "HTTP/1.0"; }
	
	private void setPathSegments(String path) {
		// The path is URL-decoded by StringUtil.decodeUtf8Url before it is split on "/".
		pathSegments = StringUtil.getTokenArrayList(StringUtil.decodeUtf8Url(path),"/");
	}

	public ArrayList getPathSegments() {
		// Returns the live list, so changes made by a caller show up in getPathSegment.
		return pathSegments;
	}
	
	public String getPathSegment(int index) {
		String result = "";
		// Indexes start at 1: with segments [a, b], index 1 gives "a", while 0 or 3 give "".
		if(index <= pathSegments.size() && index >= 1)
			result = (String) pathSegments.get(index-1);
		return result;
	}

	public void useGetMethod() {
		method = GET;
	}
	
	public boolean isGet() {
		boolean result = false;
		if(method != null && method.equals(GET))
			result = true;
		return result;
	}
	
	public boolean isPost() {
		boolean result = false;
		if(method != null && method.equals(POST))
			result = true;
		return result;
	}
	
	public boolean isHeadMethod() {
		boolean result = false;
		if(method != null && method.equals(HEAD))
			result = true;
		return result;
	}
	
	public int getDefaultPort() { 
		// The result depends on method and protocol, and setHostPort uses it when no port is
		// given. setFirstHeaderLine sets the method before it parses the target, which is why a
		// CONNECT target without a port gets 443.
		int result;
		if(isConnect())
			result = 443; 
		else if(isFtp())
			result = 21;
		else
			result = 80; //Any other request will be treated as plain HTTP
		return result;
	}
	
	public boolean isDefaultPort() {
		boolean result;
		// Follows the same order as getDefaultPort: CONNECT first, then ftp, then 80 for
		// everything else.
		if(isConnect())
			result = port == 443;
		else if(isFtp())
			result = port == 21;
		else
			result = port == 80; //Any other request will be treated as plain HTTP
		return result;		
	}

	public boolean isKeepAlive() {
		String connection = getHeader("Connection");
		String proxy_connection = getHeader("Proxy-Connection");
		boolean result = false;
		// HTTP/1.1 stays open unless either connection header says "close". Other versions stay
		// open only on "keep-alive" or "proxy-support"; for example, HTTP/1.0 with "Connection:
		// Keep-Alive" gives true. Only the first header of each name is read.
		if(isHttp11()) {
			if((connection == null || !connection.equalsIgnoreCase("close")) && (proxy_connection == null || !proxy_connection.equalsIgnoreCase("close")))
				result = true;
		} else {
			if((connection != null && connection.equalsIgnoreCase("keep-alive")) || (proxy_connection != null && proxy_connection.equalsIgnoreCase("keep-alive")))
				result = true;
			else if((connection != null && connection.equalsIgnoreCase("proxy-support")) || (proxy_connection != null && proxy_connection.equalsIgnoreCase("proxy-support")))
				result = true;
		}
		return result;
	}
	
	public int getKeepAliveTimeout(int def) {
		int timeout = def;
		if(headerLines != null) {
			String keepAlive = getHeader("Keep-Alive");
			if (keepAlive != null) {
				StringTokenizer tokenizer = new StringTokenizer(keepAlive, ",");
				// Comma-separated tokens are tried until one parses to something other than def,
				// and that value in seconds is turned into milliseconds: "Keep-Alive: 300" with
				// def 15 gives 300000. A header value equal to def is returned as is, so with def
				// 15, a header "15" gives 15.
				while (tokenizer.hasMoreTokens() && timeout == def) {
					timeout = DateFormatter2.parseIntOrDefault(def,tokenizer.nextToken(),false);
				}
			}
		}
		if(timeout != def)
			timeout = timeout * 1000;
		return timeout;
	}
	
	public void buildUrl() {
		StringBuffer url = new StringBuffer();
		url.append(getProtocol());
		if(url.length() > 0) 
			url.append("://");
		else if(!isConnect()) {
			url.append(HTTP_PREFIX);
		} else {
			url.append("https://");
		}
		if(url.length() > 0 || isConnect()) {
			if(host == null)
				setHostPort(getHeader("Host"));
			url.append(host);
			if(port != getDefaultPort() || isConnect()) {
				url.append(":");
				url.append(port);
			}
		}
		if(!isConnect())
			url.append(path);
		setUrl(url.toString());
	}
	
	public void removeFromCookie(String keyId) {
		String cookies = getHeader("Cookie");
		if(cookies != null) {
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_COMPONENT,"removeFromCookie","Previous Cookie Value("+cookies+")");
			// Entries are split on both "," and ";" and rejoined with ";" and no space. Removal is
			// a prefix match, so key "id" also drops "idx=1": "a=1; b=2" without "a" becomes
			// "b=2". When nothing is left, the Cookie header is removed.
			StringTokenizer st = new StringTokenizer(cookies,",;");
			StringBuffer new_value = new StringBuffer();
			boolean first_value = true;
			while(st.hasMoreTokens()) {
				String cookie_entry = st.nextToken().trim();
				if(logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(LOG_COMPONENT,"removeFromCookie","CHECKING("+cookie_entry+") against ("+keyId+")");
				if(!cookie_entry.startsWith(keyId)) {
					if(!first_value)
						new_value.append(";");
					new_value.append(cookie_entry);
					first_value = false;
				}
			}
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_COMPONENT,"removeFromCookie","New Cookie Value("+new_value.toString()+")");
			if(new_value.length() != 0)
				setHeader("Cookie",new_value.toString());
			else
				removeHeader("Cookie");
		}
	}
	
	public String getFromCookie(String keyId) {
		String value = null;
		String cookies = getHeader("Cookie");
		if(cookies != null) {
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_COMPONENT,"getFromCookie","Cookie Value("+cookies+")");
			StringTokenizer st = new StringTokenizer(cookies,",;");
			// Uses the same prefix match as removeFromCookie; a later matching entry overwrites an
			// earlier one, so the last match wins.
			while(st.hasMoreTokens()) {
				String cookie_entry = st.nextToken().trim();
				if(cookie_entry.startsWith(keyId)) {
					value = StringUtil.getTokenIndex(cookie_entry,"=",2);
				}
			}
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(LOG_COMPONENT,"getFromCookie","Cookie Value("+value+")");
		}
		return value;
	}
	

	public void addExtraLine(String line) {
		extraLines.add(line);
	}
	
	public String getExtraLines() {
		// Each line ends with CRLF and a blank CRLF line follows, so even an empty list returns
		// "\r\n".
		StringBuffer result = new StringBuffer();
		if(extraLines != null) {
			Iterator em = extraLines.iterator();
			while(em.hasNext()) {
				result.append((String)em.next());
				result.append("\r\n");
			}
			result.append("\r\n");
		}		
		return result.toString();
	}
	
	/*---------------------------------------------------------------------------
		toHeaderString
	  ---------------------------------------------------------------------------*/	
	public String toHeaderString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(buildRequestLine());
		buffer.append("\r\n");
		if(headerLines != null) {
			Iterator em = headerLines.iterator();
			String cookieLine = null;
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				// Cookie records are held back and written after all other headers. Only the last
				// one is kept, so with several Cookie records the earlier ones are left out of the
				// output.
				if(currentHeader.name.equalsIgnoreCase("cookie")) {
					cookieLine = currentHeader.toHeaderLine();
					continue;
				}
				buffer.append(currentHeader.toHeaderLine());
				buffer.append("\r\n");
			}
			currentHeader = null;
			if(cookieLine != null) {
				buffer.append(cookieLine);
				buffer.append("\r\n");
			}
		}
		// The blank line ends the header block, as HTTP requires.
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	public String toFullHeaderString() {
		StringBuffer buffer = new StringBuffer();
		// Same layout as toHeaderString, with the absolute request line from buildFullRequestLine.
		buffer.append(buildFullRequestLine());
		buffer.append("\r\n");
		if(headerLines != null) {
			Iterator em = headerLines.iterator();
			String cookieLine = null;
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				if(currentHeader.name.equalsIgnoreCase("cookie")) {
					cookieLine = currentHeader.toHeaderLine();
					continue;
				}
				buffer.append(currentHeader.toHeaderLine());
				buffer.append("\r\n");
			}
			currentHeader = null;
			if(cookieLine != null) {
				buffer.append(cookieLine);
				buffer.append("\r\n");
			}
		}
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	/*---------------------------------------------------------------------------
		describe
	  ---------------------------------------------------------------------------*/	
	public String describe() {
		// A text for logs: lines are joined with "\n", all records including Cookie stay in place,
		// and the body is decoded with the default charset.
		StringBuffer buffer = new StringBuffer();
		buffer.append(buildRequestLine());
		buffer.append("\n");
		if(headerLines != null) {
			buffer.append("(");
			buffer.append(headerLines.size());
			buffer.append(") HTTP Header Objects:");
			Iterator em = headerLines.iterator();
			while(em.hasNext()) {
				currentHeader = (SapHeaderRecord) em.next();
				buffer.append("\n");
				buffer.append(currentHeader.toHeaderLine());
			}
			currentHeader = null;
			if(getContent() != null) {
				buffer.append("\n");
				buffer.append("Header Content: (");
				buffer.append(new String(getContent()));
				buffer.append(")");
			}
		}
		return buffer.toString();
	}
	
	public void setHostPort(String newHostPort) {
		if(newHostPort != null) {
			// The split is at the first colon: "h:8080" gives host "h" and port 8080. A colon at
			// position 0 makes the whole string the host, with the default port, as does a string
			// with no colon. Null clears the host.
			int colon_pos = newHostPort.indexOf(':');
			if(colon_pos > 0) { //to avoid no hostname
				host = newHostPort.substring(0,colon_pos);
				setPortFromString(newHostPort.substring(colon_pos+1));
			}
			else {
				host = newHostPort;
				port = getDefaultPort();
			}
		} else {
			host = null;
			port = getDefaultPort();			
		}
	}
	
	public void setPath(String newUriPath) {
		// Sets only uriPath; the path used by the request lines and buildUrl is not changed.
		this.uriPath = newUriPath;
	}
	
	public void setPort(int newPort) {
		this.port = newPort;
	}
	
	public void setPortFromString(String newPort) {
		this.port = DateFormatter2.parseInt(80,newPort);
	}
	
	public void setZeroPadded(String new_count) {
		this.paddedValue = StringUtil.padAligned(new_count,"0",4,"__RIGHT");
	}
	
	public String getPaddedValue() {
		return paddedValue;
	}
	
	public ArrayList getHeaderLines() {
		// Returns the live list, so edits change this message.
		return headerLines;
	}
	
	public String getUriPath() {
		return uriPath;
	}
	
	public String getHost() {
		// The host is filled from the Host header on first use, which through setHostPort also
		// resets the port.
		if(host == null)
			setHostPort(getHeader("Host"));
		return host;	
	}
	
	public int getPort() {
		return port;
	}
	
	public boolean isPassthrough() {
		return passthrough;
	}
	
	/**
	 * Checks the content and the query for a master or secondary parameter
	 */
	public boolean hasSwitchRequest() {
		boolean result = false;

		//Work with content values
		if(this.content != null) {
			String content_str = new String(this.content);
			// The match needs the leading "&", so a parameter at the very start of the body or
			// query, such as "master=x", is not found.
			result = (content_str.indexOf("&master=") != -1 || content_str.indexOf("&secondary=") != -1);
		}
		
		//Work with query values
		if(query != null)
			result = result || (query.indexOf("&master=") != -1 || query.indexOf("&secondary=") != -1);
			
		return result;
	}
	
	/**
	 * Returns the text following the master or secondary parameter, or an empty string
	 */
	public String getSwitchTarget() {
		String switch_to = "";
		int pos = -1;

		//Work with content values
		if(this.content != null) {
			String content_str = new String(this.content);
		
			// The offsets 8 and 11 are the lengths of "&master=" and "&secondary=". Everything up
			// to the end is returned, later parameters included: query "a=1&master=x&b=2" gives
			// "x&b=2". A match in the query replaces one in the body, and master is checked before
			// secondary.
			pos = content_str.indexOf("&master=");
			if(pos != -1)
				switch_to = content_str.substring(pos+8,content_str.length());
			else {
				pos = content_str.indexOf("&secondary=");
				if(pos != -1)
					switch_to = content_str.substring(pos+11,content_str.length());
			}
		}
		
		//Work with query string
		if(query != null) {
			int queryPos;
			queryPos = query.indexOf("&master=");
			if(queryPos != -1)
				switch_to = query.substring(queryPos+8,query.length());
			else {
				queryPos = query.indexOf("&secondary=");
				if(queryPos != -1)
					switch_to = query.substring(queryPos+11,query.length());
			}
		}
		
		return switch_to;	
	}
	

	public static void main(String[] args) {
		// args[0] must be present, or the array access throws; the loop times MAX_COUNT guarded
		// logging calls and prints the count with the profiler's description.
		int MAX_COUNT = DateFormatter2.parseInt(10,args[0]);
		RequestTimer profiler = new RequestTimer();
		logging.getInstance().setProfilerMinimum();
		for(int i=0;i<MAX_COUNT;i++) {
			if(logging.getInstance().pdebugReady())
				logging.getInstance().pdebug("sapHttpHeader","main","This is just a sample print("+MAX_COUNT+")");
		}
		System.out.println(MAX_COUNT+" -> "+profiler.describe());
	}

	/** The host (with an optional port) the request goes to, as setHostPort takes it. */
	public void setHost(String newHost) {
		setHostPort(newHost);
	}

	/** The update form was submitted: the update is to start (the update screens' other frames are read). */
	public boolean isUpdatePending() {
		// Compares with "POST" exactly, so a lower-case method gives false.
		return isPost();
	}
}
