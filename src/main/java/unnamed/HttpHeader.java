/*
 * Holds one HTTP message head and its body: a first line split into three tokens, an ordered list
 * of name/value records, and an optional byte body. Text is fed line by line through
 * addHeaderLine, where the first non-empty line fills the tokens and later lines become records or
 * continue the last one; reset must run first because records starts null. Lookups, edits,
 * keep-alive, cookie and body checks all scan the records by name, case-insensitively, and
 * setContent keeps the Content-Length record in step with the body. buildHeaderText, toBytes and
 * dump turn the state back into CRLF-terminated text, bytes or a readable listing, and four empty
 * public methods serve as hooks.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

//parse out version, keep-alive etc

public class HttpHeader {
        private static final String componentName = "httpHeader";
        public final static String SPACE = " ";
        public final static String VERSION_1_1 = "HTTP/1.1";
        public final static String VERSION_1_0 = "HTTP/1.0";
        /**
         * Matched case-insensitively by removeProxyHeaders, so any spelling of these names is
         * stripped.
         */
        public final static List<String> HOP_BY_HOP_HEADERS = new ArrayList<String>();
        /**
         * Null until reset runs, and every method that iterates or adds records needs it non-null.
         */
        public List<HttpHeaderRecord> records = null;
        public String firstToken = null; //when front part, GET or POST else HTTP part
        public String secondToken = null; //when front part, URL (It may need parsing) else Status code
        public String thirdToken = null; //when front part, HTTP version else status text

        /**
         * Body bytes, stored only as copies made by setContent, or null when there is no body;
         * reset clears it.
         */
        public byte[] content = null;
        /**
         * Set by markFinal and cleared by reset; in this class only isFinal reads it.
         */
        public boolean finalized = false;
        /**
         * Starts as "000" and is replaced by a padded form in setSequence.
         */
        private String sequence = "000";

        static {
                // removeProxyHeaders strips both names; the static list is shared by every
                // instance and can still be changed.
                HOP_BY_HOP_HEADERS.add("Proxy-Connection");
                HOP_BY_HOP_HEADERS.add("Proxy-Authorization");
        }

        /**
         * Gives the header a fresh empty record list and clears the tokens, the body and the final
         * flag, so the next addHeaderLine is taken as a first line again; sequence is kept.
         */
        public void reset() {
                this.records = new ArrayList<HttpHeaderRecord>();

                this.firstToken = null;
                this.secondToken = null;
                this.thirdToken = null;

                this.content = null;
                this.finalized = false;
        }


        /**
         * This method is a swag at a line of header text
         *
         * @param strLine
         */
        public void addHeaderLine(String strLine) {
                this.addHeaderLine(strLine,false);
        }
        public void addHeaderLine(String strLine, boolean atTop) {
                String methodName = "addHeaderRecord";

                if (logging.getInstance().psapReady()) {
                        logging.getInstance().psap(componentName, methodName, "Adding header record ("+strLine+")");
                }

                // Blank lines, such as the one that ends a header block, are ignored rather than
                // treated as a record or as the first line.
                if ((strLine == null) || (strLine.equals(""))) {
                        return;
                }

                // Any line that arrives while firstToken is null becomes the first line, including
                // the lines added by keepAlive or addProxyKeepAlive if no first line has been set
                // yet.
                if (this.firstToken == null) {
                        //This should be first line of header
                        this.setFirstLine(strLine);
                } else if (strLine.startsWith(" ") || strLine.startsWith("\t")) {
                        if (this.records.isEmpty()) {
                                // A folded line with nothing before it to continue goes to the
                                // onLeadingContinuation hook, which does nothing here.
                                this.onLeadingContinuation(strLine);
                        } else {
                                HttpHeaderRecord hhr = this.records.get(this.records.size()-1);
                                if (hhr != null) {
                                        // The folded line joins the last record with CRLF between
                                        // them and keeps its leading whitespace, e.g. value "a"
                                        // plus "\tb" becomes "a\r\n\tb".
                                        hhr.appendValueLine(strLine);
                                }
                        }
                } else {
                        // Splits at the first colon only, so "Host: h:8080" gives name "Host" and
                        // value "h:8080"; a line with no colon adds no record.
                        int colonCat = strLine.indexOf(":");
                        if ((colonCat != -1) && (colonCat < strLine.length())) {
                                String name = strLine.substring(0, colonCat).trim();

                                String value = strLine.substring(colonCat + 1).trim();

                                HttpHeaderRecord httpHeaderRecord = new HttpHeaderRecord(name, value);
                                // atTop inserts at index 0, ahead of every earlier record, which
                                // changes which record getHeader and setHeader find first.
                                if (atTop) {
                                        this.records.add(0,httpHeaderRecord);
                                } else {
                                        this.records.add(httpHeaderRecord);
                                }
                        }
                }
        }

        /**
         * This method adds a new header record with the given value,
         * whether or not one with the same name already exists.
         *
         * @param name
         * @param value
         */
        public void addHeader(String name, String value) {
                this.addHeader(name,value,false);
        }

        public void addHeader(String name, String value, boolean atTop) {
                String methodName = "addHeaderRecord";

                // Trims both parts and always adds a new record, so a second call with the same
                // name leaves two records; a null name or value is ignored.
                if ((name != null) && (value != null)) {
                        name = name.trim();
                        value = value.trim();
                        HttpHeaderRecord hhr = new HttpHeaderRecord(name, value);
                        if (atTop) {
                                this.records.add(0,hhr);
                        } else {
                                this.records.add(hhr);
                        }
                }
        }

        /**
         * This method appends a value to the first found header record with the
         * given name. If one doesn't exist, one is created instead.
         *
         * @param name
         * @param value
         */
        public void appendHeaderValue(String name, String value) {
                if ((name != null) && (value != null)) {
                        boolean headerRemoved = false;
                        // let's assume there are no duplicate records
                        Iterator it = this.records.iterator();
                        while (it.hasNext()) {
                                HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                                if (hhr.name.equalsIgnoreCase(name)) {
                                        // Only the first record whose name matches
                                        // case-insensitively is extended, e.g. Accept "a" plus "b"
                                        // becomes "a, b"; the value is not trimmed here, unlike in
                                        // the addHeader fallback.
                                        hhr.value = hhr.value + ", " + value;
                                        headerRemoved = true;
                                        break;
                                }
                        }
                        if (!headerRemoved) {
                                this.addHeader(name, value);
                        }
                }
        }

        /**
         * It removes all header records that name equals the one sent
         *
         * @param name
         */
        public void removeHeader(String name) {
                if (name != null) {
                        Iterator it = this.records.iterator();
                        while (it.hasNext()) {
                                HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                                if (hhr.name.equalsIgnoreCase(name)) {
                                        // Removing through the iterator lets every matching record
                                        // go in one pass without skipping elements.
                                        it.remove();
                                }
                        }
                }
        }

        /**
         * Here user can test and retreive the value of a header record
         * If none of records match the name given, returns null
         *
         * @param name
         * @return - value of string found
         */
        public String getHeader(String name) {
                String value = null;
                if (name != null) {
                        Iterator it = this.records.iterator();
                        while (it.hasNext()) {
                                HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                                // The first record in list order wins, so a record added with
                                // atTop shadows earlier ones of the same name.
                                if (hhr.name.equalsIgnoreCase(name)) {
                                        value = new String(hhr.value);
                                        break;
                                }
                        }
                }

                // A missing User-Agent reads as "None" rather than null.
                if ((name.equalsIgnoreCase("User-Agent")) && (value == null)) {
                        value = "None";
                }
                return value;
        }


        /**
         * This method is a catch-all in case more than one header exists with same name
         *
         * @param name
         * @return list of similar named values
         */
        public List<String> getHeaders(String name) {
                // Returns a new list of value copies in record order, which is empty when the name
                // is null or no record has it.
                List<String> values = new ArrayList<String>();
                if (name != null) {
                        Iterator it = this.records.iterator();
                        while (it.hasNext()) {
                                HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                                if (hhr.name.equalsIgnoreCase(name)) {
                                        values.add(new String(hhr.value));
                                }
                        }
                }
                return values;
        }


        public void setHeader(String name, String value) {
                if ((name != null) && (value != null)) {
                        boolean headerSet = false;
                        // let's assume there are no duplicate records
                        Iterator it = this.records.iterator();
                        while (it.hasNext()) {
                                HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                                if (hhr.name.equalsIgnoreCase(name)) {
                                        // Overwrites only the first case-insensitive match and
                                        // leaves later duplicates as they are; the value is stored
                                        // untrimmed, while the no-match path trims it through
                                        // addHeader.
                                        hhr.value = value;
                                        headerSet = true;
                                        break;
                                }
                        }
                        if (!headerSet) {
                                this.addHeader(name, value);
                        }
                }
        }


        public boolean setFirstLine(String text) {
                String methodName = "setFirstHeaderLine";

                boolean rc = false;

                if (text != null) {

                        // Splits at the first two spaces, so "GET /x HTTP/1.1" gives "GET", "/x"
                        // and "HTTP/1.1".
                        int indexSpace = text.indexOf(' ');
                        if (indexSpace < 0) {
                                // With no space only firstToken changes, and secondToken and
                                // thirdToken keep whatever they held before.
                                this.setFirstToken(text);
                        } else {
                                this.setFirstToken(text.substring(0, indexSpace));
                                //test for a second space
                                int indexTwo = text.indexOf(' ', indexSpace+1);
                                if (indexTwo > 0) {
                                        this.setSecondToken(text.substring(indexSpace+1, indexTwo));
                                        // The third token is everything after the second space, so
                                        // "HTTP/1.1 404 Not Found" gives "HTTP/1.1", "404" and
                                        // "Not Found".
                                        this.setThirdToken(text.substring(indexTwo+1));
                                } else {
                                        // With one space, e.g. "HTTP/1.1 200", the rest becomes
                                        // the second token and the third is set to null.
                                        this.setSecondToken(text.substring(indexSpace+1));
                                        this.setThirdToken(null);
                                }
                        }
                        rc = true;
                } else {
                        if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(componentName, methodName, "ERROR: Received empty first header line");
                        }
                        // A null line marks all three tokens ERROR and returns false; because
                        // firstToken is then non-null, later lines go to the records.
                        this.firstToken = "ERROR";
                        this.secondToken = "ERROR";
                        this.thirdToken = "ERROR";
                }
                return rc;
        }

        /**
         * This method returns a sting of all the parts, constructed
         * @return
         */
        public String getFirstLine() {
                StringBuffer sb = new StringBuffer();
                // Joins the tokens with single spaces and skips the third when it is null;
                // StringBuffer appends a null first or second token as the text null.
                sb.append(this.firstToken);
                sb.append(" ");
                sb.append(this.secondToken);
                if (this.thirdToken != null) {
                        sb.append(" ");
                        sb.append(this.thirdToken);
                }
                return sb.toString();
        }

        /**
         * Trims non-null tokens and stores null as it is; the second and third setters below
         * follow the same rule.
         */
        private void setFirstToken(String token) {
                if (token != null) {
                        this.firstToken = token.trim();
                } else {
                        this.firstToken = token;
                }
        }

        private void setSecondToken(String token) {
                if (token != null) {
                        this.secondToken = token.trim();
                } else {
                        this.secondToken = token;
                }
        }

        private void setThirdToken(String token) {
                if (token != null) {
                        this.thirdToken = token.trim();
                } else {
                        this.thirdToken = token;
                }
        }


        /**
         * Empty hook that is not called within this class; onHeadersParsed and onFinished below
         * are the same.
         */
        public void onParsed() {
        }



        public String getVersion() {
                // Always returns VERSION_1_1 rather than a value read from the tokens, so isHttp11
                // is true and isHttp10 is false for this class as written.
                return this.VERSION_1_1;
        }

        public String getVersionNumber() {
                String number = "1.0";
                String version = this.getVersion();
                if (version != null) {
                        // Takes the text after the first slash, so "HTTP/1.1" gives "1.1"; the
                        // result stays "1.0" when there is no slash or the slash is at index 0.
                        int indexSlash = version.indexOf("/");
                        if ((indexSlash > 0) && (indexSlash < version.length())) {
                                number = version.substring(indexSlash+1);
                        }
                }
                return number;
        }

        public boolean isHttp11() {
                String version = this.getVersion();
                return (version.equals(VERSION_1_1));
        }

        public boolean isHttp10() {
                String version = this.getVersion();
                return (version.equals(VERSION_1_0));
        }


        /**
         * Hook for a folded line that arrives before any record exists; it does nothing here.
         */
        public void onLeadingContinuation(String text) {
        }


        /**
         * In this class a body is neither forbidden nor optional, and hasBody reads both rules.
         */
        public boolean isBodyForbidden() {
                return false;
        }

        public boolean isBodyOptional() {
                return false;
        }

        public boolean hasBody() {
                boolean hasBody = false;
                String length = null;
                String type = null;
                String xferCode = null;

                if (this.isBodyForbidden()) {
                        hasBody = false;
                } else {
                        length = this.getHeader("Content-Length");
                        type = this.getHeader("Content-Type");
                        xferCode = this.getHeader("Transfer-Encoding");
                        //determine if we have content
                        //CHECK EITHER CONTENT-LEGNTH AND/OR CONTENT-TYPE AND/OR TRANSFER ENCODING
                        int contentSize = (length != null ? DateFormatter2.parseInt(-1, length) : -1);
                        // An existing Content-Type, a Content-Length that parses above zero, or
                        // Transfer-Encoding "chunked" in any case can each set hasBody on its own,
                        // since the checks are OR-ed.
                        hasBody |= (type != null);
                        hasBody |= (contentSize > 0);
                        hasBody |= ((xferCode != null) && (xferCode.equalsIgnoreCase("chunked")));

                        // When a body is not optional, a header with none of the three fields also
                        // counts as having one, e.g. a message with only a Host record yields
                        // true; isBodyOptional returns false here, so this branch runs in this
                        // class.
                        if (!this.isBodyOptional()) {
                                hasBody |= ((length == null) && (type == null) && (xferCode == null));
                        }
                }

                if (logging.getInstance().psapReady()) {
                        logging.getInstance().psap(componentName, "hasBody", "hasBody?("+hasBody+")");
                }

                return hasBody;
        }


  public void setContent(byte [] content) {
    // content must be non-null here, since its length is read before the null check in the
    // two-argument form.
    this.setContent(content, content.length);
  }

  public void setContent(byte [] content, int length) {
    
    if (content != null) {
      // Copies the first length bytes into a new array, so later writes to the caller's array do
      // not reach this.content, e.g. a 10-byte buffer with length 3 stores 3 bytes.
      this.content = new byte[length];
      System.arraycopy(content, 0, this.content, 0, length);
      
      if (logging.getInstance().psapReady())
        logging.getInstance().psap(componentName, "setContent", "OLD content length ("+getHeader("Content-Length")+") NEW content length ("+this.content.length+")");
      
      // Content-Length is rewritten to the stored size, so it always follows the latest setContent
      // call.
      this.setHeader("Content-Length", this.content.length+"");

    } else {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(componentName, "setContent", "CAUTION: OLD content length ("+getHeader("Content-Length")+" is being set to NO Content ");
      // Null clears the body and sets Content-Length to "0" instead of removing the record.
      this.content = null;
      this.setHeader("Content-Length", "0");

    }
  }

  public byte [] getContent() {
    return this.content;
  }

  public String getContentString() {
    String message = "";
    if ((this.getContent() != null) && (this.content.length > 0)) {

      try {
        // Decodes the body as UTF-8 and falls back to the platform default charset if that throws;
        // with no body or an empty one the result is "".
        message = new String(this.content, "utf-8");
      } catch (IOException ioe) {
        if (logging.getInstance().perrReady())
          logging.getInstance().perr(componentName, "sendMessage", "ERROR: Converting http content ("+ioe+")");
        message = new String(this.content);
      }

    }
    return message;
  }


  public void appendContent(byte [] content, int length) {
    if (content != null) {
      // Builds the old and new bytes into one array, then setContent copies it again and updates
      // Content-Length, e.g. 4 stored bytes plus length 3 give 7 bytes and Content-Length "7"; a
      // null argument changes nothing.
      if (this.content != null) {
        //create new buffer to hold existing and new content
        byte [] newContent = new byte[this.content.length + length];
        //copy old to new
        System.arraycopy(this.content, 0, newContent, 0, this.content.length);
        //append new content to new content
        System.arraycopy(content, 0, newContent, this.content.length, length);
        //set new content
        this.setContent(newContent, newContent.length);
      } else {
        // With no body yet this is the same as setContent with the given length.
        this.setContent(content, length);
      }
    } 
  }

  /**
   * Strips the names in HOP_BY_HOP_HEADERS, in any case, before forwarding.
   */
  public void removeProxyHeaders() {
          Iterator it = this.records.iterator();
          while (it.hasNext()) {
                  HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
                  for (String hop : this.HOP_BY_HOP_HEADERS) {
                          // The break stops after the first matching name, so it.remove is called
                          // at most once for each record.
                          if (hop.equalsIgnoreCase(hhr.name)) {
                                  it.remove();
                                  break;
                          }
                  }
          }
  }


  public void keepAliveIfHttp10() {
          // Appends a new Connection record through addHeaderLine even if one already exists, and
          // only when isHttp10 is true.
          if (this.isHttp10()) {
                  this.addHeaderLine("Connection: Keep-Alive");
          }
  }

        public void keepAlive(String version) {
                // True whenever the given version is not exactly "HTTP/1.1", e.g. "HTTP/1.0" or
                // "http/1.1", because the comparison is case-sensitive.
                if ((this.isHttp10() || (!version.equals(this.VERSION_1_1)))) {
                        this.addHeaderLine("Connection: Keep-Alive");
                }
        }

  public void setConnectionClose() {
    // Unlike the keep-alive methods, this replaces an existing Connection record instead of adding
    // another one.
    setHeader("Connection", "close");
  }

  public void addProxyKeepAlive() {
          // Always appends a Proxy-Connection record, which removeProxyHeaders strips again before
          // forwarding.
          this.addHeaderLine("Proxy-Connection: Keep-Alive");
  }
        public void proxyKeepAlive(String version) {
                // Uses the same version rule as keepAlive, but adds Proxy-Connection instead.
                if ((this.isHttp10() || (!version.equals(this.VERSION_1_1)))) {
                        this.addHeaderLine("Proxy-Connection: Keep-Alive");
                }
        }


  public void setProxyConnectionClose() {
          setHeader("Proxy-Connection", "close");
  }


  public void onHeadersParsed() {
  }

  public void onFinished() {
  }

  public boolean isKeepAlive() {
          boolean keepAlive = false;
          String connHeader = this.getHeader("Connection");
          String proxyConnHeader = this.getHeader("Proxy-Connection");

          // HTTP/1.1 stays persistent unless either header contains "close" anywhere, ignoring
          // case, e.g. Connection "Keep-Alive, close" gives false.
          if (this.isHttp11()) {
                  if ((connHeader != null) && (connHeader.toLowerCase().contains("close"))) {
                          keepAlive = false;
                  } else if ((proxyConnHeader != null) && (proxyConnHeader.toLowerCase().contains("close"))) {
                          keepAlive = false;
                  } else {
                          keepAlive = true;
                  }
          } else {
                  //1.0
                  if ((connHeader != null) && (!connHeader.toLowerCase().contains("close"))) {
                          keepAlive = true;
                  } else if ((proxyConnHeader != null) && (!proxyConnHeader.toLowerCase().contains("close"))) {
                          keepAlive = true;
                  } else if ((connHeader != null) && (connHeader.toLowerCase().contains("proxy-support"))) {
                          keepAlive = true;
                  } else if ((proxyConnHeader != null) && (proxyConnHeader.toLowerCase().contains("proxy-support"))) {
                          keepAlive = true;
                  } else {
                          keepAlive = false;
                  }

          }
          return keepAlive;
  }

  public int getKeepAliveTimeout(int defaultValue) {
    int timeout = defaultValue;
    String keepAliveValue = getHeader("Keep-Alive");
    if (keepAliveValue != null) {
      // Using keep alive, see how long to keep alive
      java.util.StringTokenizer lookForTimeout = new java.util.StringTokenizer(keepAliveValue, ",");
      // The comma-separated pieces are parsed in turn, and the loop stops at the first result that
      // differs from defaultValue.
      while (lookForTimeout.hasMoreTokens() && (timeout == defaultValue)) {
        String value = lookForTimeout.nextToken();
        // see if this is the timeout
        timeout = DateFormatter2.parseIntOrDefault(defaultValue, value, false);
      }

    }
    // Only a parsed value is multiplied by 1000, e.g. 5 becomes 5000, while defaultValue is
    // returned unchanged.
    if (timeout != defaultValue) {
      // Change to milliseconds
      timeout *= 1000;
    }
    return timeout;
  }

  /*
   * Method to remove a value from the Cookie Header
   *
   * @param removeCookie
   */
  public void removeCookie(String removeCookie) {
    // Only the first Cookie record is read and later rewritten through setHeader.
    String cookieValue = getHeader("Cookie");

    if (cookieValue != null) {
      // First remove any cookies marked for removal
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(componentName, "removeFromCookie", "Previous Cookie Value length("+cookieValue.length()+")");

      // Splits on both comma and semicolon and trims each piece before matching.
      StringTokenizer cookieST = new StringTokenizer(cookieValue, ",;");
      StringBuffer newCookies = new StringBuffer();
      boolean firstCookie = true;
      while (cookieST.hasMoreTokens()) {
        String currentCookie = cookieST.nextToken().trim();
        // Uses a prefix match, so removing "id" also drops "idx=1"; e.g. "a=1; id=2, b=3" becomes
        // "a=1;b=3", rejoined with bare semicolons.
        if (currentCookie.startsWith(removeCookie) == false) {
          if (firstCookie == false) {
            newCookies.append(";");
          }
          firstCookie = false;
          newCookies.append(currentCookie);
        }
      }
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(componentName, "removeFromCookie", "New Cookie Value length("+newCookies.length()+")");
      // If every cookie was removed, the Cookie record is deleted instead of being left empty.
      if (newCookies.length() != 0) {
        setHeader("Cookie", newCookies.toString());
      } else {
        removeHeader("Cookie");          
      }
    }
  }



  public String getCookie(String getCookie) {
    String cookieValue = getHeader("Cookie");
    String value = null;

    if (cookieValue != null) {
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(componentName, "getFromCookie", "Cookie Value length("+cookieValue.length()+")");

      StringTokenizer cookieST = new StringTokenizer(cookieValue, ",;");
      while (cookieST.hasMoreTokens()) {
        String currentCookie = cookieST.nextToken().trim();
        // Uses a prefix match with no break, so the last matching piece wins, and its value comes
        // from StringUtil.getTokenIndex with "=" and 2; the result is null with no Cookie record
        // or no match.
        if (currentCookie.startsWith(getCookie)) {
          value = StringUtil.getTokenIndex(currentCookie, "=", 2);
        }
      }
      if (logging.getInstance().pdebugReady())
        logging.getInstance().pdebug(componentName, "getFromCookie", "Cookie Value found("+(value != null)+")");
    }

    return value;
  }

  public String describeHeaders() {
    // Passes the fixed text "- - -" as the first line instead of getFirstLine, so toBytes output
    // starts with it too.
    return this.buildHeaderText("- - -");
  }

  public String buildHeaderText(String headerText) {
    StringBuffer sb = new StringBuffer();

    //get the cookie name=value and place it at the end
    String cookieCase = null;

    //first line
    sb.append(headerText);
    sb.append("\r\n");

    //hold back any cookie header, whatever its case
    Iterator it = this.records.iterator();
    while (it.hasNext()) {
      HttpHeaderRecord hhr = (HttpHeaderRecord) it.next();
      // Cookie records are held back and written after all others; if there are several, only the
      // last one is written.
      if (hhr.name.equalsIgnoreCase("cookie")) {
        cookieCase = hhr.toLine();
      } else {
        sb.append(hhr.toLine());
        sb.append("\r\n");          
      }
    }

    if (cookieCase != null) {
      sb.append(cookieCase);
      sb.append("\r\n");
    }

    // The empty line marks the end of the header block.
    sb.append("\r\n");

    return sb.toString();
  }


  public byte[] toBytes() throws IOException{
    byte[] contentInBytes = null;
    // Sends the header text as UTF-8, followed by the body bytes; with no body or an empty one,
    // the header bytes alone are returned.
    byte[] headerInBytes = describeHeaders().getBytes("utf-8");

    if (this.content != null && content.length != 0){
      contentInBytes = new byte[headerInBytes.length + content.length];
      System.arraycopy(headerInBytes, 0, contentInBytes, 0, headerInBytes.length);
      System.arraycopy(content, 0, contentInBytes, headerInBytes.length, content.length);
    }else {
      contentInBytes = headerInBytes;
    }
    
    return contentInBytes;
  }

  public String dump() throws IOException{
    String messageToDump = null;
    StringBuffer ms = new StringBuffer();

    // Uses the real first line, the record count and the body decoded by getContentString, joined
    // with LF rather than CRLF, so the result is a listing and not wire format.
    ms.append(getFirstLine());
    //header size
    ms.append("\n");
    ms.append("(");
    ms.append(this.records.size());
    ms.append(") HTTP Header Objects:");

    Iterator it = this.records.iterator();
    while (it.hasNext()) {
      HttpHeaderRecord hhr = (HttpHeaderRecord)it.next();
      ms.append("\n");
      ms.append(hhr.toLine());
    }

    ms.append("\nHeader Content: (");
    ms.append(getContentString());
    ms.append(")");

    messageToDump = ms.toString();

    return messageToDump;
  }

  public final List<HttpHeaderRecord> getRecords() {
    // Returns the list itself, so changes made by callers alter this header directly; it is null
    // before reset.
    return this.records;
  }

  public void setSequence(String seq) {
    // Stores seq after StringUtil.padAligned with "0", 6 and "__RIGHT"; the initial "000" stays
    // until this is called.
    this.sequence = StringUtil.padAligned(seq, "0", 6, "__RIGHT");
  }

  public String getSequence() {
    return this.sequence;
  }

  public final void markFinal() {
          finalized = true;
  }

  public final boolean isFinal() {
          return finalized;
  }

  public final int getContentLength() {
          // A missing Content-Length passes null on to DateFormatter2.parseIntOrDefault together
          // with -1.
          String value = getHeader("Content-Length");
          return DateFormatter2.parseIntOrDefault(-1, value, false);
  }

  public final boolean isMultipart() {
          boolean multi = false;
          String xferCode = this.getHeader("Transfer-Encoding");
          if (xferCode != null) {
                  // startsWith is case-sensitive here, while isChunked compares without regard to
                  // case, so "Multipart/x" is not counted but "CHUNKED" is.
                  multi = xferCode.startsWith("multipart");
          }
          return multi;
  }

  public final boolean isChunked() {
          boolean chunked = false;
          String xferCode = this.getHeader("Transfer-Encoding");
          if (xferCode != null) {
                  chunked = xferCode.equalsIgnoreCase("chunked");
          }
          return chunked;
  }

}
