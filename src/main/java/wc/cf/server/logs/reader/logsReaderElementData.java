/*
 * Holds the settings for one named field of a log event and pulls that field's value out of a log
 * line that has already been split into tokens. The setters fill in the settings: name, enabled
 * flag, value type, a 1-based column or a keyword, an optional sub-column with its delimiter, and
 * a date format. dataSet then picks a token by column or by keyword prefix, can split that token
 * again by the sub-column delimiter, and stores the result as a string, int, long, double or epoch
 * milliseconds, depending on the value type. hasData and the getters read that result, with -1 as
 * the no-value mark for numbers and dates. subColumnSet has to run before subColumnDelimiterSet,
 * and dataSet and dateParse write shared instance fields, so one instance must not serve several
 * threads at once.
 */
package wc.cf.server.logs.reader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.DateUtil;
import unnamed.ThreadSafeDateFormat;
import unnamed.DateFormatter2;
import unnamed.DelimitedTokenizer;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * <p>
 * This class contains basic information for an event message from a log.
 * <p>
 * Note that dateParse is not thread safe!
 */
public final class logsReaderElementData
{
  /**
   * Class name passed to every logging call as the source tag.
   */
  private final static String CURRENT_CLASS_NAME = "logsReaderElementData";

  /**
   * Marks an option as switched off; reset gives it to name, valueType, keyword and both
   * delimiters, and keywordOn and headerOn compare against it ignoring case.
   */
  public final static String NOT_USED = "nu";

  /**
   * enabledOn needs exactly "yes"; enabledSet lowercases its input, so "YES" in the settings also
   * turns the field on.
   */
  public final static String YES = "yes";
  public final static String NO = "no";

  /**
   * Delimiter names accepted in the settings, matched ignoring case by isSpace, isTab and isComma
   * and turned into the real character by findDelimiter; toString prints them upper-cased in place
   * of that character.
   */
  public final static String COMMA = "comma";
  public final static String SPACE = "space";
  public final static String TAB = "tab";

  /**
   * Labels that toString prints in front of each bracketed value.
   */
  private final static String nameLabel = "name";
  private final static String enabledLabel = "enabled";

  private final static String valueTypeLabel = "valueType";
  private final static String valueLabel = "value";

  private final static String headerLabel = "header";
  private final static String columnLabel = "column";
  private final static String keywordLabel = "keyword";
  private final static String keywordDelimiterLabel = "keywordDelimiter";
  private final static String subColumnLabel = "subColumn";
  private final static String subColumnDelimiterLabel = "subColumnDelimiter";
  private static String dateFormatLabel = "dateFormat";
  private static String dateFormatExampleLabel = "dateFormatExample";

  private String name = null;
  private String enabled = null;

  private String valueType = null;
  private String value = null;
  private String valueString = null;
  /**
   * -1 means no value for the numeric and date results, and hasData treats any negative number as
   * empty.
   */
  private int valueInteger = -1;
  private long valueLong = -1;
  private double valueDouble = -1;
  private long valueDate = -1;

  private String header = null;

  private int column = -1;

  private String keyword = null;
  private String keywordDelimiter = null;

  private int subColumn = -1;
  private String subColumnDelimiter = null;

  private String dateFormat = null;
  private String dateFormatExample = null;
  private ThreadSafeDateFormat dateFormatter = null;
  /**
   * Last Date parsed by dateParse; because this is an instance field, dateParse is not thread
   * safe.
   */
  private Date date = null;

  /**
   * Sub-column splitter built by tokenizerSet; tokens holds its latest output and is overwritten
   * by each dataSet call that uses a sub-column.
   */
  private DelimitedTokenizer tokenizer = null;
  private ArrayList tokens = null;
  /**
   * Built by keywordDelimiterSet; dataSet does not use it, because getKeyword finds the '='
   * itself.
   */
  private DelimitedTokenizer keywordTokenizer = null;
  private ArrayList keywordTokens = null;

  public logsReaderElementData()
  {
    // Goes through reset so that fields start from the "nu"/"no" defaults, not from the null
    // initializers.
    reset();
  }

  /*
  * This will use defaults.
   */
  public void reset()
  {
    // Puts the settings back to their defaults: disabled, with no column, keyword or sub-column;
    // parsed results, dateFormatExample and the tokenizers keep their values.
    name = NOT_USED;
    enabled = NO;

    valueType = NOT_USED;
    value = "";

    header = NO;

    keyword = NOT_USED;
    keywordDelimiter = NOT_USED;

    column = -1;

    subColumn = -1;
    subColumnDelimiter = NOT_USED;

    // The dateFormat text becomes "nu" but a formatter with the default pattern is still
    // installed, so dateParse keeps working after a reset.
    dateFormat = NOT_USED;
    //default date format
    dateFormatter = new ThreadSafeDateFormat("MMM/dd/yyyy:HH:mm:ss", Locale.ENGLISH);

  }

  public String toStringShort()
  {
    // Gives "name(value)", or "name(off)" when disabled; a string value that was never set is
    // appended as "null" by StringBuffer.
    StringBuffer sb = new StringBuffer();

    sb.append(nameGet());
    sb.append("(");
    if (!enabledOn())
    {
      sb.append("off");
    }
    else
    {
      sb.append(valueStringGet());
    }
    sb.append(")");

    return sb.toString();
  }

  @Override
  public String toString()
  {
    // One array is reused for every piece: part 0 is the prefix, 1 the label, 2 the value and 3
    // the trailing separator, all filled into "{0}{1}({2}){3}".
    Object[] message_parts =
    {
      "0", "1", "2", "3"
    };

    StringBuffer sb = new StringBuffer();

    message_parts[0] = "\t";
    message_parts[1] = "NEW-->"+nameGet();
    message_parts[2] = enabledGet();
    message_parts[3] = "";

    sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));

    // Only enabled fields get the detail list after "name(enabled)".
    if (enabledOn())
    {
      // value type and value
      if (true)
      {
        message_parts[0] = "-&gt;";
        message_parts[1] = valueTypeLabel;
        message_parts[2] = valueTypeGet();
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));

        message_parts[0] = "";
        message_parts[1] = valueLabel;
        message_parts[2] = valueStringGet();
        // A value that was never set prints as empty brackets, not as "null".
        if (valueStringGet() == null)
        {
          message_parts[2] = "";
        }
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // column
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = columnLabel;
        // Column and sub-column print the stored 0-based index, so the setting "3" shows as 2.
        message_parts[2] = DateFormatter2.intToString("ERROR", columnGet());
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // subColumn
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = subColumnLabel;
        message_parts[2] = DateFormatter2.intToString("ERROR", subColumnGet());
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // subColumnDelimeter
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = subColumnDelimiterLabel;
        message_parts[2] = subColumnDelimiterGet();
        message_parts[3] = ",";

        // The stored delimiter is the real character, so space, tab and comma are swapped for
        // their upper-cased names to stay readable.
        if (message_parts[2] != null)
        {
          if (((String) message_parts[2]).equals(" "))
          {
            message_parts[2] = SPACE.toUpperCase();
          }
          else
          {
            if (((String) message_parts[2]).equals("\t"))
            {
              message_parts[2] = TAB.toUpperCase();
            }
            else
            {
              if (((String) message_parts[2]).equals(","))
              {
                message_parts[2] = COMMA.toUpperCase();
              }
            }
          }
        }

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // header
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = headerLabel;
        message_parts[2] = headerGet();
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // keyword
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = keywordLabel;
        message_parts[2] = keywordGet();
        message_parts[3] = ",";

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // keywordDelimiter
      if (true)
      {
        message_parts[0] = "";
        message_parts[1] = keywordDelimiterLabel;
        message_parts[2] = keywordDelimiterGet();
        // There is no trailing separator here, so for a date field the dateFormat label follows
        // the keywordDelimiter brackets directly.
        message_parts[3] = "";

        if (message_parts[2] != null)
        {
          if (((String) message_parts[2]).equals(" "))
          {
            message_parts[2] = SPACE.toUpperCase();
          }
          else
          {
            if (((String) message_parts[2]).equals("\t"))
            {
              message_parts[2] = TAB.toUpperCase();
            }
            else
            {
              if (((String) message_parts[2]).equals(","))
              {
                message_parts[2] = COMMA.toUpperCase();
              }
            }
          }
        }

        sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
      }

      // dateFormat
      if (nameGet().equals("date"))
      {
        // dateFormat
        if (true)
        {
          // Date settings print only for the field named "date"; nameSet lowercases names, so a
          // setting of "Date" matches too.
          message_parts[0] = "";
          message_parts[1] = dateFormatLabel;
          message_parts[2] = dateFormatGet();
          message_parts[3] = ",";

          sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
        }

        // dateFormatExample
        if (true)
        {
          message_parts[0] = "";
          message_parts[1] = dateFormatExampleLabel;
          message_parts[2] = dateFormatExampleGet();
          message_parts[3] = "";

          sb.append(utilProperties.format("{0}{1}({2}){3}", message_parts));
        }
      }
    }

    // Each description ends in a newline, so a list of fields prints one per line.
    sb.append("\n");

    return sb.toString();
  }

  public static boolean isSpace(String atype)
  {
    // True only for "space" in any case; null gives false.
    boolean result = false;

    if (atype != null)
    {
      if (atype.toLowerCase().equals(SPACE))
      {
        result = true;
      }
    }

    return result;
  }

  public static boolean isTab(String atype)
  {
    // True only for "tab" in any case; null gives false.
    boolean result = false;

    if (atype != null)
    {
      if (atype.toLowerCase().equals(TAB))
      {
        result = true;
      }
    }

    return result;
  }

  public static boolean isComma(String atype)
  {
    // True only for "comma" in any case; null gives false.
    boolean result = false;

    if (atype != null)
    {
      if (atype.toLowerCase().equals(COMMA))
      {
        result = true;
      }
    }

    return result;
  }

  public static String findDelimiter(String btype)
  {
    // Turns a delimiter name into its character and passes anything else through: "Tab" gives
    // "\t", "COMMA" gives ",", "|" stays "|", and null stays null because each check rejects null.
    String delimiter;

    if (isSpace(btype))
    {
      delimiter = " ";
    }
    else
    {
      if (isTab(btype))
      {
        delimiter = "\t";
      }
      else
      {
        if (isComma(btype))
        {
          delimiter = ",";
        }
        else
        {
          delimiter = btype;
        }
      }
    }

    return delimiter;
  }

  /*
   * This is not thread safe!
   */
  public long dateParse(String elapsedTimeString)
  {
    // -1 is what callers get when parsing throws or returns no Date.
    long elapsedTime = -1;

    try
    {
      // Uses the current formatter (the default or one from dateFormatSet), and Date.getTime turns
      // the result into milliseconds since the epoch.
      date = dateFormatterGet().parse(elapsedTimeString);

      if (date != null)
      {
        elapsedTime = date.getTime();
      }
    }
    catch (Exception e)
    {
      // A failure is logged with its stack trace when error logging is ready, and then swallowed.
      if (logging.getInstance().perrReady())
      {
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "dateParse", e);
      }
    }
    return elapsedTime;
  }

  public static String getToken(java.util.ArrayList tokens, int col)
  {
    // Never returns null: a negative col, a col past the end or a null element all give "". For
    // example, two tokens with col 2 give "".
    String token = "";
    if (col >= 0)
    {
      if (col < tokens.size())
      {
        token = (String) tokens.get(col);

        if (token == null)
        {
          token = "";
        }
      }
    }
    return token;
  }

  public static String getKeyword(java.util.ArrayList tokens, String keywordName)
  {
    // Scans from the first token for one that starts with keywordName and returns the text after
    // its first '='; ["id=7","time=12"] with "time" gives "12". Matching is by prefix, so "time"
    // also takes "timeout=5" if that comes first, and a token with no '=' is returned whole
    // because indexOf gives -1 and the substring starts at 0.
    String value = "";

    int column = 0;
    // The loop runs on while value is empty, so a match with an empty value such as "time=" does
    // not stop the search.
    while ((column < tokens.size()) && (value.equals("")))
    {
      value = (String) tokens.get(column);

      if (value != null)
      {
        if (!value.startsWith(keywordName))
        {
          value = "";
        }
        else //Get the keyword
        {
          value = value.substring((value.indexOf("=") + 1), value.length());

          if (value == null)
          {
            value = "";
          }
        }
        column++;
      }
      else
      {
        // value is still null when the loop breaks here, so the method returns null; dataSet turns
        // that into "ERROR".
        if (logging.getInstance().pdebugReady())
        {
          logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getKeyword", "ERROR:null token found. column(" + column + ")");
        }

        break;
      }
    }
    return value;
  }

  // for debugging
  public static void dumpTokens(java.util.ArrayList tokens)
  {
    // Logs "tokens:N->0(a),1(b)" at debug level; for an empty list the last entry uses index -1,
    // and getToken gives "" for it.
    StringBuffer sb = new StringBuffer();
    sb.append("tokens:");
    sb.append(DateFormatter2.intToString("ERR", tokens.size()));
    sb.append("->");

    // Stops one short of the last token, so the final entry is written below without a trailing
    // comma.
    for (int x = 0; x < (tokens.size() - 1); x++)
    {
      sb.append(DateFormatter2.intToString("ERR", x));
      sb.append("(");
      sb.append(getToken(tokens, x));
      sb.append("),");
    }

    sb.append(DateFormatter2.intToString("ERR", (tokens.size() - 1)));
    sb.append("(");
    sb.append(getToken(tokens, tokens.size() - 1));
    sb.append(")");

    if (logging.getInstance().pdebugReady())
    {
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, "dumpTokens", sb.toString());
    }
  }

  public boolean hasData()
  {
    // Checks the result slot for the current value type: a non-null string, or a non-negative
    // number or date. A parsed "-5" therefore counts as no data, and the type "nu" or any unknown
    // type gives false.
    boolean result = false;

    if (valueTypeStringOn())
    {
      if (valueStringGet() != null)
      {
        result = true;
      }
    }
    else
    {
      if (valueTypeIntegerOn())
      {
        if (valueIntegerGet() >= 0)
        {
          result = true;
        }
      }
      else
      {
        if (valueTypeLongOn())
        {
          if (valueLongGet() >= 0)
          {
            result = true;
          }
        }
        else
        {
          if (valueTypeDoubleOn())
          {
            if (valueDoubleGet() >= 0)
            {
              result = true;
            }
          }
          else
          {
            if (valueTypeDateOn())
            {
              if (valueDateGet() >= 0)
              {
                result = true;
              }
            }
          }
        }
      }
    }

    return result;
  }

  public boolean dataSet(ArrayList tokens)
  {
    // Returns true when the field is disabled or a token was taken, even if that token is "", as
    // for a column past the end of the line. It returns false when neither column nor keyword is
    // set, when the keyword scan hits a null token, or on an exception.
    String stringValue = null;
    boolean result = false;
    try
    {
      if (!enabledOn())
      {
        // A disabled field counts as success; stringValue stays null and is still passed to the
        // conversion below.
        result = true;
      }
      else
      {
        if (!keywordOn())
        {
          if (!columnOn())
          {
            // With neither a keyword nor a column set there is nothing to read, so the value is
            // empty and the result false.
            stringValue = "";
          }
          else
          {
            // tokens are the fields of the whole line; the column index here is already 0-based.
            String localStringValue = getToken(tokens, columnGet());

            if (localStringValue == null)
            {
              stringValue = "ERROR";
            }
            else
            {
              if (subColumnOn())
              {
                // Splits the chosen token again and overwrites the shared tokens field; if
                // tokenizerSet never ran, this call throws and the catch below stores "ERROR".
                tokensSet(localStringValue);
                localStringValue = getToken(tokensGet(), subColumnGet());
              }

              stringValue = localStringValue;
              result = true;
            }
          }
        }
        else
        {
          // A keyword takes priority over a column when both are set.
          String localStringValue = getKeyword(tokens, keywordGet());

          if (localStringValue == null)
          {
            stringValue = "ERROR";
          }
          else
          {
            // this for qos-stats type messages
            if (subColumnOn())
            {
              tokensSet(localStringValue);
              localStringValue = getToken(tokensGet(), subColumnGet());
            }

            stringValue = localStringValue;
            result = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception leaves "ERROR" as the value and false as the result.
      stringValue = "ERROR";
      if (logging.getInstance().perrReady())
      {
        logging.getInstance().perr(CURRENT_CLASS_NAME, "dataSet", "ERROR:unable to set the " + nameGet() + "(" + e.toString() + ")");
      }

      if (logging.getInstance().perrReady())
      {
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "dataSet", e);
      }
    }


    // Conversion runs even on failure, so numeric types get -1 from "" or "ERROR". A date type
    // gets -1 from a failed parse.
    if (valueTypeStringOn())
    {
      valueStringSet(stringValue);
    }
    else
    {
      if (valueTypeIntegerOn())
      {
        valueIntegerSet(stringValue);
      }
      else
      {
        if (valueTypeLongOn())
        {
          valueLongSet(stringValue);
        }
        else
        {
          if (valueTypeDoubleOn())
          {
            valueDoubleSet(stringValue);
          }
          else
          {
            if (valueTypeDateOn())
            {
              valueDateSet(stringValue);
            }
          }
        }
      }
    }

    return result;
  }

  public String nameGet()
  {
    return name;
  }

  public String enabledGet()
  {
    return enabled;
  }

  public String valueTypeGet()
  {
    return valueType;
  }

  public String valueStringGet()
  {
    return valueString;
  }

  public int valueIntegerGet()
  {
    return valueInteger;
  }

  public long valueLongGet()
  {
    return valueLong;
  }

  public double valueDoubleGet()
  {
    return valueDouble;
  }

  public long valueDateGet()
  {
    return valueDate;
  }

  /**
   * Formats the date value, stores it as the string value and returns it.
   */
  public String valueDateStringGet()
  {
    valueStringSet(DateUtil.formatDefaultLocaleDateTime(valueDateGet()));

    return valueStringGet();
  }

  public String headerGet()
  {
    return header;
  }

  public int columnGet()
  {
    return column;
  }

  public String keywordGet()
  {
    return keyword;
  }

  public String keywordDelimiterGet()
  {
    return keywordDelimiter;
  }

  public int subColumnGet()
  {
    return subColumn;
  }

  public String subColumnDelimiterGet()
  {
    return subColumnDelimiter;
  }

  public String dateFormatGet()
  {
    return dateFormat;
  }

  public String dateFormatExampleGet()
  {
    return dateFormatExample;
  }

  public ThreadSafeDateFormat dateFormatterGet()
  {
    return dateFormatter;
  }

  public DelimitedTokenizer tokenizerGet()
  {
    return tokenizer;
  }

  public ArrayList tokensGet()
  {
    return tokens;
  }

  public DelimitedTokenizer keywordTokenizerGet()
  {
    return keywordTokenizer;
  }

  public ArrayList keywordTokensGet()
  {
    return keywordTokens;
  }

  public void nameSet(String name)
  {
    // Lowercased, so the "date" check in toString matches any case; a null argument throws
    // NullPointerException.
    this.name = name.toLowerCase();
  }

  public void enabledSet(String enabled)
  {
    this.enabled = enabled.toLowerCase();
  }

  public void valueTypeSet(String valueType)
  {
    // Lowercased, so "Integer" matches the "integer" test in valueTypeIntegerOn.
    this.valueType = valueType.toLowerCase();
  }

  private void valueStringSet(String value)
  {
    valueString = value;
  }

  private void valueIntegerSet(String value)
  {
    // The raw text stays in valueString next to the parsed number, so toString shows the original
    // token.
    valueStringSet(value);

    int integerValue = -1;

    // -1 is the fallback, the same mark hasData reads as no data.
    integerValue = DateFormatter2.parseInt(-1, value);

    valueInteger = integerValue;
  }

  private void valueLongSet(String value)
  {
    valueStringSet(value);

    long longValue = -1;

    longValue = DateFormatter2.parseLong(-1L, value);

    valueLong = longValue;
  }

  private void valueDoubleSet(String value)
  {
    valueStringSet(value);

    double doubleValue = -1;

    doubleValue = DateFormatter2.parseDouble(-1.0, value);

    valueDouble = doubleValue;
  }

  /*
   * The value of date is elapsed time.
   */
  public void valueDateSet(String value)
  {
    // valueString is not updated for dates; valueDateStringGet fills it from the parsed time.
    long date = dateParse(value);

    valueDate = date;
  }

  /*
   * The value of date is elapsed time.
   */
  public void valueDateSet(String value1, String value2)
  {
    // Joins the two parts with one space, so "a" and "b" become "a b"; the date pattern must
    // contain that space.
    long date = dateParse(value1 + " " + value2);

    valueDate = date;
  }

  public void headerSet(String header)
  {
    this.header = header;
  }

  public void columnSet(String column)
  {
    // subtract one for indexOBE
    int columnInteger = (DateFormatter2.parseInt(0, column)) - 1;

    // Turns the 1-based setting into a 0-based index: "3" gives 2, while "0" or text that fails to
    // parse (fallback 0) gives -1, which turns the column off.
    columnSet(columnInteger);
  }

  public void columnSet(int column)
  {
    this.column = column;
  }

  public void keywordSet(String keyword)
  {
    this.keyword = keyword;
  }

  public void keywordDelimiterSet(String keywordDelimiter)
  {
    // Stores the real character, e.g. "space" becomes " ", and rebuilds the keyword tokenizer on
    // each call.
    this.keywordDelimiter = findDelimiter(keywordDelimiter);
    keywordTokenizerSet();
  }

  public void subColumnSet(String subColumn)
  {
    // subtract one for indexOBE
    int subColumnInteger = (DateFormatter2.parseInt(0, subColumn)) - 1;

    // Same 1-based to 0-based step as columnSet: "2" gives 1, and "0" or unparseable text gives
    // -1, which turns the sub-column off.
    subColumnSet(subColumnInteger);
  }

  public void subColumnSet(int subColumn)
  {
    this.subColumn = subColumn;
  }

  public void subColumnDelimiterSet(String subColumnDelimiter)
  {
    this.subColumnDelimiter = findDelimiter(subColumnDelimiter);

    // The tokenizer is built only if a sub-column is already set, and its token limit is fixed
    // from that value, so subColumnSet must come first.
    if (subColumnOn())
    {
      tokenizerSet();
    }
  }

  public void dateFormatSet(String dateFormat)
  {
    this.dateFormat = dateFormat;

    // The formatter is rebuilt from the new pattern; the text is kept only for toString.
    dateFormatterSet(dateFormatGet());
  }

  public void dateFormatterSet(String dateFormat)
  {
    // Locale.ENGLISH makes month names parse the same whatever the machine's default locale is.
    this.dateFormatter = new ThreadSafeDateFormat(dateFormat, Locale.ENGLISH);
  }

  public void dateFormatExampleSet(String dateFormatExample)
  {
    this.dateFormatExample = dateFormatExample;
  }

  public void tokenizerSet()
  {
    // Reads subColumn at call time: a stored sub-column of 2 (setting "3") allows at most 3
    // tokens, just enough to reach index 2.
    tokenizer = new DelimitedTokenizer(subColumnDelimiterGet(), "", "");
    // max tokens is the column delimeted by (subColumn) plus one
    tokenizer.setMaxTokens(subColumnGet() + 1);
  }

  public void tokensSet(String tokensToSet)
  {
    // Replaces tokens with the split of the given text; this throws if tokenizerSet has not run.
    tokens = tokenizerGet().tokenize(tokensToSet);
  }

  public void keywordTokenizerSet()
  {
    keywordTokenizer = new DelimitedTokenizer("=", "", "");
    // a keyword splits into name and value
    keywordTokenizer.setMaxTokens(2);
  }

  public void keywordTokensSet(ArrayList keywordTokens)
  {
    this.keywordTokens = keywordTokens;
  }

  public boolean enabledOn()
  {
    // Exact match on "yes"; enabledSet lowercases its input first.
    return enabledGet().equals(YES);
  }

  private boolean valueTypeStringOn()
  {
    return valueTypeGet().equals("string");
  }

  private boolean valueTypeIntegerOn()
  {
    return valueTypeGet().equals("integer");
  }

  private boolean valueTypeLongOn()
  {
    return valueTypeGet().equals("long");
  }

  private boolean valueTypeDoubleOn()
  {
    return valueTypeGet().equals("double");
  }

  private boolean valueTypeDateOn()
  {
    return valueTypeGet().equals("date");
  }

  public boolean headerOn()
  {
    // True for any value except "nu" in any case, which includes the default "no" set by reset.
    return (!headerGet().toLowerCase().equals(NOT_USED));
  }

  public boolean columnOn()
  {
    // Off for the -1 default and for a setting of "0" or unparseable text.
    return (columnGet() >= 0);
  }

  public boolean keywordOn()
  {
    // Compares against "nu" ignoring case; the default from reset is off.
    return (!keywordGet().toLowerCase().equals(NOT_USED));
  }

  public boolean subColumnOn()
  {
    // Off for the -1 default and for a setting of "0" or unparseable text, which makes dataSet use
    // the whole token.
    return (subColumnGet() >= 0);
  }
}
