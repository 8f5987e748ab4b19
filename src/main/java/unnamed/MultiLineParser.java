/*
 * Reassembles records whose tokens are spread over several lines. Each data line is parsed for the
 * tokens of its line type and merged with the partial values cached under the same record id. Once
 * every required token is present, the values become a ParsedLogRecord and the cache entry is
 * dropped; otherwise reading continues with the next line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wc.reporter.parser.LogfileConfiguration;

/**
 * Allows reading and reassembly of multi-line data records.
 */
public class MultiLineParser extends LogfileTextParser {

  private LogfileConfiguration.MultiLineConfig multiLineConfig;
  /**
   * Holds partial token values keyed by the id token's value. When no id token is configured, a
   * single fixed key is used, so every line feeds the same record.
   */
  private Map<String, Map<String, String>> pendingRecords = new HashMap<String, Map<String, String>>();

  public MultiLineParser(LogfileConfiguration config, FileSource file) {
    super(config, file);
    multiLineConfig = config.multiLineConfigGet();
  }

  @Override
  public ParsedLogRecord readRecord() throws LogParseException
  {
    openStream();
    if (!headerRead) {
      readHeader();
    }

    String line = null;
    try {
      // get and parse next line
      while (true) {
        try {
          line = readNextDataLine();
        } catch (EndOfLogException e) {
          throw e;
        }
        // parse the tokens that belong to this kind of line
        Map<String, String> newValues = parseTokens(line, checkHeader(line), configuration.compositeTokensGet(), multiLineConfig.isOneTokenPerLine(), false);
        
        // look up the record id
        String idKey = "no id key";
        if (null != multiLineConfig.idTokenGet()) {
          idKey = newValues.get(multiLineConfig.idTokenGet().nameGet());
        }  
        
        // add any cached tokens for this id key
        Map<String, String> existingValues = pendingRecords.get(idKey);
        if (null != existingValues) {      
          // Cached values override the new line's values for the same name; e.g. cached {id=7,
          // user=bob} plus a new line {id=7, url=/x} gives {id=7, url=/x, user=bob}.
          newValues.putAll(existingValues);
        }
        
        // parse composites in composite list passed in
        applyComposites(newValues, filterCompleteComposites(newValues, configuration.compositeTokensGet()));

        // check for premature end of record
        if (null != multiLineConfig.endOfRecordRegexGet()) {
          // On an end-of-record line missing required tokens mean an incomplete record, which is
          // dropped before the error is raised.
          if (line.matches(multiLineConfig.endOfRecordRegexGet())) {
            if (!hasRequiredTokens(newValues)) {
              pendingRecords.remove(idKey);
              throw new LogParseException("Reached end of record, but did not complete all tokens", line);
            }
          }
        }

        // check if we can save a record
        if (hasRequiredTokens(newValues)) {
          ParsedLogRecord record = toRecord(newValues);
          pendingRecords.remove(idKey);
          return record;
        } else {
          //save values
          pendingRecords.put(idKey, newValues);
        }
      } // end while loop

    }
    catch (LogParseException e) {
      throw e;
    } catch (Exception e) {
      // Other failures, such as a timestamp that fails to parse in toRecord, are wrapped without
      // the offending line.
      throw new LogParseException(e);
    }
  }
  
  private boolean hasAllTokens(Map<String, String> values, LogfileConfiguration.CompositeToken compToken) {
    Set<String> tokenNames = new HashSet<String>(compToken.tokenNamesGet());
    tokenNames.removeAll(values.keySet());
    return tokenNames.isEmpty();
  }
  
  /**
   * Keeps only composites whose source tokens are all present, so none is built from a half-filled
   * expression before its later lines arrive.
   */
  private Collection<LogfileConfiguration.CompositeToken> filterCompleteComposites(Map<String, String> values, Collection<LogfileConfiguration.CompositeToken> compTokens) {
    Collection<LogfileConfiguration.CompositeToken> results = new ArrayList<LogfileConfiguration.CompositeToken>();
    for (LogfileConfiguration.CompositeToken token : compTokens) { 
      if (hasAllTokens(values, token)) {
        results.add(token);
      }
    }
    
    return results;
  }

  /**
   * Returns the id of the first line type whose regex matches the whole line, or null. Being
   * private, it does not replace the parent's isDataLine, which readNextDataLine still uses to
   * filter lines.
   */
  private String isDataLine(String line) {
    for (Map.Entry<String, String> lineDef : multiLineConfig.tokenLineMapGet().entrySet()) {
      String id = lineDef.getKey();
      String regex = lineDef.getValue();
      if (line.matches(regex)) {
        return id;
      }
    }

    return null;
  }

  /**
   * Picks the tokens to parse from this line: every keyword token, the tokens tied to the matched
   * line type, and the id token. A line matching no type yields only keyword and id tokens.
   */
  private Collection<LogfileConfiguration.Token> checkHeader(String line) {
    String lineId = isDataLine(line);
    ArrayList<LogfileConfiguration.Token> tokens = new ArrayList<LogfileConfiguration.Token>();

    for (LogfileConfiguration.Token token : configuration.tokensGet()) {
      if (null != token.keywordExpressionGet()) {
        tokens.add(token);
      } else if (null != token.lineIdGet() && token.lineIdGet().equals(lineId)) {
        tokens.add(token);
      }
    }

    if (null != multiLineConfig.idTokenGet()) {
      tokens.add(multiLineConfig.idTokenGet());
    }

    return tokens;
  }
}
