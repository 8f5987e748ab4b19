package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.reporter.parser.LogfileConfiguration;
import wc.utils.logging.logging;

/**
 * General purpose reader for text log-files. Uses a {@link ArrayList} of {@link Token} to parse a
 * line from the log file and bundles up the results as a {@link ParsedLogRecord}.
 * <p>
 * Optionally it can also read a header record before the data rows in the file.
 */
public class LogfileTextParser extends AbstractLogParser {

  /**
   * Caps how many lines are searched for the header; beyond this the last line read is used as the
   * header anyway.
   */
  private static final int MAX_HEADER_LINES = 20;
  private final static String LOG_TAG = "LogfileTextParser";
  private final boolean dateTimestamp;
  private final boolean addHttpsFromConnect;
  private final boolean addProtocolFromPort;
  // set for all so that when we ask for columns after the last one it parse correctly anyway
  private int lastTokenIndex = -1;
  private boolean ignoreBlankTokens = true;
  private boolean allKeywordTokens = false;

  /**
   * Parsing of date/time strings.
   */
  private DateFormat dateFormat;
  private FileSource source;
  public boolean headerRead = false;
  public LogfileConfiguration configuration;
  private long totalBytes;
  private long bytesRead;
  private LineReader reader;
  private ParseListener listener = new ParseListener() {

    @Override
    public void onLineSkipped(boolean beforeHeader, String line) {
    }

    @Override
    public void onHeaderLine(String line) {
    }
  };
  private static HashMap<String, String> protocolPrefixes = new HashMap<String, String>() {

    {
      put("80", "http://");
      put("443", "https://");
      put("21", "ftp://");
    }
  };

  public LogfileTextParser(LogfileConfiguration config, FileSource source) {
    this(config, source, false);
  }

  public LogfileTextParser(LogfileConfiguration config, FileSource source, boolean isCompressed) {
    configure(config);
    this.source = source;
    // Reads through RandomAccessFile only when the caller asks for compression and the source
    // itself is not flagged compressed.
    this.reader = new LineReader(isCompressed && !source.isCompressed());
    totalBytes = source.getFile().length();
    this.dateTimestamp = config.dateTimestampGet();
    this.addHttpsFromConnect = config.isAddHttpsFromConnect();
    this.addProtocolFromPort = config.isAddProtocolFromPort();
    this.ignoreBlankTokens = config.isIgnoreBlankTokens();
    boolean isSimpleCSV = true;
    for (LogfileConfiguration.Token t : config.tokensGet()) {
      if (t.keywordExpressionGet() == null) {
        isSimpleCSV = false;
        break;
      }
    }
    // True only when every token is found by keyword, which lets groups start after a delimiter
    // seen earlier on the line.
    this.allKeywordTokens = isSimpleCSV;

    if (config.maxConsecutiveErrorsGet() > 0) {
      setMaxConsecutiveErrors(config.maxConsecutiveErrorsGet());
    }
  }

  public boolean isCompressed() {
    return reader.compressed;
  }

  public FileSource getSource() {
    return source;
  }

  @Override
  public final void configure(LogfileConfiguration config) {
    configuration = config;
  }

  private void initDateFormat() {
    // With numeric timestamps no formatter is built; otherwise it is created lazily once.
    if (!configuration.dateTimestampGet() && null == dateFormat) {
      dateFormat = configuration.createDateFormat();
    }
  }

  @Override
  public boolean accepts(final LogfileConfiguration config) {
    boolean result = true;
    try {
      initDateFormat();
      Set<String> tokenNames = new HashSet<String>();
      // one token must be configured
      result = !config.tokensGet().isEmpty();

      for (LogfileConfiguration.Token token : config.tokensGet()) {
        token.validate();
        if (tokenNames.contains(token.nameGet())) {
          result = false;
          System.err.println("duplicate token name " + token.nameGet());
        } else {
          tokenNames.add(token.nameGet());
        }
      }
    } catch (IllegalArgumentException e) {
      result = false;
    } catch (Exception e) {
      System.err.println(e.getMessage());
      result = false;
    }
    return result;
  }

  public void openStream() throws LogParseException {
    try {
      // Opening is idempotent, so this is cheap to call before every record.
      reader.open();
    } catch (IOException e) {
      LogParseException parseEx = new LogParseException(e);
      parseEx.setFatal(true);
      throw parseEx;
    }
  }

  public void seekTo(long pos) throws IOException {
    // Seeking only moves the RandomAccessFile; for a buffered stream the position is unchanged.
    reader.open();
    reader.seek(pos);
  }

  @Override
  public void closeSource() {
    closeStream();
    source.deleteTempFile();
  }

  public void closeStream() {
    try {
      reader.close();
    } catch (IOException e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_TAG, "closeStream", "Unable to close parser stream: " + e.getMessage());
      }
    }
  }

  public final void setInputStream(InputStream is) throws IOException {
    reader.setStream(is);
  }

  private String readLine() throws IOException {
    return reader.readLine();
  }

  public String readNextDataLine() throws LogParseException {
    String line = null;
    // keep reading until we find an appropriate line or there are no more
    boolean isDataLine = false;
    while (!isDataLine) {
      // read the next line
      try {
        line = readLine();
      } catch (IOException e) {
        LogParseException parseEx = new LogParseException(e);
        parseEx.setFatal(true);
        throw parseEx;
      }

      if (null == line) {
        break;
      } else {
        // Counts one byte per char plus one for the newline, so CRLF files and multibyte text make
        // progress approximate.
        bytesRead += line.length() + 1;
        if ("".equals(line.trim())) {
          isDataLine = false;
        } else {
          isDataLine = isDataLine(line);
          if (!isDataLine) {
            // The flag tells the listener whether the header had been read when the line was
            // skipped.
            listener.onLineSkipped(!headerRead, line);
          }
        }
      }
    }

    if (null == line) {
      closeStream();
      // The stream is closed before signalling the end, so a later readRecord reopens it from the
      // start.
      throw new EndOfLogException();
    }

    return line;
  }

  public void setListener(ParseListener callback) {
    if (null == callback) {
      throw new NullPointerException();
    }
    listener = callback;
  }

  public void readHeader() throws LogParseException {
    try {
      // The header fixes column indexes of tokens with header keywords before the last index is
      // computed.
      checkHeader(readHeaderLine());
      computeLastIndex();
    } catch (IOException e) {
      LogParseException parseEx = new LogParseException("FATAL error reading header: " + e.getMessage());
      parseEx.setFatal(true);
      closeStream();
      throw parseEx;
    } finally {
      // Marked read even on failure so a broken header is not retried on every record.
      headerRead = true;
    }
  }

  @Override
  public void reportProgress(ProgressEvent data) {
    // Holds a fraction between 0 and 1, e.g. 2500 of 10000 bytes gives 0.25; a zero-length file
    // yields NaN or infinity.
    data.setSpeed((double) bytesRead / (double) totalBytes);
    data.getAttributes().put("bytesRead", Long.valueOf(bytesRead));
    data.getAttributes().put("bytesTotal", Long.valueOf(totalBytes));
  }

  @Override
  public ParsedLogRecord readRecord() throws LogParseException {
    openStream();
    if (!headerRead) {
      readHeader();
    }

    String line = null;
    try {
      // get and parse next line
      line = readNextDataLine();
      Map<String, String> values = parseLine(line);

      // check if we can save a record
      if (hasRequiredTokens(values)) {
        return toRecord(values);
      } else {
        if (logging.getInstance().pmedReady()) {
          logging.getInstance().pmed(LOG_TAG, "readAndParseSingle", "Did not find all required tokens for line '" + line + "', required token names:" + configuration.requiredTokenNamesGet() + "; found token names: " + values.keySet());
        }
        throw new LogParseException("Unable to parse line, did not find all required tokens: " + configuration.requiredTokenNamesGet(), line);
      }
    } catch (LogParseException e) {
      throw e;
    } catch (Exception e) {
      throw new LogParseException(e, line);
    }
  }

  private void computeLastIndex() {
    int lastIndex = -1;
    boolean allKeywords = false;
    for (LogfileConfiguration.Token t : configuration.tokensGet()) {
      lastIndex = Math.max(lastIndex, t.indexGet());
      // Set by any token found by keyword, whose column is not fixed.
      allKeywords = (t.keywordExpressionGet() != null) ? true : allKeywords;
    }
    // don't cut off parse early for formats that don't have consistent columns
    lastTokenIndex = (lastIndex >= 0 && !allKeywords) ? lastIndex : Integer.MAX_VALUE;
  }

  private String readHeaderLine() throws IOException {
    // no header configured?
    if (configuration.headerStartsWithGet() == null) {
      return null;
    }

    String header = null;
    boolean headerFound = false;
    for (int i = 0; i < MAX_HEADER_LINES; i++) {
      String line = readLine();
      // the last line read is returned even if no header was found
      header = line;
      if (null != line) {
        bytesRead += line.length() + 1;
        if (line.startsWith(configuration.headerStartsWithGet())) {
          headerFound = true;
          listener.onHeaderLine(line);
          break;
        } else {
          listener.onLineSkipped(!headerRead, line);
        }
      } else {
        break;
      }
    }

    if (headerFound) {
      if (configuration.removeHeaderStartsWithGet()) {
        // get the header record separately (excluding the configured start string)
        header = header.replace(configuration.headerStartsWithGet(), "").trim();
      }
    }

    return header;
  }

  public ParsedLogRecord toRecord(Map<String, String> values) throws ParseException {
    ParsedLogRecord _record = new ParsedLogRecord();
    _record.setSource(values.get("user"));
    _record.setHost(values.get("ipaddress"));
    String method = values.get("httpverb");
    String urlstr = values.get("url");
    String protocol = values.get("protocol");
    if (addProtocolFromPort) {
      String port = values.get("port");
      // An unknown or missing port leaves the protocol null and the URL unprefixed.
      protocol = protocolPrefixes.get(port);
      urlstr = (null == protocol ? "" : protocol) + urlstr;
    }
    if (addHttpsFromConnect) {
      if ("CONNECT".equalsIgnoreCase(method)) {
        urlstr = "https://" + urlstr;
      }
    }
    _record.setMessage(urlstr);
    _record.setTarget(protocol);
    String timestamp = values.get("datetime");
    if (null != timestamp) {
      initDateFormat();
      Date datetime = dateTimestamp ? new Date(Long.parseLong(timestamp)) : dateFormat.parse(timestamp);
      if (configuration.isGmtToLocalTime()) {
        datetime = new Date(DateUtil.applyDefaultOffset(datetime.getTime()));
      }
      _record.setTimestamp(datetime);
    }
    String result = values.get("resultcode");
    if (null != result) {
      _record.setResult(configuration.getResult(values.get("resultcode")));
      _record.setReferrer(result);
    } else {
      _record.setResult(ParsedLogRecord.AccessResult.SUCCESS);
    }
    String status = values.get("bytes");
    if (null != status) {
      int code = 0;
      // An empty bytes value throws here; a non-digit first char gives 0, and a digit followed by
      // letters still throws.
      char c = status.charAt(0);
      // make sure we have a numeric value
      if (c >= '0' && c <= '9') {
        code = Integer.parseInt(status);
      }
      _record.setStatusCode(code);
    }
    return _record;
  }

  public boolean hasRequiredTokens(Map<String, String> results) {
    Set<String> tempSet = new HashSet<String>(configuration.getAllRequiredTokenNames());
    tempSet.removeAll(results.keySet());
    return tempSet.isEmpty();
  }

  private boolean isDataLine(String line) {
    // not a comment?
    boolean isDataLine = true;
    if (null != configuration.commentStartsWithGet()) {
      isDataLine = !line.startsWith(configuration.commentStartsWithGet());
      if (!isDataLine) {
        return false;
      }
    }

    if (null != configuration.includeLinePatternGet()) {
      return isDataLine && line.matches(configuration.includeLinePatternGet());
    } else if (null != configuration.ignoreLinePatternGet()) {
      return isDataLine && !line.matches(configuration.ignoreLinePatternGet());
    } else {
      // no positive or negative test, so it _is_ a data line
      return true;
    }
  }

  /**
   * Throws a fatal error if any token's header keyword is absent, since its column could not be
   * found.
   */
  private void checkHeader(String header) throws LogParseException {
    if (null == header) {
      return;
    }

    List<TokenSpan> headerSpans = splitLine(header, new char[]{configuration.headerDelimeterGet()}, configuration.tokenGroupsGet(), Integer.MAX_VALUE, ignoreBlankTokens, allKeywordTokens);
    for (LogfileConfiguration.Token token : configuration.tokensGet()) {
      if (null != token.headerKeywordGet()) {
        int i = 0;
        boolean headerRecordFound = false;
        for (TokenSpan span : headerSpans) {
          // simple positive match
          if (span.text.equals(token.headerKeywordGet())) {
            // Mutates the shared configuration token, so the index applies to every parser using
            // this configuration.
            token.indexSet(i);
            headerRecordFound = true;
            break;
          }
          i++;
        }
        // check for index found
        if (!headerRecordFound) {
          LogParseException parseEx = new LogParseException("Unable to find header record of: " + token.headerKeywordGet());
          parseEx.setFatal(true);
          throw parseEx;
        }
      }
    }

  }

  public Map<String, String> parseLine(String line) throws LogParseException {
    return parseTokens(line, configuration.tokensGet(), configuration.compositeTokensGet(), false, true);
  }

  public Map<String, String> parseTokens(String line, Collection<LogfileConfiguration.Token> tokens, Collection<LogfileConfiguration.CompositeToken> compTokens, boolean expectSingle, boolean applyComposite) throws LogParseException {
    List<TokenSpan> spans = splitLine(line, new char[]{configuration.delimeterGet()}, configuration.tokenGroupsGet(), lastTokenIndex, ignoreBlankTokens, allKeywordTokens);

    Map<String, String> values = new HashMap<String, String>();
    nextToken: for (LogfileConfiguration.Token token : tokens) {
      // Tokens with no index or an index past the spans fall through to keyword search.
      if (token.indexGet() != -1 && token.indexGet() < spans.size()) {
        TokenSpan span = spans.get(token.indexGet());
        // set string value
        String strValue = span.text;
        if (-1 == token.subIndexGet()) {
          strValue = applyReplacements(token, strValue);
          // apply test
          if (null != token.regexQualifierGet()) {
            // skip this token if it doesn't match the test
            if (!strValue.matches(token.regexQualifierGet())) {
              continue;
            }
          }
          values.put(token.nameGet(), strValue);
          continue;
        } else {
          if (null == span.group) {
            throw new LogParseException("Used subindex where no token-group subindex was found for index " + token.indexGet(), line);
          }
          // May return null when the subfield is missing; a regex qualifier on that null would
          // throw.
          strValue = extractSubfield(token.subIndexGet(), strValue, span.group.delimGet());
          strValue = applyReplacements(token, strValue);
          // apply test
          if (null != token.regexQualifierGet()) {
            // skip this token if it doesn't match the test
            if (!strValue.matches(token.regexQualifierGet())) {
              continue;
            }
          }
          values.put(token.nameGet(), strValue);

        }
      } else {
        if (null == token.keywordExpressionGet()) {
          continue;
        }
        // only the first span containing the keyword is used
        for (TokenSpan tokenSpan : spans) {
          if (tokenSpan.text.contains(token.keywordExpressionGet())) {
            // extract the remainder of the string after the keyword
            String remainder = tokenSpan.text.substring(tokenSpan.text.indexOf(token.keywordExpressionGet()) + token.keywordExpressionGet().length());
            String strValue = applyReplacements(token, remainder);
            // skip this token if it doesn't match the test
            if (null == token.regexQualifierGet() || strValue.matches(token.regexQualifierGet())) {
              values.put(token.nameGet(), strValue);
            }
            if (expectSingle) {
              // With expectSingle the first matching keyword token ends the whole scan, so one
              // line yields at most one keyword value.
              break nextToken;
            }
            continue nextToken;
          }
        }
      }
    }

    if (applyComposite) {
      applyComposites(values, compTokens);
    }

    return values;
  }

  public void applyComposites(Map<String, String> values, Collection<LogfileConfiguration.CompositeToken> compTokens) {
    // do second pass to apply composites
    for (LogfileConfiguration.CompositeToken compToken : compTokens) {
      String expression = compToken.expressionGet();
      for (String tokenName : compToken.tokenNamesGet()) {
        String value = values.get(tokenName);
        // replace values in the expression
        if (null != value) {
          // Placeholders whose token has no value are left as literal {name} text.
          expression = expression.replace("{" + tokenName + "}", value);
        }
      }
      values.put(compToken.nameGet(), expression);
    }
  }

  private String applyReplacements(LogfileConfiguration.Token token, String workingstring) {
    String result = workingstring;
    // do replacements
    if (token.replaceGet() != null && token.replaceWithGet() != null) {
      if (token.isReplaceRegex()) {
        // Regex mode treats the replacement as a pattern with $ group references; plain mode
        // replaces literally.
        result = workingstring.replaceAll(token.replaceGet(), token.replaceWithGet());
      } else {
        result = workingstring.replace(token.replaceGet(), token.replaceWithGet());
      }
    }

    if (token.isTrim() && null != result) {
      result = result.trim();
    }

    return result;
  }

  /**
   * Returns the text between delimiter index-1 and index, or null; e.g. index 1 on "a|b|c" gives
   * "b", and a last field with no trailing delimiter runs to the end of the word.
   */
  private String extractSubfield(int index, String word, char delim) {
    char[] letters = word.toCharArray();
    int delimIndex = 0;
    int start = 0;
    int end = -1;
    for (int i = 0; i < letters.length; i++) {
      char c = letters[i];
      if (c == delim) {
        delimIndex++;
        // tell the loop to start at the next one when the subindex is found
        if (delimIndex - index == 0) {
          start = i + 1;
          // don't allow the start on this subindex
          delimIndex++;
          continue;
        }
        // found the end
        if (delimIndex > index) {
          end = i;
          break;
        }
      }
    }
    if (end == -1 && delimIndex >= index) {
      end = letters.length;
    }
    if (end > start) {
      return word.substring(start, end);
    } else {
      return null;
    }
  }

  private static class TokenSpan {

    public LogfileConfiguration.TokenGroup group;
    public String text;
    public int start;
    public int end;

    public TokenSpan(LogfileConfiguration.TokenGroup group, int start, int end) {
      this.group = group;
      this.start = start;
      this.end = end;
    }

    public TokenSpan extract(String string) {
      text = string.substring(start, end);
      if (null != group && group.wasBacktracked) {
        // The group start char is put inside a regex character class, so only the first occurrence
        // is removed.
        text = text.replaceFirst("[" + group.startGet() + "]", "");
      }
      return this;
    }

    @Override
    public String toString() {
      return text;
    }
  }

  private static List<TokenSpan> splitLine(String string, char[] delimeters, Collection<LogfileConfiguration.TokenGroup> tokenGroups, int lastIndex, boolean ignoreBlankTokens, boolean allKeywordTokens) {
    char[] letters = string.toCharArray();
    List<TokenSpan> spans = new ArrayList<TokenSpan>();
    LogfileConfiguration.TokenGroup currentGroup = null;
    int startIndex = 0;
    // end at blank or moves back to just before last delimeter?
    int endIndexMod = ignoreBlankTokens ? 0 : 1;

    boolean wasLastLetterDelim = true;
    int lastDelimIndex = -1;

    for (int i = 0; i < letters.length; i++) {
      char currentLetter = letters[i];

      // we're currently in the middle of a group?
      boolean isDelim = false;
      if (null == currentGroup) {
        for (char delim : delimeters) {
          if (currentLetter == delim) {
            // only store a value if there were consecutive chars since the delimiter
            if (i > startIndex - endIndexMod) {
              spans.add(new TokenSpan(null, startIndex, i).extract(string));
            }
            startIndex = i + 1;
            isDelim = true;

            // short-circuit once we have what we need
            if (spans.size() > lastIndex) {
              // Returns as soon as there are lastIndex+1 spans, which skips splitting the rest of
              // the line.
              return spans;
            }
            break;
          }
        }
      }

      if (!isDelim && null == currentGroup) {
        for (LogfileConfiguration.TokenGroup tg : tokenGroups) {
          // currently only support starting a group with the first letter of a token
          if (currentLetter == tg.startGet() && ((allKeywordTokens && lastDelimIndex != -1) || wasLastLetterDelim)) {
            currentGroup = tg;
            // wasBacktracked is stored on the shared group config, so it carries over between
            // lines and spans.
            currentGroup.wasBacktracked = !wasLastLetterDelim;
            // room for a previous delimeter to be the contextual delimeter
            startIndex = wasLastLetterDelim ? i + 1 : lastDelimIndex + 1;
            // if we're ignoring two starts (leading quote) in a row, increment index if every next char is a start
            if (tg.isIgnoreConsecutiveStartTokens()) {
              int consecutive = 1;
              while (i + consecutive < letters.length && letters[i + consecutive] == tg.startGet()) {
                consecutive++;
              }
              if (consecutive > 1) {
                // Skips runs of start chars so a doubled leading quote does not open a second
                // group.
                i += consecutive - 1;
              }
            }
            break;
          }
        }
      } else if (null != currentGroup && currentLetter == currentGroup.endGet()) {
          // look ahead and make sure the end token is the last character or max length before ending the group
          if (i + 1 < letters.length && letters[i + 1] != delimeters[0]) {
          // end this group and move back the start two
          // e.g. I"m,True => I"m and True
          currentGroup = null;
          startIndex--;
          continue;
        }

        if (i > startIndex - endIndexMod) {
          spans.add(new TokenSpan(currentGroup, startIndex, i).extract(string));
        }

        // short-circuit if we're expecting a single token
        if (spans.size() > lastIndex) {
          return spans;
        }

        currentGroup = null;
        startIndex = i + 1 + endIndexMod; // end the group one char early
        i += endIndexMod;
        isDelim = endIndexMod == 1 ? true : false;
      }

      // remember whether this letter ended a token for the next letter
      wasLastLetterDelim = isDelim;
      // set this so we can use to populate the start of a group later
      if (isDelim) {
        lastDelimIndex = i;
      }
    }

    // add the last section
    if (letters.length > startIndex - endIndexMod) {
      // An unclosed group still yields its text to the end of the line.
      spans.add(new TokenSpan(currentGroup, startIndex, letters.length).extract(string));
    }
    return spans;
  }

  public static FileSource sourceOf(LogfileTextParser sharedLogParser) {
    return sharedLogParser.source;
  }

  private class LineReader {

    private RandomAccessFile raf;
    private BufferedReader reader;
    public boolean compressed = false;

    public LineReader(boolean compressedStream) {
      this.compressed = compressedStream;
    }

    public String readLine() throws IOException {
      return compressed ? raf.readLine() : reader.readLine();
    }

    public void open() throws IOException {
      if (compressed) {
        if (null == raf) {
          // For compressed sources this unpacks to a temp file, deleted only through closeSource.
          raf = new RandomAccessFile(sourceOf(LogfileTextParser.this).getReadableFile(), "r");
        }
      } else {
        if (null == reader) {
          reader = new BufferedReader(new InputStreamReader(sourceOf(LogfileTextParser.this).openStream()));
        }
      }
    }

    public void close() throws IOException {
      if (compressed) {
        if (null != raf) {
          raf.close();
          raf = null;
        }
      } else {
        if (null != reader) {
          reader.close();
          reader = null;
        }
      }
    }

    public void setStream(InputStream is) throws IOException {
      close();
      reader = new BufferedReader(new InputStreamReader(is));
    }

    public void seek(long pos) throws IOException {
      if (compressed) {
        raf.seek(pos);
      }
    }
  }

  /**
   * Callback to allow watching what the parser does.
   */
  public interface ParseListener {

    public void onLineSkipped(boolean beforeHeader, String line);

    public void onHeaderLine(String line);
  };
}
