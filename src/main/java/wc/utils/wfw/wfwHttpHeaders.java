/*
 * Produces the header block of an HTTP response, either as one delimited string or as lines added
 * to an HttpMessage. Line templates live in static fields that the first constructor call loads
 * from the property file, so every instance formats with the same text. Each instance holds its
 * own on/off flags, result code, server name, content length and cookie buffer. A caller picks a
 * preset such as setHtml or setBinary, may add cookies or a size, then calls build or
 * buildSapHttpHeader. Both builders read the flags in a fixed order and also change some of them
 * as they go.
 */
package wc.utils.wfw;

import unnamed.DateFormatter2;
import unnamed.DateUtil;
import unnamed.HttpMessage;
import unnamed.StringUtil;

import wc.utils.utilProperties;

/**
 * Builds HTTP response header text from line templates read from the property file. Templates are
 * static and shared by every instance, while the cookies, on/off flags, result code, server
 * name and length belong to each instance.
 */
public class wfwHttpHeaders extends wfwComponent {

  private static final String CURRENT_CLASS_NAME = "wfwHttpHeaders";
  
  public final static boolean CACHE     = false;
  public final static boolean NO_CACHE  = true;
  /**
   * These values match setcookieOnIn: COOKIES (true) makes build append the cookie buffer, and
   * NO_COOKIES (false) leaves it out.
   */
  public final static boolean NO_COOKIES= false;
  public final static boolean COOKIES   = true;

  public final static int CONTENT_TYPE_NONE = 0;
  public final static int CONTENT_TYPE_TEXT = 1;
  public final static int CONTENT_TYPE_GIF  = 2;

  /**
   * Static, so one value serves all instances. build appends it after each emitted header line and
   * once more at the end, which leaves an empty line that closes the header block.
   */
  static public StringBuffer delimiter            = null;

  /**
   * Line templates shared by all instances. In the default texts the placeholders use one index
   * space: protocol uses {0} for the result code, server {1} for the server name, etag {2} for the
   * tag, and content length {3} for the size. Each builder fills only its own slot of a
   * four-element argument array.
   */
  static public StringBuffer protocol             = null;
  static public StringBuffer server               = null;
  static public StringBuffer connectionClose      = null;
  static public StringBuffer etag                 = null;
  static public StringBuffer acceptRanges         = null;
  static public StringBuffer contentTypeHtml      = null;
  static public StringBuffer contentTypeText      = null;
  static public StringBuffer contentTypeXml       = null;
  static public StringBuffer contentTypeStylesheet= null;
  static public StringBuffer contentTypeJavascript= null;
  static public StringBuffer contentTypePac       = null;
  static public StringBuffer contentTypeBinary    = null;
  static public StringBuffer contentTypeGif       = null;
  static public StringBuffer contentLength        = null;
  static public StringBuffer nocache              = null;
  static public StringBuffer setHardCookie        = null;
  static public StringBuffer setMemoryCookie      = null;
  static public StringBuffer setRemoveCookie      = null;
  /**
   * Accumulated Set-Cookie lines, each already ending with the delimiter. Each instance appends to
   * and resets its own buffer.
   */
  public StringBuffer allcookies                  = null;

  /**
   * Stays at -1 only until the constructor runs, which sets 200. build and buildSapHttpHeader
   * switch to the 304 handling when the value is 304.
   */
  public int resultCode                   = -1;
  public String  serverName               = null;
  public boolean protocolOn               = false;
  public boolean serverOn                 = false;
  public boolean connectionCloseOn        = false;
  /**
   * Turns the Content-Type line on or off. The more specific flags below only decide which
   * template fills that line, and buildContentType takes the first one set.
   */
  public boolean contentTypeOn            = false;
  public boolean etagOn                   = false;
  public boolean acceptRangesOn           = false;
  public boolean contentTypeHtmlOn        = false;
  public boolean contentTypeTextOn        = false;
  public boolean contentTypeXmlOn         = false;
  public boolean contentTypeStylesheetOn  = false;
  public boolean contentTypeJavascriptOn  = false;
  public boolean contentTypePacOn         = false;
  public boolean contentTypeBinaryOn      = false;
  public boolean contentTypeGifOn         = false;
  public boolean nocacheOn                = false;
  public boolean setcookieOn              = false;
  /**
   * Static, so every instance shares it, and setEtagValue writes it only while it is still null.
   */
  static public String etagValue          = null;
  /**
   * A negative value means build and buildSapHttpHeader leave out Content-Length. Zero or more
   * prints the line.
   */
  public long   contentLengthValue        = -1;



/**
 * Starts every flag off with the result code at 200, so a fresh instance builds only the closing
 * delimiter until a preset or the flags are set. htmlSetup runs last and reads the property file
 * only for templates that are still null.
 */
public wfwHttpHeaders() {
  super();
  resultCode                  = 200;
  serverName                  = "Example Web Server";
  protocolOn                  = false;
  serverOn                    = false;
  connectionCloseOn           = false;
  etagOn                      = false;
  contentTypeOn               = false;
  contentTypeHtmlOn           = false;
  contentTypeTextOn           = false;
  contentTypeXmlOn            = false;
  acceptRangesOn              = false;
  contentTypeStylesheetOn     = false;
  contentTypeJavascriptOn     = false;
  contentTypePacOn            = false;
  contentTypeBinaryOn         = false;
  contentTypeGifOn            = false;
  nocacheOn                   = false;
  setcookieOn                 = false;
  contentLengthValue          = -1;
  init();
  htmlSetup();
}

public void htmlSetup() {

  final String methodName = "htmlSetup";

  // The lock on the class object keeps two constructors running at once from both reading the file
  // and replacing a template the other has just set. Once a template is non-null it is never read
  // again, so a change to the property file takes effect only in a new JVM.
  synchronized (wfwHttpHeaders.class) {
    if (delimiter==null) {
      // The third argument is the default that getPropValue is given when the key is absent. Here
      // that is CR LF.
      delimiter        = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.delimiter", "\r\n"));
    }
    if (protocol==null) {
      protocol         = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.protocol", "HTTP/1.1 {0} OK"));
    }
    if (server==null) {
      server           = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.server", "Server: {1}"));
    }
    if (connectionClose==null) {
      connectionClose  = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.connection.close", "Connection: close"));
    }
    if (etag==null) {
      etag              = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.etag", "Etag: {2}"));
    }
    if (acceptRanges==null) {
      acceptRanges = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.acceptranges", "Accept-Ranges: bytes"));
    }
    if (contentTypeHtml==null) {
      contentTypeHtml  = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.html", "Content-Type: text/html"));
    }
    if (contentTypeText==null) {
      contentTypeText  = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.text", "Content-Type: text/plain"));
    }
    if (contentTypeXml==null) {
      contentTypeXml   = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.xml", "Content-Type: text/xml"));
    }
    if (contentTypeStylesheet==null) {
      contentTypeStylesheet = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.css", "Content-Type: text/css"));
    }
    if (contentTypeJavascript==null) {
      contentTypeJavascript = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.javascript", "Content-Type: application/x-javascript"));
    }
    if (contentTypePac==null) {
      contentTypePac   = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.proxyautoconfig", "Content-Type: application/x-ns-proxy-autoconfig"));
    }
    if (contentTypeBinary==null) {
      contentTypeBinary= new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.octetstream", "Content-Type: application/octet-stream"));
    }
    if (contentTypeGif==null) {
      contentTypeGif   = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contenttype.gif", "Content-Type: image/gif"));
    }
    if (contentLength==null) {
      contentLength    = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.contentlength", "Content-Length: {3}"));
    }
    if (nocache==null) {
      nocache          = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.nocache", "Pragma: no-cache"));
    }
    if (setHardCookie==null) {
      // The placeholders here are local to the cookie builders: {0} is the name, {1} the value,
      // {2} the expiry date.
      setHardCookie    = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.setcookie.hard", "Set-Cookie: {0}={1}; path=/; expires={2};"));
    }
    if (setMemoryCookie==null) {
      setMemoryCookie  = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.setcookie.memory", "Set-Cookie: {0}={1}; "));
    }
    if (setRemoveCookie==null) {
      setRemoveCookie  = new StringBuffer(utilProperties.getPropValue(propFileGet(), "webserver.page.setcookie.remove", "Set-Cookie: {0}={1}; "));
    }

  }

}
public String build() {
  final String methodName = "build";
  StringBuffer page = new StringBuffer();
  if (protocolOn) {
    page.append(buildProtocol().toString());
    page.append(buildDelimiter().toString());
  }
  if (serverOn) {
    page.append(buildServer().toString());
    page.append(buildDelimiter().toString());
  }

  if (etagOn) {
    page.append(buildEtag().toString());
    page.append(buildDelimiter().toString());
      connectionCloseOn     = true;
      nocacheOn             = false;
      setcookieOn           = false;
  }
  // Runs after the ETag step and before any line it affects. For 304 it replaces the content
  // settings with HTML, no Accept-Ranges and a length of 0, so Content-Length: 0 is printed even
  // if a size was set.
  if (resultCode==304) {
      contentTypeOn         = true;
      acceptRangesOn        = false;
      contentTypeHtmlOn     = true;
      contentTypeTextOn     = false;
      contentTypeXmlOn      = false;
      contentTypeStylesheetOn = false;
      contentTypeJavascriptOn = false;
      contentTypePacOn      = false;
      contentTypeBinaryOn   = false;
      contentTypeGifOn      = false;
      contentLengthValue    = 0;
  }
  if (connectionCloseOn) {
    page.append(buildConnectionClose().toString());
    page.append(buildDelimiter().toString());
  }
  if (contentTypeOn) {
    page.append(buildContentType());
    page.append(buildDelimiter().toString());
  }
  if (acceptRangesOn) {
    page.append(buildAcceptRanges());
    page.append(buildDelimiter().toString());
  }
  // Zero counts as a real length and is printed. Only a negative value hides the line.
  if (contentLengthValue >= 0) {
    page.append(buildContentLength().toString());
    page.append(buildDelimiter().toString());
  }
  if (nocacheOn) {
    page.append(buildNocache().toString());
    page.append(buildDelimiter().toString());
  }
  // The cookie buffer already ends each entry with the delimiter, so no separate delimiter is
  // appended here.
  if (setcookieOn) {
    page.append(getCookies());
  }
  // Always appended, even when no flag is on, so the smallest result is a single delimiter.
  page.append(buildDelimiter().toString());
  return page.toString();
}

/**
 * Uses the same flags as build, but passes each line separately to HttpMessage with no delimiters.
 * The protocol line goes in as the first header line. The cookie buffer is not used here.
 */
public HttpMessage buildSapHttpHeader() {

  HttpMessage message                                     = new HttpMessage();

  if (protocolOn) {
    message.setFirstHeaderLine(buildProtocol().toString());
  }
  if (serverOn) {
    message.addHeaderLine(buildServer().toString());
  }

  if (etagOn) {
    message.addHeaderLine(buildEtag().toString());
      connectionCloseOn     = false;
      nocacheOn             = false;
      setcookieOn           = false;
  }
  if (resultCode==304) {
      contentTypeOn         = true;
      acceptRangesOn        = false;
      contentTypeHtmlOn     = true;
      contentTypeTextOn     = false;
      contentTypeXmlOn      = false;
      contentTypeStylesheetOn = false;
      contentTypeJavascriptOn = false;
      contentTypePacOn      = false;
      contentTypeBinaryOn   = false;
      contentTypeGifOn      = false;
      contentLengthValue    = 0;
  }
  if (connectionCloseOn) {
    message.addHeaderLine(buildConnectionClose().toString());
  }
  if (contentTypeOn) {
    message.addHeaderLine(buildContentType().toString());
  }
  if (acceptRangesOn) {
    message.addHeaderLine(buildAcceptRanges().toString());
  }
  if (contentLengthValue >= 0) {
    message.addHeaderLine(buildContentLength().toString());
  }
  if (nocacheOn) {
    message.addHeaderLine(buildNocache().toString());
  }
  return message;
}

/**
 * Fills slot {0} of the protocol template with the result code, converted to text by
 * DateFormatter2.intToString with "200" as its first argument. If the template is null, an empty
 * buffer is returned.
 */
public StringBuffer buildProtocol() {
  final String methodName = "buildProtocol";
  StringBuffer page = new StringBuffer();
  if (protocol != null) {
    Object dynamicArgs[] = new Object[4];
    dynamicArgs[0] = DateFormatter2.intToString("200", resultCode);
    page.append(utilProperties.format(protocol.toString(), dynamicArgs));
  }
  return page;
}
/**
 * Puts serverName in slot {1}. The other slots stay null, which is enough for templates that use
 * only {1}.
 */
public StringBuffer buildServer() {
  final String methodName = "buildServer";
  StringBuffer page = new StringBuffer();
  if (server != null) {
    Object dynamicArgs[] = new Object[4];
    dynamicArgs[1] = serverName;
    page.append(utilProperties.format(server.toString(), dynamicArgs));
  }
  return page;
}
public StringBuffer buildConnectionClose() {
  final String methodName = "buildConnectionClose";
  StringBuffer page = new StringBuffer();
  if (connectionClose != null) {
    page.append(connectionClose.toString());
  }
  return page;
}
/**
 * Formats the shared static etagValue into slot {2}, so every instance sends the same tag.
 */
public StringBuffer buildEtag() {
  final String methodName = "buildEtag";
  StringBuffer page = new StringBuffer();
  if (etag != null) {
    Object dynamicArgs[] = new Object[4];
    dynamicArgs[2] = etagValue;
    page.append(utilProperties.format(etag.toString(), dynamicArgs));
  }
  return page;
}
/**
 * Chooses the template with the same priority as buildContentType, HTML first and GIF last. The
 * result starts as "UNKNOWN" when no type flag is set. The chosen text is then passed through
 * StringUtil.getTokenIndex twice: first split on newline with index 1, then split on space with
 * index 2.
 */
public String getContentType() {
  String unknownString = "UNKNOWN";
  String contentType = unknownString;
  if (contentTypeHtmlOn) {
    contentType = buildContentTypeHtml().toString();
  } else if (contentTypeTextOn) {
    contentType = buildContentTypeText().toString();
  } else if (contentTypeXmlOn) {
    contentType = buildContentTypeXml().toString();
  } else if (contentTypeStylesheetOn) {
    contentType = buildContentTypeStylesheet().toString();
  } else if (contentTypeJavascriptOn) {
    contentType = buildContentTypeJavascript().toString();
  } else if (contentTypePacOn) {
    contentType = buildContentTypePac().toString();
  } else if (contentTypeBinaryOn) {
    contentType = buildContentTypeBinary().toString();
  } else if (contentTypeGifOn) {
    contentType = buildContentTypeGif().toString();
  }
  return StringUtil.getTokenIndex(StringUtil.getTokenIndex(contentType, "\n", 1), " ", 2);
}
/**
 * If more than one type flag is set, only the first in this order is used: HTML, text, XML, CSS,
 * JavaScript, PAC, binary, GIF. If none is set, the buffer is empty, but build still appends a
 * delimiter when contentTypeOn is true.
 */
public StringBuffer buildContentType() {
  StringBuffer page = new StringBuffer();
  if (contentTypeHtmlOn) {
    page.append(buildContentTypeHtml().toString());
  } else if (contentTypeTextOn) {
    page.append(buildContentTypeText().toString());
  } else if (contentTypeXmlOn) {
    page.append(buildContentTypeXml().toString());
  } else if (contentTypeStylesheetOn) {
    page.append(buildContentTypeStylesheet().toString());
  } else if (contentTypeJavascriptOn) {
    page.append(buildContentTypeJavascript().toString());
  } else if (contentTypePacOn) {
    page.append(buildContentTypePac().toString());
  } else if (contentTypeBinaryOn) {
    page.append(buildContentTypeBinary().toString());
  } else if (contentTypeGifOn) {
    page.append(buildContentTypeGif().toString());
  }
  return page;
}
public StringBuffer buildAcceptRanges() {
  StringBuffer page = new StringBuffer();
  if (acceptRanges != null) {
    page.append(acceptRanges.toString());
  }
  return page;
}
public StringBuffer buildContentTypeHtml() {
  StringBuffer page = new StringBuffer();
  if (contentTypeHtml != null) {
    page.append(contentTypeHtml.toString());
  }
  return page;
}
public StringBuffer buildContentTypeText() {
  StringBuffer page = new StringBuffer();
  if (contentTypeText != null) {
    page.append(contentTypeText.toString());
  }
  return page;
}
public StringBuffer buildContentTypeXml() {
  StringBuffer page = new StringBuffer();
  if (contentTypeXml != null) {
    page.append(contentTypeXml.toString());
  }
  return page;
}
public StringBuffer buildContentTypeStylesheet() {
  final String methodName = "buildContentTypeStylesheet";
  StringBuffer page = new StringBuffer();
  if (contentTypeStylesheet != null) {
    page.append(contentTypeStylesheet.toString());
  }
  return page;
}
public StringBuffer buildContentTypeJavascript() {
  StringBuffer page = new StringBuffer();
  if (contentTypeJavascript != null) {
    page.append(contentTypeJavascript.toString());
  }
  return page;
}
public StringBuffer buildContentTypePac() {
  StringBuffer page = new StringBuffer();
  if (contentTypePac != null) {
    page.append(contentTypePac.toString());
  }
  return page;
}
public StringBuffer buildContentTypeBinary() {
  StringBuffer page = new StringBuffer();
  if (contentTypeBinary != null) {
    page.append(contentTypeBinary.toString());
  }
  return page;
}
public StringBuffer buildContentTypeGif() {
  final String methodName = "buildContentTypeGif";
  StringBuffer page = new StringBuffer();
  if (contentTypeGif != null) {
    page.append(contentTypeGif.toString());
  }
  return page;
}
/**
 * Slot {3} gets contentLengthValue, converted by DateFormatter2.longToString with "0" as its first
 * argument. The callers in build and buildSapHttpHeader reach this only when the value is zero or
 * more.
 */
public StringBuffer buildContentLength() {
  final String methodName = "buildContentLength";
  StringBuffer page = new StringBuffer();
  if (contentLength != null) {
    Object dynamicArgs[] = new Object[4];
    dynamicArgs[3] = DateFormatter2.longToString("0", contentLengthValue);
    page.append(utilProperties.format(contentLength.toString(), dynamicArgs));
  }
  return page;
}
public StringBuffer buildNocache() {
  final String methodName = "buildNocache";
  StringBuffer page = new StringBuffer();
  if (nocache != null) {
    page.append(nocache.toString());
  }
  return page;
}
public StringBuffer buildSetHardCookie(
  String cookieName, 
  String cookieValue
) {
  final String methodName = "buildSetHardCookie";
  StringBuffer page = new StringBuffer();
  Object dynamicArgs[];
  if (setHardCookie != null) {
    // The array has three slots because this template uses {0} through {2}. It does not share the
    // four-slot layout of the header templates.
    dynamicArgs = new Object[3] ;
    dynamicArgs[0] = cookieName;
    dynamicArgs[1] = cookieValue;
    // The expiry slot is filled with DateUtil.nowHttpDate(), the time of the call, not a date
    // supplied by the caller.
    dynamicArgs[2] = DateUtil.nowHttpDate();
    page.append(utilProperties.format(setHardCookie.toString(), dynamicArgs));
    dynamicArgs = new Object[0];
  }
  return page;
}
/**
 * Same steps as the hard cookie with no date slot. The default template has no expires or path
 * attribute.
 */
public StringBuffer buildSetMemoryCookie(
  String cookieName, 
  String cookieValue
) {
  final String methodName = "buildSetMemoryCookie";
  StringBuffer page = new StringBuffer();
  Object dynamicArgs[];
  if (setMemoryCookie != null) {
    dynamicArgs = new Object[2] ;
    dynamicArgs[0] = cookieName;
    dynamicArgs[1] = cookieValue;
    page.append(utilProperties.format(setMemoryCookie.toString(), dynamicArgs));
    dynamicArgs = new Object[0];
  }
  return page;
}
/**
 * Formats name and value into the remove template, which by default has the same text as the
 * memory cookie template.
 */
public StringBuffer buildRemoveCookie(
  String cookieName, 
  String cookieValue
) {
  final String methodName = "buildRemoveCookie";
  StringBuffer page = new StringBuffer();
  Object dynamicArgs[];
  if (setRemoveCookie != null) {
    dynamicArgs = new Object[2] ;
    dynamicArgs[0] = cookieName;
    dynamicArgs[1] = cookieValue;
    page.append(utilProperties.format(setRemoveCookie.toString(), dynamicArgs));
    dynamicArgs = new Object[0];
  }
  return page;
}
/**
 * Returns an empty buffer if the delimiter was never loaded, which would join all header lines
 * with nothing between them.
 */
public StringBuffer buildDelimiter() {
  final String methodName = "buildDelimiter";
  StringBuffer page = new StringBuffer();
  if (delimiter != null) {
    page.append(delimiter.toString());
  }
  return page;
}
/**
 * The first cookie added since setcookieOn was false starts a new buffer, and later ones
 * append to it. Each entry ends with the delimiter.
 */
public void addHardCookie(
  String cookieName, 
  String cookieValue
){
  // setcookieOn doubles as the "buffer exists" marker. If setHtml was called with cookies on, the
  // flag is already true and this appends to the buffer setHtml created. Otherwise the first add
  // starts a fresh buffer.
  if (!setcookieOn) {
    setcookieOn = true;
    allcookies = new StringBuffer();
  }
  allcookies.append(buildSetHardCookie(cookieName, cookieValue).toString());
  allcookies.append(buildDelimiter().toString());
}
public void addMemoryCookie(
  String cookieName, 
  String cookieValue
){
  if (!setcookieOn) {
    setcookieOn = true;
    allcookies = new StringBuffer();
  }
  allcookies.append(buildSetMemoryCookie(cookieName, cookieValue).toString());
  allcookies.append(buildDelimiter().toString());
}
/**
 * Appends one line of the form "Set-Cookie: loginData=<app value>|<user value>; path=/" plus the
 * delimiter. For values "A" and "bob" that is "Set-Cookie: loginData=A|bob; path=/". The two name
 * parameters do not appear in the line. This method neither creates the buffer nor sets
 * setcookieOn, so a buffer must already exist from setHtml with cookies on or from an earlier add
 * call.
 */
public void addAllCookies(
  String appNameCookieName, 
  String appNameCookieValue,
  String usrNameCookieName, 
  String usrNameCookieValue
){
  String cookie = "Set-Cookie: ";
  String cookieApp = appNameCookieName + "=" + appNameCookieValue;
  String cookieUsr = usrNameCookieName + "=" + usrNameCookieValue;
  String cookieJoin = "; ";
  StringBuffer loginCookie = new StringBuffer();
  loginCookie.append(cookie);
  loginCookie.append("loginData=");
  loginCookie.append(appNameCookieValue);
  loginCookie.append("|");
  loginCookie.append(usrNameCookieValue);
  loginCookie.append("; path=/");
  allcookies.append(loginCookie.toString());
  allcookies.append(buildDelimiter().toString());
}
public void addRemoveCookie(
  String cookieName, 
  String cookieValue
){
  // Follows the same buffer rule as addHardCookie, so remove lines can be mixed with other cookie
  // lines in one buffer.
  if (!setcookieOn) {
    setcookieOn = true;
    allcookies = new StringBuffer();
  }
  allcookies.append(buildRemoveCookie(cookieName, cookieValue).toString());
  allcookies.append(buildDelimiter().toString());
}
/**
 * build() calls this only when setcookieOn is true. It returns this instance's buffer content.
 */
public String getCookies(){
  // Returns whatever this instance's buffer holds. The buffer is null until setHtml with cookies
  // on or an add call creates it.
  return allcookies.toString();
}
public void setHtml(
  String  serverNameIn, 
  boolean nocacheOnIn, 
  boolean setcookieOnIn
){
  // Result code 200 is fixed here, and all other settings come from the four-argument form.
  setHtml(200, serverNameIn, nocacheOnIn, setcookieOnIn);
}
/**
 * Resets the flags to a full HTML header: protocol, server, Connection, Content-Type HTML, no ETag
 * or Accept-Ranges, and no length. Call setHtmlSize afterwards if a Content-Length is wanted,
 * because this sets it to -1.
 */
public void setHtml(
  int     resultCodeIn, 
  String  serverNameIn, 
  boolean nocacheOnIn, 
  boolean setcookieOnIn
) {
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = true;
  etagOn                  = false;
  contentTypeOn           = true;
  acceptRangesOn          = false;
  contentTypeHtmlOn       = true;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = false;
  contentTypeGifOn        = false;
  contentLengthValue      = -1;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  nocacheOn               = nocacheOnIn;
  setcookieOn             = setcookieOnIn;
  // A new empty buffer replaces earlier cookies only when cookies are turned on. With cookies off,
  // the old buffer is kept but build does not output it.
  if (setcookieOn) {
    allcookies = new StringBuffer();
  }
}
public void setText(
  int     resultCodeIn, 
  String  serverNameIn, 
  boolean nocacheOnIn, 
  boolean setcookieOnIn
) {
  // Order matters: setHtml turns the HTML flag on, so it must run first and then be overridden.
  // Otherwise HTML would win the priority in buildContentType.
  setHtml(resultCodeIn, serverNameIn, nocacheOnIn, setcookieOnIn);
  contentTypeHtmlOn   = false;
  contentTypeTextOn   = true;
}
public void setXml(
  int     resultCodeIn, 
  String  serverNameIn, 
  boolean nocacheOnIn, 
  boolean setcookieOnIn
) {
  // setHtml leaves the text flag false already. Clearing it again is harmless and leaves XML as
  // the only type flag set.
  setHtml(resultCodeIn, serverNameIn, nocacheOnIn, setcookieOnIn);
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = true;
}
/**
 * The int widens to the long field. A negative size turns the Content-Length line off again.
 */
public void setHtmlSize (int htmlSizeIn) {
  contentLengthValue  = htmlSizeIn;
}
/**
 * Sets the tag only while it is still null, so the first caller's value stays for the whole JVM
 * and later values are ignored.
 */
public static void setEtagValue (String etagValueIn) {
  if (etagValue==null) {
    etagValue = etagValueIn;
  }
}
public void setStylesheet(
  int resultCodeIn, 
  String  serverNameIn, 
  int htmlSizeIn
) {
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = true;
  etagOn                  = true;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = true;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = false;
  contentTypeGifOn        = false;
  setcookieOn             = false;
  nocacheOn               = false;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
public void setJavascript(
  int resultCodeIn, 
  String  serverNameIn, 
  int htmlSizeIn
) {
  final String methodName = "setJavascript";
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = true;
  etagOn                  = true;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = true;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = false;
  contentTypeGifOn        = false;
  setcookieOn             = false;
  nocacheOn               = false;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
public void setPac(
  int resultCodeIn, 
  String  serverNameIn, 
  int htmlSizeIn
) {
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = false;
  etagOn                  = false;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = true;
  contentTypeBinaryOn     = false;
  contentTypeGifOn        = false;
  setcookieOn             = false;
  nocacheOn               = true;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
public void setBinary(
  int resultCodeIn, 
  String  serverNameIn, 
  long htmlSizeIn
) {
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = true;
  etagOn                  = false;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = true;
  contentTypeGifOn        = false;
  setcookieOn             = false;
  nocacheOn               = true;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
public void setFlash(
  int resultCodeIn, 
  String  serverNameIn, 
  long htmlSizeIn
) {
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = true;
  etagOn                  = true;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = true;
  contentTypeGifOn        = false;
  setcookieOn             = false;
  nocacheOn               = false;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
/**
 * Sends image/gif with an ETag and no Connection line in the preset. build will still add
 * Connection because etagOn is true, while buildSapHttpHeader will not.
 */
public void setImage(
  int resultCodeIn, 
  String  serverNameIn, 
  int htmlSizeIn
) {
  final String methodName = "setImage";
  protocolOn              = true;
  serverOn                = true;
  connectionCloseOn       = false;
  etagOn                  = true;
  contentTypeOn           = true;
  acceptRangesOn          = true;
  contentTypeHtmlOn       = false;
  contentTypeTextOn       = false;
  contentTypeXmlOn        = false;
  contentTypeStylesheetOn = false;
  contentTypeJavascriptOn = false;
  contentTypePacOn        = false;
  contentTypeBinaryOn     = false;
  contentTypeGifOn        = true;
  setcookieOn             = false;
  nocacheOn               = false;
  resultCode              = resultCodeIn;
  serverName              = serverNameIn;
  contentLengthValue      = htmlSizeIn;
}
}
